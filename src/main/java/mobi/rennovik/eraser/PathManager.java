/*
 * Maps app packages to storage folders through a cache database that ships as db.zip in the
 * assets, so the folders left behind by uninstalled packages can be found. initSync must run
 * first: it unpacks the archive into the app's files directory when the file is missing or the
 * stored version is lower than the archive's, and then sets mDbManager. Until then every lookup
 * returns null or false. Lookups read rows from AppCacheDBManager as String arrays, using index 0
 * as the package name, 1 as the app name, 2 as the path and 3 as the full-path flag. They then ask
 * PackageManager which of those packages are still installed.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipException;

public class PathManager {
	
	/**
	 * Filled when the class is initialised: the getter finds the field still null and reads the
	 * external storage root, so getFullPath and isPathExist can use it without calling the getter
	 * first.
	 */
	static String SDCARD_PATH = getExternalStorageDirPath();
	
	Context mContext;
	Callbacks mCallback;
	
	/**
     * DataBase Var.
     */
    static final String DBNAME = "cachedata";
    /**
     * Null until initSync opens the database; each lookup checks it and returns null or false
     * while it is null.
     */
    AppCacheDBManager mDbManager = null;
	
	public interface Callbacks {
        void DBInited(boolean sucess);
    }
	
	public PathManager(Context context, Callbacks callbacks){
    	mContext = context;
    	mCallback = callbacks;
    }
	
	public static String getExternalStorageDirPath(){
		if(SDCARD_PATH == null){
			SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return SDCARD_PATH;
	}
	
	/**
	 * True only when the state string equals MEDIA_MOUNTED; a read-only mount or any other state
	 * gives false.
	 */
	public static boolean isSDCardMounted(Context context){
		boolean mounted = false;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			mounted = true;
		}
		
		return mounted;
	}
	
	/**
	 * Plain string join with no normalising: a root of /sdcard and "a/b" give "/sdcard/a/b", while
	 * "/a/b" would give a doubled separator.
	 */
	public static String getFullPath(String relativePath){
		String fullPath = 
				SDCARD_PATH + File.separator + relativePath;
		return fullPath;
	}
	
	boolean isPathExist(String relativePath){
		String fullpath = SDCARD_PATH + java.io.File.separator + relativePath;
		File file = new File(fullpath);
		return file.exists();
	}
	
	/**
	 * getPackageInfo throws when the package is absent, and any exception here is taken to mean
	 * not installed.
	 */
	boolean isPackageNameInstalled(String packageName){
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, 0);
			installed = true;
		} catch (Exception e) {
		}
		return installed;
	}
	
	/**
	 * Uses only the first matching row, so with several rows for one package the app name comes
	 * from whichever row the database returns first.
	 */
	public String getAppNameFromUninstalledPackageName(String packageName) {
		String appName = null;
        if (packageName == null || mDbManager == null)
        	return null;
        
        ArrayList<String[]> pathInfoList = mDbManager.getPathFromPackageName(packageName);
        if (pathInfoList != null && pathInfoList.size() > 0) {
        	appName = pathInfoList.get(0)[1];
        }
        return appName;
    }
	
    /**
     * Like getPackageNameFromPath, but takes column 1 of the first row that maps to this path.
     */
    public String getAppNameFromPath(String path){
    	String appName = null;
    	if(path == null || mDbManager == null)
    		return null;
    	
    	ArrayList<String[]> pkgInfoList = mDbManager.getPackageNameFromPath(path);
    	if(pkgInfoList != null && pkgInfoList.size() > 0){
    		appName = pkgInfoList.get(0)[1];
    	}
    	return appName;
    }
    
    public String getPackageNameFromPath(String path){
    	String packageName = null;
    	if(path == null || mDbManager == null)
    		return null;
    	
    	ArrayList<String[]> pkgInfoList = mDbManager.getPackageNameFromPath(path);
    	if(pkgInfoList != null && pkgInfoList.size() > 0){
    		packageName = pkgInfoList.get(0)[0];
    	}
    	return packageName;
    }
	
    /**
     * Rows whose flag is "0" hold paths relative to the storage root and are kept only if they
     * exist there. Other rows are kept without any existence check, unless some other package
     * mapped to the same path is still installed. For example, if a path is shared by packages A
     * and B, a query for A drops it while B is installed and keeps it once B is gone. Returns an
     * empty list when there are no rows, and null for a null name or an uninitialised database.
     */
    public ArrayList<String> getPathForUninstalledPackageName(String packageName) {
        if (packageName == null || mDbManager == null)
            return null;
        
        ArrayList<String> resultPathList = new ArrayList<String>();
        ArrayList<String[]> pathInfoList = mDbManager.getPathFromPackageName(packageName);
        if (pathInfoList != null) {
            for (int i = 0; i < pathInfoList.size(); i++) {
                String[] pathInfo = pathInfoList.get(i);
                String isFullPath = pathInfo[3];
                if (isFullPath.equals("0")) {
                    String path = pathInfo[2];
                    if (isPathExist(path)) {
                        resultPathList.add(path);
                    }
                } else {
                    ArrayList<String[]> pkgInfoList = mDbManager.getPackageNameFromPath(pathInfo[2]);
                    boolean clear = true;
                    if (pkgInfoList != null) {
                        for (int k = 0; k < pkgInfoList.size(); k++) {
                            String pkg = pkgInfoList.get(k)[0];
                            // The queried package itself is skipped, so its own install state
                            // never blocks the path.
                            if (packageName.equals(pkg))
                            	continue;
                            if (isPackageNameInstalled(pkg)){
                		    	clear = false;
                		    	break;
                		    }
                        }
                    }
                    if (clear) {
                        resultPathList.add(pathInfo[2]);
                    }
                }
            }
        }
        return resultPathList;
    }
    
    /**
     * True only when at least one package maps to the path and none of those packages is
     * installed; a path with no rows gives false.
     */
    public boolean isResidualPath(String path){
    	boolean residual = false;
    	if(path == null || mDbManager == null)
    		return false;
    	
    	ArrayList<String[]> pkgInfoList = mDbManager.getPackageNameFromPath(path);
    	if(pkgInfoList != null && pkgInfoList.size() > 0){
    		boolean installed = false;
    		for(int i = 0; i < pkgInfoList.size(); i++){
    			String[] pkgInfo = pkgInfoList.get(i);
    			String pkgName = pkgInfo[0];
    			if(isPackageNameInstalled(pkgName)){
    				installed = true;
    				break;
    			}
    		}
    		
    		if(!installed){
    			residual = true;
    		}
    	}
    	
    	return residual;
    }
	
	/**
	 * Extracts or refreshes the bundled database, then opens it and creates the manager. The
	 * result depends only on whether mDbManager is set at the end, so an exception caught below
	 * still yields true if an earlier call had already set it.
	 */
	public boolean initSync() {
	    File dbDir = mContext.getFilesDir();
	    String fullDbName = dbDir + File.separator + DBNAME;
	    File dbFile = new File(fullDbName);
	    boolean success = false;
	    try {
	        InputStream is = null;
	        SQLiteDatabase db = null;
	        is = mContext.getAssets().open("db.zip");
	        int newVersion = 0;
	        // First run: no database file yet, so the archive is unpacked straight into a new
	        // file.
	        if (!dbFile.exists()) {
	            dbFile.createNewFile();
	            OutputStream os = new FileOutputStream(dbFile);
	            newVersion = ZipUtils.upZipFile(is, os);
	            // upZipFile returns the unpacked version, and a value below 1 ends setup with
	            // false.
	            if (newVersion < 1) {
	                return false;
	            }

	            db = mContext.openOrCreateDatabase(fullDbName, Context.MODE_PRIVATE, null);
	            if (db != null) {
	                mDbManager = AppCacheDBManager.getInstance(mContext, db);
	                setDbVersion(mContext, newVersion);
	            }else {
	                setDbVersion(mContext, 0);
	            }
	            is.close();
	        } else {
	           // The file exists, so only the archive's version is read. This uses up the stream,
	           // which is why it is opened again at the update step.
	           newVersion = ZipUtils.getZipVersion(is);
               is.close();
               
	            // The stored version is at least the archive's, so the existing file is reused
	            // without unpacking.
	            if (getDbVersion(mContext) >= newVersion) {
	                db = mContext.openOrCreateDatabase(fullDbName, Context.MODE_PRIVATE, null);
	                if (db != null) {
	                    mDbManager = AppCacheDBManager.getInstance(mContext, db);
	                }
	            } else {
	               is = mContext.getAssets().open("db.zip");
	                // The old file is deleted and recreated before the fresh copy is unpacked into
	                // it.
	                if (dbFile.delete()) {
	                    dbFile.createNewFile();
	                    OutputStream os = new FileOutputStream(dbFile);
	                    ZipUtils.upZipFile(is, os);
	                }
	                is.close();
	                db = mContext.openOrCreateDatabase(fullDbName, Context.MODE_PRIVATE,
	                        null);
	                if (db != null) {
	                    mDbManager = AppCacheDBManager.getInstance(mContext, db);
	                    setDbVersion(mContext, newVersion);
	                } else {
	                    setDbVersion(mContext, 0);
	                }
	            }
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (ZipException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    if (mDbManager == null) {
	        success = false;
	    } else {
	        success =true;
	    }
	    return success;
    }
	
    /**
     * commit writes the value synchronously, so the next getDbVersion sees it.
     */
    public static void setDbVersion(Context context, int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("setting_my_db_version", version);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored. If the file exists but no version was saved, any archive
     * version of 1 or more then counts as newer and the file is unpacked again.
     */
    public static int getDbVersion(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int oldDbVersionCode = sharedPreferences.getInt("setting_my_db_version", 0);
        return oldDbVersionCode;
    }
}
