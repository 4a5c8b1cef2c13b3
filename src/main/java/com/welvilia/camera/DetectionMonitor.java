/*
 * Runs a single shared motion and sound detection monitor on the camera and turns detection events
 * from the event bus into local video recordings. startMonitor sets up the recorder's detection at
 * a resolution taken from preferences, and optionally attaches a preview view. Each motion or
 * sound event starts a recording if none is active and pushes its end out by defaultDurationMs,
 * while a delayed check task re-enters the listener until that end is reached. Recordings that run
 * past 180 s are split: the recording is stopped with splitPending set, and the stopped handler
 * saves the file and starts the next one. The static running and detection flags are persisted to
 * preferences and the device roster, and remote commands in onCommand map onto the same toggles.
 */
package com.welvilia.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.RemoteCommand;
import com.welvilia.base.ResolutionOptions;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;
import com.welvilia.model.DaoHelper;
import com.welvilia.permission.PermissionUtils;
import com.welvilia.view.ObservableFrameLayout;

import alarm.AlarmNotifier;

import analytics.Analytics;

import app.welvilia.util.AppLog;
import app.welvilia.util.DateFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model.ActionEvent;
import app.model.KeyValue;
import events.DeviceMessageEvent;
import app.model.EventBus;
import app.model.PreviewEvent;
import app.model.RecordingStateEvent;

import org.webrtc.videoengine.MainMediaRecorder;
import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import media.MediaTypes;

public class DetectionMonitor {
    /**
     * Command names that isDetectionCommand accepts; onCommand acts on each of them except
     * unrequestlmstatus, which it ignores.
     */
    private static final List<String> detectionCommands = new ArrayList<String>() {
        {
            add("enablelm");
            add("disablelm");

            add("enablemd");
            add("enablesd");

            add("disablemd");
            add("disablesd");

            add("requestlmstatus");
            add("unrequestlmstatus");
            add("sendlmstatus");
        }
    };
    /**
     * Created lazily on the first getInstance call and kept for the life of the process, together
     * with its bus listener.
     */
    private static DetectionMonitor instance;
    /**
     * Capture size passed to both InitLMOnCam and MainMediaRecorder.startRecording; static, and
     * rewritten by every initMonitor from preferences.
     */
    private static int videoWidth = 640;
    private static int videoHeight = 480;
    /**
     * Static so that isRunning and sendStatus work without an instance; setRunningFlag is the only
     * writer and mirrors it into the roster flag "c_lm".
     */
    private static boolean monitorRunning = false;
    /**
     * Loaded in the constructor from preferences and the permission check, then flipped only
     * through toggleMotion and toggleSound, which write it back.
     */
    private static boolean motionEnabled = true;
    private static boolean soundEnabled = true;
    private int cameraCount;
    /**
     * How long a recording continues after the latest detection.
     */
    static long defaultDurationMs = 15000L;
    /**
     * Uptime base for elapsedMs, reset when the monitor starts and again when each recording
     * starts.
     */
    private long startUptimeMs = 0L;
    private long elapsedMs = 0L;
    private Date startDate;
    private Date lastDate;
    /**
     * End of the current recording in ms, measured from startUptimeMs; each detection moves it to
     * the current elapsed time plus defaultDurationMs.
     */
    private long targetDurationMs = defaultDurationMs;
    private boolean recording;
    /**
     * Set only when a long recording is stopped in order to split it; the RecordingStopped handler
     * reads it and then clears it.
     */
    private boolean splitPending;
    /**
     * While true, turning off the last enabled detection through setMotionEnabled or
     * setSoundEnabled leaves the monitor running.
     */
    private boolean suppressAuto;
    /**
     * Enables toasts; updateNotifyFlag ties it to having a preview container, and stopMonitor
     * clears it.
     */
    private boolean notifyUser;
    private SurfaceView previewView;
    private ObservableFrameLayout previewContainer;
    private boolean previewAttached = false;
    private VieApplication app;
    private ViEAndroidJavaAPIPlayFile recorder;
    private Handler handler;
    private String fileBaseName;
    EventBus.EventListener eventListener = new EventBus.EventListener() {
        // Handles both real detections and the check events from checkTask. Example: motion with
        // no recording active starts one, so startUptimeMs is fresh, elapsedMs is about 0 and the
        // target becomes 15000; the recording branch then schedules a check in 15000 - 0 + 300 =
        // 15300 ms, and that check finds elapsedMs past the target and stops the recording.
        public synchronized void onEvent(MainMediaRecorder.DetectionEvent event) {
            AppLog.info("Recording event: " + event.type);
            boolean detectedMotion = event.type == MainMediaRecorder.TYPE_MOTION;
            boolean detectedSound = event.type == MainMediaRecorder.TYPE_SOUND;
            if (detectedMotion) {
                EventBus.post(new ActionEvent(7));
                if (notifyUser) {
                    WelviLiaApp.showLongToastResId(R.string.motion_detected);
                }
            }

            if (detectedSound) {
                EventBus.post(new ActionEvent(8));
                if (notifyUser) {
                    WelviLiaApp.showLongToastResId(R.string.sound_detected);
                }
            }

            if (detectedMotion || detectedSound) {
                if (!recording) {
                    startRecording();
                }
                // If startRecording refused or failed, recording stays false and elapsedMs is
                // measured from the older base, so the target set here is only used once a later
                // recording starts.
                elapsedMs = (SystemClock.uptimeMillis() - startUptimeMs);
                targetDurationMs = elapsedMs + defaultDurationMs;
                AppLog.info("StartRecording ut=%d  ft=%d", elapsedMs, targetDurationMs);
            }

            if (recording) {
                elapsedMs = (SystemClock.uptimeMillis() - startUptimeMs);
                if (elapsedMs >= targetDurationMs) {
                    AppLog.info("StopRecording ut=%d  ft=%d", elapsedMs, targetDurationMs);
                    stopRecording();
                } else if (elapsedMs >= 180000L) {
                    // split long recordings into a new file, keeping the remaining time; the new
                    // file starts once the stopped one is saved (startRecording refuses before)
                    targetDurationMs -= elapsedMs;
                    splitPending = true;
                    stopRecording();
                    AppLog.info("Recording restarted after file size limit, remaining=%d", targetDurationMs);

                    // Any pending check is removed before posting, so at most one check is queued
                    // at a time.
                    handler.removeCallbacks(checkTask);
                    handler.postDelayed(checkTask, targetDurationMs + 300L);
                } else {
                    // The 300 ms margin makes the check land just after the target, so elapsedMs
                    // >= targetDurationMs holds when it runs.
                    long nextInv = targetDurationMs - elapsedMs + 300L;
                    AppLog.info("Continue Recording and check in " + nextInv);
                    handler.removeCallbacks(checkTask);
                    handler.postDelayed(checkTask, nextInv);
                }

            }

        }

        // Only stops that start locally produce a saved file. After a split the next file
        // starts here, unless the monitor was stopped meanwhile.
        public void onEventMainThread(MainMediaRecorder.RecordingStopped event) {
            // Only stops begun locally are saved here. The new file after a split reuses the
            // remaining time in targetDurationMs, e.g. elapsed 185000 against target 200000 leaves
            // 15000 for the next file, measured from its own start.
            if (event.fromLocal) {
                saveRecording();
                if (splitPending && monitorRunning) {
                    startRecording();
                }
                splitPending = false;
            }

        }
    };
    /**
     * Posts a check-type detection event so that onEvent re-evaluates the elapsed time even when
     * no new motion or sound arrives.
     */
    Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            EventBus.post(new MainMediaRecorder.DetectionEvent(MainMediaRecorder.TYPE_CHECK));
        }
    };

    private DetectionMonitor() {
        this.notifyUser = true;
        // Bound to the main looper, so checkTask always posts from the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.startDate = Calendar.getInstance().getTime();
        this.lastDate = this.startDate;
        this.fileBaseName = "";
        this.suppressAuto = false;
        // Read once; initMonitor allows the front camera only when more than one camera exists.
        this.cameraCount = Camera.getNumberOfCameras();
        this.app = (VieApplication) WelviLiaApp.getInstance();
        this.recording = false;
        this.recorder = ViEAndroidJavaAPIPlayFile.get();
        EventBus.register(this.eventListener);
        this.loadEnabledFlags();
    }

    private void setRunningFlag(boolean value) {
        monitorRunning = value;
        DeviceRoster.getInstance().setDeviceFlag("c_lm", value);
    }

    /**
     * Returns without change while an earlier stop is still in progress; saveRecording clears that
     * stopping flag once the file is registered. The same base name goes to MainMediaRecorder and,
     * with a timestamp and .mp4 added, to the local recorder. On an exception, recording is reset
     * and no RecordingStateEvent or timed event is started.
     */
    private void startRecording() {
        if (MainMediaRecorder.isStopping()) {
            return;
        }
        this.recording = true;
        this.fileBaseName = MediaTypes.buildBaseName(DeviceNameDialog.withDeviceName(MediaTypes.defaultPrefix()));
        this.startDate = Calendar.getInstance().getTime();
        this.startUptimeMs = SystemClock.uptimeMillis();
        this.elapsedMs = 0L;
        try {
            MainMediaRecorder.startRecording(this.fileBaseName, videoWidth, videoHeight, true);
            this.recorder.StartLocalRecording(this.fileBaseName + "_" + DateFormats.formatTimestamp(this.startDate) + ".mp4");
        } catch (Exception ex) {
            Analytics.reportError("ERR_RECORDING");
            this.recording = false;
            if (this.notifyUser) {
                WelviLiaApp.showMessageToast("Failed to recording");
            }

            return;
        }

        if (this.notifyUser) {
            WelviLiaApp.showMessageToast("Start recording to file: " + this.fileBaseName);
        }

        EventBus.post(new RecordingStateEvent(this.recording));
        Analytics.beginTimedEvent("LMRECORDING");
    }

    private void stopRecording() {
        // The flag is cleared before the asynchronous stop, so later detections can start a new
        // recording; the file is saved when the RecordingStopped event arrives.
        if (this.recording && DaoHelper.get() != null) {
            this.recording = false;
            this.recorder.StopLocalRecording();
            MainMediaRecorder.stopRecordingAsync(true);
        }

    }

    public static boolean isDetectionCommand(String command) {
        return detectionCommands.contains(command);
    }

    /**
     * Returns false when the recorder reports a nonzero error after InitLMOnCam. In that case
     * detection is not started and no view is attached, although the renderer may already have
     * been created for a container.
     */
    private boolean initMonitor() {
        if (this.previewContainer != null) {
            this.previewView = ViERenderer.CreateRenderer(this.app);
            this.recorder.SetLMSurface(this.previewView);
        }

        if (AppPreferences.isHdVideo()) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if (!ResolutionOptions.isDefaultResolution(false)) {
            // resolution is stored as "<width>x<height>"
            String res = ResolutionOptions.getResolutionLabelFor(false);
            // A stored value without an 'x' makes idx -1, and the substring call then throws.
            int idx = res.indexOf('x');
            videoWidth = Integer.parseInt(res.substring(0, idx));
            videoHeight = Integer.parseInt(res.substring(idx + 1));
        } else {
            videoWidth = 640;
            videoHeight = 480;
        }

        // The front camera is used only when a second camera exists and the back camera is not the
        // preferred default; index 1 selects the front camera and 0 the back camera.
        boolean useFront = cameraCount > 1 && !AppPreferences.isDefaultBackCam();
        this.recorder.InitLMOnCam(15, videoWidth, videoHeight, useFront ? 1 : 0);
        int errorId = this.recorder.GetLMErrorCode();
        if (errorId != 0) {
            return false;
        }
        if (motionEnabled) {
            this.recorder.StartMotionDetection();
        }
        if (soundEnabled) {
            this.recorder.StartSoundDetection();
        }

        FrameLayout container = this.previewContainer;
        if (container != null) {
            // Inserted at index 0, so the preview sits below the container's other children.
            container.addView(this.previewView, 0);
            this.previewAttached = true;
        } else {
            this.previewAttached = false;
        }

        RemoteCommand.sendRaw("setcalcspectro 0");
        RemoteCommand.sendRaw("setdumpspectro 0");
        return true;
    }

    /**
     * Steps run in a fixed order: enabled detections stop first, then any active recording is
     * stopped (its save follows the RecordingStopped event), then the recorder is de-initialised
     * and the view removed. Both view fields are nulled so that the next startMonitor takes a
     * fresh container.
     */
    private void releaseMonitor() {
        if (motionEnabled) {
            this.recorder.StopMotionDetection();
        }

        if (soundEnabled) {
            this.recorder.StopSoundDetection();
        }

        if (this.recording) {
            stopRecording();
        }

        this.previewAttached = false;
        this.recorder.DeInitLM();
        if (this.previewContainer != null) {
            this.previewContainer.removeView(this.previewView);
        }

        this.previewView = null;
        this.previewContainer = null;
    }

    public static DetectionMonitor getInstance() {
        if (instance == null) {
            instance = new DetectionMonitor();
        }

        return instance;
    }

    /**
     * Each detection counts as enabled only when its preference is set and the required
     * permissions are granted, so a revoked permission disables both at construction.
     */
    private void loadEnabledFlags() {
        motionEnabled = AppPreferences.isLmmEnabled() && PermissionUtils.hasRequiredPermissions();
        soundEnabled = AppPreferences.isLmsEnabled() && PermissionUtils.hasRequiredPermissions();
    }

    public static boolean isAnyDetectionEnabled() {
        return isMotionEnabled() || isSoundEnabled();
    }

    public static boolean isRunning() {
        return monitorRunning;
    }

    public static boolean isMotionEnabled() {
        return motionEnabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Enabling also starts a monitor without preview, which does nothing if it is already running.
     * Disabling stops the monitor only when sound detection is also off and auto-stop is not
     * suppressed, and stopIfIdle still keeps it while a preview is attached.
     */
    public void setMotionEnabled(boolean enable) {
        if (enable) {
            toggleMotion(true);
            startMonitor(null);
        } else {
            toggleMotion(false);
            if (!isSoundEnabled() && !this.suppressAuto) {
                this.stopIfIdle();
            }
        }

    }

    public void setSoundEnabled(boolean enable) {
        if (enable) {
            toggleSound(true);
            this.startMonitor(null);
        } else {
            toggleSound(false);
            if (!isMotionEnabled() && !this.suppressAuto) {
                this.stopIfIdle();
            }
        }

    }

    /**
     * Duration is in whole seconds from startDate, so a recording shorter than 1 s (e.g. 800 ms,
     * which gives 0) is not registered. The timed event is still ended and the stopping flag
     * cleared, which lets startRecording proceed again.
     */
    public void saveRecording() {
        this.lastDate = Calendar.getInstance().getTime();
        long duration = (lastDate.getTime() - startDate.getTime()) / 1000L;
        if (duration > 0L) {
            String recordFile = MediaTypes.buildRecordingPath(this.fileBaseName, this.startDate, duration);
            File destFile = new File(recordFile);
            LocalStorageManager.scanFileIfExists(destFile);
            AppLog.info("Recording saved to file: %s", recordFile);

            try {
                LocalStorageManager.getInstance().saveNewRecording(destFile);
                EventBus.post(new RecordingStateEvent(this.recording));
            } catch (Exception ex) {
                AppLog.error(ex.toString());
            }
        }

        Analytics.endTimedEvent("LMRECORDING");
        MainMediaRecorder.clearStoppingFlag();
    }

    public void switchCamera() {
        if (this.recorder != null) {
            this.recorder.SwitchLMCamera();
        }

    }

    /**
     * Bits are added independently; e.g. running with only sound detection gives 1 + 4 = 5.
     */
    public void sendStatus(String toJid) {
        // status bits: 1 = running, 2 = motion detection, 4 = sound detection
        int status = monitorRunning ? 1 : 0;
        if (isMotionEnabled()) {
            status += 2;
        }

        if (isSoundEnabled()) {
            status += 4;
        }

        RemoteCommand.sendWithArgs(toJid, "sendlmstatus", Integer.toString(status));
    }

    public void setSuppressed(boolean enable) {
        this.suppressAuto = enable;
    }

    public void updateNotifyFlag() {
        if (this.previewContainer == null) {
            this.notifyUser = false;
        } else {
            this.notifyUser = true;
        }

    }

    /**
     * Does nothing while already running. The running flag is set before initMonitor and reset if
     * it fails. A null container means no preview and no toasts. The uptime base and recording
     * flag are reset last, so detections measure time from this start.
     */
    public void startMonitor(ObservableFrameLayout previewContainer) {
        if (!monitorRunning) {
            this.app.setLlpEnabled(false);
            this.previewContainer = previewContainer;
            this.updateNotifyFlag();
            this.setRunningFlag(true);
            if (!this.initMonitor()) {
                this.setRunningFlag(false);
                return;
            }

            Analytics.setUserProperty("LM", "true");
            EventBus.post(new MonitorStartedEvent());
            WelviLiaApp.acquirePartialWakeLock(0);
            this.startUptimeMs = SystemClock.uptimeMillis();
            this.recording = false;
        }

    }

    public void startMotionDetection() {
        this.recorder.StartMotionDetection();
    }

    public void startSoundDetection() {
        this.recorder.StartSoundDetection();
    }

    /**
     * Repeated calls are harmless because everything runs only while monitorRunning is true; the
     * flag is cleared first, so a RecordingStopped that arrives during release does not restart a
     * split recording.
     */
    public void stopMonitor() {
        AppLog.analytics("stopMonitor");
        if (monitorRunning) {
            AppLog.analytics("stopMonitor starts...");
            this.setRunningFlag(false);
            this.notifyUser = false;
            this.releaseMonitor();
            WelviLiaApp.releasePartialLockIfIdle();
            Analytics.endTimedEvent("LM");
            EventBus.post(new MonitorStoppedEvent());
        }

    }

    public void stopMotionDetection() {
        this.recorder.StopMotionDetection();
    }

    public void stopSoundDetection() {
        this.recorder.StopSoundDetection();
    }

    /**
     * While a preview is attached, the monitor is not stopped; a refresh event is posted instead,
     * and whoever owns the screen reacts to it.
     */
    public void stopIfIdle() {
        if (isRunning()) {
            if (this.isViewAttached()) {
                EventBus.post(new MonitorRefreshEvent());
            } else {
                this.stopMonitor();
            }
        }

    }

    public void setStillOnNotification(boolean enable) {
        if (enable) {
            AlarmNotifier.notifyDetectionStillOn();
        } else {
            AlarmNotifier.cancelNotification(13580);
        }

    }

    /**
     * Does nothing when the state already matches. Otherwise it flips the recorder's detection,
     * persists the new state and posts a PreviewEvent; it never starts or stops the monitor
     * itself.
     */
    public void toggleMotion(boolean requestState) {
        if (requestState != isMotionEnabled()) {
            if (motionEnabled) {
                this.recorder.StopMotionDetection();
            } else {
                this.recorder.StartMotionDetection();
            }

            motionEnabled = !motionEnabled;
            AppPreferences.setLmmEnabled(motionEnabled);
            EventBus.post(new PreviewEvent());
            // The still-on notification follows this toggle only when sound detection is off,
            // so it stays shown while either detection is on.
            if (!isSoundEnabled()) {
                this.setStillOnNotification(requestState);
            }
        }

    }

    public void toggleSound(boolean requestState) {
        if (requestState != isSoundEnabled()) {
            if (soundEnabled) {
                this.recorder.StopSoundDetection();
            } else {
                this.recorder.StartSoundDetection();
            }

            soundEnabled = !soundEnabled;
            AppPreferences.setLmsEnabled(soundEnabled);
            EventBus.post(new PreviewEvent());
            if (!isMotionEnabled()) {
                this.setStillOnNotification(requestState);
            }
        }

    }

    /**
     * Remote enable commands only toggle detection and, unlike setMotionEnabled, do not start the
     * monitor, except enablelm through setAllDetection. The extra PreviewEvent is posted even when
     * the toggle found nothing to change. A sendlmstatus reply with a non-empty payload is
     * forwarded as a sender-to-status KeyValue.
     */
    public void onCommand(DeviceMessageEvent event) {
        RemoteCommand command = RemoteCommand.parse(event.body);
        String action = command.command;
        if ("enablelm".equals(action)) {
            this.setAllDetection(true);
        } else if ("disablelm".equals(action)) {
            this.setAllDetection(false);
        } else if ("enablemd".equals(action)) {
            this.toggleMotion(true);
            EventBus.post(new PreviewEvent());
        } else if ("enablesd".equals(action)) {
            this.toggleSound(true);
            EventBus.post(new PreviewEvent());
        } else if ("disablemd".equals(action)) {
            this.toggleMotion(false);
            EventBus.post(new PreviewEvent());
        } else if ("disablesd".equals(action)) {
            this.toggleSound(false);
            EventBus.post(new PreviewEvent());
        } else if ("requestlmstatus".equals(command.command)) {
            this.sendStatus(event.sender);
        } else if (!"unrequestlmstatus".equals(command.command) && "sendlmstatus".equals(command.command) && !TextUtils.isEmpty(command.payload)) {
            EventBus.post(new KeyValue(event.sender, command.payload));
        }

    }

    /**
     * Remembers both modes for a later restore, turns both detections off and asks the monitor to
     * stop, then polls once a second. retryCount++ > 10 first holds after the twelfth sleep, so it
     * waits about 12 s at most. Returns true only when the monitor is still running at the end,
     * and false when it was never running.
     */
    public boolean waitForStop() {
        if (isRunning()) {
            int maxSleepSec = 10;
            int retryCount = 0;
            AppLog.analytics("Waiting for Stopping LMView");
            AppPreferences.setMdModeRestore(isMotionEnabled());
            AppPreferences.setSdModeRestore(isSoundEnabled());
            if (isMotionEnabled() || isSoundEnabled()) {
                toggleMotion(false);
                toggleSound(false);
                DeviceRoster.getInstance().setDeviceFlag("c_lmm", false);
                DeviceRoster.getInstance().setDeviceFlag("c_lms", false);
            }

            stopIfIdle();
            while (monitorRunning) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                if (retryCount++ > maxSleepSec) {
                    break;
                }
            }
            return monitorRunning;
        } else {
            return false;
        }

    }

    public boolean isViewAttached() {
        return previewAttached;
    }

    /**
     * Enabling turns on both detections and starts a headless monitor if none runs; disabling
     * turns both off and stops only when no preview is attached.
     */
    public void setAllDetection(boolean enable) {
        if (enable) {
            toggleMotion(true);
            toggleSound(true);
            startMonitor(null);
        } else {
            toggleMotion(false);
            toggleSound(false);
            stopIfIdle();
        }
    }

    /**
     * Posted by startMonitor after a successful initMonitor.
     */
    public static class MonitorStartedEvent {
    }

    /**
     * Posted by stopIfIdle instead of stopping while a preview is attached.
     */
    public static class MonitorRefreshEvent {
    }

    /**
     * Posted by stopMonitor after the recorder has been released.
     */
    public static class MonitorStoppedEvent {
    }
}
