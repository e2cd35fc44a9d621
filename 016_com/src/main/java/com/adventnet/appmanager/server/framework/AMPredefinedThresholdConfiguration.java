/*
 * Copies predefined alarm templates into a resource's own settings. Thresholds go from
 * AM_PredefinedThreshold into AM_ATTRIBUTETHRESHOLDMAPPER, and actions go into
 * AM_ATTRIBUTEACTIONMAPPER; each threshold mapping is also cached under resourceId_attributeId.
 * The updateThreshold overloads choose attributes by a type's ID range, by the managed-object
 * type, by group template with ID 0 as fallback, or by one attribute and group.
 * updateScriptThreshold takes an explicit list. The template overloads share applyTemplate and
 * update, which replace rows; the rest only insert. Exceptions are printed and swallowed.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class AMPredefinedThresholdConfiguration {

	public static void updateThreshold(String resourceType, int resourceId) {
		java.sql.ResultSet attributesSet = null, thresholdSet = null;
		try {
			AMConnectionPool.getInstance();
			String attributesQuery = null;
			String thresholdQuery = null;
			int min = -1;
			int max = -1;
			// min and max always return one row; with no attributes for the type both are NULL,
			// which getInt reads as 0, giving the range 0 to 0. Otherwise, min 100 and max 105
			// select thresholds for IDs 100 through 105 whatever type they belong to.
			attributesQuery = "select min(ATTRIBUTEID) as min, max(ATTRIBUTEID) as max from AM_ATTRIBUTES where RESOURCETYPE='" + resourceType + "'";
			attributesSet = AMConnectionPool.executeQueryStmt(attributesQuery);
			if(attributesSet.next()) {
				min = attributesSet.getInt(1);
				max = attributesSet.getInt(2);
			}
			attributesSet.close();
			thresholdQuery = "select * from AM_PredefinedThreshold where ATTRIBUTEID between "+min+" and "+max;
			thresholdSet = AMConnectionPool.executeQueryStmt(thresholdQuery);
			// Columns are read by position from select *: first the attribute ID, then the
			// threshold configuration ID.
			while(thresholdSet.next()) {
				int attributeId = thresholdSet.getInt(1);
				int thresholdConfId = thresholdSet.getInt(2);
				// A mapping is inserted only when the resource has none for this attribute, so a
				// rerun adds no duplicates and keeps existing choices.
				attributesSet = AMConnectionPool.executeQueryStmt("select * from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+resourceId+" and ATTRIBUTE="+attributeId);
				if(!attributesSet.next()) {
					String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attributeId+","+thresholdConfId+")";
					AMConnectionPool.executeUpdateStmt(mapperQuery);
					AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
				}
				attributesSet.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(attributesSet!=null) {
					attributesSet.close();
				}
				if(thresholdSet!=null) {
					thresholdSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Inserts without checking existing mapper rows; the HashSet keeps only the first row returned
	 * per attribute, since the template table can hold one row per template ID for the same
	 * attribute.
	 */
	public static void updateThreshold(int resourceId) {
		java.sql.ResultSet attributesSet = null, thresholdSet = null;
		try {
			AMConnectionPool.getInstance();
			String thresholdQuery = null;
			thresholdQuery = "select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES,AM_ManagedObject where AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.resourceid="+resourceId;
			thresholdSet = AMConnectionPool.executeQueryStmt(thresholdQuery);
			HashSet<Integer> mapped = new HashSet<Integer>();
			while(thresholdSet.next()) {
				int attributeId = thresholdSet.getInt(1);
				int thresholdConfId = thresholdSet.getInt(2);
				if(!mapped.add(attributeId)) {
					continue;
				}
				String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attributeId+","+thresholdConfId+")";
				AMConnectionPool.executeUpdateStmt(mapperQuery);
				AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(thresholdSet!=null) {
					thresholdSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies the alarm templates to a new monitor or child row: for each attribute of the
	 * resource's own type that has no threshold (action) row yet, the template of a monitor group
	 * holding the monitor wins over the monitor-type template (ID 0). parentId is the parent
	 * monitor of a child row, 0 for a monitor.
	 */
	public static void updateThreshold(int resourceId, int parentId) {
		String templateType = DBUtil.getMonitorTypeforResourceID(resourceId);
		if (templateType == null) {
			return;
		}
		// group IDs are resource IDs (> 0), so "order by T.ID desc" puts group rows before ID 0 rows
		String where = ", AM_ATTRIBUTES A, AM_ManagedObject MO where T.ATTRIBUTEID=A.ATTRIBUTEID and A.RESOURCETYPE=MO.TYPE and MO.RESOURCEID=? and T.RESOURCETYPE=?"
				+ " and (T.ID=0 or T.ID in (select PC.PARENTID from AM_PARENTCHILDMAPPER PC, AM_HOLISTICAPPLICATION HA where PC.PARENTID=HA.HAID and PC.CHILDID=?))"
				+ " and not exists (select 1 from %s M where M.ID=MO.RESOURCEID and M.ATTRIBUTE=T.ATTRIBUTEID) order by T.ID desc";
		// The parameters follow the placeholders: MO.RESOURCEID, T.RESOURCETYPE, then PC.CHILDID,
		// which is the parent for a child row, e.g. parentId 42 looks up the groups holding
		// monitor 42. Each query fills %s with its own mapper table, so thresholds and actions are
		// skipped independently where rows already exist.
		applyTemplate(resourceId, "select T.ATTRIBUTEID, T.ID, T.THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold T" + String.format(where, "AM_ATTRIBUTETHRESHOLDMAPPER"),
				"select T.ATTRIBUTEID, T.ID, T.SEVERITY, T.ACTIONID from AM_PredefinedAction T" + String.format(where, "AM_ATTRIBUTEACTIONMAPPER"),
				new Object[] {resourceId, templateType, parentId > 0 ? parentId : resourceId});
	}

	/**
	 * Applies the template of groupId (0: the monitor-type template) for one attribute to the
	 * resource, replacing the resource's rows for that attribute; the caller has already left out
	 * the resources to keep unless overrideConfig. thresholdType 1 applies threshold and actions,
	 * any other type only the actions.
	 */
	public static void updateThreshold(int resourceId, int groupId, String attrResourceType, int attributeId, boolean overrideConfig, int thresholdType) {
		String templateType = DBUtil.getMonitorTypeforResourceID(resourceId);
		if (templateType == null) {
			AMLog.logAlarmTemplateInfo("AMPredefinedThresholdConfiguration :: updateThreshold :: no monitor type for RESOURCEID :: " + resourceId + " (" + attrResourceType + "), template of GROUPID :: " + groupId + " not applied");
			return;
		}
		String where = " where T.ATTRIBUTEID=? and T.ID=? and T.RESOURCETYPE=?";
		// For thresholdType other than 1 the threshold query is null and applyTemplate skips it,
		// so only actions are replaced; parameters bind attribute, group and monitor type in that
		// order.
		applyTemplate(resourceId, thresholdType == 1 ? "select T.ATTRIBUTEID, T.ID, T.THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold T" + where : null,
				"select T.ATTRIBUTEID, T.ID, T.SEVERITY, T.ACTIONID from AM_PredefinedAction T" + where,
				new Object[] {attributeId, groupId, templateType});
	}

	/**
	 * Writes the template rows found by the queries (both taking params; columns ATTRIBUTEID, ID,
	 * then THRESHOLDCONFIGURATIONID or SEVERITY, ACTIONID) into the resource's threshold and action
	 * mappers, replacing its rows for each attribute found. Per attribute only the template met
	 * first counts; THRESHOLDCONFIGURATIONID -1 marks a template without threshold.
	 */
	private static void applyTemplate(int resourceId, String thresholdQuery, String actionQuery, Object[] params) {
		// ps and rs live outside the loop so finally closes whichever pair is open when an
		// exception occurs; after a normal pass they are set to null so finally does not close
		// them twice.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LinkedHashMap<Integer, Integer> thresholds = new LinkedHashMap<Integer, Integer>();
			LinkedHashMap<Integer, Integer> actionTemplates = new LinkedHashMap<Integer, Integer>();
			ArrayList<int[]> actions = new ArrayList<int[]>();
			for (String query : new String[] {thresholdQuery, actionQuery}) {
				if (query == null) {
					continue;
				}
				ps = AMConnectionPool.getPreparedStatement(query);
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					int attributeId = rs.getInt(1);
					// A reference comparison suffices: query is the same String object taken from
					// the array, and a null threshold query never reaches here.
					if (query == thresholdQuery) {
						// putIfAbsent keeps the first template per attribute; with order by T.ID
						// desc a group row beats ID 0, e.g. attribute 7 with (group 42,
						// configuration 15) and (0, configuration 3) keeps 15. With several
						// groups, the highest group ID wins.
						thresholds.putIfAbsent(attributeId, rs.getInt(3));
					} else {
						// Keeps only action rows from the template first seen for the attribute:
						// rows (42, severity 1, action 10), (42, 4, 11), (0, 1, 2) keep actions 10
						// and 11. get returns Integer, unboxed for a numeric comparison.
						actionTemplates.putIfAbsent(attributeId, rs.getInt(2));
						if (actionTemplates.get(attributeId) == rs.getInt(2)) {
							actions.add(new int[] {attributeId, rs.getInt(3), rs.getInt(4)});
						}
					}
				}
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				rs = null;
				ps = null;
			}
			for (Integer attributeId : thresholds.keySet()) {
				int thresholdConfId = thresholds.get(attributeId);
				// A -1 configuration is skipped before the delete, so an existing mapper row for
				// that attribute is left as it is and no cache entry is written.
				if (thresholdConfId == -1) {
					continue;
				}
				update("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=? and ATTRIBUTE=?", resourceId, attributeId);
				update("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (?,?,?)", resourceId, attributeId, thresholdConfId);
				Constants.addThresholdEntry(attributeId.intValue(), resourceId);
				AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
			}
			// All action deletes run before any insert, so an attribute's new rows are never
			// removed by its own delete; attributes whose template has no threshold still get
			// their actions replaced.
			for (Integer attributeId : actionTemplates.keySet()) {
				update("delete from AM_ATTRIBUTEACTIONMAPPER where ID=? and ATTRIBUTE=?", resourceId, attributeId);
			}
			for (int[] action : actions) {
				update("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (?,?,?,?)", resourceId, action[0], action[1], action[2]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Binds each int by position and closes the statement even when execution fails; the exception
	 * reaches applyTemplate's catch, which stops the remaining writes.
	 */
	private static void update(String query, int... values) throws Exception {
		PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setInt(i + 1, values[i]);
			}
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * attributeids is a comma-separated list placed into IN (...), e.g. "101,102". Each threshold
	 * is inserted without checking existing rows, and the distinct severity and action pairs
	 * already mapped for that attribute by any resource are copied to this one. The inner try
	 * blocks print a failure for one attribute and let the loop move on.
	 */
	public static void updateScriptThreshold(int resourceId, String attributeids) {
		java.sql.ResultSet attributesSet = null, thresholdSet = null;
		System.out.println("Inside the method updateScriptthreshold");
		try {
			AMConnectionPool.getInstance();
			String thresholdQuery = null;
			thresholdQuery = "select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES where AM_PredefinedThreshold.ATTRIBUTEID in ("+attributeids+")  and AM_ATTRIBUTES.attributeid=AM_PredefinedThreshold.ATTRIBUTEID";
			System.out.println("the query2:"+thresholdQuery);
			thresholdSet = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while(thresholdSet.next()) {
				try {
				int attributeId = thresholdSet.getInt(1);
				int thresholdConfId = thresholdSet.getInt(2);
				String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attributeId+","+thresholdConfId+")";
				AMConnectionPool.executeUpdateStmt(mapperQuery);
				Constants.addThresholdEntry(String.valueOf(attributeId),String.valueOf(resourceId));
				AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
				System.out.println("the query3:"+mapperQuery);
				
				/* Assign the corresponding actions for thresholds of script monitors */
				
				String sltqry="select SEVERITY,ACTIONID from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE="+ attributeId +" group by SEVERITY,ACTIONID";
				System.out.println("the sltqry:"+sltqry);
				try
						    {
					              attributesSet = AMConnectionPool.executeQueryStmt(sltqry);
							      while(attributesSet.next())
							      {
							    	int actionid=attributesSet.getInt("ACTIONID");
							    	int severity=attributesSet.getInt("SEVERITY");
							    	
							    	  String instqry="insert into AM_ATTRIBUTEACTIONMAPPER values("+resourceId+","+attributeId+","+ severity +","+ actionid +")";
									  System.out.println("the instqry:"+instqry);
							    	  AMConnectionPool.executeUpdateStmt(instqry);
							    	 
								  }
							      attributesSet.close();
							    
							}
							catch(Exception ex)
							{
								
								ex.printStackTrace();
							}
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(thresholdSet!=null) {
					thresholdSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
