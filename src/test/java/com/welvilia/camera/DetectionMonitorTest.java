package com.welvilia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.VieApplication;
import com.welvilia.model.DaoHelper;
import com.welvilia.storage.PersistentUnreadCounter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;
import org.webrtc.videoengine.MainMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.model.ActionEvent;
import app.model.EventBus;
import events.RecordingSavedEvent;

@RunWith(RobolectricTestRunner.class)
public class DetectionMonitorTest {
    private final Seen seen = new Seen();
    private final List<String> commands = ShadowViEAndroidJavaAPIPlayFile.commands;
    private DetectionMonitor monitor;

    public static class Seen {
        public final List<Integer> actions = new ArrayList<>();
        public final List<RecordingSavedEvent> saved = new ArrayList<>();

        public void onEvent(ActionEvent e) {
            actions.add(e.code);
        }

        public void onEventMainThread(RecordingSavedEvent e) {
            saved.add(e);
        }
    }

    @Before
    public void setUp() {
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setCustomNick("Porch");
        ShadowViEAndroidJavaAPIPlayFile.reset();
        monitor = DetectionMonitor.getInstance();
        monitor.setAllDetection(false);
        monitor.stopMonitor();
        EventBus.register(seen);
    }

    @After
    public void tearDown() {
        EventBus.unregister(seen);
    }

    @Test
    public void aMotionRecordsUntil15SecondsAfterTheLastDetectionAndTheRecordingIsSaved() throws Exception {
        monitor.setMotionEnabled(true);
        ShadowViEAndroidJavaAPIPlayFile.reportDetection(MainMediaRecorder.TYPE_MOTION);

        assertEquals(List.of(7), seen.actions);
        String start = commands.stream().filter(c -> c.startsWith("StartLocalRecording ")).findFirst().get();
        File file = new File(start.substring("StartLocalRecording ".length()));
        assertTrue(file.getName().matches("Detection-Porch_\\d{4}(-\\d\\d){5}\\.mp4"));

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowViEAndroidJavaAPIPlayFile.reportDetection(MainMediaRecorder.TYPE_MOTION);
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertFalse(commands.contains("StopLocalRecording"));
        // The saved length is counted in whole seconds of the wall clock.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(commands.contains("StopLocalRecording"));

        awaitMain(() -> !seen.saved.isEmpty());
        assertEquals(1, seen.saved.size());
        assertEquals(1, DaoHelper.get().getRecording(file.getAbsolutePath()).size());
        assertEquals(1, PersistentUnreadCounter.getInstance().getUnreadCount("Porch"));
    }

    @Test
    public void motionGoingOnPast180SecondsGoesOnInANewFile() throws Exception {
        monitor.setMotionEnabled(true);
        for (int s = 0; s <= 180; s += 10) {
            ShadowViEAndroidJavaAPIPlayFile.reportDetection(MainMediaRecorder.TYPE_MOTION);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        awaitMain(() -> starts() == 2);
        assertEquals(List.of("StopLocalRecording"), commands.stream().filter(c -> c.startsWith("Stop")).collect(Collectors.toList()));
        assertEquals(2, starts());
    }

    private long starts() {
        return commands.stream().filter(c -> c.startsWith("StartLocalRecording ")).count();
    }

    /** Waits for what the recorder's own thread hands to the main thread. */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void commandsFromAnotherDeviceSwitchDetectionAndTheStatusIsAnswered() {
        VieApplication app = (VieApplication) RuntimeEnvironment.getApplication();
        String viewer = "acct/Viewer%%9";

        app.OnTextMessage(viewer, "VSKYREMOTEenablemd");
        app.OnTextMessage(viewer, "VSKYREMOTEenablesd");
        assertTrue(DetectionMonitor.isMotionEnabled() && DetectionMonitor.isSoundEnabled());
        app.OnTextMessage(viewer, "VSKYREMOTEdisablemd");
        app.OnTextMessage(viewer, "VSKYREMOTEdisablesd");
        assertFalse(DetectionMonitor.isMotionEnabled() || DetectionMonitor.isSoundEnabled());

        app.OnTextMessage(viewer, "VSKYREMOTEenablelm");
        assertTrue(DetectionMonitor.isMotionEnabled() && DetectionMonitor.isSoundEnabled());
        assertTrue(DetectionMonitor.isRunning());
        app.OnTextMessage(viewer, "VSKYREMOTErequestlmstatus");
        assertTrue(commands.contains("send " + viewer + " VSKYREMOTEsendlmstatus&&&7\n"));

        app.OnTextMessage(viewer, "VSKYREMOTEdisablelm");
        assertFalse(DetectionMonitor.isRunning());
        assertFalse(AppPreferences.isLmmEnabled());
    }
}
