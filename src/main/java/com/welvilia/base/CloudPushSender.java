/*
 * Sends a message to one device, or to the wildcard "*", through a cloud HTTP endpoint. It uses an
 * authenticated Volley POST whose JSON body carries the current OAuth token. A reply whose "res"
 * field is "0" goes to the caller's callback; any other value goes to handleCloudError, which can
 * reset the token time or delete a device. The endpoint is the shared static cloudUrl, which
 * remote configuration overwrites, so each request uses the value set when it is built.
 */
package com.welvilia.base;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.AuthTokenManager;
import app.network.RequestSender;
import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

import com.android.volley.toolbox.JsonObjectRequest;
import org.apache.commons.lang3.StringUtils;
import analytics.Analytics;
import app.devices.FeatureConfig;

public class CloudPushSender {
    /**
     * Read once each time sendMessage builds a request; RemoteConfigManager replaces it after
     * every config fetch, so a change affects only later sends.
     */
    public static String cloudUrl = "https://push.example/sendPush";

    public static void sendMessage(final String deviceId, final String message, final int ttl, boolean isDeviceQuery, final ResponseCallback callback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, cloudUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                AppLog.info("MessagingProxyManager onResponse %s", jObject);
                // optString gives "" for a missing field, so a reply without "res" is treated as
                // an error with an empty code, which handleCloudError only reports.
                String errCode = jObject.optString("res");
                if (!"0".equals(errCode)) {
                    handleCloudError(errCode, deviceId);
                }
                else if (callback != null) {
                    callback.onResponse(jObject);
                }
            }
        }, new RequestSender.VolleyErrorListener("ERR_MSG_CLOUD")) {

        	// Volley asks for the body when it sends the request, so the access token is read from
        	// AppPreferences at that point rather than when sendMessage runs.
        	@Override
        	public byte[] getBody() {
                JSONObject params = new JSONObject();
                try {
                    params.put("access_token", AppPreferences.getLastOauthToken());
                    params.put("device_id", deviceId);
                    // With deviceId "*", excluded_devices holds a single entry, this device's own
                    // key.
                    if ("*".equals(deviceId)) {
                        JSONArray excluded = new JSONArray();
                        excluded.put(DeviceCapabilities.getDeviceKey());
                        params.put("excluded_devices", excluded);
                    }
                    params.put("message", message);
                    params.put("client", DeviceCapabilities.getAppPackageName());
                    // A zero or negative ttl leaves the field out of the body entirely.
                    if (ttl > 0) {
                        params.put("ttl", ttl);
                    }
                }
                catch (JSONException e) {
                    ErrorReporter.report(e);
                }
        		return params.toString().getBytes();
            }
        };
        AppLog.info("sendMessage to: %s", deviceId);
        RequestSender.sendAuthenticated(jsonObjectRequest, "sendMessage");
    }

    /**
     * Every code, the empty one included, is reported to analytics before any handling, and codes
     * other than 2 and 5 get nothing more.
     */
    static void handleCloudError(String errCode, String deviceId) {
        Analytics.reportEventParam("ERR_MSG_CLOUD", errCode);
        if (StringUtils.isEmpty(errCode)) {
            return;
        }
        switch (Integer.parseInt(errCode)) {
            // Code 2 records token expiry and resets the stored token time to 0. Code 5 deletes
            // that device's document.
            case 2:
                AuthTokenManager.logTokenExpiry();
                AppPreferences.saveLongToAppPrefs("PREF_LAST_GTOKEN_TIME", 0);
                break;
            case 5:
                FeatureConfig.getInstance().deleteDevice(deviceId);
                break;
            default:
                break;
        }
    }

    public interface ResponseCallback {
        void onResponse(JSONObject response);
    }
}
