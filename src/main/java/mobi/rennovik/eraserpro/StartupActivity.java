/*
 * Runs at launch to migrate a legacy "command" bitmask, then opens one of two main screens and
 * finishes itself. upgradeOldSavedData turns set bits into comma-separated lists saved through
 * SettingActivity, zeroes the old value and refreshes the widget. onCreate then saves the old-UI
 * preference for migrated users before reading that preference to choose MainActivity or
 * OldUIActivity.
 */
package mobi.rennovik.eraserpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class StartupActivity extends Activity {

	/**
	 * Each flag is a distinct bit of the legacy bitmask, bits 0 to 17; the migration reads only
	 * eight of them.
	 */
	public static long CMD_CLEAN_FAILED_SMS = 1L << 17;
	public static long CMD_CLEAN_DRAFT_SMS = 1L << 16;
	public static long CMD_CLEAN_FREQUENTLY_CALLED = 1L << 15;
	public static long CMD_CLEAN_CLEAR_CACHE = 1L << 14;
	public static long CMD_CLEAN_INCOMING_SMS = 1L << 13;
	public static long CMD_CLEAN_SENT_SMS = 1L << 12;
	public static long CMD_CLEAN_CONTACTS_HISTORY = 1L << 11;
	public static long CMD_CLEAN_GOOGLE_EARTH = 1L << 10;
	public static long CMD_CLEAN_MISSED_CALL = 1L << 9;
	public static long CMD_CLEAN_INCOMING_CALL = 1L << 8;
	public static long CMD_CLEAN_OUTGOING_CALL = 1L << 0;
	public static long CMD_CLEAN_BROWSER = 1L << 1;
	public static long CMD_CLEAN_MARKET = 1L << 2;
	public static long CMD_CLEAN_GMAIL = 1L << 3;
	public static long CMD_CLEAN_GOOGLE_MAP = 1L << 4;
	public static long CMD_CLEAN_CLIPBOARD = 1L << 5;
	public static long CMD_CLEAN_YOUTUBE = 1L << 6;
	public static long CMD_CLEAN_SEARCH = 1L << 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the screen choice, because a migrated user's old-UI preference is saved
		// here and read just after.
		boolean oldUser = upgradeOldSavedData();
		
		if(oldUser){
			SettingActivity.saveUseOldUIVersion(this, oldUser);
		}
		Intent intent = null;

		if (!SettingActivity.getSaveUseOldUIVersion(this)) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, OldUIActivity.class);
		}

		startActivity(intent);
		finish();
	}
	
	// Converts the legacy "command" bitmask into comma-separated package lists; returns true if one was found
	boolean upgradeOldSavedData(){
		// Mode 0 is private; a missing key reads as 0, the same as no legacy data.
		SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
		long cmdOldSavedValue = settings.getLong("command", 0);
		// Only a positive value migrates; zero, or any value with the sign bit set, skips straight
		// to the widget refresh.
		if(cmdOldSavedValue > 0)
		{
			// Without the screen-off option the set bits go only to the last-clear list; with it,
			// the same eight bits also fill the auto and widget lists.
			if(!SettingActivity.OldVersionEnableClearWhenScreenOff(this))
			{
				StringBuilder runningNameString = new StringBuilder();
				// Example: a saved value of 514 has bits 1 and 9, CMD_CLEAN_BROWSER and
				// CMD_CLEAN_MISSED_CALL, so the list holds the browser entry, one comma, then the
				// missed-call entry.
				if((CMD_CLEAN_BROWSER & cmdOldSavedValue) != 0)
				{
					runningNameString.append("com.google.android.browser");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_MARKET & cmdOldSavedValue) != 0)
				{
					runningNameString.append("com.android.vending");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_CLEAR_CACHE & cmdOldSavedValue) != 0)
				{
					runningNameString.append("fkcom.android.cache");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_CLIPBOARD & cmdOldSavedValue) != 0)
				{
					runningNameString.append("fkcom.android.clipboard");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_MISSED_CALL & cmdOldSavedValue) != 0)
				{
					runningNameString.append("fkcom.android.callog.missed");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_INCOMING_CALL & cmdOldSavedValue) != 0)
				{
					runningNameString.append("fkcom.android.callog.incoming");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_OUTGOING_CALL & cmdOldSavedValue) != 0)
				{
					runningNameString.append("fkcom.android.callog.outgoing");
					runningNameString.append(",");
				}
				
				if((CMD_CLEAN_FREQUENTLY_CALLED & cmdOldSavedValue) != 0)
				{
					runningNameString.append("fkcom.android.callog.frequently");
					runningNameString.append(",");
				}
				
				// Drops the trailing comma; if no mapped bit is set, nothing is saved.
				if(runningNameString.length() > 0)
				{
					runningNameString.deleteCharAt(runningNameString.length()- 1);
					
					SettingActivity.saveLastClearPackageName(this, runningNameString.toString());
				}

			}
			else
			{
				StringBuilder screenOffNameString = new StringBuilder();
				if((CMD_CLEAN_MISSED_CALL & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("fkcom.android.callog.missed");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_INCOMING_CALL & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("fkcom.android.callog.incoming");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_OUTGOING_CALL & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("fkcom.android.callog.outgoing");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_BROWSER & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("com.google.android.browser");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_FREQUENTLY_CALLED & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("fkcom.android.callog.frequently");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_MARKET & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("com.android.vending");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_CLEAR_CACHE & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("fkcom.android.cache");
					screenOffNameString.append(",");
				}
				
				if((CMD_CLEAN_CLIPBOARD & cmdOldSavedValue) != 0)
				{
					screenOffNameString.append("fkcom.android.clipboard");
					screenOffNameString.append(",");
				}
				
				
				if(screenOffNameString.length() > 0)
				{
					screenOffNameString.deleteCharAt(screenOffNameString.length()- 1);
					
					SettingActivity.saveLastClearPackageName(this, screenOffNameString.toString());
					SettingActivity.saveAutoClearPackageName(this, screenOffNameString.toString());
					SettingActivity.saveWidgetClearPackageName(this, screenOffNameString.toString());
					
					SettingActivity.setAutoClearIntervalTimeForOldVersion(this);
					
					// Toggles only when the setting reads false, so one already on is left on.
					if(!SettingActivity.getWidgetSettingValue(this))
						SettingActivity.toggleWidgetSettingValue(this);
				}
					
			}
			
			// Zeroing the key makes the migration run once; commit writes synchronously.
			SharedPreferences.Editor sharedata = settings.edit(); 
			sharedata.putLong("command", 0);
			sharedata.commit();
			
		}
		
		// Runs on every launch; any exception from the refresh is swallowed so startup continues.
		try{
			Widget.updateWidget(this);
			
		}catch(Exception e)
		{
			
		}
		
		// True whenever legacy data existed, even if no mapped bit was set and nothing was saved.
		if(cmdOldSavedValue > 0)
			return true;
		else 
			return false;
	}
}
