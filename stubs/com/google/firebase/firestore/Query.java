// Stand-in for Cloud Firestore (not served here): a query over one collection of the in-memory database, evaluated like
// Firestore: filters, orderBy (documents lacking the field drop out, ties by document id), cursors, then limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    /** A cursor: values for the first orderBy fields, and for a cursor made from a document, its path. */
    private static final class Bound {
        final List<Object> values;
        final String key;
        final boolean inclusive;

        Bound(List<Object> values, String key, boolean inclusive) {
            this.values = values;
            this.key = key;
            this.inclusive = inclusive;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    /** Each {field, arrayContains (Boolean), value}. */
    private List<Object[]> filters = new ArrayList<>();
    /** Each {field, Direction}. */
    private List<Object[]> orders = new ArrayList<>();
    private Bound start;
    private Bound end;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(firestore, path);
        q.filters = new ArrayList<>(filters);
        q.orders = new ArrayList<>(orders);
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, false, Mapper.serialize(value)});
        return q;
    }

    public Query whereArrayContains(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, true, Mapper.serialize(value)});
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // Any value is accepted: zero yields an empty result and a negative value means no limit,
        // whereas Firestore throws for a limit that is not positive.
        q.limit = limit;
        return q;
    }

    public Query startAt(Object... fieldValues) {
        Query q = copy();
        // More values than orderBy clauses fail only when the query runs, with an index error from
        // compare; Firestore throws here for too many cursor arguments.
        q.start = new Bound(values(fieldValues), null, true);
        return q;
    }

    public Query endAt(Object... fieldValues) {
        Query q = copy();
        q.end = new Bound(values(fieldValues), null, true);
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        // A snapshot of a missing document gives null cursor values here, which sort first;
        // Firestore throws for a cursor made from a document that does not exist.
        q.start = q.bound(snapshot, false);
        return q;
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        Query q = copy();
        q.end = q.bound(snapshot, false);
        return q;
    }

    public Task<QuerySnapshot> get() {
        Exception failure = FirebaseFirestore.queryFailure;
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(run());
    }

    public Task<QuerySnapshot> get(Source source) {
        return get();
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(this, listener);
    }

    private static List<Object> values(Object[] fieldValues) {
        List<Object> out = new ArrayList<>();
        for (Object v : fieldValues) out.add(Mapper.serialize(v));
        return out;
    }

    private Bound bound(DocumentSnapshot snapshot, boolean inclusive) {
        return new Bound(orderValues(snapshot.data), snapshot.getReference().getPath(), inclusive);
    }

    private List<Object> orderValues(Map<String, Object> data) {
        List<Object> values = new ArrayList<>();
        for (Object[] o : orders) values.add(data == null ? null : data.get((String) o[0]));
        return values;
    }

    QuerySnapshot run() {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : firestore.collectionDocs(path).entrySet()) {
            if (matches(e.getValue())) rows.add(e);
        }
        rows.sort((a, b) -> compare(a.getKey(), a.getValue(), b.getKey(), orderValues(b.getValue())));
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : rows) {
            if (limit >= 0 && out.size() >= limit) break;
            if (start != null) {
                int c = compare(e.getKey(), e.getValue(), start.key, start.values);
                if (c < 0 || (c == 0 && !start.inclusive)) continue;
            }
            if (end != null) {
                int c = compare(e.getKey(), e.getValue(), end.key, end.values);
                if (c > 0 || (c == 0 && !end.inclusive)) continue;
            }
            out.add(new QueryDocumentSnapshot(new DocumentReference(firestore, e.getKey()), e.getValue()));
        }
        return new QuerySnapshot(out);
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] f : filters) {
            String field = (String) f[0];
            if (!data.containsKey(field)) return false;
            Object value = data.get(field);
            if ((Boolean) f[1]) {
                if (!(value instanceof List)) return false;
                boolean found = false;
                for (Object x : (List<?>) value) found |= Mapper.compare(x, f[2]) == 0;
                if (!found) return false;
            } else if (Mapper.compare(value, f[2]) != 0) {
                return false;
            }
        }
        for (Object[] o : orders) if (!data.containsKey((String) o[0])) return false;
        return true;
    }

    /** Orders document a against b's orderBy values (all, or a cursor's first ones), then by path when bKey is set. */
    private int compare(String aKey, Map<String, Object> a, String bKey, List<Object> bValues) {
        for (int i = 0; i < bValues.size(); i++) {
            Object[] o = orders.get(i);
            int c = Mapper.compare(a.get((String) o[0]), bValues.get(i));
            if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
        }
        if (bKey == null) return 0;
        boolean descending = !orders.isEmpty() && orders.get(orders.size() - 1)[1] == Direction.DESCENDING;
        return descending ? -aKey.compareTo(bKey) : aKey.compareTo(bKey);
    }
}
