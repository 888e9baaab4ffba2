/*
 * Switches the default SMS app to this app on API 19 and later, and back to the app recorded
 * before. A Flag object acts as a small state machine across activity pauses. setToDefault saves
 * the current default package, marks the flag WAIT_SET and opens the system change dialog. When
 * the caller's activity resumes, onResume reads the flag, resets it to INIT_PROGRESS and reacts to
 * whether this app became the default. While this app is the default, a persistent notification
 * with id KITKAT_NOTIFICATION leads to ResetDefaultActivity. prepareReset or back2MessagingApp
 * asks the system to restore the saved app.
 */
package mobi.rennovik.eraserpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.view.View;

import java.lang.reflect.Method;

import mobi.rennovik.eraserpro.vivid.Flag;
import mobi.rennovik.eraserpro.vivid.G;
import mobi.rennovik.eraserpro.vivid.SwitchDefaultDialog;

public class DefaultAppSwitcher {

    public interface OnSwitchEventLisntener {
        void onProcessedInit();

        void onProcessedWaitSet();

        void onProcessedWaitReset();
    }

    public final static int KITKAT_NOTIFICATION = 39;

    public static void prepareReset(Context context, Flag flag) {
        prepareReset(context, flag, 1000);
    }

    /**
     * postAtTime takes an absolute SystemClock.uptimeMillis value, so the default of 1000 is
     * already past and the reset runs on the next pass of the caller's looper. The calling thread
     * must have a Looper for new Handler() to work.
     */
    public static void prepareReset(final Context context, final Flag flag, long uptimeMillis) {
        if (DefaultAppSwitcher.isKITKAT() && isOurAppASDefault(context)) {

            Handler handler = new Handler();
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Setting WAIT_RESET before the change dialog opens lets onResume recognise
                    // the return from that dialog.
                    flag.setProgress(Flag.WAIT_RESET);
                    back2MessagingApp(context);
                }
            }, uptimeMillis);
        }
    }

    public static void postNotification(Context context) {
        G.l("DefaultAppSwitcher postNotification");
        if (isOurAppASDefault(context)) {
            String title = context.getString(R.string.kitkat_notification_title);
            String message = context.getString(R.string.kitkat_notification_message);
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String tickerText = context.getString(R.string.kitkat_notification_flash);
            Intent i = new Intent(context, ResetDefaultActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
            Notification notif = new Notification(R.drawable.notify_warning,
                    tickerText, System.currentTimeMillis());
            // FLAG_NO_CLEAR keeps the notification through clear-all, so it stays until
            // cancelNotification removes it by the same id.
            notif.flags |= Notification.FLAG_NO_CLEAR;
            notif.setLatestEventInfo(context, title, message, contentIntent);

            nm.notify(KITKAT_NOTIFICATION, notif);
        }
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(KITKAT_NOTIFICATION);
    }

    /**
     * Telephony.Sms.getDefaultSmsPackage is called through reflection. Where it is missing, or on
     * any exception, the result is null.
     */
    public static String getDefaultSmsPackage(Context context) {
        String packageName = null;
        Class smsClass;
        try {
            smsClass = Class.forName("android.provider.Telephony$Sms");
            if (smsClass != null) {
                Method method1 = smsClass.getMethod("getDefaultSmsPackage", Context.class);
                if (method1 != null) {
                    Object obj = method1.invoke(smsClass, context);
                    if (obj != null) {
                        packageName = (String) obj;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static void showSetOurAppAsDefaultDialog(final Context context, final Flag flag,
                                                    final View.OnClickListener negtive) {
        // If the user chose to skip the tip, the switch starts at once. Otherwise it waits for the
        // dialog's confirm click.
        if (SettingActivity.isIgnoreTipChangeDefault(context)) {
            setToDefault(context, flag);
        } else {
            final SwitchDefaultDialog dialog = new SwitchDefaultDialog(context);

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setToDefault(context, flag);
                }
            };
            dialog.setListener(l);
            dialog.show();
            // Shows the stored ignore-tip choice in the dialog's checkbox, after the dialog is
            // shown.
            dialog.setCheck(SettingActivity.isIgnoreTipChangeDefault(context));
        }
    }

    public static void back2MessagingApp(Context context) {
        if (isOurAppASDefault(context))
            setMessagingAppAsDefault(context);
    }

    private static void setMessagingAppAsDefault(Context context) {
        String name = SettingActivity.getMessagingAppName(context);
        // With no saved name nothing happens, and this app stays the default.
        if (name != null) {
            Intent intent = new Intent(
                    Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, name);
            context.startActivity(intent);
        }
    }

    private static void setToDefault(Context context, Flag flag) {
        flag.setProgress(Flag.WAIT_SET);
        String defaultSMSApp = getDefaultSmsPackage(context);
        // Nothing is requested when the current default is unknown or already this app, though the
        // flag is still WAIT_SET. Otherwise the old default is saved first, so
        // setMessagingAppAsDefault can restore it later.
        if (defaultSMSApp != null && !defaultSMSApp.equals(context.getPackageName())) {
            SettingActivity.setMessagingAppName(context, defaultSMSApp);
            Intent intent = new Intent(
                    Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
            context.startActivity(intent);
        }
    }

    public static boolean isNeedChange(Context context) {
        return DefaultAppSwitcher.isKITKAT() && !DefaultAppSwitcher.isOurAppASDefault(context);
    }

    public static boolean isOurAppASDefault(Context context) {
        String str = DefaultAppSwitcher.getDefaultSmsPackage(context);
        // the default SMS package may be unknown
        return context.getPackageName().equals(str);
    }

    public static boolean isKITKAT() {
        // Build.VERSION.SDK is a string. Greater than 18 means API 19 and up, and an unparsable
        // value becomes 0, which counts as older.
        return DefaultAppSwitcher.getSDKVersionNumber() > 18;
    }

    private static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    public static void onResume(Context context, Flag flag, OnSwitchEventLisntener l) {
        if (DefaultAppSwitcher.isKITKAT()) {

            // INIT only notifies the listener. WAIT_SET and WAIT_RESET both reset the flag to INIT
            // first, so a second resume does not repeat the handling.
            if (flag.isInitProgress()) {
                l.onProcessedInit();
            } else if (flag.isWaitSet()) {
                flag.setProgress(Flag.INIT_PROGRESS);
                // If the switch succeeded, the notification is posted and the listener is told. If
                // the user declined, the notification is only cancelled.
                if (DefaultAppSwitcher.isOurAppASDefault(context)) {
                    DefaultAppSwitcher.postNotification(context);
                    l.onProcessedWaitSet();
                } else {
                    DefaultAppSwitcher.cancelNotification(context);
                }
            } else if (flag.isWaitReset()) {
                flag.setProgress(Flag.INIT_PROGRESS);
                // The notification is cleared only when this app is no longer the default. The
                // listener is told either way.
                if (!DefaultAppSwitcher.isOurAppASDefault(context)) {
                    DefaultAppSwitcher.cancelNotification(context);
                }
                l.onProcessedWaitReset();
            }
        }
    }
}
