/*
 * Compares the number of managed monitors of the configured resource types with the license limit.
 * When the limit is exceeded, it turns off discovery on each network whose discovery status is 1
 * or 2. Each run schedules itself again ten minutes ahead through the shared framework scheduler.
 * It then runs two file clean-ups, each in its own try block, so a failure in one does not skip
 * the other.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Counts the managed monitors and stops network discovery when the count
 * exceeds the number permitted by the license. Reschedules itself every
 * 10 minutes and cleans up old files.
 */

class NetworkWatcher implements Runnable{
	
	/**
	 * Field initializers run when the object is built, so this limit and the user type below are
	 * read once per instance. A limit of -1 skips the check for type R.
	 */
	int monitors = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
	String type = FreeEditionDetails.getFreeEditionDetails().getUserType();

	public void run()
	{	
		String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+"";
		// Stays -1 when the query fails or returns no row, so with the fixed limit of 20 or any
		// non-negative limit, discovery is left running.
		int count = -1;

		try
		{
			AMConnectionPool.getInstance();
			ResultSet rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
				count = rs.getInt(1);
			if(rs != null)
				rs.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		if(type.equals("T"))
		{				
			// Type T uses a fixed limit: 21 monitors stop discovery, 20 do not.
			if(count>(20))
			{
				stopNetworkDiscovery();			
			}	
		}
		else if(type.equals("R"))
		{
			if(monitors!=-1)
			{
				if(count>monitors)
				{
					if(OEMUtil.isOEM())
					{
						// The shared framework flag is set only when OEMUtil.isOEM() is true, and
						// before discovery is stopped.
						AMServerFramework.checkMonitor=true;
					}
					stopNetworkDiscovery();
					
				}
			}	

		}
		// Scheduled after the check rather than at the start, so the next run comes 600000 ms (10
		// minutes) after this check ends. With no scheduler the watcher runs once.
		if(AMServerFramework.schedular != null)
			AMServerFramework.schedular.scheduleTask(this,System.currentTimeMillis()+600000L);
		try{
			RepairFatalErrors.deleteOldFiles();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try{
			RepairFatalErrors.deleteOldHTMLDataFiles();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopNetworkDiscovery()
	{
		 String  query = "select NAME , DISCOVERYSTATUS from Network";
		 try{
			 TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			 ArrayList resultVec = DBUtil.getRows(query);
			 for(int i=0 ; i<resultVec.size(); i++)
			 {
				 ArrayList singleRow = (ArrayList)resultVec.get(i);
				 String name = (String)singleRow.get(0);
				 int status = Integer.parseInt((String)singleRow.get(1));
				 // A status that is not numeric makes parseInt throw, which ends the loop for any
				 // remaining networks.
				 if(status == 2 || status == 1)
				 {
					
					// A null TopoAPI turns the loop into a pass that changes nothing.
					if(tapi != null)
					{
						tapi.setDiscover(name,false);
						System.out.println("The Discovery for the network "+name+" is stopped.");
					}	
				}	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
