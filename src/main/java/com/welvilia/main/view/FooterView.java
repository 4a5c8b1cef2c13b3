package com.welvilia.main.view;

import android.content.Context;
import android.widget.FrameLayout;

import app.welvilia.util.ViewUtil;

/**
 * Blank last row of a list, so the last item can scroll clear of the bars over the list.
 */
public class FooterView extends FrameLayout {
    public FooterView(Context context) {
        super(context);
        setMinimumHeight(ViewUtil.dpToPx(context, 72));
    }
}
