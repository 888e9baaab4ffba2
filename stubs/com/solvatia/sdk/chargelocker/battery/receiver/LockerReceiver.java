package com.solvatia.sdk.chargelocker.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvatia.sdk.chargelocker.battery.util.BatteryUtils;

/**
 * Stand-in for the charge-locker SDK's receiver: from construction until unregistered, it hands
 * battery changes, clock ticks and the home key to the callback. The battery state is sticky, so
 * the first one arrives at once.
 */
public class LockerReceiver extends BroadcastReceiver {
	private final LockerReceiverCallback mCallback;

	public LockerReceiver(Context context, LockerReceiverCallback callback) {
		mCallback = callback;
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(this, filter);
	}

	public void unregisterLockerReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			mCallback.receiveBatteryData(intent);
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			if ("homekey".equals(intent.getStringExtra("reason"))) {
				mCallback.receiveHomeClick();
			}
		} else {
			mCallback.receiveTime(BatteryUtils.getNowTimeStr(context));
			mCallback.receiveDate(BatteryUtils.getDateStr(context));
		}
	}
}
