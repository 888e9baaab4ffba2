/*
 * Looks up rows of a single SQLite table that maps package names to app names, app paths and an
 * integer flag, in either direction. getInstance creates one shared helper around a database
 * handle supplied by the caller, and both lookups query that handle rather than one opened by this
 * helper. Each matching row comes back as a four-string array.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AppCacheDBManager extends SQLiteOpenHelper {
	static final String TAG = "AppCacheDBManager";
	private static final String DB_NAME = "package_path";
	private static final String TABLE_NAME = "path_info_cache";
	private static final int DB_VERSION = 1;
	/**
	 * Field initializers run after the SQLiteOpenHelper constructor, so each instance opens its
	 * own database, running onCreate if it is new, as it is built.
	 */
	SQLiteDatabase db = getReadableDatabase();

	private static AppCacheDBManager appCacheDBHelper;

	/**
	 * The handle both lookups query; only the private constructor sets it, so an instance from the
	 * public constructor has it null and its lookups fall into the catch and return null.
	 */
	private SQLiteDatabase mDb;

	private Context mContext = null;

	private AppCacheDBManager(Context context, SQLiteDatabase db) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		mDb = db;
	}

	public AppCacheDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * The first call builds the shared instance; later calls return it unchanged and ignore their
	 * arguments.
	 */
	public static AppCacheDBManager getInstance(Context context, SQLiteDatabase db) {
		if (appCacheDBHelper == null) {
			appCacheDBHelper = new AppCacheDBManager(context, db);
		}
		return appCacheDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns: autoincrement id, package_name, app_name, app_path and an integer flag.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "package_name TEXT,app_name TEXT,app_path TEXT,flag INTEGER)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so cached rows do not survive
		// an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}

	/**
	 * Returns every row whose package_name equals the escaped argument as {package, app name,
	 * path, flag}, with the flag as a decimal string such as "1"; no match gives an empty list,
	 * and any exception gives null.
	 */
	public ArrayList<String[]> getPathFromPackageName(String packageName) {
		try {
			Cursor cursor = mDb.query(TABLE_NAME, new String[] { "package_name", "app_name", "app_path", "flag" },
					"package_name=?", new String[] { ZipUtils.ZipEscape(packageName) }, null, null, null);
			ArrayList<String[]> arrayList = new ArrayList<String[]>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String pkgName = cursor.getString(0);
				String appName = cursor.getString(1);
				String appPath = cursor.getString(2);
				int flag = cursor.getInt(3);
				// Each text column is passed through ZipUtils.ZipEscape on the way out, the same
				// function applied to the query argument.
				arrayList.add(new String[] { ZipUtils.ZipEscape(pkgName), ZipUtils.ZipEscape(appName), ZipUtils.ZipEscape(appPath),
						"" + flag});
				cursor.moveToNext();
			}
			cursor.close();
			return arrayList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

	}
	
	/**
	 * Mirror of getPathFromPackageName keyed on app_path instead of package_name, with the same
	 * row shape, empty-list and null results.
	 */
	public ArrayList<String[]> getPackageNameFromPath(String appPath) {
		try {
			Cursor cursor = mDb.query(TABLE_NAME, new String[] { "package_name", "app_name", "app_path", "flag" },
					"app_path=?", new String[] { ZipUtils.ZipEscape(appPath) }, null, null, null);
			ArrayList<String[]> arrayList = new ArrayList<String[]>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String pkgName = cursor.getString(0);
				String appName = cursor.getString(1);
				String path = cursor.getString(2);
				int flag = cursor.getInt(3);
				arrayList.add(new String[] { ZipUtils.ZipEscape(pkgName), ZipUtils.ZipEscape(appName), ZipUtils.ZipEscape(path),
						"" + flag });
				cursor.moveToNext();
			}
			cursor.close();
			return arrayList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}



}
