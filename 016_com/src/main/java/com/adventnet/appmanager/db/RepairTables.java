/*
 * Runs database upkeep in a fixed order: it estimates an average polling load factor from the last
 * hour of collected data, checks each MySQL table whose status comment is non-empty and repairs
 * those reporting errors, deletes out-of-range rows from AM_MinMaxAvgData, and prints any
 * monitor-deadlocked threads. The repair helpers take either a table name or an error message and
 * issue REPAIR TABLE statements, retrying with USE_FRM when the server reports a missing file.
 * getCorruptedTables and repairTables form a separate scan-then-repair pair. The host lookups
 * return the newest CPU, memory and disk values for a resource. Every query goes through
 * AMConnectionPool, and no state is kept between calls.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class RepairTables
{
	public static void main(String[] args){
	}

    /**
     * Each stage catches its own exceptions, so a failure in the load-factor or table-status stage
     * still lets the later checks, deletes and deadlock scan run.
     */
    public static void checkAndRepairTables()
    {
        try{
            String polledCountQuery = "";
            // On the admin server, only resources with IDs below EnterpriseUtil.RANGE are sampled.
            if(EnterpriseUtil.isAdminServer()){
                polledCountQuery = "select AM_ManagedObject.RESOURCEID AS RESID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID <"+EnterpriseUtil.RANGE;
            }else{
                polledCountQuery = "select AM_ManagedObject.RESOURCEID AS RESID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
            }
            ResultSet rstofindPolledCount = AMConnectionPool.getInstance().executeQueryStmt(polledCountQuery);
            int count = 0;
            float loadfactor=0, sumOfLoadfactors=0;
            while(rstofindPolledCount.next()){
                // All rows are still read, but scoring stops once 50 resources have contributed;
                // count rises only when a resource is actually scored.
                if(count<50){
                    String resourceid = rstofindPolledCount.getString("RESID");
                    int polledInterval = rstofindPolledCount.getInt("POLLINT");
                    polledCountQuery = "select COLLECTIONTIME AS DCTIME from AM_ManagedObjectData where resId="+resourceid+" order by COLLECTIONTIME";
                    ResultSet rstofindDCTime = AMConnectionPool.getInstance().executeQueryStmt(polledCountQuery);
                    // When a resource has no data rows, oneHour stays 0 and the check below fails,
                    // so the resource is skipped.
                    long firstDCTime=0, lastDCTime=0, oneHour=0;
                    if(rstofindDCTime.first()){
                        firstDCTime = rstofindDCTime.getLong("DCTIME");
                    }
                    if(rstofindDCTime.last()){
                        lastDCTime = rstofindDCTime.getLong("DCTIME");
                        oneHour = lastDCTime - 3600000;
                    }
                    rstofindDCTime.close();
                    // A resource is scored only when its data spans more than an hour, so the
                    // one-hour window is fully covered.
                    if(firstDCTime<oneHour){
                        polledCountQuery = "select COUNT(*) AS COUNT from AM_ManagedObjectData where COLLECTIONTIME between "+oneHour+" and "+lastDCTime+" and RESID="+resourceid;
                        ResultSet rstofgetCnt = AMConnectionPool.getInstance().executeQueryStmt(polledCountQuery);
                        if(rstofgetCnt.first()){
                            int resultCount = rstofgetCnt.getInt("COUNT");
                            // This is integer division, so an interval of 0 throws
                            // ArithmeticException; the outer catch then ends this stage without
                            // setting a load factor.
                            int expected = 3600/polledInterval;
                            // Windows holding more rows than expected are not scored and do not
                            // raise count.
                            if(resultCount <= expected){
                                // The ratio is computed in ints before the float conversion. For
                                // example, an interval of 300 gives expected 12; 10 rows give
                                // 1000/12 = 83, so percentage is 17, and that falls in the 14–18
                                // band, giving a load factor of 6.
                                float percentage = (100 - ((resultCount*100)/expected));
                                // A higher share of missed polls maps to a higher step value, from
                                // 0 for at most 3% missed up to 9 for more than 30%.
                                if(percentage<=3)
                                    loadfactor = (float)0.0;
                                else if(percentage>3 && percentage<=7)
                                    loadfactor = (float)1.0;
                                else if(percentage>7 && percentage<=10)
                                    loadfactor = (float)2.0;
                                else if(percentage>10 && percentage<=14)
                                    loadfactor = (float)4.0;
                                else if(percentage>14 && percentage<=18)
                                    loadfactor = (float)6.0;
                                else if(percentage>18 && percentage<=30)
                                    loadfactor = (float)8.0;
                                else if(percentage>30)
                                    loadfactor = (float)9.0;
                                sumOfLoadfactors += loadfactor;
                                count++;
                            }
                        }
                        rstofgetCnt.close();
                    }
                }
            }
            rstofindPolledCount.close();
            if(count!=0){
                try{
                    // The mean is rounded to the nearest int; for example, factors 6, 8 and 0
                    // average 4.67, which becomes 5.
                    int averageLoadfactor = Math.round(sumOfLoadfactors/count);
                    LoadFactorCalculator.setLoadFactorByPollInt(averageLoadfactor);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
    	// Only tables whose status comment is non-empty are checked, and the set drops duplicate
    	// names.
    	HashSet<String> tableNames = new HashSet<String>();
    	ResultSet rsTable = null;
    	try 
    	{
    		rsTable = AMConnectionPool.executeQueryStmt("show table status where Comment != ''");
    		while(rsTable.next())
    		{
    			tableNames.add(rsTable.getString("Name"));
    		}
		} 
    	catch (Exception e) 
		{
			AMLog.fatal(" Exception in Checking and Repairing Tables ", e);
		}
    	finally
    	{
    		AMConnectionPool.closeStatement(rsTable);
		}
    	
    	// This runs even when the status query failed, using whatever names were collected, which
    	// may be none.
    	checkTables(tableNames);
    	
    	try{
        	// These deletes are limited to the listed attribute IDs: the first removes rows with a
        	// min or max above 100, the second rows with a negative min or max.
        	AMConnectionPool.executeUpdateStmt("delete from AM_MinMaxAvgData where ATTRIBUTEID in (1103,1203,1303,1653,1953,1933,804,703,1353,1453,1373,1475,1393) and (MINVALUE > 100 or MAXVALUE > 100)");
        	AMConnectionPool.executeUpdateStmt("delete from AM_MinMaxAvgData where ATTRIBUTEID in (151,1108,1208,1308,1658,1958,1938,805,709,1358,1458,1378,1474,1395) and (MINVALUE < 0 or MAXVALUE < 0)");    		
    	}catch(Exception e){
    		AMLog.fatal("Error in deleting negative values from AM_MinMaxAvgData table .",e);
    	}
    	
    	checkForThreadDeadLock();
    }

	/**
	 * Runs CHECK TABLES on each name and sends every error row to RepairTable. A failure on one
	 * table is printed, and the loop moves on to the next.
	 */
	private static void checkTables(HashSet<String> tableNames) 
	{
		Iterator<String> iterate = tableNames.iterator();
		while(iterate.hasNext())
		{
			ResultSet rsIndexKey  = null;
    		try 
    		{
    			rsIndexKey = AMConnectionPool.executeQueryStmt("check tables "+iterate.next());
    			while(rsIndexKey.next())
				{
					if(rsIndexKey.getString("Msg_type").equalsIgnoreCase("error"))
					{
						// Errors about an unreadable or missing file take the USE_FRM repair path
						// at once, and other errors get a plain repair first.
						if(rsIndexKey.getString("Msg_text").contains("Incorrect information in file") ||
								rsIndexKey.getString("Msg_text").contains("Can't find file"))
						{
							RepairTable(rsIndexKey.getString("Table"),true,true);
						}
						else
						{
							RepairTable(rsIndexKey.getString("Table"),true);
						}
					}
				}
			} 
    		catch (Exception e) 
			{
    			e.printStackTrace();
			}
    		finally
    		{
    			AMConnectionPool.closeStatement(rsIndexKey);
    		}
		}
	}

	/**
	 * findMonitorDeadlockedThreads returns null when no threads are deadlocked. For each
	 * deadlocked thread, its info and at most 30 stack frames are printed to standard out.
	 */
	private static void checkForThreadDeadLock() 
	{
		ThreadMXBean mbean = ManagementFactory.getThreadMXBean();
        long[] ids = mbean.findMonitorDeadlockedThreads();
        if (ids != null && ids.length > 0) 
        {
        	for(Long id : ids)
        	{
        		ThreadInfo inf = mbean.getThreadInfo(id, 30);
	            System.out.println("Deadlocked Thread:");
	            System.out.println("------------------");
	            System.out.println(inf);
	            for (StackTraceElement ste : inf.getStackTrace())
	            {
	                System.out.println("\t" + ste);
	            }
        	}
        }
	}

    /**
     * Delegates with missingfile false, so the first attempt is a plain repair.
     */
    public static void RepairTable(String errormessage, boolean istable)
    {
    	RepairTable(errormessage, istable, false);
    }
    
    /**
     * When istable is true, errormessage holds the table name. Only the first result row is
     * examined, and a "Can't find file" status triggers a second repair with USE_FRM, whose result
     * is closed unread.
     */
    public static void RepairTable(String errormessage, boolean istable, boolean missingfile)
    {
        if(istable)
        {
	        AMLog.fatal(" Corrupted Table Name is "+errormessage);
			ResultSet res = null;
			try {
				String command = "";
				if(missingfile){
					command = "repair table " + errormessage + " USE_FRM";					
				}
				else{
					command = "repair table " + errormessage;					
				}	
				// The statement is run as a query because REPAIR TABLE returns a result set with
				// Msg_text.
				res= AMConnectionPool.getInstance().executeQueryStmt(command);
			    if(res.next())
					{
					    String errmsg = res.getString("Msg_text");
					    if(errmsg != null && errmsg.indexOf("Can't find file") !=-1)
					    {
					    	command = "repair table " + errormessage + " USE_FRM";
					    	AMConnectionPool.closeStatement(AMConnectionPool.getInstance().executeQueryStmt(command));
					    	AMLog.fatal(" Missing table "+errormessage+" recovered using USE_FRM");
					    }
					    else
					    {
					    	AMLog.fatal(" Corrupted Table Name Repair Status is "+errormessage);
					    }
					}
			} catch (Exception e) {
				AMLog.fatal(" Exception in Checking and Repairing Tables ", e);
			} finally {
				AMConnectionPool.closeStatement(res);
			}
        }
        else
        {
        	// Here the table name is taken from an error message: the text before ".MYI" is cut,
        	// and the part after its last single quote is used. For example, "... 'AM_X.MYI' ..."
        	// gives "AM_X". With no ".MYI" or no quote, nothing is repaired.
        	AMLog.fatal(" Error Message is "+errormessage);
        	String tablename=null;
        	int myiindex=errormessage.indexOf(".MYI");
        			if(myiindex!=-1)
        			{
        			errormessage=errormessage.substring(0,myiindex);
        			int lastquote=errormessage.lastIndexOf("'");
        			if(lastquote!=-1)
        				tablename=errormessage.substring(lastquote+1);
        			}
        			if(tablename!=null)
        			{
        				try
        				{
        					ResultSet res= AMConnectionPool.getInstance().executeQueryStmt("repair table "+tablename);
        					if(res.next())
        					{
        						AMLog.fatal("Repair Status of Table  "+tablename+" is "+res.getString("Msg_text"));
        						res.close();
        					}

        				}
        				catch(Exception e)
        				{
        					AMLog.fatal("Error in repairing table "+tablename,e);
        				}
        			}
        }
    }
    
    /**
     * Scans the status of every table and collects the names whose comment mentions a file that
     * can't be opened or found, or storage engine error 134. On any failure, it returns whatever
     * was gathered so far, possibly an empty vector.
     */
    public static Vector getCorruptedTables()
	{
    	AMConnectionPool con = AMConnectionPool.getInstance();
    	Vector v=new Vector();
    	ResultSet res = null;
    	try
    	{
        	res=con.executeQueryStmt("show table status");
        	while(res.next())
            {
               String comment=res.getString("Comment");
               {
            	   if((comment.indexOf("Can't open file")!=-1) || (comment.indexOf("Can't find file")!=-1) || (comment.indexOf("Got error 134 from storage engine")!=-1))
                	   {
                	   v.add(res.getString("Name"));
                	   }
               }
             }
    	}
    	catch(Exception e)
    	{
    		AMLog.fatal("Error in getting corrupted tables ",e);
    	}
    	finally
    	{
    		try
    		{
    			res.close();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
        return v;
	}
	    
    /**
     * Every table is repaired with USE_FRM, which matches the file-level errors getCorruptedTables
     * looks for. A failure on one table is logged, and the loop continues.
     */
    public static void repairTables(Vector tables)
	{
   	    if(tables.size()==0)
		{
			return;
		}
    	for(int i=0;i<tables.size();i++)
    	{
        	String tablename=(String)tables.get(i);
        	AMLog.fatal(" Corrupted Table Name is "+tablename);
			try {
					AMConnectionPool con = AMConnectionPool.getInstance();
					ResultSet res=con.executeQueryStmt("repair table "+tablename+" USE_FRM");
					if(res.next())
						{
							AMLog.fatal(" Corrupted Table Name Repair Status is "+res.getString("Msg_text"));
							res.close();
						}
				} catch (Exception e) {
					AMLog.fatal("Error in repairing corrupted table "+tablename,e);
				}
    	}
	}
    
    /**
     * Returns the values of CPU Utilization,Memory Utilization and Disk Utilization for the given resource
     */
      public static Properties getValuesForHost(String resname,String restype)
      {
    	// A null name returns null rather than an empty Properties.
    	if(resname==null)
    	{
    		return null;
    	}
        try
        {
    		Properties props=new Properties();
    		ResultSet res=null;
    		String query=null;
    		try{
    		// Joins CPU/memory rows to disk rows with the same collection time, newest first.
    		// Quotes in the name are doubled to keep the SQL literal intact, and getTopNValues
    		// narrows the result to one row.
    		query="select CPUUTIL, PHYMEMUTIL,DISKUTIL,AM_ManagedObject.RESOURCEID from HostCpuMemDataCollected,HostDiskUtilDataCollected,AM_ManagedObject where HostCpuMemDataCollected.RESOURCEID=AM_ManagedObject.RESOURCEID and HostDiskUtilDataCollected.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME='"+resname.replace("'", "''")+"' and HostCpuMemDataCollected.COLLECTIONTIME=HostDiskUtilDataCollected.COLLECTIONTIME order by HostCpuMemDataCollected.COLLECTIONTIME desc";
    		query= DBQueryUtil.getTopNValues(query,"1");
    		res=AMConnectionPool.getInstance().executeQueryStmt(query);
    		if(res.next())
    		{
    		    // Only non-null columns are stored, so callers must allow for missing keys.
    		    if(res.getString("CPUUTIL")!=null)
        			props.setProperty("CPU Utilization",res.getString("CPUUTIL"));
                if(res.getString("PHYMEMUTIL")!=null)
        			props.setProperty("Memory Utilization",res.getString("PHYMEMUTIL"));
                if(res.getString("DISKUTIL")!=null)
        			props.setProperty("Disk Utilization",res.getString("DISKUTIL"));
    		}
    		res.close();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		// Attribute IDs are looked up only when a resource type is given.
    		if(restype!=null)
    		{
            try{
    		  String cpuid=null;
              query="SELECT ATTRIBUTEID FROM AM_ATTRIBUTES where RESOURCETYPE='"+restype.replace("'", "''")+"' and ATTRIBUTE='CPU Utilization'";
              res=AMConnectionPool.getInstance().executeQueryStmt(query);
      		 if(res.next())
      		 {
      			cpuid=res.getString("ATTRIBUTEID");
      		 }
      		AMConnectionPool.closeStatement(res);
      		String memid=null;
             query="SELECT ATTRIBUTEID FROM AM_ATTRIBUTES where RESOURCETYPE='"+restype.replace("'", "''")+"'  and ATTRIBUTE='Physical Memory Utilization'";
             res=AMConnectionPool.getInstance().executeQueryStmt(query);
      		 if(res.next())
      		 {
      			memid=res.getString("ATTRIBUTEID");
      		 }
      		AMConnectionPool.closeStatement(res);
      		String diskid=null;
            query="SELECT ATTRIBUTEID FROM AM_ATTRIBUTES where RESOURCETYPE='"+restype.replace("'", "''")+"'  and ATTRIBUTE='Total DiskUtilization'";
            res=AMConnectionPool.getInstance().executeQueryStmt(query);
      		if(res.next())
      		{
      			diskid=res.getString("ATTRIBUTEID");
      		}
      		 AMConnectionPool.closeStatement(res);
      		 // Properties rejects null values, so if any ID was not found, setProperty throws
      		 // NullPointerException. The catch below then leaves the ID keys incomplete, while the
      		 // utilization values stay.
      		 props.setProperty("cpuid",cpuid);
      		 props.setProperty("memid",memid);
      		 props.setProperty("diskid",diskid);
            }
            catch(Exception e)
            {
        	    e.printStackTrace();
            }
    		}
    		// The map is returned even if the queries failed, in which case it may be empty.
    		return props;
        }
        catch(Exception ex)
        {
    	   ex.printStackTrace();
    	   return null;
        }
      }

      /**
       * Calls the two-argument form without a type, so no attribute IDs are fetched, and copies
       * the three values under short keys. A null name makes property null; the resulting
       * exception is caught, and null is returned.
       */
      public static Properties getValuesForHost(String resname)
      {
    	try
    	{
		Properties property = getValuesForHost(resname, null);
		Properties p1 = new Properties();
		String cpuvalue = property.getProperty("CPU Utilization");
		String memvalue = property.getProperty("Memory Utilization");
		String diskvalue = property.getProperty("Disk Utilization");
		if (cpuvalue != null) {
			p1.setProperty("cpuvalue", cpuvalue);
		}
		if (memvalue != null) {
			p1.setProperty("memvalue", memvalue);
		}		
		if (diskvalue != null) {
			p1.setProperty("diskvalue", diskvalue);
		}
		return p1;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return null;
      }



}
