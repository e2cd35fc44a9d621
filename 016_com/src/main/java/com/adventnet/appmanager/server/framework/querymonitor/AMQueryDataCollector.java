/*
 * Runs a monitor's SQL queries against a remote database over JDBC and builds a text report of
 * each query's rows, execution time and status flags. callMain splits the "Queries" property on
 * newlines and runs at most five, allowing only SELECT (and SHOW for MySQL), handing each to
 * getQryOutput. getQryOutput executes one query, writes its rows between "<--table NAME starts-->"
 * markers, checks the result against the table's primary column in AM_SCRIPT_TABLES, and records
 * the query in AM_QUERY_EXETIME_MAPPER. A static map keyed by resource id caches each query's
 * table mapping and is reloaded before the loop and after every query, while the errorMsg field
 * carries error text between calls on the same instance.
 */
package com.adventnet.appmanager.server.framework.querymonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class AMQueryDataCollector implements CustomDCInf {
	/**
	 * Error text shared by callMain and getQryOutput on one instance; getQryOutput appends to it
	 * on failure, clears it when the primary column is found, and callMain reports it once more
	 * after the loop when it is not blank.
	 */
	private String errorMsg = "";
	/**
	 * Static and shared by every instance: resource id mapped to a map of query text to a
	 * two-element list of table name and table id, as loaded by updateGlobalQueryDetails.
	 */
	private static HashMap queryTableDetails = new HashMap();
	/**
	 * Parsed once per instance; Integer.parseInt throws NumberFormatException if the configured
	 * value is not numeric, so construction fails in that case.
	 */
	private int rowCount = Integer.parseInt(AMAutomaticPortChanger.getRowCount());
	/**
	 * Replaced with the configured query timeout at the start of each getQryOutput call.
	 */
	private int timeout = 60;//holds the query timeout for queries to execute

	/**
	 * To get the data for the resources using jdbc from other database resources
	 */
	public String callMain(java.util.Properties dbData)
	{
		String dbType = dbData.getProperty("Database");
		String url = "";
		String username = "";
		String password = "";
		String port = dbData.getProperty("Port");
		String hostname = dbData.getProperty("Host Name");
		String db = dbData.getProperty("Database Name");
		String resourceid = dbData.getProperty("resourceid");
		String dbservername = "";
		// Stays "0" unless the connection attempt reports an error, in which case it becomes "1"
		// and the error text goes into script_message.
		String qryAvailability = "0";
		String qryMessage = "";

		StringBuffer output = new StringBuffer();
		StringBuffer exeOutput = new StringBuffer();

		Connection con = null;
		long rtt = 0;
		long startTime = System.currentTimeMillis();
		long endTime = 0;

		String dcType = "";
		String dcMessage = "";
	  AMConnectionPool connectionPool = AMConnectionPool.getInstance();
		Hashtable connectionHash = new Hashtable();

		try
		{
			String query = (String) dbData.getProperty("Queries");

			PreparedStatement ps = null;
			ArrayList al = new ArrayList();
			// Reloads this resource's query-to-table mapping from the database so the lookups
			// below see rows written by earlier runs.
			updateGlobalQueryDetails(resourceid);
			//this code has been added to get the primarykeys for script monitors
			HashMap tableDetails = (HashMap)queryTableDetails.get(resourceid);
			Properties db_con   = QueryUtil.getConnection(dbData);
			// A non-empty "error" property means no connection was made; otherwise the Connection
			// object is taken from the "connection" key.
			if(db_con.getProperty("error") != null && !db_con.getProperty("error").equals(""))
			{
				String qry = "";
				qryAvailability = "1";
				qryMessage = db_con.getProperty("error");
				// Even without a connection, every query gets a row in the timing table with "-"
				// as its time, so the report keeps one row per configured query.
				StringTokenizer stQuery = new StringTokenizer(query,"\n");
				exeOutput.append("<--table Execution Time starts-->\n");
				exeOutput.append("Queries|Execution Time\n");
				while(stQuery.hasMoreTokens())
				{
					qry = stQuery.nextToken();
					if(qry.charAt(0) == ' ')
						qry = qry.substring(1);
					exeOutput.append(qry+"|"+"-\n");
				}
				exeOutput.append("<--table Execution Time ends-->\n");
			}
			else
			{
				con   = (Connection)db_con.get("connection");
			}
			// 1-based position of the current query, used as the suffix of each "statusN" key;
			// after the loop it is one past the last query handled.
			int z = 1;

			if(con != null)
			{
				String qry = "";
				String results = dbData.getProperty("Show Query Output");
				try
				{
					String line = null;
					StringTokenizer st = new StringTokenizer(query,"\n");
					exeOutput.append("<--table Execution Time starts-->\n");
					exeOutput.append("Queries|Execution Time\n");
					int queryid = 0;
					Connection con1 = AMConnectionPool.getConnection();
					String tName = "-";//No I18N

					StringBuffer qryOutput = new StringBuffer();

					while(st.hasMoreTokens())
					{

						// Checked before the next token is read, so the sixth query stops the loop
						// with an information message and is neither run nor listed.
						if(z > 5)
						{
							dcType = "information";
							dcMessage = "You can monitor only 5 queries per monitor.";
							exeOutput.append("\ncustom_dc_error_code="+dcType+"\ncustom_dc_error_message="+dcMessage+"\n");
							break;
						}

						qry = st.nextToken();
						qryOutput = new StringBuffer();

						// Only one leading space is removed here; StringTokenizer never yields an
						// empty token, so charAt(0) always has a character to read.
						if(qry.charAt(0) == ' ')
							qry = qry.substring(1);

						// tName is reset for each query and replaced only when a mapping exists
						// for this query text.
						tName = "-";//No I18N
						// Looked up again for each query because getQryOutput reloads the static
						// map after every query it runs.
						tableDetails = (HashMap)queryTableDetails.get(resourceid);
						if(tableDetails != null){
							if(tableDetails.get(qry.trim()) != null){
							System.out.println("the tableDetails in loop:"+tableDetails);
							ArrayList tblInfo = (ArrayList)tableDetails.get(qry.trim());
							tName = (String)tblInfo.get(0);
							System.out.println("the tname for output:"+tName);
							}

						}
						// The first whitespace-separated word of the query decides whether it runs.
						String slt = qry.trim().split("\\s+")[0];
						System.out.println("the dbType:"+dbType);
						// For example "  show tables" passes for MySQL but is rejected for any
						// other type; a rejected query leaves qryOutput empty and only extends
						// errorMsg.
						if(dbType.equalsIgnoreCase("Mysql"))
						{
							if((slt.trim().equalsIgnoreCase("select")) || (slt.trim().equalsIgnoreCase("show")))
								qryOutput = getQryOutput(qry,dbType,con,z,results,resourceid,startTime,tName,query);

							else
								errorMsg ="status"+z+"=Not Executed\ncustom_dc_error_code=error\ncustom_dc_error_message="+errorMsg+"Got <b> Only select query is allowed </b> for the query "+qry;

						}
						else
						{
							if(slt.trim().equalsIgnoreCase("select"))
								qryOutput = getQryOutput(qry,dbType,con,z,results,resourceid,startTime,tName,query);
							else
								errorMsg ="status"+z+"=Not Executed\ncustom_dc_error_code=error\ncustom_dc_error_message="+errorMsg+"Got <b> Only select query is allowed </b> for the query "+qry;

						}


						// Each query's block is followed by a newline; a rejected query
						// contributes an empty line.
						output.append(qryOutput+"\n");

						// The time is the text between "Execution Time1=" (16 characters including
						// the equals sign) and the last "status" key; for "Execution
						// Time1=12\nstatus1=Executed" this yields "12".
						if(qryOutput.indexOf("Execution Time1") != -1)
						exeOutput.append(qry.trim()+"|"+qryOutput.substring(qryOutput.indexOf("Execution Time1")+16, qryOutput.lastIndexOf("status")).trim()+"\n");
						else
						exeOutput.append(qry.trim()+"|"+"Not Executed\n");

						z++;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				exeOutput.append("<--table Execution Time ends-->\n");
			}
			// errorMsg may hold text from a rejected query or a failed execution, so one extra
			// "Not Executed" status is added using z, the position after the last query handled.
			if(! errorMsg.trim().equals(""))
			{
				exeOutput.append("status"+z+"=Not Executed\ncustom_dc_error_code=error\ncustom_dc_error_message="+errorMsg+"\n");
			}
			// Availability and message are always the last two keys, whether or not a connection
			// was made.
			exeOutput.append("\nscript_availability="+qryAvailability+"\nscript_message="+qryMessage);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Only the remote monitored-database connection is closed here.
			if( con != null)
			{
				try
				{
					con.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		// Final report: the per-query blocks first, then the execution-time table and status keys.
		output.append(exeOutput);
		return new String(output);
	}

	/**
	 * To get the output of the query return with the dc time and column names
	 * @return A stringBuffer with the output.
	 */
	public StringBuffer getQryOutput(String qry,String dbType,Connection dbCon,int z,String results,String resourceid,long dcStartTime,String tableName,String query)
	{
		StringBuffer qryOutput = new StringBuffer();
	  AMConnectionPool connectionPool = AMConnectionPool.getInstance();
		HashMap tableInfo = new HashMap();
	  String exeTime="";
	  int childid = 0;
	  AMThresholdApplier amApply = new AMThresholdApplier();
		int availability = 1;//Available
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		//This code is added to check whether uniqe key should be present in the query
		boolean isPresent = false;
		boolean formAttributes = false;
		Collection qryDetails = null;
		int tableid = -1;
		int counter = 0;

		HashMap primaryKey_Id = new HashMap();
		try
		{
			timeout = AMAutomaticPortChanger.getQueryTimeout();
			// A scrollable result set is needed because the row count below is taken with first()
			// and last(); DB2 gets an insensitive scroll type instead.
			Statement stmt = dbCon.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			if(dbType.equalsIgnoreCase("DB2"))
				stmt = dbCon.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// No query timeout is set for Postgres; every other type uses the configured value.
			if(!dbType.equals("Postgres"))
					stmt.setQueryTimeout(timeout);
			// The fetched rows are capped at the configured row count, or 50 when that count is
			// zero or negative.
			if(rowCount > 0 )
				stmt.setMaxRows(rowCount);
			else
				stmt.setMaxRows(50);

			ResultSet rsQry = null;
			ResultSetMetaData metaData = null;
			String status = "Executed";
			String error = "";
			String primary = "";
			int j = 1;

			String slt = qry.trim().split("\\s+")[0];
			// On failure the method returns at once with an empty execution time and a "Not
			// Executed" status, so neither the mapper table nor the cached mapping is updated for
			// that query.
			try
    	{
    			long startTime = System.currentTimeMillis();
    			rsQry = stmt.executeQuery(qry);
    			long endTime = System.currentTimeMillis();
    			exeTime = String.valueOf(endTime - startTime);
    	}
    	catch(Exception ex)
  		{
  			ex.printStackTrace();
  			status = "Not Executed";
  		  errorMsg = errorMsg + " - " + "Got <b>"+ex.getMessage()+"</b> for the query "+qry;
  		  availability = 0;
  		  qryOutput.append("Execution Time1="+exeTime+"\n");
  			qryOutput.append("status"+z+"="+status+"\ncustom_dc_error_code=error\ncustom_dc_error_message="+errorMsg);
  			return qryOutput;
  		}

	  	// When output is not requested, no rows or table markers are written, but the execution
	  	// time, status and mapper update below still happen.
	  	if(results.equals("yes")) // Condition for getting the query results when Show Query Output is Yes.
	  	{
	  		metaData = rsQry.getMetaData();
	  		String temp = "";
	  		// The table name is worked out only when no stored mapping exists for this query text;
	  		// a mapped name is used as given.
	  		if(tableName.equals("-"))
	  		{
		  	  	// tableName starts as "-", so each new non-empty table name from the metadata is
		  	  	// appended with "|"; columns from t1, t1, t2 give "-|t1|t2".
		  	  	for(int k = 1; k <= metaData.getColumnCount(); k++)
		  	  	{
		  	  		if(!tableName.equals(""))
		  	  		{
		  	  			if((!(metaData.getTableName(k).equals(""))) && (! temp.trim().equals(metaData.getTableName(k).trim())))
		  	  			{
		  	  				tableName = tableName+"|"+metaData.getTableName(k);
		  	  				temp = metaData.getTableName(k);
		  	  			}
		  	  		}
		  	  		else
		  	  		{
		  	  			tableName = metaData.getTableName(k);
		  	  			temp = metaData.getTableName(k);
		  	  		}

		  	  	}

				// "-" left unchanged means the metadata gave no table names, so the name is taken
				// from the query text instead.
				if(tableName.equals("-"))
	  	  			tableName = "";

                //Table name added manually
	  	  		if(tableName.trim().equals("")) {
	  	  		// The "from" keyword is found in any case. If it is missing, indexOf gives -1 and the text
	  	  		// from index 4 on is taken. A comma list such as "a,b" becomes "a|b".
	  	  		tableName = qry.substring(qry.toLowerCase().indexOf("from")+5);
	  	  		// Keeps the text only up to the first space, so "from emp e where x" yields "emp"
	  	  		// and "from a,b where x" yields "a,b".
	  	  		if(tableName.indexOf(" ") != -1)
	  	  			tableName = tableName.substring(0,tableName.indexOf(" "));

	  	  		StringTokenizer st = new StringTokenizer(tableName,",");
	  	  		String tname = "";
	  	  		while(st.hasMoreTokens())
	  	  		{
	  	  			if(tname.trim().equals(""))
	  	  				tname = st.nextToken();
	  	  			else
	  	  				tname = tname+"|"+st.nextToken();

	  	  		}
	  	  		tableName = tname;

            }
	  	  	// Removes the leading "-|" left by the metadata loop, turning "-|t1|t2" into "t1|t2".
	  	  	if((tableName != null) && (tableName.indexOf("|") == 1))
	  		{
				tableName = tableName.substring(2);
	  		}
			// Holds entries only when the cached mapping is missing or its size differs from the
			// query count; otherwise it is empty and primaryKey_Id below is null.
			tableInfo = updateTableInfo(query,resourceid);
			primaryKey_Id = (HashMap)tableInfo.get(tableName);
			System.out.println("the prmaryKey_Id:"+primaryKey_Id);
			Set tables = tableInfo.keySet();
			Iterator itr = tables.iterator();
			// Counts stored table names equal to tableName, also counting a longer name that
			// contains it once its last character is dropped; with tableName "emp", keys "emp" and
			// "emp1" both count, giving 2.
			while(itr.hasNext()) {
				String table_exists = (String)itr.next();
				if((table_exists.contains(tableName)) && (!(tableName.length() == table_exists.length())) ) {
					table_exists = table_exists.substring(0,table_exists.length()-1);
				}
				System.out.println("the table_exists:"+table_exists);
				if(tableName.equals(table_exists)) {
					counter++;
				}
			}
			// If the static map has no entry for this resource, the cast call throws, the
			// exception is printed and qryDetails stays null.
			try{
			qryDetails = ((HashMap)(queryTableDetails.get(resourceid))).values();
			}catch(Exception ex){
			ex.printStackTrace();
			}
			System.out.println("the qryDetails:"+qryDetails);
			// formAttributes is set when any cached query already maps to this table name.
			if(qryDetails != null && qryDetails.size()>0) {
				Iterator itr1 = qryDetails.iterator();
				while(itr1.hasNext()) {
					ArrayList val = (ArrayList)itr1.next();
					if(val.contains(tableName)) {
						formAttributes = true;
						break;
					}
				}
			}
			// A table name that is already stored and already mapped gets the counter as suffix,
			// so "emp" with counter 1 becomes "emp1" and attributes are inserted under that name.
			if((primaryKey_Id != null) && (counter >= 1) && formAttributes) {
				QueryUtil.insertTableAttributes(qry,dbType,dbCon,NewMonitorUtil.getBaseId("QueryMonitor"),Integer.parseInt(resourceid), null,false,tableName+counter);//No I18N
				tableName = tableName+counter;
			}
			else if(primaryKey_Id != null)
			{
			// Otherwise the existing table id is reused; tableid stays -1 when primaryKey_Id is
			// null.
			primaryKey_Id = (HashMap)tableInfo.get(tableName);
			System.out.println("the primaryKey_Id:"+primaryKey_Id);
			String db_tableId = (String)primaryKey_Id.get("tableId");
			tableid = Integer.parseInt(db_tableId);
			QueryUtil.deleteDupAttributes();//This is to hardcode the values after deleting attributes
			}
	  	}

			qryOutput.append("<--table "+tableName+" starts-->\n");
			String tableOutput = "";

			// Header row of column names separated by "|", ending with a newline rather than a
			// separator.
			for(int i=1;i<=metaData.getColumnCount();i++)
			{
				if(metaData.getColumnCount() != i)
					tableOutput = tableOutput+metaData.getColumnName(i)+"|";
				else
					tableOutput = tableOutput+metaData.getColumnName(i)+"\n";
			}
			//Get column values into the query Output
			while(rsQry.next())
			{
				for(int i=1;i<=metaData.getColumnCount();i++)
				{
					try
					{
						String colOutput = "NA";
						if(rsQry.getString(i) != null && !rsQry.getString(i).trim().equals(""))
							colOutput = rsQry.getString(i);
						tableOutput = tableOutput+colOutput+"|";
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				tableOutput = tableOutput+"\n";
			}

			// last() then getRow() gives the row count, which the row cap set above limits to at
			// most rowCount, or 50.
			rsQry.first();
			rsQry.last();
			int count = rsQry.getRow();

			// This text is stored in the ERROR column of the mapper row; when empty it is stored
			// as "-".
			if(count >= 50)
			{
				error = "The query has more than 50 rows.";
			}
			rsQry.close();

			qryOutput.append(tableOutput);
			qryOutput.append("<--table "+tableName+" ends-->\n");

		//Check whether the primary column of the table is part of the query output
				String primary_key = "SELECT PRIMARY_COLUMN from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?";
				String primCol = "";
			// When several rows match, primCol keeps the last one; on failure it stays empty and
			// no column can match.
			try{
				PreparedStatement psPrim = AMConnectionPool.getConnection().prepareStatement(primary_key);
				psPrim.setInt(1, Integer.parseInt(resourceid));
				psPrim.setString(2, tableName.trim());
				ResultSet rsPrim = psPrim.executeQuery();
				while(rsPrim.next()){
				primCol = rsPrim.getString("PRIMARY_COLUMN");
				}
				rsPrim.close();
				psPrim.close();
			}catch(Exception ex){
			ex.printStackTrace();
			}
				System.out.println("the primCol:"+primCol);
				for(int i=1;i<=metaData.getColumnCount();i++)
				{
					System.out.println("the col:"+metaData.getColumnName(i));
					// The column name must equal the primary column, or one of the primary
					// columns that a "#" joins. primCol holds the value from the last matching row only.
					if(java.util.Arrays.asList(primCol.split("#")).contains(metaData.getColumnName(i))){
					isPresent = true;
					}
				}
				String errorCode = "";
				// A found primary column clears errorMsg, dropping error text gathered from
				// earlier queries in this run.
				if(isPresent) {
					errorMsg = "";
				}
				else {
					errorMsg = FormatUtil.getString("am.webclient.querymonitor.message.primkey", new String[]{tableName});
					errorCode = "error";
					qryOutput.append("custom_dc_error_code="+errorCode+"\ncustom_dc_error_message="+errorMsg+"\n");
				}

				status = "Executed";
	  	}
	  	// callMain reads these two keys to fill its timing table, so they must come after the
	  	// table block.
	  	qryOutput.append("Execution Time1="+exeTime+"\n");
	  	qryOutput.append("status"+z+"="+status);
        ps = AMConnectionPool.getConnection().prepareStatement("select ROWID,TABLEID from AM_QUERY_EXETIME_MAPPER where RESOURCEID=? and QUERY=?");
			  System.out.println("the checkQry:"+"select ROWID,TABLEID from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid+" and QUERY='"+qry.trim()+"'");
			  // For an MSSQL backend the query text is compared with LIKE after a cast to text
			  // instead of plain equality.
			  if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")){
				  ps = AMConnectionPool.getConnection().prepareStatement("select ROWID,TABLEID from AM_QUERY_EXETIME_MAPPER where RESOURCEID=? and QUERY like CAST(? as text)");//No I18N
			  }
	        ps.setLong(1,Long.parseLong(resourceid));
	        ps.setString(2, qry.trim());
			ResultSet rsAtt = null;
        	try {
				try
				{
					rsAtt = ps.executeQuery();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				String rowid = "";
				int tabId = -1;
				// An existing mapper row only has its error updated, and its table id is filled in
				// only when it is still -1 and a table id was found for this run.
				if(rsAtt.next())
				{
					rowid = rsAtt.getString("ROWID");
					tabId = rsAtt.getInt("TABLEID");
					if(error.trim().equals(""))
					error = "-";
                    System.out.println("the tableid in updation:"+tableid);
					if(tabId == -1 && tableid != -1)
					{
						ps2 = AMConnectionPool.getConnection().prepareStatement("update AM_QUERY_EXETIME_MAPPER set ERROR=?,TABLEID=? where ROWID=?");
						ps2.setString(1,error);
						ps2.setInt(2, tableid);
						ps2.setInt(3, Integer.parseInt(rowid));
					}
					else
					{
						ps2 = AMConnectionPool.getConnection().prepareStatement("update AM_QUERY_EXETIME_MAPPER set ERROR=? where ROWID=?");
						ps2.setString(1,error);
						ps2.setInt(2, Integer.parseInt(rowid));
					}
					ps2.executeUpdate();
				}
                else
                {
					// A new query gets its row id from QueryUtil; any stale mapper row with that
					// id for the resource is deleted first so the insert below does not duplicate
					// it.
					rowid = String.valueOf(QueryUtil.getRowResid(qry.trim(),"Execution Time", Integer.parseInt(resourceid),5006, tableid));
                    System.out.println("the tableid in inserting:"+tableid);
					try{
					PreparedStatement psDel = AMConnectionPool.getConnection().prepareStatement("delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID=? and ROWID=?");
					psDel.setInt(1, Integer.parseInt(resourceid));
					psDel.setInt(2, Integer.parseInt(rowid));
					psDel.executeUpdate();
					psDel.close();
					}catch(Exception ex){

					ex.printStackTrace();
					}
					ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (ID,QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?,?)");
					ps1.setInt(1, DBQueryUtil.getIncrementedID("ID", "AM_QUERY_EXETIME_MAPPER"));
					ps1.setString(2,qry.trim());
					ps1.setInt(3, Integer.parseInt(resourceid));
					ps1.setInt(4, Integer.parseInt(rowid));
					ps1.setString(5,error);
					ps1.setInt(6, tableid);
					try
					{
						ps1.executeUpdate();
					}
					catch(Exception ex1)
					{
						ex1.printStackTrace();
					}
				}
				if(rsAtt!=null){rsAtt.close();}
			}
			catch(Exception sqlex)
			{
				sqlex.printStackTrace();
			}
			stmt.close();
	}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		finally
		{
			try
			{

				if(ps != null)
					ps.close();

				if(ps1 != null)
					ps1.close();
				if(ps2 != null)
					ps2.close();

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Reloads the mapping so the next query in callMain sees the row just inserted or updated.
		updateGlobalQueryDetails(resourceid);
		return qryOutput;
	}
	/**
	 * This code is used to check the authentication in the property page.
	 */


	public Properties CheckAuthentication(Properties dbData)
	{
		// Returns QueryUtil's connection result as is: callMain treats a non-empty "error"
		// property as failure and otherwise reads the Connection from "connection".
		Properties status = new Properties();
		Connection con    = null;
		status = QueryUtil.getConnection(dbData);
		return status;
	}

	/**
	 * Replaces this resource's entry in the static map with a fresh map of query text to table
	 * name and table id, joined on TABLEID for the script id; when two rows share a query text the
	 * later one wins, and on any exception the old entry is kept.
	 */
	private void updateGlobalQueryDetails(String resourceid){
		String qry = "select tablename,AM_SCRIPT_TABLES.tableid,query from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER where AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and SCRIPTID=?";//query execution time and query-table mapping
		System.out.println("the global query:"+qry);
		AMConnectionPool connectionPool = AMConnectionPool.getInstance();
		ResultSet rs =  null;
		HashMap tableDetails = new HashMap();
		try{
		PreparedStatement psGlobal = AMConnectionPool.getConnection().prepareStatement(qry);
		psGlobal.setInt(1, Integer.parseInt(resourceid));
		rs = psGlobal.executeQuery();
		while(rs.next()){
			ArrayList details = new ArrayList();
			details.add(rs.getString("tablename"));//No I18N
			details.add(rs.getString("tableid"));//No I18N
			tableDetails.put(rs.getString("query"),details);//No I18N
		}
		rs.close();
		psGlobal.close();

		queryTableDetails.put(resourceid,tableDetails);
		System.out.println("the global querydetails:"+queryTableDetails);
		}catch(Exception ex){

		}

	}
	/**
	 * Loads table name to primary column and table id for the script only when the cached mapping
	 * is missing or holds a different number of queries than the newline-separated list; otherwise
	 * it returns an empty map, and a repeated table name keeps its last row.
	 */
	private HashMap updateTableInfo(String query,String resourceid){
			AMConnectionPool connectionPool = AMConnectionPool.getInstance();
			ArrayList queries = new ArrayList();
			HashMap tableInfo = new HashMap();//HashMap to hold tablename with its primary key and table id
			HashMap tableDetails = (HashMap)queryTableDetails.get(resourceid);

			StringTokenizer stQry = new StringTokenizer(query,"\n");
			while(stQry.hasMoreTokens())
			{
					String qry = stQry.nextToken();
					queries.add(qry);  //holds the queries of the monitor
			}

		if((tableDetails == null) || (tableDetails.size() != queries.size())) {
 			String tableQry = "select TABLENAME,TABLEID,PRIMARY_COLUMN from AM_SCRIPT_TABLES where SCRIPTID=?";	//To check whether primary attribute is present in the query output
 			ResultSet rsTableInfo = null;
			try{
			PreparedStatement psTableInfo = AMConnectionPool.getConnection().prepareStatement(tableQry);
			psTableInfo.setInt(1, Integer.parseInt(resourceid));
			rsTableInfo = psTableInfo.executeQuery();
			while(rsTableInfo.next()){
				HashMap tableName_ID = new HashMap();
				tableName_ID.put("primaryKey",rsTableInfo.getString("PRIMARY_COLUMN"));//No I18N
				tableName_ID.put("tableId",rsTableInfo.getString("TABLEID"));

				tableInfo.put(rsTableInfo.getString("TABLENAME"),tableName_ID);
			}
			rsTableInfo.close();
			psTableInfo.close();
		}catch(Exception ex){
			ex.printStackTrace();
           }
		}
		return tableInfo;
    }



}
