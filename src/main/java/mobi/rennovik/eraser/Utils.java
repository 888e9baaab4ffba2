/*
 * Static helpers for device and storage queries, file-tree sizing and deletion, path joining,
 * share and feedback intents, toasts, locale switching and a persistent status-bar notification.
 * Most intent helpers build an Intent, start it through the given Context, and drop the exception
 * when nothing can handle it. Folder clearing goes from deleteFilesInDirectory into the recursive
 * deleteDirectory, which carries a depth counter capped by MAX_DEPTH. The static
 * NotificationEnabled flag is the only mutable state shared between calls: enableNotification sets
 * it and disableNotification clears it, so a second enable does nothing until disable has run.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.rennovik.common.app.AppInfo;

public class Utils {	
	
	public static final String GOOGLE_ANALYTICS_KEY = "UA-00000000-0";
	public static final Markets market =  Markets.google;

	public static final boolean isDebug = false;
	
	/**
	 * Deepest nesting level deleteDirectory will descend into. A direct child of the emptied
	 * folder counts as depth 1.
	 */
	public static final int MAX_DEPTH = 10;
	
	
	/**
	 * Parses the legacy string form of the API level. A non-numeric value throws
	 * NumberFormatException here, while getSDKVersionNumber returns 0 for the same input.
	 */
	public static int getAndroidVersion(){
		int ver = Integer.parseInt(Build.VERSION.SDK);
		return ver;
	}
	
	public static boolean isGEAndroidV30(){
		// True from API level 11 upward.
		return getAndroidVersion() >= 11;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the truncating cast rounds to the nearest pixel. For example, 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isSDCardMounted(Context context) {
		// The context is not used. Only the fully writable MEDIA_MOUNTED state counts, so
		// read-only media returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs the command and collects only its standard output until end of stream. Each chunk is
	 * decoded separately with the platform charset. On IOException, any text collected so far is
	 * discarded and "" is returned.
	 */
	public static String exec(String cmd) {
		String result = "";
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			InputStream is = process.getInputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			StringBuilder sb = new StringBuilder();
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				sb.append(new String(buffer, 0, len));
			}
			is.close();
			process.destroy();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isSamSungExternalSDMounted() {
		String cmd = "mount";
		String result = exec(cmd);
		// Looks for the substring "external_sd" anywhere in the output of the mount command. An
		// empty result from exec, as on failure, gives false.
		return result.indexOf("external_sd") >= 0;
	}

	public static String getExternalStorageDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void sendFeedback(Context context, String appName) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:feedback@example.com"));
		i.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
		try {
			// The exception is swallowed, so a device with no mail handler just does nothing.
			context.startActivity(i);
		} catch (Exception e) {

		}
	}

	public static void sendFeedbackByEmail(Context context, String appName) {
	}

	public static void sendMulti(Context context, String email, String subject,
			String content, ArrayList<Uri> uris, String type) {

		// No intent is started when there is nothing to attach.
		if (uris == null || uris.size() == 0) {
			return;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		if (email != null) {
			// The mailto data is set only when an address is given. The recipient, subject, body
			// and attachments travel as extras through a chooser.
			intent.setData(Uri.parse("mailto:" + email));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		if (type != null) {
			intent.setType(type);
		}
		try {
			context.startActivity(Intent.createChooser(intent,
					"Choose Email Client"));
		} catch (Exception e) {
		}
	}

	public static void send(Context context, String email, String subject,
			String content) {
		// Sends no attachment and uses "text/plain" as the MIME type.
		send(context, email, subject, content, null, "text/plain");
	}

	public static void send(Context context, String email, String subject,
			String content, String filePath, String type) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setData(Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (filePath != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		}
		if (type != null) {
			intent.setType(type);
		}
		try {
			context.startActivity(Intent.createChooser(intent,
					"Choose Email Client"));
		} catch (Exception e) {
		}
	}

	public static void log(String msg) {

	}

	public static void gotoMarket(Context context, String packageName) {
		try {
			// The link comes from the market constant, given both the target package and this
			// app's own package. Only ActivityNotFoundException is caught.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market
					.getAppMarketLink(packageName, context.getPackageName()))));
		} catch (ActivityNotFoundException e) {
			// nothing on the phone opens the link
		}
	}

	/**
	 * get the stored startup times and increase it by one
	 */
	public static int getAndIncreaseStartupTimes(Context context) {
		// Returns the count from before the increment, so the first launch sees 0 and stores 1.
		// commit writes synchronously before returning.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		int times = sp.getInt("startup_times", 0);
		sp.edit().putInt("startup_times", times + 1).commit();
		return times;
	}

	/**
	 * Strips the root plus one separator, e.g. "/sdcard/a/b" under "/sdcard" gives "a/b" and
	 * "/sdcard" itself gives ""; returns null when path is not under rootPath (as "/sdcard2").
	 */
	public static String getDirectoryRelativePath(String path, String rootPath) {
		// Appending "/" to path lets the root itself match, since "/sdcard/" starts with
		// "/sdcard/". Forcing a trailing slash on the root stops a sibling that shares the prefix
		// from matching.
		boolean isRooted = (path + "/").startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
		if (isRooted) {
			String temRootPath;
			if (!rootPath.endsWith("/")) {
				temRootPath = String.format("%s/", rootPath);
			} else {
				temRootPath = rootPath;
			}

			// The length check covers a path equal to the root without its slash. For example,
			// "/sdcard" (7 chars) is shorter than "/sdcard/" (8 chars), so the result is "".
			return path.length() < temRootPath.length() ? "" : path.substring(temRootPath.length());
		} else {
			return null;
		}
	}

	/**
	 * Joins with exactly one separator when at most one slash sits at the seam. "a" + "/b" and
	 * "a/" + "b" both give "a/b". Only a single leading slash is stripped, so "a" + "//b" gives
	 * "a//b".
	 */
	public static String buildFullPath(String parentPath, String dirName) {
		String temProfix;
		if (!parentPath.endsWith("/")) {
			temProfix = parentPath + "/";
		} else {
			temProfix = parentPath;
		}

		String temDirName;
		if (dirName.startsWith("/")) {
			temDirName = dirName.substring(1);
		} else {
			temDirName = dirName;
		}

		return temProfix + temDirName;
	}

	public static void showDialog(Context context, int title, int msg) {
	}

	public static void toast(Context context, int textId, int duration) {
		// Resolves the string resource, then uses the CharSequence overload so both share the
		// custom background.
		toast(context, context.getString(textId), duration);
	}

	public static void toast(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		// The background is replaced on the toast's own view before it is shown.
		toast.getView().setBackgroundResource(R.drawable.toast_bg);
		toast.show();
	}

	public static void shareMarketLink(Context context, AppInfo ai) {
		// Sends an email with an empty recipient. The subject is the app name with version, and
		// the body is the market link built with the app's package name in both arguments.
		send(context, "", ai.getAppNameWithVersion(), market.getAppMarketLink(
				ai.getPackageName(), ai.getPackageName()));
	}

	public static void noticeSDCardNotMounted(Context context) {
	}

	public static void noticeNoItemSelected(Context context) {
	}

	public static String getCurrentVersionName(Context context) {

		PackageManager pm = context.getPackageManager();
		String pkgName = context.getPackageName();
		// "Beta" is returned only if the package lookup throws.
		String versionName = "Beta";

		try {
			PackageInfo info = pm.getPackageInfo(pkgName, 0);
			versionName = info.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

	static void gotoMarket(Context context) {
		try {
			// Opens the store details page for this app's own package. Any failure to start it is
			// ignored.
			Uri uri = Uri.parse("market://details?id="
					+ context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}

	static void sendToMail(Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:support@example.com"));
			i.putExtra(Intent.EXTRA_SUBJECT, context
					.getString(R.string.app_name)
					+ " "
					+ context.getString(R.string.caption_feedback));

			// Appends a device report between dashed lines: model, OS release, API level, build
			// display, app version and SIM operator.
			String content = "\n\n----\n" + "Phone model: " + Build.MODEL
					+ "\nSys Version: " + Build.VERSION.RELEASE
					+ "\nSDK Version: " + Build.VERSION.SDK + "\nDisplay: "
					+ Build.DISPLAY + "\nApp Version: "
					+ getCurrentVersionName(context) + "\nOperator: "
					+ getOperator(context) + "\n----";

			i.putExtra(Intent.EXTRA_TEXT, content);
			context.startActivity(i);
		} catch (Exception e) {

		}
	}

	public static String getOperator(Context context) {

		String opt = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns "" when the device has no telephony service.
		if (tm != null) {
			opt = tm.getSimOperatorName();
		}

		return opt;
	}

	/**
	 * Asks whether to rate or to write. The positive button opens the store page, and the negative
	 * button opens a prefilled support email.
	 */
	public static void sendFeedback(final Context context) {

		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(R.string.feedback_confirm);

		adb.setPositiveButton(R.string.app_rating,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						gotoMarket(context);

					}
				});

		adb.setNegativeButton(R.string.feedback_confirm_negative,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						sendToMail(context);
					}
				});

		adb.show();
	}

	/**
	 * Reads the whole file in 1 KB chunks. If opening or reading fails, the error is logged and
	 * whatever was read so far is returned, which is "" for a missing file.
	 */
	public static String getFileContent(File file) {
		byte[] buffer = new byte[1024];
		// decoded once at the end, so a character split between chunks stays whole
		ByteArrayOutputStream content = new ByteArrayOutputStream();

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);

			int len;
			while ((len = inputStream.read(buffer)) > -1) {
				content.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Decodes with the platform default charset.
		return content.toString();
	}

	/**
	 * Falls back to 1 for a null context, package manager or package name, and when the package is
	 * not installed.
	 */
	public static int getPackageVersionCode(Context context, String pkgName) {

		if (context == null)
			return 1;
		int version = 1;
		PackageManager pm = context.getPackageManager();
		if (pkgName == null || pm == null)
			return 1;
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);

			if (pi != null) {
				version = pi.versionCode;
			}
		} catch (Exception e) {
			version = 1;
		}
		return version;
	}

	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			// A non-numeric SDK string yields 0 instead of throwing.
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * Scans every launcher activity and returns the first one whose package matches. Returns ""
	 * when the package has none.
	 */
	public static String getClassName(Context context, String pkgName) {
		String className = "";
		List<ResolveInfo> appList;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		appList = context.getPackageManager().queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : appList) {
			if (resolveInfo.activityInfo.packageName.equals(pkgName)) {
				className = resolveInfo.activityInfo.name;
				break;
			}
		}
		return className;
	}

	public static int switchToPackage(Context context, String pkgName) {

		String className = getClassName(context, pkgName);

		Intent intent = new Intent();
		intent.setClassName(pkgName, className);
		// REORDER_TO_FRONT brings an already running instance of that activity forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Returns 0 when the activity cannot be started and 1 otherwise.
			return 0;
		}
		return 1;
	}

	public static String formatSize(long size) {

		String result = "";
		// The limit 1024*1024*1024 = 1,073,741,824 still fits in an int. Every size below 1 MB,
		// including 0 and negative values, falls into the KB branch. For example, 1536 bytes
		// becomes 1.5, shown as "1.50KB".
		if (size >= (1024 * 1024 * 1024)) {

			double newSize = (double) size / (1024 * 1024 * 1024);
			result = Utils.formatDecimal(newSize, 2) + "GB";

		} else if (size >= (1024 * 1024)) {

			double newSize = (double) size / (1024 * 1024);
			result = Utils.formatDecimal(newSize, 2) + "MB";

		} else if (size < (1024 * 1024)) {

			double newSize = (double) size / 1024;
			result = Utils.formatDecimal(newSize, 2) + "KB";

		}

		return result;
	}

	public static String formatDecimal(double num, int count) {

		// BigDecimal(double) takes the exact binary value, so HALF_DOWN only rounds down on ties
		// that are exactly representable. For example, 0.125 with count 2 gives "0.12".
		BigDecimal b = new BigDecimal(num);

		return b.setScale(count, BigDecimal.ROUND_HALF_DOWN).toString();

	}

	/**
	 * Process-wide flag, false again after a process restart. It keeps enableNotification from
	 * posting twice.
	 */
	private static boolean NotificationEnabled;

	public static void enableNotification(Context context) {
		// Posts nothing unless the user setting allows notifications.
		if (SettingActivity.enableNotification(context)) {
			if (!NotificationEnabled) {

				NotificationManager notifyManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				PendingIntent mainIntent = PendingIntent.getActivity(context,
						0, new Intent(context, OldUIActivity.class), 0);

				Notification.Builder builder2 = new Notification.Builder(
						context)
						.setContentTitle(
								context.getText(R.string.app_name))
						.setContentText(
								context.getString(R.string.notification_disable))
						.setContentIntent(mainIntent)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.icon_noti);

				Notification notification2 = builder2.getNotification();
				// ONGOING_EVENT together with NO_CLEAR keeps the entry in the status bar through
				// "clear all". Tapping it opens OldUIActivity.
				notification2.flags |= Notification.FLAG_ONGOING_EVENT;
				notification2.flags |= Notification.FLAG_NO_CLEAR;
				// Id 0 must match the id cancelled in disableNotification.
				notifyManager.notify(0, notification2);

				NotificationEnabled = true;
			}
		}
	}

	public static void disableNotification(Context context) {
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels whatever uses id 0 and resets the flag, so the next enable posts again.
		notifyManager.cancel(0);
		NotificationEnabled = false;
	}

	public static long getTotalPhoneStorageSize(Context context) {

		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		// The block size is widened to long before the multiply, so large volumes do not wrap. For
		// example, 4096 × 1,000,000 = 4,096,000,000 exceeds the int maximum of 2,147,483,647.
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		return (blockSize * blockCount);
	}

	public static long getAvailPhoneStorageSize(Context context) {
		
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = sf.getBlockSize();
		// Counts only blocks available to apps, measured on the internal data partition.
		long blockCount = sf.getAvailableBlocks();
		return (blockSize * blockCount);
		
	}

	public static long getTotalSDCardStorageSize(Context context) {
		
		// Same computation as the phone variants, but for the primary external storage directory.
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		return (blockSize * blockCount);
		
	}

	public static long getAvailSDCardStorageSize(Context context) {
		
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getAvailableBlocks();
		return (blockSize * blockCount);
		
	}

	public static void gotoGoogleCommunity(Activity activity) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);     
		intent.setData(Uri.parse("https://plus.google.com/communities/000000000000000000000")); 
		activity.startActivity(intent);
		
	}

	public static void setLocale(Activity activity) {
		// "auto" keeps the system locale. A value with "_" is split into language and country:
		// "zh_CN" gives Locale("zh", "CN"), and "fr" gives Locale("fr"). Any parts after the
		// second are ignored.
		String lang = SettingActivity.getLanguage(activity);

		if (TextUtils.equals(lang, "auto")) {
			// using default language

		} else {
			Locale locale;
			if (lang.contains("_")) {
				String[] var = lang.split("_");
				locale = new Locale(var[0], var[1]);
			} else {
				locale = new Locale(lang);
			}
			// Changes the JVM default locale as well as the base context's resources, so
			// default-locale formatting follows the chosen language too.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			activity.getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							activity.getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}

	/**
	 * Recursive byte total; a missing file, or a folder that can't be listed, counts as 0.
	 */
	public static long getDirSize(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				long size = 0;
				File[] children = file.listFiles();
				for (File f : children == null ? new File[0] : children)
					size += getDirSize(f);
				return size;
			} else {
				long size = file.length();
				return size;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Removes children depth-first so the directory is empty when it is deleted. Returns true
	 * whenever the file existed, even if a delete call failed. For a plain file, the second delete
	 * call finds nothing left.
	 */
	public static boolean deleteFile(File file) {
		
		if (file.exists()) {
			
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();

			return true;
		} else {
			return false;
		}
	}

	public static String formatDate(long date) {
		
		// Formats in the default time zone. For example, 0 gives "1970-01-01" in a UTC zone.
		Date d = new Date(date);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(d);
	}

	/**
	 * Empties the folder but keeps the folder itself. Subfolders start at depth 1, and the delete
	 * results are ignored.
	 */
	public static void deleteFilesInDirectory(File sdcardDir) {
		if (sdcardDir.exists()) {  
			File[] FilePathStrings = sdcardDir.listFiles();  
			if (FilePathStrings == null) {
				return;
			}
			for (int i = 0; i < FilePathStrings.length; i++) {  
				if (FilePathStrings[i].isDirectory()) {  
					// 先删除该子文件夹下面包含的所有文件
					deleteDirectory(FilePathStrings[i], 1);  
				} else {  
					FilePathStrings[i].delete();  
				} 
			}
		}
		
	}

	/**
	 * 删除文件夹及包含的所有文件
	 */
	public static boolean deleteDirectory(File sdcardDir, int depth) {
		// 目录深度超过指定值，则认为出错，停止删除
		if (depth > MAX_DEPTH) {
			// Stops the recursion at depth 11. That subtree keeps its contents, so the delete of
			// each enclosing directory then finds it non-empty.
			return false; 
		}
		if (sdcardDir.exists()) {  
			File[] FilePathStrings = sdcardDir.listFiles();  
			if (FilePathStrings == null) {
				// An unreadable listing returns true without deleting the directory itself.
				return true;
			}
			for (int i = 0; i < FilePathStrings.length; i++) {  
				if (FilePathStrings[i].isDirectory()) {  
					// 先删除该子文件夹下面包含的所有文件
					deleteDirectory(FilePathStrings[i], depth + 1);  
				} else {  
					FilePathStrings[i].delete();  
				}
				try {
					// Pauses 1 ms after each entry, so a folder of 1000 entries takes at least
					// about one second.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// 最后再删除掉目录本身
		return sdcardDir.delete();
	}
	
	public static long getTodayDatetime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String todayDateStr = dateFormat.format(new Date());
		Date date;
		try {
			// Formatting and then parsing the date drops the time of day, giving local midnight of
			// today in milliseconds. If parsing fails, the current time is returned instead.
			date = dateFormat.parse(todayDateStr);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return System.currentTimeMillis();
	}

	public static void openDownloads(Context context) {
		// On devices that pass the manufacturer check, the vendor file manager is launched
		// directly at the public Downloads path. Other devices get the system downloads view.
		if (isSamsung()) {
			Intent localIntent = context.getPackageManager()
					.getLaunchIntentForPackage("com.sec.android.app.myfiles");
			localIntent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
			localIntent.putExtra("samsung.myfiles.intent.extra.START_PATH",
					getDownloadsFile().getPath());
			context.startActivity(localIntent);
		} else {
			context.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
		}
	}
	
	public static boolean isSamsung() {
		String str = Build.MANUFACTURER;
		// Case-insensitive exact match on Build.MANUFACTURER. A null manufacturer gives false.
		if (str != null)
			return str.toLowerCase().equals("samsung");
		else
			return false;
	}
	
	public static File getDownloadsFile() {
		return Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	public static String getDefaultBackupPath() {
		return "";
	}
	
}
