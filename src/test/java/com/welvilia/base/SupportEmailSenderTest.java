package com.welvilia.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.welvilia.R;
import com.welvilia.about.AboutActivity;
import media.MediaTypes;

@RunWith(RobolectricTestRunner.class)
public class SupportEmailSenderTest {

    private static Activity activity() {
        // A named device: the e-mail's device line then needs no roster (and no network).
        AppPreferences.setCustomNick("Kitchen phone");
        // The folder is fixed once per process; each test of this host has fresh folders.
        MediaTypes.directory.mkdirs();
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void connectivityTopicRightAfterACallAsksTheCalleeForItsLogAndSendsTheEmailWithIt() throws Exception {
        // This phone called itself 30 s ago, as the call screen records it.
        AppPreferences.setRefreshToken("token");
        ((VieApplication) WelviLiaApp.getInstance()).startLogin("test");
        String callee = VieApplication.getJid();
        AppPreferences.getAppPrefs().edit().putString("PREF_LAST_CALLEE_JID", callee)
                .putLong("PREF_LAST_CALL_TIME", System.currentTimeMillis() - 30000).commit();
        Activity activity = activity();
        SupportEmailSender.openContactDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.issue).performClick();
        ShadowLooper.idleMainLooper(); // the bound clicks are debounced until the next loop
        ViewGroup issues = dialog.findViewById(R.id.login_issues_container);
        issues.getChildAt(1).findViewById(R.id.checkedbox_row).performClick();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.positive_bt).performClick();
        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.contains("send " + callee + " VSKYREMOTErequestuserlog\n"));
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2008, sent.requestCode);
        Intent mail = sent.intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@homewatch.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("lA2l "));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.welvilia.fileprovider", attachment.getAuthority());
        String info = new String(Files.readAllBytes(
                new File(MediaTypes.directory, attachment.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        assertTrue(info, info.contains("Device: Kitchen phone\nModel: "));
        assertTrue(info.contains("=========== Callee Log ==========="));
    }

    @Test
    public void noTopicIsTaggedAsOtherAndTheLinksOpenTheWebPageScreen() {
        Activity activity = activity();
        SupportEmailSender.openContactDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.online_faq).performClick();
        assertEquals("https://homewatch.example/faq.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("com.welvilia.EXTRA_URL"));
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.online_manual).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://homewatch.example/manual.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("com.welvilia.EXTRA_URL"));

        dialog.findViewById(R.id.positive_bt).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("lDl "));
    }
}
