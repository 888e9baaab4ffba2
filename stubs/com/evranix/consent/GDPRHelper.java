package com.evranix.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the ad-consent SDK, which can't be had here: a plain dialog with the two choices,
 * whose answer goes to the listener. The colour the caller passes for the SDK's own dialog is not
 * used.
 */
public class GDPRHelper {

	public static void showConsentDialog(Activity activity, String color, final ConsentFormListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("May we show you ads based on your interests?")
				.setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConsentUpdate(ConsentStatus.PERSONALIZED);
					}
				})
				.setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConsentUpdate(ConsentStatus.NON_PERSONALIZED);
					}
				})
				.show();
	}
}
