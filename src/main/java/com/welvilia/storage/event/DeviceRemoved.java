package com.welvilia.storage.event;

/**
 * Posted when the last recording of a device folder was removed from a category.
 */
public class DeviceRemoved {
    private final String device;
    private final int type;

    public DeviceRemoved(String device, int type) {
        this.device = device;
        this.type = type;
    }

    public String getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }
}
