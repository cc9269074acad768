/*
 * Reads one database value synchronously in tests by adding a single-value listener and idling the
 * main looper so that its callback runs before returning.
 */
package com.meldazo.lock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Reads a value of the Realtime Database (the stand-in of the run) at a path, as a listener sees it. */
public final class RemoteData {
    public static Object value(String path) {
        // A one-slot array, since the anonymous listener can only write through an effectively
        // final variable.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing is at the path, or when the read was cancelled or had not answered
        // yet.
        return value[0];
    }
}
