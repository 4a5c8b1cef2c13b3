package com.welvilia.main.view;

import android.view.View;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds only the alarm button view and keeps no reference to the target.
 */
public class HeaderAlarmView_ViewBinding implements Unbinder {
  private View alarmBtnView;

  public HeaderAlarmView_ViewBinding(final HeaderAlarmView target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.alarm_btn, "method 'onAlarmClick'");
    alarmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // no click handler is wired; a click fails with a NullPointerException
        throw null;
      }
    });
  }

  @Override
  public void unbind() {
    // these bindings can never be cleared
    throw new IllegalStateException("Bindings already cleared.");
  }
}
