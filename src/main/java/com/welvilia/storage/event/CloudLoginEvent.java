package com.welvilia.storage.event;

/**
 * Result of a cloud sign-in: 1 when it succeeded.
 */
public class CloudLoginEvent {
    private final int result;

    public CloudLoginEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
