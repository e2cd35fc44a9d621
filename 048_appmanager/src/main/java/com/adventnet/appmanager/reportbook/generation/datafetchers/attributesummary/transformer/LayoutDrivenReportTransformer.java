package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;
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
 * A universal engine to transform hierarchical data into a layout-driven table.
 * Resource axes walk the node hierarchy, data axes walk the STAT and PERIOD values,
 * and row spans are applied to the generated rows based on which axes are present.
 */
public class LayoutDrivenReportTransformer {

	private static final String STAT_DIMENSION = "STAT";
	private static final String PERIOD_DIMENSION = "PERIOD";
    private static final String MISSING_DATA_PLACEHOLDER = "-";
    private static final String ATTRIBUTE_TYPE = "ATTRIBUTE";
    private static final String FIELD_TYPE = "FIELD";

    /**
     * Main transformation method that converts hierarchical data into a layout-driven table.
     */
    public ReportResult transform(ReportTransformationContext context) {
        LayoutModel.Layout layout = context.getLayout();
        ReportTree tree = context.getTree();
        // The periods list must not be empty, since the PERIOD default reads element 0 and
        // List.get throws IndexOutOfBoundsException on an empty list. Stats may be empty; then no
        // STAT default is set.
        List<String> periods = context.getPeriods();
        List<String> stats = context.getStats();

        List<Header> headers = buildHeaders(layout, periods,stats);
        List<String> headerOrder = buildHeaderOrder(layout, periods,stats);
        List<DataRow> rows = new ArrayList<>();
        List<LayoutModel.RowAxisEntity> axes = layout.createRowAxisEntities();

        // Initialize the context map with default selected values from the context
        Map<String, Object> contextMap = new LinkedHashMap<>();
        
        // Initialize PERIOD with the first period from context
        contextMap.put(PERIOD_DIMENSION, context.getPeriods().get(0));
        
        // Initialize STAT with the first stat from context (if available)
        if (context.hasStats()) {
            // Even without a STAT axis, every row fetches metrics with this first stat, because
            // fetchMetric falls back to the STAT entry in ctx.
            contextMap.put(STAT_DIMENSION, context.getStats().get(0));
        }
        
        // Store the complete periods list in the context for dynamic attribute columns
        contextMap.put("periods", context.getPeriods());

        // contextMap must keep insertion order, because getNodeForLevel treats the last ReportNode
        // inserted as the deepest one. Changing it to a HashMap would change which node metrics
        // are read from.
        traverseRows(context, tree, axes, 0, contextMap, rows);
        
        // Validate attribute row spans (only if there is a STAT data axis)
        if (hasDataAxisOfType(axes, STAT_DIMENSION)) {
            validateAttributeRowSpans(rows, layout);
        }

        ReportResult result = new ReportResult();
        result.setHeaders(headers);
        result.setHeaderOrder(headerOrder);
        result.setDataRows(rows);
        return result;
    }

    /**
     * Builds the hierarchical table headers based on the layout model.
     * @param layout  The layout defining the table structure.
     * @param periods The list of periods for dynamic column generation.
     * @param stats   The list of stats for dynamic STAT sub-columns.
     */
    private List<Header> buildHeaders(LayoutModel.Layout layout, List<String> periods,List<String> stats) {
        List<Header> output = new ArrayList<>();
        for (LayoutModel.Column col : layout.getColumns()) {
            // A dynamic ATTRIBUTE column becomes one top-level header per period, keyed
            // column_period (cpu and P1 give cpu_P1) and labelled with the bare period. This test
            // runs before the sub-column test, so the column's own label and its sub-columns are
            // not used here.
            if (ATTRIBUTE_TYPE.equals(col.getType()) && col.isDynamic()) {
                for (String period : periods) {
                    Header header = new Header();
                    header.setKey(col.getKey() + "_" + period);
                    header.setLabel(period);
                    output.add(header);
                }
            } else if (!col.getSubColumns().isEmpty()) {
                output.add(createGroupedColumnHeader(col,stats,periods));
            } else {
                Header header = new Header();
                header.setKey(col.getKey());
                header.setLabel(col.getLabel());
                output.add(header);
            }
        }
        return output;
    }

    private Header createGroupedColumnHeader(LayoutModel.Column col,List<String> stats, List<String> periods) {
        Header header = new Header();
        header.setKey(col.getKey());
        header.setLabel(col.getLabel());
        List<SubHeader> subHeaders = new ArrayList<>();
        for (LayoutModel.SubColumn subCol : col.getSubColumns()) {
            if (subCol.isDynamic()) {
                // A dynamic sub-column keyed STAT expands per stat as column_stat (cpu_avg),
                // without the sub-column key. Other dynamic keys expand per period as
                // column_sub_period (cpu_avg_P1). These keys must match the cell keys built in
                // buildDataRow.
                if (STAT_DIMENSION.equals(subCol.getKey())) {
                    for (String stat : stats) {
                        SubHeader subHeader = new SubHeader();
                        subHeader.setKey(col.getKey() + "_" + stat);
                        subHeader.setLabel(stat);
                        subHeaders.add(subHeader);
                    }
                } else {
                    for (String period : periods) {
                        SubHeader subHeader = new SubHeader();
                        subHeader.setKey(col.getKey() + "_" + subCol.getKey() + "_" + period);
                        subHeader.setLabel(period);
                        subHeaders.add(subHeader);
                    }
                }
            } else {
                SubHeader subHeader = new SubHeader();
                subHeader.setKey(col.getKey() + "_" + subCol.getKey());
                subHeader.setLabel(subCol.getLabel());
                subHeaders.add(subHeader);
            }
        }
        header.setSubHeaders(subHeaders);
        return header;
    }

    /**
     * Creates the ordered list of header keys for the frontend to use for rendering.
     */
    private List<String> buildHeaderOrder(LayoutModel.Layout layout, List<String> periods,List<String> statValues) {
        List<String> order = new ArrayList<>();
        // Mirrors buildHeaders branch for branch. Both must yield the same keys in the same order,
        // or headers and headerOrder disagree.
        for (LayoutModel.Column col : layout.getColumns()) {
            if (ATTRIBUTE_TYPE.equals(col.getType()) && col.isDynamic()) {
                addDynamicColumnKeys(order, col.getKey(), periods);
            } else if (!col.getSubColumns().isEmpty()) {
                addSubColumnKeys(order, col,statValues,periods);
            }
            else {
                order.add(col.getKey());
            }
        }
        return order;
    }

    /**
     * Helper method to add dynamic column keys to the order list
     */
    private void addDynamicColumnKeys(List<String> order, String baseKey, List<String> periods) {
        for (String period : periods) {
            order.add(baseKey + "_" + period);
        }
    }
    
    /**
     * Helper method to add sub-column keys to the order list
     */
    private void addSubColumnKeys(List<String> order, LayoutModel.Column col,List<String> statValues, List<String> periods) {
        for (LayoutModel.SubColumn sc : col.getSubColumns()) {
            if (sc.isDynamic()) {
                if (STAT_DIMENSION.equals(sc.getKey())) {
                    for (String stat : statValues) {
                        order.add(col.getKey() + "_" + stat);
                    }
                } else {
                    for (String period : periods) {
                        order.add(col.getKey() + "_" + sc.getKey() + "_" + period);
                    }
                }
            } else {
                order.add(col.getKey() + "_" + sc.getKey());
            }
        }
    }

    /**
     * Recursive method to traverse both hierarchical and dimensional axes.
     * This method buckets the logic for each type of axis, ensuring that context is
     * correctly set, traversed, and unset in a clean, recursive way.
     */
    private int traverseRows(ReportTransformationContext context, ReportTree tree,
                             List<LayoutModel.RowAxisEntity> axes, int depth,
                             Map<String, Object> ctx, List<DataRow> rows) {

        // Base Case: If we have reached the end of the axes, we have a full row context.
        if (depth == axes.size()) {
            rows.add(buildDataRow(context.getLayout(), tree, ctx, context.getPeriods()));
            // Callers use this count as the span of the block just appended, so it must equal the
            // number of rows added.
            return 1; // This branch contributed exactly one row.
        }

        LayoutModel.RowAxisEntity axis = axes.get(depth);
        String axisName = axis.getName();

        switch (axis.getType()) {
            case RESOURCE:
                return traverseResourceAxis(tree, axes, depth, ctx, rows, context, axisName);
            case DATA:
                return traverseDataAxis(axis, axes, depth, ctx, rows, context, tree);
            default:
                AMLog.debug("Warning: Unknown axis type encountered: " + axis.getType());
                // An unknown axis type yields no rows for this whole branch. Parents see 0 and
                // apply no spans.
                return 0;
        }
    }

    /**
     * Traverses resource-type axes (resource hierarchy levels).
     * At depth 0 the tree roots are used; deeper levels use the children of the parent node
     * found in the context, and produce no rows when there is none.
     */
    private int traverseResourceAxis(ReportTree tree, List<LayoutModel.RowAxisEntity> axes, int depth,
                                     Map<String, Object> ctx, List<DataRow> rows,
                                     ReportTransformationContext context, String axisName) {
        List<ReportNode> nodesToProcess = getNodeListForResourceAxis(tree, axes, depth, ctx);

        if (nodesToProcess == null || nodesToProcess.isEmpty()) {
            return 0;
        }

        int totalRowsGenerated = 0;

        for (ReportNode node : nodesToProcess) {
            ctx.put(axisName, node);
            int startRowIndex = rows.size();
            // startRowIndex is taken before recursing, so the block appended for this node starts
            // there.
            int rowsGeneratedForThisNode = traverseRows(context, tree, axes, depth + 1, ctx, rows);

            if (rowsGeneratedForThisNode > 0) {
                // Spans are applied after the subtree returns. Inner axes mark their cells first,
                // and this pass then spans the whole block for the node. Example: a node under 2
                // stats × 3 periods yields 6 rows, and its axis column gets rowSpan 6 on the first
                // of them.
                applyResourceRowSpans(context.getLayout(), rows, startRowIndex, rowsGeneratedForThisNode, axisName, axes);
            }

            totalRowsGenerated += rowsGeneratedForThisNode;
            // Removing the node after its subtree keeps siblings from seeing it. The next put then
            // re-appends the key at the end of the LinkedHashMap, which keeps depth order for
            // getNodeForLevel.
            ctx.remove(axisName);
        }

        return totalRowsGenerated;
    }

    /**
     * Determines which node list to use for the current resource axis.
     * If depth is 0, use roots. Else, find the parent node in context and use its children.
     */
    private List<ReportNode> getNodeListForResourceAxis(ReportTree tree, List<LayoutModel.RowAxisEntity> axes, int depth, Map<String, Object> ctx) {
        if (depth == 0) {
            return tree.getRoots();
        }
        // Only depth 0 uses the roots. A resource axis deeper than that, with no resource node
        // before it, finds no parent. It gets an empty list, and that branch produces no rows at
        // all.
        ReportNode parentNode = findParentResourceNode(axes, depth, ctx);
        if (parentNode != null && !parentNode.getChildData().isEmpty()) {
            return new ArrayList<>(parentNode.getChildData().values());
        }
        return Collections.emptyList();
    }

    /**
     * Finds the most recent parent ReportNode in the context for the current depth.
     */
    private ReportNode findParentResourceNode(List<LayoutModel.RowAxisEntity> axes, int currentDepth, Map<String, Object> ctx) {
        // Walks backward so the nearest enclosing resource axis wins, and data axes in between are
        // ignored. Returns null when no earlier resource axis holds a ReportNode.
        for (int i = currentDepth - 1; i >= 0; i--) {
            LayoutModel.RowAxisEntity axis = axes.get(i);
            if (axis.getType() == LayoutModel.RowAxisEntity.Type.RESOURCE) {
                Object value = ctx.get(axis.getName());
                if (value instanceof ReportNode) {
                    return (ReportNode) value;
                }
            }
        }
        return null;
    }

    /**
     * Applies row spans for a resource axis.
     */
    private void applyResourceRowSpans(LayoutModel.Layout layout, List<DataRow> rows, int startRowIndex,
                                       int rowCount, String axisName, List<LayoutModel.RowAxisEntity> axes) {
        for (LayoutModel.Column col : layout.getColumns()) {
            if (shouldSpanColumnForResourceAxis(col, axisName)) {
                if (ATTRIBUTE_TYPE.equals(col.getType())) {
                    applyResourceAttributeRowSpans(col, rows, startRowIndex, rowCount, axisName, axes);
                } else {
                    // For other column types
                    applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
                }
            }
        }
    }

    /**
     * Determines if a column should span rows for a given resource axis.
     */
    private boolean shouldSpanColumnForResourceAxis(LayoutModel.Column col, String axisName) {
        // The column is explicitly tied to this resource axis
        if (col.isAxis() && col.getKey().equals(axisName)) {
            return true;
        }
        // The column is a field and its level matches this resource axis
        if (FIELD_TYPE.equals(col.getType()) && col.getLevel() != null && col.getLevel().equals(axisName)) {
            return true;
        }
        // The column is an attribute and its level matches this resource axis
        if (ATTRIBUTE_TYPE.equals(col.getType()) && col.getLevel() != null && col.getLevel().equals(axisName)) {
            return true;
        }
        return false;
    }

    /**
     * Applies row spans for attribute columns in a resource axis.
     */
    private void applyResourceAttributeRowSpans(LayoutModel.Column col, List<DataRow> rows, int startRowIndex,
                                               int rowCount, String axisName, List<LayoutModel.RowAxisEntity> axes) {
        // By default an attribute column is spanned only when there is no STAT or PERIOD axis
        // anywhere. In that case every row in the block shows the same value.
        boolean shouldApplyRowSpan = !hasDataAxisOfType(axes, STAT_DIMENSION) && !hasDataAxisOfType(axes, PERIOD_DIMENSION);

        // If the attribute is tied to this axis, we also need to check if a dimensional axis *after* this one exists.
        if (col.getLevel() != null && col.getLevel().equals(axisName)) {
            boolean hasStatAxisAfter = hasDataAxisOfTypeAfter(axes, STAT_DIMENSION, axisName);
            boolean hasPeriodAxisAfter = hasDataAxisOfTypeAfter(axes, PERIOD_DIMENSION, axisName);
            shouldApplyRowSpan = !hasStatAxisAfter && !hasPeriodAxisAfter;
        }

        if (shouldApplyRowSpan) {
            applyAttributeRowSpans(col, rows, startRowIndex, rowCount);
        }
    }

    /**
     * Traverses dimensional-type axes (STAT or PERIOD).
     */
    private int traverseDataAxis(LayoutModel.RowAxisEntity axis, List<LayoutModel.RowAxisEntity> axes,
                                 int depth, Map<String, Object> ctx,
                                 List<DataRow> rows, ReportTransformationContext context,
                                 ReportTree tree) {

        String dimension = axis.getDimension();
        String axisName = axis.getName();

        List<String> valuesToTraverse = getValuesForDimension(dimension, context);
        // An unknown dimension or an empty stats list yields no rows. With no stats, a STAT axis
        // removes every row beneath it.
        if (valuesToTraverse == null || valuesToTraverse.isEmpty()) {
            return 0;
        }

        int totalRowsGenerated = 0;
        for (String value : valuesToTraverse) {
            // Metric lookups read ctx under the literal keys STAT and PERIOD. A data axis
            // therefore drives them only when its name is one of those; otherwise its value is
            // seen only by columns keyed by the axis name.
            ctx.put(axisName, value);
            int startRowIndex = rows.size();

            int rowsGeneratedForThisValue = traverseRows(context, tree, axes, depth + 1, ctx, rows);

            if (rowsGeneratedForThisValue > 0) {
                applyDataAxisRowSpans(axis, rows, startRowIndex, rowsGeneratedForThisValue, context.getLayout(), axes);
            }
            totalRowsGenerated += rowsGeneratedForThisValue;
        }
        
        // Each value overwrites the same key, so one removal after the loop is enough. The removal
        // drops the key entirely, including a default that transform placed under the same name.
        ctx.remove(axisName); // Clean up context after iterating
        return totalRowsGenerated;
    }

    /**
     * Gets the list of values to traverse for a given data dimension.
     */
    private List<String> getValuesForDimension(String dimension, ReportTransformationContext context) {
        if (STAT_DIMENSION.equals(dimension)) {
            return context.getStats();
        } else if (PERIOD_DIMENSION.equals(dimension)) {
            return context.getPeriods();
        }

        AMLog.debug("Warning: Unknown data dimension: " + dimension);
        return Collections.emptyList();
    }

    /**
     * Applies row spans for a data axis.
     */
    private void applyDataAxisRowSpans(LayoutModel.RowAxisEntity axis, List<DataRow> rows, int startRowIndex,
                                       int rowCount, LayoutModel.Layout layout,
                                       List<LayoutModel.RowAxisEntity> allAxes) {
        String axisName = axis.getName();
        String dimension = axis.getDimension();
        boolean isStatAxis = STAT_DIMENSION.equals(dimension);
        boolean isPeriodAxis = PERIOD_DIMENSION.equals(dimension);

        for (LayoutModel.Column col : layout.getColumns()) {
            if (shouldSpanColumnForDataAxis(col, axisName)) {
                if (ATTRIBUTE_TYPE.equals(col.getType())) {
                    // For attribute columns, only apply row span if:
                    // 1. This is not a STAT/PERIOD axis AND
                    // 2. There are no other STAT/PERIOD axes in the hierarchy
                    if (!isStatAxis && !isPeriodAxis && !hasStatOrPeriodAxis(allAxes, axis)) {
                        applyAttributeRowSpans(col, rows, startRowIndex, rowCount);
                    }
                } else {
                    // For other columns, always apply row spans
                    applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
                }
            }
        }
    }

    /**
     * Determines if a column should span rows for a given data axis.
     */
    private boolean shouldSpanColumnForDataAxis(LayoutModel.Column col, String axisName) {
        // Unlike the resource check, a FIELD column matches here only when it has no level and its
        // key equals the axis name.
        return (col.isAxis() && col.getKey().equals(axisName)) ||
               (FIELD_TYPE.equals(col.getType()) && col.getLevel() == null && col.getKey().equals(axisName));
    }

    /**
     * Checks if there are any STAT or PERIOD data axes in the hierarchy other than the given axis.
     *
     * @param axes The complete list of axes in the hierarchy.
     * @param currentAxis The axis being processed currently.
     * @return True if any other axis is a STAT or PERIOD data axis, false otherwise.
     */
    private boolean hasStatOrPeriodAxis(List<LayoutModel.RowAxisEntity> axes,
                                       LayoutModel.RowAxisEntity currentAxis) {
        for (LayoutModel.RowAxisEntity axis : axes) {
            // Identity comparison, so only this very object is skipped.
            if (axis == currentAxis) {
                continue; // Skip the current axis
            }
            if (axis.getType() == LayoutModel.RowAxisEntity.Type.DATA) {
                if (STAT_DIMENSION.equals(axis.getDimension()) ||
                    PERIOD_DIMENSION.equals(axis.getDimension())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies row spans for attribute columns, handling both direct and sub-column attributes.
     */
    private void applyAttributeRowSpans(LayoutModel.Column col, List<DataRow> rows, int startRowIndex, int rowCount) {
        if (!col.getSubColumns().isEmpty()) {
            for (LayoutModel.SubColumn sc : col.getSubColumns()) {
                // Keys are built as column_sub, the form static sub-column cells use. Cells stored
                // under other keys are not touched.
                String subCellKey = col.getKey() + "_" + sc.getKey();
                applyRowSpan(rows, startRowIndex, rowCount, subCellKey);
            }
        } else {
            applyRowSpan(rows, startRowIndex, rowCount, col.getKey());
        }
    }

    /**
     * Builds a single DataRow by iterating through all columns defined in the layout,
     * fetching data from the provided context.
     */
    private DataRow buildDataRow(LayoutModel.Layout layout, ReportTree tree,
                                 Map<String, Object> ctx, List<String> periods) {
        DataRow row = new DataRow();
        for (LayoutModel.Column col : layout.getColumns()) {
            if (col.isAxis()) {
                processAxisColumn(row, col, ctx);
            } else if (FIELD_TYPE.equals(col.getType())) {
                processFieldColumn(row, col, ctx);
            } else if (ATTRIBUTE_TYPE.equals(col.getType())) {
                processAttributeColumn(row, col, tree, ctx, periods, layout);
            } else {
                // This is a fallback for undefined column types. It assumes it's a field.
                processFallbackColumn(row, col, ctx);
            }
        }
        return row;
    }

    /**
     * Processes an 'attribute' column, handling both columns with and without sub-columns.
     */
    private void processAttributeColumn(DataRow row, LayoutModel.Column col,
                                      ReportTree tree, Map<String, Object> ctx,
                                      List<String> periods, LayoutModel.Layout layout) {
        if (!col.getSubColumns().isEmpty()) {
            processAttributeWithSubColumns(row, col, tree, ctx, periods);
        } else {
            processAttributeWithoutSubColumns(row, col, tree, ctx, layout);
        }
    }

    /**
     * Processes a column that has an unclassified type by assuming it's a field and adding
     * a cell with the value from the context.
     */
    private void processFallbackColumn(DataRow row, LayoutModel.Column col, Map<String, Object> ctx) {
        // The context value under the column key is tried first, then the property on the node
        // named by the column's level.
        Object raw = ctx.get(col.getKey());
        if (raw == null && col.getLevel() != null) {
            // The cast assumes the level names a resource axis. If it names a data axis, the value
            // is a String and the cast throws ClassCastException.
            ReportNode node = (ReportNode) ctx.get(col.getLevel());
            if (node != null) {
                raw = node.getProperties().get(col.getKey());
            }
        }
        row.addCell(col.getKey(), DataCell.of(raw != null ? raw : MISSING_DATA_PLACEHOLDER, 1));
        AMLog.info("Warning: Column with key '" + col.getKey() + "' and type '" + col.getType() + "' was handled by fallback logic in buildDataRow. Consider defining it explicitly as AXIS, FIELD, or ATTRIBUTE.");
    }

    /**
     * Processes a FIELD column, which gets its value from the context or node properties.
     */
    private void processFieldColumn(DataRow row, LayoutModel.Column col, Map<String, Object> ctx) {
        String key = col.getKey();
        if (col.getLevel() != null) {
            // Field is level-specific
            processFieldColumnWithLevel(row, col, ctx, key);
        } else {
            // Simple field
            Object raw = ctx.get(key);
            row.addCell(key, DataCell.of(raw != null ? raw : MISSING_DATA_PLACEHOLDER, 1));
        }
    }
    
    /**
     * Processes a FIELD column that has an associated level from the context.
     */
    private void processFieldColumnWithLevel(DataRow row, LayoutModel.Column col, Map<String, Object> ctx, String key) {
        // The level must name a resource axis, because a String stored under it fails this cast. A
        // level missing from ctx gives null and a placeholder cell.
        ReportNode node = (ReportNode) ctx.get(col.getLevel());
        if (node != null) {
            Object raw = node.getProperties().get(key);
            row.addCell(key, DataCell.of(raw != null ? raw : MISSING_DATA_PLACEHOLDER, 1));
        } else {
            row.addCell(key, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
        }
    }

    /**
     * Processes an ATTRIBUTE column that has sub-columns. This handles dynamic sub-columns
     * for STAT and PERIOD dimensions.
     */
    private void processAttributeWithSubColumns(DataRow row, LayoutModel.Column col,
                                               ReportTree tree, Map<String, Object> ctx,
                                               List<String> periods) {
        String currentPeriod = (String) ctx.get(PERIOD_DIMENSION);
        boolean isDynamicColumn = col.isDynamic();

        for (LayoutModel.SubColumn sc : col.getSubColumns()) {
            if (sc.isDynamic()) {
                processAttributeDynamicSubColumn(row, col, sc, tree, ctx, periods, currentPeriod, isDynamicColumn);
            } else {
                processAttributeStaticSubColumn(row, col, sc, tree, ctx, currentPeriod);
            }
        }
    }

    /**
     * Processes a dynamic sub-column within an attribute column. Handles various cases
     * based on whether the parent column is dynamic and what dimension the sub-column represents.
     */
    private void processAttributeDynamicSubColumn(DataRow row, LayoutModel.Column col, LayoutModel.SubColumn sc,
                                                ReportTree tree, Map<String, Object> ctx,
                                                List<String> periods, String currentPeriod, boolean isDynamicColumn) {
        if (STAT_DIMENSION.equals(sc.getKey())) {
            processDynamicStatSubColumn(row, col, tree, ctx, currentPeriod);
        } else if (isDynamicColumn && currentPeriod != null) {
            addDynamicCellForCurrentPeriod(row, col, sc, tree, ctx, currentPeriod);
        } else {
            addDynamicCellsForAllPeriods(row, col, sc, tree, ctx, periods);
        }
    }

    /**
     * Processes a dynamic STAT sub-column within an attribute column.
     */
    private void processDynamicStatSubColumn(DataRow row, LayoutModel.Column col,
                                          ReportTree tree, Map<String, Object> ctx,
                                          String currentPeriod) {
        String currentStat = (String) ctx.get(STAT_DIMENSION);
        if (currentStat != null) {
            // Example: column cpu with current stat avg gives the key cpu_avg, which matches the
            // sub-header built for that stat. Each row fills only the current stat's cell.
            String key = col.getKey() + "_" + currentStat;
                Object val = fetchMetric(tree, ctx, col.getKey(), currentStat, currentPeriod, col.getLevel());
                row.addCell(key, DataCell.of(val, 1));
        } else {
            // Keyed with the literal STAT, since there is no stat value to put in the key.
            row.addCell(col.getKey() + "_" + STAT_DIMENSION, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
        }
    }

    /**
     * Adds a dynamic cell for the current period only.
     */
    private void addDynamicCellForCurrentPeriod(DataRow row, LayoutModel.Column col,
                                             LayoutModel.SubColumn sc, ReportTree tree,
                                             Map<String, Object> ctx, String currentPeriod) {
        String key = col.getKey() + "_" + sc.getKey() + "_" + currentPeriod;
        Object val = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), currentPeriod, col.getLevel());
        row.addCell(key, DataCell.of(val, 1));
    }

    /**
     * Adds dynamic cells for all periods.
     */
    private void addDynamicCellsForAllPeriods(DataRow row, LayoutModel.Column col,
                                          LayoutModel.SubColumn sc, ReportTree tree,
                                          Map<String, Object> ctx, List<String> periods) {
        for (String period : periods) {
            String key = col.getKey() + "_" + sc.getKey() + "_" + period;
            Object val = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), period, col.getLevel());
            row.addCell(key, DataCell.of(val, 1));
        }
    }

    /**
     * Processes a static attribute sub-column.
     */
    private void processAttributeStaticSubColumn(DataRow row, LayoutModel.Column col,
                                              LayoutModel.SubColumn sc, ReportTree tree,
                                              Map<String, Object> ctx, String currentPeriod) {
        String key = col.getKey() + "_" + sc.getKey();
        Object val = fetchMetric(tree, ctx, col.getKey(), sc.getKey(), currentPeriod, col.getLevel());
        row.addCell(key, DataCell.of(val, 1));
    }

    /**
     * Processes an ATTRIBUTE column that has no sub-columns. This handles both dynamic and static
     * attribute lookups based on the current context.
     */
    private void processAttributeWithoutSubColumns(DataRow row, LayoutModel.Column col,
                                                 ReportTree tree, Map<String, Object> ctx,
                                                 LayoutModel.Layout layout) {
        String stat = (String) ctx.get(STAT_DIMENSION);
        String period = (String) ctx.get(PERIOD_DIMENSION);

        if (col.isDynamic()) {
            processDynamicAttributeColumn(row, col, tree, ctx, period, stat);
        } else {
            processStaticAttributeColumn(row, col, tree, ctx, period, stat, layout);
        }
    }

    /**
     * Processes a dynamic attribute column by creating cells for all periods.
     */
    private void processDynamicAttributeColumn(DataRow row, LayoutModel.Column col,
                                             ReportTree tree, Map<String, Object> ctx,
                                             String period, String stat) {
        // Get the list of periods from the context
        @SuppressWarnings("unchecked")
        List<String> allPeriods = (List<String>) ctx.get("periods");

        // Reads the full list stored under "periods" in transform, not the current period, so each
        // row gets one cell per period. Example: cpu with P1 and P2 gives cpu_P1 and cpu_P2, the
        // same keys buildHeaders made.
        if (allPeriods != null) {
            // Create a column for each period
            for (String p : allPeriods) {
                String key = col.getKey() + "_" + p;
                Object val = fetchMetric(tree, ctx, col.getKey(), stat, p, col.getLevel());
                row.addCell(key, DataCell.of(val, 1));
            }
        }
    }

    /**
     * Processes a static attribute column by looking up a single value.
     */
    private void processStaticAttributeColumn(DataRow row, LayoutModel.Column col,
                                           ReportTree tree, Map<String, Object> ctx,
                                           String period, String stat, LayoutModel.Layout layout) {
        // A null stat means ctx has no STAT entry, so the stats listed by the layout are tried
        // instead.
        if (stat != null) {
            Object val = fetchMetric(tree, ctx, col.getKey(), stat, period, col.getLevel());
            row.addCell(col.getKey(), DataCell.of(val, 1));
        } else {
            addCellWithDefaultStat(row, col, tree, ctx, period, layout);
        }
    }

    /**
     * Adds a cell using the layout's defined stats, stopping at the first non-null result.
     */
    private void addCellWithDefaultStat(DataRow row, LayoutModel.Column col,
                                     ReportTree tree, Map<String, Object> ctx,
                                     String period, LayoutModel.Layout layout) {
        // If layout.getStatValues() is empty, val stays null and the cell holds null rather than
        // the placeholder.
        Object val = null;
        for (String defaultStat : layout.getStatValues()) {
            val = fetchMetric(tree, ctx, col.getKey(), defaultStat, period, col.getLevel());
            if (val != null && !MISSING_DATA_PLACEHOLDER.equals(val)) break;
        }
        row.addCell(col.getKey(), DataCell.of(val, 1));
    }

    /**
     * Fetches a metric from the tree using a specific level from the column definition if available.
     */
    private Object fetchMetric(ReportTree tree, Map<String, Object> ctx, String attribute, String stat, String period, String level) {
        if (attribute == null) {
            return MISSING_DATA_PLACEHOLDER;
        }

        // Default to the current stat/period in the context if not explicitly provided
        stat = ensureStatValue(stat, ctx);
        // A stat is required. The period may still be null after the fallback and is passed on as
        // it is.
        if (stat == null) {
            return MISSING_DATA_PLACEHOLDER;
        }

        period = ensurePeriodValue(period, ctx);

        // Get the appropriate node from which to fetch the metric
        ReportNode node = getNodeForMetric(ctx, level);
        if (node == null) {
            return MISSING_DATA_PLACEHOLDER;
        }

        return getMetricFromDataMatrix(node, attribute, stat, period);
    }
    
    /**
     * Ensures that a valid stat value is used for fetching metrics.
     */
    private String ensureStatValue(String stat, Map<String, Object> ctx) {
        if (stat == null) {
            stat = (String) ctx.get(STAT_DIMENSION);
        }
        return stat;
    }
    
    /**
     * Ensures that a valid period value is used for fetching metrics.
     */
    private String ensurePeriodValue(String period, Map<String, Object> ctx) {
        if (period == null) {
            period = (String) ctx.get(PERIOD_DIMENSION);
        }
        return period;
    }
    
    /**
     * Gets the appropriate node for fetching metrics based on level or deepest node in context.
     */
    private ReportNode getNodeForMetric(Map<String, Object> ctx, String level) {
        if (level != null) {
            // A level naming a data axis fails this cast. A level absent from ctx gives null, and
            // fetchMetric then returns the placeholder.
            return (ReportNode) ctx.get(level);
        } else {
            return getNodeForLevel(ctx);
        }
    }
    
    /**
     * Retrieves a metric value from the node's data matrix.
     */
    private Object getMetricFromDataMatrix(ReportNode node, String attribute, String stat, String period) {
        // Any failure in the lookup is logged at debug level and shown as the placeholder, so one
        // failing cell does not abort the table.
        try {
            Object value = node.getAttributeData().get(node.getResourceId(), attribute, stat, period);
            return value != null ? value : MISSING_DATA_PLACEHOLDER;
        } catch (Exception e) {
            AMLog.debug("Error fetching metric: " + e.getMessage());
            AMLog.debug("Resource: " + node.getResourceId() + ", Attribute: " + attribute
                + ", Stat: " + stat + ", Period: " + period);
            return MISSING_DATA_PLACEHOLDER;
        }
    }
    
    /**
     * Fetches a metric from the appropriate node in the tree without specifying a level.
     * This is a convenience wrapper around the main fetchMetric method.
     */
    private Object fetchMetric(ReportTree tree, Map<String, Object> ctx, String attribute, String stat, String period) {
        return fetchMetric(tree, ctx, attribute, stat, period, null);
    }
    
    /**
     * Finds the appropriate node for fetching metrics.
     * This is the deepest node in the current traversal context.
     */
    private ReportNode getNodeForLevel(Map<String, Object> ctx) {
        // The map is a LinkedHashMap. Each resource node is put on entry and removed on exit, so
        // iteration order follows axis depth and the last ReportNode seen comes from the innermost
        // resource axis. Entries that are not nodes, such as the periods list and the stat and
        // period strings, are passed over.
        ReportNode deepestNode = null;
        for (Map.Entry<String, Object> entry : ctx.entrySet()) {
            if (entry.getValue() instanceof ReportNode) {
                deepestNode = (ReportNode) entry.getValue();
            }
        }
        return deepestNode;
    }

    /**
     * Processes an 'axis' column, which is typically a grouping column for rows.
     */
    private void processAxisColumn(DataRow row, LayoutModel.Column col, Map<String, Object> ctx) {
        String key = col.getKey();
        Object axisValue = ctx.get(key);
        
        if (axisValue != null) {
            // For a resource axis the cell value is the ReportNode itself; for a data axis it is
            // the stat or period string.
            row.addCell(key, DataCell.of(axisValue, 1));
        } else {
            // If an axis column is missing data, add a placeholder.
            row.addCell(key, DataCell.of(MISSING_DATA_PLACEHOLDER, 1));
            AMLog.debug("Warning: AXIS column with key '" + key + "' did not find a corresponding value in the context.");
        }
    }

    /**
     * Applies a row span to the cells of a column from a starting row index.
     * The first cell gets the rowSpan value, and subsequent cells are marked for skipping.
     */
    private void applyRowSpan(List<DataRow> rows, int startRowIndex, int rowSpan, String cellKey) {
        // A span of 0 or 1 needs no merging. Rows past the end are clipped, but the first cell
        // keeps the full span value, and rows with no cell under the key are left alone. Example:
        // start 2, span 3 gives row 2 rowSpan 3 and marks rows 3 and 4 to skip.
        if (rowSpan <= 1 || startRowIndex >= rows.size()) {
            return;
        }

        for (int i = 0; i < rowSpan && startRowIndex + i < rows.size(); i++) {
            DataRow currentRow = rows.get(startRowIndex + i);
            DataCell cell = currentRow.getCell(cellKey);
            if (cell != null) {
                if (i == 0) {
                    cell.setRowSpan(rowSpan);
                    // Clears a skip flag that an earlier span pass may have set on this cell.
                    cell.setSkip(false);
                } else {
                    cell.setSkip(true);
                }
            }
        }
    }

    /**
     * Checks if the axes list contains a data axis of the given type (STAT or PERIOD).
     */
    private boolean hasDataAxisOfType(List<LayoutModel.RowAxisEntity> axes, String dimensionType) {
        for (LayoutModel.RowAxisEntity axis : axes) {
            if (axis.getType() == LayoutModel.RowAxisEntity.Type.DATA &&
                dimensionType.equals(axis.getDimension())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks if there is a data axis of the given type (STAT or PERIOD) in the list of axes,
     * but only if it appears *after* the axis with the given name.
     */
    private boolean hasDataAxisOfTypeAfter(List<LayoutModel.RowAxisEntity> axes, String dimensionType, String afterAxisName) {
        // Returns false when no axis has the given name. The search starts at the first axis with
        // that name, and axes before it never count.
        boolean foundNamedAxis = false;
        for (LayoutModel.RowAxisEntity axis : axes) {
            if (foundNamedAxis) {
                if (axis.getType() == LayoutModel.RowAxisEntity.Type.DATA &&
                    dimensionType.equals(axis.getDimension())) {
                    return true;
                }
            } else if (axis.getName().equals(afterAxisName)) {
                foundNamedAxis = true;
            }
        }
        return false;
    }

    /**
     * Logs, for every attribute column, whether any of its cells carry a row span.
     * 
     * @param rows The rows to validate
     * @param layout The layout model containing column definitions
     */
    private void validateAttributeRowSpans(List<DataRow> rows, LayoutModel.Layout layout) {
        // This only logs; the rows are not changed. It is called only when a STAT data axis
        // exists.
        AMLog.info("== Validating attribute row spans ==");
        
        // Get all attribute column keys (including sub-columns)
        List<String> attributeColumnKeys = getAllAttributeColumnKeys(layout);
        
        // Check each attribute column
        for (String key : attributeColumnKeys) {
            validateAttributeColumnRowSpans(rows, key);
        }
        
        AMLog.info("== Validation complete ==");
    }
    
    /**
     * Gets a list of all attribute column keys, including those in sub-columns.
     * 
     * @param layout The layout model containing column definitions
     * @return A list of all attribute column keys
     */
    private List<String> getAllAttributeColumnKeys(LayoutModel.Layout layout) {
        List<String> attributeColumnKeys = new ArrayList<>();
        
        for (LayoutModel.Column col : layout.getColumns()) {
            if (ATTRIBUTE_TYPE.equals(col.getType())) {
                if (col.getSubColumns().isEmpty()) {
                    attributeColumnKeys.add(col.getKey());
                } else {
                    for (LayoutModel.SubColumn sc : col.getSubColumns()) {
                        attributeColumnKeys.add(col.getKey() + "_" + sc.getKey());
                    }
                }
            }
        }
        
        return attributeColumnKeys;
    }
    
    /**
     * Checks if a specific attribute column has any row spans and logs accordingly.
     * 
     * @param rows The rows to check for row spans
     * @param columnKey The key of the column to validate
     */
    private void validateAttributeColumnRowSpans(List<DataRow> rows, String columnKey) {
        AMLog.debug("Checking attribute column: " + columnKey);
        
        // Check for row spans in this attribute column
        int rowsWithSpans = 0;
        for (DataRow row : rows) {
            DataCell cell = row.getCell(columnKey);
            if (cell != null && cell.getRowSpan() > 1) {
                rowsWithSpans++;
                AMLog.info("  WARNING: Found row span of " + cell.getRowSpan() + 
                           " for attribute column " + columnKey);
            }
        }
        
        if (rowsWithSpans == 0) {
            AMLog.info("  OK: No row spans found for " + columnKey);
        }
    }
}
