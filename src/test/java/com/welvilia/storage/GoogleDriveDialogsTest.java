package com.welvilia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveDialogsTest {

    @Test
    public void withoutDriveAccessTheDialogOffersTheGoogleSignIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleDriveDialogs.showNoGoogleDriveDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView grant = dialog.findViewById(R.id.positive_bt);
        assertEquals(activity.getString(R.string.grant_access), grant.getText().toString());

        grant.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signIn.getAction());
        assertTrue(signIn.getDataString().contains(activity.getString(R.string.oauth_redirect)));
        assertFalse(dialog.isShowing());
    }
}
