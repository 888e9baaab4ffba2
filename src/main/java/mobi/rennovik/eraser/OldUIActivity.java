package mobi.rennovik.eraser;

import android.content.Intent;

/**
 * The old single-list screen: HistoryLayout in place of the call-log and SMS tabs, with the same
 * options as MainActivity; its UI switch goes back to MainActivity.
 */
public class OldUIActivity extends MainActivity {

	@Override
	void initViews() {
		setContentView(R.layout.history_layout);
		getSupportActionBar().setTitle(R.string.app_name);
	}

	@Override
	void toggleUIVersion() {
		SettingActivity.saveUseOldUIVersion(this, false);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
