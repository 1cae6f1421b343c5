// Stand-in for Play services' GooglePlayServicesNotAvailableException: thrown where Play services is needed but absent.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (code " + errorCode + ")");
    }
}
