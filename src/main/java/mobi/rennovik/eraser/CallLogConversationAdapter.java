/*
 * Adapts CallLogConversation rows to a checkable list with four named filters. The full set lives
 * in mCallLogConversationList, while the base adapter holds only the rows that pass the current
 * constraint. add, remove and clear update both lists. The filter copies the full list, tests each
 * row with getFilterResult, and publishResults rebuilds the displayed list from the result.
 * mCurrentConstraint remembers the last filter so later adds are shown only if they pass it.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CallLogConversationAdapter extends CheckedListBaseAdapter<CallLogConversation>{

	/**
	 * FILTER_ALL shows non-overview rows, CONTACT and STRANGER split those by isContact, and
	 * OVERVIEW shows only summary rows.
	 */
	public static final CharSequence FILTER_ALL = "all";
	public static final CharSequence FILTER_CONTACT = "contact";
	public static final CharSequence FILTER_STRANGER = "stranger";
	public static final CharSequence FILTER_OVERVIEW = "overview";
    
	
	LayoutInflater mInflater;
	Context mContext; 
	Filter mFilter;
	CharSequence mCurrentConstraint;
	/**
	 * Master list of every added row, guarded by synchronizing on the adapter; lookups and
	 * filtering read it, not the displayed list.
	 */
	List<CallLogConversation> mCallLogConversationList;
	
	public CallLogConversationAdapter(Context context, int resource,
			int textViewResourceId, List<CallLogConversation> objects) {
		super(context, resource, textViewResourceId, objects);
		
		mCallLogConversationList = new ArrayList<CallLogConversation>();
		mCurrentConstraint = FILTER_ALL;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null){
			mFilter = new CallLogConversationFilter();
		}
		return mFilter;
	}
	
	/**
	 * Searches the master list, so it finds rows hidden by the current filter; the first match
	 * wins.
	 */
	public CallLogConversation getConversationByAddress(String address){
		if (address == null)
			return null;
		
		for (CallLogConversation conversation : mCallLogConversationList){
			if(address.equals(conversation.getAddress())){
				return conversation;
			}
		}
		return null;
	}
	
	/**
	 * Rows never given an id keep 0, so a cid of 0 matches the first such row.
	 */
	public CallLogConversation getConversationByCid(int cid) {
		for (CallLogConversation conversation : mCallLogConversationList) {
			if (cid == conversation.getContactId()) {
				return conversation;
			}
		}
		
		return null;
	}
	
	/**
	 * The row always enters the master list but reaches the display only if it passes the current
	 * constraint.
	 */
	public void add(Object object) {
		synchronized (this) {
			mCallLogConversationList.add((CallLogConversation) object);
		}
		
		if (getFilterResult(mCurrentConstraint, (CallLogConversation) object)){
			super.add(object);
		}
	};
	
	public void remove(Object object) {
		synchronized (this) {
			mCallLogConversationList.remove(object);
		}
		super.remove(object);
	};
	
	public void clear() {
		synchronized (this) {
			mCallLogConversationList.clear();
		}
		super.clear();
	};
	
	@Override
	public CallLogConversation getItem(int position) {
		return (CallLogConversation) super.getItem(position);
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		class ViewHolder {
			LinearLayout itemSelectedLayout;
			TextView nameTextView;
			TextView countTextView;
			TextView dateTextView;
			CheckBox checkbox;
		}

		ViewHolder holder = new ViewHolder();
		View item = convertView;

		if (item == null) {
			item = mInflater.inflate(R.layout.calllog_list_item, null);

			holder.itemSelectedLayout = (LinearLayout) item
					.findViewById(R.id.item_selected_bar);
			holder.nameTextView = (TextView) item.findViewById(R.id.l_name);
			holder.countTextView = (TextView) item.findViewById(R.id.l_count);
			holder.dateTextView = (TextView) item.findViewById(R.id.l_content);
			holder.checkbox = (CheckBox) item.findViewById(R.id.l_checkbox);
			
			item.setTag(holder);

		} else {
			holder = (ViewHolder) item.getTag();
		}
		
		CallLogConversation callLogConversation = getItem(position);

		holder.nameTextView.setText(callLogConversation.getName());		
		holder.countTextView.setText("(" + callLogConversation.getCallCount() + ")");		
		// Summary rows hide the date with GONE, so it takes no space.
		if (callLogConversation.isOverview()) {
			holder.dateTextView.setVisibility(View.GONE);
		} else {
			holder.dateTextView.setVisibility(View.VISIBLE);
			holder.dateTextView.setText( callLogConversation.getFormatedDate());	
		}		
		holder.checkbox.setChecked(callLogConversation.isItemChecked());

		// The selection bar uses INVISIBLE rather than GONE, so the row keeps its layout whether
		// checked or not.
		holder.itemSelectedLayout
				.setVisibility(callLogConversation.isItemChecked() == true ? View.VISIBLE
						: View.INVISIBLE);

		return item;
	}
	
	private class CallLogConversationFilter extends Filter {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			// A null or empty constraint shows the whole master list, summary rows included, yet
			// records FILTER_ALL, so rows added afterwards exclude summary rows.
			if (constraint == null || constraint.toString().length() <= 0){
				synchronized (CallLogConversationAdapter.this) {
					results.values = mCallLogConversationList;
					results.count = mCallLogConversationList.size();
				}
				
				mCurrentConstraint = FILTER_ALL;
			}else{
				List<CallLogConversation> filtered = new ArrayList<CallLogConversation>();
				List<CallLogConversation> tmp = new ArrayList<CallLogConversation>();
				
				// The copy is taken under the lock so rows added while this loop runs can't
				// disturb it.
				synchronized (CallLogConversationAdapter.this) {
					tmp.addAll(mCallLogConversationList);
				}
				int size = tmp.size();    
				for (int i = 0; i < size; i++) {
					CallLogConversation conversation = tmp.get(i);
					if(getFilterResult(constraint, conversation)){
						filtered.add(conversation);
					}
				}
				results.count = filtered.size();
				results.values = filtered;
				
				mCurrentConstraint = constraint;
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			List<CallLogConversation> newValues  = (List<CallLogConversation>)results.values;
			synchronized (CallLogConversationAdapter.this) {
				
				// The super calls bypass this class's overrides, so only the displayed list is
				// rebuilt and the master list stays intact.
				CallLogConversationAdapter.super.clear();
				int size = newValues.size();
				Utils.log("filtered size: " + size);
				for (int i = 0; i < size; i++) {
					CallLogConversationAdapter.super.add(newValues.get(i));
				}
			}
			
			return;
		}

	}

	/**
	 * Matching uses the constraint's equals, so a String equal to one of the FILTER_ names selects
	 * it; any other constraint returns false for every row, leaving the display empty.
	 */
	private boolean getFilterResult(CharSequence constraint,  CallLogConversation conversation) {
		if (constraint.equals(FILTER_STRANGER)){
			return !conversation.isContact() && !conversation.isOverview() ;
		}
		
		if (constraint.equals(FILTER_CONTACT)){
			return conversation.isContact() && !conversation.isOverview() ;
		}
		
		if (constraint.equals(FILTER_OVERVIEW)){
			return conversation.isOverview() ;
		}
		
		if (constraint.equals(FILTER_ALL)){
			return !conversation.isOverview() ;
		}
		
		return false;
	}
}
