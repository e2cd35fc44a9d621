/*
 * Exports monitoring data as SQL by choosing, for each table, the rows past a watermark (a time,
 * an event ID or an attribute ID) and passing each query with its target table name and a Writer
 * to writeSQL. Every caller-supplied string that goes into a query first passes through
 * numericValue. Large tables are counted first and then exported in pages of 200000 rows: the
 * first page goes through DBQueryUtil.getTopNValues and later pages through
 * DBQueryUtil.getInBetweenValues with an ordering column. The daily-report export also writes
 * CREATE TABLE statements and takes its window from getOneDayTimeInterval.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommDBUtil {
    /**
     * Exports yesterday's duration=2 rows from each distinct table that AM_ATTRIBUTES_EXT lists
     * with archiving or reports enabled. Tables named in admintableList are matched against the
     * lower-cased table name, so that list must hold lower-case names for the CREATE TABLE step to
     * be skipped. The method ends by clearing the daily-report flag in EnterpriseUtil.
     */
    private static void sychDailyReportsTableData(Writer writer,String reportName,List admintableList){
        Properties oneDayTimeInterval = getOneDayTimeInterval();
        String startTime = oneDayTimeInterval.getProperty("startTime");
        String endTime = oneDayTimeInterval.getProperty("endTime");
        // Both properties come from getOneDayTimeInterval as millisecond strings, so
        // Long.parseLong here gets a numeric value.
        AMLog.debug("Inside Synch Daily Report=======>"+"StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));
        String tableName=null;
        Hashtable table=new Hashtable();
        ArrayList<String> tableList=new ArrayList<String>();
        String sql="select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
        ResultSet rs=null;
        try {
            rs = AMConnectionPool.executeQueryStmt(sql);
            while(rs.next()){
                tableName=rs.getString("ARCHIVEDDATA_TABLENAME");
                // AM_MinMaxAvgData is left out here; syncAMMinMaxAvgData exports that table by an
                // ARCHIVEDTIME watermark.
                if(tableName.equals("AM_MinMaxAvgData")){

                }
                else{
                    ResultSet rs1=null;
                    try{
                        // The bounds are strict on both sides, so a row archived exactly at
                        // midnight falls outside both yesterday's and today's window.
                        String selectQuery="select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                        int totalCount =0;
                        // A failing count, for example on a table that does not exist, is caught
                        // below, logged, and keeps the table out of tableList, so it gets neither
                        // CREATE TABLE nor data pages.
                        rs1=AMConnectionPool.executeQueryStmt(selectQuery);
                        if(rs1.next()){
                            totalCount = rs1.getInt("COUNT");
                            table.put(tableName,totalCount);
                        }
                        // A table is listed even if the count returned no row; it then has no
                        // entry in table, gets totalCount 0 and only the CREATE TABLE statement.
                        tableList.add(tableName);
                    }catch(Exception e){
                        AMLog.debug("Enterprise :  Table "+tableName+" doen't Exist");
                    }finally{
                        AMConnectionPool.closeStatement(rs1);
                    }
                   
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }

        for(String tableName1:tableList){
            int totalCount = 0;
            if(table.get(tableName1)!=null){
                   // The Hashtable stores boxed Integers from the count query, so the cast unboxes
                   // the stored row count.
                   totalCount =(int) (Integer) table.get(tableName1);
            }
            try{
                // A failure while writing the CREATE TABLE statement is logged, and the data pages
                // for that table are still attempted.
                if(!admintableList.contains(tableName1.toLowerCase())){
                    String query="create table "+tableName1+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
                    writer.write(query);
                    AMLog.debug("CREATING NEW TABLE "+tableName1);
                }
            }catch(Exception exc){
                AMLog.fatal("Table creation failed for table "+tableName1+" with msg "+exc.getMessage());
                exc.printStackTrace();
            }
            // rows are written in pages of limitCount
            int previousCount =0;
            // Worked paging for totalCount 450000: page one is top 200000 and previousCount
            // becomes 200000; page two calls getInBetweenValues(sql,200000,200000) and
            // previousCount becomes 400000; page three has 50000 left, below the limit, so it
            // calls getInBetweenValues(sql,400000,450000) and the loop ends at 600000.
            int limitCount =200000; 
            int temp =0;
            while(previousCount < totalCount){
                String selectSql =null;
                if(temp==0){
                    // With fewer rows than the limit, the single page asks for exactly totalCount
                    // rows and the loop ends after it.
                    if(totalCount <limitCount) {
                        selectSql = "select * from "+tableName1+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                        selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
                    }
                    else{
                        selectSql = "select * from "+tableName1+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                        selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
                    }
                    temp =1;
                    previousCount = previousCount +limitCount;
                }
                else{
                    // Only the final partial page passes totalCount as the third argument; full
                    // pages pass limitCount.
                    if(((totalCount - previousCount) <limitCount) ) {
                        selectSql = "select * from "+tableName1+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                        selectSql = DBQueryUtil.getInBetweenValues(selectSql,previousCount,totalCount,"ARCHIVEDTIME");
                    }
                    else{
                        selectSql = "select * from "+tableName1+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                        selectSql = DBQueryUtil.getInBetweenValues(selectSql,previousCount,limitCount,"ARCHIVEDTIME");
                    }
                    previousCount = previousCount+limitCount;
                }
                if(selectSql!=null){
                    try {
                        AMLog.fatal("Daily Report Synch Query========>"+selectSql);
                        // A failed page is printed and the loop goes on with the next page, so one
                        // bad page does not stop the rest of the table.
                        writeSQL(selectSql,writer,tableName1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        EnterpriseUtil.setSynchDailyReport(false);
    }
    /**
     * Trims and parses the value as a long and returns its decimal form, so " 0042 " becomes "42".
     * Non-numeric input throws NumberFormatException and null throws NullPointerException before
     * any SQL is built.
     */
    private static String numericValue(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Returns endTime as today's local midnight and startTime as the midnight one calendar day
     * earlier, both in epoch milliseconds as strings. Calendar.add on DATE keeps the wall-clock
     * time, so across a daylight-saving change the window is 23 or 25 hours rather than exactly
     * 86400000 ms.
     */
    private static Properties getOneDayTimeInterval() {
        Properties toReturn = new Properties();
        Date currentTimeAsDate = new Date(System.currentTimeMillis());
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        cldr.set(Calendar.HOUR_OF_DAY,0);
        cldr.set(Calendar.SECOND,0);
        cldr.set(Calendar.MILLISECOND,0);
        cldr.set(Calendar.MINUTE,0);
        toReturn.setProperty("endTime", (cldr.getTimeInMillis()) + "");
        cldr.add(Calendar.DATE, -1);
        toReturn.setProperty("startTime", (cldr.getTimeInMillis()) + "");

        return toReturn;
    }


    /**
     * Exports rows newer than "<TYPEID>_LastArchivedTime" from each AM_<TYPEID>_MinMaxAvgData
     * table; types with no such key in algoInfoMap are skipped. Exceptions are printed and
     * rethrown, so the first failure stops the remaining types and reaches the caller.
     */
    public static void syncScriptReportsArchivedData(Writer writer,Map algoInfoMap) throws Exception{
        String selectQry="select TYPEID from AM_MONITOR_TYPES";
        ResultSet rs=null;
        try{
            rs=AMConnectionPool.executeQueryStmt(selectQry);
            while(rs.next()){
                String resId=rs.getString("TYPEID");
                // Each TYPEID from AM_MONITOR_TYPES maps to a key such as "X_LastArchivedTime" and
                // a table "AM_X_MinMaxAvgData" for a TYPEID of X.
                if(algoInfoMap.get(resId+ "_LastArchivedTime")!=null){
                    String lastArchTime=numericValue((String)algoInfoMap.get(resId+"_LastArchivedTime"));
                    String tableName="AM_"+resId+"_MinMaxAvgData";
                    String tempQuery="select count(*) as COUNT from " + tableName + " where ARCHIVEDTIME >" + lastArchTime ;
                    int totalCount = 0;
                    // rs1 is closed in the finally block even if reading the count fails; the
                    // exception then goes to the outer catch and is rethrown.
                    ResultSet rs1= AMConnectionPool.executeQueryStmt(tempQuery);
                    try{
                        if(rs1.next()){
                            totalCount = rs1.getInt("COUNT");
                        }
                    }finally{
                        AMConnectionPool.closeStatement(rs1);
                    }
                    int previousCount =0;
                    int limitCount =200000;
                    int temp =0;
                    // Same page sequence as the daily export, ordered by ARCHIVEDTIME for later
                    // pages; a totalCount of 0 writes nothing for that type.
                    while(previousCount < totalCount){
                        if(temp==0){
                            String sql = null;
                            if(totalCount <limitCount) {
                                sql = "select * from " + tableName + " where ARCHIVEDTIME >"+lastArchTime;
                                sql = DBQueryUtil.getTopNValues(sql, totalCount);
                            }
                            else{
                                sql = "select * from " + tableName + " where ARCHIVEDTIME >"+lastArchTime;
                                sql = DBQueryUtil.getTopNValues(sql,"200000");
                            }
                            writeSQL(sql, writer,tableName);
                            temp =1;
                            previousCount = previousCount +limitCount;
                        }else{
                            String sql = null;
                            if(((totalCount - previousCount) <limitCount) ) {
                                sql = "select * from " + tableName+" where ARCHIVEDTIME >"+lastArchTime;
                                sql = DBQueryUtil.getInBetweenValues(sql,previousCount,totalCount,"ARCHIVEDTIME");
                            }
                            else{
                                sql = "select * from " + tableName+" where ARCHIVEDTIME >"+lastArchTime;
                                sql = DBQueryUtil.getInBetweenValues(sql,previousCount,limitCount,"ARCHIVEDTIME");
                            }
                            writeSQL(sql, writer,tableName);
                            previousCount = previousCount +limitCount;                          
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
    }
    /**
     * Uses the same paging as the daily report export, over AM_MinMaxAvgData rows newer than
     * lastArchTime. Errors, including a non-numeric lastArchTime, are printed and rethrown.
     */
    public static void syncAMMinMaxAvgData(Writer writer,String lastArchTime)throws Exception{
        int totalCount=0;
        try{
            // The watermark is normalised before any query runs, so a bad value throws before the
            // count query.
            lastArchTime = numericValue(lastArchTime);
            String selectQuery="select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime ;
            ResultSet rs=AMConnectionPool.executeQueryStmt(selectQuery);
            if(rs.next()){
                totalCount = rs.getInt("COUNT");
            }           
            // The count result set is closed before paging starts, because each page is run by
            // writeSQL.
            AMConnectionPool.closeStatement(rs);
            int previousCount =0;
            int limitCount =200000; 
            int temp =0;
            while(previousCount < totalCount){
                if(temp==0){
                    String sql = null;
                    if(totalCount <limitCount) {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else{
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime;
                        sql = DBQueryUtil.getTopNValues(sql,"200000");
                    }
                    writeSQL(sql, writer,"AM_MinMaxAvgData");
                    temp =1;
                    previousCount = previousCount +limitCount;
                }else{
                    String sql = null;
                    if(((totalCount - previousCount) <limitCount) ) {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime;
                        sql = DBQueryUtil.getInBetweenValues(sql,previousCount,totalCount,"ARCHIVEDTIME");
                    }
                    else{
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime;
                        sql = DBQueryUtil.getInBetweenValues(sql,previousCount,limitCount,"ARCHIVEDTIME");
                    }
                    writeSQL(sql, writer,"AM_MinMaxAvgData");
                    previousCount = previousCount +limitCount;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }
    }
    public static void synchMO_DowntimeData(Writer writer,String downTime) throws Exception{
        // The DOWNTIME bound is inclusive (>=), unlike syncHealthAlertData's strict bound, so a
        // row at exactly downTime is exported. Only rows with RESID above Constants.RANGE are
        // selected.
        String sql="select * from AM_MO_DowntimeData where DOWNTIME >="+numericValue(downTime)+" and RESID > "+Constants.RANGE;
        writeSQL(sql, writer,"AM_MO_DowntimeData");
    }

    public static void syncHealthAlertData(Writer writer,String downTime) throws Exception
    {
        // Single unpaged query; rows at exactly downTime are excluded because the bound is strict.
        String sql="select * from AM_HEALTH_ALERTDATA where DOWNTIME >"+numericValue(downTime)+" and RESID > "+Constants.RANGE;
        writeSQL(sql, writer,"AM_HEALTH_ALERTDATA");
    }
    /**
     * Uses the same paging as the other paged exports, with RESID as the ordering column for
     * later pages.
     */
    public static void synchAMManagedObjectHistoryData(Writer writer,String archivedTimeHistory) throws Exception{
        try{
            // The raw argument is printed before numericValue parses it, so even an invalid value
            // is shown on standard output.
            System.out.println("the archived time:"+archivedTimeHistory);
            archivedTimeHistory = numericValue(archivedTimeHistory);
            String selectQuery="select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+archivedTimeHistory ;
            int totalCount=0;
            ResultSet rs=AMConnectionPool.executeQueryStmt(selectQuery);
            if(rs.next()){
                totalCount = rs.getInt("COUNT");
            }
            AMConnectionPool.closeStatement(rs);
            int previousCount =0;
            int limitCount =200000; 
            int temp =0;
            while(previousCount < totalCount){
                if(temp==0){
                    String sql = null;
                    if(totalCount <limitCount) {
                        // Rows with RESID -1 are excluded from every page query.
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1" + " and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else{
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1" + " and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getTopNValues(sql,"200000");
                    }
                    writeSQL(sql, writer,"AM_ManagedObjectHistoryData");
                    temp =1;
                    previousCount = previousCount +limitCount;
                }else{
                    String sql = null;
                    if(((totalCount - previousCount) <limitCount) ) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1" + " and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getInBetweenValues(sql,previousCount,totalCount,"RESID");
                    }
                    else{
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1" + " and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getInBetweenValues(sql,previousCount,limitCount,"RESID");
                    }
                    writeSQL(sql, writer,"AM_ManagedObjectHistoryData");
                    previousCount = previousCount +limitCount;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }
    }
    public static void syncEventHistoryData(Writer writer,String archivedTimeHistory) throws Exception{
        // Exported in one query with no count or paging, so the whole result after the watermark
        // goes to writeSQL at once.
        String sql="select * from AM_EventHistoryData where ARCHIVEDTIME >"+numericValue(archivedTimeHistory);
        writeSQL(sql, writer,"AM_EventHistoryData");
    }

    public static void syncConfigurationData(Writer writer,String archivedTimeHistory)throws Exception{
        // Filters on COLLECTIONTIME rather than ARCHIVEDTIME, in one unpaged query.
        String sql="select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSQL(sql, writer,"AM_CONFIGURATION_INFO");
    }

    public static void syncMySQLConfigurationData(Writer writer,String archivedTimeHistory)throws Exception{
        // Same pattern as syncConfigurationData, for the MySQL configuration table.
        String sql="select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSQL(sql, writer,"AM_MYSQL_CONFIGURATION_INFO");
    }

    public static void syncManagedAPIKey(Writer writer) throws Exception{
        // Selects only the APIKEY column for one fixed user name and passes AM_MAS_SERVER_EXT as
        // the target table, so the source and target table names differ.
        String sql="select APIKEY from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
        writeSQL(sql, writer,"AM_MAS_SERVER_EXT");
    }

    public static void syncDebugInfoData(Writer writer,String archivedTimeHistory)throws Exception{
        // Single unpaged query on COLLECTIONTIME, like the configuration exports.
        String sql="select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSQL(sql, writer,"AM_MONITOR_DEBUG_INFO");
    }

    public static void synchAlerts(Writer writer,String lastModTime,boolean tempSynchReportsNow,String eventIDFromAdmin) throws Exception{
        String sql = null;
        if(tempSynchReportsNow){
            // In this mode lastModTime and eventIDFromAdmin are ignored and the lower bound is
            // Constants.LOWEST_TIME.
            sql = "select * from Alert where MODTIME >="+ Constants.LOWEST_TIME + " and CATEGORY NOT IN (7000,7001,7080,7081,7010,7011,7020,7021,7070,7071,7040,7041,7030,7031,7050,7051)";
            writeSQL(sql, writer, true, false, false, 0,"Alert");
        }else{
            eventIDFromAdmin = numericValue(eventIDFromAdmin);
            lastModTime = numericValue(lastModTime);
            // Collects the entities of events newer than eventIDFromAdmin so that their alerts are
            // exported even when their MODTIME is older than lastModTime.
            String alertentitysql ="select distinct entity from Event where ID >"+eventIDFromAdmin+" and CATEGORY NOT IN (7000,7001,7080,7081,7010,7011,7020,7021,7070,7071,7040,7041,7030,7031,7050,7051)" ;
            ResultSet alertentityset=AMConnectionPool.executeQueryStmt(alertentitysql);
            StringBuilder entitybuffer = new StringBuilder("");
            while(alertentityset.next()){
                if(entitybuffer.length() == 0) {
                    // Each entity is quoted with embedded single quotes doubled, so O'X becomes
                    // 'O''X'; a null entity becomes the text 'null' through String.valueOf.
                    entitybuffer.append("'").append(String.valueOf(alertentityset.getString(1)).replace("'", "''")).append("'");
                } else {
                    entitybuffer.append(",").append("'").append(String.valueOf(alertentityset.getString(1)).replace("'", "''")).append("'");
                }
            }
            AMConnectionPool.closeStatement(alertentityset);
            sql = "select * from Alert where MODTIME >=" + lastModTime + " and CATEGORY NOT IN (7000,7001,7080,7081,7010,7011,7020,7021,7070,7071,7040,7041,7030,7031,7050,7051)";
            // With no matching entities the MODTIME-only query stays in use, which keeps an empty
            // IN () out of the SQL.
            if(entitybuffer!=null && entitybuffer.length()>0){
                sql = "select * from Alert where ( MODTIME >=" + lastModTime +" OR ENTITY in ("+entitybuffer+")) and CATEGORY NOT IN (7000,7001,7080,7081,7010,7011,7020,7021,7070,7071,7040,7041,7030,7031,7050,7051)";
            }
            writeSQL(sql, writer, true, false, false, 0,"Alert");
        }
    }
    public static void synchEvents(Writer writer,String eventIDFromAdmin,boolean tempSynchReportsNow,String alottedRangeForThisMAS) throws Exception{
    	String sql = null;
        if(tempSynchReportsNow){
            alottedRangeForThisMAS = numericValue(alottedRangeForThisMAS);
            // This Event category list is written as quoted strings and has two more entries than
            // the Alert list in synchAlerts.
            String selectQuery="select count(*) as COUNT from Event where ID >" + alottedRangeForThisMAS + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')" ;
            int totalCount=0;
            ResultSet rs=AMConnectionPool.executeQueryStmt(selectQuery);
            if(rs.next()){
                totalCount = rs.getInt("COUNT");
            }
            AMConnectionPool.closeStatement(rs);
            int previousCount =0;
            int limitCount =200000;
            int temp =0;
            while(previousCount < totalCount){
                if(temp==0){
                    // When tempSynchReportsNow is set, all events above the allotted range are
                    // paged; otherwise the else branch writes a single page of at most 200000
                    // events above eventIDFromAdmin.
                    if(totalCount <limitCount) {
                        sql = "select * from Event where ID >" + alottedRangeForThisMAS+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else{
                        sql = "select * from Event where ID >" + alottedRangeForThisMAS+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                        sql = DBQueryUtil.getTopNValues(sql,200000);
                    }
                    writeSQL(sql, writer, true, false, false, 0,"Event");
                    temp =1;
                    previousCount = previousCount +limitCount;
                }else{
                    if(((totalCount - previousCount) <limitCount) ) {
                        sql = "select * from Event where ID >" + alottedRangeForThisMAS+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                        // Later Event pages use ID as the ordering column for getInBetweenValues.
                        sql = DBQueryUtil.getInBetweenValues(sql,previousCount,totalCount,"ID");
                    }
                    else{
                        sql = "select * from Event where ID >" + alottedRangeForThisMAS+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                        sql = DBQueryUtil.getInBetweenValues(sql,previousCount,limitCount,"ID");
                    }
                    writeSQL(sql, writer, true, false, false, 0,"Event");
                    previousCount = previousCount +limitCount;
                }
            }
        }else{
            sql = "select * from Event where ID >" + numericValue(eventIDFromAdmin)+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
            sql =  DBQueryUtil.getTopNValues(sql,"200000");
            writeSQL(sql, writer, true, false, false, 0,"Event");
        }
    }

    public static void syncAMAttributes(Writer writer,String attributeID,boolean tempSynchReportsNow,String alottedRangeForThisMAS) throws Exception{
        // AM_ATTRIBUTES is always exported from attributeID; only the AM_ATTRIBUTES_EXT bound
        // depends on tempSynchReportsNow.
        attributeID = numericValue(attributeID);
        String sql="select * from AM_ATTRIBUTES where ATTRIBUTEID >" + attributeID;
        writeSQL(sql, writer,"AM_ATTRIBUTES");
        if(tempSynchReportsNow){
            // alottedRangeForThisMAS is parsed only in this branch, so an invalid value throws
            // after the AM_ATTRIBUTES query has already been written.
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >" + numericValue(alottedRangeForThisMAS);
            writeSQL(sql, writer, true,false,false,0,"AM_ATTRIBUTES_EXT");
        }
        else{
            sql="select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >" + attributeID;
            writeSQL(sql, writer, true,false,false,0,"AM_ATTRIBUTES_EXT");
        }
    }
    public static void syncCAMData(Writer writer,String attributeID,String groupID,String screenID) throws Exception{
        // All three watermarks are parsed before the first query, so an invalid one throws before
        // anything is written.
        attributeID = numericValue(attributeID);
        groupID = numericValue(groupID);
        screenID = numericValue(screenID);
        String sql="select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >" + attributeID;
        writeSQL(sql, writer,"AM_CAM_DC_ATTRIBUTES");
        sql="select * from AM_CAM_DC_GROUPS where GROUPID >" + groupID;
        writeSQL(sql, writer,"AM_CAM_DC_GROUPS");
        sql="select * from AM_CAM_SCREEN where SCREENID >" + screenID;
        writeSQL(sql, writer,"AM_CAM_SCREEN");
        sql="select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >" + attributeID;
        writeSQL(sql, writer,"AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
        sql="select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >" + attributeID;
        writeSQL(sql, writer,"AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
        // The column mapper table is filtered on TABLEATTRIBUTEID, using the same attributeID
        // bound as the other attribute tables.
        sql="select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >" + attributeID;
        writeSQL(sql, writer,"AM_CAM_TABLE_COLUMN_MAPPER");


    }
}
