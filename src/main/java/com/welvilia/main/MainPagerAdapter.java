/*
 * Supplies the main screen's tabbed pages to a pager and its icon indicator. getItem builds a new
 * fragment for each position, getPageTitle reads from a title array loaded once in the
 * constructor, and getIconResId picks each tab's drawable. The static block sets the shared icon
 * table and tab count before any instance exists.
 */
package com.welvilia.main;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.welvilia.R;

import buzz.BuzzFragment;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.UiDefaults;
import com.welvilia.main.devices.DevicesFragment;
import com.welvilia.main.me.MeFragment;
import com.welvilia.main.message.MessageFragment;
import com.welvilia.storage.RecordingFragment;

import com.viewpagerindicator.IconPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * Indexed by page position, so positions 0 to 4 are valid here.
     */
    private static final int[] TAB_ICONS;
    /**
     * It is 4, so the fifth fragment (BuzzFragment) and fifth icon are never reached through getCount().
     */
    private static int tabCount;
    /**
     * Copied from UiDefaults once, when the class loads.
     */
    public static final boolean DEBUG;
    private String[] tabTitles;

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.loadTabTitles();
    }

    /**
     * Titles come from the app-wide resources rather than a passed Context, so only a
     * FragmentManager is needed to build the adapter.
     */
    private void loadTabTitles() {
        Resources res = WelviLiaApp.getAppResources();
        this.tabTitles = res.getStringArray(R.array.tabtitle_array);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                return new DevicesFragment();
            case 1:
                return new RecordingFragment();
            case 2:
                return new MessageFragment();
            case 3:
                return new MeFragment();
            case 4:
                return new BuzzFragment();
            default:
                // Positions past 4 get no fragment.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wraps with modulo, so a position past the end of the array reuses earlier titles; with
        // four titles, position 5 returns the title at index 1.
        return this.tabTitles[position % this.tabTitles.length];
    }

    @Override
    public int getIconResId(int position) {
        // The recording tab at position 1 shows a badge variant only while isFirstTlr holds and
        // the recording tab has not yet been clicked; every other case falls back to TAB_ICONS.
        return AppPreferences.isFirstTlr() && !AppPreferences.isRecordingTabClicked() && position == 1 ? R.drawable.ic_tab_recording_badge_selectable : TAB_ICONS[position];
    }

    static {
        // The order must match the cases in getItem(): devices, recording, message, me, buzz.
        TAB_ICONS = new int[]{R.drawable.ic_home_selectable, R.drawable.ic_tab_recording_selectable, R.drawable.ic_tab_message_selectable, R.drawable.ic_tab_me_selectable, R.drawable.ic_buzz_btn};
        tabCount = 4;
        DEBUG = UiDefaults.isDebug;
    }
}
