// Stands in for the native engine libaicam-jni behind org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile
// (sign-in to the relay, roster, commands to other devices, calls, local detection and recording), a
// device library that is not rebuilt here. A Robolectric shadow: the calls below answer as the engine
// does when it has nothing to report; every other native answers Robolectric's default (0, false, null).
package org.webrtc.shadow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.welvilia.base.AppPreferences;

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

    /**
     * Signed in: this device's jid is the account, then its name (the nickname the app keeps),
     * then "%%"; the account's roster goes to every signed-in device of it. The callback gets the
     * roster, the texts sent to this jid and the call's accept and end.
     */
    @Implementation
    protected boolean Login(String accessToken, String onvCodec, String detFPS, Object local,
                            IViEAndroidCallback callback, String account, boolean reg, String tag20,
                            int minBitRate, boolean isLM) {
        if (!jid.isEmpty()) {
            devices.remove(jid);
            roster.remove(jid);
        }
        ShadowViEAndroidJavaAPIPlayFile.callback = callback;
        jid = account + "/" + AppPreferences.getLastNickname() + "%%";
        join(jid, callback, info);
        return true;
    }

    /** Signed out: the jid is gone and the account's other devices get the roster without it. */
    @Implementation
    protected boolean Logout() {
        if (!jid.isEmpty()) {
            signOut(jid);
            jid = "";
        }
        callback = null;
        return true;
    }

    /**
     * The relay drops a device (a test's or the start's own call): the account's devices get the
     * roster without it. This device's engine learns of it only when its ping goes unanswered.
     */
    public static void signOut(String who) {
        devices.remove(who);
        roster.remove(who);
        infos.remove(who);
        reportRoster(accountOf(who));
    }

    /**
     * Another device of the account signs in to the relay (a test's or the start's own call): it
     * joins the roster with its name and what it tells of itself ("devicename=...&..."), and the
     * account's devices get the new roster. A device that signs in again while its earlier jid is
     * still listed gets a new jid (a number after the "%%"). Returns its jid.
     */
    public static String signIn(String account, String nickname, String deviceInfo) {
        String other = account + "/" + nickname + "%%";
        for (int session = 2; devices.containsKey(other); session++) {
            other = account + "/" + nickname + "%%" + session;
        }
        join(other, null, deviceInfo);
        return other;
    }

    private static void join(String who, IViEAndroidCallback to, String deviceInfo) {
        devices.put(who, to);
        infos.put(who, deviceInfo);
        roster.add(who);
        reportRoster(accountOf(who));
    }

    private static String accountOf(String who) {
        return who.substring(0, who.indexOf('/'));
    }

    /** One line a device: "<account>/<name>/<info>#<jid>", as the relay lists the roster. */
    private static void reportRoster(String account) {
        StringBuilder lines = new StringBuilder();
        for (String who : devices.keySet()) {
            if (accountOf(who).equals(account)) {
                lines.append(who, 0, who.indexOf("%%")).append('/').append(infos.get(who))
                        .append('#').append(who).append('\n');
            }
        }
        for (Map.Entry<String, IViEAndroidCallback> device : devices.entrySet()) {
            IViEAndroidCallback to = device.getValue();
            if (to != null && accountOf(device.getKey()).equals(account)) {
                new Handler(Looper.getMainLooper()).post(() -> to.OnRosterChanged(lines.toString()));
            }
        }
    }

    /**
     * Recorded in commands. "call <jid> ..." to a jid of the roster is accepted, and "hangup" ends
     * the call: reported later on the main thread to the signed-in callback, as the relay does.
     * "send <jid> <text>" hands the text, from this device's jid, to that jid's callback;
     * "setinfo <info>" is what the roster lists of this device from then on, and the account's
     * devices get the roster again; "sendping" is acked while this device is signed in, else it
     * times out.
     */
    @Implementation
    protected boolean SendCommand(String command) {
        commands.add(command);
        String[] words = command.trim().split(" ");
        IViEAndroidCallback to = callback;
        if ("send".equals(words[0]) && words.length > 2 && devices.get(words[1]) != null) {
            IViEAndroidCallback receiver = devices.get(words[1]);
            String from = jid;
            String text = command.trim().substring(words[0].length() + words[1].length() + 2);
            new Handler(Looper.getMainLooper()).post(() -> receiver.OnTextMessage(from, text));
        } else if ("setinfo".equals(words[0])) {
            info = command.trim().substring("setinfo".length()).trim();
            if (!jid.isEmpty()) {
                infos.put(jid, info);
                reportRoster(accountOf(jid));
            }
        } else if (to != null && "sendping".equals(words[0])) {
            new Handler(Looper.getMainLooper()).post(devices.containsKey(jid) ? to::OnPingAck : to::OnPingTimeout);
        } else if (to != null && "call".equals(words[0]) && words.length > 1 && roster.contains(words[1])) {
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

    /** This device's jid while signed in, else ""; what it last told of itself. */
    private static String jid = "";
    private static String info = "";

    /** The signed-in devices by jid, with their callbacks (none for one signed in by signIn). */
    private static final Map<String, IViEAndroidCallback> devices = new LinkedHashMap<>();
    private static final Map<String, String> infos = new HashMap<>();

    /** Static state outlives a test: tests that read it start with this. */
    public static void reset() {
        commands.clear();
        roster.clear();
        videoStatus = "";
        callback = null;
        jid = "";
        info = "";
        devices.clear();
        infos.clear();
    }

    /**
     * "get_video_status" answers videoStatus, "jid" this device's jid ("" before sign-in);
     * nothing else is known: no licences.
     */
    @Implementation
    protected String GetByCommand(String command) {
        return "get_video_status".equals(command) ? videoStatus : "jid".equals(command) ? jid : "";
    }

    /**
     * What the engine's decoder reports of the call's incoming video ("<state> <width> <height>"),
     * as a test gives it the stream; "" for none.
     */
    public static String videoStatus = "";

    // ---- The camera and the detector (local detection and recording) ----

    /** The camera is opened at once; recorded in commands as "InitLMOnCam <fps> <w>x<h> <camera>". */
    @Implementation
    protected boolean InitLMOnCam(int fps, int width, int height, int cameraId) {
        commands.add("InitLMOnCam " + fps + " " + width + "x" + height + " " + cameraId);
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
