package app.welvilia.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.welvilia.R;

/**
 * Places fragments in the activity's fragment container (layout activity_fragment_container).
 */
public class FragmentNavigator {

    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Places the fragment in the segment container of the screen that shows it (the recordings
     * tab's layout), in place of the one an earlier view of that screen put there; the activity's
     * other views stay.
     */
    public static void pushFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.segment_container, fragment).commitAllowingStateLoss();
    }
}
