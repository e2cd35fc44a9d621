package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Properties;

/**
 * STS GetCallerIdentity: the call that checks an AWS account's keys and gives its account id.
 */
public class STSGetCallerIdentityConstants extends AmazonAPIConstants {

	public STSGetCallerIdentityConstants() {
		this.serviceName = "sts"; // No I18N
		this.getAPIURI = "/"; // No I18N
		this.useGlobalRegion = true;
		this.queryParameters.put("Action", "GetCallerIdentity"); // No I18N
		this.queryParameters.put("Version", "2011-06-15"); // No I18N
	}

	public APIRequests getAPIRequestObject() {
		return new APIRequests(serviceName, "POST", getGetApiUri(), null, getQueryParameters(), getGetApiUri()); // No I18N
	}

	/** The Account of the answer, or null. */
	public static String getAccountIDFromResponse(Properties apiResponse) {
		return AWSUtil.getValueForXMLPath(apiResponse.getProperty("response"), "Account"); // No I18N
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties monitorInfo) {
		return AWSUtil.getDefaultRegion(monitorInfo);
	}
}
