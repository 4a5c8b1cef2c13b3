/*
 * Runs the runtime-permission flow that guards the detection screen for MeFragment, using
 * PermissionsDispatcher helpers. requestFullPermissions asks for camera, audio and storage under
 * request code 6 and may route through a rationale first; requestDetectionPermissions asks only
 * for camera and audio under code 7 with no rationale. MeFragment forwards the system result to
 * handlePermissionResult, which maps the code back to its permission set and calls the granted,
 * denied or never-ask-again callback.
 */
package com.welvilia.main.me;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DetectionPermissions {

    private static final String[] CAMERA_AND_AUDIO_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private static final String[] ALL_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Rationale callback that holds the fragment weakly, so a fragment gone by the time the user
     * answers is skipped.
     */
    private static final class RetryPermissionCallback implements PermissionRequest {
        private final WeakReference<MeFragment> fragmentRef;

        private RetryPermissionCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Retries with the same code 6 as requestFullPermissions, so the result lands in the
            // same branch of handlePermissionResult.
            fragment.requestPermissions(ALL_PERMISSIONS, 6);
        }

        @Override
        public void cancel() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onDetectionDenied();
        }
    }

    static void requestFullPermissions(MeFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // Already granted goes straight to the screen; otherwise a rationale is offered when the
        // system allows one, else the request is made directly.
        if (PermissionUtils.hasSelfPermissions(activity, ALL_PERMISSIONS)) {
            fragment.openDetectionScreen();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, ALL_PERMISSIONS)) {
            fragment.showPermissionRationale(new RetryPermissionCallback(fragment));
        } else {
            fragment.requestPermissions(ALL_PERMISSIONS, 6);
        }
    }

    static void requestDetectionPermissions(MeFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_AND_AUDIO_PERMISSIONS)) {
            fragment.onDetectionGranted();
        } else {
            // No rationale step on this path.
            fragment.requestPermissions(CAMERA_AND_AUDIO_PERMISSIONS, 7);
        }
    }

    static void handlePermissionResult(MeFragment fragment, int requestCode, int[] grantResults) {
        // Codes other than 6 and 7 are ignored.
        switch (requestCode) {
            case 6:
                // verifyPermissions needs every result granted; if any is denied, a still-allowed
                // rationale means a plain denial, and none means the user chose not to be asked
                // again.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openDetectionScreen();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, ALL_PERMISSIONS)) {
                    fragment.onDetectionDenied();
                } else {
                    fragment.onDetectionNeverAskAgain();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onDetectionGranted();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_AND_AUDIO_PERMISSIONS)) {
                    fragment.onDetectionDenied();
                } else {
                    fragment.onDetectionNeverAskAgain();
                }
                break;
        }
    }
}
