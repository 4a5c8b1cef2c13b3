package app.devices;

import com.welvilia.base.CloudPushSender;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.main.devices.Device;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.welvilia.util.ErrorReporter;

/**
 * Sends signaling messages to the account's other devices through the push backend; they arrive
 * as "signaling::{from,msg,data}", which FeatureConfig.onSignal reads.
 */
public class DeviceSettings {
    private static DeviceSettings instance;

    public static synchronized DeviceSettings getInstance() {
        if (instance == null) {
            instance = new DeviceSettings();
        }
        return instance;
    }

    /**
     * Broadcast to every other device of the account ("*"); this device is left out.
     */
    public void sendCommand(String command, String data) {
        sendPush("*", "command", command, data, 0, false, null);
    }

    /**
     * Sends command with its data as a signal to device "to" ("*": every other device); the
     * callback gets the backend's answer. kind is not sent: no receiver reads it.
     */
    public void sendPush(String to, String kind, String command, String data, int ttl, boolean isDeviceQuery, CloudPushSender.ResponseCallback callback) {
        try {
            JSONObject signal = new JSONObject();
            signal.put("from", DeviceCapabilities.getDeviceKey());
            signal.put("msg", command);
            signal.put("data", data);
            CloudPushSender.sendMessage(to, "signaling::" + signal, ttl, isDeviceQuery, callback);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The device's registry document id; a device from the roster carries none, so its owner's
     * document is looked up.
     */
    public String documentIdOf(Device device) {
        DocumentSnapshot doc = FeatureConfig.getInstance().getDeviceByName(device.ownerId);
        return device.deviceId.isEmpty() && doc != null ? doc.getId() : device.deviceId;
    }

    /**
     * Asks one device to read its own document again and upload it if it changed
     * ("change-settings", which FeatureConfig.onSignal handles on that device).
     */
    public void request(Device device, String field) {
        try {
            JSONObject data = new JSONObject();
            data.put("field", field);
            sendPush(documentIdOf(device), "request", "change-settings", data.toString(), 0, false, null);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The device the call screen is showing.
     */
    private Device currentDevice;

    public void setCurrentDevice(Device device) {
        currentDevice = device;
    }

    /**
     * Wakes the device for a call: the "wake" signal with the call mode ("" or "video") appended,
     * which that device's FeatureConfig.onSignal answers by signing in or pinging the relay.
     */
    public void setCallMode(Device device, String mode) {
        sendPush(documentIdOf(device), "wake", "wake" + mode, "", 0, false, null);
    }

    /**
     * Whether the owner's device document lists the feature among its capabilities ("caps").
     */
    public boolean hasFeature(String ownerId, String feature) {
        DocumentSnapshot doc = FeatureConfig.getInstance().getDeviceByName(ownerId);
        if (doc == null || !doc.exists()) {
            return false;
        }
        Object caps = doc.getData().get("caps");
        return caps instanceof List && ((List<?>) caps).contains(feature);
    }

    /**
     * Asks every other device of the account to read its own document again and upload it if it
     * changed ("change-settings" without a field: all of it), so the device list shows their
     * current state.
     */
    public void refresh() {
        sendCommand("change-settings", "{}");
    }
}
