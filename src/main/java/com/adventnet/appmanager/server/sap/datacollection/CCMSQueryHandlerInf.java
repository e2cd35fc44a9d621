package com.adventnet.appmanager.server.sap.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to an SAP system's CCMS, as SAPDataCollector polls it: connect and log on,
 * read performance values, status, alerts, work processes, background jobs and queues, then log
 * off and close. getError() tells why connect() failed (1 or 2; 0 when it did not).
 */
public interface CCMSQueryHandlerInf {

    public int getError();

    public void connect() throws Exception;

    public boolean logon() throws Exception;

    public boolean logoff() throws Exception;

    public boolean logonXBP() throws Exception;

    public boolean logoffXBP() throws Exception;

    public void setSystemId();

    public void allTabs();

    public HashMap getPerfValue(String setname, String monitorname, String[] counters) throws Exception;

    public HashMap getPerfValuePerTab(String tabName, String monitorName, String[] counters);

    public double getValueforMteElement(String shortname, String objectName, String contextNam);

    public HashMap getUpdateAttrValues();

    public HashMap getStatus(String setname, String monitorname, String[] counters) throws Exception;

    public ArrayList getAlerts(String setname, String monitorname, List<String> shortNameFilter, List<String> shortNameObjNameFilter) throws Exception;

    public Map<String, Integer> getWorkProcessCache(int wp_type);

    public void classifyWPForTypes(ArrayList workProcesses);

    public ArrayList getWorkProcessesInfo();

    public List getCCMSBackgroundJobList() throws Exception;

    public List<String> getBackgroundJobList(int resourceid);

    public HashMap<String, HashMap> getBackgroundJobData(int resid);

    public List getErrorLog(String jobname, String jobcount) throws Exception;

    public HashMap<String, HashMap> getQoutScheduler() throws Exception;

    public HashMap<String, HashMap> getQinScheduler() throws Exception;

    public HashMap<String, HashMap> getQoutData() throws Exception;

    public HashMap<String, HashMap> getQinData() throws Exception;

    public HashMap<String, HashMap> getTRFCData(String condition) throws Exception;

    public void close();
}
