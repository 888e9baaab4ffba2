/*
 * Static helpers for volumes and paths. They match a path to the volume whose mount point contains
 * it and join path parts. They read a file as text and test whether a directory can be written.
 * They measure storage sizes through StatFs and format byte counts for display.
 */
package mobi.rennovik.common.volume;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

public class VolumeUtils {

	public static final String WRITABLE_TESTING_DIR = ".testing_volume_writable_dir_useless";
	
	/**
	 * Returns the volume with the longest mount point that is a prefix of path, or null if none
	 * is. For example, "/storage/sdcard1/a" with "/storage" and "/storage/sdcard1" returns the
	 * latter.
	 */
	public static Volume getVolumeByPath(List<Volume> list, String path){
		int count = list.size();
		Volume volRet = null;
		
		// Ending both strings with "/" makes the prefix test match whole path segments, so
		// "/storage/sdcard10/" does not start with "/storage/sdcard1/".
		if(!path.endsWith("/")){
			path += "/";
		}
		
		for(int i = 0; i < count; i++){
			Volume vol = list.get(i);

			String mountPoint = vol.getMountPoint();
			if(!mountPoint.endsWith("/")){
				mountPoint += "/";
			}
			
			if(path.startsWith(mountPoint)){
				if(volRet == null){
					volRet = vol;
				}else if(vol.getMountPoint().length() > volRet.getMountPoint().length()){
					volRet = vol;
				}
			}
		}
		return volRet;
	}
	
	
	/**
	 * Decodes each 1024-byte chunk with the platform default charset; on error it returns whatever
	 * was read, possibly an empty string.
	 */
	public static String getFileContent(File file) {
		byte[] data = new byte[1024];
		StringBuilder strBld = new StringBuilder();
		FileInputStream fileInStream = null;
		try {
			fileInStream = new FileInputStream(file);
			int read;
			while ((read = fileInStream.read(data)) > -1) {
				strBld.append(new String(data, 0, read));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileInStream != null) {
				try {
					fileInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strBld.toString();
	}
	
	/**
	 * Joins with exactly one slash: ("/mnt/sd", "/x") and ("/mnt/sd/", "x") both give "/mnt/sd/x".
	 */
	public static String buildFullPath(String fPath, String fName) {
		String fullPath = fPath;
		if (!fullPath.endsWith("/")) {
			fullPath += "/";
		}
		String name = fName.startsWith("/") ? fName.substring(1) : fName;
		fullPath = fullPath + name;
		return fullPath;
	}
	
	
	public static boolean isGEKitkat(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	public static boolean isGTFroyo(){
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
	}
	
	
	/**
	 * Size in bytes of the internal data partition, computed as block size times block count.
	 */
	public static long getTotalPhoneStorageSize(){
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
		return blockSize*totalBlocks;
	}
	
	public static long getAvailPhoneStorageSize(){
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	    long blockSize = stat.getBlockSize();
	    long availBlocks = stat.getAvailableBlocks();
		return blockSize*availBlocks;
	}
	
	
	
	/**
	 * Returns 0 if StatFs fails, for example on a path that is not mounted.
	 */
	public static long getTotalExternalStorageSize(String mountPoint){
		long size = 0;
		try {
			StatFs stat = new StatFs(mountPoint);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			size = blockSize*totalBlocks;
		} catch (Exception e) {
		}
		return size;
	}
	
	/**
	 * Returns -1 on failure, unlike the total, which returns 0.
	 */
	public static long getAvailExternalStorageSize(String mountPoint){
		long size = -1;
		try {
			StatFs stat = new StatFs(mountPoint);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = blockSize*availableBlocks;
		} catch (Exception e) {
		}
		return size;
	}
	

	/**
	 * Picks GB, MB or KB by the 1024-based thresholds. For example, 1572864 bytes is 1.5 times
	 * 1048576, so it gives "1.5MB". Negative values fall into the KB branch.
	 */
	public static String formatSize(long size){
		String strRet = "";
		if(size >= 1073741824){
			strRet = formatDecimal((double)size/(1024*1024*1024) , 1) + "GB";
		}else if(size >= 1048576){
			strRet = formatDecimal((double)size/(1024*1024) , 1) + "MB";
		}else if(size < 1048576){
			strRet = formatDecimal((double)size/1024 , 1) + "KB";
		}
		return strRet;
	}
	
	/**
	 * Rounds to n places with half-down rounding on the exact binary value of d.
	 */
	public static String formatDecimal(double d, int n){
		BigDecimal bigDeciaml = new BigDecimal(d);
		return bigDeciaml.setScale(n, BigDecimal.ROUND_HALF_DOWN).toString();
	}
	
	/**
	 * Probes by creating and then deleting a hidden directory; any leftover probe directory is
	 * deleted first. A failed delete or mkdirs makes the result false.
	 */
	public static boolean isDirWritable(String path){
		
		boolean result = true;
		File dirWritableTesting = new File(buildFullPath(path, WRITABLE_TESTING_DIR));
		
		if(dirWritableTesting.exists()){
			result = dirWritableTesting.delete();
		}
		
		if(result){
			result = dirWritableTesting.mkdirs();
		}
		
		if(result){
			result = dirWritableTesting.delete();
		}
		
		return result;
	}
	
	
	/**
	 * Only the parent is canonicalized, so a link in the last path component shows up as a
	 * difference between the canonical and the absolute file. A path with no parent, or an
	 * IOException, gives false.
	 */
	public static boolean isSymLink(String path) {
		boolean isSymLink = false;

		File file = new File(path);
		if (file.getParent() != null) {
			File canonicalParent;
			try {
				canonicalParent = file.getParentFile().getCanonicalFile();
				File canonicalFile = new File(canonicalParent, file.getName());
				isSymLink = !canonicalFile.getCanonicalFile().equals(
						canonicalFile.getAbsoluteFile());
			} catch (IOException e) {
			}
		}
		return isSymLink;
	}
	
}
