// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process. A value listener
// gets the data at once and again after every write that changes it, always posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;
    private static long pushCount;

    /** Holds the whole database as the value of its key "root". */
    private final Map<String, Object> tree = Values.newMap();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** Test hook: forgets all data and listeners. */
    public static synchronized void resetForTesting() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** 8 characters of time then 12 of a counter, so keys sort in creation order. */
    static synchronized String pushKey() {
        return encode(System.currentTimeMillis(), 8) + encode(pushCount++, 12);
    }

    private static String encode(long n, int length) {
        char[] out = new char[length];
        for (int i = length - 1; i >= 0; i--, n >>>= 6) out[i] = PUSH_CHARS.charAt((int) (n & 63));
        return new String(out);
    }

    synchronized Object read(String path) {
        return Values.copy(Values.child(tree.get("root"), path));
    }

    /** Sets each value (null removes) at its path below the given one, then notifies the listeners. */
    @SuppressWarnings("unchecked")
    synchronized Task<Void> update(String path, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            List<String> keys = Values.segments("root/" + path + "/" + e.getKey());
            Object plain = Values.toPlain(e.getValue());
            Map<String, Object> node = tree;
            for (String key : keys.subList(0, keys.size() - 1)) {
                Object next = node.get(key);
                if (!(next instanceof Map)) node.put(key, next = Values.newMap());
                node = (Map<String, Object>) next;
            }
            if (plain == null) node.remove(keys.get(keys.size() - 1));
            else node.put(keys.get(keys.size() - 1), plain);
            prune(tree);
        }
        for (Registration r : registrations) {
            Object value = r.query.evaluate();
            if (!Objects.equals(value, r.last)) deliver(r, value);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void prune(Map<String, Object> node) {
        for (Iterator<Object> it = node.values().iterator(); it.hasNext(); ) {
            Object child = it.next();
            if (child instanceof Map) {
                prune((Map<String, Object>) child);
                if (((Map<?, ?>) child).isEmpty()) it.remove();
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        if (!once) registrations.add(r);
        deliver(r, query.evaluate());
    }

    void unlisten(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    private void deliver(Registration r, Object value) {
        r.last = value;
        DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.once || registrations.contains(r)) r.listener.onDataChange(snapshot);
        });
    }
}
