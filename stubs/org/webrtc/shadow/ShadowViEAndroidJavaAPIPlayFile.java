// Stands in for the native engine libaicam-jni behind org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile
// (sign-in to the relay, roster, commands to other devices, calls, local detection and recording), a
// device library that is not rebuilt here. A Robolectric shadow: the calls below answer as the engine
// does when it has nothing to report; every other native answers Robolectric's default (0, false, null).
package org.webrtc.shadow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    /** Signed in; the callback gets the call's accept and end. */
    @Implementation
    protected boolean Login(String accessToken, String onvCodec, String detFPS, Object local,
                            IViEAndroidCallback callback, String account, boolean reg, String tag20,
                            int minBitRate, boolean isLM) {
        ShadowViEAndroidJavaAPIPlayFile.callback = callback;
        return true;
    }

    @Implementation
    protected boolean Logout() {
        return true;
    }

    /**
     * Recorded in commands. "call <jid> ..." to a jid of the roster is accepted, and "hangup" ends
     * the call: reported later on the main thread to the signed-in callback, as the relay does.
     */
    @Implementation
    protected boolean SendCommand(String command) {
        commands.add(command);
        String[] words = command.trim().split(" ");
        IViEAndroidCallback to = callback;
        if (to != null && "call".equals(words[0]) && words.length > 1 && roster.contains(words[1])) {
            new Handler(Looper.getMainLooper()).post(to::OnCallAccepted);
        } else if (to != null && "hangup".equals(words[0])) {
            new Handler(Looper.getMainLooper()).post(to::OnCallDestroy);
        }
        return true;
    }

    /** Recording of the call or the camera starts; the name is recorded in commands. */
    @Implementation
    protected boolean StartLocalRecording(String fileName) {
        commands.add("StartLocalRecording " + fileName);
        return writeRecording(fileName);
    }

    @Implementation
    protected boolean StopLocalRecording() {
        commands.add("StopLocalRecording");
        return true;
    }

    /** The commands the app sent to the engine, oldest first. */
    public static final List<String> commands = new ArrayList<>();

    /** Jids of the devices signed in to the relay. */
    public static final Set<String> roster = new HashSet<>();

    private static IViEAndroidCallback callback;

    /** Static state outlives a test: tests that read it start with this. */
    public static void reset() {
        commands.clear();
        roster.clear();
        videoStatus = "";
        callback = null;
    }

    /**
     * "get_video_status" answers videoStatus; nothing else is known: no jid before a roster, no
     * licences.
     */
    @Implementation
    protected String GetByCommand(String command) {
        return "get_video_status".equals(command) ? videoStatus : "";
    }

    /**
     * What the engine's decoder reports of the call's incoming video ("<state> <width> <height>"),
     * as a test gives it the stream; "" for none.
     */
    public static String videoStatus = "";

    // ---- The camera and the detector (local detection and recording) ----

    /** The camera is opened at once; recorded in commands as "InitLMOnCam <fps> <w>x<h> <camera>". */
    @Implementation
    protected boolean InitLMOnCam(int cstype, int camIp1, int camIp2, int camIp3) {
        commands.add("InitLMOnCam " + cstype + " " + camIp1 + "x" + camIp2 + " " + camIp3);
        return true;
    }

    /** A local recording writes a small file under the name it was given. */
    private static boolean writeRecording(String fileName) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(fileName)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * The detector saw motion (MainMediaRecorder.TYPE_MOTION) or heard sound (TYPE_SOUND): reported
     * to the app as the engine reports one.
     */
    public static void reportDetection(int type) {
        org.webrtc.videoengine.MainMediaRecorder.onDetection(type);
    }
}
