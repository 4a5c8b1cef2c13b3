// Stand-in for ViewPagerIndicator's IconPagerAdapter (no registry serves an androidx build of it).
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
