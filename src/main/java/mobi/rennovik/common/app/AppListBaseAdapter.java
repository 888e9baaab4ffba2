/*
 * Backs a list view of AppInfo entries using two lists: the visible list and a separate full copy.
 * filter rebuilds the visible list from the full copy by matching names without regard to case,
 * then reorders it with the current sort type. add and remove keep both lists in step. The chosen
 * sort type and filter text are stored so that add can rebuild the same view. Selection checks and
 * bulk selection act on visible entries only, and every change except clear ends with
 * notifyDataSetChanged so the attached view redraws.
 */
package mobi.rennovik.common.app;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListBaseAdapter extends BaseAdapter{

	
	/**
	 * Sort type codes for sort(int). compare pairs each ascending code with its descending one,
	 * which inverts the swap decision.
	 */
	public static final int SORT_BY_NAME_ASC = 0;
	public static final int SORT_BY_NAME_DESC = 1;
	public static final int SORT_BY_SIZE_ASC = 2;
	public static final int SORT_BY_SIZE_DESC = 3;
	public static final int SORT_BY_DATE_ASC = 4;
	public static final int SORT_BY_DATE_DESC = 5;

	

	/**
	 * -1 means no ordering has been chosen, so sort() leaves the list in its current order until
	 * sort(int) sets a code.
	 */
	private int mCurrentSortType = -1;

	

	/**
	 * Last text passed to filter. add reapplies it, so a newly added entry is shown only if its
	 * name matches.
	 */
	private String mCurrentFilterStr = "";

	/**
	 * Entries currently shown. The constructor keeps the caller's list object itself, so
	 * filtering, sorting and removal change that list as well.
	 */
	protected List<AppInfo> mAppList = null;
	/**
	 * Full set of entries, held as a separate copy that filter restores from. The filter text
	 * never narrows it.
	 */
	List<AppInfo> mUnfilteredAppList = null;

	Context mContext;
	
	public AppListBaseAdapter(Context context, List<AppInfo> appList) {
		this.mContext = context;
		this.mAppList = appList;
		mUnfilteredAppList = new ArrayList<AppInfo>();
		mUnfilteredAppList.addAll(appList);
	}

	public void filter(String filterStr) {
		if (mAppList == null) {
			return;
		}
		
		// Starting from the full set each time means a wider filter text brings back entries that
		// a narrower one removed.
		mAppList.clear();
		mAppList.addAll(mUnfilteredAppList);
		
		// The loop walks backwards so that removing index i does not shift entries still to be
		// checked. An empty filter keeps every name, and "ma" keeps both "Maps" and "Gmail".
		for (int i = mAppList.size() - 1; i >= 0; i--) {
			if (!mAppList.get(i).getAppName().toLowerCase().contains(filterStr.toLowerCase())) {
				mAppList.remove(i);
			}
		}
		
		sort();
		notifyDataSetChanged();
		mCurrentFilterStr = filterStr;
	}
	
	public int getCurrentSortType() {
		return mCurrentSortType;
	}
	
	public void sort(int sortType) {
		// Asking again for the current code returns without sorting again or notifying the view.
		if (mCurrentSortType == sortType) {
			return;
		}
		mCurrentSortType = sortType;
		
		sort();
		notifyDataSetChanged();
	}
	
	/**
	 * Adjacent-swap sort run from the tail, so after pass i positions 0 to i hold their final
	 * entries. For names [b, a, c] in ascending order, pass 0 compares a with c (no swap), then b
	 * with a (swap), giving [a, b, c]. Pass 1 then finds b and c already in order.
	 */
	private void sort() {
		if (mAppList == null) {
			return;
		}
		
		if (mCurrentSortType > -1) {
			for (int i = 0; i < mAppList.size() - 1; i++) {
				int j = mAppList.size() - 2;
				for (; j >= i; j--) {
					if (compare(mAppList.get(j), mAppList.get(j + 1))) {
						swap(mAppList, j, j + 1);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the pair at j and j+1 is out of order for the current type. Descending
	 * types negate the ascending test, so equal keys also count as out of order and are swapped.
	 * Unknown codes return false and leave the order unchanged.
	 */
	private boolean compare(AppInfo appInfo1, AppInfo appInfo2) {
		boolean doSwap = false;
		
		switch(mCurrentSortType) {
		case SORT_BY_NAME_ASC:
		case SORT_BY_NAME_DESC:
			doSwap = appInfo1.getAppName().compareToIgnoreCase(appInfo2.getAppName()) > 0;
			if (mCurrentSortType == SORT_BY_NAME_DESC) {
				doSwap = !doSwap;
			}
			break;
		case SORT_BY_SIZE_ASC:
		case SORT_BY_SIZE_DESC:
			doSwap = appInfo1.getAppSize() > appInfo2.getAppSize();
			if (mCurrentSortType == SORT_BY_SIZE_DESC) {
				doSwap = !doSwap;
			}
			break;
		case SORT_BY_DATE_ASC:
		case SORT_BY_DATE_DESC:
			doSwap = appInfo1.getAppLastModified() > appInfo2.getAppLastModified();
			if (mCurrentSortType == SORT_BY_DATE_DESC) {
				doSwap = !doSwap;
			}
			break;
		default:
			return false;
		}
		
		return doSwap;
	}
	
	/**
	 * Exchanges two positions in place. sort uses it on the visible list.
	 */
	protected void swap(List list, int i, int j) {
		Object temp = list.get(i);
		list.set(i, list.get(j));
		list.set(j, temp);
	}

	/**
	 * Removes the first entry equal to appInfo from each list separately, so the entry also leaves
	 * the full set when the current filter hides it.
	 */
	public void remove(AppInfo appInfo) {
		if (mAppList == null) {
			return;
		}
		
		for (int i = 0; i < mAppList.size(); i++) {
			if (mAppList.get(i).equals(appInfo)) {
				mAppList.remove(i);
				break;
			}
		}
		
		for (int i = 0; i < mUnfilteredAppList.size(); i++) {
			if (mUnfilteredAppList.get(i).equals(appInfo)) {
				mUnfilteredAppList.remove(i);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Same as remove(AppInfo) but matches by package name, again removing at most one entry from
	 * each list.
	 */
	public void remove(String packageName) {
		if (mAppList == null) {
			return;
		}
		
		for (int i = 0; i < mAppList.size(); i++) {
			if (mAppList.get(i).getPackageName().equals(packageName)) {
				mAppList.remove(i);
				break;
			}
		}
		
		for (int i = 0; i < mUnfilteredAppList.size(); i++) {
			if (mUnfilteredAppList.get(i).getPackageName().equals(packageName)) {
				mUnfilteredAppList.remove(i);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Empties both lists. Unlike the other changes, it does not call notifyDataSetChanged.
	 */
	public void clear() {
		mAppList.clear();
		mUnfilteredAppList.clear();
	}
	
	/**
	 * Searches the full set, including entries hidden by the filter, and reports only the first
	 * entry that appInfo.matches accepts. The listener is not called when nothing matches.
	 */
	public void find(AppInfo appInfo, OnAppFoundByAppInfoListener listener) {
		if (mUnfilteredAppList == null) {
			return;
		}
		
		for (AppInfo tempInfo : mUnfilteredAppList) {
			if (appInfo.matches(tempInfo)) {
				listener.onAppFound(this, appInfo, tempInfo);
				break;
			}
		}
		
	}
	
	/**
	 * Unlike the AppInfo overload, this does not stop at the first hit. The listener runs once for
	 * every entry with that package name, or not at all.
	 */
	public void find(String packageName, OnAppFoundByPackageNameListener listener) {
		if (mUnfilteredAppList == null) {
			return;
		}
		
		for (AppInfo tempInfo : mUnfilteredAppList) {
			if (tempInfo.getPackageName().equals(packageName)) {
				listener.onAppFound(this, packageName, tempInfo);
			}
		}
		
	}
	
	public void add(AppInfo appInfo) {
		if (mAppList == null) {
			return;
		}
		
		// The entry goes into the full set only. Running filter again with the stored text decides
		// whether it shows and places it in sort order.
		mUnfilteredAppList.add(appInfo);
		filter(mCurrentFilterStr);
	}
	
	@Override
	public int getCount() {
		if (mAppList == null) {
			return 0;
		} else {
			return mAppList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mAppList == null) {
			return null;
		} else {
			return mAppList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever filtering or sorting reorders the visible
		// list.
		return position;
	}
	
	public void toogleItemSelected(int position) {
		((AppInfo)getItem(position)).toogleSelected();
		notifyDataSetChanged();
	}
	
	/**
	 * True if any visible entry is both selected and selectable.
	 */
	public boolean haveItemSelected() {
		int listSize = getCount();
		
		for (int i = 0; i < listSize; i++) {
			AppInfo appInfo = (AppInfo)getItem(i);
			if (appInfo.isSelected() && appInfo.isSelectable()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Entries that cannot be selected are skipped, so an empty visible list returns true.
	 */
	public boolean haveAllItemsSelected() {
		int listSize = getCount();
		
		for (int i = 0; i < listSize; i++) {
			AppInfo appInfo = (AppInfo)getItem(i);
			if (appInfo.isSelectable() && !appInfo.isSelected()) {
				return false;
			}
		}
		
		return true;
	}
	
	public boolean haveSelectedItemsProtected() {
		int listSize = getCount();
		
		for (int i = 0; i < listSize; i++) {
			AppInfo appInfo = (AppInfo)getItem(i);
			if (appInfo.isAppProtected() && appInfo.isSelected()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sets every visible entry, selectable or not. Entries hidden by the filter keep their state.
	 */
	public void setAllItemsSelected(boolean isItemSelected) {
		int listSize = getCount();
		
		if (!isItemSelected) {
			for (int i = 0; i < listSize; i++) {
				((AppInfo)getItem(i)).setSelected(false);
			}
		} else {
			for (int i = 0; i < listSize; i++) {
				((AppInfo)getItem(i)).setSelected(true);
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike haveItemSelected, this counts selected entries even when they are not selectable.
	 */
	public int getSelectedItemsCount() {
		int listSize = getCount();
		int count = 0;
		
		for (int i = 0; i < listSize; i++) {
			AppInfo appInfo = (AppInfo)getItem(i);
			if (appInfo.isSelected()) {
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Callback for find(String). It receives the searched package name and each matching entry.
	 */
	public interface OnAppFoundByPackageNameListener {
		void onAppFound(AppListBaseAdapter adapter, String packageName, AppInfo appInfo);
	}

	/**
	 * Callback for find(AppInfo). It receives the query entry first and the matched stored entry
	 * second.
	 */
	public interface OnAppFoundByAppInfoListener {
		void onAppFound(AppListBaseAdapter adapter, AppInfo firstAppInfo, AppInfo secondAppInfo);
	}
}
