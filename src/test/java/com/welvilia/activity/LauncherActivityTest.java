package com.welvilia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.DialogFragment;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.VieApplication;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.login.LoginActivity;
import com.welvilia.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import alert.DialogBuilder;
import app.welvilia.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void clearPreferences() {
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
    }

    @Test
    public void appStartsWithItsApplicationAndOpensTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VieApplication);
        assertEquals(RuntimeEnvironment.getApplication(), WelviLiaApp.getInstance());
        assertTrue(Robolectric.buildActivity(LauncherActivity.class).setup().get() != null);
    }

    @Test
    public void firstStartExplainsThenRequestsCameraAndMicrophoneAndGoesOnWhateverTheAnswer() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("permission dialog");
        assertTrue(dialog.getDialog().isShowing());

        dialog.getView().findViewById(R.id.continue_btn).performClick();
        shadowOf(launcher.getMainLooper()).idle();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked);

        launcher.onRequestPermissionsResult(3, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(LoginActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void signedOutLauncherOpensSignInAndFinishes() {
        AppPreferences.markFirstInstall();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void signedInLauncherOpensTheMainScreen() {
        AppPreferences.markFirstInstall();
        AppPreferences.setRefreshToken("refresh");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lockedAppShowsTheLockedDialogInsteadOfRouting() {
        AppPreferences.markFirstInstall();
        AppPreferences.setAppLocked(true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof DialogBuilder && shown.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
