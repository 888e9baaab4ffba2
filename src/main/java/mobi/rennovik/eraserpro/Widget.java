package mobi.rennovik.eraserpro;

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
		try {
			// Exceptions are swallowed so a failed update does not crash the broadcast.
			updateAppWidget(context, appWidgetManager, appWidgetIds);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts, such as update, before the custom
		// actions below are checked.
		super.onReceive(context, intent);
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.equals("mobi.rennovik.eraserpro.START_APP")) {
			try {
				Intent intentWidget = new Intent();
				// The class name is built from the package name, so MainActivity must sit directly
				// in that package.
				ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + ".MainActivity");
				intentWidget.setComponent(comp);
				// NEW_TASK is required when starting an activity from a receiver context.
				intentWidget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentWidget);
			} catch (Exception e) {
			}
		} else if (action.equals("mobi.rennovik.eraserpro.action.WIDGET_CLEAR")) {
			ClearService.startService(context, "mobi.rennovik.eraserpro.action.AUTO_CLEAR");
		}
	}

	public static void updateWidget(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName clockProvider = new ComponentName(context, Widget.class);
		// Empty when no widget is placed, in which case nothing is updated.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(clockProvider);
		updateAppWidget(context, appWidgetManager, appWidgetIds);
	}

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

		// A click either clears directly or opens the app, depending on the widget setting
		Intent intent;
		if (SettingActivity.getWidgetSettingValue(context)) {
			intent = new Intent("mobi.rennovik.eraserpro.action.WIDGET_CLEAR");
		} else {
			intent = new Intent("mobi.rennovik.eraserpro.START_APP");
		}

		// The two actions differ, so they produce separate PendingIntents even with request code
		// 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

		for (int appWidgetId : appWidgetIds) {
			// The same RemoteViews, click target included, is applied to every placed instance.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
