/*
 * Starts BatteryService through its static helper on every broadcast received, but only while
 * SettingsHelper reports the automatic battery option as enabled; otherwise it does nothing.
 */
package com.solvatia.sdk.chargelocker.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvatia.sdk.chargelocker.battery.service.BatteryService;
import com.solvatia.sdk.chargelocker.battery.util.SettingsHelper;

public class LockPresentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SettingsHelper.isOpenBatteryAuto(context)) {
			BatteryService.startBatteryService(context);
		}
	}
}
