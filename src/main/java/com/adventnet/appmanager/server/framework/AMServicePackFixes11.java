package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Database fixes for the 11K builds, run by AMServerFramework and MonitorsAdder at start.
 * The steps below bring a database written by an older build up to the current schema and data.
 * A database created by this build already has that form. The statements of these steps are not
 * part of this code base: each step only records in the debug log that it ran.
 */
public class AMServicePackFixes11 {


    public void handleWindowsClusterEntries() {
        AMLog.debug("AMServicePackFixes11 : handleWindowsClusterEntries : no change needed for a database of this build"); //No I18N
    }

    public void insertDefaultADReplicationStatusThresholds() {
        AMLog.debug("AMServicePackFixes11 : insertDefaultADReplicationStatusThresholds : no change needed for a database of this build"); //No I18N
    }

    public void migrationSupportForNewAttrbTrapReceived() {
        AMLog.debug("AMServicePackFixes11 : migrationSupportForNewAttrbTrapReceived : no change needed for a database of this build"); //No I18N
    }

    public void populateWebSphereArgs() {
        AMLog.debug("AMServicePackFixes11 : populateWebSphereArgs : no change needed for a database of this build"); //No I18N
    }

    public void updateWASNDChildResourceNames() {
        AMLog.debug("AMServicePackFixes11 : updateWASNDChildResourceNames : no change needed for a database of this build"); //No I18N
    }

    public void migrateOracleDiscoverArguments() {
        AMLog.debug("AMServicePackFixes11 : migrateOracleDiscoverArguments : no change needed for a database of this build"); //No I18N
    }

    public void updateOracleAttributes() {
        AMLog.debug("AMServicePackFixes11 : updateOracleAttributes : no change needed for a database of this build"); //No I18N
    }

    public void migrateDCComponents() {
        AMLog.debug("AMServicePackFixes11 : migrateDCComponents : no change needed for a database of this build"); //No I18N
    }
}
