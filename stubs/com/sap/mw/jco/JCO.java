// Stand-in for SAP Java Connector 2 (com.sap.mw.jco.JCO): the client, repository, function and
// record types as callers use them. An SAP application server can't be had here: connect() of
// every client fails as unreachable (group JCO_ERROR_COMMUNICATION), so nothing is ever executed.
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JCO {

    public static final int JCO_ERROR_COMMUNICATION = 102;
    public static final int JCO_ERROR_LOGON_FAILURE = 103;

    public static Client createClient(String client, String user, String passwd, String lang, String ashost, String sysnr) {
        Properties p = new Properties();
        put(p, "jco.client.client", client);
        put(p, "jco.client.user", user);
        put(p, "jco.client.passwd", passwd);
        put(p, "jco.client.lang", lang);
        put(p, "jco.client.ashost", ashost);
        put(p, "jco.client.sysnr", sysnr);
        return new Client(p);
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    public static class Exception extends RuntimeException {
        private final int group;
        private final String key;

        public Exception(int group, String key, String message) {
            super(message);
            this.group = group;
            this.key = key;
        }

        public int getGroup() {
            return group;
        }

        public String getKey() {
            return key;
        }
    }

    public static class Client {
        private final Properties props;
        private boolean alive = false;

        Client(Properties props) {
            this.props = props;
        }

        public void setProperty(String name, String value) {
            props.setProperty(name, value);
        }

        public String getProperty(String name) {
            return props.getProperty(name);
        }

        public void connect() {
            throw new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
                    "Connect to SAP gateway failed: host " + props.getProperty("jco.client.ashost") + " unreachable");
        }

        /**
         * The alive flag is never set to true here, because connect always throws, so this always
         * reports false; a real JCo client reports true after a successful connect.
         */
        public boolean isAlive() {
            return alive;
        }

        public void execute(Function function) {
            if (!alive) {
                throw new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Client is not connected");
            }
        }

        public void disconnect() {
            alive = false;
        }
    }

    public static class Repository {
        private final String name;
        private final Client client;

        public Repository(String name, Client client) {
            this.name = name;
            this.client = client;
        }

        public String getName() {
            return name;
        }

        /** Function templates come from the SAP system's repository; with none reachable there are none. */
        public IFunctionTemplate getFunctionTemplate(String function) {
            return null;
        }

        /**
         * This always gives metadata with no fields, whereas the real repository reads the
         * structure's field list from the SAP system.
         */
        public IMetaData getStructureDefinition(String structure) {
            return new MetaData(structure);
        }
    }

    public static class MetaData implements IMetaData {
        private final String name;
        private final List<String> fields = new ArrayList<String>();

        public MetaData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getFieldCount() {
            return fields.size();
        }

        public String getName(int index) {
            return fields.get(index);
        }
    }

    public static class Function {
        private final String name;
        private final ParameterList imports = new ParameterList("IMPORT");
        private final ParameterList exports = new ParameterList("EXPORT");
        private final ParameterList tables = new ParameterList("TABLES");

        public Function(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ParameterList getImportParameterList() {
            return imports;
        }

        public ParameterList getExportParameterList() {
            return exports;
        }

        public ParameterList getTableParameterList() {
            return tables;
        }
    }

    /** Named fields of one row; a missing field reads as empty (string "", number 0, date null). */
    public static class Record {
        private final String name;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int row = 0;

        public Record(String name) {
            this.name = name;
            rows.add(new HashMap<String, Object>());
        }

        private Map<String, Object> current() {
            return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(row);
        }

        public String getName() {
            return name;
        }

        public int getFieldCount() {
            return current().size();
        }

        public String getName(int index) {
            return new ArrayList<String>(current().keySet()).get(index);
        }

        /**
         * An unknown field gives null here and is added by setValue, whereas a real JCo record
         * throws for a field that its metadata does not define.
         */
        public Object getValue(String field) {
            return current().get(field);
        }

        public void setValue(Object value, String field) {
            current().put(field, value);
        }

        public String getString(String field) {
            Object v = getValue(field);
            return v == null ? "" : String.valueOf(v);
        }

        public int getInt(String field) {
            Object v = getValue(field);
            return v instanceof Number ? ((Number) v).intValue() : (v == null || "".equals(v.toString().trim()) ? 0 : Integer.parseInt(v.toString().trim()));
        }

        public double getDouble(String field) {
            Object v = getValue(field);
            return v instanceof Number ? ((Number) v).doubleValue() : (v == null || "".equals(v.toString().trim()) ? 0 : Double.parseDouble(v.toString().trim()));
        }

        public java.util.Date getDate(String field) {
            Object v = getValue(field);
            return v instanceof java.util.Date ? (java.util.Date) v : null;
        }

        public java.util.Date getTime(String field) {
            return getDate(field);
        }

        public Structure getStructure(String field) {
            Object v = getValue(field);
            if (!(v instanceof Structure)) {
                v = new Structure(field);
                setValue(v, field);
            }
            return (Structure) v;
        }

        public Table getTable(String field) {
            Object v = getValue(field);
            if (!(v instanceof Table)) {
                v = new Table(field);
                setValue(v, field);
            }
            return (Table) v;
        }
    }

    public static class ParameterList extends Record {
        public ParameterList(String name) {
            super(name);
        }
    }

    public static class Structure extends Record {
        public Structure(String name) {
            super(name);
        }

        /**
         * The metadata's fields are not added, unlike real JCo, which builds the structure's
         * fields from the metadata.
         */
        public Structure(IMetaData metaData) {
            super(metaData.getName());
        }
    }

    public static class Table extends Record {
        public Table(String name) {
            super(name);
            rows.clear();
        }

        public int getNumRows() {
            return rows.size();
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public boolean nextRow() {
            if (row + 1 < rows.size()) {
                row++;
                return true;
            }
            return false;
        }

        public void firstRow() {
            row = 0;
        }

        public void appendRow() {
            rows.add(new HashMap<String, Object>());
            row = rows.size() - 1;
        }
    }
}
