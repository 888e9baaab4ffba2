package mobi.rennovik.eraserpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A custom receiver deal with alarm intent. Starts the auto clear when receive the alarm,
 * enables the status bar notification when the system is booted up, and starts the
 * widget clear on the widget action.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm starts an automatic clear through ClearService.
		if (intent.getAction().equals("mobi.rennovik.eraserpro.ALARM_CLEAR_INTERVAL")) {	
			ClearService.startService(context, "mobi.rennovik.eraserpro.action.AUTO_CLEAR");
		} else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			// On boot, the process exits right away unless auto run is enabled. The notification
			// is shown only when it is also enabled.
			if (SettingActivity.enableAutoRun(context)) {
				if (SettingActivity.enableNotification(context)) {
					Utils.enableNotification(context);
				}
			} else {
				System.exit(0);
			}
		} else if (intent.getAction().equals("mobi.rennovik.eraserpro.action.WIDGET_CLEAR")) {
			// The widget action starts a clear with its own action name.
			ClearService.startService(context, "mobi.rennovik.eraserpro.action.WIDGET_CLEAR");
		}
	}
}
