package com.welvilia.base;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import analytics.Analytics;
import com.android.volley.Response.Listener;
import com.welvilia.main.devices.Device;
import com.welvilia.model.Message;
import com.welvilia.remote.RemoteSettings;
import com.welvilia.service.GcmService;
import com.welvilia.model.DaoHelper;
import app.model.EventBus;
import app.model.MessageSavedEvent;
import event.RosterEvent;
import app.network.RequestSender;
import com.android.volley.toolbox.JsonObjectRequest;
import app.welvilia.util.AppLog;
import app.welvilia.util.DateFormats;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.FileUtils;
import app.welvilia.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds the maps rebuilt from each roster event, per-jid remote settings, and this device's
 * broadcast info.
 */
public class DeviceRoster {
	public static class RosterChanged {
	}

	public static class DeviceUpdated {
		public String jid;

		public DeviceUpdated(String jid) {
			this.jid = jid;
		}
	}
	public static class NicknameChanged {
		public String jid;

		public NicknameChanged(String jid) {
			this.jid = jid;
		}
	}

	/**
	 * Membership here alone decides isRemoteCommand; handleCommand acts only on some of these.
	 */
	private static final List<String> remoteCommands = new ArrayList<String>() {
		{
			add("senddeviceinfo");
			add("requestdeviceinfo");
			add("requeststate");
			add("sendstate");
			add("setstate");
		}
	};
	public static boolean isRemoteCommand(String command) {
		return remoteCommands.contains(command);
	}
	private static DeviceRoster instance;
	// key is jid, as sent by roster service
	private final HashMap<String, String> deviceNames = new HashMap(10);
	private final HashMap<String, String> jidNicknames = new HashMap(10);
	private final Map<String, Device> devicesByJid = new HashMap<String, Device>(
			10);

	/**
	 * Jids whose ownerId was already taken by an earlier roster line.
	 */
	private final Set<String> duplicatedJids = new HashSet(10);
	/**
	 * ownerId to the first jid seen for it.
	 */
	private final HashMap<String, String> jidValues = new HashMap(10);
	/**
	 * jid to ownerId. clearMaps() leaves this map alone, so entries outlive the roster that added
	 * them.
	 */
	private final HashMap<String, String> jidNickValues = new HashMap(10);
	private VieApplication app;
	private Handler handler;
	private RemoteSettings remoteState = new RemoteSettings();
	private HashMap<String, RemoteSettings> remoteDevices = new HashMap<>();

	/**
	 * Both stay null until the country response arrives, so getCountryPair() gives "null_null"
	 * before then.
	 */
	private static String countryName, countryCode;
	private static Listener<JSONObject> countryCallback = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject data) {
			if (data != null) {
				countryName = data.optString("country");
				countryCode = data.optString("countryCode");
			}
		}
	};

	public static String getCountry() {
		return countryCode;
	}

	/**
	 * Prefers the SIM country and skips the network country on CDMA phones. Only two-letter codes
	 * are returned, lower-cased. Any exception gives null.
	 */
	public static String getSimCountry(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String c = tm.getSimCountryIso();
			if (c != null && c.length() == 2)
				return c.toLowerCase(Locale.US);
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				String nc = tm.getNetworkCountryIso();
				if (nc != null && nc.length() == 2)
					return nc.toLowerCase(Locale.US);
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Only the newest event is kept. Any pending retry is cancelled, so rapid events outside a
	 * call collapse into one apply 300 ms after the last one.
	 */
	EventBus.EventListener eventListener = new EventBus.EventListener() {
		public void onEventMainThread(RosterEvent event) {
			roster = event;
			DeviceRoster.this.handler.removeCallbacks(DeviceRoster.this.retryUpdate);
			if (app != null && app.isCalling()) {
				applyRoster(roster);
			} else {
				DeviceRoster.this.handler.postDelayed(retryUpdate, 300);
			}
		};

	};
	private RosterEvent roster;
	private Runnable retryUpdate = new Runnable() {
		@Override
		public void run() {
			applyRoster(roster);
		}
	};

	/**
	 * The value is URL-encoded JSON. A missing device or bad JSON is reported and leaves extraInfo
	 * as it was.
	 */
	private void applyBinfo(String jid, String value) {
		try {
            String deviceInfo = FileUtils.urlDecode(value);
            Device d = devicesByJid.get(jid);
            d.extraInfo = new JSONObject(deviceInfo);
        }  catch (Exception e) {
            ErrorReporter.report(e);
        }
	}

	private void applyBattery(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.setBattery(Integer.parseInt(value));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, battery %s", jid, value);
	}

	private void applyBg(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.setPendingCount(Integer.parseInt(value));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, bg %s", jid, value);
	}

	/**
	 * custom comes from splitting on '=', so a value that itself contains '=' keeps only the text
	 * before that second '='.
	 */
	private void applyCustom(String jid, String[] custom) {
		RemoteSettings r = getRemote(jid);
		r.putSetting(custom[0], custom[1]);
	}

	private void applyFile(String jid, String fileName) {
		RemoteSettings r = getRemote(jid);
		try {
			r.parseSettings(fileName);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, filename %s", jid, fileName);
	}

	private void applyFlavor(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.parseStatus(value);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, flavor %s", jid, value);
	}

	/**
	 * djidName is '&'-separated key=value pairs, e.g. "devicename=Pixel%207&battery=80". With no
	 * "devicename=", the sender counts as non-Android: its ownerId becomes the nickname unless it
	 * looks like a device id, and its "device" key supplies the name.
	 */
	private void applyDeviceInfo(String djidName, Device d) {
		String jid = d.jid;
		String[] parts = djidName.split("&");
		boolean isAndroid = djidName.contains("devicename=");
		if (!isAndroid)
			if (!DeviceNameDialog.isDeviceId(d.ownerId))
				putNickname(jid, d.ownerId);
		for (String part : parts) {
			String[] kv = part.split("=");
			if (kv.length >= 2) {
				String key = kv[0], value = kv[1];
				if ("devicename".equals(key)) {
					putDeviceName(jid, FileUtils.urlDecode(value));
				} else if (!isAndroid && "device".equals(key)) {
					putDeviceName(jid, FileUtils.urlDecode(value));
				} else if ("devicenick".equals(key)) {
					putNickname(jid, value);
				} else if ("pln".equals(key)) {
					applyPlan(jid, value);
				} else if ("rcr_pln".equals(key)) {
					// Unlike the other numeric keys, a non-numeric value here throws out of
					// applyDeviceInfo.
					applyRcrPlan(jid, Integer.parseInt(value));
				} else if ("bg".equals(key)) {
					applyBg(jid, value);
				} else if ("file".equals(key)) {
					applyFile(jid, value);
				} else if ("binfo".equals(key)) {
					applyBinfo(jid, value);
				} else if ("battery".equals(key)) {
					applyBattery(jid, value);
				} else if ("network".equals(key)) {
					applyNetwork(jid, value);
				} else if ("version".equals(key)) {
					applyVersion(jid, value);
				} else if ("location".equals(key)) {
					applyLocation(jid, value);
				} else if (key.startsWith("c_")) {
					applyCustom(jid, kv);
				} else if ("flavor".equals(key)) {
					applyFlavor(jid, value);
				}
			}
		}
	}

	private void applyLocation(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.setLocation(Integer.parseInt(value));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, location %s", jid, value);
	}

	private void applyNetwork(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.setNetwork(Integer.parseInt(value));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, network %s", jid, value);
	}

	private void applyPlan(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.setPlan(Integer.parseInt(value));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, plan %s", jid, value);
	}
	private void applyRcrPlan(String jid, int value) {
		RemoteSettings r = getRemote(jid);
		r.setRcrPlan(value);
		AppLog.analytics("get deviceinfo of %s, recurly plan %s", jid, value);
	}

	private void applyVersion(String jid, String value) {
		RemoteSettings r = getRemote(jid);
		try {
			r.setVersion(Integer.parseInt(value));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		AppLog.analytics("get deviceinfo of %s, version %s", jid, value);
	}

	private void applyRoster(RosterEvent event) {
		// A null event is handled as an empty roster, which clears every map.
		processRoster(event == null ? "" : event.getContent());
	}

	private DeviceRoster() {
		initialize();
	}

	private void initialize() {
		handler = new Handler(Looper.getMainLooper());
		requestCountry();
		remoteState.loadSettings();
		// Broadcasts this device's info as soon as the roster is built.
		sendInfoUpdate(false);
		EventBus.register(eventListener);
	}

	public static void requestCountry() {
        RequestSender.sendApi(new JsonObjectRequest(0,
                "http://ip-api.com/json",
                null, countryCallback, null),
                "ipCountry");
	}

	private void putDevice(String jid, Device d) {
		devicesByJid.put(jid, d);
	}

	private void putNickname(String key, String value) {
		String dName = FileUtils.urlDecode(value);
		jidNicknames.put(key, dName);
	}

	private void putDeviceName(String key, String value) {
		deviceNames.put(key, value);
		EventBus.post(new NicknameChanged(key));
	}

	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Yields e.g. "devicename=X&device=X&devicenick=N" + remote settings + "&file=<configId>". The
	 * leading "devicename=" is what marks the sender as Android to receivers.
	 */
	private String buildDeviceInfo() {
		String deviceName = getDeviceModelName();
		StringBuilder device = new StringBuilder();
		device.append("devicename=").append(FileUtils.urlEncode(deviceName));
		DeviceNameDialog.appendDeviceParam(device);
		device.append(remoteState.buildQueryString());
		if (AppPreferences.getConfigId() != null)
			device.append("&file=" + AppPreferences.getConfigId());
		AppLog.analytics("gatherInfo %s", device.toString());
		return device.toString();

	}

	/**
	 * Lazy and not synchronized. The first call fires the country request, loads settings,
	 * broadcasts info and registers for roster events.
	 */
	public static DeviceRoster getInstance() {
		if (instance == null)
			instance = new DeviceRoster();
		return instance;
	}

	/**
	 * "Google" with "Pixel 7" gives "Google Pixel 7". A model that already starts with the
	 * manufacturer (case-sensitive) is only capitalized, e.g. "samsung SM-X" gives "Samsung SM-X".
	 */
	public static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	public static String buildDeviceUrl(String ownerId) {
		// processRoster() drops any jid without "%%".
		return AppPreferences.getGtalkAcct() + "/" + ownerId + "%%";
	}
	public String getJidValue(String jid) {
		if (jidValues.containsKey(jid))
			return jidValues.get(jid);
		return "";
	}
	public static String getCountryPair() {
		return countryName + "_" + countryCode;
	}

	public Map<String, Device> getDevices() {
		return devicesByJid;
	}

	public Set<String> getDeviceJids() {
		return devicesByJid.keySet();
	}

	public String getJidNick(String jid) {
		return jidNickValues.get(jid);
	}

	public Device buildLocalDevice() {
		String username = AppPreferences.getLastUsername();
		String nickname = AppPreferences.getLastNickname();
		Device device = new Device();
		device.name = username;
		device.ownerId = nickname;
		device.jid = VieApplication.getJid();
		return device;
	}

	public void handleCommand(String sender, RemoteCommand cmd) {
		if ("senddeviceinfo".equals(cmd.command)) {
			putDeviceName(sender, FileUtils.urlDecode(cmd.payload));
		} else if ("requestdeviceinfo".equals(cmd.command)) {
			RemoteCommand
					.sendWithArgs(sender, "senddeviceinfo",
							FileUtils.urlEncode(getDeviceModelName()));
		} else if ("setstate".equals(cmd.command)) {
			String result = remoteState.applySetting(cmd.payload);
			if (!TextUtils.isEmpty(result)) {
				RemoteCommand.sendFormatted(sender, result);
			}
		}
	}

	/**
	 * Online means a pending count of exactly 1.
	 */
	public boolean isOnline(String sender) {
		return getRemote(sender).getPendingCount() == 1;
	}

	public boolean isPrivate(String sender) {
		return ValueUtils.isNotZeroString(getRemote(sender).getSetting("c_prt"));
	}

	public boolean checkPermission(String sender) {
		String permit = checkPrivateMode(getRemote(sender).getPlan());
		if (permit != null) {
			RemoteCommand.sendFormatted(sender, permit);
			return false;
		}
		return true;
	}

	/**
	 * plan is not consulted; private mode alone denies access.
	 */
	public String checkPrivateMode(int plan) {
		if (AppPreferences.isPrivateMode()) {
			AppLog.info("not permit access, in private mode");
			return "not_permitted2";
		}
		return null;
	}

	/**
	 * Line format is "<account>/<ownerId>[/<info>][ - <status>][#<jid>]". Lines are skipped for
	 * another account (case-insensitive), for a missing or empty ownerId, or when the ownerId
	 * equals this login's nickname. Each skip reason reports its own ROSTER_ERROR code.
	 */
	public synchronized void processRoster(String roster) {
		clearMaps();
		if (TextUtils.isEmpty(roster)) {
			Analytics.reportEventCode("ROSTER_CHANGE", -1);
			EventBus.post(new RosterChanged());
			sendRosterToGcm("OnEmptyRoster");
			syncPendingStates();
			return;
		}
		String[] data = roster.split("\n");
		Device localDevice = buildLocalDevice();
		AppLog.info("Own jid %s", VieApplication.getJid());
		String gtalkAcct = AppPreferences.getGtalkAcct();

		for (int i = 0; i < data.length; i++) {
			if (TextUtils.isEmpty(data[i])) {
				Analytics.reportEventCode("ROSTER_ERROR", 1);
				continue;
			}
			Device device = new Device();
			String[] tokens = data[i].split("#");
			String part = tokens[0];
			// Only exactly one '#' splits off the jid. Otherwise the whole line is used as the jid
			// and must still contain "%%".
			if (tokens.length == 2) {
				device.jid = tokens[1];
			} else {
				device.jid = tokens[0];
			}
			if (!device.jid.contains("%%")) {
				Analytics.reportEventCode("ROSTER_ERROR", 2);
				continue;
			}
			// The status is cut off before splitting on '/', so it never ends up in the info part.
			String[] statusParts = part.split(" - ");
			if (statusParts.length > 1) {
				part = statusParts[0];
				device.updateStatus(statusParts[1]);
			}
			String[] parts = part.split("/");
			device.name = AppPreferences.getLastUsername();
			if (!gtalkAcct.equalsIgnoreCase(parts[0])) {
				continue;
			}

			if (parts.length >= 2) {
				device.ownerId = parts[1];
			} else {
					Analytics.reportEventCode("ROSTER_ERROR", 4);
				continue;
			}

			if (device.ownerId.length() < 1) {
					Analytics.reportEventCode("ROSTER_ERROR", 5);
				continue;
			}
			if (localDevice.ownerId.equals(device.ownerId)) {
				AppLog.info("Skip a device same as login nickname: %s",
						localDevice.ownerId);
				Analytics.reportEventCode("ROSTER_ERROR", 6);
				continue;
			}
			device.type = LoginCodeUtils.parseLoginCode(device.ownerId);
			// Every line's device is stored, but jidValues keeps only the first jid per ownerId;
			// later ones go to duplicatedJids.
			putJidValue(device.ownerId, device.jid);
			putJidNick(device.jid, device.ownerId);
			putDevice(device.jid, device);

			if (parts.length >= 3) {
				applyDeviceInfo(parts[2], device);
			}
		}
		// Runs after the maps are rebuilt, so presence is compared against the new roster.
		syncPendingStates();
		AppLog.info("JidDeviceMap input size: %d, valid size: %d, duplicated jids: %d",
				data.length, devicesByJid.size(),this.duplicatedJids.size());
		EventBus.post(new RosterChanged());
		sendRosterToGcm("OnRoster");
		Analytics.reportEventCode("ROSTER_CHANGE", devicesByJid.size());
	}

	/**
	 * Runs only in debug builds on a monitor device. Keys are ownerIds. The first loop records
	 * changes for recorded ones; the second records as present every current one not already
	 * recorded present.
	 */
	void syncPendingStates() {
		if (UiDefaults.isDebug && AppPreferences.isMonitorDevice()) {
			for (String key : pendingStates.keySet()) {
				key = key.trim();
				boolean target = pendingStates.get(key);
				boolean current = jidValues.containsKey(key);
				if (current != target) {
					insertStateMessage(key, current);
				}
			}
			for (String key : jidValues.keySet()) {
				key = key.trim();
				boolean target = false;
				if (pendingStates.containsKey(key))
					target = pendingStates.get(key);
				if (!target)
					insertStateMessage(key, true);
			}
		}
	}

	private final HashMap<String, Boolean> pendingStates = new HashMap<>(10);

	/**
	 * The state is recorded before the insert, so a failed insert still counts as synced.
	 */
	void insertStateMessage(String jid, boolean present) {
		pendingStates.put(jid, present);
		DaoHelper.get();
		Message m = new Message(null, jid, present ? 14
				: 15, "", DateFormats.currentTimestamp());
		try {
			long id = DaoHelper.get().insertMessage(m);
			EventBus.post(new MessageSavedEvent(id));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	/**
	 * jidNickValues and pendingStates are kept. remoteDevices is cleared before applyDeviceInfo
	 * refills it, so remote settings come only from the latest roster.
	 */
	public void clearMaps() {
		deviceNames.clear();
		jidNicknames.clear();
		devicesByJid.clear();
		jidValues.clear();
		remoteDevices.clear();
		duplicatedJids.clear();
	}

	/**
	 * Send roster to GCM service.
	 * @param initiator name of the caller, used for logging
	 */
	public void sendRosterToGcm(String initiator) {
		if (!DeviceCapabilities.hasPlayServicesCheck())
			return;
		AppLog.info("sendRosterToGcm initiated by %s", initiator);
		// This device's own jid always comes first, one jid per line. The blob is therefore never
		// empty, so the sync runs whenever Play Services is available.
		List<String> rosters = new ArrayList(devicesByJid.keySet());
		rosters.add(0,VieApplication.getJid());
		StringBuilder rosterBlobBuilder = new StringBuilder();
		for (String jid : rosters) {
			rosterBlobBuilder.append(jid).append("\n");
		}
		if (rosterBlobBuilder.length() > 0) {
			SyncGateway.trySync("rosters::",
					rosterBlobBuilder.toString(), false);
			GcmService.scheduleNoGcmCheck();
		}
	}

	public void setApp(VieApplication app) {
		this.app = app;
	}

	public void setBatteryLevel(int level) {
		if (remoteState.getBattery() != level) {
			remoteState.setBattery(level);
			sendInfoUpdate(false);
		}
	}

	public void setDeviceValue(String key, String value) {
		// value must not be null. The broadcast happens only when the value changes.
		if (!value.equals(remoteState.getSetting(key))) {
			remoteState.putSetting(key, value);
			sendInfo();
		}
	}

	public void setDeviceFlag(String key, boolean val) {
		setDeviceValue(key, ValueUtils.booleanToString(val));
	}

	public void sendInfo() {
		sendInfoUpdate(true);
	}

	/**
	 * Every call broadcasts regardless of force.
	 */
	public void sendInfoUpdate(boolean force) {
		/** Broadcast setinfo msg, force is ignored **/
		RemoteCommand.sendRaw("setinfo " + buildDeviceInfo());
	}

	public void setNetworkType(int networkType) {
		remoteState.setNetwork(networkType);
		sendInfoUpdate(false);
	}

	public void putJidNick(String key, String value) {
		jidNickValues.put(key, value);
	}

	public void sendStateCommand(String sender, String key, boolean val) {
		RemoteCommand.sendWithArgs(sender, "setstate", key + "="
				+ ValueUtils.booleanToString(val));
	}

	public void putJidValue(String key, String value) {
		// The first jid for an ownerId wins; both jids of a clash are recorded.
		if (!jidValues.containsKey(key)) {
			jidValues.put(key, value);
		}else{
            duplicatedJids.add(jidValues.get(key));
            duplicatedJids.add(value);
        }
	}

	/**
	 * Creates settings on demand, so this never returns null.
	 */
	public RemoteSettings getRemote(String jid) {
		RemoteSettings rs;
		if (!remoteDevices.containsKey(jid)) {
			rs = new RemoteSettings(jid);
			remoteDevices.put(jid, rs);
		} else {
			rs = remoteDevices.get(jid);
		}
		return rs;
	}
	public Device getDevice(String key) {
		return devicesByJid.get(key);
	}

	public String getNameForJid(String key) {
		// Own jid gives the model name; an unknown jid gives null.
		if (key.equals(VieApplication.getJid())) {
			return getDeviceModelName();
		}
		return deviceNames.get(key);
	}

	public Collection<String> getJids() {
		return jidValues.keySet();
	}

}
