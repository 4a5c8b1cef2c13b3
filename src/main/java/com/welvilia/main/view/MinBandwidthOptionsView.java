package com.welvilia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.ScrollView;

/**
 * Choice of the minimum call bandwidth, one radio button per option in its group.
 */
public class MinBandwidthOptionsView extends ScrollView {
    RadioGroup _group;

    public MinBandwidthOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
