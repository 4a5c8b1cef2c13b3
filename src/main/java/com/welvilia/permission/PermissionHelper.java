/*
 * Drives the runtime permission requests for PermissionDialogActivity and sends each outcome back
 * to it. Each request method first checks whether its set is already granted and, if so, calls the
 * success callback directly. Otherwise it asks the system using request code 8 for the full set or
 * 9 for camera and audio, and handlePermissionResult later dispatches on that code. Only the full
 * set uses the rationale state. It is read before the request to decide whether to go through
 * showRationale, and after a refusal to tell an ordinary denial apart from a never-ask-again one.
 */
package com.welvilia.permission;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper
{
    /**
     * Used before Android 11. The camera-and-audio set below is the same list without the storage
     * pair.
     */
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Requests the camera and audio permissions unless they are already granted.
     */
    static void requestAudioPermissions(PermissionDialogActivity activity)
    {
        // Check if the permission has been granted
        if (PermissionUtils.hasSelfPermissions(activity, AUDIO_PERMISSIONS))
            activity.onAudioPermissionGranted();
        else
            // Otherwise request the permission
            ActivityCompat.requestPermissions(activity, AUDIO_PERMISSIONS, 9);
    }

    /**
     * Unlike the camera-and-audio request, this one checks the rationale state first. It goes
     * through showRationale, whose callback issues the same request with code 8.
     */
    static void requestAllPermissions(PermissionDialogActivity activity)
    {
        // Check if the permission has been granted
        if (PermissionUtils.hasSelfPermissions(activity, ALL_PERMISSIONS))
            activity.onAllPermissionsGranted();
        else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, ALL_PERMISSIONS))
            activity.showRationale(new RationaleCallback(activity));
        else
            // Otherwise request the permission
            ActivityCompat.requestPermissions(activity, ALL_PERMISSIONS, 8);
    }

    static void handlePermissionResult(PermissionDialogActivity activity, int requestCode, int[] grantResults)
    {
        // Request codes other than 8 and 9 match no case and are ignored.
        switch (requestCode)
        {
            case 8:
                // Any entry that is not granted makes the check false, so a partial grant counts
                // as a denial.
                if (PermissionUtils.verifyPermissions(grantResults))
                    activity.onAllPermissionsGranted();
                else
                {
                    // After a refusal, a rationale flag that is still true means the user can be
                    // asked again. A false flag is reported as never-ask-again.
                    if (PermissionUtils.shouldShowRequestPermissionRationale(activity, ALL_PERMISSIONS))
                        activity.onPermissionDenied();
                    else
                        activity.onPermissionNeverAskAgain();
                }
                return;
            case 9:
                // The camera-and-audio request has no never-ask-again branch, so every refusal is
                // reported as onPermissionDenied.
                if (PermissionUtils.verifyPermissions(grantResults))
                    activity.onAudioPermissionGranted();
                else
                    activity.onPermissionDenied();
                return;
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep it in memory. Both callbacks
     * do nothing once the activity has been collected.
     */
    private static final class RationaleCallback implements PermissionRequest
    {
        private final WeakReference<PermissionDialogActivity> activityRef;

        private RationaleCallback(PermissionDialogActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed()
        {
            PermissionDialogActivity activity = activityRef.get();
            if (activity == null) return;
            // Uses the same code 8 as the direct request, so the result arrives in the full-set
            // branch of handlePermissionResult.
            ActivityCompat.requestPermissions(activity, ALL_PERMISSIONS, 8);
        }

        @Override
        public void cancel()
        {
            PermissionDialogActivity activity = activityRef.get();
            if (activity != null) activity.onPermissionDenied();
        }

    }
}
