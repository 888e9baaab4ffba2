/*
 * Lists conversations behind four filters and keeps two lists: mSMSConversationList, the master
 * list of every added conversation, and the shown list held by the base adapter. add, remove,
 * clear and sortByDate update both lists, each locking on the adapter while it changes the master
 * list. SMSConversationFilter rebuilds the shown list from a copy of the master list that holds
 * only matching items. add shows a new item only if it passes the last constraint used. Clicking
 * an overview row toggles its checked state; clicking any other row opens a delete confirmation.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SMSConversationAdapter extends
		CheckedListBaseAdapter<SMSConversation>
{
	LayoutInflater mInflater;

	/**
	 * Guarded by the adapter's lock because performFiltering reads it off the UI thread.
	 */
	List<SMSConversation> mSMSConversationList = new ArrayList<SMSConversation>();
	public static final CharSequence FILTER_ALL = "all";
	public static final CharSequence FILTER_CONTACT = "contact";
	public static final CharSequence FILTER_STRANGER = "stranger";
	public static final CharSequence FILTER_OVERVIEW = "overview";
	/**
	 * Starts as FILTER_ALL. Each performFiltering call replaces it, and add tests new items
	 * against it.
	 */
	CharSequence mCurrentConstraint = FILTER_ALL;
	Filter mFilter;
	Context mContext;

	public SMSConversationAdapter(Context context, int resource,
			int textViewResourceId, List<SMSConversation> objects)
	{
		super(context, resource, textViewResourceId, objects);

		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Filter getFilter()
	{

		// Created on first request and then reused, so every caller shares one filter.
		if (mFilter == null)
		{
			mFilter = new SMSConversationFilter();
		}
		return mFilter;

	}

	@Override
	public void add(Object object)
	{
		synchronized (this)
		{
			mSMSConversationList.add((SMSConversation) object);
		}
		// Every item is stored in the master list, but shown only if it passes the current
		// constraint. Example: under "contact", an added stranger conversation stays hidden until
		// a later filter by "all" or "stranger".
		if (getFilterResult(mCurrentConstraint, (SMSConversation) object))
			super.add((SMSConversation) object);
	}

	@Override
	public void remove(Object object)
	{
		synchronized (this)
		{
			mSMSConversationList.remove(object);
		}
		super.remove((SMSConversation) object);
	}

	@Override
	public void clear()
	{
		synchronized (this)
		{
			mSMSConversationList.clear();
		}
		super.clear();
	}

	public SMSConversation getItem(int pos)
	{
		return (SMSConversation) super.getItem(pos);
	}

	private class ViewHolder
	{
		TextView nameTextView;
		TextView countTextView;
		TextView contentTextView;
		LinearLayout itemSelectedLayout;
		LinearLayout itemLayout;
		CheckBox checkbox;
	}

	// Newest first
	Comparator<SMSConversation> mDateComparator = new Comparator<SMSConversation>()
	{

		@Override
		public int compare(SMSConversation first, SMSConversation second)
		{
			// Compares instead of subtracting the long dates, so the int result cannot overflow.
			// Example: dates 5 and 9 give compare(5, 9) = 1, which puts 9 first; equal dates give
			// 0.
			return first.getDate() == second.getDate() ? 0 : first.getDate() < second.getDate() ? 1 : -1;
		}
	};

	public void sortByDate()
	{
		synchronized (this)
		{
			Collections.sort(mSMSConversationList, mDateComparator);
		}
		// Both lists get the same order, so a later filter, which walks the master list in order,
		// keeps the newest-first order.
		super.sort(mDateComparator);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = new ViewHolder();
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.sms_list_item, null);
			holder.itemSelectedLayout = (LinearLayout) convertView
					.findViewById(R.id.item_selected_bar);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.c_name);
			holder.countTextView = (TextView) convertView
					.findViewById(R.id.c_count);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.c_content);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.c_checkbox);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.c_layout);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final SMSConversation smsConversation = getItem(position);
		holder.nameTextView.setText(smsConversation.getName());
		holder.countTextView.setText("(" + smsConversation.getThreadNumber()
				+ ")");
		if (smsConversation.isOverview())
		{
			// Overview rows drop the content line entirely; other rows set their content and show
			// it again, since a recycled view may have been hidden.
			holder.contentTextView.setVisibility(View.GONE);
		}
		else
		{
			holder.contentTextView.setText(smsConversation.getContent());
			holder.contentTextView.setVisibility(View.VISIBLE);
		}

		holder.checkbox.setChecked(smsConversation.isItemChecked());
		holder.itemSelectedLayout.setVisibility(smsConversation
				.isItemChecked() ? View.VISIBLE : View.INVISIBLE);
		// A new listener is set on each bind, replacing the one left on a recycled view, so the
		// click acts on this row's item and position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (smsConversation.isOverview())
				{

					toogleItemChecked(position);
				}
				else
				{
					String address = smsConversation.getName();
					int threadNumber = smsConversation.getThreadNumber();
					int threadId = smsConversation.getTid();
					MessageUtils.showConfirmDeleteDialog(mContext, address,
							threadNumber, threadId);
				}
			}
		});

		return convertView;
	}

	private boolean getFilterResult(CharSequence constraint,
			SMSConversation smsConversation)
	{

		// A constraint that matches none of the four names yields false for every item. FILTER_ALL
		// excludes overview rows, and only FILTER_OVERVIEW includes them.
		boolean shouldAdd = false;
		if (constraint.equals(FILTER_STRANGER))
		{
			if (smsConversation.isContact() == false
					&& smsConversation.isOverview() == false)
			{
				shouldAdd = true;
			}
		}
		else if (constraint.equals(FILTER_CONTACT))
		{
			if (smsConversation.isContact() == true
					&& smsConversation.isOverview() == false)
			{
				shouldAdd = true;
			}
		}
		else if (constraint.equals(FILTER_OVERVIEW))
		{
			if (smsConversation.isOverview())
			{
				shouldAdd = true;
			}
		}
		else if (constraint.equals(FILTER_ALL))
		{
			if (smsConversation.isOverview() == false)
			{
				shouldAdd = true;
			}
		}

		return shouldAdd;
	}

	private class SMSConversationFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{

			FilterResults result = new FilterResults();
			// A null or empty constraint takes the else branch. That branch returns the whole
			// master list, overview rows included, unlike FILTER_ALL.
			if (constraint != null && constraint.toString().length() > 0)
			{

				List<SMSConversation> filteredSMSConversationList = new ArrayList<SMSConversation>();
				List<SMSConversation> smsConversationList = new ArrayList<SMSConversation>();
				// The copy is taken under the lock, so the matching loop runs without holding it.
				synchronized (SMSConversationAdapter.this)
				{
					smsConversationList.addAll(mSMSConversationList);
				}
				int N = smsConversationList.size();
				for (int i = 0; i < N; ++i)
				{
					SMSConversation smsConversation = smsConversationList.get(i);

					if (getFilterResult(constraint, smsConversation))
					{
						filteredSMSConversationList.add(smsConversation);
					}
				}
				result.count = filteredSMSConversationList.size();
				result.values = filteredSMSConversationList;
				// Recorded so that later add calls apply the same rule as this filter pass.
				mCurrentConstraint = constraint;
			}
			else
			{

				// add all objects
				synchronized (SMSConversationAdapter.this)
				{
					// This branch passes the master list itself rather than a copy.
					result.values = mSMSConversationList;
					result.count = mSMSConversationList.size();
				}
				mCurrentConstraint = FILTER_ALL;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results)
		{

			List<SMSConversation> filteredSMSConversationList = (List<SMSConversation>) results.values;
			synchronized (SMSConversationAdapter.this)
			{
				// Calls go to the base class, not to this class's clear and add, which would also
				// empty or extend the master list.
				SMSConversationAdapter.super.clear();
				int N = filteredSMSConversationList.size();
				Utils.log("filtered size: " + N);
				for (int i = 0; i < N; ++i)
				{
					SMSConversationAdapter.super
							.add(filteredSMSConversationList.get(i));
				}
			}
		}

	}

}
