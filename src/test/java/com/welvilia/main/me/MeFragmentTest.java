package com.welvilia.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;

import butterknife.internal.Debounce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import alert.DialogBuilder;
import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private AppCompatActivity activity;
    private View view;

    @Before
    public void showMeTab() {
        Debounce.reset();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setLastUsername("ann@example.com");
        AppPreferences.setLastNickname("Kitchen2");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MeFragment fragment = new MeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    @Test
    public void showsThisDevicesNameModelAndAccount() {
        assertEquals("Kitchen", text(R.id.device_name_tv));
        assertEquals(DeviceRoster.getDeviceModelName(), text(R.id.device_type_tv));
        assertEquals("ann@example.com", text(R.id.username_tv));
    }

    @Test
    public void advancedOpensTheAdvancedSettings() {
        click(R.id.advanced);
        assertEquals(AdvancedSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void detectionAsksForCameraAndMicrophoneThenOpensTheDetectionScreen() {
        click(R.id.detection);
        assertEquals(Build.VERSION.SDK_INT < 30 ? 4 : 2,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.getSupportFragmentManager().getFragments().get(0).onRequestPermissionsResult(7,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(DetectionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void renameStoresTheNewName() {
        click(R.id.avatar_edit);
        DialogBuilder dialog = (DialogBuilder) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("Porch");
        dialog.findViewById(R.id.positive_bt).performClick();
        assertEquals("Porch", AppPreferences.getCustomNick());
        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.stream()
                .anyMatch(c -> c.startsWith("setinfo ") && c.contains("&devicenick=Porch")));

        // An empty name is stored as such; the device's name then falls back to its model.
        click(R.id.avatar_edit);
        dialog = (DialogBuilder) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("");
        dialog.findViewById(R.id.positive_bt).performClick();
        assertEquals(DeviceRoster.getDeviceModelName(), DeviceNameDialog.resolveNickname());
    }

    /** Clicks, then lets the bound click listener's debounce lapse. */
    private void click(int id) {
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
