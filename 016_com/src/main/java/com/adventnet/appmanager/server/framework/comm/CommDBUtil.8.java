/*
 * Static database helpers for the comm framework. They run a file of SQL statements, deleting
 * applications with their related rows, and read the admin server's monitor total. For an mssql
 * server type, execQueries sends the file's lines in JDBC batches. Otherwise it launches an insert
 * script with connection settings taken from AMAutomaticPortChanger. deleteApplications groups its
 * deletes into one reusable prepared statement per distinct query and runs them in first-seen
 * order. The class holds no fields, so nothing is shared between calls.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CommDBUtil
{

    /**
     * Selects only the archiving rows of AM_ATTRIBUTES_EXT and hands the query, with that table
     * name, to writeSQL. Any exception is printed and swallowed, so a caller carries on with the
     * rest of its output.
     */
    private static void synchAttributeExtTable(Writer writer)
    {
        try
        {
            String query = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
            writeSQL(query, writer, true, false,false, 0, "AM_ATTRIBUTES_EXT");
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Manual entry point. It prints the numeric java.sql.Types codes for reference and opens a
     * pool against a local MySQL database. It then runs syncCAMData with "10001" for all three ids
     * into a StringWriter and prints the result.
     */
    public static void main(String[] args)
    {
        try
        {
            String resID = "5";
            System.out.println("java.sql.Types.OTHER 1111");
            System.out.println("java.sql.Types.LONGVARCHAR -1");
            System.out.println("java.sql.Types.CLOB 2005");
            System.out.println("java.sql.Types.BLOB 2004");
            System.out.println("java.sql.Types.STRUCT 2002");
            AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13327/AMDB", "root", "<db-password>", "org.gjt.mm.mysql.Driver");
            StringWriter sw = new StringWriter(1000);
            Map info=new HashMap();
            info.put("AMMO_RESID","20000");
            String queryString="select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, "
                +"CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, "
                +"CollectData.DCCLASS, 'conf\\\\application\\\\' AS DCXMLNAME, 'conf\\\\application\\\\' "
                +"AS DCDTDNAME, CollectData.ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, "      
                +"CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT, CollectData.WEBNMS  "
                +"from CollectData, AM_ManagedObject "
                +"where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND AM_ManagedObject.RESOURCEID>10";
            syncCAMData(sw, "10001", "10001", "10001");
            System.out.println(sw);
        }
        catch(Exception eee)
        {
            eee.printStackTrace();
        }
    }

    /**
     * Returns true once every batch has been sent on the mssql path. On the script path it returns
     * true only for exit code 0. A read failure on the mssql path is thrown to the caller.
     */
    public static boolean execQueries(String fileName) throws Exception
    {
        String mysqlCmd = "";
        String adminHost = "localhost";
        String adminUser = "root";
        String adminPassword = "-p<db-password>";
        String adminDatabase = "AMDB";

        // The am.dbserver.type system property must be set, since a missing property makes trim()
        // throw a NullPointerException.
        if(System.getProperty("am.dbserver.type").trim().equals("mssql"))
        {
            // Executes the file's lines as batches of at most 50 queries.
     	    BufferedReader bf = new BufferedReader(new FileReader(fileName));
            try {
            String query= bf.readLine();
            do{
                
                ArrayList queries = new ArrayList();
                int i = 0;
                // The inner loop reads up to 50 lines per batch, so a 120-line file is sent as
                // batches of 50, 50 and 20. An empty file still makes one executeBatch call with
                // an empty list, because the do-while body runs before the null check.
                while((i<50) && (query != null)){
                    if(query != null)queries.add(query);
                    query = bf.readLine();
                    i++;
                }
                AMBatchStmtExecutor.executeBatch(queries);
             
                
            }while(query != null);
            } finally {
                bf.close();
            }
     	    return true;
        }
        else {

          // The localhost, root and AMDB defaults, and the password option, apply only when
          // AMAutomaticPortChanger returns null for the matching value.
          if (AMAutomaticPortChanger.getHostName() != null)
          {
              adminHost = AMAutomaticPortChanger.getHostName();
          }

          if (AMAutomaticPortChanger.getUserName() != null)
          {
              adminUser = AMAutomaticPortChanger.getUserName();
          }

          if (AMAutomaticPortChanger.getPassword() != null)
          {
              adminPassword = "-p" + AMAutomaticPortChanger.getPassword();
          }
          else
          {
              // With no password this argument is an empty string. Runtime.exec splits the command
              // on whitespace, so no password token reaches the script at all.
              adminPassword = "";
          }

          if (AMAutomaticPortChanger.getDatabaseName() != null)
          {
              adminDatabase = AMAutomaticPortChanger.getDatabaseName();
          }

          String mysqlPort = AMAutomaticPortChanger.getMySQLPort();

          // Both scripts receive the same argument order: host, port, user, password option,
          // database, file. On Windows the batch script is started through cmd /C and the file
          // path is wrapped in quotes.
          if (AMAutomaticPortChanger.isWindows())
          {
        String querycmd=fileName;

        mysqlCmd = "cmd /C bin\\insertbulkqueries.bat " + adminHost    + " " + mysqlPort + " " + adminUser
                  + " " + adminPassword + " " + adminDatabase + " \"" + querycmd + "\"";

          }
          else
          {
	                   mysqlCmd = "sh bin/insertbulkqueries.sh " + adminHost   + " " + mysqlPort + " " + adminUser
                  + " " + adminPassword + " " + adminDatabase  + " " + fileName;
        
          }

          // The password is masked in the logged command.
          System.out.println("Enterprise : mysqlCmd is " + (adminPassword.length() > 0 ? mysqlCmd.replace(adminPassword, "-p****") : mysqlCmd));
          Process process = Runtime.getRuntime().exec(mysqlCmd);
          int noOfWaits = 20;
          int sleepTime = 1000;
          Thread.sleep(sleepTime);
          // The starting value of -11 keeps success false if waitFor throws before an exit code is
          // read.
          int exitVal = -11;
          boolean success = false;


          InputStream is = null;
          InputStream es = null;
          
          try
          {
              System.out.println("Enterprise : Waiting for the process to terminate ... Executing SQL file ...");

              is = process.getInputStream();
              es = process.getErrorStream();

              // Output and error streams are each handed to their own ReaderThread before waitFor.
              // A child process whose pipe buffer fills can block, and then waitFor would not
              // return.
              ReaderThread rt = new ReaderThread(is, fileName);
              rt.start();

              ReaderThread rts = new ReaderThread(es, fileName);
              rts.start();

              // The method returns true only when the script exits with 0.
              exitVal = process.waitFor();
              success = (exitVal == 0);

              System.out.println("Enterprise : Process terminated. Exit Value is " + process.exitValue());
          }
          catch (Exception exc)
          {              
              System.out.println("Enterprise : Could not execute the command");
              exc.printStackTrace();
              System.out.println("----------------------------------------------------------------------");
          }
          finally
          {
              
                      // Both streams are closed whatever the outcome. Close failures are only
                      // logged at debug level, so they never change the returned value.
                      if(is!=null)
                      {
                              try
                              {
                                      is.close();
                              }
                              catch (Exception e)
                              {
                                      AMLog.debug("COMMDBUTIL: execQueries method :  Exception thrown while closing the InputStream is =======>"+e.getMessage());
                              }
                      }
                       if(es!=null)
                      {
                              try
                              {
                                      es.close();
                              }
                              catch (Exception ee)
                              {
                                      AMLog.debug("COMMDBUTIL: execQueries method :  Exception thrown while closing the InputStream es =======>"+ee.getMessage());
                              }
                      }

          }
          return success;
        }
    }

  /**
   * Adds every string in the list to one Statement and runs them as a single batch. A
   * BatchUpdateException is reported with its message before the trace. The statement is closed in
   * the finally block.
   */
  private static void execute(ArrayList queries) {
    Connection con = null;
    Statement ps = null;
    try {
      con = AMConnectionPool.getConnection();
      ps = con.createStatement();
      for(int i=0;i<queries.size();i++){
        ps.addBatch((String)queries.get(i));
      }
      ps.executeBatch();
      
    }catch (BatchUpdateException ex) {
        System.out.println("******************Exception**********************"+ex.getMessage());
        ex.printStackTrace();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (ps != null) {
        try {
          ps.close();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

    /**
     * Returns 1 on success, the driver's vendor error code on an SQLException, and -404 on any
     * other exception. A null or empty array adds no batches and returns 1.
     */
    public static int deleteApplications(String[] applications) throws Exception {
        Connection con = null;
        Map<String, PreparedStatement> statements = new LinkedHashMap<String, PreparedStatement>();
        try {
            con = AMConnectionPool.getConnection();

            // Deletes each application with its mappings, alerts, events, history,
            // downtime, owners and archived data in batches.
            for (int i = 0; applications != null && i < applications.length; i++) {
                // Eleven fixed deletes are queued per application, each keyed by its query text.
                addDeleteBatch(con, statements, "delete from AM_PARENTCHILDMAPPER where PARENTID =?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_HOLISTICAPPLICATION where HAID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_ManagedObject where RESOURCEID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_RCAMAPPER where PARENTRESOURCEID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_RCARULESMAPPER where RESOURCEID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_ATTRIBUTEACTIONMAPPER where ID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from Alert where  SOURCE=?", applications[i]);
                addDeleteBatch(con, statements, "delete from Event where SOURCE=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_ManagedObjectHistoryData where RESID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_MO_DowntimeData where RESID=?", applications[i]);
                addDeleteBatch(con, statements, "delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=?", applications[i]);
                // DBUtil supplies the archive table names for this resource; a null list adds
                // nothing. Two applications sharing an archive table produce the same query text,
                // so they share one statement.
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if (list != null)
                {
                    for (String tableName : list)
                    {
                        addDeleteBatch(con, statements, "delete from " + tableName + " where RESID=?", applications[i]);
                    }
                }
            }
            // The map keeps insertion order, so each query runs for all applications before the
            // next query starts. For applications "100" and "200", the AM_PARENTCHILDMAPPER
            // statement deletes both rows first, then AM_HOLISTICAPPLICATION does the same, and so
            // on. The archive-table deletes come after the fixed ones.
            for (PreparedStatement ps : statements.values()) {
                ps.executeBatch();
            }
            return 1;
        } catch (SQLException se) {
            se.printStackTrace();
            return se.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -404;
        } finally {
            // Every prepared statement gathered so far is closed whether the batches succeeded or
            // failed.
            for (PreparedStatement ps : statements.values()) {
                try {
                    if (ps != null) {
                        ps.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * The first call for a given query text prepares it on con and stores it. Later calls reuse
     * that statement and only bind the id to its single placeholder and add a batch row. The
     * caller must therefore execute the map's statements afterwards.
     */
    private static void addDeleteBatch(Connection con, Map<String, PreparedStatement> statements, String query, String id) throws SQLException {
        PreparedStatement ps = statements.get(query);
        if (ps == null) {
            ps = con.prepareStatement(query);
            statements.put(query, ps);
        }
        ps.setString(1, id);
        ps.addBatch();
    }

  /**
   * Gets the total number of monitors added in the Admin Server. The count is only
   * read for user type "R"; returns -1 otherwise or if the count cannot be found out.
   */
    public static int getTotalMonitorCountInAdminServer()throws Exception {

        // The value stays -1 unless the user type is "R". FreeEditionDetails must return a
        // non-null user type, or equals throws.
        int total = -1;

        FreeEditionDetails free =FreeEditionDetails.getFreeEditionDetails();
        String usrtype=free.getUserType();
        if(usrtype.equals("R")){
            // SUM over no rows with SERVERSTATUS=1 gives NULL, which COALESCE turns into -1. Two
            // active servers with MONITORSCOUNT 40 and 60 give 100.
            String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERSTATUS=1";
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                total = rs.getInt("TOTALMONITORS");
            }
            // The statement behind the result set is released through the pool once the single row
            // has been read.
            AMConnectionPool.closeStatement(rs);
         }
        return total;
    }

    /**
     * Splits a comma-separated list of names. Empty tokens are skipped and spaces are kept, so
     * "A,,B" gives [A, B] while "A, B" gives [A, " B"]. A null argument makes the StringTokenizer
     * constructor throw inside the try block, so an empty list is returned.
     */
    private static ArrayList getTableList(String tablenames)
    {
        ArrayList tableList = new ArrayList();
        try
        {
            StringTokenizer tableTokenizer = new StringTokenizer(tablenames, ",");

            while (tableTokenizer.hasMoreTokens())
            {
                tableList.add(tableTokenizer.nextToken());
            }

        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

        return tableList;
    }

}
