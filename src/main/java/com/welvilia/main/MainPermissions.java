/*
 * Runs the runtime storage-permission flow that guards the contact screen, and routes permission
 * results back to MainActivity. requestPermissions proceeds at once, has the activity show a
 * rationale, or requests with code 4. The activity then passes its result to
 * handlePermissionResult, which acts on codes 4 and 5. Accepting the rationale repeats the code 4
 * request through RationaleCallback.
 */
package com.welvilia.main;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainPermissions {
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    /**
     * Has three outcomes: if already granted, contact us opens directly; if the system asks for a
     * rationale, the activity shows one; otherwise the system prompt is raised with code 4.
     */
    static void requestPermissions(final MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.openContactUs();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showRationaleForPermission(new RationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 4);
        }
    }

    /**
     * A denial is split by whether the system still wants a rationale: if it does not, the user
     * chose not to be asked again, and that case gets its own handler. Codes other than 4 and 5
     * are ignored.
     */
    static void handlePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 4) {
            // Code 5 results are judged against the camera permission and open help when granted.
            if (requestCode == 5) {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openHelp();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                    activity.handleScanNeverAskAgain();
                } else {
                    activity.handleScanDenied();
                }

                return;
            }
        } else {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.openContactUs();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                activity.handleContactUsNeverAskAgain();
            } else {
                activity.handleContactUsDenied();
            }

            return;
        }

    }

    private static final class RationaleCallback implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity from being
         * collected.
         */
        private final WeakReference<MainActivity> activityRef;

        private RationaleCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void proceed() {
            MainActivity activity = this.activityRef.get();
            // The activity may be gone by the time the user answers, and then the request is
            // dropped.
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, MainPermissions.STORAGE_PERMISSIONS, 4);
            }

        }
    }
}
