/*
 * Reads and writes action records through the connection pool. Each action has a profile row in
 * AM_ACTIONPROFILE holding its id, name and type code, plus a type-specific row; email actions
 * keep theirs in AM_EMAILACTION. An optional business-hour row per action lives in
 * AM_ACTION_BUSINESSHOURMAPPER. The email insert writes its own row and then calls the profile
 * insert. Apart from the email methods, which throw DaoException, every database failure is
 * wrapped in an ActionException that carries an error code and the action id. Every method closes
 * the statements and result sets it opened in a finally block.
 */
package com.me.apm.actions.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.DaoException;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.AMEmailActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AMActionsDAO
{
    /**
     * The caller supplies the id, and the same id keys both the email row and the profile row. The
     * email row is written first, then the profile row with type EMAIL_ACTION.
     */
    public void insertEmailActionDataIntoDB(long id, String displayName,
            String fromAddress, String toAddress, String subject,
            String message, String smtpServer, long smtpPort, int mailFormat, int appendMessage)
            throws DaoException {
        //inserting into AM_EMAILACTION table
        String query = "INSERT INTO AM_EMAILACTION(ID, FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, SMTPSERVER, SMTPPORT, MAILFORMAT, APPENDMESSAGE) " +
        				"VALUES (?,?,?,?,?,?,?,?,?)";
        PreparedStatement ps = null;
        try{
        	ps = AMConnectionPool.getPreparedStatement(query);
        	ps.setLong(1, id);
        	ps.setString(2, fromAddress);
        	ps.setString(3, toAddress);
            ps.setString(4, subject);
            ps.setString(5, message);
          	ps.setString(6, smtpServer);
            ps.setLong(7, smtpPort);
            // mailFormat is an int, but it is bound with setLong, which widens it.
            ps.setLong(8, mailFormat);
            ps.setInt(9, appendMessage);
            AMConnectionPool.executeUpdateStmt(ps);
            insertIntoActionProfileTable(id, displayName, ActionsConstants.EMAIL_ACTION);
        }
        catch (Exception e) {
        	e.printStackTrace();
        	AMLog.debug("Exception occurred while adding new action!!."+ e.getMessage());
        	throw new DaoException("DaoException");
        }finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }    
    }
    
    public void insertIntoActionProfileTable(AMActionDTO actionDetails) throws ActionException
    {
    	// Copies the id, name and type out of the DTO and passes them to the three-argument
    	// insert.
    	insertIntoActionProfileTable(actionDetails.getActionId(), actionDetails.getDisplayName(), actionDetails.getType());
    }
    
    public void insertIntoActionProfileTable(long id, String displayName, long type) throws ActionException
    {
    	String query = "INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES(?,?,?)";
    	PreparedStatement ps = null;
        try{
        	ps = AMConnectionPool.getPreparedStatement(query);
        	ps.setLong(1, id);
        	ps.setString(2, displayName);
        	ps.setLong(3, type);
        	AMConnectionPool.executeUpdateStmt(ps);
        }
            
        catch (Exception e) {
            // Any failure is reported as a profile insert error tagged with the id, with the
            // original exception attached as the cause.
            throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR.setInfo("Action ID:", id),e);
        }finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Returns false when no row has the given id; the finally block still closes the statement
     * before that return.
     */
    public boolean updateActionProfileTable(AMActionDTO actionDetails) throws ActionException
    {
    	String query = "UPDATE AM_ACTIONPROFILE SET NAME=?, TYPE = ? WHERE ID = ?";
    	PreparedStatement ps = null;
        try 
        {
        	ps = AMConnectionPool.getPreparedStatement(query);
        	ps.setString(1,actionDetails.getDisplayName());            
            ps.setInt(2, actionDetails.getType());
            ps.setLong(3, actionDetails.getActionId());
            int returnInt = AMConnectionPool.executeUpdateStmt(ps);
            if (returnInt == 0) 
            {
                return false;
            }
        }
        catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR.setInfo("Action ID:", actionDetails.getActionId()),e);
        }finally{
        	AMConnectionPool.closePreparedStatement(ps);
        }    
		return true;
    }
    
    /**
     * Lists email actions as DTOs holding only the id, name and recipient address. The list is
     * narrowed for delegated admins and on an admin server.
     */
    public List<AMActionDTO> getEmailActionsList(APMUser user) throws DaoException {
        String userName = user.getName();
        long userID = user.getUserID();
        ResultSet rs = null;
        Vector<String> actionIdList = new Vector<>();
        String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
        boolean isDelegatedAdmin = DBUtil.isDelegatedAdmin(userName);
        List<AMActionDTO> actionsList = new ArrayList<>();

        // For a delegated admin, the global setting allowDAdminViewAllActions decides the starting
        // ids. When true, they are the configs the user may view; otherwise they are the configs
        // the user owns. getCompleteConfigIds then combines these with the ACTIONID values from
        // the attribute mappers of the user's resources, and the query keeps only email rows whose
        // ID is in that final list.
        if(isDelegatedAdmin) {
        	Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            
        	if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")) {
        		// The user id is narrowed from long to int for these lookups.
        		actionIdList = DelegatedUserRoleUtil.getConfigIDsWithViewPerm((int) userID,2);
        	}
        	else {
        		actionIdList = DelegatedUserRoleUtil.getConfigIDsOwnedByUser((int) userID,2);
        	}
        	
        	String qry = "select ACTIONID from AM_ATTRIBUTEACTIONMAPPER where "+ DBUtil.getCondition("AM_ATTRIBUTEACTIONMAPPER.ID", resIds) + " and AM_ATTRIBUTEACTIONMAPPER.ACTIONID not in ";
        	actionIdList = DelegatedUserRoleUtil.getCompleteConfigIds(qry,actionIdList);
            query = query + " and " + DBUtil.getCondition("AM_EMAILACTION.ID", actionIdList);
        }
        // On an admin server, the profile named ADMINEMAIL is excluded from the list.
        if(EnterpriseUtil.isAdminServer()){
        	query = query + " and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
        }
        
        try{
        	// The assembled SQL string is executed as is, with no bound parameters; only the
        	// result set is closed afterwards.
        	rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
            	AMEmailActionDTO emailActionDTO = new AMEmailActionDTO();
            	emailActionDTO.setActionId(rs.getLong(1));
            	emailActionDTO.setDisplayName(rs.getString(2));
            	emailActionDTO.setToAddress(rs.getString(3));
                actionsList.add(emailActionDTO);
            }
        }catch(Exception e) {
        	e.printStackTrace();
        	AMLog.debug("Exception occurred while fetching Email actions list..."+ e.getMessage());
        	throw new DaoException("DAO_EXCEPTION");
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        }
		
        return actionsList;
    }
    
    /**
     * Throws rather than returning null. A missing row raises an exception inside the try, which
     * is then wrapped as INVALID_ACTION_ID. Database errors, and a null actionID failing during
     * unboxing in setLong, are reported under the same code.
     */
    public AMActionDTO getActionProfileDetails(Long actionID) throws ActionException
    {
    	AMActionDTO actionProfile = new AMActionDTO();
    	PreparedStatement ps = null;
		ResultSet rs = null;
    	try {
    		String query = "SELECT NAME, TYPE FROM AM_ACTIONPROFILE WHERE ID = ?";
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setLong(1, actionID);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(rs.next()) 
    		{
    			actionProfile.setActionId(actionID);
    			actionProfile.setDisplayName(rs.getString("NAME"));
    			actionProfile.setType(rs.getInt("TYPE"));
    		}
    		else
    		{
    			throw new Exception("Action not found for ID: "+actionID);
    		}
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID),e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return actionProfile;
    }
    
    /**
     * Returns null when the action has no business-hour row, so callers must treat null as "no
     * restriction configured". Only the first matching row is read.
     */
    public ActionBHConfig getBusinessHourConfigForAction(long actionID) throws ActionException {
    	ActionBHConfig bhConfig = null;
    	PreparedStatement ps = null;
		ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getConnection().prepareStatement("SELECT * FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID = ?");
    		ps.setLong(1, actionID);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(rs.next()) 
    		{
    			bhConfig = new ActionBHConfig();
    			bhConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
    			// The stored TYPE is read back as the raw int, 1 or 0, as written by the insert
    			// and update methods.
    			bhConfig.setExecuteWhen(rs.getInt("TYPE"));
    		}
		} catch (Exception e) {
			// bhConfig may still be null here if the query failed
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", String.valueOf(bhConfig)),e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return bhConfig;
    }
    
    /**
     * Writes one mapping row; nothing here checks whether a row already exists for this action.
     */
    public void insertBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException
    {
    	PreparedStatement ps = null;
    	try {
    		ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER(ACTIONID,BUSINESSHOURID,TYPE) VALUES(?,?,?)");
    		ps.setLong(1, actionID);
    		// A null business hour id is stored as -1. For example, an id of null with executeWhen
    		// "duringBH" gives the row (actionID, -1, 1).
    		ps.setLong(2, bhConfig.getBusinessHourId()==null?-1:bhConfig.getBusinessHourId());
    		// Only the exact string "duringBH" yields 1; any other value, including null, yields
    		// 0.
    		ps.setInt(3, "duringBH".equals(bhConfig.getExecuteWhen())? 1 : 0);
    		
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_INSERT_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()),e);
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
    
    /**
     * Applies the same -1 and duringBH-to-1 mapping as the insert. The update count is not
     * checked, so when no row exists for the action, nothing changes and no error is raised.
     */
    public void updateBusinessHourConfigForAction(long actionID, ActionBHConfig bhConfig) throws ActionException
    {
    	PreparedStatement ps = null;
    	try {
    		ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?");
    		ps.setLong(1, bhConfig.getBusinessHourId()==null?-1:bhConfig.getBusinessHourId());
    		ps.setInt(2, "duringBH".equals(bhConfig.getExecuteWhen())? 1 : 0);
    		ps.setLong(3, actionID);
    		
    		
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_UPDATE_DB_ERROR.setInfo("Action ID:", actionID).setInfo("BHConfig:", bhConfig.toString()),e);
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
    
    /**
     * Deleting an action that has no mapping row affects nothing and raises no error.
     */
    public void deleteBusinessHourConfigForAction(long actionID) throws ActionException
    {
    	PreparedStatement ps = null;
    	try {
    		ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
    		ps.setLong(1, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.ACTIONS_BH_CONFIG_DELETE_DB_ERROR.setInfo("Action ID:", actionID),e);
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
}
