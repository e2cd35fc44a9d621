package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil
{
    public static boolean createDataTables(int typeid,String resourcetype,String archivalTable)
    {
        ArrayList<String> qList=null;
        boolean tablescreated=false;
        // Default archival table name, e.g. typeid 10001 gives AM_10001_MinMaxAvgData; a non-null
        // archivalTable replaces it.
        String arch_table = "AM_"+typeid+"_MinMaxAvgData";
        if(archivalTable!=null){
            arch_table = archivalTable;
        }
        String largeDataType=ConfMonitorConfiguration.getInstance().getLargeDataType(resourcetype);
        // Falls back to 5 when the server config value is missing or not an integer; the parse
        // failure is only printed.
        int rawDataCleanupTime=5;
        try{
            rawDataCleanupTime=Integer.parseInt(DBUtil.getServerConfigValue("am.rawdata.cleanuptime"));
        }catch(Exception e){
            e.printStackTrace();
            }
        
        
        
       try{
            String tab_num="";
            String tab_str="";
            String scal_num="";
            String scal_str="";
            String archival_table="";
            
            String tab_num_cl="";
            String tab_str_cl="";
            String scal_num_cl="";
            String scal_str_cl="";
            String archival_table_cl_dur1="";
            String archival_table_cl_dur2="";
            
            boolean isConfMonitor=false;
            // Six consecutive IDs are taken from this value by the post-increments below, in the
            // order the strings are built. When isConfMonitor skips the four raw-data rows, their
            // IDs go unused and the archival rows keep the last two.
            int cleanUpId=getNextTableId("AM_DataCleanupInfo","ID");
            
            
            
            // MSSQL stores numeric values as numeric(38,2) and long strings as VARCHAR(max); the
            // other branch uses float(53) and TEXT. Keep the table and column names identical in
            // both branches.
            if (DBQueryUtil.getDBType().equals("mssql")) 
            {
                tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
                tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE VARCHAR(max),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
                scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                // Only a trimmed, case-insensitive "YES" gives the string table a TEXT column;
                // anything else, including null, gives VARCHAR(255).
                if(largeDataType!=null && largeDataType.trim().equalsIgnoreCase("YES"))
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
                else
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
                archival_table="create table "+arch_table+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                
                //raw data cleanup entries
                tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_Numeric_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_String_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                //archival data cleanup entries
                archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
                archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
            }
            else
            {
                tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
                tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
                scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                if(largeDataType!=null && largeDataType.trim().equalsIgnoreCase("YES"))
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
                else
                {
                    scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID INT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
                }
              Properties amProps = getClass(resourcetype);
                // A Properties object without "amcreated" throws here. The outer catch then
                // returns false before any statement has run.
                if(amProps!=null && amProps.getProperty("amcreated").equals("YES")&& !resourcetype.equals("QueryMonitor")){
                    isConfMonitor=true;
                }
                 archival_table="create table "+arch_table+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                
                //raw data cleanup entries
                tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_Numeric_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+cleanUpId++ +",'AM_Script_String_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
                //archival data cleanup entries
                archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
                archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'AM_"+typeid+"_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
            }
            qList=new ArrayList<String>();
            qList.add(tab_num);
            qList.add(tab_str);
            qList.add(scal_num);
            qList.add(scal_str);
            // Tables whose names match these, ignoring case, are not created here; only the
            // per-type table is.
            if(!arch_table.equalsIgnoreCase("am_responsetime_minmaxavgdata") && !arch_table.equalsIgnoreCase("am_minmaxavgdata")){
                qList.add(archival_table);
            }
            // isConfMonitor is only set in the non-MSSQL branch, so on MSSQL the four raw-data
            // cleanup rows are always added.
            if(!isConfMonitor) {
                qList.add(tab_num_cl);
                qList.add(tab_str_cl);
                qList.add(scal_num_cl);
                qList.add(scal_str_cl);
            }
            qList.add(archival_table_cl_dur1);
            qList.add(archival_table_cl_dur2);
            
            AMConnectionPool cPool=AMConnectionPool.getInstance();
            // Each statement runs on its own, so a failure such as an existing table is logged and
            // the rest still run.
            for(int i=0;i<qList.size();i++){
            
                 try{
                cPool.executeUpdateStmt(qList.get(i));
                }catch(Exception e){
                AMLog.debug("#### creation of datatables failed===>"+qList.get(i));
                e.printStackTrace();
                }

            }
            // Set even when some statements failed; false only means an exception came before
            // execution started.
            tablescreated=true;
            
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return tablescreated;
    }
    /**
     * Inserts the AM_MONITOR_TYPES row for the type, then maps the type and a differing sub group
     * to res_group in the scheduler table. All errors are logged and swallowed.
     */
    public static void typeMapping(int typeid,String resourcetype,String baseType,String res_group,String delimiter,String version)
    {
        PreparedStatement ps=null;
        try
        {
            int masid=EnterpriseUtil.getManagedServerIndex();
            // The table takes ten values: placeholders 1-5 fill the first five columns, three
            // literals follow, and placeholders 6 and 7 fill the last two.
            ps=AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_TYPES values(?,?,?,?,?,'NO','','',?,?)");
            ps.setInt(1,typeid);
            ps.setString(2,resourcetype);
            ps.setString(3,baseType);
            ps.setInt(4,masid);
            ps.setString(5,delimiter);
            ps.setString(6,version);
            String parenttype=ConfMonitorConfiguration.getInstance().getParentType(resourcetype);
            if(parenttype!=null)
            {   
                ps.setString(7,parenttype);
            }
            else
            {
                // Binds an explicit SQL NULL, since the parent type cannot be passed as null to
                // setString here.
                ps.setNull(7,java.sql.Types.VARCHAR);
            }
            ps.executeUpdate();
            //Adding the mapping to the table AM_SCHEDULER_RESOURCETYPE
            addScheduleResTypeMapping(resourcetype,res_group);
            
            String subGroup=ConfMonitorConfiguration.getInstance().getSubGroup(resourcetype);
            AMLog.debug("NewMonitorUtil.typeMapping ::: resourcetype::"+resourcetype+" subGroup::"+subGroup);
            // The sub group gets its own mapping only when it differs from the resource type, so
            // no duplicate is attempted.
            if(subGroup!=null && !resourcetype.equals(subGroup))
            {
                addScheduleResTypeMapping(subGroup,res_group);
            }
        }
        catch(Exception exc)
        {
            AMLog.debug("Some pbm in mapping typeid and baseType or making an entry in the Reports table");
            exc.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Maps the resource type to the schedule group in the AM_SCHEDULER_RESOURCETYPE table,
     * unless the resource type is already mapped.
     * @param resourcetype     -  String
     * @param res_group     -  String
     */
    private static synchronized void addScheduleResTypeMapping(String resourcetype,String res_group)
    {
        // A failed check counts as mapped, so no row is inserted in that case.
        boolean isScheduleNotMapped=checkScheduleResTypemapping(resourcetype);
        if(isScheduleNotMapped){
           
            ResultSet rs=null;
            PreparedStatement ps=null;
            try{
                
                String qry="select max(ID) from AM_SCHEDULER_RESOURCETYPE";
                AMConnectionPool cPool=AMConnectionPool.getInstance();
                rs = cPool.executeQueryStmt(qry);
                // max(ID) on an empty table returns NULL, which getInt reads as 0, so the first
                // mapping gets ID 1.
                if(rs.next()){
                    int id=rs.getInt(1);
                    id++;
                    ps=AMConnectionPool.getPreparedStatement("insert into AM_SCHEDULER_RESOURCETYPE (ID,RESOURCETYPE,RESOURCEVALUE) values(?,?,?)");
                    ps.setInt(1,id);
                    ps.setString(2,resourcetype);
                    ps.setString(3,res_group);
                    ps.executeUpdate();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }
    /**
     * Checks whether the resource type has no entry yet in the AM_SCHEDULER_RESOURCETYPE table.
     * @param resType     -  String
     * @return boolean true if not mapped; false if mapped or the check failed
     */
    public static boolean checkScheduleResTypemapping(String resType)
    {
        boolean isScheduleNotMapped=true;
        AMConnectionPool cPool=AMConnectionPool.getInstance();
        ResultSet rs=null;
        PreparedStatement ps=null;
        try{
             String qry="select ID  from AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE=?";
             ps=AMConnectionPool.getPreparedStatement(qry);
             ps.setString(1, resType);
             rs=AMConnectionPool.executeQuery(ps);
             if(rs.next()){
                 
                 isScheduleNotMapped=false;
             }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // An error is treated as already mapped, so the caller skips the insert.
            isScheduleNotMapped=false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return isScheduleNotMapped;
    }
    
    /**
     * Deletes the attribute from every table below and records each delete through
     * EnterpriseUtil.addUpdateQueryToFile, then drops it from the in-memory caches.
     */
    public static void deleteAttribute(int att_id)
    {
        try
        {
            AMConnectionPool cPool=AMConnectionPool.getInstance();
            Statement todelete=AMConnectionPool.getConnection().createStatement();
            // Each batched delete has a matching addUpdateQueryToFile call below. Add or remove
            // both together so the two stay the same.
            todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
            todelete.addBatch("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);
            // The RCA mapper row is only removed when RCA is enabled.
            if(FaultUtil.isRCAEnabled()){
                todelete.addBatch("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
            }            
            // The batch runs only after every query has been written to the file, so a batch
            // failure still leaves the file entries in place.
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        
        // Separate try so the caches are refreshed even when the deletes fail.
        try
        {
            ReportUtil.loadAllAttributeDetails();
            DBUtil.removeAttributeFromAttributeDetailsMap(String.valueOf(att_id));
            AttributesGlobalCache.removeAttributesFromCache(String.valueOf(att_id));
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
}
