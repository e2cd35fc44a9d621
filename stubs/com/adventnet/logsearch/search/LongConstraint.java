// Stand-in for the log search library's numeric bound on a field: 5 means the field is at
// least the value, 6 at most the value.
package com.adventnet.logsearch.search;

import java.util.List;

public class LongConstraint {

    public static final int GREATER_OR_EQUAL = 5;
    public static final int LESS_OR_EQUAL = 6;

    private final String field;
    private final long value;
    private final int operator;
    private final List<String> columns;

    public LongConstraint(String field, long value, int operator, List<String> columns) {
        this.field = field;
        this.value = value;
        this.operator = operator;
        this.columns = columns;
    }

    public String getField() {
        return field;
    }

    public long getValue() {
        return value;
    }

    public int getOperator() {
        return operator;
    }

    public List<String> getColumns() {
        return columns;
    }
}
