/*
 * Changes the IP address, the host name or both for existing monitored resources, and keeps the
 * address cache and scheduled collection tasks in step with the database. Callers first read the
 * current state with getHostAndAssociatedServiceDetails, getResIdsAndOldIps or
 * getHostnameAndIPfromDB, and can ask DNS for the new values through getResolvedname and its bulk
 * wrappers. updateIPInDBAndNmsCache then checks each resource and passes it to updateHostnameIP.
 * That method sends HOST rows to updateHostTables and service rows to updateDetailsInDB, then
 * refreshes the cache and collection tasks; the resulting "sameIps", "failure" or "success" is
 * turned into a localized message for each resource. Each write runs as a prepared statement and
 * is also appended as literal SQL to a shared buffer, which is written out through
 * EnterpriseUtil.addUpdateQueryToFile only on a managed server.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.me.apm.server.audit.AuditUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * All members are static. Results pass between methods through returned maps and the StringBuffer
 * of query text that updateHostnameIP hands to the update helpers.
 */
public class UpdateIPUtil {

    /**
     * Keeps only the ids that Long.parseLong accepts, as their original strings and in their
     * original order. Entries such as "abc" or "" are logged and dropped, so the IN lists built
     * from the result hold only optionally signed digits. An empty or fully invalid input gives an
     * empty list.
     */
    private static List<String> numericResourceIds(List<String> ids) {
        List<String> numericIds = new ArrayList<String>();
        for (String id : ids) {
            try {
                // The parsed value is discarded because this is only a format test, so "007"
                // passes and is kept as "007". A value beyond the long range, such as
                // 9223372036854775808, fails and is dropped.
                Long.parseLong(id);
                numericIds.add(id);
            } catch (NumberFormatException e) {
                AMLog.debug("UpdateIPUtil -- Ignoring non numeric resource id ==> " + id);
            }
        }
        return numericIds;
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal; for example
     * O'Brien becomes O''Brien, and null stays null. It is applied only to the text copies
     * collected in the queries buffer; the statements that actually run bind their values as
     * parameters.
     */
    private static String escapeQuotes(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Returns a map keyed by resource id. Each value is a detail map with resourceid, dispname,
     * resType, resourcename and ipAddress, plus a services list for host rows that have services
     * on the same address. The caller's list is also stored under "resIDList", after removing any
     * service id whose address belongs to a selected host, so the list passed in is changed in
     * place and must be modifiable.
     */
    public static  HashMap<String, Object> getHostAndAssociatedServiceDetails(List<String> resIdList) {
        // Non-numeric ids are dropped before the list is joined into the parenthesized IN clause
        // that both halves of the union share.
        String resids_forquery = "(" + EnterpriseUtil.convertListToString(numericResourceIds(resIdList)) + ")";
        HashMap<String, Object> resourceDetailsList = new HashMap<String, Object>();
        ResultSet results = null;
        try {

            // The first half returns host monitors joined by name and type to their CollectData
            // HOST row. The second half returns services through InetService and puts
            // InetService.NAME in the COMPONENTNAME position. The HOST test below relies on that
            // split to tell the two halves apart.
            String getResourceDetailsquery = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, AM_ManagedObject.RESOURCENAME, CollectData.TARGETADDRESS, CollectData.COMPONENTNAME "
                    + "from AM_ManagedObject inner join CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.type=CollectData.RESOURCETYPE "
                    + "where RESOURCEID in " + resids_forquery + " and CollectData.COMPONENTNAME='HOST' "
                    + "union select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, InetService.TARGETNAME, InetService.TARGETADDRESS, InetService.NAME "
                    + "from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME "
                    + "where RESOURCEID in " + resids_forquery;

            results = AMConnectionPool.executeQueryStmt(getResourceDetailsquery);
            while (results.next()) {
                HashMap<Object, Object> resourceDetailsMap = new HashMap<Object, Object>();
                String id = results.getString("RESOURCEID");
                String ipAddress = results.getString("TARGETADDRESS");
                // A host row collects the services that share its address. A service row whose
                // address belongs to a host in the same request is dropped from the result and
                // from resIdList, so that service is handled through its host.
                if ("HOST".equals(results.getString("COMPONENTNAME"))) {
                    ArrayList<HashMap<String, String>> servicesforIP = getResourceDetailsForServices(ipAddress,Long.parseLong(id));
                    // An empty services list is not stored, so callers find no services key at all
                    // rather than an empty list.
                    if(servicesforIP.size() >0){
                        resourceDetailsMap.put("services",servicesforIP);
                    }
                }else{
                    if(checkServiceIPAlreadyExistsInServer(resIdList,ipAddress)){
                        // remove(Object) deletes the first id string equal to id. Later
                        // checkServiceIPAlreadyExistsInServer calls in this loop see the shortened
                        // list.
                        resIdList.remove(id);
                        continue;
                    }
                }
                resourceDetailsMap.put("resourceid", id);
                resourceDetailsMap.put("dispname", results.getString("DISPLAYNAME"));
                resourceDetailsMap.put("resType", results.getString("TYPE"));
                resourceDetailsMap.put("resourcename", results.getString("RESOURCENAME"));
                resourceDetailsMap.put("ipAddress", ipAddress);
                // A later row with the same id replaces the earlier entry.
                resourceDetailsList.put(id, resourceDetailsMap);
            }
            // Stored under a non-numeric key, so it cannot collide with a resource-id key.
            resourceDetailsList.put("resIDList", resIdList);
        } catch (Exception exception) {
            AMLog.debug("UpdateIPUtil -- Exception caught in getHostAndAssociatedServiceDetails for resIDLis ==> " + resIdList);
            exception.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(results);
        }
        return resourceDetailsList;
    }

    /**
     * Returns true when some host monitor whose CollectData HOST row has targetAddress as its
     * address also has its id, as a string, in residList. A query error is logged and reads as
     * false, so the service is kept.
     */
    private static boolean checkServiceIPAlreadyExistsInServer(List<String> residList,String targetAddress){
        boolean needToSkip = false;
        ResultSet serversIpIdSet = null;
        PreparedStatement ps = null;
        String serverIpIdQuery = null;
        long resID = 0;
        try{
            serverIpIdQuery = "SELECT AM_ManagedObject.RESOURCEID FROM Collectdata INNER JOIN AM_ManagedObject ON Collectdata.RESOURCENAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=CollectData.RESOURCETYPE WHERE COMPONENTNAME='HOST' AND TARGETADDRESS=?";
            ps = AMConnectionPool.getPreparedStatement(serverIpIdQuery);
            ps.setString(1, targetAddress);
            serversIpIdSet = ps.executeQuery();
            while(serversIpIdSet.next()){
                resID = serversIpIdSet.getLong("RESOURCEID");
                // RESOURCEID is compared as its decimal string, so a list entry "007" would not
                // match resource 7.
                if (residList.contains(String.valueOf(resID))) {
                    needToSkip = true;
                    break;
                }
            }
        }catch(Exception e){
            AMLog.debug("Exception in UpdateIpUtil -> checkToSkipthisResID for IP " + targetAddress);
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(serversIpIdSet);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return needToSkip;
    }

    /**
     * Returns the resource name of another non-Node host monitor that already uses givenNewIP, or
     * null when there is none or the query fails. With replaceHost the value is compared with the
     * CollectData resource name (the host name); otherwise it is compared with the target address.
     * The resource being changed is excluded by its id.
     */
    public static String checkIPAddressExistsForOtherHosts(String givenNewIP, Long resID, boolean replaceHost) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // For example, replaceHost=false gives the clause TARGETADDRESS=?, and
            // replaceHost=true gives Collectdata.RESOURCENAME=?.
            String criteriaQuery = (replaceHost) ? "Collectdata.RESOURCENAME": "TARGETADDRESS";
            criteriaQuery += "=?";
            String ipExistenceQuery = "SELECT CollectData.RESOURCENAME FROM CollectData INNER JOIN AM_ManagedObject ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=CollectData.RESOURCETYPE WHERE "+criteriaQuery+" AND CollectData.COMPONENTNAME='HOST' AND CollectData.RESOURCETYPE != 'Node' AND AM_ManagedObject.RESOURCEID !="+resID;
 
            ps = AMConnectionPool.getPreparedStatement(ipExistenceQuery);
            ps.setString(1, givenNewIP);
            rs = ps.executeQuery();
            // Only the first matching row is read, because the loop returns on its first pass; the
            // finally block still closes the statement and result set.
            while (rs.next()) {
                return rs.getString("RESOURCENAME");
            }
        } catch (SQLException e) {
            AMLog.debug("Exception in UpdateIpUtil -> checkGivenIPAlreadyExist API for IP "+ givenNewIP);
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    /**
     * Lists the services recorded at targetAddress using two queries. The first finds services
     * whose non-HOST CollectData row matches an InetService entry by both address and name. The
     * second finds SNMP or JMX1.2-MX4J-RMI managed objects reached through InetService alone. Each
     * entry carries dispname, resourcename (the InetService target name), resType, imagePath,
     * resourcename_service (the internal name that renaming works on) and targetAddress.
     * resourceid appears only in the error log, so null is accepted.
     */
    public static ArrayList<HashMap<String, String>> getResourceDetailsForServices(String targetAddress,Long resourceid) {
        ResultSet rSet = null;
        PreparedStatement ps = null;
        ArrayList<HashMap<String, String>> servicesforIP = new ArrayList();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT InetService.TARGETNAME,CollectData.RESOURCENAME, CollectData.RESOURCETYPE, AM_ManagedResourceType.IMAGEPATH, CollectData.DISPLAYNAME "+
                                                     "FROM InetService INNER JOIN CollectData ON InetService.TARGETADDRESS = CollectData.TARGETADDRESS "+
                                                     "INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=CollectData.RESOURCETYPE  " +
                                                     "WHERE CollectData.RESOURCENAME=InetService.NAME AND InetService.TARGETADDRESS = ? AND CollectData.COMPONENTNAME!='HOST'");
            ps.setString(1, targetAddress);
            rSet = ps.executeQuery();
            while (rSet.next()) {
                HashMap<String, String> eachServiceforIP = new HashMap<String, String>();
                eachServiceforIP.put("dispname", rSet.getString("DISPLAYNAME"));
                eachServiceforIP.put("resourcename", rSet.getString("TARGETNAME"));
                eachServiceforIP.put("resType", rSet.getString("RESOURCETYPE"));
                eachServiceforIP.put("imagePath", rSet.getString("IMAGEPATH"));
                eachServiceforIP.put("resourcename_service", rSet.getString("RESOURCENAME"));
                // targetAddress is copied from the argument rather than read from the row, and it
                // is the same for every entry.
                eachServiceforIP.put("targetAddress", targetAddress);
                servicesforIP.add(eachServiceforIP);
            }
            // The first statement and result set are closed here because ps and rSet are reused
            // for the second query; the finally block closes only the second pair.
            AMConnectionPool.closeResultSet(rSet);
            AMConnectionPool.closePreparedStatement(ps);

            // SNMP and JMX monitors are matched by type through InetService and AM_ManagedObject,
            // without a CollectData join.
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.DISPLAYNAME,InetService.TARGETNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME,AM_ManagedResourceType.IMAGEPATH FROM InetService INNER JOIN AM_ManagedObject ON InetService.NAME=AM_ManagedObject.RESOURCENAME INNER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE IN ('SNMP','JMX1.2-MX4J-RMI') AND InetService.TARGETADDRESS = ?");
            ps.setString(1, targetAddress);
            rSet = ps.executeQuery();
            while (rSet.next()) {
                HashMap<String, String> eachServiceforIP = new HashMap<String, String>();
                eachServiceforIP.put("dispname", rSet.getString("DISPLAYNAME"));
                eachServiceforIP.put("resourcename", rSet.getString("TARGETNAME"));
                eachServiceforIP.put("resType", rSet.getString("TYPE"));
                eachServiceforIP.put("imagePath", rSet.getString("IMAGEPATH"));
                eachServiceforIP.put("resourcename_service", rSet.getString("RESOURCENAME"));
                eachServiceforIP.put("targetAddress", targetAddress);
                servicesforIP.add(eachServiceforIP);
            }
        } catch (SQLException e) {
            AMLog.debug("Exception in UpdateIpUtil -> getResourcenameforServices API for resourceid "+ resourceid);
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rSet);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return servicesforIP;
    }

    /**
     * Returns true only when the AM_HOSTINFO row for resourceid exists, has ISKERBEROS set, and
     * IPV6Util.isHostnameFullyQualified rejects givenNewIP. The caller then refuses the change for
     * that resource. A missing row or a query error gives false, so the update goes ahead.
     */
    public static boolean isKerberosEnabledForHostAndValidateFQDN(long resourceid,String givenNewIP){
        boolean kerberosConditionPassed = false;
        ResultSet checkKerberosStmt = null;
        try{
            checkKerberosStmt = AMConnectionPool.executeQueryStmt("SELECT ISKERBEROS FROM AM_HOSTINFO WHERE RESOURCEID = "+resourceid);
            // Short-circuit order matters here: getBoolean is read only after next() confirms that
            // a row exists.
            if(checkKerberosStmt.next() && checkKerberosStmt.getBoolean("ISKERBEROS") && !IPV6Util.isHostnameFullyQualified(givenNewIP) ){
                kerberosConditionPassed = true;
            }
        }
        catch(SQLException e){
            AMLog.debug("Exception in UpdateIpUtil -> checkKerberosConditions API for resourceid "+ resourceid);
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(checkKerberosStmt);
        }
        return kerberosConditionPassed;
    }

    /**
     * Builds, for each resource id, a map with RESOURCENAME, DISPLAYNAME, TYPE, COMPONENTNAME and
     * the current TARGETADDRESS. updateIPInDBAndNmsCache and resolveHostNamendIP use it as the old
     * state. A first query reads every CollectData row for the ids; a second adds SNMP and JMX
     * monitors reached only through InetService. Later rows for the same id overwrite earlier
     * values key by key.
     */
    public static Map<String, HashMap<String, String>> getResIdsAndOldIps(List<String> resids) {
        Map<String, HashMap<String, String>> resourceMap = new HashMap<String, HashMap<String, String>>();
        ResultSet results = null;
        try {
            String resids_forquery = "(" + EnterpriseUtil.convertListToString(numericResourceIds(resids)) + ")";
            // The left join keeps resources that have no InetService entry; their INET_IP is then
            // null.
            String ridsAndOldIpQuery = "SELECT RESOURCEID, InetService.TARGETADDRESS AS INET_IP,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME,CollectData.COMPONENTNAME, AM_ManagedObject.TYPE, CollectData.TARGETADDRESS AS COLLECT_IP " +
                    "from AM_ManagedObject INNER JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME LEFT JOIN InetService ON InetService.NAME=AM_ManagedObject.RESOURCENAME WHERE RESOURCEID IN " + resids_forquery;
            results = AMConnectionPool.executeQueryStmt(ridsAndOldIpQuery);
            while (results.next()) {
                String resId = results.getString("RESOURCEID");
                HashMap<String, String> map = resourceMap.get(resId);
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                map.put("RESOURCENAME", results.getString("RESOURCENAME"));
                map.put("DISPLAYNAME", results.getString("DISPLAYNAME"));
                String componentName = results.getString("COMPONENTNAME");
                map.put("TARGETADDRESS", results.getString("INET_IP"));
                map.put("TYPE", results.getString("TYPE"));
                if (componentName.equals("HOST")) {
                    map.put("TARGETADDRESS", results.getString("COLLECT_IP"));
                }
                map.put("COMPONENTNAME", results.getString("COMPONENTNAME"));
                // A resource with several CollectData rows is written once per row, and the last
                // row read decides the stored values.
                resourceMap.put(resId, map);
            }
            // Closed before results is reassigned, because the finally block closes only the
            // second result set.
            AMConnectionPool.closeResultSet(results);
            ridsAndOldIpQuery = "SELECT AM_ManagedObject.RESOURCEID,InetService.TARGETADDRESS AS INET_IP, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE "+
                    "FROM  InetService INNER JOIN AM_ManagedObject ON InetService.NAME=AM_ManagedObject.RESOURCENAME INNER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " +
                    " AND AM_ManagedObject.TYPE IN ('SNMP','JMX1.2-MX4J-RMI') AND AM_ManagedObject.RESOURCEID IN" + resids_forquery;
            results = AMConnectionPool.executeQueryStmt(ridsAndOldIpQuery);
            while(results.next()) {
                String resId = results.getString("RESOURCEID");
                HashMap<String,String> map = resourceMap.get(resId);
                if (map == null) {
                    map = new HashMap<String,String>();
                }
                map.put("RESOURCENAME",results.getString("RESOURCENAME"));
                map.put("DISPLAYNAME",results.getString("DISPLAYNAME"));
                map.put("TARGETADDRESS",results.getString("INET_IP"));
                map.put("TYPE",results.getString("TYPE"));
                // For these monitors COMPONENTNAME is set to the type. updateHostnameIP then
                // passes SNMP or JMX1.2-MX4J-RMI as the component, and updateDetailsInDB skips its
                // CollectData update for those values.
                map.put("COMPONENTNAME",results.getString("TYPE"));
                resourceMap.put(resId,map);
            }
        } catch (SQLException e) {
            AMLog.debug("UpdateIPUtil --> getResIdsAndOldIps for resids ==> " + resids);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(results);
        }
        return resourceMap;
    }

    /**
     * Applies the change for one resource and returns the status of the branch taken:
     * updateHostTables for a HOST component, updateDetailsInDB otherwise. With updateAllMonitors,
     * a host also runs updateDetailsInDB for every PRECONFMONITORS value on its old address, but
     * those results are not returned. An exception is logged, and whatever status was set so far,
     * possibly null, is returned.
     */
    private static String updateHostnameIP(String resID,String newHostname, String newIp, String oldIp,
            boolean updateAllMonitors, HashMap<String, String> resourceMap) {
        // Collects the literal SQL of every write made for this resource, so that a managed server
        // can write it out below.
        StringBuffer queries = new StringBuffer();
        String componentName = resourceMap.get("COMPONENTNAME");
        String oldResourceName = resourceMap.get("RESOURCENAME");
        String monitorType = resourceMap.get("TYPE");
        String toReturn = null;
        try {
            // The stored type .Net is rewritten as .NET so that it matches the DOTNET entry's
            // monitor type.
            if (".Net".equals(monitorType)) {
                monitorType = ".NET";
            }
            if (componentName.equals("HOST")) {
                toReturn = updateHostTables(newIp, newHostname, oldIp, oldResourceName, queries, monitorType);
                if (updateAllMonitors) {
                    // Each preconfigured type is tried against the host's old address.
                    // updateDetailsInDB skips services whose names do not contain that type, so
                    // only matching monitors change.
                    for (PRECONFMONITORS preMonitors : PRECONFMONITORS.values()) {
                        updateDetailsInDB(newIp, newHostname, oldIp, preMonitors.getMonitorType(),preMonitors.getComponentName(), queries);
                    }
                }
            }
            else {
                toReturn = updateDetailsInDB(newIp, newHostname, oldIp,monitorType, componentName, queries);
            }
            // Runs in both branches, including sameIps. If it throws, the catch skips the file
            // write below, and the queries collected so far are not recorded.
            updateWebNmsCache(oldIp, newIp, newHostname);

            // Only a managed server records the text copies; elsewhere the buffer is simply
            // discarded.
            if (EnterpriseUtil.isManagedServer) {
                if (queries.length() > 0) {
                    EnterpriseUtil.addUpdateQueryToFile(queries.toString());
                }
            }
        } catch (Exception e) {
            AMLog.debug("UpdateIPUtil - Exception caught in updateHostnameIP for resid --> " + resID);
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Pairs each preconfigured monitor type with its CollectData component name. The monitor type
     * is the part that updateDetailsInDB expects in service names of the form IF-<host>_<type>.
     * updateHostnameIP iterates all thirteen values when updateAllMonitors is set.
     */
    private static enum PRECONFMONITORS {

        MSSQL("MSSQL-DB-server", "MSSQL"), MYSQL("MYSQL-DB-server", "MySQL"), DB2("DB2-server", "DB2"), SYBASE(
                "SYBASE-DB-server", "SYBASE"), APACHE("Apache-server",
                "APACHE"), DOTNET(".NET", "DOTNET"), IIS("IIS-server", "IIS"), ORACLEAS(
                "ORACLE-APP-server", "ORACLEAS"), JDK("JDK1.5", "JDK1.5"), SAP(
                "SAP", "SAP"), WLS("WEBLOGIC", "WLS"), SNMP("SNMP", "SNMP"), JMX(
                "JMX1.2-MX4J-RMI", "JMX");

        private String monitorType;
        private String componentName;

        private static Map<String, PRECONFMONITORS> idvsTypeMapper = new Hashtable<String, PRECONFMONITORS>();

        private String getMonitorType() {
            return this.monitorType;
        }

        private String getComponentName() {
            return this.componentName;
        }

        private PRECONFMONITORS(String monitorType, String componentName) {
            this.componentName = componentName;
            this.monitorType = monitorType;
        }

        static {
            for (PRECONFMONITORS ct : PRECONFMONITORS.values()) {
                idvsTypeMapper.put(ct.getMonitorType(), ct);
            }
        }
    }

    /**
     * Renames a host monitor and its interface records across the topology and monitoring tables.
     * It returns "sameIps" when neither the address nor the name changes, "failure" when any
     * single update throws, and "success" otherwise. Each update has its own try block, so one
     * failure does not stop the others. In every case the collection task is moved to the new name
     * afterwards.
     */
    private static String updateHostTables(String newIp, String newHost,String oldIp, String oldResourceName, StringBuffer queries, String type)
            throws SQLException {
        String oldHost = null;
        PreparedStatement ps = null;
        String toReturn = null;

        oldHost = oldResourceName;

        // oldHost is the whole old name, so replaceAll normally yields newHost itself; for
        // example, web01 renamed to web02 gives web02. The first argument is treated as a regex
        // and the second as a replacement pattern.
        String newResourceName = oldResourceName.replaceAll(oldHost, newHost);
        String query = null;
        // Nothing is written when both the address and the name are unchanged.
        // updateScheduleTaskHashTable is still called below but returns at once because the names
        // are equal.
        if (newIp.equals(oldIp) && oldResourceName.equals(newResourceName)) {

            toReturn = "sameIps";

        } else {
            // The literal text is appended before the matching prepared statement runs, so it is
            // recorded even when execution fails.
            query = "update TopoObject set IPADDRESS='" + escapeQuotes(newIp) + "', NAME='"
                    + escapeQuotes(newHost) + "' where NAME='" + escapeQuotes(oldHost) + "'";

            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE TopoObject set IPADDRESS=?, NAME=?  where NAME=?");
                ps.setString(1, newIp);
                ps.setString(2, newHost);
                ps.setString(3, oldHost);
                ps.executeUpdate();

            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Interface topology objects carry the IF- prefix, so IF-web01 becomes IF-web02, and
            // they take the new address as well.
            query = "update TopoObject set IPADDRESS='" + escapeQuotes(newIp) + "', NAME='IF-"
                    + escapeQuotes(newHost) + "' where NAME='IF-" + escapeQuotes(oldHost) + "'";

            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE TopoObject set IPADDRESS=? , NAME=?  where NAME=?");
                ps.setString(1, newIp);
                ps.setString(2, "IF-" + newHost);
                ps.setString(3, "IF-" + oldHost);
                ps.executeUpdate();

            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Only the node name changes here; the Node table is not given the address.
            query = "update Node set NAME='" + escapeQuotes(newHost) + "' where NAME='"
                    + escapeQuotes(oldHost) + "'";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE Node set NAME=? where NAME=?");
                ps.setString(1, newHost);
                ps.setString(2, oldHost);
                ps.executeUpdate();

            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // IpAddress rows are found by their parent node, and each is given the interface name
            // IF-<newHost>.
            query = "update IpAddress set PARENTNODE='" + escapeQuotes(newHost)
                    + "',NAME='IF-" + escapeQuotes(newHost) + "' where PARENTNODE='"
                    + escapeQuotes(oldHost) + "'";

            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE IpAddress set PARENTNODE=? , NAME=?  where PARENTNODE=?");
                ps.setString(1, newHost);
                ps.setString(2, "IF-" + newHost);
                ps.setString(3, oldHost);

                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            query = "update HostDetails set RESOURCENAME='" + escapeQuotes(newHost)
                    + "' where RESOURCENAME='" + escapeQuotes(oldHost) + "'";

            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE HostDetails set RESOURCENAME=? where RESOURCENAME=?");
                ps.setString(1, newHost);
                ps.setString(2, oldHost);
                ps.executeUpdate();

            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Moves the CollectData HOST row to the new name and address.
            // updateScheduleTaskHashTable later looks this row up by the new name, so this step
            // has to come before that call.
            query = "update CollectData set TARGETADDRESS='" + escapeQuotes(newIp)
                    + "', RESOURCENAME='" + escapeQuotes(newHost) + "' where RESOURCENAME='"
                    + escapeQuotes(oldHost) + "'";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE CollectData set TARGETADDRESS=?, RESOURCENAME=? where RESOURCENAME=?");
                ps.setString(1, newIp);
                ps.setString(2, newHost);
                ps.setString(3, oldHost);

                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // REPLACE combined with a prefix LIKE renames every managed object whose name starts
            // with the old host; for example web01 and web01_x both have their web01 part replaced
            // by web02.
            query = "update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"
                    + escapeQuotes(oldHost)
                    + "','"
                    + escapeQuotes(newHost)
                    + "') where RESOURCENAME like '" + escapeQuotes(oldHost) + "%'";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ?");
                ps.setString(1, oldHost);
                ps.setString(2, newHost);
                ps.setString(3, oldHost + "%");

                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Display names change only for types in the SYS resource group, so display names of
            // other monitor types keep their text.
            query = "update AM_ManagedObject set DISPLAYNAME=REPLACE(DISPLAYNAME,'"
                    + escapeQuotes(oldHost)
                    + "','"
                    + escapeQuotes(newHost)
                    + "') where DISPLAYNAME like '"
                    + escapeQuotes(oldHost)
                    + "%' AND TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE RESOURCEGROUP='SYS')";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE AM_ManagedObject set DISPLAYNAME=REPLACE(DISPLAYNAME, ?, ?) where DISPLAYNAME like ? AND TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE RESOURCEGROUP='SYS')");
                ps.setString(1, oldHost);
                ps.setString(2, newHost);
                ps.setString(3, oldHost + "%");
                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            query = "update ManagedObject set NAME='" + escapeQuotes(newHost)
                    + "' where NAME='" + escapeQuotes(oldHost) + "'";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE ManagedObject set NAME=? where NAME=?");
                ps.setString(1, newHost);
                ps.setString(2, oldHost);

                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Exact-match renames of Interface objects. The earlier prefix updates on
            // AM_ManagedObject match on oldHost at the start of the name, and these names start
            // with IF- instead.
            query = "update AM_ManagedObject set RESOURCENAME='IF-" + escapeQuotes(newHost)
                    + "' where RESOURCENAME='IF-" + escapeQuotes(oldHost)
                    + "' and TYPE='Interface'";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE AM_ManagedObject set RESOURCENAME=? where RESOURCENAME=? and TYPE='Interface'");
                ps.setString(1, "IF-" + newHost);
                ps.setString(2, "IF-" + oldHost);

                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            query = "update ManagedObject set NAME='IF-" + escapeQuotes(newHost)
                    + "' where NAME='IF-" + escapeQuotes(oldHost)
                    + "' and TYPE='Interface'";
            queries.append(query);

            try {
                ps = AMConnectionPool
                        .getPreparedStatement("UPDATE ManagedObject set NAME=? where NAME=? and TYPE='Interface'");
                ps.setString(1, "IF-" + newHost);
                ps.setString(2, "IF-" + oldHost);

                ps.executeUpdate();
            } catch (Exception e) {
                toReturn = "failure";
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Only a step that threw sets failure. A statement that matched no rows still counts
            // toward success.
            if (!"failure".equals(toReturn)) {
                toReturn = "success";
            }

        }
        // Passes the original resource name so that the old task, which is keyed by that name, can
        // be stopped.
        updateScheduleTaskHashTable(newHost,oldResourceName);
        AMLog.debug("HOST :: Host name for Server monitor & Its interface has been updated successfully. New IP"
                + newHost + "  Old " + oldHost);
        return toReturn;
    }

    /*
     * To update the hostIP address of existing old host into new host in
     * scheduletask hash table
     */
    public static void updateScheduleTaskHashTable(String newHost,String oldHost) {

        // Replaces the collection task of a renamed resource. It looks up the CollectData row by
        // the new name, tells the task registered under the old name and that row's component to
        // stop, and creates a new PerformDataCollection with the row's name, component and poll
        // interval. It must run after CollectData has been renamed; otherwise no row is found and
        // nothing changes.
        AMLog.debug("HOST UPDATE IP: [PerfomnDataCollection object update] oldhost: "
                + oldHost + " \tnewhost: " + newHost);
        // Equal names mean no rename, so the running task is left alone.
        if (oldHost.equals(newHost)) {
            return;
        }
        int pollInterval = 0;
        String resourceName = "";
        String componentName = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        String qry = "";
        try {
        	qry = "SELECT RESOURCENAME,COMPONENTNAME,POLLINTERVAL FROM CollectData WHERE RESOURCENAME=?";
        	ps = AMConnectionPool.getPreparedStatement(qry);
        	ps.setString(1, newHost);
        	rs = ps.executeQuery();
        	// Only the first matching CollectData row is used, so for a name with several
        	// components only one task is replaced.
        	if(rs.next()){
        		resourceName = rs.getString(1);
        		componentName = rs.getString(2);
        		pollInterval = rs.getInt(3);

        		Hashtable tasks = PerformDataCollection.getScheduledTasks();
        		// Tasks are keyed as name, tab, component; for example web01, a tab, then HOST.
        		PerformDataCollection pdc = (PerformDataCollection) tasks
        				.get(oldHost + "\t" + componentName);
        		if (pdc != null) {
        			// Setting stopMonitoring marks the old task to stop; its entry is not removed
        			// from the table here.
        			pdc.stopMonitoring = true;
        		}

        		// The new object is not kept in a variable; this line exists for the effects of
        		// the constructor.
        		new PerformDataCollection(resourceName, componentName, pollInterval, false);	
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the current name of a resource: the CollectData resource name of its HOST row when
     * one exists, otherwise its InetService target name, or null when neither is found or a query
     * fails. In IP-only mode, updateIPInDBAndNmsCache passes this value on as the unchanged host
     * name.
     */
    public static String getResourceNamefromResID(Long resID){
        ResultSet getDetailsforService = null;
        ResultSet resultSet = null ;
        String oldResourceName = null;
        try{
            getDetailsforService = AMConnectionPool.executeQueryStmt("SELECT CollectData.RESOURCENAME FROM AM_ManagedObject INNER JOIN CollectData ON AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME WHERE RESOURCEID="+resID+" AND COMPONENTNAME='HOST'");
            if (getDetailsforService.next()) {
                oldResourceName = getDetailsforService.getString("RESOURCENAME");
            } else {
                // Reached only when there is no HOST row, so a service monitor is named by the
                // target it points at.
                resultSet = AMConnectionPool.executeQueryStmt("SELECT TARGETNAME FROM AM_ManagedObject INNER JOIN InetService ON AM_ManagedObject.RESOURCENAME=InetService.NAME WHERE RESOURCEID="+resID);
                if (resultSet.next()) {
                    oldResourceName = resultSet.getString("TARGETNAME");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("UpdateIPUtil.java : getResourceNamefromResID : Exception while fetching resourcename for service : " + resID);
        }finally{
            AMConnectionPool.closeResultSet(getDetailsforService);
            AMConnectionPool.closeResultSet(resultSet);
        }
        return oldResourceName;
    }

    /**
     * Looks up one value in DNS with caching turned off. "resolveall" and "replaceHost" do a
     * reverse PTR lookup of an address and return the target name; any other choice does an A
     * lookup of a host name and returns its first IPv4 address. No answer or any error gives null,
     * which callers turn into the localized not-resolved text.
     */
    public static String getResolvedname(String givenIpOrHostName,String choosenType) {
        String resolvedname = null;
        try{
            SimpleResolver resolver = new SimpleResolver();
            // dnsjava takes this timeout in seconds, so each lookup waits up to ten seconds.
            resolver.setTimeout(10);

            Lookup lookupObj = null;
            if("resolveall".equalsIgnoreCase(choosenType) || "replaceHost".equalsIgnoreCase(choosenType)){
                lookupObj = new Lookup(ReverseMap.fromAddress(givenIpOrHostName), Type.PTR);
            }else{
                lookupObj = new Lookup(givenIpOrHostName, Type.A);
            }
            lookupObj.setResolver(resolver);
            // A null cache sends each lookup to the server instead of reusing earlier answers.
            lookupObj.setCache(null);

            // Lookup.run gives null when nothing is found; that case ends in the catch below, and
            // null is returned.
            Record[] records = lookupObj.run();
            // The first PTR or A record returns at once; any further records are ignored.
            for (Record record : records) {
                if (record instanceof PTRRecord) {
                    PTRRecord ptr = (PTRRecord) record;
                    // The PTR target keeps its trailing root dot, so a host comes back as, for
                    // example, web01.example.com. with the final dot.
                    resolvedname = ptr.getTarget().toString();
                    return resolvedname;
                }else if (record instanceof ARecord) {
                    ARecord atr = (ARecord) record;
                    resolvedname = atr.getAddress().getHostAddress();
                    return resolvedname;                        
                }
            }
        }catch(Exception e){
            AMLog.debug("Exception in UpdateIpUtil -> getResolvedname API for IP/Hostname :" + givenIpOrHostName);
            e.printStackTrace();
        }
        return resolvedname;
    }


    private static void updateWebNmsCache(String oldIp, String newIp,
            String newHostname) throws NmsStorageException,
            UserTransactionException {
        CommonTopoToRelational ctr = new CommonTopoToRelational();
        NameToClassName ipaddressCache = ctr.getIpAddressToNodeNameCache();
        ipaddressCache.remove(oldIp+"true");
        ipaddressCache.add(newIp+"true", newHostname);
    }

    /**
     * Renames the service monitors found on oldIp whose internal name has the form
     * IF-<host>_<type>. It updates CollectData (except for SNMP and JMX components),
     * AM_ManagedObject, ManagedObject, InetService and, for SAP, AM_SAP_Config, then moves each
     * collection task. It returns null when oldIp has no services; otherwise it returns the status
     * left by the last service handled. A failure survives later successes, but a later "sameIps"
     * replaces it.
     */
    private static String updateDetailsInDB(String newIp, String newHost,String oldIp, String type,
            String comp_type, StringBuffer queries) {
        String query = null;
        PreparedStatement ps = null;
        String oldHost = null;
        String oldResourceName = null;
        String toReturn = null;
        try{
            // resourceid is used only for logging, so null is passed.
            ArrayList<HashMap<String, String>> serviceDetails = getResourceDetailsForServices(oldIp,null);
            // With no services there is nothing to change. The caller appends the null as the text
            // "null", which matches no status, so that resource gets no message.
            if(serviceDetails.size() < 1){
                return null; 
            }
            for(int servicesListCount=0;servicesListCount < serviceDetails.size();servicesListCount++){
                try{
                    oldResourceName = serviceDetails.get(servicesListCount).get("resourcename_service");
                    // Takes the host between the IF- prefix and _<type>; for example
                    // IF-web01_MSSQL-DB-server with type MSSQL-DB-server gives web01. If a name
                    // lacks _<type>, indexOf returns -1, substring throws, and that service is
                    // skipped.
                    oldHost = oldResourceName.substring(3,oldResourceName.indexOf("_"+type));
                }catch(Exception e){
                    continue;
                }
                // Replaces the host part inside the full service name, so IF-web01_MSSQL-DB-server
                // becomes IF-web02_MSSQL-DB-server.
                String newResourceName = oldResourceName.replaceAll(oldHost, newHost);
                // Compares the full service names, so an unchanged address and host give sameIps
                // for this service, and nothing is written for it.
                if (newIp.equals(oldIp) && oldResourceName.equals(newResourceName)) {

                    toReturn = "sameIps";

                } else {
                    // For SNMP and JMX1.2-MX4J-RMI components the CollectData update is skipped;
                    // the other tables are still updated.
                    if(!("SNMP".equalsIgnoreCase(comp_type) || "JMX1.2-MX4J-RMI".equalsIgnoreCase(comp_type))){
                        query = "UPDATE CollectData SET TARGETADDRESS='" + escapeQuotes(newIp)
                                + "', RESOURCENAME=REPLACE(RESOURCENAME,'" + escapeQuotes(oldHost) + "','" + escapeQuotes(newHost)
                                + "') WHERE RESOURCENAME LIKE 'IF-" + escapeQuotes(oldHost) + "_"+type+"%' AND COMPONENTNAME='"+comp_type+"'";

                        queries.append(query);

                        try {
                            ps = AMConnectionPool
                                    .getPreparedStatement("UPDATE CollectData set TARGETADDRESS=?, RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ? and COMPONENTNAME=?");
                            ps.setString(1, newIp);
                            ps.setString(2, oldHost);
                            ps.setString(3, newHost);
                            // The LIKE pattern limits the change to names for this host and type,
                            // such as IF-web01_MSSQL-DB-server followed by anything. The
                            // COMPONENTNAME check leaves out rows of other components.
                            ps.setString(4, "IF-" + oldHost + "_"+type+"%");
                            ps.setString(5, comp_type);
                            ps.executeUpdate();
                        } catch (Exception e) {
                            toReturn = "failure";
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                    query = "update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'" + escapeQuotes(oldHost)
                            + "','" + escapeQuotes(newHost) + "') where RESOURCENAME like 'IF-" + escapeQuotes(oldHost) + "_"+type+"%'";

                    queries.append(query);

                    try {
                        ps = AMConnectionPool
                                .getPreparedStatement("UPDATE AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ?");
                        ps.setString(1, oldHost);
                        ps.setString(2, newHost);
                        ps.setString(3, "IF-"+oldHost + "_"+type+"%");
                        ps.executeUpdate();
                    } catch (Exception e) {
                        toReturn = "failure";
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }



                    query = "update ManagedObject set NAME=REPLACE(NAME,'" + escapeQuotes(oldHost)
                            + "','" + escapeQuotes(newHost)
                            + "') where NAME like 'IF-" + escapeQuotes(oldHost) + "_"+type+"%' and TYPE='"+type+"'";

                    queries.append(query);

                    try {
                        ps = AMConnectionPool
                                .getPreparedStatement("UPDATE ManagedObject set NAME=REPLACE(NAME, ?, ?) where NAME like ? and TYPE='"+type+"'");
                        ps.setString(1, oldHost);
                        ps.setString(2, newHost);
                        ps.setString(3, "IF-" + oldHost + "_"+type+"%");
                        ps.executeUpdate();
                    } catch (Exception e) {
                        toReturn = "failure";
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }

                    // InetService also gets the new interface name IF-<newHost> and the new target
                    // name. The TARGETNAME=oldHost condition keeps out rows whose target is a
                    // different host.
                    query = "update InetService set TARGETADDRESS='" + escapeQuotes(newIp)
                            + "', NAME=REPLACE(NAME,'" + escapeQuotes(oldHost) + "','" + escapeQuotes(newHost) + "')"
                            + ",INTERFACENAME='IF-" + escapeQuotes(newHost) + "',TARGETNAME='" + escapeQuotes(newHost) + "' where NAME like 'IF-" + escapeQuotes(oldHost) + "_"+type+"%' "
                            + "and TARGETNAME='" + escapeQuotes(oldHost) + "'";

                    queries.append(query);

                    try {
                        ps = AMConnectionPool
                                .getPreparedStatement("UPDATE InetService set TARGETADDRESS=?, "
                                        + "NAME=REPLACE(NAME, ?, ?), "
                                        + "INTERFACENAME=?, TARGETNAME=? where NAME like ? and "
                                        + "TARGETNAME=?");
                        ps.setString(1, newIp);
                        ps.setString(2, oldHost);
                        ps.setString(3, newHost);
                        ps.setString(4, "IF-" + newHost);
                        ps.setString(5, newHost);
                        ps.setString(6, "IF-" + oldHost + "_"+type+"%");
                        ps.setString(7, oldHost);
                        ps.executeUpdate();
                    } catch (Exception e) {
                        toReturn = "failure";
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                    // AM_SAP_Config stores the host in its own column, which may hold the fully
                    // qualified name, the address or the short name, so all three forms of the old
                    // host are matched. They come from resolving oldHost through InetAddress,
                    // which goes through the platform resolver.
                    if(comp_type.equals("SAP")) {
                        try{
                            String fqdn = InetAddress.getByName( oldHost ).getCanonicalHostName();
                            String ip = InetAddress.getByName( oldHost ).getHostAddress();
                            // The lazy group with a lookahead captures the text before the first
                            // dot, so sap01.example.com gives sap01; a name without a dot is used
                            // whole.
                            Pattern pattern = Pattern.compile("(.+?)(?=\\.)");
                            Matcher matcher = pattern.matcher(fqdn);
                            String host = (matcher.find()) ? matcher.group(1) : fqdn;
                            String preparedStatementquery = null;
                            // The text copy uses ilike when DBQueryUtil.isAdminPgsql holds, and
                            // the executed statement uses it when isPgsql holds. ilike is
                            // PostgreSQL's case-insensitive match; plain like is used on other
                            // databases.
                            if(DBQueryUtil.isAdminPgsql()) {
                                query = "update AM_SAP_Config set HOST='" + escapeQuotes(newHost) + "' where (HOST ilike '" + fqdn + "') OR (HOST ilike '" + ip + "') OR (HOST ilike '" + host+"')";
                            }
                            else {
                                query = "update AM_SAP_Config set HOST='" + escapeQuotes(newHost) + "' where (HOST like '" + fqdn + "') OR (HOST like '" + ip + "') OR (HOST like '" + host+"')";
                            }
                            if(DBQueryUtil.isPgsql())
                            {
                                preparedStatementquery = "UPDATE AM_SAP_Config set HOST=? where (HOST ilike ?) OR (HOST ilike ?) OR (HOST ilike ?)";
                            }
                            else {
                                preparedStatementquery = "UPDATE AM_SAP_Config set HOST=? where (HOST like ?) OR (HOST like ?) OR (HOST like ?)";
                            }
                            queries.append(query);
                            ps = AMConnectionPool.getPreparedStatement(preparedStatementquery);
                            ps.setString(1, newHost);
                            ps.setString(2, fqdn);
                            ps.setString(3, ip);
                            ps.setString(4, host);
                            ps.executeUpdate();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }finally{
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                    // Moves this service's task to its new name. It runs after CollectData was
                    // updated, so the lookup by the new name can find the row.
                    updateScheduleTaskHashTable(newResourceName,oldResourceName);
                    if (!"failure".equals(toReturn)) {
                        toReturn = "success";
                    }
                    AMLog.debug(type + ":: Host name for "+type+" monitor has been updated successfully.New IP"
                            + newHost + "  Old " + oldHost);
                }
            }
        }catch(Exception e){
            AMLog.debug("Exception in UpdateIpUtil -> updateDetailsInDB API for IP Address :"+ oldIp + " with component type :"+comp_type);
            e.printStackTrace();
        }
        return toReturn;
    }


    /**
     * Runs the update for each resource that getResIdsAndOldIps returns and maps each resource id
     * to a localized message in the returned JSON. A resource is refused if Kerberos needs a fully
     * qualified name that was not given, or if another host already uses the new value. Otherwise
     * the mode flags choose which new values go to updateHostnameIP, and a success is also
     * audited. jsonInputObj holds the new IP under the resource id and the new host name under
     * newResourceName_<id>.
     */
    public static JSONObject updateIPInDBAndNmsCache(List<String> resIDList,Map<String, Boolean> params,JSONObject jsonInputObj) {
        String oldResName = null;
        AuditUtil au= new AuditUtil();
        // Only ids that return rows are processed; ids with no matching rows get no entry in the
        // response.
        Map<String, HashMap<String, String>> resourceIdVsIPMap = getResIdsAndOldIps(resIDList);
        JSONObject responseJsonObj = new JSONObject();
        StringBuffer updateMessage = new StringBuffer();
        try{
            // Unboxing requires all four flag keys to be present; a missing key throws before the
            // loop, and the catch returns an empty response.
            boolean replaceHostAndIP = params.get("replaceHostIP");
            boolean replaceHostAlone = params.get("replaceHost");
            boolean replaceIPAlone = params.get("replaceIP");
            boolean updateAllMonitors = params.get("updateAllMonitors");
            for (Map.Entry<String, HashMap<String, String>> entrySet : resourceIdVsIPMap.entrySet()) {
                String resID = entrySet.getKey();
                HashMap<String, String> resourceMap = entrySet.getValue();
                oldResName= resourceMap.get("RESOURCENAME");
                String displayName = resourceMap.get("DISPLAYNAME");
                String oldIp = resourceMap.get("TARGETADDRESS");
                // In host-only mode the value checked is the new host name, otherwise it is the
                // new IP. This matches the column that checkIPAddressExistsForOtherHosts compares
                // when it receives replaceHostAlone.
                String givenIp_Hostname = replaceHostAlone ? jsonInputObj.getString("newResourceName_"+resID) :  jsonInputObj.getString(resID);
                boolean ip_hostNotinDomain = isKerberosEnabledForHostAndValidateFQDN(Long.parseLong(resID),givenIp_Hostname);
                if(ip_hostNotinDomain){
                    responseJsonObj.put(resID,  FormatUtil.getString("am.webclient.updateip.monitors.kerberosmessage", new String[] { displayName }));
                    continue;
                }
                
                String existingServerMonitorsWithGivenIp = UpdateIPUtil.checkIPAddressExistsForOtherHosts(givenIp_Hostname, Long.valueOf(resID), replaceHostAlone); 
                if(existingServerMonitorsWithGivenIp != null){
                    responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.existing.server",new String[] {existingServerMonitorsWithGivenIp.toString()})));
                    continue;
                }
                StringBuffer servicesName = new StringBuffer();
                // Service names are gathered only for the message and audit text, each joined with
                // a leading comma, such as ", MySQL-1, IIS-2" after the display name.
                if(updateAllMonitors && "HOST".equals(resourceMap.get("COMPONENTNAME"))){
                    ArrayList<HashMap<String, String>> servicesList = UpdateIPUtil.getResourceDetailsForServices(oldIp, Long.valueOf(resID));
                    for(int serviceCount = 0;serviceCount <servicesList.size();serviceCount++){
                        servicesName.append(", ").append(servicesList.get(serviceCount).get("dispname"));
                    }
                }
                String resNameForAudit = UpdateIPUtil.getResourceNamefromResID(Long.valueOf(resID));
                String auditIP =null;
                String auditHN =null;
                // Both values are read in every mode, so the input needs both keys for every
                // resource. getString throws on a missing key, and the catch then ends the whole
                // loop, so later resources get no message.
                String newIp = jsonInputObj.getString(resID);
                String newHostname = jsonInputObj.getString("newResourceName_"+resID);
                // Cleared for each resource because the buffer is reused across the loop.
                updateMessage.setLength(0);
                // Host and IP mode passes both new values. Host-only mode passes the old IP as the
                // new IP. IP-only mode keeps the current name from getResourceNamefromResID as the
                // host name. If no mode flag is set, nothing runs and no message is added.
                if(replaceHostAndIP){
                    String temp = updateHostnameIP(resID,newHostname, newIp, oldIp, updateAllMonitors,resourceMap);
                    updateMessage.append(temp);
                    auditIP = newIp;
                    auditHN = newHostname;
                } else if(replaceHostAlone){
                    String temp = updateHostnameIP(resID,newHostname, oldIp, oldIp, updateAllMonitors,resourceMap);
                    updateMessage.append(temp);
                    auditIP = oldIp;
                    auditHN = newHostname;
                }else if(replaceIPAlone){
                    String temp = updateHostnameIP(resID,resNameForAudit, newIp, oldIp, updateAllMonitors,resourceMap);
                    updateMessage.append(temp);
                    auditIP = newIp;
                    auditHN = resNameForAudit;
                }
                // The status is matched by substring and checked in the order sameIps, failure,
                // success.
                if (updateMessage.indexOf("sameIps") != -1) {
                    responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.monitors.helpmessage", new String[] { displayName })));
                }
                else if (updateMessage.indexOf("failure") != -1){
                    responseJsonObj.put(resID,FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.monitors.failuremessage", new String[] { displayName })));
                }else if(updateMessage.indexOf("success") != -1){
                    responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.monitors.successmessage", new String[] { displayName+servicesName.toString() })));
                    // Only successful updates are audited. The arguments are the display name with
                    // its services, then the IP and the host name chosen for that mode.
                    au.addChangestoAudit(242, Long.parseLong(resID),"am.webclient.updateip.success.audit", new String[] { displayName + servicesName,auditIP,auditHN}, System.currentTimeMillis());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return responseJsonObj;
    }

    public static JSONObject getHostnameAndIPfromDB(List<String> resIdsList) {
        ResultSet results = null;
        JSONObject resolvedDetailsJObject = new JSONObject();
        String resids_forquery = "(" + EnterpriseUtil.convertListToString(numericResourceIds(resIdsList)) + ")";
        try {

            String getResourceDetailsquery = 
                    "select CollectData.TARGETADDRESS, AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME "
                            + "from AM_ManagedObject join CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.type=CollectData.RESOURCETYPE "
                            + "where RESOURCEID in " + resids_forquery + " and CollectData.COMPONENTNAME='HOST' "
                            + "union select InetService.TARGETADDRESS, AM_ManagedObject.RESOURCEID, InetService.TARGETNAME "
                            + "from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME "
                            + "where RESOURCEID in " + resids_forquery;

            results = AMConnectionPool.executeQueryStmt(getResourceDetailsquery);
            while (results.next()) {
                JSONObject innerResolvedDetailsJObject = new JSONObject();
                String resID = results.getString("RESOURCEID");
                innerResolvedDetailsJObject.put(results.getString("TARGETADDRESS"), results.getString("RESOURCENAME"));
                resolvedDetailsJObject.put(resID, innerResolvedDetailsJObject);
            }
        } catch (Exception e) {
            AMLog.debug("UpdateIPUtil -- Exception caught in getHostnameAndIPfromDB for resIdsList --> " + resIdsList);
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(results);
        }
        return resolvedDetailsJObject;


    }

    /**
     * Reverse-resolves each value of the input and keeps the same keys, calling getResolvedname in
     * resolveall mode. A value that does not resolve is replaced by the localized not-resolved
     * text. Each value must be a String, or the cast throws and the method fails.
     */
    public static JSONObject getResolvednames(JSONObject jupdateDetailsObj)throws JSONException{
        Iterator<String> jsonkeys = jupdateDetailsObj.keys();
        JSONObject resolvedDetailsJObject = new JSONObject();
        while(jsonkeys.hasNext()){
            String eachkey = jsonkeys.next();
            String givenIP = (String) jupdateDetailsObj.get(eachkey);
            String resolvedname = getResolvedname(givenIP, "resolveall");
            if(resolvedname == null){
                resolvedname = FormatUtil.getString("am.webclient.updateip.notresolve");
            }
            resolvedDetailsJObject.put(eachkey, resolvedname);
        }
        return resolvedDetailsJObject;
    }

    /**
     * Resolves the stored value of each resource for the chosen mode and returns resource id
     * mapped to the resolved text. In replaceIP mode the current name is resolved forward to an
     * address, unless that name already equals the stored address, in which case it is returned as
     * it is. In resolveall or replaceHost mode the stored address is reverse-resolved.
     */
    public static JSONObject resolveHostNamendIP(List<String> resIdsList,String choosenType)throws JSONException{
        JSONObject resolvedDetailsJObject = new JSONObject();
        Map<String, HashMap<String, String>> resourceIdVsNameInDB = getResIdsAndOldIps(resIdsList);
        String resolveddetails = null;
        boolean needToResolve = true;
        for (Map.Entry<String, HashMap<String, String>> entrySet : resourceIdVsNameInDB.entrySet()) {
            // Reset for each resource because the previous resource may have cleared it.
            needToResolve = true;
            String resourceId = entrySet.getKey();
            HashMap<String, String> map = entrySet.getValue();
            String hostOrIP;
            if ("replaceIP".equalsIgnoreCase(choosenType)) {
                hostOrIP = getResourceNamefromResID(Long.valueOf(resourceId));
                if (hostOrIP.equals(map.get("TARGETADDRESS"))) {
                    needToResolve = false;
                    resolveddetails = hostOrIP;
                }
            } else {
                hostOrIP = map.get("TARGETADDRESS");
            }
            if (needToResolve) {
                // In any mode other than resolveall or replaceHost, getResolvedname does a forward
                // A lookup of hostOrIP.
                resolveddetails = getResolvedname(hostOrIP,choosenType);
                if (resolveddetails == null) {
                    resolveddetails = FormatUtil.getString("am.webclient.updateip.notresolve");
                }
            }
            resolvedDetailsJObject.put(resourceId, resolveddetails);
        }
        return resolvedDetailsJObject;
    }
}
