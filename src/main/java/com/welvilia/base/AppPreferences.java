/*
 * Stores the app's settings and login state in two Android SharedPreferences files, both opened in
 * private mode: a "persist" file reached through getPrefs() and a "com.videochat" file reached
 * through getAppPrefs(). Each getter reads one key with its own default. Each setter writes
 * through a typed save helper that calls apply(), so the in-memory value changes at once and the
 * disk write happens later. A few values (username, nickname, email, camera caps) are also cached
 * in static fields. Some setters go on to sync a flag with DeviceRoster, post an EventBus event or
 * report to Analytics after saving.
 */
package com.welvilia.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import com.welvilia.login.DeviceNames;
import com.welvilia.storage.CloudStorageManager;
import org.apache.commons.lang3.StringUtils;
import analytics.Analytics;
import app.model.EventBus;
import app.model.PowerEvent;

public class AppPreferences {
    /**
     * Native log level, set at class load to the LS_ERROR index of
     * ViEAndroidJavaAPIPlayFile.LOGLEVEL.
     */
    public static int logLevel;

    /**
     * In-memory copies of persisted strings; null means the file has not been read yet.
     */
    private static String lastUsername;
    /**
     * Held only in memory; the setters for this field and cachedSessionId never write to either
     * preferences file, so both start as null after a restart.
     */
    private static String cachedUserId;
    private static String cachedSessionId;
    /**
     * Filled by setPrefixList.
     */
    private static List<String> prefixList;
    private static String camCaps;
    private static String cam2Caps;
    private static String lastEmail;
    private static String lastNickname;
    /**
     * Resolved lazily by getContext().
     */
    private static Context appContext;
    /**
     * File name for getPrefs(); getAppPrefs() uses a separate file, so a key written through one
     * helper cannot be read through the other.
     */
    private static String prefsName;

    static {
        AppPreferences.prefsName = "com.videochat.persist";
        AppPreferences.logLevel = ViEAndroidJavaAPIPlayFile.LOGLEVEL.LS_ERROR.index();
        AppPreferences.lastUsername = null;
        AppPreferences.cachedUserId = null;
        AppPreferences.cachedSessionId = null;
        AppPreferences.prefixList = null;
        AppPreferences.camCaps = null;
        AppPreferences.cam2Caps = null;
        AppPreferences.lastEmail = null;
        AppPreferences.lastNickname = null;
    }

    public static boolean isFirstTlr() {
        return getAppPrefs().getBoolean("PREF_FIRST_TLR", false);
    }

    public static void setDgriveLocRootId(String id) {
        saveStringToAppPrefs("PREF_DGRIVE_LOC_ROOT_ID", id);
    }

    /**
     * Defaults to 0 when no report time was ever saved, so the first check always counts as
     * expired.
     */
    public static boolean isReportLoginExpired() {
        final long lastReportLoginTime = getLastReportLoginTime();
        // 259,200,000 ms is 72 hours; e.g. a report saved 80 hours ago gives true.
        return System.currentTimeMillis() - lastReportLoginTime > 259200000L;
    }

    public static boolean isFirstUse() {
        return getPrefs().getBoolean("PREF_IS_FIRST_USE", true);
    }

    public static void setDgriveRootId(String id) {
        saveStringToAppPrefs("PREF_DGRIVE_ROOT_ID", id);
    }

    public static String getGtalkAcct() {
        return getPrefs().getString("PREF_GTALK_ACCT", "");
    }

    public static void setDgriveVideoRootId(String id) {
        saveStringToAppPrefs("PREF_DGRIVE_VIDEO_ROOT_ID", id);
    }

    public static void saveLastPingAckTime() {
        saveLongToAppPrefs("PREF_LAST_PING_ACK_TIME", System.currentTimeMillis());
    }

    public static boolean isHdVideo() {
        return getAppPrefs().getBoolean("PREF_HD_VIDEO", false);
    }

    public static void markCrossPlatformLoggedIn() {
        saveBooleanToAppPrefs("PREF_CROSS_PLATFORM_HAS_LOGIN", true);
    }

    public static void saveLastPwdTime() {
        saveLongToAppPrefs("PREF_LAST_PWD_TIME", System.currentTimeMillis());
    }

    public static boolean hasDrive() {
        return getAppPrefs().getBoolean("PREF_HAS_DRIVE", false);
    }

    public static void setCustomNick(final String nick) {
        saveString("PREF_CUSTOM_NICK", nick);
    }

    /**
     * A null token is ignored and leaves both the stored time and the stored token unchanged.
     */
    public static void saveOauthTokenWithTime(final String lastOauthToken) {
        if (lastOauthToken == null) {
            return;
        }
        // The timestamp is written before the token and its follow-up storage reload.
        saveLongToAppPrefs("PREF_LAST_GTOKEN_TIME", System.currentTimeMillis());
        saveLastOauthToken(lastOauthToken);
    }

    public static String getIdToken() {
        return getAppPrefs().getString("PREF_ID_TOKEN", "");
    }

    public static void setDefaultBackCam(final boolean defaultBackCam) {
        saveBooleanToAppPrefs("PREF_DEFAULT_BACK_CAM", defaultBackCam);
    }

    public static String getLastEmail() {
        // An empty cached value is treated as not loaded, so an empty stored email is read from
        // the file again on every call.
        if (StringUtils.isEmpty(AppPreferences.lastEmail)) {
            AppPreferences.lastEmail = getPrefs().getString("PREF_LAST_EMAIL", "");
        }
        return AppPreferences.lastEmail;
    }

    /**
     * Expects an object such as {"prefix":["a","b"]} and replaces prefixList with ["a","b"]. It
     * compares isXmppEnabled() before and after parsing, and starts a new login tagged
     * "XmppSettingChanged" if the two differ.
     */
    public static void setPrefixList(final String json) {
        final boolean xmppEnabled = isXmppEnabled();
        try {
            final JSONArray jsonArray = new JSONObject(json).getJSONArray("prefix");
            if (jsonArray == null) {
                return;
            }
            // The new list is assigned before it is filled, so if getString throws partway
            // through, prefixList keeps the entries read so far.
            AppPreferences.prefixList = new ArrayList<>();
            int n = 0;
            while (true) {
                if (n >= jsonArray.length()) {
                    break;
                }
                AppPreferences.prefixList.add(jsonArray.getString(n));
                ++n;
            }
        } catch (JSONException ex) {
            // Malformed JSON or a missing "prefix" key ends the method here, without the XMPP
            // comparison.
            return;
        }
        if (xmppEnabled != isXmppEnabled()) {
            ((VieApplication) WelviLiaApp.getInstance()).startLogin("XmppSettingChanged");
        }
    }

    public static String getLastNickname() {
        // Loads only once per process. An empty stored name is replaced by the device's default
        // nickname, decoded, and then saved so later calls find it in the file.
        if (AppPreferences.lastNickname == null) {
            AppPreferences.lastNickname = getPrefs().getString("PREF_LAST_NICKNAME", "");
            if (StringUtils.isEmpty(AppPreferences.lastNickname)) {
                AppPreferences.lastNickname = DeviceNames.getDefaultNickname();
                AppPreferences.lastNickname = DeviceNames.decodeNickname(AppPreferences.lastNickname);
                saveString("PREF_LAST_NICKNAME", AppPreferences.lastNickname);
            }
        }
        return AppPreferences.lastNickname;
    }

    public static void setFirebaseToken(final String token) {
        saveStringToAppPrefs("PREF_FIREBASE_TOKEN", token);
    }

    public static String getLastOauthToken() {
        return getPrefs().getString("PREF_LAST_OAUTH_TOKEN", "");
    }

    /**
     * Clears the first-install flag and stamps the install time in the same call, so
     * daysSinceFirstInstall has a time to measure from.
     */
    public static void markFirstInstall() {
        saveBooleanToPrefs("PREF_IS_FIRST_INSTALL", false);
        saveLongToPrefs("PREF_FIRST_INSTALL_TIME", System.currentTimeMillis());
    }

    public static String getLastPassword() {
        return getPrefs().getString("PREF_LAST_PASSWORD", "");
    }

    public static void setFirstLoginTime(final long time) {
        saveLongToAppPrefs("PREF_FIRST_LOGIN_TIME", time);
    }

    static long getLastReportLoginTime() {
        return getAppPrefs().getLong("PREF_LAST_REPORT_LOGIN_TIME", 0L);
    }

    public static void setFirstInstallVersion() {
        // Always stores 2, whatever value was there before.
        saveIntToAppPrefs("PREF_FIRST_INSTALL_VERSION", 2);
    }

    public static String getLastUsername() {
        // A null cache triggers a file read; an empty string is cached and returned as is.
        if (AppPreferences.lastUsername == null) {
            AppPreferences.lastUsername = getPrefs().getString("PREF_LAST_USERNAME", "");
        }
        return AppPreferences.lastUsername;
    }

    public static void setGtalkAcct(final String account) {
        saveString("PREF_GTALK_ACCT", account);
    }

    public static boolean isLmmEnabled() {
        return getAppPrefs().getBoolean("AAA", false);
    }

    public static void setHdVideo(final boolean hdVideo) {
        saveBooleanToAppPrefs("PREF_HD_VIDEO", hdVideo);
    }

    public static boolean isMdModeRestore() {
        return getAppPrefs().getBoolean("PREF_MD_MODE_RESTORE", false);
    }

    public static void setHasDrive(final boolean hasDrive) {
        saveBooleanToAppPrefs("PREF_HAS_DRIVE", hasDrive);
    }

    public static int getMainFromHomeCount() {
        return getPrefs().getInt("PREF_MAIN_FROM_HOME_COUNT", 0);
    }

    public static void setIdToken(final String idToken) {
        saveStringToAppPrefs("PREF_ID_TOKEN", idToken);
    }

    public static boolean isMeClicked() {
        return getAppPrefs().getBoolean("PREF_ME_CLICKED", false);
    }

    /**
     * This helper and the other save*ToAppPrefs helpers write to the "com.videochat" file. The
     * save*ToPrefs helpers and saveString write to the persist file.
     */
    public static void saveIntToAppPrefs(final String key, final int value) {
        final SharedPreferences.Editor edit = getAppPrefs().edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static boolean isMonitorDevice() {
        return getAppPrefs().getBoolean("PREF_MONITOR_DEVICE", false);
    }

    public static void setLastEmail(final String lastEmail) {
        AppPreferences.lastEmail = lastEmail;
        saveString("PREF_LAST_EMAIL", lastEmail);
    }

    public static boolean isMuteNotif() {
        return getAppPrefs().getBoolean("PREF_MUTE_NOTIF", false);
    }

    public static void setLastNickname(final String lastNickname) {
        AppPreferences.lastNickname = lastNickname;
        saveString("PREF_LAST_NICKNAME", lastNickname);
    }

    public static Boolean isTrue() {

        return Boolean.TRUE;
    }

    /**
     * The local storage manager refreshes its recordings from the database after the token write,
     * keeping those in transfer.
     */
    public static void saveLastOauthToken(final String token) {
        saveString("PREF_LAST_OAUTH_TOKEN", token);
        LocalStorageManager.getInstance().reloadFromDatabase();
    }

    public static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(AppPreferences.prefsName, 0);
    }

    public static void saveLastPassword(final String password) {
        saveString("PREF_LAST_PASSWORD", password);
        saveLastPwdTime();
    }

    public static boolean isPrivateMode() {
        return getAppPrefs().getBoolean("PREF_PRIVATE_MODE", false);
    }

    public static void setLastReportLoginTime(final long time) {
        saveLongToAppPrefs("PREF_LAST_REPORT_LOGIN_TIME", time);
    }

    public static String getPasswordProtection() {
        return getAppPrefs().getString("PREF_PASSWORD_PROTECTION", "");
    }

    /**
     * The cache and file are updated before LogoutEvent is posted, so subscribers read the new
     * name.
     */
    public static void setLastUsername(final String lastUsername) {
        AppPreferences.lastUsername = lastUsername;
        saveString("PREF_LAST_USERNAME", lastUsername);
        EventBus.post(new LogoutEvent());
    }

    public static boolean isRecordingTabClicked() {
        return getAppPrefs().getBoolean("PREF_RECORDING_TAB_CLICIKED", false);
    }

    public static void saveLongToAppPrefs(final String key, final long value) {
        final SharedPreferences.Editor edit = getAppPrefs().edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static String getAccessToken() {
        return getLastOauthToken();
    }

    /**
     * The value is saved under the key "AAA" before the "c_lmm" flag is pushed to DeviceRoster.
     */
    public static void setLmmEnabled(final boolean lmmEnabled) {
        saveBooleanToAppPrefs("AAA", lmmEnabled);
        DeviceRoster.getInstance().setDeviceFlag("c_lmm", lmmEnabled);
    }

    /**
     * Unlike most string getters, this defaults to null rather than "".
     */
    public static String getRefreshToken() {
        return getPrefs().getString("PREF_REFRESH_TOKEN", null);
    }

    public static void setMdModeRestore(final boolean restore) {
        saveBooleanToAppPrefs("PREF_MD_MODE_RESTORE", restore);
    }

    public static boolean isRootFolderGenerated() {
        return getAppPrefs().getBoolean("PREF_ROOT_FOLDER_GENERATED", false);
    }

    public static void setMainFromHomeCount(final int count) {
        saveIntToPrefs("PREF_MAIN_FROM_HOME_COUNT", count);
    }

    public static void clearCredentials() {
        // isTrue() returns Boolean.TRUE, so both the username and the email are cleared. The
        // username setter also posts LogoutEvent.
        if (isTrue()) {
            setLastUsername("");
            setLastEmail("");
        }
    }

    public static boolean isLmsEnabled() {
        return getAppPrefs().getBoolean("AAB", false);
    }

    public static void markMeClicked() {
        saveBooleanToAppPrefs("PREF_ME_CLICKED", true);
    }

    /**
     * Falls back to the application instance on first use, so the app object must exist before any
     * preference is read.
     */
    public static Context getContext() {
        if (AppPreferences.appContext == null) {
            AppPreferences.appContext = WelviLiaApp.getInstance();
        }
        return AppPreferences.appContext;
    }

    public static boolean isSdModeRestore() {
        return getAppPrefs().getBoolean("PREF_SD_MODE_RESTORE", false);
    }

    public static void setMonitorDevice(final boolean monitorDevice) {
        saveBooleanToAppPrefs("PREF_MONITOR_DEVICE", monitorDevice);
    }

    public static boolean isCrossPlatformLoggedIn() {
        return getAppPrefs().getBoolean("PREF_CROSS_PLATFORM_HAS_LOGIN", false);
    }

    public static boolean shouldSaveInternal() {
        // Pre-Lollipop devices always save internally, whatever the stored flag says.
        return DeviceCapabilities.isBeforeLollipop || getPrefs().getBoolean("PREF_SAVE_INTERNAL", false);
    }

    public static void setMuteNotif(final boolean muteNotif) {
        saveBooleanToAppPrefs("PREF_MUTE_NOTIF", muteNotif);
    
        DeviceRoster.getInstance().setDeviceFlag("c_mut", muteNotif);
    }

    /**
     * Returns -1 if markFirstInstall was never called. Whole days are counted by truncating
     * division; e.g. 36 hours after install gives 1.
     */
    public static int daysSinceFirstInstall() {
        final long firstInstallTime = getPrefs().getLong("PREF_FIRST_INSTALL_TIME", 0L);
        if (firstInstallTime == 0L) {
            return -1;
        }
        return (int) ((System.currentTimeMillis() - firstInstallTime) / 86400000L);
    }

    public static int getServiceOnCreate() {
        return getPrefs().getInt("PREF_SERVICE_ONCREATE", 0);
    }

    public static void saveBooleanToPrefs(final String key, final boolean value) {
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static SharedPreferences getAppPrefs() {
        return getContext().getSharedPreferences("com.videochat", 0);
    }

    public static boolean shouldShowMdsdTip() {
        return getAppPrefs().getBoolean("PREF_SHOW_MDSD_TIP", true);
    }

    public static void saveIntToPrefs(final String key, final int value) {
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static boolean isAlarmMode() {
        return getAppPrefs().getBoolean("PREF_ALARMMODE", false);
    }

    public static boolean isUploadUseMobileData() {
        return getAppPrefs().getBoolean("PREF_UPLOAD_USE_MOBILE_DATA", false);
    }

    public static void saveLongToPrefs(final String key, final long value) {
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static boolean hasPasswordProtection() {
        return StringUtils.isNotEmpty(getPasswordProtection());
    }

    public static boolean shouldAutoUpload() {
        return isAutoUploadAllowed();
    }

    public static void saveString(final String key, final String value) {
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static boolean isAppLocked() {
        return getAppPrefs().getBoolean("PREF_APP_LOCKED", false);
    }

    public static boolean isVideoOnly() {
        return getAppPrefs().getBoolean("PREF_VIDEO_ONLY", false);
    }

    public static void setPrivateMode(final boolean privateMode) {
        saveBooleanToAppPrefs("PREF_PRIVATE_MODE", privateMode);

        DeviceRoster.getInstance().setDeviceFlag("c_prt", privateMode);
    }

    public static int getAppOnCreate() {
        return getPrefs().getInt("PREF_APP_ONCREATE", 0);
    }

    public static boolean isWifiLockOn() {
        // True only in debug builds that also have the flag set.
        return UiDefaults.isDebug && getAppPrefs().getBoolean("PREF_WIFI_LOCK_ON", false);
    }

    public static void setPasswordProtection(final String pin) {
        saveStringToAppPrefs("PREF_PASSWORD_PROTECTION", pin);
    }

    public static boolean isAudioOnly() {
        return getAppPrefs().getBoolean("PREF_AUDIO_ONLY", false);
    }

    public static String getCachedSessionId() {
        return AppPreferences.cachedSessionId;
    }

    public static void markRecordingTabClicked() {
        saveBooleanToAppPrefs("PREF_RECORDING_TAB_CLICIKED", true);
    }

    public static String getLoginCode() {
        return getAppPrefs().getString("PREF_LOGIN_CODE", null);
    }

    public static String getCachedUserId() {
        return AppPreferences.cachedUserId;
    }

    /**
     * The token goes to the persist file, while the authorization flag goes to the app file, which
     * isAutoUploadAllowed reads.
     */
    public static void setRefreshToken(final String token) {
        saveString("PREF_REFRESH_TOKEN", token);
        saveBooleanToAppPrefs("PREF_AUTHORIZE_GDRIVE", true);
    }

    public static boolean isAuthorizeGdrive() {
        return getAppPrefs().getBoolean("PREF_AUTHORIZE_GDRIVE", false);
    }

    public static boolean isLoggedIn() {
        // Because isTrue() yields TRUE, this checks the refresh token. TextUtils.isEmpty covers
        // the null default as well as "".
        return !TextUtils.isEmpty(isTrue().booleanValue() ? getRefreshToken() : getLastPassword());
    }

    public static void markRemoteLoggedIn() {
        saveBooleanToAppPrefs("PREF_REMOTE_HAS_LOGIN", true);
    }

    /**
     * In Google Drive mode, both the auto-upload flag (default true) and Drive authorization are
     * required. Otherwise, the flag plus a CloudStorageManager login flag equal to 1 are required.
     */
    public static boolean isAutoUploadAllowed() {
        final boolean driveMode = DeviceCapabilities.usesGoogleDrive();
        boolean b = false;
        if (driveMode) {
            if (getAppPrefs().getBoolean("PREF_AUTO_UPLOAD", true) && isAuthorizeGdrive()) {
                b = true;
            }
            return b;
        }
        if (getAppPrefs().getBoolean("PREF_AUTO_UPLOAD", true) && CloudStorageManager.getLoginFlag() == 1) {
            b = true;
        }
        return b;
    }

    public static boolean isRemoteHasLogin() {
        return getAppPrefs().getBoolean("PREF_REMOTE_HAS_LOGIN", false);
    }

    public static void markRootFolderGenerated() {
        saveBooleanToAppPrefs("PREF_ROOT_FOLDER_GENERATED", true);
    }

    public static boolean isBgStatus() {
        return getAppPrefs().getBoolean("PREF_BG_STATUS", true);
    }

    public static void setAcceptConsent(final boolean accepted) {
        saveBooleanToAppPrefs("PREF_ACCEPT_CONSENT", accepted);
    }

    public static void setLmsEnabled(final boolean lmsEnabled) {
        saveBooleanToAppPrefs("AAB", lmsEnabled);
        DeviceRoster.getInstance().setDeviceFlag("c_lms", lmsEnabled);
    }

    public static boolean isScreenOff() {
        return getAppPrefs().getBoolean("PREF_SCREEN_OFF", true);
    }

    /**
     * The value is persisted before PowerEvent is posted, and the DeviceRoster flag is updated
     * last.
     */
    public static void setAlarmMode(final boolean alarmMode) {
        saveBooleanToAppPrefs("PREF_ALARMMODE", alarmMode);
        EventBus.post(new PowerEvent(alarmMode));
    
        DeviceRoster.getInstance().setDeviceFlag("c_alt", alarmMode);
    }

    public static void setSdModeRestore(final boolean restore) {
        saveBooleanToAppPrefs("PREF_SD_MODE_RESTORE", restore);
    }

    public static String getCam2Caps() {
        // Same lazy read as getCamCaps, but under its own key.
        if (AppPreferences.cam2Caps == null) {
            AppPreferences.cam2Caps = getPrefs().getString("PREF_CAM2_CAPS", "");
        }
        return AppPreferences.cam2Caps;
    }

    public static void markHasFolderPerm() {
        saveBooleanToPrefs("PREF_HAS_FOLDER_PERM", true);
    }

    public static void setSaveInternal(final boolean saveInternal) {
        saveBooleanToPrefs("PREF_SAVE_INTERNAL", saveInternal);
    }

    public static String getCamCaps() {
        if (AppPreferences.camCaps == null) {
            AppPreferences.camCaps = getPrefs().getString("PREF_CAM_CAPS", "");
        }
        return AppPreferences.camCaps;
    }

    public static void setAppLocked(final boolean appLocked) {
        saveBooleanToAppPrefs("PREF_APP_LOCKED", appLocked);
    }

    public static void setServiceOnCreate(final int count) {
        saveIntToPrefs("PREF_SERVICE_ONCREATE", count);
    }

    public static String getDgriveRootId() {
        return getAppPrefs().getString("PREF_DGRIVE_ROOT_ID", null);
    }

    public static void setAppOnCreate(final int count) {
        saveIntToPrefs("PREF_APP_ONCREATE", count);
    }

    public static void setShowMdsdTip(final boolean show) {
        saveBooleanToAppPrefs("PREF_SHOW_MDSD_TIP", show);
    }

    public static String getConfigId() {
        return getPrefs().getString("PREF_CONFIG_ID", null);
    }

    public static void setAudioOnly(final boolean audioOnly) {
        saveBooleanToAppPrefs("PREF_AUDIO_ONLY", audioOnly);
        DeviceRoster.getInstance().setDeviceFlag("c_ado", audioOnly);
    }

    public static void saveStringToAppPrefs(final String key, final String value) {
        final SharedPreferences.Editor edit = getAppPrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void setLoginCode(final String code) {
        saveStringToAppPrefs("PREF_LOGIN_CODE", code);
    }

    public static void setUploadUseMobileData(final boolean uploadUseMobileData) {
        // The analytics report is sent before the value is saved.
        Analytics.reportEnabled("BT_UPLOAD_USE_MOBILE_DATA", uploadUseMobileData);
        saveBooleanToAppPrefs("PREF_UPLOAD_USE_MOBILE_DATA", uploadUseMobileData);
    }

    public static boolean isDefaultBackCam() {
        return getAppPrefs().getBoolean("PREF_DEFAULT_BACK_CAM", true);
    }

    public static void setAutoUpload(final boolean autoUpload) {
        Analytics.reportEnabled("BT_AUTO_UPLOAD", autoUpload);
        saveBooleanToAppPrefs("PREF_AUTO_UPLOAD", autoUpload);

        DeviceRoster.getInstance().setDeviceFlag("c_bck", autoUpload);
    }

    public static void applyAutoUpload(final boolean autoUpload) {
        setAutoUpload(autoUpload);
    }

    public static boolean isNotShowAutoReset() {
        return getAppPrefs().getBoolean("PREF_NOT_SHOW_AUTO_RESET", false);
    }

    public static void setBgStatus(final boolean bgStatus) {
        saveBooleanToAppPrefs("PREF_BG_STATUS", bgStatus);
        // The roster resends device info after the new background-status flag is written.
        DeviceRoster.getInstance().sendInfo();
    }

    public static void setUserFname(final String firstName) {
        saveStringToAppPrefs("PREF_USER_FNAME", firstName);
    }

    public static String getFirebaseToken() {
        return getAppPrefs().getString("PREF_FIREBASE_TOKEN", "");
    }

    public static void saveBooleanToAppPrefs(final String key, final boolean value) {
        final SharedPreferences.Editor edit = getAppPrefs().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void setUserLname(final String lastName) {
        saveStringToAppPrefs("PREF_USER_LNAME", lastName);
    }

    public static boolean isFirstInstall() {
        return getPrefs().getBoolean("PREF_IS_FIRST_INSTALL", true);
    }

    public static void setScreenOff(final boolean screenOff) {
        saveBooleanToAppPrefs("PREF_SCREEN_OFF", screenOff);

        DeviceRoster.getInstance().setDeviceFlag("c_scr", screenOff);
    }

    public static void setVideoOnly(final boolean videoOnly) {
        saveBooleanToAppPrefs("PREF_VIDEO_ONLY", videoOnly);
    }

    public static int getFirstInstallVersion() {
        return getAppPrefs().getInt("PREF_FIRST_INSTALL_VERSION", 0);
    }

    public static void setCam2Caps(final String cam2Caps) {
        // Updates the cache together with the file, so getCam2Caps does not return a stale value.
        AppPreferences.cam2Caps = cam2Caps;
        saveString("PREF_CAM2_CAPS", cam2Caps);
    }

    public static void setCachedSessionId(final String sessionId) {
        AppPreferences.cachedSessionId = sessionId;
    }

    public static long getFirstLoginTime() {
        return getAppPrefs().getLong("PREF_FIRST_LOGIN_TIME", 0L);
    }

    public static void setCamCaps(final String camCaps) {
        AppPreferences.camCaps = camCaps;
        saveString("PREF_CAM_CAPS", camCaps);
    }

    public static void setCachedUserId(final String userId) {
        AppPreferences.cachedUserId = userId;
    }

    public static boolean isXmppEnabled() {
        return true;
    }

    public static String getCustomNick() {
        return getPrefs().getString("PREF_CUSTOM_NICK", "");
    }

    public static class LogoutEvent {
    }

    /**
     * The MQTT broker that the QR login uses, e.g. "tcp://127.0.0.1:1883"; empty by default, which
     * leaves the app's fixed broker.
     */
    public static String getQrBrokerUri() {
        return getAppPrefs().getString("PREF_QR_BROKER_URI", "");
    }

    public static void setQrBrokerUri(String uri) {
        saveStringToAppPrefs("PREF_QR_BROKER_URI", uri);
    }

    /**
     * The server every HTTP request goes to instead of its host, e.g. "http://127.0.0.1:8080";
     * empty by default, which leaves each request's own host.
     */
    public static String getHttpServer() {
        return getAppPrefs().getString("PREF_HTTP_SERVER", "");
    }

    public static void setHttpServer(String url) {
        saveStringToAppPrefs("PREF_HTTP_SERVER", url);
    }
}
