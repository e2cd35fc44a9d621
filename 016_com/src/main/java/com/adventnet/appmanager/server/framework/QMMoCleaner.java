/*
 * Looks up the type id for the query monitor type. For each stored query of each such monitor, it
 * builds the name of that query's execution-time resource and finds all managed-object ids with
 * that name. When two or more ids share the name, the whole list is handed to
 * ScheduleScriptDataCollection.deleteScriptRow. One prepared statement is reused for every lookup
 * and closed in the finally block.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;

/**
 * Cleans up QueryMonitor rows in the Database: for each configured query,
 * the rows sharing the same execution time resource name are passed on for deletion
 * when there is more than one.
 */
class QMMoCleaner implements Runnable {
	
	public void run() {
		String typeQry = "select TYPEID from AM_MONITOR_TYPES where TYPENAME='QueryMonitor'";
		ResultSet rsType = null;
		ResultSet rsQueries = null;
		ResultSet rs = null;
		// Stays empty when no type row matches, and the trim check below then skips all cleanup.
		String typeid = "";
		PreparedStatement ps = null;
		StringBuffer todel = new StringBuffer();
		int rowCount = 0;
		
		AMConnectionPool cpool = AMConnectionPool.getInstance();
		try {
			rsType = AMConnectionPool.executeQueryStmt(typeQry);
			if(rsType.next()) {
				typeid = rsType.getString("TYPEID");
			}
			rsType.close();
			System.out.println("QM : Typeid:"+typeid);
			if(!typeid.trim().equals("")) {
				// The args table name is built from the type id; for example, type id 5 reads
				// AM_ARGS_5.
				String qry = "select Queries,RESOURCEID from AM_ARGS_"+typeid;
				rsQueries = AMConnectionPool.executeQueryStmt(qry);
				ps = cpool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? order by RESOURCEID");
				while (rsQueries.next()) {
					String queries = rsQueries.getString("Queries");
					// Each line of Queries is one query; StringTokenizer skips empty tokens, so
					// blank lines produce no lookup.
					StringTokenizer st = new StringTokenizer(queries,"\n");
					String resID = rsQueries.getString("RESOURCEID");
					System.out.println("QM : Checking unwanted entries for the RESOURCEID:"+resID);
					while(st.hasMoreTokens()) {
						String query = st.nextToken();
						// For query " select 1 " and resource 42, the name is Execution
						// Time_select 1_42, then cut to its first 255 characters if longer.
						String resName = "Execution Time_"+query.trim()+"_"+resID;
						if (resName.length() > 255) {
							resName = resName.substring(0,255);
						}
						System.out.println("QM : resName:"+resName);
						ps.setString(1,resName);
						rs = ps.executeQuery();
						rowCount = 0;
						while(rs.next()) {
							rowCount++;
							String resid = rs.getString("RESOURCEID");
							// Ids are joined with ',' so rows 7, 9 and 12 give the single string
							// 7','9','12, in RESOURCEID order.
							if (rowCount > 1) {
								todel.append("','"+resid);
							}
							else {
								todel.append(resid);
							}
						}
						
						rs.close();
						
						System.out.println("QM :  unwanted row count for the query "+query+":"+rowCount);
						
						// A single matching row is left alone; only two or more rows lead to the
						// delete call.
						if(todel !=null && rowCount > 1)
						{ 					
							System.out.println("***************QM Cleanup****************");
							ScheduleScriptDataCollection.deleteScriptRow(todel.toString(), true, typeid,"QueryMonitor","");
							
						}
						// Cleared after every query so ids never carry over to the next name.
						todel.delete(0,todel.length());
						
					}
					
				}
				
				rsQueries.close();
			}
			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// The prepared statement is closed whether or not the loop threw, and any failure to
			// close it is ignored.
			if (ps != null) {
				try {
					ps.close();
				} catch(Exception ex) {
				}
			}
		}
	}

}
