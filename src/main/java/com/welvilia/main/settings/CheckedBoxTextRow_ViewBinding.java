/*
 * Binds CheckedBoxTextRow's children and routes taps on the checkedbox_row view to onRowClicked
 * through a debounced listener. The row view serves both as the _checkedBoxRow field and as the
 * click source, so it is looked up once and then cast. unbind nulls every field and then removes
 * the listener.
 */
package com.welvilia.main.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CheckedBoxTextRow_ViewBinding implements Unbinder {
  private CheckedBoxTextRow target;

  private View rowView;

  public CheckedBoxTextRow_ViewBinding(final CheckedBoxTextRow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.checkedbox_row, "field '_checkedBoxRow' and method 'onRowClicked'");
    // castView throws if the view found for this id is not a LinearLayout.
    target._checkedBoxRow = Utils.castView(view, R.id.checkedbox_row, "field '_checkedBoxRow'", LinearLayout.class);
    // Kept apart from the target's field so unbind can still reach the view after the target's
    // fields are nulled.
    rowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRowClicked();
      }
    });
    target._titleArea = Utils.findRequiredViewAsType(source, R.id.title_area, "field '_titleArea'", LinearLayout.class);
    target._titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field '_titleTv'", TextView.class);
    target._subtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv, "field '_subtitleTv'", TextView.class);
    target._checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field '_checkBox'", CheckBox.class);
    target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
  }

  @Override
  public void unbind() {
    CheckedBoxTextRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._checkedBoxRow = null;
    target._titleArea = null;
    target._titleTv = null;
    target._subtitleTv = null;
    target._checkBox = null;
    target._divider = null;

    // Without this, the row view would keep a listener that still captures the target row.
    rowView.setOnClickListener(null);
    rowView = null;
  }
}
