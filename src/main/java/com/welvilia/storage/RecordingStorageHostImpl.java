package com.welvilia.storage;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.CloudPushSender;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.login.DeviceNames;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Recording;
import com.welvilia.storage.event.CloudSynced;
import com.welvilia.storage.event.FileUpdateEvent;
import com.welvilia.storage.model.CloudFile;

import java.util.List;

import app.cloud.drive.DriveSyncManager;
import app.model.EventBus;

/**
 * The recordings of LocalStorageManager, kept in the app's Drive folder named after the app.
 */
public class RecordingStorageHostImpl implements RecordingStorageHost {

    private static LocalStorageManager storage() {
        return LocalStorageManager.getInstance();
    }

    @Override
    public String getMimeType() {
        return "video/mp4";
    }

    @Override
    public String getCloudFolderParent() {
        return null;
    }

    @Override
    public String getCloudFolderName() {
        return WelviLiaApp.APP_TAG;
    }

    @Override
    public String getCloudFolderQuery() {
        return DriveSyncManager.FOLDER_QUERY;
    }

    @Override
    public String getRecordingsDir() {
        return storage().getDirectory();
    }

    @Override
    public String getCloudFolderId() {
        return AppPreferences.getDgriveRootId();
    }

    @Override
    public String getCloudRootPath() {
        return getCloudFolderId();
    }

    @Override
    public String getSyncToken() {
        return getCloudFolderId();
    }

    @Override
    public void saveCloudFolderId(String folderId) {
        AppPreferences.setDgriveRootId(folderId);
    }

    @Override
    public String buildDriveQuery(String folderId) {
        return "'" + folderId + "' in parents and trashed=false";
    }

    @Override
    public String getDefaultFolderId() {
        return getCloudFolderId();
    }

    @Override
    public int getCategory() {
        return storage().getCategory();
    }

    /** Stores the upload status and upload type in the recording's database row. */
    @Override
    public void setTransferStatus(String filename, int status, int uploadtype) {
        Recording recording = findRecording(filename);
        if (recording != null) {
            DaoHelper.get().updateRecording(recording.getFilename(), status, uploadtype);
        }
    }

    @Override
    public void clearUploadCache() {
        DaoHelper.get().clearUpload(getCategory());
    }

    @Override
    public void clearCache() {
        TransferStatusMap.clearFinished(getCategory());
    }

    @Override
    public Recording findRecording(String filename) {
        return storage().getRecording(filename);
    }

    @Override
    public void updateRecordings(List<Recording> recordings, boolean clear) {
        if (clear) {
            storage().reloadAll();
        } else {
            storage().loadRecordings(recordings);
        }
    }

    /** An automatic upload tells the user's other devices that a new recording is in the cloud. */
    @Override
    public void onRecordingCreated(CloudFile cloudFile, Recording recording, boolean auto) {
        postFileUpdate();
        if (auto) {
            CloudPushSender.sendMessage("*", "new_recording::" + DeviceNames.getStoredNickname() + "&&&"
                    + cloudFile.getName(), 0, false, null);
        }
    }

    @Override
    public void onRecordingDeleted(String filename) {
        postFileUpdate();
    }

    @Override
    public void postCloudSynced() {
        EventBus.post(new CloudSynced(getCategory()));
    }

    @Override
    public void postFileUpdate() {
        EventBus.post(new FileUpdateEvent(getCategory()));
    }
}
