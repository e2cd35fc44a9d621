package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.server.audit.AuditUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class FaultUtil {
     
    static AMConnectionPool cp;

	public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY;
	public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES;
	
	public static HashMap conditionVsNumericRep;
	private static ArrayList<Integer> attrbIdsToaddEventWhenSameState;
	
	/**
	 * Returns a one-entry map under "$ATTRIBUTEVALUE", or null when there is no metadata row, the
	 * data table is AM_CAM_DC_ATTRIBUTES, a required column is null, no sample exists, or a query
	 * fails.
	 */
	protected static Map<String, String> getAttributesValues(int resID, int attrID) {
		Map<String, String> attributeValuesMap = null;

		String datatable = null;
		String attributeidCol = "";
		String resIdCol = "";
		String valueCol = "";
		String collectionTimeCol = "";
		String units = "";
		ResultSet rs = null;

		// Health and availability attributes get the placeholder "-" without any query.
		if( isHealthId(Integer.toString(attrID)) || isAvailabilityId(Integer.toString(attrID)) ) {
			attributeValuesMap = new HashMap(1);
			attributeValuesMap.put("$ATTRIBUTEVALUE", "-");
			return attributeValuesMap;
		}
				
		try {
			boolean isConfAttribute = false;
			String query = "select dbattr.*,attr.UNITS, AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX from AM_ManagedObject mo "
					 	+ "join AM_ATTRIBUTES attr on mo.TYPE=attr.RESOURCETYPE " 
						+ "join AM_ATTRIBUTES_EXT dbattr on dbattr.ATTRIBUTEID=attr.ATTRIBUTEID "
			            + "left outer join AM_ATTRIBUTES_ARCHIVAL on AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID=attr.ATTRIBUTEID "
						+ "where mo.RESOURCEID=" + resID + " and attr.ATTRIBUTEID="+ attrID;
           
			StartUtil.printStr("FaultUtil.getAttributesValues():Query::::"+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
            	datatable        = rs.getString("DATATABLE");
            	resIdCol         = rs.getString("RESID_COL");
            	valueCol         = rs.getString("VALUE_COL");
            	attributeidCol   = rs.getString("ATTID_COL");
            	collectionTimeCol = rs.getString("COLTIME_VAL");
            	units            = rs.getString("UNITS");
            	// The literal text "null" is treated like a missing unit, so no "null" suffix is
            	// appended to the value.
            	units            = (units == null || "null".equalsIgnoreCase(units.trim())) ? "" : units;
            	// These three ids always get " KB", overriding stored units; a value of "512"
            	// becomes "512 KB".
            	if(attrID == 3128 || attrID == 3129 || attrID == 3130) {
            		units = " KB";
            	}
        		// A non-null archive prefix makes the value column go through
        		// DBQueryUtil.escapeDBColumn in the select, while the value is still read back by
        		// the plain column name.
        		if(rs.getString("ARCHIVETABLE_PREFIX") != null) { isConfAttribute = true; }
            }
            
            // The metadata result set is closed here because rs is reused below, and the finally
            // block closes only the last one assigned.
            AMConnectionPool.closeStatement(rs);
	            
            if (datatable != null && !datatable.equals("AM_CAM_DC_ATTRIBUTES") && resIdCol != null && valueCol != null && collectionTimeCol != null) {
				
				// Only tables keyed by an ATTRIBUTEID column are filtered by attribute; other
				// tables are filtered by resource alone.
				if (attributeidCol.equals("ATTRIBUTEID")) {
					query = "select "+((isConfAttribute)?DBQueryUtil.escapeDBColumn(valueCol):valueCol)+" from "+datatable+" where "+resIdCol+"="+resID+" and "+attributeidCol+"="+attrID+" order by "+collectionTimeCol+" desc";
				} else {
					query = "select "+((isConfAttribute)?DBQueryUtil.escapeDBColumn(valueCol):valueCol)+" from "+datatable+" where "+resIdCol+"="+resID+" order by "+collectionTimeCol+" desc";
				}
				
				// Ordered by collection time descending, so the single row kept is the newest
				// sample.
				query = DBQueryUtil.getTopNValues(query, 1);
				StartUtil.printStr("FaultUtil.getAttributesValues():Query::::"+query);
				rs = AMConnectionPool.executeQueryStmt(query);
				
				if (rs.next()) {
					String attributeVal = rs.getString(valueCol);
					attributeValuesMap = new HashMap(1);
					attributeValuesMap.put("$ATTRIBUTEVALUE", new StringBuilder(attributeVal).append(units).toString());
				}
            }
        }
		catch (Exception ex) {
            ex.printStackTrace();
        }
		finally{   
            AMConnectionPool.closeStatement(rs);
        }
		return attributeValuesMap;
	}
		
	/**
	 * The list is built once and then shared; it is reloaded only while null or empty, so a failed
	 * query before the fixed ids are added leads to a retry on the next call, and callers must not
	 * modify the returned list.
	 */
	public static ArrayList<Integer> getAttrbIdsToCallAddEventWhenSameState () {
        if (attrbIdsToaddEventWhenSameState != null && attrbIdsToaddEventWhenSameState.size() > 0) {
            return attrbIdsToaddEventWhenSameState;
        }
        attrbIdsToaddEventWhenSameState = new ArrayList<Integer>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE='EventLogRuleMatched'");
            while (rs.next()) {
                int attrbId = rs.getInt(1);
                attrbIdsToaddEventWhenSameState.add(Integer.valueOf(attrbId));
            }
            // These fixed ids are always appended after the queried ones, with no duplicate check,
            // so the list may hold an id twice.
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(721));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(3790));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(2869));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(2842));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(73103));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(6016));
            attrbIdsToaddEventWhenSameState.add(Integer.valueOf(3163));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attrbIdsToaddEventWhenSameState;
    }
	
	/**
	 * All twelve entries are rewritten on every call, so the localized texts reflect the current
	 * getString result; an unknown or null code yields "".
	 */
	public static String getRealCondition(String condition) {
		if (conditionVsNumericRep == null) {
			conditionVsNumericRep = new HashMap();
		}

		conditionVsNumericRep.put("LT", "<");
		conditionVsNumericRep.put("CT", getString("am.fault.conditions.string.contains"));

		conditionVsNumericRep.put("GT", ">");
		conditionVsNumericRep.put("DC", getString("am.fault.conditions.string.doesnotcontain"));

		conditionVsNumericRep.put("EQ", "=");
		conditionVsNumericRep.put("QL", getString("am.fault.conditions.string.equalto"));

		conditionVsNumericRep.put("NE", "!=");
		conditionVsNumericRep.put("NQ", getString("am.fault.conditions.string.notequalto"));

		conditionVsNumericRep.put("LE", "<=");
		conditionVsNumericRep.put("SW", getString("am.fault.conditions.string.startswith"));

		conditionVsNumericRep.put("GE", ">=");
		conditionVsNumericRep.put("EW", getString("am.fault.conditions.string.endswith"));

		return conditionVsNumericRep.containsKey(condition)?(String)conditionVsNumericRep.get(condition):"";
	}
	
	public static void callMGroupProcessAllRules(String eventSource, long eventTime) {
        callMGroupProcessAllRules(eventSource, eventTime, false);
    }
	
    /**
     * Direct parents are taken from AM_PARENTCHILDMAPPER and processed, then dependent groups come
     * from the cache; parents read before a query failure are still processed.
     */
    private static void callMGroupProcessAllRules(String eventSource, long eventTime, boolean isAvailability) {
        ResultSet secondLevel = null;
        ArrayList<Integer> aListParentResourceId = new ArrayList<Integer>();
        try {
			String secondQuery = "SELECT RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE " +
            		"AM_PARENTCHILDMAPPER.CHILDID=" + AMSecurityUtil.parseLong(eventSource) + " AND " +
            		"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
            // On the admin server only parents with ids below EnterpriseUtil.RANGE are considered.
            if (EnterpriseUtil.isAdminServer()) {
                secondQuery = secondQuery + " AND " + "AM_ManagedObject.RESOURCEID < " + EnterpriseUtil.RANGE;
            }
            secondLevel = AMConnectionPool.executeQueryStmt(secondQuery);
            while (secondLevel.next()) {
            	aListParentResourceId.add(Integer.valueOf(secondLevel.getInt("RESOURCEID")));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(secondLevel);
        }
        AMLog.debug("FaultUtil.addEvent(): Source:" + eventSource + "\t\tSubGroup:" + aListParentResourceId);
        // Parent groups are not checked against the thread-local list; only dependent groups are.
        for (int i = 0; i < aListParentResourceId.size(); ++i) {
			String resId = String.valueOf(aListParentResourceId.get(i));
			// Customer and site ids are never passed to rule processing.
			if (!DBUtil.isCustId(resId) && !DBUtil.isSiteId(resId)) {
				new AMRCAnalyser()
						.processAllRules(aListParentResourceId.get(i).intValue(), eventTime, null, isAvailability);
			} else {
				AMLog.debug("preventing apply RCA for Customer/Site");
			}

        }
        ArrayList<Integer> aListMappedGroups = getDependentMonitorGroups(eventSource);
        AMLog.debug("FaultUtil.addEvent(): Source:" + eventSource + "\t\tDependentGroup:" + aListMappedGroups);
        if (aListMappedGroups != null && aListMappedGroups.size() > 0) {
            // This thread-local list outlives the call and is not cleared here; it stops a
            // dependent group being processed again on the same thread, and eventSource is added
            // first so it is never re-run as its own dependent.
            ArrayList<String> severityAffectedGrps = MyThreadLocal.getSeverityAffectedMGroupsList();
            if (severityAffectedGrps == null) {
                severityAffectedGrps = new ArrayList<String>();
				MyThreadLocal.setSeverityAffectedMGroupsList(severityAffectedGrps);
            }
            if (!severityAffectedGrps.contains(eventSource)) {
				severityAffectedGrps.add(eventSource);
			}
			for (int i = 0; i < aListMappedGroups.size(); ++i) {
				String resId = String.valueOf(aListMappedGroups.get(i));
				if (!DBUtil.isCustId(resId) && !DBUtil.isSiteId(resId)) {
					AMLog.debug("FaultUtil.addEvent():ThreadName::::" + Thread.currentThread().getName() + "    severityAffectedGrps::::" + severityAffectedGrps);
					if (!severityAffectedGrps.contains(resId)) {
						new AMRCAnalyser()
								.processAllRules(aListMappedGroups.get(i).intValue(), eventTime, null, isAvailability);
					}
				} else{
					AMLog.debug("preventing apply RCA for Customer/Site");
				}
			}
        }
    }

	private static ArrayList<Integer> getDependentMonitorGroups(String groupId) {
		// May return null when the group has no cached dependents; the caller checks for that.
		ArrayList<Integer> aListMappedGrps = AMCacheHandler.dependentMonitorGroupRulesCache.get(groupId);
        return aListMappedGrps;
    }
	
	/**
	 * Falls back to the application host name when the id does not parse, neither lookup finds a
	 * row, or a query fails.
	 */
	public static String getRemoteHostName(String resourceId) {
		   String hostName  = Constants.getAppHostName();
		   ResultSet hostNameset = null;
		   ResultSet rsFromMO = null;
		   Long resourceID = null;
			try {
				resourceID = AMSecurityUtil.parseLong(resourceId);
				String hostIpQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where HOSTID=ID and SCRIPTID="+resourceID;
				hostNameset  = AMConnectionPool.executeQueryStmt(hostIpQuery);
				if(hostNameset.next()){
					hostName = hostNameset.getString("HOSTNAME");
				}else{
					// Used only when no script host details row exists; the mapped host's managed
					// object name is taken instead.
					hostIpQuery = "select RESOURCENAME from AM_ManagedObject, AM_SCRIPTHOST_MAPPER where HOSTID = RESOURCEID and SCRIPTID="+resourceID;
					rsFromMO = AMConnectionPool.executeQueryStmt(hostIpQuery);
					if(rsFromMO.next()){
						hostName = rsFromMO.getString("RESOURCENAME");
					}else{
						AMLog.debug("FaultUtil:getRemoteHostName: HOSTNAME not found");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(hostNameset);
				AMConnectionPool.closeResultSet(rsFromMO);
			}
			return hostName;
	 }
	
	/**
	 * The two deletes are independent, so a failure in the first still lets the second run; the
	 * same id is used as both action id and profile id.
	 */
	public static void ticketActionCleanUp(String actionID) {
		String query = "";
		try {
			query = "DELETE FROM AM_EMAILACTION WHERE ID = " + AMSecurityUtil.parseLong(actionID);
	        AMConnectionPool cp = FaultUtil.cp;
	        AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("Ticket Action : Error occurred when deleting from AM_EMAILACTION table. Query: "+query
						+". Error message: "+ e.getMessage());
		}
		try {
			query = "DELETE FROM TicketProfileRequesterMapping WHERE PROFILEID = " + AMSecurityUtil.parseLong(actionID);
		    AMConnectionPool cp = FaultUtil.cp;
		    AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception sqlEx) {
			AMLog.debug("Ticket Action : Error occurred when deleting from TicketProfileRequesterMapping table. Query: "+query
						+". Error message: "+ sqlEx.getMessage());
		}
	}
	
	public static void repeatActions(int resourceId, int attributeId, int severity, int attributeType, String alarmMessage) throws Exception {
        repeatActions(resourceId, attributeId, severity, attributeType, alarmMessage,null);
    }
	
	public static void repeatActions(int resourceId, int attributeId, int severity, int attributeType, String alarmMessage,String valueforvalidation) throws Exception {
        repeatActions(resourceId, attributeId, severity, attributeType, alarmMessage,valueforvalidation,null);
    }
	public static void repeatActions(int resourceId, int attributeId, int severity, int attributeType, String alarmMessage,String valueforvalidation,Properties configData) throws Exception {
		
		// Attribute types 0, 3 and 7 repeat on severity 1 or 4, type 1 only on severity 1, and
		// each also requires its static flag.
		boolean repeatActionForOtherAttributes = (attributeType == 0 || attributeType == 3 || attributeType == 7) 
			&& (severity == 1 || severity == 4) && REPEAT_ACTIONS_FOR_ATTRIBUTES;
		boolean repeatActionForAvailability = attributeType == 1 && 
				severity == 1 && REPEAT_ACTIONS_FOR_AVAILABILITY;
		
		if (repeatActionForOtherAttributes || repeatActionForAvailability) {
			AMActionExecuter.executeAction(resourceId, attributeId, severity, alarmMessage, -1L, null,-1, false,valueforvalidation,configData);
		}
    }
	
	 /**
	  * Per-action failures are logged and the loop moves on; actions the user may not delete have
	  * their names added to the caller's actionNameList.
	  */
	 public static HashMap<String,Object> deleteActions(List<String> actionNameList, String[] actionIds, int auditId, String auditMessage,int remoteUserId,boolean fromAdminServer) {
		    StringBuilder actionids = new StringBuilder();
		    String[] appNames = new String[actionIds.length];
		    HashMap<Long,String> actionIdDetails = new HashMap<>();
		    HashMap<String,Object> actionDetails = new HashMap<>();
		    try {
		        String name = "";
		        long actionId = 0;
				actionIdDetails = getActionIdDetails(actionIds);
		        for (int i = 0; i < actionIds.length; i++) {
		            try {
		                actionId = Long.parseLong(actionIds[i]);
		                // ids in this range belong to actions created from the admin server
						boolean isActionCreatedFromAdminServer = actionId >= 10000 && actionId < 10000000;
		                // Operator precedence makes fromAdminServer alone sufficient; otherwise
		                // the id must be non-null, owned by the delegated user, and not an
		                // admin-server id on a managed server.
		                boolean isUserAllowToDeleteAction = fromAdminServer || actionIds[i] != null && DelegatedUserRoleUtil.isOwnedByDelegatedUser((int)actionId, remoteUserId, 2) && !(EnterpriseUtil.isManagedServer && isActionCreatedFromAdminServer);
		                // The name is null when the id has no entry in the details map.
		                name =  (actionIdDetails.get(actionId));
		                if (isUserAllowToDeleteAction) {
		                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(actionIds[i]),2);
		                    DBUtil.deleteActionFromActionTimeMapper(actionIds[i]);
		                    // Audit id 228 skips the generic delete and removes the MBean
		                    // operation action instead.
		                    if (auditId != 228) {
		                        deleteAction(actionIds[i]);
		                    }
		                    switch(auditId) {
		                        case 148: {
									AMConnectionPool.executeUpdateStmt("DELETE FROM " + "AM_ACTIONHOST_MAPPER" + " WHERE " + "ACTIONID" + " = " + actionId);
		 
		                            AMMailAction.deleteNotificationActions(actionId);
		                            break;
		                        }
		                        case 226: {
		                            // Ids collect with a trailing comma, as in "12,15,".
		                            actionids.append(actionIds[i]).append(",");
		                            break;
		                        }
		                        case 228: {
		                            deleteMBeanOperationAction(actionIds[i]);
		                            break;
		                        }
		                        case 229: {
		                        	// appNames is filled only for audit id 229; other indexes stay
		                        	// null.
		                        	appNames[i] = name;
		                            AMConnectionPool.executeUpdateStmt("DELETE FROM " + "AM_SDESK_TICKET_DETAILS" + " WHERE " + "ID" + " = " + actionId);
		                            break;
		                        }
		                    }
		                    AuditUtil auditUtil = new AuditUtil();
		                    if (fromAdminServer) {
		                        auditUtil.addChangestoAudit(auditId, Long.parseLong(actionIds[i]), auditMessage, new String[] { name, actionIds[i], FormatUtil.getString("am.callfrom.admin.server") }, System.currentTimeMillis());
		                    }
		                    else {
		                        auditUtil.addChangestoAudit(auditId, Long.parseLong(actionIds[i]), auditMessage, new String[] { name, actionIds[i], "" }, System.currentTimeMillis());
		                    }
		                }
		                else {
		                    actionNameList.add(name);
		                }
		            }
		            catch (Exception e) {
		                AMLog.debug("ActionsUtil :: deleteActions() | Error occurred while deleting the action " + name + " with action id : " + actionId + " Error message is : " + e.getMessage());
		                e.printStackTrace();
		            }
		        }
		        actionDetails.put("actionNameList",actionNameList);
		        actionDetails.put("actionids",actionids);
		        actionDetails.put("appNames",appNames);
		    }
		    catch (Exception e) {
		        AMLog.debug("ActionUtil :: deleteAction() | Error occurred in this method. Error message is : " + e.getMessage());
		        e.printStackTrace();
		    }
		    return actionDetails;
		}
	 
	 /**
	  * Returns null when the lookup throws.
	  */
	 public static Properties getHostAndIp(String resourcetype, String resourceName,String resourceId)  {
			Properties hostAndIp = null;
			try {
				hostAndIp = getHostNameAndIp(resourcetype, resourceName, resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hostAndIp;
		}
 }
