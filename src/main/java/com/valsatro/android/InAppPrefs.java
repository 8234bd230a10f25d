package com.valsatro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class InAppPrefs extends AppCompatActivity{
	
	/**
	 * Each key must be written and read with the same type. SharedPreferences getters throw
	 * ClassCastException when a key holds another type, so a key stored by the Long overload
	 * cannot be read with getInt. A null boxed value fails with NullPointerException on unboxing.
	 * Mode 0 is Context.MODE_PRIVATE, the mode the getters in this class use.
	 */
	public static void updateSharedPrefs(Context context, String sharedPrefsName, String key, Long value){
		SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
	    editor.putLong(key, value);
	    editor.apply();
	    editor.commit();
	}
	public static void updateSharedPrefs(Context context, String sharedPrefsName, String key, Boolean value){
		SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
	    editor.putBoolean(key, value);
	    editor.apply();
	    editor.commit();
	}
	public static void updateSharedPrefs(Context context, String sharedPrefsName, String key, Float value){
		SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
	    editor.putFloat(key, value);
	    editor.apply();
	    editor.commit();
	}
	public static void updateSharedPrefs(Context context, String sharedPrefsName, String key, Integer value){
		SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
	    editor.putInt(key, value);
	    editor.apply();
	    editor.commit();
	}
	public static void updateSharedPrefs(Context context, String sharedPrefsName, String key, String value){
		SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
	    editor.putString(key, value);
	    editor.apply();
	    editor.commit();
	}
	
	//-------------------------------------------Update Default Shared Prefs-------------------------------------------//
	
	//long
  	public static void updateDefaultSharedPrefs(Context context, String key, Long value){
        // Every default writer targets "IN_APP_SHARED_PREFS", the only file the getters below
        // read. Renaming the file here alone would hide all stored values from them.
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
  	}
  	//boolean
    public static void updateDefaultSharedPrefs(Context context, String key, Boolean value){
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }
    //float
    public static void updateDefaultSharedPrefs(Context context, String key, Float value){
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }
    //integer
    public static void updateDefaultSharedPrefs(Context context, String key, Integer value){
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }
    //string
    public static void updateDefaultSharedPrefs(Context context, String key, String value){
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }
    
	//--------------------------------------------Update Protected flag in Shared Prefs----------------------------------------//
	public static void updateIsProtectedInSharedPrefs(Context context, Boolean value){
        // This writes the "PROTECTED" key that getIsProtected reads, which returns false until
        // this is called.
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", "PROTECTED", value);
	}
  	//get Information from Shared Preferences - If is protected from Deletion
  	public static Boolean getIsProtected(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
	    return sharedPrefs.getBoolean("PROTECTED", false);
  	}
  	//get Information if its the first time opening the app
  	public static Boolean getIsFirstTimeOpened(Context context){
  		// Reading the flag also clears it, so only the very first call on an install returns true.
  		// Every later call returns false, including a second call in the same session, so callers
  		// must read it once and keep the result.
  		Boolean firstTimeOpened = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE).getBoolean("FIRST_OPEN", true);
  		context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE).edit().putBoolean("FIRST_OPEN", false).apply();
  		return firstTimeOpened;
  	}
  	//get Information from Shared Preferences - How much my Credit's Amount is
	public static Long getMyCreditsFromSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// Until credits are first written, the amount starts at
		// CoinConstants.INITIAL_CREDITS_AVAILABLE rather than zero.
		return sharedPrefs.getLong("MY_CREDITS_AMOUNT", CoinConstants.INITIAL_CREDITS_AVAILABLE);
	}
	//-------------------------------------------Get Values from Shared Prefs-----------------------------------------//
	//Time
	public static Long getTimePastFromSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getLong("time_past_millis", 0);
	}
	
	//Get timer credit balance from sharedprefs
	public static Long getBalanceTimerCreditsFromSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// Until the balance is first written, it reads as CoinConstants.DEFAULT_BALANCE_AMOUNT,
		// and additions and removals start from that value.
		return sharedPrefs.getLong("TIMER_CREDIT_BALANCE", CoinConstants.DEFAULT_BALANCE_AMOUNT);
	}
	
	//Get claimable timer credits from sharedprefs
    public static Long getClaimTimerCreditsFromSharedPrefs(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
        // Until a claim is first written, it reads as CoinConstants.DEFAULT_CLAIM_AMOUNT, so the
        // first addition builds on that amount.
        return sharedPrefs.getLong("TIMER_CREDIT_BALANCE_CLAIM", CoinConstants.DEFAULT_CLAIM_AMOUNT);
    }
	
  	//get Information from Shared Preferences - How much countdown time is left
	public static Long getCountdownFromSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// With nothing stored, the countdown starts from the full CoinConstants.COUNTDOWN_24.
		return sharedPrefs.getLong("countdown_time_left", CoinConstants.COUNTDOWN_24);
	}
	
//-------------------------------------TIMER CREDIT STUFF -------------------------------//
	//Claim Credit
    public static void addClaimTimer(Context context, Long amount){
  		//Can keep adding to claim timer credits BUT only remove from when balance gets redeemed
        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE_CLAIM", getClaimTimerCreditsFromSharedPrefs(context) + amount);
  	}
    //Take away from Claim and adds to balance
    public static void removeClaimTimer(Context context, Long amount){
        // The claim is always reduced first, and the balance is raised only when it stays within
        // the limit. For example, with a balance of 90, an amount of 20 and a limit of 100, the
        // claim drops by 20 while the balance stays at 90.
        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE_CLAIM", getClaimTimerCreditsFromSharedPrefs(context) - amount);
        //only add to balance if balance plus amount stays within the limit
        if((getBalanceTimerCreditsFromSharedPrefs(context) + amount) <= CoinConstants.TIMER_AMOUNT_LIMIT){
            addBalanceTimer(context, amount);
        }
    }
    //Balance timer - added once claim time is redeemed
    public static void addBalanceTimer(Context context, Long amount){
        // The read and the write are separate steps, so updates to this balance must not run on
        // several threads at once.
        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE", getBalanceTimerCreditsFromSharedPrefs(context) + amount);
    }
    //Only remove when using balance to remove from
    public static void removeBalanceTimer(Context context, Long amount){
        // Like the other timer updates, this rewrites the stored balance from the value read just
        // before, with no lower bound applied.
        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE", getBalanceTimerCreditsFromSharedPrefs(context) - amount);
    }
  	//Subscription Boolean
  	public static void setSubscriptionBool(Context context, Boolean isSubscription){
        updateDefaultSharedPrefs(context, "subscription_active", isSubscription);
  	}
  	//get info on subscription
  	public static Boolean getSubscriptionBool(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean("subscription_active", false);
  	}
  	//Countdown finished Boolean
  	public static void setCountdownBool(Context context, Boolean isCountdownBool){
        updateDefaultSharedPrefs(context, "countdown_finish", isCountdownBool);
  	}
  	//get info on countdown
  	public static Boolean getCountdownBool(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// This defaults to true, so before the first write the countdown counts as finished.
		return sharedPrefs.getBoolean("countdown_finish", true);
  	}
  	//Subscription sku number
  	public static void setSubSkuNumber(Context context, Integer subSkuNumber){
        updateDefaultSharedPrefs(context, "sku_number", subSkuNumber);
  	}
  	//get subscription sku number
  	public static Integer getSubsSkuNumberSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// This returns 2 until a sku number has been stored.
		return sharedPrefs.getInt("sku_number", 2);
  	}
  	//Subscription number - wraps around the list
	  	public static void setSubscriptionNumberToGet(Context context, Integer getNumberAddedToMixpanel, Integer subscriptionNumber){
	  		//below 0 -> wrap to the last entry
	  		if(getNumberAddedToMixpanel < 0){
                // Wrapping only covers one step past either end. With subscriptionNumber 3, any
                // negative input stores 2 and any input of 3 or more stores 0, while 0 to 2 are
                // stored as given.
                updateDefaultSharedPrefs(context, "subscription_name_mixpanel", subscriptionNumber - 1);
	  		}else if(getNumberAddedToMixpanel >= subscriptionNumber){ //highest limit --> restart from beginning == 0
                updateDefaultSharedPrefs(context, "subscription_name_mixpanel", 0);
	  		}
	  		else{ //everything else add the actual number
                updateDefaultSharedPrefs(context, "subscription_name_mixpanel", getNumberAddedToMixpanel);
	  		}
	  	}
	  	//get subscription number
	  	public static Integer getSubscriptionnumberToGet(Context context){
			SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
			// A value stored here has already been wrapped by setSubscriptionNumberToGet, so it
			// lies between 0 and subscriptionNumber minus 1.
			return sharedPrefs.getInt("subscription_name_mixpanel", 0);
	  	}
  	//subscription promotion
  	public static void setIsSubscribedPromoBool(Context context, Boolean isSubscriptionBool){
        updateDefaultSharedPrefs(context, "sub_promotion_active", isSubscriptionBool);
  	}
  	//get info on subscription promotion
  	public static Boolean getIsSubscribedPromoBool(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// This defaults to true, so the promotion counts as active until it is explicitly set to
		// false.
		return sharedPrefs.getBoolean("sub_promotion_active", true);
  	}
  	//Get promo multiplier
  	public static Integer getPromoMultiplier(Context context){
  		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
  		return sharedPrefs.getInt("promo_multiplier", 0);
  	}
  	//Gets the total count for each individual item
  	public static Long getItemBoughtCount(Context context, Integer itemNumber){
  		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
  	    // The item number is appended to the key, so item 3 is kept under "ITEM_BOUGHT3". A null
  	    // item number gives the key "ITEM_BOUGHTnull".
  	    return sharedPrefs.getLong("ITEM_BOUGHT" + itemNumber, 0);
  	}
	//Get total price from sharedprefs
	public static Float getMyTotalPriceFromSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getFloat("TOTAL_PRICE", 0f);
	}
	//Get time loaded from sharedprefs
	public static Float getTimeLoadedSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// This key is read as a float, so it must be written through the Float overload.
		return sharedPrefs.getFloat("TIME_LOADED_SP", 0);
	}
	
	//subscription Sku Name Mixpanel
	public static void setSubSkuNameMixpanel(Context context, String subSkuNumber){
		updateDefaultSharedPrefs(context, "sku_sub_name_mixpanel", subSkuNumber);
	}
	//get subscription sku name
	public static String getSubsSkuNameMixpanelSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getString("sku_sub_name_mixpanel", "monthly_subscription_id_1");
	}
	
	//subscription sku name for Promotional
	public static void setSubSkuPromotionNameMixpanel(Context context, String subSkuNumber){
		updateDefaultSharedPrefs(context, "sku_sub_promotion_name_mixpanel", subSkuNumber);
	}
	//get promotional subscription sku name
	public static String getSubsSkuPromotionNameMixpanelSharedPrefs(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getString("sku_sub_promotion_name_mixpanel", "promotion_monthly_subscription_id_1");
	}
	
	//----------------------------------------FIREBASE STUFF----------------------------------------//
	//Sets update flag from firebase
	public static void setShouldUpdateFromFireBase(Context context, String shouldUpdate){
		updateDefaultSharedPrefs(context, "update_config_firebase", shouldUpdate);
	}
	//get
	public static String getShouldUpdateFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// Java evaluates the default argument on every call, so the "lock_subscription" remote
		// config value is looked up even when a value is stored. It is returned only while nothing
		// is stored under "update_config_firebase".
		return sharedPrefs.getString("update_config_firebase", FirebaseRemoteConfig.getInstance().getValue("lock_subscription").asString());
	}
	//Sets defaults update flag from firebase
	public static void setShouldUpdateFromFireBaseDefaults(Context context, String shouldUpdate){
		updateDefaultSharedPrefs(context, "update_config_firebase_defaults", shouldUpdate);
	}
	//get
	public static String getShouldUpdateFromFireBaseDefaults(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// The "lock_defaults" remote config value is looked up on every call, but it is returned
		// only until "update_config_firebase_defaults" has been stored.
		return sharedPrefs.getString("update_config_firebase_defaults", FirebaseRemoteConfig.getInstance().getValue("lock_defaults").asString());
	}
	
	//Sets subscription name from Firebase -> update
	public static void setSubscriptionNameFromFireBase(Context context, String subSkuNumber){
		updateDefaultSharedPrefs(context, "sku_subscription_name_firebase", subSkuNumber);
	}
	//get subscription name from firebase
	public static String getSubscriptionNameFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getString("sku_subscription_name_firebase", "monthly_subscription_id_1");
	}
	
	//Sets subscription term from Firebase -> update
	public static void setSubscriptionTermFromFireBase(Context context, String subSkuNumber){
		updateDefaultSharedPrefs(context, "sku_term_firebase", subSkuNumber);
	}
	//get subscription term from firebase
	public static String getSubscriptionTermFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getString("sku_term_firebase", "Month");
	}
	
	//Sets banner admob from firebase
	public static void setBannerFromFireBase(Context context, String bannerFirebase){
		updateDefaultSharedPrefs(context, "banner_firebase", bannerFirebase);
	}
	//Gets banner admob from firebase
	public static String getBannerFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getString("banner_firebase", "admob");
	}
	//Sets Interstitial admob from firebase
	public static void setInterstitialFromFireBase(Context context, String interstitialFirebase){
		updateDefaultSharedPrefs(context, "interstitial_firebase", interstitialFirebase);
	}
	//Gets Interstitial admob from firebase
	public static String getInterstitialFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		return sharedPrefs.getString("interstitial_firebase", "admob");
	}
	//---------------------------------------default values so that you can get the modified ones from FIREBASE----------------------------------------------//
	//Set Default Credit Amounts from Firebase
	public static void setDefaultCreditFromFireBase(Context context, Integer defaultCredits){
		updateDefaultSharedPrefs(context, "default_credit_config_firebase", defaultCredits);
	}
	//Get default Credit Amounts from Firebase
	public static Integer getDefaultCreditFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// A result of 0 means no default credit amount has been stored yet.
		return sharedPrefs.getInt("default_credit_config_firebase", 0);
	}
	//Set countdown from Firebase
	public static void setCountdownFromFireBase(Context context, Long defaultCountDown){
		updateDefaultSharedPrefs(context, "countdown_config_firebase", defaultCountDown);
	}
	//Get countdown from Firebase
	public static Long getCountdownFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// With nothing stored, the countdown falls back to CoinConstants.COUNTDOWN_24, the same
		// default getCountdownFromSharedPrefs uses.
		return sharedPrefs.getLong("countdown_config_firebase", CoinConstants.COUNTDOWN_24);
	}
	
	//Set MCC from FIREBASE -> 0 if not set
	public static void setMCCFromFireBase(Context context, Integer mccCode){
		updateDefaultSharedPrefs(context, "mcc_config_firebase", mccCode);
	}
	//Get mcc from FIREBASE
	public static Integer getMCCFromFireBase(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("IN_APP_SHARED_PREFS", Context.MODE_PRIVATE);
		// A result of 0 means no code has been stored yet.
		return sharedPrefs.getInt("mcc_config_firebase", 0);
	}
}
