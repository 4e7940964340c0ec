// Stand-in for Cloud Firestore (not served here): a document path in the in-memory database; reads, writes, listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        // No check on the path here; Firestore throws unless the result names a collection (an odd
        // count of segments).
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.data(path));
    }

    public Task<DocumentSnapshot> get() {
        // The Task here is already complete; Firestore's completes later, once the read is done.
        return Tasks.forResult(snapshot());
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    /** Without options the document is replaced; with merge() its other fields stay (nested maps merge too). */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> values = Mapper.toMap(data);
        synchronized (firestore) {
            Map<String, Object> old = firestore.data(path);
            Map<String, Object> next = options == null || old == null ? new HashMap<>() : new HashMap<>(old);
            put(next, values, options != null);
            firestore.write(path, next);
        }
        // Completes at once here, whereas Firestore's write Task completes after the server
        // confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> values = new HashMap<>();
        values.put(field, value);
        return update(values);
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> values = Mapper.toMap(data);
        synchronized (firestore) {
            Map<String, Object> old = firestore.data(path);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            Map<String, Object> next = new HashMap<>(old);
            put(next, values, false);
            firestore.write(path, next);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(this, listener);
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> target, Map<String, Object> values, boolean deep) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            Object old = target.get(e.getKey());
            if (value instanceof FieldValue) {
                value = ((FieldValue) value).applyTo(old);
            } else if (deep && value instanceof Map && old instanceof Map) {
                Map<String, Object> merged = new HashMap<>((Map<String, Object>) old);
                put(merged, (Map<String, Object>) value, true);
                value = merged;
            }
            target.put(e.getKey(), value);
        }
    }
}
