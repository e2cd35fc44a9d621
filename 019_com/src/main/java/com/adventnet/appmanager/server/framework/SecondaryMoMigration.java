package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Framework to:
 *   1. Read MOs of given type from AM_ManagedObject not yet in AM_SECONDARY_MO_ID_STATUS
 *   2. Create new secondary MO rows in AM_Secondary_ManagedObject
 *   3. Track the mapping in AM_SECONDARY_MO_ID_STATUS
 *   4. Update all tables listed in secondary-mo-migrations.xml that hold the MO ID
 *   5. Delete old MOs from AM_ManagedObject
 *
 * Config is read from secondary-mo-migrations.xml:
 *   - <table>      names one table directly
 *   - <conftable>  stands for the dated tables of a table declared by a conf monitor type
 *
 * Table update logic:
 *   UPDATE <table>
 *   SET <id_column> = newMO
 *   WHERE <id_column> = oldMO;
 *
 * Scheduled migration (5-min interval):
 *   - startup migrate()         : migrates the tables without scheduled-migration="yes" for all pending MOs
 *   - scheduledMigrate()        : runs every 5 min, migrates only tables with scheduled-migration="yes"
 *   - adminScheduledMigrate()   : runs every 5 min on the admin server
 */
public class SecondaryMoMigration implements Runnable
{
	// Config file is read via AMSecurityUtil.getSecureFile(APM_CONF, CONFIG_FILE).
	private static final String  CONFIG_FILE            = "secondary-mo-migrations.xml";
	/**
	 * Rows per flush of the secondary MO and tracker inserts.
	 */
	private static final int     INSERT_BATCH_SIZE      = 100;
	/**
	 * Updates per JDBC batch, and also the number of rows the admin run claims per run.
	 */
	private static final int     UPDATE_BATCH_SIZE      = 500;
	private static final String  ARCHIVAL_TABLE_SUFFIX  = "minmaxavgdata";

	/**
	 * Mapping status flow: startup moves 0 -> 1 -> 2. The managed scheduled run moves 2 -> 1 -> 3.
	 * The admin run moves any status but 4 to 5, then 5 to 4. Status 1 is shared by the startup
	 * pass and the scheduled pass.
	 */
	private static final int    STATUS_PENDING          = 0;
	private static final int    STATUS_IN_PROGRESS      = 1;
	private static final int    STATUS_STARTUP_DONE     = 2;
	private static final int    STATUS_SCHEDULED_DONE   = 3;
	public static final int     STATUS_ADMIN_DONE       = 4;
	public static final int     STATUS_ADMIN_IN_PROGRESS = 5;

	/**
	 * 5 * 60 * 1000 = 300000 ms between the end of one run and the start of the next.
	 */
	private static final long   SCHEDULED_INTERVAL_MS   = 5 * 60 * 1000;

	/**
	 * These are written by the migration thread and read by callers of isMigrationDone and
	 * waitForMigration, hence volatile.
	 */
	private static volatile boolean      migrationCompleted = false;
	private static volatile List<String> migratedTypes      = null;
	private static volatile List<String> configuredTypes    = null;

	/** One table to be updated, resolved from the configuration */
	private static class TableConfig
	{
		private final String    tableName;
		private final String    keyColumn;
		private final Set<String> replaceColumns;
		private final String    type;
		private final boolean   scheduledMigration;
		private final boolean   adminMigration;

		private final boolean   isArchivalNeedsBatchUpdate;

		TableConfig(String tableName, String keyColumn, Set<String> replaceColumns, String type, boolean scheduledMigration, boolean adminMigration, boolean isArchivalNeedsBatchUpdate)
		{
			this.tableName          = tableName;
			this.keyColumn          = keyColumn;
			this.replaceColumns     = replaceColumns;
			this.type               = type;
			this.scheduledMigration = scheduledMigration;
			this.adminMigration            = adminMigration;
			this.isArchivalNeedsBatchUpdate = isArchivalNeedsBatchUpdate;
		}

		/** True for catch-all configs (no type attribute) that apply to all MO types */
		boolean isCommon()
		{
			return type == null || type.isEmpty();
		}

		/** True if this config should be used for the given MO type */
		boolean appliesTo(String moType)
		{
			return isCommon() || type.equals(moType);
		}
	}

	/** What the xml says for one entry, before it is checked against the real tables */
	private static class Entry
	{
		private final boolean   datedFamily;    // a conftable entry that stands for many tables
		private final String    tableName;      // the table name of a table entry
		private final String    datedPrefix;    // the prefix of the dated tables of a conftable entry
		private final String    named;          // how the entry is called in the logs
		private final String    keyColumn;
		private final Set<String> replaceColumns;
		private final String    childMOType;
		private final boolean   scheduled;
		private final boolean   adminMigration;

		Entry(boolean datedFamily, String tableName, String datedPrefix, String named, String keyColumn, Set<String> replaceColumns, String childMOType, boolean scheduled, boolean adminMigration)
		{
			this.datedFamily     = datedFamily;
			this.tableName       = tableName;
			this.datedPrefix     = datedPrefix;
			this.named           = named;
			this.keyColumn       = keyColumn;
			this.replaceColumns  = replaceColumns;
			this.childMOType     = childMOType;
			this.scheduled       = scheduled;
			this.adminMigration  = adminMigration;
		}
	}

	// ── Table configuration ──────────────────────────────────────────────────
	//
	// The tables to update, resolved against the database when the configuration is loaded.
	private List<TableConfig> tableConfigs  = new ArrayList<TableConfig>();
	private boolean           configLoaded  = false;

	private List<String> types;
	boolean isNewTypesAdded = false;

	private static class MoMapping
	{
		final long oldMo;
		final long newMo;
		MoMapping(long oldMo, long newMo)
		{
			this.oldMo = oldMo;
			this.newMo = newMo;
		}
	}

	// ── Config loading ───────────────────────────────────────────────────────

	private void loadConfiguration() throws Exception
	{
		// Resolve secure path to the configuration file
		File configFile = null;
		// The configuration is loaded at most once per instance. Later calls within the same run
		// reuse it.
		if(configLoaded)
		{
			return;
		}
		configFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, CONFIG_FILE);
		if (!configFile.exists())
		{
			throw new Exception("Migration config file not found: " + configFile.getAbsolutePath());
		}

		DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
		if (builder == null)
		{
			throw new Exception("Failed to create validating DocumentBuilder for XML parsing.");
		}

		// DefaultHandler ignores warnings and recoverable errors, such as validation errors, and
		// throws only on fatal ones. A well-formed file that breaks its schema therefore still
		// loads.
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(configFile);
		doc.getDocumentElement().normalize();

		// Read types
		types = new ArrayList<String>();
		// Type elements are read from anywhere in the file, and blank ones are skipped.
		NodeList typeNodes = doc.getElementsByTagName("type");
		for (int i = 0; i < typeNodes.getLength(); i++)
		{
			String typeName = typeNodes.item(i).getTextContent().trim();
			if (!typeName.isEmpty())
			{
				types.add(typeName);
			}
		}

		// This is copied into the static field so getConfiguredTypes can answer without an
		// instance. It stays null until some instance has loaded the file.
		configuredTypes = new ArrayList<String>(types);

		tableConfigs = resolveEntries(parseEntries(doc));
		configLoaded = true;
		AMLog.debug("MigrationFramework :: Loaded " + types.size() + " types and " + tableConfigs.size() + " table configurations.");
	}

	/**
	 * Reads the table and conftable entries under the tables element, in the order they are written.
	 * A table needs a name and an id-column, a conftable needs a name, a monitor-type and an id-column,
	 * and table and column names have to match the allowed name patterns. The database is not asked here.
	 */
	private List<Entry> parseEntries(Document doc) throws Exception
	{
		List<Entry> entries = new ArrayList<Entry>();
		List<Element> elements = new ArrayList<Element>();

		// Only the first tables element and its direct table and conftable children are read, in
		// document order.
		NodeList tablesHolder = doc.getElementsByTagName("tables");
		if(tablesHolder.getLength() > 0)
		{
			NodeList tablenodes = tablesHolder.item(0).getChildNodes();
			for (int i = 0; i < tablenodes.getLength(); i++)
			{
				Node node = tablenodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && ("table".equals(node.getNodeName()) || "conftable".equals(node.getNodeName())))
				{
					elements.add((Element) node);
				}
			}
		}
		// Parse each <table> / <conftable> entry
		for (int i = 0; i < elements.size(); i++)
		{
			Element elem = elements.get(i);

			boolean datedFamily = "conftable".equals(elem.getNodeName());
			String name            = elem.getAttribute("name").trim();
			String tableName   = datedFamily ? "" : name;
			String confXmlTable = datedFamily ? name : "";
			String monitorType     = elem.getAttribute("monitor-type").trim();
			String named             = datedFamily ? (monitorType + " " + confXmlTable) : tableName;
			String keyColumn       = elem.getAttribute("id-column").trim();
			String replaceAttr     = elem.getAttribute("columns-requires-replace").trim();
			// A missing type attribute gives null and a blank one gives "". Both make the entry
			// apply to every MO type.
			String childMOType     = elem.hasAttribute("type") ? elem.getAttribute("type").trim() : null;
			boolean scheduled      = "yes".equalsIgnoreCase(elem.getAttribute("scheduled-migration").trim());
			// scheduled-migration is off unless it is "yes", and central-migration is on unless it
			// is "no". A missing attribute reads as an empty string.
			boolean adminMigration = !"no".equalsIgnoreCase(elem.getAttribute("central-migration").trim());

			if (keyColumn.isEmpty() || (datedFamily ? (confXmlTable.isEmpty() || monitorType.isEmpty()) : tableName.isEmpty()))
			{
				AMLog.debug("MigrationFramework :: Skipping invalid entry at index " + i + ". A table needs a name, a conftable needs a name and a monitor-type, and both need an id-column.");
				continue;
			}

			// Skip tables with invalid table name pattern
			if (!datedFamily && AMSecurityUtil.matchTableNamePattern(tableName) == null)
			{
				AMLog.debug("MigrationFramework :: Skipping table with invalid name pattern: " + tableName);
				continue;
			}
			if (AMSecurityUtil.matchColumnNamesPattern(keyColumn) == null)
			{
				AMLog.debug("MigrationFramework :: Skipping table " + named + " with invalid id-column pattern: " + keyColumn);
				continue;
			}

			// Parse replace columns
			Set<String> replaceColumns = new LinkedHashSet<String>();
			boolean hasInvalidColumn = false;
			if (!replaceAttr.isEmpty())
			{
				for (String col : replaceAttr.split(","))
				{
					String trimmed = col.trim();
					if (!trimmed.isEmpty())
					{
						if (AMSecurityUtil.matchColumnNamesPattern(trimmed) == null)
						{
							AMLog.debug("MigrationFramework :: Skipping table " + named + " with invalid replace column pattern: " + trimmed);
							hasInvalidColumn = true;
							// One bad replace column drops the whole entry, not just that column.
							break;
						}
						replaceColumns.add(trimmed);
					}
				}
			}
			if (hasInvalidColumn)
			{
				continue;
			}

			// On the admin server a conftable entry is kept only when its central migration is not turned off.
			if (!datedFamily || !EnterpriseUtil.isAdminServer() || adminMigration)
			{
				// confTablePrefix throws when the monitor type does not declare the table. That
				// stops the whole configuration load instead of skipping this entry.
				String datedPrefix = datedFamily ? confTablePrefix(monitorType, confXmlTable) : "";
				entries.add(new Entry(datedFamily, tableName, datedPrefix, named, keyColumn, replaceColumns, childMOType, scheduled, adminMigration));
			}
		}
		return entries;
	}

	/**
	 * Asks the database once for the tables the entries name or stand for, and turns the entries into
	 * table configurations: a table entry is kept only if its table exists, and a conftable entry becomes
	 * one configuration for each of its dated tables found in the database.
	 */
	private List<TableConfig> resolveEntries(List<Entry> entries) throws Exception
	{
		// These are sets, so a name or prefix written twice is bound only once in the query. The
		// entries themselves keep their duplicates.
		Set<String> names = new LinkedHashSet<String>();
		Set<String> prefixes = new LinkedHashSet<String>();
		for(Entry entry : entries)
		{
			if(entry.datedFamily)
			{
				prefixes.add(entry.datedPrefix);
			}
			else
			{
				names.add(entry.tableName);
			}
		}

		Map<String, String> found = tablesAsked(names, prefixes);

		// Dated tables found, grouped by the first prefix they belong to
		Map<String, List<String>> datedByPrefix = new LinkedHashMap<String, List<String>>();
		for(String prefix : prefixes)
		{
			datedByPrefix.put(prefix, new ArrayList<String>());
		}
		// found also holds the plain tables, and isDated picks out the dated ones. The break puts
		// each table under only the first matching prefix in file order.
		for(String name : found.values())
		{
			for(String prefix : prefixes)
			{
				if(isDated(name, prefix))
				{
					datedByPrefix.get(prefix).add(name);
					break;
				}
			}
		}

		List<TableConfig> resolved = new ArrayList<TableConfig>();
		for(Entry entry : entries)
		{
			// A table entry is kept only if a table of that name, in any case, exists
			if(!entry.datedFamily)
			{
				// The lookup key is lowercased, but the configuration keeps the name as written in
				// the XML, not as the database spells it.
				if(found.containsKey(entry.tableName.trim().toLowerCase()))
				{
					resolved.add(configFor(entry, entry.tableName));
				}
				else
				{
					AMLog.debug("MigrationFramework :: Skipping non-existent table " + entry.tableName);
				}
				continue;
			}

			// A conftable entry stands for every dated table of its prefix, with the name as the database spells it
			List<String> datedTables = datedByPrefix.get(entry.datedPrefix);
			int taken = 0;
			for(String datedTable : datedTables)
			{
				// Names read from the database are checked against the name pattern too
				if(AMSecurityUtil.matchTableNamePattern(datedTable) == null)
				{
					AMLog.debug("MigrationFramework :: Skipping table with invalid name pattern: " + datedTable);
					continue;
				}
				resolved.add(configFor(entry, datedTable));
				taken++;
			}
			AMLog.info("MigrationFramework :: " + entry.named + " stands for " + taken + " table(s) in the database, read from " + entry.datedPrefix);
		}

		return resolved;
	}

	private TableConfig configFor(Entry entry, String tableName)
	{
		// Only archival tables are asked about their column type. On the admin server the flag is
		// always false.
		boolean alreadyBigInt = isArchivalTable(tableName) && ArchivalTableIDTypeUpdater.isColumnAlreadyBigInt(tableName);
		return new TableConfig(tableName, entry.keyColumn, entry.replaceColumns, entry.childMOType, entry.scheduled, entry.adminMigration, !EnterpriseUtil.isAdminServer() && alreadyBigInt);
	}

	private static boolean isDated(String tableName, String prefix)
	{
		// Example, if the short months include "Mar": prefix "T_" and table "t_07mar25" leave the
		// suffix "07mar25", which matches. A table named exactly "T_" fails the length check, and
		// "T_data" fails the suffix pattern.
		return tableName.length() > prefix.length()
			&& tableName.regionMatches(true, 0, prefix, 0, prefix.length())
			&& DATED_SUFFIX.matcher(tableName.substring(prefix.length())).matches();
	}

	/**
	 * Matches the part of a dated table name after its prefix: day of month, short month name and a two digit year.
	 */
	private static final Pattern DATED_SUFFIX = buildDatedSuffix();

	/**
	 * Builds the dated suffix pattern, case-insensitive, with the short month names taken from
	 * ConfMonitorConstants.DAILYFORMAT.
	 */
	private static Pattern buildDatedSuffix()
	{
		String[] months = ConfMonitorConstants.DAILYFORMAT.getDateFormatSymbols().getShortMonths();
		// DateFormatSymbols.getShortMonths returns thirteen entries, the last one empty for
		// twelve-month calendars. Keeping only twelve keeps an empty alternative out of the group;
		// such an alternative would let a day be followed directly by the year.
		String[] english = Arrays.copyOf(months, 12);
		// Day 1 to 31 with an optional leading zero, then a short month name, then exactly two
		// digits.
		return Pattern.compile("^(?:" + "0?[1-9]|[12][0-9]|3[01]" + ")(?:" + String.join("|", english) + ")[0-9]{2}$", Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Reads the prefix of the dated tables of a table declared by the given monitor type.
	 * Throws if the monitor type does not declare the table.
	 */
	private String confTablePrefix(String monitorType, String confXmlTable) throws Exception
	{
		HashMap tableIds = ConfMonitorConfiguration.getInstance().getTableidMap(monitorType);
		if(tableIds == null || tableIds.get(confXmlTable) == null)
		{
			throw new Exception("MigrationFramework :: " + monitorType + " does not declare the table " + confXmlTable + ", so the prefix of its dated tables cannot be read");
		}
		// The underscore is part of the prefix, so the dated suffix starts right after it.
		return ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorType, confXmlTable) + "_";
	}

	/**
	 * The tables of the current database that match one of the given names or start with one of the given
	 * prefixes, both compared case-insensitively, mapped from the lowercased name to the name as the
	 * database spells it. Only PostgreSQL and MSSQL are supported; any other database throws.
	 */
	private Map<String, String> tablesAsked(Set<String> names, Set<String> prefixes) throws Exception
	{
		Map<String, String> tables = new LinkedHashMap<String, String>();
		if(names.isEmpty() && prefixes.isEmpty())
		{
			return tables;
		}

		String scope = null;
		if(DBQueryUtil.isPgsql())
		{
			// Both databases are limited to the catalog whose name matches the database name in
			// lower case. PostgreSQL is also limited to the public schema.
			scope = "TABLE_SCHEMA='public' AND lower(TABLE_CATALOG)=?";
		}
		else if(DBQueryUtil.isMssql())
		{
			scope = "lower(TABLE_CATALOG)=?";
		}
		if(scope == null)
		{
			throw new Exception("the tables cannot be listed on this database");
		}

		StringBuilder wanted = new StringBuilder();
		if(!names.isEmpty())
		{
			// Example with two names and one prefix: "lower(TABLE_NAME) IN (?,?) OR
			// lower(TABLE_NAME) LIKE ?". With no names, the first LIKE comes without OR.
			wanted.append("lower(TABLE_NAME) IN (");
			for(int at=0; at<names.size(); at++)
			{
				wanted.append(at == 0 ? "?" : ",?");
			}
			wanted.append(")");
		}
		for(int at=0; at<prefixes.size(); at++)
		{
			if(wanted.length() > 0)
			{
				wanted.append(" OR ");
			}
			wanted.append("lower(TABLE_NAME) LIKE ?");
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT TABLE_NAME FROM information_schema.tables WHERE " + scope + " AND (" + wanted + ")");
			int at = 1;
			// Values are bound in the order the placeholders were written: catalog, then names,
			// then prefixes.
			ps.setString(at++, AMAutomaticPortChanger.getDatabaseName().toLowerCase());
			for(String name : names)
			{
				ps.setString(at++, name.trim().toLowerCase());
			}
			for(String prefix : prefixes)
			{
				// In LIKE an underscore matches any single character, and every prefix ends in
				// one, so this query can bring back extra tables. isDated then compares the prefix
				// literally and checks the suffix, which drops those tables again.
				ps.setString(at++, prefix.toLowerCase()+"%");
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				String name = rs.getString(1);
				if(name != null)
				{
					// The map is keyed by the lowercased name for lookups. Names that differ only
					// in case keep the one returned last.
					tables.put(name.trim().toLowerCase(), name);
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("MigrationFramework :: tablesAsked :: could not read the tables of the database :: "+e.getMessage());
			throw e;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		AMLog.debug("MigrationFramework :: tablesAsked :: asked for "+names.size()+" name(s) and "+prefixes.size()+" family(ies), "+tables.size()+" table(s) came back");
		return tables;
	}

	private void loadMigratedTypes()
	{
		// The list is read once per process. Later additions go through updateMigratedTypes, which
		// appends to it.
		if (migratedTypes != null)
		{
			return;
		}

		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT TYPE_NAME FROM AM_SECONDARY_MO_UPDATED_TYPES");
			// The list is set only after every row is read. A failed query or read leaves it
			// null, and migrateMOsOfType then returns.
			List<String> loadedTypes = new ArrayList<String>();
			while (rs.next())
			{
				loadedTypes.add(rs.getString(1));
			}
			migratedTypes = Collections.synchronizedList(loadedTypes);
		}
		catch (Exception e)
		{
            AMLog.debug("MigrationFramework :: loadMigratedTypes() :: Failed to load migrated types: " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void updateMigratedTypes(String type, int moCount)
	{
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SECONDARY_MO_UPDATED_TYPES VALUES (?, ?)");
			ps.setString(1, type);
			ps.setLong(2, moCount);
			ps.executeUpdate();
			if (migratedTypes != null)
			{
				migratedTypes.add(type);
			}
		}
		catch (Exception e)
		{
            AMLog.debug("MigrationFramework :: updateMigratedTypes() :: Failed to record migrated type " + type + ": " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Gets the configured types which starts with one of the given resource types in the prefix array from secondary-mo-migrations.xml.
	 * @param prefixes  Array of resource type prefixes.
     * @return a list of type that matches one of the prefixes.
	 */
	public static List<String> getConfiguredTypes(String ... prefixes)
	{
		List<String> matching = new ArrayList<String>();
		List<String> configured = configuredTypes;
		if (configured == null || prefixes == null)
		{
            return matching;
        }
        for (String type : configured)
        {
			for (String prefix : prefixes)
			{
				// The break adds a type only once, even when several prefixes match it.
				if (type.startsWith(prefix))
                {
					matching.add(type);
                    break;
                }
			}
		}
		return matching;
	}

	/**
	 * Checks whether the given types of MOs are migrated.
	 * @param types  List of resource types to check.
	 * @return  true if all specified types are migrated, else false.
	 */
	public static boolean isMigrationDone(List<String> types)
	{
		// When no types are asked for, only the overall flag counts.
		if (types == null || types.isEmpty())
        {
			return migrationCompleted;
		}
		return migrationCompleted && migratedTypes != null && migratedTypes.containsAll(types);
	}

	/**
	 * Waits for secondary monitor migration to complete.
     * @param types    List of resource types to check migration for.
	 */
	public static boolean waitForMigration(List<String> types)
	{
		long maxWaitMs = 5 * 60 * 1000;
		long startTime = System.currentTimeMillis();

		// This returns true as soon as every asked type is recorded, even before the whole run has
		// finished. It polls every 5 seconds for up to 5 minutes. A null or empty list returns
		// true on the first check.
		while (!migrationCompleted)
		{
			boolean allTypesMigrated = true;
			if (System.currentTimeMillis() - startTime > maxWaitMs)
			{
				AMLog.debug("MigrationFramework :: waitForMigration() :: Timed out after 5 minutes waiting for migration to complete.");
				return false;
			}
			try
			{
				for (String type : (List<String>) types)
				{
					if (migratedTypes == null || !migratedTypes.contains(type))
					{
						allTypesMigrated = false;
						break;
					}
				}
			}
			catch (Exception e)
			{
				AMLog.debug("SecondaryMoMigration :: waitForMigration() :: Exception while checking migrated types: " + e.getMessage());
			}
			if (allTypesMigrated)
			{
				return true;
			}
			try
			{
				Thread.sleep(5000);
			}
			catch (Exception e)
			{
				// The interrupt flag is set again so the caller can still see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	public void migrate()
	{
		// Marked completed only when this run went through; otherwise it is tried again
		boolean ranThrough = false;
		try
		{
			loadConfiguration();
			migrateMOsOfType(types);
			// The leftover check runs only on managed servers.
			if(!EnterpriseUtil.isAdminServer())
			{
				checkFailureAndNotify(types);
			}
			ranThrough = true;
		}
		catch(Exception e)
		{
			AMLog.debug("MigrationFramework :: the startup migration did not finish, so it is tried again : "+e.getMessage());
		}
		migrationCompleted = ranThrough;
	}

	/**
	 * Scheduled migration for managed servers only.
	 * Picks up STATUS 2 mappings, sets them to STATUS 1, and processes only
	 * tables with scheduled-migration="yes" config.
	 * After completion marks all STATUS 1 as STATUS 3 (SCHEDULED_DONE).
	 */
	private void scheduledMigrate()
	{
        long stime = System.currentTimeMillis();
		try
		{
			loadConfiguration();

			// Step 1: Pick up STATUS 2 mappings -> set to STATUS 1
			int claimed = updateStatus(STATUS_IN_PROGRESS, STATUS_STARTUP_DONE);
			AMLog.debug("MigrationFramework :: [Scheduled] Claimed " + claimed + " mappings (STATUS 2 -> 1)");

			// Step 2: Get distinct MO types
			List<String> pendingTypes = getDistinctTypesForStatus(STATUS_IN_PROGRESS);
			AMLog.debug("MigrationFramework :: [Scheduled] Found " + pendingTypes.size() + " types pending scheduled migration: " + pendingTypes);
			if (pendingTypes.isEmpty())
            {
                return;
            }

            for (String type : pendingTypes)
            {
				long typeStime = System.currentTimeMillis();

				// Step 3: Load mappings for this type
				List<MoMapping> mappings = loadMappingsForStatus(STATUS_IN_PROGRESS, type);
				// Step 4: Update only scheduled-migration tables of this type
				updateFilteredTables(type, mappings, true);
				AMLog.debug("MigrationFramework :: [Scheduled] Completed type " + type + " in " + (System.currentTimeMillis() - typeStime) + " ms");
			}

			// Step 5: Mark all STATUS 1 as STATUS 3
			int marked = updateStatus(STATUS_SCHEDULED_DONE, STATUS_IN_PROGRESS);
			AMLog.debug("MigrationFramework :: [Scheduled] Marked " + marked + " mappings as SCHEDULED_DONE (STATUS 1 -> 3)");

		}
		catch(Exception e)
		{
			AMLog.debug("MigrationFramework :: [Scheduled] Failed: " + e.getMessage());
		}
        long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: [Scheduled] Total time: " + (etime - stime) + " ms");
	}

	/**
	 * Scheduled admin migration using STATUS 4 / 5.
	 * Picks up a batch of mappings NOT at STATUS 4, marks them STATUS 5, migrates
	 * the tables, deletes old MOs, then marks STATUS 4.
	 * STATUS 4 rows are never picked up again.
	 */
	private void adminScheduledMigrate()
	{
        long stime = System.currentTimeMillis();
		try
		{
			loadConfiguration();

			// Step 1: Pick up mappings NOT at STATUS 4 -> set to STATUS 5
			int claimed = claimForAdmin();
			AMLog.debug("MigrationFramework :: [Admin] Claimed " + claimed + " mappings (NOT ADMIN_DONE -> ADMIN_IN_PROGRESS)");

			// Step 2: Get distinct MO types with STATUS 5
			List<String> pendingTypes = getDistinctTypesForStatus(STATUS_ADMIN_IN_PROGRESS);
			AMLog.debug("MigrationFramework :: [Admin] Found " + pendingTypes.size() + " types pending admin migration: " + pendingTypes);
			if (pendingTypes.isEmpty())
            {
                return;
            }
            for (String type : pendingTypes)
            {
				long typeStime = System.currentTimeMillis();

				// Step 3: Load all mappings with STATUS 5
				List<MoMapping> mappings = loadMappingsForStatus(STATUS_ADMIN_IN_PROGRESS);
                // Step 4: Update the tables of this type
                updateFilteredTables(type, mappings,null);
				AMLog.debug("MigrationFramework :: [Admin] Completed type " + type + " in " + (System.currentTimeMillis() - typeStime) + " ms");
			}

            // Step 5: Delete old MO rows from AM_ManagedObject for migrated mappings
            deleteOldMOsForStatus(STATUS_ADMIN_IN_PROGRESS);

            // Step 6: Mark all STATUS 5 as STATUS 4
            int marked = updateStatus(STATUS_ADMIN_DONE, STATUS_ADMIN_IN_PROGRESS);
            AMLog.debug("MigrationFramework :: [Admin] Marked " + marked + " mappings as ADMIN_DONE (STATUS 5 -> 4)");

        }
		catch(Exception e)
		{
			AMLog.debug("MigrationFramework :: [Admin] Failed: " + e.getMessage());
		}
        long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: [Admin] Total time: " + (etime - stime) + " ms");
	}

	/**
	 * Startup migration for specific types.
	 * For each type not yet migrated:
	 *   1. Read MOs of that type from AM_ManagedObject not in mapping table
	 *   2. Insert into AM_Secondary_ManagedObject and create mapping
	 *   3. Update the configured tables for the mappings
	 *   4. Delete old MOs from AM_ManagedObject
	 *   5. Record type in AM_SECONDARY_MO_UPDATED_TYPES
	 *
	 * @param typesToMigrate  List of resource types to migrate.
 	 */
	private void migrateMOsOfType(List<String> typesToMigrate)
	{
        long stime = System.currentTimeMillis();

		// Load table configuration
		try
		{
			loadConfiguration();
		}
		catch (Exception e)
		{
			AMLog.debug("MigrationFramework :: Failed to load configuration: " + e.getMessage());
			return;
		}

		// Load list of types already migrated
		loadMigratedTypes();
		if (migratedTypes == null)
		{
			AMLog.debug("MigrationFramework :: Returning since the types are not loaded properly");
			return;
		}
		for (String moType : (List<String>) typesToMigrate)
		{
			// Skip types already migrated
			if (migratedTypes.contains(moType))
			{
				AMLog.debug("MigrationFramework :: MOs of type " + moType + " are already migrated to secondary MO. Skipping migration for this type.");
				continue;
			}
			isNewTypesAdded = true;
			updateAllMOs(moType);
		}
		long etime = System.currentTimeMillis();
        AMLog.debug("MigrationFramework :: Total time taken to migrate specified types: " + (etime - stime) + " ms");
	}

	private void updateAllMOs(String type)
	{
        long stime = System.currentTimeMillis();
        int moCount = 0;
        try
        {
            // ============================================================
            // STEP 1: Insert MOs + Create Mappings (STATUS 0 - PENDING)
            // ============================================================
            moCount = insertMOsAndCreateMappings(type);
            // Even with no new MOs the pass goes on. Pending mappings from an earlier run are
            // still claimed and processed, and the type is recorded with a count of 0.
            if(moCount == 0)
            {
                AMLog.debug("MigrationFramework :: No MOs found for type " + type + " to migrate.");
            }

            // ============================================================
            // STEP 2: Mark mappings as IN_PROGRESS (STATUS 0 -> 1)
            // ============================================================
            int claimed = claimPendingMappings();
            AMLog.debug("MigrationFramework :: Claimed " + claimed + " mappings for type " + type + " (STATUS 0 -> 1)");

            // ============================================================
            // STEP 3: Load mappings for this type and update tables
            // ============================================================
            List<MoMapping> inProgressMappings = loadMappingsForStatus(STATUS_IN_PROGRESS, type);
			AMLog.debug("MigrationFramework :: " + inProgressMappings.size() + " mappings is In Progress state for type " + type);
			if (!inProgressMappings.isEmpty())
			{
				// Mappings that an earlier type claimed and left in progress are updated in their
				// own type's tables before the old MOs of every claimed mapping are deleted.
				Set<String> claimedTypes = new LinkedHashSet<String>(getDistinctTypesForStatus(STATUS_IN_PROGRESS));
				claimedTypes.add(type);
				for (String claimedType : claimedTypes)
				{
					updateFilteredTables(claimedType, claimedType.equals(type) ? inProgressMappings : loadMappingsForStatus(STATUS_IN_PROGRESS, claimedType), false);
				}

				// ============================================================
				// STEP 4: Delete old MO rows from AM_ManagedObject
				// ============================================================
				deleteOldMOsForStatus(STATUS_IN_PROGRESS);

				// ============================================================
				// STEP 5: Mark as STARTUP_DONE (STATUS 1 -> 2)
				// ============================================================
				updateStatus(STATUS_STARTUP_DONE, STATUS_IN_PROGRESS);
			}

			// ============================================================
            // STEP 6: Record type in AM_SECONDARY_MO_UPDATED_TYPES
            // ============================================================
            long etime = System.currentTimeMillis();
			// This runs only when every table was updated, because updateFilteredTables throws
			// after a failing table. An exception before this line leaves the type unrecorded, so
			// it is tried again.
			updateMigratedTypes(type, moCount);
			AMLog.debug("MigrationFramework :: Time taken to migrate MOs of type " + type + ": " + moCount + " MOs in " + (etime - stime) + " ms");
		}
		catch (Exception e)
		{
			AMLog.debug("MigrationFramework :: Error migrating MOs of type " + type + ": " + e.getMessage());
		}
	}

	// ════════════════════════════════════════════════════════════════
	// Main Migration Method
	// ════════════════════════════════════════════════════════════════

	/**
	 * Step 1: Insert MOs into secondary table and create mappings.
	 * Does NOT mark as migration_done - that happens after successful table updates.
	 */
	private int insertMOsAndCreateMappings(String type) throws Exception
	{
		ResultSet rs = null;
		PreparedStatement selectPS = null;
		PreparedStatement secondaryMoPS = null;
		PreparedStatement trackerPS = null;

		try
		{
			// Read MOs of given type from AM_ManagedObject not yet in mapping table
			String enterpriseCondition = EnterpriseUtil.isAdminServer() ? "AND mo.RESOURCEID < 10000000 " : "";
			// The NOT EXISTS skips MOs that already have a mapping row. The LEFT JOIN with IS NULL
			// skips MOs whose type and name already have a secondary MO. checkFailureAndNotify
			// reports the MOs left behind by the second rule.
			selectPS = AMConnectionPool.getPreparedStatement(
				"SELECT mo.RESOURCEID, mo.RESOURCENAME, mo.TYPE, mo.DISPLAYNAME, mo.DESCRIPTION, mo.DCSTARTED, mo.ACTIONSTATUS, mo.CREATIONTIME " +
				"FROM AM_ManagedObject mo " +
				"LEFT JOIN AM_Secondary_ManagedObject smo " +
				"ON mo.TYPE = smo.TYPE AND mo.RESOURCENAME = smo.RESOURCENAME " +
				"WHERE mo.TYPE = ? " +
				enterpriseCondition +
				"AND NOT EXISTS (SELECT 1 FROM AM_SECONDARY_MO_ID_STATUS WHERE OLDMO = mo.RESOURCEID) " +
				"AND smo.RESOURCEID IS NULL");
			selectPS.setString(1, type);
			rs = AMConnectionPool.executeQuery(selectPS);

			secondaryMoPS = AMConnectionPool.getPreparedStatement(
				"INSERT INTO AM_Secondary_ManagedObject " +
				"(RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, DESCRIPTION, DCSTARTED, ACTIONSTATUS, CREATIONTIME) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

			trackerPS = AMConnectionPool.getPreparedStatement(
				"INSERT INTO AM_SECONDARY_MO_ID_STATUS (OLDMO, NEWMO, MIGRATIONTIME, STATUS) VALUES (?, ?, ?, ?)");

			int moCount = 0;

			while (rs.next())
			{
				long oldMo = rs.getLong(1);
				String resourceName = rs.getString(2);
				String displayName = rs.getString(4);
				String description = rs.getString(5);
				int dcstarted = rs.getInt(6);
				int actionstatus = rs.getInt(7);
				long creationTime = rs.getLong(8);

                long newMo = AMSecondaryManagedObjectDao.getSecondaryResourceId();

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
                trackerPS.setLong(3, System.currentTimeMillis());
                trackerPS.setInt(4, STATUS_PENDING);
                trackerPS.addBatch();

                moCount++;

                // Both statements are flushed together, so each tracker row is sent in the same
                // round as its secondary MO. Example with 250 MOs: flushes happen at 100 and 200,
                // and the last 50 go out after the loop.
                if (moCount % INSERT_BATCH_SIZE == 0)
                {
                    secondaryMoPS.executeBatch();
                    trackerPS.executeBatch();
                    secondaryMoPS.clearBatch();
                    trackerPS.clearBatch();
                }
            }

            // Final batch
            if (moCount % INSERT_BATCH_SIZE != 0)
            {
                secondaryMoPS.executeBatch();
                trackerPS.executeBatch();
            }

            return moCount;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(selectPS);
            AMConnectionPool.closePreparedStatement(secondaryMoPS);
            AMConnectionPool.closePreparedStatement(trackerPS);
        }
    }

    /**
     * Claims mappings from STATUS 0 -> STATUS 1 atomically.
     */
	private int claimPendingMappings() throws Exception
	{
		PreparedStatement ps = null;
		try
		{
			String enterpriseCondition = EnterpriseUtil.isAdminServer() ? "AND OLDMO < 10000000 " : "";
			ps = AMConnectionPool.getPreparedStatement(
				"UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ? " + enterpriseCondition);
			ps.setInt(1, STATUS_IN_PROGRESS);
			ps.setInt(2, STATUS_PENDING);
			return ps.executeUpdate();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Moves the next batch of not-yet-admin-done mappings into admin status.
	 */
	private int claimForAdmin() throws Exception
	{
		PreparedStatement ps = null;
		try
		{
			if (DBQueryUtil.isMssql())
			{
	            // TOP caps the claim at UPDATE_BATCH_SIZE rows per run. Rows whose old and new IDs
	            // are equal are never claimed. Rows left at ADMIN_IN_PROGRESS by a run that
	            // stopped are taken again, since only ADMIN_DONE is excluded.
	            ps = AMConnectionPool.getPreparedStatement(
	                	"UPDATE TOP (" + UPDATE_BATCH_SIZE + ") AM_SECONDARY_MO_ID_STATUS SET STATUS = ? " +
	                	"WHERE STATUS != ? AND OLDMO != NEWMO");
				ps.setInt(1, STATUS_ADMIN_IN_PROGRESS);
	            ps.setInt(2, STATUS_ADMIN_DONE);
				return ps.executeUpdate();
            }
			else
			{
	            // PostgreSQL's UPDATE has no LIMIT, so the rows are chosen by ctid in a subquery
	            // capped at UPDATE_BATCH_SIZE.
	            ps = AMConnectionPool.getPreparedStatement(
	                	"UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? " +
	                	"WHERE ctid IN (SELECT ctid FROM AM_SECONDARY_MO_ID_STATUS WHERE STATUS != ? AND OLDMO != NEWMO LIMIT " + UPDATE_BATCH_SIZE + ")");
				ps.setInt(1, STATUS_ADMIN_IN_PROGRESS);
				ps.setInt(2, STATUS_ADMIN_DONE);
				return ps.executeUpdate();
            }
        }
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	// ════════════════════════════════════════════════════════════════
	// Mapping Loaders
	// ════════════════════════════════════════════════════════════════

	private List<MoMapping> loadMappingsForStatus(int status) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<MoMapping> mappings = new ArrayList<MoMapping>();
		try
		{
			ps = AMConnectionPool.getPreparedStatement(
				"SELECT OLDMO, NEWMO FROM AM_SECONDARY_MO_ID_STATUS WHERE STATUS = ?");
			ps.setInt(1, status);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				// This returns mappings of every type. The two-argument version joins to one type
				// and drops mappings whose new MO has no secondary row.
				mappings.add(new MoMapping(rs.getLong(1), rs.getLong(2)));
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return mappings;
	}

    /**
     * Loads mappings for a specific status and MO type.
     */
	private List<MoMapping> loadMappingsForStatus(int status, String type) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<MoMapping> mappings = new ArrayList<MoMapping>();
		try
		{
			ps = AMConnectionPool.getPreparedStatement(
				"SELECT m.OLDMO, m.NEWMO FROM AM_SECONDARY_MO_ID_STATUS m " +
				"INNER JOIN AM_Secondary_ManagedObject smo ON m.NEWMO = smo.RESOURCEID " +
				"WHERE m.STATUS = ? AND smo.TYPE = ?");
			ps.setInt(1, status);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				mappings.add(new MoMapping(rs.getLong(1), rs.getLong(2)));
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return mappings;
	}

	// ════════════════════════════════════════════════════════════════
	// Table Update Methods
	// ════════════════════════════════════════════════════════════════

	/**
     * Updates all tables for the given mappings and type.
     * Only the specified columns are updated, using REPLACE() for column values containing old MO ID.
     * For example, if the same MO is used in different monitors, the column values may contain comma-separated IDs.
     *
     * Tables with scheduled-migration="yes" are updated only when scheduledFilter is true, the others only
     * when it is false; a null scheduledFilter updates both.
	 *
	 * @param type The MO type
	 * @param mappings The mappings to process
	 * @param scheduledFilter Which tables to update by their scheduled-migration setting, or null for all
	 */
	private void updateFilteredTables(String type, List<MoMapping> mappings, Boolean scheduledFilter) throws Exception
	{
		// An empty mapping list returns before any table or cache is touched.
		if (mappings.isEmpty())
        {
			AMLog.debug("MigrationFramework :: No mappings provided. Skipping updates.");
			return;
		}

		AMLog.debug("MigrationFramework :: Processing " + mappings.size() + " mappings for table updates");
		Exception firstFailure = null;
		for (TableConfig config : tableConfigs)
		{
			try
			{
				// Filter by type: config must apply to this MO type (common or matching)
				if (!config.appliesTo(type))
					continue;

				// Filter by scheduledFilter:
				if(scheduledFilter != null && (config.scheduledMigration != scheduledFilter))
					continue;

				// On Admin, tables with central-migration="no" are updated only when some new ID is below 10000000.
				if(EnterpriseUtil.isAdminServer() && !config.adminMigration && !isCentralServerIDsPresent(mappings))
					continue;

				// On Managed servers, archival tables are updated here only when flagged for batch update.
				if(!EnterpriseUtil.isAdminServer() && isArchivalTable(config.tableName) && !config.isArchivalNeedsBatchUpdate)
				{
					continue;
				}

				updateTableWithBatch(config, mappings);
			}
			catch (Exception e)
			{
				// A failing table is logged and skipped, so the other tables still get updated.
				// The first failure is thrown once all tables were tried, so the mappings are
				// neither deleted nor marked done and are tried again.
				AMLog.debug("MigrationFramework :: updateFilteredTables :: Failed: " + config.tableName + " :: " + e.getMessage());
				if (firstFailure == null)
				{
					firstFailure = e;
				}
			}
		}
		if (firstFailure != null)
		{
			throw firstFailure;
		}

	}

	private boolean isArchivalTable(String tableName)
	{
		return tableName != null && tableName.toLowerCase().endsWith(ARCHIVAL_TABLE_SUFFIX);
	}

	private static InAppNotification notifiedObject = null;

	private void updateArchivalTable(boolean useIDFromSecondaryMapping)
	{
		ArrayList<String> archivalTablesNeededUpdate = new ArrayList<>();
		for (TableConfig config : tableConfigs)
		{
			// Each table not yet done is registered with ArchivalTableIDTypeUpdater. The managed
			// server's reschedule check reads that state through isPendingMigrationsAvailable.
			if (isArchivalTable(config.tableName)  && !ArchivalTableIDTypeUpdater.isMigrationCompleted(config.tableName))
			{
				archivalTablesNeededUpdate.add(config.tableName);
				ArchivalTableIDTypeUpdater.addTableToMigrationList(config.tableName);
			}

		}
		if (archivalTablesNeededUpdate.isEmpty())
		{
			return;
		}


		AMMessagesProvider.enableMessageStatus("SECONDARY_MO_MIGRATION_REPORTS_IN_PROGRESS");


		//Notification about migration start.
		InAppNotificationDetails notification = new InAppNotificationDetails();

		notification.setTitle("am.webclient.messages.secondarymo.migration.in.progress");
		notification.setContent("am.webclient.messages.secondarymo.migration.in.progress.desc");
		notification.setImagePath("/images/inapp_newsletter_icon.svg");
		List<String> roles = new ArrayList<String>();
		roles.add(UserCreationUtil.ROLES.ADMIN.name());
		roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
		roles.add(UserCreationUtil.ROLES.USERS.name());
		roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
		roles.add(UserCreationUtil.ROLES.OPERATOR.name());
		InAppNotificationUserMappings NOTIFICATION_USER_MAPPINGS = new InAppNotificationUserMappings();
		NOTIFICATION_USER_MAPPINGS.setRoles(roles);
		// The notification is kept static, so later runs update the same one instead of pushing a
		// new one.
		if(notifiedObject == null){
			notifiedObject = InAppNotificationService.notifyAPMContinuously(InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.REPORTS, notification, NOTIFICATION_USER_MAPPINGS);
		}else {
			InAppNotificationService.updateExistingOrPushNewNotification(notifiedObject,InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.REPORTS, notification, NOTIFICATION_USER_MAPPINGS);
		}

		// On managed servers each table first runs only up to creating its temporary table. All
		// tables then get the full update below.
		if(!EnterpriseUtil.isAdminServer())
		{
			for (String tableName : archivalTablesNeededUpdate)
			{
				ArchivalTableIDTypeUpdater archivalTableIDTypeUpdater = new ArchivalTableIDTypeUpdater(tableName);
				archivalTableIDTypeUpdater.setPerformTillTempTableCreation(true);
				archivalTableIDTypeUpdater.startUpdate();
			}
		}
		for (String tableName : archivalTablesNeededUpdate)
		{
			AMLog.debug("MigrationFramework :: Found archival table " + tableName + " for ID type update.");
			ArchivalTableIDTypeUpdater archivalTableIDTypeUpdater = new ArchivalTableIDTypeUpdater(tableName);
			// run() passes true on managed servers and false on the admin server.
			archivalTableIDTypeUpdater.setUseIDFromSecondaryMapping(useIDFromSecondaryMapping);
			archivalTableIDTypeUpdater.startUpdate();
		}

		// The closing text says partial while some archival table migration is still pending.
		if (ArchivalTableIDTypeUpdater.isPendingMigrationsAvailable())
		{
			notification.setContent("am.webclient.messages.secondarymo.migration.reports.partial");
		}
		else
		{
			notification.setContent("am.webclient.messages.secondarymo.migration.reports.completed");
		}
		InAppNotificationService.updateExistingOrPushNewNotification(notifiedObject,InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.REPORTS, notification, NOTIFICATION_USER_MAPPINGS);

		AMMessagesProvider.disableMessageStatus("SECONDARY_MO_MIGRATION_REPORTS_IN_PROGRESS");

	}

	/**
	 * Updates all columns for a table in a single pass.
	 * Uses REPLACE() for columns that require it (replace list) and direct
	 * assignment for the key column. Avoids executing separate UPDATE per column.
	 */
	private void updateTableWithBatch(TableConfig config, List<MoMapping> mappings) throws Exception
	{
		long tableStart = System.currentTimeMillis();

		String sql = buildCombinedUpdateSql(config);
		int totalAffected = executeCombinedBatchUpdate(sql, config, mappings);

		// Caches are changed only on the admin server, and only when the table actually had rows
		// with old IDs.
		if(EnterpriseUtil.isAdminServer() && totalAffected > 0)
		{
			updateCachesForAdmin(config, mappings);
		}

		long tableEnd = System.currentTimeMillis();
		AMLog.debug("MigrationFramework :: Updated " + config.tableName + "." + config.keyColumn + ", total rows affected: " + totalAffected + " in " + (tableEnd - tableStart) + " ms");

	}

	private void updateCachesForAdmin(TableConfig config,List<MoMapping> mappings)
	{
		for(MoMapping mapping : mappings)
		{
			// Table names are compared exactly, in the case written in the XML.
			if("Alert".equals(config.tableName))
			{
				AMEventRelationHandler.updateMoIDsInAlertCache(mapping.oldMo, mapping.newMo);
				AMCacheHandler.updateMoIDsInEventCache(mapping.oldMo, mapping.newMo);
			}
			else if("AM_ATTRIBUTETHRESHOLDMAPPER".equals(config.tableName))
			{
				AMCacheHandler.updateMoIDsThresholdProfileVsEntityCache(mapping.oldMo, mapping.newMo);
			}
			else if("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER".equals(config.tableName))
			{
				AnomalyAPIImpl.updateMoIDsInMLCache(mapping.oldMo, mapping.newMo);
			}
		}
	}

	/**
	 * Builds a single UPDATE SQL statement that sets the key column
	 * with direct assignment and all other replace columns with REPLACE().
	 */
	private String buildCombinedUpdateSql(TableConfig config)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(config.tableName).append(" SET ");
		sb.append(config.keyColumn).append(" = ?");
		for (Object obj : config.replaceColumns)
		{
            String col = (String) obj;
            // Example: with oldMo 1234 and newMo 10000005, a value "1234,5678" becomes
            // "10000005,5678". VARCHAR(20) holds any long, since the longest one, a negative
            // 19-digit value, is 20 characters.
            // Outside SQL Server the old ID matches only where no digit stands next to it: "11234"
            // stays as it is, while an alert entity "1234_708" still becomes "10000005_708".
            if (DBQueryUtil.isMssql())
            {
                sb.append(", ").append(col).append(" = REPLACE(").append(col).append(", CAST(? AS VARCHAR(20)), CAST(? AS VARCHAR(20)))");
            }
            else
            {
                sb.append(", ").append(col).append(" = REGEXP_REPLACE(").append(col).append(", '(?<![0-9])' || CAST(? AS VARCHAR(20)) || '(?![0-9])', CAST(? AS VARCHAR(20)), 'g')");
            }
        }
        // Only rows whose key column still holds the old ID are touched. Running the same mapping
        // again therefore matches no row in this table.
        sb.append(" WHERE ").append(config.keyColumn).append(" = ?");
        return sb.toString();
    }

    /**
     * Executes batch update for a table in batches of UPDATE_BATCH_SIZE.
     * Entries of a failed batch are retried one by one.
     */
    private int executeCombinedBatchUpdate(String sql, TableConfig config, List<MoMapping> mappings) throws Exception
    {
        PreparedStatement ps = null;
        int totalAffected = 0;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(sql);
            int batchCount = 0;
            int batchStartIndex = 0;

            for (int i = 0; i < mappings.size(); i++)
            {
                MoMapping mapping = mappings.get(i);
                int paramIndex = 1;

                // Parameters are bound in the order the SQL was built: newMo for the key column's
                // SET, then an oldMo/newMo pair for each replace column, then oldMo for the WHERE.
                // With two replace columns that makes six parameters.
                ps.setLong(paramIndex++, mapping.newMo);

                for (Object obj : config.replaceColumns)
                {
                    ps.setString(paramIndex++, String.valueOf(mapping.oldMo));
                    ps.setString(paramIndex++, String.valueOf(mapping.newMo));
                }

                ps.setLong(paramIndex, mapping.oldMo);
                ps.addBatch();
                batchCount++;

                // Example with 1200 mappings: batches are sent after i = 499 and 999, and the last
                // 200 go out after the loop. batchStartIndex is 0, 500 and then 1000.
                if (batchCount % UPDATE_BATCH_SIZE == 0)
				{
					try
					{
						totalAffected += sumBatchResults(ps.executeBatch());
					}
					catch (BatchUpdateException bue)
					{
						totalAffected += sumBatchResults(bue.getUpdateCounts());
						// The update counts cover this batch only, so position i in them is
						// mapping batchStartIndex + i. Counts of rows that did update are added
						// first, and entries marked EXECUTE_FAILED or given no count are run again
						// one by one.
						totalAffected += retryFailedMappings(sql, config, mappings, batchStartIndex, i + 1, bue.getUpdateCounts());
					}
					ps.clearBatch();
					// This moves on even after a failed batch, because its failures were already
					// retried above.
					batchStartIndex = i + 1;
				}
            }

            if (batchCount % UPDATE_BATCH_SIZE != 0)
			{
				try
				{
					totalAffected += sumBatchResults(ps.executeBatch());
				}
				catch (BatchUpdateException bue)
				{
					totalAffected += sumBatchResults(bue.getUpdateCounts());
					totalAffected += retryFailedMappings(sql, config, mappings, batchStartIndex, mappings.size(), bue.getUpdateCounts());
				}
			}

        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return totalAffected;
    }

	private int retryFailedMappings(String sql, TableConfig config, List<MoMapping> mappings, int startIndex, int endIndex, int[] updateCounts)
	{
		int retryAffected = 0;
		int retryCount = 0;
		PreparedStatement retryPS = null;
		try
		{
			retryPS = AMConnectionPool.getPreparedStatement(sql);
			for (int i = 0; i < endIndex - startIndex; i++)
			{
				if (i >= updateCounts.length || updateCounts[i] == Statement.EXECUTE_FAILED)
				{
					MoMapping mapping = mappings.get(startIndex + i);
					try
					{
						int paramIndex = 1;
						retryPS.setLong(paramIndex++, mapping.newMo);
						for (Object obj : config.replaceColumns)
						{
							retryPS.setString(paramIndex++, String.valueOf(mapping.oldMo));
							retryPS.setString(paramIndex++, String.valueOf(mapping.newMo));
						}
						retryPS.setLong(paramIndex, mapping.oldMo);
						int result = retryPS.executeUpdate();
						retryAffected += result;
						retryCount++;
					}
					catch (Exception e)
					{
						String msg = e.getMessage();
						AMLog.debug("MigrationFramework :: Retry failed for " + config.tableName + " oldMo=" + mapping.oldMo + ": " + msg);
						// Integer overflow on the column - stop retrying the rest.
						if (msg != null && (msg.contains("Arithmetic overflow error converting expression to data type int") || msg.contains("integer out of range")))
						{
							// The remaining failed entries of this batch are not retried and add
							// nothing to the count.
							break;
						}
					}
				}
			}
			if (retryCount > 0)
			{
				AMLog.debug("MigrationFramework :: Retried " + retryCount + " failed mappings for " + config.tableName + ", " + retryAffected + " rows affected");
			}
        }
        catch (Exception e)
        {
            AMLog.debug("MigrationFramework :: Failed to prepare retry statement for " + config.tableName + ": " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(retryPS);
        }
        return retryAffected;
    }

	/**
	 * Negative counts, SUCCESS_NO_INFO and EXECUTE_FAILED, are skipped, so an entry the driver
	 * could not count adds zero.
	 */
	private int sumBatchResults(int[] results)
    {
        int sum = 0;
        for (int r : results)
        {
            if (r > 0)
            {
                sum += r;
            }
        }
        return sum;
    }

    // ════════════════════════════════════════════════════════════════
    // DB Helper Methods
    // ════════════════════════════════════════════════════════════════

    /**
     * Deletes old MO rows from AM_ManagedObject for mappings with given status.
     */
	private void deleteOldMOsForStatus(int status) throws Exception
	{
		if (DBQueryUtil.isMssql())
		{
			// MSSQL deletes through a join, while PostgreSQL needs DELETE ... USING for the same
			// effect. Both remove every MO whose mapping row is at the given status, across all
			// types.
			executeUpdate("DELETE t FROM AM_ManagedObject t INNER JOIN AM_SECONDARY_MO_ID_STATUS m ON t.RESOURCEID = m.OLDMO WHERE m.STATUS = ?", status);
        }
		else
		{
			executeUpdate("DELETE FROM AM_ManagedObject t USING AM_SECONDARY_MO_ID_STATUS m WHERE t.RESOURCEID = m.OLDMO AND m.STATUS = ?", status);
        }
    }

    /**
     * The arguments are the new status, then the old one. Every row at oldStatus moves, whatever
     * its type.
     */
    private int updateStatus(int newStatus, int oldStatus) throws Exception
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ?");
            ps.setInt(1, newStatus);
            ps.setInt(2, oldStatus);
			int affected = ps.executeUpdate();
			AMLog.debug("MigrationFramework :: Status transition " + oldStatus + " -> " + newStatus + ", rows affected: " + affected);
            return affected;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private List<String> getDistinctTypesForStatus(int status) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> distinctTypes = new ArrayList<String>();
		try
		{
			ps = AMConnectionPool.getPreparedStatement(
				"SELECT DISTINCT smo.TYPE FROM AM_SECONDARY_MO_ID_STATUS m " +
				"INNER JOIN AM_Secondary_ManagedObject smo ON m.NEWMO = smo.RESOURCEID " +
				"WHERE m.STATUS = ?");
			ps.setInt(1, status);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				distinctTypes.add(rs.getString(1));
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return distinctTypes;
	}

    private void executeUpdate(String sql, int param) throws Exception
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setInt(1, param);
            int affected = ps.executeUpdate();
            AMLog.debug("MigrationFramework :: Executed update, rows affected: " + affected);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

	// ════════════════════════════════════════════════════════════════
	// Scheduler
	// ════════════════════════════════════════════════════════════════

	private static final String SCHEDULER_NAME = "SecondaryMO_Migration";
	/**
	 * Only instances built by the scheduler do any work. run() on an instance from the public
	 * constructor returns at once.
	 */
	private boolean schedulerMode = false;

	public SecondaryMoMigration() {}

	private SecondaryMoMigration(boolean schedulerMode)
	{
		this.schedulerMode = schedulerMode;
    }

    /**
     * Starts the 5-minute scheduled migration. On the admin server the first run
     * is delayed by one minute.
     */
	public void startScheduledMigration()
	{
		try
		{
			long initialDelay = 1 * 60 * 1000;
			Scheduler secondaryMoScheduler = Scheduler.createScheduler(SCHEDULER_NAME, 1);
			secondaryMoScheduler.start();
			// The admin server's first run starts after one minute, a managed server's at once.
			secondaryMoScheduler.scheduleTask(new SecondaryMoMigration(true), System.currentTimeMillis() + (EnterpriseUtil.isAdminServer() ? initialDelay : 0));
			String mode = EnterpriseUtil.isAdminServer() ? "Admin" : "Managed";
			AMLog.debug("MigrationFramework :: Scheduled migration scheduler started in " + mode + " mode with interval " + SCHEDULED_INTERVAL_MS + " ms");
		}
		catch (Exception e)
		{
			AMLog.debug("MigrationFramework :: Failed to start scheduled migration: " + e.getMessage());
		}
	}

	@Override
	public void run()
	{
		// Only the scheduled worker does anything.
		if (!schedulerMode)
		{
			return;
		}
		try
		{
			if(EnterpriseUtil.isAdminServer())
			{
				// On the admin server a configuration that cannot be read ends the run, and the
				// finally block still reschedules.
				loadConfiguration();
				updateArchivalTable(false);
				adminScheduledMigrate();
			}
			else
			{
				// A configuration that cannot be read leaves the types unknown; the run still goes on.
				try
				{
					loadConfiguration();
				}
				catch(Exception e)
				{
					AMLog.debug("MigrationFramework :: the migration configuration could not be read, so this run only asks whether a run went through : "+e.getMessage());
				}
				// If the file could not be read, types is null and isMigrationDone falls back to
				// the overall flag. Otherwise every configured type must also be recorded, so a
				// type whose pass threw brings migrate() back.
				if(!isMigrationDone(types))
				{
					migrate();
				}
				scheduledMigrate();
				updateArchivalTable(true);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("MigrationFramework :: Scheduler run() failed: " + e.getMessage());
		}
		finally
		{
			// The admin server always runs again. A managed server runs again only while
			// the migration is not done or archival table migrations are pending.
			if(EnterpriseUtil.isAdminServer())
			{
				reschedule();
			}
			else if(!isMigrationDone(types) || ArchivalTableIDTypeUpdater.isPendingMigrationsAvailable())
			{
				reschedule();
			}
		}
	}

	private void reschedule()
	{
		try
		{
			Scheduler scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
			if(scheduler != null)
			{
				// Every run gets a fresh instance, so configLoaded starts false. Each run reads
				// the XML and the table list again, which picks up dated tables created since the
				// last run.
				scheduler.scheduleTask(new SecondaryMoMigration(true), System.currentTimeMillis() + SCHEDULED_INTERVAL_MS);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("MigrationFramework :: Failed to reschedule: " + e.getMessage());
		}
	}

	/**
	 * Checks whether MOs of the requested types are still left in AM_ManagedObject with a
	 * secondary MO of the same type and name. If so, enables the dashboard failure message
	 * and sends an InApp notification to admins.
	 */
	private void checkFailureAndNotify(List<String> typesToMigrate)
	{
		if (typesToMigrate == null || typesToMigrate.isEmpty())
		{
			return;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> failedTypes = new ArrayList<String>();

		try
		{
			String inCondition = DBQueryUtil.getInPreparedStmt(typesToMigrate.size());

			// A type counts as failed while some of its MOs still sit in AM_ManagedObject next to
			// a secondary MO of the same type and name. The loop below binds one value per type.
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT DISTINCT mo.TYPE FROM AM_ManagedObject mo "
					+ "INNER JOIN AM_Secondary_ManagedObject smo "
					+ "ON mo.TYPE = smo.TYPE AND mo.RESOURCENAME = smo.RESOURCENAME "
					+ "WHERE mo.TYPE" + inCondition);
			for(int i = 0; i < typesToMigrate.size(); i++)
			{
				ps.setString(i + 1, typesToMigrate.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				failedTypes.add(rs.getString(1));
			}
		}
		catch(Exception e)
		{
			AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Error checking migration status: "+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		if(!failedTypes.isEmpty())
		{
			AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Migration failed for types: "+failedTypes);
			try
			{
				AMMessagesProvider.enableMessageStatus("SECONDARY_MO_MIGRATION_FAILURE");
			}
			catch(Exception e)
			{
				AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Failed to enable dashboard message: "+e.getMessage());
			}
			try
			{
				InAppNotificationDetails notification = new InAppNotificationDetails();
				notification.setTitle("am.webclient.messages.secondarymo.migration.failure.title");
				notification.setContent("am.webclient.messages.secondarymo.migration.failure.desc");
				notification.setImagePath("/images/inapp_newsletter_icon.svg");
				List<String> roles = new ArrayList<String>();
				roles.add(UserCreationUtil.ROLES.ADMIN.name());
				InAppNotificationService.notifyAPM(InAppNotificationCode.SECONDARY_MO_MIGRATION_FAILURE_NOTIFICATION, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.MONITOR, notification, roles);
			}
			catch(Exception e){
				AMLog.debug("MigrationFramework :: checkFailureAndNotify :: Failed to send InApp notification: "+e.getMessage());
			}
		}
	}

	/**
	 * Checks whether any mapping has a new ID below 10000000.
	 *
	 * @param mappings List of MoMapping
	 * @return true if at least one mapping has newMo < 10000000.
	 */
	private boolean isCentralServerIDsPresent(List<MoMapping> mappings)
	{
		for(MoMapping mapping : mappings)
		{
			// This is the same bound as the admin filters in insertMOsAndCreateMappings and
			// claimPendingMappings.
			if(mapping.newMo < 10000000L)
			{
				return true;
			}

		}
		return false;
	}
}
