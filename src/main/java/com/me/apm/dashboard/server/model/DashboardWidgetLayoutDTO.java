/*
 * Holds four plain ints, each 0 until set, that give where one widget sits on the dashboard grid
 * and how much of it the widget covers.
 */
package com.me.apm.dashboard.server.model;

/**
 * A widget's saved grid position and size, as read back from AM_MYPAGE_WIDGETS_POSITION.
 */
public class DashboardWidgetLayoutDTO {

    /**
     * No range is checked, so any int, including a negative one, is kept as given.
     */
    private int x;
    private int y;
    private int width;
    private int height;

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
