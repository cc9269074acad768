/*
 * Hands each received geofence broadcast, unchanged, to GeofenceService's work queue, doing
 * nothing on the receiver itself beyond one log line.
 */
package com.meldazo.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldazo.lock.service.GeofenceService;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Receiver", "onReceive: received event");
        GeofenceService.enqueueEvent(context, intent);
    }
}
