package com.welvilia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.welvilia.R;
import com.welvilia.about.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {

    /** Sets "latestVersion" the way the app's defaults are set, and lets the app read it. */
    private static Activity remoteConfigWithLatest(String latestVersion) {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        if (FirebaseApp.getApps(activity).isEmpty()) {
            FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("welvilia").build());
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.<String, Object>singletonMap("latestVersion", latestVersion));
        RemoteConfigManager.getInstance().init();
        AppUpdateChecker.getInstance().check();
        return activity;
    }

    @Test
    public void newerVersionShowsTheDialogUpdateOpensTheLinkAndIsRemembered() {
        Activity activity = remoteConfigWithLatest("{\"v\":105,\"link\":\"https://homewatch.example/new.apk\"}");
        AppUpdateChecker.getInstance().showUpdateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.negative_bt).getVisibility());

        dialog.findViewById(R.id.positive_bt).performClick();
        assertEquals("https://homewatch.example/new.apk",
                shadowOf(activity).getNextStartedActivity().getStringExtra("com.welvilia.EXTRA_URL"));
        assertFalse(AppUpdateChecker.getInstance().isUpdateRequired());
    }

    @Test
    public void requiredUpdateHasNoNotNowAndStaysRequired() {
        Activity activity = remoteConfigWithLatest("{\"v\":106,\"required\":true}");
        AppUpdateChecker.getInstance().showUpdateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_bt).getVisibility());
        dialog.findViewById(R.id.positive_bt).performClick();
        assertTrue(AppUpdateChecker.getInstance().isUpdateRequired());
    }

    @Test
    public void versionThatIsNotNewerShowsNothing() {
        Activity activity = remoteConfigWithLatest("{\"v\":2}");
        AppUpdateChecker.getInstance().showUpdateDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
