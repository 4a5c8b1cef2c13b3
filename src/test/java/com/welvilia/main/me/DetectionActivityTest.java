package com.welvilia.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilia.base.AppPreferences;
import com.welvilia.camera.DetectionMonitor;

import butterknife.internal.Debounce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class DetectionActivityTest {
    private DetectionActivity activity;

    @Before
    public void openDetectionScreen() {
        Debounce.reset();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        DetectionMonitor.getInstance().setAllDetection(false);
        DetectionMonitor.getInstance().stopMonitor();
        activity = Robolectric.buildActivity(DetectionActivity.class).setup().get();
    }

    @Test
    public void motionSwitchStartsAndStopsDetectionAndIsRemembered() {
        clickSwitch(R.id.control_motion_detection);
        assertTrue(DetectionMonitor.isMotionEnabled());
        assertTrue(DetectionMonitor.isRunning());
        assertTrue(AppPreferences.isLmmEnabled());

        clickSwitch(R.id.control_motion_detection);
        assertFalse(DetectionMonitor.isMotionEnabled());
        assertFalse(DetectionMonitor.isRunning());
        assertFalse(AppPreferences.isLmmEnabled());
    }

    @Test
    public void soundSwitchStartsDetection() {
        clickSwitch(R.id.control_sound_detection);
        assertTrue(DetectionMonitor.isSoundEnabled());
        assertTrue(DetectionMonitor.isRunning());
        assertTrue(AppPreferences.isLmsEnabled());
    }

    @Test
    public void frontCameraIsStoredAndRunningDetectionRestarts() {
        clickSwitch(R.id.control_motion_detection);
        activity.findViewById(R.id.front_rb).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(AppPreferences.isDefaultBackCam());
        assertTrue(DetectionMonitor.isRunning());
        List<String> commands = ShadowViEAndroidJavaAPIPlayFile.commands;
        assertEquals("InitLMOnCam 15 640x480 1",
                commands.stream().filter(c -> c.startsWith("InitLMOnCam")).reduce((a, b) -> b).get());
    }

    @Test
    public void tappingThePreviewTogglesTheLiveView() {
        ViewGroup container = activity.findViewById(R.id.camera_container);
        int children = container.getChildCount();
        TextView tap = activity.findViewById(R.id.tap_tv);

        container.performClick();
        assertEquals(activity.getString(R.string.tap_stop_live_view), tap.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_iv).getVisibility());
        assertEquals(children + 1, container.getChildCount());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        container.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.tap_start_live_view), tap.getText().toString());
        assertEquals(children, container.getChildCount());
    }

    private void clickSwitch(int row) {
        activity.findViewById(row).findViewById(R.id.control).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
