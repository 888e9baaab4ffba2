/*
 * Robolectric tests of the home-screen widget. setUp places one widget through the shadow widget
 * manager. tapWidget clicks its rendered layout and idles, so the activity or service it starts is
 * recorded. The tests set one-tap cleaning through the configuration screen or SettingActivity's
 * helpers, then check whether a tap opens StartupActivity or sends the clear action to
 * ClearService.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Context context;
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void setUp() {
		TestPhone.install();
		context = TestPhone.context();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		widgetId = widgets.createWidget(Widget.class, R.layout.widget);
	}

	private void tapWidget() {
		widgets.getViewFor(widgetId).findViewById(R.id.widget_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void configureSetsOneTapAndSaveUpdatesTheWidget() {
		// Built as the launcher would build it for a new widget, with the widget id in the
		// configure intent.
		WidgetSettingActivity config = Robolectric.buildActivity(WidgetSettingActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		// the licence shows at first, and again from its link
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		config.findViewById(R.id.widget_setting_eula_text).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		TextView desc = config.findViewById(R.id.widget_setting_one_tap_desc_text);
		assertEquals(0xff656565, desc.getCurrentTextColor());
		config.findViewById(R.id.select_layout).performClick();
		// Tapping the select row turns one tap on in the shared setting.
		assertTrue(SettingActivity.getWidgetSettingValue(context));

		// one tap is turned back off behind the screen's back; Save must still refresh the widget
		SettingActivity.toggleWidgetSettingValue(context);
		config.findViewById(R.id.save_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// The result names the widget, as a configure screen must for the launcher to keep the
		// widget.
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		tapWidget();
		// Opening the app shows that Save re-rendered the widget from the current setting, which
		// is off.
		assertEquals(StartupActivity.class.getName(),
				shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneTapCleansTheWidgetList() {
		// Stores which items one tap clears, the two entries this test checks later; the toggle
		// then turns one tap on from its default of off.
		SettingActivity.saveWidgetClearPackageName(context, "fkcom.android.callog.outgoing,fkcom.android.clipboard");
		SettingActivity.toggleWidgetSettingValue(context);
		// Re-renders the widget so its click carries the new setting.
		Widget.updateWidget(context);
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText("secret");
		tapWidget();

		Intent start = shadowOf((Application) context).getNextStartedService();
		assertEquals(Constants.ACTION_WIDGET_CLEAR, start.getAction());
		// Robolectric only records the start, so the service is created and given the recorded
		// intent by hand.
		Robolectric.buildService(ClearService.class, start).create().startCommand(0, 1);
		// The clean finishes on the main looper only after other threads hand it back, so the test
		// waits for its toast.
		TestPhone.idleUntil(() -> "History cleaned".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, TestPhone.count("content://call_log/calls", "type=2"));
		// Only outgoing calls go, and four calls of phone.txt remain.
		assertEquals(4, TestPhone.count("content://call_log/calls", null));
		assertEquals("", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void withoutOneTapTheWidgetOpensTheApp() {
		tapWidget();
		Intent open = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), open.getComponent().getClassName());
	}
}
