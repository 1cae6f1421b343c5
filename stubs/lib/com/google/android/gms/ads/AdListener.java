// Stand-in for Google Mobile Ads' AdListener: the callbacks an ad view or interstitial reports to; all no-ops.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
