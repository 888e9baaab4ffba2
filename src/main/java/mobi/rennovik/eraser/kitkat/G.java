package mobi.rennovik.eraser.kitkat;

import android.util.Log;

/**
 * Trace logging for the default-SMS-app switch.
 */
public final class G {
	private static final String TAG = "Eraser";

	private G() {
	}

	/** A plain trace line. */
	public static void l(String msg) {
		Log.d(TAG, msg);
	}

	/** A line at error level. */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/** Records that an object was created. */
	public static void c(Object created) {
		Log.d(TAG, "created " + created.getClass().getName());
	}
}
