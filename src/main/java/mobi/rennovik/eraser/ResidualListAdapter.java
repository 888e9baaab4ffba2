/*
 * Adapter that shows one row per AppInfo, with the folder path, the app name or a fallback label,
 * the size text, and selection shown by both a checkbox and a bar. Rows are reused through a
 * SearchCache stored in each view's tag. The list is kept by reference, so changes made to it
 * appear after the adapter is told the data has changed.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import mobi.rennovik.common.app.AppInfo;

public class ResidualListAdapter extends BaseAdapter {

	private List<AppInfo> appInfos;
	private int mResourceId;
	private LayoutInflater mInflater = null;

	public ResidualListAdapter(Context context, List<AppInfo> folderList,
			int mResourceId) {
		this.appInfos = folderList;
		this.mResourceId = mResourceId;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return appInfos.size();
	}

	public Object getItem(int position) {
		return appInfos.get(position);
	}

	/**
	 * Item ids are just positions, so they are not stable when the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and caches the child views only when no view is passed in for reuse. Every field is
	 * then set again on each call, so a reused row never shows an older item's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView filePathView;
		TextView appNameView;
		TextView fileSizeView;
		CheckBox checkBoxView;
		View barView;

		if (convertView == null) {
			// Inflating with a null parent means the layout params of the row's root are not
			// applied.
			convertView = mInflater.inflate(mResourceId, null);
			filePathView = (TextView) convertView
					.findViewById(R.id.file_name_textview);
			appNameView = (TextView) convertView
					.findViewById(R.id.app_name_textview);
			fileSizeView = (TextView) convertView
					.findViewById(R.id.file_size_textview);
			checkBoxView = (CheckBox) convertView
					.findViewById(R.id.file_select_checkbox);
			barView = convertView
					.findViewById(R.id.residual_item_selected_bar);

			SearchCache cache = new SearchCache();
			cache.filePathView = filePathView;
			cache.appNameView = appNameView;
			cache.fileSizeView = fileSizeView;
			cache.checkBoxView = checkBoxView;
			cache.barView = barView;

			convertView.setTag(cache);
		} else {
			SearchCache cache = (SearchCache) convertView.getTag();
			filePathView = cache.filePathView;
			appNameView = cache.appNameView;
			fileSizeView = cache.fileSizeView;
			checkBoxView = cache.checkBoxView;
			barView = cache.barView;
		}

		AppInfo appInfo = appInfos.get(position);
		filePathView.setText(appInfo.getPath());
		if (appInfo.getAppName() != null) {
			appNameView.setText(appInfo.getAppName());
		} else {
			// A row with no known app name still gets a label instead of keeping the text of a
			// reused row.
			appNameView.setText("unkown");
		}
		fileSizeView.setText(appInfo.getAppSizeStr());
		checkBoxView.setChecked(appInfo.isSelected());
		
		// The bar follows the checkbox, and INVISIBLE keeps its space so row widths do not shift.
		if(appInfo.isSelected())
			barView.setVisibility(View.VISIBLE);
		else
			barView.setVisibility(View.INVISIBLE);

		return convertView;
	}

	/**
	 * Holds one row's child views so getView avoids a findViewById call for each field of a reused
	 * row.
	 */
	static class SearchCache {
		TextView filePathView;
		TextView appNameView;
		TextView fileSizeView;
		CheckBox checkBoxView;
		View barView;
	}
	
}
