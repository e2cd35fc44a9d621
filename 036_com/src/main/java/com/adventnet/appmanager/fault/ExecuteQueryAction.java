/*
 * Runs a stored SQL statement against the database monitor behind an alert and mails its outcome
 * as HTML, and starts, stops or restarts SQL Server Agent jobs on chosen monitors and mails a
 * status report. executeQuery finds the resource (moving to its parent when the resource is not
 * itself a database server), reads the action's statement, opens a JDBC connection through
 * getDbConnection and renders rows with createTable and escapeHtml. triggerSqlJobAction resolves
 * the action and its monitors, then executeSqlJobAction opens one connection per monitor and runs
 * executeJobCmnd or executeJobRestartCmnd for each job. The static pool and executer are shared by
 * every call.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.appmanager.util.SqlJobActionUtil;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ExecuteQueryAction {

	/**
	 * Shared pool for the monitoring product's own tables, such as AM_ManagedObject and
	 * AM_QUERYACTIONS; monitored databases are reached through getDbConnection instead.
	 */
	private static AMConnectionPool pool = AMConnectionPool.getInstance();
	/**
	 * Used only to send the result mail at the end of executeQuery.
	 */
	private static AMActionExecuter ame = new AMActionExecuter();

	/**
	 * The returned table is the one from sendEMail with "result" set to "success". If no
	 * AM_QUERYACTIONS row exists, it is an empty table that still gets "success". An exception
	 * before the success line leaves the key out. Errors from the action's own SQL are caught
	 * inside and reported in the mail, so they do not stop the mail. The htmlmessage template must
	 * hold "~mytable~" for the results to appear.
	 */
	public static Hashtable executeQuery(int actionID, String message, String htmlmessage, Hashtable result, int res_ID, long alertModTime) throws SQLException, Exception {
		String str = null;
		StringBuilder htmltable = new StringBuilder();
		StringBuilder outputpage = new StringBuilder();
		String info = "";
		String database = "";
		Hashtable h = new Hashtable();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String resourcename = "";
		ArrayList columnheader = new ArrayList();
		ArrayList resulttable = new ArrayList();

		try {
			String subject = FormatUtil.getString("am.fault.executequery.mail.subject");
			// resID may be swapped for the parent server's ID below; that ID is then used both to
			// connect and to build the result link.
			int resID = res_ID;
			String query = "select * from AM_ManagedObject where RESOURCEID="+resID;
			rs = pool.executeQueryStmt(query);
			if(rs.next()) {
				String restype = rs.getString("TYPE");
				resourcename = rs.getString("RESOURCENAME");
				// Any type outside the six server types, including "DataBase", is mapped to its
				// parent server, because only server types have connection settings in
				// getDbConnection. A null TYPE skips both this mapping and the database lookup.
				if(restype != null && !restype.equals("MYSQL-DB-server") && !restype.equals("MSSQL-DB-server") && !restype.equals("ORACLE-DB-server") && !restype.equals("PostgreSQL")
										&& !restype.equals("SYBASE-DB-server") && !restype.equals("DB2-server")) {
					// Only the first parent row is used; with no parent row, resID and
					// resourcename keep the original values.
					query = "select   PC.PARENTID,MO.RESOURCENAME,MO.TYPE  from AM_PARENTCHILDMAPPER PC,AM_MANAGEDOBJECT MO where CHILDID= "+resID+" and PC.PARENTID = MO.RESOURCEID ";
					ResultSet res2 = pool.executeQueryStmt(query);
					try {
						if(res2.next()) {
							resID = res2.getInt("PARENTID");
							resourcename = res2.getString("RESOURCENAME");
						}
					}
					catch(Exception ea) {
					ea.printStackTrace();
					}
					finally {
					try{
						res2.close();
						}
						catch(Exception e) {
						e.printStackTrace();
						}
					}
				}
				// rs still points at the original resource row, so DISPLAYNAME is the child
				// database's name, used below to switch databases on the parent server's
				// connection.
				if("DataBase".equals(restype)){
					database = rs.getString("DISPLAYNAME");
				}
			}
			query = "select EMAIL_ACTION_ID ,QUERY from AM_QUERYACTIONS where ID="+actionID;
			// Taken once, so every branch's result link carries the same collection time.
			long collectionTime = System.currentTimeMillis();
			// Closed before rs is reused for the action lookup.
			AMConnectionPool.closeStatement(rs);
			rs = pool.executeQueryStmt(query);

			if(rs.next()) {
			   String actionquery = rs.getString("QUERY");
			   int emailid = rs.getInt("EMAIL_ACTION_ID");
			   // con is null when the type is not a supported server or the connect fails. stmt
			   // then stays null, and the check below turns that into an SQLException whose
			   // message goes into the mail.
			   con = getDbConnection(resID,actionquery);
			   if(con!=null) {
					try {
						stmt = con.createStatement();
					}
					catch(Exception e) {
					e.printStackTrace();
				  }
				}
			   // database is non-empty only for "DataBase" children, so "use <name>" runs only
			   // when the alert came from a single database under a server.
			   if(stmt != null && database != null && !(database.equals("")))
				{
					stmt.executeUpdate("use "+database);
				}
				// These header rows leave the table open; each outcome branch below appends the
				// link row and the closing tags.
				htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executequery.plaintext.seventhline")).append("<b></font></td></tr>");
				htmltable.append("<tr><td>"+FormatUtil.getString("am.fault.executequery.plaintext.query")).append(": ").append(escapeHtml(actionquery)).append("</td></tr>");
				htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executequery.plaintext.eigthline")).append("<b></font></td></tr>");

				try {
					// Closes the action-row result set before rs is reassigned to the action
					// query's results.
					AMConnectionPool.closeStatement(rs);
					if(stmt == null){
						throw new SQLException("No database connection is available"); //No I18N
					}
					// Dispatch is by case-insensitive prefix only. " select 1", with a leading
					// space, falls through to the generic branch, where execute returns rows and
					// the catch path renders them.
					if(actionquery.toUpperCase().startsWith("SELECT"))
					{
						rs = stmt.executeQuery(actionquery);
						ResultSetMetaData rsmd = rs.getMetaData();
						int numberOfColumns = rsmd.getColumnCount();
						// Column headers are added only when at least one row exists; an empty
						// result shows the localized empty-result message instead of a header-only
						// table.
						if(rs.next())
						{
							for (int j = 1; j <= numberOfColumns; j++) {
								String names = rsmd.getColumnName(j);
								columnheader.add(names);
							}
							do
							{
								ArrayList rows = new ArrayList();
								for (int i = 1; i <= numberOfColumns; i++) {
									String name = rsmd.getColumnName(i);
									String value = rs.getString(i);
									if(value != null){
										rows.add(value);
									}
									else{
										// SQL NULLs show as "-" so every row has exactly
										// numberOfColumns cells.
										rows.add("-");
									}
								}
								resulttable.add(rows);
							}
							while(rs.next());
							str = createTable(columnheader,resulttable,actionquery);
						}
						else {
							str = "<tr><td>&nbsp;"+FormatUtil.getString("am.fault.executequery.message.emptyresult")+"</td></tr>";
						}
						// The rendered rows travel inside the generated link, not the mail body;
						// the mail carries only the query text and the link.
						String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, str, resourcename, alertModTime, actionquery);
						htmltable.append("<tr><td><a href=\"" + resultURL + "\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr>");
						htmltable.append("</table></table>");
						info = htmltable.toString();
					}
					else if(actionquery.toUpperCase().startsWith("DELETE") || actionquery.toUpperCase().startsWith("UPDATE"))
					{
						// For example, an UPDATE touching 3 rows yields "3 " followed by the
						// localized update message.
						int updateCount = stmt.executeUpdate(actionquery);
						str = "<tr><td>&nbsp;"+updateCount+" "+FormatUtil.getString("am.fault.executequery.message.updatequery")+" <td></tr>";
						String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, str, resourcename, alertModTime, actionquery);
						htmltable.append("<tr><td><a href=\"" + resultURL + "\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr>");
						htmltable.append("</table></table>");
						info = htmltable.toString();
					}
					else
					{
						// Other statements are run once with execute. When they return rows, or
						// execute rejects them with an SQLException, the rows come from the result
						// set they produced, else the text is run as a query. If that fails, the
						// outer handler records the error.
						try {
							// When execute reports rows, this throw sends control to the catch
							// below, which reads them through getResultSet rather than running the
							// statement again.
							if(stmt.execute(actionquery)){
								throw new SQLException("Statement returned rows"); //No I18N
							}
							SQLWarning warning = stmt.getWarnings();
							// Only warnings produce output. With no warnings, str stays null and
							// that null is what gets passed to genURLExecQuery.
							if(warning != null){
								while(warning != null){
									outputpage.append("<td>&nbsp;").append(FormatUtil.getString("am.fault.executequery.message.sqlstate")).append(escapeHtml(warning.getSQLState())).append("</td><td>").append(FormatUtil.getString("am.fault.executequery.message.sqlmessage")).append(escapeHtml(warning.getMessage())).append(" </td></tr>");
									warning = warning.getNextWarning();
									// Each warning cell pair is closed by "</tr>" and then
									// followed by "<tr>" for the next one; the final "</tr>"
									// closes the last opened row.
									outputpage.append("<tr>");
								}
								outputpage.append("</tr>");
								str = outputpage.toString();
							}
							String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, str, resourcename, alertModTime, actionquery);
							htmltable.append("<tr><td><a href=\"" + resultURL + "\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr>");
							htmltable.append("</table></table>");
							info = htmltable.toString();
						}
						catch(SQLException e)
						{
							// getResultSet holds the rows when the throw above came from execute
							// returning true. It is null when execute itself failed, and then the
							// text is tried once more as a query.
							rs = stmt.getResultSet();
							if(rs == null){
								rs = stmt.executeQuery(actionquery);
							}
							ResultSetMetaData rsmd = rs.getMetaData();
							int numberOfColumns = rsmd.getColumnCount();
							if(rs.next())
							{
								for (int j = 1; j <= numberOfColumns; j++) {
									String names = rsmd.getColumnName(j);
									columnheader.add(names);
								}
								do
								{
									ArrayList rows = new ArrayList();
									for (int i = 1; i <= numberOfColumns; i++) {
										String name = rsmd.getColumnName(i);
										String value = rs.getString(i);
										if(value != null){
											rows.add(value);
										}
										else{
											rows.add("-");
										}
									}
									resulttable.add(rows);
								}
								while(rs.next());
								str = createTable(columnheader,resulttable,actionquery);
							}
							else {
								str = "<tr><td>&nbsp;"+FormatUtil.getString("am.fault.executequery.message.emptyresult")+"</td></tr>";
							}
							String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, str, resourcename, alertModTime, actionquery);
							htmltable.append("<tr><td><a href=\"" + resultURL + "\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr></table>");
							htmltable.append("</table></table>");
							info = htmltable.toString();
						}
					}
				}
				catch(SQLException e)
				{
					// The driver's message is escaped because it can echo parts of the statement
					// text.
					str = "<td>&nbsp;"+ escapeHtml(e.getMessage());
					String resultURL = GenURLForHTML.genURLExecQuery(resID, collectionTime, str, resourcename, alertModTime, actionquery);
					htmltable.append("<tr><td><a href=\"" + resultURL + "\">").append(FormatUtil.getString("am.fault.executequery.outputpage.text")).append("</a></td></tr></table>");
					htmltable.append("</table>");
					info = htmltable.toString();
				}
				// The action table replaces the "~mytable~" placeholder in the caller's HTML
				// template before mailing.
				htmlmessage = FormatUtil.findReplace(htmlmessage,"~mytable~",info);
				// The executer's response replaces the empty h, so its keys are what the caller
				// receives along with "result".
				h = ame.sendEMail(emailid,message,result,htmlmessage,subject,null);
			}
			h.put("result","success");
		}
		catch(Exception ea)
		{
			ea.printStackTrace();
		}
		finally
		{
			try{
			if(stmt != null) stmt.close();
			if(con != null) con.close();
			if(rs != null) rs.close();
			}
			catch(Exception e) {
			e.printStackTrace();
			}
		}
		return h;
	}
	/**
	 * Builds only table rows, not the enclosing table tag: one header row of column names, then
	 * one row per record. Every header and cell is passed through escapeHtml. The callers wrap
	 * these rows inside the link text of the result page.
	 */
	public static String createTable(ArrayList columnheader, ArrayList resulttable, String query) {
		StringBuffer str = new StringBuffer();
		str.append("<tr class='bodytextbold'>");
		for(int i=0;i<columnheader.size();i++) {
			str.append("<td height='28' class='columnheading' width='5%'>").append(escapeHtml(columnheader.get(i))).append("</td>");
		}
		str.append("</tr>");
		for(int i=0;i<resulttable.size();i++) {
			ArrayList data = (ArrayList)resulttable.get(i);
			String sclass = "yellowgrayborder";
			// Rows alternate by index: rows 0, 2 and 4 get whitegrayborder, and rows 1 and 3 get
			// yellowgrayborder.
			if (i % 2 == 0) {
							sclass = "whitegrayborder";
			}
			str.append("<tr class='").append(sclass).append("'>");
			for(int k=0;k<data.size();k++) {
				str.append("<td class='whitegrayborder'>").append(escapeHtml(data.get(k))).append("</td>");
			}
			str.append("</tr>");
		}
		return str.toString();
	}
	/**
	 * Escapes the five HTML-special characters; for example, a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;. A null value turns into the text "null" through String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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
	 * Reads the resource's name and type, fetches that type's collection settings through
	 * ApplnDataCollectionAPI (or postGresDetails for PostgreSQL), and builds the driver, URL and
	 * credentials before connecting through DBSocketConnection. A type outside the six branches
	 * leaves driverName null. Properties rejects the null value, that exception is caught, and
	 * null is returned.
	 */
	public static  Connection getDbConnection(int resourceid,String query) {
		OracleCollectData oracle = null;
		String driverName = null;
		String url = null;
		String userName = null;
		String password = null;
		String dbName = null;
		String hostname = null;
		ResourceConfig obj = null;
		Connection con  = null;
		ResultSet modetails = null;
		DBSocketConnection dbCon = new DBSocketConnection();
		try {
			String name = null;
			String type = null;
			AMConnectionPool pool = AMConnectionPool.getInstance();
			modetails = pool.executeQueryStmt("select * from AM_ManagedObject where RESOURCEID="+resourceid+"");
			if(modetails.next()) {
				name = modetails.getString("RESOURCENAME");
				type = modetails.getString("TYPE");
			}
			ApplnDataCollectionAPI api  = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
			if(type != null && type.equals("MSSQL-DB-server")) {
				obj = (ResourceConfig)api.getCollectData(name,"MSSQL");
				hostname = obj.getHostName();
				int port = obj.getApplnDiscPort();
				driverName = "net.sourceforge.jtds.jdbc.Driver";
				url        = "jdbc:jtds:sqlserver://:"+port+"/master";
				String userWithDomainName = obj.getUserName();
				userName = "";
				password = obj.getPassword();
				dbName = obj.getDatabaseName();
				// A database name that is empty, the text "null" or "master" is treated as no
				// named instance, so the configured port is used instead.
				if(dbName != null && (!dbName.equals("")) && (!dbName.equalsIgnoreCase("null")) && (!dbName.equalsIgnoreCase("master")) ){
					if(userWithDomainName.indexOf("\\")!=-1){
						int beginIndex=userWithDomainName.indexOf("\\");
						userName = userWithDomainName.substring(beginIndex+1,userWithDomainName.length());
						String domainName=userWithDomainName.substring(0,beginIndex);
						url        = "jdbc:jtds:sqlserver:///master;instance="+dbName+";domain="+domainName;
					}
					else{
						userName=userWithDomainName;
						url        = "jdbc:jtds:sqlserver:///master;instance="+dbName;
					}
				}else{
					if(userWithDomainName.indexOf("\\")!=-1){
						int beginIndex=userWithDomainName.indexOf("\\");
						userName = userWithDomainName.substring(beginIndex+1,userWithDomainName.length());
						String domainName=userWithDomainName.substring(0,beginIndex);
						url        = "jdbc:jtds:sqlserver://:"+port+"/master;domain="+domainName;
					}else{
						userName=userWithDomainName;
						url        = "jdbc:jtds:sqlserver://:"+port+"/master";
					}
				}
			}
			else if(type != null && type.equals("MYSQL-DB-server")) {
				obj = (ResourceConfig)api.getCollectData(name,"MYSQL");
				hostname = obj.getHostName();
				int port = obj.getApplnDiscPort();
				dbName = obj.getDatabaseName();
				driverName = "org.gjt.mm.mysql.Driver";
				userName = obj.getUserName();
				password = obj.getPassword();
				url =  "jdbc:mysql://"+hostname+":"+port+"/"+dbName;
			}
			else if(type != null && type.equals("ORACLE-DB-server")) {
				// Oracle settings come from a distinct collect-data type. The URL uses the
				// host:port:instance form, for example "jdbc:oracle:thin:@h:1521:ORCL".
				oracle = (OracleCollectData)api.getCollectData(name,"ORACLE");
				hostname = oracle.getTargetAddress();
				int port = oracle.getApplnDiscPort();
				driverName = oracle.getDriverName();
				dbName = oracle.getInstanceName();
				url = "jdbc:oracle:thin:@"+hostname+":"+port+":"+dbName;
				userName = oracle.getUserName();
				password = oracle.getPassword();
			}
			else if(type != null && type.equals("DB2-server")) {
				obj = (ResourceConfig)api.getCollectData(name,"DB2");
				hostname = obj.getHostName();
				int port = obj.getApplnDiscPort();
				driverName = "com.ibm.db2.jcc.DB2Driver";
				dbName = obj.getDatabaseName();
				url = "jdbc:db2://"+hostname+":"+port+"/"+dbName;
				userName = obj.getUserName();
				password = obj.getPassword();
			}
			else if(type != null && type.equals("PostgreSQL")) {
				// PostgreSQL settings are read straight from its argument table. A missing port
				// makes parseInt throw, which is caught below, and the method then returns null.
				Properties prop= postGresDetails(resourceid);
				hostname = prop.getProperty("host");
				int port = Integer.parseInt(prop.getProperty("port"));
				userName = prop.getProperty("username");
				password = prop.getProperty("password");
				dbName = prop.getProperty("db");
				driverName = "org.postgresql.Driver";
			    url =  "jdbc:postgresql://"+hostname+":"+port+"/"+dbName;
			}
			else if(type != null && type.equals("SYBASE-DB-server")) {
				obj = (ResourceConfig)api.getCollectData(name,"Sybase");
				hostname = obj.getHostName();
				int port = obj.getApplnDiscPort();
				driverName = "net.sourceforge.jtds.jdbc.Driver";
				dbName = obj.getDatabaseName();
				url = "jdbc:jtds:sybase://"+hostname+":"+port+"/"+dbName;
				userName = obj.getUserName();
				password = obj.getPassword();
			}
			try{				
				Properties dbConProp = new Properties();
				dbConProp.setProperty("driverName", driverName);
				dbConProp.setProperty("url", url);
				dbConProp.setProperty("userName", userName);
				dbConProp.setProperty("servername", hostname);
				// A stored password of "NULL", in any case, is sent as an empty password.
				if(password != null && password.equalsIgnoreCase("NULL")) {
					dbConProp.put("passWord","");
				}
				else {
					dbConProp.put("passWord",password);
				}
				con = dbCon.connect(dbConProp) ;
			}catch (Exception e){
				e.printStackTrace();
			} 
		}
		catch(Exception ea) {
			ea.printStackTrace();
		}
		finally {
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
	 * Reads PostgreSQL connection arguments in two steps. First it looks up the monitor type's
	 * TYPEID, then it reads that type's argument table, AM_Args_<TYPEID>. It returns empty
	 * Properties when no argument row exists for the resource.
	 */
	private static Properties postGresDetails(int resID) {
		Properties prop = new Properties();
		ResultSet rs=null;
		int typeID=0;
		String query = "";
		AMConnectionPool pool = AMConnectionPool.getInstance();
		try
		{
			rs = pool.executeQueryStmt("select TYPEID from am_monitor_types where TYPENAME='PostgreSQL'");
			if(rs.next())
			{
				typeID = rs.getInt("TYPEID");				
			}
			// For example, TYPEID 7 and resID 42 query AM_Args_7 for RESOURCEID=42. The password
			// column is wrapped in the database-side decode expression and read back under the
			// alias pw.
			query="select HostName,Port,UserName,DBname, "+DBQueryUtil.decode("Password")+" AS pw from AM_Args_"+typeID+" where RESOURCEID="+resID;
			AMConnectionPool.closeStatement(rs);
			rs = pool.executeQueryStmt(query);
			if(rs.next()) {
				prop.setProperty("host",rs.getString("HostName"));
				prop.setProperty("port",rs.getString("Port"));
				prop.setProperty("username",rs.getString("UserName"));
				prop.setProperty("password",rs.getString("pw"));
				prop.setProperty("db",rs.getString("DBname"));
			}
		}
		catch(SQLException e)
		{
		  e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return prop;
	}

	/**
	 * Function to trigger SQLJob Action over mail
	 *
	 * @param actionId action id
	 * @param additionalInfo details passed from the action executer, may be empty
	 * @return int value depending on success/failure
	 */
	public static int triggerSqlJobAction(int actionId, Hashtable additionalInfo) {

		/*
		 * result: used to identify the status of the Action.
		 * 		1 = Success
		 * 		2 = Action not associated with any resources
		 *		3 = Action unable to perform
		 *		0 = Error in send Email, or an exception while performing the action
		 */
		int result = 1;

		// The defaults apply when no action row is found: applyto "1" and action "401", which maps
		// to Start.
		try {
			String actionName = ""; // table column
			String applyto = "1"; //table column
			String action = "401";
			String performAction = "Start"; // default selection
			String subject = null;
			String htmlMessage = "";
			StringBuffer queryBuff = new StringBuffer();

			ArrayList selectedJobs = null;
			Map<String,String[]> selectedResources = null;

			/** Map<ResourceID, Map<JobName,Status>> */
			Map<String,Map<String,String>> actionResults = null;

			// A null or empty additionalInfo means the call did not come from the action executer,
			// so the mail is built from the action's own configuration.
			boolean frmActionExec = (additionalInfo != null && additionalInfo.size() > 0)?true:false;
			// get action details
			queryBuff.append("select PROF.NAME,PROF.TYPE as ACTION,JRE.TYPE from AM_ACTIONPROFILE PROF,AM_JREACTIONS JRE where ");
			queryBuff.append("PROF.ID=").append("JRE.ID").append(" and ").append("PROF.ID=").append(actionId);
			ResultSet rs = null;
			try {
				rs = pool.executeQueryStmt(queryBuff.toString());
				if(rs.next()) {
					actionName = rs.getString("NAME");
					action = rs.getString("ACTION");
					applyto = rs.getString("TYPE");
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}

			// Any action code other than "402" or "403", including "401", keeps the default Start.
			if(action.equals("402"))
				performAction = "Stop";
			else if(action.equals("403"))
				performAction = "Restart";

			selectedJobs = SqlJobActionUtil.getSelectedJobList(actionId);
			AMLog.debug("Sql job Action: Action Id: "+actionId+"   selected sql jobs for an action: "+selectedJobs);

			// From the executer with applyto "1", only the alerting monitor is used, taken from
			// the "resId" and "MONITORTYPE" replace values. Missing details leave
			// selectedResources null, which gives result 2.
			if(frmActionExec && applyto.equals("1")) { 
				HashMap details = (HashMap)additionalInfo.get("replacevalues");
					if(details != null && details.size() > 0) { 
						String resourceId = (String)details.get("resId");
						String resourceType = (String)details.get("MONITORTYPE");
						selectedResources = SqlJobActionUtil.getServerDetails(resourceId,resourceType);
				}
			}
			else {
				selectedResources = SqlJobActionUtil.getSelectedResources(actionId, applyto);
			}
			AMLog.debug("sql job Action: Action Id: "+actionId+"   selected sql monitors for an action: "+selectedResources);

			//If no resources selected, then not able to perform any actions
			if(selectedResources == null || selectedResources.isEmpty()) {
				result = 2;
			}

			// Codes 2 and 3 still build and send the report mail; only a mail reply of success
			// "false" or an exception turns the result into 0.
			if(result != 2) {
				// Action execution
				actionResults = executeSqlJobAction(actionId, performAction, selectedResources, selectedJobs);

				//If no Action Performed
				if(actionResults == null || actionResults.size()==0){
					result = 3;
				}
			}

			htmlMessage = SqlJobActionUtil.buildHtml(actionName, action, frmActionExec, actionResults, selectedResources, selectedJobs);
			HashMap<String,String> status = null;
			// In the executer path, the report is placed into the caller's template at
			// "~SQLJOB_ACTION_RESULTS~", the heading placeholder is cleared, and the result is
			// written back into additionalInfo before sending.
			if (frmActionExec) {	  
				String message = (String)additionalInfo.get("htmlMess");
				htmlMessage = FormatUtil.findReplace(message, "~SQLJOB_ACTION_RESULTS~", htmlMessage); 
				htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~","");
				additionalInfo.put("htmlMess",htmlMessage);
				status = MailToSendUtil.sendEMail(additionalInfo);
			}else { 
				status = MailToSendUtil.sendEMail(actionId, htmlMessage);
			}
			// Only an explicit "false" downgrades the result; a null status or a missing key
			// leaves it as computed.
			if(status != null) {
				String success = status.get("success");
				if(success!=null && success.equals("false"))
					result = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Function to execute SQLJob update action
	 *
	 * @param actionId action id
	 * @param performAction Start, Stop or Restart
	 * @param selectedResources selected monitors
	 * @param selectedJobs selected job names
	 * @return Map containing ResourceId, <JobName,ResultStatus>
	 */
	public static Map<String,Map<String,String>> executeSqlJobAction(int actionId, String performAction, 
											Map<String,String[]> selectedResources, ArrayList<String> selectedJobs) {

		/** Map<ResourceID, Map<JobName,Status>> */
		Map<String,Map<String,String>> jobActionStatus = null;
		String query = null;
		try {
			// Null is returned when there are no monitors or no jobs, and the caller reports that
			// as code 3.
			if(selectedResources == null || selectedResources.size() == 0){
				return null;
			}
			if(selectedJobs == null || selectedJobs.size() == 0){
				return null;
			}
			// Linked maps keep the report in monitor iteration order, with jobs in list order
			// within each monitor.
			jobActionStatus = new LinkedHashMap<String,Map<String,String>>();

			Iterator<String> itr_resource = selectedResources.keySet().iterator();
			while(itr_resource.hasNext()){
				Connection con = null;
				try {
					String resId = itr_resource.next();
					String[] arr = selectedResources.get(resId);
					String resourceName = arr[0];
					// One connection serves every job on this monitor. If it is null, the first
					// job's call throws, which ends this monitor's loop in the catch below, so
					// that monitor gets no entry.
					con = getDbConnection(Integer.parseInt(resId),query);
					Iterator<String> itr_jobs = selectedJobs.iterator();
					while(itr_jobs.hasNext()){
						String jobname = itr_jobs.next();
						Hashtable<String,String> result = new Hashtable();
						if(performAction.equals("Restart")) {
							result = executeJobRestartCmnd(jobname, con);
						}
						else{
							result = executeJobCmnd(jobname, performAction, con);
						}
						// The per-monitor map is created on the first job whose command returns,
						// so monitors that fail before any job are absent.
						Map<String,String> inner =  jobActionStatus.get(resId);
						if(inner == null){
							inner = new LinkedHashMap<String,String>();
							jobActionStatus.put(resId, inner);
						}
						inner.put(jobname, result.get(jobname));
					}
				} catch(Exception ex2) {
					ex2.printStackTrace();
				} finally {
					try {
						// Closed after all of this monitor's jobs; a null connection throws here
						// and is only printed.
						con.close();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
				return jobActionStatus;
	}
	
	/**
	 * Issues sp_start_job or sp_stop_job for one job in msdb and returns a one-entry table mapping
	 * the job name to a success text or the driver's error message. A job named "Nightly's load"
	 * is sent as N'Nightly''s load'.
	 */
	public static Hashtable<String,String> executeJobCmnd(String jobname, String performAction,Connection con) {
		StringBuffer queryBuff = new StringBuffer();
		Hashtable<String,String> result = new Hashtable<String,String>();
		String message="";
		Statement stmt = null;
		// quotes in the job name are doubled for the N'...' literal
		String quotedJobname = jobname == null ? null : jobname.replace("'", "''");
		if(performAction.equals("Start")) {
			queryBuff.append("msdb.dbo.sp_start_job @job_name =N'").append(quotedJobname).append("'");
			message = "Started Successfully";
		}
		else if(performAction.equals("Stop")) {
			queryBuff.append("msdb.dbo.sp_stop_job @job_name =N'").append(quotedJobname).append("'");
			message = "Stopped Successfully";
		}
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(queryBuff.toString());
			SQLWarning warning = stmt.getWarnings();
			result.put(jobname,message);
		} catch(SQLException e) {
			e.printStackTrace();
			result.put(jobname,e.getMessage());
		} finally {
			try {
				stmt.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Stops and then starts the job with separate statements, and the start is tried even if the
	 * stop failed. Both outcomes go into one message. For example, a failed stop followed by a
	 * good start yields "<stop error> Started Successfully. ".
	 */
	public static Hashtable<String,String> executeJobRestartCmnd(String jobname,Connection con) {
		StringBuffer queryBuff = new StringBuffer();
		StringBuffer message = new StringBuffer();
		Hashtable<String,String> result = new Hashtable<String,String>();
		Statement stmt = null;
		// quotes in the job name are doubled for the N'...' literal
		String quotedJobname = jobname == null ? null : jobname.replace("'", "''");
		message.append("");
		try {
			//Stop the SQLJob
			queryBuff.append("msdb.dbo.sp_stop_job @job_name =N'").append(quotedJobname).append("'");
			stmt = con.createStatement();
			stmt.executeUpdate(queryBuff.toString());
			message.append("Stopped Successfully. ");
		} catch (SQLException e) {
			e.printStackTrace();
			message.append(e.getMessage());
		}
		try {
			queryBuff = new StringBuffer();
			//Start the SQLJob
			queryBuff.append("msdb.dbo.sp_start_job @job_name =N'").append(quotedJobname).append("'");
			// The stop statement is closed before a new one is created, so only one statement is
			// open at a time.
			try { if(stmt != null) stmt.close(); } catch(SQLException ce) { ce.printStackTrace(); }
			stmt = con.createStatement();
			stmt.executeUpdate(queryBuff.toString());
			message.append(" Started Successfully. ");
		} catch (SQLException e) {
			e.printStackTrace();
			message.append(e.getMessage());
		}
		finally {
			try {
				stmt.close();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		result.put(jobname,message.toString());
		return result;
	}
}
