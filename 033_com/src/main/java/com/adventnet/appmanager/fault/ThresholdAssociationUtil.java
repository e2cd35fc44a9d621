/*
 * Works out which monitors an attribute's threshold or action template should reach, applies or
 * removes that template, and writes audit entries for each change. applyTemplateConfiguration is
 * the entry point: it either deletes the template rows, or builds the target list through
 * getResourceIDsToApplyForTemplate and its filters, optionally strips matching mappings with
 * removeThresholdsforMonitor, and hands each monitor to a thread pool. Template rows live in
 * AM_PredefinedThreshold and AM_PredefinedAction, keyed by ID (a group ID, or 0 for a monitor-type
 * template), attribute and resource type; per-monitor settings live in the two mapper tables.
 * Attribute types 1 and 2 use the action tables in place of the threshold tables. Callers pass in
 * Vectors and a JSONObject that these methods fill in place, and the audit code later reads them.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Every member is static and no state is kept between calls; results travel through the caller's
 * Vector and JSONObject arguments, which the methods change in place.
 */
public class ThresholdAssociationUtil {
	
	/**
	 * Placeholder for "no value" in audit parameters; the String overload of
	 * checkAndAppendAuditMessage leaves out an audit key whose value matches it.
	 */
	private static final String EMPTY_KEY = "-";

	/**
	 * Removes from tempresourceIDs each monitor whose mapping for this attribute points at a
	 * configuration that no template of this resource type uses, so a monitor's own settings are
	 * not overwritten. resourceidList is a comma-separated ID string placed straight into the SQL,
	 * and the caller only passes a non-empty one, because an empty IN list is not valid SQL.
	 */
	public static void removeResourceIdsToNotApply(int attributeID, String resourceidList, Vector<Integer> tempresourceIDs, String resourceType, int attribType, Vector<Integer> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType, String deleteConfigType) {
		// The join to PT only requires that some template exists for this attribute and type; the
		// NOT IN subquery keeps out monitors that still carry any template's configuration.
		String checkQuery = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID IN (" + resourceidList + ")" + " AND ATM.ATTRIBUTE = " + attributeID + " AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ?" + " AND ATM.THRESHOLDCONFIGURATIONID NOT IN (" + "SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?" + ")";
		// For attribute types 1 and 2 the check compares action IDs in the action mapper in place
		// of threshold configuration IDs.
		if ((attribType == 2) || (attribType == 1)) {
			checkQuery = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID IN (" + resourceidList + ")" + " AND AAM.ATTRIBUTE = " + attributeID + " AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ?" + " AND AAM.ACTIONID NOT IN (" + "SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?" + ")";
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		Vector<Integer> resIDRemovedIDsList = new Vector<Integer>();
		try {
			ps = AMConnectionPool.getPreparedStatement(checkQuery);
			// Both placeholders take the same resource type: one is for the outer join and one is
			// for the subquery.
			ps.setString(1, resourceType);
			ps.setString(2, resourceType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				int resourceIDtoRemove = rs.getInt("ID");
				// An ID of 0 is never treated as a monitor to exclude.
				if (resourceIDtoRemove != 0) {
					// Integer.valueOf makes Vector.remove match by value; remove(int) would drop
					// the element at that index.
					tempresourceIDs.remove(Integer.valueOf(resourceIDtoRemove));
					resIDRemovedIDsList.add(resourceIDtoRemove);
					// Only on the admin server are the excluded IDs also added to
					// resIDsToNotApplyTemplate.
					if (EnterpriseUtil.isAdminServer()) {
						resIDsToNotApplyTemplate.add(resourceIDtoRemove);
					}
				}
			}
			if (resIDRemovedIDsList.size() > 0) {
				// Vector.toString gives "[3, 7]", so stripping the brackets stores "3, 7";
				// applyTemplateConfiguration later resolves this key to names for the audit text.
				String resIDs = resIDRemovedIDsList.toString().replace("[","").replace("]","");
				resIDsNotApplied.put("IndividualMonitorResIDs",resIDs); 
			}
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResourceIdsToNotApply() :: Exception occured while executing query :: " + checkQuery);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Returns the final target list in three stages: gather candidates, expand them to the
	 * attribute's level, then filter out monitors that must keep other settings.
	 * resIdsinMultipleGroups, resIDsToNotApplyTemplate and resIDsNotApplied are the caller's
	 * objects and are filled as side effects.
	 */
	public static Vector<Integer> getResourceIDsToApplyForTemplate(int groupID, String attrResourceType, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr, int attributeID, int attribType, Vector<Integer> resIdsinMultipleGroups, String deleteConfigType, Vector<Integer> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType) {
		Vector<Integer> monitorResIDs = new Vector<Integer>();
		Vector<Integer> tempresourceIDs = new Vector<Integer>();
		Vector<Integer> toremove = new Vector<Integer>();
		// A group template takes its candidates from the group's tree, filtered by resource type;
		// a type template takes every resource of that type, with duplicates skipped.
		if (isMGTemplate) {
			DBUtil.getAllChildsinTree(monitorResIDs, groupID, resourceType);
		} else {
			Vector<String>	tempresidsOfGivenResType =  DBUtil.getResIdsOfGivenResTypes(resourceType);
			for (String tempResID : tempresidsOfGivenResType) {
				// Each ID string is parsed with Integer.parseInt, so a non-numeric ID throws
				// NumberFormatException out of this method.
				if(!monitorResIDs.contains(Integer.parseInt(tempResID))){
					monitorResIDs.add(Integer.parseInt(tempResID));
				}
			}

		}
		// Only group templates (groupID != 0) run this check; with groupID 0 the loop breaks on
		// its first pass. A monitor that also belongs to another group with a template for this
		// attribute is held back, unless the call overrides configuration or is in
		// "deleteMonConfig" mode.
		for (int resourceID : monitorResIDs) {
			if (groupID != 0){
				if(isMultipleGroupTemplateApplicable(resourceID, attributeID, attribType, groupID, thresholdType) && !overrideConfig && !"deleteMonConfig".equals(deleteConfigType)){
					if(!resIdsinMultipleGroups.contains(resourceID)){
						resIdsinMultipleGroups.add(resourceID);
					}
					toremove.add(resourceID);
				}
			} else {
				break;
			}
		}
		// Removals happen after the loop because changing monitorResIDs while the for-each
		// iterates over it would throw ConcurrentModificationException.
		for (int tempidtoremove : toremove) {
			monitorResIDs.remove(Integer.valueOf(tempidtoremove));
		}
		// For secondary-level attributes each monitor is replaced by its child monitors of
		// attrResourceType plus third-level IDs, without duplicates. Otherwise the whole list is
		// copied once and the loop ends, so an empty candidate list leaves the result empty.
		for (int resID : monitorResIDs) {
			if((isSecondaryLevelAttr != null) && isSecondaryLevelAttr.equals("true")){
				Vector<String> secondaryLevelResIDs = new Vector<>();
				secondaryLevelResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resID), attrResourceType);

				Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(resID,attrResourceType);
				if (!thirdLevelResourceIDs.isEmpty()) {
					secondaryLevelResIDs.addAll(thirdLevelResourceIDs);
				}

				for (String secResID : secondaryLevelResIDs) {
					if(!tempresourceIDs.contains(Integer.parseInt(secResID))){
						tempresourceIDs.add(Integer.parseInt(secResID));
					}
				}
			} else {
				tempresourceIDs.addAll(monitorResIDs);
				break;
			}
		}

		try {
			// Because the vector belongs to the caller, any IDs it held before this call also
			// appear in the audit value.
			if (resIdsinMultipleGroups.size() > 0) {
				String multipleGroupResId = resIdsinMultipleGroups.toString().replace("[","").replace("]","");
				resIDsNotApplied.put("resIdsinMultipleGroups",multipleGroupResId); 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// This string is taken before filtering; the log line at the end of the method prints the
		// same string, so it shows the candidates and not the filtered result.
		String resourceIDList = tempresourceIDs.toString().replace("[","").replace("]","");
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: " + isMGTemplate + " isMonitorTypeTemplate :: " + isMonTypeTemplate + " :: List of RESOURCEIDs in MG/Type :: " + resourceIDList.toString());

		// Filtering is skipped when there are no candidates, which keeps the IN lists in the
		// filter queries non-empty.
		if(!resourceIDList.isEmpty()) {
			// A type template without override first drops monitors that carry a group template,
			// so the group-level setting wins.
			if (isMonTypeTemplate && !overrideConfig) {
				removeResIDswithMonitorGroupTemplates(tempresourceIDs,attributeID,attribType,resourceType,resIDsToNotApplyTemplate, resIDsNotApplied, thresholdType);
			}
			if (!overrideConfig) {
				// The pre-filter ID string is passed here; removing an ID that the previous step
				// already dropped has no effect on tempresourceIDs.
				removeResourceIdsToNotApply(attributeID, resourceIDList, tempresourceIDs,resourceType,attribType,resIDsToNotApplyTemplate, resIDsNotApplied, thresholdType, deleteConfigType);
				AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: after removeResourceIdsToNotApply : attributeID:"+attributeID+ " tempresourceIDs:"+tempresourceIDs);
			}
		}
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: " + isMGTemplate + " isMonitorTypeTemplate :: " + isMonTypeTemplate + " :: List of RESOURCEIDs to Apply MG/Type Template :: " + resourceIDList.toString());
		return tempresourceIDs;
	}
	
	/**
	 * Drops from tempresourceIDs the monitors whose mapping for this attribute equals a group
	 * template's configuration (template ID != 0) for the resource type. It records them under
	 * MonitorGroupRemovedResIDs for the audit text. tempresourceIDs must be non-empty because its
	 * IDs are spliced into an IN list.
	 */
	public static void removeResIDswithMonitorGroupTemplates(Vector<Integer> tempresourceIDs, int attributeID, int attribType, String resourceType, Vector<Integer> resIDsToNotApplyTemplate, JSONObject resIDsNotApplied, int thresholdType) {
		String monitorResIDList = tempresourceIDs.toString().replace("[","").replace("]","");
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template :: RESOURCEIDS For Monitor Type :: " + resourceType + " :: " + monitorResIDList);
		String query = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID IN ("
				+ monitorResIDList + ")" + " AND ATM.ATTRIBUTE = " + attributeID
				+ " AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ?"
				+ " AND ATM.THRESHOLDCONFIGURATIONID IN ("
				+ "SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID ="
				+ attributeID + " AND RESOURCETYPE = ?" + " AND ID != 0" + ")";
		// Attribute types 1 and 2 run the same check against the action mapper and predefined
		// actions.
		if ((attribType == 2) || (attribType == 1)) {
			query = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID IN ("
					+ monitorResIDList
					+ ")"
					+ " AND AAM.ATTRIBUTE = "
					+ attributeID
					+ " AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ?"
					+ " AND AAM.ACTIONID IN ("
					+ "SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID ="
					+ attributeID
					+ " AND RESOURCETYPE = ?" + " AND ID != 0" + ")";
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		Vector<Integer> resIDsNotAppliedList = new Vector<Integer>();
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, resourceType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				int resourceIDtoRemove = rs.getInt("ID");
				// Matching works as in removeResourceIdsToNotApply: a zero ID is skipped, removal
				// is by value, and IDs are copied into resIDsToNotApplyTemplate only on the admin
				// server.
				if (resourceIDtoRemove != 0) {
					tempresourceIDs.remove(Integer.valueOf(resourceIDtoRemove));
					resIDsNotAppliedList.add(resourceIDtoRemove);
					if (EnterpriseUtil.isAdminServer()) {
						resIDsToNotApplyTemplate.add(resourceIDtoRemove);
					}
				}
			}
			
			
			if (resIDsNotAppliedList.size() > 0) {
				String resIDs = resIDsNotAppliedList.toString().replace("[","").replace("]","");
				resIDsNotApplied.put("MonitorGroupRemovedResIDs",resIDs); 
			}
			// monitorResIDList was built before the removals, so this log lists the IDs as they
			// stood before this method ran.
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template ::" + resourceType + " :: After removing resourceIDs with Monitor Group Templates associated :: " + monitorResIDList); 
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResIDswithMonitorGroupTemplates() :: Exception occured while executing query :: " + query);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Returns true when the resource also belongs to some group other than groupID and at least
	 * one template for this attribute exists on those other groups. An attribType of -1 means the
	 * type is read from AM_ATTRIBUTES.
	 */
	public static boolean isMultipleGroupTemplateApplicable(int resID, int attributeID, int attribType, Integer groupID, int thresholdType) {
		if(attribType == -1) {
			attribType = getAttributeType(attributeID);
		}
		boolean isMultipleGroupTemplate = false;
		int templateCount = 0;
		Vector<Integer> groups = new Vector<Integer>();
		ResultSet rs = null;
		// Collects every monitor-group parent of the resource by joining the parent-child mapper
		// to the group table.
		String checkquery = "select HAID from AM_PARENTCHILDMAPPER, AM_HOLISTICAPPLICATION where AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID="
				+ resID;
		try {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil:isMultipleGroupTemplateApplicable: checkquery:"+checkquery);
			rs = AMConnectionPool.executeQueryStmt(checkquery);
			while(rs.next()){
				groups.add(rs.getInt("HAID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The result set is closed here because rs is reused for the count query below.
			AMConnectionPool.closeResultSet(rs);
		}
		String groupsList = "";
		// groupID is an Integer, so Vector.remove(Object) drops it by value. For example, a
		// resource in groups 5 and 9 with groupID 5 leaves [9].
		groups.remove(groupID);
		if (groups.size() > 0) {
			groupsList = groups.toString().replace("[", "")
					.replace("]", "");
			// The count covers templates for this attribute on the remaining groups with no filter
			// on resource type. With groups [9] and one template row on group 9, the count is 1
			// and the result is true.
			String templateCheckqry = "SELECT COUNT(*) FROM AM_PredefinedThreshold WHERE ATTRIBUTEID="
					+ attributeID + " AND ID IN (" + groupsList + ")";
			if ((attribType == 2) || (attribType == 1)) {
				templateCheckqry = "SELECT COUNT(*) FROM AM_PredefinedAction WHERE ATTRIBUTEID="
						+ attributeID
						+ " AND ID IN ("
						+ groupsList
						+ ")";
			}
			
			try {
				rs = AMConnectionPool.executeQueryStmt(templateCheckqry);
				if (rs.next()) {
					templateCount = rs.getInt(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		// No other groups, or a failed query, leaves templateCount at 0 and the result false.
		isMultipleGroupTemplate = templateCount != 0;
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: isMultipleGroupTemplate :: " + isMultipleGroupTemplate + " Duplicate Template MG Groups :: " + groupsList);
		return isMultipleGroupTemplate;
	}
	
	/**
	 * Deletes the template's threshold row and action row for this attribute, ID and resource
	 * type, then the retries details for that ID and attribute. If the first delete throws, the
	 * second delete and the retries cleanup are skipped.
	 */
	public static void deletePredefinedTemplate(int attributeID, int groupID, String resourceType) {
		PreparedStatement ps = null;
		try {
			//Delete from AM_PredefinedThreshold table
			String query = new StringBuilder("DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID=? AND ID=? AND RESOURCETYPE =?").toString();
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, attributeID);
			ps.setInt(2, groupID);
			ps.setString(3, resourceType);
			AMConnectionPool.executeUpdateStmt(ps);
			// The first statement is closed before ps is reassigned; the finally block closes only
			// the second one.
			AMConnectionPool.closePreparedStatement(ps);
			//Delete from AM_PredefinedAction table
			query = new StringBuilder("DELETE FROM AM_PredefinedAction WHERE ATTRIBUTEID=? AND ID=? AND RESOURCETYPE =?").toString();
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, attributeID);
			ps.setInt(2, groupID);
			ps.setString(3, resourceType);
			AMConnectionPool.executeUpdateStmt(ps);

			RetriesConfigUtil.deleteRetriesDetails((long) groupID,attributeID,true);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteTemplate :: Exception occured while deleting template for ATTRIBUTE :: " + attributeID + " GROUPID :: " + groupID + " RESOURCETYPE ::" + resourceType + " Exception :: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * deleteConfigType picks the mode. "deleteTemplate" only removes the template rows.
	 * "deleteMonConfig" removes the mappings that match this template from the target monitors,
	 * deletes the template rows, then passes the matched monitors on. Any other value applies the
	 * template to every filtered target. Every mode ends with one audit entry whose message is a
	 * comma-separated list of keys filled by params.
	 */
	public static void applyTemplateConfiguration(int groupID, String attrResourceType, JSONObject thresholdAndActionDetails, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr, String deleteConfigType, int attributeID, int attribType, Vector<Integer> resIdsinMultipleGroups, Vector<Integer> resIDsToNotApplyTemplate, String resIDsToNotApplyfromAdminStr, Vector<Integer> resourceIDsToSynch, String resIDsToSynchfromAdminStr, int thresholdType, Properties retriesConfig) {
		AuditUtil auditUtil = new AuditUtil();
		try {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Inside attributeID:"+attributeID+" attribType:"+attribType+" groupID:"+groupID+" attrResourceType:"+attrResourceType+
					" isMGTemplate:"+isMGTemplate+" isMonTypeTemplate:"+isMonTypeTemplate+" overrideConfig:"+overrideConfig+" isSecondaryLevelAttr:"+isSecondaryLevelAttr+" deleteConfigType:"+deleteConfigType + " thresholdType :" + thresholdType);
			int auditActionId = 216;// Audit action ID for Adding Template
			String[] params = {};
			// JSONObject.getString throws when "fromAdmin" is missing; the outer catch then logs
			// the error and no audit entry is written.
			String fromAdmin =  thresholdAndActionDetails.getString("fromAdmin");
			StringBuffer auditMessage = new StringBuffer();
			String attributeName = DBQueryUtil.getAttributeNameForAttributeIds(String.valueOf(attributeID),resourceType);
			
			if ("deleteTemplate".equals(deleteConfigType)) {//flag for deleting predefined template
				deletePredefinedTemplate(attributeID, groupID,resourceType);
				auditActionId = 217;// Audit action ID for Deleting Template
				if (groupID != 0) {
					auditMessage.append("am.audit.at.del2").append(",am.audit.at.del3").append(",am.audit.at.cr4");
					checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
					params = new String[]{resourceType, attributeName,DBUtil.getDisplaynameforResourceID(String.valueOf(groupID))};
				} else {
					auditMessage.append("am.audit.at.del1").append(",am.audit.at.cr4");
					checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
					params = new String[]{resourceType, attributeName};
				}
			} else {
				Vector<Integer> resourceIDsToApply = new Vector<Integer>();
				JSONObject resIDsNotApplied = new JSONObject();
				resourceIDsToApply = getResourceIDsToApplyForTemplate(groupID, attrResourceType, isMGTemplate, isMonTypeTemplate, overrideConfig, resourceType, isSecondaryLevelAttr, attributeID, attribType, resIdsinMultipleGroups, deleteConfigType, resIDsToNotApplyTemplate, resIDsNotApplied, thresholdType);
				// The "-" default makes the later checkAndAppendAuditMessage calls leave out the
				// resource-name key when no monitor is targeted.
				String resourceNameToApply = "-";
				
				if(resourceIDsToApply.size() > 0) {
					resourceNameToApply = DBQueryUtil.getDisplayNameFromIds(resourceIDsToApply.toString().replace("[", "").replace("]", ""));
				}
				
				try {
					// On a managed server the admin's comma-separated exclusion list is removed by
					// value; trim() accepts the "3, 7" form. A non-numeric entry throws, and the
					// catch leaves the rest of the list unremoved.
					if (EnterpriseUtil.isManagedServer() && (resIDsToNotApplyfromAdminStr != null) && !"".equals(resIDsToNotApplyfromAdminStr)) {
						List<String> resIDsToNotApplyfromAdmin = Arrays.asList(resIDsToNotApplyfromAdminStr.split(","));
						for (String idToNotApply : resIDsToNotApplyfromAdmin) {
							resourceIDsToApply.remove(Integer.valueOf(idToNotApply.trim()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: resIDsToNotApplyfromAdmin :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: " + e.getMessage());
				}
				
				if ("deleteMonConfig".equals(deleteConfigType)) {//flag when the template is applied after removing the monitors' own configuration
					// The database work is skipped when nothing is targeted.
					if (!resourceIDsToApply.isEmpty()) {
						// The map holds attribute ID to monitor IDs, the shape
						// removeThresholdsforMonitor expects. The returned list replaces the
						// targets with only those monitors whose mapping matched this group's
						// template.
						HashMap<Integer, Vector> thresholdMap = new HashMap<Integer, Vector>();
						thresholdMap.put(attributeID, resourceIDsToApply);
						resourceIDsToApply = removeThresholdsforMonitor(resourceIDsToApply, thresholdMap,attribType,groupID,resourceType, thresholdType);
					}
					// IDs that the admin asked to synchronise get the same mapping removal on this
					// managed server.
					if (EnterpriseUtil.isManagedServer() && resIDsToSynchfromAdminStr != null && !"".equals(resIDsToSynchfromAdminStr)) {
						Vector<Integer> resourceIDsToSynchfromAdmin = new Vector<Integer>();
						String[] tempresIDsToSynchfromAdmin = resIDsToSynchfromAdminStr.split(",");
						 for (String tempid : tempresIDsToSynchfromAdmin) {
							 resourceIDsToSynchfromAdmin.add(Integer.parseInt(tempid.trim()));
						}
						HashMap<Integer, Vector> thresholdMap = new HashMap<Integer, Vector>();
						thresholdMap.put(attributeID, resourceIDsToSynchfromAdmin);
						resourceIDsToSynchfromAdmin = removeThresholdsforMonitor(resourceIDsToSynchfromAdmin, thresholdMap,attribType,groupID,resourceType, thresholdType);
					}
					// The template rows are deleted only after the matching above, because
					// getResourceIDswithTemplateApplied joins on these rows and would find no
					// monitors once they were gone.
					deletePredefinedTemplate(attributeID,groupID,resourceType);//Deleting ID & resourcetype combination in Predifined template and predifined action
					auditActionId = 218;// Audit action ID for Configure Templates
					if (groupID != 0) {
						auditMessage.append("am.audit.at.del2").append(",am.audit.at.del4").append(",am.audit.at.cr4");
						checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
						checkAndAppendAuditMessage(resourceNameToApply, auditMessage, ",am.audit.at.del5");
						String mgName = DBUtil.getDisplaynameforResourceID(String.valueOf(groupID));
						// An empty group display name is replaced by a fixed label so the audit
						// parameter is never blank.
						if(mgName.equals("")) {
							mgName = "Admin Monitor group";
						}
						params = new String[]{resourceType, attributeName, resourceNameToApply, mgName};
					} else {
						auditMessage.append("am.audit.at.del1").append(",am.audit.at.cr4");
						checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
						checkAndAppendAuditMessage(resourceNameToApply, auditMessage, ",am.audit.at.del5");
						params = new String[]{resourceType, attributeName, resourceNameToApply};
					}
				} else {
					if (groupID != 0) {
						auditMessage.append("am.audit.at.cr2").append(",am.audit.at.cr3").append(",am.audit.at.cr4");
					} else {
						auditMessage.append("am.audit.at.cr1").append(",am.audit.at.cr4");
					}
					String thresholdName = getNameForIds(thresholdAndActionDetails, "thresholdId");
					checkAndAppendAuditMessage(thresholdName, auditMessage, ",am.audit.at.cr5");
					String profileType = "-";
					// Profile type is audited only for threshold attributes; types 1 and 2 leave
					// it "-", so its key is left out.
					if (attribType != 1 && attribType != 2) {
						profileType = getProfileTypeStringforAudit(thresholdAndActionDetails.getString("thresholdId"));
						checkAndAppendAuditMessage(profileType, auditMessage, ",am.audit.at.cr.type");
					}
					String criticalActions = getNameForIds(thresholdAndActionDetails, "criticalActions");
					checkAndAppendAuditMessage(criticalActions, auditMessage, ",am.audit.at.cr6");
					String warningActions = getNameForIds(thresholdAndActionDetails, "warningActions");
					checkAndAppendAuditMessage(warningActions, auditMessage, ",am.audit.at.cr7");
					String clearActions = getNameForIds(thresholdAndActionDetails, "clearActions");
					checkAndAppendAuditMessage(clearActions, auditMessage, ",am.audit.at.cr8");
					String criticalRetriesCount = "-";
					String clearRetriesCount = "-";
					// Retry counts are audited only for type 1 attributes. A missing, invalid or
					// "-1" value becomes "-" and its audit key is left out.
					if(attribType == 1){
						criticalRetriesCount = SecurityUtil.isValid(retriesConfig.getProperty("criticalPollsCount")) && !"-1".equals(retriesConfig.getProperty("criticalPollsCount")) ? retriesConfig.getProperty("criticalPollsCount") : "-";
						clearRetriesCount = SecurityUtil.isValid(retriesConfig.getProperty("clearPollsCount")) && !"-1".equals(retriesConfig.getProperty("clearPollsCount")) ? retriesConfig.getProperty("clearPollsCount") : "-";
						checkAndAppendAuditMessage(criticalRetriesCount, auditMessage, ",am.audit.at.cr15");
						checkAndAppendAuditMessage(clearRetriesCount, auditMessage, ",am.audit.at.cr16");
					}
					checkAndAppendAuditMessage(overrideConfig, auditMessage, ",am.audit.at.cr9");
					checkAndAppendAuditMessage(Boolean.parseBoolean(fromAdmin), auditMessage, ",am.audit.at.cr10");
					checkAndAppendAuditMessage(resourceNameToApply, auditMessage, ",am.audit.at.cr11");
					String existingThreshold = getNameForIds(resIDsNotApplied, "IndividualMonitorResIDs");
					checkAndAppendAuditMessage(existingThreshold, auditMessage, ",am.audit.at.cr12");
					// The two branches fill params in different shapes: the group branch puts the
					// group name at index 10, and the type branch puts "0" there.
					if (groupID != 0) {
						String mgName = DBUtil.getDisplaynameforResourceID(String.valueOf(groupID));
						if(mgName.equals("")) {
							mgName = "Admin Monitor group";
						}
						String multipleThreshold = getNameForIds(resIDsNotApplied, "resIdsinMultipleGroups");
						checkAndAppendAuditMessage(multipleThreshold, auditMessage, ",am.audit.at.cr14");
						params = new String[]{resourceType, attributeName, thresholdName, criticalActions, warningActions, clearActions, resourceNameToApply, existingThreshold, multipleThreshold, profileType,mgName, criticalRetriesCount,clearRetriesCount};
					} else {
						String multipleThreshold = getNameForIds(resIDsNotApplied, "MonitorGroupRemovedResIDs");
						checkAndAppendAuditMessage(multipleThreshold, auditMessage, ",am.audit.at.cr13");
						params = new String[]{resourceType, attributeName, thresholdName, criticalActions, warningActions, clearActions, resourceNameToApply, existingThreshold, multipleThreshold, profileType, "0",criticalRetriesCount,clearRetriesCount};
					}
				}
				// A fresh fixed-size pool is created for each call; see
				// getMaxThreadCountForTemplate for the size.
				int threadCount = getMaxThreadCountForTemplate();
				ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
				for (int resIDToApply : resourceIDsToApply) {
					// Each task adds its monitor to the caller's resourceIDsToSynch before
					// applying the template, so that vector fills while the tasks run. A failure
					// on one monitor is logged and the other tasks go on.
					executor.submit(() -> {
						try {
							resourceIDsToSynch.add(resIDToApply);
							AMPredefinedThresholdConfiguration.updateThreshold(resIDToApply, groupID, attrResourceType, attributeID, overrideConfig, thresholdType);  // Apply template to the monitor
						}
						catch (Exception ex) {
							ex.printStackTrace();
							AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: " + ex.getMessage());
						}
					});
				}
				// shutdown() lets queued tasks finish but does not wait for them, so the audit
				// entry below can be written, and the method can return, while updates are still
				// running.
				executor.shutdown();
			}
			// The audit is always recorded against resource ID 0 with the current time.
			auditUtil.addChangestoAudit(auditActionId, 0L, auditMessage.toString(), params, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: " +
					"Exception from Configure Alarms template changes :: GROUPID :: " + groupID + " ATTRIBUTEID :: " + attributeID + " EXCEPTION :: " + e.getMessage());
		}
	}
	
	/**
	 * Strips this group's template settings from a monitor and its child and third-level monitors.
	 * It adds each attribute it finds to thresholdRemovedAttributeList, skipping duplicates, and
	 * the audit method later reads that list. Lookup failures are logged inside, so false comes
	 * back only when an exception escapes from the outer block.
	 */
	public static boolean removeThresholdsforDisAssociatedMonitor(int resourceID, int groupID, Vector<Integer> thresholdRemovedAttributeList) {
		try {
			Vector<Integer> resourceIdsToApply = new Vector<Integer>();
			String resourceType = DBUtil.getResourceType(String.valueOf(resourceID));
			ArrayList<String> resIDs = new ArrayList<String>();
			try {
				resIDs = DBUtil.getChildIdsFromParentChildMapper(resourceID);
				Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(resourceID);
				if (!thirdLevelResourceIDs.isEmpty()) {
					resIDs.addAll(thirdLevelResourceIDs);
				}
			} catch (Exception e) {
				AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured "
						+ "while getting child monitors for MONITOR :: " + resourceID + " from MONITOR-GROUP :: " + groupID + " Exception :: "+ e.getMessage());
				e.printStackTrace();
			}
			
			// The monitor itself is added after its children, so for children 12 and 13 of monitor
			// 10 the IN list reads "12, 13, 10".
			resIDs.add(String.valueOf(resourceID));
			String resIDsToQuery = resIDs.toString().replace("[", "").replace("]", "");
			ArrayList<String> queriesList = new ArrayList<String>();
			PreparedStatement ps = null;
			// There is one query for threshold mappings and one for action mappings; each keeps
			// only rows whose configuration equals this group's template for the monitor's
			// resource type.
			queriesList.add("SELECT DISTINCT ATM.ID,ATM.ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT WHERE PT.ID=? AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND ATM.THRESHOLDCONFIGURATIONID =PT.THRESHOLDCONFIGURATIONID AND PT.RESOURCETYPE=? AND ATM.ID IN (" + resIDsToQuery + ")");
			queriesList.add("SELECT DISTINCT AAM.ID,AAM.ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA WHERE PA.ID=? AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND AAM.ACTIONID =PA.ACTIONID AND PA.RESOURCETYPE=? AND AAM.ID IN (" + resIDsToQuery + ")");
			HashMap<Integer,Vector> thresholdActionMap = new HashMap<Integer, Vector> ();
			ResultSet rs = null;
			for (String query: queriesList) {
				try {
					AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: QUERIES TO CHECK MGTEMPLATE ASSOCIATION :: " + query);
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, groupID);
					ps.setString(2, resourceType);
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						int attributeID = rs.getInt("ATTRIBUTE");
						int resIDTemp = rs.getInt("ID");
						if(!thresholdRemovedAttributeList.contains(attributeID)) {
							thresholdRemovedAttributeList.add(attributeID);
						}
						// The map collects monitor IDs per attribute and carries over from the
						// threshold query to the action query.
						Vector<Integer> resIdsTodelete = thresholdActionMap.get(attributeID) != null ? thresholdActionMap.get(attributeID) : new Vector<Integer>();
						resIdsTodelete.add(resIDTemp);
						thresholdActionMap.put(attributeID, resIdsTodelete);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured "
							+ "while removing thresholds when de-associating MONITOR :: " + resourceID + " from MONITOR-GROUP :: " + groupID + " Exception :: "+ e.getMessage());
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
				}
				// The call runs after each query with the map built so far, so the second call
				// also sees the first query's entries. thresholdType 1 makes it delete threshold
				// mappings as well as action mappings.
				removeThresholdsforMonitor(resourceIdsToApply, thresholdActionMap, -1,groupID,resourceType, 1);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * For each attribute in the map, narrows the given monitors to those carrying groupID's
	 * template and queues delete statements for their mappings and action status. It also clears
	 * each monitor's model, threshold entry, cache and alerts right away. All queued SQL runs as
	 * one batch at the end. The return value is the narrowed list of whichever attribute the
	 * HashMap visits last, or the input list when the map is empty.
	 */
	public static Vector<Integer> removeThresholdsforMonitor(Vector<Integer> resourceIDsToApply,HashMap<Integer, Vector> thresholdMaptoDelete, int attribType, int groupID, String resourceType, int thresholdType) {
		ArrayList<String> deleteQueriesList = new ArrayList<String>();
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :"+resourceType+ " resourceIDsToApply:"+resourceIDsToApply.toString() + " attribType:"+attribType+ " thresholdMaptoDelete:"+thresholdMaptoDelete);
		for(int key : thresholdMaptoDelete.keySet()) {
			try {
				int attributeID = key;
				// The type is re-read for each attribute, so each key uses its own attribute type.
				attribType = getAttributeType(attributeID); 
				Vector<Integer> resourceIDsList = thresholdMaptoDelete.get(key);
				resourceIDsToApply = getResourceIDswithTemplateApplied(resourceIDsList , attributeID, resourceType, attribType,groupID,thresholdType );
				AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: getResourceIDswithTemplateApplied :: " +resourceIDsToApply.toString());
				if(!resourceIDsToApply.isEmpty()) {
					String resourceIDList = resourceIDsToApply.toString().replace("[", "").replace("]", "");
	
					// Threshold mappings are deleted only when thresholdType is 1; action mapping
					// and action status rows are always queued.
					String thresholddelquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in (" + resourceIDList + ") and ATTRIBUTE =" + attributeID;
					if(thresholdType == 1){
						deleteQueriesList.add(thresholddelquery);
					}
					String actiondelquery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID in ("+ resourceIDList + ") and ATTRIBUTE =" + attributeID;
					deleteQueriesList.add(actiondelquery);
					String actionStatusdelquery =  "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
					deleteQueriesList.add(actionStatusdelquery);
	
					// On a managed server the threshold and action deletes are also passed to
					// EnterpriseUtil.addUpdateQueryToFile.
					if (EnterpriseUtil.isManagedServer()) {
						if (thresholdType == 1) {
							EnterpriseUtil.addUpdateQueryToFile(thresholddelquery);
						}
						EnterpriseUtil.addUpdateQueryToFile(actiondelquery);
					}
	
					// These in-memory and alert cleanups happen at once, before the batched
					// deletes run, so they are already done even if the batch later fails.
					for(int resIDToremove : resourceIDsToApply) {
						// The entity key joins resource and attribute IDs, for example monitor 10
						// and attribute 705 give "10_705".
						String entity = resIDToremove+"_"+attributeID;
						ThresholdAssociationUtil.deleteMLModelForAdaptiveIfExists(resIDToremove, attributeID);
						Constants.removeThresholdEntry(String.valueOf(attributeID),String.valueOf(resIDToremove));
						AMCacheHandler.removeThresholdConfiguration(entity);
						FaultUtil.deleteAlertsForEntity(entity);
					}
					//delete retries config table AM_RETRIES_CONFIG
					if(attribType==2 || attribType==1){
						String delquery =  "delete from AM_RETRIES_CONFIG where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
						deleteQueriesList.add(delquery);

						String updateQuery =  "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID in (" + resourceIDList + ") and ATTRIBUTEID =" + attributeID;
						deleteQueriesList.add(updateQuery);
					}
					AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Removed ThresholdConfiguration for RESOURCEIDS :: "+ resourceIDList);
				}
			} catch (Exception e) {
				AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Exception occurred for removeThresholdsforMonitor key :: " + key + " :: "+ thresholdMaptoDelete + " Exception ::" + e.getMessage());
				e.printStackTrace();
			}
		}
		try {
			if (!deleteQueriesList.isEmpty()) {
				AMBatchStmtExecutor.executeBatch(deleteQueriesList);
			}
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Failed to delete threshold entries for :: " + thresholdMaptoDelete + " Exception ::" + e.getMessage());
			e.printStackTrace();
		}
		return resourceIDsToApply;
	}
	
	/**
	 * Returns the subset of resourceIDsList whose mapping for this attribute uses the
	 * configuration, or the action, of the template stored under groupID for this resource type.
	 * An empty input produces an invalid IN list; the error is logged and an empty vector comes
	 * back.
	 */
	public static Vector<Integer> getResourceIDswithTemplateApplied(Vector<Integer> resourceIDsList, int attributeID, String resourceType, int attribType, int groupID, int thresholdType) {
		Vector<Integer> resourceIDstoRemove = new Vector<Integer>();
		// The ", " separators are squeezed to ",", so [4, 8] becomes "4,8".
		String resourceIDList = resourceIDsList.toString().replace("[", "").replace("]", "").replace(", ", ",");
		String query = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT where ATM.ID IN (" + resourceIDList + ") AND ATM.THRESHOLDCONFIGURATIONID = PT.THRESHOLDCONFIGURATIONID AND PT.ID =" + groupID + " AND PT.RESOURCETYPE =? AND ATM.ATTRIBUTE =? AND PT.ATTRIBUTEID =?";
		// Attribute types 1 and 2, and attribute 721, are matched against the action tables.
		if (attribType == 2 || attribType == 1 || attributeID == 721) {
			query = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA where AAM.ID IN (" + resourceIDList + ") AND AAM.ACTIONID = PA.ACTIONID AND PA.ID =" + groupID + " AND PA.RESOURCETYPE =? AND AAM.ATTRIBUTE =? AND PA.ATTRIBUTEID =?";
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied Query for attributeid :: " + attributeID
					+ " :: attribType " + attribType + " :: " + query);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			ps.setInt(2, attributeID);
			ps.setInt(3, attributeID);
			rs = ps.executeQuery();
			while (rs.next()) {
				int id = rs.getInt("ID");
				resourceIDstoRemove.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied :: Exception ::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIDstoRemove;
	}
	
	/**
	 * Returns the attribute's TYPE column, or 0 when no row exists or the query fails.
	 */
	public static int getAttributeType(int attributeid) {
		int attribType = 0;
		String getAttrTypeqry = "SELECT TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID =" + attributeid;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(getAttrTypeqry);
			if(rs.next()){
				attribType = rs.getInt("TYPE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return attribType;
	}
	
	/**
	 * The single-resource form of the removeResourceIdsToNotApply check: true when the monitor's
	 * mapping for this attribute matches no template configuration of this resource type. isaction
	 * forces the action tables and must not be null, because the condition unboxes it. A query
	 * failure returns false.
	 */
	public static boolean hasIndividualMonitorThresholdConfiguration (int resourceid, String resourceType, int attributeID, int thresholdType, Boolean isaction) {
		Boolean hasConfig = false;
		String checkQuery = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID="
				+ resourceid + " AND ATM.ATTRIBUTE = " + attributeID + " AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = ?"
				+" AND ATM.THRESHOLDCONFIGURATIONID NOT IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE "
				+ "ATTRIBUTEID =" + attributeID + " AND RESOURCETYPE = ?)";
		int attribType = getAttributeType(attributeID);
		if ((attribType == 2) || (attribType == 1) || isaction) {
			checkQuery = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID="+ resourceid
					+ " AND AAM.ATTRIBUTE = " + attributeID + " AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = ?"
					+ " AND AAM.ACTIONID NOT IN (" + "SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID ="	+ attributeID
					+ " AND RESOURCETYPE = ?)";
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :checkQuery:"+checkQuery);
			ps = AMConnectionPool.getPreparedStatement(checkQuery);
			ps.setString(1, resourceType);
			ps.setString(2, resourceType);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				hasConfig = true;
			}else {
				hasConfig = false;
			}
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :: Exception occured while executing query :: " + checkQuery);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return hasConfig;
	}
	
	/**
	 * Audits which templates reach a newly added monitor: attributes with a template on the
	 * monitor's group (type 'HAI' parent) and attributes with a monitor-type template (ID 0) for
	 * its resource type. An entry is written only when at least one exists.
	 */
	public static void auditForNewMonitorTemplateAssociation(int resourceId) {
		AuditUtil auditUtil = new AuditUtil();
		try {
			String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
			String mgIDQuery = "select MO.RESOURCEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PC where MO.RESOURCEID = PC.PARENTID and MO.TYPE='HAI' and  PC.CHILDID = " + resourceId; 
			String mgID =  DBQueryUtil.getStringResponseForQuery(mgIDQuery);
			Vector<String> mgTemplateAppliedAttributeIDs;
			// With no group parent, the group-template list stays empty and only type templates
			// are reported.
			if(mgID != null) {
				String mgTemplateQuery = "Select PT.ATTRIBUTEID from AM_PredefinedThreshold PT where PT.ID in ("+ mgID + ") AND PT.RESOURCETYPE ='" + resourceType
						+ "' Union Select PA.ATTRIBUTEID from AM_PredefinedAction PA where PA.ID in ("+ mgID + " ) AND PA.RESOURCETYPE ='" + resourceType + "'";
				mgTemplateAppliedAttributeIDs = DBQueryUtil.getVectorResponseForQuery(mgTemplateQuery);
			} else {
				mgTemplateAppliedAttributeIDs = new Vector<String>();
			}
			String monitorTypeTemplateQuery = "Select PT.ATTRIBUTEID from AM_PredefinedThreshold PT where PT.ID=0 AND PT.RESOURCETYPE ='" + resourceType
					+ "' Union Select PA.ATTRIBUTEID from AM_PredefinedAction PA where PA.ID=0 AND PA.RESOURCETYPE ='" + resourceType + "'";
			Vector<String> monitorTypeTemplateAppliedAttributeIDs = DBQueryUtil.getVectorResponseForQuery(monitorTypeTemplateQuery);
			String mgTemplateAppliedAttributeNames = "-"; 
			String monitorTypeTemplateAppliedAttributeNames = "-";
			String auditMessage = "am.audit.at.nm1";
			if(mgTemplateAppliedAttributeIDs.size() > 0) {
				auditMessage = auditMessage  + ",am.audit.at.nm2";
				// Attributes covered by a group template are removed from the type list, so each
				// attribute is reported once, under the group.
				monitorTypeTemplateAppliedAttributeIDs.removeAll(mgTemplateAppliedAttributeIDs);
				mgTemplateAppliedAttributeNames= DBQueryUtil.getAttributeNameForAttributeIds(mgTemplateAppliedAttributeIDs.toString().replace("[","").replace("]",""),resourceType);
			}
			if(monitorTypeTemplateAppliedAttributeIDs.size() > 0){
				auditMessage = auditMessage + ",am.audit.at.nm3";
				monitorTypeTemplateAppliedAttributeNames = DBQueryUtil.getAttributeNameForAttributeIds(monitorTypeTemplateAppliedAttributeIDs.toString().replace("[","").replace("]",""),resourceType);
			}
			
			if(mgTemplateAppliedAttributeIDs.size() > 0 || monitorTypeTemplateAppliedAttributeIDs.size() > 0) {
				String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
				String[] params  = {resourceType,resourceDetails, mgTemplateAppliedAttributeNames,monitorTypeTemplateAppliedAttributeNames}; 
				auditUtil.addChangestoAudit(219, resourceId, auditMessage, params, System.currentTimeMillis());
			} 
		} catch(Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForNewMonitorTemplateAssociation() :: Exception occured while adding audit entry for new monitor :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Audits a monitor joining a group: it finds the attributes where the monitor, its children or
	 * its third-level monitors already carry this group's template configuration, and writes an
	 * entry only when the lookup returns a value.
	 */
	public static void auditForMonitorAssosiationInMG(int groupId, int resourceId){
		AuditUtil auditUtil = new AuditUtil();
		try {
			String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
			Vector parentId = new Vector();
			parentId.add(resourceId);
			Vector childIDs = DBUtil.getChildMonitors(parentId);
			Vector<String> thirdLevelResourceIDs = DBQueryUtil.getThirdLevelMOResourceIDs(resourceId);
			if (!thirdLevelResourceIDs.isEmpty()) {
				childIDs.addAll(thirdLevelResourceIDs);
			}
			StringBuffer resourceIDs = new StringBuffer();
			resourceIDs.append(resourceId);
			// The resource ID always leads the IN list; child IDs follow only when there are any,
			// which avoids a trailing comma.
			if(childIDs.size() > 0) {
				resourceIDs.append(",").append(childIDs.toString().replace("[","").replace("]",""));
			}
			String query = "select PT.ATTRIBUTEID from AM_PredefinedThreshold PT, AM_ATTRIBUTETHRESHOLDMAPPER AT where AT.ATTRIBUTE=PT.ATTRIBUTEID AND AT.THRESHOLDCONFIGURATIONID=PT.THRESHOLDCONFIGURATIONID AND PT.ID=" 
					+ groupId + " AND PT.RESOURCETYPE ='" + resourceType + "' AND AT.ID in ( " + resourceIDs 
					+  " ) Union Select PA.ATTRIBUTEID from AM_PredefinedAction PA, AM_ATTRIBUTEACTIONMAPPER AA where AA.ATTRIBUTE=PA.ATTRIBUTEID AND AA.ACTIONID=PA.ACTIONID AND PA.ID="
					+ groupId + " AND PA.RESOURCETYPE ='" + resourceType + "' AND AA.ID in ( " + resourceIDs + " )";
			String groupTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(query);
			String groupTemplateConfiguredAttributeNames = "-";
			if(groupTemplateConfiguredAttributeIds != null){
				groupTemplateConfiguredAttributeNames= DBQueryUtil.getAttributeNameForAttributeIds(groupTemplateConfiguredAttributeIds,resourceType);
				String groupName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(groupId));
				String auditMessage = "am.audit.at.mg1";
				String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
				String[] params = {groupName,resourceType,resourceDetails,groupTemplateConfiguredAttributeNames};
				auditUtil.addChangestoAudit(219, resourceId, auditMessage, params, System.currentTimeMillis());
			}
		} catch(Exception e){
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForMonitorAssosiationInMG() :: Exception occured while adding audit entry for monitor association in monitor group Template  :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Audits template removal after a monitor leaves a group, or after the group is deleted when
	 * isMGDeletion is true. It also reports which of the removed attributes still have a mapping
	 * on the monitor afterwards. An empty thresholdRemovedAttributeList writes nothing.
	 */
	public static void auditForRemovedTemplateForDisAssociatedMonitor(int resourceID, int groupID, Vector<Integer> thresholdRemovedAttributeList, boolean isMGDeletion) {
		AuditUtil auditUtil = new AuditUtil();
		try {
			if(thresholdRemovedAttributeList.size() > 0){
				String templateRemovedAttributeIds = thresholdRemovedAttributeList.toString().replace("[","").replace("]","");
				String resourceType = DBUtil.getResourceType(String.valueOf(resourceID));
				String query = "select ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where ID =" + resourceID + " and ATTRIBUTE in ("
						+ templateRemovedAttributeIds + ") Union select ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID =" + resourceID + " and ATTRIBUTE in (" + 
						templateRemovedAttributeIds + ")";
				String newTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(query);
				String newTemplateConfiguredAttributeNames = "-";
				// The base key depends on isMGDeletion, and mg3 is appended only when some removed
				// attribute still has a mapping.
				String auditMessage = isMGDeletion ? "am.audit.at.mg4" : "am.audit.at.mg2";
				if(newTemplateConfiguredAttributeIds != null){
					auditMessage = auditMessage + ",am.audit.at.mg3";
					newTemplateConfiguredAttributeNames= DBQueryUtil.getAttributeNameForAttributeIds(newTemplateConfiguredAttributeIds,resourceType);
				}
				String groupName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(groupID));
				String resourceDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceID));
				String templateRemovedAttributeNames= DBQueryUtil.getAttributeNameForAttributeIds(templateRemovedAttributeIds,resourceType);
				String[] params = {groupName,resourceType,resourceDetails,templateRemovedAttributeNames,newTemplateConfiguredAttributeNames};
				auditUtil.addChangestoAudit(219, resourceID, auditMessage, params, System.currentTimeMillis());
			}
		} catch(Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForRemovedTemplateForDisAssociatedMonitor() :: Exception occured while adding audit entry when monitor group Template is removed for that monitor :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Audits a child row that gains or loses template-driven settings; it writes an entry only
	 * when the child has any threshold or action mapping. The resource type comes from the parent,
	 * and a parent ID of 0 or less leaves the parent name as "-".
	 */
	public static void auditForNewRowTemplateAssociationOrDeletion(int childResourceID, int parentIDforChildMO, boolean isAddition) {
		AuditUtil auditUtil = new AuditUtil();
		try {
			String query = "select ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where ID =" + childResourceID 
					+" Union select ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID =" + childResourceID;
			String newTemplateConfiguredAttributeIds = DBQueryUtil.getStringResponseForQuery(query);
			if(newTemplateConfiguredAttributeIds != null) {
				String resourceType = DBUtil.getResourceType(String.valueOf(parentIDforChildMO));
				String newTemplateConfiguredAttributeNames= DBQueryUtil.getAttributeNameForAttributeIds(newTemplateConfiguredAttributeIds,resourceType);
				String parentResourceName = "-";
				if(parentIDforChildMO > 0) {
					parentResourceName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(parentIDforChildMO));
				}
				String childResourceName = DBQueryUtil.getDisplayNameFromIds(String.valueOf(childResourceID));
				String auditMessage = "am.audit.at.new.row";
				if(!isAddition) {
					auditMessage = "am.audit.at.delete.row";
				}
				String[] params = {resourceType,parentResourceName,childResourceName,newTemplateConfiguredAttributeNames};
				auditUtil.addChangestoAudit(219, childResourceID, auditMessage, params, System.currentTimeMillis());
			}
		} catch(Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: auditForNewRowTemplateAssociationOrDeletion() :: Exception occured while dd audit entry for new row Template association or deletion :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the IDs stored under jsonKey into readable names for audit params. "thresholdId"
	 * resolves one threshold name, keys containing "Actions" resolve action names, and any other
	 * key resolves resource display names. A missing key or an exception gives "-", and a null
	 * lookup falls back to the raw stored string.
	 */
	private static String getNameForIds(JSONObject obj, String jsonKey) {
		try {
			if(!obj.has(jsonKey)){
				return "-";
			}
			String toReturn = null;
			if ("thresholdId".equalsIgnoreCase(jsonKey)) {
				toReturn = DBUtil.returnThresholdName(Long.parseLong(obj.getString(jsonKey)));
			} else {
				if(jsonKey.contains("Actions")){
					toReturn = DBQueryUtil.getActionNameForActionIds(obj.getString(jsonKey));
				} else {
					toReturn = DBQueryUtil.getDisplayNameFromIds(obj.getString(jsonKey));
				}
			}
			if (toReturn == null) {
				toReturn = obj.getString(jsonKey);
			}
			return toReturn;
		} catch (Exception e) {
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getNameForIds() :: Exception occured while getting name :: " + e.getMessage());
			e.printStackTrace();
			return "-";
		}

	}
	
	/**
	 * "Newfalse" and "Newtrue" count as Standard without parsing. Otherwise the checks run in
	 * order (ML, custom, baseline) and the first match sets the label. A parse failure gives an
	 * empty type.
	 */
	private static String getProfileTypeStringforAudit(String profileIDStr) {
		String type = "Standard";
		if ("Newfalse".equals(profileIDStr) || "Newtrue".equals(profileIDStr)) { //No I18N
			return type;
		}
		try {
			int profileID = Integer.parseInt(profileIDStr);
			if (AMAdaptiveThresholdApplier.isAdaptiveMLProfile(profileID)) {
				type = "Auto Adaptive"; //No I18N
			}else if (AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileID)) {
				type = "Manual Adaptive - Custom"; //No I18N
			}else if (AMAdaptiveThresholdApplier.isAdaptiveProfile(profileID)) {
				type = "Manual Adaptive - Baseline"; //No I18N
			}
		} catch (Exception e) {
			AMLog.debug("ThresholdAssociationUtil :: getProfileTypeStringforAudit :: Exception for value '" + profileIDStr + "'" + " :: Msg : "+e.getMessage());//No I18N
			type="";
		}
		return type;
	}
	
	/*
	 * Append the audit key based on the boolean value
	 */
	private static void checkAndAppendAuditMessage(boolean  condition, StringBuffer auditMessage, String auditKey) {
		if (condition) {
			auditMessage.append(auditKey);
		}
	}
	
	/*
	 * Append the audit key if string value is not equal to '-' 
	 */
	private static void checkAndAppendAuditMessage(String  valueNeedToCheck, StringBuffer auditMessage, String auditKey) {
		// A null value is not equal to "-", so its key is still appended.
		if (!EMPTY_KEY.equalsIgnoreCase(valueNeedToCheck)) {
			auditMessage.append(auditKey);
		}
	}

	/**
	 * Removes a whole group's templates. For each child mapping it strips the group's template
	 * settings, deletes the parent-child row, calls updateThreshold with group 0, and audits with
	 * isMGDeletion true. The group's template rows are deleted only after the loop, because the
	 * stripping step joins on them.
	 */
	public static void removeThresholdsforDisAssociatedMonitor(String groupId) {
		try {
			Long groupID = AMSecurityUtil.parseLong(groupId);
			Vector<String> resourceIds = new Vector<String>();
			ParentChildRelationalUtil.getAllChildMapper( resourceIds, groupId,false);
			Iterator<String> itr = resourceIds.iterator();
			while(itr.hasNext()) {
				// Integer.parseInt on groupId or a child ID throws NumberFormatException; the
				// outer catch logs it and stops processing the remaining children.
				int resourceId = Integer.parseInt(itr.next());
				Vector<Integer> thresholdRemovedAttributeList = new Vector<Integer>();
				removeThresholdsforDisAssociatedMonitor(resourceId, Integer.parseInt(groupId), thresholdRemovedAttributeList);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+groupID+" AND CHILDID="+resourceId);
				AMPredefinedThresholdConfiguration.updateThreshold(resourceId,0);
				auditForRemovedTemplateForDisAssociatedMonitor(resourceId, Integer.parseInt(groupId), thresholdRemovedAttributeList, true);
			}
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE ID="+groupID);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedAction WHERE ID="+groupID);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("ThresholdAssociationUtil :: removeThresholdsforDisAssociatedMonitor() | Error while removing template for the group :: "+ groupId + ". Error message is : "+e.getMessage());
		}
	}

	/**
	 * Pool size for applyTemplateConfiguration: 10 unless the global config key holds a parsable
	 * value. The value must be at least 1, since Executors.newFixedThreadPool throws
	 * IllegalArgumentException for smaller counts, and applyTemplateConfiguration's outer catch
	 * would log it.
	 */
	private static Integer getMaxThreadCountForTemplate () {
		int threadCount = 10;
		try {
			if (DBUtil.hasGlobalConfigValue("AM.Template.Thread.Max.Count")) {
				// If parsing throws, the assignment never happens and the default of 10 stays.
				threadCount = Integer.parseInt(DBUtil.getGlobalConfigValue("AM.Template.Thread.Max.Count"));
			}
		} catch(Exception ex) {
			AMLog.debug("ThresholdAssociationUtil :: getMaxThreadCount() :: Error while fetching the thread max count. Error message is : "+ex.getMessage());
			ex.printStackTrace();
		}
		return threadCount;
	}

	/**
	 * Deletes the anomaly model only when the monitor's current threshold profile is adaptive and
	 * a model exists. A missing cached threshold ID becomes -1. removeThresholdsforMonitor calls
	 * this before it clears that monitor's cached threshold configuration.
	 */
	public static void deleteMLModelForAdaptiveIfExists(long resourceid, long attributeID){
		String thresholdIDStr = AMCacheHandler.getThresholdId(String.valueOf(resourceid),String.valueOf(attributeID));
		int thresholdId = Integer.parseInt(thresholdIDStr == null ? "-1" : thresholdIDStr);
		AnomalyAPIImpl apiObj = AnomalyAPIImpl.getInstance();
		if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdId)){
			if(apiObj.isModelExistForResource(resourceid, attributeID, true)){
				apiObj.deleteAnomaly(resourceid, attributeID);
			}
		}
	}

	/**
	 * Keeps the anomaly model in step with a new profile: an adaptive ML profile creates a model
	 * if none exists, passing "-1", and any other profile deletes an existing model.
	 */
	public static void handleMLModelForProfileChange(int thresholdID,long resourceid, long attributeID){
		com.calvodex.apm.anomaly.AnomalyAPIImpl anomalyApi = com.calvodex.apm.anomaly.AnomalyAPIImpl.getInstance();
		if(AMAdaptiveThresholdApplier.isAdaptiveMLProfile(thresholdID)){
			if(!(anomalyApi.isModelExistForResource(resourceid, attributeID, true))){
				anomalyApi.addAnomalyDetailsForUnivariate(resourceid, attributeID, "-1");
			}
		} else {
			if(anomalyApi.isModelExistForResource(resourceid, attributeID, true)){
				anomalyApi.deleteAnomaly(resourceid, attributeID);
			}
		}

	}
}
