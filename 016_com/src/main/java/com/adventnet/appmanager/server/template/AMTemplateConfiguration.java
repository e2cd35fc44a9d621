/*
 * Holds the settings of one process or service monitoring template: its id, type, name,
 * description, process definitions, thresholds, what an edit changed, and which monitors it
 * applies to. Subclasses supply the server and attribute lookups through the abstract methods, and
 * getMonitorAssociation stores their results in the server fields. getAttributeDetails and
 * getSelectedGroups read the database through AMConnectionPool and close their result set in
 * finally. The monitor group list comes from MonitorGroupUtil and is read afresh on each call.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class AMTemplateConfiguration {

	public static final int MONITOR_TYPE = 0;
	public static final int MONITOR_LIST = 1;
	public static final int MONITOR_GROUP = 2;

	public static final int PROCESS_TEMPLATE = 0;
	public static final int SERVICE_TEMPLATE = 1;

	/**
	 * Stays -1 until setTemplateId is called, and getSelectedGroups puts this value straight into
	 * its query.
	 */
	protected int templateid = -1;

	private int templatetype;

	private String templatename;
	private String templatedescription;

	private Map processdefnmap;
	private Map attributethresholdmap;
	private Map attributedetailinfo;

	private static boolean initialized = false;
	/**
	 * The edit fields are only stored and handed back here, so what they hold depends on the
	 * caller.
	 */
	private Map processAddedAfterEdit;
	private List processRetainedAfterEdit;
	private List serverAddedAfterEdit;
	private Map<String, String[]> processdefnModAfterEdit;

	private int monitorchoosertype; // one of MONITOR_TYPE, MONITOR_LIST or MONITOR_GROUP

	private List serverlist;
	private java.util.Map servertypemap;
	private List serverdetaillist;
	private java.util.Map mgdetaillist;

	private String servertypeselected;

	private Statement stmt;

	/**
	 * Name, description and the two maps start empty rather than null. A failure here is only
	 * printed, so the object is still built. stmt stays null.
	 */
	public AMTemplateConfiguration() {
		try {
			templatename = new String();
			templatedescription = new String();
			processdefnmap = new HashMap();
			attributethresholdmap = new HashMap();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Nothing is set here, so name, description and both maps keep Java's null, unlike the
	 * no-argument constructor.
	 */
	public AMTemplateConfiguration (HashMap templateinfo) {

	}

	public void setTemplateId (int templateid) {
		this.templateid = templateid;
	}

	public int getTemplateId () {
		return templateid;
	}

	public void setTemplateName (String templatename) {
		this.templatename = templatename;
	}

	public String getTemplateName () {
		return this.templatename;
	}

	public void setTemplateDescription (String description) {
		this.templatedescription = description;
	}

	public String getTemplateDescription () {
		return this.templatedescription;
	}

	public void setTemplateType (int templatetype) {
		this.templatetype = templatetype;
	}

	public int getTemplateType () {
		return this.templatetype;
	}

	public void setSelectedServerType (String servertypeselected) {
		this.servertypeselected = servertypeselected;
	}

	public String getSelectedServerType () {
		return this.servertypeselected;
	}

	public void setMonitorChooser (int monitorchooser) {
		this.monitorchoosertype = monitorchooser;
	}


	public int getMonitorChooser () {
		return this.monitorchoosertype;
	}

	public void setPSDefinition (Map processAdded) {
		this.processdefnmap = processAdded;
	}

	public Map getPSDefinition () {
		return processdefnmap;
	}


	public void setPSAddedAfterEdit(Map processAdded)
    {
        this.processAddedAfterEdit = processAdded;
    }

	public Map getPSAddedAfterEdit()
    {
        return this.processAddedAfterEdit;
    }
	public void setPSRetainedAfterEdit(List<String> processretainedAfterEdit)
    {
        this.processRetainedAfterEdit = processretainedAfterEdit;
    }

	public List<String> getPSRetainedAfterEdit()
    {
        return this.processRetainedAfterEdit;
    }

	public void setPSDefnModAfterEdit(Map<String,String[]> processdefnModAfterEdit)
    {
        this.processdefnModAfterEdit = processdefnModAfterEdit;
    }

	public Map<String,String[]> getPSDefnModAfterEdit()
    {
        return this.processdefnModAfterEdit;
    }

	public void setAddedServerAfterEdit(List<String> serverAdded)
    {
        this.serverAddedAfterEdit = serverAdded;
    }

	public List<String> getAddedServerAfterEdit()
    {
        return this.serverAddedAfterEdit;
    }


	public void setAttributeThresholdMap (Map attributethresholdmap) {
		this.attributethresholdmap = attributethresholdmap;
	}

	public Map getAttributeThresholdMap () {
		return this.attributethresholdmap;
	}

	public void setServerList (List serverlist) {
		this.serverlist = serverlist;
	}

	public List getServerList () {
		return this.serverlist;
	}

	public void setServerTypeMapping (Map servertypemap) {
		this.servertypemap = servertypemap;
	}

	public Map getServerTypeMapping () {
		return this.servertypemap;
	}

	public void setAllMonitorGroups (Map mgdetaillist) {
		this.mgdetaillist = mgdetaillist;
	}

	/**
	 * Runs the group query in MonitorGroupUtil on every call and does not read the map given to
	 * setAllMonitorGroups.
	 */
	public Map getAllMonitorGroups () {
		return MonitorGroupUtil.getMGDetails();
	}

	/**
	 * Builds a map from ATTRIBUTEID to a map of attributeid, attribute and displayname, with other
	 * attributes first, then TYPE 2, then TYPE 1. Any failure is printed and the entries gathered
	 * so far are returned.
	 */
	protected Map getAttributeDetails (int templatetype) {


		// Insertion order is the order callers see, which is why a LinkedHashMap is used.
		java.util.HashMap allattributedetails = new java.util.LinkedHashMap();
		String templatetypeStr = null;

		if (templatetype == PROCESS_TEMPLATE) {
			templatetypeStr = "Process";
		}
		else if (templatetype == SERVICE_TEMPLATE) {
			templatetypeStr = "Service";
		}
		// A templatetype other than the two constants leaves templatetypeStr null, and the query
		// then compares RESOURCETYPE with the text null.
		String thresholdquery = "select * from AM_ATTRIBUTES where RESOURCETYPE='" + templatetypeStr + "' ORDER BY DISPLAYNAME";
		ResultSet attribdetailset = null;
		try {
			attribdetailset = AMConnectionPool.executeQueryStmt(thresholdquery);
			HashMap healthmap = new HashMap();
			HashMap availabilitymap = new HashMap();
			while (attribdetailset.next()) {
				HashMap singleattribute = new HashMap();
				String attributeid = attribdetailset.getString("ATTRIBUTEID");
				singleattribute.put("attributeid",attributeid);
				String name = attribdetailset.getString("ATTRIBUTE");
				singleattribute.put("attribute",name);
				String displayname = attribdetailset.getString("DISPLAYNAME");
				singleattribute.put("displayname",displayname);
				int type = attribdetailset.getInt("TYPE");
				// With rows A (TYPE 0), B (TYPE 2), C (TYPE 1) and D (TYPE 3), the result is A, D,
				// B, C.
				if (type == 1) {
					availabilitymap.put(attributeid,singleattribute);
				}else if( type == 2){
					healthmap.put(attributeid,singleattribute);
				}else{
				allattributedetails.put(attributeid,singleattribute);
			}
			}
			// Within the TYPE 2 and TYPE 1 groups the DISPLAYNAME order is lost, because healthmap
			// and availabilitymap are plain HashMaps.
			allattributedetails.putAll(healthmap);
			allattributedetails.putAll(availabilitymap);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return allattributedetails;
		}
		finally {
			// Runs on success and on failure, so the result set is always handed back to the pool.
			AMConnectionPool.closeStatement(attribdetailset);
		}
		return allattributedetails;
	}


	/**
	 * Asks the subclass for every server type and for all servers (null means no type filter),
	 * then stores both for the getters.
	 */
	public void getMonitorAssociation () {
		java.util.Map servertypemap = getAllServerTypeList();
		List serverdetaillist = (java.util.List) getAllServerList(null);
		setServerTypeMapping(servertypemap);
		setServerList(serverdetaillist);
	}


	/**
	 * Each entry has label = RESOURCENAME and value = RESOURCEID of a group associated with this
	 * template. Any failure is printed and gives back the rows read so far.
	 */
	public List<Properties> getSelectedGroups () {
		List selectedgrouplist = new ArrayList();
		// Joins managed objects to the template's group associations, so column 1 is the group id
		// and column 2 is its name.
		String mgselectedquery = "select RESOURCEID,RESOURCENAME from AM_ManagedObject , AM_TEMPLATE_MG_ASSOCIATION where RESOURCEID=MONITORID and TEMPLATEID=" + templateid;
		ResultSet mgselectedset = null;
		try {
			mgselectedset = AMConnectionPool.executeQueryStmt(mgselectedquery);
			while (mgselectedset.next()) {
				Properties mgnameidprop = new Properties();
				mgnameidprop.setProperty("label", mgselectedset.getString(2));
				mgnameidprop.setProperty("value", mgselectedset.getString(1));
				selectedgrouplist.add(mgnameidprop);
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return selectedgrouplist;
		}
		finally {
			AMConnectionPool.closeStatement(mgselectedset);
		}
		return selectedgrouplist;
	}


	/**
	 * Subclasses supply these lookups, and getMonitorAssociation relies on getAllServerList
	 * accepting null.
	 */
	public abstract Map getAttributeDetails ();
	public abstract List getAllServerList (String servertype);
	public abstract List getAllAvailableServerList (String monitorlistid);
	public abstract Map getAllServerTypeList ();

}
