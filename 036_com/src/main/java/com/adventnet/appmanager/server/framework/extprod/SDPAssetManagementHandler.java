package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The SDPAssetManagementHandler is used to add and delete the assets/Assets Type and its respective Category
 * in the Service Desk Plus whenever a resource is added or deleted.
 *
 */

public class SDPAssetManagementHandler {

	private static SDPAssetManagementHandler sdpAssetMgmtHandler = null;
	private PostMethod method = null;
	private static IT360IntegUtil it360IntegUtil = null;

	/**
	 * Handles one resource event. Only EventType "Added" or "Deleted" sends anything, and an empty
	 * map does nothing. Any exception is printed and dropped. This is the only place
	 * it360IntegUtil is assigned, and the add and delete methods read it, so they depend on this
	 * having run once.
	 */
	public void handle(HashMap evtProperties) {
		AMLog.debug("SDPAssetManagementHandler Update called " + evtProperties);
		try {
			if(!evtProperties.isEmpty()) {
				it360IntegUtil = IT360IntegUtil.getInstance();
				String eventType = (String)evtProperties.get("EventType");
				String ammoName = (String)evtProperties.get("AMMObjectName");
				// Comma-separated OEM list, compared exactly against ammoType.
				ArrayList excludeTypeArr = new ArrayList(Arrays.asList(OEMUtil.getOEMString("it360.integ.assets.withSDP.excludedTypes").split(",")));
				if (eventType.equals("Added")) {
					String ammoId = (String)evtProperties.get("AMMObjectID");
					String  ammoCategory = "";
					String  ammoType = "";
					if (ammoId != null && !ammoId.equals("")) {
						// A non-numeric ID throws here and ends the whole event in the catch
						// below.
						Properties props = IT360IntegUtil.getAMMOCategoryAndType(Integer.parseInt(ammoId));
						AMLog.debug("sdpassetmgmthandler props :"+props);
						if (props != null && !props.isEmpty()) {
							ammoCategory = props.getProperty("ammoCategory", ""); 
							ammoType = props.getProperty("ammoType", "");
						}
					}
					// Category and type stay empty unless the lookup returned them, so an object
					// whose ID does not resolve is never added.
					if ((!(ammoName.equals("")) && !(ammoType.equals("")) && !(ammoCategory.equals("")))  && !excludeTypeArr.contains(ammoType)){ 
						// On the MSP admin server an asset is added only when both customer and
						// site are known. Otherwise the event is skipped.
						if (EnterpriseUtil.isIt360MSPAdminServer) {
							String custName = (String) evtProperties.get("AMMObjectCustomerName");
							String siteName = (String) evtProperties.get("AMMObjectSiteName");
							if (custName != null && siteName != null && !custName.equals("") && !siteName.equals("")) {
								// The category goes in as assetType and the type as productName.
								addAssetInSDP(ammoName, ammoCategory, ammoType, custName, siteName);
							}
						} else {
							addAssetInSDP(ammoName, ammoCategory, ammoType);
						}
					}
				} else if (eventType.equals("Deleted")) {
					if (EnterpriseUtil.isIt360MSPAdminServer) {
						String custName = (String) evtProperties.get("AMMObjectCustomerName");
						String siteName = (String) evtProperties.get("AMMObjectSiteName");
						if (!custName.equals("") && !siteName.equals("")) {
							deleteAssetInSDP(ammoName, custName, siteName);
						}
					} else {
						deleteAssetInSDP(ammoName);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds the asset to ServiceDesk Plus / IT360.
	 * 
	 * @param assetName name of the asset
	 * @param assetType type of the asset
	 * @param productName productName associated with the asset
	 */
	public void addAssetInSDP(String assetName, String assetType,
			String productName) {
		// Account and site are null here. They are posted only in the MSP edition.
		addAssetInSDP(assetName, assetType, productName, null, null);
	}

	/**
	 * Adds the asset to ServiceDesk Plus / IT360.
	 * 
	 * @param assetName
	 *            name of the asset
	 * @param assetType
	 *            type of the asset
	 * @param productName
	 *            productName associated with the asset
	 * @param accountName 
	 *            account Name of the asset
	 * @param siteName
	 *            Site Name of the asset 
	 */	
	public void addAssetInSDP(String assetName, String assetType,
			String productName, String accountName, String siteName) {
		AMLog.debug(" (addAssetInSDP) going to add the asset : " + assetName+ ", assetType : " + assetType + " ,productName : "+ productName +", accountName : " +accountName +", siteName : "+siteName);
		try {
			AMLog.debug("it360IntegUtil.sdpBaseUrl? "+it360IntegUtil.sdpBaseUrl);
			
			ArrayList allowCatArr = new ArrayList(Arrays.asList(OEMUtil.getOEMString("it360.integ.assets.withSDP.allowedCategory").split(",")));
			// Without a ServiceDesk base URL, nothing is posted.
			if (it360IntegUtil.sdpBaseUrl == null) {
				return; 
			}
			int startIndex, lastIndex;
			// Strips the 10-character prefix, e.g. "OpManager-Servers" becomes "Servers".
			if (assetType.startsWith("OpManager-")){
				assetType = assetType.substring(10, assetType.length());
			}
			// Categories outside the allowed list are dropped without logging. The check runs
			// before the rename below, so the list must hold "Servers", not "Workstation".
			if (allowCatArr.contains(assetType)){
				if (assetType.equals("Servers")){
					assetType = "Workstation";
				} 
				if (productName.equals("Node")){
					productName = "";
				}
				// Keeps the text between the first and last hyphen, e.g. "OpManager-Windows-2008"
				// becomes "Windows".
				if (productName.contains("OpManager-")){
					startIndex = productName.indexOf("-");
					lastIndex = productName.lastIndexOf("-");
					if (lastIndex > startIndex){
						productName = productName.substring(startIndex+1, lastIndex);
					}else {
						productName = productName.substring(startIndex+1);
					}
				}
				
				// Posts the type first with fixed type "Asset" and category "IT". Its outcome is
				// not checked, and SaveAsset is posted either way.
				addAssetType(assetType,"Asset","IT");
				// The shared method field was replaced by addAssetType, so a fresh request is
				// built here.
				method = new PostMethod(new StringBuffer(
						it360IntegUtil.sdpBaseUrl).append(
						"/servlets/AssetServlet").toString());

				method.addParameter("operation", "SaveAsset");
				method.addParameter("assetName", assetName);
				method.addParameter("assetType", assetType);
				method.addParameter("productName", productName);
				// This checks the MSP edition flag, while handle checks the MSP admin server flag.
				if(EnterpriseUtil.isIt360MSPEdition) {
					method.addParameter("accountName", accountName);
					method.addParameter("siteName", siteName);
				} 
				// A failed post is only logged and not retried.
				boolean isAdded = it360IntegUtil.postData(method);
				if (!isAdded) {
					AMLog.debug("Problem while adding the asset" + assetName
							+ " in Servicedesk");
				} 
			} 
		} catch (Exception ex) {
			AMLog.debug("Exception in adding asset " + assetName
					+ " in Servicedesk");
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Add the asset type to ServiceDesk Plus / IT360.
	 * 
	 * @param assetTypeName
	 *            name of the asset type
	 * @param sdpType
	 *            type of the asset
	 * @param sdpCategory
	 *            category of the asset
	 */
	public void addAssetType(String assetTypeName, String sdpType,
			String sdpCategory) {
		AMLog.debug("(addAssetInSDP) going to add the asset type : "
				+ assetTypeName);
		try {
			if (it360IntegUtil.sdpBaseUrl == null) {
				return; 
			}
			method = new PostMethod(
					new StringBuffer(it360IntegUtil.sdpBaseUrl).append(
							"/servlets/AssetServlet").toString());

			method.addParameter("operation", "SaveAssetType");
			method.addParameter("typeName", assetTypeName);
			method.addParameter("type", sdpType);
			method.addParameter("category", sdpCategory);

			boolean isAdded = it360IntegUtil.postData(method);
			if (!isAdded) {
				AMLog.debug("Problem while adding the asset type "
						+ assetTypeName + " in Servicedesk");
			} 
		} catch (Exception ex) {
			AMLog.debug("Exception in adding asset type " + assetTypeName
					+ " in Servicedesk");
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Deletes the asset in ServiceDesk Plus / IT360.
	 * 
	 * @param assetName
	 *            name of the asset
	 */
	public void deleteAssetInSDP(String assetName) {
		deleteAssetInSDP(assetName, null, null);
	}
	
	/**
	 * Deletes the asset in ServiceDesk Plus / IT360.
	 * 
	 * @param assetName
	 *            name of the asset
	 * @param accountName 
	 *            Account Name of the asset
	 * @param siteName
	 *            Site Name of the asset
	 */
	public void deleteAssetInSDP(String assetName, String accountName, String siteName) {
		AMLog.debug("(deleteAssetInSDP) going to delete the asset : " + assetName+",  accountName : " +accountName +", siteName : "+siteName);
		try {
			if (it360IntegUtil.sdpBaseUrl == null) {
				return; 
			}
			method = new PostMethod(new StringBuffer(
					it360IntegUtil.sdpBaseUrl).append(
					"/servlets/AssetServlet").toString());
			method.addParameter("operation", "DeleteAsset");
			method.addParameter("assetName", assetName);
			if(EnterpriseUtil.isIt360MSPEdition) {
				method.addParameter("accountName", accountName);
				method.addParameter("siteName", siteName);
			} 
			boolean isDeleted = it360IntegUtil.postData(method);

			if (!isDeleted) {
				AMLog.debug("Problem while deleting the asset"
						+ assetName + " in Servicedesk");
			} 
		} catch (Exception ex) {
			AMLog.debug("Exception in adding asset " + assetName
					+ " in Servicedesk");
			ex.printStackTrace();
			return;
		}
	}
	
	
}
