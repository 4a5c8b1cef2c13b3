/*
 * Runs a video call with one remote device: onCreate takes the device from saved state or intent
 * extras, binds the views, builds the call UI and registers a bus listener, or finishes at once if
 * no device is found. From then on the call is driven by bus events (acceptance, reconnect, remote
 * device messages, toggles, recording and mic state) and by taps and key presses. These feed
 * helpers that slide the bottom and left bars, create the remote renderer and start the call, or
 * end it. Timers, bar auto-hide, loading-hide and HD polling all run as runnables on callHandler,
 * and cleanup removes them. The cleanedUp flag makes cleanup run once, whether it is reached from
 * endCall, finishWith or onDestroy. Subclasses hook in through onVideoStarted, onVideoStopped,
 * sendAudio and onCleanupExtra.
 */
package com.welvilia.call;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.RemoteCommand;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.UiDefaults;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.base.VieApplication;
import com.welvilia.call.view.BaseCallBottomBar;
import com.welvilia.call.view.CallBottomBar;
import com.welvilia.call.view.CallLeftBar;
import com.welvilia.call.view.RotateVideoEvent;
import com.welvilia.call.view.SwitchCameraEvent;
import com.welvilia.call.view.ToggleEvent;
import com.welvilia.login.DeviceNames;
import com.welvilia.main.devices.Device;
import com.welvilia.main.me.AdvancedSettingsActivity;
import com.welvilia.permission.PermissionUtils;

import java.util.Locale;

import analytics.Analytics;
import events.CallAcceptedEvent;
import app.model.CallStateEvent;
import app.model.CallStatusEvent;
import events.CallTimeoutEvent;
import events.DeviceMessageEvent;
import app.model.EventBus;
import app.model.MicStateEvent;
import events.NoVideoDataEvent;
import app.model.ReconnectEvent;
import app.model.RecordingStateEvent;
import app.model.RemoteOfflineEvent;
import app.model.TalkPermissionEvent;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.ValueUtils;
import app.welvilia.util.ViewUtil;

import app.devices.DeviceSettings;
import app.devices.FeatureConfig;

import alert.DialogBuilder;

public abstract class BaseVideoActivity extends VFragmentActivity {

    // View references
    @BindView(R.id.window)
    ViewGroup _windowVw;

    @BindView(R.id.timer_tv)
    TextView _timerTv;

    @BindView(R.id.timer_tv2)
    TextView _timerTv2;

    @BindView(R.id.image_hd)
    ImageView _imageHD;

    @BindView(R.id.rec_iv)
    View _recIv;

    @BindView(R.id.remote_container)
    FrameLayout _remoteCtn;

    @BindView(R.id.local_container)
    FrameLayout _localCtn;

    @BindView(R.id.left_bar_wrapper)
    FrameLayout _leftBarWrapper;

    @BindView(R.id.left_bar)
    CallLeftBar _leftBar;

    @BindView(R.id.bg_call_notify_tv)
    TextView _bgCallNotifyTv;

    @BindView(R.id.loading_container)
    View _loadingContainer;

    @BindView(R.id.loading_pb)
    View _loadingPb;

    @BindView(R.id.loading_tv)
    TextView _loadingTv;

    @BindView(R.id.bottom_bar_wrapper)
    FrameLayout _bottomBarWrapper;

    @BindView(R.id.stop_call_bt)
    ImageButton _stopCallBt;

    @BindView(R.id.tip_press_talk)
    View _micTip;

    // Core infrastructure
    VieApplication app;
    /**
     * Created in onViewsBound and added to _bottomBarWrapper. It slides on its y between
     * bottomBarY (shown) and bottomBarY plus its own height (hidden).
     */
    BaseCallBottomBar bottomBar;
    ObjectAnimator bottomBarShowAnimator;
    ObjectAnimator bottomBarHideAnimator;

    // Call state
    Device device;
    /**
     * Created fresh in onViewsBound. It receives relogin acks, logout during the call and roster
     * changes for the current device.
     */
    CallRecoveryHandler callController;
    /**
     * True while the bottom bar is shown. Only showBottomBar and hideBottomBar change it;
     * toggleBars and dispatchKeyEvent read it to choose what to do.
     */
    boolean barsVisible = true;
    /**
     * Built when the activity is constructed, so every runnable posted here runs on the main
     * thread alongside the bus handlers that post them.
     */
    Handler callHandler = new Handler();
    /**
     * Becomes true only in finishWith. It is handed to app.endLocalCall both in cleanup and on
     * reconnect.
     */
    boolean callEnded = false;
    /**
     * Uptime in milliseconds taken when recording is allowed; timerRunnable measures elapsed time
     * from it.
     */
    long callStartTime = 0;
    /**
     * Start point for calleeTimerRunnable's display in _timerTv2; that runnable is the only reader
     * here.
     */
    long calleeStartTime = 0;
    /**
     * When true, video and audio toggles and camera switches act on this device's own sending;
     * when false they become commands sent to the remote device.
     */
    boolean dualVideo = false;
    /**
     * A callee switches the camera of app.getCallPeer() instead of device.jid, skips endLocalCall
     * in cleanup and skips the empty call mode in initCallUi.
     */
    boolean isCallee;
    boolean videoEnabled;
    protected boolean autoStart;
    /**
     * Guards cleanup so it runs once. It also stops the delayed post-acceptance runnable from
     * showing the bars after teardown.
     */
    boolean cleanedUp;
    SurfaceView remoteSurface;
    /**
     * Makes sure CALL_ACCEPTED2 is reported once per initCallUi, even if several
     * CallAcceptedEvents arrive.
     */
    boolean acceptedSent = false;
    /**
     * Lets hdCheckRunnable ignore the first low-width reading. Nothing resets it, so later calls
     * in the same activity warn on their first low reading.
     */
    boolean hdCheckFirst = true;
    /**
     * Night-vision control visibility saved by hideBottomBar and put back by showBottomBar.
     */
    int savedNightVisionVis;
    float bottomBarY;
    float leftBarY;
    /**
     * Ensures bottomBarY and leftBarY are captured only once. Until then both are 0, so slide
     * targets computed earlier are off.
     */
    boolean layoutSaved;
    ObjectAnimator leftBarShowAnimator;
    ObjectAnimator leftBarHideAnimator;
    private ObjectAnimator recAnimator;

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            _timerTv.setText(formatElapsed(callStartTime));
            // Re-arms itself once a second until removed from callHandler. The text is the time since
            // callStartTime, so a second delay only changes when the display refreshes, not the
            // value shown.
            callHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Same once-a-second refresh as timerRunnable, but measured from calleeStartTime and shown in
     * _timerTv2.
     */
    Runnable calleeTimerRunnable = new Runnable() {
        @Override
        public void run() {
            _timerTv2.setText(formatElapsed(calleeStartTime));
            callHandler.postDelayed(this, 1000);
        }
    };

    // ---- Event bus ----

    EventBus.EventListener busListener = new EventBus.EventListener() {

        // A count of 3 shows the permission-denied dialog and cleans up at once. When its button
        // later calls endCall, cleanup is a no-op because cleanedUp is already set, and only
        // finish takes effect.
        public void onEventMainThread(CallStatusEvent e) {
            if (e.getCount() == 3) {
                PermissionUtils.showDeniedDialog(BaseVideoActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                endCall();
                            }
                        });
                cleanup(true);
                callHandler.post(hideLoadingRunnable);
            }
        }

        public void onEventMainThread(DeviceMessageEvent e) {
            // Any command other than the four matched below is ignored.
            RemoteCommand cmd = RemoteCommand.parse(e.body);
            if ("cameraerror".equals(cmd.command)) {
                showRemoteCameraError();
            } else if ("ack".equals(cmd.command)) {
                callController.onDeviceRelogin(e.sender, device);
            } else if ("devicebusy".equals(cmd.command)) {
                showUserUnavailable();
                endCall();
            } else if ("devicebg".equals(cmd.command)) {
                showDrawOverDialog();
            }
        }

        public void onEventMainThread(CallAcceptedEvent e) {
            if (!acceptedSent) {
                acceptedSent = true;
                Analytics.reportEventParam("CALL_ACCEPTED2", ValueUtils.booleanToString(videoEnabled));
            }
            // The loading overlay and the bottom bar both appear 1.8 s after acceptance. The bars
            // then auto-hide 4 s later, and HD polling begins 5 s after that when HD is enabled
            // and allowed; not once the call was cleaned up meanwhile.
            callHandler.postDelayed(hideLoadingRunnable, 1800);
            callHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cleanedUp) return;
                    ViewUtil.setVisible(_bottomBarWrapper, true);
                    callHandler.postDelayed(hideBarsRunnable, 4000);
                    ViewUtil.setVisible(_imageHD, true);
                    if (DeviceCapabilities.isHdVideoEnabled() && canUseHd()) {
                        callHandler.postDelayed(hdCheckRunnable, 5000);
                    }
                }
            }, 1800);
        }

        // Finishes without endCall, so callEnded stays false when onDestroy runs cleanup.
        public void onEventMainThread(RemoteOfflineEvent e) {
            WelviLiaApp.showLongToastResId(R.string.remote_device_offline_now);
            finish();
        }

        // Ends the call on any DeviceUpdated event; the event's content is not checked.
        public void onEventMainThread(DeviceRoster.DeviceUpdated e) {
            AppLog.info("Finishing call: AccessNotPermitted");
            endCall();
        }

        public void onEventMainThread(NoVideoDataEvent e) {
            AppLog.info("CallActivity got NoVideoDataEvent %d", e.code);
            Analytics.logEvent("ERR_CALL_NODATA");
        }

        // Switches to the device named in the event and tears down the local call using the
        // current callEnded. It stops HD polling and hides the HD icon, then starts a new call.
        // startCall builds a fresh remote surface, and the progress bar is shown again until
        // acceptance.
        public void onEventMainThread(ReconnectEvent e) {
            device = e.device;
            AppLog.info("reconnect to: " + device.jid + " reason: " + e.name);
            Analytics.reportEventParam("CALL_RECONNECT", e.name);
            ViewUtil.applyVisibility(_loadingPb, View.VISIBLE);
            app.endLocalCall(callEnded);
            ViewUtil.setVisible(_imageHD, false);
            if (DeviceCapabilities.isHdVideoEnabled()) {
                callHandler.removeCallbacks(hdCheckRunnable);
            }
            startCall();
            _leftBar.refreshVideoState();
        }

        public void onEventMainThread(CallStateEvent e) {
            // Only a not-ready state is acted on; a ready event does nothing here.
            if (!e.ready) {
                callController.onLogoutDuringCall();
            }
        }

        public void onEventMainThread(DeviceRoster.RosterChanged e) {
            if (device == null) return;
            callController.onDeviceOnline(device);
        }

        public void onEventMainThread(CallTimeoutEvent e) {
            AppLog.info("CallActivity CallTimeoutEvent");
        }

        public void onEventMainThread(RotateVideoEvent e) {
            ViERenderer.Rotate();
        }

        // The blinking animator is built once on first use: alpha goes 1 → 0.4 → 1 over one second
        // and repeats without end. When recording is allowed, the bar auto-hide is cancelled and
        // the timer restarts at 0:00 with its first tick after one second. Otherwise the icon and
        // timer are hidden and both timer and blink stop.
        public void onEventMainThread(RecordingStateEvent e) {
            if (_timerTv == null) return;
            if (recAnimator == null) {
                recAnimator = ObjectAnimator.ofFloat(_recIv, "alpha", 1f, 0.4f, 1f);
                recAnimator.setDuration(1000);
                recAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            if (e.allowed) {
                cancelHideBars();
                ViewUtil.setVisible(_recIv, true);
                ViewUtil.setVisible(_timerTv, true);
                callStartTime = SystemClock.uptimeMillis();
                _timerTv.setText("0:00");
                callHandler.postDelayed(timerRunnable, 1000);
                recAnimator.start();
            } else {
                ViewUtil.setVisible(_recIv, false);
                ViewUtil.setVisible(_timerTv, false);
                callHandler.removeCallbacks(timerRunnable);
                recAnimator.cancel();
            }
        }

        public void onEventMainThread(MicStateEvent e) {
            // A locked mic keeps the bars from auto-hiding and shows the push-to-talk tip.
            if (e.locked) {
                cancelHideBars();
                _micTip.setVisibility(View.VISIBLE);
            } else {
                _micTip.setVisibility(View.GONE);
            }
        }

        public void onEventMainThread(TalkPermissionEvent e) {
            // Asks for audio permission when talk becomes visible. When it is hidden, push-to-talk
            // is switched off and MicStateEvent(false) is broadcast, but only if the permission is
            // already held.
            if (e.isVisible()) {
                AudioPermissionHelper.requestAudioPermission(BaseVideoActivity.this);
            } else {
                if (PermissionUtils.hasAudioPermission()) {
                    app.setAudioSend(false);
                    app.setPushToTalk(false);
                    EventBus.post(new MicStateEvent(false));
                }
            }
        }

        public void onEventMainThread(ToggleEvent e) {
            AppLog.info("ToggleEvent:%s %b", e.type, e.enabled);
            switch (e.type) {
                case FLASH:
                    // FLASH and LONG_EXPOSURE always become remote commands, and NIGHT_VISION
                    // always sets the low-light policy for device.jid. VIDEO and AUDIO depend on
                    // dualVideo.
                    RemoteCommand.sendFormatted(device.jid, e.enabled ? "enableflash" : "disableflash");
                    break;
                case NIGHT_VISION:
                    app.setLowLightPolicy(device.jid, e.enabled);
                    break;
                case LONG_EXPOSURE:
                    RemoteCommand.sendFormatted(device.jid, e.enabled ? "enablelongexposure" : "disablelongexposure");
                    break;
                case VIDEO:
                    if (dualVideo) {
                        app.setVideoSend(e.enabled);
                        if (e.enabled) {
                            onVideoStarted();
                            app.setCamera();
                        } else {
                            onVideoStopped();
                            app.stopCamera();
                        }
                    } else {
                        RemoteCommand.sendFormatted(device.jid, e.enabled ? "enablevideosend\n" : "disablevideosend\n");
                    }
                    break;
                case AUDIO:
                    if (dualVideo) {
                        app.setAudioSend(e.enabled);
                    } else {
                        sendAudio(e.enabled);
                    }
                    break;
                case HANGUP:
                    // HANGUP goes through onBackPressed, so it follows the same endCall path as
                    // the back key.
                    onBackPressed();
                    break;
            }
        }

        public void onEventMainThread(SwitchCameraEvent e) {
            // The camera switched is the local one in dual video, otherwise the peer's (callee) or
            // the called device's (caller).
            AppLog.info("BaseVideoActivity.SwitchCameraEvent dualvideo %b, isCallee %b", dualVideo, isCallee);
            if (dualVideo) {
                app.switchCameraLocal();
            } else if (isCallee) {
                VieApplication.switchCamera(app.getCallPeer());
            } else {
                VieApplication.switchCamera(device.jid);
            }
            WelviLiaApp.showLongToastResId(R.string.switching_camera);
        }

        public void onEventMainThread(CallActivity.MenuClickEvent e) {
            // Menu clicks slide the left bar; other button events only uncheck flash and night
            // vision.
            toggleLeftBar();
        }

        public void onEventMainThread(CallActivity.ButtonEvent e) {
            _leftBar.uncheckFlashAndNightVision();
        }
    };

    // ---- Handlers ----

    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtil.setVisible(_loadingContainer, false);
            // Copied to a local first because startCall may replace remoteSurface. A transparent
            // background clears the black placeholder once video arrives.
            SurfaceView sv = remoteSurface;
            if (sv != null) sv.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    /**
     * Posted 4 s after acceptance. Taps, key presses, recording start and a locked mic all call
     * cancelHideBars, which withdraws it.
     */
    Runnable hideBarsRunnable = new Runnable() {
        @Override
        public void run() {
            hideBottomBar();
        }
    };

    /**
     * A tap on the video area cancels any pending auto-hide, then shows or hides the bars.
     */
    View.OnClickListener windowClickListener = v -> {
        cancelHideBars();
        toggleBars();
    };

    Runnable hdCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The reply is split on spaces and needs more than two tokens; the second is read as
            // the width. For example, a reply "a 320 b" gives 320 < 360. The first such reading
            // only clears hdCheckFirst and polling goes on. The next one shows the low-quality
            // toast and returns without re-posting, which ends polling. Widths of 360 or more,
            // empty replies and parse errors all re-poll in 5 s.
            try {
                String res = RemoteCommand.queryPlayer("get_video_status");
                if (!TextUtils.isEmpty(res)) {
                    String[] ss = res.split(" ");
                    if (ss != null && ss.length > 2) {
                        int width = Integer.valueOf(ss[1]);
                        if (width < 360) {
                            if (!hdCheckFirst) {
                                Analytics.logEvent("CALL_HD_LOW_QUALITY");
                                WelviLiaApp.showLongToastResId(R.string.hd_video_low_quality);
                                return;
                            } else {
                                hdCheckFirst = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callHandler.postDelayed(this, 5000);
        }
    };

    // ---- Lifecycle ----

    @Override
    protected void onViewsBound() {
        // Runs from onCreate before initCallUi, which depends on bottomBar and _leftBar being
        // ready.
        app = (VieApplication) getApplication();
        callEnded = false;
        callController = new CallRecoveryHandler();
        _windowVw.setOnClickListener(windowClickListener);
        // One-shot layout listener that removes itself. It records the bars' laid-out positions as
        // their shown positions and then parks the left bar below its saved Y.
        _windowVw.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewUtil.removeLayoutListener(_windowVw, this);
                        saveLayoutPositions();
                        updateLeftBar();
                    }
                }
        );
        // The icon follows the HD setting at start-up and is not refreshed if the setting changes
        // during the call.
        int hdIcon = DeviceCapabilities.isHdVideoEnabled() ? R.drawable.ic_hd : R.drawable.ic_sd;
        _imageHD.setImageResource(hdIcon);
        bottomBar = new CallBottomBar(this);
        _bottomBarWrapper.addView(bottomBar);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.analytics("KeyEvent ----> " + event.getKeyCode() + "/" + event.getAction());
        // Special key handling applies only when isOverrideDisabled is true. Every key then
        // cancels the bar auto-hide.
        if (DeviceCapabilities.isOverrideDisabled()) {
            cancelHideBars();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
                // D-pad center release with hidden bars shows them and stops there, so the event
                // never reaches super or the views.
                if (!barsVisible) {
                    toggleBars();
                    return false;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Back release while the bars are visible hides them instead of ending the call. A
                // second back with the bars hidden reaches super and so onBackPressed.
                if (barsVisible) {
                    hideBottomBar();
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back always ends the call; the activity never just goes back.
        endCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream for as long as this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A saved device wins over the intent extra, and autoStart is read only when there is
        // none. After recreation, for example, device comes from the bundle and autoStart stays
        // false.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("KEY_DEVICE");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && device == null) {
            device = extras.getParcelable("com.welvilia.EXTRA_CONTACT");
            autoStart = extras.getBoolean("com.welvilia.EXTRA_START");
        }
        // With no device, the activity finishes before onViewsBound runs or the bus listener is
        // registered, and much of the later code dereferences device without checking. Nothing
        // was set up, so onDestroy has nothing to clean up.
        if (device == null) {
            cleanedUp = true;
            finish();
            return;
        }
        // The bus listener is registered last, so no handler can run before the views and call UI
        // exist.
        onViewsBound();
        initCallUi();
        updateBackgroundHint();
        Analytics.logEvent("CALL_CREATE");
        EventBus.register(busListener);
    }

    @Override
    protected void onDestroy() {
        // No-op if the call was already cleaned up, as after endCall or the no-device path in
        // onCreate.
        cleanup(true);
        Analytics.endTimedEvent("CALL");
        EventBus.unregister(busListener);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AudioPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("KEY_DEVICE", device);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeviceSettings.getInstance().setCurrentDevice(device);
        sendVideoStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // ---- Helper methods used by handlers ----

    void updateBackgroundHint() {
        // Both hints are shown only when the roster reports the device online; otherwise they are
        // left as they are.
        if (device != null && DeviceRoster.getInstance().isOnline(device.jid)) {
            ViewUtil.applyVisibility(_bgCallNotifyTv, View.VISIBLE);
            ViewUtil.applyVisibility(_loadingTv, View.VISIBLE);
        }
    }

    /**
     * Slides the bottom bar down by its own height from the saved Y. For example, bottomBarY 600
     * and height 120 give a target of 720. The night-vision visibility is saved before it is
     * hidden, so showBottomBar can restore it.
     */
    void hideBottomBar() {
        barsVisible = false;
        bottomBarHideAnimator = ObjectAnimator.ofFloat(bottomBar, "y", bottomBarY + bottomBar.getHeight());
        bottomBarHideAnimator.start();
        savedNightVisionVis = _leftBar.getNightVisionSbVis();
        _leftBar.setNightVisionVis(View.INVISIBLE);
        ViewUtil.setVisible(_leftBar, false);
    }

    void saveLayoutPositions() {
        // Only the first layout pass counts, so the saved values are the shown-state anchors for
        // all later slides.
        if (layoutSaved) return;
        layoutSaved = true;
        bottomBarY = bottomBar.getY();
        leftBarY = _leftBar.getY();
    }

    /**
     * Resets the per-call flags (bars visible, not cleaned up, acceptance not yet reported) and
     * gives both bars the device. videoEnabled is the device's online state at creation.
     */
    void initCallUi() {
        getSupportActionBar().setTitle(DeviceNameDialog.getDisplayName(device.jid));
        videoEnabled = device.isOnline();
        _toolbar.setVisibility(View.GONE);
        bottomBar.setDevice(device);
        barsVisible = true;
        cleanedUp = false;
        acceptedSent = false;
        _leftBar.setDevice(device);
        if (!isCallee) {
            DeviceSettings.getInstance().setCallMode(device, "");
        }
    }

    /**
     * Devices of any type other than 2 or 5 always pass. Those two need Google services, the HD
     * feature flag and the owner's "hd" feature. A refusal also shows a toast, so each call has a
     * visible effect.
     */
    public boolean canUseHd() {
        boolean canUse = device.type != 2 && device.type != 5
                ? true : DeviceCapabilities.canUseGoogleServices() &&
                FeatureConfig.getInstance().isHdAllowed() &&
                DeviceSettings.getInstance().hasFeature(device.ownerId, "hd");
        if (!canUse) {
            WelviLiaApp.showLongToastResId(R.string.feature_not_support_ios);
        }
        return canUse;
    }

    /**
     * Hook for subclasses, called when local video sending is switched on or off in dual video.
     */
    protected void onVideoStopped() {

    }

    protected void onVideoStarted() {

    }

    /**
     * Overridable. The default sends the audio command to the remote device; it is used only when
     * dualVideo is false.
     */
    protected void sendAudio(boolean enabled) {
        RemoteCommand.sendFormatted(device.jid, enabled ? "enableaudiosend\n" : "disableaudiosend\n");
    }

    void updateLeftBar() {
        updateLeftBarLayout();
    }

    /**
     * Denied and never-ask-again both lead to the same permission-settings dialog.
     */
    void onPushTalkDenied() {
        AppLog.logWithTag("PERMISSION", "onPushTalkDenied");
        PermissionUtils.showPermissionSettingsDialog(BaseVideoActivity.this);
    }

    void onPushTalkNeverAskAgain() {
        AppLog.logWithTag("PERMISSION", "onPushTalkNeverAskAgain");
        PermissionUtils.showPermissionSettingsDialog(BaseVideoActivity.this);
    }

    /**
     * The locked MicStateEvent makes the bus handler show the talk tip and cancel bar auto-hide.
     */
    void startPushTalk() {
        app.setAudioSend(true);
        app.setPushToTalk(true);
        EventBus.post(new MicStateEvent(true));
    }

    /**
     * Restores the bottom bar to its saved Y and the night-vision visibility saved by
     * hideBottomBar. The left bar comes back parked one height below leftBarY, so it still has to
     * be slid in by toggleLeftBar.
     */
    void showBottomBar() {
        barsVisible = true;
        bottomBarShowAnimator = ObjectAnimator.ofFloat(bottomBar, "y", bottomBarY);
        bottomBarShowAnimator.start();
        _leftBar.setNightVisionVis(savedNightVisionVis);
        _leftBar.setY(leftBarY + _leftBar.getHeight());
        ViewUtil.setVisible(_leftBar, true);
    }

    private void showDrawOverDialog() {
        DialogBuilder builder = DialogFactory.createCancelableDialog(this);
        builder.setMessageRes(R.string.enable_drawover_text);
        // Confirming ends the call through endCall; cancelling leaves the call running.
        builder.setPositiveButtonRes(R.string.ok, (dialog, which) -> onDrawOverConfirmed(dialog, which));
        builder.showIfAlive(this);
    }

    private void onDrawOverConfirmed(DialogInterface dialog, int which) {
        endCall();
    }

    void showHdDialog() {
        DialogBuilder builder = DialogFactory.createCancelableDialog(this);
        int title = DeviceCapabilities.isHdVideoEnabled() ? R.string.hd_video_dialog_title_2 : R.string.hd_video_dialog_title;
        builder.setTitle(title);
        int content = DeviceCapabilities.isHdVideoEnabled() ? R.string.hd_video_dialog_content_setting_2 : R.string.hd_video_dialog_content_setting;
        builder.setMessageRes(content);
        // Continue opens advanced settings with the HD flag and finishes the activity without
        // finishWith. onDestroy then cleans up with callEnded still false.
        builder.setPositiveButtonRes(R.string.continue_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BaseVideoActivity.this, AdvancedSettingsActivity.class);
                intent.putExtra("key_hd_flash", true);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButtonRes(R.string.cancel, null);
        builder.show();
    }

    @OnClick(R.id.image_hd)
    void onImageHdClick() {
        Analytics.reportEventFlag("ICON_HD_VIDEO", DeviceCapabilities.isHdVideoEnabled());
        showHdDialog();
    }

    @OnClick(R.id.stop_call_bt)
    void onStopCallClick() {
        onBackPressed();
    }

    protected void showUserUnavailable() {
        // The message is the owner id with its check digit removed, followed by the localized
        // text.
        String displayNumber = DeviceNames.stripCheckDigit(device.ownerId);
        String message = displayNumber + " " + getString(R.string.user_not_available);
        WelviLiaApp.showLongToastText(message);
    }

    void startCall() {
        AppLog.info("CallActivity startCall");
        // With no device or no jid, nothing is started and only an error flag is reported, telling
        // whether the device itself was missing. Otherwise the surface is prepared before
        // app.startCall so video has somewhere to render.
        if (device == null || device.jid == null) {
            Analytics.reportEventFlag("ERR_CALL_START", device == null);
        } else {
            setupRemoteSurface();
            app.startCall(device.jid, autoStart);
        }
    }

    void saveLastCall() {
        if (device == null) return;
        // Stores the jid and the wall-clock time, for use after the activity is gone.
        AppPreferences.saveStringToAppPrefs("PREF_LAST_CALLEE_JID", device.jid);
        AppPreferences.saveLongToAppPrefs("PREF_LAST_CALL_TIME", System.currentTimeMillis());
    }

    void toggleBars() {
        if (!barsVisible) {
            showBottomBar();
        } else {
            hideBottomBar();
        }
    }

    void toggleLeftBar() {
        // Makes the left bar visible first. It slides to leftBarY when its current y is positive,
        // otherwise to leftBarY plus its height.
        if (_leftBar.getVisibility() != View.VISIBLE) ViewUtil.setVisible(_leftBar, true);
        if (_leftBar.getY() > 0) {
            leftBarShowAnimator = ObjectAnimator.ofFloat(_leftBar, "y", leftBarY);
            leftBarShowAnimator.start();
        } else {
            leftBarHideAnimator = ObjectAnimator.ofFloat(_leftBar, "y", leftBarY + _leftBar.getHeight());
            leftBarHideAnimator.start();
        }
    }

    void startCallIfIdle() {
        // Starts the timed CALL event that onDestroy ends. A new call starts only when the app is
        // neither in a call nor calling; otherwise only the two states are reported.
        Analytics.beginTimedEvent("CALL");
        if (app.isCallActive() || app.isCalling()) {
            Analytics.reportEnabledLocal("CALL_ALREADY_START", app.isCallActive(), app.isCalling());
        } else {
            startCall();
        }
    }

    void cancelHideBars() {
        callHandler.removeCallbacks(hideBarsRunnable);
    }

    void cleanup(boolean sendHang) {
        // Stops the timer, bar auto-hide and loading-hide, saves the last call and stops
        // recording. It ends the local call (callers only), stops HD polling and clears
        // keep-screen-on. The subclass hook runs before cleanedUp is set, so it still sees the
        // call as live.
        if (cleanedUp) return;
        AppLog.info("CallActivity cleanup");
        callHandler.removeCallbacks(timerRunnable);
        Analytics.logEvent("CALL_END");
        saveLastCall();
        cancelHideBars();
        callHandler.removeCallbacks(hideLoadingRunnable);
        app.stopRecording();
        if (!isCallee) app.endLocalCall(callEnded);
        if (DeviceCapabilities.isHdVideoEnabled()) callHandler.removeCallbacks(hdCheckRunnable);
        AppNavigator.clearKeepScreenOn(this);
        onCleanupExtra(sendHang);
        cleanedUp = true;
    }

    /**
     * Subclass hook; sendHang reaches only this method and has no other effect here.
     */
    void onCleanupExtra(boolean sendHang) {}

    public void endCall() {
        // Always asks cleanup to send a hang-up. finishWith(false) is the way to end without one.
        finishWith(true);
    }

    public void finishWith(boolean sendHang) {
        // callEnded is set before cleanup so endLocalCall sees the call as deliberately ended.
        callEnded = true;
        cleanup(sendHang);
        finish();
    }

    void sendVideoStart() {
        DeviceSettings.getInstance().setCallMode(device, "video");
    }

    void setupRemoteSurface() {
        // A new renderer is made for each call start, and the container is emptied first so only
        // one surface stays attached. It starts black, and hideLoadingRunnable clears that.
        // Keep-screen-on is set even if the surface fails, and cleanup clears it.
        ViewGroup.LayoutParams remoteLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        remoteSurface = ViERenderer.CreateRenderer(this);
        if (remoteSurface == null) {
            Analytics.logEvent("ERR_CREATE_SURFACE");
        } else {
            try {
                ViEAndroidJavaAPIPlayFile.get().SetRemoteSurface(remoteSurface);
                remoteSurface.setBackgroundColor(Color.BLACK);
                _remoteCtn.removeAllViews();
                _remoteCtn.addView(remoteSurface, remoteLayoutParams);
            } catch (Exception e) {
                Analytics.logEvent("ERR_SURFACE_ADDVIEW");
                ErrorReporter.report(e);
            }
        }
        AppNavigator.keepScreenOn(this);
    }

    void updateLeftBarLayout() {
        // Sets the wrapper's left margin to the global padding and parks the bar one height below
        // its saved Y, its hidden position.
        ViewGroup.MarginLayoutParams leftLayoutParams = (ViewGroup.MarginLayoutParams) _leftBarWrapper.getLayoutParams();
        leftLayoutParams.leftMargin = UiDefaults.globalPaddingPx;
        _leftBar.setY(leftBarY + _leftBar.getHeight());
    }

    String formatElapsed(long start) {
        // Uses the same uptime clock as the start values. For example, 125,400 ms gives 125 s, so
        // "2:05". Minutes are not wrapped: 3725 s reads "62:05".
        int secs = (int) ((SystemClock.uptimeMillis() - start) / 1000);
        int minutes = secs / 60;
        secs = secs % 60;
        return minutes + ":" + String.format(Locale.US, "%02d", secs);
    }

    private void showRemoteCameraError() {
        // Information only: the call continues after the dialog is dismissed.
        DialogBuilder builder = DialogFactory.createCancelableDialog(this);
        builder.setTitle(R.string.remote_camera_error_title);
        builder.setMessageRes(R.string.remote_camera_error_text);
        builder.setPositiveButtonRes(R.string.ok, null);
        builder.showIfAlive(this);
    }
}
