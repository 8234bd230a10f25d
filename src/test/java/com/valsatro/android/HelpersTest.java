/*
 * Tests the coin, timer, flag, config, network, dialog, text-size and ad helpers on the
 * Robolectric application, with no server. No screen opens except where a dialog needs an
 * activity. Each preference test reads values before and after writing them, so each relies on
 * preferences that start empty.
 */
package com.valsatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Robolectric gives each test a new application, so the preferences behind InAppPrefs start
     * empty in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsStartFromTheConstantsUntilFirstWritten() {
        // Nothing is written yet, so each getter falls back to its constant: 10 credits, 0 claim,
        // 24 hours of countdown and 0 balance. Adding 5 to the balance then reads back 0 + 5.
        assertEquals(CoinConstants.INITIAL_CREDITS_AVAILABLE, (long) InAppPrefs.getMyCreditsFromSharedPrefs(context));
        assertEquals(CoinConstants.DEFAULT_CLAIM_AMOUNT, (long) InAppPrefs.getClaimTimerCreditsFromSharedPrefs(context));
        assertEquals(CoinConstants.COUNTDOWN_24, (long) InAppPrefs.getCountdownFromFireBase(context));
        assertEquals(CoinConstants.DEFAULT_BALANCE_AMOUNT, (long) InAppPrefs.getBalanceTimerCreditsFromSharedPrefs(context));
        InAppPrefs.addBalanceTimer(context, 5L);
        assertEquals(CoinConstants.DEFAULT_BALANCE_AMOUNT + 5, (long) InAppPrefs.getBalanceTimerCreditsFromSharedPrefs(context));
    }

    @Test
    public void removingAClaimRaisesTheBalanceOnlyWithinTheLimit() {
        // Claim 30, balance 90. Taking 20 off the claim leaves 10, but 90 + 20 would pass the
        // limit of 100, so the balance stays 90. Taking the remaining 10 brings it to exactly 100,
        // which is allowed.
        InAppPrefs.addClaimTimer(context, 30L);
        InAppPrefs.addBalanceTimer(context, 90L - CoinConstants.DEFAULT_BALANCE_AMOUNT);
        InAppPrefs.removeClaimTimer(context, 20L);
        assertEquals(CoinConstants.DEFAULT_CLAIM_AMOUNT + 10, (long) InAppPrefs.getClaimTimerCreditsFromSharedPrefs(context));
        assertEquals(90L, (long) InAppPrefs.getBalanceTimerCreditsFromSharedPrefs(context));
        InAppPrefs.removeClaimTimer(context, CoinConstants.TIMER_AMOUNT_LIMIT - 90L);
        assertEquals(CoinConstants.TIMER_AMOUNT_LIMIT, (long) InAppPrefs.getBalanceTimerCreditsFromSharedPrefs(context));
    }

    @Test
    public void theSubscriptionNumberWrapsBelowZeroAndAtTheLimit() {
        // Pairs of input and stored value for a limit of 3: below zero wraps to 2, the last index,
        // and 3 or more wraps to 0, while 0 to 2 are kept.
        int[][] cases = {{-1, 2}, {-5, 2}, {0, 0}, {2, 2}, {3, 0}, {7, 0}};
        for (int[] c : cases) {
            InAppPrefs.setSubscriptionNumberToGet(context, c[0], 3);
            assertEquals("input " + c[0], c[1], (int) InAppPrefs.getSubscriptionnumberToGet(context));
        }
    }

    @Test
    public void firstOpenIsTrueOnceAndTheProtectedFlagStaysOffUntilSet() {
        // The first read reports a first open, and the second read of the same flag is false.
        assertTrue(InAppPrefs.getIsFirstTimeOpened(context));
        assertFalse(InAppPrefs.getIsFirstTimeOpened(context));
        assertFalse(InAppPrefs.getIsProtected(context));
        InAppPrefs.updateIsProtectedInSharedPrefs(context, true);
        assertTrue(InAppPrefs.getIsProtected(context));
    }

    @Test
    public void remoteConfigCopiesLockedValuesOnceAndTheAdTypesOnEveryFetch() {
        InAppPrefs.setSubscriptionNameFromFireBase(context, "old");
        InAppPrefs.setBannerFromFireBase(context, "none");
        // The decrement is a mutable static, so it is set away from 1 here to show that the fetch
        // writes it back.
        CoinConstants.BALANCE_DECREMENT_PER_USAGE = 7;
        // First fetch: the subscription name, term, countdown, decrement and default credit come
        // from the config, and both ad types become admob.
        InAppFirebaseRemoteConfig.getRemoteConfigurationFromFirebase(context);
        assertEquals("monthly_subscription_id_1", InAppPrefs.getSubscriptionNameFromFireBase(context));
        assertEquals("Month", InAppPrefs.getSubscriptionTermFromFireBase(context));
        assertEquals(86400000L, (long) InAppPrefs.getCountdownFromFireBase(context));
        assertEquals(1, CoinConstants.BALANCE_DECREMENT_PER_USAGE);
        assertEquals(10, (int) InAppPrefs.getDefaultCreditFromFireBase(context));
        assertEquals("admob", InAppPrefs.getBannerFromFireBase(context));
        assertEquals("admob", InAppPrefs.getInterstitialFromFireBase(context));

        InAppPrefs.setSubscriptionNameFromFireBase(context, "old");
        InAppPrefs.setDefaultCreditFromFireBase(context, 3);
        InAppPrefs.setBannerFromFireBase(context, "none");
        // Second fetch: the name and default credit written in between survive, so they are copied
        // only once, but the banner is set to admob again.
        InAppFirebaseRemoteConfig.getRemoteConfigurationFromFirebase(context);
        assertEquals("old", InAppPrefs.getSubscriptionNameFromFireBase(context));
        assertEquals(3, (int) InAppPrefs.getDefaultCreditFromFireBase(context));
        assertEquals("admob", InAppPrefs.getBannerFromFireBase(context));
    }

    @Test
    public void networkAvailabilityFollowsTheActiveNetwork() {
        assertTrue(InAppUtils.isNetworkAvailable(context));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow starts with an active network, and clearing it makes
        // the check fail.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(InAppUtils.isNetworkAvailable(context));
    }

    @Test
    public void popupAlertsPositiveButtonOpensTheGivenScreen() {
        // The dialog is built on a real activity, whose started intents the shadow can report.
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        InAppUtils.popupAlert(screen, SignInActivity.class, "Sign in", "Sign in first?", "Yes", "No");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void termsTextSizeFollowsTheScreenSizeAndDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Triples of screen size, density and expected text size. On a normal screen, 450 dpi
        // gives 8, 480 gives 10 and 640 gives 15. Small, large, xlarge and undefined give 8, 15,
        // 20 and 10 at the densities shown.
        int[][] cases = {{Configuration.SCREENLAYOUT_SIZE_SMALL, 640, 8}, {Configuration.SCREENLAYOUT_SIZE_NORMAL, 450, 8},
                {Configuration.SCREENLAYOUT_SIZE_NORMAL, 480, 10}, {Configuration.SCREENLAYOUT_SIZE_NORMAL, 640, 15},
                {Configuration.SCREENLAYOUT_SIZE_LARGE, 160, 15}, {Configuration.SCREENLAYOUT_SIZE_XLARGE, 160, 20},
                {Configuration.SCREENLAYOUT_SIZE_UNDEFINED, 160, 10}};
        for (int[] c : cases) {
            metrics.densityDpi = c[1];
            assertEquals(c[2], (int) InAppUtils.getScreenSizeForTerms(c[0], metrics));
        }
    }

    @Test
    public void logValueLogsNothingOutsideDebugModeAndAdsLoadNothing() {
        InAppUtils.logValue("hello");
        // A log line under the tag exists exactly when DEBUG_MODE is on, so with it off the list
        // is empty.
        assertEquals(CoinConstants.DEBUG_MODE, !ShadowLog.getLogsForTag("mySpecialTAG").isEmpty());
        assertNotNull(InAppAdMob.getAdRequestAdMob(context));
        // The AdMob request is built, while the Facebook one comes back null.
        assertNull(InAppAdMob.getAdRequestFacebook(context));
    }
}
