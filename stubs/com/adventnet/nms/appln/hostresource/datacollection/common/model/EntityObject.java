// Stand-in for the vendor framework's host measurement definition (which command output gives
// which value). This server has no host resource conf, so no definitions are made; the class
// only describes one.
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
