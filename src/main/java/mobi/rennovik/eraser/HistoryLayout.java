/*
 * Shows a list of apps and data sources whose history can be cleared, loads it in the background
 * and cleans the rows the user chooses. A LoadHistoryTask fills the list in one of two ways: from
 * a saved package list, or by probing every exported content provider for search suggestions. It
 * then adds fixed rows for browser history, cache, clipboard and several apps that are handed to
 * SuggestionManager call methods instead of being selected. Rows are added, merged and redrawn
 * through mHandler messages, which run on the thread that built the view, so worker threads and
 * manager callbacks post to it. Two comma-separated name lists in the "CachedPackageName"
 * preferences remember which packages returned suggestions and which authorities failed the probe.
 * The static autoClear path cleans a saved selection without any view.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Browser;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.common.app.AppInfo;

public class HistoryLayout extends LinearLayout implements
		OnItemClickListener, OnClickListener, OnItemLongClickListener,
		CacheManager.Callbacks, SuggestionManager.Callbacks {

	/**
	 * Message.what codes shared by mHandler and the code that posts to it; each value must stay
	 * distinct so the switch in handleMessage picks exactly one case.
	 */
	public static final int SORT_MSG_ID = 0x00100001;
	public static final int MSG_GET_CACHE_SIZE = 0x00100002;
	public static final int MSG_ADD_LIST_ITEM = 0x00100003;
	public static final int MSG_LOAD_FINISHED = 0x00100004;
	public static final int MSG_LOAD_STARTED = 0x00100005;
	public static final int MSG_CHECK_CLIPBOARD = 0x00100006;
	public static final int MSG_REFRESH_LIST = 0x00100007;
	public static final int MSG_START_CLEAN_ALL = 0x00100008;
	public static final int MSG_DONE_CLEAN_ALL = 0x00100009;
	public static final int MSG_UPDATE_STATUS_BAR = 0x0010000A;
	public static final int MSG_UPDATE_BROWSER_HISTORY = 0x0010000B;

	/**
	 * The only store of rows. Rows are found by position or by package name (or a key such as
	 * "fkcom.android.cache"), and MSG_ADD_LIST_ITEM merges a second item with an existing name
	 * into the first, so one name maps to one row.
	 */
	private HistoryListAdapter mAppListAdapter;
	private ListView mListView;
	private TextView mLoadTextView;
	private ImageButton mRefreshButton;
	ImageButton mCheckAllButton;
	ProgressBar mLoadProgressBar;
	RelativeLayout mProgressLayout;
	private LinearLayout mStorageStatusLayout;
	private LinearColorBar mStorageBar;
	private SuggestionManager mSuggestionManager;
	private CacheManager mCacheManager;
	private Button mClearButton;
	/**
	 * Comma list of names cleaned last time, read in setupViews; a row whose name is in it starts
	 * selected when MSG_ADD_LIST_ITEM adds it.
	 */
	String mLastClearPackageName;

	/**
	 * Raw comma-separated list of packages that once returned suggestions, as stored under
	 * "suggestPackageNameCache"; hasCachedPackageName searches it and saveToCachedPackageName
	 * extends it.
	 */
	private String mCachedPackageNames;
	/**
	 * Set by MSG_LOAD_STARTED and cleared by MSG_LOAD_FINISHED; refreshHistoryList starts no new
	 * task while it is true.
	 */
	boolean mIsLoadingData = false;

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructs the
	 * view; every case that touches views or the adapter relies on running there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_CACHE_SIZE:
				if (mAppListAdapter != null) {
					AppInfo fileAppInfo;
					// The size comes either from CacheManager or as the 0L posted by
					// refreshListItem after a clean. It is written both as the row's details text
					// and as its first data entry, so the long-press dialog lists it too.
					Long size = (Long) msg.obj;
					fileAppInfo = mAppListAdapter.getItem("fkcom.android.cache");
					if (fileAppInfo != null) {
						String text =Utils.formatSize(size);
						fileAppInfo.setDetailsInfo(text);
						String[] appInfoData = fileAppInfo.getAppInfoData();
						if (appInfoData == null) {
							appInfoData = new String[1];
						}
						appInfoData[0] = text; 
						fileAppInfo.setDetailsCount(-1);
						fileAppInfo.setAppInfoData(appInfoData);
						mAppListAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_ADD_LIST_ITEM:
				if (mAppListAdapter != null) {
					AppInfo appInfo = (AppInfo) msg.obj;
					AppInfo listAppInfo = mAppListAdapter.getItem(appInfo.getPackageName());
					if (listAppInfo == null) {
						
						// Preselection is decided by SettingActivity.hasCachedPackageName against
						// the names cleaned last time, so a repeat clean needs no re-selection.
						if (SettingActivity.hasCachedPackageName(mLastClearPackageName, appInfo.getPackageName())) {
							appInfo.setSelected(true);
						} 
						
						mAppListAdapter.add(appInfo);
						mAppListAdapter.notifyDataSetChanged();
					} else {
						// Merging happens only when the incoming item carries data. Existing data
						// comes first: 2 existing plus 3 new strings give 5 entries and a details
						// count of 5. If the existing row had no data, the new array and its count
						// are taken. The row then stands for two providers, so it keeps no single
						// authority and a clean goes through every provider of the package.
						String arrayData[] = appInfo.getAppInfoData();
						if (arrayData != null) {
							listAppInfo.setAppInfoSugguestAuthority(null);
							arrayData = listAppInfo.getAppInfoData();
							if (arrayData == null) {
								listAppInfo.setAppInfoData(appInfo.getAppInfoData());
								listAppInfo.setDetailsCount(appInfo.getDetailsCount());
							} else {
								String[] arrayData2 = appInfo.getAppInfoData();
								String[] newArrayData = new String[arrayData.length
										+ arrayData2.length];
								int i, idx = 0;
								for (i = 0; i < arrayData.length; i++) {
									newArrayData[idx++] = arrayData[i];
								}
								for (i = 0; i < arrayData2.length; i++) {
									newArrayData[idx++] = arrayData2[i];
								}
								listAppInfo.setAppInfoData(newArrayData);
								listAppInfo.setDetailsCount(newArrayData.length);
							}
						}
					}
				}
				break;
			case MSG_LOAD_FINISHED:
				// Jumps the bar to its max even when some packages were skipped during the load.
				mLoadProgressBar.setProgress(mLoadProgressBar.getMax());
				mIsLoadingData = false;
				
				mLoadTextView.setVisibility(View.GONE);
				mStorageStatusLayout.setVisibility(View.VISIBLE);
				
				TextView freeView = (TextView)mStorageStatusLayout.findViewById(R.id.free_storage);
				TextView totalView = (TextView)mStorageStatusLayout.findViewById(R.id.total_storage);
				freeView.setText(Utils.formatSize(Utils.getAvailPhoneStorageSize(getContext())));
				totalView.setText(Utils.formatSize(Utils.getTotalPhoneStorageSize(getContext())));
				// Free space as a whole percentage of total phone storage; for example 8 GB free
				// of 32 GB gives 100 * 8 / 32 = 25.
				mStorageBar.setRatios(
						(int)(100 * Utils.getAvailPhoneStorageSize(getContext())/Utils.getTotalPhoneStorageSize(getContext()))			
						);
				break;
			case MSG_REFRESH_LIST:
				if (mAppListAdapter != null) {
					mAppListAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_LOAD_STARTED:
				if (mAppListAdapter != null) {
					mLoadTextView.setVisibility(View.VISIBLE);
					mLoadProgressBar.setProgress(0);
					// onPreExecute posts this message before doInBackground sends any
					// MSG_ADD_LIST_ITEM, and both go through the same queue, so the old rows are
					// gone before new ones arrive and nothing merges into stale rows.
					mAppListAdapter.clear();
					mStorageStatusLayout.setVisibility(View.GONE);
					mIsLoadingData = true;
					mAppListAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_UPDATE_STATUS_BAR:
				if (mLoadTextView != null) {
					String text = (String) msg.obj;
					mLoadTextView.setText(text);
				}
				break;
			case MSG_CHECK_CLIPBOARD:
				try {
					AppInfo cpInfo = (AppInfo) msg.obj;
					ClipboardManager clipboard = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Uses the text ClipboardManager; non-empty clipboard text becomes the row's
					// only data entry with the clip_board_text caption, while an empty clipboard
					// clears the details text.
					if (clipboard.getText() != null
							&& clipboard.getText().length() > 0) {
						String[] arr = new String[1];
						arr[0] = clipboard.getText().toString();
						cpInfo.setAppInfoData(arr);
						String text = getResources().getString(
								R.string.clip_board_text);
						cpInfo.setDetailsCount(-1);
						cpInfo.setDetailsInfo(text);
					} else {
						cpInfo.setDetailsInfo(null);
						cpInfo.setDetailsCount(-1);
					}
				} catch (Exception e) {

				}
				break;
			case MSG_START_CLEAN_ALL:
				showProcessDialog();
				break;
			case MSG_DONE_CLEAN_ALL:
				hideProcessDialog();
				break;
			case MSG_UPDATE_BROWSER_HISTORY:
				if (mAppListAdapter != null) {
					String[] arr = (String[]) msg.obj;
					// Looks for the row under the first browser name and falls back to
					// "com.android.browser", matching addFixedItems, which adds at most one of the
					// two. A null history array gives a count of 0.
					AppInfo appInfo = mAppListAdapter
							.getItem("com.google.android.browser");
					if (appInfo == null) {
						appInfo = mAppListAdapter
								.getItem("com.android.browser");
					}
					if (appInfo != null) {
						appInfo.setAppInfoData(arr);
						if (arr != null) {
							appInfo.setDetailsCount(arr.length);
						} else {
							appInfo.setDetailsCount(0);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public HistoryLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	int mLoadTimes = 0;
	/**
	 * mLoadTimes counts loads that refreshHistoryList actually started, so selecting tab 0 loads
	 * only when none has started yet.
	 */
	public void onTabChange(int tag, int currentTab) {
		if (currentTab == 0) {
			if (mLoadTimes == 0) {
				refreshHistoryList(false);
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		// setupViews must run first: the load task uses the adapter, progress bar and managers it
		// creates. getCachedPackageName fills mCachedPackageNames, which scanSearchHistoryDatabase
		// consults.
		setupViews(getContext());
		getCachedPackageName();

		refreshHistoryList(false);
		super.onFinishInflate();
	}
	
	public void setupViews(Context context) {
		// Read before any load starts so MSG_ADD_LIST_ITEM can preselect rows from it.
		mLastClearPackageName = SettingActivity.getLastClearPackageName(getContext());
		mAppListAdapter = new HistoryListAdapter(context,
				new ArrayList<AppInfo>());

		mListView = (ListView) findViewById(R.id.installed_app_list_view);
		mListView.setAdapter(mAppListAdapter);

		mLoadTextView = (TextView) findViewById(R.id.sms_load_stat);
		mRefreshButton = (ImageButton)findViewById(R.id.installed_apps_refresh_button);
		mRefreshButton.setOnClickListener(this);
		mLoadProgressBar = (ProgressBar) findViewById(R.id.sms_load_progressbar);
		mProgressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
		mStorageStatusLayout = (LinearLayout) findViewById(R.id.storage_status_text);
		mStorageBar = (LinearColorBar) findViewById(R.id.storage_status_memory_bar);
		
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mCheckAllButton = (ImageButton) findViewById(R.id.installed_apps_check_all_button);
		mCheckAllButton.setOnClickListener(this);
		
		mClearButton = (Button) findViewById(R.id.backup_button);
		mClearButton.setOnClickListener(this);
		
		
		// Registers this view as the CacheManager callback before asking for a size, so the
		// reports come back through reportFetchingCacheSize and finishedFetchCacheSize and reach
		// the cache row via MSG_GET_CACHE_SIZE.
		mCacheManager = CacheManager.getCacheManagerInstance(getContext());
		mCacheManager.ChangeCallBack(this);
		mCacheManager.getCacheSizeThread();
		mSuggestionManager = SuggestionManager.getSuggestionManagerInstance(getContext());
	}

	/**
	 * Three states: every row selected shows the full box and marks the button selected, some
	 * selected shows the partial box, none shows the empty box.
	 */
	private void updateCheckAllButtonStatus() {
		if (mAppListAdapter != null) {
			if (mAppListAdapter.haveAllItemsSelected()) {
				mCheckAllButton.setSelected(true);
				mCheckAllButton.setImageResource(R.drawable.checkbox_all);
			} else if (mAppListAdapter.haveItemSelected()) {
				mCheckAllButton.setSelected(false);
				mCheckAllButton.setImageResource(R.drawable.checkbox_part);
			} else {
				mCheckAllButton.setSelected(false);
				mCheckAllButton.setImageResource(R.drawable.checkbox_no);
			}
		}
	}
	
	/**
	 * Selectable rows only toggle. Any other row is passed to fireOneItemClean, so a tap on it
	 * acts at once instead of joining the selection.
	 */
	private void toogleItemCheck(int position) {
		if (mAppListAdapter != null) {
			AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(position);
			if (appInfo.isSelectable()) {
				mAppListAdapter.toogleItemSelected(position);
				updateCheckAllButtonStatus();
			} else {
				fireOneItemClean(getContext(), appInfo);
			}
		}
	}
	
	/**
	 * From all or some selected, one tap clears every row; only from none does it select all. The
	 * button's selected flag is left to updateCheckAllButtonStatus.
	 */
	private void toogleCheckAll() {
		if (mAppListAdapter != null) {
			if (mAppListAdapter.haveAllItemsSelected()) {
				mAppListAdapter.setAllItemsSelected(false);
				mCheckAllButton.setImageResource(R.drawable.checkbox_no);
			} else if (mAppListAdapter.haveItemSelected()) {
				mAppListAdapter.setAllItemsSelected(false);
				mCheckAllButton.setImageResource(R.drawable.checkbox_no);
			} else {
				mAppListAdapter.setAllItemsSelected(true);
				mCheckAllButton.setImageResource(R.drawable.checkbox_all);
			}
		}
	}
	
	public boolean mIsDoingJob = false;
	/**
	 * Runs doCleanWork on a thread named "DoJob", with a Looper prepared on it first, so the clean
	 * does not block the UI thread.
	 */
	void doCleanWorkThread()
	{
		new Thread(null, new Runnable() {
			public void run() {
				Looper.prepare();
				doCleanWork();
			}
		}, "DoJob").start();
	}
	
	void doCleanWork()
	{
		// Showing and hiding the dialog are posted to mHandler, so they run on its thread while
		// the clean itself runs here.
		mHandler.sendEmptyMessage(MSG_START_CLEAN_ALL);
		
		if (mAppListAdapter != null) {
			// Cleaning must come before refreshing, because refreshAllSelectable rebuilds the data
			// of the rows just cleaned.
			fireItemListClean(mAppListAdapter);
			refreshAllSelectable(mAppListAdapter);
		}
		// The delayed dismiss is queued after the MSG_REFRESH_LIST that refreshAllSelectable
		// sends, so the list redraws before the dialog goes away.
		mHandler.sendEmptyMessageDelayed(MSG_DONE_CLEAN_ALL, 100);
	}
	
	void doWorkFunctionClearCache()
	{
		
	}

	/**
	 * Click the item of list view
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		toogleItemCheck(index);
	}
    
	/**
	 * Hold down the item of list view
	 * */
	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int index, long id) {
		
		if (mAppListAdapter != null) {
			final AppInfo currentAppInfo = (AppInfo) mAppListAdapter.getItem(index);
			// A selectable row with no details text has nothing to show, so the press is consumed
			// without a dialog. Returning true also keeps a click from following the long press.
			if (currentAppInfo.isSelectable() && (
					currentAppInfo.getDetailsInfo() == null || currentAppInfo.getDetailsInfo().length() == 0)) {
				return true;
			}
			
			Context context =getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(currentAppInfo.getAppIcon());
			builder.setTitle(currentAppInfo.getAppNameWithVersion());
			// The row's data entries are shown as the dialog's item list, with no click handler of
			// their own.
			if (currentAppInfo.getAppInfoData() != null) {
				builder.setItems(currentAppInfo.getAppInfoData(), null);
			}
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton(R.string.do_job_caption,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Selectable rows clean just this row and rebuild its data.
							// refreshListItem returns true on every path, so the list is always
							// redrawn. Other rows go to fireOneItemClean, as a tap would.
							if (currentAppInfo.isSelectable()) {
								doSingleWork(currentAppInfo);
								if (refreshListItem(currentAppInfo)) {
									mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
								}
							} else {
								fireOneItemClean(getContext(), currentAppInfo);
							}
							
						}
					});
			builder.show();
		}
		
		return true;
	}
	
	void refreshHistoryList(boolean refreshAll)
	{
		if (mIsLoadingData) {
			return;
		}
		// refreshAll is true only from the refresh button, which runs the full provider scan; the
		// first load uses the saved package list.
		LoadHistoryTask task = new LoadHistoryTask(getContext());
		task.setRefreshAll(refreshAll);
		task.execute();
		// Counted only when a task actually starts; onTabChange reads it.
		mLoadTimes++;
	}
	
	@Override
	public void onClick(View view) {
		
		if (view == mCheckAllButton) {
			toogleCheckAll();
		} else if (view == mClearButton) { 
			if (mAppListAdapter == null) {
				return;
			}
			// With no row selected, shows the caption_nocommand toast instead of starting a clean
			// thread.
			if (  mAppListAdapter.getSelectedItemsCount() == 0 ) {
				Toast.makeText(getContext(), getContext().getString(R.string.caption_nocommand), Toast.LENGTH_SHORT).show();
			} else {
				doCleanWorkThread();
			}
		} else if (view == mRefreshButton) {
			refreshHistoryList(true);
		}
	}
	public void sendSortMsg(int type) {
		// Carries the sort type in a Bundle under the key "sort_type".
		Message msg = mHandler.obtainMessage(SORT_MSG_ID);
		Bundle bundle = new Bundle();
		bundle.putInt("sort_type", type);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	public void clearSearchText() {

	}

	/**
	 * Dispatches by package name or key. Either browser name deletes browser history, the cache
	 * key starts a CacheManager delete and the clipboard key clears the clipboard. Any other name
	 * goes to SuggestionManager.deleteSugguest with the whole row, whose authority is null after a
	 * merge. A null name does nothing.
	 */
	void doSingleWork(AppInfo appInfo)
	{
		String packageName = appInfo.getPackageName();
		if (packageName != null) {
			if (packageName.equals("com.google.android.browser")
					|| packageName
							.equals("com.android.browser")) {
				SuggestionManager.deleteBrowserHistory(getContext());
			} else if (packageName.equals("fkcom.android.cache")) {
				mCacheManager.deleteCacheThread();
			} else if (packageName
					.equals("fkcom.android.clipboard")) {
				SuggestionManager.deleteClipboard(getContext());
			} else {
				mSuggestionManager.deleteSugguest(appInfo);
			}
		}
	}
	
	/**
	 * Rebuilds data only for rows that are both selectable and selected, the same rows
	 * fireItemListClean cleaned. It then posts a single redraw instead of one per row.
	 */
	public void refreshAllSelectable(HistoryListAdapter adapter)
	{
		AppInfo info;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			info = (AppInfo)adapter.getItem(i);
			if (info.isSelectable() && info.isSelected()) {
				refreshListItem(info);
			}
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}
	
	public void onResume()
	{
	}
	
	/**
	 * Resets one row after a clean. The browser row re-reads history through getBrowserHistory,
	 * the cache row posts a size of 0, and the clipboard row posts a new clipboard check. Any
	 * other row drops to a count of 0 and no data.
	 */
	boolean refreshListItem(AppInfo appInfo)
	{
		String packageName = appInfo.getPackageName();
		if (packageName != null) { 
			if (packageName.equals("com.google.android.browser")
					|| packageName
							.equals("com.android.browser")) {
				String[] arr = getBrowserHistory();
				int size = 0;
				if (arr != null) {
					size = arr.length;
				}
				appInfo.setAppInfoData(arr);
				appInfo.setDetailsCount(size);
			} else if (packageName.equals("fkcom.android.cache")) {
				// Posting 0L reuses the MSG_GET_CACHE_SIZE case, so the cache row shows a
				// formatted zero without waiting for CacheManager.
				Long size = 0L;
				Message msg = mHandler.obtainMessage(MSG_GET_CACHE_SIZE,
						size);
				mHandler.sendMessage(msg);
			} else if (packageName
					.equals("fkcom.android.clipboard")) {
				Message msg = mHandler.obtainMessage(MSG_CHECK_CLIPBOARD,
						appInfo);
				mHandler.sendMessage(msg);
			} else {
				appInfo.setDetailsCount(0);
				appInfo.setAppInfoData(null);
			}
		}
		return true;
	}
	private ProgressDialog mDojobProgressDialog;
	/**
	 * Each call creates a new dialog and replaces the field, and hideProcessDialog dismisses only
	 * the one held there.
	 */
	void showProcessDialog() {
		mDojobProgressDialog = ProgressDialog.show(getContext(), getContext()
				.getString(R.string.please_wait),
				getContext().getString(R.string.processing));
	}

	void hideProcessDialog() {
		// Skips a dialog that was never shown or is already gone. Nulling the field makes a
		// repeated MSG_DONE_CLEAN_ALL do nothing.
		if (mDojobProgressDialog != null && mDojobProgressDialog.isShowing()) {
			mDojobProgressDialog.dismiss();
			mDojobProgressDialog = null;
		}
	}
	
	/**
	 * Walks every row. Every selected name, selectable or not, goes into the saved last-clear
	 * list, but only rows that are both selectable and selected are cleaned. Example: rows A
	 * (selected), B, and C (selected, not selectable) clean A and save "A,C".
	 */
	public void fireItemListClean(HistoryListAdapter list)
	{
		StringBuilder autoClearPkgNamesStride = new StringBuilder();
		AppInfo appInfo;
		int count = list.getCount();
		for (int i =0; i < count; i++) {
			appInfo = (AppInfo)list.getItem(i);
			if (appInfo.isSelected()) {
				
				autoClearPkgNamesStride.append(appInfo.getPackageName());
				autoClearPkgNamesStride.append(",");
			}
			
			if (appInfo.isSelectable()) {
				if (appInfo.isSelected()) {
					doSingleWork(appInfo);
				}
			}
		}
		
		// Drops the trailing comma. When nothing is selected, nothing is saved and the previous
		// list stays.
		if (autoClearPkgNamesStride.length() > 0) {
			autoClearPkgNamesStride.deleteCharAt(autoClearPkgNamesStride.length() -1);
			SettingActivity.saveLastClearPackageName(getContext(), autoClearPkgNamesStride.toString());
		}
	}
	
	/**
	 * Dispatch for rows that are not selectable. The first name is compared ignoring case and the
	 * rest exactly. Any other name, including those of selectable rows, does nothing.
	 */
	public static void fireOneItemClean(Context context, AppInfo appInfo) {
		String packageName = appInfo.getPackageName();
		if (packageName != null) {
			if (packageName.equalsIgnoreCase("com.android.chrome")) {
				SuggestionManager.callChromeHistory(context);
			} else if (packageName.equals("com.google.android.gms")) {
				SuggestionManager.callGoogleServiceManager(context);
			} else if (packageName.equals("com.android.providers.downloads.ui")) {
				SuggestionManager.callDownloads(context);
			} else if (packageName
					.equals("com.google.android.googlequicksearchbox")) {
				SuggestionManager.callQuickSearchSetting(context);
			} else if (packageName.equals(Constants.GOOGLE_SETTING_ACTIVITY)) {
				SuggestionManager.callGoogleSettings(context);
			} else if (packageName.equals("com.google.android.youtube")) {
				SuggestionManager.callYouTubeSearchSetting(context);
			} else if (packageName.equals("com.android.vending")) {
				SuggestionManager.callGooglePlay5History(context);
			}
		}
	}
	  
	  /**
	   * Finds Browser.getVisitedHistory(ContentResolver) by reflection and invokes it. Because the
	   * method is static, the receiver passed to invoke is ignored. Any exception, including the
	   * method not being found, returns null, which callers treat as no history.
	   */
	  String[] getBrowserHistory()
	  {
		  String[] ret = null;
		  try
		  {
		     @SuppressWarnings("rawtypes")
			  Class[] arrayOfClass = new Class[1];
		     arrayOfClass[0] = ContentResolver.class;
		     Method method = Browser.class.getMethod("getVisitedHistory", arrayOfClass);
		     method.setAccessible(true);
		      
		     Object[] arrayOfObject = new Object[1];
		     arrayOfObject[0] = getContext().getContentResolver();
		     ret = (String[])method.invoke(Browser.class, arrayOfObject);
		     
		  }
		  catch (Exception localException) {
		  }
		  return ret;
	  }
	  
	  /**
	   * Drops null and empty entries. Example: ["a", "", null, "b"] counts 2 and returns a new
	   * ["a", "b"]. An array with every entry non-empty is returned as is, and one with none gives
	   * null.
	   */
	  String[] filterSugguestResults(String[] arr)
	  {
		  String[] retArr = null;
		  if (arr == null || arr.length == 0) {
			  return retArr;
		  }
		  
		  int count = 0;
		  for (int i = 0; i < arr.length; i++) {
			  if (arr[i] != null && arr[i].length() > 0) {
				 count++;
			  }
		  }
		  if (count>0) {
			  if (count == arr.length) {
				  return arr;
			  }
			  retArr = new String[count];
			  count = 0;
			  for (int i = 0; i < arr.length; i++) {
				  if (arr[i] != null && arr[i].length() > 0) {
					  retArr[count++] = arr[i];
				  }
			  }
		  }
		  return retArr;
	  }
	  
	  String[] getSugguestHistory(String authority)
	  {
		  String[] ret = null;
		  // Names without a dot, and names already on the failed list, return null at once without
		  // touching the resolver. Because of the short-circuit, the failed list is loaded here
		  // before any save adds to it.
		  if (!authority.contains(".") || hasCachedIllegalAuthorityName(authority)) {
			  return null;
		  }
			  
		  Uri uri = Uri.parse("content://" + authority + "/search_suggest_query");
		  ContentResolver cr = getContext().getContentResolver();
		  String type = null;
		  
		  try {
			  type= cr.getType(uri);
			  // Only a provider that reports the search-suggestion cursor MIME type is queried. A
			  // null or any other type puts the authority on the failed list.
			  if (type != null && type
						.equalsIgnoreCase("vnd.android.cursor.dir/vnd.android.search.suggest")) {
				  String column = "query";
				  String replaceColumnName = "suggest_intent_query";
				  String selectQuery = "";
				  // Renames the "query" column to suggest_intent_query and looks the column up by
				  // that alias. One empty selection argument is passed with no selection.
				  String[] projection = new String[] {
						  "_id", column + " AS " + replaceColumnName };
				  Cursor cursor = null;
				  try {
					  cursor = cr.query(uri, projection, null, new String[] { selectQuery }, null);
					  if ( cursor == null) {
						  saveToCachedIllegalAuthorityName(authority);
						  return null;
					  }
					  int columnIndex =  cursor.getColumnIndex(replaceColumnName);
					  if (cursor.moveToFirst() && columnIndex >= 0) {
						   // The array is sized by the cursor count, and entries may be null or
						   // empty until filterSugguestResults runs. When the cursor has no rows
						   // or lacks the column, ret stays null.
						   String[] tmpArr = new String[cursor.getCount()];
						   int idx = 0;
						   do {
		                       String text = cursor.getString(columnIndex);
		                       tmpArr[idx++] = text;
						   } while (cursor.moveToNext());
						   ret = tmpArr;
					  }
					  cursor.close();
				  } catch (Exception e) {
					  if (cursor != null) {
						  cursor.close();
					  }
					  saveToCachedIllegalAuthorityName(authority);
				  }
			  } else {
				  saveToCachedIllegalAuthorityName(authority);
			  }
		  } catch (IllegalArgumentException e) {
			  saveToCachedIllegalAuthorityName(authority);
		  } catch (Exception e) {
			  
		  }
		   
		ret = filterSugguestResults(ret);
		return ret;
	  }
	  
	  /**
	   * Names from Constants.mHistoryPackageNameList come first in their order, then cached names
	   * not in that list in cache order. Example: fixed [A, B] and cached [B, C] give [A, B, C]. A
	   * null cache gives null.
	   */
	  public static String[] getPreloadPackageName(Context context)
	  {
		  String[] retArr = null;
		  String [] preloadPkgNames = getCachedPackageName(context);
		  if (preloadPkgNames != null) {
			  boolean isContain = false;
			  List<String> list = new ArrayList<String>();
			  for (String aPkg : preloadPkgNames) {
				  if (aPkg != null) {
					  isContain = false;
					  for (int j = 0; j < Constants.mHistoryPackageNameList.length; j ++) {
						  if (Constants.mHistoryPackageNameList[j].equals(aPkg)) {
							  isContain = true;
							  break;
						  }
					  }
					  if (!isContain) {
						  list.add(aPkg);
					  }
				  }
			  }
			  // Sized for the fixed names plus the cached names that survived the filter, so both
			  // copy loops fill it exactly.
			  retArr = new String[list.size() + Constants.mHistoryPackageNameList.length];
				int i = 0, idx = 0;
				for (i = 0; i < Constants.mHistoryPackageNameList.length; i++) {
					retArr[idx++] = Constants.mHistoryPackageNameList[i];
				}
				for (i = Constants.mHistoryPackageNameList.length; i < retArr.length; i++) {
					retArr[idx++] = list.get(i - Constants.mHistoryPackageNameList.length);
				}
		  }
		  return retArr;
	  }
      
      /**
       * Returns the stored failed-authority list, or null when none was ever written.
       */
      private String getCachedIllegalAuthorityName()
      {
		   SharedPreferences prefenrence = getContext().getSharedPreferences(
					"CachedPackageName", Context.MODE_PRIVATE);
			return prefenrence.getString("IllegalAuthorityNameCache", null);
      }
      /**
       * In-memory failed-authority list. It is loaded lazily by hasCachedIllegalAuthorityName,
       * extended by saveToCachedIllegalAuthorityName, and written only by
       * writeDownCachedIllegalAuthorityName.
       */
      String mIllegalAuthorityNameStrs = null;
      /**
       * Membership test on a comma list. With "a.b,c.d,e.f", "c.d" matches through ",c.d,", "a.b"
       * through the prefix "a.b," and "e.f" through the suffix ",e.f". A single entry matches by
       * equals. Each test carries a comma, so "c" does not match "c.d".
       */
      private boolean hasCachedIllegalAuthorityName(String authorityName)
      {
	     
	     	if (mIllegalAuthorityNameStrs == null) {
		    	 mIllegalAuthorityNameStrs = getCachedIllegalAuthorityName(); 
	     	}

	    	if (authorityName != null && mIllegalAuthorityNameStrs != null) {
	    		String firstSeq = "," + authorityName;
	    		String lastSeq = authorityName + ",";
	    		if (mIllegalAuthorityNameStrs.endsWith(firstSeq)) {
	    			return true;
	    		} else if (mIllegalAuthorityNameStrs.startsWith(lastSeq)) {
	    			return true;
	    		} else if (mIllegalAuthorityNameStrs.equals(authorityName)) {
	    			return true;
	    		} else {
	    			firstSeq += ",";
	    			return mIllegalAuthorityNameStrs.contains(firstSeq);
	    		}
	    	}
         return false;
      }
 
      /**
       * Appends in memory only, skipping names already present. The list reaches preferences when
       * scanSearchHistory calls writeDownCachedIllegalAuthorityName at its end.
       */
      private  void saveToCachedIllegalAuthorityName(
		        String authorityName) {
	      if (authorityName != null ) {
	    	  if (mIllegalAuthorityNameStrs == null) {
	    		  mIllegalAuthorityNameStrs = authorityName;
	    	  } else {
	    		if (hasCachedIllegalAuthorityName(authorityName)) {
	    			return;
	    		}
	    		authorityName = "," + authorityName;
	    		mIllegalAuthorityNameStrs += authorityName;
	    	  }
	      }
      }
      
      /**
       * commit writes synchronously. It is called once per full provider scan, so failures found
       * during that scan are kept for the next one.
       */
      void writeDownCachedIllegalAuthorityName()
      {
			SharedPreferences prefenrence = getContext().getSharedPreferences(
					"CachedPackageName", Context.MODE_PRIVATE);
			Editor edit = prefenrence.edit();
			edit.putString("IllegalAuthorityNameCache",
					mIllegalAuthorityNameStrs);
			edit.commit();
      }
      
      /**
       * Static reader for callers without a view. It falls back to "com.android.vending" when the
       * key is absent, splits a comma list into names and wraps a single name in a one-element
       * array.
       */
      public static String[] getCachedPackageName(Context context) {
			SharedPreferences prefenrence = context.getSharedPreferences(
					"CachedPackageName", Context.MODE_PRIVATE);
			String packageNames = prefenrence.getString("suggestPackageNameCache","com.android.vending");
			if (packageNames == null) {
				return null;
			} else if (packageNames.contains(",")) {
			    return packageNames.split(",");
			} else {
				return new String[] {packageNames};
			}
      }
      
      /**
       * Keeps the raw string, with the same default, for hasCachedPackageName. It must run before
       * a scan so rows of known packages are kept.
       */
      private void getCachedPackageName()
      {
		   SharedPreferences prefenrence = getContext().getSharedPreferences(
					"CachedPackageName", Context.MODE_PRIVATE);
			mCachedPackageNames = prefenrence.getString("suggestPackageNameCache", "com.android.vending");
			
			Log.d(TAG, mCachedPackageNames);
      }
      final static String TAG = HistoryLayout.class.toString();
      /**
       * Same comma-list matching as hasCachedIllegalAuthorityName, applied to mCachedPackageNames.
       */
      private boolean hasCachedPackageName(String packageName)
      {
	    	if (packageName != null && mCachedPackageNames != null) {
	    		String firstSeq = "," + packageName;
	    		String lastSeq = packageName + ",";
	    		if (mCachedPackageNames.endsWith(firstSeq)) {
	    			return true;
	    		} else if (mCachedPackageNames.startsWith(lastSeq)) {
	    			return true;
	    		} else if (mCachedPackageNames.equals(packageName)) {
	    			return true;
	    		} else {
	    			firstSeq += ",";
	    			return mCachedPackageNames.contains(firstSeq);
	    		}
	    	}
         return false;
      }
 
      /**
       * Unlike the failed-authority list, each new name is written to preferences at once.
       * Example: stored "com.android.vending" plus "x.y" becomes "com.android.vending,x.y". A name
       * already present returns before anything is written.
       */
      private void saveToCachedPackageName(String packageName) {
   
       if (packageName != null ) {
		SharedPreferences prefenrence = getContext().getSharedPreferences(
				"CachedPackageName", Context.MODE_PRIVATE);
		if (mCachedPackageNames == null) {
			mCachedPackageNames = packageName;
		} else {
			if (hasCachedPackageName(packageName)) {
				return;
			}
			packageName = "," + packageName;
			mCachedPackageNames  += packageName;
		}
		Editor edit = prefenrence.edit();
		edit.putString("suggestPackageNameCache", mCachedPackageNames);
		edit.commit();
       }
      }
      
      /**
       * Rebuilds the list without the name, in memory only. For example, "a,b,c" minus "b" gives
       * "a,c", and removing the only entry sets the field to null.
       */
      private void removeCachedPackageName(String packageName) {
   
       if (mCachedPackageNames != null && hasCachedPackageName(packageName)) {
    	    String[] arr = mCachedPackageNames.split(",");
    	    StringBuilder strBuilder = new StringBuilder();
    	    for (int i = 0; i < arr.length; i++) {
    	    	if (!arr[i].equals(packageName)) {
    	    		strBuilder.append(arr[i]);
    	    		strBuilder.append(',');
    	    	}
    	    }
    	    if (strBuilder.length() <= 0) {
    	    	mCachedPackageNames = null;
    	    } else {
    	    	strBuilder.deleteCharAt(strBuilder.length() -1);
    	    	mCachedPackageNames = strBuilder.toString();
    	    }
       }
      }
	  
	  /**
	   * Clears the recent search suggestions of every provider declared by the package
	   * */
	  public static void clearSugguestByPackageName(Context ctx, String pkgName)
	  {
		    // Reads the package's declared providers. An unknown package prints a stack trace and
		    // clears nothing, and a package that declares no providers returns at once.
		    PackageManager pkgManager = ctx.getPackageManager();
		  	PackageInfo info;
			try {
				info = pkgManager.getPackageInfo(pkgName,
						PackageManager.GET_PROVIDERS);
				ProviderInfo[] pkgArr = info.providers;
				if (pkgArr == null) {
					return;
				}
				for (int i = 0; i < pkgArr.length; i++) {
					ProviderInfo prv = pkgArr[i];
					if (prv == null) {
						continue;
					}

					String authority = prv.authority;
					if (authority == null) {
						continue;
					}
					// A fresh SearchRecentSuggestions for each declared authority clears that
					// provider's recent suggestions; providers without an authority are skipped.
					new SearchRecentSuggestions(ctx, authority, 1).clearHistory();
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
	  }
	  
	  /**
	   * Null entries are skipped; autoClear nulls the names it has already handled itself.
	   */
	  public static void clearSugguestByPackageName(Context ctx, String[] pkgNames)
	  {
		    for (int i = 0; i < pkgNames.length; i++) {		    	
		    	if (pkgNames[i] != null) {
		    		clearSugguestByPackageName(ctx, pkgNames[i]);
		    	}
		    }
	  }
	  
	  /**
	   * Nulls only the first match, in place, so the caller's array sees the change.
	   */
	  static void removePackageNameFromArr(String[] pkgNames, String packageName)
	  {
		   for (int i =0; i < pkgNames.length; i++) {
			   if (pkgNames[i] != null && pkgNames[i].equals(packageName)) {
				   pkgNames[i] = null;
				   return;
			   }
		   }
	  }
	  
	  /**
	   * Picks the widget or the automatic list and returns when it is null. For each fixed key in
	   * the list, the key is nulled in the array and its own delete runs. Whatever names remain
	   * have their providers cleared. Example: "fkcom.android.cache,x.y" deletes the cache, leaves
	   * [null, "x.y"] and clears only the providers of x.y.
	   */
	  public static void autoClear(Context context,boolean bFromWidget)
	  {
		  String autoClearPkgNames;
		  if (bFromWidget) {
			  autoClearPkgNames = SettingActivity.getWidgetClearPackageName(context);  
		  } else {
			  autoClearPkgNames = SettingActivity.getAutoClearPackageName(context);
		  }
		  Log.e("AutoClear", "" + autoClearPkgNames);
	      if (autoClearPkgNames == null)
	      {
	        return;
	      }
	      
	      String[] arrPackageName = null;
	      if (autoClearPkgNames.contains(",")) {
	    	  arrPackageName = autoClearPkgNames.split(",");
	      } else {
	    	  arrPackageName = new String[1];
	    	  arrPackageName[0] = autoClearPkgNames;
	      }
	      
	      //	History
		  if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.callog.frequently")) {
			    removePackageNameFromArr(arrPackageName, "fkcom.android.callog.frequently");
				SuggestionManager.deleteFrequentlyCalled(context);
			}
		  if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.callog.incoming")) {
			  removePackageNameFromArr(arrPackageName, "fkcom.android.callog.incoming");
			  SuggestionManager.deleteIncomingCalllog(context);
		 }
		  if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.callog.outgoing")) {
			  removePackageNameFromArr(arrPackageName, "fkcom.android.callog.outgoing");
			  SuggestionManager.deleteOutgoingCalllog(context);
		}
		 if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.callog.missed")) {
			 removePackageNameFromArr(arrPackageName, "fkcom.android.callog.missed");
			 SuggestionManager.deleteMissedCalllog(context);
		}
		
		  if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.sms.sent")) {
			  removePackageNameFromArr(arrPackageName, "fkcom.android.sms.sent");
			  SuggestionManager.deleteSentSMS(context);
		  }
		  if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.sms.draft")) {
			  removePackageNameFromArr(arrPackageName, "fkcom.android.sms.draft");
			  SuggestionManager.deleteDraftSMS(context);
		   }
		 if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.sms.incoming")) {
				 removePackageNameFromArr(arrPackageName, "fkcom.android.sms.incoming");
				 SuggestionManager.deleteIncomingSMS(context);
		  }
		 if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"fkcom.android.sms.failed")) {
				 removePackageNameFromArr(arrPackageName, "fkcom.android.sms.failed");
				 SuggestionManager.deleteFailedSMS(context);
		  }
		  // Either browser name triggers a single history delete, and both names are nulled so
		  // neither reaches the provider clear.
		  if (SettingActivity.hasCachedPackageName(autoClearPkgNames,
					"com.google.android.browser") || 
					SettingActivity.hasCachedPackageName(autoClearPkgNames,
								"com.android.browser")) {
			    removePackageNameFromArr(arrPackageName, "com.google.android.browser");
			    removePackageNameFromArr(arrPackageName, "com.android.browser");
			    SuggestionManager.deleteBrowserHistory(context); 
		 }
		 
		 if(SettingActivity.hasCachedPackageName(autoClearPkgNames,
		   		  "fkcom.android.clipboard")) {
		    removePackageNameFromArr(arrPackageName,"fkcom.android.clipboard");
		    SuggestionManager.deleteClipboard(context);
		 }
		 if(SettingActivity.hasCachedPackageName(autoClearPkgNames,
				 "fkcom.android.cache")) {
		    removePackageNameFromArr(arrPackageName,"fkcom.android.cache");
		    CacheManager.deleteCache(context);
		 }    
		 
		 clearSugguestByPackageName(context, arrPackageName);
	  }

	  /**
	   * onPreExecute empties the list through MSG_LOAD_STARTED. doInBackground sends each row as
	   * MSG_ADD_LIST_ITEM, and onPostExecute posts MSG_LOAD_FINISHED. Progress runs first over the
	   * scanned names or providers, then over the fixed rows.
	   */
	  class LoadHistoryTask extends AsyncTask<Void, Integer, Integer> {

			/**
			 * Rows created by loadPrebuildSearchList, handed to refreshHistoryRecordsThread for
			 * their suggestion data.
			 */
			ArrayList<AppInfo> mSuggestList;

			private Context context;

			String LoadingText;

			/**
			 * Count of names or providers scanned; the fixed rows' progress steps start after it.
			 */
			int mPackageNameListSize;
			LoadHistoryTask(Context context) {
				this.context = context;
				LoadingText = context.getString(R.string.scanning) + ":";
			}
			
			boolean mRefreshAll;
			public void setRefreshAll(boolean refreshAll)
			{
				mRefreshAll = refreshAll;
			}


			@Override
			protected void onPreExecute() {
				mHandler.sendEmptyMessage(MSG_LOAD_STARTED);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				if (mRefreshAll) {
					scanSearchHistory();
				} else {
					loadPrebuildSearchList();
				}
				addFixedItems();
				// The callback is registered before the refresh starts, so
				// finishedRefreshSuggestion and finishedBrowserHistory reach this view.
				mSuggestionManager.ChangeCallBack(HistoryLayout.this);
				mSuggestionManager.refreshHistoryRecordsThread(mSuggestList);
				
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Rows posted during doInBackground are queued ahead of this message, but data
				// from refreshHistoryRecordsThread can arrive later through the callbacks.
				mHandler.sendEmptyMessage(MSG_LOAD_FINISHED);
			}

			void sendListItem(AppInfo appInfo) {
				if (appInfo != null) {
					Message msg = mHandler.obtainMessage(MSG_ADD_LIST_ITEM,
							appInfo);
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

				if (values.length > 0) {
					mLoadProgressBar.setProgress(values[0]);
					// With the scanning string S, progress 3 and a max of 12, the status text is S
					// + ":3/12".
					String text = LoadingText + values[0] + "/"
							+ mLoadProgressBar.getMax();
					Message msg = mHandler.obtainMessage(MSG_UPDATE_STATUS_BAR,
							text);
					mHandler.sendMessage(msg);
				}
			}

			void publishProgressAndText(int progress, String text) {
				// Callers pass -1 when they have only a label, so nothing is published then.
				if (progress >= 0) {
					publishProgress(progress);
				}
			}

			void addFixedItems() {
				// Stock browser
				String text;
				// Counts fixed rows to offset their progress steps. It starts at 1 on the
				// assumption that the first browser is found, and drops to 0 on failure so the
				// other browser takes step 0.
				int index = 1;
				PackageManager pm = context.getPackageManager();
				int iconsizeDimen = context.getResources()
						.getDimensionPixelSize(android.R.dimen.app_icon_size);
				try {
					AppInfo appInfo;
					text = pm.getPackageInfo("com.google.android.browser",
							0).applicationInfo.loadLabel(pm).toString().trim();
					publishProgressAndText(mPackageNameListSize + 0, text);

					appInfo = new AppInfo("com.google.android.browser", text);
					text = getResources().getString(R.string.visited_histories);
					appInfo.setDetailsCount(0);
					appInfo.setDetailsInfo(text);
					appInfo.setAppInfoData(null);
					appInfo.loadIconFromPackageName(pm, iconsizeDimen);
					sendListItem(appInfo);
				} catch (NameNotFoundException e) {
					index = 0;
				}
				// The AOSP browser is only listed when the Google one is missing
				if (index == 0) {
					try {
						String text2 = pm.getPackageInfo("com.android.browser", 0).applicationInfo.loadLabel(pm).toString().trim();
						publishProgressAndText(mPackageNameListSize + index, text2);
						index++;

						AppInfo appInfo = new AppInfo("com.android.browser", text2);
						text2 = getResources().getString(R.string.visited_histories);
						appInfo.setDetailsCount(0);
						appInfo.setDetailsInfo(text2);
						appInfo.setAppInfoData(null);
						appInfo.loadIconFromPackageName(pm, iconsizeDimen);
						sendListItem(appInfo);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
				
				// The cache row is keyed "fkcom.android.cache"; its size arrives later through
				// MSG_GET_CACHE_SIZE.
				Drawable cachedDrawable = getResources().getDrawable(R.drawable.ic_history_cache);
				text = getResources().getString(R.string.caption_clear);
				publishProgressAndText(mPackageNameListSize + index, text);
				index++;

				AppInfo mAppInfo = new AppInfo(cachedDrawable, text);
				mAppInfo.setPackageName("fkcom.android.cache");
				sendListItem(mAppInfo);

				Drawable clipDrawable = getResources().getDrawable(R.drawable.ic_history_clipboard);
				text = getResources().getString(R.string.caption_clipboard);
				publishProgressAndText(mPackageNameListSize + index, text);
				index++;

				mAppInfo = new AppInfo(clipDrawable, text);
				// The clipboard check is queued before the add message on the same handler, so it
				// fills the object before it becomes a row. The key is set before sendListItem
				// because MSG_ADD_LIST_ITEM looks the row up by it.
				Message msg = mHandler.obtainMessage(MSG_CHECK_CLIPBOARD,
						mAppInfo);
				mHandler.sendMessage(msg);
				mAppInfo.setPackageName("fkcom.android.clipboard");
				sendListItem(mAppInfo);

				// Google Chrome
				try {
					String text2 = pm.getPackageInfo(
							"com.android.chrome", 0).applicationInfo
							.loadLabel(pm).toString().trim();
					publishProgressAndText(mPackageNameListSize + index, text2);
					index++;

					AppInfo appInfo = new AppInfo("com.android.chrome",
							text2);
					appInfo.loadIconFromPackageName(pm, iconsizeDimen);
					// Not selectable, so a tap or the dialog's action goes to fireOneItemClean.
					appInfo.setSelectable(false);
					sendListItem(appInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				// Google Downloads
				try {
					String text2 = pm.getPackageInfo(
							"com.android.providers.downloads.ui", 0).applicationInfo
							.loadLabel(pm).toString().trim();
					publishProgressAndText(mPackageNameListSize + index, text2);
					index++;

					AppInfo appInfo = new AppInfo("com.android.providers.downloads.ui",
							text2);
					appInfo.loadIconFromPackageName(pm, iconsizeDimen);
					appInfo.setSelectable(false);
					sendListItem(appInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				// Google Play Services
				try {
					String text2 = pm
							.getPackageInfo(
									"com.google.android.gms",
									0).applicationInfo.loadLabel(pm).toString()
							.trim();
					publishProgressAndText(mPackageNameListSize + index, text2);
					index++;

					AppInfo appInfo = new AppInfo(
							"com.google.android.gms", text2);
					appInfo.loadIconFromPackageName(pm, iconsizeDimen);
					appInfo.setSelectable(false);
					sendListItem(appInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				// YouTube Search Settings
				try {
					String text2 = pm.getPackageInfo(
							"com.google.android.youtube", 0).applicationInfo
							.loadLabel(pm).toString().trim();
					publishProgressAndText(mPackageNameListSize + index, text2);
					index++;

					AppInfo appInfo = new AppInfo(
							"com.google.android.youtube", text2);
					appInfo.loadIconFromPackageName(pm, iconsizeDimen);
					appInfo.setSelectable(false);
					sendListItem(appInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				// Google Quick Search Settings
				try {
					String text2 = pm.getPackageInfo(
							"com.google.android.googlequicksearchbox", 0).applicationInfo
							.loadLabel(pm).toString().trim();
					publishProgressAndText(mPackageNameListSize + index, text2);
					index++;

					AppInfo appInfo = new AppInfo(
							"com.google.android.googlequicksearchbox", text2);
					appInfo.loadIconFromPackageName(pm, iconsizeDimen);
					appInfo.setSelectable(false);
					sendListItem(appInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// Google Settings
                try{
                ComponentName componetName = new ComponentName("com.google.android.gms", 
                    "com.google.android.gms.common.settings.GoogleSettingsActivity");
                ActivityInfo activityInfo = pm.getActivityInfo(componetName, 0);
			    Drawable icondrawable=activityInfo.loadIcon(pm);
			    String googlesettings = (String) activityInfo.loadLabel(pm);
				// The last fixed row, so index is not advanced.
				publishProgressAndText(mPackageNameListSize + index, googlesettings);

				AppInfo appInfo = new AppInfo(icondrawable, googlesettings);
				// Keyed by its activity: rows are one per key, and the Play services row holds the
				// package name.
				appInfo.setPackageName(Constants.GOOGLE_SETTING_ACTIVITY);
				appInfo.setSelectable(false);
				sendListItem(appInfo);
				
                } catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				
			}

			/**
			 * Saved-list path. Each installed name gets a row with a count of 0, the
			 * search_history_records caption and no authority. Names that are not installed are
			 * skipped, though their progress step still counts.
			 */
			void loadPrebuildSearchList() {

				mSuggestList = new ArrayList<AppInfo>();

				PackageManager pm = context.getPackageManager();

				String[] preloadPackageNameList = getPreloadPackageName(getContext());
				mPackageNameListSize = preloadPackageNameList.length;
				// The max is set from the name count before any row is sent.
				mLoadProgressBar
						.setMax(mPackageNameListSize + 7);

				int iconsizeDimen = getResources().getDimensionPixelSize(
						android.R.dimen.app_icon_size);

				String text = getContext().getString(
						R.string.search_history_records);

				int i = 0;
				for (i = 0; i < preloadPackageNameList.length; i++) {
					String packageName = preloadPackageNameList[i];

					publishProgress(i);
					try {

						String appNAME = pm
								.getPackageInfo(packageName, 0).applicationInfo
								.loadLabel(pm).toString().trim();
						publishProgressAndText(-1, appNAME);
						AppInfo appInfo = new AppInfo(packageName, appNAME);
						appInfo.setDetailsCount(0);
						appInfo.setDetailsInfo(text);
						appInfo.loadIconFromPackageName(pm, iconsizeDimen);

						sendListItem(appInfo);

						mSuggestList.add(appInfo);

					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			}

			/**
			 * Probes the providers of the saved packages only, with the same filters as
			 * scanSearchHistory, but does not write the failed-authority list.
			 */
			void scanPrebuildSearchList() {
				PackageManager pm = context.getPackageManager();

				String[] preloadPackageNameList = getPreloadPackageName(getContext());
				mPackageNameListSize = preloadPackageNameList.length;
				mLoadProgressBar
						.setMax(mPackageNameListSize + 7);

				int i = 0;
				for (i = 0; i < preloadPackageNameList.length; i++) {
					String packageName = preloadPackageNameList[i];

					publishProgress(i);
					try {

						PackageInfo packgInfo = pm.getPackageInfo(packageName,
								PackageManager.GET_PROVIDERS);
						ProviderInfo[] providers = packgInfo.providers;
						for (int j = 0; j < providers.length; j++) {
							ProviderInfo prv = providers[j];
							if (prv == null) {
								continue;
							}

							String authority = prv.authority;
							if (authority == null 
									|| prv.name == null 
									|| !prv.exported
									|| !prv.enabled) {
								continue;
							}
							
		            		// Three package rules skip a provider: one exact name, the
		            		// "com.android.browser" package, and a name prefix.
		            		if (prv.packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
		            			continue;
		            		} else if (prv.packageName.equalsIgnoreCase("com.android.browser")) {
		            			continue;
		            		} else if (prv.packageName.startsWith("com.motorola")) {
		            			continue;
		            		}
							
							scanSearchHistoryDatabase(prv);
						}

					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			}

			/**
			 * Probes one provider. A row is sent when it has suggestions or its package is in the
			 * cache, so a package that once had suggestions keeps a row with a count of 0. Several
			 * providers of one package send several items, which MSG_ADD_LIST_ITEM merges.
			 */
			void scanSearchHistoryDatabase(ProviderInfo prv) {
				int count = 0;
				String[] arr= getSugguestHistory(prv.authority);
				if (arr != null) {
					count = arr.length;
				}
				
				if (count > 0 || hasCachedPackageName(prv.packageName)) {

					int iconsizeDimen = getResources()
							.getDimensionPixelSize(
									android.R.dimen.app_icon_size);
					PackageManager pm = getContext()
							.getPackageManager();

					try {
						String text, info;
						info = pm.getPackageInfo(prv.packageName, 0).applicationInfo
								.loadLabel(pm).toString().trim();
						text = getContext().getString(
								R.string.search_history_records);
						publishProgressAndText(-1, info);
						AppInfo appInfo = new AppInfo(prv.packageName,
								info);
						appInfo.setDetailsCount(count);
						appInfo.setDetailsInfo(text);
						appInfo.setAppInfoData(arr);
						appInfo.setAppInfoSugguestAuthority(prv.authority);
						appInfo.loadIconFromPackageName(pm, iconsizeDimen);

						sendListItem(appInfo);
						
						// Only a provider that returned suggestions adds its package to the saved
						// list.
						if (count > 0) {
						   saveToCachedPackageName(prv.packageName);
						}

					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

				}
			}

			/**
			 * Full scan of every provider on the device, with the same filters and skip rules. The
			 * failed-authority list is written once, after the loop.
			 */
			void scanSearchHistory() {

				PackageManager pm = context.getPackageManager();

				int flags = 0;
				List<ProviderInfo> pros = pm.queryContentProviders(null, 0,
						flags);

				mPackageNameListSize = pros.size();
				mLoadProgressBar
						.setMax(mPackageNameListSize + 7);

				int i = 0;
				for (ProviderInfo prv : pros) {
					publishProgress(i++);

					if (prv == null) {
						continue;
					}
					if (prv.authority == null 
							|| prv.name == null 
							|| !prv.exported
							|| !prv.enabled) {
						continue;
					}

            		if (prv.packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
            			continue;
            		} else if (prv.packageName.equalsIgnoreCase("com.android.browser")) {
            			continue;
            		} else if (prv.packageName.startsWith("com.motorola")) {
            			continue;
            		}

					scanSearchHistoryDatabase(prv);
				}
				writeDownCachedIllegalAuthorityName();
			}

	  }

	@Override
	public void finishedRefreshSuggestion() {
		// Suggestion data is written into the rows elsewhere; this only redraws the list.
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
	}

	@Override
	public void reportRefreshSuggestion(AppInfo appInfo) {
		
	}

	public void showSortDialog() {
		
	}

	@Override
	public void reportFetchingCacheSize(long size) {
		// Both cache-size callbacks post to the same case, so progress reports and the final size
		// update the same row.
		Message msg = mHandler.obtainMessage(MSG_GET_CACHE_SIZE,
				Long.valueOf(size));
		mHandler.sendMessage(msg);
	}

	@Override
	public void finishedFetchCacheSize(long size) {
		Message msg = mHandler.obtainMessage(MSG_GET_CACHE_SIZE, Long.valueOf(size));
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void finishedBrowserHistory(String[] arr) {
		// Browser history gathered by SuggestionManager reaches the browser row through
		// MSG_UPDATE_BROWSER_HISTORY.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_BROWSER_HISTORY, arr);
		mHandler.sendMessage(msg);	
	}
	
}
