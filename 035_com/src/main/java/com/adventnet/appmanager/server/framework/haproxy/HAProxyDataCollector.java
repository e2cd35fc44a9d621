/*
 * Connects the framework's custom data collection hook to an HAProxy collector. callMain finds the
 * data table for attribute 71107 and reads the PID stored at the latest collection time. It also
 * reads two global settings, adds all three to the caller's props, runs collection and returns the
 * result map as a string built by AgentUtil. CheckAuthentication checks that the port is numeric,
 * then runs the collector's discovery and localizes any error key it returns. Each call creates a
 * new collector and stores it in the shared field.
 */
package com.adventnet.appmanager.server.framework.haproxy;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.haproxy.datacollection.HAProxyEUMDataCollector;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

public class HAProxyDataCollector implements CustomDCInf{

	/**
	 * Replaced on every call to either method, so it only holds the most recently created
	 * collector.
	 */
	HAProxyEUMDataCollector haProxyEUMDC = null;

	public String callMain(Properties props) {
		haProxyEUMDC = new HAProxyEUMDataCollector();
		ResultSet rs = null;
		String alertOnRestart = "false";
		// "-1" is sent as previousPID when no earlier PID can be read, for example when there is
		// no table, no row or a query failure.
		String pid = "-1";
		String datatable ="";
		String attId= "71107";
		String headerCheckExclude = "";
		try {
			String[] attribDetailsList = DBUtil.getAttributeExtDetails(attId);
			if (attribDetailsList != null){
				datatable = attribDetailsList[0];
			}
			if (datatable != null && !"".equals(datatable)){
				// The table name is the first element returned for the attribute, and the subquery
				// picks the row with the newest COLLECTIONTIME.
				String query = "select PID from "+datatable+" where COLLECTIONTIME=(select MAX(COLLECTIONTIME) from "+datatable+")";
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()){
					pid = rs.getString("PID");
					// A PID stored empty or as the text "null" counts as missing.
					if (pid == null || "null".equalsIgnoreCase(pid) || pid.trim().length() == 0) {
						pid = "-1";
					}
				}
			}
			alertOnRestart = DBUtil.getGlobalConfigValue("am.haproxy.alertOnRestart");
			headerCheckExclude = DBUtil.getGlobalConfigValueasBoolean("am.haproxy.headercheck.exclude")+"";
		} catch (Exception e) {
			// A failure here keeps whichever defaults were not yet replaced, and collection below
			// still runs.
			AMLog.debug("HAProxyDataCollector: callMain() ... Error in DBUtil.getGlobalConfigValue('am.haproxy.alertOnRestart')" +" | Exception: "+e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				AMConnectionPool.closeResultSet(rs);
			} catch (Exception e) {
				AMLog.debug("HAProxyDataCollector: callMain() ... Error while closing the resultset. | Exception: "+e.getMessage());
				e.printStackTrace();
			}
		}
		
		props.setProperty("alertOnRestart", alertOnRestart);
		props.setProperty("previousPID", pid);
		props.setProperty("headerCheckExclude", headerCheckExclude);
		HashMap hm = haProxyEUMDC.startDatacollection(props);
		String tableData = AgentUtil.getInstance().getResultString(hm);
		return tableData;
	}

	public Properties CheckAuthentication(Properties props) {

		try {
			Integer.parseInt((String)props.get("Port"));
		}
		catch (NumberFormatException exc) {
			exc.printStackTrace();
			AMLog.debug("HAProxyDataCollector: CheckAuthentication() ...  authentication failed" +
					" Host:port = "+ props.get("HostName")+":"+props.get("Port"));
			// A non-numeric port marks the result failed, but discovery below still runs and may
			// overwrite both keys.
			props.put("authentication","failed");
			props.put("error",FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String)props.get("Port")}));
		}
		try {
			String headerCheckExclude = DBUtil.getGlobalConfigValueasBoolean("am.haproxy.headercheck.exclude")+"";
			props.setProperty("headerCheckExclude", headerCheckExclude);
			haProxyEUMDC = new HAProxyEUMDataCollector();
			props = haProxyEUMDC.discover(props);
			// On failure, discover leaves a message key in error, and it is replaced here by its
			// localized text.
			if(props.get("authentication")!=null && props.get("authentication").equals("failed")){
				String errorStr = (String) props.get("error");
				props.put("error", FormatUtil.getString(errorStr));
			}
		}catch (Exception e) {
			AMLog.debug("HAProxyDataCollector: CheckAuthentication() There is a connection error while discovering resource. "+
					"host="+props.get("HostName") + " Port="+props.get("Port"));
			e.printStackTrace();
			// Any exception from the config lookup or from discovery is reported as one generic
			// authentication failure.
			props.put("authentication","failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
		} 	

		return props;
	}

}
