package com.welvilia.main.recording;

import android.view.View;
import android.widget.Switch;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecordingSampleHeaderView_ViewBinding implements Unbinder {
  /**
   * The sync_btn lookup still throws if the view is missing, so a layout without it fails before
   * reaching the throw below.
   */
  public RecordingSampleHeaderView_ViewBinding(RecordingSampleHeaderView target, View source) {
    Switch syncSwitch = Utils.findRequiredViewAsType(source, R.id.sync_btn, "field '_syncSwitch'", Switch.class);
    // binding never completes: the lookup runs, then construction always fails
    throw null;
  }

  @Override
  public void unbind() {
    // Always throws, since no binding is ever held to release.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
