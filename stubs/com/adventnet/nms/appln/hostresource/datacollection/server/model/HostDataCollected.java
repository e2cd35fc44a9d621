// Stand-in for the vendor framework's host measurement: one value collected from a host
// (entity and category) at a time.
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class HostDataCollected extends ApplnData
{
    private String resourceName = null;
    private String componentName = null;
    private String entity = null;
    private String category = null;
    private long curValue = 0;
    private long collectionTime = 0;

    public String getResourceName() { return resourceName; }
    public void setResourceName(String resourceName) { this.resourceName = resourceName; }
    public String getComponentName() { return componentName; }
    public void setComponentName(String componentName) { this.componentName = componentName; }
    public String getEntity() { return entity; }
    public void setEntity(String entity) { this.entity = entity; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public long getCurValue() { return curValue; }
    public void setCurValue(long curValue) { this.curValue = curValue; }
    public void setCurValue(int curValue) { this.curValue = curValue; }
    public long getCollectionTime() { return collectionTime; }
    public void setCollectionTime(long time) { this.collectionTime = time; }
    public void setCollectionTime(Long time) { this.collectionTime = (time != null) ? time.longValue() : 0; }

    /**
     * The user properties with the measurement's fields as text: resourceName, componentName,
     * entity, category, curValue, collectionTime.
     */
    public java.util.Properties getProperties()
    {
        java.util.Properties p = new java.util.Properties();
        p.putAll(super.getProperties());
        if (resourceName != null) p.setProperty("resourceName", resourceName);
        if (componentName != null) p.setProperty("componentName", componentName);
        if (entity != null) p.setProperty("entity", entity);
        if (category != null) p.setProperty("category", category);
        p.setProperty("curValue", String.valueOf(curValue));
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }

    public String getUserProperty(String key)
    {
        return (key == null) ? null : properties.getProperty(key);
    }

    public void setUserProperty(String key, String value)
    {
        if (key != null && value != null)
        {
            properties.setProperty(key, value);
        }
    }
}
