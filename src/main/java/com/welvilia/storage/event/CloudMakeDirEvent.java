package com.welvilia.storage.event;

/**
 * Outcome of creating a cloud folder: result 1 created, 2 failed.
 */
public class CloudMakeDirEvent {
    public final int result;
    public final String parent;
    public final String name;

    public CloudMakeDirEvent(int result, String parent, String name) {
        this.result = result;
        this.parent = parent;
        this.name = name;
    }
}
