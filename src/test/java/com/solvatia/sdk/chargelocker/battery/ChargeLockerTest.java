/*
 * Robolectric tests of the charge locker. The first test follows one path: an unlock starts
 * BatteryService, whose creation starts DeamonService; power then opens BatteryActivity, battery
 * broadcasts update its percent and time text, and switching the locker off in its settings
 * fragment stops the next power connection from opening it. The second test checks what starts
 * BatteryService: a package install, the job, and an unlock only while auto-open is on. It also
 * checks that the phone receiver's static flag follows ringing and idle. WallpaperManager is
 * shadowed so the screen gets a fixed drawable.
 */
package com.solvatia.sdk.chargelocker.battery;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvatia.sdk.chargelocker.battery.activity.BatteryActivity;
import com.solvatia.sdk.chargelocker.battery.receiver.AppInstallReceiver;
import com.solvatia.sdk.chargelocker.battery.receiver.PhoneCallReceiver;
import com.solvatia.sdk.chargelocker.battery.service.BatteryService;
import com.solvatia.sdk.chargelocker.battery.service.DeamonService;
import com.solvatia.sdk.chargelocker.battery.util.SettingsHelper;

import mobi.rennovik.eraser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChargeLockerTest.ShadowWallpapers.class)
public class ChargeLockerTest {
	/** The phone's wallpaper service, in place of Robolectric's, which needs a class of Android 36. */
	@Implements(WallpaperManager.class)
	public static class ShadowWallpapers {
		@Implementation
		protected Drawable getDrawable() {
			return new ColorDrawable(0xff3949ab);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * With scale 100 the level is also the percent shown, so level 40 shows "40%".
	 */
	private void battery(int level, int status) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		// Broadcasts are delivered on the main looper, so the receivers have run only after it
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(BatteryActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chargingAfterAnUnlockOpensTheLockerUntilSwitchedOff() {
		// The sticky level of 35 is what the screen reads when it opens, so it shows 35% before
		// any live update.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 35)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		broadcast(Intent.ACTION_USER_PRESENT);
		// getNextStartedService takes entries off a queue, so each assertion checks the next start
		// in order.
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Creating BatteryService is what starts DeamonService, the next start asserted.
		Robolectric.buildService(BatteryService.class).create();
		assertEquals(DeamonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		broadcast(Intent.ACTION_POWER_CONNECTED);
		Intent open = shadowOf(app).getNextStartedActivity();
		// The screen is built from the exact intent that was started, so it sees the same extras.
		BatteryActivity screen = Robolectric.buildActivity(BatteryActivity.class, open).setup().get();
		assertEquals("35%", text(screen, R.id.battery_charging_percent));

		battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("40%", text(screen, R.id.battery_charging_percent));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.battery_state_iv).getVisibility());
		// At 40% and charging, the state icon shows and the remaining-time text is filled in.
		assertEquals("Full in 1 h 0 min", text(screen, R.id.battery_charging_time));

		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals("Fully charged", text(screen, R.id.battery_charging_time));

		screen.findViewById(R.id.btn_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings fragment is committed only after pending transactions run, which gives a
		// back stack of one.
		screen.getFragmentManager().executePendingTransactions();
		assertEquals(1, screen.getFragmentManager().getBackStackEntryCount());
		// the locker's switch, turned off
		((CheckBox) screen.getFragmentManager().findFragmentById(R.id.battery_charging_content).getView()).performClick();
		// Back pops the settings fragment instead of closing the locker, so the activity is not
		// finishing.
		screen.onBackPressed();
		screen.getFragmentManager().executePendingTransactions();
		assertEquals(0, screen.getFragmentManager().getBackStackEntryCount());
		assertFalse(screen.isFinishing());

		broadcast(Intent.ACTION_POWER_CONNECTED);
		// With the switch off, a power connection starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void receiversAndTheJobStartTheBatteryService() {
		new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example")));
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		SettingsHelper.setOpenBatteryAuto(app, false);
		// With auto-open off, an unlock starts no service.
		broadcast(Intent.ACTION_USER_PRESENT);
		assertNull(shadowOf(app).getNextStartedService());

		// The job starts BatteryService even though auto-open is still off.
		Robolectric.buildService(DeamonService.class).create().get().onStartJob(null);
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		// The static flag is set while the phone rings and cleared when the call state returns to
		// idle.
		assertTrue(PhoneCallReceiver.mIsUnlockedForCalling);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PhoneCallReceiver.mIsUnlockedForCalling);
	}
}
