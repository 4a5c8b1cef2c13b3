package com.welvilia.storage.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google Drive v3 "files.list" answer.
 */
public class CloudFileList {
    private List<CloudFile> files = new ArrayList<>();

    public List<CloudFile> getFiles() {
        return files;
    }

    /**
     * The ids of all listed files, joined with commas.
     */
    public String getFileIds() {
        List<String> ids = new ArrayList<>();
        for (CloudFile file : files) {
            ids.add(file.getId());
        }
        return TextUtils.join(",", ids);
    }

    public boolean isEmpty() {
        return files == null || files.isEmpty();
    }

    public int size() {
        return files == null ? 0 : files.size();
    }
}
