/*
 * Robolectric tests of the settings screen and the screens it opens. Each test builds
 * SettingActivity or MainActivity, taps preference rows through tap(), and checks the intents,
 * notification, widget, dialogs and stored values that follow. Started activities are read one at
 * a time from Robolectric's queue. Where the flow goes on, the next screen is built from that
 * intent, so each result is seen as the next screen receives it.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context context;

	@Before
	public void setUp() {
		TestPhone.install();
		TestPhone.acceptEula();
		context = TestPhone.context();
	}

	@After
	public void tearDown() {
		// The JVM default locale is shared by every test in the run; resetting it keeps a language
		// picked here from reaching strings that other tests compare in English.
		Locale.setDefault(Locale.US);
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Taps the row of the preference with this key or title, as a user would. */
	private static void tap(SettingActivity settings, String keyOrTitle) {
		// This is the preference screen's own list, so only rows at its top level can be found
		// here.
		ListView list = settings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			// A row matches on its key or on its title text, which lets Follow us be tapped by its
			// title.
			if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(keyOrTitle + " not shown");
	}

	private Intent nextActivity(android.app.Activity activity) {
		// Removes and returns the oldest intent this activity started, or null; a second call
		// returns the next one.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensFromTheMenuAndItsCheckboxesAct() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu handler is called directly with a fake item carrying the settings id, so no
		// menu has to be inflated.
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SETTING_ID));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextActivity(main)).setup().get();
		assertEquals("Settings", settings.getToolbar().getTitle().toString());

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		tap(settings, "setting_notification");
		Notification ongoing = shadowOf(nm).getNotification(0);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(OldUIActivity.class.getName(),
				shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
		tap(settings, "setting_notification");
		assertNull(shadowOf(nm).getNotification(0));

		// The widget exists before the setting is tapped, so turning one tap on must re-render a
		// widget that is already placed.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(Widget.class, R.layout.widget);
		tap(settings, "setting_widget_one_tap_clean");
		shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.widget_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With one tap on, tapping the widget starts the clear service rather than the app, the
		// opposite of WidgetTest's default case.
		assertEquals(Constants.ACTION_WIDGET_CLEAR, shadowOf((Application) context).getNextStartedService().getAction());
	}

	@Test
	public void choosingALanguageRestartsInIt() {
		SettingActivity settings = open();
		tap(settings, "setting_language");
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		languages.getListView().performItemClick(null, 2, 2); // Deutsch
		shadowOf(Looper.getMainLooper()).idle();
		// The choice is stored first; the process is then killed and a relaunch intent is queued.
		assertEquals("de", SettingActivity.getLanguage(context));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		Intent relaunch = nextActivity(settings);
		// Following the relaunch through StartupActivity to MainActivity shows the German title,
		// so the stored language is applied at start.
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, relaunch).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextActivity(startup)).setup().get();
		assertEquals("Anrufliste", main.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void gdprChoiceTurnsAnalyticsOffForNonPersonalizedAds() {
		assertNull(open().findPreference("setting_gdpr"));

		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		SettingActivity settings = open();
		tap(settings, "setting_gdpr");
		// The negative button turns analytics collection off, and the test reads that flag from
		// Firebase Analytics' preference file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(context.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE)
				.getBoolean("collection_enabled", true));
	}

	@Test
	public void goToProOpensTheProVersionsMarketPage() {
		SettingActivity settings = open();
		tap(settings, "setting_goto_pro");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextActivity(settings)).setup().get();
		assertEquals("market://details?id=" + Constants.PRO_VERSION_PACKAGE_NAME,
				nextActivity(share).getData().toString());
		assertTrue(share.isFinishing());
	}

	@Test
	public void followUsTilesOpenTheirLinks() {
		SettingActivity settings = open();
		tap(settings, "Follow us");
		Intent follow = nextActivity(settings);
		String[] links = { "http://m.facebook.com/sampledevteam", "https://mobile.twitter.com/SAMPLE_DEV_TEAM",
				"https://plus.google.com/100000000000000000001" };
		for (int tile = 0; tile < 3; tile++) {
			// A new panel is built for each tile from the same intent, since every tile click
			// finishes its panel.
			FollowUsActivity panel = Robolectric.buildActivity(FollowUsActivity.class, follow).setup().get();
			ViewGroup root = (ViewGroup) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
			// The tiles sit in the second child of the panel's first row, one tile per child, and
			// the clickable view is each tile's first child; a change to the layout's nesting
			// breaks this path.
			ViewGroup line = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
			View tileView = ((ViewGroup) line.getChildAt(tile)).getChildAt(0);
			tileView.performClick();
			assertEquals(links[tile], nextActivity(panel).getData().toString());
			assertTrue(panel.isFinishing());
		}
	}

	@Test
	public void feedbackOffersRatingAndMail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Utils.sendFeedback(main);
		// One dialog carries both choices: positive rates the app on the market, and negative
		// mails support.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + context.getPackageName(), nextActivity(main).getData().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = nextActivity(main);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getData().toString());
	}

	@Test
	public void thePromotionCodeHidesGoToPro() {
		SettingActivity.setAppTurboEnabled(context, true);
		assertTrue(open().findPreference("setting_app_of_the_day") != null);
		SettingActivity.setAppTurboEnabled(context, false);
		// Turbo is off and the promotion code is stored with spaces around it; both pro rows must
		// still disappear, so the code is matched despite the padding.
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("setting_app_of_the_day", " AppOfTheDay ").commit();
		SettingActivity settings = open();
		assertNull(settings.findPreference("setting_goto_pro"));
		assertNull(settings.findPreference("setting_app_of_the_day"));
	}
}
