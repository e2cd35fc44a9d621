/*
 * Writes a new poll interval into an IIS resource's collection record and removes all IIS
 * collection data for a resource. ScheduleDataCollection resolves the resource name from
 * AM_ManagedObject, waits for a CollectData row with that name and updates its poll interval; it
 * does not start scheduling itself. deleteDataCollection resolves the name again, clears auth info
 * and framework collection, then removes the topology object and the managed object.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class ScheduleIISDataCollection implements AMDCInf {
     public ScheduleIISDataCollection(){
		
	 }
	/**
	 * Returns false when the resource has no AM_ManagedObject row or any step throws, including a
	 * non-numeric pollinterval or an interrupt during the wait; otherwise true.
	 */
	public boolean ScheduleDataCollection(Properties p){
		AMDataCollectionHandler.getInstance();
		int resourceid = Integer.parseInt(p.getProperty("id"));
		String pollinterval=p.getProperty("pollinterval");
		AMConnectionPool.getInstance();
		ResultSet rs= null;
	    String resourcename=null;
	    String query = "select resourcename from AM_ManagedObject where resourceid="+resourceid;
	    String query2=null;
		try  {
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()) {
		 resourcename = rs.getString(1);
		}
		rs.close();
		if (resourcename == null) {
		 return false;
		}
		 // Single quotes in the name are doubled for the SQL literal, so a name a'b is matched as
		 // 'a''b'.
		 String query1 = "select * from CollectData where resourcename like '" + String.valueOf(resourcename).replace("'", "''") + "'";
		  rs = AMConnectionPool.executeQueryStmt(query1);
		  if (!rs.next()) {
		   // Polls every 500 ms, with no time limit, until the CollectData row for this name
		   // appears.
		   while(true){
		     rs.close();
		     rs = AMConnectionPool.executeQueryStmt(query1);
		     if (rs.next()){
		      rs.close();
		      // pollinterval is trimmed and parsed as a long, so " 300 " is written as 300, while
		      // text like "5m" throws NumberFormatException and the method returns false.
		      query2 = "update CollectData set pollinterval=" + Long.parseLong(pollinterval.trim()) +" where resourcename like '" + String.valueOf(resourcename).replace("'", "''") + "'";
		      AMConnectionPool.executeUpdateStmt(query2);
		      break;
		     }
		     Thread.sleep(500);
		   }  
		  }
		  else {
		    rs.close();
		    query2 = "update CollectData set pollinterval=" + Long.parseLong(pollinterval.trim()) +" where resourcename like '" + String.valueOf(resourcename).replace("'", "''") + "'";
		    AMConnectionPool.executeUpdateStmt(query2);
		  }
		} catch (SQLException sqlexc){
			sqlexc.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
		        try  {
		          if (rs != null) { rs.close(); }
		        } catch (Exception e) {
		         e.printStackTrace();
		        }
		    }
		return true;
		}
	/**
	 * Ignores p and returns a new Properties with authentication set to "passed".
	 */
	public Properties CheckAuthentication(Properties p){
		Properties p1 = new Properties();
		p1.setProperty("authentication","passed");

		return p1;
	}
	/**
	 * Name and type from p are replaced by the AM_ManagedObject row; a missing row, a failed
	 * lookup or an unavailable TopoAPI returns false before any delete.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p){
		AMConnectionPool.getInstance(); 
		TopoAPI tapi = null;
		String resourcename=p.getProperty("RESOURCENAME");
		String type=p.getProperty("RESOURCETYPE");//No I18N
		ResultSet rs = null;
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
		 String query= null;	
		try {
                    rs = AMConnectionPool.executeQueryStmt(resourcedetails);
                    if(rs.next()) {
                        resourcename = rs.getString("RESOURCENAME");//No I18N
                        type= rs.getString("TYPE");//No I18N
                    }
                    else  {
                       
                            return false;
                        }
                    if(rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (rs != null) { rs.close(); }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
		try
    	{
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			
		}catch (Exception e) {
                    e.printStackTrace();
                    return false;
		}
        // The auth-info and framework-collection deletes each catch their own errors, so a failure
        // in one does not stop the rest.
        try{
            query = "delete from AM_JBOSS_AUTHINFO where RESOURCEID="+resourceid;	//No I18N
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch(Exception e){
            e.printStackTrace();
        }
			
	try {		
		if(resourcename != null){
			ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,String.valueOf("IIS"));
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
	Vector v = new Vector();
	v.add(String.valueOf(resourceid));
	try {
		InetService mo = (InetService) tapi.getByName(resourcename);
		if (mo != null) {
			tapi.deleteObject(mo, false, false);
		}

		// Returns deleteMO's result; an exception while removing the topology object or managed
		// object yields false.
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
	} catch (Exception e) {
		e.printStackTrace();
	}
    return false;
  }
}
