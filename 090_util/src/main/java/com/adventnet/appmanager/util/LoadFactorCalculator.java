/*
 * Builds one load figure for this server: a whole-number part from local load and a tenths part
 * from database load. On an admin server the whole part is the sum of heap, sync-delay and CPU
 * scores capped at 9. On any other server it is the value last passed to setLoadFactorByPollInt.
 * The database score comes from MySQL, MSSQL or PostgreSQL data chosen by the am.dbserver.type
 * property. MySQL is scored only after setMysqlResourceID has stored an id other than -1.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

@SuppressWarnings("restriction")
public class LoadFactorCalculator{
	static AMConnectionPool pool = AMConnectionPool.getInstance();
	/**
	 * -1 means no MySQL monitor is set, so MySQL adds nothing to the database score.
	 */
	private static int mysqlResourceID = -1;
	/**
	 * Whole-number part used on non-admin servers; 0 until set.
	 */
	private static int loadFactorByPollingInt=0;
	private LoadFactorCalculator(){}

/**
 * Example on an admin server: heap 3 + sync 1 + CPU 2 = 6 and a database score of 4 give 6.4. Any
 * exception, including one thrown from getLoadOnDB, leaves the starting value, so the result is
 * 0.1.
 */
public static float getLoadFactor(){
	double loadFactor=0.1;
	try{
		int loadFactorByMySql=getLoadOnDB();
		if(EnterpriseUtil.isAdminServer()){
			//in case of admin server, load will be calculated based on java heap usage, Sync delay and CPU, plus the DB load
			int load = getHeapMemoryLoadFactor()+getSyncDelayLoadFactor()+getServerCPULoadFactor();
			// The largest possible sum is 6 + 4 + 4 = 14, which becomes 9.
			if(load > 9){
				load = 9;// Capping because load factor is float with one digit after decimal point.  
			}
			loadFactor=(load+(loadFactorByMySql*0.1));
		}else{
			//In case of collector server, load is the externally set polling interval based value plus the DB load
			loadFactor=getLoadFactorByPollingInt()+(loadFactorByMySql*0.1);
		}
	}catch(Exception ee){
		System.out.println(" Caught Exception when finding the Load Factor ..");
	}
	return (float)loadFactor;
}
public static void setLoadFactorByPollInt(int loadFactorArg){
	loadFactorByPollingInt = loadFactorArg;
}
public static int getLoadFactorByPollingInt(){
	return loadFactorByPollingInt;
}

private static int getHeapMemoryLoadFactor(){
	int loadFactor = 0;
	// Example: a ratio of 0.934 rounds to 93, which is above 90 but not 95, giving 4.
	int utilization  = (int)Math.round((getHeapMemoryLoad() * 100));
	if(utilization > 98){
	loadFactor = 6;
	} else if(utilization > 95){
	loadFactor = 5;
	} else if(utilization > 90){
	loadFactor = 4;
	} else if(utilization > 80){
	loadFactor = 3;
	} else if(utilization > 70){
	loadFactor = 2;
	} else if(utilization > 50){
	loadFactor = 1;
	}
	AMLog.debug("Load Factor : Java memory utilization % is "+utilization+" and Load Factor is "+loadFactor);
return loadFactor;
}
/**
 * The ratio is against Runtime.totalMemory, the heap currently allocated, not the maximum heap.
 */
private static double getHeapMemoryLoad(){
	double loadForHeap = 0.0;
	try{
		Runtime currentRuntime = Runtime.getRuntime();
		double total = (( double) currentRuntime.totalMemory());
		// Dividing both values by 1048576 gives MiB and leaves the ratio unchanged.
		total = (double) total/1048576;
		double free = ((double) currentRuntime.freeMemory());
		free = (double) free/1048576;
		double used = total - free;
		loadForHeap = used/total ;
		System.out.println(" Load for Heap "+loadForHeap);
	}
	catch(Exception e){
		e.printStackTrace();
	}
	return loadForHeap;
}
private static int getSyncDelayLoadFactor(){
	int loadFactor = 0;
	// The value is in seconds, so the limits are 2, 4, 8 and 16 minutes; 300 seconds is above 240
	// and gives 2.
	long delayMin =  getAverageSyncDelaySec();
	if(delayMin > 16*60){
		loadFactor = 4;
		} else if(delayMin > 8*60){
		loadFactor = 3;
		} else if(delayMin > 4*60){
		loadFactor = 2;
		} else if(delayMin > 2*60){
		loadFactor = 1;
	}
AMLog.debug("Load Factor : Average Sync delay (in seconds) is  "+delayMin+" and Load Factor is "+loadFactor);
return loadFactor;
}
private static long getAverageSyncDelaySec(){
	long syncDelay = 0;
	java.sql.ResultSet rs = null;
	try{
		// Averages the milliseconds since LASTDC over servers matching STATE 1000, SERVERSTATUS 1
		// and type 'PY', then divides by 1000 to get seconds. If no row is read or the query
		// fails, the delay stays 0.
		rs = AMConnectionPool.executeQueryStmt("select (AVG("+System.currentTimeMillis()+"-LASTDC))/1000 as avgDelay from AM_MAS_SERVER where STATE=1000 and SERVERSTATUS=1 and SERVERTYPE='PY'");
		if(rs.next()){
			syncDelay = rs.getLong(1);
		}
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		AMConnectionPool.closeResultSet(rs);
	}
	return syncDelay;
}
private static int getServerCPULoadFactor(){
int loadFactor = 0;
int cpu = 0;
java.sql.ResultSet rs = null;
	try{
		long dcTime=0;
		// Rows are newest first, so only the latest CPU sample for the id in
		// am.diagnostics.localhost is read.
		rs = AMConnectionPool.executeQueryStmt("select CPUUTIL, COLLECTIONTIME from HostCpuMemDataCollected where RESOURCEID = "+Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.localhost"))+" order by COLLECTIONTIME desc");
		if(rs.next()){
			cpu = rs.getInt("CPUUTIL");
			dcTime = rs.getLong("COLLECTIONTIME");
		}
		// A sample older than one hour counts as 0%; with no row, dcTime stays 0 and the CPU stays
		// 0.
		if(dcTime!=0 && ((System.currentTimeMillis()-dcTime)>1*60*60*1000)){
			AMLog.debug("Load Factor : CPU utilization % data seems to be stale as it was last collected more than an hour ago (last DC time : "+new java.util.Date(dcTime).toString()+"). Old CPU utilization % is "+cpu);
			cpu=0;
		}
		}catch(Exception e){
		e.printStackTrace();
	}finally{
		AMConnectionPool.closeResultSet(rs);
	}
	if(cpu > 95){
	loadFactor = 4;
	}else if(cpu > 90){
	loadFactor = 3;
	}else if(cpu > 80){
	loadFactor = 2;
	}else if(cpu >70){
	loadFactor = 1;
	}
	AMLog.debug("Load Factor : CPU utilization % is "+cpu+" and Load Factor is "+loadFactor);
return loadFactor;
}
/**
 * Returns at most 9 in the MSSQL and PostgreSQL branches because the queries cap it, and at most 9
 * from the MySQL bands. For any other database type, or when the configured id is -1, no query is
 * built and the result is 0.
 */
private static int getLoadOnDB() throws Exception{
	int load = 0;
	String loadFactorQuery = null;
	PreparedStatement psQuery = null;
	if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && mysqlResourceID != -1){
		return getLoadOnMysql();
	} else if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.mssql")) != -1){
		// Transactions per minute that count as one load point; raised for servers with more
		// memory and lowered under memory pressure.
		int factor = 600;
		java.sql.ResultSet rs = null;
		try{
		rs = AMConnectionPool.executeQueryStmt("select VERSION from AM_MSSQLDETAILS where RESOURCEID="+Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.mssql")));
		boolean supportedVersion = false;
		String version = "2005";
		// With no row the version stays "2005", which is not in the supported list, so the factor
		// stays 600.
		if(rs.next()){ version = rs.getString(1); }
		// Closed here because rs is reused for the memory query; the finally block closes only the
		// second one.
		AMConnectionPool.closeResultSet(rs);
		if((version != null) && (version.indexOf("Server 2017") != -1 ||version.indexOf("Server 2016") != -1 || version.indexOf("Server 2014") != -1 ||version.indexOf("Server 2012") != -1 || version.indexOf("Server 2008") != -1) ){ supportedVersion = true; }
		if(supportedVersion){
		rs = AMConnectionPool.executeQueryStmt("SELECT total_physical_memory_kb/(1024*1024) total_gb, (100*available_physical_memory_kb/total_physical_memory_kb) memory, (100*available_page_file_kb/total_page_file_kb) swap, system_memory_state_desc FROM sys.dm_os_sys_memory WITH (NOLOCK) OPTION (RECOMPILE)");
		if(rs.next()){
		int totalMemory = rs.getInt("total_gb");
		int utilizedMemory = rs.getInt("memory");
		int utilizedSwap = rs.getInt("swap");
		String msg = rs.getString("system_memory_state_desc");
		// Example: 48 GB is above 32, so the factor becomes 600 + 800 = 1400; 7000 transactions
		// per minute then give CEILING(7000/1400) = 5.
		if(totalMemory > 128){ factor = factor + 3200; } else if(totalMemory > 64){ factor = factor + 1600; } else if(totalMemory > 32){ factor = factor + 800; } else if(totalMemory > 16){ factor = factor + 400; } else if(totalMemory > 8){ factor = factor + 200; } else if(totalMemory > 4){ factor = factor + 100; }
		if(utilizedMemory > 90 || "available physical memory is low".equalsIgnoreCase(msg)){ factor = factor - 100; }
		if(utilizedSwap > 90){ factor = factor - 100; }
		AMLog.debug("Load Factor : SQL total memory (GB) "+totalMemory+", memory utilization % is "+utilizedMemory+", swap utilization % is "+utilizedSwap+", system memory state desc is "+msg+"  and Factor is "+factor);
		}
		}
		}catch(Exception e){
		e.printStackTrace();
		}finally{
		AMConnectionPool.closeStatement(rs);
		}
		// Reads the newest row for the database named by DBUtil.getDatabaseName() under the
		// configured MSSQL parent id, capped at 9.
		loadFactorQuery = "select Top 1 case when(CEILING(TRANSACTIONSPERMIN/"+factor+")>9) then 9 else CEILING(TRANSACTIONSPERMIN/"+factor+")"+" end as LoadFactor from AM_MSSQL_DATABASEDETAILS where RESOURCEID in (select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where DISPLAYNAME=? and PARENTID=?) order by COLLECTIONTIME desc";
		psQuery = AMConnectionPool.getPreparedStatement(loadFactorQuery);
		psQuery.setString(1, DBUtil.getDatabaseName());
		psQuery.setLong(2, Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.mssql")));
	} else if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.pgsql")) != -1){
		// Gets the current scalar table name for "PostgreSQL" by calling
		// ConfMonitorUtil.getInstance().getCurrentScalarTableName through reflection.
		String tableName = (String) Class.forName("com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil").getMethod("getCurrentScalarTableName", String.class).invoke(Class.forName("com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil").getMethod("getInstance").invoke(null),"PostgreSQL");
		// Commits plus rollbacks per minute are divided by a fixed 600 per point and capped at 9.
		loadFactorQuery = "select case when ceiling((\"commitsPerMin\"+\"rollbacksPerMin\")/600)>9 then 9 else ceiling((\"commitsPerMin\"+\"rollbacksPerMin\")/600) end as LoadFactor from "+tableName+" where RESOURCEID=? order by COLLECTIONTIME desc limit 1";
		psQuery = AMConnectionPool.getPreparedStatement(loadFactorQuery);
		psQuery.setLong(1, Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.pgsql")));
	}
	// Failures while running the query are printed and leave load at 0. Errors while building the
	// query, such as a config value that is not a number, are thrown to the caller.
	if(loadFactorQuery != null){
		java.sql.ResultSet rs = null;
		try{
		rs = AMConnectionPool.executeQuery(psQuery);
		if(rs.next()){ load = rs.getInt(1); }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	AMLog.debug("Load Factor : Database Load Factor is "+load);
	return load;
}
/**
 * Bands on the newest REQUESTRATE: below 10 gives 0, 10–30 gives 1, 31–70 gives 2, 71–150 gives 4,
 * and then 5 through 9 for higher rates. For example, 120 requests give 4. There is no catch here,
 * so query errors reach getLoadFactor.
 */
private static int getLoadOnMysql() throws Exception{
	int mysqlLoad = 0;
	if(mysqlResourceID != -1 ){
		String query = "select RESOURCEID,REQUESTRATE,COLLECTIONTIME from AM_MYSQLPERFORMANCE where RESOURCEID="+mysqlResourceID+" ORDER BY RESOURCEID,COLLECTIONTIME DESC limit 1";
		java.sql.ResultSet rs = pool.executeQueryStmt(query);
		try{
		if(rs.first()){
			int mysqlReqPerSec = rs.getInt("REQUESTRATE");
			if(mysqlReqPerSec < 10){ mysqlLoad = 0; }
			else  if(mysqlReqPerSec >=10 && mysqlReqPerSec <= 30 ){ mysqlLoad = 1; }else  if(mysqlReqPerSec > 30 && mysqlReqPerSec <= 70){ mysqlLoad = 2; }else  if(mysqlReqPerSec > 70 && mysqlReqPerSec <= 150){ mysqlLoad = 4; }
			else  if(mysqlReqPerSec  > 150 && mysqlReqPerSec <= 200){ mysqlLoad = 5; }
			else  if(mysqlReqPerSec  > 200 && mysqlReqPerSec <= 250){ mysqlLoad = 6; }
			else  if(mysqlReqPerSec  > 250 && mysqlReqPerSec <= 300){ mysqlLoad = 7; }
			else  if(mysqlReqPerSec  > 300 && mysqlReqPerSec <= 400){ mysqlLoad = 8; }
			else  if(mysqlReqPerSec  > 400){ mysqlLoad = 9;}
		}
		}finally{
		AMConnectionPool.closeStatement(rs);
		}
		}
	return mysqlLoad;
}
public static void setMysqlResourceID(int mysqlResourceIDArg){
	mysqlResourceID = mysqlResourceIDArg;
}

/**
 * Standalone run that prints the load factor for the MySQL resource id passed as the only
 * argument. Errors are printed.
 */
public static void main(String[] args){
	try{	
	if(args.length !=1){
		System.out.println(" Usage : java LoadFactorCalculator <Resource ID of default MySQL monitor from AM_GLOBALCONFIG table>");
		System.exit(0);
	}
	// Opens a pool to a local MySQL database so that the queries can run outside the server.
	AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13326/AMDB", "root", "<db-password>","org.gjt.mm.mysql.Driver");
	setMysqlResourceID(Integer.parseInt(args[0]));
	System.out.println(" Total Load Factor output is "+getLoadFactor());
	System.exit(0);
	}catch(Exception e){
		e.printStackTrace();
		}
}
}
