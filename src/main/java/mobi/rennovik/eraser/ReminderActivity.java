/*
 * Screen where a spinner picks the automatic clearing interval. Each change is stored through
 * SettingActivity, and ClearService is switched to match: a positive hour value sets an alarm, 0
 * starts the service with the screen-off registration action, and -1 stops everything and hides
 * the setup row. spinner2settings and setting2spinner convert between spinner positions and stored
 * values, so they must stay in the same order as the setting_auto_clear_time_list array.
 */
package mobi.rennovik.eraser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class ReminderActivity extends ActionBarActivity {
	
	private Spinner timeSpinner;
	private ArrayAdapter<CharSequence> adapter;
	private LinearLayout setting_layout;
	
	/**
	 * Acts only when the new value differs from the stored one, so the setSelection made while
	 * building the view, or picking the same entry again, changes nothing.
	 */
	AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.timespinner) {
		    int old_hour = SettingActivity.getAutoClearIntervalTime(ReminderActivity.this);
		    // ArrayAdapter item ids equal positions, so the id can be converted directly; for
		    // example, position 3 gives 4 hours.
		    int new_hour = spinner2settings(id);
		    if(old_hour != new_hour){
		    	if(new_hour != -1){
		    		if(new_hour != 0){
		    			// Going from 0 to an hour value stops the screen-off service first; from
		    			// any old value the alarm is then set, replacing an earlier one.
		    			if(old_hour == 0){
		    				ClearService.stopService(ReminderActivity.this);
		    			}
		    			ClearService.setAlarmService(ReminderActivity.this, new_hour);
		    		}
		    		else{
		    			if(old_hour > 0){
		    				ClearService.cancelAlarmService(ReminderActivity.this);
		    				ClearService.stopService(ReminderActivity.this);
		    			}
		    			ClearService.startService(ReminderActivity.this, "mobi.rennovik.eraser.REGISTER_SCREEN_OFF");
		    		}
		    		setting_layout.setVisibility(View.VISIBLE);
		    	}
		    	else{
		    		// Turning the feature off from 0 only stops the service; from an hour value,
		    		// the alarm is cancelled as well.
		    		if(old_hour == 0){
	    				ClearService.stopService(ReminderActivity.this);
	    			}
	    			else if(old_hour > 0){
	    				ClearService.cancelAlarmService(ReminderActivity.this);
	    				ClearService.stopService(ReminderActivity.this);
	    			}	    	
		    		setting_layout.setVisibility(View.INVISIBLE);
		    	}	
		    // The new value is saved only after the services match it, so the next comparison
		    // starts from this value.
		    SettingActivity.setAutoClearIntervalTime(ReminderActivity.this, new_hour);
		    }
		}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_reminder);
		initView();
	}
	private void initActionBar(){
		getSupportActionBar().setTitle(R.string.setting_string_auto);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	/**
	 * The listener is attached before the stored value is selected; this is safe because that
	 * selection matches the stored value and therefore changes nothing.
	 */
	private void initView() {
		timeSpinner = (Spinner) findViewById(R.id.timespinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.setting_auto_clear_time_list,  R.layout.simple_spinner_item2);
		adapter.setDropDownViewResource(R.layout.custom_spinner_simple_item);
		timeSpinner.setAdapter(adapter);
		timeSpinner.setOnItemSelectedListener(spinnerListener);
		int hour = SettingActivity.getAutoClearIntervalTime(ReminderActivity.this);
		timeSpinner.setSelection(setting2spinner(hour));
		setting_layout =(LinearLayout) findViewById(R.id.auto_clear_setting_layout);
		setting_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ReminderActivity.this, AutoCleanSetupActivity.class);
				it.putExtra("isAuto", "1");
				startActivity(it);
			}
		});
		// Stored -1 means off, so the setup row starts hidden, matching what the listener does
		// when the user turns the feature off.
		if(hour == -1){
			setting_layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			Log.d("home test", "back is clicked");
		}
		return super.onOptionsItemSelected(item);
	}

	public void btn_waste_01(View view){
		
	}
	
	// spinnerPosition to settings value
	int  spinner2settings(long id){
		// Positions outside 0 to 8 fall back to 0, which selects screen-off mode.
		int setting = 0;
		
		if(id == 0){
		setting = -1;
		}else if(id == 1){
		setting = 0;
		}else if(id == 2){
		setting = 1;
		}else if(id == 3){
		setting = 4;
		}else if(id == 4){
		setting = 8;
		}else if(id == 5){
		setting = 12;
		}else if(id == 6){
		setting = 24;
		}else if(id == 7){
		setting = 48;
		}else if(id == 8){
		setting = 72;
		}
		
		return setting;
	}
	
	/**
	 * Stored values outside the list map to position 0, so the screen shows the feature as off;
	 * for example, 24 gives position 6.
	 */
	int  setting2spinner(int setting){
		int id = 0;
		
		if(setting == -1){
		id = 0;
		}else if(setting == 0){
		id = 1;
		}else if(setting == 1){
		id = 2;
		}else if(setting == 4){
		id = 3;
		}else if(setting == 8){
		id = 4;
		}else if(setting == 12){
		id = 5;
		}else if(setting == 24){
		id = 6;
		}else if(setting == 48){
		id = 7;
		}else if(setting == 72){
		id = 8;
		}
		
		return id;
		
	}

}
