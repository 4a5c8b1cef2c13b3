/*
 * Adds folder-level behaviour to the list base. An EventBus listener reacts to saves, syncs, cloud
 * file changes, removed devices, command events and cloud login state by refreshing from
 * storage.getSortedKeys and switching between the list and the empty view. Multi-selection here
 * only deletes whole folders: DELETE opens a confirm dialog, and onConfirm counts the files,
 * deletes the folders, shows a toast and clears the selection. Subclasses supply the layout,
 * adapter, empty view, recording key and folder path.
 */
package com.welvilia.storage;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.storage.event.CloudDisableEvent;
import com.welvilia.storage.event.CloudLoginEvent;
import com.welvilia.storage.event.CloudSynced;
import com.welvilia.storage.event.CloudTokenRefreshEvent;
import com.welvilia.storage.event.DeviceRemoved;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import analytics.Analytics;

import events.CloudFileEvent;
import app.model.EventBus;
import app.model.ListLoadedEvent;
import events.CommandEvent;
import events.RecordingSavedEvent;

import app.welvilia.util.ViewUtil;

abstract public class CloudFolderListBaseFragment extends CloudFileListBaseFragment
        implements ViewUtil.ConfirmListener {

    /**
     * Time of the last allowed refresh in milliseconds; starting at 0 lets the first one through.
     */
    private long lastRefreshTime = 0;

    abstract void showEmptyView();

    abstract void prepareLayout();

    abstract void createAdapter();

    abstract String getRecordingKey();

    abstract String getFolderPath();

    // Allows at most one refresh every 10 seconds.
    private boolean shouldRefresh() {
        long now = System.currentTimeMillis();
        if ((now - lastRefreshTime) > 10000) {
            lastRefreshTime = now;
            return true;
        }
        return false;
    }

    protected EventBus.EventListener folderEventListener = new EventBus.EventListener() {
        public void onEventMainThread(RecordingSavedEvent event) {
            // Events for other folder types are ignored. A saved path is added directly, while a
            // null path redraws the whole list.
            if (event.getType() == getFolderType()) {
                if (event.getPath() != null) {
                    adapter.addItem(event.getPath());
                } else {
                    refreshAdapter();
                }
                updateEmptyState();
            }
        }

        public void onEventMainThread(CommandEvent event) {
            // Only command events whose key matches are handled, throttled by shouldRefresh. Two
            // matching events 4 s apart trigger one sync; the second is dropped.
            if (getRecordingKey().equals(event.getKey())) {
                if (shouldRefresh()) {
                    storage.syncCloud(false);
                    refreshAdapter();
                    updateEmptyState();
                }
            }
        }

        public void onEventMainThread(CloudFileEvent event) {
            // A change to this folder's path removes the named recording from storage before the
            // list is redrawn.
            if (getFolderPath().equals(event.getFolderPath())) {
                storage.cleanupRecording(event.getFileName());
                refreshAdapter();
                updateEmptyState();
            }
        }

        public void onEventMainThread(ListLoadedEvent event) {
            // A list-loaded event can arrive before the adapter exists, and it is skipped then.
            if (event.getType() == getFolderType() && adapter != null) {
                refreshFolders();
            }
        }

        public void onEventMainThread(CloudSynced event) {
            if (event.getType() == getFolderType()) {
                refreshFolders();
                if (_ptrFrameLayout != null) {
                    _ptrFrameLayout.refreshComplete();
                }
            }
        }

        public void onEventMainThread(DeviceRemoved event) {
            if (adapter != null && event.getType() == getFolderType()) {
                adapter.removeByPath(event.getDevice());
                updateEmptyState();
            }
        }

        public void onEventMainThread(MultiSelectionBar.ButtonClickEvent event) {
            if (event.bar == _multiBar) {
                onMultiBarAction(event);
            }
        }

        public void onEventMainThread(CloudLoginEvent event) {
            updateCloudSyncView();
        }

        public void onEventMainThread(CloudTokenRefreshEvent event) {
            hideCloudSync(true);
        }

        public void onEventMainThread(CloudDisableEvent event) {
            refreshFolders();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
        updateCloudSyncView();
        updateEmptyState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void startMultiSelect(int position) {
        super.startMultiSelect(position);
        // Folders cannot be uploaded, so the upload button and divider are always hidden here.
        _multiBar.setUploadBtVis(false);
        _multiBar.setVerticalBarVis(false);
    }

    @Override
    protected void setupAdapter() {
        // prepareLayout runs on every view creation, but the adapter is created and filled only
        // once and then kept.
        prepareLayout();
        if (adapter != null) {
            return;
        }
        createAdapter();
        _recyclerView.setLongClickable(true);
        refreshFolders();
    }

    @Override
    protected void updateCloudSyncView() {
        hideCloudSync(false);
    }

    protected void refreshFolders() {
        if (adapter == null) {
            return;
        }
        // Rebuilds the adapter from storage's full sorted key list and updates the empty state.
        List<String> folders = storage.getSortedKeys();
        adapter.setItems(folders);
        updateEmptyState();
    }

    void deleteFolder(String folderPath) {
        List<String> recordingsToRemove = storage.getSortedRecordings(folderPath);
        // A folder with no recordings returns early without calling removeGroup.
        if (recordingsToRemove == null || recordingsToRemove.size() == 0) {
            return;
        }
        // Loops over a copy so deleteFile can change storage's list without disturbing the
        // iteration.
        List<String> copy = new ArrayList<>(recordingsToRemove);
        for (String recordingName : copy) {
            storage.deleteFile(recordingName, true);
        }
        storage.removeGroup(folderPath);
    }

    void deleteSelected() {
        int count = selection.getSelectedCount();
        if (count <= 0) {
            return;
        }
        List<Integer> selectedItems = new ArrayList<>(selection.getSelectedIds());
        // Positions are deleted from highest to lowest. For example, selected {3,1,5} sorts to
        // [1,3,5] and is processed as 5, 3, 1.
        Collections.sort(selectedItems);
        for (int i = count - 1; i >= 0; i--) {
            int position = selectedItems.get(i);
            String folderPath = adapter.getItem(position);
            deleteFolder(folderPath);
        }
    }

    int countSelectedItems() {
        int count = 0;
        for (Integer position : selection.getSelectedIds()) {
            String path = adapter.getItem(position);
            // Assumes the subclass adapter is a FolderListAdapter; each selected folder adds its
            // file count.
            count += ((FolderListAdapter)adapter).getFileCount(path);
        }
        return count;
    }

    public void hideCloudSync(boolean animate) {
        _cloudSyncView.setVisibility(View.GONE);
    }

    void confirmDelete() {
        // The file count is taken before deleting, because deletion empties the folders.
        int countInSelectedAlbums = countSelectedItems();
        deleteSelected();
        WelviLiaApp.showToast(WelviLiaApp.getFormattedString(R.string.recordings_deleted, countInSelectedAlbums), Toast.LENGTH_SHORT);
        clearSelection();
    }

    void onMultiBarAction(MultiSelectionBar.ButtonClickEvent event) {
        switch (event.action) {
            case MultiSelectionBar.ButtonClickEvent.CANCEL:
                clearSelection();
                break;
            case MultiSelectionBar.ButtonClickEvent.DELETE:
                Analytics.reportEventCode("BT_DELETE_FOLDER", selection.getSelectedCount());
                showDeleteDialog();
                break;
        }
    }

    void showDeleteDialog() {
        String title = WelviLiaApp.getStringOrNull(R.string.delete_folder_title);
        String message = getContext().getResources().getString(AppPreferences.shouldAutoUpload() ?
                R.string.delete_recording_text : R.string.delete_local_recording_text);
        ViewUtil.showDeleteDialog(getActivity(), title, message, this);
    }

    protected void updateEmptyState() {
        // With no items, the pull-to-refresh frame is hidden along with the list and the subclass
        // empty view is shown.
        if (adapter.getCount() == 0) {
            showEmptyView();
            _ptrFrameLayout.setVisibility(View.GONE);
        } else {
            _ptrFrameLayout.setVisibility(View.VISIBLE);
            _emptyVw.hide();
        }
    }

    @Override
    public void onConfirm() {
        confirmDelete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(folderEventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(folderEventListener);
        super.onDestroy();
    }

    @OnClick(R.id.text_cloud_sync)
    void onCloudSyncClick() {
        // Tapping the sync bar starts the cloud storage connection from this activity.
        CloudStorageManager.connect(getActivity());
        Analytics.reportEvent("BAR_USE_CLOUD_STORAGE");
    }
}
