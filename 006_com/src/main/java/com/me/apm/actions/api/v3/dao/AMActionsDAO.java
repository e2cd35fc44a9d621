/*
 * Data access for alert actions: it writes and updates action profile rows and email-action rows,
 * keeps each action's business-hour rule, and reads the audit of executed actions for listing,
 * export and filter choices. Every method takes its statement or result set from AMConnectionPool
 * and closes it in a finally block, turning failures into DaoException, ActionException or
 * IllegalStateException. For the audit list, frameQuery builds the SQL and
 * getTriggeredActionDetails binds values in the same order as the placeholders it emits, then
 * passes the rows to the row-mapping overload. An email action needs a row in AM_EMAILACTION and a
 * matching AM_ACTIONPROFILE row of type 1.
 */
package com.me.apm.actions.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.DaoException;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.actions.api.v3.model.AMActionAuditRequestDTO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.AMEmailActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AMActionsDAO {
	
	/**
	 * Tags each queued query parameter so the binding loop in getTriggeredActionDetails picks the
	 * matching PreparedStatement setter.
	 */
	public enum DataType{
		STRING,INT,BOOLEAN,LONG
	}
	
    /**
     * Writes the email-specific row first, then the shared profile row under the same id. Any
     * failure, including one raised by the profile insert, is printed, logged at debug level and
     * rethrown as a plain DaoException that carries neither the cause nor the action id.
     */
    public void insertEmailActionDataIntoDB(long id, String displayName, String fromAddress, String toAddress, String subject, String message, String smtpServer, long smtpPort, int mailFormat , int appendMessage) throws DaoException {

        String query = "INSERT INTO AM_EMAILACTION(ID, FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, SMTPSERVER, SMTPPORT, MAILFORMAT, APPENDMESSAGE) VALUES (?,?,?,?,?,?,?,?,?)";

        PreparedStatement ps = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            ps.setString(2, fromAddress);
            ps.setString(3, toAddress);
            ps.setString(4, subject);
            ps.setString(5, message);
            ps.setString(6, smtpServer);
            ps.setLong(7, smtpPort);
            ps.setLong(8, mailFormat);
            ps.setInt(9,appendMessage);
            AMConnectionPool.executeUpdateStmt(ps);
            // Type 1 marks the profile as an email action; getEmailActionsList only lists profiles
            // of that type.
            insertIntoActionProfileTable(id, displayName, 1);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occurred while adding new action!!." + e.getMessage());
            throw new DaoException("DaoException");
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Copies id, display name and type from the DTO into the positional overload below.
     */
    public void insertIntoActionProfileTable(AMActionDTO actionDetails) throws ActionException {
        insertIntoActionProfileTable(actionDetails.getActionId(), actionDetails.getDisplayName(), actionDetails.getType());
    }

    /**
     * Adds one profile row. Any failure becomes ActionException with
     * ACTION_PROFILE_INSERT_DB_ERROR, and the action id is attached as info.
     */
    public void insertIntoActionProfileTable(long id, String name, long type) throws ActionException {
        String query = "INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES(?,?,?)";

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            ps.setString(2, name);
            ps.setLong(3, type);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR
                                          .setInfo("Action ID:", id), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Renames or retypes an existing profile. Returns false when no row has the DTO's id and true
     * otherwise. Database errors become ActionException with ACTION_PROFILE_UPDATE_DB_ERROR.
     */
    public boolean updateActionProfileTable(AMActionDTO actionDetails) throws ActionException {

        String query = "UPDATE AM_ACTIONPROFILE SET NAME=?, TYPE = ? WHERE ID = ?";

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, actionDetails.getDisplayName());
            ps.setInt(2, actionDetails.getType());
            ps.setLong(3, actionDetails.getActionId());
            // An update count of zero means no profile with this id exists, so the caller gets
            // false instead of an exception.
            if (AMConnectionPool.executeUpdateStmt(ps) == 0) {
                return false;
            }
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR
                                          .setInfo("Action ID:", actionDetails.getActionId()), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Lists email actions as DTOs holding id, name and recipient list, taken from a join of
     * profile and email rows on id with profile type 1. The query is run as an unprepared
     * statement, so each extra condition is appended as text. A failure becomes
     * DaoException("DAO_EXCEPTION").
     */
    public List<AMActionDTO> getEmailActionsList(APMUser user) throws DaoException {
        String userName = user.getName();
        long userID = user.getUserID();
        ResultSet rs = null;
        Vector<String> actionIdList = new Vector<>();

        String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
        boolean isDelegatedAdmin = DBUtil.isDelegatedAdmin(userName);

        List<AMActionDTO> actionsList = new ArrayList<AMActionDTO>();

        // A delegated admin only sees a subset of actions. The global setting
        // allowDAdminViewAllActions chooses between the actions the user has view permission on
        // and those the user owns.
        if(isDelegatedAdmin) {
            // Resource ids this user holds privileges on; they drive the attribute-action mapper
            // lookup below.
            Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
                actionIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm((int) userID, 2);
            } else {
                actionIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser((int) userID, 2);
            }

            // This query fragment stops after "not in " on purpose. It is handed to
            // getCompleteConfigIds together with the current id list, and that call's result
            // replaces actionIdList.
            String qry = "select ACTIONID from AM_ATTRIBUTEACTIONMAPPER where " + DBUtil.getCondition("AM_ATTRIBUTEACTIONMAPPER.ID", resIds) + " and AM_ATTRIBUTEACTIONMAPPER.ACTIONID not in ";
            actionIdList = DelegatedUserRoleUtil.getCompleteConfigIds(qry, actionIdList);

            // Restricts the join to the final id list, expressed through DBUtil.getCondition.
            query += " and " + DBUtil.getCondition("AM_EMAILACTION.ID", actionIdList);

        }

        if (EnterpriseUtil.isAdminServer()) {
            // On the admin server, the profile named ADMINEMAIL is left out of the list.
            query += " and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
        }

        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();
                emailActionDTO.setActionId(rs.getLong(1));
                emailActionDTO.setDisplayName(rs.getString(2));
                emailActionDTO.setToAddress(rs.getString(3));
                actionsList.add(emailActionDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occurred while fetching Email actions list..." + e.getMessage());
            throw new DaoException("DAO_EXCEPTION");
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return actionsList;
    }

    /**
     * Loads a profile's name and type by id. When no row matches, a managed server returns null
     * for an id that isEnterpriseUtil reports as running in admin; every other miss throws
     * INVALID_ACTION_ID.
     */
    public AMActionDTO getActionProfileDetails(Long actionID) throws ActionException {
        AMActionDTO actionProfile = new AMActionDTO();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT NAME, TYPE FROM AM_ACTIONPROFILE WHERE ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                actionProfile.setActionId(actionID);
                actionProfile.setDisplayName(rs.getString("NAME"));
                actionProfile.setType(rs.getInt("TYPE"));
            }
            else {
                if(EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(actionID)) && EnterpriseUtil.isManagedServer()){
                    return null;
                }
                // This throw sits inside the try, so the catch below wraps it again with the same
                // error code; callers still see INVALID_ACTION_ID.
                throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID));
            }
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID
                                          .setInfo("Action ID:", actionID), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionProfile;
    }

    /**
     * Returns the business-hour mapping for an action, or null when the action has none. Only the
     * first matching row is read.
     */
    public ActionBHConfig getBusinessHourConfigForAction(long actionID) throws ActionException {
        ActionBHConfig bhConfig = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID = ?");
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                bhConfig = new ActionBHConfig();
                bhConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
                bhConfig.setExecuteWhen(rs.getInt("TYPE"));
            }
        } catch (Exception e) {
            // bhConfig is still null here if the failure happened before a row was read, so the
            // info shows "null".
            throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR
                                      .setInfo("Action ID:", actionID)
                                      .setInfo("BHConfig:", String.valueOf(bhConfig))
                                      , e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return bhConfig;
    }

    /**
     * Stores an action's business-hour rule. A null business-hour id is written as -1.
     */
    public void insertBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
            ps.setLong(1, actionID);
            ps.setLong(2, bhConfig.getBusinessHourId() == null ? -1 : bhConfig.getBusinessHourId());
            // "duringBH" is stored as TYPE 1 and any other value as 0. Because equals is called on
            // the literal, a null executeWhen also gives 0.
            ps.setInt(3, "duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_INSERT_DB_ERROR
                   .setInfo("Action ID:", actionID)
                   .setInfo("BHConfig:", bhConfig.toString())
                   , e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Rewrites the business-hour id and type for an action, using the same -1 and 1/0 encoding as
     * the insert. A missing row is not reported, because the update count is ignored.
     */
    public void updateBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?");
            ps.setLong(1, bhConfig.getBusinessHourId() == null ? -1 : bhConfig.getBusinessHourId());
            ps.setInt(2, "duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0);
            ps.setLong(3, actionID);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_UPDATE_DB_ERROR
                   .setInfo("Action ID:", actionID)
                   .setInfo("BHConfig:", bhConfig.toString())
                   , e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Removes the action's business-hour mapping; deleting when no row exists is not an error.
     */
    public void deleteBusinessHourConfigForAction(long actionID) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
            ps.setLong(1, actionID);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_DELETE_DB_ERROR
                                      .setInfo("Action ID:", actionID), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Runs the filtered, paged audit query for one action type. The values queued in paramList
     * must follow the order of the placeholders in frameQuery: join window, WHERE window,
     * to-addresses, then from-addresses. Resource types are bound inside frameQuery, and
     * severities and attribute types are inlined as literals. Any failure is wrapped in
     * IllegalStateException.
     */
    public List<AMActionDTO> getTriggeredActionDetails(AMActionAuditRequestDTO filterParams) {
    	List<AMActionDTO> actionsList = new ArrayList<>();
		// A null filter or a negative action type is rejected before any SQL is built.
		if (filterParams == null || filterParams.getActionType() < 0) {
		    throw new IllegalArgumentException("Filter parameters or action type cannot be null");
		}

		// The action type chooses the per-type execution table that is joined against the audit
		// table.
		String tableName = ActionsConstants.ActionTable.getActionTableName(filterParams.getActionType());
		String query = frameQuery(filterParams, tableName);
		PreparedStatement ps = null;
		List<QueryParam> paramList = new LinkedList<>();

		ResultSet rs = null;

		Long startTime = 0L;
		Long endTime = 0L;
		
		String severity = filterParams.getSeverity();

		// An explicit window is used only when both ends are given. Otherwise the duration is
		// turned into a window; for example, LAST_1_HOUR at 10:00 gives 09:00 to 10:00 in epoch
		// milliseconds.
		if (filterParams.getStartTime() != null && filterParams.getEndTime() != null) {
		    startTime = filterParams.getStartTime();
		    endTime = filterParams.getEndTime();
		} else {
		    long[] timeRange = getTimeRangeInMillis(filterParams.getDuration());
		    startTime = timeRange[0];
		    endTime = timeRange[1];
		}
		
		// Time range for the join condition
	    paramList.add(new QueryParam(DataType.LONG, startTime));
	    paramList.add(new QueryParam(DataType.LONG, endTime));

	    // Time range for the WHERE clause
	    paramList.add(new QueryParam(DataType.LONG, startTime));
	    // The same window is bound a second time because frameQuery places BETWEEN ? AND ? both in
	    // the join and in the WHERE clause.
	    paramList.add(new QueryParam(DataType.LONG, endTime));

	    // To address parameters
	    if(filterParams.getToAddress() != null && !filterParams.getToAddress().isEmpty()) {
	        // The string is split on commas and each value is bound untrimmed. frameQuery splits
	        // the same string the same way, so the number of values equals the number of
	        // placeholders.
	        List<String> toAddressList = new ArrayList<>(Arrays.asList(filterParams.getToAddress().split(",")));
	        for (int i = 0; i < toAddressList.size(); i++) {
	            paramList.add(new QueryParam(DataType.STRING, toAddressList.get(i)));
	        }
	    }
	    
	    if(filterParams.getFromAddress()!= null && !filterParams.getFromAddress().isEmpty()) {
	        // From-addresses follow all to-addresses, matching the order of the IN lists that
	        // frameQuery emits.
	        List<String> fromAddressList = new ArrayList<>(Arrays.asList(filterParams.getFromAddress().split(",")));
	        for (int i = 0; i < fromAddressList.size(); i++) {
	            paramList.add(new QueryParam(DataType.STRING, fromAddressList.get(i)));
	        }
	    }
		
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			
			  // Set parameters
	         for (int i = 0; i < paramList.size(); i++) {
	             // The parameter index is the list position plus one, so the list order is the
	             // placeholder order.
	             QueryParam queryParam = paramList.get(i);
	             int index = i + 1; // PreparedStatement indices are 1-based

	             switch (queryParam.type) {
	                 case STRING:
	                     ps.setString(index, (String) queryParam.value);
	                     break;
	                 case INT:
	                     ps.setInt(index, (Integer) queryParam.value);
	                     break;
	                 case LONG:
	                     // The value must be a boxed value of the tagged type, or the cast throws
	                     // ClassCastException.
	                     ps.setLong(index, (Long) queryParam.value);
	                     break;
	                 case BOOLEAN:
	                     ps.setBoolean(index, (Boolean) queryParam.value);
	                     break;
	                 default:
	                     throw new SQLException("Unsupported data type: " + queryParam.type);
	             }
	         }

			rs = AMConnectionPool.executeQuery(ps);
			// The mapper receives the raw severity filter and applies it to each row as a text
			// match as well.
			actionsList = getTriggeredActionDetails(rs, tableName, actionsList,severity);
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
			throw new IllegalStateException("Exception occurred while fetching triggered action details", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return actionsList;
    }
    
    /**
	 * Frames the SQL query
	 */
	private String frameQuery(AMActionAuditRequestDTO params, String tableName) {

		// The audit table A is joined to the per-type execution table AT on MAPPINGID. The time
		// window is repeated in the join and in the WHERE clause, and getTriggeredActionDetails
		// binds it twice for that reason.
		StringBuilder sql = new StringBuilder("SELECT * FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");
		sql.append(tableName).append(" AT ON A.MAPPINGID = AT.MAPPINGID ").append(" and AT.EXECUTIONTIME BETWEEN ? AND ? ");

		sql.append("WHERE AT.EXECUTIONTIME BETWEEN ? AND ? ");

		// Several action types can share the type-1 table. Type 1 keeps only ACTIONTYPE 1, and any
		// other type that maps to the same table keeps every row except ACTIONTYPE 1.
		if (params.getActionType() == 1) {
			sql.append(" AND AT.ACTIONTYPE = ").append(1).append(" ");
		} else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1)) && params.getActionType() != 1) {
			sql.append(" AND AT.ACTIONTYPE != ").append(1).append(" ");
		}
		
		// Attribute type condition
		if (params.getAttributeType() != null) {

			// Tokens are collected into a set, so duplicates count once. Three or more distinct
			// tokens add no attribute condition at all.
			Set<String> attributeTypes = new HashSet<>(Arrays.asList(params.getAttributeType().split(",")));

			if (attributeTypes.size() < 3) {
				// OTHERS excludes whichever named attributes were not chosen. For example,
				// {OTHERS, HEALTH} gives NOT IN ('Availability'), and {OTHERS} alone gives NOT IN
				// ('Availability','Health').
				if (attributeTypes.contains("OTHERS")) {
					sql.append("AND ");
					sql.append("A.ATTRIBUTENAME NOT IN (");

					if (attributeTypes.contains("HEALTH")) {
						sql.append("'Availability'");
					} else if (attributeTypes.contains("AVAILABILITY")) {
						sql.append("'Health'");
					} else {
						sql.append("'Availability'").append(",").append("'Health'");
					}
					sql.append(") ");
				} else {
	
					sql.append("AND ");
					sql.append("A.ATTRIBUTENAME IN (");
					int i = 0;
					for (String type : attributeTypes) {
						// Any token other than HEALTH becomes 'Availability'. The order inside the
						// IN list follows HashSet iteration.
						sql.append(i > 0 ? "," : "").append(type.equals("HEALTH") ? "'Health'" : "'Availability'");
						i++;
					}
					sql.append(") ");
				}
			}
		}
		

		// To Address condition
		if (params.getToAddress() != null && !params.getToAddress().isEmpty()) {
			sql.append("AND ");
			// One placeholder is emitted per comma-separated value; the caller binds the same
			// split values in the same order.
			sql.append("AT.TOADDRESS in ( ");
			
			List<String> toAddressList = new ArrayList<>(Arrays.asList(params.getToAddress().split(",")));
			for (int i = 0; i < toAddressList.size(); i++) {
			    sql.append(i > 0 ? "," : "").append(" ? ");
			}
			
			sql.append(" ) ");
		}
		
		//From Address Condition
		if (params.getFromAddress() != null && !params.getFromAddress().isEmpty()) {
			sql.append("AND ");
			// The from-address placeholders come after the to-address ones, matching the binding
			// order in getTriggeredActionDetails.
			sql.append("AT.FROMADDRESS in ( ");
			
			List<String> fromAddressList = new ArrayList<>(Arrays.asList(params.getFromAddress()
            .split(",")));
			for (int i = 0; i < fromAddressList.size(); i++) {
				sql.append(i > 0 ? "," : "").append(" ? ");
			}
			
			sql.append(" ) ");
		}

		// Resource type condition
		
			if (params.getResourceType() != null && !params.getResourceType().isEmpty()) {
				// Resource-type codes are first translated to display names, each trimmed and
				// bound. Each name then becomes a pair of LIKE tests on RESOURCETYPE and
				// MONITORRESOURCETYPE, ORed together and wrapped in parentheses.
				sql.append("AND ( ");

				// Split and process resource types
				List<String> resourceTypeList = new ArrayList<>(Arrays.asList(params.getResourceType().split(",")));

				// Build query to fetch display names
				StringBuilder queryResourceType = new StringBuilder();
				queryResourceType.append("SELECT DISPLAYNAME FROM AM_ManagedResourceType WHERE RESOURCETYPE IN ( ");
				for (int i = 0; i < resourceTypeList.size(); i++) {
					queryResourceType.append(i > 0 ? "," : "").append(" ? ");
				}
				queryResourceType.append(" )");
				
				ResultSet rs = null;
				PreparedStatement ps = null;
				// Fetch display names from database
				try {
					
					ps = AMConnectionPool.getPreparedStatement(queryResourceType.toString());
					
					for (int i = 0; i < resourceTypeList.size(); i++) {
						ps.setString(i + 1, resourceTypeList.get(i).trim());
					}
					
					rs = AMConnectionPool.executeQuery(ps);
					// The list is cleared only after the lookup succeeds. If the lookup throws
					// earlier, the raw tokens are kept and used for the LIKE tests, and the error
					// is only logged.
					resourceTypeList.clear(); // Clear old values
					while (rs.next()) {
						String resourceType = rs.getString("DISPLAYNAME");
						if (resourceType != null && !resourceType.isEmpty()) {
							resourceTypeList.add(resourceType);
						}
					}
				} catch (Exception e) {
					AMLog.debug("Exception occurred while fetching resource type: " + e.getMessage());
				} finally {
					AMConnectionPool.closeResultSet(rs);
					AMConnectionPool.closePreparedStatement(ps);
				}

				// Build like conditions for resource types
				StringBuilder likeConditions = new StringBuilder();
				for (int i = 0; i < resourceTypeList.size(); i++) {
					String type = resourceTypeList.get(i).trim();
					if (i > 0) {
						likeConditions.append(" OR ");
					}
					// Names are inlined into the LIKE patterns after passing through
					// AMSecurityUtil.matchTableNamePattern, not bound as parameters.
					likeConditions.append("A.RESOURCETYPE LIKE '%").append(AMSecurityUtil.matchTableNamePattern(type)).append("%'")
							.append(" OR A.MONITORRESOURCETYPE LIKE '%").append(AMSecurityUtil.matchTableNamePattern(type)).append("%'");
				}

				// Append like conditions to SQL
				if (likeConditions.length() == 0) {
					// With no display names, "1 = 0" makes the group false, so no row matches and
					// the SQL does not end up with an empty "AND ( )".
					likeConditions.append("1 = 0");
				}
				sql.append(likeConditions).append(" ) ");
			}
		
		// Severity condition

		String severity = params.getSeverity();
		// Severity names are turned into numeric codes and inlined; a null severity or "ALL" adds
		// no condition.
		if (severity != null && !"ALL".equalsIgnoreCase(severity)) {
			int[] severities = getSeverityArray(severity);
			sql.append(" AND SEVERITY IN (");
			for (int i = 0; i < severities.length; i++) {
				if (i > 0) {
					sql.append(",");
				}
				sql.append(severities[i]);
			}
			sql.append(") ");
		}
		
		// Sorting logic
		String sortByType = params.getSortByType().equalsIgnoreCase("ASC") ? "ASC " : "DESC ";
		if (params.getSortByColumn() != null) {
			String sortBy = params.getSortByColumn();
			if(sortBy.equals("DISPLAYNAME")) {
				sql.append(" ORDER BY UPPER(DISPLAYNAME) ");
			}else if(sortBy.equalsIgnoreCase("EXECUTIONTIME")){
		        sql.append(" ORDER BY A.EXECUTIONTIME ");
		    }else if(sortBy.equalsIgnoreCase("RESOURCETYPE")) {
				sql.append(" ORDER BY RESOURCETYPE ");
			} else if (sortBy.equalsIgnoreCase("MONITORRESOURCETYPE")) {
				sql.append(" ORDER BY MONITORRESOURCETYPE ");
			} else if (sortBy.equalsIgnoreCase("STATUS")) {
				sql.append(" ORDER BY STATUS ");
			}  else if(sortBy.equals("MONITORDISPLAYNAME")){
				sql.append(" ORDER BY UPPER(MONITORDISPLAYNAME) ");
			}else {
				// An unrecognised column sorts by SEVERITY in the chosen direction, then
				// ATTRIBUTETYPE. The direction appended next applies to that last column.
				sql.append("ORDER BY SEVERITY ").append(sortByType).append(", ATTRIBUTETYPE ");
			}
			sql.append(sortByType);
		}

		// Pagination
		if(DBQueryUtil.isPgsql()) {
		    sql.append(" LIMIT 1000 OFFSET ").append(params.getOffset());
		}
		else {
		    sql.append("OFFSET ").append(params.getOffset()).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY");
		}
		return sql.toString();
	}

    /**
     * Pairs a value with the DataType that tells the binding loop which setter and cast to use.
     */
    static class QueryParam {
    	DataType type;

        Object value;
         QueryParam(DataType type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
    
    /**
     * Returns {start, end} in epoch milliseconds, computed in the system default time zone.
     * Relative periods end now. For example, LAST_3_HOURS at 10:15 gives 07:15 to 10:15.
     */
    public static long[] getTimeRangeInMillis(String duration) {
        long[] timeRange = new long[2]; // Array to store start and end time

        // Get current date and time in system default zone
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime start;

        // Determine start time based on duration
        TimePeriod period = TimePeriod.getTimePeriod(duration);
        switch (period) {
            case LAST_30_MINUTES:
                start = end.minusMinutes(30);
                break;
            case LAST_1_HOUR:
                start = end.minusHours(1);
                break;
            case LAST_3_HOURS:
                start = end.minusHours(3);
                break;
            case LAST_6_HOURS:
                start = end.minusHours(6);
                break;
            case LAST_12_HOURS:
                start = end.minusHours(12);
                break;
            case LAST_24_HOURS:
                start = end.minusHours(24);
                break;
            case TODAY:
                // TODAY runs from local midnight up to now.
                start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case YESTERDAY:
                start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN);
                // YESTERDAY is the whole previous day, so the end moves back from now to today's
                // midnight.
                end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN); // Start of today
                break;
            case LAST_7_DAYS:
                start = end.minusDays(7);
                break;
            case LAST_30_DAYS:
                start = end.minusDays(30);
                break;
            default:
                // Any period without a case here is rejected.
                throw new IllegalArgumentException("Invalid duration: " + duration);
        }

        // Convert to epoch milliseconds using default time zone
        timeRange[0] = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Both ends are converted with the same zone, so the span stays as computed above.
        timeRange[1] = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return timeRange;
    }
    
    /**
     * Turns a comma list of severity names into numeric codes, trimming each token. UP maps to
     * clear, DOWN to critical, and other names pass unchanged to SeverityInfo. For example, "UP,
     * warning" gives the codes of clear and warning. A null input gives an empty array.
     */
    public static int[] getSeverityArray(String severity) {
		if (severity != null) {
			String[] severities = severity.split(",");
			int[] severityValueArray = new int[severities.length];
			for (int i = 0; i < severities.length; i++) {
				String singleSeverity = severities[i].trim(); // Remove any leading or trailing whitespace
				if(singleSeverity.equalsIgnoreCase("UP")) {
					singleSeverity = "clear";
				} else if(singleSeverity.equalsIgnoreCase("DOWN")) {
					singleSeverity= "critical";
				}
				severityValueArray[i] = SeverityInfo.getInstance().getValue(singleSeverity);
			}
			return severityValueArray;
		}
		return new int[0];
	}
    
    /**
     * Appends one DTO per row to the given list and returns that same list. Only
     * AM_EMAIL_ACTION_EXECUTION rows are mapped; for any other table the list comes back unchanged
     * and a log line is written.
     */
    public List<AMActionDTO> getTriggeredActionDetails(ResultSet rs, String tableName, List<AMActionDTO> actionsList,String filterSeverity)
			throws ActionException, SQLException {
    	
    	switch(tableName) {
    	case "AM_EMAIL_ACTION_EXECUTION" :
    		while(rs.next()) {
    			String attributeName = rs.getString("ATTRIBUTENAME");
    			String severity = SeverityInfo.getInstance().getName(rs.getInt("SEVERITY"));
    			// For the Availability attribute, clear and critical are shown as UP and DOWN, the
    			// same words getSeverityArray accepts.
    			if(attributeName.equalsIgnoreCase("Availability") && severity.equalsIgnoreCase("clear")) {
    				severity = "UP";
    			} else if(attributeName.equalsIgnoreCase("Availability") && severity.equalsIgnoreCase("critical")) {
    				severity = "DOWN";
    			}
    			
    			// The row is kept when its severity word appears anywhere in the lowercased filter
    			// string. For example, filter "UP,critical" keeps UP and critical rows and drops
    			// warning rows.
    			if(filterSeverity != null && !filterSeverity.equalsIgnoreCase("ALL") && !filterSeverity.toLowerCase().contains(severity.toLowerCase())){
     				continue;
    			}
    			
    			AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();	
    			
    			// The resource id is appended in brackets, for example "Web [123]".
    			String displayName = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
			    // Create a new string for the monitor display name with its resource ID
			    String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
			    // A MONITORRESOURCEID of -1 leaves the monitor name without a bracketed id.
			    if (rs.getLong("MONITORRESOURCEID") != -1) {
			        monitorDisplayName = rs.getString("MONITORDISPLAYNAME") + " [" + rs.getLong("MONITORRESOURCEID") + "]";
			    }
    			
	    		String statusMessage = rs.getString("STATUSMESSAGE");
	    		if( statusMessage == null || statusMessage.isEmpty())
	    		{
	    		    // An empty or null status message is shown as " - ".
	    		    statusMessage = " - ";
	    		}
		    		
		    	String actionName = rs.getString("ACTIONNAME") + " [" + rs.getString("ACTIONID") + "]";
	    		String actMessage = rs.getString("MESSAGE");
	    		if (actMessage == null) {
	    			actMessage = "";
	    		}
	    		// Text before the "Additional information" marker is kept as is. The marker and
	    		// everything after it are HTML-encoded.
	    		int index = actMessage.indexOf("Additional information");
	    		StringBuilder message = new StringBuilder();
	    		if(index != -1) {
	    			String firstMessage = actMessage.substring(0, index);
	    			String secondMessage = actMessage.substring(index);
	    			
	    			message.append(firstMessage);
	    			message.append(AMSecurityUtil.encodeHTML(secondMessage));
	    			
	    		} else {
	    			message.append(actMessage);
	    		}
	    		// Leading whitespace and asterisks are stripped, so "  ** text" becomes "text".
	    		String mess = message.toString().replaceFirst("^\\s*\\*+\\s*", "");   // regex to remove the * from starting of stack message

				emailActionDTO.setType(rs.getInt("ACTIONTYPE"));
				emailActionDTO.setActionId(rs.getLong("ACTIONID"));
				emailActionDTO.setActionName(actionName);
				emailActionDTO.setToAddress(rs.getString("TOADDRESS"));
				emailActionDTO.setFromAddress(rs.getString("FROMADDRESS"));
				emailActionDTO.setMessage(mess);
				emailActionDTO.setStatus(rs.getBoolean("STATUS"));
				emailActionDTO.setStatusMessage(statusMessage);
				emailActionDTO.setResourceId(rs.getLong("RESOURCEID"));
				emailActionDTO.setDisplayName(displayName);
				emailActionDTO.setResourceName(rs.getString("RESOURCENAME"));
				emailActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
				emailActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
				emailActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
				emailActionDTO.setMonitorDisplayName(monitorDisplayName);
				emailActionDTO.setResourcePath(rs.getString("RESOURCEPATH"));
				emailActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
				emailActionDTO.setAttributeName(attributeName);
				emailActionDTO.setSeverity(severity);
				emailActionDTO.setExecutionTime(rs.getLong("EXECUTIONTIME"));
				
				actionsList.add(emailActionDTO);
    		}
    		break;
    	default:
    		AMLog.logActionInfo("No matching module found for triggered action details.");
    		break;
    	}
		return actionsList;

	}
    
    /**
     * To get the triggered action details for export
     */
    public List<HashMap<String, String>> getExportData(int type) {
    	// Builds export rows for every execution of one action type, with no time, filter or
    	// paging limits. Each row is a map keyed by the names getColumns returns. Unlike the list
    	// view, the message marker text is localised and leading asterisks are kept. Any failure
    	// is wrapped in IllegalStateException.
    	List<HashMap<String, String>> actionsList = new ArrayList<>();
		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		StringBuilder sql = new StringBuilder("SELECT * FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");
	    sql.append(tableName).append(" AT ON A.MAPPINGID = AT.MAPPINGID");	    
		
		// Uses the same ACTIONTYPE split for the shared type-1 table as frameQuery.
		if(type == 1) {
			sql.append(" WHERE AT.ACTIONTYPE = ").append(1);
		}else  if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1)) && type != 1) {
			sql.append(" WHERE AT.ACTIONTYPE != ").append(1);
		}
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(sql.toString());
			while (rs.next()) {
				HashMap<String, String> actionDetails = new HashMap<>();
				String displayName = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
			    // Create a new string for the monitor display name with its resource ID
			    String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
			    if (rs.getLong("MONITORRESOURCEID") != -1) {
			        monitorDisplayName = rs.getString("MONITORDISPLAYNAME") + " [" + rs.getLong("MONITORRESOURCEID") + "]";
			    }
			    
			    String statusMessage = rs.getString("STATUSMESSAGE");
	    		if( statusMessage == null || statusMessage.isEmpty())
	    		{
	    		    statusMessage = " - ";
	    		}
		    		
		    	String actionName = rs.getString("ACTIONNAME") + " [" + rs.getString("ACTIONID") + "]";
		    	
		    	
		    	String attributeName = rs.getString("ATTRIBUTENAME");
    			String severity = SeverityInfo.getInstance().getName(rs.getInt("SEVERITY"));
    			
    			// Availability severities are relabelled UP and DOWN here too.
    			if(attributeName.equalsIgnoreCase("Availability") && severity.equalsIgnoreCase("clear")) {
    				severity = "UP";
    			} else if(attributeName.equalsIgnoreCase("Availability") && severity.equalsIgnoreCase("critical")) {
    				severity = "DOWN";
    			}
		    	
		    	String actMessage = rs.getString("MESSAGE");
		    	if (actMessage == null) {
		    		actMessage = "";
		    	}
	    		// The marker is looked up from a resource string instead of the literal used in
	    		// the list view.
	    		int index = actMessage.indexOf(FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
	    		StringBuilder message = new StringBuilder();
	    		if(index != -1) {
	    			String firstMessage = actMessage.substring(0, index);
	    			String secondMessage = actMessage.substring(index);
	    			
	    			message.append(firstMessage);
	    			message.append(AMSecurityUtil.encodeHTML(secondMessage));
	    			
	    		} else {
	    			message.append(actMessage);
	    		}
	    		
	    		/**
			     * Format the execution time with the configured date pattern in the system time zone
			     */
			    String executionTime = String.valueOf(rs.getLong("EXECUTIONTIME"));
			    // The execution time is printed with the configured custom date pattern in the
			    // system time zone; the formatter is rebuilt for each row.
			    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(FormatUtil.getString("am.webclient.globalsettings.customdate")).withZone(ZoneId.systemDefault());
			    executionTime = formatter.format(Instant.ofEpochMilli(Long.parseLong(executionTime)));

				actionDetails.put("DISPLAYNAME", displayName);
				actionDetails.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				actionDetails.put("RESOURCETYPE", rs.getString("RESOURCETYPE"));
				actionDetails.put("MONITORDISPLAYNAME", monitorDisplayName);
				actionDetails.put("MONITORRESOURCETYPE", rs.getString("MONITORRESOURCETYPE"));
				actionDetails.put("RESOURCEPATH", rs.getString("RESOURCEPATH"));	
				actionDetails.put("ATTRIBUTEID", rs.getString("ATTRIBUTEID"));	
				actionDetails.put("ATTRIBUTENAME", attributeName);
				actionDetails.put("ACTIONNAME", actionName);
				actionDetails.put("TOADDRESS", rs.getString("TOADDRESS"));
				actionDetails.put("FROMADDRESS", rs.getString("FROMADDRESS"));
				actionDetails.put("MESSAGE", message.toString());
				actionDetails.put("STATUSMESSAGE", statusMessage);
				actionDetails.put("EXECUTIONTIME",executionTime);
				actionDetails.put("SEVERITY", severity);
				// STATUS is exported as the text "true" or "false".
				actionDetails.put("STATUS", String.valueOf(rs.getBoolean("STATUS")));
				actionsList.add(actionDetails);
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
			throw new IllegalStateException("Exception occurred while fetching triggered action details for export", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);					 
		}
		return actionsList;
    }
    
    /**
	 * To get the columns based on their respective action type
	 */
	public ArrayList<String> getColumns(int type) {
	    // Gives the export column keys in display order; they match the keys getExportData puts in
	    // each map. Only types that use the type-1 table get columns, and every other type gets an
	    // empty list.
	    ArrayList<String> columns = new ArrayList<String>();

	    String tableName = ActionsConstants.ActionTable.getActionTableName(type);
	    if(tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))) {
	    	columns.add("DISPLAYNAME");
		    columns.add("RESOURCENAME");
		    columns.add("RESOURCETYPE");
		    columns.add("MONITORDISPLAYNAME");
		    columns.add("MONITORRESOURCETYPE");
		    columns.add("RESOURCEPATH");	
		    columns.add("ATTRIBUTEID");	
		    columns.add("ATTRIBUTENAME");
		    columns.add("ACTIONNAME");
		    columns.add("TOADDRESS");
		    columns.add("FROMADDRESS");
		    columns.add("MESSAGE");
		    columns.add("STATUSMESSAGE");
		    columns.add("EXECUTIONTIME");
		    columns.add("SEVERITY");
		    columns.add("STATUS");
	    }
	   
	    return columns;

	}
	
	/**
	 * To get the filter details
	 */
	public List<String> getActionFilterData(String type, String columnName) throws ActionException {
		// Returns the distinct, non-empty values of one column of AM_EMAIL_ACTION_EXECUTION,
		// sorted ascending. "email" (case-insensitive) selects ACTIONTYPE 1, and any other type
		// selects the rest. Query errors are only logged, so the caller may get an empty or
		// partial list.
		if(columnName == null || columnName.isEmpty()) {
			throw new ActionException(ActionsErrorCodesImpl.INVALID_COLUMN_NAME
                    .setInfo("Column Name:", columnName));
		}
		

		// The column name is inlined into the SQL after passing through
		// AMSecurityUtil.matchTableNamePattern.
		String columnname = AMSecurityUtil.matchTableNamePattern(columnName);
		List<String> filterData = new ArrayList<String>();
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ");
		query.append(columnname).append(" FROM AM_EMAIL_ACTION_EXECUTION WHERE ");
		
		if(type.equalsIgnoreCase("email")) {
			query.append("ACTIONTYPE = ").append(1);
		} else {
			query.append("ACTIONTYPE != ").append(1);
		}
		query.append(" ORDER BY ").append(columnname).append(" ASC");
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while (rs.next()) {
				// Values are read back by the column name as passed in. Null and empty values are
				// skipped.
				if(rs.getString(columnName) != null && !rs.getString(columnName).equalsIgnoreCase("")) {
					filterData.add(rs.getString(columnName));
				}
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching action filter details: "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return filterData;
	}
}
