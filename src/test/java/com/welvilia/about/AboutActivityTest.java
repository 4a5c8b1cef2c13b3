package com.welvilia.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.welvilia.base.AppUpdateChecker;
import com.welvilia.main.WebViewActivity;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsVersionLicencesAndOpensItsPages() {
        AppUpdateChecker.getInstance().parseVersionInfo(null); // no newer version known
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView version = about.findViewById(R.id.version_tv);
        assertEquals("Version 0.0.02", version.getText().toString());

        // The engine stand-in holds no licences, so the dialog has the title and an empty body.
        version.performClick();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertEquals("Welvilia v0.0.02",
                ((TextView) licences.findViewById(R.id.title_tv)).getText().toString());
        licences.dismiss();

        about.findViewById(R.id.terms_of_service).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://vendor.example/tos.html", page.getStringExtra("com.welvilia.EXTRA_URL"));
        ShadowLooper.idleMainLooper(); // the bound clicks are debounced until the next loop
        about.findViewById(R.id.privacy_poilcy).performClick();
        assertEquals("https://vendor.example/privacy.html",
                shadowOf(about).getNextStartedActivity().getStringExtra("com.welvilia.EXTRA_URL"));

        ShadowLooper.idleMainLooper();
        about.findViewById(R.id.check_updates).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());
    }
}
