/*
 * Process-wide singleton that keeps this device's record and the signed-in user's other devices in
 * step with Firestore, and dispatches incoming signal messages. Registering the Firebase auth
 * listener leads, once a user with an e-mail is signed in, to initFirestore, which points the user
 * doc at the e-mail and the device doc at the device key, clears the caches and, in the
 * foreground, listens to the devices collection. Each snapshot rebuilds the name and id maps,
 * keeps this device's doc apart and uploads local data when it differs. Successful writes queue a
 * "doc_update" command two seconds later. Most writes wait for isReady, and the upload flag is
 * kept in app preferences.
 */
package app.devices;

import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.PowerStateMonitor;
import com.welvilia.base.RemoteConfigManager;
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

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureConfig {
    /**
     * Copied into the uploaded doc's "caps" field; putSettings and putStats check it for
     * "settings" and "stats" before adding their fields.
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

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static FeatureConfig instance;
    private FirebaseAuth auth;
    OnCompleteListener<Void> uploadCallback;
    CollectionReference usersCollection;
    DocumentReference userDoc;
    /**
     * Counts the retries made by retryUploadIfNeeded, which stops at 5; uploadCallback resets it
     * after a successful write.
     */
    int uploadRetries;
    /**
     * Latest snapshot of this device's own doc from the devices listener; clearDevices sets it to
     * null, and uploadIfChanged treats null as "not in the cloud yet".
     */
    DocumentSnapshot ownDoc;
    /**
     * Stays null until initFirestore runs, and isReady reports false while it is null.
     */
    DocumentReference deviceDoc;
    private VieApplication app = (VieApplication) WelviLiaApp.getInstance();
    /**
     * Keeps one doc per device name, the one with the newest "time"; devicesById holds exactly the
     * same docs keyed by doc id, and the two maps are changed together.
     */
    Map<String, DocumentSnapshot> devicesByName = new HashMap();
    Map<String, DocumentSnapshot> devicesById = new HashMap();
    private FirebaseFirestore firestore = null;
    ListenerRegistration devicesRegistration = null;
    /**
     * Filled by putDevice keyed by ownerId and emptied by resetState; never synced with Firestore.
     */
    Map<String, Device> localDevices = new HashMap();
    EventListener<QuerySnapshot> devicesEventListener;

    /**
     * The callback passed here is not stored; subclasses such as the one in updateField capture
     * their own reference to it.
     */
    public abstract static class WriteListener<T> implements OnCompleteListener<T> {
        public WriteListener(final WriteCallback callback) {
        }
    }

    /**
     * Posted on the EventBus after every devices snapshot has been applied to the maps.
     */
    public static class DevicesChangedEvent {
    }

    public static class OwnDocCallback {
        /**
         * The base version throws a NullPointerException, so every callback must override it.
         */
        void onDevice(DocumentSnapshot doc) {
            throw null;
        }
    }

    public interface WriteCallback {
        void onResult(boolean success);
    }

    void handleFgService(String from, String data) {
    }

    private FeatureConfig() {
        this.uploadRetries = 0;
        // An error is only reported and leaves the cached maps as they were; each snapshot without
        // an error replaces them.
        this.devicesEventListener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                if (error != null) {
                    Analytics.reportErrorWithParam("ERR_FIRESTORE", error.getMessage());
                    Analytics.reportEventParam("FIRESTORE_READ", "error_change");
                } else {
                    FeatureConfig.this.onDevicesSnapshot(snapshot);
                }
            }
        };
        new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                AppLog.info("firestore op success");
            }
        };
        new OnFailureListener() {
            @Override
            public void onFailure(Exception exc) {
                Analytics.reportErrorWithParam("ERR_FIRESTORE", exc.getMessage());
            }
        };
        // Completion for writeFullDoc: on success it queues a "doc_update" command, marks the doc
        // uploaded and resets the retry count; on failure it only clears the flag, leaving retries
        // to retryUploadIfNeeded.
        this.uploadCallback = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppLog.info("Doc uploaded");
                    FeatureConfig.this.scheduleDocUpdate(FeatureConfig.this.deviceDoc.getId());
                    FeatureConfig.this.setUploaded(true);
                    FeatureConfig.this.uploadRetries = 0;
                    return;
                }
                FeatureConfig.this.setUploaded(false);
                Analytics.reportErrorWithParam("ERR_FIRESTORE", "upload" + task.getException().getMessage());
            }
        };
        new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    FeatureConfig.this.onDevicesSnapshot(task.getResult());
                } else {
                    Analytics.reportErrorWithParam("ERR_FIRESTORE", task.getException().getMessage());
                    Analytics.reportEventParam("FIRESTORE_READ", "error_query");
                }
            }
        };
        // A Handler made with no Looper binds to the calling thread's Looper, so the first
        // getInstance call must come from a thread that has one; the delayed commands run on that
        // thread.
        this.handler = new Handler();
        // Without Google services auth stays null; currentUser then catches the failure and
        // returns null, so isReady is false and guarded methods do nothing.
        if (!DeviceCapabilities.canUseGoogleServices()) {
            return;
        }
        initFirebase();
    }

    private void initFirebase() {
        this.auth = FirebaseAuth.getInstance();
        this.firestore = FirebaseFirestore.getInstance();
        // Local persistence is off, so no cached Firestore data survives a restart and each
        // listener start reads from the server.
        this.firestore.setFirestoreSettings(new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).build());
        FirebaseFirestore.setLoggingEnabled(UiDefaults.isDebug);
        this.usersCollection = this.firestore.collection("users");
        // authListener is a field initializer, so it has already been assigned by the time the
        // constructor body calls this method.
        this.auth.addAuthStateListener(this.authListener);
    }

    public static void reportAlarm(JSONObject alarm) {
        // Missing fields fall back to type -1, empty extra and time 0; the time is read in
        // milliseconds.
        int type = alarm.optInt("type", -1);
        String extra = alarm.optString("extra", "");
        String timestamp = DateFormats.formatTimestamp(new Date(alarm.optLong("time")));
        AlarmController.saveAlarm(DeviceNames.stripCheckDigit(alarm.optString("dname")), type, extra, timestamp);
    }

    public static FeatureConfig getInstance() {
        if (instance == null) {
            instance = new FeatureConfig();
        }
        return instance;
    }

    /**
     * Gives the doc's "time" value, which uploadDoc writes in seconds; a missing or non-numeric
     * field gives 0, so such docs lose to any timed doc with the same name.
     */
    private long getUploadTime(DocumentSnapshot doc) {
        try {
            Long time = doc.getLong("time");
            if (time != null) {
                return time.longValue();
            }
            return 0L;
        } catch (Exception unused) {
            return 0L;
        }
    }

    void handleChangeSettings(String from, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject request = new JSONObject(data);
            // A request without "field" asks for "all"; malformed JSON is reported and nothing is
            // fetched.
            requestOwnDoc(request.has("field") ? request.optString("field") : "all");
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Posts the "doc_delete" command two seconds later on the handler's thread, addressed as
     * "devices/<docId>".
     */
    public void scheduleDocDelete(final String docId) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceSettings.getInstance().sendCommand("doc_delete", "devices/" + docId);
            }
        }, 2000L);
    }

    /**
     * Same two-second delayed command as scheduleDocDelete, but sent as "doc_update".
     */
    void scheduleDocUpdate(final String docId) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceSettings.getInstance().sendCommand("doc_update", "devices/" + docId);
            }
        }, 2000L);
    }

    FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            try {
                FirebaseUser currentUser = FeatureConfig.this.currentUser(firebaseAuth);
                AppLog.info("onAuthStateChanged %s", currentUser == null ? "empty" : currentUser.getEmail());
                // Users that are null or whose e-mail is empty are ignored. A valid user always gets
                // initFirestore, even when the email check below reports a mismatch.
                if (!FeatureConfig.this.isUserValid(currentUser)) {
                    return;
                }
                FeatureConfig.this.initFirestore();
                // A different or empty stored e-mail is only reported; Firestore has already been
                // pointed at the signed-in user's e-mail.
                if (AppPreferences.getLastEmail().equals(currentUser.getEmail())) {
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
    void onDevicesSnapshot(QuerySnapshot snapshot) {
        // Each listener snapshot holds the whole devices collection, so the maps are rebuilt from
        // scratch; ownDoc becomes null and stays so if this device's doc is absent.
        clearDevices();
        List<DocumentSnapshot> documents = snapshot.getDocuments();
        AppLog.info("Doc total number: " + documents.size());
        for (DocumentSnapshot doc : documents) {
            String name = doc.getString("dname");
            if (StringUtils.isEmpty(name)) {
                Analytics.reportErrorWithParam("ERR_FIRESTORE", "No dname");
            } else if (DeviceCapabilities.getDeviceKey().equals(doc.getId())) {
                this.ownDoc = doc;
            } else if (!this.devicesByName.containsKey(name) || this.devicesByName.get(name) == doc || getUploadTime(this.devicesByName.get(name)) < getUploadTime(doc)) {
                DocumentSnapshot older = this.devicesByName.put(name, doc);
                if (older != null) {
                    this.devicesById.remove(older.getId());
                }
                this.devicesById.put(doc.getId(), doc);
            }
        }
        // Runs after the loop, so a null ownDoc here means this device has no doc yet and the
        // whole doc is written.
        uploadIfChanged(this.ownDoc);
        EventBus.post(new DevicesChangedEvent());
        Analytics.reportEventParam("FIRESTORE_READ", "alldocs_" + documents.size());
    }

    public void logout() {
        // The local token and caches are cleared first; the "logout" status write then goes out
        // while Firebase is still signed in, and sign-out happens in its callback whether or not
        // the write succeeded.
        AppPreferences.setIdToken("");
        removeDevicesListener();
        resetState();
        // If isReady is false, updateField returns without calling this callback, so
        // signOutFirebase does not run on that path.
        updateField("status", "logout", new WriteCallback() {
            @Override
            public void onResult(boolean success) {
                FeatureConfig.this.signOutFirebase();
            }
        });
    }

    public void retryUploadIfNeeded() {
        // Allows at most 5 attempts until a successful write resets the counter; an attempt that
        // finds the cloud copy equal only sets the flag and does not reset the counter.
        if (ConnectivityUtils.isNetworkConnected() && isReady() && !isUploaded() && this.uploadRetries < 5) {
            AppLog.info("onServiceOnStart retry upload doc");
            this.uploadRetries++;
            uploadIfChanged(this.ownDoc);
        }
    }

    public void onSignal(String text) {
        if (!DeviceCapabilities.canUseGoogleServices()) {
            return;
        }
        try {
            // optString gives "" for missing keys, so msg is never null. Exact names are checked
            // before the "wake" prefix, which matches any message starting with wake; notification
            // keys are checked last.
            JSONObject signal = new JSONObject(text);
            String from = signal.optString("from");
            String msg = signal.optString("msg");
            String data = signal.optString("data");
            AppLog.info("signal received from %s: %s", from, msg);
            if ("firealarm".equals(msg)) {
                handleFireAlarm(from);
            } else if ("alarmmsg".equals(msg)) {
                handleAlarmMessage(from, data);
            } else if ("change-settings".equals(msg)) {
                handleChangeSettings(from, data);
            } else if (msg.startsWith("wake")) {
                handleWake(from, data);
            } else if ("fgservice".equals(msg)) {
                handleFgService(from, data);
            } else if (PermissionUtils.isNotificationKey(msg)) {
                PermissionUtils.setNotificationType(msg);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    void handleWake(String from, String data) {
        // The wake lock is asked for 10000 ms. A device that is logged out starts login, one in a
        // call does nothing, and any other device pings the server.
        WelviLiaApp.acquirePartialWakeLock(10000);
        if (!this.app.isLoggedIn()) {
            this.app.startLogin("wake");
        } else if (this.app.isInCall()) {
        } else {
            int pingTimeoutMillis = GcmService.pingTimeoutMillis();
            if (StringUtils.isNotEmpty(data)) {
                try {
                    JSONObject options = new JSONObject(data);
                    if (options.has("timeout")) {
                        // "timeout" is given in seconds, for example {"timeout":15} gives 15000
                        // ms; unreadable data is reported and the default from GcmService is kept.
                        pingTimeoutMillis = options.getInt("timeout") * 1000;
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

    public void deleteDevice(final String docId) {
        if (!isReady()) {
            return;
        }
        // The cached entries are removed and the event is posted at once, without waiting for the
        // delete; only a successful delete queues the "doc_delete" command.
        DocumentReference docRef = this.userDoc.collection("devices").document(docId);
        Analytics.reportEvent("FIRESTORE_DELETE");
        docRef.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppLog.info("Doc deleted %s", docId);
                    FeatureConfig.this.scheduleDocDelete(docId);
                    return;
                }
                Analytics.reportErrorWithParam("ERR_FIRESTORE", task.getException().getMessage());
            }
        });
        DocumentSnapshot doc = getDeviceById(docId);
        if (doc != null) {
            String name = doc.getString("dname");
            this.devicesByName.remove(name);
            this.devicesById.remove(docId);
        }
        // Posted even when the id was not in the cache.
        EventBus.post(new DeviceSettingFragment.DeviceRemovedEvent(docId));
    }

    public void deleteDeviceByName(String name) {
        DocumentSnapshot doc = getDeviceByName(name);
        if (doc != null) {
            deleteDevice(doc.getId());
        }
    }

    void removeDevicesListener() {
        if (this.devicesRegistration != null) {
            // Setting the field to null lets addDevicesListener register again later.
            this.devicesRegistration.remove();
            this.devicesRegistration = null;
        }
    }

    public void setUploaded(boolean uploaded) {
        // Stored in app preferences so it survives restarts; isUploaded reads it back and defaults
        // to false.
        AppPreferences.saveBooleanToAppPrefs("PREF_FIRESTORE_UPLOADED", uploaded);
    }

    public void signInWithToken() {
        // Skipped once ready, so it does not sign in again over a session that already works.
        if (isReady()) {
            return;
        }
        String idToken = AppPreferences.getIdToken();
        // Needs both a stored Google ID token and the last e-mail; without them nothing is tried,
        // only reported.
        if (StringUtils.isEmpty(idToken) || StringUtils.isEmpty(AppPreferences.getLastEmail())) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "NO_ID_TOKEN_OR_EMAIL");
            return;
        }
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        try {
            Analytics.reportEvent("FIRESTORE_SIGNIN");
            // Success needs no handling here, because the sign-in changes the auth state and
            // authListener then runs initFirestore.
            this.auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        return;
                    }
                    Analytics.reportErrorWithParam("ERR_FIRESTORE_SIGNIN", task.getException().getMessage());
                }
            });
        } catch (Exception e) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", e.getMessage());
        }
    }

    void signOutFirebase() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Adds the motion, sound, private-mode and screen-off flags only when "settings" is in the
     * capabilities list.
     */
    void putSettings(Map<String, Object> map) {
        if (!capabilities.contains("settings")) {
            return;
        }
        map.put("c_lmm", DetectionMonitor.isMotionEnabled());
        map.put("c_lms", DetectionMonitor.isSoundEnabled());
        map.put("c_prt", AppPreferences.isPrivateMode());
        map.put("c_scr", AppPreferences.isScreenOff());
    }

    /**
     * Adds battery level and connection type only when "stats" is in the capabilities list.
     */
    void putStats(Map<String, Object> map) {
        if (!capabilities.contains("stats")) {
            return;
        }
        map.put("battery", PowerStateMonitor.getBatteryLevel(this.app));
        map.put("network", ConnectivityUtils.getConnectionType());
    }

    public FirebaseUser currentUser(FirebaseAuth firebaseAuth) {
        // Any exception, including one from a null FirebaseAuth when Google services are missing,
        // is reported and turned into null.
        try {
            return firebaseAuth.getCurrentUser();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public void updateField(String field, Object value, WriteCallback writeCallback) {
        // When not ready it returns without calling writeCallback, so callers get no result at all
        // on that path.
        if (!isReady()) {
            return;
        }
        Analytics.reportEventParam("FIRESTORE_WRITE", "update_" + field);
        // update only changes an existing document, so before the first full upload this fails and
        // the callback receives false.
        this.deviceDoc.update(field, value).addOnCompleteListener(new WriteListener<Void>(writeCallback) {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppLog.info("Doc updated");
                    FeatureConfig.this.scheduleDocUpdate(FeatureConfig.this.deviceDoc.getId());
                } else {
                    Analytics.reportErrorWithParam("ERR_FIRESTORE", task.getException().getMessage());
                }
                // The caller is told the outcome in both cases, after the "doc_update" command has
                // been queued on success.
                if (writeCallback != null) {
                    writeCallback.onResult(task.isSuccessful());
                }
            }
        });
    }

    void uploadDoc(Map<String, Object> map) {
        if (map == null) {
            // A null map means build a fresh one; the given map is changed in place by the puts
            // below.
            map = buildDocMap();
        }
        // Seconds since the epoch, for example 12345678 ms becomes 12345, which getUploadTime
        // later compares across devices.
        map.put("time", System.currentTimeMillis() / 1000);
        putSettings(map);
        putStats(map);
        writeFullDoc(this.deviceDoc, map);
    }

    // Uploads the full document only when a field other than "time" differs from the cloud copy.
    void uploadIfChanged(DocumentSnapshot doc) {
        boolean changed;
        // A null doc, or one that does not exist, is uploaded without comparing.
        if (doc != null && doc.exists()) {
            // Only keys built locally are compared, so extra cloud fields are ignored; "time" and
            // the settings and stats fields are not part of buildDocMap and so never trigger an
            // upload.
            Map<String, Object> remoteData = doc.getData();
            Map<String, Object> localData = buildDocMap();
            Iterator<String> it = localData.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    changed = false;
                    break;
                }
                String key = it.next();
                // For example, if only "dtoken" differs, changed becomes true and the local map is
                // uploaded with a fresh time.
                if (!key.equals("time") && !ValueUtils.jsonEquals(localData.get(key), remoteData.get(key))) {
                    AppLog.info("Find doc different " + key);
                    changed = true;
                    break;
                }
            }
            if (changed) {
                setUploaded(false);
                uploadDoc(localData);
            } else {
                // The flag is set even though nothing was written, because the cloud copy already
                // matches.
                setUploaded(true);
                AppLog.info("cloud data is the same, do not upload");
            }
        } else {
            // With no cloud copy to compare, a fresh doc is always written.
            uploadDoc(null);
        }
    }

    void writeFullDoc(DocumentReference docRef, Map<String, Object> map) {
        Analytics.reportEventParam("FIRESTORE_WRITE", "fulldoc");
        // A merge write creates the doc when it is missing and leaves any cloud fields the map
        // lacks untouched.
        docRef.set(map, SetOptions.merge()).addOnCompleteListener(this.uploadCallback);
    }

    void addDevicesListener() {
        // Registers only once, and only after initFirestore has set userDoc; an existing
        // registration or a missing userDoc is reported instead.
        if (this.devicesRegistration == null && this.userDoc != null) {
            this.devicesRegistration = this.userDoc.collection("devices").addSnapshotListener(this.devicesEventListener);
        } else {
            Analytics.reportErrorWithParam("NULL_RETURN", "addListenerToDevices");
        }
    }

    public void putDevice(Device device) {
        // A device with the same ownerId replaces the earlier one.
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

    public Collection<DocumentSnapshot> getDeviceCollection() {
        // Returns a live view of the map, so it changes as later snapshots rebuild devicesById.
        return this.devicesById.values();
    }

    public Boolean getBooleanField(DocumentSnapshot doc, String field) {
        return doc.getBoolean(field);
    }

    public void requestOwnDoc(String field) {
        Analytics.reportEventParam("FIRESTORE_READ", "owndoc");
        // Fetches this device's doc once; OwnDocListener then uploads local data if it differs,
        // and the callback given here does nothing.
        this.deviceDoc.get().addOnCompleteListener(new OwnDocListener(new OwnDocCallback() {
            @Override
            void onDevice(DocumentSnapshot doc) {
            }
        }));
    }

    class OwnDocListener<T> implements OnCompleteListener<T> {
        final OwnDocCallback callback;

        public OwnDocListener(OwnDocCallback ownDocCallback) {
            this.callback = ownDocCallback;
        }

        @Override
        public void onComplete(Task<T> task) {
            // A failed read is only reported; no upload is tried.
            if (task.isSuccessful()) {
                // Assumes the task result is a DocumentSnapshot.
                DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
                if (this.callback != null) {
                    // The callback sees the doc before uploadIfChanged compares it, and it may
                    // receive null if the task gives no result.
                    this.callback.onDevice(doc);
                }
                FeatureConfig.this.uploadIfChanged(doc);
                return;
            }
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "GetOwnDoc:" + task.getException().getMessage());
        }
    }

    Map<String, Object> buildDocMap() {
        // Holds only identity, token and capability fields; uploadDoc adds "time", settings and
        // stats before writing.
        HashMap doc = new HashMap();
        doc.put("dname", AppPreferences.getLastNickname());
        doc.put("dtoken", GcmService.getFcmToken());
        doc.put("ttype", "a");
        doc.put("status", "login");
        // A missing login is reported, but the doc is still built with status "login".
        if (!AppPreferences.isLoggedIn()) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "LOGIN_BUT_NO_TOKEN");
        }
        doc.put("cversion", 2);
        // A copy, so later changes to capabilities do not alter a map already built.
        doc.put("caps", new ArrayList(capabilities));
        doc.put("device", DeviceRoster.getDeviceModelName());
        doc.put("os", "a");
        doc.put("client", DeviceCapabilities.getAppPackageName());
        return doc;
    }

    public DocumentSnapshot getDeviceByName(String name) {
        return this.devicesByName.get(name);
    }

    public DocumentSnapshot getDeviceById(String docId) {
        return this.devicesById.get(docId);
    }

    public Long getDeviceLong(DocumentSnapshot doc, String field) {
        return doc.getLong(field);
    }

    public Device getLocalDevice(String ownerId) {
        return this.localDevices.get(ownerId);
    }

    public String getDeviceValue(String name, String field) {
        // Gives "" when the name is not cached, but null when the doc exists and lacks the field.
        return this.devicesByName.get(name) != null ? this.devicesByName.get(name).getString(field) : "";
    }

    public boolean isUploaded() {
        return AppPreferences.getAppPrefs().getBoolean("PREF_FIRESTORE_UPLOADED", false);
    }

    boolean isUserValid(FirebaseUser firebaseUser) {
        if (firebaseUser == null) {
            return false;
        }
        if (StringUtils.isEmpty(firebaseUser.getEmail())) {
            Analytics.reportErrorWithParam("ERR_FIRESTORE", "EmptyEmail");
            return false;
        }
        return true;
    }

    public void initFirestore() {
        AppLog.info("Firestore.init");
        FirebaseUser currentUser = currentUser(this.auth);
        // Expects a signed-in user with an e-mail, as authListener checks before calling; the
        // e-mail is the user doc's id.
        this.userDoc = this.usersCollection.document(currentUser.getEmail());
        this.deviceDoc = this.userDoc.collection("devices/").document(DeviceCapabilities.getDeviceKey());
        // Clears caches left from a previous user before any new snapshot arrives.
        resetState();
        // In the background no listener is added; startListening adds it later.
        if (VFragmentActivity.isAppInForeground()) {
            addDevicesListener();
        }
    }

    public boolean isLoggedOut(DocumentSnapshot doc) {
        return "logout".equals(doc.getString("status"));
    }

    public boolean isReady() {
        // Ready means a signed-in user with an e-mail and a device doc set by initFirestore.
        return isUserValid(currentUser(this.auth)) && this.deviceDoc != null;
    }

    void handleAlarmMessage(String from, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                reportAlarm(new JSONObject(data));
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }
    }

    public void stopListening() {
        // Before initFirestore nothing is registered, so both calls are skipped until ready.
        if (isReady()) {
            removeDevicesListener();
        }
    }

    public void startListening() {
        if (isReady()) {
            addDevicesListener();
        }
    }

    void handleFireAlarm(String from) {

        this.app.sendFireAlarmEvent();
    }

    /**
     * HD calls to devices of the app's other platforms are switched on by the remote config flag
     * "allowHdVideo"; off until the config says otherwise.
     */
    public boolean isHdAllowed() {
        return RemoteConfigManager.getInstance().getBoolean("allowHdVideo");
    }
}
