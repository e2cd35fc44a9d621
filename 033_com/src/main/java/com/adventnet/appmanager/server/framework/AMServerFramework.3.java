package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.util.PrepopulationUtil;
import java.sql.ResultSet;
import java.util.ArrayList;

public class AMServerFramework implements RunProcessInterface
{

    /**
     * Creates every archive table named in AM_ATTRIBUTES_EXT whose attribute has archiving or
     * reports enabled and whose table does not exist yet. On the admin server it then adds the
     * RESID,ARCHIVEDTIME indexes. Failures are logged, never thrown.
     */
    private static void createArchivingTables()
    {
        ResultSet rs = null;
        ArrayList<String> archTablesList = new ArrayList<>();
        try
        {
            // archiving tables that are enabled but not yet present in the schema
            String query="SELECT DISTINCT AE.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT AE LEFT JOIN INFORMATION_SCHEMA.TABLES IT ON lower(IT.TABLE_NAME) = lower(AE.ARCHIVEDDATA_TABLENAME) WHERE IT.TABLE_NAME is null AND (isarchiveing=1 OR REPORTS_ENABLED=1)";
            // The LEFT JOIN with IT.TABLE_NAME is null keeps only names with no matching table,
            // compared case-insensitively. DISTINCT means a name shared by several attributes is
            // created once.
            rs =AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                archTablesList.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
        }catch(Exception ex)
        {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while fetching the table list. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        String tablename=null;
        // Each table gets its own try, so one failed create does not stop the others. tablename
        // holds the name being attempted, for the log.
        for(int i=0;i<archTablesList.size();i++)
        {
            try
            {
                tablename=archTablesList.get(i);
                // The minute columns default to -1. The primary key allows one row per archive
                // time, resource, duration and attribute.
                String query="create table "+tablename+" (ARCHIVEDTIME BIGINT,RESID integer not null,"+
                    "DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,"+
                    "MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT"+
                    " DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,"+
                    "TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                AMConnectionPool.executeUpdateStmt(query);
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Table "+tablename+" is created sucessfully.");
            }catch(Exception e)
            {
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create table: "+tablename +" :: Error Message: "+e.getMessage());
                e.printStackTrace();
            }
        } 
        // All five statements share one try, so the first one that fails skips the ones after it.
        try
        {
            if(EnterpriseUtil.isAdminServer())
            {    
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MinMaxAvgData_ndx2 ON AM_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_RT_MMAData_ndx1 ON AM_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_WS_RT_MMAData_ndx1 ON AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MHD_ndx1 ON AM_ManagedObjectHistoryData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_EHD_ndx1 ON AM_EventHistoryData (RESID,ARCHIVEDTIME)");
            }
        }catch(Exception e) 
        {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create the indexes to speed up the synch process. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }
        
        
        
    /**
     * Seeds default rows once, guarded by the DYNAMICQUERIESEXECUTED flag. The flag is written
     * last, so a run that fails part way repeats every insert next time. Returns true when the
     * flag is already set, on success, or when the failure message mentions a duplicate.
     */
    private boolean insertDynamicQueries()
    {
        // These seven arrays are read in parallel by index i and must keep the same length and
        // order.
        String[] ammoResourceNames =
        {
            "WEBLOGIC-TEMPLATE","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"           
        };
        
        String[] ammoTypes =
        {
            "WEBLOGIC-TEMPLATE_6","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"                              
        };
        
        String[] ammoDisplayNames =
        {
            "TEMPLATE","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"                              
        };
        
        String[] ammoDescription =
        {
            "WebLogic Server","MySQL  Server","MySQL  Server","Oracle Server","MSSQL Server","Tomcat Server","DB2 Server"           
        };
        
        String[] rscconfUser =
        {
            "system","root","root","system","sa","tomcat","db2admin"         
        };
        
        String[] rscconfPasswd =
        {
            "weblogic","test","mysql","manager","","tomcat","db2"         
        };
        String[] dbnames=
        {"","","","orcl","master",null,"SAMPLE"};
        ResultSet set=null;
        ResultSet res=null;
        try{
           String checkquery="select VALUE from AM_GLOBALCONFIG where NAME='DYNAMICQUERIESEXECUTED'";
           set=AMConnectionPool.executeQueryStmt(checkquery);
           // With no flag row, or a value other than true, seeding goes ahead.
           if(set.next())  
           {
               if(set.getString(1).equalsIgnoreCase("true"))
               {
                   AMLog.debug(" AMServerFramework : Dynamic Queries already executed...");
                   return true;
               }
           }
           
           for (int i=0; i<ammoResourceNames.length; i++)
            {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(ammoResourceNames[i]);
                ammo.setType(ammoTypes[i]);
                ammo.setDISPLAYNAME(ammoDisplayNames[i]);
                ammo.setDESCRIPTION("Default Username and Password for "+ammoDescription[i]);
                dao.create(ammo);
                // The id for the AM_RESOURCECONFIG row is read from the object after create().
                int id=ammo.getRESOURCEID();
                String insertQuery="insert into AM_RESOURCECONFIG values("+id+",'"+rscconfUser[i]+"','"+rscconfPasswd[i]+"','"+dbnames[i]+"','Default Username and Password for "+ammoDescription[i]+"')";
                AMConnectionPool.executeUpdateStmt(insertQuery);
                
            }
            //Grouping configuration Code_Starts
            AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammoscript = new AMManagedObject();
            ammoscript.setRESOURCENAME("Script");
            ammoscript.setType("Script Monitors");
            ammoscript.setDISPLAYNAME("Script Monitoring");
            ammoscript.setDESCRIPTION("Group of Script Monitors");
            daoscript.create(ammoscript);
            int idscript=ammoscript.getRESOURCEID();
            String insertQuery="insert into AM_GLOBALCONFIG values('scriptmonitorsresourceid','"+idscript+"')";
            AMConnectionPool.executeUpdateStmt(insertQuery);
            //Grouping configuration Code_Ends
            String selectaction="select max(ID) from AM_ACTIONPROFILE";
            res=AMConnectionPool.executeQueryStmt(selectaction);
            int maxid=1;
            if(res.next())
            {
                maxid=res.getInt(1);
                maxid++;
             }
            // Closed here because res is reused for the threshold query. The finally block closes
            // whichever result set res holds last.
            AMConnectionPool.closeStatement(res);
            String insertaction="INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES("+maxid+",'Restart The Service',3)";
            // The same maxid links the action profile to its server command row.
            String insertaction2="insert into AM_SERVERCMDACTION(ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE) values ("+maxid+",'Restart The Service','0','0','0','NA')";
            AMConnectionPool.executeUpdateStmt(insertaction);
            AMConnectionPool.executeUpdateStmt(insertaction2);
            // The WTA threshold rows are only added on servers that are not the admin server.
            if(!EnterpriseUtil.isAdminServer())
            {   
                int thresholdid=1;
                res=AMConnectionPool.executeQueryStmt("select max(ID) from AM_THRESHOLDCONFIG");
                if(res.next())
                {
                    thresholdid=res.getInt(1);
                    thresholdid++;
                }
                
                //Insert WTA Threshold Code_Starts
                
                String thresholdinsert="insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdid+",'WTA Exception',3,'Threshold for WTA method exception','QL',-1,'Method threw an exception during its execution','QL',-1,'Not used as of now','QL',-1,'Method executed without any exceptions',-1,-1,-1)";
                AMConnectionPool.executeUpdateStmt(thresholdinsert);
                // The cache is set as soon as the threshold row exists, before its pattern and
                // predefined rows are inserted.
                AMCacheHandler.setThresholdProfileinCache(thresholdid);
                String patternconfig="insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdid+",'true','Not used currently','false')";
                AMConnectionPool.executeUpdateStmt(patternconfig);
                // The same thresholdid ties the threshold, pattern matcher and predefined
                // threshold rows together.
                String predefinedthresh="insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID) values (8008,"+thresholdid+")";
                AMConnectionPool.executeUpdateStmt(predefinedthresh);
                
                //Insert WTA Threshold COde_Ends
            }
            AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('type','"+FreeEditionDetails.getFreeEditionDetails().getUserType()+"')");
            // Written last so the flag is only set after every insert above has succeeded.
            AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('DYNAMICQUERIESEXECUTED','true')");
        }catch(Exception exc)
        {
            exc.printStackTrace();
            AMLog.fatal(" AMServerFramework : Dynamic Query execution failed ",exc);
            // a duplicate-key failure means the rows are already present
            if(exc.getMessage().indexOf("duplicate")!=-1 || exc.getMessage().indexOf("Duplicate")!=-1) {
            	return true;
            	}
           return false;
           
        }finally
        {
             AMConnectionPool.closeResultSet(set);
             AMConnectionPool.closeStatement(res);
        }
        // Only reached after a full seeding run; both early returns skip it. Boolean.getBoolean is
        // true only when the system property equals "true", ignoring case.
        if(Boolean.getBoolean("isDataPrePopulationStart")){
            PrepopulationUtil.addEntryForPrepopulationModule("AM_ManagedObject");
        }
        return true;
    }

    /**
     * Creates the managed object only when AM_GLOBALCONFIG has no row named value, then stores the
     * new resource id under that name. Errors are printed and not rethrown.
     */
    private void inserNewCategory(String resName, String type, String displayName,String discription,String value ) {
    	String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+value+"'";
    	ResultSet rs = null;
    	try{
    	 rs  = AMConnectionPool.executeQueryStmt(query);
    	 if(!rs.next()){
    		 AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
    	            AMManagedObject ammo = new AMManagedObject();
    	            ammo.setRESOURCENAME(resName);
    	            ammo.setType(type);
    	            ammo.setDISPLAYNAME(displayName);
    	            ammo.setDESCRIPTION(discription);
    	            daoscript.create(ammo);
    	            int idscript=ammo.getRESOURCEID();
    	             query = "insert into AM_GLOBALCONFIG values('"+value+"','"+idscript+"')";
    	            AMConnectionPool.executeUpdateStmt(query);
    	 }
    	 }
    	catch(Exception e){
    		e.printStackTrace();
    		}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    	
    }

}
