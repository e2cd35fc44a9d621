/*
 * Collects Exchange Online monitoring data for a Microsoft 365 tenant and returns it as
 * newline-separated key=value text with table blocks. callMain checks authentication first. It
 * then appends Graph service health, endpoint response times and, when a mailbox component is
 * enabled, mailbox tables. Those tables come either from a PowerShell script or from the Graph
 * mailbox usage CSV report that getMailBoxUsageDetails parses. Errors from these steps gather in
 * the shared errorMsg joiner, and a flag decides whether they end as a monitor error or a lighter
 * status before the closing script_availability line. discover and CheckAuthentication only run
 * the tenant authentication check.
 */
package com.me.apm.office365.exchangeonline.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public class ExchangeOnlineDataCollector implements CustomDCInf, DiscoveryInterface {
	Office365Util o365Util = null;
	StringJoiner errorMsg = new StringJoiner("<br>");
	public ExchangeOnlineDataCollector() {
		o365Util = Office365Util.getInstance();
	}

	@Override
	public Properties discover(Properties props) {
		// Discovery adds nothing beyond the authentication check, so the Properties returned by
		// authCheck go back unchanged.
		Properties toreturn = this.CheckAuthentication(props);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		return o365Util.authCheck(props,"ExchangeOnline");
	}

	@Override
	public String callMain(Properties props) {
		StringBuilder output = new StringBuilder();
		String resId = props.getProperty("resourceid");
		String scriptAvailability = "0";
		// Parsed before the try, so a missing or non-numeric Timeout escapes callMain as a
		// NumberFormatException.
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		boolean affectMonitorError = false;
		// Boolean.valueOf ignores case, so "true" or "TRUE" enables PowerShell, and the default
		// "False" leaves the Graph report path.
		boolean usePowerShell = Boolean.valueOf(props.getProperty("IsPowerShellEnabled","False"));

		// Copies the tenant credentials under the generic keys read by authCheck and the
		// PowerShell helper that receive props. Properties rejects null values, so an absent
		// tenant, user or password throws here, outside the try.
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);
		List<String> accessDeniedList = new ArrayList<String>();
		try {
			Properties checkAuth = o365Util.authCheck(props, "ExchangeOnline");
			// The result is compared with the localized "passed" text, not a fixed literal, so
			// both sides must come from the same FormatUtil lookup.
			if (FormatUtil.getString("passed").equals(checkAuth.getProperty("authentication"))) {
				boolean collectMailboxData = CloudUtility.isDcComponentEnabled(props,"EXOTOPMAILBOXESBYSIZE",Long.parseLong(resId),"ExchangeOnline");
				boolean collectInactiveUsersData = CloudUtility.isDcComponentEnabled(props,"EXOINACTIVEMAILBOXUSERS",Long.parseLong(resId),"ExchangeOnline");
				Properties apiProps = new Properties();
				HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
				// Proxy settings are keyed by host and shared by the service health call and the
				// mailbox report call, which both target graph.microsoft.com.
				proxyChecks.put("graph.microsoft.com", ProxyUtil.proxyCheck("graph.microsoft.com"));
				apiProps.put("toCheckResponseIfError", true);
				apiProps.put("RequestHeaders", props.get("RequestHeaders"));
				
				// The result map carries separate "output" and "errorMsg" entries. Either may be
				// blank, so each is checked before use.
				HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData(props, "Exchange Online", resId, "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'Exchange'", proxyChecks, apiProps);
				
                String serviceHealthOutput = serviceHealthData.get("output");
                if (StringUtils.isNotBlank(serviceHealthOutput)) {
                    output.append(serviceHealthOutput);
                }
                
                String serviceHealthError = serviceHealthData.get("errorMsg");
                if (StringUtils.isNotBlank(serviceHealthError)) {
                    errorMsg.add(serviceHealthError);
                }
                
				output.append(o365Util.getResponseTimeForEndpoints("ExchangeOnline",Office365Constants.exchangeOnlineEndpoints));
				
				// When both components are disabled, no mailbox tables are written at all, not
				// even empty ones.
				if(collectMailboxData || collectInactiveUsersData)
				{
				//Collecting mailbox details from PowerShell.
				if (usePowerShell && StringUtils.isNoneBlank(tenantName, username, password)) {
					StringJoiner metricsList = new StringJoiner(",");
					if (collectMailboxData) {
						metricsList.add("TopMailboxes");
					}
					if (collectInactiveUsersData) {
						metricsList.add("InactiveMailboxes");
					}
						ArrayList<String> psArgs = new ArrayList<>();
						// At least one flag is true inside this branch, so the argument is
						// normally present. For example, both flags give
						// "TopMailboxes,InactiveMailboxes".
						if (!"".equals(metricsList.toString())) {
							psArgs.add(metricsList.toString());
						}
						String exoPsOutput = PowershellUtil.getPSOutputWithPb(props, "ExchangeOnlineMetrics.ps1",
								false, psArgs, "", timeout);
						AMLog.info("ExchangeOnline::callMain()::resourceid::" + resId + " Office 365 tenant :: "
								+ tenantName + " :: " + "ExchangeOnlineMetrics.ps1" + " script output :: "
								+ exoPsOutput);
						if ((exoPsOutput != null) && (!exoPsOutput.trim().equals(""))) {
							if (exoPsOutput.indexOf("<--ErrorStarts-->") != -1) {
								errorMsg.add(exoPsOutput.substring(
										exoPsOutput.indexOf("<--ErrorStarts-->") + ("<--ErrorStarts-->").length(),
										exoPsOutput.indexOf("<--ErrorEnds-->")));
								// A PowerShell timeout keeps the earlier errors and adds a hint
								// about the module.
								if (errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.timeoutexceeded")) >= 0) {
									errorMsg.add(
											FormatUtil.getString("am.webclient.exonline.timeout.error.useexomodule"));
								} else if (errorMsg.toString()
										.indexOf(FormatUtil.getString("am.webclient.ps.exo.connectionfailed")) >= 0
										|| errorMsg.toString().indexOf(FormatUtil
												.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0) {
									// A connection failure discards every error gathered so far,
									// including service health ones, and leaves only the single
									// no-connectivity message.
									errorMsg = new StringJoiner("<br>");
									errorMsg.add(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));
								}
								affectMonitorError = true;
								// Any text printed before the error marker is still kept as metric
								// data.
								exoPsOutput = exoPsOutput.substring(0,
										exoPsOutput.indexOf("<--ErrorStarts-->"));
							}
							if (!exoPsOutput.trim().equals("")) {
								output.append(exoPsOutput).append("\n");
							}
						} else {
							// Null or blank script output counts as a monitor error.
							affectMonitorError = true;
							errorMsg.add(FormatUtil.getString("am.webclient.office365.error.NoOutputForScript"));
						}
					} else {
						// The raw report text passes through getOutputOrSetErrorFromResponse,
						// which also receives errorMsg and accessDeniedList. Only its non-blank
						// result is appended.
						String mailboxUsageDetials = o365Util
								.getOutputOrSetErrorFromResponse(
										getMailBoxUsageDetails(proxyChecks, collectMailboxData, collectInactiveUsersData,
												apiProps, resId),
										apiProps, "getMailBoxUsageDetails", resId, errorMsg, accessDeniedList);
						if (StringUtils.isNotBlank(mailboxUsageDetials)) {
							output.append(mailboxUsageDetials);
						}

					}
				}
			} else {
				// Authentication failure skips all collection and adds the reason returned by
				// authCheck.
				scriptAvailability = "1";
				errorMsg.add(checkAuth.getProperty("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only a generic message is added here. affectMonitorError keeps whatever value it
			// had, so an exception alone yields the lighter status 5.
			errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
			AMLog.debug(
					"ExchangeOnline::callMain()::Exception occured for resourceid :: " + resId + " Office 365 tenant :: "
							+ tenantName + " :: " + e.getMessage());
		}
		
		// A denied Reports.Read.All permission makes both mailbox tables unavailable, so the
		// message names that permission and both table titles.
		if(accessDeniedList.contains("Reports.Read.All"))
		{
			affectMonitorError = true;
			errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Reports.Read.All",  FormatUtil.getString("am.webclient.exchange.table.majormailboxes")+", "+FormatUtil.getString("am.webclient.exchange.table.topinactivemailboxes")}));
		}
		// Service health errors about invalid arguments or denied API access are also treated as
		// monitor errors.
		if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) >= 0) {
			affectMonitorError = true;
		}
		if (errorMsg != null && errorMsg.length() > 0) {
			// Severity 1 carries the joined error text. Otherwise status 5 is reported without
			// text, but the custom_dc_error lines below still carry the messages.
			if (affectMonitorError) {
				output.append(CloudUtility.getMonitorErrorMessage(1, errorMsg.toString())).append("\n");
			} else {
				output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
			}
			output.append("custom_dc_error_code").append("=").append("error").append("\n");
			output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
		}

		if (scriptAvailability.equals("1")) {
			output.append("script_message").append("=").append(errorMsg.toString()).append("\n");
		}
		// Always the last line, whether or not collection succeeded.
		output.append("script_availability").append("=").append(scriptAvailability).append("\n");
		return output.toString();
	}

	/**
	 * Always emits both table blocks with their header rows, even when the request or parsing
	 * fails, so the caller gets empty tables rather than missing ones. Both tables read one parsed
	 * CSV in the same csvUtil.
	 */
	private String getMailBoxUsageDetails(HashMap<String, Properties> proxyChecks, boolean collectMailboxData,
			boolean collectInactiveUsersData, Properties apiProps, String resId) {
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("<--table TopMailboxesBySize starts-->").append("\n");
		toReturn.append(
				"MailboxUsername|TotalMailboxSize|NumberOfItems|IssueWarningQuotaByte|ProhibitSendQuotaByte|ProhibitSendReceiveQuotaByte|DeletedItemCount|DeletedItemSizeByte|DeletedItemQuotaByte|HasArchive|LastLogonTime")
				.append("\n");
		// One Graph report covering a 7-day period supplies both tables.
		String apiString = "/v1.0/reports/getMailboxUsageDetail(period='D7')";
		CloudCSVUtil csvUtil = new CloudCSVUtil();
		List<String> headers = null;
		String response = null;
		boolean csvParsed = false;
		try {
			if(collectMailboxData || collectInactiveUsersData)
			{
			response = CloudUtility.getResponse("graph.microsoft.com", "G", apiString, false, -1L, proxyChecks, null,
					false, apiProps);
			// A null response makes StringReader throw. The first catch then leaves headers null,
			// and the inactive section is skipped by its own check.
			csvUtil.initializeCSVReaderForString(new StringReader(response));
			if (csvUtil.parseCSV()) {
				csvParsed = true;
				headers = csvUtil.getHeaderList();
			}
			else
			{
				AMLog.debug("ExchangeOnline::getMailBoxUsageDetails()::"+resId+"::Unable to aprse CSV for Mailbox Details.");
			}
			}
			if(response != null && csvParsed && headers != null)
			{
			// indexOf gives -1 for a header the report lacks. The comparator or formatter then
			// fails on that index, and the catch ends this table empty.
			final int mailboxUsername = headers.indexOf("Display Name");
			final int totalMailboxSize = headers.indexOf("Storage Used (Byte)");
			final int numberOfItems = headers.indexOf("Item Count");
			final int issueWarningQuotaByte = headers.indexOf("Issue Warning Quota (Byte)");
			final int prohibitSendQuotaByte = headers.indexOf("Prohibit Send Quota (Byte)");
			final int prohibitSendReceiveQuotaByte = headers.indexOf("Prohibit Send/Receive Quota (Byte)");
			final int deletedItemCount = headers.indexOf("Deleted Item Count");
			final int deletedItemSizeByte = headers.indexOf("Deleted Item Size (Byte)");
			final int deletedItemQuotaByte = headers.indexOf("Deleted Item Quota (Byte)");
			final int hasArchive = headers.indexOf("Has Archive");
			final int lastLogonTime = headers.indexOf("Last Activity Date");
			
			if (collectMailboxData) {
				// Sorts by storage in descending order. For example, sizes 500 and 2000 put the
				// 2000 row first, and blank sizes order ahead of every number.
				Comparator<String[]> comparator = new Comparator<String[]>() {
					@Override
					public int compare(String[] array1, String[] array2) {
						String v1 = array1[totalMailboxSize];
						String v2 = array2[totalMailboxSize];
						if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
							return 0;
						}
						if (StringUtils.isBlank(v1)) {
							return -1;
						}
						if (StringUtils.isBlank(v2)) {
							return 1;
						}
						return Long.valueOf(v2).compareTo(Long.valueOf(v1));
					}
				};
				csvUtil.sortRecords(comparator);

				// Byte columns become megabytes, so 1048576 gives "1.0". Has Archive "True" in any
				// case gives "Yes", and a blank cell becomes "N.D".
				BiFunction<Integer, String, String> lambdaFunction = (index, value) -> {
					if (StringUtils.isBlank(value)) {
						value = "N.D";
					} else {
						if (index == totalMailboxSize || index == issueWarningQuotaByte
								|| index == prohibitSendQuotaByte || index == prohibitSendReceiveQuotaByte
								|| index == deletedItemQuotaByte || index == deletedItemSizeByte) {
							return String.valueOf(Double.parseDouble(value) / (1024D * 1024D));
						} else if (index == hasArchive) {
							return Boolean.parseBoolean(value) ? "Yes" : "No";
						}
					}
					return value;
				};
				String confOutput = csvUtil.getCONFFormattedRowsForTabularData(10, lambdaFunction, mailboxUsername,
						totalMailboxSize, numberOfItems, issueWarningQuotaByte, prohibitSendQuotaByte,
						prohibitSendReceiveQuotaByte, deletedItemCount, deletedItemSizeByte, deletedItemQuotaByte,
						hasArchive, lastLogonTime);
				if (StringUtils.isNotBlank(confOutput)) {
					toReturn.append(confOutput);
				}
			}
			}
			else
			{
				AMLog.debug("ExchangeOnline::getMailBoxUsageDetails()::"+resId+"::Null response for getMailboxUsageDetail(period='D7') API.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("ExchangeOnline::getMailBoxUsageDetails()::Exception occured while parsing mailbox output reports for resourceid="+resId+" :: Message="+e.getMessage());
		}
		// Closes the size table even after a failure above, so the block is always balanced.
		toReturn.append("\n").append("<--table TopMailboxesBySize ends-->").append("\n");
		toReturn.append("<--table InactiveMailboxUsers starts-->").append("\n");
		toReturn.append("MailboxUserName|LastLogonTime|DaysSinceLoggedIn").append("\n");
		try {
			if (collectInactiveUsersData) {
				// Reuses the response parsed above. The records may already be sorted by size,
				// which the date sort below replaces.
				if(response != null && csvParsed && headers != null)
				{
				final int mailboxUsername = headers.indexOf("Display Name");
				final int lastLogonTime = headers.indexOf("Last Activity Date");
				
				// Keeps only rows whose activity date is before today minus 30 days. Blank
				// dates are dropped. The filter changes the same records the size table already
				// sorted.
				Predicate<String[]> filterInactiveMailboxes = row -> {
					if (StringUtils.isBlank(row[lastLogonTime])) {
						return false;
					}
					LocalDate date = LocalDate.parse(row[lastLogonTime], Office365Constants.DATEFORMATTER);
					if (!date.isBefore(LocalDate.now().minusDays(30))) {
						return false;
					}
					return true;
				};
				csvUtil.filterRowsInCSV(filterInactiveMailboxes);

				// Orders the inactive rows by last activity date, most recent first.
				Comparator<String[]> comparator = new Comparator<String[]>() {
					@Override
					public int compare(String[] array1, String[] array2) {
						String v1 = array1[lastLogonTime];
						String v2 = array2[lastLogonTime];
						if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
							return 0;
						}
						if (StringUtils.isBlank(v1)) {
							return -1;
						}
						if (StringUtils.isBlank(v2)) {
							return 1;
						}
						LocalDate date1 = LocalDate.parse(v1, Office365Constants.DATEFORMATTER);
						LocalDate date2 = LocalDate.parse(v2, Office365Constants.DATEFORMATTER);
						return date2.compareTo(date1);
					}
				};
				csvUtil.sortRecords(comparator);

				BiFunction<Integer, String, String> lambdaFunction = (index, value) -> {
					if (index == 6) {
						if (StringUtils.isBlank(value)) {
							value = "N.D" + "|" + "N.D";
						}
						else
						{
							LocalDate date = LocalDate.parse(value, Office365Constants.DATEFORMATTER);
							value = date.toString() + "|" + ChronoUnit.DAYS.between(date, LocalDate.now());
						}
					}
					return value;
				};

				// Up to 100 inactive mailboxes are written.
				String confOutput = csvUtil.getCONFFormattedRowsForTabularData(100, lambdaFunction, mailboxUsername,
						lastLogonTime);
				if (StringUtils.isNotBlank(confOutput)) {
					toReturn.append(confOutput);
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("ExchangeOnline::getMailBoxUsageDetails()::Exception occured while parsing mailbox output reports (Inactive reports) for resourceid="+resId+" :: Message="+e.getMessage());
		}
		toReturn.append("\n").append("<--table InactiveMailboxUsers ends-->").append("\n");
		// Runs after both catches, so the parser is closed whether or not either table failed.
		csvUtil.closeCSVParser();
		return toReturn.toString();
	}

	
}
