/*
 * Runs the settings screen and gives static helpers that read and write keys in the app's default
 * SharedPreferences, some of them the same keys as the screen's preference items, so the screen
 * and the rest of the app share one store. onCreate loads the preference XML and removes or
 * disables items depending on the KitKat check, whether the app is the default one, stored flags
 * and a market setting. It then attaches click listeners to the remaining items. onResume checks
 * the default-app status again for the KitKat item. Package-name lists are stored as one
 * comma-joined string, which the join, membership and removal helpers produce and parse.
 */
package mobi.rennovik.eraserpro;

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

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import mobi.rennovik.eraserpro.vivid.G;

/**
 * Preference activity whose instance side owns the screen and whose static side is a keyed
 * accessor layer used from any Context.
 */
public class SettingActivity extends SherlockPreferenceActivity{
    
	private CheckBoxPreference oneTapWidgetCheckBoxPreference = null;
	
	private	Preference widgetSettingPreference = null;
	
	private Preference notificationCheckBoxPreference = null;
	
	private ListPreference autoClearPreference = null;
	
	private Preference autoSettingPreference = null;
	
	/**
	 * Held in a field because onResume enables, disables and rewires this item after onCreate has
	 * set it up.
	 */
	private Preference mKitkatPathPreference = null;
	
	private Preference mSetBackupPathPreference = null;
	
	/**
	 * Activity reference used by the anonymous listeners and the language dialog; it is set before
	 * any of them can fire.
	 */
	private SettingActivity mContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme has to be set before super.onCreate and the preference inflation so that the
    	// inflated views take it.
    	setTheme(R.style.Theme_ATMTheme);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        
        // A cache color hint of 0 makes it transparent, so the list keeps the atm_bg background
        // while scrolling instead of a default fill color.
        getListView().setCacheColorHint(0);
        getListView().setBackgroundResource(R.color.atm_bg);
        
        mContext = this;
        
        mKitkatPathPreference = findPreference("setting_kitkat");
        // On KitKat the item stays but only works while this app is the default one; on earlier
        // versions it is removed from its category.
        if(DefaultAppSwitcher.isKITKAT()){
			if(DefaultAppSwitcher.isOurAppASDefault(mContext)){
				mKitkatPathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Checked again at click time because the default app can change after the
						// listener was attached.
						if(DefaultAppSwitcher.isOurAppASDefault(mContext)){
							startActivity(new Intent(mContext,ResetDefaultActivity.class));
						}
						return false;
					}
				});
			}else{
				mKitkatPathPreference.setEnabled(false);
			}
        }else{
            PreferenceCategory pc = (PreferenceCategory) findPreference("solo_category");
            pc.removePreference(mKitkatPathPreference);
        }
    	
    	// Any exception in this block is swallowed, so a failing step skips every later step in
    	// the block. The language item below is outside the block and is still wired.
    	try{
	        if(!isAppTurboEnabled(this)){
	        	Preference preference = findPreference("setting_app_of_the_day");
	        	getPreferenceScreen().removePreference(preference);
	        }
	        
	        // The upgrade entry is hidden when either stored flag is set; the market check further
	        // down can also remove it.
	        if(isAppTurboEnabled(this) || isPromotionCodeValidated(this)){
	        	Preference preference = findPreference("setting_goto_pro");
	        	PreferenceCategory preCate = (PreferenceCategory)findPreference("setting_misc_category");
	        	preCate.removePreference(preference);
	        }
	        
	        widgetSettingPreference = findPreference("setting_widget_clear_settings");
        	widgetSettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(SettingActivity.this, AutoCleanSetupActivity.class);
					// The setup screen reads this extra as the string "0", not as an int or
					// boolean.
					intent.putExtra("isAuto", "0");
			        SettingActivity.this.startActivity(intent);
					return false;
				}
        		
        	});
	        
	    	oneTapWidgetCheckBoxPreference = (CheckBoxPreference)findPreference("setting_widget_one_tap_clean");
    		oneTapWidgetCheckBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					// The checkbox has already toggled and stored its value when this listener
					// runs, so the widget is refreshed against the new setting.
					Widget.updateWidget(SettingActivity.this);
					return false;
				}
    		});
	    	
	    	notificationCheckBoxPreference = (CheckBoxPreference)findPreference("setting_notification");
    		notificationCheckBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					// For the same reason enableNotification returns the state the user has just
					// chosen.
					if(enableNotification(SettingActivity.this))
					{
						Utils.enableNotification(SettingActivity.this);
					}
					else
					{
						Utils.disableNotification(SettingActivity.this);
					}
					return false;
				}
    		});
	    	
	    	// When the market setting turns off the upgrade path, the upgrade, license, survey,
	    	// follow and translate items are all removed from the misc category.
	    	if(!Utils.market.enableGotoProVersion()){
	    		
	    		Preference gotoPer = findPreference("setting_goto_pro");
	    		PreferenceCategory preCate = (PreferenceCategory)findPreference("setting_misc_category");
	    		preCate.removePreference(gotoPer);
	    		
	    		Preference LPreference = findPreference("setting_license");
	    		preCate.removePreference(LPreference);
	    		
	    		LPreference = findPreference("setting_survey");
	    		preCate.removePreference(LPreference);
	    		
	    		LPreference = findPreference("setting_follow");
	    		preCate.removePreference(LPreference);
	    		
	    		LPreference = findPreference("setting_translate");
	    		preCate.removePreference(LPreference);
	    	}
    	}catch(Exception e){
    		//nothing to do
    	}
    	
    	mContext = this;
    	Preference languagePreference = findPreference("setting_language");
    	languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// isoLanguages and languages are parallel arrays: the label at index i belongs to
				// the code at index i, and entry 0 is relabelled as the automatic choice.
				final CharSequence[] isoLanguages = mContext.getResources().getStringArray(R.array.iso_languages);
				CharSequence[] languages = mContext.getResources().getStringArray(R.array.languages);
				languages[0] = mContext.getResources().getString(R.string.auto_select_language);
				String selectedLanguage = getLanguage(mContext);
				// If no code matches the stored one (default "auto"), index 0 is preselected. If
				// several match, the last match wins.
				int selectedIndex = 0;
				for(int i=0; i<isoLanguages.length; i++){
					if(TextUtils.equals(isoLanguages[i], selectedLanguage)){
						selectedIndex = i;
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setSingleChoiceItems(languages, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CharSequence selectedLanguage = isoLanguages[which];
						Log.d("Locale", "selected: " + which + ", language: " + selectedLanguage);
						// The chosen code is stored before the restart, so the relaunched app can
						// read it.
						setLanguage(mContext, selectedLanguage.toString());
						dialog.dismiss();
						
						// Starts the launcher activity with CLEAR_TOP, finishes this screen, then
						// kills the process so the next start runs in a fresh process. killSelf
						// does not return.
						Intent i = getBaseContext().getPackageManager()
							     .getLaunchIntentForPackage( getBaseContext().getPackageName() );
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
							killSelf(mContext);
					}
				});
				builder.show();
				return false;
			}
    	});
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The user may have changed the default app while away, for example through
    	// ResetDefaultActivity. The item is enabled and given a listener here even if onCreate
    	// disabled it.
    	if(DefaultAppSwitcher.isKITKAT()) {
			if (DefaultAppSwitcher.isOurAppASDefault(mContext)) {
				mKitkatPathPreference.setEnabled(true);
				mKitkatPathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (DefaultAppSwitcher.isOurAppASDefault(mContext)) {
							startActivity(new Intent(mContext, ResetDefaultActivity.class));
						}
						return false;
					}
				});
			} else {
				mKitkatPathPreference.setEnabled(false);
			}
		}
    }
    
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		// The action bar's up arrow only closes this screen. Every item is reported as handled
		// because true is returned for all of them.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
    
    public static void setMessagingAppName(Context context, String messagingAppName){
    	G.e(messagingAppName);
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putString("default_messaging_app_name", messagingAppName).commit();
    }
    
    public static String getMessagingAppName(Context context){
    	// Falls back to "com.android.mms" when no name has been saved.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("default_messaging_app_name", "com.android.mms");
    }
    
    public static void setIgnoreTipChangeDefault(Context context, boolean isEnable){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("ignore_tip", isEnable).commit();
    }
    
    public static boolean isIgnoreTipChangeDefault(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ignore_tip", false);
    }
    
    public static int getAutoClearIntervalTime(Context context)
    {
    	// The interval is stored as a string and parsed here. The default "-1" gives -1, and a
    	// stored non-numeric string throws NumberFormatException.
    	return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("setting_auto_clear_interval", "-1"));
    }
    
    public static void setAutoClearIntervalTime(Context context, int value)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Written as a string, for example 30 becomes "30", so the getter's parse stays
		// consistent.
		sharedPreferences.edit().putString("setting_auto_clear_interval", value+"").commit();
    }
    
    public static void setAutoClearIntervalTimeForOldVersion(Context context)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Writes the fixed value "0" into the same key the interval getter reads.
		sharedPreferences.edit().putString("setting_auto_clear_interval", "0").commit();    	
    }
    
    public static void saveUseOldUIVersion(Context context, boolean usdOld)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putBoolean("setting_saved_use_old_ui_version", usdOld).commit();
    }
    
    public static boolean getSaveUseOldUIVersion(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_saved_use_old_ui_version", false);
    }
    
    public static boolean enableAutoRun(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_auto_startup", false);
    }
    
	public static boolean enableAutoUpdate(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_auto_update", true);
	}
	
	public static boolean enableNotification(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_notification", false);
	}
	
    public static boolean OldVersionEnableClearWhenScreenOff(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_auto_clear", false);
    }
    
    /**
     * Joins the entries with commas: {"a.b","c.d"} gives "a.b,c.d". A null or empty array gives
     * null, and a null element is appended as "null".
     */
    static String stringsFromArray(String[] strsArr)
    {
    	if(strsArr != null && strsArr.length > 0)
		{
			StringBuilder strBuild = new StringBuilder();
			for(int i = 0; i < strsArr.length; i++)
			{
				strBuild.append(strsArr[i]);
				strBuild.append(',');
			}
			// Drops the trailing comma added after the last entry.
			strBuild.deleteCharAt(strBuild.length() - 1);
			return strBuild.toString();
		}
    	return null;
    }
    
    public static void saveAutoClearPackageName(Context context, String[] strsArr)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	String strs = stringsFromArray(strsArr);
        // A null string from the join removes the key, so getAutoClearPackageName then returns its
        // null default.
        sharedPreferences.edit().putString("setting_auto_clear_package_names", strs).commit();
    }
    
    public static void saveWidgetClearPackageName(Context context, String[] strsArr)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	String strs = stringsFromArray(strsArr);
        sharedPreferences.edit().putString("setting_widget_clear_package_names", strs).commit();
    }
    
    public static void saveAutoClearPackageName(Context context, String strs)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("setting_auto_clear_package_names", strs).commit();
    }
    
    public static void saveWidgetClearPackageName(Context context, String strs)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("setting_widget_clear_package_names", strs).commit();
    }
    
    public static void saveLastClearPackageName(Context context, String strs)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("setting_last_clear_package_names", strs).commit();
    }
    
    public static String getLastClearPackageName(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("setting_last_clear_package_names", null);
    }
    
    public static boolean getWidgetSettingValue(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_widget_one_tap_clean", false);
    }
    
    /**
     * Reads the current value and writes its negation, returning the new value: stored false gives
     * true.
     */
    public static boolean toggleWidgetSettingValue(Context context)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean flag = getWidgetSettingValue(context);
        flag = flag ? false : true;
        sharedPreferences.edit().putBoolean("setting_widget_one_tap_clean", flag).commit();
        return flag;
    }
    
    /**
     * Checks whole entries, not substrings. In "a.b,c.d", "c.d" matches by endsWith(",c.d"), but
     * "c" matches none of the four cases because every check includes a comma or needs full
     * equality.
     */
    public static boolean hasCachedPackageName(String listStrs, String pName)
    {
    	if(pName == null || listStrs == null)
    		return false;
    	
    	// the name may be last, first, the only entry, or somewhere in the middle of the comma list
    	String newName = ","+pName;
    	String newName1 = pName+",";
    	return listStrs.endsWith(newName) || listStrs.startsWith(newName1) || listStrs.equals(pName) || listStrs.contains(newName+",");
    }
    
    public static void removePackageNameFromAutoClearList(Context context, String packageName){
    	// Null names and names shorter than two characters are ignored, and nothing is written.
    	if(packageName == null || packageName.length() < 2)
    		return;
    	
    	String strs = getAutoClearPackageName(context);
		if(strs != null && hasCachedPackageName(strs, packageName)){
			// Rebuilds the list without every entry equal to the name, so duplicates are all
			// removed. For example "a.b,c.d,a.b" without "a.b" becomes "c.d".
			String[] pArr = strs.split(",");
			StringBuilder strBuild = new StringBuilder();
			for(int i = 0; i < pArr.length; i++){
				if(!pArr[i].equals(packageName)){
					strBuild.append(pArr[i]);
					strBuild.append(',');
				}
			}
			// If nothing is left, null is saved, which removes the key instead of storing an empty
			// string.
			if(strBuild.length() <= 0){
				saveAutoClearPackageName(context, (String)null);				
			}else{
				strBuild.deleteCharAt(strBuild.length() - 1);
				saveAutoClearPackageName(context, strBuild.toString());
			}
		}
    }
    
    public static void removePackageNameFromWidgetClearList(Context context, String packageName){
    	if(packageName == null || packageName.length() < 2)
    		return;
    	
    	// Same removal as for the auto-clear list, applied to the widget list key.
    	String strs = getWidgetClearPackageName(context);
		if(strs != null && hasCachedPackageName(strs, packageName)){
			String[] pArr = strs.split(",");
			StringBuilder strBuild = new StringBuilder();
			for(int i = 0; i < pArr.length; i++){
				if(!pArr[i].equals(packageName)){
					strBuild.append(pArr[i]);
					strBuild.append(',');
				}
			}
			if(strBuild.length() <= 0){
				saveWidgetClearPackageName(context, (String)null);				
			}else{
				strBuild.deleteCharAt(strBuild.length() - 1);
				saveWidgetClearPackageName(context, strBuild.toString());
			}
		}
    }
    
    public static String getAutoClearPackageName(Context context)
    {
    	// Returns null when no list has been saved or the list was emptied by a removal.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("setting_auto_clear_package_names", null);
    }
    
    public static String getWidgetClearPackageName(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("setting_widget_clear_package_names", null);
    }
    
    private void showAboutDialog() {
	}
    
    public static String getPromotionCode(Context context)
    {
    	// The promotion code is kept under the same key as the app-of-the-day preference item that
    	// onCreate may remove.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("setting_app_of_the_day", null);
    }
    
    public static boolean isAppTurboEnabled(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appturbo_enabled", false);
    }
    
    public static void setAppTurboEnabled(Context context, boolean enabled)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putBoolean("appturbo_enabled", enabled).commit();
    }
    
    public static boolean isPromotionCodeValidated(Context context)
    {
    	String promotionCode = getPromotionCode(context);
    	// Before comparing with the fixed literal, surrounding whitespace is trimmed and the code
    	// is lower-cased, so case and padding entered by the user do not matter.
    	return promotionCode != null && promotionCode.trim().toLowerCase().equals("appoftheday");
    }
    
    public static boolean enableMemoryStatus(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_show_memory_status", true);
    }
    
    public static boolean enableDelLockedSMS(Context context)
    {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_text_delete_locked", false);
    }
    
    public static String getLanguage(Context context){
    	// "auto" is returned until a language is picked; the dialog then stores an entry of
    	// iso_languages.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("setting_language", "auto");
    }
    
    public static void setLanguage(Context context, String isoLanguage){
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putString("setting_language", isoLanguage).commit();
    }
    
    public static void killSelf(Context context) {
		// The notification is disabled before the process is killed because no code in this
		// process runs after killProcess.
		Utils.disableNotification(context);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
