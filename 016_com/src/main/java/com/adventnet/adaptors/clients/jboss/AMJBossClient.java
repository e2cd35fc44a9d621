/*
 * Opens a JMX connection to a JBoss server by looking up its RMI adaptor through JNDI, loading the
 * server's client classes from a separate jar loader. connect reads the libraries, JNDI
 * properties, version and credentials from the adaptor info map, picks the loader, then calls
 * connectToAgent. connectToAgent does the lookup under that loader and stores a ProxyMBeanServer
 * in server. Any failure is unwrapped in connect and rethrown as a JBossConnectException whose
 * message tells the causes apart.
 */
package com.adventnet.adaptors.clients.jboss;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;
import com.adventnet.appmanager.util.JarLoaderUtil;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.ServerException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMJBossClient extends JBossRmiClient implements Serializable {
    private static Log log =LogFactory.getLog("DataCollection");
    /**
     * Filled from the JNDI security principal and credentials in connect; connectToAgent only
     * pushes them into the server's security context when both are non-null.
     */
    private String username=null;
    private String password=null;
    private String version=null;
    public void connect(String host,int port,Object adaptorInfo) throws JBossConnectException
    {
        // The thread's current loader is saved first, so connectToAgent can restore it after
        // switching to the jar loader.
        this.setMainClassLoader(Thread.currentThread().getContextClassLoader());
        this.host=host;
        this.port=port;
        this.adaptorInfo=adaptorInfo; 
        try
        {
            if(adaptorInfo instanceof Map){
                Map map = (Map)adaptorInfo;
                Vector dir = (Vector) map.get("JBossLibraries");
                jndiprops = (Map)map.get("JndiProperties");
                version=(String)map.get("JBossVersion");
                System.out.println("version==="+version);
                // The four HTTP versions, compared ignoring case, take a loader from JarLoaderUtil
                // keyed by version; every other version builds a new JarLoader over the
                // JBossLibraries entries.
                if(version.equalsIgnoreCase("JBOSS_HTTP402")
                		|| version.equalsIgnoreCase("JBOSS_HTTP401")
                		|| version.equalsIgnoreCase("JBOSS_HTTP40")
                		|| version.equalsIgnoreCase("JBOSS_HTTP")) {
                	jarLoader=JarLoaderUtil.getJarLoader(version);
                }else {
                	jarLoader = new JarLoader(dir);
                }
                
                username=(String) jndiprops.get("java.naming.security.principal");
                password=(String) jndiprops.get("java.naming.security.credentials");
             
            }else{
                System.out.println("AdaptorInfo should be a Map object ");
            }
            connectToAgent("jmx:"+host+":rmi");
        }
        catch(Exception e)
        {
        	System.out.println("Exception While connecting to the JBoss server http://"+host+":"+port+" due to error : "+e.getMessage());
		   log.info("Exception While connecting to JBOss",e);
            // connectToAgent calls InitialContext by reflection, so lookup failures arrive wrapped
            // in InvocationTargetException. The target, and for a NamingException its root cause,
            // decides which message the caller gets.
            if(e instanceof java.lang.reflect.InvocationTargetException){
                Throwable targetEx = ((java.lang.reflect.InvocationTargetException)e).getTargetException();
                if(targetEx instanceof NamingException){
                    NamingException ne = (NamingException)targetEx;
                    Throwable rootcause = ne.getRootCause();
                    // A ServerException root cause is reported by its own cause. A
                    // ConnectException inside it becomes "jndi not bound", any other cause is
                    // passed on, and with no cause the ServerException itself is wrapped.
                    if (rootcause!=null && rootcause instanceof ServerException) {
                        ServerException se = (ServerException)rootcause;
                        se.printStackTrace();
                        Throwable cause = se.getCause();
                        if (cause!=null) {
                            log.info("JBossbind exception");
                            if (cause instanceof ConnectException) {
								throw new JBossConnectException(new Exception("jndi not bound"));
                            }
							else
								throw new JBossConnectException(cause);
                        }
                        else
							throw new JBossConnectException(se);
                    }
                    else if(rootcause instanceof ConnectException){
                    	log.info("naming.connectexception");
                        // A timed-out connect means the host did not answer. Otherwise a plain
                        // socket to host and port separates the remaining cases: if it cannot
                        // open, "service not running"; if it opens, the port is up but the lookup
                        // failed.
                        if(rootcause.toString().indexOf("Connection timed out")!=-1){
                            throw new JBossConnectException(new Exception("HostUnavailable"));
                        }	
                        try {
							new Socket(host,port).close();
						} catch (Exception ioex) {
							throw new JBossConnectException(new Exception("service not running"));
						}
						throw new JBossConnectException(new Exception("Unable to get MBeanServer"));
                    }
                    else if((rootcause instanceof NoRouteToHostException) || (rootcause instanceof UnknownHostException)){
                    	log.info("no route to host ");
                        throw new JBossConnectException(new Exception("HostUnavailable"));
                    }
					else if (rootcause instanceof FileNotFoundException) {
						log.info("http-invoker.sar is not deployed in the server");
						throw new JBossConnectException(new Exception("http-invoker.sar not deployed"));
					}
					  else if (rootcause instanceof javax.net.ssl.SSLHandshakeException) {
	                        log.info("ssl handshake failed");
	                        throw new JBossConnectException(new Exception("jboss.sslhandshake.failed"));
	                    }
                    else if (rootcause==null){
                        log.info("namingexception");
                        throw new JBossConnectException(ne);
                    }
					else
						throw new JBossConnectException(rootcause);
                }
                else if(targetEx instanceof ConnectException){
                    log.info("connectexception");
                    throw new JBossConnectException(targetEx);
                }
				else
					throw new JBossConnectException(targetEx);
            }
            else
                throw new JBossConnectException(e);
            }
    }
 /**
  * Exceptions propagate to connect for mapping. The finally block restores the loader saved in
  * connect, so the thread does not keep the jar loader.
  */
 protected void connectToAgent(String lookupString) throws Exception {
     try{
       // The loader is switched before any loading, so classes resolved during the JNDI lookup
       // come from the server's jars.
       Thread.currentThread().setContextClassLoader(jarLoader); 
       if(username!=null && password!=null){
           try{
            // Both security methods are invoked with a null target, as static methods, to set the
            // password and a SimplePrincipal built from username. Any failure is printed and
            // ignored, and the lookup still runs.
            Class securityAssociation = jarLoader.loadClass("org.jboss.security.SecurityAssociation");
            Method setCredential = securityAssociation.getMethod("setCredential",new Class[]{Object.class});
             setCredential.invoke(null,new Object[]{password});
             Class simpleprincipal= jarLoader.loadClass("org.jboss.security.SimplePrincipal");
             Method setPrincipal = securityAssociation.getMethod("setPrincipal",new Class[]{Principal.class});
             Constructor newsimpleprincipal = simpleprincipal.getConstructor(new Class[]{String.class});
             setPrincipal.invoke(null,new Object[]{newsimpleprincipal.newInstance(new Object[]{username})});
            }
          catch(Throwable t){
              t.printStackTrace();
          }
           } 
       Class initialContextClass = jarLoader.loadClass("javax.naming.InitialContext");
       Constructor constructor = initialContextClass.getConstructor(new Class[]{java.util.Hashtable.class});
       // The InitialContext class comes from the jar loader and receives jndiprops through its
       // Hashtable constructor, so jndiprops must be a Hashtable at run time.
       Object initialContext = constructor.newInstance(new Object[]{jndiprops});
       Method meth = initialContextClass.getMethod("lookup",new Class[]{String.class});
               Object rmiAdaptor = meth.invoke(initialContext,new Object[] {"jmx/rmi/RMIAdaptor"});
      server = new ProxyMBeanServer(rmiAdaptor);
     }
     catch(Exception ee){
          throw ee;
           }
     finally{
       Thread.currentThread().setContextClassLoader(getMainClassLoader());  
     }
       }
}
