// Stands in for the native engine libaicam-jni behind org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile
// (sign-in to the relay, roster, commands to other devices, calls, local detection and recording), a
// device library that is not rebuilt here. A Robolectric shadow: the calls below answer as the engine
// does when it has nothing to report; every other native answers Robolectric's default (0, false, null).
package org.webrtc.shadow;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.videoengineapp.IViEAndroidCallback;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

@Implements(ViEAndroidJavaAPIPlayFile.class)
public class ShadowViEAndroidJavaAPIPlayFile {

    @Implementation
    protected boolean NativeInit(Context context) {
        return true;
    }

    /** Signed in; no roster, message or call is ever reported to the callback. */
    @Implementation
    protected boolean Login(String accessToken, String onvCodec, String detFPS, Object local,
                            IViEAndroidCallback callback, String account, boolean reg, String tag20,
                            int minBitRate, boolean isLM) {
        return true;
    }

    @Implementation
    protected boolean Logout() {
        return true;
    }

    /** Accepted; no device answers. */
    @Implementation
    protected boolean SendCommand(String command) {
        return true;
    }

    /** Nothing known: no jid before a roster, no status, no licences. */
    @Implementation
    protected String GetByCommand(String command) {
        return "";
    }
}
