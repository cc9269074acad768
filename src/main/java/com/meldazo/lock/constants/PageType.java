/*
 * Lists three page kinds; declaration order fixes each ordinal.
 */
package com.meldazo.lock.constants;

public enum PageType {IMAGE, BACK, INFOR}
