package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Database fixes for the 13K builds, run by AMServerFramework at start.
 * The steps below bring a database written by an older build up to the current schema and data;
 * a database created by this build already has that form. The event log rule and CMDB steps
 * change what an older table lacks; the statements of the other steps are not part of this code
 * base, and each of them only records in the debug log that it ran.
 */
public class AMServicePackFixes13 {


    public void updateAzureServices() {
        AMLog.debug("AMServicePackFixes13 : updateAzureServices : no change needed for a database of this build"); //No I18N
    }

    public void updateAwsAccountTypeColumn() {
        AMLog.debug("AMServicePackFixes13 : updateAwsAccountTypeColumn : no change needed for a database of this build"); //No I18N
    }

    public void updateRDSInstanceIdentifierColumn() {
        AMLog.debug("AMServicePackFixes13 : updateRDSInstanceIdentifierColumn : no change needed for a database of this build"); //No I18N
    }

    public void updateBiztalkVersion() {
        AMLog.debug("AMServicePackFixes13 : updateBiztalkVersion : no change needed for a database of this build"); //No I18N
    }

    /**
     * Event log rules written before rules had an alert severity raise a critical alert (1), as
     * they did then.
     */
    public void updateEventLogRulesAlertSeverity() {
        try {
            int rows = AMConnectionPool.executeUpdateStmt("UPDATE AM_GLOBALEVENTLOGRULES SET ALERTSEVERITY=1 WHERE ALERTSEVERITY IS NULL"); //No I18N
            AMLog.debug("AMServicePackFixes13 : updateEventLogRulesAlertSeverity : rules updated " + rows); //No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes13 : updateEventLogRulesAlertSeverity : " + e.getMessage()); //No I18N
        }
    }

    /**
     * Event log rules hold the number of the event type (AM_EVENTTYPE.EVENTTYPE), as the events
     * read from the hosts do; a rule that holds the type's name gets its number.
     */
    public void updateEventLogRulesEventType() {
        try {
            int rows = AMConnectionPool.executeUpdateStmt("UPDATE AM_GLOBALEVENTLOGRULES SET EVENTTYPE=(SELECT AM_EVENTTYPE.EVENTTYPE FROM AM_EVENTTYPE WHERE " //No I18N
                    + "lower(AM_EVENTTYPE.DESCRIPTION)=lower(AM_GLOBALEVENTLOGRULES.EVENTTYPE)) WHERE lower(EVENTTYPE) IN (SELECT lower(DESCRIPTION) FROM AM_EVENTTYPE)"); //No I18N
            AMLog.debug("AMServicePackFixes13 : updateEventLogRulesEventType : rules updated " + rows); //No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes13 : updateEventLogRulesEventType : " + e.getMessage()); //No I18N
        }
    }

    /**
     * The columns that event log rules have in this build, added to a rules table written before
     * them.
     */
    public void addColumnsToEventLogsRulesTable() {
        String[][] columns = { { "CATEGORY", "VARCHAR", "255", "DEFAULT '-1'" }, { "USERNAME", "VARCHAR", "255", "DEFAULT '-1'" }, //No I18N
                { "EVENTTYPE", "VARCHAR", "20", "DEFAULT '-1'" }, { "DESCRIPTIONSTRING", "VARCHAR", "4000", "DEFAULT '-1'" }, //No I18N
                { "ALERTSEVERITY", "INTEGER", "", "DEFAULT 1" }, { "STATUS", "INTEGER", "", "DEFAULT 1" } }; //No I18N
        for (String[] column : columns) {
            DBUtil.addColumn("AM_GLOBALEVENTLOGRULES", column[0], column[1], column[2], column[3], true); //No I18N
        }
    }

    public void deleteOracleDbMonitorOnlyFailedJobs() {
        AMLog.debug("AMServicePackFixes13 : deleteOracleDbMonitorOnlyFailedJobs : no change needed for a database of this build"); //No I18N
    }

    /**
     * The name of the configuration item (CINAME), which the help desk CI sync writes and reads,
     * added to an AM_CMDB_CI table written before it.
     */
    public void addCINameColumnToAmCmdbCiTable() {
        if (DBUtil.isTableExists("AM_CMDB_CI")) { //No I18N
            DBUtil.addColumn("AM_CMDB_CI", "CINAME", "VARCHAR", "255", "", true); //No I18N
        }
    }

    public void updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr() {
        AMLog.debug("AMServicePackFixes13 : updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr : no change needed for a database of this build"); //No I18N
    }

    public void handleCustomFieldsPIIMigration() {
        AMLog.debug("AMServicePackFixes13 : handleCustomFieldsPIIMigration : no change needed for a database of this build"); //No I18N
    }
}
