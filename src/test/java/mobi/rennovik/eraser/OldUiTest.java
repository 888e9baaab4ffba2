/*
 * Tests the older screen that lists installed apps with search history, plus a cache row and a
 * clipboard row, and cleans the ticked rows. setUp installs a notes package whose
 * recent-suggestions provider holds two saved queries, records that package in the scan cache and
 * puts text on the clipboard. Helpers turn each list item into a "name: count info" string, find
 * rows by package name, and wait until the notes row shows two records, since the list fills after
 * the activity starts. ShadowProviderList lets one test list the providers of installed packages,
 * so a rescan can find two providers in one app.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.content.SearchRecentSuggestionsProvider;
import android.widget.ImageButton;
import android.widget.ListView;

import mobi.rennovik.common.app.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldUiTest {
	/**
	 * Provider authorities are this package name plus a suffix.
	 */
	static final String NOTES = "com.example.notes";

	/** A notes app's saved searches, served as Android's recent-suggestions providers serve them. */
	public static class Suggestions extends SearchRecentSuggestionsProvider {
		public Suggestions() {
			// The authority matches the one setUp registers, and DATABASE_MODE_QUERIES is the mode
			// bit the platform requires for recording recent queries.
			setupSuggestions(NOTES + ".suggest", DATABASE_MODE_QUERIES);
		}
	}

	/** A second suggestions provider of the notes app, with nothing in it. */
	public static class EmptySuggestions extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Same MIME type as a recent-suggestions provider, so both providers look alike to a
			// scan.
			return SearchManager.SUGGEST_MIME_TYPE;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An empty cursor with the id and query columns, so it reads as a provider with zero
			// records.
			return new MatrixCursor(new String[] { "_id", SearchManager.SUGGEST_COLUMN_QUERY });
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Context context;

	@Before
	public void setUp() {
		TestPhone.install();
		TestPhone.acceptEula();
		context = TestPhone.context();
		// The provider is registered before the inserts so both queries go into it, each with its
		// display text and the current time.
		Robolectric.setupContentProvider(Suggestions.class, NOTES + ".suggest");
		for (String query : new String[] { "pizza", "train times" }) {
			ContentValues v = new ContentValues();
			v.put("query", query);
			v.put("display1", query);
			v.put("date", System.currentTimeMillis());
			context.getContentResolver().insert(Uri.parse("content://" + NOTES + ".suggest/suggestions"), v);
		}
		// The package declares the suggestions provider, which ties the provider to the label
		// "Notes".
		installNotes(provider(Suggestions.class, ".suggest"));
		// an earlier scan found the notes app
		context.getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE).edit()
				.putString("suggestPackageNameCache", NOTES).commit();
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText("secret");
	}

	private static ProviderInfo provider(Class<?> cls, String suffix) {
		ProviderInfo provider = new ProviderInfo();
		provider.packageName = NOTES;
		provider.name = cls.getName();
		provider.authority = NOTES + suffix;
		provider.exported = true;
		provider.enabled = true;
		return provider;
	}

	private void installNotes(ProviderInfo... providers) {
		PackageInfo notes = new PackageInfo();
		notes.packageName = NOTES;
		// Label and versionName make up the "Notes v2.0" title checked by the long-press test.
		notes.versionName = "2.0";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = NOTES;
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		notes.providers = providers;
		shadowOf(context.getPackageManager()).installPackage(notes);
	}

	private static int suggestions(String authority) {
		return TestPhone.count("content://" + authority + "/suggestions", null);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AppInfo app = (AppInfo) list.getAdapter().getItem(i);
			// Details are added only when present, and the count only when not negative: 2 with
			// "search history records" gives "Notes: 2 search history records", while the
			// clipboard row shows no number, so its count is negative.
			rows.add(app.getAppName() + (app.getDetailsInfo() == null ? "" : ": " + (app.getDetailsCount() >= 0
					? app.getDetailsCount() + " " : "") + app.getDetailsInfo()));
		}
		return rows;
	}

	private static int position(ListView list, String packageName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first row with that package name wins; a missing one fails the test, naming the
			// package.
			if (((AppInfo) list.getAdapter().getItem(i)).getPackageName().equals(packageName)) {
				return i;
			}
		}
		throw new AssertionError(packageName + " not listed");
	}

	private OldUIActivity open() {
		OldUIActivity screen = Robolectric.buildActivity(OldUIActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.installed_app_list_view);
		// Wait for the notes row with its two queries, since the list is filled after setup.
		TestPhone.idleUntil(() -> rows(list).contains("Notes: 2 search history records"));
		return screen;
	}

	@Test
	public void theUiSwitchIsKeptAcrossStarts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switching from the main screen saves the choice, so the next StartupActivity must route
		// to OldUIActivity.
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SWITCH_ID));
		assertEquals(OldUIActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(OldUIActivity.class.getName(), next.getComponent().getClassName());

		OldUIActivity old = Robolectric.buildActivity(OldUIActivity.class, next).setup().get();
		assertEquals("History Eraser", old.getSupportActionBar().getTitle().toString());
		// The same menu id on the old screen switches back and finishes it; the last start shows
		// the choice was cleared.
		old.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_SWITCH_ID));
		assertEquals(MainActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
		assertTrue(old.isFinishing());

		startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsTheAppsHistoryTheCacheAndTheClipboard() {
		ListView list = (ListView) open().findViewById(R.id.installed_app_list_view);
		List<String> rows = rows(list);
		assertTrue(rows.toString(), rows.contains("Notes: 2 search history records"));
		assertTrue(rows.toString(), rows.contains("Clipboard: text in the clipboard"));
		// The cache row is keyed by this fixed name, and position() fails if it is absent.
		position(list, "fkcom.android.cache");
	}

	@Test
	public void theCacheSizeIsReportedAfterAnEarlierCleanAndWhenSizesCantBeRead() {
		List<Long> sizes = new ArrayList<>();
		CacheManager cache = CacheManager.getCacheManagerInstance(context);
		// Callbacks go on the shared instance; only finished sizes are collected.
		cache.ChangeCallBack(new CacheManager.Callbacks() {
			public void finishedFetchCacheSize(long size) {
				sizes.add(size);
			}

			public void reportFetchingCacheSize(long size) {
			}
		});
		cache.interruptGetCacheSize(); // as a cache clean does, with no fetch running
		cache.getCacheSizeThread(); // no package's size can be read here
		// A single report of 0 means the fetch still finished after the interrupt, and unreadable
		// sizes added nothing.
		assertEquals(Arrays.asList(0L), sizes);
	}

	@Test
	public void cleanClearsTheSelectedRowsAndRemembersThem() {
		OldUIActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.installed_app_list_view);
		// With nothing ticked, this button only shows the toast.
		screen.findViewById(R.id.backup_button).performClick();
		assertEquals("No item selected", ShadowToast.getTextOfLatestToast());

		for (String pkg : new String[] { NOTES, "fkcom.android.clipboard" }) {
			int i = position(list, pkg);
			// Rows are ticked by package name, whatever their order in the list.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		screen.findViewById(R.id.backup_button).performClick();
		// The clean does not finish within the click, so wait until the queries are gone and the
		// cleaned names are saved.
		TestPhone.idleUntil(() -> suggestions(NOTES + ".suggest") == 0
				&& SettingActivity.getLastClearPackageName(context) != null);
		assertEquals("", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// The saved value joins the cleaned package names with commas.
		assertEquals(NOTES + ",fkcom.android.clipboard", SettingActivity.getLastClearPackageName(context));
	}

	@Test
	public void checkAllTogglesEverySelectableRow() {
		OldUIActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.installed_app_list_view);
		ImageButton checkAll = (ImageButton) screen.findViewById(R.id.installed_apps_check_all_button);
		// The first press selects every row and the second clears them all.
		checkAll.performClick();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(((AppInfo) list.getAdapter().getItem(i)).isSelected());
		}
		checkAll.performClick();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertFalse(((AppInfo) list.getAdapter().getItem(i)).isSelected());
		}
	}

	@Test
	public void longPressShowsTheRowsHistoryAndCleansIt() {
		OldUIActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.installed_app_list_view);
		int i = position(list, NOTES);
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title joins the label and versionName set in installNotes, and the dialog lists one
		// entry per saved query.
		assertEquals("Notes v2.0", shadowOf(dialog).getTitle().toString());
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Confirming cleans this app's history; after idling, the provider is empty and the same
		// row shows 0.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, suggestions(NOTES + ".suggest"));
		assertEquals("Notes: 0 search history records", rows(list).get(i));
	}

	@Test
	public void playServicesAndGoogleSettingsEachHaveARowThatOpensTheirScreen() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		gms.applicationInfo.nonLocalizedLabel = "Google Play services";
		ActivityInfo settings = new ActivityInfo();
		settings.packageName = gms.packageName;
		settings.name = Constants.GOOGLE_SETTING_ACTIVITY;
		settings.nonLocalizedLabel = "Google Settings";
		settings.applicationInfo = gms.applicationInfo;
		// The gms package gets one activity whose class is the settings constant, so the list
		// should gain a row for the package and one for that activity.
		gms.activities = new ActivityInfo[] { settings };
		shadowOf(context.getPackageManager()).installPackage(gms);

		OldUIActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.installed_app_list_view);
		assertTrue(rows(list).containsAll(Arrays.asList("Google Play services", "Google Settings")));
		// Each pair holds the key position() matches and the activity that row must start: the
		// package row opens the service-manager activity, and the settings row is keyed by the
		// activity's own name.
		String[][] rowOpens = { { "com.google.android.gms", Constants.GOOGLE_SERVICE_MANAGER_ACTIVITY },
				{ Constants.GOOGLE_SETTING_ACTIVITY, Constants.GOOGLE_SETTING_ACTIVITY } };
		for (String[] row : rowOpens) {
			int i = position(list, row[0]);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(row[1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The providers of the installed apps, which Robolectric's package manager doesn't list. */
	@Implements(ApplicationPackageManager.class)
	public static class ShadowProviderList extends ShadowApplicationPackageManager {
		@Implementation
		protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
			List<ProviderInfo> all = new ArrayList<>();
			// Collects the providers of every installed package read with GET_PROVIDERS;
			// processName, uid and flags are ignored, and packages without providers are skipped.
			for (PackageInfo p : TestPhone.context().getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
				if (p.providers != null) {
					all.addAll(Arrays.asList(p.providers));
				}
			}
			return all;
		}
	}

	@Test
	@Config(shadows = ShadowProviderList.class)
	public void rescanMergesTwoProvidersOfOneApp() {
		Robolectric.setupContentProvider(EmptySuggestions.class, NOTES + ".empty");
		// Notes now declares the empty provider before the one holding two queries, both under one
		// package.
		installNotes(provider(EmptySuggestions.class, ".empty"), provider(Suggestions.class, ".suggest"));
		OldUIActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.installed_app_list_view);
		// After the rescan the notes row must still report two records, so the empty provider does
		// not replace the other one.
		screen.findViewById(R.id.installed_apps_refresh_button).performClick();
		TestPhone.idleUntil(() -> rows(list).contains("Notes: 2 search history records")
				&& rows(list).contains("Clipboard: text in the clipboard"));

		int i = position(list, NOTES);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		screen.findViewById(R.id.backup_button).performClick();
		// Cleaning the merged row must empty the provider that holds the queries.
		TestPhone.idleUntil(() -> suggestions(NOTES + ".suggest") == 0);
	}
}
