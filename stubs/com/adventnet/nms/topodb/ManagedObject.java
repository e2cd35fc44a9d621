// Stand-in for the vendor framework's managed object: a named object of the topology with its
// status-poll settings, stored in the ManagedObject table. Properties whose names are not
// fields of the object's class are its user properties.
package com.adventnet.nms.topodb;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class ManagedObject implements DBInterface, Serializable
{
    private static final String[] FIELDS = {"name", "type", "displayName", "classname", "ownerName", "status", "managed", "statusPollEnabled", "pollInterval", "tester", "uClass", "failureCount", "failureThreshold", "isContainer", "isGroup", "statusChangeTime", "statusUpdateTime"};

    protected final Properties fields = new Properties();
    protected final Properties userProperties = new Properties();

    public ManagedObject()
    {
        fields.setProperty("classname", getClass().getName());
        fields.setProperty("managed", "true");
        fields.setProperty("statusPollEnabled", "true");
        fields.setProperty("pollInterval", "300");
    }

    /**
     * @return whether the property is a field of this class (subclasses add theirs)
     */
    protected boolean isField(String key)
    {
        return contains(FIELDS, key);
    }

    protected static boolean contains(String[] names, String key)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(key))
            {
                return true;
            }
        }
        return false;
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

    protected long getLong(String key, long def)
    {
        try
        {
            return Long.parseLong(get(key).trim());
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

    public String getName() { return get("name"); }
    public void setName(String name) { set("name", name); }
    public String getType() { return get("type"); }
    public void setType(String type) { set("type", type); }
    public String getDisplayName() { return get("displayName"); }
    public void setDisplayName(String displayName) { set("displayName", displayName); }
    public String getClassname() { return get("classname"); }
    public void setClassname(String classname) { set("classname", classname); }
    public String getOwnerName() { return get("ownerName"); }
    public void setOwnerName(String ownerName) { set("ownerName", ownerName); }
    public int getStatus() { return getInt("status", 0); }
    public void setStatus(int status) { set("status", String.valueOf(status)); }
    public boolean getManaged() { return getBoolean("managed"); }
    public void setManaged(boolean managed) { set("managed", String.valueOf(managed)); }
    public boolean getStatusPollEnabled() { return getBoolean("statusPollEnabled"); }
    public void setStatusPollEnabled(boolean enabled) { set("statusPollEnabled", String.valueOf(enabled)); }
    public int getPollInterval() { return getInt("pollInterval", 300); }
    public void setPollInterval(int pollInterval) { set("pollInterval", String.valueOf(pollInterval)); }
    public String getTester() { return get("tester"); }
    public void setTester(String tester) { set("tester", tester); }
    public String getUClass() { return get("uClass"); }
    public void setUClass(String uClass) { set("uClass", uClass); }
    public int getFailureCount() { return getInt("failureCount", 0); }
    public void setFailureCount(int count) { set("failureCount", String.valueOf(count)); }
    public int getFailureThreshold() { return getInt("failureThreshold", 1); }
    public void setFailureThreshold(int threshold) { set("failureThreshold", String.valueOf(threshold)); }
    public boolean getIsContainer() { return getBoolean("isContainer"); }
    public void setIsContainer(boolean isContainer) { set("isContainer", String.valueOf(isContainer)); }
    public boolean getIsGroup() { return getBoolean("isGroup"); }
    public void setIsGroup(boolean isGroup) { set("isGroup", String.valueOf(isGroup)); }
    public long getStatusChangeTime() { return getLong("statusChangeTime", 0); }
    public void setStatusChangeTime(long time) { set("statusChangeTime", String.valueOf(time)); }
    public long getStatusUpdateTime() { return getLong("statusUpdateTime", 0); }
    public void setStatusUpdateTime(long time) { set("statusUpdateTime", String.valueOf(time)); }

    public String getUserProperty(String key)
    {
        return (key == null) ? null : userProperties.getProperty(key);
    }

    public void setUserProperty(String key, String value)
    {
        if (key == null)
        {
            return;
        }
        if (value == null)
        {
            userProperties.remove(key);
        }
        else
        {
            userProperties.setProperty(key, value);
        }
    }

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
     * Sets the fields named in the properties; other names become user properties.
     */
    public void setProperties(Properties props)
    {
        if (props == null)
        {
            return;
        }
        for (Enumeration e = props.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            String value = String.valueOf(props.get(key));
            if (isField(key))
            {
                set(fieldName(key), value);
            }
            else
            {
                userProperties.setProperty(key, value);
            }
        }
    }

    /**
     * @return the field's own spelling of a property name given in any case
     */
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

    public String toString()
    {
        return getName();
    }
}
