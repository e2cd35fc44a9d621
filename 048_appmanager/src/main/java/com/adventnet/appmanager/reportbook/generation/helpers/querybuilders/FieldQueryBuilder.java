package com.adventnet.appmanager.reportbook.generation.helpers.querybuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds SQL queries for fetching dynamic fields from various tables
 */
public class FieldQueryBuilder {
    
    // Base SQL query template
    private static final String BASE_QUERY = "SELECT mo.RESOURCEID, mo.DISPLAYNAME FROM AM_ManagedObject mo";
    
    // Map of field names to their corresponding table and column info
    private static final Map<String, FieldInfo> FIELD_MAPPING = new HashMap<>();
    
    // Static fields that don't need table joins
    private static final List<String> STATIC_FIELDS = new ArrayList<>();
    
    static {
        // Initialize the field mapping
        initializeFieldMapping();
    }
    
    /**
     * Information about a field including its source table and column
     */
    public static class FieldInfo {
        /**
         * A %s placeholder in the join template is replaced by the table alias.
         */
        private final String tableName;
        private final String columnName;
        private final String joinCondition;
        
        public FieldInfo(String tableName, String columnName, String joinCondition) {
            this.tableName = tableName;
            this.columnName = columnName;
            this.joinCondition = joinCondition;
        }
        
        public String getTableName() {
            return tableName;
        }
        
        public String getColumnName() {
            return columnName;
        }
        
        public String getJoinCondition() {
            return joinCondition;
        }
    }
    
    /**
     * Initialize the field mapping with table and column information
     */
    private static void initializeFieldMapping() {
        // AM_RESOLVED_HOSTS table
        FIELD_MAPPING.put("HOSTNAME", new FieldInfo("AM_RESOLVED_HOSTS", "HOSTNAME", "ON %s.RESOURCEID = mo.RESOURCEID"));
        // Both fields share one table, so asking for both adds a single join.
        FIELD_MAPPING.put("IPADDRESS", new FieldInfo("AM_RESOLVED_HOSTS", "IPADDRESS", "ON %s.RESOURCEID = mo.RESOURCEID"));


        // Static date fields
        STATIC_FIELDS.add("START_DATE");
        // Static fields are accepted by buildQuery but add no column and no join.
        STATIC_FIELDS.add("END_DATE");
    }
    
    /**
     * Get the field information for a given field name
     * 
     * @param fieldName The name of the field
     * @return The field information, or null if not found
     */
    public static FieldInfo getFieldInfo(String fieldName) {
        return FIELD_MAPPING.get(fieldName);
    }
    
    /**
     * Build an SQL query for fetching the given fields
     * 
     * @param fields List of fields to fetch
     * @return SQL query string
     */
    public String buildQuery(List<String> fields) {
        if (fields == null || fields.isEmpty()) {
            // A null or empty list returns the base query. A list of only static fields yields the
            // same columns through the loop below.
            return BASE_QUERY;
        }
        
        // Start with the base query
        StringBuilder queryBuilder = new StringBuilder("SELECT mo.RESOURCEID, mo.DISPLAYNAME");
        
        // Track tables that need to be joined
        Map<String, String> tableAliases = new HashMap<>();
        // Each table is joined once; HashSet iteration means join order is not fixed.
        Set<String> includedTables = new HashSet<>();
        // Used only as a counter. Aliases are field1, field2, … in the order tables first appear
        // in the field list.
        AtomicInteger tableAliasCounter = new AtomicInteger(1);
        
        // Add each field's column to the select clause
        for (String field : fields) {
            // Skip static fields - they need no column
            if (STATIC_FIELDS.contains(field)) {
                continue;
            }
            
            FieldInfo fieldInfo = FIELD_MAPPING.get(field);
            // A null or unknown field aborts the whole query with IllegalArgumentException.
            if (fieldInfo == null) {
                // Unknown fields are rejected
                throw new IllegalArgumentException("Unknown field: " + field);
            }
            
            String tableName = fieldInfo.getTableName();
            String tableAlias;
            
            // Generate a unique alias for the table
            if (!tableAliases.containsKey(tableName)) {
                // A field listed twice adds its column twice.
                tableAlias = "field" + tableAliasCounter.getAndIncrement();
                tableAliases.put(tableName, tableAlias);
            } else {
                tableAlias = tableAliases.get(tableName);
            }
            
            // Add the column to the select clause
            queryBuilder.append(", ").append(tableAlias).append(".").append(fieldInfo.getColumnName());
            
            // Track which tables we've included
            includedTables.add(tableName);
        }
        
        // Add the base FROM clause
        queryBuilder.append(" FROM AM_ManagedObject mo");
        
        // Add JOINs for each table
        for (String tableName : includedTables) {
            String tableAlias = tableAliases.get(tableName);
            String joinCondition = null;

            // Find any field that uses this table to get its join template
            for (Map.Entry<String, FieldInfo> entry : FIELD_MAPPING.entrySet()) {
                // The template comes from the first mapping entry for this table in HashMap order.
                // All fields of one table must therefore share the same join template.
                if (entry.getValue().getTableName().equals(tableName)) {
                    // Generate the actual join condition by replacing the placeholder with the alias
                    joinCondition = String.format(entry.getValue().getJoinCondition(), tableAlias);
                    break;
                }
            }

            if (joinCondition != null) {
                // LEFT JOIN keeps managed objects with no matching row, and their field columns
                // come back null. Several matching rows repeat the object.
                queryBuilder.append(" LEFT JOIN ")
                          .append(tableName)
                          .append(" as ")
                          .append(tableAlias)
                          .append(" ")
                          .append(joinCondition);
            }
        }
        
        return queryBuilder.toString();
    }
    
    /**
     * Check if a field is a static field (not fetched from database)
     * 
     * @param field The field name to check
     * @return true if it's a static field, false otherwise
     */
    public static boolean isStaticField(String field) {
        return STATIC_FIELDS.contains(field);
    }
    
    /**
     * Create a builder for constructing queries
     * 
     * @return A new QueryBuilder instance
     */
    public static QueryBuilder builder() {
        return new QueryBuilder();
    }
    
    /**
     * Builder class for constructing queries
     */
    public static class QueryBuilder {
        private final List<String> fields = new ArrayList<>();
        
        public QueryBuilder addField(String field) {
            // Fields are not checked here; unknown names fail only at build.
            fields.add(field);
            return this;
        }
        
        public QueryBuilder addFields(List<String> fields) {
            this.fields.addAll(fields);
            return this;
        }
        
        public String build() {
            return new FieldQueryBuilder().buildQuery(fields);
        }
    }
}
