package com.welvilia.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welvilia.about.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private static final String WEB_STORE = "https://play.google.com/store/apps/details?id=app.welvilia";

    @Test
    public void shareOffersTheStoreLinkInTheChooser() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShareHelper.shareAppLink(activity, false);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Turn a spare phone into a security camera: " + WEB_STORE
                + "&referrer=utm_source%3Dandroid_share", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppOrWithoutOneTheWebStore() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShareHelper.openStorePage(activity);
        assertEquals("market://details?id=app.welvilia",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // No store app: nothing answers the market link.
        Context noStore = new ContextWrapper(activity) {
            @Override public void startActivity(Intent intent) {
                if ("market".equals(intent.getScheme())) throw new ActivityNotFoundException();
                super.startActivity(intent);
            }
        };
        ShareHelper.openStorePage(noStore);
        assertEquals(WEB_STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
