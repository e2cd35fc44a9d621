package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The credential manager: named credentials (CREDENTIALMANAGER: CREDENTIALID, NAME, TYPE) with
 * their values (CREDENTIALDETAILS.CREDENTIALVALUES, a JSON array of rows {rowName, rowType,
 * valueToShow | checked | radioSelected | dropDownSelected}; password rows hold the value
 * encrypted) and the monitors using them (CREDENTIALTORESOURCEMAPPING: CREDENTIALID,
 * RESOURCEID).
 */
public class CredentialManagerUtil {

    /** TASKTYPE of credential changes in AM_MAS_SYNCHDETAILS. */
    public static final int CREDENTIAL_SYNC_TASK = 2;

    private static CredentialManagerUtil instance = null;

    public static synchronized CredentialManagerUtil getInstance() {
        if (instance == null) {
            instance = new CredentialManagerUtil();
        }
        return instance;
    }

    /** Decrypts a password value of a credential; the value itself when it cannot be decrypted. */
    public static String decryptString(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        try {
            return AMEncryption.decrypt(value);
        } catch (Exception e) {
            return value;
        }
    }

    /** All credentials: Properties with credentialID, name and type. */
    public List getCredentialList() {
        List<Properties> credentials = new ArrayList<Properties>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select CREDENTIALID, NAME, TYPE from CREDENTIALMANAGER"); //No I18N
            while (rs.next()) {
                Properties credential = new Properties();
                credential.setProperty("credentialID", rs.getString("CREDENTIALID")); //No I18N
                credential.setProperty("name", String.valueOf(rs.getString("NAME"))); //No I18N
                credential.setProperty("type", String.valueOf(rs.getString("TYPE"))); //No I18N
                credentials.add(credential);
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : getCredentialList : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return credentials;
    }

    /** The credentials of one type (e.g. "WMI"), each as {"credID", "credName"}. */
    public JSONArray getCredentialsOfType(String type) {
        JSONArray credentials = new JSONArray();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select CREDENTIALID, NAME from CREDENTIALMANAGER where TYPE=?"); //No I18N
            ps.setString(1, type);
            rs = ps.executeQuery();
            while (rs.next()) {
                credentials.put(new JSONObject().put("credID", rs.getLong("CREDENTIALID")).put("credName", rs.getString("NAME"))); //No I18N
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : getCredentialsOfType " + type + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return credentials;
    }

    /** The values of a credential by row name (passwords decrypted), plus its type as "TYPE". */
    public Properties rowNameVsValue(long credentialId) {
        Properties values = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select cm.TYPE, cd.CREDENTIALVALUES from CREDENTIALMANAGER cm left join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID where cm.CREDENTIALID=?"); //No I18N
            ps.setLong(1, credentialId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                if (rs.getString("TYPE") != null) {
                    values.setProperty("TYPE", rs.getString("TYPE")); //No I18N
                }
                String json = rs.getString("CREDENTIALVALUES");
                if (json != null && json.trim().length() > 0) {
                    JSONArray rows = new JSONArray(json);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        String rowType = row.optString("rowType"); //No I18N
                        String rowName = row.optString("rowName"); //No I18N
                        if (rowName.length() == 0) {
                            continue;
                        }
                        String rowValue;
                        if ("password".equalsIgnoreCase(rowType)) { //No I18N
                            rowValue = decryptString(row.optString("valueToShow")); //No I18N
                        } else if ("checkbox".equalsIgnoreCase(rowType)) { //No I18N
                            rowValue = "checked".equalsIgnoreCase(row.optString("checked")) ? "true" : "false"; //No I18N
                        } else if ("radio".equalsIgnoreCase(rowType)) { //No I18N
                            rowValue = row.optString("radioSelected"); //No I18N
                        } else if ("dropdown".equalsIgnoreCase(rowType)) { //No I18N
                            rowValue = row.optString("dropDownSelected"); //No I18N
                        } else {
                            rowValue = row.optString("valueToShow"); //No I18N
                        }
                        values.setProperty(rowName, rowValue);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : rowNameVsValue : " + credentialId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return values;
    }

    /**
     * The SNMP settings of a credential under the keys the SNMP code reads (SNMPCOMMUNITY,
     * SNMPVERSION, SNMPUserName, contextName, timeout), added to the given properties (or new
     * ones).
     */
    public Properties getSnmpProps(Properties target, String credentialID) {
        Properties props = target != null ? target : new Properties();
        Properties values = rowNameVsValue(Long.parseLong(credentialID.trim()));
        props.putAll(values);
        copyAlias(values, props, "SNMPCOMMUNITY", "community", "snmpCommunity", "SNMPCommunity"); //No I18N
        copyAlias(values, props, "SNMPVERSION", "snmpVersion", "version", "SNMPVersion"); //No I18N
        copyAlias(values, props, "SNMPUserName", "userName", "username", "snmpUserName"); //No I18N
        copyAlias(values, props, "contextName", "ContextName", "snmpContextName"); //No I18N
        copyAlias(values, props, "timeout", "TIMEOUT", "snmpTimeout"); //No I18N
        if (props.getProperty("SNMPVERSION") == null && "SNMP v3".equalsIgnoreCase(values.getProperty("TYPE"))) { //No I18N
            props.setProperty("SNMPVERSION", "v3"); //No I18N
        }
        return props;
    }

    private static void copyAlias(Properties from, Properties to, String key, String... aliases) {
        if (to.getProperty(key) != null) {
            return;
        }
        for (String alias : aliases) {
            String value = from.getProperty(alias);
            if (value != null) {
                to.setProperty(key, value);
                return;
            }
        }
    }

    public String getResourceNameFromResourceID(String resourceID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?"); //No I18N
            ps.setLong(1, Long.parseLong(resourceID.trim()));
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : getResourceNameFromResourceID : " + resourceID + " : " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The credential a monitor uses; -1 when none. */
    public long getCredentialIDForResourceID(String resourceID) {
        try {
            return checkResIDInMappingTable(Integer.parseInt(resourceID.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The credential a monitor uses; -1 when none. */
    public long checkResIDInMappingTable(int resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID=?"); //No I18N
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getLong(1) : -1;
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : checkResIDInMappingTable : " + resourceId + " : " + e.getMessage());
            return -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The connection properties of a monitor: with a credential its values, otherwise the
     * monitor's name as HOST; RESOURCEID in both cases.
     */
    public Properties getHostProperties(String resourceID, long credentialID) {
        Properties props = new Properties();
        if (credentialID != -1) {
            props.putAll(rowNameVsValue(credentialID));
            props.setProperty("credentialID", String.valueOf(credentialID)); //No I18N
        }
        props.setProperty("RESOURCEID", resourceID); //No I18N
        String name = getResourceNameFromResourceID(resourceID);
        if (name != null && props.getProperty("HOST") == null) {
            props.setProperty("HOST", name); //No I18N
        }
        return props;
    }

    public void addToCredentialToResourceMap(long credentialId, int resourceId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into CREDENTIALTORESOURCEMAPPING (CREDENTIALID, RESOURCEID) values (?,?)"); //No I18N
            ps.setLong(1, credentialId);
            ps.setLong(2, resourceId);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : addToCredentialToResourceMap : " + credentialId + " " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void updateCredentialToResourceMap(long credentialId, int resourceId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update CREDENTIALTORESOURCEMAPPING set CREDENTIALID=? where RESOURCEID=?"); //No I18N
            ps.setLong(1, credentialId);
            ps.setLong(2, resourceId);
            if (ps.executeUpdate() == 0) {
                addToCredentialToResourceMap(credentialId, resourceId);
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : updateCredentialToResourceMap : " + credentialId + " " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void removeFromMapping(String resourceId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID=?"); //No I18N
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : removeFromMapping : " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * True when an id of the comma-separated list is a credential of the network monitor: running as its
     * plug-in, the credentials that this product does not keep in CREDENTIALMANAGER are the network monitor's.
     */
    public boolean isCredentialFromOPM(String credentialIDs) {
        if (!com.calvodex.appmanager.plugin.PluginUtil.isPlugin()) {
            return false;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select CREDENTIALID from CREDENTIALMANAGER where CREDENTIALID=?"); //No I18N
            for (String id : credentialIDs.split(",")) {
                if (id.trim().length() == 0) {
                    continue;
                }
                ps.setLong(1, Long.parseLong(id.trim()));
                ResultSet rs = ps.executeQuery();
                boolean own = rs.next();
                rs.close();
                if (!own) {
                    return true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : isCredentialFromOPM : " + credentialIDs + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }

    /** Monitor type to data collection class of every type that names one (AM_MONITOR_TYPES). */
    public HashMap populateClassMap() {
        HashMap<String, String> classes = new HashMap<String, String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select TYPENAME, DCCLASS from AM_MONITOR_TYPES where DCCLASS is not null"); //No I18N
            while (rs.next()) {
                String dcClass = rs.getString("DCCLASS");
                if (dcClass != null && dcClass.trim().length() > 0) {
                    classes.put(rs.getString("TYPENAME"), dcClass.trim());
                }
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : populateClassMap : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return classes;
    }

    /** The credential types kept in the credential manager, each to its number of credentials. */
    public HashMap getConfBasedMonitorsCredentialTypeDetails() {
        HashMap<String, Integer> types = new HashMap<String, Integer>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select TYPE, count(*) from CREDENTIALMANAGER group by TYPE"); //No I18N
            while (rs.next()) {
                types.put(rs.getString(1), rs.getInt(2));
            }
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : getConfBasedMonitorsCredentialTypeDetails : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return types;
    }

    /**
     * Schedules the data collection of the applications found with a credential. The credential
     * is mapped to every resource id in detailsToSchedule (key "resourceID", a single id or a
     * list); true when at least one was mapped.
     */
    public boolean scheduleDataCollectionAsPerType(HashMap detailsToSchedule, Properties credProps) {
        String credentialID = credProps.getProperty("credentialID"); //No I18N
        Object ids = detailsToSchedule == null ? null : detailsToSchedule.get("resourceID"); //No I18N
        if (credentialID == null || ids == null) {
            return false;
        }
        List<Object> resourceIds = ids instanceof List ? (List<Object>) ids : java.util.Collections.singletonList(ids);
        boolean scheduled = false;
        for (Object id : resourceIds) {
            try {
                updateCredentialToResourceMap(Long.parseLong(credentialID.trim()), Integer.parseInt(String.valueOf(id).trim()));
                scheduled = true;
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return scheduled;
    }

    /**
     * Admin server: queues a credential change for every managed server (AM_MAS_SYNCHDETAILS,
     * TASKTYPE CREDENTIAL_SYNC_TASK; action 1 add, 2 update, 3 delete).
     */
    public static void addCredentialTasktoSync(HashMap credMap, String operation) {
        if (!EnterpriseUtil.isAdminServer() || credMap == null || credMap.get("credentialID") == null) {
            return;
        }
        int action = "delete".equalsIgnoreCase(operation) ? 3 : ("add".equalsIgnoreCase(operation) ? 1 : 2); //No I18N
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            long credentialId = Long.parseLong(String.valueOf(credMap.get("credentialID")).trim());
            rs = AMConnectionPool.executeQueryStmt("select ID from AM_MAS_SERVER"); //No I18N
            ps = AMConnectionPool.getPreparedStatement("insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values (?,?,?,?,'TOSYNCH')"); //No I18N
            while (rs.next()) {
                ps.setInt(1, rs.getInt(1));
                ps.setInt(2, CREDENTIAL_SYNC_TASK);
                ps.setLong(3, credentialId);
                ps.setInt(4, action);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : addCredentialTasktoSync : " + credMap + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Stored passwords of credentials are kept encrypted with AMEncryption. Values written in
     * plain text by older builds are encrypted once; afterwards the global config records it.
     */
    public static void updateCredentialManagerPasswordEncoding() {
        String doneKey = "am.credentialmanager.password.encoded"; //No I18N
        if (DBUtil.getGlobalConfigValueasBoolean(doneKey)) {
            return;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select CREDENTIALID, CREDENTIALVALUES from CREDENTIALDETAILS"); //No I18N
            ps = AMConnectionPool.getPreparedStatement("update CREDENTIALDETAILS set CREDENTIALVALUES=? where CREDENTIALID=?"); //No I18N
            while (rs.next()) {
                String json = rs.getString(2);
                if (json == null || json.trim().length() == 0) {
                    continue;
                }
                JSONArray rows = new JSONArray(json);
                boolean changed = false;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (!"password".equalsIgnoreCase(row.optString("rowType"))) { //No I18N
                        continue;
                    }
                    String value = row.optString("valueToShow"); //No I18N
                    if (value.length() == 0 || isEncrypted(value)) {
                        continue;
                    }
                    row.put("valueToShow", AMEncryption.encrypt(value)); //No I18N
                    changed = true;
                }
                if (changed) {
                    ps.setString(1, rows.toString());
                    ps.setLong(2, rs.getLong(1));
                    ps.addBatch();
                }
            }
            ps.executeBatch();
            DBUtil.insertOrUpdateGlobalConfigValue(doneKey, "true");
        } catch (Exception e) {
            AMLog.debug("CredentialManagerUtil : updateCredentialManagerPasswordEncoding : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private static boolean isEncrypted(String value) {
        try {
            return AMEncryption.decrypt(value) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
