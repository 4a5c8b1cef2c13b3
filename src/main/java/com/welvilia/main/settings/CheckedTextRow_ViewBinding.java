/*
 * Binds CheckedTextRow's eleven child views by id and attaches debounced click listeners to three
 * of them. The row container calls onRowClicked with the clicked view, the plan icon calls
 * onBuyClicked, and the not-supported marker calls onNotSupportClicked. Each clickable view is
 * also kept in a field of its own. That lets unbind null every target field first and then detach
 * the three listeners.
 */
package com.welvilia.main.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class CheckedTextRow_ViewBinding implements Unbinder {
  private CheckedTextRow target;

  private View rowView;

  private View planIconView;

  private View notSupportView;

  public CheckedTextRow_ViewBinding(final CheckedTextRow target, View source) {
    this.target = target;

    // This local is reused for each clickable view: found once, cast to the field's type, saved
    // for unbind, then given its listener.
    View view;
    target._iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field '_iconIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.checkedbox_row, "field '_checkedBoxRow' and method 'onRowClicked'");
    target._checkedBoxRow = Utils.castView(view, R.id.checkedbox_row, "field '_checkedBoxRow'", LinearLayout.class);
    rowView = view;
    // The debouncing listener filters out rapid repeat taps, so they do not each reach
    // onRowClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the row container itself. onRowClicked receives it and hands it to onBuyClicked in
        // its last branch.
        target.onRowClicked(v);
      }
    });
    target._titleArea = Utils.findRequiredViewAsType(source, R.id.title_area, "field '_titleArea'", LinearLayout.class);
    target._titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field '_titleTv'", TextView.class);
    target._subtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv, "field '_subtitleTv'", TextView.class);
    // The switch is looked up as the switch-button library class, so a plain CheckBox with this id
    // would make the lookup throw.
    target._checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field '_checkBox'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.plan_icon, "field '_planIcon' and method 'onBuyClicked'");
    target._planIcon = Utils.castView(view, R.id.plan_icon, "field '_planIcon'", ImageView.class);
    planIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.not_support_btn, "field '_notSupportBt' and method 'onNotSupportClicked'");
    target._notSupportBt = Utils.castView(view, R.id.not_support_btn, "field '_notSupportBt'", ImageView.class);
    notSupportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotSupportClicked();
      }
    });
    // The edit button gets no listener here. CheckedTextRow.setEditBtnClickable sets one, and
    // onRowClicked fires it through performClick.
    target._editBtn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field '_editBtn'", ImageView.class);
    target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
    target._loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field '_loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CheckedTextRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._iconIv = null;
    target._checkedBoxRow = null;
    target._titleArea = null;
    target._titleTv = null;
    target._subtitleTv = null;
    target._checkBox = null;
    target._planIcon = null;
    target._notSupportBt = null;
    target._editBtn = null;
    target._divider = null;
    target._loading = null;

    // The listeners are detached through the saved view references, because the target's fields
    // were already nulled above.
    rowView.setOnClickListener(null);
    rowView = null;
    planIconView.setOnClickListener(null);
    planIconView = null;
    notSupportView.setOnClickListener(null);
    notSupportView = null;
  }
}
