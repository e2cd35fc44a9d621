/*
 * Moves monitoring data into a new schema. Reporting rows leave AM_MinMaxAvgData for per-attribute
 * archiving tables, and the step also adds columns to AM_ManagedObject and AM_MinMaxAvgData and
 * creates archiving tables and their cleanup schedules. All methods share one static JDBC
 * connection opened at class load, plus the isLocalMysql flag and the migratedAttributeIDS vector.
 * getReportingTables fills that vector, the copy methods remove attributes whose copy failed, and
 * the AM_MinMaxAvgData rebuild reads it, so those three must run in that order within one JVM run.
 * Each step writes start and completion markers into AM_MIGRATIONVALUES, and checkMigration runs
 * only the steps whose completion marker is missing, while main runs every step. Every method
 * collects its log lines in a StringBuffer and appends them to MigrationLogs.txt in its finally
 * block.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class MigrateReportData{

   /**
    * Defaults to true, and getConnection sets it to false for a non-local URL. Static fields are
    * initialised in textual order, so this field must stay above connect. If it were declared
    * after connect, this initialiser would run after getConnection and overwrite the false.
    */
   private static boolean isLocalMysql=true; 
   /**
    * Opened once while the class loads, before the path fields below are set, which is why
    * getConnection reads user.dir itself instead of using Root_Dir. It is null when the connection
    * fails. Methods that call createStatement on it then throw inside their own try blocks and
    * only log the error.
    */
   private static Connection connect=getConnection();
   /**
    * The process working directory. It is the base for the conf files and, through the split
    * below, for the Migration7to8 folder.
    */
   private static String Root_Dir=System.getProperty("user.dir");
   /**
    * Attribute IDs whose rows were copied, or are being copied, out of AM_MinMaxAvgData.
    * getReportingTables adds to it, the copy methods remove the IDs of a table whose dump or load
    * failed, and the rebuild keeps only rows whose attribute is not in it.
    */
   private static Vector migratedAttributeIDS=new Vector();  
   /**
    * Splits on the text "working". For "/opt/app/working" the trailing empty piece is dropped, so
    * dirs[0] is "/opt/app/". A path without "working" gives the whole path back as dirs[0].
    */
   private static String dirs[] = Root_Dir.split("working");
   private static String workDir = dirs[0];
   /**
    * No separator is inserted, so this relies on workDir ending with one, as in the example above,
    * which gives "/opt/app/Migration7to8".
    */
   private static String migrationDir = workDir+"Migration7to8";
   private static String outputfile = migrationDir + File.separator + "MigrationLogs.txt";
   /**
    * Every method appends its buffered lines to this file. createDirectory makes its parent
    * folder, and checkMigration calls it before any step runs.
    */
   private static File logFile = new File(outputfile);
   /* here we will do changes in db and get reportingtables*/
   /* connection is got from database_params.conf*/
   public static Connection getConnection(){
   
    // Reads the URL, user and password from conf/database_params.conf through DBParamsParser. It
    // instantiates the MySQL driver class by name and calls Driver.connect directly with a
    // Properties object. It returns null whenever any part fails.
    Connection con=null;
       try{
           String mysqlurl="jdbc:mysql://localhost:13326/AMDB";
           String mysqlusername="root";
           String mysqlpassword="<password>";

           // Built from user.dir at call time because this method runs during static
           // initialisation, before Root_Dir is assigned.
           String databaseparamasconf=(System.getProperty("user.dir")+File.separator+"conf"+File.separator+  "database_params.conf");

           DBParamsParser dbpp=DBParamsParser.getInstance(new File(databaseparamasconf));
              mysqlurl=dbpp.getURL();
              mysqlusername=dbpp.getUserName();
              mysqlpassword=dbpp.getPassword();
              if(mysqlurl.indexOf("localhost") == -1){
                  isLocalMysql = false;
              }

              // Properties extends Hashtable, which rejects null values, so a missing user name or
              // password is turned into an empty string before put.
              if(mysqlusername==null)
                mysqlusername="";
              if(mysqlpassword==null)
                mysqlpassword="";

                // Loading the driver by name and calling connect on the instance avoids
                // DriverManager registration. The connect call gets its own try so a refused
                // connection prints a trace and leaves con null instead of reaching the outer
                // message.
                Driver d=(Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
              Properties props=new Properties();
              props.put("user",mysqlusername);
              props.put("password",mysqlpassword);
         
           try{
           con=d.connect(mysqlurl,props);
           }
           catch(Exception es){
           
            es.printStackTrace();
           }

         
         }catch(Exception ex){
      
          System.out.println("Exception while getting connection==>"+ex.getMessage());
          ex.printStackTrace();
          }

        // Null here means every later statement on connect fails inside the calling method's try
        // block.
        return con;

    }

    /**
     * Creates the Migration7to8 folder that holds the log file and, for a local server, the dump
     * files. mkdir makes only the last level and returns false without throwing if the parent is
     * missing.
     */
    public static void createDirectory() {
            
            try{
                if(new File(migrationDir).exists()){
                    System.out.println("*******the dir exists*********"+migrationDir);
                }
                else {
                    new File(migrationDir).mkdir();
                }
            
            }
            catch(Exception es){
            
                es.printStackTrace();
            }
    }

    /* This method is used to update the AM_ManagedObject table with new columns*/
    public static boolean alterManagedObject(){
        // Returns true only when the column check, the ALTERs and both marker INSERTs all succeed.
        // Any exception leaves it false and is only logged.
        boolean isAltered=false;
        StringBuffer sbuf = new StringBuffer();
       
        try{
        
             sbuf.append(new Date(System.currentTimeMillis()) + " :  In alterManagedObject Method"+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " :  Altering the AM_ManagedObject table started"+" "+" \n");
                // With "limit 1" the result metadata still reports every column even if the table
                // is empty. The column count is therefore a reliable sign of which ALTERs have
                // already run.
                String dispquery = "select * from AM_ManagedObject limit 1";
                ResultSet rs =null;
                rs = (connect.createStatement()).executeQuery(dispquery);
                int columnCount = rs.getMetaData().getColumnCount();
                
                connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('alter am_managedOBject start time','"+(new Date(System.currentTimeMillis()))+"')");
                // A count of 6 means neither new column exists yet, so both are added. A count of
                // 7 means only ACTIONSTATUS exists, so only CREATIONTIME is added. Any other count
                // alters nothing, which lets a second call pass through without changes.
                if(columnCount == 6){
                connect.createStatement().executeUpdate("ALTER TABLE AM_ManagedObject ADD ACTIONSTATUS INTEGER default 1");
                connect.createStatement().executeUpdate("ALTER TABLE AM_ManagedObject ADD CREATIONTIME BIGINT DEFAULT -1");
                }
                if(columnCount == 7){
                    connect.createStatement().executeUpdate("ALTER TABLE AM_ManagedObject ADD CREATIONTIME BIGINT DEFAULT -1");
                }
                     // NAME is the primary key of AM_MIGRATIONVALUES, so these plain INSERTs throw
                     // when the marker is already stored. The method then returns false even
                     // though the columns are in place.
                     connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('alter am_managedOBject end time','"+(new Date(System.currentTimeMillis()))+"')");
                     connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('alterAM_ManagedObject','true')");
                      isAltered=true;
                      rs.getStatement().close();

                sbuf.append(new Date(System.currentTimeMillis()) + " :  Altering the AM_ManagedObject table ended"+" "+" \n");
                 
                
                }
                catch(Exception ex){
                                        
                    isAltered=false;
                    sbuf.append(new Date(System.currentTimeMillis()) + " : Exception while Alterin the AM_ManagedObject table====>"+ex.getMessage()+" \n");
                    ex.printStackTrace();
                    }
                finally{
                
                    // Runs on success and on failure, so the log file always receives the lines
                    // gathered so far.
                    try{
                       // getBytes uses the platform default charset for the log text.
                       byte[] b = sbuf.toString().getBytes();
                       FileOutputStream fos = new FileOutputStream(logFile,true);
                       fos.write(b);
                       fos.close();
                      }
                    catch(Exception e)
                    {
                      e.printStackTrace();
                      }        
                }

            return isAltered;
    }


    /*this method is used to insert queries for the migration process*/
    public static boolean insertQueriesForMigration(){
        
        // Returns true when the conf queries ran, or when AM_GLOBALCONFIG already marks them as
        // run. A non-duplicate batch failure returns false early. The finally blocks still close
        // the result set and write the log, but no completion marker is stored, so checkMigration
        // tries again next time.
        boolean isInserted=false;
        StringBuffer sbuf = new StringBuffer();
        
        try{
            sbuf.append(new Date(System.currentTimeMillis()) + " :*******************Logging started***************************: "+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " :  In insertQueriesForMigration Method"+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " :insert queries started: "+" "+" \n");
            String query = null;
            // Each non-comment line of this file is sent to the server as one SQL statement.
            File filename = new File(Root_Dir+File.separator+"conf"+File.separator+"AM_InsertQueries_8000.conf");
            String fname = "AM_InsertQueries_8000";
            ResultSet set = null;
        try{
            // Must run before the REPLACE below, because it creates AM_MIGRATIONVALUES when the
            // table is missing and the marker write would fail without it.
            createAttributeExtensionTable();
            String checkquery = "select VALUE from AM_GLOBALCONFIG where NAME='AM_InsertQueries_8000'";
            connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES(' insertqueries start time','"+(new Date(System.currentTimeMillis()))+"')");
            set = connect.createStatement().executeQuery(checkquery);
            // Any stored row for this name skips the file. A value other than true skips only the
            // log message, and the method still ends with isInserted true.
            if (set.first()){
                if(set.getString(1).equalsIgnoreCase("true")){
                    sbuf.append(new Date(System.currentTimeMillis()) + " : MigrateReportData : Default Queries from "+Root_Dir+"conf/"+fname+".conf  already executed..."+" "+" \n");
                    System.out.println( " MigrateReportData : Default Queries from "+Root_Dir+"conf/"+fname+".conf already executed...");
                }
            }
            else{
                int count = 0;
                Statement stmt = connect.createStatement();
                BufferedReader br = new BufferedReader(new FileReader(filename));
                // Lines are trimmed first, so indented comments and whitespace-only lines are also
                // skipped and never counted.
                while ((query = br.readLine()) != null) {
                    query=query.trim();
                    if(query.equals("") || query.startsWith("#")) {
                        continue;
                    }
                    count++;
                    stmt.addBatch(query);
                    // The batch is flushed every 50 statements and count is reset. For example,
                    // 120 statements run as batches of 50 and 50 here and a final batch of 20
                    // after the loop.
                    if (count != 0 && count % 50 == 0) {
                        try {
                            stmt.executeBatch();
                        } catch (Exception e) { 
                            e.printStackTrace(); 
                            // only duplicate-key failures are tolerated
                            if (e.getMessage() == null || e.getMessage().indexOf("Duplicate key or integrity constraint violation") == -1)
                            {
                                // The reader is closed by hand because this return skips the close
                                // after the loop. Returning from inside the inner try still runs
                                // both finally blocks.
                                try { br.close(); } catch (Exception exc) {}
                                return false;
                            }
                        }
                        count = 0;
                    }
                }           
                try { br.close(); } catch (Exception exc) {}

                // Sends the statements left after the last full batch of 50. This final batch also
                // tolerates "Duplicate column name" errors, which the periodic batches do not.
                if (count != 0) {
                    try {
                        stmt.executeBatch();
                    } catch (Exception e) { 
                        e.printStackTrace(); 
                        if ((e.getMessage() == null || e.getMessage().indexOf("Duplicate key or integrity constraint violation") == -1) && (e.getMessage() == null || e.getMessage().indexOf("Duplicate column name") == -1)){
                            return false;
                        }
                    }
                }




                // fname is fixed above to a different value, so this branch always runs and
                // records the file as executed.
                if (!fname.equals("AM_InsertQueries")) {

                    // The AM_GLOBALCONFIG row is what the check at the start of the method finds
                    // on later runs. The AM_MIGRATIONVALUES row goes into the marker table.
                    stmt.addBatch("insert into AM_MIGRATIONVALUES (NAME, VALUE) values ('"+fname+"','true')");

                    stmt.addBatch("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('"+fname+"','true')");

                    try{
                            stmt.executeBatch();
                    } 
                    catch (Exception e) { 
                            e.printStackTrace(); 
                            if (e.getMessage() == null || e.getMessage().indexOf("Duplicate key or integrity constraint violation") == -1)
                            {
                                return false;
                            }
                    }
                }
                // 'insertQuriesExecuted' is the completion marker that the first check in
                // checkMigration looks for.
                connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('insert queries end time','"+(new Date(System.currentTimeMillis()))+"')");
                connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('insertQuriesExecuted','true')");
                stmt.close();
            }
            // Also reached when the file was skipped as already executed, so true does not by
            // itself mean queries ran in this call.
            isInserted=true;
            sbuf.append(new Date(System.currentTimeMillis()) + " :insert queries ended: "+" "+" \n");
            }
         catch(IOException e){
             
               sbuf.append(new Date(System.currentTimeMillis()) + " :StartUp --> MigrateReportData--> IOX Query Executed : "+" "+" \n");
               sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In insertQueriesForMigration Method====>"+e.getMessage()+" "+" \n");
               e.printStackTrace();
            }
          catch (SQLException sqlEx) {
              
              sbuf.append(new Date(System.currentTimeMillis()) + " :StartUp --> MigrateReportData--> SQLEX Query Executed"+" "+" \n");
              //ignore
              sqlEx.printStackTrace();
            }
          finally {
            
              // set is still null if the marker REPLACE failed before the query ran. The
              // NullPointerException from close is caught by the second handler and only logged.
              try { set.close(); } catch (SQLException rsexc) { 
                  sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In insertQueriesForMigration Method====>"+rsexc.getMessage()+" "+" \n");
                  rsexc.printStackTrace();}
                  catch (Exception nullexc) {sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In insertQueriesForMigration Method====>"+nullexc.getMessage()+" "+" \n"); nullexc.printStackTrace();}
        }
       
        }
        catch(Exception ex){
                                        
            isInserted=false;
            sbuf.append(new Date(System.currentTimeMillis()) + " :Exception while Inserting Queries for Migration work"+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In insertQueriesForMigration Method====>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();          
            }
        finally
            {
            
                            try{
                            FileOutputStream fos = new FileOutputStream(logFile,true);
                            byte[] b = sbuf.toString().getBytes();
                            fos.write(b);
                            fos.close();
                            }catch(Exception e)
                             {
                              e.printStackTrace();
                              }
                 }
    return isInserted;
    }
 
/* sets CREATIONTIME in AM_ManagedObject to the earliest collected time of each resource*/
    public static boolean changeMinTimeInDB(){
        // For every AM_ManagedObject row, CREATIONTIME is set to the earliest time found for that
        // resource, using getMinTimeInDB. Each row is updated with its own statement.
        ResultSet set = null;
        boolean isTimeChanged=false;
        StringBuffer sbuf = new StringBuffer();
       
        try{
            sbuf.append(new Date(System.currentTimeMillis()) + " :  In changeMinTimeInDB Method====>"+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " :alter mintime in db started: "+" "+" \n");
           // With a null connection set stays null, and set.next() below throws. The catch then
           // returns false without writing any marker.
           if(connect!=null){
                connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('alter mintimeindb start time','"+(new Date(System.currentTimeMillis()))+"')");
                set = (connect.createStatement()).executeQuery("select  resourceid from AM_ManagedObject");
           }
            // The values are recomputed from the data tables each time. A failure part-way leaves
            // earlier rows updated and no marker, so running the step again simply overwrites them
            // with the same minimum.
            while(set.next()){
                String resid = set.getString("resourceid");
                long mintime = MigrateReportData.getMinTimeInDB(resid);
                Statement upd = connect.createStatement();
                // The resource id is quoted here as text, while getMinTimeInDB puts it unquoted
                // into its queries.
                upd.executeUpdate("update AM_ManagedObject set CREATIONTIME="+mintime +" where RESOURCEID='"+resid+"'");
                upd.close();
            }
            // Both markers use INSERT, so a second successful pass would throw on the duplicate
            // NAME and report false.
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('alter mintime indb end time','"+(new Date(System.currentTimeMillis()))+"')");
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('migratingMinTimeInDB','true')");
            isTimeChanged=true;
            sbuf.append(new Date(System.currentTimeMillis()) + " :alter mintime in db ended: "+" "+" \n");
            }
         catch(Exception ex){
                                        
            isTimeChanged=false;
            sbuf.append(new Date(System.currentTimeMillis()) + " :There is an exception in changing time in DB"+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In  changeMinTimeInDB Method====>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
          }
        finally
            {
                
                try{
                    if(set!=null)
                        set.getStatement().close();

                     FileOutputStream fos = new FileOutputStream(logFile,true);
                     byte[] b = sbuf.toString().getBytes();
                     fos.write(b);
                     fos.close();

                   }catch(Exception e)
                    {
                      e.printStackTrace();
                     }
            }


        return isTimeChanged;
    }


    /* This method is used for getting the vector values in a comma seperated string*/
  public static String getConvertedToString(Vector RESV){
        // Joins the elements with commas and no trailing comma. For example, [12, 34, 56] becomes
        // "12,34,56". A null or empty vector gives "". The result is placed inside SQL IN and NOT
        // IN lists.
        StringBuffer condition = new StringBuffer("");
       
        try {
            if(RESV != null && RESV.size()>0){
               
                for(int i=0;i<RESV.size();i++){
                    // Only the last element is appended without a following comma.
                    if(i+1 == RESV.size()){
                        condition.append(RESV.get(i)+"");
                    }else{
                       condition.append(RESV.get(i)+",");
                    }
                }
                
            }
        }
        catch(Exception ex) {
            
            ex.printStackTrace();
        }
        String s = condition.toString();
        
        return s;
    }

/* This method is used to get the archiving tables dynamically from the db + reportable tables*/
     public static HashMap getReportingTables(){
        // Returns a map from archiving table name to a comma-separated list of the attribute IDs
        // stored in it. The map is empty when the query fails, for example when the connection is
        // null. Each ID found is also added to migratedAttributeIDS.
        StringBuffer sbuf = new StringBuffer();
      
        ResultSet rs =null;
        HashMap tablehash = new HashMap();
        HashMap data = new HashMap();
         
        try{
             
             sbuf.append(new Date(System.currentTimeMillis()) + " :  In getReportingTables Method====>"+" "+" \n");
             sbuf.append(new Date(System.currentTimeMillis()) + " :get Report tables started: "+" "+" \n");
            // The join keeps only attributes that have at least one row in AM_MinMaxAvgData and
            // are flagged for archiving or reports. Grouping by ATTRIBUTEID returns each such
            // attribute once, and ordering by table name groups each table's IDs together.
            String tableQuery = "select  AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME as tableName,AM_ATTRIBUTES_EXT.ATTRIBUTEID as id from AM_ATTRIBUTES_EXT,"+
                                "AM_MinMaxAvgData where AM_MinMaxAvgData.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and (AM_ATTRIBUTES_EXT.ISARCHIVEING=1"+
                                " or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) group by AM_ATTRIBUTES_EXT.ATTRIBUTEID order by tablename";
            
            sbuf.append(new Date(System.currentTimeMillis()) + " :get Report tables QUERY====>:  "+tableQuery+" "+" \n");
            if(connect!=null){
                connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('alter get reporting tables start time','"+(new Date(System.currentTimeMillis()))+"')");
                rs = (connect.createStatement()).executeQuery(tableQuery);
            }
             else{
                 sbuf.append(new Date(System.currentTimeMillis()) + " :Connection is null"+" "+" \n");
             }
           
            // tempName and First are set but never read in this method.
            String tempName = " ";
            int First=0;
            while(rs.next()){
               String tablename = rs.getString("tableName");
                     String attributeid = rs.getString("id");
                     // Every call appends, so calling the method twice in one run adds the IDs
                     // twice. The removeAll calls in the copy methods drop every copy of an ID.
                     migratedAttributeIDS.add(attributeid);
                      Vector v =null;
                    // Groups the IDs per table. For example, rows (AM_X,5), (AM_X,9) and (AM_Y,7)
                    // give {AM_X:[5,9], AM_Y:[7]}, which the loop below turns into {AM_X:"5,9",
                    // AM_Y:"7"}.
                    if(tablehash.containsKey(tablename)){
                        v = (Vector)tablehash.get(tablename);
                        
                    }else {
                    
                         v = new Vector();
                        tablehash.put(tablename, v);
                        
                    }
                 
                    v.add(attributeid);
                }
            
            // These markers use REPLACE, unlike the INSERT markers of most other steps, so this
            // step can complete again on a later run without a duplicate-key error.
            connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('alter reporting tables end time','"+(new Date(System.currentTimeMillis()))+"')");
            connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('getReportingTables','true')");
                Set keys = tablehash.keySet();
                Iterator itr = keys.iterator();
                 while(itr.hasNext()){
                    String tablename = itr.next().toString();
                    Vector attributeids = (Vector)tablehash.get(tablename);
                    data.put(tablename, MigrateReportData.getConvertedToString(attributeids));
                
                    }
              
            }
         catch(Exception ex){
                                        
            sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In getReportingTables Method====>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
          }
        finally
            {
               
                try{
                    if(rs!=null)
                        rs.getStatement().close();
                    
                     byte[] b = sbuf.toString().getBytes();
                     FileOutputStream fos = new FileOutputStream(logFile,true);
                     fos.write(b);
                     fos.close();
                } 
                catch(Exception ex) {
                }
            }       

        return data;
     }
     
     /*This method is used to copy the data from the file to the db table for different stages for Remote Mysql*/
    public static void insertDataToTablesInRemoteMysql(HashMap data){
         // Remote-server variant of the copy. Each table's rows are dumped with SELECT INTO
         // OUTFILE and read back with LOAD DATA INFILE. Both statements resolve the file on the
         // database server, so the path is built from the server's data directory rather than a
         // local folder.
         StringBuffer sbuf = new StringBuffer();
         try{
            sbuf.append(new Date(System.currentTimeMillis()) + " :the method is insertDataToTablesInRemoteMysql"+" "+" \n");
            Set keys = data.keySet();
            Iterator itr = keys.iterator();
            // The data directory is joined to the file name without a separator, so this relies on
            // the server reporting it with a trailing one. It is null if getMysqlDataDirectory
            // failed.
            String datadir = getMysqlDataDirectory();
            sbuf.append(new Date(System.currentTimeMillis()) + " :the data dir in insertDataToTablesInRemoteMysql====>"+datadir+" "+" \n");
            sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has started at"+new Date(System.currentTimeMillis())+" "+" \n");
           
            connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('insert data  start time','"+(new Date(System.currentTimeMillis()))+"')");
            while(itr.hasNext()){
                 String tablename = itr.next().toString();
                 String attributeid = data.get(tablename).toString();
                 String filename = tablename+".txt";
                 String outputfile = datadir+filename;
                
                // Rows of attributes whose table is AM_MinMaxAvgData itself are not copied; they
                // stay where they are.
                if("AM_MinMaxAvgData".equals(tablename)){
                }
              else{
                    // The replaceAll doubles each backslash so a Windows path survives inside the
                    // SQL string literal. For example, C:\data\AM_X.txt becomes
                    // C:\\data\\AM_X.txt.
                    String writeFile = "SELECT * FROM AM_MinMaxAvgData where attributeid in ("+attributeid+") INTO OUTFILE  '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"'";
                    sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData write file Query===>"+writeFile+" "+" \n");
                    String loadFile = "LOAD DATA INFILE '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"' INTO TABLE "+tablename;
                    sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData LOAD file Query===>"+loadFile+" "+" \n");
                    if(connect!=null){
                        try {
                               Statement stmt = connect.createStatement();
                               stmt.execute(writeFile);
                               // OUTFILE and INFILE both use MySQL's default tab-separated format,
                               // so rows are loaded by column position. The target table needs the
                               // same column order as AM_MinMaxAvgData.
                               stmt.executeUpdate(loadFile);
                         } catch (Exception ex) {
                                // A failed table is logged, and its attribute IDs leave
                                // migratedAttributeIDS so the rebuild keeps its rows. The loop
                                // goes on, and the marker below is still written.
                                migratedAttributeIDS.removeAll(Arrays.asList(attributeid.split(",")));
                                sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has some problem in insertDataToTablesInRemoteMysql===>"+ex.getMessage()+" "+" \n");
                             } 
                         }	

             }
          }
            // The completion marker is written even if some tables failed. Their IDs have already
            // left migratedAttributeIDS, so the rebuild keeps those rows in AM_MinMaxAvgData.
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('insert data  end time','"+(new Date(System.currentTimeMillis()))+"')");
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('dataMigrationForMinMaxTable','true')");
            sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has been completed at"+new Date(System.currentTimeMillis()) +" "+" \n");
            }
           catch(Exception ex){
                                        
            sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has some problem in insertDataToTablesInRemoteMysql===>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
          } 
         finally
            {
                try{
                    byte[] b = sbuf.toString().getBytes();
                    FileOutputStream fos = new FileOutputStream(logFile,true);
                    fos.write(b);
                    fos.close();
                   }catch(Exception e)
                    {
                      e.printStackTrace();
                      sbuf.append(new Date(System.currentTimeMillis()) + " :writing to a logs file has some problem in insertDataToTablesInRemoteMysql===>"+e.getMessage()+" "+" \n");
                     }
            } 
    }
    
    /*This method is used to copy the data from the file to the db table */
    public static void insertDataToTables(HashMap data){
         // Local-server variant of the copy. The dump files go into the Migration7to8 folder under
         // the working directory, which the server on the same host writes and reads, and each
         // file is deleted after its load.
         StringBuffer sbuf = new StringBuffer();
            
         try{
                Set keys = data.keySet();
                Iterator itr = keys.iterator();
                sbuf.append(new Date(System.currentTimeMillis()) + " :  In  insertDataToTables Method====>"+" "+" \n");
                sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has started at"+new Date(System.currentTimeMillis())+" "+" \n");
                // Recomputes the same folder as migrationDir using the same split on "working".
                String[] dirs = Root_Dir.split("working");
                String Work_Dir = dirs[0];
                String path = Work_Dir+"Migration7to8";
                
                // A missing folder is only logged. Each OUTFILE then fails, which removes that
                // table's IDs and keeps its rows in AM_MinMaxAvgData.
                if(!(new File(path)).exists()){
                   sbuf.append(new Date(System.currentTimeMillis()) + " :*******the dir Migration7t08  DOESNT EXISTS....*********"+" "+" \n");  
                }
                connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('insert data  start time','"+(new Date(System.currentTimeMillis()))+"')");
                  while(itr.hasNext()){
                      String tablename = itr.next().toString();
                      String attributeid = data.get(tablename).toString();
                      String filename = tablename+".txt";
                      String outputfile = path+File.separator+filename;
                      if("AM_MinMaxAvgData".equals(tablename)){
                      }
                    else{
                        
                        String writeFile = "SELECT * FROM AM_MinMaxAvgData where attributeid in ("+attributeid+") INTO OUTFILE  '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"'";
                        sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData write file Query===>"+writeFile+" "+" \n");
                        String loadFile = "LOAD DATA INFILE '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"' INTO TABLE "+tablename;
                        sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData LOAD file Query===>"+loadFile+" "+" \n");
                         if(connect!=null){
                          
                                 Statement stmt = connect.createStatement();
                                 try {
                                      stmt.execute(writeFile);
                                      stmt.executeUpdate(loadFile);
                      
                                 } catch (Exception ex) {
                                        sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has some problem in insertDataToTables===>"+ex.getMessage()+" "+" \n");
                                        // Removing the IDs keeps the dropMinMaxTable rebuild from
                                        // leaving out rows that never reached their archiving
                                        // table.
                                        migratedAttributeIDS.removeAll(Arrays.asList(attributeid.split(",")));
                                     } 
                                   
                           }
                           // MySQL refuses to write INTO OUTFILE over an existing file, so
                           // deleting the dump lets a later run reuse the same file name.
                           if(new File(outputfile).exists()){
                               boolean isFile = new File(outputfile).delete();
                               sbuf.append(new Date(System.currentTimeMillis()) + " :The temp file "+filename+" is deleted sucessfully ?==>"+isFile+" "+" \n");
                           }
                    }
                  }
                connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('insert data  end time','"+(new Date(System.currentTimeMillis()))+"')");
                connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('dataMigrationForMinMaxTable','true')");
                sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has been completed at"+new Date(System.currentTimeMillis())+" "+" \n");
                 
            }
            catch(Exception ex){
                                        
            sbuf.append(new Date(System.currentTimeMillis()) + " :Copying data from AM_MinMaxAvgData has some problem in insertDataToTables===>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
          } 
         finally{
                    try{
                    byte[] b = sbuf.toString().getBytes();
                    FileOutputStream fos = new FileOutputStream(logFile,true);
                    fos.write(b);
                    fos.close();
                    }catch(Exception e)
                     {
                      e.printStackTrace();
                      }
                 } 
    
    
    }

     /* method to get the earliest time from AM_ManagedObjectData and the minmax table for the particular resid*/
    public static final long getMinTimeInDB(String resourceid){

            // Returns the earlier of the first collection time in AM_ManagedObjectData and the
            // first archived time in AM_MinMaxAvgData for one resource. A zero value counts as no
            // data.
            ResultSet set = null;
            Properties pro = new Properties();
            long mintime = 0;
            long todaysmintime = 0;
            long toReturn = 0;
            try{
                String query ="select min(COLLECTIONTIME) as todaysmintime from AM_ManagedObjectData where RESID="+resourceid;
                String query1 ="select min(ARCHIVEDTIME) as mintime from AM_MinMaxAvgData where RESID="+resourceid;
                if(connect!=null){
                      set =  connect.createStatement().executeQuery(query);
                }
                // min() over no matching rows gives SQL NULL, which getLong reads as 0. That is
                // why 0 is treated as "no data" in the checks below.
                if(set.next()){
                    todaysmintime = set.getLong("todaysmintime");
                }
                // The first statement is closed here because set is reassigned, and the finally
                // block only closes the second.
                set.getStatement().close();
                if(connect!=null){
                      set =  connect.createStatement().executeQuery(query1);
                }
                if(set.next()){
                    mintime = set.getLong("mintime");
                }
                // Case examples: today=0 and archived=0 give 0; today=0 and archived=800 give 800;
                // today=1000 and archived=800 give 800; today=1000 and archived=1200 give 1000;
                // today=1000 and archived=0 give 1000. The early returns still run the finally
                // block that closes the statement.
                if(todaysmintime == 0 && mintime == 0){
                    toReturn = 0;
                    return toReturn;
                }
                if(mintime!=0 && todaysmintime == 0 ){
                     toReturn = mintime;
                     return toReturn;
                }
                if(mintime!=0 && mintime < todaysmintime){
                    toReturn = mintime;
                }else{
                    toReturn = todaysmintime;
                }
            }catch(Exception exp){
                exp.printStackTrace();
            }finally{
                try{
                    if(set!=null)
                        set.getStatement().close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
			}
            return toReturn;
    }
   
    /* this method is used to create archiving tables dynamically if there is no table in database*/
     private static void createArchivingTables(){
       
      // Creates a table for each archiving table name in AM_ATTRIBUTES_EXT that does not exist
      // yet, and adds its two cleanup schedule rows. AM_MinMaxAvgData is never created here.
      ResultSet set = null;
      StringBuffer sbuf = new StringBuffer();
     
        try{
            sbuf.append(new Date(System.currentTimeMillis()) + " :  In createArchivingTables Method====>"+" "+" \n");
           ArrayList tableNames = new ArrayList();
           connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('creating archiving tables  start time','"+(new Date(System.currentTimeMillis()))+"')");
           // Only attributes flagged for archiving or reports count, the same filter
           // getReportingTables uses, so every table that receives copied rows is created here
           // first.
           set =   connect.createStatement().executeQuery("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1");
           while(set.next()){
              tableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
              }
            for(int i=0;i<tableNames.size();i++){
                String tablename = tableNames.get(i).toString();
                boolean isTable = isTableCreated(tablename);
                // An existing table is left alone, and so are its cleanup rows. After a failure
                // part-way through the loop, a rerun creates only the missing tables and does not
                // duplicate cleanup rows.
                if(isTable){
                 
                }
                else if("AM_MinMaxAvgData".equals(tablename)){
                }
                else{
                        // Columns are in the same order as the AM_MinMaxAvgData definition in
                        // dropMinMaxTable, because the copy step moves rows by position through a
                        // tab-separated dump.
                        String query= "create table "+tablename+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT "+
                                            ",FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,"+
                                            "TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                                            "FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,"+
                                            "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                   // Two cleanup rows are added per new table, one for DURATION=1 and one for
                   // DURATION=2. migrateDataCleanUpInfo later updates both intervals to the values
                   // stored for AM_MinMaxAvgData.
                   String cleanupQuery = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+tablename+"','ARCHIVEDTIME','0','NotExecuted','3','1','2160','DURATION=1')";
                   String cleanupQuery1 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+tablename+"','ARCHIVEDTIME','0','NotExecuted','3','1','8760','DURATION=2')";
                   connect.createStatement().executeUpdate(query);
                   connect.createStatement().executeUpdate(cleanupQuery);
                   connect.createStatement().executeUpdate(cleanupQuery1);
                   sbuf.append(new Date(System.currentTimeMillis()) + " :Table creatd sucessfully in MigrateReportData.java for the first time for-------> "+tablename+" "+" \n");
                 }
               }
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('creating archiving tables  end time','"+(new Date(System.currentTimeMillis()))+"')");
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('archivingTablesCreated','true')");
            }
      catch(Exception ex){
            
           sbuf.append(new Date(System.currentTimeMillis()) + " :EXCEPTION in creating Archiving tables in ===>MigrateReportData.java file"+ex.getMessage()+" "+" \n");
           ex.printStackTrace();
           }
            finally{
                    try{
                        if(set!=null)
                            set.getStatement().close();
                        
                          byte[] b = sbuf.toString().getBytes();
                          FileOutputStream fos = new FileOutputStream(logFile,true);
                          fos.write(b);
                          fos.close();
                          }catch(Exception e){
                          e.printStackTrace();}
           }
     }
   
  private static void dropMinMaxTableInRemoteMysql(Vector allIDS){ 
    // Rebuilds AM_MinMaxAvgData on a remote server so it holds only rows whose attribute is not in
    // allIDS. The kept rows are dumped to MinMax.txt in the server data directory, the table is
    // dropped only when isDropTable agrees, it is recreated if missing, widened by
    // alterAMMinMaxTable, and then reloaded from the dump.
    StringBuffer sbuf = new StringBuffer();
    try{
       
        sbuf.append(new Date(System.currentTimeMillis()) + " :In the MEthod  dropMinMaxTableInRemoteMysql====>"+" "+" \n");
        // allIDS must not be empty, since an empty string would leave an empty NOT IN list;
        // checkMigration and main call this only when the vector has elements.
        String allAttributeiDS = MigrateReportData.getConvertedToString(allIDS);
        String datadir = getMysqlDataDirectory();
        sbuf.append(new Date(System.currentTimeMillis()) + " :The data dir in dropMinMaxTableInRemoteMysql is ====>"+datadir+" "+" \n");
        String outputfile = datadir+"MinMax.txt";
        String writeFile = "SELECT * FROM AM_MinMaxAvgData where attributeid NOT IN ("+allAttributeiDS+") INTO OUTFILE  '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"'";
        sbuf.append(new Date(System.currentTimeMillis()) + " :The write file query is in drop minmax method====>"+writeFile+" "+" \n");
        String dropquery = "drop table AM_MinMaxAvgData";
        String createTable = "create table AM_MinMaxAvgData (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT"+
                                            ",FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,"+
                                            "TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                                            "FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,"+
                                            "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
        
        String loadFile = "LOAD DATA INFILE '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"' INTO TABLE AM_MinMaxAvgData";
       
        if(connect!=null){
            try {
                    connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('drop minmax table   start time','"+(new Date(System.currentTimeMillis()))+"')");
                    Statement stmt = connect.createStatement();
                       // The dump runs first, so the rows to keep are saved before any drop. When
                       // isDropTable returns false the table is kept, and the load goes into the
                       // table that still holds its rows.
                       stmt.execute(writeFile);
                    if(isDropTable())
                      stmt.execute(dropquery);
                     // isTableCreated returns false after the drop, because the probe query fails,
                     // so the table is created only when it was actually removed.
                     if(!isTableCreated("AM_MinMaxAvgData"))
                         stmt.execute(createTable);
                      
                    // For a freshly created table this finds all twenty columns and changes
                    // nothing. For a kept eight-column table it adds the per-five-minute columns
                    // before the reload.
                    alterAMMinMaxTable();
                      stmt.executeUpdate(loadFile);
                      connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('drop minmax table  end time','"+(new Date(System.currentTimeMillis()))+"')");
                      connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('dropMinMaxTable','true')");
                      // The MIGRATION7TO8 flag in AM_GLOBALCONFIG is written only when the dump,
                      // drop, create and load all succeeded in this try block.
                      connect.createStatement().executeUpdate("INSERT INTO AM_GLOBALCONFIG VALUES('MIGRATION7TO8','True')");
                     } 
            catch (Exception ex) {
                    sbuf.append(new Date(System.currentTimeMillis()) + " :Exception In the MEthod  dropMinMaxTableInRemoteMysql====>"+ex.getMessage()+" "+" \n");
                } 
            }	
        }
        catch(Exception ex){
        
            sbuf.append(new Date(System.currentTimeMillis()) + " :Exception In the MEthod  dropMinMaxTableInRemoteMysql====>"+ex.getMessage()+" "+" \n");
           }
         finally{
          try{
                byte[] b = sbuf.toString().getBytes();
                FileOutputStream fos = new FileOutputStream(logFile,true);
                fos.write(b);
                fos.close();
                }catch(Exception e){
            
                sbuf.append(new Date(System.currentTimeMillis()) + " :Exception In the MEthod  dropMinMaxTableInRemoteMysql====>"+e.getMessage()+" "+" \n");
                e.printStackTrace();
                }
          } 
   }
  

  /* rebuilds AM_MinMaxAvgData keeping only the rows of attributes that were not moved to archiving tables */
  private static void dropMinMaxTable(Vector allIDS){ 
    // Local-server variant of the rebuild. It saves rows whose attribute is not in allIDS to
    // MinMax.txt in the Migration7to8 folder, drops and recreates AM_MinMaxAvgData, widens it,
    // reloads the saved rows and deletes the dump. The drop is gated by the presence of a file in
    // the backup folder, not by row counts.
    StringBuffer sbuf = new StringBuffer();
    try{
        
        String osName = System.getProperty("os.name");
        // os.name is matched by prefix in either case, for example "Windows 10" or "windows", to
        // choose which backup file name to look for.
        boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
        sbuf.append(new Date(System.currentTimeMillis()) + " :  In dropMinMaxTable Method====>"+" "+" \n");
        String allAttributeiDS = MigrateReportData.getConvertedToString(allIDS);
        String dirs[] = Root_Dir.split("working");
        String Work_Dir = dirs[0];
        String path = Work_Dir+"Migration7to8";
        String LinuxbackupFile = Work_Dir+"Migration7to8"+File.separator+"backup"+File.separator+"AM_MinMaxAvgData.MYD";
        String WindowsbackupFile = Work_Dir+"Migration7to8"+File.separator+"backup"+File.separator+"am_minmaxavgdata.MYD";
        String outputfile = path+File.separator+"MinMax.txt";
        String writeFile = "SELECT * FROM AM_MinMaxAvgData where attributeid NOT IN ("+allAttributeiDS+") INTO OUTFILE  '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"'";
        sbuf.append(new Date(System.currentTimeMillis()) + " :The write file query is in drop minmax method====>"+writeFile+" "+" \n");
        String dropquery = "drop table AM_MinMaxAvgData";
        String createTable = "create table AM_MinMaxAvgData (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT"+
                                            ",FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,"+
                                            "TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                                            "FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,"+
                                            "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
        
        String loadFile = "LOAD DATA INFILE '"+outputfile.replaceAll("\\\\", "\\\\\\\\")+"' INTO TABLE AM_MinMaxAvgData";
       
        if(connect!=null){
            try {
                   connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('drop minmax table   start time','"+(new Date(System.currentTimeMillis()))+"')");
                   Statement stmt = connect.createStatement();
                   stmt.execute(writeFile);
                   
                // If the backup file does not exist the drop is skipped, the table keeps all its
                // rows, and the load below goes into the still-filled table.
                if(isWindows){
                    if(new File(WindowsbackupFile).exists())
                            stmt.execute(dropquery);
                    }
                else{
                   if(new File(LinuxbackupFile).exists())
                       stmt.execute(dropquery);
                   }
                   
                if(!isTableCreated("AM_MinMaxAvgData"))
                 stmt.execute(createTable);
                  
                alterAMMinMaxTable();
                  stmt.executeUpdate(loadFile);
                  connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('drop minmax table  end time','"+(new Date(System.currentTimeMillis()))+"')");
                  connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('dropMinMaxTable','true')");
                  connect.createStatement().executeUpdate("INSERT INTO AM_GLOBALCONFIG VALUES('MIGRATION7TO8','True')");
                  // The dump file is deleted only after the markers are written; a failure earlier
                  // in this block leaves it in place.
                  if(new File(outputfile).exists()){
                      
                      new File(outputfile).delete();
                      sbuf.append(new Date(System.currentTimeMillis()) + " :The temp file "+outputfile+" is deleted sucessfully "+" "+" \n");
                     }
                 } 
            catch (Exception ex) {
                    sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In dropMinMaxTable Method====>"+ex.getMessage()+" "+" \n");
               } 
            }
        }
        catch(Exception ex){
        
            sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In dropMinMaxTable Method====>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
           }
         finally{
                      try{
                         byte[] b = sbuf.toString().getBytes();
                         FileOutputStream fos = new FileOutputStream(logFile,true);
                         fos.write(b);
                         fos.close();
                        }catch(Exception e)
                         {
                          e.printStackTrace();
                         }
           } 
   }
   
  /*creates AM_ATTRIBUTES_EXT and AM_MIGRATIONVALUES when they are missing */
  private static void createAttributeExtensionTable(){
     
      // Creates the two tables the migration depends on when they are absent: AM_ATTRIBUTES_EXT,
      // read by the table and copy steps, and AM_MIGRATIONVALUES, which holds the step markers.
      ResultSet set = null;
      StringBuffer sbuf = new StringBuffer();
     
        try{
            sbuf.append(new Date(System.currentTimeMillis()) + " :  In createAttributeExtensionTable Method====>"+" "+" \n");
           String tablename ="AM_ATTRIBUTES_EXT";
           String tblName = "AM_MIGRATIONVALUES";
           boolean isTable = isTableCreated(tablename);
               if(isTable){
                }
                else{
                        // ARCHIVEDDATA_TABLENAME defaults to AM_MinMaxAvgData, so attributes
                        // without their own table keep their rows in the main table; the copy and
                        // create steps skip that name.
                        String query= "create table "+tablename+" (ATTRIBUTEID integer not null,DATATABLE VARCHAR(100),RESID_COL VARCHAR(100),ATTID_COL VARCHAR(100),VALUE_COL VARCHAR(100),"+
                                      "COLTIME_VAL VARCHAR(100),ATTRIBUTE_LEVEL INTEGER  NOT NULL DEFAULT 2,EXPRESSION VARCHAR(100) NOT NULL DEFAULT ' ',"+
                                      "ISARCHIVEING INTEGER NOT NULL DEFAULT 0,REPORTS_ENABLED INTEGER NOT NULL DEFAULT 0,"+
                                      "ARCHIVEDDATA_TABLENAME VARCHAR (255) DEFAULT 'AM_MinMaxAvgData',ATTRIBUTE_SHORTNAME VARCHAR(100),"+
                                      "CONDITION VARCHAR(255),PRIMARY KEY (ATTRIBUTEID))";
                   
                   connect.createStatement().executeUpdate(query);
                   sbuf.append(new Date(System.currentTimeMillis()) + " :Table creatd sucessfully for table -------> "+tablename+" for migration"+" "+" \n");
                 }
                 
            isTable = isTableCreated(tblName);
               if(isTable){
                }
                else{
                        // NAME is the primary key, so each marker can be stored only once.
                        // The start time rows are written with REPLACE, so a step that failed
                        // after its start row can run again.
                        String query= "create table "+tblName+" (NAME VARCHAR(255) NOT NULL,VALUE TEXT NOT NULL,PRIMARY KEY (NAME))";
                   
                   connect.createStatement().executeUpdate(query);
                   sbuf.append(new Date(System.currentTimeMillis()) + " :Table creatd sucessfully for table -------> "+tablename+" for migration"+" "+" \n");
                 }
            }
      catch(Exception ex){
            
          sbuf.append(new Date(System.currentTimeMillis()) + " :EXCEPTION in creating Archiving tables in ===>MigrateReportData.java file"+ex.getMessage()+" "+" \n");
          ex.printStackTrace();
          }
      finally{
              try{
                      if(set!=null)
                      set.getStatement().close();
                      byte[] b = sbuf.toString().getBytes();
                      FileOutputStream fos = new FileOutputStream(logFile,true);
                      fos.write(b);
                      fos.close();
                      }
              catch(Exception e)
                      {
                      e.printStackTrace();
                      }
              }
      }
   
  /* method is called for migration of  the AM_DATACleanupInfo table present in DB*/ 
private static void migrateDataCleanUpInfo(){
        
     // Copies the cleanup intervals stored for AM_MinMaxAvgData onto every archiving table, keyed
     // by the CONDITIONS value. Existing rows are updated and missing ones inserted.
     ResultSet set =null; 
    StringBuffer sbuf = new StringBuffer();
    try{
        
        sbuf.append(new Date(System.currentTimeMillis()) + " :  In migrateDataCleanUpInfo Method====>"+" "+" \n");

        Properties pro = new Properties();
        connect.createStatement().executeUpdate("REPLACE INTO AM_MIGRATIONVALUES VALUES('migrate dataCleanUpInfo  start time','"+(new Date(System.currentTimeMillis()))+"')");
        // For example, rows (DURATION=1, 100) and (DURATION=2, 400) give a Properties map that is
        // read below with the keys "DURATION=1" and "DURATION=2".
        set =  connect.createStatement().executeQuery("select SCHEDULE_INTERVAL,CONDITIONS from AM_DataCleanupInfo where  TABLENAME='AM_MinMaxAvgData'");
        while(set.next()){
            pro.setProperty(set.getString("CONDITIONS"), set.getString("SCHEDULE_INTERVAL"));
        }
        
        ArrayList TableNames = new ArrayList();
       set =   connect.createStatement().executeQuery("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1");
       while(set.next()){
          TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
       }
    
       String updateactionquery=null;
       String updateactionquery1 =null;
          
          for(int i=0;i<TableNames.size();i++){
           // A table that already has any cleanup row is updated, including the rows
           // createArchivingTables added; a table with none gets both rows inserted.
           boolean isvalue = getValueForDataCleanUp(TableNames.get(i).toString());
           if(isvalue){
            updateactionquery = "Update  AM_DataCleanupInfo  set SCHEDULE_INTERVAL="+pro.getProperty("DURATION=1")+" where TABLENAME='"+TableNames.get(i)+"' AND CONDITIONS='DURATION=1'";
            updateactionquery1 = "Update  AM_DataCleanupInfo  set SCHEDULE_INTERVAL="+pro.getProperty("DURATION=2")+" where TABLENAME='"+TableNames.get(i)+"' AND CONDITIONS='DURATION=2'";
           }
           else{
            updateactionquery = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+TableNames.get(i)+"','ARCHIVEDTIME','0','NotExecuted','3','1',"+pro.getProperty("DURATION=1")+",'DURATION=1')";
            updateactionquery1 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+TableNames.get(i)+"','ARCHIVEDTIME','0','NotExecuted','3','1',"+pro.getProperty("DURATION=2")+",'DURATION=2')";
           }
            connect.createStatement().executeUpdate(updateactionquery);
            connect.createStatement().executeUpdate(updateactionquery1);
           }
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('migrate dataCleanUpInfo endtime','"+(new Date(System.currentTimeMillis()))+"')");
            connect.createStatement().executeUpdate("INSERT INTO AM_MIGRATIONVALUES VALUES('migrateDatacleanupInfo','true')");
            }  
        catch(Exception ex){
        
            sbuf.append(new Date(System.currentTimeMillis()) + " :Exception thrown while migrating data for datacleanup info"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
            }
        finally{
                try{
                     if(set!=null)
                      set.getStatement().close();
                         
                      byte[] b = sbuf.toString().getBytes();
                      FileOutputStream fos = new FileOutputStream(logFile,true);
                      fos.write(b);
                      fos.close();
                    }
               catch(Exception ex) 
                  {
                  ex.printStackTrace();
                  }
               }    
    }

private static boolean getValueForDataCleanUp(String TName){

    // Returns true if AM_DataCleanupInfo has any row for the table. It also returns true when the
    // query fails, which leads the caller to UPDATE instead of inserting rows that might already
    // exist.
    ResultSet rs=null;
    String select="SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='"+TName+"'";
try{
    rs = connect.createStatement().executeQuery(select);
   if(rs.next()) {
         return true;
              }
     else 
        return false;
    
        }catch(Exception ef){
            ef.printStackTrace();
            return true;
            }
    finally{
            try{
              if(rs!=null)
                 rs.getStatement().close();
               }
               catch(Exception exc){
          }
      }
 }
    
 /*this check method is alsed to check whether thd table exist in the db or not*/
private static boolean isTableCreated(String tablename){
       
   // Probes for a table by selecting from it. Success returns true even for an empty table; any
   // exception, including a missing table or a null connection, returns false.
   ResultSet rs =null;
   boolean isTable=true;
        try{
            ArrayList tableNames = new ArrayList();
            rs = connect.createStatement().executeQuery("select * from "+tablename+" limit 1");
           if(rs.next()){
            isTable =true;
            }
          }catch(Exception ex){
              isTable=false;
     }
   finally{
              try{
                   if(rs!= null)
                          rs.getStatement().close();
                }
                catch(Exception e)
                  {
                    e.printStackTrace();
                 }
         }         
   return isTable;
    }
    
    
    
    /*runs each migration step that is not yet recorded in AM_MIGRATIONVALUES */
    public static void checkMigration(){
        // The flag is cleared first and set again only if the whole sequence finishes without an
        // exception escaping. Each step method catches its own errors, so a step that failed
        // inside still lets the flag become true.
        DBUtil.isInsertQueriesInserted =false;
        ResultSet rs=null;
        HashMap Data = new HashMap();
        StringBuffer sbuf = new StringBuffer();
        
         sbuf.append(new Date(System.currentTimeMillis()) + " :ALERT :check migration method called..."+" "+" \n");
      try{
         // Runs first so the log file and the local dump files have their folder before any step
         // writes to it.
         createDirectory();
         String q1 = "select value from AM_MIGRATIONVALUES where name ='insertQuriesExecuted'";
         rs =  connect.createStatement().executeQuery(q1);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the first check calling insertQueriesForMigration"+" \n");
                insertQueriesForMigration();
                sbuf.append(new Date(System.currentTimeMillis()) + " :Insert queries are all inserted=====>"+true+" "+" \n");
           }
           String q2 = "select value from AM_MIGRATIONVALUES where name ='alterAM_ManagedObject'";
           // Each check closes the previous result set's statement before rs is reused for the
           // next marker query.
           rs.getStatement().close();
           rs =  connect.createStatement().executeQuery(q2);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the second check calling alterManagedObject"+" \n");
                alterManagedObject();
                sbuf.append(new Date(System.currentTimeMillis()) + " :Alter for amamanegedobject was done===>"+" "+" \n");
            }
           
         // Tables are created before the copy step because LOAD DATA INFILE needs its target table
         // to exist.
         String q3 = "select value from AM_MIGRATIONVALUES where name ='archivingTablesCreated'";
         rs.getStatement().close();
         rs =  connect.createStatement().executeQuery(q3);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the third check calling createArchivingTables"+" \n");
                createArchivingTables();
                sbuf.append(new Date(System.currentTimeMillis()) + " :Archiveing tables created sucessfully..."+" "+" \n");
            }
            
         String q4 = "select value from AM_MIGRATIONVALUES where name ='migratingMinTimeInDB'";
         rs.getStatement().close();
         rs =  connect.createStatement().executeQuery(q4);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the fourth check calling changeMinTimeInDB"+" \n");
                changeMinTimeInDB();
                sbuf.append(new Date(System.currentTimeMillis()) + " :****the boolean for migrating mintime in db was done===>"+" "+" \n");
            }
          
        
          String q5 = "select value from AM_MIGRATIONVALUES where name ='getReportingTables'";
         rs.getStatement().close();
         rs =  connect.createStatement().executeQuery(q5);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the fifth check calling getReportingTables"+" \n");
                  // Data and migratedAttributeIDS are filled here. When this marker is already
                  // recorded, step seven fills them again if its copy is still pending. If both
                  // markers are recorded, both stay empty and step eight only runs
                  // alterAMMinMaxTable.
                  Data = getReportingTables();
                sbuf.append(new Date(System.currentTimeMillis()) + " :*******the hash data in the method is=====>"+Data+" "+" \n");
            }
          
            String q6 = "select value from AM_MIGRATIONVALUES where name ='migrateDatacleanupInfo'";
         rs.getStatement().close();
         rs =  connect.createStatement().executeQuery(q6);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the sixth check calling migrateDataCleanUpInfo"+" \n");
                sbuf.append(new Date(System.currentTimeMillis()) + " :Migration for datacleanupinfo in db started"+" "+" \n");
                migrateDataCleanUpInfo();
                sbuf.append(new Date(System.currentTimeMillis()) + " :Migration for datacleanupinfo in db ended"+" "+" \n");
            }
            
            String q7 = "select value from AM_MIGRATIONVALUES where name ='dataMigrationForMinMaxTable'";
         rs.getStatement().close();
         rs =  connect.createStatement().executeQuery(q7);
            // The copy step needs the table map, so it rebuilds Data when the fifth step was
            // skipped in this run. isLocalMysql, set when the connection was opened, chooses
            // between the local-folder and server-data-directory variants.
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the seventh check calling insertDataToTables"+" \n");
                if(Data.isEmpty())
                    Data = getReportingTables();
                sbuf.append(new Date(System.currentTimeMillis()) + " :*******the hash data in the method is=====>"+Data+" "+" \n");
                sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db started"+" "+" \n");
                if(isLocalMysql){
                     sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db started in Local Mysql"+" "+" \n");
                     insertDataToTables(Data);
                 }else{
                      sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db started in Remote Mysql"+" "+" \n");
                     insertDataToTablesInRemoteMysql(Data);
                    }
                sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db ended"+" "+" \n");
            }
      
      String q8 = "select value from AM_MIGRATIONVALUES where name ='dropMinMaxTable'";
         rs.getStatement().close();
         rs =  connect.createStatement().executeQuery(q8);
            if(!rs.next()){
                sbuf.append(new Date(System.currentTimeMillis()) + " :Inside the eigth check calling dropMinMaxTable"+" \n");
                // Runs before the rebuild on every pass where the drop marker is missing. A
                // failure, for example when the table is already gone, is only printed.
                MigrateReportData.dropEventuserpropsTable();
                sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db started"+" "+" \n");
                // The vector becomes the NOT IN list of the dump, so the rebuild runs only when at
                // least one attribute was moved; otherwise the table is only widened.
                if(migratedAttributeIDS.size()>0){
                    if(isLocalMysql){
                         sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db started in Local Mysql"+" "+" \n");
                         dropMinMaxTable(migratedAttributeIDS);
                      }
                      else {
                            sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db started in Remote Mysql"+" "+" \n");
                            dropMinMaxTableInRemoteMysql(migratedAttributeIDS);
                            }
                    }else{
                        alterAMMinMaxTable();
                        sbuf.append(new Date(System.currentTimeMillis()) + " :In drop minmax table data the vector is empty"+" "+" \n");
                    }
                sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db ended"+" "+" \n");
                sbuf.append(new Date(System.currentTimeMillis()) + " :COMPLETED :)"+" "+" \n");
                }
      DBUtil.isInsertQueriesInserted =true;
              
     }
      
    catch(Exception ex){
        
        sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In checkMigration Method====>"+ex.getMessage()+" "+" \n");
        ex.printStackTrace();
    
                }
    finally{
            try{
                    if(rs!=null)
                     rs.getStatement().close();
                  } 
            catch(Exception exc)
                  {

                  }
            }
    }
    
    /*method to get the datadir present in the mysql */
    public static String getMysqlDataDirectory(){
        
        // Returns the server's datadir setting, read from the Value column that SHOW VARIABLES
        // returns. It is null when the query fails or returns no row.
        ResultSet rs =null;
        String datadir =null;
        StringBuffer sbuf = new StringBuffer();
       
        try{   
         
            sbuf.append(new Date(System.currentTimeMillis()) + " :  In getMysqlDataDirectory Method====>"+" "+" \n");
            String q1 = "show variables like 'datadir'";
            sbuf.append(new Date(System.currentTimeMillis())+" :DATA DIRECTORY QUERY===>"+q1+" \n");
             rs = connect.createStatement().executeQuery(q1);
            if(rs.next()){
                datadir=rs.getString("Value");
                 sbuf.append(new Date(System.currentTimeMillis())+" :DATA DIRECTORY is===>"+datadir+" \n");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            sbuf.append(new Date(System.currentTimeMillis())+" :Exception in method getMysqlDataDirectory===>"+ex.getMessage() +" \n");
        }
        finally{
            try{
                 if(rs!=null)
                    rs.getStatement().close();
                 
                 byte[] b = sbuf.toString().getBytes();
                 FileOutputStream fos = new FileOutputStream(logFile,true);
                 fos.write(b);
                 fos.close();
                 }
                 catch(Exception exc){}
                 }
     return datadir;
    
    }
   
    /*the method is used to decide whether the diskdata and diskMinmax table has same count*/
    public static boolean isDropTable(){
   
        // Returns true only when AM_MinMaxAvgData and AM_DISK_MinMaxAvgData hold the same number
        // of rows for attribute 711. For example, 500 and 500 give true, while 500 and 480 give
        // false. A missing AM_DISK_MinMaxAvgData table throws and gives false.
        ResultSet rs=null;
        boolean toReturn =false;
        StringBuffer sbuf = new StringBuffer();
        try{
            sbuf.append(new Date(System.currentTimeMillis()) +" In the method isDropTable=="+">"+" \n");
              String countquery = "select count(*) as value from AM_MinMaxAvgData where attributeid=711";
             rs = connect.createStatement().executeQuery(countquery);
             String mincount="";
             String newcount="";
             if(rs.next()){
                 mincount = rs.getString("value");
                 sbuf.append(new Date(System.currentTimeMillis()) +" :the minmax table count for disk is===>"+mincount+" \n");
             }
              String countquery1 = "select count(*) as value from AM_DISK_MinMaxAvgData where attributeid=711";
             rs = connect.createStatement().executeQuery(countquery1);
             if(rs.next()){
                 newcount = rs.getString("value");
                 sbuf.append(new Date(System.currentTimeMillis()) +" :the new diskminmax table count for disk is===>"+newcount+" \n");
             }
                // count(*) always returns one row, so both strings are normally set. If either
                // stayed empty, parseInt would throw and the result stays false.
                if(Integer.parseInt(mincount)==Integer.parseInt(newcount)){
                    toReturn = true;
                        }
               }catch(Exception e){
                  sbuf.append(new Date(System.currentTimeMillis()) +"Exception In the method isDropTable=="+">"+e.getMessage()+" \n");
                    e.printStackTrace();
                  }
            finally{
            try{
                if(rs!=null)
                     rs.getStatement().close();
                    
                 byte[] b = sbuf.toString().getBytes();
                 FileOutputStream fos = new FileOutputStream(logFile,true);
                 fos.write(b);
                 fos.close();
                 }catch(Exception exc){}
               }
             return toReturn;
        }
    
    
    public static void dropEventuserpropsTable(){
    
        // Drops EVENTUSERPROPS unconditionally. Lines added to sbuf are never written to the log
        // file, so a failure shows only as a printed stack trace.
        StringBuffer sbuf = new StringBuffer();
        try{
             connect.createStatement().executeUpdate("drop table EVENTUSERPROPS");
        }catch(Exception ex){
          sbuf.append(new Date(System.currentTimeMillis()) + " : EXCEPTION In dropEventuserpropsTable Method====>"+ex.getMessage()+" "+" \n");
            ex.printStackTrace();
            }
        
        
        }
    
    /* adds the per-five-minute columns when AM_MinMaxAvgData still has only 8 columns */
    public static void alterAMMinMaxTable(){
        // Widens AM_MinMaxAvgData from eight to twenty columns by adding the per-five-minute
        // columns, each defaulting to -1. Any other column count changes nothing, so a second call
        // finds twenty and does nothing.
        ResultSet rs=null;
    
        try{
         String dispquery = "select * from AM_MinMaxAvgData limit 1";
          rs = (connect.createStatement()).executeQuery(dispquery);
            int columnCount = rs.getMetaData().getColumnCount();
            if(columnCount == 8){
            connect.createStatement().executeUpdate("ALTER TABLE AM_MinMaxAvgData ADD FIFTHMINUTE BIGINT DEFAULT -1,ADD TENTHMINUTE BIGINT DEFAULT -1,"+
                        "ADD FIFTEENTHMINUTE BIGINT DEFAULT -1,ADD TWENTYTHMINUTE BIGINT DEFAULT -1,ADD TWENTYFIFTHMINUTE BIGINT DEFAULT -1,ADD THIRTYTHMINUTE BIGINT DEFAULT -1,"+
                        "ADD THIRTYFIFTHMINUTE BIGINT DEFAULT -1,ADD FORTYTHMINUTE BIGINT DEFAULT -1,"+
                        "ADD FORTYFIFTHMINUTE BIGINT DEFAULT -1,ADD FIFTYTHMINUTE BIGINT DEFAULT -1,"+
                        "ADD FIFTYFIFTHMINUTE BIGINT DEFAULT -1,ADD SIXTYTHMINUTE BIGINT DEFAULT -1");}
        }catch(Exception ex){
        ex.printStackTrace();
        }
        finally{
                try{
                     if(rs!=null)
                      rs.getStatement().close();
                   }catch(Exception exc){}
               } 
    }
    
  /* runs all migration steps in order */
   public static void main(String args[]){
       
         // Runs every step in order without consulting the AM_MIGRATIONVALUES markers and without
         // calling createDirectory. The return values of the steps only end up in the log text.
         StringBuffer sbuf = new StringBuffer();
         sbuf.append(new Date(System.currentTimeMillis()) + " :Main method called..."+" "+" \n");
        System.out.println("Migrating the data started ...");
        sbuf.append(new Date(System.currentTimeMillis()) + " :Insert queries are all called=====>"+" "+" \n");
        boolean isInserted = insertQueriesForMigration();
        sbuf.append(new Date(System.currentTimeMillis()) + " :Insert queries are all inserted=====>"+isInserted+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :Alter for amamanegedobject is called===>"+" "+" \n");
        alterManagedObject();
        sbuf.append(new Date(System.currentTimeMillis()) + " :Alter for amamanegedobject was done===>"+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :Creating Archiveing Tables started***"+" "+" \n");
        createArchivingTables();
        sbuf.append(new Date(System.currentTimeMillis()) + " :Archiveing tables created sucessfully..."+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :****the migrating mintime in db called===>"+" "+" \n");
        changeMinTimeInDB();
        sbuf.append(new Date(System.currentTimeMillis()) + " :****the boolean for migrating mintime in db was done===>"+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :*******the hash data in the method is called=====>"+" "+" \n");
          // Must run before the copy and rebuild below, since it fills migratedAttributeIDS, which
          // the copy trims and the rebuild reads.
          HashMap data = getReportingTables();
        sbuf.append(new Date(System.currentTimeMillis()) + " :*******the hash data in the method is=====>"+data+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :Migration for datacleanupinfo in db started"+" "+" \n");
        migrateDataCleanUpInfo();
        sbuf.append(new Date(System.currentTimeMillis()) + " :Migration for datacleanupinfo in db ended"+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db started"+" "+" \n");
        System.out.println("Migration in process .Please wait....");
         if(isLocalMysql){
                     sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db started in Local Mysql"+" "+" \n");
                     MigrateReportData.insertDataToTables(data);
                 }else{
                     sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db started in Remote Mysql"+" "+" \n");
                     MigrateReportData.insertDataToTablesInRemoteMysql(data);
                 }
        sbuf.append(new Date(System.currentTimeMillis()) + " :inserting data in db ended"+" "+" \n");
        dropEventuserpropsTable();
        sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db started"+" "+" \n");
        // Same choice as in checkMigration: the rebuild runs only when some attribute was moved,
        // and otherwise the table is only widened.
        if(migratedAttributeIDS.size()>0){
          if(isLocalMysql){
                 sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db started in Local Mysql"+" "+" \n");
                dropMinMaxTable(migratedAttributeIDS);
                      }
              else {
                    sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db started in Remote Mysql"+" "+" \n");
                    dropMinMaxTableInRemoteMysql(migratedAttributeIDS);
                    }
             }else{
                alterAMMinMaxTable();
                sbuf.append(new Date(System.currentTimeMillis()) + " :In drop minmax table data the vector is empty"+" "+" \n");
             }
        sbuf.append(new Date(System.currentTimeMillis()) + " :drop minmax table data in db ended"+" "+" \n");
        sbuf.append(new Date(System.currentTimeMillis()) + " :COMPLETED :)"+" "+" \n");
        System.out.println("Migration Completed .");
        sbuf.append(new Date(System.currentTimeMillis()) + " :*******************Logging ended***************************: "+" "+" \n");
        // main's own buffer is written once at the end, after each step has already appended its
        // own lines.
        byte[] b = sbuf.toString().getBytes();
        try{
         FileOutputStream fos = new FileOutputStream(logFile,true);
         fos.write(b);
         fos.close();
            }catch(Exception ed){
            ed.printStackTrace();
            }
        // Printed as the last line of output after the log is written.
        System.out.println("KILLPROCESS");
        }
    }
