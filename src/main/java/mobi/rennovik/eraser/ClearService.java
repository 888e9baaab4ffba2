/*
 * Runs history clearing as a started Android service, choosing the work by the action on each
 * start intent. Auto and widget clears run on a new worker thread, and the register action makes
 * the service listen for screen-off, which restarts it with the auto-clear action. After a clear,
 * the worker posts to a main-thread Handler that shows a toast. Below API 18 it marks itself
 * foreground through methods found by reflection in onCreate and undoes this in onDestroy. Static
 * helpers start and stop the service and manage one repeating elapsed-time alarm aimed at
 * AlarmReceiver.
 */
package mobi.rennovik.eraser;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ClearService extends Service {

	private final static String TAG = "ClearService";

	private Method mStartForeground;
	/**
	 * These are the parameter types passed to getMethod, and they must match the platform
	 * signature exactly or the lookup throws NoSuchMethodException.
	 */
	private static final Class<?>[] mStartForegroundSignature = new Class[] { int.class, Notification.class };

	private Method mStopForeground;
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };

	private Method mSetForeground;
	private static final Class<?>[] mSetForegroundSignature = new Class[] { boolean.class };

	public boolean isClearing = false;
	public static final int SHOW_TOAST = 0x01000001; // 16777217
	public static final int EXIT_SERVICE = 0x01000002; // 16777218

	/**
	 * These argument arrays for Method.invoke are reused and filled just before each call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private Object[] mSetForegroundArgs = new Object[1];

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The receiver does not clear directly: it sends an auto-clear start intent back to this
	 * service, so the work goes through onStart and clearInThread like any other request.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				ClearService.startService(context, Constants.ACTION_AUTO_CLEAR);
			}
		}
	};

	boolean registeredScreenOff = false;

	/**
	 * Repeated register intents do no harm, because the flag lets only the first one register the
	 * receiver.
	 */
	public void startReceive() {
		if (!registeredScreenOff) {
			registeredScreenOff = true;
			IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(broadcastReceiver, screenOffFilter);
		}
	}

	public void stopReceive() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, hence the flag check.
		if (registeredScreenOff)
			unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Both are nulled together even if one was found, so start and stop take the same
			// branch in the compat methods.
			mStartForeground = mStopForeground = null;
		}
		try {
			// If setForeground is missing, the field stays null and the exception is swallowed.
			mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
		}

		startForegroundCompat();

		Log.d(TAG, "clear service onCreate");
	}

	void startForegroundCompat() {
		// Nothing to do from API 18 on.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		if (mStartForeground != null) {
			Notification notification = new Notification();
			// 1 is the notification id passed to startForeground, and the bare Notification
			// carries no content.
			mStartForegroundArgs[0] = 1;
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (Exception e) {
				// Should not happen.
			}
			return;
		}
		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.TRUE;
		try {
			mSetForeground.invoke(this, mSetForegroundArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void stopForegroundCompat() {
		// Nothing to do from API 18 on.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (Exception e) {
				// Should not happen.
			}
			return;
		}
		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.FALSE;
		try {
			mSetForeground.invoke(this, mSetForegroundArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is created in a field initializer, so the no-argument constructor binds it to
	 * the Looper of the thread constructing the service, which is the main thread. Messages the
	 * worker sends are therefore handled there.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				Toast.makeText(ClearService.this, ClearService.this.getString(R.string.work_done), Toast.LENGTH_SHORT)
						.show();
				break;
			// This stops the service through the static helper, and execution then falls into
			// default, which only breaks.
			case EXIT_SERVICE:
				ClearService.stopService(ClearService.this);
			default:
				break;
			}
		}
	};

	private void clearInThread(final boolean widgetClear) {
		// Each call starts a separate thread, so two start intents close together can run two
		// clears at the same time.
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				try {
					// This gives the worker thread a Looper, which Android requires before a
					// Handler or Toast is created on it. loop() is never called, so no messages
					// are processed on this thread.
					Looper.prepare();
					HistoryLayout.autoClear(ClearService.this, widgetClear);
					// The toast message is sent only if autoClear returns normally; any exception
					// skips it and is just printed.
					mHandler.sendEmptyMessage(SHOW_TOAST);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "DoJob").start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Log.d("widget", "service start: " + intent);
		// The system can pass a null intent when it restarts the service, and in that case nothing
		// runs.
		if (intent == null) {
			return;
		}
		if (intent.getAction() != null) {
			Log.d("widget", "service action: " + intent.getAction());
			Log.d(TAG, intent.getAction());
			// Only these three actions do anything; any other action, or none, leaves the service
			// running idle.
			if (intent.getAction().equals(Constants.ACTION_AUTO_CLEAR)) {
				Log.d("widget", "service auto clear");
				clearInThread(false);
			} else if (intent.getAction().equals(Constants.ACTION_REGISTER_SCREEN_OFF)) {
				startReceive();
			} else if (intent.getAction().equals(Constants.ACTION_WIDGET_CLEAR)) {
				Log.d("widget", "service widget clear");
				clearInThread(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopReceive();
		stopForegroundCompat();
	}

	/**
	 * With no action, onStart only logs, so this call just creates the service and, below API 18,
	 * its foreground setup.
	 */
	public static void startService(Context context) {
		context.startService(new Intent(context, ClearService.class));
	}

	public static void startService(Context context, String action) {
		Intent intent = new Intent(context, ClearService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, ClearService.class));
	}

	public static boolean isAlarmRegistered(Context context) {
		int ALARM_FLAG = 1;

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(Constants.ACTION_ALARM_NAME);
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so the result tells
		// whether a matching one still exists. It must use the same request code 1 and action as
		// the other alarm methods to match.
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_FLAG, intent, PendingIntent.FLAG_NO_CREATE);
		return sender != null;
	}

	public static void setAlarmService(Context context, long interval_hour) {
		int ALARM_FLAG = 1;

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(Constants.ACTION_ALARM_NAME);

		// look up an already registered alarm
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_FLAG, intent, PendingIntent.FLAG_NO_CREATE);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Any existing alarm is cancelled first, so calling again replaces the schedule instead of
		// adding a second one. An interval of zero or less therefore just turns the alarm off.
		if (sender != null) {
			am.cancel(sender);
		}

		if (interval_hour > 0) {

			// For example, 2 hours gives 2 * 3600 * 1000 = 7,200,000 ms. The first fire is one
			// full interval from now on the elapsed-realtime clock, and it repeats every interval
			// after that, waking the device.
			long interval_mills = interval_hour * 3600 * 1000;

			// FLAG_CANCEL_CURRENT builds a fresh PendingIntent, replacing any earlier one with the
			// same request code and action.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + interval_mills, interval_mills,
					PendingIntent.getBroadcast(context, ALARM_FLAG, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}

	}

	public static void cancelAlarmService(Context context) {

		int ALARM_FLAG = 1;

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(Constants.ACTION_ALARM_NAME);

		// look up an already registered alarm
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_FLAG, intent, PendingIntent.FLAG_NO_CREATE);
		long firstTime = SystemClock.elapsedRealtime();

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (sender != null) {
			Log.d("clearService", "cancel alarm");
			am.cancel(sender);
			// so that isAlarmRegistered no longer finds it
			sender.cancel();
		}

	}

}
