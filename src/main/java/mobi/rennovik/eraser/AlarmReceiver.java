/*
 * Routes incoming broadcasts by action: interval alarms and widget clear requests start
 * ClearService with a matching action, boot completion restores the notification when settings
 * allow, and the stop-animation action halts the widget animation.
 */
package mobi.rennovik.eraser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A broadcast with no action matches no branch, so it is ignored.
		if (intent == null || intent.getAction() == null) {
			return;
		}

		Log.d("widget", "alarm receiver: " + intent);

		if (intent.getAction().equals("mobi.rennovik.eraser.ALARM_CLEAR_INTERVAL")) {
			ClearService.startService(context, "mobi.rennovik.eraser.action.AUTO_CLEAR");

		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			// On boot, the notification is restored only when both auto-run and notification
			// settings are on; with auto-run off the process exits.
			if (SettingActivity.enableAutoRun(context)) {
				if (SettingActivity.enableNotification(context)) {
					Utils.enableNotification(context);
				}
			} else {
				System.exit(0);
			}

		} else if (intent.getAction().equals("mobi.rennovik.eraser.action.WIDGET_CLEAR")) {
			ClearService.startService(context, "mobi.rennovik.eraser.action.WIDGET_CLEAR");

		} else if (intent.getAction().equals("mobi.rennovik.eraser.actioni.WIDGET_STOP_ANIMATION")) {
			Log.d("widget", "receive action stop widget");
			Widget.stopWidgetAnimation(context);
		}

	}

}
