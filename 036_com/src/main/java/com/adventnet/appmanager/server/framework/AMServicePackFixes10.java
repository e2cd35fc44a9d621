/*
 * Applies one-time database schema and data fixes to the application's tables, with errors printed
 * and swallowed rather than thrown. fixIssues first copies the am.dbserver.type system property
 * into the static dbServerType and then runs three fixes in a fixed order. Two of these fixes
 * decide whether to act by looking at current table contents, and the column widening also checks
 * a marker in AM_GLOBALCONFIG. The two private index methods follow the same marker pattern, under
 * names of their own. Calling the fixes again should therefore skip work that is already recorded
 * as done.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AMServicePackFixes10 {
	
	/**
	 * Holds the database type that chooses between the MySQL and SQL Server branches of
	 * alterAMNetworkInterfaceTableColumnType. Being static, it is shared by all instances, and
	 * fixIssues replaces the "mysql" default before any fix runs.
	 */
	private static String dbServerType = "mysql";
	public AMServicePackFixes10(){
		
	}
	
	
	/**
	 * Each fix catches its own exceptions, so a failure in one still lets the later fixes run.
	 */
	public void fixIssues(){
		
		// This has to come before the column type change, which reads dbServerType.
		dbServerType = System.getProperty("am.dbserver.type");
		
		alterAMNetworkInterfaceTableColumnType();   
		updateSearchDocLinksforWorldMap();
		alterAttributesExtTableForFileMonitor();	//Removing Constraints from the expression column of AM_ATTRIBUTES_EXT. 
	}
	
	/**
	 * Drops the _ndx1 index from every archive table that AM_ATTRIBUTES_EXT lists for attributes
	 * with archiving or reports enabled. The is.reporttable.indexed row in AM_GLOBALCONFIG makes
	 * sure this is done only once.
	 */
	private void dropReportTableIndex(){
		ResultSet rs = null;
		try{
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='is.reporttable.indexed'";
			rs = AMConnectionPool.executeQueryStmt(query);
			// A marker row with any VALUE counts as done, so the method returns without touching
			// any index.
			if(rs.next()){
				AMConnectionPool.closeStatement(rs);
				AMLog.debug("Report tables are indexed properly.");
				return;
			}
			ResultSet rs1 = null;
			ArrayList<String> tableList = new ArrayList<String>();
			try{
				rs1 = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1");
				while(rs1.next()){
					tableList.add(rs1.getString("ARCHIVEDDATA_TABLENAME"));
				}
				// AM_MinMaxAvgData is taken out of the list, so its index is kept.
				tableList.remove("AM_MinMaxAvgData");
				AMLog.debug("dropReportTableIndex tableList is :"+tableList);
				AMLog.debug("dropReportTableIndex tableList size :"+tableList.size());
			}catch(Exception e){
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeStatement(rs1);
			}
			// An empty list drops nothing and writes no marker, so the check runs again on the
			// next call.
			if(!tableList.isEmpty()){
				Statement todelete = null;
				String tableName = null;
				try {
					todelete = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,  ResultSet.CONCUR_UPDATABLE);
					 for(int i=0 ; i < tableList.size(); i++){
						 tableName = tableList.get(i);
						 // The index name is built from the table name; for a table T1 the batch
						 // gets "drop index T1_ndx1 on T1".
						 todelete.addBatch("drop index "+tableName+"_ndx1 on "+tableName);
					 }
					 todelete.executeBatch();		 
				 }catch(BatchUpdateException bue){
					 bue.printStackTrace();
				 }catch(Exception e) {
					 e.printStackTrace();
				 }finally{
					 if(todelete != null){
						 try {
							 todelete.clearBatch();
							 todelete.close();
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 }
				 //INSERT THE GLOBAL CONFIG VALUE
				 try{
					 // Batch errors above are only printed, so the marker is written whether or
					 // not every drop succeeded.
					 AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES ('is.reporttable.indexed','true')");
				 }catch(Exception ee){
					 ee.printStackTrace();
				 }
			}	
		}catch(Exception e){
			// After an unexpected error the marker row is deleted, so the next call starts over.
			e.printStackTrace();
			try{
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='is.reporttable.indexed'");
			}catch(SQLException e1){
				e1.printStackTrace();
			}
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Rebuilds the indexes on Event and Alert once, guarded by the is.alertevent.indexed marker.
	 * It drops eight indexes, recreates two on Event, then makes Event.SOURCE a non-null
	 * varchar(255).
	 */
	private void dropAlertEventTableIndex(){
		ResultSet rs = null;
		try{
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='is.alertevent.indexed'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				AMConnectionPool.closeStatement(rs);
				AMLog.debug("Alert & Event tables are indexed properly.");
				return;
			}
			Statement dropIndexStmt = null; 
			 try{
				 dropIndexStmt = AMConnectionPool.getConnection().createStatement();
				 // All eleven statements go out in one batch. A failure is printed in the catch
				 // below, and the marker is still inserted afterwards.
				 dropIndexStmt.addBatch("drop index Event_ndx on Event");
				 dropIndexStmt.addBatch("drop index Event0_ndx on Event");
				 dropIndexStmt.addBatch("drop index Event1_ndx on Event");
				 dropIndexStmt.addBatch("drop index Event_ndx1 on Event");
				 dropIndexStmt.addBatch("drop index Event_ndx2 on Event");
				 
				 dropIndexStmt.addBatch("drop index Alert0_ndx on Alert");
				 dropIndexStmt.addBatch("drop index Alert1_ndx on Alert");
				 dropIndexStmt.addBatch("drop index Alert_ndx2 on Alert");
				 
				 dropIndexStmt.addBatch("CREATE INDEX Event_ndx1 ON Event(ENTITY)");
				 dropIndexStmt.addBatch("CREATE INDEX Event_ndx ON Event(SOURCE,CATEGORY)");
				 // The type is read from DBQueryUtil.getDBType, not from dbServerType. SQL Server
				 // gets ALTER COLUMN syntax and every other type gets MODIFY.
				 if(DBQueryUtil.getDBType().equals("mssql")){
					 dropIndexStmt.addBatch("ALTER TABLE Event alter column SOURCE varchar(255) not null");
				 }else{
					 dropIndexStmt.addBatch("ALTER TABLE Event Modify SOURCE varchar(255) not null");
				 }
				 dropIndexStmt.executeBatch();
				 dropIndexStmt.clearBatch();
			 }catch(Exception e){
				 e.printStackTrace();
			 }finally{
				 try {
					 if(dropIndexStmt != null){
						 dropIndexStmt.close();
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			try{
				 AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES ('is.alertevent.indexed','true')");
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}catch(Exception ex){
			// Here the exception is not printed. Removing the marker makes the rebuild run again
			// on the next call.
			try{
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='is.alertevent.indexed'");
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	
	
	
	/**
	 * Widens the eight receive and transmit discard and error columns of AM_NETWORKINTERFACE to
	 * BIGINT. It skips the work when the am.host.netinter.col.type.changed.10310 marker is set, or
	 * when DISCARDEDRAW_RX is already bigint.
	 */
	public void alterAMNetworkInterfaceTableColumnType() {
		ResultSet rs = null;
		Statement st = null;
		ArrayList<String> aListConstraName = null;	 
		boolean columnTypeChanged = false;
		try {
			String value = DBUtil.getGlobalConfigValue("am.host.netinter.col.type.changed.10310");
			// A missing or blank value, or the literal text "null", is treated as "false".
			if(value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null")) {
				value = "false";
			}
			if (value.equalsIgnoreCase("false")) {
				try {
					// Only DISCARDEDRAW_RX is checked, and it stands for all eight columns. If it
					// is already bigint, the marker is recorded and nothing is altered.
					rs = AMConnectionPool.executeQueryStmt("SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME='AM_NETWORKINTERFACE' AND COLUMN_NAME='DISCARDEDRAW_RX'");
					if (rs.next()) {	
						String type = rs.getString(1);
						if ("bigint".equalsIgnoreCase(type)) {
							columnTypeChanged = true;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}	
				if (columnTypeChanged) {
					DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310","true");
				}
			} else { 
				// Any marker value other than "false" (ignoring case) counts as done, not only
				// "true".
				columnTypeChanged = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If the type query threw, columnTypeChanged stays false and the alteration is attempted.
		if (columnTypeChanged) {
			return;
		}
		AMLog.debug("SERVER NETWORK INTERFACE COLUMN DATA TYPE CHANGE:START TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
		// Any value other than "mysql" falls through to the SQL Server path below. The MySQL
		// branch returns when it finishes, so that path never runs after it.
		if (dbServerType.equalsIgnoreCase("mysql")) {
			try {			
				st = AMConnectionPool.getConnection().createStatement();		
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDEDRAW_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDED_RX BIGINT");    				
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERRORRAW_RX BIGINT");       
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERROR_RX BIGINT"); 
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDEDRAW_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDED_TX BIGINT");    				
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERRORRAW_TX BIGINT");       
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERROR_TX BIGINT");
				st.executeBatch();    
				// The marker is written only when executeBatch returns without throwing.
				DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310","true");
			}catch(Exception ex) {
				ex.printStackTrace();
			}finally {
				try {
					if(st != null) {
						st.close();
					}
					st = null;
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			AMLog.debug("SERVER NETWORK INTERFACE COLUMN DATA TYPE CHANGE:END TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
			return;
		}
		
		//For mssql ---------------
		String query = "SELECT NAME FROM SYS.DEFAULT_CONSTRAINTS where OBJECT_NAME(PARENT_OBJECT_ID)='AM_NETWORKINTERFACE' AND COL_NAME(PARENT_OBJECT_ID,PARENT_COLUMN_ID) IN ('DISCARDEDRAW_RX','DISCARDED_RX','ERRORRAW_RX','ERROR_RX','DISCARDEDRAW_TX','DISCARDED_TX','ERRORRAW_TX','ERROR_TX')";
		
		// SQL Server rejects altering a column's type while a default constraint is bound to it.
		// The default constraints on the eight columns are therefore looked up by name and dropped
		// first.
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				if (aListConstraName == null) {
					aListConstraName = new ArrayList<String> ();
				}
				aListConstraName.add(rs.getString("NAME"));  
			}
			// With no default constraints found, none are dropped before the columns are altered.
			if (aListConstraName == null) {
				aListConstraName = new ArrayList<String> ();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		try {    			
			StringBuffer queryBuff = new StringBuffer();			
			st = AMConnectionPool.getConnection().createStatement();
			// If the constraint query threw before the list was created, aListConstraName is still
			// null. The size call then throws, and the catch below returns without writing the
			// marker.
			for (int i=0;i<aListConstraName.size();i++) {
				queryBuff.append("ALTER TABLE AM_NETWORKINTERFACE DROP CONSTRAINT").append(" ").append(aListConstraName.get(i));
				st.addBatch(queryBuff.toString());
				// The buffer is cleared after each statement, so the next constraint name is not
				// appended to the previous statement.
				queryBuff.delete(0, queryBuff.length());
			}
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDEDRAW_RX BIGINT");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDED_RX BIGINT");    				
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERRORRAW_RX BIGINT");       
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERROR_RX BIGINT"); 
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDEDRAW_TX BIGINT");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDED_TX BIGINT");    				
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERRORRAW_TX BIGINT");       
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERROR_TX BIGINT");
			// Each column then gets a default of -1 under a fixed constraint name. These
			// statements are queued after the ALTER COLUMN statements in the same batch.
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_RX_RAW DEFAULT -1 FOR DISCARDEDRAW_RX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_RX DEFAULT -1 FOR DISCARDED_RX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_RX_RAW DEFAULT -1 FOR ERRORRAW_RX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_RX DEFAULT -1 FOR ERROR_RX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_TX_RAW DEFAULT -1 FOR DISCARDEDRAW_TX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_TX DEFAULT -1 FOR DISCARDED_TX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_TX_RAW DEFAULT -1 FOR ERRORRAW_TX");
			st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_TX DEFAULT -1 FOR ERROR_TX");		
			st.executeBatch();    
		}catch(Exception ex) {
			ex.printStackTrace();
			return;
		}finally {
			try {
				if(st != null) {
					st.close();
				}
				st = null;
			}catch(Exception ex){
			}
		}
		// The marker is written only after the batch succeeds, so a failure is retried on the next run.
		try {
			DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310","true");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AMLog.debug("SERVER NETWORK INTERFACE COLUMN DATA TYPE CHANGE:END TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));    	
	}
	
	/**
	 * If WorldMap Documentation Link is from Google Map,  update it with the help link
	 */
	public void updateSearchDocLinksforWorldMap() {
		ResultSet rs = null;
		try {
			// The row with LINKID 95 is read first. If it exists, it is rewritten only when its
			// LINK contains "google" (case-sensitive), and any other link is kept. If the row is
			// missing, a whole new row is inserted.
			rs = AMConnectionPool.executeQueryStmt("select LINK from AM_SearchDocLinks where LINKID=95");
			if (rs.next()) {
				String maplink = rs.getString("LINK");
				if (maplink.indexOf("google") != -1) {
					AMConnectionPool.executeUpdateStmt("update AM_SearchDocLinks set LINK='/help/administrative-operation/world-map.html' where LINKID=95");
				}
			} else {
				// The insert lists no column names, so it relies on the table's column order: id,
				// two "Google Map" text values, then the link.
				AMConnectionPool.executeUpdateStmt("insert into AM_SearchDocLinks values (95,'Google Map','Google Map', '/help/administrative-operation/world-map.html')");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(rs!=null)
			AMConnectionPool.closeStatement(rs);
		}
	}
	/**
	 * This method removes the constraint from the expression for the FileMonitor Attribute(Id:6011). 
	 */
	public void alterAttributesExtTableForFileMonitor() {
		ResultSet rs = null;
		try {
			String expression = null;
			rs = AMConnectionPool.executeQueryStmt("Select EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID=6011");
			// An empty EXPRESSION leaves expression null, so the update below runs only when the
			// row holds a non-empty value, and a second call does nothing.
			if (rs.next() && !rs.getString("EXPRESSION").equals("")) {
				expression = rs.getString("EXPRESSION");
			}
			if (expression != null) { //If not equal to null, set expression to "" where attributeid = 6011. 
				AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID=6011");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(rs!=null)
				AMConnectionPool.closeStatement(rs);
		}
	}
}
