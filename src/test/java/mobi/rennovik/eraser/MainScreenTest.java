/*
 * Drives the main screen's two tabs against the phone that TestPhone.install sets up. It covers
 * the licence dialog on first start, the grouped call-log and message lists, their filter spinner,
 * ticking and deleting rows, and the option menu. The helpers read a list back as "name (count)"
 * strings and wait on the main looper until it shows the expected rows, because lists refill after
 * loads and deletes. MissingColumn puts providers in place whose cursors hide one column. Most
 * tests accept the licence first so its dialog does not cover the lists.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestPhone.install();
	}

	/**
	 * Going through StartupActivity lets the app's own routing pick the screen; MainActivity is
	 * then built from the intent it started.
	 */
	private MainActivity start() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** "name (count)" of each row the list shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Contact rows and overview rows use different view ids, so each row is read from
			// whichever pair it has; a row then reads like "+15559999 (1)".
			TextView name = row.findViewById(R.id.l_name) != null ? row.findViewById(R.id.l_name) : row.findViewById(R.id.c_name);
			TextView count = row.findViewById(R.id.l_count) != null ? row.findViewById(R.id.l_count) : row.findViewById(R.id.c_count);
			rows.add(name.getText() + " " + count.getText());
		}
		return rows;
	}

	private static void showsRows(ListView list, String... expected) {
		try {
			// When idleUntil gives up, assertEquals repeats the comparison so the failure shows
			// both the expected and the actual rows.
			TestPhone.idleUntil(() -> rows(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), rows(list));
		}
	}

	/**
	 * As these tests use it, position 0 shows all rows, 1 those with a contact name, 2 those
	 * without, and 3 the per-category overview.
	 */
	private static void filter(View layout, int position) {
		((Spinner) layout.findViewById(R.id.filter_list_spinner)).setSelection(position);
	}

	private static void tick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void startShowsTheEulaOverTheCallLogUntilAccepted() {
		MainActivity main = start();
		assertEquals("Call log", main.getSupportActionBar().getTitle().toString());
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("History Eraser - End User License Agreement"));
		// Acceptance is kept, so after the dialog record is reset a second start shows no licence.
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		MainActivity main = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The app finishes only after the looper runs the work the negative button posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void callLogIsGroupedFilteredAndDeleted() {
		TestPhone.acceptEula();
		MainActivity main = start();
		CallLogLayout layout = main.mCalllogLayout;
		ListView list = layout.findViewById(R.id.conversation_list);
		// newest first
		showsRows(list, "Private number (1)", "+15559999 (1)", "Alice (3)");

		filter(layout, 1);
		showsRows(list, "Alice (3)");
		filter(layout, 2);
		showsRows(list, "Private number (1)", "+15559999 (1)");
		filter(layout, 3);
		// The overview counts categories, not numbers: 3 incoming, 1 missed and 1 outgoing cover
		// the five calls listed above.
		showsRows(list, "Frequently called (1)", "Missed calls (1)", "Incoming calls (3)", "Outgoing calls (1)");

		filter(layout, 0);
		showsRows(list, "Private number (1)", "+15559999 (1)", "Alice (3)");
		tick(list, 0);
		tick(list, 2);
		// Rows 0 and 2 are the private number and the three-call contact, so two rows covering
		// four calls are ticked.
		assertEquals("2", ((TextView) layout.findViewById(R.id.selected_count)).getText().toString());
		layout.findViewById(R.id.clean_button).performClick();
		// With no confirmation shown, clean deletes at once, and of five calls only the one from
		// +15559999 is left.
		showsRows(list, "+15559999 (1)");
		assertEquals(1, TestPhone.count("content://call_log/calls", null));
		assertEquals(1, TestPhone.count("content://call_log/calls", "number='+15559999'"));
		// the overview counts what the phone holds now
		filter(layout, 3);
		// Only the missed category stays at 1, so that remaining call counts as missed.
		showsRows(list, "Frequently called (0)", "Missed calls (1)", "Incoming calls (0)", "Outgoing calls (0)");
	}

	@Test
	public void overviewDeleteThenReloadKeepsTheChosenFilter() {
		TestPhone.acceptEula();
		CallLogLayout layout = start().mCalllogLayout;
		ListView list = layout.findViewById(R.id.conversation_list);
		filter(layout, 3);
		showsRows(list, "Frequently called (1)", "Missed calls (1)", "Incoming calls (3)", "Outgoing calls (1)");
		// Row 1 of the overview is the missed-calls category; cleaning it leaves the other
		// categories unchanged.
		tick(list, 1);
		layout.findViewById(R.id.clean_button).performClick();
		showsRows(list, "Frequently called (1)", "Missed calls (0)", "Incoming calls (3)", "Outgoing calls (1)");

		filter(layout, 1);
		showsRows(list, "Alice (3)");
		// After the reload the display-mode label still matches the contacts filter chosen.
		assertEquals("Contacts", ((TextView) layout.findViewById(R.id.display_mode)).getText().toString());
	}

	@Test
	public void aTabWhoseViewWasDestroyedShowsItsLayoutAgain() {
		TestPhone.acceptEula();
		MainActivity main = start();
		TestPhone.smsTab(main);
		FragmentManager fm = main.getSupportFragmentManager();
		for (Fragment tab : fm.getFragments()) {
			// Detaching and re-attaching with commitNow destroys and recreates each tab's view at
			// once; both layouts must then have a parent again.
			fm.beginTransaction().detach(tab).commitNow();
			fm.beginTransaction().attach(tab).commitNow();
		}
		assertNotNull(main.mCalllogLayout.getParent());
		assertNotNull(main.mSMSLayout.getParent());
	}

	@Test
	public void nothingTickedShowsTheToast() {
		TestPhone.acceptEula();
		CallLogLayout layout = start().mCalllogLayout;
		layout.findViewById(R.id.clean_button).performClick();
		assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesAreListedFilteredAndDeleted() {
		TestPhone.acceptEula();
		// With the app as default SMS package, the delete below goes ahead without the role
		// dialog.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestPhone.context().getPackageName());
		MainActivity main = start();
		SMSLayout layout = TestPhone.smsTab(main);
		assertEquals("Messages", main.getSupportActionBar().getTitle().toString());
		ListView list = layout.findViewById(R.id.conversation_list);
		showsRows(list, "+15559999 (1)", "+15550300 (1)", "Bob (1)", "Alice (3)");

		filter(layout, 1);
		showsRows(list, "Bob (1)", "Alice (3)");
		tick(list, 0);
		tick(list, 1);
		// The two contact rows hold four texts, so the filtered list empties after the clean.
		layout.findViewById(R.id.clean_button).performClick();
		showsRows(list);
		// nothing is left to tick, so the check-all box is clear
		assertFalse(((CheckBox) layout.findViewById(R.id.check_all_button)).isChecked());
		assertEquals(0, TestPhone.count("content://sms", "address IN ('+15550100','+15550200')"));
		assertEquals(1, TestPhone.count("content://sms", null));
		assertEquals(1, TestPhone.count("content://mms", null));
		filter(layout, 3);
		// Before the delete there were five texts and one MMS; the one text and one MMS left are
		// both received, so only that category counts 2.
		showsRows(list, "Failed messages (0)", "Drafts (0)", "Received messages (2)", "Sent messages (0)");
	}

	/** The phone's providers, on a phone whose lists lack one column. */
	public static class MissingColumn extends PhoneDataProvider {
		/**
		 * Static because Robolectric creates the provider itself; phoneWithout sets it before
		 * registering, and each query reads its current value.
		 */
		static String missing;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor c = super.query(uri, projection, selection, args, order);
			// A null cursor passes through; otherwise the wrapper reports -1 for the hidden
			// column, as a cursor without it would, and leaves every other column alone.
			return c == null ? null : new CursorWrapper(c) {
				@Override
				public int getColumnIndex(String column) {
					return column.equals(missing) ? -1 : super.getColumnIndex(column);
				}
			};
		}
	}

	private static ContentResolver phoneWithout(String column) throws Exception {
		MissingColumn.missing = column;
		ContentResolver resolver = TestPhone.context().getContentResolver();
		// The subclass is registered for all PhoneDataProvider authorities before phone.txt is
		// loaded, so the data goes into it and every later query passes through the wrapper.
		Robolectric.setupContentProvider(MissingColumn.class, PhoneDataProvider.AUTHORITIES);
		PhoneDataProvider.load(resolver, new InputStreamReader(MainScreenTest.class.getResourceAsStream("/phone.txt")));
		return resolver;
	}

	@Test
	public void listsThatCantBeReadStayOnTheOverview() throws Exception {
		TestPhone.acceptEula();
		// With the date column hidden, both tabs must disable their filter spinner.
		phoneWithout("date");
		MainActivity main = start();
		SMSLayout sms = TestPhone.smsTab(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.mCalllogLayout.findViewById(R.id.filter_list_spinner).isEnabled());
		assertFalse(sms.findViewById(R.id.filter_list_spinner).isEnabled());
	}

	@Test
	public void withoutSnippetCharsetsMessagesAreListedFromTheirStores() throws Exception {
		TestPhone.acceptEula();
		ContentResolver resolver = phoneWithout("snippet_cs");
		// a second MMS of +15550300, and two MMS to Alice older than her texts
		PhoneDataProvider.load(resolver, new StringReader("mms|+15550300|1|1765000000000|older\n"
				+ "mms|+15550100|1|1765000100000|a\nmms|+15550100|2|1765000200000|b"));
		ContentValues mms = new ContentValues();
		mms.put("_id", 1000);
		mms.put("address", "+15550400");
		mms.put("msg_box", 1);
		mms.put("date", 1765000000000L);
		resolver.insert(Uri.parse("content://mms"), mms);

		ListView list = TestPhone.smsTab(start()).findViewById(R.id.conversation_list);
		// The counts include the extra MMS: 1 + 1 for +15550300, 3 + 2 for the contact, and a new
		// row for +15550400, which has only an MMS.
		showsRows(list, "+15559999 (1)", "+15550300 (2)", "Bob (1)", "Alice (5)", "+15550400 (1)");
	}

	@Test
	public void deletingAllMessagesLeavesTheOverviewAtZero() {
		TestPhone.acceptEula();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestPhone.context().getPackageName());
		SMSLayout layout = TestPhone.smsTab(start());
		ListView list = layout.findViewById(R.id.conversation_list);
		showsRows(list, "+15559999 (1)", "+15550300 (1)", "Bob (1)", "Alice (3)");
		layout.findViewById(R.id.check_all_button).performClick();
		layout.findViewById(R.id.clean_button).performClick();
		// Check-all then clean asks for confirmation first, and the positive button gives it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		showsRows(list);
		filter(layout, 3);
		showsRows(list, "Failed messages (0)", "Drafts (0)", "Received messages (0)", "Sent messages (0)");
	}

	@Test
	public void menuItemsDoWhatTheyName() {
		TestPhone.acceptEula();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		RoboMenu menu = new RoboMenu(main);
		// RoboMenu keeps the items onCreateOptionsMenu adds, so their titles can be read by id.
		main.onCreateOptionsMenu(menu);
		assertEquals("Feature", menu.findItem(MainActivity.MENU_FEATURE_ID).getTitle().toString());
		assertEquals("Switch UI", menu.findItem(MainActivity.MENU_SWITCH_ID).getTitle().toString());

		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SETTING_ID));
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_FEEDBACK_ID));
		assertEquals("Do you like History Eraser?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_ABOUT_ID));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("History Eraser v6.3.10\n"));

		// Switching the UI starts the old screen, finishes this one and stores the choice that
		// StartupActivity reads at the next start.
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SWITCH_ID));
		assertEquals(OldUIActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(SettingActivity.getSaveUseOldUIVersion(main));
	}
}
