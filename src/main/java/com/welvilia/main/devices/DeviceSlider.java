/*
 * Sliding strip of device actions (video, recording, settings) that a DeviceCell opens and closes.
 * Open or closed is tracked in recordingVisible. When open, the container sits at translationX 0
 * with the recording button shown; when closed, it sits at sliderOffset with that button
 * invisible. Changes run either animated over 250 ms or instantly, and both paths set the flag,
 * the visibility and, on large-screen cameras, focusability. setState decides whether taps act,
 * and onClick sends each button to its screen using the device from setDevice.
 */
package com.welvilia.main.devices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import analytics.Analytics;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.login.DeviceNames;

import app.welvilia.util.AnimatorHelper;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.ViewUtil;

public class DeviceSlider extends FrameLayout {
    @BindView(R.id.container)
    View _container;
    @BindView(R.id.video_iv)
    ImageView videoIv;
    @BindView(R.id.recording_iv)
    ImageView recordingIv;
    @BindView(R.id.remote_iv)
    ImageView remoteIv;
    private Device device;
    private boolean canInteract;
    private int layoutRes = R.layout.view_device_slider;
    private AnimatorListenerAdapter animatorListener;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Pixel offset of the closed position, read once when the class loads and shared by all
     * sliders.
     */
    private static int sliderOffset;
    /**
     * Starts true, matching the default translationX of 0, so a new slider counts as open.
     */
    private boolean recordingVisible = true;
    private boolean isLocked = false;
    private boolean deviceOnline = false;

    public DeviceSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        this.animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        };
        LayoutInflater.from(context).inflate(this.layoutRes, this, true);
        // Binding must come before setupAnimators, which targets the bound container.
        ButterKnife.bind(this);
        this.setupAnimators();
    }

    private void setupAnimators() {
        // Opening animates translationX from sliderOffset to 0, and closing runs the reverse.
        this.showAnimator = AnimatorHelper.createSmoothAnimator(this._container, "translationX", sliderOffset, 0, 0.5F, 0.25F);
        this.showAnimator.setDuration(250L);
        this.hideAnimator = AnimatorHelper.createSmoothAnimator(this._container, "translationX", 0, sliderOffset, 0.5F, 0.25F);
        this.hideAnimator.setDuration(250L);
        this.hideAnimator.addListener(this.animatorListener);
    }

    public void open() {
        this.openAnimated(false);
    }

    public void openAnimated(boolean force) {
        // Without force, it opens only when currently closed, so repeat calls do not replay the
        // animation.
        if (force || !this.recordingVisible) {
            this.showAnimator.start();
            this.setRecordingVisible();
        }
    }

    void setRecordingVisible() {
        this.recordingVisible = true;
        this.recordingIv.setVisibility(VISIBLE);
        if (DeviceCapabilities.isLargeScreenCamera()) {
            this.updateFocusable();
        }
    }

    public void showImmediately() {
        // Sets position and flag without animation; DeviceCell uses this when refreshing its
        // state.
        this._container.setTranslationX(0.0F);
        this.setRecordingVisible();
    }

    public void setState(boolean canInteract, boolean showLock, boolean online, boolean showRemote) {
        this.canInteract = canInteract;
        this.isLocked = showLock;
        this.deviceOnline = online;
        ViewUtil.setVisible(this.videoIv, true);
        // Interactive sliders get the slider background, plus the video icon when online and the
        // monitor icon when offline. Non-interactive ones are closed and keep their previous
        // background and icon.
        if (this.canInteract) {
            this._container.setBackgroundResource(R.drawable.bg_slider);
            if (this.deviceOnline) {
                this.videoIv.setImageResource(R.drawable.ic_video_ing);
            } else {
                this.videoIv.setImageResource(R.drawable.ic_monitor);
            }
        } else {
            this.close();
        }

    }

    public void close() {
        // Closing acts only when the slider is open, so repeat calls do not replay the animation.
        if (this.recordingVisible) {
            this.hideAnimator.start();
            this.hideRecording();
        }
    }

    void hideRecording() {
        this.recordingVisible = false;
        this.recordingIv.setVisibility(INVISIBLE);
        // Focus is updated only on large-screen cameras; opening makes the buttons focusable again.
        if (DeviceCapabilities.isLargeScreenCamera()) {
            this.updateFocusable();
        }

    }

    public void closeImmediately() {
        this._container.setTranslationX(sliderOffset);
        this.hideRecording();
    }

    void updateFocusable() {
        // All three buttons follow the open flag, so a closed slider's buttons take no focus.
        this.videoIv.setFocusable(this.recordingVisible);
        this.recordingIv.setFocusable(this.recordingVisible);
        this.remoteIv.setFocusable(this.recordingVisible);
    }

    @OnClick({R.id.recording_iv, R.id.remote_iv, R.id.video_iv})
    public void onClick(View btn) {
        final Context context = this.getContext();
        // A tap on a non-interactive slider does nothing when locked and goes to
        // AppNavigator.noopWithValue otherwise.
        if (!this.canInteract) {
            if (!this.isLocked) {
                AppNavigator.noopWithValue(this.getContext(), 0);
            }

        } else {
            int id = btn.getId();
            switch(id) {
                case R.id.recording_iv:
                    // Each branch casts the context to Activity and reads device, so the slider
                    // must sit in an Activity and have its device set.
                    AppNavigator.startRecordingListActivity((Activity)context, DeviceNames.stripCheckDigit(this.device.ownerId));
                    break;
                case R.id.remote_iv:
                    // Each event records whether the device was online at the time of the tap.
                    Analytics.reportEventFlag("BT_SETTING", this.device.isOnline());
                    AppNavigator.startConfigActivity((Activity)context, this.device);
                    break;
                case R.id.video_iv:
                    Analytics.reportEventFlag("BT_CALL2", this.device.isOnline());
                    AppNavigator.startCallActivityForDevice((Activity)context, this.device);
            }

        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    static {
        // Runs when the class loads, so every constructor's setupAnimators sees the offset.
        sliderOffset = WelviLiaApp.getDimensionPixels(R.dimen.slider_offset);
    }
}
