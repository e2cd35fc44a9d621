/*
 * Handles admin requests to enable, disable or delete SQL Server logins on a monitored instance,
 * and keeps the local AM_MSSQL_USERSLIST table in step with the server. The dispatch method
 * usermanagementactions checks the caller's role and config flags. It then keeps only the
 * submitted names that exist on the server, escapes them, and runs ALTER LOGIN or the drop
 * statements over a connection to the monitored server. After the server calls, updateDBEntries or
 * removeDBEntry change the local rows through the application's own pool, and failures are
 * gathered into one HTML message written straight to the response. Each existence check opens and
 * closes its own monitored-server connection, separate from the one used for the changes.
 */
package com.adventnet.appmanager.mssql.struts;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.ExecuteQueryAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.appmanager.utils.client.ClientAuditUtil;

import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class MsSQLUserManagement extends DispatchAction{

    /**
     * Returns true when the login name has at least one row in the server's login catalog. On any
     * failure (no connection, null sqlVersion, query error) the exception is printed and false is
     * returned, so the caller treats the name as absent. The name is bound as a parameter, so it
     * must be passed unescaped.
     */
    private boolean CheckUserExistence(String username, int resid, String sqlVersion){

    ResultSet rs = null;
    Connection conn = getSqlDBConnection(resid);
    PreparedStatement stmt = null;

    boolean userexist = false;
    try{
       // Any value other than "sql2000" is queried through sys.server_principals; only "sql2000"
       // uses the older dbo.syslogins view.
       if(!sqlVersion.toString().equals("sql2000")){
        stmt = conn.prepareStatement("select name from sys.server_principals where name=?");
       }
       else{
       stmt = conn.prepareStatement("select name from dbo.syslogins where name=?");
       }

          stmt.setString(1, username);

          rs = stmt.executeQuery();
            while(rs.next()){
              userexist=true;
    }
    }catch(Exception e){
       e.printStackTrace();
    }finally{
      // The three closes sit in separate try blocks, so a failure closing the result set still
      // lets the statement and connection be closed.
      try{
         if(rs!=null){
             rs.close();
        }
       }catch(Exception e){
       e.printStackTrace();
       }
     try{
      if(stmt!=null){
      stmt.close();
     }
     }catch(Exception e){
       e.printStackTrace();
     }
     try{
       if(conn!=null){
        conn.close();
      }
       }catch(Exception e){
       e.printStackTrace();
      }
   }
      return userexist;

    }




    /**
     * Wraps ExecuteQueryAction.getDbConnection for the monitored resource; any exception is
     * printed and null is returned, so callers must check for null before use.
     */
    public static Connection getSqlDBConnection(int resid){
               Connection conn = null;
          try
              {

             conn = ExecuteQueryAction.getDbConnection(resid,null);

       }catch(Exception ex){ex.printStackTrace();  }

            return conn;
    }


    /**
     * Deletes the local row for one login after it has been dropped on the server, then raises
     * action 8012 with a message naming the login and the monitor's display name. The name must be
     * unescaped (single "]") because it is matched against the stored USERNAME. Errors are
     * printed, not thrown, so the caller's loop keeps going.
     */
    private synchronized void removeDBEntry(int resourceid,String resourceName){

        PreparedStatement pst = null;
        String deleteQuery = "";
        try{

            deleteQuery = "DELETE FROM AM_MSSQL_USERSLIST WHERE RESOURCEID=? and USERNAME=?";
            pst = AMConnectionPool.getConnection().prepareStatement(deleteQuery);
            pst.setInt(1,resourceid);
            pst.setString(2,resourceName);
            pst.executeUpdate();

            // Only when both flags are true is the delete also written to file with its parameters
            // and their type names.
            if (DBUtil.getGlobalConfigValueasBoolean("am.mssql.dbusers.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
                EnterpriseUtil.addUpdateQueryToFile(deleteQuery,new String[]{String.valueOf(resourceid),resourceName},new String[]{"long","string"});
            }

            // Encoded after the delete, so the stored name is matched raw while the message shown
            // in HTML carries the escaped form.
            resourceName= AMSecurityUtil.encodeHTML(resourceName);
             String actionMsg = FormatUtil.getString("am.webclient.mssql.users.delete.user.actions.success.message", new String[]{resourceName, DBUtil.getDisplaynameforResourceID(String.valueOf(resourceid))});
             int actionId=8012;
             MSSQLServerUtil.executeAction(resourceid, actionId,actionMsg);    
             AMLog.debug("MsSQLUserManagement["+resourceid+"]::removeDBEntry()::SQL User deletion performed from GUI on the MS SQL monitor "+resourceName+" , Action message"+actionMsg);
            
         }catch(Exception ex){
             ex.printStackTrace();
         }
         finally{
             if (pst != null) {
                 try {
                     pst.close();
                     pst = null;
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
    }
    
    /**
     * Sets STATUS for every listed login in one batch: "0" when actionName is "enable" in any
     * case, "1" for anything else, so "ENABLE" gives "0" and "DISABLE" gives "1". The list holds
     * bracket-escaped names, which are turned back into raw names before binding. An empty list
     * runs an empty batch.
     */
    private synchronized void updateDBEntries(int resourceid,ArrayList<String> paramValues,String actionName){

            String statusVal = "0";
            String updateQuery = "";
            PreparedStatement ps = null;
            if(!actionName.equalsIgnoreCase("enable")) {
                statusVal = "1";
            }
            try{

                updateQuery = "update AM_MSSQL_USERSLIST SET STATUS=? where RESOURCEID=? and USERNAME=?";
                ps = AMConnectionPool.getConnection().prepareStatement(updateQuery);

                 for(String usrName :  paramValues) {
                     // Reverses the escaping done in usermanagementactions, e.g. "a]]b" becomes
                     // "a]b", so the value matches the USERNAME column.
                     usrName = usrName.replaceAll("]]", "]");
                         ps.setString(1,statusVal);
                         ps.setInt(2,resourceid);
                         ps.setString(3,usrName);
                         ps.addBatch();

                // Each batched row is written to the file separately, with values in the same
                // order as the prepared update's parameters.
                if (DBUtil.getGlobalConfigValueasBoolean("am.mssql.dbusers.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                    EnterpriseUtil.addUpdateQueryToFile(updateQuery,new String[]{statusVal,String.valueOf(resourceid),usrName},new String[]{"string","long","string"});
                }
                 }
                 ps.executeBatch();
                 ps.clearBatch();
                 if(ps != null){
                     ps.close();
                 }
          }catch(Exception ex){
              ex.printStackTrace();
          }finally{
            AMConnectionPool.closePreparedStatement(ps);
          }

    }


    /**
     * Entry point dispatched by Struts; it writes the outcome as text to the response and returns
     * null so no forward follows. It reads the selectedusers, useraction, resourceid and
     * sqlVersion request parameters. useraction is matched against enable, disable and delete; any
     * other value changes nothing on the server and prints the success text.
     */
    public ActionForward usermanagementactions(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        
         try{
            // A delegated admin passes only when allowDelAdminToManageSQLUser is on, and an
            // ADMIN-role user only when allowAdminToManageSQLUser is on. A user with neither role
            // never passes. Each redirect returns null, so nothing else is written.
            if(DBUtil.isDelegatedAdmin(request.getRemoteUser()) && (!(DBUtil.getGlobalConfigValueasBoolean("allowDelAdminToManageSQLUser"))))
            {
                response.sendRedirect("/jsp/formpages/AccessRestricted.jsp");
                return null;
            }
            else if(request.isUserInRole("ADMIN") && (!(DBUtil.getGlobalConfigValueasBoolean("allowAdminToManageSQLUser"))))
            {
                response.sendRedirect("/jsp/formpages/AccessRestricted.jsp");
                return null;
            }
            else if(!DBUtil.isDelegatedAdmin(request.getRemoteUser()) && !request.isUserInRole("ADMIN"))
            {
                response.sendRedirect("/jsp/formpages/AccessRestricted.jsp");
                return null;
            }
         }
         catch(Exception e)
         {
          // If a role or config lookup throws, the request is sent to the restricted page instead
          // of going on.
          e.printStackTrace();
          return new ActionForward("/jsp/formpages/AccessRestricted.jsp");
         }

        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();

        PreparedStatement pst = null;
        String users = request.getParameter("selectedusers");
        String action=request.getParameter("useraction");

        // Names arrive joined by "_DEL_", so "sa_DEL_report" yields "sa" and "report".
        String[] userArray=users.split("_DEL_");
            
        ArrayList<String> userlist = new ArrayList<String>();

        String emptyString="";

        // Built from the raw action before it is upper-cased, so "enable" gives "User(s) enabled
        // successfully"; it is replaced below if any error was collected.
        String statusmsg="User(s) "+AMSecurityUtil.encodeHTML(action)+"d successfully";
        // Collects one HTML line per failed login plus any outer error; a non-empty buffer
        // switches the final message to the error form.
        StringBuilder sb=new StringBuilder();

        Connection conn=null;

        Statement stmt = null;
        CallableStatement proc = null;
        PreparedStatement prepStmt = null;
         ActionForward forward = null;
        try{                                                                           
            Integer resourceid=Integer.parseInt(request.getParameter("resourceid"));
            String sqlVersion = request.getParameter("sqlVersion");
            
            for(String userName : userArray) {
                // The existence check uses the raw name because it binds a parameter; escaping
                // comes afterwards, for the statements that splice the name into a bracketed
                // identifier.
                boolean userAvailable = CheckUserExistence(userName, resourceid, sqlVersion);
                // Doubling "]" keeps the name inside [ ] as one identifier, e.g. "a]b" becomes
                // "[a]]b]". From here on the list holds only escaped names.
                userName = userName.replaceAll("]", "]]");
                if(userAvailable){
                 userlist.add(userName);
            }
            else{

            AMLog.debug("MsSQLUserManagement["+resourceid +"]::usermanagementactions()::SQL User not exist ' "+userName + "' , Action : "+action+" , sqlVersion : "+sqlVersion); 
            }
       }
             
             conn = getSqlDBConnection(resourceid);
             
             // With no connection nothing has been changed, so only the connect error is printed;
             // the finally block still runs.
             if(conn == null){                                                              
                 out.println(FormatUtil.getString("am.unabletoconnect.mssql"));                
                 forward = null;                                                                                                                                                                        
                 return forward; 
             }                                                                                                                                                               
                                    
             stmt = conn.createStatement();              
            
             if(action.equalsIgnoreCase("enable") || action.equalsIgnoreCase("disable")){

                try{
                  
                    // ALTER LOGIN takes the keyword ENABLE or DISABLE, so the action is
                    // normalised; the later error message and updateDBEntries see this upper-case
                    // form.
                    if(action.equalsIgnoreCase("enable")){                             
                         action = "ENABLE";                                         
                     }                                                                   
                    else{                                                                        
                         action = "DISABLE";                                                 
                     }   
                    

                            for(int j=0;j<userlist.size();j++){
                             try{

                            // Each login is altered in its own statement, so one failure does not
                            // stop the rest.
                            pst = conn.prepareStatement("ALTER LOGIN ["+ userlist.get(j) +"] "+action);
                            pst.executeUpdate();

                            // Audit id 125 is raised with the escaped name, the action and the
                            // resource id; both branches below make the same call.
                            ClientAuditUtil clientAudit = new ClientAuditUtil();                                                                                                                                                                         
                            String auditMessage = "am.webclient.mssql.users.actions.audit.message";
                            String[] params =  {userlist.get(j),action,String.valueOf(resourceid),""};
                            if(action.equalsIgnoreCase("enable")){
                                clientAudit.auditchanges(request,125,Long.parseLong(String.valueOf(resourceid)),auditMessage,params,System.currentTimeMillis());                           
                            }
                            else{                                                                                     
                               clientAudit.auditchanges(request,125,Long.parseLong(String.valueOf(resourceid)),auditMessage,params,System.currentTimeMillis());                                                        
                            }
                            AMLog.audit("[MsSQLUserManagement["+resourceid+"]::usermanagementactions] "+FormatUtil.getString(auditMessage, params));  
                               
                            }catch(SQLException ex){
                                ex.printStackTrace();
                                sb.append(AMSecurityUtil.encodeHTML(userlist.get(j))).append(". ").append(FormatUtil.getString("Error Message")).append(" : ").append(AMSecurityUtil.encodeHTML(ex.getMessage())).append("</br>");
                                // Removing the failed login keeps updateDBEntries from changing
                                // its local status, so after the loop the list holds only logins
                                // the server accepted. With [a,b,c] and a failing at j=0, b moves
                                // to index 0 and the loop revisits that index.
                                userlist.remove(userlist.get(j));
                                // the next user has moved into slot j
                                j--;
                            }finally{
                               if(pst != null){
                                  try{
                                       pst.close();        
                                    }catch(Exception e){e.printStackTrace(); }
                                }
                            }
                          }
                    
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    // Runs after the loop and outside its try, so the local table is updated for
                    // the logins that succeeded even if the loop was cut short.
                    updateDBEntries(resourceid,userlist,action);

            }else {
                 // Each login is deleted in two steps: first the database user in the connection's
                 // current database, then the server login. A failure in the first step is only
                 // logged, and the second step is still tried.
                 if(action.equalsIgnoreCase("delete")){

                     emptyString="";
                     if(conn != null){
                     for(int k=0;k<userlist.size();k++){
                         try{
                              // For "sql2000" the user is removed by sp_dropuser with the raw
                              // name. Other versions use DROP USER IF EXISTS with the escaped
                              // identifier, so a login with no matching database user raises no
                              // error there.
                              if(sqlVersion.toString().equals("sql2000")){
                                proc = conn.prepareCall("{call sp_dropuser(?) }");
                                proc.setString("@name_in_db",userlist.get(k).replaceAll("]]", "]"));
                                proc.execute();
                                proc.clearParameters();

                              }
                              else
                              {
                               pst = conn.prepareStatement("DROP USER IF EXISTS ["+userlist.get(k)+"]");
                               pst.executeUpdate();
                              }
                               ClientAuditUtil clientAudit = new ClientAuditUtil();
                               String auditMessage = "am.webclient.mssql.users.actions.audit.message";
                               String[] params =  {userlist.get(k),action,String.valueOf(resourceid),""};
                               clientAudit.auditchanges(request,125,Long.parseLong(String.valueOf(resourceid)),auditMessage,params,System.currentTimeMillis());
                               AMLog.audit("[MsSQLUserManagement["+resourceid+"]::usermanagementactions] "+FormatUtil.getString(auditMessage, params));
                              }catch(Exception ex){
                                  ex.printStackTrace();
                                  AMLog.debug("MsSQLUserManagement["+resourceid +"]::usermanagementactions()::Error when deleting a sql user "+ex.getMessage());
                              }finally{
                                  if(pst != null){
                                      try{
                                      pst.close();
                                      pst = null;
                                       }catch(Exception e){ AMLog.debug("MsSQLUserManagement :: Error closing pst: "+e.getMessage()); }
                                   }
                                  if(proc != null){
                                     try{
                                    proc.close();
                                      }catch(Exception e){e.printStackTrace(); }
                                  }
                              }
                         // Declared per login, so the finally below closes only this iteration's
                         // result set.
                         ResultSet rs1 = null;
                         try{
                         if(sqlVersion.toString().equals("sql2000")){
                         // The login type decides which procedure removes the login: Windows
                         // groups and logins go through sp_revokelogin, SQL logins through
                         // sp_droplogin. If no row matches, no procedure runs and the local row is
                         // still removed below.
                         prepStmt = conn.prepareStatement("select CASE WHEN isntname=1 and isntgroup=1 then 'WINDOWS_GROUP' WHEN isntname=1 and isntuser=1 THEN 'WINDOWS_LOGIN' WHEN isntname=0 THEN 'SQL_LOGIN' END as login_type from master..syslogins where name=?");
                         prepStmt.setString(1,userlist.get(k).replaceAll("]]", "]"));
                         rs1 = prepStmt.executeQuery();
                         if(rs1.next()){
                         // Cleared so that proc refers only to a procedure prepared in this step.
                         proc = null;
                         if(rs1.getString("login_type").equals("WINDOWS_GROUP") || rs1.getString("login_type").equals("WINDOWS_LOGIN"))                
                           {                                                                                       
                               proc = conn.prepareCall("{call sp_revokelogin(?) }");                                     
                               proc.setString("@loginame",userlist.get(k).replaceAll("]]", "]"));
                               proc.execute();                                                                         
                               proc.clearParameters();                                                                 
                           }                                                                                           
                           else                                                                                        
                           {                                                                                               
                           proc = conn.prepareCall("{call sp_droplogin(?) }");                                       
                           proc.setString("@loginame",userlist.get(k).replaceAll("]]", "]"));
                           proc.execute();                                                                          
                           proc.clearParameters();                                                                 
                            }
                          }
                         }
                         else{
                         // DROP LOGIN removes the server login itself; if it throws, removeDBEntry
                         // is skipped and the error is reported.
                         pst = conn.prepareStatement("DROP LOGIN ["+userlist.get(k)+"]");
                         pst.executeUpdate();
                         }
                            // Reached only when the login step did not throw, and given the raw
                            // name so it matches the stored USERNAME.
                            removeDBEntry(resourceid,userlist.get(k).replaceAll("]]", "]"));

                          }catch(Exception ex){
                              ex.printStackTrace();
                              // Only login-step failures are shown to the user; user-drop failures
                              // above go only to the debug log.
                              sb.append(AMSecurityUtil.encodeHTML(userlist.get(k))).append(". ").append(FormatUtil.getString("Error Message")).append(" : ").append(AMSecurityUtil.encodeHTML(ex.getMessage())).append("</br>");
                          }finally{

                              if(rs1!=null){
                              try{
                              rs1.close();
                              }catch(Exception e){e.printStackTrace();}
                              }
                            if(proc != null){
                                     try{
                                    proc.close();
                                      }catch(Exception e){e.printStackTrace(); }
                                  }

                             if(pst != null){
                              try{
                              pst.close();
                            }catch(Exception e){e.printStackTrace();}
                              }
                              if(prepStmt != null){
                              try{
                              prepStmt.close();
                               }catch(Exception e){e.printStackTrace();}
                               }
                              }

                           }
                       }
                 }
            }
        }catch(Exception e){e.printStackTrace(); sb.append(AMSecurityUtil.encodeHTML(String.valueOf(e.getMessage()))).append("</br>");}
                 finally{
                    // Closes the monitored-server connection opened above; this also runs on the
                    // early return taken when conn is null.
                    try{
                       if(stmt!=null){
                      stmt.close();
                     }
                     if(conn!=null){
                     conn.close();
                       }
                 }catch(Exception e){AMLog.debug("MsSQLUserManagement :: usermanagementactions() :: Error closing resources: "+e.getMessage());}
            }
        
        // When any failure was collected, the message lists each one; for enable or disable, the
        // action shown is now the upper-case keyword.
        if(sb.length()!=0){
             statusmsg=FormatUtil.getString("am.webclient.mssql.userdetails.action.errormsg", new String[]{AMSecurityUtil.encodeHTML(action)}) +" :<br/>"+sb.toString();
            }
        // The message is the whole response body, and returning null tells Struts the response is
        // already complete.
        out.println(statusmsg);
        ActionForward actionforward = null;
        return actionforward;
    }
}
