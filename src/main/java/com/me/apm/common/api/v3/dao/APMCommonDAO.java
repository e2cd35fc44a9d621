package com.me.apm.common.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

/** Reads common details of monitors for the v3 REST services. */
public class APMCommonDAO {

    /**
     * The monitor's type (AM_ManagedObject.TYPE) as "resourceType" and the type id of its type's
     * base type (AM_MONITOR_TYPES) as text in "baseId" ("-1" when the type has none); an empty
     * object when there is no such monitor.
     */
    public static JSONObject getResourceTypeAndBaseID(long resourceID) throws Exception {
        JSONObject details = new JSONObject();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select mo.TYPE, b.TYPEID from AM_ManagedObject mo left join AM_MONITOR_TYPES t on t.TYPENAME=mo.TYPE left join AM_MONITOR_TYPES b on b.TYPENAME=t.BASETYPE where mo.RESOURCEID=?"); // No I18N
            ps.setLong(1, resourceID);
            rs = ps.executeQuery();
            if (rs.next()) {
                details.put("resourceType", rs.getString("TYPE"));
                details.put("baseId", rs.getString("TYPEID") != null ? rs.getString("TYPEID") : "-1");
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }
}
