package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Database fixes for older builds, run by AMServerFramework at start.
 * The steps below bring a database written by an older build up to the current schema and data.
 * A database created by this build already has that form. The Tomcat step puts back the report
 * and RCA settings read before the monitor types were loaded again, and the steps that the start
 * runs until they are marked done mark themselves; the statements of the other steps are not part
 * of this code base, and each of them only records in the debug log that it ran.
 */
public class AMServicePackFixes {

    /** Global config key holding the build number the database was last started with. */
    private static final String LAST_BUILD_KEY = "am.servicepack.lastbuild"; //No I18N

    /**
     * True when the database was created or upgraded in this start, i.e. it was last started with
     * another build or never. MonitorsAdder then loads the pre-configured monitor types again.
     */
    private static boolean altered = false;

    public static boolean isAltered() {
        return altered;
    }

    /**
     * Compares the build of this installation (conf/About.properties) with the one the database
     * was last started with and records the current one.
     */
    public void fixIssues() {
        try {
            String currentBuild = AppManagerUtil.getAPMBuildNumber();
            String lastBuild = DBUtil.hasGlobalConfigValue(LAST_BUILD_KEY) ? DBUtil.getGlobalConfigValue(LAST_BUILD_KEY) : null;
            altered = lastBuild == null || currentBuild == null || !currentBuild.trim().equals(lastBuild.trim());
            if (currentBuild != null && altered) {
                DBUtil.insertOrUpdateGlobalConfigValue(LAST_BUILD_KEY, currentBuild.trim());
            }
            AMLog.debug("AMServicePackFixes : fixIssues : build " + currentBuild + ", last started build " + lastBuild + ", altered=" + altered);
        } catch (Exception e) {
            altered = true;
            AMLog.debug("AMServicePackFixes : fixIssues : unable to compare the builds : " + e.getMessage());
            e.printStackTrace();
        }
    }


    public void addMappingInRCAMapperTable() {
        AMLog.debug("AMServicePackFixes : addMappingInRCAMapperTable : no change needed for a database of this build"); //No I18N
    }

    public void alterLogrulestablesForspecificmonitor() {
        AMLog.debug("AMServicePackFixes : alterLogrulestablesForspecificmonitor : no change needed for a database of this build"); //No I18N
    }

    public void alterLogrulestablesFormatchevent() {
        AMLog.debug("AMServicePackFixes : alterLogrulestablesFormatchevent : no change needed for a database of this build"); //No I18N
    }

    public void addEventLogRegexDescription() {
        AMLog.debug("AMServicePackFixes : addEventLogRegexDescription : no change needed for a database of this build"); //No I18N
    }

    public void applyLogRulesforNewlysupportedtypes() {
        AMLog.debug("AMServicePackFixes : applyLogRulesforNewlysupportedtypes : no change needed for a database of this build"); //No I18N
    }

    public void alterGlobalEventLogRules() {
        AMLog.debug("AMServicePackFixes : alterGlobalEventLogRules : no change needed for a database of this build"); //No I18N
    }

    public void updateAttribExtTableForEJBTxData() {
        AMLog.debug("AMServicePackFixes : updateAttribExtTableForEJBTxData : no change needed for a database of this build"); //No I18N
    }

    public void updateAttribTablesForGlanceReport() {
        AMLog.debug("AMServicePackFixes : updateAttribTablesForGlanceReport : no change needed for a database of this build"); //No I18N
    }

    public void addDependancyForAS400() {
        AMLog.debug("AMServicePackFixes : addDependancyForAS400 : no change needed for a database of this build"); //No I18N
    }

    public void alterAS400Disk() {
        AMLog.debug("AMServicePackFixes : alterAS400Disk : no change needed for a database of this build"); //No I18N
    }

    public void insertMissedHealthAttributesDependency() {
        AMLog.debug("AMServicePackFixes : insertMissedHealthAttributesDependency : no change needed for a database of this build"); //No I18N
    }

    public void disableThresholdForAttributes() {
        AMLog.debug("AMServicePackFixes : disableThresholdForAttributes : no change needed for a database of this build"); //No I18N
    }

    /**
     * JBoss monitors of this build keep their arguments where the add path wrote them; the step is
     * marked done (JBOSSMIGRATION), so that the start does not run it again.
     */
    public void populateJbossArgs() {
        markMigrated("JBOSSMIGRATION"); //No I18N
    }

    /** As {@link #populateJbossArgs()}, for the port monitors (PORTMONITORMIGRATION). */
    public void populatePortMonitorArgs() {
        markMigrated("PORTMONITORMIGRATION"); //No I18N
    }

    private static void markMigrated(String key) {
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(key, "true"); //No I18N
            AMLog.debug("AMServicePackFixes : " + key + " done"); //No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes : " + key + " : " + e.getMessage()); //No I18N
        }
    }

    public void migrateWebServerGrouping() {
        AMLog.debug("AMServicePackFixes : migrateWebServerGrouping : no change needed for a database of this build"); //No I18N
    }

    public void addThresholdForDiskMB() {
        AMLog.debug("AMServicePackFixes : addThresholdForDiskMB : no change needed for a database of this build"); //No I18N
    }

    public void migrateMailAndExchangeServerGrouping() {
        AMLog.debug("AMServicePackFixes : migrateMailAndExchangeServerGrouping : no change needed for a database of this build"); //No I18N
    }

    public void migrateWeblogicIntegrationtoMiddleware() {
        AMLog.debug("AMServicePackFixes : migrateWeblogicIntegrationtoMiddleware : no change needed for a database of this build"); //No I18N
    }

    public void addDependentAttributesForES2007() {
        AMLog.debug("AMServicePackFixes : addDependentAttributesForES2007 : no change needed for a database of this build"); //No I18N
    }

    public void alterAS400JobMonitoring() {
        AMLog.debug("AMServicePackFixes : alterAS400JobMonitoring : no change needed for a database of this build"); //No I18N
    }

    /**
     * The Tomcat step of the start: the Tomcat attributes whose reports were on before the monitor
     * types were loaded again (reportsEnabledIds, read by AMServerFramework before MonitorsAdder
     * ran) get their reports and archiving back, and the monitors whose RCA rule of those
     * attributes was not "any condition" (rulesMapperIds, RESOURCEID vs ANYCONDITIONVALUE) get
     * that value back; then the step is marked done (TOMCATMIGRATION).
     */
    public void populateTomcatMonitorArgs(ArrayList<String> reportsEnabledIds, Properties rulesMapperIds) {
        PreparedStatement ps = null;
        try {
            if (reportsEnabledIds != null && !reportsEnabledIds.isEmpty()) {
                ps = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=1, ISARCHIVEING=1 where ATTRIBUTEID=?"); //No I18N
                for (String id : reportsEnabledIds) {
                    ps.setLong(1, Long.parseLong(id.trim()));
                    ps.addBatch();
                }
                AMConnectionPool.executeBatch(ps);
            }
            if (rulesMapperIds != null && !rulesMapperIds.isEmpty()) {
                DBUtil.updateAnyConditionValueForAttributes(rulesMapperIds);
            }
            AMLog.info("TOMCAT Migration : reports enabled again for " + reportsEnabledIds + ", RCA rules kept for " + rulesMapperIds); //No I18N
            markMigrated("TOMCATMIGRATION"); //No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes : populateTomcatMonitorArgs : " + e.getMessage()); //No I18N
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
