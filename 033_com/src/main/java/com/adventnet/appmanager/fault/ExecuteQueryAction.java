/*
 * Runs start, stop and restart actions on jobs in monitored database servers and mails the
 * outcome; it also renders query results as HTML table rows. triggerSqlJobAction reads an action
 * profile, resolves the monitors it applies to, passes them with the selected job names to
 * executeSqlJobAction, then builds an HTML report and mails it. executeSqlJobAction opens one
 * connection per monitor through getDbConnection and runs executeJobCmnd for each job over that
 * connection. getDbConnection reads the monitor's type and stored settings to build a JDBC URL and
 * credentials. createTable works on its own, turning a header list and row lists into escaped HTML
 * rows.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.appmanager.util.SqlJobActionUtil;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Has only static members and keeps no per-call state, so every method can be called directly on
 * the class.
 */
public class ExecuteQueryAction {

	private static AMConnectionPool pool = AMConnectionPool.getInstance();
	private static AMActionExecuter ame = new AMActionExecuter();
    /**
     * Result codes of triggerSqlJobAction. FAILED is set when the mail status reports
     * success=false or an exception escapes. HOST_NOT_MONITORED is set when no resource resolves,
     * and RESPONSE_NULL when the job run returns no results. SUCCESS is kept otherwise.
     */
    public static final int JOBACTION_FAILED = 0;
    public static final int JOBACTION_SUCCESS = 1;
    public static final int JOBACTION_HOST_NOT_MONITORED = 2;
    public static final int JOBACTION_RESPONSE_NULL = 3;
    
	/**
	 * Builds a header row from columnheader, then one row per entry of resulttable. Each entry is
	 * itself a list of cell values. Cell values are appended through their toString, with HTML
	 * special characters escaped.
	 */
	public static String createTable(ArrayList columnheader, ArrayList resulttable , String query) {

		StringBuffer str = new StringBuffer();
		String sclass = null;
		str.append("<tr class='bodytextbold'>");
		for(int i=0;i < columnheader.size();i++){
			str.append("<td height='28' class='columnheading' width='5%'>").append(escapeHtml(columnheader.get(i))).append("</td>");
		}
		str.append("</tr>");
		// Row classes alternate by index. Rows 0, 2, 4 get whitegrayborder and rows 1, 3 get
		// yellowgrayborder, so the first data row is always white.
		for( int i =0;i<resulttable.size();i++){
			// Each element of resulttable must be an ArrayList, or the cast throws
			// ClassCastException.
			ArrayList data = (ArrayList)resulttable.get(i);
			sclass = "yellowgrayborder";
			if(i%2 == 0){
				sclass = "whitegrayborder";
			}
			str.append("<tr class='").append(sclass).append("'>");
			for(int k=0;k<data.size();k++){
				str.append("<td class='whitegrayborder'>").append(escapeHtml(data.get(k))).append("</td>");
			}
			str.append("</tr>");
		}
		return str.toString();
	}

	/**
	 * Replaces the five characters that carry meaning in HTML text and attributes with entities.
	 * String.valueOf turns a null cell into the text "null" rather than failing. Example: a<b &
	 * 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		// Sized to the input length. The buffer grows when entities make the output longer.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

        /**
         * Looks up the monitor's RESOURCENAME and TYPE, loads the collected configuration for that
         * type, and fills in the driver, URL, user and password. These go as Properties to
         * DBSocketConnection.connect. Returns the open connection, or null when any step throws.
         * The query argument appears only in the error log.
         */
        public static Connection getDbConnection(int resourceid, String query) {
            OracleCollectData oracle = null;
            String driverName = null;
            String url = null;
            String userName = null;
            String password =null;
            String dbName=null;
            String hostname=null;
            ResourceConfig obj=null;
            Connection con=null;
            ResultSet modetails = null;
            DBSocketConnection dbCon= new DBSocketConnection();
            ArrayList<String> queryList=new ArrayList<String>();
            Properties dbConProp = null;
            String encryption =null;
            String kerberos=null;
            String driverForDBConnection=null;
            // The key that carries the instance name in MSSQL URLs. It stays "instance" for the
            // default driver and becomes "instanceName" when the driver type is
            // microsoftjdbcdriver.
            String instanceParamName="instance";
            int port;
            String userWithDomainName=null;
            try {
                String name=null;
                String type = null;
                // When no row matches, name and type stay null, no type branch runs, and
                // driverName and url stay null. Properties rejects a null value, so the inner
                // catch then returns null.
                modetails = AMConnectionPool.getInstance().executeQueryStmt("select * from AM_ManagedObject where RESOURCEID=" + resourceid + "");
                if(modetails.next()){
                    name = modetails.getString("RESOURCENAME");
                    type = modetails.getString("TYPE");
                }
                ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
                // The MSSQL branch picks the driver and URL prefix from the configured driver
                // type. It then builds the URL in one of two shapes: named-instance or host:port.
                // In both shapes the URL targets the master database.
                if(type!= null && type.equals("MSSQL-DB-server")){
                    obj = (ResourceConfig)api.getCollectData(name, "MSSQL");
                    hostname = obj.getHostName();
                    port = obj.getApplnDiscPort();
                    userWithDomainName=obj.getUserName();
                    userName = obj.getUserName();
                        password = obj.getPassword();
                        dbName = obj.getDatabaseName();
                    kerberos=AMResourceConfigUtil.getKerberosAuthValue(resourceid);
                    driverName = "net.sourceforge.jtds.jdbc.Driver";
                    String urlSuffix = "jdbc:jtds:";
                    driverForDBConnection = AMResourceConfigUtil.getDriverType(obj.getresourceID());
                    if ("microsoftjdbcdriver".equalsIgnoreCase(driverForDBConnection)) {
                        driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                        urlSuffix = "jdbc:";
                        instanceParamName="instanceName";
                    }
                    if (dbName != null && !dbName.equals("") && !dbName.equalsIgnoreCase("null") && !dbName.equalsIgnoreCase("master")) {
                        // A user of the form DOMAIN\login is split at the first backslash.
                        // Example: CORP\sa gives userName sa and domain CORP. The domain parameter
                        // is added only when kerberos is not "true".
                        if(userWithDomainName.indexOf("\\")!=-1){
                                int beginIndex = userWithDomainName.indexOf("\\");
                            userName=userWithDomainName.substring(beginIndex+1,userWithDomainName.length());
                            String domainName=userWithDomainName.substring(0,beginIndex);
                            if("true".equalsIgnoreCase(kerberos)){
                                url = urlSuffix + "sqlserver://" + hostname + "/" + "master" + ";"+instanceParamName+"=" + dbName ;
                            }
                            else {
                                url = urlSuffix + "sqlserver://" + hostname + "/" + "master" + ";"+instanceParamName+"=" + dbName + ";domain=" + domainName;
                            }
                        }
                        else {
                            userName=userWithDomainName;
                            url = urlSuffix+"sqlserver://" + hostname + "/" + "master" + ";"+instanceParamName+"=" + dbName;
                        }
                    }
                    else{
                        if(userWithDomainName.indexOf("\\")!=-1){
                                int beginIndex = userWithDomainName.indexOf("\\");
                            userName=userWithDomainName.substring(beginIndex+1,userWithDomainName.length());
                            String domainName=userWithDomainName.substring(0,beginIndex);
                            if("true".equalsIgnoreCase(kerberos)){
                                url = urlSuffix + "sqlserver://" + hostname  + ":" + port +"/" + "master";
                            }
                            else {
                                url = urlSuffix + "sqlserver://" + hostname  + ":" + port +"/" + "master" + ";domain=" + domainName;
                            }
                        }
                        else {
                            userName=userWithDomainName;
                            url = urlSuffix + "sqlserver://" + hostname  + ":" + port +"/" + "master";
                        }
                    }
                    if ("microsoftjdbcdriver".equalsIgnoreCase(driverForDBConnection)) {
                        url = url.replace("/" + 	"master", ";databaseName=master");
                    }
                	// Encryption and kerberos are read only in the MSSQL branch. Other types leave
                	// both null, so no ssl or kerberos property is set for them.
                	encryption = AMResourceConfigUtil.getSSLEncryptionValue(resourceid);
                    } else if(type!= null && type.equals("MYSQL-DB-server")){
                    obj = (ResourceConfig)api.getCollectData(name, "MYSQL");
                    hostname = obj.getHostName();
                    port = obj.getApplnDiscPort();
                    dbName = obj.getDatabaseName();
                    userName = obj.getUserName();
                        password = obj.getPassword();
                    driverName = "org.mariadb.jdbc.Driver";
                    url = "jdbc:mariadb://"+hostname+":"+port+"/"+dbName;
                    }else if(type!= null && type.equals("ORACLE-DB-server")){
                        // For Oracle the driver class comes from the collected data. The URL uses
                        // the host:port:instance form built from the instance name.
                        oracle = (OracleCollectData)api.getCollectData(name, "ORACLE");
                        hostname = oracle.getTargetAddress();
                        port = oracle.getApplnDiscPort();
                        driverName = oracle.getDriverName();
                        dbName = oracle.getInstanceName();
                        url = "jdbc:oracle:thin:@"+hostname+":"+port+":"+dbName;
                        userName = oracle.getUserName();
                        password = oracle.getPassword();
                    }else if(type!= null && type.equals("DB2-server")){
                        obj = (ResourceConfig)api.getCollectData(name, "DB2");
                        hostname = obj.getHostName();
                        port = obj.getApplnDiscPort();
                        driverName = "com.ibm.db2.jcc.DB2Driver";
                        dbName = obj.getDatabaseName();
                        url = "jdbc:db2://"+hostname+":"+port+"/"+dbName;
                        userName = obj.getUserName();
                            password = obj.getPassword();
                
                }else if(type!=null&&type.equals("PostgreSQL")){
        	    	// Settings come from postGresDetails. When it finds no row, "port" is absent
        	    	// and Integer.parseInt(null) throws NumberFormatException, which the outer
        	    	// catch turns into a null return.
        	    	Properties prop=postGresDetails(resourceid);
        	    	hostname=prop.getProperty("host");
        	    	port=(Integer.parseInt(prop.getProperty("port")));
        	    	userName=prop.getProperty("username");
        	    	password=prop.getProperty("password");
                    dbName=prop.getProperty("db");
                    driverName = "org.postgresql.Driver";
        	    	url="jdbc:postgresql://"+hostname+":"+port+"/"+dbName;
                }else if(type!= null && type.equals("SYBASE-DB-server")){
                    obj = (ResourceConfig)api.getCollectData(name, "Sybase");
                    hostname = obj.getHostName();
                    port = obj.getApplnDiscPort();
                    driverName = "net.sourceforge.jtds.jdbc.Driver";
                    dbName = obj.getDatabaseName();                
                    url = "jdbc:jtds:sybase://"+hostname+":"+port+"/"+dbName;
                    userName = obj.getUserName();
                    password = obj.getPassword();
                }
                try {
                	dbConProp = new Properties();
                	dbConProp.setProperty("driverName", driverName);
                	dbConProp.setProperty("url", url);
                    dbConProp.setProperty("userName", userName);
                    dbConProp.setProperty("servername", hostname);
                    // A stored password equal to "NULL" in any case is sent as an empty string.
                    if (password != null && password.equalsIgnoreCase("NULL")) {
                        dbConProp.put("passWord", "");
                    } else {
                        dbConProp.put("passWord", password);
                    }
                    // ssl=request is added only when the encryption setting is "true", ignoring
                    // case.
                    if ("true".equalsIgnoreCase(encryption)) {
                        dbConProp.setProperty("ssl", "request");
                    }
                    if (kerberos != null) {
                        dbConProp.setProperty("kerberos", kerberos);
                    }
                    con=dbCon.connect(dbConProp);
                }catch (Exception e) {
                    e.printStackTrace();
                    return con;
                }
               

            }catch(Exception ea){
                // The log line records the resource id and the caller's query text to tie the
                // failure to its request.
                AMLog.debug("[ExecuteQueryAction getDbConnection] Error while getting db connection , resourceid : "+resourceid+", query : "+query+" => Error : "+ea.getMessage());
                ea.printStackTrace();
                return con;
            }finally{
            	try{
            		modetails.close();
            	}
            	catch(Exception e){
            		e.printStackTrace();
            	}
            }
            return con;
        }
       

       /**
        * Finds the PostgreSQL TYPEID in AM_MONITOR_TYPES. It then reads host, port, user, database
        * and the decoded password from the per-type table AM_ARGS_<TYPEID> for resID; for example,
        * TYPEID 7 selects AM_ARGS_7. Column names go through escapeDBColumn, and the password is
        * decoded in SQL under the alias pw. Returns empty Properties when no row matches or a
        * SQLException occurs.
        */
       private static Properties postGresDetails(int resID) {
			Properties prop = new Properties();
			ResultSet rs = null;
			int typeID = 0;
			AMConnectionPool pool = AMConnectionPool.getInstance();
			try {
				rs = pool.executeQueryStmt("select TYPEID from AM_MONITOR_TYPES where TYPENAME='PostgreSQL'");
				if (rs.next()) {
					typeID = rs.getInt("TYPEID");
				}
				// The first result set is closed before rs is reused for the second query.
				pool.closeStatement(rs);
				rs = pool.executeQueryStmt("select "+DBQueryUtil.escapeDBColumn("HostName")+","+DBQueryUtil.escapeDBColumn("Port")+"," +
						""+DBQueryUtil.escapeDBColumn("UserName")+","+DBQueryUtil.escapeDBColumn("DBname")+","+DBQueryUtil.decode(DBQueryUtil.escapeDBColumn("Password"))+" AS pw from AM_ARGS_" + typeID + " where " +
						"RESOURCEID=" + resID);
				if (rs.next()) {
					prop.setProperty("host", rs.getString("HostName"));
					prop.setProperty("port", rs.getString("Port"));
					prop.setProperty("username", rs.getString("UserName"));
					prop.setProperty("password", rs.getString("pw"));
					prop.setProperty("db", rs.getString("DBname"));
				}
			} catch (SQLException e) {
				e.printStackTrace();

			}
			finally{
				pool.closeStatement(rs);
			}
			return prop;
		}

        /**
         * Runs the job action actionId and mails the outcome. It returns one of the JOBACTION_*
         * codes. An unexpected exception is printed, and JOBACTION_FAILED is returned.
         */
        public static int triggerSqlJobAction(int actionId, Hashtable additionalInfo) {
            int result=JOBACTION_SUCCESS;
            try{
                String actionName = "";
                // These defaults apply when the profile query finds no row or fails: apply-to "1"
                // and action 401 (Start).
                String applyto = "1";
                String action = String.valueOf(401); // 401 => Start
                String performAction = "Start";
                String subject = null;
                String htmlMessage = "";

                StringBuffer queryBuff = new StringBuffer();
                List<String> selectedJobs = null;
                Map<String,String[]> selectedResources = null;

                Map<String,Map<String,String>> actionResults = null;
                // True when the caller passes non-empty context. It decides both how resources are
                // resolved and which mail call is made.
                boolean frmActionExec = additionalInfo!=null && additionalInfo.size()>0 ;
                // Joins the action profile with its job-action row on ID. PROF.TYPE gives the
                // action code and JRE.TYPE gives the apply-to value.
                queryBuff.append("select PROF.NAME,PROF.TYPE as ACTION,JRE.TYPE from AM_ACTIONPROFILE PROF,AM_JREACTIONS JRE where PROF.ID=");
                queryBuff.append("JRE.ID");
                queryBuff.append(" and ");
                queryBuff.append("PROF.ID=");
                queryBuff.append(actionId);

                ResultSet rs = null;
                try{
                    rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                    if(rs.next()){
                        actionName = rs.getString("NAME");
                        action = rs.getString("ACTION");
                        applyto = rs.getString("TYPE");
                    }
                }catch(Exception ex){
                    // A failed profile lookup is only printed, and processing continues with the
                    // defaults.
                    ex.printStackTrace();
                }finally{
                  AMConnectionPool.closeStatement(rs);
                }

                // Any code other than 402 or 403 keeps performAction as Start.
                if(action.equals(String.valueOf(402)))  // Action = 402 =>Stop
                {
                    performAction = "Stop";
                }else if(action.equals(String.valueOf(403))){ // Action = 403 =>Restart
                    performAction = "Restart";
                }
                selectedJobs = SqlJobActionUtil.getSelectedJobList(actionId);
                AMLog.debug("Sql job Action: Action Id: "+actionId+" selected sql jobs for an action: "+selectedJobs);
                // With caller context and apply-to "1", the single resource comes from the resId
                // and MONITORTYPE entries of replacevalues. Otherwise the resources configured for
                // the action are used. Missing replacevalues leave selectedResources null, which
                // gives HOST_NOT_MONITORED.
                if(frmActionExec && applyto.equals("1")){
                    HashMap details = (HashMap) additionalInfo.get("replacevalues");
                    if(details !=null && details.size()>0){
                        String resourceId = (String)details.get("resId");
                        String resourceType = (String)details.get("MONITORTYPE");
                        selectedResources = SqlJobActionUtil.getServerDetails(resourceId,resourceType);
                    }
                }else {
                    selectedResources = SqlJobActionUtil.getSelectedResources(actionId, applyto);
                }
                AMLog.debug("sql job Action: Action Id: "+actionId+" selected sql monitors for an action: "+selectedResources);
                if(selectedResources == null || selectedResources.isEmpty()){
                    result = JOBACTION_HOST_NOT_MONITORED; // no resource selected for the action
                }
                if(result!=JOBACTION_HOST_NOT_MONITORED){
                   // executeSqlJobAction also returns null when no jobs are selected, so an empty
                   // job list gives RESPONSE_NULL as well.
                   actionResults =  executeSqlJobAction(actionId,performAction,selectedResources,selectedJobs);
                   if(actionResults== null || actionResults.size()==0){
                       result = JOBACTION_RESPONSE_NULL; // no job action results were returned
                   }
                }

                // The report is built whatever the result. When no resources resolved,
                // actionResults is still null here.
                htmlMessage = SqlJobActionUtil.buildHtml(actionName,action,frmActionExec,actionResults,selectedResources);
                HashMap<String,String> status = null;
                if(frmActionExec){
                    String message = (String)additionalInfo.get("htmlMess");
                    // In the context path, the report is spliced into the caller's htmlMess
                    // template at ~SQLJOB_ACTION_RESULTS~ and ~MAIN_HEADING~ is cleared. The
                    // finished message is written back into additionalInfo, so the caller's table
                    // changes.
                    htmlMessage = FormatUtil.findReplace(message,"~SQLJOB_ACTION_RESULTS~",htmlMessage);
                    htmlMessage = FormatUtil.findReplace(htmlMessage,"~MAIN_HEADING~","");
                    additionalInfo.put("htmlMess", htmlMessage);
                    status = MailToSendUtil.sendEMail(additionalInfo);
                }else{
                    status = MailToSendUtil.sendEMail(actionId,htmlMessage);
                }
                // Only an explicit "false" marks failure. A null status or a missing key keeps the
                // earlier result, so HOST_NOT_MONITORED or RESPONSE_NULL survives a successful
                // mail.
                if(status!=null)
                {
                    String success = (String)status.get("success");
                    if(success!=null&&success.equals("false")){
                        result = JOBACTION_FAILED; // sending the email failed
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
                result = JOBACTION_FAILED;
            }
            return result;
        }

        /**
         * Returns a map from each resource id, in the iteration order of selectedResources, to a
         * map from job name to its HTML status. Both levels use LinkedHashMap to keep insertion
         * order. Returns null when either input is null or empty. A failure on one resource is
         * printed and the loop moves on, so that resource may have no entry or only part of its
         * jobs.
         */
        public static Map<String,Map<String,String>> executeSqlJobAction(int actionId,String performAction,Map<String,String[]> selectedResources,List<String> selectedJobs)
        {
            Map<String,Map<String,String>> jobActionStatus = null;
            String query = null;
            try{
                if(selectedResources==null || selectedResources.size()==0)return null;
                if(selectedJobs==null || selectedJobs.size()==0)return null;

                jobActionStatus = new LinkedHashMap<String,Map<String,String>>();
                Iterator<String> itr_resource = selectedResources.keySet().iterator();
                while(itr_resource.hasNext())
                {
                    String resId = null;
                    String resourceName = null;
                    Connection con = null;
                    try{
                        resId = itr_resource.next();
                        String[] arr = (String[]) selectedResources.get(resId);
                        resourceName = arr[0];

                        // One connection per resource serves all of its jobs and is closed in the
                        // finally block. When null is returned, the first executeJobCmnd call
                        // throws NullPointerException, which is not a SQLException, so this
                        // resource gets no entry.
                        con = getDbConnection(Integer.parseInt(resId),null);
                        Iterator<String> itr_jobs = selectedJobs.iterator();
                        while(itr_jobs.hasNext())
                        {
                            String jobName = (String)itr_jobs.next();
                            Hashtable<String,String> result = new Hashtable<String,String>();
                            result = executeJobCmnd(jobName,performAction, con);
                            // The inner map is created on the first job of a resource, so
                            // resources whose jobs all throw are left out.
                            Map<String,String> inner = jobActionStatus.get(resId);
                            if(inner ==null){
                                inner = new LinkedHashMap<String,String>();
                                jobActionStatus.put(resId,inner);
                            }
                            // The stored value is the HTML message that executeJobCmnd keyed by
                            // the job name.
                            inner.put(jobName,(String)result.get(jobName));
                        }
                    }catch(Exception ex2){
                         ex2.printStackTrace();
                    }finally{
                        try{
                            con.close();
                        }catch(Exception ex1){
                            ex1.printStackTrace();
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return jobActionStatus;
        }

        /**
         * Checks that the job exists in msdb.dbo.sysjobs. For Stop or Restart it stops the job
         * only if sysjobactivity shows a requested run with no stop date. For Start or Restart it
         * starts the job only when no such run is found. Returns a one-entry table mapping jobname
         * to the HTML built up; Restart appends both the stop and start parts. A SQLException
         * gives an error part instead.
         */
        private  static Hashtable<String,String>  executeJobCmnd(String jobname,  String performAction, Connection con)
        {
           StringBuffer queryBuff = new StringBuffer();
           Hashtable<String,String> result = new Hashtable<String,String>();
           StringBuffer message = new StringBuffer();
           Statement stmt = null;
           PreparedStatement preparedStatement = null;
           ResultSet rs =null;
           boolean jobPresent = false;
           try
           {
              // The plain Statement runs the stored procedure calls so their warnings can be read
              // afterward. Lookups use prepared statements with the job name bound as a parameter.
              stmt= con.createStatement();
              preparedStatement = con.prepareStatement("select 1 from msdb.dbo.sysjobs where name=?");
              preparedStatement.setString(1, jobname);
              rs = preparedStatement.executeQuery();

              if(rs.next()){
                    jobPresent = true;
              }
              
              // Both are closed before the Stop and Start blocks reassign them.
              rs.close();
              preparedStatement.close();

              // if job present
              if(jobPresent)
              {
                  if(performAction.equals("Stop") || performAction.equals("Restart"))
                  {
                        boolean jobRunningStatus = false;
                        // A job counts as running when an activity row has run_requested_date set
                        // and stop_execution_date null.
                        preparedStatement = con.prepareStatement("SELECT 1 FROM msdb.dbo.sysjobs J JOIN msdb.dbo.sysjobactivity A ON A.job_id=J.job_id WHERE J.name=? AND A.run_requested_date IS NOT NULL AND A.stop_execution_date IS NULL");
                        preparedStatement.setString(1, jobname);
                        rs = preparedStatement.executeQuery();
                        if(!rs.next()) {
                            message.append("<ul style=\"list-style-type:none;\"><li><b>").append(FormatUtil.getString("am.sqljob.action.stop")).append(":").append("</b>").append("</li><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message")).append("=></b>").append(FormatUtil.getString("am.sqljob.action.stopjob.warning")).append("</li></ul>").toString();
                            jobRunningStatus =  false;
                            AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" already stopped");
                        } else {
                            jobRunningStatus =  true;
                        }

                        if(jobRunningStatus)
                        {
                            // The job name is embedded in an N'...' literal with single quotes
                            // doubled. Example: O'Neil becomes N'O''Neil'.
                            queryBuff.append("msdb.dbo.sp_stop_job @job_name =N'");queryBuff.append(jobname.replace("'", "''"));queryBuff.append("'");
                            stmt.executeUpdate(queryBuff.toString());
                            // The procedure's reply text is read from the statement's warnings and
                            // placed into the HTML message.
                            SQLWarning warning= stmt.getWarnings();
                            message.append("<ul style=\"list-style-type:none;\"><li><b>").append(FormatUtil.getString("am.sqljob.action.stop")).append(":").append("</b>").append("</li><li>").append(warning.getMessage()).append("</li></ul>");
                            AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" stopped successfully");
                        }
                  }

                  if(performAction.equals("Start") || performAction.equals("Restart"))
                  {
                        boolean jobRunningStatus = false;
                        // For plain Start these are the objects already closed after the existence
                        // check; closing a closed JDBC object has no effect.
                        rs.close();
                        preparedStatement.close();
                        // For Restart this re-reads activity after sp_stop_job. A job still
                        // showing no stop date is reported as already running and is not started.
                        preparedStatement = con.prepareStatement("SELECT 1 FROM msdb.dbo.sysjobs J JOIN msdb.dbo.sysjobactivity A ON A.job_id=J.job_id WHERE J.name=? AND A.run_requested_date IS NOT NULL AND A.stop_execution_date IS NULL");
                        preparedStatement.setString(1, jobname);
                        rs = preparedStatement.executeQuery();
                        if(!rs.next()) {
                            jobRunningStatus = false;
                        } else {
                            message.append("<ul style=\"list-style-type:none;\"><li><b>").append(FormatUtil.getString("am.sqljob.action.start")).append(":").append("</b>").append("</li><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message")).append("=></b>").append(FormatUtil.getString("am.sqljob.action.startjob.warning")).append("</li></ul>").toString();
                            jobRunningStatus =true;
                            AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" already running");
                        }

                        if(!jobRunningStatus)
                        {
                            // Clears the buffer, because Restart may already hold the stop command
                            // in it.
                            queryBuff.setLength(0);
                            queryBuff.append("msdb.dbo.sp_start_job @job_name =N'");queryBuff.append(jobname.replace("'", "''"));queryBuff.append("'");
                            stmt.executeUpdate(queryBuff.toString());
                            SQLWarning warning= stmt.getWarnings();
                            message.append("<ul style=\"list-style-type:none;\"><li><b>").append(FormatUtil.getString("am.sqljob.action.start")).append(":").append("</b>").append("</li><li>").append(warning.getMessage()).append("</li></ul>");
                            AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job "+jobname+" started successfully");
                        }
                   }
              }else{ // if job not present in the server
                 // An unknown job gives a warning with the job name placed into the localized
                 // message. No procedure is called.
                 message.append("<ul style=\"list-style-type:none;\"><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message")).append("=></b>").append(FormatUtil.getString("am.sqljob.action.nojob.present.warning",new String[]{jobname})).append("</li></ul>").toString();
                 AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Invalid Job => "+FormatUtil.getString("am.sqljob.action.nojob.present.warning",new String[]{jobname}));
              }
              result.put(jobname,message.toString());
           }
           catch(SQLException e)
           {
              e.printStackTrace();
              // The error part uses the start label only for Start; Stop and Restart both use the
              // stop label. The driver's message text is shown after the warning label.
              message.append("<ul style=\"list-style-type:none;\"><li><b>").append(FormatUtil.getString(performAction.equals("Start") ? "am.sqljob.action.start" : "am.sqljob.action.stop")).append(":").append("</b>").append("</li><li><b>").append(FormatUtil.getString("am.webclient.mssql.warning.message")).append("=></b>").append(e.getMessage()).append("</li><li><br></li></ul>").toString();
              AMLog.logActionInfo("SQLJOBACTION : Action Type="+performAction+", Job execution failed due to the error => "+e.getMessage());
              result.put(jobname,message.toString());
           }finally{
              // Closes whatever is still open on either path. Each close has its own catch, so one
              // failure does not skip the others.
              if(rs!=null){
                  try{
                      rs.close();
                  }catch(Exception e){e.printStackTrace();}
              }
              if(preparedStatement!=null){
                  try{
                      preparedStatement.close();
                  }catch(Exception ex1){ex1.printStackTrace();}
              }
              if(stmt!=null){
                  try{
                     stmt.close();
                  }catch(Exception ex1){ex1.printStackTrace();}
              }
           }
          return result;
       }
}
