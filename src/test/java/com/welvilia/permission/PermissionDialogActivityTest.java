package com.welvilia.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    @Test
    public void explainsThenAsksAndADenialClosesTheScreen() {
        PermissionDialogActivity screen = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        assertEquals("Welvilia needs the camera and microphone on this phone so that your other devices can watch and listen.",
                ((TextView) screen.findViewById(R.id.text_permission_require)).getText().toString());

        screen.findViewById(R.id.continue_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_main).getVisibility());
        // Android 11 and later: camera and microphone only.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(9, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);

        screen.onRequestPermissionsResult(9, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsDialogLeadsToTheAppsSettings() {
        PermissionDialogActivity screen = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        PermissionUtils.showPermissionSettingsDialog(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission needed", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        dialog.findViewById(R.id.positive_bt).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:app.welvilia", settings.getDataString());
    }
}
