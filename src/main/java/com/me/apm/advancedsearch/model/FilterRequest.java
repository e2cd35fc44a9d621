package com.me.apm.advancedsearch.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An advanced search over the monitors: conditions on their fields, all of which (matchType
 * "ALL") or any of which ("ANY") must hold, what to show, and the additional filters.
 */
public class FilterRequest {

    private List<Condition> conditions = new ArrayList<>();
    private String matchType = "ALL";
    private String showOnly;
    private AdditionalFilterContext additionalFilters;
    private int moduleId;

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getShowOnly() {
        return showOnly;
    }

    public void setShowOnly(String showOnly) {
        this.showOnly = showOnly;
    }

    public AdditionalFilterContext getAdditionalFilters() {
        return additionalFilters;
    }

    public void setAdditionalFilters(AdditionalFilterContext additionalFilters) {
        this.additionalFilters = additionalFilters;
    }

    /** The search module the criteria belong to (2 transactions, 3 monitors). */
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * One condition: a monitor field ("type", "name", "displayName" or "resourceId"), an operator
     * ("equals", "notEquals", "contains", "startsWith" or "in") and the value (comma separated
     * for "in").
     */
    public static class Condition {
        private String field;
        private String operator;
        private String value;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
