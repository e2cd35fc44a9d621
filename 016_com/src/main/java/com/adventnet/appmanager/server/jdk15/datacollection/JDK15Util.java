/*
 * Builds the ObjectNames of the java.lang platform MBeans once, in a static block, and offers two
 * helpers that share them. getJMXConnector reads a resource's JNDI URL and credentials from
 * AM_RESOURCECONFIG and builds a JMXConnector through CAMJMX12Util. getThreadInfo takes such a
 * connector, reads the Runtime and Threading MBeans, and returns per-thread details plus totals
 * nested under the resource id. getThreadInfo closes the connector when it finishes, so a
 * connector serves one call.
 */
package com.adventnet.appmanager.server.jdk15.datacollection;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;

/**
 * Object names of the JDK 1.5 platform MBeans and helpers to connect to a
 * remote JVM and collect its thread information.
 */
public class JDK15Util 
{	
	/**
	 * These are set in the static block. If one name failed to parse, it and the names after it
	 * would stay null.
	 */
	public static ObjectName OS_ONAME = null;
	public static ObjectName CL_ONAME = null;
	public static ObjectName GC_COPY_ONAME = null;
	/**
	 * Both pairs of collector names are kept because a JVM registers only the beans of the
	 * collector it runs: Copy and MarkSweepCompact, or PS Scavenge and PS MarkSweep.
	 */
	public static ObjectName GC_COPY1_ONAME = null;
	public static ObjectName GC_MS_ONAME = null;
	public static ObjectName GC_MS1_ONAME = null;
	public static ObjectName MEM_ONAME = null;
	public static ObjectName MP_CC_ONAME = null;
	public static ObjectName MP_ES_ONAME = null;
	public static ObjectName MP_PG_ONAME = null;
	public static ObjectName MP_PGRO_ONAME = null;
	public static ObjectName MP_PGRW_ONAME = null;
	public static ObjectName MP_SS_ONAME = null;
	public static ObjectName MP_TG_ONAME = null;
	public static ObjectName RT_ONAME = null;
	public static ObjectName THREAD_ONAME = null;
	public static ObjectName COMP_ONAME = null;

	public static HashMap threadDumpInfo = null;
	
	static
	{
		try 
		{
			threadDumpInfo = new HashMap();
			OS_ONAME = new ObjectName("java.lang:type=OperatingSystem");
			CL_ONAME = new ObjectName("java.lang:type=ClassLoading");
			GC_COPY_ONAME = new ObjectName("java.lang:type=GarbageCollector,name=Copy");
			GC_COPY1_ONAME = new ObjectName("java.lang:type=GarbageCollector,name=PS Scavenge");
			GC_MS_ONAME = new ObjectName("java.lang:type=GarbageCollector,name=MarkSweepCompact");
			GC_MS1_ONAME = new ObjectName("java.lang:type=GarbageCollector,name=PS MarkSweep");
			MEM_ONAME = new ObjectName("java.lang:type=Memory");
			MP_CC_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Code Cache");
			MP_ES_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Eden Space");
			MP_PG_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen");
			MP_PGRO_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen [shared-ro]");
			MP_PGRW_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Perm Gen [shared-rw]");
			MP_SS_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Survivor Space");
			MP_TG_ONAME = new ObjectName("java.lang:type=MemoryPool,name=Tenured Gen");

			RT_ONAME = new ObjectName("java.lang:type=Runtime");
			THREAD_ONAME = new ObjectName("java.lang:type=Threading");
			COMP_ONAME = new ObjectName("java.lang:type=Compilation");
		}
		catch(MalformedObjectNameException e)
		{
            		AMLog.fatal("Exception forming object names for JDK1.5 MBeans",e);
		}
	}
	
	
	public static JMXConnector getJMXConnector(ResourceConfig rc) throws Exception
	{
		String target = rc.getHostName();
		int port = rc.getApplnDiscPort();
		// The databasename column holds the JNDI URL, and the password is decoded by the database
		// through DBQueryUtil.decode.
		String query = "select databasename as jndiurl,username,"+DBQueryUtil.decode("AM_RESOURCECONFIG.PASSWORD")+"as password from AM_RESOURCECONFIG where resourceid="+rc.getresourceID();
		ResultSet rs = null;
		rs = AMConnectionPool.executeQueryStmt(query);	
		try
		{
		if(rs.next())
		{
			String jndiurl = rs.getString("jndiurl");
			String username = rs.getString("username");
			String password = rs.getString("password");
			HashMap map = new HashMap();
			map.put("TARGETNAME",target);
			map.put("PORTNO",String.valueOf(port));
			map.put("JNDIPATH",jndiurl);
			// Credentials are passed only when both are non-empty. Otherwise the connector is
			// built without login.
			if(!username.equals("") && !password.equals(""))
			{
				map.put("USERNAME",username);
				map.put("PASSWORD",password);
			}
			JMXConnector jmxcon = null;
			jmxcon = CAMJMX12Util.getConnector(map);
			return jmxcon;
		}
		// With no row for the resource, the result is null.
		return null;
		}
		finally
		{
			// The statement is closed through the ResultSet whether or not a connector was built.
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * The result has the shape {resourceid: {threadName: details, "overallinfo": totals}}. Threads
	 * are keyed by name, so a later thread with the same name replaces an earlier one.
	 */
	public static HashMap getThreadInfo(JMXConnector jc, String resourceid) throws Exception
	{
		HashMap threadinfo = new HashMap();
		HashMap threadlist = new HashMap();
		try
		{
			MBeanServerConnection server = jc.getMBeanServerConnection();
			long upTime=(Long)server.getAttribute(RT_ONAME,"Uptime");
			long threadids[] = ((long[])server.getAttribute(THREAD_ONAME,"AllThreadIds"));
			Arrays.sort(threadids);
			// At most 100 stack frames are fetched per thread. Threads that ended after
			// AllThreadIds was read come back as null entries.
			Object threadInfoResult = server.invoke(THREAD_ONAME, "getThreadInfo", new Object[] { threadids, new Integer(100)}, new String[] { long[].class.getName(), int.class.getName()});
			CompositeData cdataarr[] = (CompositeData[])threadInfoResult;
		
			// This call returns null when no thread is deadlocked, hence the null check further
			// down.
			threadInfoResult = server.invoke(THREAD_ONAME, "findMonitorDeadlockedThreads", new Object[] {}, new String[] {});
			long deadlockedthreads[] = (long[])threadInfoResult;
			System.out.println("Deadlocked threads ==>"+Arrays.toString(deadlockedthreads));

			// The count includes threads skipped below as null.
			long threadcount = threadids.length;
			long running = 0;
			long bblocked = 0;
			long waiting = 0;
			long timedwaiting = 0;
	   	
			long totalusertime = 0;
			long totalcputime = 0;
			for(CompositeData cdata : cdataarr)
			{
				if(cdata == null)
					continue;
				long threadid = (Long)cdata.get("threadId");
				long blocked = (Long)cdata.get("blockedCount");
				long waited = (Long)cdata.get("waitedCount");
				String name = (String)cdata.get("threadName");
				String state = (String)cdata.get("threadState");
				// NEW and TERMINATED threads fall into none of the four counters.
				if(state.equals("RUNNABLE"))
					running++;
				else if(state.equals("BLOCKED"))
					bblocked++;
				else if(state.equals("WAITING"))
					waiting++;
				else if(state.equals("TIMED_WAITING"))
					timedwaiting++;
				String lockname = (String)cdata.get("lockName");
				String deadlocked = "false";
				if(deadlockedthreads != null)
				{
					for(long l : deadlockedthreads)
					{
						if(l == threadid)
						{
							deadlocked = "true";
							break;
						}
					}
				}

				// CPU and user times come back in nanoseconds and are summed over the listed
				// threads.
				long usertime =(Long)server.invoke(THREAD_ONAME, "getThreadUserTime", new Object[] { new Long(threadid)}, new String[] { long.class.getName()});				
				totalusertime += usertime;

				long cputime = (Long)server.invoke(THREAD_ONAME, "getThreadCpuTime", new Object[] { new Long(threadid)}, new String[] { long.class.getName()});				
				totalcputime += cputime;

				ArrayList trace = new ArrayList();
				Object stackTraceObject = cdata.get("stackTrace");
				CompositeData stacktrace[] = (CompositeData[])stackTraceObject;
				for(CompositeData ste : stacktrace)
				{
					String className = (String)ste.get("className");
					String fileName = (String)ste.get("fileName");
					int linenumber = (Integer)ste.get("lineNumber");
					String methodname = (String)ste.get("methodName");
					boolean isNative = (Boolean)ste.get("nativeMethod");
					// A frame becomes, for example, "Foo.bar(Foo.java:12)". A line number of 0 or
					// less gives "Unknown Source", and a native frame gives "Native Method".
					String tmp = "Native Method";
					if(!isNative)
					{
						if(linenumber > 0)
							tmp = fileName+":"+linenumber;
						else
							tmp = "Unknown Source";
					}
					trace.add(className+"."+methodname+"("+tmp+")");
				}
						
				HashMap map = new HashMap();
				map.put("threadid",threadid);
				map.put("blocked",blocked);
				map.put("waited",waited);
				map.put("state",state);
				map.put("lockname",lockname);
				map.put("trace",trace);
				map.put("deadlocked",deadlocked);
				map.put("usertime",usertime);
				map.put("cputime",cputime);
				threadlist.put(name,map);
			}
						
			HashMap overallinfo = new HashMap();	
			overallinfo.put("totalthreads",threadcount);
			overallinfo.put("running",running);
			overallinfo.put("blocked",bblocked);
			overallinfo.put("waiting",waiting);
			overallinfo.put("timedwaiting",timedwaiting);
			// thread times are reported in nanoseconds; stored in milliseconds
			overallinfo.put("usertime",(totalusertime/1000000));
			// Integer division truncates, so 2,500,000 ns becomes 2 ms.
			overallinfo.put("cputime",(totalcputime/1000000));
			// Uptime is the JVM's uptime in milliseconds as read from the Runtime MBean.
			overallinfo.put("upTime",upTime);
			threadlist.put("overallinfo",overallinfo);
			threadinfo.put(resourceid,threadlist);
		}
		finally
		{
			// The connector is closed even when collection throws, so callers cannot reuse it.
			jc.close();		
		}
		return threadinfo;
	}
	
	
	
	
}
