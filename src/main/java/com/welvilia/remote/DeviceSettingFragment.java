/*
 * Settings page for one remote device; the rows, `device`, `roster`, `handler` and `featureConfig`
 * it uses are inherited, since they are not declared here. `onStart` requests the device's config
 * and schedules the offline check, while `onStartHook` marks screen-off unsupported and calls
 * `updateOnlineState`. When the device is online, `updateOnlineState` pulls its `RemoteSettings`
 * from the roster and writes the keys into the rows; when offline, it shows loading. The event
 * listener, registered from `onViewCreated` until `onDestroyView`, swaps the `device` on roster
 * changes, closes the page on removal and shows a permission dialog. Toggle callbacks send state
 * commands through the roster.
 */
package com.welvilia.remote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import app.welvilia.R;

import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.VieApplication;
import com.welvilia.login.DeviceNames;
import com.welvilia.main.devices.Device;
import com.welvilia.main.settings.CheckedTextRow;
import com.welvilia.permission.PermissionUtils;

import java.util.List;

import app.model.CallStatusEvent;
import app.model.EventBus;
import app.model.KeyValue;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.ValueUtils;
import app.welvilia.util.ViewUtil;

import analytics.Analytics;
import app.devices.DeviceSettings;
import app.devices.FeatureConfig;
import alert.DialogBuilder;
import org.apache.commons.lang3.StringUtils;

public class DeviceSettingFragment extends BaseConfigFragment {

	/**
	 * Posted on the `EventBus`; the page closes only when `deviceId` equals the shown device's
	 * `deviceId`.
	 */
	static public class DeviceRemovedEvent {
		public final String deviceId;
		public DeviceRemovedEvent(String id) {
			this.deviceId = id;
		}
	}

	/** Used to check if the device is offline */
	Runnable offlineCheck = new Runnable() {
		@Override
		public void run() {
			// Posted 15 s after onStart; shows a toast if the device never came online in that time.
			if (!device.isOnline()) {
				showNotReachable();
			}
		}
	};

	/**
	 * The `EventBus` dispatches to each `onEventMainThread` by parameter type, and only while this
	 * listener is registered.
	 */
	EventBus.EventListener eventListener = new EventBus.EventListener() {
		public void onEventMainThread(DeviceSettingFragment.DeviceRemovedEvent e) {
			if (device.deviceId.equals(e.deviceId)) {
				getActivity().finish();
			}
		}

		public void onEventMainThread(KeyValue e) {
			AppLog.info("LMStatusReceivedEvent: %s %s", e.key, e.value);
			Integer.parseInt(e.value);
		}

		// Counts 0, 1, 2 and 4 set a label and open the denied dialog; any other count, for
		// example 3, leaves the label empty and shows nothing.
		public void onEventMainThread(CallStatusEvent event) {
			AppLog.logWithTag("PERMISSION", "NoPermissionEvent ---> " + event.getCount());
			String permissionType = "" ;
			switch (event.getCount()) {
				case 0:
					permissionType = "NO_PERMISSION_DETECTION";
					break;
				case 1:
					permissionType = "NO_PERMISSION_MOTION_DETECTION";
					break;
				case 2:
					permissionType = "NO_PERMISSION_SOUND_DETECTION";
					break;
				case 4:
					permissionType = "NO_PERMISSION_LOCATION_HISTORY";
					break;
			}
			if (!TextUtils.isEmpty(permissionType)) {
				PermissionUtils.showDeniedDialog(getActivity());
			}
		}

		// An offline device is replaced by the roster entry found for its owner id. An online
		// device is refreshed from `featureConfig` when Google services can be used, and a null
		// result keeps the current object. Either path ends in `updateOnlineState`.
		public void onEventMainThread(DeviceRoster.RosterChanged event) {
			Device prevState = device;
			String jid = prevState.ownerId;

			if (!prevState.isOnline()) {
				// try and find the now online version of myself
				jid = roster.getJidValue(jid);
				if (!StringUtils.isEmpty(jid)) {
					device = roster.getDevice(jid);
					// Once a replacement entry is found, the pending 15 s check is cancelled so
					// the not-reachable toast does not follow.
					handler.removeCallbacks(offlineCheck);
				}
			} else {
				Device newState = null;
				if (DeviceCapabilities.canUseGoogleServices()) {
					newState = featureConfig.getLocalDevice(jid);
				}

				if (newState != null) {
					device = newState;
				}
			}

			updateOnlineState();
		}

		public void onEventMainThread(DeviceRoster.DeviceUpdated
											  event) {
		}
	};

	boolean reloadRequired;
	/**
	 * Set once `c_lmm` has been read back; until then, `onMotionDetectionChanged` only updates the
	 * subtitle and sends no command.
	 */
	boolean motionSettingReceived;
	/**
	 * Same gate as `motionSettingReceived`, for `c_lms` and `onSoundDetectionChanged`.
	 */
	boolean soundSettingReceived;


	/**
	 * Spin an icon (used by ring)
	 */
	private void spinIcon(View v, float rotations, long duration) {
		if (v == null) return;
		Animation rotate = new RotateAnimation(-rotations, rotations,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setRepeatMode(Animation.REVERSE);
		rotate.setRepeatCount(10);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(rotate);
		v.startAnimation(set);
	}

	/**
	 * Sync settings with the camera
	 */
	private void syncSettings() {
		// Either may still be null before the fragment is set up; then nothing is synced.
		if (roster != null && device != null) {
			RemoteSettings settings = roster.getRemote(device.jid);

			reloadRequired = false;
			applyRemoteSettings(settings);

			// Status is requested unless `reloadRequired` is true and `device.type` is 1.
			if (!reloadRequired || device.type != 1) {
				VieApplication.requestLmStatus(device.jid);
			}
		}
	}

	/**
	 * Apply remote settings once they are read back
	 *
	 * @param settingsState
	 */
	private void applyRemoteSettings(RemoteSettings settingsState) {
		int count = settingsState.getSettingCount();
		// An empty settings map leaves every row as it was.
		if (count == 0) {
			return;
		}
		// update states
		List<String> keys = settingsState.getSettingKeys();
		// `keys` comes sorted from `getSettingKeys` and has the same size as `getSettingCount`, so
		// index `i` stays in range.
		for (int i = 0; i < count; i++) {
			String key = keys.get(i);
			String value = settingsState.getSetting(key);

			if (value == null) continue;
			// Single-character values are applied only when they are a digit flag; longer values
			// are always applied.
			if (value.length() != 1
					|| ValueUtils.isDigitFlag(value)) {
				boolean isOn = ValueUtils.isNotZeroString(value);
				// Only `c_scr`, `c_lmm` and `c_lms` update rows; other keys such as `c_lm`,
				// `c_loc` or `c_prt` are read and ignored.
				if ("c_scr".equals(key)) {
					_screenOffCb.setChecked(isOn);
					// A received value undoes the `setSupported(false)` from `onStartHook`.
					_screenOffCb.setSupported(true);
				} else if ("c_lmm".equals(key)) {
					_motionDetection.setSwitchChecked(isOn);
					if (isOn) {
						_motionDetection
								.setSubText(R.string.motion_detection_subtitle_on);
					} else {
						_motionDetection
								.setSubText(R.string.motion_detection_subtitle);
					}
					motionSettingReceived = true;
				} else if ("c_lms".equals(key)) {
					_soundDetection.setSwitchChecked(isOn);
					if (isOn) {
						_soundDetection
								.setSubText(R.string.sound_detection_subtitle_on);
					} else {
						_soundDetection
								.setSubText(R.string.sound_detection_subtitle);
					}
					soundSettingReceived = true;
				}
			}
		}
	}

	@Override
	void onStartHook() {
		super.onStartHook();
		onBeforeRefresh();
		_screenOffCb.setSupported(false);
		setUnsupportedHint(_screenOffCb);
		updateOnlineState();
	}

	@Override
	public void onStart() {
		super.onStart();
		requestDeviceConfig();
		// Gives the device 15 s to come online before warning; onStop cancels the check.
		handler.postDelayed(offlineCheck, 15 * 1000);
	}

	@Override
	public void onStop() {
		// Removed before super.onStop so the check cannot fire for a page that is going away.
		handler.removeCallbacks(offlineCheck);
		super.onStop();
	}

	@Override
	void setupRows() {
		// The ring row is always shown, and the screen-off row only when
		// `DeviceCapabilities.isAlwaysEnabled()` holds. The remove row is built only when
		// `canRemoveDevice` allows it; otherwise it is hidden.
		super.setupRows();
		ViewUtil.setVisible(_ring, true);
		_screenOffCb.setSubtitle(R.string.screen_off_mode_text);
		_screenOffCb.invalidate();
		ViewUtil.setVisible(_screenOffCb, DeviceCapabilities.isAlwaysEnabled());

		if (canRemoveDevice()) {
			_removeDevice.setTitle(R.string.remove_device_title);
			_removeDevice.setSubtitle(WelviLiaApp.getFormattedString(R.string.remove_device_text, DeviceNames.stripCheckDigit(device.ownerId)));
			_removeDevice.setEditBtnImage(R.drawable.ic_cross_red);
			_removeDevice.setShowToggle(false);
			_removeDevice.setEditBtnVis(true);
			_removeDevice.setEditBtnClickable(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveDialog();
				}
			});
			_removeDevice.invalidate();
			ViewUtil.setVisible(_removeDevice, true);
		} else {
			ViewUtil.setVisible(_removeDevice, false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with unregister in onDestroyView; register again only after that, or listeners pile up.
		EventBus.register(eventListener);
	}

	@Override
	public void onDestroyView() {
		// Unregistered before `super.onDestroyView`, mirroring the registration after
		// `super.onViewCreated`.
		EventBus.unregister(eventListener);
		super.onDestroyView();
	}

	/**
	 * On before refresh
	 */
	void onBeforeRefresh() {
	}

	/**
	 * triggered when motion detection changes.
	 * @param isOn
	 */
	@Override
	void onMotionDetectionChanged(boolean isOn) {
		if (device == null) return;
		// Without a read-back value, a switch change stays local; the subtitle below is updated
		// either way.
		if (motionSettingReceived) {
			Analytics.reportEnabledLocal("ENABLE_MD", isOn, false);
			roster.sendStateCommand(device.jid, "c_lmm", isOn);
		}
		if (isOn) {
			_motionDetection.setSubText(R.string.motion_detection_subtitle_on);
		} else {
			_motionDetection.setSubText(R.string.motion_detection_subtitle);
		}
	}

	@Override
	void onRingClicked() {
		// Toggles the buzzer first, then spins the ring icon 30° each way with 500 ms passes.
		AppNavigator.toggleBuzzer(device);
		spinIcon(_ring.getIcon(), 30, 500);
	}

	/**
	 * triggered when screen off changes
	 * @param isOn
	 */
	@Override
	void onScreenOffChanged(boolean isOn) {
		Analytics.reportEnabledLocal("BUTTON_SCREEN_OFF", isOn, false);
		roster.sendStateCommand(device.jid, "c_scr", isOn);
	}

	/**
	 * triggered when sound detection changes
	 * @param isOn
	 */
	@Override
	void onSoundDetectionChanged(boolean isOn) {
		if (device == null) return;
		if (soundSettingReceived) {
			Analytics.reportEnabledLocal("ENABLE_SD", isOn, false);
			roster.sendStateCommand(device.jid, "c_lms", isOn);
		}
		if (isOn) {
			_soundDetection.setSubText(R.string.sound_detection_subtitle_on);
		} else {
			_soundDetection.setSubText(R.string.sound_detection_subtitle);
		}
	}

	void requestDeviceConfig() {
		// Asks `DeviceSettings` for the `config` of the current `device`.
		DeviceSettings.getInstance().request(this.device, "config");
	}

	void setUnsupportedHint(CheckedTextRow checkedTextRow) {
		// The hint is set only when a device is known and its type is not valid.
		if (device == null || device.hasValidType()) return;
		checkedTextRow.setNotSupportedText(WelviLiaApp.getStringOrNull(R.string.not_support_yet_check_later));
	}

	boolean canRemoveDevice() {
		// Removal is offered only for an offline device and only when Google services can be used.
		return DeviceCapabilities.canUseGoogleServices()
			&& !device.isOnline();
	}

	void showLoading() {
		_screenOffCb.setLoadingVis(true);
	}

	void showRemoveDialog() {
		// The continue button deletes by owner id when Google services can be used. The toast,
		// dismiss and finish happen in both cases. Cancel has no listener and only closes the
		// dialog.
		DialogBuilder builder = DialogFactory.createCancelableDialog(getContext());
		builder.setTitle(R.string.remove_device_dialog_title);
		builder.setHtmlMessage(WelviLiaApp.getFormattedString(R.string.remove_device_dialog_text,
				DeviceNames.stripCheckDigit(device.ownerId)));
		builder.setPositiveButtonRes(R.string.continue_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DeviceCapabilities.canUseGoogleServices()) {
					FeatureConfig config = FeatureConfig.getInstance();
					config.deleteDeviceByName(device.ownerId);
				}
				// close remove device page once delete device successfully.
				String toastMessage = WelviLiaApp.getFormattedString(R.string.remove_device_success,
						DeviceNames.stripCheckDigit(device.ownerId));
				WelviLiaApp.showLongToastText(toastMessage);
				dialog.dismiss();
				getActivity().finish();
			}
		});
		builder.setNegativeButtonRes(R.string.cancel, null);
		builder.show();
	}

	void showNotReachable() {
		// The owner id is shown with its check digit stripped, as in the remove row and dialog.
		WelviLiaApp.showLongToastText(WelviLiaApp.getFormattedString(R.string.device_not_reachable, DeviceNames.stripCheckDigit(device.ownerId)));
	}

	/**
	 * Show the device's online or offline status
	 */
	void updateOnlineState() {
		// The online flag goes to the screen-off row. When online, `syncSettings` fills the rows;
		// when offline, the row's loading indicator is shown.
		_screenOffCb.setUserOnline(device.isOnline());
		if (device.isOnline()) {
			syncSettings();
		} else {
			showLoading();
		}
	}

}
