// Stand-in for the vendor framework's data collection settings of a resource: what to collect
// from where, how often and with which collector class, stored in the CollectData table (a
// subclass also in the table of its own name).
package com.adventnet.nms.applnfw.datacollection.server.model;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class CollectData implements DBInterface, Serializable
{
    private static final String[] FIELDS = {"resourceName", "componentName", "displayName", "targetAddress", "resourceType", "configClass", "dcClass", "dcXmlName", "dcDtdName", "active", "storeData", "configured", "pollInterval", "applnDiscPort", "webNMS"};

    protected final Properties fields = new Properties();
    protected final Properties userProperties = new Properties();

    public CollectData()
    {
        fields.setProperty("configClass", getClass().getName());
        fields.setProperty("active", "true");
        fields.setProperty("pollInterval", "300");
    }

    protected boolean isField(String key)
    {
        return canonical(FIELDS, key) != null;
    }

    protected String fieldName(String key)
    {
        return canonical(FIELDS, key);
    }

    protected static String canonical(String[] names, String key)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(key))
            {
                return names[i];
            }
        }
        return null;
    }

    protected String get(String key)
    {
        return fields.getProperty(key);
    }

    protected void set(String key, String value)
    {
        if (value == null)
        {
            fields.remove(key);
        }
        else
        {
            fields.setProperty(key, value);
        }
    }

    protected int getInt(String key, int def)
    {
        try
        {
            return Integer.parseInt(get(key).trim());
        }
        catch (Exception e)
        {
            return def;
        }
    }

    protected boolean getBoolean(String key)
    {
        String v = get(key);
        return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equals("1"));
    }

    public String getResourceName() { return get("resourceName"); }
    public void setResourceName(String name) { set("resourceName", name); }
    public String getComponentName() { return get("componentName"); }
    public void setComponentName(String name) { set("componentName", name); }
    public String getDisplayName() { return get("displayName"); }
    public void setDisplayName(String name) { set("displayName", name); }
    public String getTargetAddress() { return get("targetAddress"); }
    public void setTargetAddress(String address) { set("targetAddress", address); }
    public String getResourceType() { return get("resourceType"); }
    public void setResourceType(String type) { set("resourceType", type); }
    public String getConfigClass() { return get("configClass"); }
    public void setConfigClass(String configClass) { set("configClass", configClass); }
    public String getUserProperty(String key) { return userProperties.getProperty(key); }
    public void setUserProperty(String key, String value) { if (value == null) { userProperties.remove(key); } else { userProperties.setProperty(key, value); } }
    public String getDcClass() { return get("dcClass"); }
    public void setDcClass(String dcClass) { set("dcClass", dcClass); }
    public String getDcXmlName() { return get("dcXmlName"); }
    public void setDcXmlName(String name) { set("dcXmlName", name); }
    public boolean isActive() { return getBoolean("active"); }
    public void setActive(boolean active) { set("active", String.valueOf(active)); }
    public boolean isConfigured() { return getBoolean("configured"); }
    public void setConfigured(boolean configured) { set("configured", String.valueOf(configured)); }
    public int getPollInterval() { return getInt("pollInterval", 300); }
    public void setPollInterval(int pollInterval) { set("pollInterval", String.valueOf(pollInterval)); }
    public int getApplnDiscPort() { return getInt("applnDiscPort", -1); }
    public void setApplnDiscPort(int port) { set("applnDiscPort", String.valueOf(port)); }

    /**
     * @return the fields and the user properties
     */
    public Properties getProperties()
    {
        Properties p = new Properties();
        p.putAll(userProperties);
        p.putAll(fields);
        return p;
    }

    /**
     * Sets the fields named in the properties, taking them out of the map (a subclass reads its
     * own names from what is left); other names become user properties.
     */
    public void setProperties(Properties props)
    {
        if (props == null)
        {
            return;
        }
        for (Enumeration e = ((Properties) props.clone()).keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            String value = String.valueOf(props.get(key));
            String field = fieldName(key);
            if (field != null)
            {
                set(field, value);
                props.remove(key);
            }
            else
            {
                userProperties.setProperty(key, value);
            }
        }
    }

    public String toString()
    {
        return getResourceName() + "\t" + getComponentName();
    }
}
