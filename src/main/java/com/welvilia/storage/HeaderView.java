package com.welvilia.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Header of the recordings screen: one summary line.
 */
public class HeaderView extends LinearLayout {
    @BindView(R.id.summary)
    TextView _summaryTv;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_recording_header, this);
        ButterKnife.bind(this);
    }

    /** Posted when a selection starts on the recordings screen. */
    public static class SelectionStartedEvent {
    }
}
