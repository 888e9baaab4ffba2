/*
 * Backs a checkable call-log list that can be narrowed to contacts, strangers, overview rows, or
 * all non-overview rows. Every conversation is kept in mCallLogConversationList, and only those
 * passing the current filter are handed to the superclass, which holds the rows shown. add, remove
 * and clear update both lists, with add checking the entry against mCurrentConstraint. The Filter
 * rebuilds the shown rows from a snapshot of the full list and records the constraint it applied.
 * Lookups by address or contact id search the full list, so they also find hidden rows.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallLogConversationAdapter extends CheckedListBaseAdapter<CallLogConversation> {
	
	
	private class ViewHolder{
		LinearLayout itemSelectedLayout;
		TextView nameTextView;
		TextView countTextView;
		TextView dateTextView;
		CheckBox checkbox;
	}
	
	/**
	 * The full list, filtered or not; guarded by synchronizing on the adapter, since Filter reads
	 * it on a worker thread.
	 */
	List<CallLogConversation> mCallLogConversationList = new ArrayList<CallLogConversation>();
	
	
	public static final CharSequence FILTER_ALL = "all";
	public static final CharSequence FILTER_CONTACT = "contact";
	public static final CharSequence FILTER_OVERVIEW = "overview";
	public static final CharSequence FILTER_STRANGER = "stranger";

	/**
	 * Written by performFiltering and read by add, so new entries obey the filter that ran last.
	 */
	CharSequence mCurrentConstraint = FILTER_ALL;
	
	Context mContext;
	LayoutInflater mInflater;
	
	Filter mFilter;
	
	public CallLogConversationAdapter(Context context, int resource,
			int textViewResourceId, List<CallLogConversation> objects) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new CallLogConversationFilter();
		}
		return mFilter;
	}
	
	
	/**
	 * Returns the first entry whose address equals the argument; a null address returns null
	 * without searching.
	 */
	public CallLogConversation getConversationByAddress(String address) {
		CallLogConversation c;
		if (address != null) {
			for(Iterator<CallLogConversation> iterator = mCallLogConversationList.iterator(); 
					iterator.hasNext();){				
				c = iterator.next();
				if (address.equals(c.getAddress())) {					
					return c;
				}
			}			
		}		
		return null;
	}
	
	/**
	 * Returns the first entry with this contact id, or null.
	 */
	public CallLogConversation getConversationByCid(int cid) {
		CallLogConversation c = null;
		for(Iterator<CallLogConversation> iterator = mCallLogConversationList.iterator(); 
				iterator.hasNext();){				
			c = iterator.next();
			if (cid == c.getContactId()) {					
				return c;
			}
		}
		return null;
	}
	
	@Override
	public void add(CallLogConversation object) {
		synchronized (this) {
			mCallLogConversationList.add(object);
		}
		// Shows the entry only if it passes the current filter: an overview row added under
		// FILTER_ALL goes into the full list but not onto the screen.
		if (getFilterResult(mCurrentConstraint, object)) {
			super.add(object);
		}
	}
	
	@Override
	public void remove(CallLogConversation object) {
		synchronized (this) {
			mCallLogConversationList.remove(object);
		}		
		// super.remove is called even for entries the filter hid.
		super.remove(object);
	}
	
	@Override
	public void clear() {
		synchronized (this) {
			mCallLogConversationList.clear();			
		}
		super.clear();
	}
	
	@Override
	public CallLogConversation getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v  = convertView;
		// A new holder is built on each call but is replaced by the stored one when a view is
		// recycled.
		ViewHolder holder = new ViewHolder();
		
		if (v == null) {			
			// Inflated without a parent; the holder is tagged onto the new view so recycled views
			// skip findViewById.
			v = mInflater.inflate(R.layout.calllog_list_item,
					null);
			holder.itemSelectedLayout = (LinearLayout) v.findViewById(R.id.item_selected_bar);
			holder.nameTextView = (TextView) v.findViewById(R.id.l_name);
			holder.countTextView = (TextView) v.findViewById(R.id.l_count);
			holder.dateTextView = (TextView) v.findViewById(R.id.l_content);
			holder.checkbox = (CheckBox) v.findViewById(R.id.l_checkbox);
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		CallLogConversation callLogConversation = (CallLogConversation) getItem(position);
		
		holder.nameTextView.setText(callLogConversation.getName());
		holder.countTextView.setText("(" + callLogConversation.getCallCount() + ")");
		// Overview rows have no date; GONE takes the field out of the layout.
		if (callLogConversation.isOverview()) {
			holder.dateTextView.setVisibility(View.GONE);
		}else{
			holder.dateTextView.setVisibility(View.VISIBLE);
			holder.dateTextView.setText(callLogConversation.getFormatedDate());
		}
		holder.checkbox.setChecked(callLogConversation.isItemChecked());
		
		// INVISIBLE keeps the bar's space, so the row doesn't shift when it is checked or
		// unchecked.
		holder.itemSelectedLayout.setVisibility(callLogConversation.isItemChecked() ? 
				View.VISIBLE : View.INVISIBLE);
		
		return v;
	}
	
	/**
	 * Only the four FILTER_ constants match; any other constraint returns false and hides every
	 * entry. Overview rows pass only FILTER_OVERVIEW.
	 */
	private boolean getFilterResult(CharSequence constraint, CallLogConversation callLogConversation){
		boolean result = false; 
		
		if (constraint.equals(FILTER_STRANGER)) {
			if (!callLogConversation.isContact() && !callLogConversation.isOverview()) {
				result = true;
			}						
		}else if(constraint.equals(FILTER_CONTACT)){
			if (callLogConversation.isContact() && !callLogConversation.isOverview()) {
				result = true;
			}						
		}else if(constraint.equals(FILTER_OVERVIEW)){
			if (callLogConversation.isOverview()) {
				result = true;
			}						
		}else if(constraint.equals(FILTER_ALL)){
			if (!callLogConversation.isOverview()) {
				result = true;
			}
		}
		
		return result;
	}
	
	private class CallLogConversationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			
			// A null or empty constraint publishes the full list itself, overview rows included,
			// even though FILTER_ALL as used by add excludes them.
			if (constraint == null || constraint.toString().length() <= 0 ) {
				
				synchronized (CallLogConversationAdapter.this) {
					result.values = mCallLogConversationList;
					result.count = mCallLogConversationList.size();
				}
				mCurrentConstraint = FILTER_ALL;
				
			}else {
			
				List<CallLogConversation> filteredCallLogConversationList; 
				List<CallLogConversation> callLogConversationList;
				
				filteredCallLogConversationList = new ArrayList<CallLogConversation>();
				callLogConversationList = new ArrayList<CallLogConversation>();
				
				// Copies under the lock so the loop below runs without holding it while add or
				// remove change the full list.
				synchronized (CallLogConversationAdapter.this) {
					callLogConversationList.addAll(mCallLogConversationList);
				}
				
				CallLogConversation callLogConversation;
				for (int i = 0, N = callLogConversationList.size(); i < N; i++) {
					callLogConversation = callLogConversationList.get(i);
					
					if (getFilterResult(constraint, callLogConversation)) {
						filteredCallLogConversationList.add(callLogConversation);
					}
				}
				
				result.count = filteredCallLogConversationList.size();
				result.values = filteredCallLogConversationList;				
				mCurrentConstraint = constraint;
			}
			
			
			return result;			
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<CallLogConversation> filteredCallLogConversationList = (List<CallLogConversation>) results.values;
			synchronized (CallLogConversationAdapter.this) {
				// Clears the shown rows and refills them from the result; the calls go to the
				// superclass so the full list is left untouched.
				CallLogConversationAdapter.super.clear();
				int size = filteredCallLogConversationList.size();
				Utils.log("filtered size: " + size);
				for (int i = 0; i < size; i++) {
					CallLogConversationAdapter.super.add(filteredCallLogConversationList.get(i));
				}
			}			
		}
		
	}
	
}
