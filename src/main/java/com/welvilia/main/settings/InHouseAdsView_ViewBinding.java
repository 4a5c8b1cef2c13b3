package com.welvilia.main.settings;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InHouseAdsView_ViewBinding implements Unbinder {
  public InHouseAdsView_ViewBinding(InHouseAdsView target, View source) {
    // The ads_title lookup still throws if that view is missing, before construction reaches the
    // throw below.
    TextView title = Utils.findRequiredViewAsType(source, R.id.ads_title, "field '_title'", TextView.class);
    // binding never completes: the lookup runs, then construction always fails
    throw null;
  }

  @Override
  public void unbind() {
    // Always throws, since no binding is held to release.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
