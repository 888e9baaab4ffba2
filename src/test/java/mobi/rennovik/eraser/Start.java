/*
 * A single Robolectric run that plays the app once and reports on it. It prepares providers and
 * storage, launches StartupActivity and builds whatever activity that one started, then lets the
 * looper run for a while. The report walks the decor view for the tab strip, for on-screen lists
 * and for texts outside both, then dumps a dialog if one is showing. For the PNG, the dialog is
 * drawn over the screen.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.PhoneDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (test runs leave it out): Robolectric is the phone. It registers the phone
 * stand-in with the rows of -Drows, starts StartupActivity as the launcher icon would, follows the
 * screen that opens and prints what it shows; with -Dpng it also draws the screen into that file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(PhoneDataProvider.class, PhoneDataProvider.AUTHORITIES);
		// Unlike TestPhone.install, this leaves AsyncTasks on their normal executor, which is why
		// the screen is given time below.
		TestPhone.storage();
		// With no -Drows the providers start empty.
		String rows = System.getProperty("rows", "");
		if (!rows.isEmpty()) {
			try (FileReader in = new FileReader(rows)) {
				PhoneDataProvider.load(TestPhone.context().getContentResolver(), in);
			}
		}

		Activity startup = Robolectric.buildActivity(StartupActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		// The started screen's class is loaded by name from the intent, so whichever screen
		// StartupActivity chooses is built with that intent.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// 100 rounds of idling with 20 ms sleeps give background work about two seconds of wall
		// time to post its results.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		// AppCompat screens keep their title in the support action bar.
		CharSequence title = screen instanceof AppCompatActivity
				? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
		System.out.println("title: " + title);
		View tabs = root.findViewById(R.id.indicator);
		if (tabs != null) {
			System.out.println("tabs: " + String.join(" | ", texts(tabs)));
		}
		for (ListView list : lists(root, new ArrayList<ListView>())) {
			System.out.println("list:");
			// The child views are only the rows laid out on screen, not every adapter item.
			for (int i = 0; i < list.getChildCount(); i++) {
				System.out.println("  " + String.join(" | ", texts(list.getChildAt(i))));
			}
		}
		for (View other : visibleOutsideLists(root, new ArrayList<View>())) {
			// The cast holds because visibleOutsideLists adds only TextViews, buttons included.
			System.out.println("shows: " + ((TextView) other).getText());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			for (String text : texts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}

		String png = System.getProperty("png", "");
		if (!png.isEmpty()) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			if (dialog != null && dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				// Centres the dialog window on the screen: a 1080×1920 root and an 800×600 dialog
				// give a shift of (140, 660).
				canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
			}
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("drawn: " + png);
		}
	}

	private static boolean onScreen(View view) {
		// A view counts only if it and its ancestors are visible and some part of it lies inside
		// the window.
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The texts a view shows, in layout order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden view and everything under it yield nothing, and so does a TextView with empty
		// text.
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static List<ListView> lists(View view, List<ListView> found) {
		// A ListView that is not on screen falls to the next branch and is searched like any other
		// group, so on-screen lists inside it are still found.
		if (view instanceof ListView && onScreen(view)) {
			found.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Texts and buttons on screen outside the lists and the tab strip. */
	private static List<View> visibleOutsideLists(View view, List<View> found) {
		// Lists and the tab strip are printed separately, so the walk stops at them and their
		// texts are not printed twice.
		if (view instanceof ListView || view.getId() == R.id.indicator) {
			return found;
		}
		if (view instanceof TextView && onScreen(view) && ((TextView) view).getText().length() > 0) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleOutsideLists(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}
}
