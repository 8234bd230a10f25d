package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (play-services-ads is not served).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
