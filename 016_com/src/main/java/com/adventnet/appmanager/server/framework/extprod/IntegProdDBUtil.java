/*
 * Reads and removes external-device records through the shared connection pool. The two link
 * lookups build maps from resource id to the stored device link with "&EXTDEVICEMASID=" and the
 * MASID appended: one covers only children of a given parent, the other covers every associated
 * device. The alarm lookup maps resource ids to alarm links matched by resource name. Deleting
 * queues per-resource deletes across many tables into one JDBC batch, then clears enterprise and
 * cache entries. Every method catches and prints its exceptions, so callers get an empty or
 * partial map rather than an error.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class IntegProdDBUtil{

	/**
	 * Joins parent-child mappings to associated devices and managed objects, so a device is
	 * returned only if it is a child of haid and also has a managed-object row. Example:
	 * DEVICELINK "x.do?id=5" with MASID "2" maps its RESOURCEID to "x.do?id=5&EXTDEVICEMASID=2". A
	 * null DEVICELINK becomes the text "null" through string concatenation. When a RESOURCEID
	 * repeats, the last row read wins.
	 */
	public static HashMap getExtDevicesLink(String haid){
		HashMap<String, String> map = new HashMap<String, String>();
		try{

			String sql = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_PARENTCHILDMAPPER," +
				"AM_AssociatedExtDevices,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=? and " +
					"AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID";
			AMConnectionPool.getInstance();
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
			try{
				ps.setString(1, haid);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					String deviceLink = rs.getString("DEVICELINK");
					deviceLink = deviceLink + "&EXTDEVICEMASID="+rs.getString("MASID");
					map.put(rs.getString("RESOURCEID"),deviceLink);
				}
				rs.close();
			}finally{
				ps.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Builds links in the same format as getExtDevicesLink but without the parent filter. The
	 * result set is closed in finally even when reading a row throws.
	 */
	public static HashMap getExtAllDevicesLink(){
		HashMap<String, String> map = new HashMap<String, String>();
		try{

			String sql = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from " +
					"AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID";
			ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
			try{
				while(rs.next()){
					String deviceLink = rs.getString("DEVICELINK");
					deviceLink = deviceLink + "&EXTDEVICEMASID="+rs.getString("MASID");
					map.put(rs.getString("RESOURCEID"),deviceLink);
				}
			}finally{
				rs.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Matches on device NAME equal to the managed object's RESOURCENAME, so a name shared by
	 * several managed objects yields one entry per resource id. Links are stored as read, with
	 * nothing appended.
	 */
	public static HashMap getExtDevicesAlarmLink(){
		HashMap<String, String> map = new HashMap<String, String>();
		try{


			String sql = "select RESOURCEID,ALARMLINK from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
			ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
			try{
				while(rs.next()){
					String deviceLink = rs.getString("ALARMLINK");
					map.put(rs.getString("RESOURCEID"),deviceLink);
				}
			}finally{
				rs.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return map;

}

	/**
	 * Each id must parse as a long. A non-numeric id throws NumberFormatException out of the loop
	 * to the outer handler, so nothing queued is executed. Only the parsed number is concatenated
	 * into the SQL. An empty array runs an empty batch.
	 */
	public static void deleteExtDevice(String[] resIds){
		try{
			AMConnectionPool.getInstance();
			Statement stmt = null;
			try {
				stmt = AMConnectionPool.getConnection().createStatement();
			} catch (Exception  e) {
				e.printStackTrace();
			}

			for(String resourceid : resIds){
				System.out.println("Integration DDDDDDDDDDDDDDDD : Going to delete ResourceId "+resourceid);
				long resId = Long.parseLong(resourceid);
				// Each id queues fifteen deletes, covering alerts, events, threshold and action
				// mappers, RCA mappers, managed-object data and history, and parent-child rows.
				stmt.addBatch("delete from AM_UnManagedNodes where resid="+resId);
				stmt.addBatch("delete from Alert where SOURCE="+resId);
				stmt.addBatch("delete from Event where SOURCE="+resId);
				stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+resId);
				stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+resId);
				stmt.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID='"+resId+"' OR CHILDRESOURCEID="+resId);
				stmt.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="+resId);
				stmt.addBatch("delete from AM_ManagedObject where RESOURCEID="+resId);
				stmt.addBatch("delete from AM_ManagedObjectData where RESID="+resId);
				stmt.addBatch("delete from AM_ManagedObjectHistoryData where RESID="+resId);
				stmt.addBatch("delete from AM_MinMaxAvgData where RESID="+resId);
				stmt.addBatch("delete from AM_MO_DowntimeData where RESID="+resId);
				// Deleting by both PARENTID and CHILDID leaves no mapping row that refers to the
				// id from either side.
				stmt.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID="+resId);
				stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+resId);
				stmt.addBatch("delete from AM_AssociatedExtDevices where RESID="+resId);
				String deleteQuery = "delete from AM_AssociatedExtDevices where RESID="+resId ;

			}
			try{
					// If the batch throws, the per-id cleanup below is skipped and the error is
					// only printed. Whether earlier statements in the batch took effect depends on
					// the JDBC driver and the connection's commit mode.
					stmt.executeBatch();
				// Enterprise and cache cleanup run per id only after the batch executes.
				for(String resourceid : resIds){
					EnterpriseUtil.addBAsForDelete(resourceid);
					AMCacheHandler.removeThresholdConfigurationForResourceId(resourceid);
				}
				stmt.clearBatch();
				stmt.close();
			}catch (Exception e) {
				System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
				e.printStackTrace();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
