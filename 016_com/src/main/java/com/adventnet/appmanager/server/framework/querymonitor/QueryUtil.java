package com.adventnet.appmanager.server.framework.querymonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class QueryUtil {

    /**
     * Static, so every getAttributes call overwrites it and the last configured value is used for
     * all later statements; it is passed to Statement.setQueryTimeout, which takes seconds.
     */
    private static int timeout = 60; //By default 60 seconds; getAttributes replaces it with the configured query timeout

/**
 * Loads the JDBC driver chosen by "Database" and connects, building the URL from host, port and
 * database name unless "JDBC Url (Optional)" is filled in. The returned map holds "authentication"
 * ("passed" or "failed"), the open Connection under "connection" on success, and a localized
 * "error" on failure. The caller owns and must close the connection. A "Database" value matching
 * none of the branches returns an empty map with no "authentication" key.
 */
public static Properties getConnection(Properties dbData) {
        Properties status = new Properties();
        Connection con = null;
        try {
                String type = dbData.getProperty("Database");

                String host = dbData.getProperty("Host Name");

                String username = dbData.getProperty("Username");

                String password = dbData.getProperty("Password");

                String port = dbData.getProperty("Port");

                String dbname = dbData.getProperty("Database Name");

                String url = dbData.getProperty("JDBC Url (Optional)");
                
                // When "fromMain" is "true" (the console path in main), driver errors are printed
                // instead of stored, so the status then carries no "error" entry for them.
                String fromMain = "false";

                try {
                	if (dbData.getProperty("fromMain")!=null)fromMain = dbData.getProperty("fromMain");
                }catch (Exception ex) {}

                System.out.println("the connection String:"+url);

                String dbservername = "";

                System.out.println("the Type selected:"+type);

                System.out.println("the url :"+url);

            // A null "Database" throws here and is turned into a failed status with an empty error
            // by the outer catch.
            if (type.equalsIgnoreCase("MySQL")) {
                if((url == null) || (url.trim().equals(""))) {
                    System.out.println("the host:"+host);
                    if (host.equals("")) {
                        System.out.println("the else part");
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("Kindly enter a proper Hostname"));
                        return status;
                    }

                    url = "jdbc:mysql://" + host + ":" + port + "/" + dbname;

                    System.out.println("the url111111111111111!:"+url);
                }

                System.out.println("the mysql url:"+url);
                try{
                    Class.forName("org.gjt.mm.mysql.Driver");

                    con = DriverManager.getConnection(url, username, password);

                    status.setProperty("authentication", "passed");

                    // put rather than setProperty because the value is a Connection, not a String;
                    // Properties.getProperty returns null for non-String values, so callers must
                    // read it with get("connection").
                    status.put("connection", con);

                } catch(Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    // Network failures are recognized only by the exception class name appearing
                    // in the message text and get a generic message; any other failure gets the
                    // general message with the driver text as its argument. If getMessage()
                    // returns null, this call throws and the outer catch reports failure with an
                    // empty error.
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else{
                    		String error = "am.querymonitor.generalerror.text";
                    		// MySQL only: any driver message mentioning "port" swaps in a port
                    		// hint as the text passed to FormatUtil.
                    		if (ex.getMessage().indexOf("port") != -1) {
                    			error = "Kindly enter a proper port";
                    		}
                    		status.setProperty("error", FormatUtil.getString(error,new String[]{ex.getMessage()}));
                    	}
                    }
                    ex.printStackTrace();
                }
            } else if (type.equalsIgnoreCase("MsSQL")) {
                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");

                    if((url == null) || (url.trim().equals(""))) {
                        url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + dbname;
                        System.out.println("the mssql url:"+url);
                        // A database name holding a semicolon carries extra URL properties after
                        // it, and the port is then left out of the URL.
                        if (dbname != null && dbname.contains(";")) url = "jdbc:jtds:sqlserver://" + host + "/" + dbname;
                        String uName = null;
                        if (username.indexOf("\\") != -1) {
                            int beginIndex = username.indexOf("\\");
                            uName = username.substring(beginIndex + 1, username.length());
                            String domainName = username.substring(0, beginIndex);
                            url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + dbname + ";domain=" + domainName ;
                            con = DriverManager.getConnection(url, uName, password);
                        }
                       else {

                    con = DriverManager.getConnection(url, username, password);
                       }
                    } else{

                    con = DriverManager.getConnection(url, username, password);
                    }
                    status.setProperty("authentication", "passed");

                    status.put("connection", con);
                } catch(Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            } else if (type.equalsIgnoreCase("Oracle")) {
                try {
                Class.forName("oracle.jdbc.driver.OracleDriver");


                    if((url == null) || (url.trim().equals(""))) {
                    url = "jdbc:oracle:thin:@" + host + ":" + port + ":"+ dbname;
                    }
                    System.out.println("the oracle url:"+url);

                    con = DriverManager.getConnection(url, username, password);

                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                } catch(Exception ex) {
                	System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            }  else if (type.equalsIgnoreCase("OracleRAC")) {
                try {
                    Class.forName("oracle.jdbc.driver.OracleDriver");

                    System.out.println("the oracleRAC url:"+url);
                    con = DriverManager.getConnection(url, username, password);

                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                } catch(Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            }
            else if (type.equalsIgnoreCase("DB2")) {
                try {
                Class.forName("com.ibm.db2.jcc.DB2Driver");

                if((url == null) || (url.trim().equals(""))) {
                    url = "jdbc:db2://" + host + ":" + port + "/"+ dbname;
                }
                System.out.println("the db2 url :"+url);

                con = DriverManager.getConnection(url, username, password);

                 status.setProperty("authentication", "passed");
                 status.put("connection", con);

                } catch(Exception ex) {
                	System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            }
            else if (type.equalsIgnoreCase("Sybase")) {
                try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver");

				if((url == null) || (url.trim().equals(""))) {
				    url = "jdbc:jtds:sybase://" + host + ":" + port + "/"+ dbname;
				}

				System.out.println("the sybase url:"+url);

	            con = DriverManager.getConnection(url, username, password);

	            status.setProperty("authentication", "passed");
	            status.put("connection", con);

                } catch(Exception ex) {
                	System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            }
            else if (type.equalsIgnoreCase("Postgres")) {
                try {
                    Class.forName("org.postgresql.Driver");

                    if((url == null) || (url.trim().equals(""))) {
                        url = "jdbc:postgresql://" + host + ":" + port + "/"+ dbname;
                    }
                    System.out.println("the postgres url:"+url);

                    con = DriverManager.getConnection(url, username, password);

                    status.setProperty("authentication", "passed");
                    status.put("connection", con);

                } catch(Exception ex) {
                	System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            }

            else if (type.equalsIgnoreCase("Informix")) {
                try {
                    // Informix always builds its URL from the parts and ignores any supplied JDBC
                    // URL; a non-empty "dbservername" is appended as the informixserver property.
                    if(dbData.getProperty("dbservername") !=null && !dbData.getProperty("dbservername").equals(""))
                    url = "jdbc:informix-sqli://" + host + ":" + port + "/"+ dbname+":informixserver="+dbData.getProperty("dbservername");
                    else
                    url = "jdbc:informix-sqli://" + host + ":" + port + "/"+ dbname;

					Class.forName("com.informix.jdbc.IfxDriver");
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);

                } catch(Exception ex) {
                	System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : "+ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if(ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")){
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    }
                    else{
                    	if (fromMain.equals("true")) System.out.println(ex.getMessage());
                    	else status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                    }
                    ex.printStackTrace();
                }
            }

        }
        catch(Exception ex) {
            // Reached for failures outside the per-driver catches (null type, or a null message
            // inside them); the error is left empty, so callers get no text to show.
            status.setProperty("authentication", "failed");
            status.setProperty("error", "");
            ex.printStackTrace();
        }
        return status;
    }

/**
 * Console check: arguments are DBType Hostname Port Username [Password] DatabaseName. With five
 * arguments the password is empty and the fifth argument is the database name. Any count above six
 * sets no parameters, so both attempts fail inside getConnection.
 */
public static void main(String args[]) {
    Properties dbParam = new Properties();
    String hostname  = args.length > 1 ? args[1] : "";
    String ip = "";
    if (args.length < 5){
        System.out.println("Usage : <Script Name> DBType Hostname Port Username Password DatabaseName \n");
        System.exit(0);
    }
    if (args.length == 5) {
	    dbParam.setProperty("Database",args[0]);
	    dbParam.setProperty("Host Name",hostname);
	    dbParam.setProperty("Port",args[2]);
	    dbParam.setProperty("Username",args[3]);
	    dbParam.setProperty("Database Name",args[4]);
	    dbParam.setProperty("Password","");
    }
    else if (args.length == 6) {
	    dbParam.setProperty("Database",args[0]);
	    dbParam.setProperty("Host Name",hostname);
	    dbParam.setProperty("Port",args[2]);
	    dbParam.setProperty("Username",args[3]);
        dbParam.setProperty("Password",args[4]);
        dbParam.setProperty("Database Name",args[5]);
    }
    dbParam.setProperty("fromMain","true");

    //Try to connect using host name
    Properties dbStatus = QueryUtil.getConnection(dbParam);
    // size() is checked first so an unknown database type (empty status) is skipped without a null
    // "authentication" value.
    if (dbStatus.size() > 0 && dbStatus!=null && dbStatus.getProperty("authentication").equals("passed")) {
    	System.out.println("\n Connection for database " + args[0]  + " using hostname " + args[1] + " and port number " + args[2]);
    }

    //Try to use ip address
    System.out.println("============================================================================================================");
    System.out.println("                                Trying to connect using IP address");
    System.out.println("============================================================================================================");


    try {
	    // If the name cannot be resolved, ip stays "" and the second attempt runs with a blank
	    // host, which the MySQL branch rejects before connecting.
	    ip = InetAddress.getByName(hostname).getHostAddress();
	}
    catch (Exception e) {
	System.out.println("\n Problem in getting ip address for the host "+hostname+" \n" );
	e.printStackTrace();
    }

    dbParam.setProperty("Host Name",ip);

    dbStatus = QueryUtil.getConnection(dbParam);
    if (dbStatus.size() > 0 && dbStatus!=null && dbStatus.getProperty("authentication").equals("passed")) {
    	System.out.println("\n Connection for database " + args[0]  + " using IP " + ip + " and port number " + args[2]);
    }
}

/**
 * Returns the resource id of the managed object named tablename_mocontainer_scriptid, creating it
 * on first use. For example, "Execution Time", query "select 1 from dual" and script 10001 give
 * "Execution Time_select 1 from dual_10001". A new object is also recorded in AM_TABLE_ROWS,
 * linked to the script in AM_PARENTCHILDMAPPER and, always for the script and only with RCA on for
 * the row, entered in the RCA mapping tables. Returns -1 if the lookup fails before a row is found
 * or created.
 */
public static int getRowResid(String mocontainer,String tablename, int scriptid,int table_healthid,int tableid)
{

    int rowresid = -1;
    AMConnectionPool.getInstance();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
    String mo_name = tablename + "_" + mocontainer + "_" + scriptid;
    System.out.println("the mo_name:"+mo_name);
    // Uses the pooled connection without closing it; only the result set and statement are
    // released in finally.
    ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_ManagedObject Where RESOURCENAME=?");
    ps.setString(1,mo_name);
    rs = ps.executeQuery();

    if(rs.next())
    {
    rowresid = rs.getInt(1);
    System.out.println("the rowresid:"+rowresid);
    }

    else
    {
        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
        AMManagedObject ammo = new AMManagedObject();
        String rowresourcetype = "QueryMonitor"+"_"+ tablename +"_ROW";
        ammo.setType(rowresourcetype);
        // The 100-character cut applies only to DISPLAYNAME; RESOURCENAME takes mo_name, built
        // from the full text before the cut, so later lookups by name still match.
        if (mocontainer.length() >100){
            mocontainer = mocontainer.substring(0,100);
          }

        ammo.setDISPLAYNAME(mocontainer);

        // Reassigned only for the description text; the resource name was already fixed in
        // mo_name.
        mocontainer = tablename + "_" + mocontainer + "_" + scriptid;
        ammo.setRESOURCENAME(mo_name);
        ammo.setDESCRIPTION("Script Table "+" Monitoring: "+ "for " +mocontainer);
        dao.create(ammo);
        rowresid = ammo.getRESOURCEID();
        // The table id may be -1 when the caller found no table for the query.
        rowEntry(scriptid, tableid, rowresid);
			Statement toinsert = null;
			try{
			   AMConnectionPool.getInstance();
			   toinsert = AMConnectionPool.getConnection().createStatement();
               // The next RELATIONSHIPID comes from NewMonitorUtil and links the script (parent)
               // to the new row (child).
               int tableid1 = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER","RELATIONSHIPID");
               String ampc_entry = "insert into AM_PARENTCHILDMAPPER"+"(RELATIONSHIPID,PARENTID,CHILDID)"+" values"+"("+tableid1+","+scriptid+"," + rowresid+")";
               System.out.println("the ampc_entry:"+ampc_entry);
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt(ampc_entry);

			   new AMAttributesDependencyAdder();
			   // With RCA enabled, the row's attribute ids 5005, 5004 and 5003 are mapped under
			   // table_healthid, and rule rows for 5003 to 5006 are added with ANYCONDITIONVALUE
			   // 1; all are only queued here and sent with the batch below.
			   if ( FaultUtil.isRCAEnabled() ){
				String rcamapperentry = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",5005)";
		                String rcamapperentry1 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",5004)";
		                String rcamapperentry2 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",5003)";



		                System.out.println("the rcamapperentry:"+rcamapperentry);
		                System.out.println("the rcamapperentry1:"+rcamapperentry1);
		                System.out.println("the rcamapperentry2:"+rcamapperentry2);

		                toinsert.addBatch(rcamapperentry);
		                toinsert.addBatch(rcamapperentry1);
		                toinsert.addBatch(rcamapperentry2);


		                String rcarulesmapper =  "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+",5003,1)";
		                String rcarulesmapper1 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+",5004,1)";
		                String rcarulesmapper2 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+",5005,1)";
		                String rcarulesmapper3 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+",5006,1)";



		                System.out.println("the rcarulesmapper:"+rcarulesmapper);
		                System.out.println("the rcarulesmapper1:"+rcarulesmapper1);
		                System.out.println("the rcarulesmapper2:"+rcarulesmapper2);
		                System.out.println("the rcarulesmapper3:"+rcarulesmapper3);

		                toinsert.addBatch(rcarulesmapper);
		                toinsert.addBatch(rcarulesmapper1);
		                toinsert.addBatch(rcarulesmapper2);
		                toinsert.addBatch(rcarulesmapper3);

		            }
					try{
		            // Queued whether or not RCA is enabled, mapping the script's 5001 attribute to
		            // the row's 5006.
		            String rca2 = "insert into AM_RCAMAPPER values("+scriptid+",5001,"+rowresid+",5006)";
		                System.out.println("the rca2:"+rca2);
		                toinsert.addBatch(rca2);
		             }
		             catch (Exception exc){}
		             // A failing batch is only printed; the new row id is still returned to the
		             // caller.
		             toinsert.executeBatch();
                     toinsert.close();
    		      }catch (Exception exc)
			      {
    			    exc.printStackTrace();
			      }
			      finally
			      {
			        // On success the statement was already closed above; closing a closed JDBC
			        // Statement has no effect.
			        try{ if(toinsert != null) toinsert.close(); }catch (Exception ex){ ex.printStackTrace(); }
			      }
    }
    }
    catch (Exception exc)
    {
    exc.printStackTrace();
    }
    finally
    {
    try
        {
        AMConnectionPool.closeStatement(rs);

        if(ps != null){ps.close();}

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    return rowresid;
}

/*
** Inserts into table am_table_rows
*/
public static void rowEntry(int resourceid, int tableid, int rowid)
{
    try
    {
        AMConnectionPool.getInstance();
        String qry = "insert into AM_TABLE_ROWS" + " values"+ "("+resourceid+","+tableid+","+rowid+")";
        AMConnectionPool.executeUpdateStmt(qry);
    }
    catch (Exception exc)
    {
        exc.printStackTrace();
    }
}


/**
 * Plain setup overload: no precomputed column details and not an edit, so the connection is closed
 * when done.
 */
public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid, Connection con)
{
	return insertQryAttributes(dbData,resourceid,baseid,con,null,false,"");
}

/**
 * Splits "Queries" on newlines and, for each accepted line when "Show Query Output" is "yes",
 * registers its result table via insertTableAttributes. MySQL also accepts SHOW; other types
 * accept only SELECT; anything else records a localized error. The connection is closed in finally
 * unless isEdit is true. Returns false only if an exception escapes the loop; per-query error text
 * is not returned.
 */
public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid, Connection con,Hashtable details,boolean isEdit,String queryToAdd)
{
		String qry = "";
		int tc =0;
		String error = "";
        try{

                	ArrayList at_List = new  ArrayList();

                    String dbType = dbData.getProperty("Database");

                    String query = dbData.getProperty("Queries");

                    String results = dbData.getProperty("Show Query Output");

                    StringTokenizer st = new StringTokenizer(query, "\n");
                    ArrayList queryData = new ArrayList();
                    String pre_qry = "";
                    // at most the first five lines are taken as queries
                    for(int i = 1; st.hasMoreTokens() && i<=5; i++) {
                    	qry = st.nextToken();
                        // Only a repeat of the line just before is skipped: lines A, A, B give A
                        // and B, but A, B, A keep all three.
                        if((qry.trim().equals("")) || (qry.trim().equals(pre_qry.trim())) ) { continue; }
                        // Only one leading space is removed; "  select x" still starts with a
                        // space, its first word becomes "", and it is treated as a non-select
                        // query.
                        if (qry.charAt(0) == ' ') {
                            qry = qry.substring(1);
                        }

                        // A line with no space, such as "select", makes indexOf return -1 and
                        // substring throw, which ends the loop through the outer catch and returns
                        // false.
                        String slt = qry.substring(0,qry.indexOf(" "));

                        if (dbType.equalsIgnoreCase("Mysql")) {
                        	if (slt.trim().equalsIgnoreCase("select") || slt.trim().equalsIgnoreCase("show"))
                        	{
                        		// details may be null here, in which case insertTableAttributes
                        		// runs the query itself through getAttributes.
                        		if (results.equals("yes")) error = insertTableAttributes(qry,dbType, con,baseid,resourceid,details,false);
                        	}
                        	else{
                        		error = FormatUtil.getString("am.querymonitor.selecterror.text");
                        	}
                        }
                        else{
                        	if (slt.trim().equalsIgnoreCase("select")) {
                        		if (results.equals("yes")) error = insertTableAttributes(qry,dbType, con,baseid,resourceid,details,false);
                            }
                        	else{
                        		error = FormatUtil.getString("am.querymonitor.selecterror.text");
                        	}
                        }

                        pre_qry = qry;
                }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
            return false;
        }
        finally {
    	    try {
	    	    // Runs even after an exception, so a setup call always releases the monitored
	    	    // connection unless the caller is editing.
	    	    if(con != null && !isEdit){con.close();}
    	    }
    	    catch (Exception ex) {
	    	    ex.printStackTrace();
           }

        }
    return true;
	}



/*
** Runs the query and collects its table name along with its string, numeric and primary key columns
*/
public static Hashtable getAttributes(String qry, Connection con,String dbType)
{
    ArrayList att_str = new ArrayList();
    ArrayList att_num = new ArrayList();
    ArrayList att_primary = new ArrayList();
    ArrayList attributes = new ArrayList();
    Hashtable details = new Hashtable();
    ArrayList t_num_arc_list=new ArrayList();
    AMConnectionPool.getInstance();
    String tableName = "";

    String error = "";
    boolean isPresent = false;
    ResultSet rs = null;
    Statement stmt = null;

	try{
		// Refreshed on every call, which also changes the shared static value.
		timeout = AMAutomaticPortChanger.getQueryTimeout();
        if((qry != null))
        {
				try{
						// DB2 gets a scroll-insensitive statement instead, replacing the
						// scroll-sensitive one opened first.
						stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
						if (dbType.equalsIgnoreCase("DB2")){
							stmt.close();
							stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						}
						//no query timeout is set for postgres
						if (!dbType.equals("Postgres")) {
							stmt.setQueryTimeout(timeout);
						}
						try{

								 // On failure the map carries only "error"; finally still closes
								 // the statement.
								 rs = stmt.executeQuery(qry);
						}
						catch (Exception ex)
    					{
							ex.printStackTrace();
							error = ex.getMessage();
							details.put("error", error);
							return details;
						}

						ResultSetMetaData metaData=rs.getMetaData();
						String temp = "";
	                    // Distinct table names are joined with "|", skipping only a name equal to
	                    // the previous one: columns from t1, t1, t2, t1 give "t1|t2|t1".
	                    for (int k = 1; k <= metaData.getColumnCount(); ++k)
	                    {
	                        if(!tableName.trim().equals("")){
	                        	if( (!metaData.getTableName(k).equals("")) && (!temp.trim().equals(metaData.getTableName(k).trim()))){
	                        			tableName = tableName+"|"+metaData.getTableName(k);
	                        			temp = metaData.getTableName(k);
	                        	}
	                        }
	                       	else
                        	{
                                tableName = metaData.getTableName(k);
                                temp = metaData.getTableName(k);
	                       	}
	                    }

	                    // Fallback when the driver gives no table names: take the text after the
	                    // first "from", cut at the next space, and turn commas into "|". "select
	                    // a,b from t1,t2 where x=1" gives "t1|t2". Without "from", indexOf is -1,
	                    // so "show status" yields " status", which cuts to "".
	                    if(tableName.trim().equals("")){
	                    		tableName = qry.substring(qry.toLowerCase().indexOf("from")+5);

	                    		 if(tableName.indexOf(" ") != -1){
	                         		tableName = tableName.substring(0,tableName.indexOf(" "));

	                         	}

	                         	StringTokenizer st = new StringTokenizer(tableName,",");
	                         	String tname = "";
	                         	while(st.hasMoreTokens()){
	                         		if (tname.trim().equals("")) tname = st.nextToken();
	                         		else tname = tname + "|" + st.nextToken();
	                         	}

	                         	tableName = tname;

	                    }

	                    String primary = "";

	                    String schema = "";
	                    String catalog = "";

	                    DatabaseMetaData dbmetaData = con.getMetaData();

	                    try {

	                    	// For DB2, schema and catalog are both set from the first schema the
	                    	// driver lists.
	                    	if(dbType.equals("DB2")){

	                    		ResultSet rsSchema = dbmetaData.getSchemas();

	                    		if(rsSchema.next()){

		                    		schema = rsSchema.getString(1);

		    						catalog = rsSchema.getString(1);

	                    		}

	                    		rsSchema.close();

	                    	}

	                    	// MSSQL and Sybase take schema and catalog from the first result
	                    	// column; other types keep "" for both.
	                    	if(dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("SYBASE")){

							schema = (metaData.getSchemaName(1));
							catalog = (metaData.getCatalogName(1));

	                    	}

	                    	// Primary keys are looked up only for a single table; several key
	                    	// columns are joined with "#", e.g. "id#code".
	                    	if(tableName.indexOf("|") == -1)
	                    	{

	                    		ResultSet rsm = dbmetaData.getPrimaryKeys(catalog,schema,tableName);

		                        while(rsm.next()){

		                            if(!primary.trim().equals("")){
		    									primary = primary+"#"+ rsm.getString("COLUMN_NAME");
		    								}
		    							else{
		    									primary = rsm.getString("COLUMN_NAME");
		    									}


		                        }

		                        rsm.close();
					    	}

	    						// Adds one entry even when no key was found (""), so the check
	    						// below only fires if the lookup threw first.
	    						att_primary.add(primary);
	                    }
	                    catch (Exception ex){
	                    	ex.printStackTrace();
	                    }

	                     int i = 1;
	                     while( i<=metaData.getColumnCount() )
		                {

		                    String colType = metaData.getColumnTypeName(i);

		                    // Only these type names count as string columns; any other, such as
		                    // "int" or "NUMBER", is placed in the numeric list.
		                    if (colType.equalsIgnoreCase("char") || colType.equalsIgnoreCase("varchar") || colType.equalsIgnoreCase("VARCHAR2") || colType.equalsIgnoreCase("text") || colType.equalsIgnoreCase("Blob") || colType.equalsIgnoreCase("Date") || colType.equalsIgnoreCase("Time") || colType.equalsIgnoreCase("enum") || colType.equalsIgnoreCase("set") || colType.equalsIgnoreCase("bit") || colType.equalsIgnoreCase("binary") || colType.equalsIgnoreCase("image") || colType.equalsIgnoreCase("raw") || colType.equalsIgnoreCase("rowid") || colType.equalsIgnoreCase("bfile") || colType.equalsIgnoreCase("clob") || colType.equalsIgnoreCase("nchar") || colType.equalsIgnoreCase("nvarchar") || colType.equalsIgnoreCase("ntext") || colType.equalsIgnoreCase("varbinary") || colType.equalsIgnoreCase("datetime") || colType.equalsIgnoreCase("smalldatetime") || colType.equalsIgnoreCase("timestamp") || colType.equalsIgnoreCase("sql_variant") || colType.equalsIgnoreCase("sysname") || colType.equalsIgnoreCase("xml") || colType.equalsIgnoreCase("LONG RAW") || colType.equalsIgnoreCase("MLSLABEL"))
		                    {

								att_str.add(metaData.getColumnName(i));

		                    }

		                    else
		                    {
								att_num.add(metaData.getColumnName(i));
								// Numeric columns are also kept in the separate "arc" list
								// returned to callers.
								t_num_arc_list.add(metaData.getColumnName(i));

		                    }
							i++;

		                }
						// Guarantees the primary-key list has an entry, so consumers can always
						// read its first element.
						if(att_primary.size() == 0){
							att_primary.add(" ");
						}
						attributes.add(att_str);
						attributes.add(att_num);
						attributes.add(att_primary);
						details.put("tablename",tableName);
						details.put("attributes",attributes);
						details.put("arc",t_num_arc_list);
						stmt.close();
                }
                catch (Exception ex){
                				ex.printStackTrace();
                }

       }
       // Reached only when the inner try completed normally; with a null query rs is null, the
       // call throws, and the outer catch returns the still-empty map.
       rs.close();
    }
    catch(Exception ex)
    {
    ex.printStackTrace();
    }
    finally
    {
    try
        {
		if ( stmt != null)
		{
                    stmt.close();
        }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    return details;
}

/**
 * Empty tableName makes the called method take the name from the column details.
 */
public static String insertTableAttributes(String qry,String dbType, Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck){
	return insertTableAttributes(qry, dbType, con, baseid, resourceid, att_details, toCheck, "");
}

/*
** Inserts the table attributes of the query and maps the query in AM_QUERY_EXETIME_MAPPER
*/
public static String insertTableAttributes(String qry,String dbType,Connection con, int baseid,int resourceid,Hashtable att_details,boolean toCheck, String tableName)
{
	AMConnectionPool.getInstance();
    String error = " ";
	ArrayList attributes = new ArrayList();
	ArrayList t_num_arc_list=new ArrayList();

	try{

		// Column details are computed here only when the caller did not already run getAttributes.
		if (att_details == null)att_details = getAttributes( qry, con, dbType);

		if(( att_details.get("error") != null ) && (!((String)att_details.get("error")).trim().equals("")))
		{
			error = (String)att_details.get("error");
			return error;
		}
        	if(tableName.trim().equals("")) tableName = (String)att_details.get("tablename");
        	attributes = (ArrayList)att_details.get("attributes");
        	t_num_arc_list = (ArrayList)att_details.get("arc");
		System.out.println("the tableName:"+tableName);
		System.out.println("the baseid:"+baseid);


	}
	catch (Exception ex){
		ex.printStackTrace();
	}



	// The QueryMonitor "Health" attribute id is read from constants and must parse as an integer,
	// or this throws to the caller.
	Properties p = Constants.getAttributeProps("QueryMonitor");
	int healthid = Integer.parseInt(p.getProperty("Health"));

	// e.g. resource 10001 gives "_10001", passed on to the attribute registration.
	String toappend = "_"+resourceid;

        String delimiter ="|";

	Properties att_name_id_mapper1=new Properties();

	if(!toCheck){

		// Counts existing tables whose name starts with this one; "orders" with "orders" and
		// "orders1" already present finds 2 and becomes "orders2". LIKE also treats any "_" or "%"
		// in the name as a wildcard.
		String tableQuery ="select TABLEID from AM_SCRIPT_TABLES where SCRIPTID="+resourceid+" and TABLENAME like ?";
		ResultSet rsTname;
			try{

				PreparedStatement psTname = AMConnectionPool.getConnection().prepareStatement(tableQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				psTname.setString(1, tableName+"%");
				rsTname = psTname.executeQuery();
				// last() and getRow() need a scrollable result set, which is why the statement is
				// scroll-insensitive; with no match the name is left unchanged.
				if(rsTname.last()){
					int count = rsTname.getRow();
					tableName = tableName+count;
				}

				rsTname.close();
				psTname.close();

			}catch(Exception ex){
			ex.printStackTrace();
			}

	}
        // Runs for both new and re-checked tables; the archive table name is per resource, e.g.
        // AM_10001_MinMaxAvgData.
        NewMonitorUtil.insertQMTableAttributes(attributes,tableName,resourceid,delimiter,healthid,toappend,att_name_id_mapper1,null,null,"QueryMonitor","AM_"+resourceid+"_MinMaxAvgData");


        PreparedStatement ps = null;

		try{

        	if(!toCheck){

					ArrayList att_id = new ArrayList();
					int tableid =-1;

					try{

						// Finds the id of the suffixed table just registered; tableid stays -1 if
						// it is absent.
						String tableQry = "SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+resourceid+" and TABLENAME=?";
						PreparedStatement psTable = AMConnectionPool.getConnection().prepareStatement(tableQry);
						psTable.setString(1, tableName);
						ResultSet table_rs = psTable.executeQuery();

						if(table_rs.next()){
							tableid = table_rs.getInt("TABLEID");
						}

						table_rs.close();
						psTable.close();
					}
					catch(Exception ex){ex.printStackTrace();}



					ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (ID,QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?,?)");
        			String tableidQry = "select tableid from AM_QUERY_EXETIME_MAPPER where TABLEID="+tableid;

        			try{
        					ResultSet rs = AMConnectionPool.executeQueryStmt(tableidQry);
        					// The execution-time managed object is found or created before the
        					// mapper check, so it exists even when the mapper row is already
        					// present.
        					int rowid =getRowResid(qry.trim(),"Execution Time",resourceid,5006,tableid);

					// Only when the table has no mapper row: any old row for this resource and
					// execution-time row is removed first so the insert does not repeat it.
					if(!rs.next()){
                                        String delQry = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid+" and ROWID="+rowid;
                                         try{
                                              AMConnectionPool.executeUpdateStmt(delQry);
                                          }catch (Exception ex)
                                            {
                                            ex.printStackTrace();
                                            }

        					// The ID comes from DBQueryUtil rather than the database, and the
        					// stored error is the " " success value.
        					ps.setInt(1,DBQueryUtil.getIncrementedID("ID","AM_QUERY_EXETIME_MAPPER"));
        					ps.setString(2,qry.trim());
        					ps.setInt(3,resourceid);
        					ps.setInt(4,rowid);
        					ps.setString(5,error);
							ps.setInt(6,tableid);

        					try{
        							ps.executeUpdate();

        							}catch (Exception ex)
        							{
        							ex.printStackTrace();
        							}
        						}
        					AMConnectionPool.closeStatement(rs);
        				}catch (Exception ex)
        				{
        					ex.printStackTrace();
        				}
        			}
		}
		catch (Exception ex)
		{
		ex.printStackTrace();
		}
		finally
		{
		try
			{

			if(ps != null)
			{
			ps.close();
			}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
	    	}

		}

return error;
}

/*
** Compares the stored queries with the new ones and adds, checks or deletes their tables
*/
public static void updateAttributes(Properties dbData, Properties authresult, int resourceid,int baseid)
{
	AMConnectionPool.getInstance();
	Connection newCon = null;
	String dbType = dbData.getProperty("Database");

        PreparedStatement ps = null;

        ArrayList mocontainer = new ArrayList();

	try{

		 newCon = (Connection)authresult.get("connection");

        	 String query = dbData.getProperty("Queries");

                 String results = dbData.getProperty("Show Query Output");

		String queries = "";

		String baseidQry ="select Queries from AM_ARGS_"+baseid+" where RESOURCEID="+resourceid;

		try{

			ResultSet rs = AMConnectionPool.executeQueryStmt(baseidQry);

			// With no stored row queries stays "", so every new line lands in toAdd.
			if(rs.next()){

				queries = rs.getString("Queries");
			}

			AMConnectionPool.closeStatement(rs);


		}catch (Exception ex){
		ex.printStackTrace();}


		boolean isPresent = false;

		StringTokenizer st;

		ArrayList newList = new ArrayList();
		ArrayList oldList = new ArrayList();
		ArrayList toAdd = new ArrayList();
		ArrayList todel = new ArrayList();
		ArrayList toCheck = new ArrayList();
		Hashtable qryID = new Hashtable();

		// Compared after trimming, so only leading or trailing whitespace differences count as
		// unchanged.
		if(!queries.trim().equals(query.trim())){

				st = new StringTokenizer(query.trim(),"\n");
				int i=1;

				// StringTokenizer returns no empty tokens, so blank lines between queries do not
				// take one of the five slots here.
				while(st.hasMoreTokens() && i<=5)
				{
                        newList.add(st.nextToken().trim());
                        i++;
				}

	                    StringTokenizer st1 = new StringTokenizer(queries,"\n");

	                    // Maps each old query to a resource id by exact display name; when several
	                    // objects share a name, the last one read wins.
	                    ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where DISPLAYNAME=?");
						while(st1.hasMoreTokens()){
	                                String qry = st1.nextToken().trim();
							ps.setString(1,qry);
							try{
									ResultSet rsmo = ps.executeQuery();

									while(rsmo.next()){
										qryID.put(rsmo.getString("DISPLAYNAME"),rsmo.getString("RESOURCEID"));
									}
									rsmo.close();

							}catch (Exception ex)
							{
								ex.printStackTrace();
							}
							oldList.add(qry);
	    				    }

			                for(int x=0;x<newList.size();x++){
			                        // Membership uses trimmed string equality: old [A,B] and new
			                        // [B,C] give toAdd [C], toCheck [B] and todel [A].
			                        if(!oldList.contains(newList.get(x))){
			                                toAdd.add(newList.get(x));
System.out.println("the toAdd:"+toAdd);
			                        }
		                	}

			                for(int y=0;y<oldList.size();y++){
						if(newList.contains(oldList.get(y))){
			                        	 toCheck.add(oldList.get(y));
	System.out.println("the toCheck:"+toCheck);

                                }
                                else{
			                        	todel.add(oldList.get(y));
	System.out.println("the todel:"+todel);


						}
			                }

                           if(toCheck.size()>0){
                               for(int k=0;k<toCheck.size();k++){
                                   updateOrDel((String)toCheck.get(k),newCon,"",resourceid,baseid,dbData,mocontainer);
                               }
                            }

			            String newQueries = "";

			            for(int z=0;z<toAdd.size();z++){
			                updateOrDel((String)toAdd.get(z),newCon,"add",resourceid,baseid,dbData,mocontainer);
			            }

           			    if(todel.size()>0){

						Hashtable qryIDs = new Hashtable();

				             for(int m=0;m<todel.size();m++){
							// mocontainer only grows, so each delete call receives the ids of
							// every query deleted so far, not just its own.
							mocontainer.add(qryID.get((String)todel.get(m)));

							updateOrDel((String)todel.get(m),newCon,"del",resourceid,baseid,dbData,mocontainer);
				      		}

               			     }

		}
		else{
					// Unchanged text: every line is re-checked untrimmed, with no five-line limit.
					st = new StringTokenizer(query,"\n");

					while(st.hasMoreTokens())
					{
							String qry = st.nextToken();
							updateOrDel(qry,newCon,"",resourceid,baseid,dbData,mocontainer);
 					}
		}

        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
        finally
        {
        try
            {
	        if(newCon != null){newCon.close();}
			if(ps != null){ps.close();}
            }
            catch (Exception ex){
            ex.printStackTrace();
            }
        }

}

public static void updateOrDel(String qry,Connection newCon,String todo,int resourceid,int baseid,Properties dbData,ArrayList mocontainer){

	AMConnectionPool.getInstance();
	String satts = "";
    String patts = "";
    String natts = "";
    String tableName = "";

    String arc = "";

	String error = "";
	String dbType = dbData.getProperty("Database");
	Hashtable details = new Hashtable();
	String results = dbData.getProperty("Show Query Output");

    PreparedStatement ps1 = null;

	// A query with no space makes substring throw, and nothing in this method catches it, so the
	// exception reaches the caller.
	String slt = qry.substring(0,qry.indexOf(" "));

	if (dbType.equalsIgnoreCase("Mysql")) {
			if (slt.trim().equalsIgnoreCase("select") || slt.trim().equalsIgnoreCase("show")){
				details = getAttributes(qry,newCon,dbType);
			}
			else{
				// Plain English text here, not a localized key as in insertQryAttributes.
				details.put("error","Only select query is allowed");
			}
	}
	else{
		if (slt.trim().equalsIgnoreCase("select")){
			details = getAttributes(qry,newCon,dbType);
		}
		else{
			details.put("error","Only select query is allowed");
		}
	}
System.out.println("the details:"+details);
	if((details != null) && (details.size()>0))
	{		
		// The attribute strings are built only for an error-free result; otherwise they stay "".
		if(((details.get("error") == null) || (((String)details.get("error")).trim().equals(""))))
		{
				ArrayList attributes = (ArrayList)details.get("attributes");
				ArrayList stratts = (ArrayList)attributes.get(0);

	                    	for(int i=0;i<stratts.size();i++){
	                        	satts += "\n"+stratts.get(i);
				}

	                    ArrayList numatts = (ArrayList)attributes.get(1);

				for(int j=0;j<numatts.size();j++){
					natts += "\n"+numatts.get(j);
				}

				ArrayList pratts = (ArrayList)attributes.get(2);

				for(int k=0;k<pratts.size();k++){

					patts += "\n"+pratts.get(k);
				}

				ArrayList t_num_arc_list=(ArrayList)details.get("arc");

				for(int l=0;l<t_num_arc_list.size();l++){
					arc += "\n"+t_num_arc_list.get(l);
				}
		}


	}
	try
	{
			// The query text is the LIKE pattern with no wildcards added, so it matches its own
			// stored text, plus any other text that "%" or "_" in it happen to match.
			ps1 = AMConnectionPool.getConnection().prepareStatement("select TABLENAME from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER  where AM_SCRIPT_TABLES.SCRIPTID=? and AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and AM_QUERY_EXETIME_MAPPER.QUERY like ?");
			ps1.setInt(1,resourceid);
			ps1.setString(2,qry.trim());
			ResultSet rsTable = ps1.executeQuery();

			if(rsTable.next())
			{
				tableName = rsTable.getString("TABLENAME");
			}
			AMConnectionPool.closeStatement(rsTable);

	}
	catch (Exception ex)
	{
	ex.printStackTrace();
	}

System.out.println("the tableName in updation:"+tableName);
	String tableQry ="Select TABLEID from AM_SCRIPT_TABLES where SCRIPTID="+resourceid+" and TABLENAME=?";
	String tableid = "";
	try{
			PreparedStatement psTable = AMConnectionPool.getConnection().prepareStatement(tableQry);
			psTable.setString(1,tableName);
			ResultSet rs1 = psTable.executeQuery();
			if(rs1.next()){
				tableid = rs1.getString("TABLEID");
			}
			rs1.close();
			psTable.close();
	}catch(Exception ex){
	ex.printStackTrace();
	}


	String attributeid ="";

System.out.println("the tableid in updation:"+tableid);

	// "add" for a query whose table already exists updates that table's definition instead of
	// creating another one.
	if(!tableid.equals("") && todo.equals("add")){
		Properties toUpdate = new Properties();
		toUpdate.setProperty("tname",tableName);
                toUpdate.setProperty("stratts",satts);
                toUpdate.setProperty("numatts",natts);
                toUpdate.setProperty("coldelimiter","|");
                toUpdate.setProperty("uncol",patts);
		toUpdate.setProperty("tableid",tableid);
                toUpdate.setProperty("tarch",arc);
		// This path names the shared AM_QM_MinMaxAvgData archive table, whereas
		// insertTableAttributes passes a per-resource name.
		toUpdate.setProperty("archivalTable","AM_QM_MinMaxAvgData");
		toUpdate.setProperty("monitorname","QueryMonitor");
		System.out.println("updating table for query:"+qry);
		NewMonitorUtil.updateTable(toUpdate);
	}
	else if(todo.equals("del")){
	System.out.println("\t*****************Deleting***************");
		// Deletion runs only if a table was found for the query; mapper rows are removed by ROWID
		// for every id collected by the caller.
		if(!tableid.equals("")){

			for(int i=0;i<mocontainer.size();i++){

					String delqry = "delete from AM_QUERY_EXETIME_MAPPER where ROWID="+(String)mocontainer.get(i);

				try{
					AMConnectionPool.executeUpdateStmt(delqry);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

                        ScheduleScriptDataCollection.deleteTable(resourceid,tableid,"QueryMonitor",String.valueOf(baseid),true);


		}
	}else if (todo.equals("add")){
		System.out.println("adding for query:"+qry);
		// A query with no existing table is registered as new; error stays "" when output is not
		// shown.
		if(dbData.getProperty("Show Query Output").equals("yes")) error = insertTableAttributes(qry,dbData.getProperty("Database"), newCon,baseid,resourceid,details,false);
	}
	else{
		System.out.println("******************Check**********************");
		// Check path with toCheck true: no name suffix and no new mapper row. With output turned
		// off ("no"), the table is removed instead.
		if(dbData.getProperty("Show Query Output").equals("yes")) error = insertTableAttributes(qry,dbData.getProperty("Database"), newCon,baseid,resourceid,details,true);
		else if (dbData.getProperty("Show Query Output").equals("no")) ScheduleScriptDataCollection.deleteTable(resourceid,tableid,"QueryMonitor",String.valueOf(baseid),true);
	}
	PreparedStatement ps = null;

		try{
	        // The " " success value from insertTableAttributes trims to "", so only real error
	        // text, such as a failed query or a non-select line, is stored.
	        if(!error.trim().equals(""))
        		{
        				// -1 stands for "no table" when the lookup found none.
        				int rowid =getRowResid(qry.trim(),"Execution Time",resourceid,5006,tableid.equals("") ? -1 : Integer.parseInt(tableid));
        				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?)");
						ps.setString(1,qry.trim());
        				ps.setInt(2,resourceid);
        				ps.setInt(3,rowid);
        				ps.setString(4,error);
						ps.setInt(5,tableid.equals("") ? -1 : Integer.parseInt(tableid));

        				try{
        							ps.executeUpdate();

        							}catch (Exception ex1)
        							{
        							ex1.printStackTrace();
        							}
                    }
                }

		catch (Exception ex)
		{
		ex.printStackTrace();
		}
		finally
		{
		try
			{

			if(ps != null)
			{
			ps.close();
			}
			if(ps1 != null)
			{
			ps1.close();
			}
			}
			catch (Exception ex)
            {
            ex.printStackTrace();
            }

        }

}

/**
 * Finds groups in AM_CAM_DC_ATTRIBUTES that repeat an attribute name (types 1 and 2 are excluded),
 * lists all attributes of those groups by ATTRIBUTEID, and deletes every attribute that comes
 * before the last "Availability" attribute. Removal covers AM_ATTRIBUTES, AM_ATTRIBUTES_EXT,
 * AM_CAM_DC_ATTRIBUTES, AM_ATTRIBUTESDEPENDENCY and AM_TABLE_ATTRIBUTES in one batch. Errors are
 * only printed.
 */
public static void deleteDupAttributes()
{

AMConnectionPool.getInstance();
Statement todelete = null;

try{
			AMConnectionPool.getInstance();
			todelete = AMConnectionPool.getConnection().createStatement();

			String chkDupQry = "select GROUPID,count(*) as cnt  from AM_CAM_DC_ATTRIBUTES where TYPE NOT in (1,2)  group by groupid,ATTRIBUTENAME having count(*)>1 order by groupid";

			// The query is passed through DBQueryUtil.getTopNValues with 1 before it runs.
			chkDupQry = DBQueryUtil.getTopNValues(chkDupQry, 1);

			ArrayList tableid_count = DBUtil.getRows(chkDupQry);


			if (tableid_count.size()>0){
				StringBuffer ids =new StringBuffer();

				// Joins the first column (GROUPID) of each row with commas, e.g. "12,15", for the
				// IN list below.
				for(int z=0;z<tableid_count.size();z++){
						ArrayList tableids = (ArrayList)tableid_count.get(z);
						if(z==0)ids.append(tableids.get(0));
						else
						ids.append(","+tableids.get(0));
				}

	    		String attQry = "select ATTRIBUTEID,ATTRIBUTENAME from AM_CAM_DC_ATTRIBUTES where GROUPID in ("+ids+") order by ATTRIBUTEID";

	    		ArrayList attInfo = DBUtil.getRows(attQry);

				try{
						if(attInfo.size()>0){

								HashMap attIds_Table = new HashMap();

								int x=0,k=1;

	                    		StringBuffer attids_buffer =new StringBuffer();
								StringBuffer todel =new StringBuffer();


	            	        // Walks the ids in runs that each begin at an "Availability"
	            	        // attribute. Meeting the next "Availability" closes the current run
	            	        // into todel, clears the buffer, and steps y back so that row starts
	            	        // the new run. For ids 1 Availability, 2 Health, 3 colA, 4
	            	        // Availability, 5 Health, 6 colA, todel becomes "1,2,3" and 4, 5, 6
	            	        // are kept, because the last run is never closed.
	            	        for(int y=0;y<attInfo.size();y++){

                    	    		ArrayList attIds = (ArrayList)attInfo.get(y);


								if((x==0)&&(((String)attIds.get(1)).trim().equals("Availability")))
                    			{
                      		    	attids_buffer.append(attIds.get(0));

			                    	attids_buffer.append(",");
									x++;
								}
								else if(!((String)attIds.get(1)).equals("Availability")){

									attids_buffer.append(attIds.get(0));
									attids_buffer.append(",");
									x++;
								}
								else{
		                    		y--;

									x=0;
									k++;

									if(todel.length()>0) todel.append(",");
									// Drops the trailing comma that each appended id leaves
									// behind.
									todel.append(attids_buffer.substring(0,attids_buffer.lastIndexOf(",")));
									attids_buffer.setLength(0);

								}

							}

					    	System.out.println("the todel for QM:"+todel);


                    		// The same id list is used for all five tables, and for
                    		// AM_ATTRIBUTESDEPENDENCY it is matched against CHILDID.
                    		todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
					    	todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+todel+")");

                		    todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
					    	todelete.addBatch ("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+todel+")");

					    	todelete.addBatch("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");

				}
				}catch(Exception ex){ex.printStackTrace();}
                   }
				// Runs even when no duplicate group was found, in which case the batch is empty.
				todelete.executeBatch();
                todelete.clearBatch();

           }catch(Exception ex){ex.printStackTrace();}
           finally{
            try{
                todelete.close();

               }catch (Exception ex){ex.printStackTrace();}
           }
}

}
