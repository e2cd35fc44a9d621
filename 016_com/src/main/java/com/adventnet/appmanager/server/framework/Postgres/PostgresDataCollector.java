/*
 * Collects one sample of PostgreSQL server metrics per call and returns it as newline-separated
 * key=value text, followed by a per-database size table between marker lines. callMain first calls
 * CheckAuthentication, which opens and times a JDBC connection, writes availability and error text
 * into the passed properties on failure, and hands the connection back through the instance field
 * connection. callMain then runs a series of statistics and catalog queries on one Statement, each
 * in its own try block, so a failed query drops only its own keys. Cumulative counters and the
 * collection time are kept per resource id in the static map lastCollectionData, and on the next
 * call calculateperMin turns the differences into per-minute rates. The connection is closed and
 * the field cleared at the end of every call, so each collection needs a fresh
 * CheckAuthentication.
 */
package com.adventnet.appmanager.server.framework.Postgres;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Properties;

import org.postgresql.util.PSQLException;

/**
 * The connection opened by CheckAuthentication reaches callMain only through the connection field,
 * which callMain resets to null in its finally block.
 */
public class PostgresDataCollector implements CustomDCInf{
	/**
	 * Static and shared by every instance, keyed by resource id. Each value is the previous
	 * sample's counters plus pageSize and maxCollectionTime, or null after a failed connect or
	 * statement creation; callMain reads a null value and an absent key the same way, as a first
	 * collection.
	 */
	public static HashMap lastCollectionData = new HashMap();
	public PostgresDataCollector(){}
	/**
	 * Set by CheckAuthentication only when a connection was obtained; callMain copies it into a
	 * local and clears it when done.
	 */
	public Connection connection = null;         

	/**
	 * Expects resourceid plus the HostName, Port, DBname, UserName and Password keys that
	 * CheckAuthentication reads. Always returns the collected text; failures inside individual
	 * queries are logged and only remove the affected keys from the output.
	 */
	public String callMain(Properties props){
		String resourceid = props.getProperty("resourceid");
		AMLog.debug("Inside Postgres Datacollector for Postgres ResourceID :"+resourceid);
		// Gathers this sample's counters, which are stored under the resource id at the end as the
		// baseline for the next call's rates.
		HashMap previous_value = new HashMap();
		HashMap oldData = new HashMap();
		StringBuffer postgresData = new StringBuffer();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		// On the success path this "0" is what gets written as script_availability. The failure
		// paths write either the value CheckAuthentication stored or this same "0" when statement
		// creation fails.
		String availability="0";
		Properties postProp = new Properties();
		long connectiontime = -1;
		// Taken before any query runs, and stored as maxCollectionTime so that the next call can
		// measure elapsed milliseconds.
		long collectionTime = System.currentTimeMillis();
		long maxCollectionTime = -1;
		// Fallback in KB, used whenever the page size can't be derived on a first collection or
		// read back from the stored sample.
		int pageSize  = 8;//each page is of 8kb in postgres
		String tableOID = "";
		// Stays -1 when there is no stored timestamp. calculateperMin raises any value below
		// 60000, -1 included, to one minute.
		long diffTime = -1;
		double commits = 0,rollback = 0,blkHits = 0,blkReads = 0,rowsInserted = 0,rowsUpdated = 0,rowsDeleted = 0,seqscans = 0,tindexscans = 0,seqscansRowsRead =0,indscanRowReads = 0;
		double indexScan = 0,indexRead = 0,indexFetches = 0,hitratio = 0;
		try{
			// CheckAuthentication writes into props itself and returns the same object, so
			// postProp carries the ConnectionTime, error and availability keys it set.
			postProp = CheckAuthentication(props); 
			con = connection;
		}
		catch(Exception e){
			AMLog.debug("Not able to make connection to the Postgres Server as connection is null for Postgres ResourceID :"+resourceid);
			e.printStackTrace();
		}
		try{
			// An unknown resource id gives null without throwing, so the catch blocks only log;
			// null then marks this run as a first collection.
			oldData = (HashMap)PostgresDataCollector.lastCollectionData.get(resourceid);
		}
		catch(NullPointerException e){
			AMLog.debug("Last collected data is null for Postgres ResourceID :"+resourceid);
		}
		catch(Exception e){
			AMLog.debug("Exception while getting Last collected data for Postgres ResourceID :"+resourceid);
		}
		// A failed connect writes the availability and error text that CheckAuthentication stored,
		// falling back to "1" and a host/port message when none was stored, and clears the
		// previous sample for this resource.
		if(con == null){
			postgresData.append("script_availability="+postProp.getProperty("availability","1")+"\n");
			postgresData.append("script_message="+postProp.getProperty("error",FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort"))+"\n");
			postgresData.append("script_code=error"+"\n");
			postgresData.append("custom_dc_error_message="+postProp.getProperty("error",FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort"))+"\n");
			postgresData.append("custom_dc_error_code=error"+"\n");
			previous_value = null;
			PostgresDataCollector.lastCollectionData.put(resourceid,previous_value);
			return postgresData.toString();
		}
		try{
			try{
				// If no Statement can be created, availability "0" and the createStatement message
				// are returned, and the stored sample is reset to null, so the next call starts
				// again as a first collection.
				stmt = con.createStatement();
			}catch(Exception e){
				availability="0";
				postgresData.append("script_availability="+availability+"\n");
				postgresData.append("script_message="+FormatUtil.getString("am.webclient.postgres.errmsg.createStatement")+"\n");
				postgresData.append("script_code=error"+"\n");
				postgresData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.postgres.errmsg.createStatement")+"\n");
				postgresData.append("custom_dc_error_code=error"+"\n");
				previous_value = null;
				PostgresDataCollector.lastCollectionData.put(resourceid,previous_value);
				return postgresData.toString();
			}
			// Written as soon as a Statement exists, before any query has run, so later query
			// failures don't change the reported availability.
			postgresData.append("script_availability="+availability+"\n");	
			if(postProp != null && postProp.getProperty("ConnectionTime") != null){
				// Milliseconds measured around the connect call. The value stays -1 and is still
				// reported as script_responsetime when the key is absent.
				connectiontime = Long.parseLong(postProp.getProperty("ConnectionTime").toString());
			}
			else{
				AMLog.debug("Postgres connectiontime null for Postgres ResourceID "+resourceid);
			}

			postgresData.append("script_responsetime="+connectiontime+"\n");
			try{
				if(oldData != null  && oldData.get("maxCollectionTime") != null){
					// diffTime is in milliseconds. For example, a stored 1000000 and a current
					// 1120000 give 120000, two minutes.
					maxCollectionTime = Long.parseLong(oldData.get("maxCollectionTime").toString());
					diffTime = collectionTime - maxCollectionTime;
				}
				else{
					AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Postgres ResourceID "+resourceid);
				}
			}
			catch(Exception e){
				AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Postgres ResourceID "+resourceid);
			}
			if(oldData == null){//first collection: create a helper table to find out the page size
				// The create fails when the table already exists; that exception is only logged,
				// and the size query below still runs against the existing table.
				String createQuery = "create table appmanager(psize integer not null)";
				String insertQuery = "insert into appmanager values(1)";
				try{
					stmt.executeUpdate(createQuery);
					stmt.executeUpdate(insertQuery);
				}
				catch(Exception e){
					AMLog.debug("Table already exists for Postgres ResourceID :"+resourceid);
				}
				// pg_size_pretty returns text with a unit. The parse below drops the last six
				// characters and divides by 1024; for example, "8192 bytes" leaves 8192, which
				// gives 8.
				String query = "select pg_size_pretty(pg_total_relation_size('appmanager'))";
				String pageinBytes = "";
				try{
					rs = stmt.executeQuery(query);
					if(rs.next()){
						pageinBytes = rs.getString(1);
						AMLog.debug("Page Size got from postgres monitor:"+resourceid+"="+pageinBytes);
					}
					rs.close();
				}
				catch(Exception e){
					AMLog.debug("Problem in getting the page size for Postgres ResourceID :"+resourceid);
				}
				if(tableOID != null){
					try{
						// When the text doesn't fit that form, including the empty string left by
						// a failed query, the parse throws and pageSize keeps its default of 8.
						pageSize = Integer.parseInt(pageinBytes.substring(0,pageinBytes.length() - 6))/1024; //pagesize is in kb
					}
					catch(Exception e){
						AMLog.debug("Could\'nt parse page size:"+pageSize+" for Postgres ResourceID :"+resourceid);
					}
				}
			}
			else{
				try{
					// Later collections reuse the page size stored by the first one, so the
					// helper-table query runs only when there is no stored sample.
					pageSize = Integer.parseInt(oldData.get("pageSize").toString());
				}
				catch(Exception e){
					AMLog.debug("Could\'nt parse page size:"+pageSize+"for Postgres ResourceID :"+resourceid);
				}
			}
			AMLog.debug("Page Size :"+pageSize+" for Postgres ResourceID :"+resourceid);
			// Stored even on a first collection so that the next call can take the branch above.
			previous_value.put("pageSize",pageSize); 
			try{//Total sessions open and transaction details
				// Sums across all databases. The commit, rollback and block counters are
				// cumulative, so the per-minute rates come from the difference to the stored
				// values.
				rs = stmt.executeQuery("select sum(numbackends) as backends,sum(xact_commit) as commits,sum(xact_rollback) as rollbacks,sum(blks_hit) as bufHits,sum(blks_read) as bufReads from pg_stat_database");
				if(rs.next()){
					commits = rs.getDouble("commits");
					rollback = rs.getDouble("rollbacks");
					blkHits = rs.getDouble("bufHits");
					blkReads = rs.getDouble("bufReads");
					postgresData.append("availConnections="+rs.getInt("backends")+"\n");
					postgresData.append("commits="+commits+"\n");
					postgresData.append("rollback="+rollback+"\n");
					try{
						// For example, 900 hits and 100 reads give 90.0. When both are 0, double
						// division yields NaN without throwing, NaN >= 0 is false, and the key is
						// left out.
						hitratio = (blkHits/(blkHits + blkReads))*100;
						if(hitratio >= 0){
							postgresData.append("hitratio="+hitratio+"\n");
						}
					}
					catch(Exception e){
						AMLog.debug("Problem in calculating cache hit ratio for Postgres ResourceID :"+resourceid);
					}	
					// A key missing from the previous map is passed as "null", for which
					// calculateperMin returns -1, so the new counters are still stored.
					if(oldData != null){
						double commitsPerMin = calculateperMin(commits,String.valueOf(oldData.get("commits")),diffTime);
						double rollbacksPerMin = calculateperMin(rollback,String.valueOf(oldData.get("rollback")),diffTime);
						double blkHitPerMin = calculateperMin(blkHits,String.valueOf(oldData.get("blkHit")),diffTime);
						double blkReadsPerMin = calculateperMin(blkReads,String.valueOf(oldData.get("blkReads")),diffTime);
						if(commitsPerMin != -1){
							postgresData.append("commitsPerMin="+commitsPerMin+"\n");
						}
						if(rollbacksPerMin != -1){
							postgresData.append("rollbacksPerMin="+rollbacksPerMin+"\n");
						}
						if(blkHitPerMin != -1){
							postgresData.append("blkHitPerMin="+blkHitPerMin+"\n");
						}
						if(blkReadsPerMin != -1){
							postgresData.append("blkReadsPerMin="+blkReadsPerMin+"\n");
						}
					}
					else{
						AMLog.debug("No Previous data available as it is the first Datacollection for Postgres ResourceID "+resourceid);
					}
					// Stored whether or not rates were computed, so a first collection still
					// leaves a baseline.
					previous_value.put("commits",commits);
					previous_value.put("rollback",rollback);
					previous_value.put("blkHit",blkHits);
					previous_value.put("blkReads",blkReads);
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting Transaction details from pg_stat_database table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{//users count
				// The count is written only when a row comes back; rs is closed only inside that
				// branch.
				rs = stmt.executeQuery("select count(*) as users from pg_user");
				if(rs.next()){
					postgresData.append("userCount="+rs.getInt("users")+"\n");
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting data from pg_user table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{  //locks
				// Groups pg_locks by granted. A row whose isHeld reads "t" is reported as held,
				// and every row's count is added to totalLocks.
				rs = stmt.executeQuery("select granted as isHeld,count(locktype) as lockCount from pg_locks group by granted");
				int totalLocks = 0;
				while(rs.next()){
					if(rs.getString("isHeld").equals("t")){
						postgresData.append("locksHeld="+rs.getInt("lockCount")+"\n");
					}
					totalLocks = totalLocks+rs.getInt("lockCount");
				}
				postgresData.append("totLocks="+totalLocks+"\n");
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting data from pg_locks table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{//Disk used 
				DecimalFormat twoDecPer = new DecimalFormat("#.##");
				// relpages is a page count. pages × pageSize gives KB, and dividing by 1024.0
				// gives MB; for example, 12800 pages at 8 KB give "100". The "#.##" pattern keeps
				// at most two decimals and drops trailing zeros.
				rs = stmt.executeQuery("select sum(relpages)as diskSpace from pg_class");//Disk used in pages
				if(rs.next()){
					postgresData.append("diskSpace="+twoDecPer.format(rs.getLong("diskSpace")*pageSize/1024.0)+"\n");
					rs.close();
				}
				// The join on indexrelid keeps only index relations, so this is the index part of
				// the disk usage, in the same MB units.
				rs = stmt.executeQuery("select sum(c.relpages) as indexSpace from pg_class c, pg_index i where c.oid = i.indexrelid");//Size of table is stored in term of pages	
				if(rs.next()){
					postgresData.append("IndexSpace="+twoDecPer.format(rs.getLong("indexSpace")*pageSize/1024.0)+"\n");//Multiply by pageSize and divide by 1024 to get the size of index in mb
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting disk/index usage data from pg_class table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{ //Collecting RowsInserted,Updated,Deleted and SequentialScans.
				// Cumulative per-table counters summed over all tables, including system tables.
				// Each becomes a per-minute rate against the stored values when a previous sample
				// exists.
				rs = stmt.executeQuery("select sum(n_tup_ins) as rowsInserted,sum(n_tup_upd) as rowsUpdated,sum(n_tup_del) as rowsDeleted,sum(seq_scan) as seqscans,"+
						"sum(idx_scan) as tindexscans,sum(seq_tup_read) as seqscansRowsRead,sum(idx_tup_fetch) as indscanRowReads from pg_stat_all_tables");
				if(rs.next()){
					rowsInserted = rs.getDouble("rowsInserted");
					rowsUpdated = rs.getDouble("rowsUpdated");
					rowsDeleted = rs.getDouble("rowsDeleted");
					seqscans = rs.getDouble("seqscans");
					tindexscans = rs.getDouble("tindexscans");
					seqscansRowsRead = rs.getDouble("seqscansRowsRead");
					indscanRowReads = rs.getDouble("indscanRowReads");			
					if(oldData != null){
						double rowsInsertedPerMin = calculateperMin(rowsInserted,String.valueOf(oldData.get("rowsInserted")),diffTime);
						double rowsUpdatedPerMin = calculateperMin(rowsUpdated,String.valueOf(oldData.get("rowsUpdated")),diffTime);
						double rowsDeletedPerMin = calculateperMin(rowsDeleted,String.valueOf(oldData.get("rowsDeleted")),diffTime);
						double seqscansPerMin = calculateperMin(seqscans,String.valueOf(oldData.get("seqscans")),diffTime);
						double tindexscansPerMin = calculateperMin(tindexscans,String.valueOf(oldData.get("tindexscans")),diffTime);
						double seqscansRowsReadPerMin = calculateperMin(seqscansRowsRead,String.valueOf(oldData.get("seqscansRowsRead")),diffTime);
						double indscanRowReadsPerMin = calculateperMin(indscanRowReads,String.valueOf(oldData.get("indscanRowReads")),diffTime);
						if(rowsInsertedPerMin != -1){
							postgresData.append("rowsInsertedPerMin="+rowsInsertedPerMin+"\n");
						}
						if(rowsUpdatedPerMin != -1){
							postgresData.append("rowsUpdatedPerMin="+rowsUpdatedPerMin+"\n");
						}
						if(rowsDeletedPerMin != -1){
							postgresData.append("rowsDeletedPerMin="+rowsDeletedPerMin+"\n");
						}
						if(seqscansPerMin != -1){
							postgresData.append("seqscansPerMin="+seqscansPerMin+"\n");
						}
						if(tindexscansPerMin != -1){
							postgresData.append("tindexscansPerMin="+tindexscansPerMin+"\n");
						}
						if(seqscansRowsReadPerMin != -1){
							postgresData.append("seqscansRowsReadPerMin="+seqscansRowsReadPerMin+"\n");
						}
						if(indscanRowReadsPerMin != -1){
							postgresData.append("indscanRowReadsPerMin="+indscanRowReadsPerMin+"\n");
						}
					}
					// Keys match the lookups above, so each counter becomes the baseline for the
					// next rate.
					previous_value.put("rowsInserted",rowsInserted);
					previous_value.put("rowsUpdated",rowsUpdated);
					previous_value.put("rowsDeleted",rowsDeleted);
					previous_value.put("seqscans",seqscans);
					previous_value.put("tindexscans",tindexscans);
					previous_value.put("seqscansRowsRead",seqscansRowsRead);
					previous_value.put("indscanRowReads",indscanRowReads);
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting data from pg_stat_all_tables table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}

			try{  //Collecting indexscan,indexread and indexfetches.
				// Index-level counters summed over all indexes, handled the same way as the table
				// counters: rates when a previous sample exists, then stored.
				rs = stmt.executeQuery("select sum(idx_scan) as indexScan,sum(idx_tup_read) as indexRead,sum(idx_tup_fetch) as indexFetches from pg_stat_all_indexes");
				if(rs.next()){
					indexScan = rs.getDouble("indexScan");
					indexRead = rs.getDouble("indexRead");
					indexFetches = rs.getDouble("indexFetches");
					if(oldData != null){
						double indexScanPerMin = calculateperMin(indexScan,String.valueOf(oldData.get("indexScan")),diffTime);
						double indexReadPerMin = calculateperMin(indexRead,String.valueOf(oldData.get("indexRead")),diffTime);
						double indexFetchesPerMin = calculateperMin(indexFetches,String.valueOf(oldData.get("indexFetches")),diffTime);
						if(indexScanPerMin != -1){
							postgresData.append("indexScanPerMin="+indexScanPerMin+"\n");
						}
						if(indexReadPerMin != -1){
							postgresData.append("indexReadPerMin="+indexReadPerMin+"\n");
						}
						if(indexFetchesPerMin != -1){
							postgresData.append("indexFetchesPerMin="+indexFetchesPerMin+"\n");
						}
					}
					previous_value.put("indexScan",indexScan);
					previous_value.put("indexRead",indexRead);
					previous_value.put("indexFetches",indexFetches);
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting index details from pg_stat_all_indexes table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{	//Total tables
				// pg_tables lists the tables of the connected database, so this count comes from
				// the DBname given in the URL.
				rs = stmt.executeQuery("select count(*) as totTables from pg_tables");
				if(rs.next()){
					postgresData.append("dbTables="+rs.getInt("totTables")+"\n");
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting total tables count from pg_tables table");
				e.printStackTrace();
			}
			try{	//Triggers
				rs = stmt.executeQuery("select count(*) as totTriggers from pg_trigger");
				if(rs.next()){
					postgresData.append("dbTriggers="+rs.getInt("totTriggers")+"\n");
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting total triggers from pg_trigger table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{	//Procedures
				// Counting distinct names means overloaded functions that share a name count once.
				rs = stmt.executeQuery("select count(distinct(proname)) as totProc from pg_proc");
				if(rs.next()){
					postgresData.append("dbProcedures="+rs.getInt("totProc")+"\n");
					rs.close();
				}
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting total Procedures from  pg_proc table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			try{	//Size of largest table.
				// Every relation that ties for the largest relpages yields a row. Each row appends
				// its own dbLtableSize line, and the names are joined into one comma-separated
				// dbLtable value.
				rs = stmt.executeQuery("select relname as tableName,relpages as tableSize from pg_class where relpages=(select max(relpages) from pg_class)");
				StringBuffer tablenames = new StringBuffer();
				while(rs.next()){
					tablenames.append(rs.getString("tableName")+",");
					// Pages converted to MB as above; for example, 640 pages at 8 KB give 5.0.
					postgresData.append("dbLtableSize="+rs.getInt("tableSize")*pageSize/1024.0+"\n");
				}
				// Drops the trailing comma. With no rows the substring throws, so only the log
				// entry is written for this step.
				postgresData.append("dbLtable="+tablenames.substring(0,tablenames.length()-1)+"\n");
				rs.close();
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting size of largest table from pg_class table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			// Opens a pipe-separated table section: a header line, then one "name\t|sizeMB" line
			// per database, closed by the end marker below.
			postgresData.append("<--table Database Details starts-->\n");
			postgresData.append("Database Name");
			postgresData.append("\t");
			postgresData.append("|");
			postgresData.append("DB Size\n");
			try{//show Databases
				DecimalFormat twoDecPer = new DecimalFormat("#.##");
				rs = stmt.executeQuery("select pg_database.datname as DBName,pg_database_size(pg_database.datname) AS size from pg_database");
				while(rs.next()){
					postgresData.append(rs.getString("DBName"));
					postgresData.append("\t");
					postgresData.append("|");
					// The size is in bytes: 7815168 / (1024 * 1024) = 7.45 MB. A value that fails
					// to read throws and ends this loop, but the closing table marker is still written.
					postgresData.append(twoDecPer.format(rs.getLong("size")/(1024.0*1024.0)));//Converting to mb
					postgresData.append("\n");
				}
				rs.close();
			}
			catch(Exception e){
				AMLog.debug("Some Problem in collecting Database details from pg_database table for Postgres ResourceID :"+resourceid);
				e.printStackTrace();
			}
			postgresData.append("<--table Database Details ends-->\n");
		}
		catch(Exception e){
			// Catches anything the inner try blocks let through; the text built so far is still
			// returned, and the sample is still stored after the finally block.
			AMLog.debug("Problem in collecting data for Postgres ResourceID :"+resourceid);
		}
		finally{
			try{
				// Both closes share one try, so an exception closing stmt skips rs.close; either
				// failure is only logged.
				stmt.close();
				rs.close();
			}
			catch(Exception e){
				AMLog.debug("Problem in closing the resultset for Postgres ResourceID :"+resourceid);
			}
			try{
				if(con != null){
					con.close();
				}
				// Cleared even when close fails to be reached cleanly, so the next call can only
				// get a connection from its own CheckAuthentication.
				connection = null;
			}
			catch(Exception e){
				AMLog.debug("Problem in closing the connection for Postgres ResourceID :"+resourceid);
			}
		}
		// Only the success path reaches this line; the two early returns store null instead, which
		// makes the next call a first collection.
		previous_value.put("maxCollectionTime",collectionTime);
		PostgresDataCollector.lastCollectionData.put(resourceid,previous_value);		
		return postgresData.toString();
	}

	public Properties CheckAuthentication(Properties dcProps){
		com.adventnet.appmanager.util.DBSocketConnection dbCon = new com.adventnet.appmanager.util.DBSocketConnection();
		long connectiontime = -1;
		Connection con = null;
		String error = "";
		String result="passed";
		Properties dbConProp = new Properties();
		String driverName = "org.postgresql.Driver";
		//For connecting to default database, postgres else should give the database name
		String url = "jdbc:postgresql://"+dcProps.getProperty("HostName")+":"+dcProps.getProperty("Port")+"/"+dcProps.getProperty("DBname");
		dbConProp.setProperty("driverName", driverName);  
		dbConProp.setProperty("url",url);
		dbConProp.setProperty("userName", dcProps.getProperty("UserName"));
		dbConProp.setProperty("passWord", dcProps.getProperty("Password"));
		try{  //checking port is integer or not..
			// A non-numeric port records the validPort error and "failed" but does not stop the
			// connect attempt, whose own failure handling below may replace the error text.
			Integer.parseInt(dcProps.getProperty("Port"));
		}
		catch(NumberFormatException exc){
			AMLog.debug("Postgres : Port number is a string :"+dcProps.getProperty("Port"));
			exc.printStackTrace();
			dcProps.setProperty("availability","1");
			result="failed";
			error = FormatUtil.getString("am.webclient.postgres.errmsg.validPort",new String[]{dcProps.getProperty("Port")});
			dcProps.setProperty("error", error);
		}
		try {
			// Only the connect call is timed, in milliseconds; the value is stored only if the
			// connect returns normally.
			long starttime = System.currentTimeMillis();
			con = dbCon.connect(dbConProp);//Connection is made to the Postgres Server
	        long endtime = System.currentTimeMillis();
	        connectiontime = endtime - starttime;
	        dcProps.setProperty("ConnectionTime", Long.toString(connectiontime));
        } catch (org.postgresql.util.PSQLException pe) {
        	error = pe.getMessage();
        	Throwable cause = pe.getCause();
			String sqlState = pe.getSQLState();
			// Each recognised SQL state stores its own message. This state and 08004 and 99999 set
			// availability "1", while 3D000 and 28000 set "0". Any other state leaves dcProps
			// without an error, so callMain falls back to the host/port message and availability
			// "1".
			if(sqlState.equals("08001"))
			{
				// An UnknownHostException cause gives the invalid-host message. Otherwise
				// pingResult decides: "true" selects the machine.down message, and anything else
				// selects the host/port message.
				if(cause.toString().contains("java.net.UnknownHostException")){
					error=FormatUtil.getString("am.webclient.postgres.errmsg.invalidHost");
				}
				else{
					String setFlag = pingResult(dcProps.getProperty("HostName"));
					if("true".equals(setFlag))
					{
						error = FormatUtil.getString("am.webclient.error.postgres.machine.down");
					}
					else error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
				}
				dcProps.setProperty("error", error);
				dcProps.setProperty("availability","1");
			}
			else if(sqlState.equals("08004"))
			{
				// When the ping returns "true", the notRunning message is filled with the host
				// name and port; otherwise the host/port message is used.
				String setFlag = pingResult(dcProps.getProperty("HostName"));
				if("true".equals(setFlag))
				{
					error = FormatUtil.getString("am.webclient.postgres.errmsg.notRunning",new String[]{dcProps.getProperty("HostName"),dcProps.getProperty("Port")});
				}
				else error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
				dcProps.setProperty("error", error);
				dcProps.setProperty("availability","1");
			}
			else if(sqlState.equals("3D000"))
			{
				// The same state is split by the driver's message text: a mention of pg_hba.conf
				// gives the access-denied message, and anything else gives the no-database
				// message.
				if(error.indexOf("pg_hba.conf")!=-1){
					error = FormatUtil.getString("am.webclient.postgres.errmsg.Accessdenied");
					dcProps.setProperty("error", error);
				}
				else{
					error = FormatUtil.getString("am.webclient.postgres.errmsg.noDatabase");
					dcProps.setProperty("error", error);
				}
				dcProps.setProperty("availability","0");
			}
			else if(sqlState.equals("28000"))
			{
				error = FormatUtil.getString("am.webclient.postgres.errmsg.Authentication");
				dcProps.setProperty("error", error);
				dcProps.setProperty("availability","0");
			}
			else if(sqlState.equals("99999"))
			{
				// String.valueOf lets a null cause be tested as the text "null", so only a cause
				// naming a port out of range gets the portoutofRange message.
				if(String.valueOf(cause).contains("java.lang.IllegalArgumentException: port out of range:")){
					error = FormatUtil.getString("am.webclient.postgres.errmsg.portoutofRange");
				}
				else{
					error = FormatUtil.getString("am.webclient.postgres.errmsg.CheckHostNameAndPort");
				}
				dcProps.setProperty("error", error);
				dcProps.setProperty("availability","1");
			}
		} catch(java.sql.SQLException se){
			error = se.getMessage();
			// Only this message sets an error here, and no availability is set, so callMain uses
			// its default of "1".
			if(error.indexOf("No suitable driver")!=-1){
				error = FormatUtil.getString("am.webclient.postgres.errmsg.validPort");
				dcProps.setProperty("error", error);
			}
		} catch (Exception e) {
			AMLog.debug("Problem in getting the connection time for postgres monitor (ResId) :"+dcProps.getProperty("resourceid"));
	        e.printStackTrace();
		} 
		// The result depends only on whether a connection was obtained, so a port-format failure
		// above is overwritten with "passed" if the connect still succeeds.
		if(con != null){
			result="passed";
			AMLog.debug("Connection made to Postgres Server");
			connection = con;
		}
		else{
			AMLog.debug("Failed to make connection to the Postgres Server");
			result="failed";
		}
		dcProps.put("authentication",result);
		return dcProps;
	}
	
	/**
	 * Returns the "result" property of the ping with PING_RETRIES retries. Callers compare it with
	 * "true", so a missing property counts the same as a failed ping.
	 */
	protected String pingResult(String hostname){
		new AppManagerPing();
		Properties pingresult = AppManagerPing.ping(hostname,PingTestConstants.PING_RETRIES);
		String setFlag = pingresult.getProperty("result");
		return setFlag;
	}
	
	/**
	 * Returns the change between two counter samples per minute of elapsed time, or -1 when
	 * previous is null, not a number or negative, or when current is below previous (a counter
	 * reset). Callers emit a rate only when it is not -1. For
	 * example, current 1500, previous "900" and diffTime 120000 give 600 / 2 = 300 per minute.
	 */
	public  double calculateperMin(double current, String previous, long diffTime) {
		double diffindouble;
		double rate=0;
		double old = 0;
		double currentValue=0;
		try{
			// Raising short or unknown intervals to one minute means the rate is never larger than
			// the raw difference. For example, a diffTime of 30000 is treated as 60000, so a
			// difference of 50 gives 50.
			if(diffTime < 60000) 
				diffTime=60000;
			diffindouble=Double.parseDouble(diffTime+"");
			try{
				// Double.parseDouble throws for null and for the text "null", so a previous key
				// that is missing returns -1 here.
				old = Double.parseDouble(previous);
			}
			catch(Exception e)
			{
				return -1;
			}
			if(previous==null || previous.equalsIgnoreCase("null") || old<0){
				return -1;
			}
			// Equal samples return 0, which is not -1, so callers report a zero rate.
			if(current==old){
				return rate;
			}
			else if(current<old)
			{
				rate=-1;
				return rate;
			}
			else
			{
				// diffindouble is in milliseconds, and dividing by 60000 converts it to minutes;
				// for example, 300000 ms is 5 minutes, so a difference of 1000 gives 200.
				rate=((current-old)/(diffindouble/(1000*60)));
			}
		}catch(Exception ex){
			AMLog.debug("Could'nt calculate per min data for Postgres ResourceID ");
			ex.printStackTrace();
		}
		// An unexpected exception is logged, and the method falls through to here with rate still
		// 0.
		return rate;
	}
}
