/*
 * Shared constant values. They include intent action strings that start ClearService and tag its
 * alarm broadcast, string keys, build switches, and the package names of other apps. There are
 * also fkcom-prefixed names that label SMS, call log, cache and clipboard categories. All fields
 * are static final and are read directly by the rest of the app.
 */
package mobi.rennovik.eraserpro;

public class Constants {
    public final static String ACTION_START_ACTIVITY = "mobi.rennovik.eraserpro.START_APP";
    /**
     * ClearService maps the widget action to clearInThread(true) and the auto-clear action to
     * clearInThread(false). It maps the register action to installing its screen-off receiver.
     */
    public final static String ACTION_WIDGET_CLEAR = "mobi.rennovik.eraserpro.action.WIDGET_CLEAR";
    public final static String ACTION_AUTO_CLEAR = "mobi.rennovik.eraserpro.action.AUTO_CLEAR";
    /**
     * ClearService builds its alarm intent with this action, and PendingIntent matching compares
     * actions. Changing the value therefore stops isAlarmRegistered and cancelAlarmService from
     * finding an alarm already scheduled under the old value.
     */
    public final static String ACTION_ALARM_NAME = "mobi.rennovik.eraserpro.ALARM_CLEAR_INTERVAL";
    public final static String ACTION_REGISTER_SCREEN_OFF = "mobi.rennovik.eraserpro.REGISTER_SCREEN_OFF";
    public final static String URL_COMMUNITY = "https://community.example/communities/0";
    public final static String DEFAULT_MESSAGE_APP_NAME = "default_messaging_app_name";
    public final static String IGNORE_TIP_CHANGE_DEFAULT = "ignore_tip";
    public final static String SETTING_KITKAT = "setting_kitkat";

    public final static boolean IS_FOR_AMAZON = false;
    public final static boolean IS_PRO_VERSION = true;

    public final static String PRO_VERSION_PACKAGE_NAME = "mobi.rennovik.eraserpro";

    public final static String PACKAGENAME_CHROME = "com.android.chrome";
    public final static String PACKAGENAME_GOOGLESEARCH = "com.google.android.googlequicksearchbox";
    public final static String PACKAGENAME_BROWSER = "com.google.android.browser";
    public final static String PACKAGENAME_BROWSER_OLD = "com.android.browser";
    public final static String PACKAGENAME_GOOGLESETTING = "com.google.android.gms";
    /**
     * Built from PACKAGENAME_GOOGLESETTING, so it follows that constant if the constant changes.
     */
    public final static String GOOGLE_SETTING_ACTIVITY = PACKAGENAME_GOOGLESETTING + "."
            + "common.settings.GoogleSettingsActivity";
    public final static String PACKAGENAME_YOUTUBE = "com.google.android.youtube";
    public final static String PACKAGENAME_GOOGLE_PLAY = "com.android.vending";
    public final static String PACKAGENAME_GOOGLE_MAIL = "com.google.android.gm";
    public final static String PACKAGENAME_GOOGLE_MAP = "com.google.android.apps.maps";
    public final static String PACKAGENAME_GOOGLE_HANGOUT = "com.google.android.talk";
    public final static String PACKAGENAME_GOOGLE_EARTH = "com.google.earth";
    public final static String PACKAGENAME_DOWNLOAD = "com.android.providers.downloads.ui";

    /**
     * These names share the fkcom prefix. They are grouped by SMS box here and, below, by call log
     * type and by system cache and clipboard.
     */
    public final static String PACKAGENAME_FAKE_INCOMING_SMS = "fkcom.android.sms.incoming";
    public final static String PACKAGENAME_FAKE_SENT_SMS = "fkcom.android.sms.sent";
    public final static String PACKAGENAME_FAKE_DRAFT_SMS = "fkcom.android.sms.draft";
    public final static String PACKAGENAME_FAKE_FAILED_SMS = "fkcom.android.sms.failed";

    public final static String PACKAGENAME_FAKE_INCOMING_CALLOG = "fkcom.android.callog.incoming";
    public final static String PACKAGENAME_FAKE_OUTGOING_CALLOG = "fkcom.android.callog.outgoing";
    public final static String PACKAGENAME_FAKE_MISSED_CALLOG = "fkcom.android.callog.missed";
    public final static String PACKAGENAME_FAKE_FREQUENTLY_CALLED = "fkcom.android.callog.frequently";

    public final static String PACKAGENAME_FAKE_SYSTEM_CACHE = "fkcom.android.cache";
    public final static String PACKAGENAME_FAKE_SYSTEM_CLIPBOARD = "fkcom.android.clipboard";

    public static final int DEFAULT_SORT_TYPE = 0;
    public static final String KEY_SORT_TYPE = "sort_type";
    public static final String[] mHistoryPackageNameList = {"com.android.vending", "com.AndroidA.DroiDownloader"};

}
