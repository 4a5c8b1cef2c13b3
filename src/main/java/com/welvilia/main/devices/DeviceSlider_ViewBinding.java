/*
 * Finds the video, recording and remote icon views and the container in a DeviceSlider's layout,
 * stores them in the slider's fields, and sends clicks on each of the three icons to the slider's
 * single onClick method. unbind undoes this by nulling the fields and detaching the listeners.
 * Because unbind clears target first, a second call throws IllegalStateException.
 */
package com.welvilia.main.devices;

import android.view.View;
import android.widget.ImageView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceSlider_ViewBinding implements Unbinder {
  private DeviceSlider target;

  /**
   * The three icon views are also kept here so that unbind can remove their click listeners after
   * the slider's own fields have been nulled.
   */
  private View videoView;

  private View recordingView;

  private View remoteView;

  public DeviceSlider_ViewBinding(final DeviceSlider target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.video_iv, "field 'videoIv' and method 'onClick'");
    target.videoIv = Utils.castView(view, R.id.video_iv, "field 'videoIv'", ImageView.class);
    videoView = view;
    // All three icons share target.onClick, so that method has to tell them apart by the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.recording_iv, "field 'recordingIv' and method 'onClick'");
    target.recordingIv = Utils.castView(view, R.id.recording_iv, "field 'recordingIv'", ImageView.class);
    recordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_iv, "field 'remoteIv' and method 'onClick'");
    target.remoteIv = Utils.castView(view, R.id.remote_iv, "field 'remoteIv'", ImageView.class);
    remoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The container is bound as a plain View and gets no click listener.
    target._container = Utils.findRequiredView(source, R.id.container, "field '_container'");
  }

  @Override
  public void unbind() {
    DeviceSlider target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoIv = null;
    target.recordingIv = null;
    target.remoteIv = null;
    target._container = null;

    videoView.setOnClickListener(null);
    videoView = null;
    recordingView.setOnClickListener(null);
    recordingView = null;
    remoteView.setOnClickListener(null);
    remoteView = null;
  }
}
