// Stand-in for Facebook Audience Network's AdError: why a load failed; here always "no fill".
package com.facebook.ads;

public final class AdError {
    /** What every load reports here: no ad service, so no ad to give. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
