package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

	/**
	 * Counts, per disk resource id, the consecutive polls in which a known disk was absent. It is
	 * static, so counts survive across polls and are shared by every instance.
	 */
	private static Hashtable missingDisksPollCount = new Hashtable();
	
		/**
		 * Adds the ids of this resource's Process children to the maintenance cache. Null or empty
		 * ids are skipped.
		 */
		private void addChildResourcesToMaintenanceCache(int resourceId) {	
		ResultSet rs = null;
		try {
	        rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceId + " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Process' ");
	        while (rs.next()) {
	            String resID = rs.getString("RESOURCEID");
	            if (resID != null && !resID.equals("")) {
	                AMAttributesCache.resourcesGoneIntoMaintenance.add(resID);
	            }
	        }
		    } catch (SQLException e) {
	        e.printStackTrace();
	    } finally {
	        if (rs != null) {
	            AMConnectionPool.closeResultSet(rs);
	        }
	    }
	}

	/**
	 * Compares the disks stored as children of this resource with the disk names in the latest
	 * poll. It deletes or reports those missing long enough. The caller's disks list is always
	 * emptied.
	 */
	public void checkForDisk(int resourceId,ArrayList disks,String resourceName,long dcStartTime,StringBuffer hostErrorMsg, String resType){
		try{
			ResultSet rs=null;
			String delDisk=null;
			String configuredPollCount = null;
			boolean isNetMapDriveMonDisabled = false;
			boolean isMountPointMonDisabled = false;
			boolean showDiskRemovedAlert = false;
			ArrayList<String> ignoreDisks = new ArrayList<>();
			// Virtual machines take their settings from global and server config. Other types take
			// them from this monitor's data collection settings.
			if ("VirtualMachine".equals(resType)){
				delDisk = AMAutomaticPortChanger.getHostDiskDel();
				String diskMonitoringType = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
				// A null monitoring type leaves both flags false, so missed network and
				// mount-point disks are not deleted by this rule.
				if(diskMonitoringType != null && diskMonitoringType.indexOf("NETWORK") == -1) {
					isNetMapDriveMonDisabled = true;
				}
				if( diskMonitoringType != null && diskMonitoringType.indexOf("MOUNT") == -1) {
					isMountPointMonDisabled = true;
				}	
				configuredPollCount = DBUtil.getServerConfigValue("am.host.disk.delete.consecutivePollingCount");
				// An absent or invalid count becomes "0", which marks a disk as missed on the
				// first poll it is absent.
				configuredPollCount = SecurityUtil.isValid(configuredPollCount)? configuredPollCount : "0";
			} else {
				String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resType);
				String volumeMountStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Volume_Mount");
				String networkDrivesStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Network_Drives");
				String ignoredDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Ignore");
				String diskRemovedAlert = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ErrorAlert_Disk_Removed");	
				delDisk = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Delete");
				configuredPollCount = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Disk_Delete_Count");
				// Each flag is true only when its setting is present and parses as true.
				showDiskRemovedAlert = SecurityUtil.isValid(diskRemovedAlert) && Boolean.valueOf(diskRemovedAlert);
				isMountPointMonDisabled = SecurityUtil.isValid(volumeMountStatus) && Boolean.valueOf(volumeMountStatus);
				isNetMapDriveMonDisabled = SecurityUtil.isValid(networkDrivesStatus) && Boolean.valueOf(networkDrivesStatus);
				ignoreDisks = FormatUtil.getIgnoredDisks(ignoredDisk);
				configuredPollCount = SecurityUtil.isValid(configuredPollCount)? configuredPollCount : "0"; 
			}
			StringJoiner diskNames = new StringJoiner(",");
			ArrayList<String> ignoreRemoveDisk = FormatUtil.getIgnoredDisks(DBUtil.getGlobalConfigValue("server.ignore.remove.disk.alert"));
			ArrayList<String> removeAlerts = new ArrayList();
		    HashMap<Integer, String> missedDisks = new HashMap<Integer, String>();
		        HashMap<String, ArrayList<Integer>> otherDiskDetails = HostUtil.getNetworkMappedAndMountPointDrivesId(resourceId);
		        ArrayList<Integer> netMapDriveIds = otherDiskDetails.get("NetworkMapped");
		        ArrayList<Integer> mountPointDriveIds = otherDiskDetails.get("MountPoint");
				try{
		            AMConnectionPool.getInstance();
					String diskQry="select PARENTID,CHILDID,RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='Disk'";
		            rs=AMConnectionPool.executeQueryStmt(diskQry);
					while(rs.next()){
						String resName=rs.getString("RESOURCENAME");	
						int diskID = rs.getInt("CHILDID");
						String diskName="";
						// The disk name is the text after the first ':'. A name without ':' is
						// compared as "".
						if(resName.indexOf(":")!=-1){
							diskName = resName.substring(resName.indexOf(":")+1);
						}
						if(!disks.contains(diskName.trim()) && Integer.parseInt(configuredPollCount) == 0 ) {
							missedDisks.put(diskID, resName);
						} else if(!disks.contains(diskName.trim())) {
							if(!missingDisksPollCount.containsKey(diskID)) {
								AMLog.serverOut("("+resourceId+") :: Disk("+diskName+") is missed.");
								missingDisksPollCount.put(diskID, 1);
							} else {
								int pollCount = (int) missingDisksPollCount.get(diskID);
								pollCount++;
								// Once reached, the stored count is left unchanged, so every later
								// absent poll marks the disk again until it returns.
								if(pollCount >= Integer.parseInt(configuredPollCount)) {
									AMLog.serverOut("("+resourceId+") :: Configured Poll count reached for the Disk("+diskName+")");
									missedDisks.put(diskID, resName);
				            	} else {
				            		AMLog.serverOut("("+resourceId+") :: Poll count for the missed disk("+diskName+") is "+pollCount);
				            		missingDisksPollCount.put(diskID, pollCount);
				            	}
			            	} 
						} else if (disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
			            	AMLog.serverOut("("+resourceId+") :: Disk("+diskName+") has come back.");
			            	missingDisksPollCount.remove(diskID);
			            }
					}			
				}catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
		            AMConnectionPool.closeStatement(rs);
				}
				// Cleared even when the query fails.
				disks.clear();
				// Nothing missed means no deletion, no message and no alert removal.
				if (missedDisks.size() == 0) {
		            return;
		        }
		        AMLog.serverOut("HOSTRESOURCE: DATACOLLECTION: Missed disk for server "+ resourceName + " is " + missedDisks);
		        Iterator<Integer> itr = missedDisks.keySet().iterator();
		        while (itr.hasNext()) {
		        	int diskId = itr.next();String strDiskId = String.valueOf(diskId);String diskName = missedDisks.get(diskId);
		            // Network-mapped and mount-point disks are checked before the general delete
		            // setting. These two branches skip the alert handling below.
		            if ((netMapDriveIds != null && netMapDriveIds.contains(diskId)) && isNetMapDriveMonDisabled) {
		                    DataCollectionControllerUtil.deleteChild(strDiskId);
		                    HostUtil.deleteResourceId(diskName);
		                    continue;
		            } else if ((mountPointDriveIds != null && mountPointDriveIds.contains(diskId)) && isMountPointMonDisabled) {
		                    DataCollectionControllerUtil.deleteChild(strDiskId);
		                    HostUtil.deleteResourceId(diskName);
		                    continue;
		            }	else if(SecurityUtil.isValid(delDisk) && Boolean.valueOf(delDisk)) {
						// Written before the delete so the id is recorded on a managed server.
						writeIntoFile(strDiskId);
		                DataCollectionControllerUtil.deleteChild(String.valueOf(diskId));
		                HostUtil.deleteResourceId(diskName);
	                }
					// Virtual machines and monitors without the removed-disk alert collect neither
					// names nor alert ids.
					if("VirtualMachine".equals(resType) || !showDiskRemovedAlert) {
						 continue;
					}
		            boolean ignore_disk = false;
					// Keeps the text after the first ':' and then after the first '-'. For
					// example, "a:b-c" becomes "c".
					diskName = diskName.substring(diskName.indexOf(":")+1);
					int idx = diskName.indexOf("-");
					if(idx != -1)
					{
						diskName = diskName.substring(idx+1);
					}
					// Ignored disks match by case-insensitive prefix.
					for (Object ignoreDisk : ignoreDisks) {
		                String disk = (String) ignoreDisk;
		                if (diskName.toUpperCase().startsWith(disk.toUpperCase())) {
		                    ignore_disk = true;
		                    break;
		                }
		            }
					// Added even for ignored disks, so their alerts are still cleared.
					removeAlerts.add(strDiskId);
                    if(!ignore_disk) {
                        String ignoreRemoveAlert = diskName;
                        // An entry ending in '*' matches by prefix; any other entry must match the
                        // whole name, ignoring case. For example, "C*" matches "c:".
                        if(ignoreRemoveDisk.stream().anyMatch(s -> s.endsWith("*") ? (ignoreRemoveAlert.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0,s.length()-1))) : s.equalsIgnoreCase(ignoreRemoveAlert))) {
                            continue;
                        }
    			        diskNames.add(diskName);
                    }
				}
			if("VirtualMachine".equals(resType)) {
				return;
			}
			if(showDiskRemovedAlert && SecurityUtil.isValid(diskNames.toString())) {
				// Separates this text from any message already present.
				if(hostErrorMsg.length() > 1) {
					hostErrorMsg.append(" , ");
				}
				hostErrorMsg.append(FormatUtil.getString("am.webclient.server.disk.removed.text", new String[]{diskNames.toString()}));
			}
			StartUtil.printStr("remove Alerts For Disk::::"+removeAlerts);
			HostUtil.removeDiskAlerts(removeAlerts);
		}catch(Exception ex){
			ex.printStackTrace();
		}
					
	}
	
	// On a managed server, appends the deleted resource id to the delete details file.
	private void writeIntoFile(String resourceId){
		if (EnterpriseUtil.isManagedServer()) {
			try{
			File commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			// Creates the file if it is missing, so the first load reads an empty file.
			commands.createNewFile();
			Properties prop = new Properties();
			try {
				prop.load(new FileInputStream(commands));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String id = "";
			if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
				id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey) + ",";
			}
			id = id + resourceId + ",";
			// Drops the trailing comma added above.
			prop.setProperty(EnterpriseUtil.deleteMonitorsKey, id.substring(0, id.length() - 1));
			prop.store(new FileOutputStream(commands), "");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expects a bracketed, comma-separated string. The first two entries are skipped, and each
	 * later entry gives a name and a value split on a tab. If a row has no tab, parsing stops
	 * there, and the rows parsed so far are returned.
	 */
	public List<List<String>> parseFirewallOutput(int resourceId, Object output){
		List<List<String>> parsedOutput = new ArrayList<List<String>>();
		try {
			String[] firewallStatusArr;
			String netFirewallString = output.toString();
			// Removes the first and last characters, the enclosing brackets.
			netFirewallString = netFirewallString.substring(1,(netFirewallString.length() - 1));
			firewallStatusArr = netFirewallString.split(",");
			for(int i = 2 ; i < firewallStatusArr.length ; i++) {
				List<String> currentRowList = new ArrayList<String>();
				String[] currentRowValue = firewallStatusArr[i].split("\t");
				currentRowList.add(currentRowValue[0].trim());
				currentRowList.add(currentRowValue[1].trim());
				parsedOutput.add(currentRowList);
			}
		} catch (Exception e) {
			AMLog.serverErr("HostResourceMonitor | parseFirewallOutput | Exception occured while parsing the output from the firewall script | ResourceID : "+ resourceId +" | "+e.getMessage());
			e.printStackTrace();
		}
		return parsedOutput;
	}
	
	/**
	 * Each adapter row is split on tabs. Empty fields become "-1", and the first two entries are
	 * skipped. A missing script result gives an empty list.
	 */
	public List<List<String>> getNetworkAdapterWMI(Hashtable output){
		List<List<String>> networkAdapterList = new ArrayList<>();
		try {
			Object netAdapterObject =  output.get("NetworkAdapter.vbs");
			String[] NetAdapter = new String[0];
			if(netAdapterObject != null){
				String netAdapterString = netAdapterObject.toString();
				netAdapterString = netAdapterString.replace("[", "");
				netAdapterString = netAdapterString.replace("]", "");
				NetAdapter = netAdapterString.split(",");
			}
			for (int i = 2; i < NetAdapter.length; i++) {
				List<String> temp = new ArrayList<>();
				String[] netinterfaceSplit = NetAdapter[i].split("\t");
				for(int j = 0; j < netinterfaceSplit.length; j++){
					if(netinterfaceSplit[j] == null || netinterfaceSplit[j].equals("")){
						temp.add("-1");
					}else{
						temp.add(HostNetworkInterfaceUtil.removeSpecialChar(netinterfaceSplit[j]).trim());
					}
				}
				String adapterName = temp.get(0);
				networkAdapterList.add(temp);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return networkAdapterList;
	}

	/**
	 * Each row is id, process name, command with backslashes doubled, and match criteria.
	 * "contains" is sent as "-".
	 */
	public Vector getConfiguredProcessForHost(Integer resourceId){
		PreparedStatement ps=null;
		ResultSet rs=null;
    	Vector toreturn= new Vector();
		try
		{
			String processquery="SELECT RESOURCEID,PROCESSNAME,COMMAND,MATCHCRITERIA FROM AM_HOST_PROCESS_INFO WHERE PARENTID=?";
			ps=AMConnectionPool.getPreparedStatement(processquery);
			ps.setInt(1,resourceId);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				Vector v= new Vector();
				v.add(rs.getString("RESOURCEID"));
				v.add(rs.getString("PROCESSNAME"));
				v.add(findReplace(rs.getString("COMMAND"),"\\","\\\\"));
				String matchCriteria = rs.getString("MATCHCRITERIA");
				if(matchCriteria.equalsIgnoreCase("contains"))
				{
					v.add("-");
				}
				else
				{
					v.add(matchCriteria);
				}
				toreturn.add(v);
			}
		}
		catch(Exception  e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return toreturn;
    }

	enum SERVER_MODE {SNMP,WMI,TELNET,SSH,UNKNOWN};
	
	/**
	 * Each row is id, decoded resource name, decoded display name, plus the name OID in SNMP mode.
	 * The inner join leaves out services without an index-mapper row in that mode.
	 */
	public Vector getConfiguredServicesForHost(String resourceId, String mode ,Properties hostprops) {
		Vector serviceList = new Vector();
		ResultSet rs = null;
		PreparedStatement ps=null;
		// Upper-cased so the comparisons with SERVER_MODE names match any case.
		mode=mode.toUpperCase();
	    try {
	    	StringBuffer serviceQuery = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME");
	    	if(SERVER_MODE.SNMP.name().equals(mode)) {
	    		serviceQuery.append(",AM_WINDOWSSERVICE_SNMP_INDEXMAPPER.SERVICENAME_OID");
	    	}
	    	serviceQuery.append(" FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Service'");
	    	if(SERVER_MODE.SNMP.name().equals(mode)) {
	    		serviceQuery.append(" INNER JOIN AM_WINDOWSSERVICE_SNMP_INDEXMAPPER ON AM_WINDOWSSERVICE_SNMP_INDEXMAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID ");
	    	}
	    	serviceQuery.append(" WHERE AM_PARENTCHILDMAPPER.PARENTID=?");
	    	ps = AMConnectionPool.getPreparedStatement(serviceQuery.toString());
	        ps.setLong(1, Long.parseLong(resourceId));
	        rs = AMConnectionPool.executeQuery(ps);
	        while (rs.next()) {
	            Vector v = new Vector();
	            
	            v.add(rs.getString("RESOURCEID"));
	            v.add(FormatUtil.decodeSplCharacters(rs.getString("RESOURCENAME")));
	            v.add(FormatUtil.decodeSplCharacters(rs.getString("DISPLAYNAME")));
	            if(mode!=null&&mode.equalsIgnoreCase("SNMP"))
	            {
	            v.add(rs.getString("SERVICENAME_OID"));
	            }
	            serviceList.add(v);
	        }
	        if(SERVER_MODE.SNMP.name().equals(mode)) {
	        	HostSnmpDataCollector snmpDC = new HostSnmpDataCollector();
	        	snmpDC.updateServiceNameIndexOID(hostprops, serviceList, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	       AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	    return serviceList;
	}
	
	/**
	 * Applies a threshold value of 1 to each configured service found running and 0 to one found
	 * but not running. Services that are not found are only logged.
	 */
	public void checkServicesIsRunning(int hostid,Vector listofservicestocheck,Vector listofservicesrunning,long dcTime){
		// Either list being empty gives no result at all, not a not-running result.
		if(listofservicestocheck.size()==0 || listofservicesrunning.size()==0){
			return;
		}
		AMLog.serverOut("HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicestocheck vector ===> for the resource id ====>"+hostid+" ====>"+listofservicestocheck);
		AMThresholdApplier apply = new AMThresholdApplier();
		for (int i=0;i<listofservicestocheck.size();i++){
			boolean isServiceFound=false;
			Vector servicetocheck=(Vector)listofservicestocheck.get(i);
			String resourceId = (String)servicetocheck.get(0);
			boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceId, 731, dcTime);
			// Services in maintenance or unmanaged get no threshold this poll.
			if(isServiceUnderMaintenance || DataCollectionControllerUtil.isUnManaged(resourceId)){
				continue;
			}
			String sname=((String)servicetocheck.get(1)).trim();
			String displayname=(String)servicetocheck.get(2);
			for(int j=0;j<listofservicesrunning.size();j++){
				Vector servicerunning=(Vector)listofservicesrunning.get(j);
				String runsname=((String)servicerunning.get(0)).trim();
				String runstatus=((String)servicerunning.get(2)).trim();
				// The first running entry with the same name, ignoring case, decides the status.
				if(sname.equalsIgnoreCase(runsname)){				
					AMLog.serverOut("sname :"+sname+"\t"+"runsname:"+runsname+ "\t"+ " Resource id -- "+hostid);
					if(runstatus.equalsIgnoreCase("true")){
						apply.applyThreshold(Integer.parseInt(resourceId),731,1L,dcTime,FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
					}else{
						apply.applyThreshold(Integer.parseInt(resourceId),731,0L,dcTime,FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
					}
				    isServiceFound=true;
					break;
				}
			}		
			if(!isServiceFound){
				AMLog.serverOut("HOSTRESOURCE : checkServicesIsRunning METHOD : the resource id ====>"+hostid+" serviceName :"+sname+" and displayName:"+displayname);
			}
		}	
	} // end of checkServicesIsRunning.

	/**
	 * Checks whether the processes configured for the server are running on it.
	 * 
	 * @param listofprocesstocheck,
	 *            vector of processes defined for the server
	 * @param listofprocessrunning,
	 *            vector of processes which are currently running
	 * @param hostid
	 *            resourceId of the host
	 */
	public void checkProcessIsRunning(Vector listofprocesstocheck,Vector listofprocessrunning,long dcTime,int hostid, int pollint,long scriptExecutionTime, String mode) {
		// Delegates to the full overload, passing dcTime for both time arguments.
		// scriptExecutionTime is not passed on.
		checkProcessIsRunning(listofprocesstocheck,listofprocessrunning,dcTime,"",0.0,hostid,1,mode,null,pollint,dcTime);
	}
}
