/*
 * Finds the storage volumes on an Android device by merging several sources: the SECONDARY_STORAGE
 * environment variable, the two vold config files, the external-storage API, and lines of
 * /proc/mounts that match known SD card path patterns. Construction and refresh() reload
 * /proc/mounts, clear every cached list and rebuild them in a fixed order: the full list first,
 * then the removable subset, then the "sd" and "ext sd" subsets taken from it. Each candidate path
 * has a trailing slash trimmed, must exist, is resolved if it is a symlink, and is skipped if an
 * equal mount point is already listed. The best-volume lookups try the narrowest removable subset
 * first, then fall back to any writable volume.
 */
package mobi.rennovik.common.volume;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds all discovered state in lazily built fields; a null list means "not built yet", and each
 * getter builds it only once until refresh() clears it.
 */
public class VolumeManagerImpl implements VolumeManager {

    public static final String TAG = "VolumeManagerImpl";

    /**
     * Two vold config layouts: the fstab form is matched line by line, the conf form is matched as
     * a brace-delimited block.
     */
    public static final String FROYO_VOLUME_CONFIG_FILE_PATH = "/etc/vold.fstab";
    public static final String ECLAIR_VOLUME_CONFIG_FILE_PATH = "/etc/vold.conf";
    public static final String MOUNT_INFO_FILE_PATH = "/proc/mounts";

    public static final String ENV_EXTERNAL_STORAGE = "EXTERNAL_STORAGE";
    public static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";

    /**
     * Skipped only by the two vold config parsers, even when it is listed and mounted.
     */
    public static final String EMULATED_LEGACY_PATH = "/storage/emulated/legacy";

    /**
     * Caches for the full list and its filtered subsets; the subsets hold the same Volume objects
     * as mVolumeList.
     */
    private List<Volume> mVolumeList = null;
    private List<Volume> mRemovableVolumeList = null;
    private List<Volume> mRemovableSDVolumeList = null;
    private List<Volume> mRemovableExtSDVolumeList = null;

    /**
     * Raw /proc/mounts lines. If the file can't be read this stays empty, and isMounted then
     * accepts every path.
     */
    private List<String> mProcMountList = null;
    /**
     * Filled only by the vold.conf parser, with mount points that did not exist on disk; consulted
     * by isPathInBadMountPoint.
     */
    private List<String> mBadVolumeList = null;
    /**
     * Log of paths that checkMountPoint rejected, shown in getDebugInfo.
     */
    private StringBuffer mMountPointCheckHistory = null;

    /**
     * Regex fragments, not literal paths; "\\d*" also accepts numbered forms, e.g.
     * "/storage/sdcard1". They are compiled in parseExtSDFromMountInfo.
     */
    private String[] mExtSDPatterns = {
            "/storage/sdcard\\d*",
            "/storage/extSdCard",
            "/mnt/sdcard\\d*",
            "/mnt/ext_card",
            "/mnt/sdcard_ext",
            "/mnt/external_sd",
            "/mnt/sdcard/external_sd",
            "/mnt/sdcard/sdcard\\d*",
            "/storage/removable/sdcard\\d*",
            "/mnt/ext_sdcard",
            "/Removable/MicroSD",
            "/Removable/SD"
    };

    public VolumeManagerImpl() {
        initVolumes();
    }

    private void initVolumes() {
        // Must run before getVolumeList, because isMounted and parseExtSDFromMountInfo read
        // mProcMountList.
        loadProcMountInfo();
        //flush old data
        mVolumeList = null;
        mRemovableVolumeList = null;
        mRemovableSDVolumeList = null;
        mRemovableExtSDVolumeList  = null;

        // Order matters: the two SD subset getters read mRemovableVolumeList without a null check,
        // so getRemovableMountPoints must have built it first.
        getVolumeList();
        getRemovableMountPoints();
        getRemovableSDMountPoints();
        getRemovableExtSDMountPoints();
    }

    @Override
    public List<Volume> getVolumeList() {
        if (mVolumeList == null) {
            // these lists must exist before isMountPointExists is called
            mVolumeList = new ArrayList<Volume>();
            // Recreated with the volume list, so refresh() also discards the old bad-mount list
            // and check log.
            mBadVolumeList = new ArrayList<String>();
            mMountPointCheckHistory = new StringBuffer();

            // Source order decides which entry survives a duplicate, and so which removable flag
            // it keeps. If SECONDARY_STORAGE and vold.fstab both list /storage/sdcard1, the
            // environment entry (removable true) is kept and the fstab one is skipped.
            getStorageFromEnv();

            parseFroyoVolumeConfigFile();
            parseEclairVolumeConfigFile();

            getStorageByAPI();
            parseExtSDFromMountInfo();
        }

        return mVolumeList;
    }

    private void getStorageByAPI() {
        // Unlike the other sources, this path is not checked against /proc/mounts.
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            String mountPoint = removeSlashAtEnd(file.getAbsolutePath());

            if (checkMountPoint(mountPoint)) {
                if (VolumeUtils.isSymLink(mountPoint)) {
                    mountPoint = getSymLinkRealPath(mountPoint);
                }

                // The volume is stored under the resolved path that the duplicate checks use.
                if (!isMountPointExists(mountPoint)) {
                    Volume volume = null;
                    // When VolumeUtils.isGTFroyo() is false,
                    // Environment.isExternalStorageRemovable() is not called and the volume is
                    // marked not removable.
                    if (VolumeUtils.isGTFroyo()) {
                        volume = new Volume("", mountPoint, Environment.isExternalStorageRemovable());
                    } else {
                        volume = new Volume("", mountPoint, false);
                    }

                    volume.setWritable(VolumeUtils.isDirWritable(volume.getMountPoint()));
                    mVolumeList.add(volume);
                }
            }
        }
    }

    private void getStorageFromEnv() {
        String secondary = System.getenv(ENV_SECONDARY_STORAGE);
        if (secondary != null) {
            // Colon-separated list; "/storage/sdcard1:/storage/usbdisk" yields two candidates, and
            // every one that is accepted is marked removable.
            String[] mountPoints = secondary.split(":");
            String mountPoint;
            for (String tmpMountPoint : mountPoints) {
                mountPoint = removeSlashAtEnd(tmpMountPoint);
                if (checkMountPoint(mountPoint)) {

                    if (VolumeUtils.isSymLink(mountPoint)) {
                        mountPoint = getSymLinkRealPath(mountPoint);
                    }

                    if (!isMountPointExists(mountPoint)) {

                        // Listed in the environment is not enough; the path must also appear as a
                        // mount point in /proc/mounts.
                        if (isMounted(mountPoint)) {
                            Volume volume = new Volume("", mountPoint, true);
                            volume.setWritable(VolumeUtils.isDirWritable(mountPoint));
                            mVolumeList.add(volume);
                        }
                    }
                }
            }
        }
    }

    private void parseEclairVolumeConfigFile() {
        File file = new File(ECLAIR_VOLUME_CONFIG_FILE_PATH);
        if (file.exists()) {

            BufferedReader br = null;
            try {
                // The whole file is joined with newlines so the block pattern below can span
                // lines.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }

                String content = sb.toString();
                // DOTALL lets ".*?" cross newlines, and the lazy match stops at the first closing
                // brace. Only the first volume_sdcard block and its first mount_point are used.
                Pattern pt = Pattern.compile("volume_sdcard\\s*\\{(.*?)\\}", Pattern.DOTALL);
                Matcher m = pt.matcher(content);

                if (m.find()) {
                    String volume_sdcard = m.group(1);

                    pt = Pattern.compile("mount_point\\s+([^\\s]+)");
                    m = pt.matcher(volume_sdcard);

                    if (m.find()) {

                        String mountPoint = removeSlashAtEnd(m.group(1));

                        if (checkMountPoint(mountPoint)) {

                            if (VolumeUtils.isSymLink(mountPoint)) {
                                mountPoint = getSymLinkRealPath(mountPoint);
                            }
                            if (!isMountPointExists(mountPoint)) {

                                if (isMounted(mountPoint) && !mountPoint.equals(EMULATED_LEGACY_PATH)) {
                                    // Volumes from vold.conf are always marked not removable.
                                    Volume volume = new Volume("", mountPoint, false);
                                    volume.setWritable(VolumeUtils.isDirWritable(mountPoint));
                                    mVolumeList.add(volume);
                                }
                            }
                        } else {
                            // A mount point that does not exist is recorded here, not silently
                            // dropped, so paths under it can later be reported as bad.
                            mBadVolumeList.add(mountPoint);
                        }

                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void parseFroyoVolumeConfigFile() {
        File file = new File(FROYO_VOLUME_CONFIG_FILE_PATH);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                // Matches "dev_mount <label> <mount point> <third field>" followed by whitespace.
                // Because the line is trimmed first, a line with only these four fields has no
                // trailing whitespace and does not match; a fifth field is needed.
                Pattern p = Pattern.compile("^dev_mount\\s+([^\\s]+)\\s+([^\\s]+)\\s+([^\\s]+)\\s+");
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    Matcher matcher = p.matcher(line);
                    if (matcher.find()) {
                        String mountPoint = matcher.group(2);
                        // Keeps only the text before the first colon, e.g. "/mnt/sdcard:1" becomes
                        // "/mnt/sdcard"; a colon at index 0 is left as it is.
                        int index = mountPoint.indexOf(":");
                        if (index > 0) {
                            mountPoint = mountPoint.substring(0, index); // removed string after ":"
                        }

                        mountPoint = removeSlashAtEnd(mountPoint);

                        if (checkMountPoint(mountPoint)) {

                            if (VolumeUtils.isSymLink(mountPoint)) {
                                mountPoint = getSymLinkRealPath(mountPoint);
                            }

                            if (!isMountPointExists(mountPoint)) {

                                if (isMounted(mountPoint) && !mountPoint.equals(EMULATED_LEGACY_PATH)) {
                                    // The first field becomes the volume's label, and the volume
                                    // counts as removable only when the third field is exactly
                                    // "auto".
                                    Volume volume = new Volume(matcher.group(1), mountPoint,
                                            matcher.group(3).equals("auto"));
                                    volume.setWritable(VolumeUtils.isDirWritable(mountPoint));
                                    mVolumeList.add(volume);

                                }
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void parseExtSDFromMountInfo() {
        int size = mExtSDPatterns.length;
        Pattern[] pattern = new Pattern[size];

        for (int i = 0; i < size; i++) {

            // Whitespace on both sides makes the pattern match a whole field. In a line such as
            // "/dev/block/vold/179:1 /mnt/sdcard2 vfat ..." it captures "/mnt/sdcard2", but
            // "/mnt/sdcard2/x" is not matched.
            pattern[i] = Pattern.compile("\\s(" + mExtSDPatterns[i].trim() + ")\\s");
        }

        for (String line : mProcMountList) {
            for (Pattern p : pattern) {
                Matcher matcher = p.matcher(line);
                if (matcher.find()) {
                    String mountPoint = removeSlashAtEnd(matcher.group(1));

                    if (checkMountPoint(mountPoint)) {
                        if (VolumeUtils.isSymLink(mountPoint)) {
                            mountPoint = getSymLinkRealPath(mountPoint);
                        }

                        if (!isMountPointExists(mountPoint)) {

                            if (isMounted(mountPoint)) {
                                Volume volume = new Volume("", mountPoint, true);
                                volume.setWritable(VolumeUtils.isDirWritable(mountPoint));
                                mVolumeList.add(volume);
                            }
                        }
                    }

                    // Stops at the first pattern that matches a line, whether or not a volume was
                    // added, so each mounts line gives at most one candidate.
                    break;

                }
            }
        }
    }

    public List<String> getBadMountPointList() {
        return mBadVolumeList;
    }

    /**
     * Removes a single trailing slash only: "/mnt/sdcard//" becomes "/mnt/sdcard/".
     */
    public String removeSlashAtEnd(String string) {
        if (string.endsWith("/")) {
            return string.substring(0, string.length() - 1);
        }

        return string;
    }

    /**
     * Plain string equality, so callers normalize slashes and symlinks before asking; otherwise
     * "/mnt/sdcard" and "/mnt/sdcard/" would both be added.
     */
    public boolean isMountPointExists(String mountPoint) {
        int size = mVolumeList.size();
        for (int i = 0; i < size; i++) {
            if (mVolumeList.get(i).getMountPoint().equals(mountPoint)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPathInBadMountPoint(String path) {
        int size = mBadVolumeList.size();
        Volume volume = VolumeUtils.getVolumeByPath(mVolumeList, path);
        for (int i = 0; i < size; i++) {
            String mountPoint = mBadVolumeList.get(i);
            // Appending the slash stops "/mnt/sd" from matching "/mnt/sdcard/x", and it also means
            // the bad mount point itself, written without a slash, does not match.
            if (!mountPoint.endsWith("/")) {
                mountPoint = mountPoint + "/";
            }

            if (path.startsWith(mountPoint)) {
                if (volume != null) {
                    String volumeMountPoint = volume.getMountPoint();
                    if (!volumeMountPoint.endsWith("/")) {
                        volumeMountPoint = volumeMountPoint + "/";
                    }

                    if (volumeMountPoint.length() >= mountPoint.length()) {
                        return false;
                    }
                }

                return true;
            }
        }
        return false;
    }

    private boolean isMounted(String mountPoint) {
        if (mountPoint.endsWith("/")) {
            mountPoint = mountPoint.substring(0, mountPoint.length() - 1);
        }

        if (mProcMountList.size() > 0) {
            int size = mProcMountList.size();
            // Spaces on both sides stop a prefix match, so "/mnt/sdcard" does not match a line
            // that mounts "/mnt/sdcard2".
            String target = " " + mountPoint + " ";
            String line;
            for (int i = 0; i < size; i++) {
                line = mProcMountList.get(i);
                if (line.contains(target)) {
                    return true;
                }
            }
            return false;
        }

        // With no mount data there is nothing to check against, so the path is assumed to be
        // mounted.
        return true;
    }

    private void loadProcMountInfo() {
        // A fresh list on each load; on a read error it keeps whatever lines were read before the
        // failure.
        mProcMountList = new ArrayList<String>();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(MOUNT_INFO_FILE_PATH));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                mProcMountList.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the cached lines with newlines for the debug report; returns an empty string if
     * nothing was loaded.
     */
    public String getProcMountInfo() {
        StringBuilder sb = new StringBuilder();

        if (mProcMountList != null) {
            int size = mProcMountList.size();
            for (int i = 0; i < size; i++) {
                sb.append(mProcMountList.get(i) + "\n");
            }
        }

        return sb.toString();
    }

    public List<Volume> getRemovableMountPoints() {
        // Keeps mVolumeList order, so index 0 is the earliest discovered removable volume.
        if (mRemovableVolumeList == null) {
            Volume volume;
            final int size = mVolumeList.size();
            mRemovableVolumeList = new ArrayList<Volume>();
            for (int i = 0; i < size; i++) {
                volume = mVolumeList.get(i);
                if (volume.isRemovable()) {
                    mRemovableVolumeList.add(volume);
                }
            }
        }

        return mRemovableVolumeList;
    }

    private List<Volume> getRemovableSDMountPoints() {
        if (mRemovableSDVolumeList == null) {
            Volume volume;
            mRemovableSDVolumeList = new ArrayList<Volume>();
            final int size = mRemovableVolumeList.size();
            for (int i = 0; i < size; i++) {
                volume = mRemovableVolumeList.get(i);
                // Case-insensitive substring test, so "/storage/extSdCard" qualifies here and also
                // for the ext subset below.
                if (volume.getMountPoint().toLowerCase().contains("sd")) {
                    mRemovableSDVolumeList.add(volume);
                }
            }
        }

        return mRemovableSDVolumeList;
    }

    private List<Volume> getRemovableExtSDMountPoints() {
        if (mRemovableExtSDVolumeList == null) {
            Volume volume;
            mRemovableExtSDVolumeList = new ArrayList<Volume>();
            final int size = mRemovableVolumeList.size();
            for (int i = 0; i < size; i++) {
                volume = mRemovableVolumeList.get(i);
                if (volume.getMountPoint().toLowerCase().contains("sd")
                        && volume.getMountPoint().toLowerCase().contains("ext")) {
                    mRemovableExtSDVolumeList.add(volume);
                }
            }
        }

        return mRemovableExtSDVolumeList;
    }

    /**
     * Tries the ext-and-sd subset, then the sd subset, then all removable volumes, and returns the
     * first entry of the first non-empty list, or null if there are no removable volumes.
     */
    public Volume getBestRemovabaleVolume() {

        List<Volume> list = getRemovableExtSDMountPoints();
        if (list.size() > 0) {
            return list.get(0);
        }

        list = getRemovableSDMountPoints();

        if (list.size() > 0) {
            return list.get(0);
        }

        list = getRemovableMountPoints();

        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    @Override
    public Volume getBestVolume() {
        Volume bestVolume = getBestRemovabaleVolume();

        if (bestVolume != null && bestVolume.isWritable()) {
            return bestVolume;
        }

        List<Volume> list = getVolumeList();
        for (Volume volume : list) {
            if(volume.isWritable()) {
                return volume;
            }
        }

        return null;
    }

    public void test() {
        Log.d(TAG, "---test---");
        // Logs every cached mount point, and its full description only when /proc/mounts still
        // lists it.
        for (Volume volume : mVolumeList) {
            Log.d(TAG, volume.getMountPoint());
            if (isMounted(volume.getMountPoint())) {
                Log.d(TAG, volume.toString());
            }
        }
    }

    @Override
    public String getDebugInfo() {
        String info = "";

        info += "\n--volume list--\n";
        for (Volume volume : getVolumeList()) {
            info += "*" + volume.getMountPoint() + " " + volume.isRemovable() + " " + volume.isWritable() + " (" + VolumeUtils.formatSize(VolumeUtils.getAvailExternalStorageSize(volume.getMountPoint()))
                    + "/" + VolumeUtils.formatSize(VolumeUtils.getTotalExternalStorageSize(volume.getMountPoint())) + ")" + "\n";
        }

        info += "\n--bad mount list--\n";
        for (String badPath : getBadMountPointList()) {
            info += "*" + badPath + "\n";
        }

        info += "\n--env--\n";
        // Appended as-is, so an unset variable shows up as "null".
        info += System.getenv("SECONDARY_STORAGE");

        info += "\n\n--check mount point log--\n";

        info += mMountPointCheckHistory.toString();

        File file = new File(FROYO_VOLUME_CONFIG_FILE_PATH);
        if (file.exists()) {
            info += "\n\n--" + FROYO_VOLUME_CONFIG_FILE_PATH + "--\n\n";

            info += VolumeUtils.getFileContent(file);
        }

        file = new File(ECLAIR_VOLUME_CONFIG_FILE_PATH);
        if (file.exists()) {
            info += "\n\n--" + ECLAIR_VOLUME_CONFIG_FILE_PATH + "--\n\n";

            info += VolumeUtils.getFileContent(file);
        }

        info += "\n\n--/proc/mounts--\n\n";

        info += getProcMountInfo();

        return info;
    }

    /**
     * Only tests that the path exists; each failure is appended to the check log.
     */
    public boolean checkMountPoint(String mountPoint) {
        File file = new File(mountPoint);
        if (!file.exists()) {
            mMountPointCheckHistory.append(mountPoint + ": file not exists\n");
            return false;
        }

        return true;
    }

    /**
     * Canonicalizes the parent, then the child within it. Returns null if the path has no parent
     * or canonicalization throws, and callers then pass that null on to the duplicate check.
     */
    public String getSymLinkRealPath(String symlPath) {
        File file = new File(symlPath);
        if (file.getParent() != null) {
            File parent;
            try {
                parent = file.getParentFile().getCanonicalFile();
                File realFile = new File(parent, file.getName());
                symlPath = realFile.getCanonicalPath();
                return symlPath;
            } catch (IOException e) {
                return null;
            }
        }

        return null;
    }

    @Override
    public void refresh() {
        initVolumes();
    }
}
