/*
 * Screen for switching motion and sound detection on or off and choosing the front or back camera,
 * driving the shared DetectionMonitor instance. Switch changes go through switchListener to the
 * two set...Enabled methods, which wait for the fast animation delay and then either toggle the
 * running monitor or only store the setting, depending on whether live view is showing. Tapping
 * the camera container flips liveViewActive, restarts the monitor inside that container or stops
 * it, and blocks further taps for one second. Camera radio clicks save the choice in
 * AppPreferences and restart the monitor when detection or live view is on. onPause stops any live
 * view, onResume resets the screen to the not-live state, and bus events re-sync the switches.
 */
package com.welvilia.main.me;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.camera.DetectionMonitor;
import com.welvilia.remote.ControlContainer;
import com.welvilia.remote.RemoteSettings;
import com.welvilia.view.ObservableFrameLayout;

import analytics.Analytics;

import app.model.EventBus;
import app.model.PreviewEvent;

import app.welvilia.util.ViewUtil;

public class DetectionActivity extends VFragmentActivity {
    @BindView(R.id.back_rb)
    RadioButton _backCb;
    @BindView(R.id.front_rb)
    RadioButton _frontCb;
    @BindView(R.id.camera_container)
    ObservableFrameLayout _localContainer;
    @BindView(R.id.camera_iv)
    View _cameraIv;
    @BindView(R.id.camera_title)
    TextView _cameraTv;
    @BindView(R.id.control_motion_detection)
    ControlContainer _motionDetection;
    @BindView(R.id.control_sound_detection)
    ControlContainer _soundDetection;
    @BindView(R.id.control_container)
    View _controlContainer;
    @BindView(R.id.tap_tv)
    TextView _tapTv;

    /**
     * Shared monitor taken in the constructor; every start, stop and toggle on this screen goes
     * through it.
     */
    private DetectionMonitor cameraController;
    /**
     * Main-looper handler for the delayed setting changes and the one-second click re-enable;
     * onPause removes only restoreClickableTask from it.
     */
    private Handler handler;
    // true while the live view is shown in _localContainer
    private boolean liveViewActive;
    /**
     * Camera count read in onViewsBound; a value of 1 makes updateCameraSelection hide the back
     * radio.
     */
    private int cameraCount;

    public DetectionActivity() {
        cameraController = DetectionMonitor.getInstance();
        handler = new Handler(Looper.getMainLooper());
        liveViewActive = false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detection;
    }

    /**
     * Reads the switch states from DetectionMonitor's static flags rather than local state, so it
     * can be called whenever the monitor may have changed.
     */
    void refreshSwitches() {
        _motionDetection.setSwitchChecked(DetectionMonitor.isMotionEnabled());
        _soundDetection.setSwitchChecked(DetectionMonitor.isSoundEnabled());
    }

    /**
     * Reports the change at once but applies it after the anim_speed_fast integer resource, used
     * as milliseconds by postDelayed. liveViewActive is read when the runnable runs, not when it
     * is posted, so a container tap in between selects the other branch.
     */
    void setSoundDetectionEnabled(final boolean enabled) {
        Analytics.reportEnabledLocal("ENABLE_SD", enabled, true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With live view on, the running monitor is toggled directly; otherwise the
                // setting is only stored.
                if (liveViewActive) {
                    cameraController.toggleSound(enabled);
                } else {
                    cameraController.setSoundEnabled(enabled);
                }
            }
        }, WelviLiaApp.getAppResources().getInteger(R.integer.anim_speed_fast));
    }

    /**
     * Same delayed pattern as setSoundDetectionEnabled, applied to motion detection.
     */
    void setMotionDetectionEnabled(final boolean enabled) {
        Analytics.reportEnabledLocal("ENABLE_MD", enabled, true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveViewActive) {
                    cameraController.toggleMotion(enabled);
                } else {
                    cameraController.setMotionEnabled(enabled);
                }
            }
        }, WelviLiaApp.getAppResources().getInteger(R.integer.anim_speed_fast));
    }

    /**
     * Clears the suppressed flag, then restarts with a null container, which by restartPreview's
     * rule starts the monitor again only if some detection is enabled.
     */
    void stopLiveView() {
        cameraController.setSuppressed(false);
        restartPreview(null);
    }

    /**
     * Always stops before starting, so calling it while a monitor runs restarts it with the new
     * container or camera; a null container is used when detection runs without live view.
     */
    void startLiveView(ObservableFrameLayout container) {
        cameraController.stopMonitor();
        cameraController.startMonitor(container);
    }

    private void restartPreview(ObservableFrameLayout container) {
        cameraController.stopMonitor();
        if (DetectionMonitor.isAnyDetectionEnabled()) {
            cameraController.startMonitor(container);
        }
    }

    @OnClick({R.id.back_rb, R.id.front_rb})
    void onRadioButtonClicked(View view) {
        // Starts from the saved camera and sets changed only when the clicked radio differs from
        // it, so clicking the already selected camera does nothing.
        boolean isBackCamera = AppPreferences.isDefaultBackCam();
        boolean changed = false;
        switch (view.getId()) {
            case R.id.back_rb:
                if (!isBackCamera) {
                    isBackCamera = true;
                    changed = true;
                }
                break;
            case R.id.front_rb:
                if (isBackCamera) {
                    isBackCamera = false;
                    changed = true;
                }
                break;
        }
        if (changed) {
            AppPreferences.setDefaultBackCam(isBackCamera);
            // Example: back saved, front clicked, live view off, motion on: front is saved and the
            // monitor restarts with a null container. With both detections off and no live view,
            // only the preference changes.
            if (DetectionMonitor.isAnyDetectionEnabled() || liveViewActive) {
                startLiveView(liveViewActive ? _localContainer : null);
            }
        }
    }

    @OnClick(R.id.camera_container)
    void onCameraClicked() {
        liveViewActive = !liveViewActive;
        // Taps stay blocked until restoreClickableTask runs one second later, so quick repeated
        // taps cannot start and stop the camera back to back.
        _localContainer.setClickable(false);

        handler.postDelayed(restoreClickableTask, 1000);

        if (liveViewActive) {
            startLiveView(_localContainer);
            _tapTv.setText(R.string.tap_stop_live_view);
            ViewUtil.setVisible(_cameraIv, false);
        } else {
            stopLiveView();
            _tapTv.setText(R.string.tap_start_live_view);
            ViewUtil.setVisible(_cameraIv, true);
        }
    }

    /**
     * Re-enables taps on the container; posted by onCameraClicked and removed again in onPause.
     */
    Runnable restoreClickableTask = new Runnable() {
        @Override
        public void run() {
            _localContainer.setClickable(true);
        }
    };

    /**
     * Hides the back radio and selects front when only one camera exists; otherwise checks the
     * radio matching the saved preference. The final setClickable also covers a
     * restoreClickableTask that onPause removed before it ran.
     */
    void updateCameraSelection() {
        if (cameraCount == 1) {
            ViewUtil.setVisible(_backCb, false);
            _frontCb.setChecked(true);
        } else {
            if (AppPreferences.isDefaultBackCam()) {
                _backCb.setChecked(true);
            } else {
                _frontCb.setChecked(true);
            }
        }
        _localContainer.setClickable(true);
    }

    /**
     * Shared by both switches, told apart by the view tag, which must be an Integer holding one of
     * the two row ids; any other id is ignored.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch ((int) buttonView.getTag()) {
                case R.id.control_motion_detection:
                    setMotionDetectionEnabled(isChecked);
                    break;
                case R.id.control_sound_detection:
                    setSoundDetectionEnabled(isChecked);
                    break;
            }
        }
    };

    /**
     * Reads the camera count before anything else because updateCameraSelection in onResume
     * depends on it. On large-screen camera devices a click anywhere on a row is forwarded to that
     * row's onRowClicked.
     */
    @Override
    protected void onViewsBound() {
        cameraCount = Camera.getNumberOfCameras();
        _motionDetection.setTitle(R.string.motion_detection);
        _motionDetection.setLeftDrawable(R.drawable.ic_motion_detection_config);
        _motionDetection.setSwitchClicked(switchListener);

        _soundDetection.setTitle(R.string.sound_detection);
        _soundDetection.setLeftDrawable(R.drawable.ic_sound_detection_config);
        _soundDetection.setSwitchClicked(switchListener);

        getSupportActionBar().setTitle(R.string.motion_sound_detection);
        if (DeviceCapabilities.isLargeScreenCamera()) {
            _motionDetection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _motionDetection.onRowClicked();
                }
            });
            _soundDetection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _soundDetection.onRowClicked();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onViewsBound();
        // Registration here is paired with the unregister in onDestroy.
        EventBus.register(eventListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    /**
     * Removes the pending re-enable and stops an active live view before the screen is hidden;
     * liveViewActive is left as it is here and reset in onResume.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacks(restoreClickableTask);

        if (liveViewActive) {
            stopLiveView();
        }
        super.onPause();
    }

    /**
     * Re-syncs switches and camera radios from stored state before resetting the live-view labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitches();
        updateCameraSelection();
        // Live view always starts off after resume. This matches onPause having stopped it.
        liveViewActive = false;
        _tapTv.setText(R.string.tap_start_live_view);
        ViewUtil.setVisible(_cameraIv, true);
    }

    /**
     * Every monitor, preview or applied-setting event re-reads the switch state, so the
     * switches follow changes made elsewhere.
     */
    EventBus.EventListener eventListener = new EventBus.EventListener() {
        public void onEventMainThread(RemoteSettings.SettingAppliedEvent e) {
            refreshSwitches();
        }

        public void onEventMainThread(DetectionMonitor.MonitorStartedEvent e) {
            refreshSwitches();
        }

        public void onEventMainThread(DetectionMonitor.MonitorStoppedEvent e) {
            refreshSwitches();
        }

        public void onEventMainThread(PreviewEvent e) {
            refreshSwitches();
        }
    };
}
