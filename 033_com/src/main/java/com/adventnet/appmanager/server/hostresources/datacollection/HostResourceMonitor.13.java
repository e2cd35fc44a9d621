package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{
	/**
	 * Parses SNMP-collected host data and writes the resulting CPU, memory, disk and
	 * system load rows into the host tables.
	 */
	public void parseAndInsertIntoHostTablesForSNMP(ApplnData[] datas,long collectionTime, int resourceID, String resid, ArrayList diskUtilResources)
	{
		AMConnectionPool.getInstance();
		HostDataCollected hdd = null;
		String resType=null;
		String jobsPerMin = null;
		String jobsPer5Min = null;
		String jobsPer15Min = null;
		String phyMemUtilMB = null;
		String freePhyMemMB = null;
		String phyMemUtil = null;
		String swapMemUtil = null;
		String swapMemUtilMB = null;
		String virtualUtil = null;
		String virtualUtilMB = null;
		String cpuUtil = null;
		Properties TChash = new Properties();
		Properties memhash = new Properties();
		Properties diskhash = new Properties();
		Properties diskhashMB = new Properties();
		Properties freediskhash = new Properties();
		Properties freediskhashMB = new Properties();
		
		ResultSet rs = null;
		try{
			// The resource type drives the threshold attribute lookups for the disk totals.
			rs = AMConnectionPool.executeQueryStmt("Select TYPE from AM_ManagedObject where RESOURCEID="+resourceID);
			if(rs.next()){
				resType=rs.getString("TYPE");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		for(int i=0; i < datas.length; i++)
		{
			hdd = (HostDataCollected)datas[i];
			// These categories are skipped entirely and never reach any table.
			if( (hdd.getCategory().indexOf("CPU Core Utilization") != -1) || (hdd.getCategory().indexOf("System Uptime") != -1))
			{
				continue;
			}

			if (hdd.getCategory().equals("Memory Utilization")
					|| hdd.getCategory().equals("Memory Utilization-MB")
					|| hdd.getCategory().equals("CPU Utilization"))
			{
				if (hdd.getCategory().equals("Memory Utilization-MB"))
				{
					// The MB value is stored under the entity plus "-MB" so that it does not
					// overwrite the percentage for the same entity.
					memhash.setProperty(hdd.getEntity()+"-MB",""+hdd.getCurValue());
				}
				else if (hdd.getCategory().equals("Memory Utilization"))
				{
					memhash.setProperty(hdd.getEntity(),""+hdd.getCurValue());
				}
				else if (hdd.getCategory().equals("CPU Utilization"))
				{
					memhash.setProperty(hdd.getEntity(),""+hdd.getCurValue());
				}
			}
			if(hdd.getCategory().indexOf("Disk Utilization") != -1)
			{
				String tempDisk = hdd.getEntity();
				// Disk name is the text after the first "-" of the entity, so "DiskUtilization-C:"
				// gives "C:". An entity with no "-" is used whole, because indexOf returns -1.
				String diskName = tempDisk.substring(tempDisk.indexOf("-")+1,tempDisk.length());

				String result = hdd.getCurValue()+"";
				if(hdd.getCategory().equals("Free Disk Utilization-MB")){
					freediskhashMB.setProperty(diskName,result);	
				}else if(hdd.getCategory().equals("Free Disk Utilization")){
					freediskhash.setProperty(diskName,result);
				}else if(hdd.getCategory().equals("Disk Utilization-MB")){
					diskhashMB.setProperty(diskName,result);
				}else if(hdd.getCategory().equals("Disk Utilization")){
					diskhash.setProperty(diskName,result);
				}
			}
			if (hdd.getCategory().equals("System Load"))
			{
				TChash.setProperty(hdd.getEntity(), hdd.getCurValue()+"");
			}
		}
		Statement stmt = null;
		try
		{
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}


		// -1 in the percentages means "not computed yet". The MB totals start at zero.
		Long totalFreeMB = 0l;
		Long totalUsedMB = 0l;
		Long totalSizeMB = 0l;
		int totalFreePer = -1;
		int totalUsedPer = -1;
		
		// Only disks that report a percentage are visited. If one of the other three maps lacks
		// the disk, a null value throws here, the inner catch logs it, and that disk is left out
		// of the totals and inserts.
		Enumeration en = diskhash.keys();
		while(en.hasMoreElements())
		{
			try
			{
				String diskName =(String)en.nextElement();
				String dUtilPer = diskhash.getProperty(diskName);
				String dUtilMB =  diskhashMB.getProperty(diskName);
				String dFreePer = freediskhash.getProperty(diskName);
				String dFreeMB = freediskhashMB.getProperty(diskName);
				
				// A disk reporting no size at all is not counted as fully free
				if(dFreePer.equals("100") && dFreeMB.equals("0") && dUtilMB.equals("0") && dUtilPer.equals("0")){
					dFreePer = "0";
				}
				
				// The MB values must parse as int. A fractional value such as "12.5" throws and
				// the disk is handled by the catch below.
				totalFreeMB = totalFreeMB + Integer.parseInt(dFreeMB);
				totalUsedMB = totalUsedMB + Integer.parseInt(dUtilMB);
				
				String diskUtilRId = "DiskUtilization-"+diskName;
				// The caller's list receives the id of each disk that gets this far, even if the
				// insert below later fails.
				diskUtilResources.add(diskUtilRId);
			
				int diskid = getresourceID(resid +":"+diskUtilRId,"Disk",resourceID, true);
				// The last column is total size, computed as used MB plus free MB. For example,
				// 300 used and 700 free gives 1000.
				String strQuery = "insert into HostDiskUtilDataCollected values("+diskid+","+dUtilMB+","+dUtilPer+","+dFreeMB+","+dFreePer+","+collectionTime+","+(Integer.parseInt(dUtilMB)+Integer.parseInt(dFreeMB))+")";
				try
				{
					stmt.addBatch(strQuery);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try{
			if(diskhash != null && !diskhash.isEmpty()){
				try{
					totalSizeMB = totalUsedMB + totalFreeMB;
					// This guards against dividing by zero. With 300 used of 1000 the used share
					// rounds to 30 and free becomes 70. With a total of 0, used stays -1, is
					// raised to 0 below, and free becomes 100.
					if(totalSizeMB > 0){
						float tPer = (float)(totalUsedMB*100)/totalSizeMB;
						totalUsedPer = Math.round(tPer);
					}
					
					if(totalUsedPer < 0){
						totalUsedPer = 0;
					}
					// Free is derived from the rounded used value, so the two percentages always
					// add up to 100.
					totalFreePer = 100 - totalUsedPer;
					
					if(totalUsedPer>100){
						totalUsedPer = 100;
					}
					if(totalFreePer>100){
						totalFreePer = 100;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				AMThresholdApplier apply = new AMThresholdApplier();
				// Threshold attribute ids are looked up by resource type. resType is still null if
				// the type query above failed or found no row.
				apply.applyThreshold(resourceID,getAttributeId("TotalDiskUtilMB",resType),totalUsedMB,collectionTime);
				apply.applyThreshold(resourceID,getAttributeId("TotalFreeDiskUtilMB",resType),totalFreeMB,collectionTime);
				apply.applyThreshold(resourceID,getAttributeId("TotalDiskUtil",resType),totalUsedPer,collectionTime);
				apply.applyThreshold(resourceID,getAttributeId("TotalFreeDiskUtil",resType),totalFreePer,collectionTime);
				// The summary row is keyed by the host's own resourceID rather than a disk id.
				// Each placeholder name is replaced textually by its value.
				String strQuery = "insert into HostDiskUtilDataCollected" + " " +	"values(hostresourceId,totalUsedMB,totalUsedPer,totalFreeMB,totalFreePer,collectionTime,totalSize)";
				strQuery = strQuery.replaceAll("hostresourceId",resourceID+"");					 
				strQuery = strQuery.replaceAll("totalUsedPer",totalUsedPer+"");
				strQuery = strQuery.replaceAll("totalFreePer",totalFreePer+"");
				strQuery = strQuery.replaceAll("totalFreeMB",totalFreeMB+"");
				strQuery = strQuery.replaceAll("totalUsedMB",totalUsedMB+"");
				strQuery = strQuery.replaceAll("collectionTime",collectionTime+"");
				strQuery = strQuery.replaceAll("totalSize",((totalUsedMB+totalFreeMB)+""));
				stmt.addBatch(strQuery);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		
		try
		{
			// A CPU/memory row is written only when at least one memory or CPU value arrived.
			if(memhash.getProperty("PhysicalMemUtilization") != null || memhash.getProperty("PhysicalMemUtilization-MB") != null || memhash.getProperty("SwapMemUtilization") != null || memhash.getProperty("SwapMemUtilization-MB") != null || memhash.getProperty("VirtualMemUtilization") != null || memhash.getProperty("VirtualMemUtilization-MB") != null || memhash.getProperty("CPUUtilization-.0.0") != null || memhash.getProperty("CPUUtilization") != null)
			{
				if(memhash.getProperty("PhysicalMemUtilization") != null)
					phyMemUtil = memhash.getProperty("PhysicalMemUtilization");
				if(memhash.getProperty("PhysicalMemUtilization-MB") != null)
					phyMemUtilMB = memhash.getProperty("PhysicalMemUtilization-MB");
				if(memhash.getProperty("SwapMemUtilization") != null)
					swapMemUtil = memhash.getProperty("SwapMemUtilization");
				if(memhash.getProperty("SwapMemUtilization-MB") != null)
					swapMemUtilMB = memhash.getProperty("SwapMemUtilization-MB");
				if(memhash.getProperty("VirtualMemUtilization") != null)
					swapMemUtil = memhash.getProperty("VirtualMemUtilization");
				if(memhash.getProperty("VirtualMemUtilization-MB") != null)
					swapMemUtilMB = memhash.getProperty("VirtualMemUtilization-MB");
				// The "-.0.0" entity takes precedence over the plain CPUUtilization entity.
				if(memhash.getProperty("CPUUtilization-.0.0") != null || memhash.getProperty("CPUUtilization") != null)
				{
					if(memhash.getProperty("CPUUtilization-.0.0") != null)
					{
						cpuUtil = memhash.getProperty("CPUUtilization-.0.0");
					}
					else if(memhash.getProperty("CPUUtilization") != null)
					{
						cpuUtil = memhash.getProperty("CPUUtilization");
					}
				}
				
				StringBuffer strQuery2 = new StringBuffer();
				
				strQuery2.append("insert into HostCpuMemDataCollected values(");
				
				strQuery2.append(resourceID);
				strQuery2.append(",");
				// StringBuffer appends a null String as the text "null", so values that were never
				// collected become SQL NULL.
				strQuery2.append(phyMemUtilMB);
				strQuery2.append(",");
				strQuery2.append(phyMemUtil);
				strQuery2.append(",");
				strQuery2.append(swapMemUtilMB);
				strQuery2.append(",");
				strQuery2.append(swapMemUtil);
				strQuery2.append(",");
				strQuery2.append(cpuUtil);
				strQuery2.append(",");
				strQuery2.append(collectionTime);
				strQuery2.append(",");
				strQuery2.append(freePhyMemMB);

				// Optional columns that were not collected are written as -1.
				if(memhash.getProperty("RunQueue")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("RunQueue"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("BlockedProcess")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("BlockedProcess"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("UserTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("UserTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("SystemTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("SystemTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("WaitTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("WaitTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("IdleTime")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("IdleTime"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}

				if(memhash.getProperty("IntrsPerSec")!= null)
				{
					strQuery2.append(",");
					strQuery2.append(memhash.getProperty("IntrsPerSec"));
				}
				else
				{
					strQuery2.append(",");
					strQuery2.append("-1");
				}
				strQuery2.append(","+memhash.getProperty("StealTime","-1"));
				strQuery2.append(","+memhash.getProperty("AvailMem","-1"));
				
				strQuery2.append(")");
				
				try
				{
					stmt.addBatch(strQuery2.toString());
					
					strQuery2.delete(0, strQuery2.length());
					strQuery2 = null;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}



			// A load row is written only if at least one load average arrived. Any that are
			// missing are written as NULL.
			if(TChash.getProperty("jobsPerMin")!= null || TChash.getProperty("jobsPer5Min")!= null || TChash.getProperty("jobsPer15Min")!= null)
			{
				if(TChash.getProperty("jobsPerMin")!= null)
				{
					jobsPerMin = TChash.getProperty("jobsPerMin");
				}
				if(TChash.getProperty("jobsPer5Min")!= null)
				{
					jobsPer5Min = TChash.getProperty("jobsPer5Min");
				}
				if(TChash.getProperty("jobsPer15Min")!= null)
				{
					jobsPer15Min = TChash.getProperty("jobsPer15Min");
				}
				String strQuery2 = "insert into HostSysLoadDataCollected (RESOURCEID,JOBSPER5MIN,JOBSPERMIN,JOBSPER15MIN,COLLECTIONTIME) values("+resourceID+","+jobsPerMin+","+jobsPer5Min+","+jobsPer15Min+","+collectionTime+")";
				try
				{
					stmt.addBatch(strQuery2);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// Every insert goes out in one batch at the end. If creating the statement failed,
			// stmt is null, each addBatch throws, and nothing is written.
			stmt.executeBatch();
			stmt.clearBatch();
			stmt.close();
		}
		catch(Exception ex)
		{
			System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
			ex.printStackTrace();
		}	
	}	
}
