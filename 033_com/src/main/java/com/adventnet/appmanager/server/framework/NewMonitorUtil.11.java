package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class NewMonitorUtil {

	/**
	 * This method is to insert the arguments for the child monitors with the given type id.
	 *
	 * @param typeid TypeId to be used to get the child arguments.
	 * @param type Monitor type to determine the column name to resolve host.
	 * @param resourceid Resource id of the child monitor.
	 * @param argvalues HasMap containing the argument values.
	 */
	public static boolean insertChildArgument(int typeid, String type, int resourceid, HashMap<String, String> argvalues) {

		boolean isChildArgInserted = true;

		try {
			AMConnectionPool.getInstance();
			String dbServerType = DBQueryUtil.getDBType();

			String dbSpecificStartingStr = "mssql".equals(dbServerType) ? "[" : ("pgsql".equals(dbServerType) ? "\"" : "`");

			StringBuilder fullargs = new StringBuilder(dbSpecificStartingStr);
			String dbSpecificString = "mssql".equals(dbServerType) ? "]," + dbSpecificStartingStr : ("pgsql".equals(dbServerType) ? "\"," + dbSpecificStartingStr : "`," + dbSpecificStartingStr);
			ArrayList al = getArgsforConfMon(type);
			if (al != null) {
				StringBuilder arg_values = new StringBuilder();
				ArrayList args_name = (ArrayList) al.get(0);
				ArrayList args_type = (ArrayList) al.get(1);
				for (int i = 0; i < args_name.size(); i++) {
					fullargs.append(args_name.get(i)).append(dbSpecificString);
					if ("7".equals(args_type.get(i).toString())) {
						String password = (argvalues.get((String) args_name.get(i)) != null) ? argvalues.get((String) args_name.get(i)) : "";
						if (password.trim().equals("") && !DBQueryUtil.isPgsql()) {
							arg_values.append("'").append(password).append("',");
						} else {
							arg_values.append(DBQueryUtil.encode(password)).append(",");
						}
					} else {
						String temp = (argvalues.get((String) args_name.get(i)) != null) ? argvalues.get((String) args_name.get(i)) : "";
						if( (System.getProperty("am.dbserver.type") != null) && !("mysql".equals(System.getProperty("am.dbserver.type")))) {
							temp = temp.replaceAll("'", "''");
						} else {
							temp = StrUtil.findReplace(temp, "\\", "\\\\");
							temp = StrUtil.findReplace(temp, "'", "\\'");
						}
						arg_values.append("'").append(temp).append("',");
					}
				}

				String fullargsStr = fullargs.substring(0, fullargs.length() - 2);
				String arg_valuesStr = arg_values.substring(0, arg_values.length() - 1);
				String insertQuery = "insert into AM_ARGS_" + typeid + "(RESOURCEID," + fullargsStr + ") values(" + resourceid + "," + arg_valuesStr + ")";

				if (args_name.size() > 0) {
					try {
						AMConnectionPool.executeUpdateStmt(insertQuery);
						if (ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(typeid)) {
							ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(typeid, resourceid);
						}
					} catch (Exception exc) {
						exc.printStackTrace();
						AMLog.debug("NewMonitorUtil :: Inserting Child Monitors :: Query :: " + insertQuery + " :: exception :: " + exc.getMessage());
					}
					if (EnterpriseUtil.isManagedServer()) {
						try {
							String enterpriseAdmindbServer = DBQueryUtil.getAdminDBType();
							if (!DBQueryUtil.getDBType().equals(enterpriseAdmindbServer)) {
								String charToAppendInAdminServer = enterpriseAdmindbServer.equals("mysql") ? "`" : "\"";
								String charToAppend = getSpecialCharToAppend();
								String columnNamesInAdmin = fullargsStr.replaceAll(charToAppend, charToAppendInAdminServer);
								insertQuery = "insert into AM_ARGS_" + typeid + " (RESOURCEID," + columnNamesInAdmin + ") values(" + resourceid + ",'" + arg_valuesStr + "')";
							}
						} catch (Exception e) {
							isChildArgInserted = false;
							e.printStackTrace();
						}
						EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					}

					if (ConfMonitorConfiguration.getInstance().isHostAvailable(type)) {
						String column = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(type);
						String hostname = argvalues.get(column);
						AMLog.debug("NewMonitorUtil : insertChildArgument : Resolving host called for monitor " + type + " with resourceid " + resourceid + " and host " + hostname);
						AppManagerInetAddress.getInstance().initHostResolving(hostname, resourceid, true);
					} else {
						AMLog.debug("NewMonitorUtil : insertChildArgument : Host not available for monitor " + type + " with resourceid " + resourceid);
					}
				}
			}
		} catch (Exception e) {
			isChildArgInserted = false;
			e.printStackTrace();
			AMLog.debug("NewMonitorUtil : exception occured while inserting arguments for Child ResourceType :: Exception :" + e.getMessage());
		}
		return isChildArgInserted;
	}

	/**
	 * This method is to insert the attributes from the dc class.
	 *
	 * @param prop Properties containing attributes from dc class.
	 * @param resourceid Resource id for which the attributes has to be inserted.
	 */
	public static void insertChildAttributes(Properties prop, int resourceid) {
		Enumeration e = prop.propertyNames();
		AMConnectionPool.getInstance();
		while (e.hasMoreElements()) {
			String attributeId = (String) e.nextElement();
			String value = prop.getProperty(attributeId);
			long collectiontime = System.currentTimeMillis();
			HashMap configMap = new HashMap();
			if (attributeId != null) {
				configMap.put(attributeId, value);
				insertConfigurationDetails(configMap, resourceid, collectiontime, false);
			}
		}
	}
	public static HashMap getAssociatedAgents(String resourceid, String type) {
		HashMap associationMap = new HashMap();
		ArrayList<String> associatedAgents = new ArrayList<String>();
		String selQuery1 = "select AGENTID from AM_RESOURCE_AGENT_MAPPING "
				+ "where resourceid in(select CHILDID  from AM_PARENTCHILDMAPPER PMO "
				+ ",AM_ManagedObject MO WHERE PMO.PARENTID=? AND MO.RESOURCEID=PMO.CHILDID  AND "
				+ "MO.TYPE=?)";
		ResultSet rs1 = null;
		boolean isAssociatedtoLocal = false;
		String localId = EnterpriseUtil.getDistributedStartResourceId();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(selQuery1);
			ps.setLong(1, Long.parseLong(resourceid));
			ps.setString(2, type);
			rs1 = AMConnectionPool.executeQuery(ps);
			while (rs1.next()) {
				if (!rs1.getString("AGENTID").equals(localId)) {
					associatedAgents.add(rs1.getString("AGENTID"));
				} else {
					isAssociatedtoLocal = true;
				}
			}
			associationMap.put("isAssociatedtoLocal", isAssociatedtoLocal);
			associationMap.put("associatedAgents", associatedAgents);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1,ps);
		}
		return associationMap;
	}

	/**
	 * <p>Gets all the agent names corresponding to the agent ids.</p>
	 *
	 * @param selectedAgents Array of agent ids.
	 * @param agentCount No of agent ids.
	 * @return Map containing the agent names corresponding to the agent ids.
	 * @throws Exception
	 */
	public static HashMap getAgentNames(String[] selectedAgents, int agentCount) throws Exception {
		String agentIds = "";
		HashMap displayNamesMap = new HashMap();
		for (int k = 0; k < agentCount; k++) {
			try {
				if (agentIds.equals("")) {
					agentIds += selectedAgents[k];
				} else {
					agentIds += "," + selectedAgents[k];
				}
			} catch (Exception e) {
				AMLog.debug("Invalid agentId is given : " + selectedAgents[k]);
			}
		}

		if (agentIds != "") {
			String getAgentName = "select AGENTID,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID in(" + AMSecurityUtil.getLongArrayasString(agentIds) + ")";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(getAgentName);
				while (rs.next()) {
					displayNamesMap.put(rs.getString("AGENTID"), rs.getString("DISPLAYNAME"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return displayNamesMap;
	}

	/**
	 * <p>Get the class name of the resources given the resource type from AM_MONITOR_TYPES table.</p>
	 *
	 * @param type Resource type.
	 * @return Properties containing the class details like {amcreated,dcclass,dctype,basetype} from AM_MONITOR_TYPES.
	 */
	public static Properties getClass(String type) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Properties p = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AMCREATED,DCTYPE,DCCLASS,BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?");
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				p = new Properties();
				p.setProperty("amcreated", rs.getString("AMCREATED"));
				p.setProperty("dcclass", rs.getString("DCCLASS"));
				p.setProperty("dctype", rs.getString("DCTYPE"));
				p.setProperty("basetype", rs.getString("BASETYPE"));
			}
		} catch (Exception exc) {
			AMLog.debug("NewMonitorUtil : getclass :  Exception occur in getting class details of monitor type : " + type + " --> " + exc.getMessage());
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return p;
	}

	/**
	 * To update the displaynames of the child monitors when the name of the parent monitor is updated.
	 */
	public static void updateEUMChildDisplayNames(long id, String displayname, String poll_interval, String displayNameUpdated) {
		updateEUMChildDetails(id, displayname, poll_interval, displayNameUpdated, false);
	}

	/**
	 * To update the displaynames,polling interval of the child monitors when the name,polling interval of the parent monitor is updated.
	 * @param id
	 * 			the resource id or agent id 
	 * @param displayname
	 * 			new display name 
	 * @param poll_interval
	 * 			new polling interval 
	 * @param displayNameUpdated
	 * 			Agent/Resource
	 * @param updateDCStarted
	 * 			need to update AM_ManagedObject.dcstarted 
	 * 
	 */
	public static void updateEUMChildDetails(long id, String displayname, String poll_interval, String displayNameUpdated, boolean updateDCStarted) {
		HashMap displayNamesMap = new HashMap();
		if (displayNameUpdated.equals("Resource")) {
			getEUMAgentsDisplayNames(displayNamesMap, id);
		} else if (displayNameUpdated.equals("Agent")) {
			getEUMParentsDisplayNames(displayNamesMap, id);
		}
		if (!displayNamesMap.isEmpty()) {
			Long pollInterval = AMSecurityUtil.parseLong(poll_interval);
			Set dataset = displayNamesMap.keySet();
			Iterator it = dataset.iterator();
			String updateArgsInAgent1 = "";
			String updateArgsInAgent2 = "";
			String childId = "";
			String name = "";
			StringBuilder childResIds = new StringBuilder();
			while (it.hasNext()) {
				StringBuffer query = new StringBuffer();
				StringBuffer queryToInclude = new StringBuffer();
				try {
					childId = (String) it.next();
					Long child_id = Long.parseLong(childId);
					childResIds.append(childId).append(",");
					if (displayname != null && !displayname.trim().equals("")) {
						if (displayNameUpdated.equals("Resource")) {
							name = displayname + "-" + (String) displayNamesMap.get(childId);
						} else {
							name = (String) displayNamesMap.get(childId) + "-" + displayname;
						}
						updateArgsInAgent2 = "update AM_ManagedObject set displayname='" + name + "' where resourceid=" + child_id;
						PreparedStatement ps = null;
						try {
							ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid=?");
							ps.setString(1, name);
							ps.setLong(2, child_id);
							ps.executeUpdate();
							query.append("displayname='" + name + "'");
							queryToInclude.append("displayname=?");
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent2);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					if (poll_interval != null && !poll_interval.trim().equals("")) {
						if (query.length() > 0) {
							query.append(",");
							queryToInclude.append(",");
						}
						query.append("pollinterval=" + poll_interval);
						queryToInclude.append("pollinterval=?");
					}
					if (query.length() > 0) {
						updateArgsInAgent1 = "update AM_ScriptArgs set " + query.toString() + " where resourceid=" + child_id;
						String updateQuery = "update AM_ScriptArgs set " + queryToInclude.toString() + " where resourceid=?";
						PreparedStatement ps = null;
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							if(updateQuery.contains("displayname=?") && updateQuery.contains("pollinterval=?")) {
								ps.setString(1, name);
								ps.setLong(2, pollInterval);
								ps.setLong(3,child_id);
							}else if(!updateQuery.contains("pollinterval=?")){
								ps.setString(1, name);
								ps.setLong(2,child_id);
							}else{
								ps.setLong(1, pollInterval);
								ps.setLong(2, child_id);
							}
 							ps.executeUpdate();
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent1);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					if(updateDCStarted) {
						AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(childId));
						if(amkvdc != null) {
							amkvdc.setDCStarted(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(updateDCStarted) {
				String q2 = "UPDATE AM_ManagedObject SET DCSTARTED='2' where RESOURCEID IN ("+childResIds.substring(0, childResIds.length()-1)+")";
				try {
					AMConnectionPool.executeUpdateStmt(q2);
					EnterpriseUtil.addUpdateQueryToFile(q2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void getEUMAgentsDisplayNames(HashMap displayNamesMap, long resourceid) {
		String getChildIds = "select AM_ManagedObject.resourceid as resourceid," +
				"resourcename, AM_ManagedObject.Displayname as Displayname,dcstarted,AM_RBMAGENTDATA.Displayname as agentName,AM_RBMAGENTDATA.AGENTID from AM_ManagedObject join AM_PARENTCHILDMAPPER "
				+ "on AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_PARENTCHILDMAPPER.parentid="
				+ resourceid
				+ " join AM_RESOURCE_AGENT_MAPPING "
				+ "on AM_PARENTCHILDMAPPER.childid=AM_RESOURCE_AGENT_MAPPING.RESOURCEID "
				+ "left outer join AM_RBMAGENTDATA on AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID "
				+ "order by resourceid,dcstarted";
		AMLog.debug("EditAssociatedResourceNames getChildIds::" + getChildIds);
		ResultSet rs1 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(getChildIds);
			while (rs1.next()) {
				if (rs1.getString("AGENTID").equals(EnterpriseUtil.getDistributedStartResourceId())) {
					displayNamesMap.put(rs1.getString("resourceid"), "Local");
				}else{
					displayNamesMap.put(rs1.getString("resourceid"), rs1.getString("agentName"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs1.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void getEUMParentsDisplayNames(HashMap displayNamesMap, long agentId) {
		String getChildNames = "select CHILDID,DISPLAYNAME,PARENTID,mo.RESOURCEID from AM_RESOURCE_AGENT_MAPPING res join AM_EUM_PARENTCHILD_MAPPING eum"
				+ " on res.RESOURCEID=eum.CHILDID and res.AGENTID="
				+ agentId
				+ " join AM_ManagedObject mo on mo.RESOURCEID=eum.PARENTID";
		ResultSet rs = null;
		AMLog.debug("EditAssociatedResourceNames getChildNames query " + getChildNames);
		try {
			rs = AMConnectionPool.executeQueryStmt(getChildNames);
			while (rs.next()) {
				displayNamesMap.put(rs.getString("CHILDID"), rs.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			AMLog.debug("Could'nt get the child-agent display Names");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static AMManagedObject createManagedApplication(String applicationname, String displayName, String description, String owner, String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType) throws Exception {

		AMConnectionPool.getInstance();
		try {
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(applicationname);
			ammo.setType("HAI");
			ammo.setDISPLAYNAME(displayName);
			ammo.setDESCRIPTION(description);
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			dao.create(ammo);
			String creationdate = new Date(System.currentTimeMillis()).toString();
			String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(?,?,?,?,?,?)";
			PreparedStatement haidps = null;
			try {
				haidps = AMConnectionPool.getPreparedStatement(haidinsert);
				haidps.setObject(1, ammo.getRESOURCEID());
				haidps.setString(2, owner);
				haidps.setLong(3, System.currentTimeMillis());
				haidps.setLong(4, System.currentTimeMillis());
				haidps.setInt(5, isSubGroup ? 1 : 0);
				haidps.setInt(6, groupType);
				haidps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(haidps);
			}
			String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
			AMConnectionPool.executeUpdateStmt(ammodatainsert);
			boolean defaultrules = false;
			try {
				defaultrules = RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup);
				if (!defaultrules) {
					AMLog.debug("Inserting Default Rules Fails");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ammo;
		} catch (SQLException se) {
			throw (se);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	

	/**
	 * Inserts the parent-child relationship - mapper entry to the MAP table
	 * @param associatedMonitorList associatedMonitorList
	 */
	public static void insertParentChildMapper(Hashtable<String, ArrayList<HashMap<String, String>>> associatedMonitorList, Properties nameVsResourceIDMapper) {
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
        if(associatedMonitorList == null || associatedMonitorList.isEmpty()) {
        	return;
        }
        Enumeration<String> enu = associatedMonitorList.keys();
        while (enu.hasMoreElements()) {
            String parentResName = enu.nextElement(); // Parent Name
            String parentIdStr = nameVsResourceIDMapper.getProperty(parentResName);
            ArrayList<HashMap<String, String>> list = associatedMonitorList.get(parentResName);
            for (HashMap<String, String> map : list) {
                String childResName = map.get("Name");
                String childIdStr = nameVsResourceIDMapper.getProperty(childResName);
                if (parentIdStr != null && childIdStr != null) {
                    int parentID = Integer.parseInt(parentIdStr);
                    int childID = Integer.parseInt(childIdStr);
                    DBUtil.insertParentChildMapper(parentID, childID);
                    attributesAdder.addDependentAttributes(parentID, childID);
                }
            }
        }
	}

	public static void deleteAssociatedMonitorList(Hashtable<String, ArrayList<HashMap<String, String>>> deleteAssociatedMonitor) {
	}

}
