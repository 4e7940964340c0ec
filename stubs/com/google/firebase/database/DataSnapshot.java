// Stand-in for Firebase Realtime Database (not served here): an immutable copy of the data at a location.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DatabaseReference getRef() { return ref; }

    /** The value mapped to the class (a bean through its public fields and setters), or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(value, valueType);
    }

    /** The children in the order of the query (or key order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return out;
    }
}
