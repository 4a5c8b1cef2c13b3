package com.welvilia.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.main.settings.CheckedTextRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    @Before
    public void clearPreferences() {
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
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.hd_video).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void openedFromTheHdDialogPointsOutTheHdRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedSettingsActivity.class)
                .putExtra("key_hd_flash", true);
        AdvancedSettingsActivity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class, intent).create().get();
        assertTrue(activity.findViewById(R.id.hd_video).getAlpha() < 1f);
    }
}
