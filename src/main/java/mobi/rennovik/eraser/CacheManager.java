/*
 * Measures the total cache size of launchable apps and frees cache storage, using hidden
 * PackageManager methods found by reflection. A fetch builds a queue of package names, then
 * getPackageCacheSizeIter takes one name at a time and requests its stats. Each StatsObserver
 * callback adds to mCacheSizeTotal and calls the iterator again, so requests are chained one after
 * another until the queue is empty and finishedFetchCacheSize reports the total. isGettingCache
 * and mGetCacheInterupted, shared by these steps, block a second fetch and let
 * interruptGetCacheSize end a running one. Cleaning empties per-app external cache folders, then
 * asks the system to free storage three times, waiting for each answer.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

	static CacheManager mInstance; 
	/**
	 * Returns one shared instance. A later call with a non-null context swaps in that context but
	 * keeps the size method already resolved; a null context returns null without touching the
	 * instance.
	 */
	public static CacheManager getCacheManagerInstance(Context context){
		if(context == null)
			return null;
		
		if (mInstance != null){
			mInstance.mContext = context;
			return mInstance;
		}
		mInstance = new CacheManager(context);
		
		return mInstance;
	}
	
	Context mContext;
	Method GetPackageSizeMethod;		
	Callbacks mCallback;
	
	/**
	 * True when the three-argument getPackageSizeInfo was found; it selects the invoke arguments
	 * here and the 100 KB threshold in StatsObserver.
	 */
	boolean mNewApi = false;
	/**
	 * Queue of package names, consumed from the front by getPackageCacheSizeIter.
	 */
	List<String> mPackageNameList = null;
	long mCacheSizeTotal = 0;
	boolean isGettingCache = false;
	
	/*
	 * callback for size fetching process
	 */
	public interface Callbacks{
		void finishedFetchCacheSize(long size);
		void reportFetchingCacheSize(long size);
	}
	
	public void ChangeCallBack(Callbacks callback){
		mCallback = callback;
	}
	
	private CacheManager(Context context){
		
		mContext = context;
		InitGetPackageSizeMethod();
	}
	
	/*
	 * Init method for get package cache size
	 */
	void InitGetPackageSizeMethod(){
		// Tries the two-argument signature first and, only if that is missing, the one with an
		// extra int. When neither exists the field stays null, every invoke throws into the catch
		// in getPackageCacheSizeItem, and a fetch ends with a total of 0.
		if (this.GetPackageSizeMethod == null)
		{
			Class pmClass = mContext.getPackageManager().getClass();
			Method localMethod;
			try 
			{
				localMethod = pmClass.getDeclaredMethod("getPackageSizeInfo", new Class[] { String.class, 
						Class.forName("android.content.pm.IPackageStatsObserver") }); 
				localMethod.setAccessible(true);
				this.GetPackageSizeMethod = localMethod;
				mNewApi = false;
			}
			catch (Exception localException) {}
		}
		
		if (GetPackageSizeMethod == null)
		{
			Class pmClass = mContext.getPackageManager().getClass();
			Method localMethod;
			try 
			{
				localMethod = pmClass.getDeclaredMethod("getPackageSizeInfo", new Class[] { String.class, int.class,
						Class.forName("android.content.pm.IPackageStatsObserver") });
				localMethod.setAccessible(true);
				this.GetPackageSizeMethod = localMethod;
				mNewApi = true;
			}
			catch (Exception localException) {}
		}
	}
	
	/*
	 * call method to get package size as async, after this function returns
	 * StatsObserver.onGetStatsCompleted will be called.
	 */
	void getPackageCacheSizeItem(String packageName){
		StatsObserver observer = new StatsObserver(mContext);
		
		if (mNewApi)
		{
			try 
			{
				PackageManager pm = mContext.getPackageManager();
				GetPackageSizeMethod.invoke(pm, new Object[] { packageName, 0, observer });
			} 
			catch (Exception localException) {
				// no callback will come: the next package is asked for at once
				getPackageCacheSizeIter();
			};
		}
		else
		{
			try 
			{
				PackageManager pm = mContext.getPackageManager();
				GetPackageSizeMethod.invoke(pm, new Object[] {packageName,  observer });
			} 
			catch (Exception localException) {
				getPackageCacheSizeIter();
			};
		}
	}
	
	/*
	 * work method to get cache size of all packages
	 */
	void getCacheSizeWorker(){
		// The total is reset on each start, but a list left from before is reused as is; it is
		// refilled only when null or empty.
		mCacheSizeTotal = 0;
		
		// An interrupted run empties the list, so it is rebuilt with one entry per launcher
		// activity, and a package can appear more than once.
		if (mPackageNameList == null || mPackageNameList.size() == 0){
			Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			mPackageNameList = new ArrayList<String>();

			List<ResolveInfo> appActivities = mContext.getPackageManager()
					.queryIntentActivities(mainIntent, 0);

			for (ResolveInfo info : appActivities) {
				mPackageNameList.add(info.activityInfo.packageName);
			}							
		}
        
        if (mPackageNameList != null && mPackageNameList.size() > 0) {
        	isGettingCache = true;
        	getPackageCacheSizeIter();
		}
	}
	
	/*
	 * work method to get cache size of all packages
	 */
	void getCacheSizeThread(){
		
		// While a fetch is in progress no second chain is started; the running one is left to
		// finish.
		if(isGettingCache) return;
		InitGetPackageSizeMethod();
		getCacheSizeWorker();
	}
	
	private boolean mGetCacheInterupted;
	/**
	 * The flag is only checked at the next iteration step, so the fetch stops after the pending
	 * callback arrives. It is set only while a fetch runs, so it can't stop a later one.
	 */
	void interruptGetCacheSize(){
		mGetCacheInterupted = isGettingCache;
		isGettingCache = false;
	}
	
	/*
	 * iterator method for getting package cache size
	 */
	void getPackageCacheSizeIter(){
		if (mGetCacheInterupted)
		{
			// Consumes the interrupt and the rest of the list so the next fetch starts fresh.
			mGetCacheInterupted = false;
			isGettingCache = false;
			mPackageNameList.clear();
			return;
		}
		
        if (mPackageNameList != null && mPackageNameList.size() > 0) {
        	// Progress is reported when the remaining count, before removal, is a multiple of 10:
        	// with 25 queued it fires when 20 and when 10 remain, and never once fewer than 10
        	// remain.
        	if (mPackageNameList.size() % 10 == 0)
        	{
        		if (mCallback != null){
        			mCallback.reportFetchingCacheSize(mCacheSizeTotal);
        		}
        	}
        	String packageName = mPackageNameList.get(0);
        	mPackageNameList.remove(0);
        	
        	
        	
        	if (packageName != null)
        		getPackageCacheSizeItem(packageName);       	
		}
        else
        {
        	// finished
        	if (mCallback != null){
    			mCallback.finishedFetchCacheSize(mCacheSizeTotal);
    		}
        	isGettingCache = false;
        }
	}
	
	class StatsObserver extends IPackageStatsObserver.Stub{
		Context mContext;		
		StatsObserver(Context context){
			mContext = context;
		}
		
		@Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// Cache bytes for one package; externalCacheSize is added only when
			// Utils.isGEAndroidV30() returns true.
			long cacheSize = pStats.cacheSize;
			if (Utils.isGEAndroidV30()){
				cacheSize += pStats.externalCacheSize;
			}
			// With the three-argument method, caches under 102400 bytes are not counted: a 50 KB
			// cache adds nothing, while a 200 KB one adds its full size. The two-argument method
			// counts every size.
			if (!mNewApi || cacheSize >= 100 * 1024){
				mCacheSizeTotal += cacheSize;
			}
			// Calling the iterator here is what advances the queue; without it the fetch would
			// stop after one package.
			getPackageCacheSizeIter();
		}
	}
	
	void deleteCacheThread(){
		// Stops a running size fetch, so no new size request starts after the pending one, then
		// runs deleteCache on its own thread because it blocks while waiting.
		interruptGetCacheSize();
		new Thread(null, new Runnable() {
			
			@Override
			public void run() {
				deleteCache(mContext);
			}
		}, "DoJob").start();
	}
	
	
	public static boolean isSDCardMounted(Context context) {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/*
	 * delete external cache files of all apps
	 */
	static void deleteExternalCache(Context context){
		if (isSDCardMounted(context))
		{
			File externalDirectory = Environment.getExternalStorageDirectory();
			if (externalDirectory == null)
				return;
			
			// Each folder under Android/data on external storage is visited and only its cache
			// subfolder is emptied; an error in one folder is swallowed so the loop goes on.
			String path = externalDirectory.getAbsolutePath() + "/Android/data/";
			File dataDir = new File(path);
			if (dataDir.exists()){
				final File[] files = dataDir.listFiles();
				if (files == null) return;
				
				for (File file: files){
					if (file.isDirectory()){
						String cachePath = file.getAbsolutePath() + "/cache/";
						Log.d("CacheClean", cachePath);
						File cacheDir = new File(cachePath);
						if (cacheDir.exists()){
							try 
							{
								Utils.deleteFilesInDirectory(cacheDir);
							} 
							catch (Exception localException) {}
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Written from the observer callback and polled by deleteCache's loops; volatile makes the
	 * write visible to the polling thread.
	 */
	static volatile boolean clearCacheResult;
	static public boolean deleteCache(Context context){
		if (context == null)
			return false;
		
		deleteExternalCache(context);
		try {
			// Failing to find freeStorageAndNotify makes the method return false; once it is
			// found, the method returns true whatever each call reports.
			Class<?> localClass = Class.forName("android.content.pm.PackageManager");
			
			Method localMethod2 =  localClass.getDeclaredMethod("freeStorageAndNotify", new Class[] {Long.TYPE, 
					Class.forName("android.content.pm.IPackageDataObserver")}) ;
			
			localMethod2.setAccessible(true);
			
			// Each of the three requests follows the same pattern: clear the flag, invoke, and
			// sleep in 10 ms steps until the observer or a failed invoke sets it, so the calls run
			// strictly in sequence. The amounts grow from 2147483647 to 20 and then 200 times
			// that, computed as long so they don't overflow.
			clearCacheResult = false;
			IPackageDataObserver.Stub observer = new RemoveObserver();			
			try 
			{
				Long caheSize = 2147483647L;
				localMethod2.invoke(context.getPackageManager(), new Object[] {caheSize, observer});
			}
			catch (Exception e)
			{
				clearCacheResult = true;
			}
			while(!clearCacheResult){
				Thread.sleep(10);
			}
			
			clearCacheResult = false;
			try 
			{
				Long caheSize = 2147483647L;
				caheSize = caheSize * 20;
				localMethod2.invoke(context.getPackageManager(), new Object[] {caheSize, observer});			
			}
			catch (Exception e)
			{
				clearCacheResult = true;
			}
			while(!clearCacheResult){
				Thread.sleep(10);
			}
			
			clearCacheResult = false;
			try 
			{
				Long caheSize = 2147483647L;
				caheSize = caheSize * 200;
				localMethod2.invoke(context.getPackageManager(), new Object[] {caheSize, observer});			
			}
			catch (Exception e)
			{
				clearCacheResult = true;
			}
			while(!clearCacheResult){
				Thread.sleep(10);
			}
		} 
		catch (Exception localException) 
		{
			return false;
		} 
		
		return true;
	}
	
	/**
	 * One instance serves all three requests; any completion, successful or not, only sets the
	 * flag.
	 */
	static class RemoveObserver extends IPackageDataObserver.Stub {
		@Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
			clearCacheResult = true;
		}
	}
}
