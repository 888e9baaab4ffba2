/*
 * Routes each launch: it first moves a legacy bitmask of clean commands, stored as the long
 * "command" in the package-named preferences, into the comma-separated package lists that
 * SettingActivity saves, then opens OldUIActivity or MainActivity according to the saved old-UI
 * flag and finishes. The migration runs before the flag is read because a successful migration
 * sets that flag, so upgraded users land on the old interface. The CMD_CLEAN_ constants are
 * single-bit masks tested against the stored value.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class StartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the flag check below; it also resets "command" to 0, so later launches
		// get false here.
		boolean isUpgrade = upgradeOldSavedData();
		
		if (isUpgrade) {
			// isUpgrade is true here, so this always stores true; a false result leaves any
			// earlier flag untouched.
			SettingActivity.saveUseOldUIVersion(this, isUpgrade);
		}
		
		Intent targetActivity = null;
		
		if (SettingActivity.getSaveUseOldUIVersion(this)) {
			targetActivity = new Intent(this, OldUIActivity.class);
		}
		else {
			targetActivity = new Intent(this, MainActivity.class);
		}
		
		
		startActivity(targetActivity);
		
		finish();
	}
	
	//Cleaner
	public static long CMD_CLEAN_OUTGOING_CALL			= 0x01;
	/**
	 * Each flag is one bit, so several combine in one long; declaration order does not follow bit
	 * order, e.g. MARKET is 0x04 and GMAIL 0x08.
	 */
	public static long CMD_CLEAN_BROWSER				= 0x02;
	public static long CMD_CLEAN_GMAIL					= 0x08;
	public static long CMD_CLEAN_MARKET					= 0x04;
	public static long CMD_CLEAN_GOOGLE_MAP				= 0x10;
	public static long CMD_CLEAN_YOUTUBE				= 0x40;
	public static long CMD_CLEAN_CLIPBOARD				= 0x20;
	public static long CMD_CLEAN_SEARCH				    = 0x80;
	public static long CMD_CLEAN_INCOMING_CALL			= 0x100;
	public static long CMD_CLEAN_MISSED_CALL			= 0x200;
	public static long CMD_CLEAN_GOOGLE_EARTH			= 0x400;
	public static long CMD_CLEAN_CONTACTS_HISTORY		= 0x800;
	public static long CMD_CLEAN_SENT_SMS				= 0x1000;
	public static long CMD_CLEAN_INCOMING_SMS			= 0x2000;
	public static long CMD_CLEAN_FREQUENTLY_CALLED		= 0x8000;
	public static long CMD_CLEAN_CLEAR_CACHE			= 0x4000;
	public static long CMD_CLEAN_DRAFT_SMS				= 0x10000;
	public static long CMD_CLEAN_FAILED_SMS             = 0x20000;
	
	/**
	 * Decodes the stored bitmask into package tokens;
	 * SettingActivity.OldVersionEnableClearWhenScreenOff picks the branch, which fixes both the
	 * token order and where the list is saved. Only BROWSER, MARKET, CLEAR_CACHE, CLIPBOARD and
	 * the missed, incoming, outgoing and frequently-called bits are decoded; other bits are
	 * dropped. Returns true exactly when the stored value was positive.
	 */
	boolean upgradeOldSavedData() {
		//update old save data
		boolean isUpgrade = false;
		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		long lastSettingCmd;
		lastSettingCmd = prefs.getLong("command", 0);// default disabled

		// A zero or negative value (the default is 0) skips the whole migration, including the
		// reset below.
		if (lastSettingCmd > 0) {
			if (!SettingActivity.OldVersionEnableClearWhenScreenOff(this)) {
				StringBuilder widgetlistString = new StringBuilder();
				if ((lastSettingCmd & CMD_CLEAN_BROWSER) != 0) {
					widgetlistString.append("com.google.android.browser")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_MARKET) != 0) {
					widgetlistString.append("com.android.vending")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_CLEAR_CACHE) != 0) {
					widgetlistString.append("fkcom.android.cache")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_CLIPBOARD) != 0) {
					widgetlistString.append("fkcom.android.clipboard")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_MISSED_CALL) != 0) {
					widgetlistString.append("fkcom.android.callog.missed")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_INCOMING_CALL) != 0) {
					widgetlistString.append("fkcom.android.callog.incoming")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_OUTGOING_CALL) != 0) {
					widgetlistString.append("fkcom.android.callog.outgoing")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_FREQUENTLY_CALLED) != 0) {
					widgetlistString.append(
							"fkcom.android.callog.frequently").append(",");
				}
				// Drops the trailing comma. Example: command 0x22 gives
				// "com.google.android.browser,fkcom.android.clipboard"; a value with only GMAIL
				// (0x08) builds nothing and saves nothing, yet is still reset.
				if (widgetlistString.length() > 0) {
					widgetlistString.deleteCharAt(widgetlistString.length()-1);
					SettingActivity.saveLastClearPackageName(this,
							widgetlistString.toString());
				}
			}else {
				// Here the same list is saved as the last, auto-clear and widget list, and the
				// auto-clear interval and widget setting are also set.
				StringBuilder widgetlistString = new StringBuilder();
				if ((lastSettingCmd & CMD_CLEAN_MISSED_CALL) != 0) {
					widgetlistString.append("fkcom.android.callog.missed")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_INCOMING_CALL) != 0) {
					widgetlistString.append("fkcom.android.callog.incoming")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_OUTGOING_CALL) != 0) {
					widgetlistString.append("fkcom.android.callog.outgoing")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_BROWSER) != 0) {
					widgetlistString.append("com.google.android.browser")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_FREQUENTLY_CALLED) != 0) {
					widgetlistString.append(
							"fkcom.android.callog.frequently").append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_MARKET) != 0) {
					widgetlistString.append("com.android.vending")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_CLEAR_CACHE) != 0) {
					widgetlistString.append("fkcom.android.cache")
							.append(",");
				}
				if ((lastSettingCmd & CMD_CLEAN_CLIPBOARD) != 0) {
					widgetlistString.append("fkcom.android.clipboard")
							.append(",");
				}
				if (widgetlistString.length() > 0) {
					widgetlistString.deleteCharAt(widgetlistString.length()-1);
					SettingActivity.saveLastClearPackageName(this,
							widgetlistString.toString());
					SettingActivity.saveAutoClearPackageName(this,
							widgetlistString.toString());
					SettingActivity.saveWidgetClearPackageName(this,
							widgetlistString.toString());
					
					SettingActivity.setAutoClearIntervalTimeForOldVersion(this);
					
					// Toggles only when the setting is off, so it always ends up on.
					if (!SettingActivity.getWidgetSettingValue(this)) {
						SettingActivity.toggleWidgetSettingValue(this);
					}
				}
			}

			// Clearing the bitmask makes the migration one-shot; commit writes synchronously
			// before the activity moves on.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("command", 0);
			editor.commit();
		}

		try {
			// Runs on every launch, migration or not; any failure is ignored.
			Widget.updateWidget(this);
		} catch (Exception ex) {

		}
		
		return (lastSettingCmd > 0) ? true : isUpgrade;
	}

}
