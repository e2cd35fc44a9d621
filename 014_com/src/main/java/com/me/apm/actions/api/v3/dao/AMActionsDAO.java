/*
 * Reads and writes action configuration and execution history through pooled JDBC statements. On
 * the write side it stores action profile rows, email action details and per-action business-hour
 * mappings; on the read side it lists email actions for a user and looks up one profile. For the
 * execution audit, getTriggeredActionDetails builds SQL with frameQuery and its frame helpers,
 * then binds values from a param list whose order must match the placeholders. It then maps each
 * row into a type-specific DTO through its ResultSet overload. getExportData and getColumns supply
 * unpaged rows as string maps plus an ordered key list, and getActionFilterData returns the
 * distinct values of one column.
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
import com.me.apm.actions.api.v3.model.AMExecprogActionDTO;
import com.me.apm.actions.api.v3.model.AMRestAPIActionDTO;
import com.me.apm.actions.api.v3.model.AMSlackActionDTO;
import com.me.apm.actions.api.v3.model.AMTicketActionDTO;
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

/**
 * Keeps no fields, so calls share nothing through the instance; each method opens and closes its
 * own statements and result sets in its finally block.
 */
public class AMActionsDAO {

	/**
	 * Tags a param value with the JDBC setter to use when getTriggeredActionDetails binds it; only
	 * LONG and STRING are produced in this class.
	 */
	public enum DataType {
		STRING, INT, BOOLEAN, LONG
	};

	/**
	 * Stores the email-specific row first and then the matching AM_ACTIONPROFILE row with type 1,
	 * both keyed by the id the caller supplies, since no id is generated here. Any failure,
	 * including the ActionException from the profile insert, is printed, logged and replaced by a
	 * DaoException that carries no cause, so callers only learn that the add failed.
	 */
	public void insertEmailActionDataIntoDB(long id, String displayName, String fromAddress, String toAddress, String subject, String message, String smtpServer, long smtpPort, int mailFormat, int appendMessage) throws DaoException {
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
			ps.setInt(9, appendMessage);
			AMConnectionPool.executeUpdateStmt(ps);
			// Runs only after the email insert succeeded; type 1 is the profile type that
			// getEmailActionsList joins on with TYPE=1.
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
	 * Copies id, display name and type from the DTO into the three-argument insert.
	 */
	public void insertIntoActionProfileTable(AMActionDTO actionDetails) throws ActionException {
		insertIntoActionProfileTable(actionDetails.getActionId(), actionDetails.getDisplayName(), actionDetails.getType());
	}

	/**
	 * Inserts one profile row; a failure of any kind is rethrown as ACTION_PROFILE_INSERT_DB_ERROR
	 * with the id attached and the original exception as cause.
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
			throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR.setInfo("Action ID:", id), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Rewrites name and type for an existing id. Returns false when the update touched no row,
	 * which is how a caller learns the id is unknown, and true otherwise; database errors become
	 * ACTION_PROFILE_UPDATE_DB_ERROR rather than false.
	 */
	public boolean updateActionProfileTable(AMActionDTO actionDetails) throws ActionException {
		String query = "UPDATE AM_ACTIONPROFILE SET NAME=?, TYPE = ? WHERE ID = ?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, actionDetails.getDisplayName());
			ps.setInt(2, actionDetails.getType());
			ps.setLong(3, actionDetails.getActionId());
			if (AMConnectionPool.executeUpdateStmt(ps) == 0) {
				return false;
			}
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR.setInfo("Action ID:", actionDetails.getActionId()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}

	/**
	 * Lists email actions as DTOs with only id, display name and to-address set. The base query
	 * joins the profile and email tables on ID for profiles of type 1, and extra AND clauses are
	 * appended for delegated admins and on an admin server, so the base query must keep ending in
	 * a WHERE condition.
	 */
	public List<AMActionDTO> getEmailActionsList(APMUser user) throws DaoException {
		String userName = user.getName();
		long userID = user.getUserID();
		ResultSet rs = null;
		Vector actionIdList = new Vector();
		String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
		boolean isDelegatedAdmin = DBUtil.isDelegatedAdmin(userName);
		List<AMActionDTO> actionsList = new ArrayList<AMActionDTO>();
		if (isDelegatedAdmin) { // restrict to the actions visible to the delegated admin
			// Resource ids this user may act on; they feed the mapper lookup built a few lines
			// below.
			Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
			// The global flag chooses between every action the user may view and only the actions
			// the user owns; the user id is narrowed to int for both calls.
			if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
				actionIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm((int) userID, 2);
			} else {
				actionIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser((int) userID, 2);
			}
			// The fragment ends in "not in " and is handed with the current id list to
			// getCompleteConfigIds, whose result replaces actionIdList.
			String qry = "select ACTIONID from AM_ATTRIBUTEACTIONMAPPER where " + DBUtil.getCondition("AM_ATTRIBUTEACTIONMAPPER.ID", resIds) + " and AM_ATTRIBUTEACTIONMAPPER.ACTIONID not in ";
			actionIdList = DelegatedUserRoleUtil.getCompleteConfigIds(qry, actionIdList);
			// Restricts the joined rows to the final id list through DBUtil.getCondition.
			query = query + " and " + DBUtil.getCondition("AM_EMAILACTION.ID", actionIdList);
		}
		if (EnterpriseUtil.isAdminServer()) {
			// On an admin server the profile named ADMINEMAIL is left out of the list.
			query += " and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();
				// Columns are read by position, so they must stay in the SELECT order ID, NAME,
				// TOADDRESS.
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
	 * Returns the profile's id, name and type. A missing id yields null only when the id refers to
	 * a resource running in the admin server and this server is a managed server; otherwise it is
	 * an INVALID_ACTION_ID error.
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
			// Only the first matching row is used.
			if (rs.next()) {
				actionProfile.setActionId(actionID);
				actionProfile.setDisplayName(rs.getString("NAME"));
				actionProfile.setType(rs.getInt("TYPE"));
			} else if (EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(actionID)) && EnterpriseUtil.isManagedServer()) {
				return null;
			} else {
				// This throw happens inside the try, so the catch below rethrows it wrapped in a
				// second ActionException with the same error code.
				throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID));
			}
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID), e);
		} finally {
			// Runs on every path, including the early null return.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return actionProfile;
	}

	/**
	 * Returns the business-hour mapping for the action, or null when none exists. On failure the
	 * error info holds the text "null" if no row had been read yet, because String.valueOf is
	 * applied to the possibly null config.
	 */
	public ActionBHConfig getBusinessHourConfigForAction(long actionID) throws ActionException {
		ActionBHConfig bhConfig = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID = ?");
			ps.setLong(1, actionID);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first mapping row is read; any further rows for the same action are
			// ignored.
			if (rs.next()) {
				bhConfig = new ActionBHConfig();
				bhConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
				bhConfig.setExecuteWhen(rs.getInt("TYPE"));
			}
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", String.valueOf(bhConfig)), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return bhConfig;
	}

	/**
	 * Adds one mapping row. A null business-hour id is stored as -1, and the TYPE column is 1 only
	 * when getExecuteWhen equals the string "duringBH" exactly; any other value, including null or
	 * "duringbh", stores 0.
	 */
	public void insertBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
			ps.setLong(1, actionID);
			ps.setLong(2, (bhConfig.getBusinessHourId() == null ? -1l : bhConfig.getBusinessHourId()));
			ps.setInt(3, ("duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0));
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_INSERT_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Rewrites the mapping with the same -1 and 1/0 encoding as the insert. The affected-row count
	 * is ignored, so when no row exists for the action nothing changes and no error is raised.
	 */
	public void updateBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?");
			ps.setLong(1, (bhConfig.getBusinessHourId() == null ? -1l : bhConfig.getBusinessHourId()));
			ps.setInt(2, ("duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0));
			ps.setLong(3, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_UPDATE_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Removes every mapping row for the action; finding no row is not an error.
	 */
	public void deleteBusinessHourConfigForAction(long actionID) throws ActionException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
			ps.setLong(1, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_DELETE_DB_ERROR.setInfo("Action ID:", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Runs a filtered, paged audit query for one action type. The query text comes from
	 * frameQuery, and the bind values are collected here in the same order as its placeholders:
	 * start, end, start, end, then each to-address, from-address, channel name and host name.
	 * Adding or reordering a placeholder filter in frameQuery needs the matching change here.
	 */
	public List<AMActionDTO> getTriggeredActionDetails(AMActionAuditRequestDTO filterParams) {
		List<AMActionDTO> actionsList = new ArrayList<>();
		// Rejects a null request or a negative type before any database work.
		if (filterParams == null || filterParams.getActionType() < 0)
			throw new IllegalArgumentException("Filter parameters or action type cannot be null");
		int actionType = filterParams.getActionType();
		String tableName = ActionsConstants.ActionTable.getActionTableName(actionType);
		// Built before binding; a resource-type filter runs its own lookup query at this point.
		String query = frameQuery(filterParams, tableName);
		PreparedStatement ps = null;
		List<param> paramList = new LinkedList<param>();
		ResultSet rs = null;
		Long startTime = 0L;
		Long endTime = 0L;
		// A missing severity means the row mapper keeps every severity.
		String severity = filterParams.getSeverity() == null ? "ALL" : filterParams.getSeverity();
		// Explicit bounds are used only when both are set; otherwise the duration keyword decides,
		// and an unknown duration throws IllegalArgumentException out of this method because this
		// code is outside the try.
		if (filterParams.getStartTime() != null && filterParams.getEndTime() != null) {
			startTime = filterParams.getStartTime();
			endTime = filterParams.getEndTime();
		} else {
			long[] timeRange = getTimeRangeInMillis(filterParams.getDuration());
			startTime = timeRange[0];
			endTime = timeRange[1];
		}
		// Four values, because frameQuery uses the time window twice: once in the join condition
		// and once in the WHERE clause.
		paramList.add(new param(DataType.LONG, startTime));
		paramList.add(new param(DataType.LONG, endTime));
		paramList.add(new param(DataType.LONG, startTime));
		paramList.add(new param(DataType.LONG, endTime));
		if (filterParams.getToAddress() != null && !filterParams.getToAddress().isEmpty()) {
			// Split on commas without trimming, the same way frameQuery counts placeholders for
			// this string; for example "a,b" adds two STRING params where frameQuery writes " ? ,
			// ? ".
			List<String> toAddressList = new ArrayList<>(Arrays.asList(filterParams.getToAddress().split(",")));
			for (String s : toAddressList) {
				paramList.add(new param(DataType.STRING, s));
			}
		}
		if (filterParams.getFromAddress() != null && !filterParams.getFromAddress().isEmpty()) {
			List<String> fromAddressList = new ArrayList<>(Arrays.asList(filterParams.getFromAddress().split(",")));
			for (String s : fromAddressList) {
				paramList.add(new param(DataType.STRING, s));
			}
		}
		// Channel names come after the resource-type and send filters in frameQuery, but those add
		// no bind values, so this order still matches the placeholders.
		if (filterParams.getChannelName() != null && !filterParams.getChannelName().isEmpty()) {
			List<String> channelNameList = new ArrayList<>(Arrays.asList(filterParams.getChannelName().split(",")));
			for (String s : channelNameList) {
				paramList.add(new param(DataType.STRING, s));
			}
		}
		if (filterParams.getHostName() != null && !filterParams.getHostName().isEmpty()) {
			List<String> hostNameList = new ArrayList<>(Arrays.asList(filterParams.getHostName().split(",")));
			for (String s : hostNameList) {
				paramList.add(new param(DataType.STRING, s));
			}
		}
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			// JDBC parameters are 1-based, hence i + 1. A value whose class does not match its tag
			// fails the cast and lands in the catch below.
			for (int i = 0; i < paramList.size(); i++) {
				param paramItem = paramList.get(i);
				int index = i + 1;
				switch (paramItem.type) {
				case STRING:
					ps.setString(index, (String) paramItem.value);
					break;
				case INT:
					ps.setInt(index, (Integer) paramItem.value);
					break;
				case LONG:
					ps.setLong(index, (Long) paramItem.value);
					break;
				case BOOLEAN:
					ps.setBoolean(index, (Boolean) paramItem.value);
					break;
				default:
					throw new SQLException("Unsupported data type: " + paramItem.type);
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			// The overload appends into the same list object, so rows mapped before a failure are
			// still in actionsList when the catch returns it.
			actionsList = getTriggeredActionDetails(rs, tableName, actionsList, severity);
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
			return actionsList;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return actionsList;
	}

	/**
	 * Assembles the audit SELECT for one execution table. Only the time window and the address,
	 * channel and host lists use placeholders; action type, send codes, severity codes, attribute
	 * names, resource-type patterns, sort order and paging are written into the text. Each filter
	 * helper returns either nothing or text that begins with AND, so the clauses can be appended
	 * in any order.
	 */
	private String frameQuery(AMActionAuditRequestDTO params, String tableName) {
		StringBuilder sql = new StringBuilder("SELECT A.*, AT.*, AT.EXECUTIONTIME AS AT_EXECUTIONTIME FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");
		// The audit table is aliased A and the type table AT; later filters and sort columns rely
		// on these aliases.
		sql.append(tableName).append(" AT ON A.MAPPINGID = AT.MAPPINGID and AT.EXECUTIONTIME BETWEEN ? AND ? WHERE AT.EXECUTIONTIME BETWEEN ? AND ? ");
		// Type 1 shares its table with other types, which are told apart by AT.ACTIONTYPE. Type 1
		// keeps the ACTIONTYPE = 1 rows, any other type mapped to that table keeps the rest, and
		// types with their own table get no ACTIONTYPE clause.
		if (params.getActionType() == 1) {
			sql.append(" AND AT.ACTIONTYPE = ").append(1).append(" ");
		} else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1)) && params.getActionType() != 1) {
			sql.append(" AND AT.ACTIONTYPE != ").append(1).append(" ");
		}
		if (params.getAttributeType() != null)
			sql.append(frameAttributeTypeFilterQuery(params));
		if (params.getToAddress() != null && !params.getToAddress().isEmpty()) {
			sql.append("AND ");
			sql.append("AT.TOADDRESS in ( ");
			List<String> toAddressList = new ArrayList<>(Arrays.asList(params.getToAddress().split(",")));
			// getCondition supplies one placeholder per comma-separated value plus the closing
			// parenthesis; the count must equal the STRING params added for this list in
			// getTriggeredActionDetails.
			sql.append(getCondition(toAddressList.size()));
		}
		if (params.getFromAddress() != null && !params.getFromAddress().isEmpty()) {
			sql.append("AND ");
			sql.append("AT.FROMADDRESS in ( ");
			List<String> fromAddressList = new ArrayList<>(Arrays.asList(params.getFromAddress().split(",")));
			sql.append(getCondition(fromAddressList.size()));
		}
		// Resource-type filtering adds no bind values because the names are written into LIKE
		// patterns.
		if (params.getResourceType() != null && !params.getResourceType().isEmpty())
			sql.append(frameResourceTypeFilterQuery(params));
		// Send filters write numeric codes directly and add no bind values either.
		if (params.getSendAs() != null && !params.getSendAs().isEmpty())
			sql.append(frameSendFilterQuery("SendAs", params.getSendAs()));
		if (params.getSendTo() != null && !params.getSendTo().isEmpty())
			sql.append(frameSendFilterQuery("SendTo", params.getSendTo()));
		if (params.getChannelName() != null && !params.getChannelName().isEmpty()) {
			sql.append("AND ");
			sql.append("AT.CHANNELNAME in ( ");
			List<String> channelNameList = new ArrayList<>(Arrays.asList(params.getChannelName().split(",")));
			sql.append(getCondition(channelNameList.size()));
		}
		if (params.getHostName() != null && !params.getHostName().isEmpty()) {
			sql.append("AND ");
			sql.append("AT.HOSTNAME in ( ");
			List<String> hostNameList = new ArrayList<>(Arrays.asList(params.getHostName().split(",")));
			sql.append(getCondition(hostNameList.size()));
		}
		String severity = params.getSeverity();
		// ALL, in any case, skips the SQL filter; the row mapper still filters by severity name
		// afterwards.
		if (severity != null && !"ALL".equalsIgnoreCase(severity)) {
			sql.append(frameSeverityFilterQuery(severity));
		}
		String sortByType = params.getSortByType();
		// Anything other than asc, in any case, becomes DESC, so only these two keywords reach the
		// SQL.
		if (sortByType != null) {
			sortByType = sortByType.equalsIgnoreCase("ASC") ? "ASC" : "DESC";
		} else {
			sortByType = "DESC";
		}
		// Without a sort column no ORDER BY is added, and the page comes back in database order.
		if (params.getSortByColumn() != null) {
			String sortBy = params.getSortByColumn();
			sql.append(frameSortByQuery(sortBy, sortByType));
		}
		// Pages hold at most 1000 rows, starting at the caller's offset. PostgreSQL uses
		// LIMIT/OFFSET and other databases the OFFSET ... FETCH NEXT form; for example, offset
		// 2000 returns rows 2001 to 3000.
		if (DBQueryUtil.isPgsql())
			sql.append(" LIMIT ").append(1000).append(" OFFSET ").append(params.getOffset());
		else
			sql.append(" OFFSET ").append(params.getOffset()).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY");
		return sql.toString();
	}

	/**
	 * Emits size comma-separated placeholders followed by ") "; the caller has already written the
	 * opening "in ( ". For size 3 the result is " ? , ? , ? ) ".
	 */
	private String getCondition(int size) {
		StringBuilder condition = new StringBuilder();
		for (int i = 0; i < size; i++) {
			condition.append((i > 0) ? "," : "").append(" ? ");
		}
		condition.append(") ");
		return condition.toString();
	}

	/**
	 * Turns names from a comma list into the numeric codes stored in SENDAS or SENDTO. The mapping
	 * ignores which column is being filtered: two of the names map to 1 and two to 2, for either
	 * column. Unknown names are dropped; for example "Channel,Foo,Member" for SendTo gives "AND
	 * AT.SENDTO IN ( 1,2 ) ".
	 */
	private String frameSendFilterQuery(String send, String sendFilter) {
		StringBuilder sql = new StringBuilder();
		sql.append("AND ");
		List<String> sendFilterList = new ArrayList<>(Arrays.asList(sendFilter.split(",")));
		if (send.equalsIgnoreCase("SendAs")) {
			sql.append("AT.SENDAS IN ( ");
		} else if (send.equalsIgnoreCase("SendTo")) {
			sql.append("AT.SENDTO IN ( ");
		}
		int added = 0;
		for (int i = 0; i < sendFilterList.size(); i++) {
			int value = 0;
			// Matches are exact and case-sensitive with no trimming, so " Member" with a leading
			// space is dropped.
			if (sendFilterList.get(i).equals("ApplicationsManager")) {
				value = 1;
			}
			else if (sendFilterList.get(i).equals("SlackUser")) {
				value = 2;
			}
			else if (sendFilterList.get(i).equals("Channel")) {
				value = 1;
			}
			else if (sendFilterList.get(i).equals("Member")) {
				value = 2;
			}
			if (value != 0) {
				sql.append((added > 0) ? "," : "").append(value);
				added++;
			}
		}
		// With no recognised name the list becomes IN ( NULL ), which matches no row, so an
		// all-unknown filter empties the result instead of being ignored.
		if (added == 0) {
			sql.append("NULL");
		}
		sql.append(" ) ");
		return sql.toString();
	}
	
	/**
	 * Builds the ORDER BY clause with sortByType appended last. DISPLAYNAME and MONITORDISPLAYNAME
	 * must match exactly and sort case-insensitively through UPPER, while the other named columns
	 * match in any case. Any other value sorts by severity and then attribute type, both in the
	 * given direction; for example ("foo","ASC") gives "ORDER BY SEVERITY ASC, ATTRIBUTETYPE ASC".
	 */
	private String frameSortByQuery(String sortBy, String sortByType) {
		StringBuilder sql = new StringBuilder();
		if(sortBy.equals("DISPLAYNAME")) {
			sql.append(" ORDER BY UPPER(DISPLAYNAME) ");
		}
		else if(sortBy.equalsIgnoreCase("EXECUTIONTIME")) {
			// Qualified with A because both joined tables have an EXECUTIONTIME column; sorting
			// uses the audit table's time.
			sql.append(" ORDER BY A.EXECUTIONTIME ");
		}
		else if(sortBy.equalsIgnoreCase("RESOURCETYPE")) {
			sql.append(" ORDER BY RESOURCETYPE ");
		}
		else if(sortBy.equalsIgnoreCase("MONITORRESOURCETYPE")) {
			sql.append(" ORDER BY MONITORRESOURCETYPE ");
		}
		else if(sortBy.equalsIgnoreCase("STATUS")) {
			sql.append(" ORDER BY STATUS ");
		}
		else if(sortBy.equals("MONITORDISPLAYNAME")) {
			sql.append(" ORDER BY UPPER(MONITORDISPLAYNAME) ");
		}
		else {
			sql.append("ORDER BY SEVERITY ").append(sortByType).append(", ATTRIBUTETYPE ");
		}
		sql.append(sortByType);
		return sql.toString();
	}

	/**
	 * Filters A.ATTRIBUTENAME from a set of HEALTH, AVAILABILITY and OTHERS tokens, with
	 * duplicates collapsed by the set. With three or more distinct tokens nothing is added. When
	 * OTHERS is present, the attributes that were not requested are excluded, so {OTHERS,HEALTH}
	 * gives NOT IN ('Availability'). Without OTHERS, the requested attributes are included, so
	 * {HEALTH} gives IN ('Health').
	 */
	private String frameAttributeTypeFilterQuery(AMActionAuditRequestDTO params) {
		StringBuilder sql = new StringBuilder();
		Set<String> attributeTypes = new HashSet<>(Arrays.asList(params.getAttributeType().split(",")));
		if (attributeTypes.size() < 3) {
			// With OTHERS and at most one other token: {OTHERS,AVAILABILITY} excludes 'Health',
			// and OTHERS alone or with an unknown token excludes both names.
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
					// Any token other than HEALTH is written as 'Availability', so
					// {HEALTH,AVAILABILITY} lists both names in set iteration order and an unknown
					// token counts as AVAILABILITY.
					sql.append((i > 0) ? "," : "").append(type.equals("HEALTH") ? "'Health'" : "'Availability'");
					i++;
				}
				sql.append(") ");
			}
		}
		return sql.toString();
	}
	
	/**
	 * Writes the numeric codes from getSeverityArray into an IN list; for example "UP,DOWN"
	 * becomes the codes for clear and critical. It is called only with a non-null severity, and
	 * splitting a non-null string yields at least one entry.
	 */
	private String frameSeverityFilterQuery(String severity) {
		StringBuilder sql = new StringBuilder();
		int[] severities = getSeverityArray(severity);
		sql.append(" AND SEVERITY IN (");
		for (int i = 0; i < severities.length; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append(severities[i]);
		}
		sql.append(") ");
		return sql.toString();
	}

	/**
	 * Resolves the requested resource types to display names with a separate query. Each name is
	 * then matched as a substring of either A.RESOURCETYPE or A.MONITORRESOURCETYPE, with every
	 * test joined by OR inside one parenthesised group. Two names x and y give "AND (
	 * A.RESOURCETYPE LIKE '%x%' OR A.MONITORRESOURCETYPE LIKE '%x%' OR ... '%y%' ) ".
	 */
	private String frameResourceTypeFilterQuery(AMActionAuditRequestDTO params) {
		StringBuilder sql = new StringBuilder();
		sql.append("AND ( ");
		List<String> resourceTypeList = new ArrayList<>(Arrays.asList(params.getResourceType().split(",")));
		StringBuilder queryResourceType = new StringBuilder().append("SELECT DISPLAYNAME FROM AM_ManagedResourceType WHERE RESOURCETYPE IN ( ");
		for (int i = 0; i < resourceTypeList.size(); i++) {
			queryResourceType.append((i > 0) ? "," : "").append(" ? ");
		}
		queryResourceType.append(" )");
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(queryResourceType.toString());
			for (int i = 0; i < resourceTypeList.size(); i++) {
				// Inputs are trimmed only for this lookup.
				ps.setString(i + 1, resourceTypeList.get(i).trim());
			}
			rs = AMConnectionPool.executeQuery(ps);
			// The list is reused: it is cleared only after the lookup ran and then holds the
			// display names. If the lookup throws before this point, the untrimmed input values
			// stay in the list and are matched instead.
			resourceTypeList.clear();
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
		StringBuilder likeConditions = new StringBuilder();
		for (int i = 0; i < resourceTypeList.size(); i++) {
			// Each display name passes through FormatUtil.getString and
			// AMSecurityUtil.matchResourceTypeNamePattern before it is written into the LIKE
			// pattern.
			String type = FormatUtil.getString(resourceTypeList.get(i).trim());
			if (i > 0) {
				likeConditions.append(" OR ");
			}
			likeConditions.append("A.RESOURCETYPE LIKE '%").append(AMSecurityUtil.matchResourceTypeNamePattern(type)).append("%'")
					.append(" OR A.MONITORRESOURCETYPE LIKE '%").append(AMSecurityUtil.matchResourceTypeNamePattern(type)).append("%'");
		}
		// With no names left the group becomes 1=0, so it matches nothing instead of leaving empty
		// parentheses.
		if (likeConditions.length() == 0) {
			likeConditions.append("1=0");
		}
		sql.append(likeConditions).append(" ) ");
		return sql.toString();
	}

	/**
	 * One bind value and the tag that picks its setter; the value must be the boxed class the tag
	 * implies, such as Long for LONG.
	 */
	static class param {
		DataType type;
		Object value;

		param(DataType type, Object value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Returns {start, end} in epoch milliseconds for a duration keyword, computed from the current
	 * local time in the system default zone. Relative periods end now, so LAST_3_HOURS at 14:30
	 * gives 11:30 to 14:30. TODAY runs from local midnight to now, and YESTERDAY from the previous
	 * midnight to today's midnight. A period not listed in the switch throws
	 * IllegalArgumentException.
	 */
	public static long[] getTimeRangeInMillis(String duration) {
		long[] timeRange = new long[2];
		LocalDateTime end = LocalDateTime.now();
		LocalDateTime start;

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
			start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
			break;
		case YESTERDAY:
			start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN);
			end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
			break;
		case LAST_7_DAYS:
			start = end.minusDays(7);
			break;
		case LAST_30_DAYS:
			start = end.minusDays(30);
			break;
		default:
			throw new IllegalArgumentException("Invalid duration: " + duration);
		}

		// Conversion to instants happens only here, so across a daylight-saving change a span such
		// as LAST_24_HOURS covers 23 or 25 hours of real time.
		timeRange[0] = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		timeRange[1] = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

		return timeRange;
	}

	/**
	 * Converts a comma list of severity names to SeverityInfo codes in the same order. Each name
	 * is trimmed, and UP and DOWN in any case are rewritten as clear and critical, the inverse of
	 * getSeverity's Availability renaming. A null input gives an empty array.
	 */
	public static int[] getSeverityArray(String severity) {
		if (severity != null) {
			String[] severities = severity.split(",");
			int[] severityValueArray = new int[severities.length];
			for (int i = 0; i < severities.length; i++) {
				String singleSeverity = severities[i].trim();
				if (singleSeverity.equalsIgnoreCase("UP")) {
					singleSeverity = "clear";
				} else if (singleSeverity.equalsIgnoreCase("DOWN")) {
					singleSeverity = "critical";
				}
				severityValueArray[i] = SeverityInfo.getInstance().getValue(singleSeverity);
			}
			return severityValueArray;
		}
		return new int[0];
	}

	/**
	 * Maps each row of an audit result set into the DTO for tableName and appends it to
	 * actionsList, which is also returned. Rows are filtered again by severity name after the SQL
	 * filter. An unknown table name logs and returns the list unchanged, and SQL errors propagate
	 * to the caller.
	 */
	public List<AMActionDTO> getTriggeredActionDetails(ResultSet rs, String tableName, List<AMActionDTO> actionsList, String filterSeverity) throws ActionException, SQLException {
		if (filterSeverity == null) {
			filterSeverity = "ALL";
		}
		switch (tableName) {
		case "AM_EMAIL_ACTION_EXECUTION":
			while (rs.next()) {
				String attributeName = rs.getString("ATTRIBUTENAME");
				String severity = getSeverity(rs, attributeName);
				// A row is kept when the filter is ALL, or when the filter text contains this
				// row's displayed severity as a case-insensitive substring. Example: with filter
				// "UP" the SQL selects clear rows. An Availability clear row reads "Up" and is
				// kept; a Health clear row reads "clear" and is dropped. A null filterSeverity is
				// taken as ALL.
				if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
					AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					long monitorResourceId = rs.getLong("MONITORRESOURCEID");
					// A monitor id of -1 keeps the bare encoded name; any other id, including 0
					// from a SQL NULL, is appended in brackets.
					if (monitorResourceId != -1) {
						monitorDisplayName += " [" + monitorResourceId + "]";
					}
					String statusMessage = rs.getString("STATUSMESSAGE");
					// A null or empty status message is shown as " - ", as in the slack and
					// exec-program branches.
					if (statusMessage == null || statusMessage.isEmpty()) {
						statusMessage = " - ";
					}
					long actionId = rs.getLong("ACTIONID");
					// The action name gets its id suffix too; name Notify with id 7 gives "Notify
					// [7]".
					String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
					String actMessage = rs.getString("MESSAGE");
					if (actMessage == null) {
						actMessage = "";
					}
					// A null MESSAGE is taken as empty. Only the text from "Additional information" onward
					// is HTML-encoded; the part before it is kept as stored. After that, one
					// leading run of asterisks and the whitespace around it is removed, e.g. "  **
					// Disk full" becomes "Disk full".
					int index = actMessage.indexOf("Additional information");
					StringBuilder message = new StringBuilder();
					if (index != -1) {
						String firstMessage = actMessage.substring(0, index);
						String secondMessage = actMessage.substring(index);
						message.append(firstMessage);
						message.append(AMSecurityUtil.encodeHTML(secondMessage));
					} else {
						message.append(actMessage);
					}
					String mess = message.toString().replaceFirst("^\\s*\\*+\\s*", "");
					emailActionDTO.setType(rs.getInt("ACTIONTYPE"));
					emailActionDTO.setActionId(actionId);
					emailActionDTO.setActionName(actionName);
					emailActionDTO.setToAddress(rs.getString("TOADDRESS"));
					emailActionDTO.setFromAddress(rs.getString("FROMADDRESS"));
					emailActionDTO.setMessage(mess);
					emailActionDTO.setStatus(rs.getBoolean("STATUS"));
					emailActionDTO.setStatusMessage(statusMessage);
					emailActionDTO.setResourceId(rs.getLong("RESOURCEID"));
					emailActionDTO.setDisplayName(displayName);
					emailActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
					emailActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
					emailActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
					emailActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
					emailActionDTO.setMonitorDisplayName(monitorDisplayName);
					emailActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
					emailActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
					emailActionDTO.setAttributeName(attributeName);
					emailActionDTO.setSeverity(severity);
					emailActionDTO.setExecutionTime(rs.getLong("EXECUTIONTIME"));
					actionsList.add(emailActionDTO);
				}
			}
			break;
		case "AM_TICKET_ACTION_EXECUTION":
			while (rs.next()) {
				String attributeName = rs.getString("ATTRIBUTENAME");
				String severity = getSeverity(rs, attributeName);
				if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
					AMTicketActionDTO ticketActionDTO = new AMTicketActionDTO();
					long resId = rs.getLong("RESOURCEID");
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), resId);
					// A negative resource id replaces the display name with the text
					// FormatUtil.getString returns for the manual-execution key.
					if (resId < 0) {
						displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
					}
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					Long monitorResId = rs.getLong("MONITORRESOURCEID");
					if (monitorResId != -1) {
						monitorDisplayName += " [" + monitorResId + "]";
					}
					long actionId = rs.getLong("ACTIONID");
					String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
					ticketActionDTO.setResourceId(resId);
					ticketActionDTO.setHttpMethod(rs.getString("HTTPMETHOD"));
					ticketActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
					ticketActionDTO.setDisplayName(displayName);
					ticketActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
					ticketActionDTO.setMonitorResourceId(monitorResId);
					ticketActionDTO.setMonitorDisplayName(monitorDisplayName);
					ticketActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
					ticketActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
					ticketActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
					ticketActionDTO.setAttributeName(attributeName);
					ticketActionDTO.setSeverity(severity);
					// The ticket branch reads AT_EXECUTIONTIME, the alias frameQuery gives the
					// type table's time. The other branches read the plain EXECUTIONTIME label,
					// which both joined tables carry.
					ticketActionDTO.setExecutionTime(rs.getLong("AT_EXECUTIONTIME"));
					ticketActionDTO.setActionId(actionId);
					ticketActionDTO.setActionName(actionName);
					ticketActionDTO.setType(rs.getInt("ACTIONTYPE"));
					ticketActionDTO.setEndpointUrl(rs.getString("ENDPOINTURL"));
					ticketActionDTO.setRequestPayLoad(rs.getString("REQUESTPAYLOAD"));
					ticketActionDTO.setResponseCode(rs.getInt("RESPONSECODE"));
					ticketActionDTO.setResponseBody(rs.getString("RESPONSEBODY"));
					// The ticket status message comes from the MESSAGE column and gets no " - "
					// default.
					ticketActionDTO.setStatusMessage(rs.getString("MESSAGE"));
					ticketActionDTO.setStatus(rs.getBoolean("STATUS"));
					actionsList.add(ticketActionDTO);
				}
			}
			break;
		case "AM_SLACK_ACTION_EXECUTION":
			while (rs.next()) {
				String attributeName = rs.getString("ATTRIBUTENAME");
				String severity = getSeverity(rs, attributeName);
				if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
					AMSlackActionDTO slackActionDTO = new AMSlackActionDTO();
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					long monitorResourceId = rs.getLong("MONITORRESOURCEID");
					if (monitorResourceId != -1) {
						monitorDisplayName += " [" + monitorResourceId + "]";
					}
					String statusMessage = rs.getString("STATUSMESSAGE");
					if (statusMessage == null || statusMessage.isEmpty()) {
						statusMessage = " - ";
					}
					long actionId = rs.getLong("ACTIONID");
					String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
					String titleMessage = rs.getString("TITLEMESSAGE");
					String detailMessage = rs.getString("DETAILMESSAGE");
					// The slack message is the title, the platform line separator and then the
					// detail text.
					StringBuilder message = new StringBuilder();
					message.append(titleMessage).append(System.lineSeparator());
					message.append(detailMessage);
					// Stored codes 1 and 2 become display labels, and any other code shows " - ".
					String sendAs = rs.getInt("SENDAS") == 1 ? "Applications Manager" : (rs.getInt("SENDAS") == 2 ? "Slack User" : " - ");
					String sendTo = rs.getInt("SENDTO") == 1 ? "Channel" : (rs.getInt("SENDTO") == 2 ? "Member" : " - ");
					slackActionDTO.setActionId(actionId);
					slackActionDTO.setActionName(actionName);
					slackActionDTO.setSendAS(sendAs);
					slackActionDTO.setSendTO(sendTo);
					slackActionDTO.setMessage(message.toString());
					slackActionDTO.setChannelName(rs.getString("CHANNELNAME"));
					slackActionDTO.setStatus(rs.getBoolean("STATUS"));
					slackActionDTO.setStatusMessage(statusMessage);
					slackActionDTO.setResourceId(rs.getLong("RESOURCEID"));
					slackActionDTO.setDisplayName(displayName);
					slackActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
					slackActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
					slackActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
					slackActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
					slackActionDTO.setMonitorDisplayName(monitorDisplayName);
					slackActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
					slackActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
					slackActionDTO.setAttributeName(attributeName);
					slackActionDTO.setSeverity(severity);
					slackActionDTO.setExecutionTime(rs.getLong("EXECUTIONTIME"));
					actionsList.add(slackActionDTO);
				}
			}
			break;
		case "AM_RESTAPI_ACTION_EXECUTION":
			while (rs.next()) {
				String attributeName = rs.getString("ATTRIBUTENAME");
				String severity = getSeverity(rs, attributeName);
				if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
					AMRestAPIActionDTO restAPIActionDTO = new AMRestAPIActionDTO();
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					long monitorResourceId = rs.getLong("MONITORRESOURCEID");
					if (monitorResourceId != -1) {
						monitorDisplayName += " [" + monitorResourceId + "]";
					}
					long actionId = rs.getLong("ACTIONID");
					String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
					// REST and exec-program messages are passed through as stored, with no
					// encoding or asterisk trimming.
					String message = rs.getString("MESSAGE");
					restAPIActionDTO.setActionId(actionId);
					restAPIActionDTO.setActionName(actionName);
					restAPIActionDTO.setEndPointUrl(rs.getString("ENDPOINTURL"));
					restAPIActionDTO.setFormMethod(rs.getString("FORMMETHOD"));
					restAPIActionDTO.setMessage(message);
					restAPIActionDTO.setPayLoadType(rs.getString("PAYLOADTYPE"));
					restAPIActionDTO.setResponseCode(rs.getInt("RESPONSECODE"));
					restAPIActionDTO.setResponseMessage(rs.getString("RESPONSEBODY"));
					restAPIActionDTO.setStatus(rs.getBoolean("STATUS"));
					restAPIActionDTO.setResourceId(rs.getLong("RESOURCEID"));
					restAPIActionDTO.setDisplayName(displayName);
					restAPIActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
					restAPIActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
					restAPIActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
					restAPIActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
					restAPIActionDTO.setMonitorDisplayName(monitorDisplayName);
					restAPIActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
					restAPIActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
					restAPIActionDTO.setAttributeName(attributeName);
					restAPIActionDTO.setSeverity(severity);
					restAPIActionDTO.setExecutionTime(rs.getLong("EXECUTIONTIME"));
					actionsList.add(restAPIActionDTO);
				}
			}
			break;
		case "AM_EXECPROGRAM_ACTION_EXECUTION":
			while (rs.next()) {
				String attributeName = rs.getString("ATTRIBUTENAME");
				String severity = getSeverity(rs, attributeName);
				if (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
					AMExecprogActionDTO execprogActionDTO = new AMExecprogActionDTO();
					String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
					String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
					long monitorResourceId = rs.getLong("MONITORRESOURCEID");
					if (monitorResourceId != -1) {
						monitorDisplayName += " [" + monitorResourceId + "]";
					}
					String statusMessage = rs.getString("STATUSMESSAGE");
					if (statusMessage == null || statusMessage.isEmpty()) {
						statusMessage = " - ";
					}
					long actionId = rs.getLong("ACTIONID");
					String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
					String message = rs.getString("MESSAGE");
					execprogActionDTO.setActionId(actionId);
					execprogActionDTO.setActionName(actionName);
					execprogActionDTO.setDirectory(rs.getString("DIRECTORY"));
					execprogActionDTO.setProgram(rs.getString("PROGRAM"));
					execprogActionDTO.setMessage(message);
					execprogActionDTO.setHostName(rs.getString("HOSTNAME"));
					execprogActionDTO.setStatus(rs.getBoolean("STATUS"));
					execprogActionDTO.setStatusMessage(statusMessage);
					execprogActionDTO.setResourceId(rs.getLong("RESOURCEID"));
					execprogActionDTO.setDisplayName(displayName);
					execprogActionDTO.setResourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")));
					execprogActionDTO.setResourceType(rs.getString("RESOURCETYPE"));
					execprogActionDTO.setMonitorResourceId(rs.getLong("MONITORRESOURCEID"));
					execprogActionDTO.setMonitorResourceType(rs.getString("MONITORRESOURCETYPE"));
					execprogActionDTO.setMonitorDisplayName(monitorDisplayName);
					execprogActionDTO.setResourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")));
					execprogActionDTO.setAttributeId(rs.getLong("ATTRIBUTEID"));
					execprogActionDTO.setAttributeName(attributeName);
					execprogActionDTO.setSeverity(severity);
					execprogActionDTO.setExecutionTime(rs.getLong("EXECUTIONTIME"));
					actionsList.add(execprogActionDTO);
				}
			}
			break;
		default:
			// An unknown table name produces no rows and no error.
			AMLog.logActionInfo("No matching module found for triggered action details.");
			break;

		}
		return actionsList;
	}

	/**
	 * Formats a name with its id, so ("db",42) gives "db [42]"; a null name gives " - " without
	 * the id.
	 */
	private static String getDisplayName(String name, long resourceId) {
		if (name == null)
			return " - ";
		return name + " [" + resourceId + "]";
	}

	/**
	 * Looks up the name for the numeric SEVERITY column. For the Availability attribute only,
	 * matched in any case, clear is shown as Up and critical as Down; other attributes keep the
	 * plain name.
	 */
	private static String getSeverity(ResultSet rs, String attributeName) throws SQLException {
		String severity = SeverityInfo.getInstance().getName(rs.getInt("SEVERITY"));
		if ("Availability".equalsIgnoreCase(attributeName) && "clear".equalsIgnoreCase(severity)) {
			severity = "Up";
		} else if ("Availability".equalsIgnoreCase(attributeName) && "critical".equalsIgnoreCase(severity)) {
			severity = "Down";
		}
		return severity;
	}

	/**
	 * Returns every audit row for the action type, unfiltered and unpaged, as maps from column key
	 * to display text. Type-specific fields are chosen by comparing table names, with the email
	 * layout as the fallback for any table not matched earlier. Errors are logged and the rows
	 * read so far are returned.
	 */
	public List<HashMap<String, String>> getExportData(int type) {
		List<HashMap<String, String>> actionsList = new ArrayList<>();
		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		StringBuilder sql = new StringBuilder("SELECT * FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");
		sql.append(tableName).append(" AT ON A.MAPPINGID = AT.MAPPINGID");
		// Same ACTIONTYPE split as frameQuery, for the table that type 1 shares.
		if (type == 1) {
			sql.append(" WHERE AT.ACTIONTYPE = ").append(1);
		} else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1)) && type != 1) {
			sql.append(" WHERE AT.ACTIONTYPE != ").append(1);
		}
		ResultSet rs = null;
		try {
			// The date pattern comes from a localized key and is applied in the system default
			// zone. An invalid pattern fails here, inside the try, and yields an empty list.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(FormatUtil.getString("am.webclient.globalsettings.customdate"))
					.withZone(ZoneId.systemDefault());
			rs = AMConnectionPool.executeQueryStmt(sql.toString());
			while (rs.next()) {
				HashMap<String, String> actionDetails = new HashMap<>();
				// Unlike getDisplayName there is no null check, so a null name is written as the
				// text null followed by the id.
				String displayName = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
				if (tableName.equals(ActionsConstants.ActionTable.TICKET_ACTION.getName())) {
					long resId = rs.getLong("RESOURCEID");
					if (resId < 0) {
						displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
					}
					// Only the ticket branch exports the raw resource, monitor and action ids and
					// the action type.
					actionDetails.put("RESOURCEID", String.valueOf(resId));
					actionDetails.put("MONITORRESOURCEID", String.valueOf(rs.getLong("MONITORRESOURCEID")));
					actionDetails.put("ENDPOINTURL", rs.getString("ENDPOINTURL"));
					actionDetails.put("REQUESTPAYLOAD", rs.getString("REQUESTPAYLOAD"));
					actionDetails.put("RESPONSECODE", String.valueOf(rs.getInt("RESPONSECODE")));
					actionDetails.put("RESPONSEBODY", rs.getString("RESPONSEBODY"));
					actionDetails.put("ACTIONID", String.valueOf(rs.getLong("ACTIONID")));
					actionDetails.put("ACTIONTYPE", String.valueOf(rs.getInt("ACTIONTYPE")));
					actionDetails.put("STATUSMESSAGE", rs.getString("MESSAGE"));
					actionDetails.put("HTTPMETHOD", rs.getString("HTTPMETHOD"));
				}
				else if (tableName.equals(ActionsConstants.ActionTable.SLACK_ACTION.getName())) {
					String statusMessage = rs.getString("STATUSMESSAGE");
					if (statusMessage == null || statusMessage.isEmpty()) {
						statusMessage = " - ";
					}
					actionDetails.put("STATUSMESSAGE", statusMessage);
					String titleMessage = rs.getString("TITLEMESSAGE");
					String detailMessage = rs.getString("DETAILMESSAGE");
					StringBuilder message = new StringBuilder();
					message.append(titleMessage).append(System.lineSeparator());
					message.append(detailMessage);
					actionDetails.put("MESSAGE", message.toString());
					String sendAs = rs.getInt("SENDAS") == 1 ? "Applications Manager" : (rs.getInt("SENDAS") == 2 ? "Slack User" : " - ");
					String sendTo = rs.getInt("SENDTO") == 1 ? "Channel" : (rs.getInt("SENDTO") == 2 ? "Member" : " - ");
					actionDetails.put("SENDAS", sendAs);
					actionDetails.put("SENDTO", sendTo);
					actionDetails.put("CHANNELNAME", rs.getString("CHANNELNAME"));
				}
				else if (tableName.equals(ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName())) {
					String statusMessage = rs.getString("STATUSMESSAGE");
					if (statusMessage == null || statusMessage.isEmpty()) {
						statusMessage = " - ";
					}
					actionDetails.put("STATUSMESSAGE", statusMessage);
					actionDetails.put("MESSAGE", rs.getString("MESSAGE"));
					actionDetails.put("HOSTNAME", rs.getString("HOSTNAME"));
					actionDetails.put("PROGRAM", rs.getString("PROGRAM"));
					actionDetails.put("DIRECTORY", rs.getString("DIRECTORY"));
				}
				else if (tableName.equals(ActionsConstants.ActionTable.REST_API_ACTION.getName())) {
					actionDetails.put("MESSAGE", rs.getString("MESSAGE"));
					actionDetails.put("RESPONSEBODY", rs.getString("RESPONSEBODY"));
					actionDetails.put("PAYLOADTYPE", rs.getString("PAYLOADTYPE"));
					actionDetails.put("RESPONSECODE", String.valueOf(rs.getInt("RESPONSECODE")));
					actionDetails.put("ENDPOINTURL", rs.getString("ENDPOINTURL"));
					actionDetails.put("FORMMETHOD", rs.getString("FORMMETHOD"));
				}
				else {
					String statusMessage = rs.getString("STATUSMESSAGE");
					if (statusMessage == null || statusMessage.isEmpty()) {
						statusMessage = " - ";
					}
					actionDetails.put("STATUSMESSAGE", statusMessage);
					String actMessage = rs.getString("MESSAGE");
					if (actMessage == null) {
						actMessage = "";
					}
					int index = actMessage.indexOf("Additional information");
					StringBuilder message = new StringBuilder();
					if (index != -1) {
						String firstMessage = actMessage.substring(0, index);
						String secondMessage = actMessage.substring(index);
						message.append(firstMessage);
						message.append(AMSecurityUtil.encodeHTML(secondMessage));
					} else {
						message.append(actMessage);
					}
					String mess = message.toString().replaceFirst("^\\s*\\*+\\s*", "");
					actionDetails.put("MESSAGE", mess);
					actionDetails.put("TOADDRESS", rs.getString("TOADDRESS"));
					actionDetails.put("FROMADDRESS", rs.getString("FROMADDRESS"));
				}
				// Monitor display names are not HTML-encoded in the export, unlike the DTO path;
				// the -1 rule for the id suffix is the same.
				String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
				long monitorResId = rs.getLong("MONITORRESOURCEID");
				if (monitorResId != -1) {
					monitorDisplayName += " [" + monitorResId + "]";
				}
				String actionName = rs.getString("ACTIONNAME") + " [" + rs.getLong("ACTIONID") + "]";
				String attributeName = rs.getString("ATTRIBUTENAME");
				String severity = getSeverity(rs, attributeName);
				String executionTime = String.valueOf(rs.getLong("EXECUTIONTIME"));
				// EXECUTIONTIME is treated as epoch milliseconds and rendered with the formatter
				// built above.
				executionTime = formatter.format(Instant.ofEpochMilli(Long.parseLong(executionTime)));
				actionDetails.put("EXECUTIONTIME", executionTime);
				actionDetails.put("DISPLAYNAME", displayName);
				actionDetails.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				actionDetails.put("RESOURCETYPE", rs.getString("RESOURCETYPE"));
				actionDetails.put("MONITORDISPLAYNAME", monitorDisplayName);
				actionDetails.put("MONITORRESOURCETYPE", rs.getString("MONITORRESOURCETYPE"));
				actionDetails.put("RESOURCEPATH", rs.getString("RESOURCEPATH"));
				actionDetails.put("ATTRIBUTEID", String.valueOf(rs.getLong("ATTRIBUTEID")));
				actionDetails.put("ATTRIBUTENAME", attributeName);
				actionDetails.put("ACTIONNAME", actionName);
				actionDetails.put("SEVERITY", severity);
				actionDetails.put("STATUS", String.valueOf(rs.getBoolean("STATUS")));
				actionsList.add(actionDetails);
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return actionsList;
	}

	/**
	 * Lists export keys in output order: eleven shared columns, then those for the action's table,
	 * then EXECUTIONTIME last. Every key listed here is put into the maps that getExportData
	 * builds for the same table; the ticket maps also carry a few extra ids that are not listed.
	 */
	public ArrayList<String> getColumns(int type) {
		ArrayList<String> columns = new ArrayList<>();
		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		columns.add("DISPLAYNAME");
		columns.add("RESOURCENAME");
		columns.add("RESOURCETYPE");
		columns.add("MONITORDISPLAYNAME");
		columns.add("MONITORRESOURCETYPE");
		columns.add("RESOURCEPATH");
		columns.add("ATTRIBUTEID");
		columns.add("ATTRIBUTENAME");
		columns.add("ACTIONNAME");
		columns.add("SEVERITY");
		columns.add("STATUS");
		// Compared with type 1's table rather than a named constant, so every type sharing that
		// table gets the email columns.
		if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))) {
			columns.add("TOADDRESS");
			columns.add("FROMADDRESS");
			columns.add("MESSAGE");
			columns.add("STATUSMESSAGE");
		} else if (tableName.equals(ActionsConstants.ActionTable.TICKET_ACTION.getName())) {
			columns.add("HTTPMETHOD");
			columns.add("ENDPOINTURL");
			columns.add("REQUESTPAYLOAD");
			columns.add("RESPONSEBODY");
			columns.add("RESPONSECODE");
			columns.add("STATUSMESSAGE");
		} else if (tableName.equals(ActionsConstants.ActionTable.SLACK_ACTION.getName())) {
			columns.add("SENDAS");
			columns.add("SENDTO");
			columns.add("CHANNELNAME");
			columns.add("MESSAGE");
			columns.add("STATUSMESSAGE");
		} else if (tableName.equals(ActionsConstants.ActionTable.REST_API_ACTION.getName())) {
			columns.add("FORMMETHOD");
			columns.add("ENDPOINTURL");
			columns.add("PAYLOADTYPE");
			columns.add("RESPONSECODE");
			columns.add("RESPONSEBODY");
			columns.add("MESSAGE");
		} else if (tableName.equals(ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName())) {
			columns.add("HOSTNAME");
			columns.add("PROGRAM");
			columns.add("DIRECTORY");
			columns.add("MESSAGE");
			columns.add("STATUSMESSAGE");
		}
		columns.add("EXECUTIONTIME");
		return columns;
	}

	/**
	 * Returns the distinct, non-empty values of one column of the action's execution table, sorted
	 * ascending. A null or empty column name is rejected with INVALID_COLUMN_NAME. The name goes
	 * into the SQL only after AMSecurityUtil.matchTableNamePattern, and the value is read back by
	 * the caller's original name. Query errors are logged and return whatever was collected.
	 */
	public List<String> getActionFilterData(int type, String columnName) throws ActionException {
		if (columnName == null || columnName.isEmpty()) {
			throw new ActionException(ActionsErrorCodesImpl.INVALID_COLUMN_NAME.setInfo("Column Name:", columnName));
		}
		String columnname = AMSecurityUtil.matchTableNamePattern(columnName);
		String tableName = ActionsConstants.ActionTable.getActionTableName(type);
		List<String> filterData = new ArrayList();
		StringBuilder query = new StringBuilder().append("SELECT DISTINCT ");
		query.append(columnname).append(" FROM ").append(tableName);
		// Same ACTIONTYPE split as frameQuery, written without a table alias because no join is
		// made.
		if (type == 1) {
			query.append(" WHERE ACTIONTYPE = ").append(1).append(" ");
		} else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))) {
			query.append(" WHERE ACTIONTYPE != ").append(1).append(" ");
		}
		query.append(" ORDER BY ").append(columnname).append(" ASC");
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while (rs.next()) {
				String value = rs.getString(columnName);
				// Null and empty values are skipped, so the list can be shorter than the number of
				// distinct rows.
				if (value != null && !value.equalsIgnoreCase("")) {
					filterData.add(value);
				}
			}
		} catch (Exception e) {
			AMLog.debug("Exception occurred while fetching action filter details: " + e.getMessage());
			return filterData;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return filterData;
	}
}
