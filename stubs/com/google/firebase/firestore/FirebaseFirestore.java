// Stands in for Cloud Firestore (com.google.firebase:firebase-firestore), which no package registry
// here serves: a small working database kept in memory. Documents are maps of top-level fields
// under slash-separated paths; writes, merges, deletes, reads and collection snapshot listeners
// work as the app uses them. Listeners hear the current documents at once and after each change,
// on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static boolean loggingEnabled;
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * The settings concern the real client's disk cache; this store has none.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, normalize(collectionPath));
    }

    /**
     * "a//b/" and "a/b" name the same path.
     */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(segment);
            }
        }
        return out.toString();
    }

    static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(lastSegment(path), data == null ? null : new HashMap<>(data));
    }

    /**
     * With merge the given fields replace only the same fields; without it the whole document.
     */
    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> doc = merge && documents.containsKey(path) ? documents.get(path) : new HashMap<>();
        doc.putAll(data);
        documents.put(path, doc);
        changed(path);
    }

    /**
     * Returns false when the document does not exist.
     */
    synchronized boolean update(String path, String field, Object value) {
        Map<String, Object> doc = documents.get(path);
        if (doc == null) {
            return false;
        }
        doc.put(field, value);
        changed(path);
        return true;
    }

    synchronized void delete(String path) {
        if (documents.remove(path) != null) {
            changed(path);
        }
    }

    synchronized ListenerRegistration listen(String collectionPath, EventListener<QuerySnapshot> eventListener) {
        final Listener listener = new Listener(collectionPath, eventListener);
        listeners.add(listener);
        deliver(listener);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (FirebaseFirestore.this) {
                    listeners.remove(listener);
                }
            }
        };
    }

    private void changed(String path) {
        if (loggingEnabled) {
            Log.d("Firestore", "changed " + path);
        }
        for (Listener listener : listeners) {
            if (listener.collectionPath.equals(parentOf(path))) {
                deliver(listener);
            }
        }
    }

    private void deliver(final Listener listener) {
        List<DocumentSnapshot> docs = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (parentOf(path).equals(listener.collectionPath)) {
                docs.add(read(path));
            }
        }
        final QuerySnapshot snapshot = new QuerySnapshot(docs);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean active;
                synchronized (FirebaseFirestore.this) {
                    active = listeners.contains(listener);
                }
                if (active) {
                    listener.eventListener.onEvent(snapshot, null);
                }
            }
        });
    }

    private static class Listener {
        final String collectionPath;
        final EventListener<QuerySnapshot> eventListener;

        Listener(String collectionPath, EventListener<QuerySnapshot> eventListener) {
            this.collectionPath = collectionPath;
            this.eventListener = eventListener;
        }
    }
}
