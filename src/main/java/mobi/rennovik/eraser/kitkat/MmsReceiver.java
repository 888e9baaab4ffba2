/*
 * Accepts each broadcast delivered to it and returns at once, since onReceive takes no action on
 * the given context or intent.
 */
package mobi.rennovik.eraser.kitkat;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

/**
 * Implements VividFaceSql only to use its constants unqualified.
 */
public class MmsReceiver extends BroadcastReceiver implements Vivid.VividFaceSql {

	private static final String LOG_TAG = "SmsMessageReceiver";

	private ContentResolver mContentResolver = null;

	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
