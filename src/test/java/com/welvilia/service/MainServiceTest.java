package com.welvilia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.welvilia.activity.SwitcherActivity;
import com.welvilia.base.AppPreferences;
import com.welvilia.camera.DetectionMonitor;
import com.welvilia.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
    }

    @Test
    public void afterSignInTheServiceRunsInTheForegroundWithItsNotificationOrTheMicOne() {
        AppPreferences.setRefreshToken("refresh");
        MainService service = Robolectric.buildService(MainService.class).create().get();

        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        ShadowService shadow = shadowOf(service);
        assertEquals(13581, shadow.getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_in_use, app.getString(R.string.app_name)),
                shadowOf(shadow.getLastForegroundNotification()).getContentText());

        MainService.setMicMode(true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 2);
        assertEquals(13584, shadow.getLastForegroundNotificationId());
        MainService.setMicMode(false);
    }

    @Test
    public void detectionStillOnIsShownWhileDetectionRunsAndItsTapOpensTheDetectionScreen() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DetectionMonitor.getInstance().setMotionEnabled(true);

        android.app.Notification stillOn = shadowOf(manager).getNotification(13580);
        assertNotNull(stillOn);
        assertEquals(app.getString(R.string.detection_still_on), shadowOf(stillOn).getContentText());
        Intent tap = shadowOf(stillOn.contentIntent).getSavedIntent();
        assertEquals(SwitcherActivity.class.getName(), tap.getComponent().getClassName());
        SwitcherActivity switcher = Robolectric.buildActivity(SwitcherActivity.class, tap).create().get();
        Intent main = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(10, main.getIntExtra("com.welvilia.EXTRA_MAIN_TAB", -1));

        DetectionMonitor.getInstance().setMotionEnabled(false);
        assertNull(shadowOf(manager).getNotification(13580));
    }
}
