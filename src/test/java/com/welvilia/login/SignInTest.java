package com.welvilia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.VieApplication;
import com.welvilia.main.MainActivity;
import com.welvilia.sender.LoginCallbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.AuthTokenManager;
import app.network.RequestSender;
import app.welvilia.R;
import standin.StandInServer;

/** Google sign-in end to end on the stand-in server and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static final String EMAIL = "owner@example.com";
    static final String TOKEN_POST = "POST www.googleapis.com/oauth2/v4/token";
    private StandInServer server;
    private LoginActivity login;

    @Before
    public void startServer() throws Exception {
        ShadowViEAndroidJavaAPIPlayFile.reset();
        AppPreferences.getPrefs().edit().clear().commit();
        AppPreferences.getAppPrefs().edit().clear().commit();
        RequestSender.setEnabled(true);
        server = StandInServer.start();
        AppPreferences.setHttpServer(server.url());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.chrome";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The sign-in button opens the Custom Tab; the browser answers with the redirect. */
    private Intent browse(String answer) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in_btn).performClick();
        Intent tab = shadowOf(login).getNextStartedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        Uri page = tab.getData();
        Uri redirect = Uri.parse(page.getQueryParameter("redirect_uri") + "?" + answer + "&scope="
                + Uri.encode(page.getQueryParameter("scope")));
        Activity callback = Robolectric.buildActivity(LoginCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        return shadowOf(callback).getNextStartedActivity();
    }

    private MainActivity signIn() {
        Intent next = browse("code=" + server.authorize(EMAIL, "Ann", "Owner"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> !VieApplication.getJid().isEmpty());
        return main;
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void signInGoesFromTheSignInScreenToTheMainScreenWithTheDeviceSignedIn() {
        signIn();
        assertEquals(EMAIL, AppPreferences.getLastEmail());
        assertEquals("Ann", AppPreferences.getAppPrefs().getString("PREF_USER_FNAME", ""));
        assertTrue(AppPreferences.isLoggedIn());
        assertFalse(AppPreferences.getLastOauthToken().isEmpty());
        assertFalse(AppPreferences.getIdToken().isEmpty());
        assertTrue(AppPreferences.hasDrive());
        assertEquals(EMAIL + "/" + AppPreferences.getLastNickname() + "%%", VieApplication.getJid());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSignInAsAnotherAccountSignsInToTheRelayAsThatAccount() {
        signIn();
        Intent next = browse("code=" + server.authorize("second@example.com", "Bo", "Second"));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> VieApplication.getJid().startsWith("second@example.com/"));
    }

    @Test
    public void aRefusedSignInShowsTheFailureAndTheButtonIsReadyAgain() {
        Intent back = browse("error=access_denied");
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, browse("code=not-issued")).setup().get();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isLoggedIn());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertTrue(again.findViewById(R.id.sign_in_btn).isEnabled());
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceForTheParkedRequestsAndARefusedRefreshStopsSending() {
        signIn();
        int tokenPosts = server.received.lastIndexOf(TOKEN_POST);
        List<String> answers = new ArrayList<>();
        expireToken();
        assertFalse(RequestSender.sendAuthenticated(userInfo(answers), "first"));
        assertFalse(RequestSender.sendAuthenticated(userInfo(answers), "second"));
        waitFor(() -> answers.size() == 2);
        assertEquals(2, answers.stream().filter(a -> a.contains(EMAIL)).count());
        assertEquals(1, server.received.subList(tokenPosts + 1, server.received.size()).stream()
                .filter(TOKEN_POST::equals).count());
        assertFalse(AuthTokenManager.getInstance().isTokenExpired());

        AppPreferences.setRefreshToken("revoked");
        expireToken();
        RequestSender.sendAuthenticated(userInfo(answers), "third");
        waitFor(() -> !RequestSender.isEnabled());
        assertFalse(RequestSender.sendAuthenticated(userInfo(answers), "fourth"));
    }

    /** The access token was got an hour ago (on the app's clock). */
    private static void expireToken() {
        long got = AppPreferences.getAppPrefs().getLong("PREF_LAST_GTOKEN_TIME", 0L);
        AppPreferences.saveLongToAppPrefs("PREF_LAST_GTOKEN_TIME", got - 3600_000L);
    }

    /** An authenticated request that carries the access token current when it is sent. */
    private static Request<String> userInfo(List<String> answers) {
        return new StringRequest(Request.Method.GET, "https://www.googleapis.com/oauth2/v3/userinfo",
                answers::add, error -> answers.add("error")) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return java.util.Collections.singletonMap("Authorization", "Bearer " + AppPreferences.getLastOauthToken());
            }
        };
    }

    @Test
    public void logoutFromTheMainMenuSignsTheEngineOutAndOpensSignIn() {
        MainActivity main = signIn();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_menu));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);

        assertEquals("", VieApplication.getJid());
        assertFalse(AppPreferences.isLoggedIn());
        assertEquals("", AppPreferences.getLastOauthToken());
        assertEquals("", AppPreferences.getLastEmail());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
