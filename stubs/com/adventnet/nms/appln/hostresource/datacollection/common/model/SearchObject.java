// Stand-in for the vendor framework's host process search definition (which command output
// marks a process as running). This server's host resource conf has no process search entries, so none are made.
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

public class SearchObject
{
    private String searchId = null;
    private String processId = null;
    private String command = null;
    private String matchValue = null;
    private int matchCriteria = 0;
    private int token = 0;
    private int severity = 0;
    private boolean generateEvent = false;

    public String getSearchId() { return searchId; }
    public String getProcessId() { return processId; }
    public String getCommand() { return command; }
    public String getMatchValue() { return matchValue; }
    public int getMatchCriteria() { return matchCriteria; }
    public int getToken() { return token; }
    public int getSeverity() { return severity; }
    public boolean getGenerateEvent() { return generateEvent; }
}
