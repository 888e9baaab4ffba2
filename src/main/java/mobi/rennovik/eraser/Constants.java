/*
 * Holds shared preference keys, package names, intent actions and build flags as compile-time
 * constants. Per the comments beside them, names prefixed "fkcom." stand for system data
 * categories such as call logs, SMS boxes, clipboard and cache rather than apps. ClearService
 * builds its alarm and start intents from the action strings, and the three actions tested in its
 * onStart decide which work it does.
 */
package mobi.rennovik.eraser;

public class Constants {

	public static final String IGNORE_TIP_CHANGE_DEFAULT = "ignore_tip";
	public static final String DEFAULT_MESSAGE_APP_NAME = "default_messaging_app_name";
	public static final String SETTING_KITKAT = "setting_kitkat";

	/**
	 * The forward reference is legal because it is qualified with the class name. Being a constant
	 * variable, PACKAGENAME_GOOGLE_PLAY already holds its value when this array is built.
	 */
	public static final String[] mHistoryPackageNameList = {
			Constants.PACKAGENAME_GOOGLE_PLAY,
			"com.AndroidA.DroiDownloader"
	};

	public static final String PACKAGENAME_DOWNLOAD = "com.android.providers.downloads.ui";

	public static final String PACKAGENAME_GOOGLE_HANGOUT = "com.google.android.talk";
	public static final String PACKAGENAME_GOOGLE_EARTH = "com.google.earth";
	public static final String PACKAGENAME_GOOGLE_MAP = "com.google.android.apps.maps";
	public static final String PACKAGENAME_GOOGLE_MAIL = "com.google.android.gm";

	public static final String PACKAGENAME_YOUTUBE = "com.google.android.youtube";

	// browser
	public static final String PACKAGENAME_BROWSER = "com.google.android.browser";
	public static final String PACKAGENAME_BROWSER_OLD = "com.android.browser";
	public static final String PACKAGENAME_CHROME = "com.android.chrome";

	// google service
	public static final String PACKAGENAME_GOOGLESEARCH = "com.google.android.googlequicksearchbox";
	/**
	 * Both constants hold the same package string; only the two activity names below tell the two
	 * screens apart.
	 */
	public static final String PACKAGENAME_GOOGLESETTING = "com.google.android.gms";
	public static final String PACKAGENAME_GOOGLE_SERVICE_MANAGER = "com.google.android.gms";

	public final static String GOOGLE_SETTING_ACTIVITY = "com.google.android.gms.common.settings.GoogleSettingsActivity";
	public final static String GOOGLE_SERVICE_MANAGER_ACTIVITY = "com.google.android.gms.app.settings.ManageSpaceActivity";
	// google play
	public static final String PACKAGENAME_GOOGLE_PLAY = "com.android.vending";
	public static final int GOOGLE_PLAY_5_VERSION_CODE = 80300031;

	// fake system permission and apk for show
	// frequently called
	public static final String PACKAGENAME_FAKE_FREQUENTLY_CALLED = "fkcom.android.callog.frequently";
	// calllog
	public static final String PACKAGENAME_FAKE_OUTGOING_CALLOG = "fkcom.android.callog.outgoing";
	public static final String PACKAGENAME_FAKE_INCOMING_CALLOG = "fkcom.android.callog.incoming";
	public static final String PACKAGENAME_FAKE_MISSED_CALLOG = "fkcom.android.callog.missed";
	// sms
	public static final String PACKAGENAME_FAKE_DRAFT_SMS = "fkcom.android.sms.draft";
	public static final String PACKAGENAME_FAKE_SENT_SMS = "fkcom.android.sms.sent";
	public static final String PACKAGENAME_FAKE_FAILED_SMS = "fkcom.android.sms.failed";
	public static final String PACKAGENAME_FAKE_INCOMING_SMS = "fkcom.android.sms.incoming";
	// clipboard
	public static final String PACKAGENAME_FAKE_SYSTEM_CLIPBOARD = "fkcom.android.clipboard";
	// system cache
	public static final String PACKAGENAME_FAKE_SYSTEM_CACHE = "fkcom.android.cache";

	public static final String URL_COMMUNITY = "https://plus.google.com/communities/107348562539199548240";

	public static final int DEFAULT_SORT_TYPE = 0;

	public static final String KEY_SORT_TYPE = "sort_type";

	/**
	 * As compile-time constants, these flags are inlined into every class that reads them, so
	 * changing one means rebuilding those classes and not just this one.
	 */
	public static final boolean IS_PRO_VERSION = false;
	public static final boolean IS_FOR_AMAZON = false;

	public static final String PRO_VERSION_PACKAGE_NAME = "mobi.rennovik.eraserpro";

	/**
	 * ClearService builds every alarm intent with this action, and PendingIntent lookups match on
	 * it, so its three alarm methods depend on it being the same in each.
	 */
	public final static String ACTION_ALARM_NAME = "mobi.rennovik.eraser.ALARM_CLEAR_INTERVAL";
	/**
	 * WIDGET_CLEAR, AUTO_CLEAR and REGISTER_SCREEN_OFF are the three actions ClearService.onStart
	 * acts on; only the widget action clears with the widget flag set.
	 */
	public final static String ACTION_WIDGET_CLEAR = "mobi.rennovik.eraser.action.WIDGET_CLEAR";
	public final static String ACTION_WIDGET_STOP_ANIMATION = "mobi.rennovik.eraser.actioni.WIDGET_STOP_ANIMATION";
	public final static String ACTION_AUTO_CLEAR = "mobi.rennovik.eraser.action.AUTO_CLEAR";
	public final static String ACTION_START_ACTIVITY = "mobi.rennovik.eraser.START_APP";
	public final static String ACTION_REGISTER_SCREEN_OFF = "mobi.rennovik.eraser.REGISTER_SCREEN_OFF";
}
