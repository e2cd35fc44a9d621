package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class DiscoveryUtil {
    CredentialManagerUtil credUtil = new CredentialManagerUtil();

    /**
     * Returns an empty map when the discovery id has no row or on any error; isTriggeredFromAdmin
     * is stored as "true" or "false".
     */
    public Map<String, String> getDetailsForDiscID(long discoveryID) {
        Map<String, String> discoveryDetailsMap = new HashMap<String, String>();

        try {
            String discoveryTableQuery = "select"
                                         + " DISCOVERYNAME, DISCOVERYDETAILS," + "TRIGGEREDFROM" + " from DISCOVERYINFO where discoveryid=" + discoveryID;
            ResultSet discoveryTableResultSet = null;
            try {
                discoveryTableResultSet = AMConnectionPool.executeQueryStmt(discoveryTableQuery);

                if (discoveryTableResultSet.next()) {
                    String discoveryName = discoveryTableResultSet.getString("DISCOVERYNAME");
                    String discoveryDetails = discoveryTableResultSet.getString("DISCOVERYDETAILS");
                    String triggeredFromFlag = discoveryTableResultSet.getString("TRIGGEREDFROM");
                    // A null TRIGGEREDFROM throws here, before any put, so the map comes back
                    // empty in that case.
                    boolean isTriggeredFromAdmin = triggeredFromFlag.equalsIgnoreCase("Admin Server") ? true : false;
                    discoveryDetailsMap.put("discoveryName", discoveryName);
                    discoveryDetailsMap.put("discoveryDetails", discoveryDetails);
                    discoveryDetailsMap.put("isTriggeredFromAdmin", String.valueOf(isTriggeredFromAdmin));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(discoveryTableResultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return discoveryDetailsMap;
    }

    /**
     * Keyed by IP address, so a later row with the same IP replaces an earlier one; an error
     * part-way returns the rows read so far.
     */
    public Map<String, Map<String, String>> getDevicesListForDiscoveryId(long discoveryID) {
        Map<String, Map<String, String>> devDetailsMap = new HashMap<String, Map<String, String>>();
        Map<String, String> devMap = null;
        ResultSet rs = null;

        try {
            String query = null;

            query = "select IPADDRESS" + "," + "RESOURCEID" + "," + "STATUS" + "," + "DEVICENAME"
                    + "," + "IMAGEPATH" + " from DISCOVEREDDEVICESINFO "
                    + "where DISCOVERYID=" + discoveryID;

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                devMap = new HashMap<String, String>();
                devMap.put("STATUS", rs.getString("STATUS"));
                devMap.put("RESOURCEID", rs.getString("RESOURCEID"));
                devMap.put("DEVICENAME", rs.getString("DEVICENAME"));
                devMap.put("IMAGEPATH", rs.getString("IMAGEPATH"));
                devDetailsMap.put(rs.getString("IPADDRESS"), devMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return devDetailsMap;
    }

    public void populateDiscoveredDevicesInfo(long discoveryID, List devicesList) {
        String startResId = EnterpriseUtil.getDistributedStartResourceId();
        PreparedStatement ps = null;
        try {
            String insertQuery = null;
            // Every device starts with placeholder name, status and image path, MODTIME '0', and
            // the same start resource id; updateDiscoveredDevicesInfo fills in the real values
            // later, matching on DISCOVERYID and IPADDRESS.
            insertQuery = "insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values (?,?,'none',?,'none','none','0')";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            // Elements must be Strings; an empty list runs an empty batch.
            for (int i = 0; i < devicesList.size(); i++) {
                String devName = (String) devicesList.get(i);
                ps.setLong(1, discoveryID);
                ps.setString(2, devName);
                ps.setLong(3, Long.parseLong(startResId));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void updateDiscoveredDevicesInfo(Properties props) {
        PreparedStatement ps = null;
        try {
            String updateQuery = "";
            String discoveryID = props.getProperty("discoveryID");
            String ipAddress = props.getProperty("ipAddress");
            String status = props.getProperty("status");
            // Without a resourceID the row gets -1; a missing status or discoveryID throws, is
            // caught below, and nothing is updated.
            long resourceID = Long.parseLong(props.getProperty("resourceID", "-1"));
            int appDiscoveryStatus = Integer.parseInt(props.getProperty("app_discovery_mode", "0"));
            if (status.equalsIgnoreCase("Added")) {
                String devName = props.getProperty("devName");
                String imgPath = props.getProperty("imgPath");
                // A device added with an image path containing "unknown" is stored with the status
                // "Added as Unknown", and that rewritten status is also what gets recorded in the
                // file.
                if (imgPath.indexOf("unknown") != -1) {
                    status = "Added as Unknown";
                }

                // MODTIME is spliced into the SQL text rather than bound, so the statement passed
                // to addUpdateQueryToFile already carries the timestamp.
                updateQuery = "update DISCOVEREDDEVICESINFO set" + " DEVICENAME=?,RESOURCEID=?,STATUS=?,IMAGEPATH=?," + "MODTIME='" + System.currentTimeMillis() + "',APP_DISCOVERY_MODE=?" + " where DISCOVERYID=? and IPADDRESS=?";

                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, devName);
                ps.setLong(2, resourceID);
                ps.setString(3, status);
                ps.setString(4, imgPath);
                ps.setInt(5, appDiscoveryStatus);
                ps.setLong(6, Long.parseLong(discoveryID));
                ps.setString(7, ipAddress);
                // The value and type arrays must stay in the same order as the placeholders bound
                // above; the query is recorded before it is executed.
                EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{devName, String.valueOf(resourceID), status, imgPath, appDiscoveryStatus+"", discoveryID, ipAddress}, new String[]{"string", "long", "string", "string", "int", "long", "string"});
            } else {
                updateQuery = "update DISCOVEREDDEVICESINFO set" + " STATUS=? where DISCOVERYID=? and IPADDRESS=?";
                ps = AMConnectionPool.getPreparedStatement(updateQuery);
                ps.setString(1, status);
                ps.setLong(2, Long.parseLong(discoveryID));
                ps.setString(3, ipAddress);
                EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{status, discoveryID, ipAddress}, new String[]{"string", "long", "string"});
            }
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logDiscoveryInfo("Executed update query ::" + updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void populateDiscoveredServicesInfo(Properties props) {
        ResultSet rs = null;
        try {
            String insertQuery = "";
            String discoveryID = props.getProperty("discoveryID");
            String ipAddress = props.getProperty("ipAddress");
            // resourceID is required; when it is absent, parseLong throws, the outer catch logs it
            // and no query runs.
            long resourceID = Long.parseLong(props.getProperty("resourceID"));
            String serviceName = props.getProperty("serviceName");
            // Inserts only when this discovery has no row yet for the service resource id, so
            // repeated calls for the same service add nothing.
            String query = "select SERVICE_RESID from DISCOVEREDSERVICESINFO where DISCOVERYID=" + discoveryID + " and SERVICE_RESID=" + resourceID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next() == false) {
                PreparedStatement ps = null;
                try {
                    insertQuery = "insert into DISCOVEREDSERVICESINFO (DISCOVERYID,IPADDRESS,SERVICE_RESID,SERVICENAME) values(?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);
                    ps.setLong(1, Long.parseLong(discoveryID));
                    ps.setString(2, ipAddress);
                    ps.setLong(3, resourceID);
                    ps.setString(4, serviceName);
                    AMConnectionPool.executeUpdateStmt(ps);

                } catch (Exception e) {
                    AMLog.logDiscoveryInfo("Exception occurred while inserting data into DISCOVEREDSERVICESINFO table for ResourceId : " + resourceID + " and DiscoveryId : " + discoveryID);
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns "" when there is no row or the stored JSON has no netMask key; with several rows the
     * last one wins.
     */
    public String getNetMaskFromDiscoveryID(long discoveryID) {
        String netMask = "";
        String query = null;
        query = "select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid=" + discoveryID;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                JSONObject jobj = new JSONObject(rs.getString("DISCOVERYDETAILS"));
                netMask = jobj.getString("netMask");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return netMask;
    }

    public Properties loadProperties(Properties devProps) {

        // Each command's output is wrapped in echo start/end markers and the segments are joined
        // with '#', so the marker names and separator must stay in step with whatever splits the
        // combined output.
        String sudoCmds = "echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END#" + "echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#" + "echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";

        String nonSudoCmds = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END#" + "echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#" + "echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";
        Properties props = new Properties();
        String deviceType = devProps.getProperty("deviceType");
        String ipAddress = devProps.getProperty("ipAddress");
        String credType = devProps.getProperty("CREDENTIALTYPE");
        String mode = credType != null ? credType : "TELNET";
        String credId = devProps.get("CREDENTIALID") != null ? (String) devProps.get("CREDENTIALID") : "-1";
        String credName = (String) devProps.get("CREDENTIALNAME");
        String username = devProps.getProperty("username", "");
        // With a credential id the whole property set comes from the credential manager and
        // replaces the empty one, so its username wins over devProps; without one, sshPKAuth and
        // passphrase below are never present.
        if (!("-1".equals(credId))) {
            props = credUtil.rowNameVsValue(Long.parseLong(credId));
            username = props.getProperty("username");
        }
        props.setProperty("userName", username);
        props.setProperty("MODE", mode);
        props.setProperty("os", deviceType);
        props.setProperty("pollinterval", "300");
        props.setProperty("targetAddress", ipAddress);
        props.setProperty("resourceType", deviceType);
        props.setProperty("type", deviceType);
        props.setProperty("sudoCmdCheck", "true");
        props.setProperty("sudoCmds", sudoCmds);
        props.setProperty("nonSudoCmds", nonSudoCmds);
        props.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
        props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
        props.setProperty("dcXmlName", "conf/application/HostResource.xml");
        props.setProperty("errorMsg", "Data collection yet to start");
        props.setProperty("configured", "true");
        props.setProperty("componentName", "HOST");
        props.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
        props.setProperty("applnDiscPort", "-1");
        props.setProperty("storeData", "true");
        props.setProperty("category", "Disk Utilization");
        props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
        props.setProperty("dcDtdName", "conf/application/HostResource.dtd");
        props.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");
        String initCmd = HostResourceUtil.getInstance().getInitialCommand(deviceType);
        if (initCmd != null) {
            props.setProperty("initialCommand", initCmd);
        }
        String maxSessions = HostResourceUtil.getInstance().getMaxSessions(deviceType);
        if (maxSessions != null) {
            props.setProperty("maxSessions", maxSessions);
        }
        AMConnectionPool.getInstance();
        String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectLevel);
            if (rs.next()) {
                int level = rs.getInt("VALUE");
                // Any configured log level other than -1 or 1 turns on debug for the data
                // collection.
                if (level != -1 && level != 1) {
                    props.setProperty("debug", "true");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Key-based SSH login: the private key is only loaded when a credential id exists, and the
        // passphrase is passed on as the password.
        if ("SSH".equalsIgnoreCase(credType)) {
            String sshPKAuth = props.getProperty("sshPKAuth", "");
            if (sshPKAuth.equalsIgnoreCase("true")) {
                if (!("-1".equals(credId))) {
                    props.setProperty("privateKey", SSHKeyHandlerUtil.getSSHkeyFromCredentialManager(Long.parseLong(credId)));
                }
                String passphrase = props.getProperty("passphrase", "");
                props.setProperty("sshPKAuthChecked", "checked");
                props.setProperty("password", passphrase);
            }
        }
        return props;
    }


    /**
     * Maps the CONF_OS_NAME line of WMI output to an OS type; falls back to selectedOS when the
     * mode is not WMI, the line is missing or empty, nothing matches, or the match is not listed
     * in Constants.serverTypes.
     */
    public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output) {
        String osVersion = null;
        try {
            AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);
            if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
                String line = null;
                String tempVar = null;
                String key = "CONF_OS_NAME";

                for (int i = 0; i < output.size(); i++) {
                    line = (String) output.get(i);
                    if (line.startsWith(key)) {
                        // Everything after the first colon is the value; with no colon indexOf
                        // gives -1 and the whole line is kept. For example "CONF_OS_NAME:
                        // Microsoft Windows 7" becomes "microsoft windows 7".
                        int index = line.indexOf(":");
                        tempVar = line.substring(index + 1);
                        tempVar = tempVar.trim().toLowerCase();
                        break;
                    }
                }
                if (tempVar == null || tempVar.length() == 0) {
                    return selectedOS;
                }
                // Patterns are tried in this order and the first hit wins, so years come before
                // the looser single-digit ones: "microsoft windows server 2008 r2" also contains
                // an 8 but resolves to Windows 2008 because that pattern is tried earlier.
                if (Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2000";
                } else if (Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if (Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 7";
                } else if (Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2008";
                } else if (Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 8";
                } else if (Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2012";
                }else if (Pattern.compile("Windows(.*)10(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 10";
                }else if (Pattern.compile("Windows(.*)2016(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2016";
                }else if (Pattern.compile("Windows(.*)2019(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2019";
                }else if (Pattern.compile("Windows(.*)11(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 11";
                }else if (Pattern.compile("Windows(.*)2022(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2022";
                } else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "WindowsNT";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);
        if (osVersion == null) {
            return selectedOS;
        } else {
            // A recognised name is only returned if Constants.serverTypes lists it, so adding a
            // pattern here needs a matching entry there.
            if (Constants.serverTypes.indexOf(osVersion) != -1) {
                return osVersion;
            } else {
                return selectedOS;
            }
        }

    }

    /**
     * Same pattern order as getWindowsVersion, but the input is the device type string itself and
     * the fallback is "unknown" instead of the selected OS.
     */
    public String convertWindowsTypeToAPMSupportedType(String modeOfMonitoring, String adServersDeviceType) {

        String osVersion = null;
        try {
            if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
                String tempVar = adServersDeviceType;
                if (Pattern.compile("Windows(.*)2000(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2000";
                } else if (Pattern.compile("Windows(.*)2003(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if (Pattern.compile("Windows(.*)7(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 7";
                } else if (Pattern.compile("Windows(.*)2008(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2008";
                } else if (Pattern.compile("Windows(.*)8(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 8";
                } else if (Pattern.compile("Windows(.*)2012(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2012";
                }else if (Pattern.compile("Windows(.*)10(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 10";
                }else if (Pattern.compile("Windows(.*)2016(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2016";
                }else if (Pattern.compile("Windows(.*)2019(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2019";
                }else if (Pattern.compile("Windows(.*)11(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 11";
                }else if (Pattern.compile("Windows(.*)2022(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2022";
                } else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "WindowsNT";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (osVersion == null) {
            return "unknown";
        } else {
            if (Constants.serverTypes.indexOf(osVersion) != -1) {
                return osVersion;
            } else {
                return "unknown";
            }
        }
    }

    /**
     * Returns null when the credential lookup or the SNMP walk fails; the rows of the result
     * follow the order of the OIDs listed below.
     */
    public String[][] getProcessRunningDetails(Properties props) {
        SnmpTarget snmpTarget = new SnmpTarget();
        String[][] result = (String[][]) null;
        AMLog.logDiscoveryInfo("devProps in getting running processes details(SNMP) " + props);
        // port is required; a missing or non-numeric value throws before the try, so it is not
        // caught here.
        int snmpPort = Integer.parseInt(props.getProperty("port"));
        String credentialID = props.getProperty("credentialID");
        String host = props.getProperty("HOST");
        try {
            Properties credAndDeviceProps = credUtil.getSnmpProps(null, credentialID);
            credAndDeviceProps.setProperty("SNMPPORT", snmpPort + "");
            credAndDeviceProps.setProperty("HOST", host);
            // Replaces the target created above; if the lookup throws first, the finally block
            // releases that initial target instead.
            snmpTarget = initializeSnmpTargetAsPerSNMPVersion(credAndDeviceProps);
            String[] oids = new String[4];
            oids[0] = ".1.3.6.1.2.1.25.4.2.1.1";
            oids[1] = ".1.3.6.1.2.1.25.4.2.1.2";
            oids[2] = ".1.3.6.1.2.1.25.4.2.1.4";
            oids[3] = ".1.3.6.1.2.1.25.4.2.1.5";
            snmpTarget.setObjectIDList(oids);
            result = snmpTarget.snmpGetAllList();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            snmpTarget.releaseResources();
        }
        return result;
    }
    
    /**
     * Host and port come from HOST and SNMPPORT (default 161); v3 uses the user name and context,
     * every other value uses a community string (default "public").
     */
    public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
        SnmpTarget snmpTarget = new SnmpTarget();
        snmpTarget.setTargetHost(hostProperties.getProperty("HOST"));
        snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("SNMPPORT", "161")));
        String snmpVersion = hostProperties.getProperty("SNMPVERSION");
        if ("v3".equalsIgnoreCase(snmpVersion)) {
            snmpTarget.setSnmpVersion(3);
            snmpTarget.setPrincipal(hostProperties.getProperty("SNMPUserName"));
            snmpTarget.setContextName(hostProperties.getProperty("contextName"));
        } else {
            // For non-v3 hosts the version follows the global Constants.snmpVersion, not the
            // host's own setting: 1 is used for "v2c" and 0 for anything else.
            snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c") ? 1 : 0);
            snmpTarget.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY", "public"));
        }
        snmpTarget.setCharacterEncoding(Constants.getCharSet());
        String timeOutValue = hostProperties.getProperty("timeout");
        // Lower-case "timeout" takes precedence over "TIMEOUT"; missing or empty gives 5, and a
        // non-numeric value throws NumberFormatException to the caller.
        timeOutValue = (timeOutValue == null) ? hostProperties.getProperty("TIMEOUT") : timeOutValue;
        int timeOut = (timeOutValue == null || timeOutValue.equals("")) ?5: Integer.parseInt(timeOutValue);
        snmpTarget.setTimeout(timeOut);
        return snmpTarget;
    }
}
