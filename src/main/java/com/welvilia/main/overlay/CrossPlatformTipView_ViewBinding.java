/*
 * Wires the tip view's close control. The constructor finds tip_close in the source view, throwing
 * if it is absent, and attaches a debounced listener that calls target.close. unbind removes that
 * listener and drops both references, and can run only once.
 */
package com.welvilia.main.overlay;

import android.view.View;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CrossPlatformTipView_ViewBinding implements Unbinder {
  private CrossPlatformTipView target;

  private View tipCloseView;

  public CrossPlatformTipView_ViewBinding(final CrossPlatformTipView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tip_close, "method 'close'");
    tipCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    // The first unbind nulls target, so any repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tipCloseView.setOnClickListener(null);
    tipCloseView = null;
  }
}
