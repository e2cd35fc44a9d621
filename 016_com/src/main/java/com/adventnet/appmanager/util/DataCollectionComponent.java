/*
 * Tracks which components have data collection switched off per resource, as (RESOURCEID,
 * COMPONENTNAME) rows in AM_MONITOR_DISABLECOLLECTION. The enable methods change those rows, and
 * loadComponent copies the whole table into generalTable. getStatusforComponent answers only from
 * that cached map, so a table change is seen only after the next loadComponent.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DataCollectionComponent {
	public static java.util.Hashtable globalTable = new java.util.Hashtable();
	public static java.util.Hashtable generalTable = new java.util.Hashtable();
	
	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public static void enableallComponent(String componentName){
		AMConnectionPool.getInstance();
		String delquery = "DELETE from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME='"+escapeSql(componentName)+"'";
		try{
			AMConnectionPool.executeUpdateStmt(delquery);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	/**
	 * Replaces the component's rows so that afterwards only the listed ids have one; e.g. "101,
	 * 102" gives (101,comp) and (102,comp). A non-numeric id stops adding items, but the rows
	 * batched before it are still executed.
	 */
	public static void enableselectedComponent(String resids, String componentName){
		AMConnectionPool.getInstance();
		PreparedStatement toinsertbat = null;
		String delquery = "DELETE from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME='"+escapeSql(componentName)+"'";
		try{
			AMConnectionPool.executeUpdateStmt(delquery);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			toinsertbat=AMConnectionPool.getConnection().prepareStatement("insert into AM_MONITOR_DISABLECOLLECTION values(?,?)");
			String []items = resids.split(",");
			for(String item: items){
				toinsertbat.setLong(1, Long.parseLong(item.trim()));
				toinsertbat.setString(2, componentName);
				toinsertbat.addBatch();					
			}
		}
		catch(Exception ex1){
			ex1.printStackTrace();
		}
		try{
			toinsertbat.executeBatch();
			toinsertbat.clearBatch();
		}
		catch(Exception ex2){
			ex2.printStackTrace();
		}
		finally{
			try{
				toinsertbat.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public static void loadComponent(){
			try{
				AMConnectionPool.getInstance();
				try{
					// Filled locally and swapped in whole at the end, so readers never see a
					// half-built map and a failed read keeps the old one.
					java.util.Hashtable loadedTable = new java.util.Hashtable();
					ArrayList al = null;
					String query = "select RESOURCEID,COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION order by RESOURCEID";
					ResultSet rs=AMConnectionPool.executeQueryStmt(query);	
					try{
					while(rs.next()){
						// Keys are trimmed ids; each maps to the list of component names stored
						// for it.
						al = (ArrayList)loadedTable.get(rs.getString("RESOURCEID").trim());
						if(al == null){
							al = new ArrayList();
						}
						al.add(rs.getString("COMPONENTNAME"));
						loadedTable.put(rs.getString("RESOURCEID").trim(),al);						
					}
					}finally{
					AMConnectionPool.closeStatement(rs);
					}
					generalTable = loadedTable;
				}catch(Exception e){
					e.printStackTrace();
				}	
				// With Constants.sqlManager set, also loads the Querycount value from
				// AM_GLOBALCONFIG into Constants.querycount.
				if(Constants.sqlManager){
					try{
						String disablequery="select VALUE from AM_GLOBALCONFIG where NAME='Querycount'";
						ResultSet rs=AMConnectionPool.executeQueryStmt(disablequery);	
						if(rs.next()){
							Constants.querycount=rs.getString(1);
						}
						AMConnectionPool.closeStatement(rs);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}catch(Exception ef){
				ef.printStackTrace();
			}
	}
	public static void removeComponent(String resourceid){
		try{
			if(generalTable.containsKey(resourceid)){
				generalTable.remove(resourceid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	/**
	 * Returns false only when the component is listed for the trimmed resource id; an unknown id,
	 * or an error such as a null id, gives true.
	 */
	public boolean getStatusforComponent(String resourceid,String componentname){
		try{
			ArrayList al = (ArrayList)generalTable.get(resourceid.trim());
			if(al != null){
				if(al.contains(componentname)){
					return false;			
				}
			}
			return true;
		}catch(Exception ef){
			ef.printStackTrace();
			return true;
		}
	}
}
