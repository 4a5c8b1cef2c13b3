/*
 * Decides whether to offer an app update by comparing a JSON version record from remote config
 * with the local version code 2 and with the code last recorded as shown in app preferences. check
 * stores the parsed record in versionInfo. showUpdateDialog then asks isUpdateRequired and builds
 * an HTML dialog whose buttons record the remote code, and the update button also opens the
 * download link. The shared instance from getInstance keeps versionInfo and releaseNote between
 * calls, with no locking.
 */
package com.welvilia.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.welvilia.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import alert.DialogBuilder;
import app.model.EventBus;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateChecker {
    JSONObject versionInfo;
    private static AppUpdateChecker instance;
    public static class UpdateEvent {
    }
    boolean updateInProgress = false;

    public static AppUpdateChecker getInstance() {
        if (instance == null) {
            instance = new AppUpdateChecker();
        }
        return instance;
    }

    public AppUpdateChecker() {
    }

    public String getCurrentVersionName() {
        // Splitting on "-" keeps only the part before any suffix; this literal has none, so the
        // result is "0.0.02".
        return "0.0.02".split("-")[0];
    }

    protected String getDefaultDownloadLink() {
        return WelviLiaApp.getStringOrNull(R.string.apk_download_link);
    }

    protected String getDownloadLink() {
        // optString returns "" when "link" is absent, so a missing link falls back to the default
        // resource; versionInfo must already be set, which openDownloadLink checks.
        String downloadLink = versionInfo.optString("link");
        if (StringUtils.isEmpty(downloadLink)) {
            return getDefaultDownloadLink();
        }
        return downloadLink;
    }

    int getShownVersionPref() {
        SharedPreferences preferences = AppPreferences.getAppPrefs();
        int shownVersion = preferences.getInt("PREF_VERSION_UPDATE_SHOWN", 0);
        return shownVersion;
    }

    String releaseNote;

    public String getVersionDisplayString() {
        int remoteVer = getRemoteVersionCode();
        // Splits the code by digits: 1234 gives "1." + "2." + "34", so "1.2.34", and 2105 gives
        // "2.1.5".
        String major = remoteVer / 1000 + ".";
        String minor = remoteVer % 1000 / 100 + ".";
        return major + minor + remoteVer % 100;
    }

    public int getRemoteVersionCode() {
        if (versionInfo == null) {
            return 0;
        }
        // optInt gives 0 when "v" is missing or not a number, which isUpdateRequired treats as no
        // update.
        return versionInfo.optInt("v");
    }

    public int getMajorVersion(int verCode) {
        // Groups codes by hundreds: 150 and 199 both give 1, while 2 gives 0.
        return verCode / 100;
    }

    protected String getUpdateNote() {
        if (!StringUtils.isEmpty(releaseNote)) {
            return releaseNote;
        }
        return WelviLiaApp.getStringOrNull(R.string.update_default_note);
    }

    public void openDownloadLink(Context context) {
        if (versionInfo == null) {// no info received
            return;
        }
        AppNavigator.openUrl(context, getDownloadLink());
    }

    public void checkJsonFormat(String jsonString) {
        if (StringUtils.isEmpty(jsonString)) {
            return;
        }
        // Only validates: the parsed object is not kept, and a parse failure is reported, not
        // thrown.
        try {
            JSONObject json = new JSONObject(jsonString);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    void saveShownVersion(int version) {
        AppPreferences.saveIntToAppPrefs("PREF_VERSION_UPDATE_SHOWN", version);
    }

    public boolean parseVersionInfo(String jsonString) {
        // An empty string clears versionInfo, while invalid JSON is reported and leaves the
        // previous versionInfo in place; both cases return false.
        if (StringUtils.isEmpty(jsonString)) {
            versionInfo = null;
            return false;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        if (json == null) {
            return false;
        }
        versionInfo = json;
        return true;
    }

    public void setUpdateInProgress(boolean inProgress) {
        // UpdateEvent is posted only on a real change, so repeated calls with the same value post
        // nothing.
        if (updateInProgress == inProgress) {
            return;
        }
        updateInProgress = inProgress;
        EventBus.post(new UpdateEvent());
    }

    public void setReleaseNote(String note) {
        releaseNote = note;
    }

    public boolean isUpdateRequired() {
        if (versionInfo == null) {
            return false;
        }
        int remoteVersionCode = getRemoteVersionCode();
        // 2 is the local version code, the same value WelviLiaApp.getVersionCode returns, so
        // remote codes at or below it never prompt.
        if (2 >= remoteVersionCode) {
            return false;
        }

        // A mandatory version returns true even if it was already recorded as shown.
        Boolean vMandatory = versionInfo.optBoolean("required");
        if (remoteVersionCode > 0) {
            if (BooleanUtils.isTrue(vMandatory)) {
                return true; // mandatory version will be shown everytime
            }
        }

        // Otherwise the remote hundreds group must exceed the local one (0), and the remote code
        // must differ from the saved one: remote 150 with saved 0 gives true and, after
        // saveShownVersion(150), false; remote 50 gives false because 50 / 100 is 0.
        int shownVer = getShownVersionPref();
        int serverVer = getMajorVersion(remoteVersionCode);
        int currentVer = getMajorVersion(2);
        boolean majorVerUpdated = serverVer > currentVer;
        boolean repeated = remoteVersionCode == shownVer;
        return majorVerUpdated && !repeated;
    }

    public void onUpdateDismissed() {
    }

    public void showUpdateDialog(Context context) {
        // The context is cast to Activity when the dialog is shown, so callers must pass an
        // Activity.
        if (!isUpdateRequired()){
            return;
        }
        final int remoteVer = versionInfo.optInt("v");
        DialogBuilder dlg = DialogFactory.createCancelableDialog(context);
        dlg.setTitle(WelviLiaApp.getStringOrNull(R.string.new_version_available));

        String message = new StringBuilder(WelviLiaApp.getStringOrNull(R.string.current_version))
                .append(" " + getCurrentVersionName() + "<br>")
                .append(WelviLiaApp.getStringOrNull(R.string.new_version))
                .append(" " + getVersionDisplayString() + "<br><br>")
                .append(getUpdateNote())
                .toString();

        dlg.setHtmlMessage(message);// html format
        dlg.setPositiveButtonRes(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDownloadLink(context);
                // Recording the remote code stops a non-mandatory version from being offered
                // again.
                saveShownVersion(remoteVer);
                dialog.dismiss();
            }
        });
        // Mandatory versions get no "not now" button, which leaves update as the only button.
        boolean mandatory = BooleanUtils.isTrue(versionInfo.optBoolean("required"));
        if (!mandatory) {
            dlg.setNegativeButtonRes(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveShownVersion(remoteVer);
                    dialog.dismiss();
                }
            });
        }
        dlg.showIfAlive((Activity) context);
    }

    /**
     * Reads the newest version's info ({v, link, required}) from the remote config's
     * "latestVersion", for showUpdateDialog.
     */
    public void check() {
        // An empty config value clears versionInfo, so isUpdateRequired then returns false.
        parseVersionInfo(RemoteConfigManager.getInstance().getString("latestVersion"));
    }
}
