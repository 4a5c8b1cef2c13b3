package com.welvilia.storage;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HeaderView_ViewBinding implements Unbinder {
  public HeaderView_ViewBinding(HeaderView target, View source) {
    // The lookup still runs, so a layout without this view throws the lookup's own error before
    // the constructor's NullPointerException.
    Utils.findRequiredViewAsType(source, R.id.summary, "field '_summaryTv'", TextView.class);
    // Always fails with a NullPointerException after the lookup.
    throw null;
  }

  @Override
  public void unbind() {
    // Every call throws, since no binding is ever held.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
