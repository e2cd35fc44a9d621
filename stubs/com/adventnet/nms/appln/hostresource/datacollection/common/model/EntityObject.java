// Stand-in for the vendor framework's host measurement definition (which command output gives
// which value): made by HostResourceUtil from the host resource definitions file.
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Hashtable;
import java.util.Vector;

public class EntityObject
{
    private String entityId = null;
    private String entityName = null;
    private String category = null;
    private String applyThresholdOver = null;
    private String storeValue = null;
    private String thresholdName = null;
    private int entityToken = 0;
    private int severity = 0;
    private int linesToSkip = 0;
    private boolean parseAll = false;
    private final Vector lines = new Vector();
    private final Vector names = new Vector();
    private final Vector tokens = new Vector();
    private final Hashtable parseOptions = new Hashtable();

    public String getEntityId() { return entityId; }
    public String getEntityName() { return entityName; }
    public String getCategory() { return category; }
    public String getApplyThresholdOver() { return applyThresholdOver; }
    public String getStoreValue() { return storeValue; }
    public String getThresholdName() { return thresholdName; }
    public int getEntityToken() { return entityToken; }
    public int getSeverity() { return severity; }
    public int getLinesToSkip() { return linesToSkip; }
    public boolean getParseAll() { return parseAll; }

    public EntityObject(String entityId, String entityName, String category, String applyThresholdOver, String storeValue,
            int entityToken, int linesToSkip, boolean parseAll)
    {
        this.entityId = entityId;
        this.entityName = entityName;
        this.category = category;
        this.applyThresholdOver = applyThresholdOver;
        this.storeValue = storeValue;
        this.entityToken = entityToken;
        this.linesToSkip = linesToSkip;
        this.parseAll = parseAll;
    }

    /**
     * Adds a parse entry: the value called name is the token (from 1) of the line (from 1).
     */
    public void addParse(int line, String name, int token)
    {
        lines.addElement(Integer.valueOf(line));
        names.addElement(name);
        tokens.addElement(Integer.valueOf(token));
    }

    /**
     * @return how many parse entries (line, name, token) there are
     */
    public int getParseListCount()
    {
        return lines.size();
    }

    public int getLine(int i)
    {
        return ((Integer) lines.elementAt(i)).intValue();
    }

    public String getName(int i)
    {
        return (String) names.elementAt(i);
    }

    public int getToken(int i)
    {
        return ((Integer) tokens.elementAt(i)).intValue();
    }

    public boolean doesOptionExist(String option)
    {
        return parseOptions.containsKey(option);
    }

    public String getParseOption(String option, int i)
    {
        Vector v = (Vector) parseOptions.get(option);
        return (v != null && i < v.size()) ? (String) v.elementAt(i) : null;
    }
}
