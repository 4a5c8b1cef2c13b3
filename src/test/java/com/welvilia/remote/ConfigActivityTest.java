package com.welvilia.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.CompoundButton;

import com.welvilia.base.AppPreferences;
import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.GcmMessengerTest;
import com.welvilia.main.devices.Device;

import butterknife.internal.Debounce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.devices.FeatureConfig;
import app.welvilia.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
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

    @Test
    public void ringSendsTheRingRequestToTheCamera() throws Exception {
        StandInServer server = StandInServer.start();
        AppPreferences.setHttpServer(server.url());
        AppPreferences.saveOauthTokenWithTime("access");
        open().findViewById(R.id.ring).performClick();
        GcmMessengerTest.await(() -> server.pushes.stream().anyMatch(push -> "porch-id".equals(push.optString("device_id"))
                && push.optString("message").startsWith("signaling::") && push.optString("message").contains("\"msg\":\"firealarm\"")));
        server.stop();
    }

    @Test
    public void removeDeletesAnOfflineCamerasDocumentAndCloses() {
        AppPreferences.setLastEmail("ann@example.com");
        AppPreferences.setIdToken("h." + Base64.encodeToString("{\"email\":\"ann@example.com\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".s");
        CollectionReference devices = FirebaseFirestore.getInstance().collection("users/ann@example.com/devices");
        devices.document("porch-id").set(Collections.<String, Object>singletonMap("dname", "Porch2"), SetOptions.merge());
        device.status = 1;
        ConfigActivity activity = open();
        FeatureConfig.getInstance().ensureSignedIn();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.remove_device).findViewById(R.id.edit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();
        assertFalse(devices.document("porch-id").get().getResult().exists());
        assertTrue(activity.isFinishing());
    }
}
