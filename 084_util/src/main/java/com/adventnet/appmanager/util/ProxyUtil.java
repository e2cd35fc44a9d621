package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps static, process-wide exception lists (exact host names, domain suffixes, address/mask
 * pairs) that decide which targets skip the proxy.
 */
public class ProxyUtil
{

    /**
     * Keys are lowercased host names matched exactly. Values are always the empty string.
     */
    private static CIHashtable non_proxy_host_list       = new CIHashtable();
    /**
     * Domain suffixes, each starting with '.', matched with endsWith.
     */
    private static Vector      non_proxy_dom_list        = new Vector();
    /**
     * Parallel to non_proxy_mask_list: entry i of each forms one pattern, so both must always be
     * added and removed at the same index.
     */
    private static Vector      non_proxy_addr_list       = new Vector();
    private static Vector      non_proxy_mask_list       = new Vector();
    /**
     * string2arr returns an empty array for longer input.
     */
    private static final int   IP_LENGTH_MAX             = 100;    
	
	/**
	 * Changes the lists only when proxying is on. When it is off, earlier entries stay. A null
	 * list makes StringTokenizer throw, which is printed and swallowed here.
	 */
	public static void initProxy(boolean useproxy, boolean bypassproxy, String dontproxylist)
	{
		try
		{
			if (useproxy)
			{	
				if (bypassproxy) {
					ProxyUtil.dontProxyFor("192.168.0.0/255.255.0.0");
				} else {
					ProxyUtil.doProxyFor("192.168.0.0/255.255.0.0");
				}	
				doByPassProxy(dontproxylist);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first row of AM_ProxyServerConfig. With no row, or on failure, it returns an
	 * empty Properties, which callers treat as "no proxy configured".
	 */
	public static Properties getProxyProps()
	{
        Properties props = new Properties();
        ResultSet rs = null;
        try{
			// The password is read back through DBQueryUtil.decodeBytes and aliased so it can be
			// fetched by name as bytes.
			String query="select proxyhost,proxyport,proxyusername,"+DBQueryUtil.decodeBytes("PROXYPASSWORD")+" as proxypassword from AM_ProxyServerConfig";
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				// setProperty rejects null values, so a null column throws here and the catch
				// returns only the fields set before it.
				props.setProperty("username", rs.getString("proxyusername"));
				// Default-charset decoding, matching password.getBytes() used when writing in
				// checkAndInsertIntoProxyProps.
				props.setProperty("password", new String(rs.getBytes("proxypassword")));
				props.setProperty("host", rs.getString("proxyhost"));
				props.setProperty("port", rs.getString("proxyport"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
            // The finally block still closes the statement after this return.
            return props;
		}finally{
            if(rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
		return props;
	}
	
	/**
	 * The useproxy flag is stored under both "useproxy" and "status", and the bypass list under
	 * both "dontProxyList" and "noproxyhostlist", so readers of either key name work. A failure
	 * here keeps the fields already read.
	 */
	public static Properties getProxyProps(boolean getFullDetails){
		Properties proxyProps = getProxyProps();
		try{
			if(getFullDetails){
				proxyProps.setProperty("useproxy", DBUtil.getGlobalConfigValue("useproxy"));
				proxyProps.setProperty("status", DBUtil.getGlobalConfigValue("useproxy"));
				proxyProps.setProperty("bypassproxy", DBUtil.getGlobalConfigValue("bypassproxyforlocal"));
				proxyProps.setProperty("dontProxyList", DBUtil.getGlobalConfigValue("bypassproxyaddress"));
				proxyProps.setProperty("noproxyhostlist", DBUtil.getGlobalConfigValue("bypassproxyaddress"));
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return proxyProps;
	}

	public static void doByPassProxy(String dontproxylist) throws Exception
	{
		// Entries are ';'-separated and blanks are skipped. A failing entry is logged and the rest
		// are still applied.
		StringTokenizer tokens = new StringTokenizer(dontproxylist, ";");
		while (tokens.hasMoreTokens())
		{
			String bypasshost = tokens.nextToken();			
			if(!bypasshost.trim().equals("")){
				try
				{
					ProxyUtil.dontProxyFor(bypasshost);
				}
				catch (Exception e)
				{
					AMLog.debug("Exception occurred while excluding host for proxy : " + e.getMessage());
                    e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Inverse of doByPassProxy: each ';'-separated entry is removed from the exception lists.
	 */
	public static void removeByPassProxy(String dontproxylist) throws Exception {
        StringTokenizer tokens = new StringTokenizer(dontproxylist, ";");
        while (tokens.hasMoreTokens()) { 
             String bypasshost = tokens.nextToken();
             if(!bypasshost.trim().equals("")){
	             try {
	                 ProxyUtil.doProxyFor(bypasshost);
	             }
	             catch (Exception e) {
	                 AMLog.debug("Exception occurred while including host for proxy : " +e.getMessage());
                     e.printStackTrace();
	             }
             }
        }
	}
	
	public static boolean setProxyConfiguration(HttpServletRequest request, Properties props)
	{
        boolean proxyStatus = true;
		boolean useproxy = false;
		boolean bypassproxy = false;
        String user=null;
        String proxyHost=null;
        String proxyPort=null;
        String proxyUsername=null;
        String proxyPassword=null;
        String updateCredentials=null;
        String dontproxylist="127.0.0.1";
        user=(String)request.getSession().getAttribute("userName");
        // Only null or a single space falls back to "root". An empty string is kept.
        if (user==null || " ".equals(user)){
        	user="root";
        }
        if(props != null){
        	useproxy = "true".equals(props.getProperty("useproxy"));
            if(useproxy){
            	proxyHost=props.getProperty("host");
            	proxyPort=props.getProperty("port");
            	proxyUsername=props.getProperty("username");
            	proxyPassword=props.getProperty("password");
            	// Defaults to "true", so stored credentials are overwritten unless the caller
            	// passes "false".
            	updateCredentials=props.getProperty("updateCredentials")!=null?props.getProperty("updateCredentials"):"true";
            	proxyPort=proxyPort!=null && !proxyPort.equals("")?proxyPort:"80";
            }
        	bypassproxy = "true".equals(props.getProperty("bypassproxy"));
        	dontproxylist = props.getProperty("dontProxyList") != null ? props.getProperty("dontProxyList") : dontproxylist;
        }
        String proxyMsg = FormatUtil.getString("haid.proxyconf.success");
		try
		{
	        // Read before it is overwritten so the old entries can be removed from the in-memory
	        // lists.
	        String previousbypasshosts=DBUtil.hasGlobalConfigValue("bypassproxyaddress") ? DBUtil.getGlobalConfigValue("bypassproxyaddress") : "";
	        request.setAttribute("host",proxyHost);
	        request.setAttribute("userid",proxyUsername);
	        if(useproxy){
	        	 Properties insertProps=new Properties();
	        	 insertProps.setProperty("user", user);
	        	 insertProps.setProperty("host", proxyHost);
	        	 insertProps.setProperty("port", proxyPort);
	        	 insertProps.setProperty("username", proxyUsername);
	        	 insertProps.setProperty("password", proxyPassword);
	        	 insertProps.setProperty("updateCredentials", updateCredentials);
	        	 checkAndInsertIntoProxyProps(insertProps);
	        }
	        DBUtil.insertOrUpdateGlobalConfigValue("useproxy",useproxy+"");
	        DBUtil.insertOrUpdateGlobalConfigValue("bypassproxyforlocal",bypassproxy+"");
	        // When the list is unchanged it is neither removed nor rewritten. initProxy re-adding
	        // it is harmless because dontProxyFor skips duplicates.
	        if(!previousbypasshosts.equals(dontproxylist)) {
            	removeByPassProxy(previousbypasshosts);
	            DBUtil.insertOrUpdateGlobalConfigValue("bypassproxyaddress",dontproxylist);
            }
	        initProxy(useproxy, bypassproxy, dontproxylist);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
            proxyStatus = false;
            proxyMsg = FormatUtil.getString("proxyconf.failure");
		}
        request.setAttribute("proxyMessage", proxyMsg);
		return proxyStatus;
	}
	
	 /**
	  * Updates the existing row when one is found, otherwise inserts. A port that does not parse
	  * stays 80. With an existing row, updateCredentials must be "true" or "false": null throws
	  * inside the try, and any other value falls through to insert.
	  */
	 public static void checkAndInsertIntoProxyProps(Properties props) throws SQLException{
			String updateCredentials=props.getProperty("updateCredentials");
			String user=props.getProperty("user");
			String host=props.getProperty("host");
			int port=80;
			try{
				port=Integer.parseInt(props.getProperty("port"));
			}catch(Exception e){
				AMLog.debug("Exception in inserting the proxy Settings...:"+e.getMessage());
                e.printStackTrace();
			}
			String username=props.getProperty("username");
			String password=props.getProperty("password");
			// Never null, since getProxyProps always returns an object. Empty means no row was
			// read.
			Properties check=getProxyProps(false);
			PreparedStatement ps=null;
			try{
				if(check!=null && !check.isEmpty() && updateCredentials.equals("true")){
					// The existence check reads any row, so the update is not limited to the current user's row.
					ps=AMConnectionPool.getPreparedStatement("update AM_ProxyServerConfig set PROXYUSERNAME=?,PROXYPASSWORD="+DBQueryUtil.encodetoBytes("?")+",PROXYHOST=?,PROXYPORT=?");
					ps.setString(1, username);
					ps.setBytes(2, password.getBytes());
					ps.setString(3, host);
					ps.setInt(4, port);
				}else if(check!=null && !check.isEmpty() && updateCredentials.equals("false")){
					ps=AMConnectionPool.getPreparedStatement("update AM_ProxyServerConfig set PROXYHOST=?,PROXYPORT=?");
					ps.setString(1, host);
					ps.setInt(2, port);
				}else{
					// Relies on table column order: user, username, password, host, port, then the
					// constant 'HTTP'.
					ps=AMConnectionPool.getPreparedStatement("insert into AM_ProxyServerConfig values(?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,'HTTP')");
					ps.setString(1, user);
					ps.setString(2, username);
					ps.setBytes(3, password.getBytes());
					ps.setString(4, host);
					ps.setInt(5, port);
				}
				ps.executeUpdate();
			}catch(Exception exp){
				exp.printStackTrace();
				throw new SQLException(exp.getMessage(), exp);
			}finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
		}
	
	/**
	 * Answers every proxy authentication request with the same fixed credentials, whatever the
	 * host or scheme.
	 */
	private static final class ProxyAuth extends Authenticator{

		private PasswordAuthentication auth;

		private ProxyAuth(String user, String pass){
			auth = new PasswordAuthentication(user, pass.toCharArray());
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication()
		{
			return getRequestorType() == RequestorType.PROXY ? auth : null;
		}
	}
	
	/**
	 * Checks DB entries whether the give host is proxy or not
	 * @param host is String of IP Address or HostName
	 * @return boolean is proxy required or not
	 */
	public static boolean isProxyRequired(String host){
		// Returns false whenever the global useproxy flag is off, without consulting the lists.
		// host must not be null.
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		if(isProxyRequired){
			if(matchNonProxy(host.trim().toLowerCase())){
				isProxyRequired = false;
			}
		}
		return isProxyRequired;
	}

	/**
	 * Checks DB entries whether the give host and its FQDN is proxy or not
	 * @param host is String of IP Address or HostName
	 * @param fqdnHost is String of FQDN of host
	 * @return boolean is proxy required or not
	 */
	public static boolean isProxyRequired(String host, String fqdnHost)
	{
		// fqdnHost is only examined, and must then be non-null, when host itself is not excepted.
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		if (isProxyRequired)
		{
			if (matchNonProxy(host.trim().toLowerCase()))
				isProxyRequired = false;
			else if (matchNonProxy(fqdnHost.trim().toLowerCase()))
				isProxyRequired = false;
		}
		return isProxyRequired;
	}
	
	/**
	 * Use this method to set Proxy Details for EUM Availability check.
	 * @param props properties holding the HostName; the proxy details are stored into it
	 */
	
	public static void setProxyDetails(Properties props) {
		// A null HostName throws inside the try, leaving isProxyRequired unset.
		if (props != null) {
			try {
				String host = (String) props.get("HostName");
				if (isProxyRequired(host)) {
					props.setProperty("isProxyRequired", String.valueOf(Boolean.TRUE));
					Properties proxyprop = getProxyProps(true);
					// With no proxy row, getProperty yields null and setProperty throws.
					// isProxyRequired then stays "true" without the proxy fields.
					props.setProperty("proxyHost", proxyprop.getProperty("host"));
					props.setProperty("proxyPort", proxyprop.getProperty("port"));
					props.setProperty("proxyUsername", proxyprop.getProperty("username"));
					props.setProperty("proxyPassword", proxyprop.getProperty("password"));
				} else {
					props.setProperty("isProxyRequired", String.valueOf(Boolean.FALSE));
				}
			} catch (Exception e) {
				AMLog.debug("ProxyUtil: setProxyDetails() | Exception while setting Proxy props for HostName= " + props.get("HostName"));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Use this method to check whether proxy is configured for the given
	 * @param hostname HostName, resource.
	 * @return Properties proxyProperty if proxy is configured other wise it returns empty properties object
	 */
	
	public static Properties proxyCheck(String hostname)
	{
		Properties proxyProperty = new Properties();
		try
		{
			// Short-circuit: the DNS lookup in getFQDN runs only when the name as given still
			// needs the proxy.
			if (ProxyUtil.isProxyRequired(hostname) && ProxyUtil.isProxyRequired(getFQDN(hostname)))
			{
				proxyProperty = ProxyUtil.getProxyProps(true);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("ProxyUtil::proxyCheck(" + hostname + ")::Exception in FQDN proxy check method::Reason::" + e.getMessage());
            e.printStackTrace();
		}
		return proxyProperty;
	}
	
	/**
	 * Use this method get FQDN for the given host name.
	 * @param hostName name, resource.
	 * @return String of FQDN
	 */
	private static String getFQDN(String hostName)
	{
		String fqdnHostName = null;
		try
		{
			// On lookup failure the given name is returned, so the caller still gets a value to
			// check.
			fqdnHostName = InetAddress.getByName(hostName).getCanonicalHostName();
		}
		catch (Exception e)
		{
			fqdnHostName = hostName;
			AMLog.debug("ProxyUtil::getFQDN(" + hostName + ")::Exception in FQDN::Reason::" + e.getMessage());
            e.printStackTrace();
		}
		return fqdnHostName;
	}
	
	/**
	 * Always returns a non-null Properties with "isProxyRequired" set. A hostname rejected by
	 * SecurityUtil.isValid yields "false" with no lookup.
	 */
	public static Properties getProxyDetails(String hostname)
	{
		Properties proxyProperty = null;
		boolean isProxyRequired = false;
		try
		{
			if (SecurityUtil.isValid(hostname))
			{
				proxyProperty = proxyCheck(hostname);
				if (proxyProperty != null && !proxyProperty.isEmpty())
				{
					isProxyRequired = true;
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("ProxyUtil ::  getProxyDetails() :: HostName: " + hostname + " :: Exception occured while checking Proxy Configured. Error Message: " + e.getMessage());
            e.printStackTrace();
		}
		if (proxyProperty == null)
		{
			proxyProperty = new Properties();
		}
		proxyProperty.setProperty("isProxyRequired", String.valueOf(isProxyRequired));
		return proxyProperty;
	}
	
	public static void constructProxyProperties(String hostName, Properties props)
	{
		Properties proxyProperty = proxyCheck(hostName);
		Boolean isProxyRequired = SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty();
		// Uses the key "isProxyEnabled", not "isProxyRequired". Properties.put rejects null, so a
		// missing proxy field throws to the caller.
		props.put("isProxyEnabled", String.valueOf(isProxyRequired));
		if (isProxyRequired)
		{
			props.put("proxyHost", proxyProperty.get("host"));
			props.put("proxyPort", proxyProperty.get("port"));
			props.put("proxyUsername", proxyProperty.get("username"));
			props.put("proxyPassword", proxyProperty.get("password"));
		}
	}

	/**
	 * Removes a domain name or host name or address to the list of exceptions
	 * @return true if the specified string matches an existing element.
	 */
	public static synchronized boolean doProxyFor(String host) throws IllegalArgumentException
	{
		// Input is classified exactly as in dontProxyFor so the same string finds the same entry.
		// Returns true only if something was removed.
		if(host != null && !host.trim().equals("")){
			// lowercase so that domain and host compares are case insensitive
			host=host.trim().toLowerCase();
			int idx, slash;
			if (host.charAt(0) == '.')
			{
				return non_proxy_dom_list.removeElement(host);
			}
			else
			{
				// Any character other than a digit, '.' or '/' (for example ':' in IPv6 text)
				// makes the entry a host name.
				for (idx = 0; idx < host.length(); idx++)
				{
					if (!Character.isDigit(host.charAt(idx)) &&
							host.charAt(idx) != '.' &&
							host.charAt(idx) != '/')// it's a host name!
					{
						return non_proxy_host_list.remove(host) != null;
					}
				}
				// It's a IP address!
				byte[] ip_addr;
				byte[] ip_mask;
				if ((slash = host.indexOf('/')) != -1)
				{
					ip_addr = string2arr(host.substring(0, slash));
					ip_mask = string2arr(host.substring(slash + 1));
					if (ip_addr.length != ip_mask.length)
					{
						throw new IllegalArgumentException("length of IP-address (" +
								ip_addr.length +
								") != length of netmask (" +
								ip_mask.length +
								")");
					}
				}
				else
				{ // let's create a mask for the address, all elements = 255 (ip talk :)
					// A mask of all 0xFF bytes means an exact address match.
					ip_addr = string2arr(host);
					ip_mask = new byte[ip_addr.length];
					for (idx = 0; idx < ip_mask.length; idx++)
					{
						ip_mask[idx] = (byte) (-1);
					}
				}
				for (idx = 0; idx < non_proxy_addr_list.size(); idx++)
				{
					byte[] addr = (byte[]) non_proxy_addr_list.elementAt(idx);
					byte[] mask = (byte[]) non_proxy_mask_list.elementAt(idx);

					if (addr.length == ip_addr.length)
					{
						int idx2;
						for (idx2 = 0; idx2 < addr.length; idx2++)
						{
							if ((ip_addr[idx2] & mask[idx2]) != (addr[idx2] & mask[idx2]) ||
									mask[idx2] != ip_mask[idx2])
							{
								break;
							}
						}
						if (idx2 == addr.length)
						{
							non_proxy_addr_list.removeElementAt(idx);
							non_proxy_mask_list.removeElementAt(idx);
							return true;
						}
					}
				}
				return false;
			}
		}
		return false;
	}

    /**
     * Add a domain name (starting with '.' like ".domain.com.") or
     * a host name or address to the list of exceptions (hosts not
     * proxied). When using a domain, the domain become a suffix,
     * and all hosts in that domain will not be proxied.
     * A IP address and a netmask must be in the form 12.14.156.8/255.255.255.0.
     * When a netmask is set the behavior is the same as when a domain is
     * set, notice that the specified IP address have to be really a subnet address,
     * for example where the mask is 255.255.255.0 the subnet address is the 4th
     * byte must be a 0, for example 129.196.164.0.
     *
     * @exception IllegalArgumentException : in case the IP address and
     * the netmask have different length (one is v4 the other v6 for example).
     */
	public static synchronized void dontProxyFor(String host) throws IllegalArgumentException
	{
		// Null or blank input is ignored.
		if(host != null && !host.trim().equals("")){
			host=host.trim().toLowerCase();
			int idx, slash;
			if (host.charAt(0) == '.')
			{
				if (!non_proxy_dom_list.contains(host))
					non_proxy_dom_list.addElement(host);
			}
			else
			{
				for (idx = 0; idx < host.length(); idx++)
				{
					if (!Character.isDigit(host.charAt(idx)) &&
							host.charAt(idx) != '.' &&
							host.charAt(idx) != '/') // it's a host name!
					{
						non_proxy_host_list.put(host, "");
						return;
					}
				}
				// It's a IP address!
				byte[] ip_addr;
				byte[] ip_mask;
				if ((slash = host.indexOf('/')) != -1)
				{
					ip_addr = string2arr(host.substring(0, slash));
					ip_mask = string2arr(host.substring(slash + 1));
					if (ip_addr.length != ip_mask.length)
					{
						throw new IllegalArgumentException("length of IP-address (" +
								ip_addr.length +
								") != length of netmask (" +
								ip_mask.length +
								")");
					}
				}
				else
				{ // let's create a mask for the address, all elements = 255 (ip talk :)
					ip_addr = string2arr(host);
					ip_mask = new byte[ip_addr.length];
					for (idx = 0; idx < ip_mask.length; idx++)
					{
						ip_mask[idx] = (byte) (-1);
					}
				}
				for (idx = 0; idx < non_proxy_addr_list.size(); idx++)
				{
					byte[] addr = (byte[]) non_proxy_addr_list.elementAt(idx);
					byte[] mask = (byte[]) non_proxy_mask_list.elementAt(idx);

					if (addr.length == ip_addr.length)
					{
						int idx2;
						for (idx2 = 0; idx2 < addr.length; idx2++)
						{
							if ((ip_addr[idx2] & mask[idx2]) != (addr[idx2] & mask[idx2]) ||
									mask[idx2] != ip_mask[idx2])
							{
								break;
							}
						}
						if (idx2 == addr.length)
						{ // such pattern already exists!
							return;
						}
					}
				}
				// The address is stored unmasked. Every comparison masks both sides.
				non_proxy_addr_list.addElement(ip_addr);
				non_proxy_mask_list.addElement(ip_mask);
			}
		}
	}

	/**
	 * Check if a given host should go through the proxy, or on the
	 * contrary shouldn't be proxied.
	 * Returns true if the host name matches a host in the exception
	 * list, or if a domain in the exception list is a suffix of the
	 * host name, or if the host's IP address matches an IP address in the
	 * exception list, or if the host is empty.
	 */
	private static boolean matchNonProxy(String host)
	{
		// Null or blank counts as not proxied. Checks run in order: exact host, domain suffix,
		// then resolved addresses. ".example.com" matches "a.example.com" but not "example.com".
		if(host != null && !host.trim().equals("")){
			Vector dom_list, addr_list, mask_list;
			synchronized (ProxyUtil.class)
			{
				dom_list = new Vector(non_proxy_dom_list);
				addr_list = new Vector(non_proxy_addr_list);
				mask_list = new Vector(non_proxy_mask_list);
			}
			if (non_proxy_host_list.get(host) != null)
			{
				return true;
			}
			int idx;
			for (idx = 0; idx < dom_list.size(); idx++)
			{
				if (host.endsWith((String) dom_list.elementAt(idx)))
				{
					return true;
				}
			}
			// Avoids a DNS lookup when no address patterns exist.
			if (addr_list.size() == 0) // <=> mask_list.size()
			{
				return false;
			}
			try
			{
				// An IP literal is parsed without a lookup. An unknown host means the proxy is
				// used.
				InetAddress[] host_addr = InetAddress.getAllByName(host);
				for (idx = 0; idx < addr_list.size(); idx++)
				{
					byte[] addr = (byte[]) addr_list.elementAt(idx);
					byte[] mask = (byte[]) mask_list.elementAt(idx);
					for (int idx2 = 0; idx2 < host_addr.length; idx2++)
					{
						byte[] raw_addr = host_addr[idx2].getAddress();
						if (raw_addr.length == addr.length)
						{
							int idx3;
							for (idx3 = 0; idx3 < raw_addr.length; idx3++)
							{
								if ((raw_addr[idx3] & mask[idx3]) != (addr[idx3] & mask[idx3]))
								{
									break;
								}
							}
							if (idx3 == raw_addr.length)
							{
								return true;
							}
						}
					}
				}
			}
			catch (UnknownHostException uhe)
			{
				return false;
			}
		}else{
			return true;
		}
		return false;
	}// matchNonProxy()
	
	/**
	 * Convenient method to convert an IP address from string
	 * representation, to byte array representation, net byte orde
	 */
	private static byte[] string2arr(String ip)
	{
		byte[] arr = new byte[0];
		if(ip != null && ip.length() <= IP_LENGTH_MAX){
			char[] ip_char = new char[ip.length()];
			ip.getChars(0, ip_char.length, ip_char, 0);
			int idx, cnt = 0;
			for (idx = 0; idx < ip_char.length; idx++)
			{
				if (ip_char[idx] == '.')
					cnt++;
			}
			arr = new byte[cnt + 1];
			int pos = 0;
			cnt = 0;
			for (idx = 0; idx < ip_char.length; idx++)
			{
				if (ip_char[idx] == '.')
				{
					arr[cnt] = (byte) Integer.parseInt(ip.substring(pos, idx));
					cnt++;
					pos = idx + 1;
				}
			}
			arr[cnt] = (byte) Integer.parseInt(ip.substring(pos));
		}
		return arr;
	}

	
	
}
