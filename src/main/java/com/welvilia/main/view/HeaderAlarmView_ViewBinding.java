/*
 * Attaches a debounced click listener to the alarm button that calls the view's onAlarmClick, and
 * removes it again on unbind; no view fields are bound.
 */
package com.welvilia.main.view;

import android.view.View;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HeaderAlarmView_ViewBinding implements Unbinder {
  private HeaderAlarmView target;

  private View alarmBtnView;

  public HeaderAlarmView_ViewBinding(final HeaderAlarmView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.alarm_btn, "method 'onAlarmClick'");
    alarmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlarmClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is checked and cleared directly since no target fields need resetting; a second
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    alarmBtnView.setOnClickListener(null);
    alarmBtnView = null;
  }
}
