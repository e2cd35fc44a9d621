/*
 * Takes one SNMP collection cycle of host samples and sorts them by category into property maps.
 * It then turns them into insert rows for the disk, CPU/memory and system load tables, all queued
 * on one JDBC statement and run as a single batch at the end. The resource's TYPE is read first
 * from AM_ManagedObject; it is later used to look up attribute ids when thresholds are applied to
 * the disk totals. Per-disk rows are keyed by a separate disk resource id, while the totals,
 * CPU/memory and load rows use resourceid. Most steps catch and print their own exceptions, so a
 * failure in one part does not stop the parts after it.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Host resource collector; the method below stores SNMP samples in the host tables.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants
{
	/**
	 * Every element of data is cast to HostDataCollected outside any try block, so a null array or
	 * an element of another type ends the method before anything is queued. collectionTime is
	 * written as the time column of every row.
	 */
	public void parseAndInsertIntoHostTablesForSNMP( ApplnData[] data,long collectionTime,int resourceid,String resourcename )
    {
		StringBuffer strBuff = null;
		AMConnectionPool.getInstance();

		String resType = null;

		String jobsPerMin = null, jobsPer5Min = null, jobsPer15Min = null;
		String phyMemUtilMB=null, freePhyMemMB = null, phyMemUtil = null, swapMemUtil = null;
		String swapMemUtilMB=null, virtualUtil = null, virtualUtilMB = null;
		String cpuUtil = null;

        Properties sysLoadProp = new Properties();
        Properties memProps = new Properties();
        Properties diskProps = new Properties();
        Properties diskPropsMB = new Properties();
        Properties freediskProps = new Properties();
        Properties freediskPropsMB = new Properties();

        Properties cpuCoreProps = new Properties();
        Properties IODeviceProps = new Properties();
        Properties sysUpProps = new Properties();

		ResultSet rs = null;
		try{
			// resourceid is concatenated into the query; if no row matches, resType stays null and
			// is passed as null to each getAttributeId call below.
			rs = AMConnectionPool.executeQueryStmt("Select TYPE from AM_ManagedObject where RESOURCEID="+resourceid);
			if(rs.next()){
				resType = rs.getString("TYPE");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
		// The result set is closed even when reading it failed, so the query's statement is
		// released before the batch statement is opened.
		if(rs != null){AMConnectionPool.closeStatement(rs);}
			}catch(Exception rsexc){rsexc.printStackTrace();}
		}

        HostDataCollected hdd;
        int i;
        for(i=0;i<data.length;i++)
	    {
	        hdd = (HostDataCollected)data[i];
            // CPU core and system uptime samples are not stored by this method
            if (hdd.getCategory().indexOf("CPU Core Utilization")!=-1 || hdd.getCategory().indexOf("System Uptime")!=-1)
            {
                continue;
            }
            // Memory samples in MB are stored under the entity plus "-MB", so a percentage and an
            // MB value for the same entity can coexist. For example, entity PhysicalMemUtilization
            // with category Memory Utilization-MB becomes key PhysicalMemUtilization-MB.
            if (hdd.getCategory().equals("Memory Utilization") || hdd.getCategory().equals("Memory Utilization-MB") ||
                    hdd.getCategory().equals("CPU Utilization"))
            {
		        if(hdd.getCategory().equals("Memory Utilization-MB"))
				    memProps.setProperty(hdd.getEntity()+"-MB",hdd.getCurValue()+"");
				else if(hdd.getCategory().equals("Memory Utilization"))
				    memProps.setProperty(hdd.getEntity(),hdd.getCurValue()+"");
				else if(hdd.getCategory().equals("CPU Utilization"))
				    memProps.setProperty(hdd.getEntity(),hdd.getCurValue()+"");
			}

            // The substring match catches all four disk categories, and each is filed in its own
            // map under the entity text after the first hyphen. For example,
            // "DiskUtilization-/var" gives "/var"; an entity with no hyphen gives indexOf -1 plus
            // 1, which is 0, so the whole entity is kept.
            if(hdd.getCategory().indexOf("Disk Utilization")!=-1)
		    {
                String diskEntity = hdd.getEntity();
                String temp = diskEntity.substring(diskEntity.indexOf("-")+1, diskEntity.length());
                String result = hdd.getCurValue()+"";
				if(hdd.getCategory().equals("Free Disk Utilization-MB"))
                    freediskPropsMB.setProperty(temp, result);
                else if(hdd.getCategory().equals("Free Disk Utilization"))     
				    freediskProps.setProperty(temp, result);
				else if(hdd.getCategory().equals("Disk Utilization-MB"))
                    diskPropsMB.setProperty(temp, result);
			    else if(hdd.getCategory().equals("Disk Utilization"))
				    diskProps.setProperty(temp, result);
		    }

            if(hdd.getCategory().equals("System Load"))
            {
				sysLoadProp.setProperty(hdd.getEntity(),hdd.getCurValue()+"");
			}
        }
        // If the statement cannot be created, stmt stays null and each later addBatch or
        // executeBatch call throws inside its own try block, so nothing is written.
        Statement stmt = null;
        try {
            AMConnectionPool con_ = AMConnectionPool.getInstance();
            stmt = con_.getConnection().createStatement();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        Long totalFree = new Long(0);
        Long totalUsed = new Long(0);
        Long totalSize = new Long(0);
        // The -1 start marks "not computed"; the clamping below turns it into 0 used and 100 free
        // when there is no disk space to divide.
        int totalFreePercent = -1, totalUsedPercent = -1;

        // Only disks that have a used-percentage sample are visited. If any of the other three
        // maps lacks that disk, getProperty returns null and the equals or parseInt call throws;
        // the catch below then skips that disk. Free and used MB must parse as integers for the
        // disk to count.
        Enumeration en = diskProps.keys();
		while(en.hasMoreElements()){
			try
			{
                String diskName = (String)en.nextElement();

                String usedPercent = diskProps.getProperty(diskName);
                String usedMB = diskPropsMB.getProperty(diskName);
                String freePercent = freediskProps.getProperty(diskName);
                String freeMB = freediskPropsMB.getProperty(diskName) ;
                // A disk reporting 100 percent free with 0 MB free, 0 MB used and 0 percent used
                // is recorded as 0 percent free instead.
                if(freePercent.equals("100") && freeMB.equals("0") && usedMB.equals("0") && usedPercent.equals("0"))
                    freePercent = "0";
		        totalFree = totalFree + Integer.parseInt(freeMB);
		        totalUsed = totalUsed + Integer.parseInt(usedMB);
                // Each disk has its own resource id, looked up by the host name plus
                // ":DiskUtilization-" and the disk key, with type "Disk".
                int disk_id=getresourceID(resourcename+":DiskUtilization-"+diskName, "Disk");
		        // Columns are, in order: id, used MB, used percent, free MB, free percent, time.
		        // Values are appended unquoted.
		        strBuff = new StringBuffer("insert into ").append("HostDiskUtilDataCollected").append(
				" values(").append(disk_id).append(",");
		        strBuff.append(usedMB)
				.append(",").append(usedPercent).append(",").append(freeMB).append(",");
		        strBuff.append(freePercent)
				.append(",").append(collectionTime).append(")");
                
                try{
                    stmt.addBatch(strBuff.toString());
                }
                catch(Exception e){
                    e.printStackTrace();
                }

		        strBuff.delete(0,strBuff.length());
    		    strBuff = null;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		try{
	    try{
            // Worked example: 300 MB used and 700 MB free give a total of 1000, f = 30000 / 1000 =
            // 30.0, so 30 percent used and 70 percent free. With no disks the total is 0 and the
            // used value stays -1.
            totalSize = totalUsed + totalFree;
	        if(totalSize > 0)
	        {
		        float f = (float)(totalUsed*100)/totalSize;
		        totalUsedPercent = Math.round(f);
	        }
	        // Used is clamped to 0 before free is derived as 100 minus used, then both are capped
	        // at 100, so the two values always stay in 0 to 100.
	        if(totalUsedPercent < 0)
		        totalUsedPercent = 0;
	        totalFreePercent = 100 - totalUsedPercent;
	        if(totalUsedPercent > 100)
		        totalUsedPercent = 100;
	        if(totalFreePercent > 100)
		        totalFreePercent = 100;
	        }catch(Exception e){e.printStackTrace();}
					 
			// Disk thresholds are checked against the host resourceid, using attribute ids
			// resolved from each attribute name and the resource type read at the start.
			AMThresholdApplier apply = new AMThresholdApplier();
			apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtilMB", resType), totalUsed.longValue(), collectionTime);
			apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtilMB", resType), totalFree.longValue(), collectionTime);
			apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtil", resType), totalUsedPercent, collectionTime);
			apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, collectionTime);
					 
	        // The host-wide totals go into the same table as the per-disk rows, told apart by the
	        // host's resourceid.
	        strBuff = new StringBuffer("insert into ").append("HostDiskUtilDataCollected").append(
			" values(").append(resourceid).append(",");
	        strBuff.append(totalUsed).append(",").append(totalUsedPercent).append(",");
	        strBuff.append(totalFree).append(",").append(totalFreePercent).append(",");
	        strBuff.append(collectionTime).append(")");
		
            stmt.addBatch(strBuff.toString());

	        strBuff.delete(0,strBuff.length());
    		strBuff = null;
		}
		catch(Exception e){
			e.printStackTrace();
		}
    		
	    // The CPU/memory row is built only if at least one of these keys is present; RunQueue and
	    // the other optional metrics alone do not produce a row.
	    if(memProps.getProperty("PhysicalMemUtilization") != null
    			|| memProps.getProperty("PhysicalMemUtilization-MB") != null
    			|| memProps.getProperty("SwapMemUtilization") != null
    			|| memProps.getProperty("SwapMemUtilization-MB") != null
    			|| memProps.getProperty("VirtualMemUtilization") != null
    			|| memProps.getProperty("VirtualMemUtilization-MB") != null
    			|| memProps.getProperty("CPUUtilization-.0.0") != null
    			|| memProps.getProperty("CPUUtilization") != null)
    	{
    		if(memProps.getProperty("PhysicalMemUtilization") != null)
    			phyMemUtil = memProps.getProperty("PhysicalMemUtilization");
    		if(memProps.getProperty("PhysicalMemUtilization-MB") != null)
    			phyMemUtilMB = memProps.getProperty("PhysicalMemUtilization-MB");
    		if(memProps.getProperty("SwapMemUtilization") != null)
    			swapMemUtil = memProps.getProperty("SwapMemUtilization");
    		if(memProps.getProperty("SwapMemUtilization-MB") != null)
    			swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");
    		// When virtual memory values are present they are written into the swap variables,
    		// replacing any swap values read just above.
    		if(memProps.getProperty("VirtualMemUtilization") != null)
    			swapMemUtil = memProps.getProperty("VirtualMemUtilization");
    		if(memProps.getProperty("VirtualMemUtilization-MB") != null)
    			swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");
    		// The "CPUUtilization-.0.0" key takes priority over the plain "CPUUtilization" key.
    		if(memProps.getProperty("CPUUtilization-.0.0") != null || memProps.getProperty("CPUUtilization") != null)
    		{
    			if(memProps.getProperty("CPUUtilization-.0.0") != null)
    				cpuUtil = memProps.getProperty("CPUUtilization-.0.0");
    			else if(memProps.getProperty("CPUUtilization") != null)
    				cpuUtil = memProps.getProperty("CPUUtilization");
    		}
			
    		// A variable that is still null is appended as the text null, so that column is stored
    		// as SQL NULL. freePhyMemMB is never assigned in this method, so its column is always
    		// null.
    		StringBuffer insertCpuMemQuery = new StringBuffer();
    		insertCpuMemQuery.append("insert into ");
    		insertCpuMemQuery.append("HostCpuMemDataCollected");
    		insertCpuMemQuery.append(" values(");
    		insertCpuMemQuery.append(resourceid);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(phyMemUtilMB);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(phyMemUtil);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(swapMemUtilMB);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(swapMemUtil);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(cpuUtil);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(collectionTime);
    		insertCpuMemQuery.append(",");
    		insertCpuMemQuery.append(freePhyMemMB);
    			
    		// Each optional metric from RunQueue through IntrsPerSec defaults to -1 when absent,
    		// keeping the column count fixed.
    		if(memProps.getProperty("RunQueue") != null){
    			insertCpuMemQuery.append(",");
    			insertCpuMemQuery.append(memProps.getProperty("RunQueue"));
    		}
    		else{
    			insertCpuMemQuery.append(",");
    			insertCpuMemQuery.append("-1");
    		}
    		if(memProps.getProperty("BlockedProcess") != null){
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(memProps.getProperty("BlockedProcess"));
			}
    		else{
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
    		if(memProps.getProperty("UserTime") != null){
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(memProps.getProperty("UserTime"));
			}
    		else{
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
    		if(memProps.getProperty("SystemTime") != null){
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(memProps.getProperty("SystemTime"));
			}
    		else{
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
    		if(memProps.getProperty("WaitTime") != null){
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(memProps.getProperty("WaitTime"));
			}
    		else{
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
    		if(memProps.getProperty("IdleTime") != null){
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(memProps.getProperty("IdleTime"));
			}
    		else{
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
    		if(memProps.getProperty("IntrsPerSec") != null){
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(memProps.getProperty("IntrsPerSec"));
			}
    		else{
    			insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
    		insertCpuMemQuery.append(")");
    		
			try{
				stmt.addBatch(insertCpuMemQuery.toString());
                insertCpuMemQuery.delete(0,insertCpuMemQuery.length());
		        insertCpuMemQuery = null;
            }
			catch(Exception e){
	            e.printStackTrace();
	        }
    	}
	   
	// The load row is written if any of the three averages exists; a missing average goes in as
	// null.
	if(sysLoadProp.getProperty("jobsPerMin") != null || sysLoadProp.getProperty("jobsPer5Min") != null || sysLoadProp.getProperty("jobsPer15Min") != null){
	    if(sysLoadProp.getProperty("jobsPerMin") != null){
			jobsPerMin = sysLoadProp.getProperty("jobsPerMin");
		}
		if(sysLoadProp.getProperty("jobsPer5Min") != null){
			jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");
		}
        if(sysLoadProp.getProperty("jobsPer15Min") != null){
			jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");
		}
		
			String insertSysLoadQuery = "insert into HostSysLoadDataCollected values("+resourceid+","+jobsPerMin+","+jobsPer5Min+","+jobsPer15Min+","+collectionTime+")";
			
			try{
				stmt.addBatch(insertSysLoadQuery);
            }
			catch(Exception e){
	            e.printStackTrace();
	        }
		}
		
		try
        {
            // All queued rows from the disk, CPU/memory and load sections go to the database in
            // one call. The batch is cleared only after it runs successfully.
            stmt.executeBatch();
            stmt.clearBatch();
        }
        catch(Exception e)
        {
            System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
            e.printStackTrace();
        }
        finally
        {
            try{
                // The statement is closed whether the batch succeeded or failed.
                if(stmt != null){stmt.close();}
            }catch(Exception closeexc){closeexc.printStackTrace();}
        }
    }
}
