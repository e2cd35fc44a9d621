package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Database fixes for the 13K builds, run by AMServerFramework at start.
 * The steps below bring a database written by an older build up to the current schema and data.
 * A database created by this build already has that form. The statements of these steps are not
 * part of this code base: each step only records in the debug log that it ran.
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

    public void updateEventLogRulesAlertSeverity() {
        AMLog.debug("AMServicePackFixes13 : updateEventLogRulesAlertSeverity : no change needed for a database of this build"); //No I18N
    }

    public void updateEventLogRulesEventType() {
        AMLog.debug("AMServicePackFixes13 : updateEventLogRulesEventType : no change needed for a database of this build"); //No I18N
    }

    public void addColumnsToEventLogsRulesTable() {
        AMLog.debug("AMServicePackFixes13 : addColumnsToEventLogsRulesTable : no change needed for a database of this build"); //No I18N
    }

    public void deleteOracleDbMonitorOnlyFailedJobs() {
        AMLog.debug("AMServicePackFixes13 : deleteOracleDbMonitorOnlyFailedJobs : no change needed for a database of this build"); //No I18N
    }

    public void addCINameColumnToAmCmdbCiTable() {
        AMLog.debug("AMServicePackFixes13 : addCINameColumnToAmCmdbCiTable : no change needed for a database of this build"); //No I18N
    }

    public void updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr() {
        AMLog.debug("AMServicePackFixes13 : updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr : no change needed for a database of this build"); //No I18N
    }

    public void handleCustomFieldsPIIMigration() {
        AMLog.debug("AMServicePackFixes13 : handleCustomFieldsPIIMigration : no change needed for a database of this build"); //No I18N
    }
}
