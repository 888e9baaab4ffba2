/*
 * Hands the default SMS role to this app and back again, reading the current default through
 * reflection and launching the platform's change-default intent. setToDefault saves the previous
 * default through SettingActivity before asking, and the hand-back later asks to restore that
 * saved package. Each request opens a system screen, so the outcome is checked only when the
 * caller's activity resumes, and callers must pass the same Flag to the switch calls and to
 * onResume. While this app is default, a notification that clear-all does not remove points to
 * ResetDefaultActivity.
 */
package mobi.rennovik.eraser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import java.lang.reflect.Method;

import mobi.rennovik.eraser.kitkat.Flag;
import mobi.rennovik.eraser.kitkat.G;
import mobi.rennovik.eraser.kitkat.SwitchDefaultDialog;

/**
 * Switches the default SMS app to this app and back on SDK above 18. Flag progress is set to
 * WAIT_SET before becoming default and WAIT_RESET before handing back, and onResume sets it back
 * to INIT_PROGRESS once it acts.
 */
public class DefaultAppSwitcher {
	public static interface OnSwitchEventLisntener {
		public void onProcessedInit();

		public void onProcessedWaitSet();

		public void onProcessedWaitReset();

	}

	/**
	 * notify and cancel use the same id, so cancelNotification removes exactly the notification
	 * posted here.
	 */
	public static final int KITKAT_NOTIFICATION = 39;

	public static void prepareReset(final Context context, final Flag flag) {
		// Waits 1000 ms before handing the role back.
		prepareReset(context, flag, 1000);
	}

	public static void prepareReset(final Context context, final Flag flag,
			long delay) {
		// Both conditions are checked at call time, and back2MessagingApp checks the default again
		// when the delayed task runs. The no-argument Handler needs a Looper on the calling
		// thread, so call this from the main thread.
		if (isKITKAT() && isOurAppASDefault(context)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// WAIT_RESET is set before the system screen opens, so the next onResume knows
					// to check whether the hand-back happened.
					flag.setProgress(Flag.WAIT_RESET);
					back2MessagingApp(context);

				}
			}, delay);
		}
	}

	public static void postNotification(Context context) {
		G.l("DefaultAppSwitcher postNotification");
		if (isOurAppASDefault(context)) {
			String title = context.getString(R.string.kitkat_notification_title);
			String text = context
					.getString(R.string.kitkat_notification_message);
			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String ticker = context.getString(R.string.kitkat_notification_flash);
			Intent intent = new Intent(context, ResetDefaultActivity.class);
			android.app.PendingIntent pendingIntent = PendingIntent
					.getActivity(context, 0, intent, 0);
			Notification.Builder b = new Notification.Builder(context);
			b.setTicker(ticker);
			b.setContentTitle(title);
			b.setContentText(text);
			b.setContentIntent(pendingIntent);
			b.setSmallIcon(R.drawable.notify_warning);

			Notification notification = b.getNotification();
			notification.flags |= android.app.Notification.FLAG_NO_CLEAR;

			mNM.notify(KITKAT_NOTIFICATION, notification);
		}
	}

	public static void cancelNotification(Context context) {

		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(KITKAT_NOTIFICATION);

	}

	public static String getDefaultSmsPackage(Context context) {
		String packageName = null;
		try {
			// Reflection keeps this working where Telephony.Sms is absent. The lookup then throws,
			// the catch prints it, and null is returned, which callers treat as not default.
			Class<?> smsClass = Class.forName("android.provider.Telephony$Sms");
			if (smsClass != null) {
				Method m = smsClass.getMethod("getDefaultSmsPackage",
						Context.class);
				if (m != null) {
					// Because the method is static, the receiver passed to invoke is ignored.
					Object res = m.invoke(smsClass, context);
					if (res != null) {
						packageName = (String) res;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageName;
	}

	public static void showSetOurAppAsDefaultDialog(final Context context,
			final Flag flag, View.OnClickListener cancelListener) {

		// When the user has chosen to skip the explanation, the switch starts at once; otherwise
		// it starts only from the dialog's button.
		if (SettingActivity.isIgnoreTipChangeDefault(context)) {
			setToDefault(context, flag);
		} else {
			final SwitchDefaultDialog dialog = new SwitchDefaultDialog(context);
			dialog.setListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setToDefault(context, flag);
				}
			});
			dialog.show();
			dialog.setCheck(SettingActivity.isIgnoreTipChangeDefault(context));
		}
	}

	public static void back2MessagingApp(Context context) {
		if (isOurAppASDefault(context)) {
			setMessagingAppAsDefault(context);
		}
	}

	private static void setMessagingAppAsDefault(Context context) {
		String messagingAppName = SettingActivity.getMessagingAppName(context);
		// With no saved previous default, nothing is requested and this app stays default.
		if (messagingAppName != null) {
			Intent intent = new Intent(
					"android.provider.Telephony.ACTION_CHANGE_DEFAULT");
			intent.putExtra("package",
					messagingAppName);
			context.startActivity(intent);
		}
	}

	private static void setToDefault(final Context context,
			final Flag flag) {
		// This is set before any check, so onResume handles WAIT_SET even when no request is made
		// below.
		flag.setProgress(Flag.WAIT_SET);
		String before = getDefaultSmsPackage(context);
		if (before != null) {
			// If this app is already default, the saved name is left alone, so a hand-back still
			// targets the package saved earlier.
			if (before.equals(context.getPackageName())) {
				// do nothing
			} else {
				SettingActivity.setMessagingAppName(context, before);
				Intent intent = new Intent(
						"android.provider.Telephony.ACTION_CHANGE_DEFAULT");
				intent.putExtra("package",
						context.getPackageName());
				context.startActivity(intent);
			}
		}
	}

	public static boolean isNeedChange(Context context) {
		boolean b = false;
		// True only on SDK above 18 when another app, or none, is the default.
		if (isKITKAT() && !isOurAppASDefault(context)) {
			b = true;
		}
		return b;
	}
	
	/**
	 * A null lookup, where there is no default SMS app or no Telephony API, counts as not default.
	 */
	public static boolean isOurAppASDefault(Context context){
		boolean isDefault = false;
		String packageName = getDefaultSmsPackage(context);
		if(packageName != null && packageName.equals(context.getPackageName())){
			isDefault = true;
		}
		return isDefault;
	}

	public static boolean isKITKAT() {
		// For example, SDK 19 passes and 18 fails. A version string that does not parse gives 0,
		// so the result is false.
		if (getSDKVersionNumber() > 18) {
			return true;
		}
		return false;
	}

	private static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * Each resume acts on one progress state at most. Both waiting states return to INIT_PROGRESS
	 * before the listener runs.
	 */
	public static void onResume(Context context, Flag flag,
			OnSwitchEventLisntener listener) {
		if (isKITKAT()) {

			if (flag.isInitProgress()) {
				listener.onProcessedInit();
			} else if (flag.isWaitSet()) {
				flag.setProgress(Flag.INIT_PROGRESS);
				// If the user declined, the listener is not called and the notification is just
				// removed.
				if (isOurAppASDefault(context)) {
					postNotification(context);
					listener.onProcessedWaitSet();
				}else{
					cancelNotification(context);
				}
			} else if (flag.isWaitReset()) {
				flag.setProgress(Flag.INIT_PROGRESS);
				// The listener runs whether or not the hand-back was accepted, but the
				// notification is removed only if this app is no longer default.
				if (!isOurAppASDefault(context)) {
					cancelNotification(context);
				}
				listener.onProcessedWaitReset();
			}
		}
	}
}
