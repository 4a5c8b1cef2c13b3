package com.welvilia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import app.network.AuthTokenManager;
import standin.SignedIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class CloudPushSenderTest {
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start();
        AppPreferences.setHttpServer(server.url());
        AppPreferences.setRefreshToken("refresh");
        AppPreferences.setLastEmail("ann@example.com");
        AppPreferences.saveOauthTokenWithTime("access-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePushGoesToTheBackendAsBuiltAndItsAnswersActAsTheCodeSays() throws Exception {
        CloudPushSender.sendMessage("*", "signaling::{}", 60, false, null);
        GcmMessengerTest.await(() -> server.pushes.size() == 1);
        JSONObject sent = server.pushes.get(0);
        assertEquals("access-1", sent.getString("access_token"));
        assertEquals("*", sent.getString("device_id"));
        assertEquals(DeviceCapabilities.getDeviceKey(), sent.getJSONArray("excluded_devices").getString(0));
        assertEquals("signaling::{}", sent.getString("message"));
        assertEquals(60, sent.getInt("ttl"));

        // 5: the device is gone, so its document is deleted, and 2 s later the others hear of it.
        CollectionReference devices = FirebaseFirestore.getInstance().collection("users/ann@example.com/devices");
        devices.document("hall-key").set(Collections.<String, Object>singletonMap("dname", "Hall"), SetOptions.merge());
        SignedIn.as(server, "ann@example.com");
        server.pushReply = "{\"res\":\"5\"}";
        CloudPushSender.sendMessage("hall-key", "signaling::{}", 0, false, null);
        GcmMessengerTest.await(() -> !devices.document("hall-key").get().getResult().exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GcmMessengerTest.await(() -> server.pushes.stream()
                .anyMatch(p -> p.optString("message").contains("\"msg\":\"doc_delete\"")));

        // 2: the access token is expired, so the next request refreshes it first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        AppPreferences.saveOauthTokenWithTime("access-2");
        assertFalse(AuthTokenManager.getInstance().isTokenExpired());
        server.pushReply = "{\"res\":\"2\"}";
        CloudPushSender.sendMessage("porch-key", "signaling::{}", 0, false, null);
        GcmMessengerTest.await(() -> AuthTokenManager.getInstance().isTokenExpired());
    }
}
