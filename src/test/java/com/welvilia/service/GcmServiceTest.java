package com.welvilia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.VieApplication;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Message;
import com.welvilia.storage.PersistentUnreadCounter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.EventBus;
import event.RosterEvent;
import events.CommandEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class GcmServiceTest {

    public static class Heard implements EventBus.EventListener {
        final List<CommandEvent> commands = new ArrayList<>();

        public void onEventMainThread(CommandEvent event) {
            commands.add(event);
        }
    }

    /** FCM delivers a push of the account's topic to the service. */
    private static void deliver(String message) {
        Intent push = new Intent().putExtra("from", "/topics/ann%example.com").putExtra("message", message);
        Robolectric.buildService(GcmService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() {
        AppPreferences.setRefreshToken("refresh");
        AppPreferences.setLastEmail("ann@example.com");
        AppPreferences.setLastNickname("Kitchen2");
    }

    public static class Rosters implements EventBus.EventListener {
        int count;

        public void onEventMainThread(RosterEvent event) {
            count++;
        }
    }

    @Test
    public void aRosterWithoutThisDevicePingsTheEngineAndWithoutAnAckSignsInAgain() {
        AppPreferences.setCachedUserId("ann@example.com");
        Rosters rosters = new Rosters();
        EventBus.register(rosters);
        ((VieApplication) RuntimeEnvironment.getApplication()).startLogin("test");
        shadowOf(Looper.getMainLooper()).idle();
        int signedIn = rosters.count;
        assertTrue(signedIn > 0);

        // The relay has dropped this device, so its ping goes unanswered.
        ShadowViEAndroidJavaAPIPlayFile.signOut(VieApplication.getJid());
        deliver("rosters::ann@example.com/Porch2%%\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.contains("sendping\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(signedIn + 1, rosters.count);
    }

    @Test
    public void theNewTokenIsStored() {
        Robolectric.buildService(GcmService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), AppPreferences.getFirebaseToken());
    }

    @Test
    public void aSignalReachesTheDeviceRegistryWhichStoresTheAlarm() throws Exception {
        JSONObject alarm = new JSONObject().put("type", 7).put("extra", "").put("dname", "Porch2")
                .put("time", System.currentTimeMillis());
        deliver("signaling::" + new JSONObject().put("from", "porch-key").put("msg", "alarmmsg")
                .put("data", alarm.toString()));
        List<Message> messages = DaoHelper.get().getMessages();
        assertEquals("Porch", messages.get(messages.size() - 1).getNickname());
    }

    @Test
    public void aNewRecordingOfAnotherDeviceRaisesItsUnreadCountAndPostsTheCommand() {
        Heard heard = new Heard();
        EventBus.register(heard);
        deliver("new_recording::Porch2&&&Porch_2026.mp4");
        assertEquals(1, PersistentUnreadCounter.getInstance().getUnreadCount("Porch_2026.mp4"));
        assertEquals("Porch_2026.mp4", heard.commands.get(0).file);
    }
}
