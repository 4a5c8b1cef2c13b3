package com.welvilia.main.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceSliderTest {
    private FragmentActivity activity;
    private DeviceCell cell;
    private Device device;

    @Before
    public void showCell() throws Exception {
        DevicesTestHost.keepRequestsHere();
        AppPreferences.setGtalkAcct("owner@example.com");
        DeviceRoster.getInstance().processRoster(
                "owner@example.com/Cam12342/devicename=Pixel#owner@example.com/Cam12342%%");
        device = DeviceRoster.getInstance().getDevice("owner@example.com/Cam12342%%");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        cell = new DeviceCell(activity);
        activity.setContentView(cell);
        cell.setDevice(device);
    }

    private Intent click(int id) {
        cell.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sliderButtonsOpenTheDevicesRecordingsSettingsAndCall() {
        cell.updateState(true, false, true, true, true);

        Intent recordings = click(R.id.recording_iv);
        assertEquals("com.welvilia.storage.RecordingFileListActivity", recordings.getComponent().getClassName());
        assertEquals("Cam1234", recordings.getStringExtra("com.welvilia.EXTRA_RECORDING_FOLDER"));

        Intent settings = click(R.id.remote_iv);
        assertEquals("com.welvilia.remote.ConfigActivity", settings.getComponent().getClassName());
        assertEquals(device.jid, ((Device) settings.getParcelableExtra("com.welvilia.EXTRA_CONTACT")).jid);

        Intent call = click(R.id.video_iv);
        assertEquals("com.welvilia.call.CallActivity", call.getComponent().getClassName());
        assertEquals(device.jid, ((Device) call.getParcelableExtra("com.welvilia.EXTRA_CONTACT")).jid);
    }

    @Test
    public void lockedDeviceHidesItsSliderAndItsButtonsOpenNothing() {
        cell.updateState(true, true, true, false, true);

        assertEquals(View.GONE, cell.findViewById(R.id.slider).getVisibility());
        assertNull(click(R.id.video_iv));
    }
}
