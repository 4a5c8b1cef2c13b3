package org.webrtc.videoengine;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Cam2ImplTest {
    @Test
    public void aCameraThatOpensAfterTheCaptureStoppedIsClosed() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics info = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(info).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(info).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadowOf(cameras).addCamera("0", info);
        Cam2Impl capturer = new Cam2Impl(0, 0);
        Handler cameraThread = ReflectionHelpers.getField(capturer, "cameraHandler_");

        // The camera thread is busy while the capture starts and stops, so the device opens after.
        CountDownLatch stopped = new CountDownLatch(1);
        cameraThread.post(() -> awaitQuietly(stopped));
        assertTrue(capturer.startCapture(640, 480, 15, 15));
        capturer.stopCapture();
        stopped.countDown();
        CountDownLatch opened = new CountDownLatch(1);
        cameraThread.post(opened::countDown);
        awaitQuietly(opened);

        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD));
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
