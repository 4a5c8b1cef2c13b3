/*
 * Sends Volley requests through one lazily built queue and keeps GCM messages that failed for lack
 * of a connection. Authenticated sends first check the enabled flag and token expiry; requests
 * with an expired token go to AuthTokenManager, which replays them here after the refresh.
 * Otherwise a request gets a retry policy and joins the queue. GCM sends post to the GCM endpoint
 * and put NoConnectionError failures in resendQueue. That queue is saved to preferences as JSON,
 * reloaded in the static initializer, and drained by resendPendingRequests on connectivity
 * changes.
 */
package app.network;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.GcmMessenger;

import analytics.Analytics;
import app.devices.FeatureConfig;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {
    static DefaultRetryPolicy defaultRetryPolicy;
    public static Response.Listener emptyListener;
    static DefaultRetryPolicy longRetryPolicy;
    private static RequestQueue requestQueue;
    static DefaultRetryPolicy singleRetryPolicy;
    private static boolean enabled = true;
    private static Gson gson = new Gson();
    /**
     * Holds GCM payloads waiting for a connection; at class load it is replaced by the saved queue
     * when one exists.
     */
    private static Queue<JSONObject> resendQueue = new LinkedBlockingQueue();

    public static boolean sendAuthenticated(Request request, String tag) {
        return sendAuthenticatedFlagged(request, false, tag);
    }

    public static boolean sendAuthenticatedFlagged(Request request, boolean canRetry, String tag) {
        return dispatchAuthenticated(request, canRetry, false, tag);
    }

    /**
     * Returns true only when the request was added to the queue; false means the sender is
     * disabled or the request is parked until the token is refreshed.
     */
    public static boolean dispatchAuthenticated(Request request, boolean retry, boolean slow, String tag) {
        if (!isEnabled()) {
            AppLog.info("session expired, retry later");
            Analytics.reportEventParam("AUTH_REQUEST", tag + ":invalidSession");
            return false;
        }
        initQueue();
        if (AuthTokenManager.getInstance().isTokenExpired()) {
            AuthTokenManager.getInstance().enqueue(request);
            Analytics.reportEventParam("AUTH_REQUEST", tag + ":tokenExpired");
            return false;
        }
        // retry and slow together pick longRetryPolicy, retry alone picks defaultRetryPolicy and
        // slow alone picks singleRetryPolicy; with neither, the request keeps its own policy.
        if (retry && slow) {
            request.setRetryPolicy(longRetryPolicy);
        } else if (retry) {
            request.setRetryPolicy(defaultRetryPolicy);
        } else if (slow) {
            request.setRetryPolicy(singleRetryPolicy);
        }
        Analytics.reportEventParam("AUTH_REQUEST", tag);
        requestQueue.add(request);
        return true;
    }

    static void addToResendQueue(JSONObject json) {
        resendQueue.add(json);
        // The whole queue is written on each add, so a restart can reload it.
        AppPreferences.saveStringToAppPrefs("PREF_RESEND_QUEUE", gson.toJson(resendQueue));
    }

    public static void sendApi(Request request, String tag) {
        sendApiWithRetry(request, false, tag);
    }

    public static void sendApiWithRetry(Request request, boolean retry, String tag) {
        initQueue();
        Analytics.reportEventParam("API_REQUEST", tag);
        if (retry) {
            // Here retry means one retry with a 20 second timeout, not the three-retry default
            // policy.
            request.setRetryPolicy(singleRetryPolicy);
        }
        requestQueue.add(request);
    }

    public static void cancelRequests(String tag) {
        initQueue();
        requestQueue.cancelAll(tag);
    }

    private static void initQueue() {
        if (requestQueue == null) {
            // Every request goes through the URL rewriter below.
            requestQueue = Volley.newRequestQueue(WelviLiaApp.getInstance(), new HurlStack(rewriter));
        }
    }

    /**
     * With the setting AppPreferences.getHttpServer() given, every request goes to that server,
     * the original host put first in its path; empty (the default), requests go where they name.
     */
    private static final HurlStack.UrlRewriter rewriter = new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
            String server = AppPreferences.getHttpServer();
            if (StringUtils.isEmpty(server)) {
                return originalUrl;
            }
            return server + originalUrl.substring(originalUrl.indexOf("://") + 2);
        }
    };

    public static String getErrorBody(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            try {
                return new String(error.networkResponse.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ErrorReporter.report(e);
            }
        }
        // Empty when there is no response or no body, or when UTF-8 decoding fails.
        return "";
    }

    public static int getErrorStatusCode(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            return networkResponse.statusCode;
        }
        // -1 marks an error with no HTTP response, such as a timeout or a lost connection.
        return -1;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns false only when a result carries the error NotRegistered, after removing the
     * addressed device. Each error up to that point is reported, and a missing results array or
     * unreadable JSON counts as success.
     */
    static boolean checkGcmResults(JSONObject response, JSONObject sent) {
        if (!response.has("results")) {
            return true;
        }
        try {
            JSONArray resultArray = response.getJSONArray("results");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject item = resultArray.getJSONObject(i);
                if (item.has("error")) {
                    String errmsg = item.optString("error");
                    Analytics.reportErrorWithParam("ERR_GCM", errmsg);
                    if ("NotRegistered".equals(errmsg)) {
                        removeRegistrationToken(sent);
                        return false;
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            ErrorReporter.report(e);
            return true;
        }
    }

    static void removeRegistrationToken(JSONObject sent) {
        String message = sent.optJSONObject("data").optString("message");
        if (message != null) {
            try {
                // the JSON payload starts after an 11-character prefix
                JSONObject payload = new JSONObject(message.substring(11));
                // The to field of the inner JSON names the device that FeatureConfig deletes.
                String toField = payload.optString("to");
                if (toField != null) {
                    FeatureConfig.getInstance().deleteDeviceByName(toField);
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }
    }

    public static void sendGcm(JSONObject json, boolean canResend) {
        try {
            final JSONObject sentJson = json;
            // Posted through sendApi, so the request keeps Volley's default retry policy; sentJson
            // is kept for the callbacks.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, GcmMessenger.getEndpointUrl(), json, new JsonResponseListener("gcm") {
                @Override
                public void onResponse(JSONObject response) {
                    super.onResponse(response);
                    RequestSender.checkGcmResults(response, sentJson);
                }
            }, new VolleyErrorListener("gcm") {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (!canResend) {
                        return;
                    }
                    boolean isConnectionError = error instanceof NoConnectionError;
                    // Only NoConnectionError is queued for resend; timeouts and HTTP errors are
                    // dropped after reporting.
                    if (isConnectionError) {
                        addToResendQueue(sentJson);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GcmMessenger.getHeaders();
                }
            };
            sendApi(request, "sendGcm");
        } catch (Exception e) {
            AppLog.error("Unable to send GCM message. %s", e.toString());
        }
    }

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static void resendPendingRequests() {
        AppLog.info("tryResendRequests %d", Integer.valueOf(resendQueue.size()));
        // Each message is resent with canResend true, so one that fails again without a connection
        // is added back and saved by addToResendQueue when its error arrives.
        while (!resendQueue.isEmpty()) {
            sendGcm(resendQueue.poll(), true);
        }
        // Clears the saved copy right after queuing the sends; their results arrive later.
        AppPreferences.saveStringToAppPrefs("PREF_RESEND_QUEUE", "");
    }

    static {
        String queueString = AppPreferences.getAppPrefs().getString("PREF_RESEND_QUEUE", "");
        if (!StringUtils.isEmpty(queueString)) {
            Type queueType = new TypeToken<LinkedBlockingQueue<JSONObject>>() {
            }.getType();
            resendQueue = gson.fromJson(queueString, queueType);

        }
        // The arguments are the initial timeout in ms, the retry count and the backoff multiplier.
        // The default policy starts at 2.5 s with 3 retries and multiplier 2, single gives one
        // retry at 20 s with multiplier 1, and long gives 3 retries from 20 s with multiplier 2.
        defaultRetryPolicy = new DefaultRetryPolicy(2500, 3, 2.0f);
        singleRetryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
        longRetryPolicy = new DefaultRetryPolicy(20000, 3, 2.0f);
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.analytics(response.toString());
            }
        };
        // Listener that ignores the response, for callers that need none.
        emptyListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };
        new VolleyErrorListener("");
    }

    public static class TokenInvalidEvent {
    }

    public static class JsonResponseListener implements Response.Listener<JSONObject> {
        /**
         * The tag is not kept; this base listener ignores responses and is meant to be overridden,
         * as sendGcm does.
         */
        public JsonResponseListener(String tag) {
        }

        @Override
        public void onResponse(JSONObject response) {
        }
    }

    public static class VolleyErrorListener implements Response.ErrorListener {
        public int errorCode;
        public String errorBody;
        public String tag = "";

        public VolleyErrorListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // With no HTTP response the code is -1, and the body falls back to the error class
            // name for timeouts and lost connections, then to the error message if it is still
            // empty.
            this.errorCode = RequestSender.getErrorStatusCode(error);
            this.errorBody = RequestSender.getErrorBody(error);
            if (this.errorCode == -1) {
                if (error instanceof TimeoutError) {
                    this.errorBody = "TimeoutError";
                } else if (error instanceof NoConnectionError) {
                    this.errorBody = "NoConnectionError";
                }
                if (StringUtils.isEmpty(this.errorBody)) {
                    this.errorBody = error.getMessage();
                }
            }
            // For tag gcm and a 500 reply with body x, this reports gcm:x:500: followed by the
            // error message.
            Analytics.reportErrorWithParam("ERR_VOLLEY", this.tag + ":" + this.errorBody + ":" + this.errorCode + ":" + error.getMessage());
        }
    }
}
