/*
 * Backs the user-management API. It reads and changes user profiles, groups, domains, role
 * permissions, the account policy, API keys and session counts, handing persistence to
 * APMUserManagementDao and to other utilities. Failures surface as APMAPIException with an HTTP
 * status. Most changing methods first reject callers for whom UserUtil.isUserOperationRestricted
 * is true, then make the change, then write an audit entry after the change succeeds. Unexpected
 * exceptions are printed, logged and turned into a 500, while APMAPIExceptions raised inside some
 * methods are rethrown unchanged so their own status survives.
 */
package com.me.apm.usermanagement.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.APMMultiFactorAuthUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserSessionHandler;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.appmanager.utils.client.CommonAPIUtil;
import com.adventnet.appmanager.utils.client.UserConfigurationUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.api.v3.response.UserManagementErrorCodesImpl;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import com.me.apm.usermanagement.model.APMUser;
import com.me.apm.usermanagement.model.UserAccountPolicy;
import com.me.apm.usermanagement.model.UserDomain;
import com.me.apm.usermanagement.model.UserGroup;
import com.me.apm.usermanagement.model.UserProfile;
import com.me.apm.usermanagement.scheduler.AMUserAPIKeyExpiryScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

public class APMUserManagementService {
	
	/**
	 * Returned by getAPIKey instead of the stored key whenever the caller's role is DEMO.
	 */
	private static final String DUMMY_API_KEY_FOR_DEMO = "884ff42XXXXXXXXXXXXXXX3d6d5";

	/**
	 * Builds a new object on every call; the class has no instance fields, so any instance behaves
	 * the same.
	 */
	public static APMUserManagementService getInstance() {
		return new APMUserManagementService();
	}
	
	//User Profile methods
	public List<UserProfile> fetchUsers() throws APMAPIException {
		try {
			return APMUserManagementDao.getUserProfiles();
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: fetchUsers() :: Error while fetching user profile record due to: " +e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}
	
	/**
	 * Locks the target account for "InActive" and unlocks it for "Active". The caller must not be
	 * restricted, and a caller who is not a super admin cannot change a super admin. userProfileId
	 * must be non-null because intValue is called on it.
	 */
	public static String updateUserStatus(APMUser apmUser, Long userProfileId, String userStatus) throws APMAPIException {
		// Runs before the try block, like the two role checks, so an exception here or in those
		// checks is not converted into INTERNAL_DAO_ERROR.
		String username = DBUtil.getUserName(userProfileId.intValue());
		
		if(UserUtil.isUserOperationRestricted(apmUser.getName())) {
			throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
		} else if(!DBUtil.isSuperAdmin(apmUser.getName()) && DBUtil.isSuperAdmin(username)) {
			throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
		}

		try {
			Boolean lockStatus = false;
			String auditMessage = null;
			// Any other status string matches neither branch, so nothing is locked or audited, yet
			// the success key is still returned.
			if("InActive".equals(userStatus)) {
				// The lock counts as done only when at least one row was updated.
				int updateCount = UserSessionHandler.getInstance().lockAccount(String.valueOf(userProfileId), username, -1L);
				lockStatus = updateCount > 0;
				auditMessage = "am.webclient.user.status.lock.text";
			}else if("Active".equals(userStatus)) {
				lockStatus = UserSessionHandler.getInstance().unlockAccount(String.valueOf(userProfileId), username, true);
				auditMessage = "am.webclient.user.status.unlock.text";
			}

			// Audits only an actual lock or unlock; the success message key is returned either
			// way.
			if (lockStatus) {
				AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(243,apmUser.getUserID().longValue(),auditMessage, new String[] {username},System.currentTimeMillis());
			}
			return "am.webclient.user.status.success.text";
		}catch (Exception e){
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: updateUserStatus() :: Error while Updating user status record due to: "+e.getMessage());
			throw new APMAPIException( Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}
	
	/**
	 * Splits the comma list without trimming or parsing, so "1, 2" passes "1" and " 2" as strings,
	 * together with the caller's name. This method writes no audit entry itself.
	 */
	public static String deleteUsers(APMUser apmUser, String userProfileIds) throws APMAPIException {
		if(UserUtil.isUserOperationRestricted(apmUser.getName())) {
			throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
		}
		try {
			UserConfigurationUtil.deleteUserDetails(Arrays.asList(userProfileIds.split(",")), apmUser.getName());
			return "user.deletion.success";
		}catch (Exception e){
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: deleteUsers() :: Error while deleting user profile record due to: "+e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}

	/**
	 * Answers 409 with TOTP_NOT_ENABLED unless two-factor auth is on and its type is TOTP. It then
	 * resets TOTP secrets for the existing users among the given IDs and reports the partial
	 * results.
	 */
	public static Map<String, Object> revokeTOTPSecret(APMUser apmUser, String userProfileIds) throws APMAPIException {
		if (!APMMultiFactorAuthUtil.isTfaEnabled() || !APMMultiFactorAuthUtil.isTOTPTFAType()) {
			throw new APMAPIException(Response.Status.CONFLICT, UserManagementErrorCodesImpl.TOTP_NOT_ENABLED);
		}

		List<Long> requestedUserIds;
		try {
			// Trims and parses each ID, then drops duplicates while keeping first-seen order
			// through the LinkedHashSet, so "5, 3,5" becomes [5, 3]. Any non-numeric part makes
			// the whole request a 400.
			requestedUserIds = new ArrayList<>(new LinkedHashSet<>(
					Arrays.stream(userProfileIds.split(",")).map(String::trim).map(Long::parseLong).collect(Collectors.toList())
			));
		} catch (Exception e) {
			AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: Invalid user profile IDs: " + userProfileIds);
			throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
		}

		try {
			// Requested IDs missing from the DAO result are invalid. For example, requested [5, 3,
			// 9] with existing [5, 3] gives invalid [9].
			List<Long> userIds = APMUserManagementDao.getExistingUserIds(requestedUserIds);
			List<Long> invalidUserIds = requestedUserIds.stream()
					.filter(userId -> !userIds.contains(userId))
					.collect(Collectors.toList());

			// If no ID exists, the call fails with 400 and lists the invalid IDs. If only some
			// exist, the rest are logged and skipped, and they are reported in the response.
			if (userIds.isEmpty()) {
				AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: None of the given user profile IDs exist : " + invalidUserIds);
				throw new APMAPIException(
						Response.Status.BAD_REQUEST,
						UserManagementErrorCodesImpl.INVALID_USER_PROFILE_IDS.getErrorCode(),
						UserManagementErrorCodesImpl.INVALID_USER_PROFILE_IDS.getI18nErrorMessage(),
						invalidUserIds.stream().map(String::valueOf).collect(Collectors.joining(", "))
				);
			} else if (!invalidUserIds.isEmpty()) {
				AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: Skipping user profile IDs that do not exist : " + invalidUserIds);
			}

			// The existing TOTP configuration of every valid user is deleted before new secrets
			// are generated. If the delete fails, the method stops with a 500 and generates
			// nothing.
			if (!APMMultiFactorAuthUtil.deleteUsersTOTPConfig(userIds)) {
				AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: Could not delete the existing TOTP configuration for users : " + userIds);
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, UserManagementErrorCodesImpl.TOTP_RESET_FAILURE);
			}

			// The count of users who received a new secret. Zero gives a 500, and a partial count
			// is only logged.
			int successCount = APMMultiFactorAuthUtil.handleNewUsersTOTP(userIds).size();
			if (successCount == 0) {
				AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: Could not generate a new TOTP secret for any of the users : " + userIds);
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, UserManagementErrorCodesImpl.TOTP_RESET_FAILURE);
			} else if (successCount < userIds.size()) {
				AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: Could not generate a new TOTP secret for " + (userIds.size() - successCount) + " of the users : " + userIds);
			}

			// Always true at this point, since zero already threw. The audit names every ID in
			// userIds, resolved to user names.
			if (successCount > 0) {
				String resetUserIds = userIds.stream().map(String::valueOf).collect(Collectors.joining(","));
				new AuditUtil().addChangestoAudit(243, apmUser.getUserID().longValue(), "am.audit.UM.reset.totp", new String[] {UserUtil.getUserNameForIds(resetUserIds)}, System.currentTimeMillis());
			}

			// totalCount counts only existing users. For requested [5, 3, 9] with both existing
			// users reset, the response holds successCount 2, totalCount 2 and
			// invalidUserProfileIds [9].
			Map<String, Object> responseData = new HashMap<>();
			responseData.put("message", "am.webclient.usermgmt.tfa.revoketotp.success");
			responseData.put("successCount", successCount);
			responseData.put("totalCount", userIds.size());
			responseData.put("invalidUserProfileIds", invalidUserIds);
			return responseData;
		} catch (APMAPIException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: revokeTOTPSecret() :: Error while resetting the TOTP configuration due to: " + e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, UserManagementErrorCodesImpl.TOTP_RESET_FAILURE);
		}
	}

	//User Group methods
	public List<UserGroup> fetchUserGroups() throws APMAPIException {
		try {
			return APMUserManagementDao.getUserGroup();
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: fetchUserGroups() :: Error while fetching user group record due to: " +e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}
	
	/**
	 * Trims and parses each group ID to Long. A non-numeric part throws NumberFormatException,
	 * which the catch below turns into a 500 with INTERNAL_DAO_ERROR.
	 */
	public static String deleteUserGroups(APMUser apmUser, String userGroupIds) throws APMAPIException {
		if(UserUtil.isUserOperationRestricted(apmUser.getName())) {
			throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
		}
		try {
			Boolean deleteStatus = APMUserManagementDao.deleteUserGroupDetails(Arrays.asList(userGroupIds.split(",")).stream().map(String::trim).map(Long::parseLong).collect(Collectors.toList()));
			// Audits only when the DAO reports true. The group names are resolved from the raw ID
			// string after the delete call.
			if(deleteStatus) {
				AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(243,apmUser.getUserID().longValue(),"am.audit.UM.delete.user.group", new String[] {UserUtil.getUserGroupNameForIds(userGroupIds)},System.currentTimeMillis());
			}
			return "am.webclient.useradministration.usergroup.delete.success";
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: deleteUserGroups() :: Error while deleting user Group record due to: "+e.getMessage());
			throw new APMAPIException( Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}
	

	//User Domain methods
	public List<UserDomain> fetchUserDomains() throws APMAPIException {
		try {
			return APMUserManagementDao.getUserDomain();
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: fetchUserDomains() :: Error while fetching user domains record due to: " +e.getMessage());
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}
	
	/**
	 * Parses the IDs the same way as deleteUserGroups, additionally passes the caller's name to
	 * the DAO, and audits the domain names only on a true result.
	 */
	public static String deleteUserDomains(APMUser apmUser, String userDomainIds) throws APMAPIException {
		if(UserUtil.isUserOperationRestricted(apmUser.getName())) {
			throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
		}
		try {
			Boolean deleteStatus = APMUserManagementDao.deleteDomainDetails(Arrays.asList(userDomainIds.split(",")).stream().map(String::trim).map(Long::parseLong).collect(Collectors.toList()),apmUser.getName());
			if(deleteStatus) {
				AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(243,apmUser.getUserID().longValue(),"am.audit.UM.delete.domain", new String[] {UserUtil.getDomainNameForIds(userDomainIds)},System.currentTimeMillis());
			}
			return "am.webclient.useradministration.domain.delete.success";
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APMUserManagementService :: deleteUserDomains() :: Error while deleting user domain record due to: "+e.getMessage());
			throw new APMAPIException( Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
		}
	}
	

	//User Permission Methods
		public Map<String, Boolean> fetchPermissionDetails(String role) throws APMAPIException {
			try {
				switch (role) {
				  case "ADMIN": return APMUserManagementDao.getAdministratorRolePermissions();

				  case "DELEGATEDADMIN": return APMUserManagementDao.getDelegatedAdminRolePermissions();

				  case "OPERATOR": return APMUserManagementDao.getOperatorRolePermissions();

				  case "USERS": return APMUserManagementDao.getUserRolePermissions();

				  default: throw new APMAPIException( Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
				}
			} catch (APMAPIException e) {
				throw e;
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("APMUserManagementService :: fetchUserPermission() :: Error while fetching user Permission for "+role+" role, due to: " +e.getMessage());
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
			}
		}
		
		/**
		 * Accepts the same four roles as fetchPermissionDetails and writes the config map for the
		 * chosen role, then audits with the role name. An unknown role gives a 400 and writes
		 * nothing.
		 */
		public static String updatePermissionDetails(APMUser apmUser, String role, Map<String, String> config) throws APMAPIException {
			if(UserUtil.isUserOperationRestricted(apmUser.getName())) {
				throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
			}
			try {
				switch (role) {
				  case "ADMIN": case "DELEGATEDADMIN": case "OPERATOR": case "USERS":
					  APMUserManagementDao.updatePermissionDetails(role, config);
					  AuditUtil auditUtil = new AuditUtil();
					  auditUtil.addChangestoAudit(243,apmUser.getUserID().longValue(),"am.audit.UM.permission", new String[] {role},System.currentTimeMillis());
					  break;
					
				  default:throw new APMAPIException( Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_USER_ROLE);
				}
				// Reached only through the break in the four known-role case, because the default
				// branch throws.
				return "am.webclient.usermanagement.permission.update.success";
			} catch (APMAPIException e) {
				throw e;
			} catch (Exception e) {
				// Logs the full config map with the exception before answering 500.
				AMLog.debug("APMUserManagementService :: updateUserPermission() :: Exception occurred while updating global config values. config: "+ config.toString()+" Exception: "+e.getMessage(), e);
				throw new APMAPIException( Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);

			}
		}
		
		
		//User Account Policy Methods
		public UserAccountPolicy fetchUserAccountPolicy() throws APMAPIException {
			try {
				return APMUserManagementDao.getUserAccountPolicyDetails();
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("APMUserManagementService :: fetchUserAccountPolicy() :: Error while fetching user Account policy record due to: " +e.getMessage());
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
			}
		}

		/**
		 * Saves the whole policy first, then adjusts the API key expiry scheduler, then audits
		 * without message arguments.
		 */
		public String updateUserAccountPolicy(UserAccountPolicy userAccountPolicy, APMUser apmUser) throws APMAPIException {
			try {
				APMUserManagementDao.updateUserAccountPolicyDetails(userAccountPolicy);
				// The scheduler is touched only when SecurityUtil accepts the expiry value;
				// otherwise it stays in its current state.
				if(SecurityUtil.isValid(userAccountPolicy.getApiKeyExpiry())) {
					AMUserAPIKeyExpiryScheduler.handleSchedulerState(userAccountPolicy.getApiKeyExpiry());
				}
				AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(243,apmUser.getUserID().longValue(),"am.audit.UM.accountpolicy", null,System.currentTimeMillis());

				return "am.webclient.usermanagement.accountpolicy.update.success";
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("APMUserManagementService :: updateUserAccountPolicy() :: Error while updating user Account policy record due to: " +e.getMessage());
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
			}
		}
		
		//User info api
		public APMUser getUserInfo(String apikey) throws APMAPIException {
			try {
				return APMUserManagementDao.getUserInfoForAPIKey(apikey);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("APMUserManagementService :: getUserInfo() :: Error while fetching user Account details record due to: " +e.getMessage());
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
			}
		}

		/**
		 * For the DEMO role, returns the constant without touching the database. Otherwise it
		 * returns the DAO map, whose "apiKey" entry regenerateAPIKey also reads.
		 */
		public Map<String, String> getAPIKey(APMUser apmUser) throws APMAPIException {
			try {
				if("DEMO".equals(apmUser.getRole())) {
					Map<String,String> apiKeyObj = new HashMap<>();
					apiKeyObj.put("apiKey", DUMMY_API_KEY_FOR_DEMO);
					return apiKeyObj;
				}
				return APMUserManagementDao.getAPIKeyForUser(apmUser.getUserID());
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.debug("APMUserManagementService :: getAPIKey() :: Error while fetching API Key for user: "+apmUser.getName(), exp);
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
			}
		}

		/**
		 * When the DEMOUSER system property equals "true" in any letter case, only super admins
		 * may regenerate; everyone else gets a 401. The order is: read the old key, remove the
		 * user details cached for it, insert a new key, record the generation time, then audit.
		 */
		public Map<String, String> regenerateAPIKey(APMUser apmUser, String reason) throws APMAPIException {
			Map<String,String> apiKeyObj = new HashMap<>();
			try {
				if ("true".equalsIgnoreCase(System.getProperty("DEMOUSER")) && !DBUtil.isSuperAdmin(apmUser.getName())) {
					AMLog.debug("APMUserManagementService :: regenerateAPIKey() :: Operation restricted for demo setup");
					throw new APMAPIException(Response.Status.UNAUTHORIZED, APMAPIErrorCodesImpl.USER_UNAUTHORIZED);
				}
				// The old key has to be read before the insert so that its entry can be removed
				// through CommonAPIUtil.
				String oldAPIKey = (String)APMUserManagementDao.getAPIKeyForUser(apmUser.getUserID()).get("apiKey");
				CommonAPIUtil.removeUserDetails(oldAPIKey);
				String newAPIKey = DataCollectionDBUtil.insertAPIKey(apmUser.getName(), true);
				apiKeyObj.put("apiKey", newAPIKey);
				APMUserManagementDao.updateLastAPIKeyGeneration(apmUser.getUserID());
				if (SecurityUtil.isValid(reason)) {
					// A reason longer than 100 characters is cut to its first 100; for example, 150
					// characters become 100 and exactly 100 are kept. A null or invalid reason goes
					// to the audit unchanged.
					reason = reason.length() > 100 ? reason.substring(0, 100) : reason;
				}
				AuditUtil auditUtil = new AuditUtil();
				// The audit arguments are the user name twice, then the reason, which may be
				// truncated or null.
				auditUtil.addChangestoAudit(105, apmUser.getUserID().longValue(),"am.audit.regenerate.apikey", new String[] { apmUser.getName() ,apmUser.getName(), reason}, System.currentTimeMillis());
				return apiKeyObj;
			} catch (APMAPIException apmexp) {
				apmexp.printStackTrace();
				throw apmexp;
			} catch (Exception exp) {
				exp.printStackTrace();
				AMLog.debug("APMUserManagementService :: regenerateAPIKey() :: Error while regenerating API Key for user: "+apmUser.getName(), exp);
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
			}
		}

		/**
		 * Treats the ADMIN and ENTERPRISEADMIN roles as admin and passes that flag with the user
		 * name to the DAO. A failure is logged without a stack trace and answered with a 500 and
		 * INTERNAL_SERVER_ERROR.
		 */
		public Map<String, Object> getActiveSessionCount(APMUser apmUser) throws APMAPIException {
			try {
				String userName = apmUser.getName();
				boolean isAdmin = "ADMIN".equals(apmUser.getRole()) || "ENTERPRISEADMIN".equals(apmUser.getRole());
				return APMUserManagementDao.getActiveSessionCount(userName, isAdmin);
			} catch (Exception e) {
				AMLog.debug("APMUserManagementService :: getActiveSessionCount() :: Error while fetching active session count for user: "
						+ apmUser.getName() + " :: " + e.getMessage());
				throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
			}
		}

}
