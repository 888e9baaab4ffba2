/*
 * Shows a license dialog read from the EULA asset until the user accepts, keeping the answer in a
 * private preferences file. show returns true at once when acceptance is stored and no forced show
 * was asked for. Otherwise it shows the dialog and returns false, and the answer arrives later:
 * agreeing stores true and calls the activity back if it implements OnEulaAgreedTo. Refusing, by
 * button or by cancelling the dialog, stores false and finishes the activity.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class Eula {
	interface OnEulaAgreedTo {
		void onEulaAgreedTo();
	}

	private static final String ASSET_EULA = "EULA";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	private static final String PREFERENCES_EULA = "eula";

	static boolean show(final Activity activity, boolean forceShow) {
		final SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCES_EULA, Activity.MODE_PRIVATE);
		// With forceShow the dialog opens even after acceptance, and refusing then clears the
		// stored acceptance.
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)
				&& !forceShow) {
			return true;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("License");
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_agree,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						accept(preferences);
						if (activity instanceof OnEulaAgreedTo) {
							((OnEulaAgreedTo) activity).onEulaAgreedTo();
						}
					}
				});
		builder.setNegativeButton(R.string.eula_refuse,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						refuse(activity);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				refuse(activity);
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
		return false;
	}

	private static void accept(final SharedPreferences preferences) {
		// commit writes synchronously, so the value is stored before the agree callback runs.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}

	private static void refuse(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCES_EULA, Activity.MODE_PRIVATE);
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, false).commit();
		activity.finish();
	}

	private static CharSequence readEula(final Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets()
					.open(ASSET_EULA)));
			String line;
			final StringBuilder buffer = new StringBuilder();
			// Each line gets a newline appended, including the last, so the text keeps its line
			// breaks.
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (final IOException e) {
			// If the asset cannot be read, the dialog shows an empty message instead of failing.
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	private static void closeStream(final Closeable stream) {
		// in is still null when opening the asset failed, which is why the null check is needed.
		if (stream != null) {
			try {
				stream.close();
			} catch (final IOException e) {
				// Ignore
			}
		}
	}
}
