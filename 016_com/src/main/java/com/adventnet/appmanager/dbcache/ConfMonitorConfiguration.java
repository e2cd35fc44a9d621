package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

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
	public static ConfMonitorConfiguration getInstance() {
		if (confmonitorCache == null) {
			confmonitorCache = new ConfMonitorConfiguration();
		}
		return confmonitorCache;
	}

	public void setTypeDescription(String basetype, Properties typedescription) {
		typedescriptionmap.put(basetype, typedescription);
	}

	public Properties getTypeDescription(String basetype) {
		return (Properties) typedescriptionmap.get(basetype);
	}

	public void setNewMonitorArguments(String monitortype,
			ArrayList arguments) {
		typeargumentMap.put(monitortype, arguments);
	}

	public void setNewMonitorArguments(int baseid, ArrayList arguments) {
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

	public void setUIConfiguration(int baseid, HashMap uiconfig) {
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
	public void setUIConfiguration(String monitortype, HashMap uiconfig) {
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
			groupPairsMap.put(monitortype, grouppairs);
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

	public void setActionDetails(String basetype, HashMap actionMethodsMap) {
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
	public void setUncachedAttributes(Map uncachemap) {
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

	public void setMonitorInformation(String monitortype,
			HashMap<String, HashMap> monitorinfolist) {
		monitorinfomapper.put(monitortype, monitorinfolist);
	}

	public HashMap<String, HashMap> getMonitorInformation(String monitortype) {
		return (HashMap) monitorinfomapper.get(monitortype);
	}

	public void setParentType(String childType, String parentType) {
		parentMap.put(childType, parentType);
	}

	public void setChildType(String parentType, String childType) {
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

	public void setReportDetails(String monitortype,
			HashMap<String, String> reportDetails) {
		reportDetailsMapper.put(monitortype, reportDetails);
	}

	public HashMap<String, String> getReportDetails(String monitortype) {
		System.out.println("HI reports:" + reportDetailsMapper.get(monitortype));
		return (HashMap) reportDetailsMapper.get(monitortype);
	}

	public void setGroupReliedOn(String monitortype, HashMap grpReliedOnMap) {
		this.grpreliedonMap.put(monitortype, grpReliedOnMap);
	}

	public HashMap<String, String> getGroupReliedOn(String monitortype) {
		HashMap grpReliedOnMap = (HashMap) grpreliedonMap.get(monitortype);
		return grpReliedOnMap;
	}
	
	public void setHostDetails(String monitortype, Properties hostDetails) {
		hostAvailability.put(monitortype, hostDetails);
	}
	public Properties getHostDetails(String monitortype){
		return (Properties) hostAvailability.get(monitortype);
	}
	
	public void setLargeDataType(String monitortype, String largeDataType){
		dataTypeMap.put(monitortype, largeDataType);
	}
	
	public String getLargeDataType(String monitortype){
		return (String) dataTypeMap.get(monitortype);
	}
	public void setSubGroup(String monitortype, String subGroup){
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
}
