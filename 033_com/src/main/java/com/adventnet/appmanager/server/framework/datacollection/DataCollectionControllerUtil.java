package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/************************************************************************************************
 * Helpers that decide whether data collection should be done for a resource,
 * and that track managed, unmanaged and under-maintenance resources.
 ************************************************************************************************/

public class DataCollectionControllerUtil {

    private static Hashtable dcCount = new Hashtable();

    private static final int POLLING_RESTRICTION_TIME_IN_SECONDS = 60;

    private static int polling = 1;
    public static Set<String> activeTasks = new HashSet<>();
    private static ArrayList maintenanceTable;
    private static Hashtable messageTable;
    private static boolean islocked;
    private static boolean availabilityUnderMaintenance;
    private static boolean healthUnderMaintenance;
    private static boolean alertsUnderMaintenance;
    private static String amHome;
    private static String confFilePath;
    public static Properties props;
    public static Hashtable resunderMaintenance;

    static
	{
		ResultSet rs = null;
		try
		{
              rs=AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'");
		
		if(rs.next())
		{
                    String str=rs.getString(1);
                    // A stored zero is never used as the divisor, which keeps the modulo in
                    // isFullDataCollection from dividing by zero.
                    if(str.trim().equals("0"))
                    {
                        // a count of zero keeps the default of one
                    }
                    else
                    {
                            // A value that fails to parse throws, is caught below, and leaves
                            // polling at its default of 1.
                            polling = Integer.parseInt(rs.getString(1));
                    }		
		}
		}
				catch(Exception exc)
		{
					AMLog.debug("PROBLEM IN GETTING THE POLL COUNT");
					exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		// Each startup step has its own try block, so a failure in one still lets the later steps
		// run.
		try
		{
			DBUtil.setUnmanaged_nodes(getUnManagedNodes());
			DBUtil.setManaged_nodes(getManagedNodes());
		}
		catch(Exception exc){
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
			exc.printStackTrace();
		}
        List<String> tasks = new ArrayList<>();
        try{
            rs=AMConnectionPool.executeQueryStmt("select distinct(TASKID) from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID in (select RESID from AM_MO_DowntimeData where TYPE=3 and UPTIME=0)");
            while(rs.next()){
                tasks.add(String.valueOf(rs.getInt("TASKID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        try{
            maintenanceTable = new ArrayList();
            updateMaintenanceTable();
            for(int i=0; i<tasks.size(); i++){
                // Only tasks whose check with arguments 0 and 0 returns "4" are added to
                // activeTasks.
                if("4".equalsIgnoreCase(underMaintenanceTaskCheck(tasks.get(i),0,0))){
                    DataCollectionControllerUtil.activeTasks.add(tasks.get(i));
                }
            }
        }catch (Exception e){
            AMLog.debug("[DataCollectionControllerUtil][static block] Issue while initializing active tasks list on start up");
        }
		// This replaces the list used by the startup task check above with an empty one.
		maintenanceTable = new ArrayList();
		messageTable = new Hashtable();
		islocked = false;
		availabilityUnderMaintenance = false;
		healthUnderMaintenance = false;
		alertsUnderMaintenance = false;
		amHome = System.getProperty("webnms.rootdir");
                confFilePath = amHome + File.separator + ".." + File.separator + "conf"+ File.separator + "AMServer.properties";
		props = null;
		resunderMaintenance = new Hashtable();
	}

	public static void setMan_UnMan()
	{
		try
		{
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
		}
		catch(Exception exc){
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
			exc.printStackTrace();
		}
	}
	public static boolean isFullDataCollection(String resid)
        {
                if(dcCount.containsKey(resid) == false)
                {
                        // On first sight of a resource the count is stored as 1. With polling 1 it
                        // returns true at once without counting up, and every later call also
                        // returns true because n % 1 is 0.
                        dcCount.put (resid, new Integer(1));
						if(polling==1)
							return true;
                }

                int resid_value = (Integer) dcCount.get(resid);
                boolean to_return = false;

                // The counter starts at 1 and grows by one per call, so with polling 3 the calls
                // see 1, 2 and 3, and only the third (then the sixth, ninth and so on) is a full
                // collection.
                if ((resid_value % polling) == 0 ) // every polling-th call is a full collection
                {
                        to_return = true;
                }
                resid_value++;

                dcCount.put(resid, new Integer (resid_value));
                return to_return;
        }
	/*******************************************************************************
	 * Returns true if the resource is unmanaged and data collection should be
	 * skipped, else false. A data collection call for an unmanaged resource with
	 * suppressed alerts is still allowed unless data collection is restricted.
	 ******************************************************************************/

	public static boolean isUnManaged (String resId)
    	{
		if(DBUtil.isUnManaged(resId))
		{
			String threadName = Thread.currentThread().getName();
			// An unmanaged resource is let through only when this thread is in a data collection
			// call for it, its alerts are suppressed and data collection is not restricted. The
			// cache entry is dropped before returning false.
			if (AMCacheHandler.isDataCollectionCall(resId, threadName)) {
				if (DBUtil.isSuppressAlerts(resId)) {
					if(!FreeEditionDetails.getFreeEditionDetails().isDataCollectionRestricted()){
						AMCacheHandler.removeDcResourceIdVsThreadNameCache(resId);
						return false;
					}
				}
            }
			return true;
		}
		else
        {
                        return false;
		}
    }
    	public static HashMap getManagedNodes()
	{
		return getManagedNodes(null);
	}
	public static HashMap getManagedNodes(HttpServletRequest request)
	{
		HashMap managed = new HashMap ();
		
		// With no request, or outside the MSP edition, no filter is added and all matching
		// resources are returned.
		String resFilterCondn = "";
		if(request != null && EnterpriseUtil.isIt360MSPEdition())  {
			Vector resVector = EnterpriseUtil.filterResourceIds(request,true);
			resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
		}
		
		// The outer join with the null check keeps out resources listed in AM_UnManagedNodes. The
		// map holds only resource id to display name, so the type serves only for ordering.
		String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedResourceType.RESOURCETYPE from AM_ManagedObject" +
				" left outer join AM_ManagedResourceType on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE" +   
				" left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.resourceid" +                 
				" where type in " +Constants.resourceTypes+" and AM_ManagedResourceType.RESOURCETYPE!='HAI'"+
				" and  AM_UnManagedNodes.resid is null "+resFilterCondn+ 
				" order by AM_ManagedResourceType.RESOURCETYPE";
		ResultSet rs;
		try{
			AMConnectionPool.getInstance();
			rs= AMConnectionPool.executeQueryStmt(query);

			while(rs.next()){
 				managed.put(rs.getString(1),rs.getString(2));
			}
			AMConnectionPool.closeResultSet(rs);
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return managed;
	}

	public static HashMap getUnManagedNodes()
	{
		// Without a request the lookup runs with isInsert false. The request overload below passes
		// true.
		return getUnManagedNodes(null, false);
	}

	public static HashMap getUnManagedNodes(HttpServletRequest request)
	{
		return getUnManagedNodes(request, true);
	}
	
	public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert)
	{
		return DBUtil.getUnManagedNodes(request, isInsert);
	}
	
	
	public static ArrayList getDowntimeList()
	{
		return getDowntimeList("");
	}
	
    }
