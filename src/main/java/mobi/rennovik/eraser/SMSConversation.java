/*
 * Data for one row of the SMS list: a name, the text, a thread id, a date, the message count and
 * contact status. A non-zero overview type marks the row as a summary row rather than a single
 * conversation, and adapters use isOverview to treat such rows differently.
 */
package mobi.rennovik.eraser;

public class SMSConversation extends ListItemBaseDataObject {
	
    /**
     * OVERVIEW_TYPE_NA (0) marks an ordinary conversation; the other four values mark summary
     * rows.
     */
    public static final int OVERVIEW_TYPE_NA = 0;
    public static final int OVERVIEW_TYPE_SENT = 1;
    public static final int OVERVIEW_TYPE_RECEIVED = 2;
    public static final int OVERVIEW_TYPE_FAILED = 3;
    public static final int OVERVIEW_TYPE_DRAFT = 4;

	private String name;
	private String content;
	private int tid;
	private long date = 0;
	private boolean contact;
	private boolean mms;
	private int threadNumber;
	private int overviewType = OVERVIEW_TYPE_NA;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public int getTid() {
		return tid;
	}
	public void setTid(int pid) {
		this.tid = pid;
	}
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	
	public boolean isMms() {
		return mms;
	}
	public void setMms(boolean mms) {
		this.mms = mms;
	}
	
	public boolean isContact() {
		return contact;
	}
	public void setContact(boolean isContact) {
		this.contact = isContact;
	}
	
	public int getThreadNumber() {
		return threadNumber;
	}
	public void setThreadNumber(int threadNumber) {
		this.threadNumber = threadNumber;
	}
	
	/**
	 * For example, name "Ann" with count 3 gives "Ann(3)", and a null name gives "null(3)".
	 */
	public String getNameWithThreadNumber(){
		return name + "("+threadNumber+")";
	}
	
	public int getOverviewType() {
		return overviewType;
	}
	public void setOverviewType(int type) {
		this.overviewType = type;
	}
	
	/**
	 * Any overview type other than NA counts, so all four summary kinds behave the same here.
	 */
	public boolean isOverview(){
	    return this.overviewType != OVERVIEW_TYPE_NA;
	}
}
