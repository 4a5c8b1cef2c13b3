package com.welvilia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvilia.login.GoogleLogin;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.network.RequestSender;
import standin.SignedIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class GcmMessengerTest {
    /**
     * FCM's side, at Volley's network: the stand-in server cannot take FCM's send, since the JDK's
     * server refuses the Authorization header the encoded key decodes to (control characters).
     * What was sent is kept; a token in unregistered is answered NotRegistered; offline, no
     * connection.
     */
    private final List<JSONObject> fcmSends = new CopyOnWriteArrayList<>();
    private final Set<String> unregistered = ConcurrentHashMap.newKeySet();
    private volatile boolean offline;

    private void takeFcmSends() {
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (offline) {
                throw new NoConnectionError();
            }
            try {
                JSONObject sent = new JSONObject(new String(request.getBody(), "UTF-8"));
                fcmSends.add(sent);
                String result = unregistered.contains(sent.optString("to")) ? "{\"error\":\"NotRegistered\"}"
                        : "{\"message_id\":\"0:1\"}";
                return new NetworkResponse(200, ("{\"results\":[" + result + "]}").getBytes("UTF-8"), false, 0,
                        Collections.<Header>emptyList());
            } catch (Exception e) {
                throw new ParseError(e);
            }
        });
        queue.start();
        ReflectionHelpers.setStaticField(RequestSender.class, "requestQueue", queue);
    }

    @Before
    public void signIn() throws Exception {
        AppPreferences.setRefreshToken("refresh");
        AppPreferences.setLastNickname("Kitchen2");
        AppPreferences.setGtalkAcct("ann@example.com");
        GoogleLogin.saveEmailPreference("ann@example.com");
        takeFcmSends();
    }

    /** Volley answers on the main thread: it runs until done holds, at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void afterSignInTheRosterGoesToTheAccountsTopic() throws Exception {
        assertTrue(FirebaseMessaging.getInstance().topics.contains("/topics/ann%example.com"));
        ((VieApplication) RuntimeEnvironment.getApplication())
                .OnRosterChanged("ann@example.com/Porch2/devicename=Pixel#ann@example.com/Porch2%%\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        await(() -> !fcmSends.isEmpty());
        JSONObject sent = fcmSends.get(0);
        assertEquals("/topics/ann%example.com", sent.getString("to"));
        assertEquals("rosters::" + VieApplication.getJid() + "\nann@example.com/Porch2%%\n",
                sent.getJSONObject("data").getString("message"));
    }

    @Test
    public void aRecipientFcmNoLongerKnowsIsRemovedFromTheAccount() throws Exception {
        CollectionReference devices = FirebaseFirestore.getInstance().collection("users/ann@example.com/devices");
        devices.document("hall-key").set(Collections.<String, Object>singletonMap("dname", "Hall"), SetOptions.merge());
        // The sign-in goes to the stand-in server; FCM's side is taken again after it.
        StandInServer server = StandInServer.start();
        ReflectionHelpers.setStaticField(RequestSender.class, "requestQueue", null);
        SignedIn.as(server, "ann@example.com");
        server.stop();
        takeFcmSends();
        WelviLiaApp.getInstance().onAppForeground();
        shadowOf(Looper.getMainLooper()).idle();
        unregistered.add("hall-token");

        GcmMessenger.sendMessage("hall-token", "signaling::{\"to\":\"Hall\"}");
        await(() -> !devices.document("hall-key").get().getResult().exists());
    }

    @Test
    public void withoutAConnectionTheMessageWaitsAndGoesOnceConnected() throws Exception {
        offline = true;
        GcmMessenger.sendMessageToDevice("porch-token", "cmd::x");
        await(() -> !AppPreferences.getAppPrefs().getString("PREF_RESEND_QUEUE", "").isEmpty());
        assertTrue(fcmSends.isEmpty());

        offline = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> fcmSends.size() == 1);
        assertEquals("porch-tokencmd::x", fcmSends.get(0).getJSONObject("data").getString("message"));
        assertFalse(fcmSends.get(0).getString("to").isEmpty());
    }
}
