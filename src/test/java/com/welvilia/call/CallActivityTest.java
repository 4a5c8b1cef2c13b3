package com.welvilia.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.VieApplication;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.main.devices.Device;
import com.welvilia.main.devices.DeviceSlider;
import com.welvilia.main.me.AdvancedSettingsActivity;
import com.welvilia.service.GcmService;
import com.welvilia.ui.notify.DialogTitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.time.Duration;
import java.util.List;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private static final String JID = "me@example.com/Kitchen2%%";
    private VieApplication app;
    private Device device;
    private CallActivity call;
    private ActivityController<CallActivity> controller;
    private List<String> commands = ShadowViEAndroidJavaAPIPlayFile.commands;

    @Before
    public void signInWithACameraOnline() {
        ShadowViEAndroidJavaAPIPlayFile.reset();
        AppPreferences.getAppPrefs().edit().clear().commit();
        AppPreferences.setRefreshToken("token");
        AppPreferences.setLastEmail("me@example.com");
        app = (VieApplication) WelviLiaApp.getInstance();
        app.startLogin("test");
        ShadowViEAndroidJavaAPIPlayFile.signIn("me@example.com", "Kitchen2", "devicename=Kitchen");
        DeviceRoster.getInstance().putJidNick(JID, "Kitchen2");
        device = new Device();
        device.jid = JID;
        device.ownerId = "Kitchen2";
        device.deviceId = "dev-kitchen";
    }

    /** Opens the call screen from the device slider's video button. */
    private CallActivity startCall() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSlider slider = new DeviceSlider(host, null);
        slider.setDevice(device);
        slider.setState(true, false, false, false);
        slider.findViewById(R.id.video_iv).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
        call = controller.get();
        return call;
    }

    /** The bus outlives the test: the screen unregisters as it does when it closes. */
    @After
    public void closeTheCallScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void idle(long ms) {
        shadowOf(call.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap; ButterKnife takes the next tap only after the main thread has run once more. */
    private void tap(View view) {
        view.performClick();
        shadowOf(call.getMainLooper()).idle();
    }

    private View find(int id) {
        return call.findViewById(id);
    }

    private View bar(int id) {
        return call.bottomBar.findViewById(id);
    }

    private View leftBar(int id) {
        return call._leftBar.findViewById(id);
    }

    @Test
    public void callScreenCallsTheDeviceAndHidesItsBarsAfterTheAccept() {
        startCall();
        assertEquals("Kitchen", call.getSupportActionBar().getTitle());
        assertTrue(commands.contains("call " + JID + " 1"));
        assertTrue(((ViewGroup) find(R.id.remote_container)).getChildAt(0) instanceof SurfaceView);
        assertTrue((call.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        idle(2000);
        assertTrue(app.isCallActive());
        assertEquals(View.VISIBLE, find(R.id.bottom_bar_wrapper).getVisibility());
        assertEquals(View.GONE, find(R.id.loading_container).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.left_bar).getVisibility());
        idle(4000);
        assertEquals(View.GONE, find(R.id.left_bar).getVisibility());
        tap(find(R.id.window));
        assertEquals(View.VISIBLE, find(R.id.left_bar).getVisibility());
    }

    @Test
    public void stopButtonEndsTheCallAndSavesTheLastCallee() {
        startCall();
        idle(2000);
        tap(find(R.id.stop_call_bt));
        assertTrue(call.isFinishing());
        assertTrue(commands.contains("hangup"));
        assertEquals(JID, AppPreferences.getAppPrefs().getString("PREF_LAST_CALLEE_JID", null));
        assertTrue(AppPreferences.getAppPrefs().getLong("PREF_LAST_CALL_TIME", 0) > 0);
        idle(100);
        assertFalse(app.isCalling());
    }

    @Test
    public void hangupToggleEndsTheCall() {
        startCall();
        idle(2000);
        tap(bar(R.id.hangup_bt));
        assertTrue(call.isFinishing());
    }

    @Test
    public void recordButtonRecordsWithTheRecBlinkAndTimer() {
        startCall();
        idle(2000);
        tap(bar(R.id.recording));
        assertTrue(app.isRecording());
        assertTrue(commands.get(commands.size() - 1).startsWith("StartLocalRecording "));
        assertTrue(commands.get(commands.size() - 1).endsWith(".mp4"));
        assertEquals(View.VISIBLE, find(R.id.rec_iv).getVisibility());
        idle(2100);
        assertEquals(View.VISIBLE, find(R.id.timer_tv).getVisibility());
        assertTrue(((TextView) find(R.id.timer_tv)).getText().toString().matches("0:0[1-9]"));

        idle(500);
        tap(bar(R.id.recording));
        assertFalse(app.isRecording());
        assertEquals("StopLocalRecording", commands.get(commands.size() - 1));
        assertEquals(View.GONE, find(R.id.rec_iv).getVisibility());
        assertEquals(1, LocalStorageManager.getInstance().getRecordingCount("Kitchen"));
    }

    @Test
    public void pushToTalkAsksForTheMicrophoneThenSendsAudioWhileHeld() {
        startCall();
        idle(2000);
        long now = SystemClock.uptimeMillis();
        bar(R.id.speaking).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String[] asked = shadowOf(call).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(commands.contains("enableaudiosend"));
        assertTrue(commands.contains("enablepushtotalk"));
        assertEquals(View.VISIBLE, find(R.id.tip_press_talk).getVisibility());

        bar(R.id.speaking).dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(commands.contains("disablepushtotalk"));
        assertEquals(View.GONE, find(R.id.tip_press_talk).getVisibility());
    }

    @Test
    public void switchCameraAndRotateVideo() {
        startCall();
        idle(2000);
        tap(bar(R.id.switch_camera));
        assertTrue(commands.contains("send " + JID + " VSKYREMOTEswitchcamera\n"));
        assertEquals(call.getString(R.string.switching_camera), ShadowToast.getTextOfLatestToast());

        View video = ((ViewGroup) find(R.id.remote_container)).getChildAt(0);
        tap(leftBar(R.id.rotate_video));
        assertEquals(90f, video.getRotation(), 0f);
    }

    @Test
    public void leftBarSendsFlashNightVisionLevelAndVideoCommands() {
        startCall();
        idle(2000);
        tap(bar(R.id.menu));
        tap(leftBar(R.id.toggle_flash));
        assertTrue(commands.contains("send " + JID + " VSKYREMOTEenableflash\n"));

        tap(leftBar(R.id.toggle_nightvision));
        assertTrue(commands.contains("send " + JID + " VSKYREMOTEenablellp\n"));
        assertEquals(View.VISIBLE, leftBar(R.id.layout_sb).getVisibility());
        ((SeekBar) leftBar(R.id.nightvision_sb)).setProgress(4);
        assertTrue(commands.contains("send " + JID + " VSKYREMOTEenablefixllp&&&5\n"));

        tap(leftBar(R.id.video_bt));
        assertTrue(commands.contains("send " + JID + " VSKYREMOTEdisablevideosend\n\n"));
    }

    @Test
    public void hdIconLeadsThroughItsDialogToTheAdvancedSettings() {
        startCall();
        idle(2000);
        tap(find(R.id.image_hd));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.positive_bt));
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(AdvancedSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_hd_flash", false));
        assertTrue(call.isFinishing());
    }

    @Test
    public void hdStaysClosedForOtherPlatformsWithoutTheFeature() {
        device.type = 2;
        startCall();
        assertFalse(call.canUseHd());
        assertEquals(call.getString(R.string.feature_not_support_ios), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraErrorFromTheCameraShowsItsDialog() {
        startCall();
        idle(2000);
        app.OnTextMessage(JID, "VSKYREMOTEcameraerror");
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DialogTitleView title = dialog.findViewById(R.id.dialog_header);
        assertEquals(call.getString(R.string.remote_camera_error_title), title.titleTv.getText().toString());
        assertFalse(call.isFinishing());
    }

    @Test
    public void busyCameraEndsTheCallWithAToast() {
        startCall();
        app.OnTextMessage(JID, "VSKYREMOTEdevicebusy");
        idle(10);
        assertEquals("Kitchen " + call.getString(R.string.user_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void cameraInTheBackgroundShowsTheDrawOverDialogAndItsButtonEndsTheCall() {
        startCall();
        app.OnTextMessage(JID, "VSKYREMOTEdevicebg");
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.positive_bt));
        assertTrue(call.isFinishing());
    }

    @Test
    public void cameraSigningOutOfTheRelayClosesTheCallScreen() {
        startCall();
        idle(2000);
        ShadowViEAndroidJavaAPIPlayFile.signOut(JID);
        idle(10);
        assertEquals(call.getString(R.string.remote_device_offline_now), ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void afterThisPhonesRelaySignInIsLostAndBackTheCallIsPlacedAgain() {
        startCall();
        idle(2000);
        ShadowViEAndroidJavaAPIPlayFile.signOut(VieApplication.getJid());
        GcmService.pingServer(GcmService.pingTimeoutMillis(), "test");
        idle(10);
        assertEquals(2, commands.stream().filter(("call " + JID + " 1")::equals).count());
        idle(2000);
        assertTrue(app.isCallActive());
        assertFalse(call.isFinishing());
    }

    @Test
    public void cameraSigningInAgainIsPingedAndCalledAtItsNewJid() {
        startCall();
        idle(2000);
        String newJid = ShadowViEAndroidJavaAPIPlayFile.signIn("me@example.com", "Kitchen2", "devicename=Kitchen");
        idle(10);
        assertTrue(commands.contains("send " + newJid + " VSKYREMOTEping\n"));
        // The camera's app answers the ping from its new jid, as this one answers a ping.
        app.OnTextMessage(newJid, "VSKYREMOTEping");
        assertTrue(commands.contains("send " + newJid + " VSKYREMOTEack\n"));
        app.OnTextMessage(newJid, "VSKYREMOTEack");
        idle(10);
        assertEquals(newJid, call.device.jid);
        assertTrue(commands.contains("stopcall"));
        assertEquals("call " + newJid + " 1", commands.get(commands.size() - 1));
        idle(2000);
        assertTrue(app.isCallActive());
        assertFalse(call.isFinishing());
    }

    @Test
    public void withoutADeviceTheCallScreenClosesAtOnce() {
        ActivityController<CallActivity> empty = Robolectric.buildActivity(CallActivity.class).create();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
        assertFalse(commands.stream().anyMatch(c -> c.startsWith("call ")));
    }

    @Test
    public void hdWatchdogWarnsOnTheSecondLowWidthReading() {
        AppPreferences.setHdVideo(true);
        ShadowViEAndroidJavaAPIPlayFile.videoStatus = "playing 320 240";
        startCall();
        idle(2000 + 5000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        idle(5000);
        assertEquals(call.getString(R.string.hd_video_low_quality), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hangingUpRightAfterTheAcceptStartsNoHdWatchdog() {
        AppPreferences.setHdVideo(true);
        ShadowViEAndroidJavaAPIPlayFile.videoStatus = "playing 320 240";
        startCall();
        idle(100);
        assertTrue(app.isCallActive());
        tap(find(R.id.stop_call_bt));
        idle(20000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
