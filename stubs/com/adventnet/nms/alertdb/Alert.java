// Stand-in for the vendor framework's alert: the current state of one entity's alarm, a row
// of the Alert table.
package com.adventnet.nms.alertdb;

import java.io.Serializable;
import java.util.Properties;

public class Alert implements Serializable
{
    private int id = 0;
    private String groupName = null;
    private String category = null;
    private int severity = 0;
    private int previousSeverity = 0;
    private String entity = null;
    private long createTime = 0;
    private long modTime = 0;
    private String message = null;
    private String source = null;
    private String ownerName = null;
    private String who = null;
    private String webNMS = null;
    private String notes = null;
    private Properties userProperties = new Properties();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }
    public int getPreviousSeverity() { return previousSeverity; }
    public void setPreviousSeverity(int previousSeverity) { this.previousSeverity = previousSeverity; }
    public String getEntity() { return entity; }
    public void setEntity(String entity) { this.entity = entity; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getModTime() { return modTime; }
    public void setModTime(long modTime) { this.modTime = modTime; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public String getWho() { return who; }
    public void setWho(String who) { this.who = who; }
    public String getWebNMS() { return webNMS; }
    public void setWebNMS(String webNMS) { this.webNMS = webNMS; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }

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

    public String toString()
    {
        return "Alert[" + entity + "," + severity + "," + message + "]";
    }
}
