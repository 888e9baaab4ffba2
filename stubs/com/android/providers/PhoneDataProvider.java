/*
 * target() maps each content URI to a table or view plus a where clause, and query, update and
 * delete all go through it. insert adds what the phone's provider would fill in: a caller's name
 * from the contacts and a thread for each recipient. load turns text rows into resolver inserts,
 * so each row goes through insert.
 */
package com.android.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's own providers (call_log, sms, mms, mms-sms, com.android.contacts), which
 * don't exist under Robolectric: one SQLite database that serves the URIs and columns this app
 * reads, inserts and deletes. The start and the tests register it for AUTHORITIES; the app's
 * manifest never does.
 */
public class PhoneDataProvider extends ContentProvider {
	public static final String AUTHORITIES = "call_log;sms;mms;mms-sms;com.android.contacts";

	/** SMS box types of the phone's provider: inbox, sent, draft, outbox, failed, queued. */
	private static final String[] SMS_BOXES = { null, "inbox", "sent", "draft", "outbox", "failed", "queued" };
	/** MMS boxes, by msg_box: inbox, sent, drafts, outbox. */
	private static final String[] MMS_BOXES = { null, "inbox", "sent", "drafts", "outbox" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER, type INTEGER, name TEXT, new INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " number TEXT, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
						+ " lookup TEXT, photo_id INTEGER)");
				db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person INTEGER, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT,"
						+ " body TEXT, service_center TEXT, locked INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " date INTEGER, msg_box INTEGER, sub TEXT, sub_cs INTEGER DEFAULT 106,"
						+ " locked INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
						+ " address TEXT, type INTEGER)");
				db.execSQL("CREATE VIEW phones AS SELECT _id, _id AS contact_id, display_name,"
						+ " number AS data1 FROM contacts WHERE number IS NOT NULL");
				db.execSQL("CREATE VIEW messages AS SELECT thread_id, date, body AS snippet, 0 AS snippet_cs"
						+ " FROM sms UNION ALL SELECT thread_id, date, sub, sub_cs FROM pdu");
				db.execSQL("CREATE VIEW conversations AS SELECT * FROM (SELECT t._id AS _id, t.recipient_ids,"
						+ " (SELECT COUNT(*) FROM messages m WHERE m.thread_id = t._id) AS message_count,"
						+ " (SELECT MAX(date) FROM messages m WHERE m.thread_id = t._id) AS date,"
						+ " (SELECT snippet FROM messages m WHERE m.thread_id = t._id ORDER BY date DESC LIMIT 1) AS snippet,"
						+ " (SELECT snippet_cs FROM messages m WHERE m.thread_id = t._id ORDER BY date DESC LIMIT 1) AS snippet_cs"
						+ " FROM threads t) WHERE message_count > 0");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** The table or view a URI reads, and the rows of it that the URI itself selects. */
	private static final class Target {
		final String table;
		final String where;

		Target(String table, String where) {
			this.table = table;
			this.where = where;
		}

		String and(String selection) {
			if (TextUtils.isEmpty(where)) {
				return selection;
			}
			return TextUtils.isEmpty(selection) ? where : "(" + where + ") AND (" + selection + ")";
		}
	}

	private Target target(Uri uri) {
		List<String> seg = uri.getPathSegments();
		String first = seg.isEmpty() ? "" : seg.get(0);
		String second = seg.size() > 1 ? seg.get(1) : null;
		switch (uri.getAuthority()) {
		case "call_log":
			return new Target("calls", second == null ? null : "_id=" + Long.parseLong(second));
		case "sms":
			if (first.isEmpty()) {
				return new Target("sms", null);
			}
			if (first.equals("undelivered")) {
				return new Target("sms", "type IN (4,5,6)");
			}
			int smsBox = indexOf(SMS_BOXES, first);
			return new Target("sms", smsBox > 0 ? "type=" + smsBox : "_id=" + Long.parseLong(first));
		case "mms":
			if (first.isEmpty()) {
				return new Target("pdu", null);
			}
			int mmsBox = indexOf(MMS_BOXES, first);
			if (mmsBox > 0) {
				return new Target("pdu", "msg_box=" + mmsBox);
			}
			if ("addr".equals(second)) {
				return new Target("addr", "msg_id=" + Long.parseLong(first));
			}
			return new Target("pdu", "_id=" + Long.parseLong(first));
		case "mms-sms":
			if (first.equals("canonical-addresses")) {
				return new Target("canonical_addresses", null);
			}
			return new Target("conversations", second == null ? null : "_id=" + Long.parseLong(second));
		case "com.android.contacts":
			if (first.equals("data")) {
				return new Target("phones", null);
			}
			return new Target("contacts", second == null || second.equals("delete_usage") ? null
					: "_id=" + Long.parseLong(second));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 1; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("com.android.contacts".equals(uri.getAuthority()) && "phone_lookup".equals(uri.getPathSegments().get(0))) {
			return phoneLookup(uri.getLastPathSegment(), projection);
		}
		Target t = target(uri);
		return db.query(t.table, projection, t.and(selection), selectionArgs, null, null, sortOrder);
	}

	/**
	 * Contacts whose number ends like the given one, compared on their last 7 digits; a number
	 * with fewer digits than that matches only the same whole number.
	 */
	private Cursor phoneLookup(String number, String[] projection) {
		MatrixCursor result = new MatrixCursor(projection);
		String wanted = digits(number);
		String[] columns = Arrays.copyOf(projection, projection.length + 1);
		columns[projection.length] = "number";
		Cursor c = db.query("contacts", columns, "number IS NOT NULL", null, null, null, null);
		try {
			while (c.moveToNext()) {
				String have = digits(c.getString(projection.length));
				boolean same = have.length() >= 7 && wanted.length() >= 7
						? have.endsWith(wanted.substring(wanted.length() - 7)) : !have.isEmpty() && have.equals(wanted);
				if (same) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						row[i] = c.getString(i);
					}
					result.addRow(row);
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		String table = target(uri).table;
		if (table.equals("calls") && !v.containsKey("name")) {
			v.put("name", nameOf(v.getAsString("number")));
		} else if (table.equals("sms") && !v.containsKey("thread_id")) {
			v.put("thread_id", threadOf(v.getAsString("address")));
		} else if (table.equals("pdu")) {
			// an MMS names its sender in the addr table, as the phone's provider does
			String address = v.getAsString("address");
			v.remove("address");
			v.put("thread_id", threadOf(address));
			// An MMS insert returns before notifyChange, so no observer hears of it, unlike with
			// the phone's MMS provider.
			long id = db.insert("pdu", null, v);
			ContentValues a = new ContentValues();
			a.put("msg_id", id);
			a.put("address", address);
			a.put("type", 137);
			db.insert("addr", null, a);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}
		long id = db.insert(table, null, v);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	private String nameOf(String number) {
		Cursor c = phoneLookup(number, new String[] { "display_name" });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The thread of one recipient, made with its canonical address when it is new. */
	private long threadOf(String address) {
		Cursor c = db.query("canonical_addresses", new String[] { "_id" }, "address=?", new String[] { address },
				null, null, null);
		long addressId;
		try {
			if (c.moveToFirst()) {
				addressId = c.getLong(0);
			} else {
				ContentValues a = new ContentValues();
				a.put("address", address);
				addressId = db.insert("canonical_addresses", null, a);
			}
		} finally {
			c.close();
		}
		Cursor t = db.query("threads", new String[] { "_id" }, "recipient_ids=?",
				new String[] { String.valueOf(addressId) }, null, null, null);
		try {
			if (t.moveToFirst()) {
				return t.getLong(0);
			}
		} finally {
			t.close();
		}
		ContentValues thread = new ContentValues();
		thread.put("recipient_ids", String.valueOf(addressId));
		return db.insert("threads", null, thread);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int count;
		if (t.table.equals("conversations")) {
			// a conversation is deleted by deleting its messages
			String inThread = new Target(null, t.where == null ? null : t.where.replace("_id", "thread_id"))
					.and(selection);
			count = db.delete("sms", inThread, selectionArgs) + db.delete("pdu", inThread, selectionArgs);
		} else if (uri.getPath().endsWith("/delete_usage")) {
			ContentValues reset = new ContentValues();
			reset.put("times_contacted", 0);
			reset.put("last_time_contacted", 0);
			count = db.update("contacts", reset, "times_contacted > 0 OR last_time_contacted > 0", null);
		} else {
			count = db.delete(t.table, t.and(selection), selectionArgs);
		}
		if (t.table.equals("pdu")) {
			db.delete("addr", "msg_id NOT IN (SELECT _id FROM pdu)", null);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int count = db.update(t.table, values, t.and(selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns no MIME type for any URI, whereas the phone's providers name one, such as the
		// call log's directory type for calls.
		return null;
	}

	/**
	 * Loads a phone's data, one item a line, fields separated by "|" ("#" starts a comment):
	 * <pre>
	 * contact|name|number|times contacted
	 * call|number|type (1 incoming, 2 outgoing, 3 missed)|date in ms|duration in s
	 * sms|address|type (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed)|date in ms|body
	 * mms|address|box (1 inbox, 2 sent, 3 drafts, 4 outbox)|date in ms|subject
	 * </pre>
	 */
	public static void load(ContentResolver resolver, Reader rows) throws IOException {
		BufferedReader in = new BufferedReader(rows);
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			ContentValues v = new ContentValues();
			switch (f[0]) {
			case "contact":
				v.put("display_name", f[1]);
				v.put("number", f[2]);
				v.put("times_contacted", Integer.parseInt(f[3]));
				v.put("last_time_contacted", Integer.parseInt(f[3]) > 0 ? System.currentTimeMillis() : 0);
				resolver.insert(Uri.parse("content://com.android.contacts/contacts"), v);
				break;
			case "call":
				v.put("number", f[1]);
				v.put("type", Integer.parseInt(f[2]));
				v.put("date", Long.parseLong(f[3]));
				v.put("duration", Long.parseLong(f[4]));
				resolver.insert(Uri.parse("content://call_log/calls"), v);
				break;
			case "sms":
				v.put("address", f[1]);
				v.put("type", Integer.parseInt(f[2]));
				v.put("date", Long.parseLong(f[3]));
				v.put("body", f[4]);
				resolver.insert(Uri.parse("content://sms"), v);
				break;
			case "mms":
				v.put("address", f[1]);
				v.put("msg_box", Integer.parseInt(f[2]));
				v.put("date", Long.parseLong(f[3]));
				v.put("sub", f[4]);
				resolver.insert(Uri.parse("content://mms"), v);
				break;
			default:
				throw new IOException("Unknown row: " + line);
			}
		}
	}
}
