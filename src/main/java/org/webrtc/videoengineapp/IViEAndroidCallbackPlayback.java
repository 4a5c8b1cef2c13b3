package org.webrtc.videoengineapp;

/**
 * Statistics callback registered for a video channel through the native SetCallback.
 */
public interface IViEAndroidCallbackPlayback {

    int UpdateStats(int nError, int nStatus, int nBitrate, int nFrameRate,int nQuality);
    int PlayBackStats(int nFrame, int nBitrate, int nLatency, int nStress);
}
