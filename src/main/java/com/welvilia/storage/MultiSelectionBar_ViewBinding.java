/*
 * Connects a MultiSelectionBar to its inflated layout. It assigns the count text, vertical bar and
 * upload image to the bar's fields. Debounced clicks on upload, cancel and delete are routed to
 * onButtonClicked, which receives the tapped view and picks the action from its id. The three
 * click targets are kept in fields so unbind can detach their listeners after it nulls the bar's
 * fields.
 */
package com.welvilia.storage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MultiSelectionBar_ViewBinding implements Unbinder {
  private MultiSelectionBar target;

  private View viewUpload;

  private View viewCancel;

  private View viewDelete;

  public MultiSelectionBar_ViewBinding(final MultiSelectionBar target, View source) {
    this.target = target;

    View view;
    target._countTv = Utils.findRequiredViewAsType(source, R.id.count_tv, "field '_countTv'", TextView.class);
    target._verticalBar = Utils.findRequiredViewAsType(source, R.id.vertical_bar, "field '_verticalBar'", TextView.class);
    // Upload is both a field and a click target. It is found once as a plain View, cast to
    // ImageView for the field, and reused for the listener. castView throws if the view is not an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.upload, "field '_uploadBt' and method 'onButtonClicked'");
    target._uploadBt = Utils.castView(view, R.id.upload, "field '_uploadBt'", ImageView.class);
    viewUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes on the tapped view, so onButtonClicked can switch on its id.
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onButtonClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onButtonClicked'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MultiSelectionBar target = this.target;
    // Stops a second unbind, which would otherwise call setOnClickListener on the already nulled
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._countTv = null;
    target._verticalBar = null;
    target._uploadBt = null;

    viewUpload.setOnClickListener(null);
    viewUpload = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
