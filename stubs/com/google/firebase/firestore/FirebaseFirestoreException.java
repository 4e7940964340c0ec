// Stand-in for Cloud Firestore (not served here): the error a failed read or write reports.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code { NOT_FOUND }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
    }
}
