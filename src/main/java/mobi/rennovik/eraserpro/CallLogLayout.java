/*
 * Shows the device call log as one checkable row per caller plus four overview rows, and deletes
 * the calls behind the checked rows. LoadCallLogTask reads the call log newest first on a
 * background thread. For each call it posts either a new row or a call-count bump for a caller
 * already seen to mHandler, which applies them to the adapter on the thread that built the layout.
 * DeleteCallLogTask walks the checked rows, deletes their calls, then drops rows that lost calls
 * and refreshes the status bar. After an overview deletion other than favorites, the next spinner
 * pick of positions 0 to 2 reloads the whole list instead of only filtering it.
 */
package mobi.rennovik.eraserpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.ArrayList;
import java.util.List;

public class CallLogLayout extends LinearLayout 
										implements 
										AdapterView.OnItemClickListener, 
												   View.OnClickListener, 
												   CheckedListBaseAdapter.OnCheckStateChangedListener,
												   IcsAdapterView.OnItemSelectedListener,
												   Filter.FilterListener{
	
	/**
	 * Message codes handled by mHandler; background work posts them so adapter changes run on the
	 * handler's thread.
	 */
	public static final int MSG_CHECK_STATE_CHANGED = 0x01000001;
	public static final int MSG_ADD_CALLLOG_CONVERSATION = 0x01000002;
	public static final int MSG_ADD_CALLNUMBER_FROM_CID = 0x01000003;
	public static final int MSG_ADD_CALLNUMBER_FROM_ADDRESS = 0x01000004;
	
	StatusBarViews mStatusBarViews;
	
	ProgressDialog progressDialog;
	
	ImageButton mCheckAllButton;
	ProgressBar mLoadProgressBar;
	IcsSpinner mFilterListSpinner;
	Button mCleanButton;
	ListView mCallLogConversationListView;
	/**
	 * Addresses with no contact id that already have a row in the current load; a repeat call only
	 * bumps that row's call count.
	 */
	ArrayList<String> contactAddressList = new ArrayList<String>();
	/**
	 * Contact ids that already have a row in the current load, used the same way as
	 * contactAddressList.
	 */
	ArrayList<Integer> contactsIdList = new ArrayList<Integer>();
	
	CallLogConversationAdapter mCallLogConversationAdapter;
	MySpinnerAdapter mFilterListAdapter;
	
	/**
	 * Cursor rows visited so far, duplicates included; drives the load progress bar.
	 */
	int mConversationLoadedNum;
	int mConversationTotalNum;
	/**
	 * Rows turned into new conversations during a load, so callers seen before are not counted
	 * again.
	 */
	int mMessageTotalNum;
	/**
	 * Progress of the delete dialog: calls deleted for caller rows, plus one for each overview row
	 * handled.
	 */
	int mDeletedTotalNum;
	
	/**
	 * Set when an overview other than favorites is deleted; the next spinner pick of positions 0
	 * to 2 then reloads instead of just filtering.
	 */
	boolean mShouldReloadCallLogConversationList = false;

	/**
	 * Filter applied when a load finishes; onItemSelected sets it before a reload so the reloaded
	 * list matches the spinner.
	 */
	CharSequence mCurrentFilter = CallLogConversationAdapter.FILTER_ALL;
	
	public CallLogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads only if no load has started yet, because mLoadTimes counts every load, including one
	 * started from onFinishInflate.
	 */
	public void onTabChange(int oldIdx, int newIdx) {
		if (newIdx == 0 && mLoadTimes == 0) {
			loadCallLogConversationList();
		}
	}

	@Override
	protected void onFinishInflate() {
		// Views must be bound before the load, because the task's onPreExecute clears the adapter
		// and disables the spinner.
		setView();
		if (MainActivity.mCurrentPageIdx == 0) {
			loadCallLogConversationList();
		}
		super.onFinishInflate();
	}
	
	private void loadCallLogConversationList() {
		LoadCallLogTask updateTextTask = new LoadCallLogTask(getContext());
		updateTextTask.execute();
		// Raises the count that onTabChange checks, so switching back to tab 0 does not start a
		// second load.
		mLoadTimes ++;
	}
	
	int mLoadTimes = 0;
	
	/**
	 * One spinner item per filter name, in resource order; onItemSelected treats positions 0 to 3
	 * as all, contacts, strangers and overview, so the array must keep that order.
	 */
	List<SpinnerListItem> makeSpinnerItemList() {
		String filters[] = getContext().getResources().getStringArray(R.array.filter_list);
		List<SpinnerListItem> itemList = new ArrayList<SpinnerListItem>();
		 
		for (int i = 0; i < filters.length; i ++) {
			SpinnerListItem item = new SpinnerListItem();
			item.setName(filters[i]);
			itemList.add(item);
		}
		return itemList;
	}
	
	void setView() {
		
		mStatusBarViews = new StatusBarViews();
		mStatusBarViews.mDisplayMode = (TextView)findViewById(R.id.display_mode);
		mStatusBarViews.mSelectedCount = (TextView)findViewById(R.id.selected_count);
		mStatusBarViews.mListCount = (TextView)findViewById(R.id.list_count);
		
		mCleanButton = (Button)findViewById(R.id.clean_button);
		mCheckAllButton = (ImageButton)findViewById(R.id.check_all_button);
		mLoadProgressBar = (ProgressBar)findViewById(R.id.load_progressbar);
		mFilterListSpinner = (IcsSpinner)findViewById(R.id.filter_list_spinner);
		mCallLogConversationListView = (ListView)findViewById(R.id.conversation_list);
	
		// Starts empty; rows arrive one by one through mHandler while LoadCallLogTask runs.
		mCallLogConversationAdapter = new CallLogConversationAdapter(getContext(), 0, 0, new ArrayList<CallLogConversation>());
		mCallLogConversationListView.setAdapter(mCallLogConversationAdapter);
		
		mFilterListAdapter = new MySpinnerAdapter(getContext(), R.layout.spinner_list_item, R.id.name_view, makeSpinnerItemList());
		mFilterListSpinner.setAdapter(mFilterListAdapter);
		
		mCheckAllButton.setOnClickListener(this);
		mCleanButton.setOnClickListener(this);
		mCallLogConversationAdapter.setOnCheckStateChangedListener(this);
		mFilterListSpinner.setOnItemSelectedListener(this);
		mCallLogConversationListView.setOnItemClickListener(this);
	}

	/**
	 * Created with the layout, so it runs on the thread that built the view; the load and delete
	 * paths post here so adapter changes happen on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_STATE_CHANGED:
				changeCheckAllButton(msg.arg1);
				break;
			case MSG_ADD_CALLLOG_CONVERSATION:
				if (msg.obj != null) {
					addCallLogConversationToAdapter((CallLogConversation)msg.obj);
				}
				break;
				
			// A repeat call from a known contact gives the row added earlier for that id one more
			// call. Messages are handled in order, and the row's add message was sent first from
			// the same loop, so it is already applied.
			case MSG_ADD_CALLNUMBER_FROM_CID:
				int cid = (Integer)msg.obj;
				if (mCallLogConversationAdapter != null) {
					CallLogConversation c = mCallLogConversationAdapter.getConversationByCid(cid);
					if (c != null) {
						int callTimes = c.getCallCount();
						c.setCallCount(callTimes + 1);
						mCallLogConversationAdapter.notifyDataSetChanged();
					}
				}
				break;
				
			// Same as the contact case, for a caller without a contact, matched by address.
			case MSG_ADD_CALLNUMBER_FROM_ADDRESS:
				String address = (String)msg.obj;
				if (mCallLogConversationAdapter != null) {
					CallLogConversation c = mCallLogConversationAdapter.getConversationByAddress(address);
					if (c != null) {
						int callTimes = c.getCallCount();
						c.setCallCount(callTimes + 1);
						mCallLogConversationAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * 1 shows the all-checked image, 0 the unchecked one, and any other value the partial image.
	 */
	protected void changeCheckAllButton(int checkState) {
		if (checkState == 1) {
			mCheckAllButton.setImageResource(R.drawable.check_all_checkbox_selector);
		} else if (checkState == 0) {
			mCheckAllButton.setImageResource(R.drawable.checkbox_all);
		} else {
			mCheckAllButton.setImageResource(R.drawable.checkbox_part);
		}
	}

	
	
	/**
	 * Reads the selected filter name, the checked count and the adapter's row count; call it after
	 * any change to checks, filter or rows.
	 */
	void updateStatusBar() {
		mStatusBarViews.mDisplayMode
			.setText(mFilterListAdapter.getItem(mFilterListSpinner.getSelectedItemPosition()).getName());
		mStatusBarViews.mSelectedCount
			.setText(new StringBuilder()
			.append(mCallLogConversationAdapter.getCheckedItemsCount())
			.toString());
		mStatusBarViews.mListCount
			.setText(new StringBuilder()
			.append(mCallLogConversationAdapter.getCount())
			.toString());
	}
	
	private void addCallLogConversationToAdapter(CallLogConversation callLogConversation) {
		mCallLogConversationAdapter.add(callLogConversation);
	}

	/**
	 * Called from the background thread; the row is handed to mHandler, which adds it to the
	 * adapter on its own thread.
	 */
	private void sendCallLogConversationMessage(CallLogConversation callLogConversation) {
		Message msg = mHandler.obtainMessage(MSG_ADD_CALLLOG_CONVERSATION);
		msg.obj = callLogConversation;
		msg.sendToTarget();
	}
	
	/**
	 * Sent after the caller rows, so the four overview rows come last in adapter order; each count
	 * is queried per type from MessageUtils.
	 */
	private void addOverviewListItems() {
		// add overview items: FAVORITES, MISSED CALL, INCOMING CALL, OUTGOING CALL
		CallLogConversation callLogConversation = new CallLogConversation();
		callLogConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_FAVORITE);
		callLogConversation.setCallCount(MessageUtils.loadCallLogCountByType(getContext(), CallLogConversation.OVERVIEW_TYPE_FAVORITE));
		callLogConversation.setName(getContext().getResources().getString(R.string.caption_favorites));
		sendCallLogConversationMessage(callLogConversation);
		
		CallLogConversation missedConversation = new CallLogConversation();
		missedConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_MISSED);
		missedConversation.setCallCount(MessageUtils.loadCallLogCountByType(getContext(), CallLogConversation.OVERVIEW_TYPE_MISSED));
		missedConversation.setName(getContext().getResources().getString(R.string.caption_calllog_missed));
		sendCallLogConversationMessage(missedConversation);

		CallLogConversation incomingConversation = new CallLogConversation();
		incomingConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_INCOMING);
		incomingConversation.setCallCount(MessageUtils.loadCallLogCountByType(getContext(), CallLogConversation.OVERVIEW_TYPE_INCOMING));
		incomingConversation.setName(getContext().getResources().getString(R.string.caption_calllog_incoming));
		sendCallLogConversationMessage(incomingConversation);

		CallLogConversation outgoingConversation = new CallLogConversation();
		outgoingConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_OUTGOING);
		outgoingConversation.setCallCount(MessageUtils.loadCallLogCountByType(getContext(), CallLogConversation.OVERVIEW_TYPE_OUTGOING));
		outgoingConversation.setName(getContext().getResources().getString(R.string.caption_calllog_outgoing));
		sendCallLogConversationMessage(outgoingConversation);
	}
	
	class LoadCallLogTask extends AsyncTask<Void, Integer, Integer>{
		
		/**
		 * Set when the query throws or a needed column is missing; onPostExecute then switches the
		 * list to the overview.
		 */
		boolean mLoadFailed = false;
		Context mContext;
		
		LoadCallLogTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background read, clearing the rows and the
			// seen-caller lists so a reload starts fresh, and locking the spinner during the load.
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mCallLogConversationAdapter.clear();
			contactsIdList.clear();
			contactAddressList.clear();
			mFilterListSpinner.setEnabled(false);
			mLoadFailed = false;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			loadCalllogFromInbox();
			// Overview counts are queried here too, off the main thread, even when the call-log
			// read stopped early.
			addOverviewListItems();
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (mLoadFailed) {
				mCallLogConversationAdapter.getFilter().filter(CallLogConversationAdapter.FILTER_OVERVIEW);
				// Position 3 is the overview entry in the spinner list.
				mFilterListSpinner.setSelection(3);
				mFilterListSpinner.setEnabled(false);
			} else {
				mCallLogConversationAdapter.getFilter().filter(mCurrentFilter);
				// The spinner still shows the choice that mCurrentFilter was taken from.
				mFilterListSpinner.setEnabled(true);
			}
			// Fills the bar at the end even if onProgressUpdate lagged behind the last row.
			mLoadProgressBar.setProgress(mLoadProgressBar.getMax());
			// A failed load keeps the list on the overview.
			mFilterListSpinner.setEnabled(!mLoadFailed);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			updateStatusBar();
			// Once the bar is full it is left alone; otherwise it shows the rows visited so far.
			if (mLoadProgressBar.getProgress() < mLoadProgressBar.getMax()) {
				mLoadProgressBar.setProgress(mConversationLoadedNum);
			}
			mCallLogConversationAdapter.notifyDataSetChanged();
		}

		void loadCalllogFromInbox() {		
			Uri curi = CallLog.Calls.CONTENT_URI;
			String[] ss = new String[]{CallLog.Calls.NUMBER, 
										CallLog.Calls._ID,
										CallLog.Calls.DATE, 
										CallLog.Calls.DURATION,
										CallLog.Calls.TYPE,
										};
			Cursor c;
			try {
				// Sorted newest call first, so the first row kept for a caller carries that
				// caller's latest date.
				c = mContext.getContentResolver()
						.query(curi, null, null, null, "DATE DESC");
				
				// A null cursor ends the read with mLoadFailed still false, so the list holds only
				// the overview rows under the normal filter.
				if (c == null) {	
					return;
				}
			} catch (Exception e) {
				mLoadFailed = true;
				return;
			}
			try {
				mConversationTotalNum = c.getCount();
				mLoadProgressBar.setMax(mConversationTotalNum);
				
				MessageUtils.l("total:" + mConversationTotalNum);
				if (mConversationTotalNum > 0 && c.moveToFirst()) {
					
					int idxDuration = c.getColumnIndex(CallLog.Calls.DURATION);
					int idxAddress = c.getColumnIndex(CallLog.Calls.NUMBER);
					int idxName = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
					int idxDate = c.getColumnIndex(CallLog.Calls.DATE);
					
					// All four columns are required; a missing one marks the load failed before
					// any row is read.
					if (idxDuration == -1 || idxAddress == -1 || idxName == -1 || idxDate == -1) {
						mLoadFailed = true;
						return;
					}
					do {
						
						mConversationLoadedNum ++;
						// Progress is published before the row is processed, so a duplicate that
						// continues below still advances the bar.
						publishProgress();
						
						String address = c.getString(idxAddress);
						String name = c.getString(idxName);
						long date = c.getLong(idxDate);
						
						String duration = c.getString(idxDuration);
						// A cid of -1 is treated as no contact, and the caller is then keyed by
						// its address.
						int cid = MessageUtils.getContactIdFromAddressNew(mContext, address);
						
						// Example: three calls from contact 7 give one row, created with count 1
						// from the newest call, and two MSG_ADD_CALLNUMBER_FROM_CID messages then
						// raise it to 3.
						if (cid == -1) {
							if (contactAddressList.contains(address)) {
								Message msg = mHandler.obtainMessage(MSG_ADD_CALLNUMBER_FROM_ADDRESS, address);
								mHandler.sendMessage(msg);
								continue;
							} else {
								contactAddressList.add(address);
							}
						} else {
							if ( contactsIdList.contains(cid) ) {
								Message msg = mHandler.obtainMessage(MSG_ADD_CALLNUMBER_FROM_CID, Integer.valueOf(cid));												
								mHandler.sendMessage(msg);
								continue;
							} else {
								contactsIdList.add(cid);
							}
						}
						

						CallLogConversation callLogConversation = new CallLogConversation();
						callLogConversation.setContactId(cid);
						callLogConversation.setContact(cid != -1);
						callLogConversation.setAddress(address);
						
						// With no cached name, an address that parses to a negative int gets the
						// private-number label. Any other address is shown as is, including one
						// that fails to parse and so leaves value at 0.
						if (name == null || name.length() <= 0) {
							int value = 0;
							try {
								value = (Integer.valueOf(address));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (value < 0) {
								String privatenumber = getContext().getString(R.string.private_number);
								callLogConversation.setName(privatenumber);
							}
							else callLogConversation.setName(address);
						} else {
							callLogConversation.setName(name);
						}
						
						//each number has a callcount, which begins with #1
						callLogConversation.setCallCount(1);
						callLogConversation.setDate(date);
						
						sendCallLogConversationMessage(callLogConversation);
						mMessageTotalNum ++;
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Deletes the calls behind the checked rows off the main thread while a dialog shows progress,
	 * then removes the emptied rows in onPostExecute.
	 */
	class DeleteCallLogTask extends AsyncTask<Void, Integer, Integer>{
		List<CallLogConversation> mDeletedCallLogConversationList = new ArrayList<CallLogConversation>();
		Context mContext;
		
		DeleteCallLogTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			if (mCallLogConversationAdapter != null) {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.setMax(mCallLogConversationAdapter.getCheckedItemsCount());
				progressDialog.show();	
				mDeletedTotalNum = 0;
				mDeletedCallLogConversationList.clear();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			deleteSelectedMessage();
			return null;
		}
	
		@Override
		protected void onPostExecute(Integer result) {

			/* delete the callLogConversation from adapter*/
			for (CallLogConversation callLogConversation : mDeletedCallLogConversationList) {
				mCallLogConversationAdapter.remove(callLogConversation);
			}
			updateStatusBar();
			progressDialog.dismiss();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(mDeletedTotalNum);
		}
		
	    void deleteSelectedMessage() {
	        if (mCallLogConversationAdapter != null) {
	        	Utils.log("checked items count: " + mCallLogConversationAdapter.getCheckedItemsCount());
	        	mCallLogConversationAdapter.listCheckedItems(new CheckedListBaseAdapter.ListItemEmurator<CallLogConversation>() {

					@Override
					public void each(CheckedListBaseAdapter<CallLogConversation> adapter,
							CallLogConversation item) {
						
						// Caller rows delete their own calls; overview rows delete every call of
						// their type and stay in the list.
						if (item.isOverview() == false) {
							int conversationDeleteNum;

							MessageUtils.l(item.getAddress() + ":" + item.getName());
							// A row of no contact holds the calls of its number, whatever name they
							// carry (a private number shows a label). Otherwise the calls are
							// deleted by the shown name.
							if (!item.isContact()) {
								conversationDeleteNum = MessageUtils.deleteCallLogByAddress(mContext, item.getAddress());
							} else {
								conversationDeleteNum = MessageUtils.deleteCallLogByName(mContext, item.getName());
								MessageUtils.deleteFrequentContactDataByName(mContext, item.getName());
							}
														
							// A row whose deletion removed no calls stays in the list.
							if (conversationDeleteNum > 0) {
								mDeletedCallLogConversationList.add(item);
							}
							
							mDeletedTotalNum += conversationDeleteNum;
						
						} else {
							
							// The count is zeroed only when the type delete reports success;
							// progress advances either way.
							if (MessageUtils.deleteCallLogByType(getContext(), item.getOverviewType())) {
								item.setCallCount(0);
							}
							mDeletedTotalNum ++;
							
							// every overview type except favorites (1) requires reloading the list
							if (item.getOverviewType() != CallLogConversation.OVERVIEW_TYPE_FAVORITE) {
								mShouldReloadCallLogConversationList = true;
							}
						}
						
						publishProgress();
					}});
	        } 
	    }

	}

	/**
	 * Leaves only the given position checked in the spinner list.
	 */
	void setSpinnerListSelection(int position) {
		
		mFilterListAdapter.setAllItemsChecked(false);
		mFilterListAdapter.setItemChecked(position, true);
		mFilterListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		int buttonid = v.getId();
		switch (buttonid) {
		case R.id.clean_button:
			// With nothing checked, a toast is shown instead of starting the delete task.
			if (mCallLogConversationAdapter.getCheckedItemsCount() == 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.caption_nocommand), Toast.LENGTH_SHORT).show();
			} else {
				DeleteCallLogTask deleteTextTask = new DeleteCallLogTask(getContext());
				deleteTextTask.execute();
			}
			break;
		case R.id.check_all_button:
			mCallLogConversationAdapter.toogleAllItemsChecked();
			updateStatusBar();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row toggles its checkbox rather than opening it.
		mCallLogConversationAdapter.toogleItemChecked(position);
		updateStatusBar();
	}

	@Override
	public void onCheckStateChanged(int checkState) {
		// Goes through mHandler so the check-all image changes on the handler's thread, whatever
		// thread reported the change.
		Message msg = mHandler.obtainMessage(MSG_CHECK_STATE_CHANGED);
		msg.arg1 = checkState;
		msg.sendToTarget();
	}

	@Override
	public void onItemSelected(IcsAdapterView<?> parent, View view, int position,
			long id) {
		
		switch(position) {
			case 0:  {
				// After an overview deletion the list is reloaded, with this filter stored in
				// mCurrentFilter for onPostExecute. Otherwise only the filter runs, and
				// onFilterComplete then refreshes the status bar.
				if (mShouldReloadCallLogConversationList) {
					mShouldReloadCallLogConversationList = false;
					mCurrentFilter = CallLogConversationAdapter.FILTER_ALL;
					loadCallLogConversationList();
				} else {
					mCallLogConversationAdapter.getFilter().filter(CallLogConversationAdapter.FILTER_ALL, this);
				}
					break;
			}
			case 1:  {
				if (mShouldReloadCallLogConversationList) {
					mShouldReloadCallLogConversationList = false;
					mCurrentFilter = CallLogConversationAdapter.FILTER_CONTACT;
					loadCallLogConversationList();
				} else {
					mCallLogConversationAdapter.getFilter().filter(CallLogConversationAdapter.FILTER_CONTACT, this);
				}
					break;
			}
			case 2:  {
				if (mShouldReloadCallLogConversationList) {
					mShouldReloadCallLogConversationList = false;
					mCurrentFilter = CallLogConversationAdapter.FILTER_STRANGER;
					loadCallLogConversationList();
				} else {
					mCallLogConversationAdapter.getFilter().filter(CallLogConversationAdapter.FILTER_STRANGER, this);
				}
					break;
				}
			// The overview pick never reloads and leaves mShouldReloadCallLogConversationList as
			// it was.
			case 3:  
					mCallLogConversationAdapter.getFilter().filter(CallLogConversationAdapter.FILTER_OVERVIEW, this);
					break;
		}
		
		// Runs for every position, including ones that started a reload.
		setSpinnerListSelection(position);
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> parent) {
		
	}

	@Override
	public void onFilterComplete(int count) {
		// Called when a filter started with this listener finishes, so the counts are read after
		// filtering.
		updateStatusBar();
	}
}
