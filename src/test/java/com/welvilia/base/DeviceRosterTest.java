package com.welvilia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvilia.main.devices.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.shadow.ShadowViEAndroidJavaAPIPlayFile;

import java.time.Duration;

import app.model.EventBus;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRosterTest {

    public static class Heard implements EventBus.EventListener {
        int rosters;

        public void onEventMainThread(DeviceRoster.RosterChanged event) {
            rosters++;
        }
    }

    @Test
    public void theEnginesRosterBecomesTheAccountsDevicesWithTheirSettings() {
        AppPreferences.setGtalkAcct("ann@example.com");
        AppPreferences.setLastNickname("Kitchen2");
        Heard heard = new Heard();
        EventBus.register(heard);
        VieApplication app = (VieApplication) RuntimeEnvironment.getApplication();

        app.OnRosterChanged("ann@example.com/Porch2/devicename=Pixel%207&c_prt=1&battery=4#ann@example.com/Porch2%%\n"
                + "ann@example.com/Kitchen2/devicename=Robolectric#ann@example.com/Kitchen2%%\n"
                + "bob@example.com/Attic3/devicename=Tab#bob@example.com/Attic3%%\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        DeviceRoster roster = DeviceRoster.getInstance();
        Device porch = roster.getDevice("ann@example.com/Porch2%%");
        assertEquals("Porch2", porch.ownerId);
        assertEquals("Pixel 7", roster.getNameForJid(porch.jid));
        assertEquals(4, roster.getRemote(porch.jid).getBattery());
        assertTrue(roster.isPrivate(porch.jid));
        assertEquals(1, roster.getDevices().size());
        assertNull(roster.getDevice("bob@example.com/Attic3%%"));
        assertEquals(1, heard.rosters);
        assertTrue(ShadowViEAndroidJavaAPIPlayFile.commands.stream().anyMatch(c -> c.startsWith("setinfo devicename=")));
    }

    @Test
    public void theCountryComesFromTheLookup() throws Exception {
        StandInServer server = StandInServer.start();
        server.countryName = "Canada";
        server.countryCode = "CA";
        AppPreferences.setHttpServer(server.url());
        DeviceRoster.requestCountry();
        GcmMessengerTest.await(() -> "CA".equals(DeviceRoster.getCountry()));
        assertEquals("Canada_CA", DeviceRoster.getCountryPair());
        server.stop();
    }
}
