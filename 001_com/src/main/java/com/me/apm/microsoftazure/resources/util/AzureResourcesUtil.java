/*
 * Static helpers for Azure monitoring with no shared state. They parse command-line output into
 * tenant, client and subscription IDs, and they build an authenticated Azure client from those
 * values. They also pull the metrics resource ID out of a VM diagnostics extension's settings,
 * open the Azure Table that holds diagnostics counters, and print hashtables as key=value text.
 * For a non-Windows VM, createTableAuthObject calls getCurrentTableName to choose the table, and
 * getUnicodeEncodedValue turns a resource ID into the escaped partition-key form that
 * AzureVMPerfMetricsUtil queries with. Failures are printed and become empty, null or partial
 * results instead of exceptions.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.microsoft.azure.AzureEnvironment;
import com.microsoft.azure.credentials.ApplicationTokenCredentials;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.CloudTableClient;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * The class has no fields, so every instance from getAzureResourcesUtil behaves the same; only
 * getStorageResourceID needs one.
 */
public class AzureResourcesUtil {
	/**
	 * 
	 * @return an instance of this class
	 */
	public static AzureResourcesUtil getAzureResourcesUtil() {
		return new AzureResourcesUtil();
	}

	/**
	 * Scans the output line by line for either of two layouts: one "Key": value per line, or a
	 * table whose header line holds TenantId, SubscriptionName and Environment together. A null
	 * output is caught and gives an empty map.
	 */
	public static HashMap<String, String> getAzureSubscriptionDetails(String output, String subscriptionID,
			String azureOrgUseremail) {
		HashMap<String, String> azureDetails = new HashMap<String, String>();
		try {			
			// Splitting on an optional carriage return accepts both Windows and Unix line endings.
			String[] outputArray = output.split("\\r?\\n");
			Boolean clientIDFound = false;
			Boolean tenantIDFound = false;
			Boolean subIDfound = false;
			boolean newVersionFormat = false;
			for (String line : outputArray) {
				// The check runs before each line is parsed, so a match on the final line still
				// reaches the return at the end with the same map.
				if (tenantIDFound && clientIDFound && subIDfound) {
					return azureDetails;
				}
				// Example to be parsed:
				// "SubscriptionId": "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
				if (!newVersionFormat && !subIDfound && line.toLowerCase().indexOf("subscriptionid") != -1) {
					// Keeps everything after the first colon, trimmed, so "SubscriptionId": "abc",
					// is stored as "abc", with its quotes and comma.
					String subID = line.substring(line.indexOf(":") + 1, line.length()).trim();
					azureDetails.put("SubscriptionID", subID);
					subIDfound = true;
				}

				// Example to be parsed:
				// "TenantId": "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
				if (!newVersionFormat && !tenantIDFound && line.toLowerCase().indexOf("tenantid") != -1) {

					//check if the tenant ID line has subscription name also, to check for new version format
					if (line.toLowerCase().indexOf("subscriptionname") != -1 && line.toLowerCase().indexOf("environment") != -1){
						// A header line switches to the table layout: from then on the
						// key-per-line subscription and tenant parsing is skipped, and the tenant
						// ID comes from the user's row.
						newVersionFormat = true;
					}

					else{
						String tenantID = line.substring(line.indexOf(":") + 1, line.length()).trim();
						azureDetails.put("TenantID", tenantID);
						tenantIDFound = true;
					}
				}
				
				
				// Example to be parsed:
				// "ApplicationId": "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
				if (!clientIDFound && line.toLowerCase().indexOf("applicationid") != -1) {
					// ApplicationId is read in both layouts, using the same after-the-colon rule.
					String clientID = line.substring(line.indexOf(":") + 1, line.length()).trim();
					azureDetails.put("ClientID", clientID);
					clientIDFound = true;
				}

				// In the table layout, the row is the one containing the e-mail, compared
				// case-insensitively; a null e-mail throws here and is caught by the outer
				// handler.
				if (newVersionFormat && line.toLowerCase().indexOf(azureOrgUseremail.toLowerCase()) != -1) {
					String[] inLinevalues = line.split("\\s+");
					
					// The first whitespace-separated token that UUID.fromString accepts becomes
					// the TenantID; tokens that fail are skipped.
					for(String inLine : inLinevalues){
						String tenantID = "";
						try{
							UUID uuid = UUID.fromString(inLine);

							tenantID = uuid.toString();

						}
						catch (IllegalArgumentException ie)	{
							ie.printStackTrace();
							continue;
						}catch (Exception e){
							e.printStackTrace();
						}
						azureDetails.put("TenantID", tenantID);
						// In this layout the subscription ID is the caller's value, not one read
						// from the output.
						azureDetails.put("SubscriptionID",subscriptionID);
						tenantIDFound = true;
						subIDfound = true;
						break;
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return azureDetails;
	}

	/*
	 * This method uses authentication properties to authenticate and returns Azure Object
	 */
	public static Azure getAzureAuthenticationObject(Properties props) {
		// TenantID, ClientID and AppKey must all be present, otherwise null is returned without
		// any call to Azure.
		if (props.getProperty("TenantID")!=null && props.getProperty("ClientID")!=null && props.getProperty("AppKey")!=null) {
			Azure azureObj = null;
			try {
				ApplicationTokenCredentials credentials = new ApplicationTokenCredentials(props.getProperty("ClientID"),
						props.getProperty("TenantID"), props.getProperty("AppKey"), AzureEnvironment.AZURE);
				azureObj = Azure.authenticate(credentials).withSubscription(props.getProperty("SubscriptionID"));

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AzureAuthentication :: getAzureAuthenticationObject :: Exception Occurred for RESOURCEID :: " + props.getProperty("resourceid") + " :: SUBSCRIPTIONID :: "+props.getProperty("SubscriptionID")+" :: "+e.getMessage());
			}
			// Null when authentication or subscription selection threw.
			return azureObj;
		}
		return null;
	}


	/**
	 * Walks the diagnostics public settings down to Metrics.resourceId. Returns "" if a level is
	 * missing or of the wrong type (the exception is caught), and null if only the final
	 * resourceId key is absent.
	 */
	public String getStorageResourceID(VirtualMachine vmtest, Map<String, Object> publicSettings) {
		String storageResID = "";
		try {
			if ("Windows".equals(vmtest.osType().toString())) {
				Map<String, Object> diagnosticCfgSettings = (Map<String, Object>) (((Map<String, Object>) publicSettings.get("WadCfg")).get("DiagnosticMonitorConfiguration"));
				storageResID = (String) (((Map<String, Object>) diagnosticCfgSettings.get("Metrics")).get("resourceId"));
			} else {
				// Non-Windows settings use ladCfg and lower-case key names.
				Map<String, Object> diagnosticCfgSettings = (Map<String, Object>) (((Map<String, Object>) publicSettings.get("ladCfg")).get("diagnosticMonitorConfiguration"));
				storageResID = (String) (((Map<String, Object>) diagnosticCfgSettings.get("metrics")).get("resourceId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storageResID;
	}
	
	/*
	 * This method uses storage account credentials and returns table for performance metrics
	 */
	public static CloudTable createTableAuthObject(String accName, String accKey, String tableName, boolean isWindows, String monitorResId) {
		CloudTable cloudTable = null;
		// Define the connection-string with your values
		final String storageConnectionString = "DefaultEndpointsProtocol=https;" + "AccountName=" + accName + ";"
				+ "AccountKey=" + accKey;
		CloudStorageAccount storageAccount = null;
		String currentTableName = null;
		try {
			// A parse failure leaves storageAccount null, and the method then returns null.
			storageAccount = CloudStorageAccount.parse(storageConnectionString);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (storageAccount == null) {
			return cloudTable;
		}
		CloudTableClient tableClient = storageAccount.createCloudTableClient();
		// Windows VMs use the caller's table name; others look up the newest metrics table, which
		// may be null.
		currentTableName = isWindows ? tableName : getCurrentTableName(tableClient, monitorResId);
		try {
			if (currentTableName != null) {
				cloudTable = tableClient.getTableReference(currentTableName);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (StorageException e) {
			e.printStackTrace();
		}
		return cloudTable;
	}

	
	/**
	 * Lists the tables with the fixed prefix and returns the greatest name, or null when there are
	 * none or listing fails.
	 */
	public static String getCurrentTableName(CloudTableClient tableClient, String monitorResId) {
		String currentTableName = null;
		List<String> listOfWADTables = null;
		try {
			String tablePrefix = "WADMetricsPT1MP10DV2S";
			Iterable<String> iterable = tableClient.listTables(tablePrefix);
			if (iterable != null) {
				listOfWADTables = new ArrayList<String>();
				Iterator<String> itr = iterable.iterator();
				while (itr.hasNext()) {
					listOfWADTables.add(itr.next());
				}
				if (!listOfWADTables.isEmpty()) {
					// The order is by string, not by number: for prefix+"2" and prefix+"10",
					// prefix+"2" is picked because '2' sorts after '1'.
					Collections.sort(listOfWADTables, Collections.reverseOrder());
					currentTableName = listOfWADTables.get(0);

					AMLog.info("AzureVMPerfMetricsUtil.createTableAuthObjects(): Resource ID=" + monitorResId
							+ "::currentTableName = " + currentTableName);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureVMPerfMetricsUtil.createTableAuthObjects(): Resource ID=" + monitorResId
					+ "::Exeption occurred while retrieving current Table=" + currentTableName + "::Exp="
					+ e.getMessage());
		}
		return currentTableName;
	}

	public static void deleteOldWADTables(CloudTableClient tableClient, List<String> tableList) {
	}

	/**
	 * Escapes four characters as :00XX, so "/a-b_c.d" becomes ":002Fa:002Db:005Fc:002Ed". The
	 * escapes contain none of those four characters, so the order of the replacements cannot
	 * double-encode.
	 */
	public static String getUnicodeEncodedValue(String partKey){
		partKey = partKey.replaceAll("/",":002F");
		partKey = partKey.replaceAll("-",":002D");
		partKey = partKey.replaceAll("_",":005F");
		partKey = partKey.replaceAll("\\.",":002E");
		return partKey;
	}

	// This method returns conf string from hash table
		public static StringBuilder getConfFormattedOutput(Hashtable data) {
			// Lines come out in Hashtable key order, which is not sorted. A null table throws
			// here, unlike hashToString.
			StringBuilder toreturn = new StringBuilder();
			Set<String> keys = data.keySet();
			for (String key : keys) {
				toreturn.append(key + "=" + data.get(key) + "\n");
			}
			return toreturn;
		}

		/**
		 * Writes one key=value line per entry. A null table gives an empty buffer, and an error
		 * partway through returns the lines written so far.
		 */
		public static StringBuffer hashToString(Hashtable metrics) {
			StringBuffer output = new StringBuffer();
			try {
				if (metrics != null) {
					Set<String> confKeys = metrics.keySet();
					for (String key : confKeys) {
						output.append(key);
						output.append("=");
						output.append(metrics.get(key));
						output.append("\n");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}
}
