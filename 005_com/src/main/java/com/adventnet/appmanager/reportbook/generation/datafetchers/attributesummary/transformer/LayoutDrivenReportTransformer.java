package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel.Column;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel.Layout;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel.Pivot;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel.RowAxisEntity;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel.SubColumn;
import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.reportbook.model.result.table.SubHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transforms the hierarchical ReportTree into a 2D ReportResult based on a declarative Layout.
 * Handles ROWSPAN for attribute columns, including nested cases like HOST -> RESOURCE -> PERIOD -> STAT and HOST -> RESOURCE -> STAT -> PERIOD.
 */
public class LayoutDrivenReportTransformer {

    // Constants to improve code maintainability and readability
    private static final String STAT_DIMENSION = "STAT";
    private static final String PERIOD_DIMENSION = "PERIOD";
    private static final String MISSING_DATA_PLACEHOLDER = "-";
    private static final String ATTRIBUTE_TYPE = "ATTRIBUTE";
    private static final String FIELD_TYPE = "FIELD";

    private static final int MB_TO_GB_DIVISOR = 1024;

    public ReportResult transform(ReportTransformationContext context) {
        Layout layout = context.getLayout();
        ReportTree tree = context.getTree();
        List<String> periods = context.getPeriods();
        List<String> stats = context.getStats();

        Pivot pivot = layout.getPivot();
        // Pivoted layouts are built separately
        if (pivot != null && pivot.isEnable()) {
            // Pivoted layouts ignore the row axes and the context map; rows come from the fixed
            // Oracle or MSSQL builders.
            return constructPivotedLayout(context, pivot);
        }

        // 1. Build the styled headers based on layout and context
        List<Header> headers = buildHeaders(layout, periods, stats);
        List<String> headerOrder = buildHeaderOrder(headers);

        // 2. Traverse the tree to build the flat data rows
        List<DataRow> rows = new ArrayList<>();
        List<RowAxisEntity> axes = layout.createRowAxisEntities();
        // Insertion order matters here. getNodeForLevel takes the last ReportNode it meets while
        // iterating, and that is the innermost resource node only because this map keeps insertion
        // order.
        Map<String, Object> context_map = new LinkedHashMap<>();
        // Periods must hold at least one entry, or get(0) throws. Cell builders read the current
        // period and stat from the keys PERIOD and STAT, while a DATA axis writes under its own
        // name. So these seeded values only change per row when the axis is named PERIOD or STAT.
        context_map.put(PERIOD_DIMENSION, context.getPeriods().get(0)); // Initialize with first period, will be updated dynamically
        if(context.hasStats()) {
            // Without stats the STAT key stays absent, so a fetchMetric call that passes no stat
            // returns the placeholder.
            context_map.put(STAT_DIMENSION, context.getStats().get(0)); // Initialize with first stat, will be updated dynamically
            // The "stats" list is read by addDynamicCellForAllStatsAllPeriods and exists only when
            // the context has stats.
            context_map.put("stats", context.getStats());
        }

        context_map.put("periods", context.getPeriods()); // Add periods for dynamic columns
        traverseRows(context, tree, axes, 0, context_map, rows);

        // If we have STAT data dimension, report attribute columns that have rowspans
        if (hasDataAxisOfType(axes, STAT_DIMENSION)) {
            // This only logs; the rows are not changed.
            validateAttributeRowSpans(rows, layout);
        }

        // 3. Assemble the final ReportResult
        ReportResult result = new ReportResult();
        result.setHeaders(headers);
        result.setHeaderOrder(headerOrder);
        result.setDataRows(rows);
        return result;
    }

    /**
     * Constructs a pivoted layout for Oracle or MSSQL based on the specified pivot type.
     * The ORACLE_DB_SIZE pivot type builds Oracle rows, any other type builds MSSQL rows.
     * @param context The ReportTransformationContext containing the report tree and layout.
     * @param pivot The Pivot configuration indicating the pivot type.
     * @return A ReportResult object containing the headers, header order, and data rows.
     */
    private ReportResult constructPivotedLayout(ReportTransformationContext context, Pivot pivot) {
        ReportResult result = new ReportResult();
        ReportTree tree = context.getTree();
        Layout layout  = context.getLayout();
        List<String> periods = context.getPeriods();
        List<String> stats = context.getStats();
        // These null checks apply only to the pivoted path.
        if (tree == null || layout == null || periods == null || stats == null) {
            throw new IllegalArgumentException("ReportTree, Layout, Periods, or Stats cannot be null");
        }
        List<Header> headers = buildHeaders(layout, periods, stats);
        List<String> headerOrder = buildHeaderOrder(headers);
        List<DataRow> rows = new ArrayList<>();

        // The comparison ignores case. Any other type, including null, builds MSSQL rows.
        if ("ORACLE_DB_SIZE".equalsIgnoreCase(pivot.getType())) {
            rows = buildOraclePivotRows(tree, periods);
        } else {
            rows = buildMSSQLPivotRows(tree, periods);
        }
        result.setHeaders(headers);
        result.setHeaderOrder(headerOrder);
        result.setDataRows(rows);
        return result;
    }

    /**
     * Builds rows for Oracle Pivot Table.
     *
     * @param tree    The report tree containing resource and attribute data.
     * @param periods The list of periods for which the data is required.
     * @return A list of DataRow objects representing the Oracle Pivot Table.
     *         Each row holds the period, the attributes 2403, 2449, 75584 and 75576, and finally 2403_LATEST_COLLECTED_TIME.
     *         All attribute values except 75576 are divided by 1024 (MB to GB).
     */
    private List<DataRow> buildOraclePivotRows(ReportTree tree, List<String> periods) {
        String[] oracleAttributeids = {"2403", "2449", "75584", "75576"};
        List<DataRow> rows = new ArrayList<>();

        for (ReportNode root : tree.getRoots()) {
            // Create a flag to track if we've already added the resource-specific columns for this root
            boolean firstResourceRow = true;

            for (String period : periods) {
                DataRow row = new DataRow();

                // Add resource-specific static columns only for the first row of this resource
                if (firstResourceRow) {
                    // Host cells are added only to the first row of a resource and span all its
                    // period rows. With 3 periods, the first row's cells get rowspan 3 and the
                    // next two rows have no host cells.
                    row.addCell("PK_D_HOST", DataCell.of(root.getProperties().get("PK_D_HOST"), periods.size()));
                    row.addCell("HOSTNAME", DataCell.of(root.getProperties().get("HOSTNAME"), periods.size()));
                    row.addCell("IPADDRESS", DataCell.of(root.getProperties().get("IPADDRESS"), periods.size()));
                    firstResourceRow = false;
                }

                // Always add the period for each row
                row.addCell("PERIOD", DataCell.of(period, 1));

                // Process each attribute for the current period
                for (String attrId : oracleAttributeids) {
                    // Determine if the attribute needs conversion to GB
                    boolean isConversionNeeded = !"75576".equals(attrId);

                    // Get the value for the current attribute and period
                    row.addCell(attrId, DataCell.of(getValueForAttribute(root, attrId, period, isConversionNeeded), 1));
                }
                // Handle the last collected time
                String latestCollectedTime = getLatestCollectedTime(root, "2403_LATEST_COLLECTED_TIME", period);
                row.addCell("2403_LATEST_COLLECTED_TIME", DataCell.of(latestCollectedTime, 1));

                // Add the completed row to our result
                rows.add(row);
            }
        }
        return rows;
    }

    private String getValueForAttribute(ReportNode node, String attribute, String period, boolean convertToGB) {
        String value = MISSING_DATA_PLACEHOLDER;

        if (node != null && node.getAttributeData() != null) {
            Double dVal = node.getAttributeData().get(node.getResourceId(), attribute, "LATEST_COLLECTED", period);
            // Negative values show as the placeholder, while zero is kept. With conversion, 2048
            // becomes "2.00".
            if (dVal != null && !(dVal < 0)) {
                dVal = convertToGB ? dVal / MB_TO_GB_DIVISOR : dVal;
                value = String.format("%.2f", dVal);
            }
        }

        return value;
    }

    private String getLatestCollectedTime(ReportNode node, String attribute, String period) {
        try {
            if (node == null || node.getAttributeData() == null) {
                return MISSING_DATA_PLACEHOLDER;
            }
            Object value = node.getAttributeData().get(node.getResourceId(), attribute, "LATEST_COLLECTED", period);
            // A null or String value falls back to the last date of the period's month.
            if (value == null || value instanceof String) {
                return AttributeDataFetcherHelper.getLastDateOfMonth(period);
            }
            // Any other type is cast to Double; a failing cast is caught below and yields the
            // placeholder.
            return AttributeDataFetcherHelper.formatTimeRange(((Double) value).longValue());
        } catch (Exception e) {
            e.printStackTrace();
            return MISSING_DATA_PLACEHOLDER;
        }
    }

    /**
     * Builds rows for MS SQL Pivot Table.
     *
     * @param tree    The report tree containing resource and attribute data.
     * @param periods The list of periods for which the data is required.
     * @return A list of DataRow objects representing the MS SQL Pivot Table.
     *         Each row holds the period, the allocated (3128 + 3129), used (3856 + 3130) and free (3858 + 3862) sizes
     *         summed over all child nodes and divided by 1024, the latest collected date of 3128, and the free percentage.
     */
    private List<DataRow> buildMSSQLPivotRows(ReportTree tree, List<String> periods) {
        List<DataRow> rows = new ArrayList<>();
        for (ReportNode root : tree.getRoots()) {
            // Create a flag to track if we've already added the resource-specific columns for this root
            boolean firstResourceRow = true;

            for (String period : periods) {
                DataRow row = new DataRow();
                // Add resource-specific static columns only for the first row of this resource
                if (firstResourceRow) {
                    row.addCell("PK_D_HOST", DataCell.of(root.getProperties().get("PK_D_HOST"), periods.size()));
                    row.addCell("HOSTNAME", DataCell.of(root.getProperties().get("HOSTNAME"), periods.size()));
                    row.addCell("IPADDRESS", DataCell.of(root.getProperties().get("IPADDRESS"), periods.size()));
                }
                // Add period for each row
                row.addCell("PERIOD", DataCell.of(period, 1));

                // Sizes are summed over all child nodes of the current resource.
                Map<Long, ReportNode> childNodes = root.getChildData();

                // Get allocated size (3128 + 3129) of all children
                double dTotalAvaialbleSize = calculateTotalAccrossChildNodes(childNodes, period, "3128", "3129", "LATEST_COLLECTED");

                // Get used size (3856 + 3130) of all children
                double dTotalUtilizedSize = calculateTotalAccrossChildNodes(childNodes, period, "3856", "3130", "LATEST_COLLECTED");

                // Get free size (3858 + 3862) of all children
                double dTotalFreeUtilizedSize = calculateTotalAccrossChildNodes(childNodes, period, "3858", "3862", "LATEST_COLLECTED");

                // Populate the formatted values (or "-" if not available)
                row.addCell("AVAILABLE", DataCell.of(dTotalAvaialbleSize < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", dTotalAvaialbleSize), 1));
                // A total of -1 means neither attribute had data in any child, while a real 0
                // prints "0.00".
                row.addCell("USED", DataCell.of(dTotalUtilizedSize < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", dTotalUtilizedSize), 1));
                row.addCell("FREE", DataCell.of(dTotalFreeUtilizedSize < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", dTotalFreeUtilizedSize), 1));
                row.addCell("COLLECTED_DATE", DataCell.of(getMaxCollectedTimeFromChildNodes(childNodes, period, "3128_LATEST_COLLECTED_TIME"), 1));

                // Calculate and set the percentages
                double freePercentage = -1;
                // Computed only for a positive allocated size; allocated 10.00 and free 2.50 give
                // 25.00. A missing free total (-1) gives a negative quotient, which also shows as
                // the placeholder.
                if (dTotalAvaialbleSize > 0) {
                    freePercentage = (dTotalFreeUtilizedSize / dTotalAvaialbleSize) * 100.00;
                }

                // Populate the formatted value (or "-" if not available)
                row.addCell("FREE_PER", DataCell.of(freePercentage < 0 ? MISSING_DATA_PLACEHOLDER : String.format("%.2f", freePercentage), 1));
                rows.add(row);
                // Cleared after the first row, so only that row carries the host cells.
                firstResourceRow = false;
            }
        }
        return rows;
    }

    private String getMaxCollectedTimeFromChildNodes(Map<Long, ReportNode> childNodes, String period, String attribute) {
        // Fallback used when there are no children or no child has a numeric collection time.
        String date = AttributeDataFetcherHelper.getLastDateOfMonth(period);
        if (childNodes == null || childNodes.isEmpty()) {
            return date;
        }
        long tempCollectionTime = -1;

        for (ReportNode childNode : childNodes.values()) {
            Object value = childNode.getAttributeData().get(childNode.getResourceId(), attribute, "LATEST_COLLECTED", period);
            if (value != null && value instanceof Number) {
                long collectionTime = ((Number) value).longValue();
                if (collectionTime > tempCollectionTime) {
                    tempCollectionTime = collectionTime;
                }
            }
        }
        // -1 is the "none found" sentinel.
        if (tempCollectionTime != -1) {
            date = AttributeDataFetcherHelper.formatTimeRange(tempCollectionTime);
        }
        return date;
    }

    private double calculateTotalAccrossChildNodes(Map<Long, ReportNode> childNodes, String period, String attr1, String attr2, String stat) {
        long value1 = sumMetricAcrossChildNodes(childNodes, period, attr1, stat);
        long value2 = sumMetricAcrossChildNodes(childNodes, period, attr2, stat);
        // Both sums at -1 means no data, while one missing sum counts as 0. For example, 2048 and
        // a missing value give 2048 / 1024 = 2.0.
        if (value1 == -1 && value2 == -1) {
            return -1;
        }
        long result = (value1 == -1 ? 0 : value1) + (value2 == -1 ? 0 : value2);
        return result / 1024.0;
    }

    private long sumMetricAcrossChildNodes(Map<Long, ReportNode> childNodes, String period, String attribute, String stat) {
        long totalValue = 0L;
        boolean hasValidValue = false;

        // No children means no data, not a zero total.
        if (childNodes == null || childNodes.isEmpty()) {
            return -1;
        }

        for (ReportNode childNode : childNodes.values()) {
            try {
                if (childNode != null && childNode.getAttributeData() != null) {
                    Object value = childNode.getAttributeData().get(childNode.getResourceId(), attribute, stat, period);

                    if (value != null) {
                        // Handle different data types
                        if (value instanceof Number) {
                            // longValue drops any fraction, so 1.9 adds 1.
                            totalValue += ((Number) value).longValue();
                            hasValidValue = true;
                        } else if (value instanceof String) {
                            // Try to parse string values that might be numeric
                            try {
                                // Numeric strings count as data; other strings are logged and
                                // skipped.
                                totalValue += Long.parseLong((String) value);
                                hasValidValue = true;
                            } catch (NumberFormatException e) {
                                // Non-numeric string, skip
                                AMLog.debug("Warning: Non-numeric value found for attribute " +
                                        attribute + ", period " + period + ", stat " + stat + ": " + value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure for one child is logged and that child is skipped, and the sum
                // continues with the rest.
                AMLog.debug("Error fetching metric for child node " + childNode.getResourceId() +
                        ", attribute: " + attribute + ", stat: " + stat + ", period: " + period +
                        ". Error: " + e.getMessage());
                // Continue to next child node instead of failing completely
            }
        }
        // -1 marks "no data" for calculateTotalAccrossChildNodes.
        return hasValidValue ? totalValue : -1; // -1 indicates no valid data found
    }

    private List<Header> buildHeaders(Layout layout, List<String> periods, List<String> stats) {
        List<Header> output = new ArrayList<>();
        for (Column col : layout.getColumns()) {
            // Handle dynamic attribute columns that repeat for each period
            if (ATTRIBUTE_TYPE.equals(col.getType()) && col.isDynamic()) {
                // A dynamic ATTRIBUTE column becomes one header per period, keyed column_period.
                // It is tested before sub-columns, so such a column never becomes a grouped
                // header.
                for (String period : periods) {
                    output.add(createDynamicAttributeHeader(col, period, stats));
                }
            }
            // Handle columns that have their own nested sub-columns
            else if (!col.getSubColumns().isEmpty()) {
                output.add(createGroupedColumnHeader(col, stats, periods));
            } else {
                // Handle simple, static top-level columns
                Header header = new Header();
                header.setKey(col.getKey());
                header.setLabel(col.getLabel());
                output.add(header);
            }
        }
        return output;
    }

    /**
     * Creates headers for dynamic attribute columns that repeat for each period
     */
    private Header createDynamicAttributeHeader(Column col, String period, List<String> stats) {
        Header header = new Header();
        String headerKey = col.getKey() + "_" + period;
        header.setKey(headerKey);
        header.setLabel(period);

        List<SubHeader> subHeaders = new ArrayList<>();

        // Handle sub-columns (static or dynamic)
        if (!col.getSubColumns().isEmpty()) {
            // Only the first sub-column is used. A dynamic one expands only when its type is STAT;
            // any other type leaves the sub-header list empty, and buildHeaderOrder then uses the
            // header key.
            SubColumn subColumn = col.getSubColumns().get(0);

            if (!subColumn.isDynamic()) {
                // Static sub-column
                SubHeader subHeader = new SubHeader();
                subHeader.setKey(headerKey + "_" + subColumn.getKey());
                subHeader.setLabel(subColumn.getLabel());
                subHeaders.add(subHeader);
            } else {
                // Dynamic sub-column based on type
                if (STAT_DIMENSION.equals(subColumn.getType())) {
                    for (String stat : stats) {
                        SubHeader subHeader = new SubHeader();
                        // For column A, period P1 and stats CUR and MAX, this gives A_P1_CUR and
                        // A_P1_MAX, the same keys addDynamicCellForAllStatsAllPeriods writes.
                        subHeader.setKey(headerKey + "_" + stat);
                        subHeader.setLabel(stat);
                        subHeaders.add(subHeader);
                    }
                }
            }
            // Set only when sub-columns exist. Otherwise the sub-headers stay unset and the
            // header's own key goes into the order.
            header.setSubHeaders(subHeaders);
        }
        return header;
    }

    /**
     * Creates headers for columns that have their own nested sub-columns.
     * Generates dynamic headers for both STAT and PERIOD dimensions within the column's sub-structure.
     */
    private Header createGroupedColumnHeader(Column col, List<String> stats, List<String> periods) {
        Header header = new Header();
        header.setKey(col.getKey());
        header.setLabel(col.getLabel());

        List<SubHeader> subHeaders = new ArrayList<>();
        for (SubColumn subCol : col.getSubColumns()) {
            if (subCol.isDynamic()) {
                // It's a dynamic sub-column. Let's determine what it repeats over.
                if (STAT_DIMENSION.equals(subCol.getKey())) {
                    // Here the sub-column key, not its type, decides STAT expansion, unlike
                    // createDynamicAttributeHeader.
                    for (String currentStat : stats) {
                        SubHeader subHeader = new SubHeader();
                        subHeader.setKey(col.getKey() + "_" + currentStat); // e.g., TRANSACTION_DETAILS_CURRENT
                        subHeader.setLabel(currentStat);
                        subHeaders.add(subHeader);
                    }
                } else { // Assumes PERIOD dimension
                    for (String period : periods) {
                        SubHeader subHeader = new SubHeader();
                        subHeader.setKey(col.getKey() + "_" + subCol.getKey()  + "_" + period); // e.g., TRANSACTION_DETAILS_ATTR_123_2025-06
                        subHeader.setLabel(period);
                        subHeaders.add(subHeader);
                    }
                }
            } else {
                // It's a non-dynamic sub-column, generate the header as usual.
                SubHeader subHeader = new SubHeader();
                subHeader.setKey(col.getKey() + "_" + subCol.getKey());
                subHeader.setLabel(subCol.getLabel());
                subHeaders.add(subHeader);
            }
        }
        header.setSubHeaders(subHeaders);
        return header;
    }


    private List<String> buildHeaderOrder(List<Header> headers) {
        List<String> order = new ArrayList<>();
        for (Header header : headers) {
            // Headers with sub-headers contribute only their sub-header keys. The order must use
            // the same keys as the cells in each DataRow.
            if (header.getSubHeaders() != null && !header.getSubHeaders().isEmpty()) {
                for (SubHeader subHeader : header.getSubHeaders()) {
                    order.add(subHeader.getKey());
                }
            } else {
                order.add(header.getKey());
            }
        }
        return order;
    }

    /**
     * Adds dynamic column keys for each period to the header order
     */
    private void addDynamicColumnKeys(List<String> order, String baseKey, List<String> periods) {
        for (String period : periods) {
            order.add(baseKey + "_" + period);
        }
    }

    private void addSubColumnKeys(List<String> order, Column col, List<String> statValues, List<String> periods) {
        for (SubColumn sc : col.getSubColumns()) {
            if (sc.isDynamic()) {
                // Add the correctly formatted dynamic keys
                if (STAT_DIMENSION.equals(sc.getKey())) {
                    // Uses the same key scheme as createGroupedColumnHeader.
                    for (String stat : statValues) {
                        order.add(col.getKey() + "_" + stat);
                    }
                } else { // Assumes PERIOD
                    for (String period : periods) {
                        order.add(col.getKey() + "_" + sc.getKey() + "_" + period);
                    }
                }
            } else {
                // For non-dynamic, the key is static
                order.add(col.getKey() + "_" + sc.getKey());
            }
        }
    }

    /**
     * Transforms the tree into a list of data rows by traversing the data axes.
     * When a resource axis is encountered, it iterates through its children and
     * then calls itself recursively to process the next axis in the list.
     *
     * @param context The report transformation context containing the report tree and layout.
     * @param tree The report tree containing hierarchical data.
     * @param axes The list of row axis entities defining the traversal order.
     * @param depth The current depth in the axes list.
     * @param ctx The current context mapping axis names to their values.
     * @param rows The list to which generated data rows will be added.
     * @return The total number of rows generated for the current subtree.
     */
    private int traverseRows(ReportTransformationContext context,
            ReportTree tree,
            List<RowAxisEntity> axes,
            int depth,
            Map<String, Object> ctx,
            List<DataRow> rows) {
        // Base case: When we have traversed all axes, we can now build the final data row.
        if (depth == axes.size()) {
            // One row is built per complete path of axis values. The returned 1 feeds the span
            // counts of the enclosing axes.
            rows.add(buildDataRow(context.getLayout(), tree, ctx, context.getPeriods()));
            return 1;
        }

        RowAxisEntity axis = axes.get(depth);
        String axisName = axis.getName();

        switch (axis.getType()) {
        case RESOURCE:
            return traverseResourceAxis(tree, axes, depth, ctx, rows, context, axisName);
        case DATA:
            return traverseDataAxis(axis, axes, depth, ctx, rows, context, tree);
        default:
            // Handle unknown axis types
            AMLog.debug("Warning: Unknown axis type encountered: " + axis.getType());
            // An unknown axis type contributes no rows for this subtree.
            return 0;
        }
    }

    /**
     * Handles a RESOURCE axis during traversal.
     */
    private int traverseResourceAxis(ReportTree tree,
            List<RowAxisEntity> axes,
            int depth,
            Map<String, Object> ctx,
            List<DataRow> rows,
            ReportTransformationContext context,
            String axisName) {
        // 1. Get the list of nodes to process for this axis.
        List<ReportNode> nodesToProcess = getNodeListForResourceAxis(tree, axes, depth, ctx);
        if (nodesToProcess == null || nodesToProcess.isEmpty()) {
            return 0;
        }

        int totalRowsGenerated = 0;

        // 2. Iterate through each node, recursing down the axis chain.
        for (ReportNode node : nodesToProcess) {
            ctx.put(axisName, node);
            // Captured before recursion so the span covers exactly the rows this node produced.
            // For example, a size of 4 and 3 generated rows means rows 4 to 6.
            int startRowIndex = rows.size();
            int rowsGeneratedForThisNode = traverseRows(context, tree, axes, depth + 1, ctx, rows);
            // 3. Apply row spans for this node's data based on type.
            if (rowsGeneratedForThisNode > 0) {
                // Runs after recursion, so inner axes have already spanned their own columns when
                // this axis spans its columns.
                applyResourceRowSpans(context.getLayout(), rows, startRowIndex, rowsGeneratedForThisNode, axisName, axes);
            }

            totalRowsGenerated += rowsGeneratedForThisNode;
            // Removing the node keeps it out of the context of later siblings. It also makes the
            // next put land at the end of the insertion order, which getNodeForLevel relies on.
            ctx.remove(axisName); // Backtrack
        }

        return totalRowsGenerated;
    }

    /**
     * Determines the list of nodes to iterate over for a RESOURCE axis.
     */
    private List<ReportNode> getNodeListForResourceAxis(ReportTree tree,
            List<RowAxisEntity> axes,
            int depth,
            Map<String, Object> ctx) {
        if (depth == 0) {
            // Roots are used only at depth 0. A RESOURCE axis placed after a leading DATA axis
            // finds no enclosing resource node and yields no rows.
            return tree.getRoots();
        } else {
            // DATA axes lying between two resource axes are skipped; the children come from the
            // node of the nearest enclosing RESOURCE axis.
            ReportNode parentNode = findParentResourceNode(axes, depth, ctx);
            if (parentNode != null && !parentNode.getChildData().isEmpty()) {
                return new ArrayList<>(parentNode.getChildData().values());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Finds the correct parent node for fetching children based on the hierarchy.
     */
    private ReportNode findParentResourceNode(List<RowAxisEntity> axes, int currentDepth, Map<String, Object> ctx) {
        for (int i = currentDepth - 1; i >= 0; i--) {
            RowAxisEntity axis = axes.get(i);
            if (axis.getType() == RowAxisEntity.Type.RESOURCE) {
                Object value = ctx.get(axis.getName());
                if (value instanceof ReportNode) {
                    return (ReportNode) value;
                }
            }
        }
        return null;
    }

    /**
     * Applies row spans for a RESOURCE axis using the helper methods.
     */
    private void applyResourceRowSpans(Layout layout,
            List<DataRow> rows,
            int startRowIndex,
            int rowCount,
            String axisName,
            List<RowAxisEntity> axes) {
        for (Column col : layout.getColumns()) {
            if (shouldSpanColumnForResourceAxis(col, axisName)) {
                // Use specialized handling for attribute columns
                if (ATTRIBUTE_TYPE.equals(col.getType())) {
                    // Attribute columns also depend on STAT and PERIOD axes; other matching
                    // columns are spanned over all rows of the node.
                    applyResourceAttributeRowSpans(col, rows, startRowIndex, rowCount, axisName, axes);
                } else {
                    applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
                }
            }
        }
    }

    /**
     * Determines if a column should be row-spanned based on resource axis.
     */
    private boolean shouldSpanColumnForResourceAxis(Column col, String axisName) {
        // Rule 1: Axis columns always get spanned if they match the current resource axis
        if (col.isAxis() && col.getKey().equals(axisName)) {
            return true;
        }

        // Rule 2: FIELD columns with resource axis level
        if (FIELD_TYPE.equals(col.getType()) &&
                col.getLevel() != null &&
                col.getLevel().equals(axisName)) {
            return true;
        }

        // Rule 3: ATTRIBUTE columns at resource level
        if (ATTRIBUTE_TYPE.equals(col.getType()) &&
                col.getLevel() != null &&
                col.getLevel().equals(axisName)) {

            return true;
        }

        return false;
    }

    /**
     * Applies row span logic specifically for attribute columns when handling resource axis.
     * Handles deeper nesting of STAT and PERIOD axes.
     */
    private void applyResourceAttributeRowSpans(Column col,
            List<DataRow> rows,
            int startRowIndex,
            int rowCount,
            String axisName,
            List<RowAxisEntity> axes) {

        // This default applies when the column's level differs from this axis, for example an axis
        // ATTRIBUTE column matched by its key. The column is spanned only if the layout has no
        // STAT or PERIOD axis at all.
        boolean shouldApplyRowSpan = !hasDataAxisOfType(axes, STAT_DIMENSION) && !hasDataAxisOfType(axes, PERIOD_DIMENSION); // Default: apply rowspan if no STAT/PERIOD axes

        if (col.getLevel() != null && col.getLevel().equals(axisName)) {
            // Check if there are STAT or PERIOD axes deeper in the hierarchy than this resource
            boolean hasStatAxisAfter = hasDataAxisOfTypeAfter(axes, STAT_DIMENSION, axisName);
            boolean hasPeriodAxisAfter = hasDataAxisOfTypeAfter(axes, PERIOD_DIMENSION, axisName);

            // If there are STAT or PERIOD axes deeper, don't apply rowspan for this resource's attributes
            shouldApplyRowSpan = !hasStatAxisAfter && !hasPeriodAxisAfter;
        }

        if (shouldApplyRowSpan) {
            applyAttributeRowSpans(col, rows, startRowIndex, rowCount);
        }
    }

    /**
     * Handles a DATA axis during traversal.
     */
    private int traverseDataAxis(RowAxisEntity axis,
            List<RowAxisEntity> axes,
            int depth,
            Map<String, Object> ctx,
            List<DataRow> rows,
            ReportTransformationContext context,
            ReportTree tree) {
        // 1. Get the list of values to iterate over (e.g., STAT or PERIOD).
        String dimension = axis.getDimension();
        String axisName = axis.getName(); // Get the name here
        List<String> valuesToTraverse = getValuesForDimension(dimension, context);
        // A null or empty value list, for example no stats with a STAT axis, makes the whole
        // subtree produce zero rows. The enclosing node then gets no row and no span.
        if (valuesToTraverse == null || valuesToTraverse.isEmpty()) {
            return 0;
        }

        int totalRowsGenerated = 0;

        // 2. Iterate through each value, recursing down the axis chain.
        for (String value : valuesToTraverse) {
            // The value is overwritten on each pass and removed only after the loop. Every row
            // below sees the current value under the axis name.
            ctx.put(axisName, value);
            int startRowIndex = rows.size();
            int rowsGeneratedForThisValue = traverseRows(context, tree, axes, depth + 1, ctx, rows);

            // 3. Apply row spans for this value's data based on type.
            if (rowsGeneratedForThisValue > 0) {
                applyDataAxisRowSpans(axis, rows, startRowIndex, rowsGeneratedForThisValue, context.getLayout(), axes);
            }

            totalRowsGenerated += rowsGeneratedForThisValue;
        }

        ctx.remove(axisName);
        return totalRowsGenerated;
    }

    /**
     * Determines the list of values to iterate over for a DATA axis.
     */
    private List<String> getValuesForDimension(String dimension, ReportTransformationContext context) {
        if (STAT_DIMENSION.equals(dimension)) {
            return context.getStats();
        } else if (PERIOD_DIMENSION.equals(dimension)) {
            return context.getPeriods();
        } else {
            // Log a warning for unknown dimensions
            AMLog.debug("Warning: Unknown data dimension: " + dimension);
            // Only STAT and PERIOD have values. Any other dimension yields an empty list and
            // therefore no rows.
            return Collections.emptyList();
        }
    }

    /**
     * Applies row spans for a DATA axis using the helper methods.
     */
    private void applyDataAxisRowSpans(RowAxisEntity axis,
            List<DataRow> rows,
            int startRowIndex,
            int rowCount,
            Layout layout,
            List<RowAxisEntity> allAxes) {
        String axisName = axis.getName();
        String dimension = axis.getDimension();
        boolean isStatAxis = STAT_DIMENSION.equals(dimension);
        boolean isPeriodAxis = PERIOD_DIMENSION.equals(dimension);

        // Attribute columns are never spanned over a STAT or PERIOD axis, since each of those rows
        // holds a different value. Non-attribute columns matched by the rules are spanned over
        // every row of the value.
        for (Column col : layout.getColumns()) {
            if (shouldSpanColumnForDataAxis(col, axisName)) {
                // Use specialized handling for attribute columns
                if (ATTRIBUTE_TYPE.equals(col.getType())) {
                    // Only apply row spans for attribute columns if this is neither a STAT nor a PERIOD axis
                    if (!isStatAxis && !isPeriodAxis) {
                        // For other axis types, do the normal check for STAT/PERIOD axes
                        if (!hasStatOrPeriodAxis(allAxes, axis)) {
                            applyAttributeRowSpans(col, rows, startRowIndex, rowCount);
                        }
                    }
                    // If it's a STAT or PERIOD axis, we skip row spans for all attribute columns (per STAT/PERIOD, values are different)
                } else {
                    applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
                }
            }
        }
    }

    /**
     * Determines if a column should be row-spanned based on data axis.
     */
    private boolean shouldSpanColumnForDataAxis(Column col, String axisName) {
        // Rule 1: Axis columns always get spanned if they match the current data axis
        if (col.isAxis() && col.getKey().equals(axisName)) {
            return true;
        }
        // Rule 2: FIELD columns with no level
        if (FIELD_TYPE.equals(col.getType()) &&
                col.getLevel() == null &&
                col.getKey().equals(axisName)) {
            return true;
        }
        return false;
    }

    /**
     * Checks for STAT or PERIOD axes other than the given current axis.
     */
    private boolean hasStatOrPeriodAxis(List<RowAxisEntity> axes, RowAxisEntity currentAxis) {
        for (RowAxisEntity axis : axes) {
            // Compared by reference, so only this exact axis object is excluded.
            if (axis != currentAxis && axis.getType() == RowAxisEntity.Type.DATA &&
                    (STAT_DIMENSION.equals(axis.getDimension()) || PERIOD_DIMENSION.equals(axis.getDimension()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies row span logic specifically for attribute columns.
     * This method handles both attribute columns with and without subcolumns.
     */
    private void applyAttributeRowSpans(Column col, List<DataRow> rows, int startRowIndex, int rowCount) {
        if(!col.getSubColumns().isEmpty()) {
            // Handle attribute columns with sub-columns - apply row span to each cell
            for (SubColumn sc : col.getSubColumns()) {
                // Matches the key of static sub-column cells (column key, underscore, sub-column
                // key). Dynamic sub-column cells use other keys, so applyRowSpan finds no cell for
                // them.
                String subCellKey = col.getKey() + "_" + sc.getKey();
                applyRowSpan(rows, startRowIndex, rowCount, subCellKey);
            }
        } else {
            // Handle attribute columns without sub-columns
            applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
        }
    }

    /**
     * Builds the final DataRow by populating all cells based on the current
     * context and layout definition. This is called once all axes for
     * a specific row path have been traversed.
     *
     * @param layout The layout defining the columns.
     * @param tree The report tree.
     * @param ctx The current context, containing the specific node and stat/period for this row.
     * @param periods The list of all periods in the report.
     * @return The fully populated DataRow object.
     */
    private DataRow buildDataRow(Layout layout, ReportTree tree, Map<String, Object> ctx, List<String> periods) {
        DataRow row = new DataRow();
        for (Column col : layout.getColumns()) {
            // Handle columns based on their type with a more structured approach
            if (col.isAxis()) {
                // isAxis is checked before the type, so an axis-flagged FIELD or ATTRIBUTE column
                // is filled from the context and not from node data.
                processAxisColumn(row, col, ctx);
            } else if (FIELD_TYPE.equals(col.getType())) {
                processFieldColumn(row, col, ctx);
            } else if (ATTRIBUTE_TYPE.equals(col.getType())) {
                processAttributeColumn(row, col, tree, ctx, periods, layout);
            } else {
                processFallbackColumn(row, col, ctx);
            }
        }

        return row;
    }

    /**
     * Processes ATTRIBUTE type columns.
     */
    private void processAttributeColumn(DataRow row, Column col, ReportTree tree,
            Map<String, Object> ctx, List<String> periods, Layout layout) {
        if(!col.getSubColumns().isEmpty()) {
            processAttributeWithSubColumns(row, col, tree, ctx, periods);
        } else {
            processAttributeWithoutSubColumns(row, col, tree, ctx, layout);
        }
    }

    /**
     * Fallback processing for unknown column types.
     */
    private void processFallbackColumn(DataRow row, Column col, Map<String, Object> ctx) {
        // Fallback for any other column types - likely static values
        Object raw = ctx.get(col.getKey()); // Usually a static label like "LINE CHART"
        if (raw == null && col.getLevel() != null) {
            // If the key is not in context, try to get it from a ReportNode's properties.
            ReportNode node = (ReportNode) ctx.get(col.getLevel());
            // The same cast applies as for FIELD columns: the level must name a RESOURCE axis.
            if (node != null) {
                raw = node.getProperties().get(col.getKey());
            }
        }
        row.addCell(col.getKey(), DataCell.of(raw != null ? raw : MISSING_DATA_PLACEHOLDER, 1));
        // Logged at info level for every row built, once per fallback column.
        AMLog.info("Warning: Column with key '" + col.getKey() + "' and type '" + col.getType() +
                "' was handled by fallback logic in buildDataRow. Consider defining it explicitly as AXIS, FIELD, or ATTRIBUTE.");

    }

    /**
     * Processes FIELD type columns (static values or properties from nodes).
     */
    private void processFieldColumn(DataRow row, Column col, Map<String, Object> ctx) {
        String key = col.getKey();
        // Column with level: e.g. "hostName", "ipAddress", etc.
        if (col.getLevel() != null) {
            processFieldColumnWithLevel(row, col, ctx, key);
        } else {
            // Field without level - look directly in context for the value (e.g., "Line Chart Description")
            Object raw = ctx.get(key);
            row.addCell(key, DataCell.of(raw != null ? raw : MISSING_DATA_PLACEHOLDER, 1));
        }

    }

    /**
     * Processes FIELD columns that have a level.
     */
    private void processFieldColumnWithLevel(DataRow row, Column col, Map<String, Object> ctx, String key) {
        // The level must name a RESOURCE axis. The context value is cast to ReportNode, and a DATA
        // axis entry, which is a String, would throw ClassCastException.
        ReportNode node = (ReportNode) ctx.get(col.getLevel());
        if (node != null) {
            Object raw = node.getProperties().get(key);// Get property directly from node
            row.addCell(key, DataCell.of(raw != null ? raw : MISSING_DATA_PLACEHOLDER, 1));
        } else {
            row.addCell(key, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
        }

    }

    /**
     * Processes ATTRIBUTE type columns with sub-columns.
     * Handles both static and dynamic period, stat, and attribute columns for current period.
     *
     * @param row The DataRow to which cells will be added.
     * @param col The column definition containing sub-columns.
     * @param tree The report tree containing hierarchical data.
     * @param ctx The current context mapping axis names to their values.
     * @param periods The list of all available periods in the report.
     *
     */
    private void processAttributeWithSubColumns(DataRow row, Column col, ReportTree tree,
            Map<String, Object> ctx, List<String> periods) {
        // Get the current period from context
        String currentPeriod = (String) ctx.get(PERIOD_DIMENSION);
        // Check if this is an attribute column that should be dynamic across all periods
        boolean isDynamicColumn = col.isDynamic();

        for (SubColumn sc : col.getSubColumns()) {
            if (sc.isDynamic()) {
                processAttributeDynamicSubColumn(row, col, sc, tree, ctx, periods, currentPeriod, isDynamicColumn);
            } else {
                processAttributeStaticSubColumn(row, col, sc, tree, ctx, currentPeriod);
            }
        }
    }

    /**
     * Processes dynamic sub-columns within an attribute column.
     * Handles the case where the main column is dynamic (repeats across periods),
     * including sub-columns that are dynamic across stats.
     */
    private void processAttributeDynamicSubColumn(DataRow row, Column col, SubColumn sc, ReportTree tree,
            Map<String, Object> ctx, List<String> periods,
            String currentPeriod, boolean isDynamicColumn) {
        // Branches are tried in order. A dynamic column with a STAT-typed sub-column and at least
        // one period gets one cell per period and stat; sc.getType() must then be non-null. The
        // last branch is reached when the column is not dynamic, or is dynamic without a current
        // period, and periods must then be non-null. A column that is not dynamic and whose
        // sub-column key is STAT gets the cell of the current stat instead.
        if (isDynamicColumn && periods != null && !periods.isEmpty() && sc.getType().equals(STAT_DIMENSION)) {
            addDynamicCellForAllStatsAllPeriods(row, tree, ctx, periods, col, sc);
        } else if (isDynamicColumn && currentPeriod != null) {
            addDynamicCellForCurrentPeriod(row, col, sc, tree, ctx, currentPeriod);
        } else if (!isDynamicColumn && STAT_DIMENSION.equals(sc.getKey())) {
            processDynamicStatSubColumn(row, col, tree, ctx, currentPeriod);
        } else {
            // sc.isDynamic() == true
            addDynamicCellsForAllPeriods(row, col, sc, tree, ctx, periods);
        }
    }

    private void addDynamicCellForAllStatsAllPeriods(DataRow row, ReportTree tree, Map<String, Object> ctx,
            List<String> periods, Column col, SubColumn subColumn) {
        // Present only when the context has stats; without it, the loop below dereferences null.
        List<String> stats = (List<String>) ctx.get("stats");
        String columnKey = col.getKey();

        for (String currentPeriod : periods) {
            for (String stat : stats) {
                // The key is column, period, stat. With 2 periods and 3 stats this adds 6 cells,
                // matching the sub-header keys built in createDynamicAttributeHeader.
                String key = columnKey + "_" + currentPeriod + "_" + stat;
                Object val = fetchMetric(tree, ctx, columnKey, stat, currentPeriod, col.getLevel());
                row.addCell(key, DataCell.of(val, 1));
            }
        }
    }

    /**
     * Processes a dynamic STAT sub-column at the current period level.
     */
    private void processDynamicStatSubColumn(DataRow row, Column col, ReportTree tree,
            Map<String, Object> ctx, String currentPeriod) {
        // For dynamic STAT columns, only create the cell for the current stat in context
        String currentStat = (String) ctx.get(STAT_DIMENSION);
        // Without a current stat, the cell is keyed column_STAT and holds the placeholder.
        if (currentStat != null) {
            // Key format: [attribute_key]_[current_stat]
            // Example: "ATTR-12345_CURRENT", "ATTR-67890_MINIMUM"
            String key = col.getKey() + "_" + currentStat;
            Object val = fetchMetric(tree, ctx, col.getKey(), currentStat, currentPeriod, col.getLevel());
            row.addCell(key, DataCell.of(val, 1));
        } else {
            row.addCell(col.getKey() + "_STAT", DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
        }
    }

    /**
     * Adds a dynamic cell for the current period only.
     */
    private void addDynamicCellForCurrentPeriod(DataRow row, Column col, SubColumn sc, ReportTree tree,
            Map<String, Object> ctx, String currentPeriod) {
        // The key is the column key, an underscore and the period, matching the header key.
        String key = col.getKey() + "_" + currentPeriod;
        Object val = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), currentPeriod, col.getLevel());
        row.addCell(key, DataCell.of(val, 1));
    }

    /**
     * Adds dynamic cells for all periods (fallback behavior).
     */
    private void addDynamicCellsForAllPeriods(DataRow row, Column col, SubColumn sc, ReportTree tree,
            Map<String, Object> ctx, List<String> periods) {
        for (String period : periods) {
            // Matches the period sub-header keys built in createGroupedColumnHeader.
            String key = col.getKey() + "_" + sc.getKey() + "_" + period;
            Object val = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), period, col.getLevel());
            row.addCell(key, DataCell.of(val, 1));
        }
    }

    /**
     * Processes a static sub-column within an attribute column.
     */
    private void processAttributeStaticSubColumn(DataRow row, Column col, SubColumn sc, ReportTree tree,
            Map<String, Object> ctx, String currentPeriod) {
        // A dynamic column gets one cell per period, keyed like its per-period sub-headers
        if (col.isDynamic()) {
            List<String> allPeriods = (List<String>) ctx.get("periods");
            if (allPeriods != null) {
                for (String p : allPeriods) {
                    Object pVal = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), p, col.getLevel());
                    row.addCell(col.getKey() + "_" + p + "_" + sc.getKey(), DataCell.of(pVal, 1));
                }
            }
            return;
        }
        // For static sub-columns within other attribute columns, use the current period
        String key = col.getKey() + "_" + sc.getKey();
        // The sub-column (sc.getKey()) is static regardless of whether the main column is dynamic
        Object val = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), currentPeriod, col.getLevel());
        // Static sub-columns use the current period from the context. This is the first period
        // unless a PERIOD axis sets it.
        row.addCell(key, DataCell.of(val, 1));
    }

    /**
     * Processes ATTRIBUTE type columns without sub-columns.
     * Handles dynamic attribute columns separately from static ones.
     */
    private void processAttributeWithoutSubColumns(DataRow row, Column col, ReportTree tree,
            Map<String, Object> ctx, Layout layout) {
        String stat = (String) ctx.get(STAT_DIMENSION);
        String period = (String) ctx.get(PERIOD_DIMENSION);

        if (col.isDynamic()) {
            processDynamicAttributeColumn(row, col, tree, ctx, period, stat);
        } else {
            processStaticAttributeColumn(row, col, tree, ctx, period, stat, layout);
        }
    }

    /**
     * Processes dynamic attribute columns that repeat across all periods.
     */
    private void processDynamicAttributeColumn(DataRow row, Column col, ReportTree tree,
            Map<String, Object> ctx, String period, String stat) {
        // For dynamic attribute columns, create a cell for each period
        List<String> allPeriods = (List<String>) ctx.get("periods"); // Get all periods
        if (allPeriods != null) {
            for (String p : allPeriods) {
                // Matches the header keys of createDynamicAttributeHeader for a column without
                // sub-columns. That header has no sub-headers, so its own key enters the order.
                String key = col.getKey() + "_" + p;
                Object val = fetchMetric(tree, ctx, col.getKey(), stat, p, col.getLevel());
                row.addCell(key, DataCell.of(val, 1));
            }
        }
    }

    /**
     * Processes static attribute columns.
     */
    private void processStaticAttributeColumn(DataRow row, Column col, ReportTree tree,
            Map<String, Object> ctx, String period, String stat, Layout layout) {
        if (stat != null)  {
            Object val = fetchMetric(tree, ctx, col.getKey(), stat, period, col.getLevel());
            // Collected time values are formatted as a time range
            if (col.getKey() != null && col.getKey().endsWith(AttributeSummaryQueryBuilder.StatType.LATEST_COLLECTED_TIME.name()) && !(val instanceof String)) {
                // Missing values come back as the "-" String and pass through unchanged. Any other
                // value is cast to Double and formatted as a time range.
                val = AttributeDataFetcherHelper.formatTimeRange(((Double) val).longValue());
            }
            row.addCell(col.getKey(), DataCell.of(val, 1));
        } else {
            addCellWithDefaultStat(row, col, tree, ctx, period, layout);
        }
    }

    private void addCellWithDefaultStat(DataRow row, Column col, ReportTree tree, Map<String, Object> ctx, String period, Layout layout) {
        Object val = null;
        // fetchMetric returns the placeholder instead of null when data is missing, so the loop
        // stops at the first stat of the layout with data. An empty stat list leaves the cell value
        // null.
        for(String defaultStat : layout.getStatValues()) {
            val = fetchMetric(tree, ctx, col.getKey(), defaultStat, period, col.getLevel());
            if(val != null && !MISSING_DATA_PLACEHOLDER.equals(val))
                break;
        }
        row.addCell(col.getKey(), DataCell.of(val, 1));
    }

    /**
     * Retrieves the intersecting metric from the tree based on the current context.
     * The optional 'level' parameter explicitly controls the data lookup.
     *
     * @param tree The source report tree.
     * @param ctx The current traversal context (e.g., current host, stat, period).
     * @param attribute The attribute to fetch.
     * @param stat The statistic to fetch (can be null if it's in the context).
     * @param period The time period to fetch (can be null if it's in the context).
     * @param specificLevel The specific context key from which to get the ReportNode (e.g., "host"). If null, it will search the context automatically.
     * @return The metric value or a placeholder if not found.
     */
    private Object fetchMetric(ReportTree tree, Map<String, Object> ctx, String attribute, String stat, String period, String specificLevel) {
        if(attribute == null) {
            return MISSING_DATA_PLACEHOLDER;
        }
        // Default to the context value if stat/period are not explicitly provided.
        stat = ensureStatValue(stat, ctx);
        // An explicit stat wins over the context. With no stat from either source the placeholder
        // is returned.
        if (stat == null) {
            return MISSING_DATA_PLACEHOLDER;
        }
        // A period missing from both the argument and the context stays null and is passed to the
        // lookup.
        period = ensurePeriodValue(period, ctx);
        // --- Logic to get the correct target ReportNode ---
        ReportNode node = getNodeForMetric(ctx, specificLevel);
        if (node == null)  {
            return MISSING_DATA_PLACEHOLDER;
        }

        return getMetricFromDataMatrix(node, attribute, stat, period);
    }

    private String ensureStatValue(String stat, Map<String, Object> ctx) {
        if (stat == null) {
            stat = (String) ctx.get(STAT_DIMENSION);
        }
        return stat;
    }

    private String ensurePeriodValue(String period, Map<String, Object> ctx) {
        if (period == null) {
            period = (String) ctx.get(PERIOD_DIMENSION);
        }
        return period;
    }

    private ReportNode getNodeForMetric(Map<String, Object> ctx, String level) {
        if(level != null) {
            // With a level, the node comes only from that context entry and must be a ReportNode.
            // Without one, the innermost resource node is used.
            return (ReportNode) ctx.get(level);
        }
        return getNodeForLevel(ctx);
    }

    private Object getMetricFromDataMatrix(ReportNode node, String attribute, String stat, String period) {
        try {
            Object value = node.getAttributeData().get(node.getResourceId(), attribute, stat, period);
            // A null from the matrix and any exception both become the placeholder.
            return value != null ? value : MISSING_DATA_PLACEHOLDER;
        } catch (Exception e) {
            AMLog.debug("Error fetching metric: " + e.getMessage());
            AMLog.debug("Resource: " + node.getResourceId() +
                    ", Attribute: " + attribute +
                    ", Stat: " + stat +
                    ", Period: " + period);
            return MISSING_DATA_PLACEHOLDER;
        }
    }

    private Object fetchMetric(ReportTree tree, Map<String, Object> ctx, String attribute, String stat, String period) {
        return fetchMetric(tree, ctx, attribute, stat, period, null);
    }

    private ReportNode getNodeForLevel(Map<String, Object> ctx) {
        // Logic for OTHER lookups when level is unknown.
        // This is a fallback and may be less reliable. It looks for the deepest ReportNode in the context.
        ReportNode deepestNode = null;
        // Returns the last ReportNode in insertion order. The context is a LinkedHashMap, and each
        // resource axis removes its entry on backtrack and puts it back for the next node. So the
        // last node found belongs to the innermost resource axis that is currently active.
        for (Map.Entry<String, Object> entry : ctx.entrySet()) {
            if (entry.getValue() instanceof ReportNode) {
                deepestNode = (ReportNode) entry.getValue();
            }
        }
        return deepestNode;
    }


    private void processAxisColumn(DataRow row, Column col, Map<String, Object> ctx) {
        String key = col.getKey();
        // For a column named after a RESOURCE axis, the context value is the ReportNode itself,
        // and that object becomes the cell value.
        Object axisValue = ctx.get(key);
        if (axisValue != null) {
            row.addCell(key, DataCell.of(axisValue, 1));
        } else {
            row.addCell(key, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
            AMLog.debug("Warning: AXIS column with key '" + key + "' did not find a corresponding value in the context.");
        }
    }

    /**
        * Applies row span to cells starting from startRowIndex for a specific consistent cell key.
        * The cell in the first row gets the rowspan; the cells in the following rows are skipped.
        * Rows without a cell for the key are left untouched.
        *
        * @param rows The list of DataRow objects.
        * @param startRowIndex The index where consistent data begins for this cellKey.
        * @param rowSpan The number of rows this cell should span.
        * @param cellKey The unique key of the cell to apply rowSpan to.
        */
        private void applyRowSpan(List<DataRow> rows, int startRowIndex, int rowSpan, String cellKey) {
            // A span of 0 or 1 changes nothing, and the loop stops at the end of the list. With
            // start 4 and span 3, the cell in row 4 gets rowspan 3 and the cells in rows 5 and 6
            // are marked skipped.
            if (rowSpan <= 1 || startRowIndex >= rows.size()) {
                return; // Nothing to span or start index is outside bounds
            }

            // Iterate through the rows to be spanned.
            for (int i = 0; i < rowSpan && (startRowIndex + i) < rows.size(); i++) {
                DataRow currentRow = rows.get(startRowIndex + i);
                DataCell cell = currentRow.getCell(cellKey);

                // Rows without a cell for this key are left as they are. This covers dynamic
                // sub-column cells, whose keys differ from column_subcolumn.
                if (cell != null) {
                    if (i == 0) {
                        // This is the first cell to be processed. It defines the span.
                        // It should be rendered and should have the rowspan applied.
                        cell.setRowSpan(rowSpan);
                        cell.setSkip(false);
                    } else {
                        // This is a subsequent cell that is part of the span.
                        // It should be hidden.
                        cell.setSkip(true);
                    }
                }
            }
        }

    /**
     * Simplified helper to check for a DATA axis with a specific dimension.
     */
    private boolean hasDataAxisOfType(List<RowAxisEntity> axes, String dimensionType) {
        for (RowAxisEntity axis : axes) {
            if (axis.getType() == RowAxisEntity.Type.DATA && dimensionType.equals(axis.getDimension())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for a DATA axis of a certain type that appears AFTER a specific named axis.
     *
     * @param axes The full list of axes.
     * @param dimensionType The dimension type to check for (e.g., STAT, PERIOD).
     * @param afterAxisName The name of the axis to start searching after.
     * @return true if a matching axis is found later in the list, false otherwise.
     */
    private boolean hasDataAxisOfTypeAfter(List<RowAxisEntity> axes, String dimensionType, String afterAxisName) {
        boolean foundNamedAxis = false;
        for (RowAxisEntity axis : axes) {
            if (foundNamedAxis) {
                if (axis.getType() == RowAxisEntity.Type.DATA && dimensionType.equals(axis.getDimension())) {
                    return true; // Found our target axis after the reference point
                }
            } else if (axis.getName().equals(afterAxisName)) {
                foundNamedAxis = true; // We found our reference point, start searching from next iteration
            }
        }
        return false;
    }

    /**
     * Logs attribute columns that have row spans when STAT data dimension is present.
     * This is a safety net to catch any missed cases.
     */
    private void validateAttributeRowSpans(List<DataRow> rows, Layout layout) {
        AMLog.info("== Validating attribute row spans ==");
        List<String> attributeColumnKeys = getAllAttributeColumnKeys(layout);
        for (String key : attributeColumnKeys) {
            validateAttributeColumnRowSpans(rows, key);
        }
        AMLog.info("== Validation complete ==");

    }

    /**
     * Extracts all attribute column keys from the layout.
     */
    private List<String> getAllAttributeColumnKeys(Layout layout) {
        List<String> attributeColumnKeys = new ArrayList<>();
        for (Column col : layout.getColumns()) {
            if (ATTRIBUTE_TYPE.equals(col.getType())) {
                // Handle attribute columns without sub-columns
                if (col.getSubColumns().isEmpty()) {
                    attributeColumnKeys.add(col.getKey());
                } else {
                    // Handle attribute columns with sub-columns
                    for (SubColumn sc : col.getSubColumns()) {
                        // Uses the same column_subcolumn keys that applyAttributeRowSpans spans.
                        attributeColumnKeys.add(col.getKey() + "_" + sc.getKey());
                    }
                }
            }
        }
        return attributeColumnKeys;
    }

    /**
     * Validates row spans for a specific attribute column.
     */
    private void validateAttributeColumnRowSpans(List<DataRow> rows, String columnKey) {
        AMLog.debug("Checking attribute column: " + columnKey);
        int rowsWithSpans = 0;
        for (DataRow row : rows) {
            DataCell cell = row.getCell(columnKey);
            // Only reports: a span above 1 on an attribute column is logged and nothing is
            // changed.
            if (cell != null && cell.getRowSpan() > 1) {
                rowsWithSpans++;
                AMLog.info("  WARNING: Found row span of " + cell.getRowSpan() + " for attribute column " + columnKey);
            }
        }

        if (rowsWithSpans == 0) {
            AMLog.info("  OK: No row spans found for " + columnKey);
        }
    }
}
