package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class NewMonitorUtil {

    public static int deleteApplications(String[] applications) throws Exception {

        AMConnectionPool.getInstance();
        Connection con = null;
        Statement ps = null;
        long appId = -1L;

        try {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            for (int i = 0; (applications != null) && (i < applications.length); i++) {
                try {
                    appId = Long.parseLong(applications[i].trim());
                } catch (Exception e) {
                    AMLog.debug("Delete Application: Error occured while parsing application id:" + applications[i]);
                    e.printStackTrace();
                    continue;
                }

                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + appId);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + appId);


                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + appId);
                ps.addBatch("delete from Alert where  SOURCE=" + appId);
                ps.addBatch("delete from Event where SOURCE=" + appId);

                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + appId);
                ps.addBatch("delete from AM_ManagedObjectData where RESID=" + appId);
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + appId);
                ps.addBatch("delete from AM_UnManagedNodes where resid=" + appId);
                ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID=" + appId + " or CHILDID=" + appId);
                ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID=" + appId);
                ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID=" + appId);
                ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_GMapCountryResourceRel where ID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_LABELDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_TEXTDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_MYFIELDS_LISTDATA WHERE RESOURCEID=" + appId);
                ps.addBatch("delete from AM_TABUSERMAPPING where TABID=" + appId);
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if (list != null) {
                    for (String tableName : list) {
                        ps.addBatch("delete from " + tableName + " where RESID=" + appId);
                    }
                }

                try {
                    if (EnterpriseUtil.isAdminServer()) {
                        DowntimeScheduleUtil.updateMASSYNCHDETAILS(applications[i], "edit");
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    deleteMGDashboard(applications[i]);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                FaultUtil.deleteEventFromCache(applications[i]);
                ResultSet rs = null;
                try {
                    String haiTypeQuery = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + appId + "  and GROUPTYPE in (3,1009,1010,1013,5,1017)";
                    rs = AMConnectionPool.executeQueryStmt(haiTypeQuery);
                    if (rs.next()) {
                        ps.addBatch("delete from AM_VMWARECLUSTER_METRICS  where RESOURCEID=" + appId);
                        int groupType = rs.getInt("GROUPTYPE");
                        if(groupType==1013) {
                            ps.addBatch("DELETE FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID=" + appId);
                            ps.addBatch("DELETE FROM AM_RESOURCEPOOL_METRICS WHERE RESOURCEID=" + appId);
                        }
                        if (groupType == 3 || groupType==1013)//KeyValue monitor to be disabled while deleting 
                        {
                            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(applications[i]));
                            Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
                            if (amkv != null) {
                                schedular.removeTask(amkv);
                                amkv.setEnabled(false);
                            }
                        }

                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }

            }

            ps.executeBatch();

            return 1;

        } catch (BatchUpdateException bex) {
            int updateCounts[] = bex.getUpdateCounts();
            AMLog.debug("Managed Application :BatchUpdateException: updateCounts =======>" + updateCounts);
            return bex.getErrorCode();
        } catch (SQLException se) {
            se.printStackTrace();
            return se.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -404;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
    
    public static void deleteMGDashboard(String mgID){
        new AMConnectionPool();
        ResultSet rs = null;
        Statement stmt = null;
        try {
            String dashboardQuery="select PAGEID from AM_MYPAGE_TEMPLATE_MGS where RESOURCEID="+Integer.parseInt(mgID);
            stmt = AMConnectionPool.getConnection().createStatement();
            rs = AMConnectionPool.executeQueryStmt(dashboardQuery);
            while(rs.next()){
                int pageid=rs.getInt("PAGEID");
                String associatedResTypeDelQuery="DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID IN (SELECT AM_MYPAGE_WIDGETS.WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS WHERE AM_MYPAGE_WIDGET_MAPPING.PAGEID='"+pageid+"' AND AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID)";
                String widgetDeleteQuery = "delete AM_MYPAGE_WIDGETS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
                String widgetAttributesQuery = "delete AM_MYPAGE_WIDGET_ATTRIBUTES from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_ATTRIBUTES where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_ATTRIBUTES.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
                String widgetMonitorsQuery = "delete AM_MYPAGE_WIDGET_MONITORS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_MONITORS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_MONITORS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
                String deletefromwidgetmapping = "delete from AM_MYPAGE_WIDGET_MAPPING where PAGEID="+pageid; 
                String layoutDeleteQuery ="delete from AM_MYPAGE_LAYOUT where PAGEID="+pageid;
                String deletefromDashBoards = "delete from AM_DASHBOARDS where PAGEID="+pageid;
                String pagekeysdeleteQuery = "delete from AM_MYPAGE_PUBLISHKEYS where PAGEID="+pageid;
                String templatemgDeletQuery="delete from  AM_MYPAGE_TEMPLATE_MGS where PAGEID="+pageid;
                String pageDeleteQuery = "delete from AM_MYPAGES where PAGEID="+pageid;
                stmt.addBatch(associatedResTypeDelQuery);
                stmt.addBatch(widgetDeleteQuery);
                stmt.addBatch(widgetAttributesQuery);
                stmt.addBatch(widgetMonitorsQuery);
                stmt.addBatch(layoutDeleteQuery);
                stmt.addBatch(deletefromDashBoards);
                stmt.addBatch(deletefromwidgetmapping);
                stmt.addBatch(pagekeysdeleteQuery);
                stmt.addBatch(templatemgDeletQuery);
                stmt.addBatch(pageDeleteQuery);
            }
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                stmt.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    public static String getSpecialCharToAppend() {
        String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
        return specialChar;
    }
    
    public static String getQueryValue(String query) {
        String toreturn = "";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                 toreturn = rs.getString(1);
            }
        }catch(Exception e){
            e.printStackTrace();
            return toreturn;
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }
    
    public static boolean isEUMParent(String resId, String type) {
        int baseId = getBaseId(type);
        boolean isEumParent = false;
        if (baseId != -1) {
            String charToappend = getSpecialCharToAppend();
            String query = "select " + charToappend + "isParent" + charToappend + " from " + "AM_ARGS_" + baseId + " where RESOURCEID=?";
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                Long resourceId = Long.parseLong(resId);
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceId);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    String isparent = rs.getString("isParent");
                    if (isparent.equals("true")) {
                        isEumParent = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return isEumParent;
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return isEumParent;
    }

    public static int getArchivalTableEntries(String type, String archivalTable, ArrayList toinsertList, int cleanUpId) {
        return getArchivalTableEntries( type,  archivalTable,  toinsertList,  cleanUpId, false) ;
    }

    public static int getArchivalTableEntries(String type, String archivalTable, ArrayList toinsertList, int cleanUpId, boolean toAddAttr) {
        String archival_table = "create table " + archivalTable + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
        String archival_table_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values (" + (cleanUpId++) + ",'" + archivalTable + "','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkHourlyScheduleInterval() + "','DURATION=1')";
        String archival_table_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values (" + (cleanUpId++) + ",'" + archivalTable + "','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkDailyScheduleInterval() + "','DURATION=2')";
        String archivalMappingQry ="insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+type+"','"+archivalTable+"')";
        if(toinsertList != null){
            toinsertList.add(archival_table);
            toinsertList.add(archival_table_dur1);
            toinsertList.add(archival_table_dur2);
            toinsertList.add(archivalMappingQry);
        }else if(toAddAttr){
            
            PreparedStatement ps = null,ps1=null,ps2=null;
            try {
                archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);
                if(archivalTable!=null){
                    ps = AMConnectionPool.getPreparedStatement("create table " + archivalTable + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))");
                    AMConnectionPool.executeUpdateStmt(ps);

                    ps1 = AMConnectionPool.getPreparedStatement("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values (?,?,'ARCHIVEDTIME','0','NotExecuted',3,1,?,?)");

                    ps1.setInt(1, (cleanUpId++));
                    ps1.setString(2, archivalTable);
                    ps1.setLong(3 , ReportUtil.checkHourlyScheduleInterval());
                    ps1.setString(4, "DURATION=1");
                    ps1.addBatch();

                    ps1.setInt(1, (cleanUpId++));
                    ps1.setString(2, archivalTable);
                    ps1.setLong(3, ReportUtil.checkDailyScheduleInterval());
                    ps1.setString(4, "DURATION=2");
                    ps1.addBatch();


                    ps2 = AMConnectionPool.getPreparedStatement("insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)");
                    ps2.setString(1, type);
                    ps2.setString(2, archivalTable);


                    AMConnectionPool.executeBatchandClose(ps1);

                    AMConnectionPool.executeBatchandClose(ps2);



                }

            } catch (Exception e) {
                e.printStackTrace();
            }finally{

                AMConnectionPool.closePreparedStatement(ps);
                AMConnectionPool.closePreparedStatement(ps1);
                AMConnectionPool.closePreparedStatement(ps2);

            }
        }
        return cleanUpId;
    }

    public static ArrayList getExistingArchivalTableList(String type){
        ArrayList archivalTablesList=new ArrayList();
        PreparedStatement ps=null;
        ResultSet set=null;
       
        String query="select distinct(tablename) tableName from AM_Custom_Archival_Mapping where name like (?) or name like (?)";

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type+"#_");
            ps.setString(2, type+"#__");
            set = AMConnectionPool.executeQuery(ps);
            while (set.next()) {
                String name=set.getString(1);
                archivalTablesList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return  archivalTablesList;
    }
  
}
