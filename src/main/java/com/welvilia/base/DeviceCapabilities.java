/*
 * Answers device and platform questions for the app, such as SDK level, cameras, screen size, Play
 * Services and country, and builds persistent identifiers. Most methods reach system services
 * through WelviLiaApp's static context, so the application's onCreate must have run first. Several
 * answers are cached in static fields on first lookup (Play Services, TV mode, screen size
 * classes, multi-camera count) and are never refreshed; these caches use no locking. getUniqueId
 * and getInstallId keep their values in preferences, and getDeviceKey builds on getUniqueId.
 */
package com.welvilia.base;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.welvilia.R;
import analytics.Analytics;
import org.apache.commons.lang3.StringUtils;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.XorCipher;

import java.util.HashSet;
import java.util.UUID;

public class DeviceCapabilities {
    public static byte deviceFlags;

    /**
     * These flags are fixed once, at class load, from the running SDK level.
     */
    public static boolean isBeforeKitKat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    public static boolean isBeforeLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    public static boolean isBeforeMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    public static boolean isBeforeNougat = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    public static boolean isBeforeOreo = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    public static boolean isBeforeAndroid11 = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    /**
     * Clearing this makes isEchoCancelerAvailable return false whatever the hardware reports.
     */
    public static boolean echoCancelEnabled = true;

    /**
     * Null means not yet checked; isGooglePlayServicesAvailable fills it.
     */
    private static Boolean playServicesCache;

    public static boolean hasPlayServicesCheck() {
        return hasPlayServices();
    }

    public static boolean isMarshmallowOrNewer() {
        return !isBeforeMarshmallow;
    }

    public static boolean isNeverEnabled() {
        return false;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static boolean isFeatureOn() {
        return isEnabledByDefault();
    }

    public static boolean isRestrictedMode() {
        return isOverrideDisabled();
    }

    public static boolean isOverrideDisabled() {
        // Because this returns false, isRestrictedMode is false, forceLandscapeOnTv never changes
        // orientation, isLargeScreenCamera returns false and hasMultipleCameras keeps its cached
        // count.
        return false;
    }

    public static boolean isEnabledByDefault() {
        return true;
    }

    public static boolean isHdVideoEnabled() {
        return AppPreferences.isHdVideo();
    }

    public static boolean hasPlayServices() {
        return isGooglePlayServicesAvailable();
    }

    public static boolean isAndroid11OrNewer() {
        return !isBeforeAndroid11;
    }

    public static boolean isRestrictedCountry() {
        // An unknown country counts as not restricted; otherwise the code must match an entry of
        // restrictedCountries exactly, since HashSet lookup is case-sensitive.
        if (DeviceRoster.getCountry() == null) {
            return false;
        }
        return restrictedCountries.contains(DeviceRoster.getCountry());
    }

    public static String getAppPackageName() {
        return "app.welvilia";
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean canUseGoogleServices() {
        // Both Play Services and an unrestricted country are needed; WelviLiaApp creates and
        // drives FeatureConfig only when this is true.
        return hasPlayServices() && !isRestrictedCountry();
    }

    public static boolean meetsAccessRequirements() {
        // Only installs whose first version equals the current code 2 are held back, and only
        // before a full day has passed: 0 days gives false and 1 day gives true, while installs
        // first made with another version always pass.
        boolean newInstall = AppPreferences.getFirstInstallVersion() == 2;
        if (newInstall && AppPreferences.daysSinceFirstInstall() < 1) {
            return false;
        }
        return true;
    }

    public static boolean isEchoCancelerAvailable() {
        boolean availableOnDevice = false;
        // A throw from the platform check is reported and counted as not available.
        try {
            availableOnDevice = AcousticEchoCanceler.isAvailable();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        // All three must hold: SDK at least Jelly Bean, echoCancelEnabled and device support.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && echoCancelEnabled && availableOnDevice;
    }

    public static String getDeviceKey() {
        String packageId = getAppPackageName();
        // Prefixes the package name to the unique id and turns every "/" into "_", so an id "ab/c"
        // gives "app.welvilia-ab_c".
        String uid = packageId + "-" + getUniqueId();
        return uid.replace("/", "_");
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) WelviLiaApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static float dpToPixels(float dips) {
        // Scales by density over the 160 dpi baseline: 10 dp at 480 dpi gives 10 × 3 = 30 px.
        return dips * (getDisplayMetrics().densityDpi / 160.0f);
    }

    public static String getInstallId() {
        SharedPreferences preferences = AppPreferences.getPrefs();
        String installId = preferences.getString("installid", "");
        // A random UUID is made and stored on the first call; later calls return the same value
        // until the preferences are cleared.
        if (StringUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            AppPreferences.saveString("installid", installId);
        }
        return installId;
    }

    public static void setUsbCameraCount(int cameraCount) {
        // getCameraCount consults this only when the device reports no built-in camera feature.
        usbCameraCount = cameraCount;
    }

    public static String getLocaleTag(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

    public static long getMemoryClassMb() {
        ActivityManager am = (ActivityManager) WelviLiaApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    private static int usbCameraCount = 0;

    public static int getCameraCount(String reason) {
        // Without a built-in camera feature, the externally set USB count is returned instead of
        // asking the camera APIs.
        if (!hasCameraFeature()) {
            AppLog.info("Camera=> getNumberOfCameras USB: " + usbCameraCount + " reason: " + reason);
            return usbCameraCount;
        }

        int numberOfCameras = 0;
        // Before Lollipop the legacy Camera API counts cameras; from Lollipop on, the camera2 id
        // list is used, and a failure there is reported and leaves the count at 0. The reason
        // argument only goes into the log.
        if (isBeforeLollipop) {
            numberOfCameras = Camera.getNumberOfCameras();
        } else {
            try {
                CameraManager manager = (CameraManager) WelviLiaApp.getInstance().getSystemService(Context.CAMERA_SERVICE);
                String[] ids = manager.getCameraIdList();
                numberOfCameras = ids.length;
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        AppLog.info("Camera=> getNumberOfCameras: " + numberOfCameras + " reason: " + reason);
        return numberOfCameras;
    }

    public static float getScreenHeight() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static String getUniqueId() {
        SharedPreferences preferences = AppPreferences.getPrefs();
        String uid = preferences.getString("uniqueid", "");
        int srcType = 0;
        // The id is computed once and stored under "uniqueid", so later calls return the stored
        // value even if ANDROID_ID changes.
        if (StringUtils.isEmpty(uid)) {
            String id = Settings.Secure.getString(WelviLiaApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID falls back to the install id; srcType records the source in the
            // reported event, 0 for ANDROID_ID and 1 for the install id.
            if (StringUtils.isEmpty(id)) {
                AppLog.info("getUniqueId: no ANDROID_ID, try installID");
                id = getInstallId();
                srcType = 1;
            } else {
                AppLog.info("getUniqueId: ANDROID_ID available");
            }
            Analytics.reportEventCode("LOGIN_LOG", srcType);
            // The chosen id is encrypted with XorCipher and trimmed before it is stored and
            // returned.
            uid = XorCipher.encryptString(id, Analytics.encodeKey).trim();
            AppPreferences.saveString("uniqueid", uid);
        }

        return uid;
    }

    private static Boolean tvCache = null;

    public static final boolean hasCamera() {
        return getCameraCount("hasCamera") > 0;
    }

    public static boolean isTelevision() {
        // The UI mode is read once and cached for the life of the process.
        if (tvCache == null) {
            Context ctx = WelviLiaApp.getInstance();
            UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
            tvCache = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return tvCache;
    }

    /**
     * Recordings go to Google Drive.
     */
    public static boolean usesGoogleDrive() {
        return true;
    }

    public static boolean isGooglePlayServicesAvailable() {
        if (playServicesCache == null) {
            int googlePlayServicesAvailable =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(WelviLiaApp.getInstance());
            // Only SUCCESS counts; any other status, such as one asking for an update, is cached
            // as unavailable.
            playServicesCache = googlePlayServicesAvailable == ConnectionResult.SUCCESS;
        }
        return playServicesCache;
    }

    public static final boolean hasCameraFeature() {
        Context context = WelviLiaApp.getInstance();
        PackageManager pm = context.getPackageManager();
        boolean hasCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Either a rear (FEATURE_CAMERA) or a front camera feature is enough.
        hasCam |= pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        return hasCam;
    }

    public static boolean isPortrait() {
        Context context = WelviLiaApp.getInstance();
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * -1 marks that the count has not been looked up yet.
     */
    private static int multiCameraCount = -1;

    public static boolean hasMultipleCameras() {
        if (isOverrideDisabled()) {
            multiCameraCount = getCameraCount("hasMultiCamera");
        } else if (multiCameraCount == -1) {
            // the camera count is cached after the first lookup
            multiCameraCount = getCameraCount("hasMultiCamera");
        }
        // A count of 1 gives false and 2 or more gives true; a count of 0 is cached like any
        // other.
        return multiCameraCount >= 2;
    }

    public static boolean isLargeScreenCamera() {
        boolean hasLargeScreenCam = false;
        if (isOverrideDisabled()) {
            hasLargeScreenCam = isXLargeScreen();
        }
        return hasLargeScreenCam;
    }

    private static Boolean xlargeCache = null;

    public static boolean isXLargeScreen() {
        if (xlargeCache == null) {
            // The resource boolean is read once and cached; isTablet does the same with its own
            // resource.
            xlargeCache = WelviLiaApp.getAppResources().getBoolean(R.bool.isXLarge);
        }
        return xlargeCache;
    }

    private static Boolean tabletCache = null;

    public static boolean isTablet() {
        if (tabletCache == null) {
            tabletCache = WelviLiaApp.getAppResources().getBoolean(R.bool.isTablet);
        }
        return tabletCache;
    }

    public static void configureSoftInput(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void forceLandscapeOnTv(Activity activity) {
        if (isRestrictedMode() && DeviceCapabilities.isTelevision()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void adjustDialogForKeyboard(Dialog dialog) {
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                WelviLiaApp.getInstance().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboardDelayed(View view) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread; the keyboard request runs 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceCapabilities.showKeyboard(view);
            }
        }, 100);
    }

    static HashSet<String> restrictedCountries;

    static {
        // Double-brace initialization: an anonymous HashSet subclass fills in the two-letter
        // country codes that isRestrictedCountry checks.
        restrictedCountries = new HashSet<String>() {{
            add("SY"); //syria
            add("CU"); // cuba
            add("IR"); // iran
            add("KP"); // north korea
            add("SD"); // sudan
        }};

    }
}
