/*
 * Foreground service driven by start commands. Each onStartCommand shows the normal or microphone
 * notification based on the static micMode flag and posts ServiceStartEvent. It then resumes cloud
 * uploads when network settings allow and returns START_STICKY only while logged in. Creation
 * counts the start in preferences and begins login through the application. setMicMode changes the
 * flag and restarts the service so the notification switches.
 */
package com.welvilia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;
import com.welvilia.storage.CloudStorageManager;

import alarm.AlarmNotifier;

import analytics.Analytics;

import app.model.EventBus;
import events.ServiceStartEvent;

import app.network.ConnectivityUtils;

import app.devices.FeatureConfig;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.ErrorReporter;

public class MainService extends Service {

    private NotificationCompat.Builder micNotification;
    private NotificationCompat.Builder normalNotification;
    private VieApplication app;
    private static boolean micMode;

    public MainService() {
        new Handler();
        LocalStorageManager.getInstance();
    }

    private void updateForeground() {
        if (isMicMode()) {
            startMicForeground();
        } else {
            startNormalForeground();
        }
    }

    private void doWork() {
        if (DeviceCapabilities.isEnabledByDefault()) {
            // The condition reduces to "mobile data allowed, or Wi-Fi connected". With mobile data
            // off, uploads resume on Wi-Fi but not otherwise.
            if (AppPreferences.isUploadUseMobileData()
                    || !AppPreferences.isUploadUseMobileData() && ConnectivityUtils.isWifiConnected()) {
                CloudStorageManager.resumeUploads();
            }
        }
        if (DeviceCapabilities.canUseGoogleServices()) {
            // Get feature config
            FeatureConfig.getInstance().retryUploadIfNeeded();
        }
        AppLog.info("Service doWork");

        // The partial wake lock is kept while an incoming call is in progress.
        if (!app.isIncomingCall()) {
            WelviLiaApp.releasePartialLockIfIdle();
        }
    }

    /**
     * The flag is set before the service start, so the resulting onStartCommand picks the matching
     * notification.
     */
    public static void setMicMode(boolean mode) {
        MainService.micMode = mode;
        AppNavigator.startMainService(WelviLiaApp.getInstance());
    }

    /**
     * The builder is made once and reused, with only its timestamp refreshed on each start.
     * Failures from startForeground are reported instead of propagating.
     */
    private void startNormalForeground() {
        if (normalNotification == null) {
            normalNotification = AlarmNotifier.buildInUseNotification(this);
        }
        normalNotification.setWhen(System.currentTimeMillis());
        try {
            startForeground(13581, normalNotification.build());
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    private void startMicForeground() {
        if (micNotification == null) {
            micNotification = AlarmNotifier.buildStatusNotification(R.string.access_mic_camera);
        }

        micNotification.setWhen(System.currentTimeMillis());
        // The microphone notification uses a different id from the normal one, so switching modes
        // shows it under its own id.
        startForeground(13584, micNotification.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isMicMode() {
        return micMode;
    }

    protected void initialize() {
        Analytics.logEvent("SERVICE_ONCREATE");
        // Keeps a running count in preferences of how many times the service was created.
        AppPreferences.setServiceOnCreate(AppPreferences.getServiceOnCreate() + 1);
        app = (VieApplication) getApplication();
        app.startLogin("ServiceInit");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("LongService onCreate");
        initialize();
    }

    @Override
    public void onDestroy() {
        AppLog.info("LongService onDestroy");
        AlarmNotifier.cancelAll();
        // app is set only by initialize, so this guard skips the report and the listener shutdown
        // if it never ran.
        if (app != null) {
            Analytics.reportEvent("SERVICE_DESTROY");
            if (app.featureConfig != null) {
                app.featureConfig.stopListening();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateForeground();
        AppLog.info("MainService onStartCommand");
        EventBus.post(new ServiceStartEvent());

        // doWork reads app, which initialize assigned in onCreate; the lifecycle runs onCreate
        // before any onStartCommand.
        doWork();
        if (AppPreferences.isLoggedIn()) {
            // Before Oreo, an alarm is also scheduled for the service, but only while logged in.
            if (DeviceCapabilities.isBeforeOreo) {
                AppNavigator.scheduleServiceAlarm(app);
            }
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }
}
