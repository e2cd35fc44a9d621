package com.me.apm.microsoftazure.quotas;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The compute usage and quotas of an Azure subscription in the primary regions of its cloud
 * (Microsoft.Compute usages API), as the table "Usage and Quotas": region, quota, current value,
 * limit and percentage used. Quotas with no usage are left out.
 */
public class AzureQuotasDataCollector {

	public String getQuotaUsages(Properties props, long resourceId, String host, String azureAccountType, String subscriptionID, boolean isOAuthMode, Properties accessToken, long providerId, HashMap<String, Properties> proxyChecks, List<String> errorMessages) {
		StringBuilder out = new StringBuilder("<--table Usage and Quotas starts-->\nRegion\t|QuotaName\t|CurrentValue\t|QuotaLimit\t|UsagePercentage\n"); // No I18N
		if (CloudUtility.isDcComponentEnabled(props, "UsageAndQuotas", resourceId, "MicrosoftAzure")) { // No I18N
			for (String region : AzureResourcesUtil.getAzureQuotaRegions(azureAccountType)) {
				try {
					Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, false);
					String response = CloudUtility.getResponse(host, "G", "/subscriptions/" + subscriptionID + "/providers/Microsoft.Compute/locations/" + region + "/usages?api-version=2023-03-01", isOAuthMode, providerId, proxyChecks, null, false, apiProps); // No I18N
					if (StringUtils.isBlank(response)) {
						if (apiProps.getProperty("error") != null && !errorMessages.contains(apiProps.getProperty("error"))) {
							errorMessages.add(apiProps.getProperty("error"));
						}
						continue;
					}
					JSONArray usages = new JSONObject(response).optJSONArray("value");
					for (int i = 0; usages != null && i < usages.length(); i++) {
						JSONObject usage = usages.getJSONObject(i);
						long current = usage.optLong("currentValue"), limit = usage.optLong("limit"); // No I18N
						if (current > 0) {
							JSONObject name = usage.optJSONObject("name");
							out.append(region).append("\t|").append(name != null ? name.optString("localizedValue", name.optString("value")) : "-").append("\t|").append(current)
									.append("\t|").append(limit).append("\t|").append(limit > 0 ? Math.round(current * 10000.0 / limit) / 100.0 : -1).append("\n");
						}
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getQuotaUsages()::" + region + "::" + e.getMessage()); // No I18N
				}
			}
		}
		return out.append("<--table Usage and Quotas ends-->\n").toString(); // No I18N
	}
}
