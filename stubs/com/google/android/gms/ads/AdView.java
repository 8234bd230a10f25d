package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner view (play-services-ads is not served); no banner is
 * shown here.
 */
public class AdView {
}
