/*
 * Tracks a checked flag on each list data object and keeps a summary state of all, none or some
 * checked in step with it. Every mutator changes the items and then calls notifyDataSetChanged.
 * That call recounts the checked items and fires the registered listener only when the summary
 * changes, before the list views refresh. The enumeration helpers walk the items in adapter order
 * and pass each one, with this adapter, to a callback the caller supplies.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class CheckedListBaseAdapter<T extends ListItemBaseDataObject>
        extends ArrayAdapter {
    /**
     * These are the three summary states kept in mCheckState. An empty adapter counts as all
     * checked, because 0 checked items equals 0 items.
     */
    public final static int CHECK_STATE_ALL_ITEMS_CHECKED = 0;
    public final static int CHECK_STATE_NO_ITEM_CHECKED = 1;
    public final static int CHECK_STATE_PART_ITEMS_CHECKED = 2;

    /**
     * Starts as none checked, so the listener first fires once a recount gives a different state.
     * For example, 3 items that are all checked on the first notify move the state to all checked.
     */
    private int mCheckState = CHECK_STATE_NO_ITEM_CHECKED;

    private OnCheckStateChangedListener mOnCheckStatChangedListener;

    public CheckedListBaseAdapter(Context context, int resource,
                                  int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }


    @Override
    public void notifyDataSetChanged() {
        // Recounting before calling super lets the listener see the new state before attached
        // views redraw. Every change goes through here, so each change costs a full scan of the
        // items.
        updateCheckState();
        super.notifyDataSetChanged();
    }

    public void toogleItemChecked(int position) {
        ((T) getItem(position)).toogleItemChecked();
        notifyDataSetChanged();
    }

    public void setItemChecked(int position, boolean isChecked) {
        ((T) getItem(position)).setItemChecked(isChecked);
        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position) {
        return ((T) getItem(position)).isItemChecked();
    }

    public void setAllItemsChecked(boolean isCheck) {
        int N = getCount();
        for (int i = 0; i < N; i++) {
            ((T) getItem(i)).setItemChecked(isCheck);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggling checks all items only from the none state; from the all or partial state it
     * unchecks everything. Example: 5 items with 2 checked is the partial state, so a toggle
     * unchecks all 5 and the state becomes none.
     */
    public void toogleAllItemsChecked() {

        if (mCheckState == CHECK_STATE_NO_ITEM_CHECKED) {
            setAllItemsChecked(true);
        } else if (mCheckState == CHECK_STATE_ALL_ITEMS_CHECKED) {
            setAllItemsChecked(false);
        } else if (mCheckState == CHECK_STATE_PART_ITEMS_CHECKED) {
            setAllItemsChecked(false);
        }
    }

    public int getCheckedItemsCount() {
        int N = getCount();
        int count = 0;
        for (int i = 0; i < N; i++) {
            if (isItemChecked(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Visits only the items that are checked when the call is made, in position order.
     */
    public void listCheckedItems(ListItemEmurator<T> listProcesser) {
        int N = getCount();
        for (int i = 0; i < N; i++) {
            if (isItemChecked(i)) {
                listProcesser.each(this, (T) getItem(i));
            }
        }
    }

    public void listItems(ListItemEmurator<T> listProcesser) {
        int N = getCount();
        for (int i = 0; i < N; i++) {
            listProcesser.each(this, (T) getItem(i));
        }
    }

    public static interface ListItemEmurator<T extends ListItemBaseDataObject> {
        public void each(CheckedListBaseAdapter<T> curAdapter, T item);
    }

    private void updateCheckState() {
        int checkCount = getCheckedItemsCount();
        int allCount = getCount();

        int currentState;
        if (checkCount == allCount) {
            currentState = CHECK_STATE_ALL_ITEMS_CHECKED;
        } else if (checkCount == 0) {
            currentState = CHECK_STATE_NO_ITEM_CHECKED;
        } else {
            currentState = CHECK_STATE_PART_ITEMS_CHECKED;
        }

        // Comparing with the stored state stops repeated callbacks when a change leaves the
        // summary the same.
        if (mCheckState != currentState) {
            mCheckState = currentState;
            if (mOnCheckStatChangedListener != null) {
                mOnCheckStatChangedListener
                        .onCheckStateChanged(currentState);
            }
        }
    }

    public static interface OnCheckStateChangedListener {
        public void onCheckStateChanged(
                int checkState);
    }

    public void setOnCheckStateChangedListener(
            OnCheckStateChangedListener onCheckStateChangedListener) {
        this.mOnCheckStatChangedListener = onCheckStateChangedListener;
    }
}
