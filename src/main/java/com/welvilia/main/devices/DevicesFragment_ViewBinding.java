/*
 * Finds the drawOver row, the empty view, the list view and the container in the DevicesFragment
 * layout, checks each view's type and assigns it to the fragment's field. unbind nulls the four
 * fields and throws IllegalStateException on a second call.
 */
package com.welvilia.main.devices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvilia.main.settings.ButtonTextRow;
import com.welvilia.ui.EmptyView;

public class DevicesFragment_ViewBinding implements Unbinder {
  private DevicesFragment target;

  /**
   * No listeners are set here, because DevicesFragment attaches its own to these views in
   * onViewCreated and onStart.
   */
  public DevicesFragment_ViewBinding(DevicesFragment target, View source) {
    this.target = target;

    target.drawOver = Utils.findRequiredViewAsType(source, R.id.drawOver, "field 'drawOver'", ButtonTextRow.class);
    target._emptyVw = Utils.findRequiredViewAsType(source, R.id.empty_vw, "field '_emptyVw'", EmptyView.class);
    target._listVw = Utils.findRequiredViewAsType(source, R.id.listview, "field '_listVw'", ListView.class);
    target._rootView = Utils.findRequiredViewAsType(source, R.id.container, "field '_rootView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    DevicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawOver = null;
    target._emptyVw = null;
    target._listVw = null;
    target._rootView = null;
  }
}
