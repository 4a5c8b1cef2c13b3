package org.webrtc.videoengine;

import app.model.EventBus;
import app.welvilia.util.AppLog;

/**
 * Java side of the native local recorder: the detection events that drive recording, and the
 * stop, which is reported as RecordingStopped from a worker thread while the stopping flag stays
 * set until the saved file has been handled (clearStoppingFlag).
 */
public class MainMediaRecorder {
    /** A re-check of the recording time, neither motion nor sound. */
    public static final int TYPE_CHECK = 0;
    public static final int TYPE_MOTION = 1;
    public static final int TYPE_SOUND = 2;

    private static volatile boolean stopping;

    public static class DetectionEvent {
        public final int type;

        public DetectionEvent(int type) {
            this.type = type;
        }
    }

    public static class RecordingStopped {
        public final boolean fromLocal;

        public RecordingStopped(boolean fromLocal) {
            this.fromLocal = fromLocal;
        }
    }

    public static boolean isStopping() {
        return stopping;
    }

    public static void startRecording(String baseName, int width, int height, boolean fromLocal) {
        AppLog.info("MainMediaRecorder start %s %dx%d local: %b", baseName, width, height, fromLocal);
    }

    public static void stopRecordingAsync(final boolean fromLocal) {
        stopping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.post(new RecordingStopped(fromLocal));
            }
        }).start();
    }

    /**
     * The engine's report of a detection while detection runs (TYPE_MOTION or TYPE_SOUND), called
     * from its own thread.
     */
    public static void onDetection(int type) {
        EventBus.post(new DetectionEvent(type));
    }

    public static void clearStoppingFlag() {
        stopping = false;
    }
}
