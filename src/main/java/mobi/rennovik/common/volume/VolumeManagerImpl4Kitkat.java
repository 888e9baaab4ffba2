/*
 * Builds the list of external storage volumes and picks one to use. The constructor first copies
 * the kernel mount table from /proc/mounts into memory, then builds the volume list from it. The
 * primary external storage directory is always tried first. Secondary directories from the
 * SECONDARY_STORAGE environment variable are added only when the app sees more than one external
 * files directory and the mount table lists them. The mount lines and the volume list are shared
 * state that refresh rebuilds in that same order.
 */
package mobi.rennovik.common.volume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VolumeManagerImpl4Kitkat implements VolumeManager {

    public static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";
    public static final String MOUNT_INFO_FILE_PATH = "/proc/mounts";
    /**
     * Used in initVolumes to ask how many external files directories the app has.
     */
    Context mContext;
	/**
	 * Raw lines of the mount table; the list is created before the read, so a failed read leaves
	 * it empty rather than null.
	 */
	private List<String> mProcMountList = null;
	/**
	 * Handed out directly by getVolumeList; initVolumes clears and refills this same object, so a
	 * caller holding it sees the rebuilt contents.
	 */
	List<Volume> mVolumeList = new ArrayList<Volume>();
    
    private enum MountStatus{
    	NOT_MOUNTED, MOUNTED_READ, MOUNTED_READ_WRITE
    }

    /**
     * loadProcMountInfo must run before initVolumes, because getMountStatus scans the lines it
     * loads.
     */
    public VolumeManagerImpl4Kitkat(Context context){
    	mContext = context;
    	loadProcMountInfo();
    	initVolumes();
    }

    public static VolumeManagerImpl4Kitkat newInstance(Context context){
        return new VolumeManagerImpl4Kitkat(context);
    }
    
    
    /**
     * Reads the whole file line by line; on a read error the lines read so far are kept.
     */
    private void loadProcMountInfo(){
		mProcMountList = new ArrayList<String>();
    	BufferedReader bf = null;
    	try {
			bf = new BufferedReader(new FileReader(MOUNT_INFO_FILE_PATH));
			String line;
			while ((line = bf.readLine()) != null) {
				mProcMountList.add(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    // Looks the directory up in the mount table; " rw" in its line means read-write.
    private MountStatus getMountStatus(String dir){
		// A trailing slash is removed so that "/storage/sdcard1/" matches the mount-point field "
		// /storage/sdcard1 " of a mount line.
		if (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
    	MountStatus mstatus = MountStatus.NOT_MOUNTED;
		int size = mProcMountList.size();
		for (int i = 0; i < size; i++) {
			String line = mProcMountList.get(i);
			// The spaces on both sides keep "/storage/sdcard1" from matching "/storage/sdcard10";
			// the first matching line decides the status.
			if (line.contains(" " + dir + " ")) {
				if(line.contains(" rw")){
					mstatus = MountStatus.MOUNTED_READ_WRITE;
				}else{
					mstatus = MountStatus.MOUNTED_READ;
				}
				break;
			}
		}
		return mstatus;
	}

	@SuppressLint("NewApi")
	private void initVolumes() {
		// Clearing first keeps refresh from adding duplicate volumes.
		mVolumeList.clear();
		Volume item = null;
		
		File currentPathFile = Environment.getExternalStorageDirectory();
		if (null != currentPathFile) {
			// The primary volume gets an empty name and is marked writable without a write probe.
			item = new Volume("", currentPathFile.getAbsolutePath(), Environment.isExternalStorageRemovable());
			item.setWritable(true);
			mVolumeList.add(item);
		}
		
		// More than one external files directory means the system reports at least one secondary
		// storage.
		if(mContext.getExternalFilesDirs(null).length > 1){
			String env = System.getenv(ENV_SECONDARY_STORAGE);
			if (env != null) {
				// The variable holds a colon-separated list of directories, each checked on its
				// own.
				String ret[] = env.split(":");
				for (String dir : ret) {
					MountStatus mstatus = getMountStatus(dir);
					
					if (mstatus == MountStatus.NOT_MOUNTED) {
						continue;
					}
					// A secondary storage is removable whether it is mounted read-only or
					// read-write; writability comes from a real write probe.
					item = new Volume("", dir, true);
					item.setWritable(VolumeUtils.isDirWritable(dir));
					mVolumeList.add(item);
				}
			}
		}
		
		mContext.getExternalCacheDirs();
		
    }
    
    
    
	@Override
	public List<Volume> getVolumeList() {
		return mVolumeList;
	}

	@Override
	public String getDebugInfo() {
		// Lists each volume as "mountPoint removable writable (available/total)", then the raw
		// environment variable and mount lines.
		StringBuffer sb = new StringBuffer("\n--volume list--\n");
		for(Volume v : mVolumeList){
			sb.append(v.getMountPoint()).append(" ")
			.append(v.isRemovable()).append(" ")
			.append(v.isWritable()).append(" ("
					+ VolumeUtils.formatSize(VolumeUtils.getAvailExternalStorageSize(v.getMountPoint())) + "/" 
					+ VolumeUtils.formatSize(VolumeUtils.getTotalExternalStorageSize(v.getMountPoint())) + ")")
			.append("\n");
		}
		
		sb.append("\n--env--\n");
		String env = System.getenv(ENV_SECONDARY_STORAGE);
		sb.append(env == null ? "null" : env).append("\n");

		sb.append("\n--mount info--\n");
		if(mProcMountList != null){
			for(String s: mProcMountList){
				sb.append(s).append("\n");
			}
		}else{
			sb.append("null\n");
		}
		
		return sb.toString();
	}

	@Override
	public void refresh() {
		// The mount table is read again, so cards inserted or removed since are seen.
		loadProcMountInfo();
		initVolumes();
	}

	@Override
	public boolean isPathInBadMountPoint(String path) {
		return false;
	}

	/**
	 * Two passes: a removable writable volume wins, otherwise the first writable one in list
	 * order; null if none is writable or the list is empty.
	 */
	@Override
	public Volume getBestVolume() {
		for(Volume v : mVolumeList){
			if(v.isRemovable() && v.isWritable()){
				return v;
			}
		}
		for(Volume v : mVolumeList){
			if(v.isWritable()){
				return v;
			}
		}
		return null;
	}

}
