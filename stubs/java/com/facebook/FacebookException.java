// Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core); this is a stand-in,
// not the library.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
