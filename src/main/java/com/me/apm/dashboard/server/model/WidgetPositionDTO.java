package com.me.apm.dashboard.server.model;

/**
 * One widget's place on a dashboard grid: x is the column, y the row, in grid units.
 */
public class WidgetPositionDTO {

    private int widgetId;
    private int x;
    private int y;
    private int width;
    private int height;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
