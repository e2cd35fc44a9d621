/*
 * Collects runtime diagnostics about the monitoring server and its database for display. A shared,
 * insertion-ordered map holds labelled values. Static setters overwrite entries in that map as
 * events happen, and getDiagnostics refreshes the computed entries (polling interval, low-polling
 * monitors, failed attributes, corrupted tables) before returning the map itself. Separate methods
 * read statistics from MySQL, SQL Server or PostgreSQL and from the JVM heap. A concurrent table
 * keeps a running total and count of data-collection times per resource, which
 * getAvgDatacollectionTime turns into one average.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most state is static and shared by every caller; only the three memory fields belong to an
 * instance, so their values are seen only through the same instance, such as the one
 * getAMDiagnoseUtil returns.
 */
public class AMDiagnoseUtil{  
    private static AMDiagnoseUtil diagnoseUtil=null;
    /**
     * Distinct attribute ids added by populateFailedAttributes; getDiagnostics puts this same
     * Vector into the map, so later additions also appear there.
     */
    private static Vector attribfailure=new Vector();
    private static int avgPollingInterval=0;
    private static String dcstoppedList=null;
    /**
     * Keys are the strings FormatUtil.getString returns for each label, so a setter and a reader
     * must pass the same label. The LinkedHashMap keeps the order set by initialize, and keys
     * first added later go at the end.
     */
    private static Map diagnoseMap = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Epoch milliseconds; left at 0 until set, so getMemoryStatistics then shows a Date at the
     * epoch.
     */
    private long memoryWarningTime;
    private long memoryThresholdPercentage;
    private long memoryThresholdExceeded;
    private static ConcurrentHashMap<String,ArrayList<Long>> taskDcTimeTable = new ConcurrentHashMap<String, ArrayList<Long>>(); //String --> resourceId or resourceId_subType for Datacollection ,ArrayList--> Index0 Indicating total Datacollection Time in Milli Seconds Index:1 Indicating Datacollection Count
    static{
        // Runs once when the class loads; any exception is only printed, so the class still loads
        // with a partly filled map.
        try{
            initialize();
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }
    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static  AMDiagnoseUtil getAMDiagnoseUtil(){
        if(diagnoseUtil==null){
            diagnoseUtil= new AMDiagnoseUtil();
        }
        return diagnoseUtil;
    }
    /**
     * Seeds every known label with "-" (or "False" for mail relay) so each row is present and
     * ordered before any event sets it. The average data-collection row is seeded only on servers
     * that are not the admin server.
     */
    private static void initialize(){
        diagnoseMap.put(FormatUtil.getString("Server Start Time"),"-");
        diagnoseMap.put(FormatUtil.getString("Avg Polling Interval"),"-");
        if(!EnterpriseUtil.isAdminServer()) {
            diagnoseMap.put(FormatUtil.getString("Avg Datacollection Time"),"-");
        }
        diagnoseMap.put(FormatUtil.getString("Last Data Archived Time"),"-");
        diagnoseMap.put(FormatUtil.getString("Last Data Archived TimeTaken"),"-");
        diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time"),"-");
        diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time Taken"),"-");
        diagnoseMap.put(FormatUtil.getString("Last DC Stopped Time"),"-");
        diagnoseMap.put(FormatUtil.getString("DC Stopped Resources"),"-");
        diagnoseMap.put(FormatUtil.getString("Mail relay failed"),"False");
        diagnoseMap.put(FormatUtil.getString("Last Alert Generated Time"),"-");
        diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lasttimeoomerror"),"-");
        diagnoseMap.put(FormatUtil.getString("Last WLS DataCollection Time"),"-");
        diagnoseMap.put(FormatUtil.getString("Last Time of OOM Error Occurance"),"-");
    }

    /**
     * Each time setter here stores a Date built from epoch milliseconds, replacing the "-"
     * placeholder under the same key.
     */
    public static void setLastWLSDataCollectionTime(long lastwlsdcTime){
	diagnoseMap.put(FormatUtil.getString("Last WLS DataCollection Time"),new java.util.Date(lastwlsdcTime));    
    }    
    
    public static void setDCStoppedTime(long dcstoppedtime){
        diagnoseMap.put(FormatUtil.getString("Last DC Stopped Time"),new java.util.Date(dcstoppedtime));    
    }
    public static void setDCStoppedIdList(String dcstoppedList){
        diagnoseMap.put(FormatUtil.getString("DC Stopped Resources"),dcstoppedList);
    }    
    public static void setLastDataCleanupTime(long lastDataCleanupTime){
        diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time"),new java.util.Date(lastDataCleanupTime));    
    }
    /**
     * Integer division truncates to whole seconds, e.g. 2500 ms is stored as "2 sec".
     */
    public static void setLastDataCleanupTimeTaken(long lastDataCleanupTimeTaken){
        diagnoseMap.put(FormatUtil.getString("Last Data Cleanup Time Taken"),lastDataCleanupTimeTaken/1000+" sec");
    }
    
    public static void setLastArchivedTime(long lastArchivedTime){
        diagnoseMap.put(FormatUtil.getString("Last Data Archived Time"),new java.util.Date(lastArchivedTime));    
    }
    public static void setLastArchivedTimeTaken(long lastArchivedTimetaken){
        diagnoseMap.put(FormatUtil.getString("Last Data Archived TimeTaken"),lastArchivedTimetaken/1000+" sec");
    }
    
    /**
     * The int is autoboxed to Integer, so contains finds an equal id and duplicates are skipped.
     */
    public static void populateFailedAttributes(int attributeId){
        try{
            if(!attribfailure.contains(attributeId)){
                attribfailure.addElement(attributeId);
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }
    
    public static void setMailRelayFailed(boolean mailrelayfail){
        diagnoseMap.put(FormatUtil.getString("Mail relay failed"),Boolean.valueOf(mailrelayfail));
    }
    public static void setLastAlertGeneratedTime(long lastAlertGeneratedTime){
        diagnoseMap.put(FormatUtil.getString("Last Alert Generated Time"),new java.util.Date(lastAlertGeneratedTime));
    }
    
    public static void setOomErrorTime(long oomerrortime){
        diagnoseMap.put(FormatUtil.getString("Last Time of OOM Error Occurance"),new java.util.Date(oomerrortime));
    }
    
    /**
     * This label is not seeded by initialize, so its row is appended at the end of the map on the
     * first call.
     */
    public static void setLastTimeEventAdditionFailed(long eventFailedTime){
        diagnoseMap.put(FormatUtil.getString("Last Occurance Event Addition Failed"), new java.util.Date(eventFailedTime));
    }
    
    /**
     * Returns up to five resource names mapped to their creation time, newest first. A name that
     * repeats keeps its first position but takes the time of the later, older row.
     */
    public HashMap getRecent5MonitorCreation(){
        HashMap newMonMap=new LinkedHashMap();
        String newMonQuery="";
        newMonQuery="select resourcename,creationtime from AM_ManagedObject amo,AM_ManagedResourceType amrt where amo.type=amrt.resourcetype order by creationtime desc";
        // The row limit is applied by DBQueryUtil to the ordered query rather than written into
        // the SQL.
        newMonQuery=DBQueryUtil.getTopNValues(newMonQuery,5);
        ResultSet newMonSet=null;
        try{
            newMonSet=AMConnectionPool.executeQueryStmt(newMonQuery);
            while(newMonSet.next()){
                String resourcename=newMonSet.getString(1);
                long creationtime=newMonSet.getLong(2);
                newMonMap.put(resourcename,new java.util.Date(creationtime));
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            try{AMConnectionPool.closeStatement(newMonSet);}catch(Exception e){}
        }
        return newMonMap;
    }
    
    /**
     * Averages the poll interval over all monitors of the three kinds by weighting each table's
     * average with its row count. Failures are printed and give 0.
     */
    public static int getAvgPollingInterval(){
        int avgPollInterval=0;
        String pollQuery="";
        // AM_URL stores its interval in milliseconds, so it is divided by 1000 to match the other
        // two tables.
        pollQuery="select avg(pollinterval),count(*) from CollectData union all select avg(pollinterval),count(*) from AM_ScriptArgs union all select avg(pollinterval/1000),count(*) from AM_URL";
        ResultSet pollSet=null;
        try{
            pollSet=AMConnectionPool.executeQueryStmt(pollQuery);
            int currentcount,monitorcount=0;
            int pollsum=0;
            while(pollSet.next()){
                currentcount=pollSet.getInt(2);
                // A table with no rows has a NULL average, which getInt reads as 0, so it adds
                // nothing. Example: averages 300 over 10 rows and 600 over 2 rows give 4200 / 12 =
                // 350.
                pollsum=pollsum+(pollSet.getInt(1)*currentcount);
                monitorcount=monitorcount+currentcount;
            }
            
            // With no monitors at all, pollsum is 0, so the else branch also yields 0 and avoids
            // dividing by zero.
            if(monitorcount!=0){
                avgPollInterval=pollsum/monitorcount;
            }else{
                avgPollInterval=pollsum;
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            try{if(pollSet!=null)AMConnectionPool.closeStatement(pollSet);}catch(Exception e){}
        }
        return avgPollInterval;
    
    }
    

    /**
     * Maps display name to interval in seconds for monitors polling faster than 300 seconds. A
     * name found in more than one row keeps only the last value read.
     */
    private HashMap getLowPollingIntervalMonitors(){
        HashMap rscnameMap=new HashMap();
        String pollQuery="";
        // The AM_URL branch compares milliseconds against 300000 and converts to seconds, and it
        // joins AM_ManagedObject to get the display name.
        pollQuery="select displayname,pollinterval from CollectData where pollinterval < 300 union select displayname,pollinterval from AM_ScriptArgs where pollinterval < 300 union select displayname,pollinterval/1000 from AM_URL,AM_ManagedObject where AM_URL.urlid=AM_ManagedObject.resourceid and pollinterval < 300000";
        ResultSet pollSet=null;
        try{
            pollSet=AMConnectionPool.executeQueryStmt(pollQuery);
            while(pollSet.next()){
                rscnameMap.put(pollSet.getString(1),Integer.valueOf(pollSet.getInt(2)));
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            try{if(pollSet!=null)AMConnectionPool.closeStatement(pollSet);}catch(Exception e){}
        }
        return rscnameMap;
    
    }
    
    /**
     * Issues one status query per name and keeps them in array order; a name with no matching row
     * is left out of the map.
     */
    public HashMap getMysqlStatistics(){
        HashMap mysqlstatMap=new LinkedHashMap();
        String[] mysqlstats={"Questions","Uptime","Slow_queries","Key_reads","Key_Writes","Table_locks_waited","Created_tmp_disk_tables","Threads_created","Threads_cached"};
        try{
            for (int i=0;i<mysqlstats.length;i++){
                // Each name is a fixed literal from the array above, so only these strings are
                // placed in the query text.
                String mysqlstatsquery="show status like '"+mysqlstats[i]+"'";
                ResultSet mysqlstatsSet=null;
                try{
                    mysqlstatsSet=AMConnectionPool.executeQueryStmt(mysqlstatsquery);
                    if(mysqlstatsSet.next()){
                        String mysqlstatcol=mysqlstatsSet.getString(1);
                        String mysqlstatval=mysqlstatsSet.getString(2);
                        // The key is the status name as returned by the server, passed through
                        // FormatUtil.getString.
                        mysqlstatMap.put(FormatUtil.getString(mysqlstatcol),mysqlstatval);
                    }
                }catch(Exception exc){
                    exc.printStackTrace();
                }finally{
                    try{if(mysqlstatsSet!=null) AMConnectionPool.closeStatement(mysqlstatsSet);}catch(Exception e){}
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return mysqlstatMap;
    }

    /**
     * Builds a map of fixed keys to SQL Server counter values. Ratio counters are divided by their
     * base counter, and percentages and wait times are truncated by formatDouble. Any failure
     * stops reading and returns what was collected so far.
     */
    public HashMap getMssqlStatistics(){
    	HashMap mssqlstatMap=new LinkedHashMap();
    	/*
    	 * This method is an implementation for MSSQL statistics, read from the
    	 * performance counters in master..sysperfinfo.
    	 */

    	ResultSet rs=null;
    	try{
            // The counter type codes are read from the server when present, and the literals below
            // are used when no row comes back.
            String counterquery="select  cntr_type from master..sysperfinfo where counter_name='Buffer cache hit ratio base' ";
            rs=AMConnectionPool.executeQueryStmt(counterquery);
    		String countertype="1073939459";
    		if(rs.next()){
    			countertype=rs.getString("cntr_type");
    		}
    		String buffercounterquery="select  cntr_type from master..sysperfinfo where counter_name='Buffer cache hit ratio'";
            // The first result set is closed before the statement that follows reuses rs.
            AMConnectionPool.closeStatement(rs);
            rs=AMConnectionPool.executeQueryStmt(buffercounterquery);
    		String buffercountertype="537003008";
    		if(rs.next()){
    			buffercountertype=rs.getString("cntr_type");
    		}    		

    		// ratio counters are divided by their matching "base" counter
    		String statusquery="SELECT " + 
    		"perf1.object_name, perf1.counter_name, perf1.instance_name, " +
    		"'value' = CASE perf1.cntr_type " +
    		"WHEN " + Integer.parseInt(buffercountertype) + " THEN " +
    			"CONVERT(FLOAT,perf1.cntr_value) /" +
    			"(" +
    				"SELECT CASE perf2.cntr_value WHEN 0 THEN 1 " +
    				"ELSE perf2.cntr_value END FROM master..sysperfinfo perf2 " +
    				"WHERE " + 
    					"(perf1.counter_name + ' '= SUBSTRING(perf2.counter_name,1,PATINDEX('% base%', perf2.counter_name))) " +
    					"AND (perf1.object_name = perf2.object_name)" +
    					" AND (perf1.instance_name = perf2.instance_name)  " +
    					"AND (perf2.cntr_type = "+ Integer.parseInt(countertype) +")" +
    			") " +
    		" ELSE" + 
    		" perf1.cntr_value " +
    		" END " +
    		" FROM master..sysperfinfo perf1" +
    		" WHERE (perf1.cntr_type <> " +Integer.parseInt(countertype) + ")";


    
    		// Integer.parseInt requires both type codes to be numeric; a non-numeric value throws
    		// before this query runs, and the map is returned empty.
    		AMConnectionPool.closeStatement(rs);
    		rs=AMConnectionPool.executeQueryStmt(statusquery);
    		// Counters without an instance filter overwrite their key on each matching row, so the
    		// last row read wins.
    		while(rs.next()){
    			// The ratio comes back as a fraction, so it is multiplied by 100. Example:
    			// 0.987654 becomes 98.7654 and then 98.765.
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Buffer cache hit ratio")){ //Buffer cache hit ratio
    				double temp=0;
    				temp=rs.getDouble("value")*100;
                    mssqlstatMap.put("BUFFERCACHEHITRATIO",String.valueOf(formatDouble(temp)));

    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Database pages")){
                    mssqlstatMap.put("DBPAGES",String.valueOf((long)rs.getLong("value")));
    			}
    			// Either counter name fills the same key, so whichever row is read last sets it.
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Page lookups/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Page Requests/sec")){
                    mssqlstatMap.put("TOTALPAGELOOKUPS",String.valueOf((long)rs.getLong("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Page reads/sec")){
                    mssqlstatMap.put("TOTALPAGEREADS",String.valueOf((long)rs.getLong("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Page writes/sec")){
                    mssqlstatMap.put("TOTALPAGEWRITES",String.valueOf((long)rs.getLong("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Total pages")){
                    mssqlstatMap.put("TOTALPAGES",String.valueOf((long)rs.getLong("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Free pages")){
                    mssqlstatMap.put("FREEPAGES",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("User Connections")){
                    mssqlstatMap.put("CONNECTIONS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Logins/sec")){
                    mssqlstatMap.put("TOTALLOGINS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Logouts/sec")){
                    mssqlstatMap.put("TOTALLOGOUTS",String.valueOf(rs.getDouble("value")));
    			}
    			// Lock counters are read only from the "_Total" instance so that one row gives the
    			// whole-server figure.
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Requests/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("LOCKREQUESTS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Waits/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("LOCKWAITS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Timeouts/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("LOCKTIMEOUTS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Number of Deadlocks/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("DEADLOCKS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Wait Time (ms)") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("AVGWAITTIME",String.valueOf(formatDouble(rs.getDouble("value"))));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Latch Waits/sec")){
                    mssqlstatMap.put("LATCHWAITS",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Latch Wait Time")){
                    mssqlstatMap.put("AVGLATCWAIT",String.valueOf(formatDouble(rs.getDouble("value"))));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Hit Ratio") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("CACHEHITRATIO",String.valueOf(formatDouble(rs.getDouble("value")*100)));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Object Counts") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("CACHECOUNT",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Pages") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    mssqlstatMap.put("CACHEPAGES",String.valueOf(rs.getDouble("value")));
    			}
    			//We need to put together Cache Use counts/sec OR Cache Objects in Use
    			if((rs.getString("counter_name").trim().equalsIgnoreCase("Cache Use Counts/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Cache Objects in use")) && rs.getString("instance_name").trim().equalsIgnoreCase("_Total")){
                    // Either counter name fills CACHEUSED, again limited to the "_Total" instance.
                    mssqlstatMap.put("CACHEUSED",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Total Server Memory (KB)")){
                    mssqlstatMap.put("TOTALMEMORY",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("SQL Cache Memory (KB)")){
                    mssqlstatMap.put("SQLMEM",String.valueOf(rs.getDouble("value")));
    			}
    			if(rs.getString("counter_name").trim().equalsIgnoreCase("Optimizer Memory (KB)")){
                    mssqlstatMap.put("OPTMEMORY",String.valueOf(rs.getDouble("value")));
    			}
    		}
    	}catch(Exception exc)
    	{
    		exc.printStackTrace();
    	
    	}finally{
            try{if(rs!=null)AMConnectionPool.closeStatement(rs);}catch(Exception e){}
        }
    	return mssqlstatMap;
     }

    /**
     * Must run before getServerStartTime, because the seeded "-" is a String and cannot be cast to
     * Date.
     */
    public static void setServerStartTime(long startTime){
        diagnoseMap.put(FormatUtil.getString("Server Start Time"),new java.util.Date(startTime));
    }
    
    public static long getServerStartTime(){
        return ((Date)diagnoseMap.get(FormatUtil.getString("Server Start Time"))).getTime();
    }
    
    /**
     * Recomputes the polling and corruption entries on each call, then returns the shared
     * synchronized map itself rather than a copy.
     */
    public Map getDiagnostics(){
        int avgPollInterval=getAvgPollingInterval();
        HashMap lowpollMonitors=getLowPollingIntervalMonitors();
        diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lowpollingmons"),lowpollMonitors);
        diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.lowpollsize"),Integer.valueOf(lowpollMonitors.size()));
        diagnoseMap.put(FormatUtil.getString("Missing Attributes"),attribfailure);
        // The weighted average is in seconds, e.g. 350 is shown as "350 sec".
        diagnoseMap.put(FormatUtil.getString("Avg Polling Interval"),avgPollInterval+" sec");
        diagnoseMap.put(FormatUtil.getString("am.webclient.support.threaddump.corruptedtables"),getCorruptedTables());
        return diagnoseMap;
    }

    //set method of memoryInfo 
    public void setMemoryWarningTime(long memoryWarning){
        
        this.memoryWarningTime=memoryWarning;
        
    }
    
    public void setMemoryThresholdPercentage(int memoryThresholdPercentage){
        
        this.memoryThresholdPercentage=memoryThresholdPercentage;
    }
    
    public void setMemoryThresholdExceeded(long memoryThresholdExceeded){
        
        this.memoryThresholdExceeded=memoryThresholdExceeded;
    }
    
    //Memory Statistics
    
    public HashMap getMemoryStatistics(){
        // Divides bytes by 1,000,000, so 268435456 bytes shows as "268 mb ".
        HashMap memoryMap=new HashMap();
        memoryMap.put(FormatUtil.getString("Total Memory"),Runtime.getRuntime().totalMemory()/1000000+" mb ");
        memoryMap.put(FormatUtil.getString("Free Memory"),Runtime.getRuntime().freeMemory()/1000000 + " mb ");
        memoryMap.put(FormatUtil.getString("Last Memory Warning Generated Time"),new java.util.Date(memoryWarningTime));
        memoryMap.put(FormatUtil.getString("MemoryThresholdPercentage"),memoryThresholdPercentage);
        memoryMap.put(FormatUtil.getString("MemoryThresholdExceededValue"),memoryThresholdExceeded + " mb ");
        return memoryMap;
    }
    
    /**
     * Only a MySQL database is checked; for any other type, for no corrupted tables, or on
     * failure, the result is an empty string.
     */
    public String getCorruptedTables(){
        String corruptedtableStr="";
        try{
            Vector corruptedtables=new Vector();
            if(DBQueryUtil.getDBType().equalsIgnoreCase("mysql")){
                corruptedtables=RepairTables.getCorruptedTables();
                if(corruptedtables!=null && corruptedtables.size()>0){
                    corruptedtableStr=FormatUtil.convertArrayToString(corruptedtables);
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return corruptedtableStr;
    }
    
    /**
     * This truncates, not rounds, to at most three digits after the point of the plain decimal form. For
     * example, 97.123456 becomes 97.123, -1.23456 becomes -1.234, and 2.5 is unchanged. NaN and
     * Infinity have no point and pass through as they are.
     */
    public double formatDouble(double d){
    	double toreturn=0;
    	// The plain form avoids exponent notation before cutting. Example: 1.23456789E-5 becomes
    	// "0.0000123456789" and so truncates to 0.0, instead of a cut of "1.23456789E-5".
    	String temp=(Double.isNaN(d) || Double.isInfinite(d)) ? ""+d : BigDecimal.valueOf(d).toPlainString();
    	temp=temp.trim();
    	int size=temp.length();
    	if(temp.indexOf(".")>-1){
    		// The kept prefix ends three characters after the point. Example: "97.123456" has its
    		// point at index 2, so substring(0,6) gives "97.123".
    		if(size>(temp.indexOf(".")+4)){
    			try{
    				temp=temp.substring(0,temp.indexOf(".")+4);
    				toreturn=Double.parseDouble(temp);
    			}catch(Exception e){
    				e.printStackTrace();
    				return toreturn;
    			}

    		}else{
    			try{
    			toreturn=Double.parseDouble(temp);
    			}catch(Exception e){
    				e.printStackTrace();
    				return toreturn;
    			}
    		}
    	}else{
    		try{
    			toreturn=Double.parseDouble(temp);
    			}catch(Exception e){
    				e.printStackTrace();
    				return toreturn;
    			}
    	}
    	return toreturn;
    }
    
    /**
     * Runs the MySQL status queries once and discards the result.
     */
    public static void main(String arg[]){
    	AMDiagnoseUtil diagnose = new AMDiagnoseUtil();
    	diagnose.getMysqlStatistics();
    }
    
    /**
     * Three independent queries fill the map, each in its own try, so a failure in one still lets
     * the later ones run.
     */
    public HashMap getPgsqlStatistics(){
    	HashMap pgsqlstatMap=new LinkedHashMap();
    	ResultSet rs = null;
    	// Sums are taken over all databases in pg_stat_database.
    	String statusquery = "select sum(numbackends) as backends,sum(xact_commit) as commits,sum(xact_rollback) as rollbacks,sum(blks_hit) as bufHits,sum(blks_read) as bufReads "
    		+ "from pg_stat_database";
    	
    	try{
        	try{
        	rs = AMConnectionPool.executeQueryStmt(statusquery);
        	if (rs.next()) {
        		double blkHits = rs.getDouble("bufHits");
        		double blkReads = rs.getDouble("bufReads");
        		double hitratio = 0;
        		pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.activeconnection"), String.valueOf(rs.getInt("backends")));
        		pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.commits"), String.valueOf(formatDouble(rs.getDouble("commits"))));
        		pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.rollbacks"), String.valueOf(formatDouble(rs.getDouble("rollbacks"))));
        		// Example: 900 hits and 100 reads give 90.0. When both are 0 the division gives
        		// NaN, which formatDouble passes through unchanged.
        		hitratio = (blkHits/(blkHits+blkReads))*100;
        		pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.cachehitratio"), String.valueOf(formatDouble(hitratio)));
        		pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.bufferhits"), String.valueOf(formatDouble(blkHits)));
        		pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.diskreads"), String.valueOf(formatDouble(blkReads)));
        	}
        	}catch(Exception exc){
        		exc.printStackTrace();
        	}
        	try {
        		if (rs != null) AMConnectionPool.closeStatement(rs);
        		// Groups locks by whether they are granted, so at most two rows are expected.
        		rs = AMConnectionPool.executeQueryStmt("select granted as isHeld,count(locktype) as lockCount from pg_locks group by granted");
        		int totalLocks = 0; 
        		while(rs.next()) {
            		// The granted flag is compared with the text "t". Granted locks fill
            		// locksheld, and the rest add to a total that is rewritten into lockswait
            		// after every row.
            		if (rs.getString("isHeld").equals("t")) {
    					pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.locksheld"), String.valueOf(rs.getInt("lockCount")));
            		} else {
            			totalLocks += rs.getInt("lockCount");
            		}
    				pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.lockswait"), String.valueOf(totalLocks));
        		}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	try {
        		if (rs != null) AMConnectionPool.closeStatement(rs);
        		// The total relation size is in bytes and is divided by 1024 twice, e.g. 52428800
        		// becomes 50.0.
        		rs = AMConnectionPool.executeQueryStmt("select sum(pg_total_relation_size(relid))as diskSpace from pg_stat_all_tables");
        		if (rs.next()) {
					pgsqlstatMap.put(FormatUtil.getString("am.webclient.support.threaddump.pgsql.diskusage"), String.valueOf(formatDouble(rs.getLong("diskSpace")/(1024.0*1024.0))));
        		}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    	} catch(Exception ee) {
    		ee.printStackTrace();
        } finally{
        	AMConnectionPool.closeStatement(rs);
        }
    	return pgsqlstatMap;
    }
    
    /**
     * This row exists in the map after this call even on servers where initialize did not seed it.
     */
    public static void setAvgDcTimeinSecs(int avgDcTimeinSecs) {
        diagnoseMap.put(FormatUtil.getString("Avg Datacollection Time"),avgDcTimeinSecs+" sec");
    }
    
    /**
     * Returns the live table itself, so callers see and can change the same entries that
     * updateDatacollectionTime writes.
     */
    public ConcurrentHashMap<String,ArrayList<Long>> getDatacollectionTimeCache() {
        return taskDcTimeTable;
    }
    
    public void updateDatacollectionTime(int resourceId,long dcTimeinMilliSecs) {
        updateDatacollectionTime(String.valueOf(resourceId), dcTimeinMilliSecs, null);
    }
    public void updateDatacollectionTime(String resourceId,long dcTimeinMilliSecs) {
        updateDatacollectionTime(resourceId, dcTimeinMilliSecs, null);
    }
    
    public void updateDatacollectionTime(int resourceId,long dcTimeinMilliSecs,String subType) {
        updateDatacollectionTime(String.valueOf(resourceId), dcTimeinMilliSecs, subType);
    }
    
    /**
     * Adds one sample to the key, which is either the id or the id plus "_" plus the subtype. The
     * list always holds the total milliseconds at index 0 and the sample count at index 1.
     * Example: 1200 ms and then 800 ms leave [2000, 2].
     */
    public void updateDatacollectionTime(String resourceId,long dcTimeinMilliSecs,String subType) {
        // A null or blank id is ignored and nothing is recorded.
        if(resourceId==null || resourceId.trim().length()==0) return;
        try{
            if(subType!=null && subType.length()>0) {
                resourceId+="_"+subType;
            }
    	    ArrayList<Long> al=taskDcTimeTable.get(resourceId);
    	    long prevDcTimeinSecs=-1;
    	    long dc_count=-1;
    	    if(al!=null && al.size()!=0){
    		    prevDcTimeinSecs=al.get(0); 
    		    dc_count = al.get(1);
    		    //Should make It thread Safe??
    		    dc_count++;
    		    al.set(0,prevDcTimeinSecs+dcTimeinMilliSecs);
    		    al.set(1,dc_count);
	        }else{
    		    // The first sample creates the list and puts it in the table before filling it,
    		    // starting the count at 1.
    		    al=new ArrayList<Long>();
    		    taskDcTimeTable.put(resourceId, al);
    		    al.add(dcTimeinMilliSecs);
    		    al.add(Long.valueOf(1));
	        }
        }catch (Exception ex){
    	    ex.printStackTrace();
        }
    }
    
    public void removeDatacollectionTimeCache(int resourceId) {
        removeDatacollectionTimeCache(String.valueOf(resourceId), null);
    }
    
    public void removeDatacollectionTimeCache(String resourceId) {
        removeDatacollectionTimeCache(resourceId, null);
    }
    
    public void removeDatacollectionTimeCache(int resourceId, String subType) {
       removeDatacollectionTimeCache(String.valueOf(resourceId), subType);
    }
    /**
     * The subtype may list several names separated by commas. Example: "101" with "cpu,disk"
     * removes the keys 101, 101_cpu and 101_disk.
     */
    public void removeDatacollectionTimeCache(String resourceId, String subType) {      
       try{
           taskDcTimeTable.remove(resourceId); //will remove without subType Also
           if(subType!=null && subType.length()>0) {
               StringTokenizer token=new StringTokenizer(subType, ",");
               while(token.hasMoreTokens()) {
                   taskDcTimeTable.remove(resourceId+"_"+token.nextToken());
               }
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }
    }
    
    
    /**
     * Averages each key's mean time, so every resource or subtype weighs the same no matter how
     * many samples it has. Gives -1 when the table is empty.
     */
    public int getAvgDatacollectionTime() {
        
	    int avgDcTimeinSecs=-1;
	    if(taskDcTimeTable.size()==0) return avgDcTimeinSecs;
	    try{
	        double sumOfResAvgDcTime=0;
	        // The divisor counts every key, including any whose list does not hold exactly two
	        // values and so adds nothing to the sum.
	        int totalMonitor=taskDcTimeTable.size();
	        Enumeration<String> e=taskDcTimeTable.keys();
	        while(e.hasMoreElements()){
	    	    String resid=e.nextElement();
	    	    ArrayList<Long> al=taskDcTimeTable.get(resid);
	    	    if(al!=null && al.size()==2){
	    	        long dc_time = al.get(0);
	    		    long dc_count =al.get(1);
	    		    // Converts each mean from milliseconds to seconds. Example: [3000, 2] gives
	    		    // 1.5 and [5000, 1] gives 5.0.
	    		    sumOfResAvgDcTime += (((double)dc_time/dc_count)/(double)1000) ;
	    	    }
	        }
	        // Continuing the example, (1.5 + 5.0) / 2 = 3.25, which rounds to 3.
	        avgDcTimeinSecs = (int)Math.round((double)sumOfResAvgDcTime/(double)totalMonitor);
	    }catch (Exception ex){
	        ex.printStackTrace();
	    }
        return avgDcTimeinSecs;
     }

}
