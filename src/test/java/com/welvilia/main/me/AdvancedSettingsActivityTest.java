package com.welvilia.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.main.settings.CheckedTextRow;

import butterknife.internal.Debounce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    @Before
    public void clearPreferences() {
        Debounce.reset();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
    }

    @Test
    public void hdSwitchIsStoredAndReadBack() {
        AdvancedSettingsActivity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertFalse(DeviceCapabilities.isHdVideoEnabled());
        CheckedTextRow hd = activity.findViewById(R.id.hd_video);
        hd.findViewById(R.id.checkedbox_row).performClick();
        assertTrue(DeviceCapabilities.isHdVideoEnabled());
        assertEquals(1f, hd.getAlpha(), 0f);

        AdvancedSettingsActivity again = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.hd_video).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void pinLockIsSetThroughItsDialog() {
        AdvancedSettingsActivity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        activity.findViewById(R.id.pin_lock).findViewById(R.id.checkedbox_row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.password)).getChildAt(0)).setText("1234");
        assertEquals("1234", AppPreferences.getPasswordProtection());
        assertFalse(dialog.isShowing());
        assertTrue(((CompoundButton) activity.findViewById(R.id.pin_lock).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void openedFromTheHdDialogPointsOutTheHdRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedSettingsActivity.class)
                .putExtra("key_hd_flash", true);
        AdvancedSettingsActivity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class, intent).create().get();
        assertTrue(activity.findViewById(R.id.hd_video).getAlpha() < 1f);
    }

    @Test
    public void aRowsSwitchComesBackWhenItsResultEndsTheSpinner() {
        CheckedTextRow hd = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get().findViewById(R.id.hd_video);
        hd.setLoadingVis(true);
        hd.setChecked(true);
        assertEquals(View.GONE, hd.findViewById(R.id.loading_pb).getVisibility());
        assertEquals(View.VISIBLE, hd.findViewById(R.id.checkbox).getVisibility());
    }
}
