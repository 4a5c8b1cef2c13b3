package app.welvilia.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;

import com.welvilia.about.AboutActivity;
import com.welvilia.activity.SwitcherActivity;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;
import com.welvilia.call.CallActivity;
import com.welvilia.login.GoogleLogin;
import com.welvilia.login.LoginActivity;
import com.welvilia.main.WebViewActivity;
import com.welvilia.main.ShowQRCodeActivity;
import com.welvilia.main.MainActivity;
import com.welvilia.main.devices.Device;
import com.welvilia.permission.PermissionDialogActivity;
import com.welvilia.remote.ConfigActivity;
import com.welvilia.service.MainService;
import com.welvilia.storage.RecordingFileListActivity;

import app.devices.DeviceSettings;
import app.devices.FeatureConfig;

/**
 * Starts the app's screens and small system actions.
 */
public class AppNavigator {

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void goToLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Back to sign-in after the engine refused the stored account.
     */
    public static void goToLoginWithFailure(Activity activity) {
        goToLogin(activity);
        GoogleLogin.showAuthError();
    }

    /**
     * Signs out: the tokens and the account are forgotten, the engine signs off, and sign-in opens.
     */
    public static void logout(Activity activity) {
        revokeToken();
        AppPreferences.clearCredentials();
        ((VieApplication) activity.getApplication()).cancelLogin();
        goToLogin(activity);
        activity.finish();
        if (DeviceCapabilities.canUseGoogleServices()) {
            FeatureConfig.getInstance().logout();
        }
    }

    /**
     * The main screen opened from the launcher: the service that keeps this device signed in to
     * the engine starts (after a new sign-in, GoogleLogin starts it).
     */
    public static void handleLaunch(Activity activity) {
        startMainService(activity);
    }

    public static Intent createMainActivityIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static void startMainActivity(Activity activity) {
        activity.startActivity(createMainActivityIntent(activity));
    }

    public static Intent createMainTabIntent(Context context, int tab) {
        return createMainActivityIntent(context).putExtra("com.welvilia.EXTRA_MAIN_TAB", tab);
    }

    public static Intent createSwitcherIntent(Context context) {
        return new Intent(context, SwitcherActivity.class);
    }

    public static Intent createRecordingListIntent(Context context, String folder) {
        return new Intent(context, RecordingFileListActivity.class)
                .putExtra("com.welvilia.EXTRA_RECORDING_FOLDER", folder);
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static Intent createAppSettingsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(createAppSettingsIntent(activity.getPackageName()));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Forgets the Google tokens, so the app counts as signed out.
     */
    public static void revokeToken() {
        AppPreferences.setRefreshToken("");
        AppPreferences.saveLastOauthToken("");
    }

    /**
     * Opens the screen that asks for the detection permissions, also from outside an activity.
     */
    public static void showPermissionDialog() {
        Context context = WelviLiaApp.getInstance();
        context.startActivity(new Intent(context, PermissionDialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startMainService(Context context) {
        Intent intent = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Starts MainService again in 15 minutes, also from sleep; each start of the service sets the
     * next one, so it comes back if the system stopped it.
     */
    public static void scheduleServiceAlarm(Context context) {
        Intent intent = new Intent(context, MainService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, pending);
    }

    /**
     * Makes the device sound its alarm: the "firealarm" signal, which that device's
     * FeatureConfig.onSignal plays.
     */
    public static void toggleBuzzer(Device device) {
        DeviceSettings.getInstance().sendPush(DeviceSettings.getInstance().documentIdOf(device), "buzz", "firealarm", "", 0, false, null);
    }

    /**
     * Starts the activity unless no app can handle the intent.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Opens the page in the app's web page screen.
     */
    public static void openUrl(Context context, String url) {
        startActivitySafely(context, new Intent(context, WebViewActivity.class).putExtra("com.welvilia.EXTRA_URL", url));
    }

    public static void showAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /**
     * The help page is the online manual, the same page as the main menu's help item.
     */
    public static void showHelp(Activity activity) {
        openUrl(activity, "https://docs.example/manual.html");
    }

    /**
     * The vendor's website, under which the about screen's terms and privacy pages are.
     */
    public static void openWebsite(Activity activity) {
        openUrl(activity, "https://vendor.example/");
    }

    /**
     * Opens the recordings of one folder (a device's key).
     */
    public static void startRecordingListActivity(Activity activity, String folder) {
        activity.startActivity(createRecordingListIntent(activity, folder));
    }

    public static void startQRCodeActivity(Context context) {
        context.startActivity(new Intent(context, ShowQRCodeActivity.class));
    }

    /**
     * Opens the device's remote settings.
     */
    public static void startConfigActivity(Activity activity, Device device) {
        activity.startActivity(new Intent(activity, ConfigActivity.class)
                .putExtra("com.welvilia.EXTRA_CONTACT", device));
    }

    /**
     * Stands where a paid screen was offered (value: which one); this app has none, so nothing
     * happens.
     */
    public static void noopWithValue(Context context, int value) {
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Opens the call screen, which calls the device at once.
     */
    public static void startCallActivityForDevice(Activity activity, Device device) {
        activity.startActivity(new Intent(activity, CallActivity.class)
                .putExtra("com.welvilia.EXTRA_CONTACT", device)
                .putExtra("com.welvilia.EXTRA_START", true));
    }
}
