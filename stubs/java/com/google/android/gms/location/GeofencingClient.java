// Stand-in for Play services location's GeofencingClient (com.google.android.gms:play-services-location); this is a stand-in, not the library.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the added geofences (one list per process, as the system service would) with their
 * PendingIntent, follows the location through Android's LocationManager, and when a location falls
 * inside a geofence the phone was not known to be in, sends its PendingIntent with the ENTER
 * transition and that geofence (read back by GeofencingEvent.fromIntent).
 */
public class GeofencingClient {
    private static final String TAG = "GeofencingClient";
    private static final List<Entry> entries = new ArrayList<>();
    private static LocationManager watched; // the geofences live as long as the location service they watch

    private final Context context;

    private static final class Entry {
        final Geofence.Area area;
        final PendingIntent pendingIntent;
        final boolean enterIfInside;
        Boolean inside; // null until the first location after adding

        Entry(Geofence.Area area, PendingIntent pendingIntent, boolean enterIfInside) {
            this.area = area;
            this.pendingIntent = pendingIntent;
            this.enterIfInside = enterIfInside;
        }
    }

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location permission is tested only through requestLocationUpdates on the first add; the
        // real client fails every add made without location permission.
        try {
            synchronized (entries) {
                if (manager != watched) {
                    LocationListener listener = location -> onLocation(context, location);
                    // Listens only to the providers enabled now, and only while this process
                    // lives; the real geofences are watched by Play services, outside the app.
                    for (String provider : manager.getProviders(true)) {
                        if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                        }
                    }
                    entries.clear();
                    watched = manager;
                }
                for (Geofence geofence : request.geofences) {
                    removeWhere(geofence.getRequestId(), null);
                    // No limit on count; the real client fails with GEOFENCE_TOO_MANY_GEOFENCES
                    // past 100 geofences per app.
                    entries.add(new Entry((Geofence.Area) geofence, pendingIntent,
                            (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0));
                }
            }
            result.setResult(null);
        } catch (SecurityException e) {
            result.setException(e);
        }
        return result.getTask();
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        removeWhere(null, pendingIntent);
        return done();
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            removeWhere(id, null);
        }
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        result.setResult(null);
        return result.getTask();
    }

    private static void removeWhere(String requestId, PendingIntent pendingIntent) {
        synchronized (entries) {
            for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                if (entry.area.getRequestId().equals(requestId) || entry.pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
    }

    private static void onLocation(Context context, Location location) {
        List<Entry> entered = new ArrayList<>();
        synchronized (entries) {
            for (Entry entry : entries) {
                boolean inside = entry.area.contains(location);
                // Only ENTER is ever sent; the real service also sends EXIT to geofences that ask
                // for it.
                if (inside && (entry.inside == null ? entry.enterIfInside : !entry.inside)
                        && (entry.area.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(entry);
                }
                entry.inside = inside;
            }
        }
        for (Entry entry : entered) {
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putExtra(GeofencingEvent.EXTRA_IDS, new String[]{entry.area.getRequestId()})
                    .putExtra(GeofencingEvent.EXTRA_REGIONS,
                            new double[]{entry.area.latitude, entry.area.longitude, entry.area.radius});
            try {
                entry.pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "geofence intent cancelled", e);
            }
        }
    }
}
