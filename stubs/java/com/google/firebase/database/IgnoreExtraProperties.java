// Stand-in for Firebase Realtime Database's IgnoreExtraProperties (com.google.firebase:firebase-database); this is a stand-in, not the library.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Properties in the database with no matching setter or field are ignored without a warning. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
