/*
 * Hosts a two-page ViewPager, with the call log at index 0 and messages at index 1, plus a sliding
 * tab strip, an action bar title that follows the page, an options menu and a Handler for posted
 * messages. The starting page comes from the intent extra "pageNum" and is kept in the static
 * mCurrentPageIdx. The page-change listener, onResume and the banner show/hide methods all read
 * that index. The page layouts register through setupCallLogLayout and setupSMSLayout, and page
 * changes are then forwarded to them.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import com.evletra.ads.sdk.RecommendApp;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;

import mobi.rennovik.common.recommend.FeatureListActivity;
import mobi.rennovik.common.recommend.RecommendAppActivity;
import mobi.rennovik.eraser.kitkat.Flag;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements Callbacks 
{
	public static final String KEY_OPEN_COUNT = "open_count";	
	
	// MENU IDS
    public static final int MENU_SETTING_ID = Menu.FIRST;
    /**
     * Ids count up from Menu.FIRST so each item gets a distinct id; onOptionsItemSelected switches
     * on these values, so they must stay unique.
     */
    public static final int MENU_SORT_ID = Menu.FIRST + 1;
    public static final int MENU_DELETE_ID = Menu.FIRST + 2;
    public static final int MENU_FEEDBACK_ID = Menu.FIRST + 3;
    public static final int MENU_FEATURE_ID = Menu.FIRST + 4;
    public static final int MENU_HELP_ID = Menu.FIRST + 5;
    public static final int MENU_ID = Menu.FIRST + 6;
    public static final int MENU_SEARCH_ID = Menu.FIRST + 7;
    public static final int MENU_SEND = Menu.FIRST + 8;
    public static final int MENU_ABOUT_ID = Menu.FIRST + 9;
    public static final int MENU_SWITCH_ID = Menu.FIRST + 10; 
    private PagerSlidingTabStrip indicator;
    private ViewPager paper;
    private String[] tab_content;
    private String[] tab_content_real;
    /**
     * Static, so it outlives this instance and is shared by every reader of
     * MainActivity.mCurrentPageIdx; 0 means the call log page and any other value is treated as
     * messages.
     */
    public static int mCurrentPageIdx;
    
    private ViewPageFragmentAdapter mAdapter;
    private MainActivity mContext;
    
    /**
     * Read by hideAdAndContralLinearLayout and showAdAndContralLinearLayout; while the banner is
     * null those methods return without touching any view.
     */
    LinearLayout mCallLogBanner;
    CallLogLayout mCalllogLayout;
    
    LinearLayout mSMSBanner;
    SMSLayout mSMSLayout;
    
    /**
     * Kept from onCreateOptionsMenu so onKeyUp can trigger the sub-menu item by its id.
     */
    private Menu mMenu;
    private SubMenu mSubMenu;
    
    public static final int MSG_SHOW_EULA = 0x100001;
    // Handles update, recommended-app and EULA messages.
    Handler mHandler = new Handler() {
        private void bringUserToUpdate(String url) {
           
        }
        private void noticeNoUpdate() {
           
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 257: // update info received
                if (msg.obj != null) {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj.has("update_info")) {
                        // A JSONException from reading the key is printed and swallowed, so no
                        // update prompt follows.
                        try {
                            String url = obj.getString("update_info");
                            bringUserToUpdate(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 259: // no update available
                noticeNoUpdate();
                break;
            case MSG_SHOW_EULA:
                Eula.show(MainActivity.this, false);
                break;	
            case 260: // recommended app loaded
			{				
		        if (msg.obj != null) {
		            // Passed as an intent extra, which requires RecommendApp to be Parcelable or
		            // Serializable for putExtra to accept it.
		            RecommendApp app = (RecommendApp) msg.obj;
		            
		            Intent intent = new Intent(MainActivity.this,
		                    RecommendAppActivity.class);
		            intent.putExtra("recommend_app", app);
		            MainActivity.this.startActivity(intent);
		        } 
			}
				break;
            }
            super.handleMessage(msg);
        }
    };
    private Flag mFlag = new Flag();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setLocale(this);
        super.onCreate(savedInstanceState);
        
        // Hides the app icon but shows the up arrow; pressing it arrives in onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.view_paper_tabs);
        
        // Defaults to 0 when the extra is missing; for example, pageNum 1 sets the messages title
        // here and, in initNewVersionUI, opens the second tab.
        mCurrentPageIdx = getIntent().getIntExtra("pageNum", 0);
        if (mCurrentPageIdx == 0) {
        	getSupportActionBar().setTitle(R.string.divider_title_callog);
        } else {
        	getSupportActionBar().setTitle(R.string.divider_title_mms);
        }
        mContext = this;
        
        MessageUtils.initMessageUtils();
        
        this.indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        paper = (ViewPager) findViewById(R.id.pager);
        
    	initViews();
    	// Shows the EULA until it is accepted; refusing it closes the screen.
    	mHandler.sendEmptyMessage(MSG_SHOW_EULA);
    }
     
    
    void initViews() {
		paper.setVisibility(View.VISIBLE);
    	indicator.setVisibility(View.VISIBLE);
		initNewVersionUI();
	}
     
    void initNewVersionUI() {
    	tab_content = new String[]{mContext.getResources().getString(R.string.divider_title_callog),
                mContext.getResources().getString(R.string.divider_title_mms)};
    	// getCount and getPageTitle read tab_content_real, so its length fixes the page count at
    	// two, and showAppsStatusInTabText ignores indexes past it.
    	tab_content_real = tab_content.clone();
    	mAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager());
    	paper.setAdapter(mAdapter);

        // The tab strip is bound only after the pager has an adapter, since it reads the page
        // count and titles from that adapter.
        indicator.setViewPager(paper);
        // The current item is set before the listener is attached, so the starting page does not
        // reach onPageSelected or onTabChange.
        paper.setCurrentItem(mCurrentPageIdx);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Remembers the page that was current before the latest selection; it is handed to
			// each layout's onTabChange along with the new position.
			int mPrePageIdx;
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {

				// The old index must be captured before mCurrentPageIdx is overwritten; swiping
				// from call log to messages yields onTabChange(0, 1).
				mPrePageIdx = mCurrentPageIdx;
				mCurrentPageIdx = position;
				showAppsStatusInTabText(mCurrentPageIdx);
				if(mCurrentPageIdx==0) {
					getSupportActionBar().setTitle(R.string.divider_title_callog);
				} else {
					getSupportActionBar().setTitle(R.string.divider_title_mms);
				}
				// A layout hears about the change only after it has registered through
				// setupCallLogLayout or setupSMSLayout.
				if(mCalllogLayout != null) {
					mCalllogLayout.onTabChange(mPrePageIdx,position);
				}
				if(mSMSLayout != null) {
					mSMSLayout.onTabChange(mPrePageIdx,position);
				}
			}
		});
    }
    
    public void showAppsStatusInTabText(final int index ) {
    	// With two tabs, an index of 2 or higher returns without a refresh; the refresh is posted
    	// to the UI thread, so it can also be called from other threads.
    	if(tab_content_real.length<=index) return;
    	runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				indicator.notifyDataSetChanged();
			}
		});
    }
         
    @Override
    public void onConfigurationChanged(Configuration newConfig)  
    {
    	super.onConfigurationChanged(newConfig);
    	showAdwhirl();
    } 
    
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this); 
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        
    }
    
    public void showAdwhirl(){
    }
        
    @Override
    protected void onPause() {

        super.onPause();
    }   

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalytics.getInstance(this).reportActivityStart(this); 
      // The messages page is refreshed only when it is current, its layout has registered and
      // DefaultAppSwitcher.isKITKAT() is true.
      if (mCurrentPageIdx != 0)
      {
    	  if(mSMSLayout != null && DefaultAppSwitcher.isKITKAT())
    	  {
    		  mSMSLayout.onResume(this);
    	  }
      }       
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        // Releasing the menu key is consumed here and returns true whether or not the menu and
        // sub-menu exist, so the base class never sees it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (mMenu != null && mSubMenu != null) {
                    mMenu.performIdentifierAction(mSubMenu
                            .getItem().getItemId(), 0);
                }
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One item for each id onOptionsItemSelected acts on; the menu is also kept for onKeyUp.
        this.mMenu = menu;
        // The featured item exists only on markets whose shouldShowFeaturedApps returns true, and
        // it goes on the action bar when there is room.
        if (Utils.market.shouldShowFeaturedApps()) {
            menu.add(0, MENU_FEATURE_ID, 0, "Feature")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, MENU_SETTING_ID, 0, R.string.caption_setting);
        menu.add(0, MENU_FEEDBACK_ID, 0, R.string.caption_feedback);
        menu.add(0, MENU_ABOUT_ID, 0, R.string.caption_about);
        menu.add(0, MENU_SWITCH_ID, 0, R.string.caption_switch_ui);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case acts and then breaks, and every item still goes on to
        // super.onOptionsItemSelected, whose result is returned.
        switch (item.getItemId()) 
        {
        case MENU_SETTING_ID:
        {
            startActivity(new Intent(this, SettingActivity.class));
            break;
        }
        case android.R.id.home:
        {
        	finish();
        	Log.d("home test", "back is clicked");
        	break;
        }
        case MENU_HELP_ID:
        {
        	showHelpDialog();
            break;
        }
        case MENU_FEEDBACK_ID:
        {
        	Utils.sendFeedback(this);           
            break;
        }
        case MENU_FEATURE_ID:
        {
            startActivity(new Intent(this, FeatureListActivity.class));
            break;
        }
        case MENU_ABOUT_ID:
        {
            String titleAbout = getString(R.string.caption_about);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // For a version name of 2.0 the message reads app_name + " v2.0" + about_content; the
            // empty click listener lets OK simply dismiss the dialog.
            builder.setTitle(titleAbout)
                    .setMessage(
                            getString(R.string.app_name) + " v"
                                    + Utils.getCurrentVersionName(this)
                                    + getString(R.string.about_content))
                    .setNegativeButton(getString(R.string.caption_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                }
                            });
            builder.show();
            break;
        }
        case MENU_SWITCH_ID:
        {
        	toggleUIVersion();
        	break;
        }
        }
        return super.onOptionsItemSelected(item);
    }

    
    /**
     * The old-UI choice is saved before OldUIActivity starts, so the preference matches the
     * switch; finish() then removes this screen, so pressing back does not return to it.
     */
    void toggleUIVersion()
    {
    	SettingActivity.saveUseOldUIVersion(MainActivity.this, true);

		Intent oldUIVerisonIntent =  new Intent(MainActivity.this, OldUIActivity.class);
		startActivity(oldUIVerisonIntent);
		finish();
    }
    
    private void showHelpDialog() {
        
    }
   
    public void setupCallLogLayout(CallLogLayout layout, LinearLayout banner) { 	
    	mCalllogLayout = layout;
    }
    
	/** Hide the banner and the control layout of the current page */	
	final void hideAdAndContralLinearLayout(){
		// A null banner returns before control_layout is touched, leaving both views as they were;
		// an index other than 0 or 1 does nothing.
		LinearLayout mLinearLayout;
		switch (mCurrentPageIdx) {
		case 0: // callog
			if (mCallLogBanner == null)
				return;
			mCallLogBanner.setVisibility(View.GONE);
			mLinearLayout = (LinearLayout) findViewById(R.id.control_layout);
			if (mLinearLayout != null) {
				mLinearLayout.setVisibility(View.GONE);
			}
			break;
		case 1://SMS
			if (mSMSBanner == null)
				return;
			mSMSBanner.setVisibility(View.GONE);
			mLinearLayout = (LinearLayout) findViewById(R.id.control_layout);
			if (mLinearLayout != null) {
				mLinearLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}					
	}
	/** Show the banner and the control layout of the current page */
	final void showAdAndContralLinearLayout(){
		// Mirrors hideAdAndContralLinearLayout but restores VISIBLE; the keypad layout listeners
		// call one or the other on every global layout pass.
		LinearLayout mLinearLayout;
		switch (mCurrentPageIdx) {
		case 0: // callog
			if (mCallLogBanner == null)
				return;
			mCallLogBanner.setVisibility(View.VISIBLE);
			mLinearLayout = (LinearLayout) findViewById(R.id.control_layout);
			if (mLinearLayout != null) {
				mLinearLayout.setVisibility(View.VISIBLE);
			}
						
			break;
		case 1://SMS
			if (mSMSBanner == null)
				return;
			mSMSBanner.setVisibility(View.VISIBLE);
			mLinearLayout = (LinearLayout) findViewById(R.id.control_layout);
			if (mLinearLayout != null) {
				mLinearLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	public void setupSMSLayout(SMSLayout layout, LinearLayout banner) {
		mSMSLayout = layout;
	}
	
	@Override
	public void showMenu()
	{			
		openOptionsMenu();
	}

	/**
	 * Pages are built by index through ViewPageFragment.newInstance; FragmentPagerAdapter calls
	 * getItem only when the fragment manager holds no fragment for that position.
	 */
	class ViewPageFragmentAdapter extends FragmentPagerAdapter {  
        public ViewPageFragmentAdapter(FragmentManager fm) {  
            super(fm);  
        }  
  
        @Override  
        public Fragment getItem(int index) {  //新建一个Fragment来展示ViewPager item的内容，并传递参数  
            Fragment fragment = ViewPageFragment.newInstance(index);  
            return fragment;  
        }  
  
        @Override  
        public int getCount() {  
            // Returns 2 from the two titles built in initNewVersionUI, which has to run before the
            // pager asks for the count.
            return tab_content_real.length;  
        }  
  
        @Override  
        public CharSequence getPageTitle(int position) {  
        	return tab_content_real[position];  
        }
    }
}
