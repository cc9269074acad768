// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database); this is a stand-in, not the library.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        // Gives the bare message, while Firebase's toException puts "Firebase Database error: " in
        // front of it.
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
