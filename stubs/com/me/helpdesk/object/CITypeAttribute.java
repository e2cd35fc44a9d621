// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): one attribute (field) of a CI type.
package com.me.helpdesk.object;

public class CITypeAttribute {

    private String attributeName;
    private String hdFieldName;
    private String type;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getHdFieldName() {
        return hdFieldName;
    }

    public void setHdFieldName(String hdFieldName) {
        this.hdFieldName = hdFieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
