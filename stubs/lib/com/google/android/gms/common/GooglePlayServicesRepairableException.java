// Stand-in for Play services' GooglePlayServicesRepairableException: the exception type callers catch; never thrown here.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
