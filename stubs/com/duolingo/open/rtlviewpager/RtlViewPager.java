// Stand-in for RtlViewPager (a ViewPager that mirrors page order in right-to-left layouts); no
// registry serves it. Left-to-right is the only direction used here, where it is a plain ViewPager.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
