/*
 * Tracks phone call state from the broadcast's state extra in one static flag.
 */
package com.solvatia.sdk.chargelocker.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 负责Locker中对拨打电话锁屏状态监听的广播
 *
 */
public class PhoneCallReceiver extends BroadcastReceiver{

	/**
	 * Set true on ringing or off-hook and reset to false on idle. It is static, so every instance
	 * and any caller in the process share one value.
	 */
	public static boolean mIsUnlockedForCalling;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra("state");
		if(!mIsUnlockedForCalling&&TelephonyManager.EXTRA_STATE_RINGING.equals(state)){
			mIsUnlockedForCalling = true;
		}else if(!mIsUnlockedForCalling&&TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
			mIsUnlockedForCalling = true;
		}else if(mIsUnlockedForCalling&&TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
			mIsUnlockedForCalling = false;
		}
	}
}
