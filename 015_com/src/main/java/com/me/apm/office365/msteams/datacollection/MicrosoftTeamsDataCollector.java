/*
 * Collects Microsoft Teams monitoring data for one tenant and returns it as newline-separated
 * key=value lines. callMain checks authentication first. It then gathers service health, endpoint
 * response times and the team count, plus usage reports when that component is enabled, appending
 * each block to one output buffer. Failures from each step go into the errorMsg joiner and an
 * access-denied permission list, and these decide the closing error code, message and
 * script_availability lines. Each report helper fetches a Graph CSV report, reads its first record
 * by header name, and emits a fixed set of keys, passing every value through
 * returnNoDataIfApplicable.
 */
package com.me.apm.office365.msteams.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MicrosoftTeamsDataCollector implements CustomDCInf{
	/**
	 * Shared helper taken from Office365Util.getInstance() in the constructor; it is used for
	 * authentication, service health, endpoint timing and turning each helper's result into output
	 * or errors.
	 */
	Office365Util o365Util = null;
	/**
	 * A field rather than a local, so its contents carry over between callMain calls on the same
	 * instance. Only the no-connectivity branch in callMain replaces it with a fresh joiner.
	 * Messages are joined with "<br>".
	 */
	StringJoiner errorMsg = new StringJoiner("<br>");
	public MicrosoftTeamsDataCollector() {
        o365Util = Office365Util.getInstance();
    }
    @Override
    public Properties CheckAuthentication(Properties props) {
        return o365Util.authCheck(props, "MicrosoftTeams");
    }
	/**
	 * Builds the whole result text in order: service health, endpoint times, team count, optional
	 * usage blocks, then the error lines and script_availability. Each step appends to output only
	 * when it returns non-blank text, so a failing step leaves earlier blocks in place.
	 */
	@Override
	public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        String resId = props.getProperty("resourceid");
        // "0" marks the script as available. It becomes "1" when authentication fails or a
        // connection-failure message is found, and that also triggers the script_message line.
        String scriptAvailability = "0";
        String tenantName = props.getProperty("Office365TenantName");
        List<String> accessDeniedList = new ArrayList<>();
        try {
	        	// Holds the proxy check for graph.microsoft.com. The same map is passed to every
	        	// Graph request below, so they all use one proxy result.
	        	HashMap<String, Properties> proxyChecks = new HashMap<>();
			Properties checkAuth = o365Util.authCheck(props, "MicrosoftTeams");
			// The authentication property is compared against the localized "passed" string from
			// FormatUtil, not a literal. Any other value takes the failure branch.
			if (FormatUtil.getString("passed").equals(checkAuth.getProperty("authentication"))) {
	            Properties apiProps = new Properties();
				proxyChecks.put("graph.microsoft.com", ProxyUtil.proxyCheck("graph.microsoft.com"));
				// This single apiProps object is passed to every Graph request and then to
				// getOutputOrSetErrorFromResponse with each result. RequestHeaders is copied over
				// from the incoming props.
				apiProps.put("toCheckResponseIfError", true);
				apiProps.put("RequestHeaders", props.get("RequestHeaders"));
				// Asks for the health overviews of two service ids, 'microsoftteams' and 'Lync',
				// with their issues expanded inline.
				String apiString = "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'microsoftteams' or id eq 'Lync'";
				HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData(props, "Microsoft Teams", resId, apiString, proxyChecks, apiProps);
				if(StringUtils.isNotBlank(serviceHealthData.get("output"))) {
					output.append(serviceHealthData.get("output"));
				}
				// An error from service health is recorded but does not stop collection; the later
				// steps still run.
				String serviceHealthError = serviceHealthData.get("errorMsg");
				if(StringUtils.isNotBlank(serviceHealthError)) {
					errorMsg.add(serviceHealthError);
				}
				
				// Endpoint response times are appended whatever the service health outcome.
				output.append(o365Util.getResponseTimeForEndpoints("MSTeams", Office365Constants.msteamsEndpoints));
				//total teams count
				String teamsCount = o365Util.getOutputOrSetErrorFromResponse(getTeamsCount(apiProps, proxyChecks, resId), apiProps, "getTeamsCount", resId, errorMsg, accessDeniedList);
				// getOutputOrSetErrorFromResponse receives errorMsg and accessDeniedList. A denied
				// Team.ReadBasic.All permission recorded there shows up in the messages added
				// after the try block.
				if(StringUtils.isNotBlank(teamsCount)){
					output.append(teamsCount);
				}
				
				// Usage reports are collected only when the MSTeamsUsageDATA component is enabled.
				// Long.parseLong throws on a null or non-numeric resId, and the outer catch
				// handles that.
				boolean isDCEnabled = CloudUtility.isDcComponentEnabled(props, "MSTeamsUsageDATA", Long.parseLong(resId), "MicrosoftTeams");
				if( isDCEnabled ) {
					String teamsUserActivityCounts = o365Util.getOutputOrSetErrorFromResponse(getTeamsUserActivityCounts(apiProps, proxyChecks, resId), apiProps, "getTeamsUserActivityCounts", resId, errorMsg, accessDeniedList);
					if(StringUtils.isNotBlank(teamsUserActivityCounts)){
						output.append(teamsUserActivityCounts);
					}
					// If the activity-count call just recorded Reports.Read.All as denied, the
					// other three report requests are skipped. The denial is reported once after
					// the try block.
					if(! accessDeniedList.contains("Reports.Read.All")) {
						String teamUserActivityUsers = o365Util.getOutputOrSetErrorFromResponse(getTeamsUserActivityUserCounts(apiProps, proxyChecks, resId), apiProps, "getTeamsUserActivityUserCounts", resId, errorMsg, accessDeniedList);
						if(StringUtils.isNotBlank(teamUserActivityUsers)){
							output.append(teamUserActivityUsers);
						}
						String monthlyTeamActivityUsers = o365Util.getOutputOrSetErrorFromResponse(getMonthlyTeamsActivityUsersCount(apiProps, proxyChecks, resId), apiProps, "getMonthlyTeamsActivityUsersCount", resId, errorMsg, accessDeniedList);
						if(StringUtils.isNotBlank(monthlyTeamActivityUsers)){
							output.append(monthlyTeamActivityUsers);
						}
						String teamsDeviceUsers = o365Util.getOutputOrSetErrorFromResponse(getTeamsDeviceUsersCount(apiProps, proxyChecks, resId), apiProps, "getTeamsDeviceUsersCount", resId, errorMsg, accessDeniedList);
						if(StringUtils.isNotBlank(teamsDeviceUsers)){
							output.append(teamsDeviceUsers);
						}
					}
				}
			} else { 	
				// Failed authentication marks the script unavailable and skips all data
				// collection. Only the auth error, if any, is kept.
				scriptAvailability = "1";
				if (StringUtils.isNotBlank(checkAuth.getProperty("error"))) {
				    errorMsg.add(checkAuth.getProperty("error"));
				}
			}
        } catch (Exception e) {
	        	// Any exception stops the remaining steps and adds a generic message. Blocks
	        	// already appended to output are kept.
	        	e.printStackTrace();
	        errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
	        AMLog.debug("MicrosoftTeams::callMain()::resourceid::" + resId + "::Exception Occured::Office 365 tenant :: "+tenantName+" :: " + e.getMessage());
        }
        // Permission messages are added after the try, so they appear even when an exception cut
        // collection short. Each names the missing permission and the feature that needs it.
        if(accessDeniedList.contains("Reports.Read.All")){
			errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Reports.Read.All", FormatUtil.getString("am.webclient.msteams.dcc.usage.statistics")}));
		}
        if(accessDeniedList.contains("Team.ReadBasic.All")){
			errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Team.ReadBasic.All", FormatUtil.getString("am.ms365.teams.total.teams.count")}));
		}
        // Three outcomes: a connection failure replaces all messages with one no-connectivity
        // message; permission, invalid-argument or health-access errors report code 1 with the
        // message text; anything else reports code 5 with no text.
        if (errorMsg != null && errorMsg.length() > 0) {
            // Matching is by substring of the joined text against localized message strings. For
            // example, "X<br>" followed by the Teams connection-failed text matches this test.
            if (errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.msteams.connectionfailed")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0) {
                scriptAvailability = "1";
	            // Clearing the joiner drops every other collected message, so only the
	            // no-connectivity text reaches custom_dc_error_message and script_message.
	            errorMsg = new StringJoiner("<br>");
				errorMsg.add(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));
            } else if(accessDeniedList.contains("Reports.Read.All") || accessDeniedList.contains("Team.ReadBasic.All") || errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) >= 0){
				output.append(CloudUtility.getMonitorErrorMessage(1, errorMsg.toString())).append("\n");
			} else {
                output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
            }
            // These two lines are written for every branch above. The message is followed by the
            // localized knowledge-base text.
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
            output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
        }
        // script_message is emitted only when the script is marked unavailable, and it repeats the
        // error text.
        if (scriptAvailability.equals("1")) {
            output.append("script_message").append("=").append(errorMsg.toString()).append("\n");
        }
        // script_availability is the last line of the returned text.
        output.append("script_availability").append("=").append(scriptAvailability).append("\n");
        return output.toString();
	}
	/**
	 * Gets the total count of teams.
	 */
	private String getTeamsCount(Properties apiProps, HashMap<String, Properties> proxyChecks, String resId) {
		// Stays -1 when the response is blank, the count is missing or parsing fails. That value
		// goes to returnNoDataIfApplicable instead of a real count.
		long teamsCount = -1;
		try {
			// $count=true makes Graph return the total in @odata.count, and $top=1 keeps the page
			// to a single team. The total comes from the count, not from the returned items.
			String response = CloudUtility.getResponse("graph.microsoft.com", "G", "/beta/teams?$select=id,displayName&$count=true&$top=1", false, -1L, proxyChecks, null, false, apiProps);
			if (StringUtils.isNotBlank(response)) {
				JSONObject responseObject = new JSONObject(response);
				// optString turns a numeric count into text. For example, {"@odata.count":42,...}
				// gives "42", parsed to 42 and emitted as "TotalTeamsCount=42".
				String count = responseObject.optString("@odata.count");
				if (StringUtils.isNotBlank(count)) {
					teamsCount = Long.parseLong(count);
				}
			} else {
				AMLog.debug("MicrosoftTeams::getTeamsCount()::" + resId + "::Null response for Teams Count API (/beta/teams).");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MicrosoftTeams::getTeamsCount()::" + resId +"::Exception when parsing monthly device users::Message="+e.getMessage());
		}
		return "TotalTeamsCount="+o365Util.returnNoDataIfApplicable(teamsCount)+"\n";
	}
	/**
	 * Gets the Teams users count per device platform over the last 30 days.
	 */
	private String getMonthlyTeamsActivityUsersCount(Properties apiProps,
			HashMap<String, Properties> proxyChecks, String resId) {
		// Unlike the other report helpers, these defaults are "N.D" strings rather than null.
		// Every value still passes through returnNoDataIfApplicable.
		StringBuilder toReturn = new StringBuilder();
		String monthlyWeb = "N.D";
		String monthlyAndroidPhone = "N.D";
		String monthlyIOS = "N.D";
		String monthlyMac = "N.D";
		String monthlyWindows = "N.D";
		String monthlyChromeOS = "N.D";
		String monthlyLinux = "N.D";
		CloudCSVUtil csvUtil = new CloudCSVUtil();
		try {
			// Uses the 30-day distribution report; only its first CSV record is read.
			String response = CloudUtility.getResponse("graph.microsoft.com", "G",
					"/v1.0/reports/getTeamsDeviceUsageDistributionUserCounts(period='D30')", false, -1L, proxyChecks,
					null, false, apiProps);
			if (response != null) {
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if (csvUtil.parseCSV()) {
					List<String> header = csvUtil.getHeaderList();
					// All records are fetched but only index 0 is used.
					List<String[]> records = csvUtil.getRecords(0, -1);
					if (header != null && header.size() > 0 && records != null && records.size() > 0){
						String[] record = records.get(0);
						// Columns are found by header name, so their order in the CSV does not
						// matter. For example, header [Report Refresh Date, Web, ...] gives
						// webIndex 1, read as record[1].
						int webIndex = header.indexOf("Web");
						int androidIndex = header.indexOf("Android Phone");
						int iosIndex = header.indexOf("iOS");
						int macIndex = header.indexOf("Mac");
						int windowsIndex = header.indexOf("Windows");
						int chromeIndex = header.indexOf("Chrome OS");
						int linuxIndex = header.indexOf("Linux");
						// A missing column gives index -1, and record[-1] throws. The catch then
						// leaves that value and every later one at their defaults, so the
						// assignment order decides which values survive.
						monthlyWeb = record[webIndex];
						monthlyAndroidPhone = record[androidIndex];
						monthlyIOS = record[iosIndex];
						monthlyMac = record[macIndex];
						monthlyWindows = record[windowsIndex];
						monthlyChromeOS = record[chromeIndex];
						monthlyLinux = record[linuxIndex];
					} else {
						AMLog.debug("MicrosoftTeams::getMonthlyTeamsActivityUsersCount()::"+resId+"::Header or value is null of Monthly Teams Activity Users Count (getTeamsDeviceUsageUserCounts(period='D30'))::header::"+header+"::Record::"+records+".");
					}
				} else {
					AMLog.debug("MicrosoftTeams::getMonthlyTeamsActivityUsersCount()::"+resId+"::Unable to parse CSV of Monthly Teams Activity Users Count (getTeamsDeviceUsageUserCounts(period='D30')).");
				}
			} else {
				AMLog.debug("MicrosoftTeams::getMonthlyTeamsActivityUsersCount()::"+resId+"::Null response for getTeamsDeviceUsageUserCounts(period='D30') API.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MicrosoftTeams::getMonthlyTeamsActivityUsersCount()::"+resId+"::Exception when parsing monthly device users::Message="+e.getMessage());
		} finally {
			// Runs on every path, including a null response where the reader was never
			// initialized.
			csvUtil.closeCSVParser();
		}
		// All seven keys are emitted even when nothing was read.
		toReturn.append("MonthlyWeb").append("=").append(o365Util.returnNoDataIfApplicable(monthlyWeb)).append("\n");
		toReturn.append("MonthlyAndroidPhone").append("=").append(o365Util.returnNoDataIfApplicable(monthlyAndroidPhone)).append("\n");
		toReturn.append("MonthlyIOS").append("=").append(o365Util.returnNoDataIfApplicable(monthlyIOS)).append("\n");
		toReturn.append("MonthlyMac").append("=").append(o365Util.returnNoDataIfApplicable(monthlyMac)).append("\n");
		toReturn.append("MonthlyWindows").append("=").append(o365Util.returnNoDataIfApplicable(monthlyWindows)).append("\n");
		toReturn.append("MonthlyChromeOS").append("=").append(o365Util.returnNoDataIfApplicable(monthlyChromeOS)).append("\n");
		toReturn.append("MonthlyLinux").append("=").append(o365Util.returnNoDataIfApplicable(monthlyLinux)).append("\n");
		return toReturn.toString();
	}
	/**
	 * Gets Device Users for the Web, Mac, Windows, Android, iOS, Linux, and Chrome OS platforms from the latest daily report.
	 */
	private String getTeamsDeviceUsersCount(Properties apiProps, HashMap<String, Properties> proxyChecks, String resId) {
		StringBuilder toReturn = new StringBuilder();
		
		CloudCSVUtil csvUtil = new CloudCSVUtil();
		
		// Null defaults mean a failed read reaches returnNoDataIfApplicable as null.
		String dailyWeb = null;
		String dailyAndroidPhone = null;
		String dailyIOS = null;
		String dailyMac = null;
		String dailyWindows = null;
		String dailyChromeOS = null;
		String dailyLinux = null;
		String collectedDate = null;
		try {
			// The D7 report has one row per day; the first record is treated as the latest day.
			String response = CloudUtility.getResponse("graph.microsoft.com", "G",
					"/v1.0/reports/getTeamsDeviceUsageUserCounts(period='D7')", false, -1L, proxyChecks, null, false,
					apiProps);
			if (response != null) {
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if (csvUtil.parseCSV()) {
					List<String> header = csvUtil.getHeaderList();
					List<String[]> records = csvUtil.getRecords(0, -1);
					if (header != null && header.size() > 0 && records != null && records.size() > 0){
						String[] record = records.get(0);
						int webIndex = header.indexOf("Web");
						int androidIndex = header.indexOf("Android Phone");
						int iosIndex = header.indexOf("iOS");
						int macIndex = header.indexOf("Mac");
						int windowsIndex = header.indexOf("Windows");
						int chromeIndex = header.indexOf("Chrome OS");
						int linuxIndex = header.indexOf("Linux");
						int collectedDateIndex = header.indexOf("Report Date");
						// Report Date is read before any platform value, so a missing date column
						// throws before the daily values are set, and all of them stay null.
						collectedDate = record[collectedDateIndex];
						dailyWeb = record[webIndex];
						dailyAndroidPhone = record[androidIndex];
						dailyIOS = record[iosIndex];
						dailyMac = record[macIndex];
						dailyWindows = record[windowsIndex];
						dailyChromeOS = record[chromeIndex];
						dailyLinux = record[linuxIndex];
					} else {
						AMLog.debug("MicrosoftTeams::getTeamsDeviceUsersCount()::"+resId+"::Header or value is null of Teams Device Users Count (getTeamsDeviceUsageUserCounts(period='D7'))::header::"+header+"::Record::"+records+".");
					}
				} else {
					AMLog.debug("MicrosoftTeams::getTeamsDeviceUsersCount()::"+resId+"::Unable to parse CSV of Teams Device Users Count (getTeamsDeviceUsageUserCounts(period='D7')).");
				}
			} else {
				AMLog.debug("MicrosoftTeams::getTeamsDeviceUsersCount()::"+resId+"::Null response for getTeamsDeviceUsageUserCounts(period='D7') API.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MicrosoftTeams::getTeamsDeviceUsersCount()::"+resId+"::Exception when parsing daily device users::Message="+e.getMessage());
		} finally {
			csvUtil.closeCSVParser();
		}
		// CollectedDate is the only key that is left out when empty; the platform keys are written
		// regardless.
		if(StringUtils.isNotBlank(collectedDate)) {
			toReturn.append("CollectedDate").append("=").append(o365Util.returnNoDataIfApplicable(collectedDate)).append("\n");
		}
		toReturn.append("DailyWeb").append("=").append(o365Util.returnNoDataIfApplicable(dailyWeb)).append("\n");
		toReturn.append("DailyAndroidPhone").append("=").append(o365Util.returnNoDataIfApplicable(dailyAndroidPhone)).append("\n");
		toReturn.append("DailyIOS").append("=").append(o365Util.returnNoDataIfApplicable(dailyIOS)).append("\n");
		toReturn.append("DailyMac").append("=").append(o365Util.returnNoDataIfApplicable(dailyMac)).append("\n");
		toReturn.append("DailyWindows").append("=").append(o365Util.returnNoDataIfApplicable(dailyWindows)).append("\n");
		toReturn.append("DailyChromeOS").append("=").append(o365Util.returnNoDataIfApplicable(dailyChromeOS)).append("\n");
		toReturn.append("DailyLinux").append("=").append(o365Util.returnNoDataIfApplicable(dailyLinux)).append("\n");
		return toReturn.toString();
	}
	/**
	 * Gets user count that performed activity in each category for the specified period
	 */
	private String getTeamsUserActivityUserCounts(Properties apiProps,
			HashMap<String, Properties> proxyChecks, String resId) {
		StringBuilder toReturn = new StringBuilder();
		// Null until read from the report's first record.
		String teamChatUsersCount = null;
		String privateChatUsersCount = null;
		String callsUsersCount = null;
		String meetingsUsersCount = null;
		CloudCSVUtil csvUtil = new CloudCSVUtil();
		try {
			// This report gives the number of users active in each category.
			// getTeamsUserActivityCounts reads the same column names from a report that gives
			// activity counts.
			String response = CloudUtility.getResponse("graph.microsoft.com", "G",
					"/v1.0/reports/getTeamsUserActivityUserCounts(period='D7')", false, -1L, proxyChecks, null, false, apiProps);
			if (response != null) {
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if (csvUtil.parseCSV()) {
					List<String> header = csvUtil.getHeaderList();
					List<String[]> records = csvUtil.getRecords(0, -1);
					if (header != null && header.size() > 0 && records != null && records.size() > 0){
						String[] record = records.get(0);
						// A column missing from the header makes its index -1, and the array read
						// throws into the catch below.
						int teamChatIndex = header.indexOf("Team Chat Messages");
						int privateChatIndex = header.indexOf("Private Chat Messages");
						int callsIndex = header.indexOf("Calls");
						int meetingsIndex = header.indexOf("Meetings");
						teamChatUsersCount = record[teamChatIndex];
						privateChatUsersCount = record[privateChatIndex];
						callsUsersCount = record[callsIndex];
						meetingsUsersCount = record[meetingsIndex];
					} else {
						AMLog.debug("MicrosoftTeams::getTeamsUserActivityUserCounts()::"+resId+"::Header or value is null of Teams User Activity User Counts (getTeamsUserActivityUserCounts(period='D7'))::header::"+header+"::Record::"+records+".");
					}
				}else {
					AMLog.debug("MicrosoftTeams::getTeamsUserActivityUserCounts()::"+resId+"::Unable to parse CSV of Teams User Activity User Counts (getTeamsUserActivityUserCounts(period='D7')).");
				}
			} else {
				AMLog.debug("MicrosoftTeams::getTeamsUserActivityUserCounts()::"+resId+"::Null response for getTeamsUserActivityUserCounts(period='D7') API.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MicrosoftTeams::getTeamsUserActivityUserCounts()::"+resId+"::Exception occurred while parsing team activity user counts::Message="+e.getMessage());
		}finally {
			csvUtil.closeCSVParser();
		}
		// The four keys are written even when the read failed, with values left to
		// returnNoDataIfApplicable.
		toReturn.append("TeamChatUsersCount").append("=").append(o365Util.returnNoDataIfApplicable(teamChatUsersCount)).append("\n");
		toReturn.append("PrivateChatUsersCount").append("=").append(o365Util.returnNoDataIfApplicable(privateChatUsersCount)).append("\n");
		toReturn.append("CallsUsersCount").append("=").append(o365Util.returnNoDataIfApplicable(callsUsersCount)).append("\n");
		toReturn.append("MeetingsUsersCount").append("=").append(o365Util.returnNoDataIfApplicable(meetingsUsersCount)).append("\n");
		return toReturn.toString();
	}
	
	/**
	 * Gets the activity count in each category from the latest weekly report.
	 */
	private String getTeamsUserActivityCounts(Properties apiProps, HashMap<String, Properties> proxyChecks, String resId) {
		StringBuilder toReturn = new StringBuilder();
		// Null until read from the first CSV record.
		String teamChatActivityCount = null;
		String privateChatActivityCount = null;
		String callsActivityCount = null;
		String meetingsActivityCount = null;
		CloudCSVUtil csvUtil = new CloudCSVUtil();
		try {
			// callMain calls this first in the usage section. Its permission result decides
			// whether the other three report helpers run.
			String response = CloudUtility.getResponse("graph.microsoft.com", "G",
					"/v1.0/reports/getTeamsUserActivityCounts(period='D7')", false, -1L, proxyChecks, null, false, apiProps);
			if (response != null) {
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if (csvUtil.parseCSV()) {
					List<String> header = csvUtil.getHeaderList();
					List<String[]> records = csvUtil.getRecords(0, -1);
					if (header != null && header.size() > 0 && records != null && records.size() > 0){
						String[] record = records.get(0);
						// Same column names as the user-count report, but here the values are
						// counts of activity rather than of users.
						int teamChatIndex = header.indexOf("Team Chat Messages");
						int privateChatIndex = header.indexOf("Private Chat Messages");
						int callsIndex = header.indexOf("Calls");
						int meetingsIndex = header.indexOf("Meetings");
						teamChatActivityCount = record[teamChatIndex];
						privateChatActivityCount = record[privateChatIndex];
						callsActivityCount = record[callsIndex];
						meetingsActivityCount = record[meetingsIndex];
					} else {
						AMLog.debug("MicrosoftTeams::getTeamsUserActivityCounts()::"+resId+"::Header or value is null of  Teams User Activity Counts (getTeamsUserActivityCounts(period='D7'))::header::"+header+"::Record::"+records+".");
					}
				}else {
					AMLog.debug("MicrosoftTeams::getTeamsUserActivityCounts()::"+resId+"::Unable to parse CSV of Teams User Activity Counts (getTeamsUserActivityCounts(period='D7')).");
				}
			} else {
				AMLog.debug("MicrosoftTeams::getTeamsUserActivityCounts()::"+resId+"::Null response for getTeamsUserActivityCounts(period='D7') API.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MicrosoftTeams::getTeamsUserActivityCounts()::"+resId+"::Exception occurred while parsing team activity counts::Message="+e.getMessage());
		}finally {
			csvUtil.closeCSVParser();
		}
		// The keys use an ActivityCount suffix, which keeps them apart from the UsersCount keys
		// built from the same column names.
		toReturn.append("TeamChatActivityCount").append("=").append(o365Util.returnNoDataIfApplicable(teamChatActivityCount)).append("\n");
		toReturn.append("PrivateChatActivityCount").append("=").append(o365Util.returnNoDataIfApplicable(privateChatActivityCount)).append("\n");
		toReturn.append("CallsActivityCount").append("=").append(o365Util.returnNoDataIfApplicable(callsActivityCount)).append("\n");
		toReturn.append("MeetingsActivityCount").append("=").append(o365Util.returnNoDataIfApplicable(meetingsActivityCount)).append("\n");
		return toReturn.toString();
	}
}
