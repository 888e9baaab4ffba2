package mobi.rennovik.eraser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.android.providers.PhoneDataProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The phone the tests run on: its call log, messages and contacts, and ways to wait for work. */
final class TestPhone {
	private TestPhone() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the phone's providers with phone.txt in them; AsyncTasks then run at once. */
	static ContentResolver install() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		storage();
		Robolectric.setupContentProvider(PhoneDataProvider.class, PhoneDataProvider.AUTHORITIES);
		ContentResolver resolver = context().getContentResolver();
		try {
			PhoneDataProvider.load(resolver, new InputStreamReader(TestPhone.class.getResourceAsStream("/phone.txt")));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return resolver;
	}

	/** 16 GB of 4 kB blocks, a quarter free, for the phone and for its external storage. */
	static void storage() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1000000, 1000000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 1000000, 1000000);
	}

	static void acceptEula() {
		context().getSharedPreferences("eula", Context.MODE_PRIVATE).edit()
				.putBoolean("eula.accepted", true).commit();
	}

	static int count(String uri, String selection) {
		Cursor c = context().getContentResolver().query(Uri.parse(uri), null, selection, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** Turns the main screen to its SMS tab and waits for the tab's layout. */
	static SMSLayout smsTab(MainActivity main) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		idleUntil(() -> main.mSMSLayout != null);
		return main.mSMSLayout;
	}

	/** Runs the main looper until done holds, for work that other threads hand back to it. */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
