/*
 * Robolectric tests of the residual-folder cleaner. setUp fills mounted external storage with
 * three folders and registers one installed package. Each test builds CleanResidualActivity
 * through scan() and then drives the list, the Clean button and the long-press menu, checking both
 * the screen and the files on disk. longPress always presses row 0 and then picks a menu entry by
 * position: 0 browses, 1 deletes after a confirmation, and 2 opens the market page.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import mobi.rennovik.common.app.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResidualTest {
	private File whatsApp;
	private File telegram;

	@Before
	public void setUp() throws IOException {
		TestPhone.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = new File(PathManager.getExternalStorageDirPath());
		// WhatsApp and Viber were removed and left their folders; Telegram is still installed
		write(new File(root, "viber/x.dat"), 100);
		whatsApp = new File(root, "WhatsApp");
		write(new File(whatsApp, "Media/a.jpg"), 2048);
		write(new File(whatsApp, "notes.txt"), 1024);
		telegram = new File(root, "Telegram");
		write(new File(telegram, "b.mp4"), 512);
		// Only Telegram's package is registered with the shadow package manager, so of the three
		// folders just WhatsApp and viber count as left behind.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "org.telegram.messenger";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(TestPhone.context().getPackageManager()).installPackage(installed);
	}

	/**
	 * Writes that many zero bytes and creates missing parents, so folder sizes are exact: WhatsApp
	 * totals 2048 + 1024 = 3072 bytes.
	 */
	private static void write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	private static CleanResidualActivity scan() {
		CleanResidualActivity screen = Robolectric.buildActivity(CleanResidualActivity.class).setup().get();
		// Runs the work the activity posted during setup, such as the scan's result, so the list
		// is filled before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static ListView list(CleanResidualActivity screen) {
		return (ListView) screen.findViewById(R.id.residual_list);
	}

	@Test
	public void listsOnlyFoldersOfRemovedApps() {
		ListView list = list(scan());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("viber", new File(((AppInfo) list.getAdapter().getItem(1)).getPath()).getName());
		AppInfo row = (AppInfo) list.getAdapter().getItem(0);
		assertEquals(whatsApp.getPath(), row.getPath());
		assertEquals("WhatsApp", row.getAppName());
		assertEquals("com.whatsapp", row.getPackageName());
		// 3072 bytes / 1024 = 3.00, shown with two decimals and a KB unit.
		assertEquals("3.00KB", row.getAppSizeStr());
	}

	@Test
	public void cleanDeletesTheSelectedFolder() {
		CleanResidualActivity screen = scan();
		screen.findViewById(R.id.CleanResidualButton).performClick();
		// With no row ticked the button only warns and deletes nothing.
		assertEquals("No item selected", ShadowToast.getTextOfLatestToast());

		ListView list = list(screen);
		list.performItemClick(null, 0, 0);
		// With one of two rows ticked, select-all stays unchecked, and the button counts the
		// ticked rows.
		assertFalse(((android.widget.CheckBox) screen.findViewById(R.id.ResidualBtnSelectAll)).isChecked());
		assertEquals("Clean(1)", ((TextView) screen.findViewById(R.id.CleanResidualButton)).getText().toString());
		screen.findViewById(R.id.CleanResidualButton).performClick();
		assertFalse(whatsApp.exists());
		// Telegram's folder sits under the same root but belongs to an installed package, so it
		// must survive the clean.
		assertTrue(telegram.exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	private static void longPress(CleanResidualActivity screen, int item) {
		ListView list = list(screen);
		// consumed, so the press doesn't also tick the row
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		// item is a position in the long-press menu, not in the residual list; the idle lets
		// whatever that entry posts run.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressBrowsesDeletesOrOpensTheMarket() {
		CleanResidualActivity screen = scan();
		longPress(screen, 0);
		Dialog browser = ShadowDialog.getLatestDialog();
		ListView files = browser.findViewById(R.id.browser_dialog_listview);
		// WhatsApp holds the Media folder and notes.txt, hence 2 entries.
		assertEquals(2, files.getAdapter().getCount());
		browser.findViewById(R.id.browse_up_id).performClick();
		assertEquals(3, files.getAdapter().getCount()); // the storage root's folders
		assertEquals(new File(PathManager.getExternalStorageDirPath()).getPath(),
				shadowOf(browser).getTitle().toString());
		browser.dismiss();

		longPress(screen, 2);
		// The market link carries the app's package and a referrer whose campaign is this app's
		// own package name.
		assertEquals("http://market.android.com/details?id=com.whatsapp&referrer=utm_source%3Dgoogle%26utm_medium%3D"
				+ "share%26utm_term%3Dsampleapps%26utm_campaign%3D" + screen.getPackageName(),
				shadowOf(screen).getNextStartedActivity().getData().toString());
		shadowOf(screen.getApplication()).checkActivities(true); // a phone with nothing to open it
		longPress(screen, 2);
		// With activity checking on, the start fails and nothing is recorded as started; the
		// screen must absorb that failure, since the test goes on.
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(screen.getApplication()).checkActivities(false);

		longPress(screen, 1);
		// Choosing delete only asks; the folder goes when the positive button is pressed.
		assertTrue(whatsApp.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(whatsApp.exists());
		assertEquals(1, list(screen).getAdapter().getCount());
	}

	@Test
	public void upFromAnEmptyFirstFolderListsItsParent() {
		CleanResidualActivity screen = scan();
		Utils.deleteFile(whatsApp);
		// The folder is recreated empty, so it still exists and the root still has three folders
		// to list after going up.
		whatsApp.mkdirs();
		longPress(screen, 0);
		// An empty folder warns but still opens the browser, whose up button must work from there.
		assertEquals("The folder is empty", ShadowToast.getTextOfLatestToast());
		Dialog browser = ShadowDialog.getLatestDialog();
		browser.findViewById(R.id.browse_up_id).performClick();
		assertEquals(3, ((ListView) browser.findViewById(R.id.browser_dialog_listview)).getAdapter().getCount());
	}

	@Test
	public void aCancelledLongPressDeleteLeavesTheRowUnticked() {
		CleanResidualActivity screen = scan();
		list(screen).performItemClick(null, 0, 0);
		longPress(screen, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the delete from the menu also clears the row's tick, and the button drops its
		// count.
		assertFalse(((AppInfo) list(screen).getAdapter().getItem(0)).isSelected());
		assertEquals("Clean", ((TextView) screen.findViewById(R.id.CleanResidualButton)).getText().toString());

		// Ticks row 1, viber, so the clean must remove only that folder and leave WhatsApp.
		list(screen).performItemClick(null, 1, 1);
		screen.findViewById(R.id.CleanResidualButton).performClick();
		assertTrue(whatsApp.exists());
		assertEquals(1, list(screen).getAdapter().getCount());
	}

	@Test
	public void storageThatCantBeListedScansAsEmpty() {
		File root = new File(PathManager.getExternalStorageDirPath());
		// Removes the storage root itself, so there is nothing to list.
		Utils.deleteFile(root);
		CleanResidualActivity screen = scan();
		assertEquals(0, list(screen).getAdapter().getCount());
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.no_file_clean).getVisibility());
	}
}
