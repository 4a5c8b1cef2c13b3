/*
 * Binds the sync_btn Switch into the header view's _syncSwitch field on construction, and unbind
 * nulls that field again.
 */
package com.welvilia.main.recording;

import android.view.View;
import android.widget.Switch;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecordingSampleHeaderView_ViewBinding implements Unbinder {
  private RecordingSampleHeaderView target;

  /**
   * The sync_btn lookup throws if the view is missing or is not a Switch.
   */
  public RecordingSampleHeaderView_ViewBinding(RecordingSampleHeaderView target, View source) {
    this.target = target;

    target._syncSwitch = Utils.findRequiredViewAsType(source, R.id.sync_btn, "field '_syncSwitch'", Switch.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local so this.target can be cleared before the field is nulled. A
    // repeat call finds null and throws.
    RecordingSampleHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._syncSwitch = null;
  }
}
