/*
 * Holds names for Office 365 service kinds, the PowerShell script file names for connectivity
 * checks and metric collection, and marker lines that open and close each service's health table
 * in text output. A static initializer runs once when the class is first initialized. It fills
 * four lookup maps keyed by the service name constants, so callers can go from a service name to
 * its localized name, quoted display name or table markers.
 */
package com.me.apm.office365.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Office365Constants {

    public static final String OFFICE365                            =  "Office365";
    public static final String EXCHANGEONLINE                       =  "ExchangeOnline";
    public static final String SHAREPOINTONLINE                     =  "SharepointOnline";
    public static final String SKYPEFORBUSINESSONLINE               = "SkypeForBusinessOnline";
    public static final String MICROSOFTTEAMS                       = "MicrosoftTeams";
    public static final String CHECKAUTH_OFFICE365                  = "Office365CheckConnectivity.ps1";
    public static final String GETDATA_OFFICE365                    = "Office365Metrics.ps1";
    public static final String GETDATA_EXCHANGEONLINE               = "ExchangeOnlineMetrics.ps1";
    public static final String GETDATA_SFBONLINE                    = "SkypeForBusinessOnlineMetrics.ps1";
    public static final String GETDATA_SHAREPOINTONLINE             = "SharepointOnlineMetrics.ps1";
    public static final String GETDATA_SERVICEHEALTH                = "Office365ServiceHealth.ps1";
    public static final String GETDATA_MICROSOFTTEAMS_POWERSHELL     = "MicrosoftTeamsPowershellMetrics.ps1";
    public static final String GETDATA_MICROSOFTTEAMS_API            = "MicrosoftTeamsAPIMetrics.ps1";
    /**
     * Markers follow the pattern "<--table XServices starts-->" and "<--table XServices ends-->".
     * The Skype pair uses SFBOnline and the Teams pair uses MSTeams in place of the full service
     * name.
     */
    public static final String OFFICE365_STARTS                     =  "<--table Office365Services starts-->";
    /**
     * Pipe-separated header naming six columns in this order, from ServiceFeatureName to
     * Description.
     */
    public static final String SERVICEHEALTH_HEADER                 = "ServiceFeatureName | Status | AffectedTenantCount | AffectedUserCount | LastUpdatedTime | Description ";
    public static final String OFFICE365_ENDS                       =  "<--table Office365Services ends-->";
    /**
     * Each display name keeps single quotes inside the string, so the value inserted into text is
     * 'Exchange Online' with the quote characters included.
     */
    public static final String EXCHANGEONLINE_DISPLAYNAME           = "'Exchange Online'";
    public static final String EXCHANGEONLINE_STARTS                = "<--table ExchangeOnlineServices starts-->";
    public static final String EXCHANGEONLINE_ENDS                  = "<--table ExchangeOnlineServices ends-->";
    public static final String SHAREPOINTONLINE_DISPLAYNAME         = "'Sharepoint Online'";
    public static final String SHAREPOINTONLINE_STARTS              = "<--table SharepointOnlineServices starts-->";
    public static final String SHAREPOINTONLINE_ENDS                = "<--table SharepointOnlineServices ends-->";
    public static final String SKYPEFORBUSINESSONLINE_DISPLAYNAME   =  "'Skype for Business'";
    public static final String SKYPEFORBUSINESSONLINE_STARTS        = "<--table SFBOnlineServices starts-->";
    public static final String SKYPEFORBUSINESSONLINE_ENDS          = "<--table SFBOnlineServices ends-->";
    public static final String MICROSOFTTEAMS_DISPLAYNAME           =  "'Microsoft Teams'";
    public static final String MICROSOFTTEAMS_STARTS                = "<--table MSTeamsServices starts-->";
    public static final String MICROSOFTTEAMS_ENDS                  = "<--table MSTeamsServices ends-->";

    /**
     * Lists only Exchange Online, SharePoint Online and Microsoft Teams, so code that loops over
     * SERVICES never visits Office365 or Skype for Business.
     */
    public static final ArrayList<String> SERVICES                  =  new ArrayList<String> (Arrays.asList(EXCHANGEONLINE, SHAREPOINTONLINE, MICROSOFTTEAMS));

    /**
     * These references are not final; the shown code fills them only in the static block below.
     */
    public static HashMap<String, String> servicesCommonNameMapping =  new HashMap<String, String>();
    public static HashMap<String, String> servicesDisplayName       =  new HashMap<String, String>();
    public static HashMap<String, String> serviceHealthTableStarts      =  new HashMap<String, String>();
    public static HashMap<String, String> serviceHealthTableEnds        =  new HashMap<String, String>();

    static {

        // Only the three SERVICES members get a localized name, looked up by resource key. An
        // exception thrown here would fail class initialization.
        servicesCommonNameMapping.put(EXCHANGEONLINE, FormatUtil.getString("am.webclient.discovery.office365.services.exchangeonline"));
        servicesCommonNameMapping.put(SHAREPOINTONLINE , FormatUtil.getString("am.webclient.discovery.office365.services.sharepointonline"));
        servicesCommonNameMapping.put(MICROSOFTTEAMS , FormatUtil.getString("am.webclient.discovery.office365.services.microsoftteams"));

        // Five entries: Office365 plus all four named services, including Skype for Business.
        servicesDisplayName.put(OFFICE365, "");
        servicesDisplayName.put(EXCHANGEONLINE ,  EXCHANGEONLINE_DISPLAYNAME);
        servicesDisplayName.put(SHAREPOINTONLINE ,   SHAREPOINTONLINE_DISPLAYNAME);
        servicesDisplayName.put(SKYPEFORBUSINESSONLINE ,   SKYPEFORBUSINESSONLINE_DISPLAYNAME);
        servicesDisplayName.put(MICROSOFTTEAMS ,   MICROSOFTTEAMS_DISPLAYNAME);

        // Four entries: Office365 and the three SERVICES members. Skype for Business has no entry,
        // so get(SKYPEFORBUSINESSONLINE) returns null even though its STARTS constant exists.
        serviceHealthTableStarts.put(OFFICE365, OFFICE365_STARTS);
        serviceHealthTableStarts.put(EXCHANGEONLINE,  EXCHANGEONLINE_STARTS);
        serviceHealthTableStarts.put(SHAREPOINTONLINE ,   SHAREPOINTONLINE_STARTS);
        serviceHealthTableStarts.put(MICROSOFTTEAMS ,   MICROSOFTTEAMS_STARTS);

        // Keys match serviceHealthTableStarts exactly, so each start marker has its end
        // counterpart.
        serviceHealthTableEnds.put(OFFICE365, OFFICE365_ENDS);
        serviceHealthTableEnds.put(EXCHANGEONLINE,  EXCHANGEONLINE_ENDS);
        serviceHealthTableEnds.put(SHAREPOINTONLINE ,   SHAREPOINTONLINE_ENDS);
        serviceHealthTableEnds.put(MICROSOFTTEAMS ,   MICROSOFTTEAMS_ENDS);
    }

}
