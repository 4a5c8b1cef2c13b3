package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.welvilia.R;

import butterknife.ButterKnife;

/**
 * Layout-only view: inflates the badge layout into itself and binds any annotated fields.
 */
public class BadgeView extends FrameLayout {

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
    }

    private void inflateViews() {
        FrameLayout.inflate(getContext(), R.layout.view_badge, this);
        ButterKnife.bind(this);
    }
}
