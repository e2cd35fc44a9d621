/*
 * Seeds the dashboard tables with default pages and their widgets, mostly by building SQL text and
 * running it through AMConnectionPool. A creator inserts an AM_MYPAGES row for a new page id, then
 * passes a comma-separated list of widget type codes to createandMapWidgets. That method returns
 * the new widget ids in list order, and the caller indexes them to patch titles, resource types
 * and attribute rows. Page ids come from getMaxPageId plus one, or from a fixed start in the two
 * first-run creators; widget ids come from max(WIDGETID) plus one, so creators must run one after
 * another. Several creators store the new page id in AM_GLOBALCONFIG under a localized name, which
 * getDashboardId and the "if not present" checks read back so a page is not built twice.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * All members are static. The only shared state is the four widget-code lists, filled once by the
 * static block and read by createandMapWidgets and getWidgetTypeName.
 */
public class DashboardUtil {

    private static Logger logger = Logger.getLogger("DashboardUtil");

    /**
     * Widget type codes are kept as strings because widget lists are split into string tokens and
     * compared with equals and contains, not parsed first.
     */
    public static final String OPMAN_RECENT_ALARMS_WIDGET = "503";
    public static final String OPMAN_INFRASTRUCTURE_WIDGET = "504";
    public static final String OPMAN_DEVICES_AVAIL_WIDGET = "505";

    /**
     * Holds the three codes above only when Constants.isIt360 is true at class load; otherwise it
     * stays empty.
     */
    public static ArrayList<String> opmanWidgets = new ArrayList<>();
    /**
     * The lookups in createandMapWidgets and getWidgetTypeName test this list, not opmanWidgets,
     * so a code added only to opmanWidgets after class load has no effect there.
     */
    public static ArrayList<String> externalProdWidgets = new ArrayList<>();

    public static ArrayList<String> opmurlWidgets = new ArrayList<>();
    /**
     * Checked together with externalProdWidgets in the same two lookups; a code in either list
     * takes the external-widget path.
     */
    public static ArrayList<String> externalProdurlWidgets = new ArrayList<>();

    static {
        // Runs once when the class loads. With the flag off, every list stays empty, so the
        // external-widget branches in createandMapWidgets and getWidgetTypeName are never taken.
        if (Constants.isIt360) {
            opmanWidgets.add(OPMAN_RECENT_ALARMS_WIDGET);
            opmanWidgets.add(OPMAN_INFRASTRUCTURE_WIDGET);
            opmanWidgets.add(OPMAN_DEVICES_AVAIL_WIDGET);

            // Copies after the three adds, so the external list ends up holding 503, 504 and 505.
            externalProdWidgets.addAll(opmanWidgets);
            externalProdurlWidgets.addAll(opmurlWidgets);
        }
    }

    /**
     * Returns the USERID of the row whose USERNAME is exactly admin, or "-1" when there is no such
     * row or the query throws. Callers splice the result unquoted into INSERT statements, so it
     * has to be numeric text.
     */
    public static String getAdminUserId()
    {
        String userid="-1";
        String query = "select USERID from AM_UserPasswordTable where USERNAME='admin'";
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first matching row is read; any further rows with the same name are
            // ignored.
            if(rs.next())
            {
                userid = rs.getString("USERID");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	if(rs != null) {
        		try{
                    rs.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
        	}
        }
        return userid;
    }

    /**
     * Builds the first-run dashboards only when AM_MYPAGES has no rows at all. Any existing page
     * suppresses creation, whoever owns it. A failing count query is printed and nothing is
     * created.
     */
    public static void addDefaultDashboardsIfNotPresent() {
        String query = "select count(*) from AM_MYPAGES";
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()) {
                int count = rs.getInt(1);
                // count(*) always returns one row, so the zero case is the empty table. For
                // example, a count of 0 leads to createDefaultdashboards, and a count of 3 does
                // nothing.
                if(count<1) {
                    createDefaultdashboards();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	if(rs != null) {
        		try{
                    rs.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
        	}
        }
    }

    /**
     * Checks three dashboards one at a time by their AM_GLOBALCONFIG entry and builds any that is
     * missing. Each check calls getDashboardId with a localized name. A creator stores its page id
     * under that same localized text, so the check finds the row on the next run. The order
     * matters: each creator reads getMaxPageId again, so the pages built here get ids after those
     * built by the earlier call.
     */
    public static void addIT360DashboardsIfNotPresent() {
        ResultSet rs=null;
        try {

            String dashboardId = getDashboardId(FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard"));
            // getDashboardId returns "-1" when no row matches, and null when the stored VALUE is
            // null. trim lets a padded "-1" still count as missing.
            if(dashboardId != null && !dashboardId.trim().equals("-1")) {
                AMLog.debug("Servers dashboard already present.  Hence, not creating");
            } else {
                AMLog.debug("Servers dashboard NOT present.  Hence, creating");
                // Presence is judged only by the servers entry, yet this call builds five pages:
                // overview, servers, servers availability, servers health and applications.
                createIT360Defaultdashboards();
            }

            dashboardId = getDashboardId(FormatUtil.getString("it360.dashboard.networkdevicesdashboard"));
            if(dashboardId != null && !dashboardId.trim().equals("-1")) {
                AMLog.debug("Network dashboard already present.  Hence, not creating");
            } else {
                AMLog.debug("Network dashboard NOT present.  Hence, creating");
                // The network page builder returns at once unless Constants.isIt360 is set, so
                // with the flag off this branch only logs.
                createIT360ExtProdDashboards();
            }

            dashboardId = getDashboardId(FormatUtil.getString("it360.dashboard.site.text"));
            if(dashboardId != null && !dashboardId.trim().equals("-1")) {
                AMLog.debug("Site dashboard already present.  Hence, not creating");
            } else {
                AMLog.debug("Site dashboard NOT present.  Hence, creating, if it is MSP edition.");
                // createIT360SiteDashboard does nothing unless isIt360MSPEdition is true, so the
                // message above can say "creating" when no page results.
                createIT360SiteDashboard();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            if(rs != null) {
                try{
                    rs.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the first-run page set with consecutive page ids: the home page, a page with the 21
     * widget, an availability page and, in one case, a fourth page holding a URL widget. Each page
     * also gets an AM_DEFAULT_DASHBOARDS row and its widgets from createandMapWidgets. It never
     * asks getMaxPageId, so it expects an empty AM_MYPAGES, which addDefaultDashboardsIfNotPresent
     * checks before calling it.
     */
    public static void createDefaultdashboards(){
        // In this mode the SQL-specific set replaces everything below, and the method returns at
        // once.
        if(Constants.sqlManager)
        {
            createSQLDefaultdashboards();
            return;
        }
        String userid = getAdminUserId();
        try
        {
            int pageid = 1;
            // On a server other than the admin server, ids start just past the value from
            // getDistributedStartResourceId. For example, "5000" gives page 5001. A value that
            // fails to parse falls back to 1.
            if(!EnterpriseUtil.isAdminServer()){
            	try{
            		pageid=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
            	}catch(Exception ex){
            		pageid=1;
            		ex.printStackTrace();
            	}

            }

            // Widget codes are laid out in this order. With the it360 flag, the home page has one
            // column and only the 201 widget.
            String selectedWidgets = "201,104,51";
            int noOfColumns=2;
            String defaultDispName = "am.mypage.defaulthome.text";
            if(Constants.isIt360){
                noOfColumns=1;
                selectedWidgets = "201";
            }
            // The COLWIDTH values follow NOOFCOLUMNS: 60 and 40 fill two columns, and the unused
            // third and fourth are stored as 1.
            String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
            "values(" + pageid+ "," + userid + ",'"+ FormatUtil.getString(defaultDispName)+"','','globalpage',"+noOfColumns+",60,40,1,1)";
            AMConnectionPool.executeUpdateStmt(myPageQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
            createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
            // Pages are numbered consecutively from the start id p: home p, the 21 page p+1,
            // availability p+2, and the optional URL page p+3.
            pageid++;
            String flashviewname=FormatUtil.getString("am.webclient.flashview.displayname");
            // Each single quote in the localized name becomes a backslash plus quote, so it does
            // not close the SQL string literal early. For example, it's becomes it\'s.
            flashviewname=findAndReplaceAll(flashviewname,"'", "\\'");
            String myPageQuery4 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
            "values(" + pageid+ "," + userid + ",'"+ flashviewname+"','','globalpage',1,100,0,0,0)";
            System.out.println("myPageQuery4"+myPageQuery4);
            AMConnectionPool.executeUpdateStmt(myPageQuery4);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
            String selectedWidgets4 = "21";
            createandMapWidgets(selectedWidgets4, String.valueOf(pageid), userid);
            
            pageid++;
            String availTitle = FormatUtil.getString("am.webclient.dasboard.availabilitytab.title");
            // With the it360 flag, only the title changes; the page still gets the single 202
            // widget.
            if(Constants.isIt360){
            	availTitle = FormatUtil.getString("am.webclient.monitorgroupsecond.category.businessserviceavail");
            }
            String myPageQuery2 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
            "values(" + pageid+ "," + userid + ",'"+ availTitle+"','','globalpage',1,100,0,0,0)";
            AMConnectionPool.executeUpdateStmt(myPageQuery2);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
            String selectedWidgets2 = "202";
            createandMapWidgets(selectedWidgets2, String.valueOf(pageid), userid);
            
            // The fourth page is built only without the it360 flag and only when the system
            // property locale equals en_US, ignoring case. A missing property skips it.
            if(!Constants.isIt360){
                pageid++;
                if((System.getProperty("locale")!=null)&&(System.getProperty("locale").equalsIgnoreCase("en_US")))//for English
                {
                    String myPageQuery3 = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                    "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.webclient.dasboard.qos.title")+"','','globalpage',1,100,0,0,0)";
                    AMConnectionPool.executeUpdateStmt(myPageQuery3);
                    AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
                    String selectedWidgets3 = "301";

                    // The 301 list has one code, so the result holds at most one id and no comma.
                    String[] widgetids = createandMapWidgets(selectedWidgets3, String.valueOf(pageid), userid).split(",");
                    if(widgetids.length > 0)
                    {
                        // createandMapWidgets inserts the URL widget with an empty WIDGETURL and
                        // DESCRIPTION. This update fills in the title, address, description and a
                        // fixed height afterwards.
                        AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.widget.qos.title")+"',WIDGETURL='http://talrazo.com/apm-widget.html',DESCRIPTION='"+FormatUtil.getString("am.webclient.widget.qos.description")+"',HEIGHT='1400' where WIDGETID="+widgetids[0]);
                    }
                    // Inserts a flag row with value 'true' into AM_GLOBALCONFIG. It is written
                    // only on the branch that creates the fourth page.
                    String query = "INSERT INTO AM_GLOBALCONFIG VALUES('site24x7.dashboard.inserted','true')";
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
            AMLog.debug("Successfully created default dashboard");
        }
            catch(Exception ex){
                ex.printStackTrace();
                AMLog.debug("Error while creating network devices dashboard");
            }
    }

    /**
     * Method to create Network Devices Dashboard
     */
    public static void createIT360ExtProdDashboards() {
        // Runs only when Constants.isIt360 is set. It adds one two-column page after the current
        // highest page id and gives it three widgets. It stores the page id under the localized
        // network-dashboard name that addIT360DashboardsIfNotPresent checks. It then registers the
        // page for tab group "1".
        if(Constants.isIt360) {
            try {
                String userid = getAdminUserId();
                // The new page takes the next id, so a current maximum of 7 gives page 8.
                int pageid = getMaxPageId();
                pageid++;
                String myPageQuery = "";
                String selectedWidgets = "";
                String globalConfigQuery = "";

                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("it360.dashboard.networkdevicesdashboard") + "','','globalpage',2,50,50,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);

                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                /*
                 * Add Infrastructure snapshot, Recent alarms and Devices availability widgets.
                 */
                selectedWidgets = new StringBuffer(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_RECENT_ALARMS_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
                // These three widgets need no changes after insertion, so their ids are not kept.
                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.dashboard.networkdevicesdashboard")+"','" + pageid + "')";
                // This row lets getDashboardId find the page on the next start, which stops it
                // being created again.
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                // Puts the page at the end of the tab order of group "1"; see
                // setForpageAndTaborder.
                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created network devices dashboard");
            } catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Error while creating network devices dashboard");
            }
        }
    }

    /**
     * Method to create Site Dashboard
     */
    public static void createIT360SiteDashboard() {
        // Runs only in the MSP edition. It builds a two-column page whose widget positions are
        // fixed by spWidgets. It then limits the snapshot widgets to resource groups and turns the
        // two 107 widgets into availability lists. Finally it records the page id in
        // AM_GLOBALCONFIG and registers it for tab group "1".
        if(EnterpriseUtil.isIt360MSPEdition()) {
            AMLog.debug("About to create Site Dashboard");
            try {
                String userid = getAdminUserId();
                int pageid = getMaxPageId();
                pageid++;
                String myPageQuery = "";
                String globalConfigQuery = "";

                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("it360.dashboard.site.text") + "','','globalpage',2,50,50,30,30)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                // The built list is "104,107,104,107,504,505". Position matters, because the
                // updates below address ids by index.
                String spWidgets=new StringBuffer("104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
                // Indexes follow list order: [0] and [2] are the 104 widgets, [1] and [3] the 107
                // widgets, and [4] and [5] the external ones. If a widget insert fails, its id is
                // left out, so later positions move down by one.
                String[] spWidgetIds = createandMapWidgets(spWidgets, String.valueOf(pageid), userid).split(",");
                // The first snapshot widget is tied to the SYS group only.
                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[0]+",'SYS')");
                // The second snapshot widget is tied to every resource group except SYS, NWD, NET
                // and HAI.
                associateAppsType(new String[]{spWidgetIds[2]});
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[0]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[2]);
                // Both 107 widgets become top-10 descending availability lists with period '20':
                // [1] over the servers complex type and [3] over all applications.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[1]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[3]);

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.dashboard.site.text")+"','" + pageid + "')";
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created site dashboard");
            } catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Error while creating site dashboard");
            }
        }
    }

    /**
     * Method to create CustomerUser Dashboard
     */
    public static void createIT360CustUserDashboard() {
        // Same layout and updates as createIT360SiteDashboard, with a 401 widget placed first. It
        // also runs only in the MSP edition, stores its id under its own localized name and
        // registers the page for tab group "1".
        if(EnterpriseUtil.isIt360MSPEdition()) {
            AMLog.debug("About to create CustomerUser Dashboard");
            try {
                String userid = getAdminUserId();
                int pageid = getMaxPageId();
                pageid++;
                String myPageQuery = "";
                String globalConfigQuery = "";

                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("it360.dashboard.custuser.text") + "','','globalpage',2,50,50,30,30)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                // The leading 401 moves each later widget one place to the right. The snapshot
                // widgets are at [1] and [3], and the availability widgets at [2] and [4].
                String spWidgets = new StringBuffer("401,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
                String[] spWidgetIds = createandMapWidgets(spWidgets, String.valueOf(pageid), userid).split(",");
                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[1]+",'SYS')");
                associateAppsType(new String[]{spWidgetIds[3]});
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[1]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[3]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[2]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[4]);

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.dashboard.custuser.text")+"','" + pageid + "')";
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created CustomerUser dashboard");
            } catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Error while creating CustomerUser dashboard");
            }
        }
    }

    /**
     * Builds five consecutive pages after the current highest id: overview p, servers p+1, servers
     * availability p+2, servers health p+3 and applications p+4. Overview, servers and
     * applications join tab group "1", and the availability and health pages join group "3". One
     * try block covers all five, so an exception leaves the later pages unbuilt.
     */
    public static void createIT360Defaultdashboards() {
        String globalConfigQuery=null;
        try {
            AMLog.debug("About to create Overview dashboard");
            String userid = getAdminUserId();
            int pageid = getMaxPageId();
            pageid++;
            // Two columns of width 50 each; the unused third and fourth widths are stored as 1.
            String spEditionQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
            "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Overview") + "','','globalpage',2,50,50,1,1)";
            AMConnectionPool.executeUpdateStmt(spEditionQuery);
            AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
            String spWidgets = new StringBuffer("201,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
            // i is the index offset added by the MSP edition's leading 401. With i=0, the list is
            // 201,104,107,104,107,504,505: snapshots at [1] and [3], availability at [2] and [4].
            // With i=1, those move to [2] and [4], and [3] and [5].
            int i=0;
            if(EnterpriseUtil.isIt360MSPEdition())
			{
				i=1;
                spWidgets = new StringBuffer("401,201,104,107,104,107,").append(OPMAN_INFRASTRUCTURE_WIDGET).append(",").append(OPMAN_DEVICES_AVAIL_WIDGET).toString();
			}
			String spWidgetIds[] = createandMapWidgets(spWidgets, String.valueOf(pageid), userid).split(",");
			
			// As in the site page, the first snapshot is tied to SYS and the second to every other
			// resource group.
			AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+spWidgetIds[i+1]+",'SYS')");
            associateAppsType(new String[]{spWidgetIds[i+3]});
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Servers")+"' where WIDGETID="+spWidgetIds[i+1]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Infrastructure Snapshot")+"-"+FormatUtil.getString("Applications")+"' where WIDGETID="+spWidgetIds[i+3]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Servers")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[i+2]);
            AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"-"+FormatUtil.getString("Applications")+"', RESOURCETYPE='$ComplexType_AllApps',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+spWidgetIds[i+4]);
			
			if(EnterpriseUtil.isIt360MSPEdition())
			{
				// Only the MSP edition records the overview page id; in other editions no config
				// row names it.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("it360.sp.spdashboard")+"','"+pageid+"')");
			}
			
            setForpageAndTaborder(pageid, userid, "1");
			
			pageid++;

			System.out.println("createIT360Defaultdashboards : Servers Dashboard");

                String myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Servers") + "','','globalpage',2,50,50,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                // Positions: [0] a 107 widget turned into the servers availability list, [1] a
                // snapshot, [2] recent alerts, and [3] to [5] three top-N widgets. Each top-N
                // widget is bound to one metric by the attribute rows below.
                String selectedWidgets = "107,104,51,1,1,1";
                String[] widgetids1 = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");

                // The snapshot and alerts widgets on this page are both tied to SYS only.
                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+widgetids1[1]+",'SYS')");
                AMConnectionPool.executeUpdateStmt("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values ("+widgetids1[2]+",'SYS')");

                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[0]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[1]);
                // The alerts widget keeps the '-1' period and limit type that createandMapWidgets
                // gave it. This update restates its resource and monitor type and adds a height.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='-1',LIMITTYPE='-1',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[2]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("CPU Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[3]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Physical Memory Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[4]);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("Disk Utilization")+"', RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='29',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids1[5]);

                // Each top-N widget gets one attribute row with the given ATTRIBUTEID and an
                // inline bar graph. That row decides what the widget ranks.
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids1[3]+",9204,'inlinebar',0)");
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids1[4]+",9202,'inlinebar',0)");
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids1[5]+",711,'inlinebar',0)");

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard")+"','" + pageid + "')";
                // This is the entry addIT360DashboardsIfNotPresent checks. Once it exists, none of
                // the five pages here is built again.
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                System.out.println("createIT360Defaultdashboards : Servers Availability Dashboard");

                // Servers Availability dashboard
                pageid++;
                String availDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversavail")+"','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(availDashQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
                String availabilityWidget="105";
                // A one-code list returns a single id with no comma, so the result goes straight
                // into the WHERE clause.
                String serAvailWidgetId=createandMapWidgets(availabilityWidget, String.valueOf(pageid), userid);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.common.availability.text")+"',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID="+serAvailWidgetId);
                // Tab group "3" gives the availability and health pages their own tab order, apart
                // from the group "1" pages.
                setForpageAndTaborder(pageid, userid, "3");

                System.out.println("createIT360Defaultdashboards : Servers Health Dashboard");

                // Servers Health Dashboard
                pageid++;
                String healthDashQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.servershealth")+"','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(healthDashQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");
                String healthWidget="106";
                String serHealthWidgetId=createandMapWidgets(healthWidget, String.valueOf(pageid), userid);
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.healthdashboard.title")+"',RESOURCETYPE='$ComplexType_Servers',SELECTMONITORTYPE='ALL',REPORTPERIOD='24',LIMITTYPE='-1',LIMIT_N='10' where WIDGETID="+serHealthWidgetId);
                setForpageAndTaborder(pageid, userid, "3");
                
                pageid++;

                System.out.println("createIT360Defaultdashboards : Applications Dashboard");

                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'" + FormatUtil.getString("Applications") + "','','globalpage',2,50,50,1,1)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                AMConnectionPool.executeUpdateStmt("insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) values("+ pageid +")");

                // Positions: [0] snapshot, [1] recent alerts, and [2] a top-N widget for response
                // time.
                selectedWidgets = "104,51,1";
                String[] widgetids2 = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");

                // Both the snapshot and the alerts widget get every resource group except the four
                // that associateAppsType excludes.
                associateAppsType(new String[]{widgetids2[0],widgetids2[1]});

                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.highresptimemonitors.columnheader.resptime")+"', RESOURCETYPE='$ComplexType_All',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID="+widgetids2[2]);
                // Binds the response-time widget to its attribute with the 'linenotable' graph
                // type.
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids2[2]+",1208,'linenotable',0)");

                //Insert this value to GLOBAL CONFIG table
                globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('"+ FormatUtil.getString("am.webclient.monitorgroupsecond.category.appsdashboard")+"','" + pageid + "')";
                AMConnectionPool.executeUpdateStmt(globalConfigQuery);

                setForpageAndTaborder(pageid, userid, "1");

                AMLog.debug("Successfully created Overview dashboard");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one AM_WIDGETS_ASSOCIATEDTYPES row for each pair of widget id and resource group,
     * skipping SYS, NWD, NET and HAI in any letter case. Groups come from the keys of
     * Constants.resourceGroupsandDesc when that map is non-empty, and otherwise from the distinct
     * RESOURCEGROUP values in AM_ManagedResourceType. For example, groups {APP, SYS, DBS} and ids
     * {12, 13} give (12,APP), (12,DBS), (13,APP), (13,DBS). The batch runs once at the end, so an
     * earlier exception writes none of these rows.
     */
    private static void associateAppsType(String[] widgetids) {
        ResultSet rs = null;
        PreparedStatement associatedTypesPs = null;
        // The empty array only tells toArray the element type; toArray returns a new array of the
        // right size.
        String[] associatedTypes = new String[]{};
        try {
            if (Constants.resourceGroupsandDesc != null && Constants.resourceGroupsandDesc.size() != 0) {
                associatedTypes = Constants.resourceGroupsandDesc.keySet().toArray(associatedTypes);
            } else {
                ArrayList<String> al = new ArrayList<String>();
                rs = AMConnectionPool.executeQueryStmt("select DISTINCT AM_ManagedResourceType.RESOURCEGROUP from AM_ManagedResourceType");
                while (rs.next()) {
                    al.add(rs.getString(1));
                }
                associatedTypes = al.toArray(associatedTypes);
            }
            // The statement is prepared on a connection taken from the pool for this batch.
            associatedTypesPs = AMConnectionPool.getConnection().prepareStatement("insert into AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) values(?,?)");
            for (int i = 0; i < widgetids.length; i++) {
                // Parameter 1 is set once per widget. JDBC keeps it across addBatch calls while
                // parameter 2 changes for each group.
                associatedTypesPs.setString(1, widgetids[i]);
                for (int j = 0; j < associatedTypes.length; j++) {
                    String resType = associatedTypes[j];
                    if (!(resType.equalsIgnoreCase("SYS") || resType.equalsIgnoreCase("NWD") //NO I18N
                            || resType.equalsIgnoreCase("NET")|| resType.equalsIgnoreCase("HAI"))) { //NO I18N
                        associatedTypesPs.setString(2, resType);
                        associatedTypesPs.addBatch();
                    }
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
     * Builds three pages for the sqlManager mode, starting at 1 or just past the distributed start
     * id: a three-column home page, an availability page with widget 105 and a performance page
     * with widget 106. Unlike createDefaultdashboards, it writes no AM_DEFAULT_DASHBOARDS rows and
     * registers no tabs. Each page has its own try block, so a failure on one page does not stop
     * the next.
     */
    public static void createSQLDefaultdashboards()
    {
        String userid = getAdminUserId();
         try
        {
            int pageid = 1;
            if(!EnterpriseUtil.isAdminServer()){
            	try{
            		pageid=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
            	}catch(Exception ex){
            		pageid=1;
            		ex.printStackTrace();
            	}

            }
            String myPageQuery="";
            String selectedWidgets="";
            try{
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.mypage.defaulthome.text")+"','','globalpage',3,44,28,28,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                // Positions: [0] a 107 widget, [1] and [2] top-N, [3] a 201 widget, [4] and [5]
                // top-N, [6] recent alerts, and [7] top-N. Each top-N widget gets an attribute row
                // and a title below, while [0], [3] and [6] keep their defaults. In this mode
                // createandMapWidgets limits type-1 widgets to 5 and gives every widget the same
                // fixed resource type.
                selectedWidgets="107,1,1,201,1,1,51,1";
                String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[1]+",1307,'barnotable',0)");
                // The two server widgets, [1] and [2], change the resource type that
                // createandMapWidgets set. The other top-N widgets keep it.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.webclient.hometab.highcpuservers.title")+"',DESCRIPTION='"+FormatUtil.getString("am.webclient.hometab.highcpuservers.description")+"',RESOURCETYPE='$ComplexType_Windows',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgetids[1]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[2]+",1302,'barnotable',0)");
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.highmemoryservers.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.highmemoryservers.description")+"', RESOURCETYPE='$ComplexType_Windows',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgetids[2]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[7]+",3128,'nograph',0)");
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.highdatafiles.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.highdatafiles.description")+"',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgetids[7]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[4]+",3142,'barnotable',0)");
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.highsqlmemory.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.highsqlmemory.description")+"',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',HEIGHT='500' where WIDGETID="+widgetids[4]);
                AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[5]+",3103,'barnotable',0)");
                // This widget sorts ascending, so the lowest values come first. Every other top-N
                // widget here sorts descending.
                AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='"+FormatUtil.getString("am.mypage.lowbufferhitratio.text")+"',DESCRIPTION='"+FormatUtil.getString("am.mypage.lowbufferhitratio.description")+"',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='asc',HEIGHT='500' where WIDGETID="+widgetids[5]);
            }catch(Exception exp){exp.printStackTrace();}

            try{
                // The id is incremented first inside each block, so pages keep consecutive ids
                // even if an earlier block failed after its increment.
                pageid++;
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid+ "," + userid + ",'"+FormatUtil.getString("am.webclient.dasboard.availabilitytab.title")+"','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                selectedWidgets="105";
                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
            } catch(Exception exp){exp.printStackTrace();}

            try {
                pageid++;
                myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
                "values(" + pageid + "," + userid + ",'"+FormatUtil.getString("am.webclient.dasboard.performancetab.title")+"','','globalpage',1,100,0,0,0)";
                AMConnectionPool.executeUpdateStmt(myPageQuery);
                selectedWidgets="106";
                createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid);
            } catch(Exception exp){exp.printStackTrace();}
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Creates one AM_MYPAGE_WIDGETS row for each code in widgetlist and links it to the page in
     * AM_MYPAGE_WIDGET_MAPPING and AM_MYPAGE_LAYOUT. Each widget's ORDERID is its position in the
     * list. Returns the new ids joined by commas, in list order. For example, with max WIDGETID 40
     * and list "104,51" on page 5, it creates widgets 41 and 42 with orders 0 and 1 and returns
     * "41,42".
     */
    public static String createandMapWidgets(String widgetlist,String pageid,String userid){
        StringBuilder widgetids=new StringBuilder();
        String graphscale = null;
        try{
            ResultSet rs=null;
            // An empty widgetlist gives one empty token. That token fails to parse in
            // getWidgetTypeName inside the loop, so no widget is inserted for it.
            String[] widgets=widgetlist.split(",");
            int showAlertStatusForMetrics=0;
            int widgetid=-1;
            try{
                rs = AMConnectionPool.executeQueryStmt("select max(WIDGETID) as maxid from AM_MYPAGE_WIDGETS");
                if(rs.next()){
                	// max over an empty table returns null. The first id is then 1 on the admin
                	// server, and the distributed start id plus 1 elsewhere, the same rule
                	// getMaxPageId uses.
                	if(rs.getString("maxid") == null){
                		widgetid = 1;
                        if(!EnterpriseUtil.isAdminServer()){
            	            try{
            		            widgetid=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
            	            }catch(Exception ex){
            		            widgetid=1;
            		            ex.printStackTrace();
            	            }
            	        }
                	} else {
                		// After this single read, each token takes the next consecutive id, and
                		// the maximum is not read again.
                		widgetid = rs.getInt("maxid")+1;
                	}
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            } finally {
            	if(rs != null) {
                    try{
                        rs.close();
                    } catch(SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
				if(widgets!=null) {
					// Moves the page's existing widgets down by the list length so the new ones
					// can take orders 0 to n-1. For example, rows at orders 0 and 1 become 3 and 4
					// when three widgets are added.
					String updateOrderColumnQuery = "update AM_MYPAGE_LAYOUT set ORDERID=ORDERID+"+widgets.length+" where PAGEID="+pageid;
					AMConnectionPool.executeUpdateStmt(updateOrderColumnQuery);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

            for(int i=0;i<widgets.length;i++){
                try{
                    String displayname=getWidgetTypeName(widgets[i]);
                    // The display name goes inside a quoted SQL literal, so any single quote in it
                    // is escaped first.
                    displayname=findAndReplaceAll(displayname,"'", "\\'");
                    // The default row limit is 5000. Top-N (1) and recent alerts (51) lower it to
                    // 10.
                    String limitn="5000";
                    String description="";
                    String widgetUrl="";
                    String reportPeriod="-1";
                    String limitType="-1";

                    if(widgets[i].equals("1")||widgets[i].equals("51"))
                    {limitn="10";}

                    String resourcetype="";
                    // Period, limit type and monitor type are stored as the string '-1' unless one
                    // of the cases below sets them.
                    String selectmonitortype="-1";
                    // Type 51 is shown as a top-10 alarms list over all types, and its title
                    // replaces the one from getWidgetTypeName.
                    if(widgets[i].equals("51")){
                        resourcetype="$ComplexType_All";
                        selectmonitortype="ALL";
                        displayname=FormatUtil.getString("am.homepage.top10.alarms.text");
                    }
                    // Only the external codes under the flag take this branch. 503 and 505 are
                    // limited to 10, 505 also sorts descending over period '20', and each one
                    // takes its description from AM_MYPAGE_WIDGET_TYPES.
                    if(Constants.isIt360 && (externalProdWidgets.contains(widgets[i]) || externalProdurlWidgets.contains(widgets[i]))){
                        if(widgets[i].equals(OPMAN_RECENT_ALARMS_WIDGET) || widgets[i].equals(OPMAN_DEVICES_AVAIL_WIDGET)){
                            limitn="10";
                        }
                        if(widgets[i].equals(OPMAN_DEVICES_AVAIL_WIDGET)){//No I18N
                            limitType="desc";//No I18N
                            reportPeriod="20";//No I18N
                        }
                        description=getDescriptionFromWidgetTypesTable(widgets[i]);
                    }
                    // Runs after the cases above, so in this mode the fixed resource type replaces
                    // any earlier one, including type 51's. The type-1 limit changes from 10 to 5.
                    if(Constants.sqlManager)
                    {
                        resourcetype="MSSQL-DB-server";
                        if(widgets[i].equals("1"))
                        {limitn="5";}
                    }

                    // The history and snapshot codes 105, 106, 107, 202 and 203 select all
                    // monitors.
                    if(widgets[i].equals("106") || widgets[i].equals("105")|| widgets[i].equals("107")||
                            widgets[i].equals("202")||widgets[i].equals("203"))
                    {
                        selectmonitortype="ALL";
                    }

                    if(widgets[i].equals("300")) { description=FormatUtil.getString("am.mypage.widgets.helpmessage.text"); }

                    // showAlertStatusForMetrics and graphscale are declared outside the loop and
                    // never reset. Once a 3 or a 2 appears, every later widget in the same list
                    // also gets 1 or 'noscale'. Before that, graphscale is null, which string
                    // concatenation writes as the text null into UTILCOLUMN3.
                    if(widgets[i].equals("3")){
                        showAlertStatusForMetrics=1;
                    }
                    if(widgets[i].equals("2")){
                        graphscale = "noscale";
                    }

                    // The widget code and limitn are placed unquoted, so the codes must be numeric
                    // text; the other values are quoted literals.
                    String newWidgetQuery ="insert into AM_MYPAGE_WIDGETS(WIDGETID,DISPLAYNAME,WIDGETTYPE,RESOURCETYPE,SELECTMONITORTYPE,REPORTPERIOD,LIMITTYPE,LIMIT_N,WIDGETURL,DESCRIPTION,UTILCOLUMN1,UTILCOLUMN3) "+
                                        "values("+widgetid+",'"+displayname+"',"+widgets[i]+",'"+resourcetype+"','"+selectmonitortype+"','"+reportPeriod+"','"+limitType+"',"+limitn+",'"+widgetUrl+"','"+description+"',"+showAlertStatusForMetrics+",'"+graphscale+"') ";
                    AMConnectionPool.executeUpdateStmt(newWidgetQuery);
                    // ORDERID is the token's position i, so the page layout follows the order of
                    // widgetlist.
                    String page_widget_layoutQuery="insert into AM_MYPAGE_LAYOUT(PAGEID,WIDGETID,ORDERID,USERID) values("+pageid+","+widgetid+","+i+","+userid+")";
                    String page_widget_mappingQuery="insert into AM_MYPAGE_WIDGET_MAPPING(PAGEID,WIDGETID) values("+pageid+","+widgetid+")";
                    AMConnectionPool.executeUpdateStmt(page_widget_mappingQuery);
                    AMConnectionPool.executeUpdateStmt(page_widget_layoutQuery);
                    // An id is added to the result only after all three inserts succeed, but
                    // widgetid still advances on failure. The result can therefore be shorter than
                    // the list, and its positions may no longer match list positions.
                    widgetids.append(widgetid).append(",");
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                widgetid++;
            }
            // Removes the trailing comma. If no widget was created, the result is "".
            if(widgetids.length()!=0){
                widgetids.deleteCharAt(widgetids.length()-1);
            }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return widgetids.toString();
    }


    /**
     * Reads DESCRIPTION for the type code and passes it through FormatUtil.getString, so the
     * stored text is used as a resource key. Returns "" when no row matches or the query fails.
     */
    private static String getDescriptionFromWidgetTypesTable(String widgetType) {
        String toReturn="";
        String query = "SELECT DESCRIPTION from AM_MYPAGE_WIDGET_TYPES where TYPEID='"+widgetType+"'";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                String description=FormatUtil.getString(rs.getString("DESCRIPTION"));
                toReturn=description;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
        	if(rs != null) {
                try{
                    rs.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;

    }

    /**
     * Maps a numeric widget code to its localized default title. A code that is not numeric makes
     * parseInt throw to the caller, which createandMapWidgets catches for that one widget. Codes
     * 103 and any unlisted code share the generic new-widget title.
     */
    public static String  getWidgetTypeName(String widgetType)
    {
        int widgettype=Integer.parseInt(widgetType);
        if(widgettype==1)
            return FormatUtil.getString("am.mypage.topn.displayname.text");//No I18N
        else if(widgettype==2)
            return FormatUtil.getString("am.mypage.topn.snapshot.singlemonitor.text");//No I18N
        else if(widgettype==3)
            return FormatUtil.getString("am.mypage.widgettypes.snapshot.multiple.monitor.text");//No I18N
        else if(widgettype==4)
            return FormatUtil.getString("am.mypage.topn.snapshot.theshold.breakers.text");//No I18N
        else if(widgettype==21)
            return FormatUtil.getString("am.mypage.businessview.widget.text");//No I18N
        else if(widgettype==51)
            return FormatUtil.getString("am.mypage.recent.alerts.text");//No I18N
        else if(widgettype==101)
            return FormatUtil.getString("am.mypage.avai.health.snapshot.singlemonitor.text");//No I18N
        else if(widgettype==102)
            return FormatUtil.getString("am.mypage.topn.avail.health.snapshot.text");//No I18N
        else if(widgettype==103)
            return FormatUtil.getString("am.mypage.newwidget.text");//No I18N
        else if(widgettype==104)
            return FormatUtil.getString("am.mypage.infra.snapshot.text");//No I18N
        else if(widgettype==105)
            return FormatUtil.getString("am.mypage.avail.history.text");//No I18N
        else if(widgettype==106)
            return FormatUtil.getString("am.mypage.health.history.text");//No I18N
        else if(widgettype==107)
            return FormatUtil.getString("am.mypage.widgettypes.monitorsnapshot.text");//No I18N
        else if(widgettype==300)
            return FormatUtil.getString("am.mypage.healp.card.text");//No I18N
        else if(widgettype==201)
            return FormatUtil.getString("am.mypage.monitorgroups.text");//No I18N
        else if(widgettype==301)
            return FormatUtil.getString("am.mypage.widgettypes.url.include.text");//No I18N
        else if(widgettype==202)
            return FormatUtil.getString("am.mypage.widgettypes.mg.availhistory.displayname.text");//No I18N
        else if(widgettype==203)
            return FormatUtil.getString("am.mypage.widgettypes.mg.healthhistory.displayname.text");//No I18N
        else if(widgettype==302)
            return FormatUtil.getString("am.mypage.widgettypes.bookmark.text");//No I18N
        else if(widgettype==303)
            return FormatUtil.getString("am.mypage.widgettypes.customhtml.text"); //No I18N
        else if(widgettype==401)
            return FormatUtil.getString("am.mypage.widgettypes.sitesnapshot.text");
        else if(Constants.isIt360 && (externalProdWidgets.contains(widgetType) || externalProdurlWidgets.contains(widgetType))){
            // Reached only by codes with no case above. 503, 504 and 505 have none, so under the
            // flag they take their title from the NAME column.
            return getFromWidgetTypesTable(widgetType);
        }
        else
            return FormatUtil.getString("am.mypage.newwidget.text");
    }


       /**
        * Returns the localized NAME for the type code, or the generic new-widget title when no row
        * matches or the query fails.
        */
       private static String getFromWidgetTypesTable(String widgetType) {
        String toReturn=FormatUtil.getString("am.mypage.newwidget.text");
        String query = "SELECT NAME from AM_MYPAGE_WIDGET_TYPES where TYPEID='"+widgetType+"'";//No I18N
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                String description=FormatUtil.getString(rs.getString("NAME"));//No I18N
                toReturn=description;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
        	if(rs != null) {
                try{
                    rs.close();
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;

    }


     /**
      * Replaces every occurrence of find, scanning left to right, and never scans text it has
      * already inserted. For example, it's with ' replaced by \' gives it\'s. find must not be
      * empty: indexOf("") is 0 each time and str never gets shorter, so the loop would not end.
      */
     public static String findAndReplaceAll(String str, String find, String replace) {
        StringBuffer des = new StringBuffer("");// NO I18N
        while (str.indexOf(find) != -1) {
            des.append(str.substring(0, str.indexOf(find)));
            des.append(replace);
            str = str.substring(str.indexOf(find) + find.length());
        }
        des.append(str);
        return des.toString();
    }

     /**
      * Returns the highest PAGEID, or 1 when the query fails. On an empty table (max() is null) it
      * is 1 on the admin server and the range's start id plus 1 on any other server. Callers add 1.
      */
     public static int getMaxPageId(){
    	 int maxPageId = 1;
         String query = "SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES";
         ResultSet rs = null;
         try {
         rs = AMConnectionPool.executeQueryStmt(query);
         // An aggregate over an empty table still returns one row, with a null value, so the null
         // test rather than next() detects the empty case.
         if(rs.next() && rs.getString("maxPageId") != null){
        	 maxPageId = Integer.parseInt(rs.getString("maxPageId"));//NO I18N
         } else {
        	 if(!EnterpriseUtil.isAdminServer()){
  	        	try{
  		            maxPageId=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId())+1;
  	        	}catch(Exception ex){
  		            maxPageId=1;
  		            ex.printStackTrace();
  	        	}
  	         }
         }
         } catch(Exception ex) {
        	 maxPageId=1;
        	 ex.printStackTrace();
         } finally {
        	 if(rs != null){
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
      * Adds an AM_DASHBOARDS row for the page at the end of its forPage group. TABORDERID is the
      * group's current maximum plus one, or 0 when the group has no rows, because GROUP BY then
      * returns no row. For example, group "1" with a maximum of 4 gives 5. forPage and userid go
      * into the insert unquoted, so both must be numeric text.
      */
     public static void setForpageAndTaborder(int pageId, String userid, String forPage) {
         ResultSet tabOrderRs = null;
         int tabOrder = 0;
         try {
			 tabOrderRs = AMConnectionPool.executeQueryStmt("SELECT MAX(TABORDERID) as TABORDERID FROM AM_DASHBOARDS where FORPAGE='"+forPage+"' GROUP BY FORPAGE");//NO I18N
             if(tabOrderRs.next()) {
                 tabOrder = tabOrderRs.getInt(1)+1;
             }
             AMConnectionPool.executeUpdateStmt("insert into AM_DASHBOARDS(FORPAGE,RESOURCEID,DASHBOARDTYPE,PAGEID,TABORDERID,OWNERID,UTILCOLUMN1) values (" +forPage+ ",0,1," +pageId+ "," +tabOrder+ "," +userid+ ",-1)");//No I18N
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
        	 AMConnectionPool.closeStatement(tabOrderRs);
         }
     }

     /**
      * Creates one two-column page with four top-N widgets, but only if no AM_GLOBALCONFIG row
      * carries the page's localized name yet. It then writes that name with the new page id, so
      * later calls find the row and skip. It adds no AM_DEFAULT_DASHBOARDS row and registers no
      * tab.
      */
     public static void createHyperVInfraDashboard() {
         String userid = getAdminUserId();
         ResultSet rs = null;
         String myPageQuery = "";
         String selectedWidgets = "";
         String globalConfigQuery = "";
         String globalQuery = "select * from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.tophyperv.name")+"'";//No I18N
         try {
			rs = AMConnectionPool.executeQueryStmt(globalQuery);
	        // No row means the page has not been created, so the page is built only in that case.
	        if(!rs.next()) {
				int pageid = getMaxPageId();
				pageid++;
				 try{
					myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
						"values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dashboard.tophyperv.name") + "','','globalpage',2,50,50,0,0)";
					AMConnectionPool.executeUpdateStmt(myPageQuery);
					selectedWidgets = "1,1,1,1";
					// Four type-1 widgets; the statements below give each one an attribute, a
					// title and a resource type.
					String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[0]+",4112,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophypervtotal.cpu") + "',RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[0]);

					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[1]+",4113,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophypervguest.cpu") + "', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[1]);
					// Widget [3] is set before [2]. Each update targets its own id, so the order
					// of the statements does not change the result.
					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[3]+",4114,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.hypervisor.cpu") + "', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[3]);
					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[2]+",4118,'line',0)");
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.mem") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.tophyperv.mem") + "', RESOURCETYPE='Hyper-V-Server',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[2]);
					
					globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.dashboard.tophyperv.name") + "','" + pageid + "')";
					AMConnectionPool.executeUpdateStmt(globalConfigQuery);
				} catch(Exception exp){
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
      * Runs only on a server that is not the admin server. It builds two pages, each guarded by
      * its own AM_GLOBALCONFIG name, so either page can be created without the other. Widgets on
      * the first page list 5 rows, and on the second 10.
      */
     public static void createVirtualInfraDashboard() {
         String userid = getAdminUserId();
         ResultSet rs = null;
         String myPageQuery = "";
         String selectedWidgets = "";
         String globalConfigQuery = "";
         String globalQuery = "select * from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.topvm.name")+"'";//No I18N
         if (!EnterpriseUtil.isAdminServer()) {
			 try {
				 rs = AMConnectionPool.executeQueryStmt(globalQuery);
				 if(!rs.next()) {
					 int pageid = getMaxPageId();
					 pageid++;
					 try{
						myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
							"values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dashboard.topvm.name") + "','','globalpage',2,50,50,0,0)";
						AMConnectionPool.executeUpdateStmt(myPageQuery);
						selectedWidgets = "1,1,1,1";
						String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[0]+",7624,'line',0)");
						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[0]);

						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[1]+",7626,'line',0)");
						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[1]);
						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[2]+",7627,'line',0)");

						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[2]);
						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[3]+",7628,'line',0)");
						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "', RESOURCETYPE='VirtualMachine',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='5',HEIGHT='500' where WIDGETID=" + widgetids[3]);

						globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.dashboard.topvm.name") + "','" + pageid + "')";
						AMConnectionPool.executeUpdateStmt(globalConfigQuery);
					} catch (Exception exp){
						exp.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			AMConnectionPool.closeStatement(rs);
			
			// The first lookup's statement is closed before rs is reassigned for the second.
			globalQuery = "select * from AM_GLOBALCONFIG where NAME='"+FormatUtil.getString("am.webclient.dashboard.topesx.name")+"'";//No I18N
			try {
				rs = AMConnectionPool.executeQueryStmt(globalQuery);
				if(!rs.next()) {
					// getMaxPageId is read again, so this page follows any page just made above.
					// For example, if the first page got 12, this one gets 13.
					int pageid = getMaxPageId();
					pageid++;
					try{
						myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
							"values(" + pageid + "," + userid + ",'" + FormatUtil.getString("am.webclient.dashboard.topesx.name") + "','','globalpage',2,50,50,0,0)";
						AMConnectionPool.executeUpdateStmt(myPageQuery);
						selectedWidgets = "1,1,1,1";
						String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[0]+",7520,'line',0)");
						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.cpu") + "',RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[0]);

						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[1]+",7522,'line',0)");
						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.mem") + "', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[1]);
						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[2]+",7523,'line',0)");

						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.disk") + "', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[2]);
						AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[3]+",7524,'line',0)");
						AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "',DESCRIPTION='" + FormatUtil.getString("am.webclient.dashboard.virtualinfrastructure.net") + "', RESOURCETYPE='VMWare ESX/ESXi',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[3]);

						globalConfigQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('" + FormatUtil.getString("am.webclient.dashboard.topesx.name") + "','" + pageid + "')";
						AMConnectionPool.executeUpdateStmt(globalConfigQuery);
					} catch(Exception exp){
						exp.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
        }
     }

     /**
      * Builds a 'mgtemplate' page for one cluster, linked to clusterID in AM_MYPAGE_TEMPLATE_MGS,
      * with four type-3 widgets. Nothing guards against repeats, so each call adds another page.
      * Because the widgets are type 3, createandMapWidgets sets UTILCOLUMN1 to 1 for all four.
      */
     public static void createVMWareClusterDashboard(int clusterID, String clusterName) {
         String userid = getAdminUserId();
         String myPageQuery = "";
         String selectedWidgets = "";
         String globalConfigQuery = "";
         try {
        	int pageid = getMaxPageId();
        	pageid++;
			try{
				// the cluster name is external text, so it is passed to the query as a bound parameter
				String pageName = FormatUtil.getString("am.webclient.vcenter.cluster.dashboard.name", new String[] {clusterName});
				myPageQuery = "insert into AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,NOOFCOLUMNS,COLWIDTH_ONE,COLWIDTH_TWO,COLWIDTH_THREE,COLWIDTH_FOUR) " +
				"values(" + pageid + "," + userid + ",?,'','mgtemplate',2,50,50,0,0)";
				PreparedStatement pagePs = null;
				try {
					pagePs = AMConnectionPool.getConnection().prepareStatement(myPageQuery);
					pagePs.setString(1, pageName);
					pagePs.executeUpdate();
				} finally {
					if (pagePs != null) {
						try {
							pagePs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// clusterID is an int, so the concatenation here can only produce digits.
				myPageQuery = "insert into AM_MYPAGE_TEMPLATE_MGS (PAGEID,RESOURCEID) values(" + pageid + "," + clusterID + ")";
				AMConnectionPool.executeUpdateStmt(myPageQuery);
				selectedWidgets = "3,3,3,3";
				String[] widgetids = createandMapWidgets(selectedWidgets, String.valueOf(pageid), userid).split(",");
				// Entry n of each array belongs to widget n. Both arrays have four entries to
				// match the four codes in "3,3,3,3".
				String[] attributeIDs = new String[] {"7911", "7914", "7915", "7916"};
				String[] displaynames = new String[] {"Number of Hosts", "Effective CPU", "Effective Memory", "CPU Cores"};
				// The loop runs over the ids actually returned. A failed widget shortens the list,
				// and the later widgets then pair with earlier entries of the arrays.
				for (int n = 0; n < widgetids.length; n++) {
					AMConnectionPool.executeUpdateStmt("insert into AM_MYPAGE_WIDGET_ATTRIBUTES(WIDGETID,ATTRIBUTEID,GRAPHTYPE,ISPRIMARYATTRIBUTE) values ("+widgetids[n]+","+attributeIDs[n]+",'line',0)");
					// The English display names are passed to FormatUtil.getString as keys, so the
					// localized text is stored when a translation exists.
					AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set DISPLAYNAME='" + FormatUtil.getString(displaynames[n]) + "',DESCRIPTION='" + FormatUtil.getString("VMWare Cluster Metrics") + "',RESOURCETYPE='$ComplexType_VC_HAI',SELECTMONITORTYPE='ALL',REPORTPERIOD='20',LIMITTYPE='desc',LIMIT_N='10',HEIGHT='500' where WIDGETID=" + widgetids[n]);
				}
			} catch (Exception exp){
				exp.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
     }

    /**
     * Returns the VALUE of the AM_GLOBALCONFIG row whose NAME equals dashboardName, or "-1" when
     * no row matches or the query throws. The result is null when the stored VALUE is null, which
     * is why callers test for null as well as "-1".
     */
    public static String getDashboardId(String dashboardName) {
        String dashboardId = "-1";
        ResultSet spRs = null;
        try {
            String siteDashIdQuery = "select VALUE from AM_GLOBALCONFIG where NAME='" + dashboardName + "'";
            spRs = AMConnectionPool.executeQueryStmt(siteDashIdQuery);
            // Every row is read, so if the name appears more than once the last row returned wins.
            // Without ORDER BY, which row that is depends on the database.
            while(spRs.next()){
                dashboardId = spRs.getString("VALUE");
            }
        } catch (Exception e) {
            AMLog.debug("Exception while returning dashboardId for dashboard : " + dashboardName + ". Hence returning -1.");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(spRs);
        }
        return dashboardId;
    }
}
