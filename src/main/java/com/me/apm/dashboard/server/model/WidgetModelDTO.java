/*
 * Describes a widget as a plain mutable bean of four properties; type is a free string here rather
 * than the WidgetTypes enum that WidgetDTO uses, so no value is checked.
 */
package com.me.apm.dashboard.server.model;

/**
 * A widget row of a dashboard (id, name, description and type).
 */
public class WidgetModelDTO {

    /**
     * Primitive, so an unset id reads 0.
     */
    private int id;
    private String name;
    private String description;
    private String type;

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
}
