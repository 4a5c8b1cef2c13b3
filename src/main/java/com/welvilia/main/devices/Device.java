/*
 * Parcelable record of one device: identity strings, numeric status and type, flags, and a JSON
 * object of extras, plus small predicates over them. Status 0 means online and 1 offline; type 1
 * is primary, and types 0 and 4 fail hasValidType. Copies pass between components through the
 * Parcel constructor and writeToParcel, which must keep the same field order.
 */
package com.welvilia.main.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvilia.base.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.welvilia.util.ErrorReporter;

public class Device implements Parcelable {
    public String name;
    public String ownerId;
    public int status = 0;
    public String jid;
    public int flags;
    public int type = 1;
    public JSONObject extraInfo;
    public String deviceId;
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * extraInfo and deviceId start non-null, so writeToParcel and toString have values even if the
     * caller never sets them.
     */
    public Device() {
        this.extraInfo = new JSONObject();
        this.deviceId = "";
    }

    /**
     * Defaults are assigned first, so a failed JSON parse leaves an empty extras object instead of
     * null.
     */
    private Device(Parcel in) {
        this.extraInfo = new JSONObject();
        this.deviceId = "";
        // Read order must match writeToParcel exactly, because a Parcel carries no field names.
        this.name = in.readString();
        this.ownerId = in.readString();
        this.status = in.readInt();
        this.jid = in.readString();
        this.flags = in.readInt();
        this.type = in.readInt();

        try {
            this.extraInfo = new JSONObject(in.readString());
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        this.deviceId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.ownerId);
        dest.writeInt(this.status);
        dest.writeString(this.jid);
        // The flags parameter shadows the field, so this.flags is what writes the field.
        dest.writeInt(this.flags);
        dest.writeInt(this.type);
        dest.writeString(this.extraInfo.toString());
        dest.writeString(this.deviceId);
    }

    public boolean isPrimary() {
        return this.type == 1;
    }

    public boolean isOnline() {
        return this.status == 0;
    }

    /**
     * Compares the stored last nickname with ownerId; with no stored nickname, the device counts
     * as not owned.
     */
    public boolean isOwnedByCurrentUser() {
        String nickname = AppPreferences.getLastNickname();
        if (nickname == null) {
            return false;
        } else {
            return nickname.equals(this.ownerId);
        }
    }

    public boolean hasValidType() {
        return this.type != 0 && this.type != 4;
    }

    /**
     * Only "Offline" changes status, setting it to 1; any other presence leaves status as it is,
     * so this method never marks a device online.
     */
    public void updateStatus(String presence) {
        if ("Offline".equals(presence)) {
            this.status = 1;
        }

    }

    @Override
    public String toString() {
        // Example: name "Cam", owner "u1", status 0, jid "j" and an empty deviceId give "Device:
        // Cam u1 Online jid: j deviceId: " followed by a newline.
        StringBuilder builder = (new StringBuilder())
                .append("Device: ")
                .append(this.name)
                .append(" ")
                .append(this.ownerId)
                .append(" ")
                .append(this.status == 0? "Online" : "Offline")
                .append(" jid: " + this.jid)
                .append(" deviceId: " + this.deviceId)
                .append("\n");
        return builder.toString();
    }
}
