/*
 * Finds the monitors, add-on resources, APM Insight applications and EUM agents that the current
 * license does not cover, and lists the active managed servers. Each lookup builds SQL, runs it
 * through one shared ManagedApplication helper and returns the rows as lists of column values. The
 * "extra" and "add-on" lookups can be narrowed to one user's resources, either through the
 * user-resource table or through a privilege condition keyed on the remote user. Any exception
 * inside a lookup is printed and rethrown as an internal-server-error APMAPIException.
 */
package com.me.apm.common.api.v3.dao;

import com.adventnet.appmanager.client.resourcemanagement.ManagedApplication;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.Constants.ADDON_TYPES;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.maverick.util.Arrays;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.Response;

public class APMLicenseDAO {
	/**
	 * Shared helper that runs every query in this class and turns the result into rows; the
	 * methods keep no other state between calls.
	 */
	private ManagedApplication mo = new ManagedApplication();
	/**
	 * Both strings are final and initialized with literals, so they are compile-time constants and
	 * can serve as the switch labels in getUnsupportedMonitors.
	 */
	public final String extra= "extra";
	public final String addOn = "add-on";
    /**
     * Keeps end-user-monitoring child resources out of the extra-monitor list by excluding any id
     * that appears as a CHILDID in the parent-child mapping.
     */
    private final String eumChildCondition = "AM_ManagedObject.RESOURCEID NOT IN (SELECT CHILDID FROM AM_EUM_PARENTCHILD_MAPPING)";

	public List<List<Object>> getUnsupportedMonitors(String type) throws APMAPIException {
		return getUnsupportedMonitors(type, null, null);
	}

	/**
	 * Picks the lookup by type. A value other than "extra" or "add-on" matches no case and returns
	 * null. A null type makes the String switch throw, which is caught and rethrown as an
	 * APMAPIException.
	 */
	public List<List<Object>> getUnsupportedMonitors(String type, String remoteUser, String userId) throws APMAPIException {
		List<List<Object>> unSupportedMonitors = null;
		try {
			switch (type) {
				case extra:
					unSupportedMonitors = getExtraMonitors(userId, remoteUser);
					break;
				case addOn:
					unSupportedMonitors = getUnsupportedAddons(userId, remoteUser);
					break;
			}
		} catch (Exception e) {
			AMLog.logLicenseRegisterErr("APMLicenseDAO :: getUnsupportedMonitors() :: Exception while fetching unsupported monitors for User :: Error Message - " + e.getMessage());
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
		return unSupportedMonitors;
	}

	/**
	 * Lists the monitors the user can see whose type is in the chosen type set, newest first, with
	 * the bound resource types taking part in the query.
	 */
	public List<List<Object>> getExtraMonitors(String userId, String remoteUser) throws APMAPIException {
        List<List<Object>> unSupportedMonitors = null;
        ArrayList nativeMonitors = null;
        List<String> samBundle=null, resourceTypes=null;
        PreparedStatement statement = null;
        try {
        	nativeMonitors = Constants.getNative_ids();
            StringBuilder querySb = new StringBuilder("SELECT AM_ManagedObject.RESOURCEID,COALESCE(AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.RESOURCETYPE FROM AM_ManagedObject LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE LEFT OUTER JOIN AM_UnManagedNodes ON AM_UnManagedNodes.resid=AM_ManagedObject.RESOURCEID");
            // The user-resource join is added only when userId is a positive number and user
            // resources are enabled; the USERID condition appended later uses the same test, so
            // the join and its filter stay together.
            if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0 && Constants.isUserResourceEnabled()) {
                querySb.append(" LEFT OUTER JOIN AM_USERRESOURCESTABLE ON AM_ManagedObject.RESOURCEID=AM_USERRESOURCESTABLE.RESOURCEID ");
            }
            querySb.append(" WHERE TYPE");
            // Under an OPM Plus EL based license, the type set is every type in all loaded SAM
            // bundles. Otherwise it is the configured resource types minus the add-on types listed
            // below.
            if(PluginUtil.isOPMPlusElBasedLic()) {
            	samBundle = new ArrayList();
            	for(List<String> bundle : Constants.loadSAMBundleTypes().values()) {
            		samBundle.addAll(bundle);
            	}
                querySb.append(DBQueryUtil.getInPreparedStmt(samBundle.size()));
            }else {
            	// Strips the first and last characters, drops single quotes and splits on commas,
            	// so a value shaped like ('a','b') becomes [a, b].
            	resourceTypes = Arrays.asList(Constants.resourceTypes.substring(1, (Constants.resourceTypes.length() - 1)).replaceAll("'", "").split(","));
            	List<String> typesToBeRemoved = Stream.of(
						ADDON_TYPES.APMInsight.getType(),
						ADDON_TYPES.SAP.getType(),
						ADDON_TYPES.MaxDB.getType(),
						ADDON_TYPES.SAPCCMS.getType(),
						ADDON_TYPES.SAPBusinessOne.getType(),
						ADDON_TYPES.SAPASJava.getType(),
						ADDON_TYPES.AS400.getType(),
						ADDON_TYPES.AS400DB2.getType(),
						ADDON_TYPES.WebsphereMQ.getType(),
						ADDON_TYPES.WebsphereMB.getType(),
						ADDON_TYPES.OfficeSharePointServer.getType(),
						ADDON_TYPES.OracleEBS.getType(),
						ADDON_TYPES.SiebelEnterpriseServer.getType(),
						ADDON_TYPES.RUM.getType()
				).collect(Collectors.toCollection(ArrayList :: new));
            	resourceTypes.removeAll(typesToBeRemoved);
                querySb.append(DBQueryUtil.getInPreparedStmt(resourceTypes.size()));
            }
            if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0 && Constants.isUserResourceEnabled()) {
                querySb.append(" AND AM_USERRESOURCESTABLE.USERID="+userId);
            }
            // When no user-resource filter applies, access is limited by the privilege condition
            // built from the remote user's resource identity.
            if(SecurityUtil.isValid(remoteUser) && (!Constants.isUserResourceEnabled() || Long.parseLong(userId) <= 0)) {
                String privilegeUserCondition = " AND "+EnterpriseUtil.getCondition("AM_ManagedObject.RESOURCEID", Constants.getResourceIdentity(remoteUser));
                querySb.append(privilegeUserCondition);
            }
            querySb.append(" AND ").append(this.eumChildCondition).append(Constants.excludeIntf).append(Constants.excludeWebpageDefacement).append(" AND (AM_UnManagedNodes.resid IS null OR AM_UnManagedNodes.SUPPRESSTYPE=1)")
                    .append(" ORDER BY creationtime DESC,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedObject.RESOURCEID");
            // Placeholders are bound in list order, so the branch below must use the same license
            // test as the one that chose the list size, or the bind count will not match.
            statement = AMConnectionPool.getPreparedStatement(querySb.toString());
            if(PluginUtil.isOPMPlusElBasedLic()) {
            	 for(int i=0;i<samBundle.size();i++){
                     statement.setString(i+1,samBundle.get(i));
                 }
            }else {
            	for(int i=0;i<resourceTypes.size();i++){
	                statement.setString(i+1,resourceTypes.get(i));
	            }
            }
            unSupportedMonitors = mo.getRows(statement);
            // Outside the OPM Plus EL case, rows whose first column (RESOURCEID) is a native id
            // are dropped. The index is stepped back after each removal so the row that shifts
            // into that slot is still checked.
            if(unSupportedMonitors != null && nativeMonitors != null && nativeMonitors.size() > 0 && !PluginUtil.isOPMPlusElBasedLic()){
                 
            	for(int i = 0; i < unSupportedMonitors.size(); i++) {
                 	ArrayList row = (ArrayList) unSupportedMonitors.get(i); 
                 	if(nativeMonitors.contains(row.get(0))) {
                 		unSupportedMonitors.remove(i);
                 		i--;
                 	}
                 }
            }else {
				// Under a plugin with an OPM Plus EL license, a non-positive extra-monitor count
				// means nothing is over the limit, so the queried rows are replaced by an empty
				// list.
				if (PluginUtil.isPlugin() && PluginUtil.isOPMPlusElBasedLic()) {
					int extraMon = PluginUtil.getExtraMonitorCount();
					if (extraMon <= 0) {
						unSupportedMonitors = new ArrayList<>();
					}
				}
			}
        } catch (Exception e) {
        	e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        }
        return unSupportedMonitors;
    }

	/**
	 * Collects the add-on types that the free-edition details do not allow and lists the user's
	 * resources of those types, ordered by resource type.
	 */
	public List<List<Object>> getUnsupportedAddons(String userId, String remoteUser) throws APMAPIException {
        List<List<Object>> unSupportedMonitors = null;
        StringBuilder addOnQuery = new StringBuilder();
        StringBuilder disabledAddOns = new StringBuilder();
        try {
            // Each group ends without a trailing comma. When several groups are disabled, their
            // quoted names run together, and the '' pattern below turns each join point into ','.
            if(!FreeEditionDetails.getFreeEditionDetails().isSAPAllowed()){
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
            }
            if(!FreeEditionDetails.getFreeEditionDetails().isSharePoint()){
            	disabledAddOns.append("'"+ADDON_TYPES.OfficeSharePointServer.getType()+"'");
            }
            if (!FreeEditionDetails.getFreeEditionDetails().isOracleEBSAllowed()){
            	disabledAddOns.append("'"+ ADDON_TYPES.OracleEBS.getType()+"'");
            }
            if (!FreeEditionDetails.getFreeEditionDetails().isSiebelAllowed()){
            	disabledAddOns.append("'"+ ADDON_TYPES.SiebelEnterpriseServer.getType()+"'");
            }
			if (!FreeEditionDetails.getFreeEditionDetails().isRUMEnabled()) {
				disabledAddOns.append("'" + ADDON_TYPES.RUM.getType() + "'");
			}
			// If every add-on is allowed, no query runs and an empty list is returned rather than
			// null.
			if(disabledAddOns.length() != 0){
                // adjacent quoted types ('a''b') are separated with commas below
                Matcher matcher = Pattern.compile("''").matcher(disabledAddOns);
                addOnQuery.append("SELECT AM_ManagedObject.RESOURCEID,COALESCE ( AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_ManagedObject,AM_ManagedResourceType ");
                if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0 && Constants.isUserResourceEnabled()) {
                    addOnQuery.append(" LEFT OUTER JOIN AM_USERRESOURCESTABLE ON AM_ManagedObject.RESOURCEID=AM_USERRESOURCESTABLE.RESOURCEID ");
                }
                addOnQuery.append(" WHERE AM_ManagedObject.TYPE IN (");
                // The type list goes straight into the IN clause. Resources are kept unless they
                // appear among unmanaged nodes with SUPPRESSTYPE 0.
                addOnQuery.append(matcher.replaceAll("','")+") AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes WHERE SUPPRESSTYPE=0)");
                if(SecurityUtil.isValid(userId) && Long.parseLong(userId) > 0 && Constants.isUserResourceEnabled()) {
                    addOnQuery.append(" AND AM_USERRESOURCESTABLE.USERID="+userId);
                }
                // This fallback mirrors the one in getExtraMonitors: the remote user's privilege
                // condition applies when the user-resource filter does not.
                if(SecurityUtil.isValid(remoteUser) && (!Constants.isUserResourceEnabled() || Long.parseLong(userId) <= 0)) {
                    String privilegeUserCondition = " AND "+EnterpriseUtil.getCondition("AM_ManagedObject.RESOURCEID", Constants.getResourceIdentity(remoteUser));
                    addOnQuery.append(privilegeUserCondition);
                }
                addOnQuery.append(" ORDER BY AM_ManagedResourceType.RESOURCETYPE");
                // Unlike getExtraMonitors, the whole query is built as text with no bound
                // parameters, so it runs through the string form of getRows.
                unSupportedMonitors = mo.getRows(addOnQuery.toString());

            } else {
				unSupportedMonitors = new ArrayList<>();
			}
        } catch (Exception e) {
        	e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        }
        return unSupportedMonitors;
    }

	public Map<String, ArrayList<Object[]>> getUnsupportedAPMInsightMonitors() throws APMAPIException {
		return getUnsupportedAPMInsightMonitors( null, null);
	}

	/**
	 * Delegates to the APM Insight license utility and passes it whether the license has expired,
	 * along with the user filters, so the result is keyed by the map that utility builds.
	 */
	public Map<String, ArrayList<Object[]>> getUnsupportedAPMInsightMonitors(String userId, String remoteUser) throws APMAPIException {
		Map<String, ArrayList<Object[]>> unSupportedMonitors = null;
		try {
            unSupportedMonitors = ApmInsightLicenseUtil.getInstance().getUnsupportedApplications(FreeEditionDetails.getFreeEditionDetails().isLicenseExpired(), userId, remoteUser);
        } catch (Exception e) {
        	e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        }
        return unSupportedMonitors;
    }

    /**
     * Returns an empty list without querying when EUM is allowed.
     */
    public List<List<Object>> getUnsupportedEUMAgents() throws APMAPIException {
		List<List<Object>> unsupportedEUMAgents = new ArrayList<>();
		try {
			if(!FreeEditionDetails.getFreeEditionDetails().isEUMAllowed()) {
				// The modulo test keeps agents whose id is not a multiple of EnterpriseUtil.RANGE.
				// Agents with STATUS 3 are left out.
				unsupportedEUMAgents = mo.getRows("SELECT AGENTNAME, AGENTID FROM AM_RBMAGENTDATA WHERE AGENTID %"+EnterpriseUtil.RANGE+">0 AND STATUS!=3");
			}
		}catch(Exception e) {
			e.printStackTrace();
			unsupportedEUMAgents = new ArrayList<>();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);

		}
		return unsupportedEUMAgents;
	}

	/**
	 * Returns connection and load details for every managed server row whose SERVERSTATUS is 1. On
	 * error it throws rather than returning an empty list.
	 */
	public List<List<Object>> getManagedServers() throws APMAPIException {
    	List<List<Object>> managedServers = new ArrayList<>();
    	try {
			managedServers = mo.getRows("SELECT ID, DISPLAYNAME, HOST, PORT , SSLPORT , POLLTOTRY , LASTDC , ENABLE , ALLOTED_GLOBAL_RANGE , STATE, LOADFACTOR, MONITORSCOUNT FROM AM_MAS_SERVER WHERE SERVERSTATUS=1");
		}catch(Exception e) {
    		e.printStackTrace();
    		managedServers = new ArrayList<>();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
    	return managedServers;
	}
}
