package com.evletra.ads.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's statistics: it reports nothing and only logs each event.
 */
public class AdStat {
	private static final String TAG = "AdStat";
	private static AdStat sInstance;

	public static AdStat getInstance(Context context, boolean debug) {
		if (sInstance == null) {
			sInstance = new AdStat();
		}
		return sInstance;
	}

	public void onAdShown(int adgroupId) {
		Log.d(TAG, "shown " + adgroupId);
	}

	public void onAdClicked(int adgroupId) {
		Log.d(TAG, "clicked " + adgroupId);
	}

	public void onAdCancelled(int adgroupId) {
		Log.d(TAG, "cancelled " + adgroupId);
	}
}
