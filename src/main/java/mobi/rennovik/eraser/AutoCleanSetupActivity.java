/*
 * Lets the user choose which items an automatic or a widget clear covers, and saves the choice as
 * a comma-separated list of package names. onCreate reads the "isAuto" extra to pick which saved
 * list goes into oldPackageNames, then initListView builds three groups of AppInfo rows (history,
 * call log, SMS), each preselected when its name is in that list, and gives them to
 * SettingsExpandableListAdapter. Row clicks toggle selection, with SMS rows confirmed by a dialog,
 * the select-all checkbox mirrors the adapter state, and the save button writes produceSavedString
 * back to the same setting before finishing.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import java.util.ArrayList;

import mobi.rennovik.common.app.AppInfo;

public class AutoCleanSetupActivity extends ActionBarActivity {

	private ExpandableListView installedAppListView;

	private SettingsExpandableListAdapter installedAppListViewAdapter;
	
	private CheckBox mCleanAllCheck;
	
	private Button mFireButton;

	private ImageButton mSettingBtn;

	/**
	 * Tracks whether the groups are open, so toggleListView knows whether to collapse or expand.
	 */
	boolean mListExpanded;
	
	/**
	 * The saved list for the current mode; it must be loaded before initListView, because every
	 * item builder checks it to preselect rows.
	 */
	String oldPackageNames;
	
	/**
	 * Chooses between the auto-clear and widget-clear setting for title, loading, saving and the
	 * SMS warning text.
	 */
	boolean isAutoSetting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Only the exact string "1" selects auto mode; a missing or different extra means widget
		// mode.
		String autoSetting = getIntent().getStringExtra("isAuto");
		if(autoSetting != null && autoSetting.equals("1")){
			isAutoSetting = true;
		}
		Log.d("home test", "is ACS Activity");	
		if(isAutoSetting){
			getSupportActionBar().setTitle(R.string.setting_auto_clear_items_title);
			oldPackageNames = SettingActivity.getAutoClearPackageName(this);	
		}else{
			getSupportActionBar().setTitle(R.string.setting_widget_clear_items_title);
			oldPackageNames = SettingActivity.getWidgetClearPackageName(this);
		}		
		// The layout has to be set before initListView looks up its views, and the adapter has to
		// exist before expandListView reads its group count.
		setContentView(R.layout.setting_list_view);
		initListView();
		expandListView();
	}

	/**
	 * Walks every child of every group and joins the package names of the selected ones, dropping
	 * the trailing comma: selecting cache and sent SMS gives
	 * "fkcom.android.cache,fkcom.android.sms.sent". With nothing selected it returns null rather
	 * than an empty string.
	 */
	String produceSavedString(){
		int groupCount = installedAppListViewAdapter.getGroupCount();		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < groupCount; ++i) {
			ArrayList<AppInfo> children = installedAppListViewAdapter.getGroup(i);
			for(AppInfo child : children){
				if(child.isSelected()){					
					String packageName = child.getPackageName();
					sb.append(packageName);
					sb.append(",");					
				}
			}
		}
		String savedString = null;
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);	
			savedString = sb.toString();
		}
		
		return savedString;	
	}
	
	/**
	 * Appends one row per package name from HistoryLayout.getCachedPackageName, labelled and
	 * iconed through PackageManager; a null list adds nothing, and names no longer installed throw
	 * NameNotFoundException and are skipped.
	 */
	void getCachedSuggestApps(ArrayList<AppInfo> suggestList){
		String[] appPackageNameList = HistoryLayout.getCachedPackageName(AutoCleanSetupActivity.this);
		if(appPackageNameList == null) return;
		PackageManager pm = getPackageManager();
		int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		
		for(int i = 0; i < appPackageNameList.length; i++){
			try {
				String apkName = appPackageNameList[i];
				PackageInfo app = pm.getPackageInfo(apkName, 0);
				String appName = app.applicationInfo.loadLabel(pm).toString().trim();		
				AppInfo appInfo = new AppInfo(apkName, appName);
				appInfo.loadIconFromPackageName(pm, iconSize);
				//add the select flag
				if(SettingActivity.hasCachedPackageName(oldPackageNames, apkName)){
					appInfo.setSelected(true);
				}
				suggestList.add(appInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds a new list without either browser package, so the single browser row added afterwards
	 * is not duplicated by a suggested app.
	 */
	ArrayList<AppInfo> removeBrowerFromSuggestList(ArrayList<AppInfo> list){
		ArrayList<AppInfo> newList = new ArrayList<AppInfo>();
		
		int size = list.size();
		
		for(int i = 0; i < size; i++){
			AppInfo appInfo = list.get(i);
			if(appInfo.getPackageName().equals("com.google.android.browser") || appInfo.getPackageName().equals("com.android.browser")){
				continue;
			}
			newList.add(appInfo);
		}
		
		return newList;
	}

	/**
	 * Assembles the history group in the order: cache row, suggested apps, browser row, clipboard
	 * row. The cache row passes through the browser filter untouched because its name matches
	 * neither browser package.
	 */
	ArrayList getHistoryItemsList() {
		ArrayList<AppInfo> itemList = new ArrayList<AppInfo>();
		
		// Cache	
		Drawable image = this.getResources().getDrawable(R.drawable.ic_history_cache);
		String caption = this.getResources().getString(R.string.caption_clear);
		AppInfo item = new AppInfo(image, caption);
		item.setPackageName("fkcom.android.cache");				
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.cache")){
			 item.setSelected(true);
		}
		itemList.add(item);
		//Suggest List
		getCachedSuggestApps(itemList);
		itemList = removeBrowerFromSuggestList(itemList);
		//add browser
		PackageManager pm = getPackageManager();
		int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		try{
			
			image = this.getResources().getDrawable(R.drawable.ic_history_browser);
			caption = this.getResources().getString(R.string.caption_browser);
			item = new AppInfo(image, caption);
			item.setPackageName("com.google.android.browser");
			// Either browser name in the saved list preselects this row, but the row always
			// carries "com.google.android.browser", so saving writes that name.
			if(SettingActivity.hasCachedPackageName(oldPackageNames, "com.google.android.browser")
					|| SettingActivity.hasCachedPackageName(oldPackageNames, "com.android.browser")){
				 item.setSelected(true);
			}			
			itemList.add(item);
		}catch(Exception e){
			
		}
		
		// Clipboard
		image = this.getResources().getDrawable(R.drawable.ic_history_clipboard);
		caption = this.getResources().getString(R.string.caption_clipboard);
		item = new AppInfo(image, caption);
		item.setPackageName("fkcom.android.clipboard");	
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.clipboard")){
			 item.setSelected(true);
		}  
		itemList.add(item);
		return itemList;
	}

	/**
	 * The four package names here are the same ones isMMSItems recognises, which is what routes
	 * their selection through the warning dialog.
	 */
	ArrayList getSMSItemsList() {
		ArrayList itemList = new ArrayList();
		// SMS items
		Drawable invalid = this.getResources().getDrawable(R.drawable.smsfail);
		Drawable draft = this.getResources().getDrawable(R.drawable.smsdraft);
		Drawable incoming = this.getResources().getDrawable(R.drawable.smsreceived);
		Drawable send = this.getResources().getDrawable(R.drawable.smssend);

		AppInfo item = new AppInfo(send, getString(R.string.caption_sms_sent));
		item.setPackageName("fkcom.android.sms.sent");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.sms.sent")){
			 item.setSelected(true);
		}
		itemList.add(item);

		item = new AppInfo(incoming, getString(R.string.caption_sms_incoming));
		item.setPackageName("fkcom.android.sms.incoming");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.sms.incoming")){
			 item.setSelected(true);
		}		

		itemList.add(item);

		item = new AppInfo(draft, getString(R.string.caption_sms_draft));
		item.setPackageName("fkcom.android.sms.draft");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.sms.draft")){
			 item.setSelected(true);
		}		
		itemList.add(item);

		item = new AppInfo(invalid, getString(R.string.caption_sms_failed));
		item.setPackageName("fkcom.android.sms.failed");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.sms.failed")){
			 item.setSelected(true);
		}
		itemList.add(item);

		return itemList;
	}

	/**
	 * Call-log group in the order frequent, missed, incoming, outgoing, each preselected from the
	 * saved list.
	 */
	ArrayList getCalllogItemsList() {
		ArrayList itemList = new ArrayList();
		// Call log items
		Drawable missed = this.getResources().getDrawable(R.drawable.miss);
		Drawable frequent = this.getResources().getDrawable(R.drawable.frequent);
		Drawable incoming = this.getResources().getDrawable(R.drawable.incoming);
		Drawable out = this.getResources().getDrawable(R.drawable.out);

		AppInfo item = new AppInfo(frequent, getString(R.string.caption_favorites));
		item.setPackageName("fkcom.android.callog.frequently");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.callog.frequently")){
			 item.setSelected(true);
		}
		itemList.add(item);

		item = new AppInfo(missed, getString(R.string.caption_calllog_missed));
		item.setPackageName("fkcom.android.callog.missed");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.callog.missed")){
			 item.setSelected(true);
		}
		itemList.add(item);

		item = new AppInfo(incoming, getString(R.string.caption_calllog_incoming));
		item.setPackageName("fkcom.android.callog.incoming");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.callog.incoming")){
			 item.setSelected(true);
		}
		itemList.add(item);

		item = new AppInfo(out, getString(R.string.caption_calllog_outgoing));
		item.setPackageName("fkcom.android.callog.outgoing");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.callog.outgoing")){
			 item.setSelected(true);
		}
		itemList.add(item);

		return itemList;
	}

	/**
	 * Builds a list holding only the cache row, the same row getHistoryItemsList places first.
	 */
	ArrayList getCacheItemsList() {
		ArrayList itemList = new ArrayList();
		// For cache
		Drawable image = this.getResources().getDrawable(R.drawable.ic_history_cache);
		String caption = this.getResources().getString(R.string.caption_clear);
		AppInfo item = new AppInfo(image, caption);
		item.setPackageName("fkcom.android.cache");
		if(SettingActivity.hasCachedPackageName(oldPackageNames, "fkcom.android.cache")){
			 item.setSelected(true);
		}
		itemList.add(item);
		return itemList;
	}
	
	void initListView() {	
		
		//list select layout
		mFireButton = (Button) findViewById(R.id.ButtonKillTask);
		mCleanAllCheck = (CheckBox)findViewById(R.id.ImageBtnSelectAll);
		mSettingBtn = (ImageButton) findViewById(R.id.ButtonRefresh);
		mSettingBtn.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				toggleListView();
			}
		});
		
		//Add save button
		mFireButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String saveString = produceSavedString();
				if(isAutoSetting){
					SettingActivity.saveAutoClearPackageName(AutoCleanSetupActivity.this, saveString);
				}else{
					SettingActivity.saveWidgetClearPackageName(AutoCleanSetupActivity.this, saveString);
				}
				finish();
			}
		});

		mCleanAllCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toogleCheckAll();
				installedAppListViewAdapter.notifyDataSetChanged();
			}

		});
		
		//find list view		
		installedAppListView = (ExpandableListView) findViewById(R.id.taskListview);
		installedAppListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// Selecting an SMS row goes through warningDeleteSMS, while deselecting it or toggling
			// any other row flips it directly. Returning true marks the click as handled.
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				AppInfo item = installedAppListViewAdapter.getChild(groupPosition, childPosition);
				//warning the user if sms item clicked
				if (isMMSItems(item.getPackageName()) && (!item.isSelected())) {					
					warningDeleteSMS(item);
				}else{
					item.setSelected(!item.isSelected());
					updateCheckAllButtonStatus();
					installedAppListViewAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
		
		// Group i of data is shown under title i, so the two arrays must keep the same order.
		ArrayList data[] = { getHistoryItemsList(), getCalllogItemsList(),
				getSMSItemsList() };
		String title[] = {getString(R.string.divider_title_history), getString(R.string.divider_title_callog), getString(R.string.divider_title_mms) };

		installedAppListViewAdapter = new SettingsExpandableListAdapter(this, data, title);
		installedAppListViewAdapter.setSettingMode(true);
		installedAppListView.setAdapter(installedAppListViewAdapter);				
		// Sets the select-all checkbox from the selections preloaded out of the saved list.
		updateCheckAllButtonStatus();
	}

	/**
	 * Three states: every item selected leaves the checkbox checked and selected, some selected
	 * leaves it checked but not selected, none leaves it neither.
	 */
	private void updateCheckAllButtonStatus() {
		if (installedAppListViewAdapter != null) {
			if (installedAppListViewAdapter.isAllItemsSelected()) {
				mCleanAllCheck.setSelected(true);
				mCleanAllCheck.setChecked(true);
			} else if(installedAppListViewAdapter.hasItemSelected()){
				mCleanAllCheck.setSelected(false);
				mCleanAllCheck.setChecked(true);
			}else {
				mCleanAllCheck.setSelected(false);
				mCleanAllCheck.setChecked(false);
			}
		}
	}

	/**
	 * Any selection, full or partial, is cleared by a click; only an empty selection selects
	 * everything. With 3 of 10 rows chosen, one click leaves none and a second selects all 10.
	 */
	private void toogleCheckAll() {
		if (installedAppListViewAdapter != null) {
			if (installedAppListViewAdapter.isAllItemsSelected()) {
				installedAppListViewAdapter.deselectAllItems();
				mCleanAllCheck.setChecked(false);
			} else if(installedAppListViewAdapter.hasItemSelected()){
				installedAppListViewAdapter.deselectAllItems();
				mCleanAllCheck.setChecked(false);
			}else {
				installedAppListViewAdapter.selectAllItems();
				mCleanAllCheck.setChecked(true);
			}
		}
	}

	/**
	 * Only the positive button selects the row and refreshes the checkbox and list; cancel leaves
	 * it unselected. The message text depends on the mode.
	 */
	void warningDeleteSMS(final AppInfo app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_sms_no_recommand);
		String appName = app.getAppName();
		if(isAutoSetting){
			builder.setMessage(appName + " " + getString(R.string.setting_sms_no_recommand_desc_auto));
		}else{
			builder.setMessage(appName + " " + getString(R.string.setting_sms_no_recommand_desc_widget));
		}
		
		builder.setPositiveButton(R.string.setting_sms_no_recommand_continue,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						app.setSelected(true);
						updateCheckAllButtonStatus();
						installedAppListViewAdapter
								.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();

	}
	
	/**
	 * Matches the four SMS package names built in getSMSItemsList; null is treated as not SMS.
	 */
	boolean isMMSItems(String packageName) {
		if (packageName == null)
			return false;

		if (packageName.equals("fkcom.android.sms.draft")) {
			return true;
		}

		if (packageName.equals("fkcom.android.sms.incoming")) {
			return true;
		}

		if (packageName.equals("fkcom.android.sms.sent")) {
			return true;
		}

		if (packageName.equals("fkcom.android.sms.failed")) {
			return true;
		}

		return false;
	}	

	/**
	 * Opens every group and sets the flag and button icon together, so toggleListView and the icon
	 * stay in step.
	 */
	void expandListView() {
		for (int i = 0; i < installedAppListViewAdapter.getGroupCount(); ++i) {
			installedAppListView.expandGroup(i);
		}
		mListExpanded = true;
		mSettingBtn.setImageResource(R.drawable.unfold_list);
	}

	void collapseListView() {
		for (int i = 0; i < this.installedAppListViewAdapter.getGroupCount(); ++i) {
			installedAppListView.collapseGroup(i);
		}
		mListExpanded = false;
		mSettingBtn.setImageResource(R.drawable.fold_list);
	}
	
	void toggleListView() {
		if (installedAppListView != null) {
			if (mListExpanded) {
				collapseListView();
			} else {
				expandListView();
			}
		}
	}
	
	/**
	 * The home button finishes without saving, so only the save button writes the selection.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			Log.d("home test", "back is clicked");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
