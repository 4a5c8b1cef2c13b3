/*
 * One callback signalling that a camera has been opened.
 */
package org.webrtc.videoengine;

public interface CameraListener
{
    void onCameraOpened();
}
