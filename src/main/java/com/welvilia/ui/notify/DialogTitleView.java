package com.welvilia.ui.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

public class DialogTitleView extends FrameLayout {
    public TextView titleTv;
    public LinearLayout buttonWell;

    public DialogTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.view_dialog_header, this);
        titleTv = findViewById(R.id.title_tv);
        buttonWell = findViewById(R.id.button_well);
    }

    /**
     * Mode 1 is a compact header: no buttons, smaller title and half the dialog padding; any other
     * value uses the full-size title.
     */
    public void setMode(int mode) {
        int padding = (int) getContext().getResources().getDimension(R.dimen.global_dialog_padding);
        if (mode == 1) {
            // Views added to the button well are discarded, so switching back to another mode does
            // not restore them.
            buttonWell.removeAllViews();
            buttonWell.setVisibility(GONE);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            padding /= 2;
        } else {
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }
        titleTv.setPadding(padding, padding, padding, padding);
    }
}
