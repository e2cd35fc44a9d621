/*
 * Builds HTML breadcrumb links, each an anchor with class "bcinactive", with one static method per
 * kind of page. Each method returns a link string, an empty string, or in a few cases null. Most
 * methods return "" at once when the system property isConsole is "true", so nothing is rendered
 * in that mode. Link labels come from FormatUtil.getString keys, from request parameters, from
 * arguments, or from AM_ManagedObject rows read through AMConnectionPool. The only shared state is
 * the servlet context stored by setInitContext, which getGlobalConfigValue reads; getBCforHAPage
 * fills a caller's list by walking up the parent-group chain.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class BreadcrumbUtil {

	/**
	 * The request argument is not read; the label is the localized home-tab text.
	 */
	public static String getHomePage(HttpServletRequest request) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String ret = "<a href=\"applications.do\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.hometab.text")+"</a>";
		return ret;
	}

	/**
	 * The label is the "name" parameter. When that is null or empty, it is replaced by
	 * RESOURCENAME of the HAI row whose id is "haid". For example, if "name" is missing and haid
	 * is "abc", the query is skipped, haName stays null and "" is returned. If "name" is "" and no
	 * row matches, haName stays "" and a link with empty text is returned.
	 */
	public static String getHAPage(HttpServletRequest request) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String haName = request.getParameter("name");

			if (haName == null || haName.equals("")) {
						try {
								 String haid = request.getParameter("haid");
								 // Only numeric ids are put into the query
								 if (haid != null && haid.matches("\\d+")) {
								 	 String query = "select RESOURCENAME from AM_ManagedObject where TYPE='HAI' and RESOURCEID="+haid;
								 	 ResultSet set = AMConnectionPool.executeQueryStmt(query);
								 	 try {
								 	 	 if (set.next()) {
								 	 	 	 haName = set.getString("RESOURCENAME");
								 	 	 }
								 	 } finally {
								 	 	 // Closing in finally releases the statement even when
								 	 	 // reading the row throws.
								 	 	 AMConnectionPool.closeStatement(set);
								 	 }
								 }
						}
						catch (Exception ex) {
										// The error is printed and swallowed, so haName keeps its
										// earlier value and the null check below decides the
										// result.
										ex.printStackTrace();
						}
			}

		if (haName == null) {
			return "";
		}

		// Here haid is the raw parameter, not the numeric-checked one, so it is escaped too; for
		// example 1"x becomes 1&quot;x.
		String ret = "<a href=\"/showapplication.do?haid="+escapeHtml(request.getParameter("haid"))+"&method=showApplication\" class=\"bcinactive\">"+escapeHtml(haName)+"</a>";
		return ret;
	}

	/**
	 * Makes one pass and replaces each of the five HTML-special characters with its entity; for
	 * example a<b&"c' becomes a&lt;b&amp;&quot;c&#39;. The function is not idempotent, because
	 * existing entities are escaped again ("&amp;" becomes "&amp;amp;"). A null input returns
	 * null, and string concatenation then renders it as "null".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike the request overload, both values are inserted exactly as given, without escapeHtml
	 * and without any lookup.
	 */
	public static String getHAPage(String haid,String haName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		String ret = "<a href=\"/showapplication.do?haid="+haid+"&method=showApplication\" class=\"bcinactive\">"+haName+"</a>";
		return ret;
	}
	public static String getMonitorsPage() {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String ret = "<a href=\"/showresource.do?method=showResourceTypes\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.monitorstab.text")+"</a>";
		return ret;
	}

	/**
	 * This method has no isConsole check, so it returns the link in every mode.
	 */
	public static String getSQLMonitorsPage() {
			String ret = "<a href=\"/showresource.do?group=All&" +
					"method=showResourceMSSQL\" class=\"bcinactive\">" +
					FormatUtil.getString("am.webclient.sqlmonitorstab.text")+"</a>";
		return ret;
	}

	/**
	 * The label starts as the type itself and is replaced by DISPLAYNAME when a matching row
	 * exists. Either way it is then passed through FormatUtil.getString, so the stored display
	 * name is treated as a resource key. If any exception occurs, the label falls back to the raw
	 * type.
	 */
	public static String getMonitorResourceTypes(String type) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String DisplayName = type;
			try {
					ResultSet DisplayNameSet;
					String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE='"+type+"';";
					DisplayNameSet = AMConnectionPool.executeQueryStmt(query);
					if(DisplayNameSet.next()){
						DisplayName = DisplayNameSet.getString("DISPLAYNAME");
					}
					DisplayNameSet.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		String ret = "<a href=\"/showresource.do?method=showResourceTypes&network="+type+"&detailspage=true\" class=\"bcinactive\">"+FormatUtil.getString(DisplayName)+"</a>";
		return ret;
	}
	/**
	 * Rebuilds a query string from every request parameter except "method" and escapes each name
	 * and value. getParameter returns only the first value of a parameter with several values. For
	 * example, resourceid=5, method=x and resourcename=db give "resourceid=5&resourcename=db", in
	 * the order the enumeration yields them. The link text is the escaped resourcename parameter.
	 */
	public static String getServerDetailsPage(HttpServletRequest request,String type) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		String params = "";
		Enumeration paramNames = request.getParameterNames();
		while( paramNames.hasMoreElements() ) {
			String paramName = (String)paramNames.nextElement();
			if (paramName.equals("method")) {
				continue;
			}
			// The separator goes only between pairs; the template supplies the '&' before the
			// first pair. With no remaining parameters, the URL contains "showdetails&&type=".
			if (params.length() != 0) {
				params = params + "&";
			}
			params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
		}
		String ret = "<a href=\"/showresource.do?method=showdetails&"+params+"&type="+type+"\" class=\"bcinactive\">"+escapeHtml(request.getParameter("resourcename"))+"</a>";
		return ret;
	}

	public static String getServerDetailsPage(String resourceid, String resourceName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			// Both values are inserted as given.
			String ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid="+resourceid+"\" class=\"bcinactive\">"+resourceName+"</a>";
		return ret;
	}

	/**
	 * Users in the ENTERPRISEADMIN role get the EnterpriseAdminConf tile instead of AdminConf,
	 * with the same label.
	 */
	public static String getAdminPage(HttpServletRequest request) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String ret = "<a href=\"/showTile.do?TileName=Tile.AdminConf\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.admintab.text")+"</a>";
			if (request.isUserInRole("ENTERPRISEADMIN")) {
				ret="<a href=\"/showTile.do?TileName=Tile.EnterpriseAdminConf\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.admintab.text")+"</a>";
			}
		return ret;
	}

	/**
	 * Has no isConsole check and does not read the request.
	 */
	public static String getEnterpriseAdminPage(HttpServletRequest request) {
			String ret = "<a href=\"/showTile.do?TileName=Tile.EnterpriseAdminConf\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.admintab.text")+"</a>";
		return ret;
	}

	public static String getManagedServerPage(HttpServletRequest request) {
			String ret = "<a href=\"/adminAction.do?method=showManagedServers\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.managedserver.title")+"</a>";
		return ret;
	}

	public static String getUserAdministrationPage(HttpServletRequest request) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String ret = "<a href=\"/admin/userconfiguration.do?method=showUsers\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.useradministration.text")+"</a>";
		return ret;
	}

	/**
	 * Works like getServerDetailsPage, but also drops context, contextid and redirectto, and has
	 * no isConsole check.
	 */
	public static String getTomcatDetailsPage(HttpServletRequest request,String type) {
		String params = "";
		Enumeration paramNames = request.getParameterNames();
		while( paramNames.hasMoreElements() ) {
			String paramName = (String)paramNames.nextElement();
			if( paramName.equals("method") || paramName.equals("context") || paramName.equals("contextid") || paramName.equals("redirectto") ) {
				continue;
			}
			if (params.length() != 0) {
				params = params + "&";
			}
			params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
		}
		String ret = "<a href=\"/showresource.do?method=showdetails&"+params+"&type="+type+"\" class=\"bcinactive\">"+escapeHtml(request.getParameter("resourcename"))+"</a>";
		return ret;
	}

	public static String getJBossDetailsPage(HttpServletRequest request, String type, String resourceName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		String params = "";
		Enumeration paramNames = request.getParameterNames();
		while( paramNames.hasMoreElements() ) {
			String paramName = (String)paramNames.nextElement();
			// "type" is skipped because the type argument is appended separately, which keeps a
			// single type pair in the URL.
			if( paramName.equals("method") || paramName.equals("type") ) {
				continue;
			}
			if (params.length() != 0) {
				params = params + "&";
			}
			// The resourcename value comes from the argument, unescaped, rather than from the
			// request.
			if( paramName.equals("resourcename") ) {
				params = params + paramName + "=" + resourceName;
			}
			else {
				params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
			}
		}
		String ret = "<a href=\"/showresource.do?method=showdetails&"+params+"&type="+type+"\" class=\"bcinactive\">"+resourceName+"</a>";
		return ret;
	}

	public static String getJBossWebAppPage(HttpServletRequest request, String displayName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			// resourceid and haid are escaped, while displayName is inserted as given.
			String ret = "<a href=\"/jsp/JBossWebAppDetails.jsp?method=showJ2EEResources&type=JBOSS-server&resourceid="+escapeHtml(request.getParameter("resourceid"))+"&resourcename="+displayName+"&haid="+escapeHtml(request.getParameter("haid"))+"\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.jboss.webapplications.text")+"</a>";
		return ret;
	}

	/**
	 * Copies every parameter except method and warName into a showWASWebApp.do link. The label key
	 * is the same as the JBoss web-application label.
	 */
	public static String getWASWebAppPage(HttpServletRequest request) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		String params = "";
		Enumeration paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			if (paramName.equals("method") || paramName.equals("warName")) {
				continue;
			}
			if (params.length() != 0) {
				params = params + "&";
			}
			params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
		}
		String ret = "<a href=\"/showWASWebApp.do?method=getWebAppData&" + params + "\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.jboss.webapplications.text") + "</a>";
		return ret;
	}

	/**
	 * Works the same way as getWASWebAppPage, but targets showWebApp.do.
	 */
	public static String getWlogicWebAppPage(HttpServletRequest request) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		String params = "";
		Enumeration paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			if (paramName.equals("method") || paramName.equals("warName")) {
				continue;
			}
			if (params.length() != 0) {
				params = params + "&";
			}
			params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
		}
		String ret = "<a href=\"/showWebApp.do?method=getWebAppData&" + params + "\" class=\"bcinactive\">" + FormatUtil.getString("am.webclient.jboss.webapplications.text") + "</a>";
		return ret;
	}

	public static String getMySQLDetailsPage(HttpServletRequest request, String displayName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String params = "";
			Enumeration paramNames = request.getParameterNames();
			while( paramNames.hasMoreElements() ) {
				String paramName = (String)paramNames.nextElement();
				// Skips the configuration-form fields, including password and username, so they
				// are not carried into the link. The details value is fixed to Availability in the
				// template below.
				if( paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") ||
						  paramName.equals("password") || paramName.equals("instance") || paramName.equals("configure")
						  		|| paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
					continue;
				}
				if (params.length() != 0) {
					params = params + "&";
				}
				params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
			}

			String ret = "<a href=\"/MySql.do?details=Availability&"+params+"\" class=\"bcinactive\">"+displayName+"</a>";
			return ret;
	}

	/**
	 * Matches getMySQLDetailsPage in every respect except the target, MSSql.do.
	 */
	public static String getMSSQLDetailsPage(HttpServletRequest request, String displayName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String params = "";
			Enumeration paramNames = request.getParameterNames();
			while( paramNames.hasMoreElements() ) {
				String paramName = (String)paramNames.nextElement();
				if( paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") ||
						  paramName.equals("password") || paramName.equals("instance") || paramName.equals("configure")
						  		|| paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
					continue;
				}
				if (params.length() != 0) {
					params = params + "&";
				}
				params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
			}

			String ret = "<a href=\"/MSSql.do?details=Availability&"+params+"\" class=\"bcinactive\">"+displayName+"</a>";
			return ret;
	}

	/**
	 * Matches getMySQLDetailsPage in every respect except the target, Oracle.do.
	 */
	public static String getOracleDetailsPage(HttpServletRequest request, String displayName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			String params = "";
			Enumeration paramNames = request.getParameterNames();
			while( paramNames.hasMoreElements() ) {
				String paramName = (String)paramNames.nextElement();
				if( paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") ||
						  paramName.equals("password") || paramName.equals("instance") || paramName.equals("configure")
						  		|| paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
					continue;
				}
				if (params.length() != 0) {
					params = params + "&";
				}
				params = params + escapeHtml(paramName) + "=" + escapeHtml(request.getParameter(paramName));
			}

			String ret = "<a href=\"/Oracle.do?details=Availability&"+params+"\" class=\"bcinactive\">"+displayName+"</a>";
			return ret;
	}

	public static String getURLSeqDetailsPage(String haid, String parentId, String parentName, String haName) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			// Optional values become URL fragments only when non-null. For example, haid "7" and
			// haName null give "resourceid=P&haid=7&resourcename=...". The link text ends with a
			// trailing space.
			if (haid == null) {
				 haid = "";
			} else {
				 haid = "&haid="+haid;
			}

			if (haName == null ) {
				 haName = "";
			} else {
				 haName="&name="+haName;
			}

			String ret = "<a href=\"/showresource.do?type=UrlSeq&method=showdetails&resourceid="+parentId+haid+haName+"&resourcename="+parentName+"\" class=\"bcinactive\">"+parentName+" </a>";
		return ret;
	}

	public static String getRBMURLSeqDetailsPage(String haid, String parentId, String parentName, String haName) {
	if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		if (haid == null) {
			 haid = "";
		} else {
			 haid = "&haid="+haid;
		}

		if (haName == null ) {
			 haName = "";
		} else {
			 haName="&name="+haName;
		}
		ResultSet set = null;
		// When parentName is null or empty, it is filled from DISPLAYNAME of parentId. If no row
		// matches, it keeps its value, so a null renders as "null".
		if(parentName == null || parentName.equals("")){
			try {
				String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+parentId;
				set = AMConnectionPool.executeQueryStmt(query);
				if (set.next()) {
					parentName = set.getString("DISPLAYNAME");
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
		    	// A failure while closing is ignored, so it cannot hide the link result.
		    	try { if(set != null) set.close(); } catch (Exception e) {}
			}
		}
		String ret = "<a href=\"/showresource.do?type=RBM&method=showdetails&resourceid="+parentId+haid+haName+"&resourcename="+parentName+"\" class=\"bcinactive\">"+parentName+" </a>";
		return ret;
	}

	public static String getCAMDetailsPage(String camid, String haid, String camname) {
		if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
			// All three values are inserted as given.
			String ret = "<a href=\"/ShowCAM.do?method=showCAMApplication&camid="+camid+"&haid="+haid+"\" class=\"bcinactive\">"+camname+"</a>";
		return ret;
	}

	/**
	 * Returns DISPLAYNAME for a numeric "resourceid" parameter. It returns null when the parameter
	 * is missing, non-numeric or has no row, and it has no isConsole check.
	 */
	public static String getDisplayName(HttpServletRequest request) {
			String resourceName = null;
			ResultSet set = null;
			try {
					 String resourceId = request.getParameter("resourceid");
					 // Only numeric ids are put into the query
					 if (resourceId != null && resourceId.matches("\\d+")) {
					 	 String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+resourceId;
					 	 set = AMConnectionPool.executeQueryStmt(query);
					 	 if (set.next()) {
					 	 	 resourceName = set.getString("DISPLAYNAME");
					 	 }
					 }
		}
		catch (Exception ex) {
						ex.printStackTrace();
		}
		finally {
		    // set is still null when the id was not numeric; the resulting exception from close is
		    // caught and ignored.
		    try {set.close(); } catch (Exception e) {}
		}
		return resourceName;
	}

	/**
	 * Looks up the key first in the "globalconfig" Hashtable cached in the servlet context, then
	 * in AM_GLOBALCONFIG. A cached null falls through to the database, and a missing row gives "".
	 * Any exception returns "showResourceTypes", including the one raised when setInitContext has
	 * not yet run and servletContext is null.
	 */
	public static String getGlobalConfigValue(String key) {
    if (System.getProperty("isConsole") != null && System.getProperty("isConsole").equals("true")) {
            return "";
        }
		try{
			Hashtable table=(Hashtable)servletContext.getAttribute("globalconfig");
			if(table!=null){
				String value=(String)table.get(key);
				if(value!=null){
					return value;
				}
			}
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
			String retVal = "";
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				retVal = rs.getString("VALUE");
			}
			rs.close();
			return retVal;
		}catch(Exception e){
			return "showResourceTypes";
		}
	}

	/**
	 * Static, so a single context is shared by all callers; it is assigned only through
	 * setInitContext.
	 */
	private static ServletContext servletContext=null;

	public static void setInitContext(ServletContext context){
		servletContext=context;
	}

	// Collects the parent monitor groups upwards, then reverses so the topmost comes first
	public static ArrayList getBCforHAPage(String haid, ArrayList resInfo) {

		// Each level queries the first HAI parent of haid, appends that parent's map and recurses
		// on the parent id. The starting haid is never added. For example, group 30 in 20 in 10:
		// call(30) adds 20, call(20) adds 10, and call(10) finds no parent and reverses [20,10] to
		// [10,20]. Only the deepest call reverses. An exception part way up skips the reverse, and
		// a non-empty list passed in has its existing entries reversed as well.
		HashMap mgInfo=new HashMap();
		if(resInfo==null){
			resInfo=new ArrayList();
		}
		ResultSet result=null;
		try{
			AMConnectionPool pool=AMConnectionPool.getInstance();
			result=pool.executeQueryStmt("SELECT DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID="+haid+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI'");
			if(result.next()) {
				mgInfo.put("DISPLAYNAME",result.getString("DISPLAYNAME"));
				mgInfo.put("RESOURCEID",result.getString("RESOURCEID"));
				resInfo.add(mgInfo);
				getBCforHAPage(result.getString("RESOURCEID"), resInfo);
			}
			else {
				Collections.reverse(resInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			// Each level closes its own result only after the deeper calls return, so one
			// statement per level is open during the walk.
			AMConnectionPool.closeStatement(result);
		}
		return resInfo;

	}
	/**
	 * Returns null rather than "" when ConfMonitorConfiguration knows no parent type. The raw
	 * parent type serves as both the URL value and the label, and there is no isConsole check.
	 */
	public static String getParentType(String childtype)
	{
		String ret = null;
		String parenttype = ConfMonitorConfiguration.getInstance().getParentType(childtype);
		if (parenttype != null)
		{
			ret = "<a href=\"/showresource.do?method=showResourceTypes&network="+parenttype+"&detailspage=true\" class=\"bcinactive\">"+parenttype+"</a>";
		}
		return ret;
	}
	/**
	 * Uses the first parent of childid that is not an HAI and whose TYPE is in
	 * Constants.resourceTypes. It returns null when no such parent exists or when the query fails.
	 */
	public static String getParentDetailsPage(String childid)
	{
		String ret = null;
		ResultSet result = null;
		String parentid = null;
		String parentdisplay = null;
		try{
			AMConnectionPool pool=AMConnectionPool.getInstance();
			result=pool.executeQueryStmt("SELECT DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID="+childid+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE!='HAI' and TYPE in "+Constants.resourceTypes);
			if(result.next()) {
				parentdisplay=result.getString("DISPLAYNAME");
				parentid=result.getString("RESOURCEID");
			}
	 	}
	 	catch(Exception e) {
		 	e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(result);
		}	
		if(parentid != null) {
			ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid="+parentid+"\" class=\"bcinactive\">"+parentdisplay+"</a>";
		}
		return ret;
	}
}
