/*
 * Seeds default dashboard pages and their widgets into AM_MYPAGES, AM_MYPAGE_WIDGETS,
 * AM_MYPAGE_LAYOUT and AM_MYPAGE_WIDGET_MAPPING, and picks the set from edition flags in Constants
 * and EnterpriseUtil. The check methods look for a marker, either an empty AM_MYPAGES or an
 * AM_GLOBALCONFIG row. If it is missing, they call a builder that picks page IDs, inserts each
 * page row and passes a comma-separated list of widget type codes to createandMapWidgets. That
 * method returns the new widget IDs in list order, and builders index into that list to tune
 * single widgets, so list positions and returned positions must stay aligned. Page and widget IDs
 * follow the current table maxima or, on non-admin servers with empty tables, the distributed
 * start resource ID. Every database error is printed and swallowed, so no method here reports
 * failure to its caller.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Creates the default Mashups (dashboards) and their widgets for each edition.
 */
public class DashboardUtil {
    /**
     * Returns the USERID of the row whose USERNAME is admin, as a string. Builders splice this
     * value unquoted into their insert statements as the owner column. It stays "-1" when no such
     * row exists or the query throws, so pages are then written with USERID -1.
     */
    public static String getAdminUserId() {
        String query = "select USERID from AM_UserPasswordTable where USERNAME='admin'";
        String userid = "-1";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                userid = rs.getString("USERID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closed in finally so the result set is released whether the query succeeded or
            // threw; the same pattern repeats in the other query methods.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return userid;
    }

    /**
     * Calls createDefaultdashboards only when AM_MYPAGES holds no rows at all, so any existing
     * page, default or user-made, suppresses the whole default set. count(*) yields one row even
     * on an empty table, so the value read, not rs.next(), decides.
     */
    public static void addDefaultDashboardsIfNotPresent() {
        String query = "select count(*) from AM_MYPAGES";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                int isInitialInstalled = rs.getInt(1);
                if (isInitialInstalled < 1) {
                    createDefaultdashboards();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void addIT360DashboardsIfNotPresent() {
        // The marker key is the localized text of the servers-dashboard resource string, and
        // createIT360Defaultdashboards inserts a row under the same key. Only whether a row comes
        // back matters; its VALUE is never read here.
        String query = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='"
                + FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard") + "'";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (!rs.next()) {
                createIT360Defaultdashboards();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the standard default pages on consecutive page IDs: a home page, a one-widget code 21
     * page, an availability-titled page and, conditionally, a page with one code 301 widget. Each
     * page ID is also listed in AM_DEFAULT_DASHBOARDS. With Constants.sqlManager set,
     * createSQLDefaultdashboards does the work instead. One try covers every step, so an exception
     * stops the later pages while earlier inserts remain.
     */
    public static void createDefaultdashboards() {
        if (Constants.sqlManager) {
            createSQLDefaultdashboards();
        } else {
            String userid = getAdminUserId();
            try {
                // Page IDs start at 1 on the admin server. Elsewhere they start one past the
                // distributed start resource ID, so a start ID of 5000 gives pages 5001, 5002,
                // 5003 and 5004. A start ID that fails to parse falls back to 1.
                int pageid = 1;
                if (!EnterpriseUtil.isAdminServer()) {
                    try {
                        pageid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;// Dashboard ID has to be generated based on the Distributed Resource ID
                    } catch (Exception ex) {
                        pageid = 1;
                        ex.printStackTrace();
                    }
                }
                // Home page widget codes in layout order, placed in two columns of widths 60 and
                // 40; the unused third and fourth widths are written as 1.
                String selectedWidgets = "201,104,51";
                int noOfColumns = 2;
                String defaultDispName = "am.mypage.defaulthome.text";

                // With Constants.isIt360 set, the home page gets one column and only the code 201
                // widget.
                if (Constants.isIt360) {
                    noOfColumns = 1;
                    selectedWidgets = "201";
                }
                // The page name comes from FormatUtil.getString on the resource key. PAGETYPE
                // 'globalpage' is used for every page this class creates.
                String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString(defaultDispName) + "','','globalpage'," + noOfColumns + ",60,40,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
                // createandMapWidgets takes the page ID as a string and writes the widget, mapping
                // and layout rows; the IDs it returns are not needed for this page.
                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
                
                // Creating Default Flash View 
                pageid++;
                String flashviewname = FormatUtil.getString("am.webclient.flashview.displayname");
                // Each single quote in the localized name becomes backslash-quote so the name
                // stays inside the quoted SQL literal; a name a'b becomes a\'b.
                flashviewname = findAndReplaceAll(flashviewname, "'", "\\'");
                String myPageQuery4 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + flashviewname + "','','globalpage'," + 1 + ",100,0,0,0)";
                System.out.println("myPageQuery4" + myPageQuery4);
                AMConnectionPool.executeUpdateStmt(myPageQuery4);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
                // Code 21 is the only widget on this one-column page of full width 100;
                // getWidgetTypeName gives it the am.mypage.businessview.widget.text name.
                String selectedWidgets4 = "21";
                createandMapWidgets(selectedWidgets4, String.valueOf(pageid), userid);
 
                pageid++;
                String myPageQuery2 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dasboard.availabilitytab.title") + "','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery2);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
                // Code 202 is one of the codes for which createandMapWidgets stores
                // SELECTMONITORTYPE ALL.
                String selectedWidgets2 = "202";
                createandMapWidgets(selectedWidgets2, String.valueOf(pageid), userid);
                //QOS dashboard must not be created in IT360
                if (!Constants.isIt360) {
                    // The page ID advances before the locale test, so with any other locale this
                    // ID is simply left unused; nothing after this block in the method uses
                    // pageid.
                    pageid++;
                    // The locale is read from a JVM system property, so a missing property skips
                    // this page exactly as a non-matching locale does.
                    String loc = System.getProperty("locale"); //when the system is configured with US locale for display,then create QOS dashboard
                    if (loc != null && loc.equalsIgnoreCase("en_US")) {
                        String myPageQuery3 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dasboard.qos.title") + "','','globalpage',1,100,0,0,0)";
                        AMConnectionPool.executeUpdateStmt(myPageQuery3);
                        AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
                        String selectedWidgets3 = "301";
                        // Code 301 yields one widget, and its ID is the first comma-separated
                        // entry of the returned string.
                        String[] widgetids = createandMapWidgets(selectedWidgets3, String.valueOf(pageid), userid).split(",");
                        if (widgetids.length > 0) {
                            // Fills the widget row with its localized display name, a URL, a
                            // localized description and a height of 1400, replacing the empty
                            // values createandMapWidgets stored.
                            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.widget.qos.title") + "',WIDGETURL='http://talrazo.com/apm-widget.html',DESCRIPTION='" + FormatUtil.getString("am.webclient.widget.qos.description") + "',HEIGHT='1400' where WIDGETID=" + widgetids[0]);
                        }
                        // Adds an AM_GLOBALCONFIG flag row with value 'true' once this page and
                        // its widget are written.
                        String query = "INSERT INTO AM_GLOBALCONFIG VALUES('site24x7.dashboard.inserted','true')";
                        AMConnectionPool.executeUpdateStmt(query);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds six pages on consecutive IDs after the current maximum: an overview page, then
     * Servers, two one-column pages for servers, Applications and Network Devices. Each page goes
     * into AM_DEFAULT_DASHBOARDS and is registered as a tab through setForpageAndTaborder. The
     * Servers, Applications and Network Devices page IDs are stored in AM_GLOBALCONFIG under
     * localized key names, and the Servers row is the marker addIT360DashboardsIfNotPresent
     * checks. One try covers everything, so a failure stops all later pages.
     */
    public static void createIT360Defaultdashboards() {
        String globalConfigQuery = null;
        try {
            String userid = getAdminUserId();
            // getMaxPageId returns the last used ID, so the increment gives the first free one. A
            // maximum of 4 puts the overview at 5 and the following pages at 6 to 10.
            int pageid = getMaxPageId();
            pageid++;
            String spEditionQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Overview") + "','','globalpage',2,50,50,1,1)";
            AMConnectionPool.executeUpdateStmt(spEditionQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
            // Code 201 first, then three 104 and 107 pairs that the updates below label for
            // servers, applications and network devices; the MSP edition puts 401 in front.
            String spWidgets = "201,104,107,104,107,104,107";
            if (EnterpriseUtil.isIt360MSPEdition()) {
                spWidgets = "401," + spWidgets;
            }
            // Indexes into spWidgetIds follow the MSP order of spWidgets, where "401" is at
            // position 0. Other editions get an empty first entry so the same positions apply.
            String[] spWidgetIds = ((EnterpriseUtil.isIt360MSPEdition() ? "" : ",") + createandMapWidgets(spWidgets, String.valueOf(pageid), userid)).split(",");
            // The three 104 widgets at indexes 2, 4 and 6 are tied to SYS, to the application
            // groups through associateAppsType, and to NWD. The display-name updates below label
            // the same three widgets.
            AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values (" + spWidgetIds[2] + ",'SYS')");
            associateAppsType(new String[]{spWidgetIds[4]});
            AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values (" + spWidgetIds[6] + ",'NWD')");
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("Infrastructure Snapshot") + "-" + FormatUtil.getString("Servers") + "' where WIDGETID=" + spWidgetIds[2]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("Infrastructure Snapshot") + "-" + FormatUtil.getString("Applications") + "' where WIDGETID=" + spWidgetIds[4]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("Infrastructure Snapshot") + "-" + FormatUtil.getString("Network Devices") + "' where WIDGETID=" + spWidgetIds[6]);
            // The 107 widgets at indexes 3 and 5 get resource type, monitor type, report period,
            // limit type, limit and height. createandMapWidgets had left -1 or empty values there.
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.common.availability.text") + "-" + FormatUtil.getString("Servers") + "', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + spWidgetIds[3]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.common.availability.text") + "-" + FormatUtil.getString("Applications") + "', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + spWidgetIds[5]);
            if (EnterpriseUtil.isIt360MSPEdition()) {
                // This update runs only in the MSP edition.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.common.availability.text") + "-" + FormatUtil.getString("Network Devices") + "', RESOURCETYPE='$ComplexType_NetworkDevices',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + spWidgetIds[7]);
                //Insert SP Edition Dashboard's ID in AM_GlobalConfig 
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("it360.sp.spdashboard") + "','" + pageid + "')");
            }
            // Registers the overview page in AM_DASHBOARDS under FORPAGE 1, after the existing
            // tabs of that group.
            setForpageAndTaborder(pageid, userid, "1");
            pageid++;
            //Insert Servers Dashboard's ID in AM_GlobalConfig TABLE
            System.out.println("createIT360Defaultdashboards : Servers Dashboard");
            String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Servers") + "','','globalpage',2,50,50,1,1)";
            AMConnectionPool.executeUpdateStmt(myPageQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
            // Servers page positions: index 0 is a 107 widget, index 1 a 104, index 2 a 51, and
            // indexes 3 to 5 are code 1 widgets. The statements below address them by these
            // positions.
            String selectedWidgets = "107,104,51,1,1,1";
            String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
            // Both the 104 and the 51 widget on this page are limited to the SYS resource group.
            AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values (" + widgetids[1] + ",'SYS')");
            AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values (" + widgetids[2] + ",'SYS')");
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.common.availability.text") + "', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[0]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[1]);
            // createandMapWidgets already stored $ComplexType_All, ALL and limit 10 for the code
            // 51 widget. This update sets them again and adds report period -1, limit type -1 and
            // height 500.
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='-1',LIMITTYPE='-1',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[2]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("CPU Utilization") + "', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[3]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("Physical Memory Utilization") + "', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[4]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("Disk Utilization") + "', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[5]);
            // Each code 1 widget gets one attribute row with graph type inlinebar and
            // ISPRIMARYATTRIBUTE 0; the numeric attribute IDs are passed as they stand.
            AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[3] + ",9204,'inlinebar',0)");
            AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[4] + ",9202,'inlinebar',0)");
            AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[5] + ",711,'inlinebar',0)");
            // This is the row addIT360DashboardsIfNotPresent looks for. It is written only after
            // the Servers page and its widgets, so a failure before here leaves no marker.
            globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard") + "','" + pageid + "')";
            AMConnectionPool.executeUpdateStmt(globalConfigQuery);
            // The Servers page uses FORPAGE 1, while the two one-column pages below use FORPAGE 3,
            // so each group keeps its own tab order.
            setForpageAndTaborder(pageid, userid, "1");
            System.out.println("createIT360Defaultdashboards : Servers Availability Dashboard");
            pageid++;
            String availDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversavail") + "','','globalpage',1,100,0,0,0)";
            AMConnectionPool.executeUpdateStmt(availDashQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
            String availabilityWidget = "105";
            // A single-code list returns a single ID with no comma, so the string goes straight
            // into the WHERE clause below.
            String serAvailWidgetId = createandMapWidgets(availabilityWidget, String.valueOf(pageid), userid);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.common.availability.text") + "',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID=" + serAvailWidgetId);
            setForpageAndTaborder(pageid, userid, "3");
            System.out.println("createIT360Defaultdashboards : Servers Health Dashboard");
            pageid++;
            String healthDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.monitorgroupsecond.category.servershealth") + "','','globalpage',1,100,0,0,0)";
            AMConnectionPool.executeUpdateStmt(healthDashQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
            String healthWidget = "106";
            String serHealthWidgetId = createandMapWidgets(healthWidget, String.valueOf(pageid), userid);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.hometab.healthdashboard.title") + "',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID=" + serHealthWidgetId);
            // Same FORPAGE 3 group as the previous page, so this page takes the next tab order
            // after it.
            setForpageAndTaborder(pageid, userid, "3");
            //Insert Applications Dashboard's ID in AM_GlobalConfig TABLE
            pageid++;
            System.out.println("createIT360Defaultdashboards : Applications Dashboard");
            myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Applications") + "','','globalpage',2,50,50,1,1)";
            AMConnectionPool.executeUpdateStmt(myPageQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
            selectedWidgets = "104,51,1";
            // Applications page positions: index 0 is a 104 widget, index 1 a 51 and index 2 a
            // code 1 widget.
            widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
            // The 104 and 51 widgets are both associated with every resource group that
            // associateAppsType does not skip.
            associateAppsType(new String[]{widgetids[0], widgetids[1]});
            // The code 1 widget gets a resource type, limits and height, then one attribute row
            // with graph type linenotable.
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.hometab.highresptimemonitors.columnheader.resptime") + "', RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[2]);
            AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[2] + ",1208,'linenotable',0)");
            // Stores this page ID in AM_GLOBALCONFIG under the localized applications-dashboard
            // key.
            globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.monitorgroupsecond.category.appsdashboard") + "','" + pageid + "')";
            AMConnectionPool.executeUpdateStmt(globalConfigQuery);
            setForpageAndTaborder(pageid, userid, "1");
            //Insert Network Devices Dashboard's ID in AM_GlobalConfig TABLE
            pageid++;
            myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Network Devices") + "','','globalpage',2,50,50,1,1)";
            AMConnectionPool.executeUpdateStmt(myPageQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values(" + pageid + ")");
            // Network Devices page: the 107 widget at index 0 is labeled and set to
            // $ComplexType_NetworkDevices, and the 104 and 51 widgets are tied to NWD.
            selectedWidgets = "107,104,51";
            widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("it360.dashboard.networkdevicesdashboard") + "',RESOURCETYPE='$ComplexType_NetworkDevices',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID=" + widgetids[0]);
            AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values (" + widgetids[1] + ",'NWD')");
            AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values (" + widgetids[2] + ",'NWD')");
            // The same localized string serves as the widget display name above and as the
            // AM_GLOBALCONFIG key here.
            globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("it360.dashboard.networkdevicesdashboard") + "','" + pageid + "')";
            AMConnectionPool.executeUpdateStmt(globalConfigQuery);
            setForpageAndTaborder(pageid, userid, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one AM_WIDGETS_ASSOCIATEDTYPES row per widget ID and per resource group. Groups come
     * from the keys of Constants.resourceGroupsandDesc when that map is non-empty, and otherwise
     * from the distinct RESOURCEGROUP values of AM_ManagedResourceType. All rows go into one batch
     * executed at the end, so a failure before executeBatch inserts nothing. With groups APP, DBS
     * and SYS and two widget IDs, four rows are written.
     */
    private static void associateAppsType(String[] widgetids) {
        ResultSet rs = null;
        PreparedStatement associatedTypesPs = null;
        // The empty array is only a type template for toArray, which allocates a new array of the
        // needed size. If the source holds no groups, the batch stays empty.
        String[] associatedTypes = {};
        try {
            if (Constants.resourceGroupsandDesc != null && Constants.resourceGroupsandDesc.size() != 0) {
                associatedTypes = Constants.resourceGroupsandDesc.keySet().toArray(associatedTypes);
            } else {
                ArrayList<String> al = new ArrayList<>();
                rs = AMConnectionPool.executeQueryStmt("select DISTINCT AM_ManagedResourceType.RESOURCEGROUP from AM_ManagedResourceType");
                while (rs.next()) {
                    al.add(rs.getString(1));
                }
                associatedTypes = al.toArray(associatedTypes);
            }
            // One prepared statement serves the whole loop. Parameter 1 is set once per widget ID,
            // and parameter 2 is set for each kept group before addBatch.
            associatedTypesPs = AMConnectionPool.getConnection().prepareStatement("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values(?,?)");
            for (int i = 0; i < widgetids.length; i++) {
                associatedTypesPs.setString(1, widgetids[i]);
                for (int j = 0; j < associatedTypes.length; j++) {
                    String resType = associatedTypes[j];
                    // Skip the SYS, NWD, NET and HAI resource groups
                    if (resType.equalsIgnoreCase("SYS") || resType.equalsIgnoreCase("NWD") || resType.equalsIgnoreCase("NET") || resType.equalsIgnoreCase("HAI")) {
                        continue;
                    }
                    associatedTypesPs.setString(2, resType);
                    associatedTypesPs.addBatch();
                }
            }
            associatedTypesPs.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            try {
                associatedTypesPs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the Constants.sqlManager pages on consecutive IDs. The first is a three-column home
     * page with widths 44, 28 and 28. The next two are one-column pages with a single 105 widget
     * and a single 106 widget. Each page has its own try, so a failure on one page still lets the
     * next be created, and the page ID advances either way.
     */
    public static void createSQLDefaultdashboards() {
        String userid = getAdminUserId();
        try {
            // Page IDs start the same way as in createDefaultdashboards: 1 on the admin server,
            // otherwise one past the distributed start resource ID.
            int pageid = 1;
            if (!EnterpriseUtil.isAdminServer()) {
                try {
                    pageid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;// Dashboard ID has to be generated based on the Distributed Resource ID
                } catch (Exception ex) {
                    pageid = 1;
                    ex.printStackTrace();
                }
            }
            String myPageQuery = "";
            String selectedWidgets = "";
            try {
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.mypage.defaulthome.text") + "','','globalpage',3,44,28,28,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                // Positions 0 to 7 hold codes 107, 1, 1, 201, 1, 1, 51, 1. The code 1 widgets at
                // 1, 2, 4, 5 and 7 are configured below. Positions 0, 3 and 6 keep their
                // createandMapWidgets defaults, which under Constants.sqlManager include the fixed
                // MSSQL-DB-server resource type.
                selectedWidgets = "107,1,1,201,1,1,51,1";
                String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[1] + ",1307,'barnotable',0)");
                // Widgets 1 and 2 are switched to $ComplexType_Windows. Widgets 4, 5 and 7 keep
                // the resource type createandMapWidgets stored.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.hometab.highcpuservers.title") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.hometab.highcpuservers.description") + "',RESOURCETYPE='$ComplexType_Windows',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID=" + widgetids[1]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[2] + ",1302,'barnotable',0)");
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.mypage.highmemoryservers.text") + "',DESCRIPTION='" + FormatUtil.getString("am.mypage.highmemoryservers.description") + "', RESOURCETYPE='$ComplexType_Windows',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID=" + widgetids[2]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[7] + ",3128,'nograph',0)");
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.mypage.highdatafiles.text") + "',DESCRIPTION='" + FormatUtil.getString("am.mypage.highdatafiles.description") + "',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID=" + widgetids[7]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[4] + ",3142,'barnotable',0)");
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.mypage.highsqlmemory.text") + "',DESCRIPTION='" + FormatUtil.getString("am.mypage.highsqlmemory.description") + "',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID=" + widgetids[4]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[5] + ",3103,'barnotable',0)");
                // Only this widget sorts with LIMITTYPE asc; the other four configured widgets use
                // desc.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.mypage.lowbufferhitratio.text") + "',DESCRIPTION='" + FormatUtil.getString("am.mypage.lowbufferhitratio.description") + "',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='asc',HEIGHT='500' where WIDGETID=" + widgetids[5]);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                pageid++;
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dasboard.availabilitytab.title") + "','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                selectedWidgets = "105";

                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                pageid++;
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dasboard.performancetab.title") + "','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                selectedWidgets = "106";

                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts one widget per comma-separated type code in widgetlist, maps each to the page, and
     * places them at layout positions 0 to n-1 ahead of the page's existing widgets. Returns the
     * new IDs comma-joined in list order, such as 12,13,14, or an empty string if none succeeded.
     * IDs run consecutively from the table maximum plus one. A failed widget still uses up its ID,
     * so the result can skip numbers and hold fewer entries than widgetlist.
     */
    public static String createandMapWidgets(String widgetlist, String pageid, String userid) {
        StringBuilder widgetids = new StringBuilder();
        try {
            ResultSet rs = null;
            String[] widgets = widgetlist.split(",");
            // Once a code 3 widget sets this to 1, it stays 1 for every later widget in the same
            // call, because it is written to UTILCOLUMN1 of each row.
            int showAlertStatusForMetrics = 0;
            int widgetid = -1;
            try {
                rs = AMConnectionPool.executeQueryStmt("select max(WIDGETID) as maxid from AM_MYPAGE_WIDGETS");
                if (rs.next()) {
                    // max() over an empty table returns one NULL row. The first ID is then 1, or
                    // start ID + 1 on non-admin servers, which matches how page IDs start.
                    if (rs.getString("maxid") == null) {
                        widgetid = 1;
                        if (!EnterpriseUtil.isAdminServer()) {
                            try {
                                widgetid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                                widgetid++;
                            } catch (Exception ex) {
                                widgetid = 1;
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // An existing maximum of 41 makes the first new widget 42.
                        widgetid = Integer.parseInt(rs.getInt("maxid") + "");
                        widgetid++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Shifts the page's existing layout rows by the number of new widgets before any
            // insert. A page whose widgets sit at 0 and 1 and gets three new ones ends up with the
            // new ones at 0 to 2 and the old ones at 3 and 4.
            try {
                String updateOrderColumnQuery = null;
                if (widgets != null) {
                    updateOrderColumnQuery = "update AM_MYPAGE_LAYOUT set ORDERID=" + ("ORDERID+" + widgets.length) + " where PAGEID=" + pageid;
                    AMConnectionPool.executeUpdateStmt(updateOrderColumnQuery);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            for (int i = 0; i < widgets.length; i++) {
                try {
                    String displayname = getWidgetTypeName(widgets[i]);
                    displayname = findAndReplaceAll(displayname, "'", "\\'");
                    // LIMIT_N defaults to 5000 and is 10 for codes 1 and 51. Under
                    // Constants.sqlManager, code 1 drops to 5 and every widget gets the fixed
                    // resource type, which overrides the $ComplexType_All set for code 51.
                    String limitn = "5000";
                    String description = "";
                    if (widgets[i].equals("1") || widgets[i].equals("51")) {
                        limitn = "10";
                    }
                    String resourcetype = "";
                    String selectmonitortype = "-1";
                    if (widgets[i].equals("51")) {
                        resourcetype = "$ComplexType_All";
                        selectmonitortype = "ALL";
                        displayname = FormatUtil.getString("am.homepage.top10.alarms.text");
                    }

                    // Condition for SQL Manager
                    if (Constants.sqlManager) {
                        resourcetype = "MSSQL-DB-server";
                        if (widgets[i].equals("1")) {
                            limitn = "5";
                        }
                    }
                    // These five codes are stored with SELECTMONITORTYPE ALL; other codes keep -1
                    // unless code 51 set ALL above.
                    if (widgets[i].equals("106") || widgets[i].equals("105") || widgets[i].equals("107") || widgets[i].equals("202") || widgets[i].equals("203")) {
                        selectmonitortype = "ALL";
                    }
                    if (widgets[i].equals("300")) {
                        description = FormatUtil.getString("am.mypage.widgets.helpmessage.text");
                    }
                    if (widgets[i].equals("3")) {
                        showAlertStatusForMetrics = 1;
                    }
                    // REPORTPERIOD and LIMITTYPE start as -1 and WIDGETURL as empty. Builders that
                    // need other values update the row after this call returns.
                    String newWidgetQuery = "insert into AM_MYPAGE_WIDGETS(WIDGETID,DISPLAYNAME,WIDGETTYPE,RESOURCETYPE,SELECTMONITORTYPE,REPORTPERIOD,LIMITTYPE,LIMIT_N,WIDGETURL,DESCRIPTION,UTILCOLUMN1) values(" + widgetid + ",'" + displayname + "'," + widgets[i] + ",'" + resourcetype + "','" + selectmonitortype + "','-1','-1'," + limitn + ",'','" + description + "'," + showAlertStatusForMetrics + ") ";
                    AMConnectionPool.executeUpdateStmt(newWidgetQuery);
                    String page_widget_layoutQuery = "insert into AM_MYPAGE_LAYOUT(PAGEID,WIDGETID,ORDERID,USERID) values(" + pageid + "," + widgetid + "," + i + "," + userid + ")";
                    String page_widget_mappingQuery = "insert into AM_MYPAGE_WIDGET_MAPPING(PAGEID,WIDGETID) values(" + pageid + "," + widgetid + ")";
                    // The mapping and layout rows follow the widget row. The ID is appended only
                    // after all three inserts succeed.
                    AMConnectionPool.executeUpdateStmt(page_widget_mappingQuery);
                    AMConnectionPool.executeUpdateStmt(page_widget_layoutQuery);
                    widgetids.append(widgetid).append(",");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Incremented outside the inner try, so a failed widget does not hand its ID to
                // the next one.
                widgetid++;
            }
            // Removes the trailing comma left by the last append.
            if (widgetids.length() != 0) {
                widgetids.deleteCharAt(widgetids.length() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return widgetids.toString();
    }

    /**
     * Maps a numeric widget type code to its localized default name through FormatUtil.getString.
     * Code 103 and any code not listed share the am.mypage.newwidget.text name. A non-numeric code
     * makes Integer.parseInt throw NumberFormatException, which createandMapWidgets catches per
     * widget.
     */
    public static String getWidgetTypeName(String widgetType) {
        int widgettype = Integer.parseInt(widgetType);
        if (widgettype == 1) {
            return (FormatUtil.getString("am.mypage.topn.displayname.text"));
        } else if (widgettype == 2) {
            return (FormatUtil.getString("am.mypage.topn.snapshot.singlemonitor.text"));
        } else if (widgettype == 3) {
            return (FormatUtil.getString("am.mypage.widgettypes.snapshot.multiple.monitor.text"));
        } else if (widgettype == 4) {
            return (FormatUtil.getString("am.mypage.topn.snapshot.theshold.breakers.text"));
        } else if (widgettype == 21) {
            return (FormatUtil.getString("am.mypage.businessview.widget.text"));
        } else if (widgettype == 51) {
            return (FormatUtil.getString("am.mypage.recent.alerts.text"));
        } else if (widgettype == 101) {
            return (FormatUtil.getString("am.mypage.avai.health.snapshot.singlemonitor.text"));
        } else if (widgettype == 102) {
            return (FormatUtil.getString("am.mypage.topn.avail.health.snapshot.text"));
        } else if (widgettype == 103) {
            return (FormatUtil.getString("am.mypage.newwidget.text"));
        } else if (widgettype == 104) {
            return (FormatUtil.getString("am.mypage.infra.snapshot.text"));
        } else if (widgettype == 105) {
            return (FormatUtil.getString("am.mypage.avail.history.text"));
        } else if (widgettype == 106) {
            return (FormatUtil.getString("am.mypage.health.history.text"));
        } else if (widgettype == 107) {
            return (FormatUtil.getString("am.mypage.widgettypes.monitorsnapshot.text"));
        } else if (widgettype == 300) {
            return (FormatUtil.getString("am.mypage.healp.card.text"));
        } else if (widgettype == 201) {
            return (FormatUtil.getString("am.mypage.monitorgroups.text"));
        } else if (widgettype == 301) {
            return (FormatUtil.getString("am.mypage.widgettypes.url.include.text"));
        } else if (widgettype == 202) {
            return (FormatUtil.getString("am.mypage.widgettypes.mg.availhistory.displayname.text"));
        } else if (widgettype == 203) {
            return (FormatUtil.getString("am.mypage.widgettypes.mg.healthhistory.displayname.text"));
        } else if (widgettype == 302) {
            return (FormatUtil.getString("am.mypage.widgettypes.bookmark.text"));
        } else if (widgettype == 303) {
            return (FormatUtil.getString("am.mypage.widgettypes.customhtml.text"));
        } else if (widgettype == 401) {
            return (FormatUtil.getString("am.mypage.widgettypes.sitesnapshot.text"));
        } else {
            return (FormatUtil.getString("am.mypage.newwidget.text"));
        }
    }

    /**
     * Replaces every occurrence of find in str with replace, scanning left to right without
     * rescanning inserted text. With find ' and replace \' the input a'b'c becomes a\'b\'c. find
     * must be non-empty, because indexOf of an empty string is 0 and str would never shorten.
     */
    public static String findAndReplaceAll(String str, String find, String replace) {
        StringBuffer des = new StringBuffer("");
        while (str.indexOf(find) != -1) {
            des.append(str.substring(0, str.indexOf(find)));
            des.append(replace);
            str = str.substring(str.indexOf(find) + find.length());
        }
        des.append(str);
        return (des.toString());
    }

    /**
     * Returns the largest PAGEID in AM_MYPAGES; callers add one to get a new ID. On an empty table
     * it returns 1 on the admin server and start ID + 1 elsewhere, so the caller's first page
     * becomes 2 or start ID + 2. Any exception, including a start ID that fails to parse, resets
     * the result to 1.
     */
    public static int getMaxPageId() {
        int maxPageId = 1;
        String query = "SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next() && rs.getString("maxPageId") != null) {
                // max() over an empty AM_MYPAGES still returns one row with NULL; that case takes
                // the start-ID branch below.
                maxPageId = Integer.parseInt(rs.getString("maxPageId"));
            } else if (!EnterpriseUtil.isAdminServer()) {
                maxPageId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                maxPageId++;
            }
        } catch (Exception ex) {
            maxPageId = 1;
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return maxPageId;
    }

    /**
     * Adds the page as a tab in AM_DASHBOARDS for the given FORPAGE group, with TABORDERID one
     * past that group's current maximum, so tabs 0 to 3 give order 4. With no rows for the group,
     * GROUP BY returns nothing and the order stays 0. forPage is quoted in the select but inserted
     * bare, so it must be numeric text such as 1 or 3.
     */
    public static void setForpageAndTaborder(int pageId, String userid, String forPage) {
        ResultSet tabOrderRs = null;
        int tabOrder = 0;
        try {
            tabOrderRs = AMConnectionPool.executeQueryStmt("SELECT MAX(TABORDERID) as TABORDERID FROM AM_DASHBOARDS where FORPAGE='" + forPage + "' GROUP BY FORPAGE");
            if (tabOrderRs.next()) {
                tabOrder = tabOrderRs.getInt(1) + 1;
            }
            // RESOURCEID 0, DASHBOARDTYPE 1 and UTILCOLUMN1 -1 are fixed for every page registered
            // here, and OWNERID is the user ID passed in.
            AMConnectionPool.executeUpdateStmt("insert into AM_DASHBOARDS(FORPAGE,RESOURCEID,DASHBOARDTYPE,PAGEID,TABORDERID,OWNERID,UTILCOLUMN1) values (" + forPage + ",0,1," + pageId + "," + tabOrder + "," + userid + ",-1)");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(tabOrderRs);
        }
    }

    /**
     * Creates the top Hyper-V dashboard if it has not been created yet.
     */
    public static void createHyperVInfraDashboard() {
        // The AM_GLOBALCONFIG row named by the localized dashboard name is the marker. When it
        // exists nothing is done. When it is missing, the page is created at maximum ID + 1 with
        // four code 1 widgets, and the marker is inserted last with the page ID as its value.
        String userid = getAdminUserId();
        ResultSet rs = null;
        String myPageQuery = "";
        String selectedWidgets = "";
        String globalConfigQuery = "";
        String globalQuery = "select * from AM_GLOBALCONFIG where NAME='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.name") + "'";
        try {
            rs = AMConnectionPool.executeQueryStmt(globalQuery);
            if (!rs.next()) {
                int pageid = getMaxPageId();
                pageid++;
                try {
                    myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dashboard.tophyperv.name") + "','','globalpage',2,50,50,0,0)";
                    AMConnectionPool.executeUpdateStmt(myPageQuery);

                    selectedWidgets = "1,1,1,1";
                    // Index 3 is configured before index 2 below; layout positions, not statement
                    // order, decide where each widget appears.
                    String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
                    AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[0] + ",4112,'line',0)");
                    AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu") + "',RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[0]);
                    AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[1] + ",4113,'line',0)");
                    AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu") + "', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[1]);
                    AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[3] + ",4114,'line',0)");
                    AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu") + "', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[3]);
                    AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[2] + ",4118,'line',0)");
                    AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.mem") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.mem") + "', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[2]);

                    // Written only after every widget update succeeds; if one throws, the page and
                    // widgets stay in place without this row.
                    globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.dashboard.tophyperv.name") + "','" + pageid + "')";
                    AMConnectionPool.executeUpdateStmt(globalConfigQuery);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Creates the top virtual machine and top ESX dashboards if they have not been created yet.
     */
    public static void createVirtualInfraDashboard() {
        // Runs only on non-admin servers. Two separate blocks each check their own AM_GLOBALCONFIG
        // marker and build a two-column page of four code 1 widgets. The second block calls
        // getMaxPageId again, so it sees the first new page; a maximum of 19 yields pages 20 and
        // 21.
        String userid = getAdminUserId();
        ResultSet rs = null;
        String myPageQuery = "";
        String selectedWidgets = "";
        String globalConfigQuery = "";
        String globalQuery = "select * from AM_GLOBALCONFIG where NAME='" + FormatUtil.getString("am.webclient.dashboard.topvm.name") + "'";
        int pageid;
        if (!EnterpriseUtil.isAdminServer()) {//not created on the admin server
            try {
                rs = AMConnectionPool.executeQueryStmt(globalQuery);
                if (!rs.next()) {
                    pageid = getMaxPageId();
                    pageid++;
                    try {
                        myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dashboard.topvm.name") + "','','globalpage',2,50,50,0,0)";
                        AMConnectionPool.executeUpdateStmt(myPageQuery);

                        selectedWidgets = "1,1,1,1";
                        String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[0] + ",7624,'line',0)");
                        // Widgets on this first page use LIMIT_N 5, while the second page's
                        // widgets use 10.
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[0]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[1] + ",7626,'line',0)");
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[1]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[2] + ",7627,'line',0)");
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[2]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[3] + ",7628,'line',0)");
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[3]);

                        globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.dashboard.topvm.name") + "','" + pageid + "')";
                        AMConnectionPool.executeUpdateStmt(globalConfigQuery);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Closes the first result set before rs is reused for the second marker query.
            AMConnectionPool.closeStatement(rs);
            globalQuery = "select * from AM_GLOBALCONFIG where NAME='" + FormatUtil.getString("am.webclient.dashboard.topesx.name") + "'";
            try {
                rs = AMConnectionPool.executeQueryStmt(globalQuery);
                if (!rs.next()) {
                    pageid = getMaxPageId();
                    pageid++;
                    try {
                        myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dashboard.topesx.name") + "','','globalpage',2,50,50,0,0)";
                        AMConnectionPool.executeUpdateStmt(myPageQuery);

                        selectedWidgets = "1,1,1,1";
                        String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[0] + ",7520,'line',0)");
                        // The same four localized names as the first page are reused, with a
                        // different resource type and LIMIT_N 10.
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[0]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[1] + ",7522,'line',0)");
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[1]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[2] + ",7523,'line',0)");
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[2]);
                        AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values (" + widgetids[3] + ",7524,'line',0)");
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[3]);

                        globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.dashboard.topesx.name") + "','" + pageid + "')";
                        AMConnectionPool.executeUpdateStmt(globalConfigQuery);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the second marker query's result set whether or not its block threw.
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
}
