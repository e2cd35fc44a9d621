/*
 * Advances a heartbeat counter for this primary server and stores it in the database. run
 * increments the count held in BEServerData and reschedules itself every fail-over interval. On
 * its first run it also starts DBUpdater, which writes the latest lastCount into this host's
 * PRIMARY row of BEFailOver and reschedules itself at the same interval. The lastCount field is
 * shared between the two tasks.
 */
package com.adventnet.nms.admin;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class HeartBeat implements Runnable 
{
    private BEServerData primaryData;
	private RelationalAPI relapi;
	private int updateId;

	HeartBeat(BEServerData primaryInstance)
	{
		this.primaryData = primaryInstance;
		this.relapi = NmsUtil.relapi;
		
		// The host address is built into the SQL text, and only the count is a bound parameter.
		String query = "update BEFailOver set "+
		RelationalUtil.getAlias("LASTCOUNT") + " = ? where " +
		RelationalUtil.getAlias("HOSTADDRESS") + " = '" + this.primaryData.getHostAddress() + "' AND " + 
		RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'"; // NO I18N
		updateId = relapi.getPreparedStatementID(query);
	}
	
	private long lastCount = 0;
	/**
	 * Null until the first run, so only one updater task is ever started per instance.
	 */
	private DBUpdater dbUpdater = null;
	
    public void run()
    {
		// The count is re-read from primaryData on each tick, so a value set there elsewhere is
		// what gets incremented.
		lastCount = primaryData.getLastCount();
		lastCount = lastCount+1;
		primaryData.setLastCount(lastCount);
		NmsLogMgr.MISCUSER.log("Updating Heart Beat Count In Memory - "+lastCount, 4);
		NmsUtil.schedulerForFailOver.scheduleTask(this, System.currentTimeMillis()+primaryData.getFailOverInterval());
		
		// Schedule the DB updater once; it reschedules itself
		if(dbUpdater == null)
		{
			dbUpdater = new DBUpdater();
			NmsUtil.schedulerForFailOver.scheduleTask(dbUpdater, System.currentTimeMillis());
		}
    }
    
    /**
     * Updates Heart Beat Count in DB.
     */
    private class DBUpdater implements Runnable
    {
    	public void run()
    	{
            // The statement is always returned in finally; update failures are only printed, and
            // the task still reschedules.
            PreparedStatementWrapper psw = relapi.fetchPreparedStatement(updateId);
            PreparedStatement updateStmt = psw.getPreparedStatement();
			try
			{	
				updateStmt.setLong(1, lastCount);
				relapi.executeUpdate(updateStmt);
			}
			catch(NmsStorageException nse)
			{
				nse.printStackTrace();
			}
			catch(SQLException se)
			{
				se.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
			 	relapi.returnPreparedStatement(psw);
			}
			NmsUtil.schedulerForFailOver.scheduleTask(this, System.currentTimeMillis()+primaryData.getFailOverInterval());
    	}
    }
}
