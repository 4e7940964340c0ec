// Stand-in for Cloud Firestore (not served here): a document as read at one moment; toObject maps it like Firestore.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    /** The stored fields (shared, never changed), or null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Mapper.copy(data);
    }

    public Object get(String field) {
        return data == null ? null : Mapper.copy(data.get(field));
    }

    /** Null for a missing document. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType, getId());
    }
}
