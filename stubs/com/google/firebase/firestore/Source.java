// Stand-in for Cloud Firestore (not served here): where a read is served from; the in-memory database serves them all.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT
}
