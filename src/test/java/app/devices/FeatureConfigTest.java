package app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.shadow.ShadowGoogleApiAvailability;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.welvilia.about.AboutActivity;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.welvilia.util.AppNavigator;
import standin.SignedIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class FeatureConfigTest {

    private static Map<String, Object> doc(String name, long time) {
        Map<String, Object> data = new HashMap<>();
        data.put("dname", name);
        data.put("time", time);
        return data;
    }

    @Test
    public void deviceDocumentFollowsSignInSettingsRemovalAndLogout() throws Exception {
        AppPreferences.setLastNickname("Kitchen");
        AppPreferences.setFirebaseToken("fcm-1");
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        CollectionReference devices = FirebaseFirestore.getInstance().collection("users/ann@example.com/devices");
        devices.document("old").set(doc("Hall", 1), SetOptions.merge());
        devices.document("new").set(doc("Hall", 2), SetOptions.merge());

        StandInServer server = StandInServer.start();
        SignedIn.as(server, "ann@example.com");
        DocumentSnapshot own = devices.document(DeviceCapabilities.getDeviceKey()).get().getResult();
        assertEquals("Kitchen", own.getString("dname"));
        assertEquals("fcm-1", own.getString("dtoken"));
        assertEquals("login", own.getString("status"));
        assertEquals(Arrays.asList("buzz", "map", "alert"), own.getData().get("caps"));
        assertEquals("new", FeatureConfig.getInstance().getDeviceByName("Hall").getId());

        AppPreferences.setLastNickname("Garage");
        FeatureConfig.getInstance().onSignal("{\"from\":\"x\",\"msg\":\"change-settings\",\"data\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Garage", devices.document(DeviceCapabilities.getDeviceKey()).get().getResult().getString("dname"));

        FeatureConfig.getInstance().deleteDeviceByName("Hall");
        assertFalse(devices.document("new").get().getResult().exists());

        AppNavigator.logout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logout", devices.document(DeviceCapabilities.getDeviceKey()).get().getResult().getString("status"));
        assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
        server.stop();
    }

    @Test
    public void anOlderDocumentListedFirstLeavesNoDuplicateDevice() throws Exception {
        Robolectric.buildActivity(AboutActivity.class).setup();
        CollectionReference devices = FirebaseFirestore.getInstance().collection("users/bob@example.com/devices");
        devices.document("a-old").set(doc("Yard", 1), SetOptions.merge());
        devices.document("b-new").set(doc("Yard", 2), SetOptions.merge());

        StandInServer server = StandInServer.start();
        SignedIn.as(server, "bob@example.com");
        assertNull(FeatureConfig.getInstance().getDeviceById("a-old"));
        assertEquals(1, FeatureConfig.getInstance().getDeviceCollection().size());
        server.stop();
    }
}
