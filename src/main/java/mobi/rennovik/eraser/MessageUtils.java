/*
 * Wraps the Android SMS, MMS, call-log and contacts content providers with static helpers that
 * count, look up and delete rows, plus a few UI helpers for toasts, logging and a confirm dialog.
 * Counting and deletion methods pick a provider folder or call type from an integer code, query or
 * delete through the ContentResolver, and mostly swallow exceptions so callers get 0, -1, null or
 * false instead. Address-to-name and address-to-contact lookups share a lazily built static cache
 * filled by getAddressTable, which keys phone numbers by their last 8 digits. initMessageUtils
 * drops that cache so the next lookup rebuilds it. Message deletions keep locked messages on SDK
 * levels above 4 unless the setting allows deleting them.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MessageUtils {

	/**
	 * Base provider URIs; deleteSMSForURI appends each row _id to these to delete single messages.
	 */
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");


	/**
	 * SMS folder URIs used by the count and delete-by-type methods, each queried or deleted as a
	 * whole.
	 */
	public static final Uri DRAFT_URI = Uri.parse("content://sms/draft");
	public static final Uri SENT_URI = Uri.parse("content://sms/sent");
	public static final Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
	public static final Uri UNDELIVERED = Uri.parse("content://sms/undelivered");
	public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	public static final Uri FAILED_URI = Uri.parse("content://sms/failed");


	/**
	 * MMS folder URIs paired with the SMS folders above in loadSmsAndMmsCountByType and the delete
	 * helpers.
	 */
	public static final Uri MMS_DRAFT_URI = Uri.parse("content://mms/drafts");
	public static final Uri MMS_SENT_URI = Uri.parse("content://mms/sent");
	public static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");
	public static final Uri MMS_FAILED_URI = Uri.parse("content://mms/outbox");


	/**
	 * Conversation list URI; the per-thread URIs below are built by appending a thread id to the
	 * same path.
	 */
	public static final Uri sAllThreadsUri = Uri
			.parse("content://mms-sms/conversations");

	/**
	 * Counts SMS rows whose thread_id equals threadId by taking the cursor size, and logs the id
	 * when the thread has none. Returns 0 when the query yields no cursor or throws.
	 */
	public static int getSmsNumFromThreadId(Context context, int threadId) {
		int count = 0;
		String selection = "thread_id =" + threadId;
		Uri uri_sms = Uri.parse("content://sms/");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri_sms, null, selection, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				if (count == 0) {
					l(threadId + ":" + threadId);
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}


		return count;

	}

	/**
	 * Same count as getSmsNumFromThreadId but against the MMS provider, fetching only _id since
	 * only the row count is used; any exception yields 0.
	 */
	public static int getMmsNumFromThreadId(Context context, int threadId) {
		int re = 0;
		String selection = "thread_id =" + threadId;
		Uri uri_mms = Uri.parse("content://mms/");
		Cursor curs = null;
		try {

			curs = context.getContentResolver().query(uri_mms, new String[]{"_id",}, selection, null, null);

			if (curs != null) {
				re = curs.getCount();
			}
			return re;
		} catch (Exception e) {
		} finally {
			if (curs != null) {
				curs.close();
			}
		}

		return re;
	}


	/**
	 * Counts call-log entries whose NUMBER equals address exactly, passed as a bound selection
	 * argument, so a number stored with different formatting such as dashes does not match. Errors
	 * are printed and give 0.
	 */
	public static int geCalllogNumberFromAddress(Context context, String address) {
		int count = 0;
		String selection = CallLog.Calls.NUMBER + "=?";
		String[] args = {address};

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					null,
					selection,
					args,
					null);

			if (cursor != null) {
				count = cursor.getCount();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Like geCalllogNumberFromAddress but matches the cached contact name stored with each call
	 * entry.
	 */
	public static int geCalllogNumberFromName(Context context, String name) {
		int count = 0;
		String selection = CallLog.Calls.CACHED_NAME + "=?";
		String[] args = {name};

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					null, selection, args, null);

			if (cursor != null) {
				count = cursor.getCount();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Returns the address of MMS message id from its addr sub-table, scanning every row. A row
	 * whose address parses as a number once dashes are removed overwrites the result, so the last
	 * numeric address wins; a non-numeric address is kept only if nothing was chosen yet. Returns
	 * null when no row has an address.
	 */
	public static String getMmsAddressNumber(Context context, int id) {
		String mmsAddress = null;
		String selectionAdd = new String("msg_id=" + id);
		String uriStr = MessageFormat.format("content://mms/{0}/addr", String.valueOf(id));
		Uri uriAddress = Uri.parse(uriStr);
		Cursor cAdd = context.getContentResolver().query(uriAddress, null,
				selectionAdd, null, null);
		if (cAdd != null && cAdd.moveToFirst()) {
			do {

				String number = cAdd.getString(cAdd.getColumnIndex("address"));
				if (number != null) {
					// numeric addresses win; any other address is only kept as a fallback
					try {
						Long.parseLong(number.replace("-", ""));
						mmsAddress = number;
					} catch (NumberFormatException nfe) {
						if (mmsAddress == null) {
							mmsAddress = number;
						}
					}
				}
			} while (cAdd.moveToNext());
		}
		if (cAdd != null) {
			cAdd.close();
		}
		return mmsAddress;
	}


	/**
	 * Reads the MMS part with this id as UTF-8 text line by line and joins the lines without
	 * separators, so line breaks in the part are lost. An IOException returns whatever was read so
	 * far, possibly an empty string.
	 */
	public static String getMmsText(Context context, String id) {
		Uri partURI = Uri.parse("content://mms/part/" + id);
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		try {
			is = context.getContentResolver().openInputStream(partURI);
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				String temp = reader.readLine();
				while (temp != null) {
					sb.append(temp);
					temp = reader.readLine();
				}
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Opens conversation threadId in whichever app handles VIEW on the mms-sms conversation URI;
	 * NEW_TASK is added so a context that is not an Activity can start it.
	 */
	static void openConversationByIntent(Context context, int threadId) {
		Uri uri = Uri.parse("content://mms-sms/conversations/" + threadId);
		Intent myintent = new Intent("android.intent.action.VIEW", uri);
		myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myintent);
	}

	/**
	 * Deletes the whole conversation threadId through the combined mms-sms provider and returns
	 * the provider's row count, or 0 if the delete throws.
	 */
	static int deleteSmsOrMms(Context context, int threadId) {
		Uri uri = Uri.parse("content://mms-sms/conversations/" + threadId);

		String whereString = null;

		// On SDK levels above 4 locked messages are kept unless the setting allows deleting them;
		// on older levels no filter is applied.
		if(Utils.getSDKVersionNumber() > 4) {
			if(!SettingActivity.enableDelLockedSMS(context)) {
				whereString = "locked=0";
			}
		}
		int ret = 0;
		try {
			ret = context.getContentResolver().delete(uri, whereString, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Resets times_contacted to 0 for every contact whose display_name equals name, clearing its
	 * frequent-contact count; failures are ignored.
	 */
	static void deleteFrequentContactDataByName(Context context, String name) {
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		ContentValues values = new ContentValues();
		values.clear();
		values.put("times_contacted", 0);
		try {
			context.getContentResolver().update(uri, values,
					"display_name=?", new String[]{name});
		} catch (Exception ex) {
			// no thing to do
		}
	}

	/**
	 * Looks up the first contact matching a phone number through PhoneLookup and returns its
	 * display name, column 1 of the projection. Returns null for a null or empty number, no match,
	 * or an error.
	 */
	public static String getContactNameFromAddress(Context context, String addressoffree) {

		String[] projection = new String[]{
				Phone._ID,
				Phone.DISPLAY_NAME,
				Phone.LOOKUP_KEY,
				Phone.PHOTO_ID};

		String name;
		String contactInfor[] = new String[4];

		if (addressoffree != null && addressoffree.length() > 0) {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, addressoffree);
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					name = cursor.getString(1);
					contactInfor[0] = cursor.getString(0);
					contactInfor[1] = cursor.getString(1);
					contactInfor[2] = cursor.getString(2);
					contactInfor[3] =cursor.getString(3);
					cursor.close();
					return name;
				} else
					return null;
			} catch (Exception exception) {
				exception.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Deletes call-log rows whose NUMBER equals address and returns how many were removed, or 0 on
	 * error.
	 */
	static int deleteCallLogByAddress(Context context, String address) {
		try {
			return context.getContentResolver().delete(
					CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?",
					new String[]{address});
		} catch (Exception ex) {
			// no thing to do
		}

		return 0;
	}

	/**
	 * Same as deleteCallLogByAddress but matched on the cached contact name.
	 */
	static int deleteCallLogByName(Context context, String name) {
		try {
			return context.getContentResolver().delete(
					CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME + "=?",
					new String[]{name});
		} catch (Exception ex) {
			// no thing to do
		}

		return 0;
	}

	/**
	 * Cache built by getAddressTable mapping a canonical-address _id to the display name of a
	 * contact whose number matched that address.
	 */
	static Map<String, Object> mapId2Name;
	/**
	 * Canonical-address _id to the raw address text.
	 */
	static Map<String, Object> mapId2Address;
	/**
	 * Normalized number, at most its last 8 characters, to contact id boxed as an Integer.
	 */
	static Map<String, Object> mapAddress2ContactsID;
	/**
	 * Set at the start of getAddressTable so the tables are built once until initMessageUtils
	 * resets it.
	 */
	static boolean addressTableLoaded = false;
	/**
	 * Drops the cache; the next lookup through any getter rebuilds all three maps from the
	 * providers.
	 */
	public static void initMessageUtils() {
		mapId2Name = null;
		mapId2Address = null;
		mapAddress2ContactsID = null;
		addressTableLoaded = false;
	}

	/**
	 * Finds a contact id for a phone number through the cached table. Dashes and spaces are
	 * removed and, if more than 7 characters remain, only the last 8 are kept: 138-0013-8000
	 * becomes 13800138000 and then the key 00138000, while a 5-digit number stays whole. Returns
	 * -1 for null input, no match or a value that is not an integer.
	 */
	public static int getContactIdFromAddressNew(Context context, String addressStr) {
		if (mapAddress2ContactsID == null) {
			getAddressTable(context);
		}
		if (addressStr == null) {
			return -1;
		} else {
			addressStr = addressStr.replace("-", "").replace(" ", "");
			if (addressStr.length() > 7) {
				addressStr = addressStr.substring(addressStr.length() - 8,
						addressStr.length());
			}
			Object contactObj = mapAddress2ContactsID.get(addressStr);
			try {
				if (contactObj != null) {
					return Integer.valueOf(contactObj.toString());
				} else {
					return -1;
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				return -1;
			}
		}
	}



	/**
	 * Returns the contact name cached for a canonical-address id, or null when the id is null or
	 * no contact number matched its address.
	 */
	static String getNameFromId(Context context, String threadId) {
		if (mapId2Name == null) {
			getAddressTable(context);
		}
		if (threadId == null) {
			return null;
		}
		return (String) mapId2Name.get(threadId);
	}

	/**
	 * Returns the raw address text cached for a canonical-address id, or null when the id is null
	 * or unknown.
	 */
	static String getAddressFromId(Context context, String threadId) {
		if (mapId2Address == null) {
			getAddressTable(context);
		}
		if (threadId == null) {
			return null;
		}
		return (String) mapId2Address.get(threadId);
	}

	/**
	 * Builds the three cache maps in two passes: canonical addresses first fill id-to-address and
	 * a local normalized-address-to-id map, then every contact phone number, normalized the same
	 * way, is recorded against its contact id and, when it matches a canonical address, gives that
	 * id the contact's name. Because the loaded flag is set before querying, a failed query leaves
	 * the maps partly or wholly empty and they are not rebuilt until initMessageUtils runs.
	 */
	synchronized static void getAddressTable(Context context) {
		if(addressTableLoaded) return;
		addressTableLoaded = true;
		Map<String, Object> mapAddress2Id = new HashMap<String, Object>();

		mapId2Name = new HashMap<String, Object>();
		mapId2Address = new HashMap<String, Object>();
		mapAddress2ContactsID = new HashMap<String, Object>();

		Cursor cursor = null;
		try {
			Uri contentUri = Uri.parse("content://mms-sms/canonical-addresses");
			cursor = context.getContentResolver()
					.query(contentUri, null, null, null, null);


			if (cursor != null) {
				if (cursor.moveToFirst()) {

					do {

						String address = cursor.getString(cursor
								.getColumnIndex("address"));
						String threadId = cursor.getString(cursor
								.getColumnIndex("_id"));

						// Empty addresses are skipped; when two addresses share the same last 8
						// digits, the later row's id replaces the earlier one in the local map.
						if (address != null && address.length() > 0) {
							mapId2Address.put(threadId, address);

							// addresses are matched on their last 8 digits
							address = address.replace("-", "").replace(" ", "");
							if (address.length() > 7) {
								address = address.substring(
										address.length() - 8, address.length());
							}

							mapAddress2Id.put(address, threadId);
						}

					} while (cursor.moveToNext());

				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		ContentResolver resolver = context.getContentResolver();
		String[] PHONES_PROJECTION = new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };

		Cursor phoneCursor = null;
		try {

			phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
					null, null, null);
			if (phoneCursor != null) {
				if (phoneCursor.moveToFirst()) {
					do {
						// 得到手机号码
						String phoneNumber = phoneCursor.getString(1);
						String key = phoneCursor.getString(0);
						int contactId = phoneCursor.getInt(2);
						if (phoneNumber != null) {
							phoneNumber = phoneNumber.replace("-", "").replace(
									" ", "");
							if (phoneNumber.length() > 7) {
								phoneNumber = phoneNumber.substring(
										phoneNumber.length() - 8,
										phoneNumber.length());
							}

							// A number shared by several contacts maps to whichever contact is
							// read last.
							mapAddress2ContactsID.put(phoneNumber, contactId);

							Object address_id = mapAddress2Id.get(phoneNumber);
							if (address_id != null) {
								// Several contact numbers can match the same address id; the name
								// from the last matching row is kept.
								mapId2Name.put((String) address_id, key);
							}
						}
					} while (phoneCursor.moveToNext());
				}
				phoneCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Looks up a phone number through PhoneLookup and returns the _id of the first match as an
	 * int, or -1 for null or empty input, no match, or an error.
	 */
	public static int getContactIdFromAddress(Context context, String address) {

		String[] projection = new String[]{
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				Contacts.LOOKUP_KEY,
				Contacts.PHOTO_ID};
		
		int  id;


		if (address != null && address.length() > 0) {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, address);
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						id = cursor.getInt(0) ;
						return id;
				} else {
					return -1;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				return -1;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			return -1;
		}
	}

	/**
	 * Verbose log helper used by the count and debug methods.
	 */
	public static void l(String str) {
		Log.v("SMSDELETE3", str);
	}

	/**
	 * Formats epoch milliseconds as month/day and 24-hour time in the default locale and time
	 * zone, with no year.
	 */
	public static String format24Date(long when) {
		Date newdate = new Date(when);
		String dateString = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())
				.format(newdate);
		return dateString;
	}

	static public void showShortToast(Context context, String pString) {
		Toast.makeText(context, pString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Logs name and string value of every column in the cursor's current row; the cursor must
	 * already be positioned on a row.
	 */
	public static void showCursor(Cursor cursor) {
		for (int i = 0; i <= cursor.getColumnCount() - 1; i++) {
			String columnName = cursor.getColumnName(i);
			int index = cursor.getColumnIndex(columnName);
			String columnValue = cursor.getString(index);
			l(columnName + ":" + columnValue);
		}
	}

	/**
	 * Shows a dialog titled with name and count that asks whether to open the conversation;
	 * confirming calls openConversationByIntent. SDK 13 and up inflate the custom dialog layout
	 * and dismiss it explicitly from both buttons, while older levels use a plain builder dialog
	 * whose buttons dismiss it on their own.
	 */
	public static void showConfirmDeleteDialog(final Context context, String name, int count,
										final int threadId) {
		if(Utils.getSDKVersionNumber() >= 13) {
			final AlertDialog dialog = new AlertDialog.Builder(context)
					.create();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.dialog, null);
			TextView titleTv = (TextView) view.findViewById(R.id.title);
			TextView countTv = (TextView) view.findViewById(R.id.count);
			titleTv.setText(name);
			countTv.setText("(" + count + ")");
			TextView contentTv = (TextView) view.findViewById(R.id.content);
            contentTv.setText("View this conversation in Message?");
			View okBt = view.findViewById(R.id.ok);
			okBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					openConversationByIntent(context, threadId);
					dialog.dismiss();
				}
			});
			View backBt = view.findViewById(R.id.back);
			backBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setView(view);
			dialog.show();
		} else {
			new AlertDialog.Builder(context).setMessage(
						"View this conversation in Message?").setTitle(name + "(" + count + ")")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openConversationByIntent(context, threadId);
							}
						})
						.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
		}
	}

	/**
	 * Sums row counts for an SMS folder, an optional second SMS folder and an MMS folder chosen by
	 * type: 1 is sent plus outbox, 2 is inbox, 3 is failed plus undelivered, 4 is drafts. Any
	 * other type leaves every URI null and returns 0.
	 */
	public static int loadSmsAndMmsCountByType(final Context context, int type) {
		Uri smsUri = null;
		Uri secondSmsUri = null;
		Uri mmsUri = null;

		switch (type) {
		case 1:
			smsUri = SENT_URI;
			secondSmsUri = OUTBOX_URI;
			mmsUri = MMS_SENT_URI;
			break;
		case 2:
			smsUri = INBOX_URI;
			secondSmsUri = null;
			mmsUri = MMS_INBOX_URI;
			break;
		case 3:
			smsUri = FAILED_URI;
			secondSmsUri = UNDELIVERED;
			mmsUri = MMS_FAILED_URI;
			break;

		case 4:
			smsUri = DRAFT_URI;
			secondSmsUri = null;
			mmsUri = MMS_DRAFT_URI;
			break;
		default:
			break;
		}

		int returnCount = 0;

		Cursor cursor = null;

		// The cursor variable is reused across the three queries; each block closes its own
		// cursor, and an error only drops that folder from the sum.
		if(smsUri != null) {
			try {
				cursor = context.getContentResolver().query(smsUri, null, null, null, null);
				if(cursor != null) {
					returnCount += cursor.getCount();
				}
    				}catch(Exception ex){
    				    ex.printStackTrace();
    				}finally {
					if(cursor != null) {
						cursor.close();
					}
				}

    		}

    		if(secondSmsUri != null) {
    			try {
    				cursor = context.getContentResolver().query(secondSmsUri, null, null, null, null);
    				if(cursor != null) {
    					returnCount += cursor.getCount();
    				}
    				}catch(Exception ex){
    				    ex.printStackTrace();
    				}finally {
					if(cursor != null) {
						cursor.close();
					}
				}

    		}

    		if(mmsUri != null) {
    			try {
    				cursor = context.getContentResolver().query(mmsUri, null, null, null, null);
    				if(cursor != null) {
    					returnCount += cursor.getCount();
    				}
    				}catch(Exception ex){
    				    ex.printStackTrace();
    				}finally {
					if(cursor != null) {
						cursor.close();
					}
				}

    		}

		return returnCount;

	
	}

	/**
	 * Counts call-log rows of the call type chosen by type: 2 incoming, 3 outgoing, 4 missed, with
	 * type 3 also adding the brand-specific history count from getCallMessagesCount. Type 1
	 * instead counts contacts with times_contacted above 0 and returns at once. Other values query
	 * TYPE equal to 0.
	 */
	public static int loadCallLogCountByType(final Context context, int type) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		int typecall = 0;
		int return_count = 0;

		switch (type) {
		case 2:
			typecall = CallLog.Calls.INCOMING_TYPE;
			break;
		case 3:
			typecall = CallLog.Calls.OUTGOING_TYPE;
			return_count = getCallMessagesCount(context);
			break;
		case 4:
			typecall = CallLog.Calls.MISSED_TYPE;
			break;
		case 1:
			Cursor cursor = null;
			try {
				Uri uri_temp = Uri.parse("content://com.android.contacts/contacts");
				cursor = context.getContentResolver().query( 
						uri_temp,
						null,
						"times_contacted > ?",
						new String[]{"0"},
						null);
				if(cursor != null) {
					return_count += cursor.getCount();
				}
    				} catch(Exception ex) {
    				ex.printStackTrace();
    				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
				return return_count;
		}

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
                null,
                CallLog.Calls.TYPE + "=?",
                new String[]{String.valueOf(typecall)}, null);
			
			if(cursor != null) {
				return_count += cursor.getCount();
			}
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
        }

		return return_count;
	}

	/**
	 * Deletes call-log rows of the chosen call type and returns true only when at least one row
	 * was removed. Type 3 first clears the brand-specific history, whose result is not used. Type
	 * 1 resets every contact's times_contacted and then deletes through the delete_usage path, the
	 * result depending only on that second delete.
	 */
	public static boolean deleteCallLogByType(final Context context, int type) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		int deleteCount = 0;
		int typecall = 0;
		switch (type) {
			case 2:
				typecall = CallLog.Calls.INCOMING_TYPE;
				break;
			case 3:
				typecall = CallLog.Calls.OUTGOING_TYPE;
				deleteCallMessages(context);
				break;
			case 4:
				typecall = CallLog.Calls.MISSED_TYPE;
				break;
			case 1:
				try {
					Uri uri_temp = Uri.parse("content://com.android.contacts/contacts");
					ContentValues values = new ContentValues();
					values.clear();
					values.put("times_contacted", 0);
					context.getContentResolver().update(uri_temp, values,
						"times_contacted > 0", null);
					
					Uri uri_temp1 = Uri.parse("content://com.android.contacts/contacts/delete_usage");
					deleteCount = context.getContentResolver().delete(uri_temp1, null, null);

					return deleteCount > 0;
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
		}

		try {
			// The call type is an int concatenated into the selection here, unlike the bound
			// argument used when counting.
			deleteCount = context.getContentResolver().delete(uri, CallLog.Calls.TYPE + "=" + typecall, null);
		} catch(Exception ex){
			ex.printStackTrace();
		}

		if(deleteCount > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Deletes, one row at a time, every message listed in SMS folder uri and then in MMS folder
	 * extraUri, addressing each by its _id under the base SMS or MMS URI. Locked rows are left out
	 * of the listing when the setting forbids deleting them. Returns false only for null arguments
	 * or an error outside the loops; an error inside a loop stops that pass but still returns
	 * true.
	 */
	static boolean deleteSMSForURI(Context context, Uri uri, Uri extraUri) {
		if(context == null || uri == null || extraUri == null) return false;
		try {
			String where = null;
			if(Utils.getSDKVersionNumber() > 4) {
				boolean enableLock = SettingActivity.enableDelLockedSMS(context);
				if(!enableLock) {
					where = "locked=0";
				}
			}

			Cursor deletecursor = context.getContentResolver().query(uri, new String[]{"_id"}, where, null, null);
			try {
				while(deletecursor.moveToNext()) {
					// Holds the message _id from the one-column projection, which is the id
					// appended to the base URI.
					long threadId = deletecursor.getLong(0);
					Uri mDeleteUri = ContentUris.withAppendedId(SMS_CONTENT_URI, threadId);
					context.getContentResolver().delete(mDeleteUri, null, null);
				}
			} catch(Exception ex) {

			} finally {
				if(deletecursor != null) {
					deletecursor.close();
				}
			}

			deletecursor = context.getContentResolver().query(extraUri, new String[]{"_id"}, where, null, null);
			try {
				while(deletecursor.moveToNext()) {
					long threadId = deletecursor.getLong(0);
					Uri mDeleteUri = ContentUris.withAppendedId(MMS_CONTENT_URI, threadId);
					context.getContentResolver().delete(mDeleteUri, null, null);
				}
			} catch(Exception ex) {

			} finally {
				if(deletecursor != null) {
					deletecursor.close();
				}
			}

			return true;
		} catch(Exception ex) {

		}

		return false;
	}

	/**
	 * Clears the failed SMS folder and then undelivered; the MMS folder is processed in both
	 * passes, and only the second pass decides the result.
	 */
	static boolean deleteFailedSMS(Context context) {
		if(context == null) return false;
		deleteSMSForURI(context, FAILED_URI, MMS_FAILED_URI);
		return deleteSMSForURI(context, UNDELIVERED, MMS_FAILED_URI);
	}

	static boolean deleteDraftSMS(Context context) {
		if(context == null) return false;
		return deleteSMSForURI(context, DRAFT_URI, MMS_DRAFT_URI);
	}

	/**
	 * Same two-pass pattern for sent and outbox SMS, both paired with the MMS sent folder.
	 */
	static boolean deleteSentSMS(Context context) {
		if(context == null) return false;
		deleteSMSForURI(context, SENT_URI, MMS_SENT_URI);
		return deleteSMSForURI(context, OUTBOX_URI, MMS_SENT_URI);
	}



	static boolean deleteIncomingSMS(Context context) {
		if(context == null) return false;
		return deleteSMSForURI(context, INBOX_URI, MMS_INBOX_URI);
	}

	/**
	 * Bulk-deletes all SMS rows and then all MMS rows matching the locked filter, notifying
	 * observers after each delete. Returns true unless a call throws; a failure in the MMS delete
	 * leaves the SMS already deleted.
	 */
	static boolean deleteAllMMS(Context context) {
		String where = null;
		if(context == null) return false;
		try {
			if(Utils.getSDKVersionNumber() > 4) {
				boolean enableLock = SettingActivity.enableDelLockedSMS(context);
				if(!enableLock) {
					where = "locked=0";
				}
			}

			context.getContentResolver().delete(SMS_CONTENT_URI, where, null);
			context.getContentResolver().notifyChange(SMS_CONTENT_URI, null);
			
			context.getContentResolver().delete(MMS_CONTENT_URI, where, null);
			context.getContentResolver().notifyChange(MMS_CONTENT_URI, null);

			return true;
		} catch(Exception ex) {

		}

		return false;
	}
	/**
	 * On devices whose Build.BRAND equals the checked literal, counts rows of that vendor's
	 * call-history provider; elsewhere, or if that query fails, returns 0.
	 */
	protected static int getCallMessagesCount(Context context) {
		int return_samsung_call_message_count = 0;
		if("samsung".equals(Build.BRAND)) {
			Cursor cursor = null;
			try {
				Uri uriSamsung = Uri.parse("content://logs/historys");
				cursor = context.getContentResolver().query(uriSamsung, null, null, null, "date DESC");
				if(cursor != null) {
					return_samsung_call_message_count += cursor.getCount();
				}
			} catch (Exception ex) {
				Log.i("MessageUtils", "that is error on query samsung's call messages count");
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			
		}
		return return_samsung_call_message_count;
	}
	/**
	 * Deletes every row of the same vendor history provider on matching devices; returns false
	 * only when that delete throws, and true otherwise, including on all other devices.
	 */
	protected static boolean deleteCallMessages(Context context) {
		if("samsung".equals(Build.BRAND)) {
			try {
				Uri uriSamsung = Uri.parse("content://logs/historys");
				context.getContentResolver().delete(uriSamsung, null, null);
			} catch (Exception ex) {
				Log.i("MessageUtils", "that is error on delete samsung's call messages");
				return false;
			}
		}
		return true;
		
	}
}
