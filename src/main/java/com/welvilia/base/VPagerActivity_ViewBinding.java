/*
 * Adds a required pager binding to the parent's toolbar bindings, so a layout without R.id.pager
 * makes construction throw. unbind clears the pager before the parent clears its own fields.
 */
package com.welvilia.base;

import android.view.View;

import app.welvilia.R;

import butterknife.internal.Utils;

import com.duolingo.open.rtlviewpager.RtlViewPager;

public class VPagerActivity_ViewBinding extends VFragmentActivity_ViewBinding {
  private VPagerActivity target;

  public VPagerActivity_ViewBinding(VPagerActivity target, View source) {
    super(target, source);

    this.target = target;

    target._pager = Utils.findRequiredViewAsType(source, R.id.pager, "field '_pager'", RtlViewPager.class);
  }

  @Override
  public void unbind() {
    VPagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._pager = null;

    super.unbind();
  }
}
