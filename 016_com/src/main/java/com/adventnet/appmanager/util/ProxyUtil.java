/*
 * Sets up outbound proxy use at two levels: the HTTPClient library's per-host proxy rules, and the
 * JVM-wide http/https proxy system properties plus a default Authenticator. initProxy and the two
 * bypass helpers adjust HTTPClient's lists from a ';'-separated host list. setProxyProperties
 * loads the proxy server and credentials from AM_ProxyServerConfig. It then builds nonProxyHosts
 * from the existing property or from the stored bypassproxyaddress value. When no proxy is wanted
 * for a site-local target, it adds that host and saves it through addNonProxyHostInGlobalSettings.
 * initProxy and setProxyProperties print exceptions rather than throw them; the bypass helpers
 * pass them to the caller.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.StringTokenizer;

public class ProxyUtil {

    public static void initProxy(boolean useproxy, boolean bypassproxy, String dontproxylist) 
    {
        try 
        {
            if(useproxy)
            {
                if(bypassproxy)
                {
                    HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");
                }
                else
                {
                    HTTPConnection.doProxyFor("192.168.0.0/255.255.0.0");
                }
                doByPassProxy(dontproxylist);
            }
            else
            {
                HTTPConnection.setProxyServer(null, 80);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * StringTokenizer skips empty tokens, and whitespace-only entries are skipped here. Other
     * entries are passed untrimmed, so "a; b" excludes "a" and " b".
     */
    public static void doByPassProxy(String dontproxylist) throws Exception
    {
        StringTokenizer tokens = new StringTokenizer(dontproxylist,";");
        while(tokens.hasMoreTokens())
        {
            String bypasshost = tokens.nextToken();
            if(!bypasshost.trim().equals(""))
            {
                HTTPConnection.dontProxyFor(bypasshost);
            }
        }
    }
    /**
     * Uses the same splitting as doByPassProxy but puts each host back on the proxied list.
     */
    public static void removeByPassProxy(String dontproxylist) throws Exception
    {
        StringTokenizer tokens = new StringTokenizer(dontproxylist,";");
        while(tokens.hasMoreTokens())
        {
            String bypasshost = tokens.nextToken();
            if(!bypasshost.trim().equals(""))
            {
                HTTPConnection.doProxyFor(bypasshost);
            }
        }
    }
    public static void setProxyProperties(String host, boolean proxyRequired) 
    {
        ResultSet rs=null;
        try 
        {
            // The lookup runs only while http.proxySet is unset. Once a call has set it, later
            // calls go straight to the bypass-list step.
            if(System.getProperty("http.proxySet") == null && proxyRequired) {
                String proxyUser = "";
                String proxyPass = "";
                String proxyHost = "";
                String proxyPort = "";
                // The password column is wrapped in DBQueryUtil.decode and aliased, so
                // getString("proxypassword") can read it.
                String query = "select proxyhost,proxyport,proxyusername,"+DBQueryUtil.decode(Constants.ENCODEKEY, "PROXYPASSWORD")+" as proxypassword from AM_ProxyServerConfig";
                rs = AMConnectionPool.executeQueryStmt(query);
                // Only the first row is used. With no row, no property is set and http.proxySet
                // stays unset, so the next call queries again.
                if(rs.next()) {
                    proxyUser = rs.getString("proxyusername");
                    proxyPass = rs.getString("proxypassword");
                    proxyHost = rs.getString("proxyhost");
                    proxyPort = rs.getString("proxyport");
                    //HTTPS SETTINGS START
                    System.setProperty("https.proxySet","true");
                    System.setProperty("https.proxyHost",proxyHost);
                    System.setProperty("https.proxyPort",proxyPort);
                    if(proxyUser != null) {
                        Authenticator.setDefault(new ProxyAuth(proxyUser,proxyPass));
                    }
                    //HTTPS Settings END
                    System.setProperty("http.proxySet", "true");
                    System.setProperty("http.proxyHost", proxyHost);
                    System.setProperty("http.proxyPort", proxyPort);
                    System.setProperty("http.proxyUser", proxyUser);
                    System.setProperty("http.proxyPassword",proxyPass);
                }
            }
        } 
        catch(Exception e) 
        {
            e.printStackTrace();
        }
        finally{
        	// Runs even when the query throws, so the statement is released on every path.
        	AMConnectionPool.closeStatement(rs);
        }
        String fullhost = null;
        try
        {
            String bypasshosts = "";
            // A non-empty http.nonProxyHosts takes precedence, and the stored list is read only
            // when the property is unset or empty.
            String nph = System.getProperty("http.nonProxyHosts");
            if(nph != null && !nph.equals(""))
            {
                bypasshosts = nph;
            }
            else
            {
                ResultSet rss = AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG where name = 'bypassproxyaddress'");
                if(rss.next())
                {
                    String tmp = rss.getString("value");
                    StringTokenizer tok = new StringTokenizer(tmp,";");
                    while(tok.hasMoreTokens())
                    {
                        // The stored list uses ';' but the JVM property uses '|'. Tokens are
                        // rejoined with '|' and the trailing one is cut, so "a;b" becomes "a|b|"
                        // and then "a|b".
                        bypasshosts +=tok.nextToken()+"|";
                    }
                    bypasshosts = bypasshosts.substring(0,bypasshosts.lastIndexOf("|"));
                }
                rss.close();
            }
            String s = "";
            // A host is added to the bypass list only when the caller needs no proxy and the
            // target resolves to a site-local address. An unresolvable host raises
            // UnknownHostException, which is caught silently and leaves both nonProxyHosts
            // properties unchanged.
            if(!proxyRequired)
            {
                InetAddress add = InetAddress.getByName(host);
                if(add.isSiteLocalAddress())
                {
                    String nphtoadd = "";
                    fullhost= add.getCanonicalHostName();	
                    String cuthost = add.getHostName();
                    if(!fullhost.equals(cuthost))
                    {
                        // The part of the canonical name after the short name is taken as the
                        // domain. For example, "srv" with canonical name "srv.corp.local" gives
                        // ".corp.local", so s becomes "*.corp.local|srv" and the stored form is
                        // "*.corp.local;srv".
                        String domain = fullhost.substring(cuthost.length());
                        // indexOf is a substring check. When the domain wildcard is already
                        // listed, only the short name is added, and only if it is not already
                        // present.
                        if(bypasshosts.indexOf("*"+domain)==-1)
                        {
                            s = "*"+domain+"|"+cuthost;
                            nphtoadd = "*"+domain+";"+cuthost;
                        }
                        else if(bypasshosts.indexOf(cuthost) == -1)
                        {
                            s = cuthost;
                            nphtoadd = cuthost;
                        }
                    }
                    else
                    {
                        if(bypasshosts.indexOf(cuthost) == -1)
                        {
                            s = cuthost;
                            nphtoadd = cuthost;
                        }
                    }
                    if(!nphtoadd.equals(""))
                    {
                        // This uses ';' to match the stored format, while s uses '|' for the JVM
                        // property.
                        addNonProxyHostInGlobalSettings(nphtoadd);
                    }
                }
            }
            String toset = "";
            // New entries go before the existing list, and empty parts are dropped so the value
            // never starts or ends with '|'.
            if(!bypasshosts.equals("") && !s.equals(""))
            {
                toset = s+"|"+bypasshosts;
            }
            else if(!bypasshosts.equals(""))
            {
                toset = bypasshosts;
            }
            else if(!s.equals(""))
            {
                toset = s;
            }

            // The same value is applied to https so both schemes bypass the same hosts.
            System.setProperty("http.nonProxyHosts", toset);
            //HTTPS SETTINGS
            System.setProperty("https.nonProxyHosts", toset);
        }
        catch(UnknownHostException uhe)
        {
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Appends the host to the stored bypassproxyaddress value with ';', or inserts the row when
     * none exists. Errors are printed and the statement is closed in finally.
     */
    private static void addNonProxyHostInGlobalSettings(String host)
    {
        ResultSet rs=null;
        try
        {
            String query = "select value from AM_GLOBALCONFIG where name='bypassproxyaddress'";
            rs = AMConnectionPool.executeQueryStmt(query);
            String toupdate = "";
            if(rs.next())
            {
                toupdate = rs.getString("value")+";"+host;
                // quotes are doubled so the value stays a single SQL literal
                AMConnectionPool.executeUpdateStmt("update AM_GLOBALCONFIG set value='"+toupdate.replace("'", "''")+"' where name='bypassproxyaddress'");
            }
            else
            {
                toupdate = host;
                AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) values ('bypassproxyaddress','"+toupdate.replace("'", "''")+"')");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Replaces the JVM-wide default Authenticator and answers only proxy requests with these
     * credentials.
     */
    private static final class ProxyAuth extends Authenticator { 
        private PasswordAuthentication auth;

        private ProxyAuth(String user, String password) 
        {
            auth = new PasswordAuthentication(user, password.toCharArray());
        }

        protected PasswordAuthentication getPasswordAuthentication() 
        {
            // Returning null for any other requestor type, such as a server asking for login,
            // means the JVM has no credentials to offer for that request.
            return getRequestorType() == RequestorType.PROXY ? auth : null;
        }
    }

}
