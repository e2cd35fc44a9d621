/*
 * Data-collection controller for RBM monitors, where scheduling and authentication checks do no
 * work and deleteDataCollection removes a monitor. Deletion drops the resource's entry from the
 * static RBMMonitor.rIdVsScheduler map. It then deletes the URL and RBM rows of the resource and
 * of each child listed in AM_PARENTCHILDMAPPER. Finally it passes the parent and child ids to
 * DataCollectionControllerUtil.deleteMO.
 */
package com.adventnet.appmanager.server.rbmmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class RBMDataCollectionController implements AMDCInf {  

	public boolean ScheduleDataCollection(Properties properties) {
		AMLog.debug("Data Collection Schedule not necessary");
		return true;
	}

	public Properties CheckAuthentication(Properties properties) {
		AMLog.debug(" Returning empty properties for authentication check");
		return new Properties();
	}

	public boolean deleteDataCollection(int resourceid,
			Properties connProps) {
		try {
			Vector v = new Vector(5);
			AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
			RBMMonitor rbm ;

			// Map keys are the resource id as a string.
			if (RBMMonitor.rIdVsScheduler.containsKey(""+resourceid)){

				rbm = (RBMMonitor)RBMMonitor.rIdVsScheduler.get(""+resourceid);
				rbm = null;
				RBMMonitor.rIdVsScheduler.remove(""+resourceid);
			}else{

				// When the id has no scheduler entry, it is treated as a child and the first
				// PARENTID found replaces resourceid, so the parent and all its children are
				// deleted. With no matching row the id stays unchanged.
				ResultSet rs = AMConnectionPool.getInstance().
				executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+resourceid);
				try {
					if (rs.next()){
						resourceid = rs.getInt(1);
					}
				} finally {
					// The statement is taken before the result set is closed so that both can be
					// released.
					Statement st = rs.getStatement();
					rs.close();
					if (st != null) {
						st.close();
					}
				}

				if (RBMMonitor.rIdVsScheduler.containsKey(""+resourceid)){
					rbm = (RBMMonitor)RBMMonitor.rIdVsScheduler.get(""+resourceid);
					rbm = null;
					RBMMonitor.rIdVsScheduler.remove(""+resourceid);
				}else{
					System.out.println("[ Unable to get the RBM Monitor] - [ "+resourceid+" ]");
				}
			}

			// v collects the parent id first and then each child id, for deleteMO.
			v.add(String.valueOf(resourceid));
			ArrayList rows = handler.getRows("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid);
			for (int i=0; i<rows.size(); i++){
				ArrayList row = (ArrayList)rows.get(i);	
				String childid = (String)row.get(0);
				v.add(childid);

				// Each child's URL data rows are removed before its URL row.
				handler.executeUpdateStmt("delete from AM_URLData where URLID="+childid);
				handler.executeUpdateStmt("delete from AM_URL where URLID="+childid);
			}

			handler.executeUpdateStmt("delete from AM_RBMDATA where RESOURCEID="+resourceid);
			handler.executeUpdateStmt("delete from AM_URLData where URLID="+resourceid);
			handler.executeUpdateStmt("delete from AM_URL where URLID="+resourceid);

			handler.executeUpdateStmt("delete from AM_URLSequence where URLSEQID="+resourceid);

			boolean res = DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v,true);

			return res; 
		} catch (Exception e) {
			e.printStackTrace();				  
		}

		// Any exception is printed and the method returns false.
		return false;
	}  
}
