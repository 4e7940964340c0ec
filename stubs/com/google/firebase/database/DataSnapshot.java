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

    @Nullable public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    public boolean exists() { return value != null; }

    /** The stored value: String, Boolean, Long, Double or a Map of them, or null. */
    @Nullable public Object getValue() { return value; }

    /** The value mapped to the class (a bean through its public fields and setters), or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(value, valueType);
    }

    public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), Values.child(value, path)); }

    public boolean hasChild(String path) { return child(path).exists(); }

    public boolean hasChildren() { return getChildrenCount() > 0; }

    public long getChildrenCount() { return value instanceof Map ? ((Map<?, ?>) value).size() : 0; }

    /** The children in the order of the query (or key order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
