package com.welvilia.storage;

import android.view.View;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvilia.view.SegmentControlView;

public class RecordingFragment_ViewBinding implements Unbinder {
  private RecordingFragment target;

  public RecordingFragment_ViewBinding(RecordingFragment target, View source) {
    this.target = target;

    // Throws if the layout has no segment_control or it is not a SegmentControlView.
    target._segmentControl = Utils.findRequiredViewAsType(source, R.id.segment_control, "field '_segmentControl'", SegmentControlView.class);
  }

  @Override
  public void unbind() {
    RecordingFragment target = this.target;
    // A second unbind throws instead of quietly clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._segmentControl = null;
  }
}
