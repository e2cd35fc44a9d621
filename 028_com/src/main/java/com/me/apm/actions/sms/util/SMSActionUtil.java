/*
 * Routes SMS actions to SMSActionDAO by delivery mode. Loading picks the reader from the stored
 * action type code. Saving, updating and the prerequisite check switch on the lower-cased mode
 * string ("gateway", "modem" or "mail") and reject any other value with UNSUPPORTED_ACTION_TYPE.
 * syncSMSActions turns each stored SMS action into an SMSActionRequestParams and replays it
 * against another server.
 */
package com.me.apm.actions.sms.util;

import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.action.util.SMSGatewayDAO;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.dao.AMActionsDAO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.sms.dao.SMSActionDAO;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;

import java.util.List;

public class SMSActionUtil {

	/**
	 * The profile is read first because its type code picks the reader: 2 goes to the email-mode
	 * reader, 20 to the gateway reader and 5 to the modem reader. Any other code keeps the empty
	 * SMSActionDTO, which still gets the profile details and any business-hour config.
	 */
	public static SMSActionDTO getActionDetails(Long actionID) throws ActionException {
		SMSActionDTO smsActionDetails = new SMSActionDTO();
		AMActionDTO actionProfileDetails;
		
		AMActionsDAO actionsDAO = new AMActionsDAO();
		
		actionProfileDetails = actionsDAO.getActionProfileDetails(actionID);

		int actionType = actionProfileDetails.getType();

		switch (actionType) {
			case 2:
				smsActionDetails = new SMSActionDAO().getSMSEmailModeActionDetails(actionID);
				break;
			case 20:
				smsActionDetails = new SMSActionDAO().getSMSGateWayActionDetails(actionID);
				break;
			case 5:
				smsActionDetails = new SMSActionDAO().getSMSModemActionDetails(actionID);
				break;
			default: break;
		}
		//set action profile related info
		smsActionDetails.setActionProfileDetails(actionProfileDetails);
		//get business hour config
		ActionBHConfig bhConfig = actionsDAO.getBusinessHourConfigForAction(actionID);
		// BH is flagged enabled only when a business-hour config is found for the action;
		// otherwise the DTO's own default stays.
		if (bhConfig != null) {
			smsActionDetails.setBHEnabled(true);
			smsActionDetails.setBusinessHourConfig(bhConfig);
		}
		return smsActionDetails;
	}

	public static void saveSMSConfig(SMSActionDTO smsAction) throws ActionException {
		// Lower-casing lets "Gateway" or "GATEWAY" match; a null mode throws NullPointerException
		// here, before any DAO call.
		String smsMode = smsAction.getMode().toLowerCase();
		switch(smsMode) {
			case "gateway":
				new SMSActionDAO().addSMSGateWayActionEntry(smsAction);
				break;
			case "modem":
				new SMSActionDAO().addSMSModemActionEntry(smsAction);
				break;
			case "mail":
				new SMSActionDAO().addSMSEmailModeActionEntry(smsAction);
				break;
			default:
				throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE.setInfo("SMS Action Mode:", smsMode));
		}
	}
	
	/**
	 * Uses the same mode dispatch and error as saveSMSConfig, but calls the update variants.
	 */
	public static void updateSMSConfig(SMSActionDTO updatedSMSAction) throws ActionException {
		String smsMode = updatedSMSAction.getMode().toLowerCase();
		switch(smsMode) {
			case "gateway":
				new SMSActionDAO().updateSMSGateWayActionEntry(updatedSMSAction);
				break;
			case "modem":
				new SMSActionDAO().updateSMSModemActionEntry(updatedSMSAction);
				break;
			case "mail":
				new SMSActionDAO().updateSMSEmailModeActionEntry(updatedSMSAction);
				break;
			default:
				throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE.setInfo("SMS Action Mode:", smsMode));
		}
	}
	
	/**
	 * Re-creates every stored SMS action on server serverID; a failing action does not stop the
	 * remaining ones. After all are tried, the first failure is rethrown as an unchecked exception.
	 */
	public static void syncSMSActions(String serverID) {
		// Keeps the first per-action failure so later actions still run; if loading the list
		// fails, that failure replaces it.
		Exception syncFailure = null;
		try {
			List<SMSActionDTO> smsActions = new SMSActionDAO().getSMSActionDetails();
			for (SMSActionDTO smsAction : smsActions) {
				try {
					// Going through the DTO constructor applies provider normalisation and the
					// useBH-only copy of the business-hour config before the request is posted to
					// the SMS notifications path on serverID.
					SMSActionRequestParams requestParams = new SMSActionRequestParams(smsAction);
					AMActionsUtil.syncCreateAction(requestParams, "/api/v3/notifications/sms", serverID);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					if (syncFailure == null) {
						syncFailure = ex;
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			syncFailure = ex;
		}
		if (syncFailure != null) {
			throw new RuntimeException("Failed to sync SMS actions to server " + serverID, syncFailure);// no i18n
		}
	}
	
	public static void checkPreRequisites(SMSActionDTO smsAction) {
		String smsMode = smsAction.getMode().toLowerCase();
		switch(smsMode) {
			case "gateway":
				// Both the global gateway flag and a provider found in SMSGatewayDAO's provider
				// list are required; contains compares the DTO's provider string as it stands,
				// with no case change.
				if(!DBUtil.getGlobalConfigValueasBoolean("smsGatewayConfigured") || !SMSGatewayDAO.getAllSMSProviders().contains(smsAction.getProvider())) {
					throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_NOT_CONFIGURED);
				}
				break;
			case "modem":
				if(!DBUtil.getGlobalConfigValueasBoolean("modemconfigured")) {
					throw new ActionException(ActionsErrorCodesImpl.SMS_MODEM_NOT_CONFIGURED);
				}
				break;
			case "mail":
				if(!DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
					throw new ActionException(ActionsErrorCodesImpl.MAIL_SERVER_NOT_CONFIGURED);
				}
				break;
			default:
				throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE.setInfo("SMS Action Mode:", smsMode));
		}
		
		// When business hours are used, the id must be non-null and resolve to a stored name;
		// getBusinessHourConfig() must itself be non-null here, or a NullPointerException follows.
		if(smsAction.isUseBH()) {
			if(smsAction.getBusinessHourConfig().getBusinessHourId() == null || DBUtil.getBusinessHourName(smsAction.getBusinessHourConfig().getBusinessHourId()) == null) {
				throw new ActionException(ActionsErrorCodesImpl.INVALID_BUSINESS_HOUR_ID);
			}
		}
		
	}
}
