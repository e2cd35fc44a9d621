/*
 * Keeps and queries, per resource, the list of data collection components that are switched off,
 * stored as (RESOURCEID, COMPONENTNAME) rows in AM_MONITOR_DISABLECOLLECTION. The enable methods
 * change only the table. loadComponent reads the whole table into generalTable, which
 * getStatusforComponent consults and removeComponent trims. Table changes therefore reach
 * getStatusforComponent only after loadComponent runs again. Failures are printed and swallowed,
 * so callers get no error signal.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class DataCollectionComponent
{
	
  public static Hashtable globalTable = new Hashtable();
  /**
   * Maps a trimmed RESOURCEID string to an ArrayList of the component names disabled for it;
   * loadComponent replaces it as a whole.
   */
  public static Hashtable generalTable = new Hashtable();
	
	
	public static void enableallComponent(String componentName)
	{
		AMConnectionPool.getInstance();
		// Deletes the component's rows for every resource, re-enabling it everywhere.
		String delquery = "DELETE from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=?";
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getConnection().prepareStatement(delquery);
			ps.setString(1, componentName);
			ps.executeUpdate();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if(ps != null){
				try{
					ps.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	/**
	 * Replaces the disabled set of each listed resource with componentName: all of each resource's
	 * rows are deleted first, then every resource/component pair is inserted. Example: resids
	 * "101,102" with componentName "A,B" deletes both resources' rows and inserts (101,A),
	 * (101,B), (102,A) and (102,B). An empty componentName only deletes, which re-enables
	 * everything for those resources.
	 */
	public static void enableselectedComponent(String resids, String componentName) {
		PreparedStatement sts = null;
		PreparedStatement stms = null;
		String delquery = "DELETE from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=?";
		String[] resources = componentName.split(",");
		try {
			stms = AMConnectionPool.getConnection().prepareStatement(delquery);
			String[] ids = resids.split(",");
			for (String currentId : ids) {
				// Delete ids are bound as untrimmed strings, while the inserts below trim them and
				// parse them as longs.
				stms.setString(1, currentId);
				stms.addBatch();
			}
			try {
				stms.executeBatch();
				stms.clearBatch();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					stms.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The insert has no column list, so its two values bind in the table's own column order.
		if (!componentName.equals("")) {
			try {
				sts = AMConnectionPool.getConnection().prepareStatement(
						"insert into AM_MONITOR_DISABLECOLLECTION values(?,?)");

				String[] idsnew = resids.split(",");
				for (String currentId : idsnew) {
					for (String resource : resources) {
						sts.setLong(1, Long.parseLong(currentId.trim()));
						sts.setString(2, resource);
						sts.addBatch();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				sts.executeBatch();
				sts.clearBatch();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					sts.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
    
	}
	
	

	public static void loadComponent()
	{
		
		ArrayList al = null;
		
		try{
			AMConnectionPool.getInstance();
			try{
                // The map is built locally and assigned at the end, so readers see either the old
                // map or the complete new one. A failed query keeps the old map.
                Hashtable loadedTable = new Hashtable();
                String query = "select RESOURCEID,COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION order by RESOURCEID";
                ResultSet rs = AMConnectionPool.executeQueryStmt(query);
                try {
                while (rs.next()) {
                	al = (ArrayList)loadedTable.get(rs.getString("RESOURCEID").trim());
                	if(al==null)al = new ArrayList();
                	al.add(rs.getString("COMPONENTNAME"));
                    // Each row's name is appended to its resource's list, so a component listed
                    // twice appears twice.
                    loadedTable.put(rs.getString("RESOURCEID").trim(), al);
                    
                }
                } finally {
                AMConnectionPool.closeStatement(rs);
                }
                generalTable = loadedTable;
            }catch (Exception e) {
                e.printStackTrace();
            }
			
			// Also refreshes Constants.querycount from the Querycount entry of AM_GLOBALCONFIG,
			// when one exists.
			if(Constants.sqlManager){
	      		try{
	      			String disablequery = "select VALUE from AM_GLOBALCONFIG where NAME='Querycount'";
	                ResultSet rs = AMConnectionPool.executeQueryStmt(disablequery);
	                if(rs.next()){
	                	Constants.querycount = rs.getString(1);
	                }
	                AMConnectionPool.closeStatement(rs);
	            }catch (Exception exc){
	            	exc.printStackTrace();
	            }
	      	}
			
			
		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
	}
	
	/**
	 * Drops only the cached entry; the rows stay in the table, and the resource counts as fully
	 * enabled until the next load.
	 */
	public static void removeComponent(String resourceid)
	{
		try{
			if(generalTable.containsKey(resourceid))
				generalTable.remove(resourceid);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns false only when the component is listed as disabled for the resource; an unknown
	 * resource, or an error such as a null resourceid, yields true. Component names must match
	 * exactly, including case.
	 */
	public boolean getStatusforComponent(String resourceid,String componentname)
	{
				ArrayList al = null;
				try{
					if((al = (ArrayList)generalTable.get(resourceid.trim()))!=null && al.contains(componentname)){
						return false;
					}
											
				}catch(Exception ef)
				{
					ef.printStackTrace();
				}
			
				return true;
	}
}
