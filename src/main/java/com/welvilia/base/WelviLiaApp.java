/*
 * Application class that stores the application context and resources in static fields during
 * onCreate. getInstance, getAppResources and the string and toast helpers all depend on these
 * fields, so they work only after that point. It owns three process-wide locks: a full wake lock,
 * a partial wake lock and a Wi-Fi lock. Each is created on first acquire and acquired only when
 * not already held. Lifecycle callbacks count started activities to keep inForeground current, and
 * onAppForeground and onAppBackground start and stop FeatureConfig listening when Google services
 * are usable.
 */
package com.welvilia.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import application.BaseApplication;
import com.squareup.leakcanary.LeakCanary;
import events.BackgroundEvent;
import app.model.EventBus;
import app.devices.FeatureConfig;
import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.ErrorReporter;

public class WelviLiaApp extends BaseApplication {
    private static Context appContext;
    private static Resources appResources;
    public static String APP_TAG = "WelviLia";
    protected static WifiManager.WifiLock wifiLock = null;
    protected static PowerManager.WakeLock fullWakeLock = null;
    protected static PowerManager.WakeLock partialWakeLock = null;

    public static int getVersionCode() {
        // AppUpdateChecker and DeviceCapabilities.meetsAccessRequirements compare against the same
        // literal 2.
        return 2;
    }

    public static String getVersionName() {
        return "0.0.02";
    }

    public static void showToast(String msg, int duration) {
        Toast.makeText(appContext, msg, duration).show();
    }

    public static String getStringOrNull(int resId) {
        // A resource id of 0 yields null instead of a lookup.
        return resId == 0 ? null : getInstance().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getInstance().getString(resId, args);
    }

    public static void showMessageToast(String lastMessage) {

    }

    public static boolean releasePartialLockIfIdle() {
        // When PowerStateMonitor is supported, the partial lock is kept and false returned;
        // otherwise the lock is released and true returned.
        if (PowerStateMonitor.isSupported()) {
            return false;
        }
        releasePartialWakeLock();
        return true;
    }

    public static void updateWifiLock() {
        if (AppPreferences.isWifiLockOn()) {
            acquireWifiLock();
        } else {
            releaseWifiLock();
        }
    }

    public static void acquireFullWakeLock(int timeoutMs) {
        // The lock is made once; it keeps the screen on at dim level and turns it on when
        // acquired. A positive timeout releases it after that many milliseconds, while 0 or less
        // holds it until releaseFullWakeLock. A call while it is held does nothing and does not
        // extend the timeout. This also keeps the reference count at one, so a single release
        // frees the lock.
        AppLog.info("acquireFullLock timeout: %d", timeoutMs);
        if (fullWakeLock == null) {
            PowerManager pm = (PowerManager) WelviLiaApp.getInstance()
                    .getSystemService(Context.POWER_SERVICE);
            fullWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "FullWakeLock");
        }

        if (!fullWakeLock.isHeld()) {
            if (timeoutMs > 0) {
                fullWakeLock.acquire(timeoutMs);
            } else {
                fullWakeLock.acquire();
            }
        }
    }

    public static void acquirePartialWakeLock(int timeoutMs) {
        // Same rules as the full lock, but only the CPU is kept running.
        AppLog.info("acquirePartialLock %d", timeoutMs);
        if (partialWakeLock == null) {
            PowerManager pm = (PowerManager) WelviLiaApp.getInstance()
                    .getSystemService(Context.POWER_SERVICE);
            partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PartialWakeLock");
        }

        if (!partialWakeLock.isHeld()) {
            if (timeoutMs > 0) {
                partialWakeLock.acquire(timeoutMs);
            } else {
                partialWakeLock.acquire();
            }
        }
    }

    public static void acquireWifiLock() {
        AppLog.info("acquireWifiLock");
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) WelviLiaApp.getInstance().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock");
        }
        // High-performance mode with no timeout, so the lock stays held until releaseWifiLock.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public static String MARKET_PREFIX = "market://details?id=";

    static {
        new StringBuilder().append(MARKET_PREFIX).append("app.lifecircle");
        new StringBuilder().append(MARKET_PREFIX).append("app.example.teamlink");
        new StringBuilder().append(MARKET_PREFIX).append("app.example.trackview");
    }

    public static int getColorValue(int colorId) {
        return getAppResources().getColor(colorId);
    }

    public static WelviLiaApp getInstance() {
        // Null until onCreate has stored the application context.
        return (WelviLiaApp) appContext;
    }

    public static int getDimensionPixels(int dimenId) {
        return appResources.getDimensionPixelSize(dimenId);
    }

    public static void killProcessAndExit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public static void releaseFullWakeLock() {
        AppLog.info("releaseFullLock");
        AppNavigator.releaseWakeLock(fullWakeLock);
    }

    public static void releasePartialWakeLock() {
        AppNavigator.releaseWakeLock(partialWakeLock);
    }

    public static void releaseWifiLock() {
        AppLog.info("releaseWifiLock");
        // Does nothing when the lock was never made or is not held; a failing release is reported,
        // not thrown.
        if (wifiLock != null && wifiLock.isHeld()) {
            try {
                wifiLock.release();
            } catch (Exception e) {
                AppLog.info("releaseWifiLock error");
                ErrorReporter.report(e);
            }
        }
    }

    public static String networkOperator;
    public static String packageName;
    public static String marketUrl;
    public static String webStoreUrl;
    public FeatureConfig featureConfig;

    public static Resources getAppResources() {
        return appResources;
    }

    public static void showToastResId(int msgRes) {
        String msg = getStringOrNull(msgRes);
        showMessageToast(msg);
    }

    public static void showLongToastText(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastResId(int msgRes) {
        String msg = getStringOrNull(msgRes);
        showLongToastText(msg);
    }

    public static void showToastResIdWithDuration(int msgRes, int toastDuration) {
        String msg = getStringOrNull(msgRes);
        showToast(msg, toastDuration);
    }

    protected void initAppConfig() {
        // Runs from onCreate after appContext is set, which the package name lookup needs. It
        // builds the market and web store URLs from the package name and adds one to the stored
        // app-create count.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = telephonyManager.getNetworkOperatorName();

        packageName = appContext.getPackageName();
        marketUrl = MARKET_PREFIX + packageName;
        webStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName;

        AppLog.info("VApplication.init");
        UiDefaults.readAndroidId();
        ErrorReporter.init(this);
        int count = AppPreferences.getAppOnCreate() + 1;
        AppPreferences.setAppOnCreate(count);
    }

    private boolean fromLauncher;

    public boolean isFromLauncher() {
        return fromLauncher;
    }

    private int startedActivityCount = 0;
    public boolean inForeground = false;

    public void onAppBackground() {
        AppLog.analytics("App background");
        // Sets fromLauncher and posts BackgroundEvent. featureConfig exists only when
        // canUseGoogleServices was true in onCreate, and the same check guards its use here.
        this.setFromLauncher(true);
        EventBus.post(new BackgroundEvent());
        AppLog.analytics("onAppBackground, _fromLauncher ---> %b", this.isFromLauncher());
        if (DeviceCapabilities.canUseGoogleServices()) {
            featureConfig.stopListening();
        }
    }

    public void onAppForeground() {
        AppLog.analytics("App foreground");
        if (DeviceCapabilities.canUseGoogleServices()) {
            featureConfig.startListening();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
        // The static context and resources must be set before updateWifiLock and initAppConfig,
        // which read them through getInstance and appContext.
        appContext = getApplicationContext();
        appResources = appContext.getResources();
        updateWifiLock();
        initAppConfig();
        registerLifecycleCallbacks();
        if (DeviceCapabilities.canUseGoogleServices()) {
            featureConfig = FeatureConfig.getInstance();
        }

    }

    public void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Going from 0 to 1 started activities marks the app as in the foreground, and
                // onActivityStopped reverses that at 0: starting A (1) and B (2), then stopping A
                // (1), keeps it in the foreground.
                if (startedActivityCount == 0) {
                    inForeground = true;
                }
                startedActivityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    inForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void setFromLauncher(boolean fromLauncher) {
        this.fromLauncher = fromLauncher;
    }

    /**
     * How often the main screen was left since the session from the launcher began.
     */
    private static int counter;

    public static void setCounter(int value) {
        counter = value;
    }

    /**
     * Raises the static counter that setCounter resets. This is separate from the lifecycle
     * callback of the same name, which changes startedActivityCount.
     */
    public static void onActivityStopped() {
        counter++;
    }
}
