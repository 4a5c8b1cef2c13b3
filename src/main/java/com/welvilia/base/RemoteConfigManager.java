/*
 * Sets up Firebase Remote Config with in-app defaults, fetches values and pushes them into other
 * components. init must run first: it needs an initialized FirebaseApp, sets the fetch interval
 * and the defaults, then starts fetchConfig. After each fetch, whether it succeeds or fails,
 * applyRemoteConfig copies values into AppUpdateChecker, the relay settings, AppPreferences, the
 * camera capture class and CloudPushSender.cloudUrl. It then posts RemoteConfigEvent so listeners
 * can read the getters again.
 */
package com.welvilia.base;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import app.welvilia.util.ErrorReporter;
import app.welvilia.util.AppLog;

import analytics.Analytics;
import app.model.EventBus;
import app.config.FetchSettings;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class RemoteConfigManager {
	private FirebaseAnalytics analytics;
	/**
	 * Empty marker posted on the EventBus at the end of every applyRemoteConfig.
	 */
	public static class RemoteConfigEvent {
	}
	private FirebaseRemoteConfig remoteConfig;

	private static RemoteConfigManager instance;

	private RemoteConfigManager() {
	}

	/**
	 * Called only from fetchConfig's callbacks, which exist only once remoteConfig is set, so the
	 * getters here return config values rather than their null or false fallbacks.
	 */
	private void applyRemoteConfig() {
		String latestVersion = getString("latestVersion");
		AppUpdateChecker.getInstance().parseVersionInfo(latestVersion);
		AppUpdateChecker.getInstance().setReleaseNote(getString("versionNote"));
		// The showInHouseAds flag is what feeds setUpdateInProgress.
		AppUpdateChecker.getInstance().setUpdateInProgress(getBoolean("showInHouseAds"));
		AppUpdateChecker.getInstance().checkJsonFormat(getString("inHouseAds"));
		applyRelaySettings(getString("relay_server_url"), getString("relay_server_token"));
		String disablePrefix = getString("disableGtalk");
		AppPreferences.setPrefixList(disablePrefix);
		VideoCaptureDeviceInfoAndroid.setShouldTryCam2(getBoolean("tryCamera2Api"));
		// pricePlan is read here only for the log line below.
		String pricePlan = getString("price_plan");
		CloudPushSender.cloudUrl = getString("cloudUrl");
		AppLog.info("Get remote setting relay: %s, price: %s", getString("relay_server_url"), pricePlan);
		EventBus.post(new RemoteConfigEvent());
	}

	public static RemoteConfigManager getInstance() {
		if (instance == null) {
			instance = new RemoteConfigManager();
		}
		return instance;
	}

	public void applyRelaySettings(String url, String token) {
		AppLog.info("Application onCreate applyRelaySetting: %s", url);
		RemoteCommand.setRelay(url, token);
	}

	public void fetchConfig() {
		if (remoteConfig == null) {
			return;
		}
		// In seconds; debug builds pass 0, so every call fetches again instead of using cached
		// values.
		long cacheExpiration = 300; // allow 5 minutes cache for release
		if (UiDefaults.isDebug) {
			cacheExpiration = 0;
		}
		remoteConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void voidResult) {
				remoteConfig.activate();
				applyRemoteConfig();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				AppLog.error("fetchConfig failed");

				// apply the current values even when fetching failed
				applyRemoteConfig();
			}
		});

	}

	/**
	 * Returns null before init succeeds; after that, a key with no fetched or default value gets
	 * Remote Config's static default rather than null.
	 */
	public String getString(String key) {
		if (remoteConfig == null) {
			return null;
		}
		return remoteConfig.getString(key);
	}

	public boolean getBoolean(String key) {
		if (remoteConfig == null) {
			return false;
		}
		return remoteConfig.getBoolean(key);
	}

	public boolean init() {
        // Without an initialized FirebaseApp nothing is set up and false is returned, which leaves
        // every getter on its fallback.
        if (FirebaseApp.getApps(WelviLiaApp.getInstance()).isEmpty()) {
			return false;
		}
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            analytics = FirebaseAnalytics.getInstance(WelviLiaApp.getInstance());
			Analytics.setFirebaseAnalytics(analytics);
        } catch (Exception e) {
			ErrorReporter.report(e);
        }
        if (remoteConfig == null) {
			return false;
		}
        // The minimum fetch interval is 3600 s, or 10 s in debug builds; fetchConfig passes its
        // own shorter cache expiration to each fetch.
        long cacheExpiration = TimeUnit.HOURS.toSeconds(1);
        if (UiDefaults.isDebug) {
            cacheExpiration = 10;
        }
        FetchSettings newCfg = new FetchSettings.FetchSettingsBuilder().setMinimumFetchInterval(cacheExpiration).build();
        // These values answer getString and getBoolean until fetched values are activated.
        Map<String, Object> defCfg = new HashMap<>();
        defCfg.put("price_plan", "4:4:1");
        defCfg.put("showYearly", false);
        defCfg.put("showTranslationHelpButtonToFreeUser", "false");
        defCfg.put("showTranslationHelpButtonToPaidUser", "true");
        defCfg.put("adsRefreshTime", 60);
        defCfg.put("hideAdsForNewUser", 2);
        defCfg.put("hideSilver", false);
        defCfg.put("cloudUrl", "https://push.example/sendPush");
        defCfg.put("promoteBoth", false);
        defCfg.put("promoteLifeCircle", false);
        defCfg.put("promoteTeamLink", true);
        defCfg.put("show_ads", 3);
        defCfg.put("ads_cooldown", 5);
		defCfg.put("noAdsTimeout", 12);
        defCfg.put("exit_banner", false);
        defCfg.put("preAdType2", 0);
        defCfg.put("relay_server_url", "relay1.example");
        defCfg.put("relay_server_token", "RELAY_TOKEN_PLACEHOLDER");
        defCfg.put("disableGtalk", "{}");
        defCfg.put("free_device", 3);
		defCfg.put("tryCamera2Api", true);
		defCfg.put("showTvAds", false);
        remoteConfig.setConfigSettingsAsync(newCfg);
        remoteConfig.setDefaultsAsync(defCfg);

        fetchConfig();
		return true;
	}
}
