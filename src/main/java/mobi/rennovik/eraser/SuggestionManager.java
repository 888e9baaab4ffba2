/*
 * Gathers and erases per-app private data through content providers and system intents. A
 * process-wide singleton collects recent search suggestions from each app's providers on a
 * background thread, reports each app and the finish through a Callbacks listener, then reads
 * browser history by reflection. Static helpers delete call-log, SMS/MMS, frequently-called and
 * clipboard data, returning false on a null context and swallowing errors; others open settings
 * screens of other apps. The singleton's context and callback are shared mutable state: each
 * getSuggestionManagerInstance call replaces the context, and ChangeCallBack replaces the listener
 * the worker thread reads.
 */
package mobi.rennovik.eraser;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import mobi.rennovik.common.app.AppInfo;

public class SuggestionManager {
	/**
	 * Created lazily on the first call with a non-null context.
	 */
	static SuggestionManager mInstance = null;
	final public static Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	final public static Uri MMS_CONTENT_URI = Uri.parse("content://mms");

	/**
	 * Called from the worker thread started in refreshHistoryRecordsThread: once per app that has
	 * history, once when all apps are done, and last with the browser history, which may be null.
	 */
	public interface Callbacks {
		public void reportRefreshSuggestion(AppInfo app);

		public void finishedRefreshSuggestion();

		public void finishedBrowserHistory(String[] data);
	}

	/**
	 * A null context returns null without touching the instance; otherwise the existing instance
	 * gets this context, so the latest caller's context serves all later queries.
	 */
	public static SuggestionManager getSuggestionManagerInstance(Context act) {
		if (act == null)
			return null;
		if (mInstance != null) {
			mInstance.mContext = act;
			return mInstance;
		}
		mInstance = new SuggestionManager(act);
		return mInstance;
	}

	private SuggestionManager(Context act) {
		super();
		mContext = act;
	}

	public void ChangeCallBack(Callbacks cb) {
		mCallback = cb;
	}

	Callbacks mCallback;
	Context mContext;
	public static final Uri DRAFT_URI = Uri.parse("content://sms/draft");
	public static final Uri SENT_URI = Uri.parse("content://sms/sent");
	public static final Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
	public static final Uri UNDELIVERED = Uri
			.parse("content://sms/undelivered");
	public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	public static final Uri FAILED_URI = Uri.parse("content://sms/failed");

	public static final Uri MMS_DRAFT_URI = Uri.parse("content://mms/drafts");
	public static final Uri MMS_SENT_URI = Uri.parse("content://mms/sent");
	public static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");
	/**
	 * Points at the MMS outbox path; deleteFailedSMS pairs it with both the failed and undelivered
	 * SMS boxes.
	 */
	public static final Uri MMS_FAILED_URI = Uri.parse("content://mms/outbox");

	public static final Uri sAllThreadsUri = Uri
			.parse("content://mms-sms/conversations");

	/**
	 * Keeps only non-null, non-empty strings. Returns null for null or empty input or when nothing
	 * survives, and the same array when every entry survives. Example: {"a", null, ""} becomes
	 * {"a"}.
	 */
	String[] filterSugguestResults(String[] src) {
		if ((src == null) || (src.length == 0))
			return null;
		int cnt = 0;
		for (int i = 0; i < src.length; i++) {
			if ((src[i] != null) && (src[i].length() > 0))
				cnt++;
		}
		if (cnt > 0) {
			if (cnt == src.length)
				return src;
			String[] ret = new String[cnt];
			int dest_index = 0;
			for (int i = 0; i < src.length; i++) {
				if ((src[i] != null) && (src[i].length() > 0)) {
					ret[dest_index++] = src[i];
				}
			}
			return ret;
		}
		return null;

	}

	String[] getSugguestHistory(String authority) {
		String historable;
		String[] items = null;
		int column;
		Uri uri = Uri.parse("content://" + authority
				+ "/search_suggest_query");
		ContentResolver contentResolver = mContext.getContentResolver();

		try {
			historable = contentResolver.getType(uri);
			if ((historable == null)
					|| !historable
							.equalsIgnoreCase("vnd.android.cursor.dir/vnd.android.search.suggest")) {
				return null;
			}

			String selection = "";
			String[] selectionArgs = new String[] { selection };
			String[] projection = { "_id",
					"query AS suggest_intent_query" };
			Cursor c = null;
			try {
				c = contentResolver.query(uri, projection, null, selectionArgs,
						null);
				if (c == null) {
					return null;
				}
				column = c.getColumnIndex("suggest_intent_query");

				int i = 0;
				// A negative column index means the provider lacks the aliased column; items then
				// stays null.
				if (c.moveToFirst() && column >= 0) {
					// only publish the results once every row has been read
					String[] rows = new String[c.getCount()];
					do {
						String detials = c.getString(column);
						rows[i++] = detials;
					} while (c.moveToNext());
					items = rows;
				}
			} catch (Exception ex) {

			} finally {
				if (c != null) {
					c.close();
				}
			}

		} catch (IllegalArgumentException ex) {

		} catch (Exception ex) {

		}
		return filterSugguestResults(items);
	}

	/**
	 * Concatenates the arrays in list order; a one-element list returns that array itself.
	 * Example: [["a","b"],["c"]] gives ["a","b","c"]. The only caller passes a non-empty list of
	 * non-null arrays.
	 */
	String[] mergeHistoryForList(ArrayList<String[]> data_list) {
		String[] result;
		if (data_list.size() == 1) {
			return data_list.get(0);
		}
		int ret_size = 0;
		for (String[] one_data : data_list) {
			ret_size += one_data.length;
		}
		result = new String[ret_size];
		int dest = 0;
		for (String[] one_data : data_list) {
			for (String iterm : one_data) {
				result[dest++] = iterm;
			}
		}
		return result;

	}

	/**
	 * For each app, reads its declared providers, queries every authority for suggestions, merges
	 * what it finds and stores it on the AppInfo with its count before reporting. An app that
	 * declares no providers has a null providers array, so .length throws; that is caught and
	 * printed, and the loop goes on to the next app.
	 */
	void refreshHistoryRecords(ArrayList<AppInfo> list) {
		PackageManager pm;
		pm = mContext.getPackageManager();

		for (AppInfo app : list) {
			try {
				PackageInfo pi = pm.getPackageInfo(app.getPackageName(),
						PackageManager.GET_PROVIDERS);
				int authority_count = pi.providers.length;
				ArrayList<String[]> data_list = new ArrayList<String[]>();
				for (int i = 0; i < authority_count; i++) {
					String auth = pi.providers[i].authority;
					String[] data = getSugguestHistory(auth);
					if (data != null && data.length > 0) {
						data_list.add(data);
					}
				}
				if (data_list.size() > 0) {
					String[] merged = mergeHistoryForList(data_list);
					app.setAppInfoData(merged);
					app.setDetailsCount(merged.length);
					if (mCallback != null)
						mCallback.reportRefreshSuggestion(app);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * With a known authority, clears that history directly; otherwise tries every provider
	 * authority the package declares, skipping any that fail. Returns quietly if the package
	 * lookup fails.
	 */
	void deleteSugguest(AppInfo app) {
		String authority = app.getSugguestAuthority();
		if (authority != null) {
			SearchRecentSuggestions recent = new SearchRecentSuggestions(
					mContext, authority, 1);
			recent.clearHistory();
		} else if ((app.getPackageName() != null)) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(
						app.getPackageName(),
						PackageManager.GET_PROVIDERS);
				ProviderInfo[] p = pi.providers;
				ArrayList<String[]> data_list = new ArrayList<String[]>();
				for (ProviderInfo one : p) {
					String auth = one.authority;
					SearchRecentSuggestions recent;
					try {
						recent = new SearchRecentSuggestions(mContext, auth, 1);
						recent.clearHistory();
					} catch (Exception ex) {

					}
				}
			} catch (Exception ex) {

			}

		}

	}

	/**
	 * A null list returns at once. The "DoJob" thread runs suggestions, then the finished
	 * callback, then browser history in that order; mCallback is read at each call, so a
	 * ChangeCallBack during the run redirects later reports.
	 */
	void refreshHistoryRecordsThread(final ArrayList<AppInfo> list) {
		if (list == null)
			return;
		final Thread mJobThread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				refreshHistoryRecords(list);
				if (mCallback != null)
					mCallback.finishedRefreshSuggestion();
				refreshBrowser();
			}
		}, "DoJob");
		mJobThread.start();
	};

	/**
	 * Looks up Browser.getVisitedHistory by reflection; if the method is absent or the call fails,
	 * null is still passed on to the callback.
	 */
	void refreshBrowser() {
		String[] browser_hostory = null;
		try {
			Method m = Browser.class.getMethod("getVisitedHistory",
					android.content.ContentResolver.class);
			m.setAccessible(true);
			browser_hostory = (String[]) m.invoke(Browser.class,
					mContext.getContentResolver());
		} catch (Exception ex) {

		}
		if (mCallback != null)
			mCallback.finishedBrowserHistory(browser_hostory);
	}

	void deleteAllMMSWrapper() {

	}

	/**
	 * On SDK version 4 or lower, collects the IDs of legacy People rows with a nonzero contact
	 * count or time and zeroes both fields row by row. Otherwise, zeroes times_contacted on every
	 * ContactsContract contact where it is positive, then deletes through contacts/delete_usage.
	 * Returns true only when no exception occurs; a null cursor throws and gives false.
	 */
	static boolean deleteFrequentlyCalled(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {

			if (Utils.getSDKVersionNumber() <= 4) {
				Uri contacts = Contacts.People.CONTENT_URI;
				String[] ID = { Contacts.People._ID };
				final String IS_FREQUENTLY_CALLED_CONTACTS = Contacts.People.TIMES_CONTACTED
						+ " > 0"
						+ " OR "
						+ Contacts.People.LAST_TIME_CONTACTED
						+ " != 0";

				Cursor cur = context.getContentResolver().query(contacts, ID,
						IS_FREQUENTLY_CALLED_CONTACTS, null, null);

				ArrayList<Integer> idlist = new ArrayList<Integer>();

				try {
					while (cur.moveToNext()) {
						int id = cur.getInt(cur
								.getColumnIndex(Contacts.People._ID));
						idlist.add(id);
					}
				} finally {
					cur.close();
				}

				int listsize = idlist.size();

				for (int i = 0; i < listsize; i++) {
					Uri uri = Uri.withAppendedPath(contacts, idlist.get(i)
							.toString());
					ContentValues values = new ContentValues();
					values.clear();
					values.put(Contacts.People.TIMES_CONTACTED, 0);
					values.put(Contacts.People.LAST_TIME_CONTACTED, 0);
					context.getContentResolver().update(uri, values, null, null);
				}

				idlist.clear();

			} else {
				Uri uri = Uri.parse(android.provider.ContactsContract.AUTHORITY_URI
						+ "/");
				// Yields the ContactsContract authority URI followed by "/contacts".
				uri = Uri.parse(uri.toString() + "contacts");
				ContentValues values = new ContentValues();
				values.clear();
				values.put(Contacts.People.TIMES_CONTACTED, 0);
				context.getContentResolver().update(uri, values,
						Contacts.People.TIMES_CONTACTED + " > 0", null);

				String where = null;
				context.getContentResolver()
						.delete(Uri.parse(uri.toString() + "/delete_usage"),
								where, null);
			}

			ret = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Deletes outgoing-type call-log rows, but the result comes from
	 * MessageUtils.deleteCallMessages, not from the delete.
	 */
	static boolean deleteOutgoingCalllog(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			Uri uri = CallLog.Calls.CONTENT_URI;
			String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE;
			context.getContentResolver().delete(uri, where, null);

			ret = MessageUtils.deleteCallMessages(context);

		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * True whenever no exception occurs, even if no row matched.
	 */
	static boolean deleteMissedCalllog(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			Uri uri = CallLog.Calls.CONTENT_URI;
			String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE;
			context.getContentResolver().delete(uri, where, null);

			ret = true;

		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * Deletes every SMS and MMS row. On SDK versions above 4, when
	 * SettingActivity.enableDelLockedSMS is false, only rows with locked=0 go. notifyChange lets
	 * observers of each URI refresh.
	 */
	static boolean deleteAllMMS(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			String SMS_WHERE = null;
			if ((Utils.getSDKVersionNumber() > 4)
					&& (!SettingActivity.enableDelLockedSMS(context))) {
				SMS_WHERE = "locked=0";
			}

			context.getContentResolver().delete(SMS_CONTENT_URI, SMS_WHERE,
					null);

			context.getContentResolver().notifyChange(SMS_CONTENT_URI, null);

			context.getContentResolver().delete(MMS_CONTENT_URI, SMS_WHERE,
					null);

			context.getContentResolver().notifyChange(MMS_CONTENT_URI, null);

			ret = true;
		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * Reads IDs from a box URI and deletes each by ID under the base sms or mms URI, using the
	 * same locked filter as deleteAllMMS. Errors inside each cursor loop are swallowed, so a null
	 * cursor or a failed delete still ends in true; false comes only from null arguments or an
	 * exception outside those loops.
	 */
	static boolean deleteSMSForURI(final Context context,
			final Uri smsBackupUri, final Uri mmsBackupUri) {
		if ((null == context) || (null == smsBackupUri) || (null == mmsBackupUri))
			return false;

		boolean ret = false;

		try {
			String SMS_WHERE = null;
			if ((Utils.getSDKVersionNumber() > 4)
					&& (!SettingActivity.enableDelLockedSMS(context))) {
				SMS_WHERE = "locked=0";
			}

			final Cursor smsCursor = context.getContentResolver().query(
					smsBackupUri, new String[] { BaseColumns._ID }, SMS_WHERE,
					null, null);

			try {
				while (smsCursor.moveToNext()) {
					long id = smsCursor.getLong(0);
					Uri uri = ContentUris.withAppendedId(SMS_CONTENT_URI, id);
					context.getContentResolver().delete(uri, null, null);
				}
			} catch (Exception e) {
			} finally {
				if (smsCursor != null) {
					smsCursor.close();
				}
			}

			final Cursor mmsCursor = context.getContentResolver().query(
					mmsBackupUri, new String[] { BaseColumns._ID }, SMS_WHERE,
					null, null);

			try {
				while (mmsCursor.moveToNext()) {
					long id = mmsCursor.getLong(0);
					Uri uri = ContentUris.withAppendedId(MMS_CONTENT_URI, id);
					context.getContentResolver().delete(uri, null, null);
				}
			} catch (Exception e) {
			} finally {
				if (mmsCursor != null) {
					mmsCursor.close();
				}
			}

			ret = true;
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Both passes run, but only the undelivered pass decides the result.
	 */
	static boolean deleteFailedSMS(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		deleteSMSForURI(context, FAILED_URI, MMS_FAILED_URI);

		ret = deleteSMSForURI(context, UNDELIVERED, MMS_FAILED_URI);

		return ret;
	}

	static boolean deleteDraftSMS(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		ret = deleteSMSForURI(context, DRAFT_URI, MMS_DRAFT_URI);

		return ret;
	}

	/**
	 * Clears sent and outbox messages; only the outbox pass decides the result.
	 */
	static boolean deleteSentSMS(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		deleteSMSForURI(context, SENT_URI, MMS_SENT_URI);

		ret = deleteSMSForURI(context, OUTBOX_URI, MMS_SENT_URI);

		return ret;
	}

	static boolean deleteIncomingSMS(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		ret = deleteSMSForURI(context, INBOX_URI, MMS_INBOX_URI);

		return ret;
	}

	static boolean deleteIncomingCalllog(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			Uri uri = CallLog.Calls.CONTENT_URI;
			String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE;
			context.getContentResolver().delete(uri, where, null);

			ret = true;
		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * Replaces the clipboard text with an empty string through the legacy text ClipboardManager; a
	 * failed cast or service lookup gives false.
	 */
	static boolean deleteClipboard(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			final ClipboardManager cbManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cbManager.setText("");
			ret = true;
		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * Picks a screen by the installed YouTube version code: below 2214 one SettingsActivity class,
	 * from 2214 up to 2999 another, and 3000 or more the network-usage action limited to that
	 * package. Any launch failure gives false.
	 */
	static boolean callYouTubeSearchSetting(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			if (Utils.getPackageVersionCode(context,
					"com.google.android.youtube") < 3000) {
				Intent intent = new Intent();
				if (Utils.getPackageVersionCode(context,
						"com.google.android.youtube") < 2214) {
					intent.setComponent(new ComponentName(
							"com.google.android.youtube",
							"com.google.android.youtube.SettingsActivity"));
				} else {

					intent.setComponent(new ComponentName(
							"com.google.android.youtube",
							"com.google.android.youtube.app.froyo.phone.SettingsActivity"));
				}

				intent.addCategory(Intent.CATEGORY_DEVELOPMENT_PREFERENCE);
				context.startActivity(intent);
				ret = true;
			} else {

				Intent manageIntent = new Intent(
						Intent.ACTION_MANAGE_NETWORK_USAGE);
				manageIntent.setPackage("com.google.android.youtube");
				manageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(manageIntent);

				ret = true;
			}
		} catch (Exception ex) {
		}

		return ret;
	}

	/**
	 * Only a missing activity is caught; other exceptions reach the caller.
	 */
	static void callGoogleServiceManager(final Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName("com.google.android.gms",
				"com.google.android.gms.app.settings.ManageSpaceActivity"));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Asks Chrome alone to open its history page, reusing an existing Chrome task if one exists.
	 */
	static void callChromeHistory(final Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Uri uri = Uri.parse("about://" + "history");
		intent.setData(uri);
		intent.setPackage("com.android.chrome");

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Nothing is caught here, so a missing activity throws to the caller.
	 */
	static void callGooglePlay5History(final Context context) {
		ComponentName comp = new ComponentName(
				"com.android.vending",
				"com.google.android.finsky.activities.SettingsActivity");
		Intent intent = new Intent();
		intent.setComponent(comp);
		context.startActivity(intent);
	}

	static boolean deleteBrowserHistory(final Context context) {
		if (null == context)
			return false;

		boolean ret = true;

		return ret;
	}

	/**
	 * True once the search-settings intent launches; a missing handler gives false.
	 */
	static boolean callQuickSearchSetting(final Context context) {
		if (null == context)
			return false;

		boolean ret = false;

		try {
			Intent intent = new Intent("android.search.action.SEARCH_SETTINGS");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			context.startActivity(intent);
			ret = true;
		} catch (Exception ex) {
		}

		return ret;
	}

	static void callDownloads(final Context context) {
		Utils.openDownloads(context);
	}

	/**
	 * Nothing is caught here, so a missing activity throws to the caller.
	 */
	static void callGoogleSettings(final Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(
				"com.google.android.gms",
				"com.google.android.gms.common.settings.GoogleSettingsActivity"));
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		context.startActivity(intent);
	}

	/**
	 * Unlike the instance version, acts only when the authority is known and has no fallback
	 * through the package's providers.
	 */
	static void deleteSugguest(final Context context, AppInfo app) {
		String authority = app.getSugguestAuthority();
		if (authority != null) {
			SearchRecentSuggestions recent = new SearchRecentSuggestions(
					context, authority, 1);
			recent.clearHistory();
		}
	}

}
