/*
 * Serializable bean for one attribute value of a resource, with a fixed serialVersionUID. The
 * three-argument constructor and setAll fill all fields in one step, while the single setters
 * change one field each.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

/**
 * One attribute value of a resource: value object of AttributeDetailsDao (columns RESOURCEID
 * holding the resource id, AttributeName and Value).
 */
public class AttributeDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int like AMManagedObject ids; -1 until a constructor or setter sets it.
     */
    private int resourceId = -1;
    private String attributeName;
    private String value;

    public AttributeDetails() {
    }

    public AttributeDetails(int resourceId, String attributeName, String value) {
        setAll(resourceId, attributeName, value);
    }

    /**
     * The three-argument constructor calls this, so both paths store the values the same way,
     * without checks.
     */
    public void setAll(int resourceId, String attributeName, String value) {
        this.resourceId = resourceId;
        this.attributeName = attributeName;
        this.value = value;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AttributeDetails[resourceId=" + resourceId + ", attributeName=" + attributeName + ", value=" + value + "]"; //No I18N
    }
}
