/*
 * Lists six lock states; declaration order fixes each ordinal.
 */
package com.meldazo.lock.constants;

public enum LockState {DISCONNECT, CONNECTING, UNLOCK, LOCK, UNLOCKING, LOCKING}
