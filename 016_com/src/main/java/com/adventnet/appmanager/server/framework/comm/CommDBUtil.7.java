/*
 * Builds a map of synchronization markers for one managed server from the highest existing keys,
 * timestamps and counts in its slice of many tables. The single static method reads the server's
 * range start from masInfo. It then runs a fixed sequence of aggregate queries through
 * AMConnectionPool, each filtered to the half-open window [range, range + Constants.RANGE), and
 * stores each result as a String. When an aggregate comes back NULL, ID-style markers mostly fall
 * back to the range start and time-style markers to Constants.LOWEST_TIME. A few queries are
 * wrapped so that a failure only drops their key, while any other failure aborts the call with no
 * map returned.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields and keeps no state between calls, so every call recomputes all markers from the
 * current database contents.
 */
public class CommDBUtil
{
	/**
	 * Return the instance of Algorithm Map containing synchronization information.
	 *
	 * @param masInfo Map containing information about the Managed Server in the cluster
     * @param synchReportsTableNow boolean which indicates whether to synch Archive table or not
	 * @return the <code>Synchronization Information</code>.
	 * @throws Exception
	 */
	public static Map getSynchAlgoInfoForAAM(final Map masInfo, boolean synchReportsTableNow, boolean newlyAdded) throws Exception
	{
		// The range start must be a decimal integer string; if the key is missing or not numeric,
		// the parseInt below throws NumberFormatException before any query runs.
		final String rangeStr = (String)masInfo.get("ALLOTED_GLOBAL_RANGE");
        System.out.println("Enterprise : Inside CommDBUtil.getSynchAlgoInfoForAAM "+rangeStr);
		final int range = Integer.parseInt(rangeStr);

		final boolean isFirstTime = (masInfo.get("firstTime") != null) ? true : false;
		final boolean doNormalSync = true;
		final Map synchAlgoMap = new HashMap();
        // Every value put into the map is a String, so the boolean flags are stored as "true" or
        // "false".
        synchAlgoMap.put("SynchReportsTableNow", String.valueOf(synchReportsTableNow));
        synchAlgoMap.put("newlyAdded", String.valueOf(newlyAdded));

        // MSAPIkeys is copied through unchanged; a missing key stores null, and a non-String value
        // fails this cast with ClassCastException.
        synchAlgoMap.put("MSAPIkeys", (String)masInfo.get("MSAPIkeys"));

		// doNormalSync is fixed to true above, so this entry is always the string "true".
		synchAlgoMap.put("doNormalSync", String.valueOf(doNormalSync));
		// The window is half-open: with range 10000000 it covers RESOURCEID from 10000000 up to
		// but not including 10000000 + Constants.RANGE, so the next server's block is never
		// counted.
		String qry = "select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID >= "+range+" "+" AND RESOURCEID < "+(range+Constants.RANGE);

		// Queries outside a try block, like this one, propagate any exception out of the method,
		// which loses every marker gathered so far.
		ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
		// An aggregate max yields exactly one row even when the window is empty, so this loop runs
		// once; the empty case shows up as a NULL value, not as zero rows.
		while(rs.next() == true)
		{
			// getInt returns 0 for a SQL NULL, so wasNull must be checked right after it to tell
			// an empty window apart from a real 0.
			int max = rs.getInt("RESOURCEID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 301 It was null ");  
                // With no managed objects in the window, the marker becomes the range start
                // itself.
                max = range;
			}
			synchAlgoMap.put("AMMO_RESID",String.valueOf(max));
		}
		AMConnectionPool.closeStatement(rs);

        try {
            // relationship ids are allotted per managed server in blocks of 50000000
            long d = Long.parseLong(rangeStr) / 10000000;
            long minserverid = d * 50000000;
            long maxserverid = minserverid + 50000000;
            String maxrelationshipQry = "select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER where RELATIONSHIPID >=" + minserverid + " AND RELATIONSHIPID < " + maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxrelationshipQry);
            if(rs.next())
            {
                long max = rs.getLong(1);

                if(rs.wasNull())
                {
                    AMLog.debug("Enterprise : 301 It was null ");
                    // An empty relationship window falls back to the ID range start, not to
                    // minserverid.
                    max = range;
                }
                synchAlgoMap.put("AMPARENTCHILD_RELID",String.valueOf(max));
            }
            AMConnectionPool.closeStatement(rs);
        }      catch (Exception exc)
          {
            // A failure here is printed and skipped, so AMPARENTCHILD_RELID is then simply absent
            // from the map and the remaining queries still run.
            exc.printStackTrace();
          }
		qry = "select max(ID) from AM_WSM_Instance where ID >= "+range+" and ID < "+(range+Constants.RANGE);

		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			// The WSM instance ID is read as a String, and an empty window maps it to
			// Constants.LOWEST_TIME, not to the range start.
			String maxID = rs.getString(1);
			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 302 It was null ");
				maxID = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("WSM_ID", maxID);
		}
		AMConnectionPool.closeStatement(rs);
        
        try {
            String maxrbmAgentQry = "select max(AGENTID) from AM_RBMAGENTDATA where AGENTID >= " + range + " and AGENTID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(maxrbmAgentQry);
            if(rs.next())
            {
                // There is no wasNull check here, and getLong returns 0 for NULL, so an empty
                // window stores "0" for this key; the same holds for AMRBMDATA_RESID below.
                long max = rs.getLong(1);
                synchAlgoMap.put("AMRBMAGENTDATA_AGENTID",String.valueOf(max));
            }
            AMConnectionPool.closeStatement(rs);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        try {
            String maxrbmQry = "select max(RESOURCEID) from AM_RBMDATA where RESOURCEID >= " + range + " and RESOURCEID < " + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(maxrbmQry);
            if(rs.next())
            {
                long max = rs.getLong(1);
                synchAlgoMap.put("AMRBMDATA_RESID",String.valueOf(max));
            }
            AMConnectionPool.closeStatement(rs);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

		// Latest archive time among aggregated rows whose RESID falls in this server's window.
		qry = "select MAX(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData where RESID >="+range+" AND RESID <"+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String maxTime = rs.getString("ARCHIVEDTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 303 It was null ");
				maxTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("LastArchivedTime", maxTime);
		}
		AMConnectionPool.closeStatement(rs);

        // Collects every monitor type ID inside the window; each one names its own per-type table,
        // which is queried while this outer result set stays open.
        qry = "select TYPEID from AM_MONITOR_TYPES where TYPEID >="+range+" AND TYPEID <"+(range+Constants.RANGE);
        rs = AMConnectionPool.executeQueryStmt(qry);
        while(rs.next())
        {
            String resId = rs.getString("TYPEID");
            // Example: TYPEID 10000005 reads AM_10000005_MinMaxAvgData and stores its result under
            // the key 10000005_LastArchivedTime.
            String tableName = "AM_"+resId+"_MinMaxAvgData";
            try
            {
                String tempQuery = "select MAX(ARCHIVEDTIME) as ARCHIVEDTIME from "+tableName;
            	// A separate variable is used so that the outer result set being iterated is not
            	// replaced.
            	ResultSet rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
            	while(rs1.next())
            	{
            		String maxTime = rs1.getString("ARCHIVEDTIME");
            	    if(rs1.wasNull())
                    {
                        maxTime = Constants.LOWEST_TIME;
                    }
                    synchAlgoMap.put(resId+"_LastArchivedTime", maxTime);
            	}
                AMConnectionPool.closeStatement(rs1);
            }
            catch(Exception ex)
            {
                // the per-type table may not exist; such types are skipped
            }
        }
        AMConnectionPool.closeStatement(rs);

        // UNION removes duplicate rows, so this returns one row when both maxima are equal and two
        // rows when they differ, in no guaranteed order.
        qry = "select MAX(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where RESID >="+range+" AND RESID <"+(range+Constants.RANGE)+
                    " union select MAX(AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData where RESID >="+range+" AND RESID <"+(range+Constants.RANGE);
        String maxArchivedTime = "0";
        long archivedTime = 0;
        long archivedTime1 = 0;
        rs = AMConnectionPool.executeQueryStmt(qry);
        int tempVal = 0;
        // The first row goes to archivedTime and any later row to archivedTime1; getLong turns a
        // NULL maximum into 0.
        while(rs.next()==true) {
            if(tempVal == 0) {
            archivedTime = rs.getLong("ARCHIVEDTIME");
            tempVal++;
          }
          else{
              archivedTime1 = rs.getLong("ARCHIVEDTIME");
           }
         }
        AMConnectionPool.closeStatement(rs);
        // The larger value wins, whichever row it came from. Example: rows 1700 and 1500 give
        // 1700. If both tables share a maximum of 1700, UNION returns one row, archivedTime1 stays
        // 0, and 1700 still wins here.
        if(archivedTime > archivedTime1){
            synchAlgoMap.put("ReportsLastArchivedTime", archivedTime+"");
        }
        else if(archivedTime1 > archivedTime){
            synchAlgoMap.put("ReportsLastArchivedTime", archivedTime1+"");
        } 
        else {
            // Reaching this branch means both values are equal; if both are 0, no response-time
            // data exists in the window, so LOWEST_TIME is stored instead of "0".
            if(archivedTime == 0) {
              synchAlgoMap.put("ReportsLastArchivedTime", Constants.LOWEST_TIME);
            }else { 
            synchAlgoMap.put("ReportsLastArchivedTime", archivedTime+"");
           }
        }
        System.out.println("ReportsLastArchivedTime ========>>>>> "+archivedTime);
		
		// Latest downtime entry for resources in the window; an empty window uses LOWEST_TIME.
		qry = "select max(DOWNTIME) AS DOWNTIME from AM_MO_DowntimeData where RESID >= "+range+" "+" AND RESID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String dnTime = rs.getString("DOWNTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 303 It was null ");
				dnTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("DowntimeData_DownTime", dnTime);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(RESOURCETYPEID) AS RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPEID >= "+range+" "+" AND RESOURCETYPEID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String resTypeID = rs.getString("RESOURCETYPEID");
			
			if(rs.wasNull())
			{
                System.out.println("Setting resourcetypeid  part : 301 It was null ");  
				// An empty window falls back to the range start, converted to a String because the
				// map holds Strings only.
				resTypeID = String.valueOf(range);
			}
			synchAlgoMap.put("AMMO_RESTYPEID", resTypeID);
		}
		AMConnectionPool.closeStatement(rs);

		// Health-alert downtime uses the same RESID window and the same LOWEST_TIME fallback as
		// the downtime data above.
		qry = "select max(DOWNTIME) AS DOWNTIME from AM_HEALTH_ALERTDATA where RESID >= "+range+" "+" AND RESID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String dnTime = rs.getString("DOWNTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 303 It was null ");
				dnTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("DowntimeData_HealthAlertData", dnTime);
		}
		AMConnectionPool.closeStatement(rs);

		// This and the following history and collection-time queries share one pattern: a NULL
		// maximum becomes Constants.LOWEST_TIME, so each key is present even when the window has
		// no rows.
		qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_ManagedObjectHistoryData where RESID >= "+range+" "+" AND RESID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String archTime = rs.getString("ARCHIVEDTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 304 It was null");
				archTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("HistoryData_ArchTime", archTime);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_EventHistoryData where RESID >= "+range+" "+" AND RESID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String archTime = rs.getString("ARCHIVEDTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 305 It was null");
				archTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("EventHistoryData_ArchTime", archTime);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_CONFIGURATION_INFO where RESOURCEID >= "+range+" "+" AND RESOURCEID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String archTime = rs.getString("COLLECTIONTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 305 It was null");
				archTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("AM_CONFIGURATION_INFO", archTime);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MYSQL_CONFIGURATION_INFO where RESOURCEID >= "+range+" "+" AND RESOURCEID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String archTime = rs.getString("COLLECTIONTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : AM_MYSQL_CONFIGURATION_INFO It was null");
				archTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("AM_MYSQL_CONFIGURATION_INFO", archTime);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MONITOR_DEBUG_INFO where RESOURCEID >= "+range+" "+" AND RESOURCEID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String archTime = rs.getString("COLLECTIONTIME");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 335 It was null");
				archTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("AM_MONITOR_DEBUG_INFO", archTime);
		}
		AMConnectionPool.closeStatement(rs);

		// Event IDs fall back to the raw rangeStr, not to a time value, because this marker is an
		// identifier.
		qry = "select max(ID) AS ID from Event where ID >= "+range+" AND ID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String eventID = rs.getString("ID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 306 It was null");
				eventID = rangeStr;
			}
			synchAlgoMap.put("EventID", eventID);
		}
		AMConnectionPool.closeStatement(rs);

		rs.close();
		// Alerts are bounded by their SOURCE column instead of a resource ID column, using the
		// same numeric window.
		qry = "select max(MODTIME) AS MODTIME from Alert where SOURCE >= "+range+" AND SOURCE < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String modTime = rs.getString("MODTIME");

			
			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 307 It was null ");
				modTime = Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("AlertModTime", modTime);
		}
		AMConnectionPool.closeStatement(rs);
		
		// Location relation IDs and, below, country coordinate IDs both fall back to the range
		// start when the window is empty.
		qry = "select max(ID) as mgID from AM_GMapCountryResourceRel where ID >= "+range+" "+" AND ID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String mgID = rs.getString("mgID");
			
			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 308 It was null ");
				mgID = rangeStr;
			}
			synchAlgoMap.put("LOCATION_ID", mgID);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(ID) as locID from AM_GMapCountryCoord where ID >= "+range+" "+" AND ID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String locID = rs.getString("locID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 308 It was null ");
				locID = rangeStr;
			}
			synchAlgoMap.put("NEWLOCATION_ID", locID);
		}
		AMConnectionPool.closeStatement(rs);

		// Attribute, group, screen and archiver ID maxima from here on follow the ID pattern, with
		// the range start as the fallback.
		qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= "+range+" "+" AND ATTRIBUTEID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String attributeid = rs.getString("ATTRIBUTEID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 309 It was null ");
				attributeid = rangeStr;
			}
			synchAlgoMap.put("Cam_AttrID", attributeid);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID >= "+range+" "+" AND ATTRIBUTEID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String attributeid = rs.getString("ATTRIBUTEID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 309 It was null ");
				attributeid = rangeStr;
			}
			synchAlgoMap.put("AM_AttrID", attributeid);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(GROUPID) as GROUPID from AM_CAM_DC_GROUPS where GROUPID >= "+range+" "+" AND GROUPID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String groupid = rs.getString("GROUPID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 310 It was null ");
				groupid = rangeStr;
			}
			synchAlgoMap.put("Cam_GroupID", groupid);
		}
		AMConnectionPool.closeStatement(rs);

		qry = "select max(SCREENID) as SCREENID from AM_CAM_SCREEN where SCREENID >= "+range+" "+" AND SCREENID < "+(range+Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while(rs.next() == true)
		{
			String screenid = rs.getString("SCREENID");

			if(rs.wasNull())
			{
				AMLog.debug("Enterprise : 311 It was null ");
				screenid = rangeStr;
			}
			synchAlgoMap.put("Cam_ScreenID", screenid);
		}
		AMConnectionPool.closeStatement(rs);
        
            String unManagedNodeCount = "0";
            // count(*) returns 0, not NULL, on an empty window, so this key is normally "0" then;
            // the wasNull branch only guards a NULL count.
            qry = "select count(*) as COUNT from AM_UnManagedNodes where resid >="+range+" "+" AND resid <"+(range+Constants.RANGE);

            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                unManagedNodeCount = rs.getString("COUNT");
                if(rs.wasNull())
                {
                    AMLog.debug("Enterprise : 313 It was null ");
                    unManagedNodeCount = "0";
                }
                synchAlgoMap.put("unManagedNodeCount", unManagedNodeCount);
            }
            AMConnectionPool.closeStatement(rs);
        
            // Monitor types are selected here by the server index that EnterpriseUtil derives from
            // the range, not by the ID window used elsewhere, and an empty result stores "0".
            int masId = EnterpriseUtil.getManagedServerIndex(range);
            String resTypeId = "0";
            qry = "select MAX(TYPEID) as TYPEID from AM_MONITOR_TYPES where MASID="+masId;
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                resTypeId = rs.getString("TYPEID");
                if(rs.wasNull())
                {
                    AMLog.debug("Enterprise : 313 It was null ");
                    resTypeId = "0";
                }
                synchAlgoMap.put("RESTYPEID", resTypeId);
            }
            AMConnectionPool.closeStatement(rs);
        
            String associatedResId = "0";
            // The bounds are written as quoted literals here, unlike the other queries, and an
            // empty window stores "0" instead of the range start.
            qry = "select MAX(RESID) as RESID from AM_AssociatedExtDevices where RESID >='"+range+"' and RESID <'"+(range+Constants.RANGE)+"'" ;
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                associatedResId = rs.getString("RESID");
                if(rs.wasNull())
                {
                    AMLog.debug("Enterprise : 313 It was null ");
                    associatedResId = "0";
                }
                synchAlgoMap.put("ASSOCIATEDRESID", associatedResId);
            }
            AMConnectionPool.closeStatement(rs);

            // The archiver attribute and resource markers fall back to the range start without
            // writing a debug log line.
            qry = "select MAX(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverConfig where ATTRIBUTEID >= "+range+" "+" AND ATTRIBUTEID < "+(range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                String attributeid = rs.getString("ATTRIBUTEID");
                if(rs.wasNull())
                {
                    attributeid = rangeStr;
                }
                synchAlgoMap.put("ARCHIVERATTRID", attributeid);
            }
            AMConnectionPool.closeStatement(rs);

            qry = "select MAX(RESOURCEID) as RESOURCEID from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= "+range+" "+" AND RESOURCEID < "+(range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                String resid = rs.getString("RESOURCEID");
                if(rs.wasNull())
                {
                    resid = rangeStr;
                }
                synchAlgoMap.put("ARCHIVERRESID", resid);
            }
            AMConnectionPool.closeStatement(rs);

            // Both guest OS mapping markers use the range start as their fallback; the VM query
            // aliases RESID as RESOURCEID so it can be read by that column name.
            qry = "select max(RESOURCEID) AS RESOURCEID from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= "+range+" "+" AND RESOURCEID < "+(range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                String resId = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resId = rangeStr;
                }
                synchAlgoMap.put("EC2INSTANCEOSMAP_RESID", resId);
            }
            AMConnectionPool.closeStatement(rs);

            qry = "select max(RESID) AS RESOURCEID from AM_VM_GUESTOSMAPPING where RESID >= "+range+" "+" AND RESID < "+(range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            String resId = "";
            while(rs.next() == true)
            {
                resId = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resId = rangeStr;
                }
                synchAlgoMap.put("GUESTOSMAP_RESID", resId);
            }
            AMConnectionPool.closeStatement(rs);

            // The CAM archiver attribute marker is the last query; it uses the same ID fallback
            // and logs its NULL case.
            qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverCAMConfig where ATTRIBUTEID >= "+range+" "+" AND ATTRIBUTEID < "+(range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next() == true)
            {
                String attributeid = rs.getString("ATTRIBUTEID");
                if(rs.wasNull())
                {
                    AMLog.debug("Enterprise : 312 It was null ");
                    attributeid = rangeStr;
                }
                synchAlgoMap.put("Cam_archiverID", attributeid);
            }
            AMConnectionPool.closeStatement(rs);
        
       	AMLog.debug("Enterprise : SynchAlgoMap formed for passing "+synchAlgoMap);
		// Each key is present only if its query returned a row and, for the wrapped queries, did
		// not fail; callers should expect some keys to be absent.
		return synchAlgoMap;

	}
    
}
