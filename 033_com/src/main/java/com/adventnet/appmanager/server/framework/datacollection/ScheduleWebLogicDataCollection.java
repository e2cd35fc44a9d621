/*
 * Checks credentials for, schedules and tears down data collection for monitors typed
 * "WEBLOGIC-server", "JBOSS-server", "WLS-Cluster" and "WEBLOGIC-Integration".
 * ScheduleDataCollection either rewrites stored credentials or hands the resource to
 * AMDataCollectionHandler.configureResource. CheckAuthentication first checks that the client jars
 * for the requested version exist, then runs a LookupThread with a 60-second join. The thread
 * reports only through the outer instance fields mauthentication, merror, mexception,
 * mWLSstackTrace and tempProps, which CheckAuthentication copies into its result; nothing resets
 * them between calls, so values from an earlier call stay until overwritten. deleteDataCollection
 * and deleteChildDataCollection remove cached MBean references, stored rows and managed objects
 * for a monitor and its descendants.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class ScheduleWebLogicDataCollection implements AMDCInf {
	
    /**
     * Written by LookupThread.run and read by CheckAuthentication after the join. mauthentication
     * starts as "failed", so a lookup that never sets it reports failure.
     */
    String mexception = null;
    String merror = "am.webclient.connectexception.text"; 
    String mauthentication = "failed";
    String mWLSstackTrace = null;
    /**
     * Filled by getJdbcUrlDetailsForDiscovery under "JDBCConnectionUrl" and returned as
     * "DeepDiscoveryProps" only for discovery checks.
     */
    Properties tempProps = new Properties();
    
	/**
	 * Returns true when scheduling or the credential update succeeds. Absent username or password
	 * properties fall back to "Test".
	 */
	public boolean ScheduleDataCollection(Properties p) {
		AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
		String username = "Test";
		String password = "Test";
		if (p.getProperty("username") != null) {
			username = p.getProperty("username");
		}
		if (p.getProperty("password") != null) {
			password = p.getProperty("password");
		}

		// A credentials-only request updates AM_RESOURCECONFIG and returns without scheduling. A
		// missing or non-numeric "id" throws inside the try, so false is returned; the finally
		// block closes the statement on both return paths.
		boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
		if (updateOnlyCredentials) {
            PreparedStatement ps = null;
            try{
                // The password placeholder is wrapped by DBQueryUtil.encodetoBytes, and the bound
                // value is the password string's bytes in the platform default charset.
                String query = "update AM_RESOURCECONFIG set USERNAME=?,PASSWORD = " +
                        DBQueryUtil.encodetoBytes("?") + " where RESOURCEID= ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, username);
                ps.setBytes(2, password.getBytes());
                ps.setLong(3, Long.parseLong(p.getProperty("id")));
                ps.executeUpdate(); 
                return true;
            }catch(Exception ex){
                ex.printStackTrace();
                return false;
            }finally{
                AMConnectionPool.closePreparedStatement(ps);
			} 
		}

		boolean isVersionUpdated = Boolean.parseBoolean(p.getProperty("isVersionUpdated", "false"));	
		// After a version change, the cached MBean server reference for this resource name is
		// dropped, so a reference made with the old version's client is not reused.
		if (isVersionUpdated) {		    
			String resourceName = p.getProperty("name");		
			AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
		}		
		Properties wpresult = handler.configureResource(Integer.parseInt(p.getProperty("id")), username, password, p.getProperty("pollinterval"));
		// Any "dcsuccessful" value other than "true" counts as failure. Both outcomes are logged
		// at fatal level with the resource id.
		if (wpresult.getProperty("dcsuccessful").equals("true")) {
			AMLog.fatal("WebLogic/JBoss : Datacollection scheduling succeeded " + p.getProperty("id"));		    
			return true;
		} else {
			AMLog.fatal("WebLogic/JBoss : Datacollection scheduling failed" + p.getProperty("id"));
			return false;
		}
	}

	/**
	 * Returns Properties holding "authentication" ("passed" or "failed") and "error". "exception",
	 * "WLSstackTrace" and "DeepDiscoveryProps" are added when set. A missing jar for the chosen
	 * version returns early, without connecting.
	 */
	public Properties CheckAuthentication(Properties p) {
		Properties toreturn = new Properties();
		boolean fromDiscovery = false;

		// Both branches resolve to the absolute parent of the AIM root. It is used only to show
		// absolute jar locations in error messages.
		String workingdir = "";
		String fs = java.io.File.separator;
		if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {
			workingdir = new File(com.adventnet.nms.util.NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
		} else {
			workingdir = new File(com.adventnet.nms.util.NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
		}

		String type = p.getProperty("resourceType");
		String username = p.getProperty("username");
		String password = p.getProperty("password");

		Properties props = new Properties();
		// Only the presence of the key matters; any value marks a discovery call. It is copied as
		// "true" so the lookup thread also gathers JDBC URLs.
		if(p.containsKey("isFromDiscovery")) {
		    fromDiscovery = true;
		    props.setProperty("isFromDiscovery", "true");
		}

		AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();

		ApplicationConfig app = ins.getApplicationConfig(type);

		MBeanServerLookUp lookupObj = app.getLookUpObject();
		// version must be present, since each jar check below calls equals on it.
		final String version = p.getProperty("version");
		String error = "";
		// This label stays in the jar-missing messages only when the local host name cannot be
		// resolved.
		String address = "Applications Manager Host";

		// For JBOSS the error field starts as the success key, and it is kept unless the lookup
		// thread overwrites it.
		if ("JBOSS-server".equals(type)) {
			merror = "am.datacollection.success";
		}

		try {
			address = java.net.InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The existence checks resolve against the current working directory. WLS_8_1 fails only
		// when neither jar exists.
		if (version.equals("WLS_8_1") && !new File("./classes/weblogicclient8_1_jmx.jar").exists() && !new File("./classes/weblogic/version8/weblogic.jar").exists()) {
			String location = workingdir + java.io.File.separator + "working" + java.io.File.separator + "classes" + java.io.File.separator + "weblogic" + java.io.File.separator + "version8";

			error = FormatUtil.getString("weblogicclient8.jar.missing") + ""
					+ FormatUtil.getString("weblogicclient8.jar.missing1", new String[] { location, address });

			toreturn.setProperty("error", error);

			toreturn.setProperty("authentication", "failed");
			return toreturn;
		}
		
		//Check for version 12 paths
		if (version.equals("WLS_12_0") && (!new File("." + fs + "classes" + fs + "weblogic" + fs + "version12" + fs + "wlclient.jar").exists()
				|| !new File("." + fs + "classes" + fs + "weblogic" + fs + "version12" + fs + "wljmxclient.jar").exists())) {
			String location = workingdir + java.io.File.separator + "working" + java.io.File.separator + "classes" + java.io.File.separator + "weblogic" + java.io.File.separator + "version12";

			error = FormatUtil.getString("weblogicclient10.jar.missing") + ""
					+ FormatUtil.getString("weblogicclient12.jar.missing1", new String[] { location, address });

			toreturn.setProperty("error", error);

			toreturn.setProperty("authentication", "failed");
			return toreturn;
		}


		// WLS_10_0 passes if either version9 jar exists; otherwise all three version10 jars are
		// needed. Example: no version9 jars and version10 weblogic.jar plus wlclient.jar only, so
		// wljmsclient.jar is missing and the check fails.
		if (version.equals("WLS_10_0") && !new File("." + fs + "classes" + fs + "weblogicclient9.jar").exists() && !new File("." + fs + "classes" + fs + "weblogic" + fs + "version9" + fs + "weblogic.jar")
				.exists() &&
				(!new File("." + fs + "classes" + fs + "weblogic" + fs + "version10" + fs + "weblogic.jar").exists()
						|| !new File("." + fs + "classes" + fs + "weblogic" + fs + "version10" + fs + "wlclient.jar").exists()
						|| !new File("." + fs + "classes" + fs + "weblogic" + fs + "version10" + fs + "wljmsclient.jar").exists())) {
			String location = workingdir + java.io.File.separator + "working" + java.io.File.separator + "classes" + java.io.File.separator + "weblogic" + java.io.File.separator + "version10";

			error = FormatUtil.getString("weblogicclient10.jar.missing") + ""
					+ FormatUtil.getString("weblogicclient10.jar.missing1", new String[] { location, address });

			toreturn.setProperty("error", error);

			toreturn.setProperty("authentication", "failed");
			return toreturn;
		}

		// WLS_9_0 follows the same either-jar rule as WLS_8_1.
		if (version.equals("WLS_9_0") && !new File("./classes/weblogicclient9.jar").exists() && !new File("./classes/weblogic/version9/weblogic.jar").exists()) {
			String location = workingdir + java.io.File.separator + "working" + java.io.File.separator + "classes" + java.io.File.separator + "weblogic" + java.io.File.separator + "version9";

			error = FormatUtil.getString("weblogicclient9.jar.missing")
					+ FormatUtil.getString("weblogicclient9.jar.missing1", new String[] { location, address });

			toreturn.setProperty("error", error);

			toreturn.setProperty("authentication", "failed");
			return toreturn;
		}
		 
		// Builds the connection properties read by AMJMXConnectorFactory, renaming the incoming
		// keys "username", "HOST" and "PORT". HOST and PORT must be present, because Properties
		// rejects null values.
		props.setProperty("jarLocation", lookupObj.getThinJarLocation(p.getProperty("version")));

		props.setProperty("clientType", type);
		if (username != null) {
			props.setProperty("userName", username);
		}

		if (password != null) {
			props.setProperty("password", password);
		}

		props.setProperty("targetName", p.getProperty("HOST"));
		props.setProperty("port", p.getProperty("PORT"));

		if (p.getProperty("sslenabled") != null) {
			props.setProperty("sslenabled", p.getProperty("sslenabled"));
		}

		try {
			// The connection runs on its own thread so a hanging server cannot block this call for
			// longer than the 60-second join.
			LookupThread lookupthread = new LookupThread(props, p.getProperty("version"), type);
			lookupthread.start();

			int timeout = 60;
			long time = System.currentTimeMillis();
			try {
				lookupthread.join(timeout * 1000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			boolean thread_alive = false;
			// Either the thread is still running or the wait went past 60000 ms. The error becomes
			// the timeout key and a live thread is interrupted, while mauthentication keeps
			// whatever value it already has.
			if (lookupthread.isAlive() || (System.currentTimeMillis() - time) > (timeout * 1000)) {
				merror = "am.webclient.urlavailability.connectiontimeoutreason.text";
				thread_alive = true;
				try {
					if (lookupthread.isAlive()) {
						lookupthread.interrupt();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {}

		

		// Null fields are skipped because Properties cannot store null values.
		if (mauthentication != null) {
			toreturn.setProperty("authentication", mauthentication);
		}

		if (merror != null) {
			toreturn.setProperty("error", merror);
		}

		if (mexception != null) {
			toreturn.setProperty("exception", mexception);
		}
		
		if(mWLSstackTrace!=null){
			toreturn.setProperty("WLSstackTrace",mWLSstackTrace);
		}
		
		if(fromDiscovery) { 
		    // put is used instead of setProperty because the value is a Properties object, not a
		    // String.
		    toreturn.put("DeepDiscoveryProps", tempProps);
		}

		return toreturn;
	}

	/**
	 * Clears the MBean cache entry, removes cluster rows or recurses into child clusters, then
	 * collects descendants and batch-deletes their rows by type before removing topology and
	 * managed objects. Each stage catches its own exceptions and moves on. The result is
	 * deleteMO's result, and it stays false for "JBOSS-server" because only the other branch
	 * assigns it.
	 */
	public boolean deleteDataCollection(int resourceid, Properties p) {
		String resourcename = null;
		String type = null;
		ResultSet set = null;
		try {
			// The outer join still finds monitors with no AM_RESOURCECONFIG row. For
			// "WEBLOGIC-server", the DATABASENAME column is copied into p as "version" for the
			// cache removal.
			set = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCENAME AS RESOURCENAME, AMO.TYPE AS TYPE, ARC.DATABASENAME AS VERSION FROM AM_MANAGEDOBJECT AS AMO LEFT OUTER JOIN AM_RESOURCECONFIG AS ARC ON ARC.RESOURCEID=AMO.RESOURCEID WHERE AMO.RESOURCEID="+resourceid);
			if (set.next()) {
				resourcename = set.getString("RESOURCENAME");
				type = set.getString("TYPE");
				if ("WEBLOGIC-server".equals(type)) {
					p.setProperty("version", set.getString("VERSION"));
				}
			}
			AMConnectionPool.closeResultSet(set);
			try {
				// JBOSS cache keys are name plus "_" plus port; other types use the bare name. If
				// no row was found, type is null, and the resulting exception is caught here so
				// deletion continues.
				AMMBeanServerCacheHandler.getInstance().removeMBeanReference(type.equals("JBOSS-server") ? resourcename + "_" + ConfMonitorUtil.getPortForConfMonitors(type, resourceid) : resourcename, p);
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}

			// Deleting a "WEBLOGIC-server" first recurses, with the same p, into each child
			// "WLS-Cluster" monitor, so each cluster's rows and managed objects are removed before
			// the server's own.
			if (SecurityUtil.isValid(type) && "WLS-Cluster".equals(type)) {
				try {
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_WLS_CLUSTER WHERE ID=" + resourceid);
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_WLS_CLUSTERDATA WHERE ID=" + resourceid);
				}
				catch (Exception exc) {
					exc.printStackTrace();
					AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection() :: Exception occured while trying to delete Weblogic monitor with ResourceId - " + resourceid + " :: Error message - " + exc.getMessage());
				}
			} else if (SecurityUtil.isValid(type) && "WEBLOGIC-server".equals(type)) { // If the monitor is Weblogic server
				// Loop to delete WLS cluster attributes mapped to this Weblogic server
				Vector childClusters = DBUtil.getChildMonitorsMatchingType("" + resourceid, "WLS-Cluster");
				for (Object childID : childClusters) {
					deleteDataCollection(Integer.parseInt((String) childID), p);
				}
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}finally{
            AMConnectionPool.closeResultSet(set);
		} 
		boolean toReturn = false;
		TopoAPI tapi = null;
		Vector childids = new Vector();
		String childs = "";
		java.sql.Statement stmt = null;
		long time = System.currentTimeMillis();
		// Attribute rows are removed first; a failure is only logged and the remaining deletion
		// still runs.
		try {
			CAMServerDBUtil.deleteAttributesOfResource(resourceid);
		}
		catch (Exception camExp) {
			camExp.printStackTrace();
			AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection() :: Exception occured while trying to delete Weblogic monitor with ResourceId - " + resourceid + " :: Error message - " + camExp.getMessage());
		}
		try {
			tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			try {
				StringBuilder nextChild = new StringBuilder(String.valueOf(resourceid));
				boolean childpresent = true;
				int count = 0;
				// Breadth-first walk: each round queries the children of the previous round's ids
				// and skips "WEBLOGIC-server" children. It stops when a round finds nothing or
				// after the sixth query, since count reaches 6 there.
				while (childpresent) {
					childpresent = false;
					set = AMConnectionPool.executeQueryStmt("SELECT PCM.CHILDID FROM AM_PARENTCHILDMAPPER PCM, AM_ManagedObject MO WHERE PCM.PARENTID IN (" + nextChild.toString() + ") AND PCM.CHILDID = MO.RESOURCEID AND MO.TYPE != 'WEBLOGIC-server'");
					nextChild = new StringBuilder();
					while (set.next()) {
						childpresent = true;
						childids.add(set.getString("CHILDID"));
						nextChild.append(set.getString("CHILDID")).append(",");
					}
					AMConnectionPool.closeResultSet(set);
					if (childpresent) {
						// Removes the trailing comma so the next round's IN list is well formed.
						nextChild.deleteCharAt(nextChild.length() - 1);
					}
					if (++count > 5) {
						break;
					}
				}
				StringBuilder allChild = new StringBuilder(resourceid);
				// Each child id is re-parsed as a long and kept only when valid, so the IN lists
				// built from childs hold only numeric ids.
				for (int i = 0; i < childids.size(); i++) {
				    String childId = null;
				    try {
				        childId = AMSecurityUtil.parseLongtoStr(String.valueOf(childids.get(i)));
				        if(SecurityUtil.isValid(childId)) {
				            allChild.append(childId).append(",");
				        }
				    } catch (Exception exception) {
				        AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection() :: Exception while trying to validate child ID for deletion :: ChildID value - "+childId+ " :: Parent Resource ID - "+resourceid+" :: Error message - " + exception.getMessage());
                        exception.getMessage();
                    }
				}
				// Drops the final comma. When no child id was kept, the IN lists fall back to the
				// resource id alone.
				if (allChild.length() != 0) {
					childs = allChild.substring(0, allChild.length() - 1);
				} else {
					childs = String.valueOf(resourceid);
				}
			}
			catch (Exception exp) {
				exp.printStackTrace();
			}

			// All deletes share one batch. A type that fails SecurityUtil.isValid enters every
			// type-specific group below, so rows of all families are cleared for it.
			stmt = AMConnectionPool.getConnection().createStatement();
			stmt.addBatch("delete from AM_JDBC where AM_JDBC.ID in (" + childs + ")");
			stmt.addBatch("delete from AM_Thread where AM_Thread.ID in (" + childs + ")");
			stmt.addBatch("delete from AM_JVMData where AM_JVMData.ID=" + resourceid);
			stmt.addBatch("delete from AM_Servlet where AM_Servlet.ID in (" + childs + ")");

			if (!SecurityUtil.isValid(type) || "WEBLOGIC-server".equals(type) || "WEBLOGIC-Integration".equals(type)) {
				String deleteDisableStatsQuery = "delete from AM_WLS_DISABLE_STATS where RESOURCEID="+resourceid;
				stmt.addBatch("delete from AM_WLS_JDBCData where AM_WLS_JDBCData.ID in (" + childs + ")");
				stmt.addBatch("delete from AM_WLS_ThreadData where AM_WLS_ThreadData.ID in (" + childs + ")");
				stmt.addBatch("delete from AM_WLS_ServerDetails where AM_WLS_ServerDetails.RESID=" + resourceid);
				stmt.addBatch("delete from AM_WLS_ServletData where AM_WLS_ServletData.ID in (" + childs + ")");
				stmt.addBatch("delete from AM_RESOURCECONFIG where RESOURCEID=" + resourceid);
				stmt.addBatch("delete from AM_WLS_WebAppData where AM_WLS_WebAppData.WEBAPPID in (" + childs + ")");
				stmt.addBatch("delete from AM_EJBCacheData where AM_EJBCacheData.EJBID in (" + childs + ")");
				stmt.addBatch("delete from AM_EJBPoolData where AM_EJBPoolData.EJBID in (" + childs + ")");
				stmt.addBatch("delete from AM_EJBTxData where AM_EJBTxData.EJBID in (" + childs + ")");
				stmt.addBatch("delete from AM_WLS_GCData where AM_WLS_GCData.ID in (" + childs + ")");
				stmt.addBatch("delete from AM_WLS_MemPoolData where AM_WLS_MemPoolData.ID in (" + childs + ")");

				// in case of only the specific server monitor is deleted, the corresponding WLS_GCImpactData
				// has to be deleted. This part of code is never called on deleting cluster monitor.
				stmt.addBatch("delete from AM_WLS_GCImpactData where AM_WLS_GCImpactData.ID in (" + childs + ")");
				stmt.addBatch(deleteDisableStatsQuery);
				// On a managed server the disable-stats delete is also handed to EnterpriseUtil. A
				// failure there is only logged and does not affect the batch.
				if (EnterpriseUtil.isManagedServer()) {
					try {
						EnterpriseUtil.addUpdateQueryToFile(deleteDisableStatsQuery);
					}
					catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("ScheduleWebLogicDataCollection :: deleteDataCollection : Exception occured while Synchin AM_WLS_DISABLE_STATS to Admin " + e.getMessage());
					}
				}
				if ("WEBLOGIC-server".equals(type)) {
					stmt.addBatch("delete from AM_JBOSS_AUTHINFO where AM_JBOSS_AUTHINFO.RESOURCEID=" + resourceid);
					stmt.addBatch("delete from AM_WEBLOGIC_ARGS where RESOURCEID=" + resourceid);
				}
			}

			// Thread dump files are removed immediately, before the batch runs, so they are gone
			// even if the batch later fails.
			if (!SecurityUtil.isValid(type) || "JBOSS-server".equals(type)) {
				stmt.addBatch("delete from AM_JB_WebAppData where AM_JB_WebAppData.RESOURCEID in (" + childs + ")");
				stmt.addBatch("delete from AM_WAR where AM_WAR.WARID in (" + childs + ")");
				stmt.addBatch("delete from AM_EJB where AM_EJB.EJBID in (" + childs + ")");
				stmt.addBatch("delete from AM_JB_EJBData where AM_JB_EJBData.RESOURCEID in (" + childs + ")");
				stmt.addBatch("delete from AM_EJBMethodDetails where AM_EJBMethodDetails.ejbid in (" + childs + ")");
				stmt.addBatch("delete from AM_JB_JDBCData where AM_JB_JDBCData.ID in (" + childs + ")");
				stmt.addBatch("delete from AM_JBOSS_AUTHINFO where AM_JBOSS_AUTHINFO.RESOURCEID=" + resourceid);
				stmt.addBatch("delete from AM_JBOSS_DETAILS where AM_JBOSS_DETAILS.RESOURCEID=" + resourceid);
				stmt.addBatch("delete from AM_JVMFreeMemoryData where AM_JVMFreeMemoryData.ID=" + resourceid);
				JDK15Util.deleteDumpFiles(resourceid,AMSecurityUtil.AMFolders.JBOSSMONITOR_THREADUMP_FOLDER);
			}
			// These rows are deleted for every monitor type.
			stmt.addBatch("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID=" + resourceid);
			stmt.addBatch("delete from AM_DataCollectionConfig where AM_DataCollectionConfig.RESOURCEID=" + resourceid);
			stmt.addBatch("delete from AM_EAR where AM_EAR.PARENTID=" + resourceid);

			if (!SecurityUtil.isValid(type) || "WEBLOGIC-server".equals(type) || "WEBLOGIC-Integration".equals(type)) {
				stmt.addBatch("delete from AM_EJB where AM_EJB.EJBID in (" + childs + ")");
				stmt.addBatch("delete from AM_WAR where AM_WAR.WARID in (" + childs + ")");
			}

			if (!SecurityUtil.isValid(type) || "WEBLOGIC-Integration".equals(type)) {
				stmt.addBatch("delete from AM_WLI_BPM where PROCESSID in (" + childs + ")");
				stmt.addBatch("delete from AM_WLI_AI where APPVIEWID in (" + childs + ")");
				stmt.addBatch("delete from AM_WLI_MB where MSGBROKERID in (" + childs + ")");
			}
			try {
				// A batch failure is only printed; topology and managed-object removal below still
				// runs.
				stmt.executeBatch();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					stmt.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Topology and managed-object removal is skipped for "JBOSS-server". "WLS-Cluster"
			// objects are not deleted through TopoAPI.
			if (!"JBOSS-server".equals(type)) {
				if (SecurityUtil.isValid(resourcename)) {
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "WEBLOGIC");
				}
				InetService mo = (InetService) tapi.getByName(resourcename);
				if (SecurityUtil.isValid(mo) && !"WLS-Cluster".equalsIgnoreCase(type)) {
					tapi.deleteObject(mo, false, false);
				}
				// Adding the resource id lets one deleteMO call remove the parent together with
				// every collected descendant.
				childids.add(String.valueOf(resourceid));
				toReturn = DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), childids, true);
			}
			AMLog.debug("ScehduleWeblogicDataCollection :: deleteDataCollection() :: Completed deletion. Time Taken to delete all weblogic/JBoss Data " + (System.currentTimeMillis() - time) + " ms ");
		}
		catch (Exception e) {
			AMLog.debug("ScehduleWeblogicDataCollection :: deleteDataCollection() :: Error occured while deleting weblogic/JBoss server");
			e.printStackTrace();
			toReturn = false;
		}finally{ 
            AMConnectionPool.closeResultSet(set);
		}
		return toReturn;
	}

	/**
	 * Deletes stored rows for one component kind of the given child ids, then their
	 * AM_DataCollectionConfig rows and managed objects. An unrecognised compType only gets the
	 * config and managed-object deletes, and an empty vector deletes nothing. Exceptions are
	 * printed, and the statement is closed in every case.
	 */
	public static void deleteChildDataCollection(Vector childIdVec, String compType) {
		java.sql.Statement stmt = null;

		try {
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
			if (childIdVec.size() > 0) {
				if ("WEBAPP".equals(compType)) {
					// DataCollectionControllerUtil.getCondition builds the WHERE clause matching
					// the named column against the ids in childIdVec.
					stmt.addBatch("delete from AM_WLS_WebAppData where " + DataCollectionControllerUtil.getCondition("AM_WLS_WebAppData.WEBAPPID", childIdVec));
				} else if ("JDBC".equals(compType)) {
					stmt.addBatch("delete from AM_JDBC where " + DataCollectionControllerUtil.getCondition("AM_JDBC.ID", childIdVec));
					stmt.addBatch("delete from AM_WLS_JDBCData where " + DataCollectionControllerUtil.getCondition("AM_WLS_JDBCData.ID", childIdVec));
				} else if ("EJB".equals(compType)) {
					stmt.addBatch("delete from AM_EJBCacheData where " + DataCollectionControllerUtil.getCondition("AM_EJBCacheData.EJBID", childIdVec));
					stmt.addBatch("delete from AM_EJBPoolData where " + DataCollectionControllerUtil.getCondition("AM_EJBPoolData.EJBID", childIdVec));
					stmt.addBatch("delete from AM_EJBTxData where " + DataCollectionControllerUtil.getCondition("AM_EJBTxData.EJBID", childIdVec));
					stmt.addBatch("delete from AM_JB_EJBData where " + DataCollectionControllerUtil.getCondition("AM_JB_EJBData.RESOURCEID", childIdVec));
				} else if ("THREAD".equals(compType)) {
					stmt.addBatch("delete from AM_WLS_ThreadData where " + DataCollectionControllerUtil.getCondition("AM_WLS_ThreadData.ID", childIdVec));
					stmt.addBatch("delete from AM_Thread where " + DataCollectionControllerUtil.getCondition("AM_Thread.ID ", childIdVec));
				} else if ("Servlet".equals(compType)) {
					stmt.addBatch("delete from AM_WLS_ServletData where " + DataCollectionControllerUtil.getCondition("ID", childIdVec));
				} else if ("WLSGC".equals(compType)) {
					stmt.addBatch("delete from AM_WLS_GCData where " + DataCollectionControllerUtil.getCondition("ID", childIdVec));
					stmt.addBatch("delete from AM_WLS_GCImpactData where " + DataCollectionControllerUtil.getCondition("ID", childIdVec));
				} else if ("WLSMEMPOOL".equals(compType)) {
					stmt.addBatch("delete from AM_WLS_MemPoolData where " + DataCollectionControllerUtil.getCondition("ID", childIdVec));
				}
				stmt.addBatch("delete from AM_DataCollectionConfig where " + DataCollectionControllerUtil.getCondition("COMPONENTID", childIdVec));
				stmt.executeBatch();
				// "000" is passed as the parent id, unlike deleteDataCollection, which passes the
				// real resource id.
				DataCollectionControllerUtil.deleteMO("000", childIdVec, true);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Non-static, so run can write the outer instance's result fields that CheckAuthentication
	 * reads after the join.
	 */
	class LookupThread extends Thread {

		private Properties prop = null;
		private Client server = null;
		private String version = null;
		private String type = null;

		String authentication = "failed";
		String error = null;
		String exception = null;

		public LookupThread(Properties prop, String version, String type) {
			this.prop = prop;
			this.type = type;
			this.version = version;
		}

		/**
		 * The factory reports connection failure by putting "exception" into the same props object
		 * rather than throwing, so that key is checked right after the call.
		 */
		public void run() {
			try {
			    
				server = com.adventnet.appmanager.server.framework.datacollection.AMJMXConnectorFactory.getClient(version, prop);

				if (SecurityUtil.isValid(prop.getProperty("exception"))) {
					// ClientRuntimeException text maps to a fixed credential message. Otherwise
					// known strings map to resource keys and anything else becomes "Exception : "
					// plus the text; only this branch keeps the raw text and stack trace.
					if (prop.getProperty("exception").indexOf("ClientRuntimeException") != -1) {
						mauthentication = "failed";
						merror = "Invalid username and/or password";

					}
					else {
						mauthentication = "failed";
						AMLog.debug("LookupThread :: run() :: The error message from props - " + prop.getProperty("exception"));
						if (prop.getProperty("exception").equals("anonymous_user")) {
				    	  	String reason = FormatUtil.getString("weblogic.mbean.restriction");
				    	  	merror=reason;
						}
						else if (prop.getProperty("exception").equals("authentication failure")) {
				      		merror=FormatUtil.getString("am.webclient.discovery.host.authentication.text");
						}
						else if(prop.getProperty("exception").indexOf("ConnectException")!=-1){
				      		merror=FormatUtil.getString("am.webclient.connectexception.text");
						}
						else{
							merror="Exception : "+prop.getProperty("exception");
						}	      	  
						mexception = prop.getProperty("exception");
						mWLSstackTrace = prop.getProperty("WLSstackTrace");
					}
				}
				else {
					// Reading the delegate's MBeanServerId confirms the connection is live. An
					// invalid id leaves mauthentication unchanged.
					ObjectName agent = new ObjectName("JMImplementation:type=MBeanServerDelegate");
					String id = (String) server.getAttribute(agent, "MBeanServerId");
					if (SecurityUtil.isValid(id)) {
						// WLS_12_0 passes as soon as the id is read, with no agent check.
						if ("WLS_12_0".equals(version)) { // Agent check is skipped for WLS 12
							mauthentication = "passed";
						}
						else {
							try {
								ObjectName mletDeploy = new ObjectName("AdventNet_Agent:Type=MLet,Name=MBeanDeployer");
	
								Set<ObjectInstance> mbeanRef = server.queryMBeans(new ObjectName("AdventNet_Agent:Name=WLSDCMBean"), null);
	
								// True only when the query result is valid and non-empty, meaning
								// the agent MBean is registered.
								if (SecurityUtil.isValid(mbeanRef) && !(SecurityUtil.isValid(mbeanRef) && mbeanRef.isEmpty())) {
									// Agent is installed, check whether the current agent is same as expected
									try {
										// With precedence, this reads (temp != 2 && canDeployMLet)
										// || temp == 2. Example: AgentVersion 1 with canDeployMLet
										// false fails with the mismatch message, while
										// AgentVersion 2 always passes.
										int temp = (Integer) server.getAttribute(new ObjectName("AdventNet_Agent:Name=WLSDCMBean"), "AgentVersion");
										if (temp != 2 && AMMBeanServerCacheHandler.canDeployMLet(server) || temp == 2) {
											mauthentication = "passed";
										}
										else {
											mauthentication = "failed";
											merror = FormatUtil.getString("am.webclient.weblogic.agent.mismatch");
										}	
									}	
									catch(Exception e) {
										// If AgentVersion cannot be read, the result falls back to
										// whether an MLet can be deployed.
										if(AMMBeanServerCacheHandler.canDeployMLet(server))	{
											mauthentication = "passed";
										} else {
											mauthentication = "failed";
											merror = FormatUtil.getString("am.webclient.weblogic.agent.mismatch");	
										}									
									}								
								}
								else {
									// Agent is not present at all at the target server.
									if(AMMBeanServerCacheHandler.canDeployMLet(server)) {
										mauthentication = "passed";
									}
									else {
										mauthentication = "failed";
										merror = FormatUtil.getString("am.webclient.weblogic.mlet.deploy.error.msg");
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								mauthentication = "failed";
								merror = FormatUtil.getString("am.webclient.weblogic.mlet.deploy.error.msg");
							}
						}
					}
					
					// JDBC URLs are gathered whenever the connection produced no "exception", even
					// if the agent check failed.
					if(prop.containsKey("isFromDiscovery") && prop.getProperty("isFromDiscovery").equalsIgnoreCase("true")) {
					    AMLog.logDiscoveryInfo("LookupThread :: run() :: isADDMDiscoveryRunning - true");
					    getJdbcUrlDetailsForDiscovery();
					}
				}
			}
			catch (ClientRuntimeException e) {
				// For JBOSS the message depends on the wrapped cause: a SecurityException gives
				// the credential text, and anything else the generic discovery text. Either way
				// the raw message is wrapped at 75 characters.
				Throwable t = e.getTargetException();
				mauthentication = "failed";
				merror = "Invalid username and/or password";
				mexception = e.getMessage();
				if ("JBOSS-server".equals(type)) {
					if (t instanceof SecurityException) {
						merror = FormatUtil.getString("Invalid username and/or password") + "<br>" + FormatUtil.getString("Error Message") + ":<br>" + com.adventnet.utilities.stringutils.StrUtil.wrapWord(mexception, 75, " ");
					}
					else {
						merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage6.text") + "<br>" + FormatUtil.getString("Error Message") + ":<br>" + com.adventnet.utilities.stringutils.StrUtil.wrapWord(mexception, 75, " ");
					}
				}
			} 
			catch (Exception e) {
				// Only the JBOSS type rewrites merror here; other types keep their earlier error
				// value with authentication "failed".
				mauthentication = "failed";
				if ("JBOSS-server".equals(type)) {
					mexception = e.getMessage();
					if (e instanceof java.rmi.ConnectException) {
						merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage5.text", new String[] { OEMUtil.getOEMString("product.name") }) + "<br>" + FormatUtil.getString("Error Message") + ":<br>" + com.adventnet.utilities.stringutils.StrUtil.wrapWord(mexception, 75, " ");
					}
					else {
						merror = FormatUtil.getString("am.webclient.jboss.discoveryerrormessage6.text") + "<br>" + FormatUtil.getString("Error Message") + ":<br>" + com.adventnet.utilities.stringutils.StrUtil.wrapWord(mexception, 75, " ");
					}
				}
			} catch(java.lang.NoClassDefFoundError err1) {
			    // Missing client classes surface as an Error, not an Exception, so they need their
			    // own catch and a support message.
			    err1.printStackTrace();
			    mauthentication = "failed";
			    merror = FormatUtil.getString("am.weblogic.discovery.supportfile.text", new String[] { UserUtil.getSupportMailID() });
			
			}
			finally {
				// The client is disconnected whenever one was obtained, on every exit path.
				if (SecurityUtil.isValid(server)) {
				server.disconnect();
				}
			}
		}
		
		/**
		 * Needs the connected server from run. Only WEBLOGIC types are scanned: WLS_12_0, WLS_10_0
		 * and WLS_9_0 read "Url" from JDBC driver parameter MBeans, while other versions read
		 * "DatabaseName" from each pool runtime's Properties attribute.
		 */
		public void getJdbcUrlDetailsForDiscovery() {
		    try {
		        String objectName = "";
		        List<String> jdbcConnections = new ArrayList<>();
		        if(type.indexOf("WEBLOGIC")!=-1) {
                    if(version.equals("WLS_12_0")|| version.equals("WLS_10_0")|| version.equals("WLS_9_0")) {
                        objectName = "*:Type=weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean,*";
                        Set s = server.queryMBeans(new ObjectName(objectName),null);
                        Iterator it = s.iterator();
                        while(it.hasNext()) {
                            ObjectInstance o = (ObjectInstance)it.next();
                            ObjectName name = o.getObjectName();
                            String applname = name.getKeyProperty("Name");
                            String url = (String)server.getAttribute(name,"Url");
                            if(SecurityUtil.isValid(url)) {
                                jdbcConnections.add(url);
                            }
                        }
                    } else {
                        objectName = "*:Type=JDBCConnectionPoolRuntime,*";
                        try {
                            Set s2 = server.queryMBeans(new ObjectName(objectName),null);
                            Iterator it2 = s2.iterator();
                            while(it2.hasNext()) {
                                ObjectInstance o = (ObjectInstance) it2.next();
                                ObjectName name = o.getObjectName();
                                String applname = name.getKeyProperty("Name");
                                Properties p = (Properties) server.getAttribute(name, "Properties");
                                String url = p.getProperty("DatabaseName");
                                if (url != null) {
                                    jdbcConnections.add(url);
                                }
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
		        }
		        // The list is stored even when empty, for example for non-WEBLOGIC types, so
		        // discovery callers always find the key once this method runs.
		        tempProps.put("JDBCConnectionUrl", jdbcConnections);
		    }catch(Exception ee) {
		        ee.printStackTrace();
		    }
		}
	}
}
