/*
 * Handles the login redirect URI, which carries either a code or an error query parameter. On
 * error it logs, reports and hands off to GoogleLogin.failLogin. On success it stores the code and
 * Drive flag and restarts the main activity in a new task.
 */
package com.welvilia.sender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvilia.base.AppPreferences;
import com.welvilia.login.GoogleLogin;

import org.apache.commons.lang3.StringUtils;

import analytics.Analytics;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;

public class LoginCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getData() is null when the activity starts without a URI; a null or empty path closes
        // the activity before anything is logged.
        String path = intent.getData() != null ? intent.getData().getPath() : null;
        if (StringUtils.isEmpty(path)) {
            finish();
            return;
        }
        AppLog.info("LoginCallbackActivity: " + intent.getData());
        String code = intent.getData().getQueryParameter("code");
        if (StringUtils.isEmpty(code)) {
            // The error parameter may itself be absent, in which case null is logged and reported.
            String error = intent.getData().getQueryParameter("error");
            AppLog.error("Didn't get code: %s", error);
            Analytics.reportErrorWithParam("ERR_LOGIN", error);
            GoogleLogin.failLogin(this);
        } else {
            AppLog.info("Successfully get code");
            // hasDrive is true only when the scope query text contains the Drive file scope; the
            // scope parameter must be present, since contains is called on it directly.
            restartWithLogin(this, code,
                    intent.getData().getQueryParameter("scope").contains("https://www.googleapis.com/auth/drive.file"));
        }
    }

    /**
     * Preferences are written before the main activity starts so it can read them at launch.
     * NEW_TASK with CLEAR_TASK drops the existing back stack, and finish() also ends the calling
     * activity.
     */
    public static void restartWithLogin(Activity activityContext, String code, boolean hasDrive) {
        Intent intent = AppNavigator.createMainActivityIntent(activityContext);
        AppPreferences.setLoginCode(code);
        AppPreferences.applyAutoUpload(hasDrive);
        AppPreferences.setHasDrive(hasDrive);
        intent.putExtra("com.welvilia.HAS_DRIVE", hasDrive);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityContext.startActivity(intent);
        activityContext.finish();
    }
}
