package tips;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.WelviLiaApp;

import app.model.EventBus;
import app.welvilia.R;

/**
 * The device list's three tips, each a toast shown once ever: the first (tap a device for its
 * buttons), the second (long press opens its settings) and the third (add a device by signing in on
 * another phone), which a sign-in on another platform dismisses before it is shown (the
 * cross-platform tip's close button records the same).
 */
public class TipManager {
    private static final String PREF_FIRST_TIP = "PREF_TIP_FIRST_SHOWN";
    private static final String PREF_SECOND_TIP = "PREF_TIP_SECOND_SHOWN";
    private static final String PREF_THIRD_TIP = "PREF_TIP_THIRD_SHOWN";

    /**
     * Posted after a tip was shown, so the list drops its own tip row.
     */
    public static class TipRefreshEvent {
    }

    public static boolean isFirstTipShown() {
        return AppPreferences.getAppPrefs().getBoolean(PREF_FIRST_TIP, false);
    }

    public static void showFirstTip() {
        AppPreferences.saveBooleanToAppPrefs(PREF_FIRST_TIP, true);
        show(R.string.tip_select_device);
    }

    public static boolean isSecondTipShown() {
        return AppPreferences.getAppPrefs().getBoolean(PREF_SECOND_TIP, false);
    }

    public static void showSecondTip() {
        AppPreferences.saveBooleanToAppPrefs(PREF_SECOND_TIP, true);
        show(R.string.tip_long_press_device);
    }

    public static boolean isThirdTipShown() {
        return AppPreferences.getAppPrefs().getBoolean(PREF_THIRD_TIP, false);
    }

    public static boolean isThirdTipDismissed() {
        return AppPreferences.isCrossPlatformLoggedIn();
    }

    public static void showThirdTip() {
        AppPreferences.saveBooleanToAppPrefs(PREF_THIRD_TIP, true);
        show(R.string.tip_add_device);
    }

    private static void show(int tipRes) {
        WelviLiaApp.showLongToastResId(tipRes);
        EventBus.post(new TipRefreshEvent());
    }
}
