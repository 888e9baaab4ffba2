/*
 * Puts one click action on the home-screen widget and handles the click when it comes back as a
 * broadcast. updateAppWidget reads the widget setting and picks one of two actions. onReceive then
 * either starts StartupActivity or hands the clear request to ClearService. updateWidget lets
 * other code redraw every placed instance after that setting changes.
 */
package mobi.rennovik.eraser;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Any exception while building or pushing the views is dropped, so the widgets keep their
		// previous state.
		try {
			updateAppWidget(context, appWidgetManager, appWidgetIds);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call first routes the standard widget broadcasts, such as updates, to
		// onUpdate.
		super.onReceive(context, intent);
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.equals(Constants.ACTION_START_ACTIVITY)) {
			try {
				Intent intentWidget = new Intent();
				// Starts the app as its launcher icon does, so the old or new UI opens as chosen.
				ComponentName comp = new ComponentName(context, StartupActivity.class);
				intentWidget.setComponent(comp);
				// A receiver has no activity task of its own, so starting an activity from this
				// context needs FLAG_ACTIVITY_NEW_TASK.
				intentWidget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentWidget);
			} catch (Exception e) {
			}
		} else if (action.equals(Constants.ACTION_WIDGET_CLEAR)) {
			ClearService.startService(context, Constants.ACTION_WIDGET_CLEAR);
		}
	}

	/**
	 * Looks up every instance placed for this provider and rebuilds it, so a changed setting takes
	 * effect without waiting for a system update.
	 */
	public static void updateWidget(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName clockProvider = new ComponentName(context, Widget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(clockProvider);
		updateAppWidget(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Nothing animates the widget any more, so stopping shows it in its normal state.
	 */
	public static void stopWidgetAnimation(Context context) {
		updateWidget(context);
	}

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

		// A click either clears directly or opens the app, depending on the widget setting
		Intent intent;
		// The setting is read only here, so the click behaviour changes only when this method runs
		// again.
		if (SettingActivity.getWidgetSettingValue(context)) {
			intent = new Intent(Constants.ACTION_WIDGET_CLEAR);
		} else {
			intent = new Intent(Constants.ACTION_START_ACTIVITY);
		}

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

		// One RemoteViews is applied to every id, so all instances share the same click action; an
		// empty array updates nothing.
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
