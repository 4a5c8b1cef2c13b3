package com.welvilia.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.ShareHelper;
import com.welvilia.base.VieApplication;
import com.welvilia.model.DaoHelper;
import com.welvilia.model.Recording;
import com.welvilia.permission.PermissionUtils;
import com.welvilia.storage.event.CloudDisableEvent;
import com.welvilia.storage.event.CloudSynced;
import com.welvilia.storage.event.FileUpdateEvent;

import app.network.ConnectivityUtils;
import app.welvilia.util.AppLog;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.ViewUtil;

import analytics.Analytics;
import app.model.EventBus;
import events.RecordingSavedEvent;
import app.model.StorageChangedEvent;
import media.MediaTypes;
import alert.DialogBuilder;

import java.io.File;

import permissions.dispatcher.GrantableRequest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recording list for one folder. The folder path comes from the "f" argument, read in onAttach,
 * and selection, adapter and storage come from the base fragment.
 */
public class RecordingListFragment extends CloudFileListBaseFragment implements ViewUtil.ConfirmListener {

    protected int recordingType = 0;
    String pendingPath = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so events are only handled while the fragment
     * exists.
     */
    protected EventBus.EventListener cloudListener = new EventBus.EventListener() {

        public void onEventMainThread(FileUpdateEvent evt) {
            // Only refreshes when the update is for this fragment's recording type, which is 0
            // unless a subclass changes it.
            if (recordingType == evt.getType()) {
                refreshAdapter();
            }
        }

        public void onEventMainThread(CloudSynced event) {
            onCloudSynced(event);
            if(_ptrFrameLayout != null) {
                _ptrFrameLayout.refreshComplete();
            }
        }

        public void onEventMainThread(StorageChangedEvent evt){
            if (evt.getLevel() == storage.getCategory())
                reloadRecordings();
        }

        // Actions from the multi-selection bar: 0 cancels, 1 deletes after a confirm dialog, and 2
        // uploads.
        public void onEventMainThread(MultiSelectionBar.ButtonClickEvent evt) {
            switch(evt.action) {
                case MultiSelectionBar.ButtonClickEvent.CANCEL:
                    clearSelection();
                    break;
                case MultiSelectionBar.ButtonClickEvent.DELETE:
                    Analytics.reportEventCode("BT_DELETE_RECORDINGS", selection.size());
                    confirmDelete(selection.size());
                    break;
                case MultiSelectionBar.ButtonClickEvent.UPLOAD:
                    Analytics.reportEventCode("BT_UPLOAD_RECORDINGS", selection.size());
                    // Shows the network dialog instead of uploading when auto upload is on with no
                    // network, or when mobile data is not allowed and there is no Wi-Fi.
                    if((AppPreferences.shouldAutoUpload() && !ConnectivityUtils.isNetworkConnected())
                            || ((!AppPreferences.isUploadUseMobileData() && !ConnectivityUtils.isWifiConnected())) ){
                        showUploadNetworkDialog();
                    }else{
                        uploadSelected();
                        clearSelection();
                    }
                    break;
            }
        }

        public void onEventMainThread(CloudDisableEvent evt) {
            reloadRecordings();
        }
    };

    private EventBus.EventListener recordingListener = new EventBus.EventListener() {
        public void onEventMainThread(RecordingSavedEvent evt) {
            // A non-zero result means the save did not succeed, so no row is added.
            if (evt.getResult() != 0)
                return;
            Recording rec = DaoHelper.get().recordingDao.load(evt.getRecordingId());
            if (!storage.keyOf(rec).equals(currentPath))
                return;
            // The new recording goes at the top of the list, matching addItem, which inserts at
            // position 0.
            adapter.addItem(new File(rec.getFilename()).getName());
            refreshAdapter();
        }
    };

    private void removeItem(int position){
        deleteRecording(position);
    }

    private void deleteSelected(){
        int totalItems = selection.size();
        if(totalItems <= 0 )
            return;

        // The positions are copied and sorted so they can be walked from the highest index down.
        List<Integer> positions = new ArrayList<>(selection.getPositions());
        Collections.sort(positions);

        // remove from the highest position down so earlier positions stay valid
        for (int i = totalItems - 1; i >= 0; i--) {
            removeItem(positions.get(i));
        }
    }

    /**
     * The folder is stored under "f", which onAttach reads back into currentPath.
     */
    public static RecordingListFragment newInstance(String folder) {
        Bundle args = new Bundle();
        args.putString("f", folder);
        RecordingListFragment fragment = new RecordingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void deleteSelectedAndNotify(){
        deleteSelected();
        // This message uses selection.size() before clearSelection runs, so it reports the number
        // just deleted.
        String msg = WelviLiaApp.getFormattedString(R.string.recordings_deleted, selection.size());
        WelviLiaApp.showToast(msg, Toast.LENGTH_SHORT);
        clearSelection();
    }

    @Override
    public void onConfirm() {
        deleteSelectedAndNotify();
    }

    private void confirmDelete(int count) {
        String title = WelviLiaApp.getFormattedString(R.string.delete_recording_title, Integer.toString(count));
        // The dialog text depends on auto upload, since with it on the copy may also exist in the
        // cloud.
        String text = getContext().getResources().getString(AppPreferences.shouldAutoUpload() ? R.string.delete_recording_text : R.string.delete_local_recording_text);

        ViewUtil.showDeleteDialog(getActivity(), title, text, this);
    }

    private void showShareAlert() {
        String title = WelviLiaApp.getStringOrNull(R.string.share_alert_title);
        ViewUtil.showOkDialog(getActivity(), title);
    }

    private void showUploadNetworkDialog(){
        final DialogBuilder builder = DialogFactory.createCancelableDialog(getActivity());
        // With no network at all the dialog can only be dismissed. Otherwise it asks whether to
        // upload over mobile data.
        if(!ConnectivityUtils.isNetworkConnected()){
            builder.setTitle(R.string.upload_no_network_dialog_title);
            builder.setMessageRes(R.string.upload_no_network_dialog_text);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                }
            });
        }else{
            builder.setTitle(R.string.upload_use_mobile_data_dialog_title);
            builder.setMessageRes(R.string.upload_use_mobile_data_dialog_text);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadSelected();
                    clearSelection();
                    builder.dismiss();
                }
            });
            builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearSelection();
                    builder.dismiss();
                }
            });
        }

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onItemClick(int position, View v) {
        super.onItemClick(position, v);
        if(isInSelectionMode())
            return;

        String path = adapter.getItem(position);
        if(path == null)
            return;

        // Android 11 and newer open the item directly. Older versions check the storage
        // permissions first.
        if (DeviceCapabilities.isAndroid11OrNewer()) {
            handleItemAction(path, v);
        } else {
            StoragePermissionHelper.openWithPermission(this, path, v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.post(new RecordingFileListActivity.CountEvent(getRecordingCount()));
    }

    @Override
    protected void setupAdapter() {
        // Only runs once, because later list changes go through reloadRecordings or addItem.
        if(adapter != null)
            return;

        adapter = new RecordingAdapter(getActivity(), _recyclerView, this, currentPath);
        // Items are set only when the store reports at least one recording, so an empty folder
        // keeps the empty list.
        if (storage.getRecordingCount(currentPath) > 0) {
            adapter.setItems(storage.getSortedRecordings(currentPath));
        }
        _recyclerView.setLongClickable(true);
    }

    protected void deleteRecording(int position){
            try {
                String path = adapter.getItem(position);
                storage.deleteFile(path, true);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
    }

    protected void handleItemAction(String filename, View v){
        // Transfer status 1 means the file must be downloaded before preview; status 4 is ignored
        // when override is disabled.
        int status = TransferStatusMap.getStatus(filename, 0);
        int id = v.getId();

        // When override is disabled every click previews, whichever child view was tapped.
        boolean disabledOverride = DeviceCapabilities.isOverrideDisabled();
        if(disabledOverride){
            Analytics.reportEventCode("BT_RECORDING_PREVIEW", status);
            if(status == 1) {
                pendingPath = filename;
                playPendingPath();
            } else if(status == 4) {
                // do nothing
            } else {
                MediaTypes.openFile(getActivity(), filename);
            }
        }else if(id == R.id.preview){
            Analytics.reportEventCode("BT_RECORDING_PREVIEW", status);
            if(status == 1) {
                pendingPath = filename;
                playPendingPath();
            }else{
                MediaTypes.openFile(getActivity(), filename);
            }
        }else if(id == R.id.share){
            Analytics.reportEventCode("BT_SHARE_VIDEO", status);
            // A file with status 1 cannot be shared yet, so an alert is shown instead.
            if(status == 1){
                showShareAlert();
            }else{
                ShareHelper.shareRecording(getActivity(), filename);
            }
        }
    }

    /**
     * Subtracts the footer row. With no adapter the count is 0.
     */
    public int getRecordingCount(){
        // the adapter holds one extra row for the footer
        return adapter == null ? 0 :adapter.getItemCount() - 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // download current preview video file
    ///////////////////////////////////////////////////////////////////////////

    void playPendingPath() {
        // Downloads the file waiting for preview. The path was set by handleItemAction just before
        // this call.
        storage.downloadRecording(pendingPath);
    }

    /**
     * Called with the rationale action. Calling proceed() asks for the storage permissions again.
     */
    void requestPermissions(GrantableRequest request){
        request.proceed();
    }

    void onDownloadPermanentlyDenied() {
        AppLog.logWithTag("PERMISSION", "onDownloadDenied");
        PermissionUtils.showPermissionSettingsDialog(getActivity());
    }

    void onDownloadDenied() {
        AppLog.logWithTag("PERMISSION", "onDownloadDenied");
        PermissionUtils.showPermissionSettingsDialog(getActivity());
    }

    ///////////////////////////////////////////////////////////////////////////
    // lifecycles
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            currentPath = args.getString("f");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(cloudListener);
        registerRecordingListener();
    }


    protected void registerRecordingListener() {
        EventBus.register(recordingListener);
    }

    protected void unregisterRecordingListener() {
        EventBus.unregister(recordingListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(cloudListener);
        unregisterRecordingListener();
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // CloudFileListBaseFragment Implementation
    ///////////////////////////////////////////////////////////////////////////

    // refresh cloud files list
    protected void reloadRecordings() {
        // Does nothing until both the adapter and the folder path are set.
        if(adapter == null || currentPath == null)
            return;

        List<String> recs = storage.getSortedRecordings(currentPath);
        adapter.setItems(recs);

        // Posts the new count so the activity can update it. A null list counts as 0.
        EventBus.post(new RecordingFileListActivity.CountEvent(recs == null ? 0 : recs.size()));
    }

    @Override
    int getFolderType() {
        return -1;
    }

    protected void onCloudSynced(CloudSynced event) {
        if (event.getType() == storage.getCategory()) {
            reloadRecordings();
        }
    }

    protected int uploadSelected() {
        // Returns 0 right away when the feature is not enabled on this device.
        if(!DeviceCapabilities.isEnabledByDefault()) {
            return 0;
        }

        int totalItems = selection.size();
        if(totalItems <= 0 )
            return 0;

        List<Integer> positions = new ArrayList<>(selection.getPositions());
        Collections.sort(positions);

        int failed = 0, added = 0, status = -1;
        String path;
        for (int i = 0; i < totalItems; i++) {
            path = adapter.getItem(positions.get(i));
            if(path == null)
                continue;

            // Only files whose transfer status is 0 are uploaded. Every other status is skipped
            // and counted neither as failed nor as added.
            status = TransferStatusMap.getStatus(path, recordingType);
            if(status != 0)
                continue;

            if(!storage.uploadByName(path, 0)){
                failed ++;
            }else {
                added++;
            }
        }

        if (failed > 0) {
            String msg = WelviLiaApp.getFormattedString(R.string.can_not_upload, 100);
            WelviLiaApp.showToast(msg, Toast.LENGTH_SHORT);
        }

        if(added > 0) {
            WelviLiaApp.showToast(WelviLiaApp.getStringOrNull(R.string.upload_start), Toast.LENGTH_SHORT);
        }
        // Returns the number of uploads that could not be queued.
        return failed;
    }
}
