/*
 * Callback contract handed to the native Login in ViEAndroidJavaAPIPlayFile. It reports incoming
 * calls and their acceptance or end, roster, text, event and state changes, per-channel watchdog
 * and missing-audio or missing-video alerts, ping results and statistics.
 */
package org.webrtc.videoengineapp;

public interface IViEAndroidCallback {

    public void OnPreIncomingCall(String DeviceID);
    public void OnIncomingCall(String DeviceID);
    public void OnCallAccepted();
    public void OnCallDestroy();

    public void OnRosterChanged(String buddy);
    public void OnTextMessage(String buddy, String message);
    public void OnEvent(String buddy, String event);
    public void OnStateChange(String buddy);
    public void OnStopCall();

    public void OnWatchdogTimeout(int channel);
    public void OnNoAudioData(int channel);
    public void OnNoVideoData(int channel);
    public void OnPingAck();
    public void OnPingTimeout();

    int UpdateStats(int nBitrate, int nFrameRate,int fQoS,int fLosses,int fLatency);
    int PlayBackStats(int nFrame, int nBitrate, int nLatency, int nStress);
}
