// Stand-in for Firebase Realtime Database (not served here): a location with an optional child ordering and
// limit; its value listeners get the matching children in order (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final int limit;
    private final boolean fromLast;

    Query(FirebaseDatabase db, String path, String orderBy, int limit, boolean fromLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    public Query orderByChild(String childPath) {
        return new Query(db, path, childPath, limit, fromLast);
    }

    public Query limitToLast(int count) {
        return new Query(db, path, orderBy, count, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    /** The current value of this query: the children ordered (by the child, then key) and limited. */
    @SuppressWarnings("unchecked")
    Object evaluate() {
        Object value = db.read(path);
        if (!(value instanceof Map) || (orderBy == null && limit == 0)) return value;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderBy != null) {
            entries.sort((a, b) -> {
                int c = Values.compare(Values.child(a.getValue(), orderBy), Values.child(b.getValue(), orderBy));
                return c != 0 ? c : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        int n = entries.size();
        if (limit > 0) entries = fromLast ? entries.subList(Math.max(0, n - limit), n) : entries.subList(0, Math.min(limit, n));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }
}
