/*
 * Registers connector client classes by type key with ClientFactory when the class loads, then
 * builds per-type connection settings and connects. getClient reads targetName, targetAddress and
 * port from the caller's map and fills a clientProps Hashtable whose keys depend on the type: JNDI
 * properties and jar lists for the JBOSS_ keys; library paths, an MLet URL and credentials for the
 * WLS_ keys; only ConnectorType for the numeric keys. It then calls connect on the created client.
 * getJars gathers jar paths from directories, and createWLS7_0_MletFile builds the MLet URL from
 * the local address and the webserver.port system property. A failed WLS_ connect is recorded in
 * the caller's map and null is returned; other types get a ConnectException.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientFactory;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

/**
 * Holds only static members; the static block runs once at class load, so every registration and
 * the SSL system properties exist before the first getClient call.
 */
public class AMJMXConnectorFactory { 

    static { 
        // Several keys map to the same client class; getClient tells them apart by the key text
        // itself, e.g. every key starting with JBOSS_HTTP takes the HTTP branch.
        ClientFactory.addClient("JBOSS_HTTP", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        ClientFactory.addClient("JBOSS_HTTP40", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        ClientFactory.addClient("JBOSS_HTTP401", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        ClientFactory.addClient("JBOSS_HTTP402", "com.adventnet.adaptors.clients.jboss.AMJBossClient");
        // These two keys share one class but take the jnp branch of getClient, and the key also
        // picks the version subfolder (306 or 321) in getJars.
        ClientFactory.addClient("JBOSS_3_0_x","com.adventnet.adaptors.clients.jboss.JBossRmiClient");
        ClientFactory.addClient("JBOSS_3_2_1","com.adventnet.adaptors.clients.jboss.JBossRmiClient");
        // client for Weblogic 6.1
        ClientFactory.addClient("WLS_6_1","com.adventnet.adaptors.clients.weblogic.WebLogic61Client");

        // client for Weblogic 7.0       
        ClientFactory.addClient("WLS_7_0","com.adventnet.adaptors.clients.weblogic.WebLogic70Client");

        // client for Weblogic 8.1       
        ClientFactory.addClient("WLS_8_1","com.adventnet.adaptors.clients.weblogic.WebLogic81Client");

         // client for Weblogic 9.0       
        ClientFactory.addClient("WLS_9_0","com.adventnet.adaptors.clients.weblogic.WebLogic90Client");

         // client for Weblogic 10.0       
        ClientFactory.addClient("WLS_10_0","com.adventnet.adaptors.clients.weblogic.WebLogic90Client");
        // WLS_10_0 and WLS_12_0 reuse the class registered for WLS_9_0; only the libraries, MLet
        // URL and ServerName that getClient passes differ.
        ClientFactory.addClient("WLS_12_0","com.adventnet.adaptors.clients.weblogic.WebLogic90Client");
        
	    // These numeric keys select the getClient branch that passes only ConnectorType through.
	    ClientFactory.addClient("5.1","com.adventnet.appmanager.cam.AMWebSphereClient");
		ClientFactory.addClient("5.0","com.adventnet.appmanager.cam.AMWebSphereClient");
		ClientFactory.addClient("6","com.adventnet.appmanager.cam.AMWebSphereClient");
        // Runs last in the static block so the HTTP invoker SSL properties are set before any
        // client is created.
        initSSL();
   } 

    /**
     * Creates a client for clientType and connects it to targetName. properties must hold
     * targetName and a String port; targetAddress is used only for the WLS_ retry. The map is also
     * written to: a WLS_ failure adds WLSstackTrace and exception. Returns null only for WLS_
     * failures; any other failure surfaces as a ConnectException.
     */
    public static Client getClient(String clientType, Map properties) throws ConnectException
    {
       Client client = ClientFactory.createClient(clientType);

        String host = (String)properties.get("targetName");

        // A host with a colon is bracketed for use inside URLs, e.g. fe80::1 becomes [fe80::1];
        // connect still receives the unbracketed host.
        String hostStr = (host.indexOf(":") != -1)?"["+host+"]":host;


       String address = (String)properties.get("targetAddress");
	// A missing or non-numeric port throws NumberFormatException here, before the try block, so it
	// is not turned into a ConnectException.
	int port = Integer.parseInt((String)(properties.get("port")));
       // Being a Hashtable, clientProps rejects null values, so the WLS_ branches need userName
       // and password present and the numeric branch needs ConnectorType present.
       Map clientProps = new Hashtable();
       Boolean defaultJarPresent = false;
        
        // startsWith covers JBOSS_HTTP, JBOSS_HTTP40, JBOSS_HTTP401 and JBOSS_HTTP402 alike.
        if(clientType.startsWith("JBOSS_HTTP"))
       {
                Properties jndiprops = new Properties();
                String servletUrl = (String)properties.get("servletUrl");
                if(servletUrl == null){
                    servletUrl="/invoker/JNDIFactory";
                }
		String sslenabled = (String)properties.get("sslenabled");

                String providerurl = "http://"+hostStr+":"+port+servletUrl;
		if(sslenabled.equals("true"))
		{
	                providerurl = "https://"+hostStr+":"+port+servletUrl;
		}else{
                providerurl = "http://"+hostStr+":"+port+servletUrl;
		}
                jndiprops.put("ClientType",clientType);
                jndiprops.put("java.naming.provider.url",providerurl);
                jndiprops.put("java.naming.factory.initial","org.jboss.naming.HttpNamingContextFactory");
		// Empty strings count as absent, so only non-empty user names reach the JNDI properties.
		if((properties.get("userName") != null) && !(properties.get("userName").equals("")))
		{
		   jndiprops.put("java.naming.security.principal",properties.get("userName"));	
		} 	
		// A password also switches authentication to BASIC; a user name without a password sets
		// only the principal.
		if((properties.get("password") != null) && !(properties.get("password").equals("")))
		{
		   jndiprops.put("java.naming.security.credentials",properties.get("password"));	
		   jndiprops.put("java.naming.security.authentication","BASIC");
		}

                String jbossdir = (String) properties.get("jarLocation");
                System.out.println("jarLocation============"+jbossdir); 
                if(jbossdir == null){
                        jbossdir = "./classes/jboss";
                }
		// Always passes JBOSS_3_2_1 as the version, so the 321 subfolder of jbossdir is added
		// whichever HTTP key was used.
		clientProps.put("JBossLibraries",getJars(jbossdir,"JBOSS_3_2_1"));
		clientProps.put("JndiProperties",jndiprops);
		clientProps.put("JBossVersion",clientType);
       }else
       if(clientType.equals("JBOSS_3_0_x") || clientType.equals("JBOSS_3_2_1"))
       {
            Properties jndiprops = new Properties();
            // Unlike the HTTP branch, this URL uses the raw host without brackets and there is no
            // default for jarLocation.
            jndiprops.put("java.naming.provider.url","jnp://"+host+":"+port);
            jndiprops.put("java.naming.factory.initial","org.jnp.interfaces.NamingContextFactory");
            jndiprops.put("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
	        String jbossdir = (String)properties.get("jarLocation");
	    	System.out.println("jbossdir======="+jbossdir);
            clientProps.put("JBossLibraries",getJars(jbossdir,clientType));
            clientProps.put("JndiProperties",jndiprops);
        }
        else
        if(clientType.equals("WLS_6_1"))
        {
          // The bundled client jar under ./classes is preferred; the versioned path is used only
          // when that file is absent.
          if(new File("./classes/weblogicclient6_1.jar").exists()){
              defaultJarPresent = true;
          }
          if(defaultJarPresent)
          { 
            clientProps.put("WebLogicLibraries","./classes/weblogicclient6_1.jar");
          }
          else
          {
            clientProps.put("WebLogicLibraries","./classes/weblogic/version6/weblogic.jar");
          }
            clientProps.put("ServerName", "localhome");
            clientProps.put("UserName", properties.get("userName"));
            clientProps.put("Password", properties.get("password"));
        }
        else
        if(clientType.equals("WLS_7_0") || clientType.equals("WLS_8_1"))
        {
            // The MLet URL points at this machine's own web server, not at the target host.
            clientProps.put("MLetLocation", (createWLS7_0_MletFile()));
            if(clientType.equals("WLS_8_1"))
            {
               if(new File("./classes/weblogicclient8_1_jmx.jar").exists()){
                  defaultJarPresent = true;
               }
              if(defaultJarPresent)
              {
                clientProps.put("WebLogicLibraries","./classes/weblogicclient8_1_jmx.jar");
              }
              else
              {
                clientProps.put("WebLogicLibraries","./classes/weblogic/version8/weblogic.jar");
              }
            }
            else
            {
               if(new File("./classes/weblogicclient7_0_jmx.jar").exists()){
                  defaultJarPresent = true;
               }
               if(defaultJarPresent)
               {
                 // Several libraries are joined with semicolons into one string.
                 clientProps.put("WebLogicLibraries","./classes/weblogicclient7_0_common.jar;./classes/weblogicclient7_0_jmx.jar");
               }
              else
              {
                clientProps.put("WebLogicLibraries","./classes/weblogic/version7/weblogic.jar");
              }
            }   
            clientProps.put("ServerName", "localhome");
            clientProps.put("UserName", properties.get("userName"));
            clientProps.put("Password", properties.get("password"));
        }
        else
        if(clientType.equals("WLS_9_0"))
        {
            System.out.println("Loading the weblogic jars for WLS_9");
            clientProps.put("MLetLocation", (createWLS7_0_MletFile()));

           if(new File("./classes/weblogicclient9.jar").exists()){
                  defaultJarPresent = true;
           }
               
            if(defaultJarPresent)
            {
              clientProps.put("WebLogicLibraries","./classes/weblogicclient9.jar");
            }
            else
            {
              clientProps.put("WebLogicLibraries","./classes/weblogic/version9/weblogic.jar");
            }
          

            clientProps.put("ServerName", "localhome");
            clientProps.put("UserName", properties.get("userName"));
            clientProps.put("Password", properties.get("password"));
        }else
        if(clientType.equals("WLS_10_0"))
        {
            System.out.println("Loading the weblogic jars for WLS_10");
            clientProps.put("MLetLocation", (createWLS7_0_MletFile()));
           // WLS_10_0 looks for the same version 9 client jar; its fallback is a three-jar list.
           if(new File("./classes/weblogicclient9.jar").exists()){
                  defaultJarPresent = true;
           }

            if(defaultJarPresent)
            {
              clientProps.put("WebLogicLibraries","./classes/weblogicclient9.jar");
            }
            else
            {
              clientProps.put("WebLogicLibraries","./classes/weblogic/version10/wljmsclient.jar;./classes/weblogic/version10/wlclient.jar;./classes/weblogic/version10/weblogic.jar");
            }
           

            clientProps.put("ServerName", "localhome");
            clientProps.put("UserName", properties.get("userName"));
            clientProps.put("Password", properties.get("password"));
        }
        else
        if(clientType.equals("WLS_12_0"))
        {
            // WebLogic 12 is read over its JMX connection (WLS12DataCollector): no MLet, the thin clients of version12
            clientProps.put("WebLogicLibraries","./classes/weblogic/version12/wlclient.jar;./classes/weblogic/version12/wljmxclient.jar");
            // No ServerName or MLetLocation is set here, unlike the other WLS_ branches.
            clientProps.put("UserName", properties.get("userName"));
            clientProps.put("Password", properties.get("password"));
        }
       	else
        if(clientType.equals("5.1") || clientType.equals("5.0") || clientType.equals("6"))
	{
		// Host and port are not put in clientProps; they reach the client only through connect.
		clientProps.put("ConnectorType",properties.get("ConnectorType"));
	}


		// Always true here, since clientProps was created as a Hashtable; the log works on a
		// clone, so removing Password never touches the map passed to connect.
		if(clientProps instanceof Hashtable){
			Map temp = (Hashtable)((Hashtable)clientProps).clone();
			temp.remove("Password");
			// keep JNDI credentials out of the log
			Object jndi = temp.get("JndiProperties");
			if(jndi instanceof Properties){
				// The inner Properties is shared by the shallow clone, so it is cloned before the
				// credentials are removed; removing from it directly would strip them from the
				// connection settings too.
				Properties maskedJndi = (Properties)((Properties)jndi).clone();
				maskedJndi.remove("java.naming.security.credentials");
				temp.put("JndiProperties", maskedJndi);
			}
        	System.out.println("Connecting for "+temp);
		}else{
        	System.out.println("Connecting for "+clientProps);
		}

		try {
            client.connect(host, port, clientProps);
            System.out.println("JBoss Discovery : Initialised successfully");
        } catch(Exception exc) {
            // WLS_ failures never throw: the message goes to WLSstackTrace, is classified into
            // exception, and null is returned.
            if(clientType.startsWith("WLS_")){
				System.out.print("##############################################################");
				exc.printStackTrace();
				System.out.println("Message from weblogic server=======>"+exc.getMessage());
				// Falls back to toString when the message is null, so the indexOf checks below
				// always have text to search.
				String msg = exc.getMessage() != null ? exc.getMessage() : exc.toString();
				properties.put("WLSstackTrace",msg);
					// A Bad host message triggers one retry using targetAddress; its outcome is
					// returned directly and skips the classification below.
					if(msg.indexOf("Bad host")!=-1)
					{
						// retry with the IP address
						try{
							client.connect(address, port, clientProps);
							System.out.println("WEBLOGIC Discovery Using Ip is Initialised successfully");
							return client;
                        }catch(Exception exc1) {
							exc1.printStackTrace();
		                    return null;
                        }
					}

                // The checks run in order and the first match wins, e.g. a message holding both
                // the anonymous permission text and failed to be authenticated records
                // anonymous_user. Authentication failures of types other than WLS_9_0, WLS_10_0
                // and WLS_12_0 fall through to the raw toString.
                if( msg.indexOf("javax.naming.NoPermissionException") != -1 && msg.indexOf("User <anonymous> does not have permission") != -1 )
                {
                    properties.put("exception","anonymous_user") ;
                }
                else if(clientType.equals("WLS_9_0") && msg.indexOf("failed to be authenticated") != -1)
                {
                    properties.put("exception","authentication failure") ;
                }
                else if((clientType.equals("WLS_10_0") || clientType.equals("WLS_12_0")) && msg.indexOf("failed to be authenticated") != -1)
                {
                    properties.put("exception","authentication failure") ;
                }
                else if( msg.indexOf("Unsupported protocol: t3") != -1 )
                {
                    properties.put("exception","Unsupported protocol: t3") ;
                }
                else if( msg.indexOf("Couldn't connect to any host") != -1 )
                {
                    properties.put("exception","connection failure") ;
                }
                else if( exc.toString().indexOf("java.net.ConnectException") != -1 && msg.indexOf("java.io.IOException") != -1 )
                {
                    properties.put("exception","connection failure") ;
                }
                else
                {
                    properties.put("exception",exc.toString()) ;
                }
                System.out.print("##############################################################");
                return null;	
            }
          // Non-WLS_ types rethrow a ConnectException unchanged, or wrap any other exception with
          // it kept as the cause.
          if(exc instanceof ConnectException){
              throw (ConnectException) exc;
          }
          ConnectException ce = new ConnectException(exc.getMessage());
          ce.initCause(exc);
          throw ce;
		}
        return client;
    } 

	private static String createWLS7_0_MletFile() {
		String host=null;
		try
        {
           host = InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception exp) {
            exp.printStackTrace();
            host = InetAddress.getLoopbackAddress().getHostAddress();
        }
        String port = System.getProperty("webserver.port");
		String fileurl = "http://"+host+":"+port+"/"+"conf/weblogicclient7_0-mlet.txt";
		return fileurl;
	}


   /**
    * Reads dir/jndi.properties into props; an IOException is ignored, leaving props with whatever
    * was loaded before it.
    */
   private static void loadProperties(String dir , Properties props)
   {
       try
       {
           FileInputStream fis = new FileInputStream(dir + "/jndi.properties");
           props.load(fis);
       }catch(IOException e){

       }
   }
   
    // Obtains all the jar files from the client dirs and returns them as a Vector
    private static Object getJars(String dir,String version)
    {
		// Entries keep this order: common, dir, common again, then the version subfolder (306 or
		// 321); duplicates are not removed, so common jars appear twice.
		Vector temp = new Vector();
		temp.addAll(getJars("./classes/jboss/common"));
		temp.addAll(getJars(dir));
		temp.addAll(getJars("./classes/jboss/common"));
		
		if (version.equals("JBOSS_3_0_x"))
		{
			temp.addAll(getJars(dir+ File.separator + "306"));
		}
		else if( version.equals("JBOSS_3_2_1"))
        {
           		
				temp.addAll(getJars(dir+ File.separator + "321"));
	    }
		return temp;
    }

	/**
	 * Lists only direct children whose path ends in .jar, without recursing; a missing path or a
	 * plain file gives an empty Vector. The order follows File.listFiles, which is unspecified.
	 */
	private static Vector getJars(String dir)
	{
		File f = new File(dir);
		Vector toRet = new Vector();
		if(f.isDirectory())
		{
			File[] files = f.listFiles();
			String str = null;
			for(int i=0;i<files.length;i++)
			{
				str = files[i].getPath();
				if(str.endsWith(".jar"))
				{
					toRet.add(str);
				}
			}
		}
		return toRet;
	}

    /**
     * Queries every MBean name with the *:* pattern and fetches each one's MBeanInfo; the first
     * exception ends the walk and is printed.
     */
    private static void printMBeans(Client client)
    {
        try {
            Set mbeans = client.queryNames(new ObjectName("*:*"),null);   
            Object[] array = mbeans.toArray();
            int length = array.length;
            for (int i = 0; i < length; i++)
            {
                MBeanInfo mbinfo = client.getMBeanInfo((ObjectName)array[i]);
                if(mbinfo != null)
                {
                    MBeanAttributeInfo[] attrs = mbinfo.getAttributes();
                    for(int k=0; k < attrs.length; k++)
                    {
                       
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // TESTING
    public static void main(String[] args)
    {
		// Arguments are host, port, an optional jar directory, an optional ssl flag, and then user
		// and password, which are used only when exactly six are given.
		System.out.println("\n\nTrying to connect to jboss server : "+ 
							args[0] + " running at port :" +args[1] +"\n\n");

		Properties props = new Properties();
		String jarlocation = ".//classes//jboss//401";
		if(args.length >= 3){ jarlocation = args[2]; }
		props.put("targetName", args[0]);
	    props.put("port", args[1]);
		props.put("sslenabled","false");
		props.put("jarLocation",jarlocation);
		if(args.length > 3 && args[3] != null && args[3].equalsIgnoreCase("true")){ 
			props.put("sslenabled","true");
		}
		if(args.length == 6){
			props.put("userName", args[4]);
			props.put("password", args[5]);
		}
        try {
			// Always uses JBOSS_HTTP402, so the HTTP branch of getClient runs; targetAddress is
			// not set because only the WLS_ retry reads it.
			Client c = getClient("JBOSS_HTTP402",props); 
            System.out.println("\n\nJboss Client => "+c);
			System.out.println("Jboss default domain => "+c.getDefaultDomain());
			System.out.println("\n\nSuccessfully connected to JBoss");
        } 
        catch(Exception e) 
        {
			System.out.println("\n\nUnable to connect to jboss server\n\n");
            e.printStackTrace();
			System.out.println(""+e.getClass().getName());
			// For this exception type the wrapped target exception is printed as well.
			if(e instanceof JBossConnectException){
				
			System.out.println(((JBossConnectException) e).getTargetException());
			}
		}    
    }

    // PRIVATE (start)

	private static void initSSL(){

		// Add support for ssl using plain http protocol
		System.setProperty("org.jboss.security.httpInvoker.sslSocketFactoryBuilder","com.adventnet.client.jb.AMSSLSocketFactoryBuilder");
		// Together with the socket factory builder property, this lets the HTTP invoker use https
		// without host name checks.
		System.setProperty("org.jboss.security.ignoreHttpsHost","true");
	}
// PRIVATE (end)
}
