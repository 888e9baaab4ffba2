/*
 * Sums the cache size of every app with a launcher activity, and asks the system to free storage
 * so app caches are cleared, both through hidden PackageManager methods looked up by reflection.
 * The size walk is a chain: getCacheSizeWorker fills a package list, getPackageCacheSizeIter takes
 * its head and queries it, and the StatsObserver callback adds the result to mCacheSizeTotal and
 * calls the iterator again, so only one query is in flight at a time. Callbacks get a running
 * total every ten packages and the final total once the list runs out. One shared instance is
 * handed out, and deleteCacheThread stops any walk before clearing on a new thread.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {
	
	/**
	 * Receives progress: reportFetchingCacheSize gets the total so far, and finishedFetchCacheSize
	 * gets the sum over all packages.
	 */
	public interface Callbacks {
		void reportFetchingCacheSize(long cacheSize);
		void finishedFetchCacheSize(long cacheSize);
	}
	 
	Method GetPackageSizeMethod;
	
	/**
	 * Ends the polling loops in deleteCache; the observer writes it while the polling thread reads
	 * it, hence volatile.
	 */
	static volatile boolean clearCacheResult = false;
	
	static class DeleteObserver extends IPackageDataObserver.Stub {
		/**
		 * Marks completion whatever succeeded says, so deleteCache moves on in either case.
		 */
		public void onRemoveCompleted(final String packageName, final boolean succeeded) {
			clearCacheResult = true;
		}
	}

    class StatsObserver extends IPackageStatsObserver.Stub {
    	
    	Context mContext;
    	
    	StatsObserver(Context appInfo){
    		mContext = appInfo;
    	}
    	
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            if (mNewApi) {
                // a cache size of exactly 12 KB is not counted on the newer API
                if(pStats.cacheSize != 12*1024) {
                	mCacheSizeTotal += pStats.cacheSize;
    			}
            } else {
            	mCacheSizeTotal += pStats.cacheSize;
            }
        	// Resumes the walk from inside the callback; without this call the walk stops after
        	// one package and finishedFetchCacheSize never fires.
        	getPackageCacheSizeIter();
        }
    }
    
    /**
     * True when only the three-argument getPackageSizeInfo was found; it picks the call form in
     * getPackageCacheSizeItem.
     */
    boolean mNewApi = false;
    
    List<String> mPackageNameList = null;
    
    private String mCachedPackageNames;

	Context mContext;
    
    Callbacks mCallback;
    
    public void ChangeCallBack(Callbacks cb){
    	mCallback = cb;
    }
    
    private CacheManager(Context ctx){
    	mContext = ctx;
    	
    	InitGetPackageSizeMethod();  
    }
    
    /**
     * Tries the two-argument signature first, then the one with an extra int. Exceptions are
     * swallowed, so if neither exists GetPackageSizeMethod stays null; each invoke then throws,
     * getPackageCacheSizeItem catches it, and the walk runs through the list with a total of 0.
     */
    void InitGetPackageSizeMethod(){
    	if(GetPackageSizeMethod == null){
    		PackageManager pm = mContext.getPackageManager();  
    		Class<?> cl = pm.getClass();           
    		Method m1;  
    		try { 
    			m1 = cl.getDeclaredMethod("getPackageSizeInfo",  
    						new Class[] { 
                        		String.class, 
                        		Class.forName("android.content.pm.IPackageStatsObserver") 
                    		});
    			  
                m1.setAccessible(true);  
                
                GetPackageSizeMethod = m1;
                
                mNewApi = false;
                
            } catch (Exception e) {
            } 
    	}
    	
    	if(GetPackageSizeMethod == null){
    		
    		PackageManager pm = mContext.getPackageManager();  
    		Class<?> cl = pm.getClass();           
    		Method m1;  
    		try { 
    			m1 = cl.getDeclaredMethod("getPackageSizeInfo",  
    						new Class[] { 
                        		String.class, 
                        		int.class,
                        		Class.forName("android.content.pm.IPackageStatsObserver") 
                    		});
    			  
                m1.setAccessible(true);  
                
                GetPackageSizeMethod = m1;
                
                mNewApi = true;
    			
            } catch (Exception e) {
            } 
    	}
                    
    	
    }
    
    /**
     * Starts one asynchronous query; the result arrives on a new StatsObserver, which continues
     * the walk.
     */
    void getPackageCacheSizeItem(String packageName){
    	StatsObserver packageResult = new StatsObserver(mContext);  
        if (mNewApi) { 
            try {  
                PackageManager pm = mContext.getPackageManager();  
                // The int argument is passed as 0.
                GetPackageSizeMethod.invoke(pm, packageName, 0, packageResult);
            } catch (Exception e) { 
                // no callback will come: the next package is asked for at once
                getPackageCacheSizeIter();
            }
        } else { 
            try {  
                PackageManager pm = mContext.getPackageManager();  
                GetPackageSizeMethod.invoke(pm, packageName, packageResult); 
            } catch (Exception e) {
                getPackageCacheSizeIter();
            }
        }
    } 
    
    long mCacheSizeTotal = 0;
    
    boolean isGettingCache = false;
    
    void getCacheSizeWorker(){
		mCacheSizeTotal = 0;
		
		// The list is consumed as packages are queried. A walk interrupted partway empties it, so
		// the next run reloads every package.
		if(mPackageNameList == null || mPackageNameList.size() == 0){
		
			// Only packages with a launcher activity are listed; a package with several such
			// activities appears once per activity, so its cache is added that many times.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			mPackageNameList = new ArrayList<String>();
			
			List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
			for (ResolveInfo ri : list) { 
				mPackageNameList.add(ri.activityInfo.packageName);
			}
		
		}
		
		// If no launcher app is found, no callback fires and isGettingCache stays false.
		if(mPackageNameList != null && mPackageNameList.size() > 0){
			isGettingCache = true;
			getPackageCacheSizeIter();
		}

    }
    
    /**
     * Runs on the caller's thread and starts no thread; it does nothing while a walk is running.
     */
    void getCacheSizeThread(){
    	if (!isGettingCache) {
			InitGetPackageSizeMethod();
			getCacheSizeWorker();
		}
    }
    
    private boolean mGetCacheInterupted;
    
    /**
     * Takes effect only at the next iteration step, after the pending stats callback arrives; the
     * running query is not cancelled. It is set only while a walk runs, so it can't stop a later one.
     */
    void interruptGetCacheSize(){
    	mGetCacheInterupted = isGettingCache;
    	isGettingCache = false;
    	return;
    }
    
    void getPackageCacheSizeIter(){
    	
    	if(mGetCacheInterupted){
    		mGetCacheInterupted = false;
    		isGettingCache = false;
    		// the next walk starts over, as its total does
    		mPackageNameList.clear();
    		return;
    	}
    	
    	if(mPackageNameList != null && mPackageNameList.size() > 0){
    		
    		// Reports when the remaining count is a multiple of ten, checked before the head is
    		// removed: a list of 25 reports at 20 and at 10 left, then finishes at 0.
    		if(mPackageNameList.size() % 10 == 0){
    			if(mCallback!=null)
    				mCallback.reportFetchingCacheSize(mCacheSizeTotal);
    		}
    		
    		String packageName = mPackageNameList.get(0);
    		mPackageNameList.remove(0);
    		if(packageName != null){
    			getPackageCacheSizeItem(packageName);	
    		}
    	}else{
    		// An empty list means the walk is done; the total is reported and the flag is cleared
    		// so getCacheSizeThread can start again.
    		if(mCallback!=null)
    			mCallback.finishedFetchCacheSize(mCacheSizeTotal);
    		isGettingCache = false;
    	}
    	
    }
    
    
    void deleteCacheThread() {
    	// Stops the size walk at its next step so it doesn't overlap the clear.
    	interruptGetCacheSize();
    	
    	Thread ckThread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				deleteCache(mContext);
			}
		}, "DoJob");
    	ckThread.start();
    }
    
    /**
     * Returns true once all three rounds end, each polled every 10 ms, and false if the context is
     * null or the method lookup fails.
     */
    public static boolean deleteCache(Context mContext){
    	if(mContext != null){
    		
    		try {
				Class<?> cl = Class.forName("android.content.pm.PackageManager");

				Method m1 = cl.getDeclaredMethod("freeStorageAndNotify",   
			        new Class[] {
			            Long.TYPE, 
			            Class.forName("android.content.pm.IPackageDataObserver") 
			        }); 
				m1.setAccessible(true);
				
				// request ever larger amounts of free storage, waiting for each callback
				Long size = Long.valueOf(Integer.MAX_VALUE);
				clearCacheResult = false;
				DeleteObserver fo = new DeleteObserver();
				try {
					m1.invoke(mContext.getPackageManager(), size, fo);
				} catch (Exception e) {
					// A call that throws gets no callback, so the flag is set here; otherwise the
					// wait loop below would never end.
					clearCacheResult = true;
				}
				
				while(!clearCacheResult){
					Thread.sleep(10);
				}
				
				clearCacheResult = false;
				try {
					// The product is computed as a long: 20 × 2147483647 = 42949672940 bytes, with
					// no overflow.
					m1.invoke(mContext.getPackageManager(), size * 20, fo);
				} catch (Exception e) {
					clearCacheResult = true;
				}
				
				while(!clearCacheResult){
					Thread.sleep(10);
				}
				
				clearCacheResult = false;
				try {
					// 200 × 2147483647 = 429496729400 bytes.
					m1.invoke(mContext.getPackageManager(), size * 200, fo);
				} catch (Exception e) {
					clearCacheResult = true;
				}
				
				while(!clearCacheResult){
					Thread.sleep(10);
				}
				
				return true;
				
				
			} catch (Exception e) {
			} 
    	}
    	
    	return false;
    }
    
	static CacheManager mInstance = null;
	
	/**
	 * Returns null for a null context; otherwise returns the one shared instance, whose context is
	 * replaced by the newest caller's.
	 */
	public static CacheManager getCacheManagerInstance(Context ctx) {
		if (ctx == null)
			return null;
		if (mInstance != null) {
			mInstance.mContext = ctx;
			return mInstance;
		}
	
		mInstance = new CacheManager(ctx);
		return mInstance;
		
	}
    
   
}
