/*
 * A bottom bar of call buttons that inflates its layout, binds its buttons and turns taps into
 * EventBus events. The recording button is the exception: it toggles recording on the application
 * directly. Holding the speaking button posts a talk-permission event on press and on release.
 * setDualMode switches between two button sets, and the initial checked states come from the
 * audio-only and video-only preferences.
 */
package com.welvilia.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.VieApplication;
import com.welvilia.main.devices.Device;
import com.welvilia.ui.CheckableImageView;

import app.model.EventBus;
import app.model.TalkPermissionEvent;

import app.welvilia.util.ViewUtil;

public class BaseCallBottomBar extends FrameLayout {
  VieApplication app;

  /**
   * Returning false leaves the touch to the view's own handling, so the button still receives its
   * normal events. ACTION_UP and ACTION_CANCEL both post false, so a cancelled press still posts
   * the release.
   */
  View.OnTouchListener speakingTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          EventBus.post(new TalkPermissionEvent(true));
          return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          EventBus.post(new TalkPermissionEvent(false));
          return false;
      }
      return false;
    }
  };
  /**
   * Zero means nothing is inflated or bound. A subclass must set it before calling super.initView,
   * because the buttons are used straight after binding.
   */
  int layoutRes = 0;
  @BindView(R.id.menu) ImageView _menuBt;
  @BindView(R.id.recording) ImageView _recordingBt;
  @BindView(R.id.speaking) ImageView _speakingBt;
  @BindView(R.id.hangup_bt) View _hangupBt;
  @BindView(R.id.switch_camera) CheckableImageView _switchBt;
  @BindView(R.id.video_bt) CheckableImageView _videoOnBt;
  @BindView(R.id.audio_bt) CheckableImageView _audioOnBt;
  @BindView(R.id.rotate_video) CheckableImageView _rotateBt;
  boolean dualMode = false;

  public BaseCallBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Called from the constructor, so an override runs before the subclass's own constructor body.
   */
  protected void initView(

  ) {
    app = (VieApplication) WelviLiaApp.getInstance();
    if (layoutRes > 0) {
      inflate(getContext(), layoutRes, this);
      ButterKnife.bind(this);
    }
    _speakingBt.setOnTouchListener(speakingTouchListener);
    // The camera switch and video buttons are checked unless audio-only is set; the audio button
    // is checked unless video-only is set.
    _switchBt.setChecked(!AppPreferences.isAudioOnly());
    _videoOnBt.setChecked(!AppPreferences.isAudioOnly());
    _audioOnBt.setChecked(!AppPreferences.isVideoOnly());
  }

  void updateButtons(

  ) {
    // Dual mode hides menu, recording and speaking and shows rotate and audio, with video shown
    // only when override is not disabled. Single mode does the reverse and hides all three toggle
    // buttons.
    if (dualMode) {
      ViewUtil.setVisible(_menuBt, false);
      ViewUtil.setVisible(_recordingBt, false);
      ViewUtil.setVisible(_speakingBt, false);
      ViewUtil.setVisible(_rotateBt, true);
      ViewUtil.setVisible(_videoOnBt, !DeviceCapabilities.isOverrideDisabled());
      ViewUtil.setVisible(_audioOnBt, true);
    } else {
      ViewUtil.setVisible(_menuBt, true);
      ViewUtil.setVisible(_recordingBt, true);
      ViewUtil.setVisible(_speakingBt, true);
      ViewUtil.setVisible(_rotateBt, false);
      ViewUtil.setVisible(_videoOnBt, false);
      ViewUtil.setVisible(_audioOnBt, false);
    }
  }

  void updateRecordingIcon(

  ) {
    boolean isRec = app.isRecording();
    _recordingBt.setImageResource(isRec ? R.drawable.btn_rec_red : R.drawable.btn_rec_selectable);
  }

  @OnClick(R.id.audio_bt)
  public void onAudioClick() {
    EventBus.post(new ToggleEvent(CallToggleAction.AUDIO, _audioOnBt.isChecked()));
  }

  @OnClick(R.id.hangup_bt)
  public void onHangupClick(View bt) {
    EventBus.post(new ToggleEvent(CallToggleAction.HANGUP, true));
  }

  @OnClick(R.id.recording)
  public void onRecordingClick(View bt) {
    // Flips recording on the application, then redraws the icon from the new state, which is red
    // while recording.
    if (app.isRecording())
      app.stopRecording();
    else
      app.startRecording();
    updateRecordingIcon();
  }

  @OnClick(R.id.rotate_video)
  public void onRotateVideoClick() {
    EventBus.post(new RotateVideoEvent());
  }

  @OnClick(R.id.switch_camera)
  public void onSwitchCameraClick() {
    EventBus.post(new SwitchCameraEvent());
  }

  @OnClick(R.id.video_bt)
  public void onVideoClick() {
    EventBus.post(new ToggleEvent(CallToggleAction.VIDEO, _videoOnBt.isChecked()));
  }

  protected void onDeviceChanged(

  ) {
  }

  /**
   * The device is not stored; only the onDeviceChanged hook runs.
   */
  public void setDevice(Device d) {
    onDeviceChanged();
  }

  public void setDualMode(boolean isDual) {
    dualMode = isDual;
    updateButtons();
  }
}
