// Stand-in for Cloud Firestore (not served here): a snapshot listener; value is null when error is set.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
