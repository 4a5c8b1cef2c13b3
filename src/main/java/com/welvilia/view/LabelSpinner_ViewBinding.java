package com.welvilia.view;

import android.view.View;
import android.widget.Spinner;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LabelSpinner_ViewBinding implements Unbinder {
  private LabelSpinner target;

  public LabelSpinner_ViewBinding(LabelSpinner target, View source) {
    this.target = target;

    // Throws if the layout has no Spinner with this id.
    target._spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field '_spinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    LabelSpinner target = this.target;
    // A second unbind call fails because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._spinner = null;
  }
}
