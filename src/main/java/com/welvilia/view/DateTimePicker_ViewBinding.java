package com.welvilia.view;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DateTimePicker_ViewBinding implements Unbinder {
  private DateTimePicker target;

  /**
   * Throws if either picker id is missing from the inflated layout or has the wrong type.
   */
  public DateTimePicker_ViewBinding(DateTimePicker target, View source) {
    this.target = target;

    target._datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field '_datePicker'", DatePicker.class);
    target._timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field '_timePicker'", TimePicker.class);
  }

  @Override
  public void unbind() {
    DateTimePicker target = this.target;
    // Unbinding twice is an error; the target reference is cleared first so a second call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._datePicker = null;
    target._timePicker = null;
  }
}
