/*
 * Shows the call log as a checkable list with one row per contact or per number without a contact,
 * plus four overview rows counting calls by type, and lets the user filter the rows and delete the
 * calls behind the checked ones. LoadCallLogTask reads the calls on a background thread and posts
 * each new row or count increment to mHandler, so rows reach the adapter in posting order on the
 * thread that created the handler. A spinner choice either filters the loaded rows or, once a
 * delete has set mShouldReloadCallLogConversationList, reloads them and then applies the chosen
 * filter. DeleteCallLogTask deletes the calls behind the checked rows, then drops from the adapter
 * the rows whose delete removed calls and refreshes the status bar.
 */
package mobi.rennovik.eraser;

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
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CallLogLayout extends LinearLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CheckedListBaseAdapter.OnCheckStateChangedListener,
		AdapterView.OnItemSelectedListener, Filter.FilterListener {

	/**
	 * The what codes read by mHandler: a check-state change carried in arg1, a new row carried in
	 * obj, or an Integer contact id or String address in obj whose row's call count goes up by
	 * one.
	 */
	public static final int MSG_CHECK_STATE_CHANGED = 0x01000001;
	public static final int MSG_ADD_CALLLOG_CONVERSATION = 0x01000002;
	public static final int MSG_ADD_CALLNUMBER_FROM_CID = 0x01000003;
	public static final int MSG_ADD_CALLNUMBER_FROM_ADDRESS = 0x01000004;
	Button mCleanButton;

	CheckBox mCheckAllButton;
	StatusBarViews mStatusBarViews;

	ProgressBar mLoadProgressBar;

	Spinner mFilterListSpinner;

	ListView mCallLogConversationListView;

	MySpinnerAdapter mFilterListAdapter;
	CallLogConversationAdapter mCallLogConversationAdapter;

	/**
	 * Counts the loads started; onTabChange loads only while this is still zero, so returning to
	 * the tab keeps the rows already loaded.
	 */
	int mLoadTimes = 0;

	/**
	 * Progress of DeleteCallLogTask: the calls removed for each row plus one for each cleared
	 * overview row, shown in the progress dialog.
	 */
	int mDeletedTotalNum;
	/**
	 * Number of distinct rows created during the current load; reset in onPreExecute.
	 */
	int mMessageTotalNum;
	/**
	 * Row count of the call log query, used as the maximum of the load progress bar.
	 */
	int mConversationTotalNum;
	/**
	 * Calls read so far in the current load, shown as load progress.
	 */
	int mConversationLoadedNum;

	/**
	 * Numbers without a contact and contact ids that already have a row in the current load; a
	 * later call that matches either one only raises that row's count. Both lists are cleared
	 * before each load.
	 */
	ArrayList<String> contactAddressList = new ArrayList<String>();
	ArrayList<Integer> contactsIdList = new ArrayList<Integer>();

	/**
	 * Set by DeleteCallLogTask after deleting a row's calls or clearing an overview type other
	 * than 1; the next spinner choice then reloads instead of only filtering.
	 */
	boolean mShouldReloadCallLogConversationList = false;

	/**
	 * Filter that is reapplied when a load finishes; onItemSelected sets it before a reload so the
	 * new list opens on the chosen filter.
	 */
	CharSequence mCurrentFilter = CallLogConversationAdapter.FILTER_ALL;

	/**
	 * Shown by DeleteCallLogTask from onPreExecute until onPostExecute.
	 */
	ProgressDialog progressDialog;

	public CallLogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the list the first time the tab tagged 0 is shown; after that the count in mLoadTimes
	 * stops further loads from here.
	 */
	public void onTabChange(int index, int tag) {
		if (tag == 0) {
			if (mLoadTimes == 0) {
				loadCallLogConversationList();
			}
		}
	}

	/**
	 * setView must bind the views before any load, because the load task clears the adapter and
	 * drives the spinner and the progress bar.
	 */
	protected void onFinishInflate() {
		setView();

		if (MainActivity.mCurrentPageIdx == 0) {
			loadCallLogConversationList();
		}

		super.onFinishInflate();
	}

	/**
	 * The count goes up as soon as the task is started, so an onTabChange that arrives during the
	 * load starts no second task.
	 */
	private void loadCallLogConversationList() {
		(new LoadCallLogTask(this.getContext())).execute();
		mLoadTimes++;
	}

	/**
	 * Built on the thread that constructs this view, so the background tasks post their adapter
	 * updates here instead of touching the adapter from their own thread.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			CallLogConversation conversation;
			switch (msg.what) {
			case MSG_ADD_CALLLOG_CONVERSATION:
				if (msg.obj != null) {
					addCallLogConversationToAdapter((CallLogConversation) msg.obj);
				}
				break;
			// A repeated contact: messages are handled in posting order, so the row posted for the
			// contact's first call is already in the adapter when its count is raised.
			case MSG_ADD_CALLNUMBER_FROM_CID:
				int cid = (Integer) msg.obj;
				if (mCallLogConversationAdapter != null) {
					conversation = mCallLogConversationAdapter
							.getConversationByCid(cid);
					if (conversation != null) {
						conversation.setCallCount(conversation.getCallCount()+1);
						mCallLogConversationAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_ADD_CALLNUMBER_FROM_ADDRESS:
				String address = (String) msg.obj;
				if (mCallLogConversationAdapter != null) {
					conversation = mCallLogConversationAdapter
							.getConversationByAddress(address);
					if (conversation != null) {
						conversation.setCallCount(conversation.getCallCount()+1);
						mCallLogConversationAdapter.notifyDataSetChanged();
					}
				}
				break;
			// arg1 holds the adapter's new aggregate check state.
			case MSG_CHECK_STATE_CHANGED:
				changeCheckAllButton(msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Makes one item for each label in R.array.filter_list, in array order; onItemSelected treats
	 * positions 0 to 3 as all, contacts, strangers and overview.
	 */
	List<SpinnerListItem> makeSpinnerItemList() {
		String[] labelArray = this.getContext().getResources()
				.getStringArray(R.array.filter_list);
		List<SpinnerListItem> listItems = new ArrayList<SpinnerListItem>();
		for (int i = 0; i < labelArray.length; i++) {
			SpinnerListItem item = new SpinnerListItem();
			item.setName(labelArray[i]);
			listItems.add(item);
		}
		return listItems;
	}

	/**
	 * Binds the child views, creates an empty call log adapter and the spinner adapter, and
	 * registers this layout for button clicks, check-state changes, spinner choices and row taps.
	 */
	void setView() {

		mStatusBarViews = new StatusBarViews();
		mStatusBarViews.mDisplayMode = (TextView) this
				.findViewById(R.id.display_mode);
		mStatusBarViews.mSelectedCount = (TextView) this
				.findViewById(R.id.selected_count);
		mStatusBarViews.mListCount = (TextView) this
				.findViewById(R.id.list_count);

		mCleanButton = (Button) this.findViewById(R.id.clean_button);

		mCheckAllButton = (CheckBox) this.findViewById(R.id.check_all_button);

		mLoadProgressBar = (ProgressBar) this
				.findViewById(R.id.load_progressbar);

		mFilterListSpinner = (Spinner) this
				.findViewById(R.id.filter_list_spinner);

		mCallLogConversationListView = (ListView) this
				.findViewById(R.id.conversation_list);
		mCallLogConversationAdapter = new CallLogConversationAdapter(
				this.getContext(), 0, 0, new ArrayList<CallLogConversation>());

		mCallLogConversationListView.setAdapter(mCallLogConversationAdapter);

		mFilterListAdapter = new MySpinnerAdapter(this.getContext(),
				R.layout.spinner_list_item, R.id.name_view, makeSpinnerItemList());

		mFilterListSpinner.setAdapter(mFilterListAdapter);

		mCheckAllButton.setOnClickListener(this);
		mCleanButton.setOnClickListener(this);
		mCallLogConversationAdapter.setOnCheckStateChangedListener(this);
		mFilterListSpinner.setOnItemSelectedListener(this);
		mCallLogConversationListView.setOnItemClickListener(this);
	}

	/**
	 * Mirrors the adapter's check state on the check-all box: it is unchecked only when no row is
	 * checked, and a partial selection also shows it checked.
	 */
	protected void changeCheckAllButton(int arg1) {
		if (arg1 == CheckedListBaseAdapter.CHECK_STATE_NO_ITEM_CHECKED) {
			mCheckAllButton.setChecked(false);
		} else if (arg1 == CheckedListBaseAdapter.CHECK_STATE_ALL_ITEMS_CHECKED) {
			mCheckAllButton.setChecked(true);
		} else { // partOfItemChecked
			mCheckAllButton.setChecked(true);
		}

	}

	/**
	 * Shows the label of the selected filter, the number of checked rows and the number of visible
	 * rows; getCount on an ArrayAdapter counts only the rows left after filtering.
	 */
	void updateStatusBar() {

		mStatusBarViews.mDisplayMode.setText(mFilterListAdapter.getItem(
				mFilterListSpinner.getSelectedItemPosition()).getName());
		mStatusBarViews.mSelectedCount.setText(""
				+ mCallLogConversationAdapter.getCheckedItemsCount());
		mStatusBarViews.mListCount.setText(""
				+ mCallLogConversationAdapter.getCount());

	}

	/**
	 * Called only from mHandler, so rows are appended in the order their messages were posted.
	 */
	private void addCallLogConversationToAdapter(CallLogConversation conversation) {
		mCallLogConversationAdapter.add(conversation);
	}

	/**
	 * Hands a conversation to the handler, which adds it to the adapter.
	 * 
	 * @param conv
	 */
	private void sendCallLogConversationMessage(CallLogConversation conv) {
		Message msg = mHandler.obtainMessage(MSG_ADD_CALLLOG_CONVERSATION);
		msg.obj = conv;
		msg.sendToTarget();
	}

	/**
	 * Adds four overview rows after the per-number rows. Each row's overview type is also the type
	 * counted by loadCallLogCountByType, and rows appear in the order favorite, missed, incoming,
	 * outgoing.
	 */
	private void addOverviewListItems() {

		CallLogConversation callLogConversation;
		callLogConversation = new CallLogConversation();
		callLogConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_FAVORITE);
		callLogConversation.setCallCount(MessageUtils.loadCallLogCountByType(
				this.getContext(), CallLogConversation.OVERVIEW_TYPE_FAVORITE));
		callLogConversation.setName(this.getContext().getResources()
				.getString(R.string.caption_favorites));
		this.sendCallLogConversationMessage(callLogConversation);
		
		callLogConversation = new CallLogConversation();
		callLogConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_MISSED);
		callLogConversation.setCallCount(MessageUtils.loadCallLogCountByType(
				this.getContext(), CallLogConversation.OVERVIEW_TYPE_MISSED));
		callLogConversation.setName(this.getContext().getResources()
				.getString(R.string.caption_calllog_missed));
		this.sendCallLogConversationMessage(callLogConversation);

		callLogConversation = new CallLogConversation();
		callLogConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_INCOMING);
		callLogConversation.setCallCount(MessageUtils.loadCallLogCountByType(
				this.getContext(), CallLogConversation.OVERVIEW_TYPE_INCOMING));
		callLogConversation.setName(this.getContext().getResources()
				.getString(R.string.caption_calllog_incoming));
		this.sendCallLogConversationMessage(callLogConversation);

		callLogConversation = new CallLogConversation();
		callLogConversation.setOverviewType(CallLogConversation.OVERVIEW_TYPE_OUTGOING);
		callLogConversation.setCallCount(MessageUtils.loadCallLogCountByType(
				this.getContext(), CallLogConversation.OVERVIEW_TYPE_OUTGOING));
		callLogConversation.setName(this.getContext().getResources()
				.getString(R.string.caption_calllog_outgoing));
		this.sendCallLogConversationMessage(callLogConversation);

	}

	/**
	 * Clears every entry of the spinner adapter first, so only the entry at pos ends up checked.
	 */
	void setSpinnerListSelection(int pos) {
		mFilterListAdapter.setAllItemsChecked(false);
		mFilterListAdapter.setItemChecked(pos, true);
		mFilterListAdapter.notifyDataSetChanged();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_button:
			// With nothing checked only a toast is shown and no delete task starts.
			if (mCallLogConversationAdapter.getCheckedItemsCount() == 0) {
				Toast.makeText(getContext(),
						getContext().getString(R.string.caption_nocommand),
						Toast.LENGTH_SHORT).show();
			} else {
				(new DeleteCallLogTask(this.getContext())).execute();
			}
			break;
		case R.id.check_all_button:
			// The adapter toggles by its current check state: from none checked every visible row
			// becomes checked, from some or all checked every row becomes unchecked.
			mCallLogConversationAdapter.toogleAllItemsChecked();
			updateStatusBar();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping anywhere on a row flips that row's check mark.
		mCallLogConversationAdapter.toogleItemChecked(position);
		updateStatusBar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * mobi.rennovik.eraser.CheckedListBaseAdapter.OnCheckStateChangedListener
	 * #onCheckStateChanged(int)
	 */
	@Override
	public void onCheckStateChanged(int checkState) {
		// Posted instead of applied at once, because updateCheckState runs inside every
		// notifyDataSetChanged; the check box changes when the handler processes the message.
		Message msg = mHandler.obtainMessage(MSG_CHECK_STATE_CHANGED);
		msg.arg1 = checkState;
		msg.sendToTarget();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Each position reloads when a delete has changed the rows or counts, otherwise it only
		// filters.
		switch (position) {
		case 0: // all
			// The flag is cleared first, so only the first choice after a delete reloads; the
			// finished load then applies mCurrentFilter.
			if (mShouldReloadCallLogConversationList) {
				mShouldReloadCallLogConversationList = false;
				mCurrentFilter = CallLogConversationAdapter.FILTER_ALL;
				loadCallLogConversationList();
			} else {
				// Passing this makes onFilterComplete refresh the status bar once filtering ends.
				mCallLogConversationAdapter.getFilter().filter(
						CallLogConversationAdapter.FILTER_ALL, this);
			}
			break;
		case 1: // contacts
			if (mShouldReloadCallLogConversationList) {
				mShouldReloadCallLogConversationList = false;
				mCurrentFilter = CallLogConversationAdapter.FILTER_CONTACT;
				loadCallLogConversationList();
			} else {
				mCallLogConversationAdapter.getFilter().filter(
						CallLogConversationAdapter.FILTER_CONTACT, this);
			}
			break;
		case 2: // strangers
			if (mShouldReloadCallLogConversationList) {
				mShouldReloadCallLogConversationList = false;
				mCurrentFilter = CallLogConversationAdapter.FILTER_STRANGER;
				loadCallLogConversationList();
			} else {
				mCallLogConversationAdapter.getFilter().filter(
						CallLogConversationAdapter.FILTER_STRANGER, this);
			}
			break;
		case 3: // overview
			if (mShouldReloadCallLogConversationList) {
				mShouldReloadCallLogConversationList = false;
				mCurrentFilter = CallLogConversationAdapter.FILTER_OVERVIEW;
				loadCallLogConversationList();
			} else {
				mCallLogConversationAdapter.getFilter().filter(
						CallLogConversationAdapter.FILTER_OVERVIEW, this);
			}
			break;
		}
		// Runs for every position, also when a reload was started.
		setSpinnerListSelection(position);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Filter.FilterListener#onFilterComplete(int)
	 */
	@Override
	public void onFilterComplete(int count) {
		updateStatusBar();
	}

	/**
	 * Rebuilds the whole list: onPreExecute empties it, doInBackground reads the call log and
	 * posts the rows, and onPostExecute applies a filter and enables the spinner unless the read
	 * failed.
	 */
	class LoadCallLogTask extends AsyncTask<Void, Integer, Integer> {

		Context mContext;
		/**
		 * Set by loadCalllogFromInbox when the query throws or a needed column is missing.
		 */
		boolean mLoadFailed = false;

		LoadCallLogTask(Context context) {
			mContext = context;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			// Clearing the adapter and both lists of seen numbers and ids makes a reload start
			// from no rows, so no call is counted twice.
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mCallLogConversationAdapter.clear();

			contactsIdList.clear();
			contactAddressList.clear();

			// Disabled so that no filter choice is made while rows are still arriving.
			mFilterListSpinner.setEnabled(false);

			mLoadFailed = false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Per-number rows are posted first, so the four overview rows come after them in the
			// handler queue.
			loadCalllogFromInbox();
			addOverviewListItems();
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (mLoadFailed) {
				// Both failure paths return before posting a call row, so only the overview rows
				// are shown, with the spinner on position 3 and disabled.
				mCallLogConversationAdapter.getFilter().filter(
						CallLogConversationAdapter.FILTER_OVERVIEW);
				mFilterListSpinner.setSelection(3);
				mFilterListSpinner.setEnabled(false);
			} else {
				// The spinner still shows the choice that mCurrentFilter was taken from.
				mCallLogConversationAdapter.getFilter().filter(
						mCurrentFilter);
				mFilterListSpinner.setEnabled(true);
			}

			// Fills the bar whether or not every call was read.
			mLoadProgressBar.setProgress(mLoadProgressBar.getMax());

			// A failed load keeps the list on the overview.
			mFilterListSpinner.setEnabled(!mLoadFailed);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			updateStatusBar();
			
			// The bar moves only while it is below its maximum; onPostExecute fills it at the end.
			if(mLoadProgressBar.getProgress()<mLoadProgressBar.getMax()){
				mLoadProgressBar.setProgress(mConversationLoadedNum);
			}
			mCallLogConversationAdapter.notifyDataSetChanged();
		}

		/**
		 * Reads every call, newest first. The first call of each contact id, or of each number
		 * without a contact, creates a row dated with that newest call, and each later call only
		 * raises that row's count.
		 */
		void loadCalllogFromInbox() {
			Uri uri = CallLog.Calls.CONTENT_URI;
			String[] projections = { CallLog.Calls.NUMBER, CallLog.Calls._ID,
					CallLog.Calls.DATE, CallLog.Calls.DURATION,
					CallLog.Calls.TYPE,

			};
			Cursor cursor = null;
			try {
				// Queries all columns. A thrown exception marks the load failed, while a null
				// cursor leaves the list with only the overview rows.
				cursor = mContext.getContentResolver().query(uri, null, null,
						null, "DATE DESC");
			} catch (Exception e) {
				mLoadFailed = true;
				return;
			}

			if (cursor != null) {
				try {
					mConversationTotalNum = cursor.getCount();
					// Each cursor row is one call, so the maximum is the number of calls, not the
					// number of rows shown.
					mLoadProgressBar.setMax(mConversationTotalNum);

					MessageUtils.l("total:" + mConversationTotalNum);

					if (mConversationTotalNum > 0 && cursor.moveToFirst()) {
						int durationIdx = -1;
						int addressIdx = -1;
						int dateIdx = -1;
						int nameIdx = -1;

						durationIdx = cursor
								.getColumnIndex(android.provider.CallLog.Calls.DURATION);
						addressIdx = cursor
								.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
						nameIdx = cursor
								.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);

						dateIdx = cursor
								.getColumnIndex(android.provider.CallLog.Calls.DATE);

						// Any missing column marks the load failed before a single row is posted.
						if (durationIdx == -1 || addressIdx == -1
								|| nameIdx == -1 || dateIdx == -1) {
							mLoadFailed = true;
							return;
						}

						do {

							// Counted and published before the duplicate check, so repeated calls
							// also advance the progress.
							mConversationLoadedNum++;
							publishProgress();

							String duration = cursor.getString(durationIdx);
							String address = cursor.getString(addressIdx);
							String name = cursor.getString(nameIdx);
							long date = cursor.getLong(dateIdx);

							Message msg;
							int cid = MessageUtils.getContactIdFromAddressNew(
									mContext, address);
							// A cid of -1 is treated as no contact (see setContact below), and
							// such calls are grouped by their exact number string instead.
							if (cid == -1) {

								// Example: calls from one unknown number at three times give one
								// row posted with count 1, and then two
								// MSG_ADD_CALLNUMBER_FROM_ADDRESS messages raise it to 3.
								if (contactAddressList.contains(address)) {
									msg = mHandler.obtainMessage(
											MSG_ADD_CALLNUMBER_FROM_ADDRESS,
											address);
									mHandler.sendMessage(msg);
									// In a do-while, continue jumps to the moveToNext test, so the
									// loop still advances.
									continue;
								} else {
									contactAddressList.add(address);
								}
							} else {
								if (contactsIdList.contains(cid)) {
									msg = mHandler.obtainMessage(
											MSG_ADD_CALLNUMBER_FROM_CID,
											(Integer) cid);
									mHandler.sendMessage(msg);
									continue;
								} else {
									contactsIdList.add(cid);
								}
							}

							CallLogConversation conversation = new CallLogConversation();

							conversation.setContactId(cid);
							conversation.setContact(cid != -1);
							conversation.setAddress(address);

							// Without a cached name the row shows the number. A number that parses
							// to a negative int, such as "-2", shows the private-number caption
							// instead; a number that does not parse, such as "12-34", leaves addrs
							// at 0 and shows the number.
							if (name != null&&name.length()>0) {
								conversation.setName(name);
							} else {
								int addrs = 0;
								try {
									addrs = Integer.valueOf(address);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (addrs < 0) {
									conversation.setName(CallLogLayout.this
											.getContext().getString(
													R.string.private_number));
								} else {
									conversation.setName(address);
								}
							}

							// The row starts at one call; later calls of the same number or
							// contact are added through the handler.
							conversation.setCallCount(1);
							conversation.setDate(date);

							sendCallLogConversationMessage(conversation);
							mMessageTotalNum++;
						} while (cursor.moveToNext());
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Deletes the calls behind every checked row on a background thread while a progress dialog
	 * shows, then removes from the adapter each row whose delete removed calls.
	 */
	class DeleteCallLogTask extends AsyncTask<Void, Integer, Integer> {

		Context mContext;

		/**
		 * Rows to remove. They are gathered during the walk and removed only in onPostExecute, so
		 * the adapter positions stay fixed while listCheckedItems iterates.
		 */
		List<CallLogConversation> mDeletedCallLogConversationList = new ArrayList<CallLogConversation>();

		DeleteCallLogTask(Context c) {
			mContext = c;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if (mCallLogConversationAdapter != null) {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				// The dialog's maximum is the number of checked rows, while its progress is
				// mDeletedTotalNum.
				progressDialog.setMax(mCallLogConversationAdapter.getCheckedItemsCount());
				progressDialog.show();

				mDeletedTotalNum = 0;
				mDeletedCallLogConversationList.clear();

			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {

			deleteSelectedMessage();

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {

			// Overview rows never enter this list; they stay in the adapter, with their count set
			// to 0 when their type was cleared.
			for (CallLogConversation convers : mDeletedCallLogConversationList) {
				mCallLogConversationAdapter.remove(convers);
			}

			updateStatusBar();
			progressDialog.dismiss();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(mDeletedTotalNum);
		}

		/**
		 * Walks the checked rows of the adapter as it is currently filtered, deleting calls for
		 * each row and publishing progress after each one.
		 */
		void deleteSelectedMessage() {
			if (mCallLogConversationAdapter != null) {

				Utils.log("checked items count: "
						+ mCallLogConversationAdapter.getCheckedItemsCount());

				mCallLogConversationAdapter.listCheckedItems(new CheckedListBaseAdapter.ListItemEmurator<CallLogConversation>() {

					@Override
					public void each(CheckedListBaseAdapter<CallLogConversation> checkedListBaseAdapter, CallLogConversation target) {
						int deletedCount;
						if (!target.isOverview()) {

							MessageUtils.l(target.getAddress()+":"+target.getName());
							// a row of no contact holds the calls of its number, whatever name they carry
							if(!target.isContact()){
								deletedCount = MessageUtils.deleteCallLogByAddress(mContext, target.getAddress());
							}else{
								// A contact row deletes calls by the row's name, and the
								// frequent-contact data stored under that name is removed as well.
								deletedCount = MessageUtils.deleteCallLogByName(mContext, target.getName());
								MessageUtils.deleteFrequentContactDataByName(mContext, target.getName());
							}

							// A row whose delete removed nothing stays in the list and does not
							// force a reload.
							if (deletedCount > 0) {
								mDeletedCallLogConversationList.add(target);
								mShouldReloadCallLogConversationList = true;
							}

							mDeletedTotalNum += deletedCount;

						} else {

							// Only a successful delete by type sets the displayed count to zero;
							// the progress goes up by one either way.
							if(MessageUtils.deleteCallLogByType(getContext(), target.getOverviewType())){
								target.setCallCount(0);
							}
							mDeletedTotalNum +=1;
							
							// Clearing any type but favorite changes the per-number rows, so the
							// next filter choice reloads.
							if(target.getOverviewType() != CallLogConversation.OVERVIEW_TYPE_FAVORITE){
								mShouldReloadCallLogConversationList = true;
							}
						}

						publishProgress();

					}
				});

			}
		}
	}
}
