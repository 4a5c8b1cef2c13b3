/*
 * Control surface of a camera capturer: start and stop at a given size and frame-rate range, query
 * whether it is on, and set flash, exposure and preview options; Cam2Impl implements it.
 */
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public interface CameraCapturer
{
    //<editor-fold desc="CameraCapturer">
    boolean startCapture(final int width, final int height, final int minFramerate, final int maxFramerate);
    boolean stopCapture();
    //</editor-fold>
    boolean IsCameraOn();
    void setLocalPreview(SurfaceHolder previewSurfaceHolder);
    boolean SetFlashlight(boolean isOn);

    void setPreviewRotation(final int rotation);
    void setCamSwitched();
    boolean SetLongExposure(boolean isOn);
    boolean SetLongExposure(boolean isOn, int exposureMode);
}
