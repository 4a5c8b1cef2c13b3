/*
 * Binds ButtonTextRow's five child views by id, checking the type of four of them. unbind nulls
 * them all. No click listeners are attached, so unbinding only drops references.
 */
package com.welvilia.main.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ButtonTextRow_ViewBinding implements Unbinder {
  private ButtonTextRow target;

  public ButtonTextRow_ViewBinding(ButtonTextRow target, View source) {
    this.target = target;

    target._titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field '_titleTv'", TextView.class);
    target._subtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv, "field '_subtitleTv'", TextView.class);
    target._checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field '_checkbox'", CheckBox.class);
    target._arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field '_arrow'", ImageView.class);
    // The divider is bound as a plain View, so any view type with this id is accepted.
    target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
  }

  @Override
  public void unbind() {
    ButtonTextRow target = this.target;
    // The first unbind clears target, so a second call throws here instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._titleTv = null;
    target._subtitleTv = null;
    target._checkbox = null;
    target._arrow = null;
    target._divider = null;
  }
}
