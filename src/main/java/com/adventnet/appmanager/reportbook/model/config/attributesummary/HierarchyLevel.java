package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the resource hierarchy of an attribute summary: its name (the RESOURCE axis of the
 * layout), the filters that pick its resources, the fields and attributes read for them, and the
 * levels below.
 */
public class HierarchyLevel {
    private String name;
    private final List<LevelFilter> levelFilters = new ArrayList<>();
    private final List<AttributeSummaryCustomConfig.Field> fields = new ArrayList<>();
    private final List<AttributeSummaryCustomConfig.Attribute> attributes = new ArrayList<>();
    private final List<HierarchyLevel> childLevels = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LevelFilter> getLevelFilters() {
        return levelFilters;
    }

    public List<AttributeSummaryCustomConfig.Field> getFields() {
        return fields;
    }

    public List<AttributeSummaryCustomConfig.Attribute> getAttributes() {
        return attributes;
    }

    public List<HierarchyLevel> getChildLevels() {
        return childLevels;
    }

    @Override
    public String toString() {
        return "HierarchyLevel{" + name + ", attributes=" + attributes + ", childLevels=" + childLevels + "}";
    }
}
