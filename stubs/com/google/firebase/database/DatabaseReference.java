// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree; writes apply at
// once, return a completed Task and notify the listeners.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, String.join("/", Values.segments(path)), null, 0, false);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(db, path + "/" + childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    @Nullable
    public String getKey() {
        List<String> keys = Values.segments(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    public Task<Void> setValue(@Nullable Object value) {
        return db.update(path, Collections.singletonMap("", value));
    }
}
