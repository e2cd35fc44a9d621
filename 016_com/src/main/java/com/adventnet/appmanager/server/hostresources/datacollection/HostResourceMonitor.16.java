/*
 * Turns one SNMP poll of host samples into insert rows for per-disk and total disk usage, CPU and
 * memory, and system load, all queued on one JDBC Statement and run as one batch. The public
 * method first reads the monitor's TYPE, then sorts every sample by category into Properties maps,
 * builds insert strings from those maps, applies thresholds to the disk totals, and runs and
 * closes the batch. The private overload forwards its six arguments to a seven-argument overload,
 * passing null as the last one.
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
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

	/**
	 * Turns SNMP-collected host data into batched database inserts for disk,
	 * memory, CPU and system load figures.
	 */
	public void parseAndInsertIntoHostTablesForSNMP(ApplnData[] data,
			long collecttime, int resourceid, String resourcename) {
		// The same pool instance serves the TYPE lookup here and supplies the connection for the
		// batch statement below.
		AMConnectionPool acp = AMConnectionPool.getInstance();
		String resType = null;

		String jobsPerMin = null, jobsPer5Min = null, jobsPer15Min = null;

		String phyMemUtilMB = null, freePhyMemMB = null, phyMemUtil = null,
				swapMemUtil = null, swapMemUtilMB = null,virtualUtil=null,virtualUtilMB=null, cpuUtil = null;
		Properties SystemLoadProps = new Properties();
		Properties memoryProps = new Properties();
		Properties diskProperties = new Properties();
		Properties diskMBProperties = new Properties();
		Properties diskProperties1 = new Properties();
		Properties diskMBProperties1 = new Properties();
		Properties totalSwapProperties = new Properties();
		Properties totalVirtualMemoryProperties = new Properties();
		Properties totalPhysicalMemoryProperties = new Properties();
		ResultSet rs = null;
		// If no AM_ManagedObject row matches, resType stays null and is still passed to
		// getAttributeId for the disk thresholds.
		try {
			rs = acp
					.executeQueryStmt("Select TYPE from AM_ManagedObject where RESOURCEID="
							+ resourceid);
			if (rs.next()) {
				resType = rs.getString("TYPE");
			}
		} catch (Exception excep) {
			excep.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					acp.closeStatement(rs);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Each element is cast to HostDataCollected, so any other ApplnData subtype ends the
		// method with a ClassCastException. Categories containing "CPU Core Utilization" or
		// "System Uptime" are skipped entirely.
		for (int ii = 0; ii < data.length; ii++) {
			HostDataCollected HostDC = (HostDataCollected) data[ii];
			if ((HostDC.getCategory().indexOf("CPU Core Utilization") == -1)
					&& (HostDC.getCategory().indexOf("System Uptime") == -1)) {
				if ((HostDC.getCategory().equals("Memory Utilization") || HostDC
						.getCategory().equals("Memory Utilization-MB"))
						|| (HostDC.getCategory().equals("CPU Utilization"))) {

					// MB values are stored under the entity name plus "-MB", so one entity can
					// hold both its percent and its MB figure in memoryProps. CPU utilization
					// shares this map under its own entity key.
					if (HostDC.getCategory().equals("Memory Utilization-MB")) {
						memoryProps.setProperty(HostDC.getEntity() + "-MB",
								HostDC.getCurValue() + "");
					} else if (HostDC.getCategory().equals(
							"Memory Utilization")) {
						memoryProps.setProperty(HostDC.getEntity(), HostDC
								.getCurValue()
								+ "");
					} else if (HostDC.getCategory()
							.equals("CPU Utilization")) {	
						memoryProps.setProperty(HostDC.getEntity(), HostDC
								.getCurValue()
								+ "");
					}
				}
				if (HostDC.getCategory().indexOf("Disk Utilization") != -1) {
					String diskName = HostDC.getEntity();
					// The disk key is the text after the first hyphen, so "x-/home" becomes
					// "/home". An entity with no hyphen keeps its full name because indexOf
					// returns -1 and the substring starts at 0.
					diskName = diskName.substring(diskName.indexOf("-") + 1,
							diskName.length());
					String curUtil = (HostDC.getCurValue() + "");
					// All four disk categories contain "Disk Utilization", which is why the single
					// indexOf check above admits them. Each one fills its own map keyed by disk
					// name.
					if (HostDC.getCategory().equals("Free Disk Utilization-MB")) {
						diskMBProperties1.setProperty(diskName, curUtil);
					} else if (HostDC.getCategory().equals(
							"Free Disk Utilization")) {
						diskProperties1.setProperty(diskName, curUtil);
					} else if (HostDC.getCategory()
							.equals("Disk Utilization-MB")) {
						diskMBProperties.setProperty(diskName, curUtil);
					} else if (HostDC.getCategory().equals("Disk Utilization")) {
						diskProperties.setProperty(diskName, curUtil);
					}
				}
				if (HostDC.getCategory().equals("System Load")) {
					SystemLoadProps.setProperty(HostDC.getEntity(), HostDC
							.getCurValue()
							+ "");
				}
			}
		}

		// If createStatement fails, stmt stays null. Each addBatch then throws inside its own try,
		// and executeBatch falls into the failure message below.
		Statement stmt = null;
		try {
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Long totalFree = new Long(0);
		Long totalUsedDisk = new Long(0);
		Long totalDisk= new Long(0);
		int totalFreePer=-1;
		int totalUsedPer=-1;
		// Only disks with a percent-used value are visited. If any of the other three maps lacks
		// the disk, the equals call throws on null, the catch below skips that disk, and no row is
		// written for it.
		Enumeration enum1 = diskProperties.keys();
		while (enum1.hasMoreElements()) {
			try{
				String diskName = (String) enum1.nextElement();

				String used = diskProperties.getProperty(diskName);
				String usedMB = diskMBProperties.getProperty(diskName);
				String free = diskProperties1.getProperty(diskName);
				String freeMB = diskMBProperties1.getProperty(diskName);
				// a disk of zero size reported as 100% free is stored as 0% free
				if(free.equals("100") && freeMB.equals("0") && usedMB.equals("0") && used.equals("0")){
					free="0";
				}
				
				// Totals are in MB. freeMB is added before usedMB is parsed, so if usedMB is not
				// an integer, this disk's free MB stays in the total even though its row is
				// skipped.
				totalFree = totalFree + Integer.parseInt(freeMB);
				totalUsedDisk = totalUsedDisk + Integer.parseInt(usedMB);

				// The per-disk row is keyed by the id returned for a name composed as
				// resourcename:DiskUtilization-diskName, for example
				// "host1:DiskUtilization-/home".
				int diskUtilResource = getresourceID(resourcename
						+ ":" + "DiskUtilization" + "-" + diskName, "Disk",
						resourceid, true);
				// Column order: id, used MB, used %, free MB, free %, collect time, total MB. For
				// example, used 300 and free 700 give a last column of 1000.
				StringBuilder BuildString = new StringBuilder().append(
						"insert into HostDiskUtilDataCollected values(").append(
						diskUtilResource).append(",").append(usedMB).append(",")
						.append(used).append(",").append(
						freeMB).append(",").append(free)
						.append(",").append(collecttime).append(",").append((Integer.parseInt(usedMB))+(Integer.parseInt(freeMB))).append(")");

				try {
					stmt.addBatch(BuildString.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		try{	
			// Worked case: 300 MB used and 700 MB free give 30% used and 70% free. When both
			// totals are 0, totalUsedPer stays -1, is raised to 0, and free becomes 100.
			totalDisk = totalUsedDisk + totalFree;
			if(totalDisk > 0)	{
				// Float division and rounding: 1 MB used of 3 gives 33.33, which rounds to 33.
				float percentage = (float) (totalUsedDisk * 100) / totalDisk.longValue();
				totalUsedPer = Math.round(percentage);
			}
			if(totalUsedPer < 0 ){
				totalUsedPer = 0;
			}
			totalFreePer = 100 - totalUsedPer;
			if(totalUsedPer > 100) totalUsedPer = 100;
			if(totalFreePer > 100) totalFreePer = 100;    
			// Thresholds run on the four host-level aggregates. Attribute ids are looked up by
			// name together with the monitor type read at the start.
			AMThresholdApplier apply = new AMThresholdApplier();
			apply.applyThreshold(resourceid,getAttributeId("TotalDiskUtilMB",resType),totalUsedDisk.longValue(),collecttime);
			apply.applyThreshold(resourceid,getAttributeId("TotalFreeDiskUtilMB",resType),totalFree.longValue(),collecttime);
			apply.applyThreshold(resourceid,getAttributeId("TotalDiskUtil",resType),totalUsedPer,collecttime);
			apply.applyThreshold(resourceid,getAttributeId("TotalFreeDiskUtil",resType),totalFreePer,collecttime);
			// The aggregate row uses the host's own resourceid and sits in the same table as the
			// per-disk rows.
			StringBuilder totalDiskString = new StringBuilder().append(
			"insert into HostDiskUtilDataCollected values(").append(
					resourceid).append(",").append(totalUsedDisk).append(",").append(totalUsedPer)
			.append(",").append(totalFree).append(",").append(
					totalFreePer).append(",").append(collecttime)
			.append(",").append(totalUsedDisk.longValue()+totalFree.longValue()).append(")");
			stmt.addBatch(totalDiskString.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		StringBuilder BuildString2 = null;
		// A CPU/memory row is written only when at least one of these eight keys arrived in this
		// poll.
		if ((memoryProps.getProperty("PhysicalMemUtilization") != null)
				|| (memoryProps.getProperty("PhysicalMemUtilization-MB") != null)
				|| (memoryProps.getProperty("SwapMemUtilization") != null)
				|| (memoryProps.getProperty("SwapMemUtilization-MB") != null)
				|| (memoryProps.getProperty("VirtualMemUtilization") != null)
				|| (memoryProps.getProperty("VirtualMemUtilization-MB") != null) 
				|| (memoryProps.getProperty("CPUUtilization-.0.0") != null)
				|| (memoryProps.getProperty("CPUUtilization") != null)
				) {

			if (memoryProps.getProperty("PhysicalMemUtilization") != null) {
				phyMemUtil = memoryProps.getProperty("PhysicalMemUtilization");
			}
			if (memoryProps.getProperty("PhysicalMemUtilization-MB") != null) {
				phyMemUtilMB = memoryProps.getProperty("PhysicalMemUtilization-MB");
			}
			if (memoryProps.getProperty("SwapMemUtilization") != null) {
				swapMemUtil = memoryProps.getProperty("SwapMemUtilization");
			}
			if (memoryProps.getProperty("SwapMemUtilization-MB") != null) {
				swapMemUtilMB = memoryProps.getProperty("SwapMemUtilization-MB");
			}
			// Virtual memory values are written into the swap variables, so when both are present
			// the virtual figures reach the swap columns.
			if (memoryProps.getProperty("VirtualMemUtilization") != null) {
				swapMemUtil = memoryProps.getProperty("VirtualMemUtilization");
			}
			if (memoryProps.getProperty("VirtualMemUtilization-MB") != null) {
				swapMemUtilMB = memoryProps.getProperty("VirtualMemUtilization-MB");
			}
			// "CPUUtilization-.0.0" takes precedence, and plain "CPUUtilization" is used only when
			// the first key is missing.
			if((memoryProps.getProperty("CPUUtilization-.0.0") !=null) || (memoryProps.getProperty("CPUUtilization") !=null)){
				if(memoryProps.getProperty("CPUUtilization-.0.0") !=null) {
					cpuUtil = memoryProps.getProperty("CPUUtilization-.0.0");
				}
				else if(memoryProps.getProperty("CPUUtilization") != null){
					cpuUtil = memoryProps.getProperty("CPUUtilization");
				}
			}
			// A missing value is appended as the text "null", which the insert reads as SQL NULL.
			// freePhyMemMB is never set in this method, so its column always receives null.
			BuildString2 = new StringBuilder().append(
					"insert into HostCpuMemDataCollected values(").append(
					resourceid).append(",").append(phyMemUtilMB).append(",")
					.append(phyMemUtil).append(",").append(swapMemUtilMB)
					.append(",").append(swapMemUtil).append(",").append(cpuUtil).append(",")
					.append(collecttime).append(",").append(freePhyMemMB);
			// The optional CPU breakdown columns (run queue through interrupts) fall back to -1
			// when their key was not collected.
			if(memoryProps.getProperty("RunQueue") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("RunQueue"));
			}else{
				BuildString2.append(",").append("-1");
			}	
			if(memoryProps.getProperty("BlockedProcess") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("BlockedProcess"));
			}else{
				BuildString2.append(",").append("-1");
			}
			if(memoryProps.getProperty("UserTime") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("UserTime"));
			}else{
				BuildString2.append(",").append("-1");
			}			
			if(memoryProps.getProperty("SystemTime") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("SystemTime"));
			}else{
				BuildString2.append(",").append("-1");
			}	
			if(memoryProps.getProperty("WaitTime") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("WaitTime"));
			}else{
				BuildString2.append(",").append("-1");					
			}							
			if(memoryProps.getProperty("IdleTime") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("IdleTime"));
			}else{
				BuildString2.append(",").append("-1");
			}	
			if(memoryProps.getProperty("IntrsPerSec") !=null){ 
				BuildString2.append(",").append(
						memoryProps.getProperty("IntrsPerSec"));
			}else{
				BuildString2.append(",").append("-1");
			}
			// getProperty with a default gives the same -1 fallback in one call, and this call
			// also closes the value list.
			BuildString2.append(","+memoryProps.getProperty("StealTime","-1")+")");
			try {
				stmt.addBatch(BuildString2.toString());
				BuildString2.delete(0, BuildString2.length());
				BuildString2 = null;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// A load row is written if any of the three load averages is present. Missing averages are
		// written as null.
		if ((SystemLoadProps.getProperty("jobsPerMin") != null)
				|| (SystemLoadProps.getProperty("jobsPer5Min") != null)
				|| (SystemLoadProps.getProperty("jobsPer15Min") != null)) {

			if (SystemLoadProps.getProperty("jobsPerMin") != null) {
				jobsPerMin = SystemLoadProps.getProperty("jobsPerMin");
			}
			if (SystemLoadProps.getProperty("jobsPer5Min") != null) {
				jobsPer5Min = SystemLoadProps.getProperty("jobsPer5Min");
			}
			if (SystemLoadProps.getProperty("jobsPer15Min") != null) {
				jobsPer15Min = SystemLoadProps.getProperty("jobsPer15Min");
			}
			StringBuilder insertSystemLoad = new StringBuilder().append(
					"insert into HostSysLoadDataCollected values(").append(
					resourceid).append(",").append(jobsPerMin).append(",")
					.append(jobsPer5Min).append(",").append(jobsPer15Min)
					.append(",").append(collecttime).append(")");
			try {
				stmt.addBatch(insertSystemLoad.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// All queued inserts run together. One failure reports the whole batch as failed, and
			// the batch is cleared only on success.
			stmt.executeBatch();
			stmt.clearBatch();
		} catch (Exception e) {
			System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
			e.printStackTrace();
		} finally {
			// The statement is closed whether or not the batch succeeded. The null check covers a
			// failed createStatement.
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Convenience overload that passes null for the extra trailing argument of the full parser.
	 */
	private void parseAndInsertIntoHostTables(String collecttime,
			int resourceid, Vector result, String resourcename, String resType,int pollInterval) {
		parseAndInsertIntoHostTables(collecttime, resourceid, result, resourcename, resType, pollInterval,null);
	}

}
