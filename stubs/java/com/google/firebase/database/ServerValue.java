// Stand-in for Firebase Realtime Database's ServerValue (com.google.firebase:firebase-database); this is a stand-in, not the library.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** A placeholder the database replaces with its own time (epoch milliseconds) when it is written. */
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
