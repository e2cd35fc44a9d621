/*
 * Deletes URL monitors and URL sequences; scheduling and the authentication check do no work.
 * deleteDataCollection first calls checkUrlSequence to choose whether UrlSequence or UrlMonitor
 * stops the monitoring. It then does the same for each child listed in AM_PARENTCHILDMAPPER,
 * deletes their URL rows, and hands all the collected ids to
 * DataCollectionControllerUtil.deleteMO.
 */
package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class UrlDataCollectionController  implements AMDCInf	{
    public UrlDataCollectionController(){}
	
	
	/**
	 * Nothing is scheduled and the properties are ignored, so this always reports success.
	 */
	public boolean ScheduleDataCollection(Properties prop) 
	{
		AMLog.debug("URLMonitor : Data Collection Schedule not necessary");
		return true;
	}

	/**
	 * Gives back a new, empty Properties whatever is passed in.
	 */
	public Properties CheckAuthentication(Properties prop)
	{
		AMLog.debug("URLMonitor : Returning empty properties for authentication check");
		return new Properties();
	}
	/**
	 * Monitoring is stopped before rows are deleted, and children are deleted before the parent.
	 * For parent 10 with children "11" and "12", v ends as ["10","11","12"]. Any exception is
	 * caught and the method returns true, even if only some deletes have already run.
	 */
	public boolean deleteDataCollection(int resourceid,Properties prop)
	{
		try{
			Vector v = new Vector(5);
			AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
			// The type is read once, from the parent, and the children are stopped with the
			// parent's kind.
			boolean isUrlSeq = checkUrlSequence(resourceid);
			if(isUrlSeq){
				System.out.println("### Hashtable of Sequences before deleting==>"+UrlSequence.getSequences());
				UrlSequence.stopMonitoringForSequence(resourceid);
			}else{
				System.out.println("### Hashtable of Sequences before deleting==>"+UrlMonitor.getUrlmonitors());
				UrlMonitor.stopMonitoring(resourceid);
			}	
			v.add(String.valueOf(resourceid));
			ArrayList rows = handler.getRows("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid);
			for(int i=0;i<rows.size();i++)
			{
				ArrayList row = (ArrayList) rows.get(i);
				// A child id that is not numeric makes parseInt throw, and the catch then skips
				// the remaining deletes.
				String childid = (String)row.get(0);
				v.add(childid);
				if(isUrlSeq){
					UrlSequence.stopMonitoringForSequence(Integer.parseInt(childid));	
				}else{
					UrlMonitor.stopMonitoring(Integer.parseInt(childid));
				}
				handler.executeUpdateStmt("delete from AM_URLData where URLID="+childid);
				handler.executeUpdateStmt("delete from AM_URL where URLID="+childid);
			}
			handler.executeUpdateStmt("delete from AM_URLData where URLID="+resourceid);
			handler.executeUpdateStmt("delete from AM_URL where URLID="+resourceid);
			// The sequence row is removed by the parent id, whether or not the parent was found to
			// be a sequence.
			handler.executeUpdateStmt("delete from AM_URLSequence where URLSEQID="+resourceid);
			if(isUrlSeq){
				System.out.println("### Hashtable of Sequences after deleting==>"+UrlSequence.getSequences());
			}else{
				System.out.println("### Hashtable of Sequences after deleting==>"+UrlMonitor.getUrlmonitors());
			}
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}catch(Exception e){	
			e.printStackTrace();
		}	
		// Only reached after an exception has been caught above.
		return true;	
	}

	
	/**
	 * This method will identify whether the resourcetype is UrlMonitor or UrlSequence.
	 */
	public boolean checkUrlSequence(int resourceid){
		// An unknown id keeps the default type, so the resource is then handled as a plain
		// UrlMonitor. A failed query is thrown.
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String query = "", resourcetype = "UrlMonitor";
		boolean urlseqChk = false;
		try{
			query = "select type from AM_ManagedObject where Resourceid="+resourceid;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				resourcetype = rs.getString("type"); 
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			// Runs in finally, so the statement is closed even when the query fails.
			try{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Any stored type other than exactly "UrlMonitor" counts as a sequence.
		if(!resourcetype.equals("UrlMonitor")){
			urlseqChk = true;
		}	
		return urlseqChk;
	}
	
	
}
