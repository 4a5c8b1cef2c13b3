package com.welvilia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.welvilia.util.AppNavigator;

/**
 * List header with an alarm button; the button opens the alarm messages tab.
 */
public class HeaderAlarmView extends FrameLayout {

    public HeaderAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void onAlarmClick() {
        getContext().startActivity(AppNavigator.createMainTabIntent(getContext(), 2));
    }
}
