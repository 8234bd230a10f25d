package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (play-services-ads is not served); it carries
 * nothing, as no ad is loaded here.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
