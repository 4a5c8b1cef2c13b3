/*
 * Routes app analytics events to Firebase Analytics through static helpers. Each helper builds a
 * small String map (p, code, enabled, local, duration, isSelf or device) and calls
 * reportEventWithParams, which logs the event and goes through ActivityTracker.forwardEvent back
 * to sendFirebaseEvent. Nothing reaches Firebase until setFirebaseAnalytics supplies an instance.
 * Shared static state is the Firebase instance, userParams built from the stored e-mail (encoded
 * with XorCipher) and nickname, and timedEventStarts, which pairs beginTimedEvent with
 * endTimedEvent. tryReportLoginInfo separately posts a login report through Volley once
 * AppPreferences says the last report has expired.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.welvilia.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.AppPreferences;

import app.network.RequestSender;
import app.welvilia.util.AppLog;
import app.welvilia.util.ValueUtils;
import app.welvilia.util.XorCipher;

import com.android.volley.toolbox.StringRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    /**
     * Stays null until setFirebaseAnalytics runs; while it is null, sendFirebaseEvent and
     * setUserProperty drop their input rather than queueing it.
     */
    static FirebaseAnalytics firebaseAnalytics;
    /**
     * Key read from a string resource and passed to XorCipher when encoding the e-mail in
     * fillUserParams and tryReportLoginInfo.
     */
    public static final String encodeKey = WelviLiaApp.getStringOrNull(R.string.hiding_util_encode);
    /**
     * Filled lazily by reportAppOpen and refilled by reportLogin; the same map object is passed as
     * the params of APP_OPEN and LOGIN.
     */
    private static Map<String, String> userParams = new HashMap<>();

    public static void reportDelayed(final String event) {
        // Posting to the main looper runs reportEvent on the main thread about 1000 ms later,
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reportEvent(event);
            }
        }, 1 * 1000);
    }

    public static void logEvent(String text) {
        // Goes only to ActivityTracker.onLogEvent, not through reportEventWithParams, so it is not
        // logged or sent to Firebase by this path.
        ActivityTracker.onLogEvent(text);
    }

    public static void logExternalEvent(String text) {
        logEventWithSelf(text, "false");
    }

    public static void logEventWithSelf(String text, final String self) {
        Map<String, String> params = new HashMap<>();
        params.put("isSelf", self);
        // Number of devices in DeviceRoster as a decimal string, e.g. three devices give "3".
        params.put("device", Integer.toString(DeviceRoster.getInstance().getDevices().size()));
        reportEventWithParams(text, params);
    }

    public static void reportAppOpen() {
        // The map is filled only once; later calls reuse the cached values.
        if (userParams.size() == 0) {
            fillUserParams();
        }

        // Still empty when fillUserParams returned early because the encoded e-mail was null or
        // shorter than two characters, in which case APP_OPEN is not sent.
        if (userParams.size() != 0) {
            reportEventWithParams("APP_OPEN", userParams);
        }
    }

    public static void reportDisconnect(String parameterDisconnect) {
        reportEventParam("ERR_DISCONNECT", parameterDisconnect);
    }

    public static void reportError(String errorEvent) {
        reportEventWithParams(errorEvent, null);
        AppLog.error("ErrorEvent: %s", errorEvent);
    }

    public static void reportErrorWithParam(String errorEvent, String parameterName) {
        reportEventParam(errorEvent, parameterName);
        AppLog.error("ErrorEvent: %s p: %s", errorEvent, parameterName);
    }

    public static void reportEvent(String event) {
        reportEventWithParams(event, null);
    }

    public static void reportEventCode(String event, int code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", Integer.toString(code));
        reportEventWithParams(event, params);
    }

    public static void reportEventWithParams(String event, Map<String, String> params) {
        reportEventInternal(event, params, true);
    }

    public static void reportEventInternal(String event, Map<String, String> params, boolean returnIfFilteredOrDebug) {
        // A null params map prints as "null" here.
        AppLog.info("event: " + event + " " + params);

        ActivityTracker.forwardEvent(event, params, returnIfFilteredOrDebug);
    }

    public static void reportEventFlag(String event, boolean parameter) {
        Map<String, String> params = new HashMap<>();
        params.put("p", ValueUtils.booleanToString(parameter));
        reportEventWithParams(event, params);
    }

    public static void reportEnabled(String event, boolean enabled) {
        Map<String, String> params = new HashMap<>();
        params.put("enabled", ValueUtils.booleanToString(enabled));
        reportEventWithParams(event, params);
    }

    public static void reportEnabledLocal(String event, boolean enabled, boolean local) {
        Map<String, String> params = new HashMap<>();
        params.put("enabled", ValueUtils.booleanToString(enabled));
        params.put("local", ValueUtils.booleanToString(local));
        reportEventWithParams(event, params);
    }

    public static void reportEventParam(String event, String parameter) {
        Map<String, String> params = new HashMap<>();
        params.put("p", parameter);
        reportEventWithParams(event, params);
    }

    public static void sendFirebaseEvent(String event, Map<String, String> params) {
        // Events reported before setFirebaseAnalytics are lost, not held back.
        if (firebaseAnalytics == null) {
            return;
        }

        // The String map is turned into a Bundle by ValueUtils.mapToBundle before logging.
        firebaseAnalytics.logEvent(event, ValueUtils.mapToBundle(params));
    }

    /**
     * Start times of the events begun with beginTimedEvent, by event name.
     */
    private static final Map<String, Long> timedEventStarts = new HashMap<>();

    public static void beginTimedEvent(String event) {
        // Calling again for the same name replaces the earlier start; elapsedRealtime counts since
        // boot, so wall-clock changes do not affect the duration.
        timedEventStarts.put(event, SystemClock.elapsedRealtime());
    }

    /**
     * Reports the event with its "duration" in seconds since beginTimedEvent; an event that was
     * not begun is not reported.
     */
    public static void endTimedEvent(String event) {
        // Removing the entry means each begin produces at most one report.
        Long start = timedEventStarts.remove(event);
        if (start == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Integer division truncates to whole seconds: 2500 ms gives "2", 999 ms gives "0".
        params.put("duration", Long.toString((SystemClock.elapsedRealtime() - start) / 1000));
        reportEventWithParams(event, params);
    }

    /**
     * Dropped, like events, before setFirebaseAnalytics is called.
     */
    public static void setUserProperty(String name, String value) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(name, value);
        }
    }

    public static void reportStackTrace(String event) {
        // The stack includes getStackTrace and reportStackTrace frames, and the whole array text
        // is sent as the "p" parameter.
        reportEventParam(event, Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    public static void endSession(final Context ctx) {
        AppLog.info("onEndSession %s", ctx.toString());
        ActivityTracker.onEndSession(ctx);
    }

    static String getAppName() {
        // Sent as the "c" parameter of the login report.
        return "aicam";
    }

    public static void reportLogin() {
        // Refilled on every login so the latest stored e-mail and nickname are used; if the
        // encoded e-mail is too short, the map keeps its earlier contents and LOGIN is still sent.
        fillUserParams();
        reportEventWithParams("LOGIN", userParams);
    }

    public static void flushEvents() {
        ActivityTracker.onFlush();
    }

    public static void startSession(final Context ctx) {
        AppLog.info("onStartSession %s", ctx.toString());
        ActivityTracker.onStartSession(ctx);
    }

    public static void setFirebaseAnalytics(FirebaseAnalytics analytics) {
        firebaseAnalytics = analytics;
    }

    public static void tryReportLoginInfo() {
        // Does nothing until AppPreferences reports that the last login report has expired.
        if (!AppPreferences.isReportLoginExpired()) {
            return;
        }

        AppLog.info("try tryReportLoginInfo");

        StringRequest request = new StringRequest(Request.Method.POST, "https://analytics.vendor.example/log/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.info("tryReportLoginInfo onResponse %s", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // optString gives an empty string when "err" is missing, so that case takes
                    // the else branch with the parameter "err".
                    String err = object.optString("err");
                    // Only an "err" value of "0" counts as success and records the current
                    // wall-clock time with AppPreferences.
                    if ("0".equals(err)) {
                        reportError("REPORT_LOGIN_SUCCESS");
                        AppPreferences.setLastReportLoginTime(System.currentTimeMillis());
                    } else {
                        reportErrorWithParam("ERR_REPORT_LOGIN", "err" + err);
                    }
                } catch (JSONException ex) {
                    // A body that is not a JSON object is reported with the parameter "Format".
                    reportErrorWithParam("ERR_REPORT_LOGIN", "Format");
                }
            }
        }, reportErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ee", XorCipher.encryptString(AppPreferences.getLastEmail(), encodeKey));
                params.put("c", getAppName());
                // Format value "cv" is fixed at 2.
                params.put("cv", Integer.toString(2));
                // Country and language of the default locale, e.g. "US" and "en".
                params.put("cc", Locale.getDefault().getCountry());
                params.put("lc", Locale.getDefault().getLanguage());
                params.put("iid", DeviceCapabilities.getInstallId());
                params.put("did", DeviceCapabilities.getUniqueId());

                return params;
            }
        };

        // The "reportLogin" tag is handed to RequestSender.sendApi with the request.
        RequestSender.sendApi(request, "reportLogin");
    }

    public static void fillUserParams() {
        String lastEmail = AppPreferences.getLastEmail();
        String lastNickname = AppPreferences.getLastNickname();
        String encEmail = XorCipher.encryptString(lastEmail, encodeKey);
        // With fewer than two characters the key below cannot be built, so userParams is left
        // unchanged.
        if (encEmail == null || encEmail.length() < 2) {
            return;
        }
        // The key carries the first two characters of the encoded e-mail.
        userParams.put("user" + encEmail.charAt(0) + encEmail.charAt(1), encEmail);
        userParams.put("nick", lastNickname);
    }

    /**
     * Runs the base listener's handling for the "REPORT_LOGIN" tag first, then reports
     * ERR_REPORT_LOGIN to analytics.
     */
    static RequestSender.VolleyErrorListener reportErrorListener = new RequestSender.VolleyErrorListener("REPORT_LOGIN") {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            reportError("ERR_REPORT_LOGIN");
        }
    };
}
