/*
 * Holds the shared constants for monitoring an Office 365 tenant: script file names, Graph API
 * request paths, table markers and column headers, row limits, and lists of network endpoints to
 * check. Two static blocks fill the lookup maps and endpoint lists when the class is first
 * initialized. Each block runs in textual order, after the field initializers above it. The second
 * block derives portCheckEndpoints from the four endpoint lists, so those lists must be filled
 * before its loop runs.
 */
package com.me.apm.office365.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Office365Constants
{
	public static final String		OFFICE365						= "Office365";
	public static final String		EXCHANGEONLINE					= "ExchangeOnline";
	public static final String		SHAREPOINTONLINE				= "SharepointOnline";
	public static final String		SKYPEFORBUSINESSONLINE			= "SkypeForBusinessOnline";
	public static final String		MICROSOFTTEAMS					= "MicrosoftTeams";
	public static final String		CHECKAUTH_OFFICE365				= "Office365CheckConnectivity.ps1";
	public static final String		GETDATA_EXCHANGEONLINE			= "ExchangeOnlineMetrics.ps1";
	public static final String		GETDATA_SHAREPOINTONLINE		= "SharepointOnlineMetrics.ps1";
	/**
	 * The display names keep literal single quotes inside the string, so servicesDisplayName
	 * returns 'MS365' with its quotes, not MS365.
	 */
	public static final String		MS365_DISPLAYNAME				= "'MS365'";
	public static final String		EXCHANGEONLINE_DISPLAYNAME		= "'Exchange Online'";
	public static final String		SHAREPOINTONLINE_DISPLAYNAME	= "'Sharepoint Online'";
	public static final String		MICROSOFTTEAMS_DISPLAYNAME		= "'Microsoft Teams'";
	public static final String		SKYPEFORBUSINESSONLINE_DISPLAYNAME	= "'Skype for Business'";

	//Graph API Constants

	public static final String		GRAPH_API_GRANT_TYPE_CLIENT_CRED	= "client_credentials";
	/**
	 * Used with the client_credentials grant above: the .default scope asks for whatever
	 * application permissions the app registration already holds, which is how an app-only token
	 * is requested.
	 */
	public static final String		GRAPH_API_SCOPE_DEFAULT				= "https://graph.microsoft.com/.default";

	/**
	 * Prefixed to every request path below except the beta one, so changing it moves all of those
	 * paths to another Graph version at once.
	 */
	public static final String		GRAPH_API_VERSION_STRING					= "/v1.0";


	// Service Health
	public static final String		SERVICE_HEALTH_API						= "/admin/serviceAnnouncement/healthOverviews";
	/**
	 * Filters out the four service ids that have their own queries below (Exchange, SharePoint,
	 * and microsoftteams with Lync). Each health overview id therefore lands in exactly one of the
	 * four health queries, and none is reported twice.
	 */
	public static final String OFFICE365_SERVICEHEALTH_API = GRAPH_API_VERSION_STRING + SERVICE_HEALTH_API + "?$expand=issues&$filter=id ne 'Exchange' and id ne 'SharePoint' and id ne 'microsoftteams' and id ne 'Lync'";
	// Utilization Overview
	public static final String		DEVICE_ACTIVATION_DETAILS_API			= GRAPH_API_VERSION_STRING + "/reports/getOffice365ActivationCounts";
	/**
	 * Both count paths use the OData $count segment, which returns a bare number rather than a
	 * JSON list; the second narrows the count to users whose assignedLicenses collection is empty.
	 */
	public static final String		TOTAL_USERS_COUNT_API					= GRAPH_API_VERSION_STRING + "/users/$count";
	public static final String		TOTAL_UNLICENSED_USERS_COUNT_API		= GRAPH_API_VERSION_STRING + "/users/$count?$filter=assignedLicenses/$count eq 0";
	public static final String		SUBSCRIBED_LICENSE_DETAILS_API			= GRAPH_API_VERSION_STRING + "/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits";
	/**
	 * Report paths with period='D7' ask for a 7-day window; the Teams device distribution report
	 * below uses D30 for 30 days instead.
	 */
	public static final String		SERVICE_USER_COUNTS_API					= GRAPH_API_VERSION_STRING + "/reports/getOffice365ServicesUserCounts(period='D7')";

	// Exchange Online Constants
	public static final String		EXCHANGE_ONLINE_SERVICE_HEALTH_API	= GRAPH_API_VERSION_STRING + SERVICE_HEALTH_API + "?$expand=issues&$filter=id eq 'Exchange'";
	public static final String		EXCHANGE_ONLINE_MAILBOX_DETAILS_API	= GRAPH_API_VERSION_STRING + "/reports/getMailboxUsageDetail(period='D7')";


	// Sharepoint Online Constants
	public static final String		SHAREPOINT_ONLINE_SERVICE_HEALTH_API	= GRAPH_API_VERSION_STRING + SERVICE_HEALTH_API + "?$expand=issues&$filter=id eq 'SharePoint'";
	public static final String		SHAREPOINT_ONLINE_GET_SITES_API			= GRAPH_API_VERSION_STRING + "/reports/getSharePointSiteUsageDetail(period='D7')";

	// Microsoft Teams Constants
	public static final String		  MS_TEAMS_SERVICE_HEALTH_API				= GRAPH_API_VERSION_STRING + SERVICE_HEALTH_API + "?$expand=issues&$filter=id eq 'microsoftteams' or id eq 'Lync'";
	public static final String		  MS_TEAMS_MONTHLY_TEAMS_ACTIVITY_API		= GRAPH_API_VERSION_STRING + "/reports/getTeamsDeviceUsageDistributionUserCounts(period='D30')";
	public static final String		MS_TEAMS_DAILY_DEVICE_USERS_API					= GRAPH_API_VERSION_STRING + "/reports/getTeamsDeviceUsageUserCounts(period='D7')";

	public static final String		MS_TEAMS_USER_ACTIVITY_USERS_API				= GRAPH_API_VERSION_STRING + "/reports/getTeamsUserActivityUserCounts(period='D7')";
	public static final String		MS_TEAMS_USER_ACTIVITY_COUNT_API				= GRAPH_API_VERSION_STRING + "/reports/getTeamsUserActivityCounts(period='D7')";

	
	// Teams and channel APIs (the first one uses the beta endpoint)
	public static final String		MS_TEAMS_BETA_LIST_TEAMS_API					= "/beta/teams?$select=id,displayName&$count=true&$top=1";
	/**
	 * The beta path above asks for $top=1 with $count=true: at most one team comes back, and the
	 * total number of teams is read from the count in the response rather than by paging.
	 */
	public static final String		MS_TEAMS_LIST_ASSOCIATED_TEAMS_API				= GRAPH_API_VERSION_STRING + "/me/joinedTeams";
	/**
	 * Templates for String.format, where each %s takes an id in order. For example,
	 * String.format(MS_TEAMS_CHANNEL_MEMBER_COUNT_API, "t1", "c9") gives
	 * /v1.0/teams/t1/channels/c9/members. The ids are inserted exactly as given.
	 */
	public static final String		MS_TEAMS_TEAMS_MEMBERS_API						= GRAPH_API_VERSION_STRING + "/teams/%s/members"; // % = Team ID
	public static final String		MS_TEAMS_LIST_CHANNEL_API						= GRAPH_API_VERSION_STRING + "/teams/%s/channels"; // % = Team ID
	public static final String 		MS_TEAMS_CHANNEL_MEMBER_COUNT_API				= GRAPH_API_VERSION_STRING + "/teams/%s/channels/%s/members"; // % = Team ID, Channel ID
		

	//DateTime formatter
	public static final DateTimeFormatter DATEFORMATTER								= DateTimeFormatter.ISO_LOCAL_DATE;

	//Table Row Limits
	public static final int EXCHANGEONLINE_TOP_MAILBOXES_LIMIT = 10;
	/**
	 * Row counts for the mailbox and site tables as plain ints; the _MAX values are 100 and 50
	 * times the smaller ones (10 to 1000 mailboxes, 100 to 5000 sites).
	 */
	public static final int EXCHANGEONLINE_MAILBOXES_LIMIT_MAX = 1000;
	public static final int EXCHANGEONLINE_INACTIVE_MAILBOXES_LIMIT = 100;
	public static final int SHAREPOINTONLINE_SITES_LIMIT = 100;
	public static final int SHAREPOINTONLINE_SITES_LIMIT_MAX = 5000;
	/**
	 * Every STARTS marker has an ENDS twin with the same table name, differing only in the last
	 * word.
	 */
	public static final String OFFICE365_STARTS = "<--table Office365Services starts-->";
	public static final String OFFICE365_ENDS = "<--table Office365Services ends-->";
	public static final String EXCHANGEONLINE_STARTS = "<--table ExchangeOnlineServices starts-->";
	public static final String EXCHANGEONLINE_ENDS = "<--table ExchangeOnlineServices ends-->";
	public static final String SHAREPOINTONLINE_STARTS = "<--table SharepointOnlineServices starts-->";
	public static final String SHAREPOINTONLINE_ENDS = "<--table SharepointOnlineServices ends-->";
	public static final String MICROSOFTTEAMS_STARTS = "<--table MSTeamsServices starts-->";
	public static final String MICROSOFTTEAMS_ENDS = "<--table MSTeamsServices ends-->";
	/**
	 * The three child services; Skype for Business gets a display name below but is not in this
	 * list, the common-name map or the table-marker maps.
	 */
	public static final ArrayList<String> SERVICES	= new ArrayList<String>(Arrays.asList(EXCHANGEONLINE, SHAREPOINTONLINE, MICROSOFTTEAMS));
	public static HashMap<String,String> servicesCommonNameMapping	= new HashMap<String,String>();
	public static HashMap<String,String> servicesDisplayName		= new HashMap<String,String>();
	/**
	 * The marker maps are keyed by OFFICE365 and the three services, so a get with
	 * SKYPEFORBUSINESSONLINE or any other key returns null.
	 */
	public static HashMap<String, String> serviceHealthTableStarts = new HashMap<String, String>();
	public static HashMap<String, String> serviceHealthTableEnds = new HashMap<String, String>();
	static{
		// The common names come from FormatUtil.getString and are fetched once, when the class is
		// initialized, so the map keeps whatever that call returned then. This block may only run
		// after the four maps exist, which Java's textual order of static initializers guarantees
		// while it stays below their declarations.
		servicesCommonNameMapping.put(EXCHANGEONLINE,FormatUtil.getString("am.webclient.discovery.office365.services.exchangeonline"));
		servicesCommonNameMapping.put(SHAREPOINTONLINE,FormatUtil.getString("am.webclient.discovery.office365.services.sharepointonline"));
		servicesCommonNameMapping.put(MICROSOFTTEAMS,FormatUtil.getString("am.webclient.discovery.office365.services.microsoftteams"));
		// Five display names against three entries in SERVICES: the tenant itself and Skype for
		// Business are added as well.
		servicesDisplayName.put(OFFICE365, MS365_DISPLAYNAME);
		servicesDisplayName.put(EXCHANGEONLINE, EXCHANGEONLINE_DISPLAYNAME);
		servicesDisplayName.put(SHAREPOINTONLINE, SHAREPOINTONLINE_DISPLAYNAME);
		servicesDisplayName.put(SKYPEFORBUSINESSONLINE, SKYPEFORBUSINESSONLINE_DISPLAYNAME);
		servicesDisplayName.put(MICROSOFTTEAMS, MICROSOFTTEAMS_DISPLAYNAME);
		serviceHealthTableStarts.put(OFFICE365, OFFICE365_STARTS);
		serviceHealthTableStarts.put(EXCHANGEONLINE, EXCHANGEONLINE_STARTS);
		serviceHealthTableStarts.put(SHAREPOINTONLINE, SHAREPOINTONLINE_STARTS);
		serviceHealthTableStarts.put(MICROSOFTTEAMS, MICROSOFTTEAMS_STARTS);
		serviceHealthTableEnds.put(OFFICE365, OFFICE365_ENDS);
		serviceHealthTableEnds.put(EXCHANGEONLINE, EXCHANGEONLINE_ENDS);
		serviceHealthTableEnds.put(SHAREPOINTONLINE, SHAREPOINTONLINE_ENDS);
		serviceHealthTableEnds.put(MICROSOFTTEAMS, MICROSOFTTEAMS_ENDS);
	}

	/**
	 * An endpoint to check: host, port and whether the check is over HTTPS. The fields are set
	 * only by the constructors and have no setters, so an instance does not change after it is
	 * built.
	 */
	public static class Endpoint
	{
		private String host;
		private int    port;
		private boolean useHTTPS;

		/** An endpoint read from the endpoints CSV: HTTPS when its port is 443. */
		public Endpoint(String hostArg, int portArg)
		{
			this(hostArg, portArg, portArg == 443);
		}

		/**
		 * The flag need not follow the port: every static entry below uses this form, and many
		 * pass 443 with false, which puts the host into portCheckEndpoints.
		 */
		public Endpoint(String hostArg, int portArg, boolean useHTTPSArg)
		{
			this.host = hostArg;
			this.port = portArg;
			this.useHTTPS = useHTTPSArg;
		}

		public String getHost()
		{
			return host;
		}

		public int getPort()
		{
			return port;
		}

		public boolean useHTTPS()
		{
			return useHTTPS;
		}
	}

	/**
	 * One list per monitor type, filled by the static block below; the same host may appear in
	 * several lists, or twice in one list with different ports or flags.
	 */
	public static List<Endpoint> office365Endpoints       = new ArrayList<Endpoint>();
	public static List<Endpoint> exchangeOnlineEndpoints  = new ArrayList<Endpoint>();
	public static List<Endpoint> sharepointOnlineEndpoints = new ArrayList<Endpoint>();
	public static List<Endpoint> msteamsEndpoints		   = new ArrayList<Endpoint>();

	/** The hosts whose check is a plain TCP connect (the endpoints that are not HTTPS). */
	public static List<String> portCheckEndpoints = new ArrayList<String>();

	/** The CSV lines that could not be read as endpoints, per monitor type. */
	public static java.util.Map<String, String> endpointsParsingErrorLineNumbers = new java.util.concurrent.ConcurrentHashMap<String, String>();

	static
	{
		// Order inside these lists matters for portCheckEndpoints, which is filled by walking the
		// lists in the order given to the loop further down and keeps hosts in first-seen order.
		office365Endpoints.add(new Endpoint("api.login.microsoftonline.com", 443, false));
		office365Endpoints.add(new Endpoint("clientconfig.microsoftonline-p.net", 443, false));
		office365Endpoints.add(new Endpoint("hip.microsoftonline-p.net", 443, false));
		office365Endpoints.add(new Endpoint("hipservice.microsoftonline.com", 443, false));
		office365Endpoints.add(new Endpoint("logincert.microsoftonline.com", 443, false));
		office365Endpoints.add(new Endpoint("login.microsoftonline-p.com", 443, false));
		office365Endpoints.add(new Endpoint("nexus.microsoftonline-p.com", 443, false));
		office365Endpoints.add(new Endpoint("portal.office.com", 443, true));
		office365Endpoints.add(new Endpoint("www.office.com", 443, true));
		office365Endpoints.add(new Endpoint("outlook.office365.com", 443, true));
		office365Endpoints.add(new Endpoint("signup.microsoft.com", 443, true));
		office365Endpoints.add(new Endpoint("login.microsoft.com", 443, true));
		office365Endpoints.add(new Endpoint("login.microsoftonline.com", 443, true));
		office365Endpoints.add(new Endpoint("loginex.microsoftonline.com", 443, true));
		office365Endpoints.add(new Endpoint("stamp2.login.microsoftonline.com", 443, true));
		office365Endpoints.add(new Endpoint("login.windows.net", 443, true));
		office365Endpoints.add(new Endpoint("portal.microsoftonline.com", 443, true));

		exchangeOnlineEndpoints.add(new Endpoint("smtp.office365.com", 587, false));
		exchangeOnlineEndpoints.add(new Endpoint("outlook.office365.com", 443, false));
		exchangeOnlineEndpoints.add(new Endpoint("outlook.office365.com", 993, false));
		exchangeOnlineEndpoints.add(new Endpoint("outlook.office.com", 995, false));
		exchangeOnlineEndpoints.add(new Endpoint("outlook.office365.com", 443, true));

		sharepointOnlineEndpoints.add(new Endpoint("skydrive.wns.windows.com", 443, false));
		sharepointOnlineEndpoints.add(new Endpoint("admin.onedrive.com", 443, true));
		sharepointOnlineEndpoints.add(new Endpoint("onedrive.live.com", 443, true));
		sharepointOnlineEndpoints.add(new Endpoint("officeclient.microsoft.com/config16", 443, true));
		sharepointOnlineEndpoints.add(new Endpoint("odc.officeapps.live.com/odc/emailhrd", 443, true));

		msteamsEndpoints.add(new Endpoint("teams.microsoft.com", 443, false));
		msteamsEndpoints.add(new Endpoint("broadcast.skype.com", 443, false));
		msteamsEndpoints.add(new Endpoint("skypemaprdsitus.trafficmanager.net", 443, false));
		msteamsEndpoints.add(new Endpoint("ajax.aspnetcdn.com", 443, false));
		msteamsEndpoints.add(new Endpoint("aka.ms", 443, false));
		msteamsEndpoints.add(new Endpoint("amp.azure.net", 443, false));
		msteamsEndpoints.add(new Endpoint("mlccdn.blob.core.windows.net", 443, false));
		msteamsEndpoints.add(new Endpoint("compass-ssl.microsoft.com", 443, false));
		msteamsEndpoints.add(new Endpoint("mlccdnprod.azureedge.net", 443, false));
		msteamsEndpoints.add(new Endpoint("videoplayercdn.osi.office.net", 443, false));
		msteamsEndpoints.add(new Endpoint("statics.teams.microsoft.com", 443, false));

		// Collects the hosts of every non-HTTPS endpoint across the four lists, dropping repeats.
		// Ports are not kept, so a host listed on both 443 and 993 appears once. Traced through
		// the entries above, 7 + 3 + 1 + 11 = 22 hosts result. An HTTPS entry never adds its host,
		// but a non-HTTPS entry for the same host elsewhere still does.
		for (List<Endpoint> endpoints : java.util.Arrays.asList(office365Endpoints, exchangeOnlineEndpoints, sharepointOnlineEndpoints, msteamsEndpoints))
		{
			for (Endpoint endpoint : endpoints)
			{
				// The contains check is what removes repeats; without it a host would be added
				// once per non-HTTPS entry, so the exchange host listed on both 443 and 993 would
				// appear twice.
				if (!endpoint.useHTTPS() && !portCheckEndpoints.contains(endpoint.getHost()))
				{
					portCheckEndpoints.add(endpoint.getHost());
				}
			}
		}
	}

	/**
	 * These two health headers put a tab before each pipe, unlike the later headers that use a
	 * bare pipe; splitting these on the pipe alone leaves a trailing tab on every column name but
	 * the last.
	 */
	public static final String SERVICEHEALTH_SERVICES_HEADER    = "ServiceID\t|ServiceName\t|ServiceStatus";
	public static final String SERVICEHEALTH_SERVICE_ISSUES_HEADER = "ServiceID_IssueID\t|IssueStatus\t|IssueClassification\t|IssueOrigin\t|IssueDescription\t|IssueStartDateTime\t|IssuelastModifiedDateTime\t|IssueAge";
	public static final String OFFICE365_ENDPOINTS_TABLE_HEADER = "Endpoint\t|Port\t|Status\t|Reason\t|ResponseTime";
	public static final String OFFICE365_CHILD_RESOURCE_HEADER = "Resource Name|Display Name|@Argument-Timeout|@Argument-allowEdit";

	/**
	 * Each detail table below is a STARTS marker, a header of pipe-separated columns and an ENDS
	 * marker, in that order.
	 */
	public static final String OFFICE365_SERVICEUSER_TABLE_STARTS = "<--table Office365ServiceUsersDetails starts-->";
	public static final String OFFICE365_SERVICEUSER_HEADER = "Office365ServiceName|ServiceActiveUsers|ServiceInActiveUsers";
	public static final String OFFICE365_SERVICEUSER_TABLE_ENDS = "<--table Office365ServiceUsersDetails ends-->";

	public static final String OFFICE365_LICENSE_TABLE_STARTS = "<--table Office365LicenseDetails starts-->";
	public static final String OFFICE365_LICENSE_HEADER = "LicenseName|TotalLicenses|ConsumedLicenseCount|UnassignedLicenseCount|WarningUnitsCount|SuspendedUnitsCount|LicenseStatus";
	public static final String OFFICE365_LICENSE_TABLE_ENDS = "<--table Office365LicenseDetails ends-->";
	
	public static final String OFFICE365_DEVICE_ACTIVATION_TABLE_STARTS = "<--table Office365DeviceActivations starts-->";
	public static final String OFFICE365_DEVICE_ACTIVATION_HEADER = "ActivationProductType|ActivationWindows|ActivationMac|ActivationAndroid|ActivationIOS";
	public static final String OFFICE365_DEVICE_ACTIVATION_TABLE_ENDS = "<--table Office365DeviceActivations ends-->";

	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_STARTS = "<--table TopMailboxesBySize starts-->";
	/**
	 * Two header variants for the same table: the 6 columns of the first appear in the same order
	 * within the 11 of the second, which adds quota columns and HasArchive.
	 */
	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_PS_HEADER = "MailboxUsername|TotalMailboxSize|NumberOfItems|DeletedItemCount|DeletedItemSizeByte|LastLogonTime";
	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_RESTAPI_HEADER = "MailboxUsername|TotalMailboxSize|NumberOfItems|IssueWarningQuotaByte|ProhibitSendQuotaByte|ProhibitSendReceiveQuotaByte|DeletedItemCount|DeletedItemSizeByte|DeletedItemQuotaByte|HasArchive|LastLogonTime";
	public static final String EXCHANGE_ONLINE_TOP_MAILBOX_ENDS = "<--table TopMailboxesBySize ends-->";

	public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_STARTS = "<--table InactiveMailboxUsers starts-->";
	public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_HEADER = "MailboxUserName|LastLogonTime|DaysSinceLoggedIn";
	public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_ENDS = "<--table InactiveMailboxUsers ends-->";

	public static final String SHAREPOINT_ONLINE_SITES_STARTS = "<--table SharepointOnlineSites starts-->";
	/**
	 * Built from three concatenated pieces; each piece but the last ends with a pipe, so the
	 * joined header has 17 columns with no empty one between pieces.
	 */
	public static final String SHAREPOINT_ONLINE_SITES_HEADER = "SiteURL|LastContentModifiedDate|Status|"
																														+ "StorageUsed|StorageQuota|StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|"
																														+ "LockState|TotalFileCount|ActiveFileCount|PageViewCount|VisitedPageCount";
	public static final String SHAREPOINT_ONLINE_SITES_ENDS = "<--table SharepointOnlineSites ends-->";
}
