/*
 * Binds WebViewActivity's web view field to the layout view and clears it on unbind; a second
 * unbind throws because target is already null.
 */
package com.welvilia.main;

import android.view.View;

import app.welvilia.R;

import butterknife.internal.Utils;

import com.welvilia.base.VFragmentActivity_ViewBinding;
import com.welvilia.ui.ProgressWebView;

public class WebViewActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        super(target, source);
        this.target = target;
        // Fails at bind time if the layout lacks this id or the view is not a ProgressWebView.
        target._webview = Utils.findRequiredViewAsType(source, R.id.tips_webview, "field '_webview'", ProgressWebView.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target._webview = null;
            super.unbind();
        }
    }
}
