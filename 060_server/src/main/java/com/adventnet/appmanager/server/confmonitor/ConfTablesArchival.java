/*
 * Points each archived attribute's DATATABLE in AM_ATTRIBUTES_EXT at the current daily or weekly
 * archive table, and then reschedules itself on the "main" scheduler. updateArchivalTables starts
 * the thread once, and later passes run this same object from the scheduler. The first pass
 * updates every attribute. Later passes update daily-type attributes every time, but weekly ones
 * only when ConfMonitorUtil.isWeeklyTableUpdate allows it. The updated attribute ids are then
 * refreshed in AttributesGlobalCache.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ConfTablesArchival extends Thread{
	/**
	 * Cleared only after a pass gets through its batch update, so a pass that fails early repeats
	 * the full update next time.
	 */
	private boolean firstTime=true;
	public ConfTablesArchival() {
	}
	
	public void updateArchivalTables() {
		start();
	}
  public void run() {
		PreparedStatement attr_arch = null;
		PreparedStatement attr_ext = null;
		ResultSet rs = null;
		HashMap attribVsTable = new HashMap();
		try {
			// Attributes of TYPE 5 or 6 are left out.
			attr_arch=AMConnectionPool.getConnection().prepareStatement("SELECT ARCHIVETABLE_PREFIX,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE FROM AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES WHERE AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND TYPE <> 5 AND TYPE <> 6");    
			rs = attr_arch.executeQuery();
			attr_ext=AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ATTRIBUTES_EXT SET DATATABLE = ? WHERE ATTRIBUTEID = ? ");
			String tablePrefixOld=null;				
			while(rs.next()) {
				String resType = rs.getString(3);
				// A resource type such as A_B is cut at its first underscore to A before the
				// daily-type lookup.
				if(resType.indexOf("_") != -1) {
					StringTokenizer strToken = new StringTokenizer(resType,"_");
					resType = strToken.nextToken();
				}
				// 1 means weekly and 2 means daily, the same values as WEEKLY_DATA and DAILY_DATA.
				int period=1;
				if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(resType)) {
					period = 2;
				}
			if(firstTime || period == 2 || (ConfMonitorUtil.isWeeklyTableUpdate(System.currentTimeMillis()) && period == 1)) {
				String tablePrefix = rs.getString(1);
				StringBuffer tName = new StringBuffer(tablePrefix);
				tName.append("_").append(ConfMonitorUtil.getInstance().getTableSuffix(0,period));
				attr_ext.setString(1,tName.toString());
				attr_ext.setInt(2,rs.getInt(2));
				attribVsTable.put(rs.getInt(2)+"",tName.toString());
		  	  attr_ext.addBatch();
		  	  if(!firstTime){
		  	  	//stmt prepare for this table
		  	  	if((tablePrefix==null)?tablePrefixOld!=null:!tablePrefix.equals(tablePrefixOld)){
		  	  	  	tablePrefixOld=tablePrefix;
		  		    ConfMonitorUtil.getInstance().updatePrepStmtCache(tablePrefix);
		  	  	  }
		   	  }
			}
			}
			attr_ext.executeBatch();

			// Ids are joined with commas; the trailing comma is cut off before the cache update.
			StringBuilder attributeIds=new StringBuilder("");
			Iterator itr=attribVsTable.keySet().iterator();
			while(itr.hasNext()){
				String attributeid=(String)itr.next();
				attributeIds.append(attributeid).append(",");
			}
			firstTime=false;	//to avoid iterating through those tables that need not be updated
		try {
			if(attributeIds.length() > 1) {
				AttributesGlobalCache.updateAttributesDetailsinCache(attributeIds.substring(0,attributeIds.length()-1));
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
			// Rescheduled on both the success path and the failure path, so a single failed pass
			// does not stop later ones.
			Scheduler.getScheduler("main").scheduleTask(this,ConfMonitorUtil.getArchivalTableUpdateTime(System.currentTimeMillis()));
		}
		catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("Issue with updating conf archival tables"+e.getMessage());
				Scheduler.getScheduler("main").scheduleTask(this,ConfMonitorUtil.getArchivalTableUpdateTime(System.currentTimeMillis()));
		}
		finally{
			try{
				if(attr_ext!=null) attr_ext.close();
				if(attr_arch!=null) attr_arch.close();
				if(rs!=null) rs.close();
			}catch(Exception e){
				AMLog.debug("Exception while closing prepared statement"+e.getMessage());
			}
		}
  }
}
