/*
 * Stores the runtime class name of each subclass in TAG when constructed.
 */
package com.meldazo.lock.view.main;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected final String TAG;

    public BaseFragment() {
        TAG = this.getClass().getName();
    }
}
