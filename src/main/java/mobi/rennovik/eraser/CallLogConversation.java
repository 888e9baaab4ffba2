/*
 * Holds one call-log row: a caller's name and number, last call date, call count, whether the
 * caller is a contact, and an overview type. Rows whose type is not OVERVIEW_TYPE_NA are summary
 * rows, which CallLogConversationAdapter shows without a date and filters separately.
 */
package mobi.rennovik.eraser;

public class CallLogConversation extends ListItemBaseDataObject{	
	
	private String name;
	private String address;
	private long date;
	private int callCount;
	private boolean contact;
	private int overviewType;
	private int mCid;	
	
	
	public static final int OVERVIEW_TYPE_NA = 0x00;
	public static final int OVERVIEW_TYPE_FAVORITE = 0x01;
	public static final int OVERVIEW_TYPE_INCOMING = 0x02;
	public static final int OVERVIEW_TYPE_OUTGOING = 0x03;
	public static final int OVERVIEW_TYPE_MISSED = 0x04;
	
	
	/**
	 * New rows start with date 0 and OVERVIEW_TYPE_NA, so they count as ordinary rows.
	 */
	public CallLogConversation(){
		super();
		date = 0;
		overviewType = 0;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public long getDate() {
		return date;
	}
	
	public String getFormatedDate(){
		return MessageUtils.format24Date(date);
	}
	
	public void setDate(long date) {
		this.date = date;
	}
	
	public int getCallCount() {
		return callCount;
	}
	
	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}	
	
	/**
	 * A name "Home" with 3 calls gives "Home(3)"; a null name is concatenated as "null(3)".
	 */
	public String getNameWithCallCount(){
		return name + "(" + callCount + ")";
	}
	public boolean isContact() {
		return contact;
	}
	public void setContact(boolean contact) {
		this.contact = contact;
	}
	
	public int getOverviewType() {
		return overviewType;
	}
	public void setOverviewType(int overviewType) {
		this.overviewType = overviewType;
	}
	
	/**
	 * Any nonzero type counts, not only the four constants.
	 */
	public boolean isOverview(){
		return (overviewType != OVERVIEW_TYPE_NA);
	}
	
	/**
	 * Set contact id, used to look up a conversation.
	 */
	public void setContactId(int id) {
		mCid = id;
	}
	
	/**
	 * Stays 0 until setContactId is called.
	 */
	public int getContactId() {
		return mCid;
	}
}
