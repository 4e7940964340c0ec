// Stand-in for Cloud Firestore (not served here): one in-memory database per process. Writes apply at once, tasks
// complete through the real gms Tasks, and snapshot listeners fire at once and after every change on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();

    /** Document path ("posts/abc", "rooms/x/messages/y") to its fields. Stored maps are never changed in place. */
    private final Map<String, Map<String, Object>> docs = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Set by failQueriesForTesting: the error every query read reports, as from an unreachable server. */
    static volatile Exception queryFailure;

    /** Stand-in hook for tests: with an error, every Query.get() fails with it; null (or clearForTesting) ends it. */
    public static void failQueriesForTesting(Exception error) {
        queryFailure = error;
    }

    /** Stand-in hook for tests: empties the database and drops every snapshot listener. */
    public static void clearForTesting() {
        queryFailure = null;
        synchronized (INSTANCE) {
            INSTANCE.docs.clear();
            for (Watch w : INSTANCE.watches) w.active = false;
            INSTANCE.watches.clear();
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    synchronized Map<String, Object> data(String path) {
        return docs.get(path);
    }

    /** Documents directly in the collection at collectionPath, path to fields. */
    synchronized Map<String, Map<String, Object>> collectionDocs(String collectionPath) {
        Map<String, Map<String, Object>> out = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            int slash = e.getKey().lastIndexOf('/');
            if (e.getKey().substring(0, slash).equals(collectionPath)) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    /** Stores (or with null removes) a document, then tells every listener whose result changed. */
    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) docs.remove(path);
        else docs.put(path, data);
        for (Watch w : new ArrayList<>(watches)) check(w);
    }

    synchronized ListenerRegistration watch(Object target, EventListener<?> listener) {
        Watch w = new Watch(target, listener);
        watches.add(w);
        check(w);
        return w;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void check(Watch w) {
        Object snapshot;
        Object state;
        if (w.target instanceof DocumentReference) {
            DocumentSnapshot s = ((DocumentReference) w.target).snapshot();
            snapshot = s;
            state = s.data;
        } else {
            QuerySnapshot s = ((Query) w.target).run();
            snapshot = s;
            List<Object> rows = new ArrayList<>();
            for (DocumentSnapshot d : s.getDocuments()) {
                rows.add(d.getReference().getPath());
                rows.add(d.data);
            }
            state = rows;
        }
        if (w.delivered && Objects.equals(state, w.last)) return;
        w.delivered = true;
        w.last = state;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (w.active) ((EventListener) w.listener).onEvent(snapshot, null);
        });
    }

    private final class Watch implements ListenerRegistration {
        final Object target;
        final EventListener<?> listener;
        volatile boolean active = true;
        boolean delivered;
        Object last;

        Watch(Object target, EventListener<?> listener) {
            this.target = target;
            this.listener = listener;
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                watches.remove(this);
            }
        }
    }
}
