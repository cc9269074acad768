// Stand-in for Firebase Realtime Database's DatabaseException (com.google.firebase:firebase-database); this is a stand-in, not the library.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
