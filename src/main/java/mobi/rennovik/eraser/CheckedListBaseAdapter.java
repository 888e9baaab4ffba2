/*
 * Extends ArrayAdapter so that each item carries its own check mark, and tracks an aggregate state
 * of all, none or part checked. Every notifyDataSetChanged, including the one each check setter
 * makes, first recomputes that state and tells the registered listener only when it has changed.
 * Counts and walks go over positions 0 to getCount() - 1, so after filtering they see only the
 * items shown.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class CheckedListBaseAdapter<T extends ListItemBaseDataObject>
		extends ArrayAdapter {

	/**
	 * Last computed aggregate state; it starts as none checked and changes only inside
	 * notifyDataSetChanged.
	 */
	private int mCheckState = CheckedListBaseAdapter.CHECK_STATE_NO_ITEM_CHECKED;

	public static final int CHECK_STATE_ALL_ITEMS_CHECKED = 0;

	public static final int CHECK_STATE_NO_ITEM_CHECKED = 1;
	public static final int CHECK_STATE_PART_ITEMS_CHECKED = 2;
	private OnCheckStateChangedListener mOnCheckStatChangedListener;

	public CheckedListBaseAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// Runs on every change notice, so adding, removing or clearing items can also change the
		// state.
		this.updateCheckState();
		super.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void toogleItemChecked(int position) {
		((T) getItem(position)).toogleItemChecked();

		notifyDataSetChanged();

	}

	@SuppressWarnings("unchecked")
	public void setItemChecked(int position, boolean checked) {
		((T) getItem(position)).setItemChecked(checked);

		notifyDataSetChanged();

	}

	@SuppressWarnings("unchecked")
	public boolean isItemChecked(int position) {
		return ((T) getItem(position)).isItemChecked();
	}

	public void setAllItemsChecked(boolean checked) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			((T) getItem(i)).setItemChecked(checked);
		}
		notifyDataSetChanged();
	}

	public void toogleAllItemsChecked() {

		// Example: with 2 of 5 items checked the state is part, so all 5 become unchecked.
		if (mCheckState == CheckedListBaseAdapter.CHECK_STATE_NO_ITEM_CHECKED) {
			setAllItemsChecked(true);
		} else if (mCheckState == CheckedListBaseAdapter.CHECK_STATE_ALL_ITEMS_CHECKED) {
			setAllItemsChecked(false);
		} else { // partOfItemChecked
			setAllItemsChecked(false);
		}
	}

	public int getCheckedItemsCount() {

		int ret = 0;
		int count = getCount();

		for (int i = 0; i < count; i++) {
			if (isItemChecked(i)) {
				ret++;
			}
		}
		return ret;
	}

	public void listCheckedItems(ListItemEmurator<T> emurator) {
		// The count is read once before the loop, so the callback must not add or remove items
		// while the walk runs.
		int count = getCount();

		for (int i = 0; i < count; i++) {
			if (isItemChecked(i)) {
				emurator.each(this, (T) getItem(i));
			}
		}
	}

	public void listItems(ListItemEmurator<T> emurator) {
		int count = getCount();

		for (int i = 0; i < count; i++) {
			emurator.each(this, (T) getItem(i));
		}
	}

	private void updateCheckState() {

		int checked_count = getCheckedItemsCount();

		int newState;

		// An empty list counts as no item checked.
		if (checked_count == getCount() && checked_count > 0) {
			newState = CheckedListBaseAdapter.CHECK_STATE_ALL_ITEMS_CHECKED;
		} else if (checked_count == 0) {
			newState = CheckedListBaseAdapter.CHECK_STATE_NO_ITEM_CHECKED;
		} else {
			newState = CheckedListBaseAdapter.CHECK_STATE_PART_ITEMS_CHECKED;
		}

		// The listener is called only on a real change, so repeated notices with the same state
		// stay silent.
		if (mCheckState != newState) {

			mCheckState = newState;
			if (mOnCheckStatChangedListener != null) {
				mOnCheckStatChangedListener.onCheckStateChanged(mCheckState);
			}
		}
	}

	public void setOnCheckStateChangedListener(OnCheckStateChangedListener lnr) {
		mOnCheckStatChangedListener = lnr;
	}

	public interface OnCheckStateChangedListener {
		void onCheckStateChanged(int state);
	}

	public interface ListItemEmurator<T extends ListItemBaseDataObject> {
		void each(CheckedListBaseAdapter<T> listBase, T obj);
	}
}
