package com.welvilia.storage;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfer status of each recording name, kept per category: -1 no entry, 0 local only,
 * 1 in the cloud only, 2 queued for upload, 3 local and in the cloud, 4 downloading.
 */
public class TransferStatusMap {

    private static final Map<Integer, Map<String, Integer>> statuses = new ConcurrentHashMap<>();

    private static Map<String, Integer> of(int category) {
        return statuses.computeIfAbsent(category, c -> new ConcurrentHashMap<>());
    }

    public static int getStatus(String name, int category) {
        Integer status = of(category).get(name);
        return status == null ? -1 : status;
    }

    public static void setStatus(String name, int status, int category) {
        of(category).put(name, status);
    }

    public static void removeStatus(String name, int category) {
        of(category).remove(name);
    }

    public static void clearStatuses(int category) {
        of(category).clear();
    }

    /**
     * Uploads still queued (2) fall back to local only (0).
     */
    public static void normalizeQueued(int category) {
        for (Map.Entry<String, Integer> entry : of(category).entrySet()) {
            if (entry.getValue() == 2) {
                entry.setValue(0);
            }
        }
    }

    /**
     * Drops what is known of the cloud: cloud-only entries (1) go, synced ones (3) become local
     * only (0).
     */
    public static void clearFinished(int category) {
        Iterator<Map.Entry<String, Integer>> it = of(category).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            if (entry.getValue() == 1) {
                it.remove();
            } else if (entry.getValue() == 3) {
                entry.setValue(0);
            }
        }
    }

    public static void clearFinishedTransfers() {
        for (Integer category : statuses.keySet()) {
            clearFinished(category);
        }
    }
}
