package com.solvatia.sdk.chargelocker.battery.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.text.format.DateFormat;

import java.util.Date;

import mobi.rennovik.eraser.R;

/**
 * Stand-in for the charge-locker SDK's battery helpers: the percent, its colour, the time to full
 * charge and the clock texts.
 */
public class BatteryUtils {
	/** Minutes one percent takes on each charger: AC, USB, wireless. */
	private static final int MINUTES_PER_PERCENT_AC = 1;
	private static final int MINUTES_PER_PERCENT_USB = 2;
	private static final int MINUTES_PER_PERCENT_WIRELESS = 3;

	/** The wallpaper, small, as a blurred background; null when there is none to read. */
	public static Bitmap getBlurBg(WallpaperManager wallpaperManager) {
		try {
			Drawable wallpaper = wallpaperManager.getDrawable();
			if (wallpaper == null) {
				return null;
			}
			// drawn at a tenth of its size, which the ImageView scales up blurred
			Bitmap small = Bitmap.createBitmap(Math.max(1, wallpaper.getIntrinsicWidth() / 10),
					Math.max(1, wallpaper.getIntrinsicHeight() / 10), Bitmap.Config.ARGB_8888);
			wallpaper.setBounds(0, 0, small.getWidth(), small.getHeight());
			wallpaper.draw(new Canvas(small));
			return small;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String getNowTimeStr(Context context) {
		return DateFormat.getTimeFormat(context).format(new Date());
	}

	public static String getDateStr(Context context) {
		return DateFormat.format("EEEE, MMMM d", new Date()).toString();
	}

	/** level of scale in percent; with no scale, level is taken as the percent. */
	public static int getBatteryPercent(int level, int scale) {
		return scale > 0 ? level * 100 / scale : level;
	}

	/** Red below 20%, orange below 50%, green above. */
	public static int getCurrentBatteryColor(Resources resources, int progress) {
		if (progress < 20) {
			return 0xffe53935;
		}
		return progress < 50 ? 0xfffb8c00 : 0xff43a047;
	}

	/**
	 * "Full" at 100%; while plugged in, the start text and the time left to full; else empty.
	 */
	public static String getBatteryFullTimeStr(Context context, Intent battery, int progress) {
		if (progress >= 100) {
			return context.getString(R.string.battery_is_full);
		}
		int minutesPerPercent;
		switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			minutesPerPercent = MINUTES_PER_PERCENT_AC;
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			minutesPerPercent = MINUTES_PER_PERCENT_USB;
			break;
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			minutesPerPercent = MINUTES_PER_PERCENT_WIRELESS;
			break;
		default:
			return "";
		}
		int minutes = (100 - progress) * minutesPerPercent;
		return context.getString(R.string.battery_full_time_start_text) + " "
				+ context.getString(R.string.battery_full_time, minutes / 60, minutes % 60);
	}

	/** The drawable tinted in the colour of the battery level. */
	public static Drawable getDyeDrawable(Resources resources, Drawable drawable, int progress) {
		Drawable dyed = drawable.mutate();
		dyed.setColorFilter(getCurrentBatteryColor(resources, progress), PorterDuff.Mode.SRC_IN);
		return dyed;
	}

	public static Drawable getDyeWhiteDrawable(Drawable drawable) {
		Drawable dyed = drawable.mutate();
		dyed.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		return dyed;
	}
}
