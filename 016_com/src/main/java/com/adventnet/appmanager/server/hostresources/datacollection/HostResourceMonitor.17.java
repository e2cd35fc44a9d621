/*
 * Turns one poll's worth of host metrics into database rows and threshold checks. The private
 * method first walks the Vector of ApplnData entries, reads each entry's category, entity and
 * curValue, and files the value into one of many Properties maps chosen by category and entity
 * prefix. A second phase reads those maps section by section (page space, disk space, disk IO,
 * inodes, paging, CPU and memory, system load, thread count, process counts), applies thresholds
 * through AMThresholdApplier, and queues an insert for each row on a single Statement that runs
 * one executeBatch at the end. Disk IO rates come from the difference between the current raw
 * counter and the counter stored in the newest earlier row for the same device. toSqlNumber
 * normalizes most string values before they are spliced into the SQL text, and the public
 * printInvalidDisks flag reports whether any disk or inode entry was dropped.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Apart from the printInvalidDisks flag, the shown methods keep all their working data in locals,
 * so that flag is the only state one call of parseAndInsertIntoHostTables leaves on the instance.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
	/**
	 * Reset to false at the start of every parseAndInsertIntoHostTables call and set to true when
	 * a disk-space or inode entry is skipped because one of its values is missing, not a long, or
	 * -1. It stays true for the rest of that call, so a caller can read it afterwards to learn
	 * that at least one entry was dropped.
	 */
	public boolean printInvalidDisks = false;

	/**
	 * Normalizes a numeric string before it is spliced into SQL text: surrounding spaces are
	 * trimmed and BigDecimal prints it without an exponent, so " 42 " becomes "42" and "1E+3"
	 * becomes "1000". A null input returns null, which StringBuffer.append and string
	 * concatenation then write as the text null.
	 */
	private static String toSqlNumber(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new java.math.BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			// Anything BigDecimal cannot parse, such as "n/a", is stored as -1, the same marker
			// this method uses for missing values.
			return "-1";
		}
	}
	/**
	 * collectionTime is both appended raw into every insert and passed to Long.parseLong, so it
	 * must be a plain decimal long. pollInterval is the divisor for the disk IO counter deltas.
	 * disks is the caller's list, and one "DiskUtilization-<name>" entry is added to it for each
	 * disk that passes validation. Nothing is returned: results go to the database batch, the
	 * threshold applier and printInvalidDisks.
	 */
	private void parseAndInsertIntoHostTables(String collectionTime, int resourceid, Vector data, String resourcename, String resType, int pollInterval, ArrayList disks) {
		AMConnectionPool.getInstance();
        String jobsPerMin = null;
        String jobsPer5Min = null;
        String jobsPer15Min = null;
        String phyMemUtilMB = null;
        String freePhyMemMB = null;
		String phyMemUtil = null;
        String swapMemUtil = null;
        String swapMemUtilMB = null;
        String virtualMemUtil=null;
        String virtualMemUtilMB=null;
        String virtualUtil=null;
        String virtualUtilMB=null;
        String cpuUtil = null;
        String pageInput = null;
        String pageOutput = null;
        String pageReads = null;
        String pageWrites = null;
        String pages = null;     
        // First-phase buckets. memProps, pageProp, sysLoadProp, threadCountProp and the
        // process-count maps are keyed by entity name. The disk and inode maps are keyed by the
        // part of the entity after its first '-'. The diskIo maps are keyed by the disk IO
        // resource id as a string. The second phase reads each map back by those keys.
        Properties pageProp = new Properties();
        Properties sysLoadProp = new Properties();
		Properties memProps = new Properties();
		Properties diskProps = new Properties();
		Properties diskPropsMB = new Properties();
		Properties freediskProps = new Properties();
		Properties freediskPropsMB = new Properties();
		Properties totalInodes =new Properties();
		Properties freeInodes =new Properties();
		Properties usedInodes =new Properties();
		Properties usedPer =new Properties();
		Properties freePer =new Properties();
		Properties diskIoTransfers = new Properties();
		Properties diskIoReads = new Properties();
		Properties diskIoWrites = new Properties();
		Properties diskIoTransfersref = new Properties();
		Properties diskIoReadsref = new Properties();
		Properties diskIoWritesref = new Properties();
		Properties diskIoDiskTime = new Properties();
		Properties diskIoQueueLen = new Properties();
		Properties diskIodiskLatency = new Properties();
		Properties diskIoReadWaitTime = new Properties();
		Properties diskIoWriteWaitTime = new Properties();
		Properties pageSpaceProp = new Properties();
		Properties threadCountProp = new Properties();
		Properties linuxProcessCountProp = new Properties();
		Properties linuxZombieProcessCountProp = new Properties();
		printInvalidDisks = false;
		// Defaults written into the disk IO row when nothing better is derived: the three rate
		// values stay -1 until a previous counter is found, and the raw counters start at 0.
		String readsValue     = "-1";
		String writesValue    = "-1";
		String transfersValue ="-1";
		String reads_old = "0";
		String writes_old = "0";
		String trans_old = "0";
		String diskTime = "-1";
		String avgQLength = "-1";
		String diskLatency = "-1";
		String readWaitTime = "-1";
		String writeWaitTime = "-1";

		// Serves both as the category string matched in the loop and as the type passed to
		// getresourceID and getAttributeId for the disk IO gauges.
		String diskIOtype = "Disk IO Stats";

		long rValue = 0L;
		long wValue = 0L;
		long tValue = 0L;

		int tempDeviceId = 0, j=0;

		// Scratch map for the previously stored counter. It is cleared before each read-back
		// query, so its size tells whether a row was found for this device.
		Properties vals = new Properties();
        // Each entry is tested against every category block below, and each block has its own try,
        // so a bad value or a null category in one block stops neither the other blocks nor the
        // loop. When a later entry has the same category and entity as an earlier one, its value
        // replaces the earlier one.
        for(int i = 0; i < data.size(); i++) {
			ApplnData tmpData = (ApplnData)data.elementAt(i);
			if(tmpData != null) {
                    try{
				if(tmpData.getProperties().getProperty("category").equals("Memory Utilization") || tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB") 
						|| tmpData.getProperties().getProperty("category").equals("CPU Utilization") || tmpData.getProperties().getProperty("category").equals("LPAR"))
				{
				// The MB variant gets a "-MB" suffix on its entity so it can share memProps with
				// the percent value. For example, entity PhysicalMemUtilization yields the keys
				// PhysicalMemUtilization and PhysicalMemUtilization-MB.
				if (tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB"))
				{
					memProps.setProperty(tmpData.getProperties().getProperty("entity")+"-MB",(String)tmpData.getProperties().get("curValue"));
				}
				else if(tmpData.getProperties().getProperty("category").equals("Memory Utilization"))
				{
					memProps.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
				else if(tmpData.getProperties().getProperty("category").equals("CPU Utilization"))
				{
					memProps.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
                else if(tmpData.getProperties().getProperty("category").contains("LPAR"))
                {
                    // LPAR values are filed under the fixed key CPUUtilization. Whichever comes
                    // later in data, an LPAR entry or a CPU Utilization entry with that entity, is
                    // the value written to the CPU column.
                    memProps.setProperty("CPUUtilization", (String)tmpData.getProperties().get("curValue"));
                }
				}
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    try
                    {
				if(tmpData.getProperties().getProperty("category").equals("Paging Utilization")) {
					pageProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
                                }
                    }catch(Exception e)
                    {
                        // The entity is logged together with the resource id so that a malformed
                        // paging value can be traced to its host.
                        AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTable | Paging Utilization | ResId = "+resourceid+" | Entity = "+tmpData.getProperties().getProperty("entity") + e.getMessage());
                        e.printStackTrace();
                    }
                    try
                    {
				if(tmpData.getProperties().getProperty("category").equals("ThreadCount")) {
					threadCountProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
                                }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    
                    try
                    {
				// With the constant on the left of equalsIgnoreCase, a null category simply fails
				// the test here instead of throwing.
				if("LinuxProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category")))
                {
					linuxProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
                }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    try
                    {
                    // Linux and AIX zombie counts share one map. The process-count section later
                    // reads it by the entity names LinuxZombieProcessCount or
                    // AIXZombieProcessCount, so the entity must carry exactly that name for the
                    // count to be used.
                    if("LinuxZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))
                            || "AIXZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category")))
                    {                                        
					linuxZombieProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
                    }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    try
                    {
						if(tmpData.getProperties().getProperty("category").equals(diskIOtype)) 
						{
							// The device part is everything after the first '-' of the entity. For
							// example, ReadsPerSecond-sda gives sda and the resource name
							// <resourcename>:Disk IO Stats-sda; an entity with no '-' is used
							// whole. Every disk IO entry of one device maps to the same id, and
							// that id keys all the diskIo maps.
							String deviceName = tmpData.getProperties().getProperty("entity");
							tempDeviceId = getresourceID(resourcename+":Disk IO Stats-"+deviceName.substring(deviceName.indexOf("-")+1),diskIOtype);
							String deviceId = tempDeviceId+"";
							// The transfer, read and write entries hold running counts. Each is
							// turned into a per-poll rate by comparing it with the count stored in
							// the newest earlier row for this device.
							if(tmpData.getProperties().getProperty("entity").indexOf("TransfersPerSecond")!=-1) 
							{
								//Get the old transferPerSecond value from the database if any
								String selectqry = "Select TRANS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
								vals.clear();
								// The query is passed through DBQueryUtil.getTopNValues with "1".
								// The while loop keeps whichever TRANS_OLD value it reads last,
								// and it leaves vals empty when the device has no earlier row.
								selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
								j=0;
								ResultSet rssel = null;
								try
								{
									rssel = AMConnectionPool.executeQueryStmt(selectqry);
									while(rssel.next())
									{
										vals.setProperty("transvalue",rssel.getString("TRANS_OLD"));
									}
								}catch(Exception ee) {
									ee.printStackTrace();
								}finally {
									// The result set is released in finally whether or not the
									// query threw. A failed read-back therefore leaves vals empty,
									// and the rate step is skipped.
									if(rssel != null) AMConnectionPool.closeStatement(rssel);
								}		
	
								// vals is cleared before each query, so its size counts only a
								// row found for this device and counter.
								if(vals.size()>0) 
								{
									try{
										// The rate is the absolute difference of the two counts
										// divided by pollInterval, in integer arithmetic. Stored
										// 1000 and current 1600 with an interval of 300 give
										// 600/300 = 2; stored 1600 and current 1000 give the same
										// 2. A null or non-integer count, or a pollInterval of 0,
										// throws and is caught, and transfersValue keeps the value
										// it had.
										tValue= Long.parseLong(vals.getProperty("transvalue"));
										long told= Long.parseLong((String)tmpData.getProperties().get("curValue"));
										if(tValue> told) 
										{
											tValue = tValue - told;
											tValue = tValue / pollInterval;
										}else
										{
										   tValue = told - tValue;
										   tValue = tValue / pollInterval;
										}
										transfersValue=String.valueOf(tValue);
									}catch(Exception e){
										e.printStackTrace();
									}
									// The rate goes into the ref map only when an earlier row
									// existed. The raw count on the next line is stored in every
									// case, and the row below writes it in its trans_old position.
									diskIoTransfersref.setProperty(deviceId,transfersValue);
									}
									diskIoTransfers.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
								}
							
							// Same read-back, difference and division as for transfers, using
							// READS_OLD and the read count.
							if(tmpData.getProperties().getProperty("entity").indexOf("ReadsPerSecond")!=-1) 
							{
								//Get the old readsPerSecond value from the database if any
								String selectqry = "Select READS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
								vals.clear();
								selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
								ResultSet rssel = null;
								j=0;
								try
								{
									rssel = AMConnectionPool.executeQueryStmt(selectqry);
									while(rssel.next())
									{
										vals.setProperty("readvalue",rssel.getString("READS_OLD"));
									}
								}catch(Exception ee) {
									ee.printStackTrace();
								}finally {
									if(rssel != null) AMConnectionPool.closeStatement(rssel);
								}
		
								if(vals.size()>0)
								{
									try{
										rValue= Long.parseLong(vals.getProperty("readvalue"));
										long rold= Long.parseLong((String)tmpData.getProperties().get("curValue"));
										if(rValue> rold)
										{
											rValue = rValue - rold;
											rValue = rValue / pollInterval;
										}else
										{
											rValue = rold - rValue;
											rValue = rValue / pollInterval;
										}
										readsValue=String.valueOf(rValue);
									}catch(Exception e){
										e.printStackTrace();
									}
									diskIoReadsref.setProperty(deviceId,readsValue);
									}
									diskIoReads.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
								}
								
							// Same steps again for writes, using WRITES_OLD and the write count.
							if(tmpData.getProperties().getProperty("entity").indexOf("WritesPerSecond")!=-1) 
							{
								//Get the old writesPerSecond value from the database if any
								String selectqry = "Select WRITES_OLD,COLLECTIONTIME from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
								vals.clear();
								selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
								ResultSet rssel = null;
								j=0;
								try
								{
									rssel = AMConnectionPool.executeQueryStmt(selectqry);
									while(rssel.next())
									{
										vals.setProperty("writevalue",rssel.getString("WRITES_OLD"));
									}
								}catch(Exception ee) {
									ee.printStackTrace();
								}finally {
									if(rssel != null) AMConnectionPool.closeStatement(rssel);
								}
		
								if(vals.size()>0) 
								{
									try{
										wValue= Long.parseLong(vals.getProperty("writevalue"));
										long wold= Long.parseLong((String)tmpData.getProperties().get("curValue"));
										if(wValue> wold)
										{
											wValue = wValue - wold;
											wValue = wValue / pollInterval;
										}else
										{
											wValue = wold - wValue;
											wValue = wValue / pollInterval;
										}
										writesValue=String.valueOf(wValue);
									}catch(Exception e){
										e.printStackTrace();
									}
									diskIoWritesref.setProperty(deviceId,writesValue);
									}
									diskIoWrites.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
								}
							 // The remaining disk IO entries are gauges stored as reported. They
							 // are matched by a substring anywhere in the entity and default to -1
							 // later when absent.
							 if(tmpData.getProperties().getProperty("entity").indexOf("PercentDiskTime")!=-1) 
							 {
							 	diskIoDiskTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
							 }
							if(tmpData.getProperties().getProperty("entity").indexOf("AvgDiskQueueLength")!=-1) 
							{
							   diskIoQueueLen.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
						       }

							if(tmpData.getProperties().getProperty("entity").indexOf("AvgDiskLatency")!=-1) {
								diskIodiskLatency.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
							     }

							  if(tmpData.getProperties().getProperty("entity").indexOf("ReadWaitTime")!=-1) 
							  {
								diskIoReadWaitTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
								}

							 if(tmpData.getProperties().getProperty("entity").indexOf("WriteWaitTime")!=-1) 
							 {
								   diskIoWriteWaitTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
							}

				}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}


                    try{
				// The disk name is the part after the first '-', and the entity prefix picks the
				// map. For example, DiskUtilMB-C: puts curValue into diskPropsMB under C:. The
				// disk-space section needs all four maps filled for a name before it uses that
				// disk.
				if(tmpData.getProperties().getProperty("category").equals("Disk Utilization")) {
			       String diskEntity=tmpData.getProperties().getProperty("entity");
			       String diskName=diskEntity.substring(diskEntity.indexOf("-")+1, diskEntity.length());
					if(diskEntity.startsWith("FreeDiskUtilMB-"))
						 {
						 	freediskPropsMB.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
						 }
					  else if(diskEntity.startsWith("FreeDiskUtil-"))
					  {
					  	 freediskProps.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					   }
					  else if(diskEntity.startsWith("DiskUtilMB-"))
					     {
					     	diskPropsMB.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					     }
					  else if(diskEntity.startsWith("DiskUtil-"))
					        {
					         diskProps.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					        }
				       }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
				// Inode data is taken only for Linux and AIX hosts. Other types leave the inode
				// maps empty, and the inode section is skipped.
				if(((resType.equals("Linux")) || "AIX".equals(resType)) && tmpData.getProperties().getProperty("category").equals("Inode Usage"))
				{
				       String inodeEntity=tmpData.getProperties().getProperty("entity");
				       String inodeName=inodeEntity.substring(inodeEntity.indexOf("-") + 1,inodeEntity.length());
				       try{
					       if(inodeEntity.startsWith("TotalInodes-"))
							 {
							 	totalInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
							 }
							  else if(inodeEntity.startsWith("UsedInodes-"))
							  {
							  	 usedInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
							   }
							  else if(inodeEntity.startsWith("FreeInodes-"))
							     {
							     	freeInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
							     }
							  else if(inodeEntity.startsWith("UsedPercent-"))
							     {
							     	usedPer.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
							     }
						// Free percent is derived rather than collected: a used percent of 37
						// gives 63. A used percent that is not an int, such as 37.5, throws here
						// after usedPer was already set. freePer then has no entry, so that
						// filesystem is dropped later at the parse step and printInvalidDisks is
						// set.
						if(inodeEntity.startsWith("UsedPercent-"))//finding the free percentage from the used percentage
							     {
						String free =(String)tmpData.getProperties().get("curValue");
						int value=100-Integer.parseInt(free);
						freePer.setProperty(inodeName,String.valueOf(value));
							     }
				       }catch(Exception e){
						e.printStackTrace();
						AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename+e.getMessage()+"Error While parsing for "+inodeName+"Resourceid"+resourceid);
				       }
				}
                    }catch(Exception ex3){
                    	ex3.printStackTrace();
				AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTables |Resourceid"+resourceid+" InodeUsage  : "+resourcename+ex3.getMessage()+"Error While parsing "+"Inode Usage".equals(tmpData.getProperties().getProperty("category")));
                    }
                    try{
				// These entity names are read back later as jobsPerMin, jobsPer5Min and
				// jobsPer15Min.
				if(tmpData.getProperties().getProperty("category").equals("System Load")) {
					sysLoadProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                    
                    //To collect the page space data
                    try
                    {
                        // AIX page-space entities carry Psize or Pused plus a page-space name
                        // after the first '-'. Values are stored as <name>-size and <name>-used,
                        // and an entry with an empty name is dropped.
                        if(resType.equals("AIX") && tmpData.getProperties().getProperty("category").equals("Page Space"))
                        {
                            String pgName = "";
                            if(tmpData.getProperties().getProperty("entity").indexOf("Psize")!=-1) 
                            {
                            	String tempPgName1 = tmpData.getProperties().getProperty("entity");
                            	pgName=tempPgName1.substring(tempPgName1.indexOf("-")+1);
                                    String pgSize = (String)tmpData.getProperties().get("curValue");
                                    if(!pgName.trim().equals(""))
                                    {
                                            pageSpaceProp.put(pgName+"-size",pgSize);
                                    }
                            }
                            if(tmpData.getProperties().getProperty("entity").indexOf("Pused")!=-1) 
                            {
                            	String tempPgName1 = tmpData.getProperties().getProperty("entity");
                                pgName=tempPgName1.substring(tempPgName1.indexOf("-")+1);
                                    String pgUsed = (String)tmpData.getProperties().get("curValue");
                                    if(!pgName.trim().equals(""))
                                    {
                                            pageSpaceProp.put(pgName+"-used",pgUsed);
                                    }
                            }
                    }
                }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
			}
		}
         
		// One Statement collects every insert from here on. Nothing reaches the database until the
		// single executeBatch near the end.
		Statement stmt=null;
		try{
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
                        
                        //To update the values for the page space into the DataBase
                        if(pageSpaceProp.size() > 0)
                        {
                            try
                            {
                                String Id = null;
                                Float size = new Float(-1), used  = new Float(-1);
                                Float usedinMB = new Float(-1), freeinMB = new Float(-1) , free = new Float(-1);
                                // Finds the Page Space resources whose parent is this host. Their
                                // names, after the first '-', must match the names collected in
                                // the loop above.
                                String resId = "select RESOURCEID,RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID and PARENTID="+resourceid+
                                                " and TYPE='Page Space'";
                                java.sql.ResultSet rspg = AMConnectionPool.executeQueryStmt(resId);		                                                                							
                                try
                                {
                                while(rspg.next())
                                {
                                    Id = rspg.getString(1);
                                    String pgName = rspg.getString(2);
                                    pgName = pgName.substring(pgName.indexOf("-")+1);
                                    // Both the size and used entries must exist for this
                                    // page-space name. If either is missing, this page space is
                                    // skipped and the loop goes on to the next one.
                                    if(pageSpaceProp.getProperty(pgName+"-size") == null || pageSpaceProp.getProperty(pgName+"-used") == null)
                                    {
                                        continue;
                                    }
                                    // The derived values treat the size as 100 percent. Size 2048
                                    // and used 25 give usedinMB 2048/100*25 = 512, free 75 and
                                    // freeinMB 1536, all as floats.
                                    size = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-size"));
                                    used = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-used"));
                                    usedinMB = size/100*used;
                                    free = 100-used;
                                    freeinMB = (size/100)*free;
                                    // Long.parseLong on Id or collectionTime has no inner try
                                    // around it. A failure there leaves this loop through the
                                    // outer catch and skips the remaining page spaces, while the
                                    // finally still closes the result set.
                                    String insertPageSpaceQuery="insert into AM_HOSTPGSPACEDATACOLLECTED values("+Long.parseLong(Id)+","+size+","+used+","+usedinMB+","+
                                            free+","+freeinMB+","+Long.parseLong(collectionTime)+")";
                                    try {
                                        stmt.addBatch(insertPageSpaceQuery);                                            
                                    } catch(Exception e) {
                                        AMLog.fatal("HostResource : Error in Inserting the data for PageSpace in the table AM_HOSTPGSPACEDATACOLLECTED" ,e);
                                    }

                                    try {
                                        AMThresholdApplier applyThres = new AMThresholdApplier();
                                        // Used percent takes its attribute id from getAttributeId.
                                        // Free percent, used amount and free amount are checked
                                        // with fixed ids.
                                        applyThres.applyThreshold(Integer.parseInt(Id),getAttributeId("Pused",resType),used.floatValue(), Long.parseLong(collectionTime));	                                                                                                                        
                                        applyThres.applyThreshold(Integer.parseInt(Id),1427,free.floatValue(),Long.parseLong(collectionTime));
                                        applyThres.applyThreshold(Integer.parseInt(Id),1428,usedinMB.floatValue(),Long.parseLong(collectionTime));
                                        applyThres.applyThreshold(Integer.parseInt(Id),1429,freeinMB.floatValue(),Long.parseLong(collectionTime));
                                    } catch(Exception ex) {
                                        AMLog.fatal("HostResource : Error in Applying Threshold for Page Space Attributes ",ex);
                                    }

                                }
                                }
                                finally
                                {
                                AMConnectionPool.closeStatement(rspg);
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }

			// The disk-space section runs only if some percent-used entry was collected. It
			// iterates the diskProps keys, so a disk that has only MB or free values is never
			// considered.
			if(diskProps.size() >0)
			{
				Long totalFree = new Long(0);
				Long totalUsed = new Long(0);
				Long totalSize = new Long(0);
				int totalFreePercent = -1;
				int totalUsedPercent  = -1;
				
				AMThresholdApplier apply = new AMThresholdApplier();
				Enumeration en = diskProps.keys();
				while(en.hasMoreElements())
				{
					int driveType=0;
					long usedPercent = -1;
					long usedMB = -1;
					long freePercent = -1;
				    long freeMB = -1;
				    String diskName = (String)en.nextElement();
					
					try
					{
						// A missing entry in any of the four maps makes parseLong receive null and
						// throw. The disk is then logged, flagged in printInvalidDisks and
						// skipped.
						usedPercent = Long.parseLong(diskProps.getProperty(diskName));
						usedMB = Long.parseLong(diskPropsMB.getProperty(diskName));
						freePercent = Long.parseLong(freediskProps.getProperty(diskName));
						freeMB = Long.parseLong(freediskPropsMB.getProperty(diskName));
					}catch(Exception e)
					{
						AMLog.debug("HOSTRESOURCE:"+resourcename+":"+diskName+":Exception occurred while parsing disk usage details  "+diskProps.getProperty(diskName)+"  "+diskPropsMB.getProperty(diskName)+"  "+freediskProps.getProperty(diskName)+"  "+freediskPropsMB.getProperty(diskName));
						printInvalidDisks = true;
						continue;		
					}
					
					// Reported -1 values also count as invalid, even though they parse.
					if(usedPercent == -1 || usedMB == -1 || freePercent == -1 || freeMB ==-1)
					{
						printInvalidDisks = true;
						continue;
					}
					try
					{		
						// A disk reporting 100 percent free with zero used and zero free space is
						// treated as 0 percent free. The values 100/0/0/0 become freePercent 0
						// before the thresholds and the insert.
						if(freePercent ==100 && freeMB == 0 && usedMB == 0 && usedPercent == 0)
						{
							freePercent = 0;
						}
						
						// On Windows the disk name may start with LOCAL|, NETWORK| or MOUNT|. The
						// prefix is cut off and mapped to driveType 1, 2 or 3, so LOCAL|C: becomes
						// C: with type 1. Other host types, and names without a prefix, keep
						// driveType 0, which insertAMMO receives only when the disk resource is
						// new.
						if(resType.toLowerCase().startsWith("windows"))
						{
							driveType=0;
							if(diskName.startsWith("LOCAL|")){
								driveType=1;
								diskName = diskName.substring(6);
							}else if(diskName.startsWith("NETWORK|")){
								driveType=2;
								diskName = diskName.substring(8);
							}else if(diskName.startsWith("MOUNT|")){
								driveType=3;
								diskName = diskName.substring(6);
							}
						}
						// The disk is added to the caller's list before its id is looked up, so it
						// is listed even if the lookup and the insert below both fail.
						disks.add("DiskUtilization-"+diskName);
						String moDiskName = resourcename+":DiskUtilization-"+diskName;
						// A negative id means no resource with this name was found under the host,
						// and insertAMMO is then called to create one. If that also returns a
						// negative id, the disk gets no thresholds and no row.
						int diskId = getresourceID(moDiskName,"Disk",resourceid,true);
						
						if(diskId < 0)
						{                                                        
							diskId = insertAMMO(moDiskName,resourceid, driveType);
                                                         
						}
						if(diskId < 0)
						{
							AMLog.debug("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk "+diskName);
							continue;
						}
						apply.applyThreshold(diskId,711,usedPercent,Long.parseLong(collectionTime));
						apply.applyThreshold(diskId,712,usedMB,Long.parseLong(collectionTime));
						apply.applyThreshold(diskId,736,freePercent,Long.parseLong(collectionTime));
						apply.applyThreshold(diskId,737,freeMB,Long.parseLong(collectionTime));

						// Host totals sum only the disks that got this far; skipped disks
						// contribute nothing.
						totalFree = totalFree+freeMB;
						totalUsed = totalUsed+usedMB; 
						// Column order: disk id, used MB, used percent, free MB, free percent,
						// collection time, and size computed as used plus free.
						String insertDiskQuery="insert into HostDiskUtilDataCollected values("+diskId+","+usedMB+","+usedPercent+","+freeMB+","+freePercent+","+collectionTime+","+(usedMB+freeMB)+")";
						stmt.addBatch(insertDiskQuery);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
			
					
			
				}

				try
				{
					// The total used percent is rounded: used 300 and free 700 give 30000/1000 =
					// 30, and free becomes 70. If the total is 0, the used percent stays -1, is
					// raised to 0, and free becomes 100.
					totalSize = totalUsed+totalFree;
					if(totalSize > 0)
					{
						float f = (float)(totalUsed * 100)/totalSize;
						totalUsedPercent = Math.round(f);
					}         
					if (totalUsedPercent < 0)
						totalUsedPercent = 0;
					totalFreePercent = 100 - totalUsedPercent;
					if(totalUsedPercent > 100)
						totalUsedPercent = 100;
					if(totalFreePercent > 100)
						totalFreePercent = 100;
					apply.applyThreshold(resourceid,getAttributeId("TotalDiskUtilMB",resType),totalUsed.longValue(),Long.parseLong(collectionTime));
					apply.applyThreshold(resourceid,getAttributeId("TotalFreeDiskUtilMB",resType),totalFree.longValue(),Long.parseLong(collectionTime));	
					apply.applyThreshold(resourceid,getAttributeId("TotalDiskUtil",resType),totalUsedPercent,Long.parseLong(collectionTime));
					apply.applyThreshold(resourceid,getAttributeId("TotalFreeDiskUtil",resType),totalFreePercent,	Long.parseLong(collectionTime));

						// The host-wide row goes into the same table as the per-disk rows, keyed
						// by the host resourceid.
						String insertTotalDiskQuery="insert into HostDiskUtilDataCollected values("+resourceid+","+totalUsed+","+totalUsedPercent+","+totalFree+","+totalFreePercent+","+collectionTime+","+(totalUsed.longValue()+totalFree.longValue())+")";
						stmt.addBatch(insertTotalDiskQuery);

				}catch(Exception jejc)
				{
					jejc.printStackTrace();
				}
			}

	
		AMThresholdApplier apply = new AMThresholdApplier();
		// Only devices that reported a read counter get a row. A device's write and transfer data
		// is written only alongside its reads, and a value missing from a map passes through
		// toSqlNumber as null.
		Enumeration en=diskIoReads.keys();
		while (en.hasMoreElements())
               {
				String deviceID = (String)en.nextElement();
				reads_old=diskIoReads.getProperty(deviceID);
				writes_old=diskIoWrites.getProperty(deviceID);
				trans_old=diskIoTransfers.getProperty(deviceID);

				// The rate maps are read only when at least one read rate was derived in this
				// poll. Otherwise the rate strings keep the values they already hold, which is -1
				// unless they were set earlier in the call.
				if(diskIoReadsref.size()>0)
				{
				readsValue=diskIoReadsref.getProperty(deviceID);
				writesValue=diskIoWritesref.getProperty(deviceID);
				transfersValue=diskIoTransfersref.getProperty(deviceID);
				}

				StringBuffer insertDiskIoQuery = new StringBuffer();	
			    	insertDiskIoQuery.append("insert into ");
				insertDiskIoQuery.append("HostDiskIODataCollected");
				insertDiskIoQuery.append(" values(");
				insertDiskIoQuery.append(deviceID);
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(readsValue));
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(writesValue));
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(transfersValue));
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(collectionTime);
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(reads_old));
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(writes_old));
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(trans_old));

				diskTime = diskIoDiskTime.getProperty(deviceID);
				// A missing or empty gauge becomes -1 so the threshold parse below sees a number.
				if(diskTime==null||diskTime.length()==0) {
				            diskTime="-1";
					}
				insertDiskIoQuery.append(",");     
				insertDiskIoQuery.append(toSqlNumber(diskTime));

				avgQLength = diskIoQueueLen.getProperty(deviceID);
				if(avgQLength==null||avgQLength.length()==0) {
					    avgQLength="-1";
				}
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(avgQLength));

				// getOrDefault gives the same -1 default for the other three gauges.
				diskLatency= diskIodiskLatency.getOrDefault(deviceID,"-1").toString();
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(diskLatency));

				readWaitTime= diskIoReadWaitTime.getOrDefault(deviceID,"-1").toString();
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(readWaitTime));

				writeWaitTime= diskIoWriteWaitTime.getOrDefault(deviceID,"-1").toString();
				insertDiskIoQuery.append(",");
				insertDiskIoQuery.append(toSqlNumber(writeWaitTime));
				insertDiskIoQuery.append(")");
	               
				try {
					stmt.addBatch(insertDiskIoQuery.toString());
					insertDiskIoQuery.delete(0,insertDiskIoQuery.length());
					insertDiskIoQuery = null;
				} catch(Exception e) {
					e.printStackTrace();
				}

				try {
					// Integer.parseInt is applied to strings that may hold decimals or null. A
					// failure skips the remaining thresholds for this device, but its row is
					// already queued. Transfers are not checked for SUN hosts, and latency and
					// wait times are checked only for Linux. The gauge attribute ids are looked up
					// by the disk IO type, not by the host type.
					apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("ReadsPerSecond",resType),Integer.parseInt(readsValue), Long.parseLong(collectionTime));
					apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("WritesPerSecond",resType),Integer.parseInt(writesValue), Long.parseLong(collectionTime));
					if(! resType.equals("SUN"))
					{
						apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("TransfersPerSecond",resType),Integer.parseInt(transfersValue), Long.parseLong(collectionTime));
					}
					apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("PercentDiskTime",diskIOtype),Integer.parseInt(diskTime), Long.parseLong(collectionTime));
					apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("AvgDiskQueueLength",diskIOtype),Integer.parseInt(avgQLength), Long.parseLong(collectionTime));
					if(resType.equalsIgnoreCase("Linux"))
					{
						apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("AvgDiskLatency",diskIOtype),Integer.parseInt(diskLatency), Long.parseLong(collectionTime));
						apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("ReadWaitTime",diskIOtype),Integer.parseInt(readWaitTime), Long.parseLong(collectionTime));
						apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("WriteWaitTime",diskIOtype),Integer.parseInt(writeWaitTime), Long.parseLong(collectionTime));
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
	               /*End of code for Inserting DiskIO into the table. */
               }

/* Inserting the Values into the table */

	if(totalInodes.size() >0)
	{
		// The inode section follows the disk-space section, but each filesystem needs entries in
		// all five inode maps, including the derived free percent.
		Long totalFree = new Long(0);
		Long totalUsed = new Long(0);
		Long totalInode = new Long(0);
		int totalUsedPercent,totalFreePercent;
		totalFreePercent=totalUsedPercent=-1;	
		// The applier created here is not kept. Thresholds below go through the apply instance
		// created for the disk IO section.
		new AMThresholdApplier();
		Enumeration en1 = totalInodes.keys();
		while(en1.hasMoreElements())
		{
		      	// driveType stays 0 for resources created from inode data.
		      	int driveType=0;
			long usedPercent,freePercent,used,free,total;
		freePercent=usedPercent=used=free=total=-1;
		String inodeName = (String)en1.nextElement();
		
		       try
		       {
							total = Long.parseLong(totalInodes.getProperty(inodeName));
							free = Long.parseLong(freeInodes.getProperty(inodeName));
							used = Long.parseLong(usedInodes.getProperty(inodeName));
						usedPercent = Long.parseLong(usedPer.getProperty(inodeName));
						freePercent = Long.parseLong(freePer.getProperty(inodeName));
			        }catch(Exception e)
				{
					AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename+":"+inodeName+":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInodes.getProperty(inodeName)+"  "+freeInodes.getProperty(inodeName)+"  "+usedInodes.getProperty(inodeName)+"  "+usedPer.getProperty(inodeName)+"\t"+freePer.getProperty(inodeName));
					printInvalidDisks = true;
					continue;		
				}
		       if(usedPercent == -1 || used == -1 || free == -1 || total ==-1 ||freePercent==-1)
				{
					printInvalidDisks = true;
					continue;
				}
				try
				{		
				       // The two clamps run in order, so the second can override the first. A used
				       // percent of 120 sets freePercent to 0, but a filesystem with used 0 ends
				       // at 100 whatever the first clamp did.
				       if(freePercent <0 || usedPercent > 100||free<0)
				       {    
				    	freePercent = 0;  
				       }
				       if(used == 0 ||usedPercent<0||freePercent>100)
				       {
				       	freePercent = 100; 
				       }   
		       	       // Inode rows use the same resource name and lookup as disk space, so one
		       	       // filesystem's space data and inode data share a resource id. The resource
		       	       // is created here if the disk-space section did not create it.
		       	       String moinodeName = resourcename+":DiskUtilization-"+inodeName;
				int inodeId = getresourceID(moinodeName,"Disk",resourceid,true);
				
				if(inodeId < 0)
				{

					inodeId = insertAMMO(moinodeName,resourceid, driveType);
						
				}
				if(inodeId < 0)
				{
					AMLog.debug("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk-Inode "+inodeName);
					continue;
				}

			    // Free and used percent and the used and free counts are checked against the
			    // filesystem's resource with fixed attribute ids.
			    apply.applyThreshold(inodeId,787,freePercent,Long.parseLong(collectionTime));
			    apply.applyThreshold(inodeId,786,usedPercent,Long.parseLong(collectionTime));
				apply.applyThreshold(inodeId,784,used,Long.parseLong(collectionTime));
				apply.applyThreshold(inodeId,785,free,Long.parseLong(collectionTime));
					
				// The counts are summed. The two percent totals hold only the last filesystem's
				// values until they are recomputed below, which happens only when totalInode is
				// positive.
				totalUsed = totalUsed + used;
				totalInode = totalInode + total;
				totalFree = totalFree + free;
				totalFreePercent = (int)freePercent;
				totalUsedPercent = (int)usedPercent;
				String insertDiskQuery="insert into AM_HostInodeUsageDataCollected values("+inodeId+","+total+","+used+","+free+","+usedPercent+","+freePercent+","+collectionTime+")";
				stmt.addBatch(insertDiskQuery);
		}catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename+":"+inodeName+":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInode+"  "+totalFree+"  "+totalUsed+"  "+totalFreePercent+"\t"+totalUsedPercent);
	
                }

	}

	try
	{
	// The percents are recomputed from the sums: 250 used of 1000 gives 25 used and 75 free, with
	// used clamped into 0..100. If nothing was summed, the thresholds and the host row receive the
	// last filesystem's percents, or -1.
	if(totalInode>0)
	{		
		float f = (float)(totalUsed * 100)/totalInode;
		totalUsedPercent = Math.round(f);
	
		if (totalUsedPercent < 0)
			totalUsedPercent = 0;
		
		totalFreePercent = 100 - totalUsedPercent;
		if(totalUsedPercent > 100)
			totalUsedPercent = 100;
		
		totalFreePercent	= 100 - totalUsedPercent;
		if(totalFreePercent > 100)
			totalFreePercent = 100;
	}	
        // The host-level inode thresholds and row are produced whenever the inode maps were
        // non-empty, even if every filesystem was skipped.
        apply.applyThreshold(resourceid,getAttributeId("TOTALUSEDUSAGE",resType),totalUsed.longValue(),Long.parseLong(collectionTime));
        apply.applyThreshold(resourceid,getAttributeId("TOTALFREEUSAGE",resType),totalFree.longValue(),Long.parseLong(collectionTime));	
        apply.applyThreshold(resourceid,getAttributeId("TOTALPERCENTUSED",resType),totalUsedPercent,Long.parseLong(collectionTime));	
	apply.applyThreshold(resourceid,getAttributeId("TOTALPERCENTFREE",resType),totalFreePercent,Long.parseLong(collectionTime));

			String insertTotalDiskQuery="insert into AM_HostInodeUsageDataCollected values("+resourceid+","+totalInode+","+totalUsed+","+totalFree+","+totalUsedPercent+","+totalFreePercent+","+collectionTime+")";
			stmt.addBatch(insertTotalDiskQuery);
	}catch(Exception jejc)
	{
		jejc.printStackTrace();
		AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename+":Exception occurred while parsing Inode usage details  "+ jejc.getMessage()+"resourcid"+resourceid);
		
	}

	}




	// Each missing paging key defaults to -1. The virtual memory values come from memProps, so
	// they are written here and may also feed the swap columns of the CPU and memory row.
	if(pageProp.size() > 0) 
	{
		pageInput = pageProp.getProperty("PagesInput", "-1");
		pageOutput = pageProp.getProperty("PagesOutput","-1");
		pageReads = pageProp.getProperty("PageReads","-1");
		pageWrites = pageProp.getProperty("PageWrites","-1");
		pages = pageProp.getProperty("Pages","-1");
		virtualMemUtil= memProps.getProperty("VirtualMemUtilization","-1");
		virtualMemUtilMB= memProps.getProperty("VirtualMemUtilization-MB","-1");
		// A value that is not an int is caught here. The remaining thresholds are skipped, but the
		// row below is still queued and executeBatch still runs.
		try
		{
		// A value that is not an int stops the remaining paging thresholds at that point, but the
		// row below is still built from the raw strings.
		apply.applyThreshold(resourceid,getAttributeId("Virtual Memory Utilization",resType),Integer.parseInt(virtualMemUtil), Long.parseLong(collectionTime));
		apply.applyThreshold(resourceid,getAttributeId("Pages",resType),Integer.parseInt(pages), Long.parseLong(collectionTime));
		apply.applyThreshold(resourceid,getAttributeId("PagesInput",resType),Integer.parseInt(pageInput), Long.parseLong(collectionTime));
		apply.applyThreshold(resourceid,getAttributeId("PagesOutput",resType),Integer.parseInt(pageOutput), Long.parseLong(collectionTime));
		apply.applyThreshold(resourceid,getAttributeId("PageReads",resType),Integer.parseInt(pageReads), Long.parseLong(collectionTime));
		apply.applyThreshold(resourceid,getAttributeId("PageWrites",resType),Integer.parseInt(pageWrites), Long.parseLong(collectionTime));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Column order: host id, pages input, pages output, collection time, page reads, page
		// writes, pages, virtual memory MB, virtual memory percent.
		StringBuffer insertPageQuery = new StringBuffer();
		insertPageQuery.append("insert into ");
		insertPageQuery.append("AM_HostPgMemDataCollected");
		insertPageQuery.append(" values(");
		insertPageQuery.append(resourceid);
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(pageInput));
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(pageOutput));
		insertPageQuery.append(",");
		insertPageQuery.append(collectionTime);
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(pageReads));
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(pageWrites));
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(pages));  
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(virtualMemUtilMB));
		insertPageQuery.append(",");
		insertPageQuery.append(toSqlNumber(virtualMemUtil));
		insertPageQuery.append(")");
		try
		{
			stmt.addBatch(insertPageQuery.toString());
			insertPageQuery.delete(0,insertPageQuery.length());
			insertPageQuery = null;
		} 
		catch(Exception e) 
		{
                        AMLog.debug("HostResourceMonitor | parseAndInsertIntoHostTables | pageProp  : "+resourcename+":Exception occurred while parsing page memory utilization  "+ e.getMessage()+"resourcid"+resourceid);
			e.printStackTrace();
		}
	}

		// The CPU and memory row is written when any one of these seven keys was collected. Any
		// column left without a value passes null through toSqlNumber.
		if(memProps.getProperty("PhysicalMemUtilization") != null || memProps.getProperty("PhysicalMemUtilization-MB")!= null ||
			 memProps.getProperty("SwapMemUtilization") != null||memProps.getProperty("SwapMemUtilization-MB")!= null ||
                        memProps.getProperty("VirtualMemUtilization") != null|| memProps.getProperty("VirtualMemUtilization-MB")!= null ||
				memProps.getProperty("CPUUtilization") != null) {
				if(memProps.getProperty("PhysicalMemUtilization") != null) {
					phyMemUtil = memProps.getProperty("PhysicalMemUtilization");
				}if(memProps.getProperty("PhysicalMemUtilization-MB") != null) {
					phyMemUtilMB = memProps.getProperty("PhysicalMemUtilization-MB");
				}if(memProps.getProperty("VirtualMemUtilization") != null) {
					// Later assignments win. A Swap value replaces a Virtual value in the swap
					// columns, and a Zones physical value replaces the plain physical value; with
					// VirtualMemUtilization 40 and SwapMemUtilization 10, the swap percent written
					// is 10.
					swapMemUtil = memProps.getProperty("VirtualMemUtilization");
				}if(memProps.getProperty("VirtualMemUtilization-MB") != null) {
					swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");
				}if(memProps.getProperty("SwapMemUtilization") != null) {
					swapMemUtil = memProps.getProperty("SwapMemUtilization");
				}if(memProps.getProperty("SwapMemUtilization-MB") != null) {
					swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");
				}if(memProps.getProperty("CPUUtilization") != null) {
					cpuUtil = memProps.getProperty("CPUUtilization");
				}if(memProps.getProperty("ZonesPhysicalMemUtil") != null) {
					phyMemUtil = memProps.getProperty("ZonesPhysicalMemUtil");
				}if(memProps.getProperty("ZonesPhysicalMemUtil-MB") != null) {
					phyMemUtilMB = memProps.getProperty("ZonesPhysicalMemUtil-MB");
				}
				if(memProps.getProperty("Free Physical Memory-MB") != null)
					{
						try{
							// freePhyMemMB is assigned before the parse, so a value that is not an
							// int still reaches the row even though its threshold is skipped.
							freePhyMemMB = memProps.getProperty("Free Physical Memory-MB");
							apply.applyThreshold(resourceid,getAttributeId("Free Physical Memory (MB)",resType),Integer.parseInt(freePhyMemMB), Long.parseLong(collectionTime));
                        }
                        catch(Exception ex1){
                                   ex1.printStackTrace();
                                   }
					}

				StringBuffer insertCpuMemQuery = new StringBuffer();	
			    	insertCpuMemQuery.append("insert into ");
				insertCpuMemQuery.append("HostCpuMemDataCollected");
				insertCpuMemQuery.append(" values(");
				insertCpuMemQuery.append(resourceid);
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(toSqlNumber(phyMemUtilMB));
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(toSqlNumber(phyMemUtil));
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(toSqlNumber(swapMemUtilMB));
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(toSqlNumber(swapMemUtil));
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(toSqlNumber(cpuUtil));
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(collectionTime);
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(toSqlNumber(freePhyMemMB));
				// Each optional CPU column falls back to -1. After free memory, the values run:
				// run queue, blocked processes, user, system, wait and idle time, interrupts per
				// second, and steal time.
				if(memProps.getProperty("RunQueue") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("RunQueue")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}
				if(memProps.getProperty("BlockedProcess") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("BlockedProcess")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}
					
				if(memProps.getProperty("UserTime") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("UserTime")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}					
				if(memProps.getProperty("SystemTime") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("SystemTime")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}					
				if(memProps.getProperty("WaitTime") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("WaitTime")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}
				if(memProps.getProperty("IdleTime") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("IdleTime")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}
				if(memProps.getProperty("IntrsPerSec") != null)
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append(toSqlNumber(memProps.getProperty("IntrsPerSec")));
				}
				else
				{
					insertCpuMemQuery.append(",");
					insertCpuMemQuery.append("-1");
				}
				//Linux StealTime Changes
				insertCpuMemQuery.append(","+ toSqlNumber(memProps.getProperty("StealTime","-1")));
		insertCpuMemQuery.append(")");					
				try 
				{
					stmt.addBatch(insertCpuMemQuery.toString());
					insertCpuMemQuery.delete(0,insertCpuMemQuery.length());
					insertCpuMemQuery = null;
				} catch(Exception e) 
				{
					e.printStackTrace();
				}
			}

		// The system load row is written if any of the three load values was collected; a missing
		// one reaches toSqlNumber as null.
		if(sysLoadProp.getProperty("jobsPerMin") != null || sysLoadProp.getProperty("jobsPer5Min") != null
				|| sysLoadProp.getProperty("jobsPer15Min") != null) {
			if(sysLoadProp.getProperty("jobsPerMin") != null) {
				jobsPerMin = sysLoadProp.getProperty("jobsPerMin");
			}if(sysLoadProp.getProperty("jobsPer5Min") != null) {
				jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");
			}if(sysLoadProp.getProperty("jobsPer15Min") != null) {
				jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");
			}
		
			try
            {
                float temp = 0f;
                int jobsPerMinAttrId = getAttributeId("jobsPerMin",resType);
                int jobsPer5MinAttrId = getAttributeId("jobsPer5Min",resType);
                int jobsPer15MinAttrId = getAttributeId("jobsPer15Min",resType);
                // With this global flag on, each load value is divided by 100 and passed as a
                // string to applyPatternMatcher, so 153 becomes 1.53. The divided strings replace
                // the originals, so the row below stores 1.53. With the flag off, the values go to
                // applyThreshold as ints. Any parse failure, including a missing value, is logged
                // and skips the remaining checks, but the row is still queued.
                if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration"))
                {    
                    temp = Float.parseFloat(jobsPerMin)/100;
                    jobsPerMin=Float.toString(temp);
                    temp = Float.parseFloat(jobsPer5Min)/100;
                         jobsPer5Min=Float.toString(temp);
                    temp = Float.parseFloat(jobsPer15Min)/100;
                     jobsPer15Min=Float.toString(temp);
                      apply.applyPatternMatcher(resourceid,jobsPerMinAttrId,jobsPerMin, Long.parseLong(collectionTime),"");
                      apply.applyPatternMatcher(resourceid,jobsPer5MinAttrId,jobsPer5Min, Long.parseLong(collectionTime),"");
                      apply.applyPatternMatcher(resourceid,jobsPer15MinAttrId, jobsPer15Min, Long.parseLong(collectionTime),"");
                }
                else
                {
                apply.applyThreshold(resourceid,jobsPerMinAttrId,Integer.parseInt(jobsPerMin), Long.parseLong(collectionTime));
                apply.applyThreshold(resourceid,jobsPer5MinAttrId,Integer.parseInt(jobsPer5Min), Long.parseLong(collectionTime));
                apply.applyThreshold(resourceid,jobsPer15MinAttrId,Integer.parseInt(jobsPer15Min), Long.parseLong(collectionTime));
            }
            }
			catch(Exception ex3)
            {
            	ex3.printStackTrace();
            	AMLog.debug("HOSTRESOURCE CPU load issue:: RESOURCEID :: "+resourceid+" :: threadcount Error :: "+ex3.getMessage());
            }
			String insertSysLoadQuery="insert into HostSysLoadDataCollected values("+resourceid+","+toSqlNumber(jobsPerMin)+","+toSqlNumber(jobsPer5Min)+","+toSqlNumber(jobsPer15Min)+","+collectionTime+")";
			try
			{
				stmt.addBatch(insertSysLoadQuery);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// A thread count of "0" is not recorded. The threshold is applied before addBatch inside
		// the same try, so a count that is not an int also skips the insert.
		if(threadCountProp.getProperty("ThreadCount") != null && threadCountProp.getProperty("ThreadCount") != "" && !threadCountProp.getProperty("ThreadCount").equalsIgnoreCase("0")) {
			String insertThreadCountQuery="insert into AM_HostThreadCount values("+resourceid+","+toSqlNumber(threadCountProp.getProperty("ThreadCount"))+","+collectionTime+")";
			try
			{
			        apply.applyThreshold(resourceid,768,Integer.parseInt(threadCountProp.getProperty("ThreadCount")), Long.parseLong(collectionTime));
				stmt.addBatch(insertThreadCountQuery);
			}
                        
			catch(Exception e)
			{
                            AMLog.debug("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" :: threadcount Error :: "+e.getMessage());
				e.printStackTrace();
			}
			
		}
        try{
            //Have to check whether there is a need to store the data in this format or not while
            //generalizing the Process Count for AIX.
            int processCount=-1,zombieProcessCount=-1;
            // Linux needs both the total and the zombie count. AIX supplies only the zombie count,
            // and its row has -1 for the total. Any other type leaves both at -1 and writes no
            // row. A missing count makes parseInt throw, which is logged and skips the row.
            if("Linux".equalsIgnoreCase(resType))
            {
                processCount = Integer.parseInt(linuxProcessCountProp.getProperty("LinuxProcessCount"));
                zombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("LinuxZombieProcessCount"));
            }
            else if("AIX".equalsIgnoreCase(resType))
            {
                zombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("AIXZombieProcessCount"));
            }
            if(zombieProcessCount!=-1 && ("AIX".equalsIgnoreCase(resType) || processCount!=-1))
            {
                // Column order: host id, process count, zombie count, collection time.
                String insertLinuxProcessQuery="insert into AM_HostProcessDetails values("+resourceid+","+processCount+","+zombieProcessCount+","+collectionTime+")";
        		stmt.addBatch(insertLinuxProcessQuery);
            }
        }
           catch(Exception e)
           {               
                AMLog.debug("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" :: RESOURCETYPE :: "+resType+" :: ProcessCount :: ZombieProcessCount Error :: "+e.getMessage());
           }
		
		try
		{
			// Runs every queued insert in one call. A failure is printed, clearBatch runs only
			// after success, and the statement is closed in both cases.
			stmt.executeBatch();
			stmt.clearBatch();
		}catch(Exception e)
		{
			System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES");
			e.printStackTrace();
		}
		finally
		{
			// The Statement is closed here and again in the outer finally. Under the JDBC
			// contract, closing an already closed Statement has no effect.
			try {stmt.close();}catch(Exception e){e.printStackTrace();}
		}
		}catch(Exception e)
		{
			// Reached when createStatement fails, or when an exception escapes a section that has
			// no catch of its own. In that case none of the inserts queued so far is executed.
			e.printStackTrace();
		}
		finally
		{
			if(stmt != null) {
				try {stmt.close();}catch(Exception e){}
			}
		}
	}    

}
