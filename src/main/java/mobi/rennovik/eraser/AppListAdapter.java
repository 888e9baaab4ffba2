/*
 * Binds AppInfo entries to rows of a caller-chosen layout for an app list. The base adapter holds
 * the list and serves items by position; getView reuses or inflates a row, then fills icon, name,
 * version, last-modified text, size, the selection checkbox and the protected label from the item.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.common.app.AppListBaseAdapter;

public class AppListAdapter extends AppListBaseAdapter {

	private int mResourceId;
	private LayoutInflater mInflater = null;

	/**
	 * ResourceId must name a layout containing every view id looked up in getView.
	 */
	public AppListAdapter(Context context, List<AppInfo> mlist, int ResourceId) {
		super(context, mlist);
		mResourceId = ResourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row is reused as is, so every field below must be set on every call to avoid
		// showing the previous item's data.
		if (convertView == null) {
			view = mInflater.inflate(mResourceId, null);
		} else {
			view = convertView;
		}

		AppInfo appInfo = (AppInfo) super.getItem(position);
		// A missing item yields no view at all.
		if (appInfo == null)
			return null;

		final ImageView appIconImageView = (ImageView) view.findViewById(R.id.app_icon_imageview);
		final TextView appNameTextView = (TextView) view.findViewById(R.id.app_name_textview);
		final TextView appLastModifiedTextView = (TextView) view.findViewById(R.id.app_last_modified_textview);
		final TextView appSizeTextView = (TextView) view.findViewById(R.id.app_size_textview);
		
		CheckBox appSelectCheckBox = (CheckBox) view.findViewById(R.id.app_select_checkbox);
		TextView appVersionNameTV = (TextView) view.findViewById(R.id.app_version_name_textview);
		TextView appInstalledTV = (TextView) view.findViewById(R.id.app_installed_textview);
		final TextView appProtectedTextView = (TextView) view.findViewById(R.id.app_protected_textview);
		
		// The explicit null clears any icon left on a recycled row.
		if(appInfo.getAppIcon() != null) {
			appIconImageView.setImageDrawable(appInfo.getAppIcon());
		} else {
			appIconImageView.setImageDrawable(null);
		}
		appNameTextView.setText(appInfo.getAppName());
		// The version name is shown with a "v" prefix, e.g. "v2.1".
		appVersionNameTV.setText("v" + appInfo.getAppVersionName());
		
		appLastModifiedTextView.setText(appInfo.getAppLastModifiedStr());
		appSizeTextView.setText(appInfo.getAppSizeStr());
		
		appSelectCheckBox.setChecked(appInfo.isSelected());

		// GONE rather than INVISIBLE, so unprotected rows take no space for the label.
		if (appInfo.isAppProtected()) {
			appProtectedTextView.setVisibility(View.VISIBLE);
		} else {
			appProtectedTextView.setVisibility(View.GONE);
		}

		return view;
	}
}
