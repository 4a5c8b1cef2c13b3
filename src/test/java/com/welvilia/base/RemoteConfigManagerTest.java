package com.welvilia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvilia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.util.HashMap;
import java.util.Map;

import app.model.EventBus;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    public static class Heard implements EventBus.EventListener {
        int configs;

        public void onEventMainThread(RemoteConfigManager.RemoteConfigEvent event) {
            configs++;
        }
    }

    @Test
    public void mainScreenStartFetchesAndAppliesThePublishedConfig() {
        AppPreferences.setRefreshToken("refresh");
        AppPreferences.setLastEmail("ann@example.com");
        Map<String, Object> published = new HashMap<>();
        published.put("relay_server_url", "relay9.example");
        published.put("relay_server_token", "t9");
        published.put("cloudUrl", "https://push2.example/sendPush");
        published.put("latestVersion", "{\"v\":105,\"required\":true}");
        FirebaseRemoteConfig.publish(published);
        Heard heard = new Heard();
        EventBus.register(heard);

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.contains("setrelay relay9.example t9"));
        assertEquals("https://push2.example/sendPush", CloudPushSender.cloudUrl);
        assertTrue(AppUpdateChecker.getInstance().isUpdateRequired());
        assertTrue(heard.configs > 0);
    }
}
