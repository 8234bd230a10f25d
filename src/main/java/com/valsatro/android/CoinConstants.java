package com.valsatro.android;

/**
 * Amounts and switches that InAppPrefs, InAppUtils and InAppFirebaseRemoteConfig start from.
 * BALANCE_DECREMENT_PER_USAGE is replaced by the remote config value.
 */
public class CoinConstants {
    public static final boolean DEBUG_MODE = false;
    public static final long INITIAL_CREDITS_AVAILABLE = 10;
    public static final long DEFAULT_BALANCE_AMOUNT = 0;
    public static final long DEFAULT_CLAIM_AMOUNT = 0;
    public static final long TIMER_AMOUNT_LIMIT = 100;
    /** 24 hours in milliseconds. */
    public static final long COUNTDOWN_24 = 24 * 60 * 60 * 1000L;
    public static int BALANCE_DECREMENT_PER_USAGE = 1;
}
