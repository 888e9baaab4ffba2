/*
 * Lets the user pick an auto-clear schedule from a spinner and keeps ClearService in line with the
 * stored setting. initView reads the stored value, turns it into a spinner position with
 * setting2spinner and attaches the listener. On each selection the listener turns the row id back
 * into a setting with spinner2settings, compares it with the stored value and moves between three
 * modes: -1 off, 0 clear on screen off, and a positive alarm interval. The setting layout, which
 * opens AutoCleanSetupActivity, is hidden while the mode is off.
 */
package mobi.rennovik.eraserpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;

public class ReminderActivity extends SherlockActivity
{
	private IcsSpinner timeSpinner;
	private ArrayAdapter<CharSequence> adapter;
	private LinearLayout setting_layout;
	IcsAdapterView.OnItemSelectedListener spinnerListener = new IcsAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(IcsAdapterView<?> parent, View view,
				int position, long id) {
			int spinnerId = parent.getId();
			// Only the time spinner is handled; selections from any other view id fall through and
			// do nothing.
			switch (spinnerId) {
			case R.id.timespinner:
			{
				int oldValue = SettingActivity.getAutoClearIntervalTime(ReminderActivity.this);
				int value = spinner2settings(id);
				
				// Nothing changes when the mapped value equals the stored one, so reselecting the
				// current row leaves the services alone. A stored value missing from the table,
				// such as 2, maps to position 0 and so back to -1, which does count as a change.
				if (oldValue != value) {
					// Turning off must undo the old mode: screen-off mode has only the service
					// running, while alarm mode has both an alarm and the service.
					if (value == -1) {
						if (oldValue == 0) {
							ClearService.stopService(ReminderActivity.this);
						} else if (oldValue > 0) {
							ClearService.cancelAlarmService(ReminderActivity.this);
							ClearService.stopService(ReminderActivity.this);
						}
						setting_layout.setVisibility(View.INVISIBLE);
					} else if (value == 0) {
						// Coming from alarm mode, the alarm is cancelled and the service stopped
						// before the service is started again with the screen-off action.
						if (oldValue > 0) {
							ClearService.cancelAlarmService(ReminderActivity.this);
							ClearService.stopService(ReminderActivity.this);
						}
						ClearService.startService(ReminderActivity.this, "mobi.rennovik.eraserpro.REGISTER_SCREEN_OFF");
						
						setting_layout.setVisibility(View.VISIBLE);

					} else {

						// Leaving screen-off mode stops that service before the alarm takes over.
						if (oldValue == 0) {
							ClearService.stopService(ReminderActivity.this);
						}
						// From any old value the alarm is set, replacing an earlier one.
						ClearService.setAlarmService(ReminderActivity.this, value);
						setting_layout.setVisibility(View.VISIBLE);
					}
					// Saved only after the services are switched, and only when the value changed.
					SettingActivity.setAutoClearIntervalTime(ReminderActivity.this, value);
				}
				
				break;
			}
			}
		}
		@Override
		public void onNothingSelected(IcsAdapterView<?> parent) {
		}
	};

	// Spinner position to stored setting: -1 never, 0 on screen off, otherwise the alarm interval
	int spinner2settings(long oldValue) {
		// Rows outside 0 to 8 match no branch and return 0, the screen-off mode. Example: row 4
		// gives an 8-unit alarm interval.
		int newValue = 0;
		if (oldValue == 0) {
			newValue = -1;
		} else if (oldValue == 1) {
			newValue = 0;
		} else if (oldValue == 2) {
			newValue = 1;
		} else if (oldValue == 3) {
			newValue = 4;
		} else if (oldValue == 4) {
			newValue = 8;
		} else if (oldValue == 5) {
			newValue = 12;
		} else if (oldValue == 6) {
			newValue = 24;
		} else if (oldValue == 7) {
			newValue = 48;
		} else if (oldValue == 8) {
			newValue = 72;
		}

		return newValue;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// initActionBar calls setTheme before super.onCreate and setContentView, so the theme
		// applies to the layout inflated here.
		initActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		
		initView();
	}

	private void initActionBar() {
		setTheme(R.style.Theme_ATMTheme);

		getSupportActionBar().setTitle(R.string.setting_string_auto);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public void onResume()
    {
    	super.onResume();
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    }
	
	public void btn_waste_01(View v) {
	}
	
	// Stored setting to spinner position, inverse of spinner2settings
	int setting2spinner(int oldValue) {
		// Values not in the table, such as 2 or 6, return row 0, the "never" row.
		int newValue = 0;
		if (oldValue == -1) {
			newValue = 0;
		} else if (oldValue == 0) {
			newValue = 1;
		} else if (oldValue == 1) {
			newValue = 2;
		} else if (oldValue == 4) {
			newValue = 3;
		} else if (oldValue == 8) {
			newValue = 4;
		} else if (oldValue == 12) {
			newValue = 5;
		} else if (oldValue == 24) {
			newValue = 6;
		} else if (oldValue == 48) {
			newValue = 7;
		} else if (oldValue == 72) {
			newValue = 8;
		} 
		return newValue;
	}
	
	private void initView() {
		timeSpinner = (IcsSpinner) findViewById(R.id.timespinner);
		adapter = ArrayAdapter.createFromResource(
				this, R.array.setting_auto_clear_time_list, R.layout.simple_spinner_item2);
		adapter.setDropDownViewResource(R.layout.custom_spinner_simple_item);
		timeSpinner.setAdapter(adapter);
		// The listener is attached before the stored selection is restored; if the restore fires
		// it, the unchanged-value check keeps the services as they are.
		timeSpinner.setOnItemSelectedListener(spinnerListener);
		int oldValue = SettingActivity.getAutoClearIntervalTime(this);
		timeSpinner.setSelection(setting2spinner(oldValue));
		
		setting_layout = (LinearLayout) findViewById(R.id.auto_clear_setting_layout);
		
		setting_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReminderActivity.this, AutoCleanSetupActivity.class);
				// The setup screen receives the string extra "isAuto" set to "1".
				intent.putExtra("isAuto", "1" );
				startActivity(intent);
			}
		});
		
 		// Matches the listener's -1 branch, so the setting layout starts hidden when auto-clear is
 		// off.
 		if (oldValue == -1) {
 			setting_layout.setVisibility(View.INVISIBLE);
 		}
	}

	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		// Returns true for every item, including ids that are not handled, so every menu selection
		// counts as consumed.
		return true;
    }

}
