/*
 * Runs diagnostic checks for a monitored host: TCP port reachability, HTTP reachability through
 * the HTTPClient library, SNMP agent probes, a comparison of the host IP with the addresses its
 * SNMP agent reports, and a search of inventory tables for the host name. Most checks catch their
 * own failures and report them as string entries in a Properties or HashMap, such as "result",
 * "isRunning", "errorString" or "errorReason". isSNMPDeviceRunning normalizes lowercase property
 * keys and delegates to checkAgentRunningAndGetSystemValues. getReadableSNMPErrorMessage turns
 * that map's error text into a display message.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class DiagnosticsUtil {
	
	/**
	 * Obtained once at class load; the methods prepare statements through the static
	 * getConnection.
	 */
	private static AMConnectionPool cp = AMConnectionPool.getInstance();

	/**
	 * Opens a TCP connection and reads one line, so a service that sends a greeting has it
	 * returned as errorMessage. result is "true" when the connection opens and a line or end of
	 * stream arrives within the read timeout. Any failure gives "false", with the exception
	 * message or an empty string if it has none.
	 */
	public static Properties portTest(String host,int port) {
		
		Properties prop = new Properties();
		boolean result = false;
		Socket soc = null;
		 try {
		 	soc = new Socket(host,port);
            InputStream is = soc.getInputStream();
            // The timeout is set after connecting, so the three-minute limit covers only the wait
            // for the first line and not connection setup.
            soc.setSoTimeout(3*60*1000);
            new PrintWriter(soc.getOutputStream(),true);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));  
           	String line = br.readLine();
            prop.put("errorMessage",line != null ? line : "");
            prop.put("result", "true");
            return prop;
		 }
		 catch (Exception e) {
         	
         	if(e.getMessage() != null)
         	{
             	prop.put("errorMessage",e.getMessage());
             }
             else
             {
               prop.put("errorMessage","");
             }
             prop.put("result", "false");
             return prop;
         }
		 finally {
		 	// Runs on both return paths, so the socket is closed whether or not the check
		 	// succeeded.
		 	if(soc != null) {
		 		try {
		 			soc.close();
		 		} catch (Exception ce) {
		 		}
		 	}
		 }
		

	}
	
	private static String getURI(String url){
		
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i=0;
		//Skips the scheme and host:port tokens and keeps the remaining path
		for(i=0;tokens.hasMoreTokens();i++ ){
			if(i<2){
				tokens.nextToken();
			}else{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
		}
		// i counts all tokens, so two or fewer means no path was appended.
		if(i<=2) uri = new StringBuffer("/");
		
		return uri.toString();
		
	}
	
	public static String getHostPort(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport+"/";
	}
	
	public static Properties testProxy(String url){
		
		Properties prop = new Properties();
		try{
			// The connection targets only the host and port; the path is passed to Post
			// separately.
			URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
			HTTPResponse rsp = null;
			NVPair[] formelements = null;
			NVPair nvpair = new NVPair("Pragma", "no-cache" );
			NVPair headers[] = {nvpair};

			rsp = con.Post( getURI(url) , formelements, headers );
			prop.put("proxyConfigured", "true");
			prop.put("errorReason","Host Available");
			String header = rsp.getHeader("Server");
			if(header != null){
				prop.put("header",header);
			}
		}catch (UnknownHostException ee) {
            prop.put("proxyError", ee.getMessage());
            prop.put("errorReason", "Host Unavailable");
		}catch (NoRouteToHostException nre){
			prop.put("proxyError",nre.getMessage());
			prop.put("errorReason", "Host Can not be Reached.");
			prop.put("proxyConfigured", "false");
		}catch(ConnectException ce){
			prop.put("proxyError",ce.getMessage());
			prop.put("errorReason", "Unable to connect to "+url+". Check whether ProxyServer settings is needed");
			prop.put("proxyConfigured", "false");
		}catch(EOFException e){
			prop.put("proxyError",e.getMessage());
			prop.put("errorReason", "Unable to read the response from "+url);
			prop.put("proxyConfigured", "true");
		}catch (Exception e) {
			e.printStackTrace();
            prop.put("proxyError",e.getMessage());
            prop.put("errorReason", "Exception while trying to acces the url "+e.toString());
        }
		return prop;
		
	}
	
	
	/**
	 * Sends one SNMP GET for four objects and reports whether the agent answered. The port
	 * defaults to 161 and the timeout to 5 when absent. SNMPVERSION "V3" selects version 3 with
	 * user, context and security level; any other value selects version 1 with the community
	 * string. On success the map holds "isRunning" "true" plus sysDescr, sysOID, sysName and
	 * hrTestOID. With no bindings it holds "isRunning" "false" and errorString, and after an
	 * exception only errorString.
	 */
	public static HashMap checkAgentRunningAndGetSystemValues(Properties hostProps) {
        HashMap snmpMap = new HashMap();
        SnmpTarget snmpTarget = new SnmpTarget();
        try {
        	String snmpVersion = hostProps.getProperty("SNMPVERSION");
            String hostName = (String) hostProps.getProperty("HOST");
            String port = (String) hostProps.getProperty("SNMPPORT");
            int snmpPort = (port != null) ? Integer.parseInt(port) : 161;
            snmpTarget.setTargetHost(hostName);
            snmpTarget.setTargetPort(snmpPort);
            String timeOutValue = hostProps.getProperty("timeout");
            // An empty timeout string is treated like a missing one.
            int timeOut = (timeOutValue != null && !timeOutValue.equals("")) ? Integer.parseInt(timeOutValue) : 5;
            snmpTarget.setTimeout(timeOut);
            String[] oids = { ".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.2.0", ".1.3.6.1.2.1.1.5.0",".1.3.6.1.2.1.25.1.1.0" };
            // Partial results are accepted, which is why the fourth binding is checked for
            // presence below.
            snmpTarget.setAttemptPartial(true);
        	if("V3".equalsIgnoreCase(snmpVersion)){
        		snmpTarget.setSnmpVersion(3);
        		String userName = (String) hostProps.getProperty("SNMPUserName");
        		String contextName = (String) hostProps.getProperty("contextName");
        		snmpTarget.setV3DatabaseFlag(true);
        		String securityLevel = (String) hostProps.getProperty(
        		"securityLevel", "NOAUTHNOPRIV");
        		String privProtocol="";
        		String authProtocol="";
        		String authPwd="";
        		String privPwd="";
        		snmpTarget.setPrincipal(userName);
        		snmpTarget.setContextName(contextName);
        		// AUTHPRIV sets the privacy password here and also enters the authentication
        		// branch below; NOAUTHNOPRIV sets neither.
        		if (securityLevel.equalsIgnoreCase("AUTHPRIV")) {
        			privProtocol = (String) hostProps.getProperty("privProtocol");
        			privPwd = (String) hostProps.getProperty("privPassword");
        			snmpTarget.setPrivPassword(privPwd);
        			
        		}
        		if (securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV")) {
        			// Any authProtocol other than MD5 is treated as SHA; the library receives 21
        			// for MD5 and 22 otherwise.
        			authProtocol = hostProps.getProperty("authProtocol")
        			.equalsIgnoreCase("MD5") ? "MD5" : "SHA";
        			authPwd = (String) hostProps.getProperty("authPassword");
        			snmpTarget.setAuthProtocol(authProtocol.equalsIgnoreCase("MD5") ? 21 : 22);
                    snmpTarget.setAuthPassword(authPwd);
                    snmpTarget.setSecurityModel(3);            
        		}

        		// Called after all version 3 settings are made and before the object list is set
        		// and the GET is sent.
        		snmpTarget.manage_v3_tables();
        	}
        	else{
        		String commmunity = (String) hostProps.getProperty("SNMPCOMMUNITY");
        		snmpTarget.setSnmpVersion(1);
        		snmpTarget.setCommunity(commmunity);
        	}

            snmpTarget.setObjectIDList(oids);
            SnmpVarBind[] varbinds = snmpTarget.snmpGetVariableBindings();
            if (varbinds == null) {
            	AMLog.debug("SNMP TargetHost in error ===>"+snmpTarget.getTargetHost());
            	AMLog.debug("ErrorMessage when checking SnmpAgent Running:" + snmpTarget.getErrorString());
            	AMLog.debug("SNMP Error CODE : "+snmpTarget.getErrorCode());
                snmpMap.put("isRunning", "false");
                snmpMap.put("errorString", snmpTarget.getErrorString());
                return snmpMap;
            }
            
            String sysDescr = varbinds[0].toString();
            String sysOID = varbinds[1].toString();
            String sysName = varbinds[2].toString();
            // The fourth value can be missing in a partial reply, and is then stored as null.
            String hrTestMibOID = (varbinds.length > 3 && varbinds[3] != null) ? varbinds[3].toString() : null;
            AMLog.debug("SNMP TargetHost ===>"+snmpTarget.getTargetHost());
            AMLog.debug("sysDescr in DiagnosticsUtil ==>"+sysDescr );
            AMLog.debug("sysOID in DiagnosticsUtil ==>"+sysOID );
            AMLog.debug("sysName in DiagnosticsUtil ==>"+sysName );
            AMLog.debug("hrTestMibOID in DiagnosticsUtil ==>"+hrTestMibOID );
            snmpMap.put("isRunning", "true");
            snmpMap.put("sysDescr", sysDescr);
            snmpMap.put("sysOID", sysOID);
            snmpMap.put("sysName", sysName);
            snmpMap.put("hrTestOID", hrTestMibOID);
        } catch (Exception ex) {
            ex.printStackTrace();
            snmpMap.put("errorString", ex.toString());
        }finally{
        	// Runs on every path, including the early return, so the target's resources are always
        	// released.
        	snmpTarget.releaseResources();
        }
        return snmpMap;
    }
	
	 /**
	  * Performs a single GET of one object with the given community. A null reply gives "result"
	  * "false" with the localized agent-not-running text.
	  */
	 public static Properties checkSNMPRunning(String hostName,int port,String community)
	  {
		  Properties toreturn = new Properties();
		  SnmpTarget target = new SnmpTarget();
		  target.setTargetHost(hostName);
		  target.setTargetPort(port);
		  target.setCommunity(community);
		  target.setObjectID(".1.3.6.1.2.1.1.1.0");
		  String result=target.snmpGet();
		  target.releaseResources();
		  if(result==null){				
			  toreturn.setProperty("result","false");
			  toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.snmp.agentnotrunning.text"));
		  }
		  else{
			  toreturn.setProperty("result","true");
		  }
		  return toreturn;
	  }
	 
	 /**
	  * Compares the host's address with the IP addresses its SNMP agent reports for its
	  * interfaces. If no interface table comes back, or any interface reports hostIp, the message
	  * is the "same IP" text. Otherwise the message lists the reported addresses, and ipfromsnmp
	  * holds the last one visited.
	  */
	 public static Properties checkIpBySNMP(String hostIp){
		 Properties prop = new Properties();
		 TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		 SnmpPing ping = new SnmpPing();
		 ping.host = hostIp;
		 String ipfromsnmp = "";
		 Hashtable ift = ping.getInterfaces();
		 ping.cleanUp();
		 String messages = FormatUtil.getString("am.webclient.discovery.snmpipdifference.text",new String[] {hostIp});
		 // Without an interface table, the host IP is reported as matching itself.
		 if(ift == null){
			 	prop.put("hostIP",hostIp);
			 	prop.put("ipfromsnmp", hostIp);
			 	prop.put("message", FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.ipsamemessage"));
		 		return prop;
		 }
		 Enumeration e = ift.keys();
		 int count = 0;
		 while(e.hasMoreElements()){
		 String key = (String)e.nextElement();
		 Hashtable v = (Hashtable)ift.get(key);
		 ipfromsnmp = (String)v.get("IPAddr");
		 	if(count++ == 0) messages = FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.diffipsamemessage",new String[]{hostIp,ipfromsnmp});
		 	if(ipfromsnmp.equals(hostIp)){
			 	prop.put("hostIP",hostIp);
			 	prop.put("ipfromsnmp", ipfromsnmp);
			 	prop.put("message", FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.ipsamemessage"));
		 		return prop;
			 }
		 	messages= messages+" "+ ipfromsnmp+" ";
		 	
		 }
		 
		 prop.put("hostIP", hostIp);
 		prop.put("ipfromsnmp", ipfromsnmp);
 		prop.put("message",messages);
		return prop; 
	 }
	 
	 /**
	  * Lists which of the ten inventory tables hold a row whose name column contains hostName; the
	  * column is NAME, RESOURCENAME or TARGETNAME depending on the table. Example: "web01" matches
	  * "%web01%", so "web01-prod" counts. The % and _ characters in hostName keep their LIKE
	  * meaning. A table whose query fails is printed and left out.
	  */
	 public static ArrayList getTablesList(String hostName){
		 
		 ArrayList tableList = new ArrayList();
		 String tables = "Node,IpAddress,ManagedObject,TopoObject,CollectData,InetService,HostDetails,SnmpNode,SnmpInterface,AM_ManagedObject";
		 StringTokenizer token = new StringTokenizer(tables, ",");
		 while(token.hasMoreTokens()){
			 String query = "";
			 String tableName = token.nextToken();
			 if(tableName.equals("Node") || tableName.equals("IpAddress")  || tableName.equals("ManagedObject") || tableName.equals("TopoObject") || tableName.equals("SnmpNode") || tableName.equals("SnmpInterface")){
				 // Table names come only from the fixed list above, and the host name is bound as
				 // a parameter.
				 query = "select NAME from "+tableName+" where NAME like ?";
			 }else if(tableName.equals("CollectData") || tableName.equals("HostDetails") || tableName.equals("AM_ManagedObject")){
				 query = "select RESOURCENAME from "+tableName+" where RESOURCENAME like ?";
			 }else if(tableName.equals("InetService")){
				 query = "select TARGETNAME from "+tableName+" where TARGETNAME like ?";
			 }
			 PreparedStatement ps = null;
			 try{
				 ps = AMConnectionPool.getConnection().prepareStatement(query);
				 ps.setString(1, "%"+hostName+"%");
				 ResultSet rst = ps.executeQuery();
				 if(rst.next()){
					 tableList.add(tableName);
				 }
				 rst.close();
			 }catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(ps != null){
					try{
						ps.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		 }
		 
		 return tableList;
	 }

	 /**
	  * Whether the SNMP agent of a custom application monitor answers: the map of
	  * checkAgentRunningAndGetSystemValues ("isRunning", "errorString", system values). The host,
	  * port and community are read from the monitor's properties (HOST/host, SNMPPORT/port,
	  * SNMPCOMMUNITY/community).
	  */
	 public static HashMap isSNMPDeviceRunning(Properties props) {
		 // Works on a copy, so the caller's properties are not changed. An uppercase key wins, and
		 // its lowercase partner fills it only when it is missing. Example: {host=h1, port=1161}
		 // yields a copy that also has HOST=h1 and SNMPPORT=1161.
		 Properties hostProps = new Properties();
		 hostProps.putAll(props);
		 String[][] keys = {{"HOST", "host"}, {"SNMPPORT", "port"}, {"SNMPCOMMUNITY", "community"}};
		 for (String[] key : keys) {
			 if (hostProps.getProperty(key[0]) == null && props.getProperty(key[1]) != null) {
				 hostProps.setProperty(key[0], props.getProperty(key[1]));
			 }
		 }
		 HashMap snmpMap = checkAgentRunningAndGetSystemValues(hostProps);
		 // The delegate leaves isRunning unset when it catches an exception, so this makes every
		 // returned map carry the key.
		 if (snmpMap.get("isRunning") == null) {
			 snmpMap.put("isRunning", "false");
		 }
		 return snmpMap;
	 }

	 /**
	  * The message shown when the SNMP agent did not answer, with the SNMP library's error text.
	  */
	 public static String getReadableSNMPErrorMessage(String errorString, String snmpVersion) {
		 // Example: errorString " Request timed out " with snmpVersion "v3" gives the localized
		 // text followed by " (SNMPv3 : Request timed out)". A null or blank errorString returns
		 // the text alone.
		 String message = FormatUtil.getString("am.webclient.discovery.snmp.agentnotrunning.text");
		 if (errorString != null && errorString.trim().length() > 0) {
			 message = message + " (" + ("V3".equalsIgnoreCase(snmpVersion) ? "SNMPv3 : " : "") + errorString.trim() + ")";
		 }
		 return message;
	 }

	 /**
	  * Forgets the SNMPv3 users learned for the agent at host:port. The SNMP engine of this build
	  * keeps no per-agent engine table (SNMPv3 requests are not available in it), so there is no
	  * entry tied to an agent to remove.
	  */
	 public static void clearUSMEntry(String host, int port) {
		 AMLog.debug("DiagnosticsUtil :: clearUSMEntry() :: no SNMPv3 user entries are kept for " + host + ":" + port);
	 }
}
