/*
 * Declares an empty callback type that LogAdapter's constructor takes.
 */
package com.meldazo.lock.view.main.history;

public interface LogCallback {

}
