/*
 * Builds the billing part of an Azure monitor's poll output as text: one TotalExpenditure line,
 * then a table of cost per service between start and end markers. The constructor fixes the
 * subscription, host, credentials, provider and proxy settings. setRetryEnabled must be called
 * before fetchAzureBillingStatistics for the retry flag to reach the request. The fetch posts one
 * cost query, finds the cost and service columns by name, and sums the rows. A blank response with
 * 401/403 sets error properties on props; another API error is added to errorMessages; an
 * exception is only logged.
 */
package com.me.apm.microsoftazure.billing;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The month-to-date cost of an Azure subscription, by service (Cost Management query API): the
 * table "Month-to-Date Spend by Service" and the total. A refusal (401/403) is reported through
 * BillingMonitorErrors and BillingMonitorErrorCode of the monitor's properties.
 */
public class AzureBillingDataCollector {

	private final long resourceId;
	private final String subscriptionID;
	private final String host;
	private final boolean isOAuthMode;
	private final Properties accessToken;
	private final long providerId;
	private final HashMap<String, Properties> proxyChecks;
	/**
	 * Not final: it is false until setRetryEnabled is called, and it is copied into the request
	 * properties on each fetch.
	 */
	private boolean retryEnabled;

	public AzureBillingDataCollector(long resourceId, String subscriptionID, String host, boolean isOAuthMode, Properties accessToken, long providerId, HashMap<String, Properties> proxyChecks) {
		this.resourceId = resourceId;
		this.subscriptionID = subscriptionID;
		this.host = host;
		this.isOAuthMode = isOAuthMode;
		this.accessToken = accessToken;
		this.providerId = providerId;
		this.proxyChecks = proxyChecks;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	public StringBuilder fetchAzureBillingStatistics(Properties props, List<String> errorMessages) {
		StringBuilder out = new StringBuilder();
		StringBuilder table = new StringBuilder("<--table Month-to-Date Spend by Service starts-->\nAzureService\t|MTDCostByService\n"); // No I18N
		// -1 marks "no data". It is written out unchanged when the call throws, the response is
		// blank, or no rows are read, which keeps it distinct from a real cost of 0.
		double total = -1;
		try {
			// After a blank response, the errorCode and error entries of apiProps are read to tell
			// why the call failed.
			Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, false);
			apiProps.put("urlRetry", retryEnabled);
			JSONObject query = new JSONObject("{\"type\":\"ActualCost\",\"timeframe\":\"MonthToDate\",\"dataset\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"ServiceName\"}]}}"); // No I18N
			String response = CloudUtility.getResponse(host, "P", "/subscriptions/" + subscriptionID + "/providers/Microsoft.CostManagement/query?api-version=2021-10-01", isOAuthMode, providerId, proxyChecks, query, false, apiProps); // No I18N
			if (StringUtils.isNotBlank(response)) {
				JSONObject properties = new JSONObject(response).optJSONObject("properties");
				JSONArray columns = properties != null ? properties.optJSONArray("columns") : null;
				JSONArray rows = properties != null ? properties.optJSONArray("rows") : null;
				// Column order is not assumed. The last column named Cost or ServiceName, in any
				// case, wins, and -1 means the column is missing.
				int costIndex = -1, serviceIndex = -1;
				for (int i = 0; columns != null && i < columns.length(); i++) {
					String name = columns.getJSONObject(i).optString("name");
					costIndex = "Cost".equalsIgnoreCase(name) ? i : costIndex; // No I18N
					serviceIndex = "ServiceName".equalsIgnoreCase(name) ? i : serviceIndex; // No I18N
				}
				// If either column is missing, no row is read and the total stays -1.
				for (int r = 0; rows != null && costIndex >= 0 && serviceIndex >= 0 && r < rows.length(); r++) {
					JSONArray row = rows.getJSONArray(r);
					double cost = row.optDouble(costIndex, 0);
					// The first row turns -1 into 0 before adding; for example, costs of 12.5 and
					// 7.5 give a total of 20.0.
					total = (total < 0 ? 0 : total) + cost;
					table.append(row.optString(serviceIndex)).append("\t|").append(cost).append("\n");
				}
			} else if ("401".equals(apiProps.getProperty("errorCode")) || "403".equals(apiProps.getProperty("errorCode"))) {
				props.setProperty("BillingMonitorErrors", FormatUtil.getString("am.webclient.azure.billing.api.access")); // No I18N
				props.setProperty("BillingMonitorErrorCode", "5"); // No I18N
			} else if (apiProps.getProperty("error") != null) {
				errorMessages.add(apiProps.getProperty("error"));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::fetchAzureBillingStatistics()::" + e.getMessage()); // No I18N
		}
		out.append("TotalExpenditure=").append(total).append("\n"); // No I18N
		return out.append(table).append("<--table Month-to-Date Spend by Service ends-->\n"); // No I18N
	}
}
