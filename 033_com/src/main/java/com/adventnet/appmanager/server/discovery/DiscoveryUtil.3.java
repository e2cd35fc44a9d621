package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

public class DiscoveryUtil
{
    ADMUtil admUtil = new ADMUtil();

    String psToGetInterface = new String("select NAME from IpAddress where PARENTNODE=?");
    HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
    TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");

    /**
     * The update is recorded by addUpdateQueryToFile only after it executes; a failed update is
     * neither recorded nor retried, and the method returns false.
     */
    public boolean updateScheduleDiscoveryTime(long discoveryID, long scheduledTime)
    {
        try
        {
            String query = "update DISCOVERYSCANDETAILS set SCHEDULETIME=" + scheduledTime + " where discoveryID=" + discoveryID;

            AMConnectionPool.executeUpdateStmt(query);
            EnterpriseUtil.addUpdateQueryToFile(query);

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Column order is positional: ID, start, end, schedule time, summary. End and schedule are -1
     * until set. It returns true even when the insert fails.
     */
    public boolean addToDiscoveryScanDetailsTable(long discoveryID)
    {
        PreparedStatement ps = null;
        String psToAddScanDetails = new String("insert into DISCOVERYSCANDETAILS values (?,?,?,?,?)");

        try
        {
            long startTimeInMillis = System.currentTimeMillis();
            String scanSummary = FormatUtil.getString("am.webclient.discovery.scansummary.wait.msg");
            long fromTime = startTimeInMillis;
            long toTime = -1;
            long scheduleTime = -1;

            ps = AMConnectionPool.getPreparedStatement(psToAddScanDetails);

            try
            {
                ps.setLong(1, discoveryID);
                ps.setLong(2, fromTime);
                ps.setLong(3, toTime);
                ps.setLong(4, scheduleTime);
                ps.setString(5, scanSummary);

                ps.executeUpdate();
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            finally
            {
                try
                {
                    if (ps != null)
                        ps.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Restarts a scan row: start becomes now, end goes back to -1, and the summary resets to the
     * in-progress text.
     */
    public boolean updateDiscoveryScanDetailsTable(long discoveryID)
    {
        long startTimeInMillis = System.currentTimeMillis();
        String scanSummary = "Discovery is in progress. Please wait for some time.";
        long fromTime = startTimeInMillis;
        long toTime = -1;

        String updateQuery = "UPDATE DISCOVERYSCANDETAILS set starttime='" + fromTime + "',endtime='" + toTime + "',scansummary='" + scanSummary + "' where discoveryid=" + discoveryID;

        try
        {
            AMConnectionPool.executeUpdateStmt(updateQuery);
            EnterpriseUtil.addUpdateQueryToFile(updateQuery);

            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Sends a single ping; a missing result property reads as false.
     */
    public boolean pingTest(String ipAddress)
    {
        new AppManagerPing();
        Properties p = AppManagerPing.getExecPingProps(ipAddress, 0, "1");

        boolean up = Boolean.valueOf(p.getProperty("result")).booleanValue();

        return up;
    }

    public String generatePDFForRediscovery(Map map)
    {
        // Letter page with margins left 5, right 5, top 40 and bottom 20, in points.
        Document pdfDoc = new Document(PageSize.LETTER, 5f, 5f, 40f, 20f);

        GeneratePDF gpf = new GeneratePDF();
        String filePath = gpf.generatePdfForRediscoveryInfo(pdfDoc, map);

        return filePath;
    }

    /**
     * Sends nothing, without error, when no mail server is configured or the admin address is
     * empty.
     */
    public void sendMailToAdminUser(String filePath)
    {
        try
        {
            if (DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured"))
            {
                String from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");

                String toAdd = Constants.initAdminEmailID();

                if ((toAdd != null) && (!(toAdd.equals(""))))
                {
                    ArrayList files = new ArrayList();

                    files.add(filePath);

                    sendMail(from, toAdd, files);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void sendMail(String fromAdd, String toAdd, ArrayList files)
    {
        try
        {
            String sub = "Discovery Details";
            SmtpMailer mailer = new SmtpMailer(fromAdd, toAdd, "", sub);
            mailer.sendMessage("", "Success", true, "", 0, null, files);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Mutates the given JSON with the computed schedule time and returns the managed server's
     * response. It returns an empty string on any failure, including missing host details.
     */
    public String updateScheduleTimeForAdminServer(JSONObject scheduleTimeDetails)
    {
        String isScheduled = "";

        try
        {
            long nextScheduleTime = scheduleTimeGeneration(scheduleTimeDetails);
            long discoveryID = scheduleTimeDetails.getLong("discoveryID");

            JSONObject json = new JSONObject();
            HTTPResponse responseFromMAS = null;
            // the managed server's ID is derived from the discovery ID range
            int masId = (int) (discoveryID / 10000000);
            Map<String, String> masHostPort = getMasDetailsForURL(masId);
            String masHost = masHostPort.get("HOST");
            String masPort = masHostPort.get("PORT");
            String masAPIKey = masHostPort.get("APIKEY");

            try
            {
                scheduleTimeDetails.put("discoveryID", discoveryID);
                scheduleTimeDetails.put("scheduledTime", nextScheduleTime);

                json.put("apikey", masAPIKey);
                json.put("scheduleTimeDetails", scheduleTimeDetails);

                String url = frameURLForScheduleRediscovery(masHost, masPort);

                isScheduled = EnterpriseUtil.sendRequestAndGetResponse(url, json);

            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return isScheduled;
    }

    /**
     * The map is empty when no row exists or the ID is null or non-numeric. Only the first
     * matching row is read.
     */
    public Map<String, Long> getDiscoveryStartAndEndTimeForReports(String discoveryId)
    {
        Map<String, Long> discTimeMap = new HashMap<String, Long>();
        ResultSet rs = null;

        try
        {
            String query = "select STARTTIME,ENDTIME from DISCOVERYSCANDETAILS where DISCOVERYID=" + Long.parseLong(discoveryId.trim());

            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next())
            {
                long startTime = rs.getLong("STARTTIME");
                long endTime = rs.getLong("ENDTIME");

                discTimeMap.put("STARTTIME", startTime);
                discTimeMap.put("ENDTIME", endTime);
            }
        }

        catch (Exception exp)
        {
            exp.printStackTrace();
        }

        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }

        return discTimeMap;
    }

    /**
     * Stamps the end time and marks the scan as not completed; failures are only printed.
     */
    public void setEndTimeForDiscovery(long discoveryID)
    {
        long endTime = System.currentTimeMillis();

        String toInsertInScanTable = "update DISCOVERYSCANDETAILS set endtime='" + endTime + "', scansummary='Discovery cannot be Completed. ' where discoveryid=" + discoveryID;

        try
        {
            AMConnectionPool.executeUpdateStmt(toInsertInScanTable);
            EnterpriseUtil.addUpdateQueryToFile(toInsertInScanTable);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * Properties rejects null values, so a node missing ipAddress, name, displayName, type or
     * netmask throws NullPointerException. Several keys carry the same value in different
     * spellings and must be kept in step.
     */
    public Properties getMonitorPropertiesFromNode(Node node)
    {
        Properties deviceProps = new Properties();
        deviceProps.setProperty("ipAddress", node.getProperties().getProperty("ipAddress"));
        deviceProps.setProperty("HOST", node.getProperties().getProperty("name"));
        deviceProps.setProperty("host", node.getProperties().getProperty("name"));
        deviceProps.setProperty("HostName", node.getProperties().getProperty("name"));
        deviceProps.setProperty("displayname", node.getProperties().getProperty("displayName"));
        deviceProps.setProperty("DISPLAYNAME", node.getProperties().getProperty("displayName"));
        deviceProps.setProperty("displayName", node.getProperties().getProperty("displayName"));
        deviceProps.setProperty("givenhost", node.getProperties().getProperty("name"));
        deviceProps.setProperty("os", node.getProperties().getProperty("type"));
        deviceProps.setProperty("IPAddress", node.getProperties().getProperty("ipAddress"));
        deviceProps.setProperty("netmask", node.getNetmask());
        deviceProps.setProperty("name", node.getProperties().getProperty("name"));

        return deviceProps;
    }

    /**
     * Case-insensitive substring checks run in this order and the first match wins; for example, a
     * type containing both apache and weblogic becomes Apache-server. Unmatched types are returned
     * unchanged, and a null argument throws.
     */
    public String getResourceTypeAsPerReqFormat(String resourceType)
    {
        return (resourceType.toLowerCase().indexOf("mysql") != -1 ? "MYSQL-DB-server" : (resourceType.toLowerCase().indexOf("mssql") != -1 ? "MSSQL-DB-server" : (resourceType.toLowerCase().indexOf("sybase") != -1 ? "SYBASE-DB-server" : (resourceType.toLowerCase().indexOf("apache") != -1 ? "Apache-server" : (resourceType.toLowerCase().indexOf("weblogic") != -1 ? "WEBLOGIC-server" : (resourceType.toLowerCase().indexOf("db2") != -1 ? "DB2-server" : (resourceType.toLowerCase().indexOf("postgres") != -1 ? "PostgreSQL"
                : (resourceType.toLowerCase().indexOf("jdk1.5") != -1 ? "JDK1.5" : (resourceType.toLowerCase().indexOf("iis") != -1 ? "IIS-server" : resourceType)))))))));
    }
    
    /**
     * Returns the NAME of the last row read for the device. It returns null when no row matches or
     * a lookup fails; addPreConfMonitor then falls back to IF-<ip>.
     */
    public String getDefaultInterface(String deviceName)
    {
    	String hostName = getDeviceName(deviceName);
    	String interfaceName = null;
    	PreparedStatement ps = null;
        boolean retValue = true;
        ResultSet rs = null;
        
        try
        {
	        // Queries both the given name and its resolved host name only when resolution produced
	        // a different, non-empty name. Otherwise only the given name is searched.
	        if(!hostName.equalsIgnoreCase(deviceName) && !hostName.isEmpty()){	        	
	        	ps = AMConnectionPool.getPreparedStatement("select NAME from IpAddress where PARENTNODE IN (?,?)");
	        	try {
	                ps.setString(1, deviceName);
	                ps.setString(2, hostName);	            
	                rs = ps.executeQuery();
	                     
	                while (rs.next())
	                {
	                    interfaceName = rs.getString("NAME");
	                }
	            }
	            catch (SQLException sqle)
	            {
	                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for getting Interface in Discovery :") + sqle, sqle);
	                retValue = false;
	            }
	            finally
	            {
	                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	            }
	            return interfaceName;
	        }
	    	else
	        {
	            ps = AMConnectionPool.getPreparedStatement(psToGetInterface);        	
	            try
	            {
	                ps.setString(1, deviceName);
	                rs = ps.executeQuery();
	                while (rs.next())
	                {	
	                    interfaceName = rs.getString("NAME");	                    
	                }
	            }
	            catch (SQLException sqle)
	            {
	                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for getting Interface in Discovery :") + sqle, sqle);
	                retValue = false;
	            }
	            finally
	            {
	                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	            }
	            return interfaceName;
	    	}
        }
        catch(Exception x){
        	x.printStackTrace();
        }
		return interfaceName;
    }    

    /**
     * Adds a monitor for an address that has no topology node; every name field is the address
     * itself and os is Node. A null extraProcessDetails throws in putAll, and empty Properties are
     * returned.
     */
    public Properties toAddPreConfmonitorsWithoutServer(String ipAddress, String monitorType, String port, Properties extraProcessDetails)
    {
        long resourceID = -1;
        Properties resProps = new Properties();
        DiscoveryUtil discUtil = new DiscoveryUtil();
        try
        {
            Properties deviceProperties = new Properties();
            deviceProperties.setProperty("givenhost", ipAddress);
            deviceProperties.setProperty("DISPLAYNAME", ipAddress);
            deviceProperties.setProperty("name", ipAddress);
            deviceProperties.setProperty("os", "Node");

            deviceProperties.setProperty("displayname", ipAddress);
            deviceProperties.setProperty("IPAddress", ipAddress);
            deviceProperties.setProperty("IPAddress", ipAddress);

            deviceProperties.setProperty("displayName", ipAddress);
            deviceProperties.setProperty("HostName", ipAddress);
            deviceProperties.setProperty("HOST", ipAddress);
            deviceProperties.setProperty("host", ipAddress);

            Properties rowNameProps = new Properties();
            deviceProperties.put("rowNameVsValue", rowNameProps);
            deviceProperties.setProperty("ipAddress", ipAddress);
            deviceProperties.setProperty("CREDENTIALTYPE", monitorType);
            deviceProperties.setProperty("portToCheck", port);
            deviceProperties.setProperty("PORT", port);
            deviceProperties.setProperty("Port", port);
            deviceProperties.setProperty("port", port);

            deviceProperties.putAll(extraProcessDetails);

            deviceProperties.put("AddedVia", "PortDiscovery");
            resProps = addPreConfMonitor(deviceProperties);
        }
        catch (Exception e)
        {
            AMLog.logDiscoveryInfo("Error in toAddPreConfMonitorDiscovery:" + e);
            e.printStackTrace();
        }
        return resProps;
    }

    public Properties toAddPreConfMonitor(String ipAddress, String monitorType, String port, Properties extraProcessDetails)
    {
        AMLog.logDiscoveryInfo("##AddPreConfMonitor ipAddress: " + ipAddress + " monitorType :" + monitorType + " port :" + port);
        long resourceID = -1;
        Node node = new Node();
        Node vmNode = null;

        Properties resProps = new Properties();
        DiscoveryUtil discUtil = new DiscoveryUtil();
        String nodeName = "";
        Properties deviceProperties = new Properties();
        // A null ipAddress returns empty Properties without adding anything.
        if (ipAddress != null)
        {

            try
            {
                // ADDM VM discovery supplies its own Node in extraProcessDetails instead of
                // looking one up by IP.
                if (Boolean.parseBoolean(extraProcessDetails.getProperty("isADDMVMDiscovery")))
                {

                    vmNode = (Node) extraProcessDetails.get("vmNode");

                    node = vmNode;
                }

                else
                {

                    node = getNodeObjectFromIP(ipAddress);

                }
                deviceProperties = discUtil.getMonitorPropertiesFromNode(node);

                Properties rowNameProps = new Properties();
                deviceProperties.put("rowNameVsValue", rowNameProps);

                deviceProperties.setProperty("ipAddress", ipAddress);
                deviceProperties.setProperty("CREDENTIALTYPE", monitorType);
                deviceProperties.setProperty("portToCheck", port);
                deviceProperties.setProperty("PORT", port);
                deviceProperties.setProperty("Port", port);
                deviceProperties.setProperty("port", port);

                // Caller-supplied details are merged after the defaults, so they override ip, port
                // and name keys; AddedVia is forced afterwards.
                deviceProperties.putAll(extraProcessDetails);

                deviceProperties.put("AddedVia", "PortDiscovery");
                resProps = addPreConfMonitor(deviceProperties);

                String resType = resProps.getProperty("resourceType");
                Long resourceId = Long.parseLong(resProps.getProperty("resourceID"));

                // isAdded is also true for an already present resource, so the MySQL polling
                // change applies to reused monitors too. A missing resourceID makes parseLong
                // throw, and the catch then skips this step.
                if (SecurityUtil.isValid(resType) && "MYSQL-DB-server".equals(resType) && Boolean.valueOf(resProps.getProperty("isAdded")))
                {
                    OptimizeDataCollectionUtil.updateMySQLPollingFreq(resourceId);
                }
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return resProps;
    }

    /**
     * Builds the discovery request and adds the monitor only when no resource with the derived
     * name exists yet. It writes pollinterval and the three display-name keys into the caller's
     * Properties. A null CREDENTIALTYPE, a null rowNameVsValue or a non-numeric port throws inside
     * the try, so the result may be empty or lack isAdded.
     */
    public Properties addPreConfMonitor(Properties devicePropertiesWithCredentials)
    {
        Properties addProps = new Properties();
        boolean addObjectInetService = false;
        DiscoveryUtil discUtil = new DiscoveryUtil();
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        try
        {
            DiscoveryInfo discInfo = new DiscoveryInfo();
            Properties dcProp = new Properties();

            int pollInterval = 300;
            devicePropertiesWithCredentials.setProperty("pollinterval", pollInterval + "");

            String userTestClass = "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller";
            String portToCheck = devicePropertiesWithCredentials.getProperty("portToCheck", "0");
            Properties rowNameVsValue = (Properties) devicePropertiesWithCredentials.get("rowNameVsValue");

            discInfo.setUserProperties(devicePropertiesWithCredentials);
            discInfo.setUserProperties(rowNameVsValue);

            String ipAddress = devicePropertiesWithCredentials.getProperty("ipAddress");

            discInfo.setTargetAddress(ipAddress);
            discInfo.setPortNo(new Integer(portToCheck));
            discInfo.setUserProperty("PortNumber", portToCheck + "");

            String resourceType = devicePropertiesWithCredentials.getProperty("CREDENTIALTYPE");

            resourceType = admUtil.getResourceTypeForPreConf(resourceType);

            dcProp.setProperty("dcclass", (String) credUtil.populateClassMap().get(resourceType.trim()));
            AMLog.debug("resourcetype in addpreconfmonitor ===>" + resourceType);           
			resourceType = discUtil.getResourceTypeAsPerReqFormat(resourceType);            
            String interfaceName = discUtil.getDefaultInterface(ipAddress);            
            AMLog.debug("interfacename ===>" + interfaceName);
			if(interfaceName == null || "".equals(interfaceName))
			{
				interfaceName = "IF-" + ipAddress;
			}

            AMLog.logDiscoveryInfo("Setting DisplayName for PreConfMonitor..");
            // This runs after type normalisation, so the display name uses the formatted type,
            // e.g. h1_MYSQL-DB-server_3306.
            devicePropertiesWithCredentials.setProperty("displayname", ipAddress + "_" + resourceType + "_" + portToCheck);
            devicePropertiesWithCredentials.setProperty("DISPLAYNAME", ipAddress + "_" + resourceType + "_" + portToCheck);
            devicePropertiesWithCredentials.setProperty("displayName", ipAddress + "_" + resourceType + "_" + portToCheck);

            // Device properties go in first, so rowNameVsValue entries win on shared keys. Both
            // overwrite the dcclass set earlier if they carry that key. credentialID is set last
            // and falls back to -1.
            dcProp.putAll(devicePropertiesWithCredentials);
            dcProp.putAll(rowNameVsValue);
            dcProp.setProperty("credentialID", devicePropertiesWithCredentials.getProperty("CREDENTIALID", "-1"));
            addProps.putAll(dcProp);
            addProps.setProperty("interfaceName", interfaceName);
            addProps.setProperty("resourceType", resourceType);
            addProps.setProperty("portToCheck", portToCheck);
            String mode = dcProp.getProperty("mode");
            String resName ="";
            // The resource name is the lookup key for an existing monitor. For example, interface
            // IF-h1, type MYSQL-DB-server and port 3306 give IF-h1_MYSQL-DB-server_3306; mode ND
            // swaps the port for the _ND suffix.
            if("ND".equals(mode)){
               resName = interfaceName + "_" + resourceType + "_ND";
            }else{
                resName = interfaceName + "_" + resourceType + "_" + portToCheck;
            }                    
            int id = -1;
            try{
                 id = NewMonitorUtil.getResourceIdforResourceName(resourceType, resName);
                // An existing resource is reused and still reported as isAdded=true, so callers
                // cannot tell reuse from creation by isAdded alone; isAlreadyPresent tells them
                // apart.
                if(id != -1 ){
                    addObjectInetService = true;
                    addProps.setProperty("resourceID",id+"");
                    addProps.setProperty("isAlreadyPresent", "true");
                }else {
                        addObjectInetService = hostDiscoveryHandler.addInetService(discInfo, interfaceName, resourceType, portToCheck, userTestClass, dcProp);
                        addProps.setProperty("resourceID",dcProp.getProperty("id"));
                        addProps.setProperty("isAlreadyPresent", "false");
                        AppManagerUtil.logMonitorAdditon(dcProp.getProperty("id"), "System Operation");
                      }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
           
            String isAdded = Boolean.toString(addObjectInetService);
            addProps.setProperty("isAdded", isAdded);
            AMLog.debug("inetservice for resourceType===> " + resourceType + " " + addObjectInetService);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return addProps;
    }

    /**
     * If the topology lookup throws, a new, empty Node is returned instead.
     */
    public Node getNodeObjectFromIP(String ipAddress)
    {
        Node nodeObject = new Node();
        String deviceName = "";
        try
        {
        	deviceName = topoAPI.getNodeNameByIP(ipAddress);
            nodeObject = topoAPI.getNode(deviceName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        AMLog.debug("Node Object");
        return nodeObject;
    }
	/**
	 * Removes the fallback interface row named IF-<deviceName>, the same pattern addPreConfMonitor
	 * creates when no interface is found.
	 */
	public void deleteDefaultInterface(String deviceName)
    {
		PreparedStatement ps = null;
		 try
	     {
			 ps = AMConnectionPool.getPreparedStatement("DELETE FROM IPADDRESS WHERE NAME=?");
		     ps.setString(1, "IF-"+deviceName);
		     AMConnectionPool.executeUpdateStmt(ps);
	     }
	     catch (Exception e1)
	     {
	         e1.printStackTrace();
	     } finally{
	  		 AMConnectionPool.closePreparedStatement(ps);	  			 	  	  
	     }
		 
    }
	/**
	 * Resolves to the canonical host name, without a trailing dot and in lower case; for example,
	 * DB01.corp. becomes db01.corp. When reverse lookup fails, Java returns the IP text itself.
	 * Any exception, including a null argument, returns an empty string.
	 */
	public String getDeviceName(String hostIP)
	{
		String hostName = "";
		try
		{
			if(InetAddress.getByName(hostIP.trim()).equals(hostIP.trim()))
			{
				return hostIP;
			}
			hostName = InetAddress.getByName(hostIP.trim()).getCanonicalHostName(); 
			if(hostName.endsWith("."))
			{
				hostName = hostName.substring(0, hostName.length()-1);
			}
			return hostName.toLowerCase();
		}
        catch (Exception ex)
        {
        	ex.printStackTrace();
			return hostName;
        }        
    }
}
