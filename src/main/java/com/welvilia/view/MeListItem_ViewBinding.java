package com.welvilia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class MeListItem_ViewBinding implements Unbinder {
  private MeListItem target;

  /**
   * Each lookup throws if its id is missing or of the wrong type, so view_me_item must contain all
   * ten views.
   */
  public MeListItem_ViewBinding(MeListItem target, View source) {
    this.target = target;

    target._iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field '_iconIv'", ImageView.class);
    target._descTv = Utils.findRequiredViewAsType(source, R.id.desc, "field '_descTv'", TextView.class);
    target._subDescView = Utils.findRequiredViewAsType(source, R.id.sub_desc, "field '_subDescView'", TextView.class);
    target._subIconView = Utils.findRequiredViewAsType(source, R.id.sub_icon, "field '_subIconView'", ImageView.class);
    target._arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field '_arrow'", ImageView.class);
    target._badge = Utils.findRequiredView(source, R.id.badge, "field '_badge'");
    target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
    target._rootView = Utils.findRequiredView(source, R.id.root, "field '_rootView'");
    target._switch = Utils.findRequiredViewAsType(source, R.id.toggle, "field '_switch'", SwitchButton.class);
    target._loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field '_loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MeListItem target = this.target;
    // A second unbind call fails because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views; the item's methods must not be used after unbind.
    target._iconIv = null;
    target._descTv = null;
    target._subDescView = null;
    target._subIconView = null;
    target._arrow = null;
    target._badge = null;
    target._divider = null;
    target._rootView = null;
    target._switch = null;
    target._loading = null;
  }
}
