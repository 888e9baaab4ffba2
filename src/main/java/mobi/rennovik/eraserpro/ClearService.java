/*
 * Runs history clearing on a background thread when asked and reports completion with a toast.
 * Callers start it through the static startService helpers with an action. An auto-clear or
 * widget-clear action starts a worker that calls HistoryLayout.autoClear. A register action
 * installs a screen-off receiver, which restarts the service with the auto-clear action each time
 * the screen turns off. The static alarm helpers schedule, look up or cancel a repeating broadcast
 * to AlarmReceiver, matched by request code 1 and ACTION_ALARM_NAME, so all three must build the
 * same intent. Below API 18, onCreate also tries to put the service in the foreground through
 * reflection.
 */
package mobi.rennovik.eraserpro;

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
    /**
     * Message codes for mHandler, sent with sendEmptyMessage.
     */
    public static final int SHOW_TOAST = 1 + (1 << 24);
    public static final int EXIT_SERVICE = 2 + (1 << 24);
    private static final String TAG = "ClearService";
    public boolean isClearing = false;
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{
            boolean.class};
    private static final Class<?>[] mSetForegroundSignature = new Class[]{
            boolean.class};
    private Method mStartForeground;
    private Method mStopForeground;
    private Method mSetForeground;
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private Object[] mSetForegroundArgs = new Object[1];
    /**
     * Screen-off broadcasts reach only receivers registered at runtime, which is why startReceive
     * registers this one in code. Each screen-off starts the service again with the auto-clear
     * action instead of clearing here on the main thread.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                startService(context, Constants.ACTION_AUTO_CLEAR);
            }
        }
    };
    /**
     * Prevents registering broadcastReceiver twice when the register action arrives more than
     * once.
     */
    boolean registeredScreenOff = false;
    /**
     * The service is constructed on the main thread, so this handler is bound to the main looper.
     * The worker posts here so that the toast and the service stop run on the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    Toast.makeText(ClearService.this,
                            getString(R.string.work_done), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case EXIT_SERVICE:
                    stopService(ClearService.this);
                    break;
            }

        }

    };

    public void startReceive() {
        if (!registeredScreenOff) {
            registeredScreenOff = true;
            IntentFilter intentFilter = new IntentFilter(
                    "android.intent.action.SCREEN_OFF");
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public void stopReceive() {
        if (registeredScreenOff) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Looks up the foreground methods by name so the class still works where they are absent.
        // A missing method leaves its field null and the compat methods fall back.
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);

        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }

        try {
            mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
        }
        startForegroundCompat();

        Log.d(TAG, "clear service onCreate");
    }

    void startForegroundCompat() {
        // Acts only below API 18; on newer platforms the service is never put in the foreground
        // here. When startForeground exists, it is called with notification id 1 and an empty
        // Notification, then the method returns. Otherwise setForeground(true) is tried.
        if (Build.VERSION.SDK_INT < 18) {
            // If we have the new startForeground API, then use it.
            if (mStartForeground != null) {
                Notification notification = new Notification();

                mStartForegroundArgs[0] = Integer.valueOf(1);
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
                // Should not happen.
            }
        }
    }

    /**
     * Mirrors startForegroundCompat for the same API range. It passes true to stopForeground so
     * the notification is removed, or calls setForeground(false) as the fallback.
     */
    void stopForegroundCompat() {
        if (Build.VERSION.SDK_INT < 18) {
            // If we have the new stopForeground API, then use it.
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
                // Should not happen.
            }
        }
    }

    private void clearInThread(final boolean widgetClear) {
        Thread ckThread = new Thread(null, new Runnable() {
            @Override
            public void run() {

                try {

                    // Gives the worker thread its own Looper, which Android requires before code
                    // on that thread creates a Handler or a Toast.
                    Looper.prepare();
                    HistoryLayout.autoClear(ClearService.this, widgetClear);
                    // Sent only if autoClear returns without throwing; a failure is printed and no
                    // toast appears. Each request starts a new "DoJob" thread, so overlapping
                    // requests clear at the same time.
                    mHandler.sendEmptyMessage(SHOW_TOAST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, "DoJob");
        ckThread.start();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A restart by the system, or a plain startService(Context) call, carries no action and is
        // ignored.
        if (intent == null || intent.getAction() == null)
            return;
        Log.d(TAG, intent.getAction());
        if (intent.getAction().equals(Constants.ACTION_AUTO_CLEAR)) {
            clearInThread(false);
        } else if (intent.getAction().equals(
                Constants.ACTION_REGISTER_SCREEN_OFF)) {
            startReceive();
        } else if (intent.getAction().equals(
                Constants.ACTION_WIDGET_CLEAR)){
            clearInThread(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopReceive();
        stopForegroundCompat();
    }


    /**
     * Starts the service without an action, so onStart does nothing beyond creating the service if
     * it is not running.
     */
    public static void startService(Context context) {
        Intent it = new Intent(context, ClearService.class);
        context.startService(it);
    }


    public static void startService(Context context, String intent) {
        Intent it = new Intent(context, ClearService.class);
        it.setAction(intent);
        context.startService(it);
    }

    public static void stopService(Context context) {

        Intent it = new Intent(context, ClearService.class);
        context.stopService(it);

    }

    /**
     * FLAG_NO_CREATE returns an existing matching PendingIntent or null. This reports whether one
     * with request code 1 and the alarm action exists, without creating one.
     */
    public static boolean isAlarmRegistered(Context ctx) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction(Constants.ACTION_ALARM_NAME);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            return true;
        }
        return false;
    }

    public static void setAlarmService(Context ctx, long periods) {

        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction(Constants.ACTION_ALARM_NAME);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent,
                PendingIntent.FLAG_NO_CREATE);
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        // Any existing alarm is cancelled first, so a period of 0 or less simply stops the
        // schedule.
        if (sender != null)
            am.cancel(sender);
        // 1000 * 3600 * hour
        if (periods > 0) {
            // Periods is a long count of hours, so the product uses long arithmetic. For 6 hours
            // it is 21,600,000 ms: the alarm first fires 6 hours from now, then every 6 hours,
            // waking the device.
            periods = 1000 * 3600 * periods;
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent before it
            // goes to setRepeating.
            sender = PendingIntent.getBroadcast(ctx, 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime
                    + periods, periods, sender);
        }
    }

    public static void cancelAlarmService(Context ctx) {

        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction(Constants.ACTION_ALARM_NAME);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent,
                PendingIntent.FLAG_NO_CREATE);
        SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        // When nothing is registered, the lookup returns null and this method does nothing.
        if (sender != null) {
            Log.d("clearService", "cancel alarm");
            am.cancel(sender);
            // so that the FLAG_NO_CREATE lookup no longer finds it
            sender.cancel();
        }

    }

}
