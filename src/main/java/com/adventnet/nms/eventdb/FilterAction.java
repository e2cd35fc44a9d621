package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

import java.util.Properties;

/**
 * An action of the alert filters (conf/AlertFilters.xml, run by EventMgr on each alert that is
 * raised or changes). The action is set up from its properties and runs on the alert; what it
 * returns is the alert as it is to be kept.
 */
public abstract class FilterAction
{
    /** The name of the action, from its "name" property. */
    protected String name = null;

    public abstract Alert runAction(Alert alert);

    public abstract Properties getProperties();

    public abstract void setProperties(Properties p);

    public String getName()
    {
        return name;
    }

    /**
     * Replaces each $name of the text by that property of the alert: $id, $entity, $source,
     * $category, $severity, $previousSeverity, $message (also $text), $groupName, $ownerName,
     * $who, $createTime, $modTime, or a user property of the alert; an unknown name is kept.
     */
    protected String parseStr(String text, Alert alert)
    {
        if (text == null || alert == null || text.indexOf('$') < 0)
        {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            if (c != '$')
            {
                out.append(c);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < text.length() && Character.isLetterOrDigit(text.charAt(end)))
            {
                end++;
            }
            String key = text.substring(i + 1, end);
            String value = (key.length() == 0) ? null : value(alert, key);
            out.append(value != null ? value : text.substring(i, end));
            i = end;
        }
        return out.toString();
    }

    private static String value(Alert a, String key)
    {
        if (key.equals("id")) return String.valueOf(a.getId());
        if (key.equals("entity")) return a.getEntity();
        if (key.equals("source")) return a.getSource();
        if (key.equals("category")) return a.getCategory();
        if (key.equals("severity")) return String.valueOf(a.getSeverity());
        if (key.equals("previousSeverity")) return String.valueOf(a.getPreviousSeverity());
        if (key.equals("message") || key.equals("text")) return a.getMessage();
        if (key.equals("groupName")) return a.getGroupName();
        if (key.equals("ownerName")) return a.getOwnerName();
        if (key.equals("who")) return a.getWho();
        if (key.equals("createTime")) return String.valueOf(a.getCreateTime());
        if (key.equals("modTime")) return String.valueOf(a.getModTime());
        return a.getUserProperty(key);
    }

    protected void putBooleanProp(Properties p, String key, boolean value)
    {
        p.put(key, value ? "true" : "false");
    }

    protected boolean getBooleanProp(String value)
    {
        return value != null && value.trim().equalsIgnoreCase("true");
    }
}
