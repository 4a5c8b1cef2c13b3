package analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.GcmMessengerTest;
import com.welvilia.login.GoogleLogin;
import com.welvilia.main.MainActivity;

import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.welvilia.util.XorCipher;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static Bundle lastEvent(String name) {
        Bundle found = null;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events) {
            if (name.equals(event.first)) {
                found = event.second;
            }
        }
        return found;
    }

    @Test
    public void appOpenAndLoginReachFirebaseAnalyticsAndTheLoginReportGoesAtMostEvery3Days() throws Exception {
        StandInServer server = StandInServer.start();
        AppPreferences.setHttpServer(server.url());
        AppPreferences.setRefreshToken("refresh");
        AppPreferences.setLastEmail("ann@example.com");
        AppPreferences.setLastNickname("Kitchen2");
        String encoded = XorCipher.encryptString("ann@example.com", Analytics.encodeKey);
        String userKey = "user" + encoded.substring(0, 2);

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(encoded, lastEvent("APP_OPEN").getString(userKey));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(4));
        GoogleLogin.onLoginSuccess();
        assertEquals("Kitchen2", lastEvent("LOGIN").getString("nick"));
        GcmMessengerTest.await(() -> !AppPreferences.isReportLoginExpired());
        assertEquals(encoded, server.loginReports.get(0).get("ee"));

        GoogleLogin.onLoginSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.loginReports.size());
        server.stop();
    }
}
