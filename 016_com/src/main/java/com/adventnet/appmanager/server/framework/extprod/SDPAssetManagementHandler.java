/*
 * Pushes network assets to a remote asset servlet as HTTP POSTs through IT360IntegUtil.
 * getInstance builds the singleton lazily, loads the allowed-category list once from an OEM
 * string, and refreshes the helper on every call. Adding an asset strips a prefix from the type
 * and the product name, keeps only allowed categories, registers the asset type, and then saves
 * the asset. Deleting strips the same type prefix but applies no category filter. Account and site
 * parameters are sent only in the MSP edition; the short overloads pass null for both.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;

import org.apache.commons.httpclient.methods.PostMethod;

public class SDPAssetManagementHandler {
	private static SDPAssetManagementHandler sdpAssetMgmtHandler = null;
	private PostMethod method = null;
	private static IT360IntegUtil it360IntegUtil = null;
	/**
	 * Built by a plain comma split with no trimming, so "Router, Switch" yields " Switch", which
	 * never matches "Switch".
	 */
	private static String[] allowCatArr = null ;
	
	private SDPAssetManagementHandler(){}
	
	/**
	 * The category list is loaded only when the singleton is first created. If loading fails, the
	 * list stays null and isAllowedCategory rejects every type.
	 */
	public static SDPAssetManagementHandler getInstance() throws Exception{
		if(sdpAssetMgmtHandler == null){
			sdpAssetMgmtHandler = new SDPAssetManagementHandler();
			try {
				allowCatArr = OEMUtil.getOEMString("it360.integ.nwkAssets.withSDP.allowedCategory").split(",");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		try{
			it360IntegUtil = IT360IntegUtil.getInstance();
			if(it360IntegUtil.sdpBaseUrl == null){
				throw new Exception("Problem in getting Servicedesk base url");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return sdpAssetMgmtHandler;
	}
	
	public void addAssetInSDP(String assetName, String assetType, String productName){
		addAssetInSDP(assetName, assetType, productName, null, null);
	}
	
	public void addAssetInSDP(String assetName, String assetType, String productName,String accountName, String siteName){
		AMLog.debug(" (addAssetInSDP) going to add the asset : "+assetName+", assetType : "+assetType+" ,productName : "+productName+", accountName : "+accountName+", siteName : "+siteName);
		try{
			
			if(it360IntegUtil.sdpBaseUrl != null ){
				if(assetType.startsWith("OpManager-")){
					// Removes the ten-character prefix tested just above. Example: that prefix
					// followed by "Router" becomes "Router", which is the value checked against
					// the allowed list.
					assetType = assetType.substring(10,assetType.length());
				}
				if (isAllowedCategory(assetType)){
					// Keeps the text between the first and last hyphen. Example: the prefix
					// followed by "Model-7" gives "Model"; the prefix followed by "Model" alone
					// gives "Model", because the two hyphen positions are equal.
					if (productName.contains("OpManager-")){
						int startIndex = productName.indexOf("-");
						int lastIndex = productName.lastIndexOf("-");
						if(lastIndex > startIndex)
							productName = productName.substring(startIndex+1, lastIndex);
						else
							productName = productName.substring(startIndex+1);
					}
					//First Add Asset Type then add the asset
					addAssetType(assetType, "Asset", "IT");
					method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AssetServlet").toString());
					method.addParameter("operation", "SaveAsset");
					method.addParameter("assetName", assetName);
					method.addParameter("assetType", assetType);
					method.addParameter("productName", productName);
					// EnterpriseUtil.isIt360MSPEdition is a static flag. Outside that edition, any
					// account and site passed in are ignored.
					if(EnterpriseUtil.isIt360MSPEdition){
						method.addParameter("accountName", accountName);
						method.addParameter("siteName", siteName);
					}
					boolean isAdded =  it360IntegUtil.postData(method);
					if(isAdded == false){
						AMLog.debug("Problem while adding the asset" + assetName +" in Servicedesk");
					}
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in adding asset "+assetName+" in Servicedesk");
			ex.printStackTrace();
		}

	}
	
	/**
	 * Matching is exact and case-sensitive. A null list, or a type that matches no entry, returns
	 * false.
	 */
	public boolean isAllowedCategory(String assetType){
		boolean result = false;
		try {
			if (allowCatArr != null){
				for (int i = 0; i < allowCatArr.length; i++) {
					if(allowCatArr[i].equals(assetType)){
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Posted before every asset add, whether or not the type already exists. Its outcome is only
	 * logged, and the asset post still goes ahead if this one failed.
	 */
	public void addAssetType(String assetTypeName, String sdpType, String sdpCategory){
		AMLog.debug("(addAssetInSDP) going to add the asset type : "+assetTypeName);
		try{
			if(it360IntegUtil.sdpBaseUrl != null ){
				method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AssetServlet").toString());
				method.addParameter("operation", "SaveAssetType");
				method.addParameter("typeName", assetTypeName);
				method.addParameter("type", sdpType);
				method.addParameter("category", sdpCategory);
				boolean isAdded =  it360IntegUtil.postData(method);
				if(isAdded == false){
					AMLog.debug("Problem while adding the asset type " + assetTypeName +" in Servicedesk");
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in adding asset type "+assetTypeName+" in Servicedesk");
			ex.printStackTrace();
		}

	}

	public void deleteAssetInSDP(String assetName, String assetType){
		deleteAssetInSDP(assetName, assetType, null, null);
	}
	
	/**
	 * No category check is made here, so deletes go out for any type, including types that add
	 * would have filtered out.
	 */
	public void deleteAssetInSDP(String assetName, String assetType, String accountName , String siteName){
		AMLog.debug("(addAssetInSDP) going to delete the asset : "+assetName+", assetType : "+assetType+", accountName : "+accountName+", siteName : "+siteName);
		try{
			if(it360IntegUtil.sdpBaseUrl != null ){
				if(assetType.startsWith("OpManager-")){
					assetType = assetType.substring(10,assetType.length());
				}
				method = new PostMethod(new StringBuffer(it360IntegUtil.sdpBaseUrl).append("/servlets/AssetServlet").toString());
				method.addParameter("operation", "DeleteAsset");
				method.addParameter("assetName", assetName);
				method.addParameter("assetType", assetType);
				if(EnterpriseUtil.isIt360MSPEdition){
					method.addParameter("accountName", accountName);
					method.addParameter("siteName", siteName);
				}
				boolean isDeleted =  it360IntegUtil.postData(method);
				if(isDeleted == false){
					AMLog.debug("Problem while deleting the asset" + assetName +" in Servicedesk");
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception in adding asset "+assetName+" in Servicedesk");
			ex.printStackTrace();
		}

	}

}
