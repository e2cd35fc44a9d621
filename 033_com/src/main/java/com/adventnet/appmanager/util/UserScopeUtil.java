/*
 * Manages per-user service tokens kept in AM_UserTokenDetails, one row per user and service
 * holding a service role and an encoded token. Tokens are 32-character alphanumeric values encoded
 * with a key read from DBPOLL, the row chosen by the service's key name. userTokenHandler acts
 * only when PluginUtil.isPlugin() is true: it maps the user's role and restricted-admin flag to a
 * service role, then inserts or updates the row. An incoming token is matched by decoding every
 * stored token for the service, and the scope check joins the stored role against
 * AM_USER_ROLESCOPE_MAPPER. Failures are logged and become null, false or 0 results instead of
 * exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.UserCreationUtil.ROLES;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class UserScopeUtil {
	
	/**
	 * Services a token can belong to; name() is the value written to and matched against
	 * SERVICENAME.
	 */
	public enum SERVICE_DETAILS {
		OPM ;
	}
	
	/**
	 * name() is stored in SERVICEROLE, and validateScopeForUser matches it against RSM.ROLE, so
	 * renaming a constant breaks the mapper rows that use the old name.
	 */
	public enum SERVICE_ROLES {
		PluginAdmin, PluginUser, PluginOperator, PluginDelAdmin, PluginDemo ;
	}
	
	/**
	 * name() is looked up as KEYSTRING in DBPOLL; EARKEY is the fallback for services missing from
	 * serviceEARKeyName.
	 */
	public enum SERVICE_ENCRYPTION_KEYNAME {
		EARKEY, PLUGIN_AUTHTOKEN_EARKEY ;
	}
	
	/**
	 * Public static mutable collections filled once in the static block; any change to them
	 * affects every later key, role and scope lookup.
	 */
	public static HashMap<SERVICE_DETAILS, SERVICE_ENCRYPTION_KEYNAME> serviceEARKeyName = null;
	public static HashMap<ROLES, SERVICE_ROLES> pluginRoleMapper = null;
	public static ArrayList<String> userScopeDetails = null;
	
	static {
		serviceEARKeyName = new HashMap<SERVICE_DETAILS, SERVICE_ENCRYPTION_KEYNAME>();
		serviceEARKeyName.put(SERVICE_DETAILS.OPM, SERVICE_ENCRYPTION_KEYNAME.PLUGIN_AUTHTOKEN_EARKEY);

		pluginRoleMapper = new HashMap<ROLES, SERVICE_ROLES>();
		// Both admin kinds map to PluginAdmin, but getServiceRole first turns them into
		// DELEGATEDADMIN when restrictedAdmin is "0": ADMIN with "0" gives PluginDelAdmin, ADMIN
		// with "1" gives PluginAdmin.
		pluginRoleMapper.put(ROLES.ADMIN, SERVICE_ROLES.PluginAdmin);
		pluginRoleMapper.put(ROLES.ENTERPRISEADMIN, SERVICE_ROLES.PluginAdmin);
		pluginRoleMapper.put(ROLES.DELEGATEDADMIN, SERVICE_ROLES.PluginDelAdmin);
		pluginRoleMapper.put(ROLES.USERS, SERVICE_ROLES.PluginUser);
		pluginRoleMapper.put(ROLES.OPERATOR, SERVICE_ROLES.PluginOperator);
		pluginRoleMapper.put(ROLES.DEMO, SERVICE_ROLES.PluginDemo);
		
		// Scope names isValidUserScope accepts; contains() compares with equals, so matching is
		// exact and case-sensitive.
		userScopeDetails = new ArrayList<String>();
		userScopeDetails.add("AppManager.Monitors.READ");
		userScopeDetails.add("AppManager.reports.READ");
		userScopeDetails.add("AppManager.Manage.Monitors.WRITE");
		userScopeDetails.add("AppManager.MonitorGroups.READ");
		userScopeDetails.add("AppManager.Reports.READ");
		userScopeDetails.add("AppManager.Actions.READ");
		userScopeDetails.add("AppManager.Actions.WRITE");
		userScopeDetails.add("AppManager.SMSGateway.READ");
		userScopeDetails.add("AppManager.SMSGateway.WRITE");
		userScopeDetails.add("AppManager.MAS.READ");
		userScopeDetails.add("AppManager.MAS.DELETE");
		userScopeDetails.add("AppManager.Settings.Personalize.READ");
		userScopeDetails.add("AppManager.Settings.Personalize.WRITE");
		userScopeDetails.add("AppManager.Alarms.READ");
	}
	
	/**
	 * Reads only the first matching row and returns its decoded token; returns null when there is
	 * no row, no key in DBPOLL, or any error.
	 */
	public static String getUserTokenForService(Long userId, SERVICE_DETAILS serviceName) {
		ResultSet rs = null;
		String userToken = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT USERTOKEN FROM AM_UserTokenDetails WHERE USERID = ? AND SERVICENAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, userId);
			ps.setString(2, serviceName.name());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				// decrypteUserToken also returns null when the key is missing, so a null result
				// does not tell the two cases apart.
				userToken = decrypteUserToken(rs.getString("USERTOKEN"), serviceName);
			}
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: getUserTokenForService() :: Exception occurred while fetching user Token for User Id: " + userId + " :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userToken;
	}
	
	/**
	 * userRole must be the exact name of a ROLES constant; otherwise ROLES.valueOf throws, the
	 * catch below logs it and nothing is written.
	 */
	public static void userTokenHandler(Long userId, String userRole, String restrictedAdmin, Boolean isInsert) {
		try {
			SERVICE_DETAILS serviceName = null;
			if (PluginUtil.isPlugin()) {
				serviceName = SERVICE_DETAILS.OPM;
			}
			if(serviceName != null) {
				// For OPM this never returns null, because getPluginServiceRole falls back to
				// PluginUser; the null checks only matter for other services.
				SERVICE_ROLES serviceRole = getServiceRole(ROLES.valueOf(userRole), restrictedAdmin, serviceName);
				if (isInsert && serviceRole != null) {
					insertUserToken(userId, serviceName, serviceRole);
				} else if (serviceRole != null) {
					// Only the role changes here; the existing token is kept, and if the user has
					// no row the update touches nothing.
					updateServiceRole(userId, serviceName, serviceRole);
				}
			}
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: userTokenHandler() :: Exception occurred while performing user Token handling for User Id: " + userId 
					+ " :: userRole: " + userRole + " :: restrictedAdmin: " + restrictedAdmin + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false without touching the database when no key can be read; true only after the
	 * insert statement runs.
	 */
	public static Boolean insertUserToken(Long userId, SERVICE_DETAILS serviceName, SERVICE_ROLES serviceRole) {
		Boolean isUserTokenCreated = false;
		PreparedStatement ps = null;
		try {
			String userToken = AMSecurityUtil.getAlphaNumericValue(32);
			String encodedUserToken = encryptUserToken(userToken,serviceName);
			// Null means the DBPOLL key for this service was missing or could not be read.
			if(encodedUserToken== null){
				return isUserTokenCreated;
			}
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserTokenDetails(USERID,SERVICENAME,SERVICEROLE,USERTOKEN) VALUES(?,?,?,?)");
			ps.setLong(1, userId);
			ps.setString(2, serviceName.name());
			ps.setString(3, serviceRole.name());
			ps.setString(4, encodedUserToken);
			AMConnectionPool.executeUpdateStmt(ps);
			isUserTokenCreated = true;
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: insertUserToken() :: Exception occurred while inserting user Token for User Id: " + userId + " :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isUserTokenCreated;
	}
	
	/**
	 * Returns true whenever the statement executes, even if no row matched the user and service.
	 */
	public static Boolean updateServiceRole(Long userId, SERVICE_DETAILS serviceName, SERVICE_ROLES serviceRole) {
		PreparedStatement ps = null;
		Boolean isServiceRoleUpdated = false;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserTokenDetails SET SERVICEROLE = ? WHERE USERID = ? AND SERVICENAME = ?");
			ps.setString(1, serviceRole.name());
			ps.setLong(2, userId);
			ps.setString(3, serviceName.name());
			AMConnectionPool.executeUpdateStmt(ps);
			isServiceRoleUpdated = true;
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: updateServiceRole() :: Exception occurred while updating service role for User Id: " + userId + " :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isServiceRoleUpdated;
	}
	
	/**
	 * Outside plugin mode nothing is deleted and true is returned; in plugin mode a null service
	 * removes the user's rows for every service.
	 */
	public static Boolean deleteUserToken(Long userId) {
		if (PluginUtil.isPlugin()) {
			return deleteUserToken(userId, null);
		}
		return true;
	}
	
	public static Boolean deleteUserToken(Long userId, SERVICE_DETAILS serviceName) {
		PreparedStatement ps = null;
		Boolean isServiceRoleUpdated = false;
		try {
			String deleteQuery = "DELETE FROM AM_UserTokenDetails WHERE USERID = ?";
			// The second placeholder is bound only when this clause is appended, so the parameter
			// count always matches the query text.
			if(serviceName != null) {
				deleteQuery+= " AND SERVICENAME = ?";
			}
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setLong(1, userId);
			if(serviceName != null) {
				ps.setString(2, serviceName.name());
			}
			AMConnectionPool.executeUpdateStmt(ps);
			isServiceRoleUpdated = true;
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: deleteUserToken() :: Exception occurred while deleting user token for User Id: " + userId + " :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isServiceRoleUpdated;
	}
	
	/**
	 * Returns the owning user ID, or 0 when the token is null, the key is missing, nothing
	 * matches, or the query fails.
	 */
	public static Long validateUserTokenForService(String userToken, SERVICE_DETAILS serviceName) {
		ResultSet rs = null;
		Long userId = 0L;
		PreparedStatement ps = null;
		String decodedUserToken = null;
		try {
			String earKey = getEARKeyForDBPoll(serviceName);
			if(userToken != null && earKey != null) {
				// Stored tokens are encoded, so the lookup cannot filter by token in SQL; every
				// row for the service is decoded and compared in turn.
				String query = "SELECT USERID, USERTOKEN FROM AM_UserTokenDetails WHERE SERVICENAME = ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, serviceName.name());
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()) {
					// A row that fails to decode is skipped and the scan goes on to the next row.
					try {
						// Uses the key read once above instead of decrypteUserToken, which would
						// query DBPOLL again for every row.
						decodedUserToken = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), rs.getString("USERTOKEN"));
						if(userToken.equals(decodedUserToken)) {
							userId = rs.getLong("USERID");
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: validateUserTokenForService() :: Exception occurred while validating user token for User Id: " + userId + " :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userId;
	}

	/**
	 * True when at least one mapper row for the user's stored role has this scope name; a user
	 * with no token row for the service gets false.
	 */
	public static Boolean validateScopeForUser(Long userId, SERVICE_DETAILS serviceName, String scopeName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Boolean isUserOperationAllowed = false;
		try {
			String query = "SELECT UTD.USERID FROM AM_UserTokenDetails UTD, AM_USER_ROLESCOPE_MAPPER RSM WHERE UTD.SERVICEROLE = RSM.ROLE AND UTD.USERID = ? AND UTD.SERVICENAME = ? AND RSM.SCOPENAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, userId);
			ps.setString(2, serviceName.name());
			ps.setString(3, scopeName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				isUserOperationAllowed = true;
			}
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: validateScopeForUser() :: Exception occurred while validating user service scope for User Id: " + userId + " :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isUserOperationAllowed;
	}
	
	/**
	 * Runs in two phases, re-keying existing rows and then creating rows for users without one; a
	 * failing phase sets the result to false, but the other phase still runs.
	 */
	public static Boolean regenerateUserToken(SERVICE_DETAILS serviceName) {
		ResultSet rs = null;
		Long userId = 0L;
		String userToken = null;
		PreparedStatement ps = null;
		SERVICE_ROLES serviceRole = null;
		Boolean isUserTokenRegenerated = true;
		// Collects every user handled, so phase two skips users changed in phase one and inserts
		// each new user only once.
		ArrayList<Long> userTokenRegeneratedList = new ArrayList<Long>();
		
		try{
			String earKey = getEARKeyForDBPoll(serviceName);
			// updating Token for existing Users
			try{
				// This query has no service filter; the service condition is applied in the
				// UPDATE's WHERE clause.
				String userIdQuery = "SELECT UPT.USERID FROM AM_UserPasswordTable UPT, AM_UserTokenDetails UTD WHERE UPT.USERID = UTD.USERID";
				rs = AMConnectionPool.executeQueryStmt(userIdQuery);
				// One statement is prepared and reused: each row rebinds all three parameters
				// before addBatch, and a single executeBatch sends them all.
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserTokenDetails SET USERTOKEN = ? WHERE USERID = ? AND SERVICENAME = ?");	
				while(rs.next()) {
					userId = rs.getLong("USERID");
					userToken = AMSecurityUtil.getAlphaNumericValue(32);
					String encodedUserToken = AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), userToken);
					ps.setString(1, encodedUserToken);;
					ps.setLong(2, userId);
					ps.setString(3, serviceName.name());
					ps.addBatch();
					userTokenRegeneratedList.add(userId);
				}
				// Runs only after the loop ends, so an exception inside the loop means none of the
				// updates are sent.
				AMConnectionPool.executeBatch(ps);
			} catch(Exception ex) {
				isUserTokenRegenerated = false;
				AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for exiting User :: Service Name: " + serviceName + ". Error Message: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			
			// updating Token for new Users
			try{
				// The outer join with UTD.USERID IS NULL keeps users with no token row, and the
				// group join gives one row per group. Example: user 7 in groups ADMIN and USERS
				// yields the ADMIN row first, so the user gets PluginAdmin.
				String userIdQuery = "SELECT UPT.USERID, UGT.GROUPNAME, UPT.RESTRICTEDADMIN FROM AM_UserGroupTable UGT, AM_UserPasswordTable UPT LEFT OUTER JOIN AM_UserTokenDetails UTD ON UPT.USERID = UTD.USERID WHERE UTD.USERID IS NULL AND UPT.USERNAME NOT IN ('systemadmin_enterprise') AND UPT.USERNAME = UGT.USERNAME ORDER BY UPT.USERID, UGT.GROUPNAME";
				rs = AMConnectionPool.executeQueryStmt(userIdQuery);
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserTokenDetails(USERID,SERVICENAME,SERVICEROLE,USERTOKEN) VALUES(?,?,?,?)");	
				// as the query is order by user id, so we will prioritize the first user group over the other
				while(rs.next()) {
					userId = rs.getLong("USERID");
					// Later group rows for a user already handled are skipped here, so the first
					// group in sort order decides the role.
					if(userTokenRegeneratedList.contains(userId)) {
						continue;
					}
					// GROUPNAME must be a ROLES constant name; otherwise valueOf throws, and
					// because the batch has not run yet, no new rows are inserted.
					serviceRole = getServiceRole(ROLES.valueOf(rs.getString("GROUPNAME")), rs.getString("RESTRICTEDADMIN"), serviceName);
					userToken = AMSecurityUtil.getAlphaNumericValue(32);
					String encodedUserToken = AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), userToken);
					ps.setLong(1, userId);
					ps.setString(2, serviceName.name());
					ps.setString(3, serviceRole.name());
					ps.setString(4, encodedUserToken);
					// as we need to handle cases where new user belongs to multiple groups
					ps.addBatch();
					userTokenRegeneratedList.add(userId);
				}
				AMConnectionPool.executeBatch(ps);
			} catch(Exception ex) {
				isUserTokenRegenerated = false;
				AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for new User :: Service Name: " + serviceName + ". Error Message: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		} catch(Exception e) {
			isUserTokenRegenerated = false;
			AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for User :: Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return isUserTokenRegenerated;
	}
	
	/**
	 * Services absent from serviceEARKeyName use EARKEY.
	 */
	public static SERVICE_ENCRYPTION_KEYNAME getServiceEARKey(SERVICE_DETAILS serviceName) {
		return serviceEARKeyName.getOrDefault(serviceName, SERVICE_ENCRYPTION_KEYNAME.EARKEY);
	}
	
	/**
	 * Returns null for any service other than OPM; a null serviceName throws on the equals call.
	 */
	public static SERVICE_ROLES getServiceRole(ROLES userRole, String restrictedAdmin, SERVICE_DETAILS serviceName) {
		if(userRole!= null && restrictedAdmin != null &&  (userRole.equals(ROLES.ADMIN) || userRole.equals(ROLES.ENTERPRISEADMIN)) && "0".equals(restrictedAdmin)){
			userRole = ROLES.DELEGATEDADMIN;
		}
		if (serviceName.equals(SERVICE_DETAILS.OPM)) {
			return getPluginServiceRole(userRole);
		}
		return null;
	}
	
	/**
	 * A role missing from pluginRoleMapper, null included, resolves to PluginUser.
	 */
	public static SERVICE_ROLES getPluginServiceRole(ROLES userRole) {
		return pluginRoleMapper.getOrDefault(userRole, SERVICE_ROLES.PluginUser);
	}
	
	/**
	 * Returns null without encoding when no key is found; insertUserToken checks for this null.
	 */
	public static String encryptUserToken(String userToken, SERVICE_DETAILS serviceName) throws Exception {
		String earKey = getEARKeyForDBPoll(serviceName);
		return earKey != null ? AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), userToken) : null;
	}
	
	public static String decrypteUserToken(String userToken, SERVICE_DETAILS serviceName) throws Exception {
		String earKey = getEARKeyForDBPoll(serviceName);
		return earKey != null ? AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), userToken) : null;
	}
	
	/**
	 * Queries DBPOLL on every call, with no caching. VALUESTRING passes through
	 * DBQueryUtil.decodeToString inside the SQL; returns null when no row matches or the query
	 * fails.
	 */
	private static String getEARKeyForDBPoll(SERVICE_DETAILS serviceName) {
		String earKey = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			SERVICE_ENCRYPTION_KEYNAME earKeyName = getServiceEARKey(serviceName);
			String query = "SELECT "+ DBQueryUtil.decodeToString("VALUESTRING") + " AS EARKEY FROM DBPOLL WHERE KEYSTRING = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, earKeyName.name());
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				earKey = rs.getString("EARKEY");
			}
		} catch(Exception e) {
			AMLog.debug("UserScopeUtil :: getEARKeyForDBPoll() :: Exception occurred while getting EAR for Service Name: " + serviceName + ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return earKey;
	}
	
	/**
	 * True when SecurityUtil.isValid passes and any comma-separated part exactly matches a listed
	 * scope. For "A,B" where only B is listed, the result is true. Parts are not trimmed, so in
	 * "A, B" the second part is " B" and fails.
	 */
	public static Boolean isValidUserScope(String userScope){
		if(SecurityUtil.isValid(userScope)){
			String scopeName;
			String[] userScopeList = userScope.split(",");
			for(String stringList : userScopeList){
				scopeName = stringList;
				if(userScopeDetails.contains(scopeName)){
					return true;
				}
			}
		}
		return false;
	}
}
