package com.solvatia.sdk.chargelocker.battery.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the charge-locker SDK's settings: its switches and values in preferences; the
 * switches are on until turned off.
 */
public class SettingsHelper {
	private static final String PREFERENCES = "charge_locker";
	static final String KEY_BATTERY_SERVICE = "open_battery_service";
	static final String KEY_BATTERY_AUTO = "open_battery_auto";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Whether the locker shows while charging. */
	public static boolean isOpenBatteryService(Context context) {
		return preferences(context).getBoolean(KEY_BATTERY_SERVICE, true);
	}

	public static void setOpenBatteryService(Context context, boolean open) {
		preferences(context).edit().putBoolean(KEY_BATTERY_SERVICE, open).commit();
	}

	/** Whether the locker's service starts by itself when the phone is unlocked. */
	public static boolean isOpenBatteryAuto(Context context) {
		return preferences(context).getBoolean(KEY_BATTERY_AUTO, true);
	}

	public static void setOpenBatteryAuto(Context context, boolean open) {
		preferences(context).edit().putBoolean(KEY_BATTERY_AUTO, open).commit();
	}

	public static long getPreferenceLong(Context context, String key, long defaultValue) {
		return preferences(context).getLong(key, defaultValue);
	}

	public static void setPreferenceLong(Context context, String key, long value) {
		preferences(context).edit().putLong(key, value).commit();
	}
}
