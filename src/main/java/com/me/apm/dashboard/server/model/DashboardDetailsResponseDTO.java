/*
 * Holds a dashboard's header fields and its widget entries as returned for its details. widgets
 * starts as an empty list, so a page without widgets reads as empty rather than null, unless
 * setWidgets is given null.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard with its widgets, as its details are returned (widgets empty for a missing page).
 */
public class DashboardDetailsResponseDTO {

    private int id;
    private String name;
    private String description;
    private String type;
    /**
     * Each entry pairs a widget with the reader's layout. setWidgets replaces the list rather than
     * copying entries into it.
     */
    private List<DashboardWidgetEntryDTO> widgets = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DashboardWidgetEntryDTO> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<DashboardWidgetEntryDTO> widgets) {
        this.widgets = widgets;
    }
}
