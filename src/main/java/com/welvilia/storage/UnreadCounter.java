package com.welvilia.storage;

/**
 * Count of new recordings per folder key that the user has not opened yet.
 */
public interface UnreadCounter {
    int getUnreadCount(String key);

    long getLastUnreadTime(String key);

    void incrementUnread(String key);

    void clearUnread(String key);
}
