/*
 * Robolectric tests of automatic cleaning on the TestPhone fake, which setUp installs and which
 * holds call-log, SMS and clipboard data. Items picked in AutoCleanSetupActivity are saved as the
 * auto list, and the widget list is left untouched. A ReminderActivity interval sets or cancels a
 * repeating alarm and stores the interval. Firing that alarm makes ClearService clean only the
 * listed items. The screen-off mode has ClearService start an auto clean on each screen-off
 * broadcast.
 */
package mobi.rennovik.eraser;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanTest {
	private Context context;

	@Before
	public void setUp() {
		TestPhone.install();
		context = TestPhone.context();
	}

	private static void pick(ExpandableListView list, int group, int child) {
		// performItemClick takes a flat list position, so the group and child are packed and then
		// converted to one.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, flat);
	}

	@Test
	public void chosenItemsAreSavedAsTheAutoList() {
		// The "isAuto" extra "1" makes the screen edit the auto list, as its title and the saved
		// setting show.
		AutoCleanSetupActivity setup = Robolectric.buildActivity(AutoCleanSetupActivity.class,
				new Intent(context, AutoCleanSetupActivity.class).putExtra("isAuto", "1")).setup().get();
		assertEquals("Auto clean items", setup.getSupportActionBar().getTitle().toString());
		ExpandableListView list = (ExpandableListView) setup.findViewById(R.id.taskListview);
		pick(list, 0, 2); // clipboard
		pick(list, 1, 1); // missed calls
		// Received messages ask for confirmation first; the positive button confirms the pick, and
		// idling runs its handler.
		pick(list, 2, 1); // received messages: asks first
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not recommended", shadowOf(warning).getTitle().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setup.findViewById(R.id.ButtonKillTask).performClick();
		// The saved value joins the picks with commas in pick order, each with the "fk" prefix.
		assertEquals("fkcom.android.clipboard,fkcom.android.callog.missed,fkcom.android.sms.incoming",
				SettingActivity.getAutoClearPackageName(context));
		// Only the auto list changes; the widget list stays unset.
		assertNull(SettingActivity.getWidgetClearPackageName(context));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private static void choose(ReminderActivity reminder, int position) {
		((Spinner) reminder.findViewById(R.id.timespinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anIntervalFromOffSetsTheAlarmAndOffCancelsIt() {
		ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		// Position 3 gives 4 × 3600 × 1000 = 14,400,000 ms between alarms, and the stored interval
		// is in hours (4).
		choose(reminder, 3); // every 4 hours
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(4 * 3600 * 1000L, alarm.getIntervalMs());
		// The alarm's pending intent targets AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(4, SettingActivity.getAutoClearIntervalTime(context));

		assertTrue(ClearService.isAlarmRegistered(context));

		choose(reminder, 0); // off
		assertNull(alarms().getNextScheduledAlarm());
		assertFalse(ClearService.isAlarmRegistered(context));
		// Choosing off cancels the alarm and stores -1.
		assertEquals(-1, SettingActivity.getAutoClearIntervalTime(context));
	}

	@Test
	public void theAlarmCleansTheAutoList() throws Exception {
		// The auto list is saved directly, in a different order from the picks above; all three
		// items are still cleaned.
		SettingActivity.saveAutoClearPackageName(context,
				"fkcom.android.callog.missed,fkcom.android.sms.incoming,fkcom.android.clipboard");
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText("secret");
		// Schedules the alarm, so its pending intent can then be fired by hand.
		ClearService.setAlarmService(context, 1);
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		// Firing the alarm leads to a ClearService start with the auto-clear action, which is then
		// run by hand.
		Intent start = shadowOf((Application) context).getNextStartedService();
		assertEquals(Constants.ACTION_AUTO_CLEAR, start.getAction());
		Robolectric.buildService(ClearService.class, start).create().startCommand(0, 1);
		// The test waits for the completion toast before counting rows.
		TestPhone.idleUntil(() -> "History cleaned".equals(ShadowToast.getTextOfLatestToast()));
		// Type 3 rows are missed calls. They are all removed, while the other 4 calls remain.
		assertEquals(0, TestPhone.count("content://call_log/calls", "type=3"));
		assertEquals(4, TestPhone.count("content://call_log/calls", null));
		// The inbox is emptied, and the 2 other messages remain.
		assertEquals(0, TestPhone.count("content://sms/inbox", null));
		assertEquals(2, TestPhone.count("content://sms", null));
		// The clipboard text "secret" is replaced by an empty one.
		assertEquals("", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void whenScreenOffTheServiceCleansOnEveryScreenOff() {
		ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		choose(reminder, 1); // when the screen turns off
		Intent register = shadowOf((Application) context).getNextStartedService();
		assertEquals(Constants.ACTION_REGISTER_SCREEN_OFF, register.getAction());
		// The service has to process the register intent so its screen-off receiver is in place
		// before the broadcast.
		Robolectric.buildService(ClearService.class, register).create().startCommand(0, 1);

		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The screen-off broadcast leads to a start of the auto clean.
		assertEquals(Constants.ACTION_AUTO_CLEAR, shadowOf((Application) context).getNextStartedService().getAction());
	}
}
