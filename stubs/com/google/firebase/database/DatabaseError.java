// Stand-in for Firebase Realtime Database (not served here): the error handed to ValueEventListener.onCancelled
// (the stand-in itself never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {

    public static final int UNKNOWN_ERROR = -999;

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(String.valueOf(e.getMessage()));
    }

    public int getCode() { return UNKNOWN_ERROR; }

    public String getMessage() { return message; }

    public DatabaseException toException() { return new DatabaseException("Firebase Database error: " + message); }
}
