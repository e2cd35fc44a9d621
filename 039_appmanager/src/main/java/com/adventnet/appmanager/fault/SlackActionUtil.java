/*
 * Keeps the single Slack account row in AM_INTEGRATEDPRODUCTS (workspace URL, user and encoded
 * token) and each Slack action's settings in AM_SLACK_ACTION, and builds the links placed in Slack
 * messages. The token is cached in a static field. saveSlackDetailsToDB and updateSlackDetailsToDB
 * set it after a successful write, deleteSlackInteg clears it, and getAuthToken fills it from the
 * table on demand, so isIntegrated depends on that cache matching the table. Action rows use
 * prepared statements, except on MSSQL, where literal SQL is built with doubled quotes. Query
 * errors are caught and logged, so callers get null, empty or default results rather than
 * exceptions.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Util class for Slack Actions
 * 
 *
 */
public class SlackActionUtil {
	
	/**
	 * Cached decoded Slack token. Null means it has not been loaded yet or no account exists, and
	 * getAuthToken queries the table again on every call while it stays null.
	 */
	private static String authToken = null;
	/**
	 * Canonical name of the Slack host, resolved once by getfqdnHostName. A failed lookup leaves
	 * it null, so the next call tries again.
	 */
	private static String fqdnHostName = null;
	/**
	* To Save Slack account details In DB
	* @param accessToken 
	* @param jsonResponse Contains the user details
	*/
	public static void saveSlackDetailsToDB(String accessToken, JSONObject jsonResponse)
	{
		// A fresh ID comes from AlarmsOneUtil. On a managed server (not the admin server) MASID
		// records this server's index; otherwise it stays 0.
		int newProductId = AlarmsOneUtil.getNewProductId();
		long time = System.currentTimeMillis();
		long masId = 0;
		if(EnterpriseUtil.isAdminServer==false)
		{
			masId = EnterpriseUtil.getManagedServerIndex();
		}
		// The token placeholder is wrapped by DBQueryUtil.encode so the value is stored encoded.
		// getSlackDetails and getAuthToken undo this with decodeToString.
		String insertAddOnProductQuery = "INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, URL, USERNAME, LASTDC, MASID, APIKEY) VALUES (?,?,?,?,?,?," + DBQueryUtil.encode("?") + ")";
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getConnection().prepareStatement(insertAddOnProductQuery);
			ps.setLong(1,newProductId);
			ps.setString(2,SlackConstant.PRODUCTNAME);
			// jsonResponse must carry url and user keys. getString throws on a missing key, the
			// catch logs it, and no row is inserted.
			ps.setString(3,jsonResponse.getString("url"));
			ps.setString(4,jsonResponse.getString("user"));
			ps.setLong(5,time);
			ps.setLong(6,masId);
			ps.setString(7, accessToken);
			ps.execute();
			// The cache is set only after execute succeeds, so a failed insert leaves isIntegrated
			// unchanged.
			authToken = accessToken;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("SlackActionUtil :: saveSlackDetailsToDB() | Error while executing the query. Error message is : "+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	* To update Slack account details In DB
	* @param accessToken users access token
	* @param jsonResponse Contains the user details
	*/
	public static void updateSlackDetailsToDB(String accessToken, JSONObject jsonResponse)
	{
		long time = System.currentTimeMillis();
		// Matches on product name alone, so every Slack row is rewritten. This fits the single row
		// that saveSlackDetailsToDB creates. LASTDC is set to now.
		String updateAddOnProductQuery = "UPDATE AM_INTEGRATEDPRODUCTS SET URL=?, USERNAME=?, LASTDC=?, APIKEY=" + DBQueryUtil.encode("?") + " WHERE PRODUCT_NAME=?";
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getConnection().prepareStatement(updateAddOnProductQuery);
			ps.setString(1,jsonResponse.getString("url"));
			ps.setString(2,jsonResponse.getString("user"));
			ps.setLong(3,time);
			ps.setString(4, accessToken);
			ps.setString(5, SlackConstant.PRODUCTNAME);
			ps.execute();
			authToken = accessToken;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("SlackActionUtil :: updateSlackDetailsToDB() | Error while executing the query. Error message is : "+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}   
	
	/**
	* To Delete Slack account details
	*/
	public static void deleteSlackInteg()   
	{
		// Details are read before the delete so the audit entry can name the removed user and URL.
		// With no row, both stay empty strings.
		JSONObject slackDetails = getSlackDetails();
		String userName = "";
		String accountURL = "";
		try
		{
			if(slackDetails != null)
			{
				userName = slackDetails.getString("UserName");
				accountURL = slackDetails.getString("URL");
			}
			// Clearing the cache makes isIntegrated read the table again on its next call.
			authToken = null;
			String deleteQuery = "DELETE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME='slack'";
			AMConnectionPool.executeUpdateStmt(deleteQuery);
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(SlackConstant.SLACK_INTEGRATION,0,"am.slack.audit.account.deletion",new String[]{userName,accountURL},System.currentTimeMillis());
		}
		catch(Exception e)
		{
			AMLog.debug("SlackActionUtil :: deleteSlackInteg() | Error in deleting Slack details in DB : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	* get the Slack account details from DB
	* @return JSONObject which contains the slack account details
	*/
	public static JSONObject getSlackDetails() 
	{
		ResultSet rs = null;
		String query = null;
		JSONObject slackDetails = null;
		try {
			// The key column is decoded in SQL and aliased APIKEY. The JSON keys Id, ProductName,
			// SlackAPIKey, UserName and URL are the names deleteSlackInteg reads back.
			query = "select ID, PRODUCT_NAME, URL, USERNAME, " + DBQueryUtil.decodeToString("APIKEY") + "AS APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='" + SlackConstant.PRODUCTNAME + "'";
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first matching row is used. With no row, or on error before it, the method
			// returns null.
			if (rs.next()) {
				slackDetails = new JSONObject();
				slackDetails.put("Id",rs.getString("ID"));
				slackDetails.put("ProductName", SlackConstant.PRODUCTNAME);
				slackDetails.put("SlackAPIKey", rs.getString("APIKEY"));
				slackDetails.put("UserName", rs.getString("USERNAME"));
				slackDetails.put("URL", rs.getString("URL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SlackActionUtil :: getSlackDetails() - Error occured while get slack details. Error message is : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return slackDetails;
	}

	/**
	* to check is the account Integrated?
	* @return boolean value
	*/
	public static boolean isIntegrated() {
		return getAuthToken() != null;
	}

	/**
	* to get the Authorised Token
	* @return AuthToken
	*/
	public static String getAuthToken() {
		// Only a null cache reaches the database. A token changed directly in the table is not
		// seen until save, update or delete resets the cache.
		if(authToken == null) {
			ResultSet rs = null;
			String query = "SELECT " + DBQueryUtil.decodeToString("APIKEY") + "AS APIKEY FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = '" + SlackConstant.PRODUCTNAME + "'";
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					authToken = rs.getString("APIKEY");
				}
			} catch(SQLException e) {
				e.printStackTrace();
				AMLog.logActionInfo("SlackActionUtil :: getAuthToken() | Error occured. Error message is : " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return authToken;
	}
	
	/**
	* Inserting or updating the slack action details
	* @param slackActionDetails contains the action details and isEdit is used to denote is it edit-action or new-action
	*/
	public static void insertOrUpdateSlackActionTable(Properties slackActionDetails, boolean isEdit) {
		// Parsed before the try, so a missing or non-numeric actionId throws NumberFormatException
		// to the caller instead of being logged.
		long actionId = Integer.parseInt(slackActionDetails.getProperty("actionId"));
		if(DBQueryUtil.isMssql()) {
			insertOrUpdateSlackActionForMSSQL(slackActionDetails, isEdit, actionId);
		} else {
			String query = "INSERT INTO AM_SLACK_ACTION(ID, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, TYPE) VALUES(?,?,?,?,?,?)";
			// For an update the ID moves to the last placeholder. The other five values then keep
			// the same order as for the insert, just shifted down one position.
			if(isEdit) {
				query = "UPDATE AM_SLACK_ACTION SET USER_CHANNEL_NAME = ?, CHANNEL_ID = ?, TITLE_MESSAGE = ?, DETAIL_MESSAGE = ?, TYPE = ? WHERE ID = ?";
			}
	
			PreparedStatement preparedStmt = null;
			try {
				int paramIndex = 1;
				preparedStmt = AMConnectionPool.getPreparedStatement(query);
				// Example: an insert binds ID at 1 and name through sendTo at 2 to 6. An update
				// binds ID at 6 and name through sendTo at 1 to 5.
				if(isEdit) {
					preparedStmt.setLong(6, actionId);
				} else {
					preparedStmt.setLong(paramIndex++, actionId);
				}
				preparedStmt.setString(paramIndex++, slackActionDetails.getProperty("name"));
				preparedStmt.setString(paramIndex++, slackActionDetails.getProperty("channelId"));
				preparedStmt.setString(paramIndex++, slackActionDetails.getProperty("titleMessage"));
				preparedStmt.setString(paramIndex++, slackActionDetails.getProperty("detailMessage"));
				// sendTo fills the TYPE column. SlackConstant defines 1 for a channel and 2 for a
				// member.
				preparedStmt.setInt(paramIndex++, Integer.parseInt(slackActionDetails.getProperty("sendTo")));
				preparedStmt.execute();
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("SlackActionUtil :: insertOrUpdateSlackActionTable() - Error while executing this query : " + query + " Error message is : " + e.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(preparedStmt);
			}
		}
	}
	
	/**
	 * Builds literal SQL for MSSQL. Name, title and detail use N'...' literals, which MSSQL reads
	 * as Unicode strings, while CHANNEL_ID uses a plain literal.
	 */
	private static void insertOrUpdateSlackActionForMSSQL(Properties slackActionDetails, boolean isEdit, long actionId) {
		try {
			// Quotes are doubled first, for example O'Brien becomes O''Brien, so the value stays
			// inside its literal. A null property is concatenated as the text null.
			String name = escapeSqlLiteral(slackActionDetails.getProperty("name"));
			String channelId = escapeSqlLiteral(slackActionDetails.getProperty("channelId"));
			String titleMessage = escapeSqlLiteral(slackActionDetails.getProperty("titleMessage"));
			String detailMessage = escapeSqlLiteral(slackActionDetails.getProperty("detailMessage"));
			String query = "INSERT INTO AM_SLACK_ACTION(ID, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, TYPE) VALUES("+actionId+", N'"+ name+"', '"+channelId+"', N'"+titleMessage+"', N'"+detailMessage+"',"+ Integer.parseInt(slackActionDetails.getProperty("sendTo"))+")";
			if(isEdit) {
				query = "UPDATE AM_SLACK_ACTION SET USER_CHANNEL_NAME = N'"+ name  +"', CHANNEL_ID = '"+channelId+"', TITLE_MESSAGE = N'"+titleMessage+"', DETAIL_MESSAGE = N'"+detailMessage+"', TYPE = "+ Integer.parseInt(slackActionDetails.getProperty("sendTo"))+" WHERE ID = " + actionId;
			}
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("SlackActionUtil :: insertOrUpdateSlackActionForMSSQL() - Error occurred in this method, Error message is : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	* Doubles single quotes so the value can be placed inside a quoted SQL literal
	*/
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	* getSlackActionDetails to get the slack-action details in Properties object
	* @param actionId will be identifying which action details we want
	* @return Properties which contains the details of the slackAction
	*/
	public static Properties getSlackActionDetails(long actionId) {
		// The join with AM_ACTIONPROFILE supplies the display NAME, so an action without a profile
		// row yields empty Properties.
		String query = "SELECT NAME, USER_CHANNEL_NAME, CHANNEL_ID, TITLE_MESSAGE, DETAIL_MESSAGE, AM_SLACK_ACTION.TYPE FROM AM_SLACK_ACTION, AM_ACTIONPROFILE WHERE AM_SLACK_ACTION.ID=AM_ACTIONPROFILE.ID AND AM_SLACK_ACTION.ID = ?";
		PreparedStatement preparedStmt = null;
		ResultSet rs = null;
		// Output keys differ from the ones insertOrUpdateSlackActionTable reads: userOrChannelName
		// and userOrChannelId replace name and channelId. A null column makes setProperty throw;
		// the catch logs it and keeps the keys already set.
		Properties slackActionDetails = new Properties();
		try {
			preparedStmt = AMConnectionPool.getPreparedStatement(query);
			preparedStmt.setLong(1, actionId);
			rs = preparedStmt.executeQuery();
			if(rs.next()) {
				slackActionDetails.setProperty("displayName", rs.getString("NAME"));
				slackActionDetails.setProperty("userOrChannelName", rs.getString("USER_CHANNEL_NAME"));
				slackActionDetails.setProperty("userOrChannelId", rs.getString("CHANNEL_ID"));
				slackActionDetails.setProperty("titleMessage", rs.getString("TITLE_MESSAGE"));
				slackActionDetails.setProperty("detailMessage", rs.getString("DETAIL_MESSAGE"));
				slackActionDetails.setProperty("sendTo", rs.getString("TYPE"));
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logActionInfo("SlackActionUtil :: getSlackActionDetails() | Error occured while executing the query : " + query + " | Error message is : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
		return slackActionDetails;
	}
	/**
	* isSlackUsed to check is the Slack actions are already created or not
	* @return boolean value for is the slack account is already used or not
	*/
	public static boolean isSlackUsed() {
		// Asks ActionProfile for every action of type 21. Any existing one counts as Slack being
		// in use.
		ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(21, ActionProfile.ProfileBuilder.OPERATION.GETALLACTIONS);
		try{
			ActionProfile actionProfile = profileBuilder.build();
			if(!actionProfile.actionProfileList.isEmpty()){
				return true;
			} else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SlackActionUtil :: isSlackUsed() - Error occured in this method. Error message is : " + e.getMessage());
			// An error reports true, so callers treat the account as in use.
			return true;
		}
	}
	/**
	* getMonitorDetailsPageURL to get the url of the monitor details page
	* @param result contains common alarm details
	* @param additionalInfo null for a test action
	* @return common monitor details page url
	*/
	public static String getMonitorDetailsPageURL(Hashtable result, Hashtable additionalInfo){
			
			// Links always use https with the port from the ssl.port system property and the host
			// from Constants.getAppHostName.
			String protocol = "https";
			String apm_port = System.getProperty("ssl.port");
			String monitorDetailsPageURL = "";
			// A null additionalInfo marks a test action, which links to the action profiles page
			// instead of a monitor.
			boolean isTestAction = additionalInfo == null;
			String hostname=Constants.getAppHostName();
			if(isTestAction) {
			monitorDetailsPageURL = protocol + "://" + hostname  + ":" + apm_port+ "/adminAction.do?method=showActionProfiles&haid=null";
			} else {
				// result must hold a replacevalues map with ENTITY and resId. A missing ENTITY
				// makes substring throw, because this method catches nothing.
				HashMap<String, String> replaceValues = (HashMap<String, String>)result.get("replacevalues");
				String entity = replaceValues.get("ENTITY");
				// Takes the text after the first underscore. Example: ENTITY 1234_3200 gives 3200.
				// With no underscore, indexOf gives -1, so the whole entity is used.
				String attributeId= entity.substring(entity.indexOf("_") + 1,entity.length());
				if("3200".equals(attributeId))
				{
					// For this attribute the link opens the alarm details page for entity
					// resId_3200 with monitortype Trap. Any other attribute opens the resource
					// page for resId.
					String entityId=replaceValues.get("resId") + "_3200";
					monitorDetailsPageURL = protocol + "://" + hostname + ":" +
																				apm_port + "/fault/AlarmDetails.do?method=traversePage&tab=tabOne&entity=" + entityId +
																				"&source=" + encodeQueryValue(replaceValues.get("MONITORNAME")) + "&category=3200&haid=&monitor=" +
																				"&monitortype=Trap";
				}
				else{
					monitorDetailsPageURL = protocol + "://" + hostname + ":" + apm_port + "/showresource.do?resourceid=" + replaceValues.get("resId") +"&method=showResourceForResourceID";
				}
			}	
			return monitorDetailsPageURL;
	}
	
	private static String encodeQueryValue(String value) {
		try {
			// String.valueOf turns a null monitor name into the text null before encoding. The
			// catch returns the value unencoded.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	* getfqdnHostName to get the FQDN host for slack server
	* @return fqdnHost name
	*/
	public static String getfqdnHostName()
    {
        if(fqdnHostName == null) 
        {
            try{
                // Resolves the configured Slack host and keeps its canonical name for later calls.
                fqdnHostName = InetAddress.getByName(SlackConstant.SLACK_URL).getCanonicalHostName();
            }catch(Exception e){
                AMLog.debug("SlackActionUtil :: getfqdnHostName() | Getting fqdnHostName for hostStr = "+SlackConstant.SLACK_URL+" | Error occurred, error message is : "+e.getMessage());
                // On failure the configured host is returned without caching, so later calls retry
                // the lookup.
                return SlackConstant.SLACK_URL;
            }
        }
        return fqdnHostName;
    }
}
