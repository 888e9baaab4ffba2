/*
 * Hosts a two-tab pager, call log at index 0 and messages at index 1, under a tab indicator whose
 * titles are HTML-styled strings rebuilt whenever the page or a selection count changes. The
 * current page index is a static field read by the banner show/hide methods, onResume and
 * getCurrentIdx. The call-log and SMS layouts are stored through setupCallLogLayout and
 * setupSMSLayout and told of each page change. A handler created with the activity reacts to
 * update, EULA and recommended-app messages, the options menu opens settings, about, feedback,
 * featured apps or the old UI, and an open counter lives in the default shared preferences.
 */
package mobi.rennovik.eraserpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.evletra.ads.sdk.FeatureListActivity;
import com.evletra.ads.sdk.RecommendApp;
import com.evletra.ads.sdk.RecommendAppActivity;
import com.evletra.ads.sdk.VersionChecker;
import com.adwhirl.AdWhirlLayout;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.eraserpro.vivid.Flag;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity implements
		Callbacks, AdWhirlLayout.AdWhirlInterface {
	public static final String KEY_OPEN_COUNT = "open_count";

	/**
	 * Menu ids count up from Menu.FIRST; onOptionsItemSelected acts on setting, help, about,
	 * feedback, feature and switch, and onCreateOptionsMenu adds only the feature item.
	 */
	public static final int MENU_SETTING_ID = Menu.FIRST;
	public static final int MENU_SORT_ID = Menu.FIRST + 1;
	public static final int MENU_DELETE_ID = Menu.FIRST + 2;
	public static final int MENU_FEEDBACK_ID = Menu.FIRST + 3;
	public static final int MENU_FEATURE_ID = Menu.FIRST + 4;
	public static final int MENU_HELP_ID = Menu.FIRST + 5;
	public final static int MENU_ID = Menu.FIRST + 6;
	public static final int MENU_SEARCH_ID = Menu.FIRST + 7;
	public static final int MENU_SEND = Menu.FIRST + 8;
	public static final int MENU_ABOUT_ID = Menu.FIRST + 9;
	public static final int MENU_SWITCH_ID = Menu.FIRST + 10;

	/**
	 * Handled in mHandler to show the EULA, alongside the codes 257, 259 and 260 the handler also
	 * switches on.
	 */
	public static final int MSG_SHOW_EULA = 1048577;

	LayoutInflater mInflater;
	SMSLayout mSMSLayout;
	CallLogLayout mCalllogLayout;
	private Menu mMenu;
	private SubMenu mSubMenu;
	

	/**
	 * Static, so getCurrentIdx can read it without an instance and every MainActivity shares it;
	 * onCreate resets it from the intent and onPageSelected keeps it in step with the pager.
	 */
	public static int mCurrentPageIdx = 0;

	List<AppInfo> mRestoreAppList = new ArrayList<AppInfo>();

	VersionChecker mChecker;
	String SavedCheckedPackageNames = null;

	LinearLayout mSMSBanner;
	LinearLayout mCallLogBanner;

	

	SharedPreferences mSharedPreferences;

	Handler mWorkerHandler;
	HandlerThread mWorkerThread;
	private TabPageIndicator indicator;
	private ViewPager paper;
	private MainActivity mContext;
	private ViewPageFragmentAdapter mAdapter;
	private String[] tab_content;
	private String[] tab_content_real;

	private Flag mFlag = new Flag();

	/**
	 * Slot indexes match those showAdwhirl passes, 0 with the call-log banner and 1 with the SMS
	 * banner; onResume and onPause skip null slots.
	 */
	AdWhirlLayout adLayoutArray[] = new AdWhirlLayout[2];

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject;

			switch (msg.what) {
			// update information received
			case 257:
				// A null obj is ignored, as is a JSON object without update_info; a parse failure
				// is only printed.
				if (msg.obj != null) {

					jsonObject = (JSONObject) msg.obj;

					if (jsonObject.has("update_info")) {
						try {
							String updateInfo = jsonObject
									.getString("update_info");
							bringUserToUpdate(updateInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// no newer version available
			case 259:
				noticeNoUpdate();
				break;
			case MSG_SHOW_EULA:
				Eula.show(MainActivity.this, false);
				break;
			// recommended app received
			case 260:
				if (msg.obj != null) {
					RecommendApp recommendApp = (RecommendApp) msg.obj;
					Intent showRecommendAppIntent = new Intent(
							MainActivity.this, RecommendAppActivity.class);
					showRecommendAppIntent.putExtra(
							"recommend_app", recommendApp);

					startActivity(showRecommendAppIntent);
				}
				break;
			}
			super.handleMessage(msg);
		}

		private void noticeNoUpdate() {
		}

		private void bringUserToUpdate(String updateInfo) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// it up.
		setTheme(R.style.Theme_VPI);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_paper_tabs);
		
		// The pageNum extra picks the starting tab, defaulting to 0; 0 gives the call-log title
		// and any other value the other title.
		mCurrentPageIdx = getIntent().getIntExtra("pageNum", 0);

		if (mCurrentPageIdx == 0) {
			getSupportActionBar().setTitle(R.string.divider_title_callog);
		} else {
			getSupportActionBar().setTitle(R.string.divider_title_mms);
		}

		mContext = MainActivity.this;

		MessageUtils.initMessageUtils();
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		paper = (ViewPager) findViewById(R.id.pager);

		
		// initViews uses indicator and paper, so it must run after the two findViewById calls.
		initViews();


	}

	void toggleUIVersion() {
		// The old-UI choice is saved before OldUIActivity starts and this activity finishes.
		SettingActivity.saveUseOldUIVersion(this, true);
		Intent it = new Intent(this, OldUIActivity.class);
		this.startActivity(it);
		this.finish();

	}

	/**
	 * Home closes the activity. Any other item goes on to onOptionsItemSelected.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	
	void initViews() {
		paper.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		initNewVersionUI();
	}

	void initNewVersionUI() {
		// Two tabs with plain titles; tab_content_real is a clone so it can hold the styled copies
		// while tab_content keeps the plain text the title methods build from.
		tab_content = new String[] {
				mContext.getResources().getString(R.string.divider_title_callog),
				mContext.getResources().getString(R.string.divider_title_mms) };
		tab_content_real = tab_content.clone();
		// Titles are styled before the adapter is set because getCount and getPageTitle read
		// tab_content_real.
		setInitTabTitle(mCurrentPageIdx, tab_content.length);

		mAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager());
		paper.setAdapter(mAdapter);
		indicator.setViewPager(paper);
		// Set after the indicator is bound so the pager opens on the page chosen in onCreate.
		paper.setCurrentItem(mCurrentPageIdx);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The old index is captured before mCurrentPageIdx changes so each layout's
				// onTabChange gets both the old and new page; layouts not yet set up are skipped.
				int oldIdx = mCurrentPageIdx;
				mCurrentPageIdx = position;

				showAppsStatusInTabText(mCurrentPageIdx);
				if (mCurrentPageIdx == 0) {
					getSupportActionBar().setTitle(R.string.divider_title_callog);
				} else {
					getSupportActionBar().setTitle(R.string.divider_title_mms);
				}
				
				if (mCalllogLayout != null) {
					mCalllogLayout.onTabChange(oldIdx, position);
				}

				if (mSMSLayout != null) {
					mSMSLayout.onTabChange(oldIdx, position);
				}
				
				
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	public static int getCurrentIdx() {
		return mCurrentPageIdx;
	}

	void setInitTabTitle(int idx, int len) {

		// Rebuilds every title as HTML, the tab at idx in bold white and the rest in bold grey;
		// with idx 1 and len 2, tab 0 turns grey and tab 1 white, and an idx at or past len leaves
		// every tab grey.
		for (int i = 0; i < len; i++) {
			if (i == idx) {
				tab_content_real[i] = "<font color=\"#ffffff\"><b>"
						+ tab_content[i] + "</b></font>";
			} else {
				tab_content_real[i] = "<font color=\"#5e5e5e\"><b>"
						+ tab_content[i] + "</b></font>";
			}
		}
	}

	public void showAppsStatusInTabText(int idx) {

		// An index past the last tab is ignored; the refresh goes through runOnUiThread so this
		// can be called from a worker thread.
		if (tab_content_real.length > idx) {
			setInitTabTitle(idx, tab_content.length);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicator.notifyDataSetChanged();
				}
			});
		}
	}

	public void showAppsStatusInTabText(int idx, int sel, int total) {
		if (tab_content_real.length > idx) {
			// The slot at mCurrentPageIdx gets the title of tab idx followed by a grey count,
			// every other slot its plain grey title; with sel 3 and total 10 the current slot
			// reads that title then (3/10).
			for (int i = 0; i < tab_content_real.length; i++) {
				if (i == mCurrentPageIdx) {
					tab_content_real[i] = "<font color=\"#ffffff\"><b>"
							+ tab_content[idx]
							+ "</b></font><font color=\"#898989\"> (" + sel
							+ "/" + total + ")" + "</font>";
				} else {
					tab_content_real[i] = "<font color=\"#5e5e5e\"><b>"
							+ tab_content[i] + "</b></font>";
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicator.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	

	@Override
	protected void onResume() {
		super.onResume();

		// Ad layouts resumed here are paused again in onPause, each only when its slot is set.
		if (this.adLayoutArray != null) {
			if (this.adLayoutArray[0] != null) {
				this.adLayoutArray[0].onResume();
			}
			if (this.adLayoutArray[1] != null) {
				this.adLayoutArray[1].onResume();
			}
		}
		
		// The SMS layout is resumed only when a page other than the first is showing and
		// DefaultAppSwitcher.isKITKAT() is true.
		if (mCurrentPageIdx != 0 && mSMSLayout != null) {
			if (DefaultAppSwitcher.isKITKAT()) {
				mSMSLayout.onResume(this);
			}
			
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (this.adLayoutArray != null) {
			if (this.adLayoutArray[0] != null) {
				this.adLayoutArray[0].onPause();
			}
			if (this.adLayoutArray[1] != null) {
				this.adLayoutArray[1].onPause();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Starts true, so a menu key release is reported as handled even when no menu or submenu
		// is stored.
		boolean ret = true;

		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:


				// With both menu and submenu stored, the key triggers the submenu's own item as
				// though it had been tapped.
				if (mMenu != null && mSubMenu != null) {
					mMenu.performIdentifierAction(mSubMenu.getItem().getItemId(), 0);

				}
				break;
			default:
				ret = super.onKeyUp(keyCode, event);
			}
		} else {
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu for onKeyUp; the Feature item is added only when the market allows
		// featured apps.
		this.mMenu = menu;
		
		
		if (Utils.market.shouldShowFeaturedApps()) {
			menu.add(0, MENU_FEATURE_ID, 0, "Feature")
			.setIcon(R.drawable.ab_ic_feature)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		

		return true;
	}

	final void showAdAndContralLinearLayout() {
		// Acts only on the banner of the current page, 1 for SMS and 0 for call log; the shared
		// control_layout is shown only when that banner exists, and any other index does nothing.
		switch (mCurrentPageIdx) {
		case 1:
			if (mSMSBanner != null) {
				mSMSBanner.setVisibility(View.VISIBLE);
				LinearLayout sl = (LinearLayout) findViewById(R.id.control_layout);
				if (sl != null)
					sl.setVisibility(View.VISIBLE);
			}

			break;
		case 0:
			if (mCallLogBanner != null) {
				mCallLogBanner.setVisibility(View.VISIBLE);
				LinearLayout sl = (LinearLayout) findViewById(R.id.control_layout);
				if (sl != null)
					sl.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	final void hideAdAndContralLinearLayout() {
		// Mirror of showAdAndContralLinearLayout, setting the same views to GONE so they also give
		// up their space.
		switch (mCurrentPageIdx) {
		case 1:
			if (mSMSBanner != null) {
				mSMSBanner.setVisibility(View.GONE);
				LinearLayout sl = (LinearLayout) findViewById(R.id.control_layout);
				if (sl != null)
					sl.setVisibility(View.GONE);
			}

			break;
		case 0:
			if (mCallLogBanner != null) {
				mCallLogBanner.setVisibility(View.GONE);
				LinearLayout sl = (LinearLayout) findViewById(R.id.control_layout);
				if (sl != null)
					sl.setVisibility(View.GONE);
			}

			break;
		}
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder bd;
		Intent intent;
		// Only the ids listed here act; every item, handled or not, then goes to super and its
		// result is returned.
		switch (item.getItemId()) {
		case MENU_SETTING_ID:

			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;

		case MENU_HELP_ID:
			showHelpDialog();
			break;
		case MENU_ABOUT_ID:
			bd = new AlertDialog.Builder(this);
			// The message is the app name, then v and the current version name, then the about
			// text; the OK button only closes the dialog.
			bd.setTitle(getString(R.string.caption_about))
					.setMessage(
							getString(R.string.app_name)
									+ " v"
									+ Utils.getCurrentVersionName(this)
									+ getString(R.string.about_content))
					.setNegativeButton(getString(R.string.caption_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			bd.show();
			break;
		case MENU_FEEDBACK_ID:
			Utils.sendFeedback(this);
			break;
		case MENU_FEATURE_ID:
			Intent featureIntent = new Intent(this, FeatureListActivity.class);
			startActivity(featureIntent);
			break;
		case MENU_SWITCH_ID:
			toggleUIVersion();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private SharedPreferences getSharedPreference() {
		// Loaded lazily from the default preferences and cached for later calls.
		if (mSharedPreferences == null)
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

		return mSharedPreferences;
	}

	public void countOpens() {
		int count = getOpenCount();

		// Pre-increment stores the read value plus one, so a stored 4 becomes 5 and a first run
		// stores 1; commit writes synchronously.
		getSharedPreference().edit().putInt(KEY_OPEN_COUNT, ++count).commit();
	}

	public int getOpenCount() {
		return getSharedPreference().getInt(KEY_OPEN_COUNT, 0);

	}

	public void setupAnalytics() {
	}


	public void setupCallLogLayout(CallLogLayout layout, LinearLayout adlayout) {
		// Stored for onPageSelected and the call-log global-layout listener to read.
		mCalllogLayout = layout;

	}

	public void setupSMSLayout(SMSLayout layout, LinearLayout adlayout) {
		mSMSLayout = layout;
	}


	public void showAdwhirl() {
		// Each banner that exists is passed with its slot index, 0 for call log and 1 for SMS.
		if (mCallLogBanner != null) {
			showAdwhirl(0, mCallLogBanner);
		}
		
		if (mSMSBanner != null){
			showAdwhirl(1, mSMSBanner);
		}
	}
	
	public void showAdwhirl(int posotion, LinearLayout l) {
	}

	public void openSwitchPhoneLayout() {
	}

	

	@Override
	public void showMenu() {
		openOptionsMenu();
	}


	private void showHelpDialog() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Banners are shown again after each configuration change.
		showAdwhirl();

	}

	/**
	 * Pages come from ViewPageFragment.newInstance by position; count and titles are read from
	 * tab_content_real, so restyled titles appear once the indicator is notified.
	 */
	class ViewPageFragmentAdapter extends FragmentPagerAdapter {

		public ViewPageFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return ViewPageFragment.newInstance(arg0);
		}

		@Override
		public int getCount() {
			return tab_content_real.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_content_real[position];
		}
	}

	@Override
	public void adWhirlGeneric() {

	}

	

}
