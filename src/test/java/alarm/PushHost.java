package alarm;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.RequestSender;

/**
 * The host side of the alarm tests: this phone has Play services and a fresh token, and the push
 * backend's requests stay here: each body is kept and answered with {@link #reply}.
 */
final class PushHost {
    final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    volatile String reply = "{\"res\":\"0\",\"msg\":[]}";

    PushHost() throws Exception {
        Field services = DeviceCapabilities.class.getDeclaredField("playServicesCache");
        services.setAccessible(true);
        services.set(null, true);
        AppPreferences.saveLongToAppPrefs("PREF_LAST_GTOKEN_TIME", java.time.Instant.now().toEpochMilli());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (!request.getUrl().endsWith("/sendPush")) {
                throw new com.android.volley.NoConnectionError();
            }
            try {
                pushes.add(new JSONObject(new String(request.getBody())));
            } catch (org.json.JSONException e) {
                throw new com.android.volley.ParseError(e);
            }
            return new NetworkResponse(200, reply.getBytes(), false, 0, Collections.emptyList());
        });
        queue.start();
        Field field = RequestSender.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        field.set(null, queue);
    }

    /** Waits until n pushes were sent and their answers delivered on the main thread. */
    JSONObject awaitPush(int n) throws Exception {
        for (int i = 0; i < 200 && pushes.size() < n; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        return pushes.get(n - 1);
    }

    /** The alarm type a push of an alarm carries. */
    static int typeOf(JSONObject push) throws Exception {
        return new JSONObject(new JSONObject(signalOf(push)).getString("data")).getInt("type");
    }

    /** The signal a push carries, as GcmService hands it to FeatureConfig.onSignal. */
    static String signalOf(JSONObject push) {
        return push.optString("message").substring("signaling::".length());
    }
}
