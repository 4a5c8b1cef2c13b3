/*
 * Shows the user's devices, or an empty state that explains why there are none. onCreate caches
 * the application, and onViewCreated creates the DevicesAdapter, wires its click listeners,
 * schedules the tips and does a first refresh before registering eventListener, which
 * onDestroyView unregisters. Many events go through refreshDevices, which reloads the adapter when
 * the user is logged in and then lets updateEmptyState choose between the list and an EmptyView
 * message. onStart schedules a roster sync and shows an overlay-permission row when the app may
 * not draw over other apps.
 */
package com.welvilia.main.devices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.welvilia.R;

import butterknife.BindView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.welvilia.base.BaseFragment;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.VieApplication;
import com.welvilia.main.MainActivity;
import com.welvilia.main.overlay.CrossPlatformTipView;
import com.welvilia.main.settings.ButtonTextRow;
import com.welvilia.remote.DeviceSettingFragment;
import com.welvilia.ui.EmptyView;

import analytics.Analytics;
import app.devices.DeviceSettings;
import app.devices.FeatureConfig;
import app.model.CallStateEvent;
import app.model.EventBus;
import app.model.NetworkChangedEvent;
import app.model.KeyValue;
import app.model.NetworkConnectedEvent;
import app.model.ContactsLoadingEvent;
import app.network.ConnectivityUtils;
import app.network.RequestSender;
import status.DeviceStatusEvents;
import tips.TipManager;
import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.ViewUtil;

public class DevicesFragment extends BaseFragment {
    private VieApplication app;
    @BindView(R.id.listview)
    ListView _listVw;
    @BindView(R.id.empty_vw)
    EmptyView _emptyVw;
    @BindView(R.id.container)
    protected ViewGroup _rootView;
    private DevicesAdapter adapter;

    /**
     * Row asking for the draw-over-apps permission, whose visibility onStart decides.
     */
    @BindView(R.id.drawOver)
    ButtonTextRow drawOver;

    /**
     * Every runnable posted here is removed again: startSyncRunnable in onStop, tipRunnable in onDestroyView,
     * networkRetryRunnable in updateEmptyState and on NetworkConnectedEvent.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lives from onViewCreated to onDestroyView. Six of its handlers just call refreshDevices with
     * a tag naming the trigger, and the others edit the list in place, update the empty view,
     * scroll or hide the tip row.
     */
    EventBus.EventListener eventListener = new EventBus.EventListener() {
        public void onEventMainThread(MainActivity.TabReselectEvent event) {
            // tab reselect from main activity
            if (event.tabIndex == 0 && _listVw != null) {
                _listVw.smoothScrollToPosition(0);
            }
        }

        // Only an "unavailable" status removes the device. With Google services, the device is
        // kept while FeatureConfig still has a document under its roster nick. Removal edits only
        // the adapter's list, so a later reload rebuilds it from the roster.
        public void onEventMainThread(DeviceStatusEvents.DeviceUnavailableEvent event) {
            if ("unavailable".equals(event.status)) {
                String jid = event.jid;
                if (DeviceCapabilities.canUseGoogleServices()) {
                    // check if the device still exists
                    String name = DeviceRoster.getInstance().getJidNick(jid);
                    DocumentSnapshot d = FeatureConfig.getInstance().getDeviceByName(name);
                    if (d == null) {
                        removeDevice(jid);
                    }
                } else {
                    removeDevice(jid);
                }
            }
        }

        public void onEventMainThread(DeviceSettingFragment.DeviceRemovedEvent event) {
            refreshDevices("deviceRemoved");
        }

        // Shows the loading message with a Try again button, which logs the user out.
        public void onEventMainThread(ContactsLoadingEvent event) {
            if (_emptyVw != null) {
                _emptyVw.showMessage(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, R.string.try_again, retryClickListener);
            }
        }

        // The value is a decimal bit set that applyLmStatus decodes.
        public void onEventMainThread(KeyValue event) {
            AppLog.analytics("LMStatusReceivedEvent: %s %s", event.key, event.value);
            applyLmStatus(event.value);
        }

        public void onEventMainThread(RequestSender.TokenInvalidEvent event) {
            refreshDevices("invalidrt");
        }

        public void onEventMainThread(NetworkChangedEvent event) {
            refreshDevices("networkchange");
        }

        public void onEventMainThread(FeatureConfig.DevicesChangedEvent event) {
            refreshDevices("anydocmodified");
        }

        public void onEventMainThread(DeviceRoster.RosterChanged event) {
            refreshDevices("roster");
        }

        public void onEventMainThread(CallStateEvent event) {
            refreshDevices("loginchange");
        }

        public void onEventMainThread(NetworkConnectedEvent event) {
            // The connection is back, so the pending offline check is dropped. If connectivity
            // still reads as down, the mismatch is reported to analytics.
            handler.removeCallbacks(networkRetryRunnable);
            if (!ConnectivityUtils.isNetworkConnected()) {
                Analytics.reportEventParam("ERR_UI", "NETWORK_STATE_WRONG");
            }
        }

        public void onEventMainThread(TipManager.TipRefreshEvent event) {
            hideTipRow();
        }

        public void onEventMainThread(CrossPlatformTipView.TipClosedEvent event) {
            hideTipRow();
        }

    };

    /**
     * Try again logs the user out through AppNavigator instead of retrying a request.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppNavigator.logout((Activity) getContext());
        }
    };

    private void hideTipRow() {
        adapter.hideTipRow();
    }

    private void hideList() {
        ViewUtil.setVisible(_listVw, false);
    }

    /**
     * TipManager's flags keep each tip from showing more than once. With 2 devices, the first and
     * second tips show if not yet shown, and the third shows unless dismissed, since 2 <= 2. With
     * 3 devices the third tip is skipped.
     */
    private void showTipsIfNeeded() {
        if (DeviceCapabilities.isOverrideDisabled())
            return;

        int deviceCnt = adapter.getDeviceItemCount();
        if (deviceCnt > 0 && !TipManager.isFirstTipShown()) {
            TipManager.showFirstTip();
        }
        if (deviceCnt > 1 && !TipManager.isSecondTipShown()) {
            TipManager.showSecondTip();
        }

        if (!TipManager.isThirdTipDismissed() && deviceCnt <= 2 ) {
            if (!TipManager.isThirdTipShown())
                TipManager.showThirdTip();
        }
    }

    private void openOverlaySettings(View view) {
        // The package: URI opens the overlay setting for this app rather than the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + DeviceCapabilities.getAppPackageName()));
        getContext().startActivity(intent);
    }

    private Runnable tipRunnable = new Runnable() {

        @Override
        public void run() {
            showTipsIfNeeded();
        }

    };

    Runnable startSyncRunnable = new Runnable() {
        @Override
        public void run() {
            startSync();
        }
    };

    /**
     * Reads statusCode as decimal bit flags: 1 for your settings, 2 for a value and 4 for camera
     * settings. For "5" the first and third flags are true. Null or non-numeric input throws
     * inside the try and leaves all three false.
     */
    private void applyLmStatus(String statusCode) {
        boolean isYourSettingsChanged = false;
        boolean isAValueChanged = false;
        boolean isCameraSettingsChanged = false;
        try {
            int flagsVal = Integer.parseInt(statusCode);
            isYourSettingsChanged = (flagsVal & 1) != 0;
            isAValueChanged = (flagsVal & 2) != 0;
            isCameraSettingsChanged = (flagsVal & 4) != 0;
        } catch (Exception ignore) {
        }
        adapter.applyStatusFlags(isYourSettingsChanged,
                isAValueChanged, isCameraSettingsChanged);
    }

    /**
     * The reload is skipped when the user is logged out, but the empty state is always recomputed.
     */
    private void refreshDevices(String src) {
        if (app.isLoggedIn()) {
            if (adapter != null) {
                adapter.reload();
            }
        }
        updateEmptyState(src);
    }

    private void removeDevice(String jid) {
        if (adapter != null) {
            adapter.removeDevice(jid);
        }
    }

    private void startSync() {
        // Returns without syncing if the view, and so the adapter, has not been created yet.
        if (null == adapter) {
            return;
        }
        DeviceRoster.getInstance().sendRosterToGcm("OnStart");
        DeviceSettings.getInstance().refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding the visible rows re-reads each device's private and online state from the
        // roster.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.analytics("DevicesFragment.onStart");
        // Sync starts after 500 ms when the roster has no devices and after 50 ms otherwise, and
        // onStop cancels it if it has not run yet.
        if (app.isSyncEnabled()) {
            if (DeviceRoster.getInstance().getDevices().isEmpty()) {
                handler.postDelayed(startSyncRunnable, 500);
            } else {
                handler.postDelayed(startSyncRunnable, 50);
            }
        }
        boolean isNeeded = false;
        // The version check must come first because Settings.canDrawOverlays only exists from API
        // 23. The row shows only when that call returns false.
        if (!DeviceCapabilities.isBeforeMarshmallow && !Settings.canDrawOverlays(getContext())) {
            isNeeded = true;
        }
        ViewUtil.setVisible(drawOver, isNeeded);
        if (isNeeded) {
            drawOver.setTitle(R.string.drawover_title);
            drawOver.setSubtitle(R.string.drawover_text);
            drawOver.setImageVis(false);
            drawOver.setCheckboxVis(true);
            drawOver.setOnClickListener(this::openOverlaySettings);
        }
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(startSyncRunnable);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until updateEmptyState runs, the list stays hidden behind a loading or offline message.
        if (ConnectivityUtils.isNetworkConnected()) {
            _emptyVw.showMessage(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, 0, null);
        } else {
            _emptyVw.showMessage(false, R.drawable.ic_no_network,
                    R.string.no_internet_title, R.string.no_internet_msg, 0, null);
        }
        hideList();
        adapter = new DevicesAdapter(getActivity(), _listVw);
        _listVw.setAdapter(adapter);
        _listVw.setOnItemClickListener(adapter.itemClickListener);
        _listVw.setOnItemLongClickListener(adapter.itemLongClickListener);
        // On large screens focus goes to the cells inside rows rather than to the list, matching
        // the click handling in DevicesAdapter.createDeviceView.
        if (DeviceCapabilities.isLargeScreenCamera()) {
            _listVw.setItemsCanFocus(true);
            _listVw.setFocusable(false);
        }
        // Tips are checked 3.5 seconds later, giving the list time to fill, and onDestroyView
        // cancels this.
        handler.postDelayed(tipRunnable, 3500);
        refreshDevices("init");
        EventBus.register(eventListener);
    }

    private void showList() {
        ViewUtil.setVisible(_listVw, true);
        _emptyVw.hide();
    }

    /**
     * When logged in, the list is shown unless it has no devices, in which case a no-device
     * message appears whose title depends on whether the first tip was shown. When logged out, it
     * shows a session error if RequestSender is disabled and a loading message otherwise. While
     * offline, an offline check is scheduled one second later.
     */
    public void updateEmptyState(String src) {
        // Cancelling first keeps at most one offline check pending.
        handler.removeCallbacks(networkRetryRunnable);
        if (adapter == null || _listVw == null)
            return;

        boolean showList = false;
        boolean isNetworkConnected = ConnectivityUtils.isNetworkConnected();
        if (app.isLoggedIn()) {
            showList = true;
        } else if (!RequestSender.isEnabled()) {
            _emptyVw.showMessage(false, R.drawable.ic_no_device,
                    R.string.session_error_title, R.string.session_error_msg, R.string.try_again, retryClickListener);
        } else {
            if (app.isLoginReady()) {
                _emptyVw.showMessage(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, 0, null);
            } else {
                _emptyVw.showMessage(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, 0, null);
            }
        }

        // This check runs even when logged in, so a dropped connection later replaces the list
        // with the offline message.
        if (!isNetworkConnected) {
            handler.postDelayed(networkRetryRunnable, 1000);
        }

        if (showList && adapter.getDeviceItemCount() == 0) {
            _emptyVw.showDetailedMessage(!TipManager.isFirstTipShown(), false, R.drawable.ic_no_device,
                    TipManager.isFirstTipShown() ? R.string.empty_view_no_device_title_2 : R.string.empty_view_no_device_title,
                    0, 0, null);
            showList = false;
        }
        if (showList) {
            showList();
        } else {
            hideList();
        }
    }

    /**
     * Unlike the first offline message in onViewCreated, this one offers Try again.
     */
    Runnable networkRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // shows the offline state if the network is still down
            if (!ConnectivityUtils.isNetworkConnected()) {
                hideList();
                _emptyVw.showMessage(false, R.drawable.ic_no_network, R.string.no_internet_title,
                        R.string.no_internet_msg, R.string.try_again, retryClickListener);
            }
        }
    };

    /**
     * app is set here and used without a null check by refreshDevices, updateEmptyState and onStart, so
     * this must run before them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutResId = R.layout.fragment_devices;
        app = (VieApplication) getActivity().getApplication();
    }

    /**
     * Removes the pending tip run and passes eventListener to EventBus.unregister, pairing with the
     * register call in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(tipRunnable);
        EventBus.unregister(eventListener);
        super.onDestroyView();
    }
}
