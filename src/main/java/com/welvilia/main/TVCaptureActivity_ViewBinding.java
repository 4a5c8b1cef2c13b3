/*
 * Connects a TVCaptureActivity to its layout. The constructor stores the scanner view in the
 * activity and routes close-button clicks to close(). unbind undoes both, and it may run only
 * once.
 */
package com.welvilia.main;

import android.view.View;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mylhyl.zxing.scanner.ScannerView;
import com.welvilia.base.VFragmentActivity_ViewBinding;

public class TVCaptureActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    private TVCaptureActivity target;
    private View viewClose;

    public TVCaptureActivity_ViewBinding(TVCaptureActivity target, View source) {
        super(target, source);
        this.target = target;
        target._scannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field '_scannerView'", ScannerView.class);
        View view = Utils.findRequiredView(source, R.id.bt_close, "method 'close'");
        this.viewClose = view;
        // The debouncing listener drops rapid repeat taps, so one quick double tap does not call
        // close() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        TVCaptureActivity target = this.target;
        if (target == null) {
            // The first unbind nulls target, so a second call ends up here.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target._scannerView = null;
            // Removing the listener drops the button's hold on the activity.
            this.viewClose.setOnClickListener(null);
            this.viewClose = null;
            super.unbind();
        }
    }
}
