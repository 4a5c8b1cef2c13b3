/*
 * Binds BaseCallBottomBar's eight button fields to views under the source view and attaches
 * debounced click handlers for recording, hangup, camera switch, video, audio and rotate. Menu and
 * speaking are bound as fields only. Every lookup is required and typed, so a missing id or a
 * wrong view class throws at bind time. unbind clears the fields and detaches the six listeners,
 * and a second call throws.
 */
package com.welvilia.call.view;

import android.view.View;
import android.widget.ImageView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.ui.CheckableImageView;

public class BaseCallBottomBar_ViewBinding implements Unbinder {
  /**
   * Non-null until the first unbind; it doubles as the marker that the bindings are still live.
   */
  private BaseCallBottomBar target;

  /**
   * The six clickable views are kept here, separate from the target's fields, so unbind can still
   * detach their listeners after those fields are nulled.
   */
  private View recordingView;

  private View hangupView;

  private View switchCameraView;

  private View videoView;

  private View audioView;

  private View rotateVideoView;

  public BaseCallBottomBar_ViewBinding(BaseCallBottomBar target, View source) {
    this.target = target;

    View view;
    target._menuBt = Utils.findRequiredViewAsType(source, R.id.menu, "field '_menuBt'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.recording, "field '_recordingBt' and method 'onRecordingClick'");
    target._recordingBt = Utils.castView(view, R.id.recording, "field '_recordingBt'", ImageView.class);
    recordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The recording and hangup handlers forward the clicked view because their target methods
        // take a View parameter; the other handlers pass nothing.
        target.onRecordingClick(clicked);
      }
    });
    target._speakingBt = Utils.findRequiredViewAsType(source, R.id.speaking, "field '_speakingBt'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.hangup_bt, "field '_hangupBt' and method 'onHangupClick'");
    // Hangup is stored as a plain View, so no cast or type check is needed.
    target._hangupBt = view;
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHangupClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_camera, "field '_switchBt' and method 'onSwitchCameraClick'");
    target._switchBt = Utils.castView(view, R.id.switch_camera, "field '_switchBt'", CheckableImageView.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSwitchCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_bt, "field '_videoOnBt' and method 'onVideoClick'");
    target._videoOnBt = Utils.castView(view, R.id.video_bt, "field '_videoOnBt'", CheckableImageView.class);
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_bt, "field '_audioOnBt' and method 'onAudioClick'");
    target._audioOnBt = Utils.castView(view, R.id.audio_bt, "field '_audioOnBt'", CheckableImageView.class);
    audioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAudioClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_video, "field '_rotateBt' and method 'onRotateVideoClick'");
    target._rotateBt = Utils.castView(view, R.id.rotate_video, "field '_rotateBt'", CheckableImageView.class);
    rotateVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRotateVideoClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseCallBottomBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this field before anything else makes any later unbind hit the check above.
    this.target = null;

    // Fields are nulled so the target no longer holds its views after unbinding.
    target._menuBt = null;
    target._recordingBt = null;
    target._speakingBt = null;
    target._hangupBt = null;
    target._switchBt = null;
    target._videoOnBt = null;
    target._audioOnBt = null;
    target._rotateBt = null;

    // Each stored view is non-null here, because the constructor set all six before it could
    // return.
    recordingView.setOnClickListener(null);
    recordingView = null;
    hangupView.setOnClickListener(null);
    hangupView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    audioView.setOnClickListener(null);
    audioView = null;
    rotateVideoView.setOnClickListener(null);
    rotateVideoView = null;
  }
}
