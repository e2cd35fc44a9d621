package com.calvodex.apminsight.framework.db;

import com.calvodex.apminsight.framework.common.Task;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the APM Insight module's SQL: named templates from the files loaded through loadSQLFiles
 * (see TemplateAPI for their format and placeholders) and plain SQL text. Every statement runs on
 * the connection of the Adapter passed in, through the adapter's TransactionHandler under the
 * adapter's TransactionOption.
 *
 * <p>Values are returned as the JDBC driver gives them (getObject), so their Java types follow the
 * column types of the schema.
 */
public class SQLQueryAPI {

    private static volatile QueryEnvironment queryEnvironment;

    private SQLQueryAPI() {
    }

    public static void initialize(QueryEnvironment queryEnv) {
        queryEnvironment = queryEnv;
    }

    /**
     * Throws IllegalStateException until initialize has been called.
     */
    public static QueryEnvironment getQueryEnvironment() {
        QueryEnvironment env = queryEnvironment;
        if (env == null) {
            throw new IllegalStateException("The APM Insight query environment is not initialized");
        }
        return env;
    }

    /**
     * Loads the template files in the given order; a name defined again replaces the earlier
     * template. The first file that cannot be read stops the loading and throws.
     */
    public static void loadSQLFiles(String[] files) throws Exception {
        for (String file : files) {
            TemplateAPI.loadFile(file);
        }
    }

    // ----- templates

    /**
     * The template with its "{0}", "{1}" ... placeholders filled from the values.
     */
    public static String getSQLString(String queryName, Object... params) {
        return TemplateAPI.fill(TemplateAPI.getTemplate(queryName), params);
    }

    /**
     * The template with its "{name}" placeholders filled from the map.
     */
    public static String getSQLString(String queryName, Map<?, ?> params) {
        return TemplateAPI.fill(TemplateAPI.getTemplate(queryName), params);
    }

    /**
     * Throws IllegalStateException when the presence of a transaction does not match the option:
     * TXN_SHOULD_EXIST without one, or TXN_SHOULD_NOT_EXIST with one. Other options always pass.
     */
    public static void checkTxnOptAndThrowExp(TransactionOption txnOpt, boolean txnExists) {
        if (txnOpt == TransactionOption.TXN_SHOULD_EXIST && !txnExists) {
            throw new IllegalStateException("A transaction is required, but none is started");
        }
        if (txnOpt == TransactionOption.TXN_SHOULD_NOT_EXIST && txnExists) {
            throw new IllegalStateException("No transaction may exist, but one is started");
        }
    }

    // ----- updates

    /**
     * Runs one SQL statement and returns its update count.
     */
    public static int executeUpdate(String sql, Adapter adapter) throws Exception {
        return (Integer) run(adapter, sql, new Work() {
            @Override
            public Object run(Statement stmt, String query) throws SQLException {
                return stmt.executeUpdate(query);
            }
        });
    }

    /**
     * Fills the named template from the values and runs it.
     */
    public static int executeUpdate(String queryName, Object[] values, Adapter adapter) throws Exception {
        return executeUpdate(getSQLString(queryName, values), adapter);
    }

    /**
     * Fills the named template from the map and runs it.
     */
    public static int executeUpdate(String queryName, Map<?, ?> values, Adapter adapter) throws Exception {
        return executeUpdate(getSQLString(queryName, values), adapter);
    }

    /**
     * Runs the statements in order with one adapter and one connection and returns their update
     * counts. The first failure stops the rest; whether the earlier ones stay depends on the
     * adapter's transaction option.
     */
    public static int[] executeUpdateSQLs(final List<String> sqls, Adapter adapter) throws Exception {
        final int[] counts = new int[sqls.size()];
        run(adapter, String.valueOf(sqls), new Work() {
            @Override
            public Object run(Statement stmt, String query) throws SQLException {
                int i = 0;
                for (String sql : sqls) {
                    counts[i++] = stmt.executeUpdate(sql);
                }
                return null;
            }
        });
        return counts;
    }

    // ----- queries

    /**
     * The first column of the first row, or null when there is no row.
     */
    public static Object getFirstValue(String sql, Adapter adapter) throws Exception {
        Object[] row = getFirstResultAsArray(sql, adapter);
        return row == null || row.length == 0 ? null : row[0];
    }

    /**
     * The first row as an array, or null when there is no row.
     */
    public static Object[] getFirstResultAsArray(String sql, Adapter adapter) throws Exception {
        return (Object[]) query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                return rs.next() ? readRow(rs) : null;
            }
        });
    }

    /**
     * Puts the first row's values into the map under their column labels in upper case, e.g.
     * "HOST" and "PORT". Nothing is put when there is no row.
     */
    public static void fillFirstResultInMap(String sql, final Map map, Adapter adapter) throws Exception {
        query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        map.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                }
                return null;
            }
        });
    }

    /**
     * Every row as an array, in result order.
     */
    public static ArrayList<Object[]> getAsListOfArray(String sql, Adapter adapter) throws Exception {
        return getAsListOfFillableArray(sql, -1, false, adapter);
    }

    /**
     * Every row as an array, in result order, at most maxRows rows when maxRows is positive. With
     * fillable set, SQL NULLs are given as 0 so that numeric rows can be used without null checks.
     */
    public static ArrayList<Object[]> getAsListOfFillableArray(String sql, final int maxRows, final boolean fillable, Adapter adapter) throws Exception {
        return (ArrayList<Object[]>) query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                ArrayList<Object[]> rows = new ArrayList<Object[]>();
                while ((maxRows <= 0 || rows.size() < maxRows) && rs.next()) {
                    Object[] row = readRow(rs);
                    if (fillable) {
                        for (int i = 0; i < row.length; i++) {
                            if (row[i] == null) {
                                row[i] = 0;
                            }
                        }
                    }
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    /**
     * The values of one column (1-based index) from every row, in result order.
     */
    public static List getAsList(String sql, final int columnIndex, Adapter adapter) throws Exception {
        return (List) query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                List<Object> values = new ArrayList<Object>();
                while (rs.next()) {
                    values.add(rs.getObject(columnIndex));
                }
                return values;
            }
        });
    }

    /**
     * The values of one column from every row, converted to the given type (see
     * getResultFromColumn). The column is taken by name when the index is below 1.
     */
    public static List getResultAsListFromColumn(String sql, final int columnIndex, final String columnName, final Class type, Adapter adapter) throws Exception {
        return (List) query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                List<Object> values = new ArrayList<Object>();
                while (rs.next()) {
                    values.add(convert(columnValue(rs, columnIndex, columnName), type));
                }
                return values;
            }
        });
    }

    /**
     * One value of the first row: the column at the 1-based index, or the named column when the
     * index is below 1. No row, or an SQL NULL, gives null.
     */
    public static Object getResultFromColumn(String sql, int columnIndex, String columnName, Adapter adapter) throws Exception {
        return getResultFromColumn(sql, columnIndex, columnName, null, adapter);
    }

    /**
     * Like the four-argument form, with the value converted to the type: a Number to the boxed
     * numeric type asked for, anything to String for String.class. For a primitive numeric type,
     * no row or an SQL NULL gives -1 of that type, e.g. -1L for long.class, which callers read as
     * "not found"; for other types it gives null.
     */
    public static Object getResultFromColumn(String sql, final int columnIndex, final String columnName, final Class type, Adapter adapter) throws Exception {
        Object value = query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                return rs.next() ? columnValue(rs, columnIndex, columnName) : null;
            }
        });
        if (value == null) {
            return type != null && type.isPrimitive() ? convert(-1, type) : null;
        }
        return convert(value, type);
    }

    /**
     * A map keyed by the value of the column at keyIndex (1-based), in result order. With
     * rowAsValue set the value is the whole row; otherwise it is the first other column, or the key
     * itself when the row has only that column. A later row with the same key replaces the earlier.
     */
    public static Map getAsMapForColumnKey(String sql, final int keyIndex, final boolean rowAsValue, Adapter adapter) throws Exception {
        return (Map) query(adapter, sql, new RowsReader() {
            @Override
            public Object read(ResultSet rs) throws SQLException {
                Map<Object, Object> map = new LinkedHashMap<Object, Object>();
                while (rs.next()) {
                    Object[] row = readRow(rs);
                    Object key = row[keyIndex - 1];
                    Object value;
                    if (rowAsValue) {
                        value = row;
                    } else if (row.length == 1) {
                        value = key;
                    } else {
                        value = row[keyIndex == 1 ? 1 : 0];
                    }
                    map.put(key, value);
                }
                return map;
            }
        });
    }

    // ----- execution

    private interface Work {
        Object run(Statement stmt, String sql) throws SQLException;
    }

    private interface RowsReader {
        Object read(ResultSet rs) throws SQLException;
    }

    private static Object query(Adapter adapter, String sql, final RowsReader reader) throws Exception {
        return run(adapter, sql, new Work() {
            @Override
            public Object run(Statement stmt, String query) throws SQLException {
                ResultSet rs = stmt.executeQuery(query);
                try {
                    return reader.read(rs);
                } finally {
                    rs.close();
                }
            }
        });
    }

    private static Object run(final Adapter adapter, final String sql, final Work work) throws Exception {
        Task task = new Task() {
            @Override
            public Object execute(Object callBackData) throws Exception {
                return runOnConnection(adapter, sql, work);
            }
        };
        TransactionHandler handler = adapter.getTransactionHandler();
        TransactionOption option = adapter.getTransactionOption();
        if (handler == null || option == null) {
            return task.execute(null);
        }
        return handler.invoke(task, null, option);
    }

    private static Object runOnConnection(Adapter adapter, String sql, Work work) throws Exception {
        Connection con = adapter.getConnection();
        Statement stmt = null;
        Long connId = null;
        try {
            stmt = con.createStatement();
            Long maxTime = adapter.getMaxTime();
            if (adapter.isKillable() && maxTime != null && maxTime > 0) {
                // Rounded up to whole seconds, the unit JDBC takes.
                stmt.setQueryTimeout((int) Math.max(1L, (maxTime + 999L) / 1000L));
                if (adapter.isKillViaMonitor()) {
                    connId = (long) System.identityHashCode(con);
                    getQueryEnvironment().addConnectionForMonitoring(connId, maxTime);
                }
            }
            return work.run(stmt, sql);
        } catch (SQLException sqle) {
            adapter.handleException(sqle, sql);
            throw sqle;
        } finally {
            if (connId != null) {
                getQueryEnvironment().removeConnectionFromMonitoring(connId);
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignore) {
                    // The statement's result is already taken; a failing close changes nothing.
                }
            }
            if (!adapter.isConnectionReused()) {
                con.close();
            }
            adapter.finished();
        }
    }

    // ----- rows and values

    private static Object[] readRow(ResultSet rs) throws SQLException {
        int count = rs.getMetaData().getColumnCount();
        Object[] row = new Object[count];
        for (int i = 0; i < count; i++) {
            row[i] = rs.getObject(i + 1);
        }
        return row;
    }

    private static Object columnValue(ResultSet rs, int columnIndex, String columnName) throws SQLException {
        return columnIndex >= 1 ? rs.getObject(columnIndex) : rs.getObject(columnName);
    }

    private static Object convert(Object value, Class type) {
        if (value == null || type == null) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof Boolean) {
            number = ((Boolean) value) ? 1 : 0;
        } else if (isNumericType(type)) {
            number = new BigDecimal(value.toString().trim());
        } else {
            return value;
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return value;
    }

    private static boolean isNumericType(Class type) {
        return type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == float.class || type == Float.class || type == double.class || type == Double.class;
    }
}
