/*
 * Talks to a monitored JVM's platform MBeans over JMX to take thread snapshots, heap dumps and
 * garbage collections, and runs these as actions whose results are stored in AM_MONITOR_DEBUG_INFO
 * and then mailed. triggerThreadDump reads the action row and resolves the target monitors with
 * collectHostNames. It then starts one triggerThreadDumpThread per monitor, and each of those
 * starts a takeThreadDumpThread every delay ms, count times. A thread-dump capture opens a
 * connector with getJMXConnector, takes two getThreadInfo snapshots five seconds apart, turns them
 * into per-thread CPU percentages with getThreadDumpDiff, and stores the rendered page through
 * genactionThreadDumpForHTML. renderTDURL and renderHDURL read those rows back by reference id and
 * collection time to build the HTML that goes into the action mail.
 */
package com.adventnet.appmanager.jmx;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.SmtpEMailer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;

public class JDK15Util {
    //Common ObjectNames.
    public static ObjectName OS_ONAME = null;
    public static ObjectName CL_ONAME = null;
    /**
     * The garbage collector bean name depends on which collector the target JVM runs, so each
     * collector kind has two constants: one for each naming the JVM may use.
     */
    public static ObjectName GC_COPY_ONAME = null;
    public static ObjectName GC_COPY1_ONAME = null;
    public static ObjectName GC_MS_ONAME = null;
    public static ObjectName GC_MS1_ONAME = null;
    /**
     * MEM_ONAME is the bean on which triggerGC invokes the no-argument gc operation.
     */
    public static ObjectName MEM_ONAME = null;
    public static ObjectName MP_CC_ONAME = null;
    public static ObjectName MP_ES_ONAME = null;
    public static ObjectName MP_PG_ONAME = null;
    public static ObjectName MP_PGRO_ONAME = null;
    public static ObjectName MP_PGRW_ONAME = null;
    public static ObjectName MP_SS_ONAME = null;
    public static ObjectName MP_TG_ONAME = null;
    /**
     * RT_ONAME supplies the Uptime used as the elapsed-time base in getThreadDiff, and
     * THREAD_ONAME serves every thread operation in getThreadInfo.
     */
    public static ObjectName RT_ONAME = null;
    public static ObjectName THREAD_ONAME = null;
    public static ObjectName COMP_ONAME = null;
    public static HashMap threadDumpInfo = null;
    static {
        // A malformed name is only logged, not thrown, so every constant after the failing one
        // stays null and later getAttribute or invoke calls on it fail.
        try {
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
            
        } catch (MalformedObjectNameException me) {
            AMLog.fatal( "Exception forming object names for JDK1.5 MBeans", me);
        }
    }

    /**
     * Builds JMX connection settings for a monitor from its AM_RESOURCECONFIG row, using the JNDI
     * path, user and password stored there together with the given target host and port. It
     * returns the connector from JMXUtil.getConnector, or null when no row exists for the resource
     * id.
     */
    public static JMXConnector getJMXConnector(String target,int port,int resourceID ) throws Exception{
		// The stored password is turned back into plain text inside the SQL itself by the
		// expression that DBQueryUtil.decode produces, and the result is aliased as password.
		String query = "select databasename as jndiurl,username,"+DBQueryUtil.decode("AM_RESOURCECONFIG.PASSWORD")+"as password from AM_RESOURCECONFIG where resourceid="+resourceID;
		ResultSet rs = null;
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()){
			String jndiurl = rs.getString("jndiurl");
			String username = rs.getString("username");
            String password = rs.getString("password");
            // The result set is closed before connecting, so no database statement is held open
            // while the possibly slow JMX connect runs.
            AMConnectionPool.closeStatement(rs);
			HashMap map = new HashMap();
			map.put("TARGETNAME", target);
            map.put("PORTNO", String.valueOf(port));
            map.put("JNDIPATH", jndiurl);
            
            // Credentials go into the map only when both user and password are non-empty; if
            // either is empty, the connection is attempted without authentication.
            if(!username.equals("") && !password.equals("")) {
                map.put("USERNAME", username);
                map.put("PASSWORD", password);
            }
			JMXConnector jmxcon = null;
            jmxcon = JMXUtil.getConnector(map);
			return jmxcon;
		}
		// Reached only when the query returned no row; the null return is what
		// takeThreadDumpThread tests before doing any work.
		try{
		AMConnectionPool.closeStatement(rs);
		}catch(Exception e){
		  e.printStackTrace();
		  return null;
		}finally{
		AMConnectionPool.closeStatement(rs);
		}
		return null;
	}


	/**
	 * Reads one snapshot of every live thread in the target JVM through the Threading MBean. It
	 * returns a map from resourceid to a per-thread map keyed by thread name, plus an
	 * "overallinfo" entry with state counts, CPU and user totals in ms, and uptime in ms. The
	 * connector is closed on return, including when the method fails.
	 */
	public static HashMap getThreadInfo(JMXConnector jc,String resourceid)throws Exception{
		HashMap threadinfo = new HashMap();
		HashMap threadlist = new HashMap();

		try{
			MBeanServerConnection server = jc.getMBeanServerConnection();
			long upTime = ((Long)server.getAttribute(RT_ONAME,"Uptime")).longValue();
			long[] threadids = (long [])(long [])server.getAttribute(THREAD_ONAME,"AllThreadIds");
			Arrays.sort(threadids);
			// Calls getThreadInfo(long[], int), asking for stack traces of at most 100 frames per
			// thread. The returned array lines up with the ids passed in.
			Object o =server.invoke( THREAD_ONAME, "getThreadInfo",
                                           new Object [] {threadids,new Integer(100)},
                                           new String [] {long[].class.getName(),int.class.getName()});

			CompositeData[] cdataarr = (CompositeData[])o;
			// The deadlock result is null when no thread is deadlocked, which is why it is
			// null-checked before the id lookup below.
			o = server.invoke(THREAD_ONAME,"findMonitorDeadlockedThreads",new Object[0],new String[0]);
			long[] deadlockedthreads = (long[]) (long [])o;

			// totalthreads counts every id read, including threads whose info came back null. The
			// state counts below can therefore sum to less, and NEW or TERMINATED states are not
			// counted at all.
			long threadcount = threadids.length;
			long running =0;long bblocked =0,waiting =0,timedwaiting=0;
			long totalusertime=0,totalcputime=0;
			long usertime,cputime;
			for(CompositeData cdata : cdataarr){
				// null for a thread that ended after AllThreadIds was read
				if(cdata == null) continue;
				long threadid = ((Long)cdata.get("threadId")).longValue();
				long blocked = ((Long)cdata.get("blockedCount")).longValue();
				long waited = ((Long)cdata.get("waitedCount")).longValue();
				String name = (String)cdata.get("threadName");
				String state = (String)cdata.get("threadState");
				if(state.equals("RUNNABLE")){
					running = running+1;}
				else if(state.equals("BLOCKED"))
					bblocked = bblocked+1;
				else if(state.equals("WAITING"))
					waiting = waiting+1;
				else if(state.equals("TIMED_WAITING"))
					timedwaiting = timedwaiting+1;

				String lockname = (String)cdata.get("lockName");
				String deadlocked = "false";
				if(deadlockedthreads != null){
					for(long l : deadlockedthreads){
						if(l==threadid){
							deadlocked ="true";
						break;}
					}
				}
				
				// Per-thread user and CPU times come back in nanoseconds, and the Threading MBean
				// reports -1 when measurement is unsupported or disabled. The raw values are kept
				// per thread and summed for the totals.
				usertime = ((Long) server.invoke( THREAD_ONAME, "getThreadUserTime",
                                                        new Object [] {new Long(threadid)},
                                                new String [] {long.class.getName()})).longValue();
				totalusertime = totalusertime+usertime;
				cputime = ((Long) server.invoke( THREAD_ONAME, "getThreadCpuTime",
                                                        new Object [] {new Long(threadid)},
                                                new String [] {long.class.getName()})).longValue();
				totalcputime = totalcputime+cputime;

				ArrayList trace = new ArrayList();
				Object o1 = cdata.get("stackTrace");
				CompositeData[] stacktrace = (CompositeData[])o1;
				// Each frame is formatted like a Java stack trace line, for example
				// "com.x.Worker.run(Worker.java:42)"; frames without a positive line number show
				// "Unknown Source", and native frames show "Native Method".
				for(CompositeData ste : stacktrace){
					String className = (String)ste.get("className");
					String fileName = (String)ste.get("fileName");
					int linenumber = ((Integer)ste.get("lineNumber")).intValue();
					String methodname = (String)ste.get("methodName");
					boolean isNative = ((Boolean) ste.get("nativeMethod")).booleanValue();
					String tmp = "Native Method";

					if(!isNative){
						if(linenumber >0){
							tmp = fileName+":"+linenumber;
						}else{
							tmp = "Unknown Source";
						}
					}
					trace.add(className+"."+methodname+"("+tmp+")");

				}

				HashMap map = new HashMap();
				map.put("threadid",new Long(threadid));
				map.put("blocked", new Long(blocked));
				map.put("waited", new Long(waited));
				map.put("state", state);
				map.put("lockname", lockname);
				map.put("trace",trace);
				map.put("deadlocked",deadlocked);
				map.put("usertime",new Long(usertime));
				map.put("cputime",new Long(cputime));

				// Thread names need not be unique. A later thread whose name is already present is
				// stored under "name [id]", e.g. a second "pool-1" with id 57 becomes "pool-1
				// [57]", while the first keeps the plain name.
				if(threadlist.containsKey(name)){
					name = name+" ["+threadid+"]";
				}
				threadlist.put(name, map);
			}
			
			HashMap overallinfo = new HashMap();
			overallinfo.put("totalthreads", new Long(threadcount));
			overallinfo.put("running", new Long(running));
			overallinfo.put("blocked", new Long(bblocked));
			overallinfo.put("waiting", new Long(waiting));
			overallinfo.put("timedwaiting", new Long(timedwaiting));
			// The totals are converted from nanoseconds to ms by dividing by 1,000,000, while the
			// per-thread values stay in nanoseconds for getThreadDumpDiff.
			overallinfo.put("usertime", new Long(totalusertime/1000000));
			overallinfo.put("cputime", new Long(totalcputime/1000000));
			overallinfo.put("upTime", new Long(upTime));
			
			threadlist.put("overallinfo",overallinfo);
			threadinfo.put(resourceid,threadlist);
		    
		}
		finally
		{
			// Closing here means a caller that wants a second snapshot must open a new connector,
			// as takeThreadDumpThread does between its two calls.
			jc.close();
		}

		return threadinfo;
	}

    /**
     * Runs a configured JRE action: it loads the action's timing and target rule, starts captures
     * on each target monitor, waits, then writes the result links into the mail HTML and sends it.
     * This is an instance method because the thread classes below are inner classes, which need an
     * enclosing JDK15Util.
     */
    public void triggerThreadDump(Hashtable additionalInfo){
	HashMap replacevalues = (HashMap)additionalInfo.get("replacevalues");
	AMConnectionPool connectionpool = new AMConnectionPool();
	int actionID = ((Integer)replacevalues.get("actionID")).intValue();
	HashMap resNames = new HashMap();
	String query=null;
	ResultSet rs = null;
	int delay = 0,count = 0,actionType = 0;
	String resId = null;
	int nCpus = 1;
	// TTIME is the collection time that every stored debug row is keyed on, and renderTDURL and
	// renderHDURL look those rows up by it.
	long colTime = ((Long)replacevalues.get("TTIME")).longValue();
	String referenceID = (String)replacevalues.get("entityId");
	int actiontype = 7;
	// The action kind decides what each capture does: 7 takes thread dumps (the default when TYPE
	// is absent), 8 takes a heap dump and 9 runs a garbage collection.
	if( additionalInfo.get("TYPE") != null){
	  actiontype = Integer.parseInt((String)additionalInfo.get("TYPE"));
	}
	try {
	   	query =  "select DELAY,COUNT,EMAIL_ACTION_ID,TYPE,TARGET_RESID from AM_JREACTIONS where ID ="+actionID;
		
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()){
			// DELAY is stored in seconds and converted to ms here; for example, 30 becomes 30000.
			// The mail text later divides it by 1000 again to show seconds.
			delay = (rs.getInt("DELAY"))*1000;
			count = rs.getInt("COUNT");
			actionType = rs.getInt("TYPE");
			resId = rs.getString("TARGET_RESID");
		}
		AMConnectionPool.closeStatement(rs);
		
		// For target rule 1, the monitor that raised the event replaces TARGET_RESID;
		// collectHostNames then falls back to same-address monitors if that id is not a JDK1.5
		// monitor.
		if(actionType == 1){
			resId = (String)replacevalues.get("resId");
		}

		resNames = collectHostNames(actionID,resId,actionType);

		HashMap resNameattr = new HashMap();
		Set set = resNames.entrySet();
		Iterator i = set.iterator();
		triggerThreadDumpThread triggerThread = null;
		while(i.hasNext()){
			resNameattr = new HashMap();
		 	Map.Entry me = (Map.Entry) i.next();
		 	resId = (String)me.getKey();
		 	resNameattr =(HashMap) me.getValue();
		 	// The CPU count is looked up per monitor because getThreadDumpDiff divides by it to
		 	// turn CPU time into a percentage of all processors.
		 	nCpus = 	getCPUforResID(resId);
		 	triggerThread = new triggerThreadDumpThread(resId,resNameattr,colTime,referenceID,nCpus,delay,count,additionalInfo,actiontype);
			triggerThread.setName("triggerThreadDumpThreadAction-Resourceid-"+resId+"-Time-"+System.currentTimeMillis() );				
			triggerThread.start();				
		}   
  	    try{
	    	StringBuffer temp  = new StringBuffer();
	    	String htmlMess = (String)additionalInfo.get("htmlMess");
	    	if(!resNames.isEmpty()){
		  		// The wait is on the last trigger thread started. Its run lasts about count*delay
		  		// ms (for example, 2*30000 = 60000 ms) because it sleeps once per capture.
		  		triggerThread.join();
			  	if(triggerThread.isAlive()) {
					try {
						AMLog.debug("JRE Actions : Trigger Thread Dump method not complete even after "+(count*delay)+" ms. So stopping Trigger Action. JRE monitor details -> JRE Resourceid: "+resId);	
			        	triggerThreadDumpThread.dumpStack();
				        triggerThread.interrupt();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
		 		// Type 7 and type 8 list the stored dump rows; type 9 has no stored output and
		 		// only reports success text.
		 		if(actiontype == 7){
		 					temp = renderTDURL(referenceID,colTime,delay/1000);
		 		}else if(actiontype == 8){
		 					temp = renderHDURL(referenceID,colTime,delay/1000);
		 		}else if(actiontype == 9){
						temp.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
						temp.append("<tr>");
						temp.append("<td>" + FormatUtil.getString("am.javaruntime.action.performgc.success") + "</td>");
						temp.append("</tr>");	
						temp.append("</table>");
		 		}
			}else{
		 		temp.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
				temp.append("<tr>");
				temp.append("<td>" + FormatUtil.getString("am.javaruntime.action.nojre.error") + "</td>");
				temp.append("</tr>");
				temp.append("</table>");		
			}
		 	// The action mail template carries the placeholder ~threaddumpinfo~, which is replaced
		 	// with the HTML built above before sending.
		 	String reas = FormatUtil.findReplace(htmlMess,"~threaddumpinfo~",temp.toString());
			additionalInfo.put("htmlMess",reas);
			sendEMail(additionalInfo,colTime);

		}catch(Exception ex){
		 	ex.printStackTrace();
		}
	}catch(Exception e){
	  e.printStackTrace();
	  return;
	}finally{
	  AMConnectionPool.closeStatement(rs);
	}

    }

     /**
      * Builds an HTML table that links to each thread-dump page stored for this reference id and
      * collection time. When no row exists, it shows a "no thread dump" message instead. On a
      * failure, the partly built buffer is returned.
      */
     public static StringBuffer renderTDURL(String referenceID,long colTime,int delay){
  	  StringBuffer temp = new StringBuffer();
    	  StringBuffer tempurl = new StringBuffer();

	  // The links point back at this server, using the local host name and the webserver.port
	  // system property, because the stored URL column holds only the path.
	  String port = System.getProperty("webserver.port");
	  ResultSet rs = null;
	  try{
	  		String hostName = InetAddress.getLocalHost().getHostName();
		    	temp.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
	            String query = "select URL,COLLECTIONTIME from AM_MONITOR_DEBUG_INFO  where REFERENCEID='"+referenceID+"' and COLLECTIONTIME="+colTime+" and TYPE='Thread Dump' order by Collectiontime desc";
	            rs = AMConnectionPool.executeQueryStmt(query);
	            String url = null;
	            int rowCount=0;
	            boolean flag = true;
	            while (rs.next()) {
	            	flag = false;
	                url = rs.getString("URL");
	                Date logDate = new Date(rs.getLong("COLLECTIONTIME"));
	                tempurl.append("<tr>");
	                // The stored URL is appended straight after host:port, so it must start with
	                // "/" to form a valid link.
	                tempurl.append("<td><br><a class='resourcename' href=\"http://" + hostName+":"+port+url + "\" target='_blank'>" + logDate + "</a></td>");
	                tempurl.append("</tr>");
	                rowCount++;
	            }
	            // flag stays true only when the query returned no rows.
	            if(flag){
				temp.append("<tr><td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.javaruntime.action.threadinfo")+"</font></td></tr>");
			    temp.append("<tr>");
			    temp.append("<td>" + FormatUtil.getString("am.javaruntime.action.nojrethread.error") + "</td>");
			    temp.append("</tr>");
	            }else{
	         	    temp.append("<tr>");
			    // The message gets the number of dumps found and the delay in seconds as its two
			    // arguments.
			    temp.append("<td>" + FormatUtil.getString("am.webclient.action.threaddump.mail.msg",new String[] { Integer.toString(rowCount),Integer.toString(delay)}) + "</td>");
			    temp.append("</tr>");
			    temp.append(tempurl.toString());
	            }
				AMConnectionPool.closeStatement(rs);
			temp.append("</table>");
	    }catch(Exception e){
	        e.printStackTrace();
	        return temp;
	    }finally{
	       AMConnectionPool.closeStatement(rs);
	    }

	  return temp;
    }

    /**
     * Builds an HTML table listing the heap-dump files recorded for this reference id and
     * collection time. Each entry is the stored directory and file name, shown as text rather than
     * as a link.
     */
    public static StringBuffer renderHDURL(String referenceID,long colTime,int delay){
  	  StringBuffer temp = new StringBuffer();
    	  StringBuffer tempurl = new StringBuffer();

	  ResultSet rs = null;
	  try{
	    	temp.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
	            // The join picks the latest value of the same configuration attribute that
	            // triggerHeapDump used as the dump directory, so the directory shown matches where
	            // the dump was requested.
	            String query = "select DBI.RESOURCEID,DBI.URL,DBI.COLLECTIONTIME,AMC.CONFVALUE from AM_MONITOR_DEBUG_INFO DBI," +
	            			   "AM_CONFIGURATION_INFO AMC  where AMC.RESOURCEID=DBI.RESOURCEID and  REFERENCEID='"+referenceID+"' and DBI.COLLECTIONTIME="+colTime+" and TYPE='Heap Dump' and  AMC.ATTRIBUTEID=5104 and AMC.LATEST=1" ;
	            rs = AMConnectionPool.executeQueryStmt(query);
	            String url = null;
	            int rowCount=0;
	            boolean flag = true;
	            while (rs.next()) {
	            	flag = false;
	                url = rs.getString("URL");
	                Date logDate = new Date(rs.getLong("COLLECTIONTIME"));
	                tempurl.append("<tr>");
	                // &#92; renders as a backslash between the directory and the stored file name.
	                tempurl.append("<td><br>"+rs.getString("CONFVALUE")+"&#92;" +rs.getString("URL")+ "</a></td>");
	                tempurl.append("</tr>");
	                rowCount++;
	            }
	            if(flag){
				temp.append("<tr><td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.javaruntime.action.heapinfo")+"</font></td></tr>");
			    temp.append("<tr>");
			    temp.append("<td>" + FormatUtil.getString("am.javaruntime.action.nojreheap.error") + "</td>");
			    temp.append("</tr>");
	            }else{
			    temp.append("<tr>");
			    temp.append("<td>" + FormatUtil.getString("am.webclient.action.heapdump.mail.msg",new String[] { Integer.toString(rowCount),Integer.toString(delay)}) + "</td>");
				temp.append("</tr>");
	  		    temp.append(tempurl.toString());
	            }
		    AMConnectionPool.closeStatement(rs);
	    	    temp.append("</table>");
	    }catch(Exception e){
	        e.printStackTrace();
	        return temp;
	    }finally{
	       AMConnectionPool.closeStatement(rs);
	    }
	    return temp;
       }

	/**
	 * Drives the repeated captures for one monitor: it starts one takeThreadDumpThread per round
	 * and sleeps delay ms between rounds, without waiting for the captures themselves.
	 */
	class triggerThreadDumpThread extends Thread{
		  String resname,resid;
		  long colTime;
		  String referenceID;
		  long threadinfotime = 0;
		  long threadinfogenhtml = 0;
		  AMConnectionPool pool = new AMConnectionPool();
		  int nCpus = 0;
		  int delay = 30000;
		  int count = 2;
		  String hostname;
		  int port;
		  int actiontype = 7;
		  Hashtable additionalInfo = null;
		  ArrayList threadinf = new ArrayList();
		  triggerThreadDumpThread(String resid,HashMap resnameattr,long colTime,String referenceID,int nCpus,int delay,int count,Hashtable additionalInfo ,int actiontype){
			  this.resid = resid;
			  this.colTime = colTime;
			  this.referenceID = referenceID;
			  this.nCpus = nCpus;
			  this.delay = delay;
			  this.count = count;
			  this.hostname = (String)resnameattr.get("hostname");
			  // port was stored as an Integer by collectHostNames and is unboxed here, so a map
			  // missing "port" fails the constructor.
			  this.port  = ((Integer)resnameattr.get("port")).intValue();
			  this.resname = (String)resnameattr.get("resname");
			  this.additionalInfo = additionalInfo;
			  this.actiontype = actiontype;
		  }
		  public void run(){
			  try{
				  // For example, count 3 and delay 30000 start captures at about 0, 30 and 60
				  // seconds, and run returns at about 90 seconds.
				  for(int i =0;i<count;i++){
						takeThreadDumpThread takeThread = new takeThreadDumpThread(resid,colTime,referenceID,nCpus,delay,count,hostname,port,resname,actiontype);
					  	takeThread.setName("takeThreadDumpThreadAction-Resourceid-"+resid+"-Time-"+System.currentTimeMillis() );				
						takeThread.start();	
						Thread.sleep(delay);
				  }
			  }catch(Exception e){
				  e.printStackTrace();
			  }		  
		}
	}

    /**
     * Performs one capture against one monitor according to actiontype. Each instance opens its
     * own connector(s), so captures of different rounds run independently.
     */
    class takeThreadDumpThread extends Thread{
	  String resname,resid;
	  long colTime;
	  String referenceID;
	  long threadinfotime = 0;
	  long threadinfogenhtml = 0;
	  AMConnectionPool pool = new AMConnectionPool();
	  int nCpus = 0;
	  int delay = 30000;
	  int count = 2;
	  String hostname;
	  int port;
	  int actiontype;
	  ArrayList threadinf = new ArrayList();
	  takeThreadDumpThread(String resid,long colTime,String referenceID,int nCpus,int delay,int count,String hostname,int port,String resname,int actiontype){
		  this.resid = resid;
		  this.colTime = colTime;
		  this.referenceID = referenceID;
		  this.nCpus = nCpus;
		  this.delay = delay;
		  this.count = count;
		  this.hostname = hostname;
		  this.port  = port;
		  this.resname = resname;
		  this.actiontype = actiontype;
	  }
	  HashMap threadinfo1 = new HashMap();
	  HashMap threadinfo2 = new HashMap();
	  public void run(){
		  try{
		  long time = System.currentTimeMillis();
		  JMXConnector jc= null;
		  // Without a resource name nothing is attempted; a failed connect is printed and also
		  // leaves jc null, which skips the action.
		  if(resname !=null){
		   	try{
			    jc = JDK15Util.getJMXConnector(hostname, port, Integer.parseInt(resid));
		    }catch(Exception e){
			    e.printStackTrace();
		    }
		   }
		  if(jc != null){
			if(actiontype == 7){
			  threadinfo1 = JDK15Util.getThreadInfo(jc,resid);
	          // The five-second pause is the interval over which getThreadDumpDiff measures each
	          // thread's CPU share.
	          Thread.sleep(5000L);
		      try{
 				    // A new connector is needed because the first getThreadInfo call closed the
 				    // previous one.
 				    jc = JDK15Util.getJMXConnector(hostname, port, Integer.parseInt(resid));
		       }catch(Exception e){
				    e.printStackTrace();
			   }
		      threadinfo2 = JDK15Util.getThreadInfo(jc,resid);
		      // limit is the CPU percentage above which getThreadDumpDiff marks the result
		      // critical.
		      int limit = 100;
		      threadinf = JDK15Util.getThreadDumpDiff(threadinfo1,threadinfo2,resid,nCpus,limit);
	          JDK15Util.genactionThreadDumpForHTML(resid,colTime,threadinf,resname,referenceID,limit);
			}else if(actiontype == 8){
				// triggerHeapDump does not close the connector, so it is closed here once the dump
				// has been requested; the same applies to triggerGC below.
				boolean result = triggerHeapDump(jc,colTime,resid,resname,referenceID);
				AMLog.debug("triggerHeapDump Result :"+result+" for resourcid :"+resid+" collection time:"+colTime);
				jc.close();
			}else if(actiontype == 9){
				boolean result = triggerGC(jc);
				AMLog.debug("triggerGC Result :"+result + " for resourcid :"+resid+" collection time:"+colTime);
				jc.close();
			}	             
		  }
		}catch(Exception e){
		  e.printStackTrace();
		}
				
	  }
	}

	/**
	 * Sends the action mail using the addresses, subject, text, HTML and format stored in
	 * additionalInfo. Returns the mailer's result, which is null on success as the log lines read
	 * it.
	 */
	private static String sendEMail(Hashtable additionalInfo,long colTime)throws SQLException, Exception{
		AMConnectionPool connectionpool = new AMConnectionPool();
		HashMap replacevalues = (HashMap)additionalInfo.get("replacevalues");
		int actionID = ((Integer)replacevalues.get("actionID")).intValue();
		String referenceID = (String)replacevalues.get("entityId");
		String returnVal = null;
		if (additionalInfo != null) {
            SmtpEMailer mailer = null;
            try {
           	  mailer = new SmtpEMailer((String)additionalInfo.get("fromAddress"), (String)additionalInfo.get("toAddress"), (String)additionalInfo.get("ccAddress"), (String)additionalInfo.get("subject"));
              	// The boolean argument and the separate text and HTML bodies are passed through
              	// unchanged. mailformat must be an Integer in additionalInfo.
              	returnVal = mailer.sendMessage((String)additionalInfo.get("mess"), null, true, (String)additionalInfo.get("htmlMess"), ((Integer)additionalInfo.get("mailformat")).intValue(),null );
                if (returnVal == null) {
                	AMLog.debug("Action Mail Successfully triggered for the Reference ID:"+referenceID+" @ :"+System.currentTimeMillis()+" Action ID"+actionID);
                } else {
                	AMLog.debug("Error Triggering Action Mail for the Reference ID:"+referenceID+" @ :"+System.currentTimeMillis()+" Action ID"+actionID);
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
            mailer.close();
        }
	  	return returnVal;
	}

	/**
	 * Returns the processor count recorded for the monitor, reading the latest CONFVALUE of the
	 * fixed attribute id. It returns 1 when there is no row or the value fails to parse.
	 */
	public static int getCPUforResID(String resID){
		int ncpu = 1;
		ResultSet rs = null;
		try{
		String query = "select CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID=5098 and LATEST=1 and RESOURCEID="+resID;
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()){
			// A non-numeric value throws here, is caught below, and leaves the default of 1.
			ncpu = Integer.parseInt(rs.getString("CONFVALUE"));
		}
		}catch(Exception e){
		  e.printStackTrace();
		  return ncpu;
		}finally{
		  AMConnectionPool.closeStatement(rs);
		}
		return ncpu;
	}
	
	/**
	 * Asks the target JVM's HotSpotDiagnostic bean to write a heap dump, then records the file
	 * name in AM_MONITOR_DEBUG_INFO under the collection time. Returns true only when both the
	 * dump request and the insert succeed.
	 */
	public static boolean triggerHeapDump(JMXConnector jc,long coltime,String resid,String dspname,String referenceID){
		// The file name is display name + "_" + timestamp in the pattern day-month
		// abbreviation-year-hour-minute-second + ".hprof". logDate is fixed once, so the dump and
		// the stored row use the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy-HH-mm-ss", Locale.getDefault());
		final Date logDate = new Date(System.currentTimeMillis());
		ResultSet rs = null;
		try{
			MBeanServerConnection connection = jc.getMBeanServerConnection();
			ObjectName name = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
			// The latest value of this attribute is used as the dump directory; renderHDURL reads
			// the same attribute to show the full path.
			String query = "select CONFVALUE from AM_CONFIGURATION_INFO where  RESOURCEID="+resid+" and ATTRIBUTEID=5104 and LATEST=1";
			rs = AMConnectionPool.executeQueryStmt(query);
			String javaHome = null;
			if(rs.next()){
				javaHome = rs.getString("CONFVALUE");
			}
			rs.close();
			String dumpFilename = javaHome+"/";
			File heapf = new File(dumpFilename);
			if(!heapf.exists()){
				heapf.mkdirs();
			}		
			try{
				// The second dumpHeap argument set to TRUE asks for live objects only, so the JVM
				// collects garbage before writing the dump.
				Object[] params = new Object[] { 
						dumpFilename + dspname + "_"+sdf.format(logDate)+".hprof", Boolean.TRUE 
				};
				String[] signature = new String[] { 
						String.class.getName(), 
						boolean.class.getName() 
				};
				connection.invoke(name, "dumpHeap", params, signature);
				// Only the file name is stored, not the directory; the row is keyed by reference
				// id and coltime, so renderHDURL can find it.
				AMConnectionPool.executeUpdateStmt("insert into AM_MONITOR_DEBUG_INFO values ("+resid+",'"+dspname + "_"+sdf.format(logDate)+".hprof"+"','"+referenceID+"','Heap Dump',"+coltime+")");
			    return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Requests a full garbage collection on the target JVM through the Memory MBean. Returns false
	 * if the invoke throws; the connector is left open for the caller.
	 */
	public static boolean triggerGC(JMXConnector jc){
		try{
			MBeanServerConnection connection = jc.getMBeanServerConnection();
			// gc takes no arguments, so null params and signature are passed.
			connection.invoke(JDK15Util.MEM_ONAME, "gc", null,null);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Resolves which JDK1.5 monitors an action applies to, returning a map from resource id to its
	 * hostname, port (Integer), dspname and resname. On a database error it returns whatever it
	 * had collected so far.
	 */
	public static HashMap  collectHostNames(int actionID,String resID,int actionType){
		HashMap resNames = new HashMap();
		HashMap resattr = new HashMap();
		String resname = null;
		String query = null;
		ResultSet rs = null;
		try{
			// Rules 4 and 1 target only the given resource, and only if it is a JDK1.5 monitor
			// joined to collection and service data.
			if(actionType == 4 || actionType == 1){
				query = "select AM_ManagedObject.RESOURCEID," +
							"AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE," +
							"AM_ManagedObject.RESOURCENAME,cd2.TARGETNAME as HOSTNAME," +
							"CollectData.APPLNDISCPORT from AM_ManagedObject inner join CollectData  on " +
							"AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME inner join InetService " +
							"cd2 on CollectData.RESOURCENAME=cd2.NAME   and AM_ManagedObject.TYPE='JDK1.5' where AM_ManagedObject.RESOURCEID="+resID;
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					resattr = new HashMap();
					resattr.put("hostname", rs.getString("HOSTNAME"));
					resattr.put("port",rs.getInt("APPLNDISCPORT"));	
					resattr.put("dspname",rs.getString("DISPLAYNAME"));	
					resattr.put("resname",rs.getString("RESOURCENAME"));	
					resNames.put(rs.getString("RESOURCEID"), resattr);
				}	
		    }
			// Rule 3, or rule 1 when the direct lookup found nothing, targets every JDK1.5 monitor
			// whose CollectData.TARGETADDRESS equals that of the given resource, i.e. all JREs on
			// the same machine address.
			if(actionType == 3 || ((resNames.isEmpty()) && actionType == 1)){
			AMConnectionPool.closeStatement(rs);
			query =  "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME," +
			         "cd2.TARGETNAME as HOSTNAME,CollectData.APPLNDISCPORT from AM_ManagedObject inner join CollectData  on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME inner join " +
			         " InetService cd2 on CollectData.RESOURCENAME=cd2.NAME and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE='JDK1.5' " +
			         " and CollectData.TARGETADDRESS=(select CollectData.TARGETADDRESS from AM_ManagedObject,CollectData where AM_ManagedObject.resourcename=CollectData.resourcename and AM_ManagedObject.resourceid="+resID+") and CollectData.COMPONENTNAME='JDK1.5' " +
			         "and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
			rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					resattr = new HashMap();
					resattr.put("hostname", rs.getString("HOSTNAME"));
					resattr.put("port",rs.getInt("APPLNDISCPORT"));	
					resattr.put("dspname",rs.getString("DISPLAYNAME"));	
					resattr.put("resname",rs.getString("RESOURCENAME"));	
					resNames.put(rs.getString("RESOURCEID"), resattr);
				}
			}
			// Rule 2 targets the JDK1.5 monitors among the given resource's descendants.
			if(actionType == 2){
				StringBuilder jreresid = new StringBuilder();
				getAllChildsinTree(jreresid,resID);
				if (jreresid.length() != 0) {
					query = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME," +
							"cd2.TARGETNAME as HOSTNAME,CollectData.APPLNDISCPORT from AM_ManagedObject inner join CollectData  on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME " +
							"inner join InetService cd2 on CollectData.RESOURCENAME=cd2.NAME and  AM_ManagedObject.TYPE='JDK1.5' " +
							"WHERE AM_ManagedObject.RESOURCEID in (" + jreresid.substring(0, jreresid.length() - 1)  + ")";
					 rs = AMConnectionPool.executeQueryStmt(query);
					 while(rs.next()){
						resattr = new HashMap();
						resattr.put("hostname", rs.getString("HOSTNAME"));
						resattr.put("port",rs.getInt("APPLNDISCPORT"));	
						resattr.put("dspname",rs.getString("DISPLAYNAME"));
						resattr.put("resname",rs.getString("RESOURCENAME"));	
						resNames.put(rs.getString("RESOURCEID"), resattr);
					 }
				}
		    }
		}catch(Exception e){
			e.printStackTrace();
			return resNames;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return resNames;
	}

    /**
     * Appends the ids of all children of resourceid to jreresid, each followed by a comma. It
     * descends further only into children whose TYPE is "HAI", so other children are listed but
     * not expanded. Each level opens and closes its own result set.
     */
    public static void getAllChildsinTree(StringBuilder jreresid,String resourceid){
		AMConnectionPool connectionpool = new AMConnectionPool();
		ResultSet rs = null;
		try{
			String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER " +
					" left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID " +
					"where AM_PARENTCHILDMAPPER.PARENTID="+resourceid;
	        rs = AMConnectionPool.executeQueryStmt(query);
	        while(rs.next()) {
		        jreresid.append(rs.getString("CHILDID")).append(",");
		        String type = rs.getString("TYPE");
	           // TYPE is null for children without a managed object row (left outer join)
	           if("HAI".equals(type)) {
	  	          getAllChildsinTree(jreresid,rs.getString("CHILDID"));
	           }
	       }
		}catch(Exception ex){
		   ex.printStackTrace();
		}finally{	
	       AMConnectionPool.closeStatement(rs);
	    }
    }

	/**
	 * Compares two getThreadInfo snapshots of one monitor and returns one map per thread with its
	 * details and its cpu% and user% over the interval. The list is sorted by cpu% descending, and
	 * an overall map is added as the last element with a "critical" flag.
	 */
	public static ArrayList getThreadDumpDiff(HashMap threadinfo1,HashMap threadinfo2,String resid,int nCpus,float limit){
		ArrayList threadinfo = new ArrayList();
		long cputimef =0,cputimes = 0;
		long usertimef = 0,usertimes = 0;
		long uptimef = 0,uptimes = 0;
		long elapsedTime = 0,elapsedCpu = 0,elapsedUser=0;
		float cpuUsage =0.00f,userUsage = 0.00f;
		boolean critical = false;
		// These uptime reads sit outside the try, so a snapshot missing resid or overallinfo
		// throws to the caller instead of returning an empty list.
		uptimes = ((Long)((HashMap)((HashMap)(threadinfo2.get(resid))).get("overallinfo")).get("upTime")).longValue();
		uptimef = ((Long)((HashMap)((HashMap)(threadinfo1.get(resid))).get("overallinfo")).get("upTime")).longValue();
		try{
		Set set = ((HashMap)(threadinfo2.get(resid))).entrySet();
		Iterator i = set.iterator();
		while(i.hasNext()){
			Map.Entry me = (Map.Entry) i.next();
		 	String ThreadName = (String)me.getKey();
		 	HashMap map = new HashMap();
		 	cputimef =0; cputimes = 0;elapsedTime = 0;elapsedCpu =0;elapsedUser=0;
		 	cpuUsage =0.00f;	
		 	if(!ThreadName.equals("overallinfo")){
		 		HashMap memcomp =(HashMap) me.getValue(); 
		 		// Only threads present by name in both snapshots are reported; threads that
		 		// started or ended between the snapshots are omitted.
		 		if(((HashMap)(((HashMap)threadinfo1.get(resid)).get(ThreadName)))!=null){
				 	map.put("name",ThreadName);
				 	map.put("threadid", ((Long)memcomp.get("threadid")));
					map.put("blocked",((Long)memcomp.get("blocked")));
			  		map.put("waited",((Long)memcomp.get("waited")));
				  	map.put("state",((String)memcomp.get("state")));
				  	map.put("lockname",((String)memcomp.get("lockname")));
				  	map.put("trace",((ArrayList)memcomp.get("trace")));
				  	map.put("deadlocked",((String)memcomp.get("deadlocked")));
				  	// Stored times are converted from nanoseconds to ms for display, while the raw
				  	// nanosecond values are used for the percentages below.
				  	map.put("usertime",new Long(((Long)memcomp.get("usertime")).longValue()/1000000));
			  	    map.put("cputime",new Long(((Long)memcomp.get("cputime")).longValue()/1000000));
			  	     	  
				  	cputimes = ((Long)memcomp.get("cputime")).longValue();
				  	usertimes = ((Long)memcomp.get("usertime")).longValue();
				  	cputimef = ((Long)((HashMap)(((HashMap)threadinfo1.get(resid)).get(ThreadName))).get("cputime")).longValue();
				  	usertimef = ((Long)((HashMap)(((HashMap)threadinfo1.get(resid)).get(ThreadName))).get("usertime")).longValue();
				  	
				  	elapsedTime = uptimes - uptimef;
				  	elapsedCpu = cputimes - cputimef;	
		  			// elapsedTime is in ms, so it is scaled by 1e6 to match CPU nanoseconds and
		  			// multiplied by the CPU count. For example, 2,500,000,000 ns over 5000 ms on 2
		  			// CPUs gives 2.5e9 / (5000 * 1e6 * 2) * 100 = 25%. The result is capped at 99.
		  			cpuUsage = Math.min(99.00f,(elapsedCpu /(elapsedTime * 1000000f * nCpus))*100);  			 
				  	java.text.DecimalFormat percentDecimal = new java.text.DecimalFormat("#.###");
				  				  	
				  	elapsedUser = usertimes - usertimef;
		  			userUsage = Math.min(99.00f,(elapsedUser /(elapsedTime * 1000000f * nCpus))*100);  			 
				 	
				  	map.put("cpu%",new Float(cpuUsage));
				  	map.put("user%",new Float(userUsage));
				  	// One thread above the limit is enough to flag the whole result as critical.
				  	if(cpuUsage > limit){
				  		critical = true;
				  	}
				  	threadinfo.add(map);
				  	Collections.sort(threadinfo,new CPUUsageComparator());
		 		}
		 	}
		}		
		
		// Sorting happens before the overall map is added, so that map stays last and the
		// comparator never sees it; it has no cpu% key.
		Collections.sort(threadinfo,new CPUUsageComparator());
		HashMap overallinfo = new HashMap();
		// The state counts and CPU totals are copied from the first snapshot, not the second.
		overallinfo.put("totalthreads", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("totalthreads")));
		overallinfo.put("running", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("running")));
		overallinfo.put("blocked", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("blocked")));
		overallinfo.put("waiting", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("waiting")));
		overallinfo.put("timedwaiting", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("timedwaiting")));
		overallinfo.put("cputime", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("cputime")));
		overallinfo.put("usertime", ((Long)((HashMap)((HashMap)threadinfo1.get(resid)).get("overallinfo")).get("usertime")));
		overallinfo.put("critical", new Boolean(critical));
		threadinfo.add(overallinfo);
		}catch(Exception exc){
		   exc.printStackTrace();
		}
		return threadinfo;
	}

	/**
	 * Orders thread maps by their Float "cpu%" value, highest first, so the busiest threads lead
	 * the list. Every compared map must carry that key.
	 */
	private static class CPUUsageComparator implements Comparator {
        public int compare(Object o1,Object o2){
				HashMap ohm1 = (HashMap)o1;
				HashMap ohm2 = (HashMap)o2;
                float cpu1 = ((Float)(ohm1.get("cpu%"))).floatValue();
                float cpu2 = ((Float)(ohm2.get("cpu%"))).floatValue();
                if(cpu1 == cpu2){
                    return 0;
                }else if(cpu1 > cpu2){
                    return -1;
                }else{
                    return 1;
                }
        }
    }

   /**
    * Renders the thread list into a page through GenURLForHTML and records its URL as a 'Thread
    * Dump' row under colTime.
    */
   public static void genThreadDumpForHTML(String resid,long colTime,ArrayList threadinf,String resname,String referenceID,float limit){
		AMConnectionPool connectionpool = new AMConnectionPool();
		try{
		    String threadDumpURL = GenURLForHTML.genURLThreadDump(resid,colTime,threadinf,resname,limit);
		    AMConnectionPool.executeUpdateStmt("insert into AM_MONITOR_DEBUG_INFO values ("+resid+",'"+threadDumpURL+"','"+referenceID+"','Thread Dump',"+colTime+")");
	    }catch(Exception e){
		    e.printStackTrace();
	    }
    }

    /**
     * Same as genThreadDumpForHTML, except the page is generated with the current time. The row is
     * still stored under colTime, which is the value renderTDURL searches by.
     */
    public static void genactionThreadDumpForHTML(String resid,long colTime,ArrayList threadinf,String resname,String referenceID,float limit){
		AMConnectionPool connectionpool = new AMConnectionPool();
		try{
		    String threadDumpURL = GenURLForHTML.genURLThreadDump(resid,System.currentTimeMillis(),threadinf,resname,limit);
		    AMConnectionPool.executeUpdateStmt("insert into AM_MONITOR_DEBUG_INFO values ("+resid+",'"+threadDumpURL+"','"+referenceID+"','Thread Dump',"+colTime+")");
	    }catch(Exception e){
		    e.printStackTrace();
	    }
    }

	/**
	 * Sends a test mail for an action, using the mail settings linked to it through AM_JREACTIONS.
	 * Returns a map with the action "name", and with "success" set to "true" or "false" when
	 * sending returned. "success" is absent if an IOException occurred or an earlier step failed.
	 */
	public static HashMap sendThreadDumpMail(int actionID){
		AMConnectionPool connectionpool = new AMConnectionPool();
		HashMap result = new HashMap();
		String fromAddress = null,toAddress = null,subject = null,mess = null;
		int mailformat = 1;
        ResultSet rs = null;
        try{
	        String query = "select AP.NAME,EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA,AM_ACTIONPROFILE AP where TA.EMAIL_ACTION_ID=EA.ID and AP.ID=TA.ID and TA.ID="+actionID;
	        rs = AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	            fromAddress = rs.getString("frmaddr");
      				toAddress = rs.getString("toaddr");
      				// The subject is the action profile name, a hyphen, then the configured
      				// subject.
      				subject = rs.getString("NAME")+"-"+rs.getString("subj");
      				mess = rs.getString("mess");
      				mailformat= rs.getInt("mailfmt");
      				result.put("name",rs.getString("NAME"));
	        }
	        AMConnectionPool.closeStatement(rs);
      		String returnVal = null;
      		SmtpEMailer mailer = null;
      		try
      		{
      		    mailer = new SmtpEMailer(fromAddress, toAddress, "", subject);
      		    // The stored message is used as both the plain and the HTML body, with no CC
      		    // address.
      		    returnVal = mailer.sendMessage(mess, null, true, mess, mailformat,null);						
      		    if(returnVal == null){
      		    	AMLog.debug("Test Java Action Mail Successfully Sent for Action ID===>" +actionID);
      		    	result.put("success","true");
      		    }else{
      		    	AMLog.debug("Error Sending Test Java Action Mail for Action ID===>" +actionID);
      		    	result.put("success","false");
      		    } 
      		}catch (IOException ioex){
      		    ioex.printStackTrace();
      		}
      		mailer.close();
        }catch(Exception e){	   
	  	   e.printStackTrace();
	       return result;
        }finally{
           AMConnectionPool.closeStatement(rs);
        }
        return result;
	}

    /**
     * The HTML template of the mail sent when an action is tested by hand; empty when it cannot be
     * read.
     */
    public static String getTestEmailActionTemplate() {
        String htmlResult = "";
        try {
            // The relative path is resolved against the process working directory.
            htmlResult = FormatUtil.getContentsAsString("./conf/ManualEmailActionTestingMail.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlResult;
    }

}
