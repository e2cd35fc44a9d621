/*
 * Collects .NET CLR and ASP.NET performance counters from a Windows host over WMI on each poll. It
 * turns cumulative counters into per-minute rates against the previous poll and stores the results
 * as batched inserts into AM_DOTNET_PERFORMANCE and AM_DOTNET_APPSTATS. getCollectedData drives
 * the poll: it runs the queries in the static commands table and sends RPC failures to
 * checkDotNet, a ping-based availability check. Otherwise it hands the merged global counters to
 * addData and the per-application tables to addAppData. The static conftable keeps the collection
 * time of the last stored poll per resource name, and getPreviousData reads the rows stored at
 * that time as the rate baseline. The value helpers apply thresholds as a side effect, so each
 * value is checked as it is read.
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DotNetDataCollector implements ApplnDataCollectionInf {
	/**
	 * Maps a resource name to the Long collection time of its last stored poll. It is static, so
	 * every collector instance shares it, and whether a name is present decides whether addData
	 * and addAppData calculate rates or store first samples.
	 */
	public static Hashtable conftable=new Hashtable();
	/**
	 * Used only by calculateRate to turn two counter readings and an elapsed time into a rate.
	 */
	DataCollectionDBUtil dbutil=new DataCollectionDBUtil();
	/**
	 * Does nothing; the queries are fixed in the static commands table.
	 */
	public void initialize(String xmlFile) {
	}
/**
 * Maps a short key to a WQL query. The global CLR queries filter on the _Global_ instance, while
 * the two ASP.NET application queries have no filter and are read with getDotNetData into a table
 * keyed by application.
 */
public static Hashtable commands=new Hashtable();
	/**
	 * Shared by the value helpers and the availability steps; each call passes a resource id, an
	 * attribute id, a value and the collection time.
	 */
	AMThresholdApplier apply=new AMThresholdApplier();
    static {
    	commands.put("threads", "select NumberofcurrentphysicalThreads, NumberofcurrentlogicalThreads , CurrentQueueLength, TotalNumberofContentions  from Win32_PerfRawData_NETFramework_NETCLRLocksAndThreads where Name='_Global_'");
    	commands.put("memory","select  NumberBytesinallHeaps,PercentTimeinGC,PercentTimeinGC_Base from Win32_PerfRawData_NETFramework_NETCLRMemory where NAME='_Global_'");
    	commands.put("excep","select NumberofExcepsThrown  from Win32_PerfRawData_NETFramework_NETCLRExceptions where NAME='_Global_'");
		commands.put("apps", "select TransactionsPending, ErrorsTotal,RequestsTotal,RequestsTimedOut,RequestsInApplicationQueue,RequestBytesOutTotal,RequestBytesInTotal,SessionsActive,TransactionsTotal,TransactionsAborted from Win32_PerfRawData_ASPNET_114322_ASPNETAppsv114322");
		commands.put("appsv2", "select TransactionsPending, ErrorsTotal,RequestsTotal,RequestsTimedOut,RequestsInApplicationQueue,RequestBytesOutTotal,RequestBytesInTotal,SessionsActive,TransactionsTotal,TransactionsAborted from Win32_PerfRawData_ASPNET_2050727_ASPNETAppsv2050727");
		commands.put("jit","select  PercentTimeinJit ,PercentTimeinJit_Base  from Win32_PerfRawData_NETFramework_NETCLRJit where NAME='_Global_'");
		commands.put("security","select  TotalRuntimeChecks  from Win32_PerfRawData_NETFramework_NETCLRSecurity where NAME='_Global_'");
      }

	/**
	 * Records availability and health when full WMI collection does not run or fails with an RPC
	 * error. An unreachable host gets availability 0 and a failure reason, while a reachable one
	 * gets availability 1 and the given text. In both cases health comes from the root-cause
	 * analyser. Both paths return null, so callers can return its result directly.
	 */
	public ApplnData[] checkDotNet(String host,int id,String error, long time,long nextpoll){
		System.out.println("String error is"+error);
		AppManagerPing pingobj=new AppManagerPing();
		Properties result=AppManagerPing.ping(host,PingTestConstants.PING_RETRIES);
		// new Boolean(String) is true only for "true", ignoring case, so a missing or different
		// result counts as unreachable.
		boolean reachable=new Boolean(result.getProperty("result")).booleanValue();
		int health=(int)-1;
		if(!reachable){
				// Availability is attribute 3301 and health is 3302 throughout; the value passed
				// for 3301 is the availability, 0 or 1.
				apply.applyThreshold(id,3301,0,time);
				health=new AMRCAnalyser().applyRCA(id,3302,time);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(id,0,health,1,time);
				AMDataCollectionHandler.getInstance().updateError(id,FormatUtil.getString("jboss.datacollection.failed.reason.6")); 
				Constants.updateErrors(id,"error",FormatUtil.getString("jboss.datacollection.failed.reason.6"),time,nextpoll,-1,time);
				return null;
			}
			else{
				apply.applyThreshold(id,3301,1,time);
				 health=new AMRCAnalyser().applyRCA(id,3302,time);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(id,1,health,1,time);
				// By default the passed text is stored as an error; the sentinel sent by
				// getCollectedData for a resource without full data collection is turned into a
				// success message instead.
				String desc=error;
				String category="error";
				if(error!=null && error.equals("No full data collection")){
					error="Data Collection Successful";
					desc="am.datacollection.success";
					category="information";
				}
				AMDataCollectionHandler.getInstance().updateError(id,error); 
				Constants.updateErrors(id,category,desc,time,nextpoll,-1,time);

			}
			
			
			return null;

	}
	/**
	 * Runs one poll for a ResourceConfig and always returns null; the results go to the database.
	 * It stops early for an unmanaged resource, one under maintenance, one whose getDcStarted is
	 * 1, or when the statement cannot be created. A resource without full data collection only
	 * gets the ping check. Otherwise an RPC error from any query switches to checkDotNet, and any
	 * other WMI error is recorded without storing data. A clean run stores the perf and per-app
	 * rows and moves the conftable baseline to this poll.
	 */
	public ApplnData[] getCollectedData(CollectData coldata){
		ResourceConfig tc = (ResourceConfig)coldata;	
		long coltime=System.currentTimeMillis();
		long nextpoll=System.currentTimeMillis()+(5*60*1000);
		// The poll interval is in seconds: for 300 this is coltime plus 300000 ms, passed on as
		// the next-poll time with every error or success record.
		nextpoll=coltime+(coldata.getPollInterval()*1000);
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(tc.getresourceID()))){
		return null;
		}
		if(DataCollectionControllerUtil.underMaintenance(tc.getresourceID(),3301,coltime)){
		return null;
		}
		String host = tc.getHostName();
		String username = tc.getUserName();
		String password = tc.getPassword();
		int configured=tc.getDcStarted();
		// Without full data collection only reachability is checked, using a sentinel message that
		// checkDotNet turns into a success record.
		if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(tc.getresourceID()))){
			checkDotNet(host,tc.getresourceID(),"No full data collection",coltime,nextpoll);
			return null;
		}
		if(configured==1){
			return null;
		}
		TopoAPI tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
		String rname=tc.getResourceName();

WMIDataCollector wl=new WMIDataCollector();
		Statement toinsert=null;
		try{
		// Every row of this poll is added to this one statement as a batch. Each early return
		// below closes it, and a clean run executes the batch before closing.
		toinsert=AMConnectionPool.getConnection().createStatement();
		}
		catch(Exception e){e.printStackTrace();return null;}
		Properties finalprop=new Properties();
		Hashtable appdata=new Hashtable();
		Hashtable appdatav2=new Hashtable();
		// Hashtable enumeration order is not fixed, so the queries may run in any order, and an
		// RPC error stops the loop at whichever query meets it.
		Enumeration e=commands.keys();
		while(e.hasMoreElements()){
			String key=(String)e.nextElement();
			// The "appsv2" entry is queried together with "apps" below.
			if(key.equals("appsv2"))
				continue;
			if(key.equals("apps")){
				// The application queries return a table keyed by application name, which is
				// checked below for an ErrorMsg entry. The version 2 results are merged on top and
				// replace a same-named entry; if that second query throws, the exception is
				// printed and the first query's data stays.
				appdata=wl.getDotNetData(host, username, password,(String)commands.get(key),new Vector<String>(),"wmiget.vbs");
				try{
				appdatav2=wl.getDotNetData(host, username, password,(String)commands.get(key+"v2"),new Vector<String>(),"wmiget.vbs");

				if(appdatav2!=null && appdatav2.size()>0){
					Enumeration enum1=appdatav2.keys();
					while(enum1.hasMoreElements()){
						String key1=(String)enum1.nextElement();
						appdata.put(key1,appdatav2.get(key1));
					}

				}
				}
				catch(Exception ex){ex.printStackTrace();}
				// An error mentioning RPC is treated as the host being out of reach: the baseline
				// is dropped so the next good poll starts with zero rates, and availability is
				// settled by a ping.
				if((appdata.get("ErrorMsg")!=null) &&(((String)appdata.get("ErrorMsg")).indexOf("RPC")!=-1)){
					conftable.remove(tc.getResourceName());
					closeStatement(toinsert);
					return checkDotNet(host,tc.getresourceID(),(String)appdata.get("ErrorMsg"),coltime,nextpoll);
				}
				continue;
			}
			// The global queries give flat properties that are merged into finalprop. An ErrorMsg
			// from one query stays there, because a later query without one cannot remove it.
			Properties output=wl.getData(host, username, password,(String)commands.get(key),new java.util.Vector(),"wmiget.vbs");
			if((output.getProperty("ErrorMsg")!=null) &&(output.getProperty("ErrorMsg").indexOf("RPC")!=-1)){
				conftable.remove(tc.getResourceName());
				closeStatement(toinsert);
				return checkDotNet(host,tc.getresourceID(),output.getProperty("ErrorMsg"),coltime,nextpoll);
			}
			finalprop.putAll(output);
		}
		System.out.println("Final Properties "+finalprop);
		System.out.println("Final Apps Data is  "+appdata);
		// Any ErrorMsg left after the loop means no rows are stored. The host still counts as
		// available, the error is recorded, and the baseline is dropped.
		String error=finalprop.getProperty("ErrorMsg");
		int health=(int)-1;
		if(error!=null){
			System.out.println("Error ifor dotnet "+error);
			 // Access is denied from WMI is reported as an authentication failure rather than with
			 // the raw message.
			 if(error.indexOf("Access is denied")!=-1){
					AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(),"Authentication failed.Kindly check the given username and password."); 
					Constants.updateErrors(tc.getresourceID(),"error","am.webclient.discovery.host.authentication.text",coltime,nextpoll,-1,coltime);
					apply.applyThreshold(tc.getresourceID(),3301,1,coltime);
					health=new AMRCAnalyser().applyRCA(tc.getresourceID(),3302,coltime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,health,1,coltime);
		
		}
else{
	if(error.indexOf("RPC")!=-1){
		conftable.remove(tc.getResourceName());
		closeStatement(toinsert);
		return checkDotNet(host,tc.getresourceID(),error,coltime,nextpoll);
	}
			AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(),error); 
				Constants.updateErrors(tc.getresourceID(),"error",error,coltime,nextpoll,-1,coltime);
				apply.applyThreshold(tc.getresourceID(),3301,1,coltime);
				 health=new AMRCAnalyser().applyRCA(tc.getresourceID(),3302,coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,health,1,coltime);
		

	}
	
			conftable.remove(tc.getResourceName());
			closeStatement(toinsert);
				return null;
		}
		else{
			// With a baseline, the rows stored at that time are read. Removing perf and apps
			// leaves only per-application Properties in olddata. Java evaluates the arguments left
			// to right before the call, so the apps entry is already gone when addAppData
			// enumerates olddata.
			if(conftable.containsKey(tc.getResourceName())){
				//Calculate now and insert
			//Retrieve old data 
				Hashtable olddata=getPreviousData(tc.getresourceID(),((Long)conftable.get(tc.getResourceName())).longValue());
				addData(tc.getresourceID(),"perf",finalprop,toinsert,coltime,(Properties)olddata.remove("perf"),((Long)conftable.get(tc.getResourceName())).longValue());
				addAppData(tc.getresourceID(),appdata,olddata,toinsert,coltime,((Long)conftable.get(tc.getResourceName())).longValue(),(Hashtable)olddata.remove("apps"));
			}
			else{
				// Without a baseline, counters are stored as read and every rate is 0, or -1 where
				// the counter is missing.
				addData(tc.getresourceID(),"perf",finalprop,toinsert,coltime,null,0l);
				addAppData(tc.getresourceID(),appdata,null,toinsert,coltime,0l,null);
			}
			//put new value
			try{
			// A failed batch is only printed; availability, the success record and the new
			// baseline below are still written.
			if(toinsert!=null){
			toinsert.executeBatch();
			toinsert.close();
			}
			}
			catch(Exception e1){e1.printStackTrace();}
			// Reaching this point means WMI answered, so the host is marked available with a fresh
			// health value.
			apply.applyThreshold(tc.getresourceID(),3301,1,coltime);
			health=new AMRCAnalyser().applyRCA(tc.getresourceID(),3302,coltime);
		AMDataCollectionHandler.getInstance().insertAvailandHealth(tc.getresourceID(),1,health,1,coltime);
		AMDataCollectionHandler.getInstance().updateError(tc.getresourceID(),"Data Collection Successful"); 
				Constants.updateErrors(tc.getresourceID(),"information","am.datacollection.success",coltime,nextpoll,-1,coltime);
				// This time becomes the key getPreviousData uses on the next poll, so it must
				// equal the COLLECTIONTIME written in the rows above.
				conftable.put(tc.getResourceName(),new Long(coltime)); 
				return null;
				
		}

	}
	/**
	 * Loads the rows stored at one collection time for a resource. The perf row goes under "perf",
	 * each child application's counters under its EARNAME, and a table from EARNAME to EARID
	 * string under "apps". Exceptions are printed and whatever was filled so far is returned, so a
	 * missing key means no row or a failed read.
	 */
	public static Hashtable getPreviousData(int resid,long time){
		Hashtable h=new Hashtable();
		//first perf
		String query="select * from AM_DOTNET_PERFORMANCE where RESOURCEID="+resid+" and COLLECTIONTIME="+time; 
		ResultSet rs=null;
		try{
			AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt(query);
			// Properties rejects null values, so a SQL NULL in any column read here throws and is
			// caught below, leaving this entry out.
			if(rs.next()){
				Properties p=new Properties();
				p.setProperty("TOTALCONTENTIONS",rs.getString("TOTALCONTENTIONS"));
				p.setProperty("TOTALCONNECTIONS",rs.getString("TOTALCONNECTIONS"));
				
				p.setProperty("TOTALBYTESSENT",rs.getString("TOTALBYTESSENT"));
				p.setProperty("TOTALBYTESRECEIVED",rs.getString("TOTALBYTESRECEIVED"));
				
				p.setProperty("FAILEDSQLCONNECTIONS",rs.getString("FAILEDSQLCONNECTIONS"));			
				p.setProperty("EXCEPTIONS",rs.getString("EXCEPTIONS"));							
				p.setProperty("RUNTIMECHECKS",rs.getString("RUNTIMECHECKS"));
				h.put("perf",p);
				}
				rs.close();
				//Now each App
				query="select * from AM_EAR , AM_DOTNET_APPSTATS where AM_EAR.PARENTID="+resid+" and AM_DOTNET_APPSTATS.RESOURCEID=AM_EAR.EARID and AM_DOTNET_APPSTATS.COLLECTIONTIME="+time; 
				AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt(query);
			Hashtable apps=new Hashtable();
			while(rs.next()){
				Properties p=new Properties();
				p.setProperty("TOTALERRORS",rs.getString("TOTALERRORS"));
				p.setProperty("TOTALREQUESTS",rs.getString("TOTALREQUESTS"));
				p.setProperty("TOTALTIMEOUT",rs.getString("TOTALTIMEOUT"));
				p.setProperty("TOTALBYTESRECEIVED",rs.getString("TOTALBYTESRECEIVED"));
				p.setProperty("TOTALBYTESSENT",rs.getString("TOTALBYTESSENT"));
				p.setProperty("TOTALTRANSACTIONS",rs.getString("TOTALTRANSACTIONS"));
				p.setProperty("TOTALABNTRANS",rs.getString("TOTALABNTRANS"));
				p.setProperty("ID",rs.getString("EARID"));
				p.setProperty("EARNAME",rs.getString("EARNAME"));
				h.put(rs.getString("EARNAME"),p);
				apps.put(rs.getString("EARNAME"),rs.getString("EARID"));
			}
			h.put("apps",apps);
			rs.close();
			}
			catch(Exception e){e.printStackTrace();}
			return h;
		}






	/**
	 * Batches one AM_DOTNET_APPSTATS row per application. Without olddata1, each reported
	 * application is found or created and gets zero rates. With it, three passes run: applications
	 * with a baseline get real rates over timediff, newly seen ones are handled as first samples,
	 * and ones in apps that did not report get a row of zeros. The values are positional, so their
	 * order must follow the table's columns.
	 */
	public void addAppData(int resid,Hashtable newdata,Hashtable olddata1,Statement toinsert,long coltime,long oldtime,Hashtable apps){
		// Milliseconds since the baseline: coltime 1,000,300,000 and oldtime 1,000,000,000 give
		// 300000. With no baseline, oldtime is 0 and this value is not used.
		long timediff=coltime-oldtime;

		// -1 marks a value that was missing, unparsable or negative, and each rate is -1 whenever
		// its counter is.
		long queuerequests=-1,activesessions=-1,pendingtrans=-1;
		double error=-1,errorspermin=-1,requests=-1,requestspermin=-1,timeout=-1,timeoutpermin=-1,bytesreceived=-1,bytesrecpermin=-1,bytessent=-1,bytessentpermin=-1,trans=-1,transpermin=-1,abntranspermin=-1,abntrans=-1;
		int appid=(int)-1;
		if(olddata1 ==null){
			Enumeration e = newdata.keys();
			while(e.hasMoreElements()){
				String appname=(String) e.nextElement();
				Properties data=(Properties)newdata.get(appname);
				// Looks up the application's managed object under this resource and creates it on
				// first sight; the id is -1 if that fails before an id is known.
				appid=CheckandinsertAMMO(appname,".NetApp",appname,resid);
				 // Gauges go through getLongValue, which also applies the thresholds for
				 // attributes 3324, 3325 and 3331.
				 queuerequests=getLongValue(data.getProperty("RequestsInApplicationQueue"),3324,appid,coltime);
				 activesessions=getLongValue(data.getProperty("SessionsActive"),3325,appid,coltime);
				 pendingtrans=getLongValue(data.getProperty("TransactionsPending"),3331,appid,coltime);
				 error=getDoubleValue(data.getProperty("ErrorsTotal"));
				// A cumulative counter has no earlier reading yet, so a present counter gets rate
				// 0.
				if(error==-1)
					errorspermin=-1;
				else
					errorspermin=(double)0;
				requests=getDoubleValue(data.getProperty("RequestsTotal"));
				if(requests==-1)
					requestspermin=-1.0;
				else
					requestspermin=(double)0;
				timeout=getDoubleValue(data.getProperty("RequestsTimedOut"));
				if(timeout==-1)
					timeoutpermin=-1;
				else
					timeoutpermin=(double)0;
				
				bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
				if(bytessent==-1)
					bytessentpermin=-1;
				else
					bytessentpermin=(double)0;
				bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
				if(bytesreceived==-1)
					bytesrecpermin=-1;
				else
					bytesrecpermin=(double)0;
				trans=getDoubleValue(data.getProperty("TransactionsTotal"));
				if(trans==-1)
					transpermin=-1;
				else
					transpermin=(double)0;
				abntrans=getDoubleValue(data.getProperty("TransactionsAborted"));
				if(abntrans==-1)
					abntranspermin=-1;
				else
					abntranspermin=(double)0;
			
				try{
	toinsert.addBatch("insert into AM_DOTNET_APPSTATS values ("+appid+","+queuerequests+","+activesessions+","+pendingtrans+","+error+","+errorspermin+","+requests+","+requestspermin+","+timeout+","+timeoutpermin+","+bytesreceived+","+bytesrecpermin+","+bytessentpermin+","+bytessent+","+trans+","+transpermin+","+abntrans+","+abntranspermin+","+coltime+")");

				}
				catch(Exception e2){e2.printStackTrace();}
				
			

			}

		}
		else{
			// Only applications with a stored baseline are visited here. newdata and apps are
			// trimmed as names are processed, so the two loops below see only what is left.
			Enumeration e = olddata1.keys();
			while(e.hasMoreElements()){
				String appname=(String) e.nextElement();
				Properties data=(Properties)newdata.get(appname);
				// app no longer reported; it stays in apps and gets a zero row below
				if(data==null)
					continue;
				Properties oldprop=(Properties)olddata1.get(appname);
				// The id comes from the stored EARID, so known applications need no lookup or
				// creation.
				appid=Integer.parseInt(oldprop.getProperty("ID"));
				 queuerequests=getLongValue(data.getProperty("RequestsInApplicationQueue"),3324,appid,coltime);
				 activesessions=getLongValue(data.getProperty("SessionsActive"),3325,appid,coltime);
				 pendingtrans=getLongValue(data.getProperty("TransactionsPending"),3331,appid,coltime);
				 // Each rate uses the stored total for the same counter; calculateRate gives -1
				 // when that total is missing or the rate is negative.
				 error=getDoubleValue(data.getProperty("ErrorsTotal"));
				if(error== -1)
					errorspermin=-1;
				else
					errorspermin=calculateRate(timediff,oldprop.getProperty("TOTALERRORS"),data.getProperty("ErrorsTotal"),3322,appid,coltime);
				requests=getDoubleValue(data.getProperty("RequestsTotal"));
				if(requests==-1)
					requestspermin=-1.0;
				else	
					requestspermin=calculateRate(timediff,oldprop.getProperty("TOTALREQUESTS"),data.getProperty("RequestsTotal"),3330,appid,coltime);
				timeout=getDoubleValue(data.getProperty("RequestsTimedOut"));
				// getDoubleValue returns only -1 or a non-negative value, so this test matches the
				// != -1 checks around it.
				if(timeout>-1)
					timeoutpermin=calculateRate(timediff,oldprop.getProperty("TOTALTIMEOUT"),data.getProperty("RequestsTimedOut"),3323,appid,coltime);
				else
					timeoutpermin=-1;
				
				bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
				if(bytessent==-1)
					bytessentpermin=-1.0;
				else	
					bytessentpermin=calculateRate(timediff,oldprop.getProperty("TOTALBYTESSENT"),data.getProperty("RequestBytesOutTotal"),3328,appid,coltime);
				bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
				if(bytesreceived==-1)
					bytesrecpermin=-1;
				else
					bytesrecpermin=calculateRate(timediff,oldprop.getProperty("TOTALBYTESRECEIVED"),data.getProperty("RequestBytesInTotal"),3329,appid,coltime);
				trans=getDoubleValue(data.getProperty("TransactionsTotal"));
				if(trans==-1)
					transpermin=-1;
				else
					transpermin=calculateRate(timediff,oldprop.getProperty("TOTALTRANSACTIONS"),data.getProperty("TransactionsTotal"),3326,appid,coltime);
				abntrans=getDoubleValue(data.getProperty("TransactionsAborted"));
				if(abntrans==-1)
					abntranspermin=-1;
				else
					abntranspermin=calculateRate(timediff,oldprop.getProperty("TOTALABNTRANS"),data.getProperty("TransactionsAborted"),3327,appid,coltime);
			
				try{
		toinsert.addBatch("insert into AM_DOTNET_APPSTATS values ("+appid+","+queuerequests+","+activesessions+","+pendingtrans+","+error+","+errorspermin+","+requests+","+requestspermin+","+timeout+","+timeoutpermin+","+bytesreceived+","+bytesrecpermin+","+bytessentpermin+","+bytessent+","+trans+","+transpermin+","+abntrans+","+abntranspermin+","+coltime+")");

				}
				catch(Exception e1){e1.printStackTrace();}
				// Removing the processed name leaves newdata with only new applications and apps
				// with only applications that did not report.
				newdata.remove(appname);apps.remove(appname);

			}
			// Applications reported now but absent from the baseline are handled like a first
			// poll: created if needed, with rates 0.
			Enumeration e1=newdata.keys();
			while(e1.hasMoreElements()){
				String appname=(String) e1.nextElement();
				Properties data=(Properties)newdata.get(appname);
				appid=CheckandinsertAMMO(appname,".NetApp",appname,resid);
					queuerequests=getLongValue(data.getProperty("RequestsInApplicationQueue"),3324,appid,coltime);
				activesessions=getLongValue(data.getProperty("SessionsActive"),3325,appid,coltime);
				pendingtrans=getLongValue(data.getProperty("TransactionsPending"),3331,appid,coltime);
				error=getDoubleValue(data.getProperty("ErrorsTotal"));
				if(error==-1)
					errorspermin=-1;
				else
					errorspermin=(double)0;
				requests=getDoubleValue(data.getProperty("RequestsTotal"));
				if(requests==-1)
					requestspermin=-1;
				else
					requestspermin=(double)0;
				timeout=getDoubleValue(data.getProperty("RequestsTimedOut"));
				if(timeout==-1)
					timeoutpermin=-1.0;
				else
					timeoutpermin=(double)0;
				
				bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
				if(bytessent==-1)
					bytessentpermin=-1;
				else
					bytessentpermin=(double)0;
				bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
				if(bytesreceived==-1)
					bytesrecpermin=-1;
				else
					bytesrecpermin=(double)0;
				trans=getDoubleValue(data.getProperty("TransactionsTotal"));
				if(trans==-1)
					transpermin=-1;
				else
					transpermin=(double)0;
				abntrans=getDoubleValue(data.getProperty("TransactionsAborted"));
				if(abntrans==-1)
					abntranspermin=-1;
				else
					abntranspermin=(double)0;
			
				try{
				toinsert.addBatch("insert into AM_DOTNET_APPSTATS values ("+appid+","+queuerequests+","+activesessions+","+pendingtrans+","+error+","+errorspermin+","+requests+","+requestspermin+","+timeout+","+timeoutpermin+","+bytesreceived+","+bytesrecpermin+","+bytessentpermin+","+bytessent+","+trans+","+transpermin+","+abntrans+","+abntranspermin+","+coltime+")");

				}
				catch(Exception e2){e2.printStackTrace();}
			}
			// Known applications missing from this poll still get a row at coltime, which the next
			// poll then reads as their baseline.
			Enumeration e2=apps.keys();
			while(e2.hasMoreElements()){
				String appname=(String) e2.nextElement();
				 appid=Integer.parseInt((String)apps.get(appname));
				try{
					toinsert.addBatch("insert into AM_DOTNET_APPSTATS values ("+appid+",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,"+coltime+")");
					
				}
				catch(Exception e3){e3.printStackTrace();}
			}

		}
	}


		/**
		 * Batches one AM_DOTNET_PERFORMANCE row from the merged global counters. Only the "perf"
		 * key is handled, and nothing is written when data carries an ErrorMsg. Gauges and the GC
		 * and JIT ratios are computed the same way in both branches. With olddata, runtime checks,
		 * contentions and exceptions get rates from the stored RUNTIMECHECKS, TOTALCONTENTIONS and
		 * EXCEPTIONS; the connection and byte rates are 0 or -1 in both branches.
		 */
		public void addData(int resid,String key,Properties data,Statement toinsert,long coltime,Properties olddata,long oldtime){
			long timediff=coltime-oldtime;
		if(data.getProperty("ErrorMsg")!=null){
			System.out.println("Error in DotNet data collection for "+key+" for "+resid+" is "+data);
			return;
		}
		if(key.equals("perf")){
			double contentionspermin=-1,contentions=-1,excepermin=-1,conpermin=-1,bytessentpermin=-1,bytesreceivedpermin=-1,con=-1,bytessent=-1,bytesreceived=-1,exce=-1,
			gc=-1,jit=-1,runtimechecks=-1,runtimecheckspermin=-1;
			long phythreads=-1,logicthreads=-1,queuelength=-1,currentmemory=-1;

			if(olddata==null){
				try{
				 phythreads=getLongValue(data.getProperty("NumberofcurrentphysicalThreads"),3304,resid,coltime);
				 logicthreads=getLongValue(data.getProperty("NumberofcurrentlogicalThreads"),3303,resid,coltime);
				 queuelength=getLongValue(data.getProperty("CurrentQueueLength"),3306,resid,coltime);
				// getLongValue checks attribute 3305 in megabytes, while the stored value stays in
				// bytes.
				currentmemory=getLongValue(data.getProperty("NumberBytesinallHeaps"),3305,resid,coltime); 
				contentions=getDoubleValue(data.getProperty("TotalNumberofContentions"));
				runtimechecks=getDoubleValue(data.getProperty("TotalRuntimeChecks"));
				// Each ratio is a raw counter divided by its base counter, rounded to two places
				// after the threshold is applied.
				gc=calculateDoublePercent(data.getProperty("PercentTimeinGC"),data.getProperty("PercentTimeinGC_Base"),3313,resid,coltime);
				jit=calculateDoublePercent(data.getProperty("PercentTimeinJit"),data.getProperty("PercentTimeinJit_Base"),3314,resid,coltime);
				if(runtimechecks==-1)
					runtimecheckspermin=-1;
				else
					runtimecheckspermin=(double)0;
				if(contentions==-1)
					contentionspermin=-1;
				else
					contentionspermin=(double)0;
				con=getDoubleValue(data.getProperty("Connections"));
				if(con==-1)
					conpermin=-1;
				else
					conpermin=(double)0;
				bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
				if(bytessent==-1)
					bytessentpermin=-1;
				else
					bytessentpermin=(double)0;
				bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
				if(bytesreceived==-1)
					bytesreceivedpermin=-1;
				else
					bytesreceivedpermin=(double)0;
				exce=getDoubleValue(data.getProperty("NumberofExcepsThrown"));
				if(exce==-1)
					excepermin=-1;
				else
					excepermin=(double)0;
				// Three columns are always written as 0; the values are positional and must follow
				// the table's column order.
				toinsert.addBatch("insert into AM_DOTNET_PERFORMANCE values ("+resid+","+logicthreads+","+phythreads+","+queuelength+","+contentions+","+contentionspermin+","+currentmemory+","+con+","+conpermin+","+bytessent+","+bytessentpermin+","+bytesreceived+","+bytesreceivedpermin+","+0+","+0+","+0+","+exce+","+excepermin+","+runtimechecks+","+runtimecheckspermin+","+gc+","+jit+","+coltime+")");

			}
			catch(Exception e){e.printStackTrace();}

			}
			else{
				phythreads=getLongValue(data.getProperty("NumberofcurrentphysicalThreads"),3304,resid,coltime);
				 logicthreads=getLongValue(data.getProperty("NumberofcurrentlogicalThreads"),3303,resid,coltime);
				 queuelength=getLongValue(data.getProperty("CurrentQueueLength"),3306,resid,coltime);
				currentmemory=getLongValue(data.getProperty("NumberBytesinallHeaps"),3305,resid,coltime); 
				contentions=getDoubleValue(data.getProperty("TotalNumberofContentions"));
				runtimechecks=getDoubleValue(data.getProperty("TotalRuntimeChecks"));
				gc=calculateDoublePercent(data.getProperty("PercentTimeinGC"),data.getProperty("PercentTimeinGC_Base"),3313,resid,coltime);
				jit=calculateDoublePercent(data.getProperty("PercentTimeinJit"),data.getProperty("PercentTimeinJit_Base"),3314,resid,coltime);
				// Rates need both a present counter now and its stored total from the baseline
				// row.
				if(runtimechecks==-1)
					runtimecheckspermin=-1;
				else
					runtimecheckspermin=calculateRate(timediff,olddata.getProperty("RUNTIMECHECKS"),data.getProperty("TotalRuntimeChecks"),3315,resid,coltime);
				if(contentions==-1)
					contentionspermin=-1;
				else
					contentionspermin=calculateRate(timediff,olddata.getProperty("TOTALCONTENTIONS"),data.getProperty("TotalNumberofContentions"),3307,resid,coltime);
				con=getDoubleValue(data.getProperty("Connections"));
				if(con==-1)
					conpermin=-1;
				else
					conpermin=(double)0;
				bytessent=getDoubleValue(data.getProperty("RequestBytesOutTotal"));
				if(bytessent==-1)
					bytessentpermin=-1;
				else
					bytessentpermin=(double)0;
				bytesreceived=getDoubleValue(data.getProperty("RequestBytesInTotal"));
				if(bytesreceived==-1)
					bytesreceivedpermin=-1;
				else
					bytesreceivedpermin=(double)0;
				exce=getDoubleValue(data.getProperty("NumberofExcepsThrown"));
				if(exce==-1)
					excepermin=-1;
				else
					excepermin=calculateRate(timediff,olddata.getProperty("EXCEPTIONS"),data.getProperty("NumberofExcepsThrown"),3308,resid,coltime);
				try{
				toinsert.addBatch("insert into AM_DOTNET_PERFORMANCE values ("+resid+","+logicthreads+","+phythreads+","+queuelength+","+contentions+","+contentionspermin+","+currentmemory+","+con+","+conpermin+","+bytessent+","+bytessentpermin+","+bytesreceived+","+bytesreceivedpermin+","+0+","+0+","+0+","+exce+","+excepermin+","+runtimechecks+","+runtimecheckspermin+","+gc+","+jit+","+coltime+")");
			}
				catch(Exception e){e.printStackTrace();}
		
			}
		}
		
			}
	
		/**
		 * Parses value as a long and, if it is not negative, applies the threshold and batches an
		 * AM_EXCHANGESTATS row with the value in two columns. Unparsable input is printed and
		 * skipped. It uses its own AMThresholdApplier, not the shared field.
		 */
		public void addInsertQuery(Statement toinsert,String resid,String attid,String value,long coltime){
			try{
				long val=Long.parseLong(value);
				if(val>=0){
					AMThresholdApplier apply=new AMThresholdApplier();
					apply.applyThreshold(Integer.parseInt(resid),Integer.parseInt(attid),val,coltime);
					toinsert.addBatch("insert into AM_EXCHANGESTATS values ("+resid+","+attid+","+val+","+val+","+coltime+")");

				}
			}
			catch(Exception e){e.printStackTrace();}
		}

	/**
	 * Runs only the CLR locks-and-threads query and returns WMI's properties unchanged, with no
	 * thresholds or database writes.
	 */
	public static Properties checkExchange(String host, String user, String pass) {
		WMIDataCollector wl = new WMIDataCollector();
		Properties output = wl
				.getData(
						host,
						user,
						pass,
						"select NumberofcurrentphysicalThreads, NumberofcurrentlogicalThreads , CurrentQueueLength, TotalNumberofContentions  from Win32_PerfRawData_NETFramework_NETCLRLocksAndThreads where Name='_Global_'",
						new Vector(), "wmiget.vbs");
		return output;
	}

	/**
	 * Ignores version and returns a new empty table on each call.
	 */
	public static Hashtable getCommands(String version) {
		return new Hashtable();
	}

	/**
	 * Closes quietly so that early returns in getCollectedData cannot fail on cleanup.
	 */
	private void closeStatement(Statement st){
		try{
			if(st!=null)
				st.close();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Returns the resource id of the managed object named moname of the given type under parent
	 * dependantid, and creates it when absent. Creation runs in this order: the DAO record, its
	 * attributes, the parent-child mapping, the AM_EAR row, then the dependent attributes.
	 * Exceptions are printed; id stays -1 if one comes before the id is known, and otherwise the
	 * new id is returned even if later steps failed.
	 */
	public int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid){
		 AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder(); 
		 int id=-1;
		 // Single quotes are doubled for the SQL literals, so my'app is written as 'my''app'; the
		 // managed object itself keeps the raw name.
		 String safename=moname.replace("'","''");
		 String checkquery="select AM_ManagedObject.RESOURCEID from AM_ManagedObject , AM_EAR where AM_EAR.PARENTID="+dependantid+" and AM_ManagedObject.RESOURCEID=AM_EAR.EARID and AM_ManagedObject.RESOURCENAME='"+safename+"' and AM_ManagedObject.TYPE='"+type+"'";
		try{ 
			AMConnectionPool.getInstance();
			java.sql.ResultSet 			    rs=AMConnectionPool.executeQueryStmt( checkquery);
			if(rs.next()){
				id=rs.getInt(1);
				rs.close();
			}
			else{
				 AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				 AMManagedObject ammo=new AMManagedObject();
				 ammo.setRESOURCENAME(moname);
				 ammo.setType(type);
				 ammo.setDISPLAYNAME(displayname);
				 ammo.setDESCRIPTION(".Net Application is added");
				 dao.create(ammo);
				 id=ammo.getRESOURCEID();
				 attributesAdder.addInterDependentAttributes(id);  		
				 rs.close();
				 DBUtil.insertParentChildMapper(dependantid,id);
				 // The AM_EAR row is what the lookup above and getPreviousData join on; without it
				 // the application would not be found on the next poll.
				 AMConnectionPool.executeUpdateStmt("insert into AM_EAR (EARID, PARENTID,EARNAME) values ("+id+","+dependantid+",'"+safename+"')");
				 attributesAdder.addDependentAttributes(dependantid,id);  		

			}
		}
		catch(Exception e){e.printStackTrace();}
		
		return id;
	}
	
	/**
	 * Parses a gauge, applies its threshold and returns it. Null, unparsable or negative input
	 * returns -1 with no threshold applied.
	 */
	public long getLongValue(String data,int attid,int resid,long time){
		long toreturn=(long)-1,forthreshlod=(long)-1;
		if(data==null)
			return toreturn;
		try{
			toreturn=Long.parseLong(data);
			if(toreturn<0)
				return -1;
			// Attribute 3305 is compared in megabytes through two integer divisions, so 5,242,880
			// bytes gives 5.
			if(attid==3305)
				forthreshlod=toreturn/1024/1024;
			else
				forthreshlod=toreturn;
			apply.applyThreshold(resid,attid,forthreshlod,time);
			return toreturn;
		}
		catch(Exception e){e.printStackTrace();return (long)-1;}
	}
	/**
	 * Returns the parsed value when it is zero or more and -1 otherwise, so callers test for -1 to
	 * mean missing, unparsable or negative.
	 */
	public double getDoubleValue(String data){
		double toreturn=-1;
		if(data==null)
			return toreturn;
		try{
			toreturn=Double.parseDouble(data);
			if(toreturn>=0)
				return toreturn;
			else
				return (double)(-1);
		}
		catch(Exception e){e.printStackTrace();return (double)(-1);}
	}
	/**
	 * oldvalue is the raw counter and newvalue is the base it is divided by. The unrounded ratio
	 * gets the threshold and the returned value is rounded to two places: 1 over 3 is checked as
	 * 0.333... and returned as 0.33. A null raw value, a null or unparsable base, or a negative
	 * ratio returns -1. A zero base with a zero raw value gives NaN, which passes the sign test
	 * and rounds to 0.0.
	 */
	public double calculateDoublePercent(String oldvalue,String newvalue,int attid,int resid,long time){
		double toreturn=-1;
		if(oldvalue==null)
			return -1;
		try{
			toreturn=Double.parseDouble(oldvalue)/Double.parseDouble(newvalue);
			if(toreturn<0) 
				return -1;
			apply.applyThreshold(resid,attid,toreturn,time);
			toreturn=Math.round(toreturn*100)/100.0;
			return toreturn;
		}
		catch(Exception e){return (double)(-1);}
	}
	/**
	 * Returns a non-negative rate from DataCollectionDBUtil.calculateRate after applying its
	 * threshold. A missing stored value or a negative result gives -1 with no threshold. Nothing
	 * here catches exceptions, so anything that call throws reaches the caller.
	 */
	public double calculateRate(long timediff,String oldvalue,String newvalue,int attid,int resid,long time){
		double toreturn=-1;
		if(oldvalue==null)
			return -1;
		
		
			toreturn=dbutil.calculateRate(timediff,oldvalue,newvalue);
			if(toreturn>=0){
			apply.applyThreshold(resid,attid,toreturn,time);
			return toreturn;
			}
			else return -1;
	}
	
	
}
