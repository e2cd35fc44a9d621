/*
 * Builds an IN condition for a column over a list of IDs, switching strategy at MAX_PARAMS. Up to
 * that size it appends the prepared-statement placeholder form from DBQueryUtil, and the caller
 * binds the values. Above it, it creates a temporary table on the builder's own connection,
 * inserts the IDs in batches of 500 and returns a subquery over that table. The table belongs to
 * that connection's session, so the query must run on the same connection, and dropTempTable
 * afterwards removes the table.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SqlInConditionBuilder {
	private String tempTableName;
	/**
	 * Lists longer than this, for example 2001 IDs, go through the temporary table; 2000 or fewer
	 * use placeholders.
	 */
	public static final long MAX_PARAMS = 2000;
	private Connection connection = null;
	/**
	 * If the pool throws, connection stays null, the temp-table path later fails, and getCondition
	 * then returns null.
	 */
	public SqlInConditionBuilder(){
		try {
			this.connection = AMConnectionPool.getConnection();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

    public SqlInConditionBuilder(Connection connection){
        try {
            this.connection = connection;
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns null when anything fails. Each large call creates a new table and overwrites
	 * tempTableName, so dropTempTable only removes the most recent one.
	 */
	public String getCondition(String conditionColumnName, List resourceIDs) {
		String condition = null;
		try {
			long numberOfParams = resourceIDs.size();
			if (numberOfParams > MAX_PARAMS) {
				createTempTable();
				insertIntoTempTable(resourceIDs);
				condition = conditionColumnName + " IN (SELECT RESOURCEID FROM "
						+ tempTableName 
						+ ")";
			
			} else {
				condition = conditionColumnName
						+ DBQueryUtil.getInPreparedStmt(resourceIDs.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return condition;

	}
	/**
	 * Flushes after every 500th value and after the last one: 1200 values run three INSERTs of
	 * 500, 500 and 200 rows. Each value goes through Long.parseLong of its toString, so a
	 * non-numeric entry throws NumberFormatException and rows from earlier batches stay inserted.
	 */
	private  void  insertIntoTempTable(List values) throws Exception {
	    StringBuilder insertQuery = new StringBuilder()
	            .append("INSERT INTO ")
	            .append(tempTableName)
	            .append(" VALUES ");
	    PreparedStatement ps=null;
	    try{
	    for(int i=0 ; i<values.size(); i++){
	    	insertQuery.append("("+Long.parseLong(values.get(i).toString())+")");
	    	if(((i+1)%500)!=0 && i!=(values.size()-1)){
	    		insertQuery.append(", ");
	    	}else{
	    		try{
					ps = connection.prepareStatement(insertQuery.toString());
					ps.executeUpdate();
					// The builder is reset to the bare INSERT prefix so the next batch does not
					// resend rows already inserted.
					insertQuery.setLength(0);
					insertQuery.append("INSERT INTO ")
					.append(tempTableName)
					.append(" VALUES ");
	    	    }catch(Exception e){
					e.printStackTrace();
					throw e;
				}finally{
				     AMConnectionPool.closePreparedStatement(ps);
				}
	    	}
	    }
	    }catch (Exception e){
	        e.printStackTrace();
	        throw e;
	    }finally{
	    	AMConnectionPool.closePreparedStatement(ps);

	    }
	}

    private  void createTempTable() throws Exception {
		Statement statement = null;
		try {
			// The current time plus this instance's hash code keeps names distinct across calls
			// and builders. On SQL Server a "#" prefix with plain CREATE TABLE makes a session
			// temporary table; other databases get CREATE TEMP TABLE.
			String tempTable = "TEMP_TABLE_" +System.currentTimeMillis()+"_"+hashCode();
			StringBuilder createTableQuery = new StringBuilder()
					.append("CREATE TEMP TABLE ")
					.append(tempTable)
					.append(" ( RESOURCEID BIGINT )");
			if(DBQueryUtil.isMssql()) {
				tempTable = "#"+tempTable;
				createTableQuery.setLength(0);
				createTableQuery = new StringBuilder()
						.append("CREATE TABLE ")
						.append(tempTable)
						.append(" ( RESOURCEID BIGINT )");
			}
			statement = connection.createStatement();
			statement.execute(createTableQuery.toString());
			// Set only after the CREATE succeeds, so a failed creation leaves the previous name in
			// place.
			this.tempTableName = tempTable;
		} catch (Exception e) {
			AMLog.debug("Exception in creating temp table" + e);
			throw e;
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Does nothing when no table was ever created; an SQLException from the DROP is logged and not
	 * rethrown.
	 */
	public void dropTempTable() {
		PreparedStatement ps = null;
		try {
			if(tempTableName!=null) {
	            String dropTableQuery = "DROP TABLE IF EXISTS "+ tempTableName;
				ps = connection.prepareStatement(dropTableQuery);
				ps.executeUpdate();
	        }
		} catch (SQLException e) {
			AMLog.debug("Exception in dropping temp table" + e);
		} finally {
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
