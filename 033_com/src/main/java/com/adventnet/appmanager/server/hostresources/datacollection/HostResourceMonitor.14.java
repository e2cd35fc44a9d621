package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants{

	public boolean printInvalidDisks = false;
	private static Hashtable<Integer, Long> monitorIDVsDiskIODCTime = new Hashtable<>();

	private static String numericValue(String value)
	{
		if(value == null)
			return null;
		try {
			new BigDecimal(value.trim());
			return value.trim();
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

  	/**
  	*
  	*@param collectionTime - Data Collection Time
  	*@param resourceId -  Server Monitor ID   
  	*@param  data - Vector of ApplnData
  	*@param resourcename - Host name 
  	*/	
	private void parseAndInsertIntoHostTables(String collectionTime,int resourceId,Vector data,String resourcename,String resType,int pollInterval,ArrayList disks, boolean isDiskIOEnabled)
	{
		AMConnectionPool.getInstance();

		//System Load
		String jobsPerMin = null;
		String jobsPer5Min = null;
		String jobsPer15Min = null;
		String avgLoadPerMin = null;
		String avgLoadPer5Min = null;
		String avgLoadPer15Min = null;

		//CPU/Memory Utilization
		String phyMemUtilMB = null;
		String freePhyMemMB = null;
		String phyMemUtil  =  null;
		String swapMemUtil  =  null; 
		String swapMemUtilMB  =  null; 
		String availMem = null;

		String virtualMemUtil  =  null; 
		String virtualMemUtilMB  =  null; 

		String virtualUtil = null;
		String virtualUtilMB = null;
		String cpuUtil = null;
		//Page Utilization
		String pageInput  =  null; 
		String pageOutput = null;
		String pageReads = null;
		String pageWrites = null;
		String pages = null;

		/* AIX CPU Entitlement **/
		String entitlement = null;
		String entitlementPercentage = null;
		String vCPU = null;
		String entitlementValue = null;
		String LPARType =  null;

		Properties pageProp = new Properties();
		Properties sysLoadProp = new Properties();
		Properties memProps = new Properties();
		Properties diskProps = new Properties();
		Properties diskPropsMB = new Properties();

		Properties freediskProps = new Properties();
		Properties freediskPropsMB = new Properties();
		/*Other disk details (e.g:Inodes details for Unix)*/
		Properties totalInodes=new Properties();
		Properties freeInodes=new Properties();
		Properties usedInodes=new Properties();
		Properties usedPer=new Properties();
		Properties freePer=new Properties();


		//DiskI0 Stats
		Properties diskIoTransfers = new Properties();
		Properties diskIoThroughput=new Properties();
		Properties diskIoReads = new Properties();
		Properties diskIoWrites = new Properties();

		//DiskIO Reference Value
		Properties diskIoThroughputref=new Properties();
		Properties diskIoReadsref = new Properties();
		Properties diskIoWritesref = new Properties();

		Properties diskIoDiskTime=new Properties();
		Properties diskIoQueueLen = new Properties();

		Properties diskIodiskLatency = new Properties();
		Properties diskIoReadWaitTime = new Properties();
		Properties diskIoWriteWaitTime = new Properties();

		//Page Space
		Properties pageSpaceProp = new Properties();
		Properties threadCountProp = new Properties();
		Properties linuxProcessCountProp = new Properties();
		Properties linuxZombieProcessCountProp = new Properties();
		// AIX CPU Entitlement
		Properties cpuEntitlementProps =  new Properties();
		/*properties for CPU Cores*/
		Properties cpuCoreCountProps=new Properties();

		printInvalidDisks = false;

		int tempDeviceId = 0;

		String readsValue = "-1"; 
		String writesValue = "-1";
		String transfersValue = "-1";

		String throughputValue = "-1";

		String reads_old ="0", writes_old="0", trans_old="0"; 
		String throughput_old="0";
		String diskTime = "-1",avgQLength = "-1";

		String diskLatency = "-1",readWaitTime = "-1",writeWaitTime = "-1";

		String diskIOtype = "Disk IO Stats";

		long rValue = 0, wValue = 0,tValue = 0, throughValue = 0;

		int j = 0;
		boolean showDiskIOReadWriteInMS = DBUtil.getGlobalConfigValueasBoolean("am.server.aix.disk.io.show.readwrite.in.ms");
		HashMap<Integer, HashMap<String,Long>> lastPolledDiskIOValues = null;
		long diskIOLastPolled = monitorIDVsDiskIODCTime.getOrDefault(resourceId, 0L);
		Properties prop = new Properties();
		//Need to update the MO and MP Details
		ArrayList moDiskIODetails = new ArrayList();
		HashSet<String> diskIONames = new HashSet<String>();
		if(isDiskIOEnabled){
			moDiskIODetails = HostUtil.getMODetails(resourcename,diskIOtype);
		}
		for(int i =0; i< data.size();i++){
			ApplnData tmpData = (ApplnData)data.elementAt(i);
			if (tmpData != null)
			{
			
			try{
			if(tmpData.getProperties().getProperty("category").equals("Memory Utilization")||tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")||tmpData.getProperties().getProperty("category").equals("CPU Utilization")||tmpData.getProperties().getProperty("category").equals("LPAR")){
					if(tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB"))
						memProps.setProperty(tmpData.getProperties().getProperty("entity")+"-MB" ,(String)tmpData.getProperties().get("curValue"));
				    else if(tmpData.getProperties().getProperty("category").equals("Memory Utilization"))
				    	memProps.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
         			else if(tmpData.getProperties().getProperty("category").equals("CPU Utilization"))
         				memProps.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
					else if(tmpData.getProperties().getProperty("category").contains("LPAR"))
						memProps.setProperty( "CPUUtilization"  ,(String)tmpData.getProperties().get("curValue"));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				if(tmpData.getProperties().getProperty("category").equals("Paging Utilization")){
					pageProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTable | Paging Utilization | ResId = "+resourceId+" | Entity = "+tmpData.getProperties().getProperty("entity")+ e.getMessage());
				e.printStackTrace();
			}
				
			try{
				if(tmpData.getProperties().getProperty("category").equals("ThreadCount")){
					threadCountProp.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				if("LinuxProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))){
					linuxProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				if("LinuxZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category")) || "AIXZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))){
					linuxZombieProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	   	   	    
			try 
			{
				if(tmpData.getProperties().getProperty("category").equals(diskIOtype))
			 	{
					String deviceName = tmpData.getProperties().getProperty("entity");
					diskIONames.add(deviceName.substring(deviceName.indexOf("-")+1));
					tempDeviceId = getresourceID(resourcename + ":Disk IO Stats-" +deviceName.substring(deviceName.indexOf("-")+1),diskIOtype,-1,true);

					String deviceId = String.valueOf(tempDeviceId);
					
					if(lastPolledDiskIOValues == null)
					lastPolledDiskIOValues = getDiskIORawData(resourceId, diskIOLastPolled);
					
					
					boolean isRateEntity = deviceName.contains("Throughput") || deviceName.contains("TransfersPerSecond") || deviceName.contains("ReadsPerSecond") || deviceName.contains("WritesPerSecond");
					
					if(isRateEntity)
					{
						HashMap<String, Long> moRawData  = lastPolledDiskIOValues.get(tempDeviceId);
						String curValue  = (String) tmpData.getProperties().get("curValue");
						long intervalInMS =  Long.parseLong(collectionTime) - diskIOLastPolled;
						long interval = intervalInMS / 1000 ;
						long readWrInterval = "AIX".equals(resType) && showDiskIOReadWriteInMS ? intervalInMS : interval;
						
						if(deviceName.contains("Throughput"))
						{
							long rate = getDiskIOMetricRate("Throughput", curValue, moRawData, interval);
							diskIoThroughputref.setProperty(deviceId, String.valueOf(rate));
							diskIoThroughput.setProperty(deviceId,curValue);
						}
						else if(deviceName.contains("TransfersPerSecond"))
						{
							diskIoTransfers.setProperty(deviceId,curValue);
						}
						else if(deviceName.contains("ReadsPerSecond"))
						{
							long rate = getDiskIOMetricRate("ReadsPerSecond", curValue, moRawData, readWrInterval);
							diskIoReadsref.setProperty(deviceId, String.valueOf(rate));
							diskIoReads.setProperty(deviceId,curValue);
						}
						else if(deviceName.contains("WritesPerSecond"))
						{
							long rate = getDiskIOMetricRate("WritesPerSecond", curValue, moRawData, readWrInterval);
							diskIoWritesref.setProperty(deviceId, String.valueOf(rate));
							diskIoWrites.setProperty(deviceId,curValue);
						}
					}
						
					if((tmpData.getProperties().getProperty("entity")).indexOf("PercentDiskTime") != -1 ) 
					{
						diskIoDiskTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
				
					if((tmpData.getProperties().getProperty("entity")).indexOf("AvgDiskQueueLength") != -1 ) 
					{
						diskIoQueueLen.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
				
					if((tmpData.getProperties().getProperty("entity")).indexOf("AvgDiskLatency") != -1 ) 
					{
						diskIodiskLatency.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
					
					if((tmpData.getProperties().getProperty("entity")).indexOf("ReadWaitTime") != -1 ) 
					{
						diskIoReadWaitTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
					
					if((tmpData.getProperties().getProperty("entity")).indexOf("WriteWaitTime") != -1 ) 
					{
						diskIoWriteWaitTime.setProperty(deviceId,(String)tmpData.getProperties().get("curValue"));
					}
					
					monitorIDVsDiskIODCTime.put(resourceId, Long.parseLong(collectionTime));
			 	}
			}catch (Exception e) {
				 e.printStackTrace();
			}


			try {
				if(tmpData.getProperties().getProperty("category").equals("Disk Utilization")){
					String diskEntity = tmpData.getProperties().getProperty("entity");
					String diskName = diskEntity.substring(diskEntity.indexOf("-")+1 , diskEntity.length());
					if(diskEntity.startsWith("FreeDiskUtilMB-")) {
						freediskPropsMB.setProperty(diskName, (String)tmpData.getProperties().get("curValue"));
					} else if(diskEntity.startsWith("FreeDiskUtil-")) {
						freediskProps.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					} else if(diskEntity.startsWith("DiskUtilMB-")) {
						diskPropsMB.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					} else if(diskEntity.startsWith("DiskUtil-")) {
						diskProps.setProperty(diskName,(String)tmpData.getProperties().get("curValue"));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			/*HostResource update for Inodes*/
			try {
				if((resType.equals("Linux")||"AIX".equals(resType)) && tmpData.getProperties().getProperty("category").equals("Inode Usage")){
					String inodeEntity = tmpData.getProperties().getProperty("entity");
					String inodeName = inodeEntity.substring(inodeEntity.indexOf("-")+1 , inodeEntity.length());
					try
					{
						if (inodeEntity.startsWith("TotalInodes-"))
						{
							totalInodes.setProperty(inodeName, (String)tmpData.getProperties().get("curValue"));
						}
						else if(inodeEntity.startsWith("UsedInodes-"))
						{	
							usedInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
						}	
						else if (inodeEntity.startsWith("FreeInodes-"))
						{
							freeInodes.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
						}
						else if (inodeEntity.startsWith("UsedPercent-"))
						{
							usedPer.setProperty(inodeName,(String)tmpData.getProperties().get("curValue"));
						}
						if (inodeEntity.startsWith("UsedPercent-"))
						{
							String free=(String)tmpData.getProperties().get("curValue");
							int value=100 - Integer.parseInt(free);
							freePer.setProperty(inodeName,String.valueOf(value));
						}
					
					}
					catch(Exception e)
					{
					   e.printStackTrace();
					   AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + e.getMessage()+"Error While parsing for "+inodeName + "Resourceid" + resourceId);
					}
				}
			}
			catch (Exception e) 
			{
				 e.printStackTrace();
				 AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables |Resourceid"+ resourceId + " InodeUsage  : "+resourcename + e.getMessage()+"Error While parsing "+tmpData.getProperties().getProperty("category").equals("Inode Usage"));
			}
			try {
				if(tmpData.getProperties().getProperty("category").equals("System Load")){
					sysLoadProp.setProperty(tmpData.getProperties().getProperty("entity"),(String)tmpData.getProperties().get("curValue"));
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(resType.equals("AIX") && tmpData.getProperties().getProperty("category").equals("Page Space")){
					String pgName = "";
					if((tmpData.getProperties().getProperty("entity")).indexOf("Psize") != -1 ) {
						String tempPgName = tmpData.getProperties().getProperty("entity");
						pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
						String pgSize = (String)tmpData.getProperties().get("curValue");
						if(!pgName.trim().equals(""))
							pageSpaceProp.put(pgName+"-size",pgSize);
					}
					if((tmpData.getProperties().getProperty("entity")).indexOf("Pused") != -1 ) {
						String tempPgName = tmpData.getProperties().getProperty("entity");
						pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
						String pgUsed = (String)tmpData.getProperties().get("curValue");
						if(!pgName.trim().equals(""))
							pageSpaceProp.put(pgName+"-used",pgUsed);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();

			}
			}
			try
			{
				if(tmpData.getProperties().getProperty("category").equals("CPU Entitlement Usage") || tmpData.getProperties().getProperty("category").equals("vCPU Ent Capacity"))
				{
					cpuEntitlementProps.setProperty(resType+"_"+tmpData.getProperties().getProperty("entity"), tmpData.getProperties().getProperty(tmpData.getProperties().getProperty("entity")));
				}
			}catch (Exception e) {
			}
			
			try
			{
				if(tmpData.getProperties().getProperty("category").equals("CPU Core Count") && (resType.equals("AIX") || resType.equals("Linux")))
		 		{
			 		cpuCoreCountProps.setProperty(tmpData.getProperties().getProperty("entity"), (String)tmpData.getProperties().get("curValue"));
		 		}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
			/*Need to Delete the Stale Entries in MP and MO for DiskIO Stats*/
			if(!diskIONames.isEmpty() && SecurityUtil.isValidList(moDiskIODetails))
			{
				Iterator<String> diskIOName = diskIONames.iterator();
				while (diskIOName.hasNext()) {
					HostUtil.getMOId(String
							.valueOf(resourceId), resourcename, diskIOtype,
							diskIOName.next(), moDiskIODetails);
				}
				String performanceResourceType = PerformancePollingUtil
						.getPerforamceResourceTypeForOS(resType);
				HostUtil.deleteMODetails(resourceId, moDiskIODetails, true,
						"DiskIOStatics", performanceResourceType);
			}

		Statement stmt = null;
		try {
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();

			if(pageSpaceProp.size() > 0)
			{
				try
				{
					ResultSet rspg = null;
					String Id = null;
					Float size = -1f,used = -1f,free = -1f,usedinMB = -1f,freeinMB = -1f;
					String resId = "select RESOURCEID,RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID and PARENTID="+resourceId+" and TYPE='Page Space'";
					rspg = AMConnectionPool.executeQueryStmt(resId);
					while(rspg.next())
					{
						Id = rspg.getString(1);
						String pgName = rspg.getString(2);
						pgName = pgName.substring(pgName.indexOf("-")+1);
						size = Float.parseFloat((String)pageSpaceProp.getProperty(pgName+"-size"));
						used = Float.parseFloat((String)pageSpaceProp.getProperty(pgName+"-used"));
						usedinMB = size/100*used;
						free = 100F-used;
						freeinMB = size/100*free;
						String insertPageSpaceQuery = "insert into AM_HOSTPGSPACEDATACOLLECTED values("+Long.parseLong(Id)+","+size+","+used+","+usedinMB+","+free+","+freeinMB+","+ Long.parseLong(collectionTime)+")";
						try 
						{
							stmt.addBatch(insertPageSpaceQuery);
						}
						catch(Exception e) 
						{
							AMLog.fatal("HostResource : Error in Inserting the data for PageSpace in the table AM_HOSTPGSPACEDATACOLLECTED",e);
						}
						try
						{
							AMThresholdApplier applyThres = new AMThresholdApplier();
							applyThres.applyThreshold(Integer.parseInt(Id),getAttributeId("Pused",resType),used.floatValue(),Long.parseLong(collectionTime));
							applyThres.applyThreshold(Integer.parseInt(Id),1427,free.floatValue(),Long.parseLong(collectionTime));
							applyThres.applyThreshold(Integer.parseInt(Id),1428,usedinMB.floatValue(),Long.parseLong(collectionTime));
							applyThres.applyThreshold(Integer.parseInt(Id),1429,freeinMB.floatValue(),Long.parseLong(collectionTime));
						}
						catch(Exception ex)
						{
							AMLog.fatal("HostResource : Error in Applying Threshold for Page Space Attributes ",ex);
						}
					}
					AMConnectionPool.closeStatement(rspg); // No I18N
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if (diskProps.size()>0){
			//total disc
			Long totalFree = 0L;
			Long totalUsed = 0L;
			Long totalSize = 0L;
			int totalFreePercent = -1;
			int totalUsedPercent = -1;
			AMThresholdApplier apply = new AMThresholdApplier();	

			Enumeration en = diskProps.keys();	
			while(en.hasMoreElements() )
			{
				int driveType = 0;
				long usedPercent = -1, usedMB = -1, freePercent = -1, freeMB = -1;
				String diskName = (String)en.nextElement();
				try {
						usedPercent = Long.parseLong(diskProps.getProperty(diskName));
						usedMB =  Long.parseLong(diskPropsMB.getProperty(diskName));
						freePercent = Long.parseLong(freediskProps.getProperty(diskName));
						freeMB =  Long.parseLong(freediskPropsMB.getProperty(diskName));
				}
				catch(Exception e) {
							AMLog.serverErr("HOSTRESOURCE:"+resourcename+":"+diskName+":Exception occurred while parsing disk usage details  "+diskProps.getProperty(diskName)+"  "+diskPropsMB.getProperty(diskName)+"  "+freediskProps.getProperty(diskName)+"  "+freediskPropsMB.getProperty(diskName));
							printInvalidDisks = true;
							continue;
				}
				if(usedPercent == -1 || usedMB == -1 || freePercent == -1 || freeMB == -1){
					printInvalidDisks = true;
					continue;
				}
				try{
					if (freePercent == 100 && freeMB == 0 && usedMB == 0 && usedPercent == 0) 
					{
						freePercent = 0; // a drive with no size reported as 100 % free is stored as 0 % free
		            	}
					if( resType.toLowerCase().startsWith("windows") ) {
								// the drive type comes as a prefix on the disk name, like LOCAL| ,  NETWORK| , MOUNT|
						driveType = 0;       //  NO I18N
						if(diskName.startsWith("LOCAL|")) {
							driveType = 1;    // Local drive // NO I18N
							diskName = diskName.substring(6);
						}
						else if(diskName.startsWith("NETWORK|")) {  //NO I18N
							driveType = 2;    // Net drive //No I18N
							diskName = diskName.substring(8);
						}
						else if(diskName.startsWith("MOUNT|")) {  //NO I18N
							driveType = 3;    // Mount drive //NO I18N
							diskName = diskName.substring(6);
						}
					}
					disks.add("DiskUtilization-"+diskName); //NO I18N
					
					String moDiskName = resourcename+":DiskUtilization-"+diskName; //NO I18N
					
					int diskId = getresourceID(moDiskName,"Disk",resourceId,true);// No I18N
					
					if (diskId < 0) 
					{
						diskId = insertAMMO(moDiskName,resourceId,driveType);
					}
					if (diskId < 0) {
						AMLog.serverOut("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk "+diskName);					
						continue;
					}
					apply.applyThreshold(diskId , 711 ,usedPercent ,Long.parseLong(collectionTime));
					apply.applyThreshold(diskId , 712 ,usedMB ,Long.parseLong(collectionTime));
					apply.applyThreshold(diskId , 736 ,freePercent ,Long.parseLong(collectionTime));
					apply.applyThreshold(diskId , 737 ,freeMB ,Long.parseLong(collectionTime));
					//totaldisk 
					totalFree=totalFree+freeMB;
					totalUsed=totalUsed+usedMB;
					
					String insertDiskQuery = "insert into HostDiskUtilDataCollected values("+diskId+","+usedMB+","+usedPercent+","+freeMB+","+freePercent+","+collectionTime+","+ (usedMB+freeMB)+")";
					stmt.addBatch(insertDiskQuery);
				}
				catch(Exception e){
					 e.printStackTrace();

				}
				}
				try{
				  totalSize = totalUsed+totalFree;
				  if(totalSize > 0) 
				  {
					float f = (float)(totalUsed * 100) / totalSize;
					totalUsedPercent = Math.round(f);
				  }
				  if (totalUsedPercent < 0) 
				  {
					  totalUsedPercent = 0;
				  }
				  totalFreePercent = 100-totalUsedPercent;

				  if(totalUsedPercent > 100)
					  totalUsedPercent = 100;

				  if(totalFreePercent > 100)
					  totalFreePercent = 100;

				  apply.applyThreshold(resourceId,getAttributeId("TotalDiskUtilMB",resType),totalUsed.longValue(),Long.parseLong(collectionTime));
				  apply.applyThreshold(resourceId,getAttributeId("TotalFreeDiskUtilMB",resType),totalFree.longValue(),Long.parseLong(collectionTime));

				  apply.applyThreshold(resourceId,getAttributeId("TotalDiskUtil",resType),totalUsedPercent,Long.parseLong(collectionTime));
				  apply.applyThreshold(resourceId,getAttributeId("TotalFreeDiskUtil",resType),totalFreePercent,Long.parseLong(collectionTime));

				  String insertTotalDiskQuery = "insert into HostDiskUtilDataCollected values("+resourceId+","+totalUsed+","+totalUsedPercent+","+totalFree+","+totalFreePercent+","+collectionTime+","+ (totalUsed+totalFree)+")";
				  stmt.addBatch(insertTotalDiskQuery);  
				}
				catch(Exception e){
				    e.printStackTrace();

				}
			}
			AMThresholdApplier apply = new AMThresholdApplier();
			//DiskIO Stats
			
				
			Enumeration en = diskIoReads.keys();		
			while(en.hasMoreElements() )
			{
				String deviceID = (String)en.nextElement();

				reads_old = (String)diskIoReads.getProperty(deviceID);
				writes_old = (String)diskIoWrites.getProperty(deviceID);
				trans_old = (String) diskIoTransfers.getProperty(deviceID);
				throughput_old = (String) diskIoThroughput.getProperty(deviceID);

				//DiskIo Interval diff reference values
				if(diskIOLastPolled > 0)
				{
					readsValue = (String)diskIoReadsref.getProperty(deviceID);
					writesValue = (String)diskIoWritesref.getProperty(deviceID);
					transfersValue = (String) diskIoTransfers.getProperty(deviceID);
					throughputValue = (String) diskIoThroughputref.getProperty(deviceID);
				}
								
				StringBuffer insertDiskIoQuery = new StringBuffer();
				insertDiskIoQuery.append("insert into "); 
				insertDiskIoQuery.append("HostDiskIODataCollected"); 
				insertDiskIoQuery.append(" values("); 
				insertDiskIoQuery.append(deviceID);
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(readsValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(writesValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(transfersValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(collectionTime);
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(reads_old));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(writes_old));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(trans_old));

				diskTime = (String)diskIoDiskTime.getProperty(deviceID);
				if(diskTime == null || diskTime.length() == 0) 
					diskTime = "-1";
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(diskTime));
				avgQLength = (String)diskIoQueueLen.getProperty(deviceID);
				if(avgQLength == null || avgQLength.length() == 0) 
					avgQLength = "-1";
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(avgQLength));
				
				diskLatency = diskIodiskLatency.getOrDefault(deviceID, "-1").toString();
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(diskLatency));
				
				readWaitTime = diskIoReadWaitTime.getOrDefault(deviceID, "-1").toString();
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(readWaitTime));
				
				writeWaitTime = diskIoWriteWaitTime.getOrDefault(deviceID, "-1").toString();
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(writeWaitTime));
				insertDiskIoQuery.append(","); 
				
				insertDiskIoQuery.append(numericValue(throughputValue));
				insertDiskIoQuery.append(","); 
				insertDiskIoQuery.append(numericValue(throughput_old));
				insertDiskIoQuery.append(")");
				try {
						stmt.addBatch(insertDiskIoQuery.toString());
						insertDiskIoQuery = null;
					}
				catch(Exception e) {
					e.printStackTrace();

				}
				try
				{
					int resourceID = Integer.parseInt(deviceID);
					long dcTimeMS = Long.parseLong(collectionTime);

					long value = Long.parseLong(readsValue);
					if(value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("ReadsPerSecond",resType),value,dcTimeMS);
					}
					value = Long.parseLong(writesValue);
					if(value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("WritesPerSecond",resType),value,dcTimeMS);
					}
					value = Long.parseLong(transfersValue);
					if(!resType.equals("SUN") && value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("TransfersPerSecond",resType),value,dcTimeMS);
					}
					value = Long.parseLong(throughputValue);
					if(resType.equals("AIX") && value != -1)
					{
						apply.applyThreshold(resourceID,getAttributeId("Throughput",resType),value,dcTimeMS);
					}
					apply.applyThreshold(resourceID,getAttributeId("PercentDiskTime",diskIOtype),Integer.parseInt(diskTime),dcTimeMS);
					apply.applyThreshold(resourceID,getAttributeId("AvgDiskQueueLength",diskIOtype),Integer.parseInt(avgQLength),dcTimeMS);
					if(resType.equalsIgnoreCase("Linux"))
					{
						apply.applyThreshold(resourceID,getAttributeId("AvgDiskLatency",diskIOtype),Integer.parseInt(diskLatency),dcTimeMS);
						apply.applyThreshold(resourceID,getAttributeId("ReadWaitTime",diskIOtype),Integer.parseInt(readWaitTime),dcTimeMS);
						apply.applyThreshold(resourceID,getAttributeId("WriteWaitTime",diskIOtype),Integer.parseInt(writeWaitTime),dcTimeMS);
					}
				}catch(Exception ex)
				{
					AMLog.serverErr("DiskIO :: Exception while applyingThreshold for MO: "+deviceID + ":: msg : "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			
			/*Applying Threshold for Total Inodes*/
			if (totalInodes.size()>0){
				//total disc
				Long totalFree = 0L;
				Long totalUsed = 0L;
				Long totalInode=0L;
				int totalUsedPercent = -1;
				int totalFreePercent=-1;
				
				AMThresholdApplier apply1 = new AMThresholdApplier();						
				Enumeration en1 = totalInodes.keys();		
				
				while(en1.hasMoreElements() )
				{
					String inodeName = "";
					int driveType = 0;
					long total=-1,free=-1,used =-1, usedPercent = -1,freePercent=-1;
					inodeName = (String)en1.nextElement();
					try 
					{
						total=Long.parseLong(totalInodes.getProperty(inodeName));
						free=Long.parseLong(freeInodes.getProperty(inodeName));
						used=Long.parseLong(usedInodes.getProperty(inodeName));
						usedPercent=Long.parseLong(usedPer.getProperty(inodeName));
						freePercent=Long.parseLong(freePer.getProperty(inodeName));
					}
					catch (Exception e) 
					{
						AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + ":" + inodeName + ":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInodes.getProperty(inodeName)+"  "+freeInodes.getProperty(inodeName)+"  "+usedInodes.getProperty(inodeName) +"  "+usedPer.getProperty(inodeName)+"\t"+freePer.getProperty(inodeName));
						printInvalidDisks = true;
						continue;
					}
					if(usedPercent == -1 || used == -1 || free == -1 || total == -1 || freePercent == -1)
					{
						printInvalidDisks = true;
						continue;
					}
					try
					{
						if(freePercent<0 || usedPercent >100 || free<0)
							freePercent=0;
						if(used==0||usedPercent<0||freePercent>100)
							freePercent=100;
						
						String moinodeName = resourcename+":DiskUtilization-"+inodeName; //NO I18N
						
						int inodeId = getresourceID(moinodeName,"Disk",resourceId,true);// No I18N
						
						if (inodeId < 0) 
						{
							inodeId = insertAMMO(moinodeName,resourceId,driveType);
						}
						if (inodeId < 0) {
							AMLog.serverOut("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk-Inode "+inodeName);					
							continue;
						}
						apply.applyThreshold(inodeId , 787 ,freePercent ,Long.parseLong(collectionTime));
						apply.applyThreshold(inodeId , 786 ,usedPercent ,Long.parseLong(collectionTime));
						apply.applyThreshold(inodeId , 784 ,used ,Long.parseLong(collectionTime));
						apply.applyThreshold(inodeId , 785 ,free ,Long.parseLong(collectionTime));
						
						//totaldisk 
						totalUsed+=used;
						totalInode+=total;
						totalFree+=free;
						totalFreePercent = (int)freePercent;
						totalUsedPercent = (int)usedPercent;
	
						String insertDiskQuery = "insert into AM_HostInodeUsageDataCollected values("+inodeId+","+total+","+used+","+free+","+usedPercent+","+freePercent+","+collectionTime+")";
						stmt.addBatch(insertDiskQuery);
					}
					catch(Exception e){
						 e.printStackTrace();
						AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + ":" + inodeName + ":Exception occurred while parsing Inode usage details  "+e.getMessage()+totalInode+"  "+totalFree+"  "+totalUsed +"  "+totalFreePercent+"\t"+totalUsedPercent);

					}
				}
					try{
						  if(totalInode > 0) 
						  {
							float f = (float)(totalUsed * 100) / totalInode;
							totalUsedPercent = Math.round(f);
							if (totalUsedPercent < 0) 
								  totalUsedPercent = 0;
							totalFreePercent = 100-totalUsedPercent;

								if(totalUsedPercent > 100)
								  totalUsedPercent = 100;
			
								totalFreePercent = 100-totalUsedPercent;

								if(totalFreePercent > 100)
								  totalFreePercent = 100;
						  }
						 

						  apply.applyThreshold(resourceId,getAttributeId("TOTALUSEDUSAGE",resType),totalFree.longValue(),Long.parseLong(collectionTime));
						  apply.applyThreshold(resourceId,getAttributeId("TOTALFREEUSAGE",resType),totalUsed.longValue(),Long.parseLong(collectionTime));

						  apply.applyThreshold(resourceId,getAttributeId("TOTALPERCENTUSED",resType),totalUsedPercent,Long.parseLong(collectionTime));
						  apply.applyThreshold(resourceId,getAttributeId("TOTALPERCENTFREE",resType),totalFreePercent,Long.parseLong(collectionTime));

						  String insertTotalDiskQuery = "insert into AM_HostInodeUsageDataCollected values("+resourceId+","+totalInode+","+totalUsed+","+totalFree+","+totalUsedPercent+","+totalFreePercent+","+collectionTime+")";
						  stmt.addBatch(insertTotalDiskQuery);  
						}
						catch(Exception e)
						{
						    e.printStackTrace();
						     AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | InodeUsage  : "+resourcename + ":" + "Exception occurred while parsing Inode usage details  "+e.getMessage()+ "resourcid"+ resourceId);
						}
			}
			 
				if(pageProp.size() != 0){
				 pageInput = pageProp.getProperty("PagesInput","-1");
				 pageOutput = pageProp.getProperty("PagesOutput","-1");
				 pageReads = pageProp.getProperty("PageReads","-1");
				 pageWrites = pageProp.getProperty("PageWrites","-1");
				 pages = pageProp.getProperty("Pages","-1");
				 virtualMemUtil = memProps.getProperty("VirtualMemUtilization","-1");
				 virtualMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB","-1");

				apply.applyThreshold(resourceId,getAttributeId("Virtual Memory Utilization",resType),Integer.parseInt(virtualMemUtil),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("Pages",resType),Integer.parseInt(pages),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PagesInput",resType),Integer.parseInt(pageInput),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PagesOutput",resType),Integer.parseInt(pageOutput),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PageReads",resType),Integer.parseInt(pageReads),Long.parseLong(collectionTime));
				apply.applyThreshold(resourceId,getAttributeId("PageWrites",resType),Integer.parseInt(pageWrites),Long.parseLong(collectionTime));

				StringBuffer insertPageQuery = new StringBuffer(); 
				insertPageQuery.append("insert into AM_HostPgMemDataCollected values("+resourceId+","+numericValue(pageInput)+","+ numericValue(pageOutput)+","+ collectionTime +","+numericValue(pageReads)+","+numericValue(pageWrites)+","+numericValue(pages)+","+numericValue(virtualMemUtilMB)+","+numericValue(virtualMemUtil)+")");
				try 
				{
					stmt.addBatch(insertPageQuery.toString());
					insertPageQuery.delete(0, insertPageQuery.length());              
					insertPageQuery = null;
				}
				catch(Exception e) {
					AMLog.serverErr("HostResourceMonitor | parseAndInsertIntoHostTables | pageProp  : "+resourcename + ":"  + "Exception occurred while parsing page memory utilization  "+e.getMessage()+ "resourcid"+ resourceId);

					e.printStackTrace();
				}
				}
			if(memProps.getProperty("PhysicalMemUtilization")!= null || memProps.getProperty("PhysicalMemUtilization-MB")!= null || memProps.getProperty("SwapMemUtilization")!= null || memProps.getProperty("SwapMemUtilization-MB")!= null || memProps.getProperty("VirtualMemUtilization")!= null || memProps.getProperty("VirtualMemUtilization-MB")!= null || memProps.getProperty("CPUUtilization")!= null || memProps.getProperty("AvailMem")!= null )
			{
				
				if(memProps.getProperty("PhysicalMemUtilization") != null )
					phyMemUtil  =  memProps.getProperty("PhysicalMemUtilization");

				if(memProps.getProperty("PhysicalMemUtilization-MB") != null )
					phyMemUtilMB  =  memProps.getProperty("PhysicalMemUtilization-MB");

				if(memProps.getProperty("VirtualMemUtilization") != null )
					swapMemUtil  =  memProps.getProperty("VirtualMemUtilization");

				if(memProps.getProperty("VirtualMemUtilization-MB") != null )
					swapMemUtilMB  =  memProps.getProperty("VirtualMemUtilization-MB");

				//swap values take precedence over virtual values
				if(memProps.getProperty("SwapMemUtilization") != null )
					swapMemUtil  =  memProps.getProperty("SwapMemUtilization");

				if(memProps.getProperty("SwapMemUtilization-MB") != null )
					swapMemUtilMB  =  memProps.getProperty("SwapMemUtilization-MB");

				if(memProps.getProperty("CPUUtilization") != null )
					 cpuUtil = memProps.getProperty("CPUUtilization");
				if(memProps.getProperty("ZonesPhysicalMemUtil") != null )
				{
					 phyMemUtil  =  memProps.getProperty("ZonesPhysicalMemUtil");
				}
				if(memProps.getProperty("ZonesPhysicalMemUtil-MB") != null )
				{
					 phyMemUtilMB  =  memProps.getProperty("ZonesPhysicalMemUtil-MB");
				}
                if(memProps.getProperty("Free Physical Memory-MB")!= null)
                {
		        	try {
                		freePhyMemMB = memProps.getProperty("Free Physical Memory-MB");
			        	apply.applyThreshold(resourceId,getAttributeId("Free Physical Memory (MB)",resType),Integer.parseInt(freePhyMemMB),Long.parseLong(collectionTime));
					}
					catch (Exception ex1) {
						ex1.printStackTrace();
					}
                }

				 StringBuffer insertCpuMemQuery = new StringBuffer(); 
				 insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
		         insertCpuMemQuery.append(resourceId);
		         insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(phyMemUtilMB));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(phyMemUtil));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(swapMemUtilMB));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(swapMemUtil));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(cpuUtil));
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(collectionTime);
				 insertCpuMemQuery.append(",");
				 insertCpuMemQuery.append(numericValue(freePhyMemMB));
				 if(memProps.getProperty("RunQueue")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("RunQueue")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("BlockedProcess")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("BlockedProcess")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("UserTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("UserTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("SystemTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("SystemTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("WaitTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("WaitTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("IdleTime")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("IdleTime")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 if(memProps.getProperty("IntrsPerSec")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("IntrsPerSec")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
				 insertCpuMemQuery.append(","+numericValue(memProps.getProperty("StealTime", "-1")));
				 if(memProps.getProperty("AvailMem")!= null )
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append(numericValue(memProps.getProperty("AvailMem")));
				 }
				 else
				 {
					 insertCpuMemQuery.append(",");
					 insertCpuMemQuery.append("-1");
				 }
   			     insertCpuMemQuery.append(")");

	 			 try {
						stmt.addBatch(insertCpuMemQuery.toString());
						insertCpuMemQuery.delete(0, insertCpuMemQuery.length());              
						insertCpuMemQuery = null;
					}
				 catch(Exception e) {
						e.printStackTrace();
		
					}

			}
			if(sysLoadProp.getProperty("jobsPerMin")!= null || sysLoadProp.getProperty("jobsPer5Min")!= null|| sysLoadProp.getProperty("jobsPer15Min")!= null ){
				
	        
				 if(sysLoadProp.getProperty("jobsPerMin") != null )
					 jobsPerMin = sysLoadProp.getProperty("jobsPerMin");

				 if(sysLoadProp.getProperty("jobsPer5Min") != null )
					 jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");

				 if(sysLoadProp.getProperty("jobsPer15Min") != null )
					 jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");
				 
				 try{
						float temp = 0.0f;
						
						int jobsPerMinAttrId = getAttributeId("jobsPerMin",resType);
						int jobsPer5MinAttrId = getAttributeId("jobsPer5Min",resType);
						int jobsPer15MinAttrId = getAttributeId("jobsPer15Min",resType);
						if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration"))
						{
							temp = Float.parseFloat(jobsPerMin)/100;
							jobsPerMin = Float.toString(temp);

							temp = Float.parseFloat(jobsPer5Min)/100;
							jobsPer5Min = Float.toString(temp);

							temp = Float.parseFloat(jobsPer15Min)/100;
							jobsPer15Min = Float.toString(temp);
							
							apply.applyPatternMatcher(resourceId,jobsPerMinAttrId,jobsPerMin,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,jobsPer5MinAttrId,jobsPer5Min,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,jobsPer15MinAttrId,jobsPer15Min,Long.parseLong(collectionTime),"");
						}
						else
						{
							apply.applyThreshold(resourceId,jobsPerMinAttrId,Integer.parseInt(jobsPerMin),Long.parseLong(collectionTime));
							apply.applyThreshold(resourceId,jobsPer5MinAttrId,Integer.parseInt(jobsPer5Min),Long.parseLong(collectionTime));
							apply.applyThreshold(resourceId,jobsPer15MinAttrId,Integer.parseInt(jobsPer15Min),Long.parseLong(collectionTime));
						}
						
					}
					catch(Exception exc)
					{
						exc.printStackTrace();
						AMLog.serverErr("HOSTRESOURCE CPU load issue:: RESOURCEID :: "+resourceId+" :: Error :: "+exc.getMessage());
					}
				 long cpuCoreCount = 1;
				 //Average load for every core
				 try{
					if(resType.equals("AIX") || resType.equals("Linux"))
					{
						float temp = 0.0f;
						cpuCoreCount = Long.parseLong(cpuCoreCountProps.getProperty("CPU Core Count"));
						int avgLoadPerMinAttrId = getAttributeId("Average load per core in 1 minute",resType);
						int avgLoadPer5MinAttrId = getAttributeId("Average load per core in 5 minutes",resType);
						int avgLoadPer15MinAttrId = getAttributeId("Average load per core in 15 minutes",resType);
						if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration"))
						{
							avgLoadPerMin=Float.toString(Float.parseFloat(jobsPerMin)/cpuCoreCount);
							avgLoadPer5Min=Float.toString(Float.parseFloat(jobsPer5Min)/cpuCoreCount);
							avgLoadPer15Min=Float.toString(Float.parseFloat(jobsPer15Min)/cpuCoreCount);
							
							apply.applyPatternMatcher(resourceId,avgLoadPerMinAttrId,avgLoadPerMin,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,avgLoadPer5MinAttrId,avgLoadPer5Min,Long.parseLong(collectionTime),"");
							apply.applyPatternMatcher(resourceId,avgLoadPer15MinAttrId,avgLoadPer15Min,Long.parseLong(collectionTime),"");
						}
						else
						{
							avgLoadPerMin=String.valueOf(Math.round(Float.parseFloat(jobsPerMin)/cpuCoreCount));
							avgLoadPer5Min=String.valueOf(Math.round(Float.parseFloat(jobsPer5Min)/cpuCoreCount));
							avgLoadPer15Min=String.valueOf(Math.round(Float.parseFloat(jobsPer15Min)/cpuCoreCount));
							
							apply.applyThreshold(resourceId,avgLoadPerMinAttrId,Integer.parseInt(avgLoadPerMin),Long.parseLong(collectionTime),"");
							apply.applyThreshold(resourceId,avgLoadPer5MinAttrId,Integer.parseInt(avgLoadPer5Min),Long.parseLong(collectionTime),"");
							apply.applyThreshold(resourceId,avgLoadPer15MinAttrId,Integer.parseInt(avgLoadPer15Min),Long.parseLong(collectionTime),"");
						}
					}
				 }
				 catch(Exception exc)
				 {
					exc.printStackTrace();
					AMLog.serverErr("HOSTRESOURCE Average CPU load issue:: RESOURCEID :: "+resourceId+" ::  Error :: "+exc.getMessage());
				 }
				String insertSysLoadQuery = "insert into HostSysLoadDataCollected (RESOURCEID,JOBSPERMIN,JOBSPER5MIN,JOBSPER15MIN,AVGLOADPERMIN,AVGLOADPER5MIN,AVGLOADPER15MIN,CPUCORECOUNT,COLLECTIONTIME) values("+resourceId+","+numericValue(jobsPerMin)+","+numericValue(jobsPer5Min)+","+numericValue(jobsPer15Min)+","+numericValue(avgLoadPerMin)+","+numericValue(avgLoadPer5Min)+","+numericValue(avgLoadPer15Min)+","+cpuCoreCount+","+ collectionTime+")";
				try {
					stmt.addBatch(insertSysLoadQuery);
				}
				catch(Exception e) {
					e.printStackTrace();

				}
			}
			
			//AIX LPAR Processors Details
			try
			{
				 if(cpuEntitlementProps != null && cpuEntitlementProps.size()>0)
 				{
					DecimalFormat df = new DecimalFormat("#.##");
					
					if(cpuEntitlementProps.getProperty("AIX_LPARType")!= null)
					{
					    LPARType =  cpuEntitlementProps.getProperty("AIX_LPARType");
						if(LPARType != null && LPARType.indexOf("Dedicated") != -1)
							LPARType = "Dedicated";
						else
							LPARType = "Shared";
					}
					if(cpuEntitlementProps.getProperty("AIX_Entitlement Value") != null)
 				                 entitlementValue = df.format(Double.parseDouble(cpuEntitlementProps.getProperty("AIX_Entitlement Value")));
				        if(cpuEntitlementProps.getProperty("AIX_vCPU") != null)
				    			vCPU = cpuEntitlementProps.getProperty("AIX_vCPU"); 
					if(cpuEntitlementProps.getProperty("AIX_Entitlement") != null && "Shared".equalsIgnoreCase(LPARType))
						 entitlement = df.format(Double.parseDouble(cpuEntitlementProps.getProperty("AIX_Entitlement"))); 
					if( cpuEntitlementProps.getProperty("AIX_Entitlement Percentage")!= null && "Shared".equalsIgnoreCase(LPARType))
						 entitlementPercentage = df.format(Double.parseDouble(cpuEntitlementProps.getProperty("AIX_Entitlement Percentage"))); 
					
					apply.applyPatternMatcher(resourceId,getAttributeId("Entitled processor cores",resType),entitlementValue,Long.parseLong(collectionTime),"");
					apply.applyThreshold(resourceId,getAttributeId("vCPU",resType),Integer.parseInt(vCPU),Long.parseLong(collectionTime),"");
					apply.applyPatternMatcher(resourceId,getAttributeId("Utilization in CPU cores", resType),entitlement,Long.parseLong(collectionTime),"");
					apply.applyPatternMatcher(resourceId,getAttributeId("Entitled CPU utilization",resType),entitlementPercentage,Long.parseLong(collectionTime),"");
					String insertAixCpuEntitlement = "insert into AM_HOSTCPUENTITLEMENTDATACOLLECTED values("+resourceId+",'"+ LPARType+"',"+entitlementValue+","+vCPU+","+entitlement+","+entitlementPercentage+","+collectionTime+")";
		            stmt.addBatch(insertAixCpuEntitlement);
    
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			/*Insert the thread count into the respective table*/
			if(threadCountProp.getProperty("ThreadCount") != null&&threadCountProp.getProperty("ThreadCount") != ""&&!threadCountProp.getProperty("ThreadCount").equalsIgnoreCase("0"))
			{
				String insertThreadCountQuery = "insert into AM_HostThreadCount values("+resourceId+","+threadCountProp.getProperty("ThreadCount")+","+collectionTime+")";
				try{
					apply.applyThreshold(resourceId,768,Integer.parseInt(threadCountProp.getProperty("ThreadCount")),Long.parseLong(collectionTime));
					stmt.addBatch(insertThreadCountQuery);
				}catch(Exception e)
				{
					AMLog.serverErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: threadcount Error :: "+e.getMessage());
					e.printStackTrace();
				}
			}

			try
			{				
				int processCount = -1;
				int zombieProcessCount = -1;
				if("Linux".equalsIgnoreCase(resType))
				{
					processCount = Integer.parseInt(linuxProcessCountProp.getProperty("LinuxProcessCount"));
					zombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("LinuxZombieProcessCount"));
				}
				else if("AIX".equalsIgnoreCase(resType))
				{
					zombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("AIXZombieProcessCount"));
				}
				if(zombieProcessCount != -1 && ("AIX".equalsIgnoreCase(resType)|| processCount != -1))
				{
					String insertLinuxProcessQuery = "insert into AM_HostProcessDetails values("+resourceId+","+processCount+","+zombieProcessCount+","+collectionTime+")";
					stmt.addBatch(insertLinuxProcessQuery);
				}
			}
			catch(Exception e)
			{
				AMLog.serverErr("HOSTRESOURCE :: RESOURCEID :: "+resourceId+" :: RESOURCETYPE :: "+resType+" :: ProcessCount :: ZombieProcessCount Error :: "+e.getMessage());
				// no need to print the stacktrace
			}

			try {
				stmt.executeBatch();
				stmt.clearBatch();
			}
			catch(Exception e) 
			{
				System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES");
				e.printStackTrace();
			}
			finally
			{
				try {
				stmt.close();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}		
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		finally 
		{
			if(stmt != null)
			{
				try {
				stmt.close();
				}catch(Exception e) {}
			}
		} 
		
	}

}
