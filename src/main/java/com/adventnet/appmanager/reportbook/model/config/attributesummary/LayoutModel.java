package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of an attribute summary table, read by LayoutDrivenReportTransformer.
 */
public class LayoutModel {

    /**
     * The columns, the row axes (one row per combination of their values, outermost first), the
     * stats a column without its own falls back to, and an optional pivot.
     */
    public static class Layout {
        private final List<Column> columns = new ArrayList<>();
        private final List<RowAxisEntity> rowAxes = new ArrayList<>();
        private final List<String> statValues = new ArrayList<>();
        private Pivot pivot;

        public List<Column> getColumns() {
            return columns;
        }

        public List<RowAxisEntity> getRowAxes() {
            return rowAxes;
        }

        /**
         * The row axes, in a new list for one transformation.
         */
        public List<RowAxisEntity> createRowAxisEntities() {
            return new ArrayList<>(rowAxes);
        }

        public List<String> getStatValues() {
            return statValues;
        }

        public Pivot getPivot() {
            return pivot;
        }

        public void setPivot(Pivot pivot) {
            this.pivot = pivot;
        }
    }

    /**
     * A column: its key (a field, an attribute key or an axis name), label, type (FIELD,
     * ATTRIBUTE, or other), the RESOURCE axis (level) its values come from, whether it shows the
     * value of the axis of its key, whether it repeats per period, and its sub-columns.
     */
    public static class Column {
        private String key;
        private String label;
        private String type;
        private String level;
        private boolean axis;
        private boolean dynamic;
        private final List<SubColumn> subColumns = new ArrayList<>();

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public boolean isAxis() {
            return axis;
        }

        public void setAxis(boolean axis) {
            this.axis = axis;
        }

        public boolean isDynamic() {
            return dynamic;
        }

        public void setDynamic(boolean dynamic) {
            this.dynamic = dynamic;
        }

        public List<SubColumn> getSubColumns() {
            return subColumns;
        }
    }

    /**
     * A sub-column: a fixed stat or period (key), or, when dynamic, one column per stat (key or
     * type STAT) or per period.
     */
    public static class SubColumn {
        private String key;
        private String label;
        private String type;
        private boolean dynamic;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isDynamic() {
            return dynamic;
        }

        public void setDynamic(boolean dynamic) {
            this.dynamic = dynamic;
        }
    }

    /**
     * A row axis: a RESOURCE axis walks the nodes of the hierarchy level of its name, a DATA axis
     * the values of its dimension (STAT or PERIOD).
     */
    public static class RowAxisEntity {
        public enum Type {
            RESOURCE,
            DATA
        }

        private final String name;
        private final Type type;
        private final String dimension;

        public RowAxisEntity(String name, Type type, String dimension) {
            this.name = name;
            this.type = type;
            this.dimension = dimension;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public String getDimension() {
            return dimension;
        }
    }

    /**
     * A pivoted table of fixed rows (type ORACLE_DB_SIZE, or the MSSQL sizes).
     */
    public static class Pivot {
        private boolean enable;
        private String type;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
