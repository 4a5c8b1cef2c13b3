package com.welvilia.base;

import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import org.apache.commons.lang3.StringUtils;

import alert.AlarmPlayer;

import app.welvilia.util.AppLog;

/**
 * The app's Application, named in the manifest; other classes cast the application to it. It
 * signs the account in to the relay through the native engine.
 */
public class VieApplication extends WelviLiaApp {

    /**
     * The name part of an e-mail address: everything before the '@'.
     */
    public static String getUserPart(String email) {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /**
     * Signs in to the relay with the stored account and access token; without a sign-in there is
     * nothing to do.
     */
    public void startLogin(String reason) {
        AppLog.info("startLogin: %s", reason);
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        ViEAndroidJavaAPIPlayFile.get().Login(AppPreferences.getAccessToken(), "", "", null, null,
                AppPreferences.getLastEmail(), false, reason, 0, false);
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
}
