/*
 * Holds one installed app's identity, scan results and display flags, and turns them into JSON or
 * orders them for display. Scan code fills the fields through setters. The virus name drives
 * hasVirus and hasAdwareTool by prefix, and the score together with the trust flag drives
 * isHighRisk. Equality and hashing use only the package name, while the natural order and the two
 * nested comparators rank apps by risk, so sorting and set membership rely on different keys.
 * toJSON is the form sent in the cloud query, and toSaveJSON carries the virus name under result.
 */
package com.lorlebex.antivirus.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Comparable<AppInfo> {
	 private String packageName;
	 private String displayName;
	 private String md5;

	 private Drawable icon;
	 /**
	  * Risk score, where 8 or more counts as high risk; a cloud result with a null score leaves -1
	  * here.
	  */
	 private int score;
	 private String[] summary;
	 private String reportUrl;
	 private String version;
	 // apk path
	 private String apkPath;
	 private String virusName;    // virus name
	 private long sizeInBytes;
	 /**
	  * When true, isHighRisk reports false whatever the score, while isTrulyHighRisk ignores this
	  * flag.
	  */
	 private boolean isTrusted;
	 private boolean isSelected;
	 private boolean isLocalScanned;
	 private boolean isSystemApp;
	 private String[] permissions;
	private long lastUpdate;
    private boolean isHeartbleedSafe;
    private boolean isVulnerable;
    
    private String sslVersion;
    
    

    public boolean isTrusted() {
		return isTrusted;
	}

	public void setTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
	}

    public boolean isHeartbleedSafe() {
        return isHeartbleedSafe;
    }

    public void setHeartbleedSafe(boolean isHeartbleedSafe) {
        this.isHeartbleedSafe = isHeartbleedSafe;
    }

    public boolean isVulnerable() {
        return isVulnerable;
    }

    public void setVulnerable(boolean isVulnerable) {
        this.isVulnerable = isVulnerable;
    }

    public String getSslVersion() {
        return sslVersion;
    }

    public void setSslVersion(String sslVersion) {
        this.sslVersion = sslVersion;
    }

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSystemApp() {
		return isSystemApp;
	}

	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	public boolean isLocalScanned() {
		return isLocalScanned;
	}

	public void setLocalScanned(boolean isLocalScanned) {
		this.isLocalScanned = isLocalScanned;
	}

	public String[] getPermissions() {
		return permissions;
	}

	/**
	 * Copies the entries into a new array, so later writes to the caller's array do not show here;
	 * null stays null and an empty array gives an empty copy.
	 */
	public void setPermissions(String[] permissions) {
		List<String> permList = new ArrayList<String>();
		if (permissions != null) {
			for (String s : permissions)
				permList.add(s);
			this.permissions = permList.toArray(new String[permList.size()]);
		} else {
			this.permissions = null;
		}

	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String report) {
		this.reportUrl = report;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Starts with an empty MD5 until setMd5 is called, and Scanner.parseQueryResult matches cloud
	 * results by MD5, so the hash must be set before a query result can apply to this app.
	 */
	public AppInfo(String displayName, String packageName) {
		this(displayName, packageName, "");
	}

	private AppInfo(String displayName, String packageName, String md5) {
        this.displayName = displayName;
		this.packageName = packageName;
		this.md5 = md5;
		this.isSelected = false;
		this.isLocalScanned = false;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String pn) {
		this.packageName = pn;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable d) {
		this.icon = d;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String[] getSummary() {
		return summary;
	}

	public void setSummary(String[] summary) {
		this.summary = summary;
	}

	/**
	 * Tests the virus name by case-sensitive prefix: a name starting with Worm counts, one
	 * starting with worm or AdWare does not, and a null name means no detection.
	 */
	public boolean hasVirus() {
		if (virusName != null) {
            if (virusName.startsWith("Trojan") || virusName.startsWith("Virus")
                    || virusName.startsWith("Worm")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Uses the same prefix test as hasVirus with its own set of prefixes; no name can start with
	 * both a virus prefix and one of these, so at most one of the two methods is true.
	 */
	public boolean hasAdwareTool() {
		if (virusName != null) {
			if (virusName.startsWith("AdWare") || virusName.startsWith("Tool")
                    || virusName.startsWith("G-Ware")
                    || virusName.startsWith("RiskWare")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * With a score of 8 and isTrusted set this gives false while isTrulyHighRisk gives true; both
	 * comparators below use this trust-aware version.
	 */
	public boolean isHighRisk() {
        return score >= 8
                && !isTrusted;
	}

	public boolean isTrulyHighRisk() {
        return score >= 8;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public String toString() {
        return "AppInfo [pn=" + packageName + ", virus=" + virusName + ", trusted=" + isTrusted
                + ", md5=" + md5 + ", score=" + score + "]";
	}

	/**
	 * Writes the keys packageName, MD5 and result, the last holding the virus name; a
	 * JSONException is printed and the object is returned with whatever keys were already put.
	 */
	public JSONObject toSaveJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put("packageName", this.getPackageName());
			result.put("MD5", this.getMd5());
			result.put("result", this.getVirusName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This is the per-app entry that Scanner.queryLorleBex sends: package name, MD5 and size in
	 * bytes, with no scan result.
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put("packageName", this.getPackageName());
			result.put("MD5", this.getMd5());
			result.put("size", this.getSizeInBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Orders higher scores first: this score 9 against other score 3 gives 3 - 9 = -6, so this
	 * sorts earlier. Equal scores give 0 even for different packages, unlike equals.
	 */
	@Override
	public int compareTo(AppInfo other) {

		if (this == other) {
			return 0;
		} else {
			return other.score - this.score;
		}

	}

	/**
	 * Two objects with the same package name are equal whatever their MD5, version or score, which
	 * keeps this consistent with hashCode.
	 */
	@Override
	public boolean equals(Object object) {

		if (this == object)
			return true;
		if (!(object instanceof AppInfo))
			return false;

		AppInfo app = (AppInfo) object;
		// check with package name
		if (this.packageName.equals(app.packageName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.packageName.hashCode();
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Ranks in three tiers: apps where hasVirus is true first, then apps where isHighRisk is true,
	 * then the rest; within a tier larger sizes come first. A 1 MB virus app therefore sorts
	 * before a 50 MB high-risk app, and two plain apps of 2 MB and 5 MB sort as 5 then 2.
	 */
	public static class SizeComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			// virus > highrisk, sort by size (largest first)
			// highrisk > lowrisk, sort by size (largest first)
			if (rhs.hasVirus() && !lhs.hasVirus()) {
				return 1;
			} else if (!rhs.hasVirus() && lhs.hasVirus()) {
				return -1;
			} else if (rhs.hasVirus() && lhs.hasVirus()) { // both has virus
				return Long.compare(rhs.getSizeInBytes(), lhs.getSizeInBytes());
			} else if (rhs.isHighRisk() && !lhs.isHighRisk()) {
				return 1;
			} else if (!rhs.isHighRisk() && lhs.isHighRisk()) {
				return -1;
			} else {
				return Long.compare(rhs.getSizeInBytes(), lhs.getSizeInBytes());
			}
		}
	}

	/**
	 * Uses the same three tiers as SizeComparator, but within a tier display names ascend by
	 * String.compareTo, which is case-sensitive, so Zoo sorts before apple.
	 */
	public static class AlphabetComparator implements Comparator<AppInfo> {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			// virus > highrisk, sort by display name
			// highrisk > lowrisk, sort by display name
			if (rhs.hasVirus() && !lhs.hasVirus()) {
				return 1;
			} else if (!rhs.hasVirus() && lhs.hasVirus()) {
				return -1;
			} else if (rhs.hasVirus() && lhs.hasVirus()) { // both has virus
				return lhs.getDisplayName().compareTo(rhs.getDisplayName());
			} else if (rhs.isHighRisk() && !lhs.isHighRisk()) {
				return 1;
			} else if (!rhs.isHighRisk() && lhs.isHighRisk()) {
				return -1;
			} else {
				return lhs.getDisplayName().compareTo(rhs.getDisplayName());
			}
		}
	}

}
