package com.welvilia.storage;

import com.welvilia.base.AppPreferences;

/**
 * Unread counts and the time of the latest unread recording, kept in the app preferences.
 */
public class PersistentUnreadCounter implements UnreadCounter {
    private static PersistentUnreadCounter instance;

    public static PersistentUnreadCounter getInstance() {
        if (instance == null) {
            instance = new PersistentUnreadCounter();
        }
        return instance;
    }

    @Override
    public int getUnreadCount(String key) {
        return AppPreferences.getAppPrefs().getInt("PREF_UNREAD_COUNT_" + key, 0);
    }

    @Override
    public long getLastUnreadTime(String key) {
        return AppPreferences.getAppPrefs().getLong("PREF_UNREAD_TIME_" + key, 0);
    }

    @Override
    public void incrementUnread(String key) {
        AppPreferences.saveIntToAppPrefs("PREF_UNREAD_COUNT_" + key, getUnreadCount(key) + 1);
        AppPreferences.saveLongToAppPrefs("PREF_UNREAD_TIME_" + key, System.currentTimeMillis());
    }

    @Override
    public void clearUnread(String key) {
        AppPreferences.saveIntToAppPrefs("PREF_UNREAD_COUNT_" + key, 0);
    }
}
