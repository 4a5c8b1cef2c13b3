/*
 * Runs OAuth sign-in against the Google token endpoint. loginWithChrome opens the consent page,
 * and requestAuthToken exchanges the returned code for tokens. handleTokenResponse stores those
 * tokens and calls fetchUserInfo, whose handler saves the user's name and email and starts the app
 * login. refreshToken later trades the stored refresh token for a fresh access token. Every call
 * is a Volley StringRequest sent through RequestSender.sendApi; failed attempts are retried after
 * 3 s by static Runnables, which share static counters and pending arguments across all calls of
 * the same kind.
 */
package com.welvilia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import app.network.AuthTokenManager;
import app.network.RequestSender;
import app.welvilia.R;
import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.ErrorReporter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.GcmMessenger;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;

import analytics.Analytics;

import app.model.EventBus;
import events.LoginResultEvent;

import org.json.JSONException;
import org.json.JSONObject;

import app.devices.FeatureConfig;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class GoogleLogin
{
    /**
     * Read from string resources when the class loads, and also formatted into authUrl and
     * redirectUri.
     */
    public static final String clientId = WelviLiaApp.getStringOrNull(R.string.server_client_id);

    public static final String authUrl = WelviLiaApp.getFormattedString(R.string.oauth_link_full, clientId);
    public static final String redirectPath = WelviLiaApp.getStringOrNull(R.string.oauth_redirect);
    /**
     * Built from the prefix resource formatted with clientId, followed by redirectPath; the same
     * value is sent again in the code exchange, where OAuth requires it to match.
     */
    public static final String redirectUri =
        (WelviLiaApp.getFormattedString(R.string.oauth_redirect_prefix, clientId)) + redirectPath;


    private static final String clientSecret = WelviLiaApp.getStringOrNull(R.string.server_secret);

    /**
     * Bound to the main looper, so retry Runnables run on the main thread whichever thread
     * delivered the error.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TokenCallback
    {
        void onToken(String token);
    }

    /**
     * With no stored refresh token, sends nothing, clears the manager's refreshing flag and
     * returns false; true only means a request was queued, not that it succeeded.
     */
    public static boolean refreshToken(boolean queueOnFail, TokenCallback callback) {
        String token = AppPreferences.getRefreshToken();
        if (token == null) {
            AuthTokenManager.getInstance().setRefreshing(false);
            return false;
        } else {
            requestRefreshToken(queueOnFail, token, callback);
            return true;
        }
    }

    /**
     * After the base handling, reports the listener's tag as an analytics error; tag and errorCode
     * are inherited fields.
     */
    public static class LoggedErrorListener extends RequestSender.VolleyErrorListener
    {
        public LoggedErrorListener(String tag)
        {
            super(tag);
        }

        @Override
        public void onErrorResponse(VolleyError vError)
        {
            super.onErrorResponse(vError);
            Analytics.reportError(tag);
        }
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the browser activity off the back stack once the user leaves
     * it.
     */
    protected static Intent buildViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * Returns a new mutable map on each call, so request builders can add grant-specific fields
     * without sharing state.
     */
    private static Map<String, String> createClientParams() {
        Map < String, String > params = new HashMap <String, String> ();
        params.put("client_id", clientId);
        params.put("client_secret",  clientSecret);

        return params;
    }
    static Map clientParams() { return createClientParams(); }

    /**
     * Posts a refresh_token grant; on success the JSON reply goes to handleRefreshResponse
     * together with the caller's callback.
     */
    private static void requestRefreshToken(boolean queueOnFail, String refreshToken, TokenCallback callback) {
        AppLog.info("try getNewToken");
        Analytics.reportEventParam("OAUTH_CODE", "refresh");
        final String url = "https://www.googleapis.com/oauth2/v4/token";
        RequestSender.sendApi(new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Success resets the retry chain and re-enables RequestSender,
                                // which the 400 branch below disables.
                                refreshRetryCount = 0;
                                RequestSender.setEnabled(true);
                                handleRefreshResponse(response, callback);
                            }
                        },
                        new LoggedErrorListener("NewToken") {
                            @Override
                            public void onErrorResponse(VolleyError vError) {
                                super.onErrorResponse(vError);

                                // With queueOnFail false, a failure is only logged: there is no
                                // retry, no disabling and no invalid-token event.
                                if (!queueOnFail) {
                                    return;
                                }

                                // A 400 from the token endpoint ends the chain: all requests are
                                // disabled, the refreshing flag is cleared and TokenInvalidEvent
                                // is posted; any other code is retried.
                                if (errorCode == 400)
                                {
                                    RequestSender.setEnabled(false);
                                    AuthTokenManager.getInstance().setRefreshing(false);
                                    EventBus.post(new RequestSender.TokenInvalidEvent());
                                }else{
                                    // Failures one and two schedule a retry and failure three
                                    // gives up, so a chain makes at most three attempts; on giving
                                    // up the callback is not invoked.
                                    refreshRetryCount++;
                                    Analytics.reportErrorWithParam("ERR_LOGIN", "NewToken"+errorCode+refreshRetryCount);
                                    if(refreshRetryCount>2){
                                        AuthTokenManager.getInstance().setRefreshing(false);
                                        refreshRetryCount=0;
                                        return;
                                    }
                                    // Kept in a static field because the shared Runnable reads it;
                                    // the retry rereads the refresh token from preferences instead
                                    // of using the captured one.
                                    pendingRefreshCallback = callback;
                                    mainHandler.postDelayed(refreshTokenRetry, 3000);
                                }
                            }
                })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        // Client id and secret plus the refresh grant, sent by Volley as a
                        // form-encoded POST body.
                        Map <String, String> params = clientParams();
                        params.put("refresh_token", refreshToken);
                        params.put("grant_type", "refresh_token");

                        return params;
                    }
                }, "getNewToken");
    }

    /**
     * Static retry state shared by every refresh chain; refreshTokenRetry reads
     * pendingRefreshCallback when it runs.
     */
    static int refreshRetryCount = 0;
    static TokenCallback pendingRefreshCallback;
    static Runnable refreshTokenRetry = new Runnable() {
        public void run() {
            requestRefreshToken(true, AppPreferences.getRefreshToken(), pendingRefreshCallback);
        }
    };

    /**
     * GETs the userinfo endpoint with the token as a Bearer header; on success the counter resets
     * and handleUserResponse parses the reply.
     */
    public static void fetchUserInfo(final String token) {
        AppLog.info("getUserInfo");
        RequestSender.sendApi(new StringRequest(
            Request.Method.GET,
            "https://www.googleapis.com/oauth2/v3/userinfo", 
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    userInfoRetryCount = 0;
                    handleUserResponse(response);
                }
            }, 
            new LoggedErrorListener("UserInfo") {
                @Override
                public void onErrorResponse(VolleyError vError) {
                    super.onErrorResponse(vError);
                    // Same limit as the refresh chain: attempts one and two are retried after 3 s,
                    // and the third failure resets the counter and stops after analytics.
                    userInfoRetryCount++;
                    Analytics.reportErrorWithParam("ERR_LOGIN", "API_FAILURE" + errorCode + userInfoRetryCount);
                    if(userInfoRetryCount>2){
                        userInfoRetryCount=0;
                        return;
                    }
                    mainHandler.postDelayed(userInfoRetry,3000);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String,String> params = new HashMap<String, String>();

                    params.put("Authorization", "Bearer "+token);

                    return params;
                }
            }, "getUserInfo");
    }

    static int userInfoRetryCount = 0;
    /**
     * The retry uses the last saved OAuth token, not the token passed to the failed call.
     */
    static Runnable userInfoRetry = new Runnable() {
        public void run() {
            String token = AppPreferences.getLastOauthToken();
            fetchUserInfo(token);
        }
    };

    /**
     * PUTs a JSON body with the stored id token and device id; the reply's xmpp_name and
     * xmpp_password are cached as user and session id, then the app login starts. A reply that
     * fails to parse is dropped silently.
     */
    public static void fetchXmppInfo() {
        RequestSender.sendApi(new StringRequest(
                Request.Method.PUT,
                "https://api.accounts.example/application/v1/accounts/thirdPartyLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            // optString yields "" for a missing key, so absent fields are cached
                            // as empty strings.
                            AppPreferences.setCachedUserId(reply.optString("xmpp_name"));
                            AppPreferences.setCachedSessionId(reply.optString("xmpp_password"));
                            ((VieApplication) (WelviLiaApp.getInstance())).startLogin("CbXmppLogin");
                        } catch (JSONException e) {
                            return;
                        }
                    }
                },
                new RequestSender.VolleyErrorListener("getXmppInfo") {
                    @Override
                    public void onErrorResponse(VolleyError vError) {
                        super.onErrorResponse(vError);
                    }
                }) {
            @Override
            public byte[] getBody() {
                JSONObject body = new JSONObject();
                try {
                    // The id token is the one saved by handleTokenResponse or
                    // handleRefreshResponse; a JSONException while filling is ignored and the body
                    // is sent with whatever fields were added.
                    body.put("token_value", AppPreferences.getIdToken());
                    body.put("device_uuid", DeviceCapabilities.getUniqueId());
                    body.put("login_type", "google_login_cam");
                } catch (JSONException e) {
                }
                // String.getBytes uses the platform default charset, which on Android is UTF-8.
                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        }, "getXmppInfo");
    }

    /**
     * Inside LoginActivity, revokes the token, cancels the app login and posts a failed
     * LoginResultEvent; from any other activity, navigates to login and finishes the current one.
     * Both paths show the authorization error toast.
     */
    public static void failLogin(Activity activity) {
        if (activity instanceof LoginActivity) {
            AppNavigator.revokeToken();
            ((VieApplication)activity.getApplication()).cancelLogin();
            EventBus.post(new LoginResultEvent(false));
        }
        else {
            AppNavigator.goToLogin(activity);
            activity.finish();
        }
        showAuthError();
    }

    /**
     * expires_in is stored only when positive; the new token is saved with a timestamp and passed
     * to the callback, and id_token is overwritten each time ("" when absent).
     */
    private static void handleRefreshResponse(String response, TokenCallback callback) {
        AppLog.info("handleRefreshResponse");
        try {
            JSONObject oauth = new JSONObject(response);

            String token = oauth.optString("access_token");
            if (token != null) {
                int lifeTime = oauth.optInt("expires_in");
                if( lifeTime > 0 ) {
                    AuthTokenManager.getInstance().setTokenLifetime(lifeTime);
                }
                AppPreferences.saveOauthTokenWithTime(token);
                if (callback != null)
                    callback.onToken(token);
            }
            AppPreferences.setIdToken(oauth.optString("id_token"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a refresh token and starts the main service only if one is present; an access token
     * is saved, marks folder permission and triggers fetchUserInfo. A JSON parse error posts a
     * failed LoginResultEvent instead.
     */
    private static void handleTokenResponse(String response) {
        AppLog.info("handleResponse");
        try {
            JSONObject oauth = new JSONObject(response);

            String s = oauth.optString("refresh_token");
            if( StringUtils.isNotEmpty(s) ) {
                AppPreferences.setRefreshToken(s);
                AppNavigator.startMainService(WelviLiaApp.getInstance());
            }
            s = oauth.optString("access_token");
            if( StringUtils.isNotEmpty(s) ) {
                AppPreferences.saveOauthTokenWithTime(s);
                AppPreferences.markHasFolderPerm();
                fetchUserInfo(s);
            }
            AppPreferences.setIdToken(oauth.optString("id_token"));
            // A new sign-in's relay account comes from its id token (fetchXmppInfo).
            AppPreferences.setCachedUserId(null);

            // Cloud sync and the success event run even when neither token was present in the
            // reply.
            LocalStorageManager.getInstance().syncCloud(true);
            EventBus.post(new LoginResultEvent(true));
        }
        catch (JSONException e) {
            EventBus.post(new LoginResultEvent(false));
            e.printStackTrace();
        }
    }

    // Handle user info request response
    private static void handleUserResponse(String response) {
        // A reply without an email reports NO_EMAIL and returns before saving names or starting
        // the login.
        AppLog.info("handleUserResponse");
        try {
            final JSONObject user = new JSONObject(response);
            final String email = user.optString("email");
            if(StringUtils.isEmpty(email)) {
                Analytics.reportErrorWithParam("ERR_LOGIN", "NO_EMAIL");
                return;
            }
            AppPreferences.setUserFname(user.optString("given_name"));
            AppPreferences.setUserLname(user.optString("family_name"));
            saveEmailPreference(email);
            // The feature config sign-in runs only on devices that can use Google services;
            // onLoginSuccess runs either way.
            if(DeviceCapabilities.canUseGoogleServices()) {
                FeatureConfig.getInstance().ensureSignedIn();
            }
            onLoginSuccess();
        } catch (JSONException e) {
            Analytics.reportErrorWithParam("ERR_LOGIN", "EMAIL_PARSE_EXCEPTION");
            ErrorReporter.report(e);
        }
    }

    /**
     * Reports the login to analytics, then starts the app login tagged "NewLogin"; the user-info
     * handler calls it after saving the email.
     */
    public static void onLoginSuccess() {
        Analytics.reportLogin();
        Analytics.tryReportLoginInfo();
        ((VieApplication) (WelviLiaApp.getInstance())).startLogin("NewLogin");
    }

    public static void loginWithChrome(final Activity activity) {
        // redirectUri is appended directly to authUrl without encoding, so the formatted auth link
        // resource must end where the redirect value belongs.
        final String url = authUrl + redirectUri;
        openChromeTab(activity, url, "login");
    }

    /**
     * Prefers a custom tab pinned to the Chrome package; if Chrome is unavailable or launching
     * throws, a plain ACTION_VIEW intent is tried, and the tag suffix records which path was
     * taken.
     */
    public static void openChromeTab(Activity activity, String url, String tag) {
        if (isChromeAvailable(activity)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(false);
            Intent tab = builder.build().intent;
            tab.setPackage("com.android.chrome");
            tab.setData(Uri.parse(url));
            tab.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                activity.startActivity(tab);
            } catch (Exception e) {
                openBrowserFallback(activity, url, tag+"ChromeTabFailed");
            }
        } else {
            openBrowserFallback(activity, url, tag+"NoChromeTab");
        }
    }

    /** Retried only when the request failed without a response (error code -1);
     *  any other error ends the login attempt.
     */
    static Activity retryActivity = null;
    /**
     * Static retry state for the code exchange, read by initTokenRetry; retryActivity keeps the
     * last failing activity until it is overwritten.
     */
    static String pendingInitCode = null;
    static int initRetryCount = 0;
    static Runnable initTokenRetry = new Runnable() {
        public void run() {
            requestAuthToken(retryActivity, pendingInitCode);
        }
    };
    /**
     * Exchanges an authorization code for tokens; success resets the counter, re-enables
     * RequestSender and hands the reply to handleTokenResponse.
     */
    public static void requestAuthToken(final Activity activity, final String code) {
        final String url = "https://www.googleapis.com/oauth2/v4/token";
        RequestSender.sendApi(new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>(){
                            @Override
                            public void onResponse(String response) {
                                initRetryCount = 0;
                                RequestSender.setEnabled(true);
                                handleTokenResponse(response);
                            }
                        },
                        new LoggedErrorListener("InitToken") {
                            @Override
                            public void onErrorResponse(VolleyError vError) {
                                super.onErrorResponse(vError);
                                // Trace for error code -1: failures one and two schedule a retry
                                // after 3 s; the third resets the counter and calls failLogin. Any
                                // other code calls failLogin at once.
                                if(errorCode==-1){
                                    pendingInitCode=code;
                                    retryActivity=activity;
                                    initRetryCount++;
                                    Analytics.reportErrorWithParam("ERR_LOGIN", "InitToken"+errorCode+initRetryCount);
                                    if(initRetryCount>2){
                                        initRetryCount = 0;
                                        failLogin(activity);
                                        return;
                                    }
                                    Analytics.reportEventParam("OAUTH_CODE", "retry");
                                    mainHandler.postDelayed(initTokenRetry, 3000);
                                }
                                else {
                                    failLogin(activity);
                                }
                            }
                        }
                )
                {
                    @Override
                    protected Map<String, String> getParams() {
                        Map <String, String> params = clientParams();

                        // An authorization_code grant must send the same redirect_uri that was
                        // placed in the authorization URL.
                        params.put("grant_type", "authorization_code");
                        params.put("code", code);
                        params.put("redirect_uri", redirectUri);

                        return params;
                    }
                }, "requestToken");
    }
    /**
     * If no activity can handle the view intent, starting it throws and only the error toast is
     * shown.
     */
    static void openBrowserFallback(Activity activity, String url, String tag) {
        Intent intent = buildViewIntent(url);
        try {
            activity.startActivity(intent);
        }
        catch(Exception e) {
            showAuthError();
        }
    }

    public static void showAuthError() {
        WelviLiaApp.showLongToastResId(R.string.authorization_error);
    }

    /**
     * Saves the user part of the email as the username and the full email, then subscribes to the
     * push topic.
     */
    public static void saveEmailPreference(String email) {
        AppLog.info("updatePreference oauth email: %s", email);
        AppPreferences.setLastUsername(VieApplication.getUserPart(email));
        AppPreferences.setLastEmail(email);
        GcmMessenger.subscribeToTopic();
    }

    /**
     * Requires the Chrome package to be installed and an API level above 15
     * (ICE_CREAM_SANDWICH_MR1).
     */
    public static boolean isChromeAvailable(Context context) {
        return AppNavigator.isPackageInstalled(context, "com.android.chrome")
            && (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }
}
