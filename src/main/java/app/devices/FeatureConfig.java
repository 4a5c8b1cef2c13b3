package app.devices;

import android.os.Handler;
import android.text.TextUtils;

import c4.c_2;
import c4.e_2;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.g_2;
import com.google.firebase.firestore.h_2;
import com.google.firebase.firestore.i_2;
import com.google.firebase.firestore.m_2;
import com.google.firebase.firestore.x_2;
import com.google.firebase.firestore.z_2;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.PowerStateMonitor;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.UiDefaults;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.base.VieApplication;
import com.welvilia.camera.DetectionMonitor;
import com.welvilia.login.DeviceNames;
import com.welvilia.main.devices.Device;
import com.welvilia.permission.PermissionUtils;
import com.welvilia.remote.DeviceSettingFragment;
import com.welvilia.service.GcmService;

import alarm.AlarmController;
import analytics.Analytics;
import app.model.EventBus;
import app.network.ConnectivityUtils;
import app.welvilia.util.AppLog;
import app.welvilia.util.DateFormats;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.ValueUtils;

import fc.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. It writes this device's document under the signed-in user's "devices"
 * collection and keeps the user's other device documents in memory.
 */
public class FeatureConfig {
    /**
     * Copied into the "caps" field of every upload, so changing this list makes uploadIfChanged
     * see a difference and rewrite the document. putSettings and putStats add fields only when
     * "settings" or "stats" is in this list.
     */
    public static final List<String> capabilities = new ArrayList<String>() {
        {
            add("buzz");
            add("map");
            add("alert");
        }
    };

    static {
        new ArrayList<String>() {
            {
                add("places");
            }
        };
    }

    private static FeatureConfig instance;
    private FirebaseAuth auth;
    c_2<Void> uploadCallback;
    com.google.firebase.firestore.b_2 usersCollection;
    g_2 userDoc;
    int uploadRetries;
    h_2 ownDoc;
    g_2 deviceDoc;
    private VieApplication app = (VieApplication) WelviLiaApp.getInstance();
    Map<String, h_2> devicesByName = new HashMap();
    Map<String, h_2> devicesById = new HashMap();
    private FirebaseFirestore firestore = null;
    com.google.firebase.firestore.r_2 devicesRegistration = null;
    Map<String, Device> localDevices = new HashMap();
    i_2<x_2> devicesEventListener;

    public abstract static class WriteListener<T> implements c_2<T> {
        public WriteListener(final WriteCallback callback) {
        }
    }

    public static class DevicesChangedEvent {
    }

    public static class OwnDocCallback {
        void onDevice(h_2 doc) {
            throw null;
        }
    }

    public interface WriteCallback {
        void onResult(boolean success);
    }

    void handleFgService(String str, String str2) {
    }

    private FeatureConfig() {
        this.uploadRetries = 0;
        this.devicesEventListener = new i_2<x_2>() {
            @Override
            public void a(x_2 snapshot, FirebaseFirestoreException firebaseFirestoreException) {
                if (firebaseFirestoreException != null) {
                    Analytics.reportErrorWithParam("ERR_FIRESTORE", firebaseFirestoreException.getMessage());
                    Analytics.reportEventParam("FIRESTORE_READ", "error_change");
                } else {
                    FeatureConfig.this.onDevicesSnapshot(snapshot);
                }
            }
        };
        new e_2<Void>() {
            @Override
            public void b(Void result) {
                AppLog.info("firestore op success");
            }
        };
        new c4.d_2() {
            @Override
            public void d(Exception exc) {
                Analytics.reportErrorWithParam("ERR_FIRESTORE", exc.getMessage());
            }
        };
        this.uploadCallback = new c_2<Void>() {
            @Override
            public void a(c4.g_2<Void> task) {
                if (task.p()) {
                    AppLog.info("Doc uploaded");
                    FeatureConfig featureConfig = FeatureConfig.this;
                    featureConfig.scheduleDocUpdate(featureConfig.deviceDoc.l());
                    FeatureConfig.this.setUploaded(true);
                    FeatureConfig.this.uploadRetries = 0;
                    return;
                }
                FeatureConfig.this.setUploaded(false);
                Analytics.reportErrorWithParam("ERR_FIRESTORE", "upload" + task.k().getMessage());
            }
        };
        new c_2<x_2>() {
            @Override
            public void a(c4.g_2<x_2> task) {
                if (task.p()) {
                    FeatureConfig.this.onDevicesSnapshot(task.l());
                } else {
                    Analytics.reportErrorWithParam("ERR_FIRESTORE", task.k().getMessage());
                    Analytics.reportEventParam("FIRESTORE_READ", "error_query");
                }
            }
        };
        // Handler() binds to the calling thread's Looper, so the first getInstance call must come
        // from a thread with one; the delayed doc commands run there. It is created before the
        // Google-services check, so it exists even when Firebase is never set up.
        this.handler = new Handler();
        // Without Google services, auth and firestore stay null. currentUser then catches the
        // failure and returns null, so isReady is false.
        if (!DeviceCapabilities.canUseGoogleServices()) {
            return;
        }
        initFirebase();
    }

    private void initFirebase() {
        this.auth = FirebaseAuth.getInstance();
        FirebaseFirestore firestoreInstance = FirebaseFirestore.e();
        this.firestore = firestoreInstance;
        this.firestore.j(new m_2.b_2().f(false).e());
        FirebaseFirestore.k(UiDefaults.isDebug);
        this.usersCollection = this.firestore.a("users");
        // authListener is a field initializer and is already set here. It is registered last
        // because its initFirestore call needs usersCollection.
        this.auth.d(this.authListener);
    }

    public static void reportAlarm(JSONObject jSONObject) {
        int optInt = jSONObject.optInt("type", -1);
        String optString = jSONObject.optString("extra", "");
        String formatTimestamp = DateFormats.formatTimestamp(new Date(jSONObject.optLong("time")));
        AlarmController.saveAlarm(DeviceNames.stripCheckDigit(jSONObject.optString("dname")), optInt, optString, formatTimestamp);
    }

    public static FeatureConfig getInstance() {
        // No locking. Creation runs the constructor, including Firebase setup, on the first
        // caller's thread.
        if (instance == null) {
            instance = new FeatureConfig();
        }
        return instance;
    }

    /**
     * A missing or unreadable "time" counts as 0, so such a document loses to any document that
     * has a time.
     */
    private long getUploadTime(h_2 doc) {
        try {
            Long time = doc.m("time");
            if (time != null) {
                return time.longValue();
            }
            return 0L;
        } catch (Exception unused) {
            return 0L;
        }
    }

    void handleChangeSettings(String str, String str2) {
        // Empty data is ignored. Malformed JSON is reported and no request is made.
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str2);
            // Without a "field" key, "all" is passed.
            requestOwnDoc(jSONObject.has("field") ? jSONObject.optString("field") : "all");
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    public void scheduleDocDelete(final String str) {
        // Runs 2000 ms later on handler's thread with the path "devices/<id>".
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceSettings.getInstance().sendCommand("doc_delete", "devices/" + str);
            }
        }, 2000L);
    }

    void scheduleDocUpdate(final String str) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceSettings.getInstance().sendCommand("doc_update", "devices/" + str);
            }
        }, 2000L);
    }

    FirebaseAuth.a_2 authListener = new FirebaseAuth.a_2() {
        @Override
        public void a(FirebaseAuth firebaseAuth) {
            try {
                FirebaseUser currentUser = FeatureConfig.this.currentUser(firebaseAuth);
                AppLog.info("onAuthStateChanged %s", currentUser == null ? "empty" : currentUser.q());
                // Users that are null or whose q() is empty are ignored. A valid user always gets
                // initFirestore, even when the email check below reports a mismatch.
                if (!FeatureConfig.this.isUserValid(currentUser)) {
                    return;
                }
                FeatureConfig.this.initFirestore();
                if (AppPreferences.getLastEmail().equals(currentUser.q())) {
                    return;
                }
                Analytics.reportErrorWithParam("ERR_FIRESTORE", StringUtils.isEmpty(AppPreferences.getLastEmail()) ? "EmptyLastEmail" : "EmailNotMatch");
            } catch (Exception e) {
                Analytics.reportErrorWithParam("ERR_FIRESTORE", e.toString());
            }
        }
    };
    Handler handler;

    // Keeps the newest document per device name; the own device's document is kept apart.
    void onDevicesSnapshot(x_2 snapshot) {
        // Every snapshot rebuilds the maps from scratch, so devices missing from it disappear.
        clearDevices();
        List<h_2> documents = snapshot.f();
        AppLog.info("Doc total number: " + documents.size());
        for (h_2 doc : documents) {
            String name = doc.o("dname");
            if (StringUtils.isEmpty(name)) {
                Analytics.reportErrorWithParam("ERR_FIRESTORE", "No dname");
            } else if (DeviceCapabilities.getDeviceKey().equals(doc.k())) {
                this.ownDoc = doc;
            } else if (!this.devicesByName.containsKey(name) || this.devicesByName.get(name) == doc || getUploadTime(this.devicesByName.get(name)) < getUploadTime(doc)) {
                this.devicesByName.put(name, doc);
                this.devicesById.put(doc.k(), doc);
            }
        }
        // If the snapshot has no own document, ownDoc is null and a full document is uploaded.
        uploadIfChanged(this.ownDoc);
        EventBus.logDebug(new DevicesChangedEvent());
        Analytics.reportEventParam("FIRESTORE_READ", "alldocs_" + documents.size());
    }

    public void logout() {
        AppPreferences.setIdToken("");
        removeDevicesListener();
        resetState();
        // The "logout" status is written while still signed in. The callback runs on success or
        // failure, so sign-out follows the write either way.
        updateField("status", "logout", new WriteCallback() {
            @Override
            public void onResult(boolean success) {
                FeatureConfig.this.signOutFirebase();
            }
        });
    }

    public void retryUploadIfNeeded() {
        // At most 5 retries. uploadRetries goes back to 0 only after a successful full upload.
        if (ConnectivityUtils.isNetworkConnected() && isReady() && !isUploaded() && this.uploadRetries < 5) {
            AppLog.info("onServiceOnStart retry upload doc");
            this.uploadRetries++;
            uploadIfChanged(this.ownDoc);
        }
    }

    public void onSignal(String str) {
        if (!DeviceCapabilities.canUseGoogleServices()) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            String optString = jSONObject.optString("from");
            String optString2 = jSONObject.optString("msg");
            String optString3 = jSONObject.optString("data");
            AppLog.info("signal received from %s: %s", optString, optString2);
            // Exact message names are checked before the "wake" prefix. optString returns "" for
            // missing keys, so startsWith cannot see null.
            if ("firealarm".equals(optString2)) {
                handleFireAlarm(optString);
            } else if ("alarmmsg".equals(optString2)) {
                handleAlarmMessage(optString, optString3);
            } else if ("change-settings".equals(optString2)) {
                handleChangeSettings(optString, optString3);
            } else if (optString2.startsWith("wake")) {
                handleWake(optString, optString3);
            } else if ("fgservice".equals(optString2)) {
                handleFgService(optString, optString3);
            } else if (PermissionUtils.isPermissionMessage(optString2)) {
                PermissionUtils.handlePermissionMessage(optString2);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    void handleWake(String str, String str2) {
        // The 10000 ms wake lock is taken before any check, so it is held even when not logged in
        // or in a call.
        WelviLiaApp.acquirePartialWakeLock(10000);
        if (!this.app.isLoggedIn()) {
            this.app.startLogin("wake");
        } else if (this.app.isInCall()) {
        } else {
            int pingTimeoutMillis = GcmService.pingTimeoutMillis();
            if (StringUtils.isNotEmpty(str2)) {
                try {
                    JSONObject jSONObject = new JSONObject(str2);
                    if (jSONObject.has("timeout")) {
                        // "timeout" is in seconds: {"timeout":30} gives 30000 ms. Malformed JSON
                        // leaves the default.
                        pingTimeoutMillis = jSONObject.getInt("timeout") * 1000;
                    }
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
            }
            GcmService.pingServer(pingTimeoutMillis, "wake");
        }
    }

    public void ensureSignedIn() {
        signInWithToken();
    }

    public void deleteDevice(final String str) {
        if (!isReady()) {
            return;
        }
        // The local maps are updated without waiting for the result. The delayed "doc_delete"
        // command is sent only after the delete succeeds.
        g_2 docRef = this.userDoc.f("devices").i(str);
        Analytics.reportEvent("FIRESTORE_DELETE");
        docRef.g().b(new c_2<Void>() {
            @Override
            public void a(c4.g_2<Void> task) {
                if (task.p()) {
                    AppLog.info("Doc deleted %s", str);
                    FeatureConfig.this.scheduleDocDelete(str);
                    return;
                }
                Analytics.reportErrorWithParam("ERR_FIRESTORE", task.k().getMessage());
            }
        });
        h_2 deviceById = getDeviceById(str);
        if (deviceById != null) {
            String name = deviceById.o("dname");
            this.devicesByName.remove(name);
            this.devicesById.remove(str);
        }
        EventBus.logDebug(new DeviceSettingFragment.DeviceRemovedEvent(str));
    }

    public void deleteDeviceByName(String str) {
        h_2 deviceByName = getDeviceByName(str);
        if (deviceByName != null) {
            deleteDevice(deviceByName.k());
        }
    }

    void removeDevicesListener() {
        if (this.devicesRegistration != null) {
            this.devicesRegistration.remove();
            this.devicesRegistration = null;
        }
    }

    public void setUploaded(boolean uploaded) {
        AppPreferences.saveBooleanToAppPrefs("PREF_FIRESTORE_UPLOADED", uploaded);
    }

    public void signInWithToken() {
        // Returns early when already signed in. Both the stored id token and the last email must
        // be non-empty.
        if (isReady()) {
            return;
        }
        String idToken = AppPreferences.getIdToken();
        if (StringUtils.isEmpty(idToken) || StringUtils.isEmpty(AppPreferences.getLastEmail())) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "NO_ID_TOKEN_OR_EMAIL");
            return;
        }
        AuthCredential credential = com.google.firebase.auth.d_2.a(idToken, null);
        try {
            Analytics.reportEvent("FIRESTORE_SIGNIN");
            this.auth.i(credential).b(new c_2<Object>() {
                @Override
                public void a(c4.g_2<Object> task) {
                    if (task.p()) {
                        return;
                    }
                    Analytics.reportErrorWithParam("ERR_FIRESTORE_SIGNIN", task.k().getMessage());
                }
            });
        } catch (Exception e) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", e.getMessage());
        }
    }

    void signOutFirebase() {
        FirebaseAuth.getInstance().j();
    }

    void putSettings(Map<String, Object> map) {
        if (!capabilities.contains("settings")) {
            return;
        }
        map.put("c_lmm", DetectionMonitor.isMotionEnabled());
        map.put("c_lms", DetectionMonitor.isSoundEnabled());
        map.put("c_prt", AppPreferences.isPrivateMode());
        map.put("c_scr", AppPreferences.isScreenOff());
    }

    void putStats(Map<String, Object> map) {
        if (!capabilities.contains("stats")) {
            return;
        }
        map.put("battery", PowerStateMonitor.getBatteryLevel(this.app));
        map.put("network", ConnectivityUtils.getConnectionType());
    }

    public FirebaseUser currentUser(FirebaseAuth firebaseAuth) {
        try {
            return firebaseAuth.f();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public void updateField(String str, Object obj, WriteCallback writeCallback) {
        // When not ready it returns without calling writeCallback.
        if (!isReady()) {
            return;
        }
        Analytics.reportEventParam("FIRESTORE_WRITE", "update_" + str);
        this.deviceDoc.t(str, obj).b(new WriteListener<Void>(writeCallback) {
            @Override
            public void a(c4.g_2<Void> task) {
                if (task.p()) {
                    AppLog.info("Doc updated");
                    FeatureConfig featureConfig = FeatureConfig.this;
                    featureConfig.scheduleDocUpdate(featureConfig.deviceDoc.l());
                } else {
                    Analytics.reportErrorWithParam("ERR_FIRESTORE", task.k().getMessage());
                }
                WriteCallback writeCallback2 = writeCallback;
                if (writeCallback2 != null) {
                    // Reports the write result, so callers see failures too.
                    writeCallback2.onResult(task.p());
                }
            }
        });
    }

    void uploadDoc(Map<String, Object> map) {
        if (map == null) {
            // A map passed in is reused; it is not rebuilt.
            map = buildDocMap();
        }
        // Seconds, not milliseconds: 12345 ms is stored as 12.
        map.put("time", System.currentTimeMillis() / 1000);
        putSettings(map);
        putStats(map);
        writeFullDoc(this.deviceDoc, map);
    }

    // Uploads the full document only when a field other than "time" differs from the cloud copy.
    void uploadIfChanged(h_2 doc) {
        boolean changed;
        // A null doc, or one for which b() is false, is uploaded without comparing.
        if (doc != null && doc.b()) {
            Map<String, Object> remoteData = doc.i();
            Map<String, Object> buildDocMap = buildDocMap();
            // Only keys this device writes are compared; extra remote fields never trigger an
            // upload.
            Iterator<String> it = buildDocMap.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    changed = false;
                    break;
                }
                String next = it.next();
                if (!next.equals("time") && !ValueUtils.jsonEquals(buildDocMap.get(next), remoteData.get(next))) {
                    AppLog.info("Find doc different " + next);
                    changed = true;
                    break;
                }
            }
            if (changed) {
                // The flag is cleared before uploading, so a failed write leaves it false and
                // retryUploadIfNeeded can try again.
                setUploaded(false);
                uploadDoc(buildDocMap);
            } else {
                setUploaded(true);
                AppLog.info("cloud data is the same, do not upload");
            }
        } else {
            uploadDoc(null);
        }
    }

    void writeFullDoc(g_2 docRef, Map<String, Object> map) {
        Analytics.reportEventParam("FIRESTORE_WRITE", "fulldoc");
        docRef.r(map, z_2.c()).b(this.uploadCallback);
    }

    void addDevicesListener() {
        // Registers at most once. A second call, or one before initFirestore, only reports
        // NULL_RETURN.
        if (this.devicesRegistration == null && this.userDoc != null) {
            this.devicesRegistration = this.userDoc.f("devices").b(this.devicesEventListener);
        } else {
            Analytics.reportErrorWithParam("NULL_RETURN", "addListenerToDevices");
        }
    }

    public void putDevice(Device device) {
        // Keyed by ownerId; a second device with the same ownerId replaces the first.
        this.localDevices.put(device.ownerId, device);
    }

    void resetState() {
        clearDevices();
        clearLocalDevices();
    }

    void clearDevices() {
        this.ownDoc = null;
        this.devicesByName.clear();
        this.devicesById.clear();
    }

    public void clearLocalDevices() {
        this.localDevices.clear();
    }

    public Collection<h_2> getDeviceCollection() {
        return this.devicesById.values();
    }

    public Boolean getBooleanField(h_2 doc, String str) {
        return doc.h(str);
    }

    public void requestOwnDoc(String str) {
        Analytics.reportEventParam("FIRESTORE_READ", "owndoc");
        // The callback does nothing. OwnDocListener then compares the fetched document and uploads
        // if needed.
        this.deviceDoc.i().b(new OwnDocListener(new OwnDocCallback() {
            @Override
            void onDevice(h_2 doc) {
            }
        }));
    }

    class OwnDocListener<T> implements c_2<T> {
        final OwnDocCallback callback;

        public OwnDocListener(OwnDocCallback ownDocCallback) {
            this.callback = ownDocCallback;
        }

        @Override
        public void a(c4.g_2<T> task) {
            if (task.p()) {
                // Assumes the task result is an h_2 document.
                h_2 doc = (h_2) task.l();
                OwnDocCallback ownDocCallback = this.callback;
                if (ownDocCallback != null) {
                    ownDocCallback.onDevice(doc);
                }
                FeatureConfig.this.uploadIfChanged(doc);
                return;
            }
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "GetOwnDoc:" + task.k().getMessage());
        }
    }

    Map<String, Object> buildDocMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("dname", AppPreferences.getLastNickname());
        hashMap.put("dtoken", GcmService.getFcmToken());
        hashMap.put("ttype", "a");
        hashMap.put("status", "login");
        // Only reported; the document is still built with status "login".
        if (!AppPreferences.isLoggedIn()) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "LOGIN_BUT_NO_TOKEN");
        }
        hashMap.put("cversion", 2);
        hashMap.put("caps", new ArrayList(capabilities));
        hashMap.put("device", DeviceRoster.getDeviceModelName());
        hashMap.put("os", "a");
        hashMap.put("client", DeviceCapabilities.getAppPackageName());
        return hashMap;
    }

    public h_2 getDeviceByName(String str) {
        return this.devicesByName.get(str);
    }

    public h_2 getDeviceById(String str) {
        return this.devicesById.get(str);
    }

    public Long getDeviceLong(h_2 doc, String str) {
        return doc.m(str);
    }

    public Device getLocalDevice(String str) {
        return this.localDevices.get(str);
    }

    public String getDeviceValue(String str, String str2) {
        // An unknown name gives "".
        return this.devicesByName.get(str) != null ? this.devicesByName.get(str).o(str2) : "";
    }

    public boolean isUploaded() {
        // Defaults to false when nothing was saved.
        return AppPreferences.getPreferences().getBoolean("PREF_FIRESTORE_UPLOADED", false);
    }

    boolean isUserValid(FirebaseUser firebaseUser) {
        if (firebaseUser == null) {
            return false;
        }
        if (StringUtils.isEmpty(firebaseUser.q())) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "EmptyEmail");
            return false;
        }
        return true;
    }

    public void initFirestore() {
        AppLog.info("Firestore.init");
        FirebaseUser currentUser = currentUser(this.auth);
        // Needs a non-null signed-in user. The auth listener calls this only after isUserValid
        // passes.
        this.userDoc = this.usersCollection.i(currentUser.q());
        this.deviceDoc = this.userDoc.f("devices/").i(DeviceCapabilities.getDeviceKey());
        // Clears the previous user's devices before any listener can fill them.
        resetState();
        // In the background no listener is added; startListening adds it later.
        if (VFragmentActivity.isAppInForeground()) {
            addDevicesListener();
        }
    }

    public boolean isLoggedOut(h_2 doc) {
        return "logout".equals(doc.o("status"));
    }

    public boolean isReady() {
        // deviceDoc is set only by initFirestore, so this stays false until a valid user was seen.
        return isUserValid(currentUser(this.auth)) && this.deviceDoc != null;
    }

    void handleAlarmMessage(String str, String str2) {
        if (!TextUtils.isEmpty(str2)) {
            try {
                reportAlarm(new JSONObject(str2));
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }
    }

    public void stopListening() {
        if (isReady()) {
            removeDevicesListener();
        }
    }

    public void startListening() {
        if (isReady()) {
            addDevicesListener();
        }
    }

    void handleFireAlarm(String str) {
        this.app.sendFireAlarmEvent();
    }
}
