package org.webrtc.videoengine;

import android.content.Context;

import com.welvilia.base.WelviLiaApp;

/**
 * Camera facts for the native capturer: the context the camera services come from, and whether the
 * Camera2 capturer (Cam2Impl, Cam2InfoImpl) is to be tried, a switch remote config sets.
 */
public class VideoCaptureDeviceInfoAndroid {
    static boolean shouldTryCam2;

    public static Context getContext() {
        return WelviLiaApp.getInstance();
    }

    public static void setShouldTryCam2(boolean tryCam2) {
        shouldTryCam2 = tryCam2;
    }
}
