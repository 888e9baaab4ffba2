/*
 * Static helpers shared across the app: debug logging, dip-to-pixel conversion, byte-size
 * formatting, storage size queries through StatFs, a shell mount check, mail, share and store
 * intents, a feedback dialog, package lookups, an ongoing notification and a language switch. Most
 * helpers that start an activity catch the exception, so a missing handler leaves the call with no
 * effect. The only shared state is the NotificationEnabled flag. enableNotification sets it and
 * disableNotification clears it, and both use notification id 0.
 */
package mobi.rennovik.eraserpro;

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
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.rennovik.common.app.AppInfo;

public class Utils {
	/**
	 * Gates log(); with true, every message goes to logcat under the tag "History".
	 */
	public static final boolean isDebug = true;
	public static final Markets market = Markets.google;
	public static final String GOOGLE_ANALYTICS_KEY = "YOUR_GOOGLE_ANALYTICS_KEY";

	/**
	 * Static, so it lasts only for the life of the process; it stops enableNotification from
	 * posting the same notification twice.
	 */
	private static boolean NotificationEnabled = false;

	public static void log(String msg) {
		if (Utils.isDebug) {
			android.util.Log.d("History", msg);
		}
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds a positive result to the nearest pixel, e.g. 3dip at
		// density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static boolean isSDCardMounted(Context context) {
		boolean mount = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mount = true;
		}
		return mount;
	}

	public static String exec(String command) {
		String result = "";
		try {
			// Only standard output is collected, and result is assigned only after the full read.
			// An IOException at any point therefore returns "".
			Process process = Runtime.getRuntime().exec(command);
			InputStream ins = process.getInputStream();
			byte[] re = new byte[1024];
			StringBuilder sb = new StringBuilder();
			while (true) {
				int ret = ins.read(re, 0, re.length);
				if (ret == -1) break;

				// Each chunk is decoded on its own with the default charset.
				sb.append(new String(re, 0, ret));
			}
			result = sb.toString();
			ins.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isSamSungExternalSDMounted() {
		String data = exec("mount");

		// True when the text "external_sd" appears anywhere in the mount table; if exec failed,
		// the empty output gives false.
		return data.indexOf("external_sd") >= 0 ? true : false;
	}

	public static String getExternalStorageDirPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath();
	}

	public static String getDefaultBackupPath() {
		return "";
	}

	public static void sendFeedback(Context c, String subject) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:feedback@mail.example"));
		subject = subject + " Feedback";
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		try {
			c.startActivity(i);
		} catch (Exception e) {

		}
	}

	public static void sendMulti(Context context, String email, String subject, String body, ArrayList<Uri> uriList,
			String mimType) {
		// A null or empty list starts nothing.
		if (uriList == null || uriList.size() == 0) {
			return;
		}
		Intent localIntent = new Intent("android.intent.action.SEND_MULTIPLE");
		// Without an address no mailto data is set, so the chooser is built only from the action
		// and the type.
		if (email != null) {
			String emailUri = "mailto:" + email;
			localIntent.setData(Uri.parse(emailUri));
		}

		localIntent.putExtra("android.intent.extra.SUBJECT", subject);
		localIntent.putExtra("android.intent.extra.TEXT", body);

		localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

		if (mimType != null) {
			localIntent.setType(mimType);
		}

		try {
			context.startActivity(Intent.createChooser(localIntent, "Choose Email Client"));
		} catch (Exception e) {

		}

	}

	public static void send(Context context, String email, String subject, String body) {
		// Sends with no attachment, as plain text.
		send(context, email, subject, body, null, "text/plain");
	}

	public static void send(Context context, String email, String subject, String body, String filePath, String mimType) {
		Intent localIntent = new Intent("android.intent.action.SEND");
		String emailUri = "mailto:" + email;
		localIntent.setData(Uri.parse(emailUri));

		localIntent.putExtra("android.intent.extra.SUBJECT", subject);
		localIntent.putExtra("android.intent.extra.TEXT", body);
		if (filePath != null) {
			// The attachment URI is built from the raw path with the file scheme.
			localIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		}
		if (mimType != null) {
			localIntent.setType(mimType);
		}
		try {
			context.startActivity(Intent.createChooser(localIntent, "Choose Email Client"));
		} catch (Exception e) {

		}
	}

	public static void gotoMarket(Context context, String packageName) {
		// The Markets constant builds the store link from the target package and this app's own
		// package.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(market.getAppMarketLink(packageName, context.getPackageName())));
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// nothing on the phone opens the link
		}
	}

	/**
	 * Returns the count before the increment, so the first launch gives 0 and the next gives 1;
	 * commit writes it synchronously.
	 */
	public static int getAndIncreaseStartupTimes(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int times = sp.getInt("startup_times", 0);
		sp.edit().putInt("startup_times", times + 1).commit();
		return times;
	}

	public static void showDialog(Context context, int resIdTitle, int resIdMessage) {
	}

	/**
	 * Returns null when the path is not under the mount point (as "/mnt/sdcard2"). For example,
	 * ("/mnt/sdcard/a/b", "/mnt/sdcard") gives "a/b", and the mount point itself gives "".
	 */
	public static String getDirectoryRelativePath(String absoluteParent, String mntpoint) {
		// A slash is appended to both sides so the mount point matches itself but not a sibling.
		// "/mnt/sdcard2/" does not start with "/mnt/sdcard/".
		if ((absoluteParent + "/").startsWith(mntpoint.endsWith("/") ? mntpoint : mntpoint + "/")) {
			String mnt = mntpoint;
			if (!mnt.endsWith("/")) {
				mnt += "/";
			}
			// The length check handles a path equal to the mount point without a trailing slash,
			// where substring would run past the end.
			return absoluteParent.length() < mnt.length() ? "" : absoluteParent.substring(mnt.length());
		}
		return null;
	}

	/**
	 * Joins with one slash at the boundary: ("/mnt/sdcard", "/a") and ("/mnt/sdcard/", "a") both
	 * give "/mnt/sdcard/a". Only one leading slash is removed.
	 */
	public static String buildFullPath(String mntpoint, String directoryRelativePath) {
		String fullPath = mntpoint;
		if (!fullPath.endsWith("/")) {
			fullPath += "/";
		}
		if (directoryRelativePath.startsWith("/")) {
			directoryRelativePath = directoryRelativePath.substring(1);
		}
		fullPath += directoryRelativePath;
		return fullPath;
	}

	public static void toast(Context context, int resIdMessage, int length) {
		toast(context, context.getString(resIdMessage), length);
	}

	public static void toast(Context context, CharSequence charSequence, int length) {
		Toast toast = Toast.makeText(context, charSequence, length);
		// The default toast view is kept, but its background is replaced with the app's drawable.
		toast.getView().setBackgroundResource(R.drawable.toast_bg);
		toast.show();
	}

	public static void noticeSDCardNotMounted(Context context) {
	}

	public static void shareMarketLink(Context context, AppInfo appInfo) {
		// The address is empty, so the user picks the recipient; the same package name fills both
		// arguments of the link builder.
		Utils.send(context, "", appInfo.getAppNameWithVersion(), market.getAppMarketLink(appInfo.getPackageName(), appInfo.getPackageName()));
	}

	public static void noticeNoItemSelected(Context context) {
	}

	public static String getCurrentVersionName(Context context) {
		// "Beta" is returned when the package lookup throws.
		String version = "Beta";
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(packageName, 0);
			version = info.versionName;
		} catch (Exception e) {

		}
		return version;
	}

	static void gotoMarket(Context context) {
		try {
			// Opens this app's own store page; any failure, such as no store app, is ignored.
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		} catch (Exception e) {}
	}

	static void sendToMail(Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_SENDTO);

			i.setData(Uri.parse("mailto:support@mail.example"));
			String subject = context.getString(R.string.app_name_pro) + " " + context.getString(R.string.caption_feedback);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			String body = "";
			// Device, system, app version and operator details are appended below two blank lines,
			// leaving room for the user's message.
			body += "\n\n----\nPhone model: " + Build.MODEL + "\nSys Version: " + Build.VERSION.RELEASE + "\nSDK Version: " + Build.VERSION.SDK
					+ "\nDisplay: " + Build.DISPLAY + "\nApp Version: " + getCurrentVersionName(context) + "\nOperator: " + getOperator(context) + "\n----";
			i.putExtra(Intent.EXTRA_TEXT, body);
			context.startActivity(i);
		} catch (Exception e) {

		}
	}

	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// The SIM operator name may be empty, e.g. when no SIM is present.
			return tm.getSimOperatorName();
		}
		return "";
	}

	public static void sendFeedback(final Context context) {
		// The positive button opens the store page to rate the app, and the negative button opens
		// a support mail with device details.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.feedback_confirm);
		builder.setPositiveButton(R.string.app_rating, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoMarket(context);
			}
		});
		builder.setNegativeButton(R.string.feedback_confirm_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendToMail(context);
			}
		});
		builder.show();
	}

	public static void sendFeedbackByEmail(final Context context, String to) {
	}

	/**
	 * Returns whatever was read before an error, so a missing file gives "". The bytes are decoded
	 * with the default charset.
	 */
	public static String getFileContent(File file) {
		int len = -1;
		FileInputStream fis = null;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(file);
			// read returns -1 at the end of the file; only the len bytes actually read are copied
			// from the reused buffer.
			while ((len = fis.read(buffer)) > -1) {
				sb.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static int getPackageVersionCode(Context context, String packageName) {
		// 1 is returned when the context, the manager or the package name is null, or when the
		// lookup throws, e.g. for an uninstalled package.
		int versionCode = 1;
		if (context == null) {
			return versionCode;
		}
		PackageManager manager = context.getPackageManager();
		if (packageName == null || manager == null) {
			return versionCode;
		}
		PackageInfo info;
		try {
			info = manager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (Exception e) {

		}
		return versionCode;
	}

	public static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is a string; if it does not parse, the result is 0.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return sdkVersion;
	}

	/**
	 * Scans all launcher activities and returns the class of the first one that belongs to the
	 * package, or "" if none does.
	 */
	public static String getClassName(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packages = context.getPackageManager().queryIntentActivities(intent, 0);
		String className = "";
		for (ResolveInfo ri : packages) {
			if (ri.activityInfo.packageName.equals(packageName)) {
				className = ri.activityInfo.name;
				break;
			}
		}
		return className;
	}

	public static int switchToPackage(Context context, String packageName) {
		Intent intent = new Intent();
		intent.setClassName(packageName, getClassName(context, packageName));
		// REORDER_TO_FRONT brings an already running instance of that activity forward instead of
		// starting a new one; the result is 1 when started and 0 when no activity matched.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		try {
			context.startActivity(intent);
			return 1;
		} catch (ActivityNotFoundException exp) {
			return 0;
		}
	}

	public static String formatSize(long size) {
		String strSize = "";
		// 1024 * 1024 * 1024 = 1073741824 still fits in an int, so these constants do not
		// overflow.
		long gb = 1024 * 1024 * 1024;
		long mb = 1024 * 1024;
		long kb = 1024;
		if (size >= gb) {
			strSize = formatDecimal((double) size / gb, 2) + "GB";
		} else if (size >= mb) {
			strSize = formatDecimal((double) size / mb, 2) + "MB";
		} else if (size < mb) {
			strSize = formatDecimal((double) size / kb, 2) + "KB";
		}
		return strSize;
	}

	public static String formatDecimal(double number, int scale) {
		// new BigDecimal(double) keeps the exact binary value, so rounding applies to it. 1.005 is
		// stored slightly below 1.005 and gives "1.00"; toString always shows exactly `scale`
		// decimals.
		BigDecimal bigDecimal = new BigDecimal(number);
		bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
		String formatedNumber = bigDecimal.toString();
		return formatedNumber;
	}

	public static void enableNotification(Context context) {
		// The notification is posted only if the user setting allows it and this process has not
		// already posted it.
		if (SettingActivity.enableNotification(context) == false) {
			return;
		}

		if (NotificationEnabled == true) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_noti;
		notification.when = System.currentTimeMillis();
		// NO_CLEAR and ONGOING_EVENT keep the notification from being dismissed by the user;
		// tapping it opens OldUIActivity.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent(context, OldUIActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, context.getText(R.string.app_name_pro), context.getString(R.string.notification_disable), pendingIntent);
		// Id 0 is the one disableNotification cancels.
		nm.notify(0, notification);
		NotificationEnabled = true;
	}

	public static void disableNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
		NotificationEnabled = false;
	}

	public static long getTotalPhoneStorageSize(Context context) {
		File path = Environment.getDataDirectory();
		// StatFs reads the file system that holds the data directory, which is internal phone
		// storage.
		StatFs statfs = new StatFs(path.getPath());
		// 获取block的SIZE
		long blocSize = statfs.getBlockSize();
		// 获取BLOCK数量
		long totalBlocks = statfs.getBlockCount();
		/* 计算总大小 */
		long totalSize = blocSize * totalBlocks;
		return totalSize;
	}

	public static long getAvailPhoneStorageSize(Context context) {
		File path = Environment.getDataDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		// 空闲的Block的数量
		long availaBlock = statfs.getAvailableBlocks();
		// blocSize is already a long here, so the product is computed in long and large partitions
		// do not overflow int.
		long availableSize = blocSize * availaBlock;
		return availableSize;
	}

	public static long getTotalSDCardStorageSize(Context context) {
		File path = Environment.getExternalStorageDirectory();
		// Same block arithmetic as the phone-storage methods, but for the primary external storage
		// directory.
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long totalBlocks = statfs.getBlockCount();
		long sdcardTotal = blocSize * totalBlocks;
		return sdcardTotal;
	}

	public static long getAvailSDCardStorageSize(Context context) {
		File path = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		// Available blocks count only blocks usable by apps, so this can be smaller than the free
		// space of the file system.
		long sdcardAvail = blocSize * availaBlock;
		return sdcardAvail;
	}

	public static void gotoGoogleCommunity(Activity activity) {
		Intent i = new Intent("android.intent.action.VIEW");
		i.setData(Uri.parse("https://community.example/communities/000000000000000000000"));
		activity.startActivity(i);
	}

	public static void setLocale(Activity activity) {
		String switchLang = SettingActivity.getLanguage(activity);
		// "auto" leaves the system language in place.
		if (TextUtils.equals(switchLang, "auto")) {
			return;
		}
		Locale locale = null;
		// Language settings are stored as "lang" or "lang_COUNTRY"
		if (switchLang.contains("_")) {
			String[] split = switchLang.split("_");
			// Only the first two parts are used, e.g. "zh_CN" gives Locale("zh", "CN").
			locale = new Locale(split[0], split[1]);
		} else {
			locale = new Locale(switchLang);
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Changes the default locale and the base context's resources; strings loaded from them
		// afterwards use the chosen language.
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

	}
}
