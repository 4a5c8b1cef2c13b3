/*
 * Captures frames from one camera through the camera2 API and hands them to native code as NV21
 * byte arrays tagged with the nativeCapturer handle. startCapture creates an ImageReader and a
 * DeviceStateCallback, then opens the camera. onOpened creates a capture session on the reader's
 * surface, and onConfigured starts a repeating TEMPLATE_RECORD request. onImageAvailable then
 * converts each YUV_420_888 image. The flash and exposure setters edit the same request builder
 * and resubmit it. Every device, session and setup failure goes through onError, which stops
 * capture; camera callbacks and frames run on a dedicated handler thread, and shared state is
 * guarded by the object's monitor.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import app.welvilia.util.AppLog;

public class Cam2Impl extends CameraCaptureSession.StateCallback implements CameraObserver, CameraCapturer, ImageReader.OnImageAvailableListener
{
    private static final String TAG = "Cam2Impl ";

    /**
     * Upper bound of the auto-exposure compensation range, read at startCapture and reset to 0 by
     * stopCapture; SetLongExposure scales against it.
     */
    private int maxExposure_;
    /**
     * Set from LENS_FACING each time startCapture reads the camera characteristics.
     */
    private boolean isFrontCamera_;

    private String cameraId_;
    /**
     * Opaque native handle passed back with every frame.
     */
    private long   nativeCapturer_;

    /**
     * All device, session and image callbacks run on this thread's looper, so frame conversion
     * never runs on the caller's thread.
     */
    private HandlerThread        cameraHandlerThread_;
    private Handler              cameraHandler_;
    /**
     * Replaced on every start and set to null on stop; onOpened compares itself against this field
     * to detect an open that outlived its capture.
     */
    private DeviceStateCallback  deviceCallback_;
    private ImageReader          imageReader_;
    private Surface              imageRecieverSurface_;

    private CaptureRequest.Builder requestBuilder_;
    private CameraCaptureSession   session_;
    /**
     * True from a successful openCamera request until stopCapture, even while the device is still
     * opening; while true, deviceCallback_ is non-null because both change together under the
     * lock.
     */
    private boolean                started_ = false;

    public Cam2Impl(int camId, long nativeCapturer)
    {
        AppLog.info(TAG + "ctor id:" + camId);

        final String[] cameraIdList = Cam2InfoImpl.getCameraIdList();
        // Maps the numeric index to a camera2 id string, e.g. ids ["0","1"] with camId 1 gives
        // "1", while camId 2, or a null list, falls back to "0".
        cameraId_                   = (cameraIdList != null && cameraIdList.length > camId) ? cameraIdList[camId] : "0";
        nativeCapturer_             = nativeCapturer;
        cameraHandlerThread_        = new HandlerThread("Cam2HandlerThread");
        cameraHandlerThread_.start();
        cameraHandler_              = new Handler(cameraHandlerThread_.getLooper());

        Analytics.logEvent("CAM_CAMERA2_API");
    }

    private void onWarning(final String errMsg)
    {
        AppLog.error(TAG + "onWarning: " + errMsg);
        Analytics.reportEventParam("CAM_CAMERA2_WARNING", errMsg);
    }

    private static byte[] yuv420888ToNv21(Image image)
    {
        int w            = image.getWidth();
        int h            = image.getHeight();
        int ySize        = w*h;
        int uvSize       = w*h/4;
        int pos          = 0;

        // NV21 holds the full-resolution Y plane followed by interleaved V,U at quarter
        // resolution, e.g. 640x480 gives 307200 + 2*76800 = 460800 bytes.
        byte[] nv21      = new byte[ySize + uvSize*2];
        ByteBuffer yBuf  = image.getPlanes()[0].getBuffer();
        ByteBuffer uBuf  = image.getPlanes()[1].getBuffer();
        ByteBuffer vBuf  = image.getPlanes()[2].getBuffer();
        int rowStride    = image.getPlanes()[0].getRowStride();

        // Equal stride means the Y rows have no padding and the plane is contiguous.
        if (rowStride == w)
        { // Copy whole plane from buffer into |nv21| at once.
            yBuf.get(nv21, pos, ySize);
            pos                    += ySize;
        }
        else
        { // Copy row by row.
            // Starts one stride before 0 so the first loop step lands on 0; with stride 704 and
            // width 640, rows start at 0, 704, 1408, and the 64 padding bytes of each row are
            // skipped.
            int yOffset             = -rowStride;
            for (int row = 0; row < h; ++row)
            {
                yOffset            += rowStride;
                ((Buffer) yBuf).position(yOffset);
                yBuf.get(nv21, pos, w);
                pos                += w;
            }
        }

        // The fallback below indexes both chroma planes with the V plane's strides.
        rowStride       = image.getPlanes()[2].getRowStride();
        int pixelStride = image.getPlanes()[2].getPixelStride();
        // Equal first bytes suggest that U starts one byte after V in shared memory, but could be
        // a coincidence, so the write test below confirms it.
        if (pixelStride == 2 && rowStride == w && uBuf.get(0) == vBuf.get(1))
        { // Special case: optimized UV interleave, where |pixelStride| is 2 and
            // |uBuffer| and |vBuffer| are off by one byte offset.
            // U and V data can be interleaved directly without copying.
            byte savedValue   = vBuf.get(1);
            // The bitwise complement always differs from the original, so a matching U byte after
            // the write proves the two buffers alias.
            byte newValue     = (byte)~savedValue; // not the same value
            try
            {
                vBuf.put(1, newValue);
                if (uBuf.get(0) == newValue)
                { // no offset
                    vBuf.put(1, savedValue);
                    ((Buffer) vBuf).position(0);
                    ((Buffer) uBuf).position(0);
                    // With aliasing, memory reads V0 U0 V1 U1 …; one V byte followed by the whole
                    // U buffer yields the NV21 order V0 U0 V1 U1.
                    vBuf.get(nv21, pos, 1);
                    uBuf.get(nv21, pos + 1, uBuf.remaining());
                    return nv21;
                }
            }
            catch (Exception e) { }
            // Restores the probed byte when the buffers turned out not to alias.
            vBuf.put(1, savedValue); // revert
        }

        // Fallback: interleave V and U pixel by pixel.
        for (int row = 0; row < h/2; ++row)
        {
            for (int col = 0; col < w/2; ++col)
            {
                // Offset of chroma sample (row, col) within each plane, e.g. pixelStride 1,
                // rowStride 320, row 2, col 5 gives 645.
                int vuPos = pixelStride * col + row * rowStride;
                nv21[pos++] = vBuf.get(vuPos);
                nv21[pos++] = uBuf.get(vuPos);
            }
        }
        return nv21;
    }

    @Override
    public synchronized boolean IsCameraOn()
    {
        return started_;
    }

    @Override
    public synchronized boolean SetFlashlight(boolean isOn)
    {
        // A non-null session_ means the repeating request is already running, and started_
        // guarantees deviceCallback_ is non-null.
        if (!started_ ||
            deviceCallback_.getCameraDevice() == null ||
            session_ == null)
        {
            return false;
        }

        try
        {
            // The builder is shared with SetLongExposure, so flash and exposure settings
            // accumulate in one repeating request.
            requestBuilder_.set(CaptureRequest.FLASH_MODE,
                                isOn ? CameraMetadata.FLASH_MODE_TORCH
                                                 : CameraMetadata.FLASH_MODE_OFF);
            session_.setRepeatingRequest(requestBuilder_.build(), null, cameraHandler_);
            return true;
        }
        catch (Exception e)
        {
            // Reported as a warning only, so capture keeps running after a failed toggle.
            onWarning("SetFlashlight failed: " + e);
            return false;
        }
    }

    @Override
    public synchronized boolean SetLongExposure(boolean isOn)
    {
        // Mode 10 applies the full maxExposure_ compensation.
        return SetLongExposure(isOn, 10);
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session)
    {
        // A failed session configuration stops capture.
        onError("onConfigureFailed failed ");
    }
    /**
     * Runs on cameraHandler_. The session is published only after the repeating request starts, so
     * the setters see a null session until frames are flowing. Synchronized like the setters and
     * stopCapture; after a stop the closed device refuses the request, so no session is published.
     */
    @Override
    public synchronized void onConfigured(CameraCaptureSession session)
    {
        try
        {
            // Each configured session gets a fresh builder, dropping any flash or exposure setting
            // from an earlier session.
            requestBuilder_ = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            // The reader surface is the only target, matching the single output given to
            // createCaptureSession.
            requestBuilder_.addTarget(imageRecieverSurface_);
            session.setRepeatingRequest(requestBuilder_.build(), null, cameraHandler_);
            session_ = session;
        }
        catch (Exception e)
        {
            // Stops capture, so started_ becomes false and later setters return false.
            onError("onConfigured setRepeatingRequest failed " + e);
        }
    }
    @Override
    public void onError(String error)
    {
        AppLog.error(TAG + "onError: " + error);
        Analytics.reportEventParam("CAM_CAMERA2_ERROR", error);
        // stopCapture is synchronized and reentrant, so this also works when called from inside
        // startCapture.
        stopCapture();
    }

    /**
     * Bridges device events to Cam2Impl: it creates the session once the device opens and reports
     * disconnects and errors to the observer.
     */
    class DeviceStateCallback extends CameraDevice.StateCallback
    {
        private Surface surface_;
        /**
         * Written under Cam2Impl's lock in onOpened and read under the same lock by stopCapture
         * and the setters.
         */
        private CameraDevice camera_;
        private CameraCaptureSession.StateCallback callback_;
        private CameraObserver observer_;
        private Handler cameraHandler_;
        public DeviceStateCallback(Surface surface,
                                   CameraCaptureSession.StateCallback callback,
                                   CameraObserver observer,
                                   Handler cameraHandler)
        {
            surface_        = surface;
            callback_       = callback;
            observer_       = observer;
            cameraHandler_  = cameraHandler;
        }
        public  CameraDevice getCameraDevice()
        {
            return camera_;
        }
        @Override
        public void onDisconnected(CameraDevice camera)
        {
            // Disconnects and device errors both stop capture; the error code is not passed on.
            observer_.onError("DeviceStateCallback onDisconnected");
        }
        @Override
        public void onError(CameraDevice camera, int error)
        {
            observer_.onError("DeviceStateCallback onError");
        }
        /**
         * The session's only output is the ImageReader surface. camera_ is set before the session
         * is created, so stopCapture closes the device even when that fails. A capture stopped
         * before the device opened has dropped this callback, and the device is closed at once.
         */
        @Override
        public void onOpened(CameraDevice camera)
        {
            synchronized (Cam2Impl.this)
            {
                camera_                 = camera;
                if (deviceCallback_ != this)
                {
                    camera.close();
                    return;
                }
            }
            List<Surface> outputSurfaces = new ArrayList<>();
            outputSurfaces.add(surface_);
            try
            {
                // Session results reach callback_, that is Cam2Impl's onConfigured or
                // onConfigureFailed, on the camera handler.
                camera.createCaptureSession(outputSurfaces, callback_, cameraHandler_);
            }
            catch (Exception e)
            {
                observer_.onError("createCaptureSession failed " + e);
            }
        }
    }

    @Override
    public void onImageAvailable(final ImageReader imageReader)
    {
        // The reader holds a single image, so it must be closed before the next frame can be
        // acquired.
        final Image image = imageReader.acquireNextImage();
        image.getPlanes();
        // Conversion happens before close because the plane buffers are no longer valid
        // afterwards; each frame gets a newly allocated array.
        final byte[] data = yuv420888ToNv21(image);
        image.close();
        // The array and its length go to native code together with the capturer handle.
        VideoCaptureAndroid.ProvideCameraFrame(data, data.length, nativeCapturer_);
    }

    @Override
    public synchronized void setCamSwitched()
    {
        AppLog.error(TAG + "TODO: setCamSwitched not implemented");
    }
    @Override
    public synchronized void setLocalPreview(SurfaceHolder previewSurfaceHolder)
    {
        AppLog.error(TAG + "TODO: setLocalPreview not implemented");

        //todo render the preview surface
    }
    @Override
    public synchronized void setPreviewRotation(final int rotation)
    {
        AppLog.error(TAG + "TODO: setPreviewRotation not implemented");
        //todo render the preview surface
    }

    //<editor-fold desc="CameraCapturer">
    @Override
    public synchronized boolean startCapture( final int width,
                                              final int height,
                                              final int minFramerate,
                                              final int maxFramerate)
    {
        // A repeat call while started returns true without reopening and ignores the new size.
        if (started_)
        {
            return true;
        }
        imageReader_          = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 1);
        imageRecieverSurface_ = imageReader_.getSurface();
        // The listener runs on the camera handler, alongside the device and session callbacks.
        imageReader_.setOnImageAvailableListener(this, cameraHandler_);

        deviceCallback_       = new DeviceStateCallback(imageRecieverSurface_, this, this, cameraHandler_);
        CameraManager cam     = (CameraManager)VideoCaptureDeviceInfoAndroid.getContext().getSystemService(Context.CAMERA_SERVICE);

        try
        {
            final CameraCharacteristics cameraCharacteristics = cam.getCameraCharacteristics(cameraId_);
            isFrontCamera_ =  cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            // Compensation is counted in steps, so the upper bound is a step count, not a time.
            maxExposure_   =  cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();

            // Opening is asynchronous; success arrives in deviceCallback_.onOpened on the camera
            // handler.
            cam.openCamera(cameraId_, deviceCallback_, cameraHandler_);
        }
        catch (Exception e)
        {
            // onError runs stopCapture, which clears the state set up above, and started_ stays
            // false.
            onError("startCapture openCamera failed " + e);
            return false;
        }
        started_          = true;
        return true;
    }

    @Override
    public synchronized boolean stopCapture()
    {
        // A device not yet opened cannot be closed here; because deviceCallback_ is nulled below,
        // onOpened closes it when it arrives.
        if (deviceCallback_ != null && deviceCallback_.getCameraDevice() != null)
        {
            deviceCallback_.getCameraDevice().close();
        }
        else
        {
            AppLog.info(TAG + "stopCapture, already stopped?");
        }

        // Resetting these makes a later startCapture rebuild the reader, callback and request from
        // scratch.
        maxExposure_        = 0;
        deviceCallback_     = null;
        requestBuilder_     = null;
        session_            = null;
        if (imageReader_ != null)
        {
            imageReader_.close();
        }
        imageReader_        = null;
        imageRecieverSurface_ = null;
        started_            = false;
        // Always reports success, including when nothing was running.
        return true;
    }
    //</editor-fold>

    @Override
    public synchronized boolean SetLongExposure(boolean isOn, int exposureMode)
    {
        if (!started_ ||
            deviceCallback_.getCameraDevice() == null ||
            session_ == null)
        {
            return false;
        }

        try
        {
            // Scales compensation by mode/10, e.g. maxExposure_ 12 with mode 5 gives (int)(0.5*12)
            // = 6, mode 10 gives 12, and off gives 0.
            int value = isOn ? (int)((float)exposureMode/10.0f*maxExposure_) : 0;
            requestBuilder_.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
            session_.setRepeatingRequest(requestBuilder_.build(), null, cameraHandler_);
            return true;
        }
        catch (Exception e)
        {
            onWarning("SetLongExposure failed: " + e);
            return false;
        }
    }
}
