package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.ArrayList;
import java.util.List;

/**
 * A level filter as SQL: the condition with "?" markers, and the values bound to them.
 */
public class LevelFilterQueryCondition {
    private String conditionColumnName;
    private String queryCondition;
    private String paramDataType;
    private List<String> values = new ArrayList<>();

    public String getConditionColumnName() {
        return conditionColumnName;
    }

    public void setConditionColumnName(String conditionColumnName) {
        this.conditionColumnName = conditionColumnName;
    }

    /**
     * The condition as it goes into the WHERE clause: an IN list (" IN (?,?) ", as
     * DBQueryUtil.getInPreparedStmt gives it) is the condition on the column, so the column comes
     * first; a condition that names its column itself (a LIKE group) is given as it is.
     */
    public String getQueryCondition() {
        if (queryCondition != null && conditionColumnName != null && queryCondition.trim().startsWith("IN (")) {
            return conditionColumnName + queryCondition;
        }
        return queryCondition;
    }

    public void setQueryCondition(String queryCondition) {
        this.queryCondition = queryCondition;
    }

    public String getParamDataType() {
        return paramDataType;
    }

    public void setParamDataType(String paramDataType) {
        this.paramDataType = paramDataType;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
