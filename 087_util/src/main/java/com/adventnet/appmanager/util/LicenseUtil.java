/*
 * Finds monitors and end-user agents that the current edition's license does not allow, by
 * checking each feature flag from FreeEditionDetails and querying the database for matching rows.
 * getUnsupportedAddons gathers the quoted resource types of every disallowed add-on family into
 * one buffer, turns it into an SQL IN list and joins managed objects with their resource-type
 * rows, narrowed either by the user-resource table or by a privilege condition.
 * getUnsupportedEUMAgents is independent and queries only when EUM is not allowed.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants.ADDON_TYPES;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenseUtil {

	/**
	 * Gives an empty list when EUM is allowed, and also when the query fails, so callers of this
	 * method never receive null.
	 */
	public static ArrayList<ArrayList> getUnsupportedEUMAgents(){
		ArrayList<ArrayList> unsupportedEUMAgents = new ArrayList<>();	
		try {
			if(!FreeEditionDetails.getFreeEditionDetails().isEUMAllowed()){
				unsupportedEUMAgents = DBUtil.getRows("SELECT AGENTNAME, AGENTID FROM AM_RBMAGENTDATA WHERE AGENTID %"+EnterpriseUtil.RANGE+">0 AND STATUS!=3");
			}	
		} catch (Exception e) {
			e.printStackTrace();
			unsupportedEUMAgents = new ArrayList<>();
		}
		return unsupportedEUMAgents;
	}
	
	/**
	 * Returns null if anything throws, because the catch leaves unSupportedMonitors unassigned,
	 * and an empty list when every add-on family is allowed. userId is parsed as a long whenever
	 * user resources are enabled and remoteUser is valid, so it must be numeric then.
	 */
	public static ArrayList<ArrayList> getUnsupportedAddons(String userId, String remoteUser){
		ArrayList<ArrayList> unSupportedMonitors = null;
		StringBuilder addOnQuery = new StringBuilder();
		StringBuilder disabledAddOns = new StringBuilder();

		try {
			if(!FreeEditionDetails.getFreeEditionDetails().isSAPAllowed()) {
				disabledAddOns.append("'"+ADDON_TYPES.SAP.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.MaxDB.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.SAPCCMS.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.SAPBusinessOne.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.SAPASJava.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isAS400Allowed()){
				disabledAddOns.append("'"+ADDON_TYPES.AS400.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.AS400DB2.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isMqSeries()){
				disabledAddOns.append("'"+ADDON_TYPES.WebsphereMQ.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.WebsphereMB.getType()+"'");				
				disabledAddOns.append("'"+ADDON_TYPES.IBMAppConnectEnterprise.getType()+"',");
				disabledAddOns.append("'"+ADDON_TYPES.IBMAppConnectEnterpriseServers.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isSharePoint()) {
				disabledAddOns.append("'"+ADDON_TYPES.OfficeSharePointServer.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isOracleEBSAllowed()) {
				disabledAddOns.append("'"+ADDON_TYPES.OracleEBS.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isSiebelAllowed()) {
				disabledAddOns.append("'"+ADDON_TYPES.SiebelEnterpriseServer.getType()+"'");
			}
			if(!FreeEditionDetails.getFreeEditionDetails().isRUMEnabled()) {
				disabledAddOns.append("'"+ADDON_TYPES.RUM.getType()+"'");
			}
			if(disabledAddOns.length()!=0) {
				
				// adjacent quoted types meet as '' and get separated by a comma
				Pattern pattern = Pattern.compile("''");
				Matcher matcher = pattern.matcher(disabledAddOns);				
				
				addOnQuery.append("SELECT AM_ManagedObject.RESOURCEID,COALESCE ( AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_ManagedObject,AM_ManagedResourceType ");
				// The join and the USERID filter below use the same three-part test, so the table
				// is joined exactly when its column is filtered.
				if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0L && Constants.isUserResourceEnabled()) {
					addOnQuery.append(" LEFT OUTER JOIN AM_USERRESOURCESTABLE ON AM_ManagedObject.RESOURCEID=AM_USERRESOURCESTABLE.RESOURCEID ");
				}
				// Example: with only SAP and RUM disallowed the buffer ends 'S''R'; replaceAll
				// turns each '' into ',' giving 'S','R', a well-formed IN list.
				addOnQuery.append(" WHERE AM_ManagedObject.TYPE IN (").append(matcher.replaceAll("','")).append(") AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes WHERE SUPPRESSTYPE=0)");
				if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0L && Constants.isUserResourceEnabled()) {
					addOnQuery.append(" AND AM_USERRESOURCESTABLE.USERID=").append(userId);
				}
				
				// The privilege condition stands in for the user-resource filter: it is added when
				// user resources are off or userId is not positive.
				if(SecurityUtil.isValid(remoteUser) && (!Constants.isUserResourceEnabled() || Long.parseLong(userId) <= 0L)) {
					String privilegeUserCondition=" AND "+ EnterpriseUtil.getCondition("AM_ManagedObject.RESOURCEID", Constants.getResourceIdentity(remoteUser));
				    addOnQuery.append(privilegeUserCondition);
				}
				addOnQuery.append(" ORDER BY AM_ManagedResourceType.RESOURCETYPE");
				unSupportedMonitors=DBUtil.getRows(addOnQuery.toString());
			} else {
				unSupportedMonitors = new ArrayList<>();
			}
		} catch (Exception e) {
			e.printStackTrace();  
		} 
		return unSupportedMonitors;
	}
}
