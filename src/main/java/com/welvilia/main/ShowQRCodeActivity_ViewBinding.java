/*
 * Binds ShowQRCodeActivity's QR image, subtitle and close button from the given root view, with
 * Utils failing when a required view is missing, and unbinds by nulling those fields and the close
 * listener. A binding can be unbound only once.
 */
package com.welvilia.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.base.VFragmentActivity_ViewBinding;

public class ShowQRCodeActivity_ViewBinding extends VFragmentActivity_ViewBinding {

  private ShowQRCodeActivity target;

  private View closeView;

  public ShowQRCodeActivity_ViewBinding(final ShowQRCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target._qrcodeIv = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field '_qrcodeIv'",
        ImageView.class);
    target._qrcodeSubTitle =
        Utils.findRequiredViewAsType(source, R.id.qrcode_sub_title, "field '_qrcodeSubTitle'",
            TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_close, "method 'close'");
    closeView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ShowQRCodeActivity target = this.target;
    // A second unbind throws, since target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._qrcodeIv = null;
    target._qrcodeSubTitle = null;

    // The listener is removed so the close button no longer calls into the activity.
    closeView.setOnClickListener(null);
    closeView = null;

    super.unbind();
  }
}
