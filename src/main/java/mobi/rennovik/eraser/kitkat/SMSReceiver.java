/*
 * Broadcast receiver that, when DefaultAppSwitcher.isKITKAT() returns true, decodes the incoming
 * PDUs into SmsMessage objects and writes the message into the system SMS provider as an unread
 * inbox row. It implements VividFaceSql only to use that interface's URI and column names
 * unqualified. Exceptions inside the try, including a missing pdus extra, are caught and printed
 * rather than propagated.
 */
package mobi.rennovik.eraser.kitkat;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import mobi.rennovik.eraser.DefaultAppSwitcher;

public class SMSReceiver extends BroadcastReceiver implements Vivid.VividFaceSql {

	private static final String LOG_TAG = "SmsMessageReceiver";

	private ContentResolver mContentResolver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		G.e("SMSReceiver onReceive");
		if (DefaultAppSwitcher.isKITKAT()) {
			try {
				Log.e("action", intent.getAction());

				// The resolver is fetched on first use and then kept on this receiver instance.
				if (mContentResolver == null) {
					mContentResolver = context.getContentResolver();
				}

				Bundle extras = intent.getExtras();

				if (null != extras) {
					Object[] pdus = (Object[]) extras.get("pdus");

					// The parts of a multipart message are joined and stored as one row, with the
					// last part's details. A missing "pdus" extra throws and is caught below.
					StringBuilder body = new StringBuilder();
					for (int i = 0; i < pdus.length; i++) {

						SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);

						String from = message.getOriginatingAddress();
						String str = message.getMessageBody().toString();
						Log.i(LOG_TAG, "From: " + from + " message: " + str);
						body.append(str);
						// For a three-part message, i = 0 and 1 only append; at i = 2 the third
						// part is appended and the single insert runs.
						if (i < pdus.length - 1) {
							continue;
						}

						// Store the received message in the system inbox
						ContentValues cv = new ContentValues();
						cv.put(COL_ADDRESS, from);
						cv.put(COL_DATE, message.getTimestampMillis());
						cv.put(COL_PROTOCOL, message.getProtocolIdentifier());
						// read 0 marks the row unread, status -1 means no delivery status, and
						// type 1 is the inbox, matching the platform's SMS columns.
						cv.put(COL_READ, 0);
						cv.put(COL_STATUS, -1);
						cv.put(COL_TYPE, 1);
						cv.put(COL_REPLY_PATH_PRESENT, message.isReplyPathPresent() ? 1 : 0);
						// The subject is set only when the pseudo-subject is non-empty, which
						// leaves the column unset otherwise.
						if (message.getPseudoSubject().length() > 0) {
							cv.put(COL_SUBJECT, message.getPseudoSubject());
						}
						cv.put(COL_BODY, body.toString());

						cv.put(COL_SERVICE_CENTER, message.getServiceCenterAddress());

						mContentResolver.insert(ALL_SMS_URI, cv);

					}

				}

			} catch (Exception e) {
				G.e("SMSReceiver");
				e.printStackTrace();
			}

		}
	}

}
