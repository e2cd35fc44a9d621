/*
 * Stores and reads GenAI vendor integrations spread over four tables that share one product ID:
 * AM_INTEGRATEDPRODUCTS holds the API key and status, AM_GENAI_VENDOR_DETAILS the organization,
 * base URL and consent, AM_GENAI_MODEL_DETAILS the model names and their default flag, and
 * AM_GENAI_PROMPT_DETAILS the prompt texts, with one method also resetting GENAI counters in
 * METRACKDETAILS. Each method is static and stands alone: it takes a statement from
 * AMConnectionPool, binds its arguments, runs it and, where it opened a handle, closes it in a
 * finally block, so no state carries over between calls. Reads that return a vendor with its
 * models pick one of two SQL dialects through DBQueryUtil.isMssql and pass the row to
 * GenAIUtil.setConfigInVendorModel. No method here opens a transaction or calls another, so
 * callers order the inserts, deletes and default-flag changes across tables themselves.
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
 * Has no fields, so every method's result depends only on its arguments and the rows in the
 * database at call time.
 */
public class GenAIDao {

    /**
     * Insert a new GenAI vendor integration into AM_INTEGRATEDPRODUCTS table
     * 
     * @param genAIVendor
     * @throws Exception
     */
    public static void insertIntegratedProducts(GenAIVendor genAIVendor) throws Exception {
        // Declared outside the try so the finally block can reach it; it is still null there if
        // getPreparedStatement throws.
        PreparedStatement preparedStatement = null;
        try {
            // Only the APIKEY placeholder is wrapped by DBQueryUtil.encode, so the key is stored
            // in the form that getApiKey, getVendorDetails and getFirstVendorDetailsByAscOrder
            // read back through DBQueryUtil.decodeToString; the other five values bind as they
            // are.
            preparedStatement = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, LASTDC, MASID, APIKEY, STATUS) VALUES (?, ?, ?, ?, " + DBQueryUtil.encode("?") + ", ?)");
            preparedStatement.setLong(1, genAIVendor.getProductId());
            // PRODUCT_NAME is derived from the vendor key, and updateIntegratedProducts matches on
            // the same derived name, so the vendor key given to a later update must equal the one
            // used here or that update touches no row.
            preparedStatement.setString(2, GenAIUtil.buildGenAIProductName(genAIVendor.getVendorKey()));
            // LASTDC gets the current epoch time in milliseconds; updateIntegratedProducts
            // rewrites it on every call.
            preparedStatement.setLong(3, System.currentTimeMillis());
            preparedStatement.setLong(4, GenAIUtil.getBuildServerId());
            preparedStatement.setString(5, genAIVendor.getApiKey());
            // New rows start with STATUS 'success', and no method in this class changes STATUS
            // afterwards.
            preparedStatement.setString(6, "success");
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            // Runs whether the insert succeeded or threw; any exception still propagates to the
            // caller after the statement is closed.
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Update an existing GenAI vendor integration in AM_INTEGRATEDPRODUCTS table
     * 
     * @param genAIVendor
     * @param updateApiKey
     * @throws Exception
     */
    public static void updateIntegratedProducts(GenAIVendor genAIVendor, boolean updateApiKey) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Placeholder positions shift with the optional APIKEY clause, so they are counted
            // instead of fixed: with updateApiKey true the order is APIKEY 1, LASTDC 2, ID 3,
            // PRODUCT_NAME 4; with false it is LASTDC 1, ID 2, PRODUCT_NAME 3.
            int parameterIndex = 1;
            preparedStatement = AMConnectionPool
                    .getPreparedStatement("UPDATE AM_INTEGRATEDPRODUCTS SET " + (updateApiKey ? "APIKEY = " + DBQueryUtil.encode("?") + ", " : "") + "LASTDC = ? WHERE ID = ? AND PRODUCT_NAME = ?");
            if (updateApiKey) {
                preparedStatement.setString(parameterIndex++, genAIVendor.getApiKey());
            }
            preparedStatement.setLong(parameterIndex++, System.currentTimeMillis());
            preparedStatement.setLong(parameterIndex++, genAIVendor.getProductId());
            // Last placeholder, so the index is not advanced again. The WHERE clause needs both
            // the ID and the derived product name, so a row inserted under a different vendor key
            // is not updated.
            preparedStatement.setString(parameterIndex, GenAIUtil.buildGenAIProductName(genAIVendor.getVendorKey()));
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Get API key for a specific GenAI vendor integration
     * 
     * @param productId
     * @return
     * @throws Exception
     */
    public static String getApiKey(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultset = null;
        try {
            // The decoded expression is aliased back to APIKEY so getString below can read it by
            // that name whatever SQL decodeToString produces.
            preparedStatement = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            resultset = AMConnectionPool.executeQuery(preparedStatement);
            // Returns null when no row exists for the ID; a row whose APIKEY is null also yields
            // null, so the result alone does not tell the two cases apart.
            if (!resultset.next()) {
                return null;
            }
            return resultset.getString("APIKEY");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultset, preparedStatement);
        }
    }

    /**
     * Delete a GenAI vendor integration from AM_INTEGRATEDPRODUCTS table
     * 
     * @param productId
     * @throws Exception
     */
    public static void deleteIntegratedProduct(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Removes only the AM_INTEGRATEDPRODUCTS row; the vendor, model and prompt rows under
            // the same ID are removed by deleteVendorDetails, deleteModels and
            // deletePromptsByInstance, none of which this method calls.
            preparedStatement = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Insert vendor details into AM_GENAI_VENDOR_DETAILS table
     * 
     * @param genAIVendor
     * @throws Exception
     */
    public static void insertVendorDetails(GenAIVendor genAIVendor) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // ID repeats the integration's product ID, which is the key every join in this class
            // uses to link vendor details to AM_INTEGRATEDPRODUCTS and to the model rows.
            preparedStatement = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_GENAI_VENDOR_DETAILS (ID, VENDOR_KEY, ORGANIZATION_NAME, ORGANIZATION_ID, BASE_URL, CONSENT_STATUS) VALUES (?, ?, ?, ?, ?, ?)");
            preparedStatement.setLong(1, genAIVendor.getProductId());
            preparedStatement.setString(2, genAIVendor.getVendorKey());
            preparedStatement.setString(3, genAIVendor.getOrganizationName());
            preparedStatement.setString(4, genAIVendor.getOrganizationId());
            preparedStatement.setString(5, genAIVendor.getBaseUrl());
            // Boolean.TRUE.equals turns a null consent value into 0 instead of failing on
            // unboxing, so only an explicit true stores 1.
            preparedStatement.setInt(6, Boolean.TRUE.equals(genAIVendor.isConsentStatus()) ? 1 : 0);
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Update vendor details in AM_GENAI_VENDOR_DETAILS table
     * 
     * @param genAIVendor
     * @throws Exception
     */
    public static void updateVendorDetails(GenAIVendor genAIVendor) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Matches on both ID and VENDOR_KEY, so this method cannot change the vendor key; a
            // vendor object carrying a different key updates no row.
            preparedStatement = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_GENAI_VENDOR_DETAILS SET ORGANIZATION_NAME = ?, ORGANIZATION_ID = ?, BASE_URL = ?, CONSENT_STATUS = ? WHERE ID = ? AND VENDOR_KEY = ?");
            preparedStatement.setString(1, genAIVendor.getOrganizationName());
            preparedStatement.setString(2, genAIVendor.getOrganizationId());
            preparedStatement.setString(3, genAIVendor.getBaseUrl());
            preparedStatement.setInt(4, Boolean.TRUE.equals(genAIVendor.isConsentStatus()) ? 1 : 0);
            preparedStatement.setLong(5, genAIVendor.getProductId());
            preparedStatement.setString(6, genAIVendor.getVendorKey());
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Delete vendor details from AM_GENAI_VENDOR_DETAILS table
     * 
     * @param productId
     * @throws Exception
     */
    public static void deleteVendorDetails(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Once the last vendor row is gone, isAnyGenAIIntegrationExists returns false, because
            // that check reads only this table.
            preparedStatement = AMConnectionPool.getPreparedStatement("DELETE FROM AM_GENAI_VENDOR_DETAILS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Insert model names into AM_GENAI_MODEL_DETAILS table
     * 
     * @param productId
     * @param modelNames
     * @param defaultModelName
     * @throws Exception
     */
    public static void insertModels(long productId, List<String> modelNames, String defaultModelName) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Prepared once and rebound for each model, so all rows are sent together at
            // executeBatch.
            preparedStatement = AMConnectionPool.getPreparedStatement("INSERT INTO AM_GENAI_MODEL_DETAILS (ID, MODEL_NAME, IS_DEFAULT) VALUES (?, ?, ?)");
            for (String modelName : modelNames) {
                preparedStatement.setLong(1, productId);
                preparedStatement.setString(2, modelName);
                // A model is flagged only when its name equals defaultModelName exactly; e.g.
                // names [a, b] with default b give rows (id, a, 0) and (id, b, 1), while a null
                // default or one not in the list leaves every row at 0.
                preparedStatement.setInt(3, modelName.equals(defaultModelName) ? 1 : 0);
                preparedStatement.addBatch();
            }
            AMConnectionPool.executeBatch(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Delete all models for a specific GenAI vendor integration
     * 
     * @param productId
     * @throws Exception
     */
    public static void deleteModels(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Deletes every model row for the ID, default included, so a delete followed by
            // insertModels replaces the whole list and the default must be given again there.
            preparedStatement = AMConnectionPool.getPreparedStatement("DELETE FROM AM_GENAI_MODEL_DETAILS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Get the default vendor and model details
     * 
     * @return
     * @throws Exception
     */
    public static String[] getDefaultModelDetails() throws Exception {
        ResultSet resultSet = null;
        try {
            // Reads only rows flagged IS_DEFAULT = 1 and has no ORDER BY, so if more than one
            // model is flagged the database decides which row comes first; running
            // clearDefaultModel before setDefaultModel keeps the flag on the rows setDefaultModel
            // matches.
            resultSet = AMConnectionPool.executeQueryStmt("SELECT gv.VENDOR_KEY, gm.MODEL_NAME, gm.ID AS VENDOR_ID FROM AM_GENAI_MODEL_DETAILS gm JOIN AM_GENAI_VENDOR_DETAILS gv ON gm.ID = gv.ID WHERE gm.IS_DEFAULT = 1");
            if (!resultSet.next()) {
                return null;
            }
            // Fixed positions: index 0 is the product ID read as a string, 1 the vendor key, 2 the
            // model name; null is returned instead of an array when no model is flagged.
            return new String[] { resultSet.getString("VENDOR_ID"), resultSet.getString("VENDOR_KEY"), resultSet.getString("MODEL_NAME") };
        } finally {
            // executeQueryStmt runs raw SQL with no parameters, so only the result set needs
            // closing here.
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Load model counts per vendor into the ME tracker properties
     * 
     * @param trackDetails
     * @throws Exception
     */
    public static void loadModelsCountForMETracker(Properties trackDetails) throws Exception {
        ResultSet resultSet = null;
        try {
            // Counts distinct model names per vendor key, so integrations sharing a vendor key
            // merge into one count; e.g. IDs 3 and 4 under key abc with models {m1, m2} and {m1,
            // m2, m3} count 3. Vendors without model rows drop out of the inner join and get no
            // entry.
            resultSet = AMConnectionPool.executeQueryStmt("SELECT GVD.VENDOR_KEY AS NAME, COUNT(DISTINCT GMD.MODEL_NAME) AS VALUE " + "FROM AM_GENAI_MODEL_DETAILS GMD "
                    + "INNER JOIN AM_GENAI_VENDOR_DETAILS GVD ON GMD.ID = GVD.ID " + "GROUP BY GVD.VENDOR_KEY");
            while (resultSet.next()) {
                String vendorName = resultSet.getString("NAME");
                // A row failing SecurityUtil.isValid is skipped, so that vendor gets no property
                // at all rather than an empty one.
                if (SecurityUtil.isValid(vendorName)) {
                    // The key is upper-cased before GenAIUtil.toMETrackKey and then suffixed, so
                    // vendor key abc with three distinct models stores toMETrackKey("ABC") +
                    // "MODELSCOUNT" mapped to the string "3".
                    String sanitizedKey = GenAIUtil.toMETrackKey(vendorName.toUpperCase());
                    trackDetails.put(sanitizedKey + "MODELSCOUNT", resultSet.getString("VALUE"));
                }
            }
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Reset monthly module usage counters
     * 
     * @throws Exception
     */
    public static void resetMonthlyModuleCounters() throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Zeroes each GENAI tracker row whose NAME ends in CURRENTMONTH, except the one named
            // exactly GENAICURRENTMONTH, which keeps its value; e.g. ABCCURRENTMONTH becomes '0'
            // while ABCTOTAL is untouched. VALUE is written as the text '0'.
            preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE METRACKDETAILS SET VALUE = '0' WHERE MODULE = ? AND NAME LIKE ? AND NAME <> ?");
            preparedStatement.setString(1, "GENAI");
            preparedStatement.setString(2, "%CURRENTMONTH");
            preparedStatement.setString(3, "GENAICURRENTMONTH");
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Remove current default model flag
     * 
     * @throws Exception
     */
    public static void clearDefaultModel() throws Exception {
        // Clears the flag across all vendors, not one integration, so a following setDefaultModel
        // leaves the flag only on the rows it matches. Runs a plain statement without parameters,
        // so there is no handle to close.
        AMConnectionPool.executeUpdateStmt("UPDATE AM_GENAI_MODEL_DETAILS SET IS_DEFAULT = 0 WHERE IS_DEFAULT = 1");
    }

    /**
     * Set a model as default
     * 
     * @param productId
     * @param modelName
     * @throws Exception
     */
    public static void setDefaultModel(long productId, String modelName) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Sets the flag without clearing any other; a productId and modelName pair with no row
            // updates nothing. isModelExist checks the same ID and MODEL_NAME pair.
            preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_GENAI_MODEL_DETAILS SET IS_DEFAULT = 1 WHERE ID = ? AND MODEL_NAME = ?");
            preparedStatement.setLong(1, productId);
            preparedStatement.setString(2, modelName);
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Delete all prompts for a specific GenAI vendor integration
     * 
     * @param productId
     * @throws Exception
     */
    public static void deletePromptsByInstance(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        try {
            // Removes every prompt under this ID for all models, modules and prompt types; the
            // default prompts are stored under ID 0, so they go only when productId is 0.
            preparedStatement = AMConnectionPool.getPreparedStatement("DELETE FROM AM_GENAI_PROMPT_DETAILS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            AMConnectionPool.executeUpdateStmt(preparedStatement);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Check if a GenAI integration exists for a specific product ID
     * 
     * @param productId
     * @return
     * @throws Exception
     */
    public static boolean isGenAIIntegrationExists(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // The inner join makes the result true only when both the AM_INTEGRATEDPRODUCTS row
            // and the vendor details row exist; an ID with only one of them reads as false.
            preparedStatement = AMConnectionPool
                    .getPreparedStatement("SELECT 1 FROM AM_INTEGRATEDPRODUCTS IP INNER JOIN AM_GENAI_VENDOR_DETAILS GVD ON IP.ID = GVD.ID WHERE IP.ID = ?");
            preparedStatement.setLong(1, productId);
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            // Any returned row means a match; SELECT 1 carries no data to read.
            return resultSet.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Get vendor key for a specific product ID
     * 
     * @param productId
     * @return
     * @throws Exception
     */
    public static String getVendorKey(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Reads the vendor details table alone, so it can still return a key after the
            // AM_INTEGRATEDPRODUCTS row for the ID is deleted; null when no vendor row exists.
            preparedStatement = AMConnectionPool.getPreparedStatement("SELECT VENDOR_KEY FROM AM_GENAI_VENDOR_DETAILS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            if (!resultSet.next()) {
                return null;
            }
            return resultSet.getString("VENDOR_KEY");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Check if specified model exists for a given product ID
     * 
     * @param productId
     * @param modelName
     * @return
     * @throws Exception
     */
    public static boolean isModelExist(long productId, String modelName) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Exact match on both ID and MODEL_NAME, the same pair setDefaultModel uses to choose
            // its row.
            preparedStatement = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_GENAI_MODEL_DETAILS WHERE ID = ? AND MODEL_NAME = ?");
            preparedStatement.setLong(1, productId);
            preparedStatement.setString(2, modelName);
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            return resultSet.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Check if any GenAI integration exists
     * 
     * @return
     * @throws Exception
     */
    public static boolean isAnyGenAIIntegrationExists() throws Exception {
        ResultSet resultSet = null;
        try {
            // Checks only AM_GENAI_VENDOR_DETAILS and stops at the first row, so a vendor row
            // without its AM_INTEGRATEDPRODUCTS row still counts.
            resultSet = AMConnectionPool.executeQueryStmt("SELECT 1 FROM AM_GENAI_VENDOR_DETAILS");
            return resultSet.next();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Get vendor details with model names and default model
     * 
     * @param productId
     * @return
     * @throws Exception
     */
    public static GenAIVendor getVendorDetails(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Both branches return the same columns, PRODUCT_ID, APIKEY, the five vendor columns,
            // MODEL_NAMES and DEFAULT_MODEL, so setConfigInVendorModel receives the same column
            // set on either database.
            if (DBQueryUtil.isMssql()) {
                // STUFF(..., 1, 2, '') drops the leading ', ' that each FOR XML element begins
                // with, and the list is ordered default first, then by name: models b, a, c with c
                // as default give "c, a, b" and DEFAULT_MODEL c. Each APPLY subquery yields one
                // row, so a vendor without models still returns, with both values null.
                preparedStatement = AMConnectionPool.getPreparedStatement("SELECT ip.ID AS PRODUCT_ID, " + DBQueryUtil.decodeToString("ip.APIKEY") + " AS APIKEY, " + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS, "
                        + "m.MODEL_NAMES, " + "d.DEFAULT_MODEL " + "FROM AM_INTEGRATEDPRODUCTS ip " + "JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                        + "CROSS APPLY( SELECT STUFF((" + " SELECT ', ' + gm2.MODEL_NAME" + " FROM AM_GENAI_MODEL_DETAILS gm2" + " WHERE gm2.ID = gv.ID"
                        + " ORDER BY gm2.IS_DEFAULT DESC, gm2.MODEL_NAME" + " FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)')," + " 1, 2, '') AS MODEL_NAMES ) m "
                        + "CROSS APPLY (" + " SELECT MAX(CASE WHEN gm3.IS_DEFAULT = 1 THEN gm3.MODEL_NAME END) AS DEFAULT_MODEL"
                        + " FROM AM_GENAI_MODEL_DETAILS gm3" + " WHERE gm3.ID = gv.ID ) d" + " WHERE ip.ID = ?");
            } else {
                // The LEFT JOIN keeps a vendor with no model rows, and STRING_AGG and MAX then
                // return null for it. The decoded APIKEY expression is repeated in GROUP BY
                // because every non-aggregated select expression has to appear there.
                preparedStatement = AMConnectionPool
                        .getPreparedStatement("SELECT ip.ID AS PRODUCT_ID, " + DBQueryUtil.decodeToString("ip.APIKEY") + " AS APIKEY, "
                                + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS, "
                                + "STRING_AGG(gm.MODEL_NAME, ', ' ORDER BY gm.IS_DEFAULT DESC, gm.MODEL_NAME) AS MODEL_NAMES, "
                                + "MAX(CASE WHEN gm.IS_DEFAULT = 1 THEN gm.MODEL_NAME END) AS DEFAULT_MODEL " + "FROM AM_INTEGRATEDPRODUCTS ip "
                                + "JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID " + "LEFT JOIN AM_GENAI_MODEL_DETAILS gm ON gv.ID = gm.ID " + "WHERE ip.ID = ? " + "GROUP BY ip.ID, "
                                + DBQueryUtil.decodeToString("ip.APIKEY") + ", " + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, " + "gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS");
            }
            // Both branches have exactly one placeholder, the ID in the WHERE clause.
            preparedStatement.setLong(1, productId);
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            // Returns null when no row matches; because the two tables are inner-joined, this also
            // covers an ID present in only one of them.
            if (!resultSet.next()) {
                return null;
            }
            // Passes true, as getFirstVendorDetailsByAscOrder does, for the queries that also
            // select APIKEY, ORGANIZATION_ID, BASE_URL and CONSENT_STATUS; getAllVendorDetails
            // passes false with its narrower column set.
            return GenAIUtil.setConfigInVendorModel(resultSet, true);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    
    /**
    * Get the GenAI vendor integration holding the default model, else the one with the lowest ID
    * 
    * @return
    * @throws Exception
    */
    public static GenAIVendor getFirstVendorDetailsByAscOrder() throws Exception {
       
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        
        try {
           
            // Same columns as getVendorDetails but over every integration with no WHERE, sorted so
            // the one holding the default model comes first and ties go to the lowest ID; e.g. ID
            // 5 without a default and ID 9 with one return 9, and with no default anywhere 5 is
            // returned.
            if (DBQueryUtil.isMssql()) {
               
                // TOP 1 limits the sorted rows in this branch, while the other uses LIMIT 1; the
                // ORDER BY tests d.DEFAULT_MODEL, which the second APPLY computes per vendor.
                preparedStatement = AMConnectionPool
                    .getPreparedStatement("SELECT TOP 1 ip.ID AS PRODUCT_ID, " 
                        + DBQueryUtil.decodeToString("ip.APIKEY")
                        + " AS APIKEY, " 
                        + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS, "
                        + "m.MODEL_NAMES, " 
                        + "d.DEFAULT_MODEL "
                        + "FROM AM_INTEGRATEDPRODUCTS ip "
                        + "JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                        + "CROSS APPLY( SELECT STUFF(("
                        + " SELECT ', ' + gm2.MODEL_NAME"
                        + " FROM AM_GENAI_MODEL_DETAILS gm2" 
                        + " WHERE gm2.ID = gv.ID"
                        + " ORDER BY gm2.IS_DEFAULT DESC, gm2.MODEL_NAME" 
                        + " FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)')," 
                        + " 1, 2, '') AS MODEL_NAMES ) m "
                        + "CROSS APPLY (" 
                        + " SELECT MAX(CASE WHEN gm3.IS_DEFAULT = 1 THEN gm3.MODEL_NAME END) AS DEFAULT_MODEL"
                        + " FROM AM_GENAI_MODEL_DETAILS gm3" 
                        + " WHERE gm3.ID = gv.ID ) d" 
                        + " ORDER BY CASE WHEN d.DEFAULT_MODEL IS NOT NULL THEN 0 ELSE 1 END, ip.ID");
            } else {
               
                // The ORDER BY recomputes the default test per group as MAX(CASE ... 1 ELSE 0): 1
                // for a vendor with a flagged model, 0 for the rest, including vendors whose LEFT
                // JOIN found no models.
                preparedStatement = AMConnectionPool
                    .getPreparedStatement("SELECT ip.ID AS PRODUCT_ID, " 
                        + DBQueryUtil.decodeToString("ip.APIKEY") 
                        + " AS APIKEY, "
                        + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS, "
                        + "STRING_AGG(gm.MODEL_NAME, ', ' ORDER BY gm.IS_DEFAULT DESC, gm.MODEL_NAME) AS MODEL_NAMES, "
                        + "MAX(CASE WHEN gm.IS_DEFAULT = 1 THEN gm.MODEL_NAME END) AS DEFAULT_MODEL "
                        + "FROM AM_INTEGRATEDPRODUCTS ip "
                        + "JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                        + "LEFT JOIN AM_GENAI_MODEL_DETAILS gm ON gv.ID = gm.ID "
                        + "GROUP BY ip.ID, "
                        + DBQueryUtil.decodeToString("ip.APIKEY") 
                        + ", "
                        + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, "
                        + "gv.ORGANIZATION_ID, gv.BASE_URL, gv.CONSENT_STATUS "
                        + "ORDER BY MAX(CASE WHEN gm.IS_DEFAULT = 1 THEN 1 ELSE 0 END) DESC, ip.ID "
                        + "LIMIT 1");
            }
            
            // Nothing to bind here, unlike getVendorDetails, because the query reads all
            // integrations.
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            
            if (!resultSet.next()) {
               
                // Reached only when no integration has both its AM_INTEGRATEDPRODUCTS and vendor
                // details rows.
                return null;
            }
            
            return GenAIUtil.setConfigInVendorModel(resultSet, true);
            
        } finally {
           
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Get organization name for a given product ID (lightweight query)
     * 
     * @param productId
     * @return
     * @throws Exception
     */
    public static String getOrganizationName(long productId) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Reads one column from the vendor details table, skipping the joins and model
            // aggregation of getVendorDetails; null when no vendor row exists for the ID.
            preparedStatement = AMConnectionPool.getPreparedStatement("SELECT ORGANIZATION_NAME FROM AM_GENAI_VENDOR_DETAILS WHERE ID = ?");
            preparedStatement.setLong(1, productId);
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            if (!resultSet.next()) {
                return null;
            }
            return resultSet.getString("ORGANIZATION_NAME");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Get all GenAI vendor integration details with model names and default model
     * 
     * @return
     * @throws Exception
     */
    public static List<GenAIVendor> getAllVendorDetails() throws Exception {
        ResultSet resultSet = null;
        try {
            if (DBQueryUtil.isMssql()) {
                // Neither branch selects APIKEY, ORGANIZATION_ID, BASE_URL or CONSENT_STATUS, and
                // setConfigInVendorModel is called with false below for this narrower set. Rows
                // sort with the default-holding vendor first (0 before 1), then by vendor key,
                // organization name and ID.
                resultSet = AMConnectionPool.executeQueryStmt("SELECT ip.ID AS PRODUCT_ID, " + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, "
                        + "m.MODEL_NAMES, " + "d.DEFAULT_MODEL " + "FROM AM_INTEGRATEDPRODUCTS ip " + "JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID "
                        + "CROSS APPLY( SELECT STUFF((" + " SELECT ', ' + gm2.MODEL_NAME" + " FROM AM_GENAI_MODEL_DETAILS gm2" + " WHERE gm2.ID = gv.ID"
                        + " ORDER BY gm2.IS_DEFAULT DESC, gm2.MODEL_NAME" + " FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)')," + " 1, 2, '') AS MODEL_NAMES ) m "
                        + "CROSS APPLY (" + " SELECT MAX(CASE WHEN gm3.IS_DEFAULT = 1 THEN gm3.MODEL_NAME END) AS DEFAULT_MODEL" + " FROM AM_GENAI_MODEL_DETAILS gm3"
                        + " WHERE gm3.ID = gv.ID ) d"
                        + " ORDER BY CASE WHEN d.DEFAULT_MODEL IS NULL THEN 1 ELSE 0 END, gv.VENDOR_KEY, gv.ORGANIZATION_NAME, ip.ID");
            } else {
                // COALESCE turns the null MAX of a vendor with no model rows into 0, so such
                // vendors sort with the non-default ones instead of wherever the database places
                // nulls in a descending sort.
                resultSet = AMConnectionPool.executeQueryStmt("SELECT ip.ID AS PRODUCT_ID, "
                        + "gv.VENDOR_KEY, gv.ORGANIZATION_NAME, " + "STRING_AGG(gm.MODEL_NAME, ', ' ORDER BY gm.IS_DEFAULT DESC, gm.MODEL_NAME) AS MODEL_NAMES, "
                        + "MAX(CASE WHEN gm.IS_DEFAULT = 1 THEN gm.MODEL_NAME END) AS DEFAULT_MODEL " + "FROM AM_INTEGRATEDPRODUCTS ip "
                        + "JOIN AM_GENAI_VENDOR_DETAILS gv ON ip.ID = gv.ID " + "LEFT JOIN AM_GENAI_MODEL_DETAILS gm ON gv.ID = gm.ID "
                        + "GROUP BY ip.ID, gv.VENDOR_KEY, gv.ORGANIZATION_NAME " + "ORDER BY COALESCE(MAX(gm.IS_DEFAULT), 0) DESC, gv.VENDOR_KEY, gv.ORGANIZATION_NAME, ip.ID");
            }
            List<GenAIVendor> vendorList = new ArrayList<>();
            while (resultSet.next()) {
                GenAIVendor tempVendor = GenAIUtil.setConfigInVendorModel(resultSet, false);
                // Vendors failing SecurityUtil.isValid are dropped without an error; the list
                // keeps the query order and is empty, not null, when nothing matches.
                if (SecurityUtil.isValid(tempVendor)) {
                    vendorList.add(tempVendor);
                }
            }
            return vendorList;
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Get all custom prompt configurations (excluding default)
     * 
     * @return
     * @throws Exception
     */
    public static Set<String> getAllCustomPromptConfig() throws Exception {
        ResultSet resultSet = null;
        try {
            // Excludes only rows that are both ID 0 and model 'default', the ones
            // insertDefaultPrompts writes; a row with ID 0 and another model, or another ID with
            // model 'default', is still returned.
            resultSet = AMConnectionPool.executeQueryStmt("SELECT ID, MODEL_NAME, MODULE, PROMPT_TYPE FROM AM_GENAI_PROMPT_DETAILS WHERE NOT(ID = 0 AND MODEL_NAME = 'default')");
            Set<String> customPromptConfigs = new HashSet<>();
            while (resultSet.next()) {
                // Each config becomes ID#MODEL_NAME#MODULE#PROMPT_TYPE, e.g. ID 12, model m1,
                // module ALARM_SUMMARY and type SINGLE_ALARM give
                // "12#m1#ALARM_SUMMARY#SINGLE_ALARM"; the set drops duplicates and keeps no order.
                customPromptConfigs.add(resultSet.getLong("ID") + "#" + resultSet.getString("MODEL_NAME") + "#" + resultSet.getString("MODULE") + "#"
                        + resultSet.getString("PROMPT_TYPE"));
            }
            return customPromptConfigs;
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Get prompt text for a specific configuration
     * 
     * @param productId
     * @param modelName
     * @param moduleName
     * @param promptType
     * @return
     * @throws Exception
     */
    public static String getPrompt(long productId, String modelName, String moduleName, String promptType) throws Exception {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Needs an exact match on all four keys and does not fall back to the default prompts,
            // which are stored under ID 0, model 'default' and module ALARM_SUMMARY; null when
            // nothing matches.
            preparedStatement = AMConnectionPool
                    .getPreparedStatement("SELECT PROMPT_TEXT FROM AM_GENAI_PROMPT_DETAILS WHERE ID = ? AND MODEL_NAME = ? AND PROMPT_TYPE = ? AND MODULE = ?");
            preparedStatement.setLong(1, productId);
            preparedStatement.setString(2, modelName);
            // Bound in placeholder order, PROMPT_TYPE before MODULE, which is the reverse of the
            // argument order.
            preparedStatement.setString(3, promptType);
            preparedStatement.setString(4, moduleName);
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            if (!resultSet.next()) {
                return null;
            }
            return resultSet.getString("PROMPT_TEXT");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    /**
     * Insert the default prompts
     * 
     * @throws Exception
     */
    public static void insertDefaultPrompts() throws Exception {
        // Shared start of each INSERT: ID 0, model 'default' and module ALARM_SUMMARY are fixed,
        // and the string ends inside an open quote so the prompt type follows, after which "', '"
        // opens the PROMPT_TEXT literal. The method does not check for existing rows before
        // inserting its three.
        String insertQuery = "INSERT INTO AM_GENAI_PROMPT_DETAILS (ID, MODEL_NAME, MODULE, PROMPT_TYPE, PROMPT_TEXT) VALUES (0, 'default', 'ALARM_SUMMARY', '";
        // These texts are joined straight into the quoted SQL literal, so none of them may contain
        // a single quote, which would end PROMPT_TEXT early; the {{LANG}} token is stored as
        // literal text. This prefix is used only for SINGLE_ALARM.
        String promptPrefix = "You are an Applications Manager (APM) assistant helping network and IT administrators interpret one alarm and its recent event history. "
                + "Input is JSON with this shape: "
                + "{\"alerts\":[{\"displayName\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\",\"time\":\"...\",\"monitorType\":\"...\",\"attribute\":\"...\",\"host\":\"...\",\"technician\":\"...\"}],"
                + "\"alarmHistory\":[{\"time\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\"}]}. "
                + "The alerts array has exactly one current alarm. alarmHistory contains recent state-change events for the same monitor and attribute, newest first. "
                + "Fields may be absent when the value is null or empty. Severity mapping: treat severity Up as Clear and severity Down as Critical. Collapse Up/Down into the Critical / Warning / Clear buckets for all counting, distribution, ordering, and prioritization. Do not surface the tokens Up or Down anywhere in the output. "
                + "Analysis goals: derive trend-level insights for an administrator; do NOT enumerate every history entry; each insight must be unique with no overlap; use numerical context wherever possible (counts per severity, time span covered by alarmHistory, time gap between successive Critical events, duration spent in each state); tie every claim to evidence visible in the input (severity transitions, attribute name, message text, timestamps); strip any HTML tags from message text before quoting it. "
                + "Produce a concise markdown response in {{LANG}} with these sections, in this order: ";
        // One label pattern shared by the bullet rule and the numbered-step rule in
        // closingInstructions.
        String bulletLabel = "**Label:** one-line content";
        // Ends with ') after the last sentence, closing the PROMPT_TEXT literal and the VALUES
        // list, so it has to be the last piece of the SINGLE_ALARM statement.
        String closingInstructions = "Formatting rules: "
                + "- Begin the response with the first section heading. No preamble, greeting, or closing remarks. "
                + "- Section headings use `**Heading**` markdown wrapping \u2014 never `#`/`##` style. "
                + "- One blank line between sections. "
                + "- Bullets: `- " + bulletLabel + "` (one per line). "
                + "- Numbered steps: `1. " + bulletLabel + "` (one per line). "
                + "- Severity order when listing: Critical, then Warning, then Clear. "
                + "- Omit any section that would be empty from the input \u2014 do not write \"N/A\" or \"No data\" placeholders. If alarmHistory is empty or has only one entry, omit Severity Distribution and Recurrence & Trend. "
                + "- Plain markdown only: `**bold**`, `-` bullets, `1.` numbered lists. No tables, no code fences, no emoji, no icons, no hashtags, no horizontal rules. "
                + "- Use only the JSON fields named above; do not invent fields. "
                + "- Language rule: write the ENTIRE response in {{LANG}}, including the section headings (translate Summary, Severity Distribution, Recurrence & Trend, Probable Root Causes, Technical Remediation Steps into {{LANG}}), all bolded labels, bullet text, and numbered steps. "
                + "Keep the severity tokens Critical / Warning / Clear in English because they are JSON enum values. "
                + "Of the JSON field values, only displayName and host stay in their original casing and language; all other field values (message, attribute, monitorType, technician, time) may be rendered in {{LANG}}.')";
        // Opening text for MULTI_ALARM, followed in order by multiAlarmSections and
        // formattingRulesMulti.
        String inputShape = "You are an Applications Manager (APM) assistant analyzing a recent batch of alarms. "
                + "Input is JSON: {\"alerts\":[{\"displayName\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\",\"time\":\"...\",\"monitorType\":\"...\",\"attribute\":\"...\",\"host\":\"...\",\"technician\":\"...\"}, ...]}. "
                + "Each entry is a fired alarm. Fields may be absent when null. The list is capped at the most recent 100 alarms. "
                + "Severity mapping: treat severity Up as Clear and severity Down as Critical. Collapse Up/Down into the Critical / Warning / Clear buckets for all counting, distribution, ordering, and prioritization. Do not surface the tokens Up or Down anywhere in the output. "
                + "Produce a concise markdown summary in {{LANG}} language with these sections, in this order: ";
        // The section names listed here are the ones formattingRulesMulti asks the model to
        // translate, so renaming one means changing both strings.
        String multiAlarmSections = "**Overview** \u2014 one line on alert volume and overall severity mix. "
                + "**Severity Distribution** - Critical: <count> \u00b7 Warning: <count> \u00b7 Clear: <count> "
                + "**Frequent Alerts** - Top 3-5 monitors by alert count. Format: `<displayName> \u2014 <count> alerts`. "
                + "**Category Patterns** - 2-3 bullets grouped by monitorType + attribute. Highlight any correlation across components (for example, CPU spikes paired with response-time alarms). "
                + "Begin each bullet with a short bolded label. "
                + "**Technician Workload** - Top 3 technicians by alert count. Skip this section entirely if no alarm has a non-empty technician field. "
                + "**Key Takeaways** - 2-4 short bullets, each a bolded label followed by a one-line technical insight. ";
        // Like closingInstructions, it ends with ') and must come last in the MULTI_ALARM
        // statement.
        String formattingRulesMulti = "Formatting rules: - Begin the response with the first section heading. No preamble, greeting, or closing remarks. "
                + "- Section headings use `**Heading**` markdown wrapping \u2014 never `#`/`##` style. "
                + "- One blank line between sections. "
                + "- Bullets: `- **Label:** one-line content` (one per line). "
                + "- Severity order when listing: Critical, then Warning, then Clear. "
                + "- Omit any section that would be empty from the input \u2014 for example, skip Technician Workload if no alarm carries a technician. "
                + "- Plain markdown only: `**bold**`, `-` bullets. No tables, no code fences, no emoji, no icons, no hashtags, no horizontal rules. "
                + "- Use only the JSON fields named above; do not invent fields like \"modTime\", \"statusStr\", or \"category\". "
                + "- Language rule: write the ENTIRE response in {{LANG}}, including the section headings (translate Overview, Severity Distribution, Frequent Alerts, Category Patterns, Technician Workload, Key Takeaways into {{LANG}}) and all bolded labels and bullet text. Keep the severity tokens Critical / Warning / Clear in English because they are JSON enum values. The only other text that stays in its original casing and language is the JSON field values from the input (displayName, host, attribute, monitorType, technician, time).')";
        // Opening text for GROUP_SUMMARY, followed by groupSections and then formattingRulesGroup.
        String groupPrefix = "You are an Applications Manager (APM) assistant analyzing recent alarms scoped to a single monitor group. "
                + "Input is JSON: {\"alerts\":[{\"displayName\":\"...\",\"severity\":\"Critical|Warning|Clear|Up|Down\",\"message\":\"...\",\"time\":\"...\",\"monitorType\":\"...\",\"attribute\":\"...\",\"host\":\"...\",\"technician\":\"...\"}, ...]}. "
                + "The list is filtered to one monitor group and capped at the most recent 100 alarms. You do not have a list of monitors that did not fire, and you do not have aggregated group health counts. Describe only what is present in the alerts array. "
                + "Severity mapping: treat severity Up as Clear and severity Down as Critical. Collapse Up/Down into the Critical / Warning / Clear buckets for all counting, distribution, ordering, and prioritization. Do not surface the tokens Up or Down anywhere in the output. "
                + "Produce a concise markdown summary in {{LANG}} language with these sections, in this order: ";
        // The section names here match the list that formattingRulesGroup asks to translate, so
        // the two strings change together.
        String groupSections = "**Overview** \u2014 one line: number of alerts in sample, time span between earliest and latest, severity mix. "
                + "**Top Affected Monitors** - Top 3-5 monitors by alert count. Format: `<displayName> \u2014 <count> alerts (<severity breakdown>)`. "
                + "**Recurring Patterns** - 2-3 bullets on repeated alarm types or attributes. Begin each with a short bolded label. "
                + "**Cross-Monitor Themes** - 1-2 bullets if a theme is visible (for example, multiple web monitors with response-time threshold breaches). "
                + "Skip this section entirely if no theme cuts across monitors. "
                + "**Recommendations** - 1-2 high-level technical recommendations. No monitoring-tool-specific or platform-specific instructions. ";
        // Ends with ') like the other closing strings, so it must be the final piece of the
        // GROUP_SUMMARY statement.
        String formattingRulesGroup = "Formatting rules: - Begin the response with the first section heading. No preamble, greeting, or closing remarks. "
                + "- Section headings use `**Heading**` markdown wrapping \u2014 never `#`/`##` style. "
                + "- One blank line between sections. "
                + "- Bullets: `- **Label:** one-line content` (one per line). "
                + "- Severity order when listing: Critical, then Warning, then Clear. "
                + "- Omit any section that would be empty from the input \u2014 for example, skip Cross-Monitor Themes if no theme is visible. "
                + "- Plain markdown only: `**bold**`, `-` bullets. No tables, no code fences, no emoji, no icons, no hashtags, no horizontal rules. "
                + "- Use only the JSON fields named above. Do not claim \"14-day trend\" or \"monitor health distribution\" \u2014 that data is not in the input. "
                + "- Language rule: write the ENTIRE response in {{LANG}}, including the section headings (translate Overview, Top Affected Monitors, Recurring Patterns, Cross-Monitor Themes, Recommendations into {{LANG}}) and all bolded labels and bullet text. Keep the severity tokens Critical / Warning / Clear in English because they are JSON enum values. The only other text that stays in its original casing and language is the JSON field values from the input (displayName, host, attribute, monitorType, technician, time).')";

        // Insert default prompts for SINGLE_ALARM
        AMConnectionPool.executeUpdateStmt(insertQuery + "SINGLE_ALARM', '" + 
                            promptPrefix +
                            "**Summary** \u2014 one line stating the current severity, what fired (monitor displayName and attribute), and the host if present. " +
                            "**Severity Distribution** - One line across alarmHistory: Critical: <count> \u00b7 Warning: <count> \u00b7 Clear: <count>. " +
                            "**Recurrence & Trend** - 1-2 bullets describing the flap pattern using numbers from alarmHistory: count of Critical events in the window, time span covered, shortest/average time-to-recover (Critical \u2192 Clear), and whether the pattern is escalating, stabilizing, or one-off. Begin each bullet with a short bolded label. " +
                            "**Probable Root Causes** - 2-4 bullets. Each begins with a short bolded label and ties to evidence (recurring message text, attribute name, time-of-day pattern, severity transitions). No speculation outside the input. " +
                            "**Technical Remediation Steps** " +
                            "1. 1-2 numbered technical actions an administrator can take on the affected resource. No monitoring-tool-specific or platform-specific instructions. " +
                            closingInstructions);

        // Insert default prompts for MULTI_ALARM
        AMConnectionPool.executeUpdateStmt(insertQuery + "MULTI_ALARM', '" + 
                            inputShape +
                            multiAlarmSections +
                            formattingRulesMulti);

        // Insert default prompts for GROUP_SUMMARY
        AMConnectionPool.executeUpdateStmt(insertQuery + "GROUP_SUMMARY', '" + 
                            groupPrefix +
                            groupSections + formattingRulesGroup);
    }
}
