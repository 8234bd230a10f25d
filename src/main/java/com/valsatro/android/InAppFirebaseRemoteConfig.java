/*
 * Fetches Firebase Remote Config values and copies them into InAppPrefs and CoinConstants.
 * Defaults come from an XML resource, the fetch uses a one-hour cache, and after a successful
 * fetch the values are activated before they are read. Subscription and default-balance values are
 * copied only when a stored flag matches a remote lock value, and the flag is then set to "false".
 * Banner and interstitial types are copied on every successful fetch.
 */
package com.valsatro.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class InAppFirebaseRemoteConfig extends AppCompatActivity {

public static void getRemoteConfigurationFromFirebase(final Context mContext){

// The shared instance is captured as final so the completion listener below can read the fetched
// values.
final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
        .setDeveloperModeEnabled(false)
        .build();

// set the default remote Settings
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

// trigger the retrieval of values
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If in developer mode cacheExpiration is set to 0 for immediate config updates
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // When a fetch fails, nothing is written and the earlier stored values stay.
        if (task.isSuccessful()) {

            // After config data is successfully fetched,it must be activated before newly fetched
            // values are returned.
            mFirebaseRemoteConfig.activateFetched();


                // Subscription id and term are copied only when the stored flag equals the remote
                // "lock_subscription" string, ignoring case. The flag is then set to "false", so
                // later fetches copy again only if that remote value is "false".
                if(InAppPrefs.getShouldUpdateFromFireBase(mContext).equalsIgnoreCase(
                        FirebaseRemoteConfig.getInstance().getValue("lock_subscription").asString()))
                {
                    InAppPrefs.setSubscriptionNameFromFireBase(mContext,
                            mFirebaseRemoteConfig.getString("in_app_purchase_id"));

                    InAppPrefs.setSubscriptionTermFromFireBase(mContext,
                            mFirebaseRemoteConfig.getString("duration_type"));
                InAppUtils.logValue("  1  "+InAppPrefs.getSubscriptionNameFromFireBase(mContext));
                    InAppPrefs.setShouldUpdateFromFireBase(mContext,"false");
                }
                // Uses the same lock pattern with "lock_defaults" for the countdown, the per-use
                // decrement and the default balance. Both strings must parse as integers, or
                // Integer.valueOf throws NumberFormatException.
                if(InAppPrefs.getShouldUpdateFromFireBaseDefaults(mContext).equalsIgnoreCase(
                        FirebaseRemoteConfig.getInstance().getValue("lock_defaults").asString()))
                {
                InAppUtils.logValue("  2  "+InAppPrefs.getSubscriptionNameFromFireBase(mContext));
                    InAppPrefs.setCountdownFromFireBase(mContext,
                            mFirebaseRemoteConfig.getLong("countdown_24"));

                    // This writes a static field, so the value lasts only for the running process,
                    // unlike the values stored through InAppPrefs.
                    CoinConstants.BALANCE_DECREMENT_PER_USAGE =
                            Integer.valueOf( mFirebaseRemoteConfig.getString("balance_decrement_per_usage"));

                    InAppPrefs.setDefaultCreditFromFireBase(mContext, Integer.valueOf(
                            mFirebaseRemoteConfig.getString("default_balance_amount")));

                    InAppPrefs.setShouldUpdateFromFireBaseDefaults(mContext,"false");

                    }


                // Banner and interstitial types are stored on every successful fetch, whatever
                // either lock value is.
                InAppPrefs.setBannerFromFireBase(mContext,
                        mFirebaseRemoteConfig.getString("banner_type"));

                InAppPrefs.setInterstitialFromFireBase(mContext,
                        mFirebaseRemoteConfig.getString("interstitial_type"));

        }

    }
});
}

}
