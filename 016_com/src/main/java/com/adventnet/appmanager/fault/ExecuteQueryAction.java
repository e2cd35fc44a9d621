/*
 * Runs a saved SQL action against a monitored database server when an alert fires, and mails a
 * link to its outcome. executeQuery finds the resource, or its parent server, in AM_ManagedObject,
 * then loads the action's query and mail action id from AM_QUERYACTIONS. It opens a connection
 * through getDbConnection and runs the query along a branch chosen by its leading keyword. Rows
 * are rendered by createTable with escapeHtml, and the output is handed to GenURLForHTML. The
 * returned link replaces the ~mytable~ marker in the HTML body before the shared AMActionExecuter
 * sends it. getDbConnection builds the driver, URL and credentials per server type, taking
 * PostgreSQL details from postGresDetails.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is used to execute the saved query.
 */
public class ExecuteQueryAction {/*NOPMD*/


    /**
     * One shared pool, used only for the product's own tables (AM_ManagedObject, AM_QUERYACTIONS,
     * am_monitor_types, AM_Args_*); connections to the monitored server come from getDbConnection
     * and are closed at the end of each call.
     */
    private static AMConnectionPool pool = AMConnectionPool.getInstance();
    /**
     * A single executer, shared by all calls, that sends the result mail.
     */
    private static AMActionExecuter ame=new AMActionExecuter();
    /**
     * Returns the Hashtable from sendEMail with "result" set to "success". With no AM_QUERYACTIONS
     * row for actionID it returns a fresh table holding only that key; an exception caught by the
     * outer catch returns response without it. Errors from the target query itself do not escape:
     * they become the mailed output. message and result pass unchanged to sendEMail, and
     * htmlmessage needs the ~mytable~ marker for the link to appear.
     */
    public static Hashtable executeQuery(int actionID,String message,String htmlmessage,Hashtable result,int res_ID,long alertModTime) throws SQLException,Exception {
        String resultHtml=null;
        StringBuilder htmltable = new StringBuilder();
        StringBuilder outputpage=new StringBuilder();
        String info="";
        String database="";
        Hashtable response=new Hashtable();
        Connection con=null;
        Statement stmt=null;
        ResultSet rs = null;String resourcename="";
         ArrayList columnheader=new ArrayList();
         ArrayList resulttable=new ArrayList();
        try{
            String subject = FormatUtil.getString("am.fault.executequery.mail.subject");
            int resID=res_ID;
            String query="select * from AM_ManagedObject where RESOURCEID="+resID;
            rs=pool.executeQueryStmt(query);
            if(rs.next()){
                String restype=rs.getString("TYPE");
                resourcename=rs.getString("RESOURCENAME");
                // Types outside the six database-server types are child resources. resID and
                // resourcename are replaced by the parent found in AM_PARENTCHILDMAPPER, so
                // getDbConnection receives a server id; without a mapping row the child id stays,
                // no server type matches and no connection is made.
                if(restype!=null && !restype.equals("MYSQL-DB-server") && !restype.equals("MSSQL-DB-server") && !restype.equals("ORACLE-DB-server")&& !restype.equals("PostgreSQL") && !restype.equals("SYBASE-DB-server") && !restype.equals("DB2-server")){/* child resource: run the query on its parent database server */
                    query="select   PC.PARENTID,MO.RESOURCENAME,MO.TYPE  from AM_PARENTCHILDMAPPER PC,AM_MANAGEDOBJECT MO where CHILDID= "+resID+" and PC.PARENTID = MO.RESOURCEID ";
                    ResultSet res2=pool.executeQueryStmt(query);//No i18N
                    try {
                        if(res2.next()){
                            resID=res2.getInt("PARENTID");//No i18N
                            resourcename=res2.getString("RESOURCENAME");
                        }   
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    finally{
                         try{
                             res2.close();
                         }
                         catch(Exception e){
                               e.printStackTrace();
                         }
                    }
              
                }
                // restype still holds the child's type here. A "DataBase" child keeps its own
                // DISPLAYNAME, which later becomes the catalog on the parent's connection; a
                // DataBase child named sales under an MSSQL server therefore runs the query in
                // sales, not master.
                if("DataBase".equals(restype)){
                    database=rs.getString("DISPLAYNAME");
                }
            }
            query="select EMAIL_ACTION_ID ,QUERY from AM_QUERYACTIONS where ID="+actionID;
            // Taken once, so every outcome link built below carries the same collection time.
            long collectionTime = System.currentTimeMillis();
            // The managed-object result set is released before rs is reused for the action lookup.
            AMConnectionPool.closeStatement(rs);
            rs = pool.executeQueryStmt(query);
            if(rs.next()){
                String actionquery=rs.getString("QUERY");
                int emailid=rs.getInt("EMAIL_ACTION_ID");
                // con is null when the server type is unknown or the connection fails; stmt then
                // stays null, which the try below turns into a reported error.
                con=getDbConnection(resID,actionquery);
                if(con != null )
                {
                    ArrayList<Connection> connectionList=new ArrayList<Connection>();
                    HashMap<Connection,Integer> dbConnector=new HashMap<Connection,Integer>();
                    try
                    {
                        stmt = con.createStatement();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }     
                // The catalog is switched only for DataBase children; any other query runs in the
                // database named in the connection URL.
                if (con != null && database!=null && !database.equals("")){
                    // This call sits outside the inner try, so an SQLException here goes to the
                    // outer catch and no mail is sent.
                    con.setCatalog(database);
                }
                 // htmltable starts with the heading rows and the query text. Each branch below
                 // appends one row linking to the stored output, plus closing tags, then copies
                 // the result into info.
                 htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executequery.plaintext.seventhline")).append("<b></font></td></tr>");
                 htmltable.append("<tr><td>"+FormatUtil.getString("am.fault.executequery.plaintext.query")).append(": ").append(actionquery).append("</td></tr>");
                 htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executequery.plaintext.eigthline")).append("<b></font></td></tr>");
                try{   
                    // Closes the action-row result set before rs takes the target query's results,
                    // since the finally block closes only the last one.
                    AMConnectionPool.closeStatement(rs);
                    // Throwing here rather than returning sends a missing connection through the
                    // catch below, so the mail still goes out with this message as its output.
                    if(stmt == null){
                        throw new SQLException("No database connection is available"); //No I18N
                    }
                    // The keyword test ignores case but does no trimming, so text before the
                    // keyword, such as leading spaces, sends the query to the general branch.
                    if(actionquery.toUpperCase().startsWith("SELECT")){  
                             rs=stmt.executeQuery(actionquery); 
                             ResultSetMetaData rsmd = rs.getMetaData();
                             int numberOfColumns = rsmd.getColumnCount();
                             // Column names are collected only once a first row exists; an empty
                             // result gives one message row instead of a header-only table.
                             if (rs.next())
                             { 
                                 for(int j=1;j<=numberOfColumns;j++){
                                     String names=rsmd.getColumnName(j);            
                                     columnheader.add(names);
                                 }
                                 do
                                 {
                                     ArrayList rows=new ArrayList();
                                     for (int i=1; i<=numberOfColumns; i++)
                                     {
                                         String columnName=rsmd.getColumnName(i);
                                         // SQL NULL is shown as "-" so that every row has exactly
                                         // numberOfColumns cells and the columns built by
                                         // createTable stay aligned.
                                         String value=rs.getString(i);
                                         if(value != null){
                                             rows.add(value);
                                         }
                                         else{
                                             rows.add("-");
                                         }
                                     }
                                     resulttable.add(rows);
                                 }while (rs.next());
                                 resultHtml=createTable(columnheader,resulttable,actionquery);
                             }
                             else{
                                   resultHtml="<tr><td>&nbsp;"+FormatUtil.getString("am.fault.executequery.message.emptyresult")+"</td></tr>";
                             }
                             // The rendered rows are not placed in the mail. genURLExecQuery
                             // receives them with the resource id, time, name and query, and only
                             // the URL it returns is linked.
                             String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, resultHtml, resourcename, alertModTime, actionquery);
                             htmltable.append("<tr><td><a href=\""+resultURL+"\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr>");
                             htmltable.append("</table></table>");
                             info = htmltable.toString();

                    }
                    else if(actionquery.toUpperCase().startsWith("DELETE") || actionquery.toUpperCase().startsWith("UPDATE")){
                        // executeUpdate gives the affected row count, so an UPDATE touching 3 rows
                        // yields "3 " followed by the update message.
                        int updateCount=stmt.executeUpdate(actionquery);
                        resultHtml="<tr><td>&nbsp;"+updateCount+" "+FormatUtil.getString("am.fault.executequery.message.updatequery")+" <td></tr>";
                        String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, resultHtml, resourcename, alertModTime, actionquery);
                        htmltable.append("<tr><td><a href=\""+resultURL+"\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr>");
                        htmltable.append("</table></table>");
                        info = htmltable.toString();          
                    }
                    else{
                              try{// statements other than select, delete and update
                                  // execute returns true only when the first result is a result
                                  // set; throwing then hands control to the catch below, which
                                  // reads those rows.
                                  if(stmt.execute(actionquery)){
                                      throw new SQLException("Statement returned rows"); //No I18N
                                  }
                                  // Statements without rows, such as DDL, report only their
                                  // warnings, one table row per warning. With no warning
                                  // resultHtml is still null when passed to genURLExecQuery.
                                  SQLWarning warning=stmt.getWarnings();
                                  if(warning!=null){
                                      while(warning!=null){
                                          // SQL state and message come from the database server
                                          // and are escaped before going into the HTML.
                                          outputpage.append("<td>&nbsp;").append(FormatUtil.getString("am.fault.executequery.message.sqlstate")).append(escapeHtml(warning.getSQLState())).append("</td>")
                                              .append("<td>").append(FormatUtil.getString("am.fault.executequery.message.sqlmessage")).append(escapeHtml(warning.getMessage())).append(" </td></tr>");
                                          warning=warning.getNextWarning();
                                          outputpage.append("<tr>");
                                      }
                                      outputpage.append("</tr>");
                                      resultHtml=outputpage.toString();
                                  }
                                  String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, resultHtml, resourcename, alertModTime, actionquery);
                                  htmltable.append("<tr><td><a href=\""+resultURL+"\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr>");
                                  htmltable.append("</table></table>");
                                  info = htmltable.toString();
                              }
                              catch( SQLException e){

                                   // When the statement returns rows, or execute rejects it
                                   // with an SQLException, its rows are read from the result
                                   // set it produced, else it is run as a query. An
                                   // SQLException from that query goes to the outer
                                   // catch, which reports the error message instead.
                                   rs=stmt.getResultSet();
                                   if(rs==null){
                                       rs=stmt.executeQuery(actionquery); //to display the data on success of execution
                                   }
                                   // From here the rows are read and rendered exactly as in the
                                   // SELECT branch.
                                   ResultSetMetaData rsmd = rs.getMetaData();
                                   int numberOfColumns = rsmd.getColumnCount();
                                   if (rs.next())
                                   {
                                       for(int j=1;j<=numberOfColumns;j++){
                                         String names=rsmd.getColumnName(j);            
                                         columnheader.add(names);
                                       }
                                       do
                                       {
                                           ArrayList rows=new ArrayList();
                                           for (int i=1; i<=numberOfColumns; i++)
                                           {
                                               String columnName=rsmd.getColumnName(i);
                                               String value=rs.getString(i);
                                               if(value != null){
                                                   rows.add(value);
                                               }
                                               else{
                                                   rows.add("-");
                                               }
                                           }
                                           resulttable.add(rows);
                                       }while (rs.next());
                                       resultHtml=createTable(columnheader,resulttable,actionquery);
                                   }

                                  else{
                                    resultHtml="<tr><td>&nbsp;"+FormatUtil.getString("am.fault.executequery.message.emptyresult")+"</td></tr>";
                                  }
                                  String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, resultHtml, resourcename, alertModTime, actionquery);
                                  htmltable.append("<tr><td><a href=\""+resultURL+"\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr></table>");
                                  htmltable.append("</table></table>");
                                  info = htmltable.toString();  
                              }
                              
                    }
                }  
                  catch(SQLException e){
                      // Catches any SQLException from the three branches, including the missing
                      // connection, and makes its escaped message the output. The link is still
                      // built and the mail still sent.
                      resultHtml="<td>&nbsp;"+escapeHtml(e.getMessage()) ;
                      String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, resultHtml, resourcename, alertModTime, actionquery);
                      htmltable.append("<tr><td><a href=\""+resultURL+"\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr></table>");
                      htmltable.append("</table></table>");
                      info = htmltable.toString();  
                 }
                    // The assembled link block is put in place of the ~mytable~ marker, and
                    // sendEMail uses the mail action id from the action row; its return value
                    // becomes the response.
                    htmlmessage=FormatUtil.findReplace(htmlmessage,"~mytable~",info);
                    response=ame.sendEMail(emailid,message,result,htmlmessage,subject,null);
             }   
            // Also reached when no action row exists and no mail went out, so "success" does not
            // show that a mail was sent.
            response.put("result","success");//No i18N 
        }
        catch(Exception ex){
            ex.printStackTrace();           
        }
        finally {
               try {
                   if(stmt != null) stmt.close();
                   if(con != null) con.close();
                   if(rs != null) rs.close();
               }
               catch (Exception e) {
                    e.printStackTrace();
               }
           }
        return response;
    }
    /**
     * Returns only <tr> rows, with no enclosing table element: first a header row of escaped
     * column names, then one row per entry of resulttable, each an ArrayList of cell values. Row
     * classes alternate by index: i=0 gets whitegrayborder, i=1 yellowgrayborder, i=2
     * whitegrayborder again. Every cell uses whitegrayborder.
     */
    public static String createTable(ArrayList columnheader,ArrayList resulttable,String query){
       StringBuffer html=new StringBuffer();
       html.append("<tr class='bodytextbold'>");
       for(int i=0;i<columnheader.size();i++){
            // Column names are escaped, so a name holding < or & shows as text instead of markup.
            html.append("<td height='28' class='columnheading' width='5%'>").append(escapeHtml(columnheader.get(i))).append("</td>");
       }
       html.append("</tr>");
         for(int i=0;i<resulttable.size();i++){
            ArrayList data=(ArrayList)resulttable.get(i);
            String sclass="yellowgrayborder";
               if(i%2==0){
                    sclass="whitegrayborder";
               }
               html.append("<tr class='").append(sclass).append("'>");
               for(int k=0;k<data.size();k++){
                   html.append("<td class='whitegrayborder'>").append(escapeHtml(data.get(k))).append("</td>");
               }
            html.append("</tr>");
         }
         return html.toString();
    }
    /**
     * Escapes the five HTML-special characters; for example, "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;". Null returns null, which StringBuilder.append then writes as the text "null".
     */
    private static String escapeHtml(Object value){
        if(value == null){
            return null;
        }
        String text = String.valueOf(value);
        // The initial capacity is the input length; the builder grows as entities lengthen the
        // text, for example one "&" becomes five characters.
        StringBuilder out = new StringBuilder(text.length());
        for(int i=0;i<text.length();i++){
            char c = text.charAt(i);
            switch(c){
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    /**
     * Opens a new connection to the monitored server identified by resourceid, or returns null
     * when the resource row, its collected configuration or the connect step fails. The TYPE from
     * AM_ManagedObject chooses how driver, URL, user and password are gathered. Collect data is
     * fetched from ApplnDataCollectionAPI by resource name and a type label. The caller owns the
     * connection and must close it.
     */
    public static Connection getDbConnection(int resourceid,String query) {
     
        OracleCollectData oracle = null; 
        
        String driverName = null;
        String url = null;
        String userName = null;
        String password = null;
        String dbName = null;
        String hostname = null;
        ResourceConfig config = null;
        Connection con = null;
        ResultSet modetails = null;
        
        
    
    DBSocketConnection dbCon = new DBSocketConnection();
        ArrayList<Connection> connectionList=new ArrayList<Connection>();
        
        try{
            String name = null;
            String type = null;
            AMConnectionPool.getInstance();
            // With no row, type stays null and no branch matches, so driverName is null.
            // setProperty then throws NullPointerException, because Properties, as a Hashtable,
            // rejects null values, and the method returns null.
            modetails = pool.executeQueryStmt("select * from AM_ManagedObject where RESOURCEID="+resourceid+"");//No i18N
            if(modetails.next()){
                name = modetails.getString("RESOURCENAME"); //No i18N
                type = modetails.getString("TYPE");
            }
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI"); // No I18N
        
        if(type!= null && type.equals("MSSQL-DB-server")){
        // If getCollectData returns null, getHostName throws, and the outer catch returns null.
        config = (ResourceConfig) api.getCollectData(name, "MSSQL");
        hostname = config.getHostName();
        int port = config.getApplnDiscPort();
        driverName = "net.sourceforge.jtds.jdbc.Driver";
        url="jdbc:jtds:sqlserver://"+hostname+":"+port+"/master";
        String userWithDomainName = config.getUserName();
        userName="";
            password = config.getPassword();
            dbName= config.getDatabaseName();
            if(dbName!=null && !dbName.equals("") && !dbName.equalsIgnoreCase("null") && !dbName.equalsIgnoreCase("master")) // No I18N
    {
      
        // A user stored as DOM\svc is split at the first backslash: DOM goes into the URL as
        // domain= and userName becomes svc.
        if(userWithDomainName.indexOf("\\") != -1)
        {
            int beginIndex = userWithDomainName.indexOf("\\");
            userName = userWithDomainName.substring(beginIndex+1, userWithDomainName.length());
            String domainName = userWithDomainName.substring(0, beginIndex);
        url = "jdbc:jtds:sqlserver://"+hostname+"/master;instance="+dbName+";domain="+domainName; // No I18N  
        }
        else
        {
        userName = userWithDomainName;
            url = "jdbc:jtds:sqlserver://"+hostname+"/master;instance="+dbName; // No I18N
        }
    }
    else
    {
        // Same domain split as above, but the configured port stays in the URL.
        if(userWithDomainName.indexOf("\\") != -1)
        {
            int beginIndex = userWithDomainName.indexOf("\\");
            userName = userWithDomainName.substring(beginIndex+1, userWithDomainName.length());
            String domainName = userWithDomainName.substring(0, beginIndex);
            url = "jdbc:jtds:sqlserver://"+hostname+":"+port+"/master;domain="+domainName; // No I18N
        }
        else{
            userName = userWithDomainName;
            url = "jdbc:jtds:sqlserver://"+hostname+":"+port+"/master"; // No I18N
        }
    }
        }
            
        else if(type!= null && type.equals("MYSQL-DB-server")){
        config = (ResourceConfig) api.getCollectData(name, "MYSQL");
        hostname = config.getHostName();
        int port = config.getApplnDiscPort();
        dbName= config.getDatabaseName();
        driverName = "org.gjt.mm.mysql.Driver";
        userName = config.getUserName();
            password = config.getPassword();
            url = "jdbc:mysql://"+hostname+":"+port+"/"+dbName+""; // No I18N
        }
            
            else if(type != null && type.equals("ORACLE-DB-server")) {
                // Oracle uses OracleCollectData instead of ResourceConfig. The driver class comes
                // from the collected data, and the URL has the host:port:instance form.
                oracle = (OracleCollectData) api.getCollectData(name,"ORACLE");
                hostname = oracle.getTargetAddress();
                int port = oracle.getApplnDiscPort();
                driverName = oracle.getDriverName();
                dbName= oracle.getInstanceName();
                url = "jdbc:oracle:thin:@"+hostname+":"+port+":"+dbName+""; // No I18N
                userName = oracle.getUserName();
                password = oracle.getPassword();
            }
            
            else if(type!= null && type.equals("DB2-server")){
                config = (ResourceConfig) api.getCollectData(name, "DB2");
                hostname = config.getHostName();
                int port =config.getApplnDiscPort();
                driverName = "com.ibm.db2.jcc.DB2Driver";
                dbName= config.getDatabaseName();
                url="jdbc:db2://"+hostname+":"+port+"/"+dbName+""; // No I18N
                userName = config.getUserName();
                password = config.getPassword();
            }
            /* PostgreSQL */
            else if(type!= null && type.equals("PostgreSQL")){
                // PostgreSQL credentials come from the product's AM_Args table through
                // postGresDetails, not from collect data.
                Properties prop = postGresDetails(resourceid);
                hostname=prop.getProperty("host"); //No i18N
                // When postGresDetails found nothing, "port" is absent, parseInt receives null and
                // throws NumberFormatException, and the outer catch returns null.
                int port=Integer.parseInt(prop.getProperty("port"));   //No i18N           
                userName = prop.getProperty("username");         //No i18N
                password = prop.getProperty("password");         //No i18N
                dbName=prop.getProperty("db"); //No i18N
                driverName = "org.postgresql.Driver";
                url="jdbc:postgresql://"+hostname+":"+port+"/"+dbName+""; // No I18N
            }
            /* Sybase */
            else if(type!=null && type.equals("SYBASE-DB-server")){
                config=(ResourceConfig) api.getCollectData(name,"Sybase"); //No i18N
                hostname=config.getHostName();
                int port=config.getApplnDiscPort();
                driverName = "net.sourceforge.jtds.jdbc.Driver"; //No i18N
                        dbName= config.getDatabaseName();  
                url="jdbc:jtds:sybase://"+hostname+":"+port+"/"+dbName+""; // No i18N
                userName= config.getUserName();
                password= config.getPassword();
                    }
            
            try {
                // Carries the chosen driver, URL and credentials to DBSocketConnection.connect.
                Properties dbConProp = new Properties();
                dbConProp.setProperty("driverName",driverName); //No I18N
                dbConProp.setProperty("url",url); //No I18N
                dbConProp.setProperty("userName",userName); //No I18N
                // A stored password of "NULL" in any case is sent as an empty string. A Java null
                // password makes put throw NullPointerException, which is caught below, so null is
                // returned.
                if(password != null && password.equalsIgnoreCase("NULL")){ //No I18N
                        dbConProp.put("passWord","");        //No I18N
                }else{
                        dbConProp.put("passWord",password);  //No I18N
                }
             con = dbCon.connect(dbConProp); 
             return con ;
          } catch (Exception e) {
              e.printStackTrace();
           }
            
            /* Returns if no Connection is established */
            return con; 
        }
        catch(Exception ex){
            ex.printStackTrace();
            /* Returns if no Connection is established */
            return con;
        }
        finally{
        try{
            // modetails is null if the lookup query itself threw; close then throws, and that is
            // caught and printed.
            modetails.close();
        }catch (Exception e) {
            e.printStackTrace();
            }
        }
    }
    
    /**
     * Does two lookups. The TYPEID of PostgreSQL in am_monitor_types names the per-type table
     * AM_Args_<typeID>, and that table gives the row for resID. Returns empty Properties when
     * either lookup finds nothing or an SQLException occurs; without a type row typeID stays 0 and
     * AM_Args_0 is queried.
     */
    private static Properties postGresDetails(int resID){               //for PostgreSQL
        Properties prop = new Properties();
            ResultSet rs= null;
            int typeID = 0;
            AMConnectionPool.getInstance();
            try{
                rs = pool.executeQueryStmt("select TYPEID from am_monitor_types where TYPENAME='PostgreSQL'"); //No i18N
                    if(rs.next()){
                        typeID = rs.getInt("TYPEID");      //No i18N
                    }
                 AMConnectionPool.closeStatement(rs);
                 // The password column is read through the SQL expression built by
                 // DBQueryUtil.decode and aliased pw, so the property holds that expression's
                 // value.
                 rs = pool.executeQueryStmt("select HostName,Port,UserName,DBname, "+DBQueryUtil.decode("Password")+" AS pw from AM_Args_"+typeID+" where RESOURCEID="+resID); //No i18N
                    if(rs.next()){
                        // A null column value makes setProperty throw NullPointerException, not
                        // SQLException, so it leaves this method. The finally block still closes
                        // rs, and getDbConnection's outer catch returns null.
                        prop.setProperty("host",rs.getString("HostName"));     //No i18N
                        prop.setProperty("port",rs.getString("Port"));         //No i18N
                        prop.setProperty("username",rs.getString("UserName")); //No i18N
                        prop.setProperty("password",rs.getString("pw"));       //No i18N
                        prop.setProperty("db",rs.getString("DBname"));         //No i18N
                    }
                }
             catch (SQLException e) {
                  e.printStackTrace();
                }
            finally {
                    AMConnectionPool.closeStatement(rs);
                }
            return prop;
      }
}
