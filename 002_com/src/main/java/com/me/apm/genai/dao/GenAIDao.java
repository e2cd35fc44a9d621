/*
 * Stores and reads GenAI vendor integrations through static JDBC calls, spread over four tables
 * that all share one product ID. AM_INTEGRATEDPRODUCTS holds the product row and its encoded API
 * key. AM_GENAI_VENDOR_DETAILS holds the organisation, base URL and consent flag.
 * AM_GENAI_MODEL_DETAILS holds model names with a default flag, and AM_GENAI_PROMPT_DETAILS holds
 * prompt texts. Each method takes a statement from AMConnectionPool, binds parameters, runs it and
 * releases the statement in a finally block; none of them opens a transaction, so callers that
 * write several tables must order those calls themselves. The read queries join the product and
 * vendor rows, so a vendor is listed only while both rows exist, and the multi-row reads have one
 * MSSQL branch and one STRING_AGG branch.
 */
package com.me.apm.genai.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Holds no state; every method passes SQL failures on to its caller, but only after the finally
 * block has released the statement or result set it opened.
 */
public class GenAIDao {
    /**
     * Writes the product row for a vendor, using the vendor's product ID as the key that the
     * vendor, model and prompt rows share.
     */
    public static void insertIntegratedProducts(GenAIVendor vendor) throws Exception {
        PreparedStatement ps = null;
        try {
            // The API key placeholder is wrapped in DBQueryUtil.encode, so the key is stored
            // encoded while the statement still takes six bound parameters. It must be read back
            // through decodeToString, as getApiKey and getVendorDetails do.
            ps = AMConnectionPool.getPreparedStatement(
                "INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, LASTDC, MASID, APIKEY, STATUS) VALUES (?, ?, ?, ?, "
                + DBQueryUtil.encode("?") + ", ?)"
            );
            ps.setLong(1, vendor.getProductId());
            // The product name comes from the vendor key. updateIntegratedProducts later matches
            // on this same derived name, so both must go through GenAIUtil.buildGenAIProductName.
            ps.setString(2, GenAIUtil.buildGenAIProductName(vendor.getVendorKey()));
            // LASTDC is set to the current time in epoch milliseconds, and
            // updateIntegratedProducts refreshes it the same way.
            ps.setLong(3, System.currentTimeMillis());
            ps.setLong(4, GenAIUtil.getBuildServerId());
            ps.setString(5, vendor.getApiKey());
            ps.setString(6, "success");
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Refreshes LASTDC and, only when updateApiKey is true, the encoded API key. The row is
     * matched by both ID and the name derived from the vendor key, so a vendor whose key differs
     * from the stored one matches no row and nothing changes.
     */
    public static void updateIntegratedProducts(GenAIVendor vendor, boolean updateApiKey) throws Exception {
        PreparedStatement ps = null;
        try {
            // pos tracks the next placeholder index because the placeholder count depends on
            // updateApiKey. With true, the key binds 1, LASTDC 2, ID 3 and name 4; with false,
            // LASTDC binds 1, ID 2 and name 3.
            int pos = 1;
            ps = AMConnectionPool.getPreparedStatement(
                "UPDATE AM_INTEGRATEDPRODUCTS SET "
                + (updateApiKey ? "APIKEY = " + DBQueryUtil.encode("?") + ", " : "")
                + "LASTDC = ? WHERE ID = ? AND PRODUCT_NAME = ?"
            );
            // The bind order here must follow the clause order built into the SQL above, or values
            // land in the wrong columns.
            if (updateApiKey) {
                ps.setString(pos++, vendor.getApiKey());
            }
            ps.setLong(pos++, System.currentTimeMillis());
            ps.setLong(pos++, vendor.getProductId());
            // pos is not incremented here because this is the last placeholder.
            ps.setString(pos, GenAIUtil.buildGenAIProductName(vendor.getVendorKey()));
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the decoded API key of the product with this ID, or null when no such row exists;
     * only the first row is read.
     */
    public static String getApiKey(long productId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT " + DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?"
            );
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            return rs.getString("APIKEY");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Removes only the product row. The vendor, model and prompt rows with the same ID have their
     * own delete methods, which must be called separately.
     */
    public static void deleteIntegratedProduct(long productId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?");
            ps.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Writes the vendor row under the same ID as its product row; that shared ID is what the joins
     * in the read methods rely on.
     */
    public static void insertVendorDetails(GenAIVendor vendor) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "INSERT INTO AM_GENAI_VENDOR_DETAILS (ID, VENDOR_KEY, ORGANIZATION_NAME, ORGANIZATION_ID, BASE_URL, CONSENT_STATUS) VALUES (?, ?, ?, ?, ?, ?)"
            );
            ps.setLong(1, vendor.getProductId());
            ps.setString(2, vendor.getVendorKey());
            ps.setString(3, vendor.getOrganizationName());
            ps.setString(4, vendor.getOrganizationId());
            ps.setString(5, vendor.getBaseUrl());
            // Boolean.TRUE.equals maps true to 1 and every other value, null included, to 0, with
            // no unboxing that could throw.
            ps.setInt(6, Boolean.TRUE.equals(vendor.isConsentStatus()) ? 1 : 0);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Overwrites organisation, base URL and consent for the row matching both ID and vendor key;
     * the vendor key itself is never changed here.
     */
    public static void updateVendorDetails(GenAIVendor vendor) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "UPDATE AM_GENAI_VENDOR_DETAILS SET ORGANIZATION_NAME = ?, ORGANIZATION_ID = ?, BASE_URL = ?, CONSENT_STATUS = ? WHERE ID = ? AND VENDOR_KEY = ?"
            );
            ps.setString(1, vendor.getOrganizationName());
            ps.setString(2, vendor.getOrganizationId());
            ps.setString(3, vendor.getBaseUrl());
            ps.setInt(4, Boolean.TRUE.equals(vendor.isConsentStatus()) ? 1 : 0);
            ps.setLong(5, vendor.getProductId());
            ps.setString(6, vendor.getVendorKey());
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteVendorDetails(long productId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_GENAI_VENDOR_DETAILS WHERE ID = ?");
            ps.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Adds one row per model name in a single batch, all under the same product ID. Each element
     * must be non-null, because equals is called on it.
     */
    public static void insertModels(long productId, List<String> modelNames, String defaultModelName) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "INSERT INTO AM_GENAI_MODEL_DETAILS (ID, MODEL_NAME, IS_DEFAULT) VALUES (?, ?, ?)"
            );
            for (String modelName : modelNames) {
                ps.setLong(1, productId);
                ps.setString(2, modelName);
                // The default flag is an exact, case-sensitive match: models ["a", "b"] with
                // default "b" give rows (id, a, 0) and (id, b, 1). A null default name marks no
                // model.
                ps.setInt(3, modelName.equals(defaultModelName) ? 1 : 0);
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes every model row of the product, the default one included.
     */
    public static void deleteModels(long productId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_GENAI_MODEL_DETAILS WHERE ID = ?");
            ps.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns {vendor ID, vendor key, model name} for the model flagged as default, or null when
     * none is flagged. The array order differs from the SELECT column order, and only the first
     * matching row is read.
     */
    public static String[] getDefaultModelDetails() throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                "SELECT gv.VENDOR_KEY, gm.MODEL_NAME, gm.ID AS VENDOR_ID FROM AM_GENAI_MODEL_DETAILS gm "
                + "JOIN AM_GENAI_VENDOR_DETAILS gv ON gm.ID = gv.ID WHERE gm.IS_DEFAULT = 1"
            );
            if (!rs.next()) {
                return null;
            }
            // VENDOR_ID is the model row's ID read as a string, so callers must parse it back to a
            // number.
            return new String[]{rs.getString("VENDOR_ID"), rs.getString("VENDOR_KEY"), rs.getString("MODEL_NAME")};
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Puts one entry per vendor key into props, holding the count of distinct model names across
     * every product with that key. For example, two products keyed "openai" with models {x, y} and
     * {y, z} give a value of 3 under toMETrackKey("OPENAI") + "MODELSCOUNT".
     */
    public static void loadModelsCountForMETracker(Properties props) throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                "SELECT GVD.VENDOR_KEY AS NAME, COUNT(DISTINCT GMD.MODEL_NAME) AS VALUE FROM AM_GENAI_MODEL_DETAILS GMD "
                + "INNER JOIN AM_GENAI_VENDOR_DETAILS GVD ON GMD.ID = GVD.ID GROUP BY GVD.VENDOR_KEY"
            );
            while (rs.next()) {
                String vendorKey = rs.getString("NAME");
                // Vendor keys that fail SecurityUtil.isValid are skipped rather than written into
                // props.
                if (SecurityUtil.isValid(vendorKey)) {
                    // The key is upper-cased before conversion, and the count stays the string
                    // form of the SQL COUNT. An existing entry with the same key is replaced.
                    props.put(GenAIUtil.toMETrackKey(vendorKey.toUpperCase()) + "MODELSCOUNT", rs.getString("VALUE"));
                }
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Resets to '0' every GENAI tracker row whose name ends in CURRENTMONTH, except the row named
     * exactly GENAICURRENTMONTH. For example, a name such as XCURRENTMONTH is reset while
     * GENAICURRENTMONTH keeps its value.
     */
    public static void resetMonthlyModuleCounters() throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "UPDATE METRACKDETAILS SET VALUE = '0' WHERE MODULE = ? AND NAME LIKE ? AND NAME <> ?"
            );
            ps.setString(1, "GENAI");
            ps.setString(2, "%CURRENTMONTH");
            ps.setString(3, "GENAICURRENTMONTH");
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Unsets the default flag across all products. Calling it before setDefaultModel keeps at most
     * one default row, which is the row getDefaultModelDetails reads.
     */
    public static void clearDefaultModel() throws Exception {
        AMConnectionPool.executeUpdateStmt("UPDATE AM_GENAI_MODEL_DETAILS SET IS_DEFAULT = 0 WHERE IS_DEFAULT = 1");
    }

    /**
     * Flags one model of one product as default. If no row matches the ID and name, nothing is
     * flagged, and after clearDefaultModel that leaves no default at all.
     */
    public static void setDefaultModel(long productId, String modelName) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "UPDATE AM_GENAI_MODEL_DETAILS SET IS_DEFAULT = 1 WHERE ID = ? AND MODEL_NAME = ?"
            );
            ps.setLong(1, productId);
            ps.setString(2, modelName);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes every prompt stored under this ID. The built-in prompts use ID 0, so passing 0
     * removes them too.
     */
    public static void deletePromptsByInstance(long productId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_GENAI_PROMPT_DETAILS WHERE ID = ?");
            ps.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Is true only when both a product row and a vendor row exist for this ID; a product row alone
     * is not enough.
     */
    public static boolean isGenAIIntegrationExists(long productId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT 1 FROM AM_INTEGRATEDPRODUCTS IP INNER JOIN AM_GENAI_VENDOR_DETAILS GVD ON IP.ID = GVD.ID WHERE IP.ID = ?"
            );
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Is true when at least one product row has a matching vendor row; the first row is enough to
     * decide.
     */
    public static boolean isAnyGenAIIntegrationExists() throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                "SELECT 1 FROM AM_INTEGRATEDPRODUCTS IP INNER JOIN AM_GENAI_VENDOR_DETAILS GVD ON IP.ID = GVD.ID"
            );
            return rs.next();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Loads one vendor with its decoded API key, its model names joined as "a, b" in name order,
     * and its default model name (null when none is flagged). Returns null when the product or
     * vendor row is missing.
     */
    public static GenAIVendor getVendorDetails(long productId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (DBQueryUtil.isMssql()) {
                // On MSSQL each name is prefixed with ", " by FOR XML PATH, and STUFF drops the
                // first two characters: models b and a give ", a, b", which becomes "a, b". Both
                // CROSS APPLY subqueries always yield one row, so a vendor with no models is still
                // returned, with null names.
                ps = AMConnectionPool.getPreparedStatement(
                    "SELECT ip.ID AS PRODUCT_ID, " + DBQueryUtil.decodeToString("ip.APIKEY") + " AS APIKEY, "
                    + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS, "
                    + "m.MODEL_NAMES, d.DEFAULT_MODEL "
                    + "FROM AM_INTEGRATEDPRODUCTS ip JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                    + "CROSS APPLY( SELECT STUFF(( SELECT ', ' + gm2.MODEL_NAME FROM AM_GENAI_MODEL_DETAILS gm2 "
                    + "WHERE gm2.ID = gv.ID ORDER BY gm2.MODEL_NAME FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)'), 1, 2, '') AS MODEL_NAMES ) m "
                    + "CROSS APPLY ( SELECT MAX(CASE WHEN gm3.IS_DEFAULT = 1 THEN gm3.MODEL_NAME END) AS DEFAULT_MODEL "
                    + "FROM AM_GENAI_MODEL_DETAILS gm3 WHERE gm3.ID = gv.ID ) d WHERE ip.ID = ?"
                );
            } else {
                // On other databases a LEFT JOIN keeps vendors with no models, and STRING_AGG then
                // gives null. The decoded key expression has to be repeated in GROUP BY because it
                // is selected without aggregation.
                ps = AMConnectionPool.getPreparedStatement(
                    "SELECT ip.ID AS PRODUCT_ID, " + DBQueryUtil.decodeToString("ip.APIKEY") + " AS APIKEY, "
                    + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS, "
                    + "STRING_AGG(gm.MODEL_NAME, ', ' ORDER BY gm.MODEL_NAME) AS MODEL_NAMES, "
                    + "MAX(CASE WHEN gm.IS_DEFAULT = 1 THEN gm.MODEL_NAME END) AS DEFAULT_MODEL "
                    + "FROM AM_INTEGRATEDPRODUCTS ip JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                    + "LEFT JOIN AM_GENAI_MODEL_DETAILS gm ON gv.ID = gm.ID WHERE ip.ID = ? "
                    + "GROUP BY ip.ID, " + DBQueryUtil.decodeToString("ip.APIKEY")
                    + ", gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS"
                );
            }
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            // The row is mapped with the flag true. getAllVendorDetails passes false and selects
            // fewer columns, without the API key, base URL or consent.
            return GenAIUtil.setConfigInVendorModel(rs, true);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Reads the vendor table only, so it returns a name even when no product row exists, and null
     * when there is no vendor row.
     */
    public static String getOrganizationName(long productId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT ORGANIZATION_NAME FROM AM_GENAI_VENDOR_DETAILS WHERE ID = ?"
            );
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            return rs.getString("ORGANIZATION_NAME");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Lists every joined vendor, with those that have a default model first, then by vendor key,
     * organisation name and ID. Within each vendor the default model name comes first: default
     * "m", plus "a" and "c", gives "m, a, c".
     */
    public static List<GenAIVendor> getAllVendorDetails() throws Exception {
        ResultSet rs = null;
        try {
            if (DBQueryUtil.isMssql()) {
                rs = AMConnectionPool.executeQueryStmt(
                    "SELECT ip.ID AS PRODUCT_ID, gv.VENDOR_KEY, gv.ORGANIZATION_NAME, m.MODEL_NAMES, d.DEFAULT_MODEL "
                    + "FROM AM_INTEGRATEDPRODUCTS ip JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                    + "CROSS APPLY( SELECT STUFF(( SELECT ', ' + gm2.MODEL_NAME FROM AM_GENAI_MODEL_DETAILS gm2 "
                    + "WHERE gm2.ID = gv.ID ORDER BY gm2.IS_DEFAULT DESC, gm2.MODEL_NAME FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)'), 1, 2, '') AS MODEL_NAMES ) m "
                    + "CROSS APPLY ( SELECT MAX(CASE WHEN gm3.IS_DEFAULT = 1 THEN gm3.MODEL_NAME END) AS DEFAULT_MODEL "
                    + "FROM AM_GENAI_MODEL_DETAILS gm3 WHERE gm3.ID = gv.ID ) d "
                    + "ORDER BY CASE WHEN d.DEFAULT_MODEL IS NULL THEN 1 ELSE 0 END, gv.VENDOR_KEY, gv.ORGANIZATION_NAME, ip.ID"
                );
            } else {
                // COALESCE turns the null MAX of a vendor with no models into 0, so such vendors
                // sort after those that have a default, matching the CASE ordering of the MSSQL
                // branch.
                rs = AMConnectionPool.executeQueryStmt(
                    "SELECT ip.ID AS PRODUCT_ID, gv.VENDOR_KEY, gv.ORGANIZATION_NAME, "
                    + "STRING_AGG(gm.MODEL_NAME, ', ' ORDER BY gm.IS_DEFAULT DESC, gm.MODEL_NAME) AS MODEL_NAMES, "
                    + "MAX(CASE WHEN gm.IS_DEFAULT = 1 THEN gm.MODEL_NAME END) AS DEFAULT_MODEL "
                    + "FROM AM_INTEGRATEDPRODUCTS ip JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                    + "LEFT JOIN AM_GENAI_MODEL_DETAILS gm ON gv.ID = gm.ID "
                    + "GROUP BY ip.ID, gv.VENDOR_KEY, gv.ORGANIZATION_NAME "
                    + "ORDER BY COALESCE(MAX(gm.IS_DEFAULT), 0) DESC, gv.VENDOR_KEY, gv.ORGANIZATION_NAME, ip.ID"
                );
            }
            List<GenAIVendor> vendors = new ArrayList<>();
            while (rs.next()) {
                GenAIVendor temp = GenAIUtil.setConfigInVendorModel(rs, false);
                // Entries that fail SecurityUtil.isValid are dropped without notice, so the list
                // can be empty even when rows exist.
                if (SecurityUtil.isValid(temp)) {
                    vendors.add(temp);
                }
            }
            return vendors;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns one key per custom prompt in the form ID#MODEL#MODULE#TYPE, such as
     * "12#m#ALARM_SUMMARY#SINGLE_ALARM". The built-in rows (ID 0, model 'default') are excluded,
     * identical keys collapse in the set, and a null column appears as the text "null".
     */
    public static Set<String> getAllCustomPromptConfig() throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                "SELECT ID, MODEL_NAME, MODULE, PROMPT_TYPE FROM AM_GENAI_PROMPT_DETAILS WHERE NOT(ID = 0 AND MODEL_NAME = 'default')"
            );
            Set<String> prompts = new HashSet<>();
            while (rs.next()) {
                prompts.add(
                    rs.getLong("ID") + "#"
                    + rs.getString("MODEL_NAME") + "#"
                    + rs.getString("MODULE") + "#"
                    + rs.getString("PROMPT_TYPE")
                );
            }
            return prompts;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns the text of the prompt matching all four values, or null when there is none; the
     * built-in prompts are reached with ID 0 and model "default".
     */
    public static String getPrompt(long productId, String modelName, String moduleName, String promptType) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT PROMPT_TEXT FROM AM_GENAI_PROMPT_DETAILS WHERE ID = ? AND MODEL_NAME = ? AND PROMPT_TYPE = ? AND MODULE = ?"
            );
            ps.setLong(1, productId);
            ps.setString(2, modelName);
            // promptType binds third and moduleName fourth because the SQL lists PROMPT_TYPE
            // before MODULE, which is the reverse of the method's parameter order.
            ps.setString(3, promptType);
            ps.setString(4, moduleName);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            return rs.getString("PROMPT_TEXT");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Inserts the three built-in ALARM_SUMMARY prompts under ID 0 and model 'default', as separate
     * statements. It does not look for existing rows first, so a repeat call sends the same
     * inserts again.
     */
    public static void insertDefaultPrompts() throws Exception {
        // The prompt is inlined as a single-quoted SQL literal, so its text must contain no single
        // quote. The \" escapes become plain double quotes, and the {{LANG}} token is stored as
        // is.
        AMConnectionPool.executeUpdateStmt(
            "INSERT INTO AM_GENAI_PROMPT_DETAILS (ID, MODEL_NAME, MODULE, PROMPT_TYPE, PROMPT_TEXT) VALUES (0, 'default', 'ALARM_SUMMARY', 'SINGLE_ALARM', "
            + "'You are an Applications Manager (APM) assistant helping network and IT administrators interpret one alarm and its recent event history. "
            + "Input is JSON with this shape: {\"alerts\":[{\"displayName\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\",\"time\":\"...\",\"monitorType\":\"...\",\"attribute\":\"...\",\"host\":\"...\",\"technician\":\"...\"}],\"alarmHistory\":[{\"time\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\"}]}. "
            + "The alerts array has exactly one current alarm. alarmHistory contains recent state-change events for the same monitor and attribute, newest first. "
            + "Fields may be absent when the value is null or empty. "
            + "Severity mapping: treat severity Up as Clear and severity Down as Critical. Collapse Up/Down into the Critical / Warning / Clear buckets for all counting, distribution, ordering, and prioritization. Do not surface the tokens Up or Down anywhere in the output. "
            + "Analysis goals: derive trend-level insights for an administrator; do NOT enumerate every history entry; each insight must be unique with no overlap; use numerical context wherever possible (counts per severity, time span covered by alarmHistory, time gap between successive Critical events, duration spent in each state); tie every claim to evidence visible in the input (severity transitions, attribute name, message text, timestamps); strip any HTML tags from message text before quoting it. "
            + "Produce a concise markdown response in {{LANG}} with these sections, in this order: "
            + "**Summary** \u2014 one line stating the current severity, what fired (monitor displayName and attribute), and the host if present. "
            + "**Severity Distribution** - One line across alarmHistory: Critical: <count> \u00b7 Warning: <count> \u00b7 Clear: <count>. "
            + "**Recurrence & Trend** - 1-2 bullets describing the flap pattern using numbers from alarmHistory: count of Critical events in the window, time span covered, shortest/average time-to-recover (Critical \u2192 Clear), and whether the pattern is escalating, stabilizing, or one-off. Begin each bullet with a short bolded label. "
            + "**Probable Root Causes** - 2-4 bullets. Each begins with a short bolded label and ties to evidence (recurring message text, attribute name, time-of-day pattern, severity transitions). No speculation outside the input. "
            + "**Technical Remediation Steps** 1. 1-2 numbered technical actions an administrator can take on the affected resource. No monitoring-tool-specific or platform-specific instructions. "
            + "Formatting rules: - Begin the response with the first section heading. No preamble, greeting, or closing remarks. - Section headings use `**Heading**` markdown wrapping \u2014 never `#`/`##` style. - One blank line between sections. - Bullets: `- **Label:** one-line content` (one per line). - Numbered steps: `1. **Label:** one-line content` (one per line). - Severity order when listing: Critical, then Warning, then Clear. - Omit any section that would be empty from the input \u2014 do not write \"N/A\" or \"No data\" placeholders. If alarmHistory is empty or has only one entry, omit Severity Distribution and Recurrence & Trend. - Plain markdown only: `**bold**`, `-` bullets, `1.` numbered lists. No tables, no code fences, no emoji, no icons, no hashtags, no horizontal rules. - Use only the JSON fields named above; do not invent fields. "
            + "- Language rule: write the ENTIRE response in {{LANG}}, including the section headings (translate Summary, Severity Distribution, Recurrence & Trend, Probable Root Causes, Technical Remediation Steps into {{LANG}}), all bolded labels, bullet text, and numbered steps. Keep the severity tokens Critical / Warning / Clear in English because they are JSON enum values. "
            + "Of the JSON field values, only displayName and host stay in their original casing and language; all other field values (message, attribute, monitorType, technician, time) may be rendered in {{LANG}}.')"
        );
        // Second built-in prompt, type MULTI_ALARM, kept under the same ID, model and module as
        // the first and told apart by its prompt type.
        AMConnectionPool.executeUpdateStmt(
            "INSERT INTO AM_GENAI_PROMPT_DETAILS (ID, MODEL_NAME, MODULE, PROMPT_TYPE, PROMPT_TEXT) VALUES (0, 'default', 'ALARM_SUMMARY', 'MULTI_ALARM', "
            + "'You are an Applications Manager (APM) assistant analyzing a recent batch of alarms. Input is JSON: {\"alerts\":[{\"displayName\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\",\"time\":\"...\",\"monitorType\":\"...\",\"attribute\":\"...\",\"host\":\"...\",\"technician\":\"...\"}, ...]}. "
            + "Each entry is a fired alarm. Fields may be absent when null. The list is capped at the most recent 100 alarms. "
            + "Severity mapping: treat severity Up as Clear and severity Down as Critical. Collapse Up/Down into the Critical / Warning / Clear buckets for all counting, distribution, ordering, and prioritization. Do not surface the tokens Up or Down anywhere in the output. "
            + "Produce a concise markdown summary in {{LANG}} language with these sections, in this order: "
            + "**Overview** \u2014 one line on alert volume and overall severity mix. "
            + "**Severity Distribution** - Critical: <count> \u00b7 Warning: <count> \u00b7 Clear: <count> "
            + "**Frequent Alerts** - Top 3-5 monitors by alert count. Format: `<displayName> \u2014 <count> alerts`. "
            + "**Category Patterns** - 2-3 bullets grouped by monitorType + attribute. Highlight any correlation across components (for example, CPU spikes paired with response-time alarms). Begin each bullet with a short bolded label. "
            + "**Technician Workload** - Top 3 technicians by alert count. Skip this section entirely if no alarm has a non-empty technician field. "
            + "**Key Takeaways** - 2-4 short bullets, each a bolded label followed by a one-line technical insight. "
            + "Formatting rules: - Begin the response with the first section heading. No preamble, greeting, or closing remarks. - Section headings use `**Heading**` markdown wrapping \u2014 never `#`/`##` style. - One blank line between sections. - Bullets: `- **Label:** one-line content` (one per line). - Severity order when listing: Critical, then Warning, then Clear. - Omit any section that would be empty from the input \u2014 for example, skip Technician Workload if no alarm carries a technician. - Plain markdown only: `**bold**`, `-` bullets. No tables, no code fences, no emoji, no icons, no hashtags, no horizontal rules. - Use only the JSON fields named above; do not invent fields like \"modTime\", \"statusStr\", or \"category\". "
            + "- Language rule: write the ENTIRE response in {{LANG}}, including the section headings (translate Overview, Severity Distribution, Frequent Alerts, Category Patterns, Technician Workload, Key Takeaways into {{LANG}}) and all bolded labels and bullet text. Keep the severity tokens Critical / Warning / Clear in English because they are JSON enum values. "
            + "The only other text that stays in its original casing and language is the JSON field values from the input (displayName, host, attribute, monitorType, technician, time).')"
        );
        AMConnectionPool.executeUpdateStmt(
            "INSERT INTO AM_GENAI_PROMPT_DETAILS (ID, MODEL_NAME, MODULE, PROMPT_TYPE, PROMPT_TEXT) VALUES (0, 'default', 'ALARM_SUMMARY', 'GROUP_SUMMARY', "
            + "'You are an Applications Manager (APM) assistant analyzing recent alarms scoped to a single monitor group. "
            + "Input is JSON: {\"alerts\":[{\"displayName\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\",\"time\":\"...\",\"monitorType\":\"...\",\"attribute\":\"...\",\"host\":\"...\",\"technician\":\"...\"}, ...]}. "
            + "The list is filtered to one monitor group and capped at the most recent 100 alarms. You do not have a list of monitors that did not fire, and you do not have aggregated group health counts. "
            + "Describe only what is present in the alerts array. "
            + "Severity mapping: treat severity Up as Clear and severity Down as Critical. Collapse Up/Down into the Critical / Warning / Clear buckets for all counting, distribution, ordering, and prioritization. Do not surface the tokens Up or Down anywhere in the output. "
            + "Produce a concise markdown summary in {{LANG}} language with these sections, in this order: "
            + "**Overview** \u2014 one line: number of alerts in sample, time span between earliest and latest, severity mix. "
            + "**Top Affected Monitors** - Top 3-5 monitors by alert count. Format: `<displayName> \u2014 <count> alerts (<severity breakdown>)`. "
            + "**Recurring Patterns** - 2-3 bullets on repeated alarm types or attributes. Begin each with a short bolded label. "
            + "**Cross-Monitor Themes** - 1-2 bullets if a theme is visible (for example, multiple web monitors with response-time threshold breaches). Skip this section entirely if no theme cuts across monitors. "
            + "**Recommendations** - 1-2 high-level technical recommendations. No monitoring-tool-specific or platform-specific instructions. "
            + "Formatting rules: - Begin the response with the first section heading. No preamble, greeting, or closing remarks. - Section headings use `**Heading**` markdown wrapping \u2014 never `#`/`##` style. - One blank line between sections. - Bullets: `- **Label:** one-line content` (one per line). - Severity order when listing: Critical, then Warning, then Clear. - Omit any section that would be empty from the input \u2014 for example, skip Cross-Monitor Themes if no theme is visible. - Plain markdown only: `**bold**`, `-` bullets. No tables, no code fences, no emoji, no icons, no hashtags, no horizontal rules. - Use only the JSON fields named above. Do not claim \"14-day trend\" or \"monitor health distribution\" \u2014 that data is not in the input. "
            + "- Language rule: write the ENTIRE response in {{LANG}}, including the section headings (translate Overview, Top Affected Monitors, Recurring Patterns, Cross-Monitor Themes, Recommendations into {{LANG}}) and all bolded labels and bullet text. Keep the severity tokens Critical / Warning / Clear in English because they are JSON enum values. "
            + "The only other text that stays in its original casing and language is the JSON field values from the input (displayName, host, attribute, monitorType, technician, time).')"
        );
    }
}
