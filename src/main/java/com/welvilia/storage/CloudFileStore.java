package com.welvilia.storage;

import android.content.Context;

import app.welvilia.util.AppLog;

import com.welvilia.model.Recording;
import com.welvilia.storage.model.CloudFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CloudFileStore {


    protected Map<String, CloudFile> cloudFiles = new ConcurrentHashMap<>();
    protected RecordingStorageHost repository;

    public CloudFile getFile(String path) {
        return cloudFiles.get(path);
    }

    public RecordingStorageHost getRepository() {
        return repository;
    }

    public abstract void deleteFromCloud(String path);
    public abstract void downloadFromCloud(String path);
    public abstract void lookUpRootFolder();
    public        void onSyncIdle() {}

    public abstract void refreshFiles();
    public abstract void connect(Context context);
    public abstract void disconnect(Context context);
    public abstract void cancelUploads();
    public abstract void listFolder(String folderId, boolean all);
    public abstract void refreshAuthHeader();
    public abstract void queueUpload(String path, int uploadType);

    public void updateFileStates(List<CloudFile> files, boolean clear) {
        // Returns early on an empty list unless clear is set, so a clear always runs even with no
        // files.
        if((files == null || files.size() == 0) && !clear)
            return;

        if (clear) {
            cloudFiles.clear();
            TransferStatusMap.clearFinished(repository.getCategory());
        }

        // Throws if files is null and clear is true, because files.size() is called here.
        List<Recording> recordings = new ArrayList<>(files.size());
        if (files.size() != 0) {
            Recording recording;
            for (CloudFile cf : files) {
                recording = repository.findRecording(cf.getName());
                // Files with no matching local recording are neither tracked nor have their state
                // synced.
                if (recording != null) {
                    recordings.add(recording);
                    cloudFiles.put(cf.getName(), cf);
                    syncFileState(cf);
                }
            }
        }

        AppLog.logWithTag("Cloud", "updateFileStates %d", files.size());
        repository.updateRecordings(recordings, clear);
    }

    public void syncFileState(CloudFile file){
        int status = TransferStatusMap.getStatus(file.getName(), repository.getCategory());
        // Status -1 becomes 1 (in the cloud only), and 0 becomes 3. Other statuses are kept.
        if(status == -1){
            TransferStatusMap.setStatus(file.getName(), 1, repository.getCategory());
        }else if(status == 0){
            TransferStatusMap.setStatus(file.getName(), 3, repository.getCategory());
        }
    }

    public void setFileState(String path, int status) {
        TransferStatusMap.setStatus(path, status, repository.getCategory());
        repository.postFileUpdate();
    }
}
