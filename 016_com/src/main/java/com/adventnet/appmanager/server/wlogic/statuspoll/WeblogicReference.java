/*
 * Connects to a remote application server's JMX MBean server and writes every registered
 * ObjectName, plus a list of web application components, to a text file. main reads the server
 * version, host, port, user and password from standard input and stores the version in the static
 * field. Versions 9 and 10 connect with a JMX remote connector over the t3 protocol. Other
 * versions reflectively look up an MBean home over JNDI and wrap its server in a ProxyMBeanServer.
 * Both paths first load client jars from ../working/classes into a JarLoader and make it the
 * thread's context class loader. writeObjNames then reuses the static version to choose between
 * the runtime-tree walk in getWebApps9 and the config-type query in getWebApps.
 */
package com.adventnet.appmanager.server.wlogic.statuspoll;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WeblogicReference {
	/**
	 * Set by main before any connection is made. lookupMBeanServer9 reads it to pick its jar set,
	 * and writeObjNames reads it to pick the web-app routine; main passes the same value to
	 * lookupMBeanServer as an argument.
	 */
	static int version;
	/**
	 * Returns null when any step throws, because the exception is only printed and connection
	 * keeps its initial value; main checks for that null. The shared weblogicclient9.jar is
	 * preferred whatever the version, and only when it is absent are the version-specific jars
	 * used. If those jars are also absent, the process ends with status 1.
	 */
	private static MBeanServerConnection lookupMBeanServer9(String hostname,String port,String user,String password){
			
		JarLoader jarLoader = null;
		MBeanServerConnection connection = null;
		// Used as the JMXServiceURL protocol, so the connector factory must find a client provider
		// for "t3" in the packages named in the environment below.
		String protocol = "t3";
		String uri = "/jndi/weblogic.management.mbeanservers.runtime";               
	              
		try {
			// The existence checks use forward slashes while the loader paths use File.separator;
			// both are relative to the process working directory.
			if(new File("./../working/classes/weblogicclient9.jar").exists()) {
				jarLoader = new JarLoader("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient9.jar");
				System.out.println("common jar loader 9,10");
			}
			else
			{
				if(version==10)
				{
				
					// All three version 10 jars must exist; they are loaded together into one
					// JarLoader built from the Vector of paths.
					if(new File("./../working/classes/weblogic/version10/weblogic.jar").exists() && new File("./../working/classes/weblogic/version10/wlclient.jar").exists() && new File("./../working/classes/weblogic/version10/wljmsclient.jar").exists()) {
						
						Vector v = new Vector();
						
						    v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"wljmsclient.jar");
						    v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"wlclient.jar");
						    v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"weblogic.jar");
						    jarLoader = new JarLoader(v);
						    System.out.println(" jar loader 10");
					}
					else{
						System.out.println("The required jars not present");
						System.exit(1);
					}
			
				}
				if(version==9)
				{
					if(new File("./../working/classes/weblogic/version9/weblogic.jar").exists()) {
						jarLoader = new JarLoader("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version9"+File.separator+"weblogic.jar");
						System.out.println("jar loader 9");
					}
					else{
						System.out.println("The required jars not present");
						System.exit(1);
					}
					
				}
				
			}
			
		    // The context loader must be set before connect, because the connector factory
		    // searches it for the provider classes that exist only in the loaded jars. The loader
		    // is left in place afterwards.
		    Thread.currentThread().setContextClassLoader(jarLoader);
		    // A non-numeric port makes Integer.parseInt throw, which the catch below prints, so
		    // null is returned.
		    JMXServiceURL serviceURL = new JMXServiceURL(protocol,hostname,Integer.parseInt(port),"/jndi/weblogic.management.mbeanservers.runtime");
		    Hashtable h = new Hashtable();
		    h.put(Context.SECURITY_PRINCIPAL, user);
		    h.put(Context.SECURITY_CREDENTIALS, password);
		    h.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		    // The factory looks for a class named <package>.<protocol>.ClientProvider, here under
		    // weblogic.management.remote, which supplies the t3 connector.
		    h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
		    JMXConnector connector = JMXConnectorFactory.connect(serviceURL, h);
		    connection = connector.getMBeanServerConnection();
		    System.out.println("Connection=========>"+connection.getClass().getName());
		} catch (Exception exc) 
		{		                
	            exc.printStackTrace();
	    }  		
		return connection;
	}
	
	
	/**
	 * Unlike lookupMBeanServer9, any failure here is rethrown to the caller, and main then exits
	 * with status 0. All server client classes are reached through reflection on classes loaded
	 * from the JarLoader.
	 */
	public static MBeanServer lookupMBeanServer(String hostname, String portString, String username, String password,int version)
	      throws Exception
	    {
	      Class envcls;
	      
	      Method meth;
	      JarLoader jarLoader = null;
	     
	      Thread.currentThread().getContextClassLoader();

	      try
	      {
	        boolean setcredentials = false;
	        String https = "t3://" + hostname + ":" + portString;
	        
	        
	        
	     
	        if(version==6){
		        setcredentials = true;
		        // Version 6 builds its loader from the single 6.1 client jar without first
		        // checking that the file exists.
		        System.out.println(".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient6_1.jar");
		        jarLoader=new JarLoader(".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient6_1.jar");
	        }
	        
	        else if(version==8)
	        {
	        	// For version 8, version8/weblogic.jar is tried first, then
	        	// weblogicclient8_1_jmx.jar; if neither exists, the process exits with status 1.
	        	if(new File("./../working/classes/weblogic/version8/weblogic.jar").exists()) {
	        		jarLoader = new JarLoader("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version8"+File.separator+"weblogic.jar");
	        		System.out.println("jar loader 8");
	        	}
	        	else if(new File("./../working/classes/weblogicclient8_1_jmx.jar").exists())
	        		jarLoader=new JarLoader(".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient8_1_jmx.jar");
	        	else{
	        		System.out.println("Required jars donot exists");
	        		System.exit(1);
	        		}
		        
	        }
	     
	        
	       
	        // Set before the reflective calls so that code inside the client jars that loads
	        // classes through the context loader resolves them from the same jars.
	        Thread.currentThread().setContextClassLoader(jarLoader);
	      
	        
	        // Environment is created through its no-argument constructor, and each setter is then
	        // found by exact name and parameter types.
	        envcls = jarLoader.loadClass("weblogic.jndi.Environment");
	        
	        Object env1 = envcls.newInstance();
	        
	        meth = envcls.getMethod("setProviderUrl", new Class[]
	          {
	            String.class
	          });
	        meth.invoke(env1, new Object[]
	          {
	            https
	          });
	        
	        // Only version 6 sets principal and credentials; for other versions the initial
	        // context is obtained without the username and password arguments.
	        if (setcredentials)
	        {
	          meth = envcls.getMethod("setSecurityPrincipal", new Class[]
	            {
	              String.class
	            });
	          meth.invoke(env1, new Object[]
	            {
	              username
	            });
	          // getMethod needs the exact declared signature, so setSecurityCredentials is looked
	          // up with an Object parameter even though a String is passed.
	          meth = envcls.getMethod("setSecurityCredentials", new Class[]
	            {
	              Object.class
	            });
	          meth.invoke(env1, new Object[]
	            {
	              password
	            });
	        }
	        
	        Class[] paraNone = {};
	        
	        meth = envcls.getMethod("getInitialContext", paraNone);
	        
	        Object ctx1 = null;
	        
	        // A failure here is printed and ctx1 stays null. The call on ctx1 that follows then
	        // throws, and the outer handler rethrows that exception to the caller.
	        try
	        {
	          	ctx1 = meth.invoke(env1, null);
	        }
	        catch (Exception e1)
	        {	        
	            e1.printStackTrace();	         
	        }
	        
	        meth = ctx1.getClass().getMethod("lookup", new Class[]
	          {
	            String.class
	          });
	        
	        Class homeclass = jarLoader.loadClass("weblogic.management.MBeanHome"); 
	      
	  
	        
	        // The JNDI lookup of "weblogic.management.adminhome" must return an instance of the
	        // MBeanHome class loaded from the same JarLoader, or invoking its getMBeanServer
	        // method fails.
	        Object home = meth.invoke(ctx1, new Object[]
	          {
	            "weblogic.management.adminhome"
	          });
	        
	        meth = homeclass.getMethod("getMBeanServer", paraNone);

	        // The wrapper lets the reflectively obtained server be returned as a
	        // javax.management.MBeanServer, which main can assign to an MBeanServerConnection.
	        MBeanServer mBeanServer = new ProxyMBeanServer(meth.invoke(home, new Object[]
	          {}));
	        
	        // The JNDI context is closed only after the MBean server object has been obtained from
	        // the home.
	        meth = ctx1.getClass().getMethod("close", paraNone);
	        
	        meth.invoke(ctx1, new Object[]
	          {});
	        
	        System.out.println("Connection=========>"+mBeanServer.getClass().getName());
	        return mBeanServer;
	      }
	      catch (Throwable e)
	      {
	       throw e;
		   			
			}
	    }
	
	private static void unRegisterMBean(MBeanServerConnection connection)
	{
		try{	      
			ObjectName wlsON = new ObjectName("AdventNet_Agent:Name=WLSDCMBean");
			// Both unregistrations share one try block, so if the first fails, the second is not
			// attempted.
			connection.unregisterMBean(wlsON);
			ObjectName mbeanondeploy=new ObjectName("AdventNet_Agent:Name=MBeanDeployer,Type=MLet");
			connection.unregisterMBean(mbeanondeploy);
		}catch (Exception exc) 
		{
			exc.printStackTrace();
		}				
	}
	
	public static void writeObjNames(MBeanServerConnection connection, String host, String port)
	{
		try{
			// The file is named from the arguments and overwritten; for example, host "srv" and
			// port "7001" give ./weblogicout_srv_7001.txt in the working directory.
			FileWriter fw = new FileWriter(new File("./weblogicout_"+host+"_"+port+".txt"));
			System.out.println("MBEANSIZE "+connection.getMBeanCount());
			// Two null arguments select every registered MBean.
			Set set = connection.queryNames(null, null);
			Iterator iter = set.iterator();
			// An empty server still produces a file, holding a single placeholder line.
			if(set.size()==0)
			{
				fw.write("ObjectNames not found in server");
				fw.write("\n");
			}
			while(iter.hasNext()){
				ObjectName objName = (ObjectName)iter.next();
				fw.write(objName.toString());
				fw.write("\n");
			}
		
			// Versions 9 and 10 walk the runtime tree. Every other value uses the
			// WebAppComponentConfig query in getWebApps.
			if(version==9 || version==10)
			{
				getWebApps9(connection,fw);
			}
			else
				getWebApps(connection,fw);
			// Closing flushes the writer. The list returned by the web-app routine is not used
			// here, so only the lines those routines write reach the file.
			fw.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
	}

	/**
	 * Follows the runtime tree: the runtime service's ServerRuntime, then its ApplicationRuntimes,
	 * then each application's ComponentRuntimes. It writes a "name Type type" line for every
	 * component and collects a Properties entry only for WebAppComponentRuntime components.
	 */
	public static ArrayList getWebApps9(MBeanServerConnection connection, FileWriter fw)
	  {
	    ArrayList global = new ArrayList();
	    long refTime = System.currentTimeMillis();
	    try
	    {
	      String[] params = new String[1];
	      String[] paramone=new String[1];
	      String[] paramContext = new String[1];
	      String[] paramServ=new String[1];
	      paramone[0] = "ServerRuntime";
	      params[0] = "ApplicationRuntimes";
	      paramContext[0]="ComponentRuntimes";
	      paramServ[0]="Servlets";
	    
	      ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
	      // getAttributes leaves out attributes it cannot read, so a missing ServerRuntime yields
	      // an empty list and the method returns no web apps.
	      AttributeList serverRT = connection.getAttributes(service,paramone);

	      ArrayList list=new ArrayList();
	   
	     
	      for(int i=0;i<serverRT.size();i++){
	    	  Attribute att= (Attribute)serverRT.get(i);
	    	  Object val=att.getValue();
	    	  ObjectName onames=(ObjectName)val;
	    	 String name= (String)connection.getAttribute(onames, "Name").toString();
	    	  AttributeList appRT = connection.getAttributes(onames,params);	    	 
	    	  for(int k=0;k<appRT.size();k++){
	    		  Attribute att1= (Attribute)appRT.get(k);
	    	  Object val1=att1.getValue();
	    	  // ApplicationRuntimes, and ComponentRuntimes below it, hold arrays of ObjectName, so
	    	  // each value is cast to ObjectName[].
	    	  ObjectName[] onames2=(ObjectName[])val1;
	    	  for(int l=0;l<onames2.length;l++){
	    		  ObjectName objnam2=onames2[l];
	    		  AttributeList compRT = connection.getAttributes(objnam2,paramContext);
	    		  String earparentname=connection.getAttribute(objnam2,"Name").toString();
	    		 // The try is placed per application, so an error while reading one application's
	    		 // components is printed and the loop moves on to the next application.
	    		 try{

	    	      for (int m=0;m<compRT.size();m++){ 
	    		      Properties earProps = new Properties();
	    	    	  Attribute att2= (Attribute)compRT.get(m);
	    	    	  Object val2=att2.getValue();
	    	    	  ObjectName[] onames3=(ObjectName[])val2;
	    	    	  for(int n=0;n<onames3.length;n++){
	    	    		  ObjectName objnam3=onames3[n];
	    	    		  Properties props = new Properties();
	    	    		  
	    	    		  String componentType = (String)connection.getAttribute(objnam3,"Type");
	    	    		  String componentName=(String)connection.getAttribute(objnam3, "Name");
	    	             
	    	    		  props.setProperty("webAppName",componentName);
	    	    		  fw.write(componentName+" Type "+componentType);
	    	    		  fw.write("\n");
	    	    		  String webAppObjectName = "";
	    	    		  props.setProperty("ObjectName",String.valueOf(objnam3));
	    				  earProps.setProperty("parentName", earparentname);
	    				  earProps.setProperty("status", "true");
	    				  earProps.setProperty("components", compRT.size()+"");
	    	    	    // Only web application components are added to the result; every other
	    	    	    // component type is written to the file and then dropped.
	    	    	    if(componentType.toString().equals("WebAppComponentRuntime")){
	    	    			 global.add(props);
	    	    		  }
	    			     	    	    	   		  
	    	    	  }	    	    	   	     	        
	    	       }
	    		 }
	    		 catch(Exception exc){
	    			 System.out.println("AdventNetAgent Error: getWebApps "+exc.getMessage());
	    			 exc.printStackTrace();
	    		 }
	    	   }
	    	 }
	      }
	    }catch (Exception exc) 
	    {
            exc.printStackTrace();
        }catch(Error err2)
        {
        	// errors are printed; the web apps found so far are returned
        	err2.printStackTrace();
        }
	    
	    System.out.println("webapp's "+global.size());
	    return global;
	  }
	
	/**
	 * Queries every MBean whose Type attribute equals WebAppComponentConfig and reads its name,
	 * runtime and parent application. It records only components whose parent application is not
	 * internal, and errors for a single component are written into the output file.
	 */
	public static ArrayList getWebApps(MBeanServerConnection server, FileWriter fw)
	  {
	    ArrayList global = new ArrayList();
	    long refTime = System.currentTimeMillis();
	    try
	    {
	      // Values are read back by position: 0 for the name, 1 for the runtime ObjectName and 2
	      // for the parent application. If getAttributes leaves one out, the positions shift.
	      String[] configParam = { "Name","WebAppComponentRuntime","Application" };
	      String[] earParam = { "FullPath","Deployed","Components","InternalApp" };
	      QueryExp queryExp = Query
	  						.eq(Query.attr("Type"), Query.value("WebAppComponentConfig"));

	      Set set = server.queryNames(null, queryExp);
	      Iterator iterator = set.iterator();
	      while (iterator.hasNext())
	      {
	    	  try{
		          Properties props = new Properties();
		          ObjectName name = (ObjectName)iterator.next();
		          AttributeList attList = server.getAttributes(name, configParam);
		          Attribute at = (Attribute)attList.get(0);
		          String webAppName = (String)at.getValue();
				
				
		          props.setProperty("webAppName",webAppName);
		          fw.write("WebAppName "+webAppName+"\n");
				
				
		          at = (Attribute)attList.get(1);
		          String webAppObjectName = "";
		          try
		          {
		            // A component with no runtime ObjectName makes toString throw, and continue
		            // skips it. Its WebAppName line has already been written.
		            webAppObjectName = ((ObjectName)at.getValue()).toString();
		          }
		          catch (NullPointerException expe)
		          {
		            continue;
		          }
		          props.setProperty("ObjectName",webAppObjectName);
		        
		          at = (Attribute)attList.get(2);
		          ObjectName objName = (ObjectName)at.getValue();
				
		          attList = server.getAttributes(objName, earParam);
		          Properties earProps = new Properties();
		          // If fewer than four application attributes come back, FullPath is replaced by
		          // Name and the query is repeated. The array keeps "Name" for all later
		          // components in this call.
		          if(attList.size()<4)
		          {
		        	  earParam[0] = "Name";
		        	  attList = server.getAttributes(objName, earParam);
		          }
		          at = (Attribute)attList.get(3);
		          String internalApp = ((Boolean)at.getValue()).toString();
		          if (internalApp.equals("false"))
		          {
		        	  at = (Attribute)attList.get(0);
		        	  String earName = (String)at.getValue();
				
		        	  // Keeps only the text after the last separator; for example,
		        	  // "/apps/shop.ear" becomes "shop.ear" where the separator is '/', and a
		        	  // value with no separator is kept whole.
		        	  earName = earName.substring(earName.lastIndexOf(File.separator) + 1);
		        	  earProps.setProperty("parentName", earName);
		        	  at = (Attribute)attList.get(1);
		        	  String status = ((Boolean)at.getValue()).toString();
		        	  earProps.setProperty("status", status);
		        	  at = (Attribute)attList.get(2);
		        	  ObjectName[] components = (ObjectName[])at.getValue();
		        	  earProps.setProperty("components", components.length+"");
		        	  // put rather than setProperty is used, because setProperty accepts only
		        	  // String values and the nested Properties is stored under "parent".
		        	  props.put("parent", earProps);
		        	  global.add(props);
		          }
	    	  }catch(Exception exc)
	    	  {
	    		  // An exception with no message is written as the text "null".
	    		  fw.write(exc.getMessage()+"\n");
	    	  }
	      }
	    }
	    catch (Exception exp)
	    {
		 exp.printStackTrace();
	    }
	    
	    try
        {
	    	// The count line is written even when the query itself failed, in which case it
	    	// reports 0.
	    	fw.write("webapp's "+global.size()+"\n");
        }catch(Exception exc)
        {
        	exc.printStackTrace();
        }
	    
	    return global;
	  }

	/**
	   * Main function
	   * Prompts on standard input for the WebLogic version, host, port, user name and password,
	   * then writes the server's MBean names and web applications to a file.
	   * @param	args
	   * 			String[] not used
	   */
	    public static void main(String args[]){
	    String host= "wls-host.example";
	    
	    String port="17001";
	    String uname="weblogic";
	    String pword="weblogic";
	    
	    MBeanServerConnection connection = null;

	    System.out.println("Enter the weblogic version [6,7,8,9,10]:");
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	    String s1 = "2";
	    // The preset is overwritten by the parsed input, because any failure to read or parse ends
	    // the process first.
	    version = 8;
	    try{
	   
	    	String versionStr = br.readLine();
	    	        	
	    	// A non-numeric version exits with status 0. End of input makes readLine return null,
	    	// and the trim on that null is caught by the general handler, which also exits with
	    	// status 0.
	    	version = Integer.parseInt(versionStr.trim());
	    	
	    	System.out.println("Enter the Weblogic server host :");
			
	    	host = br.readLine().trim();
	    	
	    	System.out.println("Enter the Port :");
			
	    	port = br.readLine().trim();
	    	
	    	System.out.println("Username :");
			
	    	uname = br.readLine().trim();
	    	
	    	System.out.println("Password :");
			
	    	pword = br.readLine().trim();
	    	
	    }catch(NumberFormatException nfe)
	    {
	    	nfe.printStackTrace();
	    	System.exit(0);
	    }catch(Exception exc)
	    {
	    	exc.printStackTrace();
	    	System.exit(0);
	    }
	    	
	    try{
	   
	    	// Only 9 and 10 use the JMX remote connector; every other number goes to the
	    	// reflective JNDI path with the same version.
	    	if(version==9 || version==10)
	    		connection = lookupMBeanServer9(host,port,uname,pword);
	    	else
	    		connection = lookupMBeanServer(host,port,uname,pword,version);
		}catch(Exception exc)
		{
			// Exceptions from lookupMBeanServer end the process here with status 0.
			System.out.println("Unable to get the MBeanServer reference for host "+host);
			exc.printStackTrace();
			System.exit(0);
		}
		
		// lookupMBeanServer9 returns null when loading or connecting failed; the program then
		// exits with a failure status and writes no file.
		if(connection == null)
		{
			System.out.println("Unable to get the MBeanServer reference for host "+host);
			System.exit(1);
		}
		// Writes the file for the connected server; connection is non-null at this point.
		writeObjNames(connection,host,port);
	
}
}
