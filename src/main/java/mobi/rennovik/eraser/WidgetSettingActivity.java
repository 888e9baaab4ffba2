/*
 * Runs as the setup screen for a home-screen app widget. It reads the widget id from the launch
 * intent and presets a cancelled result. It calls Eula.show at start and again when the EULA text
 * is tapped. It also lets the user flip one stored one-tap setting: each flip writes through
 * SettingActivity, repaints the check image and text colours from the stored value, and refreshes
 * the widget. Save returns RESULT_OK with the same widget id and finishes.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WidgetSettingActivity extends Activity {
	private LinearLayout mButtonLayout;
	private int num = 20;
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launch extras carry an id, and both the cancel and the
	 * OK result send back whatever it holds.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	TextView mEULAText;
	ImageView mImg;
	TextView mOneTapDescText, mOneTapTitleText;

	boolean mSettingChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog);
		mButtonLayout = (LinearLayout) findViewById(R.id.select_layout);

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();

		mImg = (ImageView) findViewById(R.id.select_button);
		mEULAText = (TextView) findViewById(R.id.widget_setting_eula_text);
		mOneTapDescText = (TextView) findViewById(R.id.widget_setting_one_tap_desc_text);
		mOneTapTitleText = (TextView) findViewById(R.id.widget_setting_one_tap_title_text);

		mEULAText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Eula.show(WidgetSettingActivity.this, true);
			}
		});

		Eula.show(this, false);

		mSettingChanged = false;

		// Toggles first and then reads the stored value back, so the image and colours show what
		// was saved rather than a locally tracked state.
		OnClickListener toggleListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.toggleWidgetSettingValue(WidgetSettingActivity.this);

				if (SettingActivity.getWidgetSettingValue(WidgetSettingActivity.this) == false) {
					mImg.setImageResource(R.drawable.list_item_unchecked);
				mOneTapDescText.setTextColor(0xff656565);
				mOneTapTitleText.setTextColor(0xff656565);
				} else {
					mImg.setImageResource(R.drawable.list_item_checked);
				mOneTapDescText.setTextColor(0xffea8d1e);
				mOneTapTitleText.setTextColor(0xffffffff);
				}

				Widget.updateWidget(WidgetSettingActivity.this);

				mSettingChanged = true;
			}
		};

		// Tapping the whole row or the description text has the same effect.
		mButtonLayout.setOnClickListener(toggleListener);
		mOneTapDescText.setOnClickListener(toggleListener);

		// Find the widget id from the intent.
		if (extras != null) {

			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent cancelResultValue = new Intent();
			cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Presetting a cancelled result means that leaving by Back reports a cancel, so the
			// host discards the new widget.
			setResult(RESULT_CANCELED, cancelResultValue);
		} else {
			// finish() does not return early, so the rest of onCreate still runs and wires up the
			// screen.
			finish();
		}

		Button saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultValue);
				// The host sends a new widget no first update, so its click is set here.
				Widget.updateWidget(WidgetSettingActivity.this);

				finish();
			}
		});

		// Initial paint from the stored value; this branch mirrors the one in the toggle listener,
		// and the two should change together.
		if (SettingActivity.getWidgetSettingValue(this) == false) {
			mImg.setImageResource(R.drawable.list_item_unchecked);
		mOneTapDescText.setTextColor(0xff656565);
		mOneTapTitleText.setTextColor(0xff656565);
		} else {
			mImg.setImageResource(R.drawable.list_item_checked);
		mOneTapDescText.setTextColor(0xffea8d1e);
		mOneTapTitleText.setTextColor(0xffffffff);
		}

	}

}
