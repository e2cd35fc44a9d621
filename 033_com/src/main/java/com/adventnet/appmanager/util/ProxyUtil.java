/*
 * Reads, saves and applies the HTTP proxy settings for outbound connections. setProxyConfiguration
 * takes the submitted properties and stores host, port and credentials in AM_ProxyServerConfig
 * through checkAndInsertIntoProxyProps. It also records the useproxy, bypassproxyforlocal and
 * bypassproxyaddress global config values, then calls initProxy to push the bypass rules into
 * HTTPConnection. The lookup methods isProxyRequired, setProxyDetails, proxyCheck and
 * getProxyDetails combine the useproxy flag with HTTPConnection.matchNonProxy to decide whether a
 * host goes through the proxy, and copy the stored details from getProxyProps. Many methods print
 * and swallow exceptions, so callers get defaults or empty results instead of failures.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class ProxyUtil {
	
	public static void initProxy(boolean useproxy,boolean bypassproxy,String dontproxylist) {
		try {

			if (useproxy) {
				if(bypassproxy)
				{
					HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");
				}
				else{
					HTTPConnection.doProxyFor("192.168.0.0/255.255.0.0");
				}
				doByPassProxy(dontproxylist);
				
			} else {
				HTTPConnection.setProxyServer(null, 80);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the first row of AM_ProxyServerConfig into the keys username, password, host and port,
	 * with the password column passed through DBQueryUtil.decodeBytes inside the SQL. An empty
	 * table or a failed query yields an empty Properties, which checkAndInsertIntoProxyProps
	 * treats as no stored row.
	 */
	public static Properties getProxyProps()
	{
		Properties props = new Properties();

		ResultSet rs = null;
		try {
				String query = "select proxyhost,proxyport,proxyusername,"+DBQueryUtil.decodeBytes("PROXYPASSWORD")+" as proxypassword from AM_ProxyServerConfig";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					props.setProperty("username", rs.getString("proxyusername"));
					props.setProperty("password", new String(rs.getBytes("proxypassword")));
					props.setProperty("host", rs.getString("proxyhost"));
					props.setProperty("port", rs.getString("proxyport"));
					// Stops after one row, so when the table has several rows only the first one
					// read is returned.
					break;
				}
				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return props;
		
	}
	
	/**
	 * With getFullDetails, adds useproxy, bypassproxy and dontProxyList from the global config to
	 * the stored row. The false form gives only the row, which is what
	 * checkAndInsertIntoProxyProps uses to test for an existing row.
	 */
	public static Properties getProxyProps(boolean getFullDetails)
	{
		Properties proxyProps = getProxyProps();
		try{
			if(getFullDetails) {
				proxyProps.setProperty("useproxy", DBUtil.getGlobalConfigValue("useproxy"));
				proxyProps.setProperty("bypassproxy", DBUtil.getGlobalConfigValue("bypassproxyforlocal"));
				proxyProps.setProperty("dontProxyList", DBUtil.getGlobalConfigValue("bypassproxyaddress"));
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return proxyProps;
	}
	
	/**
	 * Splits the list on ';' and excludes each non-blank token from proxying; tokens are passed
	 * untrimmed. A failure for one host is logged without stopping the rest. For example, "a.com;
	 * ;b.com" excludes a.com and b.com and skips the whitespace-only token.
	 */
	public static void doByPassProxy(String dontproxylist) throws Exception {
		StringTokenizer tokens = new StringTokenizer(dontproxylist, ";");
		while (tokens.hasMoreTokens()) {
			String bypasshost = tokens.nextToken();
			if (!bypasshost.trim().equals("")) {
				try {
					HTTPConnection.dontProxyFor(bypasshost);
				} catch (Exception e) {
					AMLog.debug("Exception occurred while excluding host for proxy : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Mirror of doByPassProxy: it puts each non-blank token back under the proxy.
	 * setProxyConfiguration uses it to undo the previously saved bypass list before storing a new
	 * one.
	 */
	public static void removeByPassProxy(String dontproxylist) throws Exception {
		StringTokenizer tokens = new StringTokenizer(dontproxylist, ";");
		while (tokens.hasMoreTokens()) {
			String bypasshost = tokens.nextToken();
			if (!bypasshost.trim().equals("")) {
				try {
					HTTPConnection.doProxyFor(bypasshost);
				} catch (Exception e) {
					AMLog.debug("Exception occurred while including host for proxy : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void setProxyProperties(String host, boolean proxyRequired)
	{
	}
	
	/**
	 * Returns false, and stores the failure message instead of the success message, when any
	 * saving or applying step throws. In both cases the message goes into the request attribute
	 * proxyMessage.
	 */
	public static boolean setProxyConfiguration(HttpServletRequest request,Properties props) {
		
		
		boolean proxyStatus = true;
		boolean useproxy = false;
		boolean bypassproxy = false;
		String user = null;
		String proxyHost = null; 
		String proxyPort = null;
		String proxyUsername = null;
		String proxyPassword = null; 
		String updateCredentials = null;
		// This default bypass list is kept when props is null or has no dontProxyList.
		String dontproxylist = "127.0.0.1";	
		user = (String) request.getSession().getAttribute("userName");
        // A session with no user name, or with a single space as the name, is recorded as root.
        if(user == null || " ".equals(user)){
        	user = "root";
        }
		if(props != null){
			useproxy = "true".equals(props.getProperty("useproxy"));
			if(useproxy){
				proxyHost  = props.getProperty("host"); 
				proxyPort  = props.getProperty("port");
				proxyUsername = props.getProperty("username");
				proxyPassword = props.getProperty("password"); 
				// A missing updateCredentials counts as "true", so the stored username and
				// password are overwritten unless the caller passes "false".
				updateCredentials = props.getProperty("updateCredentials") != null ? props.getProperty("updateCredentials") : "true";
				// A missing or empty port becomes 80.
				proxyPort = (proxyPort == null || proxyPort.equals("")) ? "80" : proxyPort;
			}
        	// The bypass flag and list are read even when the proxy is off, so they are still
        	// saved.
        	bypassproxy = "true".equals(props.getProperty("bypassproxy"));
        	dontproxylist = props.getProperty("dontProxyList") != null ? props.getProperty("dontProxyList") : dontproxylist;
		}
		
		String proxyMsg = FormatUtil.getString("haid.proxyconf.success");
		try{
			// The previously saved list is read first so that its hosts can be put back under the
			// proxy before the new list replaces it.
			String previousbypasshosts = DBUtil.hasGlobalConfigValue("bypassproxyaddress") ? DBUtil.getGlobalConfigValue("bypassproxyaddress"):"";
			request.setAttribute("host", proxyHost);
			request.setAttribute("userid", proxyUsername);
			if(useproxy){
				Properties prop = new Properties ();
				prop.setProperty("user", user);
				prop.setProperty("host", proxyHost);
				prop.setProperty("port", proxyPort);
				prop.setProperty("username", proxyUsername);
				prop.setProperty("password", proxyPassword);
				prop.setProperty("updateCredentials", updateCredentials);
				checkAndInsertIntoProxyProps(prop);
			}
			
			DBUtil.insertOrUpdateGlobalConfigValue("useproxy", useproxy+"");
			DBUtil.insertOrUpdateGlobalConfigValue("bypassproxyforlocal", bypassproxy+"");
			
			// Only a changed list is re-proxied and stored. For example, old "a;b" and new "b" put
			// a and b back under the proxy; if the proxy is on, initProxy then excludes b again.
			if(!previousbypasshosts.equals(dontproxylist)){
				removeByPassProxy(previousbypasshosts);
				DBUtil.insertOrUpdateGlobalConfigValue("bypassproxyaddress", dontproxylist);
			}
			initProxy(useproxy,bypassproxy,dontproxylist);
			setProxyProperties("", useproxy);
						
		}catch(Exception ee){
			ee.printStackTrace();
			proxyStatus = false;
			proxyMsg = FormatUtil.getString("proxyconf.failure");
		}
		request.setAttribute("proxyMessage", proxyMsg);
		return proxyStatus;
	}
	
	
	

		/**
		 * Picks one of three statements from whether a stored row exists and from
		 * updateCredentials. "true" rewrites credentials, host and port; "false" rewrites host and
		 * port only; no row, or any other value, inserts a new row for user with type HTTP.
		 * updateCredentials must not be null when a row exists. After the write, initProxyServer
		 * applies the host and port, and any failure is rethrown as SQLException.
		 */
		public static void checkAndInsertIntoProxyProps(Properties props)throws SQLException
		{
			String updateCredentials=props.getProperty("updateCredentials");
			String user=props.getProperty("user");
			String host=props.getProperty("host");
			int port=80;
			try{
			 // A missing or non-numeric port is logged and the port stays 80.
			 port=Integer.parseInt(props.getProperty("port"));
			}
			catch(Exception e){
				AMLog.debug("Exception in inserting the proxy Settings...:"+e.getMessage());
				e.printStackTrace();
			}
			String username=props.getProperty("username");
			String password=props.getProperty("password");
			Properties check = getProxyProps(false);
			PreparedStatement ps = null;
			try
			{
				// The existence check reads any row, so the update is not limited to the current user's row.
				if(check != null && !check.isEmpty() && updateCredentials.equals("true"))
				{
					ps = AMConnectionPool.getPreparedStatement("update AM_ProxyServerConfig set PROXYUSERNAME=?,PROXYPASSWORD="+DBQueryUtil.encodetoBytes("?")+",PROXYHOST=?,PROXYPORT=?");
					ps.setString(1, username);
					// The password bytes use the platform default charset, the same one that new
					// String(bytes) uses in getProxyProps.
					ps.setBytes(2, password.getBytes());
					ps.setString(3, host);
					ps.setInt(4, port);
				}
				else if(check!=null && !check.isEmpty() && updateCredentials.equals("false"))
				{
					ps = AMConnectionPool.getPreparedStatement("update AM_ProxyServerConfig set PROXYHOST=?,PROXYPORT=?");
					ps.setString(1, host);
					ps.setInt(2, port);
				}
				else
				{
					ps = AMConnectionPool.getPreparedStatement("insert into AM_ProxyServerConfig values(?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,'HTTP')");
					ps.setString(1, user);
					ps.setString(2, username);
					ps.setBytes(3, password.getBytes());
					ps.setString(4, host);
					ps.setInt(5, port);
				}
				ps.executeUpdate();
				initProxyServer(host,port);
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
				throw new SQLException(exp.getMessage(), exp);
			}
			finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
			/**
			 * Calls the static initProxyServer(String, int) of AMUrlMonitorProcess by reflection.
			 * The class object passed as receiver is ignored for a static method, and the int port
			 * is boxed into arglist. Any lookup or invocation failure is printed and ignored.
			 */
			private static void initProxyServer(String host,int port)
			{
				
				try{
					Object arglist[] = {host,port};
					Class initProxyClass = Class.forName("com.adventnet.appmanager.server.framework.AMUrlMonitorProcess");
					Method initProxyMethodToBeInvoked = initProxyClass.getDeclaredMethod("initProxyServer", new Class[]{String.class,int.class});
					initProxyMethodToBeInvoked.invoke(initProxyClass, arglist);

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
	
	
	
	/**
	 * Returns the same fixed credentials for every proxy authentication request. pass must not be null.
	 */
	private final static class ProxyAuth extends Authenticator
	  {
	    private PasswordAuthentication auth;

	    private ProxyAuth(String user, String pass)
	    {
	      auth = new PasswordAuthentication(user, pass.toCharArray());
	    }

	    @Override
	    protected PasswordAuthentication getPasswordAuthentication()
	    {
	      // Any non-proxy requestor, such as a web server asking for credentials, gets null, so
	      // the fixed account is offered only to the proxy.
	      return getRequestorType() == RequestorType.PROXY ? auth : null;
	    }
	  }
	
	/**
	 * This method will check whether the host is proxy configured or not
	 * @param host
	 * @return
	 */
	public static boolean isProxyRequired(String host) {
		// True only when useproxy is set and the trimmed, lower-cased host is not on
		// HTTPConnection's non-proxy list; host must not be null.
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		if( isProxyRequired && !HTTPConnection.matchNonProxy(host.trim().toLowerCase()) ) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * This method will set the proxy details in the props properties
	 * @param props
	 */
	public static void setProxyDetails(Properties props){
		if(props != null) {
			try {
				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				String host = (String) props.get("HostName");
				// A missing HostName makes trim throw, which lands in the catch and leaves
				// isProxyRequired unset in props.
				if(isProxyRequired && !HTTPConnection.matchNonProxy(host.trim().toLowerCase())){
					props.setProperty("isProxyRequired", String.valueOf(Boolean.TRUE));
					Properties proxyprop = getProxyProps(true);
					props.setProperty("proxyHost", proxyprop.getProperty("host"));
					props.setProperty("proxyPort", proxyprop.getProperty("port"));
					props.setProperty("proxyUsername", proxyprop.getProperty("username"));
					props.setProperty("proxyPassword", proxyprop.getProperty("password"));
				} else {
					props.setProperty("isProxyRequired", String.valueOf(Boolean.FALSE));
				}
			} catch (Exception e) {
				AMLog.debug("ProxyUtil: setProxyDetails() | Exception while setting Proxy props for HostName= "+props.get("HostName"));
				e.printStackTrace();
			}
		}
	}
	/***
	 * This method is used to return the proxyProperties for the given host name (will do FQDN proxy check as well)
	 * @param hostname
	 * @return proxyProps
	 */
	public static Properties proxyCheck(String hostname){
		Properties proxyProperty = new Properties();
		try {
			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			// Both the given name and its canonical name must miss the non-proxy list, so a bypass
			// entry written as either form takes effect. getFQDN runs only when the first check
			// passes. Otherwise, or on error, the result stays empty.
			if(isProxyRequired && !HTTPConnection.matchNonProxy(hostname.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(getFQDN(hostname).trim().toLowerCase())){
				proxyProperty = getProxyProps(true);
			}
		} catch (Exception e) {
			AMLog.debug( "ProxyUtil::proxyCheck("+hostname+")::Exception in FQDN proxy check method::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		return proxyProperty;
	}
	/***
	 * This method is used get the FQDN of the hostname
	 * @param hostname
	 * @return canonicalHostName
	 */
	private static String getFQDN(String hostName){
		// Falls back to the name as given when the lookup throws. getCanonicalHostName itself
		// returns the textual address when no name can be found.
		String fqdnHostName = null;
		try {
			fqdnHostName = InetAddress.getByName(hostName).getCanonicalHostName();
		} catch (Exception e) {
			fqdnHostName = hostName;
			AMLog.debug("ProxyUtil::getFQDN("+hostName+")::Exception in FQDN::Reason::"+e.getMessage());
			e.printStackTrace();
		}
		return fqdnHostName;
	}

	/**
	 * Returns a non-null Properties with isProxyRequired set in every path. It is true only when
	 * the host passes SecurityUtil.isValid and proxyCheck returns stored details. It is false for
	 * an invalid host, no applicable proxy, or an error.
	 */
	public static Properties getProxyDetails(String hostname) {
		Properties proxyProperty = null;
		boolean isProxyRequired = false;
		try {
			if (SecurityUtil.isValid(hostname)) {
				proxyProperty = ProxyUtil.proxyCheck(hostname);
				if(proxyProperty != null && !proxyProperty.isEmpty()){
					isProxyRequired = true;
				}
			}
		} catch (Exception e) {
			AMLog.debug("ProxyUtil :: " + " getProxyDetails() :: " + "HostName: " + hostname + " :: Exception occured while checking Proxy Configured. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		if (proxyProperty == null) {
			proxyProperty = new Properties();
		}
		proxyProperty.setProperty("isProxyRequired", String.valueOf(isProxyRequired));
		return proxyProperty;
	}
}
