package com.welvilia.main.me;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Chooses and requests the permission set for the detection screen and routes the results. Request
 * code 6 is for the full set and 7 for camera plus audio.
 */
final class DetectionPermissions {

    /**
     * Camera and audio only, used where storage access is not requested.
     */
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
     * Holds the fragment weakly, so a retry that comes after the fragment is gone does nothing.
     */
    private static final class RetryPermissionCallback implements tc.b_2 {
        private final WeakReference<MeFragment> fragmentRef;

        private RetryPermissionCallback(MeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            MeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.f1(ALL_PERMISSIONS, 6);
        }
    }

    static void requestFullPermissions(MeFragment fragment) {
        FragmentActivity activity = fragment.l();
        // If everything is already granted, the screen opens at once with no request.
        if (tc.c_2.c(activity, ALL_PERMISSIONS)) {
            fragment.openDetectionScreen();
        } else if (tc.c_2.f(fragment, ALL_PERMISSIONS)) {
            fragment.showPermissionRationale(new RetryPermissionCallback(fragment));
        } else {
            fragment.f1(ALL_PERMISSIONS, 6);
        }
    }

    static void requestDetectionPermissions(MeFragment fragment) {
        FragmentActivity activity = fragment.l();
        if (tc.c_2.c(activity, CAMERA_AND_AUDIO_PERMISSIONS)) {
            fragment.onDetectionGranted();
        } else {
            // No rationale step on this path. Only code 7's grant is acted upon in
            // handlePermissionResult.
            fragment.f1(CAMERA_AND_AUDIO_PERMISSIONS, 7);
        }
    }

    static void handlePermissionResult(MeFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                // Once denied, the rationale check splits plain denial from "never ask again".
                // Both end in the same denied handling.
                if (tc.c_2.g(grantResults)) {
                    fragment.openDetectionScreen();
                } else if (tc.c_2.f(fragment, ALL_PERMISSIONS)) {
                    fragment.onDetectionDenied();
                } else {
                    fragment.onDetectionNeverAskAgain();
                }
                break;
            case 7:
                // A denial under code 7 is dropped with no callback.
                if (tc.c_2.g(grantResults)) {
                    fragment.onDetectionGranted();
                }
                break;
        }
    }
}
