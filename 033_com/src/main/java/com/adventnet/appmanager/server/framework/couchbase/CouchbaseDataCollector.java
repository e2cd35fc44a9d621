/*
 * Collects Couchbase monitoring data for one resource and checks its credentials. callMain rejects
 * a missing resource ID or a port that does not parse, returning key=value error lines. Otherwise
 * it reads the child nodes' host and port pairs from the database and stores them under
 * "nodeDetails" in the same Properties. It then passes those Properties to
 * CouchbaseEUMDataCollector and turns the returned map into the result string. CheckAuthentication
 * hands the Properties to the same collector and rewrites any error it reports.
 */
package com.adventnet.appmanager.server.framework.couchbase;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.couchbase.datacollection.CouchbaseEUMDataCollector;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class CouchbaseDataCollector implements CustomDCInf {
	@Override
	public String callMain(Properties resourceProps) {
		StringBuffer couchData = new StringBuffer();
		String resourceID = (String) resourceProps.get("resourceid");
		if(resourceID == null || resourceID.length() == 0){
			couchData.append("script_availability=0\n");
			couchData.append("script_message=Resource ID is not available\n");
			couchData.append("custom_dc_error_message=Resource ID is not available\n");
			couchData.append("custom_dc_error_code=error\n");
			return couchData.toString();
		}
		int port = 0;
		try {
			// A missing "port" also lands in the catch, because Integer.valueOf on a null String
			// throws NumberFormatException.
			port = Integer.valueOf((String) resourceProps.get("port"));
		} catch (NumberFormatException num) {
			num.printStackTrace();
			AMLog.debug("Couchbase : Invalid port :" + resourceProps.get("port"));
			String errmsg = "Port number is wrong";
			couchData.append("script_availability=1\n");
			couchData.append("script_message=" + errmsg + "\n");
			couchData.append("custom_dc_error_message=" + errmsg + "\n");
			couchData.append("custom_dc_error_code=error\n");
			return couchData.toString();
		}
		
		ResultSet rs = null;
		ArrayList<String> nodeUrls = new ArrayList<String>();
		try {
			// The resource ID goes through AMSecurityUtil.parseLong before it is joined into the
			// SQL. Only the latest configuration rows of the child resources for that one
			// attribute are read.
			rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME,AM_CONFIGURATION_INFO.CONFVALUE,AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER, AM_CONFIGURATION_INFO where  AM_PARENTCHILDMAPPER.CHILDID=AM_CONFIGURATION_INFO.RESOURCEID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_CONFIGURATION_INFO.ATTRIBUTEID="+62542+" and AM_CONFIGURATION_INFO.LATEST=1 and AM_PARENTCHILDMAPPER.PARENTID="+ AMSecurityUtil.parseLong(resourceID));
			while (rs.next()) {
				String displayname = rs.getString("DISPLAYNAME");
				String nodePort = rs.getString("CONFVALUE");
				String resourceType = rs.getString("RESOURCENAME");
	           // Rows whose port value is "-" are skipped. A row with DISPLAYNAME "db1" and
	           // CONFVALUE "8091" becomes "db1:8091". A null CONFVALUE throws here, and the catch
	           // below ends the loop, keeping the entries read so far.
	           if(!"-".equals(nodePort.trim())){
					nodeUrls.add(displayname + ":" + nodePort);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		// "nodeDetails" is only set when at least one node was found, so the collector sees no
		// such key otherwise.
		if (nodeUrls.size() > 0) {
			resourceProps.put("nodeDetails", nodeUrls);
			AMLog.info("The node Details for " + resourceID + " is " + nodeUrls);
		} else {
			AMLog.info("There are no node details for " + resourceID);
		}
		
		CouchbaseEUMDataCollector couchDC = new CouchbaseEUMDataCollector();
		HashMap hm = couchDC.startDatacollection(resourceProps);

		String tableData = AgentUtil.getInstance().getResultString(hm);
		
		return tableData;
	}
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		try {
			CouchbaseEUMDataCollector couchDC = new CouchbaseEUMDataCollector();
			props = couchDC.CheckAuthentication(props);
			if (props.containsKey("error") && props.getProperty("error") != null) {
				String errormessage = props.getProperty("errormessage");
				// The collector's error text is used as a format pattern, with its "errormessage"
				// value filled in as the argument.
				props.setProperty("error", FormatUtil.getString(props.getProperty("error"),new String[] { errormessage }));
			}
			AMLog.debug("Authentication successful for Couchbase "+props);
		} catch (Exception exp) {
			// Any exception overwrites the error property with the exception message, or with the
			// exception itself when it has no message.
			props.setProperty("error", exp.getMessage() != null ? exp.getMessage() : exp.toString());
			AMLog.debug("Authentication failed for couchbase "+props);
			exp.printStackTrace();
		}
		return props;
	}
}
