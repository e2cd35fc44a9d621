package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of application-dashboard widgets: its display name and the widget types in it, each
 * marked when the dashboard holds it.
 */
public class DashboardWidgetModelDTO {

    private String name;
    private List<Widget> widgets = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<Widget> widgets) {
        this.widgets = widgets;
    }

    /** One widget type of the category. */
    public static class Widget {
        private String name;
        private int typeID;
        private boolean associated;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getTypeID() {
            return typeID;
        }

        public void setTypeID(int typeID) {
            this.typeID = typeID;
        }

        public boolean isAssociated() {
            return associated;
        }

        public void setAssociated(boolean associated) {
            this.associated = associated;
        }
    }
}
