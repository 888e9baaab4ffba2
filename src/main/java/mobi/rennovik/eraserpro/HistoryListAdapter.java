/*
 * Binds each AppInfo to a history row showing its name, icon, an optional checkbox with a
 * selection bar and an optional detail line, and looks items up by package name; rows passed back
 * by the list are reused instead of inflated again.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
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
	public final static int SORT_BY_ARCHIVED_IN_FRONT = 6;

	private Context mContext;
	private LayoutInflater mInflater = null;


	public HistoryListAdapter(Context context, List<AppInfo> appList) {
		super(context, appList);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext.getResources().getDimensionPixelSize(R.dimen.lock_icon_size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; every view state below is set on every
		// branch, so a reused row keeps nothing from its previous item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_list_item, null);
		}

		TextView taskTitleTextView = (TextView) convertView
				.findViewById(R.id.task_title);
		ImageView taskIconImageView = (ImageView) convertView
				.findViewById(R.id.task_icon);
		CheckBox taskSelectImage = (CheckBox) convertView
				.findViewById(R.id.l_checkbox);

		LinearLayout appCheckedLine = (LinearLayout) convertView
				.findViewById(R.id.selectedBar);

		AppInfo info = (AppInfo) getItem(position);

		taskTitleTextView.setText(info.getAppName());
		taskIconImageView.setImageDrawable(info.getAppIcon());


		// For items that cannot be selected, INVISIBLE hides the checkbox and bar but keeps their
		// space in the row.
		if (info.isSelectable()) {
			taskSelectImage.setVisibility(View.VISIBLE);
			taskSelectImage.setChecked(info.isSelected());

			if (info.isSelected()) {
				appCheckedLine.setVisibility(View.VISIBLE);
			} else {
				appCheckedLine.setVisibility(View.INVISIBLE);
			}

		} else {
			taskSelectImage.setVisibility(View.INVISIBLE);
			appCheckedLine.setVisibility(View.INVISIBLE);
		}


		TextView details = (TextView) convertView.findViewById(R.id.detail_msg);

		if (info.getDetailsInfo() != null) {
			
			// A count of zero or more goes in front of the text, so a count of 3 with text items
			// shows 3 items; a negative count shows the text alone, and without detail text the
			// line is GONE.
			if (info.getDetailsCount() >= 0) {
				details.setText(info.getDetailsCount() + " " + info.getDetailsInfo());
			} else {
				details.setText(info.getDetailsInfo());
			}
			
			details.setVisibility(TextView.VISIBLE);
		} else {
			details.setVisibility(TextView.GONE);
		}

		return convertView;
	}

	/**
	 * Linear scan returning the first item whose package name equals the argument; a null name or
	 * no match returns null.
	 */
	public AppInfo getItem(String packageName) {
		if (packageName != null) {
			AppInfo info = null;
			int N = getCount();
			for (int i = 0; i < N; i++) {
				info = (AppInfo) getItem(i);
				if (info.getPackageName().equals(packageName)) {
					return info;
				}
			}
		}

		return null;
	}
}
