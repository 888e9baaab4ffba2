/*
 * Renders AppInfo entries held by AppListBaseAdapter as history rows and looks entries up by
 * package name. Each row shows the app's name and icon, a checkbox and highlight bar only for
 * selectable entries, and an optional detail line built from a count and text.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.common.app.AppListBaseAdapter;

public class HistoryListAdapter extends AppListBaseAdapter {
	public static final int SORT_BY_ARCHIVED_IN_FRONT = 6;
	private LayoutInflater mInflater = null;
	private Context mContext = null;

	public HistoryListAdapter(Context context, List<AppInfo> list) {
		super(context, list);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = mContext.getResources();
		int dimensionPixelSize = resources
				.getDimensionPixelSize(R.dimen.lock_icon_size);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View mView = convertView;
		if (mView == null) {
			mView = mInflater.inflate(R.layout.history_list_item, null); // layout xml
		}
		TextView tvTitle = (TextView) mView.findViewById(R.id.task_title);
		ImageView appIcon = (ImageView) mView.findViewById(R.id.task_icon);

		CheckBox lCheckbox = (CheckBox) mView.findViewById(R.id.l_checkbox);
		LinearLayout selectedBar = (LinearLayout) mView.findViewById(R.id.selectedBar);

		AppInfo mAppInfo = (AppInfo) getItem(position);
		tvTitle.setText(mAppInfo.getAppName());
		appIcon.setImageDrawable(mAppInfo.getAppIcon());

		// 0 and 4 are the values of View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the space
		// reserved so rows stay aligned. Both branches set every view because recycled rows keep
		// the previous entry's state.
		if (mAppInfo.isSelectable()) {
			lCheckbox.setVisibility(0);

			lCheckbox.setChecked(mAppInfo.isSelected());
			selectedBar.setVisibility(mAppInfo.isSelected()?0:4);
		} else {
			lCheckbox.setVisibility(4);
			selectedBar.setVisibility(4);
		}

		TextView detailMsg = (TextView) mView.findViewById(R.id.detail_msg);
		if (mAppInfo.getDetailsInfo() != null) {
			// A non-negative count is prefixed: count 3 with text "apps" shows "3 apps"; a
			// negative count shows the text alone, and null text hides the line entirely.
			if (mAppInfo.getDetailsCount() >= 0) {
				detailMsg.setText(mAppInfo.getDetailsCount() + " "
						+ mAppInfo.getDetailsInfo());
			} else {
				detailMsg.setText(mAppInfo.getDetailsInfo());
			}

			detailMsg.setVisibility(View.VISIBLE);
		} else {
			detailMsg.setVisibility(View.GONE);
		}

		return mView;
	}

	/**
	 * Linear scan returning the first entry whose package name equals pkgName, or null when
	 * pkgName is null or nothing matches; the loop stops as soon as appFound is set.
	 */
	public AppInfo getItem(String pkgName) {
		AppInfo appFound = null;
		if (pkgName != null) {
			final int count = getCount();
			for (int i = 0; appFound == null && i < count; i++) {
				AppInfo app = (AppInfo) getItem(i);
				if (app.getPackageName().equals(pkgName)) {
					appFound = app;
				}
			}
		}
		return appFound;
	}
}
