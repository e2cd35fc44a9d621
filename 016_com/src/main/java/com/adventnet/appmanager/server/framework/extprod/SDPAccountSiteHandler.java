/*
 * Sends account and site add/delete requests to a remote server as HTTP POSTs, built with Commons
 * HttpClient's PostMethod and sent through IT360IntegUtil.postData to its sdpBaseUrl. getInstance
 * creates the singleton lazily and refreshes the static helper reference on every call, so it must
 * run before any other method. Each operation builds a new PostMethod into the shared method
 * field. It then posts an "operation" parameter to /servlets/AccountServlet or
 * /servlets/SiteServlet. Failures are logged, never thrown.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;

import org.apache.commons.httpclient.methods.PostMethod;

public class SDPAccountSiteHandler {
	private static SDPAccountSiteHandler sdpAccSiteHandler = null;
	/**
	 * Overwritten by every operation, so it holds only the most recent request.
	 */
	private PostMethod method = null;
	private static IT360IntegUtil it360IntegUtil = null;
	
	private SDPAccountSiteHandler(){}
	
	/**
	 * A null base URL throws inside the try and is only printed, so the instance is still returned
	 * and later calls skip posting. If IT360IntegUtil.getInstance throws, the helper keeps its
	 * previous value, which is null before any successful call.
	 */
	public static SDPAccountSiteHandler getInstance() throws Exception{
		if(sdpAccSiteHandler == null){
			sdpAccSiteHandler = new SDPAccountSiteHandler();
		}
		try{
			it360IntegUtil = IT360IntegUtil.getInstance();
			if(it360IntegUtil.sdpBaseUrl == null){
				throw new Exception("Problem in getting Servicedesk base url");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return sdpAccSiteHandler;
	}
	
	/**
	 * The caller gets no result; a false from postData is only logged. A null helper throws a
	 * NullPointerException here, which the catch logs.
	 */
	public void addAccountInServicedesk(String customerName, String contactEmailId){
		try{
			if(it360IntegUtil.sdpBaseUrl != null ){
				method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AccountServlet").toString());
				method.addParameter("operation", "AddAccount");
				method.addParameter("accountName", customerName);
				method.addParameter("loginUrl", "HomePage.do");
				method.addParameter("supportEmail", contactEmailId);
				boolean isAdded =  it360IntegUtil.postData(method);
				if(isAdded == false){
					AMLog.debug("Problem while adding the account" + customerName +"in Servicedesk");
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in adding account "+customerName+" in Servicedesk");
			ex.printStackTrace();
		}

	}

	/**
	 * @return false when Servicedesk did not delete the account or the request failed; true when
	 *         it was deleted or there is no Servicedesk (base url) to delete it from.
	 */
	public boolean deleteAccountInServicedesk(String customerName){
		try{
			// Unlike the other three methods, this checks the helper for null, so a missing helper
			// falls through to return true without posting.
			if(it360IntegUtil != null && it360IntegUtil.sdpBaseUrl != null ){
				method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AccountServlet").toString());
				method.addParameter("operation", "DeleteAccount");
				method.addParameter("accountName", customerName);
				boolean isDeleted =  it360IntegUtil.postData(method);
				if(isDeleted == false){
					AMLog.debug("Problem while deleting the account" + customerName +"in Servicedesk");
				}
				return isDeleted;
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in deleting the account "+customerName+" in Servicedesk");
			ex.printStackTrace();
			return false;
		}
		return true;
	}	

	/**
	 * Sends accountName together with siteName so the remote side can place the site under that
	 * account. The outcome is only logged.
	 */
	public void addSiteInServicedesk(String customerName, String siteName){
		try{
			if(it360IntegUtil.sdpBaseUrl != null ){
				method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/SiteServlet").toString());
				method.addParameter("operation", "AddSite");
				method.addParameter("accountName", customerName);
				method.addParameter("siteName", siteName);
				boolean isAdded =  it360IntegUtil.postData(method);
				if(isAdded == false){
					AMLog.debug("Problem while adding the account - site:" + customerName+ " - "+siteName +" in Servicedesk");
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in adding account "+customerName+" - "+siteName+" in Servicedesk");
			ex.printStackTrace();
		}

	}	

	/**
	 * Uses the same servlet and parameters as addSiteInServicedesk with operation DeleteSite. A
	 * failure is logged but not returned.
	 */
	public void deleteSiteInServicedesk(String customerName, String siteName){
		try{
			if(it360IntegUtil.sdpBaseUrl != null ){
				method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/SiteServlet").toString());
				method.addParameter("operation", "DeleteSite");
				method.addParameter("accountName", customerName);
				method.addParameter("siteName", siteName);
				boolean isDeleted =  it360IntegUtil.postData(method);
				if(isDeleted == false){
					AMLog.debug("Problem while deleting the account - site:" + customerName +" - "+siteName+" in Servicedesk");
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in deleting the account "+customerName+" in Servicedesk");
			ex.printStackTrace();
		}

	}	
	
	
}
