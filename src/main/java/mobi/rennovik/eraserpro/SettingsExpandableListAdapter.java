/*
 * Shows arrays of AppInfo lists as an expandable list, one group per array slot, titled by the
 * string at the same index of the titles array. Child rows use one of two layouts chosen by the
 * setting-mode flag. Group headers show selected/total counts and a three-state image, both
 * derived from each AppInfo's selected flag. The bulk helpers read and write that same flag on
 * selectable items only. The caller's arrays are stored directly, so changes made to them appear
 * when the list next redraws.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.rennovik.common.app.AppInfo;

public class SettingsExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Indexed by group position and sized by getGroupCount; every slot needs a non-null list,
	 * since the child methods call size and get on it.
	 */
	ArrayList<AppInfo> mItemListArray[];
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * getGroupView reads mTitles[groupPosition], so this needs at least as many entries as there
	 * are groups.
	 */
	String[] mTitles;
	boolean isSettingMode = false;

	public SettingsExpandableListAdapter(Context context, ArrayList itemList[], String[] titles) {
		mTitles = titles;
		mItemListArray = itemList;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Only stores the flag; rows already drawn keep their layout until the list redraws them.
	 */
	public void setSettingMode(boolean flag)
	{
		isSettingMode = flag;
	}
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
	
	@Override
	public AppInfo getChild(int groupPosition, int childPosition) {
		return mItemListArray[groupPosition].get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItemListArray[groupPosition].size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		return isSettingMode ? getChildViewSetting(groupPosition, childPosition, isLastChild, convertView, parent) : getChildViewOldUI(
				groupPosition, childPosition, isLastChild, convertView, parent);
	}

	public View getChildViewOldUI(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view;
		if(convertView == null)
			view = mInflater.inflate(R.layout.history_list_item_old, null);
		else
			view = convertView;
		
		TextView taskTitleTextView = (TextView)view.findViewById(R.id.task_title);
		ImageView taskIconImageView = (ImageView)view.findViewById(R.id.task_icon);
		
		CheckBox taskSelectImage = (CheckBox)view.findViewById(R.id.l_checkbox);
		LinearLayout appCheckedLine = (LinearLayout)view.findViewById(R.id.selectedBar);
		AppInfo info = getChild(groupPosition, childPosition);
		taskIconImageView.setImageDrawable(info.getAppIcon());
		// Unselectable apps hide both the checkbox and the bar; selectable ones show the checkbox
		// and show the bar only while selected.
		if(info.isSelectable())
		{
			taskSelectImage.setVisibility(View.VISIBLE);
			taskSelectImage.setChecked(info.isSelected());
			appCheckedLine.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
		}
		else
		{
			taskSelectImage.setVisibility(View.INVISIBLE);
			appCheckedLine.setVisibility(View.INVISIBLE);
		}

		TextView details = (TextView) view.findViewById(R.id.detail_msg);
		// With details text present, a count of zero or more is prefixed, e.g. count 3 and text
		// "files" give "3 files"; a negative count shows the text alone. Without text the view is
		// set to GONE.
		if (info.getDetailsInfo() != null) {
			if (info.getDetailsCount() >= 0)
				details.setText(info.getDetailsCount() + " " + info.getDetailsInfo());
			else
				details.setText(info.getDetailsInfo());
				details.setVisibility(View.VISIBLE);
			} else {
				details.setVisibility(View.GONE);
			}
		// For example, name "Mail" with title count 4 gives "Mail (4)".
		if(info.getShowCountInTitle())
		{
			taskTitleTextView.setText(info.getAppName() + " (" + info.getTitleCount() + ")");
		}
		else
		{
			taskTitleTextView.setText(info.getAppName());
		}
		return view;
	}

	public View getChildViewSetting(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view;
		if(convertView == null)
			view = mInflater.inflate(R.layout.setting_expandable_list_item, null);
		else
			view = convertView;
		
		TextView taskTitleTextView = (TextView)view.findViewById(R.id.task_title);
		ImageView taskIconImageView = (ImageView)view.findViewById(R.id.task_icon);
		ImageView taskSelectImage = (ImageView)view.findViewById(R.id.task_select_image);
		AppInfo app = getChild(groupPosition, childPosition);
		taskSelectImage.setVisibility(View.VISIBLE);
		LinearLayout selectedBarLayout = (LinearLayout)view.findViewById(R.id.selectedBar);
		// Selected rows get the checked image, a visible bar and opaque white title; unselected
		// ones get the unchecked image, a hidden bar and white at alpha 0x80, about half opacity.
		if(app.isSelectable())
		{
			taskSelectImage.setVisibility(View.VISIBLE);
			
			if(app.isSelected())
			{
				taskSelectImage.setImageResource(R.drawable.list_item_checked);
				selectedBarLayout.setVisibility(View.VISIBLE);
				
				taskTitleTextView.setTextColor(0xffffffff);
				
			}
			else
			{
				selectedBarLayout.setVisibility(View.INVISIBLE);
				
				taskSelectImage.setImageResource(R.drawable.list_item_unchecked);
				taskTitleTextView.setTextColor(0x80ffffff);
				
			}
		}
		else
		{
			taskSelectImage.setVisibility(View.INVISIBLE);
			selectedBarLayout.setVisibility(View.INVISIBLE);
		}
		LinearLayout divider = (LinearLayout) view.findViewById(R.id.divider_line);
		// Only the last child of a group hides its divider, e.g. with 4 children the row at
		// position 3.
		if(childPosition + 1 == mItemListArray[groupPosition].size())
		{
			divider.setVisibility(View.GONE);
		}
		else
		{
			divider.setVisibility(View.VISIBLE);
		}
		taskTitleTextView.setText(app.getAppName());
		taskIconImageView.setImageDrawable(app.getAppIcon());
		return view;
	}
	
	/**
	 * Scans groups in order and returns the first package-name match, or null for a null name or
	 * no match.
	 */
	public AppInfo getItem(String packageName){
		if(packageName ==null)
			return null;
		for(ArrayList<AppInfo> itemList: mItemListArray){
			for(AppInfo info: itemList)
				if(packageName.equals(info.getPackageName()))
					return info;
		}
		return null;
	}
	
	@Override
	public ArrayList<AppInfo> getGroup(int groupPosition) {
		return mItemListArray[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return mItemListArray.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {		
		
		// A new header view is inflated on every call; convertView is not used.
		View diveider = mInflater.inflate(R.layout.divider_item, null);
		TextView detailTextViewTotal = (TextView)diveider.findViewById(R.id.detail_msg_total);
		TextView detailTextViewSelected = (TextView)diveider.findViewById(R.id.detail_msg_selected);
		TextView dividerTitle = (TextView)diveider.findViewById(R.id.divider_title);
		ImageView btnImageView = (ImageView)diveider.findViewById(R.id.divider_image);
		// Only the first three groups get the count and image; "Apps" with 2 of 5 selected reads
		// "Apps(", "2", "/5)".
		if(groupPosition < 3)
		{
			dividerTitle.setText( mTitles[groupPosition] + "(");
			detailTextViewSelected.setText("" + getSelectedNumber(groupPosition));
			detailTextViewTotal.setText("/" + mItemListArray[groupPosition].size() + ")");
			detailTextViewSelected.setVisibility(View.VISIBLE);
			detailTextViewTotal.setVisibility(View.VISIBLE);
			btnImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			dividerTitle.setText( mTitles[groupPosition]);
			detailTextViewSelected.setVisibility(View.INVISIBLE);
			detailTextViewTotal.setVisibility(View.INVISIBLE);
			btnImageView.setVisibility(View.INVISIBLE);
		}
		

		// None selected gives the unchecked image, all gives the all-checked one, anything between
		// the partial one; an empty group matches 0 first and takes the unchecked image.
		if(getSelectedNumber(groupPosition) == 0)
		{
			btnImageView.setImageResource(R.drawable.btn_uncheck_s);
		}
		else if(getSelectedNumber(groupPosition) == mItemListArray[groupPosition].size())
		{
			btnImageView.setImageResource(R.drawable.btn_allcheck_s);
		}
		else
		{
			btnImageView.setImageResource(R.drawable.btn_check_s);
		}
		
		return diveider;
		
		
	}
	
	/**
	 * Counts selected items whether or not they are selectable; a null list counts as 0.
	 */
	int getSelectedNumber(int groupPosition)
	{
		ArrayList<AppInfo> items = mItemListArray[groupPosition];
		int selected = 0;
		if(items != null){
			for(int i = 0 ; i < items.size(); i++)
			{
				AppInfo info = items.get(i);
				if(info.isSelected())
				{
					selected++;
				}
			}
		}
		return selected;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public boolean hasItemSelected()
	{
		for (ArrayList<AppInfo> itemList : mItemListArray) {
			for (AppInfo info : itemList) {
				if(info.isSelectable() && info.isSelected())
					return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Unselectable items are skipped, so with no selectable items at all this returns true.
	 */
	public boolean isAllItemsSelected()
	{
		for (ArrayList<AppInfo> itemList : mItemListArray) {
			for (AppInfo info : itemList) {
				if(info.isSelectable() && !info.isSelected())
					return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Changes only the flags; views on screen update once the list redraws, e.g. after
	 * notifyDataSetChanged.
	 */
	public void deselectAllItems()
	{
		for (ArrayList<AppInfo> itemList : mItemListArray) {
			for (AppInfo info : itemList) {
				if(info.isSelectable())
					info.setSelected(false);
			}	
		}
	}
	
	public void selectAllItems()
	{
		for (ArrayList<AppInfo> itemList : mItemListArray) {
			for (AppInfo info : itemList) {
				if(info.isSelectable())
					info.setSelected(true);
			}
			
		}
	}
}
