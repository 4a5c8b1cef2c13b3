/*
 * Shows a screen explaining why remote use needs permissions, and asks the system for them through
 * PermissionHelper once the continue button is tapped. On devices flagged as before Android 11 it
 * asks for the full set of camera, audio and storage; otherwise it asks only for camera and audio.
 * PermissionHelper calls back into the package-private result methods. Each outcome they handle
 * logs an analytics event and closes the activity.
 */
package com.welvilia.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.VFragmentActivity;

import permissions.dispatcher.PermissionRequest;

import app.welvilia.util.AppLog;

public class PermissionDialogActivity extends VFragmentActivity
{

    @BindView(R.id.text_permission_require)
    TextView _permissionRequire;
    @BindView(R.id.layout_main)
    View _main;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_permission_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The app name is substituted into the requirement string as its format argument.
        _permissionRequire.setText(getString(R.string.permission_remote_require, getString(R.string.app_name)));
    }

    /**
     * Forwards the permission result to {@link PermissionHelper}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on. PermissionHelper reads the
        // rationale state itself instead of using the permissions array.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    void onAllPermissionsGranted()
    {
        AppLog.analytics("PermissionDialogActivity hasPermission");
        finish();
    }

    void onAudioPermissionGranted()
    {
        AppLog.analytics("PermissionDialogActivity hasPermission");
        finish();
    }

    void onPermissionDenied()
    {
        AppLog.analytics("PermissionDialogActivity onPermissionDenied");
        finish();
    }

    void onPermissionNeverAskAgain()
    {
        AppLog.analytics("PermissionDialogActivity onPermissionNeverAskAgain");
        finish();
    }

    void showRationale(PermissionRequest permissionCallback)
    {
        AppLog.analytics("PermissionDialogActivity showRationaleForPermission");
        // No rationale is actually shown. The request proceeds at once, and PermissionHelper's
        // callback then issues the system request for the full set with the same code as a direct
        // request.
        permissionCallback.proceed();
    }

    @OnClick(R.id.continue_btn)
    void onClick()
    {
        // Hiding the content leaves only the system prompt visible. The activity then closes from
        // whichever result callback PermissionHelper invokes.
        _main.setVisibility(View.GONE);
        if (DeviceCapabilities.isBeforeAndroid11)
            PermissionHelper.requestAllPermissions(this);
        else
            PermissionHelper.requestAudioPermissions(this);
    }
}
