/*
 * Singleton over a record store of seven text records at fixed ids: 2 holds the connection mode, 3
 * a flag, 5 the user name, 6 the status and 7 the last login time, while 1 and 4 are only read
 * back. The constructor loads the records into fields, and each setter updates its field and
 * overwrites its record. The RecordStore handle is static and opened lazily by the helper methods.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class LoginStore
{
	private static LoginStore instance = null;

	private String userName;

	private String status;

	public long lastLoginTime; //登陆日志时间

	public int connectionMode; //record 2: 1 CMWAP, 2 CMNET

	private static final byte[] emptyBytes = new byte[0];

	private static RecordStore recordStore = null;

	public final static LoginStore getInstance() throws //返回单态
    RecordStoreException {
    // If construction throws, instance stays null and the next call tries again.
    if (instance == null) {
      instance = new LoginStore();
    }
    return instance;
  }

	private LoginStore()
			throws RecordStoreException
	{
		// An empty store is filled with seven default records; otherwise records 2, 5, 6 and 7
		// load connection mode, user name, status and last login time.
		openStore();
		// After a reset the constructor returns early, so connectionMode stays 0 rather than the
		// default 1, and userName and status stay null.
		if (recordStore.getNumRecords() == 0) {
			resetRecords();
			return;
		}
		byte[] temp;
	      // Record 1 is parsed and its value dropped, with bad text ignored; in records 2 to 4 a
	      // non-numeric value throws out of the constructor.
	      if (((temp = recordStore.getRecord(1)) != null) &&
	        (temp.length != 0))
	    try
	    {
	      Integer.valueOf(new String(temp)).intValue();
	    }
	    catch (Exception localException)
	    {
	    }

		if (((temp = recordStore.getRecord(2)) != null) &&
				(temp.length != 0))
		{ this.connectionMode = Integer.valueOf(new String(temp)).intValue();}
		else
		{
			// Connection mode defaults to 1 when record 2 is empty.
			this.connectionMode = 1;
		}

		if (((temp = recordStore.getRecord(3)) != null) &&
        (temp.length != 0))
       { Integer.valueOf(new String(temp)).intValue();}

		if (((temp = recordStore.getRecord(4)) != null) &&
		        (temp.length != 0))
		{ Integer.valueOf(new String(temp)).intValue();}

		try {
		if (((temp = recordStore.getRecord(5)) != null) &&
      (temp.length != 0))
{
  this.userName = new String(temp);
}
    else
{
  this.userName = "";
}
		}
		catch (Exception localException)
		{
		}

		try {
		if (((temp = recordStore.getRecord(6)) != null) &&
      (temp.length != 0))
{
  this.status = new String(temp);
}

    else
{
	this.status = "unmatched";
}
		}
		catch (Exception localException)
		{
		}

		try {
			if (((temp = recordStore.getRecord(7)) != null) &&
					(temp.length != 0))
			{this.lastLoginTime = Long.parseLong(new String(temp));} else
			{
				this.lastLoginTime = 0L;
			}
		}
		catch (Exception localException)
		{
			// Unparseable time text also falls back to 0.
			this.lastLoginTime = 0L;
		}
	}

	private static void openStore()
	throws RecordStoreException
{
	if (recordStore == null)
    {
        try
        {
            // The store is created if missing; an IllegalArgumentException leaves the handle null.
            recordStore = RecordStore.openRecordStore("108_LoginInfo", true);
        }
        catch(IllegalArgumentException _ex) { }
    }
}

	private static void closeStore()
	throws RecordStoreException
{
	if (recordStore != null) {
    recordStore.closeRecordStore();
    recordStore = null;
  }
}

	private static void deleteStore()
	throws RecordStoreException
{
  // The store is closed first because RMS does not delete an open store, then reopened empty.
  closeStore();
  try
  {
	    RecordStore.deleteRecordStore("108_LoginInfo");
  }
catch (RecordStoreNotFoundException localRecordStoreNotFoundException){ }
openStore();
}

  private void resetRecords()
    throws RecordStoreException
  {
    deleteStore();
    // On a fresh store the first added record gets id 1, so these seven calls fill ids 1 to 7 in
    // the order the constructor reads them.
    addRecord(String.valueOf(0));
	addRecord(String.valueOf(0));
	addRecord(String.valueOf(0));
    addRecord(String.valueOf(0));
    addRecord(this.userName);
    addRecord(this.status);
    addRecord(String.valueOf(0));
  }

  public final void setLastLoginTime(long paramLong)
    throws RecordStoreException
  {
    this.lastLoginTime = paramLong;
    writeRecord(7, String.valueOf(paramLong));
  }

	public final void setFlag(int flag)
	throws RecordStoreException
{
	// Failures while writing the flag are swallowed.
	try{writeRecord(3, String.valueOf(flag));}
    catch (Exception localException)
    {
  }
}

  private static void addRecord(String paramString) throws RecordStoreException
  {
    // Null or empty text is stored as a zero-length record, which the constructor treats as
    // missing and replaces with its default.
    if ((paramString == null) || (paramString.length() == 0)) {
      recordStore.addRecord(null, 0, 0);
    }
    else
      recordStore.addRecord(paramString.getBytes(), 0, paramString.length());
  }

  private static void writeRecord(int paramInt, String paramString)
    throws RecordStoreException
  {
    if ((paramString == null) || (paramString.length() == 0)) {
      recordStore.setRecord(paramInt, emptyBytes, 0, 0);
    } else {
      byte[] arrayOfByte = paramString.getBytes();
      recordStore.setRecord(paramInt, arrayOfByte, 0, paramString.length());
    }
  }

  //保存传过来的数据
  public final void setConnectionMode(int connectionMode)
    throws RecordStoreException
  {
    this.connectionMode = connectionMode;
    writeRecord(2, String.valueOf(connectionMode));
  }

}
