/*
 * Supplies a spinner with a single fixed closed view and with drop-down rows that show each item's
 * name plus a marker visible only when the item is checked. The closed view is inflated once and
 * returned for every position. Each drop-down row caches its child views in a holder stored in the
 * view's tag, so recycled rows skip the lookups.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter extends CheckedListBaseAdapter<SpinnerListItem>
	implements SpinnerAdapter {
	private class ViewHolder {
		TextView textView;
		LinearLayout selectedLayout;
	}
	int mResource;
	LayoutInflater mInflater;

	public MySpinnerAdapter(Context context, int resource,
			int textViewResourceId, List<SpinnerListItem> objects) {
		super(context, resource, textViewResourceId, objects);
		mResource = resource;
		mInflater = LayoutInflater.from(context);
	}

    public SpinnerListItem getItem(int pos) {
    	return (SpinnerListItem) super.getItem(pos);
    }

	/**
	 * Filled on the first getView call and then returned for every position, so the closed spinner
	 * always shows this same view instance whatever item is selected.
	 */
	View mSpninnerView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mSpninnerView == null) {
			mSpninnerView = mInflater.inflate(R.layout.spinner,  null);
		}
		return mSpninnerView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row looks up its child views once and stores them in the tag; a recycled row takes
		// the holder back from its tag instead.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_list_item, null);
			holder.selectedLayout = (LinearLayout) convertView.findViewById(R.id.selected_layout);
			holder.textView = (TextView) convertView.findViewById(R.id.name_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SpinnerListItem item = getItem(position);
		Utils.log(position + " " + item.getName());
		// INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not an
		// item is checked.
		holder.selectedLayout.setVisibility(item.isItemChecked()? View.VISIBLE : View.INVISIBLE);
		holder.textView.setText(item.getName());

		return convertView;
	}
}
