/*
 * Error sink; Cam2Impl implements it and receives device failures through it.
 */
package org.webrtc.videoengine;

public interface CameraObserver
{
    void onError(String errMsg);
}
