/*
 * Turns each AppInfo held by the base adapter into one list row, built from the layout resource
 * given to the constructor. getView reuses a recycled row when the list passes one in, otherwise
 * it inflates a new one, and then it fills that row's views from the item at the requested
 * position.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.common.app.AppListBaseAdapter;

/**
 * Renders app rows whose layout is chosen by the caller, so the layout must contain every view id
 * that getView looks up.
 */
public class AppListAdapter extends AppListBaseAdapter {
	private int mResourceId;
	private LayoutInflater mInflater = null;

	public AppListAdapter(Context context, List<AppInfo> appList, int resourceID) {
		super(context, appList);
		mResourceId = resourceID;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so layout parameters come only from the
			// layout's own root.
			convertView = mInflater.inflate(mResourceId, null);
		}

		AppInfo appInfo = (AppInfo) super.getItem(position);
		if (appInfo == null) {
			// A missing item makes this method return null instead of a row.
			convertView = null;
		} else {
			ImageView appIconImageView = (ImageView) convertView
					.findViewById(R.id.app_icon_imageview);
			TextView appNameTextView = (TextView) convertView
					.findViewById(R.id.app_name_textview);
			TextView appLastModifiedTextView = (TextView) convertView
					.findViewById(R.id.app_last_modified_textview);
			TextView appSizeTextView = (TextView) convertView
					.findViewById(R.id.app_size_textview);
			CheckBox appSelectCheckBox = (CheckBox) convertView
					.findViewById(R.id.app_select_checkbox);
			TextView appVersionNameTextView = (TextView) convertView
					.findViewById(R.id.app_version_name_textview);
			/* mInstalledTextView */
			TextView view = (TextView) convertView
					.findViewById(R.id.app_installed_textview);
			TextView appProtectedTextView = (TextView) convertView
					.findViewById(R.id.app_protected_textview);
			/* set app icon */
			Drawable appIcon = appInfo.getAppIcon();

			// The icon is set on both branches so that a recycled row never keeps the previous
			// app's icon.
			if (appIcon != null) {
				appIconImageView.setImageDrawable(appInfo.getAppIcon());
			} else {
				appIconImageView.setImageDrawable(null);
			}
			/* set app name */
			appNameTextView.setText(appInfo.getAppName());
			/* set app version name */
			appVersionNameTextView.setText("v" + appInfo.getAppVersionName());
			/* set app last modified time */
			appLastModifiedTextView.setText(appInfo.getAppLastModifiedStr());
			/* set app file size */
			appSizeTextView.setText(appInfo.getAppSizeStr());
			/* check app select status */
			appSelectCheckBox.setChecked(appInfo.isSelected());

			// Visibility is set on both branches for the same reason: a reused row must not keep
			// an old protected marker.
			if (appInfo.isAppProtected()) {
				appProtectedTextView.setVisibility(View.VISIBLE);
			} else {
				appProtectedTextView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
