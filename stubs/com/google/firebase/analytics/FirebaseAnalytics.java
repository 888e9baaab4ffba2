package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, which can't sit beside play-services-analytics 8.4.0: it sends
 * nothing and keeps the collection switch in the app's preferences, as Firebase does.
 */
public final class FirebaseAnalytics {
	static final String PREFERENCES = "com.google.firebase.analytics";
	static final String KEY_COLLECTION_ENABLED = "collection_enabled";

	private final Context mContext;

	private FirebaseAnalytics(Context context) {
		mContext = context;
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics(context.getApplicationContext());
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_COLLECTION_ENABLED, enabled).commit();
	}
}
