package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Process-wide cache of monitor configuration. Entries are keyed by monitor type name or by base
 * id, and each lookup reads only the map its key type selects. Getters hand back the stored
 * objects, so callers that change them change the cache.
 */
public class ConfMonitorConfiguration {

	// Monitors argument Map
	private HashMap typeargumentMap = new HashMap();
	private HashMap baseidargumentMap = new HashMap();

	// UI configuration Map
	private HashMap uiconfiguration = new HashMap();
	private HashMap tabsmap = new HashMap();
	// UI Attributes not cached
	private HashMap uncachedAttributesMap = new HashMap();

	// Actions configuration Map
	private HashMap actionbasetypemap = new HashMap();

	// TypeDescription Configuration Map
	private HashMap typedescriptionmap = new HashMap();

	private HashMap grpreliedonMap = new HashMap();
	
	private HashMap hostAvailability = new HashMap();
	private HashMap parentMap = new HashMap();
	private HashMap childMap = new HashMap();
	private HashMap dataTypeMap = new HashMap();
	private HashMap subGroupTypeMap = new HashMap();

	//Group pairs details Map
	private HashMap groupPairsMap = new HashMap();

	//Monitor information Map
	HashMap reportDetailsMapper = new HashMap();
	HashMap monitorinfomapper = new HashMap();
    /**
     * Static, so every instance sees the same list. The add and remove helpers below keep each
     * resource id in it at most once.
     */
    public static  ArrayList unmanagedChildList = new ArrayList();

	private static ConfMonitorConfiguration confmonitorCache = null;

	ConfMonitorConfiguration() {
	}

	/**
	 * Creates the single instance on first call and returns that same instance afterwards.
	 */
	public static synchronized ConfMonitorConfiguration getInstance() {
		if (confmonitorCache == null) {
			confmonitorCache = new ConfMonitorConfiguration();
		}
		return confmonitorCache;
	}

	public synchronized void setTypeDescription(String basetype, Properties typedescription) {
		typedescriptionmap.put(basetype, typedescription);
	}

	public Properties getTypeDescription(String basetype) {
		return (Properties) typedescriptionmap.get(basetype);
	}

	public synchronized void setNewMonitorArguments(String monitortype,
			ArrayList arguments) {
		typeargumentMap.put(monitortype, arguments);
	}

	public synchronized void setNewMonitorArguments(int baseid, ArrayList arguments) {
		baseidargumentMap.put(baseid, arguments);
	}

	/**
	 * If the type name has no entry, the base-id map is tried with the same key. Returns null when
	 * neither map holds one.
	 */
	public ArrayList getNewMonitorArguments(String type) {
		ArrayList argumentlist = (ArrayList) typeargumentMap.get(type);
		if (argumentlist == null) {
			argumentlist = (ArrayList) baseidargumentMap.get(type);
		}
		return argumentlist;
	}

	public ArrayList getNewMonitorArguments(int baseid) {
		return (ArrayList) baseidargumentMap.get(baseid);
	}

	/**
	 * Collects the "Name" property of each argument, in stored order. An unknown type gives an
	 * empty list, never null.
	 */
	public ArrayList<String> getArgumentNames(String type) {
		ArrayList argumentlist = (ArrayList) typeargumentMap.get(type);
		ArrayList<String> argumentnames = new ArrayList<String>();
		if (argumentlist != null) {
			for (int i = 0; i < argumentlist.size(); i++) {
				Properties argsmap = (Properties) argumentlist.get(i);
				String argumentName = (String) argsmap.get("Name");
				argumentnames.add(argumentName);
			}

		}
		return argumentnames;
	}

	/**
	 * Resolves TYPENAME from the id and delegates to the String overload. Returns null when no row
	 * matches or the query fails. The statement is closed in every case.
	 */
	public ArrayList<String> getArgumentNames(int typeid) {
		String qry = "select TYPENAME from AM_MONITOR_TYPES where TYPEID="
				+ typeid;
		ResultSet set = null;
		try {
			set = AMConnectionPool.executeQueryStmt(qry);
			if (set.next()) {
				String typename = set.getString("TYPENAME");
				return getArgumentNames(typename);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		return null;
	}

	public synchronized void setUIConfiguration(int baseid, HashMap uiconfig) {
		ArrayList tabslist = new ArrayList();
		uiconfiguration.put(baseid, uiconfig);
		tabslist.addAll(uiconfig.keySet());
		tabsmap.put(baseid, tabslist);
	}

	/**
	 * Unlike the base-id overload, this records a tab list only when the type has more than one
	 * tab. Single-tab types therefore get null from getTabsList(String), which sends setGroupPairs
	 * down its "Tab" path.
	 */
	public synchronized void setUIConfiguration(String monitortype, HashMap uiconfig) {
		ArrayList tabslist = new ArrayList();
		uiconfiguration.put(monitortype, uiconfig);
		if (uiconfig.size() > 1) {
			tabslist.addAll(uiconfig.keySet());
			tabsmap.put(monitortype, tabslist);
		}
	}

	/**
	 * Call only after setUIConfiguration for the same type. Multi-tab types get pairs stored per
	 * tab name; all other types get one entry under "Tab". If anything throws, nothing is stored
	 * for the type.
	 */
	public void setGroupPairs(String monitortype) {
		List tabList = getTabsList(monitortype);
		HashMap grouppairs = new HashMap();
		try {
			if (tabList != null && tabList.size() > 0) {
				for (int i = 0; i < tabList.size(); i++) {
					List groupsForTab = getUIConfiguration(monitortype,
							(String) tabList.get(i));
					grouppairs.put((String) tabList.get(i),
							getGroupPairs(groupsForTab));
				}
			} else {
				List groupsForTab = getGroupsAndTable(monitortype);
				grouppairs.put("Tab", getGroupPairs(groupsForTab));
			}
			synchronized (this) {
				groupPairsMap.put(monitortype, grouppairs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs each half-width UIGROUP (FULLWIDTH "2") with the half-width UIGROUP right after it,
	 * mapping index to index+1. The second member of a pair is skipped, so it can't open another
	 * pair. With four such entries the result is {"0":"1","2":"3"}; with three it is {"0":"1"} and
	 * entry 2 stays single. Every entry needs CATEGORY, and UIGROUP entries need FULLWIDTH.
	 */
	public Properties getGroupPairs(List groupList) {
		HashMap groupDetails = new HashMap();
		HashMap successiveGroup = new HashMap();
		Properties groupPairs = new Properties();
		boolean isNextpair = false;
		int temp = -1;
		for (int grpct = 0; grpct < groupList.size(); grpct++) {
			if (temp == grpct) {
				isNextpair = false;
				continue;
			}
			groupDetails = (HashMap) groupList.get(grpct);
			String category = (String) groupDetails.get("CATEGORY");
			if (category.equals("UIGROUP")
					&& ((String) groupDetails.get("FULLWIDTH")).equals("2")) {
				if ((grpct + 1) < groupList.size()) {
					successiveGroup = (HashMap) groupList.get(grpct + 1);
					String successiveCat = (String) successiveGroup.get("CATEGORY");
					if (successiveCat.equals("UIGROUP")
							&& ((String) successiveGroup.get("FULLWIDTH"))
									.equals("2") && !isNextpair) {
						groupPairs.setProperty(Integer.toString(grpct),
								Integer.toString(grpct + 1));
						isNextpair = true;
						temp = grpct + 1;
					}
				}
			}
		}
		return groupPairs;
	}

	/**
	 * setGroupPairs must already have run for this type.
	 */
	public Properties getGroupPairs(String monitortype, String tabname) {
		HashMap grouppairs = (HashMap) groupPairsMap.get(monitortype);
		return (Properties) grouppairs.get(tabname);
	}

	/**
	 * "Tab" is the key setGroupPairs uses for types without a stored tab list.
	 */
	public Properties getGroupPairs(String monitortype) {
		HashMap grouppairs = (HashMap) groupPairsMap.get(monitortype);
		return (Properties) grouppairs.get("Tab");
	}

	public List getTabsList(int baseid) {
		return (ArrayList) tabsmap.get(baseid);
	}

	public List getTabsList(String type) {
		return (ArrayList) tabsmap.get(type);
	}

	/**
	 * Returns the tab-name list, the same value getTabsList(String) returns.
	 */
	public List getUIConfiguration(String type) {
		return (ArrayList) tabsmap.get(type);
	}

	public List getUIConfiguration(int baseid, String tabname) {
		// This local shadows the field. It is the tab-to-elements map for one base id.
		HashMap tabsmap = (HashMap) uiconfiguration.get(baseid);
		ArrayList tabchildlist = (ArrayList) tabsmap.get(tabname);
		return tabchildlist;
	}

	public List getUIConfiguration(String type, String tabname) {
		Map tabsmap = (HashMap) uiconfiguration.get(type);
		ArrayList tabchildlist = (ArrayList) tabsmap.get(tabname);
		return tabchildlist;
	}

	/**
	 * Returns the element list of the first tab the iterator yields, which for a single-tab type
	 * is its only tab. Returns null when the type has no tabs.
	 */
	public List getGroupsAndTable(String type) {
		HashMap tabsmap = (HashMap) uiconfiguration.get(type);
		Collection uielements = tabsmap.values();
		if (uielements.size() > 0) {
			for (Iterator uielementItr = uielements.iterator(); uielementItr
					.hasNext();) {
				ArrayList uielement = (ArrayList) uielementItr.next();
				return uielement;
			}
		}
		return null;
	}

	public synchronized void setActionDetails(String basetype, HashMap actionMethodsMap) {
		actionbasetypemap.put(basetype, actionMethodsMap);
	}

	/**
	 * Keeps only actions whose USERSPERMITTED list contains the role. The returned map is new, but
	 * the per-action maps inside it are the cached ones.
	 */
	public HashMap getActionDetails(String basetype, String userRole) {
		HashMap actiondetailsmap = (HashMap) actionbasetypemap.get(basetype);
		HashMap actionsMap = new HashMap();
		Set actionSet = actiondetailsmap.keySet();
		for (Iterator it = actionSet.iterator(); it.hasNext();) {
			HashMap methodArgumentsMap = new HashMap();
			ArrayList usersPermitted = new ArrayList();
			String actionid = (String) it.next();
			methodArgumentsMap = (HashMap) actiondetailsmap.get(actionid);
			usersPermitted = (ArrayList) methodArgumentsMap
					.get("USERSPERMITTED");
			if (usersPermitted.contains(userRole)) {
				actionsMap.put(actionid, methodArgumentsMap);
			}
		}
		return actionsMap;
	}

	public HashMap getUncachedAttributes() {
		return uncachedAttributesMap;
	}

	/**
	 * Merges into the existing attributes rather than replacing them.
	 */
	public synchronized void setUncachedAttributes(Map uncachemap) {
		uncachedAttributesMap.putAll(uncachemap);
	}

	/**
	 * True only when DependentMonitor equals "TRUE", ignoring case. Unknown types give false.
	 */
	public boolean isDependentMonitor(String monitortype) {
		boolean dependentMonitor = false;
		Properties typeprops = (Properties) typedescriptionmap.get(monitortype);
		if (typeprops != null) {
			String dependMonitorStr = typeprops
					.getProperty("DependentMonitor");
			dependentMonitor = (dependMonitorStr != null && dependMonitorStr
					.equalsIgnoreCase("TRUE")) ? true : false;
		}
		return dependentMonitor;
	}

	public synchronized void setMonitorInformation(String monitortype,
			HashMap<String, HashMap> monitorinfolist) {
		monitorinfomapper.put(monitortype, monitorinfolist);
	}

	public HashMap<String, HashMap> getMonitorInformation(String monitortype) {
		return (HashMap) monitorinfomapper.get(monitortype);
	}

	public synchronized void setParentType(String childType, String parentType) {
		parentMap.put(childType, parentType);
	}

	public synchronized void setChildType(String parentType, String childType) {
		childMap.put(parentType, childType);
	}

	public String getParentType(String childtype) {
		if (parentMap.get(childtype) != null) {
			return (String) parentMap.get(childtype);
		}
		return null;
	}

	public String getChildType(String parentType) {
		if (childMap.get(parentType) != null) {
			return (String) childMap.get(parentType);
		}
		return null;
	}

	public synchronized void setReportDetails(String monitortype,
			HashMap<String, String> reportDetails) {
		reportDetailsMapper.put(monitortype, reportDetails);
	}

	public HashMap<String, String> getReportDetails(String monitortype) {
		System.out.println("HI reports:" + reportDetailsMapper.get(monitortype));
		return (HashMap) reportDetailsMapper.get(monitortype);
	}

	public synchronized void setGroupReliedOn(String monitortype, HashMap grpReliedOnMap) {
		this.grpreliedonMap.put(monitortype, grpReliedOnMap);
	}

	public HashMap<String, String> getGroupReliedOn(String monitortype) {
		HashMap grpReliedOnMap = (HashMap) grpreliedonMap.get(monitortype);
		return grpReliedOnMap;
	}
	
	public synchronized void setHostDetails(String monitortype, Properties hostDetails) {
		hostAvailability.put(monitortype, hostDetails);
	}
	public Properties getHostDetails(String monitortype){
		return (Properties) hostAvailability.get(monitortype);
	}
	
	public synchronized void setLargeDataType(String monitortype, String largeDataType){
		dataTypeMap.put(monitortype, largeDataType);
	}
	
	public String getLargeDataType(String monitortype){
		return (String) dataTypeMap.get(monitortype);
	}
	public synchronized void setSubGroup(String monitortype, String subGroup){
		subGroupTypeMap.put(monitortype, subGroup);
	}
	public String getSubGroup(String monitortype){
		return (String) subGroupTypeMap.get(monitortype);
	}
	
	public boolean isUnManagedChild(String resourceId){
		if(unmanagedChildList.contains(resourceId)){
			return true;
		}
		return false;
	}
	public void addUnmanagedChildList(String resourceId){
		if(!unmanagedChildList.contains(resourceId)){
			unmanagedChildList.add(resourceId);
		}
	}
	public void removeUnmanagedChild(String resourceId){
		if(unmanagedChildList.contains(resourceId)){
			unmanagedChildList.remove(resourceId);
		}
	}
	public ArrayList getUnmanagedChildList(){
		return unmanagedChildList;
	}

	// Caches filled by the callers: attribute name to id per type, and prepared statement ids per
	// table prefix.
	private HashMap namevsidMap = new HashMap();
	private HashMap<String, Integer> psidMap = new HashMap<String, Integer>();
	// Definition files parsed on first use, by MonitorName (see getParsedConfiguration).
	private volatile HashMap<String, ConfMonitorXMLParser> parsedConfigurations = null;
	// The types defined by the files of conf/CustomMonitors.
	private ArrayList<String> customMonitorTypes = new ArrayList<String>();
	private HashMap<String, HashMap<String, Properties>> declaredAttributes = new HashMap<String, HashMap<String, Properties>>();
	private HashMap<String, ArrayList<String>> prefixAttidMap = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> confMonitorTypes = new ArrayList<String>();
	private Vector<File> pendingConfFiles = new Vector<File>();
	// Types whose raw data tables exist: true once all of them are created.
	private static ConcurrentHashMap<String, Boolean> rawDataTableCreatedTypes = new ConcurrentHashMap<String, Boolean>();

	/**
	 * The parent types of the conf monitor types, quoted and comma separated for an SQL IN list;
	 * '' while none is known. Set by loadMonitorTypes.
	 */
	public String parentMonitorTypes = "''";

	/**
	 * Reads the conf monitor types (AMCREATED='NO') and their parent types from AM_MONITOR_TYPES.
	 */
	public void loadMonitorTypes() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select TYPENAME,PARENTTYPE from AM_MONITOR_TYPES where AMCREATED='NO'");
			ArrayList<String> types = new ArrayList<String>();
			StringBuilder parents = new StringBuilder();
			while (rs.next()) {
				types.add(rs.getString("TYPENAME"));
				String parent = rs.getString("PARENTTYPE");
				String quoted = parent == null ? "" : "'" + parent.trim().replace("'", "''") + "'";
				if (quoted.length() > 2 && parents.indexOf(quoted) == -1) {
					parents.append(parents.length() > 0 ? "," : "").append(quoted);
				}
			}
			confMonitorTypes = types;
			parentMonitorTypes = parents.length() > 0 ? parents.toString() : "''";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * A type is a conf monitor when AM_MONITOR_TYPES lists it as one (AMCREATED='NO') or a file of
	 * conf/CustomMonitors defines it.
	 */
	public boolean isConfMonitor(String type) {
		getParsedConfiguration(null);
		return type != null && (confMonitorTypes.contains(type) || customMonitorTypes.contains(type));
	}

	public List<String> getConfSupportedMonTypes() {
		getParsedConfiguration(null);
		ArrayList<String> types = new ArrayList<String>(confMonitorTypes);
		for (String type : customMonitorTypes) {
			if (!types.contains(type)) {
				types.add(type);
			}
		}
		return types;
	}

	public List<String> getAllMonitorTypes() {
		return getConfSupportedMonTypes();
	}

	/**
	 * The type whose DisplayName is the given one, ignoring case; null when none has it.
	 */
	public String getMonTypeNameForGivenDisplay(String displayName) {
		for (Object type : typedescriptionmap.keySet()) {
			Properties typedesc = (Properties) typedescriptionmap.get(type);
			if (displayName != null && displayName.equalsIgnoreCase(typedesc.getProperty("DisplayName"))) {
				return (String) type;
			}
		}
		return null;
	}

	/**
	 * The types whose data tables are dated by day: their TYPE-DESCRIPTION says
	 * Periodicity="Daily". The others keep weekly tables.
	 */
	public ArrayList<String> getMonitorTypesDaily() {
		getParsedConfiguration(null);
		ArrayList<String> types = new ArrayList<String>();
		for (Map.Entry<String, ConfMonitorXMLParser> entry : parsedConfigurations.entrySet()) {
			if ("Daily".equalsIgnoreCase(entry.getValue().getTypeDescription().getProperty("Periodicity"))) {
				types.add(entry.getKey());
			}
		}
		return types;
	}

	/** A setting of the type's TYPE-DESCRIPTION; null when the type or the setting is not there. */
	private String getTypeSetting(String type, String setting) {
		ConfMonitorXMLParser parser = getParsedConfiguration(type);
		String value = parser == null ? null : parser.getTypeDescription().getProperty(setting);
		return value == null || value.trim().equals("") ? null : value.trim();
	}

	/** Attribute id to the settings of the type's attributes (see ConfMonitorXMLParser.getAllAttributes). */
	private Map<String, Map> getAttributeSettings(String type) {
		ConfMonitorXMLParser parser = getParsedConfiguration(type);
		return parser == null ? new HashMap<String, Map>() : (Map<String, Map>) parser.getAllAttributes();
	}

	/** The attribute ids of the type whose setting is YES (TRUE), in id order. */
	private ArrayList<String> getAttributesWith(String type, String setting, boolean tableAttributes) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Map> entry : new java.util.TreeMap<String, Map>(getAttributeSettings(type)).entrySet()) {
			Object value = entry.getValue().get(setting);
			if ((entry.getValue().get("TABLENAME") != null) == tableAttributes && ("YES".equalsIgnoreCase(String.valueOf(value)) || "TRUE".equalsIgnoreCase(String.valueOf(value)))) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}

	/** A setting of a table of the type (an XML attribute of its TABLE element). */
	private String getTableSetting(String type, String tableName, String setting) {
		Object value = getTableDescription(type, tableName).get(setting);
		return value == null || String.valueOf(value).trim().equals("") ? null : String.valueOf(value).trim();
	}

	/**
	 * Types whose definition file declares no scalar attribute.
	 */
	public ArrayList<String> getMonitorTypeWithoutScalarAttributes() {
		getParsedConfiguration(null);
		ArrayList<String> types = new ArrayList<String>();
		for (String type : parsedConfigurations.keySet()) {
			HashMap scalar = getScalarAttributeMap(type);
			if (scalar == null || (isEmptyList(scalar.get("SCALARNUMERICIDS")) && isEmptyList(scalar.get("SCALARSTRINGIDS")))) {
				types.add(type);
			}
		}
		return types;
	}

	private static boolean isEmptyList(Object list) {
		return list == null || ((List) list).isEmpty();
	}

	/**
	 * The parsed definition file of a type. The files of conf/CustomMonitors and
	 * conf/PreCustomMonitors are parsed once, on first use, and kept by MonitorName. Null for a
	 * type no file defines.
	 */
	private ConfMonitorXMLParser getParsedConfiguration(String type) {
		if (parsedConfigurations == null) {
			synchronized (this) {
				if (parsedConfigurations == null) {
					HashMap<String, ConfMonitorXMLParser> parsed = new HashMap<String, ConfMonitorXMLParser>();
					for (String folder : new String[] { "CustomMonitors", "PreCustomMonitors" }) {
						File[] files = new File(new File(".").getAbsolutePath() + File.separator + "conf" + File.separator + folder).listFiles();
						for (int i = 0; files != null && i < files.length; i++) {
							if (!files[i].getName().endsWith("xml")) {
								continue;
							}
							try {
								ConfMonitorXMLParser parser = new ConfMonitorXMLParser();
								parser.loadConfiguration(files[i]);
								String name = parser.getTypeDescription().getProperty("MonitorName");
								if (name != null && !parsed.containsKey(name)) {
									parsed.put(name, parser);
									if ("CustomMonitors".equals(folder)) {
										customMonitorTypes.add(name);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					parsedConfigurations = parsed;
				}
			}
		}
		return type == null ? null : parsedConfigurations.get(type);
	}

	/**
	 * The table descriptions of the type's definition file (NAME, PRIMARYCOLUMN, DELIMITER,
	 * ARCHIVALTABLE and the attribute lists); empty for an unknown type.
	 */
	public ArrayList getTablesList(String type) {
		ConfMonitorXMLParser parser = getParsedConfiguration(type);
		return parser == null ? new ArrayList() : parser.getTableAttributes();
	}

	public HashMap getScalarAttributeMap(String type) {
		ConfMonitorXMLParser parser = getParsedConfiguration(type);
		return parser == null ? null : (HashMap) parser.getScalarAttributes();
	}

	public ArrayList getScalarStringAttributeNames(String type) {
		HashMap scalar = getScalarAttributeMap(type);
		return scalar == null || scalar.get("SCALARSTRINGNAMES") == null ? new ArrayList() : (ArrayList) scalar.get("SCALARSTRINGNAMES");
	}

	private HashMap getTableDescription(String type, String tableName) {
		for (Object table : getTablesList(type)) {
			if (tableName != null && tableName.equals(((HashMap) table).get("NAME"))) {
				return (HashMap) table;
			}
		}
		return new HashMap();
	}

	/**
	 * Id to NAME, DISPLAY and (for table attributes) TABLE of every scalar and table attribute the
	 * type's definition file declares.
	 */
	private synchronized HashMap<String, Properties> getDeclaredAttributes(String type) {
		HashMap<String, Properties> attributes = declaredAttributes.get(type);
		if (attributes == null) {
			attributes = new HashMap<String, Properties>();
			HashMap scalar = getScalarAttributeMap(type);
			if (scalar != null) {
				addDeclaredAttributes(attributes, null, scalar.get("SCALARNUMERICIDS"), scalar.get("SCALARNUMERICNAMES"), scalar.get("SCALARNUMERICDISPLAY"));
				addDeclaredAttributes(attributes, null, scalar.get("SCALARSTRINGIDS"), scalar.get("SCALARSTRINGNAMES"), scalar.get("SCALARSTRINGDISPLAY"));
			}
			for (Object t : getTablesList(type)) {
				HashMap table = (HashMap) t;
				addDeclaredAttributes(attributes, (String) table.get("NAME"), table.get("NUMERICIDS"), table.get("NUMERICNAMES"), table.get("NUMERICDISNAMES"));
				addDeclaredAttributes(attributes, (String) table.get("NAME"), table.get("STRINGIDS"), table.get("STRINGNAMES"), table.get("STRINGDISNAMES"));
			}
			declaredAttributes.put(type, attributes);
		}
		return attributes;
	}

	private void addDeclaredAttributes(HashMap<String, Properties> attributes, String table, Object ids, Object names, Object displays) {
		for (int i = 0; ids != null && names != null && i < ((List) ids).size() && i < ((List) names).size(); i++) {
			Properties attribute = new Properties();
			String name = (String) ((List) names).get(i);
			String display = displays != null && i < ((List) displays).size() ? (String) ((List) displays).get(i) : null;
			attribute.setProperty("NAME", name);
			attribute.setProperty("DISPLAY", display == null || display.trim().equals("") ? name : display);
			if (table != null) {
				attribute.setProperty("TABLE", table);
			}
			attributes.put((String) ((List) ids).get(i), attribute);
		}
	}

	/**
	 * The name of an attribute: the one its type's definition file gives, else AM_ATTRIBUTES'.
	 */
	public String getAttributeName(String type, String attId) {
		Properties attribute = getDeclaredAttributes(type).get(attId);
		if (attribute != null) {
			return attribute.getProperty("NAME");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTE from AM_ATTRIBUTES where ATTRIBUTEID=?");
			ps.setLong(1, Long.parseLong(attId.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * The display name of the declared attribute whose name, in upper case, is the given key; null
	 * when none matches (as for RESPONSETIMEID, which no definition names).
	 */
	public String getAttributeDisplayName(String type, String key) {
		for (Properties attribute : getDeclaredAttributes(type).values()) {
			if (attribute.getProperty("NAME").toUpperCase().equals(key)) {
				return attribute.getProperty("DISPLAY");
			}
		}
		return null;
	}

	/**
	 * Archival tables of their own (the attribute's ArchivalTable) per attribute id, for the
	 * scalar attributes of "type" or the attributes of the table of "type#table": every attribute
	 * id of it, "" for those without one. Null when none has one.
	 */
	public Properties getAttributeIdVsArchivalTableName(String key) {
		String type = key.indexOf('#') == -1 ? key : key.substring(0, key.indexOf('#'));
		String table = key.indexOf('#') == -1 ? null : key.substring(key.indexOf('#') + 1);
		Properties tables = new Properties();
		boolean any = false;
		for (Map.Entry<String, Map> entry : getAttributeSettings(type).entrySet()) {
			Object attributeTable = entry.getValue().get("TABLENAME");
			if (table == null ? attributeTable != null : !table.equals(attributeTable)) {
				continue;
			}
			Object archival = entry.getValue().get("ARCHIVALTABLE");
			String name = archival == null ? "" : String.valueOf(archival).trim();
			any = any || name.length() > 0;
			tables.setProperty(entry.getKey(), name);
		}
		return any ? tables : null;
	}

	/**
	 * Attribute id to the data table of its own (the attribute's DataTable) of the attributes kept
	 * there instead of the unlimited data tables. Null when none is.
	 */
	public Properties getAttWithNoUnlimitedDataVsDTable(String type) {
		Properties tables = new Properties();
		for (Map.Entry<String, Map> entry : getAttributeSettings(type).entrySet()) {
			Object table = entry.getValue().get("DATATABLE");
			if (table != null && String.valueOf(table).trim().length() > 0) {
				tables.setProperty(entry.getKey(), String.valueOf(table).trim());
			}
		}
		return tables.isEmpty() ? null : tables;
	}

	/** The archival table of the response time (TYPE-DESCRIPTION ResponseTimeArchivalTable). */
	public String getResponseTimeArchivalTable(String type) {
		return getTypeSetting(type, "ResponseTimeArchivalTable");
	}

	public String getPrimaryColumnforTable(String type, String tableName) {
		String primaryColumn = (String) getTableDescription(type, tableName).get("PRIMARYCOLUMN");
		return primaryColumn == null || primaryColumn.trim().equals("") ? null : primaryColumn;
	}

	/**
	 * Rows of a table become monitors of their own unless its description says CREATE-MO="NO".
	 */
	public boolean createNewMOForRows(String type, String tableName) {
		return !"NO".equalsIgnoreCase((String) getTableDescription(type, tableName).get("CREATE-MO"));
	}

	/**
	 * The table whose rows are the parents of this table's rows (a third level of monitors), as
	 * the TABLE's ParentTable names it; "" when it has none.
	 */
	public String getParentTable(String type, String tableName) {
		String parent = getTableSetting(type, tableName, "PARENTTABLE");
		return parent == null ? "" : parent;
	}

	/** True when another table of the type names this one as its ParentTable. */
	public boolean isParentTable(String type, String tableName) {
		for (Object table : getTablesList(type)) {
			if (tableName != null && tableName.equals(getParentTable(type, (String) ((HashMap) table).get("NAME")))) {
				return true;
			}
		}
		return false;
	}

	public boolean isMonitorHasParentTable(String type) {
		return !getAllSecondaryMOTableName(type).isEmpty();
	}

	/** The separator of the parent's key in the primary column (PrimaryColumnDelimiter). */
	public String getPrimaryColumnDelimiter(String type, String tableName) {
		return getTableSetting(type, tableName, "PRIMARYCOLUMNDELIMITER");
	}

	/** The tables whose rows belong to rows of a parent table. */
	public ArrayList<String> getAllSecondaryMOTableName(String type) {
		ArrayList<String> tables = new ArrayList<String>();
		for (Object table : getTablesList(type)) {
			String name = (String) ((HashMap) table).get("NAME");
			if (!getParentTable(type, name).equals("")) {
				tables.add(name);
			}
		}
		return tables;
	}

	/**
	 * Table name to table id (AM_SCRIPT_TABLES) of the type, read each time: while a type is
	 * created its tables are added one by one, and the names of each table's data tables are made
	 * from this map in between (NewMonitorUtil.insertTableAttributes).
	 */
	public synchronized HashMap getTableidMap(String type) {
		HashMap tableids = new HashMap();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select AM_SCRIPT_TABLES.TABLENAME,AM_SCRIPT_TABLES.TABLEID from AM_SCRIPT_TABLES,AM_MONITOR_TYPES where AM_SCRIPT_TABLES.SCRIPTID=AM_MONITOR_TYPES.TYPEID and AM_MONITOR_TYPES.TYPENAME=?");
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				tableids.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return tableids;
	}

	/**
	 * The configuration attributes of the type: the ids of the attributes with Config="YES".
	 */
	public ArrayList getConfigidsList(String type) {
		ArrayList ids = getAttributesWith(type, "CONFIG", false);
		ids.addAll(getAttributesWith(type, "CONFIG", true));
		return ids;
	}

	/**
	 * Attribute id to the column type of its data column (the attribute's DataType, such as
	 * VARCHAR(1000)), for the attributes that set one.
	 */
	public HashMap<String, String> getDataType(String type) {
		HashMap<String, String> types = new HashMap<String, String>();
		for (Map.Entry<String, Map> entry : getAttributeSettings(type).entrySet()) {
			Object dataType = entry.getValue().get("DATATYPE");
			if (dataType != null && String.valueOf(dataType).trim().length() > 0) {
				types.put(entry.getKey(), String.valueOf(dataType).trim());
			}
		}
		return types;
	}

	/**
	 * The raw (counter) attributes, whose previous values are kept: SCALARRAWATTRIBUTELIST and
	 * TABULARRAWATTRIBUTELIST hold the ids of the scalar and table attributes with Raw="YES",
	 * EVENTRAWATTRIBUTELIST the names of the event attributes with Raw="YES".
	 */
	public HashMap getDatahandlingMap(String type) {
		HashMap handling = new HashMap();
		ArrayList scalar = getAttributesWith(type, "RAW", false);
		ArrayList tabular = getAttributesWith(type, "RAW", true);
		ArrayList events = new ArrayList();
		for (Object event : getEventAttributesMap(type).values()) {
			if ("YES".equalsIgnoreCase(((Properties) event).getProperty("Raw"))) {
				events.add(((Properties) event).getProperty("NAME"));
			}
		}
		if (!scalar.isEmpty()) {
			handling.put("SCALARRAWATTRIBUTELIST", scalar);
		}
		if (!tabular.isEmpty()) {
			handling.put("TABULARRAWATTRIBUTELIST", tabular);
		}
		if (!events.isEmpty()) {
			handling.put("EVENTRAWATTRIBUTELIST", events);
		}
		return handling;
	}

	/**
	 * Row monitor type (type_table_ROW) to how rows missing from the output are kept: the TABLE's
	 * RetainAllRows and RetainOnlyAlarmConfiguredRows, for the tables that set either.
	 */
	public HashMap getRowhandlingMap(String type) {
		HashMap handling = new HashMap();
		for (Object t : getTablesList(type)) {
			String table = (String) ((HashMap) t).get("NAME");
			Properties rows = new Properties();
			String all = getTableSetting(type, table, "RETAINALLROWS");
			String alarmed = getTableSetting(type, table, "RETAINONLYALARMCONFIGUREDROWS");
			if (all != null) {
				rows.setProperty("retainAllRows", String.valueOf("YES".equalsIgnoreCase(all) || "TRUE".equalsIgnoreCase(all)));
			}
			if (alarmed != null) {
				rows.setProperty("retainOnlyAlarmConfiguredRows", String.valueOf("YES".equalsIgnoreCase(alarmed) || "TRUE".equalsIgnoreCase(alarmed)));
			}
			if (!rows.isEmpty()) {
				handling.put(type + "_" + table + "_ROW", rows);
			}
		}
		return handling;
	}

	/** The event attributes of the type (EVENTS of its definition file) by name. */
	public HashMap getEventAttributesMap(String type) {
		ConfMonitorXMLParser parser = getParsedConfiguration(type);
		return parser == null ? new HashMap() : new LinkedHashMap(parser.getEventAttributes());
	}

	public boolean isMonitorAttrwithClearAlert(String type) {
		return !getAttrwithClearAlert(type).isEmpty();
	}

	/**
	 * Attribute id to name of the attributes whose alert is cleared when no value comes
	 * (ClearAlert="YES").
	 */
	public HashMap<Integer, String> getAttrwithClearAlert(String type) {
		HashMap<Integer, String> attributes = new HashMap<Integer, String>();
		Map<String, Map> settings = getAttributeSettings(type);
		ArrayList<String> ids = getAttributesWith(type, "CLEARALERT", false);
		ids.addAll(getAttributesWith(type, "CLEARALERT", true));
		for (String id : ids) {
			attributes.put(Integer.valueOf(id.trim()), (String) settings.get(id).get("NAME"));
		}
		return attributes;
	}

	public boolean isTypeWithPollCountExist(String type) {
		return !getTableWithPollCount(type).isEmpty();
	}

	/** Table to the polls a row may be missing before its monitor is deleted (PollCount). */
	public HashMap<String, Integer> getTableWithPollCount(String type) {
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for (Object t : getTablesList(type)) {
			String table = (String) ((HashMap) t).get("NAME");
			String count = getTableSetting(type, table, "POLLCOUNT");
			if (count != null && count.matches("\\d+")) {
				counts.put(table, Integer.valueOf(count));
			}
		}
		return counts;
	}

	public int getTablePollCount(String type, String tableName) {
		Integer count = getTableWithPollCount(type).get(tableName);
		return count == null ? 0 : count;
	}

	/** Table to the ids of its raw (Raw="YES") attributes, for the tables that have any. */
	public HashMap<String, ArrayList> getRawattsintablemap(String type) {
		HashMap<String, ArrayList> tables = new HashMap<String, ArrayList>();
		Map<String, Map> settings = getAttributeSettings(type);
		for (String id : getAttributesWith(type, "RAW", true)) {
			String table = (String) settings.get(id).get("TABLENAME");
			if (!tables.containsKey(table)) {
				tables.put(table, new ArrayList());
			}
			tables.get(table).add(id);
		}
		return tables;
	}

	public boolean isMonitorWithTableAttrLevelDCC(String type, String tableName) {
		return !getDCComponentinTableAttr(type, tableName).isEmpty();
	}

	/**
	 * DC component to the comma-separated ids of the table's attributes collected with it (the
	 * attribute's DCComponent).
	 */
	public HashMap<String, String> getDCComponentinTableAttr(String type, String tableName) {
		HashMap<String, String> components = new HashMap<String, String>();
		for (Map.Entry<String, Map> entry : new java.util.TreeMap<String, Map>(getAttributeSettings(type)).entrySet()) {
			Object component = entry.getValue().get("DCCOMPONENT");
			if (component != null && tableName != null && tableName.equals(entry.getValue().get("TABLENAME"))) {
				String ids = components.get(String.valueOf(component));
				components.put(String.valueOf(component), ids == null ? entry.getKey() : ids + "," + entry.getKey());
			}
		}
		return components;
	}

	/**
	 * DC component to its settings, with the ids of the scalar attributes collected with it under
	 * MappedAttributes (the attribute's DCComponent). Null when the type has none.
	 */
	public LinkedHashMap getPerformanceDataCollectionMap(String type) {
		LinkedHashMap components = new LinkedHashMap();
		for (Map.Entry<String, Map> entry : new java.util.TreeMap<String, Map>(getAttributeSettings(type)).entrySet()) {
			Object component = entry.getValue().get("DCCOMPONENT");
			if (component == null || entry.getValue().get("TABLENAME") != null) {
				continue;
			}
			Properties props = (Properties) components.get(String.valueOf(component));
			if (props == null) {
				props = new Properties();
				props.put("MappedAttributes", new ArrayList());
				components.put(String.valueOf(component), props);
			}
			((ArrayList) props.get("MappedAttributes")).add(entry.getKey());
		}
		return components.isEmpty() ? null : components;
	}

	/** The arguments that tell two monitors of the type apart (Unique="YES"). */
	public ArrayList getUniqueParams(String type) {
		ArrayList unique = new ArrayList();
		ArrayList arguments = getNewMonitorArguments(type);
		for (int i = 0; arguments != null && i < arguments.size(); i++) {
			Properties argument = (Properties) arguments.get(i);
			if ("YES".equalsIgnoreCase(argument.getProperty("Unique")) || "TRUE".equalsIgnoreCase(argument.getProperty("Unique"))) {
				unique.add(argument.getProperty("Name"));
			}
		}
		return unique;
	}

	/** Unique argument to the key the REST API gives it under (the argument's RestAPIKey). */
	public HashMap getUniqueParamsVsRestAPIKey(String type) {
		HashMap keys = new HashMap();
		ArrayList arguments = getNewMonitorArguments(type);
		for (int i = 0; arguments != null && i < arguments.size(); i++) {
			Properties argument = (Properties) arguments.get(i);
			if (argument.getProperty("RestAPIKey") != null && getUniqueParams(type).contains(argument.getProperty("Name"))) {
				keys.put(argument.getProperty("Name"), argument.getProperty("RestAPIKey"));
			}
		}
		return keys;
	}

	/** The attributes whose values are resource keys, shown translated (I18N="YES"). */
	public ArrayList getI18NidsList(String type) {
		ArrayList ids = getAttributesWith(type, "I18N", false);
		ids.addAll(getAttributesWith(type, "I18N", true));
		return ids;
	}

	/** Type to the SNMP definition file its TYPE-DESCRIPTION names (SNMPFile). */
	public HashMap getSNMPFileMap() {
		getParsedConfiguration(null);
		HashMap files = new HashMap();
		for (String type : parsedConfigurations.keySet()) {
			String file = getTypeSetting(type, "SNMPFile");
			if (file != null) {
				files.put(type, file);
			}
		}
		return files;
	}

	/**
	 * The mapping of argument values to the attributes a monitor supports is not a setting of
	 * the definition files: no type lists only its supported attributes.
	 */
	public Properties getArgumentUsedForAttributeMapping(String type) {
		return null;
	}

	public HashMap getArgumentVsNotSupportedAttrbMapping(String type) {
		return null;
	}

	/**
	 * For ATTR_WITH_DC: attribute id to DC component of the attributes that the UI groups of the
	 * tab show and that are collected with a DC component of their own. Null when none is.
	 */
	public HashMap<String, String> getTabVsAttributeWithDC(String type, String tabId, String key) {
		List elements = getTabElements(type, tabId);
		if (!"ATTR_WITH_DC".equals(key) || elements == null) {
			return null;
		}
		Map<String, Map> settings = getAttributeSettings(type);
		HashMap<String, String> attributes = new HashMap<String, String>();
		for (Object element : elements) {
			List stats = (List) ((Map) element).get("ATTRIBUTES");
			for (int i = 0; stats != null && i < stats.size(); i++) {
				Object id = ((Map) stats.get(i)).get("ATTRIBUTEID");
				Map attribute = id == null ? null : settings.get(String.valueOf(id));
				if (attribute != null && attribute.get("DCCOMPONENT") != null) {
					attributes.put(String.valueOf(id), String.valueOf(attribute.get("DCCOMPONENT")));
				}
			}
		}
		return attributes.isEmpty() ? null : attributes;
	}

	/** The length past which the attribute's value is shown cut (TrimSize), searched over every type. */
	public String getAttIdVsTrimSize(String attId) {
		getParsedConfiguration(null);
		for (String type : parsedConfigurations.keySet()) {
			Map attribute = getAttributeSettings(type).get(attId);
			Object size = attribute == null ? null : attribute.get("TRIMSIZE");
			if (size != null && String.valueOf(size).trim().matches("\\d+")) {
				return String.valueOf(size).trim();
			}
		}
		return null;
	}

	/**
	 * The arguments whose Type is password.
	 */
	public ArrayList<String> getPasswordArgsList(String type) {
		ArrayList<String> passwordArgs = new ArrayList<String>();
		ArrayList arguments = getNewMonitorArguments(type);
		for (int i = 0; arguments != null && i < arguments.size(); i++) {
			Properties argument = (Properties) arguments.get(i);
			if ("password".equalsIgnoreCase(argument.getProperty("Type"))) {
				passwordArgs.add(argument.getProperty("Name"));
			}
		}
		return passwordArgs;
	}

	/**
	 * Argument name to its Type, for the arguments whose Type is a number.
	 */
	public HashMap<String, Integer> getArgumentsType(String type) {
		HashMap<String, Integer> types = new HashMap<String, Integer>();
		ArrayList arguments = getNewMonitorArguments(type);
		for (int i = 0; arguments != null && i < arguments.size(); i++) {
			Properties argument = (Properties) arguments.get(i);
			String argType = argument.getProperty("Type");
			if (argType != null && argType.trim().matches("\\d+")) {
				types.put(argument.getProperty("Name"), Integer.valueOf(argType.trim()));
			}
		}
		return types;
	}

	/**
	 * True when the type has an allowEdit argument, that is an allowEdit column in its AM_ARGS table.
	 */
	public boolean getAllowEditLinkVsMonTypes(String type) {
		return getArgumentNames(type).contains("allowEdit");
	}

	/**
	 * The argument holding the host, as named by IS-HOST-AVAILABLE; null when the type has none.
	 */
	public String getColumnNameUsedForHost(String type) {
		Properties hostDetails = getHostDetails(type);
		return hostDetails == null ? null : hostDetails.getProperty("Name");
	}

	public boolean isHostAvailable(String type) {
		Properties hostDetails = getHostDetails(type);
		String value = hostDetails == null ? null : hostDetails.getProperty("Value");
		return "YES".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value);
	}

	/**
	 * The host argument's value of the resource, from the type's AM_ARGS table; null when the type
	 * has no host argument.
	 */
	public String getConfMonitorHostName(String type, String resourceId) {
		String column = getColumnNameUsedForHost(type);
		if (column == null || column.trim().equals("")) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?");
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			long typeid = rs.next() ? rs.getLong(1) : -1;
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = AMConnectionPool.getPreparedStatement("select * from AM_ARGS_" + typeid + " where RESOURCEID=?");
			ps.setLong(1, Long.parseLong(resourceId.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next() ? rs.getString(column) : null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * The availability attribute id of a row type.
	 */
	public String getAvailabilityKeys(String childType) {
		return AMAttributesCache.getAvailabilityId(childType);
	}

	/**
	 * The UI settings of an attribute id: the STATS entry of a UI group or the COLUMN of a UI table
	 * that shows it, searched over every type. Null when no UI shows it.
	 */
	private Map getUIAttributeSettings(String attId) {
		ArrayList types;
		// the type files are loaded by several threads at once, each setting its type's settings
		synchronized (this) {
			types = new ArrayList(uiconfiguration.values());
		}
		for (Object tabs : types) {
			for (Object elements : ((Map) tabs).values()) {
				for (Object element : (List) elements) {
					Map uielement = (Map) element;
					List attributes = (List) (uielement.get("COLUMNLIST") != null ? uielement.get("COLUMNLIST") : uielement.get("ATTRIBUTES"));
					for (int i = 0; attributes != null && i < attributes.size(); i++) {
						Map attribute = (Map) attributes.get(i);
						Object id = attribute.get("ATTRIBUTES") instanceof Map ? ((Map) attribute.get("ATTRIBUTES")).get("ATTRIBUTEID") : attribute.get("ATTRIBUTEID");
						if (attId != null && attId.equals(id)) {
							return attribute;
						}
					}
				}
			}
		}
		return null;
	}

	public Properties getAttIdVsReplaceValues(String attId) {
		Map settings = getUIAttributeSettings(attId);
		return settings == null ? null : (Properties) settings.get("REPLACEVALUE");
	}

	public String getAttIdVsToolTipValues(String attId) {
		Map settings = getUIAttributeSettings(attId);
		String toolTip = settings == null ? null : (String) settings.get("TOOLTIP");
		return toolTip == null || toolTip.trim().equals("") ? null : toolTip;
	}

	/**
	 * Thresholds apply unless the UI that shows the attribute says Threshold="NO".
	 */
	public boolean isThresholdEnabledForAttribute(String attId) {
		Map settings = getUIAttributeSettings(attId);
		return settings == null || !"NO".equalsIgnoreCase((String) settings.get("THRESHOLD"));
	}

	/**
	 * The UI elements of a tab of the type; a type with a single tab gives that tab for any id.
	 */
	private List getTabElements(String type, String tabId) {
		Map tabs = (Map) uiconfiguration.get(type);
		if (tabs == null) {
			return null;
		}
		List elements = (List) tabs.get(tabId);
		return elements == null && tabs.size() == 1 ? (List) tabs.values().iterator().next() : elements;
	}

	/**
	 * The attributes the UI groups of a tab show: names of the NUMERIC or STRING ones, ids of the
	 * CONFIG ones. Null for an unknown tab.
	 */
	public ArrayList getTabVsAttributeList(String type, String tabId, String kind) {
		List elements = getTabElements(type, tabId);
		if (elements == null) {
			return null;
		}
		ArrayList configids = getConfigidsList(type);
		ArrayList attributes = new ArrayList();
		for (Object element : elements) {
			List stats = (List) ((Map) element).get("ATTRIBUTES");
			for (int i = 0; stats != null && i < stats.size(); i++) {
				Map stat = (Map) stats.get(i);
				if ("CONFIG".equals(kind) ? configids.contains(stat.get("ATTRIBUTEID")) : !configids.contains(stat.get("ATTRIBUTEID")) && ("STRING".equals(kind) ? "1" : "0").equals(stat.get("ATYPE"))) {
					attributes.add("CONFIG".equals(kind) ? stat.get("ATTRIBUTEID") : stat.get("NAME"));
				}
			}
		}
		return attributes;
	}

	/**
	 * Names of the attributes the UI groups of a tab draw graphs for. Null for an unknown tab.
	 */
	public ArrayList getAttributesForGraph(String type, String tabId) {
		List elements = getTabElements(type, tabId);
		if (elements == null) {
			return null;
		}
		ArrayList attributes = new ArrayList();
		for (Object element : elements) {
			List stats = (List) ((Map) element).get("ATTRIBUTES");
			for (int i = 0; stats != null && i < stats.size(); i++) {
				Map stat = (Map) stats.get(i);
				if (stat.get("GRAPH") instanceof Integer && (Integer) stat.get("GRAPH") != 0 && stat.get("NAME") != null) {
					attributes.add(stat.get("NAME"));
				}
			}
		}
		return attributes;
	}

	/**
	 * Splits "type_name" or "type-name" at the end of the longest known type it starts with.
	 */
	private String[] splitTypeKey(String key) {
		String found = null;
		ArrayList types;
		synchronized (this) {
			types = new ArrayList(uiconfiguration.keySet());
		}
		for (Object type : types) {
			String t = String.valueOf(type);
			if (key.length() > t.length() + 1 && key.startsWith(t) && (key.charAt(t.length()) == '_' || key.charAt(t.length()) == '-') && (found == null || t.length() > found.length())) {
				found = t;
			}
		}
		return found == null ? null : new String[] { found, key.substring(found.length() + 1) };
	}

	/**
	 * The UI element of the category (UITABLE or UIGRAPH, also graphs inside UI tables) whose
	 * display name, caption or name is the given one.
	 */
	private Map findUIElement(String type, String name, String category) {
		Map tabs = (Map) uiconfiguration.get(type);
		for (Object elements : tabs == null ? new ArrayList() : tabs.values()) {
			ArrayList candidates = new ArrayList((List) elements);
			for (Object element : (List) elements) {
				if (((Map) element).get("GRAPHLIST") != null) {
					candidates.addAll((List) ((Map) element).get("GRAPHLIST"));
				}
			}
			for (Object candidate : candidates) {
				Map element = (Map) candidate;
				if (category.equals(element.get("CATEGORY")) && (name.equals(element.get("DISPLAY")) || name.equals(element.get("CAPTION")) || name.equals(element.get("Name")))) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Details of a table of a type, for "type_display name" or "type-table name": the UI table
	 * (with NAME and CHILD-TYPE from its Name and ResourceType) and the data table of that name
	 * (with its AVAILABILITYATTRIBUTEID and HEALTHATTRIBUTEID). Empty when neither exists.
	 */
	public HashMap getUITableDetails(String key) {
		HashMap details = new HashMap();
		String[] typeAndName = splitTypeKey(key);
		if (typeAndName == null) {
			return details;
		}
		HashMap table = getTableDescription(typeAndName[0], typeAndName[1]);
		details.putAll(table);
		details.put("AVAILABILITYATTRIBUTEID", table.get("AVAILABILITYID"));
		details.put("HEALTHATTRIBUTEID", table.get("HEALTHID"));
		Map uitable = findUIElement(typeAndName[0], typeAndName[1], "UITABLE");
		if (uitable != null) {
			details.putAll(uitable);
			details.put("NAME", uitable.get("Name"));
			String childType = (String) uitable.get("ResourceType");
			if (childType != null && !childType.trim().equals("")) {
				details.put("CHILD-TYPE", childType);
			}
		}
		return details;
	}

	/**
	 * The settings of a UI graph, for "type_caption", with its PROPERTIES as the single entry of
	 * ATTRIBUTES (empty when it has none).
	 */
	public HashMap getUIGraphProperties(String key) {
		HashMap properties = new HashMap();
		String[] typeAndName = splitTypeKey(key);
		Map graph = typeAndName == null ? null : findUIElement(typeAndName[0], typeAndName[1], "UIGRAPH");
		ArrayList attributes = new ArrayList();
		if (graph != null) {
			properties.putAll(graph);
			if (graph.get("PROPERTIES") != null) {
				attributes.add(graph.get("PROPERTIES"));
			}
		}
		properties.put("ATTRIBUTES", attributes);
		return properties;
	}

	/**
	 * Splits the attribute names of a child type's UI table into the "Tab-<name>-NUMERIC",
	 * "-STRING" and "-CONFIG" lists of tableDetails, after the child type's declared attributes.
	 * Given numeric or string lists are taken as they are.
	 */
	public void cacheTabAttributes(String childType, ArrayList attList, HashMap tableDetails, String tabName, ArrayList numericList, ArrayList stringList, ArrayList attIdList) {
		ArrayList numeric = numericList != null ? numericList : new ArrayList();
		ArrayList string = stringList != null ? stringList : new ArrayList();
		ArrayList config = new ArrayList();
		HashMap scalar = getScalarAttributeMap(childType);
		List stringNames = scalar == null ? null : (List) scalar.get("SCALARSTRINGNAMES");
		ArrayList configids = getConfigidsList(childType);
		for (int i = 0; attList != null && i < attList.size(); i++) {
			Object id = attIdList != null && i < attIdList.size() ? attIdList.get(i) : null;
			if (id != null && configids.contains(id)) {
				config.add(id);
			} else if (stringNames != null && stringNames.contains(attList.get(i))) {
				if (stringList == null) {
					string.add(attList.get(i));
				}
			} else if (numericList == null) {
				numeric.add(attList.get(i));
			}
		}
		tableDetails.put("Tab-" + tabName + "-NUMERIC", numeric);
		tableDetails.put("Tab-" + tabName + "-STRING", string);
		tableDetails.put("Tab-" + tabName + "-CONFIG", config);
	}

	public HashMap getNamevsidMap(String type) {
		return (HashMap) namevsidMap.get(type);
	}

	public synchronized void setNamevsidMap(String type, HashMap nameidMap) {
		namevsidMap.put(type, nameidMap);
	}

	/**
	 * The id of the prepared statement cached for a table prefix; -1 when none is.
	 */
	public synchronized int getPsid(String tablePrefix) {
		Integer psid = psidMap.get(tablePrefix);
		return psid == null ? -1 : psid;
	}

	public synchronized void updatePsid(String tablePrefix, int psid) {
		psidMap.put(tablePrefix, psid);
	}

	/**
	 * Maps each data table prefix (the table name without its date suffix) to the attribute ids
	 * AM_ATTRIBUTES_EXT keeps in its tables. With append false the map is built anew.
	 */
	public void createaPrefixAttidCache(boolean append) {
		HashMap<String, ArrayList<String>> prefixes = append ? new HashMap<String, ArrayList<String>>(prefixAttidMap) : new HashMap<String, ArrayList<String>>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID,DATATABLE from AM_ATTRIBUTES_EXT where DATATABLE is not null");
			while (rs.next()) {
				String table = rs.getString("DATATABLE").trim().toUpperCase();
				String prefix = table.lastIndexOf('_') > 0 ? table.substring(0, table.lastIndexOf('_')) : table;
				if (!prefixes.containsKey(prefix)) {
					prefixes.put(prefix, new ArrayList<String>());
				}
				if (!prefixes.get(prefix).contains(rs.getString("ATTRIBUTEID"))) {
					prefixes.get(prefix).add(rs.getString("ATTRIBUTEID"));
				}
			}
			prefixAttidMap = prefixes;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public ArrayList<String> getAttidsForPrefix(String prefix) {
		return prefix == null ? null : prefixAttidMap.get(prefix.toUpperCase());
	}

	/**
	 * True when the file's type depends on a type (DependentType) that is not created yet (not in
	 * AM_MONITOR_TYPES); the file is then kept for getPendingConfFiles.
	 */
	public boolean isLoadlater(File conffile) {
		try {
			Element description = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conffile).getElementsByTagName("TYPE-DESCRIPTION").item(0);
			String parent = description == null ? "" : description.getAttribute("DependentType");
			if (parent.trim().length() > 0 && !DBUtil.isConfMonitorPresent(parent.trim())) {
				if (!pendingConfFiles.contains(conffile)) {
					pendingConfFiles.add(conffile);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public Vector<File> getPendingConfFiles() {
		return pendingConfFiles;
	}

	public static boolean isRawDataTableCreatedForType(String type) {
		return type != null && Boolean.TRUE.equals(rawDataTableCreatedTypes.get(type));
	}

	public static void cacheRawDataTableCreatedMonitorType(String type, boolean fullyCreated) {
		rawDataTableCreatedTypes.put(type, fullyCreated);
	}

	public static void removeRawDataTableCreatedMonitorType(String type) {
		rawDataTableCreatedTypes.remove(type);
	}
}
