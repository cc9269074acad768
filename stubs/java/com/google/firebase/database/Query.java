// Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database); this is a stand-in,
// not the library. Listeners on a location of the stand-in's in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** Called once with the data now at this location, then removed. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // A null listener is not refused here, unlike Firebase, which throws NullPointerException.
        db.add(new FirebaseDatabase.Registration(db, path, listener, true));
    }

    /** Called with the data now at this location, then after every change under it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.add(new FirebaseDatabase.Registration(db, path, listener, false));
        return listener;
    }

    /** onChildAdded for each child now here, then added, changed and removed children as they change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.add(new FirebaseDatabase.Registration(db, path, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.remove(listener);
    }
}
