/*
 * Assigns the eleven views of a recording row to the RecordingViewHolder's fields. Each view is
 * looked up by id in the source view and checked against the field's type. Unbind sets all eleven
 * back to null. No listeners are set here; the holder adds its own after binding.
 */
package com.welvilia.storage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecordingViewHolder_ViewBinding implements Unbinder {
  private RecordingViewHolder target;

  public RecordingViewHolder_ViewBinding(RecordingViewHolder target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws with the quoted field name in the message. A layout
    // lacking any of these views therefore fails when the row is created.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.motion = Utils.findRequiredViewAsType(source, R.id.motion, "field 'motion'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loading'", ProgressBar.class);
    target.downloading = Utils.findRequiredViewAsType(source, R.id.downloading_pb, "field 'downloading'", ProgressBar.class);
    target.textR1 = Utils.findRequiredViewAsType(source, R.id.text_r1, "field 'textR1'", TextView.class);
    target.textR2 = Utils.findRequiredViewAsType(source, R.id.text_r2, "field 'textR2'", TextView.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.layout_card, "field 'card'", CardView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecordingViewHolder target = this.target;
    // A second unbind throws instead of repeating the clears.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.motion = null;
    target.play = null;
    target.state = null;
    target.share = null;
    target.loading = null;
    target.downloading = null;
    target.textR1 = null;
    target.textR2 = null;
    target.card = null;
    target.layout = null;
  }
}
