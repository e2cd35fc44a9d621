// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): a CI type, with its parent and child types and attributes.
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationItemType {

    private String ciType;
    private ConfigurationItemType parentCIType;
    private ConfigurationItemType childCIType;
    private final Map<Object, Object> ciTypeFields = new LinkedHashMap<Object, Object>();
    private final List<CITypeAttribute> attributes = new ArrayList<CITypeAttribute>();

    public String getCiType() {
        return ciType;
    }

    public void setCiType(String ciType) {
        this.ciType = ciType;
    }

    /** the fields of the type, e.g. HelpDeskConstants.SDPCITypeField.Parent */
    public Map<Object, Object> getCiTypeFields() {
        return ciTypeFields;
    }

    public ConfigurationItemType getParentCIType() {
        return parentCIType;
    }

    public void setParentCIType(ConfigurationItemType parentCIType) {
        this.parentCIType = parentCIType;
    }

    public ConfigurationItemType getChildCIType() {
        return childCIType;
    }

    public void setChildCIType(ConfigurationItemType childCIType) {
        this.childCIType = childCIType;
    }

    public void addCITypeAttribute(CITypeAttribute attribute) {
        attributes.add(attribute);
    }

    public List<CITypeAttribute> getCITypeAttributes() {
        return attributes;
    }
}
