package com.welvilia.storage.event;

/**
 * Posted when the cloud listing of a recording category has been applied.
 */
public class CloudSynced {
    private final int type;

    public CloudSynced(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
