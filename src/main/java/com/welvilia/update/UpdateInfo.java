package com.welvilia.update;

import com.welvilia.base.RemoteCommand;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.DeviceCapabilities;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.welvilia.util.AppLog;

public class UpdateInfo {

    public String md5;
    public int forceVersionCode;
    public long size;
    public String url;
    public JsonObject updateContent;
    public String versionName;
    public int versionCode;
    public boolean isIgnorable = true;
    public JsonObject config;

    public static final String RELAY = "relay";

    /**
     * Returns null if the JSON does not map to an UpdateInfo; the relay config is applied as a
     * side effect of a successful parse.
     */
    public static UpdateInfo parse(String jsonContent) {
        AppLog.info("update check -> " + jsonContent);
        UpdateInfo remoteUpdateInfo = new Gson().fromJson(jsonContent, UpdateInfo.class);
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
        if (updateContent.has(localeTag)) {
            return updateContent.get(localeTag).getAsString();
        } else if (updateContent.has("en")) {
            return updateContent.get("en").getAsString();
        }
        return "";
    }


    public void updateConfig() {
        if (config == null)
            return;

        if (config.has(RELAY)) {
            RemoteCommand.setRelay(config.get(RELAY).getAsString(), "vb_token");
        }
    }
}
