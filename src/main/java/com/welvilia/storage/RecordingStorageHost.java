package com.welvilia.storage;

import com.welvilia.model.Recording;
import com.welvilia.storage.model.CloudFile;

import java.util.List;

/**
 * What a cloud file store needs from the local storage of one recording category: where its
 * files are, which cloud folder holds them, and where to report changes.
 */
public interface RecordingStorageHost {
    String getMimeType();

    /** Parent of the cloud folder, or null for the top of My Drive. */
    String getCloudFolderParent();

    /** Name of the cloud folder. */
    String getCloudFolderName();

    /** Drive query that finds the cloud folder. */
    String getCloudFolderQuery();

    String getRecordingsDir();

    /** Id of the cloud folder once known, else null. */
    String getCloudFolderId();

    String getCloudRootPath();

    String getSyncToken();

    void saveCloudFolderId(String folderId);

    String buildDriveQuery(String folderId);

    String getDefaultFolderId();

    /** The recording category. */
    int getCategory();

    void setTransferStatus(String filename, int status, int uploadtype);

    void clearUploadCache();

    void clearCache();

    Recording findRecording(String filename);

    void updateRecordings(List<Recording> recordings, boolean clear);

    void onRecordingCreated(CloudFile cloudFile, Recording recording, boolean auto);

    void onRecordingDeleted(String filename);

    void postCloudSynced();

    void postFileUpdate();
}
