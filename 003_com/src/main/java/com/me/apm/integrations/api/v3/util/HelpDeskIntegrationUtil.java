/*
 * Finds a help-desk integration other than the one being set up, removes it, and turns off the
 * matching consent settings. The products are checked in a fixed order: ServiceDesk, SDPOD,
 * ServiceNow, SDP_MSP_CLOUD. deleteCompetingHelpDeskIntegration removes only the first configured
 * product in that order that differs from the current key, and returns a DeletionResult.
 * getConfiguredHelpDeskProduct reports the first configured product in the same order. Each delete
 * helper calls that product's remove method with "true", revokes consent only when the removal
 * succeeded, and picks a success or failure message key from the outcome.
 */
package com.me.apm.integrations.api.v3.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.me.apm.privacy.consent.ConsentUtil;
import com.me.apm.privacy.pii.PIIConstants;

public final class HelpDeskIntegrationUtil {

	public static final String PRODUCT_SDP = "ServiceDesk";
	public static final String PRODUCT_SDPOD = "SDPOD";
	public static final String PRODUCT_SERVICENOW = "ServiceNow";
	public static final String PRODUCT_SDP_MSP_CLOUD = "SDP_MSP_CLOUD";

	private HelpDeskIntegrationUtil() {
	}

	/**
	 * A null or empty remoteUser falls back to the thread-local user name. At most one integration
	 * is removed per call. For example, with current=ServiceNow and both SDPOD and MSP Cloud
	 * configured, only SDPOD is deleted. A null currentProductKey matches none of the constants,
	 * so the first configured product is deleted whatever it is.
	 */
	public static DeletionResult deleteCompetingHelpDeskIntegration(String currentProductKey, String remoteUser) {
		if (remoteUser == null || remoteUser.isEmpty()) {
			remoteUser = MyThreadLocal.getUserName();
		}

		AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Checking for competing HelpDesk integrations (current=" + currentProductKey + ", user=" + remoteUser + ")");

		if (!PRODUCT_SDP.equals(currentProductKey) && SDPIntegConfig.getInstance().isSDPConfigured()) {
			return deleteSDP(remoteUser);
		}

		if (!PRODUCT_SDPOD.equals(currentProductKey) && SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
			return deleteSDPOD(remoteUser);
		}

		if (!PRODUCT_SERVICENOW.equals(currentProductKey) && ServiceNowIntegUtil.getInstance().isServiceNow()) {
			return deleteServiceNow(remoteUser);
		}

		if (!PRODUCT_SDP_MSP_CLOUD.equals(currentProductKey) && SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
			return deleteSDPMSPCloud(remoteUser);
		}

		AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | No competing HelpDesk integration found");
		// This result reports success=true with a null product key, so callers must use
		// wasDeleted() to tell this case apart from a real deletion.
		return DeletionResult.noneDeleted();
	}

	/**
	 * Returns null when nothing is configured. If several products are configured, the earliest in
	 * the check order wins, which matches the order the delete method uses.
	 */
	public static String getConfiguredHelpDeskProduct() {
		if (SDPIntegConfig.getInstance().isSDPConfigured()) {
			return PRODUCT_SDP;
		}
		if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
			return PRODUCT_SDPOD;
		}
		if (ServiceNowIntegUtil.getInstance().isServiceNow()) {
			return PRODUCT_SERVICENOW;
		}
		if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
			return PRODUCT_SDP_MSP_CLOUD;
		}
		return null;
	}

	/**
	 * Consent is revoked only after a successful removal. A failed removal leaves consent
	 * unchanged and returns a ".Failure" message key.
	 */
	private static DeletionResult deleteSDP(String remoteUser) {
		AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Removing competing SDP On-Premise integration");
		boolean success = SDPIntegConfig.removeSdpConfigurationWithTickets("true");
		if (success) {
			revokeSDPConsent(remoteUser);
		}
		return new DeletionResult(PRODUCT_SDP, success, success ? "ServiceDeskDeletion.Success" : "ServiceDeskDeletion.Failure");
	}

	private static DeletionResult deleteSDPOD(String remoteUser) {
		AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Removing competing SDP Cloud (OD) integration");
		boolean success = SDPODIntegConfig.removeSdpOdConfigurationWithTickets("true");
		if (success) {
			revokeSDPConsent(remoteUser);
		}
		return new DeletionResult(PRODUCT_SDPOD, success, success ? "SDPODDeletion.Success" : "SDPODDeletion.Failure");
	}

	private static DeletionResult deleteServiceNow(String remoteUser) {
		AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Removing competing ServiceNow integration");
		boolean success = ServiceNowIntegConfig.removeServiceNowConfigurationWithTickets("true");
		if (success) {
			revokeServiceNowConsent(remoteUser);
		}
		return new DeletionResult(PRODUCT_SERVICENOW, success, success ? "ServiceNowDeletion.Success" : "ServiceNowDeletion.Failure");
	}

	private static DeletionResult deleteSDPMSPCloud(String remoteUser) {
		AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Removing competing SDP MSP Cloud integration");
		boolean success = SDPMSPCloudIntegConfig.removeMspCloudConfigurationWithTickets("true");
		if (success) {
			// MSP Cloud shares the SDP ticket and CMDB consent modules rather than having its own.
			revokeSDPConsent(remoteUser);
		}
		return new DeletionResult(PRODUCT_SDP_MSP_CLOUD, success, success ? "SDPMSPCloudDeletion.Success" : "SDPMSPCloudDeletion.Failure");
	}

	/**
	 * Exceptions are caught and logged, so a consent error never turns a successful deletion into
	 * a failure. If the ticket consent call throws, the CMDB consent call is skipped.
	 */
	private static void revokeSDPConsent(String remoteUser) {
		try {
			ConsentUtil.setConsent(PIIConstants.ConsentModule.SDPTICKET.toString(), false, remoteUser);
			ConsentUtil.setConsent(PIIConstants.ConsentModule.SDPCMDB.toString(), false, remoteUser);
		}
		catch (Exception e) {
			AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Error revoking SDP consent: " + e.getMessage());
		}
	}

	private static void revokeServiceNowConsent(String remoteUser) {
		try {
			ConsentUtil.setConsent(PIIConstants.ConsentModule.SNOWTICKET.toString(), false, remoteUser);
		}
		catch (Exception e) {
			AMLog.logAddOnIntegration("HelpDeskIntegrationUtil | Error revoking ServiceNow consent: " + e.getMessage());
		}
	}

	/**
	 * Holds the immutable outcome of one deletion attempt: which product was removed, whether it
	 * succeeded, and the message key chosen for that outcome.
	 */
	public static class DeletionResult {
		private final String deletedProductKey;
		private final boolean success;
		private final String messageKey;

		DeletionResult(String deletedProductKey, boolean success, String messageKey) {
			this.deletedProductKey = deletedProductKey;
			this.success = success;
			this.messageKey = messageKey;
		}

		static DeletionResult noneDeleted() {
			return new DeletionResult(null, true, null);
		}

		public String getDeletedProductKey() {
			return deletedProductKey;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getMessageKey() {
			return messageKey;
		}

		/**
		 * True only when a product key was set, meaning some integration was attempted, even if
		 * the attempt failed.
		 */
		public boolean wasDeleted() {
			return deletedProductKey != null;
		}

		@Override
		public String toString() {
			return "DeletionResult{deletedProductKey='" + deletedProductKey + "', success=" + success + ", messageKey='" + messageKey + "'}";
		}
	}
}
