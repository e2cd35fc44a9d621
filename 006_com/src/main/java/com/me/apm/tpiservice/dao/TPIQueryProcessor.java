/*
 * Builds and runs SQL through AMConnectionPool for generic reads, inserts, updates and deletes,
 * and returns rows as maps from column name to value. Table and column names pass through
 * AMSecurityUtil.matchTableNamePattern before they go into the SQL text. In the single-table
 * methods, plain values are bound as PreparedStatement parameters. The static
 * tableVsEncrtypedColumns registry is filled once at class load and tells queryRecords and
 * queryRecordsWithCriteria which columns to read back through a DBQueryUtil.decodeToString
 * expression. Join queries build their ON and WHERE clauses from TPIJoinModel and TPICriteriaModel
 * lists, with getJoinType and getComparator turning integer codes into SQL. Every database method
 * except addRecords catches exceptions from running its statement, prints them and returns what it
 * has collected.
 */
package com.me.apm.tpiservice.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIColumnModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.me.apm.integrations.model.CustomIntegrationConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPIQueryProcessor {

    /**
     * Maps a table name to a map with the keys AVAILABLE_COLUMNS and ENCRYPTED_COLUMNS. The table
     * name is matched exactly and case-sensitively, since it is a plain HashMap key. The map is
     * public and mutable, so entries added elsewhere change what the query methods select.
     */
    public static Map<String, HashMap<String, ArrayList<String>>> tableVsEncrtypedColumns = new HashMap();
    public static HashMap<String, ArrayList<String>> tableVsColumnNameExpression = new HashMap();
    static {

        // Runs once when the class is loaded and registers two tables, each with its own column
        // lists.
        ArrayList<String> availableColumns = new ArrayList<>();
        ArrayList<String> encryptedColumns = new ArrayList<>();
        HashMap<String, ArrayList<String>> columnsMap = new HashMap<>();

        availableColumns.addAll(Arrays.asList(CustomIntegrationConstants.AM_OAUTHPROVIDER_AVAILABLE_COLUMNS));
        encryptedColumns.addAll(Arrays.asList(CustomIntegrationConstants.AM_OAUTHPROVIDER_ENCRYPTED_COLUMNS));

        columnsMap.put("AVAILABLE_COLUMNS", availableColumns);
        columnsMap.put("ENCRYPTED_COLUMNS", encryptedColumns);

        tableVsEncrtypedColumns.put("AM_OAUTHPROVIDER", columnsMap);

        // New objects are created rather than the old ones cleared, because clearing would empty
        // the lists already stored under AM_OAUTHPROVIDER.
        availableColumns = new ArrayList<>();
        encryptedColumns = new ArrayList<>();
        columnsMap = new HashMap<>();

        availableColumns.addAll(Arrays.asList(CustomIntegrationConstants.WEBHOOKPROPS_AVAIALBLE_COLUMNS));
        encryptedColumns.addAll(Arrays.asList(CustomIntegrationConstants.WEBHOOKPROPS_ENCRYPTED_COLUMNS));

        columnsMap.put("AVAILABLE_COLUMNS", availableColumns);
        columnsMap.put("ENCRYPTED_COLUMNS", encryptedColumns);

        tableVsEncrtypedColumns.put("WebHookProps", columnsMap);

    }

    /**
     * Reads every row of one table. For a table registered in tableVsEncrtypedColumns, each listed
     * column is also selected through DBQueryUtil.decodeToString under the alias DECODED_<column>.
     * The row map then holds that decoded value under the plain column name instead of the stored
     * value. Keys are upper-cased column names, and if the query fails the rows read so far are
     * returned.
     */
    public static List<Map<String, Object>> queryRecords(String tableName) {
        List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();

        boolean tableContainsEncrytedColumns = false;

        if (!tableVsEncrtypedColumns.isEmpty() && tableVsEncrtypedColumns.containsKey(tableName)){
            tableContainsEncrytedColumns = true;
        }

        HashMap<String, ArrayList<String>> columnsMap = null;
        ArrayList<String> encryptedColumns = null;

        // This is the statement for unregistered tables; for registered tables it is replaced
        // entirely below.
        StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(AMSecurityUtil.matchTableNamePattern(tableName));

        if (tableContainsEncrytedColumns) {
            columnsMap = tableVsEncrtypedColumns.get(tableName);
            encryptedColumns = columnsMap.get("ENCRYPTED_COLUMNS");

            // The statement is started over because the decode expressions must appear before
            // FROM.
            query = new StringBuilder("SELECT *, ");

            // For encrypted columns [A, B] this yields SELECT *, <decode A> AS DECODED_A, <decode
            // B> AS DECODED_B, with a trailing ", ".
            for (String column : encryptedColumns) {
                query.append(DBQueryUtil.decodeToString(column)).append(" AS DECODED_")
                        .append(column).append(", ");
            }

            // Strips the final ", ". With an empty encrypted list this turns "SELECT *, " into
            // "SELECT *", so the statement still reads every column.
            query.delete(query.length() - 2, query.length());

            query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName));
        }

        ResultSet resultSet = null;

        try {
            // The finally block closes the result set whether the query succeeds or throws.
            resultSet = AMConnectionPool.executeQueryStmt(query.toString());
            ResultSetMetaData metaData = resultSet.getMetaData();

            while (resultSet.next()) {
                Map<String, Object> record = new HashMap<String, Object>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // encryptedColumns is non-null only for registered tables, so rows from other
                    // tables copy every column unchanged.
                    if (encryptedColumns != null) {
                        // The column name is upper-cased before the list lookup, so list entries
                        // match only if they are written in upper case. Columns whose name
                        // contains DECODED are the aliases and are not copied under their own
                        // name. An encrypted column instead takes its value from the matching
                        // DECODED_ column, read by label.
                        if (encryptedColumns.contains(metaData.getColumnName(i).toUpperCase())
                                || metaData.getColumnName(i).toUpperCase().contains("DECODED")) {
                            if (!metaData.getColumnName(i).toUpperCase().contains("DECODED")) {
                                record.put(metaData.getColumnName(i).toUpperCase(),
                                        resultSet.getObject("DECODED_" + metaData.getColumnName(i).toUpperCase()));
                            }
                        } else {
                            record.put(metaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
                        }
                    } else {
                        record.put(metaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
                    }
                }
                queryResponse.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }

        return queryResponse;
    }

    /**
     * Works like queryRecords but filters rows: each criteria entry becomes key = ?, the
     * conditions are joined with AND, and values are bound in map iteration order. A null or empty
     * criteria map falls back to queryRecords, so the WHERE clause is never left empty.
     */
    public static List<Map<String, Object>> queryRecordsWithCriteria(String tableName, Map<String, Object> criteriaMap) {
        if(criteriaMap != null && !criteriaMap.isEmpty()) {
            List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();

            HashMap<String, ArrayList<String>> columnsMap = null;
            ArrayList<String> encryptedColumns = null;

            boolean tableContainsEncryptedColumns = false;

            if (!tableVsEncrtypedColumns.isEmpty() && tableVsEncrtypedColumns.containsKey(tableName)) {
                tableContainsEncryptedColumns = true;
            }

            // WHERE is appended in both branches; the conditions are added after the
            // encrypted-column branch.
            StringBuilder query = new StringBuilder("SELECT * FROM ")
                    .append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");

            if (tableContainsEncryptedColumns) {
                columnsMap = tableVsEncrtypedColumns.get(tableName);
                encryptedColumns = columnsMap.get("ENCRYPTED_COLUMNS");

                query = new StringBuilder("SELECT *, ");

                for (String column : encryptedColumns) {
                    query.append(DBQueryUtil.decodeToString(column)).append(" AS DECODED_")
                            .append(column).append(", ");
                }

                query.delete(query.length() - 2, query.length());
                query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");
            }

            // For criteria {ID=5, NAME=x} this produces "ID = ? AND NAME = ? AND ", and the
            // five-character delete below removes the trailing " AND ".
            for (Map.Entry<String, Object> entry : criteriaMap.entrySet()) {
                query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(" = ?").append(" AND ");
            }

            query.delete(query.length() - 5, query.length());

            ResultSet resultSet = null;
            PreparedStatement preparedStatement = null;
            try {

                preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
                int itr = 1;
                // Walks the same entrySet as the clause builder above. Parameter positions line up
                // with the placeholders only if the map is not changed between the two passes.
                for (Map.Entry<String, Object> entry : criteriaMap.entrySet()) {
                    Object value = entry.getValue();
                    // String, Integer and Long values use their typed setters; any other value,
                    // including null, goes through setObject.
                    if (value instanceof String)
                        preparedStatement.setString(itr, (String) value);
                    else if (value instanceof Integer)
                        preparedStatement.setInt(itr, (Integer) value);
                    else if (value instanceof Long)
                        preparedStatement.setLong(itr, (Long) value);
                    else
                        preparedStatement.setObject(itr, value);
                    ++itr;
                }
                resultSet = AMConnectionPool.executeQuery(preparedStatement);
                ResultSetMetaData metaData = resultSet.getMetaData();

                while (resultSet.next()) {
                    Map<String, Object> record = new HashMap<String, Object>();
                    // Row mapping follows queryRecords: decoded values replace stored encrypted
                    // columns, and DECODED_ aliases are not copied under their own names.
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        if (encryptedColumns != null) {
                            if (encryptedColumns.contains(metaData.getColumnName(i).toUpperCase())
                                    || metaData.getColumnName(i).toUpperCase().contains("DECODED")) {
                                if (!metaData.getColumnName(i).toUpperCase().contains("DECODED")) {
                                    record.put(metaData.getColumnName(i).toUpperCase(),
                                            resultSet.getObject("DECODED_" + metaData.getColumnName(i).toUpperCase()));
                                }
                            } else {
                                record.put(metaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
                            }
                        } else {
                            record.put(metaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
                        }
                    }
                    queryResponse.add(record);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
            }

            return queryResponse;
        }else {
            return queryRecords(tableName);
        }
    }

    /**
     * Selects all columns of the given tables, joined as described by joinDetails, and returns
     * each row as one flat map. The first join model supplies the table after FROM. Each model
     * then adds JOIN reference ON base.col = ref.col for every pair of base and reference columns
     * at the same index. getReferenceColumns must therefore be at least as long as
     * getBaseColoumns.
     */
    public static List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> joinDetails){

        StringBuilder query = new StringBuilder("SELECT ");

        // For tables [T1, T2] the select list becomes "T1.*, T2.*" once the final ", " is removed.
        for(String table: tables) {
            query.append(AMSecurityUtil.matchTableNamePattern(table)).append(".*, ");
        }

        query.delete(query.length()-2, query.length());

        query.append(" FROM ");

        // One model with base T1, reference T2, join type 1 and columns [A] against [B] gives
        // "FROM T1 LEFT JOIN T2 ON T1.A = T2.B". A second model would add another JOIN onto the
        // same chain.
        for(int i = 0; i< joinDetails.size(); i ++){
            TPIJoinModel joinModel = joinDetails.get(i);
            if (i == 0) {
                query.append(" ").append(AMSecurityUtil.matchTableNamePattern(joinModel.getBaseTable())).append(" ");
            }
            query.append(getJoinType(joinModel.getJoinType()))
                    .append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(" ON ");

            int j = 0;

            for (; j < joinModel.getBaseColoumns().length; ++j){
                query.append(AMSecurityUtil.matchTableNamePattern(joinModel.getBaseTable())).append(".")
                        .append(AMSecurityUtil.matchTableNamePattern(joinModel.getBaseColoumns()[j])).append(" = ")
                        .append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(".")
                        .append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceColumns()[j]))
                        .append(" AND ");
            }

            // Removes the trailing " AND " left after each join's column pairs.
            query.delete(query.length() - 5, query.length());
        }

        List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();

        ResultSet resultSet = null;

        try {
            resultSet = AMConnectionPool.executeQueryStmt(query.toString());
            ResultSetMetaData metaData = resultSet.getMetaData();

            while (resultSet.next()) {
                Map<String, Object> record = new HashMap<String, Object>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        // Keys are upper-cased bare column names with no table prefix. When two
                        // tables share a column name, the column that comes later in the select
                        // order overwrites the earlier one in the row map.
                        record.put(metaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
                }
                queryResponse.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }

        return queryResponse;
    }

    /**
     * Reads one joined row and splits it back into one map per table. A first query against
     * INFORMATION_SCHEMA.COLUMNS returns, for each column of each table, the expression
     * table.column AS table_column. Those expressions form the select list of the second query, so
     * every result label carries its table name. The result maps each name in tables, exactly as
     * passed, to that table's column map. It is empty when no row matches or the query fails.
     */
    public static Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tables,
            TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails) {

        Map<String, Map<String, Object>> queryResponse = new HashMap<>();

        StringBuilder query = new StringBuilder("SELECT ");

        StringBuilder columnQuery = new StringBuilder("SELECT TABLE_NAME, COLUMN_NAME,");

        if (DBQueryUtil.isMssql()) {
            columnQuery.append(" TABLE_NAME + '.' + COLUMN_NAME + ' AS ' + TABLE_NAME + '_' + COLUMN_NAME AS TABLE_COLUMN_EXPRESSION");
        } else {
            columnQuery.append(" format('%I.%I AS %I_%I', TABLE_NAME, COLUMN_NAME, TABLE_NAME, COLUMN_NAME) AS TABLE_COLUMN_EXPRESSION");
        }

        columnQuery.append(" FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME IN ('");

        // Table names are lower-cased before being matched in INFORMATION_SCHEMA. For tables [A,
        // B] the text grows to "IN ('a','b','", and the two-character delete below removes the
        // final ",'" to leave "IN ('a','b'".
        for (String table: tables) {
            columnQuery.append(AMSecurityUtil.matchTableNamePattern(table.toLowerCase())).append("','");
        }

        columnQuery.delete(columnQuery.length() - 2, columnQuery.length());

        columnQuery.append(") ORDER BY TABLE_NAME, ORDINAL_POSITION");

        ResultSet columnResultSet = null;
        try {
            columnResultSet = AMConnectionPool.executeQueryStmt(columnQuery.toString());

            while (columnResultSet.next()) {
                String tableName = columnResultSet.getString("TABLE_NAME").toLowerCase();
                String columnName = columnResultSet.getString("COLUMN_NAME").toUpperCase();
                // Only the prepared expression is used here; rows arrive ordered by table name and
                // then by ordinal position.
                String selectExpr = columnResultSet.getString("TABLE_COLUMN_EXPRESSION");
                query.append(selectExpr).append(", ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(columnResultSet);
        }

        query.delete(query.length() - 2, query.length());

        // The first entry of tables is the FROM table; each join model then adds only its
        // reference table and its criteria.
        query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tables[0]));

        for (int i = 0; i < joinDetails.size(); i++) {
            TPIJoinModel joinModel = joinDetails.get(i);
            query.append(" ").append(getJoinType(joinModel.getJoinType()))
                    .append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(" ON ");
            TPIModelList<TPICriteriaModel> joinCriteria = joinModel.getCriteria();
            // Each criterion is written as table.key <comparator> followed by one of two things.
            // If the value is a TPIColumnModel, it is alias.column; otherwise it is the value's
            // text in single quotes.
            for (int j = 0; j < joinCriteria.size(); ++j) {
                TPICriteriaModel criteria = joinCriteria.get(j);
                query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchTableNamePattern(criteria.getKey()))
                        .append(" ").append(getComparator(criteria.getComparator()));
                if (criteria.getValue() instanceof TPIColumnModel) {
                    TPIColumnModel columnModel = (TPIColumnModel) criteria.getValue();
                    query.append(AMSecurityUtil.matchTableNamePattern(columnModel.getTableAlias())).append(".")
                            .append(AMSecurityUtil.matchTableNamePattern(columnModel.getColumnName()));
                } else {
                    query.append("'");
                    query.append(AMSecurityUtil.matchTableNamePattern(criteria.getValue().toString())).append("' ");
                }
                // The connective after a criterion comes from that criterion's own operation: "or"
                // gives OR, any other non-null value gives AND, and nothing follows the last
                // criterion. For example, criteria a (and), b (or), c render as a AND b OR c.
                if (criteria.getOperation() != null && j < joinCriteria.size() - 1) {
                    query.append(" ");
                    if (criteria.getOperation().equals("or")) {
                        query.append("OR ");
                    } else {
                        query.append("AND ");
                    }
                }
            }
        }

        // The top-level filter is written the same way as the join criteria, except that every
        // value is quoted as a literal. A null or empty criteria list leaves out WHERE entirely.
        if (criteriaModel != null && !criteriaModel.isEmpty()) {
            query.append(" WHERE ");
            for (int i = 0; i < criteriaModel.size(); ++i) {
                TPICriteriaModel criteria = criteriaModel.get(i);
                query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchTableNamePattern(criteria.getKey()))
                        .append(" ").append(getComparator(criteria.getComparator())).append("'")
                        .append(AMSecurityUtil.matchTableNamePattern(criteria.getValue().toString())).append("' ");
                if (criteria.getOperation() != null && i < criteriaModel.size() - 1) {
                    if (criteria.getOperation().equals("or")) {
                        query.append("OR ");
                    } else {
                        query.append("AND ");
                    }
                }
            }
        }

        // Logs the full SQL text, including the quoted criteria values.
        AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesAndQueryRecordWithCriteria | query: "+query.toString());

        ResultSet resultSet = null;

        try {
            resultSet = AMConnectionPool.executeQueryStmt(query.toString());
            ResultSetMetaData metaData = resultSet.getMetaData();

            // Only the first row is read; any further matching rows are ignored.
            if (resultSet.next()) {
                // An empty map is created for each table, keyed in lower case, so every requested
                // table appears in the result even if no label maps to it.
                HashMap<String, Object> tablesMap = new HashMap<>();
                for (String tableName : tables) {
                    tablesMap.put(tableName.toLowerCase(), new HashMap<>());
                }

                // Column labels are "<table>_<column>", split them back per table
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // A label such as hosts_host_id gives the table hosts, from the text before
                    // the first underscore, and the column HOST_ID, from everything after it.
                    String tableName = metaData.getColumnName(i).split("_")[0].toLowerCase();
                    String columnName = metaData.getColumnName(i).substring(metaData.getColumnName(i).indexOf("_") + 1).toUpperCase();
                    ((HashMap)tablesMap.get(tableName)).put(columnName, resultSet.getObject(i));
                }

                // Re-keys the per-table maps by the table names exactly as the caller passed them.
                for (String tableName : tables) {
                    queryResponse.put(tableName, (HashMap) tablesMap.get(tableName.toLowerCase()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }

        AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesAndQueryRecordWithCriteria | queryResponse: "+queryResponse.toString());

        return queryResponse;
    }

    /**
     * Updates every row matching all criteria, setting each updateValues column to its value.
     * Placeholders are numbered across both maps: with two update entries and one criterion, the
     * update values take positions 1 and 2 and the criterion takes 3. Each map must give its
     * entries in the same order when the SQL is built and when values are bound. Both maps need at
     * least one entry for the trimming steps to leave valid SQL.
     */
    public static void updateRecord(String tableName, Map<String, Object> updateValues, Map<String, Object> criteriaMap) {
        StringBuilder query = new StringBuilder("UPDATE ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" SET ");

        for(Map.Entry<String, Object> entry: updateValues.entrySet()) {
            query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(" = ?").append(", ");
        }

        // Removes the trailing ", " after the last SET item.
        query.delete(query.length() - 2, query.length());

        query.append(" WHERE ");

        for(Map.Entry<String, Object> entry: criteriaMap.entrySet()) {
            query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(" = ?").append(" AND ");
        }

        query.delete(query.length() - 5, query.length());

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            int i = 1;
            for(Map.Entry<String, Object> entry: updateValues.entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            // Continues from the position the SET values reached, without resetting i.
            for(Map.Entry<String, Object> entry: criteriaMap.entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            // Failures are printed and not rethrown, so the caller gets no signal that nothing was
            // updated.
            AMConnectionPool.executeUpdateStmt(preparedStatement);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Deletes the rows where every criteria column equals its bound value. Conditions are joined
     * with AND and bound in map iteration order. addRecordToPrimaryAndForeignTables also uses this
     * method to remove a primary row when the dependent insert fails.
     */
    public static void deleteRecord(String tableName, Map<String, Object> criteriaMap) {
        StringBuilder query = new StringBuilder("DELETE FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");

        for(Map.Entry<String, Object> entry: criteriaMap.entrySet()) {
            query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(" = ?").append(" AND ");
        }

        query.delete(query.length() - 5, query.length());

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            int i = 1;
            for(Map.Entry<String, Object> entry: criteriaMap.entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            AMConnectionPool.executeUpdateStmt(preparedStatement);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Inserts one row whose columns are the map keys. For {A=1, B=x} the SQL is INSERT INTO t (A,
     * B) VALUES (?, ?), with values bound in the same iteration order. Failures are printed only.
     */
    public static void addRecord(String tableName, Map<String, Object> values) {
        StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(tableName))
                .append(" (");

        for(Map.Entry<String, Object> entry: values.entrySet()){
            query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(", ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(") VALUES (");

        // One placeholder is added per entry, so the placeholder count always equals the column
        // count.
        for(int i = 0; i < values.size() ; i++){
            query.append("?, ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(")");

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            int i = 1;
            for(Map.Entry<String, Object> entry: values.entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            AMConnectionPool.executeUpdateStmt(preparedStatement);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Inserts one row and returns it as the database stores it, including columns the database
     * fills in, by making the INSERT return the new row. Keys are column names as the driver
     * reports them, not upper-cased. An empty map means the insert failed or returned no row;
     * addRecordToPrimaryAndForeignTables uses this as its failure check.
     */
    public static Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> values) {
        Map<String, Object> record = new HashMap<String, Object>();
        StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(tableName))
                .append(" (");

        for(Map.Entry<String, Object> entry: values.entrySet()){
            query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(", ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(") ");

        // MSSQL expects OUTPUT INSERTED.* between the column list and VALUES, while PostgreSQL
        // takes RETURNING * after the VALUES list. That is why the two clauses are added at
        // different points.
        if (DBQueryUtil.isMssql()) {
            query.append("OUTPUT INSERTED.* ");
        }

        query.append("VALUES (");

        for(int i = 0; i < values.size() ; i++){
            query.append("?, ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(")");

        if (DBQueryUtil.isPgsql()) {
            query.append(" RETURNING *");
        }

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            int i = 1;
            for(Map.Entry<String, Object> entry: values.entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            // The statement runs as a query rather than an update so the returned row can be read.
            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            ResultSetMetaData metaData = resultSet.getMetaData();

            if (resultSet.next()) {
                for (i = 1; i <= metaData.getColumnCount(); i++) {
                    record.put(metaData.getColumnName(i), resultSet.getObject(i));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }

        return record;
    }

    /**
     * Inserts many rows with one batched statement. The column list and placeholder count come
     * from the first map only, so every map must have the same keys in the same iteration order.
     * An empty list fails on get(0) before any SQL runs. Unlike the single-row methods, a failure
     * while running is rethrown as a RuntimeException.
     */
    public static void addRecords(String tableName, List<Map<String, Object>> values) {
        StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(tableName))
                .append(" (");

        for(Map.Entry<String, Object> entry: values.get(0).entrySet()){
            String columnName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
            query.append(columnName).append(", ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(") VALUES (");

        for(int i = 0; i < values.get(0).size() ; i++){
            query.append("?, ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(")");

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            for(Map<String, Object> value: values){
                // Positions restart at 1 for each row, and addBatch then stores that row's
                // bindings.
                int i = 1;
                for(Map.Entry<String, Object> entry: value.entrySet()) {
                    Object columnValue = entry.getValue();
                    if(columnValue instanceof String)
                        preparedStatement.setString(i, (String) columnValue);
                    else if(columnValue instanceof Integer)
                        preparedStatement.setInt(i, (Integer) columnValue);
                    else if(columnValue instanceof Long)
                        preparedStatement.setLong(i, (Long) columnValue);
                    else
                        preparedStatement.setObject(i, columnValue);
                    ++i;
                }
                preparedStatement.addBatch();
            }

            AMConnectionPool.executeBatch(preparedStatement);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }

    /**
     * Selects only the named columns from every row of the table. Keys keep the column names as
     * the driver reports them instead of upper-casing them as queryRecords does.
     */
    public static List<Map<String, Object>> queryRecordsWithColumns(String tableName, List<String> columnNames) {

        List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();

        StringBuilder query = new StringBuilder("SELECT ");

        for(String columnName : columnNames){
            query.append(AMSecurityUtil.matchTableNamePattern(columnName)).append(", ");
        }

        query.delete(query.length()-2, query.length());

        query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName));

        ResultSet resultSet = null;

        try {
            resultSet = AMConnectionPool.executeQueryStmt(query.toString());
            ResultSetMetaData metaData = resultSet.getMetaData();

            while (resultSet.next()) {
                Map<String, Object> record = new HashMap<String, Object>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    record.put(metaData.getColumnName(i), resultSet.getObject(i));
                }
                queryResponse.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }

        return queryResponse;
    }

    /**
     * Returns the named column from the first row that matches all criteria, or null when no row
     * matches or the query fails. Criteria entries are joined with AND and bound in map iteration
     * order.
     */
    public static Object queryColumnRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, String columnName) {
        Object columnValue = null;
        StringBuilder query = new StringBuilder("SELECT ").append(AMSecurityUtil.matchTableNamePattern(columnName)).append(" FROM ")
                .append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");

        for(Map.Entry<String, Object> entry: criteriaMap.entrySet()) {
            query.append(AMSecurityUtil.matchTableNamePattern(entry.getKey())).append(" = ?").append(" AND ");
        }

        query.delete(query.length() - 5, query.length());

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            int i = 1;
            for(Map.Entry<String, Object> entry: criteriaMap.entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            resultSet = AMConnectionPool.executeQuery(preparedStatement);

            if(resultSet.next()){
                columnValue = resultSet.getObject(1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }

        return columnValue;
    }

    /**
     * Inserts a row into primaryTable, then inserts into foreignTable with foreignKeyColumn set to
     * the value the database returned for the new primary row. tableNamesVsColumnsAndValues holds
     * the column values for both tables and is changed in place, because the foreign table's map
     * gains the key column. If the foreign insert comes back empty, the primary row is deleted by
     * that key and an empty map is returned. Otherwise the result holds the primary row merged
     * with the foreign row, with foreign values winning on shared column names.
     */
    public static Map<String, Object> addRecordToPrimaryAndForeignTables(
            String primaryTable,
            String foreignKeyColumn,
            String foreignTable, Map<String, Map<String, Object>> tableNamesVsColumnsAndValues) {

        Map<String, Object> record = new HashMap<String, Object>();
        StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(primaryTable))
                .append(" (");

        for(Map.Entry<String, Object> entry: tableNamesVsColumnsAndValues.get(primaryTable).entrySet()){
            String columnName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
            // If matchTableNamePattern gives null for any column name, an empty map is returned
            // before any SQL runs.
            if(columnName == null) {
                return record;
            }
            query.append(columnName).append(", ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(") ");

        if (DBQueryUtil.isMssql()) {
            query.append("OUTPUT INSERTED.* ");
        }

        query.append("VALUES (");

        for(int i = 0; i < tableNamesVsColumnsAndValues.get(primaryTable).size() ; i++){
            query.append("?, ");
        }

        query.delete(query.length() - 2, query.length());
        query.append(")");

        if (DBQueryUtil.isPgsql()) {
            query.append(" RETURNING *");
        }

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());

            int i = 1;
            for(Map.Entry<String, Object> entry: tableNamesVsColumnsAndValues.get(primaryTable).entrySet()) {
                Object value = entry.getValue();
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
                ++i;
            }

            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            ResultSetMetaData metaData = resultSet.getMetaData();

            if (resultSet.next()) {
                for (i = 1; i <= metaData.getColumnCount(); i++) {
                    record.put(metaData.getColumnName(i), resultSet.getObject(i));
                }
            }

            // The key is looked up with the caller's exact spelling, so it must match the case the
            // driver reports for the returned column. When the key is absent, no foreign row is
            // written and the primary row is returned alone.
            if(record.get(foreignKeyColumn) != null){
                tableNamesVsColumnsAndValues.get(foreignTable).put(foreignKeyColumn, record.get(foreignKeyColumn));


                Map<String, Object> foreignRecord = addAndFetchRecord(foreignTable, tableNamesVsColumnsAndValues.get(foreignTable));
                if (foreignRecord.isEmpty()) {
                    Map<String, Object> primaryCriteria = new HashMap<String, Object>();
                    primaryCriteria.put(foreignKeyColumn, record.get(foreignKeyColumn));
                    // Removes the just-inserted primary row so it is not left without its foreign
                    // row; the cleared map then signals failure to the caller.
                    deleteRecord(primaryTable, primaryCriteria);
                    record.clear();
                } else {
                    record.putAll(foreignRecord);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }

        return record;
    }

    /**
     * Runs caller-supplied SQL with positional parameters, binding params.get(0) to the first ?
     * and so on. Rows come back keyed by upper-cased column names, and if the query fails the rows
     * read so far are returned.
     */
    public static List<Map<String, Object>> getQueryOutput(String query, List<Object> params){
        List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = AMConnectionPool.getPreparedStatement(query);

            for(int i = 1; i <= params.size(); ++i){
                Object value = params.get(i - 1);
                if(value instanceof String)
                    preparedStatement.setString(i, (String) value);
                else if(value instanceof Integer)
                    preparedStatement.setInt(i, (Integer) value);
                else if(value instanceof Long)
                    preparedStatement.setLong(i, (Long) value);
                else
                    preparedStatement.setObject(i, value);
            }

            resultSet = AMConnectionPool.executeQuery(preparedStatement);
            ResultSetMetaData metaData = resultSet.getMetaData();

            while (resultSet.next()) {
                Map<String, Object> record = new HashMap<String, Object>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    record.put(metaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
                }
                queryResponse.add(record);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }

        return queryResponse;
    }

    /**
     * Maps a join code to SQL with spaces on both sides: 1 gives LEFT JOIN, and 2 or any other
     * value gives INNER JOIN.
     */
    public static String getJoinType(int joinType){
        switch (joinType){
            case 1: return " LEFT JOIN ";
            case 2: return " INNER JOIN ";
            default: return " INNER JOIN ";
        }
    }

    /**
     * Maps comparator codes 0 to 5 to =, !=, >, >=, < and <=; any other code falls back to =. The
     * padding spaces let callers append both operands directly.
     */
    public static String getComparator(int comparator) {
        switch (comparator) {
            case 0: return " = ";
            case 1: return " != ";
            case 2: return " > ";
            case 3: return " >= ";
            case 4: return " < ";
            case 5: return " <= ";
            default: return " = ";
        }
    }

}
