package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class DataCollectionControllerUtil {

  private static Hashtable dcCount = new Hashtable();
  private static int polling;

    public static Properties rescheduleScriptDataCollection(int resourceid, String resourcetype)
    {
        // Stays empty on success and on any exception. Only the skip path sets "message" to
        // "AlreadyRunning", so callers can tell a skipped poll from a rescheduled one only by that
        // key.
        Properties toReturn = new Properties();
        ResultSet rs1=null;
        try
        {
            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
            if(amkv != null)
            {
                // Skips the poll when the current collector is still running and started less than
                // 60 seconds ago. The integer division truncates, so a run started 59,999 ms ago
                // counts as 59 s and is skipped, while one started 61,000 ms ago is stopped and
                // replaced.
                if(amkv.getDCStatus() && (System.currentTimeMillis()-amkv.getStartedTime())/1000 < 60 ) // If there a thread still running or it is already running recently
                {
                    AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
                    toReturn.setProperty("message", "AlreadyRunning");
                    return toReturn;
                }
                // The old collector is deactivated and taken off the scheduler before the
                // replacement is created, so at most one collector per resourceid is left in
                // resid_instance.
                amkv.setActive(false);
                Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
            }
            // Removing the entry also runs when no collector was registered, so a fresh collector
            // is always built below.
            AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));

            String resourcename = "";
            AMConnectionPool.getInstance();
            rs1= AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid);
            // With no matching row, the collector is built with an empty resource name.
            if(rs1.next())
            {
                resourcename = rs1.getString("RESOURCENAME");
            }
            amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype);
            // Scheduling at the current time makes the first run of the new collector due at once.
            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
            AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
        }
        catch(Exception exc)
        {
            AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
            exc.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs1);
        }
        return toReturn;
    }

    /**
     * Reschedules the data collection of a custom (script based) monitor.
     * @param resourceid - ResourceID of the Monitor
     * @param resourcetype - Resource type of the monitor
     * @param baseid - Base type ID of the monitor
     * @param basetype - Base type of the monitor
     */
    public static Properties rescheduleCustomDataCollection (int resourceid, String resourcetype, int baseid, String basetype) {
        Properties toReturn = new Properties();
        ResultSet rs1= null;
        boolean isPrometheusSupported = false;
        try
        {
            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
            // Loaded before the running checks and handed to the new collector. It holds only the
            // attributes kept by getAttributeProps.
            Properties p = getAttributeProps(resourcetype);
            if(amkv != null)
            {
            	// EUM monitors have an extra in-progress check that applies even when the
            	// 60-second window has passed.
            	if (Constants.resourceTypesEUMList.contains(resourcetype) && AgentUtil.getInstance().checkForEUMMonitorsReschedule(resourceid, resourcetype)) {
            		AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! EUM Monitor with resourceid "+resourceid+" has been in progress since quiting to initiate the PollNow for now.");
            		toReturn.setProperty("message", "AlreadyRunning");
                    return toReturn;
            	}
            	if(amkv.getDCStatus() && (System.currentTimeMillis()-amkv.getStartedTime())/1000 < 60 ) // If there a thread still running or it is already running recently
                {
                    AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
                    toReturn.setProperty("message", "AlreadyRunning");
                    return toReturn;
                }
                amkv.setActive(false);
                // The Prometheus flag is read from the old collector and copied to the new one
                // below. With no old collector it stays false, and the scheduler is then chosen by
                // resourcetype alone.
                isPrometheusSupported = amkv.isPrometheusSupportedMonitor();
                // The scheduler picked here must match the one picked when scheduling below.
                // Otherwise the old task would stay on a different scheduler than the new one.
                if(isPrometheusSupported) {
                	Scheduler.getScheduler("Prometheus").removeTask(amkv);
                }else if( resourcetype != null && resourcetype.equals("QueryMonitor") ) { 
                        Scheduler.getScheduler("QueryMonitor").removeTask(amkv);
                }else if ( resourcetype != null && resourcetype.equals("WebsphereMQ")) {
                    Scheduler.getScheduler("MQSeries").removeTask(amkv);
                }else{
                	Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
                }    
            }
            AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
            String resourcename = "";
            // These defaults apply when the monitor is not a 'Script Monitor' row in the join.
            // Then amcreated stays "NO" and the shorter constructor is used.
            String amcreated = "NO";
            String dcclass = "";
            String dctype = "";
            int dcstarted = 1;
            AMConnectionPool.getInstance();
            rs1 = AMConnectionPool.executeQueryStmt("select RESOURCEID,RESOURCENAME,AMCREATED,DCCLASS,DCTYPE,DCSTARTED from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME and RESOURCEID="+resourceid);
            if(rs1.next())
            {
                resourcename = rs1.getString("RESOURCENAME");
                amcreated = rs1.getString("AMCREATED");
                dcclass = rs1.getString("DCCLASS");
                dctype = rs1.getString("DCTYPE");
                dcstarted = rs1.getInt("DCSTARTED");
            }
            // Only monitors marked AMCREATED = "YES" pass the DC class, type and started flag from
            // AM_MONITOR_TYPES to the collector.
            if(amcreated!=null && amcreated.equals("YES")) {
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);
            }else{
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p);
            }
            if (isPrometheusSupported) {
            	amkv.setPrometheusSupported(true);
            	Scheduler.getScheduler("Prometheus").scheduleTask(amkv,System.currentTimeMillis());
            }else if( resourcetype != null && resourcetype.equals("QueryMonitor") ){
                    Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv,System.currentTimeMillis());
            }else if( resourcetype != null && resourcetype.equals("WebsphereMQ") ){
                    Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
            }else{
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
            }
            AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
        }
        catch(Exception exc)
        {
            AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
            exc.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs1);
        }
        return toReturn;
    }
    /**
     * To get the AttributeProperties from Database
     * @param type resource type of the monitor
     * @return attribute name to attribute id mapping
     */
    public static Properties getAttributeProps(String type){

        Properties p = new Properties();

        String qry2 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DATATABLE, ARCHIVEDDATA_TABLENAME  from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT  where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " +
        		"and RESOURCETYPE =?";
        ResultSet rs=null;
        PreparedStatement ps = null;
        try {

            ps = AMConnectionPool.getPreparedStatement(qry2);
            ps.setString(1,type);
            rs = ps.executeQuery();
            // Maps attribute name to attribute id, both as strings. When an attribute name occurs
            // in more than one row, the later row overwrites the earlier. An exception during the
            // loop leaves the rows read so far in the result.
            while(rs.next()){
                //Storing only availability, health and response time data.
                if(rs.getString(2).equals("Health") || rs.getString(2).equals("Availability")){
                p.setProperty(rs.getString(2),rs.getString(1));
                }
                // ResponseTime is kept only when it is stored in AM_ManagedObjectData and archived
                // in one of the two min/max/avg tables. Response time rows held elsewhere are left
                // out.
                if(rs.getString(2).equals("ResponseTime") && rs.getString("DATATABLE").equals("AM_ManagedObjectData") && (rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_RESPONSETIME_MinMaxAvgData") || rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData"))){
                	p.setProperty(rs.getString(2),rs.getString(1));
                }
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.debug("The gAP  to be returned====>"+p);
        return p;
    }

    public static int getPolling() {
		return polling;
	}

	public static void setPolling(int polling) {
		DataCollectionControllerUtil.polling = polling;
	}

	/**
	 * Returns the shared static table itself, so changes made by callers are seen by every other
	 * user.
	 */
	public static Hashtable getDcCount() {
		return dcCount;
	}

	/**
	 * Replaces the shared reference. Holders of the previous table keep using the old object.
	 */
	public static void setDcCount(Hashtable dcCount) {
		DataCollectionControllerUtil.dcCount = dcCount;
	}
	
	/**
	 * The node maps live in DBUtil. These accessors only forward to it.
	 */
	public static HashMap getUnmanaged_nodes() {
		return DBUtil.getUnmanaged_nodes();
	}

	public static void setUnmanaged_nodes(HashMap unmanaged_nodes) {
		DBUtil.setUnmanaged_nodes(unmanaged_nodes);
	}

	public static HashMap getManaged_nodes() {
		return DBUtil.getManaged_nodes();
	}

	public static void setManaged_nodes(HashMap managed_nodes) {
		DBUtil.setManaged_nodes(managed_nodes);
	}
    
    /**
     * Updates the downtime changed resource ids in the cache.
     * @param downtimeChangedResid resource whose downtime changed
     * @param downtimeChangedChilds child resources, may be null
     */
    public static void updateChildCacheForSuppressAlarms(String downtimeChangedResid, String[] downtimeChangedChilds){
    	List<String> downtimeChangedChild = new ArrayList<String>();
    	// A null array becomes an empty list. Arrays.asList gives a fixed-size list backed by the
    	// array, so the cache handler cannot add to it or remove from it.
    	if(downtimeChangedChilds!=null){
    		downtimeChangedChild = Arrays.asList(downtimeChangedChilds);
    	}
    	AMCacheHandler.updateDowntimeChangedResIds(downtimeChangedResid, downtimeChangedChild);	
    }

    /**
     * checkMaintenance is used to insert and update AM_MO_DowntimeData table for the corresponding
     * entry in schTable for the scheduled downtime.
     * @param resid  -- resid of the monitor
     * @param schTable  -- maintenance table holding StartTime, EndTime and an optional TaskDescription per resid
     * @param value -- true to start the scheduled maintenance, false to complete it
     */

    public static void checkMaintenance(String resid, Hashtable schTable, boolean value)
    {
        	long startMain, endMain, downtime = 0, uptime = 0;
        	int type = 0;
                // Normalised before the lookup, so schTable must be keyed by the normalised form.
                // These lookups run outside the try block: a missing entry, or StartTime/EndTime
                // that are not Long, throws to the caller.
                resid=AMSecurityUtil.parseLongtoStr(resid,false);
        	Hashtable h = (Hashtable)schTable.get(resid);
        	startMain = ((Long)h.get("StartTime")).longValue();
        	endMain = ((Long)h.get("EndTime")).longValue();
                // Runs of whitespace collapse to single spaces, for example "  disk \n swap "
                // becomes "disk swap".
                String taskDesc = h.containsKey("TaskDescription") ? ((String)h.get("TaskDescription")).trim().replaceAll("\\s+", " ") : null ;
                AMConnectionPool.getInstance();
                ResultSet select=null;
                String selectQuery = "select DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID = "
                    + resid + " order by DOWNTIME desc";
           	    // Limits the query to the newest row for this resid, since rows are ordered by
           	    // DOWNTIME descending.
           	    selectQuery = DBQueryUtil.getTopNValues(selectQuery, "1");
           	    
                try {
                    select=AMConnectionPool.executeQueryStmt(selectQuery);
                    if (select.next())
                    {
                        downtime = select.getLong("DOWNTIME");
                        uptime = select.getLong("UPTIME");
                        type = select.getInt("TYPE");
                        AMLog.debug("The Query OUTPUT is ===> : DOWNTIME is : "+ downtime + "UPTIME is :  " + uptime + "TYPE is :  " + type);
                        // An UPTIME of 0 marks the newest entry as still open.
                        if (uptime == 0)
                        {
                              if(value == true)
                              {
                                    // Rows written here use TYPE 3 for maintenance. An open type 1
                                    // or type 2 row is closed at the maintenance start, and an
                                    // open type 3 row means maintenance was already started.
                                    if ((type == 1) || (type == 2))
                                    {
                                          /* update the corresponding last entry of a monitor with uptime as scheduled maintenance start time */
                                          String query = "update AM_MO_DowntimeData set UPTIME = "+startMain+" where RESID = " + resid + " and DOWNTIME = "+ downtime;
                                          // A downtime that began after the maintenance start is
                                          // deleted rather than closed. For example, downtime
                                          // 10:05 and start 10:00 would otherwise give a negative
                                          // duration.
                                          if(downtime > startMain)
                                          {
                                                /* the last downtime starts after the maintenance start, so it is removed */
                                                query = "delete from AM_MO_DowntimeData where RESID = " + resid + " and DOWNTIME = "+ downtime;
                                          }
                                          try {
                                                AMConnectionPool.executeUpdateStmt(query);
            					EnterpriseUtil.addUpdateQueryToFile(query);
                                                AMLog.debug("BEFORE SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(startMain+"")+" and took "+(startMain-downtime)+" ms");
                                          } catch (Exception ex) {
                                                ex.printStackTrace();
                                          }
                                          // The maintenance entry begins exactly at startMain, so
                                          // it joins the entry just closed without a gap.
                                          query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                                + resid + "', '" + startMain + "', 0, 3)";
                                          try {
                                                AMConnectionPool.executeUpdateStmt(query);
                                                if(taskDesc != null && !"".equals(taskDesc))
                                                {
                                                    ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), startMain);
                                                }
                                          } catch (Exception ex) {
                                                ex.printStackTrace();
                                          }
                                          EnterpriseUtil.addUpdateQueryToFile(query);
                                    }
                                    else
                                    {
                                          AMLog.debug("ALREADY INSERTED WITH TYPE = 3 so SKIP ");
                                    }
                              }
                              // Ending only acts on an open newest row, and the UPDATE matches
                              // only TYPE 3. The schTable entry is removed after the update
                              // whether or not a row matched.
                              if(value == false)
                              {
                            	  // A maintenance that has already passed its end is closed at
                            	  // endMain. One ended early is closed at the current time.
                            	  if(endMain <= System.currentTimeMillis()){
                            		String query = "update AM_MO_DowntimeData set UPTIME = "+endMain+" where RESID = " + resid + " and TYPE = 3 and DOWNTIME = "+ downtime;
                            		try {
                            			  AMConnectionPool.executeUpdateStmt(query);
                                          EnterpriseUtil.addUpdateQueryToFile(query);
                                          schTable.remove(resid);
                                          // If the latest availability event still has severity 1,
                                          // a normal type 1 downtime reopens from the moment
                                          // maintenance ended.
                                          updateDowntime(resid, endMain);
                                          AMLog.debug("COMPLETED SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(endMain+"")+" and took "+(endMain-downtime)+" ms");
                            		} catch (Exception ex) {
                            			ex.printStackTrace();
                            		}
                            	  }
                            	  else{
                            		String query = "update AM_MO_DowntimeData set UPTIME = "+System.currentTimeMillis()+" where RESID = " + resid + " and TYPE = 3 and DOWNTIME = "+ downtime;
                        			try {
                        				AMConnectionPool.executeUpdateStmt(query);
                                        EnterpriseUtil.addUpdateQueryToFile(query);
                                        schTable.remove(resid);
                                        updateDowntime(resid, System.currentTimeMillis());
                                        AMLog.debug("COMPLETED SCHEDULED MAINTENANCE BY UPDATING CURRENTTIME : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(System.currentTimeMillis()+"")+" and took "+(System.currentTimeMillis()-downtime)+" ms");
				    } catch (Exception ex) {
					ex.printStackTrace();
				    }
                                  }
                             }
                        }
                        // The newest row is already closed, so a maintenance row is opened only
                        // when the current time lies in [startMain, endMain).
                        if (uptime != 0 && value == true)
                        {
                              /* The last entry is already closed: if the current time lies within the
                               * scheduled maintenance, a new maintenance downtime entry is inserted.
                              */
                            String query = null ;
                            if ((System.currentTimeMillis() >= startMain) && (System.currentTimeMillis() < endMain))
                            {
                                 // The last entry was closed after maintenance began, so starting
                                 // at startMain would overlap it. For example, start 10:00, closed
                                 // 10:20, now 10:30 gives a new row at 10:30.
                                 if((startMain <= uptime) && (uptime <= System.currentTimeMillis()))
                                 {
                                       // last entry closed during the maintenance, start from now
                                       long downTime = System.currentTimeMillis();
                                       query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                                 + resid + "', '" + downTime + "', 0, 3)";
                                       try {
                                    	   AMConnectionPool.executeUpdateStmt(query);
                                           if(taskDesc != null && !"".equals(taskDesc))
                                           {
                                               ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), downTime);
                                           }
                                       }  catch (Exception ex) {
                                    	   ex.printStackTrace();
                                       	}
                                 }
                                 else
                                 {
                                       // start from the maintenance start time
                                       query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                                 + resid + "', '" + startMain + "', 0, 3)";
                                       try {
                                    	   AMConnectionPool.executeUpdateStmt(query);
                                           if(taskDesc != null && !"".equals(taskDesc))
                                           {
                                               ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), startMain);
                                           }
                                       } catch (Exception ex) {
					   ex.printStackTrace();
                                   }
                                }
                            }
                            // Stays null when the current time is outside the window, and then
                            // nothing is written to the file.
                            if(query != null){
                        	EnterpriseUtil.addUpdateQueryToFile(query);
                            }
                        }
                  }
                  else
                  {   //no entry yet for the monitor in AM_MO_DowntimeData
                      // With no rows at all, only a start opens an entry. An end request does
                      // nothing, and schTable keeps its entry.
                      if (value == true)
                      {
                            //fresh creation of downtime entry for that monitor
                            String query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                  + resid + "', '" + startMain + "', 0, 3)";
                            try {
                            	AMConnectionPool.executeUpdateStmt(query);
                                if(taskDesc != null && !"".equals(taskDesc))
                                {
                                    ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), startMain);
                                }
                            } catch (Exception ex) {
				ex.printStackTrace();
                            }
                            EnterpriseUtil.addUpdateQueryToFile(query);
                      }
                  }
              } catch (Exception exx) {
            	  exx.printStackTrace();
              }finally {
                  if (select != null)
                  {
                      try {
                          AMConnectionPool.closeResultSet(select);
                      }
                      catch(Exception e){
                          e.printStackTrace();
                      }
                  }
              }
    }   // end of method checkMaintenance.

      /**
       * Inserts a new downtime entry into AM_MO_DowntimeData when the latest availability event
       * of the monitor has severity 1 and no open downtime of type 1 exists.
       * @param resourceid -- resourceid of the monitor
       * @param downtime  -- downtime to be recorded
       */

      public static void updateDowntime (String resourceid, long downtime)
      {
            AMConnectionPool.getInstance();
            ResultSet select = null;
            // The key for the latest event is resourceid, an underscore, and the availability
            // attribute id.
            String availId = String.valueOf(Constants.getAvailIDforResourceID(resourceid));
            if (FaultUtil.getLatestEvent(resourceid+"_"+availId) != null)
            {
                  int severity = Integer.parseInt((String)FaultUtil.getLatestEvent(resourceid+"_"+availId).get("SEVERITY"));
                  // Severity 1 on the availability event is the only case that opens a type 1
                  // downtime.
                  if (severity == 1)
                  {
                        try {
                              // Any open type 1 row blocks the insert, so repeated calls never
                              // create a second open downtime.
                              select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "
                                          + resourceid + " and UPTIME = 0 and TYPE = 1");
                              /** we have to check for the existance of down time for monitor with uptime =0 alone **/
                              if (select.next())
                              {
                                     //already inserted...
                                     AMLog.debug("Already Inserted");
                              }
                              else
                              {
                                    //fresh insert
                                    String query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values ('"
                                          + resourceid + "','" + downtime + "', 0, 1, -1)";
                                    AMConnectionPool.executeUpdateStmt(query);
                                    EnterpriseUtil.addUpdateQueryToFile(query);
                              }
                        }  // end of try loop
                        catch (Exception ex)
                        {
                              ex.printStackTrace();
                        }
                        finally
                        {
                              if (select != null)
                              {
                                    try {
                                          AMConnectionPool.closeResultSet(select);
                                          }
                                    catch(Exception e) { }
                              }
                        }
                  }       // end of if 'severity == 1' loop
            }// end of if loop
      }

      /**
       *  Closes an unmanaged (type 2) downtime entry with the given uptime.
       * @param resid  -- resid of the monitor
       * @param down -- downtime of the entry to be closed
       * @param up -- uptime to be set
       */

      public static void updateAM_MO_DowntimeData(String resid, long down, long up)
      {
            try {
                  resid=AMSecurityUtil.parseLongtoStr(resid,false);
                  AMConnectionPool.getInstance();
                  // Matches the type 2 row by its exact start time. A different down value updates
                  // nothing.
                  String query = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 2 and DOWNTIME = "+down;
                  AMConnectionPool.executeUpdateStmt(query);
                  EnterpriseUtil.addUpdateQueryToFile(query);
                  // Closing the unmanaged period may hand over directly to a type 1 downtime
                  // starting at up, if the monitor is still reported down.
                  updateDowntime(resid, up);
                  AMLog.debug("COMPLETED UNMANAGED TIME: For the Monitor : "+resid+" started @ "+FormatUtil.formatDT(down+"")+" and completed @ "+FormatUtil.formatDT(up+"")+" and took "+(up-down)+" ms" );
            } catch (Exception ex) { }
      }

      /**
       *  Delegates to updateAM_MO_DowntimeDataOld(String resid).
       *  @param resid - ResourceId
       */
      public static void updateAM_MO_DowntimeDataOld(int resid)
      {
          // Converts the int id to its decimal string form before delegating.
          updateAM_MO_DowntimeDataOld(String.valueOf(resid));
      }

}
