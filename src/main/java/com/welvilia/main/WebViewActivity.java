/*
 * Single-page browser screen: onCreate reads the URL from the launching intent, then configures
 * the web view and loads that URL.
 */
package com.welvilia.main;

import android.os.Bundle;
import android.webkit.WebSettings;

import app.welvilia.R;

import butterknife.BindView;

import com.welvilia.base.VFragmentActivity;
import com.welvilia.ui.ProgressWebView;

/**
 * Loads the URL given in the "com.welvilia.EXTRA_URL" extra, with JavaScript on.
 */
public class WebViewActivity extends VFragmentActivity {
    @BindView(R.id.tips_webview)
    ProgressWebView _webview;
    String url;

    public WebViewActivity() {
    }

    /**
     * Must run after url is assigned, because it loads whatever url holds at call time.
     */
    private void configureWebView() {
        WebSettings settings = this._webview.getSettings();
        // JavaScript is on, and pages with no declared charset are read as UTF-8.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        this._webview.loadUrl(this.url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = this.getIntent().getStringExtra("com.welvilia.EXTRA_URL");
        this.configureWebView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_tips;
    }
}
