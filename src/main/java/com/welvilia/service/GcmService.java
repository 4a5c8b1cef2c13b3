/*
 * Receives Firebase push messages and replays each one on the main looper, where handleMessage
 * dispatches by text prefix. A roster message that does not list the signed-in jid triggers a
 * server ping; if cancelPing does not run before the timeout, pingTimeout forces a new login.
 * Signaling text goes to FeatureConfig, and new-recording notices raise an unread count and post a
 * CommandEvent. The handler, the pingScheduled flag, the pending roster text and the cached token
 * are static and shared by all of this. The FCM token is requested when the service is created and
 * is kept both in memory and in preferences.
 */
package com.welvilia.service;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.GcmMessenger;
import com.welvilia.base.RemoteCommand;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;
import com.welvilia.login.DeviceNames;
import com.welvilia.storage.PersistentUnreadCounter;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;

import analytics.Analytics;

import events.CommandEvent;
import app.model.EventBus;

import app.welvilia.util.AppLog;
import app.devices.FeatureConfig;

public class GcmService extends FirebaseMessagingService {

    /**
     * Every delayed check is posted and removed through this one handler, so removeCallbacks can
     * cancel what an earlier call scheduled.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by pingServer and cleared only by cancelPing; while it is true, further pingServer calls
     * just log.
     */
    private static boolean pingScheduled = false;
    private static String fcmToken;

    /**
     * Runs 1 s after a roster message that did not start with the current jid. It rescans the
     * whole roster for an exact line match before deciding to ping.
     */
    private static Runnable rosterCheck = new Runnable() {
        @Override
        public void run() {
            AppLog.info("Handle gcm roster message");
            if (!containsCurrentUser(rosterMessage)) {
                // Try ping server to see whether still logged in.
                pingServer(pingTimeoutMillis(), "JidNotInGcm");
            }
        }
    };

    /**
     * Fires when no cancelPing arrived within the ping timeout. It clears both pending checks and
     * the ping flag before restarting login, and an active call is reported separately first.
     */
    private static Runnable pingTimeout = new Runnable() {
        @Override
        public void run() {
            cancelRosterCheck();
            cancelPing();
            AppLog.info("ping timeout, force login");
            VieApplication app = (VieApplication) WelviLiaApp.getInstance();
            if (app.isInCall()) {
                AppLog.info("PingTimeout force login, call requested: %b, call running: %b", app.isCalling(), app.isCallActive());
                Analytics.reportErrorWithParam("ERR_LOGIN_DURING_CALL", "GcmPingTimeout");
            }
            app.startLogin("PingTimeout");
        }
    };

    /**
     * Posted by scheduleNoGcmCheck and removed by every handleMessage call, so it reports only if
     * no message arrives within 10 s.
     */
    private static Runnable noGcmReceive = new Runnable() {
        @Override
        public void run() {
            Analytics.reportErrorWithParam("ERR_NO_GCM_RECV", Build.MODEL + "-" + Build.VERSION.SDK_INT);
        }
    };

    private static String rosterMessage;

    /**
     * Drops the 9-character "rosters::" prefix and tests whether the roster text begins with the
     * jid. For example, "rosters::alice@x\nbob@y" matches jid "alice@x".
     */
    private static boolean matchesCurrentUser(String message) {
        String jid = message.substring(9);
        if (jid == null) {
            return false;
        } else {
            return jid.startsWith(VieApplication.getJid());
        }
    }

    /**
     * Requires a whole line equal to the jid. For example, "rosters::bob@y\nalice@x" yields lines
     * "bob@y" and "alice@x", so jid "alice@x" is found.
     */
    private static boolean containsCurrentUser(String message) {
        String roster = message.substring(9);
        String[] lines = roster.split("\n");
        return Arrays.asList(lines).contains(VieApplication.getJid());
    }

    /**
     * A successful token is routed through onNewToken, so it is cached and saved exactly as a
     * pushed token refresh would be.
     */
    private void onTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Analytics.reportError("FCM_token_failed");
        } else {
            onNewToken(task.getResult());
        }
    }

    /**
     * Timeouts above 30000 ms are reported and clamped; 45000 becomes 30000. The ping is sent and
     * the timeout armed only when none is already pending.
     */
    public static void pingServer(int timeout, String reason) {
        if (timeout > 30000) {
            Analytics.reportErrorWithParam("ERR_PING_TIMEOUT", Integer.toString(timeout));
            timeout = 30000;
        }
        AppLog.info("Ping server with timeout %d, reason %s", timeout, reason);
        if (pingScheduled) {
            return;
        }
        RemoteCommand.sendPing();
        mainHandler.postDelayed(pingTimeout, timeout);
        pingScheduled = true;
    }

    public static void scheduleNoGcmCheck() {
        mainHandler.postDelayed(noGcmReceive, 10000);
    }

    public static void cancelPing() {
        mainHandler.removeCallbacks(pingTimeout);
        pingScheduled = false;
    }

    public static void cancelRosterCheck() {
        mainHandler.removeCallbacks(rosterCheck);
    }

    /**
     * The server gets 10 s to answer during a call and 1 s otherwise.
     */
    public static int pingTimeoutMillis() {
        VieApplication app = (VieApplication) WelviLiaApp.getInstance();
        return app.isInCall() ? 10000 : 1000;
    }

    /**
     * Falls back to the stored preference only while nothing has been cached in memory yet.
     */
    public static String getFcmToken() {
        if (fcmToken == null) {
            fcmToken = AppPreferences.getFirebaseToken();
        }
        return fcmToken;
    }

    public void handleMessage(String from, String message) {
        AppLog.info("GCM From: %s, message size: %d", from, StringUtils.isEmpty(message) ? 0 : message.length());
        // Any delivery, even an empty one, counts as a received message for the no-GCM check.
        mainHandler.removeCallbacks(noGcmReceive);
        GcmMessenger.getTopic();
        if (!StringUtils.isEmpty(from) && !StringUtils.isEmpty(message)) {
            if (message.startsWith("rosters::")) {
                // The 10 s wake lock is taken before the jid test, so it is acquired even when no
                // user is signed in.
                WelviLiaApp.acquirePartialWakeLock(10000);
                if (StringUtils.isEmpty(VieApplication.getJid())) {
                    return;
                }
                // When the roster does not start with the jid, any pending check is replaced by
                // one for this newest message. A burst of roster messages therefore keeps pushing
                // the check 1 s later.
                if (!matchesCurrentUser(message)) {
                    cancelRosterCheck();
                    rosterMessage = message;
                    mainHandler.postDelayed(rosterCheck, 1000);
                }
            } else if (message.startsWith("cmd::")) {
                String cmd = message.substring(5);
            } else if (message.startsWith("signaling::")) {
                String stripPrefix = message.substring(11);
                FeatureConfig.getInstance().onSignal(stripPrefix);
            } else if (message.startsWith("new_recording::")) {
                // The payload after the 15-character prefix is "nickname&&&fileName". For example,
                // "new_recording::Kitchen&&&rec1.mp4" gives nickname Kitchen and file rec1.mp4,
                // and any further fields are ignored. A notice is counted only when it comes from
                // another nickname and auto upload is on.
                String stripPrefix = message.substring(15);
                String[] split = stripPrefix.split("&&&");
                if (split.length > 1) {
                    String nickname = split[0];
                    String fileName = split[1];
                    if (!DeviceNames.getStoredNickname().equals(nickname) && AppPreferences.shouldAutoUpload()) {
                        PersistentUnreadCounter.getInstance().incrementUnread(fileName);
                        EventBus.post(new CommandEvent("new_recording::", fileName));
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages arriving while logged out are dropped without touching any state.
        if (!AppPreferences.isLoggedIn()) {
            return;
        }

        String from = message.getFrom();
        String data = message.getData().get("message");
        // Sender and text are captured through init, so handleMessage later runs on the main
        // looper with this message's values.
        Runnable busWriter = new Runnable() {
            String sender;
            String text;

            public Runnable init(String sender, String text) {
                this.sender = sender;
                this.text = text;
                return this;
            }

            @Override
            public void run() {
                handleMessage(this.sender, this.text);
            }
        }.init(from, data);

        mainHandler.post(busWriter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A token fetch is started each time the service is created, whether or not a token is
        // already cached.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenResult(task));
    }

    @Override
    public void onNewToken(String token) {
        AppLog.info("onNewToken");
        fcmToken = token;
        AppPreferences.setFirebaseToken(token);
    }
}
