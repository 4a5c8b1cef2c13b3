/*
 * Entry screen with no layout that decides where the app starts. Each onStart either asks for
 * permissions or goes straight to onViewsBound. On Nougat or later during the first install, a
 * permission dialog is shown; its dismissal triggers onDismiss, which requests storage-inclusive
 * or basic permissions depending on the Android version. Every PermissionHelper callback, whether
 * granted or denied, ends in onViewsBound. That shows a locked dialog or routes to login or main
 * and finishes.
 */
package com.welvilia.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.permission.PermissionRequireDialog;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;

import permissions.dispatcher.PermissionRequest;

public class LauncherActivity extends VFragmentActivity implements DialogInterface.OnDismissListener {
  @Override protected int getLayoutResId() {
    return 0;
  }

  /**
   * finish() removes the launcher from the back stack after the next screen starts.
   */
  private void routeToNextScreen() {
    if (!AppPreferences.isLoggedIn()) {
      AppNavigator.goToLogin(this);
    } else {
      AppNavigator.startMainActivity(this);
    }

    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lockEnabled = false;
  }

  @Override protected void onStart() {
    super.onStart();
    requestPermissionsIfNeeded();
  }

  @Override protected void onViewsBound() {
    // When the app is locked, the lock dialog is shown and no routing happens, so this activity
    // stays open.
    if (AppPreferences.isAppLocked()) {
      showLockedDialog();
    } else {
      routeToNextScreen();
    }
  }

  private void requestPermissionsIfNeeded() {
    // The dialog is skipped before Nougat or when it is not the first install.
    if (DeviceCapabilities.isBeforeNougat || !AppPreferences.isFirstInstall()) {
      onViewsBound();
    } else {
      PermissionRequireDialog dialog = new PermissionRequireDialog();
      dialog.show(getSupportFragmentManager(), "permission dialog");
    }
  }

  @Override public void onDismiss(DialogInterface dialog) {
    // permission require dialog went away according to user action
    // continue to request permissions
    AppLog.analytics("permission dialog on cancel");
    // The Android 11 split exists because only the pre-11 request includes the two storage
    // permissions; later versions ask just for camera and microphone.
    AppPreferences.markFirstInstall();
    if (DeviceCapabilities.isBeforeAndroid11) {
      PermissionHelper.requestAllPermissions(this);
    } else {
      PermissionHelper.requestBasicPermissions(this);
    }
  }

  /**
   * The results are forwarded to PermissionHelper, which picks the callback from the request code.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
  }

  void onPermissionGranted() {
    AppLog.analytics("hasPermission");
    onViewsBound();
  }

  void onBasicPermissionsGranted() {
    AppLog.analytics("hasPermission");
    onViewsBound();
  }

  /**
   * Denial does not block startup; the app always moves on.
   */
  void onPermissionDenied() {
    AppLog.analytics("onPermissionDenied");
    // App will continue without all necessary permissions
    onViewsBound();
  }

  void onPermissionDeniedApi30() {
    AppLog.analytics("onPermissionDeniedApi30");
    onViewsBound();
  }

  void onPermissionNeverAskAgain() {
    AppLog.analytics("onPermissionNeverAskAgain");
    // App will continue without all necessary permissions
    onViewsBound();
  }

  /**
   * No rationale UI is shown; proceeding at once fires the full permission request again.
   */
  void showRationaleForPermission(PermissionRequest callback) {
    AppLog.analytics("showRationaleForPermission");
    callback.proceed();
  }
}
