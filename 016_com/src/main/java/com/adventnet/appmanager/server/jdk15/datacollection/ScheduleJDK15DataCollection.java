/*
 * Schedules, removes and acknowledges monitoring of a resource under the "JDK1.5" collection type.
 * ScheduleDataCollection waits until the collection framework holds a collect-data entry for the
 * named resource, records its poll interval, marks the managed object as started, stores the
 * connection settings in AM_RESOURCECONFIG, then hands the entry to the scheduler.
 * deleteDataCollection finds the resource name from its id, stops collection, removes the
 * resource's rows and its child garbage-collector rows in one batch, clears its thread-dump
 * folder, and removes the topology and managed objects. CheckAuthentication performs no check and
 * always reports success.
 */
package com.adventnet.appmanager.server.jdk15.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class  ScheduleJDK15DataCollection implements AMDCInf {

    public ScheduleJDK15DataCollection() {
    }

    /**
     * Returns true once scheduling finishes and false if any step after the wait throws; a missing
     * or non-numeric "pollinterval" throws before anything is done, since parsing sits outside the
     * try.
     */
    public boolean ScheduleDataCollection(Properties properties)
    {
        print("Schedule properties " + properties);
        int poll = Integer.parseInt(properties.getProperty("pollinterval"));
        String name = properties.getProperty("name");
        ApplnDataCollectionAPI api =
        (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        ResourceConfig col = null;
        // Retries every 300 ms, logging each exception, and leaves the loop only once
        // getCollectData returns a non-null entry, which must be a ResourceConfig.
        while (col == null) {
            try {
                Thread.sleep(300);
                col = (ResourceConfig) api.getCollectData(name, "JDK1.5");
            }
            catch (Exception e) {
                AMLog.fatal("JDK1.5 : Collect Data is not added for this resource:" + name, e);
            }
        }
        // Runs before the entry is fetched again and scheduled below.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "JDK1.5", poll, true);
        try {
            // Uses the resource id from the collect-data entry, not the "id" property.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='" + col.getresourceID() + "'");
            String resid = properties.getProperty("id");
            String jndiurl = properties.getProperty("jndiurl");
            String username = properties.getProperty("username");
            String password = properties.getProperty("password");
            // Text values pass through escapeQuotes, but the encoded password is concatenated
            // without quotes, so encode must return a complete SQL value; a null or non-numeric
            // "id" throws here and the method returns false.
            String query = "update AM_RESOURCECONFIG set DATABASENAME='"+escapeQuotes(jndiurl)+"',USERNAME='" + escapeQuotes(username) + "',PASSWORD=" + DBQueryUtil.encode(password) + " where resourceid=" + Long.parseLong(resid.trim());
            AMConnectionPool.executeUpdateStmt(query);
            // It is this freshly fetched object, not the one waited for above, that gets
            // scheduled.
            CollectData col1 = api.getCollectData(name, "JDK1.5");
            AMDataCollectionHandler.scheduleDataCollection(col1, true);
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("JDK1.5 : Datacollection scheduling failed for " + name, e);
            return false;
        }
        AMLog.debug("JDK1.5 : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Returns false when no managed object has this id or when any step throws, otherwise true.
     */
    public boolean deleteDataCollection(int resid, Properties properties)
    {
        boolean toret = true;
        Statement s = null;
        try {
            String resname = null;
            String query = "select resourcename from AM_ManagedObject where resourceid=" + resid;
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            try {
                // An unknown id returns before anything is deleted; the finally still closes the
                // result set.
                if (!rs.next())
                    return false;
                resname = rs.getString("resourcename");
            }
            finally {
                rs.close();
            }
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname, "JDK1.5");
            // Queued deletes do not run until executeBatch below, after the thread-dump cleanup
            // has had a chance to add one more.
            s = AMConnectionPool.getConnection().createStatement();
            s.addBatch("delete from AM_RESOURCECONFIG where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_OSINFO where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_VMINFO where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_THREADINFO where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_MEMORYINFO where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_HEAPMEMORYINFO where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_NONHEAPMEMORYINFO where resourceid=" + resid);
            s.addBatch("delete from AM_CONFIGURATION_INFO where resourceid=" + resid);
            s.addBatch("delete from AM_JDK15_GCINFO where resourceid=" + resid);
            // Child rows are reached through AM_PARENTCHILDMAPPER by parent id; the mapper rows
            // themselves are not deleted in this batch.
            s.addBatch("delete AM_ManagedObject from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.TYPE='Garbage Collector'");
            s.addBatch("delete AM_JDK15_HEAPMEMORYINFO_BGC from AM_PARENTCHILDMAPPER,AM_JDK15_HEAPMEMORYINFO_BGC where AM_PARENTCHILDMAPPER.PARENTID="+resid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_JDK15_HEAPMEMORYINFO_BGC.RESOURCEID");
            s.addBatch("delete AM_JDK15_NONHEAPMEMORYINFO_BGC from AM_PARENTCHILDMAPPER,AM_JDK15_NONHEAPMEMORYINFO_BGC where AM_PARENTCHILDMAPPER.PARENTID="+resid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_JDK15_NONHEAPMEMORYINFO_BGC.RESOURCEID");
			s.addBatch("delete AM_JDK15_HEAPMEMORYINFO_AGC from AM_PARENTCHILDMAPPER,AM_JDK15_HEAPMEMORYINFO_AGC where AM_PARENTCHILDMAPPER.PARENTID="+resid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_JDK15_HEAPMEMORYINFO_AGC.RESOURCEID");
            s.addBatch("delete AM_JDK15_NONHEAPMEMORYINFO_AGC from AM_PARENTCHILDMAPPER,AM_JDK15_NONHEAPMEMORYINFO_AGC where AM_PARENTCHILDMAPPER.PARENTID="+resid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_JDK15_NONHEAPMEMORYINFO_AGC.RESOURCEID");
			
			try{
				boolean delurl = false;
				// The absolute path of "." ends in "."; dropping that last character leaves the
				// working folder with its separator, so "/opt/app/." gives
				// "/opt/app/html/Data/JREMonitor/ThreadDump/42" for id 42.
				String temp = new java.io.File(".").getAbsolutePath();
                String nmshome = temp.substring(0,temp.length()-1);
				File contentFile = new File(nmshome+"html/Data/JREMonitor/ThreadDump/"+resid);
				// listFiles gives null when the folder is missing, in which case nothing is
				// deleted and the debug rows stay.
				File[]  content =contentFile.listFiles();
				if(content != null)
				{
					for(int i=0;i < content.length;i++)
					{
						// Subfolders are skipped, and any left behind make the folder delete below
						// fail.
						if(content[i].isFile())
							content[i].delete();
					}
					delurl = true;
				}
				
				if(delurl)
				{
					delurl = contentFile.delete();
				}
				// Debug rows are removed only when the whole dump folder was deleted.
				if(delurl)
				{
					s.addBatch("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID="+resid); //NO I18N
				}
			}catch(Exception ex)
			   {
				   // A failure while cleaning files is printed and does not stop the batch.
				   ex.printStackTrace();
			   }
            s.executeBatch();
            Vector todel = new Vector();
            todel.addElement(String.valueOf(resid));
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            // The topology object is looked up by name and removed only if it exists.
            InetService mo = (InetService) tapi.getByName(resname);
            if (mo != null)
                tapi.deleteObject(mo, false, false);
            // Passes the id both as a string and as the only element of the list to delete.
            DataCollectionControllerUtil.deleteMO(String.valueOf(resid), todel, true);
        }
        catch (Exception e) {
            AMLog.fatal("Exception while deleting JDK1.5 monitor", e);
            toret = false;
        }
        finally {
            // The statement is closed on every path, and errors from close are ignored.
            if (s != null) {
                try {
                    s.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return toret;
    }

    /**
     * Ignores its argument and always returns "passed" with a success message.
     */
    public Properties CheckAuthentication(Properties properties )
    {
        Properties toreturn = new Properties();
        toreturn.setProperty("authentication", "passed");
        toreturn.setProperty("error", "Monitoring Initiated Successfully.");
        return toreturn;
    }

    /**
     * Writes to standard output with the class name as a prefix.
     */
    private void print(String msg)
    {
        System.out.println("ScheduleJDK15DataCollection : " + msg);
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

}
