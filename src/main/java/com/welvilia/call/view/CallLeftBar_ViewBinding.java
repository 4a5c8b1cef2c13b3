package com.welvilia.call.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.ui.CheckableImageView;

/**
 * Binds the left bar's views and clicks; rotate_video gets a click handler only.
 */
public class CallLeftBar_ViewBinding implements Unbinder {
  private CallLeftBar target;

  private View audioView;

  private View videoView;

  private View flashView;

  private View nightVisionView;

  private View rotateVideoView;

  public CallLeftBar_ViewBinding(CallLeftBar target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.audio_bt, "field '_audioOnBt' and method 'onAudioClick'");
    target._audioOnBt = Utils.castView(view, R.id.audio_bt, "field '_audioOnBt'", CheckableImageView.class);
    audioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAudioClick();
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
    target._nightVisionSb = Utils.findRequiredViewAsType(source, R.id.nightvision_sb, "field '_nightVisionSb'", AppCompatSeekBar.class);
    target._layoutSb = Utils.findRequiredViewAsType(source, R.id.layout_sb, "field '_layoutSb'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.toggle_flash, "field '_flashBt' and method 'onFlashClick'");
    target._flashBt = Utils.castView(view, R.id.toggle_flash, "field '_flashBt'", CheckableImageView.class);
    flashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFlashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_nightvision, "field '_nightVisionBt' and method 'onNightVisionClick'");
    target._nightVisionBt = Utils.castView(view, R.id.toggle_nightvision, "field '_nightVisionBt'", CheckableImageView.class);
    nightVisionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNightVisionClick();
      }
    });
    target._callMenuBar = Utils.findRequiredViewAsType(source, R.id.call_menu_bar, "field '_callMenuBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rotate_video, "method 'onRotateVideoClick'");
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
    CallLeftBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._audioOnBt = null;
    target._videoOnBt = null;
    target._nightVisionSb = null;
    target._layoutSb = null;
    target._flashBt = null;
    target._nightVisionBt = null;
    target._callMenuBar = null;

    audioView.setOnClickListener(null);
    audioView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    flashView.setOnClickListener(null);
    flashView = null;
    nightVisionView.setOnClickListener(null);
    nightVisionView = null;
    rotateVideoView.setOnClickListener(null);
    rotateVideoView = null;
  }
}
