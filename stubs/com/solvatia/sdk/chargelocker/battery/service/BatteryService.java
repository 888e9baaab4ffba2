package com.solvatia.sdk.chargelocker.battery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solvatia.sdk.chargelocker.battery.activity.BatteryActivity;

/**
 * Stand-in for the charge-locker SDK's service: while it runs, plugging the charger in opens the
 * charging screen; when it starts, it starts DeamonService, which schedules its restarts.
 */
public class BatteryService extends Service {
	private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BatteryActivity.start(context);
		}
	};

	public static void startBatteryService(Context context) {
		context.startService(new Intent(context, BatteryService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mPowerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		startService(new Intent(this, DeamonService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mPowerReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
