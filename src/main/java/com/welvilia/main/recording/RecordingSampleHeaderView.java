package com.welvilia.main.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Switch;

/**
 * Header of the recordings list with the sync switch.
 */
public class RecordingSampleHeaderView extends FrameLayout {
    Switch _syncSwitch;

    public RecordingSampleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
