/*
 * Checks and requests the record-audio permission for a BaseVideoActivity and routes the result to
 * its push-to-talk callbacks. Both methods use request code 0, so results with any other code are
 * ignored. A denial goes to onPushTalkDenied when a rationale should be shown, and to
 * onPushTalkNeverAskAgain otherwise.
 */
package com.welvilia.call;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AudioPermissionHelper {
  private static final String[] PERMISSIONS = { android.Manifest.permission.RECORD_AUDIO };

  static void onRequestPermissionsResult(BaseVideoActivity activity, int requestCode, int[] grantResults) {
    if (requestCode != 0)
      return;
    if (PermissionUtils.verifyPermissions(grantResults)) {
      activity.startPushTalk();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
      activity.onPushTalkDenied();
    } else {
      activity.onPushTalkNeverAskAgain();
    }
  }

  static void requestAudioPermission(BaseVideoActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
      activity.startPushTalk();
    } else {
      //One way or another request permission
      ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
    }
  }
}
