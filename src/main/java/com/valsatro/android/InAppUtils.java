/*
 * Static helpers that share no state and can be called in any order. They check connectivity,
 * write a log line only in debug mode, show a two-button alert whose positive button starts a
 * given activity, and map screen size plus density to an integer for the terms screen.
 */
package com.valsatro.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

public class InAppUtils {

	//check internet --> true if yes --> false if no
	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// The active network info is null when no network is active, so the null check must come
		// first to avoid a crash.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	//logs a value if DEBUG is true
  	public static void logValue(String value){
  		if(CoinConstants.DEBUG_MODE){
			Log.e("mySpecialTAG", ".,;:o0o:;,.  "+ value);
		}
  	}
	
	//Pops up an alert; the positive button opens activityClass
	public static void popupAlert(final Context context, final Class activityClass, String title, String message, String positiveMessage, String negativeMessage){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		
		alertDialog.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//Open activityClass
				Intent i = new Intent(context,  activityClass);
				// NEW_TASK is needed because the context passed in may not be an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		alertDialog.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
  	
	//------------------------------------------SCREEN SIZE GET FROM NUMBERS FOR TERMS AND CONDITION--------------------------//
	public static Integer getScreenSizeForTerms(int screenSize, DisplayMetrics metrics){
		Integer dpi = 8;
		switch(screenSize) {
		    case Configuration.SCREENLAYOUT_SIZE_SMALL:
		    	dpi = 8;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		    	// For NORMAL screens, density picks the value: 420 dpi gives 8, 480 gives 10, 640
		    	// gives 15.
		    	if(metrics.densityDpi <= 450){
		    		dpi = 8;
		    	}else if(metrics.densityDpi > 450 && metrics.densityDpi <= 600){
		    		dpi = 10;
		    	}else if(metrics.densityDpi > 600){
		    		dpi = 15;
		    	}
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
		    	dpi = 15;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		    	dpi = 20;
		        break;
		    // Any other size, such as SCREENLAYOUT_SIZE_UNDEFINED, falls back to 10.
		    default:
		    	dpi = 10;
		        break;
		}
		return dpi;
	}

}
