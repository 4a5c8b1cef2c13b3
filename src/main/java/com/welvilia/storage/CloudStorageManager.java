package com.welvilia.storage;

import android.content.Context;

import com.welvilia.base.AppPreferences;
import com.welvilia.storage.event.CloudDisableEvent;

import app.network.ConnectivityUtils;

import app.model.EventBus;

import app.cloud.drive.DriveSyncManager;

public class CloudStorageManager {
    /**
     * Lazily created and not synchronized, so getInstance should be called from a single thread.
     */
    private static CloudFileStore cloudFileStore;
    private static boolean wasOnWifi;

    public static void resetCloudSettings() {
        AppPreferences.setDgriveRootId(null);
        AppPreferences.setDgriveVideoRootId(null);
        AppPreferences.setDgriveLocRootId(null);
    }

    public static int getLoginFlag() {
        return AppPreferences.isAuthorizeGdrive() ? 1 : 0;
    }

    public static CloudFileStore getInstance() {
        if (cloudFileStore == null) {
            cloudFileStore = new DriveSyncManager(new RecordingStorageHostImpl());
        }
        return cloudFileStore;
    }

    public static void refreshFiles() {
        CloudStorageManager.getInstance().refreshFiles();
    }

    public static void connect(Context context) {
        CloudStorageManager.getInstance().connect(context);
    }

    public static void disconnect(Context context) {
        // Clears finished transfers before disconnecting, then posts CloudDisableEvent so the
        // lists reload.
        TransferStatusMap.clearFinishedTransfers();
        CloudStorageManager.getInstance().disconnect(context);
        EventBus.post(new CloudDisableEvent());
    }

    public static void pauseUploads() {
        CloudStorageManager.getInstance().cancelUploads();
    }

    /**
     * Runs where uploads are allowed again (Wi-Fi back, or mobile data allowed): the uploads left
     * waiting go on.
     */
    public static void resumeUploads() {
        refreshFiles();
    }

    public static void onNetworkChanged(boolean connected) {
        if (connected) {
            if (!AppPreferences.isUploadUseMobileData()) {
                if (wasOnWifi && !ConnectivityUtils.isWifiConnected()) {
                    pauseUploads();
                } else if (!wasOnWifi && ConnectivityUtils.isWifiConnected()) {
                    resumeUploads();
                }
            }
        } else {
            if (AppPreferences.isUploadUseMobileData()) {
                resumeUploads();
            } else {
                if (!ConnectivityUtils.isWifiConnected()) {
                    pauseUploads();
                }
            }
        }

        wasOnWifi = ConnectivityUtils.isWifiConnected();
    }
}
