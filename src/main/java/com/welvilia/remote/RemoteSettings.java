package com.welvilia.remote;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.PowerStateMonitor;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.camera.DetectionMonitor;
import com.welvilia.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ConnectivityUtils;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.ValueUtils;

import app.model.EventBus;

/**
 * Represents camera settings from the app or camera.
 */
public class RemoteSettings {

	public static class SettingAppliedEvent {
		public SettingAppliedEvent(final String setting) {
		}
	}

	/**
	 * Keys loadSettings fills from local state; c_bck, c_alt, c_mut and c_ado are handled by
	 * isSettingEnabled and applySetting but are not loaded here.
	 */
	public static final String[] settingKeys = { "c_lm", "c_lmm", "c_lms",
			"c_scr", "c_loc", "c_prt" };

	private int plan = 0;

	private int rcrPlan = 0;

	private int pendingCount = 0;

	/**
	 * -1 means not yet known, until setBattery or loadSettings runs.
	 */
	private int battery = -1;

	/**
	 * -1 means not yet known; buildQueryString sends the live connection type instead of this
	 * field.
	 */
	private int network = -1;

	private int version = 0;

	private int location = 0;

	/**
	 * map for setting key and value
	 */
	private Map<String, String> settings = new HashMap<String, String>(16);

	DetectionMonitor cameraController;

	public void parseQueryString(String result) {
	}

	public void parseSettings(String result) {
	}

	public void parseStatus(String result) {
	}

	/**
	 * No parameter constructor
	 */
	public RemoteSettings() {
		cameraController = DetectionMonitor.getInstance();
	}

	/**
	 * Constructor with parameter
	 *
	 * @param result
	 */
	public RemoteSettings(String result) {
		cameraController = DetectionMonitor.getInstance();
		parseQueryString(result);
	}

	/**
	 * Get battery level
	 *
	 * @return int
	 */
	public int getBattery() {
		return battery;
	}

	/**
	 * Get pending count
	 *
	 * @return int
	 */
	public int getPendingCount() {
		return pendingCount;
	}

	/**
	 * Get the setting counts
	 *
	 * @return int
	 */
	public int getSettingCount() {
		return settings.size();
	}

	/**
	 * Get the setting value by key
	 *
	 * @return String
	 */
	public String getSetting(String key) {
		return settings.get(key);
	}

	/*
	 * Get the current motion sensor status
	 */
	public String getMotionState() {
		// null means the settings carry no detection keys at all, so callers can tell "absent"
		// from "off".
		if (getSetting("c_lm") == null && getSetting("c_lmm") == null
				&& getSetting("c_lms") == null) {
			return null;
		}

		// "1" if any one of the three detection keys is non-zero; "0" only when all three are
		// present as zero or missing.
		if (!ValueUtils.isNotZeroString(getSetting("c_lm"))
				&& !ValueUtils.isNotZeroString(getSetting("c_lmm"))
				&& !ValueUtils.isNotZeroString(getSetting("c_lms"))) {
			return "0";
		}
		return "1";
	}

	/**
	 * Get the connection type.
	 *
	 * @return int connection type.
	 */
	public int getNetwork() {
		return network;
	}

	/**
	 * Get all setting keys sorted by order.
	 * 
	 * @return List
	 */
	public List<String> getSettingKeys() {
		List<String> keys = new ArrayList<String>(settings.keySet());
		// Sorted so buildQueryString and callers walking keys by index see a stable order.
		Collections.sort(keys);
		return keys;
	}

	/**
	 * get the current plan
	 * @return int, plan type
	 */
	public int getPlan() {
		return plan;
	}

	/**
	 * Check if the specific setting is enabled.
	 *
	 * 
	 * @return boolean true if setting is enalbed
	 */
	public boolean isSettingEnabled(String key) {
		if ("c_scr".equals(key)) {
			return AppPreferences.isScreenOff();
		} else if ("c_bck".equals(key)) {
			return AppPreferences.isAutoUploadAllowed();
		}else if ("c_lm".equals(key)) {
			return DetectionMonitor.isRunning();
		} else if ("c_lmm".equals(key)) {
			return DetectionMonitor.isMotionEnabled();
		} else if ("c_lms".equals(key)) {
			return DetectionMonitor.isSoundEnabled();
		} else if ("c_alt".equals(key)) {
			return AppPreferences.isAlarmMode();
		} else if ("c_mut".equals(key)) {
			return AppPreferences.isMuteNotif();
		} else if ("c_ado".equals(key)) {
			return AppPreferences.isAudioOnly();
		} else if ("c_prt".equals(key)) {
			return AppPreferences.isPrivateMode();
		}
		// Unknown keys read as disabled.
		return false;
	}

	/**
	 * Get the query string
	 * 
	 * @return String - query string
	 */
	public String buildQueryString() {
		// Every field starts with "&", so the result always begins with "&", e.g.
		// "&c_lm=1&pln=0&rcr_pln=0&bg=...".
		StringBuilder sb = new StringBuilder();

		List<String> keys = getSettingKeys();
		for (String key : keys) {
			sb.append("&" + key + "=" + settings.get(key));
		}

		sb.append("&pln=" + plan);
		sb.append("&rcr_pln=" + rcrPlan);
		sb.append("&bg=" + ValueUtils.booleanToString(AppPreferences.isBgStatus()));

		// battery and network are only added when not in background status
		if (!AppPreferences.isBgStatus()) {
			sb.append("&battery=" + battery);
			sb.append("&network=" + ConnectivityUtils.getConnectionType());
		}

		sb.append("&version=" + version);
		sb.append("&location=" + location);
		sb.append("&flavor=aicam");

		return sb.toString();
	}

	/**
	 * Apply the specific setting
	 * 
	 * @param setting
	 * @return String error code, or null when applied
	 */
	public String applySetting(String setting) {
		// update settings
		String[] comp = setting.split("=");
		if (comp.length < 2) {
			return null;
		}
		String key = comp[0];
		// Any non-zero value turns the setting on; the value after a second "=" is ignored.
		boolean value = ValueUtils.isNotZeroString(comp[1]);

		String error = null;
		if ("c_scr".equals(key)) {
			AppPreferences.setScreenOff(value);
		} else if ("c_bck".equals(key)) {
			AppPreferences.applyAutoUpload(value);
		} else if ("c_lm".equals(key)) {
			// Only turning detection on needs the base permissions; turning it off always goes
			// through.
			if (!PermissionUtils.hasRequiredPermissions()
					&& value) {
				error = "np_d"; // no permission detection
				AppNavigator.showPermissionDialog();
			} else {
				cameraController.setAllDetection(value);
			}
		} else if ("c_lmm".equals(key)) {
			if (!PermissionUtils.hasRequiredPermissions()
					&& value) {
				error = "np_md"; // no permission motion detection
				AppNavigator.showPermissionDialog();
			} else {
				cameraController.setMotionEnabled(value);
			}
		} else if ("c_lms".equals(key)) {
			if (!PermissionUtils.hasRequiredPermissions()
					&& value) {
				error = "np_sd"; // no permission sound detection
				AppNavigator.showPermissionDialog();
			} else {
				cameraController.setSoundEnabled(value);
			}
		} else if ("c_alt".equals(key)) {
			AppPreferences.setAlarmMode(value);
		} else if ("c_mut".equals(key)) {
			AppPreferences.setMuteNotif(value);
		} else if ("c_ado".equals(key)) {
			AppPreferences.setAudioOnly(value);
		}

		// Posted for every setting that applied without error, including keys none of the branches
		// handled.
		if (error == null) {
			EventBus.post(new SettingAppliedEvent(setting));
		}

		// null means applied or ignored; otherwise a short code naming the missing permission.
		return error;
	}

	/**
	 * Set the battery level.
	 *
	 * @param level
	 */
	public void setBattery(int level) {
		this.battery = level;
	}

	/**
	 * Set the pending count.
	 *
	 * @param count
	 */
	public void setPendingCount(int count) {
		this.pendingCount = count;
	}

	/**
	 * Set location
	 *
	 * @param location
	 */
	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * Set the network type.
	 *
	 * @param type
	 * @see ConnectivityUtils#getConnectionType()
	 */
	public void setNetwork(int type) {
		this.network = type;
	}

	/**
	 * Set the plan.
	 *
	 * @param plan
	 */
	public void setPlan(int plan) {
		this.plan = plan;
	}

	/**
	 * Set rcrPlan.
	 *
	 * @param rcrPlan
	 */
	public void setRcrPlan(int rcrPlan) {
		this.rcrPlan = rcrPlan;
	}

	/**
	 * Set the setting with key and value
	 * 
	 * @param key
	 * @param value
	 */
	public void putSetting(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * Set the app version.
	 * 
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Load settings from the app.
	 */
	public void loadSettings() {
		// settings
		for (String key : settingKeys) {
			settings.put(key, ValueUtils.booleanToString(isSettingEnabled(key)));
		}

		// etc
		network = ConnectivityUtils.getConnectionType();
		battery = PowerStateMonitor.getBatteryLevel(WelviLiaApp
				.getInstance());
		version = WelviLiaApp.getVersionCode();
	}

}
