/*
 * Binds BaseVideoActivity's view fields to views under the source view and wires two debounced
 * click handlers, after the parent binding has done its own part. Each lookup is required and
 * typed, so a missing id or a view of the wrong class throws at bind time instead of leaving a
 * null field. unbind undoes this in turn: it clears every field set here, detaches both listeners,
 * then lets the parent unbind.
 */
package com.welvilia.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.base.VFragmentActivity_ViewBinding;
import com.welvilia.call.view.CallLeftBar;

public class BaseVideoActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  /**
   * Held only until the first unbind, which sets it to null; a null value marks the bindings as
   * already cleared.
   */
  private BaseVideoActivity target;

  /**
   * The stop-call and HD views are kept here so unbind can detach the listeners set on them.
   */
  private View stopCallView;

  private View imageHdView;

  public BaseVideoActivity_ViewBinding(BaseVideoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target._bottomBarWrapper = Utils.findRequiredViewAsType(source, R.id.bottom_bar_wrapper, "field '_bottomBarWrapper'", FrameLayout.class);
    target._loadingContainer = Utils.findRequiredView(source, R.id.loading_container, "field '_loadingContainer'");
    target._loadingPb = Utils.findRequiredView(source, R.id.loading_pb, "field '_loadingPb'");
    target._loadingTv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field '_loadingTv'", TextView.class);
    // One lookup serves both the field and the click handler, and the description string names
    // both, so a failure message points at either use.
    view = Utils.findRequiredView(source, R.id.stop_call_bt, "field '_stopCallBt' and method 'onStopCallClick'");
    target._stopCallBt = Utils.castView(view, R.id.stop_call_bt, "field '_stopCallBt'", ImageButton.class);
    stopCallView = view;
    // The debouncing listener ignores further clicks that arrive in quick succession, so rapid
    // taps do not call onStopCallClick repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStopCallClick();
      }
    });
    target._bgCallNotifyTv = Utils.findRequiredViewAsType(source, R.id.bg_call_notify_tv, "field '_bgCallNotifyTv'", TextView.class);
    target._remoteCtn = Utils.findRequiredViewAsType(source, R.id.remote_container, "field '_remoteCtn'", FrameLayout.class);
    target._windowVw = Utils.findRequiredViewAsType(source, R.id.window, "field '_windowVw'", ViewGroup.class);
    target._leftBarWrapper = Utils.findRequiredViewAsType(source, R.id.left_bar_wrapper, "field '_leftBarWrapper'", FrameLayout.class);
    target._leftBar = Utils.findRequiredViewAsType(source, R.id.left_bar, "field '_leftBar'", CallLeftBar.class);
    target._localCtn = Utils.findRequiredViewAsType(source, R.id.local_container, "field '_localCtn'", FrameLayout.class);
    target._recIv = Utils.findRequiredView(source, R.id.rec_iv, "field '_recIv'");
    target._timerTv = Utils.findRequiredViewAsType(source, R.id.timer_tv, "field '_timerTv'", TextView.class);
    target._timerTv2 = Utils.findRequiredViewAsType(source, R.id.timer_tv2, "field '_timerTv2'", TextView.class);
    target._micTip = Utils.findRequiredView(source, R.id.tip_press_talk, "field '_micTip'");
    view = Utils.findRequiredView(source, R.id.image_hd, "field '_imageHD' and method 'onImageHdClick'");
    target._imageHD = Utils.castView(view, R.id.image_hd, "field '_imageHD'", ImageView.class);
    imageHdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageHdClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseVideoActivity target = this.target;
    // A second unbind fails fast here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._bottomBarWrapper = null;
    target._loadingContainer = null;
    target._loadingPb = null;
    target._loadingTv = null;
    target._stopCallBt = null;
    target._bgCallNotifyTv = null;
    target._remoteCtn = null;
    target._windowVw = null;
    target._leftBarWrapper = null;
    target._leftBar = null;
    target._localCtn = null;
    target._recIv = null;
    target._timerTv = null;
    target._timerTv2 = null;
    target._micTip = null;
    target._imageHD = null;

    // Detaching the listeners keeps the anonymous handlers, which capture the target, from calling
    // into an activity whose view fields are already null.
    stopCallView.setOnClickListener(null);
    stopCallView = null;
    imageHdView.setOnClickListener(null);
    imageHdView = null;

    // The parent unbind runs last and clears whatever the parent constructor bound.
    super.unbind();
  }
}
