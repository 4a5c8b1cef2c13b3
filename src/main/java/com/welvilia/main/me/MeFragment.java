/*
 * Shows the local device's account screen: device name, model and username, plus rows for
 * detection, settings, subscription and QR code. The device info is built once in the constructor
 * from DeviceRoster and redrawn on each resume and on logout events from the bus. Tapping the
 * detection row picks a permission path through DetectionPermissions, which calls back into this
 * fragment's granted, denied and never-ask-again methods and finally openDetectionScreen. The ad
 * area is hidden on every resume, and the subscription and QR rows are hidden in onViewCreated.
 */
package com.welvilia.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.BaseFragment;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.VieApplication;
import com.welvilia.login.DeviceNames;
import com.welvilia.main.devices.Device;
import com.welvilia.permission.PermissionUtils;
import com.welvilia.remote.RemoteSettings;
import com.welvilia.view.MeListItem;

import app.model.EventBus;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.AppLog;
import app.welvilia.util.ViewUtil;

import permissions.dispatcher.PermissionRequest;

public class MeFragment extends BaseFragment {
    @BindView(R.id.scroll)
    ScrollView _scroll;
    @BindView(R.id.ads_area)
    View _adsArea;
    @BindView(R.id.try_area)
    View _tryArea;
    @BindView(R.id.ads_icon)
    ImageView _adsIcon;
    @BindView(R.id.ads_title)
    TextView _adsTitle;
    @BindView(R.id.ads_detail)
    TextView _adsDetail;
    @BindView(R.id.free_try_title)
    TextView _tryTitleTv;
    @BindView(R.id.free_try_detail)
    TextView _tryDetailTv;
    @BindView(R.id.device_name_tv)
    TextView _deviceNameTv;
    @BindView(R.id.device_type_tv)
    TextView _deviceTypeTv;
    @BindView(R.id.username_tv)
    TextView _usernameTv;
    @BindView(R.id.upgrade_tv)
    TextView _upgradeTv;
    @BindView(R.id.subscription)
    MeListItem _subscriptionView;
    @BindView(R.id.control_group)
    ViewGroup _controlGroup;
    @BindView(R.id.detection)
    MeListItem _detectionView;
    @BindView(R.id.advanced)
    MeListItem _advancedView;
    @BindView(R.id.qrcode)
    MeListItem _qrcode;

    /**
     * Built once in the constructor; onResume and the logout handler redraw from this same object,
     * and the logout handler overwrites its name.
     */
    private Device deviceInfo;

    public MeFragment() {
        deviceInfo = DeviceRoster.getInstance().buildLocalDevice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutResId = R.layout.fragment_me;
        // Registration here is paired with the unregister in onDestroy, so events arrive even
        // while the view is not shown.
        EventBus.register(eventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        _subscriptionView.setIcon(R.drawable.ic_subscription);
        _subscriptionView.setText(R.string.subscription);
        _subscriptionView.showSubIcon();
        ViewUtil.setVisible(_subscriptionView, false);

        _detectionView.setIcon(R.drawable.ic_detection);
        _detectionView.setText(R.string.motion_sound_detection);

        // For example, a device without a camera hides the row even when isOverrideDisabled is
        // false.
        boolean showDetection = !DeviceCapabilities.isOverrideDisabled() && DeviceCapabilities.hasCamera();
        ViewUtil.setVisible(_detectionView, showDetection);

        _advancedView.setIcon(R.drawable.ic_advanced_settings);
        _advancedView.setText(R.string.me_settings);

        _qrcode.setIcon(R.drawable.ic_scan_qrcode_blue);
        _qrcode.setText(R.string.scan_to_download);
        ViewUtil.setVisible(_qrcode, false);

        ViewUtil.setVisible(_controlGroup, true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a device name changed while the fragment was away shows on
        // return.
        hideAds();
        refreshDeviceInfo();
    }

    void onDeviceUpdated() {
    }

    void onDetectionGranted() {
        openDetectionScreen();
    }

    /**
     * Both denial outcomes show the same dialog; only the logged message differs.
     */
    void onDetectionDenied() {
        AppLog.logWithTag("PERMISSION", "onDetectionDenied");
        PermissionUtils.showDeniedDialog(getActivity());
    }

    void onDetectionNeverAskAgain() {
        AppLog.logWithTag("PERMISSION", "onDetectionNeverAskAgain");
        PermissionUtils.showDeniedDialog(getActivity());
    }

    void openDetectionScreen() {
        startActivity(new Intent(getContext(), DetectionActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to handlePermissionResult after super, which ignores codes other than
        // 6 and 7.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DetectionPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Proceeds at once without showing anything, so the rationale case goes straight to a new
     * request with code 6.
     */
    void showPermissionRationale(PermissionRequest callback) {
        callback.proceed();
    }

    void hideAds()  {
        ViewUtil.setVisible(_adsArea, false);
    }

    void refreshDeviceInfo() {
        // The owner id is shown through DeviceNames.stripCheckDigit, while the username label
        // shows the device's name field.
        _deviceNameTv.setText(DeviceNames.stripCheckDigit(deviceInfo.ownerId));
        _deviceTypeTv.setText(DeviceRoster.getDeviceModelName());
        _usernameTv.setText(deviceInfo.name);
    }

    @OnClick(R.id.advanced)
    void advancedClick() {
        startActivity(new Intent(getContext(), AdvancedSettingsActivity.class));
    }

    @OnClick(R.id.detection)
    void detectionClick() {
        // When isBeforeAndroid11 is set the flow also asks for storage permissions; otherwise only
        // camera and audio are requested.
        if (DeviceCapabilities.isBeforeAndroid11)
            DetectionPermissions.requestFullPermissions(this);
        else
            DetectionPermissions.requestDetectionPermissions(this);
    }

    @OnLongClick(R.id.avatar_iv)
    boolean avatarLongClick() {
        // Returning false reports the long press as not consumed.
        return false;
    }

    @OnClick(R.id.avatar_edit)
    void editDeviceName() {
        DeviceNameDialog.showChangeNickDialog(getContext());
    }

    @OnClick(R.id.qrcode)
    void qrcodeClick() {
        AppNavigator.startQRCodeActivity(getContext());
    }

    @OnClick(R.id.subscription)
    void subscriptionClick() {
        AppNavigator.noopWithValue(getContext(), 1);
    }

    EventBus.EventListener eventListener = new EventBus.EventListener() {

        public void onEventMainThread(RemoteSettings.SettingAppliedEvent e) {

        }

        public void onEventMainThread(DeviceNameDialog.DeviceNameChangedEvent e) {
            // Only a change for this device's own jid reaches onDeviceUpdated; equals is called on
            // the event's jid, so that value must be non-null.
            if (e.jid.equals(VieApplication.getJid())) {
                onDeviceUpdated();
            }
        }

        public void onEventMainThread(AppPreferences.LogoutEvent e) {
            // After logout the last username replaces the device's name before the labels are
            // redrawn.
            deviceInfo.name = AppPreferences.getLastUsername();
            refreshDeviceInfo();
        }
    };

    public static class ShownEvent {

    }
}
