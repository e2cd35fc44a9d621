package com.adventnet.appmanager.reportbook.model.result.table;

/**
 * One cell of a DataRow: its value, the number of rows it spans, and whether it is covered by the
 * span of a cell above (then it is not drawn).
 */
public class DataCell {
    private Object value;
    private int rowSpan = 1;
    private boolean skip;

    public static DataCell of(Object value, int rowSpan) {
        DataCell cell = new DataCell();
        cell.value = value;
        cell.rowSpan = rowSpan;
        return cell;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
