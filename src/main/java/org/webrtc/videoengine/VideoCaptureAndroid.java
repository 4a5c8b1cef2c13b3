package org.webrtc.videoengine;

import android.view.SurfaceHolder;

/**
 * Java side of the native capturer: the surface the local preview is drawn on (null for none), and
 * the entry through which captured NV21 frames reach the native capturer.
 */
public class VideoCaptureAndroid {
    static SurfaceHolder localPreview;

    public static void setLocalPreview(SurfaceHolder previewHolder) {
        localPreview = previewHolder;
    }

    public static native void ProvideCameraFrame(byte[] data, int length, long nativeCapturer);
}
