package com.welvilia.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import tc.b_2;
import tc.c_2;

/**
 * Requests camera, audio and optionally storage permissions for LauncherActivity and routes each
 * outcome back to it.
 */
final class PermissionHelper {
  private static final String[] allPermissions;
  private static final String[] basicPermissions;

  static {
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
    if (c_2.c(activity, basicPermissions)) {
      activity.onBasicPermissionsGranted();
    } else {
      // Request code 3 marks the basic set; handlePermissionResult maps it back to the basic
      // callbacks.
      ActivityCompat.requestPermissions(activity, basicPermissions, 3);
    }
  }

  static void requestAllPermissions(LauncherActivity activity) {
    if (c_2.c(activity, allPermissions)) {
      activity.onPermissionGranted();
    } else if (c_2.e(activity, allPermissions)) {
      activity.showRationaleForPermission(new RationaleCallback(activity));
    } else {
      // Request code 2 marks the full set.
      ActivityCompat.requestPermissions(activity, allPermissions, 2);
    }
  }

  static void handlePermissionResult(LauncherActivity activity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 3:
        if (c_2.g(grantResults)) {
          activity.onBasicPermissionsGranted();
        } else {
          activity.onPermissionDeniedApi30();
        }

        break;

      case 2:
        if (c_2.g(grantResults)) {
          activity.onPermissionGranted();
        } else if (c_2.e(activity, allPermissions)) {
          activity.onPermissionDenied();
        } else {
          activity.onPermissionNeverAskAgain();
        }

        break;
    }
  }

  private static final class RationaleCallback implements b_2 {
    /**
     * Held weakly so a pending rationale does not keep a destroyed activity alive; if it is gone,
     * nothing is requested.
     */
    private final WeakReference<LauncherActivity> activityRef;

    private RationaleCallback(LauncherActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override public void a() {
      LauncherActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      ActivityCompat.requestPermissions(activity, allPermissions, 2);
    }
  }
}
