/*
 * Shows message conversations in a list, lets the user check or filter rows, and deletes the
 * checked conversations or whole message categories. Loading runs in LoadMessageTask, which reads
 * threads from the content provider on a background thread and posts each row through mHandler, so
 * rows are added to the adapter only on the handler's thread; when the load is done the list is
 * sorted and filtered. Deleting runs in DeleteMessageTask, which walks the checked rows and takes
 * the deleted ones out of the list when it finishes. Both tasks share the layout's counters,
 * mSMSSparseArray and the reload flag. When DefaultAppSwitcher.isNeedChange reports that a change
 * is needed, a delete is put off through mFlag and started again from onResume.
 */
package mobi.rennovik.eraser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.eraser.kitkat.Flag;

/**
 * The layout is itself the listener for list clicks, spinner choices, button clicks, adapter check
 * changes and filter completion, and initViews registers it with each of them.
 */
public class SMSLayout extends LinearLayout implements AdapterView.OnItemClickListener,
		CheckedListBaseAdapter.OnCheckStateChangedListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
		Filter.FilterListener {

	/**
	 * Message codes handled by mHandler: a changed check count, a loaded conversation to add, and
	 * the end of a load.
	 */
	public final static int MSG_CHECK_STATE_CHANGED = 0x1000001;
	public final static int MSG_ADD_SMS_CONVERSATION = 0x1000002;
	public final static int MSG_DONE_LOAD_CONVERSATION = 0x1000003;

	CheckBox mCheckAllButton;
	Button mCleanButton;

	StatusBarViews mStatusBarViews;
	/**
	 * Filled by the loaders. mConversationTotalNum sets the progress bar's max,
	 * mConversationLoadedNum moves the bar, and mMessageTotalNum sums the message counts of loaded
	 * threads.
	 */
	int mConversationTotalNum;
	int mConversationLoadedNum;
	int mMessageTotalNum;
	int mSmsTotalNum;
	int mMmsTotalNum;
	int mChoosedTotalNum = 100;
	/**
	 * Number of checked rows a delete has visited so far, shown as the progress dialog's value.
	 */
	int mDeletedTotalNum;
	ProgressDialog mProgressDialog;
	Spinner mFilterListSpinner;
	ProgressBar mLoadProgressBar;
	MySpinnerAdapter mFilterListAdapter;
	/**
	 * Set after a delete so that the next spinner choice reloads from the provider instead of only
	 * filtering the rows already in the adapter.
	 */
	boolean mShouldReloadSMSConversationList = false;

	/**
	 * Number of loads started; onTabChange starts a load only while this is still zero.
	 */
	int mLoadTimes = 0;

	/**
	 * Filter that LoadMessageTask.onPostExecute applies; onItemSelected sets it just before a
	 * reload.
	 */
	CharSequence mCurrentFilter = SMSConversationAdapter.FILTER_ALL;
	
	/**
	 * Maps thread id to the conversation loaded for it in the current load. The backup loaders use
	 * it to skip later rows of a thread already seen and to merge MMS into an SMS thread.
	 */
	SparseArray<SMSConversation> mSMSSparseArray = new SparseArray<SMSConversation>();

	ListView mConversationListView;
	SMSConversationAdapter mSMSConversationAdapter;

	// default app behavior
	private Flag mFlag = new Flag();
	// default app behavior end

	public SMSLayout(Context context, AttributeSet attrs) {
		// Child views are looked up later, in onFinishInflate, after inflation has added them.
		super(context, attrs);
	}

	/**
	 * Handler() binds to the looper of the thread that constructs this layout, so messages posted
	 * from the tasks' background threads are handled on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the checked count and obj carries the conversation row; a message with
			// a null row is ignored.
			switch (msg.what) {
			case MSG_CHECK_STATE_CHANGED:
				changeCheckAllButton(msg.arg1);
				break;
			case MSG_ADD_SMS_CONVERSATION:
				if (msg.obj != null) {
					addSMSConversationToAdapter((SMSConversation) msg.obj);
				}
				break;
			case MSG_DONE_LOAD_CONVERSATION:
				updateStatusBar();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Wraps the text in an HTML font tag whose color is the hex form of the constant, then parses
	 * it into styled text for the dialog title and message. A null text returns null instead of
	 * the literal word null inside a tag.
	 */
	public static Spanned getColoredString(String text) {
		if (text == null) {
			return null;
		}
		String touristTest = "<font color=\"#" + Integer.toHexString(0xf94424) + "\">" + text + "</font>";
		return Html.fromHtml(touristTest);
	}

	/**
	 * Starts a delete that was put off. When the clean button or the delete-all dialog returns
	 * early to show DefaultAppSwitcher's dialog, mFlag records which delete was asked for. The
	 * onProcessedWaitSet callback reads the flag and starts the full or the partial delete task.
	 */
	public void onResume(Context context) {
		// default app behavior
		DefaultAppSwitcher.onResume(context, mFlag, new DefaultAppSwitcher.OnSwitchEventLisntener() {

			@Override
			public void onProcessedInit() {

			}

			@Override
			public void onProcessedWaitSet() {
				if (mFlag.isDeleteAll()) {
					executeALLDeleteTextTask();
				} else {
					executePartDeleteTextTask();
				}

			}

			@Override
			public void onProcessedWaitReset() {

			}

		});
		// default app behavior end

	}

	@Override
	protected void onFinishInflate() {
		// initViews must run first, because the load task clears and fills the adapter it creates.
		// The list loads here only if page 1 is already current; otherwise onTabChange loads it
		// the first time that page is shown.
		initViews();
		if(MainActivity.mCurrentPageIdx == 1){
			loadSMSConversationList();
		}
		super.onFinishInflate();
	}

	public void onTabChange(int oldIdx, int newIdx) {
		// Loads only on the first arrival at page 1. Later switches keep the list and leave
		// refreshes to the reload flag.
		if (newIdx == 1 && mLoadTimes == 0) {
			loadSMSConversationList();
		}
	}

	private void loadSMSConversationList() {
		new LoadMessageTask(getContext()).execute();
		// The counter goes up as soon as the task starts, not when it ends, so a quick second
		// switch to the tab does not start a second load.
		mLoadTimes++;
	}

	/**
	 * Makes one spinner item per string in the filter_list array, in array order. onItemSelected
	 * treats positions 0 to 3 as all, contact, stranger and overview, and onClick and
	 * onPostExecute rely on positions 0 and 3, so the array order must match.
	 */
	List<SpinnerListItem> makeSpinnerItemList() {
		Resources rs = getContext().getResources();
		String[] filters = rs.getStringArray(R.array.filter_list);
		List<SpinnerListItem> result = new ArrayList<SpinnerListItem>();
		for (int i = 0; i < filters.length; i++) {
			SpinnerListItem item = new SpinnerListItem();
			item.setName(filters[i]);
			result.add(item);
		}
		return result;
	}

	/**
	 * Finds the child views, gives the list an adapter over an empty list and registers this
	 * layout as listener; the other methods assume these fields are already set.
	 */
	void initViews() {
		mStatusBarViews = new StatusBarViews();

		mStatusBarViews.mDisplayMode = (TextView) findViewById(R.id.display_mode);

		mStatusBarViews.mSelectedCount = (TextView) findViewById(R.id.selected_count);
		mStatusBarViews.mListCount = (TextView) findViewById(R.id.list_count);

		mLoadProgressBar = (ProgressBar) findViewById(R.id.load_progressbar);
		mCleanButton = (Button) findViewById(R.id.clean_button);
		mCheckAllButton = (CheckBox) findViewById(R.id.check_all_button);
		mFilterListSpinner = (Spinner) findViewById(R.id.filter_list_spinner);
		mConversationListView = (ListView) findViewById(R.id.conversation_list);

		mSMSConversationAdapter = new SMSConversationAdapter(getContext(), 0, 0, new ArrayList<SMSConversation>());
		mConversationListView.setAdapter(mSMSConversationAdapter);
		mFilterListAdapter = new MySpinnerAdapter(getContext(), R.layout.spinner_list_item, R.id.name_view,
				makeSpinnerItemList());
		mFilterListSpinner.setAdapter(mFilterListAdapter);

		mCleanButton.setOnClickListener(this);
		mCheckAllButton.setOnClickListener(this);
		mConversationListView.setOnItemClickListener(this);
		mSMSConversationAdapter.setOnCheckStateChangedListener(this);
		mFilterListSpinner.setOnItemSelectedListener(this);

	}

	/**
	 * Safe to call from any thread here because the row is handed to mHandler, which adds the rows
	 * to the adapter in the order they were posted.
	 */
	private void sendSMSConversationMessage(SMSConversation conversationItem) {
		Message m = mHandler.obtainMessage(MSG_ADD_SMS_CONVERSATION);
		m.obj = conversationItem;
		m.sendToTarget();
	}

	private void addSMSConversationToAdapter(SMSConversation SMSConversation) {
		mSMSConversationAdapter.add(SMSConversation);
	}

	/**
	 * Runs on the background thread, so each item goes through mHandler. The overview types are
	 * also passed to loadSmsAndMmsCountByType and matched in the switch in deleteSelectedMessage.
	 * Those three places must agree.
	 */
	private void addOverviewListItems() {

		// add failed
		SMSConversation item = new SMSConversation();
		item.setOverviewType(SMSConversation.OVERVIEW_TYPE_FAILED);
		// Each overview row's count comes from MessageUtils for its type, and the row is posted
		// after every conversation row of the load.
		item.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_FAILED));
		item.setName(getContext().getResources().getString(R.string.caption_sms_failed));
		sendSMSConversationMessage(item);

		// add draft
		item = new SMSConversation();
		item.setOverviewType(SMSConversation.OVERVIEW_TYPE_DRAFT);
		item.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_DRAFT));
		item.setName(getContext().getResources().getString(R.string.caption_sms_draft));
		sendSMSConversationMessage(item);

		// add incoming
		item = new SMSConversation();
		item.setOverviewType(SMSConversation.OVERVIEW_TYPE_RECEIVED);
		item.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_RECEIVED));
		item.setName(getContext().getResources().getString(R.string.caption_sms_incoming));
		sendSMSConversationMessage(item);

		// add outgoing
		item = new SMSConversation();
		item.setOverviewType(SMSConversation.OVERVIEW_TYPE_SENT);
		item.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_SENT));
		item.setName(getContext().getResources().getString(R.string.caption_sms_sent));
		sendSMSConversationMessage(item);

	}

	/**
	 * Shows the selected filter's name, the number of checked rows and the adapter's row count. It
	 * runs after every change to the checks, the filter, the load progress or a delete.
	 */
	void updateStatusBar() {
		mStatusBarViews.mDisplayMode.setText(mFilterListAdapter.getItem(mFilterListSpinner.getSelectedItemPosition())
				.getName());
		mStatusBarViews.mSelectedCount.setText("" + mSMSConversationAdapter.getCheckedItemsCount());
		mStatusBarViews.mListCount.setText("" + mSMSConversationAdapter.getCount());
	}

	protected void changeCheckAllButton(int arg1) {
		if (arg1 == 1) {
			mCheckAllButton.setChecked(false);
		} else if (arg1 == 0) {
			mCheckAllButton.setChecked(true);
		} else {
			mCheckAllButton.setChecked(true);
		}
	}

	/**
	 * Marks only the chosen spinner row as checked, then redraws the spinner list.
	 */
	void setSpinnerListSelection(int position) {
		mFilterListAdapter.setAllItemsChecked(false);
		mFilterListAdapter.setItemChecked(position, true);
		mFilterListAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation before deleting the whole store. Confirming either runs the delete-all
	 * task or, if a switch is needed first, records delete-all in mFlag and shows the switch
	 * dialog so that onResume can start the task later. Cancel does nothing.
	 */
	void deleteAllSMSMMS(Context context) {

		new AlertDialog.Builder(context)
				.setTitle(getColoredString(context.getString(R.string.caption_sms_delete) + "?"))
				.setMessage(getColoredString(context.getString(R.string.desc_sms_delete)))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(context.getString(R.string.start_work), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// default app behavior
						if (DefaultAppSwitcher.isNeedChange(getContext())) {
							// Recorded so that onProcessedWaitSet in onResume picks the full
							// delete.
							mFlag.setDeleteAll(true);
							DefaultAppSwitcher.showSetOurAppAsDefaultDialog(getContext(), mFlag, null);
							return;
						}
						// default app behavior end
						executeALLDeleteTextTask();

					}
				})
				.setNegativeButton(context.getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private void executeALLDeleteTextTask() {
		// Passing true puts DeleteMessageTask in delete-all mode.
		new DeleteMessageTask(getContext(), true).execute();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Clicks that arrive before initViews has created the adapter are ignored.
		if (mSMSConversationAdapter == null) {
			return;
		}

		switch (id) {
		case R.id.check_all_button:
			// Checks or unchecks every row at once, then refreshes the count shown.
			mSMSConversationAdapter.toogleAllItemsChecked();
			updateStatusBar();
			break;

		case R.id.clean_button:
			// With nothing checked, only a toast is shown. With every conversation checked under
			// the "all" filter, the request goes to the confirmed whole-store delete in
			// deleteAllSMSMMS. Any other choice falls through to a per-item delete.
			if (mSMSConversationAdapter.getCheckedItemsCount() == 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.caption_nocommand), Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (mSMSConversationAdapter.getCheckedItemsCount() == mSMSConversationAdapter.getCount()
					&& mFilterListSpinner.getSelectedItemPosition() == 0) {
				deleteAllSMSMMS(getContext());
				break;
			}

			// default app behavior
			if (DefaultAppSwitcher.isNeedChange(getContext())) {
				// The partial delete is put off the same way as delete-all: mFlag records partial
				// mode, and onResume starts the delete once the switch callback fires.
				mFlag.setDeleteAll(false);
				DefaultAppSwitcher.showSetOurAppAsDefaultDialog(getContext(), mFlag, null);
				return;
			}
			// default app behavior end
			executePartDeleteTextTask();
			break;

		default:
			break;
		}
	}

	private void executePartDeleteTextTask() {
		// Partial mode deletes only the checked rows, one at a time.
		new DeleteMessageTask(getContext()).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Utils.log("onItemClick: " + itemView.getId());
		// Tapping anywhere on a row toggles its check, then the status bar count is refreshed.
		mSMSConversationAdapter.toogleItemChecked(position);
		updateStatusBar();
	}

	@Override
	public void onCheckStateChanged(int checkedItemCount) {
		// Routes the new count through mHandler, so the check-all box is changed on the handler's
		// thread whatever thread the adapter reports from.
		Message m = mHandler.obtainMessage(MSG_CHECK_STATE_CHANGED);
		m.arg1 = checkedItemCount;
		m.sendToTarget();
	}

	/**
	 * Each position normally just filters the rows already loaded. After a delete,
	 * mShouldReloadSMSConversationList forces a full reload instead, so conversation and overview
	 * counts are read again. mCurrentFilter keeps the chosen filter so onPostExecute can apply it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			if (mShouldReloadSMSConversationList) {
				mShouldReloadSMSConversationList = false;
				mCurrentFilter = SMSConversationAdapter.FILTER_ALL;
				loadSMSConversationList();
			} else {
				mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_ALL, this);
			}
			break;
		case 1:
			if (mShouldReloadSMSConversationList) {
				mShouldReloadSMSConversationList = false;
				mCurrentFilter = SMSConversationAdapter.FILTER_CONTACT;
				loadSMSConversationList();
			} else {
				mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_CONTACT, this);
			}
			break;
		case 2:
			if (mShouldReloadSMSConversationList) {
				mShouldReloadSMSConversationList = false;
				mCurrentFilter = SMSConversationAdapter.FILTER_STRANGER;
				loadSMSConversationList();
			} else {
				mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_STRANGER, this);
			}
			break;
		case 3:
			if (mShouldReloadSMSConversationList) {
				mShouldReloadSMSConversationList = false;
				mCurrentFilter = SMSConversationAdapter.FILTER_OVERVIEW;
				loadSMSConversationList();
			} else {
				mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_OVERVIEW, this);
			}
			break;
		}
		// Runs in both branches, so the spinner list marks the chosen row even when a reload
		// starts.
		setSpinnerListSelection(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFilterComplete(int count) {
		// Called when a filter started from onItemSelected finishes, so the status bar is
		// refreshed after the adapter's rows change.
		updateStatusBar();
	}

	/**
	 * Reads the conversation list in the background. The fast path uses the simple conversations
	 * query. If that path sets a failure, the backup path rebuilds the threads from the SMS and
	 * MMS tables. mLoadFailed carries the result from the loaders to onPostExecute.
	 */
	class LoadMessageTask extends AsyncTask<Void, Integer, Integer> {

		boolean mLoadFailed = false;
		Context mContext;

		LoadMessageTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Clearing before the background work starts keeps rows from an earlier load out of
			// the new list. The spinner is disabled so that no filter runs until the load is done.
			mSMSConversationAdapter.clear();
			mFilterListSpinner.setEnabled(false);
			mLoadFailed = false;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// A null cursor returns without setting mLoadFailed, so no backup runs and the list
			// holds only the overview rows.
			loadThreadAddressFromInboxFast();

			if (mLoadFailed) {
				// Reset here so that only a failure of the backup itself reaches onPostExecute.
				mLoadFailed = false;
				loadThreadAddressFromInboxBackup();
			}
			// Overview rows are posted after either path, even a failed one.
			addOverviewListItems();

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// After a failed backup only the overview rows can be relied on, so the list is
			// filtered to them, the spinner is moved to position 3 and it stays disabled.
			if (mLoadFailed) {
				mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_OVERVIEW);
				mFilterListSpinner.setSelection(3);
				mFilterListSpinner.setEnabled(false);
			} else {
				// Sorted before filtering, since the filter publishes from the full list later on.
				mSMSConversationAdapter.sortByDate();
				// The spinner still shows the choice that mCurrentFilter was taken from.
				mSMSConversationAdapter.getFilter().filter(mCurrentFilter);
				mFilterListSpinner.setEnabled(true);
			}
			
			// Queued behind the row messages posted earlier, so the status bar is refreshed after
			// those rows have been added.
			mHandler.sendEmptyMessage(MSG_DONE_LOAD_CONVERSATION);
			
			// Fills the bar even when some rows were skipped and the loaded count stayed below the
			// total.
			mLoadProgressBar.setProgress(mLoadProgressBar.getMax());

			// A failed load keeps the list on the overview.
			mFilterListSpinner.setEnabled(!mLoadFailed);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs once for each loaded row. The bar's max is the conversation total the loader
			// set and its value is the loaded count, so 3 of 12 rows loaded shows the bar a
			// quarter full.
			updateStatusBar();
			if (mLoadProgressBar.getProgress() < mLoadProgressBar.getMax()) {
				mLoadProgressBar.setProgress(mConversationLoadedNum);
			}
			mSMSConversationAdapter.notifyDataSetChanged();
		}

		/**
		 * Needs all six columns. If the query throws or any column is missing, it sets mLoadFailed
		 * so that the backup path runs.
		 */
		void loadThreadAddressFromInboxFast() {
			final Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(uri, null, null, null, "date desc");
			} catch (Exception e) {
				mLoadFailed = true;
				return;
			}

			if (null == cursor) {
				return;
			}

			// The counters and the thread map are reset only once a cursor exists. After a thrown
			// query they are left for the backup path, which resets them itself.
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mSmsTotalNum = 0;
			mMmsTotalNum = 0;
			mSMSSparseArray.clear();
			mConversationTotalNum = cursor.getCount();
			mLoadProgressBar.setMax(mConversationTotalNum);

			if (mConversationTotalNum > 0 && cursor.moveToFirst()) {
				int groupIdIdx = cursor.getColumnIndex("recipient_ids");
				int countIdx = cursor.getColumnIndex("message_count");
				int dateIdx = cursor.getColumnIndex("date");
				int idIdx = cursor.getColumnIndex("_id");
				int snippetIdx = cursor.getColumnIndex("snippet");
				int snippetCsIdx = cursor.getColumnIndex("snippet_cs");

				if (idIdx == -1 || groupIdIdx == -1 || snippetIdx == -1 || dateIdx == -1 || countIdx == -1
						|| snippetCsIdx == -1) {
					mLoadFailed = true;
					return;
				}

				do {
					SMSConversation item = new SMSConversation();
					int threadId = cursor.getInt(idIdx);
					String groupId = cursor.getString(groupIdIdx);
					String content = cursor.getString(snippetIdx);
					long date = cursor.getLong(dateIdx);
					int messageCount = cursor.getInt(countIdx);
					item.setMms(false);

					// snippet charset 106 (UTF-8) marks an MMS snippet
					if (cursor.getInt(snippetCsIdx) == 106) {
						item.setMms(true);
						if (content != null) {
							try {
								// Treats each char of the snippet as one byte and decodes those
								// bytes as UTF-8; if that throws, the snippet is kept as it was
								// read.
								byte[] bytes = content.getBytes("ISO8859_1");
								content = new String(bytes, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					String name;
					boolean isContact = false;

					// A group's recipient_ids holds ids separated by spaces. Each id becomes a
					// contact name or, if it has none, its address; the parts are joined with
					// commas and the trailing comma is dropped. For ids 3 and 7 where only 3 has a
					// name, the result is name3,address7, and the row counts as a contact because
					// at least one part was a name.
					if (groupId != null && groupId.contains(" ")) {
						String[] ids = groupId.split(" ");
						StringBuilder sb = new StringBuilder();
						isContact = false;
						for (int i = 0; i < ids.length; i++) {
							String tmp = MessageUtils.getNameFromId(mContext, ids[i]);
							if (tmp != null) {
								sb.append(tmp);
								isContact = true;
							} else {
								sb.append(MessageUtils.getAddressFromId(mContext, ids[i]));
							}
							sb.append(',');
						}
						sb.deleteCharAt(sb.length() - 1);
						name = sb.toString();
					} else {
						// A single id is marked as a contact here. If no name is found, the else
						// branch below falls back to the address and clears that mark.
						name = MessageUtils.getNameFromId(mContext, groupId);
						isContact = true;
					}

					if (name != null) {
						item.setName(name);
						if (isContact) {
							item.setContact(true);
						} else {
							item.setContact(false);
						}

					} else {
						item.setName(MessageUtils.getAddressFromId(mContext, groupId));
						item.setContact(false);
					}
					item.setContent(content);
					item.setTid(threadId);
					item.setThreadNumber(messageCount);
					item.setDate(date);

					// The row goes to the adapter through mHandler and into the thread map under
					// its thread id. The loaded count and the message total feed the status bar
					// and the progress bar.
					sendSMSConversationMessage(item);
					mSMSSparseArray.put(threadId, item);
					mConversationLoadedNum++;
					mMessageTotalNum += messageCount;

					publishProgress();
				} while (cursor.moveToNext());

			}

		}

		/**
		 * Reads the full conversation list, where each row carries a thread's latest message. A
		 * row with no address is treated as MMS: its address comes from the row's id, its text
		 * from the subject and its count from the MMS count. Any other row uses the thread's SMS
		 * count.
		 */
		void loadThreadAddressFromInbox() {

			final Uri uri = Uri.parse("content://mms-sms/conversations/");
			final Uri smsUri = Uri.parse("content://mms-sms/conversations?simple=true");

			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(uri, null, null, null, "date desc");
			} catch (Exception e) {
				mLoadFailed = true;
				return;
			}

			if (null == cursor) {
				return;
			}

			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mSmsTotalNum = 0;
			mMmsTotalNum = 0;
			mSMSSparseArray.clear();
			mConversationTotalNum = cursor.getCount();
			mLoadProgressBar.setMax(mConversationTotalNum);
			if (mConversationTotalNum > 0 && cursor.moveToFirst()) {
				int threadIdIdx = cursor.getColumnIndex("thread_id");
				int addressIdx = cursor.getColumnIndex("address");
				int bodyIdx = cursor.getColumnIndex("body");
				int dateIdx = cursor.getColumnIndex("date");
				int idIdx = cursor.getColumnIndex("_id");
				int subIdx = cursor.getColumnIndex("sub");
				if (threadIdIdx == -1 || addressIdx == -1 || bodyIdx == -1 || dateIdx == -1) {
					mLoadFailed = true;
					return;
				}
				do {
					SMSConversation item = new SMSConversation();
					int threadId = cursor.getInt(threadIdIdx);
					String address = cursor.getString(addressIdx);
					String body = cursor.getString(bodyIdx);
					long date = cursor.getLong(dateIdx);
					int messageCount;
					item.setMms(false);

					if (address == null) {
						if (idIdx == -1 || subIdx == -1) {
							// Inside a do-while, continue jumps to the moveToNext test, so this
							// row is skipped without ending the loop.
							continue;
						}
						address = MessageUtils.getMmsAddressNumber(mContext, cursor.getInt(idIdx));

						if (cursor.getString(subIdx) != null) {
							String tmp = cursor.getString(subIdx);
							try {
								// Decodes the subject the same way as the fast path. An
								// unsupported encoding or a null subject gives the generic MMS
								// caption instead.
								byte[] bytes = tmp.getBytes("ISO8859_1");
								tmp = new String(bytes, "utf-8");
								body = tmp;
							} catch (UnsupportedEncodingException e) {
								body = getContext().getResources().getString(R.string.mms);
								e.printStackTrace();
							}
						} else {
							body = getContext().getResources().getString(R.string.mms);
						}
						messageCount = MessageUtils.getMmsNumFromThreadId(mContext, threadId);
						item.setMms(true);

					} else {
						messageCount = MessageUtils.getSmsNumFromThreadId(mContext, threadId);
					}

					// Rows with a contact name show that name; other rows show the raw address and
					// are not marked as contacts.
					String name = MessageUtils.getContactNameFromAddress(mContext, address);
					if (name != null) {
						item.setName(name);
						item.setContact(true);
					} else {
						item.setName(address);
						item.setContact(false);
					}
					item.setContent(body);
					item.setTid(threadId);
					item.setThreadNumber(messageCount);
					item.setDate(date);

					sendSMSConversationMessage(item);
					mSMSSparseArray.put(threadId, item);
					mConversationLoadedNum++;
					mMessageTotalNum += messageCount;

					publishProgress();
				} while (cursor.moveToNext());
			}

		}

		/**
		 * Rebuilds the list from the SMS and MMS tables. The conversations query here only sets
		 * the progress bar's max. SMS rows are read first so that loadMms can merge MMS into
		 * threads already found, and the MMS step is skipped if the SMS step failed.
		 */
		void loadThreadAddressFromInboxBackup() {
			// backup
			final Uri MMSuri = Uri.parse("content://mms/");
			final Uri SMSuri = Uri.parse("content://sms/");
			final Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
			Cursor c;
			MessageUtils.l("Load by backup");
			// The fast load may have failed before clearing what the previous load left.
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mSMSSparseArray.clear();
			try {
				c = mContext.getContentResolver().query(uri, null, null, null, "date desc");
				if (null != c) {
					mConversationTotalNum = c.getCount();
					mLoadProgressBar.setMax(mConversationTotalNum);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLoadFailed = true;
				return;
			}

			Cursor smsCursor = null;
			try {
				smsCursor = mContext.getContentResolver().query(SMSuri, null, null, null, "date desc");
				if (smsCursor != null) {
					// mSmsTotalNum and mMmsTotalNum hold the row counts of each table, not thread
					// counts.
					mSmsTotalNum = smsCursor.getCount();

					if (mSmsTotalNum > 0 && smsCursor.moveToFirst()) {
						loadSms(smsCursor);
					}
				}
			} catch (Exception e) {
				// Any exception while reading, including one thrown from loadSms, marks the load
				// as failed; the finally block closes the cursor either way.
				mLoadFailed = true;
				e.printStackTrace();
			} finally {
				if (smsCursor != null) {
					smsCursor.close();
				}
			}
			if (mLoadFailed) {
				return;
			}
			Cursor mmsCursor = null;
			try {
				mmsCursor = mContext.getContentResolver().query(MMSuri, null, null, null, "date desc");
				if (mmsCursor != null) {
					mMmsTotalNum = mmsCursor.getCount();

					if (mMmsTotalNum > 0 && mmsCursor.moveToFirst()) {
						loadMms(mmsCursor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLoadFailed = true;
			} finally {
				if (mmsCursor != null) {
					mmsCursor.close();
				}
			}
		}

		/**
		 * Rows arrive newest first, so the first row seen for a thread supplies its snippet and
		 * date. The map check skips later rows of that thread, and continue inside the do-while
		 * still moves the cursor on; skipped rows do not publish progress.
		 */
		void loadSms(Cursor c) {
			int threadIdIdx = c.getColumnIndex("thread_id");
			int addressIdx = c.getColumnIndex("address");
			int bodyIdx = c.getColumnIndex("body");
			int dateIdx = c.getColumnIndex("date");
			MessageUtils.l("Load by backup - sms");
			if (threadIdIdx == -1 || addressIdx == -1 || bodyIdx == -1 || dateIdx == -1) {
				mLoadFailed = true;
				return;
			}
			do {
				SMSConversation item = new SMSConversation();
				int threadId = c.getInt(threadIdIdx);
				if (mSMSSparseArray.get(threadId) != null) {
					continue;
				}
				String address = c.getString(addressIdx);
				String body = c.getString(bodyIdx);
				long date = c.getLong(dateIdx);
				// The message count is looked up once per thread, on its first row.
				int messageCount = MessageUtils.getSmsNumFromThreadId(getContext(), threadId);
				String name = MessageUtils.getContactNameFromAddress(getContext(), address);

				if (name != null) {
					item.setContact(true);
					item.setName(name);
				} else {
					item.setContact(false);
					item.setName(address);
				}
				item.setMms(false);
				item.setContent(body);
				item.setTid(threadId);
				item.setThreadNumber(messageCount);
				item.setDate(date);

				sendSMSConversationMessage(item);
				mSMSSparseArray.put(threadId, item);
				mConversationLoadedNum++;
				mMessageTotalNum += messageCount;

				publishProgress();

			} while (c.moveToNext());
		}
		
		

		/**
		 * Adds MMS-only threads or merges MMS into threads that loadSms already loaded. The _id
		 * column is needed to look up the address, while the subject column is optional.
		 */
		void loadMms(Cursor c) {
			Log.e("HISTORY", "loadmms:"+c);
			int threadIdIdx = c.getColumnIndex("thread_id");
			int dateIdx = c.getColumnIndex("date");
			int idIdx = c.getColumnIndex("_id");
			int subIdx = c.getColumnIndex("sub");
			if (threadIdIdx == -1 || dateIdx == -1 || idIdx == -1) {
				mLoadFailed = true;
				return;
			}

			// Rows are newest first, so only a thread's first MMS row is used.
			SparseBooleanArray threadsDone = new SparseBooleanArray();
			do {

				SMSConversation item = null;

				int threadId = c.getInt(threadIdIdx);
				if (threadsDone.get(threadId)) {
					publishProgress();
					continue;
				}
				threadsDone.put(threadId, true);
				SMSConversation sc = mSMSSparseArray.get(threadId);

				boolean hasSmS = false;
				if (sc == null || sc.isMms()) {
					// no SMS conversation loaded for this thread yet
				} else {
					// an SMS conversation for this thread is already loaded

					// update counts
					int smsCount = (sc).getThreadNumber();
					int mmsCount = MessageUtils.getMmsNumFromThreadId(getContext(), threadId);
					long smsDate = (sc).getDate();

					// The thread keeps a single row holding both counts, so 5 SMS and 2 MMS give
					// 7, and the MMS part is added to the message total.
					sc.setThreadNumber(smsCount + mmsCount);
					mMessageTotalNum += mmsCount;

					// If the SMS row is at least as new as this thread's newest MMS row, the SMS
					// snippet and date are kept.
					if (smsDate >= c.getLong(dateIdx)) {

						publishProgress();
						continue;
					}
					// Otherwise the existing row is reused and takes the MMS snippet and date. It
					// is not posted again or counted as a new conversation, because it is already
					// in the adapter.
					hasSmS = true;
					item = sc;
				}

				MessageUtils.showCursor(c);
				MessageUtils.l("---------------");
				if (item == null) {
					item = new SMSConversation();
				}
				long date = c.getLong(dateIdx);

				int messageCount = 0;
				String body = getContext().getResources().getString(R.string.mms);
				// The subject replaces the generic caption when it is present. A null subject
				// makes getBytes throw, the exception is caught, and the caption stays.
				if (subIdx != -1) {
					String tmp = c.getString(subIdx);
					try {
						byte[] bytes = tmp.getBytes("ISO8859_1");
						tmp = new String(bytes, "utf-8");
						body = tmp;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				item.setMms(true);
				item.setContent(body);
				item.setDate(date);

				// A new MMS-only thread gets its address, name and MMS count, then is posted and
				// counted the same way as an SMS thread.
				if (!hasSmS) {
					String address = MessageUtils.getMmsAddressNumber(mContext, c.getInt(idIdx));

					String name = MessageUtils.getContactNameFromAddress(getContext(), address);
					if (name != null) {
						item.setContact(true);
						item.setName(name);
					} else {
						item.setContact(false);
						item.setName(address);
					}
					item.setTid(threadId);
					messageCount = MessageUtils.getMmsNumFromThreadId(mContext, threadId);
					item.setThreadNumber(messageCount);

					sendSMSConversationMessage(item);

					mConversationLoadedNum++;
					mMessageTotalNum += messageCount;
				}

				// Stored for both new and merged rows, so the map stays in step with the adapter.
				mSMSSparseArray.put(threadId, item);

				publishProgress();

			} while (c.moveToNext());
		}

	}

	/**
	 * Deletes in one of two modes chosen when the task is built. Delete-all calls MessageUtils for
	 * the whole store and clears the list; partial mode deletes the checked rows one by one.
	 * Deleted rows are gathered on the background thread and taken out of the adapter in
	 * onPostExecute.
	 */
	class DeleteMessageTask extends AsyncTask<Void, Integer, Integer> {

		Context mContext;
		boolean deleteAllSMS = false;
		List<SMSConversation> mDeletedConversationList = new ArrayList<SMSConversation>();

		DeleteMessageTask(Context context) {
			mContext = context;
			deleteAllSMS = false;
		}

		DeleteMessageTask(Context context, boolean deleteAll) {
			mContext = context;
			deleteAllSMS = deleteAll;
		}

		@Override
		protected void onPreExecute() {
			// Delete-all has no per-row progress, so it shows a plain wait dialog. Partial mode
			// shows a bar whose max is the checked row count, and deleteSelectedMessage moves it
			// forward once per row.
			if (deleteAllSMS) {
				mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.please_wait),
						mContext.getString(R.string.processing));
			} else {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgress(0);
				mProgressDialog.setMax(mSMSConversationAdapter.getCheckedItemsCount());
				mProgressDialog.show();
			}
			// The counter lives on the layout, so each run starts it again from zero.
			mDeletedTotalNum = 0;
			mDeletedConversationList.clear();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			deleteSelectedMessage();

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (deleteAllSMS) {
				mSMSConversationAdapter.clear();
				mSMSConversationAdapter.notifyDataSetChanged();
				// The overview rows went with the rest; the next filter choice loads them again.
				mShouldReloadSMSConversationList = true;
			} else {
				// Only rows whose thread delete reported removed messages are taken out; overview
				// rows stay, with their count set to zero.
				for (SMSConversation item : mDeletedConversationList) {
					mSMSConversationAdapter.remove(item);
				}
			}
			updateStatusBar();

			// The isShowing check skips dismissing a dialog that is no longer on screen.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Hands the layout's flag back to DefaultAppSwitcher once the delete has finished.
			DefaultAppSwitcher.prepareReset(mContext, SMSLayout.this.mFlag);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Shows how many checked rows have been visited, and redraws the list so that changes
			// such as overview counts reset to zero appear.
			mProgressDialog.setProgress(mDeletedTotalNum);
			mSMSConversationAdapter.notifyDataSetChanged();
		}

		void deleteSelectedMessage() {
			// In delete-all mode only MessageUtils.deleteAllMMS runs, and no row is visited.
			if (deleteAllSMS) {
				MessageUtils.deleteAllMMS(mContext);
				return;
			}
			mSMSConversationAdapter.listCheckedItems(new CheckedListBaseAdapter.ListItemEmurator<SMSConversation>() {

				@Override
				public void each(CheckedListBaseAdapter<SMSConversation> adapter, SMSConversation item) {
					// A conversation row is deleted by thread id, and a result above zero counts
					// as success, so the row is queued for removal and a reload is requested.
					// mDeletedTotalNum grows whether or not anything was removed, so the bar still
					// reaches its max.
					if (!item.isOverview()) {
						if (MessageUtils.deleteSmsOrMms(mContext, item.getTid()) > 0) {
							mDeletedConversationList.add(item);
							mShouldReloadSMSConversationList = true;
						}
						mDeletedTotalNum++;
						publishProgress();
					} else {
						// An overview row deletes a whole category. On success the row stays and
						// its count drops to 0; an unknown type deletes nothing but still counts
						// as visited.
						switch (item.getOverviewType()) {
						case SMSConversation.OVERVIEW_TYPE_FAILED:
							if (MessageUtils.deleteFailedSMS(getContext())) {
								item.setThreadNumber(0);
							}
							break;
						case SMSConversation.OVERVIEW_TYPE_DRAFT:
							if (MessageUtils.deleteDraftSMS(getContext())) {
								item.setThreadNumber(0);
							}
							break;
						case SMSConversation.OVERVIEW_TYPE_RECEIVED:
							if (MessageUtils.deleteIncomingSMS(getContext())) {
								item.setThreadNumber(0);
							}
							break;
						case SMSConversation.OVERVIEW_TYPE_SENT:
							if (MessageUtils.deleteSentSMS(getContext())) {
								item.setThreadNumber(0);
							}
							break;
						default:
							break;
						}
						mDeletedTotalNum++;
						// Deleting by category changes the counts of conversation threads. This
						// makes the next filter selection reload the list.
						mShouldReloadSMSConversationList = true;
						publishProgress();
					}

				}

			});
		}
	}

}
