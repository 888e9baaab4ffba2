/*
 * Backs an expandable list in which each group is one ArrayList of AppInfo and its header title
 * comes from the parallel titles array. Child rows are drawn with one of two layouts, chosen on
 * each call by the setting-mode flag, and both show each AppInfo's selectable and selected state
 * with a checkbox and a highlight bar. Group headers show selected/total counts for the first
 * three groups only. The bulk selection helpers change only selectable items and don't notify the
 * list, so callers refresh the view themselves.
 */
package mobi.rennovik.eraser;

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
     * Group index i uses mItemListArray[i] for its children and mTitles[i] for its header, so
     * mTitles needs at least as many entries as there are groups.
     */
    ArrayList<AppInfo>[] mItemListArray;
    String[] mTitles;
    LayoutInflater mInflater;

    Context mContext;

    /**
     * Picks the child layout in getChildView; a change shows up on the next redraw.
     */
    boolean isSettingMode = false;

    /**
     * The raw ArrayList[] is stored unchecked; its elements have to hold AppInfo, or the cast in
     * getChild fails at the caller.
     */
    public SettingsExpandableListAdapter(Context context, ArrayList[] itemListArray,
                                         String[] titles) {
        this.mTitles = titles;
        this.mItemListArray = itemListArray;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSettingMode(boolean prefIsSettingMode) {
        isSettingMode = prefIsSettingMode;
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
        // Child ids are plain positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItemListArray[groupPosition].size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getChildViewOldUI(int groupPosition, int childPosition,
                                  boolean isLastChild, View convertView, ViewGroup parent) {
        AppInfo info;

        if (convertView == null) {
            // A recycled convertView keeps old values, so each view below is set in both branches
            // to avoid stale state.
            convertView = mInflater.inflate(R.layout.history_list_item_old, null);
        }

        TextView titleTV = (TextView) convertView.findViewById(R.id.task_title);
        ImageView iconIV = (ImageView) convertView.findViewById(R.id.task_icon);
        CheckBox mItemsSelectCheckBox = (CheckBox) convertView.findViewById(R.id.l_checkbox);

        LinearLayout selectedBar = (LinearLayout) convertView.findViewById(R.id.selectedBar);

        info = getChild(groupPosition, childPosition);

        iconIV.setImageDrawable(info.getAppIcon());

        // Non-selectable items always show unchecked with the bar hidden, whatever their selected
        // flag says.
        if (info.isSelectable()) {
            mItemsSelectCheckBox.setChecked(info.isSelected());
            selectedBar
                    .setVisibility((info.isSelected() ? View.VISIBLE : View.INVISIBLE));
        } else {
            mItemsSelectCheckBox.setChecked(false);
            selectedBar.setVisibility(View.INVISIBLE);
        }

        TextView detailsCountTv = (TextView) convertView.findViewById(R.id.detail_msg);
        if (info.getDetailsInfo() != null) {
            // A count of zero or more is prefixed: count 3 with text "messages" shows "3
            // messages"; a negative count shows only the text.
            if (info.getDetailsCount() >= 0) {
                detailsCountTv.setText(info.getDetailsCount() + " " + info.getDetailsInfo());
            } else {
                detailsCountTv.setText(info.getDetailsInfo());
            }
            detailsCountTv.setVisibility(View.VISIBLE);
        } else {
            detailsCountTv.setVisibility(View.GONE);
        }

        // A name "Mail" with title count 12 shows "Mail (12)".
        if (info.getShowCountInTitle()) {
            titleTV.setText(info.getAppName() + " (" + info.getTitleCount() + ")");
        } else {
            titleTV.setText(info.getAppName());
        }

        return convertView;
    }

    public View getChildViewSetting(int groupPosition, int childPosition,
                                    boolean isLastChild, View convertView, ViewGroup parent) {
        AppInfo info;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.setting_expandable_list_item, null);
        }

        TextView titleTV = (TextView) convertView.findViewById(R.id.task_title);
        ImageView iconIV = (ImageView) convertView.findViewById(R.id.task_icon);
        CheckBox mItemsSelectCheckBox = (CheckBox) convertView
                .findViewById(R.id.task_select_image);

        info = getChild(groupPosition, childPosition);
        // Made visible first so that a recycled row hidden by a non-selectable item shows its
        // checkbox again.
        mItemsSelectCheckBox.setVisibility(View.VISIBLE);

        LinearLayout selectedBar = (LinearLayout) convertView.findViewById(R.id.selectedBar);

        if (info.isSelectable()) {
            mItemsSelectCheckBox.setVisibility(View.VISIBLE);
            if (info.isSelected()) {
                mItemsSelectCheckBox.setChecked(true);
                selectedBar.setVisibility(View.VISIBLE);
            } else {
                mItemsSelectCheckBox.setChecked(false);
                selectedBar.setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout doesn't
            // shift.
            mItemsSelectCheckBox.setVisibility(View.INVISIBLE);
            selectedBar.setVisibility(View.INVISIBLE);
        }

        titleTV.setText(info.getAppName());
        iconIV.setImageDrawable(info.getAppIcon());

        return convertView;
    }

    /**
     * Searches all groups in order and returns the first match; a null name or no match gives
     * null.
     */
    public AppInfo getItem(String packageName) {
        if (packageName != null) {
            for (ArrayList<AppInfo> listData : mItemListArray) {
                for (AppInfo data : listData) {
                    if (packageName.equals(data.getPackageName())) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (isSettingMode) {
            return getChildViewSetting(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return getChildViewOldUI(groupPosition, childPosition, isLastChild, convertView, parent);
        }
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
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Inflates a new header view on every call and ignores convertView.
        View view = mInflater.inflate(R.layout.divider_item, null);

        TextView detailsCountTV_total = (TextView) view.findViewById(R.id.detail_msg_total);
        TextView detailsCountTV_selected = (TextView) view.findViewById(R.id.detail_msg_selected);
        TextView dividerTitleTV = (TextView) view.findViewById(R.id.divider_title);
        CheckBox groupCheckBox = (CheckBox) view.findViewById(R.id.divider_image);

        // only the first three groups show selected/total counts
        if (groupPosition < 3) {
            // With title "Apps" and 2 of 5 selected, the three text views read "Apps(", "2" and
            // "/5)".
            dividerTitleTV.setText(mTitles[groupPosition] + "(");
            detailsCountTV_selected.setText(getSelectedNumber(groupPosition) + "");
            detailsCountTV_total.setText("/" + mItemListArray[groupPosition].size() + ")");
            detailsCountTV_selected.setVisibility(View.VISIBLE);
            detailsCountTV_total.setVisibility(View.VISIBLE);
        } else {
            dividerTitleTV.setText(mTitles[groupPosition]);
            detailsCountTV_selected.setVisibility(View.INVISIBLE);
            detailsCountTV_total.setVisibility(View.INVISIBLE);
        }

        // The group checkbox is checked whenever at least one child is selected, whether partly or
        // fully.
        if (getSelectedNumber(groupPosition) == 0) {
            groupCheckBox.setChecked(false);
        } else {
            if (getSelectedNumber(groupPosition) == mItemListArray[groupPosition].size()) {
                groupCheckBox.setChecked(true);
            } else {
                groupCheckBox.setChecked(true);
            }
        }

        return view;
    }

    /**
     * Counts selected flags without checking isSelectable; a null group list gives 0.
     */
    int getSelectedNumber(int groupPosition) {
        ArrayList<AppInfo> data = mItemListArray[groupPosition];
        int selectedNum = 0;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelected()) {
                    selectedNum += 1;
                }
            }
            return selectedNum;
        } else {
            return 0;
        }
    }

    public boolean hasItemSelected() {
        for (ArrayList<AppInfo> infoList : mItemListArray) {
            for (AppInfo info : infoList) {
                // Only selectable items count toward the answer.
                if (info.isSelectable() && info.isSelected()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when no selectable item is unselected, including when every group is empty.
     */
    public boolean isAllItemsSelected() {
        for (ArrayList<AppInfo> infoList : mItemListArray) {
            for (AppInfo info : infoList) {
                if (info.isSelectable() && !info.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Non-selectable items keep their flag; call notifyDataSetChanged afterwards to redraw.
     */
    public void deselectAllItems() {
        for (ArrayList<AppInfo> infoList : mItemListArray) {
            for (AppInfo info : infoList) {
                if (info.isSelectable()) {
                    info.setSelected(false);
                }
            }
        }
    }

    /**
     * Like deselectAllItems, this changes flags only, and the list redraws only when notified.
     */
    public void selectAllItems() {
        for (ArrayList<AppInfo> infoList : mItemListArray) {
            for (AppInfo info : infoList) {
                if (info.isSelectable()) {
                    info.setSelected(true);
                }
            }
        }
    }
}
