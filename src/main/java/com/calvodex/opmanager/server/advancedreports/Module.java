package com.calvodex.opmanager.server.advancedreports;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A module of the advanced reports: the base query over its base table (the report has a row per
 * row of it), the base columns, the column naming the monitor, the condition every report of it
 * applies, its components by id, and the order (and resource key) of the groups of its columns.
 */
public class Module {

    public Integer id;

    public String baseQuery;

    public String basetable;

    public List<String> baseColumns = new ArrayList<>();

    public String moNameColumn;

    public String defaultConditionColumn;

    public String defaultConditionValue;

    public String defaultConditionSQL;

    public Map<Integer, Component> componentData = new LinkedHashMap<>();

    public Map<String, Object> parentComponentSequence = new LinkedHashMap<>();

    public Map<String, Object> parentComponentSequenceKey = new LinkedHashMap<>();
}
