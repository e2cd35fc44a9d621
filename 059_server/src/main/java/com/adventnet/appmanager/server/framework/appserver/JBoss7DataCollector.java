/*
 * Collects monitoring data for an application-server monitor and, for a domain-mode parent, builds
 * a table of its host controllers and their servers. callMain is the entry point: it first tries a
 * one-time migration that reads stored DOMAIN rows with no domain controller, creates a parent
 * monitor per controller, re-parents rows sharing that host and port under it, and records a
 * global flag when the pass completes. A domain parent then gets key=value lines plus a
 * pipe-delimited child table merged with children already stored, while any other monitor is
 * handed to the collector's startDatacollection. The static fields isMigrationProcessing and
 * processedResources are shared by every instance and gate the migration across calls.
 */
package com.adventnet.appmanager.server.framework.appserver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.jboss.datacollection.JBoss7EUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class JBoss7DataCollector implements CustomDCInf, DiscoveryInterface
{
	/**
	 * Holds the props of the latest callMain; getConfChildResourceData reads resourceid, host and
	 * the filter settings from it and createMOForDomainController writes errors into it, so both
	 * rely on callMain assigning it first.
	 */
	Properties returnProps = new Properties();
	/**
	 * Created anew in callMain and CheckAuthentication; getJBossHCServersInfoFromDB calls it
	 * without creating one, so that method only works after one of those has run.
	 */
	JBoss7EUMDataCollector as7=null;
	/**
	 * Static and shared by all instances: set true while a migration pass runs so other calls skip
	 * it, and reset to false only when a controller name came back empty, letting a later call
	 * retry the pass.
	 */
	private static boolean isMigrationProcessing = false;
	/**
	 * Static list of resource ids whose domain controller name was resolved; the migration entry
	 * check and the database scan both skip these ids, and the list only grows.
	 */
	private static List<String> processedResources = new ArrayList<String>();
	
	@Override
	public Properties discover(Properties config) {
		// Discovery is delegated to the port collector, and its result map is converted to
		// Properties by AgentUtil.
		HashMap discoveryResult = new PortDataCollector().discover(config);
		Properties toreturn =  AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}
	
	/**
	 * Returns either the domain configuration text or the formatted collector result, choosing the
	 * branch from LaunchType and whether HostController and ServerName are set.
	 */
	@Override
	public String callMain(Properties props)
	{
		// The field must be assigned before the helpers run, because they read and write
		// returnProps rather than the parameter.
		returnProps = props;
		String tableData="";
		StringBuilder sb = new StringBuilder();
		String launchType = returnProps.getProperty("LaunchType");
		String serverName = returnProps.getProperty("ServerName");
		// Missing names become empty strings so the branch test below can use "".equals.
		serverName = serverName == null ? "" : serverName;
		String hostcontrollerName = returnProps.getProperty("HostController");
		hostcontrollerName = hostcontrollerName == null ? "" : hostcontrollerName;
		String domaincontrollerName = returnProps.getProperty("DomainController");
		domaincontrollerName = domaincontrollerName == null ? "" : domaincontrollerName;

		String resourceId = returnProps.getProperty("resourceid");
		HashMap<String, String> hm = new HashMap<>();
		as7=new JBoss7EUMDataCollector();
		// Copies host into HostName and applies proxy settings on the same props object before the
		// collector uses it.
		updateProxyProperties(returnProps);
		
		boolean isDomain = "DOMAIN".equalsIgnoreCase(launchType);
        try {
			// The migration runs only for DOMAIN launch, while the global flag is not true, no
			// pass is in progress and this resource id has not been processed; for example, the
			// first call for resource 101 with the flag unset runs it, and a call that finds
			// isMigrationProcessing true skips it.
			if ("DOMAIN".equalsIgnoreCase(launchType) && !DBUtil.getGlobalConfigValueasBoolean("am.jboss.monitors.domainmode.migrated") && !isMigrationProcessing && !processedResources.contains(resourceId)) {
				// Start Processing the Monitors for Creating new Domain Controller MOs
				isMigrationProcessing = true;
				boolean isDomainControllerDown = false;
				Map<String, Properties> domainInfo = getJBossHCServersInfoFromDB();
				if (!domainInfo.isEmpty()) {
					Iterator<String> it = domainInfo.keySet().iterator();
					while (it.hasNext()) {
						String hostAndPort = it.next();
						Properties monInfo = domainInfo.get(hostAndPort);
						// An empty domainControllerName means no name was obtained for that host
						// and port; the entry gets no monitor and the pass counts as incomplete.
						if ("".equalsIgnoreCase(monInfo.getProperty("domainControllerName"))) {
							isDomainControllerDown = true;
						} else
							createMOForDomainController(monInfo);
					}
				}
				// Any empty name releases the flag so a later call rescans, skipping processed
				// ids; otherwise, including when the scan found nothing, the migrated flag is
				// written so the migration never runs again.
				if (isDomainControllerDown)
					isMigrationProcessing = false;
				else
					DBUtil.insertIntoGlobalConfig("am.jboss.monitors.domainmode.migrated", "true");
			}
        }
        catch(Exception e){
        	// Migration errors are only logged, so data collection below still proceeds.
        	AMLog.debug("Exception occured while migration in process : " + e.getMessage());
        	e.printStackTrace();
        }
		// A DOMAIN monitor with neither HostController nor ServerName set is the domain-level
		// parent and produces the child-resource table.
		if(isDomain && "".equals(hostcontrollerName) && "".equals(serverName))
		{
			Map<String, String> jbossconfInfo = new HashMap<>();
			HashMap<String, HashMap<String, String>> existingServers = getExisitingServers(resourceId);
			// When no controller name is stored yet, it is fetched from the server, placed back
			// into returnProps and written to this resource's row.
			if (domaincontrollerName == null || "".equals(domaincontrollerName)) {
				domaincontrollerName = as7.getDomainControllerName(returnProps);
				returnProps.setProperty("DomainController",domaincontrollerName);
				// Long.parseLong throws on a missing or non-numeric resourceid, and nothing here
				// catches it, so it leaves callMain.
				insertDomainControllerName(domaincontrollerName,Long.parseLong(resourceId));
			}
			
			String jbossUrl = as7.gethostURL(returnProps);
			// CheckServerStatus also fills hm; when the server is down no child table is built and
			// the output holds only hm's pairs.
			boolean isServerUp = as7.CheckServerStatus(jbossUrl,returnProps,hm);
			if(isServerUp==true) {
				Map<String, String> collectedData = as7.getHostControllerAndServersList(jbossUrl, returnProps);
				tableData = getConfChildResourceData(collectedData,existingServers);
				jbossconfInfo = as7.getJbossConfData(jbossUrl);
			}
			// putAll runs after the configuration data is fetched, so a key present in both takes
			// hm's value.
			jbossconfInfo.putAll(hm);
			// Each entry becomes a key=value line and the child table follows, e.g. {status=up}
			// gives "status=up\n<--childresource ...". HashMap order is unspecified.
			for(Map.Entry<String,String> entry : jbossconfInfo.entrySet()) {
				sb.append(entry.getKey()+"="+entry.getValue()+"\n");
			}
			sb.append(tableData);
			tableData=sb.toString();
		}else {
			// Standalone servers and servers under a host controller go through the collector's
			// own data collection.
			hm= as7.startDatacollection(props);
			String xmlStr = hm.get("xmlResponse");
			// XML starting with a DC element is wrapped in an APP root; since it starts with "<DC"
			// the substring is the whole string, so "<DC a='1'/>" becomes "<APP><DC
			// a='1'/></APP>".
			if(xmlStr!=null && xmlStr.indexOf("<DC")!=-1 && xmlStr.startsWith("<DC")){
				xmlStr = "<APP>"+xmlStr.substring(xmlStr.indexOf("<DC"))+"</APP>";
			}
			// The value is written back even when null, before AgentUtil formats the map.
			hm.put("xmlResponse",xmlStr);
			tableData = AgentUtil.getInstance().getResultString(hm);
		}
		return tableData;
	}
	
	/**
	 * Creates a fresh collector, applies proxy settings and returns the props from the collector's
	 * check, with any error text passed through FormatUtil.getString; on an exception the error is
	 * set on the incoming props to the message or, if none, the exception's toString.
	 */
	@Override
	public Properties CheckAuthentication(Properties props){
		try{
			as7=new JBoss7EUMDataCollector();
			updateProxyProperties(props);
			props=as7.CheckAuthentication(props);
			if(props.containsKey("error") && props.getProperty("error") != null){
				props.setProperty("error", FormatUtil.getString(props.getProperty("error")));
			}
		}catch(Exception exp){
			props.setProperty("error", exp.getMessage() != null ? exp.getMessage() : exp.toString());
			exp.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Returns one Properties per distinct host and port, keyed "host-port", for stored DOMAIN rows
	 * whose DomainController is null, each holding connection details and the controller name
	 * looked up through as7. A row is kept when the name is empty, so callMain sees the failure,
	 * or when checkIfAlreadyExist finds no row with that host or ip, port and name.
	 */
	private HashMap<String,Properties> getJBossHCServersInfoFromDB(){
		HashMap<String,Properties> globalmap = new HashMap<String,Properties>();
		int baseid = Integer.parseInt(Constants.getTypeId("JBOSS-server"));
		String argsTable = "AM_ARGS_"+baseid;
		ResultSet rs= null;
		String hostname = "";
		String port = "";
		String resourceId="";
		try
		{
			AMLog.info("select * from "+argsTable+" where "+DBQueryUtil.escapeDBColumn("LaunchType")+"='DOMAIN' and "+DBQueryUtil.escapeDBColumn("DomainController")+" is null");	
			// The password column is decoded through DBQueryUtil.decode into the alias pwd, which
			// is read below.
			rs=AMConnectionPool.executeQueryStmt("select *, "+DBQueryUtil.decode("password")+" AS pwd from "+argsTable+" where "+DBQueryUtil.escapeDBColumn("LaunchType")+"='DOMAIN' and "+DBQueryUtil.escapeDBColumn("DomainController")+"is null");

			while(rs.next()) {
				try {
					Properties domainInfo = new Properties();
					hostname = rs.getString("host");
					resourceId = rs.getString("resourceid");
					// Ids already resolved in an earlier pass are not looked up again.
					if(processedResources.contains(resourceId)) {
						continue;
					}
					String ip = "";
					String domainControllerName = "";
					try {
						// A resolution failure only prints the trace and leaves ip empty.
						ip = InetAddress.getByName(hostname).getHostAddress();
					} catch (Exception e) {
						e.printStackTrace();
					}
					port = rs.getString("port");
					if(globalmap.containsKey(hostname+"-"+port) || globalmap.containsKey(ip+"-"+port)) {
						continue;
					}
					domainInfo.setProperty("host", hostname);
					domainInfo.setProperty("ip", ip);
					domainInfo.setProperty("port", port);
					domainInfo.setProperty("version", rs.getString("version"));
					domainInfo.setProperty("CredentialDetails",rs.getString("CredentialDetails"));
					domainInfo.setProperty("cmValue",rs.getString("cmValue"));
					domainInfo.setProperty("sslenabled",rs.getString("sslenabled"));
					domainInfo.setProperty("username",rs.getString("username"));
					domainInfo.setProperty("password",rs.getString("pwd"));
					domainControllerName = as7.getDomainControllerName(domainInfo);
					domainInfo.setProperty("domainControllerName",domainControllerName);
					if("".equals(domainControllerName) || !checkIfAlreadyExist(hostname,port,domainControllerName,baseid,ip)) {
						globalmap.put(hostname+"-"+port, domainInfo);
					}
					// Only a resolved name marks the resource processed, so rows that failed are
					// retried on the next scan.
					if(!"".equals(domainControllerName)) {
						processedResources.add(resourceId);
					}
				}catch(Exception e ) {
					// A failing row is logged and the scan continues with the next one.
					AMLog.debug("Failed to create map for Domain Controller for Host:Port :: "+hostname +":"+port +"   : "+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("Failed to get Domain Controller info for Host:Port :: "+hostname +":"+port+" : "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return globalmap;
	}

    /**
     * Maps each child of parent resid to a one-entry map of resource name to display name, keyed
     * "HostController_ServerName_parentId", e.g. host controller "master", server "s1", resid
     * "101" gives "master_s1_101", the key format used by getConfChildResourceData. A non-numeric
     * id or query failure yields an empty map.
     */
    private HashMap<String,HashMap<String,String>> getExisitingServers(String resid){
    	HashMap<String,HashMap<String,String>> result=new HashMap<String,HashMap<String,String>>();
    	ResultSet rs=null;
    	PreparedStatement ps=null;
    	try {
    		ps=AMConnectionPool.getPreparedStatement("select args."+DBQueryUtil.escapeDBColumn("HostController")+",args."+DBQueryUtil.escapeDBColumn("ServerName")+",mo.RESOURCENAME,mo.DISPLAYNAME from AM_ARGS_"+Constants.getTypeId("JBOSS-server")+" args,AM_ManagedObject mo, AM_PARENTCHILDMAPPER map where  mo.resourceid  = map.childid and mo.type = 'JBOSS-server' and args."+DBQueryUtil.escapeDBColumn("resourceid")+" = map.childid and map.parentid = ?");
    		ps.setLong(1, Long.parseLong(resid.trim()));
    		rs=ps.executeQuery();
    		while(rs.next()) {
    			String hc = rs.getString(1);
    	    	String server = rs.getString(2);
    	    	String resName = rs.getString(3);
    	    	String dispName = rs.getString(4);
    	    	HashMap<String,String> hm = new HashMap<String,String>();
    	    	hm.put(resName, dispName);
    	    	// Rows sharing host controller and server overwrite earlier ones, leaving one
    	    	// entry per key.
    	    	String hcServerName = hc+"_"+server+"_"+resid;
    	    	result.put(hcServerName, hm);
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally{
    		AMConnectionPool.closeResultSet(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return result;
    }
    
    /**
     * Lists "HostController_ServerName_parentId" keys for children of parentId that appear in
     * AM_UnManagedNodes; callers compare them with resource names, which match this format for new
     * children and for those renamed by UpdateDependentTables.
     */
    private ArrayList<String> getUnManagedNodesList(String parentId){	
		String query="select args."+DBQueryUtil.escapeDBColumn("HostController")+",args."+DBQueryUtil.escapeDBColumn("ServerName")+" FROM AM_ARGS_"+Constants.getTypeId("JBOSS-server")+" args, AM_PARENTCHILDMAPPER pcmap,AM_UnManagedNodes where args."+DBQueryUtil.escapeDBColumn("resourceid")+"=pcmap.CHILDID and AM_UnManagedNodes.RESID=args."+DBQueryUtil.escapeDBColumn("resourceid")+" and pcmap.PARENTID = ?";
		String temp="";
		ResultSet rs=null;
		PreparedStatement ps=null;
		ArrayList<String> unmanagedNodes=new ArrayList<String>();
		try {
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(parentId.trim()));
			rs=ps.executeQuery();
			while(rs.next())
			{
				temp=rs.getString(1)+"_"+rs.getString(2)+"_"+parentId;
				unmanagedNodes.add(temp);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return unmanagedNodes;
	}
    
	/**
	 * Builds the child-resource block: a start marker, a header, one row per reported server and
	 * per stored server not reported, and an end marker. The last column says whether the child is
	 * managed, decided by the include or exclude filter when active, else by the unmanaged list.
	 */
	private String getConfChildResourceData(Map collectedData,HashMap<String,HashMap<String,String>> existingNodes){
		StringBuilder toReturn = new StringBuilder();
		String parentId = returnProps.getProperty("resourceid");
		String hostname = returnProps.getProperty("host");
		ArrayList<String> unManagedNodesList = getUnManagedNodesList(parentId);
		// With filtering off the condition stays "exclude" and only the unmanaged list decides the
		// last column.
		boolean isFilterEnabled = Boolean.parseBoolean(returnProps.getProperty("filterEnabled"));
		String filterCondition = "exclude";
		String hcontroller=null;
		String servers=null;
		ArrayList<String> appServersArrList = new ArrayList<String>();
		if(isFilterEnabled)
		{
			filterCondition = returnProps.getProperty("filterCondition");
			// AppServers is expanded into "hc:server" entries, e.g. "master:s1, s2;slave:s3" gives
			// master:s1, master:s2 and slave:s3; segments without a colon are ignored.
			if(!returnProps.getProperty("AppServers").trim().equals(""))
			{
				for(String hControllerAndServer:returnProps.getProperty("AppServers").trim().split(";"))
				{
					if(hControllerAndServer.indexOf(":")!=-1)
					{
						hcontroller=hControllerAndServer.trim().split(":")[0];
						servers=hControllerAndServer.trim().split(":")[1];
						for(String server:servers.trim().split(","))
						{
							appServersArrList.add(hcontroller+":"+server.trim());
						}
					}
				}
			}
		}
		toReturn.append("<--childresource JBOSS-server starts-->\n");
		toReturn.append("Resource Name|Display Name|@Argument-allowEdit|@Argument-isDmgr|@Argument-HostController|@Argument-ServerName|Manage Child\n");
		try {
			String resName = "";
			String dispName = "";
			Iterator<String> itr = collectedData.keySet().iterator();
			while(itr.hasNext()) {
				String hcName = itr.next();
				// Each value is cast to a list of server names for that host controller.
				ArrayList<String> serversList = (ArrayList<String>) collectedData.get(hcName);
				for(String server : serversList) {
					// Known children keep their stored names; new ones get resName
					// hc_server_parentId and display name host_hc_server, e.g. host "dc1",
					// "master", "s1", parent 101 give "master_s1_101" and "dc1_master_s1".
					if(existingNodes.containsKey(hcName+"_"+server+"_"+parentId)) {
						HashMap<String,String> hm = existingNodes.get(hcName+"_"+server+"_"+parentId);
						Iterator<String> hmapKeys = hm.keySet().iterator();
    			    	if(hmapKeys.hasNext()) {
    			    		resName=hmapKeys.next();
    			    		dispName=hm.get(resName);
    			    	}
					}else {
						resName=hcName+"_"+server+"_"+parentId;
                        dispName=hostname+"_"+hcName+"_"+server;
					}
					// Include marks only listed servers managed, exclude marks only unlisted ones,
					// and matching ignores case.
					if(isFilterEnabled && appServersArrList.size()>0) {
                    	if(filterCondition.equals("include")) {
                    		if(containsCaseInsensitive(hcName+":"+server,appServersArrList)) {
                    			toReturn.append(resName+"|"+dispName+"|false|false|"+hcName+"|"+server+"|true\n");
                        	}else {
                        		toReturn.append(resName+"|"+dispName+"|false|false|"+hcName+"|"+server+"|false\n");
                        	}
                    	}
                    	if(filterCondition.equals("exclude")) {
                    		if(!containsCaseInsensitive(hcName+":"+server,appServersArrList)) {
                    			toReturn.append(resName+"|"+dispName+"|false|false|"+hcName+"|"+server+"|true\n");
                        	}
                    		else {
                    			toReturn.append(resName+"|"+dispName+"|false|false|"+hcName+"|"+server+"|false\n");
                    		}
                    	}
                    } else {
                    	if(unManagedNodesList != null && unManagedNodesList.contains(resName)) {
                    	    toReturn.append(resName+"|"+dispName+"|false|false|"+hcName+"|"+server+"|false\n");
                    	}
                    	else {
                    		toReturn.append(resName+"|"+dispName+"|false|false|"+hcName+"|"+server+"|true\n");
                    	}
                    }
					
					// Removing reported servers from the caller's map leaves only stored children
					// the server no longer reports, which are then still listed.
					if(existingNodes.containsKey(hcName+"_"+server+"_"+parentId)) {
						existingNodes.remove(hcName+"_"+server+"_"+parentId);
					}
				}
			}
			if(existingNodes.size()>0) {
				Iterator<String> existingServers = existingNodes.keySet().iterator();
				while(existingServers.hasNext()) {
					String hcServerName = existingServers.next();
					HashMap<String,String> hMap = existingNodes.get(hcServerName);
					Iterator<String> hmapKeys = hMap.keySet().iterator();
			    	if(hmapKeys.hasNext()) {
			    		resName=hmapKeys.next();
			    		dispName=hMap.get(resName);
			    		// The stored key is split on underscores to recover the host controller
			    		// and server columns.
			    		String[] hcsrvArr = hcServerName.split("_");
			    		if(unManagedNodesList != null && unManagedNodesList.contains(resName)) {
		    			    toReturn.append(resName+"|"+dispName+"|false|false|"+hcsrvArr[0]+"|"+hcsrvArr[1]+"|false\n");
		    			}
		    			else {
		    				toReturn.append(resName+"|"+dispName+"|false|false|"+hcsrvArr[0]+"|"+hcsrvArr[1]+"|true\n");
		    		    }
			    	}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		toReturn.append("<--childresource JBOSS-server ends-->");
		return toReturn.toString();
	}

	/**
	 * Returns true when a row of that type matches host or ip, port and controller name; a type id
	 * of -1 or any failure returns false.
	 */
	public boolean checkIfAlreadyExist(String hostname, String port,String dcName,int resTypeId,String ip){
		ResultSet rs1=null;
		PreparedStatement ps=null;
		String q1 ="";
		try{
			if(resTypeId==-1)return false;
			q1 = "select * from AM_ARGS_"+resTypeId+" where ("+DBQueryUtil.escapeDBColumn("host")+"=? or "+DBQueryUtil.escapeDBColumn("host")+"=?) and "+DBQueryUtil.escapeDBColumn("port")+"=? and "+DBQueryUtil.escapeDBColumn("DomainController")+"=?";
			AMLog.info("JBoss7DataCollector : checkIfAlreadyExist():"+q1);
			ps=AMConnectionPool.getPreparedStatement(q1);
			ps.setString(1, hostname);
			ps.setString(2, ip);
			ps.setString(3, port);
			ps.setString(4, dcName);
			rs1=ps.executeQuery();
			if(rs1.next()){
				return true;
			}
			return false;
		}
		catch(Exception ex){
			AMLog.debug("JBoss7DataCollector: checkIfAlreadyExist() query="+q1+" : Exception :"+ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs1);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}

	/**
	 * Creates a parent monitor for a domain controller unless a matching row exists, named
	 * host_port_DomainController, e.g. "dc1_9990_DomainController", using the scanned row's
	 * credentials. It then maps every other row with the same host and port as its child and
	 * blanks their connection columns.
	 */
	private void createMOForDomainController(Properties monInfo) {
		int baseid = Integer.parseInt(Constants.getTypeId("JBOSS-server"));
		String host="";
		String port="";
		String displayname="";
		String dcName = "";
		String ip = "";
		host=monInfo.getProperty("host");
		ip = monInfo.getProperty("ip");
		port = monInfo.getProperty("port");
		dcName = monInfo.getProperty("domainControllerName");
		int resId=-1;
		try{
			if(!monInfo.isEmpty()){
				
				boolean isExists = checkIfAlreadyExist(host,port,dcName,baseid,ip);
				
				if(!isExists) {
					displayname = host+"_"+port+"_DomainController";
					AMLog.debug("JBoss Domain Controller MO Creation for : "+ monInfo.getProperty("host")+ ":" + monInfo.getProperty("port"));
					CreateNewMo inf = new CreateNewMo();
					
					String montype="JBOSS-server";
					String dcclass="com.adventnet.appmanager.server.framework.appserver.APPServerDataCollector";
					String basetype="Script Monitor";
					String amcreated="YES";
					String dctype="JAVACLASS";
					String UserName=monInfo.getProperty("username");
					String Password=monInfo.getProperty("password");
					String sslEnabled=monInfo.getProperty("sslenabled");
					String credDetails=monInfo.getProperty("CredentialDetails");
					String cmval=monInfo.getProperty("cmValue");
					String version=monInfo.getProperty("version");
					String addtoapplication="";
					String [] selMonitorGroups = null;
					String launchType="DOMAIN";

					Properties authres= new Properties();

					Properties domainargs = new Properties();
					domainargs.put("displayname", displayname);
					domainargs.put("montype", montype );
					domainargs.put("host", host);
					domainargs.put("port", port);
					domainargs.put("baseid", String.valueOf(baseid));
					domainargs.put("basetype", basetype);
					domainargs.put("amcreated", amcreated);
					domainargs.put("dcclass", dcclass);
					domainargs.put("dctype", dctype);
					domainargs.put("username", UserName);
					domainargs.put("password", Password);
					domainargs.put("LaunchType", launchType);
					domainargs.put("allowEdit", String.valueOf(true));
					domainargs.put("DomainController", dcName);
					domainargs.put("isDmgr", String.valueOf(true));
					domainargs.put("dcsuccess", String.valueOf(true));
					domainargs.put("filterEnabled", String.valueOf(false));
					domainargs.put("filterCondition", "exclude");
					domainargs.put("sslenabled",sslEnabled);
					domainargs.put("CredentialDetails",credDetails);
					domainargs.put("cmValue",cmval);
					domainargs.put("version",version);
					domainargs.put("isParent",String.valueOf(true));
					domainargs.put("agentId", String.valueOf(-1));
					domainargs.put("dcstarted",String.valueOf(2));

					if(addtoapplication!=null){
						domainargs.put("addtoapplication", addtoapplication);
					}
					
					if(selMonitorGroups!=null){
						domainargs.put("selectedMonitorGroupsId",selMonitorGroups);
					}

					// The authentication result is set to passed directly and passed to createMo
					// with the monitor arguments.
					authres.put("authentication", "passed");

					if(authres!=null){
						domainargs.put("authresult", authres);
					}
					resId=inf.createMo(domainargs);
					AMLog.debug("JBoss cluster : Domain Controller resId="+resId+"for "+host+":"+port);
					//update parentchildmapper tables.
					UpdateParentChildMappingTables(resId,host,port,baseid);
					updateExistingChildmonitors(resId,host,port,baseid);
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Failures are reported through returnProps, the props of the current callMain.
			returnProps.put("authentication","failed");
			returnProps.put("error",FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
		}
	}
	
	/**
	 * Blanks host, port, launch, filter and credential columns on every row with this host and
	 * port except the new parent.
	 */
	private void updateExistingChildmonitors(int parentid,String host,String port,int resTypeId){
		String query="update AM_ARGS_"+resTypeId+" set "+DBQueryUtil.escapeDBColumn("host")+"='', "+DBQueryUtil.escapeDBColumn("version")+"='', "+DBQueryUtil.escapeDBColumn("port")+"='', "+DBQueryUtil.escapeDBColumn("LaunchType")+"='', "+DBQueryUtil.escapeDBColumn("DomainController")+"='', "+DBQueryUtil.escapeDBColumn("filterEnabled")+"='', "+DBQueryUtil.escapeDBColumn("filterCondition")+"='', "+DBQueryUtil.escapeDBColumn("AppServers")+"='', "+DBQueryUtil.escapeDBColumn("CredentialDetails")+"='', "+DBQueryUtil.escapeDBColumn("cmValue")+"='', "+DBQueryUtil.escapeDBColumn("sslenabled")+"='', "+DBQueryUtil.escapeDBColumn("username")+"='' where "+DBQueryUtil.escapeDBColumn("host")+"=? and "+DBQueryUtil.escapeDBColumn("port")+"=? and "+DBQueryUtil.escapeDBColumn("resourceid")+" != "+parentid;
		AMLog.info("JBoss7DataCollector : updateExistingChildmonitors():"+query);
		PreparedStatement ps=null;
		try{
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, host);
			ps.setString(2, port);
			ps.executeUpdate();
		}catch(Exception ex){
			AMLog.debug("JBoss7DataCollector : updateExistingChildmonitors() failed : "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * For every other row with this host and port, records it as a child of parentid with an RCA
	 * entry, plans its new resource name hc_server_parentid and groups servers per host
	 * controller. Rows (master,s1), (master,s2), (slave,s3) give {master=s1,s2; slave=s3}. It then
	 * renames the children and sets the parent's server filter.
	 */
	private void UpdateParentChildMappingTables(int parentid,String host,String port,int resTypeId){
		int childid=-1;
		ResultSet rs=null;
		PreparedStatement ps=null;
		StringBuilder resourceName = new StringBuilder();
		HashMap<String,String> resNameMap = new HashMap<String,String>();
		HashMap<String,String> appServerListMap = new HashMap<String,String>();
		Vector<String> childidsVec = new Vector<String>();
		String qry="select "+DBQueryUtil.escapeDBColumn("HostController")+","+DBQueryUtil.escapeDBColumn("ServerName")+","+DBQueryUtil.escapeDBColumn("resourceid")+" from AM_ARGS_"+resTypeId+" where "+DBQueryUtil.escapeDBColumn("host")+"=? and "+DBQueryUtil.escapeDBColumn("port")+"=? and "+DBQueryUtil.escapeDBColumn("resourceid")+" != "+parentid;
		AMLog.debug("JBoss7DataCollector : UpdateParentChildMapping():"+qry);
		try {
			ps=AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, host);
			ps.setString(2, port);
			rs=ps.executeQuery();
			while(rs.next()){
				childid=Integer.parseInt(rs.getString(3));
				try{
					// Nothing is mapped when monitor creation returned -1.
					if(parentid != -1 && parentid != childid){
						childidsVec.add(childid+"");
						
						resourceName = new StringBuilder().append(rs.getString(1)).append("_").append(rs.getString(2)).append("_").append(parentid); 
						
						if(appServerListMap.containsKey(rs.getString(1))){
							String tempServerList = appServerListMap.get(rs.getString(1));
							tempServerList = tempServerList+","+rs.getString(2);
							appServerListMap.put(rs.getString(1),tempServerList);
						}else{
							appServerListMap.put(rs.getString(1),rs.getString(2));
						}
						resNameMap.put(childid+"",resourceName.toString());
						DBUtil.insertParentChildMapper(parentid, childid);
						
						//to insert into the AM_RCAMapper table
						insertRCAMapper(parentid, 309, childid, 309);
					}
				}catch(Exception ex){
					AMLog.debug("JBoss7DataCollector : UpdateParentChildMapping() failed : "+ex.getMessage());
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// These run even if the query failed, then with empty maps.
		UpdateDependentTables(resNameMap,childidsVec,resTypeId);
		updateAppServerListForParent(appServerListMap,parentid,resTypeId);
	}
	
	
	//to insert into the RCAMAPPER
	private void insertRCAMapper(int parentid, int parentAttrId, int childid, int childAttrId) {
		// Any insert error is printed and ignored.
		String rcamapperQry = "insert into AM_RCAMAPPER values (" + parentid + "," + parentAttrId + "," + childid + "," + childAttrId + ")";
				try {
					AMConnectionPool.executeUpdateStmt(rcamapperQry);
					AMLog.debug("insertRCAMapper : rcamapperQry :" + rcamapperQry);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
	}

	/**
	 * Renames each child so its resource name matches the hc_server_parent keys used elsewhere,
	 * then sets allowEdit to false for all child ids in one update.
	 */
	private void UpdateDependentTables(HashMap<String,String> resNameMap,Vector<String> childids,int baseid){
		//update AM_ManagedObject with the new resourcenames
		String qry="";
		Iterator<String> hmapKeys = resNameMap.keySet().iterator();
    	while(hmapKeys.hasNext()){
    		String childid=hmapKeys.next();
    		String resName = resNameMap.get(childid);
    		qry="update AM_ManagedObject set RESOURCENAME=? where AM_ManagedObject.RESOURCEID ="+childid; 
    		PreparedStatement ps=null;
    		try {
    			ps=AMConnectionPool.getPreparedStatement(qry);
    			ps.setString(1, resName);
    			ps.executeUpdate();
    			AMLog.debug("Update AM_ManagedObject Resourcename : qry :"+qry+" : "+resName);
    		}catch(Exception exc){
    			exc.printStackTrace();
    		}finally{
    			AMConnectionPool.closePreparedStatement(ps);
    		}
    	}
		//update AM_Args with the resourceid vector (allowEdit=false)
    	qry="update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("allowEdit")+"='false' where "+DBUtil.getCondition("resourceid", childids);
    	AMLog.debug("UpdateAMArgsTable : qry :"+qry);
    	try {
			AMConnectionPool.executeUpdateStmt(qry);
		}catch(Exception exc){
			exc.printStackTrace();
		}	 
	}
	
	private void updateAppServerListForParent(HashMap<String,String> appServerListMap,int parentid,int baseid){
		String appServerList=getAppServerList(appServerListMap);
		// Turns on an include filter listing exactly the migrated servers, so
		// getConfChildResourceData marks only those as managed.
		String qry="update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("filterEnabled")+"='true',"+DBQueryUtil.escapeDBColumn("filterCondition")+"='include',"+DBQueryUtil.escapeDBColumn("AppServers")+"=? where "+DBQueryUtil.escapeDBColumn("resourceid")+" = "+parentid;
		AMLog.debug("updateAppServerListForParent :: qry :"+qry+" : "+appServerList);
		PreparedStatement ps=null;
		try {
			ps=AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, appServerList);
			ps.executeUpdate();
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Joins entries as "hc:servers" separated by semicolons, e.g. "master:s1,s2;slave:s3", the
	 * format getConfChildResourceData parses; an empty map gives "".
	 */
	private String getAppServerList(HashMap<String,String> appServerListMap){
		Iterator<String> hmapKeys = appServerListMap.keySet().iterator();
		int i=0;
		String appServerList="";
    	while(hmapKeys.hasNext()){
    		String hcName=hmapKeys.next();
    		String serversList= appServerListMap.get(hcName);
    		String temp=hcName+":"+serversList;
    		if(i>0) {
    			appServerList=appServerList+";"+temp;
    		}else {
    			appServerList=temp;
    		}
    		i++;
    	}
		return appServerList;
	}
	
	private void updateProxyProperties(Properties props){
		// Properties rejects null values, so a missing host makes this throw.
		props.setProperty("HostName",props.getProperty("host"));
		ProxyUtil.setProxyDetails(props);
	}
	
	/**
	 * Checks whether the list contains the string, ignoring case.
	 * @param strToCompare the string to look for
	 * @param list the list to search
	 * @return true if a case-insensitive match is found
	 */
	private boolean containsCaseInsensitive(String strToCompare, ArrayList<String> list){
		for (String str : list){
			if(str.equalsIgnoreCase(strToCompare)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stores the controller name on the row with this resource id; failures are only printed.
	 */
	private void insertDomainControllerName(String domainControllerName,long resourceId) {
		int baseid = Integer.parseInt(Constants.getTypeId("JBOSS-server"));
		String query = "Update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("DomainController")+" = ? where "+DBQueryUtil.escapeDBColumn("resourceid")+" = ? ";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, domainControllerName);
			ps.setLong(2, resourceId);
			ps.executeUpdate();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
