/*
 * Adds the menu button's debounced click handler, which forwards the clicked view to onMenuClick,
 * on top of the base bottom-bar binding. The base binding runs first and binds the fields. unbind
 * detaches only the menu listener, then delegates to the base, and calling it twice throws.
 */
package com.welvilia.call.view;

import android.view.View;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CallBottomBar_ViewBinding extends BaseCallBottomBar_ViewBinding {
  private CallBottomBar target;

  private View menuView;

  public CallBottomBar_ViewBinding(CallBottomBar target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.menu, "method 'onMenuClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMenuClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CallBottomBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    menuView.setOnClickListener(null);
    menuView = null;

    super.unbind();
  }
}
