package com.welvilia.base;

import org.webrtc.videoengineapp.IViEAndroidCallback;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.Arrays;

import media.MediaTypes;

import app.model.EventBus;
import event.CallEndedEvent;
import event.RosterEvent;
import events.CallAcceptedEvent;
import events.CallTimeoutEvent;
import events.DeviceMessageEvent;
import events.NoVideoDataEvent;
import app.model.CallStateEvent;
import app.model.RecordingStateEvent;
import app.model.RemoteOfflineEvent;

import alert.AlarmPlayer;
import alarm.AlarmController;
import alarm.AlarmNotifier;

import app.welvilia.util.AppLog;
import app.welvilia.util.DateFormats;

import com.welvilia.camera.DetectionMonitor;
import com.welvilia.login.GoogleLogin;
import com.welvilia.permission.PermissionUtils;
import com.welvilia.service.GcmService;
import com.google.firebase.FirebaseApp;
import app.network.ConnectivityUtils;

/**
 * The app's Application, named in the manifest; other classes cast the application to it. It
 * signs the account in to the relay through the native engine.
 */
public class VieApplication extends WelviLiaApp implements IViEAndroidCallback {

    /**
     * The name part of an e-mail address: everything before the '@'.
     */
    public static String getUserPart(String email) {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /**
     * Signs in to the relay with the relay account the accounts backend gives for the Google
     * sign-in's id token (GoogleLogin.fetchXmppInfo, which comes back here); without an id token,
     * with the Google account and its access token. Without a sign-in there is nothing to do.
     */
    public void startLogin(String reason) {
        AppLog.info("startLogin: %s", reason);
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        String account = AppPreferences.getCachedUserId();
        if (StringUtils.isEmpty(account) && AppPreferences.isXmppEnabled()
                && !StringUtils.isEmpty(AppPreferences.getIdToken())) {
            GoogleLogin.fetchXmppInfo();
            return;
        }
        boolean relayAccount = !StringUtils.isEmpty(account);
        account = relayAccount ? account : AppPreferences.getLastEmail();
        AppPreferences.setGtalkAcct(account);
        ViEAndroidJavaAPIPlayFile.get().Login(relayAccount ? AppPreferences.getCachedSessionId() : AppPreferences.getAccessToken(),
                "", "", null, this, account, false, reason, 0, false);
    }

    /**
     * This device's jid as the engine knows it; "" before sign-in.
     */
    public static String getJid() {
        return RemoteCommand.getJid();
    }

    /**
     * Asks the device for its detection status; its DetectionMonitor answers with "sendlmstatus".
     */
    public static void requestLmStatus(String jid) {
        RemoteCommand.sendFormatted(jid, "requestlmstatus");
    }

    /**
     * Whether a call has been asked for and not ended yet; set by the call start and end.
     */
    private boolean callRequested;

    public boolean isCalling() {
        return callRequested;
    }

    /**
     * Turns the engine's low-light policy for this device's camera on or off, like the
     * "enablefixllp" level command.
     */
    public void setLlpEnabled(boolean enabled) {
        RemoteCommand.sendRaw(enabled ? "enablellp" : "disablellp");
    }

    public void cancelLogin() {
        AppLog.info("cancelLogin");
        ViEAndroidJavaAPIPlayFile.get().Logout();
        AppPreferences.setCachedUserId(null);
        setRelayReady(false);
    }

    /**
     * Signed in to the relay as the engine last told: a roster came and no ping timed out since.
     * A change is posted as CallStateEvent, which the call screen and the Devices tab follow.
     */
    private boolean relayReady;

    private void setRelayReady(boolean ready) {
        if (relayReady != ready) {
            relayReady = ready;
            EventBus.post(new CallStateEvent(ready));
        }
    }

    /**
     * Signed in to the relay: the engine knows this device's jid.
     */
    public boolean isLoggedIn() {
        return !StringUtils.isEmpty(getJid());
    }

    /**
     * A call asked for and not ended yet, running or still being set up.
     */
    public boolean isInCall() {
        return isCalling();
    }

    /**
     * A call is running (the peer accepted it); set and cleared with the call.
     */
    private boolean callActive;

    public boolean isCallActive() {
        return callActive;
    }

    /**
     * Another device is calling this one and that call has not ended yet.
     */
    private boolean incomingCall;

    public boolean isIncomingCall() {
        return incomingCall;
    }

    /**
     * Another device of the account asked this one to sound its alarm ("firealarm" signal).
     */
    public void sendFireAlarmEvent() {
        AlarmPlayer.startAlarm();
    }

    /**
     * The account is signed in (its tokens are stored), so the relay sign-in can run.
     */
    public boolean isLoginReady() {
        return AppPreferences.isLoggedIn();
    }

    /**
     * The device list syncs with the account's other devices through Google's services, which
     * need the signed-in account.
     */
    public boolean isSyncEnabled() {
        return isLoginReady() && DeviceCapabilities.canUseGoogleServices();
    }

    /**
     * The jid this device is calling or in a call with; null when no call.
     */
    private String callPeer;

    public String getCallPeer() {
        return callPeer;
    }

    /**
     * A call still being set up (asked for, not yet accepted) is hung up.
     */
    public void hangUpIfConnecting() {
        if (callRequested && !callActive) {
            endLocalCall(true);
        }
    }

    /**
     * Asks the engine to call the device; autoStart has the call start sending at once. The engine
     * reports the accept and the end through the callback.
     */
    public void startCall(String jid, boolean autoStart) {
        AppLog.info("startCall %s auto %b", jid, autoStart);
        callRequested = true;
        callPeer = jid;
        RemoteCommand.sendRaw("call " + jid + (autoStart ? " 1" : " 0"));
    }

    /**
     * Ends this side of the call; hangup also tells the peer ("hangup"), otherwise the engine only
     * drops the call here ("stopcall"), as when the peer has gone.
     */
    public void endLocalCall(boolean hangup) {
        AppLog.info("endLocalCall hangup %b", hangup);
        RemoteCommand.sendRaw(hangup ? "hangup" : "stopcall");
        callRequested = false;
        callActive = false;
        callPeer = null;
    }

    public void setAudioSend(boolean enabled) {
        RemoteCommand.sendRaw(enabled ? "enableaudiosend" : "disableaudiosend");
    }

    public void setVideoSend(boolean enabled) {
        RemoteCommand.sendRaw(enabled ? "enablevideosend" : "disablevideosend");
    }

    /**
     * Push-to-talk: the microphone is sent only while the talk button is held.
     */
    public void setPushToTalk(boolean enabled) {
        RemoteCommand.sendRaw(enabled ? "enablepushtotalk" : "disablepushtotalk");
    }

    public void setCamera() {
        ViEAndroidJavaAPIPlayFile.get().StartCamera(0, 0);
    }

    public void stopCamera() {
        ViEAndroidJavaAPIPlayFile.get().StopCamera(0);
    }

    public void switchCameraLocal() {
        ViEAndroidJavaAPIPlayFile.get().SwitchLMCamera();
    }

    /**
     * Asks the device to switch between its cameras.
     */
    public static void switchCamera(String jid) {
        RemoteCommand.sendFormatted(jid, "switchcamera");
    }

    /**
     * Turns the low-light policy of the device's camera on or off, as setLlpEnabled does here.
     */
    public void setLowLightPolicy(String jid, boolean enabled) {
        RemoteCommand.sendFormatted(jid, enabled ? "enablellp" : "disablellp");
    }

    /**
     * Recording of the call's video on this device, into the recordings folder under the peer's
     * name.
     */
    private boolean recording;
    private String recordingPath;

    public boolean isRecording() {
        return recording;
    }

    public void startRecording() {
        if (recording) {
            return;
        }
        recordingPath = MediaTypes.buildBaseName(DeviceNameDialog.normalizeName(DeviceNameDialog.getDisplayName(callPeer))) + "_"
                + DateFormats.currentTimestamp() + ".mp4";
        recording = ViEAndroidJavaAPIPlayFile.get().StartLocalRecording(recordingPath);
        EventBus.post(new RecordingStateEvent(recording));
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        ViEAndroidJavaAPIPlayFile.get().StopLocalRecording();
        LocalStorageManager.scanFileIfExists(new File(recordingPath));
        LocalStorageManager.getInstance().saveNewRecording(new File(recordingPath));
        EventBus.post(new RecordingStateEvent(false));
    }

    // ---- The engine's callback (handed to Login): its reports become the app's events ----

    @Override
    public void OnPreIncomingCall(String DeviceID) {
        AppLog.info("OnPreIncomingCall %s", DeviceID);
    }

    @Override
    public void OnIncomingCall(String DeviceID) {
        AppLog.info("OnIncomingCall %s", DeviceID);
        incomingCall = true;
        callPeer = DeviceID;
    }

    @Override
    public void OnCallAccepted() {
        AppLog.info("OnCallAccepted");
        callActive = true;
        EventBus.post(new CallAcceptedEvent());
    }

    @Override
    public void OnCallDestroy() {
        AppLog.info("OnCallDestroy");
        callRequested = false;
        callActive = false;
        incomingCall = false;
        EventBus.post(new CallEndedEvent());
    }

    @Override
    public void OnRosterChanged(String buddy) {
        DeviceRoster.getInstance().setApp(this);
        setRelayReady(true);
        // The relay lists each device as "...#<jid>" a line; the call's peer is gone from it.
        if (isInCall() && !Arrays.asList(buddy.split("[#\n]")).contains(callPeer)) {
            EventBus.post(new RemoteOfflineEvent());
        }
        EventBus.post(new RosterEvent(buddy));
    }

    @Override
    public void OnTextMessage(String buddy, String message) {
        DeviceMessageEvent event = new DeviceMessageEvent(buddy, message);
        onDeviceCommand(event);
        EventBus.post(event);
    }

    @Override
    public void OnEvent(String buddy, String event) {
        AppLog.info("OnEvent %s %s", buddy, event);
    }

    @Override
    public void OnStateChange(String buddy) {
        AppLog.info("OnStateChange %s", buddy);
    }

    @Override
    public void OnStopCall() {
        OnCallDestroy();
    }

    @Override
    public void OnWatchdogTimeout(int channel) {
        EventBus.post(new CallTimeoutEvent());
    }

    @Override
    public void OnNoAudioData(int channel) {
        AppLog.info("OnNoAudioData %d", channel);
    }

    @Override
    public void OnNoVideoData(int channel) {
        EventBus.post(new NoVideoDataEvent(channel));
    }

    @Override
    public void OnPingAck() {
        GcmService.cancelPing();
    }

    @Override
    public void OnPingTimeout() {
        GcmService.cancelPing();
        setRelayReady(false);
        startLogin("PingTimeout");
    }

    @Override
    public int UpdateStats(int nBitrate, int nFrameRate, int fQoS, int fLosses, int fLatency) {
        AppLog.analytics("stats bitrate %d fps %d qos %d losses %d latency %d", nBitrate, nFrameRate, fQoS, fLosses, fLatency);
        return 0;
    }

    @Override
    public int PlayBackStats(int nFrame, int nBitrate, int nLatency, int nStress) {
        AppLog.analytics("playback frame %d bitrate %d latency %d stress %d", nFrame, nBitrate, nLatency, nStress);
        return 0;
    }

    // ---- The camera side: alarm channels, power and shake watch, commands from other devices ----

    /**
     * Firebase is set up from the app's resources (google_app_id) before anything asks for it, as
     * its init provider does on a device.
     */
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
        new GcmMessenger().start();
        ConnectivityUtils.registerConnectionReceiver(this);
        AlarmNotifier.createChannels();
        PowerStateMonitor.registerReceivers(this);
        PowerStateMonitor.getInstance(this);
        AlarmController.obtain(this).startListening();
    }

    /**
     * A command another device sent here: detection commands go to the camera's DetectionMonitor,
     * settings and device info to DeviceRoster, a camera's missing-permission answer to
     * PermissionUtils, an alarm to AlarmController, which stores and shows it; a ping is answered
     * "ack", a request for the log with it, and the log that a callee sends goes to the support
     * e-mail that waits for it.
     */
    void onDeviceCommand(DeviceMessageEvent event) {
        RemoteCommand command = RemoteCommand.parse(event.body);
        if (DetectionMonitor.isDetectionCommand(command.command)) {
            DetectionMonitor.getInstance().onCommand(event);
        } else if (DeviceRoster.isRemoteCommand(command.command)) {
            DeviceRoster.getInstance().handleCommand(event.sender, command);
        } else if (PermissionUtils.isNotificationKey(command.command)) {
            PermissionUtils.setNotificationType(command.command);
        } else if ("ping".equals(command.command)) {
            RemoteCommand.sendFormatted(event.sender, "ack");
        } else if ("requestuserlog".equals(command.command)) {
            RemoteCommand.sendWithArgs(event.sender, "senduserlog", SupportEmailSender.getRecentLog());
        } else if ("senduserlog".equals(command.command)) {
            SupportEmailSender.setCalleeLog(command.payload);
            SupportEmailSender.onLogTimeout();
        } else if ("alarmmsg".equals(command.command)) {
            AlarmController.onPushReceived(event.sender, command);
        }
    }
}
