/*
 * Detects and sends alarms and stores received ones. A linear-acceleration listener, bus events
 * for actions, charging and power, and direct calls all end in raise or dispatch. Those apply the
 * powered filter and hand off to sendMessage, which builds one key/value text message. It sends
 * that message as a cloud push when possible and as direct commands otherwise. Incoming payloads
 * go through onPushReceived, which parses the same text format and passes it to saveAlarm, which
 * inserts a Message, posts MessageSavedEvent and asks AlarmNotifier to show it. State is mostly
 * static, so the single instance and the static helpers share the powered and active flags.
 */
package alarm;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.welvilia.base.AlarmTypes;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.CloudPushSender;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.PowerStateMonitor;
import com.welvilia.base.RemoteCommand;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Message;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import analytics.Analytics;
import app.model.ActionEvent;
import app.model.ChargeStateEvent;
import app.model.EventBus;
import app.model.MessageSavedEvent;
import app.model.PowerEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.devices.DeviceSettings;

import app.welvilia.util.AppLog;
import app.welvilia.util.DateFormats;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.FileUtils;
import app.welvilia.util.XorCipher;

/*
 * Encapsulates logic and operations for alarm handling. Detecting, sending/receiving alarms, showing them on the UI, e.t.c
 */
public class AlarmController {

    /**
     * Lazily created singleton; obtain must run once with a real application before getInstance,
     * because the constructor reads system services from that application.
     */
    private static AlarmController instance;
    /**
     * Mirrors alarm mode: seeded from preferences in the constructor and then overwritten by each
     * PowerEvent.
     */
    private static boolean powered;
    public static DaoHelper dao;
    /**
     * Becomes true on the first startListening call and stays true, so PowerEvent only starts or
     * stops the sensor after listening was requested once.
     */
    private static boolean active;
    /**
     * Order here fixes the order of the format arguments in sendMessage: type, extra, time.
     */
    private static final String[] keys = new String[]{
            "TYPE",
            "EXTRA",
            "TIME"
    };
    /**
     * Filled by the static block below before any use.
     */
    public static String messageFormat = "";

    //ten minute interval to send alert messages (for online monitoring mode)
    public static int alertIntervalMs = 10 * 60 * 1000;

    static {buildKeyFormat();}

    /**
     * For the three keys this yields "TYPE::%s&&EXTRA::%s&&TIME::%s&&"; for example type 4, extra
     * "x" and time T become "TYPE::4&&EXTRA::x&&TIME::T&&". onPushReceived splits this on "&&" and
     * "::".
     */
    private static void buildKeyFormat() {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key).append("::").append("%s").append("&&");
        }
        messageFormat = builder.toString();

    }




    private VieApplication app;
    private double lastMagnitude;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller, so the
     * cooldown reset runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * While true, every sensor event is ignored until resetTask clears it.
     */
    private boolean inCooldown = false;


    /**
     * EventBus delivers these on the main thread; each handler turns a bus event into an alarm or
     * a sensor state change.
     */
    EventBus.EventListener eventListener = new EventBus.EventListener() {

        public void onEventMainThread(ActionEvent event) {
            raise(event.code, event.label, "AlarmSimpleEvent");
        }

        public void onEventMainThread(ChargeStateEvent event) {
            // The charging state is read from PowerStateMonitor at delivery time, not taken from
            // the event.
            final boolean isCharging = PowerStateMonitor.isCharging(app);
            if (!isCharging) {
                WelviLiaApp.releasePartialLockIfIdle();
            }
            // 5: charging, 6: not charging
            int alarmCode = isCharging ? 5 : 6;
            raise(alarmCode, "","ChargeStateEvent");
        }

        public void onEventMainThread(PowerEvent event) {
            // The flag is stored even when not active, so a later startListening uses the latest
            // state.
            powered = event.enabled;
            if (active) {
                if (AlarmController.isPowered()) startListening();
                else {
                    stopListening();
                }
            }
        }
    };

    /**
     * Linear acceleration excludes gravity, so a device at rest gives a magnitude near zero.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {


        @Override
        public void onSensorChanged(SensorEvent event) {
            if (AlarmController.this.inCooldown) return;
            if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

                AlarmController.this.lastValues = event.values.clone();

                float vX = AlarmController.this.lastValues[0];
                float vY = AlarmController.this.lastValues[1];
                float vZ = AlarmController.this.lastValues[2];

                // Euclidean length of the vector; for example (2, 1, 2) gives 3.0, above the
                // default threshold of 2, while (1.2, 1.6, 0) gives exactly 2.0 and does not
                // trigger.
                AlarmController.this.lastMagnitude = Math.sqrt(vX * vX + vY * vY + vZ * vZ);

                if (AlarmController.this.lastMagnitude > shakeThreshold) {
                    AppLog.info("onSensorChanged accelarate: " + lastMagnitude);
                    // Code 4 is not in the reportable set, so dispatch drops this alarm unless
                    // alarm mode is powered.
                    AlarmController.this.raise(4, "accelarate:" + lastMagnitude,"SensorEvent");
                    AlarmController.this.inCooldown = true;
                    // Removing the pending reset before posting keeps only one reset scheduled, so
                    // the cooldown always lasts a full resetDelayMs from the latest trigger.
                    AlarmController.this.handler.removeCallbacks(AlarmController.this.resetTask);
                    AlarmController.this.handler.postDelayed(AlarmController.this.resetTask, AlarmController.resetDelayMs);
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


    };

    public static float shakeThreshold = 2f;

    private float[] lastValues;

    /**
     * Cooldown length in milliseconds after a shake alarm.
     */
    public static int resetDelayMs = 20000;

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            AlarmController.this.inCooldown = false;
        }
    };



    public static AlarmController getInstance() {
        return obtain(null);
    }

    public static AlarmController obtain(VieApplication app) {
        if(instance == null) {
            instance = new AlarmController(app);
        }
        return instance;
    }

    private AlarmController(VieApplication app) {
        EventBus.register(eventListener);
        this.app = app;
        // dao is static, so every instance write replaces the shared field.
        this.dao = DaoHelper.get();
        powered = AppPreferences.isAlarmMode();
        this.sensorManager = (SensorManager) app.getSystemService(app.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without this sensor; hasAccelerometer checks
        // for that before any registration.
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public void stopListening() {
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Only types 7 and 8 are throttled, and the last send time is kept in preferences so the limit
     * holds across restarts. For example, with a last send at T, a call at T+5 min returns false
     * and leaves the stored time as it is, while a call at T+11 min returns true and stores the
     * new time.
     */
    boolean shouldSendPush(int alarmCode) {
        if (!isCooldownType(alarmCode)) return true;

        SharedPreferences prefs = AppPreferences.getAppPrefs();
        long lastAlertTime = prefs.getLong("PREF_LAST_GCM_ALERT_TIME", 0);

        long now = System.currentTimeMillis();
        if ((now - lastAlertTime) > alertIntervalMs) {
            AppPreferences.saveLongToAppPrefs("PREF_LAST_GCM_ALERT_TIME", now);
            return true;
        }
        return false;
    }


    /**
     * Type 18 is checked before the range test, so it URL-decodes the extra even if the type array
     * is shorter. Other out-of-range types give "". Types 19 and 20 use their array entry as a
     * format template filled with the decrypted extra; any other type returns its plain label.
     */
    public static String describeAlarm(int alarmType, String extra) {
        final String[] alarmTypes = AlarmTypes.getAlarmTypeArray();
        final int n = alarmTypes.length;

        if (alarmType == 18) {
            return FileUtils.urlDecode(extra);
        }
        if (alarmType < 0 || alarmType >= n) return "";
        if (alarmType == 19 || alarmType == 20) {
            return String.format(Locale.US, alarmTypes[alarmType], XorCipher.decryptString(extra, Analytics.encodeKey));
        }
        return alarmTypes[alarmType];
    }

    public boolean hasAccelerometer() {
        return accelerometer != null;
    }

    /**
     * Registers only when a linear-acceleration sensor exists and alarm mode is powered. From the
     * first call on the controller is active, and PowerEvent switches listening.
     */
    public void startListening() {
        active = true;
        if(hasAccelerometer() && isPowered()) sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * A timestamp of -1 means now. The text message gets a formatted timestamp, while the JSON
     * push carries epoch milliseconds.
     */
    private void sendMessage(final int alarmType, final String extra, final long timestamp, String alarmOrigin) {

        AppLog.info("sendMessage --> %d , %s", alarmType, extra);

        // The roster is read once, before any push response arrives, and the callback uses that
        // snapshot.
        final Collection<String> jids = DeviceRoster.getInstance().getJids();

        final String message = String.format(Locale.US, messageFormat, String.valueOf(alarmType), extra, timestamp == -1 ? DateFormats.currentTimestamp() : DateFormats.formatTimestamp(new Date(timestamp)));

        // Google services are checked first, so shouldSendPush, and its stored timestamp, is only
        // touched when a push is possible. A throttled type falls to the else branch and still
        // reaches every roster entry as a direct command.
        if(DeviceCapabilities.canUseGoogleServices() && shouldSendPush(alarmType)) {
            JSONObject alert = new JSONObject();

            try {
                alert.put("type", alarmType);
                alert.put("extra", extra);
                alert.put("dname", AppPreferences.getLastNickname());
                alert.put("time", timestamp == -1 ? System.currentTimeMillis() : timestamp);

            } catch (JSONException e) {
                ErrorReporter.report(e);
            }

            //ttl of four weeks for alarms of severity 3 --> otherwise 0;
            int ttl = ActionEvent.categoryOf(alarmType) == 3 ? (60 * 60 * 24 * 28) : 0;

            DeviceSettings.getInstance().sendPush("*", "alert", "alarmmsg", alert.toString(), ttl, true, new CloudPushSender.ResponseCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response names the devices that took the push in its "msg" array; only
                    // roster entries missing from it get the text message directly, which avoids a
                    // second copy.
                    JSONArray array = response.optJSONArray("msg");
                    Set<String> registered = new HashSet<>();
                    // A response without a "msg" array lists no device, so every roster entry
                    // gets a direct command.
                    for(int i = 0; array != null && i < array.length(); i++) {
                        registered.add(array.optString(i));
                    }
                    for(String jid : jids) {
                        if(registered.contains(jid)) continue;
                        RemoteCommand.sendWithArgs(DeviceRoster.getInstance().getJidValue(jid), "alarmmsg",message);
                    }
                }
            });

        } else {
            for(String jid : jids) {
                RemoteCommand.sendWithArgs(DeviceRoster.getInstance().getJidValue(jid), "alarmmsg", message);
            }
        }
        // The event value joins origin and type, for example "SensorEvent4".
        Analytics.reportEventParam("ALERT_SENT2", alarmOrigin + alarmType);
    }

    public static boolean isPowered() {
       return  powered;
    }

    /**
     * Types outside 0..20 are dropped before anything is stored. If the insert throws, the error
     * is reported and no MessageSavedEvent is posted, but the notification is still shown unless
     * notifications are muted.
     */
    public static void saveAlarm(String nickname, int alarmType, String extra, String timestamp) {
        if (alarmType > 20 || alarmType < 0) return;
        AppLog.info("onAlarmParsed %s, %d, %s", nickname, alarmType, timestamp);
        long rowId;
        Message msg = new Message(null, nickname, alarmType, extra, timestamp);
        try {
            rowId = DaoHelper.get().insertMessage(msg);
            EventBus.post(new MessageSavedEvent(rowId));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        if(!AppPreferences.isMuteNotif()) {
            AlarmNotifier.notifyAlarm(msg);
        }
    }

    public void dispatch(int alarmType, String extra, final long timestamp, String alarmOrigin) {
        // When not powered only types 0 and 7..20 go out; when powered every type is sent.
        if(!isPowered() && !isReportable(alarmType)) return;
        sendMessage(alarmType, extra, timestamp, alarmOrigin);
    }

    public void raise(int alarmType, String extra, String alarmOrigin) {
        // Passing -1 makes sendMessage stamp the alarm with the current time.
        dispatch(alarmType, extra, -1, alarmOrigin);
    }

    private boolean isReportable(int alarmType) {
        return (7 <= alarmType && alarmType <= 20) || alarmType == 0;
    }

    boolean isCooldownType(int alarmType) {
        return alarmType == 7 || alarmType == 8;
    }

    /**
     * Parses the format built by buildKeyFormat. A duplicate key keeps its last value, a part
     * without "::" maps its key to "", a missing or non-numeric TYPE drops the payload, a missing
     * EXTRA becomes "", and a missing TIME is passed on as null.
     */
    public static void onPushReceived(String sender, RemoteCommand cmd) {
        String nickname = DeviceNameDialog.getDisplayName(sender);
        String payload = cmd.payload;
        if (payload == null) return;
        // String.split drops trailing empty strings, so the trailing "&&" of the format adds no
        // empty part.
        String[] parts = payload.split("&&");
        // iterate pairs and parse key::value
        Map<String,String> kvDic = new HashMap<>();
        for (String part : parts) {
            String[] kv = part.split("::");
            String key = kv[0];
            String value = kv.length > 1 ? kv[1] : "";
            if (key == null || value == null) continue;
            kvDic.put(key, value);
        }
        String type = kvDic.get("TYPE");
        String extra = kvDic.get("EXTRA");
        String time = kvDic.get("TIME");
        if (type == null) return;
        int alarmType;
        try {
            alarmType = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return;
        }
        if (extra == null) extra = "";


        saveAlarm(nickname, alarmType, extra, time);
    }
}
