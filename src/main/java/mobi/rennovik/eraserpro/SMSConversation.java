/*
 * Holds one conversation row for the list adapter: display name, content, thread id, date, the MMS
 * and contact flags, and a count used in labels. A non-NA overviewType marks the row as an
 * overview entry. The adapter uses that mark to filter rows and to choose what a click does.
 */
package mobi.rennovik.eraserpro;

public class SMSConversation extends ListItemBaseDataObject
{
	private String name;
	private String content;
	private int tid;
	/**
	 * Defaults to 0, so an undated conversation sorts after every positive date in the adapter's
	 * newest-first order.
	 */
	private long date = 0;
	private boolean mms;
	private boolean contact;
	private int threadNumber;
	/**
	 * Starts at OVERVIEW_TYPE_NA, so isOverview stays false until a type is set.
	 */
	private int overviewType = OVERVIEW_TYPE_NA;
	public final static int OVERVIEW_TYPE_NA = 0;
	public final static int OVERVIEW_TYPE_SENT = 1;
	public final static int OVERVIEW_TYPE_RECEIVED = 2;
	public final static int OVERVIEW_TYPE_FAILED = 3;
	public final static int OVERVIEW_TYPE_DRAFT = 4;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public int getTid()
	{
		return tid;
	}

	public void setTid(int tid)
	{
		this.tid = tid;
	}

	public long getDate()
	{
		return date;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public boolean isMms()
	{
		return mms;
	}

	public void setMms(boolean mms)
	{
		this.mms = mms;
	}

	public boolean isContact()
	{
		return contact;
	}

	public void setContact(boolean contact)
	{
		this.contact = contact;
	}

	public int getThreadNumber()
	{
		return threadNumber;
	}

	public void setThreadNumber(int threadNumber)
	{
		this.threadNumber = threadNumber;
	}

	public String getNameWithThreadNumber()
	{
		// Example: name "home" with count 3 gives "home(3)"; a null name gives "null(3)".
		return name + "(" + threadNumber + ")";
	}

	public int getOverviewType()
	{
		return overviewType;
	}

	public void setOverviewType(int overviewType)
	{
		this.overviewType = overviewType;
	}
	
	
	public boolean isOverview()
	{
		return overviewType != OVERVIEW_TYPE_NA;
	}

}
