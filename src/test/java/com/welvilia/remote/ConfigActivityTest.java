package com.welvilia.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.welvilia.base.AppPreferences;
import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.GcmMessengerTest;
import com.welvilia.base.VieApplication;
import com.welvilia.camera.DetectionMonitor;
import com.welvilia.permission.PermissionDialogActivity;
import com.welvilia.ui.notify.DialogTitleView;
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

import app.welvilia.R;
import standin.SignedIn;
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

    /**
     * This phone signs in to the relay and is the camera that the screen addresses, so what the
     * viewer sends reaches its camera side through the engine, and the answer comes back.
     */
    private ConfigActivity openOnThisPhone(String detection) {
        ShadowViEAndroidJavaAPIPlayFile.reset();
        AppPreferences.setRefreshToken("token");
        ((VieApplication) RuntimeEnvironment.getApplication()).startLogin("test");
        device.jid = VieApplication.getJid();
        RemoteSettings remote = DeviceRoster.getInstance().getRemote(device.jid);
        remote.putSetting("c_lmm", detection);
        remote.putSetting("c_lms", detection);
        remote.putSetting("c_scr", "1");
        return open();
    }

    private static void tap(android.view.View row) {
        row.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theCameraAppliesTheMotionSoundAndScreenOffRows() {
        DetectionMonitor.getInstance().toggleMotion(true);
        DetectionMonitor.getInstance().toggleSound(true);
        AppPreferences.setScreenOff(true);
        ConfigActivity activity = openOnThisPhone("1");
        tap(activity.findViewById(R.id.control_motion_detection));
        tap(activity.findViewById(R.id.control_sound_detection));
        tap(activity.findViewById(R.id.screen_off_cb).findViewById(R.id.checkbox));
        assertFalse(DetectionMonitor.isMotionEnabled());
        assertFalse(DetectionMonitor.isSoundEnabled());
        assertFalse(AppPreferences.isScreenOff());
    }

    @Test
    public void aCameraWithoutPermissionsAsksForThemAndTheViewerShowsNoPermission() {
        DetectionMonitor.getInstance().toggleMotion(false);
        ConfigActivity activity = openOnThisPhone("0");
        tap(activity.findViewById(R.id.control_motion_detection));
        assertTrue(commands.contains("send " + device.jid + " VSKYREMOTEnp_md\n"));
        assertFalse(DetectionMonitor.isMotionEnabled());
        assertEquals(PermissionDialogActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        DialogTitleView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header);
        assertEquals(activity.getString(R.string.permission_no_title), title.titleTv.getText().toString());
    }

    @Test
    public void anOfflineCameraGetsTheNotReachableToastAfter15Seconds() {
        device.status = 1;
        ConfigActivity activity = open();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.device_not_reachable, "Porch"), ShadowToast.getTextOfLatestToast());
    }

    /** The account's device registry holds the camera's document, "porch-id"; the phone signs in. */
    private CollectionReference registry(StandInServer server) throws InterruptedException {
        CollectionReference devices = FirebaseFirestore.getInstance().collection("users/ann@example.com/devices");
        devices.document("porch-id").set(Collections.<String, Object>singletonMap("dname", "Porch2"), SetOptions.merge());
        FirebaseAuth.getInstance().signOut();
        SignedIn.as(server, "ann@example.com");
        return devices;
    }

    @Test
    public void ringSendsTheRingRequestToTheOnlineCamerasDocument() throws Exception {
        StandInServer server = StandInServer.start();
        device.deviceId = "";
        ConfigActivity activity = open();
        registry(server);
        activity.findViewById(R.id.ring).performClick();
        GcmMessengerTest.await(() -> server.pushes.stream().anyMatch(push -> "porch-id".equals(push.optString("device_id"))
                && push.optString("message").startsWith("signaling::") && push.optString("message").contains("\"msg\":\"firealarm\"")));
        server.stop();
    }

    @Test
    public void removeDeletesAnOfflineCamerasDocumentAndCloses() throws Exception {
        StandInServer server = StandInServer.start();
        device.status = 1;
        ConfigActivity activity = open();
        CollectionReference devices = registry(server);

        activity.findViewById(R.id.remove_device).findViewById(R.id.edit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();
        assertFalse(devices.document("porch-id").get().getResult().exists());
        assertTrue(activity.isFinishing());
        server.stop();
    }
}
