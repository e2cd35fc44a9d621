/*
 * Holds one event as plain fields plus a table of extra named values, and converts to and from a
 * flat Properties view. getProperties writes the fields over the user properties. setProperties
 * sends each key either to its field, parsing the numeric ones, or into the user properties.
 * getKey joins entity and id into the event's key.
 */
package com.adventnet.nms.eventdb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An event: what happened (text), to what (source, entity, category, node), how bad (severity)
 * and when (time). Properties whose names are not fields of the event are kept as user
 * properties.
 */
public class Event implements Serializable
{
    private int id = 0;
    private String text = null;
    private String category = null;
    private String node = null;
    private String entity = null;
    private String source = null;
    private String groupName = null;
    private String ownerName = null;
    private String webNMS = null;
    private long time = 0;
    private int severity = 0;
    /**
     * Extra values whose names are not field names. setUserProperty never stores null: a null
     * value removes the key instead.
     */
    private Properties userProperties = new Properties();

    public Event()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getNode()
    {
        return node;
    }

    public void setNode(String node)
    {
        this.node = node;
    }

    public String getEntity()
    {
        return entity;
    }

    public void setEntity(String entity)
    {
        this.entity = entity;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getWebNMS()
    {
        return webNMS;
    }

    public void setWebNMS(String webNMS)
    {
        this.webNMS = webNMS;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    /**
     * @return the key of the event in the store: its entity and id
     */
    public String getKey()
    {
        // A null entity gives a key such as "null_7". Events with the same entity and id share a
        // key.
        return entity + "_" + id;
    }

    public String getUserProperty(String key)
    {
        // A null key returns null instead of reaching Properties, which throws on a null key.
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
            // A null value removes the key, since Properties cannot hold null.
            userProperties.remove(key);
        }
        else
        {
            userProperties.setProperty(key, value);
        }
    }

    /**
     * @return the value removed, null when there was none
     */
    public String removeUserProperty(String key)
    {
        // Same null-key guard as getUserProperty. A missing key returns null.
        return (key == null) ? null : (String) userProperties.remove(key);
    }

    /**
     * @return the fields (those set) and the user properties
     */
    public Properties getProperties()
    {
        Properties p = new Properties();
        // User properties go in first, so a field of the same name overwrites them here. For
        // example, a user property "severity" is replaced by the field's value.
        p.putAll(userProperties);
        // id, time and severity are always written, even at their default 0. The string fields
        // appear only when set.
        p.setProperty("id", String.valueOf(id));
        put(p, "text", text);
        put(p, "category", category);
        put(p, "node", node);
        put(p, "entity", entity);
        put(p, "source", source);
        put(p, "groupName", groupName);
        put(p, "ownerName", ownerName);
        put(p, "webNMS", webNMS);
        p.setProperty("time", String.valueOf(time));
        p.setProperty("severity", String.valueOf(severity));
        return p;
    }

    private static void put(Properties p, String key, String value)
    {
        // Skipping null keeps unset string fields out, since Properties rejects null values.
        if (value != null)
        {
            p.setProperty(key, value);
        }
    }

    /**
     * Sets the fields named in the properties; other names become user properties. A number
     * that does not parse leaves its field unchanged.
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
            // String.valueOf turns a value that is not a String into its text instead of failing a
            // cast.
            String value = String.valueOf(props.get(key));
            try
            {
                // Numbers are trimmed before parsing, so " 5 " sets id to 5, while "5x" throws and
                // is caught below. String fields keep their value untrimmed.
                if (key.equals("id")) id = Integer.parseInt(value.trim());
                else if (key.equals("text")) text = value;
                else if (key.equals("category")) category = value;
                else if (key.equals("node")) node = value;
                else if (key.equals("entity")) entity = value;
                else if (key.equals("source")) source = value;
                else if (key.equals("groupName")) groupName = value;
                else if (key.equals("ownerName")) ownerName = value;
                else if (key.equals("webNMS")) webNMS = value;
                else if (key.equals("time")) time = Long.parseLong(value.trim());
                else if (key.equals("severity")) severity = Integer.parseInt(value.trim());
                else userProperties.setProperty(key, value);
            }
            catch (NumberFormatException nfe)
            {
                // keeps the field as it was
            }
        }
    }

    /**
     * Shows only id, entity, severity and text. Null fields print as "null".
     */
    public String toString()
    {
        return "Event[" + id + "," + entity + "," + severity + "," + text + "]";
    }
}
