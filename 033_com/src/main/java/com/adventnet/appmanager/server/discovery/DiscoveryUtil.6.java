package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryUtil  {

    static Map<Long, List<Scheduler>> schedulerMap = new HashMap<Long, List<Scheduler>>();

     public Map getDiscoveredDevicesDetailsFromDB(String discoveryId, String orderBy){
        // orderBy is concatenated into the SQL text, so only "asc" or "desc" (any case, padded) is
        // accepted. Anything else returns null, and a null orderBy throws.
        if(!(orderBy.trim().equalsIgnoreCase("asc") || orderBy.trim().equalsIgnoreCase("desc"))){
            return null;
        }
        orderBy = orderBy.trim().equalsIgnoreCase("asc") ? "ASC" : "DESC";
        Map toReturn = new HashMap();
        Map<String, String> resIdMap = new HashMap<String, String>();
        Map<String,List> esxVsVMMap = new HashMap<String,List>();
        List esxDetailsList = null;
        Map<String,String> vmVsParentMap = new HashMap<String,String>();
        Map<String, List> devicesMap = new LinkedHashMap<String, List>();
        List<String> servicesList = new ArrayList<String>();
        Set<String> resourceIdSet = new HashSet<String>();
        Map<String,Date> modTimeMap = new HashMap<String,Date>();
        String query = null;
        ResultSet rs = null;
        String discoveryName = "";
        String discoveryType = "";
        String discoveryCateg = "";
        int count = 0;
        int devsAdded = 0;
        // This parse runs outside every try block, so a non-numeric discoveryId throws
        // NumberFormatException to the caller.
        Map<String, String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryId));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");
        PreparedStatement ps = null;
        try{
            // If the JSON lacks discoveryType or discoveryCateg, both query branches are skipped.
            // devicesMap then stays empty and the services count query never runs.
            JSONObject discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            if("virtual".equalsIgnoreCase(discoveryType)){//this block is executed only if the discovery is Virtual
                Map<String,List<String>> parentVsChild = new HashMap<String,List<String>>();
                String esxImgPath = Constants.getImagesForServers("'VIR'").getProperty("VMWare ESX/ESXi");
                Map<String, List> discoveredDevicesMap = new HashMap<String, List>();
                try{
                    // MSSQL has no COALESCE in this form here, so ISNULL is used instead. Both
                    // versions turn a missing join value into the sentinel 'none' tested below.
                    if(DBQueryUtil.isMssql())
                    {
                        query = "select ddi.IPADDRESS,ISNULL(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,ISNULL(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH,ddi.MODTIME from DISCOVEREDDEVICESINFO ddi left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID  where ddi.DISCOVERYID = ? ORDER BY ddi.MODTIME "+orderBy;
                    }
                    else{
                        query = "select ddi.IPADDRESS,COALESCE(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,COALESCE(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH,ddi.MODTIME from DISCOVEREDDEVICESINFO ddi left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID  where ddi.DISCOVERYID = ? ORDER BY ddi.MODTIME "+orderBy;
                    }
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1,Long.parseLong(discoveryId));
                    rs = ps.executeQuery();

                    while(rs.next()){
                        String ipAddress = rs.getString("IPADDRESS");
                        String childIpAddress = rs.getString("CHILDVMS");
                        String deviceName = rs.getString("DEVICENAME");
                        // getInt returns 0 for a NULL SERVICE_RESID, so devices without a service
                        // are recorded with resource id "0".
                        int service_ResId = rs.getInt("SERVICE_RESID");
                        String serviceName = rs.getString("SERVICENAME");
                        String imagePath = rs.getString("IMAGEPATH");
                        Calendar cal = Calendar.getInstance();
                        // MODTIME is stored as epoch milliseconds in text form. A non-numeric
                        // value aborts the whole loop through the catch below.
                        cal.setTimeInMillis(Long.parseLong(rs.getString("MODTIME")));
                        // Keyed by device name, so with the MODTIME ordering the last row per name
                        // decides the stored time.
                        modTimeMap.put(deviceName, cal.getTime());
                        // A row counts as an ESX host when its service is "VirtualMachine" or its
                        // image matches the ESX image. The host list layout is [image, name,
                        // "false", VM-services map]. getElementsForTableView reads index 2 as the
                        // isNew flag and index 3 as the VM map.
                        if("VirtualMachine".equalsIgnoreCase(serviceName) || imagePath.equalsIgnoreCase(esxImgPath)){
                            // The host list is rebuilt on every joined row for that host, so the
                            // last row's empty map is what remains. Host-to-VM links survive only
                            // in vmVsParentMap.
                            esxDetailsList = new ArrayList();
                            resIdMap.put(deviceName, String.valueOf(service_ResId));
                            esxDetailsList.add(imagePath);
                            esxDetailsList.add(deviceName);
                            esxDetailsList.add("false");
                            Map<String,List<String>> vmVsServicesMap = new HashMap<String,List<String>>();
                            esxDetailsList.add(vmVsServicesMap);
                            esxVsVMMap.put(deviceName, esxDetailsList);
                            // A 'none' child means the join found no VM device. devsAdded counts
                            // matching rows, not distinct child addresses.
                            if(!"none".equalsIgnoreCase(childIpAddress)){
                                vmVsParentMap.put(childIpAddress, deviceName);
                                devsAdded++;
                            }
                            continue;
                        }
                        // Rows that are not hosts are grouped by IP address. The first row creates
                        // [image, name, services...] and later rows for the same IP only append
                        // their service name.
                        if(parentVsChild.get(ipAddress) != null){
                            List<String> childList = parentVsChild.get(ipAddress);
                            if(!"none".equalsIgnoreCase(serviceName)) {
                                childList.add(serviceName);
                            }
                            continue;
                        }

                        resIdMap.put(deviceName, String.valueOf(service_ResId));
                        List<String> childList = new ArrayList<String>();
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)) {
                            childList.add(serviceName);
                        }
                        parentVsChild.put(ipAddress, childList);
                    }

                    AMLog.logDiscoveryInfo("VCenter Discovery esxVsVMMap "+esxVsVMMap);
                    AMLog.logDiscoveryInfo("VCenter Discovery vmVsParentMap "+vmVsParentMap);
                    AMLog.logDiscoveryInfo("VCenter Discovery devicesMap "+parentVsChild);

                    // The grouped host map replaces devicesMap. The cast is unchecked, and
                    // whatever getEsxVmServicesMap returns becomes the devicesMap result.
                    esxVsVMMap = (Map<String, List>)getEsxVmServicesMap(vmVsParentMap, esxVsVMMap, parentVsChild);
                    devicesMap = esxVsVMMap;
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
                }
            }
            else{
                try{
                    if(DBQueryUtil.isMssql())
                    {
                        query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,ISNULL(s.SERVICENAME,'none') as SERVICENAME,d.MODTIME  from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID=? ORDER BY d.MODTIME "+orderBy;
                    }
                    else{
                        query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,COALESCE(s.SERVICENAME,'none') as SERVICENAME,d.MODTIME  from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID=? ORDER BY d.MODTIME "+orderBy;
                    }
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1,Long.parseLong(discoveryId));
                    rs = ps.executeQuery();
                    while(rs.next()){
                        String deviceName = rs.getString("DEVICENAME");
                        String imagePath = rs.getString("IMAGEPATH");
                        String ipAddress = rs.getString("IPADDRESS");
                        String serviceName = rs.getString("SERVICENAME");
                        int resourceId = rs.getInt("RESOURCEID");
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(Long.parseLong(rs.getString("MODTIME")));
                        modTimeMap.put(deviceName, cal.getTime());
                        // LinkedHashMap keeps the MODTIME order of each IP's first row, which the
                        // table view relies on for sorting.
                        if(devicesMap.get(ipAddress) != null){
                            List<String> childList = devicesMap.get(ipAddress);
                            if(!"none".equalsIgnoreCase(serviceName)){
                                childList.add(serviceName);
                            }
                            continue;
                        }
                        List<String> childList = new ArrayList<String>();
                        resIdMap.put(deviceName, String.valueOf(resourceId));
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                        devicesMap.put(ipAddress,childList);
                    }
                    // In this branch the count is the number of distinct IP addresses.
                    devsAdded = devicesMap.size();
                    AMLog.logDiscoveryInfo("DiscoveryUtil :: discoveredDeviecsMapppp:::"+devicesMap);
                    // servicesList is still empty at this point because it is only filled by the
                    // count query below.
                    AMLog.logDiscoveryInfo("DiscoveryUtil :: ServicesList::"+servicesList);
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // The totals query leaves out 'none' devices and "VirtualMachine" entries.
        // applicationCount is the sum of the per-service counts.
        if(!devicesMap.isEmpty()){
            try{
                ps = AMConnectionPool.getPreparedStatement("select SERVICENAME,COUNT(*) as count from DISCOVEREDSERVICESINFO services join DISCOVEREDDEVICESINFO devices on devices.IPADDRESS=services.IPADDRESS and devices.DISCOVERYID=services.DISCOVERYID where services.DISCOVERYID=? and devices.DEVICENAME!='none' and services.SERVICENAME!='VirtualMachine' group by SERVICENAME");
                ps.setLong(1, Long.parseLong(discoveryId));
                rs = ps.executeQuery();
                while(rs.next()){
                    servicesList.add(rs.getString("SERVICENAME"));
                    count = count + rs.getInt("count");
                }
                AMLog.logDiscoveryInfo("Services Count:"+count+" for discovery :"+discoveryId);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }
        toReturn.put("devicesMap", devicesMap);
        toReturn.put("servicesList", servicesList);
        toReturn.put("applicationCount", count);
        toReturn.put("discoveryName", discoveryName);
        toReturn.put("discoveryType", discoveryType);
        toReturn.put("resIdMap", resIdMap);
        toReturn.put("discoveryCateg",discoveryCateg);
        toReturn.put("devsAdded", devsAdded);
        toReturn.put("modTimeMap", modTimeMap);
        return toReturn;
    }

    /**
     * schedulerMap is static, so it is shared across all instances. putAll replaces any existing
     * list for the same discovery id.
     */
    public void setSchedulersForDiscoveryId(Map<Long, List<Scheduler>> scheduleMap){

        schedulerMap.putAll(scheduleMap);
        AMLog.logDiscoveryInfo("Scheduler Map in DiscoveryUtil:"+ schedulerMap);
    }

    /**
     * Schedulers are stopped one at a time, and a failing stopThis() does not block the rest. The
     * entry is removed only after the loop, and a null list leaves it in place.
     */
    public void stopSchedulers(long discoveryID){
        if(schedulerMap.containsKey(discoveryID)){
            List<Scheduler> schedulerList = schedulerMap.get(discoveryID);
            try{
                int schedulerListSize = schedulerList.size();
                AMLog.logDiscoveryInfo("Scheduler size:"+schedulerListSize + " DiscoveryId:"+discoveryID+" SchedulerMap is: "+schedulerMap);
                for (int i = 0; i < schedulerListSize; i++) {
                    Scheduler scheduler = (Scheduler)schedulerList.get(i);
                    AMLog.logDiscoveryInfo("Running Scheduler for this discoveryId "+discoveryID+" is: "+scheduler);
                    try{
                    		scheduler.stopThis();
                    		AMLog.logDiscoveryInfo("Scheduler stopped for this discoveryId "+discoveryID+" SchedulerMap is: "+schedulerMap);
                    }catch (Exception e) {
                    		e.printStackTrace();
                    }
                }
            	schedulerMap.remove(discoveryID);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    
    /**
     * This only forgets the schedulers; it never calls stopThis() on them.
     */
    public void clearSchedulersForDiscoveryId(long discoveryID){
    	AMLog.logDiscoveryInfo("schedulerMap (in clearSchedulersForDiscoveryId) for this discoveryId "+discoveryID+"  is:"+ schedulerMap);
        if(schedulerMap.containsKey(discoveryID)){
        	schedulerMap.remove(discoveryID);
        	AMLog.logDiscoveryInfo("Scheduler removed for this discoveryId "+discoveryID+" schedulerMap is:"+schedulerMap);
        	}
    }

    /**
     * Each value list is laid out as [image path, device name, optional isNew flag, service
     * names...]. The flag is present only when neither fromUIViewIcon is "true" nor discoveryCateg
     * is "discovery". Both argMap keys must be present, because toString() is called on them.
     */
    public Map getElementsForTableView(Map argMap){
		Map toReturn = new HashMap();
		Map<String, List<String>> discoveredDevicesMap = new HashMap<String, List<String>>();

		if(!"virtual".equalsIgnoreCase((String)argMap.get("discoveryType")))
		{
			List<String> servicesList = (List<String>)argMap.get("servicesList");
			String devsAdded = "";
			discoveredDevicesMap = (Map<String, List<String>>)argMap.get("discoveredDevicesMap");
			LinkedHashMap masterMap = new LinkedHashMap();
			Map<String, Map<String, String>> devDetailsMap = new HashMap<String, Map<String, String>>();
			Map<String, String> detailsMap = new HashMap<String, String>();
			List<String> deviceServicesList = null;
			List<String> tableHeaders =new ArrayList<String>();
			List<String> columnElements = new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			String header = "";
			if(servicesList != null && servicesList.size() > 0){
				for(int j=0;j<servicesList.size();j++){
					// An empty service name gets the localized "service configured" header
					// instead.
					header = servicesList.get(j).length() > 0 ? servicesList.get(j) : FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}

			AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
			if(discoveredDevicesMap != null && discoveredDevicesMap.size() > 0){

				for (Entry<String, List<String>> entry : discoveredDevicesMap.entrySet()) {
					columnElements = new ArrayList<String>();
					detailsMap = new HashMap<String, String>();
					String key = entry.getKey();
					List<String> deviceServicesList1 = entry.getValue();
					String imgPath = (String)deviceServicesList1.get(0);
					String devName = (String)deviceServicesList1.get(1);
					Object isNew = "";
					// Worked example: [img, host, "true", "MySQL", "Tomcat"] gives 5 - 2 = 3, and
					// subtracting 1 for the flag gives 2 services.
					int servicesCount = deviceServicesList1.size() - 2;
					detailsMap.put("isNew", "none");
					if("true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) || "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
						if(!"true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) && "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
							servicesCount--;
						}
					}else{
						isNew = deviceServicesList1.get(2);
						servicesCount =servicesCount-1;
						if("true".equalsIgnoreCase(isNew+"")){
							detailsMap.put("isNew", "inline");
						}
					}
					// Clamped at zero, so a list holding only the image and name never shows a
					// negative count.
					servicesCount = servicesCount > 0 ? servicesCount : 0;
					if(servicesList != null && servicesList.size() > 0){

						for(int j=0;j<servicesList.size();j++){
							// contains() checks the whole list, including the image path and
							// device name slots, against the trimmed header name. Cells stay
							// aligned with tableHeaders after the hostname column.
							if(deviceServicesList1.contains(servicesList.get(j).trim())){
								columnElements.add("YES");
							}else{
								columnElements.add("--");
							}
						}
						// Keyed by device name, so two entries with the same name collapse into
						// one row.
						masterMap.put(devName, columnElements);
					}else{
						columnElements.add("--");
						masterMap.put(devName, columnElements);
					}
					detailsMap.put("imgPath", imgPath);
					detailsMap.put("servicesCount", String.valueOf(servicesCount));
					detailsMap.put("colspan", "0");
					devDetailsMap.put(devName, detailsMap);
				}
			}
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("tableElements", masterMap);
			// devsAdded is never assigned in this method, so the result is always "".
			toReturn.put("noOfAddedDevices", devsAdded);
			toReturn.put("imgMap", devDetailsMap);
		}
		else
		{
			Map<String, List> esxVMMap = new HashMap<String, List>();
			esxVMMap = (Map<String, List>)argMap.get("discoveredDevicesMap");
			List<String> servicesList = (List<String>)argMap.get("servicesList");
			String devsAdded = "";
			List<String> tableHeaders =new ArrayList<String>();
			List<String> columnElements = new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			String header ="";
			if(servicesList != null && servicesList.size() > 0){
				for(int j=0;j<servicesList.size();j++){
					header = servicesList.get(j).length() > 0 ? servicesList.get(j) : FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}
			AMLog.logDiscoveryInfo("esxVMMap==>>"+esxVMMap);
			LinkedHashMap masterMap = new LinkedHashMap();
			List<String> deviceServicesList = null;
			Map<String, String> detailsMap = null;
			Map<String, Map<String, String>> devDetailsMap = new HashMap<String, Map<String, String>>();
			// Unlike the other branch, a missing discoveredDevicesMap here throws
			// NullPointerException.
			for (Entry<String, List> esxEntry : esxVMMap.entrySet()) {//each entry is an esx host with its VMs
				columnElements = new ArrayList<String>();
				String esxName = esxEntry.getKey();
				List esxDetails = (List)esxEntry.getValue();
				String esxImgPath = (String)esxDetails.get(0);
				String deviceName = (String)esxDetails.get(1);
				String isNewEsxHost = (String)esxDetails.get(2);
				detailsMap = new HashMap<String, String>();
				detailsMap.put("isNew", "none");
				detailsMap.put("imgPath", esxImgPath);
				// The host row spans two columns and has no service cells, so its columnElements
				// stay empty.
				detailsMap.put("colspan", "2");
				detailsMap.put("type", "esx");
				// Host rows get the new-device marker only when neither fromUIViewIcon nor the
				// discovery category applies, the same rule used for VM rows.
				if(!("true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) || "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString()))){
					
					if("true".equalsIgnoreCase(isNewEsxHost+"")){
						detailsMap.put("isNew", "inline");
					}
				}
				devDetailsMap.put(deviceName, detailsMap);
				// The host is inserted before its VMs, so in the ordered masterMap each host's VMs
				// follow it.
				masterMap.put(deviceName, columnElements);

				//collect the VMs info for this esx
				discoveredDevicesMap = (Map<String, List<String>>)esxDetails.get(3);
				AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
				if(discoveredDevicesMap != null && discoveredDevicesMap.size() > 0){
					for(Entry<String, List<String>> entry : discoveredDevicesMap.entrySet()) {
						columnElements = new ArrayList<String>();
						detailsMap = new HashMap<String, String>();
						String key = entry.getKey();
						List<String> deviceServicesList1 = entry.getValue();
						String imgPath = (String)deviceServicesList1.get(0);
						String devName = (String)deviceServicesList1.get(1);
						Object isNew = "";
						detailsMap.put("isNew", "none");
						int servicesCount = deviceServicesList1.size() - 2;
						if("true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) || "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
							if(!"true".equalsIgnoreCase((argMap.get("fromUIViewIcon")).toString()) && "discovery".equalsIgnoreCase((argMap.get("discoveryCateg")).toString())){
								servicesCount--;
							}
						}else{
							isNew = deviceServicesList1.get(2);
							servicesCount =servicesCount-1;
							if("true".equalsIgnoreCase(isNew+"")){
								detailsMap.put("isNew", "inline");
							}
						}
						servicesCount = servicesCount > 0 ? servicesCount : 0;
						if(servicesList != null && servicesList.size() > 0){

							for(int j=0;j<servicesList.size();j++){
								if(deviceServicesList1.contains(servicesList.get(j).trim())){
									columnElements.add("YES");
								}else{
									columnElements.add("--");
								}
							}
							masterMap.put(devName, columnElements);
						}else{
							columnElements.add("--");
							masterMap.put(devName, columnElements);
						}
						detailsMap.put("imgPath", imgPath);
						detailsMap.put("colspan", "0");
						detailsMap.put("type", "vm");

						detailsMap.put("servicesCount", String.valueOf(servicesCount));
						devDetailsMap.put(devName, detailsMap);

					}
				}
			}
			//put the other information in a toReturn map and return

			toReturn.put("tableElements", masterMap);
			toReturn.put("imgMap", devDetailsMap);
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("noOfAddedDevices", devsAdded);
		}
			return toReturn;
	}
}
