/*
 * Binds the ads title TextView into InHouseAdsView's _title field, and unbind nulls that field
 * again. A second unbind throws.
 */
package com.welvilia.main.settings;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InHouseAdsView_ViewBinding implements Unbinder {
  private InHouseAdsView target;

  public InHouseAdsView_ViewBinding(InHouseAdsView target, View source) {
    this.target = target;

    // The ads_title lookup throws if that view is missing or is not a TextView.
    target._title = Utils.findRequiredViewAsType(source, R.id.ads_title, "field '_title'", TextView.class);
  }

  @Override
  public void unbind() {
    InHouseAdsView target = this.target;
    // target is cleared before the field, so any later unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._title = null;
  }
}
