/*
 * Each public method opens its own statements from AMConnectionPool and closes them in finally, so
 * no state carries over between calls. Every database failure is logged and turned into a 500
 * INTERNAL_DAO_ERROR. getCredentialType acts as the existence check that answers 404 before any
 * monitor read or mapping change. Delegated-admin filtering happens in Java after each query,
 * against owned credential ids or assigned monitor ids. parseIds turns the comma lists of the
 * delete and associate calls into ids.
 */
package com.me.apm.common.api.v3.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * The credentials of the credential manager for the REST API (CredentialController): the list,
 * the bulk delete, the monitors that use a credential and the association of monitors to it
 * (CREDENTIALMANAGER, CREDENTIALDETAILS, CREDENTIALTORESOURCEMAPPING). A delegated admin sees and
 * changes the credentials he owns (configuration type 4 of AM_CONFIGTOUSER_MAPPING) and the
 * monitors assigned to him.
 */
public class CredentialService {

    /** The configuration type of a credential in AM_CONFIGTOUSER_MAPPING. */
    public static final int CREDENTIAL_CONFIG_TYPE = 4;

    /**
     * Each name is wrapped in commas so only whole names match. An uppercased "ssh" finds ",SSH,",
     * while a partial name such as "SH" does not.
     */
    private static final String HOST_CREDENTIAL_TYPES = ",SSH,TELNET,WMI,SNMP,"; //No I18N

    public APMAPIResponseDTO listCredentialsData(HttpServletRequest request) throws APMAPIException {
        int userId = DelegatedUserRoleUtil.getLoginUserid(request);
        boolean delegated = DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId));
        // This stays null for any user who is not a delegated admin, and null means the list is
        // not filtered.
        Vector<String> owned = delegated ? DelegatedUserRoleUtil.getConfigIDsOwnedByUser(userId, CREDENTIAL_CONFIG_TYPE) : null;
        List<Map<String, Object>> credentials = new ArrayList<>();
        ResultSet rs = null;
        try {
            // count over the left-joined RESOURCEID counts only real mapping rows, so a credential
            // with no monitors shows 0 rather than 1. Rows come sorted by NAME.
            rs = AMConnectionPool.executeQueryStmt("select cm.CREDENTIALID, cm.NAME, cm.TYPE, count(map.RESOURCEID) as MONITORS from CREDENTIALMANAGER cm left join CREDENTIALTORESOURCEMAPPING map on cm.CREDENTIALID=map.CREDENTIALID group by cm.CREDENTIALID, cm.NAME, cm.TYPE order by cm.NAME"); //No I18N
            while (rs.next()) {
                String id = String.valueOf(rs.getLong("CREDENTIALID"));
                // The owned ids are Strings, so the numeric id is compared in its decimal text
                // form.
                if (owned != null && !owned.contains(id)) {
                    continue;
                }
                Map<String, Object> credential = new LinkedHashMap<>();
                credential.put("credentialID", rs.getLong("CREDENTIALID")); //No I18N
                credential.put("name", rs.getString("NAME")); //No I18N
                credential.put("type", rs.getString("TYPE")); //No I18N
                // Counts every mapping row of the credential; the delegated filter above removes
                // whole credentials but does not change this count.
                credential.put("monitorsCount", rs.getInt("MONITORS")); //No I18N
                credentials.add(credential);
            }
        } catch (Exception e) {
            AMLog.debug("CredentialService : listCredentialsData : " + e.getMessage());
            // Any failure of the query or of reading its rows answers 500, not a partial list.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(credentials);
        Map<String, Object> meta = new HashMap<>();
        // The total is the size after the delegated filter, not the number of rows in the table.
        meta.put("total", credentials.size()); //No I18N
        response.setMeta(meta);
        return response;
    }

    /** Deletes the credentials of a comma-separated list of ids with their values and mappings. */
    public void deleteCredential(String credentialIDs) throws APMAPIException {
        // A null or blank list gives no ids, so the call then deletes nothing and returns without
        // error.
        List<Long> ids = parseIds(credentialIDs);
        PreparedStatement[] ps = new PreparedStatement[3];
        try {
            // The rows that reference the credential are removed before the CREDENTIALMANAGER row
            // itself.
            ps[0] = AMConnectionPool.getPreparedStatement("delete from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=?"); //No I18N
            ps[1] = AMConnectionPool.getPreparedStatement("delete from CREDENTIALDETAILS where CREDENTIALID=?"); //No I18N
            ps[2] = AMConnectionPool.getPreparedStatement("delete from CREDENTIALMANAGER where CREDENTIALID=?"); //No I18N
            for (long id : ids) {
                // For each id the three statements run in array order. An id with no rows deletes
                // nothing and raises no error.
                for (PreparedStatement p : ps) {
                    p.setLong(1, id);
                    p.executeUpdate();
                }
                // Also removes the credential's owner entry for configuration type 4.
                DelegatedUserRoleUtil.deleteEntryFromConfigUserTable((int) id, CREDENTIAL_CONFIG_TYPE);
                HashMap<String, Object> credMap = new HashMap<>();
                credMap.put("credentialID", id); //No I18N
                // Queues one "delete" sync task per id, carrying only that id.
                CredentialManagerUtil.addCredentialTasktoSync(credMap, "delete"); //No I18N
            }
        } catch (Exception e) {
            // A failure on any id stops the loop and answers 500 for the whole request.
            AMLog.debug("CredentialService : deleteCredential : " + credentialIDs + " : " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            for (PreparedStatement p : ps) {
                AMConnectionPool.closePreparedStatement(p);
            }
        }
    }

    /** The monitors that use the credential. */
    public APMAPIResponseDTO getMonitorsForCredential(HttpServletRequest request, long credentialID) throws APMAPIException {
        // Called only for its 404 check on an unknown credential; the type it returns is
        // discarded.
        getCredentialType(credentialID);
        // The inner join yields only monitors mapped to this credential. The query has four
        // columns, so readMonitors adds no "associated" flag.
        List<Map<String, Object>> monitors = readMonitors("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE from AM_ManagedObject mo join CREDENTIALTORESOURCEMAPPING map on mo.RESOURCEID=map.RESOURCEID where map.CREDENTIALID=? order by mo.DISPLAYNAME", credentialID, request); //No I18N
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(monitors);
        return response;
    }

    /**
     * The monitors that can take the credential: those of its type (the servers for an SSH,
     * Telnet, WMI or SNMP credential) and those using it, each flagged "associated".
     */
    public APMAPIResponseDTO getAllMonitorsForCredential(HttpServletRequest request, long credentialID) throws APMAPIException {
        String type = getCredentialType(credentialID);
        // String.valueOf keeps a null type from throwing, since it becomes ",NULL," and matches
        // nothing. An "snmp" credential counts as a host credential.
        boolean hostCredential = HOST_CREDENTIAL_TYPES.contains("," + String.valueOf(type).toUpperCase() + ","); //No I18N
        List<Map<String, Object>> monitors = new ArrayList<>();
        // Putting the credential id in the join condition keeps unmapped monitors with a null
        // CREDENTIALID. The fifth column makes readMonitors set "associated".
        for (Map<String, Object> monitor : readMonitors("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE, map.CREDENTIALID from AM_ManagedObject mo left join CREDENTIALTORESOURCEMAPPING map on mo.RESOURCEID=map.RESOURCEID and map.CREDENTIALID=? order by mo.DISPLAYNAME", credentialID, request)) { //No I18N
            String monitorType = String.valueOf(monitor.get("type")); //No I18N
            // A monitor is kept if it is mapped, if its type equals the credential type, or, for a
            // host credential, if its quoted name is in Constants.serverTypes. The quotes make
            // only whole names match, so type X is looked up as 'X'.
            if (Boolean.TRUE.equals(monitor.get("associated")) || monitorType.equals(type) || (hostCredential && Constants.serverTypes.contains("'" + monitorType + "'"))) { //No I18N
                monitors.add(monitor);
            }
        }
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(monitors);
        return response;
    }

    /** Maps ("associate") or unmaps ("dissociate") the monitors of a comma-separated list. */
    public APMAPIResponseDTO associateDissociateCredential(String action, String monitorList, long credentialID) throws APMAPIException {
        // The action matches in any case, and the answer echoes it in lower case.
        boolean associate = "associate".equalsIgnoreCase(action); //No I18N
        if (!associate && !"dissociate".equalsIgnoreCase(action)) { //No I18N
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        List<Long> resourceIds = parseIds(monitorList);
        // An empty id list answers 400 here, unlike deleteCredential, which accepts it silently.
        if (resourceIds.isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        // Checked after the input but before any change, so an unknown credential answers 404 with
        // nothing mapped.
        getCredentialType(credentialID);
        CredentialManagerUtil util = CredentialManagerUtil.getInstance();
        PreparedStatement ps = null;
        try {
            if (!associate) {
                // The delete statement is prepared only for dissociate; associate goes through
                // CredentialManagerUtil, and ps stays null.
                ps = AMConnectionPool.getPreparedStatement("delete from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=? and RESOURCEID=?"); //No I18N
            }
            for (long resourceId : resourceIds) {
                if (associate) {
                    util.updateCredentialToResourceMap(credentialID, (int) resourceId);
                } else {
                    ps.setLong(1, credentialID);
                    ps.setLong(2, resourceId);
                    // A pair that is not mapped deletes nothing and raises no error.
                    ps.executeUpdate();
                }
            }
        } catch (Exception e) {
            AMLog.debug("CredentialService : associateDissociateCredential : " + credentialID + " : " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        Map<String, Object> data = new HashMap<>();
        data.put("credentialID", credentialID); //No I18N
        data.put("action", associate ? "associate" : "dissociate"); //No I18N
        // Echoes the parsed ids, duplicates included, not only those that actually changed.
        data.put("monitors", resourceIds); //No I18N
        response.setData(data);
        return response;
    }

    /** The type of the credential; 404 for an id that is no credential. */
    private String getCredentialType(long credentialID) throws APMAPIException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select TYPE from CREDENTIALMANAGER where CREDENTIALID=?"); //No I18N
            ps.setLong(1, credentialID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Returns the TYPE column, which is null when that column is null.
                return rs.getString(1);
            }
        } catch (Exception e) {
            AMLog.debug("CredentialService : getCredentialType : " + credentialID + " : " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Reached only when no row matched, and answers 404 with the INVALID_REQUEST_PARAMS code.
        throw new APMAPIException(Response.Status.NOT_FOUND, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
    }

    private List<Map<String, Object>> readMonitors(String query, long credentialID, HttpServletRequest request) throws APMAPIException {
        int userId = DelegatedUserRoleUtil.getLoginUserid(request);
        // This stays null for any user who is not a delegated admin, so every monitor is kept.
        Vector<String> allowed = DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId)) ? DelegatedUserRoleUtil.getMonitorsForUser(String.valueOf(userId)) : null;
        List<Map<String, Object>> monitors = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // Both queries that use this helper have one placeholder, the credential id.
            ps.setLong(1, credentialID);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the five-column query of getAllMonitorsForCredential has CREDENTIALID, so more
            // than four columns means the association flag is read.
            boolean flagged = rs.getMetaData().getColumnCount() > 4;
            while (rs.next()) {
                String resourceId = String.valueOf(rs.getLong("RESOURCEID"));
                if (allowed != null && !allowed.contains(resourceId)) {
                    continue;
                }
                Map<String, Object> monitor = new LinkedHashMap<>();
                monitor.put("resourceID", rs.getLong("RESOURCEID")); //No I18N
                monitor.put("name", rs.getString("RESOURCENAME")); //No I18N
                monitor.put("displayName", rs.getString("DISPLAYNAME")); //No I18N
                monitor.put("type", rs.getString("TYPE")); //No I18N
                if (flagged) {
                    // The value is read only so that wasNull reports this column. A null means the
                    // left join found no mapping, so "associated" is false.
                    rs.getLong("CREDENTIALID");
                    monitor.put("associated", !rs.wasNull()); //No I18N
                }
                monitors.add(monitor);
            }
        } catch (Exception e) {
            AMLog.debug("CredentialService : readMonitors : " + credentialID + " : " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitors;
    }

    /**
     * Skips blank items, trims the rest and keeps duplicates and negative numbers. "1,,2" gives
     * [1, 2], while "x" or a number beyond the long range answers 400.
     */
    private static List<Long> parseIds(String list) throws APMAPIException {
        List<Long> ids = new ArrayList<>();
        if (list == null) {
            return ids;
        }
        for (String id : list.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            try {
                ids.add(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
            }
        }
        return ids;
    }
}
