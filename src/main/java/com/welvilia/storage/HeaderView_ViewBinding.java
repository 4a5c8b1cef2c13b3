/*
 * Finds the summary view, requires it to be a TextView, and stores it in the HeaderView's
 * _summaryTv field. Unbind nulls that field and throws if the bindings were already cleared.
 */
package com.welvilia.storage;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HeaderView_ViewBinding implements Unbinder {
  private HeaderView target;

  public HeaderView_ViewBinding(HeaderView target, View source) {
    this.target = target;

    // Throws if summary is missing or is not a TextView.
    target._summaryTv = Utils.findRequiredViewAsType(source, R.id.summary, "field '_summaryTv'", TextView.class);
  }

  @Override
  public void unbind() {
    HeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._summaryTv = null;
  }
}
