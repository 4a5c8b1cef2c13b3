package com.welvilia.update;

import com.welvilia.base.RemoteCommand;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.DeviceCapabilities;

import x6.e_2;
import x6.m_2;

import app.welvilia.util.AppLog;

public class UpdateInfo {

    public String md5;
    public int forceVersionCode;
    public long size;
    public String url;
    public m_2 updateContent;
    public String versionName;
    public int versionCode;
    public boolean isIgnorable = true;
    public m_2 config;

    public static final String RELAY = "relay";

    /**
     * Returns null if the JSON does not map to an UpdateInfo; the relay config is applied as a
     * side effect of a successful parse.
     */
    public static UpdateInfo parse(String jsonContent) {
        AppLog.info("update check -> " + jsonContent);
        UpdateInfo remoteUpdateInfo = new e_2().i(jsonContent, UpdateInfo.class);
        if (remoteUpdateInfo != null) {
            remoteUpdateInfo.updateConfig();
        }
        return remoteUpdateInfo;
    }

    public String getUpdateContent() {
        if (updateContent == null)
            return "";

        // Falls back to the "en" entry when the device locale has no text, and to an empty string
        // when neither is present.
        String localeTag = DeviceCapabilities.getLocaleTag(WelviLiaApp.getInstance());
        if (updateContent.w(localeTag)) {
            return updateContent.v(localeTag).h();
        } else if (updateContent.w("en")) {
            return updateContent.v("en").h();
        }
        return "";
    }


    public void updateConfig() {
        if (config == null)
            return;

        if (config.w(RELAY)) {
            RemoteCommand.setRelay(config.v(RELAY).h(), "vb_token");
        }
    }
}
