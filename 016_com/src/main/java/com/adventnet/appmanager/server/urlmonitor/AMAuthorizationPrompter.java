/*
 * Supplies the HTTP client with a username and password when a server or a proxy asks for
 * authentication. Proxy challenges are answered from AM_ProxyServerConfig by host and port, or
 * else from system properties. Server challenges go through a fixed order of lookups:
 * realm-specific entries and queries, then a one-shot entry for the current thread in authinfo,
 * then the monitor type of the URL id stored for this thread in UrlDataCollector.threadurlid, and
 * finally AM_URL rows matched by id or by URL prefix. The first lookup that yields a row or entry
 * wins.
 */
package com.adventnet.appmanager.server.urlmonitor;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMAuthorizationPrompter implements AuthorizationPrompter {

    static Log log = LogFactory.getLog("UrlDataCollector");
    /**
     * Holds Properties with "username" and "password" keys under two kinds of key. A "host#port"
     * string is used for the Tomcat manager realm and is only read, so it is reused. A Long of a
     * thread's hashCode is removed when read, so it answers a single challenge.
     */
    public static Hashtable authinfo = new Hashtable();

    /**
     * Doubles backslashes and single quotes so the value can sit inside a '...' SQL literal; for
     * example O'Brien\x becomes O''Brien\\x. A null value is returned as null, and string
     * concatenation then writes "null" into the query.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Quotes the value for a LIKE pattern used with escape '!', so that '%' and '_' match literally.
     */
    private static String likePrefix(String value) {
        // '!' is doubled first, so the '!' characters added before '%' and '_' are not escaped
        // again; for example "a_b%" becomes "a!_b!%" before quoting. A null value throws
        // NullPointerException.
        return quoteLiteral(value.replace("!", "!!").replace("%", "!%").replace("_", "!_"));
    }

    /**
     * Returns the user and password from the first matching proxy row, with the password column
     * passed through DBQueryUtil.decode. If there is no row, it uses the proxyServerUserName
     * property with the differently cased ProxyServerPassword property. It returns null when
     * neither source has a value.
     */
    private NVPair getProxyAuthorizaionConfig(String host, int port) {
        AMDataCollectionHandler AMDataHandler = AMDataCollectionHandler.getInstance();
        String query = "select PROXYUSERNAME," + DBQueryUtil.decode("PROXYPASSWORD") + " from AM_ProxyServerConfig where PROXYHOST='"+quoteLiteral(host)+"' AND PROXYPORT=" + port;
        ArrayList rs = AMDataHandler.getRows(query);
        NVPair proxyconf = null;
        if (rs.size() > 0) {
            ArrayList row = (ArrayList) rs.get(0);
            String msUserId = (String) row.get(0);
            String msPassword = (String) row.get(1);
            proxyconf = new NVPair(msUserId, msPassword);
        } else if (System.getProperty("proxyServerUserName") != null) {
                proxyconf = new NVPair(System.getProperty("proxyServerUserName"), System.getProperty("ProxyServerPassword"));
        }
        return proxyconf;
    }

    /**
     * Returns null when every lookup finds nothing; for proxy challenges, only the proxy lookup is
     * tried.
     */
    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy) {
        String realm = challenge.getRealm();
        challenge.getScheme();
        int port = challenge.getPort();
        String host = challenge.getHost();
        String url = "http://" + host + ":" + port + "/";
        String sslurl = "https://" + host + ":" + port + "/";
        if (forProxy) {
            NVPair proxyconf = getProxyAuthorizaionConfig(host, port);
            return proxyconf;
        }
         AMDataCollectionHandler AMDataHandler = AMDataCollectionHandler.getInstance();
        String query = null;
        // A challenge with a null realm throws NullPointerException here, because the proxy case
        // has already returned.
        if (realm.equals("Tomcat Manager Application")) {
            Properties p = null;
            // The key joins host and port with '#', for example "srv#8080". get rather than remove
            // keeps the entry for later challenges.
            p = (Properties) authinfo.get(host + "#" + port);
            if (p != null) {
                NVPair toRet = new NVPair(p.getProperty("username"), p.getProperty("password"));
                return toRet;
            }
            query = "select AM_RESOURCECONFIG.USERNAME ,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from AM_RESOURCECONFIG , AM_ManagedObject , InetService where InetService.TARGETNAME='" + quoteLiteral(host) + "' and InetService.PORTNO='" + port + "' and InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE='Tomcat-server' and AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID";

        } else if (realm.equals("Example Basic Authentication Area")) {
            Properties p = null;
            // The thread-keyed entry is consumed here, so the generic per-thread check further
            // down will not see it again.
            p = (Properties) authinfo.remove(new Long(Thread.currentThread().hashCode()));
            if (p != null) {
                NVPair toRet = new NVPair(p.getProperty("username"), p.getProperty("password"));
                return toRet;
            }

            query = "select AM_WAS_ConnectionProp.USERNAME ,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from AM_WAS_ConnectionProp , AM_ManagedObject , CollectData where CollectData.TARGETADDRESS='" + quoteLiteral(host) + "' and CollectData.APPLNDISCPORT='" + port + "' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME and AM_WAS_ConnectionProp.ID=AM_ManagedObject.RESOURCEID";

        }

        // Only the two realms above set a query. For any other realm this block is skipped and the
        // per-thread entry is tried next.
        if (query != null) {
            AMLog.debug(query);
            ArrayList result = AMDataHandler.getRows(query);
            if (result.size() > 0) {
                ArrayList row = (ArrayList) result.get(0);
                String user = (String) row.get(0);
                String passwd = (String) row.get(1);
                AMLog.debug("User Name  " + user);
                NVPair toRet = new NVPair(user, passwd);
                return toRet;
            }
        }
        Properties userinfo = null;

        userinfo = (Properties) authinfo.remove(new Long(Thread.currentThread().hashCode()));

        if (userinfo != null) {
            String username = userinfo.getProperty("username");
            String password = userinfo.getProperty("password");
            NVPair result = new NVPair(username, password);
            return result;
        }

        // The stored id is removed, so it is used once per thread. If it is null, the SQL
        // comparison RESOURCEID=null matches no row and type stays "URL".
        Long urlid = (Long) UrlDataCollector.threadurlid.remove(new Long(Thread.currentThread().hashCode()));
        String type = "URL";
        String type_query = "select TYPE from AM_ManagedObject where RESOURCEID=" + urlid;
        ResultSet type_rs = null;
        try {
            AMConnectionPool.getInstance();
            type_rs = AMConnectionPool.executeQueryStmt(type_query);
            if (type_rs.next()) {
                type = type_rs.getString("TYPE");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (type_rs != null) {
                try {
                    AMConnectionPool.closeStatement(type_rs);
                } catch (Exception rsexc) {
                }
            }
        }

        //try to get user_name and password from AM_APACHE_CONFIG
        ResultSet user_pass = null;
        // Apache monitors never reach the AM_URL lookups. A missing row gives empty strings, and
        // any exception gives null.
        if (type != null && type.equals("Apache-server")) {
            try {
                System.out.println("Called for Apache");
                AMConnectionPool.getInstance();
                user_pass = AMConnectionPool.executeQueryStmt("select USERNAME," + DBQueryUtil.decode("PASSWORD") + " as PASSWORD from AM_APACHE_CONFIG where RESID=" + urlid);
                String username = "", password = "";
                if (user_pass.next()) {
                    username = user_pass.getString("USERNAME");
                    password = user_pass.getString("PASSWORD");
                }
                NVPair result = new NVPair(username, password);
                try {
                    if (user_pass != null) {
                        AMConnectionPool.closeStatement(user_pass);
                    }

                } catch (Exception rsexc) {
                }
                return result;
            } catch (Exception exc) {
                try {
                    if (user_pass != null) {
                        AMConnectionPool.closeStatement(user_pass);
                    }
                } catch (Exception rsexc) {
                }
                return null;
            }
        }

        if (urlid != null && urlid > 0) {

            query = "select AM_URL.USERID," +DBQueryUtil.decode("AM_URL.PASSWORD") + " as PASSWORD from AM_URL where AM_URL.URLID=" + urlid + " and USERID is not null";
            ThreadLocal tl = new ThreadLocal();
            tl.set(new Long(-1));

        } else {
            query = "select AM_URL.USERID," +DBQueryUtil.decode("AM_URL.PASSWORD") + " as PASSWORD from AM_URL where AM_URL.URL like '" + likePrefix(url) + "%' escape '!' and USERID is not null";
        }

        // Only the first row is used. There is no ORDER BY, so when several rows match, the
        // database decides which one comes first.
        ArrayList rs = AMDataHandler.getRows(query);

        if (rs.size() > 0) {
            ArrayList row = (ArrayList) rs.get(0);
            String msUserId = (String) row.get(0);
            String msPassword = (String) row.get(1);
            NVPair result = new NVPair(msUserId, msPassword);
            return result;

        }else {
            // No entry for the http form, so search with the https protocol, host and port
             query = "select AM_URL.USERID,"+DBQueryUtil.decode("AM_URL.PASSWORD") + " as PASSWORD from AM_URL where AM_URL.URL like '"+ likePrefix(sslurl) + "%' escape '!' and USERID is not null";
             rs = AMDataHandler.getRows(query);
             if (rs.size() > 0) {
                ArrayList row = (ArrayList) rs.get(0);
                String msUserId = (String) row.get(0);
                String msPassword = (String) row.get(1);
                NVPair result = new NVPair(msUserId, msPassword);
                return result;
            }
          }
        if (port == 80 || port == 443) {
            AMLog.debug("For Port 80, the port is removed from the url and then queried");
            url = "http://" + host;
            query = "select AM_URL.USERID," +DBQueryUtil.decode("AM_URL.PASSWORD") + " as PASSWORD from AM_URL where (AM_URL.URL like '" + likePrefix(url) + "/%' escape '!' or AM_URL.URL='" + quoteLiteral(url) + "') and USERID is not null";
            rs = AMDataHandler.getRows(query);
            if (rs.size() > 0) {
                ArrayList row = (ArrayList) rs.get(0);
                String msUserId = (String) row.get(0);
                String msPassword = (String) row.get(1);
                AMLog.debug("User id for  " + url + " is " + msUserId);
                NVPair result = new NVPair(msUserId, msPassword);
                return result;
            }else {
                url = "https://" + host;
                query = "select AM_URL.USERID," +DBQueryUtil.decode("AM_URL.PASSWORD") + " as PASSWORD from AM_URL where (AM_URL.URL like '" + likePrefix(url) + "/%' escape '!' or AM_URL.URL='" + quoteLiteral(url) + "') and USERID is not null";
                rs = AMDataHandler.getRows(query);
                if (rs.size() > 0) {
                    ArrayList row = (ArrayList) rs.get(0);
                    String msUserId = (String) row.get(0);
                    String msPassword = (String) row.get(1);
                    NVPair result = new NVPair(msUserId, msPassword);
                    return result;
                }
            }
        }
        return null;

    }
}
