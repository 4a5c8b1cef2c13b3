/*
 * Holds two permission sets and maps permission state to LauncherActivity callbacks. If the
 * permissions are already held, the granted callback runs at once. Otherwise the system request is
 * made with code 3 for the basic set or 2 for the full set. handlePermissionResult turns that code
 * and its grant results back into a callback.
 */
package com.welvilia.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
  private static final String[] allPermissions;
  private static final String[] basicPermissions;

  static {
    // The full set adds the two storage permissions to the camera and microphone permissions of
    // the basic set.
    allPermissions = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    basicPermissions = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
    };
  }

  static void requestBasicPermissions(LauncherActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, basicPermissions)) {
      activity.onBasicPermissionsGranted();
    } else {
      // Request code 3 must match case 3 in handlePermissionResult, or the result is ignored.
      ActivityCompat.requestPermissions(activity, basicPermissions, 3);
    }
  }

  static void requestAllPermissions(LauncherActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, allPermissions)) {
      activity.onPermissionGranted();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, allPermissions)) {
      activity.showRationaleForPermission(new RationaleCallback(activity));
    } else {
      ActivityCompat.requestPermissions(activity, allPermissions, 2);
    }
  }

  static void handlePermissionResult(LauncherActivity activity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 3:
        // verifyPermissions is true only when every entry in grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.onBasicPermissionsGranted();
        } else {
          activity.onPermissionDeniedApi30();
        }

        break;

      case 2:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.onPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, allPermissions)) {
          activity.onPermissionDenied();
        } else {
          activity.onPermissionNeverAskAgain();
        }

        break;
    }
  }

  private static final class RationaleCallback implements PermissionRequest {
    /**
     * The weak reference keeps a pending rationale callback from holding a destroyed activity. If
     * the activity has been collected, proceed and cancel do nothing.
     */
    private final WeakReference<LauncherActivity> activityRef;

    private RationaleCallback(LauncherActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override public void proceed() {
      LauncherActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      // Using code 2 routes the outcome through case 2 of handlePermissionResult.
      ActivityCompat.requestPermissions(activity, allPermissions, 2);
    }

    @Override public void cancel() {
      LauncherActivity activity = activityRef.get();
      if (activity != null) {
        activity.onPermissionDenied();
      }
    }
  }
}
