/*
 * Screen that lets the user pick what is cleared either by the automatic clear or by the widget
 * clear, based on the "isAuto" extra. onCreate loads the saved selection string for that mode into
 * oldPackageNames, and each list builder then marks items whose key appears in it. Items fall into
 * three groups (history, call log, SMS) and are shown in an expandable list; tapping toggles an
 * item, but unselected SMS items first show a confirmation dialog. The fire button joins the
 * selected keys with commas, saves them for the chosen mode and closes the screen.
 */
package mobi.rennovik.eraserpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import mobi.rennovik.common.app.AppInfo;

public class AutoCleanSetupActivity  extends SherlockFragmentActivity {
	private ExpandableListView installedAppListView;
	private SettingsExpandableListAdapter installedAppListViewAdapter;
	private Button mFireButton;
	private ImageButton mCleanAllCheck;
	private ImageButton mSettingBtn;
	/**
	 * Tracks whether the groups are currently expanded so that the list button can switch to the
	 * opposite state.
	 */
	boolean mListExpanded;
	/**
	 * True when the extra "isAuto" equals "1"; it decides which saved list is read, which one is
	 * written and which dialog text is shown.
	 */
	boolean isAutoSetting  = false;
	
	/**
	 * Comma-separated keys saved earlier for the current mode; the list builders read it, so it
	 * must be loaded before initListView runs.
	 */
	String oldPackageNames;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
  
          // The theme is set before super.onCreate so that it applies when the content view is
          // created.
          setTheme(R.style.Theme_VPI);
	      getSupportActionBar().setDisplayShowHomeEnabled(false);   
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
        
         
        String isAuto = getIntent().getStringExtra("isAuto");
        if(isAuto != null && isAuto.equals("1")){
        	isAutoSetting = true;
        }
        
        if(isAutoSetting){
        	getSupportActionBar().setTitle(R.string.setting_auto_clear_items_title);
        	// This must come before initListView, because every list builder checks items against
        	// oldPackageNames.
        	oldPackageNames = SettingActivity.getAutoClearPackageName(this);
        }else{
        	getSupportActionBar().setTitle(R.string.setting_widget_clear_items_title);
        	oldPackageNames = SettingActivity.getWidgetClearPackageName(this);
        }
        
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.setting_list_view);
        
      
        initListView();
        // Must follow initListView, because expanding needs the adapter and the list button that
        // initListView sets up.
        expandListView();        
    }  
    
    /**
     * Walks every group and appends the key of each selected item followed by a comma, then drops
     * the final comma; for example, selected "a" and "b" give "a,b," and then "a,b". It returns
     * null when nothing is selected.
     */
    String produceSavedString(){
    	String res = null;
    	int N =	installedAppListViewAdapter.getGroupCount();
    	StringBuilder  strBuild = new StringBuilder();
    	
    	for(int i = 0; i < N; i++){    		
    		ArrayList<AppInfo>   list = installedAppListViewAdapter.getGroup(i);
    		for(AppInfo info: list){
    			if(info.isSelected()){
    				strBuild.append(info.getPackageName());
    				strBuild.append(",");
    			}
    		}
    	}
    	
    	if(strBuild.length() > 0){
    		strBuild.deleteCharAt(strBuild.length()-1);
    		res =strBuild.toString();
    	}
    	
		
    	return res;
    }
    
    /**
     * Adds one selectable entry for each package name cached by HistoryLayout, using the installed
     * label and an icon loaded at the platform app icon size. A name that is no longer installed
     * throws NameNotFoundException and is skipped, so the list can be shorter than the cached
     * array.
     */
    void  getCachedSuggestApps( ArrayList<AppInfo> list){
    	String[]  pNames = HistoryLayout.getCachedPackageName(this);
    	if(null != pNames){
    		PackageManager pm = getPackageManager();
    		int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
			for(int i = 0; i < pNames.length; i++ ){
				try {
					String packageName = pNames[i];
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					String title = packageInfo.applicationInfo.loadLabel(pm).toString().trim();
					final AppInfo app = new AppInfo(packageName,title);
					
					
					app.loadIconFromPackageName(pm, size);
					if(SettingActivity.hasCachedPackageName(oldPackageNames, packageName)){
						app.setSelected(true);
					}
					list.add(app);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}				
			}
			
    		
    	}
    }
    
    /**
     * Returns a new list without the two browser package names; getHistoryItemsList then adds its
     * own single browser entry in their place.
     */
    ArrayList<AppInfo>   removeBrowerFromSuggestList(ArrayList<AppInfo>  list){
    	ArrayList<AppInfo> newList = new ArrayList<AppInfo>();
    	int N = list.size();
    	for(int i = 0; i < N; i++){
    		AppInfo info  = list.get(i);
    		if(!info.getPackageName().equals("com.google.android.browser") && 
    				!info.getPackageName().equals("com.android.browser")){
    			newList.add(info);	
    		}    		   		
    	}
    	return newList;
    }
    
    
    /**
     * Builds the history group in this order: the cache entry, the suggested apps with browsers
     * filtered out, one browser entry, and then the clipboard entry.
     */
    ArrayList  getHistoryItemsList(){
    	ArrayList<AppInfo>  list  = new ArrayList<AppInfo>();
    	
    	
    	Drawable loadIcon = getResources().getDrawable(R.drawable.ic_history_cache);
    	String title = getResources(). getString(R.string.caption_clear);
		final AppInfo appCache = new AppInfo(loadIcon, title);
		appCache.setPackageName("fkcom.android.cache");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.cache" )){
			appCache.setSelected(true);
		} 
		list.add(appCache);   	
		
		/*
		 * Add suggest recommand app here
		 */
		
		getCachedSuggestApps(list);
		list = removeBrowerFromSuggestList(list);

		
		PackageManager pm = getPackageManager();
		int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		String packageName = "com.google.android.browser";
		try {	
				title = getResources().getString(R.string.caption_browser);
				final AppInfo  appBrowser  = new AppInfo(getResources().getDrawable(R.drawable.ic_history_browser), title);				
				
				appBrowser.setPackageName(packageName);
				// The single browser entry stands for both browser package names, so it starts
				// selected if either one was saved.
				if(SettingActivity.hasCachedPackageName(oldPackageNames,packageName) 
						|| SettingActivity.hasCachedPackageName(oldPackageNames,  "com.android.browser")){
					appBrowser.setSelected(true);
				}				
				list.add(appBrowser);			
		} catch (Exception e) {}
		
		Drawable clipboardIcon = getResources().getDrawable(R.drawable.ic_history_clipboard);
    	String clipboardTitle = getResources(). getString(R.string.caption_clipboard);
		final AppInfo appClipboard = new AppInfo(clipboardIcon, clipboardTitle);
		appClipboard.setPackageName("fkcom.android.clipboard");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.clipboard" )){
			appClipboard.setSelected(true);
		} 
		list.add(appClipboard);   	
		
		
    	return list;
    }
    
    /**
     * Builds the SMS group in the order sent, incoming, draft and failed; each key is one of the
     * four that isMMSItems recognises.
     */
    ArrayList  getSMSItemsList(){
    	ArrayList<AppInfo>  list  = new ArrayList<AppInfo>();
     	Drawable smsfail = getResources().getDrawable(R.drawable.smsfail);
    	Drawable smsdraft = getResources().getDrawable(R.drawable.smsdraft );
    	Drawable smsreceived = getResources().getDrawable(R.drawable.smsreceived );
     	Drawable smssend = getResources().getDrawable(R.drawable.smssend );
    	
     	

    	final AppInfo  app = new AppInfo(smssend, this.getString(R.string.caption_sms_sent));
		app.setPackageName("fkcom.android.sms.sent");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.sms.sent")){
			app.setSelected(true);
		}
		list.add(app);	

    	final AppInfo  app1 = new AppInfo(smsreceived, this.getString(R.string.caption_sms_incoming));
		app1.setPackageName("fkcom.android.sms.incoming");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.sms.incoming")){
			app1.setSelected(true);
		}
		list.add(app1);	
		
    	final AppInfo  app2 = new AppInfo(smsdraft, this.getString(R.string.caption_sms_draft));
		app2.setPackageName("fkcom.android.sms.draft");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.sms.draft")){
			app2.setSelected(true);
		}
		list.add(app2);	
		     
    	final AppInfo app3  = new AppInfo(smsfail, this.getString(R.string.caption_sms_failed));
		app3.setPackageName("fkcom.android.sms.failed");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.sms.failed")){
			app3.setSelected(true);
		}
		list.add(app3);	   	
			
    	return list;
    }
    
    /**
     * Builds the call log group with four fixed entries, each starting selected when its key
     * appears in oldPackageNames.
     */
    ArrayList  getCalllogItemsList(){
    	ArrayList<AppInfo>  list  = new ArrayList<AppInfo>();
    	Drawable miss = getResources().getDrawable(R.drawable.miss);
    	Drawable frequently = getResources().getDrawable(R.drawable.frequent );
    	Drawable incoming = getResources().getDrawable(R.drawable.incoming );
    	Drawable outgoing = getResources().getDrawable(R.drawable.out );
    	
   	
    	final AppInfo  app = new AppInfo(frequently, this.getString(R.string.caption_favorites));
		app.setPackageName("fkcom.android.callog.frequently");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.callog.frequently")){
			app.setSelected(true);
		}
		list.add(app);	

    	
    	final AppInfo  app1 = new AppInfo(miss, this.getString(R.string.caption_calllog_missed));
		app1.setPackageName("fkcom.android.callog.missed");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.callog.missed")){
			app1.setSelected(true);
		}
		list.add(app1);	
		
    	final AppInfo  app2 = new AppInfo(incoming, this.getString(R.string.caption_calllog_incoming));
		app2.setPackageName("fkcom.android.callog.incoming");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.callog.incoming")){
			app2.setSelected(true);
		}
		list.add(app2);	
		     
    	final AppInfo app3  = new AppInfo(outgoing, this.getString(R.string.caption_calllog_outgoing));
		app3.setPackageName("fkcom.android.callog.outgoing");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.callog.outgoing")){
			app3.setSelected(true);
		}
		list.add(app3);	   	
		
		
    	return list; 	
    }
    
    /**
     * Builds a group with only the cache entry, using the same key as the first history item.
     */
    ArrayList  getCacheItemsList(){
    	ArrayList<AppInfo>  list  = new ArrayList<AppInfo>();
    	
    	
    	Drawable loadIcon = getResources().getDrawable(R.drawable.ic_history_cache);
		String title = getResources().getString(R.string.caption_clear);
		final AppInfo app = new AppInfo(loadIcon, title);
		app.setPackageName("fkcom.android.cache");
		if(SettingActivity.hasCachedPackageName(oldPackageNames,"fkcom.android.cache")){
			app.setSelected(true);
		}
		list.add(app);
		

    	return list;
    }
    
    
    void initListView(){
    	  mFireButton = (Button)findViewById(R.id.ButtonKillTask);
          mCleanAllCheck = (ImageButton)findViewById(R.id.ImageBtnSelectAll);          
          mSettingBtn = (ImageButton)findViewById(R.id.ButtonRefresh);
          
          mSettingBtn.setOnClickListener(new View.OnClickListener(){
              
              public void onClick(View v){
            	  toggleListView();
              }
          });
          // Saving happens only here; leaving the screen any other way discards changes to the
          // selection.
          mFireButton.setOnClickListener(new View.OnClickListener(){
              
              public void onClick(View v){
            	  
            	  String str = produceSavedString();
            	  if(isAutoSetting){
            		  SettingActivity.saveAutoClearPackageName(AutoCleanSetupActivity.this, str);
            	  }else{
            		  SettingActivity.saveWidgetClearPackageName(AutoCleanSetupActivity.this, str);
            	  }
            	  finish();
              }
          });
          
          mCleanAllCheck.setOnClickListener(new View.OnClickListener(){
              
              public void onClick(View v){
                  toogleCheckAll();
                  installedAppListViewAdapter.notifyDataSetChanged();                  
              }
          });
          
          installedAppListView = (ExpandableListView)findViewById(R.id.taskListview);
          installedAppListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			
			// Selecting an SMS item goes through warningDeleteSMS, which selects it only when the
			// user confirms; deselecting, and every other item, toggles at once and refreshes the
			// select-all icon.
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				AppInfo info = installedAppListViewAdapter.getChild(groupPosition, childPosition);
				if(isMMSItems(info.getPackageName()) && !info.isSelected() ){
					warningDeleteSMS(info);
				}else{
					info.setSelected(!info.isSelected());
					updateCheckAllButtonStatus();
					installedAppListViewAdapter.notifyDataSetChanged();
				}
				return true;
			}
          });
          
          
        
          // The order of the groups must match the order of the titles below, because the adapter
          // pairs them by index.
          ArrayList[] itemListArray = new ArrayList[] {
        		  getHistoryItemsList(), getCalllogItemsList(), getSMSItemsList(), 
          };
          
          String[] titles = new String[]{
        		  getString(R.string.divider_title_history),
        		  getString(R.string.divider_title_callog),
        		  getString(R.string.divider_title_mms),
          };
          installedAppListViewAdapter = new SettingsExpandableListAdapter(this, itemListArray, titles);
          installedAppListViewAdapter.setSettingMode(true);
          installedAppListView.setAdapter(installedAppListViewAdapter);
          
          updateCheckAllButtonStatus();         
    }
    
    /**
     * Shows one of three icons: all selected, some selected, or none selected.
     */
    private void updateCheckAllButtonStatus(){
        if(installedAppListViewAdapter != null){
            if(installedAppListViewAdapter.isAllItemsSelected()){                 
                mCleanAllCheck.setSelected(true);
                mCleanAllCheck.setImageResource(R.drawable.checkbox_all);
            }else if(installedAppListViewAdapter.hasItemSelected()){
                mCleanAllCheck.setSelected(false);
                mCleanAllCheck.setImageResource(R.drawable.checkbox_part);                     
            }else{
                mCleanAllCheck.setSelected(false);
                mCleanAllCheck.setImageResource(R.drawable.checkbox_no); 
            }
        }
    }
    
    /**
     * When every item or only some items are selected, this clears them all; only when none are
     * selected does it select everything. Bulk selection does not open the SMS warning dialog.
     */
    private void toogleCheckAll(){
        if(installedAppListViewAdapter != null){
            if(installedAppListViewAdapter.isAllItemsSelected()){
                installedAppListViewAdapter.deselectAllItems();
                mCleanAllCheck.setImageResource(R.drawable.checkbox_no); 
            }else if(installedAppListViewAdapter.hasItemSelected()){
                installedAppListViewAdapter.deselectAllItems();
                mCleanAllCheck.setImageResource(R.drawable.checkbox_no); 
            }else{
                installedAppListViewAdapter.selectAllItems();
                mCleanAllCheck.setImageResource(R.drawable.checkbox_all);
            }
        }
    }
    
   
    /**
     * The message is the item name followed by a mode-specific warning; only the positive button
     * selects the item, while cancel leaves it unselected.
     */
    void warningDeleteSMS(final AppInfo  app){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setTitle(R.string.setting_sms_no_recommand);
    	 String desc = app.getAppName();
    	 
    	 if(isAutoSetting){
   			 desc = desc + " " + getString(R.string.setting_sms_no_recommand_desc_auto);
    	 }else{
    		 desc = desc + " " + getString(R.string.setting_sms_no_recommand_desc_widget);
    	 }
   	    builder.setMessage(desc);
   	    

   	   builder.setPositiveButton(R.string.setting_sms_no_recommand_continue, new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			app.setSelected(true);
			updateCheckAllButtonStatus();
			installedAppListViewAdapter.notifyDataSetChanged();  
		}
	    });
   	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		
	 	    public void onClick(DialogInterface dialog, int which) {
	 	    }
	    });
   	    
   	    builder.show();
    }
    
    /**
     * True only for the four SMS keys; null gives false.
     */
    boolean  isMMSItems(String packageName){
    	boolean isMms = false;
    	
    	if(packageName != null ){
    		if(packageName.equals("fkcom.android.sms.draft")){
    			isMms = true;
    		}else  if(packageName.equals("fkcom.android.sms.incoming")){
    			isMms = true;
    		}else  if(packageName.equals("fkcom.android.sms.sent")){
    			isMms = true;
    		}else  if(packageName.equals("fkcom.android.sms.failed")){
    			isMms = true;
    		}
    	}
    	
    	return isMms;
    }
    
    void  expandListView(){
        for (int i = 0; i < installedAppListViewAdapter.getGroupCount(); i++) {
        	installedAppListView.expandGroup(i);
        }
        
        mListExpanded = true;
        
        // While expanded, the button shows the unfold icon; collapseListView switches it to the
        // fold icon.
        mSettingBtn.setImageResource(R.drawable.unfold_list);
    }
    
    void  collapseListView(){
        for (int i = 0; i < installedAppListViewAdapter.getGroupCount(); i++) {
        	installedAppListView.collapseGroup(i);
        }
        mListExpanded = false;        
        mSettingBtn.setImageResource(R.drawable.fold_list);
    }
    
    void  toggleListView(){
        if(installedAppListView != null){
        	if(mListExpanded){
        		collapseListView();
        	}else{
        		expandListView();
        	}
        }
    }
    
    
    /**
     * The home button closes the screen without saving the selection.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    }
		return super.onOptionsItemSelected(item);
	} 
}
