package com.me.apm.oraclerac.api.v3.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.oraclerac.api.v3.model.OracleRACMonitorDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * The details of an Oracle RAC monitor (type ORACLE-RAC) as its data collection keeps them, each
 * from the latest collection of its table: the cluster (AM_ORACLERAC_CLUSTERDETAILS), the
 * instances (AM_ORACLERAC_INSTANCEDETAILS), the nodes (AM_ORACLERAC_NODEDETAILS), the shared disks
 * (AM_ORACLERAC_DISKDETAILS) and the pluggable databases (AM_ORACLERAC_PDBDETAILS); the status adds
 * the monitor's availability and health (AM_ManagedObjectData). An id that is no Oracle RAC
 * monitor gives 404.
 */
public class OracleRACMonitorService {

    public static final String RAC_TYPE = "ORACLE-RAC"; //No I18N

    public OracleRACMonitorDTO getRACStatus(long resourceID) throws APMAPIException {
        OracleRACMonitorDTO dto = read(resourceID, "AM_ORACLERAC_INSTANCEDETAILS"); //No I18N
        int up = 0;
        for (Map<String, Object> instance : dto.getDetails()) {
            if ("OPEN".equalsIgnoreCase(String.valueOf(instance.get("status")))) { //No I18N
                up++;
            }
        }
        Map<String, Object> summary = dto.getSummary();
        summary.put("totalInstances", dto.getDetails().size()); //No I18N
        summary.put("instancesUp", up); //No I18N
        summary.put("instancesDown", dto.getDetails().size() - up); //No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select AVAILABILITY, HEALTH, COLLECTIONTIME from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc"); //No I18N
            ps.setLong(1, resourceID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                summary.put("availability", rs.getInt("AVAILABILITY")); //No I18N
                summary.put("health", rs.getInt("HEALTH")); //No I18N
                summary.put("lastPolled", rs.getLong("COLLECTIONTIME")); //No I18N
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("OracleRACMonitorService :: getRACStatus : " + resourceID + " : " + e.getMessage(), e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dto;
    }

    /** The cluster: its latest row is the summary. */
    public OracleRACMonitorDTO getClusterDetails(long resourceID) throws APMAPIException {
        OracleRACMonitorDTO dto = read(resourceID, "AM_ORACLERAC_CLUSTERDETAILS"); //No I18N
        if (!dto.getDetails().isEmpty()) {
            dto.getSummary().putAll(dto.getDetails().get(0));
        }
        dto.getDetails().clear();
        return dto;
    }

    public OracleRACMonitorDTO getInstanceDetails(long resourceID) throws APMAPIException {
        return counted(read(resourceID, "AM_ORACLERAC_INSTANCEDETAILS")); //No I18N
    }

    public OracleRACMonitorDTO getNodeDetails(long resourceID) throws APMAPIException {
        return counted(read(resourceID, "AM_ORACLERAC_NODEDETAILS")); //No I18N
    }

    /** The shared disks, with their total and free space summed up. */
    public OracleRACMonitorDTO getDiskDetails(long resourceID) throws APMAPIException {
        OracleRACMonitorDTO dto = counted(read(resourceID, "AM_ORACLERAC_DISKDETAILS")); //No I18N
        long total = 0;
        long free = 0;
        for (Map<String, Object> disk : dto.getDetails()) {
            total += disk.get("totalmb") instanceof Number ? ((Number) disk.get("totalmb")).longValue() : 0; //No I18N
            free += disk.get("freemb") instanceof Number ? ((Number) disk.get("freemb")).longValue() : 0; //No I18N
        }
        dto.getSummary().put("totalMB", total); //No I18N
        dto.getSummary().put("freeMB", free); //No I18N
        dto.getSummary().put("usedPercent", total > 0 ? Math.round((total - free) * 10000.0 / total) / 100.0 : 0); //No I18N
        return dto;
    }

    public OracleRACMonitorDTO getPDBDetails(long resourceID) throws APMAPIException {
        return counted(read(resourceID, "AM_ORACLERAC_PDBDETAILS")); //No I18N
    }

    private static OracleRACMonitorDTO counted(OracleRACMonitorDTO dto) {
        dto.getSummary().put("count", dto.getDetails().size()); //No I18N
        return dto;
    }

    /** The monitor and the rows of its latest collection in the table (columns in lower case). */
    private static OracleRACMonitorDTO read(long resourceID, String table) throws APMAPIException {
        OracleRACMonitorDTO dto = new OracleRACMonitorDTO();
        dto.setResourceID(resourceID);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select DISPLAYNAME from AM_ManagedObject where RESOURCEID=? and TYPE=?"); //No I18N
            ps.setLong(1, resourceID);
            ps.setString(2, RAC_TYPE);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                throw new APMAPIException(Response.Status.NOT_FOUND, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
            }
            dto.setDisplayName(rs.getString(1));
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            ps = AMConnectionPool.getPreparedStatement("select * from " + table + " where RESOURCEID=? and COLLECTIONTIME=(select max(COLLECTIONTIME) from " + table + " where RESOURCEID=?)"); //No I18N
            ps.setLong(1, resourceID);
            ps.setLong(2, resourceID);
            rs = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = dto.getDetails();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String column = meta.getColumnLabel(i).toLowerCase();
                    if ("resourceid".equals(column)) { //No I18N
                        continue;
                    }
                    if ("collectiontime".equals(column)) { //No I18N
                        dto.setCollectionTime(rs.getLong(i));
                        continue;
                    }
                    row.put(column, rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logOracleMonitorError("OracleRACMonitorService :: read " + table + " : " + resourceID + " : " + e.getMessage(), e);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dto;
    }
}
