// Stand-in for the vendor framework's status-poll result: whether the test succeeded, the
// severity it gives the resource, the message for the manager and the response time.
package com.adventnet.nms.applnfw.statuspoll.server;

public class TestResult
{
    private boolean testSucceded;
    private int testSeverity;
    private String messageToMgr;
    private int responseTime;

    public boolean isTestSucceded() { return testSucceded; }
    public void setTestSucceded(boolean testSucceded) { this.testSucceded = testSucceded; }
    public int getTestSeverity() { return testSeverity; }
    public void setTestSeverity(int testSeverity) { this.testSeverity = testSeverity; }
    public String getMessageToMgr() { return messageToMgr; }
    public void setMessageToMgr(String messageToMgr) { this.messageToMgr = messageToMgr; }
    public int getResponseTime() { return responseTime; }
    public void setResponseTime(int responseTime) { this.responseTime = responseTime; }
}
