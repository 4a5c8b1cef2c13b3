package com.welvilia.storage.event;

/**
 * Posted when the transfer state of a file in a recording category changed.
 */
public class FileUpdateEvent {
    private final int type;

    public FileUpdateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
