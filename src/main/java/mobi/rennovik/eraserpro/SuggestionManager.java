/*
 * Finds and erases traces of use on the device: the recent-search suggestions that other apps
 * expose through their content providers, browser history, the clipboard, contact usage counts,
 * call log entries and SMS/MMS messages; it also opens other apps' settings screens. The instance
 * part is a shared object holding a Context and a Callbacks listener. refreshHistoryRecordsThread
 * starts a worker thread that runs refreshHistoryRecords. That method queries each provider of
 * each app through getSugguestHistory, filters and merges the results, stores them in the AppInfo
 * and reports it, and refreshBrowser then reports visited URLs. The static erase methods each take
 * a Context and mostly return false for a null context or a caught exception.
 */
package mobi.rennovik.eraserpro;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import mobi.rennovik.common.app.AppInfo;

public class SuggestionManager {

	/**
	 * One shared instance; getSuggestionManagerInstance rebinds its context on every non-null
	 * call, so it works with the most recently supplied Context.
	 */
	static SuggestionManager mInstance;
	
	Context mContext;
	
	/**
	 * Listener set through ChangeCallBack; it may be null, and each use checks for null first.
	 */
	Callbacks mCallback;
	
	/**
	 * A null context returns null and leaves any existing instance and its context untouched.
	 */
	public static SuggestionManager getSuggestionManagerInstance(Context ctx){
		if (ctx == null) {
			return null;
		}
		if(mInstance != null){
			mInstance.mContext = ctx;
		} else {
			mInstance = new SuggestionManager(ctx);
		}
		return mInstance;
	}
	
	/**
	 * These are called on the worker thread started by refreshHistoryRecordsThread:
	 * reportRefreshSuggestion once per app with results, then finishedRefreshSuggestion, then
	 * finishedBrowserHistory, which receives null when the browser lookup failed.
	 */
	public interface Callbacks{
		public void finishedBrowserHistory(String[] records);
		public void finishedRefreshSuggestion();
		public void reportRefreshSuggestion(AppInfo info);
	}
	
	private SuggestionManager(Context ctx) {
		mContext = ctx;
	}
	
	public void ChangeCallBack(Callbacks callback){
		mCallback = callback;
	}
	
	/**
	 * Drops null and empty entries and keeps the order of the rest. Returns null for null or empty
	 * input or when nothing remains, and returns the same array when every entry survives.
	 * Example: {"a", null, "", "b"} gives count 2 and a new array {"a", "b"}.
	 */
	String[] filterSugguestResults(String[] history) {
		if (history == null || history.length == 0) {
			return null;
		}
		int count = 0;
		for (int i = 0; i < history.length; i++) {
			if (history[i] != null && history[i].length() > 0) {
				count++;
			}
		}
		if (count > 0) {
			if (count == history.length) {
				return history;
			}
			String[] temp = new String[count];
			{
				int needIndex = 0;
				int i=0; 
				int N = history.length;
				for(;i<N;i++){
					if (history[i] != null && history[i].length() > 0) {
						temp[needIndex++] = history[i];
					}
				}
			}
			return temp;
		} else {
			return null;
		}
	}
	
	/**
	 * When the AppInfo names an authority, only that provider's suggestions are cleared. Otherwise
	 * each provider the package declares is cleared in turn, and a failure on one does not stop
	 * the rest. An unknown package or a null providers array throws inside the first try, and the
	 * method returns without clearing anything.
	 */
	void deleteSugguest(AppInfo info) {
		String aut = info.getSugguestAuthority();
		if (aut != null) {
			SearchRecentSuggestions sugg = new SearchRecentSuggestions(mContext,
					aut,
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			sugg.clearHistory();
		} else if(info.getPackageName() != null){
			ProviderInfo[] providers;
			int N;
			 try {
		            PackageManager pm =  mContext.getPackageManager();
		            PackageInfo packageInfo = pm.getPackageInfo(info.getPackageName(), PackageManager.GET_PROVIDERS);
		            
		            providers = packageInfo.providers;
		            N = providers.length;
		            ArrayList<String[]> sugguestList = new ArrayList<String[]>();
	        } catch (Exception e) {
	        	return;
	        }
			
			for(int i=0; i<N; i++){
				try {
					SearchRecentSuggestions sugg = new SearchRecentSuggestions(mContext,
							providers[i].authority,
							SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
					sugg.clearHistory();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Goes on only when the provider reports the search-suggestion MIME type for its
	 * search_suggest_query path. It then reads one query string per row into an array sized by the
	 * cursor count and passes that array through filterSugguestResults. Returns null for a missing
	 * provider, a wrong type, a null cursor, no rows, a missing column or any exception.
	 */
	String[] getSugguestHistory(String authority){
		 Uri sugguestUri = Uri.parse("content://"+authority+"/search_suggest_query");
		 ContentResolver cr = mContext.getContentResolver();
		 
		 try {
			 	String type = cr.getType(sugguestUri);
			 	
			 	if (type != null && type.equalsIgnoreCase(SearchManager.SUGGEST_MIME_TYPE)){
			 		try {
						Cursor cursor = cr.query(sugguestUri, 
								new String[] { 
				     		  "_id",
				     		  "query AS " + SearchManager.SUGGEST_COLUMN_QUERY
				     	      }, 
				     	    null,   //selection
				     	    new String[]{ "" }, //selectionArgs
				     	    null);//sortOrder
			 			
			 			if(cursor == null){
			 				return null;
			 			}
			 			// The alias in the projection lets the column be found under the
			 			// SearchManager name; a result of -1 means the provider lacks it, and the
			 			// method returns null.
			 			int cIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
			 			try {
			 				if (cursor.moveToFirst() && cIndex >= 0){
			 					int N = cursor.getCount();
			 					String[] sugguests= new String[N];
			 					int needIndex=0;
			 					// moveToFirst has already placed the cursor on row 0, so the loop
			 					// reads before it advances and stops when moveToNext fails.
			 					while(true){
			 						String sugguest = cursor.getString(cIndex);
			 						sugguests[needIndex++] = sugguest;
			 						if(!cursor.moveToNext()){
			 							break;
			 						}
			 					}
			 					return filterSugguestResults(sugguests);
			 				}
			 			} finally {
			 				// The cursor is closed here on every path out of the read, including
			 				// the early return of the filtered array.
			 				cursor.close();
			 			}
			 		} catch (Exception e) {
			 			//we know its a SUGGEST_MIME_TYPE but there is an uri path exception
			 			return null;
			    	}
			 	}

		 } catch (IllegalArgumentException e) {
			 //there is no such sugguestUri
		 } catch (Exception e) {
		 }
		 return null;
	}
	
	/**
	 * Concatenates the arrays in list order. A one-element list returns that array itself without
	 * copying. Example: {"a"} and {"b","c"} give N = 3 and {"a","b","c"}.
	 */
	String[] mergeHistoryForList(ArrayList<String[]> sugguestList) {
		String[] names;
		if (sugguestList.size() == 1) {
			names = sugguestList.get(0);
		} else {
			int N = 0;
			for(String[] list : sugguestList){
				N += list.length;
			}
			names = new String[N];
			int nameIndex=0;
			for(String[] list : sugguestList){
				int M = list.length;
				for(int j=0;j<M;j++){
					names[nameIndex++] = list[j];
				}
			}
		}
		return names;
	}
	
	/**
	 * A failure on one app, such as an unknown package or a package with no providers, is printed,
	 * and the loop goes on to the next app.
	 */
	void refreshHistoryRecords(ArrayList<AppInfo> list){
		PackageManager pm = mContext.getPackageManager();
        
        for(AppInfo info : list){
        	try {
	            PackageInfo packageInfo = pm.getPackageInfo(info.getPackageName(), PackageManager.GET_PROVIDERS);
	            
	            ProviderInfo[] providers = packageInfo.providers;
	            final int N = providers.length;
	            ArrayList<String[]> sugguestList = new ArrayList<String[]>();
	            
	            for(int i=0; i<N; i++){
	            	String[] sugguest = getSugguestHistory(providers[i].authority);
	            	if(sugguest != null && sugguest.length>0){
	            		sugguestList.add(sugguest); 
	            	}
	            }
	            
	            // Apps whose providers gave no suggestions keep their old data and are not
	            // reported.
	            if (sugguestList.size() > 0) {
	            	String[] names = mergeHistoryForList(sugguestList);
	            	info.setAppInfoData(names);
	            	// The count is the merged length, so the same string returned by two providers
	            	// is counted twice.
	            	info.setDetailsCount(names.length);
	            	
	            	if(mCallback != null){
	                	mCallback.reportRefreshSuggestion(info);
		            }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
	}
	
	/**
	 * A null list does nothing and fires no callbacks. Otherwise the suggestion refresh, its
	 * finished signal and the browser lookup run in that order on one thread.
	 */
	void refreshHistoryRecordsThread(final ArrayList<AppInfo> list){
		if(list == null){
			return;
		}
		
		Thread ckThread = new Thread(null, new Runnable(){
			@Override
			public void run() {
				refreshHistoryRecords(list);
				if(mCallback != null){
            		mCallback.finishedRefreshSuggestion();
            	}
				refreshBrowser();
			}
		}, "DoJob");
		ckThread.start();
	}
	
	/**
	 * Looks up Browser.getVisitedHistory by reflection. The invoke target is ignored for a static
	 * method. Any failure, including a platform without that method, leaves urls null, and that
	 * null is what the callback receives.
	 */
	void refreshBrowser(){
		 String[] urls = null;
        try {
            Method method = Browser.class.getMethod("getVisitedHistory",
                    new Class[] { ContentResolver.class });
            
            method.setAccessible(true);
            urls = (String[]) method.invoke(Browser.class, mContext.getContentResolver());
        } catch (Exception ex) {
            urls = null;
        }
        
        if(mCallback != null){
        	mCallback.finishedBrowserHistory(urls);
        }
	}
	
	/**
	 * Needs no instance, but covers only the authority case; with no authority it clears nothing.
	 */
	static void deleteSugguest(Context ctx, AppInfo info) {
		String aut = info.getSugguestAuthority();
		if (aut != null) {
			SearchRecentSuggestions sugg = new SearchRecentSuggestions(ctx,
					aut,
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			sugg.clearHistory();
		}
	}
	
	/**
	 * Starts one fixed explicit activity in another package. Nothing is caught here, so if that
	 * activity is absent, startActivity's exception reaches the caller.
	 */
	static void callGoogleSettings(Context ctx){
		 Intent i = new Intent();
		 i.setComponent(new ComponentName("com.google.android.gms",
                         "com.google.android.gms.common.settings.GoogleSettingsActivity"));
		 i.setAction("android.intent.action.MAIN");
		 i.addCategory("android.intent.category.LAUNCHER");
		 ctx.startActivity(i);
	}
	
	static void callDownloads(Context ctx){
		String packageName = "com.android.providers.downloads.ui";
		Utils.switchToPackage(ctx, packageName);
	}
	
	/**
	 * Returns true once startActivity returns, and false for a null context or when no activity
	 * handles the action.
	 */
	static boolean callQuickSearchSetting(Context ctx){
		
		 if(ctx == null){
			 return false;
		 }
		 try {
			 Intent i = new Intent("android.search.action.SEARCH_SETTINGS");
			 i.addCategory("android.intent.category.DEFAULT");
			 ctx.startActivity(i);
			 return true;
		 } catch (Exception e) {
			 return false;
		 }
	 }
	
	/**
	 * Opens the history page in one fixed browser package; if that package is missing, the
	 * ActivityNotFoundException is swallowed and nothing happens.
	 */
	static void callChromeHistory(Context ctx){
		String packageName = "com.android.chrome";
		Intent i= new Intent("android.intent.action.VIEW");
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setData(Uri.parse("about://history"));
		i.setPackage(packageName);
		try {
			ctx.startActivity(i);
			
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Picks the target by the installed version code: below 2214 one settings activity, 2214 to
	 * 2999 another, 3000 and up an implicit network-usage intent limited to that package. Example:
	 * code 2500 selects the second activity. Any exception gives false.
	 */
	static boolean callYouTubeSearchSetting(Context ctx){
		if(ctx == null){
			return false;
		}
		try {			
			String packageName = "com.google.android.youtube";
			
			if(Utils.getPackageVersionCode(ctx,packageName) < 3000){
				Intent i = new Intent();
				
				ComponentName component = null;
				if(Utils.getPackageVersionCode(ctx,packageName) < 2214){
					component = new ComponentName(packageName, "com.google.android.youtube.SettingsActivity");
				} else {
					component = new ComponentName(packageName, "com.google.android.youtube.app.froyo.phone.SettingsActivity");
				}
				i.setComponent(component);
	            i.addCategory("android.intent.category.DEVELOPMENT_PREFERENCE");
	            ctx.startActivity(i);
	            return true;
			} else {
				
				Intent i = new Intent("android.intent.action.MANAGE_NETWORK_USAGE");
            	i.setPackage(packageName);
				i.addCategory("android.intent.category.DEFAULT");
				ctx.startActivity(i);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	 }

	/**
	 * Searches are cleared before history; if clearing history then throws, the searches stay
	 * cleared but false is returned.
	 */
	static boolean deleteBrowserHistory(Context ctx){
		if(ctx != null){
			try {
				Browser.clearSearches(ctx.getContentResolver());
				Browser.clearHistory(ctx.getContentResolver());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Setting empty text replaces the current clip through the text-only clipboard API.
	 */
	static boolean deleteClipboard(Context ctx){
		if(ctx != null){
			try {
				ClipboardManager cmb = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText("");
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * On DONUT and earlier, collects the IDs of people with a nonzero contact count or
	 * last-contact time and resets both fields one contact at a time. Later versions do one bulk
	 * update that resets times_contacted where it is above zero, then a delete on the usage path.
	 * Any exception gives false.
	 */
	static boolean deleteFrequentlyCalled(Context ctx){
		if(ctx == null){
			return false;
		}
		try {
			if(Utils.getSDKVersionNumber() <= Build.VERSION_CODES.DONUT){
				//The where clause filter entries that have been used as least once.
				String where = "times_contacted > 0 OR last_time_contacted != 0";

				Uri uri = Contacts.People.CONTENT_URI;
				String[] projection = { Contacts.People._ID };
				Cursor currentContact = ctx.getContentResolver().query(uri, projection, where, null, null); 
				//get all contact IDs
				
				ArrayList<Integer> fList = new ArrayList<Integer>();
				
				try {
					// A null cursor throws here and is caught by the outer catch, which returns
					// false.
					while (currentContact.moveToNext()) {
						final int columnIndex = currentContact.getColumnIndex(Contacts.People._ID);
						final int frequentContactID = currentContact.getInt(columnIndex);
						fList.add(frequentContactID);						
					}
				} finally {
					currentContact.close();
				} 
				
				int fSize = fList.size();
				//delete frequently contacted records
				for(int i=0; i<fSize; i++){
					Uri contactUri = Uri.withAppendedPath(uri, fList.get(i).toString());
					ContentValues values = new ContentValues();
	            	values.clear();
	            	values.put(Contacts.People.TIMES_CONTACTED, 0);
					values.put(Contacts.People.LAST_TIME_CONTACTED, 0);
	            	ctx.getContentResolver().update(contactUri, values, null, null);
				}
				fList.clear();
			} else {
				Uri uri = Uri.parse("content://com.android.contacts/contacts");
				ContentValues values = new ContentValues();
            	values.clear();
            	values.put(Contacts.People.TIMES_CONTACTED, 0);
            	ctx.getContentResolver().update(uri, values, Contacts.People.TIMES_CONTACTED + ">0", null);
				
				ctx.getContentResolver().delete(Uri.parse("content://com.android.contacts/contacts/delete_usage"), null, null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns true whenever the delete runs without error, even when no incoming entries existed.
	 */
	static boolean deleteIncomingCalllog(Context ctx){
		if(ctx== null){
			return false;
		}
		try {
			//Only entries of incoming calls.
			String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE;
			Uri uri = CallLog.Calls.CONTENT_URI;
			ctx.getContentResolver().delete(uri, where, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * As with incoming calls, true means only that the delete ran without error.
	 */
	static boolean deleteOutgoingCalllog(Context ctx){
		if(ctx == null){
			return false;
		}
		try {
			//Only entries of outgoing calls.
			String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE;
			Uri uri = CallLog.Calls.CONTENT_URI;
			ctx.getContentResolver().delete(uri, where, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * As with incoming calls, true means only that the delete ran without error.
	 */
	static boolean deleteMissedCalllog(Context ctx){
		if(ctx == null){
			return false;
		}
		try {
			//Only entries of missed calls.
			String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE;
			Uri uri = CallLog.Calls.CONTENT_URI;
			ctx.getContentResolver().delete(uri, where, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	public static final Uri DRAFT_URI = Uri.parse("content://sms/draft");
	public static final Uri SENT_URI = Uri.parse("content://sms/sent");
	public static final Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
	public static final Uri UNDELIVERED = Uri.parse("content://sms/undelivered");
	public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	public static final Uri FAILED_URI = Uri.parse("content://sms/failed");
	
	public static final Uri MMS_DRAFT_URI = Uri.parse("content://mms/drafts");
	public static final Uri MMS_SENT_URI = Uri.parse("content://mms/sent");
	public static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");
	public static final Uri MMS_FAILED_URI = Uri.parse("content://mms/outbox");
	
	public static final Uri sAllThreadsUri =
	Uri.parse("content://mms-sms/conversations");
	
	void deleteAllMMSWrapper(){
		
	}
	
	/**
	 * Deletes every SMS, then every MMS, with the same filter. Above DONUT, locked messages are
	 * spared unless the setting allows deleting them. notifyChange follows each delete so that
	 * observers reload. If the SMS delete throws, MMS is not tried and false is returned.
	 */
	static boolean deleteAllMMS(Context ctx){
		
		boolean result = false;
		
		if(ctx == null){
			return result;
		}
		
		try {
			
			String where = null;
			
			if(Utils.getSDKVersionNumber() > Build.VERSION_CODES.DONUT && 
					!SettingActivity.enableDelLockedSMS(ctx)){
				where = "locked=0";
			}
			
			ctx.getContentResolver().delete(SMS_CONTENT_URI, where, null);
			
			ctx.getContentResolver().notifyChange(SMS_CONTENT_URI, null);
			
			ctx.getContentResolver().delete(MMS_CONTENT_URI, where, null);
			
			ctx.getContentResolver().notifyChange(MMS_CONTENT_URI, null);
			
			result = true;
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Queries message IDs in the given folder and deletes each one by ID on the base SMS or MMS
	 * URI. Errors inside either loop are swallowed and stop only that loop, so true is still
	 * returned. Only null arguments or a failing query give false.
	 */
	static boolean deleteSMSForURI(Context ctx, Uri smsUri, Uri mmsUri){
		
		boolean result = false;
		
		
		if(ctx == null){
			return result;
		}
		
		if(smsUri == null){
			return result;
		}
		
		if(mmsUri == null){
			return result;
		}
		
		try {
			
			String where = null;
			
			if(Utils.getSDKVersionNumber() > Build.VERSION_CODES.DONUT && 
					!SettingActivity.enableDelLockedSMS(ctx)){
				where = "locked=0";
			}
			
			
			// The same locked filter as deleteAllMMS applies here, so locked messages survive
			// unless the setting permits their deletion.
			Cursor cursor = ctx.getContentResolver().query(smsUri,
	 				 new String[] {
	 				 "_id"
	 				 },
	 				 where,
	 				 null,
	 				 null
	 		 		);
			try {
				while (cursor.moveToNext()) {
					long msgId = cursor.getLong(0);
					Uri thisMsg = ContentUris.withAppendedId(SMS_CONTENT_URI, msgId);
					ctx.getContentResolver().delete(thisMsg, null, null);
		        }
			} catch (Exception e) {
			} finally {
				// If the query returned null, moveToNext already threw into the empty catch, and
				// this check avoids a second NullPointerException.
				if (cursor != null) {
					cursor.close();
				}
			}
			
			cursor = ctx.getContentResolver().query(mmsUri,
	 				 new String[] {
					 "_id"
	 				 },
	 				 where,
	 				 null,
	 				 null
		 		);
			try {
				while (cursor.moveToNext()) {
					long msgId = cursor.getLong(0);
					Uri thisMsg = ContentUris.withAppendedId(MMS_CONTENT_URI, msgId);
					ctx.getContentResolver().delete(thisMsg, null, null);
		        }
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			result = true;
		} catch (Exception e) {
			
		}
		return result;
	}
	
	
	/**
	 * The first call's result is ignored; the return value reflects only the undelivered pass. The
	 * same MMS folder is swept in both calls, so the second sweep finds only what the first left.
	 */
	static boolean deleteFailedSMS(Context ctx){
		if(ctx == null){
			return false;
		}
		deleteSMSForURI(ctx, FAILED_URI, MMS_FAILED_URI);
		return deleteSMSForURI(ctx, UNDELIVERED, MMS_FAILED_URI);
	}

	
	/**
	 * The sent pass result is ignored; the returned value comes from the outbox pass, which sweeps
	 * the sent MMS folder again.
	 */
	static boolean deleteSentSMS(Context ctx){
		if(ctx == null){
			return false;
		}
		deleteSMSForURI(ctx, SENT_URI, MMS_SENT_URI);
		return deleteSMSForURI(ctx, OUTBOX_URI, MMS_SENT_URI);
	}
	
	static boolean deleteIncomingSMS(Context ctx){
		if(ctx == null){
			return false;
		}
		return deleteSMSForURI(ctx, INBOX_URI, MMS_INBOX_URI);
	}
	
	static boolean deleteDraftSMS(Context ctx){
		if(ctx == null){
			return false;
		}
		return deleteSMSForURI(ctx, DRAFT_URI, MMS_DRAFT_URI);
	}
	
	
}
