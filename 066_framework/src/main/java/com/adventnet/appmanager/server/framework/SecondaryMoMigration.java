/*
 * Copies managed objects of the types listed in an XML config from AM_ManagedObject into
 * AM_Secondary_ManagedObject, records each old-to-new id pair in AM_SECONDARY_MO_ID_STATUS, then
 * rewrites those ids in the configured tables and deletes the old rows. Each pair moves through a
 * STATUS value. The startup pass (migrate) inserts pairs at 0, claims them to 1, updates
 * non-scheduled tables and sets 2. A one-off scheduled pass on managed servers moves 2 to 1,
 * updates scheduled tables and sets 3. On the admin server a pass repeated every five minutes
 * takes pairs to 5 and then 4. Static fields let other threads wait on the startup pass through
 * waitForMigration.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Instances play two roles. One built with the public constructor drives the startup pass and
 * starts the scheduler. Ones built with schedulerMode true are the tasks the scheduler runs, and
 * run() does nothing on the former.
 */
public class SecondaryMoMigration implements Runnable{

    /**
     * Resolved in the APM conf folder; holds type elements naming the MO types to migrate and
     * table elements naming the tables whose id columns are rewritten.
     */
    private static final String CONFIG_FILE = "secondary-mo-migrations.xml";

    /**
     * Rows per executeBatch when inserting secondary MOs and their id mappings; both statements
     * flush together, so the two tables grow in step.
     */
    private static final int INSERT_BATCH_SIZE = 100;
    /**
     * Mappings per executeBatch in the per-table id rewrite; it also bounds how many entries a
     * single retry call walks.
     */
    private static final int UPDATE_BATCH_SIZE = 500;
    /**
     * STATUS values of AM_SECONDARY_MO_ID_STATUS rows: 0 on insert, 1 while a startup or scheduled
     * pass holds them, 2 after startup, 3 after the managed scheduled pass, 5 while an admin pass
     * holds them and 4 after it.
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_IN_PROGRESS = 1;
    private static final int STATUS_STARTUP_DONE = 2;
    private static final int STATUS_SCHEDULED_DONE = 3;
    private static final int STATUS_ADMIN_DONE = 4;
    private static final int STATUS_ADMIN_IN_PROGRESS = 5;
    /**
     * Gap between admin passes, used by reschedule; managed servers run the scheduled pass only
     * once.
     */
    private static final long SCHEDULED_INTERVAL_MS = 5 * 60 * 1000L;

    /**
     * Set when migrate() ends, whether or not it failed, which releases any thread polling in
     * waitForMigration.
     */
    private static volatile boolean migrationCompleted = false;
    /**
     * Types already recorded in AM_SECONDARY_MO_UPDATED_TYPES; null until loadMigratedTypes
     * succeeds, and shared by every instance so that waiters see types as they are added.
     */
    private static volatile List<String> migratedTypes = null;

    /**
     * Filled by loadConfiguration from type elements in document order, with duplicates kept.
     */
    private List<String> types;
    private List<TableConfig> tableConfigs;
    /**
     * Per instance, so each scheduled task, being a fresh object, parses the XML again.
     */
    private boolean configLoaded = false;
    private Scheduler secondaryMoScheduler = null;
    /**
     * Set by scheduledMigrate only when its pass ends without an exception; run() reads it to
     * decide whether to store the completion flag.
     */
    private boolean scheduledPassSucceeded = false;
    /**
     * Set by migrateMOsOfType when any requested type was not yet migrated.
     * startScheduledMigration reads it, so it must be called on the same instance after migrate().
     */
    boolean isNewTypesAdded = false;


    private static final String SCHEDULER_NAME = "SecondaryMO_Migration";



    /**
     * One table element: the id column the UPDATE is keyed on, the text columns in which old ids
     * are replaced inside the text, an optional MO type, and whether the table belongs to the
     * scheduled pass and to admin passes.
     */
    private static class TableConfig {
        private final String tableName;
        private final String keyColumn;
        private final Set<String> replaceColumns;
        private final String type;
        private final boolean scheduledMigration;
        private final boolean adminMigration;

        TableConfig(String tableName, String keyColumn, Set<String> replaceColumns, String type, boolean scheduledMigration, boolean adminMigration) {
            this.tableName = tableName;
            this.keyColumn = keyColumn;
            this.replaceColumns = replaceColumns;
            this.type = type;
            this.scheduledMigration = scheduledMigration;
            this.adminMigration = adminMigration;
        }

        /**
         * A missing type attribute gives null and an empty one gives an empty string; both make
         * the table apply to every MO type.
         */
        boolean isCommon() {
            return type == null || type.isEmpty();
        }

        boolean appliesTo(String moType) {
            return isCommon() || type.equals(moType);
        }
    }

    /**
     * One AM_SECONDARY_MO_ID_STATUS row. On the admin server both ids are equal, because
     * insertMOsAndCreateMappings keeps the old id there.
     */
    private static class MoMapping {
        final long oldMo;
        final long newMo;

        MoMapping(long oldMo, long newMo) {
            this.oldMo = oldMo;
            this.newMo = newMo;
        }
    }

    /**
     * Runs once per instance. If it throws, configLoaded stays false and the next call parses the
     * file again.
     */
    private void loadConfiguration() throws Exception {
        if (configLoaded) {
            return;
        }

        File configFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, CONFIG_FILE);
        if (!configFile.exists()) {
            throw new Exception("Migration config file not found: " + configFile.getAbsolutePath());
        }

        DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true,false,true);
        if (builder == null) {
            throw new Exception("Failed to create validating DocumentBuilder for XML parsing.");
        }
        // DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so only
        // malformed XML aborts the parse.
        builder.setErrorHandler(new DefaultHandler());

        Document doc = builder.parse(configFile);
        doc.getDocumentElement().normalize();

        types = new ArrayList<String>();
        // getElementsByTagName searches the whole document, so type elements are found at any
        // depth; blank ones are dropped.
        NodeList typeNodes = doc.getElementsByTagName("type");
        for (int i = 0; i < typeNodes.getLength(); i++) {
            String typeName = typeNodes.item(i).getTextContent().trim();
            if (!typeName.isEmpty()) {
                types.add(typeName);
            }
        }

        tableConfigs = new ArrayList<TableConfig>();
        NodeList tableNodes = doc.getElementsByTagName("table");
        for (int i = 0; i < tableNodes.getLength(); i++) {
            Element elem = (Element) tableNodes.item(i);
            String tableName = elem.getAttribute("name").trim();
            String keyColumn = elem.getAttribute("id-column").trim();
            String replaceAttr = elem.getAttribute("columns-requires-replace").trim();
            String typeAttr = elem.hasAttribute("type") ? elem.getAttribute("type").trim() : null;
            // getAttribute returns an empty string for a missing attribute, so scheduled-migration
            // defaults to off and central-migration defaults to on; only an explicit "no" keeps a
            // table out of admin passes.
            boolean scheduled = "yes".equalsIgnoreCase(elem.getAttribute("scheduled-migration").trim());
			boolean adminMigration = !"no".equalsIgnoreCase(elem.getAttribute("central-migration").trim());

            // Both attributes are needed to build the UPDATE ... WHERE key = ? statement, so the
            // entry is skipped rather than failing the whole load.
            if (tableName.isEmpty() || keyColumn.isEmpty()) {
                AMLog.debug("MigrationFramework :: Skipping invalid table entry at index " + i + ". name and id-column attributes are required.");
                continue;
            }

            // LinkedHashSet keeps document order and drops repeats. The same iteration order
            // builds the SQL and binds its parameters, so they stay aligned. Example: "A, B,,A"
            // gives A then B.
            Set<String> replaceColumns = new LinkedHashSet<String>();
            if (!replaceAttr.isEmpty()) {
                for (String col : replaceAttr.split(",")) {
                    String trimmed = col.trim();
                    if (!trimmed.isEmpty()) {
                        replaceColumns.add(trimmed);
                    }
                }
            }

            tableConfigs.add(new TableConfig(tableName, keyColumn, replaceColumns, typeAttr, scheduled, adminMigration));
        }

        configLoaded = true;
        AMLog.debug("MigrationFramework :: Loaded " + types.size() + " types and " + tableConfigs.size()
                + " table configurations.");
    }

    /**
     * Loads once for the whole process. On a query failure migratedTypes stays null, so
     * migrateMOsOfType stops and waitForMigration keeps polling until its timeout.
     */
    private void loadMigratedTypes() {
        if (migratedTypes != null) {
            return;
        }

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT TYPE_NAME FROM AM_SECONDARY_MO_UPDATED_TYPES");
            List<String> loadedTypes = new ArrayList<String>();
			while (rs.next()) {
				loadedTypes.add(rs.getString(1));
			}
            // Wrapped so that updateMigratedTypes can add while waitForMigration threads call
            // contains.
            migratedTypes = Collections.synchronizedList(loadedTypes);
		} catch (Exception e) {
            AMLog.debug("MigrationFramework :: loadMigratedTypes() :: Failed to load migrated types: " + e.getMessage());
            return;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            }
    }

    /**
     * Called only after a type's startup steps ran without an exception. The recorded row, even
     * with a count of zero, is what makes later startups skip the type. A failed insert is only
     * logged, so the type is tried again on the next startup.
     */
    private void updateMigratedTypes(String type, int moCount) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SECONDARY_MO_UPDATED_TYPES VALUES (?, ?)");
            ps.setString(1, type);
            ps.setLong(2, moCount);
            ps.executeUpdate();

            // Keeps the in-memory list in step so that waiters see the type without a reload.
            if (migratedTypes != null) {
                migratedTypes.add(type);
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: updateMigratedTypes() :: Failed to record migrated type " + type + ": " + e.getMessage());
                } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Polls every 5 s and returns when migrate() has finished, when every listed type is in
     * migratedTypes, after about five minutes, or on interrupt. An empty list returns at once.
     * While migratedTypes is null, no type counts as migrated.
     */
    public static void waitForMigration(List<String> types) {
        long maxWaitMs = 5 * 60 * 1000L;
        long startTime = System.currentTimeMillis();

        while (!migrationCompleted) {
            boolean allTypesMigrated = true;
            if (System.currentTimeMillis() - startTime > maxWaitMs) {
                AMLog.debug("MigrationFramework :: waitForMigration() :: Timed out after 5 minutes waiting for migration to complete.");
                break;
            }
            try {
                for (String type : types) {
                    if (migratedTypes!=null &&migratedTypes.contains(type)) {
                        continue;
                    } else {
                        allTypesMigrated = false;
                        break;
                    }
                }
            } catch (Exception e) {
                AMLog.debug("SecondaryMoMigration :: waitForMigration() :: Exception while checking migrated types: " + e.getMessage());
            }
            if (allTypesMigrated) {
                break;
            }
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                // Restores the interrupt flag so the caller can still see it, then stops waiting.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }


    /**
     * Startup entry point: migrates every configured type not yet recorded, then on managed
     * servers checks for MOs left behind. migrationCompleted is set after the try, so waiters are
     * released even on failure.
     */
    public void migrate() {
        try {
            loadConfiguration();
            migrateMOsOfType(types);
            if (!EnterpriseUtil.isAdminServer()) {
                checkFailureAndNotify(types);
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to run migration: " + e.getMessage());
        }
        migrationCompleted = true;
    }


    /**
     * Managed-server pass over tables marked scheduled-migration="yes", for the mappings the
     * startup pass left at STATUS 2. Finding no pending types still counts as success, so run()
     * then stores the completion flag.
     */
    public void scheduledMigrate() {
        long stime = System.currentTimeMillis();
        try {
            loadConfiguration();

            // Claim all available work
            int claimed = updateStatus(STATUS_IN_PROGRESS, STATUS_STARTUP_DONE);
            AMLog.debug("MigrationFramework :: [Scheduled] Claimed " + claimed + " mappings (STATUS " + STATUS_STARTUP_DONE + " -> " + STATUS_IN_PROGRESS + ")");

            // Types come from joining mappings to AM_Secondary_ManagedObject on NEWMO, so a
            // mapping whose new id has no secondary row adds no type.
            List<String> pendingTypes = getDistinctTypesForStatus(STATUS_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Scheduled] Found " + pendingTypes.size() + " types pending scheduled migration: " + pendingTypes);

            if (pendingTypes.isEmpty()) {
                scheduledPassSucceeded = true;
                return;
            }

            for (String type : pendingTypes) {

                long typeStime = System.currentTimeMillis();
                // All claimed mappings, of every type, are passed to each type's tables; a row
                // changes only where its key column still holds an old id.
                List<MoMapping> mappings = loadMappingsForStatus(STATUS_IN_PROGRESS);
                updateFilteredTables(type, mappings, true);
                AMLog.debug("MigrationFramework :: [Scheduled] Completed type " + type + " in " + (System.currentTimeMillis() - typeStime) + " ms");
            }

            // Reached only if every type's tables were updated without an exception; otherwise the
            // rows stay at STATUS 1.
            int marked = updateStatus(STATUS_SCHEDULED_DONE, STATUS_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Scheduled] Marked " + marked + " mappings as SCHEDULED_DONE (STATUS " + STATUS_IN_PROGRESS + " -> " + STATUS_SCHEDULED_DONE + ")");
            scheduledPassSucceeded = true;
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: [Scheduled] Failed: " + e.getMessage());
        }
        AMLog.debug("MigrationFramework :: [Scheduled] Total time: " + (System.currentTimeMillis() - stime) + " ms");
    }

    /**
     * Admin-server pass. It takes every mapping not yet at 4 whose ids differ and rewrites ids in
     * all tables allowed for central migration, scheduled or not. It then deletes the old
     * AM_ManagedObject rows and marks the mappings 4. A failure leaves rows at 5, and the next run
     * claims them again.
     */
    public void adminScheduledMigrate() {
        long stime = System.currentTimeMillis();
        try {
            loadConfiguration();

            int claimed = claimForAdmin();
            AMLog.debug("MigrationFramework :: [Admin] Claimed " + claimed + " mappings (NOT ADMIN_DONE -> ADMIN_IN_PROGRESS)");

            List<String> pendingTypes = getDistinctTypesForStatus(STATUS_ADMIN_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Admin] Found " + pendingTypes.size() + " types pending admin migration: " + pendingTypes);

            if (pendingTypes.isEmpty()) {
                return;
            }

            for (String type : pendingTypes) {
                long typeStime = System.currentTimeMillis();
                List<MoMapping> mappings = loadMappingsForStatus(STATUS_ADMIN_IN_PROGRESS);
                // A null filter updates scheduled and non-scheduled tables in this one pass.
                updateFilteredTables(type, mappings, null);
                AMLog.debug("MigrationFramework :: [Admin] Completed type " + type + " in " + (System.currentTimeMillis() - typeStime) + " ms");
            }

            // Runs only after all tables were rewritten, since an exception above skips it and the
            // old rows stay.
            deleteOldMOsForStatus(STATUS_ADMIN_IN_PROGRESS);

            int marked = updateStatus(STATUS_ADMIN_DONE, STATUS_ADMIN_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Admin] Marked " + marked + " mappings as ADMIN_DONE (STATUS " + STATUS_ADMIN_IN_PROGRESS + " -> " + STATUS_ADMIN_DONE + ")");
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: [Admin] Failed: " + e.getMessage());
        }
        long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: [Admin] Total time: " + (etime - stime) + " ms");
    }

    /**
     * Lets callers migrate a chosen list. Types already in migratedTypes are skipped, so a second
     * call for the same type does nothing.
     */
    public void migrateMOsOfType(List<String> typesToMigrate) {
        long stime = System.currentTimeMillis();

        try {
            loadConfiguration();
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to load configuration: " + e.getMessage());
            return;
        }

        loadMigratedTypes();
        if (migratedTypes == null) {
            AMLog.debug("MigrationFramework :: Returning since the types are not loaded properly");
            return;
        }

        for (String moType : typesToMigrate) {
            if (migratedTypes.contains(moType)) {
                AMLog.debug("MigrationFramework :: MOs of type " + moType + " are already migrated to secondary MO. Skipping migration for this type.");
                continue;
            }
            isNewTypesAdded = true;
            updateAllMOs(moType);
        }
        long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: Total time taken to migrate specified types: " + (etime - stime) + " ms");
    }

    /**
     * Startup steps for one type: insert and map, claim every pending mapping, rewrite
     * non-scheduled tables, delete old rows, set STATUS 2, then record the type. Any exception
     * skips the remaining steps, including recording the type, so the next startup tries again.
     */
    private void updateAllMOs(String type) {
        long stime = System.currentTimeMillis();
        int moCount = 0;

        try {
            moCount = insertMOsAndCreateMappings(type);
            if (moCount == 0) {
                AMLog.debug("MigrationFramework :: No MOs found for type " + type + " to migrate.");
            }

            // Claims pending rows of all types, not only this one, so mappings left at 0 by an
            // earlier failed run are picked up here too.
            int claimed = claimPendingMappings();
            AMLog.debug("MigrationFramework :: Claimed " + claimed + " mappings for type " + type + " (STATUS " + STATUS_PENDING + " -> " + STATUS_IN_PROGRESS + ")");

            List<MoMapping> inProgressMappings = loadMappingsForStatus(STATUS_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: " + inProgressMappings.size() + " mappings is In Progress state for type " + type);
            if (!inProgressMappings.isEmpty()) {
                // On the admin server ids are unchanged, so no table is rewritten at startup.
                if (!EnterpriseUtil.isAdminServer()) {
                    // Mappings at STATUS 1 may belong to other types left from an earlier run, so
                    // each of their types gets its own tables updated. The current type is added
                    // in case none of its mappings join a secondary row.
                    Set<String> claimedTypes = new LinkedHashSet<String>(getDistinctTypesForStatus(STATUS_IN_PROGRESS));
                    claimedTypes.add(type);
                    for (String claimedType : claimedTypes) {
                        updateFilteredTables(claimedType, inProgressMappings, false);
                    }
		}
                // Deleting before STATUS becomes 2 ties the delete to exactly the rows this pass
                // holds; if the delete throws, those rows stay at 1.
                deleteOldMOsForStatus(STATUS_IN_PROGRESS);
                updateStatus(STATUS_STARTUP_DONE, STATUS_IN_PROGRESS);
	}

            long etime = System.currentTimeMillis();
            updateMigratedTypes(type, moCount);
            AMLog.debug("MigrationFramework :: Time taken to migrate MOs of type " + type + ": " + moCount + " MOs in " + (etime - stime) + " ms");
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Error migrating MOs of type " + type + ": " + e.getMessage());
        }
    }

    /**
     * Selects MOs of the type that have no mapping row yet and no secondary row with the same TYPE
     * and RESOURCENAME, so a rerun does not insert them twice. Returns the number inserted.
     */
    private int insertMOsAndCreateMappings(String type) throws Exception {
        ResultSet rs = null;
        PreparedStatement selectPS = null;
        PreparedStatement secondaryMoPS = null;
        PreparedStatement trackerPS = null;

        try {
            // On the admin server only ids below 10000000 are selected.
            String enterpriseCondition = EnterpriseUtil.isAdminServer() ? "AND mo.RESOURCEID < 10000000 " : "";

            selectPS = AMConnectionPool.getPreparedStatement(
                    "SELECT mo.RESOURCEID, mo.RESOURCENAME, mo.TYPE, mo.DISPLAYNAME, " +
                    "mo.DESCRIPTION, mo.DCSTARTED, mo.ACTIONSTATUS, mo.CREATIONTIME " +
                    "FROM AM_ManagedObject mo " +
                    "LEFT JOIN AM_Secondary_ManagedObject smo ON mo.TYPE = smo.TYPE AND mo.RESOURCENAME = smo.RESOURCENAME " +
                    "WHERE mo.TYPE = ? " + enterpriseCondition +
                    "AND NOT EXISTS (SELECT 1 FROM AM_SECONDARY_MO_ID_STATUS WHERE OLDMO = mo.RESOURCEID) " +
                    "AND smo.RESOURCEID IS NULL"
            );
            selectPS.setString(1, type);
            rs = AMConnectionPool.executeQuery(selectPS);

            secondaryMoPS = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_Secondary_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, " +
                    "DESCRIPTION, DCSTARTED, ACTIONSTATUS, CREATIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
            );

            trackerPS = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_SECONDARY_MO_ID_STATUS (OLDMO, NEWMO, MIGRATIONTIME, STATUS) VALUES (?, ?, ?, ?)"
            );

            int moCount = 0;
            while (rs.next()) {
                long oldMo = rs.getLong(1);
                String resourceName = rs.getString(2);
                String displayName = rs.getString(4);
                String description = rs.getString(5);
                int dcstarted = rs.getInt(6);
                int actionstatus = rs.getInt(7);
                long creationTime = rs.getLong(8);

                // The admin server keeps the same id; managed servers take a new one from
                // AMSecondaryManagedObjectDao.
                long newMo = oldMo;

                if (!EnterpriseUtil.isAdminServer()) {
                    newMo = AMSecondaryManagedObjectDao.getSecondaryResourceId();
		}

                secondaryMoPS.setLong(1, newMo);
                secondaryMoPS.setString(2, resourceName);
                secondaryMoPS.setString(3, type);
                secondaryMoPS.setString(4, displayName);
                secondaryMoPS.setString(5, description);
                secondaryMoPS.setInt(6, dcstarted);
                secondaryMoPS.setInt(7, actionstatus);
                secondaryMoPS.setLong(8, creationTime);
                secondaryMoPS.addBatch();

                trackerPS.setLong(1, oldMo);
                trackerPS.setLong(2, newMo);
                // MIGRATIONTIME is the time of this row's insert in epoch milliseconds.
                trackerPS.setLong(3, System.currentTimeMillis());
                trackerPS.setInt(4, STATUS_PENDING);
                trackerPS.addBatch();

                moCount++;

                // Example: 250 MOs flush at 100 and 200 inside the loop and the last 50 below.
                // With 200 MOs the remainder is 0 and nothing is left to flush; with none, no
                // batch runs at all.
                if ((moCount % INSERT_BATCH_SIZE) == 0) {
                    secondaryMoPS.executeBatch();
                    trackerPS.executeBatch();
                    secondaryMoPS.clearBatch();
                    trackerPS.clearBatch();
	}
            }

            if ((moCount % INSERT_BATCH_SIZE) != 0) {
                secondaryMoPS.executeBatch();
                trackerPS.executeBatch();
            }

            return moCount;

        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(selectPS);
            AMConnectionPool.closePreparedStatement(secondaryMoPS);
            AMConnectionPool.closePreparedStatement(trackerPS);
        }
        }

    /**
     * Moves every STATUS 0 row to 1 and returns how many were moved.
     */
    private int claimPendingMappings() throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ?"
            );
            ps.setInt(1, STATUS_IN_PROGRESS);
            ps.setInt(2, STATUS_PENDING);
                    return ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Takes rows in any status except 4, including 0 through 3. It skips rows whose OLDMO equals
     * NEWMO, which the admin server's own startup inserts, since those have no id to rewrite.
     */
    private int claimForAdmin() throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS != ? AND OLDMO != NEWMO"
            );
            ps.setInt(1, STATUS_ADMIN_IN_PROGRESS);
            ps.setInt(2, STATUS_ADMIN_DONE);
            return ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reads every mapping at the given STATUS in database order; returns an empty list when there
     * are none.
     */
    private List<MoMapping> loadMappingsForStatus(int status) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<MoMapping> mappings = new ArrayList<MoMapping>();

        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT OLDMO, NEWMO FROM AM_SECONDARY_MO_ID_STATUS WHERE STATUS = ?"
            );
            ps.setInt(1, status);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                mappings.add(new MoMapping(rs.getLong(1), rs.getLong(2)));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return mappings;
    }

    /**
     * A null scheduledFilter takes tables of both kinds. true or false takes only tables whose
     * scheduled-migration flag matches. A failure in one table is logged, and the remaining tables
     * are still processed; the first failure is then thrown.
     */
    private void updateFilteredTables(String type, List<MoMapping> mappings, Boolean scheduledFilter) throws Exception {

        // An empty list returns before any table is touched, so no statement is prepared.
        if (mappings.isEmpty()) {
            AMLog.debug("MigrationFramework :: No mappings provided. Skipping updates.");
            return;
        }

        AMLog.debug("MigrationFramework :: Processing " + mappings.size() + " mappings for table updates");

        Exception firstFailure = null;
        for (TableConfig config : tableConfigs) {
			try {
                if (!config.appliesTo(type)) {
                    continue;	
                }

                // The startup pass passes false, the managed scheduled pass true and the admin
                // pass null.
                if (scheduledFilter != null && config.scheduledMigration != scheduledFilter) {
                    continue;
                }

                // On the admin server, tables with central-migration="no" are skipped whatever the
                // filter.
                if (EnterpriseUtil.isAdminServer() && !config.adminMigration) {
                    continue;
                }

                updateTableWithBatch(config, mappings);

			} catch (Exception e) {
                AMLog.debug("MigrationFramework :: updateFilteredTables :: Failed: " + config.tableName + " :: " + e.getMessage());
                if (firstFailure == null) {
                    firstFailure = e;
                }
            }
        }
        if (firstFailure != null) {
            throw firstFailure;
        }

    }

    /**
     * Builds one UPDATE for the table and runs it for every mapping. On the admin server caches
     * are refreshed only if at least one row changed.
     */
    private void updateTableWithBatch(TableConfig config, List<MoMapping> mappings) throws Exception {

        long tableStart = System.currentTimeMillis();

        String sql = buildCombinedUpdateSql(config);

        int totalAffected = executeCombinedBatchUpdate(sql, config, mappings);

        if (EnterpriseUtil.isAdminServer() && totalAffected > 0) {
            updateCachesForAdmin(config, mappings);
        }

        long tableEnd = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: Updated " + config.tableName + "." + config.keyColumn +
                ", total rows affected: " + totalAffected + " in " + (tableEnd - tableStart) + " ms");
    }

    /**
     * Only the Alert, AM_ATTRIBUTETHRESHOLDMAPPER and AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER tables
     * have caches here; for other tables the loop does nothing. Every mapping is pushed, whether
     * or not its own row changed.
     */
    private void updateCachesForAdmin(TableConfig config, List<MoMapping> mappings) {
        for (MoMapping mapping : mappings) {
            if ("Alert".equals(config.tableName)) {
                AMEventRelationHandler.updateMoIDsInAlertCache(mapping.oldMo, mapping.newMo);
                AMCacheHandler.updateMoIDsInEventCache(mapping.oldMo, mapping.newMo);
            }else if ("AM_ATTRIBUTETHRESHOLDMAPPER".equals(config.tableName)) {
                AMCacheHandler.updateMoIDsThresholdProfileVsEntityCache(mapping.oldMo, mapping.newMo);
            }else if ("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER".equals(config.tableName)) {
                AnomalyAPIImpl.updateMoIDsInMLCache(mapping.oldMo, mapping.newMo);
            }
        }
    }

    /**
     * With key K and replace columns A, B the result is "UPDATE T SET K = ?, A = REPLACE(A, CAST(?
     * AS VARCHAR(20)), CAST(? AS VARCHAR(20))), B = REPLACE(...) WHERE K = ?". That is 1 + 2n + 1
     * parameters: 6 for n = 2. Outside SQL Server REGEXP_REPLACE takes the place of REPLACE and
     * swaps the old id only where no digit stands next to it, so "11234" keeps its digits.
     */
    private String buildCombinedUpdateSql(TableConfig config) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(config.tableName).append(" SET ");
        // The key column's new value is always the first parameter, which
        // executeCombinedBatchUpdate and retryFailedMappings both rely on when binding.
        sb.append(config.keyColumn).append(" = ?");

        for (String col : config.replaceColumns) {
            if (DBQueryUtil.isMssql()) {
                sb.append(", ").append(col).append(" = REPLACE(").append(col)
                  .append(", CAST(? AS VARCHAR(20)), CAST(? AS VARCHAR(20)))");
            } else {
                sb.append(", ").append(col).append(" = REGEXP_REPLACE(").append(col)
                  .append(", '(?<![0-9])' || CAST(? AS VARCHAR(20)) || '(?![0-9])', CAST(? AS VARCHAR(20)), 'g')");
            }
        }

        sb.append(" WHERE ").append(config.keyColumn).append(" = ?");
        return sb.toString();
    }

    /**
     * Binds each mapping in the order the SQL expects: new id first, then the old and new id as
     * text per replace column, then the old id for the WHERE. Returns the summed rows changed.
     */
    private int executeCombinedBatchUpdate(String sql, TableConfig config, List<MoMapping> mappings)
            throws Exception {
        PreparedStatement ps = null;
        int totalAffected = 0;

        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            int batchCount = 0;
            int batchStartIndex = 0; // Track start index of current batch

            for (int i = 0; i < mappings.size(); i++) {
                MoMapping mapping = mappings.get(i);
                int paramIndex = 1;

                ps.setLong(paramIndex++, mapping.newMo);

                for (String col : config.replaceColumns) {
                    // Ids are bound as strings because the SQL casts them to VARCHAR for the text
                    // replace.
                    ps.setString(paramIndex++, String.valueOf(mapping.oldMo));
		    ps.setString(paramIndex++, String.valueOf(mapping.newMo));
	}

                ps.setLong(paramIndex, mapping.oldMo);
				ps.addBatch();
                batchCount++;

                // Example: 1200 mappings flush after indices 499 and 999, with batchStartIndex
                // moving to 500 and 1000, and the last 200 flush below.
                if ((batchCount % UPDATE_BATCH_SIZE) == 0) {
                    try {
                        int[] results = ps.executeBatch();
                        totalAffected += sumBatchResults(results);
                    } catch (BatchUpdateException bue) {
                        // Handle partial failure - retry the failed items one by one
                        int[] updateCounts = bue.getUpdateCounts();
                        totalAffected += sumBatchResults(updateCounts);
                        // The range passed is this batch only, from batchStartIndex up to and
                        // including i.
                        totalAffected += retryFailedMappings(sql, config, mappings, batchStartIndex, i + 1, updateCounts);
                    }
                    // Cleared even after a failure, so the next batch starts empty.
                    ps.clearBatch();
                    batchStartIndex = i + 1; // Update batch start index
            }
        }

            if ((batchCount % UPDATE_BATCH_SIZE) != 0) {
                try {
                    int[] results = ps.executeBatch();
                    totalAffected += sumBatchResults(results);
                } catch (BatchUpdateException bue) {
                    int[] updateCounts = bue.getUpdateCounts();
                    totalAffected += sumBatchResults(updateCounts);
                    // The final partial batch runs from batchStartIndex to the end of the list.
                    totalAffected += retryFailedMappings(sql, config, mappings, batchStartIndex, mappings.size(), updateCounts);
                }
            }
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return totalAffected;
        }

    /**
     * Re-runs, one at a time, the entries reported as Statement.EXECUTE_FAILED or given no count.
     * Rows that still fail are logged and skipped, and the count of rows actually changed is
     * returned.
     */
    private int retryFailedMappings(String sql, TableConfig config, List<MoMapping> mappings,
            int startIndex, int endIndex, int[] updateCounts) {
        int retryAffected = 0;
        int retryCount = 0;
        PreparedStatement retryPS = null;

        try {
            retryPS = AMConnectionPool.getPreparedStatement(sql);

            for (int i = 0; i < endIndex - startIndex; i++) {
                // i is relative to the batch, so with startIndex 500 the entry updateCounts[3]
                // belongs to mappings.get(503). Entries past the end of updateCounts occur when
                // the driver stopped at the first failure.
                if (i >= updateCounts.length || updateCounts[i] == Statement.EXECUTE_FAILED) {
                    MoMapping mapping = mappings.get(startIndex + i);

                    try {
                        int paramIndex = 1;
                        retryPS.setLong(paramIndex++, mapping.newMo);

                        for (String col : config.replaceColumns) {
                            retryPS.setString(paramIndex++, String.valueOf(mapping.oldMo));
                retryPS.setString(paramIndex++, String.valueOf(mapping.newMo));
            }

                        retryPS.setLong(paramIndex, mapping.oldMo);

                        // Execute individual retry
                        int result = retryPS.executeUpdate();
                        retryAffected += result;
                        retryCount++;

                    } catch (Exception e) {
                        AMLog.debug("MigrationFramework :: Retry failed for " + config.tableName +
                                  " oldMo=" + mapping.oldMo + ": " + e.getMessage());
        }
        }
            }

            if (retryCount > 0) {
                AMLog.debug("MigrationFramework :: Retried " + retryCount + " failed mappings for " +
                          config.tableName + ", " + retryAffected + " rows affected");
        }

        } catch (Exception e) {
            // If the statement cannot be prepared, no mapping is retried and 0 is returned; the
            // caller gets no exception.
            AMLog.debug("MigrationFramework :: Failed to prepare retry statement for " + config.tableName + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(retryPS);
        }

        return retryAffected;
    }

    /**
     * Negative entries, such as Statement.SUCCESS_NO_INFO and Statement.EXECUTE_FAILED, add
     * nothing. A driver that reports no counts therefore yields 0, and updateTableWithBatch then
     * skips the admin cache update.
     */
    private int sumBatchResults(int[] results) {
        int sum = 0;
        for (int r : results) {
            if (r > 0) {
                sum += r;
            }
        }
        return sum;
    }

    /**
     * Deletes AM_ManagedObject rows whose RESOURCEID is the OLDMO of a mapping at the given
     * STATUS. SQL Server gets the DELETE ... JOIN form; other databases get DELETE ... USING.
     */
    private void deleteOldMOsForStatus(int status) throws Exception {
        if (DBQueryUtil.isMssql()) {
            executeUpdate(
                "DELETE t FROM AM_ManagedObject t " +
                "INNER JOIN AM_SECONDARY_MO_ID_STATUS m ON t.RESOURCEID = m.OLDMO WHERE m.STATUS = ?",
                status
            );
        } else {
            executeUpdate(
                "DELETE FROM AM_ManagedObject t USING AM_SECONDARY_MO_ID_STATUS m " +
                "WHERE t.RESOURCEID = m.OLDMO AND m.STATUS = ?",
                status
            );
        }
    }

    /**
     * Moves every row from oldStatus to newStatus, whatever its type; note that the new status is
     * the first argument.
     */
    private int updateStatus(int newStatus, int oldStatus) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ?"
            );
            ps.setInt(1, newStatus);
            ps.setInt(2, oldStatus);
            int affected = ps.executeUpdate();
            AMLog.debug("MigrationFramework :: Status transition " + oldStatus + " -> " + newStatus + ", rows affected: " + affected);
            return affected;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Types are taken from the secondary row that NEWMO points to, without duplicates; the list is
     * empty when no mapping at that status joins.
     */
    private List<String> getDistinctTypesForStatus(int status) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> distinctTypes = new ArrayList<String>();
        try {

            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT DISTINCT smo.TYPE FROM AM_SECONDARY_MO_ID_STATUS m " +
                    "INNER JOIN AM_Secondary_ManagedObject smo ON m.NEWMO = smo.RESOURCEID " +
                    "WHERE m.STATUS = ?"
            );
            ps.setInt(1, status);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                distinctTypes.add(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }

        return distinctTypes;
    }

    /**
     * Only for statements with exactly one int parameter.
     */
    private void executeUpdate(String sql, int param) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setInt(1, param);
            int affected = ps.executeUpdate();
            AMLog.debug("MigrationFramework :: Executed update, rows affected: " + affected);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * On managed servers this starts only if this instance added new types or the stored
     * completion flag is not true; a true flag with no new types means no scheduler. The admin
     * server always starts, after a one-minute delay, while managed servers run at once.
     */
    public void startScheduledMigration() {
        try {

            boolean isScheduledMigrationCompleted = DBUtil.getGlobalConfigValueasBoolean("am.secondarymo.scheduledmigration.completed");
            if (!EnterpriseUtil.isAdminServer()) {
                if (!(isNewTypesAdded || !isScheduledMigrationCompleted)) {
                    AMLog.debug("MigrationFramework :: Skipping scheduler startup because isNewTypesAdded=" + isNewTypesAdded + ", isScheduledMigrationCompleted=" + isScheduledMigrationCompleted);
                    return;
                }
            }

            long initialDelay = 60 * 1000L;
            secondaryMoScheduler = Scheduler.createScheduler(SCHEDULER_NAME, 1);
            secondaryMoScheduler.start();
            // The task is a fresh instance, so it reloads the config and its own fields start at
            // their defaults.
            secondaryMoScheduler.scheduleTask(new SecondaryMoMigration(true), System.currentTimeMillis() + (EnterpriseUtil.isAdminServer() ? initialDelay : 0L));
            String mode = EnterpriseUtil.isAdminServer() ? "Admin" : "Managed";
            AMLog.debug("MigrationFramework :: Scheduled migration scheduler started in " + mode + " mode with interval " + SCHEDULED_INTERVAL_MS + " ms");
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to start scheduled migration: " + e.getMessage());
        }
    }

    /**
     * Chosen through the private constructor; only scheduler tasks set it, and run() returns at
     * once without it.
     */
    private boolean schedulerMode = false;

    public SecondaryMoMigration() {
    }

    private SecondaryMoMigration(boolean schedulerMode) {
        this.schedulerMode = schedulerMode;
    }

    /**
     * Managed servers run scheduledMigrate once and never reschedule. The admin server runs
     * adminScheduledMigrate and queues the next run in finally, so a failed pass is still followed
     * by another.
     */
    @Override
    public void run() {
        if (!schedulerMode) {
            return;
        }
        try {
            if (EnterpriseUtil.isAdminServer()) {
                adminScheduledMigrate();
            } else {
                scheduledMigrate();
                // Set only when scheduledMigrate finished its pass, since it catches its own exceptions.
                if (scheduledPassSucceeded) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.secondarymo.scheduledmigration.completed", "true");
                }
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Scheduler run() failed: " + e.getMessage());
        } finally {
            if (EnterpriseUtil.isAdminServer()) {
                reschedule();
            }
        }
    }

    /**
     * Looks the scheduler up by name because the running task is a new object that does not hold
     * secondaryMoScheduler. If no scheduler is found, no further run is queued.
     */
    private void reschedule() {
        try {
            Scheduler scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
            if (scheduler != null) {
                scheduler.scheduleTask(new SecondaryMoMigration(true), System.currentTimeMillis() + SCHEDULED_INTERVAL_MS);
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: Failed to reschedule: " + e.getMessage());
        }
    }

    /**
     * A type counts as failed when an AM_ManagedObject row still has a secondary row with the same
     * TYPE and RESOURCENAME, meaning its old row was not deleted. If the query itself fails,
     * failedTypes stays empty and nothing is raised.
     */
    private void checkFailureAndNotify(List<String> typesToMigrate) {
        if (typesToMigrate == null || typesToMigrate.isEmpty()) {
            return;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> failedTypes = new ArrayList<String>();

        try {
            // One placeholder per type in the list; they are bound from index 1 in list order.
            String inCondition = DBQueryUtil.getInPreparedStmt(typesToMigrate.size());
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT DISTINCT mo.TYPE FROM AM_ManagedObject mo " +
                    "INNER JOIN AM_Secondary_ManagedObject smo ON mo.TYPE = smo.TYPE " +
                    "AND mo.RESOURCENAME = smo.RESOURCENAME WHERE mo.TYPE" + inCondition
            );
            for (int i = 0; i < typesToMigrate.size(); i++) {
                ps.setString(i + 1, typesToMigrate.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                failedTypes.add(rs.getString(1));
            }
        } catch (Exception e) {
            AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Error checking migration status: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }

        // The dashboard message and the notification are sent in separate try blocks, so a failure
        // of one does not stop the other.
        if (!failedTypes.isEmpty()) {
            AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Migration failed for types: " + failedTypes);

            // Enable dashboard failure message
            try {
                AMMessagesProvider.enableMessageStatus("SECONDARY_MO_MIGRATION_FAILURE");
            } catch (Exception e) {
                AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Failed to enable dashboard message: " + e.getMessage());
            }

            // Send InApp notification
            try {
                InAppNotificationDetails notification = new InAppNotificationDetails();
                notification.setTitle("am.webclient.messages.secondarymo.migration.failure.title");
                notification.setContent("am.webclient.messages.secondarymo.migration.failure.desc");
                notification.setImagePath("/images/inapp_newsletter_icon.svg");

                List<String> roles = new ArrayList<String>();
                // Only the admin role receives the notification.
                roles.add(UserCreationUtil.ROLES.ADMIN.name());

                InAppNotificationService.notifyAPM(
                        InAppNotificationCode.SECONDARY_MO_MIGRATION_FAILURE_NOTIFICATION,
                        InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                        InAppNotificationUtil.InAppNotificationCategory.MONITOR,
                        notification,
                        roles
                );
            } catch (Exception e) {
                AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Failed to send InApp notification: " + e.getMessage());
            }
        }
    }
}
