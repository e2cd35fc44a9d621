/*
 * Database and sync helpers for an admin server that coordinates managed servers. They load SQL
 * files through batched JDBC or an external script and then refresh the event cache. They also
 * batch-delete applications with their related rows, sum the monitor counts of active servers, and
 * push admin monitor group members to a managed server over HTTPS. execQueries picks its loading
 * path from the am.dbserver.type system property and skips updateEventCache when the script exits
 * non-zero. The batch methods take a pooled connection and close only the Statement they create.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so calls share state only through the database, the
 * connection pool and the cache handler.
 */
public class CommDBUtil {

    /**
     * Passes the archived attribute rows (ISARCHIVEING=1) to writeSQL for output to writer; any
     * exception is printed rather than thrown, so a caller cannot tell that this part was skipped.
     */
    private static void synchAttributeExtTable(Writer writer) {
        try {
            String query = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
            writeSQL(query, writer, true, false,false,0, "AM_ATTRIBUTES_EXT");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Manual test entry that prints some java.sql.Types codes for reference, opens a pool against
     * a local MySQL instance, and prints what syncCAMData writes when all three arguments are
     * 10001.
     */
    public static void main(String[] args) {
        try {

            String resID = "5";
            System.out.println("java.sql.Types.OTHER 1111");
            System.out.println("java.sql.Types.LONGVARCHAR -1");
            System.out.println("java.sql.Types.CLOB 2005");
            System.out.println("java.sql.Types.BLOB 2004");
            System.out.println("java.sql.Types.STRUCT 2002");
            AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13327/AMDB", "root", "<DB_PASSWORD>", "org.gjt.mm.mysql.Driver");
            StringWriter sw = new StringWriter(1000);

            Map info = new HashMap();
            info.put("AMMO_RESID", "20000");

			String sql="select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf\\\\application\\\\' AS DCXMLNAME, 'conf\\\\application\\\\' AS DCDTDNAME, CollectData.ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT, CollectData.WEBNMS  from CollectData, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND AM_ManagedObject.RESOURCEID>10";

		syncCAMData(sw, "10001", "10001", "10001");

	        System.out.println(sw);

        } catch (Exception eee) {
            eee.printStackTrace();
        }


    }

    /**
     * Runs every statement in fileName and returns true on success. For mssql the lines go through
     * AMBatchStmtExecutor; for any other type an external script runs and its exit code decides
     * the result.
     */
    public static boolean execQueries(String fileName,Properties additionalCriteria) throws Exception { 
        String mysqlCmd = "";
        String adminHost = "localhost";
        String adminUser = "root";
        String adminPassword = "-p<DB_PASSWORD>";
        String adminDatabase = "AMDB";
        // The system property must be set; any value other than mssql takes the script path.
        if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
            BufferedReader bf = new BufferedReader(new FileReader(fileName));
            try {
            String query=bf.readLine();
            // Lines are grouped into batches of at most 50, so a 120-line file gives batches of
            // 50, 50 and 20; an empty file still makes one call with an empty list.
            do{
                ArrayList queries = new ArrayList();
                int i=0;
                while(i<50 && query !=null){ 
                if(query!=null)
                    queries.add(query);
                query = bf.readLine();
                i++;
                }
                AMBatchStmtExecutor.executeBatch(queries);
            }while(query!=null);
            } finally {
                bf.close();
            }
        }
        else{
            // Each AMAutomaticPortChanger value that is not null replaces the local default.
            if(AMAutomaticPortChanger.getHostName()!=null)
            {
                adminHost = AMAutomaticPortChanger.getHostName();
            }
            if(AMAutomaticPortChanger.getUserName()!=null)
            {
                adminUser = AMAutomaticPortChanger.getUserName();
            }
            if(AMAutomaticPortChanger.getPassword()!=null)
            {
                adminPassword = "-p"+AMAutomaticPortChanger.getPassword();
            }
            else
            {
                // With no password, an empty string replaces the -p flag so the script gets no
                // password option.
                adminPassword = "";
            }
            if(AMAutomaticPortChanger.getDatabaseName()!=null)
            {
                adminDatabase = AMAutomaticPortChanger.getDatabaseName();
            }
            String mysqlPort = AMAutomaticPortChanger.getMySQLPort();
    
            if(AMAutomaticPortChanger.isWindows()){
                // The script arguments are ordered host, port, user, password flag, database,
                // file; only the Windows form wraps the file name in quotes.
                mysqlCmd="cmd /C bin\\insertbulkqueries.bat " + adminHost + " " + mysqlPort + " " + adminUser + " " + adminPassword + " " + adminDatabase +" "+"\""+fileName +"\"";
            }else{
                mysqlCmd="sh bin/insertbulkqueries.sh " + adminHost + " " + mysqlPort + " " + adminUser + " " + adminPassword + " " + adminDatabase + " " + fileName;
            }
            
            Process s= Runtime.getRuntime().exec(mysqlCmd);
            
            int noOfWaits = 20;
            int sleepTime = 1000;
            Thread.sleep(sleepTime);
            // -11 stays in exitVal and success stays false if waitFor throws, so a failed wait is
            // reported as false.
            int exitVal = -11;
            boolean success = false;
            InputStream is = null;
            InputStream es = null;
            try {
                System.out.println("Enterprise : Waiting for the process to terminate ... Executing SQL file ...");
                is = s.getInputStream();
                es = s.getErrorStream();
                // Stdout and stderr are each drained on their own thread, so the child cannot
                // block on a full pipe while this thread waits in waitFor.
                new ReaderThread(is,fileName).start();
                new ReaderThread(es,fileName).start();
                exitVal = s.waitFor();
                success = exitVal == 0;
                System.out.println("Enterprise : Process terminated. Exit Value is " + s.exitValue());
            } catch (Exception exc) {
                System.out.println("Enterprise : Could not execute the command");
                exc.printStackTrace();
                System.out.println("----------------------------------------------------------------------");
            }finally{
                if(is !=null){
                    try {
                        is.close();
                    } catch (Exception e) {
                        AMLog.debug("COMMDBUTIL: execQueries method :  Exception thrown while closing the InputStream is =======>"+e.getMessage());
                    }
                }
                if(es !=null){
                    try {
                        es.close();
                    } catch (Exception ee) {
                        AMLog.debug("COMMDBUTIL: execQueries method :  Exception thrown while closing the InputStream es =======>"+ee.getMessage());
                    }
                }
            }
            // Exceptions from launching the wait are caught above, so they end here as false and
            // the cache is left untouched.
            if(!success){
                return false;
            }
        }

            // Both the mssql path and a zero exit code reach this line, so additionalCriteria must
            // hold the four properties that updateEventCache reads.
            updateEventCache(additionalCriteria);
            return true;
    }
    /**
     * Reloads cached alerts and the event entity list for one managed server's resource range.
     * alertModTime, eventID, masStartResId and masEndResId come from the properties, and a missing
     * one is joined into the SQL as the text null.
     */
    public static void updateEventCache(Properties additionalCriteria){
        String alertModTime = additionalCriteria.getProperty("alertModTime");
        String eventID = additionalCriteria.getProperty("eventID");
        String masStartResId = additionalCriteria.getProperty("masStartResId");
        String masEndResId = additionalCriteria.getProperty("masEndResId");
        // Selects only alerts whose SOURCE lies between the quoted range bounds and whose MODTIME
        // is later than alertModTime.
        String alertQuery = "SELECT SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,CATEGORY,ENTITY FROM Alert WHERE SOURCE BETWEEN '"+ masStartResId +"' AND '"+ masEndResId +"' AND MODTIME > '"+ alertModTime +"'";
        AMCacheHandler cacheEvents = new AMCacheHandler();
        try{
            cacheEvents.refreshEventCache(alertQuery);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Selects the distinct entities of events in the same range with an ID greater than
        // eventID, which is joined unquoted and so must be numeric.
        String entityQuery = "select distinct Entity from Event WHERE SOURCE BETWEEN '"+ masStartResId +"'  AND '"+ masEndResId +"' AND ID > "+ eventID;
        // This refresh sits in its own try, so it still runs when the alert refresh fails.
        try{
            cacheEvents.refreshEntityList(entityQuery);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    
    }
    /**
     * Sends all strings in queries as one JDBC batch; errors are printed and never reach the
     * caller.
     */
    private static void execute(ArrayList queries) {
        Connection con = null;
        Statement ps = null;
        try {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement();
            for (int i = 0; i < queries.size(); i++) {
                ps.addBatch(((String) queries.get(i)));
            }
            ps.executeBatch();


        } catch (BatchUpdateException ex) {
            System.out.println("******************Exception**********************" + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes each application id and its rows in related tables using one batch, so only one
     * executeBatch runs. It returns 1 on success, the SQLException error code on a SQL failure,
     * and -404 on any other exception.
     */
    public static int deleteApplications(String[] applications) throws Exception {
        Connection con = null;
        Statement ps = null;
        try {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement();
            // A null or empty array queues nothing, and the empty batch still returns 1.
            for (int i = 0; applications != null && i < applications.length; i++) {
                // Ids are joined unquoted, so each entry must be a bare numeric resource id.
                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID =" + applications[i]);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + applications[i]);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + applications[i]);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + applications[i]);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + applications[i]);
                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + applications[i]);
                ps.addBatch("delete from Alert where  SOURCE=" + applications[i]);
                ps.addBatch("delete from Event where SOURCE=" + applications[i]);
                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + applications[i]);
                // AM_ManagedObjectData rows are removed only when Constants.isIt360 is set.
                if (com.adventnet.appmanager.util.Constants.isIt360) {
                    ps.addBatch("delete from AM_ManagedObjectData where RESID=" + applications[i]);
                }                
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + applications[i]);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + applications[i]);
                // The per-resource archive tables come from DBUtil; a null list adds no deletes.
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if (list != null) {
                    for (String tableName : list) {
                        ps.addBatch("delete from " + tableName + " where RESID=" + applications[i]);
                    }
                }
            }
            ps.executeBatch();
            return 1;
        } catch (SQLException se) {
            se.printStackTrace();
            // BatchUpdateException is a SQLException, so a failing batch also lands here and
            // returns the driver's vendor code.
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

    /**Returns the total monitor count of the active managed servers when the user type is "R", otherwise -1*/
    public static int getTotalMonitorCountInAdminServer() throws Exception {
        int total = -1;
        FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
        String usrtype = free.getUserType();

        if (usrtype.equals("R")) {
            // COALESCE turns an empty sum into -1, so a user of type R with no active servers gets
            // the same -1 as any other user type.
            String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERSTATUS=1";
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                total = rs.getInt("TOTALMONITORS");
            }
            AMConnectionPool.closeStatement(rs);
        }
        return total;
    }

    /**
     * Splits a comma-separated list with StringTokenizer. Empty tokens are dropped and spaces are
     * kept, so "a, b,,c" gives [a, " b", c]; a null input throws inside the try, and after the
     * trace is printed an empty list is returned.
     */
    private static ArrayList getTableList(String tablenames) {
        ArrayList tableList = new ArrayList();
        try {
            StringTokenizer tableTokenizer = new StringTokenizer(tablenames, ",");

            while (tableTokenizer.hasMoreTokens()) {
                tableList.add(tableTokenizer.nextToken());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return tableList;
    }

    /**
     * Posts the members of each dependent-device admin monitor group that belong to one managed
     * server. It reads the map keys firstTime (presence only), HOST, SERVERNAME, SSLPORT, STATE
     * and alottedRangeForMas.
     */
    private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception {

        boolean firstTime = masInfo.get("firstTime") != null;
        String masHost = (String) masInfo.get("HOST");
        String serverName = (String) masInfo.get("SERVERNAME");
        // IPv6 hosts are bracketed for the URL, so fe80::1 becomes [fe80::1].
        if (IPV6Util.isIPV6Address(masHost)) {                                  //To handle IPv6 Address
            masHost =  "[" + masHost + "]";
            }
        String masSSL_Port = (String) masInfo.get("SSLPORT");

        String state = (String) masInfo.get("STATE");
        String allotedRange = (String) masInfo.get("alottedRangeForMas");
        // alottedRange must parse as an int, or a NumberFormatException reaches the caller; the
        // derived index keys the per-server table below.
        String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange)) + "";

        // A push happens only on the first time or in states 1002 to 1005, and any other state
        // returns without a request. Short-circuiting lets STATE be absent when firstTime is
        // present.
        if ((firstTime) || (state.equals("1002")) || (state.equals("1003")) || (state.equals("1004")) || (state.equals("1005"))) {
            JSONObject jsObj = new JSONObject();
            ArrayList<String> list = DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
            int size = list.size();
            try {
                for (int i = 0; i < size; i++) {
                    String monitorGroupID = list.get(i);
                    Hashtable<String, JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID, allotedRange);
                    // If no entry exists for masID, resourceList is null, and org.json's put with
                    // a null value removes the key, so that group is left out of the payload.
                    JSONArray resourceList = mgTable.get(masID);
                    jsObj.put(monitorGroupID, resourceList);

                }

            } catch (JSONException jse) {
                // A JSON failure abandons the push without contacting the managed server.
                jse.printStackTrace();
                return;
            }
            ObjectInputStream in = null;
            try {
                // The servlet receives operation=3 and the group-to-resources JSON as form fields,
                // posted to the host's SSL port.
                NVPair form_data[] = new NVPair[2];
                form_data[0] = new NVPair("operation", "3");
                form_data[1] = new NVPair("resourceList", jsObj.toString());
                String servletUrl = "https://" + masHost + ":" + masSSL_Port + "/servlet/SyncMonitorInAdminMG";
                URL urlObject = new URL(servletUrl);
                HTTPConnection conn = new HTTPConnection(urlObject);
                HTTPResponse rep = conn.Post(urlObject.getFile(), form_data);
                in = new ObjectInputStream(rep.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in response");
                    }
                };
                String resultStr = (String) in.readObject();
                // parseBoolean is true only for "true" in any case, so any other reply, including
                // null, is logged as a failure but not thrown.
                boolean result = Boolean.parseBoolean(resultStr);
                if (!result) {
                    AMLog.info("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:" + serverName + " host:" + masHost + " sslPort=" + masSSL_Port);
                }

            } catch (Exception e) {
                // Exceptions from the request go on to the caller, and the finally block still
                // closes the stream first.
                throw e;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
