/*
 * Static helpers that return ad objects: each call to the first builds a fresh AdMob AdRequest,
 * and the second returns the shared static adView field.
 */
package com.valsatro.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InAppAdMob extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static AdView adView;


    /**
     * Builds a request with no targeting options set.
     */
    public static AdRequest getAdRequestAdMob(Context context) {
        return new AdRequest.Builder().build();
    }
    public static AdView getAdRequestFacebook(Context context) {
        return adView;
    }

}
