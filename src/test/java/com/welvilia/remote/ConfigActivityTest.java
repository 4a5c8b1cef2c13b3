package com.welvilia.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;
import com.welvilia.main.devices.Device;

import butterknife.internal.Debounce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private static final String JID = "ann@example.com/Porch2%%1";
    private final List<String> commands = ShadowViEAndroidJavaAPIPlayFile.commands;
    private Device device;

    @Before
    public void cameraOfTheAccount() {
        Debounce.reset();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        device = new Device();
        device.jid = JID;
        device.ownerId = "Porch2";
        device.deviceId = "porch-id";
        DeviceRoster.getInstance().putJidNick(JID, "Porch2");
    }

    private ConfigActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class)
                .putExtra("com.welvilia.EXTRA_CONTACT", device);
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
    }

    @Test
    public void opensWithTheCamerasNameAsksForItsStatusAndShowsItsSettings() {
        DeviceRoster.getInstance().getRemote(JID).putSetting("c_lmm", "1");
        ConfigActivity activity = open();
        assertEquals("Settings for Porch", activity.getSupportActionBar().getTitle().toString());
        assertTrue(commands.contains("send " + JID + " VSKYREMOTErequestlmstatus\n"));
        CompoundButton motion = activity.findViewById(R.id.control_motion_detection).findViewById(R.id.toggle);
        assertTrue(motion.isChecked());
    }

    @Test
    public void motionRowSendsTheNewStateToTheCamera() {
        DeviceRoster.getInstance().getRemote(JID).putSetting("c_lmm", "1");
        ConfigActivity activity = open();
        activity.findViewById(R.id.control_motion_detection).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(commands.contains("send " + JID + " VSKYREMOTEsetstate&&&c_lmm=0\n"));
    }

    @Test
    public void anOfflineCameraGetsTheNotReachableToastAfter15Seconds() {
        device.status = 1;
        ConfigActivity activity = open();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.device_not_reachable, "Porch"), ShadowToast.getTextOfLatestToast());
    }
}
