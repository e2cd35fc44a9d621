/*
 * Helpers for monitoring Hyper-V hosts over WMI: scripts run on the remote host through
 * WMIDataCollector or WMIUtil, and their output becomes maps keyed by row number, Properties or
 * Gson objects for collectors to store. Rate helpers pair givePreviousValues or
 * getPreviousValueProps, which yield a "value" and "collectiontime" pair, with
 * calculatePerformattedValues and Delta. handleVMMigration reconciles the VMs a host reports with
 * the database. It first reparents VMs found under another host through updateParent, then counts
 * misses in the shared HyperVHostDataCollector.missingVMsHash before deleting.
 * discoverHyperVCluster joins a cluster node to a monitor group, creating the group when none is
 * found.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class HyperVUtil {

	/**
	 * WMI namespace passed as the first script argument when discoverHyperVCluster queries cluster
	 * classes.
	 */
	public static final String CLUSTER_NAMESPACE = "root\\mscluster";

	/**
	 * Calculates the per-second rate from the previous and current values.
	 *
	 * @param props
	 *            previous value and collection time
	 * @param currentValues
	 * @param dcStartTime
	 *            DataCollectionStartTime
	 * @return double perfValue
	 */
	public double calculatePerformattedValues(Properties props, String currentValues, Long dcStartTime) {
		// -1 marks no result yet; any parse failure, such as a missing "value" property, leaves
		// it, and the clamp below turns it into 0.
		double perfValue = -1;
		try {
			double previousValue = Double.parseDouble(props.getProperty("value"));
			double currentValue = Double.parseDouble(currentValues);
			double previousCollectionTime = Double.parseDouble(props.getProperty("collectiontime"));
			// Collection times are in milliseconds, so the interval is in seconds. Example:
			// previous 1000 at 10000 ms, current 1600, dcStartTime 70000 gives a 60 s interval, a
			// delta of 600 and a rate of 10.
			double timeinterval = (dcStartTime.longValue() - previousCollectionTime) / 1000;
			double deltaValue = Delta(currentValue, previousValue);
			// Delta floors negative differences, such as a counter reset, at 0, so both a drop and
			// no change report 0.
			if (deltaValue <= 0) {
				perfValue = 0;
			} else {
				perfValue = Math.round(deltaValue / timeinterval);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (perfValue < 0) {
			perfValue = 0;
		}
		return perfValue;
	}

	/**
	 * Reads the newest stored value of one attribute for a resource, giving the same
	 * "value"/"collectiontime" pair that calculatePerformattedValues expects.
	 */
	public Properties givePreviousValues(int attributeid, String monType, int resid) {
		Properties props = new Properties();
		// The attribute id is mapped to its column name for the monitor type; the special
		// character from ConfMonitorUtil quotes that name in the SQL.
		String columnName = ConfMonitorConfiguration.getInstance().getAttributeName(monType, attributeid + "");
		ArrayList<String> tables = ConfMonitorUtil.getInstance().getCurrentTable(monType, null);
		StringBuffer query = new StringBuffer("select ").
				append(ConfMonitorUtil.getSpecialCharToAppend()).append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).
				append(",COLLECTIONTIME from ");
		// Only the first table returned for the monitor type is read.
		query.append(tables.get(0));
		query.append(" where RESOURCEID=").append(resid);
		query.append(" order by COLLECTIONTIME desc");
		// Ordering by COLLECTIONTIME desc and keeping the top 1 row selects the latest sample.
		String query1 = DBQueryUtil.getTopNValues(query.toString(), 1);
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query1);
			if (rs.next()) {
				String val = rs.getString(1);
				String dataCollectiontime = rs.getString(2);
				// A null column value is stored as "0" because Properties cannot hold null.
				if (val != null) {
					props.setProperty("value", val);
				} else {
					props.setProperty("value", "0");
				}
				props.setProperty("collectiontime", dataCollectiontime);
			} else {
				// No earlier row gives "0" for both the value and the collection time.
				props.setProperty("value", "0");
				props.setProperty("collectiontime", "0");
			}
		} catch (Exception exc) {
			// On a query failure the returned Properties may be empty or only partly filled.
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return props;
	}

	/**
	 * This function gives the entire info as the delimited stream. It process
	 * the return script.. It rertuns a hashtable for Hyper-V Virtual Machines
	 * having hashed value keys as 1,2,3.
	 *
	 * @param props
	 * @return
	 */
	public HashMap returnHash(Properties props) {
		// Runs with no extra script arguments.
		return returnHash(props, new Vector());
	}

	/**
	 * This function gives the entire info as the delimited stream. It process
	 * the return script.. It rertuns a hashtable for Hyper-V Virtual Machines
	 * having hashed value keys as 1,2,3.
	 *
	 * @param props
	 * @return
	 */
	public HashMap returnHash(Properties props, Vector args) {
		// Expects HostName, UserName, Password, command and scriptfile in props. The command is
		// the only entry in the services table, keyed "1", and its output is read back under the
		// same command key.
		String Hostname = props.getProperty("HostName");
		String Username = props.getProperty("UserName");
		String Password = props.getProperty("Password");
		String Command = props.getProperty("command");
		Hashtable services = new Hashtable();
		services.put(Command, "1");
		WMIDataCollector wl = new WMIDataCollector();
		Hashtable runningservices = wl.executeCommands(Hostname, Username, Password, services, args,
				props.getProperty("scriptfile"));
		HashMap tabledetails = new HashMap();
		String errorMessage = "";
		// A collector error is passed on under "Error", while any output is still parsed.
		if (runningservices.get("ErrorMsg") != null) {
			errorMessage = (String) runningservices.get("ErrorMsg");
			tabledetails.put("Error", errorMessage);
		}
		try {
			Vector OutputVector = (Vector) runningservices.get(Command);
			// Rows 0 and 1 are skipped, row 2 is the header, and each later row is one record.
			// Example: a five-row output yields keys 1 and 2 for rows 3 and 4.
			if (OutputVector.size() > 2) {
				StringTokenizer st = new StringTokenizer((String) OutputVector.get(2));
				ArrayList Header = new ArrayList();
				while (st.hasMoreTokens()) {
					Header.add(st.nextToken());
				}
				String HeaderString = (String) OutputVector.get(2);// Third row
				// contains the
				// header
				for (int i = 3; i < OutputVector.size(); i++) {
					String element1 = (String) OutputVector.get(i);
					Properties prop1 = wl.convertToPropsWithTab(HeaderString, element1);
					// Keys start at 1 (i - 2 for i = 3), unlike getJsonArray, whose keys start at
					// 0.
					tabledetails.put(i - 2, prop1);
				}
			} else {
				// Fewer than three rows means there are no data rows; the map then holds at most
				// the error entry.
				AMLog.info("HyperV DataCollector : No proper output obtained for Host : " + Hostname + ", Username : "
						+ Username + ", Command : " + Command + ". Ouput : " + OutputVector);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabledetails;
	}

	/**
	 * This function returns the difference of the two input arguments, or 0
	 * if it is negative.
	 *
	 * @param current
	 * @param pre
	 * @return
	 */
	public double Delta(double current, double pre) {
		// Example: current 5 and pre 8 give -3, which is floored to 0; current 8 and pre 5 give 3.
		current = current - pre;
		if (current < 0) {
			current = 0;
		}
		return current;
	}

	/**
	 * Maps a numeric state code string to a label by exact string match. The codes are distinct,
	 * so at most one test matches. Example: "32769" or "6" gives "Saved", and "7" gives "Code not
	 * recognized". Because of args.equals, a null code throws NullPointerException.
	 */
	public String returnHealthState(String args) {
		String state = "Code not recognized";
		if (args.equals("5")) {
			state = "OK";
		}
		if (args.equals("20")) {
			state = "Major Failure";
		}
		if (args.equals("25")) {
			state = "Critical Failure";
		}
		if (args.equals("0")) {
			state = "Unknown";
		}
		if (args.equals("2")) {
			state = "Running";
		}
		if (args.equals("3")) {
			state = "Turned Off";
		}
		if (args.equals("32768") || "9".equals(args)) {
			state = "Paused";
		}
		if (args.equals("32769") || "6".equals(args)) {
			state = "Saved";
		}
		if (args.equals("32770")) {
			state = "Starting";
		}
		if (args.equals("32771")) {
			state = "Snapshotting";
		}
		if (args.equals("32773")) {
			state = "Saving";
		}
		if (args.equals("32774")) {
			state = "Stopping";
		}
		if (args.equals("32776")) {
			state = "Pausing";
		}
		if (args.equals("32777")) {
			state = "Resuming";
		}

		return state;
	}

	/**
	 * This function generates the Properties object from the previous data
	 * for the key. Returns the stored value for the given key and the
	 * collection time in a Properties object (if the data is not null).
	 *
	 * @param key
	 * @param dataTable
	 * @return
	 */

	public Properties getPreviousValueProps(HashMap dataTable, String key) {
		// Reads the previous value and the shared "maxCollectionTime" entry from a cached row map;
		// a null map yields empty Properties.
		Properties previousProps = new Properties();
		try {
			if (dataTable != null) {
				String value = (String) dataTable.get(key);
				// A missing maxCollectionTime entry becomes the string "null" through
				// concatenation.
				String collectionTime = "" + (Long) dataTable.get("maxCollectionTime");
				// A missing key gives a null value, which Properties rejects with
				// NullPointerException. That, or a non-String entry, falls to the catch, which
				// sets both keys to "-1".
				previousProps.setProperty("value", value);
				previousProps.setProperty("collectiontime", collectionTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			previousProps.setProperty("value", "-1");
			previousProps.setProperty("collectiontime", "-1");
		}

		return previousProps;
	}

	/**
	 * This function provides hyper-V monitor details.
	 *
	 * @param resourceid
	 * @param type
	 * @return
	 */

	public static Properties getHyperVLoginProps(String resourceid, String type) {
		// Loads connection details for one monitor from its per-type argument table
		// AM_ARGS_<baseid>, where baseid comes from the monitor type.
		Properties returnProperties = new Properties();
		AMConnectionPool.getInstance();
		int baseid = NewMonitorUtil.getBaseId(type);
		ResultSet rs1 = null;
		try {
			// A resource id that is not a number throws here, and empty Properties are returned.
			long resourceID = Long.parseLong(resourceid.trim());
			// The password is decoded inside the SQL by DBQueryUtil.decode and aliased back to
			// Password.
			String query = "select HostName, UserName ," + DBQueryUtil.decode("Password")
					+ " as Password, Version, Kerberos from AM_ARGS_" + baseid + " where RESOURCEID=" + resourceID + "";
			// PostgreSQL needs the mixed-case column names quoted, so the same query is rebuilt
			// with double quotes.
			if (DBQueryUtil.isPgsql()) {
				query = "select \"HostName\", \"UserName\" ," + DBQueryUtil.decode("\"Password\"")
						+ " as Password, \"Version\", \"Kerberos\"  from AM_ARGS_" + baseid + " where RESOURCEID="
						+ resourceID + "";
			}
			rs1 = AMConnectionPool.executeQueryStmt(query);

			if (rs1.next()) {
				String hostName = rs1.getString("HostName");
				String userName = rs1.getString("UserName");
				String passWord = rs1.getString("Password");
				String version = rs1.getString("Version");
				String kerberos_status = rs1.getString("Kerberos");

				// A null column is left out, so only the non-null fields are returned. For
				// example, a null Kerberos leaves the first four.
				if (hostName != null) returnProperties.setProperty("HostName", hostName);
				if (userName != null) returnProperties.setProperty("UserName", userName);
				if (passWord != null) returnProperties.setProperty("Password", passWord);
				if (version != null) returnProperties.setProperty("Version", version);
				if (kerberos_status != null) returnProperties.setProperty("kerberos_status", kerberos_status);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs1);
		}
		return returnProperties;
	}

	/**
	 * This function executes hyper-V actions
	 *
	 * @param loginProps
	 * @return
	 */

	public static HashMap executeHyperVActions(Properties loginProps) {
		// Runs the command in loginProps through returnHash with no extra arguments; the result
		// stays null only if returnHash throws.
		HyperVUtil util = new HyperVUtil();
		HashMap rawDetail = null;
		try {
			rawDetail = util.returnHash(loginProps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rawDetail;
	}

	/**
	 * This function compares the UUID set with the VMs under the server: VMs
	 * found under another Hyper-V server are moved to this server, and VMs
	 * missing from the UUID set are handed to handleMissingVM.
	 *
	 * @param vmNameUUIDMap
	 *            , serverRESID , resType , parentHealthID , childHealthID
	 * @return
	 */
	public static void handleVMMigration(HashMap<String, String> vmNameUUIDMap, int serverRESID, String resType,
			int parentHealthID, int childHealthID) {
		ResultSet rs = null;
		// residNameHash maps each child resource id to its name; uuidRESIDHash maps every resource
		// name of this type, across all hosts, to its id.
		Hashtable<String, String> residNameHash = new Hashtable<String, String>();
		Hashtable<String, String> uuidRESIDHash = new Hashtable<String, String>();
		Vector<String> vmresidVect = new Vector<String>();
		Vector<String> newVMList = new Vector<String>();
		// The map's keys are matched against RESOURCENAME, so they must be the names under which
		// VMs are stored; the map's values are not read here.
		Set<String> uuidSet = vmNameUUIDMap.keySet();

		// Selects the children of this server that have the given type, that is, the VMs currently
		// mapped to it.
		String childQuery = "SELECT mo.RESOURCEID,mo.RESOURCENAME FROM AM_ManagedObject as mo,AM_PARENTCHILDMAPPER as pcm "
				+ " WHERE pcm.PARENTID=" + serverRESID
				+ " AND mo.RESOURCEID=pcm.CHILDID and mo.TYPE='" + resType + "' ORDER BY RESOURCENAME";
		try {
			rs = AMConnectionPool.executeQueryStmt(childQuery);
			while (rs.next()) {
				vmresidVect.add(rs.getString(1));
				residNameHash.put(rs.getString(1), rs.getString(2));
			}
			AMConnectionPool.closeResultSet(rs);
			if (vmresidVect != null) {
				// Loads every monitor of this type regardless of parent; when two share a name,
				// the later row wins.
				String uuidQuery = "SELECT DISTINCT RESOURCEID,RESOURCENAME FROM AM_ManagedObject WHERE TYPE ='"+resType+"'";
				rs = AMConnectionPool.executeQueryStmt(uuidQuery);
				while (rs.next()) {
					if(rs.getString(2) != null){
						uuidRESIDHash.put(rs.getString(2), rs.getString(1));					
					}
				}
			}
			if (uuidSet != null) {
				Iterator<String> itr = uuidSet.iterator();
				while (itr.hasNext()) {					
					String uuid = (String) itr.next();
					String vmResid = (String) uuidRESIDHash.get(uuid);
					// A name that has a monitor but is not under this server is a VM now reported
					// by this host, so its id is queued to be moved; names with no monitor are
					// ignored.
					if(vmResid != null && !vmresidVect.contains(vmResid)){
						newVMList.add((String) uuidRESIDHash.get(uuid));				
					}
				}

			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("newVMList=="+newVMList);
		// Reparenting runs before handleMissingVM, and moved VMs are not in vmresidVect, so they
		// are not counted as missing.
		if (newVMList != null && newVMList.size() >0) {
			updateParent(newVMList, serverRESID,parentHealthID, childHealthID);
		}
		// Runs even when the queries above failed, using whatever lists were filled.
		handleMissingVM(uuidSet,vmresidVect,residNameHash);
	}

	/**
	 * Moves each listed VM from the server that currently parents it to serverRESID, in both the
	 * parent-child and RCA mapper tables, then reruns RCA on the former parents.
	 */
	public static void updateParent(Vector<String> vmRESIDList, int serverRESID,int parentHealthID, int childHealthID) {
		ResultSet rs = null;
		boolean isUpdate = false;
		ArrayList<String> updateHyperVList=new ArrayList<String>();
		Hashtable<String, Vector<String>> vmMapping=new Hashtable<String, Vector<String>>();
		// Finds the current parent of each VM, keeping only parents of type Hyper-V-Server.
		String curParentQuery=  "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER PCM,AM_ManagedObject MO WHERE "+
				DBUtil.getCondition("CHILDID", vmRESIDList)+" AND MO.RESOURCEID=PCM.PARENTID AND MO.TYPE='Hyper-V-Server'";

		try {
			rs = AMConnectionPool.executeQueryStmt(curParentQuery);
			while(rs.next()) {
				// isUpdate is set only when at least one VM has such a parent; VMs without one are
				// left as they are.
				isUpdate=true;
				String parentId=rs.getString(1);
				// Holds one entry per returned row, so a former parent appears once for each VM
				// moved from it.
				updateHyperVList.add(parentId);
				Vector<String> vmList = new Vector<String>();
				if(vmMapping.containsKey(parentId)){
					vmList=vmMapping.get(parentId);
				}
				vmList.add(rs.getString(2));
				// Groups the VM ids by former parent, so one UPDATE per parent covers all of its
				// VMs.
				vmMapping.put(parentId, vmList);
			}
		}catch(Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		if(isUpdate) {
			Enumeration<String> keys=vmMapping.keys();
			while(keys.hasMoreElements()) {
				try{
					String parentId=keys.nextElement();
					Vector<String> childId= vmMapping.get(parentId);
					//PCM update
					String pcmUpdateQuery = "UPDATE AM_PARENTCHILDMAPPER SET PARENTID="+serverRESID+" WHERE " 
							+DBUtil.getCondition("CHILDID", childId)+" AND PARENTID="+parentId;
					// The PARENTID condition limits the move to rows that still point at the
					// former parent.
					AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
					EnterpriseUtil.addUpdateQueryToFile(pcmUpdateQuery);
					AMLog.debug("HyperV-updateParent: pcmUpdateQuery:"+pcmUpdateQuery);
					//RCA mapper update
					String rcmUpdateQuery="UPDATE AM_RCAMAPPER SET PARENTRESOURCEID="+serverRESID+" " +
							"WHERE "+DBUtil.getCondition("CHILDRESOURCEID", childId)+" AND CHILD_RESOURCEATTRIBUTEMAPPERID = "+childHealthID +" AND PARENT_RESOURCEATTRIBUTEMAPPERID ="+parentHealthID
							+" AND PARENTRESOURCEID="+parentId;
					// Only RCA rows that join the given child and parent health attributes are
					// moved; other attribute mappings stay with the former parent.
					AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
					EnterpriseUtil.addUpdateQueryToFile(rcmUpdateQuery);
					AMLog.debug("HyperV-updateParent: rcmUpdateQuery:"+rcmUpdateQuery);
				}catch(Exception e) {
					// A failure for one parent is printed, and the loop goes on with the next.
					e.printStackTrace();
				}
			}
			// All RCA runs share one timestamp.
			long currentTime = System.currentTimeMillis();	
			for(int i=0; i < updateHyperVList.size(); i++) {
				String updateHyperV=updateHyperVList.get(i);
				// Recomputes the health of each former parent now that the VMs are no longer under
				// it.
				new AMRCAnalyser().applyRCA(Integer.parseInt(updateHyperV), parentHealthID,currentTime);
			}
		}
	}
	/**
	 * Counts consecutive polls in which a VM under this server is absent from uuidSet. The count
	 * is kept in the static HyperVHostDataCollector.missingVMsHash, keyed by resource id, and the
	 * VM is deleted once it passes 3.
	 */
	private static void handleMissingVM(Set uuidSet, Vector vmresidVect,
			Hashtable residNameHash) {
		Vector vmtoDelete  = new Vector();
		for (int n = 0; n < vmresidVect.size(); n++) {
			String resourceid = (String) vmresidVect.get(n);
			String uuid = (String) residNameHash.get(resourceid);
			// Already counted and still absent, so the count goes up. Trace: the first miss stores
			// 1, then 2, then 3, and the fourth consecutive miss reaches 4 and deletes.
			if(!uuidSet.contains(uuid) && HyperVHostDataCollector.missingVMsHash.get(resourceid) != null){
				int pollCount = ((Integer) HyperVHostDataCollector.missingVMsHash.get(resourceid)).intValue();
				pollCount += 1;
				if(pollCount > 3){
					AMLog.debug("HyperVHostDataCollector : DELETING MISSING VM with RESOURCEID="+resourceid +" and its UUID="+uuid);
					HyperVHostDataCollector.missingVMsHash.remove(resourceid);
					vmtoDelete.add(resourceid);
				}
				else{
					HyperVHostDataCollector.missingVMsHash.put(resourceid, pollCount);
				}
			}
			else if(!uuidSet.contains(uuid)){
				HyperVHostDataCollector.missingVMsHash.put(resourceid, 1);
			}
			else if(uuidSet.contains(uuid) && HyperVHostDataCollector.missingVMsHash.get(resourceid) != null){
				HyperVHostDataCollector.missingVMsHash.remove(resourceid);
			}
		}
		try{
			// Deletion runs once for all VMs collected in this pass.
			if(vmtoDelete != null && vmtoDelete.size() > 0){					
				DataCollectionControllerUtil.deleteMO("000",vmtoDelete,true);
				// On a managed server, the deleted ids are also passed to
				// EnterpriseUtil.handleDeletionInAAM as an array.
				if(EnterpriseUtil.isManagedServer()){
					String vmDeleteArray[] = new String[vmtoDelete.size()];
					vmtoDelete.toArray(vmDeleteArray);
					EnterpriseUtil.handleDeletionInAAM(vmDeleteArray);
				}
				VMMonitorDBUtil.deleteVMUnifiedMOs(vmtoDelete);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}		
	}

	/**
	 * This method executes the Cluster query against which the HyperV nodes belong to
	 * and if it is a Cluster node, then it creates a MonitorGroup with the Cluster name 
	 * and adds this node into the particular Cluster's Monitor Group
	 * @param hostname,username,password, resourceID, collectionTime
	 * @return
	 */
	public void discoverHyperVCluster(String hostname, String username, String password, String resID, long collectionTime){
		try{
			// The WMI query runs through the wmiget.vbs script, with CLUSTER_NAMESPACE as its
			// argument.
			String filename = "wmiget.vbs";
			String wmiquery_clustername = "namespace Select Name,Fqdn from MSCluster_Cluster";
			Vector args = new Vector();
			args.add(CLUSTER_NAMESPACE);
			WMIDataCollector wl = new WMIDataCollector();
			Properties clusterNameProps = wl.getData(hostname, username, password, wmiquery_clustername, args, filename, true);
			//Holds the cluster's Name and Fqdn when the host is a cluster node
			String hyperVClusterName = clusterNameProps.getProperty("Name","");
			String hyperVClusterFqdn = clusterNameProps.getProperty("Fqdn","");

			// A blank Name means the host is not a cluster node or the query returned nothing, so
			// nothing is done.
			if("".equals(hyperVClusterName)){
				return;
			}
			// A blank Fqdn falls back to the cluster name, which then serves as the lookup key.
			if("".equals(hyperVClusterFqdn.trim())){
				hyperVClusterFqdn = hyperVClusterName;	
			}

			//Check if a MonitorGroup already exists with the Cluster Name
			String clusterResID = DBUtil.getResourceIdForResourceName(hyperVClusterFqdn); //No I18N
			// collectionTime is used only in this log line.
			if(clusterResID == null){
				AMLog.debug("[HyperVClusterDiscovery] Creating New Hyper-V Monitor Group for Hyper-V Cluster Name :"+hyperVClusterName+" from Hyper-V HostName: "+hostname+" ResID: "+resID+" Creation Time: "+ collectionTime);	//No I18N
				//Create New MG for this HyperV Cluster
				createHyperVMonitorGroup(hyperVClusterName,hyperVClusterFqdn, resID);
			}
			else{
				//Associate the current node HyperV monitor to the existing Cluster Monitor Group
				Vector<String> vec=new Vector<String>();
				vec.add(resID);
				// clusterResID is parsed as an int, so a non-numeric id throws and is caught
				// below.
				MGUtil.associateMonitor(Integer.parseInt(clusterResID), vec, false, true);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * This method creates a Hyper-V Cluster Monitor Group
	 * @param HyperV Cluster Name, Fqdn, resID
	 * @return
	 */
	private static void createHyperVMonitorGroup(String hyperVClusterName,String hyperVClusterFqdn, String resID){
		// Creates the group, adds the node, schedules key-value collection and installs a default
		// rule; any failure skips the remaining steps and is only printed.
		String type = "HyperVCluster"; //No I18N
		try{
			// Create Monitor Group for HyperV Cluster
			AMManagedObject ammo = MGUtil.createManagedApplication(hyperVClusterName, hyperVClusterFqdn, "The resources used by Hyper-V Cluster", "admin", null, null, false, 1020);
			// Later nodes find this group only if a resource named with the Fqdn looked up in
			// discoverHyperVCluster exists.
			int monitorGrpID = ammo.getRESOURCEID();

			AppManagerUtil.logMonitorAdditon(monitorGrpID+"","System Operation");  //No I18N

			//Associate the current node HyperV monitor to the Cluster Monitor Group
			Vector<String> vec=new Vector<String>();
			vec.add(resID);
			MGUtil.associateMonitor(monitorGrpID, vec, false, true);

			AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(monitorGrpID),hyperVClusterFqdn, type);
			Scheduler sch = Scheduler.getScheduler("KeyValue_Monitor"); //No I18N
			// The first run is one minute (60000 ms) after creation.
			sch.scheduleTask(amkv, System.currentTimeMillis() + 60000L);
			//Add the new key value stub to AMScriptProcess's instance Hash
			AMScriptProcess.resid_instance.put(String.valueOf(monitorGrpID), amkv);

			//Set the first rule for the Monitor Group
			int attributeAffected = RuleAnalyser.getAttributeType("17"); //No I18N
			String haid = String.valueOf(monitorGrpID);
			RuleAnalyser.deleteExistingRules(haid, attributeAffected);
			HashMap ruleInfo = new HashMap();
			ruleInfo.put("RULE_TYPE", "1"); //No I18N
			ruleInfo.put("CONDITION_SEVERITY", "1"); //No I18N
			ruleInfo.put("HAID", String.valueOf(haid)); //No I18N
			// vec holds just this node, so the rule at first names only the node that created the
			// group.
			ruleInfo.put("SELECTED_MONITORS", vec); //No I18N
			ruleInfo.put("CONDITION_ATTRIBUTE", "1"); //No I18N
			ruleInfo.put("TARGET_SEVERITY", "1"); //No I18N
			ruleInfo.put("NO_OF_MONITORS", "-1"); //No I18N
			ruleInfo.put("MONITOR_CONDITION", "true"); //No I18N
			ruleInfo.put("ATTRIBUTE_AFFECTED", "1"); //No I18N
			RuleAnalyser.insertIntoRulesTables(ruleInfo);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public Properties validateHyperVProps(String hostname, String username, String password, Vector args,
			String fileName) {
		// Returns ErrorMsg when the script output contains "Error #" and empty Properties
		// otherwise; an exception also leaves the result empty.
		Properties output = new Properties();
		try {
			WMIUtil wmiUtil = new WMIUtil();
			String scriptOutput = wmiUtil.execute(hostname, username, password, null,
					args, fileName);
			int index = scriptOutput.indexOf("Error #");
			if(index != -1){
				// index + 8 skips the 7-character marker and the one character after it.
				String errorMsg = scriptOutput.substring(index + 8);
				output.put("ErrorMsg", errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	public JsonObject getHyperVScirptOutput(String hostname, String username, String password, Vector args,
			String fileName, String resID) {
		// An empty JsonObject is returned when the output has neither JSON nor an error marker, or
		// when running or parsing throws.
		JsonObject scriptJsonOut =new JsonObject();
		Long collectionTime = System.currentTimeMillis();
		try {
			WMIUtil wmiUtil = new WMIUtil();
			String scriptOutput = wmiUtil.execute(hostname, username, password, null,
					args, fileName);
			AMLog.debug("[HyperVDataCollection] CollectionTime: "+collectionTime+" For ResourceID : " + resID + " and HostName : " + hostname +  " Output for the ScriptFile:" + fileName + " is " + scriptOutput); //No I18N
			// Text before the first "{" is dropped so that the rest can be parsed as a JSON
			// object.
			int index = scriptOutput.indexOf("{");
			if(index != -1){
				scriptOutput = scriptOutput.substring(index);
				JsonParser parser= new JsonParser();
				JsonElement element = parser.parse(scriptOutput);
				scriptJsonOut = element.getAsJsonObject();
			}
			else{
				// Only output without "{" is searched for the error marker, using the same offset
				// as validateHyperVProps.
				index = scriptOutput.indexOf("Error #");
				if(index != -1){
					String errorMsg = scriptOutput.substring(index + 8);
					scriptJsonOut.addProperty("ErrorMsg", errorMsg);
				}
			}
		} catch (Exception e) {
			AMLog.debug("[HyperVDataCollection] CollectionTime: "+collectionTime+" For ResourceID : " + resID + " and HostName : " + hostname +  " Exception occured while executing the ScriptFile:" + fileName + " is " + e.toString()); //No I18N
			e.printStackTrace();
		}
		return scriptJsonOut;
	}


	/**
	 * Returns the named member as a String map, or null when it is absent or not an object;
	 * exceptions from converting its values are not caught here.
	 */
	public HashMap<String, String> getJsonObject(JsonObject output,String objectName) {
		JsonObject toRet = null;
		try{
			if(output.has(objectName)){
				toRet = output.getAsJsonObject(objectName);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return getJsonObjAsMap(toRet);
	}

	/**
	 * Returns the named array as rows keyed from 0, or null when it is absent, empty or not an
	 * array.
	 */
	public HashMap<Integer, Properties> getJsonArray(JsonObject output, String objectName) {
		JsonArray toRet = null;
		try{
			if(output.has(objectName)){
				toRet = output.getAsJsonArray(objectName);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return getJsonArrayAsMap(toRet);
	}
	
	/**
	 * Flattens one level of a JSON object into strings; a null object gives null rather than an
	 * empty map.
	 */
	private HashMap<String,String> getJsonObjAsMap(JsonObject scalarObject) {
		HashMap<String,String> attrMap = null;
        if(scalarObject != null && !"".equals(scalarObject)){
        	attrMap = new HashMap<String, String>();
        	Set<Map.Entry<String, JsonElement>> keyVal = scalarObject.entrySet();
        	Iterator iterator = keyVal.iterator();
		    while (iterator.hasNext()) {
		        Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator.next();
		        String attrName = entry.getKey();
		        // A JSON null is left out; getAsString throws on nested object or array values.
		        if(entry.getValue().isJsonNull()){
		        	continue;
		        }
		        String attrValue = entry.getValue().getAsString();
		        attrMap.put(attrName, attrValue);
		    }
        }
		return attrMap;
	}

	/**
	 * Each element must be an object, or getAsJsonObject throws to the caller. Example:
	 * [{"a":"1"},{"a":null}] gives {0={a=1}, 1={}}.
	 */
	private HashMap<Integer,Properties> getJsonArrayAsMap(JsonArray dataArray) {
		HashMap<Integer,Properties> dataArrMap = null;
		Properties curRowData = null;
		if(dataArray != null && dataArray.size() > 0){
			dataArrMap= new HashMap<Integer, Properties>();
			for(int i=0;i < dataArray.size();i++){
				curRowData = new Properties();
				JsonElement rowInstance = dataArray.get(i);
				JsonObject row=rowInstance.getAsJsonObject();
				Set<Map.Entry<String, JsonElement>> keyVal = row.entrySet();
	        	Iterator iterator = keyVal.iterator();
			    while (iterator.hasNext()) {
			        Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator.next();
			        String column = entry.getKey();
			        if(entry.getValue().isJsonNull()){
			        	continue;
			        }
			        String rowCell = entry.getValue().getAsString();
			        curRowData.put(column, rowCell);
			    }
			    // Rows are keyed by array position, so a row whose fields are all null stays as
			    // empty Properties.
			    dataArrMap.put(i,curRowData);
			}
		}
		return dataArrMap;
	}

}
