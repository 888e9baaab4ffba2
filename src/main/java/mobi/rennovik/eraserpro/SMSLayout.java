/*
 * Shows a checkable list of SMS and MMS conversations with a filter spinner, a check-all button
 * and a clean button, and deletes either the checked entries or all messages. LoadMessageTask
 * reads the platform message providers on a worker thread. It hands each conversation to mHandler,
 * which adds it to SMSConversationAdapter on the handler's thread, and four overview entries for
 * failed, draft, received and sent messages follow the conversations. DeleteMessageTask removes
 * the checked threads or categories, or everything, and then calls
 * DefaultAppSwitcher.prepareReset. When DefaultAppSwitcher.isNeedChange is true, deletion waits
 * for the default-app prompt, and mFlag records which kind of deletion the onResume callback must
 * run.
 */
package mobi.rennovik.eraserpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.eraserpro.vivid.Flag;

public class SMSLayout extends LinearLayout implements AdapterView.OnItemClickListener, 
CheckedListBaseAdapter.OnCheckStateChangedListener,android.view.View.OnClickListener, 
IcsAdapterView.OnItemSelectedListener,Filter.FilterListener{
	/**
	 * Message codes handled by mHandler. For MSG_CHECK_STATE_CHANGED, arg1 carries the check
	 * state; for MSG_ADD_SMS_CONVERSATION, obj carries the SMSConversation to add.
	 */
	public static final int MSG_CHECK_STATE_CHANGED = 0x01000001;
	public static final int MSG_ADD_SMS_CONVERSATION = 0x01000002;
	public static final int MSG_DONE_LOAD_CONVERSATION = 0x01000003;
	
	/**
	 * Shared with DefaultAppSwitcher across the prompt and onResume; its delete-all bit selects
	 * between the full and the partial delete task.
	 */
	private Flag mFlag = new Flag();
	
	ListView mConversationListView;
	SMSConversationAdapter mSMSConversationAdapter;

	StatusBarViews mStatusBarViews;
	/**
	 * These counters are written by the loaders on the worker thread; mConversationTotalNum
	 * becomes the progress bar maximum and mConversationLoadedNum its progress.
	 */
	int mConversationLoadedNum;
	int mSmsTotalNum;
	int mMmsTotalNum;
	int mMessageTotalNum;
	int mConversationTotalNum;
	
	MySpinnerAdapter mFilterListAdapter;
	IcsSpinner mFilterListSpinner;

	ImageButton mCheckAllButton;
	Button mCleanButton;
	ProgressBar mLoadProgressBar;

	ProgressDialog mProgressDialog;
	
	int mChoosedTotalNum = 100;
	/**
	 * Number of checked items the delete task has processed so far, including ones whose delete
	 * removed nothing; it drives the horizontal progress dialog.
	 */
	int mDeletedTotalNum;
	/**
	 * Set after an overview category is deleted, because that changes thread contents; the next
	 * spinner choice of position 0 to 2 then reloads from the providers instead of refiltering.
	 */
	boolean mShouldReloadSMSConversationList = false;
	
	/**
	 * Filter applied when a load succeeds; onItemSelected sets it just before a reload so the
	 * fresh list opens on the chosen filter.
	 */
	CharSequence mCurrentFilter = SMSConversationAdapter.FILTER_ALL;
	
	/**
	 * Maps thread id to its conversation entry so the backup loaders can skip repeated SMS rows of
	 * one thread and merge a thread's MMS into its SMS entry.
	 */
	SparseArray<SMSConversation> mSMSSparseArray = new SparseArray<SMSConversation>();
	
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs this
	 * layout, so loaders on the worker thread post here and adapter changes run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_STATE_CHANGED:
				changeCheckAllButton(msg.arg1);
				break;
			case MSG_ADD_SMS_CONVERSATION:
				// A message without a conversation object is ignored.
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

	public SMSLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * onProcessedWaitSet repeats whichever deletion was requested before the default-app prompt.
	 * mFlag.isDeleteAll() tells the two apart, so every path that calls
	 * showSetOurAppAsDefaultDialog must set it first.
	 */
	public void onResume(Context context) {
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
	}
	

	@Override
	protected void onFinishInflate() {
		// Views and the adapter must exist before loading, because the load task clears the
		// adapter and uses the spinner and progress bar.
		initViews();
		// Loads immediately only when page index 1 is already current; otherwise onTabChange loads
		// on the first switch to that page.
		if (MainActivity.mCurrentPageIdx == 1) {
			loadSMSConversationList();
		}
		super.onFinishInflate();
	}
	
	/**
	 * Counts loads started; onTabChange loads only while it is zero, so tab switches trigger at
	 * most one load and later reloads come from onItemSelected.
	 */
	int mLoadTimes = 0;
	public void onTabChange(int oldIdx , int newIdx) {
		if (newIdx == 1 && mLoadTimes == 0) {
			loadSMSConversationList();
		} 
	}

	private void loadSMSConversationList() {
		// A new task is made for every load because an AsyncTask instance can execute only once.
		LoadMessageTask updateTextTask = new LoadMessageTask(getContext());
		updateTextTask.execute();
		
		mLoadTimes ++;
	}

	/**
	 * One spinner item per string of R.array.filter_list, in array order; onItemSelected treats
	 * positions 0 to 3 as all, contact, stranger and overview.
	 */
	List<SpinnerListItem> makeSpinnerItemList() {
		String[] filters = getContext().getResources()
				.getStringArray(R.array.filter_list);
		List<SpinnerListItem> itemList = new ArrayList<SpinnerListItem>();
		for (int i = 0; i < filters.length; i++) {
			SpinnerListItem item = new SpinnerListItem();
			item.setName(filters[i]);
			itemList.add(item);
		}
		return itemList;
	}

	/**
	 * Looks up the child views, so it can only run after inflation has added them; it also wires
	 * this layout as every listener.
	 */
	void initViews() {

		mStatusBarViews = new StatusBarViews();
		mStatusBarViews.mDisplayMode = (TextView) findViewById(R.id.display_mode);
		mStatusBarViews.mSelectedCount = (TextView) findViewById(R.id.selected_count);
		mStatusBarViews.mListCount = (TextView) findViewById(R.id.list_count);
		
		
		mLoadProgressBar = (ProgressBar) findViewById(R.id.load_progressbar);
		mCleanButton = (Button) findViewById(R.id.clean_button);

		mCheckAllButton = (ImageButton) findViewById(R.id.check_all_button);
		mFilterListSpinner = (IcsSpinner) findViewById(R.id.filter_list_spinner);
		
		mConversationListView = (ListView) findViewById(R.id.conversation_list);
		
		// The adapter starts empty and is filled later, one conversation per handler message.
		mSMSConversationAdapter = new SMSConversationAdapter(getContext(), 0, 0, new ArrayList<SMSConversation>());
		mConversationListView.setAdapter(mSMSConversationAdapter);
		
		mFilterListAdapter = new MySpinnerAdapter(getContext(), R.layout.spinner_list_item, R.id.name_view, makeSpinnerItemList());
		mFilterListSpinner.setAdapter(mFilterListAdapter);
		
		mCleanButton.setOnClickListener(this);
		mCheckAllButton.setOnClickListener(this);
		mConversationListView.setOnItemClickListener(this);
		mSMSConversationAdapter.setOnCheckStateChangedListener(this);
		mFilterListSpinner.setOnItemSelectedListener(this);
		
	}
	
	/**
	 * Safe to call from the worker thread: the conversation travels in a message and
	 * addSMSConversationToAdapter runs on the handler's thread.
	 */
	private void sendSMSConversationMessage(SMSConversation smsConversation) {
		Message msg = mHandler.obtainMessage(MSG_ADD_SMS_CONVERSATION);
		msg.obj = smsConversation;
		msg.sendToTarget();
	}
	
	private void addSMSConversationToAdapter(SMSConversation smsConversation) {
		mSMSConversationAdapter.add(smsConversation);
	}
	
	
	/**
	 * Builds the four overview pseudo-entries; each gets a count of messages of its type from
	 * MessageUtils instead of a thread id. Sent through the same queue after loading, they land
	 * behind every conversation added before them.
	 */
	private void addOverviewListItems() {
		SMSConversation smsConversation = new SMSConversation();
		smsConversation.setOverviewType(SMSConversation.OVERVIEW_TYPE_FAILED);
		smsConversation.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_FAILED));
		smsConversation.setName(getContext().getResources().getString(R.string.caption_sms_failed));
		sendSMSConversationMessage(smsConversation);
		
		SMSConversation smsConversation1 = new SMSConversation();
		smsConversation1.setOverviewType(SMSConversation.OVERVIEW_TYPE_DRAFT);
		smsConversation1.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_DRAFT));
		smsConversation1.setName(getContext().getResources().getString(R.string.caption_sms_draft));
		sendSMSConversationMessage(smsConversation1);
		
		SMSConversation smsConversation2 = new SMSConversation();
		smsConversation2.setOverviewType(SMSConversation.OVERVIEW_TYPE_RECEIVED);
		smsConversation2.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_RECEIVED));
		smsConversation2.setName(getContext().getResources().getString(R.string.caption_sms_incoming));
		sendSMSConversationMessage(smsConversation2);
		
		SMSConversation smsConversation3 = new SMSConversation();
		smsConversation3.setOverviewType(SMSConversation.OVERVIEW_TYPE_SENT);
		smsConversation3.setThreadNumber(MessageUtils.loadSmsAndMmsCountByType(getContext(), SMSConversation.OVERVIEW_TYPE_SENT));
		smsConversation3.setName(getContext().getResources().getString(R.string.caption_sms_sent));
		sendSMSConversationMessage(smsConversation3);
		
		
	}
	
	/**
	 * Shows the selected spinner item's name, the number of checked entries and the adapter's item
	 * count.
	 */
	void updateStatusBar() {
		mStatusBarViews.mDisplayMode.setText(mFilterListAdapter.getItem(mFilterListSpinner.getSelectedItemPosition()).getName());
		mStatusBarViews.mSelectedCount.setText(mSMSConversationAdapter.getCheckedItemsCount() + "");
		mStatusBarViews.mListCount.setText(mSMSConversationAdapter.getCount() + "");
	}

	/**
	 * 1 and 0 select their own images; any other value, such as a partial selection reported by
	 * the adapter, shows the checkbox_part image.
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
	 * Clears every mark in the spinner list, marks only the chosen position and redraws it.
	 */
	void setSpinnerListSelection(int position) {
		mFilterListAdapter.setAllItemsChecked(false);
		mFilterListAdapter.setItemChecked(position, true);
		mFilterListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Wraps the text in a font tag and parses it with Html.fromHtml; null text returns null.
	 * Integer.toHexString gives the six lowercase hex digits that follow the '#'.
	 */
	public static Spanned getColoredString(String txt) {
		if (txt == null) {
			return null;
		}
		int color = 0xF94424;
		return Html
				.fromHtml("<font color=\"#" + Integer.toHexString(color) + "\">"
						+ txt + "</font>");
	}
	
	/**
	 * Asks for confirmation before a full delete. The cancel button only closes the dialog.
	 */
	void deleteAllSMSMMS(final Context ctx) {
		new AlertDialog.Builder(ctx)
				.setTitle(
						getColoredString(ctx
								.getString(R.string.caption_sms_delete) + "?"))
				.setMessage(
						getColoredString(ctx
								.getString(R.string.desc_sms_delete)))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(ctx.getString(R.string.start_work),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								if (DefaultAppSwitcher.isNeedChange(getContext())) {
									// The flag must be set before the prompt, so that the onResume
									// callback runs the full delete after the app becomes default.
									mFlag.setDeleteAll(true);
									DefaultAppSwitcher.showSetOurAppAsDefaultDialog(getContext(), mFlag , null);
								} else {
									executeALLDeleteTextTask();
								}
						    }

				}).setNegativeButton(ctx.getString(R.string.caption_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
				}).show();
	}

	/**
	 * The true argument makes the task delete every MMS through MessageUtils and clear the whole
	 * list afterwards.
	 */
	private void executeALLDeleteTextTask() {
		DeleteMessageTask deleteTextTask = new DeleteMessageTask(getContext(), true);
		deleteTextTask.execute();
	}
	
	/**
	 * Clicks are ignored until initViews has created the adapter.
	 */
	@Override
	public void onClick(View v) {
		int buttonid = v.getId();
		if (mSMSConversationAdapter == null) {
			return;
		}
		switch (buttonid) {
		case R.id.clean_button:
			// Nothing checked shows a toast. If every entry is checked, the full-delete dialog
			// opens; for example, 5 of 5 checked asks for a full delete, while 3 of 5 deletes only
			// those 3.
			if (mSMSConversationAdapter.getCheckedItemsCount() == 0 ) {
				Toast.makeText(getContext(), getContext().getString(R.string.caption_nocommand), Toast.LENGTH_SHORT).show();
			} else if (mSMSConversationAdapter.getCheckedItemsCount() == mSMSConversationAdapter.getCount()) {
				deleteAllSMSMMS(getContext());
			} else {
				
				if (DefaultAppSwitcher.isNeedChange(getContext())) {
					// False here makes the onResume callback run the partial delete after the
					// prompt.
					mFlag.setDeleteAll(false);
					DefaultAppSwitcher.showSetOurAppAsDefaultDialog(getContext(), mFlag, null);
				} else {
					executePartDeleteTextTask();
				}
			}	
			break;
		case R.id.check_all_button:
				// Toggles every entry, then refreshes the counts shown in the status bar.
				mSMSConversationAdapter.toogleAllItemsChecked();
				updateStatusBar();
			break;
		}
	}	
	
	
	private void executePartDeleteTextTask() {
		DeleteMessageTask deleteTextTask = new DeleteMessageTask(getContext());
		deleteTextTask.execute();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utils.log("onItemClick: " + view.getId());
		// A row click toggles its check mark rather than opening the conversation.
		mSMSConversationAdapter.toogleItemChecked(position);
		updateStatusBar();
		
		
	}
	


	@Override
	public void onCheckStateChanged(int checkState) {
		// The state goes through mHandler, so the button image changes on the handler's thread
		// whichever thread reports the change.
		Message msg = mHandler.obtainMessage(MSG_CHECK_STATE_CHANGED);
		msg.arg1 = checkState;
		msg.sendToTarget();
	}
	
	
	/**
	 * Loads the conversation list. onPreExecute empties the adapter, doInBackground tries the fast
	 * provider query and falls back to the backup loaders if it fails, and onPostExecute applies a
	 * filter and re-enables the spinner.
	 */
	class LoadMessageTask extends AsyncTask<Void, Integer, Integer>{
		Context mContext;
		boolean mLoadFailed;
		
		LoadMessageTask (Context context) {
			mContext = context;
			mLoadFailed = false;
		}
		
		@Override
		protected void onPreExecute() {
			// Every loader adds each conversation again, so the previous contents must go first or
			// entries would appear twice.
			mSMSConversationAdapter.clear();
			mFilterListSpinner.setEnabled(false);
			mLoadFailed = false;
			
		}	
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Only the loaders set mLoadFailed; it is reset before the backup so onPostExecute
			// sees only the backup's own result.
			loadThreadAddressFromInboxFast();
			if (mLoadFailed) {
				mLoadFailed = false;
				loadThreadAddressFromInboxBackup();
			}	
			
			// Overview entries are added even after a failed load, so the overview filter always
			// has something to show.
			addOverviewListItems();
			return null;
		}	
		
		@Override
		protected void onPostExecute(Integer result) {
			if (mLoadFailed) {
				// After a failed load, only overview entries are shown, and the spinner is moved
				// to position 3 and locked there.
				mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_OVERVIEW);
				mFilterListSpinner.setSelection(3);
				mFilterListSpinner.setEnabled(false);
			} else {
				mSMSConversationAdapter.getFilter().filter(mCurrentFilter);
				// The spinner still shows the choice that mCurrentFilter was taken from.
				mFilterListSpinner.setEnabled(true);
				
				mSMSConversationAdapter.sortByDate();
			}
			
			// Posted rather than called directly, so the status bar updates only after the add
			// messages queued during loading have been handled and the counts include every entry.
			mHandler.sendEmptyMessage(MSG_DONE_LOAD_CONVERSATION);
			mLoadProgressBar.setProgress(mLoadProgressBar.getMax());
			// A failed load keeps the list on the overview.
			mFilterListSpinner.setEnabled(!mLoadFailed);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			updateStatusBar();
			// Progress only moves while the bar is below its maximum.
			if (mLoadProgressBar.getProgress() < mLoadProgressBar.getMax()) {
				mLoadProgressBar.setProgress(mConversationLoadedNum);
			}
			
			// Redraws so newly added entries and entries changed by the merge in loadMms appear.
			mSMSConversationAdapter.notifyDataSetChanged();
		}	
		
		/**
		 * Reads one row per thread from the conversations provider with simple=true, where
		 * recipient_ids holds space-separated recipient ids and snippet holds the latest message
		 * text.
		 */
		void loadThreadAddressFromInboxFast() {
			Uri uriSmsConversations = Uri.parse("content://mms-sms/conversations?simple=true");
			Cursor c = null;
			try {
				c = mContext.getContentResolver().query(uriSmsConversations, null, null, null, "date desc");			
				// A null cursor returns without setting mLoadFailed, so no backup load runs and
				// only the overview entries appear.
				if (c == null) {
					return;
				} 
			} catch (Exception e) {
				mLoadFailed = true;
				if (c != null)
					c.close();
				return;
			} 
			
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mSmsTotalNum = 0;
			mMmsTotalNum = 0;
			
			// Clearing the totals and the map keeps a reload from adding to the previous load's
			// numbers.
			mSMSSparseArray.clear();
			mConversationTotalNum = c.getCount();
			
			
			// The bar's maximum is the thread count, and onProgressUpdate moves it to the loaded
			// count.
			mLoadProgressBar.setMax(mConversationTotalNum);
			
			
			if (mConversationTotalNum > 0) {
				if (!c.moveToFirst()) {
					return;
				}
				
				
				int addressIdx = c.getColumnIndex("recipient_ids");
				int countIdx = c.getColumnIndex("message_count");
				
				int dateIdx = c.getColumnIndex("date");
				int threadIdIdx = c.getColumnIndex("_id");
				int snippetIdx = c.getColumnIndex("snippet");
				int snippetCsIdx = c.getColumnIndex("snippet_cs");
				
				
				// A missing required column counts as a failed load, and the backup loader then
				// runs.
				if (threadIdIdx == -1 
						|| addressIdx == -1
						|| snippetIdx == -1
						|| dateIdx == -1
						|| countIdx == -1
						|| snippetCsIdx == -1) {
					mLoadFailed = true;
					return;
				}
				
				do {
					SMSConversation smsConversation = new SMSConversation();
					int threadId = c.getInt(threadIdIdx);
					
					String address = c.getString(addressIdx);
					String body = c.getString(snippetIdx);
					long date = c.getLong(dateIdx);
					int num = c.getInt(countIdx);
					smsConversation.setMms(false);

					String name = null;
					
					// charset 106 (UTF-8) marks an MMS snippet that has to be re-decoded
					final int type = c.getInt(snippetCsIdx);
					if (type == 106) {
						smsConversation.setMms(true);
						
						if (body != null) {
							try {
								// Each character of the snippet becomes one byte under ISO8859_1,
								// and the bytes are decoded again as UTF-8; for example, the two
								// characters "Ã©" (bytes C3 A9) become "é". On failure the snippet
								// stays as read.
								body = new String(body.getBytes("ISO8859_1"), "utf-8");
								
							} catch (Exception e) {
		    					e.printStackTrace();
		    				}
						}
					}
					
					
					// For several recipients, true means at least one id resolved to a contact
					// name. The single-recipient branch sets it true, and its contact status then
					// depends only on whether a name was found.
					boolean findNameinMulti = false;
					
					// Each id is resolved to a contact name or else to its address, and the
					// results are joined with commas, with the trailing comma removed. For
					// example, ids "3 7" where only 3 has a contact give "name,address" and mark
					// the entry as a contact.
					if (address != null && address.contains(" ") ) {
						String[] addressArray = address.split(" ");
						StringBuilder strBuilder = new StringBuilder();
						for (int i = 0; i< addressArray.length; i++) {
							String myName = MessageUtils.getNameFromId(mContext, addressArray[i]);
							if (myName != null) {
								strBuilder.append(myName);
								findNameinMulti = true;
							} else {
								strBuilder.append(MessageUtils.getAddressFromId(mContext, addressArray[i]));
							} 
							strBuilder.append(',');
						}
						strBuilder.deleteCharAt(strBuilder.length() - 1);
						name = strBuilder.toString();
					} else {
						name = MessageUtils.getNameFromId(mContext, address);
						findNameinMulti = true;
					}
					
					if (name != null) {
						smsConversation.setName(name);
						if (findNameinMulti) {
							smsConversation.setContact(true);
						} else {
							smsConversation.setContact(false);
						}
					} else {
						// A single recipient without a contact name is shown by its address.
						String number = MessageUtils.getAddressFromId(mContext, address);
						smsConversation.setName(number);
						smsConversation.setContact(false);
					}
					
					smsConversation.setContent(body);
					smsConversation.setTid(threadId);
					smsConversation.setThreadNumber(num);
					smsConversation.setDate(date);
					
					// The entry reaches the adapter through the handler and is also kept in the
					// map under its thread id.
					sendSMSConversationMessage(smsConversation);
					
					mSMSSparseArray.put(threadId, smsConversation);
					
					mConversationLoadedNum ++;
					mMessageTotalNum += num;
					
					// Values are not used; onProgressUpdate reads the shared counters instead.
					publishProgress();
					
				} while (c.moveToNext());
			}
		}
		
		
		/**
		 * Reads the conversations provider without simple=true. A row with no address is treated
		 * as MMS and its address, subject and count are looked up by message id, while a row with
		 * an address counts its thread's SMS.
		 */
		void loadThreadAddressFromInbox() {
			Uri uriSmsConversations = Uri.parse("content://mms-sms/conversations/");
			Uri uriSmsConversations2 = Uri.parse("content://mms-sms/conversations?simple=true");
			Cursor c = null;
			try {
				c = mContext.getContentResolver().query(uriSmsConversations, null, null, null, "date desc");			
				if (c == null) {
					return;
				} 
			} catch (Exception e) {
				mLoadFailed = true;
				if (c != null)
					c.close();
				return;
			} 
			
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mSmsTotalNum = 0;
			mMmsTotalNum = 0;
			
			mSMSSparseArray.clear();
			mConversationTotalNum = c.getCount();
			
			
			mLoadProgressBar.setMax(mConversationTotalNum);
			
			
			if (mConversationTotalNum > 0) {
				if (!c.moveToFirst()) {
					return;
				}
				
				int threadIdIdx = c.getColumnIndex("thread_id");
				int addressIdx = c.getColumnIndex("address");
				
				int dateIdx = c.getColumnIndex("date");
				// Despite its name, threadId holds the index of the "_id" column; the row's thread
				// id is tid.
				int threadId = c.getColumnIndex("_id");
				int snippetIdx = c.getColumnIndex("body");
				int snippetCsIdx = c.getColumnIndex("sub");
				
				
				if (threadIdIdx == -1 
						|| addressIdx == -1
						|| snippetIdx == -1
						|| dateIdx == -1) {
					mLoadFailed = true;
					return;
				}
				
				do {
					SMSConversation smsConversation = new SMSConversation();
					int tid = c.getInt(threadIdIdx);
					
					String address = c.getString(addressIdx);
					String body = c.getString(snippetIdx);
					long date = c.getLong(dateIdx);
					
					int num = 0;
					String name = null;
					
					smsConversation.setMms(false);
					if (address == null ) {
						if (threadId != -1 && snippetCsIdx != -1) {
							int id = c.getInt(threadId);
							address = MessageUtils.getMmsAddressNumber(mContext, id);
							String subject = c.getString(snippetCsIdx);
							if (subject != null) {
								try {
									body = new String(subject.getBytes("ISO8859_1"), "utf-8");
		    					} catch (UnsupportedEncodingException e) {
		    						e.printStackTrace();
		    						body = getContext().getResources().getString(R.string.mms);
		    					}
							} else {
								body = getContext().getResources().getString(R.string.mms);
							}
							
							num = MessageUtils.getMmsNumFromThreadId(mContext, tid);
							smsConversation.setMms(true);
						} else {
							// Inside do-while, continue jumps to the moveToNext condition, so the
							// row is skipped without being counted.
							continue;
						}
					} else {
						num = MessageUtils.getSmsNumFromThreadId(mContext, tid);
						
					}
					
					
					name = MessageUtils.getContactNameFromAddress(mContext, address);
					
					if (name != null) {
						smsConversation.setName(name);
						smsConversation.setContact(true);
					} else {
						smsConversation.setName(address);
						smsConversation.setContact(false);
					}
					
					smsConversation.setContent(body);
					smsConversation.setTid(tid);
					smsConversation.setThreadNumber(num);
					smsConversation.setDate(date);
					
					sendSMSConversationMessage(smsConversation);
					
					mSMSSparseArray.put(tid, smsConversation);
					
					mConversationLoadedNum ++;
					mMessageTotalNum += num;
					
					publishProgress();
					
				} while (c.moveToNext());
			}
		}
		
		
		/**
		 * Fallback loader: counts threads only to size the progress bar, then takes each thread's
		 * newest SMS row, then merges each thread's newest MMS row into it. The order matters
		 * because loadMms looks up the entries loadSms stored in the map.
		 */
		void loadThreadAddressFromInboxBackup() {
			Uri uriMms = Uri.parse("content://mms/");
			Uri uriSms = Uri.parse("content://sms/");
			Uri uriSmsConversations = Uri.parse("content://mms-sms/conversations?simple=true");
			Cursor c = null;
			MessageUtils.l("Load by backup");
			// The fast load may have failed before clearing what the previous load left.
			mConversationLoadedNum = 0;
			mMessageTotalNum = 0;
			mSMSSparseArray.clear();
			try {
				// This cursor is read only for its count before the variable is reused for the SMS
				// query.
				c = mContext.getContentResolver().query(uriSmsConversations, null, null, null, "date desc");
				if (c != null ) {
					mConversationTotalNum = c.getCount();
					
					mLoadProgressBar.setMax(mConversationTotalNum);
				}					
			} catch (Exception e) {
				e.printStackTrace();
				mLoadFailed = true;
				return;
			} 
			
			try {
				c = mContext.getContentResolver().query(uriSms, null, null, null, "date desc");			
				if (c != null ) {
					mSmsTotalNum = c.getCount();			
					
					// If the cursor cannot move to its first row, no SMS is loaded and no failure
					// is recorded.
					if (mSmsTotalNum > 0) {
						if (c.moveToFirst()) {
							loadSms(c);
						}
					}
				} 
			} catch (Exception e) {
				mLoadFailed = true;
				e.printStackTrace();
				return;
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// loadSms reports missing columns through mLoadFailed, which stops the MMS step.
			if (mLoadFailed)
				return;
			
			try {
				c = mContext.getContentResolver().query(uriMms, null, null, null, "date desc");
				if (c != null ) {
					mMmsTotalNum = c.getCount();
					if (mMmsTotalNum > 0) {
						if (!c.moveToFirst()) {
							return;
						}
						
						loadMms(c);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLoadFailed = true;
				return;
			} finally {
				if (c != null) {
					c.close();
				}
			}
			
		}
		
		/**
		 * Rows arrive newest first, so the first row seen for a thread becomes its entry and
		 * supplies the snippet and date. Later rows of that thread are skipped through the map,
		 * and the count comes from getSmsNumFromThreadId.
		 */
		void loadSms(Cursor c) {
			int threadIdIdx = c.getColumnIndex("thread_id");
			int addressIdx = c.getColumnIndex("address");
			
			int dateIdx = c.getColumnIndex("date");
			
			int snippetIdx = c.getColumnIndex("body");
			
			MessageUtils.l("Load by backup - sms");
			
			if (threadIdIdx == -1 
					|| addressIdx == -1
					|| snippetIdx == -1
					|| dateIdx == -1) {
				mLoadFailed = true;
				return;
			}
			
			do {
				SMSConversation smsConversation = new SMSConversation();
				int tid = c.getInt(threadIdIdx);
				
				// continue here still advances the cursor through the while condition.
				if (mSMSSparseArray.get(tid) != null) {
					continue;
				}
				
				String address = c.getString(addressIdx);
				String body = c.getString(snippetIdx);
				long date = c.getLong(dateIdx);
				
				int num = MessageUtils.getSmsNumFromThreadId(getContext(), tid);
				
				String name = null;
				
				name = MessageUtils.getContactNameFromAddress(getContext(), address);
				
				if (name != null) {
					smsConversation.setContact(true);
					smsConversation.setName(name);
				} else {
					smsConversation.setContact(false);
					smsConversation.setName(address);
				}
				smsConversation.setMms(false);
				smsConversation.setContent(body);
				smsConversation.setTid(tid);
				smsConversation.setThreadNumber(num);
				smsConversation.setDate(date);
				
				sendSMSConversationMessage(smsConversation);
				
				mSMSSparseArray.put(tid, smsConversation);
				
				mConversationLoadedNum ++;
				mMessageTotalNum += num;
				
				publishProgress();
				
			} while (c.moveToNext());			
		}
		
		/**
		 * For each thread's newest MMS row: if the thread already has an SMS entry, its MMS count
		 * is added and the entry takes the MMS subject and date when the MMS is newer; otherwise a
		 * new MMS entry is created.
		 */
		void loadMms(Cursor c) {
			Log.e("HISTORY", "loadmms:" + c);
			int threadIdIdx = c.getColumnIndex("thread_id");
			
			int dateIdx = c.getColumnIndex("date");
			
			int idIdx = c.getColumnIndex("_id");
			int subIdx = c.getColumnIndex("sub");
			if (threadIdIdx == -1 
					
					|| dateIdx == -1
					|| idIdx == -1) {
				mLoadFailed = true;
				return;
			}
			
			// Rows are newest first, so only a thread's first MMS row is used.
			SparseBooleanArray threadsDone = new SparseBooleanArray();
			do {
				SMSConversation smsConversation = null;
				boolean exist = false;
				int tid = c.getInt(threadIdIdx);
				// Later MMS rows of a thread are skipped so each thread's MMS count is added only
				// once.
				if (threadsDone.get(tid)) {
					publishProgress();
					continue;
				}
				threadsDone.put(tid, true);
				SMSConversation tmpSC = mSMSSparseArray.get(tid);
				// Example: an SMS entry dated 1000 with 4 messages, and a thread holding 2 MMS
				// whose newest is dated 1200, ends with 6 messages, the MMS subject and date 1200,
				// and is marked MMS. With an MMS dated 900 it keeps its SMS snippet but still
				// counts 6.
				if (tmpSC != null && tmpSC.isMms() == false) {
					exist = true;
					long smsDate = tmpSC.getDate();
					int num = tmpSC.getThreadNumber();
					int mmsNum = MessageUtils.getMmsNumFromThreadId(getContext(), tid);
					tmpSC.setThreadNumber(num + mmsNum);
					mMessageTotalNum += mmsNum;
				
					// Equal dates keep the SMS snippet.
					if (smsDate >= c.getLong(dateIdx)) {
						publishProgress();
						continue;
					}
					smsConversation = tmpSC;
				}
				
				MessageUtils.showCursor(c);
				MessageUtils.l("---------------");
				
				
				if ( smsConversation == null) {
					smsConversation = new SMSConversation();
				} 
				
				long date = c.getLong(dateIdx);
				
				// The default text stays when there is no subject column, and also when the
				// subject is null, because the resulting exception is caught inside the try.
				String body = getContext().getResources().getString(R.string.mms);
				if (subIdx != -1) {
					String subject = c.getString(subIdx);
					try {
						body = new String(subject.getBytes("ISO8859_1"), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				smsConversation.setMms(true);
				smsConversation.setContent(body);
				smsConversation.setDate(date);
				
				
				
				// A merged entry is already in the adapter and is changed in place, so only new
				// entries need an address, a name, a count and a handler message.
				if (!exist) {

					int id = c.getInt(idIdx);
					String address = MessageUtils.getMmsAddressNumber(mContext, id);
					
					String name = null;
					
					name = MessageUtils.getContactNameFromAddress(getContext(), address);
					
					if (name != null) {
						smsConversation.setContact(true);
						smsConversation.setName(name);
					} else {
						smsConversation.setContact(false);
						smsConversation.setName(address);
					}
					smsConversation.setTid(tid);
					
					int num = MessageUtils.getMmsNumFromThreadId(mContext, tid);
					smsConversation.setThreadNumber(num);
					
					sendSMSConversationMessage(smsConversation);
					
					mConversationLoadedNum ++;
					mMessageTotalNum += num;
				}
				
				// For a merged entry this stores the same object again.
				mSMSSparseArray.put(tid, smsConversation);
				
				publishProgress();
			} while (c.moveToNext());			
		}
		
	}

	
	/**
	 * Deletes messages on a worker thread; the one-argument constructor deletes the checked
	 * entries, and the two-argument one can delete everything.
	 */
	class DeleteMessageTask extends AsyncTask<Void, Integer, Integer> {
		Context mContext;
		boolean deleteAllSMS;
		
		List<SMSConversation> mDeletedConversationList = new ArrayList<SMSConversation>();

		DeleteMessageTask(Context context) {
			mContext = context;
			deleteAllSMS = false;
		}
		
		DeleteMessageTask(Context context, boolean isAll) {
			mContext = context;
			deleteAllSMS = isAll;
		}

		@Override
		protected void onPreExecute() {
			// A full delete shows a plain wait dialog; a partial delete shows a bar whose maximum
			// is the number of checked entries, advanced once per entry.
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
			
			mDeletedTotalNum = 0;
			
			// Collects the conversations whose delete reported removed rows; only these leave the
			// list afterwards.
			mDeletedConversationList.clear();
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			deleteSelectedMessage();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if (deleteAllSMS) {
				
				// A full delete empties the list, overview entries included.
				mSMSConversationAdapter.clear();
				mSMSConversationAdapter.notifyDataSetChanged();
			} else {
				// Entries whose delete removed nothing stay in the list, and overview entries stay
				// with their count set to 0.
				for (SMSConversation tmpItem : mDeletedConversationList) {
					mSMSConversationAdapter.remove(tmpItem);
				}
			}
			
			updateStatusBar();
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Runs after both full and partial deletes, with the same flag the prompt used.
			DefaultAppSwitcher.prepareReset(mContext, mFlag);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the counter the worker thread advances for every checked entry.
			mProgressDialog.setProgress(mDeletedTotalNum);
			mSMSConversationAdapter.notifyDataSetChanged();
		}

		/**
		 * A full delete calls MessageUtils.deleteAllMMS. A partial delete walks the checked
		 * entries: conversations are deleted by thread id, and overview entries delete their whole
		 * category and have their count zeroed when that succeeds.
		 */
		void deleteSelectedMessage() {
			if (deleteAllSMS) {
				MessageUtils.deleteAllMMS(mContext);
			} else {
				mSMSConversationAdapter.listCheckedItems(new CheckedListBaseAdapter.ListItemEmurator<SMSConversation>() {
	
					@Override
					public void each(CheckedListBaseAdapter<SMSConversation> adapter, SMSConversation item) {
						if (!item.isOverview()) {
							// A positive return means rows were removed, and only then is the
							// entry queued for removal from the list.
							int num = MessageUtils.deleteSmsOrMms(mContext, item.getTid());
							if (num > 0) {
								mDeletedConversationList.add(item);
							}
							
							mDeletedTotalNum++;
							publishProgress();
						} else {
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
							}

							mDeletedTotalNum++;
							// Deleting a category changes the contents of many threads, so the
							// next filter choice reloads instead of reusing the stale list.
							mShouldReloadSMSConversationList  = true;
							publishProgress();
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onItemSelected(IcsAdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 2 select the all, contact and stranger filters. If a reload is pending,
		// the filter is stored in mCurrentFilter and applied by onPostExecute; otherwise it is
		// applied in place with this as listener, so onFilterComplete refreshes the status bar.
		// Position 3 always filters in place.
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
			mSMSConversationAdapter.getFilter().filter(SMSConversationAdapter.FILTER_OVERVIEW, this);
			break;
		}
		
		// Runs for every position, so the spinner list marks the chosen item even when a reload
		// was started.
		setSpinnerListSelection(position);
	}
	
	

	@Override
	public void onNothingSelected(IcsAdapterView<?> parent) {
		
	}

	@Override
	public void onFilterComplete(int count) {
		// Filtering completes asynchronously, so the status bar counts are refreshed only once the
		// filtered list is ready.
		updateStatusBar();
	}
	
}
