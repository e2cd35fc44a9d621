package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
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
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    ArrayList ignoreDisks = FormatUtil.getIgnoredDisks( System.getProperty("IgnoreDisks"));
    // disk resource id -> number of consecutive polls in which the disk was not discovered
    private static Hashtable missingDisksPollCount = new Hashtable();

	/**
	 * Updates Threshold value for Uptime of the resource
	 */
	private void updateThresholdForUptime(final int resourceid, long dcStartTime, final String resourceName, final String osType, final String mode, String uptime){
    	final AMThresholdApplier applythresholduptime = new AMThresholdApplier();				
		try{
			if(uptime == null || uptime.equals("null") || uptime.trim().length() == 0){
				uptime ="0";
			} 
			uptime = uptime.trim().split(":")[0]; //Keep only the part before the first colon
			applythresholduptime.applyThreshold(resourceid, 10008, Integer.parseInt(uptime),dcStartTime);
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("HostResourceMonitor : getCollectedData Method : Resourcename : "+resourceName+" uptime : "+uptime+"for mode :"+mode+" Error message : "+e.getMessage()); 
		}
	}

	/**
	 * Adds the Process monitors under the given host to the cache of resources gone into maintenance.
	 * 
	 * @param resourceid
	 */
	private void addChildResourcesToMaintenanceCache(final int resourceid) {
		ResultSet rs = null;
		String resourceidfromDB = null;

		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID="
							+ resourceid+ " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Process' ");
			while (rs.next()) {
				resourceidfromDB = rs.getString("RESOURCEID");
				if (resourceidfromDB != null && !resourceidfromDB.equals("")) {
					AMAttributesCache.resourcesGoneIntoMaintenance.add(resourceidfromDB);
				}
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} finally {
			if (rs != null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
    

    /**
     * Checks for the disk Object for the present host and associate alerts and monitor details for missing disk.
     *
     * @param disks ArrayList of disks name discovered from remote host
     * @param resourceName Resourcename of the Host
     */
    public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long dcStartTime){
        this.checkForDisk(resourceid, disks, resourceName, dcStartTime, new StringBuffer());
    }

    /**
     * Checks for the disk Object for the present host and associate alerts and monitor details for missing disk.
     *
     * @param disks ArrayList of disks name discovered from remote host
     * @param resourceName Resourcename of the Host
     * @param hostErrorMsg if Disk(Volume,Mount point or Network share point) is not reachable put the error message onto this buffer,
     */
    public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long dcStartTime, final StringBuffer hostErrorMsg){
        this.checkForDisk(resourceid, disks, resourceName, dcStartTime, hostErrorMsg, "");
    }

    /**
     * Checks for the disks Object for the present host and associate alerts and monitor details for missing disk.
     *
     * @param disks ArrayList of disks name discovered from remote host
     * @param resourceName Resourcename of the Host
     * @param hostErrorMsg if Disk(Volume,Mount point or Network share point) is not reachable put the error message onto this buffer,
     * @param resType : type of resource : Host || VirtualMachine
     */
    public void checkForDisk(final int resourceid, final ArrayList disks,
							 final String resourceName, final long dcStartTime,
							 final StringBuffer hostErrorMsg, final String resType) {
        try{
            ResultSet rs = null;
            
            boolean isNetMapDriveMonDisabled = false;
            boolean isMountPointMonDisabled = false;
            String delDisk = AMAutomaticPortChanger.getHostDiskDel();
            final String monitoringType = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
            if(monitoringType != null && (!monitoringType.contains("NETWORK"))){
				isNetMapDriveMonDisabled = true;
			}
            if(monitoringType != null && (!monitoringType.contains("MOUNT"))){
                isMountPointMonDisabled = true;
			}				
		    final ArrayList<String> removeAlerts = new ArrayList<>();
            final HashMap<Integer, String> missedDisks = new HashMap<>();
            HashMap<String,ArrayList<Integer>> otherDiskDetails = HostUtil.getNetworkMappedAndMountPointDrivesId(resourceid);
			ArrayList<Integer> netMapDriveIds = otherDiskDetails.get("NetworkMapped");
			ArrayList<Integer> mountPointDriveIds = otherDiskDetails.get("MountPoint");
            try{
                AMConnectionPool.getInstance();
                final String diskQry = "select PARENTID,CHILDID,RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="
                        + resourceid
                        + " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='Disk'";
                rs = AMConnectionPool.executeQueryStmt(diskQry);
                String configuredPollCount = DBUtil.getServerConfigValue("am.host.disk.delete.consecutivePollingCount");
                configuredPollCount =  (configuredPollCount==null || configuredPollCount.trim().length()==0) ? "0" : configuredPollCount;
                while(rs.next()){
                    final String resName = rs.getString("RESOURCENAME");
                    final int diskID = rs.getInt("CHILDID");
                    String diskName = "";
                    if(resName.indexOf(":")!=-1){
                        diskName = resName.substring(resName.indexOf(":")+1);
                    }
                    if(!disks.contains(diskName.trim()) && (Integer.parseInt(configuredPollCount)==0)){
                        //No consecutive poll count configured, so the disk is missed at once.
                        missedDisks.put(diskID,resName);
                        continue;
                    }
                    if(!disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
                        int pollCount = (Integer) missingDisksPollCount.get(diskID);
                        pollCount++;
                        if(pollCount>=Integer.parseInt(configuredPollCount)){
                            AMLog.debug("("+resourceid+") :: Configured Poll count reached for the Disk("+diskName+")");
                            missedDisks.put(diskID,resName);
                            continue;
                        }
                        AMLog.debug("("+resourceid+") :: Poll count for the missed disk("+diskName+") is "+pollCount);
                        missingDisksPollCount.put(diskID,pollCount);
                        continue;
                    }
                    if(!disks.contains(diskName.trim()) && !missingDisksPollCount.containsKey(diskID)){
                        AMLog.debug("("+resourceid+") :: Disk("+diskName+") is missed.");
                        missingDisksPollCount.put(diskID,1);
                        continue;
                    }
                    if(disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
                        AMLog.debug("("+resourceid+") :: Disk("+diskName+") has come back.");
                        missingDisksPollCount.remove(diskID);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
            disks.clear();
            if(missedDisks.size()==0){
                //All the configured disks are discovered.
                return;
            }
            AMLog.debug("HOSTRESOURCE: DATACOLLECTION: Missed disk for server "+resourceName+" is "+missedDisks);
            if(hostErrorMsg.length()>1){
                hostErrorMsg.append(" , ");
            }
            boolean showDiskRemovedAlert = HostUtil.showAlertInError("DISK_REMOVED_ALERT");
            String diskNames = "";
            Iterator<Integer> itr = missedDisks.keySet().iterator();
            while(itr.hasNext()){
                int diskId = itr.next();
                String strDiskId = String.valueOf(diskId);
                String diskName = missedDisks.get(diskId);
                // Network mapped drives and mount points whose monitoring is disabled are deleted without any alert.
                if(netMapDriveIds != null && netMapDriveIds.contains(diskId) && isNetMapDriveMonDisabled){
					DataCollectionControllerUtil.deleteChild(strDiskId);
					HostUtil.deleteResourceId(diskName);
                } else if(mountPointDriveIds != null && mountPointDriveIds.contains(diskId) && isMountPointMonDisabled){
					DataCollectionControllerUtil.deleteChild(strDiskId);
					HostUtil.deleteResourceId(diskName);
                } else {
                	if(delDisk.equals("true")){
					    writeIntoFile(strDiskId);
	 					DataCollectionControllerUtil.deleteChild(String.valueOf(diskId));
						HostUtil.deleteResourceId(diskName);
	 				}
					if("VirtualMachine".equals(resType) || !showDiskRemovedAlert){
						continue;
					}
					boolean ignore_disk = false;
					diskName = diskName.substring(diskName.indexOf(":")+1);
					int idx = diskName.indexOf("-");
					if(idx!=-1){
					    diskName = diskName.substring(idx+1);
					}
					for (int i = 0; i < ignoreDisks.size(); i++) {
						final String disk = (String) ignoreDisks.get(i);
						if(diskName.toUpperCase().startsWith(disk.toUpperCase())){
							ignore_disk=true;
							AMLog.debug("HostResourceMonitor ::  RESOURCENAME :: "+resourceName+"  RESOURCEID :: "+resourceid+" :: Ignoring Disk from ShowDiskRemovedAlert :: "+diskName+" because it starts with disk : "+disk);
							break;
						}
					}
					removeAlerts.add(strDiskId);
					if(!ignore_disk){
					    if(diskNames!=null && !("".equals(diskNames))){
					        diskNames += (" , "+diskName);
					    } else{
							diskNames = diskName;
					    }
					}
                }
            }
            if("VirtualMachine".equals(resType)){
                //We need not proceed for the below code for VirtualMachine
                return;
            }
            if(showDiskRemovedAlert && !("".equals(diskNames))){
                hostErrorMsg.append(FormatUtil.getString("am.webclient.server.disk.removed.text",new String[]{diskNames}));
            }
			StartUtil.printStr("remove Alerts For Disk::::"+removeAlerts);
			HostUtil.removeDiskAlerts(removeAlerts);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void writeIntoFile(String resourceid) {
        if(EnterpriseUtil.isManagedServer()){
            try{
                File commands = new File(EnterpriseUtil.deleteDetailsFilePath);
                commands.createNewFile();
                Properties prop =  new Properties();
                try {
                    prop.load(new FileInputStream(commands));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String id = "";
				if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey)){
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey)+",";
				}
                id += resourceid+",";
                prop.setProperty(EnterpriseUtil.deleteMonitorsKey,id.substring(0,id.length()-1));
                prop.store( new FileOutputStream(commands), "");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

  	
	/**
	* Used to parse the output from windows network interface vbscript
	* @param output output obtained from the vbscripts (here: the vbscript named NetworkInterface.vbs).
	* @return returns vector containing the values of the non-loopback network interfaces on the machine.
	*/
	public Vector getNetworkInterfaceWMI(Hashtable output){
		Vector networkinterfaceVector = new Vector();
		try{
			Object netinterfaceObject = output.get("NetworkInterface.vbs");
			String netinterfaceString = netinterfaceObject.toString();
			netinterfaceString = netinterfaceString.replace("[","");
			netinterfaceString = netinterfaceString.replace("]","");
			String[] NetInterface = netinterfaceString.split(",");
			for(int i =2;i < NetInterface.length;i++){
				ArrayList temp = new ArrayList();
				String[] netinterfaceSplit  = NetInterface[i].split("\t");
				for(int j =0;j < netinterfaceSplit.length;j++){
					if((netinterfaceSplit[j] != null) && (!netinterfaceSplit[j].equals(""))){
						temp.add(removeSpecialChar(netinterfaceSplit[j]));
					}else{
						temp.add("-1");
					}
				}
				temp.add("1"); //to identify if its wmi based
				String interfaceName = (String)temp.get(0);
				if(interfaceName.contains("Loopback") || interfaceName.contains("loopback")){
					continue;
				}
				networkinterfaceVector.add(temp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return networkinterfaceVector;
	}
	
	/**
	 * <code>parseFirewallOutput</code> method parses the Firewall script output and returns the
	 * data as a {@link List} of {@link List}'s.
	 * <p>Each of the inner list will contain a {@link String} type of values in the following order - 
	 * Firewall Name, Firewall Status.
	 * @param resourceId resourceid of the Host, used for logging
	 * @param output output of the firewall script
	 * @return the parsed rows
	 */
	public List<List<String>> parseFirewallOutput(final int resourceId, final Object output){
		
		List<List<String>> parsedOutput = new ArrayList<List<String>>();
		try{
			String netFirewallString = output.toString();
			netFirewallString = netFirewallString.substring(1, netFirewallString.length() - 1);
			String[] firewallStatusArr = netFirewallString.split(",");
			for(int i = 2; i < firewallStatusArr.length; i++){
				List<String> currentRowList = new ArrayList<String>();
				String[] currentRowValue = firewallStatusArr[i].split("\t");
				currentRowList.add(currentRowValue[0].trim());
				currentRowList.add(currentRowValue[1].trim());
				parsedOutput.add(currentRowList);
			}
		}
		catch (Exception e) {
			AMLog.debug("HostResourceMonitor | parseFirewallOutput | Exception occured while parsing the output from the firewall script | ResourceID : "+resourceId+" | "+e.getMessage());
			e.printStackTrace();
		}
		return parsedOutput;
	}
	
	
	/**
	* Used to parse the output from windows network adapter vbscript
	* @param output output obtained from the vbscripts (here: the vbscript named NetworkAdapter.vbs).
	* @return returns list containing the values of the network adapters on the machine.
	*/
	public List<List<String>> getNetworkAdapterWMI(Hashtable output) {
		List<List<String>> networkAdapterList = new ArrayList<List<String>>();
		try{
			Object netAdapterObject = output.get("NetworkAdapter.vbs");
			String netAdapterString = netAdapterObject.toString();
			netAdapterString = netAdapterString.replace("[","");
			netAdapterString = netAdapterString.replace("]","");
			String[] NetAdapter = netAdapterString.split(",");
			for(int i =2;i < NetAdapter.length;i++){
				List<String> temp = new ArrayList<String>();
				String[] netinterfaceSplit  = NetAdapter[i].split("\t");
				for(int j =0;j < netinterfaceSplit.length;j++){
					if((netinterfaceSplit[j] != null) && (!netinterfaceSplit[j].equals(""))){
						temp.add(removeSpecialChar(netinterfaceSplit[j]).trim());
					}else{
						temp.add("-1");
					}
				}
				String adapterName = (String)temp.get(0);
				networkAdapterList.add(temp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return networkAdapterList;
	}
	
	
	private static String removeSpecialChar(String tempStr) {
		char temp;
		StringBuffer sbf = new StringBuffer();
		try{
			for (int j = 0; j < tempStr.length(); j++) {
				temp = tempStr.charAt(j);
				if (temp != '\'') {
					if(((tempStr.charAt(j) >= (char)'\u0000')&&(tempStr.charAt(j) <= (char)'\u001f'))||
							(((tempStr.charAt(j) >= (char)'\u00a1')&&(tempStr.charAt(j) <= (char)'\u00ff')))){
						break;
					}
					sbf.append(tempStr.charAt(j));
				}else{
					sbf.append(" ");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return sbf.toString();
	}

	/**
	 * Returns the Processes Configured for Host Monitor specified by ResourceId.
	 * @param resourceid
	 * @return Vector of Process monitors configured.
	 */
	public Vector getConfiguredProcessForHost(String resourceid) {
		ResultSet rs = null;
		try{
			AMConnectionPool.getInstance();
			String processquery = "select RESOURCEID,PROCESSNAME,COMMAND,MATCHCRITERIA from AM_HOST_PROCESS_INFO where PARENTID="
					+ Long.parseLong(resourceid);
			Vector toreturn = new Vector();
			rs = AMConnectionPool.executeQueryStmt(processquery);
			while (rs.next()) {
				Vector v = new Vector();
				v.add(rs.getString("RESOURCEID"));
				v.add(rs.getString("PROCESSNAME"));
				v.add(findReplace(rs.getString("COMMAND"),"\\","\\\\"));
				String matchCriteria = rs.getString("MATCHCRITERIA");
				if(matchCriteria.equalsIgnoreCase("contains")){
					matchCriteria = "-";//"contains" is passed on as "-"
				}
				v.add(matchCriteria);
				toreturn.add(v);
			}
			return toreturn;
		}catch(Exception e){
			e.printStackTrace();
			return new Vector();
		}finally{
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception rsexc){
				rsexc.printStackTrace();
			}
		}
	}
    	
	/**
	 * Return the List of Services configured for WindowsHost monitor.
	 * @param resourceid
	 * @return
	 */
	public Vector getConfiguredServicesForHost(String resourceid, String mode, Properties hostProps) {
		Vector serviceList = new Vector();
		ResultSet rs=null;
		PreparedStatement ps = null;
		try{
			AMConnectionPool.getInstance();
			StringBuffer serviceQuery = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME");
			if(mode != null && mode.equalsIgnoreCase("SNMP")){
				serviceQuery.append(",AM_WINDOWSSERVICE_SNMP_INDEXMAPPER.SERVICENAME_OID");
			}
			serviceQuery.append(" FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Service'");
			if(mode != null && mode.equalsIgnoreCase("SNMP")){
				serviceQuery.append(" INNER JOIN AM_WINDOWSSERVICE_SNMP_INDEXMAPPER ON AM_WINDOWSSERVICE_SNMP_INDEXMAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID ");
			}
			serviceQuery.append(" WHERE AM_PARENTCHILDMAPPER.PARENTID=?");
			ps = AMConnectionPool.getPreparedStatement(serviceQuery.toString());
			ps.setLong(1, Long.parseLong(resourceid));
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				Vector v = new Vector();
				v.add(rs.getString("RESOURCEID"));
				v.add(FormatUtil.decodeSplCharacters(rs.getString("RESOURCENAME")));
				v.add(FormatUtil.decodeSplCharacters(rs.getString("DISPLAYNAME")));
				if(mode != null && mode.equalsIgnoreCase("SNMP")){
					v.add(rs.getString("SERVICENAME_OID"));
				}
				serviceList.add(v);
			}
			if(mode != null && mode.equalsIgnoreCase("SNMP")){
				HostSnmpDataCollector snmpDC = new HostSnmpDataCollector();
				snmpDC.updateServiceNameIndexOID(hostProps, serviceList, false);		
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return serviceList;
	}
  
	/**
	 * Checks for the services up or down and sets the status accordingly. Also applies threshold and fires alerts as per the service status.
	 * @param hostid resourceid of the Host
	 * @param listofservicestocheck services configured for the given host
	 * @param listofservicesrunning services currently running on the machine
	 * @param dcTime Data Collection Time
	 */
	public void checkServicesIsRunning(final int hostid, final Vector listofservicestocheck, final Vector listofservicesrunning, final long dcTime) {

		AMLog.info("HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicestocheck vector===>for the resource id ====>"+hostid+" ====>"+listofservicestocheck+" listofservicesrunning:"+listofservicesrunning);
		if(listofservicestocheck.size() ==0 || listofservicesrunning.size() ==0) return;
		AMThresholdApplier apply= new AMThresholdApplier();
		for (int i = 0; i < listofservicestocheck.size(); i++) {
			Vector servicetocheck = (Vector) listofservicestocheck.get(i);
			String resourceid = (String) servicetocheck.get(0);
			boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);
			if (!isServiceUnderMaintenance && !DataCollectionControllerUtil.isUnManaged(resourceid)) {
				String sname = ((String) servicetocheck.get(1)).trim();
				String displayname = (String) servicetocheck.get(2);
				boolean running = false;//indicates whether the service has status as running
				String insertquery = null;
				String insert1     = null;
				String insert2     = null;
				for (int j = 0; j < listofservicesrunning.size(); j++) {
					Vector servicerunning = (Vector) listofservicesrunning.get(j);
					String runsname = ((String) servicerunning.get(0)).trim();
					String runstatus = ((String) servicerunning.get(2)).trim();
					AMLog.info("sname :" + sname + "\t" + "runsname:" + runsname + "\t Resource id -- " + hostid);
					if (sname.equalsIgnoreCase(runsname)) {
						if (runstatus.equalsIgnoreCase("true")) {
							running = true;
							break;
						}
					}
				}
				if(running){
					apply.applyThreshold(Integer.parseInt(resourceid),731,1L,dcTime,FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
				}else{
					apply.applyThreshold(Integer.parseInt(resourceid),731,0L,dcTime,FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
				}
			}
		}
	}
    
	/**
	 * Checks for the processes up or down and sets the status accordingly. Also applies threshold and fires alerts as per the process status.
	 * @param listofprocesstocheck processes configured on the given host
	 * @param listofprocessrunning processes currently running on the machine
	 * @param dcTime Data Collection Time
	 * @param hostid resourceid of the Host
	 * @param pollint polling interval
	 * @param scriptExecutionTime time taken to run the script remotely
	 */
    public void checkProcessIsRunning(Vector listofprocesstocheck, Vector listofprocessrunning, long dcTime, int hostid,int pollint, long scriptExecutionTime){
    	checkProcessIsRunning( listofprocesstocheck,  listofprocessrunning,  dcTime,  "", (double)0,  hostid,  1,  "",  null, pollint, dcTime);
    }

	/**
	 * Checks for the processes up or down and sets the status accordingly. Also applies threshold and fires alerts as per the process status.
	 * @param listofprocesstocheck processes configured on the given host
	 * @param listofprocessrunning processes currently running on the machine
	 * @param dcTime Data Collection Time
	 * @param hostid resourceid of the Host
	 * @param pollint polling interval
	 * @param scriptExecutionTime time taken to run the script remotely
	 */
 	public void checkProcessIsRunning(Vector listofprocesstocheck, Vector listofprocessrunning, long dcTime, int hostid,int pollint, long scriptExecutionTime, String mode){
	    checkProcessIsRunning( listofprocesstocheck,  listofprocessrunning,  dcTime,  "", (double)0,  hostid,  1,  mode,  null, pollint, dcTime);
	}

}
