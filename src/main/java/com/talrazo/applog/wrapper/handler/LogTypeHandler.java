/*
 * Loads one log type row from WM_APP_LOGTYPE_CONFIG into Properties, turning its two JSON columns
 * into plain Java maps and lists. Text columns that are NULL are left out of the result, while the
 * id, searchable days, fields and field_config are always present.
 */
package com.talrazo.applog.wrapper.handler;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.talrazo.applog.wrapper.schema.WM_APP_LOGTYPE_CONFIG;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AppLog log types (WM_APP_LOGTYPE_CONFIG). A log type's properties hold its id, name
 * ("logtype"), display name, description, searchable days, its parsed fields ("fields": one map
 * a field with "fieldName", from the "fields" of LOGTYPE_CONFIG) and the per-field settings
 * ("field_config", FIELD_CONFIG).
 */
public class LogTypeHandler {

    /** The log type with this id; an exception when there is none. */
    public static Properties getLogType(Long logTypeId) throws Exception {
        // Checked before any database work, so a null id never reaches setLong.
        if (logTypeId == null) {
            throw new IllegalArgumentException("Log type id is required");
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM " + WM_APP_LOGTYPE_CONFIG.TABLE + " WHERE " + WM_APP_LOGTYPE_CONFIG.LOGTYPE_ID + " = ?");
            ps.setLong(1, logTypeId);
            rs = ps.executeQuery();
            // A missing row is an error rather than a null result, so callers never receive empty
            // properties.
            if (!rs.next()) {
                throw new IllegalArgumentException("No log type with id " + logTypeId);
            }
            Properties prop = new Properties();
            prop.put("logtype_id", rs.getLong(WM_APP_LOGTYPE_CONFIG.LOGTYPE_ID));
            putIfSet(prop, "logtype", rs.getString(WM_APP_LOGTYPE_CONFIG.LOGTYPE));
            putIfSet(prop, "display_name", rs.getString(WM_APP_LOGTYPE_CONFIG.DISPLAYNAME));
            putIfSet(prop, "description", rs.getString(WM_APP_LOGTYPE_CONFIG.DESCRIPTION));
            putIfSet(prop, "log_pattern", rs.getString(WM_APP_LOGTYPE_CONFIG.LOG_PATTERN));
            // getInt reads a NULL column as 0.
            prop.put("searchable_days", rs.getInt(WM_APP_LOGTYPE_CONFIG.SEARCH_DAYS));
            List<Map<String, Object>> fields = new ArrayList<>();
            String config = rs.getString(WM_APP_LOGTYPE_CONFIG.LOGTYPE_CONFIG);
            if (config != null && !config.trim().isEmpty()) {
                // optJSONArray returns null when "fields" is absent or not an array, leaving an
                // empty list; an element that is not an object makes getJSONObject throw.
                JSONArray array = new JSONObject(config).optJSONArray("fields");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // toMap turns nested JSON objects and arrays into maps and lists, so
                        // callers need no JSON types.
                        fields.add(array.getJSONObject(i).toMap());
                    }
                }
            }
            prop.put("fields", fields);
            String fieldConfig = rs.getString(WM_APP_LOGTYPE_CONFIG.FIELD_CONFIG);
            // A NULL or blank FIELD_CONFIG gives an empty map, so the key is always present;
            // malformed JSON throws.
            prop.put("field_config", fieldConfig != null && !fieldConfig.trim().isEmpty()
                    ? new JSONObject(fieldConfig).toMap() : new HashMap<String, Object>());
            return prop;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Properties is a Hashtable and rejects null values, hence the check.
     */
    private static void putIfSet(Properties prop, String key, String value) {
        if (value != null) {
            prop.put(key, value);
        }
    }
}
