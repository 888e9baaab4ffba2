/*
 * Static helpers that count, look up and delete phone messages and call records through Android
 * content providers. Counts come from running a query and reading the cursor's row count.
 * Deletions go through ContentResolver.delete, and the message deletions leave out locked messages
 * on SDK above 4 unless the user setting allows deleting them. A lazily built, process-wide
 * address table maps canonical-address ids to raw addresses and contact names, keyed on the last
 * eight characters of a number with dashes and spaces removed; initMessageUtils clears it so the
 * next lookup rebuilds it. Most query failures are swallowed, so callers get 0, null, -1 or false
 * rather than an exception.
 */
package mobi.rennovik.eraserpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint({ "NewApi", "ResourceAsColor", "ShowToast" })
public class MessageUtils {

	// Base URIs for single messages; deleteSMSForURI appends each row _id to these to delete one
	// message at a time.
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	
	// Per-folder SMS URIs used by the folder-specific delete helpers; each is paired with one of
	// the MMS folder URIs below.
	public static final Uri DRAFT_URI = Uri.parse("content://sms/draft");
    public static final Uri SENT_URI = Uri.parse("content://sms/sent");
    public static final Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
    public static final Uri UNDELIVERED = Uri.parse("content://sms/undelivered");
    public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    public static final Uri FAILED_URI = Uri.parse("content://sms/failed");

    // MMS folder URIs paired with the SMS folders above; MMS_FAILED_URI names the outbox folder,
    // and deleteFailedSMS pairs it with both failed and undelivered SMS.
    public static final Uri MMS_DRAFT_URI = Uri.parse("content://mms/drafts");
    public static final Uri MMS_SENT_URI = Uri.parse("content://mms/sent");
    public static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");
    public static final Uri MMS_FAILED_URI = Uri.parse("content://mms/outbox");
	// Conversation list URI; openConversationByIntent and deleteSmsOrMms build the same path with
	// a thread id appended from a literal string.
	public static final Uri sAllThreadsUri = Uri.parse("content://mms-sms/conversations");
	
	// Canonical-address _id to contact display name, filled by getAddressTable only for ids whose
	// trimmed address matches a contact phone number.
	static  Map<String,Object> mapId2Name;
	// Canonical-address _id to the raw address as stored, before any trimming.
	static  Map<String,Object> mapId2Address;
	// Trimmed address (dashes and spaces removed, cut to the last 8 characters) to contact id;
	// values are Integers boxed from Cursor.getInt.
	static  Map<String,Object> mapAddress2ContactsID;	
	// Set at the start of getAddressTable so the table is built at most once until
	// initMessageUtils resets it.
	static boolean addressTableLoaded = false;
	
	public static int getSmsNumFromThreadId(Context context, int threadId) {

		Uri localUri = Uri.parse("content://sms/");
		Cursor c = null;
		try {
			// threadId is an int, so the selection is a plain numeric comparison such as thread_id
			// =42.
			c = context.getContentResolver().query(localUri, null,
					"thread_id =" + threadId, null, null);
			if (c != null) {
				int count = c.getCount();
				if (count == 0) {
					l(threadId + ":" + threadId);
				}
				return count;
			}
		} catch (Exception ex) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return 0;
	}

	// Same counting approach for MMS, projecting only _id; a null cursor or an exception leaves
	// count at 0.
	public static int getMmsNumFromThreadId(Context context, int threadId) {

		int count = 0;
		Uri localUri = Uri.parse("content://mms/");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(localUri,
					new String[] { "_id" }, "thread_id =" + threadId, null,
					null);
			if (c != null) {
				count = c.getCount();
			}
		} catch (Exception ex) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	// Counts call-log rows whose number column equals address exactly; no dash or space trimming
	// is applied, so 555-1234 and 5551234 are counted separately.
	public static int geCalllogNumberFromAddress(Context ctx, String address) {
		Cursor c = null;
		int count = 0;
		try {
			c = ctx.getContentResolver().query(Calls.CONTENT_URI, null,
					"number" + "=?", new String[] { address }, null);
			if (c != null) {
				count = c.getCount();
			} else {
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	// Same as the address count, but an exact match on the call log's name column.
	public static int geCalllogNumberFromName(Context ctx, String name) {
		Cursor c = null;
		int count = 0;
		try {
			c = ctx.getContentResolver().query(Calls.CONTENT_URI, null,
					"name" + "=?", new String[] { name }, null);
			if (c != null) {
				count = c.getCount();
			} else {
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	// Reads the address rows of one MMS and picks one: a value that parses as a long after
	// removing dashes replaces any earlier pick, while a non-numeric value is kept only if nothing
	// was picked yet. Example: rows abc, 555-0100, 555-0199 give abc, then 555-0100, then
	// 555-0199, which is returned. Returns null when there are no rows.
	public static String getMmsAddressNumber(Context ctx, int message_id) {

		String phoneNumber = null;
		String selectionAdd = new String("msg_id=" + message_id);
		String uriStr = MessageFormat.format("content://mms/{0}/addr",
				String.valueOf(message_id));
		Uri uriAddress = Uri.parse(uriStr);
		// Unlike the counting helpers, this query is not inside a try block, so a provider
		// exception reaches the caller.
		Cursor cAdd = ctx.getContentResolver().query(uriAddress, null,
				selectionAdd, null, null);
		if (cAdd != null && cAdd.moveToFirst()) {
			do {
				String number = cAdd.getString(cAdd.getColumnIndex("address"));
				if (number != null) {
					try {
						// Parsed only as a numeric test; the parsed value is discarded.
						Long.parseLong(number.replace("-", ""));
						phoneNumber = number;
					} catch (NumberFormatException nfe) {
						if (phoneNumber == null) {
							phoneNumber = number;
						}
					}
				}
			} while (cAdd.moveToNext());
		}
		if (cAdd != null) {
			cAdd.close();
		}
		return phoneNumber;
	}

	// Reads an MMS part by its part id as UTF-8 and joins the lines with no separator, so line
	// breaks in the text are dropped. An IOException returns whatever was read so far, and a null
	// stream gives an empty string.
	public static String getMmsText(Context ctx, String id) {
		Uri partURI = Uri.parse("content://mms/part/" + id);
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		try {
			is = ctx.getContentResolver().openInputStream(partURI);
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				String temp = reader.readLine();
				while (temp != null) {
					sb.append(temp);
					temp = reader.readLine();
				}
			}
		} catch (IOException e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	// Opens the thread in whatever activity handles VIEW for this URI; NEW_TASK lets it start from
	// a non-Activity context.
	static void openConversationByIntent(Context context, int threadID) {
		Intent show = new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + threadID));
		show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(show);
	}
	
   // Deletes a whole conversation, SMS and MMS together, through the mms-sms provider and returns
   // the provider's row count, or 0 on an exception.
   static int deleteSmsOrMms(Context ctx, int threadId) {
		
		int count = 0;
		String	selection = null;
		// With a null selection every row the provider matches for the thread is deleted; the
		// locked filter applies only on SDK above 4 when the setting does not allow locked
		// deletion.
		if (Utils.getSDKVersionNumber() > 4) {
			if (!SettingActivity.enableDelLockedSMS(ctx)) {
				selection = "locked=0"; // 排除锁定的短信
			}
		}

		Uri dletConversations = Uri.parse("content://mms-sms/conversations/"+ threadId);
		try {
			count = ctx.getContentResolver().delete(dletConversations,selection,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	// Resets times_contacted to 0 for contacts whose display name equals name; failures are
	// ignored and no count is returned.
	static void deleteFrequentContactDataByName(Context ctx, String name) {
        
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("times_contacted", 0);
		try {
			ctx.getContentResolver().update(uri, cv, ContactsContract.Contacts.DISPLAY_NAME+"=?", new String[] { name });
		} catch (Exception e1) {
			
		}
	}

	// Looks address up through phone_lookup and returns the display name of the first match, or
	// null when address is null or empty, nothing matches or the query throws. The other three
	// columns are read into result, but only index 1 is returned.
	public static String getContactNameFromAddress(Context ctx, String address) {// 返回联系人信息
		Cursor c = null;
		String[] result = new String[4];
		ContentResolver localContentResolver = ctx.getContentResolver();
		String[] projection = new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.LOOKUP_KEY, Phone.PHOTO_ID };
		if (address != null && address.length() > 0) {
			// The address goes in as a path segment, which Uri.withAppendedPath encodes.
			Uri localUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"), address);
			try {
				c = localContentResolver.query(localUri, projection, null,  null, null);
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					result[0] = c.getString(0);
					result[1] = c.getString(1);
					result[2] = c.getString(2);
					result[3] = c.getString(3);
					c.close();
					return result[1];
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}

		}
		return null;
	}	
	
	// Removes call-log rows whose number equals address exactly; returns the deleted count, or 0
	// on any exception.
	static int deleteCallLogByAddress(Context ctx, String address) {
		int returnValue = 0;
		try {
			returnValue = ctx.getContentResolver().delete(Calls.CONTENT_URI,"number=?", new String[] { address });
		} catch (Exception e) {
		}
		return returnValue;
	}

	// Removes call-log rows whose name column equals name exactly, with the same 0-on-exception
	// rule.
	static int deleteCallLogByName(Context ctx, String name) {
		int returnValue = 0;
		try {
			returnValue = ctx.getContentResolver().delete(Calls.CONTENT_URI,"name=?", new String[] { name });
		} catch (Exception e) {
		}
		return returnValue;
	}
	
	// Drops the cached maps and the loaded flag so the next call to getContactIdFromAddressNew,
	// getNameFromId or getAddressFromId rebuilds them from the providers.
	public static void initMessageUtils() {
		mapId2Name = null;
		mapId2Address = null;		
		mapAddress2ContactsID = null;
		addressTableLoaded = false;
	}
	
	// Cached counterpart of getContactIdFromAddress that trims address the same way
	// getAddressTable does before the lookup. Example: +1 555-010-0123 becomes +15550100123, whose
	// last 8 characters are 50100123. Returns -1 when address is null or has no match.
	public static  int getContactIdFromAddressNew(Context ctx, String address) {	
		if(mapAddress2ContactsID == null) {
			getAddressTable(ctx);				
		}		
		if(address!=null) {			
			address = address.replace("-", "").replace(" ", "");
			// Seven characters or fewer are kept whole; longer values keep the last 8, so
			// +15550100123 and 5550100123 both become 50100123.
			if(address.length() > 7) {
				address = address.substring(address.length() - 8, address.length());
			}				
			// The value is an Integer boxed from Cursor.getInt, turned back into an int through
			// its string form.
			Object res = mapAddress2ContactsID.get(address);
			if(res != null) {
				try {
					return Integer.valueOf(res.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
    // Returns the contact name for a canonical-address id, building the table on first use; null
    // when id is null or was not matched to a contact.
    static String getNameFromId(Context ctx,String id) {
    	if(mapId2Name == null) {
			getAddressTable(ctx);
		}
    	return id == null ? null : (String)mapId2Name.get(id);
    }
    
	// Returns the raw canonical address for an id, building the table on first use; null when id
	// is null or unknown.
	static String getAddressFromId(Context ctx,String id){
		if(mapId2Address == null) {
			getAddressTable(ctx);
		}		
		return id == null ?  null  : (String)mapId2Address.get(id);
	}
	
	// Builds all three caches in two passes. The first reads mms-sms canonical-addresses, storing
	// id to raw address plus a local trimmed-address to id map. The second reads every contact
	// phone number, trims it the same way, records it against its contact id and, when a canonical
	// address shares that trimmed key, names that id with the contact's display name. synchronized
	// together with the flag keeps concurrent or repeated callers from rebuilding.
	static synchronized void getAddressTable(Context mContext) {
		// The flag is set before loading, so a failed load is not retried until initMessageUtils
		// runs; the maps are assigned first and stay empty or partly filled in that case.
		if (!addressTableLoaded) {
				addressTableLoaded = true;
		} else {
			return;
		}
		
		// Local to this build; when two canonical addresses trim to the same key, the later row's
		// id replaces the earlier one.
		Map<String,Object> mapAddress2Id = new HashMap<String, Object>();
		mapId2Name = new HashMap<String, Object>();
		mapId2Address = new HashMap<String, Object>();
		mapAddress2ContactsID = new HashMap<String, Object>();
		
		try {
			Cursor cAddress = mContext.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), 
		    		null, null, null,null);
			if(cAddress != null) {
				if(cAddress.moveToFirst()) {
					do {
				        String address = cAddress.getString(cAddress.getColumnIndex("address"));
				        String id = cAddress.getString(cAddress.getColumnIndex("_id"));
				        if(address != null && address.length()>0) {
				        	mapId2Address.put(id, address);
				        	address = address.replace("-", "").replace(" ", "");	
				        	if(address.length() > 7) {
				        		address = address.substring(address.length() - 8, address.length());
				        	}		
				        	mapAddress2Id.put(address, id);
				        }
					} while (cAddress.moveToNext()); 
				}
				cAddress.close();
			}		
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
			
		ContentResolver localContentResolver = mContext.getContentResolver();
		Uri localUri = Phone.CONTENT_URI;
	
		final String[] PHONES_PROJECTION = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER,Phone.CONTACT_ID}; // 获取本地联系人的查询参数
		
		// These indexes follow the column order of PHONES_PROJECTION.
		final int PHONES_NUMBER_INDEX = 1;
		final int PHONES_DISPLAY_NAME_INDEX = 0;
		final int PHONES_CONTACT_ID_INDEX2 = 2;
		
		Cursor c = null;
		try {
			c = localContentResolver.query(localUri,PHONES_PROJECTION , null,null, null);
			if(c != null) {
				if(c.moveToFirst()) {
					do {
						String address = c.getString(PHONES_NUMBER_INDEX);
			            String name = c.getString(PHONES_DISPLAY_NAME_INDEX);
			             
			            int contactsId = c.getInt(PHONES_CONTACT_ID_INDEX2);
			            
			            // continue inside a do-while jumps to the moveToNext condition, so a null
			            // number skips only this row.
			            if(address == null) {
			            	continue;
			            }
			            address = address.replace("-", "").replace(" ", "");
			            
			            if(address.length() > 7) {
							address = address.substring(address.length() - 8, address.length());
						}
			            
			            // When several contacts share a trimmed number, the last one read wins
			            // here and in mapId2Name.
			            mapAddress2ContactsID.put(address,contactsId);	        	
						String id = (String)mapAddress2Id.get(address);
						if(id != null) {
							mapId2Name.put(id, name);
						}
					} while (c.moveToNext()); 
				}
				c.close();
			}			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// Uncached lookup through phone_lookup that returns the first row's _id column as an int, or
	// -1 for an empty address, no match or an exception.
	public static int getContactIdFromAddress(Context ctx, String address){// 返回联系人信息
		
		int contactsID = -1;

		Cursor c = null;
		ContentResolver localContentResolver = ctx.getContentResolver();
		String[] projection = new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.LOOKUP_KEY, Phone.PHOTO_ID };         
		 
		if(address!=null && address.length() > 0) {			            
			Uri localUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"), address);  
			try {				                
				c = localContentResolver.query(localUri, projection, null, null,  null);   
				if (c != null && c.getCount() > 0 && c.moveToFirst()) { 
					contactsID = c.getInt(0); 								
					return contactsID;
				}
				return contactsID;
				
			} catch (Exception e) { 
				e.printStackTrace(); 
			} finally{
				if(c != null) {
					c.close();
				}
			}
		}
		return contactsID;
	}
		
	

    // Verbose log under the SMSDELETE3 tag.
    public static void l(String logString) {
        Log.v("SMSDELETE3", logString);
    }

	// Formats an epoch-millisecond timestamp as month/day with 24-hour time in the default locale
	// and time zone, for example 14:05 on 3 March gives 03/03 14:05.
	public static String format24Date(final long timestamp) {
		Date d = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
		return sdf.format(d);
	}
	public static void showShortToast(Context ctx, String context) {
		Toast.makeText(ctx, context, Toast.LENGTH_SHORT).show();
	}

    // Logs each column name and value of the current row, so the cursor must already sit on a row.
    public static void showCursor(Cursor c) {
        for (int i = 0; i <= c.getColumnCount() - 1; i++) {
            l(c.getColumnName(i) + ":" + c.getString(c.getColumnIndex(c.getColumnName(i))));
        }
    }
    
    // Asks whether to open thread tid in the messaging app, titled with address and the count in
    // brackets. From SDK 13 it inflates R.layout.dialog, whose OK and back views dismiss the
    // dialog by hand; below that a stock two-button AlertDialog is used, whose buttons dismiss it
    // themselves.
    @SuppressLint("NewApi")
	public static void showConfirmDeleteDialog(final Context c,final String address,int threadNumber,final int tid) {
		
		if(Utils.getSDKVersionNumber() >= 13) {
			final AlertDialog dialog = new AlertDialog.Builder(c).create();
			View view = LayoutInflater.from(c).inflate(R.layout.dialog, null);
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView count = (TextView)view.findViewById(R.id.count);
			title.setText(address);
			count.setText("("+threadNumber+")");
			
	        TextView content = (TextView)view.findViewById(R.id.content);
	        content.setText("View this conversation in Message?");
	        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openConversationByIntent(c, tid);
					dialog.dismiss();
				}
			});
	        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        dialog.setView(view);
	        dialog.show();
		}else {
			new AlertDialog.Builder(c).setMessage("View this conversation in Message?")
			.setTitle(""+address+"("+threadNumber+")")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openConversationByIntent(c, tid);
					
				}
			}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}		
	}
    
    // Sums row counts over up to three folder URIs chosen by TYPE: 1 is sent plus outbox SMS and
    // sent MMS, 2 inbox, 3 failed plus undelivered SMS and MMS outbox, 4 drafts. Any other TYPE
    // leaves every URI null and returns 0. A failing query adds nothing, and the others still
    // count.
    public static int loadSmsAndMmsCountByType(Context ctx,final int TYPE) {
		    	
    	Uri smsUri = null;
    	Uri	secondSmsUri = null;
    	Uri	mmsUri = null;
    	int count = 0;
    	
		switch(TYPE){
			case 1:
	 			smsUri =  Uri.parse("content://sms/sent");       
	    	    secondSmsUri =  Uri.parse("content://sms/outbox");       
	    		mmsUri = 	Uri.parse("content://mms/sent");  
	    		break;
	    	case 2:
	 			smsUri =   Uri.parse("content://sms/inbox");
	    		mmsUri =  Uri.parse("content://mms/inbox");
	    		break;
	    	case 3:
	 			smsUri = Uri.parse("content://sms/failed");    
	    	    secondSmsUri =  Uri.parse("content://sms/undelivered");   
	    	    mmsUri = Uri.parse("content://mms/outbox");    	
	    		break;
	    	case 4:
	    		smsUri = Uri.parse("content://sms/draft");
	    		mmsUri =  Uri.parse("content://mms/drafts"); 
	    		break;
		}	
		
    	// One cursor variable is reused; each block closes it in finally before the next query
    	// reassigns it.
    	Cursor c = null;   	
    	
		if(smsUri != null) {
			try {									
				c = ctx.getContentResolver().query(smsUri, null,null, null,null);
				if(c != null) {
					count += c.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{				
				if(c != null) {
					c.close();
				}
			}	
		}
    	
    	
		if(secondSmsUri != null) {
			try {								
				c = ctx.getContentResolver().query(secondSmsUri, null,null, null,null);
				if(c != null) {
					count += c.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				if(c != null) {
					c.close();
				}				
			}	
		}
		
		if(mmsUri != null) {
			try {								
				c = ctx.getContentResolver().query(mmsUri, null,null, null,null);		
				if(c != null) {
					count += c.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				if(c != null) {
					c.close();
				}				
			}	
		}
		
		return count;
	}
    
    // TYPE 1 counts contacts whose times_contacted is above 0 and returns early; 2, 3 and 4 count
    // call-log rows of incoming, outgoing and missed type.
    public static int loadCallLogCountByType(Context ctx,final int TYPE) {

    	Cursor c = null;		
    	Uri thread = Calls.CONTENT_URI;  	
    	int	count = 0;    	
    	if(TYPE == 1) {
    		Uri	uri = Uri.parse("content://com.android.contacts/contacts");
			try {					                 
				c = ctx.getContentResolver().query(uri,null,"times_contacted > ?",new String[] {"0"}, null);                  
				if(c != null){
					count += c.getCount();
				}                    
			} catch (Exception e1) {
				e1.printStackTrace(); 
			}finally
			{				
				if(c != null) {
					c.close();
				}
			}		
			return count;	
    	}
    	
    	
    	// Any other TYPE keeps 0 here, so the query then counts rows whose type equals 0.
    	int	selectedString = 0;
    	
		switch(TYPE){
    		case 2:
    			selectedString = Calls.INCOMING_TYPE;
    			break;
    		case 3:
    			selectedString = Calls.OUTGOING_TYPE;
    			break;
    		case 4:
    			selectedString = Calls.MISSED_TYPE;
    			break;
		}
 	
		try {               
			c = ctx.getContentResolver().query(thread, null,Calls.TYPE+"=?",new String[] {String.valueOf(selectedString)}, null);
			if(c != null)
			{
				count += c.getCount();
			}                   
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally
		{				
			if(c != null) {
				c.close();
			}
		}		
	
		return count;
	}
    
	
    // Deletion counterpart of loadCallLogCountByType, returning true only when the provider
    // reports at least one row removed.
    public static  boolean deleteCallLogByType(Context ctx,final int TYPE) {
	
		Uri thread = Calls.CONTENT_URI;  	
    	int	selectedString = 0;
    	int returnValue = 0;
    	// For TYPE 1 the usage counters are zeroed first and then the delete_usage path is
    	// deleted; only that second call's count decides the result.
    	if(TYPE == 1) {
    		try {
    			
    			Uri	uri = Uri.parse("content://com.android.contacts/contacts");
				ContentValues	cv = new ContentValues();
				cv.clear();
				cv.put("times_contacted",0);
				ctx.getContentResolver().update(uri, cv, "times_contacted > 0", null);
				returnValue = ctx.getContentResolver().delete(Uri.parse("content://com.android.contacts/contacts/delete_usage"), null, null);
			} catch (Exception e1) {
				e1.printStackTrace(); 
			}
    		
    		return returnValue > 0 ;
    	}
    
		switch(TYPE){
    		case 2:
    			selectedString = Calls.INCOMING_TYPE;
    			break;
    		case 3:
    			selectedString = Calls.OUTGOING_TYPE;
    			break;
    		case 4:
    			selectedString = Calls.MISSED_TYPE;
    			break;
		}
 	
		try {               
			// The type code is an int, so concatenation gives a selection such as type=3 for
			// missed calls.
			returnValue = ctx.getContentResolver().delete(thread, Calls.TYPE + "=" + selectedString, null);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return returnValue > 0 ;
	}
	
    static boolean deleteSMSForURI(Context ctx, Uri smsPath,  Uri mmsPath) {
        
        if (ctx == null || smsPath == null || mmsPath == null) {
            return false;
        }

        boolean isDeleted = false;
        try {
        	
        	String selection = null;

    		if (Utils.getSDKVersionNumber() > 4) {
    			if (!SettingActivity.enableDelLockedSMS(ctx)) {
    				selection = "locked=0"; // 排除锁定的短信
    			}
    		}
    		    		
            Cursor cursor = ctx.getContentResolver().query(
            		smsPath,
                    new String[] {
                        "_id"
                    }, selection, null, null);
            try {
            // The try wraps the whole loop, so the first failing row ends this folder's pass,
            // while the MMS pass below still runs.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The base URI plus id targets the single message, whichever folder it was found
                // in.
                Uri convUri = ContentUris.withAppendedId(SMS_CONTENT_URI, id);
                ctx.getContentResolver().delete(convUri, null, null);
            }
            }
            catch (Exception e) {
            	
            }
            finally
            {
            	if(cursor!=null) {
            		cursor.close();
            	}
            }

            // delete every MMS found under the given path
            cursor = ctx.getContentResolver().query(mmsPath,
                    new String[] {
                        "_id"
                    }, selection, null, null);
            try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);

                Uri convUri = ContentUris.withAppendedId(MMS_CONTENT_URI, id);

                ctx.getContentResolver().delete(convUri, null, null);
            }
            }
            catch (Exception e) {
            	
            }
            finally
            {
            	if(cursor!=null) {
            		cursor.close();
            	}
            }

            // Reached once both passes finish, even if some rows were not deleted.
            isDeleted = true;
        } catch (Exception ex) {
        }
        return isDeleted;
    }

    // Clears the failed and the undelivered SMS folders, each paired with MMS_FAILED_URI; only the
    // second call's result is returned.
    static boolean deleteFailedSMS(Context mContext) {
        
        if (mContext == null) {
            return false;
        }
        
        deleteSMSForURI(mContext, FAILED_URI, MMS_FAILED_URI);
        boolean isDeleted = deleteSMSForURI(mContext, UNDELIVERED, MMS_FAILED_URI);

        return isDeleted;
    }
    
    // Clears SMS and MMS drafts, returning deleteSMSForURI's result.
    static boolean deleteDraftSMS(Context mContext) {
        
        if (mContext == null) {
            return false;
        }
        
        return deleteSMSForURI(mContext, DRAFT_URI, MMS_DRAFT_URI);
    }
    
    // Clears sent and outbox SMS, each paired with sent MMS; the result reflects only the outbox
    // pass.
    static boolean deleteSentSMS(Context mContext) {
        
        if (mContext == null) {
            return false;
        }
        
        deleteSMSForURI(mContext, SENT_URI, MMS_SENT_URI);
        boolean isDeleted = deleteSMSForURI(mContext, OUTBOX_URI, MMS_SENT_URI);
        return isDeleted;
    }

    // Clears inbox SMS and MMS, returning deleteSMSForURI's result.
    static boolean deleteIncomingSMS(Context mContext) {
        
        if (mContext == null) {
            return false;
        }
        
        return deleteSMSForURI(mContext, INBOX_URI, MMS_INBOX_URI);
    }

    // Bulk-deletes SMS and MMS rows with one call per provider, using the same locked filter, and
    // notifies observers of each URI after its delete. Returns true when nothing throws, whether
    // or not any row was removed.
    static boolean deleteAllMMS(Context ctx) {
        
        boolean isDeleted = false;

        if (ctx == null) {
            return isDeleted;
        }
        

        String selection = null;
        
        try {
            if (Utils.getSDKVersionNumber() > 4) {
                if (!SettingActivity.enableDelLockedSMS(ctx)) {
                    selection = "locked=0"; // 排除锁定的短信
                }
            }

            ctx.getContentResolver().delete(SMS_CONTENT_URI, selection, null);
            ctx.getContentResolver().notifyChange(SMS_CONTENT_URI, null);
            ctx.getContentResolver().delete(MMS_CONTENT_URI, selection, null);
            ctx.getContentResolver().notifyChange(MMS_CONTENT_URI, null);

            isDeleted = true;
        } catch (Exception ex) {
        }
        
        return isDeleted;
    }

}
