/*
 * Adapter over SMS conversation rows that keeps a full master list alongside the adapter's visible
 * list and filters between them. The categories are all non-summary rows, contacts, strangers, or
 * summary rows only. add, remove, clear and sortByDate update both lists, and add shows an item
 * only if it passes the constraint most recently set by the filter. Access to the master list is
 * synchronized on the adapter, because filtering runs on a worker thread. Tapping a summary row
 * toggles its check; tapping any other row opens the delete confirmation.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SMSConversationAdapter extends CheckedListBaseAdapter<SMSConversation>{
    
    /**
     * Compared with equals, so a constraint matches only when it is a String with the same text;
     * any other constraint matches nothing in getFilterResult.
     */
    public static final CharSequence FILTER_ALL = "all";
    public static final CharSequence FILTER_CONTACT = "contact";
    public static final CharSequence FILTER_STRANGER = "stranger";
    public static final CharSequence FILTER_OVERVIEW = "overview";
    
    Context mContext;
    LayoutInflater mInflater;
    Filter mFilter;
    /**
     * Every row ever added and not removed, whatever the current filter; the visible list is
     * rebuilt from this list.
     */
    List<SMSConversation> mSMSConversationList = new ArrayList<SMSConversation>();
    /**
     * Written by performFiltering on the worker thread and read by add, so new rows follow the
     * latest filter.
     */
    CharSequence mCurrentConstraint = FILTER_ALL;
    
    /**
     * Newest first: a larger date sorts earlier; equal dates keep their order.
     */
    Comparator<SMSConversation> mDateComparator = new Comparator<SMSConversation>(){

        @Override
        public int compare(SMSConversation lhs, SMSConversation rhs) {
            if(lhs.getDate() == rhs.getDate())
                return 0;
            else if(lhs.getDate() < rhs.getDate())
                return 1;
            else
                return -1;
        }
    };
    
    public SMSConversationAdapter(Context context, int resId, int textViewResourceId,
            List<SMSConversation> objects) {
        super(context, resId, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    

    private class ViewHolder {
        LinearLayout itemSelectedLayout;
        TextView nameTextView;
        TextView countTextView;
        TextView contentTextView;
        CheckBox checkbox;
        LinearLayout itemLayout;
    }

    
    @Override
    public Filter getFilter() {
        if(mFilter == null){
            mFilter =  new SMSConversationFilter();
        }
        return mFilter;
    }
    
    /**
     * The row always goes into the master list. For example, with "overview" as the current
     * constraint, an ordinary row is stored but hidden until the filter changes.
     */
    public void add(SMSConversation object) {
        
        synchronized (SMSConversationAdapter.this) {
            mSMSConversationList.add(object);
        }
        
        SMSConversation m = object;
        if(SMSConversationAdapter.this.getFilterResult(mCurrentConstraint, m)){
            super.add(object);
        }
    }
    
    public void remove(SMSConversation object) {
        synchronized (SMSConversationAdapter.this) {
            mSMSConversationList.remove(object);
        }
        super.remove(object);
    }
    
    @Override
    public void clear() {
        synchronized (SMSConversationAdapter.this) {
            mSMSConversationList.clear();
        }
        super.clear();
    }
    

    public SMSConversation getItem(int i) {
        return (SMSConversation) super.getItem(i);
    }
    
    /**
     * Sorting the master list too means later filter passes, which walk it in order, also produce
     * newest-first results.
     */
    public void sortByDate(){
        synchronized (SMSConversationAdapter.this) {
            Collections.sort(mSMSConversationList, mDateComparator);
        }
        super.sort(mDateComparator);
    }
    
    /**
     * Every field and the click listener are set again on each call, so a reused row acts on the
     * item now at this position.
     */
    @Override
    public View getView(int position, View ConvertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final int pos = position;
        if (ConvertView == null) {
            ConvertView = mInflater.inflate(R.layout.sms_list_item, null);
            holder.itemSelectedLayout = (LinearLayout)ConvertView.findViewById(R.id.item_selected_bar);
            holder.nameTextView = (TextView)ConvertView.findViewById(R.id.c_name);
            holder.countTextView = (TextView)ConvertView.findViewById(R.id.c_count);
            holder.contentTextView = (TextView)ConvertView.findViewById(R.id.c_content);
            holder.checkbox = (CheckBox)ConvertView.findViewById(R.id.c_checkbox);
            holder.itemLayout = (LinearLayout)ConvertView.findViewById(R.id.c_layout);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder)ConvertView.getTag();
        }
        
        final SMSConversation c = getItem(position);
        holder.nameTextView.setText(c.getName());
        holder.countTextView.setText("("+c.getThreadNumber()+")");
        // Summary rows hide the content text with GONE, so the row collapses to the name and
        // count.
        if(c.isOverview()){
            holder.contentTextView.setVisibility(View.GONE);
        }else{
            holder.contentTextView.setText(c.getContent());
            holder.contentTextView.setVisibility(View.VISIBLE);
        }
        
        holder.checkbox.setChecked(c.isItemChecked());
        int visibility = View.VISIBLE;
        if (c.isItemChecked()) {
            visibility = View.VISIBLE;
        }else{
            visibility = View.INVISIBLE;
        }
        holder.itemSelectedLayout.setVisibility(visibility);
        

        
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Summary rows are selected for bulk action, while ordinary rows go straight to a
                // per-thread delete dialog that takes the name, count and thread id.
                if(c.isOverview()){
                    toogleItemChecked(pos);
                }else{
                    final String name = c.getName();
                    final int threadNumber = c.getThreadNumber();
                    final int tid = c.getTid();
                    MessageUtils.showConfirmDeleteDialog(mContext, name, threadNumber, tid);
                }
            }
        });
            
        return ConvertView;
    }
    

    private class SMSConversationFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            
            if(constraint == null || constraint.toString().length() <= 0){
                synchronized (SMSConversationAdapter.this) {
                    results.values = mSMSConversationList;
                    results.count = mSMSConversationList.size();
                } 
                mCurrentConstraint = FILTER_ALL;
                return results;
            }
            
            List<SMSConversation> list = new ArrayList<SMSConversation>();
            // The rows are copied under the lock so that the matching loop runs without holding
            // it.
            List<SMSConversation> sampleList = new ArrayList<SMSConversation>();
            
            synchronized (SMSConversationAdapter.this) {
                sampleList.addAll(mSMSConversationList);
            }
            
            int size = sampleList.size();
            
            for(int i= 0; i<size; i++){
                SMSConversation m = sampleList.get(i);
                if(getFilterResult(constraint, m)){
                    list.add(m);
                }
            }
            
            results.count = list.size();
            results.values = list;
            
            mCurrentConstraint = constraint;
            
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Runs on the UI thread and replaces the visible list with the filtered rows in
            // master-list order.
            List<SMSConversation> list = (List<SMSConversation>)results.values;
            
            synchronized (SMSConversationAdapter.this) {
                SMSConversationAdapter.super.clear();
                int size  = list.size();
                Utils.log("filtered size: "+size);
                for(int i=0; i<size;i++){
                    SMSConversationAdapter.super.add(list.get(i));
                }
            }
        }
        
    }

    
    /**
     * stranger keeps non-contact ordinary rows, contact keeps contact ordinary rows, overview
     * keeps only summary rows, and all keeps every ordinary row. For example, a contact's summary
     * row passes only "overview", and an unknown constraint rejects every row.
     */
    private boolean getFilterResult(CharSequence constraint, SMSConversation m){
        if (constraint.equals(FILTER_STRANGER)) {
            if (!m.isContact() && !m.isOverview()) {
                return true;
            } else {
                return false;
            }
        } else if (constraint.equals(FILTER_CONTACT)) {
            if (m.isContact() && !m.isOverview()) {
                return true;
            } else {
                return false;
            }
        } else if (constraint.equals(FILTER_OVERVIEW)) {
            if (m.isOverview()) {
                return true;
            }else{
                return false;
            }
        } else if (constraint.equals(FILTER_ALL)) {
            if (!m.isOverview()) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }
}
