/*
 * Collects GlassFish monitoring data over a JMX connection and renders it as newline-separated
 * key=value text, with one embedded table. callMain connects through getMBeanServerConnection only
 * when the shared server field is null. It then times a getDefaultDomain call to report
 * availability and response time, and appends JVM memory, thread-state counts and per-web-module
 * session counts before closing the connector. CheckAuthentication uses the same connection path
 * to check the port and credentials, and writes the outcome back into the caller's Properties.
 * main is a standalone connection test that builds the RMI JNDI service URL directly.
 */
package com.adventnet.appmanager.server.jdk15.glassfish;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Unchecked warnings come from the raw Set, Iterator and Map types used below.
 */
@SuppressWarnings("unchecked")
public class GlassFishDataCollector implements CustomDCInf
{
	/**
	 * callMain connects only while this is null; getMBeanServerConnection assigns it from jmxcon.
	 */
	MBeanServerConnection server = null;
	/**
	 * Connector that owns server. callMain closes it on each of its return paths, and
	 * CheckAuthentication closes it in its finally block.
	 */
	JMXConnector jmxcon;
	
    /**
     * Returns the collected lines as one string. script_availability is 0 when the probe succeeds
     * and 1 on any connect or probe failure; a failure also sets script_responsetime to -1 and
     * adds a script_message, a localized custom_dc_error_message and custom_dc_error_code=error.
     * On failure the method returns early, so no JVM, thread or web-app data is appended.
     */
    public String callMain(Properties props)
    {
    	StringBuffer glsData = new StringBuffer();
    	
		if(server == null)
		{    
			try
			{
				// On success this sets both jmxcon and server, so the probe below can use server
				// directly.
				getMBeanServerConnection(props);
			}
			catch(ConnectException exc)
	    	{
	    		// ConnectException is caught ahead of the general Exception handler because it is
	    		// a subclass and would otherwise be swallowed there; it gets the RMI-server error
	    		// text.
	    		glsData.append("script_availability=1\n");
	    		glsData.append("script_responsetime=-1\n");
	    		glsData.append("script_message="+exc.getMessage() +"\n");
                glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.rmiservererror.message") + "\n");
                glsData.append("custom_dc_error_code=error\n");
                try{if(jmxcon != null){jmxcon.close();}}catch(Exception exp){}
	    		return glsData.toString();
	    	}
	    	catch(Exception exc)
	    	{
	    		glsData.append("script_availability=1\n");
	    		glsData.append("script_responsetime=-1\n");
	    		glsData.append("script_message="+exc.getMessage() +"\n");
	    		// The error text is chosen from the exception message. A message starting with the
	    		// RMIServer stub NameNotFoundException text maps to the JNDI error, a message
	    		// containing LoginException maps to the authentication error, and anything else,
	    		// including a null message, maps to the unable-to-connect text filled with
	    		// HostName and Port.
	    		if((exc.getMessage() != null) && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException"))
	            {
	              glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.jndierror.message") + "\n");
	              glsData.append("custom_dc_error_code=error\n");
	            }
	            else if((exc.getMessage() != null) && (exc.getMessage().indexOf("LoginException") != -1))
	            {
	              glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.host.authentication.text") + "\n");
	              glsData.append("custom_dc_error_code=error\n");
	            }
	            else
	            {
	              glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] { (String)props.get("HostName"), (String)props.get("Port") }) + "\n");
	              glsData.append("custom_dc_error_code=error\n");
	            }
	            // The connector is closed before returning so a half-opened connection is not
	            // kept; close failures are ignored because an error result is already being
	            // returned.
	            try{if(jmxcon != null){jmxcon.close();}}catch(Exception exp){}
	    		return glsData.toString();
	    	}
		}
    	
    	
		try
		{
	    	// Check for service availability
			long currTime = System.currentTimeMillis();
			// getDefaultDomain serves as a cheap round trip to the server. Its elapsed wall time
			// is reported in milliseconds under both script_responsetime and resptime; for
			// example, a start at 1000 and an end at 1012 gives 12.
			server.getDefaultDomain();
			long respTime = System.currentTimeMillis() - currTime;
			
			glsData.append("script_availability=0\n");
    		glsData.append("script_responsetime="+respTime +"\n");
    		glsData.append("resptime="+respTime +"\n");
		}
		catch(ConnectException exc)
    	{
    		glsData.append("script_availability=1\n");
    		glsData.append("script_responsetime=-1\n");
    		glsData.append("script_message="+exc.getMessage() +"\n");
            glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.rmiservererror.message") + "\n");
            glsData.append("custom_dc_error_code=error\n");
            try{if(jmxcon != null){jmxcon.close();}}catch(Exception exp){}
    		return glsData.toString();
    	}
    	catch(Exception exc)
    	{
    		glsData.append("script_availability=1\n");
    		glsData.append("script_responsetime=-1\n");
    		glsData.append("script_message="+exc.getMessage() +"\n");
    		if((exc.getMessage() != null) && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException"))
            {
              glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.jndierror.message") + "\n");
              glsData.append("custom_dc_error_code=error\n");
            }
            else if((exc.getMessage() != null) && (exc.getMessage().indexOf("LoginException") != -1))
            {
              glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.host.authentication.text") + "\n");
              glsData.append("custom_dc_error_code=error\n");
            }
            else
            {
              glsData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] { (String)props.get("HostName"), (String)props.get("Port") }) + "\n");
              glsData.append("custom_dc_error_code=error\n");
            }
            try{if(jmxcon != null){jmxcon.close();}}catch(Exception exp){}
    		return glsData.toString();
    	}
		
		// The finally block closes the connector once the collectors have run; an unchecked
		// exception thrown by a collector still propagates to the caller after the close.
		try
		{
	    	//Get jvm data
	    	getJVMData(glsData);
	    	  
	    	//Get thread data
	    	getThreadData(glsData);
	    	
	    	//Get WebApp monitoring data
	    	getWebAppData(glsData);
	    	
	    	  System.out.println("GLSDATA "+glsData);
	    }
	    finally{
	        if (jmxcon != null) {
	            try {
	            	System.out.println("CLOSING JMXCONNECTION ");
	                jmxcon.close();
	            }
	            catch(Exception exc){
	            	exc.printStackTrace();
	            }
	        }
	    }
    	return glsData.toString();
    }
    
    /**
     * Mutates and returns the same Properties object, setting authentication to passed or failed
     * and, on failure, an error message. The connector is closed in every case, so this check
     * leaves no open connection.
     */
    public Properties CheckAuthentication(Properties props) {
    	try
        {
            System.out.println("GlassFish : Checking authentication for host " + props.get("HostName") + " port " + props.get("Port")+" wew");

    		try 
            {
    			// The parsed value is discarded; the call only rejects a non-numeric Port such as
    			// "80a" with the port error before any connection is attempted.
    			Integer.parseInt((String) props.get("Port"));
    		}
            catch (NumberFormatException exc) 
            {
    			System.out.println("GlassFish : Port number is a string :"+props.get("Port"));
    			exc.printStackTrace();
    			props.put("authentication", "failed");
    			props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] {(String) props.get("Port")}));
    			return props;
    		}
    		
    		
			// Reaching the next line means the connector and MBean server connection were obtained
			// with the given credentials.
			getMBeanServerConnection(props);
			
    		props.put("authentication", "passed");
            System.out.println("GlassFish : Authentication successfully completed for " + props.get("HostName") + " port " + props.get("Port"));
        }
        catch(ConnectException exc)
        {
            System.out.println("GlassFish : Unable to get MBeanServerConnection for " + props.get("HostName") + " port " + props.get("Port"));
            exc.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
        }
        catch(Exception exc)
        {
            System.out.println("GlassFish : Unable to get MBeanServerConnection for " + props.get("HostName") + " port " + props.get("Port"));
            exc.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", exc.getMessage());
            // Uses the same message-based choice of error text as callMain, with each branch
            // replacing the raw exception message stored just above.
            if((exc.getMessage() != null) && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException"))
            {
              props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
            }
            else if((exc.getMessage() != null) && (exc.getMessage().indexOf("LoginException") != -1))
            {
              props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
            }
            else
            {
              props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[] { (String)props.get("HostName"), (String)props.get("Port") }));
              System.out.println("Inside else check");
            }
        }finally{
        	// The close runs after both success and failure, and any exception from it is ignored.
        	try{if(jmxcon != null){try{jmxcon.close();}catch(Exception exp){}}}catch(Exception exp1){}
        }
   		return props;
    }
    
    /**
     * Copies HostName, Port, JNDIPath, UserName and Password into upper-case keys on the same
     * props before passing them to CAMJMX12Util.getConnector. A missing JNDIPath throws
     * NullPointerException at startsWith, which callers treat as a general connection failure.
     */
    private void getMBeanServerConnection(Properties props) throws Exception
    {
		props.put("TARGETNAME",props.get("HostName"));
		props.put("PORTNO",props.get("Port"));
		String JNDIPathstrg = (String)props.get("JNDIPath");
		if (JNDIPathstrg.startsWith("/"))
		{
			props.put("JNDIPATH",props.get("JNDIPath"));
		} 
		else
		{
			// Adds the leading slash and also rewrites JNDIPath itself, so "jmxrmi" becomes
			// "/jmxrmi" in both JNDIPath and JNDIPATH.
			props.setProperty("JNDIPath", "/"+JNDIPathstrg);
			props.put("JNDIPATH",props.get("JNDIPath"));
		}
		props.put("USERNAME",props.get("UserName"));
		props.put("PASSWORD",props.get("Password"));
		
	    // jmxcon is assigned before getMBeanServerConnection is called, so if that call throws,
	    // the callers' close logic still reaches the connector.
	    jmxcon = CAMJMX12Util.getConnector(props, true);
	    server = jmxcon.getMBeanServerConnection();
            System.out.println("GlassFish : MBean server connection established for host " + props.get("HostName") + " Port" + props.get("Port"));
    }
	 
    private void getJVMData(StringBuffer glsData){
    	
      	 String attrs[] = {"TotalPhysicalMemorySize", "FreePhysicalMemorySize"};
      	 Object[] values = getAttributes(server, JDK15Util.OS_ONAME, attrs);
      	 long totalMemory = -1, freeMemory = -1, usedmemory = -1;
      	 if(values != null && values.length > 0) 
      	 {
      		 totalMemory = (Long) values[0];
      		 freeMemory = (Long) values[1];
      		 usedmemory = totalMemory - freeMemory;
      	 }
      	
      	if(values != null && values.length > 0)
     	{
     		totalMemory = (Long) values[0];
    		freeMemory = (Long) values[1];
    		usedmemory = totalMemory - freeMemory; 
   	 	}
      	
    	// The memory bean returns heap and non-heap usage as CompositeData whose used and max
    	// items are in bytes.
    	attrs = new String[]{"HeapMemoryUsage","NonHeapMemoryUsage"};
    	values = getAttributes(server,JDK15Util.MEM_ONAME,attrs);
    	// A failed attribute fetch returns null, and then no memory lines are appended.
    	if(values == null) return;
    	CompositeData heap = (CompositeData)values[0];
		CompositeData nonheap = (CompositeData)values[1];
		
		long usedheap = (Long)heap.get("used");							//In-Use Heap in Bytes
		// Integer division truncates to whole megabytes; 536870912 bytes gives 512.
		long usedheapmb = usedheap/(1024*1024);							//In-Use Heap in MB
		long usednonheap = (Long)nonheap.get("used");					//In-Use Non-Heap in Bytes
		long nonusedheapmb = usednonheap/(1024*1024);					//In-Use Non-Heap in MB
		long maxheap = (Long)heap.get("max");                          //Max Allocated Heap in Bytes
		long maxnonheap = (Long)nonheap.get("max");                   //Max Allocated Non-Heap in Bytes
		long totalmax = maxheap + maxnonheap;                         //Max (Heap + Non-Heap) in Bytes
		// totalmemory is the sum of the heap and non-heap maxima; for example, 1073741824 +
		// 268435456 bytes gives 1342177280, which is 1280 MB.
		long totalmaxmb = totalmax/(1024*1024);
		
		glsData.append("usedheap=").append(usedheapmb).append("\n");
		glsData.append("totalmemory=").append(totalmaxmb).append("\n");
			
		System.out.println("MAXHEAP "+usedheap+" MAXNONHEAP "+totalmax);

    }
    
    /**
     * Reads thread-bean attributes and counts threads by state. A failure of the attribute fetch
     * returns before anything is appended, while failures of the two operations leave their counts
     * at 0 and the lines are still written.
     */
    private void getThreadData(StringBuffer glsData){
    
    	   String attrs[] = {"AllThreadIds", "ThreadCount", "DaemonThreadCount", "PeakThreadCount", "TotalStartedThreadCount"};
    	   Object[] values = getAttributes(server, JDK15Util.THREAD_ONAME, attrs);
    	   if(values == null) return;
    	   // The value positions follow the order of attrs, so reordering that array requires
    	   // changing these casts.
    	   long[] threads = (long[]) values[0];
    	   int threadCount = (Integer)values[1];
    	   int deamoncnt = (Integer)values[2];
    	   int peakcnt = (Integer)values[3];
    	   long totalthreads = (Long)values[4];
    	   
    	   int running = 0;
    	   int blocked = 0;
    	   int waiting = 0;
    	   int timedwaiting = 0;
    	   try{
    		   // The operation signature must name the long[] parameter type so the remote server
    		   // can resolve the getThreadInfo overload that takes an id array.
    		   CompositeData[] threadinfos = (CompositeData[])server.invoke(JDK15Util.THREAD_ONAME,"getThreadInfo",new Object[]{threads},new String[]{long[].class.getName()});
    		   int len = threadinfos.length;
    		   for(int i=0;i<len;i++){
    			   CompositeData threadinfo = threadinfos[i];
    			   // getThreadInfo gives a null entry for a thread that is no longer alive, which
    			   // can happen between reading AllThreadIds and this call.
    			   if(threadinfo == null) continue;
    			   String state = (String)threadinfo.get("threadState");
    			   // Only RUNNABLE, BLOCKED, WAITING and TIMED_WAITING are counted; NEW and
    			   // TERMINATED threads count toward none of them.
    			   if(state.equals("RUNNABLE")){
    				   running++;
    			   }else if(state.equals("BLOCKED")){
    				   blocked++;
    			   }else if(state.equals("WAITING")){
    				   waiting++;
    			   }else if(state.equals("TIMED_WAITING")){
    				   timedwaiting++;
    			   }
    		   }
    	   }catch(Exception e){
    		   System.out.println("Exception getting thread info "+e);
    	   }
    	   
    	   int deadcount = 0;
    	   try{
    		   long[] deadlocked = (long[])server.invoke(JDK15Util.THREAD_ONAME,"findMonitorDeadlockedThreads",new Object[]{},new String[]{});
    		   // findMonitorDeadlockedThreads returns null when no thread is deadlocked, which
    		   // becomes a count of 0.
    		   if(deadlocked != null){
    			   deadcount = deadlocked.length;
    		   }
    	   }catch(Exception e){
    		   System.out.println("Exception while obtaing deadlocked thread count "+e);
    	   }
    	   
    	   glsData.append("threadcount="+threadCount+"\n");
    	   glsData.append("running="+running+"\n");
    	   glsData.append("blocking="+blocked+"\n");
    	   glsData.append("waiting="+waiting+"\n");
    	   glsData.append("timedwaiting="+timedwaiting+"\n");
    	   glsData.append("deadlocked="+deadcount+"\n");
    	
    }
    
    /**
     * Writes a table framed by start and end marker lines. The header cells are separated by tab,
     * pipe, tab, and each data row uses " | " with the columns in the same order. The end marker
     * is appended even when the domain query fails.
     */
    public void getWebAppData(StringBuffer glsData){
    	try
    	{
			glsData.append("<--table Webapp Monitoring starts-->\n");
			glsData.append("WebAppName");
			glsData.append("\t");
			glsData.append("|");
			glsData.append("\t");
			glsData.append("Session High Count");
			glsData.append("\t");
			glsData.append("|");
			glsData.append("\t");
			glsData.append("Session Current Count");
			glsData.append("\t");
			glsData.append("|");
			glsData.append("\t");
			glsData.append("Total Session Rejected\n");
    	    String[] domains =  server.getDomains();
    	    int size = domains.length;
    	    
    	    // The values are read back by index 0, 1 and 2, so this order must match the column
    	    // order of the header.
    	    String[] attrlist = new String[]{"activesessionshigh-count","activesessionscurrent-count","rejectedsessionstotal-count"};
    	    for(int i =0;i<size;i++){
    	    	System.out.println("DOMAIN ========= "+domains[i]);
    	    	// For each domain, matches every MBean whose type is webmodule-virtual-server and
    	    	// whose category is monitor, along with any further keys.
    	    	Set set = server.queryMBeans(new ObjectName(domains[i]+":type=webmodule-virtual-server,category=monitor,*"),null);
    	    	System.out.println("WEBSET SIZE "+set.size());
    	    	Iterator it = set.iterator();
    	    	ObjectName oname = null;
    	    	ObjectInstance ois = null;
    	    	while(it.hasNext()){
    	    		ois = (ObjectInstance)it.next();
    	    		oname = ois.getObjectName();
    	    		String webappname = "";
    	    		try{
    	    			// Splits the ObjectName string on commas and takes the value of the first
    	    			// key ending in "name"; for a pair such as "x-name=foo", webappname
    	    			// becomes "foo". If no key matches, the row is written with an empty name.
    	    			StringTokenizer onamekeypair = new StringTokenizer(oname.toString(),",");
    	    			while(onamekeypair.hasMoreTokens()){
    	    				String key = onamekeypair.nextToken();
    	    				StringTokenizer onamekey = new StringTokenizer(key,"=");
    	    				String webappkey = onamekey.nextToken();
    	    				if(webappkey.endsWith("name")){
    	    					webappname = onamekey.nextToken();
    	    					System.out.println("WEBAPPNAME "+webappname);
    	    					break;
    	    				}
    	    			}
    	    			System.out.println("OBJECTNAME "+oname);
    	    		AttributeList webappattr =	server.getAttributes(oname,attrlist);
    	    		String activeSessionHigh = ((Attribute)webappattr.get(0)).getValue().toString();
    	    		String activeSessionCurrent = ((Attribute)webappattr.get(1)).getValue().toString();
    				String rejectedSessionCount = ((Attribute)webappattr.get(2)).getValue().toString();
    				glsData.append(webappname+" | "+activeSessionHigh+" | "+activeSessionCurrent+" | "+rejectedSessionCount+"\n");
    	    		}catch(Exception exc){
    	    			exc.printStackTrace();
    	    			webappname = oname.toString();
    	    		}
    	    	}
    	    }	
    	}catch(Exception exc){
    		exc.printStackTrace();
    	}
    	glsData.append("<--table Webapp Monitoring ends-->\n");
    }
    
    /**
     * Returns the values in the order of the AttributeList, or null on any exception.
     * getAttributes leaves out attributes it could not read, so the array can be shorter than
     * attrs.
     */
    private Object[] getAttributes(MBeanServerConnection server,ObjectName o,String[] attrs){
 	   
 	   try{
            AttributeList list = server.getAttributes(o, attrs);
            Object[] values = new Object[list.size()];;
     		int size = list.size();
     		for (int i = 0; i < size; i++) {
                        Attribute a = (Attribute) list.get(i);
                        values[i] = a.getValue();
            }
     		return values;
    	}catch(Exception e){
    		System.out.println("Exception while fetching attribute "+e);
    		return null;
    	}
    }

  /**
   * Expects the arguments in the order host, port, JNDI path, user name and password, and only
   * prints whether a connection could be made.
   */
  public static void main(String[] args)
  {
    String namingHost = args[0];
    String namingPort = args[1];
    String jndiPath = args[2];
    String username = args[3];
    String password = args[4];
    
    String serverProtocol = "rmi";
    String serverHost = namingHost;
    String rmiport = System.getProperty("monitor.jmx.rmi.port");
    String rmiportid = ((rmiport != null) && (!rmiport.trim().equals(""))) ? ":" + rmiport : "";
    try
    {
      JMXServiceURL url = null;
      url = new JMXServiceURL("service:jmx:" + serverProtocol + ":///jndi/rmi://" + namingHost + ":" + namingPort + jndiPath);
      Map env = new HashMap();
      // Uses the JDK RMI registry context factory so the JNDI part of the URL is looked up in an
      // RMI registry.
      env.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
      if ((username != null) && (password != null))
      {
        String[] credentials = { username, password };
        // Credentials are passed as a two-element user-name and password String array under the
        // standard JMX remote credentials key.
        env.put("jmx.remote.credentials", credentials);
      }
      JMXConnector conn = JMXConnectorFactory.connect(url, env);
      System.out.println("GlassFish : MBean server connection established for host " + namingHost + " Port "+namingPort);
    }
    catch(Exception exc)
    {
      System.out.println("GlassFish : FAILED MBean server connection for host " + namingHost + " Port "+namingPort);
      exc.printStackTrace();
    }
  }
}
