/*
 * Shows the app's settings screen inflated from R.xml.setting and also acts as the static accessor
 * for the values the app keeps in the default SharedPreferences. onCreate removes entries that
 * don't apply (the KitKat default-app entry, app-of-the-day, go-pro, GDPR for non-EU users) and
 * attaches click listeners that open other screens, refresh the widget, switch the notification,
 * change language or show the consent dialog. onResume re-evaluates the KitKat entry, since
 * default-app status can change while the screen is away. The package-name lists are stored as one
 * comma-joined string that stringsFromArray builds and that hasCachedPackageName and the remove
 * methods parse back.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.evranix.consent.ConsentFormListener;
import com.evranix.consent.ConsentStatus;
import com.evranix.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lb.action_bar_preference_activity_library.ActionBarPreferenceActivity;

import mobi.rennovik.eraser.kitkat.G;
import mobi.rennovik.eraser.service.UserService;

public class SettingActivity extends ActionBarPreferenceActivity {

    private Preference widgetSettingPreference;
    private CheckBoxPreference oneTapWidgetCheckBoxPreference;
    private Preference notificationCheckBoxPreference;
    private ListPreference autoClearPreference;
    private Preference autoSettingPreference;
    /**
     * Holds this activity so anonymous listeners can pass it as a Context; it is assigned in
     * onCreate before any listener that uses it is attached.
     */
    private SettingActivity mContext;
    private Preference mSetBackupPathPreference;
    /**
     * Kept as a field because onResume enables or disables this entry after onCreate has looked it
     * up.
     */
    private Preference mKitkatPathPreference;


    // ///////////////Activity methods//////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setTitle(R.string.caption_setting);

        mContext = this;
        mKitkatPathPreference = findPreference("setting_kitkat");

        // When isKITKAT is true the entry is clickable only while this app is the default;
        // otherwise it is removed from its category, and onResume then leaves it untouched.
        if (DefaultAppSwitcher.isKITKAT()) {
            if (DefaultAppSwitcher.isOurAppASDefault(mContext)) {
                mKitkatPathPreference
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // Checked again at click time because default status may have
                                // changed since the listener was attached.
                                if (DefaultAppSwitcher.isOurAppASDefault(mContext)) {

                                    Intent intent = new Intent(mContext, ResetDefaultActivity.class);
                                    startActivity(intent);
                                }

                                // Returning false leaves the click unconsumed, so the preference's
                                // normal handling still runs.
                                return false;
                            }
                        });
            } else
                mKitkatPathPreference.setEnabled(false);
        } else {
            PreferenceCategory categorySolo = (PreferenceCategory) findPreference("solo_category");
            categorySolo.removePreference(mKitkatPathPreference);
        }


        // The steps in this block stop at the first exception, which is swallowed; the language
        // and GDPR setup after the block still runs.
        try {
            // The app-of-the-day entry stays on screen only while the app-turbo flag is set.
            if (!isAppTurboEnabled(this)) {
                Preference preference = findPreference("setting_app_of_the_day");
                getPreferenceScreen().removePreference(preference);
            }

            // Go-pro is hidden when the app-turbo flag is set or a matching promotion code was
            // entered.
            if (isAppTurboEnabled(this) || isPromotionCodeValidated(this)) {
                Preference preference = findPreference("setting_goto_pro");
                PreferenceCategory parent = (PreferenceCategory) findPreference("setting_misc_category");
                parent.removePreference(preference);
            }

            widgetSettingPreference = findPreference("setting_widget_clear_settings");
            widgetSettingPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(SettingActivity.this,
                                    AutoCleanSetupActivity.class);
                            // isAuto is sent as the string "0", so the receiving screen has to
                            // read it with getStringExtra rather than as a number or boolean.
                            intent.putExtra("isAuto", "0");
                            startActivity(intent);
                            return false;
                        }
                    });

            oneTapWidgetCheckBoxPreference = (CheckBoxPreference) findPreference("setting_widget_one_tap_clean");
            oneTapWidgetCheckBoxPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The checkbox has already stored its new value when this listener
                            // runs, so updateWidget sees the toggled setting.
                            Widget.updateWidget(SettingActivity.this);
                            // Do update
                            return false;
                        }
                    });

            notificationCheckBoxPreference = (CheckBoxPreference) findPreference("setting_notification");
            notificationCheckBoxPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Reads the value the checkbox just stored: checked enables the
                            // notification, unchecked disables it.
                            if (enableNotification(SettingActivity.this)) {
                                Utils.enableNotification(SettingActivity.this);
                            } else {
                                Utils.disableNotification(SettingActivity.this);
                            }
                            return false;
                        }
                    });
            // Go-pro is also hidden whenever enableGotoProVersion returns false.
            if (!Utils.market.enableGotoProVersion()) {
                Preference preference = findPreference("setting_goto_pro");
                PreferenceCategory parent = (PreferenceCategory) findPreference("setting_misc_category");
                parent.removePreference(preference);
            }
        } catch (Exception e) {
        }

        mContext = this;
        Preference languagePreference = findPreference("setting_language");
        languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // isoLanguages and languages are parallel arrays: the label at index i in
                // languages belongs to the code at isoLanguages[i].
                final String[] isoLanguages = mContext.getResources().getStringArray(
                        R.array.iso_languages);
                String[] languages = mContext.getResources().getStringArray(R.array.languages);
                // The label in slot 0 is replaced with the localized auto-select text before the
                // dialog shows it.
                languages[0] = mContext.getResources().getString(R.string.auto_select_language);
                String currentLanguage = getLanguage(mContext);
                // Pre-selects the stored language; with no matching code item 0 stays checked, and
                // if codes repeat the last match wins. Example: stored "de" at index 3 checks item
                // 3.
                int checkedItem = 0;
                for (int i = 0; i < isoLanguages.length; i++) {
                    if (TextUtils.equals(isoLanguages[i], currentLanguage))
                        checkedItem = i;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setSingleChoiceItems(languages, checkedItem,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped index, valid for isoLanguages because both
                                // arrays share one order.
                                String language = isoLanguages[which];
                                Log.d("Locale", "selected: " + which + ", language: " + language);
                                setLanguage(mContext, language);
                                dialog.dismiss();

                                // restart the app so the new language takes effect
                                Intent i=getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                // setLanguage commits synchronously, so the choice is already
                                // written before the process is killed below.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                                // Kills the current process right after requesting the launch
                                // activity, so none of this process's state carries over to it.
                                killSelf(mContext);
                            }
                        });
                builder.show();

                return false;
            }
        });

        // if it is an EU user
        PreferenceCategory miscCategory = (PreferenceCategory) findPreference("setting_misc_category");
        if (UserService.isEuUser(this)) {
            findPreference("setting_gdpr").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    GDPRHelper.showConsentDialog(SettingActivity.this, "#cc2b82d3", new ConsentFormListener() {
                        @Override
                        public void onConsentUpdate(ConsentStatus consentStatus) {
                            // Non-personalized consent turns analytics collection off; any other
                            // status turns it on.
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                            } else {
                                FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                            }
                        }
                    });
                    return false;
                }
            });
        } else {
            if (miscCategory != null) {
                miscCategory.removePreference(findPreference("setting_gdpr"));
            }
        }
    }

    @Override
    protected int getPreferencesXmlId() {
        // The base activity inflates this XML, so every key looked up with findPreference in
        // onCreate has to exist in it.
        return R.xml.setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats onCreate's KitKat logic on each resume, so coming back after a default-app
        // change re-enables or disables the entry; the listener is attached again each time.
        if (DefaultAppSwitcher.isKITKAT()) {

            if (DefaultAppSwitcher.isOurAppASDefault(mContext)) {

                mKitkatPathPreference.setEnabled(true);
                mKitkatPathPreference
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                if (DefaultAppSwitcher.isOurAppASDefault(mContext)) {

                                    Intent intent = new Intent(mContext, ResetDefaultActivity.class);
                                    startActivity(intent);
                                }
                                return false;
                            }
                        });
            } else
                mKitkatPathPreference.setEnabled(false);
        }
    }

    private void showAboutDialog() {
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home/up item does anything, yet every item is reported as handled because true
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public static void setMessagingAppName(Context context, String appName) {
        G.e(appName);
        // Written with commit(), which persists synchronously before returning; every setter in
        // this class uses the same pattern.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("default_messaging_app_name", appName).commit();
    }

    public static String getMessagingAppName(Context context) {
        // Falls back to "com.android.mms" when no name has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "default_messaging_app_name", "com.android.mms");
    }

    public static void setIgnoreTipChangeDefault(Context context, boolean ignore) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("ignore_tip", ignore).commit();
    }

    public static boolean isIgnoreTipChangeDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "ignore_tip", false);
    }

    public static int getAutoClearIntervalTime(Context context) {
        // The interval is stored as a string; when unset this returns -1, and a stored value that
        // isn't an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
                "setting_auto_clear_interval", -1 + ""));
    }

    public static void setAutoClearIntervalTime(Context context, int time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_auto_clear_interval", time + "").commit();
    }

    public static void setAutoClearIntervalTimeForOldVersion(Context context) {
        // Writes "0" under the same key, so getAutoClearIntervalTime afterwards returns 0.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_auto_clear_interval", 0 + "").commit();
    }

    public static void saveUseOldUIVersion(Context context, boolean isOldUI) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("setting_saved_use_old_ui_version", isOldUI).commit();
    }

    public static boolean getSaveUseOldUIVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_saved_use_old_ui_version", false);
    }

    public static boolean enableAutoRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_auto_startup", false);
    }

    public static boolean enableAutoUpdate(Context context) {
        // Defaults to true, as does enableMemoryStatus; the other boolean flags here default to
        // false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_auto_update", true);
    }

    public static boolean enableNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_notification", false);
    }

    public static boolean OldVersionEnableClearWhenScreenOff(Context context) {
        // Reads the setting_auto_clear flag, a key separate from the auto-clear interval.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_auto_clear", false);
    }

    /**
     * Joins with commas and no spaces: {"a","b","c"} gives "a,b,c"; null or empty input gives
     * null, which the savers below then store.
     */
    static String stringsFromArray(String[] a) {
        String strings = null;
        if (a == null || a.length <= 0) {
            return null;
        }

        StringBuilder tempStr = new StringBuilder();
        int len = a.length;
        for (int i = 0; i < len; i++) {
            tempStr.append(a[i]).append(',');
        }
        // Drops the trailing comma left by the loop; the early return guarantees at least one
        // element, so there is always one to drop.
        tempStr.deleteCharAt(tempStr.length() - 1);
        strings = tempStr.toString();

        return strings;
    }


    public static void saveAutoClearPackageName(Context context, String[] pkgs) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String names = stringsFromArray(pkgs);
        // Storing null makes SharedPreferences remove the key, so getAutoClearPackageName then
        // returns null.
        sp.edit().putString("setting_auto_clear_package_names", names).commit();
    }

    public static void saveWidgetClearPackageName(Context context, String[] pkgs) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String names = stringsFromArray(pkgs);
        sp.edit().putString("setting_widget_clear_package_names", names).commit();
    }

    /**
     * Stores an already joined list as it is; callers must keep the comma-joined format that
     * hasCachedPackageName expects.
     */
    public static void saveAutoClearPackageName(Context context, String pkgs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_auto_clear_package_names", pkgs).commit();
    }

    public static void saveWidgetClearPackageName(Context context, String pkgs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_widget_clear_package_names", pkgs).commit();
    }

    public static void saveLastClearPackageName(Context context, String pkgs) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_last_clear_package_names", pkgs).commit();
    }


    public static String getLastClearPackageName(Context context) {
        // Returns null when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "setting_last_clear_package_names", null);
    }

    public static boolean getWidgetSettingValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_widget_one_tap_clean", false);
    }

    public static boolean toggleWidgetSettingValue(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the value just written: a stored false becomes true and true is returned.
        boolean newSetting = !getWidgetSettingValue(context);
        preferences.edit().putBoolean("setting_widget_one_tap_clean", newSetting).commit();
        return newSetting;
    }

    /**
     * Matches pkg only as a whole entry of a comma-joined list, not as part of another name.
     * Example: list "a.b,c.d,e.f" with pkg "c.d" fails the suffix, prefix and equality tests and
     * matches through ",c.d,"; pkg "c" matches none of the four tests.
     */
    public static boolean hasCachedPackageName(String cachedPkgs, String pkg) {
        if (pkg == null || cachedPkgs == null) {
            return false;
        }
        String targetSuffix = "," + pkg;
        String targetPrefix = pkg + ",";
        if (cachedPkgs.endsWith(targetSuffix)) {
            return true;
        }

        if (cachedPkgs.startsWith(targetPrefix)) {
            return true;
        }

        if (cachedPkgs.equals(pkg)) {
            return true;
        }
        // target pkg may appear in the middle of the list. ex:
        // ab, cd, ba, ab, ve
        String target = targetSuffix + ",";
        return cachedPkgs.contains(target);

    }

    public static void removePackageNameFromAutoClearList(Context context, String packageName) {
        // Names that are null or shorter than two characters are ignored.
        if (packageName == null || packageName.length() < 2) {
            return;
        }

        boolean noApp = false;
        String tempPkgsStr = getAutoClearPackageName(context);
        if (tempPkgsStr != null) {
            if (hasCachedPackageName(tempPkgsStr, packageName)) {
                // Splitting and rebuilding drops every occurrence of the name: "a.b,c.d" minus
                // "a.b" builds "c.d," and then trims it to "c.d".
                String[] tempArray = tempPkgsStr.split(",");
                StringBuilder tempSB = new StringBuilder();
                int len = tempArray.length;
                for (int i = 0; i < len; i++) {
                    if (!tempArray[i].equals(packageName)) {
                        tempSB.append(tempArray[i]).append(',');
                    }
                }
                // When every entry was the removed name nothing is left, and the key is cleared
                // with null below instead of storing an empty string.
                if (tempSB.length() <= 0) {
                    noApp = true;
                } else {
                    tempSB.deleteCharAt(tempSB.length() - 1);
                    saveAutoClearPackageName(context, tempSB.toString());
                }
            }

            if (noApp) {
                saveAutoClearPackageName(context, (String) null);
                noApp = false;
            }
        }
    }

    /**
     * Same steps as removePackageNameFromAutoClearList, applied to the widget list key.
     */
    public static void removePackageNameFromWidgetClearList(Context context, String packageName) {
        if (packageName == null || packageName.length() < 2) {
            return;
        }

        boolean noApp = false;
        String tempPkgsStr = getWidgetClearPackageName(context);
        if (tempPkgsStr != null) {
            if (hasCachedPackageName(tempPkgsStr, packageName)) {
                String[] tempArray = tempPkgsStr.split(",");
                StringBuilder tempSB = new StringBuilder();
                int len = tempArray.length;
                for (int i = 0; i < len; i++) {
                    if (!tempArray[i].equals(packageName)) {
                        tempSB.append(tempArray[i]).append(',');
                    }
                }
                if (tempSB.length() <= 0) {
                    noApp = true;
                } else {
                    tempSB.deleteCharAt(tempSB.length() - 1);
                    saveWidgetClearPackageName(context, tempSB.toString());
                }
            }

            if (noApp) {
                saveWidgetClearPackageName(context, (String) null);
                noApp = false;
            }

        }
    }

    public static String getAutoClearPackageName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("setting_auto_clear_package_names", null);
    }

    public static String getWidgetClearPackageName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("setting_widget_clear_package_names", null);
    }

    public static String getPromotionCode(Context context) {
        // Returns the raw text entered for the app-of-the-day entry, or null when nothing has been
        // entered.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "setting_app_of_the_day", null);
    }

    public static boolean isAppTurboEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "appturbo_enabled", false);
    }

    public static void setAppTurboEnabled(Context context, boolean isAppTurboEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("appturbo_enabled", isAppTurboEnabled).commit();
    }

    public static boolean isPromotionCodeValidated(Context context) {
        String code = getPromotionCode(context);
        // Compares after trimming and lower-casing, so surrounding spaces and letter case in the
        // entered code don't matter.
        if (code != null && code.trim().toLowerCase().equals("appoftheday")) {
            return true;
        }
        return false;
    }

    public static boolean enableMemoryStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_show_memory_status", true);
    }

    public static boolean enableDelLockedSMS(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "setting_text_delete_locked", false);
    }

    public static String getLanguage(Context context) {
        // Defaults to "auto" when no language has been chosen.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "setting_language", "auto");
    }

    public static void setLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("setting_language", language).commit();
    }

    public static void killSelf(Context context) {
        // Need to disable notification when killing self
        // Even user does not enable it
        Utils.disableNotification(context);
        android.os.Process.killProcess(android.os.Process.myPid());

    }


}
