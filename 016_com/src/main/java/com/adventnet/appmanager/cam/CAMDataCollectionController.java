/*
 * Data collection controller for custom application monitors. ScheduleDataCollection stores extra
 * per-type settings for a new resource and asks CAMServerUtil to schedule its job.
 * CheckAuthentication reports success. deleteDataCollection stops the job and removes the
 * resource's database rows, topology object and managed object. Both the scheduling and deleting
 * methods catch their own exceptions and return false on failure.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CAMDataCollectionController implements AMDCInf {

    public boolean ScheduleDataCollection(Properties p) {
	try {
	    
	    String resID = p.getProperty("id");
	    String type = p.getProperty("resourceType");
	    // Without an "id", nothing is scheduled and false is returned. A non-numeric id or timeout
	    // throws NumberFormatException, which the catch turns into false.
	    if (resID != null) {
		String timeout = "5";
		if (type.equals("JMX1.2-MX4J-RMI")) {//Adding the extra MX4J info if the resourceType is mx4j
		    String jndiurl = "/jmxconnector";
		    if (p.getProperty("jndiurl") != null) {
			jndiurl = p.getProperty("jndiurl");
		    }
		    CAMDBUtil.addExtraMX4JInfo(Integer.parseInt(resID), p);
		}else if(type.equals("SNMP")){
		    // For SNMP, the timeout defaults to "5" and the community to "public" when the
		    // properties leave them out.
		    if(p.getProperty("timeout") !=null){
			timeout = p.getProperty("timeout");
		    }
		    String community = p.getProperty("snmpCommunityString");
		    if(community == null){
			community ="public";
		    }
		    CAMDBUtil.addExtraSNMPInfo(Integer.parseInt(resID), community, Integer.parseInt(timeout));
		} 
		return CAMServerUtil.checkAndScheduleCAMJob(Integer.parseInt(resID));
	    } else {
		AMLog.debug("CAM : Did not get the resource id. Data Collection could not be started. Properties : " + p);
	    }
	} catch (Exception e) {
	    AMLog.debug("CAM : Error occured. Properties " + p, e);
	}
	return false;
    }

    public Properties CheckAuthentication(Properties p) {
	// Sets "authentication" to "passed" on every call, on the same Properties object it returns.
	p.setProperty("authentication", "passed");
	return p;
    }

    public boolean deleteDataCollection(int resourceid, Properties p) {
	try {
	    AMConnectionPool.getInstance();
	    Map agentInfo = CAMDBUtil.getAMMOInfoFromAMMO(resourceid);
	    String resourcename = (String)agentInfo.get("RESOURCENAME");
	    String type = (String)agentInfo.get("TYPE");
	    CAMJob camJ = CAMServerUtil.removeCAMJob(resourceid);
	    // When no job is running, a non-admin server returns false without deleting anything,
	    // while an admin server goes on to clean the database.
	    if(camJ != null){
		camJ.stopJob();
	    }else{
		AMLog.debug("CAM : Delete monitor instance - camJ " +camJ+" Resource : "+resourceid+" "+p);
                if(!EnterpriseUtil.isAdminServer()) return false;
	    }
	    if(type.equals("SNMP")){
		AMConnectionPool.executeUpdateStmt("delete from AM_SNMP_EXT_INFO where RESOURCEID=" + resourceid);
	    }else if (type.equals("JMX1.2-MX4J-RMI")) {
		// The resource's notification listeners are deleted before its extension and config rows.
		CAMJMX12Util.deleteJMXNotifications(CAMDBUtil.getJMXNotificationListenersForResource(resourceid));
		AMConnectionPool.executeUpdateStmt("delete from AM_MX4J_EXT_INFO where RESOURCEID=" + resourceid);
		AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCECONFIG where RESOURCEID="+resourceid);
	    }
	    CAMDBUtil.deleteCA(resourceid);
	    CAMDBUtil.deleteAttributesOfResource(resourceid);
	    AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObjectDataCollectionInfo  where RESOURCEID=" + resourceid);
	    // The database rows are already deleted at this point, so a failure in the topology step
	    // prints the error and returns false even though those rows are gone.
	    try {
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	     InetService mo = (InetService) tapi.getByName(resourcename);
	     if (mo != null) {
            tapi.deleteObject(mo, false,false);
	     }
	     Vector mos = new Vector();
	     mos.add(String.valueOf(resourceid));
	     // The result of deleteMO becomes the result of the whole deletion.
	     return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),mos,true);
	    } catch (Exception e) {
            e.printStackTrace();
        }
	} catch (Exception e) {
	    AMLog.warning("CAM : Error occured cleaning data of resource. Properties - " + p, e);
	}
	return false;
    }
}
