package com.welvilia.storage;

import app.welvilia.R;

import com.welvilia.base.LocalStorageManager;

/**
 * Folder list for local recordings, backed by LocalStorageManager.
 */
public class RecordingFolderListFragment extends CloudFolderListBaseFragment {

    @Override
    void createAdapter() {
        adapter = new FolderListAdapter(getActivity(), _recyclerView, this);
    }

    @Override
    void prepareLayout() {
        storage = LocalStorageManager.getInstance();
    }

    @Override
    void showEmptyView() {
        _emptyVw.showMessage(false, R.drawable.ic_recording_empty, R.string.empty_view_no_record_title, R.string.empty_view_no_record_video_message, 0, null);
    }

    @Override
    int getFolderType() {
        return 0;
    }

    @Override
    String getFolderPath() {
        // Key prefix strings used by the base fragment. They must stay as they are so existing
        // stored entries still match.
        return "delete_recording::";
    }

    @Override
    String getRecordingKey() {
        return "new_recording::";
    }
}
