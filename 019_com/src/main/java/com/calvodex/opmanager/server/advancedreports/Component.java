/*
 * Represents one report component and turns its query template into a derived-table SQL fragment.
 * fillFinalQuery first consumes the component's entries from the caller's filter JSON, recording
 * per-filter query text, bound values and column types in the shared filtersMap and adding each
 * filter column to the selected set. It then renders every selected column known to inventoryData,
 * substitutes that list for the "(?)" placeholder in query, and wraps the result with sourceTable
 * as its alias in finalQuery. Without selected columns or a template it falls back to the bare
 * source table.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.db.DBQueryUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Component {

    /**
     * Its string form is the key looked up in the filters JSON, and the value 1001 marks
     * availability data.
     */
    public Integer id = -1;

    /**
     * Template whose every "(?)" is replaced by the rendered column list; null makes
     * fillFinalQuery use sourceTable alone.
     */
    public String query = null;

    public StringBuffer finalQuery;

    public String sourceTable;

    public String join;

    public String referredName = "";

    /**
     * Maps column name to properties; only selected columns present here are rendered, and every
     * filtered column must be present because its columnType is read.
     */
    public Map<String, InventoryProperties> inventoryData = new HashMap<>();

    public String componentTypeTranslationKey;

    public String referenceName = "";

    public String condition;

    public String componentType;

    public String parentComponentName;

    public String parentComponentKey;

    public boolean internalFunction;

    public boolean onlyCentral = false;

    public boolean isCustomPatch = false;
    
    /**
     * Set when no selected column was found in inventoryData; finalQuery is then left as it was.
     */
    public boolean emptyColData = false;

    protected void fillFinalQuery(Set selectedColumns, JSONObject filters, Map filtersMap, AdvancedReportBuilder builder) throws Exception {
        StringBuffer columns = new StringBuffer(" ");
        StringBuffer filterData = new StringBuffer("");

        if (selectedColumns != null && !selectedColumns.isEmpty() && query != null) {
            String id = this.id.toString();
            // Filters are grouped by component id, each an array of objects carrying filterId,
            // columnName, value and operator.
            if (filters != null && filters.has(id)) {
                JSONArray filterArray = (JSONArray) filters.get(id);

                int size = filterArray.length();
                AdvancedReportsUtil advancedReportsUtil = new AdvancedReportsUtil();
                // 1001 equals AdvReportsConstants.AVAILABILITY_COMPONENTID.
                boolean isAvailability = 1001==Integer.parseInt(id);
                for (int j = 0; j < size; j++) {
                    JSONObject filterObject = (JSONObject) filterArray.get(j);
                    String filterId = filterObject.get("filterId").toString();
                    filtersMap.put(filterId, advancedReportsUtil.getFilterQuery(this, filterObject, isAvailability).toString());
                    String columnName = filterObject.get("columnName").toString();
                    InventoryProperties inventoryProperties = this.inventoryData.get(columnName);
                    String value = filterObject.get("value").toString();
                    boolean isMultiSelectField = false;
                    int valueCount = 1;
                    // A JSON array value such as ["a","b"] marks a multi-select filter with
                    // valueCount 2.
                    if (value.startsWith("[") && value.endsWith("]")) {
                        JSONArray arr = new JSONArray(value);
                        isMultiSelectField = true;
                        valueCount = arr.length();
                    }
                    // This check also matches "notcontains", so both LIKE operators get the
                    // rewritten value.
                    if(filterObject.get("operator").toString().contains("contains")) {
                        value = advancedReportsUtil.addModifiedColumnNameIntoFiltersForLike(value);
                    }

                    // filtersMap belongs to the caller and may already hold values and types maps
                    // from earlier filters or components; those are extended rather than replaced.
                    if (filtersMap.containsKey("values")) {
                        ((Map) filtersMap.get("values")).put(filterId, value);
                        ((Map) filtersMap.get("types")).put(filterId, inventoryProperties.columnType);
                    } else {
                        Map valuesMap = new HashMap<>();
                        valuesMap.put(filterId, value);
                        filtersMap.put("values", valuesMap);
                        Map typeMap = new HashMap<>();
                        typeMap.put(filterId, inventoryProperties.columnType);
                        filtersMap.put("types", typeMap);
                    }
                    // Adds the filter column to the caller's selected set so it is also rendered
                    // in the column list below.
                    selectedColumns.add(columnName);
                    if (!inventoryProperties.isFunction) {
                        String operator = filterObject.get("operator").toString().toLowerCase();
                        String effectiveColumnName = isAvailability ? DBQueryUtil.getDBQuery("am.adv.reports.roundcondition.text", new String[]{columnName}) : columnName;

                        if (operator.equals("isempty")) {
                            filterData.append("COALESCE(");
                            filterData.append(effectiveColumnName);
                            filterData.append(", '') = ? ");
                        } else if (operator.equals("isnotempty")) {
                            filterData.append("COALESCE(");
                            filterData.append(effectiveColumnName);
                            filterData.append(", '') != ? ");
                        } else {
                            filterData.append(effectiveColumnName);
                            if (operator.equals("contains")) {
                                filterData.append(" LIKE ? ");
                            } else if (operator.equals("notcontains")) {
                                filterData.append(" NOT LIKE ? ");
                            } else if (isMultiSelectField && (operator.equals("=") || operator.equals("=="))) {
                                filterData.append(" IN (");
                                filterData.append(String.join(", ", Collections.nCopies(valueCount, "?")));
                                filterData.append(") ");
                            } else if (isMultiSelectField && operator.equals("!=")) {
                                filterData.append(" NOT IN (");
                                filterData.append(String.join(", ", Collections.nCopies(valueCount, "?")));
                                filterData.append(") ");
                            } else {
                                filterData.append(AdvancedReportsUtil.validateFilterOperator(operator));
                                filterData.append(" ? ");
                            }
                        }
                        filterData.append(" OR ");
                    }
                }
                // Removes this component's filters from the caller's JSON so a later call with the
                // same object does not apply them again.
                filters.remove(id);
            }

            // Columns unknown to inventoryData are skipped.
            for (Object column : selectedColumns) {
                if (inventoryData.containsKey(column)) {
                    InventoryProperties inventoryprops = inventoryData.get(column.toString());
                    // With functionName MAX, tableName T, column C and displayName Peak this
                    // renders MAX ( T.C ) as  "Peak"; plain columns are written by name alone.
                    if (inventoryprops.isFunction) {
                        columns.append(inventoryprops.functionName);
                        columns.append(" ( ");
                        columns.append(inventoryprops.tableName);
                        columns.append(".");
                        columns.append(column);
                        columns.append(" ) ");
                        columns.append("as ");
                        columns.append(" \"");
                        columns.append(inventoryprops.displayName);
                        columns.append("\"");
                    } else {
                        columns.append(column);
                    }
                    columns.append(", ");
                }
            }

            // columns still equals its initial single space only if no column was appended.
            if (columns.toString().equals(" ")) {
                emptyColData = true;
                return;
            }
            
            emptyColData = false;
            int length = columns.length();
            // drop the trailing ", "
            columns.replace(length - 2, length, "");
            // Example: columns " a, b", query "SELECT (?) FROM X" and sourceTable S give " (
            // SELECT  a, b FROM X ) as  S".
            finalQuery = new StringBuffer(query.replace("(?)", columns.toString()));
            finalQuery.insert(0, " ( ");
            finalQuery.append(" ) as  ");
            finalQuery.append(sourceTable);
        } else {
            finalQuery = new StringBuffer(sourceTable);
        }
    }
}
