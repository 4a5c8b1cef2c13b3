/*
 * Binds and clears the toolbar views of VFragmentActivity for ButterKnife. Both are optional, so a
 * layout without them leaves the fields null, which setupToolbar allows for. unbind nulls the
 * fields and throws if called a second time.
 */
package com.welvilia.base;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VFragmentActivity_ViewBinding implements Unbinder {
  private VFragmentActivity target;

  public VFragmentActivity_ViewBinding(VFragmentActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._toolbarUser = Utils.findOptionalViewAsType(source, R.id.toolbar_user, "field '_toolbarUser'", TextView.class);
  }

  @Override
  public void unbind() {
    VFragmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._toolbarUser = null;
  }
}
