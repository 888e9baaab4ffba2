/*
 * Scans the top-level entries of external storage for leftover app folders and lets the user
 * review, browse and delete them. A background AsyncTask asks PathManager which entry names count
 * as residue, measures each match, and posts it to a main-thread Handler, which inserts it into a
 * list kept sorted by size, largest first. Selection lives in three places that must move
 * together: each AppInfo's selected flag, selectAppList, and selectCount. notifyView then redraws
 * the clean button label, the select-all box and the list. Deletion runs either for the whole
 * selection or for one item from a long-press menu, and a dialog lets the user walk through a
 * folder's contents.
 */
package mobi.rennovik.eraser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.rennovik.common.app.AppInfo;

public class CleanResidualActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Message what codes exchanged between MyTask and mHandler; only their distinctness matters to
	 * handleMessage.
	 */
	final public static int MSG_START_SCAN_RESIDUAL_FILES = 0x100011;
	final public static int MSG_SCAN_RESIDUAL_FILES_PROGRESS = 0x100012;
	final public static int MSG_STOP_SCAN_RESIDUAL_FILES = 0x100014;
	final public static int MSG_ADD_RESIDUAL_ITEM = 0x100013;

	final public static int SORT_MSG_ID = 0x100001;

	/**
	 * Decides whether switchResidualView shows the list or the empty placeholder; set by the scan
	 * and recomputed after deletions.
	 */
	public boolean isHasResidual = false;

	private View statusbarLayout, progressbarLayout;

	private ResidualListAdapter adapter;

	private List<AppInfo> appList, selectAppList;

	private ListView residualListView;
	private Button cleanResidualButton;
	private CheckBox residualBtnSelectAll;
	private View noResidualView;
	private TextView  storageAvailLabel, storageTotalLabel, ItemLoadStat;

	private LinearColorBar storageStatusBar;
	
	private ProgressBar residualProgress;
	private ImageButton residualButtonRefresh;

	/**
	 * Kept equal to selectAppList.size(); deleteSelectResidual uses it as its loop bound.
	 */
	private int selectCount = 0;
	/**
	 * Holds "/N" for the current scan so each progress update can prefix the running count.
	 */
	private String maxProgressStr = "";
	private PathManager mPathManager;
	/**
	 * Running sum of the sizes of found items: added per item as it arrives, subtracted on
	 * deletion, reset on refresh.
	 */
	private long totalResidual = 0;
	
	//for dialog browser
	private Dialog mBrowserDialog;
    private Button mBrowserUpButton;
    private Button mBrowserCancelButton;
    private ListView mTorrentBrowserListView;    
    private FileExplorerAdapter mTorrentBrowserAdapter;
    private File mCurrentParent;
    private File[] mCurrentFiles;
    private String mSelectedPath;

	/**
	 * Built as a field of an activity created on the main thread, so handleMessage runs on the UI
	 * thread. MyTask therefore changes views and appList only through messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_START_SCAN_RESIDUAL_FILES:
			{
				// arg1 carries the number of storage entries to be scanned, so it becomes both the
				// bar maximum and the "/N" suffix.
				residualProgress.setMax(msg.arg1);
				maxProgressStr = "/" + msg.arg1;
				ItemLoadStat.setText(maxProgressStr);
				progressbarLayout.setVisibility(View.VISIBLE);
				statusbarLayout.setVisibility(View.GONE);
			}
				break;
			case MSG_SCAN_RESIDUAL_FILES_PROGRESS:
			{
				// arg1 is the zero-based index of the entry just finished, so it is shifted by
				// one; with 5 entries, finishing index 0 shows "1/5" and index 4 shows "5/5".
				residualProgress.setProgress(msg.arg1 + 1);
				ItemLoadStat.setText((msg.arg1 + 1) + maxProgressStr);
			}
				break;
			case MSG_ADD_RESIDUAL_ITEM:
			{
				AppInfo appInfo = (AppInfo) msg.obj;
				appList.add(appInfo);
				
                // Re-sorting after every insert keeps the list largest-first while results stream
                // in. Comparing instead of subtracting avoids squeezing a long difference into an
                // int result.
                Collections.sort(appList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        if (lhs.getAppSize() > rhs.getAppSize()) {
                            return -1;
                        } else if (lhs.getAppSize() < rhs.getAppSize()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
				
				totalResidual += appInfo.getAppSize();
				notifyView();
			}
			break;
			case MSG_STOP_SCAN_RESIDUAL_FILES:
				progressbarLayout.setVisibility(View.GONE);
				statusbarLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mPathManager = new PathManager(CleanResidualActivity.this, null);
		setContentView(R.layout.clean_residual_layout);
		getSupportActionBar().setTitle(R.string.clean_residual);

		appList = new ArrayList<AppInfo>();
		selectAppList = new ArrayList<AppInfo>();

		statusbarLayout = findViewById(R.id.statusbar_layout);
		progressbarLayout = findViewById(R.id.progressbar_layout);

		residualBtnSelectAll = (CheckBox) findViewById(R.id.ResidualBtnSelectAll);
		cleanResidualButton = (Button) findViewById(R.id.CleanResidualButton);
		noResidualView = findViewById(R.id.no_file_clean);

		ItemLoadStat = (TextView)findViewById(R.id.item_load_stat);
		storageAvailLabel = (TextView)findViewById(R.id.storage_avail_label);
		storageTotalLabel = (TextView)findViewById(R.id.storage_total_label);
		storageStatusBar = (LinearColorBar)findViewById(R.id.storage_status_bar);
		residualListView = (ListView) findViewById(R.id.residual_list);
		residualProgress = (ProgressBar) findViewById(R.id.residual_progress);
		residualButtonRefresh = (ImageButton)findViewById(R.id.ResidualButtonRefresh);

		// The adapter shares appList, so adding or removing items followed by notifyDataSetChanged
		// is enough to refresh the rows.
		adapter = new ResidualListAdapter(this, appList, R.layout.residual_list_item);
		residualListView.setAdapter(adapter);

		cleanResidualButton.setOnClickListener(this);
		residualBtnSelectAll.setOnClickListener(this);
		residualButtonRefresh.setOnClickListener(this);

		residualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
				
				// A tap toggles the item, and the flag, the selection list and the counter are
				// updated together so the three stay in step.
				AppInfo info = appList.get(position);
				if (info.isSelected()) {
					info.setSelected(false);
					selectAppList.remove(info);
					selectCount--;
				} else {
					info.setSelected(true);
					selectAppList.add(info);
					selectCount++;
				}
				notifyView();
			}
		});
		
		residualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
				final AppInfo appInfo = appList.get(position);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CleanResidualActivity.this);
				builder.setTitle(CleanResidualActivity.this.getResources().getString(R.string.file_browser_operate));
				// Menu indexes follow the order of the residual_long_click_item_list resource: 0
				// browses the folder, 1 deletes it after confirmation, 2 opens the package's store
				// page.
				builder.setItems(R.array.residual_long_click_item_list, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						switch (which) {
						case 0:
							showFileBrowserDialog(appInfo.getPath());
							break;
						case 1:
							AlertDialog.Builder alBuilder = new AlertDialog.Builder(CleanResidualActivity.this);
							alBuilder.setTitle(appInfo.getPath())
								.setMessage(CleanResidualActivity.this.getResources().getString(R.string.residual_file_delete_message))
									.setIcon(CleanResidualActivity.this.getResources().getDrawable(R.drawable.ic_folder))
									.setPositiveButton(R.string.residual_file_delete_yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// The item is removed from the list only if the folder
											// was actually deleted; the list-versus-placeholder
											// view is then recomputed from what remains.
											boolean isDeleSuccess = Utils.deleteFile(new File(appInfo.getPath()));
											if (isDeleSuccess) {
												appList.remove(appInfo);
											}
											totalResidual -= appInfo.getAppSize();
											notifyView();
											isHasResidual = (appList.size() == 0) ? false : true;
											switchResidualView();
										}	
									}).setNegativeButton(R.string.residual_file_delete_no, null);
							Dialog diaDialog = alBuilder.create();
							diaDialog.show();
							// The item leaves the selection as soon as the confirmation is shown,
							// whether or not the deletion is later confirmed, and shows unticked.
							if (appInfo.isSelected()) {
								appInfo.setSelected(false);
								selectCount--;
								selectAppList.remove(appInfo);
								notifyView();
							}
							break;
						case 2:
							Utils.gotoMarket(CleanResidualActivity.this, appInfo.getPackageName());
							break;
						default:
							break;
						}
					}
				});
				Dialog longClickDialog = builder.create();
				longClickDialog.show();
				// Returning true consumes the long press.
				return true;
			}
		});
		
		long existSize = getAvailaleSize();
		long allSize = getAllSize();
		
		// The guard prevents division by zero. Example: 2000 MB available of 8000 MB gives a ratio
		// of 25, which is the share of storage still free.
		if (allSize != 0) {
			storageStatusBar.setRatios((int) (existSize * 100 / allSize));
		}
		storageAvailLabel.setText(Utils.formatSize(Utils.getAvailPhoneStorageSize(this)));
		storageTotalLabel.setText(Utils.formatSize(Utils.getTotalPhoneStorageSize(this)));

		// The first scan starts as soon as the views are wired up; the refresh button starts later
		// ones.
		new MyTask().execute();
	}

	/**
	 * Example: with 3 of 5 items selected the button reads "label(3)" and select-all stays
	 * unticked. It is ticked only when every listed item is selected, and with none selected the
	 * count suffix is dropped.
	 */
	public void notifyView() {

		if (selectCount != 0) {

			cleanResidualButton.setText(getString(R.string.residual_select_count) + "(" + selectCount + ")");	
			residualBtnSelectAll.setChecked(selectCount == appList.size());
		} else {
			cleanResidualButton.setText(getString(R.string.residual_select_count));
			residualBtnSelectAll.setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
		// Read before the switch, so the refresh branch clearing appList does not affect the
		// select-all loops.
		int itemCount = appList.size();
		boolean hasUnselected = false;
		
		switch (v.getId()) {
		
		case R.id.CleanResidualButton:
			deleteSelectResidual();
			break;
			
		// Select-all acts as a toggle: if any item is unselected everything becomes selected,
		// otherwise everything is cleared. An empty list takes the clearing branch and leaves the
		// count at 0.
		case R.id.ResidualBtnSelectAll:
			for (int i = 0; i < itemCount; i++) {
				if (!appList.get(i).isSelected()) {
					hasUnselected = true;
					break;
				}
			}
			
			if (hasUnselected) {
				residualBtnSelectAll.setChecked(true);
				for (int i = 0; i < itemCount; i++) {
					AppInfo info = appList.get(i);
					info.setSelected(true);
				}
				selectCount = itemCount;
				selectAppList.clear();
				selectAppList.addAll(appList);
			} else {
				
				residualBtnSelectAll.setChecked(false);
				for (int i = 0; i < itemCount; i++) {
					AppInfo info = appList.get(i);
					info.setSelected(false);
				}
				selectCount = 0;
				selectAppList.clear();
			}
			break;
		// Resets the list, selection and total, and shows the list view before the new scan runs.
		// isHasResidual is then left for the scan to decide.
		case R.id.ResidualButtonRefresh:	
			appList.clear();
			selectCount = 0;
			selectAppList.clear();
			isHasResidual = true;
			totalResidual = 0;
			switchResidualView();
			new MyTask().execute();
			break;
		default:
			break;
		}
		
		// Runs for every button, so the label, checkbox and rows always reflect the state just
		// changed.
		notifyView();
	}

	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			// When storage is not mounted or PathManager fails to initialise, nothing is posted
			// and isHasResidual keeps its previous value.
			if (PathManager.isSDCardMounted(CleanResidualActivity.this) && mPathManager.initSync()) {
				isHasResidual = false;

				File files = new File(PathManager.getExternalStorageDirPath());
				File[] fileList = files.listFiles();
				// null when the storage can't be read: then there is nothing to scan
				if (fileList == null) {
					fileList = new File[0];
				}

				// Messages are sent in a fixed order: one start, then for each entry an optional
				// add followed by a progress update, then one stop.
				Message msg = new Message();
				msg.arg1 = fileList.length;
				msg.what = MSG_START_SCAN_RESIDUAL_FILES;
				mHandler.sendMessage(msg);

				for (int i = 0; i < fileList.length; i++) {
					
					File file = fileList[i];
					String filename = file.getName();
					if (mPathManager.isResidualPath(filename)) {
						
						isHasResidual = true;
						
						// The size is measured here on the background thread, since walking a
						// whole directory tree can be slow.
						long size = Utils.getDirSize(file);
						AppInfo info = new AppInfo();
						info.setAppSize(size);
						info.setPath(file.getPath());
						info.setPackageName(mPathManager.getPackageNameFromPath(filename));
						info.setAppName(mPathManager.getAppNameFromPath(filename));
						info.setSelected(false);
						Message addItemMsg = new Message();
						addItemMsg.obj = info;
						addItemMsg.what = MSG_ADD_RESIDUAL_ITEM;
						mHandler.sendMessage(addItemMsg);
					}

					Message mess = new Message();
					mess.what = MSG_SCAN_RESIDUAL_FILES_PROGRESS;
					mess.arg1 = i;
					mHandler.sendMessage(mess);
				}
				
				Message stoMessage = new Message();
				stoMessage.arg1 = fileList.length;
				stoMessage.what = MSG_STOP_SCAN_RESIDUAL_FILES;
				mHandler.sendMessage(stoMessage);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the scan and uses the isHasResidual value the scan
			// left behind.
			switchResidualView();
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Deletes the first selectCount entries of selectAppList. Entries whose deletion fails stay in
	 * appList, and the selection is emptied afterwards either way.
	 */
	public void deleteSelectResidual() {

		if (selectCount > 0) {

			for (int i = 0; i < selectCount; i++) {

				AppInfo info = selectAppList.get(i);
				boolean isDeleSuccess = Utils.deleteFile(new File(info.getPath()));
				if (isDeleSuccess) {
					appList.remove(info);
				}
				totalResidual -= info.getAppSize();
				notifyView();
			}
			selectAppList.clear();
			selectCount = 0;
			isHasResidual = (appList.size() == 0) ? false : true;
			switchResidualView();
		} else {
			// With nothing selected, a toast tells the user there is nothing to do.
			Toast.makeText(CleanResidualActivity.this, getString(R.string.caption_nocommand),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void switchResidualView() {
		if(!isHasResidual){
			noResidualView.setVisibility(View.VISIBLE);
			residualListView.setVisibility(View.GONE);
		}else{
			noResidualView.setVisibility(View.GONE);
			residualListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * get the available size in sdcard, in MB
	 */
	public long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Multiplying in long keeps large volumes from overflowing. Example: 1,000,000 blocks of
		// 4096 bytes is 4,096,000,000 bytes, which becomes 3906 MB after the two divisions
		// truncate.
		return (availableBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * get all size in sdcard, in MB
	 */
	public long getAllSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return (totalBlocks * blockSize) / 1024 / 1024;
	}
	
	public boolean onOptionsItemSelected(int featureId, MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Builds a fresh dialog on each call and starts it at the residual folder's path. The Up
	 * button, item taps and listFileInList all work through mCurrentParent and mSelectedPath.
	 */
	void showFileBrowserDialog(String path) {
		
		
		mSelectedPath = path;
		mCurrentParent = new File(path);
        mBrowserDialog = new Dialog(CleanResidualActivity.this);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.browser_content, (ViewGroup)findViewById(R.id.browser_dialog));     
        mTorrentBrowserListView = (ListView)view.findViewById(R.id.browser_dialog_listview);
        
        mBrowserUpButton = (Button)view.findViewById(R.id.browse_up_id);
        mBrowserUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// getParentFile returns null at the filesystem root, so Up does nothing there.
            	File parentFolder = mCurrentParent.getParentFile();
                if(parentFolder != null){
                	listFileInList(parentFolder.getAbsolutePath());
                }
            }
        });

        mBrowserCancelButton = (Button)view.findViewById(R.id.browse_cancel_id);     
        mBrowserCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mBrowserDialog.dismiss();
            }
        });

        mBrowserDialog.setContentView(view);
        mBrowserDialog.setTitle(mSelectedPath);
        mBrowserDialog.show();
        mBrowserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mTorrentBrowserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick( AdapterView <?> parent,View v,int position,long id) {
    			
    			File selectedFile = (File)mTorrentBrowserAdapter.getItem(position);
    			// Tapping a folder descends into it; tapping a file hands it to OpenFiles and
    			// records it as the selected path in the title.
    			if (selectedFile.isDirectory()) {
    				listFileInList(selectedFile.getAbsolutePath());
    			} else {
    				OpenFiles.OpenFileByPath(CleanResidualActivity.this, selectedFile);
    				mSelectedPath = selectedFile.getAbsolutePath();
    				mBrowserDialog.setTitle(selectedFile.getName());
    			}
    		}
    	});
        listFileInList(mSelectedPath);
	}
	
	/**
	 * Returns false and leaves the current listing and parent untouched when the path does not
	 * exist, cannot be read, or has no entries; the last two cases show a toast.
	 */
	boolean listFileInList(String filePath) {
    	
	    File f = new File(filePath);
	    if(!f.exists()){
	    	return false;
	    }
	    
	    mCurrentFiles = f.listFiles();
	    if(mCurrentFiles == null || mCurrentFiles.length == 0){
	    	Toast.makeText(CleanResidualActivity.this, R.string.file_browser_empty_folder, Toast.LENGTH_SHORT).show();
	    	return false;
	    }
	    
	    // mCurrentParent is updated only after a successful listing (or set to the start path when
	    // the dialog opens), so Up always starts from the folder that is shown.
	    mCurrentParent = f;
		mBrowserDialog.setTitle(filePath);
		// Listing a folder clears any previously selected file.
		mSelectedPath = null;
		
        // A new adapter is built for each listing, sorted before it is attached to the list view.
        mTorrentBrowserAdapter = new FileExplorerAdapter(CleanResidualActivity.this, mCurrentFiles, R.layout.browser_list_item);
        mTorrentBrowserAdapter.sort();
        mTorrentBrowserListView.setVisibility(View.VISIBLE);
        mTorrentBrowserListView.setAdapter(mTorrentBrowserAdapter); 
        
	    return true;
    }
}
