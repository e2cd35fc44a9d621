/*
 * Keeps per-thread flags, strings and one list in static ThreadLocal fields, so a value set on one
 * thread is seen only by later calls on that same thread. Each setter and getter pair works on its
 * own slot, and the slots share no state. Most boolean getters test Boolean.TRUE.equals, so an
 * unset slot reads as false. A value stays on the thread until it is replaced or removed, and only
 * four slots have remove methods, so on a reused thread a value can outlast the task that set it.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;

public class MyThreadLocal
{
    /**
     * Untyped slots for the event type (tLocal) and the source (tLocal2). Their getters cast to
     * String, so only the String setters here should write to them.
     */
    private static ThreadLocal tLocal=new ThreadLocal();
    private static ThreadLocal tLocal2=new ThreadLocal();

    public static void set(String eventType)
    {
        tLocal.set(eventType);
    }

    public static String get()
    {
        return (String)tLocal.get();
    }

    public static void setSource(String source)
    {
    	tLocal2.set(source);
    } 
    public static String getSource()
    {
    	return (String) tLocal2.get();
    }

    /**
     * Each field is a separate per-thread slot; setting one does not affect the others.
     */
    private static ThreadLocal<Boolean> performanceTask=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> readOnlyCP=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> reportOnlyCP=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> serverUtilReport=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> confMonitorTableCreation=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> refreshOPMPlusLicenseCount=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> opmThreadStatus=new ThreadLocal<Boolean>();
    private static ThreadLocal<Boolean> isFromUpdateArgsForConf=new ThreadLocal<Boolean>();
    private static ThreadLocal<String> userLanguage=new ThreadLocal<String>();
    private static ThreadLocal<String> templateAuditKey=new ThreadLocal<String>();
    private static ThreadLocal<String> hostName=new ThreadLocal<String>();
    private static ThreadLocal<String> userName=new ThreadLocal<String>();
    private static ThreadLocal<ArrayList<String>> severityAffectedMGroupsList=new ThreadLocal<ArrayList<String>>();

    public static void setperformanceTask(boolean value)
    {
        performanceTask.set(value);
    }
    /**
     * Returns false both when the flag was set to false and when it was never set on this thread.
     */
    public static boolean getperformanceTask()
    {
        return Boolean.TRUE.equals(performanceTask.get());
    }
    /**
     * Clears the slot, so a later task on the same pooled thread reads false instead of an old
     * value.
     */
    public static void removeperformanceTask()
    {
        performanceTask.remove();
    }

    public static void setReadOnlyCP(boolean value)
    {
        readOnlyCP.set(value);
    }
    public static boolean getReadOnlyCP()
    {
        return Boolean.TRUE.equals(readOnlyCP.get());
    }

    public static void setReportOnlyCP(boolean value)
    {
        reportOnlyCP.set(value);
    }
    public static boolean getReportOnlyCP()
    {
        return Boolean.TRUE.equals(reportOnlyCP.get());
    }
    public static void removeReportOnlyCP()
    {
        reportOnlyCP.remove();
    }

    public static void setServerUtilReport(boolean value)
    {
        serverUtilReport.set(value);
    }
    public static boolean getServerUtilReport()
    {
        return Boolean.TRUE.equals(serverUtilReport.get());
    }

    public static void setConfMonitorTableCreation(boolean value)
    {
        confMonitorTableCreation.set(value);
    }
    public static boolean getConfMonitorTableCreation()
    {
        return Boolean.TRUE.equals(confMonitorTableCreation.get());
    }

    public static void setRefreshOPMPlusLicenseCount(boolean value)
    {
        refreshOPMPlusLicenseCount.set(value);
    }
    public static boolean getRefreshOPMPlusLicenseCount()
    {
        return Boolean.TRUE.equals(refreshOPMPlusLicenseCount.get());
    }

    public static void setOpmThreadStatus(boolean value)
    {
        opmThreadStatus.set(value);
    }

    public static void setIsFromUpdateArgsForConf(Boolean value)
    {
        isFromUpdateArgsForConf.set(value);
    }
    /**
     * Unlike the other flag getters, this returns the Boolean itself, so it is null when nothing
     * was set on this thread. Callers must check for null before unboxing.
     */
    public static Boolean getIsFromUpdateArgsForConf()
    {
        return isFromUpdateArgsForConf.get();
    }
    public static void removeIsFromUpdateArgsForConf()
    {
        isFromUpdateArgsForConf.remove();
    }

    public static void setUserLanguage(String language)
    {
        userLanguage.set(language);
    }

    public static void setTemplateAuditKey(String key)
    {
        templateAuditKey.set(key);
    }
    public static String getTemplateAuditKey()
    {
        return templateAuditKey.get();
    }

    public static void setHostName(String name)
    {
        hostName.set(name);
    }
    public static String getHostName()
    {
        return hostName.get();
    }

    public static void setUserName(String name)
    {
        userName.set(name);
    }
    public static String getUserName()
    {
        return userName.get();
    }

    /**
     * ThreadLocal stores the list object as passed, not a copy, so later changes the caller makes
     * to it are seen through getSeverityAffectedMGroupsList on this thread.
     */
    public static void setSeverityAffectedMGroupsList(ArrayList<String> groups)
    {
        severityAffectedMGroupsList.set(groups);
    }
    public static ArrayList<String> getSeverityAffectedMGroupsList()
    {
        return severityAffectedMGroupsList.get();
    }
    public static void removeSeverityAffectedMGroupsList()
    {
        severityAffectedMGroupsList.remove();
    }

}
