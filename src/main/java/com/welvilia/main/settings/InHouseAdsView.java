package com.welvilia.main.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Area for the app's own notices, with a title.
 */
public class InHouseAdsView extends FrameLayout {
    TextView _title;

    public InHouseAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
