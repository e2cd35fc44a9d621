/*
 * Persists webhook actions in AM_RESTAPI_ACTION, whose ID is the same as the AM_ACTIONPROFILE ID,
 * and reads them back joined with that table to get the name and type. Insert and update bind the
 * same thirteen value columns in the same order, with the same defaults for null values. The read
 * mapping turns those defaults and codes back into DTO fields. The password placeholder goes
 * through DBQueryUtil.encode on write, and the column goes through DBQueryUtil.decode on read.
 * Write failures become ActionException; read failures are printed, and the rows read so far are
 * returned.
 */
package com.me.apm.actions.webhook.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.webhook.model.WebHookActionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class WebHookActionDAO {

	public void addWebHookActionEntry(WebHookActionDTO webHookAction) throws ActionException {
		PreparedStatement ps = null;
		try{
			// The password placeholder is the ninth, wrapped by DBQueryUtil.encode inside the SQL,
			// so bind indexes 1 to 14 follow the column list in order.
			ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_RESTAPI_ACTION(ID, URL, FORM_SUBMISSION_METHOD, PAYLOAD, CUSTOM_PARAMETERS, REQUEST_HEADERS, "
					+ "USER_AGENT, USERNAME, PASSWORD,OAUTH_PROVIDERID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, SEND_SUCCESS_RESPONSETYPE, TIMEOUT) "
					+ "VALUES(?,?,?,?,?,?,?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,?)");
			ps.setLong(1, webHookAction.getActionId());
			ps.setString(2, webHookAction.getUrl());
			ps.setString(3, webHookAction.getMethod());
			// Null text fields are stored as empty strings, not SQL NULL.
			ps.setString(4, (webHookAction.getPayLoadType()==null)?"":webHookAction.getPayLoadType());
			ps.setString(5, (webHookAction.getParams()==null)?"":webHookAction.getParams());
			ps.setString(6, (webHookAction.getHeaders()==null)?"":webHookAction.getHeaders());
			ps.setString(7, (webHookAction.getUserAgent()==null)?"":webHookAction.getUserAgent());
			ps.setString(8, (webHookAction.getUserName()==null)?"":webHookAction.getUserName());
			ps.setString(9, (webHookAction.getPassword()==null)?"":webHookAction.getPassword());
			// A null OAuth provider is stored as -1, and null success or failure notification ids
			// are stored as 0.
			ps.setLong(10, (webHookAction.getOauthProviderId() == null?-1:webHookAction.getOauthProviderId()));
			ps.setLong(11, (webHookAction.getSuccessNotificationId() == null? 0:webHookAction.getSuccessNotificationId()));
			ps.setLong(12, (webHookAction.getFailureNotificationId() == null? 0:webHookAction.getFailureNotificationId()));
			// The response type is stored as a code: "inline" becomes 2, and anything else, null
			// included, becomes 1.
			ps.setInt(13, ("inline".equals(webHookAction.getSuccessResponseType()) ? 2 : 1));
			ps.setInt(14, webHookAction.getTimeout());
			AMConnectionPool.executeUpdateStmt(ps);
		} 
		catch (Exception e) {
			// Any failure, including getting the connection, is wrapped with the action id as
			// error info; the finally block still closes the statement.
			throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_ACTION_INSERT_DB_ERROR.setInfo("actionID", webHookAction.getActionId()), e);
		} 
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Targets the row whose ID is actionID, not the DTO's own id. The same null defaults and
	 * response-type code apply, but each parameter index is one lower than in the insert because
	 * ID moves to the WHERE clause at index 14.
	 */
	public void updateWebHookActionEntry(long actionID, WebHookActionDTO webHookAction) throws ActionException{
		PreparedStatement ps = null;
		
		try{
			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_RESTAPI_ACTION SET URL=?, "
					+ "FORM_SUBMISSION_METHOD=?, PAYLOAD=?, CUSTOM_PARAMETERS=?, REQUEST_HEADERS=?, USER_AGENT=?, USERNAME=?, PASSWORD="+DBQueryUtil.encode("?")+", OAUTH_PROVIDERID=?, SUCCESS_EMAIL_ACTION_ID=?,ERROR_EMAIL_ACTION_ID=?, SEND_SUCCESS_RESPONSETYPE=?, TIMEOUT=?"
					+ " WHERE ID=?");
			ps.setString(1, webHookAction.getUrl());
			ps.setString(2, webHookAction.getMethod());
			ps.setString(3, (webHookAction.getPayLoadType()==null)?"":webHookAction.getPayLoadType());
			ps.setString(4, (webHookAction.getParams()==null)?"":webHookAction.getParams());
			ps.setString(5, (webHookAction.getHeaders()==null)?"":webHookAction.getHeaders());
			ps.setString(6, (webHookAction.getUserAgent()==null)?"":webHookAction.getUserAgent());
			ps.setString(7, (webHookAction.getUserName()==null)?"":webHookAction.getUserName());
			ps.setString(8, (webHookAction.getPassword()==null)?"":webHookAction.getPassword());
			ps.setLong(9, (webHookAction.getOauthProviderId() == null?-1:webHookAction.getOauthProviderId()));
			ps.setLong(10, (webHookAction.getSuccessNotificationId() == null? 0:webHookAction.getSuccessNotificationId()));
			ps.setLong(11, (webHookAction.getFailureNotificationId() == null? 0:webHookAction.getFailureNotificationId()));
			ps.setInt(12, ("inline".equals(webHookAction.getSuccessResponseType()) ? 2 : 1));
			ps.setInt(13, webHookAction.getTimeout());
			ps.setLong(14, actionID);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_ACTION_UPDATE_DB_ERROR.setInfo("actionID", actionID), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public List<WebHookActionDTO> getWebHookActionDetails()
	{
		// An empty list means no id filter, so every webhook action joined to a profile is
		// returned.
		return getWebHookActionDetails(new ArrayList());
	}

	public List<WebHookActionDTO> getWebHookActionDetails(List<Long> actionID) {
		List<WebHookActionDTO> actions = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT AM_ACTIONPROFILE.ID, AM_ACTIONPROFILE.TYPE, NAME, URL, FORM_SUBMISSION_METHOD, PAYLOAD, CUSTOM_PARAMETERS, "
					+ "REQUEST_HEADERS, USER_AGENT, USERNAME, ").append(DBQueryUtil.decode("PASSWORD")).append("AS PASSWORD, OAUTH_PROVIDERID, SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,SEND_SUCCESS_RESPONSETYPE,TIMEOUT"
					+ " FROM AM_RESTAPI_ACTION, AM_ACTIONPROFILE WHERE AM_RESTAPI_ACTION.ID=AM_ACTIONPROFILE.ID");

			// A null or empty list adds no filter. Otherwise the fragment from
			// DBQueryUtil.getInPreparedStmt for that many ids is appended, and the loop below
			// binds ids to parameters 1 to n in list order, e.g. [7, 9] binds 7 to 1 and 9 to 2.
			if (actionID != null && !actionID.isEmpty()) {
				query.append(" AND AM_ACTIONPROFILE.ID ").append(DBQueryUtil.getInPreparedStmt(actionID.size()));
			}

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			if (actionID != null && !actionID.isEmpty()) {
				for (int i = 0; i < actionID.size(); i++) {
					ps.setLong(i+1, actionID.get(i));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				WebHookActionDTO actionDetails = new WebHookActionDTO();
				actionDetails.setType(501);
				actionDetails.setActionId(rs.getLong("ID"));
				actionDetails.setDisplayName(rs.getString("NAME"));
				actionDetails.setType(rs.getInt("TYPE"));
				actionDetails.setUrl(rs.getString("URL"));
				actionDetails.setMethod(rs.getString("FORM_SUBMISSION_METHOD"));
				actionDetails.setPayLoadType(rs.getString("PAYLOAD"));
				actionDetails.setParams(rs.getString("CUSTOM_PARAMETERS"));
				actionDetails.setUserAgent(rs.getString("USER_AGENT"));
				actionDetails.setUserName(rs.getString("USERNAME"));
				actionDetails.setPassword(rs.getString("PASSWORD"));
				// getLong returns 0 for SQL NULL, so these ids come back as numbers (0, or the
				// stored -1 default) and never as null.
				actionDetails.setOauthProviderId(rs.getLong("OAUTH_PROVIDERID"));
				actionDetails.setSuccessNotificationId(rs.getLong("SUCCESS_EMAIL_ACTION_ID"));
				actionDetails.setFailureNotificationId(rs.getLong("ERROR_EMAIL_ACTION_ID"));
				// Code 2 becomes "inline"; any other code comes back as its text, e.g. 1 becomes
				// "1".
				actionDetails.setSuccessResponseType(rs.getInt("SEND_SUCCESS_RESPONSETYPE") == 2 ? "inline" : rs.getString("SEND_SUCCESS_RESPONSETYPE"));
				actionDetails.setTimeout(rs.getInt("TIMEOUT"));
				String headersJson = rs.getString("REQUEST_HEADERS");
				actionDetails.setHeaders(headersJson);
				actions.add(actionDetails);
			}
		} catch (Exception e) {
			// The error is only printed: the caller gets the rows collected before the failure,
			// which may be an empty list but is never null.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return actions;
	}

}
