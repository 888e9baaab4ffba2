/*
 * Adapts SpinnerListItem entries for a spinner. The closed spinner always shows one fixed inflated
 * layout, while each drop-down row shows the item's name and a selection marker when the item is
 * checked.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter extends
        CheckedListBaseAdapter<SpinnerListItem> implements SpinnerAdapter {

    LayoutInflater mInflater;
    int mResource;
    View mSpninnerView;

    public MySpinnerAdapter(Context context, int resource,
            int textViewResourceId, List<SpinnerListItem> menuItems) {
        super(context, resource, textViewResourceId, menuItems);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SpinnerListItem getItem(int position) {
        return (SpinnerListItem) super.getItem(position);
    }

    /**
     * Inflates the spinner layout once and returns that same view for every position, ignoring
     * convertView, so the closed spinner never reflects the selected item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mSpninnerView == null)
            mSpninnerView = mInflater.inflate(R.layout.spinner,null);
        
        return mSpninnerView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        
        // Recycled rows already carry their ViewHolder as the tag, so the view lookups happen only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_list_item, null);
            holder.selectedLayout = (LinearLayout) convertView
                    .findViewById(R.id.selected_layout);
            holder.textView = (TextView) convertView.findViewById(R.id.name_view);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpinnerListItem item = getItem(position);
        Utils.log(position +" " + item.getName());

        // INVISIBLE rather than GONE keeps the marker's space, so unchecked rows stay aligned with
        // checked ones.
        holder.selectedLayout.setVisibility(item.isItemChecked() ? View.VISIBLE
                : View.INVISIBLE);
        holder.textView.setText(item.getName());

        return convertView;
    }

    private class ViewHolder {
        LinearLayout selectedLayout;
        TextView textView;
    }
}
