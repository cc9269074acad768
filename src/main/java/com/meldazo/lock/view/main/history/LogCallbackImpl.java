/*
 * Implements the empty LogCallback and keeps a reference to its LogFragment.
 */
package com.meldazo.lock.view.main.history;

final class LogCallbackImpl implements LogCallback {

    private final LogFragment fragment;

    LogCallbackImpl(LogFragment fragment) {
        this.fragment = fragment;
    }

}
