package standin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.GcmMessengerTest;
import com.welvilia.login.GoogleLogin;

/**
 * Tests' sign-in on the stand-in server: the browser's part is taken as done (the account signed
 * in at Google and the redirect brought the code the server issued), and the app's own sign-in
 * runs from there: token exchange, profile, device registry and relay.
 */
public final class SignedIn {

    public static void as(StandInServer server, String email) throws InterruptedException {
        AppPreferences.setHttpServer(server.url());
        AppPreferences.setUserFname("");
        GoogleLogin.requestAuthToken(null, server.authorize(email, "Ann", "User"));
        // The profile's given name is stored as the app takes the profile in.
        GcmMessengerTest.await(() -> "Ann".equals(AppPreferences.getAppPrefs().getString("PREF_USER_FNAME", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(email, AppPreferences.getLastEmail());
    }
}
