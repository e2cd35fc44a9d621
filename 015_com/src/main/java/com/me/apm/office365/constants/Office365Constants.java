/*
 * Holds fixed values for monitoring Microsoft 365: the service names, PowerShell script names,
 * Microsoft Graph request paths, and headers with start/end markers for delimited data tables. It
 * also holds host/port lists of network endpoints for each service. A static initializer fills two
 * name maps and four endpoint lists once, when the class is first initialized. The maps and lists
 * are public, non-final statics, so every user of the class shares the same instances.
 */
package com.me.apm.office365.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Office365Constants {
    
    public static final String OFFICE365 = "Office365";
    public static final String EXCHANGEONLINE = "ExchangeOnline";
    public static final String SHAREPOINTONLINE = "SharepointOnline";
    public static final String SKYPEFORBUSINESSONLINE = "SkypeForBusinessOnline";
    public static final String MICROSOFTTEAMS = "MicrosoftTeams";
    public static final String CHECKAUTH_OFFICE365 = "Office365CheckConnectivity.ps1";
    public static final String GETDATA_EXCHANGEONLINE = "ExchangeOnlineMetrics.ps1";
    public static final String GETDATA_SHAREPOINTONLINE = "SharepointOnlineMetrics.ps1";
    /**
     * The single quotes are part of each display-name value, so a caller receives the text wrapped
     * in quotes, not the bare name.
     */
    public static final String MS365_DISPLAYNAME = "'MS365'";
    public static final String EXCHANGEONLINE_DISPLAYNAME = "'Exchange Online'";
    public static final String SHAREPOINTONLINE_DISPLAYNAME = "'Sharepoint Online'";
    public static final String MICROSOFTTEAMS_DISPLAYNAME = "'Microsoft Teams'";
    public static final String SKYPEFORBUSINESSONLINE_DISPLAYNAME = "'Skype for Business'";
    /**
     * Together with the .default scope, this selects the OAuth 2.0 client credentials flow. The
     * app requests a token for the permissions already granted to it, with no signed-in user.
     */
    public static final String GRAPH_API_GRANT_TYPE_CLIENT_CRED = "client_credentials";
    public static final String GRAPH_API_SCOPE_DEFAULT = "https://graph.microsoft.com/.default";
    /**
     * Every Graph path here is relative, with no host, and starts with this version segment unless
     * it names another one.
     */
    public static final String GRAPH_API_VERSION_STRING = "/v1.0";
    public static final String SERVICE_HEALTH_API = "/admin/serviceAnnouncement/healthOverviews";
    /**
     * The filter leaves out the Exchange, SharePoint, microsoftteams and Lync ids, which the
     * per-service health paths below query on their own. The result covers only the remaining
     * services.
     */
    public static final String OFFICE365_SERVICEHEALTH_API = GRAPH_API_VERSION_STRING+SERVICE_HEALTH_API+"?$expand=issues&$filter=id ne 'Exchange' and id ne 'SharePoint' and id ne 'microsoftteams' and id ne 'Lync'";
    public static final String DEVICE_ACTIVATION_DETAILS_API = GRAPH_API_VERSION_STRING+"/reports/getOffice365ActivationCounts"; 
    /**
     * Graph counts through $count on directory objects such as users need the ConsistencyLevel:
     * eventual request header.
     */
    public static final String TOTAL_USERS_COUNT_API = GRAPH_API_VERSION_STRING+"/users/$count";
    /**
     * Counts only the users whose assignedLicenses collection is empty.
     */
    public static final String TOTAL_UNLICENSED_USERS_COUNT_API = GRAPH_API_VERSION_STRING+"/users/$count?$filter=assignedLicenses/$count eq 0";
    public static final String SUBSCRIBED_LICENSE_DETAILS_API = GRAPH_API_VERSION_STRING+"/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits";
    /**
     * The period argument sets the report window: D7 covers the last 7 days, and D30 the last 30.
     */
    public static final String SERVICE_USER_COUNTS_API = GRAPH_API_VERSION_STRING+"/reports/getOffice365ServicesUserCounts(period='D7')";
    public static final String EXCHANGE_ONLINE_SERVICE_HEALTH_API = GRAPH_API_VERSION_STRING+"/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'Exchange'";
    public static final String EXCHANGE_ONLINE_MAILBOX_DETAILS_API = GRAPH_API_VERSION_STRING+"/reports/getMailboxUsageDetail(period='D7')";
    public static final String SHAREPOINT_ONLINE_SERVICE_HEALTH_API = GRAPH_API_VERSION_STRING+"/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'SharePoint'";
    public static final String SHAREPOINT_ONLINE_GET_SITES_API = GRAPH_API_VERSION_STRING+"/reports/getSharePointSiteUsageDetail(period='D7')";
    /**
     * Teams health matches two ids with or, so both Teams and the Lync service id are reported
     * together.
     */
    public static final String MS_TEAMS_SERVICE_HEALTH_API = GRAPH_API_VERSION_STRING+"/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'microsoftteams' or id eq 'Lync'";
    public static final String MS_TEAMS_MONTHLY_TEAMS_ACTIVITY_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsDeviceUsageDistributionUserCounts(period='D30')";
    public static final String MS_TEAMS_DAILY_DEVICE_USERS_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsDeviceUsageUserCounts(period='D7')";
    public static final String MS_TEAMS_USER_ACTIVITY_USERS_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsUserActivityUserCounts(period='D7')";
    public static final String MS_TEAMS_USER_ACTIVITY_COUNT_API = GRAPH_API_VERSION_STRING+"/reports/getTeamsUserActivityCounts(period='D7')";
    public static final String MS_TEAMS_BETA_LIST_TEAMS_API = "/beta/teams?$select=id,displayName&$count=true&$top=1";
    public static final String MS_TEAMS_LIST_ASSOCIATED_TEAMS_API = GRAPH_API_VERSION_STRING+"/me/joinedTeams";
    /**
     * The %s placeholders are meant for String.format. For example,
     * String.format(MS_TEAMS_CHANNEL_MEMBER_COUNT_API, teamId, channelId) gives "/v1.0/teams/" +
     * teamId + "/channels/" + channelId + "/members".
     */
    public static final String MS_TEAMS_TEAMS_MEMBERS_API = GRAPH_API_VERSION_STRING+"/teams/%s/members";
    public static final String MS_TEAMS_LIST_CHANNEL_API = GRAPH_API_VERSION_STRING+"/teams/%s/channels";
    public static final String MS_TEAMS_CHANNEL_MEMBER_COUNT_API = GRAPH_API_VERSION_STRING+"/teams/%s/channels/%s/members";

    /**
     * ISO_LOCAL_DATE writes year-month-day with hyphens and no time or zone part.
     */
    public static final DateTimeFormatter DATEFORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;

    //Office 365 Service Health Table
    public static final String SERVICEHEALTH_SERVICES_HEADER = "ServiceID\t|ServiceName\t|ServiceStatus";
    /**
     * Columns are split by a tab followed by a pipe. The first column joins a service id and an
     * issue id with an underscore.
     */
    public static final String SERVICEHEALTH_SERVICE_ISSUES_HEADER = "ServiceID_IssueID\t|IssueStatus\t|IssueClassification\t|IssueOrigin\t|IssueDescription\t|IssueStartDateTime\t|IssuelastModifiedDateTime\t|IssueAge";

    //HELPER TABLES
    public static final String OFFICE365_ENDPOINTS_TABLE_HEADER = "Endpoint\t|Port\t|Status\t|Reason\t|ResponseTime";
    /**
     * Unlike the tab-pipe headers above, this header uses bare pipes.
     */
    public static final String OFFICE365_CHILD_RESOURCE_HEADER = "Resource Name|Display Name|@Argument-Timeout|@Argument-allowEdit";


    /**
     * Each STARTS/ENDS pair carries the same table name, and together they frame one block with
     * its header line.
     */
    public static final String OFFICE365_SERVICEUSER_TABLE_STARTS = "<--table Office365ServiceUsersDetails starts-->";
    public static final String OFFICE365_SERVICEUSER_HEADER = "Office365ServiceName|ServiceActiveUsers|ServiceInActiveUsers";
    public static final String OFFICE365_SERVICEUSER_TABLE_ENDS = "<--table Office365ServiceUsersDetails ends-->";

    public static final String OFFICE365_LICENSE_TABLE_STARTS = "<--table Office365LicenseDetails starts-->";
    /**
     * Seven columns, from the license name through its status.
     */
    public static final String OFFICE365_LICENSE_HEADER= "LicenseName|TotalLicenses|ConsumedLicenseCount|UnassignedLicenseCount|WarningUnitsCount|SuspendedUnitsCount|LicenseStatus";
    public static final String OFFICE365_LICENSE_TABLE_ENDS= "<--table Office365LicenseDetails ends-->";

    public static final String OFFICE365_DEVICE_ACTIVATION_TABLE_STARTS = "<--table Office365DeviceActivations starts-->";
    public static final String OFFICE365_DEVICE_ACTIVATION_HEADER= "ActivationProductType|ActivationWindows|ActivationMac|ActivationAndroid|ActivationIOS";
    public static final String OFFICE365_DEVICE_ACTIVATION_TABLE_ENDS= "<--table Office365DeviceActivations ends-->";


    public static final String EXCHANGE_ONLINE_TOP_MAILBOX_STARTS = "<--table TopMailboxesBySize starts-->";
    /**
     * Both top-mailbox headers sit under the same markers. The _PS_ variant has 6 columns, and the
     * _RESTAPI_ variant has 11 with quota and archive fields. Both begin with the same three
     * columns and end with LastLogonTime.
     */
    public static final String EXCHANGE_ONLINE_TOP_MAILBOX_PS_HEADER = "MailboxUsername|TotalMailboxSize|NumberOfItems|DeletedItemCount|DeletedItemSizeByte|LastLogonTime";
    public static final String EXCHANGE_ONLINE_TOP_MAILBOX_RESTAPI_HEADER = "MailboxUsername|TotalMailboxSize|NumberOfItems|IssueWarningQuotaByte|ProhibitSendQuotaByte|ProhibitSendReceiveQuotaByte|DeletedItemCount|DeletedItemSizeByte|DeletedItemQuotaByte|HasArchive|LastLogonTime";
    public static final String EXCHANGE_ONLINE_TOP_MAILBOX_ENDS = "<--table TopMailboxesBySize ends-->";

    public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_STARTS = "<--table InactiveMailboxUsers starts-->";
    public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_HEADER = "MailboxUserName|LastLogonTime|DaysSinceLoggedIn";
    public static final String EXCHANGE_ONLINE_INACTIVE_MAILBOX_ENDS = "<--table InactiveMailboxUsers ends-->";

    public static final String SHAREPOINT_ONLINE_SITES_STARTS = "<--table SharepointOnlineSites starts-->";
    /**
     * Seventeen columns per site, in this order.
     */
    public static final String SHAREPOINT_ONLINE_SITES_HEADER = "SiteURL|LastContentModifiedDate|Status|StorageUsed|StorageQuota|StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|LockState|TotalFileCount|ActiveFileCount|PageViewCount|VisitedPageCount";
    public static final String SHAREPOINT_ONLINE_SITES_ENDS = "<--table SharepointOnlineSites ends-->";

    
    /**
     * Only three services are listed here. Office365 and Skype for Business have display names but
     * are not in this list.
     */
    public static final ArrayList<String> SERVICES = new ArrayList<String>(Arrays.asList(EXCHANGEONLINE, SHAREPOINTONLINE, MICROSOFTTEAMS));
    /**
     * Values come from FormatUtil.getString resource keys, resolved once during static
     * initialization. The map then holds the resulting strings.
     */
    public static HashMap<String, String> servicesCommonNameMapping  = new HashMap<String, String>();
    /**
     * Five keys are mapped here: the three listed services plus Office365 and Skype for Business.
     */
    public static HashMap<String, String> servicesDisplayName  = new HashMap<String, String>();
    /**
     * Holds 17 entries, all on port 443: 7 with useHTTPS false, then 10 with it true.
     */
    public static List<Endpoint> office365Endpoints = new ArrayList<Endpoint>();
    public static List<Endpoint> exchangeOnlineEndpoints = new ArrayList<Endpoint>();
    public static List<Endpoint> sharepointOnlineEndpoints = new ArrayList<Endpoint>();
    public static List<Endpoint> msteamsEndpoints = new ArrayList<Endpoint>();

    static {
        
        // This lookup runs during class initialization, so any FormatUtil failure surfaces the
        // first time the class is used.
        servicesCommonNameMapping.put(EXCHANGEONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.exchangeonline"));
        servicesCommonNameMapping.put(SHAREPOINTONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.sharepointonline"));
        servicesCommonNameMapping.put(MICROSOFTTEAMS, FormatUtil.getString("am.webclient.discovery.office365.services.microsoftteams"));
        

        servicesDisplayName.put(OFFICE365, MS365_DISPLAYNAME);
        servicesDisplayName.put(EXCHANGEONLINE, EXCHANGEONLINE_DISPLAYNAME);
        servicesDisplayName.put(SHAREPOINTONLINE, SHAREPOINTONLINE_DISPLAYNAME);
        servicesDisplayName.put(SKYPEFORBUSINESSONLINE, SKYPEFORBUSINESSONLINE_DISPLAYNAME);
        servicesDisplayName.put(MICROSOFTTEAMS, MICROSOFTTEAMS_DISPLAYNAME);
        
        //UAC-Commons 
        office365Endpoints.add(new Endpoint("api.login.microsoftonline.com", 443, false));
        office365Endpoints.add(new Endpoint("clientconfig.microsoftonline-p.net", 443, false));
        office365Endpoints.add(new Endpoint("hip.microsoftonline-p.net", 443, false));
        office365Endpoints.add(new Endpoint("hipservice.microsoftonline.com", 443, false));
        office365Endpoints.add(new Endpoint("logincert.microsoftonline.com", 443, false));
        office365Endpoints.add(new Endpoint("login.microsoftonline-p.com", 443, false));
        office365Endpoints.add(new Endpoint("nexus.microsoftonline-p.com", 443, false));
        //UAC-RWA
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
        //exchange online
        exchangeOnlineEndpoints.add(new Endpoint("smtp.office365.com", 587, false));
        exchangeOnlineEndpoints.add(new Endpoint("outlook.office365.com", 443, false));
        exchangeOnlineEndpoints.add(new Endpoint("outlook.office365.com", 993, false));
        exchangeOnlineEndpoints.add(new Endpoint("outlook.office.com", 995, false));
        exchangeOnlineEndpoints.add(new Endpoint("outlook.office365.com", 443, true));
        //sharepoint online
        sharepointOnlineEndpoints.add(new Endpoint("skydrive.wns.windows.com", 443, false));
        sharepointOnlineEndpoints.add(new Endpoint("admin.onedrive.com", 443, true));
        sharepointOnlineEndpoints.add(new Endpoint("onedrive.live.com", 443, true));
        // This entry and the next carry a path after the host name, so getHost returns host plus
        // path for them.
        sharepointOnlineEndpoints.add(new Endpoint("officeclient.microsoft.com/config16", 443, true));
        sharepointOnlineEndpoints.add(new Endpoint("odc.officeapps.live.com/odc/emailhrd", 443, true));
        //msteams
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
        
        }

    /**
     * Holds one host, port and HTTPS flag, fixed at construction because the class has no setters.
     * Because useHTTPS() has no get or is prefix, JavaBeans introspection does not see it as a
     * property getter.
     */
    public static class Endpoint {
        private String host;
        private int port;
        private boolean useHTTPS;

        public Endpoint(String host, int port, boolean useHTTPS) {
            this.host = host;
            this.port = port;
            this.useHTTPS = useHTTPS;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public boolean useHTTPS() {
            return useHTTPS;
        }
    }
}
