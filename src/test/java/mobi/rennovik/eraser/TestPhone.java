package mobi.rennovik.eraser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.providers.PhoneDataProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The phone the tests run on: its call log, messages and contacts, and ways to wait for work. */
final class TestPhone {
	static final String ROWS = ""
			+ "contact|Alice|+15550100|3\n"
			+ "contact|Bob|+15550200|0\n"
			+ "call|+15550100|1|1000|60\n"
			+ "call|+15550100|1|2000|30\n"
			+ "call|+15550100|2|3000|10\n"
			+ "call|+15559999|3|4000|0\n"
			+ "call|-2|1|5000|20\n"
			+ "sms|+15550100|1|1000|hi\n"
			+ "sms|+15550100|1|2000|how are you\n"
			+ "sms|+15550100|2|3000|fine\n"
			+ "sms|+15559999|1|6000|you won\n"
			+ "sms|+15550200|3|4000|draft to bob\n"
			+ "mms|+15550300|1|5000|photo\n";

	private TestPhone() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the phone's providers with ROWS in them; AsyncTasks then run at once. */
	static ContentResolver install() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(PhoneDataProvider.class, PhoneDataProvider.AUTHORITIES);
		ContentResolver resolver = context().getContentResolver();
		try {
			PhoneDataProvider.load(resolver, new StringReader(ROWS));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return resolver;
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
