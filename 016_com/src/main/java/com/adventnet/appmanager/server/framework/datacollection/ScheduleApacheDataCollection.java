/*
 * Sets up and tears down Apache data collection for one resource. ScheduleDataCollection waits
 * until the framework API holds a collect-data object for the named resource and until its
 * CollectData row exists. It then copies the requested poll interval into that row, marks the
 * managed object as started and hands the record to the collection handler. deleteDataCollection
 * resolves the resource from AM_ManagedObject, stops framework collection, deletes its Apache and
 * auth rows, then removes the topology object and managed object.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class ScheduleApacheDataCollection implements AMDCInf {
     public ScheduleApacheDataCollection(){
		
	 }
	/**
	 * Expects "id", "pollinterval" and "name" in p; a missing or non-numeric id throws
	 * NumberFormatException before any work. Returns false on an interrupt while waiting or if the
	 * final scheduling step fails, and true otherwise, even when the poll-interval update failed.
	 */
	public boolean ScheduleDataCollection(Properties p){
		AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
		int resourceid = Integer.parseInt(p.getProperty("id"));
		String pollinterval=p.getProperty("pollinterval");
		String name= p.getProperty("name");
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		
		ResourceConfig col=null;
		AMConnectionPool.getInstance();
		ResultSet rs= null;
	    String resourcename=null;
	    String query = "select resourcename from AM_ManagedObject where resourceid="+resourceid;
	    String query2=null;
		// Retries every 300 ms with no upper bound until getCollectData returns a non-null object;
		// other exceptions are logged and retried, while an interrupt restores the thread's
		// interrupt flag and returns false.
		while (col==null){
		  try {	  
	        col=(ResourceConfig)api.getCollectData(name, String.valueOf("APACHE"));
	        Thread.sleep(300);
		  }  catch (InterruptedException ie) {
			   Thread.currentThread().interrupt();
			   return false;
		  }  catch  (Exception e) {
			   AMLog.fatal("Tomcat : Collect Data is not added for this resource:"+name,e);
			   try {
			     Thread.sleep(300);
			   } catch (InterruptedException ie) {
			     Thread.currentThread().interrupt();
			     return false;
			   }
		  }
		}
		try  {
		  /* logic to update pollinterval*/
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next())
		  resourcename = rs.getString(1);
	    rs.close();
	    // Rows are matched by resource name with LIKE; if none exists yet, the loop below queries
	    // again every 500 ms, with no time limit, until one appears and then sets its poll
	    // interval.
	    String query1 = "select * from CollectData where resourcename like '" + resourcename + "'";
	    rs = AMConnectionPool.executeQueryStmt(query1);
		  if (!rs.next()) {
		   rs.close();
		   while(true){
	        rs = AMConnectionPool.executeQueryStmt(query1);
		     if (rs.next()){
		      rs.close();
		      query2 = "update CollectData set pollinterval=" + pollinterval +" where resourcename like '" + resourcename + "'";
		      AMConnectionPool.executeUpdateStmt(query2);
		      break;
		     }
		     Thread.sleep(500);
	         rs.close();
		   }  
	      }
		  else {
	        rs.close();
		    query2 = "update CollectData set pollinterval=" + pollinterval +" where resourcename like '" + resourcename + "'";
		    AMConnectionPool.executeUpdateStmt(query2);
	      }
		} catch (SQLException sqlexc){
	        System.out.println("MYSQLException in apacheschedule");
    	  sqlexc.printStackTrace();
      }
      catch (Exception e){
	      System.out.println("Exception in apacheschedule");
	     e.printStackTrace();
      }
		try{
		// DCSTARTED is set to 2 for the resource id held by the collect-data object; the object is
		// then fetched again from the API and passed to the handler for scheduling.
		AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
		CollectData col1 = api.getCollectData(name,String.valueOf("APACHE") );
		handler = AMDataCollectionHandler.getInstance();
		handler.scheduleDataCollection(col1, true);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.fatal("Apache: Datacollection scheduling failed for "+name,e);
			return false;
		}
		finally {
	        try  {
	          if (rs != null) { 
	        	  rs.close(); 
	          }
	         } catch (Exception e) {
	        	 e.printStackTrace();
	         }
	    }
		return true;
		}
	/**
	 * Ignores p and returns a new Properties whose authentication value is "passed".
	 */
	public Properties CheckAuthentication(Properties p){
		Properties p1 = new Properties();
		p1.setProperty("authentication","passed");

		return p1;
	}
	/**
	 * Name and type from p are overwritten from AM_ManagedObject; a missing row, a failed lookup
	 * or an unavailable TopoAPI returns false before anything is deleted.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p){
		TopoAPI tapi = null;
		AMConnectionPool.getInstance(); 
		String resourcename=p.getProperty("RESOURCENAME");
		String type=p.getProperty("RESOURCETYPE");//No I18N
		ResultSet rs;
		
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
		 String query= null;	
		try {
                    rs = AMConnectionPool.executeQueryStmt(resourcedetails);
                    if(rs.next()) {
                        resourcename = rs.getString("RESOURCENAME");//No I18N
                        type= rs.getString("TYPE");//No I18N
                    }
                    else  {
                        rs.close();
                        return false;
                    }
                    if(rs != null)
                    {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
		try {
				tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		try {		
			  if(resourcename != null){
				  ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,String.valueOf("APACHE"));
			  }
		}catch (Exception e) {
				e.printStackTrace();
		}
		
		try{
		 
			query = "delete from AM_ApacheDetails where resid=" + resourceid;
			AMConnectionPool.executeUpdateStmt(query);
			query = "delete from AM_APACHE_CONFIG where RESID="+resourceid;	//No I18N
			AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException sqlexc){
			sqlexc.printStackTrace();
		}
		
		// Kept in its own try so a failure deleting the Apache tables does not skip the auth-info
		// delete.
		try{
			query = "delete from AM_JBOSS_AUTHINFO where RESOURCEID="+resourceid;	//No I18N
			AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException sqlexc){
			sqlexc.printStackTrace();	
		}
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		try {
			// The topology object is deleted only if found by name; the result is deleteMO's, and
			// any exception here yields false.
			InetService mo = (InetService) tapi.getByName(resourcename);
			if (mo != null) {
				tapi.deleteObject(mo, false, false);
			}

			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
			return false;
	       }

}
