/*
 * Reads and writes action configuration and action execution audit data through AMConnectionPool.
 * The configuration methods insert, update or read rows in AM_EMAILACTION, AM_ACTIONPROFILE and
 * AM_ACTION_BUSINESSHOURMAPPER. The audit reads join AM_ACTION_EXECUTION_AUDIT with a per-type
 * execution table chosen by ActionsConstants.ActionTable. frameQuery writes the SQL text with
 * placeholders, buildQueryParamList produces the values in the same order, and
 * setPreparedStatementParams binds them, so these three must change together. Results come back as
 * a list of DTOs built per table, as a single count, or row by row through ExportRowProcessor
 * using keyset pagination.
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
import com.me.apm.actions.api.v3.model.AMSIEMActionDTO;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Declares no fields, so instances hold no state between calls; each method that touches the
 * database gets and closes its own statement from AMConnectionPool.
 */
public class AMActionsDAO {

    /**
     * Returns the position of key in the export column map, or -1 when the caller did not ask for
     * that column; streamExportData treats any negative result as "skip this field".
     */
    private static int columnIndex(java.util.Map<String, Integer> m, String key) {
        Integer v = m.get(key);
        return v != null ? v : -1;
    }

    /**
     * Tells setPreparedStatementParams which typed setter to use for a param value. The value's
     * runtime class must match its constant, for example a LONG entry must hold a Long, or the
     * cast in the binder fails with ClassCastException.
     */
    public enum DataType {
        STRING,
        INT,
        BOOLEAN,
        LONG
    }
    /**
     * Writes the email-specific row first and then the shared AM_ACTIONPROFILE row with type 1,
     * the same type getEmailActionsList joins on. Any failure in either step, including the
     * ActionException from the profile insert, is printed, logged and replaced by a DaoException
     * that carries no cause.
     */
    public void insertEmailActionDataIntoDB(long id, String displayName, String fromAddress, String toAddress, String subject, String message, String smtpServer,
            long smtpPort, int mailFormat, int appendMessage) throws DaoException {
        // Nine placeholders in column order; the setters below must keep these positions.
        // MAILFORMAT arrives as an int but is bound with setLong.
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
            // Runs only after the email row insert returned without throwing; the display name is
            // stored in the profile table, not in AM_EMAILACTION.
            insertIntoActionProfileTable(id, displayName, 1L);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occurred while adding new action!!." + e.getMessage());
            throw new DaoException("DaoException");
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Takes the id, name and type from the DTO and delegates to the three-argument insert.
     */
    public void insertIntoActionProfileTable(AMActionDTO actionDetails) throws ActionException {
        insertIntoActionProfileTable(actionDetails.getActionId(), actionDetails.getDisplayName(), actionDetails.getType());
    }

    /**
     * Inserts one profile row. A failure is wrapped in an ActionException carrying
     * ACTION_PROFILE_INSERT_DB_ERROR and the action id, and the finally block closes the statement
     * whether or not the insert succeeded.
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
            throw new ActionException(
                ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR.setInfo("Action ID:", id),
                e
            );
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Renames the profile and changes its type in place. Returns false when no row has the given
     * id, so callers can tell "not found" apart from a database error, which is thrown as an
     * ActionException instead.
     */
    public boolean updateActionProfileTable(AMActionDTO actionDetails) throws ActionException{
        String query = "UPDATE AM_ACTIONPROFILE SET NAME=?, TYPE = ? WHERE ID = ?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, actionDetails.getDisplayName());
            ps.setInt(2, actionDetails.getType());
            ps.setLong(3, actionDetails.getActionId());
            if(AMConnectionPool.executeUpdateStmt(ps) == 0){
                return false;
            }
            return true;
        } catch (Exception e) {
            throw new ActionException(
                ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR.setInfo("Action ID:", actionDetails.getActionId()),
                e
            );
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Lists email actions, meaning profiles of TYPE 1 joined to AM_EMAILACTION, as DTOs holding
     * only the id, the name and the recipient. For a delegated admin the list is narrowed to the
     * action ids that DelegatedUserRoleUtil returns for that user. On an admin server the profile
     * named ADMINEMAIL is left out.
     */
    public List<AMActionDTO> getEmailActionsList(APMUser user) throws DaoException{
        String userName = user.getName();
        long userID = user.getUserID();
        ResultSet rs = null;
        // Stays empty unless the delegated-admin branch below fills it.
        Vector<String> actionIdList = new Vector<>();
        String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
        boolean isDelegatedAdmin = DBUtil.isDelegatedAdmin(userName);
        List<AMActionDTO> actionsList = new ArrayList<AMActionDTO>();

        if (isDelegatedAdmin) {
            // Resource ids this delegated admin is privileged for; they feed the
            // AM_ATTRIBUTEACTIONMAPPER sub-query below.
            Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            // The global setting decides whether the starting id set is every action the user may
            // view or only the actions the user owns.
            if (DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
                actionIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm((int)userID,2);
            } else {
                actionIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser((int)userID,2);
            }
            // Query prefix handed to getCompleteConfigIds together with the current id list; the
            // text ends with "not in " so the helper can append the exclusion list itself.
            String qry = "select ACTIONID from AM_ATTRIBUTEACTIONMAPPER "
                    + "where " + DBUtil.getCondition("AM_ATTRIBUTEACTIONMAPPER.ID", resIds) + " "
                    + "and AM_ATTRIBUTEACTIONMAPPER.ACTIONID not in ";
            actionIdList = DelegatedUserRoleUtil.getCompleteConfigIds(qry,actionIdList);
            // The condition text from DBUtil.getCondition is concatenated into the SQL, which then
            // runs as a plain statement without placeholders.
            query = query + " and " + DBUtil.getCondition("AM_EMAILACTION.ID", actionIdList);
        }

        if (EnterpriseUtil.isAdminServer()) {
            query = query + " and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
        }
        try {
            // Columns are read by position: 1 is the profile id, 2 the name and 3 TOADDRESS,
            // matching the SELECT list order.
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
            // Errors are printed and logged, then surfaced as a DaoException with no cause
            // attached.
            throw new DaoException("DAO_EXCEPTION");
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return actionsList;
    }

    /**
     * Loads the name and type for one action id, with three outcomes: a filled DTO when the row
     * exists; null when the row is missing but the id is reported as running in the admin server
     * while this is a managed server; otherwise an INVALID_ACTION_ID ActionException.
     */
    public AMActionDTO getActionProfileDetails(Long actionID) throws ActionException{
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
            } else if (!(EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(actionID)) && EnterpriseUtil.isManagedServer())) {
                throw new ActionException(
                    ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID)
                );
            }else{
                return null;
            }
        } catch (Exception e) {
            throw new ActionException(
                ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID),
                e
            );
        } finally {
            // Closes both the result set and the statement in one call, on every path.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actionProfile;
    }
    /**
     * Returns the business-hour mapping for an action, or null when none is stored; only the first
     * matching row is read.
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
             // The info records String.valueOf(bhConfig), which reads "null" when the failure
             // happened before a row was read.
             throw new ActionException(
                 ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", String.valueOf(bhConfig)),
                 e
             );
         } finally {
             AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
         }
         return bhConfig;
    }

    /**
     * Stores one mapping row. A null business-hour id is written as -1, and TYPE becomes 1 only
     * when getExecuteWhen() equals the literal "duringBH"; any other value, null included, is
     * written as 0.
     */
    public void insertBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException {
         PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
                ps.setLong(1, actionID);
                ps.setLong(2, bhConfig.getBusinessHourId() == null ? -1 : bhConfig.getBusinessHourId());
                ps.setInt(3, "duringBH".equals(bhConfig.getExecuteWhen()) ? 1 : 0);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                throw new ActionException(
                    ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_INSERT_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()),
                    e
                );
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    /**
     * Rewrites the mapping of an existing action with the same -1 and "duringBH" encoding as the
     * insert. When no row matches, the update changes nothing and no error is raised.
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
            throw new ActionException(
                ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_UPDATE_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()),
                e
            );
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Removes the mapping row for the action; deleting a mapping that does not exist raises no
     * error.
     */
    public void deleteBusinessHourConfigForAction(long actionID) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
            ps.setLong(1, actionID);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            throw new ActionException(
                ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_DELETE_DB_ERROR.setInfo("Action ID:", actionID),
                e
            );
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
     /**
      * Returns one page of at most 1000 audit rows for the requested action type. The resource
      * type filter is resolved once and passed to both frameQuery and buildQueryParamList, so the
      * number of LIKE placeholders in the SQL equals the number of bound values. Rows are then
      * mapped to DTOs per execution table with a second severity check in memory. Database
      * failures surface as IllegalStateException.
      */
     public List<AMActionDTO> getTriggeredActionDetails(AMActionAuditRequestDTO filterParams) {
        List<AMActionDTO> actionsList = new ArrayList<AMActionDTO>();
        // Both a null request and a negative action type end here with IllegalArgumentException.
        if (filterParams == null || filterParams.getActionType() < 0) {
            throw new IllegalArgumentException("Filter parameters or action type cannot be null");
        }
        String tableName = ActionsConstants.ActionTable.getActionTableName(filterParams.getActionType());
        ResolvedResourceTypeFilter resourceTypeFilter = resolveResourceTypeFilter(filterParams);
        // applyPagination true and countOnly false give the full row SELECT with ORDER BY and a
        // 1000-row page at the request's offset.
        String query = frameQuery(filterParams, tableName, true, false, resourceTypeFilter);
        PreparedStatement ps = null;
        List<param> paramList = buildQueryParamList(filterParams, resourceTypeFilter);
        ResultSet rs = null;
        String severity = filterParams.getSeverity();
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            setPreparedStatementParams(ps, paramList);
            rs = AMConnectionPool.executeQuery(ps);
            // The empty list is passed in and returned filled; the request's severity string is
            // applied again inside the mapper.
            actionsList = getTriggeredActionDetails(rs, tableName, actionsList, severity);
        } catch (Exception e) {
            AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
            // The database error is kept as the cause; the result set and statement are released
            // in finally either way.
            throw new IllegalStateException("Exception occurred while fetching triggered action details", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return actionsList;
    }

    /**
     * Shortcut for a row query that is not a count; the filter is resolved by the four-argument
     * form.
     */
    private String frameQuery(AMActionAuditRequestDTO params, String tableName, boolean applyPagination) {
        return frameQuery(params, tableName, applyPagination, false);
    }

    /**
     * Resolves the resource type filter with its own lookup query. A caller that also calls
     * buildQueryParamList should resolve once and use the five-argument form; two separate lookups
     * could return different display-name counts, and the placeholders would then no longer line
     * up with the bound values.
     */
    private String frameQuery(AMActionAuditRequestDTO params, String tableName, boolean applyPagination, boolean countOnly) {
        return frameQuery(params, tableName, applyPagination, countOnly, resolveResourceTypeFilter(params));
    }

    /**
     * Builds the audit SQL text. Every list value from the request becomes a "?" placeholder,
     * while action type, attribute type, send filters and severity are written into the SQL as
     * literals that need no binding. Placeholders appear in this order: start time, end time, to
     * addresses, from addresses, two per resolved resource type name, channel names, host names.
     * buildQueryParamList must produce its values in exactly that order. countOnly swaps the
     * SELECT list for COUNT and skips ORDER BY and pagination.
     */
    private String frameQuery(
        AMActionAuditRequestDTO params,
        String tableName,
        boolean applyPagination,
        boolean countOnly,
        ResolvedResourceTypeFilter resourceTypeFilter
    ) {
        // Lets a caller pass null and still get a resolved filter, at the cost of one more lookup
        // query.
        if (resourceTypeFilter == null) {
            resourceTypeFilter = resolveResourceTypeFilter(params);
        }
        StringBuilder sql;
        if (countOnly) {
           // streamExportData cuts this string at " FROM AM_ACTION_EXECUTION_AUDIT", so that exact
           // text must stay in both SELECT forms.
           sql = new StringBuilder("SELECT COUNT(AT.EXECUTIONTIME) FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");

        }else {
            sql = new StringBuilder(
                    "SELECT A.*, AT.*, AT.EXECUTIONTIME AS AT_EXECUTIONTIME FROM AM_ACTION_EXECUTION_AUDIT A JOIN "
            );
        }
        //JOIN Mapping table with action tables
        sql.append(tableName).append(" AT").append(" ON A.MAPPINGID = AT.MAPPINGID")
                .append(" WHERE AT.EXECUTIONTIME BETWEEN ? AND ? ");

        // Handle action type
        if (params.getActionType() == 1) {
            // Type 1 and other types share the table returned for type 1, and ACTIONTYPE tells
            // them apart: type 1 keeps ACTIONTYPE = 1, while any other type that maps to the same
            // table keeps ACTIONTYPE != 1. Types whose table differs from the type 1 table get no
            // ACTIONTYPE condition.
            sql.append(" AND AT.ACTIONTYPE = ").append(1).append(" ");
        }else if(tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))&&params.getActionType()!=1){
            sql.append(" AND AT.ACTIONTYPE != ").append(1).append(" ");
        }

        // Handle attribute Type
        if (params.getAttributeType() != null) {
            // Adds an ATTRIBUTENAME IN or NOT IN clause, or nothing when three or more distinct
            // attribute types were selected; see frameAttributeTypeFilterQuery.
            sql.append(frameAttributeTypeFilterQuery(params));
        }

         // Handle toAddress
         if (params.getToAddress() != null && !params.getToAddress().isEmpty()) {
            // The appended text has no leading space and relies on the fragment before it ending
            // with one, as the WHERE text does. The value string is split on commas without
            // trimming, and the identical split in buildQueryParamList supplies one bound value
            // per element, so two comma-separated values give two placeholders and two values.
            sql.append("AND AT.TOADDRESS");
            List<String> toAddressList = new ArrayList<>(Arrays.asList(params.getToAddress().split(",")));
            sql.append(DBQueryUtil.getInPreparedStmt(toAddressList.size()));
        }

        // Handle fromAddress
        if (params.getFromAddress() != null && !params.getFromAddress().isEmpty()) {
            // Same pattern as the to-address filter: one placeholder per comma-separated value,
            // bound right after the to-address values.
            sql.append("AND AT.FROMADDRESS");
            List<String> fromAddressList = new ArrayList<>(Arrays.asList(params.getFromAddress().split(",")));
            sql.append(DBQueryUtil.getInPreparedStmt(fromAddressList.size()));
        }

        // A requested filter whose lookup found no display names becomes "1 = 0", so the query
        // returns no rows instead of ignoring the filter. The same happens when the lookup query
        // failed, because resolveResourceTypeFilter still marks the filter as requested.
        if (resourceTypeFilter.requested) {
            sql.append("AND ( ");
            if (resourceTypeFilter.displayNames.isEmpty()) {
                sql.append("1 = 0");
            } else {
                // Each display name adds two placeholders, one for A.RESOURCETYPE and one for
                // A.MONITORRESOURCETYPE, all joined with OR inside one bracket. For names [X, Y]
                // the clause holds four LIKE tests, and addLikeParams supplies the four matching
                // values "%X%", "%X%", "%Y%", "%Y%".
                for (int i = 0; i < resourceTypeFilter.displayNames.size(); i++) {
                    if (i > 0) {
                        sql.append("OR ");
                    }
                    sql.append("A.RESOURCETYPE LIKE ? OR A.MONITORRESOURCETYPE LIKE ? ");
                }
            }
            sql.append(" ) ");
        }

        // Handle sendAs
        if (params.getSendAs() != null && !params.getSendAs().isEmpty()) {
            // Send filters are turned into numeric codes and inlined, so they add no placeholders.
            sql.append(frameSendFilterQuery("SendAs", params.getSendAs()));
        }

        // Handle sendTo
        if (params.getSendTo() != null && !params.getSendTo().isEmpty()) {
            sql.append(frameSendFilterQuery("SendTo", params.getSendTo()));
        }

        // Channel names add one placeholder each, bound after the resource type values.
        if (params.getChannelName() != null && !params.getChannelName().isEmpty()) {
            sql.append("AND AT.CHANNELNAME");
            List<String> channelNameList = new ArrayList<>(Arrays.asList(params.getChannelName().split(",")));
            sql.append(DBQueryUtil.getInPreparedStmt(channelNameList.size()));
        }

        // Handle hostName
        if (params.getHostName() != null && !params.getHostName().isEmpty()) {
            // Host names add one placeholder each and are the last bound values.
            sql.append("AND AT.HOSTNAME");
            List<String> hostNameList = new ArrayList<>(Arrays.asList(params.getHostName().split(",")));
            sql.append(DBQueryUtil.getInPreparedStmt(hostNameList.size()));
        }

        // Handle severity
        String severity = params.getSeverity(); 
        // "ALL" in any case skips the SQL severity clause; any other value is turned into numeric
        // severities by getSeverityArray and inlined.
        if (severity != null && !"ALL".equalsIgnoreCase(severity)) {
            sql.append(frameSeverityFilterQuery(severity));
        }

        // Sorting and pagination apply only to row queries, not to counts
        if (!countOnly) {
            // Any value other than ASC, in any case, sorts descending.
            String sortByType = params.getSortByType().equalsIgnoreCase("ASC") ? "ASC " : "DESC ";
            // Without a sort column no ORDER BY is written at all, even when pagination follows
            // below.
            if (params.getSortByColumn() != null) {
                String sortBy = params.getSortByColumn();
                // DISPLAYNAME and MONITORDISPLAYNAME are matched case-sensitively and ordered by
                // UPPER() so that case does not affect the order; the other column names are
                // matched ignoring case.
                if (sortBy.equals("DISPLAYNAME")) {
                    sql.append(" ORDER BY UPPER(DISPLAYNAME) ");
                }else if(sortBy.equalsIgnoreCase("EXECUTIONTIME")){
                    sql.append(" ORDER BY A.EXECUTIONTIME ");
                }else if(sortBy.equalsIgnoreCase("RESOURCETYPE")){
                    sql.append(" ORDER BY RESOURCETYPE ");
                }else if(sortBy.equalsIgnoreCase("MONITORRESOURCETYPE")){
                    sql.append(" ORDER BY MONITORRESOURCETYPE ");
                }else if(sortBy.equalsIgnoreCase("STATUS")){
                    sql.append(" ORDER BY STATUS ");
                }else if(sortBy.equals("MONITORDISPLAYNAME")){
                    sql.append(" ORDER BY UPPER(MONITORDISPLAYNAME) ");
                }else{
                    // An unrecognised sort column falls back to SEVERITY and then ATTRIBUTETYPE,
                    // both in the requested direction; the append after this chain supplies the
                    // direction for ATTRIBUTETYPE and for every single-column branch.
                    sql.append("ORDER BY SEVERITY ").append(sortByType).append(", ATTRIBUTETYPE ");
                }
                sql.append(sortByType);
            }

            // The page size is fixed at 1000 rows and only the offset comes from the request.
            // PostgreSQL uses LIMIT/OFFSET, other databases the OFFSET ... FETCH NEXT form. With
            // offset 2000 on PostgreSQL the text ends " LIMIT 1000 OFFSET 2000", which returns
            // rows 2001 to 3000 of the sorted result.
            if (applyPagination) {
                if (DBQueryUtil.isPgsql()) {
                    sql.append(" LIMIT ").append(1000).append(" OFFSET ").append(params.getOffset());
                }
                else{
                    sql.append("OFFSET ").append(params.getOffset()).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY");
                }
            } 
        }

        return sql.toString();
    }

    /**
     * Resolves the resource type filter on its own; see the note on the four-argument frameQuery
     * about resolving once.
     */
    private List<param> buildQueryParamList(AMActionAuditRequestDTO filterParams) {
        return buildQueryParamList(filterParams, resolveResourceTypeFilter(filterParams));
    }

    /**
     * Produces the bound values in the order frameQuery writes its placeholders. Start and end
     * time are used only when both are present; if either is null, the range comes from the
     * duration string instead.
     */
    private List<param> buildQueryParamList(
        AMActionAuditRequestDTO filterParams,
        ResolvedResourceTypeFilter resourceTypeFilter
    ) {
        List<param> paramList = new LinkedList<>();
        Long startTime = 0L;
        Long endTime = 0L;
        if(filterParams.getStartTime()!=null && filterParams.getEndTime()!=null){
            startTime = filterParams.getStartTime();
            endTime = filterParams.getEndTime();
        } else {
            long[] timeRange;
            try {
                // Any exception from the duration lookup, including an unknown or null duration,
                // leads to the fallback string "H6", which goes through the same mapping. A
                // failure of that second call is not caught here and propagates.
                timeRange = getTimeRangeInMillis(filterParams.getDuration());
            } catch (Exception ex) { // invalid or missing duration, fall back to H6
                AMLog.debug("Invalid duration for actions export. Falling back to H6. Value: " + filterParams.getDuration());
                timeRange = getTimeRangeInMillis("H6");
            }
            startTime = timeRange[0];
            endTime = timeRange[1];
        }
        // Both times are epoch milliseconds bound as LONG and fill the two BETWEEN placeholders.
        paramList.add(new param(DataType.LONG, startTime));
        paramList.add(new param(DataType.LONG, endTime));

        if (filterParams.getToAddress() != null && !filterParams.getToAddress().isEmpty()) {
            // Split exactly as in frameQuery so the value count equals the placeholder count; the
            // values are not trimmed.
            List<String> toAddressList = new ArrayList<>(Arrays.asList(filterParams.getToAddress().split(",")));
            for(int i=0;i<toAddressList.size();i++){
                paramList.add(new param(DataType.STRING, toAddressList.get(i)));
            }
            
        }

        if (filterParams.getFromAddress() != null && !filterParams.getFromAddress().isEmpty()) {
            List<String> fromAddressList = new ArrayList<>(Arrays.asList(filterParams.getFromAddress().split(",")));
            for(int i=0;i<fromAddressList.size();i++){
                paramList.add(new param(DataType.STRING, fromAddressList.get(i)));
            }
        }

        // Adds values only in the case where frameQuery wrote LIKE placeholders; a requested but
        // empty filter produced "1 = 0" and needs no values.
        if (resourceTypeFilter != null && resourceTypeFilter.requested && !resourceTypeFilter.displayNames.isEmpty()) {
            addLikeParams(paramList, resourceTypeFilter.displayNames);
        }

        if (filterParams.getChannelName() != null && !filterParams.getChannelName().isEmpty()) {
            List<String> channelNameList = new ArrayList<>(Arrays.asList(filterParams.getChannelName().split(",")));
            // One STRING value per comma-separated channel name, untrimmed like the placeholder
            // count in frameQuery.
            for(String s:channelNameList){
                paramList.add(new param(DataType.STRING, s));
            }
        }

        if (filterParams.getHostName() != null && !filterParams.getHostName().isEmpty()) {
            List<String> hostNameList = new ArrayList<>(Arrays.asList(filterParams.getHostName().split(",")));
            for(String s:hostNameList){
                paramList.add(new param(DataType.STRING, s));
            }
        }
        return paramList;
    }

    /**
     * Appends each value as a STRING param, keeping list order.
     */
    private void addStringParams(List<param> paramList, List<String> values) {
        for (String value : values) {
            paramList.add(new param(DataType.STRING, value));
        }
    }

    /**
     * Wraps each name as "%name%" and adds it twice, once for A.RESOURCETYPE and once for
     * A.MONITORRESOURCETYPE, so the pairs line up with the two LIKE placeholders frameQuery writes
     * per name; [X] adds "%X%" twice.
     */
    private void addLikeParams(List<param> paramList, List<String> values) {
        for (String value : values) {
            String likeValue = "%" + value + "%";
            paramList.add(new param(DataType.STRING, likeValue));
            paramList.add(new param(DataType.STRING, likeValue));
        }
    }

    /**
     * Turns the comma-separated resource type list into display names by querying
     * AM_ManagedResourceType. A null or empty list means no filter at all. Otherwise the result is
     * marked requested even when the lookup finds nothing or throws, so an unmatched resource type
     * yields no audit rows rather than all of them.
     */
    private ResolvedResourceTypeFilter resolveResourceTypeFilter(AMActionAuditRequestDTO params) {
        if (params == null || params.getResourceType() == null || params.getResourceType().isEmpty()) {
            return ResolvedResourceTypeFilter.notRequested();
        }

        List<String> resourceTypeList = new ArrayList<>(Arrays.asList(params.getResourceType().split(",")));
        // One placeholder per requested type; three types give text ending "IN ( ? , ? , ? )".
        StringBuilder queryResourceType = new StringBuilder("SELECT DISPLAYNAME FROM AM_ManagedResourceType WHERE RESOURCETYPE IN (");
        for (int i = 0; i < resourceTypeList.size(); i++) {
            queryResourceType.append(i > 0 ? "," : "").append(" ? ");
        }
        queryResourceType.append(")");

        ResultSet rs = null;
        PreparedStatement ps = null;
        List<String> resolvedDisplayNames = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement(queryResourceType.toString());
            for (int i = 0; i < resourceTypeList.size(); i++) {
                // Each type is trimmed before binding, unlike the address, channel and host
                // values.
                ps.setString(i + 1, resourceTypeList.get(i).trim());
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String resourceType = rs.getString("DISPLAYNAME");
                if (resourceType != null && !resourceType.isEmpty()) {
                    // Each display name goes through FormatUtil.getString and then
                    // AMSecurityUtil.matchResourceTypeNamePattern; a null or empty result drops
                    // the name and so removes one LIKE pair from the query.
                    String normalizedType = AMSecurityUtil.matchResourceTypeNamePattern(FormatUtil.getString(resourceType).trim());
                    if (normalizedType != null && !normalizedType.isEmpty()) {
                        resolvedDisplayNames.add(normalizedType);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the names collected before the error are still returned as
            // a requested filter.
            AMLog.debug("Exception occurred while fetching resource type: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return ResolvedResourceTypeFilter.requested(resolvedDisplayNames);
    }
    /**
     * Binds the params to positions 1..n in list order, using the setter that matches each entry's
     * DataType. The list must already be in placeholder order; streamExportData binds its keyset
     * values after position n.
     */
    private void setPreparedStatementParams(PreparedStatement ps, List<param> paramList) throws SQLException {
        for (int i = 0; i < paramList.size(); i++) {
            param entry = paramList.get(i);
            int index = i + 1; // PreparedStatement indices start from 1
            switch (entry.type) {
                case STRING:
                    ps.setString(index, (String) entry.value);
                    break;
                case INT:
                    ps.setInt(index, (Integer) entry.value);
                    break;
                case LONG:
                    ps.setLong(index, (Long) entry.value);
                    break;
                case BOOLEAN:
                    ps.setBoolean(index, (Boolean) entry.value);
                    break;
                default:
                    throw new SQLException("Unsupported data type: " + entry.type);
            }
        }
    }
    
    /**
     * Pairs a bind value with its DataType so the binder can choose the matching typed setter.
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
     * Result of resolveResourceTypeFilter: requested tells frameQuery whether to add the resource
     * type clause, and displayNames lists the names to match, each producing two LIKE
     * placeholders. requested with an empty list is a valid state that means "match nothing".
     */
    private static final class ResolvedResourceTypeFilter {

        private final boolean requested;
        private final List<String> displayNames;

        private ResolvedResourceTypeFilter(boolean requested, List<String> displayNames) {
            this.requested = requested;
            this.displayNames = displayNames;
        }

        /**
         * No resource type filter; the empty list is not read because both frameQuery and
         * buildQueryParamList check requested first.
         */
        private static ResolvedResourceTypeFilter notRequested() {
            return new ResolvedResourceTypeFilter(false, new ArrayList<>());
        }

        /**
         * Marks the filter as requested whatever the list holds, empty included.
         */
        private static ResolvedResourceTypeFilter requested(List<String> displayNames) {
            return new ResolvedResourceTypeFilter(true, displayNames);
        }
    }

    /**
     * Maps a duration code through TimePeriod to a [start, end] pair of epoch milliseconds.
     * Relative periods end at the current time, TODAY starts at local midnight, and YESTERDAY runs
     * from the previous midnight to today's midnight. At 15:20 local time, LAST_6_HOURS gives
     * 09:20 to 15:20 of the same day.
     */
    public static long[] getTimeRangeInMillis(String duration) {
        long[] timeRange = new long[2];  
        LocalDateTime endDate = LocalDateTime.now();
        LocalDateTime startDate;

        TimePeriod period = TimePeriod.getTimePeriod(duration);
        // If getTimePeriod returns null the switch throws NullPointerException;
        // buildQueryParamList catches that along with the IllegalArgumentException of the default
        // branch.
        switch (period) {
            case LAST_30_MINUTES:
                startDate = endDate.minusMinutes(30);
                break;
            case LAST_1_HOUR:
                startDate = endDate.minusHours(1);
                break;
            case LAST_3_HOURS:
                startDate = endDate.minusHours(3);
                break;
            case LAST_6_HOURS:
                startDate = endDate.minusHours(6);
                break;
            case LAST_12_HOURS:
                startDate = endDate.minusHours(12);
                break;
            case LAST_24_HOURS:
                startDate = endDate.minusHours(24);
                break;
            case TODAY:
                startDate = LocalDateTime.of(endDate.toLocalDate(), LocalTime.MIN);
                break;
            case YESTERDAY:
                startDate = LocalDateTime.of(endDate.toLocalDate().minusDays(1), LocalTime.MIN);
                // The end moves back to today's midnight, so the range covers the previous
                // calendar day.
                endDate = LocalDateTime.of(endDate.toLocalDate(), LocalTime.MIN);
                break;
            case LAST_7_DAYS:
                startDate = endDate.minusDays(7);
                break;
            case LAST_30_DAYS:
                startDate = endDate.minusDays(30);
                break;
            default:
                throw new IllegalArgumentException("Invalid duration: " + duration);
        }
        
        // LocalDateTime carries no zone, so both ends are read in the JVM default zone before
        // conversion to epoch milliseconds.
        timeRange[0] = startDate.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        timeRange[1] = endDate.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        return timeRange;
    }
    /**
     * Splits a comma-separated severity list into the numeric values SeverityInfo knows. Each
     * entry is trimmed, and UP and DOWN in any case are first renamed to clear and critical, so
     * "UP, warning" becomes the values for "clear" and "warning". Null input gives an empty array.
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
     * Maps the joined audit rows to DTOs, using one DTO class per execution table. Each branch
     * recomputes the severity name with getSeverity and keeps the row only when filterSeverity is
     * null, "ALL", or contains that name as a case-insensitive substring; this check runs after
     * the SQL severity clause. Display names get " [id]" suffixes, and resource name and path are
     * HTML-encoded. An unknown table name is logged and the list is returned unchanged.
     */
    public List<AMActionDTO> getTriggeredActionDetails(ResultSet rs, String tableName,List<AMActionDTO> actionsList, String filterSeverity)
     throws ActionException, SQLException {
        switch (tableName) {
             case "AM_EMAIL_ACTION_EXECUTION":
               while (rs.next()) {
            String attributeName = rs.getString("ATTRIBUTENAME");
            String severity = getSeverity(rs, attributeName);
            // With filter "UP", an Availability row of severity clear becomes "Up"; "up" contains
            // "up", so it is kept. A non-availability clear row stays "clear", which "up" does not
            // contain, so it passes the SQL clause but is skipped here.
            if (filterSeverity != null && (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) == false) {
                continue;
            }
            AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();
            // getDisplayName returns " - " when the audit row has no display name, otherwise "name
            // [resourceId]".
            String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
            String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
            long monitorResourceId = rs.getLong("MONITORRESOURCEID");
            // -1 in MONITORRESOURCEID means no id suffix is added to the monitor name.
            if (monitorResourceId != -1) {
                monitorDisplayName = monitorDisplayName + " [" + monitorResourceId + "]";
            }
            String statusMessage = rs.getString("STATUSMESSAGE");
            if (statusMessage == null || statusMessage.isEmpty()) {
                // An empty or missing status message is shown as " - ", here and in the other
                // branches that read STATUSMESSAGE.
                statusMessage = " - ";
            } 

            long actionId = rs.getLong("ACTIONID");
            String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";

            String actMessage = rs.getString("MESSAGE");
            if (actMessage == null) {
                actMessage = "";
            }
            // Only the text from the "Additional information" marker onward is HTML-encoded; the
            // part before it is kept as stored, and a message without the marker is kept whole.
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
            // Removes leading whitespace, one or more asterisks and the whitespace after them,
            // once at the start: "  ** Disk full" becomes "Disk full", while text that does not
            // start with an asterisk is unchanged.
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
                break;
         case "AM_TICKET_ACTION_EXECUTION":
                 while (rs.next()) {
            String attributeName = rs.getString("ATTRIBUTENAME");
            String severity = getSeverity(rs, attributeName);
            if (filterSeverity != null && (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) == false) {
                continue;
            }
            AMTicketActionDTO ticketActionDTO = new AMTicketActionDTO();
            long resId= rs.getLong("RESOURCEID"); 
            String displayName = getDisplayName(rs.getString("DISPLAYNAME"),resId);
            // A negative resource id marks a manual execution, and the display name is replaced
            // with the localized manual-execution label.
            if(resId<0){
                displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
            }
            
            // In this branch and the ones after it the monitor display name is HTML-encoded before
            // the " [id]" suffix is added.
            String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
            Long monitorResId = rs.getLong("MONITORRESOURCEID");
            if (monitorResId != -1) {
                monitorDisplayName = monitorDisplayName + " [" + monitorResId + "]";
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
            // Ticket rows take the execution time from the AT_EXECUTIONTIME alias, which
            // frameQuery selects from the execution table.
            ticketActionDTO.setExecutionTime(rs.getLong("AT_EXECUTIONTIME"));

            ticketActionDTO.setActionId(actionId);
            ticketActionDTO.setActionName(actionName);
            ticketActionDTO.setType(rs.getInt("ACTIONTYPE"));
            ticketActionDTO.setEndpointUrl(rs.getString("ENDPOINTURL"));
            ticketActionDTO.setRequestPayLoad(rs.getString("REQUESTPAYLOAD"));
            ticketActionDTO.setResponseCode(rs.getInt("RESPONSECODE"));
            ticketActionDTO.setResponseBody(rs.getString("RESPONSEBODY"));
            // The ticket table's MESSAGE column fills the status message; no STATUSMESSAGE column
            // is read in this branch.
            ticketActionDTO.setStatusMessage(rs.getString("MESSAGE"));
            ticketActionDTO.setStatus(rs.getBoolean("STATUS"));

            actionsList.add(ticketActionDTO);
        }
                 break;
         case "AM_SLACK_ACTION_EXECUTION":
                while (rs.next()) {
                    String attributeName = rs.getString("ATTRIBUTENAME");
                    String severity = getSeverity(rs, attributeName);
                    if (filterSeverity != null && (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) == false) {
                        continue;
                    }
                    AMSlackActionDTO slackActionDTO = new AMSlackActionDTO();
                    String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
                    String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
                    long monitorResourceId = rs.getLong("MONITORRESOURCEID");
                    if (monitorResourceId != -1) {
                        monitorDisplayName = monitorDisplayName + " [" + monitorResourceId + "]";
                    }
                    String statusMessage = rs.getString("STATUSMESSAGE");
                    if (statusMessage == null || statusMessage.isEmpty()) {
                        statusMessage = " - ";
                    } 
                    long actionId = rs.getLong("ACTIONID");
                    String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
                    String titleMessage = rs.getString("TITLEMESSAGE");
                    String detailMessage = rs.getString("DETAILMESSAGE");

                    StringBuilder message = new StringBuilder();
                    // The message is the title, a platform line separator, then the detail text.
                    message.append(titleMessage).append(System.lineSeparator());
                    message.append(detailMessage);

                    // SENDAS and SENDTO codes 1 and 2 become fixed labels and any other code
                    // becomes " - "; these are the same codes frameSendFilterQuery writes into the
                    // SQL.
                    String sendAs = rs.getInt("SENDAS") == 1 ? "Applications Manager" : rs.getInt("SENDAS") == 2 ? "Slack User" : " - ";
                    String sendTo = rs.getInt("SENDTO") == 1 ? "Channel" : rs.getInt("SENDTO") == 2 ? "Member" : " - ";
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
                break;
        case  "AM_RESTAPI_ACTION_EXECUTION":
                while (rs.next()) {
                    String attributeName = rs.getString("ATTRIBUTENAME");
                    String severity = getSeverity(rs, attributeName);
                    if (filterSeverity != null && (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) == false) {
                        continue;
                    }
                    AMRestAPIActionDTO restAPIActionDTO = new AMRestAPIActionDTO();
                    String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
                    String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
                    long monitorResourceId = rs.getLong("MONITORRESOURCEID");
                    if (monitorResourceId != -1) {
                        monitorDisplayName = monitorDisplayName + " [" + monitorResourceId + "]";
                    }
                    long actionId = rs.getLong("ACTIONID");
                    String actionName = rs.getString("ACTIONNAME") + " [" + actionId + "]";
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
                break;
        case  "AM_EXECPROGRAM_ACTION_EXECUTION":
                while (rs.next()) {
                    String attributeName = rs.getString("ATTRIBUTENAME");
                    String severity = getSeverity(rs ,attributeName);
                    if (filterSeverity != null && (filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) == false) {
                        continue;
                    }
                    AMExecprogActionDTO execprogActionDTO = new AMExecprogActionDTO();
                    String displayName = getDisplayName(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
                    String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
                    long monitorResourceId = rs.getLong("MONITORRESOURCEID");
                    if (monitorResourceId != -1) {
                        monitorDisplayName = monitorDisplayName + " [" + monitorResourceId + "]";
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
                break;
            // Both table names share one mapping branch and one DTO, built through
            // AMSIEMActionDTO.Builder.
            case "AM_SIEM_ACTION_EXECUTION" :
            case "AM_SPLUNK_ACTION_EXECUTION" :
                while(rs.next()){
                    String attributeName = rs.getString("ATTRIBUTENAME");
                    String severity = getSeverity(rs, attributeName);
                    // Written as a positive condition, but keeps exactly the rows that the negated
                    // test in the other branches keeps.
                    if (filterSeverity == null || filterSeverity.equalsIgnoreCase("ALL") || filterSeverity.toLowerCase().contains(severity.toLowerCase())) {
                        long resId = rs.getLong("RESOURCEID");
                        String displayName = getDisplayName(rs.getString("DISPLAYNAME"), resId);
                        if(resId<0){
                            displayName = FormatUtil.getString("am.webclient.viewaction.manualexecution");
                        }
                        String monitorDisplayName = AMSecurityUtil.encodeHTML(rs.getString("MONITORDISPLAYNAME"));
                        long monitorResId = rs.getLong("MONITORRESOURCEID");
                        if (monitorResId != -1) {
                            monitorDisplayName = monitorDisplayName + " [" + monitorResId + "]";
                        }
                        long actionId = rs.getLong("ACTIONID");
                        AMSIEMActionDTO dto = new AMSIEMActionDTO.Builder()
                        .resourceId(resId)
                        .displayName(displayName)
                        .resourceName(AMSecurityUtil.encodeHTML(rs.getString("RESOURCENAME")))
                        .resourceType(rs.getString("RESOURCETYPE"))
                        .monitorResourceId(monitorResId)
                        .monitorDisplayName(monitorDisplayName)
                        .monitorResourceType(rs.getString("MONITORRESOURCETYPE"))
                        .resourcePath(AMSecurityUtil.encodeHTML(rs.getString("RESOURCEPATH")))
                        .attributeId(rs.getLong("ATTRIBUTEID"))
                        .attributeName(attributeName)
                        .severity(severity)
                        .executionTime(rs.getLong("EXECUTIONTIME"))
                        .actionId(actionId)
                        .actionName(rs.getString("ACTIONNAME") + " [" + actionId + "]")
                        .type(rs.getInt("ACTIONTYPE"))
                        .siemProfileId(rs.getLong("SIEMPROFILEID"))
                        .format(rs.getString("FORMAT"))
                        .protocol(rs.getString("PROTOCOL"))
                        .destinationHost(rs.getString("DESTINATIONHOST"))
                        .destinationPort(rs.getInt("DESTINATIONPORT"))
                        .status(rs.getBoolean("STATUS"))
                        .message(rs.getString("MESSAGE"))
                        .build();
                        actionsList.add(dto);
                    }
                }
                break;
            // Any other table name leaves the list as it was passed in.
            default :
                AMLog.logActionInfo("No matching module found for triggered action details.");
        }
        return actionsList;

    }
    /**
     * Formats "name [resourceId]", so "web01" and 42 give "web01 [42]"; a null name gives " - "
     * with no id.
     */
    private static String getDisplayName(String name, long resourceId) {
       if (name == null) {
            return " - ";
        }
        return name + " [" + resourceId + "]";
    }

    /**
     * Reads the numeric SEVERITY column and turns it into a name through SeverityInfo. For the
     * Availability attribute only, clear is reported as "Up" and critical as "Down"; every other
     * attribute keeps the SeverityInfo name.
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
     * Streams filtered export rows directly to the caller via ExportRowProcessor.
     * Rows are never accumulated in memory; only a single row buffer is held at once.
     * Rows are read page by page using keyset pagination on execution time and mapping id.
     */
    public void streamExportData(int type, AMActionAuditRequestDTO filterParams,
            int pageSize, List<String> columns,
            ExportRowProcessor processor,
            String jobId) throws Exception {

        // type selects both the execution table and, for the shared type 1 table, the ACTIONTYPE
        // condition.
        String tableName = ActionsConstants.ActionTable.getActionTableName(type);
        // The date pattern comes from a resource string and is bound to the JVM default zone, so
        // exported times show the server's local time.
        DateTimeFormatter formatter = DateTimeFormatter
                .ofPattern(FormatUtil.getString("am.webclient.globalsettings.customdate"))
                .withZone(ZoneId.systemDefault());

        // Pre-compute column indices once — no map lookups in the hot row loop
        Map<String, Integer> colIndex = new HashMap<>(columns.size() * 2);
        // Maps each requested column name to its position in rowData; a duplicate name keeps its
        // later position.
        for (int i = 0; i < columns.size(); i++) colIndex.put(columns.get(i), i);

        // Each index is -1 for a column the caller did not ask for, and the row loop writes a
        // field only when its index is non-negative, so the caller's column list decides which
        // fields are filled and where they sit in rowData.
        final int iDISPLAYNAME        = columnIndex(colIndex, "DISPLAYNAME");
        final int iRESOURCENAME       = columnIndex(colIndex, "RESOURCENAME");
        final int iRESOURCETYPE       = columnIndex(colIndex, "RESOURCETYPE");
        final int iMONITORDISPLAYNAME = columnIndex(colIndex, "MONITORDISPLAYNAME");
        final int iMONITORRESOURCETYPE= columnIndex(colIndex, "MONITORRESOURCETYPE");
        final int iRESOURCEPATH       = columnIndex(colIndex, "RESOURCEPATH");
        final int iATTRIBUTEID        = columnIndex(colIndex, "ATTRIBUTEID");
        final int iATTRIBUTENAME      = columnIndex(colIndex, "ATTRIBUTENAME");
        final int iACTIONNAME         = columnIndex(colIndex, "ACTIONNAME");
        final int iSEVERITY           = columnIndex(colIndex, "SEVERITY");
        final int iSTATUS             = columnIndex(colIndex, "STATUS");
        final int iEXECUTIONTIME      = columnIndex(colIndex, "EXECUTIONTIME");
        final int iSTATUSMESSAGE      = columnIndex(colIndex, "STATUSMESSAGE");
        final int iMESSAGE            = columnIndex(colIndex, "MESSAGE");
        final int iTOADDRESS          = columnIndex(colIndex, "TOADDRESS");
        final int iFROMADDRESS        = columnIndex(colIndex, "FROMADDRESS");
        final int iSENDAS             = columnIndex(colIndex, "SENDAS");
        final int iSENDTO             = columnIndex(colIndex, "SENDTO");
        final int iCHANNELNAME        = columnIndex(colIndex, "CHANNELNAME");
        final int iFORMMETHOD         = columnIndex(colIndex, "FORMMETHOD");
        final int iHTTPMETHOD         = columnIndex(colIndex, "HTTPMETHOD");
        final int iENDPOINTURL        = columnIndex(colIndex, "ENDPOINTURL");
        final int iPAYLOADTYPE        = columnIndex(colIndex, "PAYLOADTYPE");
        final int iREQUESTPAYLOAD     = columnIndex(colIndex, "REQUESTPAYLOAD");
        final int iRESPONSEBODY       = columnIndex(colIndex, "RESPONSEBODY");
        final int iRESPONSECODE       = columnIndex(colIndex, "RESPONSECODE");
        final int iHOSTNAME           = columnIndex(colIndex, "HOSTNAME");
        final int iPROGRAM            = columnIndex(colIndex, "PROGRAM");
        final int iDIRECTORY          = columnIndex(colIndex, "DIRECTORY");
        final int iSIEMPROFILEID      = columnIndex(colIndex, "SIEMPROFILEID");
        final int iFORMAT             = columnIndex(colIndex, "FORMAT");
        final int iPROTOCOL           = columnIndex(colIndex, "PROTOCOL");
        final int iDESTINATIONHOST    = columnIndex(colIndex, "DESTINATIONHOST");
        final int iDESTINATIONPORT    = columnIndex(colIndex, "DESTINATIONPORT");

        // Reused row buffer — written in place, never stored in a list
        String[] rowData = new String[columns.size()];

        // ── Build the SQL body (SELECT … FROM … WHERE) once, without ORDER BY ──
        // The loop will re-add the keyset condition and ORDER BY per page.
        List<param> paramList = null;
        // Tells buildKeysetPageSql whether the keyset predicate has to start with AND or with
        // WHERE.
        boolean hasWhereClause;
        String sqlBodyNoOrderBy;

        // With no filters there is no time range and no bound parameters; the only restriction is
        // the ACTIONTYPE condition for the shared table.
        if (filterParams == null) {
            // No filters — simple JOIN, restricted only by action type
            StringBuilder sb = new StringBuilder(buildStreamSelectClause(tableName));
            sb.append(" FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");
            sb.append(tableName).append(" AT ON A.MAPPINGID = AT.MAPPINGID");
            hasWhereClause = false;
            if (type == 1) {
                sb.append(" WHERE AT.ACTIONTYPE = ").append(1);
                hasWhereClause = true;
            } else if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))
                    && type != 1) {
                sb.append(" WHERE AT.ACTIONTYPE != ").append(1);
                hasWhereClause = true;
            }
            sqlBodyNoOrderBy = sb.toString();
        } else {
            // Overwrites the request's action type with type, so the caller's request object comes
            // back changed.
            filterParams.setActionType(type);
            ResolvedResourceTypeFilter resourceTypeFilter = resolveResourceTypeFilter(filterParams);
            // Build the count form of the query, which has no ORDER BY or pagination
            String rawSql = frameQuery(filterParams, tableName, false, true, resourceTypeFilter);
            // Replace SELECT COUNT(AT.EXECUTIONTIME) … with the streaming SELECT clause
            int fromIdx = rawSql.indexOf(" FROM AM_ACTION_EXECUTION_AUDIT");
            // Keeps everything from " FROM AM_ACTION_EXECUTION_AUDIT" on, including WHERE and all
            // filters, and puts the streaming column list in front. On non-PostgreSQL databases
            // the first SELECT of this string later receives the TOP clause.
            sqlBodyNoOrderBy = buildStreamSelectClause(tableName) + rawSql.substring(fromIdx);
            // Values are built from the same resolved filter as the SQL, so the placeholder count
            // matches.
            paramList = buildQueryParamList(filterParams, resourceTypeFilter);
            // The framed query always contains a WHERE holding the execution-time range.
            hasWhereClause = true;
        }

        // ── Keyset pagination over (EXECUTIONTIME, MAPPINGID), newest first ────
        long lastSeenExecutionTime = Long.MAX_VALUE; // sentinel: first page has no bound
        // The mapping id starts at the same value but is only bound on pages after the first.
        long lastSeenMappingId     = Long.MAX_VALUE;

        while (true) {
            boolean isFirstPage = (lastSeenExecutionTime == Long.MAX_VALUE);

            // Build page query: sqlBody WHERE [hasWhere? AND] keyset_predicate ORDER BY … [LIMIT/TOP pageSize]
            String pagedSql = buildKeysetPageSql(sqlBodyNoOrderBy, hasWhereClause,
                    lastSeenExecutionTime, lastSeenMappingId, pageSize);

            ResultSet rs = null;
            PreparedStatement ps = null;
            int rowsInPage = 0;
            // Reset for each page, so a page with no rows leaves no cursor; the loop then ends
            // anyway, since zero rows is fewer than any positive pageSize.
            long pageLastExecTime = Long.MAX_VALUE;
            long pageLastMappingId = Long.MAX_VALUE;
            try {
                ps = AMConnectionPool.getPreparedStatement(pagedSql);
                // Original filter params
                if (paramList != null) setPreparedStatementParams(ps, paramList);
                // Keyset predicate only on subsequent pages
                if (!isFirstPage) {
                    // Keyset values follow the filter values: with n filter params they bind to
                    // n+1, n+2 and n+3, in the predicate's order of execution time, execution
                    // time, mapping id. With only the two time-range params they go to positions
                    // 3, 4 and 5.
                    int baseIdx = (paramList != null) ? paramList.size() : 0;
                    ps.setLong(baseIdx + 1, lastSeenExecutionTime);
                    ps.setLong(baseIdx + 2, lastSeenExecutionTime);
                    ps.setLong(baseIdx + 3, lastSeenMappingId);
                }
                rs = AMConnectionPool.executeQuery(ps);

                while (rs.next()) {
                    // Table-specific fields are written first; the common fields after this chain
                    // are written for every table.
                    if (tableName.equals(ActionsConstants.ActionTable.TICKET_ACTION.getName())) {
                        long resId = rs.getLong("RESOURCEID");
                        // A negative resource id gets the manual-execution label, as in the list
                        // view.
                        if (iDISPLAYNAME >= 0)  rowData[iDISPLAYNAME]  = resId < 0 ? FormatUtil.getString("am.webclient.viewaction.manualexecution") : rs.getString("DISPLAYNAME") + " [" + resId + "]";
                        if (iENDPOINTURL >= 0)  rowData[iENDPOINTURL]  = rs.getString("ENDPOINTURL");
                        if (iREQUESTPAYLOAD >= 0) rowData[iREQUESTPAYLOAD] = rs.getString("REQUESTPAYLOAD");
                        if (iRESPONSECODE >= 0) rowData[iRESPONSECODE] = String.valueOf(rs.getInt("RESPONSECODE"));
                        if (iRESPONSEBODY >= 0) rowData[iRESPONSEBODY] = rs.getString("RESPONSEBODY");
                        // The ticket column list selects no STATUSMESSAGE, so the table's MESSAGE
                        // column fills the STATUSMESSAGE export field.
                        if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = rs.getString("MESSAGE");
                        if (iHTTPMETHOD >= 0)   rowData[iHTTPMETHOD]   = rs.getString("HTTPMETHOD");
                    } else if (tableName.equals(ActionsConstants.ActionTable.SLACK_ACTION.getName())) {
                        if (iDISPLAYNAME >= 0)  rowData[iDISPLAYNAME]  = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
                        String statusMessage = rs.getString("STATUSMESSAGE");
                        if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = (statusMessage != null && !statusMessage.isEmpty()) ? statusMessage : " - ";
                        String titleMessage  = rs.getString("TITLEMESSAGE");
                        String detailMessage = rs.getString("DETAILMESSAGE");
                        StringBuilder msg = new StringBuilder();
                        if (titleMessage  != null && !titleMessage.isEmpty())  msg.append(titleMessage);
                        // Title and detail are joined with a line separator only when both are
                        // present; a missing part is left out, and with both missing the field
                        // becomes " - ".
                        if (detailMessage != null && !detailMessage.isEmpty()) { if (msg.length() > 0) msg.append(System.lineSeparator()); msg.append(detailMessage); }
                        if (iMESSAGE >= 0)      rowData[iMESSAGE]      = msg.length() > 0 ? msg.toString() : " - ";
                        // Same code-to-label mapping for SENDAS and SENDTO as the list view.
                        if (iSENDAS >= 0)       rowData[iSENDAS]       = rs.getInt("SENDAS") == 1 ? "Applications Manager" : rs.getInt("SENDAS") == 2 ? "Slack User" : " - ";
                        if (iSENDTO >= 0)       rowData[iSENDTO]       = rs.getInt("SENDTO") == 1 ? "Channel" : rs.getInt("SENDTO") == 2 ? "Member" : " - ";
                        if (iCHANNELNAME >= 0)  rowData[iCHANNELNAME]  = rs.getString("CHANNELNAME");
                    } else if (tableName.equals(ActionsConstants.ActionTable.REST_API_ACTION.getName())) {
                        if (iDISPLAYNAME >= 0)  rowData[iDISPLAYNAME]  = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
                        String actMessage = rs.getString("MESSAGE");
                        if (iMESSAGE >= 0)      rowData[iMESSAGE]      = (actMessage != null && !actMessage.isEmpty()) ? actMessage : " - ";
                        if (iFORMMETHOD >= 0)   rowData[iFORMMETHOD]   = rs.getString("FORMMETHOD");
                        if (iENDPOINTURL >= 0)  rowData[iENDPOINTURL]  = rs.getString("ENDPOINTURL");
                        if (iPAYLOADTYPE >= 0)  rowData[iPAYLOADTYPE]  = rs.getString("PAYLOADTYPE");
                        if (iRESPONSECODE >= 0) rowData[iRESPONSECODE] = String.valueOf(rs.getInt("RESPONSECODE"));
                        if (iRESPONSEBODY >= 0) rowData[iRESPONSEBODY] = rs.getString("RESPONSEBODY");
                    } else if (tableName.equals(ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName())) {
                        if (iDISPLAYNAME >= 0)  rowData[iDISPLAYNAME]  = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
                        String statusMessage = rs.getString("STATUSMESSAGE");
                        if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = (statusMessage != null && !statusMessage.isEmpty()) ? statusMessage : " - ";
                        String actMessage = rs.getString("MESSAGE");
                        if (iMESSAGE >= 0)      rowData[iMESSAGE]      = (actMessage != null && !actMessage.isEmpty()) ? actMessage : " - ";
                        if (iHOSTNAME >= 0)     rowData[iHOSTNAME]     = rs.getString("HOSTNAME");
                        if (iPROGRAM >= 0)      rowData[iPROGRAM]      = rs.getString("PROGRAM");
                        if (iDIRECTORY >= 0)    rowData[iDIRECTORY]    = rs.getString("DIRECTORY");
                    } else if (tableName.equals(ActionsConstants.ActionTable.SIEM_ACTION.getName()) || tableName.equals(ActionsConstants.ActionTable.SPLUNK_ACTION.getName())) {
                        long resId = rs.getLong("RESOURCEID");
                        if (iDISPLAYNAME >= 0)       rowData[iDISPLAYNAME]       = resId < 0 ? FormatUtil.getString("am.webclient.viewaction.manualexecution") : rs.getString("DISPLAYNAME") + " [" + resId + "]";
                        String actMessage = rs.getString("MESSAGE");
                        if (iMESSAGE >= 0)           rowData[iMESSAGE]           = (actMessage != null && !actMessage.isEmpty()) ? actMessage : " - ";
                        if (iSIEMPROFILEID >= 0)     rowData[iSIEMPROFILEID]     = String.valueOf(rs.getLong("SIEMPROFILEID"));
                        if (iFORMAT >= 0)            rowData[iFORMAT]            = rs.getString("FORMAT");
                        if (iPROTOCOL >= 0)          rowData[iPROTOCOL]          = rs.getString("PROTOCOL");
                        if (iDESTINATIONHOST >= 0)   rowData[iDESTINATIONHOST]   = rs.getString("DESTINATIONHOST");
                        if (iDESTINATIONPORT >= 0)   rowData[iDESTINATIONPORT]   = String.valueOf(rs.getInt("DESTINATIONPORT"));
                    } else {
                        // Any table not matched above is read with the email columns, matching the
                        // default branch of buildStreamSelectClause.
                        if (iDISPLAYNAME >= 0)  rowData[iDISPLAYNAME]  = rs.getString("DISPLAYNAME") + " [" + rs.getLong("RESOURCEID") + "]";
                        String statusMessage = rs.getString("STATUSMESSAGE");
                        if (iSTATUSMESSAGE >= 0) rowData[iSTATUSMESSAGE] = (statusMessage != null && !statusMessage.isEmpty()) ? statusMessage : " - ";
                        String actMessage = rs.getString("MESSAGE");
                        if (actMessage == null || actMessage.isEmpty()) actMessage = " - ";
                        // The marker is looked up through a resource string; as in the list view,
                        // only the text from the marker onward is HTML-encoded, but the
                        // leading-asterisk stripping of the list view is not applied here.
                        int index = actMessage.indexOf(FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
                        if (iMESSAGE >= 0) rowData[iMESSAGE] = (index != -1) ? actMessage.substring(0, index) + AMSecurityUtil.encodeHTML(actMessage.substring(index)) : actMessage;
                        if (iTOADDRESS >= 0)    rowData[iTOADDRESS]    = rs.getString("TOADDRESS");
                        if (iFROMADDRESS >= 0)  rowData[iFROMADDRESS]  = rs.getString("FROMADDRESS");
                    }
                    // The monitor name gets the " [id]" suffix unless the id is -1, for every
                    // table.
                    String monitorDisplayName = rs.getString("MONITORDISPLAYNAME");
                    long monitorResId = rs.getLong("MONITORRESOURCEID");
                    if (monitorResId != -1) monitorDisplayName = monitorDisplayName + " [" + monitorResId + "]";
                    String attributeName = rs.getString("ATTRIBUTENAME");
                    if (iMONITORDISPLAYNAME >= 0) rowData[iMONITORDISPLAYNAME] = monitorDisplayName;
                    if (iRESOURCENAME >= 0)       rowData[iRESOURCENAME]       = rs.getString("RESOURCENAME");
                    if (iRESOURCETYPE >= 0)       rowData[iRESOURCETYPE]       = rs.getString("RESOURCETYPE");
                    if (iMONITORRESOURCETYPE >= 0)rowData[iMONITORRESOURCETYPE]= rs.getString("MONITORRESOURCETYPE");
                    if (iRESOURCEPATH >= 0)       rowData[iRESOURCEPATH]       = rs.getString("RESOURCEPATH");
                    if (iATTRIBUTEID >= 0)        rowData[iATTRIBUTEID]        = String.valueOf(rs.getLong("ATTRIBUTEID"));
                    if (iATTRIBUTENAME >= 0)      rowData[iATTRIBUTENAME]      = attributeName;
                    // The action name gets the action id suffix, such as "Notify [7]".
                    if (iACTIONNAME >= 0)         rowData[iACTIONNAME]         = rs.getString("ACTIONNAME") + " [" + rs.getLong("ACTIONID") + "]";
                    if (iSEVERITY >= 0)           rowData[iSEVERITY]           = getSeverity(rs, attributeName);
                    if (iSTATUS >= 0)             rowData[iSTATUS]             = String.valueOf(rs.getBoolean("STATUS"));

                    // Read from the aliases set in buildStreamSelectClause; they are exported and
                    // also serve as the keyset cursor.
                    long rawExecTime = rs.getLong("AT_EXECUTIONTIME");
                    long rawMappingId = rs.getLong("AT_MAPPINGID");
                    if (iEXECUTIONTIME >= 0) rowData[iEXECUTIONTIME] = formatter.format(java.time.Instant.ofEpochMilli(rawExecTime));

                    // Track the last seen cursor position for the keyset predicate
                    pageLastExecTime  = rawExecTime;
                    pageLastMappingId = rawMappingId;
                    rowsInPage++;
                    // The same array is passed for every row and overwritten by the next one, so
                    // the processor must copy anything it keeps. An exception from the processor
                    // stops the export once the finally block has closed this page's statement.
                    processor.processRow(rowData);
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }

            // Last page when fewer rows returned than the page limit
            if (rowsInPage < pageSize) break;
            // The next page starts strictly after this page's last row in (EXECUTIONTIME DESC,
            // MAPPINGID DESC) order, so no row repeats or goes missing as long as that pair is
            // unique per row.
            lastSeenExecutionTime  = pageLastExecTime;
            lastSeenMappingId      = pageLastMappingId;
        }
    }

    /**
     * Wraps the SQL body (SELECT … FROM … WHERE …) with a keyset predicate and ORDER BY,
     * limiting the page with a PostgreSQL LIMIT or a TOP clause on other databases.
     *
     * <p>Keyset condition appended after the first page:</p>
     * <pre>
     *   (AT.EXECUTIONTIME &lt; ? OR (AT.EXECUTIONTIME = ? AND AT.MAPPINGID &lt; ?))
     * </pre>
     * Orders by EXECUTIONTIME DESC, MAPPINGID DESC so pages stay stable.
     */
    private static String buildKeysetPageSql(String sqlBodyNoOrderBy, boolean hasWhereClause,
                                             long lastSeenExecTime, long lastSeenMappingId,
                                             int pageSize) {
        // PostgreSQL gets a trailing LIMIT and keeps the body as it is.
        if (DBQueryUtil.isPgsql()) {
            StringBuilder sb = new StringBuilder(sqlBodyNoOrderBy);
            // Only pages after the first add the predicate, matching the three extra binds that
            // streamExportData sets under the same condition.
            if (lastSeenExecTime != Long.MAX_VALUE) {
                sb.append(hasWhereClause ? " AND " : " WHERE ");
                sb.append("(AT.EXECUTIONTIME < ? OR (AT.EXECUTIONTIME = ? AND AT.MAPPINGID < ?))");
            }
            sb.append(" ORDER BY AT.EXECUTIONTIME DESC, AT.MAPPINGID DESC");
            sb.append(" LIMIT ").append(pageSize);
            return sb.toString();
        }
        // Other databases: inject TOP after SELECT keyword
        String sqlWithTop = sqlBodyNoOrderBy.replaceFirst("(?i)SELECT\\s+", "SELECT TOP " + pageSize + " ");
        StringBuilder sb = new StringBuilder(sqlWithTop);
        if (lastSeenExecTime != Long.MAX_VALUE) {
            sb.append(hasWhereClause ? " AND " : " WHERE ");
            sb.append("(AT.EXECUTIONTIME < ? OR (AT.EXECUTIONTIME = ? AND AT.MAPPINGID < ?))");
        }
        sb.append(" ORDER BY AT.EXECUTIONTIME DESC, AT.MAPPINGID DESC");
        return sb.toString();
    }

    /**
     * Lists only the columns the stream loop reads, so the loop can use plain names like
     * RESOURCEID. Execution time and mapping id come from the execution table under AT_ aliases
     * for the cursor. Each table-specific tail must include every column its branch in
     * streamExportData reads, and a table not recognised here gets the email columns.
     */
    private static String buildStreamSelectClause(String tableName) {
        boolean isTicket      = ActionsConstants.ActionTable.TICKET_ACTION.getName().equals(tableName);
        boolean isSlack       = ActionsConstants.ActionTable.SLACK_ACTION.getName().equals(tableName);
        boolean isRestApi     = ActionsConstants.ActionTable.REST_API_ACTION.getName().equals(tableName);
        boolean isExecProgram = ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName().equals(tableName);
        boolean isSiem        = ActionsConstants.ActionTable.SIEM_ACTION.getName().equals(tableName);
        boolean isSplunk      = ActionsConstants.ActionTable.SPLUNK_ACTION.getName().equals(tableName);
        StringBuilder cols = new StringBuilder("SELECT ");
        // common audit columns
        cols.append("A.DISPLAYNAME, A.RESOURCEID, A.RESOURCENAME, A.RESOURCETYPE, ");
        cols.append("A.MONITORRESOURCEID, A.MONITORDISPLAYNAME, A.MONITORRESOURCETYPE, ");
        cols.append("A.RESOURCEPATH, A.ATTRIBUTEID, A.ATTRIBUTENAME, A.SEVERITY, ");
        // action/mapping columns
        cols.append("AT.ACTIONID, AT.ACTIONNAME, AT.STATUS, ");
        cols.append("AT.EXECUTIONTIME AS AT_EXECUTIONTIME, AT.MAPPINGID AS AT_MAPPINGID");
        if (isTicket) {
            cols.append(", AT.MESSAGE, AT.HTTPMETHOD, AT.ENDPOINTURL");
            cols.append(", AT.REQUESTPAYLOAD, AT.RESPONSEBODY, AT.RESPONSECODE");
        } else if (isSlack) {
            cols.append(", AT.SENDAS, AT.SENDTO, AT.CHANNELNAME, AT.TITLEMESSAGE, AT.DETAILMESSAGE, AT.STATUSMESSAGE");
        } else if (isRestApi) {
            cols.append(", AT.FORMMETHOD, AT.ENDPOINTURL, AT.PAYLOADTYPE, AT.RESPONSECODE, AT.RESPONSEBODY, AT.MESSAGE");
        } else if (isExecProgram) {
            cols.append(", AT.HOSTNAME, AT.PROGRAM, AT.DIRECTORY, AT.MESSAGE, AT.STATUSMESSAGE");
        } else if (isSiem || isSplunk) {
            cols.append(", AT.SIEMPROFILEID, AT.FORMAT, AT.PROTOCOL, AT.DESTINATIONHOST, AT.DESTINATIONPORT, AT.MESSAGE");
        } else {
            // email (default)
            cols.append(", AT.TOADDRESS, AT.FROMADDRESS, AT.MESSAGE, AT.STATUSMESSAGE");
        }
        return cols.toString();
    }

    /**
     * Counts audit rows for type. With null filters it counts every joined row, with only the
     * shared-table ACTIONTYPE condition and no time range. With filters it runs the count form of
     * frameQuery with the same bound values as the list query, after setting the request's action
     * type to type. Any failure is logged and 0 is returned, so 0 does not prove that no rows
     * exist.
     */
    public long getFilteredRecordCount(int type, AMActionAuditRequestDTO filterParams) {
        long count = 0;
        String tableName = ActionsConstants.ActionTable.getActionTableName(type);
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            String countQuery;
            if (filterParams == null){
                // No filters: simple COUNT(*) for base table content
                StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM AM_ACTION_EXECUTION_AUDIT A JOIN ");
                sb.append(tableName).append(" AT ON A.MAPPINGID = AT.MAPPINGID");
                if (type == 1){
                    sb.append(" WHERE AT.ACTIONTYPE = ").append(1);
                } else if(type != 1 && tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))){
                    sb.append(" WHERE AT.ACTIONTYPE != ").append(1);
                }
                countQuery = sb.toString();
                ps = AMConnectionPool.getPreparedStatement(countQuery);
            } else {
                // Ensure actionType set like list query
                filterParams.setActionType(type);
                ResolvedResourceTypeFilter resourceTypeFilter = resolveResourceTypeFilter(filterParams);
                // Build COUNT query similar to frameQuery but SELECT COUNT(...)
                countQuery = frameQuery(filterParams, tableName, false, true, resourceTypeFilter);
                ps = AMConnectionPool.getPreparedStatement(countQuery);
                List<param> paramList = buildQueryParamList(filterParams, resourceTypeFilter);
                setPreparedStatementParams(ps, paramList);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (rs != null && rs.next()) {
                count = rs.getLong(1);
            }
        }
        catch(Exception e){
            AMLog.debug("Exception occurred while fetching triggered action details: " + e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return count;
    }
   
     /**
     * Returns desired export columns
     */
    public List<String> getColumns(int type) {
        // Column names here are exactly the keys streamExportData looks up. Eleven common columns
        // come first, then the table-specific ones, and EXECUTIONTIME last, so the type 1 table
        // gives 16 names. An unrecognised table gets the common columns plus EXECUTIONTIME, 12 in
        // all. The returned list is unmodifiable.
        ArrayList<String> columns = new ArrayList<String>();
        String tableName = ActionsConstants.ActionTable.getActionTableName(type);
        // Common fields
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
        // Table-specific
        if (tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))){
            columns.add("TOADDRESS");
            columns.add("FROMADDRESS");
            columns.add("MESSAGE");
            columns.add("STATUSMESSAGE");
        } else if (tableName.equals(ActionsConstants.ActionTable.TICKET_ACTION.getName())){
            // The ticket export lists STATUSMESSAGE, which streamExportData fills from the table's
            // MESSAGE column.
            columns.add("HTTPMETHOD");
            columns.add("ENDPOINTURL");
            columns.add("REQUESTPAYLOAD");
            columns.add("RESPONSEBODY");
            columns.add("RESPONSECODE");
            columns.add("STATUSMESSAGE");
        } else if (tableName.equals(ActionsConstants.ActionTable.SLACK_ACTION.getName())){
            columns.add("SENDAS");
            columns.add("SENDTO");
            columns.add("CHANNELNAME");
            columns.add("MESSAGE");
            columns.add("STATUSMESSAGE");
        } else if (tableName.equals(ActionsConstants.ActionTable.REST_API_ACTION.getName())){
            columns.add("FORMMETHOD");
            columns.add("ENDPOINTURL");
            columns.add("PAYLOADTYPE");
            columns.add("RESPONSECODE");
            columns.add("RESPONSEBODY");
            columns.add("MESSAGE");
        } else if (tableName.equals(ActionsConstants.ActionTable.EXECUTE_PROGRAM_ACTION.getName())){
            columns.add("HOSTNAME");
            columns.add("PROGRAM");
            columns.add("DIRECTORY");
            columns.add("MESSAGE");
            columns.add("STATUSMESSAGE");
        } else if (tableName.equals(ActionsConstants.ActionTable.SIEM_ACTION.getName()) || tableName.equals(ActionsConstants.ActionTable.SPLUNK_ACTION.getName())){
            columns.add("SIEMPROFILEID");
            columns.add("FORMAT");
            columns.add("PROTOCOL");
            columns.add("DESTINATIONHOST");
            columns.add("DESTINATIONPORT");
            columns.add("MESSAGE");
        }
        // Time column
        columns.add("EXECUTIONTIME");
        return Collections.unmodifiableList(columns);
    }

    /**
     * Get all available action data based on Action Type and column name
     * @param type Action Type
     * @param columnName column name
     * @return list of action data
     */
    public List<String> getActionFilterData(int type, String columnName) throws ActionException{
        // A null or empty column name is rejected before any SQL is built.
        if(columnName==null || columnName.isEmpty()){
            throw new ActionException(ActionsErrorCodesImpl.INVALID_COLUMN_NAME.setInfo("Column Name:", columnName));
        }
        // The column name passes through AMSecurityUtil.matchTableNamePattern and is then
        // concatenated into the SELECT and ORDER BY; the value is read back under the name as the
        // caller gave it.
        String columnname = AMSecurityUtil.matchTableNamePattern(columnName);
        String tableName = ActionsConstants.ActionTable.getActionTableName(type);
        List<String> filterData = new ArrayList<>();
        StringBuilder query = new StringBuilder().append("SELECT DISTINCT ");
        query.append(columnname).append(" FROM ").append(tableName);
        // Same shared-table ACTIONTYPE split as in frameQuery, written here without a table alias.
        if (type == 1) {
            query.append(" WHERE ACTIONTYPE = ").append(1).append(" ");
        }else if(tableName.equals(ActionsConstants.ActionTable.getActionTableName(1))){
            query.append(" WHERE ACTIONTYPE != ").append(1).append(" ");
        }
        query.append(" ORDER BY ").append(columnname).append(" ASC");
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query.toString());
            while(rs.next()){
                String value = rs.getString(columnName);
                // Null and empty values are dropped; DISTINCT in the SQL already removed
                // duplicates.
                if (value != null && !value.equalsIgnoreCase("")) {
                    filterData.add(value);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed query returns an empty list.
            AMLog.debug("Exception occurred while fetching action filter details: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return filterData;
    }

    /**
     * Builds an ATTRIBUTENAME clause from the comma-separated attribute types. The values go into
     * a set, so duplicates count once, and three or more distinct values add no clause at all.
     * With OTHERS the clause is NOT IN over the names not selected; without OTHERS it is IN over
     * the selected ones. OTHERS,HEALTH gives NOT IN ('Availability'), and HEALTH alone gives IN
     * ('Health').
     */
    private String frameAttributeTypeFilterQuery(AMActionAuditRequestDTO params){
        StringBuilder sql = new StringBuilder();
        Set<String> attributeTypes = new HashSet<String>(Arrays.asList(params.getAttributeType().split(",")));
        if (attributeTypes.size() < 3) {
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
                    // Any value other than HEALTH, not only AVAILABILITY, is written as
                    // 'Availability'.
                    sql.append(i > 0 ? "," : "").append(type.equals("HEALTH") ? "'Health'" : "'Availability'");
                    i++;
                }
                sql.append(") ");
            }
        }
        return sql.toString();
    }
    /**
     * Builds an IN clause over AT.SENDAS or AT.SENDTO from numeric codes. Names map to 1 or 2 by
     * exact, case-sensitive match, and unknown names are dropped, so "Channel,Member" for SendTo
     * gives "AND AT.SENDTO IN ( 1,2 ) ".
     */
    private String frameSendFilterQuery(String send, String sendFilter){
        StringBuilder sql = new StringBuilder();
        sql.append("AND ");
        List<String> sendFilterList = new ArrayList<>(Arrays.asList(sendFilter.split(",")));
        if (send.equalsIgnoreCase("SendAs")) {
            sql.append("AT.SENDAS IN ( ");

        } else if (send.equalsIgnoreCase("SendTo")) {
            sql.append("AT.SENDTO IN ( ");
        }
        boolean hasValue = false;
        for (int i = 0; i < sendFilterList.size(); i++) {
            int value = 0;
            if (sendFilterList.get(i).equals("ApplicationsManager")) {
                value = 1;
            } else if (sendFilterList.get(i).equals("SlackUser")) {
                value = 2;
            } else if (sendFilterList.get(i).equals("Channel")) {
                value = 1;
            } else if (sendFilterList.get(i).equals("Member")) {
                value = 2;
            }
            if (value != 0) {
                sql.append(hasValue ? "," : "").append(value);
                hasValue = true;
            }
        }
        // With no recognised name the list is NULL, which matches no row, so a filter of only
        // unknown names returns nothing rather than everything.
        if (!hasValue) {
            sql.append("NULL");
        }
        sql.append(" ) ");
        return sql.toString();
    }

    /**
     * Inlines the numeric severities from getSeverityArray, with the column written without a
     * table alias; "UP,DOWN" gives an IN list of the two numbers SeverityInfo returns for clear
     * and critical.
     */
    private String frameSeverityFilterQuery(String severity){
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
     * Receives each exported row from streamExportData. rowData is one shared buffer whose
     * positions follow the column list given to streamExportData, and any position the table's
     * branch does not write stays null.
     */
    @FunctionalInterface
    public interface ExportRowProcessor {
        void processRow(String[] rowData) throws Exception;
    }
    
}
