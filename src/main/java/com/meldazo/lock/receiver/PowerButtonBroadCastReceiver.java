/*
 * Logs the action of each broadcast it receives; the branches for screen on, screen off and user
 * present are empty, so no other work is done.
 */
package com.meldazo.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerButtonBroadCastReceiver extends BroadcastReceiver {

    String tag = getClass().getName();

    public static PowerButtonBroadCastReceiver instance = null;

    /**
     * Creates one instance on the first call and returns that same object afterwards.
     */
    public static PowerButtonBroadCastReceiver getInstance() {
        if (instance == null) {
            instance = new PowerButtonBroadCastReceiver(); // create new object
        }
        return instance;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(tag, intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

        }
    }
}
