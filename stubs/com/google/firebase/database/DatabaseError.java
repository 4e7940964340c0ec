// Stand-in for Firebase Realtime Database (not served here): the error handed to ValueEventListener.onCancelled
// (the stand-in itself never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }

    public DatabaseException toException() { return new DatabaseException("Firebase Database error: " + message); }
}
