package com.welvilia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.welvilia.R;
import app.welvilia.util.AppNavigator;
import com.welvilia.about.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void helpLoadsTheManualInTheWebPageScreenWithJavaScript() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppNavigator.showHelp(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();

        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = screen.findViewById(R.id.tips_webview);
        assertEquals("https://docs.example/manual.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
