/*
 * Watches screen, idle and battery broadcasts and turns battery state into a coarse level for
 * DeviceRoster. The battery receiver caches the latest ACTION_BATTERY_CHANGED intent in
 * batteryIntent. getBatteryLevel and isCharging read that cached intent and fall back to the
 * sticky broadcast when nothing is cached. Power connect and disconnect post a delayed
 * ChargeStateEvent on the EventBus, and the singleton's listener answers it by rechecking the
 * charging state.
 */
package com.welvilia.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;

import app.welvilia.util.AppLog;

import analytics.Analytics;
import app.model.ActionEvent;
import app.model.ChargeStateEvent;
import app.model.EventBus;
import app.model.PowerEvent;

public class PowerStateMonitor {
	private VieApplication app;
	private static PowerStateMonitor instance;
	public static Intent batteryIntent;
	/**
	 * Registered in the private constructor, so these handlers run only after getInstance has been
	 * called once.
	 */
	EventBus.EventListener eventListener = new EventBus.EventListener() {
		public void onEventMainThread(ChargeStateEvent evt) {
			updatePowerState();
		}

		public void onEventMainThread(PowerEvent evt) {
			updatePowerState();
		}
	};

	static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While logged out, every screen and idle broadcast is ignored, including the
			// ActionEvent for user present.
			if (!AppPreferences.isLoggedIn()) {
				return;
			}
			String action = intent.getAction();
			switch (action) {
			case Intent.ACTION_SCREEN_ON:
				AppLog.info("screen on");
				break;
			case Intent.ACTION_SCREEN_OFF:
				AppLog.info("screen off");
				break;
			case Intent.ACTION_USER_PRESENT:
				AppLog.info("user present");
				EventBus.post(new ActionEvent(3));
				break;
			case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
				boolean deviceIdle = PowerStateMonitor.isDeviceIdle();
				AppLog.info("onDeviceIdleChanged() idle: %b", deviceIdle);
				Analytics.reportEventFlag("IDLE_MODE_CHANGED", deviceIdle);
				break;
			}
		}
	};

	static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppLog.analytics("_batteryReceiver -->" + action);
			if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				// Listeners learn of the power change one second later; the cached batteryIntent
				// itself changes only on ACTION_BATTERY_CHANGED.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.post(new ChargeStateEvent());

					}
				}, 1000);
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				batteryIntent = intent;
			}
			// Runs for every action, power changes included, using whatever intent is cached at
			// that moment.
			DeviceRoster.getInstance().setBatteryLevel(getBatteryLevel(WelviLiaApp.getInstance()));
		}
	};

	public static boolean isSupported() {
		return false;
	}

	public static int getBatteryLevel(Context context) {
		if (batteryIntent == null) {
			// A null receiver returns the current sticky battery broadcast without registering
			// anything; the result is cached for later calls.
			batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		if (batteryIntent == null) {
			// -1 means no battery status is available.
			return -1;
		}
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// While charging the result is 5 whatever the charge, so 5 sits above the 0 to 4 levels.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			return 5;
		}
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// For example, level 45 of scale 50 gives 90, which is not above 90, so the result is 3;
		// 21 percent gives 1 and 20 percent gives 0.
		int percent = level * 100 / scale;
		if (percent > 90) return 4;
		if (percent > 70) return 3;
		if (percent > 50) return 2;
		if (percent > 20) return 1;
		return 0;
	}

	public static boolean isCharging(Context context) {
		if (batteryIntent == null) {
			batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		if (batteryIntent == null) {
			return false;
		}
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		AppLog.analytics("isCharging -->" + status);
		return status == BatteryManager.BATTERY_STATUS_CHARGING;
	}

	public static boolean isDeviceIdle() {
		// PowerManager.isDeviceIdleMode exists only from API 23, so when this flag is set the
		// result is false.
		if (DeviceCapabilities.isBeforeMarshmallow) {
			return false;
		}
		return ((PowerManager) WelviLiaApp.getInstance().getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode();
	}

	public static void registerReceivers(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, filter);

		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		context.registerReceiver(batteryReceiver, batteryFilter);
	}

	/**
	 * The application argument is used only by the first call; later calls return the existing
	 * instance unchanged.
	 */
	public static PowerStateMonitor getInstance(VieApplication application) {
		if (instance == null) {
			instance = new PowerStateMonitor(application);
		}
		return instance;
	}

	/**
	 * Only logs the charging state; the result is always false and every caller ignores it.
	 */
	private boolean updatePowerState() {
		boolean isCharging = isCharging(app);
		AppLog.analytics("updatePowerState isCharging: %b, partial lock: %b", isCharging, false);
		return false;
	}
	private PowerStateMonitor(VieApplication application) {
		EventBus.register(eventListener);
		app = application;
		updatePowerState();
	}

}
