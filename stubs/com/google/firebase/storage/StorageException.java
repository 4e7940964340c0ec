// Stand-in for Firebase Cloud Storage (not served here): the error of a failed upload or a missing object.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    public StorageException(String message) {
        super(message);
    }
}
