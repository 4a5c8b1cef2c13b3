/*
 * Abstract base for recording list screens. It binds views with ButterKnife and uses a 2-column
 * grid on large-screen devices or a linear list otherwise. It installs the adapter that the
 * subclass builds in setupAdapter and tracks multi-selection through SelectionState and
 * MultiSelectionBar. A tap toggles selection while selecting and otherwise opens the item; a long
 * press starts selecting. Pull to refresh starts a cloud sync when auto upload is on, and the
 * event listener is registered in onCreate and removed in onDestroy.
 */
package com.welvilia.storage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.BaseFragment;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.LocalStorageManager;
import com.welvilia.base.StorageBase;
import com.welvilia.base.VieApplication;
import com.welvilia.main.MainActivity;
import com.welvilia.ui.EmptyView;
import com.welvilia.ui.GridSpacingDecoration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import app.model.EventBus;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.ViewUtil;

abstract public class CloudFileListBaseFragment extends BaseFragment {

    /**
     * A folder type of -1 turns off opening items on tap; selection still works.
     */
    abstract int getFolderType();

    @BindView(R.id.list)
    RecyclerView _recyclerView;
    @BindView(R.id.multi_actionbar)
    MultiSelectionBar _multiBar;
    @BindView(R.id.text_cloud_sync)
    TextView _cloudSyncView;
    @BindView(R.id.ptr_frame_layout)
    PtrClassicFrameLayout _ptrFrameLayout;
    @BindView(R.id.empty_vw)
    EmptyView _emptyVw;
    protected RecordingAdapter adapter;
    protected VieApplication app;
    protected StorageBase storage;
    protected String currentPath;
    protected boolean selectionEnabled = true;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Holds selected adapter positions, not item keys.
     */
    protected SelectionState selection = new SelectionState();

    private EventBus.EventListener eventListener = new EventBus.EventListener() {

        public void onEventMainThread(MainActivity.TabReselectEvent event) {
            // Scroll back to the top when this tab is reselected.
            if (event.tabIndex == 1) {
                _recyclerView.scrollToPosition(0);
            }
        }
    };

    /**
     * Routes adapter clicks to overridable methods, so subclasses can change tap and long-press
     * behaviour.
     */
    protected ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            CloudFileListBaseFragment.this.onItemClick(position, view);
        }

        @Override
        public boolean onItemLongClick(int position, View view) {
            return CloudFileListBaseFragment.this.onItemLongClick(position, view);
        }
    };

    /**
     * While selecting, a tap on an already selected position deselects it and any other tap
     * selects it. Only that row is redrawn, and the bar count is updated.
     */
    protected void onItemClick(int position, View view) {
        if (selectionEnabled && isInSelectionMode()) {
            if (selection.isSelected(position)) {
                selection.deselect(position);
            } else {
                selection.select(position);
            }
            adapter.notifyItemChanged(position);
            updateSelectionCount();
        } else {
            if (-1 != getFolderType())
                openItem(position);
        }
    }

    /**
     * Always consumes the long press; when selection is already active it changes nothing.
     */
    protected boolean onItemLongClick(int position, View view) {
        if (!isInSelectionMode()) {
            startMultiSelect(position);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        app = (VieApplication) getActivity().getApplication();
        storage = LocalStorageManager.getInstance();

        // The 5 dp grid spacing applies only to RecordingFolderListFragment.
        if (DeviceCapabilities.isLargeScreenCamera()) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            _recyclerView.setLayoutManager(layoutManager);
            if (this instanceof RecordingFolderListFragment)
                _recyclerView.addItemDecoration(new GridSpacingDecoration(ViewUtil.dpToPx(app, 5), ViewUtil.dpToPx(app, 5)));
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            _recyclerView.setLayoutManager(layoutManager);
        }

        // setupAdapter must leave adapter non-null, because the next lines call it directly.
        setupAdapter();
        adapter.setListener(itemClickListener);
        _recyclerView.setAdapter(adapter);
        _recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.info("hasfocus:" + hasFocus);
                // Focus entering the list is passed to its first visible child when there is one.
                if (hasFocus && _recyclerView.getChildCount() > 0) {
                    _recyclerView.getChildAt(0).requestFocus();
                }
            }
        });

        _ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The sync runs only when storage exists and auto upload is on.
                if (storage != null && AppPreferences.shouldAutoUpload()) {
                    storage.syncCloud(true);
                }
                if (AppPreferences.shouldAutoUpload()) {
                    // Stop the refresh indicator even if no sync result arrives.
                    _ptrFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _ptrFrameLayout.refreshComplete();
                        }
                    }, 10000);
                } else {
                    _ptrFrameLayout.refreshComplete();
                }
            }
        });
        updateCloudSyncView();
    }

    protected void startMultiSelect(int position) {
        selection.startSelecting();
        selection.select(position);
        refreshAdapter();
        updateSelectionCount();
        ViewUtil.setVisible(_multiBar, true);
        // The upload button and divider follow the auto-upload setting; subclasses may override
        // this afterwards.
        _multiBar.setUploadBtVis(AppPreferences.shouldAutoUpload());
        _multiBar.setVerticalBarVis(AppPreferences.shouldAutoUpload());
    }

    public void clearSelection() {
        selection.clearSelection();
        refreshAdapter();
        ViewUtil.setVisible(_multiBar, false);
    }

    /**
     * A null key from the adapter is ignored. Otherwise the unread count is cleared before
     * navigation, even when the activity is finishing and no screen opens.
     */
    void openItem(int position) {
        String key = adapter.getItem(position);
        if (key == null) {
            return;
        }
        PersistentUnreadCounter.getInstance().clearUnread(key);
        if (!getActivity().isFinishing()) {
            AppNavigator.startRecordingListActivity(getActivity(), key);
        }
    }

    protected void updateCloudSyncView() {
        if (_cloudSyncView != null)
            _cloudSyncView.setVisibility(View.GONE);
    }

    public boolean isItemSelected(int position) {
        return selection.isSelected(position);
    }

    public boolean isInSelectionMode() {
        return selection.isSelecting();
    }

    /**
     * Redraws every item the layout manager knows about, and any exception from the notify is
     * ignored.
     */
    protected void refreshAdapter() {
        try {
            adapter.notifyItemRangeChanged(0, layoutManager.getItemCount());
        } catch (Exception e) {

        }
    }

    protected void updateSelectionCount() {
        int count = selection.getSelectedCount();
        _multiBar.setCount(count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass shares this folder-list layout unless it sets layoutResId itself after
        // this call.
        layoutResId = R.layout.fragment_recording_folderlist;
        EventBus.register(eventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    protected abstract void setupAdapter();

}
