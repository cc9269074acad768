// Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase:firebase-database); this is a stand-in, not the library.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
