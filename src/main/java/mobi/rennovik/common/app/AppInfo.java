package mobi.rennovik.common.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import mobi.rennovik.eraser.Utils;

/**
 * One row of the app lists: an installed app, a built-in item (cache, clipboard, call log, SMS)
 * or a residual folder. Rows are selectable unless set otherwise; equality is identity, so a list
 * may hold two rows of one package.
 */
public class AppInfo {
	private String packageName;
	private String appName;
	private String versionName;
	private Drawable appIcon;
	private boolean selected = false;
	private boolean selectable = true;
	private String detailsInfo;
	private int detailsCount;
	private String[] appInfoData;
	private String sugguestAuthority;
	private boolean showCountInTitle = false;
	private int titleCount;
	private long appSize;
	private long appLastModified;
	private boolean appProtected = false;
	private String path;

	public AppInfo() {
	}

	public AppInfo(String packageName, String appName) {
		this.packageName = packageName;
		this.appName = appName;
	}

	public AppInfo(Drawable appIcon, String appName) {
		this.appIcon = appIcon;
		this.appName = appName;
	}

	/**
	 * Takes the icon, scaled to size x size pixels, the version name and the last update time
	 * from the installed package; a package that is not installed leaves them unset.
	 */
	public void loadIconFromPackageName(PackageManager pm, int size) {
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			versionName = info.versionName;
			appLastModified = info.lastUpdateTime;
			Drawable icon = info.applicationInfo.loadIcon(pm);
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, size, size);
			icon.draw(new Canvas(bitmap));
			appIcon = new BitmapDrawable(bitmap);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean matches(AppInfo other) {
		return other != null && packageName != null && packageName.equals(other.packageName);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * "Name v1.2" when the version is known, else the name alone.
	 */
	public String getAppNameWithVersion() {
		return versionName == null ? appName : appName + " v" + versionName;
	}

	public String getAppVersionName() {
		return versionName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void toogleSelected() {
		selected = !selected;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public String getDetailsInfo() {
		return detailsInfo;
	}

	public void setDetailsInfo(String detailsInfo) {
		this.detailsInfo = detailsInfo;
	}

	/**
	 * A negative count means the details text is shown without a number.
	 */
	public int getDetailsCount() {
		return detailsCount;
	}

	public void setDetailsCount(int detailsCount) {
		this.detailsCount = detailsCount;
	}

	public String[] getAppInfoData() {
		return appInfoData;
	}

	public void setAppInfoData(String[] appInfoData) {
		this.appInfoData = appInfoData;
	}

	public void setAppInfoSugguestAuthority(String authority) {
		this.sugguestAuthority = authority;
	}

	public String getSugguestAuthority() {
		return sugguestAuthority;
	}

	public boolean getShowCountInTitle() {
		return showCountInTitle;
	}

	public int getTitleCount() {
		return titleCount;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getAppSizeStr() {
		return Utils.formatSize(appSize);
	}

	public long getAppLastModified() {
		return appLastModified;
	}

	public String getAppLastModifiedStr() {
		return Utils.formatDate(appLastModified);
	}

	public boolean isAppProtected() {
		return appProtected;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
