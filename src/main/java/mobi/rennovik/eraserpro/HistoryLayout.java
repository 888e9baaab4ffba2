/*
 * Lists apps and special entries (browser history, cache, clipboard, search suggestions) whose
 * records can be cleared, and clears the selected ones. Loading runs in LoadHistoryTask, which
 * scans content providers or a stored package list on a background thread and posts every row to
 * mHandler, so adapter changes happen on the handler's thread. Clearing runs on its own worker
 * thread, calls doSingleWork for each selected row, then resets those rows. Comma-separated lists
 * in the "CachedPackageName" preferences record which packages had suggestions and which
 * authorities failed, so later scans can include or skip them. autoClear repeats the clearing from
 * static code without the view.
 */
package mobi.rennovik.eraserpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.AdapterView;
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

/**
 * A view that is its own listener for list clicks, long clicks and buttons, and the callback
 * target for CacheManager and SuggestionManager; those callbacks only post messages to mHandler.
 */
public class HistoryLayout extends LinearLayout implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener, CacheManager.Callbacks,SuggestionManager.Callbacks {
	static final String TAG = HistoryLayout.class.toString();

	/**
	 * Message codes for mHandler; each value is distinct so the switch in handleMessage can tell
	 * them apart.
	 */
	public static final int SORT_MSG_ID = 0x100001;
	public static final int MSG_GET_CACHE_SIZE = 0x100002;
	public static final int MSG_ADD_LIST_ITEM = 0x100003;
	public static final int MSG_LOAD_FINISHED = 0x100004;
	public static final int MSG_LOAD_STARTED = 0x100005;
	public static final int MSG_CHECK_CLIPBOARD = 0x100006;
	public static final int MSG_REFRESH_LIST = 0x100007;
	public static final int MSG_START_CLEAN_ALL = 0x100008;
	public static final int MSG_DONE_CLEAN_ALL = 0x100009;
	public static final int MSG_UPDATE_STATUS_BAR = 0x10000A;
	public static final int MSG_UPDATE_BROWSER_HISTORY = 0x10000B;

	ImageButton mCheckAllButton;
	ProgressBar mLoadProgressBar;
	RelativeLayout mProgressLayout;
	/**
	 * Compared against each added row in MSG_ADD_LIST_ITEM so that rows cleared last time start
	 * out selected.
	 */
	String mLastClearPackageName;// string format: packageName,packageName,packageName...
	
	private ProgressDialog mDojobProgressDialog;
	private HistoryListAdapter mAppListAdapter;
	private ListView mListView;
	private Button mClearButton;
	private TextView mLoadTextView;
	private ImageButton mRefreshButton;
	private CacheManager mCacheManager;
	private SuggestionManager mSuggestionManager;
	private LinearLayout mStorageStatusLayout;
	private LinearColorBar mStorageBar;
	/**
	 * In-memory copy of the "suggestPackageNameCache" preference, a comma-separated list such as
	 * "a.b,c.d". hasCachedPackageName and saveToCachedPackageName keep it in step with the stored
	 * value.
	 */
	private String mCachedPackageNames;

	public HistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * mLoadTimes counts every started load, so switching to tab 0 loads only when nothing has been
	 * loaded yet. onFinishInflate already starts one load, so this usually does nothing.
	 */
	public void onTabChange(int oldIdx,int newIdx){
		if(newIdx == 0){
			if(mLoadTimes==0){
				refreshHistoryList(false);
			}
		}
	}
	
	/**
	 * setupViews must come first because the load task writes to the adapter and progress views.
	 * The cached package list is read before the load because scanSearchHistoryDatabase checks it.
	 */
	protected void onFinishInflate() {
		Context context = getContext();
		setupViews(context);
		getCachedPackageName();
		refreshHistoryList(false);
		super.onFinishInflate();
	}

	void doWorkFunctionClearCache() {

	}

	public void setupViews(Context context) {
		// Read before any row is added, because MSG_ADD_LIST_ITEM uses it to preselect rows.
		mLastClearPackageName =SettingActivity.getLastClearPackageName(getContext());
		
		mAppListAdapter = new HistoryListAdapter(context,
				new ArrayList<AppInfo>());
		mListView = (ListView) findViewById(R.id.installed_app_list_view);

		mListView.setAdapter(mAppListAdapter);

		mLoadTextView = (TextView) findViewById(R.id.sms_load_stat);
		mRefreshButton = (ImageButton) findViewById(R.id.installed_apps_refresh_button);
		mRefreshButton.setOnClickListener(this);
		mLoadProgressBar = (ProgressBar) findViewById(R.id.sms_load_progressbar);

		mProgressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
		mStorageStatusLayout = (LinearLayout) findViewById(R.id.storage_status_text);
		mStorageBar = (LinearColorBar)findViewById(R.id.storage_status_memory_bar);
		

		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mCheckAllButton = (ImageButton) findViewById(R.id.installed_apps_check_all_button);
		mCheckAllButton.setOnClickListener(this);
		mClearButton = (Button) findViewById(R.id.backup_button);
		mClearButton.setOnClickListener(this);

		// The callback is registered before the size fetch starts, so the result reaches
		// reportFetchingCacheSize or finishedFetchCacheSize. The handler applies the size only if
		// the cache row is already in the adapter.
		mCacheManager = CacheManager.getCacheManagerInstance(getContext());
		mCacheManager.ChangeCallBack(this);
		// fetch cache size
		mCacheManager.getCacheSizeThread();
		mSuggestionManager = SuggestionManager
				.getSuggestionManagerInstance(getContext());
	}

	/**
	 * Sets the header checkbox to one of three images: all rows selected, some selected, or none.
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
	 * A tap toggles selection only on selectable rows. Non-selectable rows cannot be cleared here,
	 * so the tap goes to fireOneItemClean instead.
	 */
	private void toogleItemCheck(int position) {
		if (mAppListAdapter != null) {
			AppInfo info = (AppInfo) mAppListAdapter.getItem(position);
			if (info.isSelectable()) {
				mAppListAdapter.toogleItemSelected(position);
				updateCheckAllButtonStatus();
			} else {
				fireOneItemClean(getContext(), info);
			}
		}
	}

	// set check all state
	// if all or some of the items are selected, we clear all selections
	// if all items were unselected, we set all items to selected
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

	
	/**
	 * Runs the clean away from the UI thread; progress dialogs are shown and hidden through
	 * mHandler messages.
	 */
	void doCleanWorkThread() {
		Thread ckThread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a message queue, which Android needs before a Handler is
				// created on that thread.
				Looper.prepare();
				doCleanWork();
			}
		}, "DoJob");
		ckThread.start();
	}
	
	/**
	 * MSG_START_CLEAN_ALL shows the progress dialog before any work starts. MSG_DONE_CLEAN_ALL is
	 * posted 100 ms later, so it is handled after the MSG_REFRESH_LIST that refreshAllSelectable
	 * posts. The list is cleaned first and then reset, so each row's counts match the cleared
	 * state.
	 */
	void doCleanWork() {
		mHandler.sendEmptyMessage(MSG_START_CLEAN_ALL);
		if (mAppListAdapter != null) {
			fireItemListClean(mAppListAdapter);
			refreshAllSelectable(mAppListAdapter);
		}
		mHandler.sendEmptyMessageDelayed(MSG_DONE_CLEAN_ALL,100);
	}
	
	

	public void showSortDialog() {
	}

	public void onResume() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		toogleItemCheck(position);
	}

	/***
	 * show the records of the item and offer to clean them
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			final int position, long arg3) {
		if (mAppListAdapter!=null){
			final AppInfo currentAppInfo = (AppInfo) mAppListAdapter.getItem(position);
			// A selectable row with no details text has nothing to show, so the long press is
			// consumed with no dialog.
			if (currentAppInfo.isSelectable()&&(currentAppInfo.getDetailsInfo() == null || currentAppInfo.getDetailsInfo().length() == 0)) {
			} else {
				final Context context = getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(currentAppInfo.getAppIcon());
				builder.setTitle(currentAppInfo.getAppNameWithVersion());
				// The dialog lists the row's records (URLs, queries or clipboard text) as plain
				// items; a null click listener makes them display only.
				if (currentAppInfo.getAppInfoData() != null) {
					builder.setItems(currentAppInfo.getAppInfoData(), null);
				}
				builder.setNegativeButton(
						R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setPositiveButton(R.string.do_job_caption, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Selectable rows are cleared in place and then reset by refreshListItem,
						// which always returns true here, so a list refresh is always posted.
						if(currentAppInfo.isSelectable()){
							doSingleWork(currentAppInfo);
							boolean showSoonMsg =refreshListItem(currentAppInfo);
							if (showSoonMsg) {
								mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
							}
						}else{
							fireOneItemClean(getContext(),currentAppInfo);
						}
					}
				});
				builder.show();
			}
		}
		// consumed, so releasing the press doesn't also click the row
		return true;
	}

	public void clearSearchText() {
	}

	/**
	 * Set to true only when MSG_LOAD_STARTED is handled and back to false on MSG_LOAD_FINISHED.
	 * While it is true, refreshHistoryList starts no new task.
	 */
	boolean mIsLoadingData = false;
	int mLoadTimes = 0;

	/**
	 * value true starts a full scan of every content provider; false loads only the built-in and
	 * cached package list. The refresh button passes true; start-up and tab changes pass false.
	 */
	void refreshHistoryList(boolean value){
		if(!mIsLoadingData){
			LoadHistoryTask updateTextTask = new LoadHistoryTask(
					getContext());
			updateTextTask.setRefreshAll(value);
			updateTextTask.execute();
			mLoadTimes++;
		}
	}
	@Override
	public void onClick(View v) {

		if (v == mCheckAllButton) {
			toogleCheckAll();
		} else if (v == mClearButton) {
			if (mAppListAdapter != null) {
				// With nothing selected the button shows a toast and starts no worker thread.
				if (mAppListAdapter.getSelectedItemsCount() == 0) {
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.caption_nocommand),
							Toast.LENGTH_SHORT).show();
				} else {
					doCleanWorkThread();
				}
			}
		}else if(v== mRefreshButton){
			refreshHistoryList(true);
		}

	}

	/**
	 * The sort type goes in a Bundle under "sort_type" rather than in arg1.
	 */
	public void sendSortMsg(int which) {
		Message msg = mHandler.obtainMessage(SORT_MSG_ID);
		Bundle bundle = new Bundle();
		bundle.putInt("sort_type", which);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the view. All
	 * messages from the load task, the worker thread and the managers are handled here, in order.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_GET_CACHE_SIZE: {
				if(mAppListAdapter!=null){
					// The cache row is found by its special package name, set in addFixedItems.
					// msg.obj must be a boxed Long, because every sender passes a long and it is
					// cast here.
					AppInfo info = mAppListAdapter
							.getItem("fkcom.android.cache");
					if (info != null) {
						long size = (Long) (msg.obj);
						String sizeStr = Utils.formatSize(size);
						info.setDetailsInfo(sizeStr);
						String[] c = info.getAppInfoData();
						if (c == null) {
							c = new String[1];
						}
						// The size text goes both into the details line and into the first dialog
						// item. A details count of -1 marks the row as holding a single value
						// rather than a record count.
						c[0] = sizeStr;
						info.setDetailsCount(-1);
						info.setAppInfoData(c);
						mAppListAdapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case MSG_ADD_LIST_ITEM: {
				if(mAppListAdapter!=null){
					AppInfo app = (AppInfo) msg.obj;
					// Rows are keyed by package name. A second report for the same package merges
					// into the existing row instead of adding a duplicate.
					AppInfo old = mAppListAdapter.getItem(app.getPackageName());
					if (old != null) {
						String[] sData = app.getAppInfoData();
						if (sData != null) {
							String[] oldData = old.getAppInfoData();
							if (oldData == null) {
								old.setAppInfoData(sData);
								old.setDetailsCount(app.getDetailsCount());
							} else {
								// Old records come first, then the new ones. For example, 2 old
								// and 3 new give an array of 5 and a details count of 5.
								String[] newData = new String[oldData.length + sData.length];
								int i;
								for (i = 0; i < oldData.length; i++) {
									newData[i] = oldData[i];
								}
								for (; i < oldData.length + sData.length; i++) {
									newData[i] = sData[i - oldData.length];
								}
								old.setAppInfoData(newData);
								old.setDetailsCount(newData.length);
							}
						}
					} else {
						// A new row starts selected if its package was part of the last clear.
						if(SettingActivity.hasCachedPackageName(mLastClearPackageName, app.getPackageName())){
							app.setSelected(true);
						}
						mAppListAdapter.add(app);
						
						mAppListAdapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case MSG_UPDATE_BROWSER_HISTORY: {
				if(mAppListAdapter!=null){
					String[] urls = (String[]) msg.obj;
					// The first browser package is preferred and the second is used as a fallback,
					// matching how addFixedItems chose the package. A null URL list sets the count
					// to 0.
					AppInfo app = mAppListAdapter
							.getItem("com.google.android.browser");
					if (app == null) {
						app = mAppListAdapter.getItem("com.android.browser");
					}
					if (app != null) {
						app.setAppInfoData(urls);
						if (urls != null) {
							app.setDetailsCount(urls.length);
						} else {
							app.setDetailsCount(0);
						}
					}
				}
			}
				break;
			case MSG_LOAD_FINISHED: {
				mLoadProgressBar.setProgress(mLoadProgressBar.getMax());
				mIsLoadingData = false;
				mLoadTextView.setVisibility(View.GONE);
				mStorageStatusLayout.setVisibility(View.VISIBLE);
				TextView freeText =(TextView)mStorageStatusLayout.findViewById(R.id.free_storage);
				TextView totalText =(TextView)mStorageStatusLayout.findViewById(R.id.total_storage);
				freeText.setText(Utils.formatSize(Utils
						.getAvailPhoneStorageSize(getContext())));
				totalText.setText(Utils.formatSize(Utils.getTotalPhoneStorageSize(getContext())));
				// Multiplying by 100L first keeps the math in long and gives the free percentage.
				// For example, 2 GB free of 8 GB gives 25.
				mStorageBar.setRatios((int)(100L*Utils
						.getAvailPhoneStorageSize(getContext())/Utils.getTotalPhoneStorageSize(getContext())));
			}
				break;
			case MSG_LOAD_STARTED: {
				if (mAppListAdapter != null) {
					mLoadTextView.setVisibility(View.VISIBLE);
					mLoadProgressBar.setProgress(0);
					// Clearing the adapter here, before any MSG_ADD_LIST_ITEM from the new task,
					// keeps rows from two loads from mixing.
					mAppListAdapter.clear();
					mStorageStatusLayout.setVisibility(View.GONE);
					mIsLoadingData = true;
					mAppListAdapter.notifyDataSetChanged();
				}
			}
				break;
			case MSG_CHECK_CLIPBOARD: {
				try{
					AppInfo app = (AppInfo) msg.obj;
					final ClipboardManager clipboardManager = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// With text on the clipboard, that text becomes the single dialog item and the
					// details line shows the clipboard caption. With no text, the details are
					// cleared so a long press shows no dialog. Any exception is swallowed, leaving
					// the row as it was.
					if (clipboardManager.getText() != null
							&& clipboardManager.getText().length() > 0) {
						String[] c = new String[1];
						c[0] = clipboardManager.getText().toString();
						app.setAppInfoData(c);
						String cliprecord = getResources().getString(
								R.string.clip_board_text);
						app.setDetailsCount(-1);
						app.setDetailsInfo(cliprecord);
					} else {
						app.setDetailsInfo(null);
						app.setDetailsCount(-1);
					}
				}catch(Exception e){
					
				}
			}
			break;
			case MSG_REFRESH_LIST:{
				if(mAppListAdapter!=null){
					mAppListAdapter.notifyDataSetChanged();
				}
			}
			break;
			case MSG_START_CLEAN_ALL:{
				// Both dialog calls run here so the ProgressDialog is created and dismissed on the
				// handler's thread, never on the worker.
				showProcessDialog();
			}
			break;
			case MSG_DONE_CLEAN_ALL:{
				hideProcessDialog();
			}
			break;
			case MSG_UPDATE_STATUS_BAR:{
				if(mLoadTextView!=null){
					String text = (String)msg.obj;
					mLoadTextView.setText(text);
				}
			}
			// MSG_UPDATE_STATUS_BAR has no break and reaches default, which also just breaks.
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the list in the background. onPreExecute clears the list through MSG_LOAD_STARTED,
	 * doInBackground posts one MSG_ADD_LIST_ITEM per row, and onPostExecute posts
	 * MSG_LOAD_FINISHED. All of these go through mHandler, so they are handled in the order they
	 * were sent.
	 */
	class LoadHistoryTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Filled only by loadPrebuildSearchList; after a full scan it is still null when passed to
		 * the suggestion manager.
		 */
		ArrayList<AppInfo> mSuggestList;
		private Context context;
		String LoadingText;
		/**
		 * The number of packages or providers being scanned. addFixedItems adds its own step count
		 * to it so the fixed rows continue the same progress bar.
		 */
		int mPackageNameListSize;
		boolean mRefreshAll;

		LoadHistoryTask(Context context) {
			this.context = context;
			LoadingText = context.getString(R.string.scanning) + ":";
		}

		public void setRefreshAll(boolean value) {
			mRefreshAll = value;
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
			// The callback is set again on each run, since the manager is shared.
			// refreshHistoryRecordsThread then reports back through finishedRefreshSuggestion.
			mSuggestionManager.ChangeCallBack(HistoryLayout.this);
			mSuggestionManager.refreshHistoryRecordsThread(mSuggestList);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mHandler.sendEmptyMessage(MSG_LOAD_FINISHED);
		}

		void sendListItem(AppInfo app) {
			if (app != null) {
				Message msg = mHandler.obtainMessage(MSG_ADD_LIST_ITEM, app);
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values.length > 0) {
				mLoadProgressBar.setProgress(values[0]);
				String loadingText = LoadingText + values[0] + "/"
						+ mLoadProgressBar.getMax();
				Message msg = mHandler.obtainMessage(MSG_UPDATE_STATUS_BAR, loadingText);
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Only the progress value is used. A negative value publishes nothing, which lets the scan
		 * loops name an app without moving the bar.
		 */
		void publishProgressAndText(int progress, String statusText) {
			if (progress>=0){
				publishProgress(progress);
			}
		}

		/**
		 * Adds rows that do not come from suggestion providers. These are the browser, the cache
		 * and the clipboard, which are cleared here, plus several known apps. Those apps are added
		 * only if installed, marked non-selectable, and opened through fireOneItemClean instead.
		 * Progress continues from mPackageNameListSize.
		 */
		void addFixedItems() {
			final PackageManager pm = context.getPackageManager();
			String packageName;
			final int size = context.getResources().getDimensionPixelSize(
					android.R.dimen.app_icon_size);

			int progress = 0;
			String browserName ="com.google.android.browser";
			// If the first browser package is not installed, NameNotFoundException jumps to the
			// catch, which builds the same row under the second browser package name.
			try {
				String[] browserData = null;
				int countOfBookmarks = 0;
				if (browserData != null) {
					countOfBookmarks = browserData.length;
				}
				if (countOfBookmarks>=0){
					packageName = browserName;
	
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					String appName = packageInfo.applicationInfo.loadLabel(pm)
							.toString();
					appName = appName.trim();
					publishProgressAndText(
							mPackageNameListSize + progress, appName);
					progress++;
	
					AppInfo app = new AppInfo(packageName, appName);
					String visitedRecords = getResources().getString(
							R.string.visited_histories);
	
					app.setDetailsCount(countOfBookmarks);
					app.setDetailsInfo(visitedRecords);
					app.setAppInfoData(browserData);
					app.loadIconFromPackageName(pm, size);
	
					sendListItem(app);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// fall back to the other browser package
				try {
					browserName ="com.android.browser";
					String[] browserData = null;
					int countOfBookmarks = 0;
					if (browserData != null) {
						countOfBookmarks = browserData.length;
					}
					if (countOfBookmarks>=0){
						packageName = browserName;
						PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
						String appName = packageInfo.applicationInfo.loadLabel(pm)
								.toString();
						appName = appName.trim();
						publishProgressAndText(
								mPackageNameListSize + progress, appName);
						progress++;
		
						AppInfo app = new AppInfo(packageName, appName);
						String visitedRecords = getResources().getString(
								R.string.visited_histories);
						app.setDetailsCount(countOfBookmarks);
						app.setDetailsInfo(visitedRecords);
						app.setAppInfoData(browserData);
						app.loadIconFromPackageName(pm, size);
		
						sendListItem(app);
					}
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				} catch (Resources.NotFoundException ex) {
					ex.printStackTrace();
				}
			}

			Drawable icon = getResources().getDrawable(R.drawable.ic_history_cache);
			String text = getResources().getString(R.string.caption_clear);
			
			publishProgressAndText(mPackageNameListSize
					+ progress, text);
			progress++;
			// The cache and clipboard rows are built from an icon and caption. They are given
			// special package names so that doSingleWork, refreshListItem and the handler can find
			// them by key.
			AppInfo app = new AppInfo(icon, text);
			app.setPackageName("fkcom.android.cache");
			sendListItem(app);

			icon = getResources().getDrawable(R.drawable.ic_history_clipboard);
			text = getResources().getString(R.string.caption_clipboard);
			publishProgressAndText(mPackageNameListSize
					+ progress, text);
			progress++;
			app = new AppInfo(icon, text);

			// The clipboard check is queued before the row is sent. Both messages carry the same
			// object, and the handler processes them in order, so the row already has its
			// clipboard text when it is added.
			Message msg = mHandler.obtainMessage(MSG_CHECK_CLIPBOARD, app);
			mHandler.sendMessage(msg);

			app.setPackageName("fkcom.android.clipboard");
			sendListItem(app);
			packageName = "com.android.chrome";
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				String appName = packageInfo.applicationInfo.loadLabel(pm)
						.toString();
				appName = appName.trim();
				publishProgressAndText(
						mPackageNameListSize + progress, appName);
				progress++;

				app = new AppInfo(packageName, appName);
				app.loadIconFromPackageName(pm, size);
				app.setSelectable(false);
				sendListItem(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			packageName = "com.android.providers.downloads.ui";
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				String appName = packageInfo.applicationInfo.loadLabel(pm)
						.toString();
				appName = appName.trim();
				publishProgressAndText(
						mPackageNameListSize + progress, appName);
				progress++;

				app = new AppInfo(packageName, appName);
				app.loadIconFromPackageName(pm, size);
				app.setSelectable(false);
				sendListItem(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			packageName = "com.google.android.youtube";
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				String appName = packageInfo.applicationInfo.loadLabel(pm)
						.toString();
				appName = appName.trim();
				publishProgressAndText(
						mPackageNameListSize + progress, appName);
				progress++;

				app = new AppInfo(packageName, appName);
				app.loadIconFromPackageName(pm, size);
				app.setSelectable(false);
				sendListItem(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			packageName = "com.google.android.googlequicksearchbox";
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				String appName = packageInfo.applicationInfo.loadLabel(pm)
						.toString();
				appName = appName.trim();
				publishProgressAndText(
						mPackageNameListSize + progress, appName);
				progress++;

				app = new AppInfo(packageName, appName);
				app.loadIconFromPackageName(pm, size);
				app.setSelectable(false);
				sendListItem(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			packageName = "com.google.android.gms";
			// This entry is an activity inside the package, looked up by ComponentName, so its
			// label and icon come from that activity, not the application.
			String path = "com.google.android.gms.common.settings.GoogleSettingsActivity";
			ComponentName cName = new ComponentName(packageName, path);
			try {
				ActivityInfo activityInfo = pm.getActivityInfo(cName, 0);
				Drawable myIcon = activityInfo.loadIcon(pm);
				String name = (String) activityInfo.loadLabel(pm);
				publishProgressAndText(
						mPackageNameListSize + progress, name);
				progress++;

				app = new AppInfo(myIcon, name);
				app.setPackageName(packageName);
				app.setSelectable(false);
				sendListItem(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		// load prebuild apps that support search history
		void loadPrebuildSearchList() {
			// Rows loaded this way start with a count of 0 and no records. They are also collected
			// in mSuggestList so the suggestion manager can fill in the records later.
			mSuggestList = new ArrayList<AppInfo>();
			final PackageManager pm = context.getPackageManager();
			// The built-in package list first, then any cached packages not already in it.
			String[] preBuildList = getPreloadPackageName(getContext());
			mPackageNameListSize = preBuildList.length;
			// The bar's max is the list size plus seven, so the fixed items added later still fit
			// in the range.
			mLoadProgressBar.setMax(mPackageNameListSize + 7);
			final int size = getResources().getDimensionPixelSize(
					android.R.dimen.app_icon_size);
			final String searchRecords = getContext().getString(
					R.string.search_history_records);
			for (int i = 0; i < preBuildList.length; i++) {
				String packageName = preBuildList[i];
				// The bar moves by position in the list, even for packages that turn out not to be
				// installed and are skipped.
				publishProgress(i);
				try {
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					String appName = packageInfo.applicationInfo.loadLabel(pm)
							.toString();
					appName = appName.trim();
					publishProgressAndText(-1, appName);

					AppInfo app = new AppInfo(packageName, appName);
					app.setDetailsCount(0);
					app.setDetailsInfo(searchRecords);
					app.loadIconFromPackageName(pm, size);
					sendListItem(app);
					mSuggestList.add(app);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// get the pre-built package names first, scan their providers if
		// they are installed
		void scanPrebuildSearchList() {
			// Looks only at providers declared by the built-in and cached packages. It uses the
			// same filters as scanSearchHistory: the provider must have an authority and a name,
			// be exported and enabled, and its package must not be on the skip list.
			final PackageManager pm = context.getPackageManager();
			String[] preBuildList = getPreloadPackageName(getContext());
			mPackageNameListSize = preBuildList.length;
			mLoadProgressBar.setMax(mPackageNameListSize + 7);
			for (int i = 0; i < preBuildList.length; i++) {
				String packageName = preBuildList[i];
				publishProgress(i);
				try {
					PackageInfo packageInfo = pm.getPackageInfo(packageName,
							PackageManager.GET_PROVIDERS);
					ProviderInfo[] providerInfos = packageInfo.providers;
					// get the provider and see if it match.
					for (int k = 0; k < providerInfos.length; k++) {
						ProviderInfo pInfo = providerInfos[k];
						if (pInfo != null && pInfo.authority != null
								&& pInfo.name != null && pInfo.exported
								&& pInfo.enabled) {
							if (pInfo.packageName
									.equalsIgnoreCase("com.tencent.mobileqq")) {
								continue;
							}
							if (pInfo.packageName
									.equalsIgnoreCase("com.android.browser")) {
								continue;
							}
							if (pInfo.packageName.startsWith("com.motorola")) {
								continue;
							}
							scanSearchHistoryDatabase(pInfo);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Adds a row when the provider returns at least one record, or when its package had
		 * records in an earlier scan, so a previously known app still appears with 0 records. Only
		 * a non-empty result adds the package to the cache.
		 */
		void scanSearchHistoryDatabase(ProviderInfo info) {
			int count;
			String[] records = getSugguestHistory(info.authority);
			if (records != null) {
				count = records.length;
			} else {
				count = 0;
			}

			if (count > 0 || hasCachedPackageName(info.packageName)) {
				final int size = getResources().getDimensionPixelSize(
						android.R.dimen.app_icon_size);
				final PackageManager pm = getContext().getPackageManager();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(
							info.packageName, 0);
					String appName = packageInfo.applicationInfo.loadLabel(pm)
							.toString();
					appName = appName.trim();
					String searchRecords = getContext().getString(
							R.string.search_history_records);
					publishProgressAndText(-1, appName);

					AppInfo app = new AppInfo(info.packageName, appName);
					app.setDetailsCount(count);
					app.setDetailsInfo(searchRecords);
					app.setAppInfoData(records);
					app.setAppInfoSugguestAuthority(info.authority);
					app.loadIconFromPackageName(pm, size);
					sendListItem(app);
					if (count > 0) {
						saveToCachedPackageName(info.packageName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// go through all content providers and scan their search history
		// records
		void scanSearchHistory() {

			// Lists content providers from all processes. Each one advances the progress bar by
			// one step, whether or not it passes the filters.
			final PackageManager pm = getContext().getPackageManager();
			List<ProviderInfo> providerList = pm.queryContentProviders(null, 0,
					0);
			mPackageNameListSize = providerList.size();
			mLoadProgressBar.setMax(mPackageNameListSize + 7);
			ArrayList<String> updateList = new ArrayList<String>();
			int i = 0;
			for (ProviderInfo pInfo : providerList) {
				publishProgress((i++));
				// look for search suggestion methods
				if (pInfo != null && pInfo.authority != null
						&& pInfo.name != null && pInfo.exported
						&& pInfo.enabled) {
					if (pInfo.packageName
							.equalsIgnoreCase("com.tencent.mobileqq")) {
						continue;
					}
					if (pInfo.packageName
							.equalsIgnoreCase("com.android.browser")) {
						continue;
					}
					if (pInfo.packageName.startsWith("com.motorola")) {
						continue;
					}
					scanSearchHistoryDatabase(pInfo);
				}
			}

			// persist the authorities that could not be queried
			writeDownCachedIllegalAuthorityName();

		}
	}

	/**
	 * The two browser packages, the cache key and the clipboard key each have their own delete
	 * call. Every other package is treated as a search suggestion source and cleared through the
	 * suggestion manager.
	 */
	void doSingleWork(AppInfo info) {
		String packageName = info.getPackageName();
		if (packageName != null) {
			if (packageName.equals("com.google.android.browser")
					|| packageName.equals("com.android.browser")) {
				SuggestionManager.deleteBrowserHistory(getContext());
			} else if (packageName.equals("fkcom.android.cache")) {
				mCacheManager.deleteCacheThread();
			} else if (packageName.equals("fkcom.android.clipboard")) {
				SuggestionManager.deleteClipboard(getContext());
			} else {
				mSuggestionManager.deleteSugguest(info);
			}
		}

	}

	/**
	 * Resets only rows that are both selectable and selected, matching the rows fireItemListClean
	 * cleaned, then posts one list refresh for all of them.
	 */
	public void refreshAllSelectable(HistoryListAdapter adapter) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			AppInfo info = (AppInfo) adapter.getItem(i);
			if (info.isSelectable() && info.isSelected()) {
				refreshListItem(info);
			}
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	/**
	 * Puts a row back into its state after clearing. The browser row rereads its history, the
	 * cache row gets a 0 size message, the clipboard row is rechecked, and other rows drop their
	 * records. Always returns true.
	 */
	boolean refreshListItem(AppInfo info) {
		boolean refreshMsg = true;
		String packageName = info.getPackageName();
		if (packageName != null) {
			if (packageName.equals("com.google.android.browser")
					|| packageName.equals("com.android.browser")) {
				String[] urls = getBrowserHistory();
				int count =0;
				if(urls != null){
					count = urls.length;
				}
				info.setAppInfoData(urls);
				info.setDetailsCount(count);
			} else if (packageName.equals("fkcom.android.cache")) {
				// Boxed as Long because the MSG_GET_CACHE_SIZE handler casts msg.obj to Long.
				Long size =(long) 0 ;
				Message msg = mHandler.obtainMessage(
						HistoryLayout.MSG_GET_CACHE_SIZE, size);
				mHandler.sendMessage(msg);
			} else if (packageName.equals("fkcom.android.clipboard")) {
				Message msg = mHandler.obtainMessage(
						HistoryLayout.MSG_CHECK_CLIPBOARD, info);
				mHandler.sendMessage(msg);
			} else {
				info.setDetailsCount(0);
				info.setAppInfoData(null);
			}
		}

		return refreshMsg;
	}

	void showProcessDialog() {
		mDojobProgressDialog = ProgressDialog.show(getContext(),
				getContext().getString(R.string.please_wait), getContext()
						.getString(R.string.processing));
	}

	void hideProcessDialog() {
		// The reference is cleared after dismissing, so a later DONE message finds nothing to
		// dismiss.
		if (mDojobProgressDialog != null && mDojobProgressDialog.isShowing()) {
			mDojobProgressDialog.dismiss();
			mDojobProgressDialog =null;
		}
	}

	// selected items are cleaned one by one
	public boolean mIsDoingJob = false;

	/**
	 * Records every selected row, selectable or not, as a comma list such as "a,b". Only
	 * selectable rows are cleaned. The trailing comma is removed before saving, and nothing is
	 * saved when no row is selected.
	 */
	public void fireItemListClean(HistoryListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			AppInfo info = (AppInfo) adapter.getItem(i);
			if (info.isSelected()){
				sb.append(info.getPackageName());
				sb.append(",");
			}
			if (info.isSelectable() && info.isSelected()) {
				doSingleWork(info);
			}
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
			SettingActivity.saveLastClearPackageName(getContext(), sb.toString());
		}
	}

	// special case for google apps
	public static void fireOneItemClean(Context ctx, AppInfo appInfo) {
		String packageName = appInfo.getPackageName();
		if (packageName != null) {
			// Each known package is sent to a SuggestionManager call of its own. A package not
			// listed here gets no action.
			if (packageName.equalsIgnoreCase("com.android.chrome")) {
				SuggestionManager.callChromeHistory(ctx);
			} else if (packageName
					.equals("com.android.providers.downloads.ui")) {
				SuggestionManager.callDownloads(ctx);
			} else if (packageName
					.equals("com.google.android.googlequicksearchbox")) {
				SuggestionManager.callQuickSearchSetting(ctx);
			} else if (packageName.equals("com.google.android.gms")) {
				SuggestionManager.callGoogleSettings(ctx);
			} else if (packageName.equals("com.google.android.youtube")) {
				SuggestionManager.callYouTubeSearchSetting(ctx);
			}
		}
	}

	/**
	 * Calls Browser.getVisitedHistory through reflection. Any exception, including the method not
	 * existing on the running platform, gives null. The method is static, so the receiver passed
	 * to invoke is ignored.
	 */
	String[] getBrowserHistory() {
		String[] urls = null;
		try {
			Method method = Browser.class
					.getMethod("getVisitedHistory",
							new Class[] { ContentResolver.class });
			method.setAccessible(true);
			urls = (String[]) method.invoke(Browser.class,
					getContext().getContentResolver());
		} catch (Exception ex) {
		}
		return urls;
	}

	/**
	 * Removes null and empty entries. For example, ["a", "", null, "b"] becomes ["a", "b"]. The
	 * input array is returned unchanged when nothing is removed, and null is returned when it is
	 * empty or holds only blanks.
	 */
	String[] filterSugguestResults(String[] history) {
		String[] strs = history;
		if (history == null || history.length == 0) {
			strs = null;
		} else {
			int newLen = 0;
			for (int i = 0; i < history.length; i++) {
				if (history[i] != null && history[i].length() > 0) {
					newLen++;
				}
			}
			if (newLen > 0) {
				if (newLen != history.length) {
					strs = new String[newLen];
					int j = 0;
					for (int i = 0; i < history.length; i++) {
						if (history[i] != null && history[i].length() > 0) {
							strs[j++] = history[i];
						}
					}
				}
			} else {
				strs = null;
			}
		}
		return strs;
	}

	String[] getSugguestHistory(String authority) {
		String[] records = null;
		String[] ss =null;
		// Authorities without a dot, and those recorded as failing, are never queried, so a bad
		// provider costs one failed attempt and is then skipped on later scans.
		if (authority.contains(".")&&!hasCachedIllegalAuthorityName(authority)) {
			Uri uri = Uri.parse("content://" + authority
					+ "/search_suggest_query");
			final ContentResolver cr = getContext().getContentResolver();
			try {
				String type = cr.getType(uri);

				// Only providers whose MIME type for search_suggest_query is the search-suggestion
				// directory type are queried. A null or different type records the authority as
				// failing.
				if (type != null
						&& type.equalsIgnoreCase("vnd.android.cursor.dir/vnd.android.search.suggest")) {
					String[] selArg = new String[] { "" };
					// The query column is renamed to suggest_intent_query, and that is the column
					// read below. A cursor without it gives no records but does not mark the
					// authority as failing.
					String[] proj = new String[] { "_id",
							"query AS suggest_intent_query" };
					Cursor c = null;
					try {
						c = cr.query(uri, proj, null, selArg, null);
						if (c == null) {
							saveToCachedIllegalAuthorityName(authority);
							return null;
						}
						int cIdx = c.getColumnIndex("suggest_intent_query");
						if (c.moveToFirst() && cIdx>=0) {
							int count = c.getCount();

							String[] sugguests = new String[count];
							int idx = 0;
							// The array is sized from getCount, and each row's string is copied in
							// cursor order.
							do {
								String value = c.getString(cIdx);
								sugguests[idx++] = value;
							} while (c.moveToNext());
							records = sugguests;
						}
						c.close();
					} catch (Exception e) {
						if (c != null) {
							c.close();
						}
						saveToCachedIllegalAuthorityName(authority);
					}
				} else {
					saveToCachedIllegalAuthorityName(authority);
				}
			} catch (IllegalArgumentException e) {
				// IllegalArgumentException from getType marks the authority as failing. Other
				// exceptions are ignored and do not mark it.
				saveToCachedIllegalAuthorityName(authority);
			} catch (Exception e) {
			}
			
			ss =filterSugguestResults(records);
		}
		return ss;
	}

	/**
	 * Returns null only when the cached list is null. Otherwise the built-in names come first,
	 * followed by cached names not already built in. For example, built-in [A, B] and cached [B,
	 * C] give [A, B, C].
	 */
	public static String[] getPreloadPackageName(Context ctx){
		String[] cached =getCachedPackageName(ctx);
		if(cached!=null){
			ArrayList<String> list = new ArrayList<String>();
			
			int N =cached.length;
			for(int i =0;i<N;i++){
				String name =cached[i];
				if(name!=null){
					boolean found = false;
					for(int j=0;j<Constants.mHistoryPackageNameList.length;j++){
						if(Constants.mHistoryPackageNameList[j].equals(name)){
							found=true;
							break;
						}
					}
					if(!found){
						list.add(name);
					}
					
				}
			}
			int idx = 0;
			String[] ss = new String[Constants.mHistoryPackageNameList.length+list.size()];
			for(idx =0;idx < Constants.mHistoryPackageNameList.length;idx++){
				ss[idx]=Constants.mHistoryPackageNameList[idx];
			}
			for(;idx<ss.length;idx++){
				ss[idx]=list.get(idx-Constants.mHistoryPackageNameList.length);
			}
			return ss;
		}
		return null;
	}
	
	private String getCachedIllegalAuthorityName(){
		SharedPreferences settings = getContext().getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
		return settings.getString("IllegalAuthorityNameCache", null);
	}
	
	/**
	 * Comma-separated authorities that failed a query. It is loaded from preferences on first use,
	 * extended in memory, and saved only by writeDownCachedIllegalAuthorityName.
	 */
	String mIllegalAuthorityNameStrs = null;
	/**
	 * Matches whole entries only: a name as the whole string, as the first or last entry, or
	 * between two commas. For example, "a.b,c.d" does not match "c", because ",c" is neither a
	 * suffix nor followed by a comma.
	 */
	private boolean hasCachedIllegalAuthorityName(String pName){
		if(mIllegalAuthorityNameStrs == null){
			mIllegalAuthorityNameStrs = getCachedIllegalAuthorityName();
		}
		if(pName!=null && mIllegalAuthorityNameStrs!=null){
			String newName = ","+pName;
			String suffixName = pName+",";
			if(mIllegalAuthorityNameStrs.endsWith(newName) ||
					mIllegalAuthorityNameStrs.startsWith(suffixName) ||
						mIllegalAuthorityNameStrs.equals(pName)){
				return true;
			}else{
				newName =newName+",";
				return !mIllegalAuthorityNameStrs.contains(newName)?false:true;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Appends only names not already present, so each authority appears once. The change stays in
	 * memory until writeDownCachedIllegalAuthorityName runs at the end of scanSearchHistory.
	 */
	private void saveToCachedIllegalAuthorityName(String pName){
		if(pName !=null){
			if(mIllegalAuthorityNameStrs ==null){
				mIllegalAuthorityNameStrs =pName;
			}else if(!hasCachedIllegalAuthorityName(pName)){
				String newName = ","+pName;
				mIllegalAuthorityNameStrs =mIllegalAuthorityNameStrs+newName;
			}
		}
	}

	void writeDownCachedIllegalAuthorityName(){
		SharedPreferences settings = getContext().getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =settings.edit();
		editor.putString("IllegalAuthorityNameCache", mIllegalAuthorityNameStrs);
		editor.commit();
	}
	
	/**
	 * When no value is stored, the list holds a single default package name. A stored value with
	 * commas is split into its entries.
	 */
	public static String[] getCachedPackageName(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
		String res = settings.getString("suggestPackageNameCache", "com.android.vending");
		String[] packages = null;
		if(res==null){
			packages=null;
		}else if(res.contains(",")){
			packages =res.split(",");
		}else{
			packages = new String[]{res};
		}
		return packages;
	}
	
	private void getCachedPackageName(){
		SharedPreferences settings = getContext().getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
		String score = settings.getString("suggestPackageNameCache", "com.android.vending");
		mCachedPackageNames = score;
		Log.d(TAG,mCachedPackageNames);
	}
	
	/**
	 * Uses the same whole-entry matching as hasCachedIllegalAuthorityName, against
	 * mCachedPackageNames.
	 */
	private boolean hasCachedPackageName(String pName){
		if(pName!=null && mCachedPackageNames!=null){
			String newName = ","+pName;
			String suffixName = pName+",";
			if(mCachedPackageNames.endsWith(newName) ||
					mCachedPackageNames.startsWith(suffixName) ||
						mCachedPackageNames.equals(pName)){
				return true;
			}else{
				newName =newName+",";
				return !mCachedPackageNames.contains(newName)?false:true;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Unlike the failing-authority list, each new name is written to preferences right away. A
	 * name already present returns before any write.
	 */
	private void saveToCachedPackageName(String pName){
		if(pName !=null){
			SharedPreferences settings = getContext().getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
			if(mCachedPackageNames ==null){
				mCachedPackageNames =pName;
			}else if(!hasCachedPackageName(pName)){
				String newName = ","+pName;
				mCachedPackageNames =mCachedPackageNames+newName;
			}else{
				return;
			}
			SharedPreferences.Editor editor =settings.edit();
			editor.putString("suggestPackageNameCache", mCachedPackageNames);
			editor.commit();
		}
	}
	
	/**
	 * Rebuilds the list without the name; when that was the last entry the field becomes null.
	 * This changes only the in-memory copy.
	 */
	private void removeCachedPackageName(String pName){
		if(mCachedPackageNames!=null && hasCachedPackageName(pName)){
			String[] pArr =mCachedPackageNames.split(",");
			StringBuilder strBuild =new StringBuilder();
			for(int i=0;i<pArr.length;i++){
				if(!pArr[i].equals(pName)){
					strBuild.append(pArr[i]);
					strBuild.append(',');
				}
			}
			if(strBuild.length()>0){
				strBuild.deleteCharAt(strBuild.length()-1);
				mCachedPackageNames =strBuild.toString();
			}else{
				mCachedPackageNames=null;
			}
		}
	}
	


	public static void clearSugguestByPackageName(Context context,
			String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_PROVIDERS);
			ProviderInfo[] infos = packageInfo.providers;
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					ProviderInfo pInfo = infos[i];
					if (pInfo != null && pInfo.authority != null) {
						// Treats each authority of the package as a recent-suggestions provider in
						// query mode. clearHistory removes its saved queries.
						SearchRecentSuggestions sugg = new SearchRecentSuggestions(
								context, pInfo.authority,
								SearchRecentSuggestions.DATABASE_MODE_QUERIES);

						// clean the cache here.
						sugg.clearHistory();
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null entries are skipped, so names that removePackageNameFromArr has set to null are not
	 * treated as providers.
	 */
	public static void clearSugguestByPackageName(Context context,
			String[] pNames) {
		for (int i = 0; i < pNames.length; i++) {
			if (pNames[i] != null) {
				clearSugguestByPackageName(context, pNames[i]);
			}
		}
	}

	/**
	 * Nulls only the first matching entry, leaving the array length unchanged so the caller's
	 * array can still be used.
	 */
	static void removePackageNameFromArr(String[] pArr, String packageName) {
		for (int i = 0; i < pArr.length; i++) {
			if (pArr[i] != null ) {
				if(pArr[i].equals(packageName)){
					pArr[i] = null;
					break;
				}
			}
		}
	}

	/**
	 * Reads the saved list for a widget clear or an automatic clear. Each special key present runs
	 * its own delete and is nulled in the array. The remaining names are cleared as suggestion
	 * providers. For example, "fkcom.android.cache,com.x" deletes the cache, leaves [null,
	 * "com.x"] and then clears com.x's suggestions.
	 */
	public static void autoClear(Context ctx,boolean widgetClear) {
		String packageNames;
		if(widgetClear){
			packageNames = SettingActivity.getWidgetClearPackageName(ctx);
		}else{
			packageNames = SettingActivity.getAutoClearPackageName(ctx);
		}
		Log.e("AutoClear",""+packageNames);
		if (packageNames != null) {
			String[] pNameArr;
			if (packageNames.contains(",")) {
				pNameArr = packageNames.split(",");
			} else {
				pNameArr = new String[] { packageNames };
			}
			
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.callog.frequently")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.callog.frequently");
				SuggestionManager.deleteFrequentlyCalled(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.callog.incoming")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.callog.incoming");
				SuggestionManager.deleteIncomingCalllog(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.callog.outgoing")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.callog.outgoing");
				SuggestionManager.deleteOutgoingCalllog(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.callog.missed")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.callog.missed");
				SuggestionManager.deleteMissedCalllog(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.sms.sent")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.sms.sent");
				SuggestionManager.deleteSentSMS(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.sms.draft")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.sms.draft");
				SuggestionManager.deleteDraftSMS(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.sms.incoming")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.sms.incoming");
				SuggestionManager.deleteIncomingSMS(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.sms.failed")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.sms.failed");
				SuggestionManager.deleteFailedSMS(ctx);
			}
			// Either browser name triggers one history delete, and both names are nulled so
			// neither is later treated as a suggestion provider.
			if (SettingActivity.hasCachedPackageName(packageNames,"com.google.android.browser")||
					SettingActivity.hasCachedPackageName(packageNames,"com.android.browser")
					) {
				removePackageNameFromArr(pNameArr,"com.google.android.browser");
				removePackageNameFromArr(pNameArr,"com.android.browser");
				SuggestionManager.deleteBrowserHistory(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,	"fkcom.android.clipboard")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.clipboard");
				SuggestionManager.deleteClipboard(ctx);
			}
			if (SettingActivity.hasCachedPackageName(packageNames,"fkcom.android.cache")) {
				removePackageNameFromArr(pNameArr,"fkcom.android.cache");
				CacheManager.deleteCache(ctx);
			}
			clearSugguestByPackageName(ctx, pNameArr);
		}
	}

	@Override
	public void reportRefreshSuggestion(AppInfo app) {
	}

	@Override
	public void finishedRefreshSuggestion() {
		// Posted rather than called directly, since the manager's thread may not be the one that
		// owns the list.
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
	}

	@Override
	public void reportFetchingCacheSize(long size) {
		// The long is boxed to Long by obtainMessage, which is the type the handler casts to.
		Message msg = mHandler.obtainMessage(HistoryLayout.MSG_GET_CACHE_SIZE,
				size);
		mHandler.sendMessage(msg);
	}

	@Override
	public void finishedFetchCacheSize(long size) {
		Message msg = mHandler.obtainMessage(HistoryLayout.MSG_GET_CACHE_SIZE,
				size);
		mHandler.sendMessage(msg);
	}

	@Override
	public void finishedBrowserHistory(String[] urls) {
		// The handler stores the URLs on whichever browser row is listed.
		Message msg = mHandler.obtainMessage(
				HistoryLayout.MSG_UPDATE_BROWSER_HISTORY, urls);
		mHandler.sendMessage(msg);
	}
}
