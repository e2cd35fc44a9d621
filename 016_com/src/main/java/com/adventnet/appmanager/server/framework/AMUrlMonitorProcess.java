/*
 * Sets up the HTTPClient library for URL monitoring and starts the "URLMonitor" scheduler.
 * callMain runs in this order: an optional security provider, NTLM and default authorization
 * prompters, a cookie policy, a check on the AM_URLData schema, proxy settings from the database,
 * and the default SSL factory. It then starts the scheduler, hands it to UrlMonitor, starts a
 * StartDataCollection thread on servers that are not the admin server, and schedules one
 * AMPingDataCollector per ping monitor. If anything before startPing throws, initialized stays
 * false and the whole server is shut down. The ping collectors are kept in the static instances
 * map by resource id.
 */
package com.adventnet.appmanager.server.framework;

import HTTPClient.AuthorizationHandler;
import HTTPClient.AuthorizationInfo;
import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.NTLMAuthorizationHandler;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.AMPingDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;
import javax.net.ssl.SSLContext;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a class which initializes the UrlDataCollector.
 */
public class AMUrlMonitorProcess implements RunProcessInterface
{
    private Log log = LogFactory.getLog("UrlDataCollector");

    private boolean initialized = false;
    /**
     * Holds the AMPingDataCollector scheduled for each ping monitor, keyed by resource id as text.
     * A second entry for the same id replaces the first.
     */
    public static HashMap instances = new HashMap();
    /**
     * The scheduler is created when the object is built. startPing later sets the field again by
     * looking up the same name.
     */
    Scheduler schedular = Scheduler.createScheduler( "URLMonitor" );

    public void callMain(String[] args){
        try{
        String securityProviderClassName = System.getProperty("SecurityProvider");
        try {
            // The SecurityProvider system property can name a Provider class, which is built with
            // its no-argument constructor. If that fails, only a warning is logged.
            if (securityProviderClassName != null) {
                Class securityProvider = Class.forName(securityProviderClassName);
                Security.addProvider((Provider)securityProvider.newInstance());
            }
        }catch(Exception e) {
            AMLog.warning("Unable to load "+securityProviderClassName);
        }
            // These settings are global to HTTPClient, so every later connection uses NTLM with
            // AMAuthorizationPrompter.
            AuthorizationHandler ntlm = new NTLMAuthorizationHandler();
            NTLMAuthorizationHandler.setAuthorizationPrompter( new AMAuthorizationPrompter() );
            AuthorizationInfo.setAuthHandler(ntlm);
            alterAmurldata();
            DefaultAuthHandler.setAuthorizationPrompter( new AMAuthorizationPrompter() );
            CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
			AMDataCollectionHandler handler2=AMDataCollectionHandler.getInstance();
            intProxyServer(handler2); //sets the proxy variables such as ProxyHost,ProxyPort etc
            initSSLFactory();
            schedular.start();
            UrlMonitor.setSchedular( schedular );
            if(! EnterpriseUtil.isAdminServer()){
                Thread dcthread = new Thread(new StartDataCollection());
                dcthread.start();
            }
            // initialized is set before startPing. startPing catches its own errors, so a failing
            // ping setup does not shut the server down.
            initialized=true;
            startPing();
        }catch(Throwable e){
            e.printStackTrace();
            initialized=false;
        }
        // Shut down the server if the URL monitor process could not be initialized
        if(!initialized) {
            try {
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch(Exception e) {
                AMLog.fatal("Error occured when trying to shut down Applications Manager. "+e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @return the value of initialized.
     */
    public boolean isInitialized()
    {
        return initialized;
    }
    
    
    public void shutDown()
    {
        //Server Shuitdown Activity should be done here
    }
    
    /**
     * Sets the proxy server with the configured proxy host and port, unless proxy use is disabled.
     * Also bypasses the proxy for local hosts and configured addresses if the by-pass
     * parameters were set
     * @param handler the AMDataCollectionHandler instance used to access the database
    */
    private void intProxyServer(AMDataCollectionHandler handler){
        try {
            // A useproxy value of "false" returns before any proxy is set. A missing row lets the
            // proxy be set up.
            ArrayList rows=handler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='useproxy'");
            if (0<rows.size()){
                ArrayList row=(ArrayList)rows.get(0);
                String value=(String)row.get(0);
                if (value.equals("false"))return;
            }
            rows=handler.getRows("select  PROXYHOST,PROXYPORT from AM_ProxyServerConfig");
            if (0<rows.size()){
                // Only the first AM_ProxyServerConfig row is used. A port that is not a number
                // throws NumberFormatException, which the catch below prints, and the bypass
                // settings are then skipped.
                ArrayList row=(ArrayList)rows.get(0);
                String host=(String)row.get(0);
                String port=(String)row.get(1);
                initProxyServer(host,Integer.parseInt(port));
                rows=handler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='bypassproxyforlocal'");
                if (0<rows.size()){
                    row=(ArrayList)rows.get(0);
                    String value=(String)row.get(0);
                    if (value.equals("true")){
                        print("Bypassing proxy for local host");
                        HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");    //IP Range for the local domain
                    }
                }
                rows=handler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='bypassproxyaddress'");
                if (0<rows.size()){
                    row=(ArrayList)rows.get(0);
                    String value=(String)row.get(0);
                    // The stored bypass value is passed unchanged to ProxyUtil.doByPassProxy.
                    ProxyUtil.doByPassProxy(value);
                }
            }
            
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }//End of intProxyServer
    
    
    public static void  initProxyServer(String host,int port){
        HTTPConnection.setProxyServer(host,port);
    }//End of ProxyServer
    
    private static void initSSLFactory() {
        // Install an SSL socket factory that uses the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            // Connections made through HTTPClient after this call use this factory by default.
            HTTPConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private void print(Object obj){
        System.out.println(obj);
    }
    
    private void alterAmurldata()
    {
        AMConnectionPool.getInstance();
        String query="select CONTENTLENGTH from AM_URLData";
        // The select is only a probe for the CONTENTLENGTH column. Its rows are never read.
        query=DBQueryUtil.getTopNValues(query,"1");
        String name=null;
        ResultSet set=null;
        try
        {
            set=AMConnectionPool.executeQueryStmt(query);
        }
        catch(Exception e){
            e.printStackTrace();
            // An error whose message has "Unknown column" adds the column as BIGINT NOT NULL.
            // Other errors are printed only.
            if(e.getMessage().indexOf("Unknown column")!=-1){
                try{
                    String alter="ALTER TABLE AM_URLData ADD CONTENTLENGTH BIGINT NOT NULL";
                    AMConnectionPool.executeUpdateStmt(alter);
                }catch(Exception ce){
                    ce.printStackTrace();
                }
            }
        }
        finally{
            try{
                if(set!=null)
                set.close();
            }
            catch(Exception ex){ex.printStackTrace();}
        }

    }
    public void startPing() {
     	AMConnectionPool.getInstance();
        ResultSet rs = null;
        String  resid = null;
        String query = "Select AM_ManagedObject.RESOURCEID,POLLINTERVAL from AM_ManagedObject,AM_PING where TYPE='Ping Monitor' AND AM_ManagedObject.RESOURCEID=AM_PING.RESOURCEID";
        try{
        	rs=AMConnectionPool.executeQueryStmt(query);
       	    while(rs.next()){
       	   	  resid = rs.getString("RESOURCEID");
       	      long pollint = rs.getLong("POLLINTERVAL");
       	      // POLLINTERVAL is in seconds, so for example 300 becomes 300000 ms, and the first
       	      // ping is due five minutes from now.
       	      pollint =pollint*1000;
       	      pollint = System.currentTimeMillis() +  pollint;
       	      System.out.println("the pollint at Url process:"+pollint);
       	      AMPingDataCollector ampd = new AMPingDataCollector(resid);
       	      System.out.println("the scheduler scheduled at:"+FormatUtil.formatDT(String.valueOf(pollint)));
       	      // The scheduler is fetched again by name, and every ping task goes on the same
       	      // URLMonitor scheduler started in callMain.
       	      schedular=Scheduler.getScheduler("URLMonitor");
       	      schedular.scheduleTask(ampd,pollint);
       	      instances.put(resid,ampd);
       	      System.out.println("the hashmap in AMUrlMonitorProcess:"+instances);
       	    }
       	    rs.close();
        }
        catch(Exception ex){ex.printStackTrace();}
		
	}
	
}
