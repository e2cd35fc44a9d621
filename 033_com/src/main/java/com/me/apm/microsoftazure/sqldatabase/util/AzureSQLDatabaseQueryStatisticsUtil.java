/*
 * Builds plain-text report tables of the costliest statements and wait types from SQL Server
 * dynamic management views, with one table per static method. Each method runs a single query
 * through the caller's connection or statement. It writes a "<--table X starts-->" marker and a
 * header row, then up to ten numbered rows whose columns are separated by a tab and a pipe, then
 * an end marker. Five methods bind the database name plus '*' into a LIKE filter, while the wait
 * and slow-query methods use the database only in logging. The methods share no state, so they can
 * be called in any order.
 */
package com.me.apm.microsoftazure.sqldatabase.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AzureSQLDatabaseQueryStatisticsUtil {
	
	/**
	 * Ranks statements by average CPU (worker) time in milliseconds. The caller owns con and keeps
	 * it open. Only the prepared statement and result set opened here are closed before returning.
	 */
	public static StringBuffer getTopQueriesByCPU(Connection con,String database, long resourceID){
		StringBuffer topCPUQueries = new StringBuffer();
		
		// total_worker_time and total_elapsed_time are in microseconds, so dividing by 1000 gives
		// milliseconds: 5,000,000 worker time over 10 executions gives 5,000,000 / (10*1000) = 500
		// average and 5,000 total. SUBSTRING cuts one statement out of its batch. The offsets
		// count bytes of Unicode text, so they are halved and shifted by one for 1-based indexing,
		// and an end offset of -1 means the end of the batch: start 20 and end 60 give
		// SUBSTRING(text, 11, 21).
		String query = "SELECT TOP 10 * from (select 'AverageCPUused' = total_worker_time / (qs.execution_count*1000), 'TotalCPUused' = total_worker_time/1000, " + 
				"(total_elapsed_time/execution_count)/1000 AS 'AvgExeTime', '"
				+ "IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1," + 
				"((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 " + 
				"ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1),qs.last_execution_time,'DatabaseName' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource') " + 
				"FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa " + 
				"WHERE attribute = 'dbid')ss where ss.DatabaseName like ? ORDER BY 'AverageCPUused' DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCPU()::::Database::"+database+"\nCPU Query Used::"+query);
		ResultSet rs =  null;
		PreparedStatement ps = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topCPUQueries.append("<--table TopQueriesbyCPU starts-->\n");
		topCPUQueries.append("cpuID\t|avgCPUTime\t|totCPUTime\t|cpuAvgExecTime\t|cpuQuery\t|cpuLastExecTime\n");
		try {
			ps = con.prepareStatement(query);
			// '*' is not a LIKE wildcard in SQL Server, so "sales" binds "sales*" and a row passes
			// only when DatabaseName equals that text. That happens when DB_NAME(qt.dbid) is null
			// and the name comes from the plan's dbid attribute with '*' appended. Any '%' or '_'
			// inside the database name does act as a wildcard, and a null database binds the text
			// "null*".
			ps.setString(1, database+'*');
			rs = ps.executeQuery();
			while(rs.next()){
				queryNo++;
				topCPUQueries.append(queryNo);
				topCPUQueries.append(tab);
				// A SQL NULL in a numeric column reaches StringBuffer.append as a null String,
				// which writes the four letters "null".
				topCPUQueries.append(rs.getString(1));
				topCPUQueries.append(tab);
				topCPUQueries.append(rs.getString(2));
				topCPUQueries.append(tab);
				topCPUQueries.append(rs.getString(3));
				topCPUQueries.append(tab);
				// Collapsing every whitespace run, including newlines and tabs, keeps the
				// statement on one row, so its text can neither end a row nor produce the "\t|"
				// separator. The second replace spaces out quoted lists: "IN ('a','b')" becomes
				// "IN ('a', 'b')".
				if(rs.getString(4)!= null){
				processedQuery = rs.getString(4).replaceAll("\\s+", " ");
				processedQuery = processedQuery.replaceAll("','", "', '");
				topCPUQueries.append(processedQuery);
				
				}else{
					// A statement with no text gets "-" so the column is never empty.
					topCPUQueries.append("-");
				}
				
				topCPUQueries.append(tab);
				topCPUQueries.append(rs.getString(5));
				topCPUQueries.append("\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCPU()::::Error in getting Top Queries by CPU.\nError Message::"+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// The end marker is appended outside the try, so every result carries both markers. With
		// no matching rows the table holds only its header.
		topCPUQueries.append("<--table TopQueriesbyCPU ends-->\n");
		return topCPUQueries;
	}
	
	/**
	 * Same layout as getTopQueriesByCPU, but it ranks by logical reads plus writes per execution.
	 * These are page counts, not times, so only AVGEXETIME is divided by 1000: 800 reads and 200
	 * writes over 4 executions give 250 average and 1000 total.
	 */
	public static StringBuffer getTopQueriesByIO(Connection con,String database, long resourceID){
		StringBuffer topIOQueries = new StringBuffer();
		String query = "SELECT TOP 10 * from (select 'AverageIO' = (total_logical_reads + total_logical_writes) / qs.execution_count," + 
				"'TotalIO' = (total_logical_reads + total_logical_writes), " + 
				"(total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', '"
				+ "IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, " + 
				"((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ," + 
				"qs.last_execution_time, 'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource') " + 
				"FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY " + 
				"sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid')ss where ss.DatabaseName like ? ORDER BY [AverageIO] DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByIO()::::Database::"+database+"\nIO Query used::"+query);
		ResultSet rs =  null;
		PreparedStatement ps = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topIOQueries.append("<--table TopQueriesbyIO starts-->\n");
		topIOQueries.append("ioID\t|avgIO\t|totIO\t|ioAvgExecTime\t|ioQuery\t|ioLastExecTime\n");
		try {
			ps = con.prepareStatement(query);
			// Same exact-match rule on the '*' suffix as in getTopQueriesByCPU.
			ps.setString(1, database+'*');
			rs = ps.executeQuery();
			while(rs.next()){
				queryNo++;
				topIOQueries.append(queryNo);
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(1));
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(2));
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(3));
				topIOQueries.append(tab);
				// Same whitespace and quoted-list normalization as the CPU table, with "-" for
				// missing text.
				if(rs.getString(4) != null){
				processedQuery = rs.getString(4).replaceAll("\\s+", " ");
				processedQuery = processedQuery.replaceAll("','", "', '");
				topIOQueries.append(processedQuery);
				
				}else{
					topIOQueries.append("-");
				}
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(5));
				topIOQueries.append("\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByIO()::::Error in getting Top Queries by IO.\nError Message::"+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		topIOQueries.append("<--table TopQueriesbyIO ends-->\n");
		return topIOQueries;
	}
	
	/**
	 * Ranks statements by average CLR time in milliseconds, considering only those with nonzero
	 * total_clr_time. There is no plan-attribute join here, so DatabaseName is the statement's own
	 * DB_NAME with '*' added. "sales*" therefore matches statements whose dbid names sales. Under
	 * the default null handling, an unresolved name plus '*' stays null and never matches.
	 */
	public static StringBuffer getTopQueriesByCLR(Connection con,String database, long resourceID){
		StringBuffer topCLRQueries = new StringBuffer();
		
		String query = "SELECT TOP 10 * from (select 'AverageCLRTime' = total_clr_time / (execution_count*1000) ," + 
				"'TotalCLRTime' = total_clr_time/1000 , (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', '" + 
				"IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 " + 
				"THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   " + 
				"ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ," + 
				"qs.last_execution_time, 'DatabaseName' = DB_NAME(qt.dbid)+'*' FROM sys.dm_exec_query_stats as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt " + 
				"WHERE total_clr_time <> 0)ss where ss.DatabaseName like ? ORDER BY 'AverageCLRTime' DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCLR()::::Database::"+database+"\nCLR Query used::"+query);
		ResultSet rs =  null;
		PreparedStatement ps = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topCLRQueries.append("<--table TopQueriesbyCLR starts-->\n");
		topCLRQueries.append("clrID\t|avgCLRTime\t|totCLRTime\t|clrAvgExecTime\t|clrQuery\t|clrLastExecTime\n");
		try {
			ps = con.prepareStatement(query);
			// The value is bound with the same '*' suffix, which here pairs with the suffix added
			// directly to DB_NAME(qt.dbid).
			ps.setString(1, database+'*');
			rs = ps.executeQuery();
			while(rs.next()){
				queryNo++;
				topCLRQueries.append(queryNo);
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(1));
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(2));
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(3));
				topCLRQueries.append(tab);
				if(rs.getString(4)!= null){
				// Same normalization as the other statement tables.
				processedQuery = rs.getString(4).replaceAll("\\s+", " ");
				processedQuery = processedQuery.replaceAll("','", "', '");
				topCLRQueries.append(processedQuery);
				
				}else{
					topCLRQueries.append("-");
				}
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(5));
				topCLRQueries.append("\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopQueriesByCLR()::::Error in getting Top Queries by CLR.\nError Message::"+e.getMessage());
		}finally{
			// The connection itself stays open for the caller.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		topCLRQueries.append("<--table TopQueriesbyCLR ends-->\n");
		return topCLRQueries;
	}
	
	/**
	 * Reports instance-wide wait statistics from sys.dm_os_wait_stats. The database argument
	 * appears only in the log line and does not filter anything. The caller owns stmt, and only
	 * the result set is closed here, so the statement can be reused for the next call.
	 */
	public static StringBuffer getTopWaitsByWaitingTasks(Statement stmt,String database, long resourceID){
		StringBuffer topWaits = new StringBuffer();
		
		// The WHERE excludes the listed wait types and keeps only rows with a positive
		// waiting_tasks_count, the divisor of AvgWait. Integer division applies, so 1,500 ms over
		// 4 tasks reports 375. Rows are ordered by total wait time, not by task count.
		String query = "SELECT top 10  [wait_type], " + 
				"[wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount]," + 
				"[wait_time_ms] / [waiting_tasks_count] AS [AvgWait]," + 
				"[signal_wait_time_ms] AS [SignalWait] FROM sys.dm_os_wait_stats " + 
				"WHERE [wait_type] NOT IN ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP',"
				+ "'BROKER_TO_FLUSH','BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT'," + 
				"'CLR_SEMAPHORE','DBMIRROR_DBM_EVENT','DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE','DBMIRRORING_CMD'," + 
				"'DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC','FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT'," + 
				"'FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT'," + 
				"'HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK','HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP'," + 
				"'LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE','PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP'," + 
				"'SLEEP_MASTERDBREADY','QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH'," + 
				"'RESOURCE_QUEUE','SERVER_IDLE_CHECK','SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP'," + 
				"'SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP','SLEEP_SYSTEMTASK','SLEEP_TASK'," + 
				"'SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP','SQLTRACE_BUFFER_FLUSH'," + 
				"'SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR'," + 
				"'WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT','WAIT_XTP_OFFLINE_CKPT_NEW_LOG'," + 
				"'WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') AND" + 
				" [waiting_tasks_count] > 0 ORDER BY [wait_time_ms] DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopWaitsByWaitingTasks()::::Database::"+database+"\nWait Query used::"+query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		topWaits.append("<--table TopWaitsByWaitingTasks starts-->\n");
		topWaits.append("waitID\t|waitingTaskCount\t|waitTime\t|avgWaitTime\t|signalTime\t|waitType\n");

		try {

		rs = stmt.executeQuery(query);
		while(rs.next()){
			
			queryNo++;
			// The output order differs from the SELECT order: count (3), wait ms (2), average (4),
			// signal (5), then wait type (1), matching the header above. Changing the SELECT list
			// means updating these indexes.
			topWaits.append(queryNo);
			topWaits.append(tab);
			topWaits.append(rs.getString(3));
			topWaits.append(tab);
			topWaits.append(rs.getString(2));
			topWaits.append(tab);
			topWaits.append(rs.getString(4));
			topWaits.append(tab);
			topWaits.append(rs.getString(5));
			topWaits.append(tab);
			topWaits.append(rs.getString(1));
			topWaits.append("\n");
			}
	  
	}catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopWaitsByWaitingTasks()::::Error in getting Top Queries by CLR.\nError Message::"+e.getMessage());
	}finally{
		// Only the result set is closed, and a failure to close it is printed but does not stop
		// the end marker from being written.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		topWaits.append("<--table TopWaitsByWaitingTasks ends-->\n");
		return topWaits;
	}
	
	/**
	 * Ranks every cached statement by average elapsed time in milliseconds. There is no database
	 * filter or join, so all of sys.dm_exec_query_stats is eligible, and database is only logged.
	 * For example, 12,000,000 elapsed microseconds over 6 executions gives 2,000. Max and min are
	 * converted the same way.
	 */
	public static StringBuffer getTopSlowRunningQueries(Statement stmt,String database, long resourceID){
		StringBuffer topSlowQueries = new StringBuffer();
		
		// The statement text comes from a correlated subquery per row, as column 5, between the
		// execution count and the last execution time.
		String query = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms'," + 
				"max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms'," + 
				"qs.execution_count AS 'NumberOfExecs', (SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 " + 
				"then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM " + 
				"sys.dm_exec_sql_text(sql_handle) ) " + 
				"AS 'query_text', qs.last_execution_time FROM sys.dm_exec_query_stats qs ORDER BY 'Avg Exec Time in ms' DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopSlowRunningQueries()::::Database::"+database+"\nSlow Query used::"+query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topSlowQueries.append("<--table TopSlowRunningQueries starts-->\n");
		topSlowQueries.append("slowQueryID\t|slowQueryAvgExecTime\t|slowQueryMaxExecTime\t|slowQueryMinExecTime\t|slowQueryNoOfExecs\t|slowQuery\t|slowQueryLastExecTime\n");
		try {
		
		// stmt is not closed here, and any earlier result set on it is replaced by this query.
		rs = stmt.executeQuery(query);
		
		while(rs.next()){
			queryNo++;
			topSlowQueries.append(queryNo);
			topSlowQueries.append(tab);
			topSlowQueries.append(rs.getString(1));
			topSlowQueries.append(tab);
			topSlowQueries.append(rs.getString(2));
			topSlowQueries.append(tab);
			topSlowQueries.append(rs.getString(3));
			topSlowQueries.append(tab);
			topSlowQueries.append(rs.getString(4));
			topSlowQueries.append(tab);
			// Text is column 5 here, not 4 as in the tables that report two metric columns.
			if(rs.getString(5) != null){
			processedQuery = rs.getString(5).replaceAll("\\s+", " ");
			processedQuery = processedQuery.replaceAll("','", "', '");
			topSlowQueries.append(processedQuery);
			
			}else{
				topSlowQueries.append("-");
			}
			topSlowQueries.append(tab);
			topSlowQueries.append(rs.getString(6));
			topSlowQueries.append("\n");
			
			
			
		}
	}catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopSlowRunningQueries()::::Error in getting Top Slow Running Queries.\nError Message::"+e.getMessage());
	}finally{
		// As in getTopWaitsByWaitingTasks, only the result set is released.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		topSlowQueries.append("<--table TopSlowRunningQueries ends-->\n");
		return topSlowQueries;
	}
	
	/**
	 * Ranks statements by raw execution_count with the same database matching as
	 * getTopQueriesByCPU. Only four data columns come back, so the text is column 3 and the last
	 * execution time is column 4.
	 */
	public static StringBuffer getTopFreqExecQueries(Connection con,String database, long resourceID) {
	StringBuffer topFreqQueries = new StringBuffer();
		
		String query = "SELECT TOP 10 * from (select 'Executioncount' = execution_count , "
				+ "(total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', '"
				+ "IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, "
				+ "((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), "
				+ "qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,"
				+ "qs.last_execution_time, 'DatabaseName' = COALESCE(DB_NAME(qt.dbid),"
				+ "DB_NAME(CAST(pa.value as int))+'*','Resource') FROM sys.dm_exec_query_stats qs "
				+ "CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY "
				+ "sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid')ss where ss.DatabaseName like ? ORDER BY 'Executioncount' DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopFreqExecQueries()::::Database::"+database+"\nFreq Query used::"+query);
		ResultSet rs = null;
		PreparedStatement ps = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topFreqQueries.append("<--table FrequentlyExecutedQueries starts-->\n");
		topFreqQueries.append("freqQueryID\t|freqQueryExecCount\t|freqQueryAvgExecTime\t|freqQuery\t|freqQueryLastExecTime\n");
		try {
			ps = con.prepareStatement(query);
			// Same '*' suffix binding, so only names resolved through the plan's dbid attribute
			// can match.
			ps.setString(1,database+'*');
			rs = ps.executeQuery();
			while(rs.next()){
				queryNo++;
				topFreqQueries.append(queryNo);
				topFreqQueries.append(tab);
				topFreqQueries.append(rs.getString(1));
				topFreqQueries.append(tab);
				topFreqQueries.append(rs.getString(2));
				topFreqQueries.append(tab);
				if(rs.getString(3) != null){
				// Same normalization, with text at column 3.
				processedQuery = rs.getString(3).replaceAll("\\s+", " ");
				processedQuery = processedQuery.replaceAll("','", "', '");
				topFreqQueries.append(processedQuery);
				}else{
					topFreqQueries.append("-");
				}
				topFreqQueries.append(tab);
				topFreqQueries.append(rs.getString(4));
				topFreqQueries.append("\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Failure handling matches the other methods: logged, with partial rows kept.
			AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getTopFreqExecQueries()::::Error in getting Top Frequently Executing Queries.\nError Message::"+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		topFreqQueries.append("<--table FrequentlyExecutedQueries ends-->\n");
		return topFreqQueries;	
	}
	
	/**
	 * Treats elapsed time minus worker time as time blocked, then reports it per execution and in
	 * total in milliseconds. Elapsed 9,000,000 and worker 3,000,000 over 3 executions give
	 * 6,000,000 / (3*1000) = 2,000 average and 6,000 total.
	 */
	public static StringBuffer getMostBlockedQueries(Connection con,String database, long resourceID){
		StringBuffer mostBlockedQueries = new StringBuffer();
		
		String query = "SELECT TOP 10 * from (select 'AverageTimeBlocked' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ," + 
				"'TotalTimeBlocked' = (total_elapsed_time - total_worker_time)/1000 , (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME', '" + 
				"IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 " + 
				"THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ," + 
				"qs.last_execution_time, 'DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource') FROM sys.dm_exec_query_stats qs " + 
				"CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa " + 
				"WHERE attribute = 'dbid')ss where ss.DatabaseName like ? ORDER BY 'AverageTimeBlocked' DESC";
		AMLog.info("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getMostBlockedQueries()::::Database::"+database+"\nBlock Query used::"+query);
		ResultSet rs =  null;
		PreparedStatement ps = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		mostBlockedQueries.append("<--table MostBlockedQueries starts-->\n");
		mostBlockedQueries.append("blockQueryID\t|AvgTimeBlocked\t|totTimeBlocked\t|blockQueryAvgExecTime\t|blockQuery\t|blockQueryLastExecTime\n");
		try {
			ps = con.prepareStatement(query);
			// Same exact-match rule on the '*' suffix as in getTopQueriesByCPU.
			ps.setString(1, database+'*');
			rs = ps.executeQuery();
			while(rs.next()){
				queryNo++;
				mostBlockedQueries.append(queryNo);
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(1));
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(2));
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(3));
				mostBlockedQueries.append(tab);
				if(rs.getString(4)!= null){
				// Same whitespace collapse and quoted-list spacing as the other statement tables.
				processedQuery = rs.getString(4).replaceAll("\\s+", " ");
				processedQuery = processedQuery.replaceAll("','", "', '");
				mostBlockedQueries.append(processedQuery);
				
				}else{
					mostBlockedQueries.append("-");
				}
				
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(5));
				mostBlockedQueries.append("\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureSQLDatabase::ResID::"+resourceID+"::getMostBlockedQueries()::::Error in getting Most Blocked Queries.\nError Message::"+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// As elsewhere, the closing marker is written even when the query failed.
		mostBlockedQueries.append("<--table MostBlockedQueries ends-->\n");
		return mostBlockedQueries;
	}
}
