/*
 * Turns one collection cycle's host samples into rows in the host data tables and into threshold
 * checks. A single pass over the sample list sorts each ApplnData by its "category" and "entity"
 * properties into local Properties maps. Those maps then drive, in order, the page-space,
 * disk-utilisation, disk-IO, CPU/memory and system-load steps. Each step builds an SQL insert,
 * adds it to one shared Statement batch and calls AMThresholdApplier. The batch runs once at the
 * end. Disk IO rates depend on the raw counters that the previous cycle stored in
 * HostDiskIODataCollected.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Has no fields, so nothing is kept between calls; each cycle's working data lives in the locals
 * of parseAndInsertIntoHostTables.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants
{
	/**
	 * Checks that text parses as a BigDecimal and returns it trimmed, or returns null. For example
	 * " 42 " gives "42" and "N/A" gives null. When the result is concatenated into an insert, null
	 * becomes the text null, so the column gets SQL NULL instead of breaking the statement.
	 */
	private static String numberOrNull(String value)
	{
		if(value == null)
		{
			return null;
		}
		try
		{
			new java.math.BigDecimal(value.trim());
			return value.trim();
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * The time argument is used twice: as literal text in every insert, and through Long.parseLong
	 * for every threshold call, so it must be numeric. collctnInterval is the divisor that turns
	 * counter differences into per-second rates.
	 */
	private void parseAndInsertIntoHostTables(String time, int resourceid, Vector results,String name,String Type ,int collctnInterval)
	{
		AMConnectionPool con = AMConnectionPool.getInstance();
		java.sql.Statement stmt;
		String  jobsPerMin=null;
		String  jobsPer5Min=null;
		String  jobsPer15Min=null;
		String  phyMemUtilMB=null;
		String  freePhyMemMB=null;
		String  phyMemUtil=null;
		String  swapMemUtil=null;
		String  swapMemUtilMB=null;
		String  virtualUtil=null;
		String  virtualUtilMB=null;
		String  cpuUtil=null;

		// Each map is keyed by entity, disk name, page-space name or device id, and is filled in
		// the loop below. The insert steps after the loop read from these maps.
		Properties sysLoadProp=new Properties(); 
		Properties memProps=new Properties();
		Properties diskProps =new Properties();
		Properties diskPropsMB =new Properties();
		Properties freediskProps = new Properties();
		Properties freediskPropsMB = new Properties();
		Properties diskIoTransfers = new Properties();
		Properties diskIoReads = new Properties();
		Properties diskIoWrites = new Properties();

		// The "ref" maps hold computed rates per device. diskIoTransfers, diskIoReads and
		// diskIoWrites hold the raw counters, which are written to the *_OLD columns for the next
		// cycle to compare against.
		Properties diskIoTransfersref = new Properties();
		Properties diskIoReadsref = new Properties();
		Properties diskIoWritesref = new Properties();

		Properties diskIoDiskTime = new Properties();
		Properties diskIoQueueLen = new Properties();
		Properties pageSpaceProp = new Properties();

		int tempDeviceId = 0;

		// -1 is the value written when no rate or disk-IO reading could be computed.
		String readsValue = "-1";
		String writesValue = "-1";
		String transfersValue = "-1";
		String reads_old = "0";
		String writes_old = "0";
		String trans_old = "0";
		String diskTime = "-1";
		String avgQLength = "-1";
		String diskIOtype = "Disk IO Stats";
		long rValue=0;
		long wValue=0;
		long tValue=0;
		int j=0;
		// Scratch map for the previous counter read from the database. It is cleared for each
		// disk-IO sample, so an empty map means no earlier row exists.
		Properties vals = new Properties();

		for(int i = 0; i < results.size(); i++)
		{ 
			ApplnData tmpData = (ApplnData)results.elementAt(i);
			if(tmpData != null)
			{
				try 
				{
					// CPU, memory and LPAR samples all go into memProps. A sample with no category
					// throws here; the exception is caught, and the later blocks still see the
					// same sample.
					if((((Properties)tmpData.getProperties()).getProperty("category").equals("Memory Utilization")) ||
							(((Properties)tmpData.getProperties()).getProperty("category").equals("Memory Utilization-MB")) ||
							(((Properties)tmpData.getProperties()).getProperty("category").equals("CPU Utilization"))||
							(((Properties)tmpData.getProperties()).getProperty("category").equals("LPAR")) )
					{
						
						if(((Properties)tmpData.getProperties()).getProperty("category").equals("Memory Utilization-MB"))
						{
							// The "-MB" suffix keeps MB values apart from percentages of the same
							// entity. For example, entity "Free Physical Memory" in this category
							// becomes key "Free Physical Memory-MB".
							memProps.setProperty(((Properties)tmpData.getProperties()).getProperty("entity")+"-MB",(String)((Properties)tmpData.getProperties()).get("curValue"));		
						}
						else if(((Properties)tmpData.getProperties()).getProperty("category").equals("Memory Utilization"))
						{
							memProps.setProperty(((Properties)tmpData.getProperties()).getProperty("entity"),(String)((Properties)tmpData.getProperties()).get("curValue"));		
						}
						else if(((Properties)tmpData.getProperties()).getProperty("category").equals("CPU Utilization"))
						{
							memProps.setProperty(((Properties)tmpData.getProperties()).getProperty("entity"),(String)((Properties)tmpData.getProperties()).get("curValue"));		
						}
						else if((((Properties)tmpData.getProperties()).getProperty("category")).contains("LPAR"))
						{
							// LPAR samples are stored under the CPUUtilization key, so they feed
							// the cpuUtil column.
							memProps.setProperty("CPUUtilization",(String)((Properties)tmpData.getProperties()).get("curValue"));		
						}
					}
				}
				catch(Exception e)
				{e.printStackTrace();}
				try {
					if(((Properties)tmpData.getProperties()).getProperty("category").equals(diskIOtype)){
						String deviceName = ((Properties)tmpData.getProperties()).getProperty("entity");
						// Finds the device's resource id by name. The name is the host name,
						// ":Disk IO Stats-", then the entity text after its first '-'. For
						// example, entity "ReadsPerSecond-sda" on host "h1" looks up "h1:Disk IO
						// Stats-sda".
						tempDeviceId = getresourceID(name +":"+diskIOtype+"-"+deviceName.substring(deviceName.indexOf("-")+1),diskIOtype);
						String deviceId = tempDeviceId+"";
						// The map and the three rates are reset for each sample, so one sample's
						// previous counter or rate never leaks into another's.
						vals.clear();
						readsValue = "-1";
						writesValue = "-1";
						transfersValue = "-1";
						if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("TransfersPerSecond") != -1){
							// Fetches only the newest stored row for this device (top 1 by
							// COLLECTIONTIME desc), which holds the raw counter saved last cycle.
							String selectqry="Select TRANS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
							selectqry=DBQueryUtil.getTopNValues(selectqry,"1");
							java.sql.ResultSet rssel = null;
							j=0;
							try{
								rssel = con.executeQueryStmt(selectqry);
							while(rssel.next()){
								vals.setProperty("transvalue",rssel.getString("TRANS_OLD"));
							}
							con.closeStatement(rssel);
						} 
						catch (Exception ee){
							ee.printStackTrace();	
						}
						// With no earlier row, no rate is recorded for the device; only the raw
						// counter below is kept for next time.
						if(vals.size() > 0){
							try{								
								tValue=Long.parseLong(vals.getProperty("transvalue"));							
								long told=Long.parseLong((String)((Properties)tmpData.getProperties()).get("curValue"));									
								if(tValue > told){
									// The rate is the absolute difference divided by the interval,
									// in whole units. For example, stored 1000, current 1600 and
									// interval 300 give (1600-1000)/300 = 2. An interval of zero
									// throws, which is caught, so transfersValue stays -1.
									tValue=(tValue-told)/((long)collctnInterval);

								}else {
									tValue=(told-tValue)/((long)collctnInterval);

								}
								transfersValue=String.valueOf(tValue);
							}catch (Exception e){
								e.printStackTrace();
							}
							diskIoTransfersref.setProperty(deviceId, transfersValue);
						}

						// The raw counter is always kept, whether or not a rate was computed, so
						// the next cycle has a baseline.
						diskIoTransfers.setProperty(deviceId,(String)((Properties)tmpData.getProperties()).get("curValue"));
						
					}
					// Reads use the same absolute-difference-over-interval rate as transfers,
					// based on READS_OLD. This block runs only when tempDeviceId was set for this
					// same sample above.
					if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("ReadsPerSecond") != -1){
						String selectqry="Select READS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
						selectqry=DBQueryUtil.getTopNValues(selectqry,"1");
						java.sql.ResultSet rssel = null;

						j=0;
						try {
							rssel = con.executeQueryStmt(selectqry);

							while(rssel.next()){								
								vals.setProperty("readvalue",rssel.getString("READS_OLD"));
							}
							con.closeStatement(rssel);
						} catch (Exception ee){
							ee.printStackTrace();	
						}
						if(vals.size() > 0){
							try{
								rValue=Long.parseLong(vals.getProperty("readvalue"));							
								long rold=Long.parseLong((String)((Properties)tmpData.getProperties()).get("curValue"));									
								if(rValue > rold){
									rValue=(rValue-rold)/((long)collctnInterval);

								}else {
									rValue=(rold-rValue)/((long)collctnInterval);

								}
								readsValue=String.valueOf(rValue);
							}catch (Exception e){
								e.printStackTrace();
							}
							diskIoReadsref.setProperty(deviceId, readsValue);
						}
						diskIoReads.setProperty(deviceId,(String)((Properties)tmpData.getProperties()).get("curValue"));						
					}	
					// Writes are computed the same way from WRITES_OLD.
					if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("WritesPerSecond") != -1){
						String selectqry="Select WRITES_OLD,COLLECTIONTIME from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
						selectqry=DBQueryUtil.getTopNValues(selectqry,"1");
						java.sql.ResultSet rssel = null;

						j=0;
						try {
							rssel = con.executeQueryStmt(selectqry);

							while(rssel.next()){								
								vals.setProperty("writevalue",rssel.getString("WRITES_OLD"));
							}
							con.closeStatement(rssel);
						} catch (Exception ee){
							ee.printStackTrace();	
						}
						if(vals.size() > 0){
							try{                               
								wValue= Long.parseLong(vals.getProperty("writevalue"));							
								long wold=Long.parseLong((String)((Properties)tmpData.getProperties()).get("curValue"));									
								if(wValue > wold){
									wValue=(wValue-wold)/((long)collctnInterval);

								}else{
									wValue=(wold-wValue)/((long)collctnInterval);

								}
								writesValue=String.valueOf(wValue);
							} catch (Exception e){
								e.printStackTrace();
							}
							diskIoWritesref.setProperty(deviceId, writesValue);
						}
						diskIoWrites.setProperty(deviceId,(String)((Properties)tmpData.getProperties()).get("curValue"));						
					}	
					// Percent disk time and average queue length are gauges, not counters, so they
					// are stored as received with no rate computation.
					if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("PercentDiskTime") != -1){
						diskIoDiskTime.setProperty(deviceId,(String)((Properties)tmpData.getProperties()).get("curValue"));
						

					}
					if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("AvgDiskQueueLength") != -1){
						diskIoQueueLen.setProperty(deviceId,(String)((Properties)tmpData.getProperties()).get("curValue"));							


					}
				}

			}catch (Exception e){ 
				e.printStackTrace();				
			} try {				

				// Disk utilisation entities have the form prefix-diskName. The prefix picks one of
				// four maps, and each map is keyed by the disk name.
				if((((Properties)tmpData.getProperties()).getProperty("category").equals("Disk Utilization")))
				{
					String diskEntity = ((Properties)tmpData.getProperties()).getProperty("entity");	
					// The name starts after the first '-'. For example, "DiskUtilMB-C:" gives
					// "C:", and a name that itself contains '-' keeps the rest intact.
					String diskName = (diskEntity.substring(diskEntity.indexOf("-")+1, diskEntity.length()));
					if(diskEntity.startsWith("FreeDiskUtilMB-")) 
					{
						freediskPropsMB.setProperty(diskName,(String)((Properties)tmpData.getProperties()).get("curValue"));
					} 
					else if(diskEntity.startsWith("FreeDiskUtil-"))
					{
						freediskProps.setProperty(diskName,(String)((Properties)tmpData.getProperties()).get("curValue"));
					}
					else if(diskEntity.startsWith("DiskUtilMB-"))
					{
						diskPropsMB.setProperty(diskName,(String)((Properties)tmpData.getProperties()).get("curValue"));
					}
					else if(diskEntity.startsWith("DiskUtil-"))
					{
						diskProps.setProperty(diskName,(String)((Properties)tmpData.getProperties()).get("curValue"));
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				if((((Properties)tmpData.getProperties()).getProperty("category").equals("System Load")))
				{
					// Load averages are keyed by entity; only jobsPerMin, jobsPer5Min and
					// jobsPer15Min are read later.
					sysLoadProp.setProperty(((Properties)tmpData.getProperties()).getProperty("entity"),(String)((Properties)tmpData.getProperties()).get("curValue"));				
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			
			
			try
			{
				// Page-space samples are used only for AIX hosts. Entities containing "Psize" or
				// "Pused" are stored as name-size and name-used; an empty name is dropped.
				if((Type.equals("AIX")) && (((Properties)tmpData.getProperties()).getProperty("category")).equals("Page Space") )
				{
					String pgName="";
					if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("Psize")!= -1)
					{
						
						String tempPgName = ((Properties)tmpData.getProperties()).getProperty("entity");
						pgName = tempPgName.substring(tempPgName.indexOf("-") +1);
						String pgSize=(String)((Properties)tmpData.getProperties()).get("curValue");
						if(!(pgName.trim().equals("")))	pageSpaceProp.put(pgName+"-size",pgSize);
					}					
					if(((Properties)tmpData.getProperties()).getProperty("entity").indexOf("Pused")!= -1)
					{
						String tempPgName = ((Properties)tmpData.getProperties()).getProperty("entity");
						pgName = tempPgName.substring(tempPgName.indexOf("-") +1);
						String pgUsed=(String)((Properties)tmpData.getProperties()).get("curValue");
						if(!(pgName.trim().equals("")))	pageSpaceProp.put(pgName+"-used",pgUsed);
					}
					
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		}//for
		// A single Statement collects every insert below as a batch. Nothing reaches the database
		// until executeBatch near the end, so an insert that fails there affects the whole batch
		// rather than one row.
		stmt = null;
		try
		{
			con = AMConnectionPool.getInstance();
			stmt = con.getConnection().createStatement();
		}
		catch(Exception e)
		{ 
			e.printStackTrace();
		}

		if( pageSpaceProp.size() >0 )
		{
			try
			{   
				java.sql.ResultSet rspg=null;
				String Id=null;
				Float size=-1.0f;
				Float used=-1.0f;
				Float free=-1.0f;
				Float usedinMB=-1.0f;
				Float freeinMB=-1.0f;
				// Lists this host's child resources of type 'Page Space'. Only page spaces already
				// registered as children get a row, even if more were collected.
				String resId="select RESOURCEID,RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID and PARENTID="+resourceid+" and TYPE='Page Space'";
				rspg = con.executeQueryStmt(resId);
				while(rspg.next()){
					Id = rspg.getString(1);
					String pgName = rspg.getString(2);
					// Strips the child name up to its first '-' so it matches the page-space name
					// stored from the entity.
					pgName = pgName.substring(pgName.indexOf("-")+1);
					// A page space with no collected size or used value throws here and is
					// skipped; the remaining page spaces are still processed.
					try{
						size = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-"+"size"));
						used = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-"+"used"));
					}catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					// size is in MB and used is a percentage. For example, size 512 and used 25
					// give usedinMB 128, free 75 and freeinMB 384.
					usedinMB = (size/100)*used;
					free = 100 - used;
					freeinMB = (size/100) * free;
					String insertPageSpaceQuery = ("insert into AM_HOSTPGSPACEDATACOLLECTED values("+Id+","+size+","+used+","+usedinMB+","+free+","+freeinMB+","+time+")");					
					try{
						stmt.addBatch(insertPageSpaceQuery);
					}catch (Exception e) {
						AMLog.fatal("HostResource : Error in Inserting the data for PageSpace in the table AM_HOSTPGSPACEDATACOLLECTED",e);
					}
					try{ 
						AMThresholdApplier applyThres;
						applyThres = new AMThresholdApplier();
						// Used percent is looked up by attribute name; the free percent, used MB
						// and free MB thresholds use fixed attribute ids. One failing call skips
						// the rest for that page space, but its insert is already batched.
						applyThres.applyThreshold( Integer.parseInt(Id),getAttributeId("Pused", Type), (float)used,Long.parseLong(time));					
						applyThres.applyThreshold( Integer.parseInt(Id),1427, (float)free,Long.parseLong(time));					
						applyThres.applyThreshold( Integer.parseInt(Id),1428, (float)usedinMB,Long.parseLong(time));					
						applyThres.applyThreshold( Integer.parseInt(Id),1429, (float)freeinMB,Long.parseLong(time));					
					}
					catch (Exception ex) {
						AMLog.fatal("HostResource : Error in Applying Threshold for Page Space Attributes ",ex);
					}	
				}
				con.closeStatement(rspg);
			}
			catch(Exception ex) 
			{
				ex.printStackTrace();
			}
		}

		// Running MB totals over all disks, used for the host-level disk row and thresholds.
		Long totalFree = 0L;
		Long totalUsed = 0L;
		Long totalSize = 0L;
		int totalFreePercent = -1;
		int totalUsedPercent = -1;
		float f;

		Enumeration en = diskProps.keys();
		while(en.hasMoreElements())
		{
			try
			{
				// diskProps drives the loop, so a disk reported only in the free or MB maps gets
				// no row. A missing value in any map throws, and the exception skips the rest of
				// that disk.
				String diskName = (String)en.nextElement();
				String usedPercent = diskProps.getProperty(diskName);
				String usedMB = diskPropsMB.getProperty(diskName);
				String freePercent= freediskProps.getProperty(diskName);
				String freeMB= freediskPropsMB.getProperty(diskName);
				
				// A disk reporting 0 MB used, 0 MB free, 0% used and 100% free is recorded as 0%
				// free.
				if( (freePercent.equals("100")) &&(freeMB.equals("0")) && (usedMB.equals("0")) &&(usedPercent.equals("0")) )
				{
						freePercent="0";
				}

				// Totals are added before the insert is built. A disk whose insert later fails is
				// still counted, while a disk whose freeMB or usedMB does not parse as a long
				// stops at that point.
				totalFree += Long.parseLong(freeMB);
				totalUsed += Long.parseLong(usedMB);

				// Per-disk rows use the resource id found by the name
				// host:DiskUtilization-diskName.
				int diskId = getresourceID(name+":"+"DiskUtilization-"+diskName,"Disk");
				String insertDiskQuery= ("insert into HostDiskUtilDataCollected values("+diskId+","+numberOrNull(usedMB)+","+numberOrNull(usedPercent)+","+numberOrNull(freeMB)+","+numberOrNull(freePercent)+","+time+")");
				
				stmt.addBatch(insertDiskQuery);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		try{
			try{  
				// The percentage is rounded from the MB totals. For example, 300 used and 700 free
				// give 30% used and 70% free. With no disks the total is 0, the used percent stays
				// -1, and the clamp below turns it into 0 used and 100 free.
				totalSize = totalUsed + totalFree;
				
				if(totalSize > 0)
				{
					f = ((float)(totalUsed*100)/totalSize);
					totalUsedPercent = Math.round(f);
				}
				
				// The clamps keep both percentages within 0 to 100 before thresholds and the
				// insert.
				if(totalUsedPercent < 0) totalUsedPercent = 0;
				totalFreePercent = 100 - totalUsedPercent;
				
				if(totalUsedPercent >100) totalUsedPercent=100;
				if(totalFreePercent >100) totalFreePercent=100;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			AMThresholdApplier apply;
			apply = new AMThresholdApplier();
			apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtilMB", Type), totalUsed.longValue(), Long.parseLong(time));
			apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtilMB", Type), totalFree.longValue(), Long.parseLong(time));
			apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtil", Type), totalUsedPercent, Long.parseLong(time));
			apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtil", Type), totalFreePercent, Long.parseLong(time));

			// The total row goes into the same table as the per-disk rows, keyed by the host's own
			// resourceid.
			String insertTotalDiskQuery= ("insert into HostDiskUtilDataCollected values("+resourceid+","+totalUsed+","+totalUsedPercent+","+totalFree+","+totalFreePercent+","+time+")");
			stmt.addBatch(insertTotalDiskQuery);
		}

		catch(Exception e){
			e.printStackTrace();
		}
		// One applier instance is shared by the disk-IO, memory and system-load thresholds below.
		AMThresholdApplier apply;        
		apply = new AMThresholdApplier(); 

		Enumeration en1 = diskIoReads.keys();
		while(en1.hasMoreElements())
		{	String deviceID = (String)en1.nextElement();
		// diskIoReads drives this loop, so a device without a ReadsPerSecond sample gets no
		// disk-IO row. Its writes and transfers counters are looked up by the same id.
		reads_old = diskIoReads.getProperty(deviceID);
		writes_old = diskIoWrites.getProperty(deviceID);
		trans_old = diskIoTransfers.getProperty(deviceID);
		
		// Rates are read from the ref maps only when at least one device had a stored previous
		// row. Otherwise the rate variables keep whatever the sample loop left in them.
		if (diskIoReadsref.size() > 0){
			readsValue = diskIoReadsref.getProperty(deviceID);
			writesValue = diskIoWritesref.getProperty(deviceID);
			transfersValue = diskIoTransfersref.getProperty(deviceID);
			}
		
		// Column order is device id, reads, writes, transfers, time, the three raw counters, disk
		// time and queue length. The raw counters are the *_OLD values that the next cycle
		// queries.
		StringBuffer insertDiskIoQuery = new StringBuffer();	
		insertDiskIoQuery.append("insert into HostDiskIODataCollected values(");
		insertDiskIoQuery.append(deviceID);
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(readsValue);
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(writesValue);
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(transfersValue);
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(time);
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(numberOrNull(reads_old));
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(numberOrNull(writes_old));
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(numberOrNull(trans_old));

		diskTime = diskIoDiskTime.getProperty(deviceID);
		// A missing or empty gauge is written as -1.
		if (diskTime == null || diskTime.length() == 0)
		{
			diskTime = "-1";
		}
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(numberOrNull(diskTime));
		
		avgQLength = diskIoQueueLen.getProperty(deviceID);
		if (avgQLength == null || avgQLength.length() == 0)
		{
			avgQLength = "-1";
		}
		insertDiskIoQuery.append(",");
		insertDiskIoQuery.append(numberOrNull(avgQLength));
		insertDiskIoQuery.append(")");

		try
		{
			stmt.addBatch(insertDiskIoQuery.toString());
			insertDiskIoQuery.delete(0, insertDiskIoQuery.length());
			insertDiskIoQuery = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try {
			// Integer.parseInt needs whole-number text. A value that does not parse skips the
			// remaining thresholds for this device, but its row is already batched.
			apply.applyThreshold((int)Integer.parseInt(deviceID), getAttributeId("ReadsPerSecond", Type), Integer.parseInt(readsValue), Long.parseLong(time));
			apply.applyThreshold((int)Integer.parseInt(deviceID), getAttributeId("WritesPerSecond", Type), Integer.parseInt(writesValue), Long.parseLong(time));

			// The TransfersPerSecond threshold is not applied for type "SUN".
			if(!Type.equals("SUN")){
				apply.applyThreshold((int)Integer.parseInt(deviceID), getAttributeId("TransfersPerSecond", Type), Integer.parseInt(transfersValue), Long.parseLong(time));
			}

			// These two attribute ids are looked up with the disk-IO category name rather than the
			// host type.
			apply.applyThreshold((int)Integer.parseInt(deviceID), getAttributeId("PercentDiskTime", diskIOtype), Integer.parseInt(diskTime), Long.parseLong(time));
			apply.applyThreshold((int)Integer.parseInt(deviceID), getAttributeId("AvgDiskQueueLength", diskIOtype), Integer.parseInt(avgQLength), Long.parseLong(time));

			
		}

		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		}

		// A CPU/memory row is written when any of the seven listed keys was collected. The columns
		// for values not collected get SQL NULL through numberOrNull.
		if((memProps.getProperty("PhysicalMemUtilization")!=null )||
				(memProps.getProperty("PhysicalMemUtilization-MB")!=null) ||
				(memProps.getProperty("SwapMemUtilization")!=null )||
				(memProps.getProperty("SwapMemUtilization-MB")!=null) ||
				(memProps.getProperty("VirtualMemUtilization")!=null )||
				(memProps.getProperty("VirtualMemUtilization-MB")!=null) ||
				(memProps.getProperty("CPUUtilization")!=null ))
		{
			if(memProps.getProperty("PhysicalMemUtilization")!=null)
			{
				phyMemUtil= memProps.getProperty("PhysicalMemUtilization");
			}
			if(memProps.getProperty("PhysicalMemUtilization-MB")!=null)
			{
				phyMemUtilMB= memProps.getProperty("PhysicalMemUtilization-MB");
			}
			if(memProps.getProperty("SwapMemUtilization")!=null)
			{
				swapMemUtil = memProps.getProperty("SwapMemUtilization");
			}
			if(memProps.getProperty("SwapMemUtilization-MB")!=null)
			{
				swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");
			}


			// Virtual-memory values are stored in the swap variables, so when both are present the
			// virtual value is what goes into the swap columns.
			if(memProps.getProperty("VirtualMemUtilization")!=null)
			{
				swapMemUtil = memProps.getProperty("VirtualMemUtilization");
			}
			if(memProps.getProperty("VirtualMemUtilization-MB")!=null)
			{
				swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");
			}

			if(memProps.getProperty("CPUUtilization")!=null)
			{
				cpuUtil = memProps.getProperty("CPUUtilization");
			}
			//zone physical memory values override the host values
			if(memProps.getProperty("ZonesPhysicalMemUtil")!=null)
			{
				phyMemUtil= memProps.getProperty("ZonesPhysicalMemUtil");
			}
			if(memProps.getProperty("ZonesPhysicalMemUtil-MB")!=null)
			{
				phyMemUtilMB= memProps.getProperty("ZonesPhysicalMemUtil-MB");
			}

			// This key comes from a "Memory Utilization-MB" sample whose entity is "Free Physical
			// Memory". A threshold is applied only when it is present.
			if(memProps.getProperty("Free Physical Memory-MB")!= null)
			{
				try
				{
					freePhyMemMB= memProps.getProperty("Free Physical Memory-MB");
					apply.applyThreshold((int)Integer.parseInt(""+resourceid),getAttributeId("Free Physical Memory (MB)", Type), Integer.parseInt(freePhyMemMB), Long.parseLong(time));
				}
				catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}
			StringBuffer insertCpuMemQuery = new StringBuffer();
			insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
			insertCpuMemQuery.append(resourceid);
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(numberOrNull(phyMemUtilMB));
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(numberOrNull(phyMemUtil));
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(numberOrNull(swapMemUtilMB));
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(numberOrNull(swapMemUtil));
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(numberOrNull(cpuUtil));
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(time);
			insertCpuMemQuery.append(",");
			insertCpuMemQuery.append(numberOrNull(freePhyMemMB));

			// The seven optional CPU columns from RunQueue to IntrsPerSec are written as -1 when
			// not collected, not as NULL.
			if(memProps.getProperty("RunQueue")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("RunQueue")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
			if(memProps.getProperty("BlockedProcess")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("BlockedProcess")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}


			if(memProps.getProperty("UserTime")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("UserTime")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
			if(memProps.getProperty("SystemTime")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("SystemTime")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}

			if(memProps.getProperty("WaitTime")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("WaitTime")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
			if(memProps.getProperty("IdleTime")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("IdleTime")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}
			if(memProps.getProperty("IntrsPerSec")!= null)
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append(numberOrNull(memProps.getProperty("IntrsPerSec")));
			}
			else
			{
				insertCpuMemQuery.append(",");
				insertCpuMemQuery.append("-1");
			}

			insertCpuMemQuery.append(")");



			try
			{ 
				stmt.addBatch(insertCpuMemQuery.toString());
				insertCpuMemQuery.delete(0,insertCpuMemQuery.length());
				insertCpuMemQuery = null;
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// A load row is written if any of the three averages was collected.
		if((sysLoadProp.getProperty("jobsPerMin") != null) ||
				(sysLoadProp.getProperty("jobsPer5Min")!= null) ||
				(sysLoadProp.getProperty("jobsPer15Min")!=null))
		{
			if(sysLoadProp.getProperty("jobsPerMin") != null)
			{
				jobsPerMin=sysLoadProp.getProperty("jobsPerMin");
			}
			if(sysLoadProp.getProperty("jobsPer5Min")!= null)
			{
				jobsPer5Min=sysLoadProp.getProperty("jobsPer5Min");
			}
			if(sysLoadProp.getProperty("jobsPer15Min")!=null)
			{
				jobsPer15Min=sysLoadProp.getProperty("jobsPer15Min");
			}
			//apply thresholds for the system load attributes

			try
			{ 
				int jobsPerMinAttrId = getAttributeId("jobsPerMin", Type);
				// parseInt needs whole-number text. A missing or fractional load value throws,
				// which skips this and the later load thresholds, while the insert below still
				// runs.
				apply.applyThreshold((int)resourceid, jobsPerMinAttrId, Integer.parseInt(jobsPerMin), Long.parseLong(time));
				int jobsPer5MinAttrId = getAttributeId("jobsPer5Min", Type);
				apply.applyThreshold((int)resourceid, jobsPer5MinAttrId, Integer.parseInt(jobsPer5Min), Long.parseLong(time));
				int jobsPer15MinAttrId = getAttributeId("jobsPer15Min", Type);
				apply.applyThreshold((int)resourceid, jobsPer15MinAttrId, Integer.parseInt(jobsPer15Min), Long.parseLong(time));
			}
			catch(Exception exc){
				exc.printStackTrace();
			}

			// Missing or non-numeric averages become SQL NULL in this row.
			String insertSysLoadQuery= ("insert into HostSysLoadDataCollected values("+resourceid+","+numberOrNull(jobsPerMin)+","+numberOrNull(jobsPer5Min)+","+numberOrNull(jobsPer15Min)+","+time+")");
			try
			{
				stmt.addBatch(insertSysLoadQuery);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{ 
			// Runs every batched insert from this cycle at once. A failure is only printed; the
			// finally block always closes the statement.
			stmt.executeBatch();
			stmt.clearBatch();
		}
		catch(Exception e)
		{
			System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES");
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
