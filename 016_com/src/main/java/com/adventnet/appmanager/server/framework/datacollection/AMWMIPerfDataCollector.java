/*
 * Collects WMI performance values for a monitored Windows host and writes them, with availability
 * and health, to the database. getData walks a class → condition → attributes table, runs a VB
 * script for each pair through WMIDataCollector, splits the tab-separated name=value output,
 * applies thresholds per attribute and queues inserts on a shared Statement that its finally block
 * batches and closes. When a script reports that the RPC server is unavailable, reachability is
 * decided by a ping, then by optional TCP port probes, and an unreachable host ends the poll with
 * availability 0. The fields stmt and dcStartTime are set at the start of getData and read by the
 * helpers, so the helpers only work inside a getData call.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings({"rawtypes","unchecked"})
public class AMWMIPerfDataCollector implements AMMonitorInf 
{
	private String resourceid                   =   null;
	private String resourcename                 =   null;
	private String type                         =   null;
	private boolean enabled                     =   true;
	// Taken once per poll in getData and passed to every threshold, RCA call and insert, so all
	// rows from one poll share one timestamp.
	private long dcStartTime                    =   0l;
	// Created in getData; getValueforAttibute adds insert statements to it, and getData's finally
	// executes the batch and closes it.
	Statement stmt                              =   null;
	// Both tables are replaced from the wmidata map on each getData call and are looked up by
	// condition key.
	Hashtable healthids                         =   null;
	Hashtable instancenames                     =   null;
	// Reads "classes", "healthids" and "instances" from the "wmidata" entry and host credentials
	// from "hostuserdetails". Every return is a new empty HashMap; all results go to the database.
	public  HashMap getData(HashMap data)
	{
		AMThresholdApplier thresholdobj=new AMThresholdApplier();

		AMConnectionPool amConnection = AMConnectionPool.getInstance();
		dcStartTime = System.currentTimeMillis();

		Hashtable wmidata                       =   (Hashtable)data.get("wmidata");
		Hashtable classes                       =   (Hashtable)wmidata.get("classes");
		healthids                               =   (Hashtable)wmidata.get("healthids");
		instancenames 						    =   (Hashtable)wmidata.get("instances");

		Properties usercredentials              =   (Properties)data.get("hostuserdetails");

		resourceid                              =   (String)data.get("resourceid");
		String hostname                         =   usercredentials.getProperty("hostname");
		String username                         =   usercredentials.getProperty("username");
		String password                         =   usercredentials.getProperty("password");
		String classname                        =   null;
		String filtercondition                  =   null;
		String filterconditionvalue             =   "";
		Hashtable conditions                    =   null;
		Hashtable attributes                    =   null;
		String classhealthid                    =   "-1";
		String classresourceid				    =	"-1";
		// Used as the attribute id for RCA health, while availability is the attribute id given to
		// the availability threshold.
		int healthid						    =	7100;
		int availability					    =	7101; 
		try{

			try
			{
				amConnection = AMConnectionPool.getInstance();
				// A failure here is only printed and collection goes on; queued inserts then fail
				// inside getValueforAttibute's catch.
				stmt=amConnection.getConnection().createStatement();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Clears the stored error before polling, so a message from an earlier poll remains
			// only if this poll sets it again.
			setErrorMsg(resourceid,"");

			// With classes configured, each class/condition pair is queried; with none, a single
			// Win32_OperatingSystem probe only checks that WMI answers.
			if (classes != null && classes.size() > 0)
			{
				Enumeration classkeys=classes.keys();
				while(classkeys.hasMoreElements())
				{
					//get the next element in the  hashtable of classnames
					classname=(String)classkeys.nextElement();
					conditions=(Hashtable)classes.get(classname);
					Enumeration conditionkeys=(conditions.keys());
					//Iterate for all conditions
					while(conditionkeys.hasMoreElements()){
						//get the condition...this may be empty to get the values of Singleton class.
						filtercondition=(String)conditionkeys.nextElement();
						//get the filtercondition value from the instances table
						filterconditionvalue=(String)instancenames.get(filtercondition);
						//get the health id mapped to the condition
						classhealthid=(String)healthids.get(filtercondition);
						//get all attributes to be obtained for the condition
						attributes=(Hashtable)conditions.get(filtercondition);
						// The condition key is passed as classresourceid, which applythreshold
						// parses as an integer resource id. The WHERE text is the value looked up
						// in instancenames.
						boolean availstatus      =   executescript(resourceid,hostname,username,password,classname,filterconditionvalue,attributes,filtercondition,classhealthid);
						//availstatus will be false if the host is not reachable
						if(availstatus==false)
						{
							try
							{
								thresholdobj.applyThreshold(Integer.parseInt(resourceid),availability, 0l, dcStartTime,FormatUtil.getString("am.errormsg.wmi.pingtestfailed"));
								AMRCAnalyser rca=new AMRCAnalyser();
								int health=rca.applyRCA(Integer.parseInt(resourceid),healthid,dcStartTime);
								// Row columns in order: resource id, availability flag, health, -1
								// and the poll time.
								String query = "insert into AM_ManagedObjectData values("+resourceid+",0,"+health+",-1,"+dcStartTime+")";
								AMConnectionPool.executeUpdateStmt(query);
								return new HashMap();
							}
							catch(Exception ex)
							{
								return new HashMap();
							}
						}
					}//while
				}//while
			}//if class size is greater than 0
			else
			{
				boolean availstatus      =   checkAvailability(resourceid,hostname,username,password);
				if(availstatus==false)
				{
					try
					{
						thresholdobj.applyThreshold(Integer.parseInt(resourceid),availability, 0l, dcStartTime,FormatUtil.getString("am.errormsg.wmi.pingtestfailed"));
						AMRCAnalyser rca=new AMRCAnalyser();
						int health=rca.applyRCA(Integer.parseInt(resourceid),healthid,dcStartTime);
						String query = "insert into AM_ManagedObjectData values("+resourceid+",0,"+health+",-1,"+dcStartTime+")";
						AMConnectionPool.executeUpdateStmt(query);
						return new HashMap();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return new HashMap();
					}
				}
			}
			// Reached when no query reported the host as unreachable. An access-denied error still
			// counts as available, because only an RPC-unavailable error leads to a ping.
			thresholdobj.applyThreshold(Integer.parseInt(resourceid),availability, 1l, dcStartTime,"Host "+hostname+"is Available.");
			AMRCAnalyser rca=new AMRCAnalyser();
			int health=rca.applyRCA(Integer.parseInt(resourceid),healthid,dcStartTime);
			String query = "insert into AM_ManagedObjectData values("+resourceid+",1,"+health+",-1,"+dcStartTime+")";
			try
			{
				AMConnectionPool.executeUpdateStmt(query);
			}
			catch(SQLException sqlexc)
			{
				sqlexc.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs even after an early return, so every insert queued by getValueforAttibute
				// is sent here.
				stmt.executeBatch();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				stmt.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return new HashMap();
	}


	// Returns false only when the script error names an unavailable RPC server and pingTest fails.
	// Other errors, empty output and exceptions leave the result true.
	private boolean executescript(String resourceid,String hostname,String username,String password,String classname,String filtercondition,Hashtable attributes,String classresourceid,String classhealthid)
	{
		//the output Hashtable has the class name as key and a vector with attribute values as value
		boolean result         =       true;

		//iterate through attributes to get all attributeids
		Enumeration attributekeys=attributes.keys();
		String attributestoget="";

		while(attributekeys.hasMoreElements())
		{
			String key=(String)attributekeys.nextElement();
			// Joins attribute names in Hashtable enumeration order. Example:
			// {201→PercentProcessorTime, 202→Frequency} gives "PercentProcessorTime,Frequency,"
			// before the trailing comma is cut.
			attributestoget+=(String)attributes.get(key)+",";
		}
		// An empty attributes table leaves an empty string, so the substring throws outside this
		// method's try and reaches getData's outer catch.
		attributestoget=attributestoget.substring(0,attributestoget.length()-1);
		// The literal "Singleton Class" means no filter: a pair of quote characters is passed.
		// Otherwise the condition is quoted as one argument, for example Name='C:' becomes "\"
		// Where Name='C:'\"".
		if(filtercondition.equalsIgnoreCase("Singleton Class"))
		{
			filtercondition="\"\"";
		}
		else
		{
			filtercondition="\" Where "+filtercondition+"\"";
		}
		//execute the vb script to get results
		Vector singleInstance=null;
		WMIDataCollector wmidc = new WMIDataCollector();
		try{
			{
				Hashtable commands             =       new Hashtable();

				commands.put(classname,classname);
				Vector args                    =       new Vector();
				args.add(attributestoget);
				args.add(filtercondition);
				String scripttoexecute		="attributes.vbs";
				// Class names containing "RawData" are run through cookattributes.vbs instead.
				if(classname.indexOf("RawData")!=-1)
				{
					scripttoexecute		="cookattributes.vbs";
				}
				//Single Instance
				Hashtable output               =       wmidc.executeCommands(hostname,username,password,commands,args,scripttoexecute);
				singleInstance=(Vector)(output.get(classname));
				if(output.get("ErrorMsg")==null)
				{
					singleInstance=(Vector)(output.get(classname));
					// More than two entries are needed so that one remains after the two leading
					// ones are dropped. Only that first remaining entry is parsed, so one instance
					// line is used per query.
					if(singleInstance.size()>2)
					{
						//drop the two leading entries before the attribute values
						singleInstance.removeElementAt(0);
						singleInstance.removeElementAt(0);
						try
						{
							applythreshold((String)singleInstance.elementAt(0),attributes,classresourceid,classhealthid);
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					else
					{
						System.out.println("WMI:Could'nt get Attribute values for Attributes and Instance:"+args);
					}//else
				}
				else
				{
					// Access denied only records the authentication message; the result stays
					// true.
					if(((String)(output.get("ErrorMsg"))).indexOf("Access is denied")!=-1)
					{
						setErrorMsg(resourceid,FormatUtil.getString("am.errormsg.wmi.authenticationfailure.text"));
					}
					if(((String)(output.get("ErrorMsg"))).indexOf("The RPC server is unavailable")!=-1)
					{
						result= pingTest(hostname);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	// For each attribute id → name pair, scans every fetched token and passes those whose text
	// before '=' equals the name exactly (case-sensitive) to getValueforAttibute. It then runs RCA
	// for the class resource with its own health id.
	private void applythreshold(String singleInstance,Hashtable attributes,String classresourceid,String classhealthid)
	{
		String attributeid=null;
		String attributename=null;

		String hostattributename=null;
		String valuefromhost=null;
		Vector values=tokenizer(singleInstance);
		int marker=0;

		Enumeration attributekeys=attributes.keys();
		//iterate through the list of attributes to be read
		if(attributes!=null && attributes.size()>0)
		{
			while(attributekeys.hasMoreElements())
			{
				attributeid=(String)attributekeys.nextElement();
				attributename=(String)attributes.get(attributeid);
				//iterate through the list of values fetched
				for(int i=0;i<values.size();i++)
				{
					valuefromhost=(String)values.elementAt(i);
					marker=valuefromhost.indexOf("=");
					try{
						if(marker!=-1)
						{
							hostattributename=valuefromhost.substring(0,marker);
							//compare attribute names to check if it is same as the attribute id to be looked up
							if(hostattributename.equals(attributename))
							{
								getValueforAttibute(classresourceid,valuefromhost,attributeid);
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}//for
			}//while
		}
		// RCA is skipped when the health id is null or "-1", or when the resource id is the text
		// "null". Parse errors here propagate to the catch around the call in executescript.
		if((classhealthid!=null) && (!classhealthid.equals("-1")) && (!classresourceid.equalsIgnoreCase("null")))
		{
			AMRCAnalyser rca=new AMRCAnalyser();
			rca.applyRCA(Integer.parseInt(classresourceid),Integer.parseInt(classhealthid),dcStartTime);
		}
		else
		{
			System.out.println("WMI :health id is missing for resourceid of the class "+classresourceid);
		}
	}//void

	/*
	 * This method returns a list of strings got from the host of the
	 * format <attributename>=<attributevalue>
	 */
	private Vector tokenizer(String attributes)
	{
		// StringTokenizer drops empty tokens, so "\tA=1\t\tB=2 " yields ["A=1", "B=2"] with each
		// entry trimmed.
		Vector attributeslist=new Vector();
		attributes=attributes.trim();
		StringTokenizer tok=new StringTokenizer(attributes,"\t");
		while(tok.hasMoreElements())
		{
			String temp=tok.nextToken().trim();
			attributeslist.add(temp);
		}
		return attributeslist;
	}

	/*
	 * got the attribute string of format attributename=attributevalue,
	 * the value is checked against the thresholds and queued for insertion
	 */
	private void getValueforAttibute(String classresourceid,String attribwithvalue,String attributeid)
	{
		int marker=attribwithvalue.indexOf("=");
		if(marker!=-1)
		{
			double intvalue=0;
			// The value is everything after the first '=': "PercentProcessorTime=37" gives 37.0.
			String valuefromhost=attribwithvalue.substring(marker+1,attribwithvalue.length());
			try
			{
				AMThresholdApplier apply = new AMThresholdApplier();
				AMConnectionPool.getInstance();
				int attribid                        =   Integer.parseInt(attributeid);
				// A non-numeric value throws here, before the threshold or the insert, so that
				// attribute gets neither.
				intvalue                            =   Double.parseDouble(valuefromhost);
				apply.applyThreshold(Integer.parseInt(classresourceid),attribid, intvalue, dcStartTime);
				// The insert is only queued: the row (attribute id, resource id, poll time, value)
				// is written when getData's finally runs executeBatch.
				stmt.addBatch("insert into AM_CAM_COLUMNAR_DATA values(" +attributeid+","+Integer.parseInt(classresourceid)+","+dcStartTime+","+intvalue+")");
			}
			catch(NumberFormatException ex)
			{
				System.out.println("WMI:NumberFormatException thrown for value:"+valuefromhost);
				ex.printStackTrace();
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
			}
			catch(Exception ex)
			{
				System.out.println("WMI:Exception thrown for Attribute with value:"+attribwithvalue);
				ex.printStackTrace();
			}
		}

	}

	// Asks only for the Name of Win32_OperatingSystem, with an empty filter, to see whether WMI
	// answers. The returned data is ignored; only ErrorMsg is inspected, with the same rules as
	// executescript.
	private boolean checkAvailability(String resourceid,String hostname,String username,String password)
	{
		boolean availstatus      =   true;
		WMIDataCollector wmidc = new WMIDataCollector();
		Hashtable commands             =       null;
		String classname               =       null;
		Vector args                    =       null;

		try
		{
			commands               =       new Hashtable();
			classname              =       "Win32_OperatingSystem";
			commands.put(classname,classname);
			args                   =       new Vector();
			args.add(" Name ");
			args.add("\"\"");

			Hashtable output=wmidc.executeCommands(hostname,username,password,commands,args,"attributes.vbs");
			if(output.get("ErrorMsg")!=null)
			{
				if(((String)(output.get("ErrorMsg"))).indexOf("Access is denied")!=-1)
				{
					setErrorMsg(resourceid,FormatUtil.getString("am.errormsg.wmi.authenticationfailure.text"));
				}
				if(((String)(output.get("ErrorMsg"))).indexOf("The RPC server is unavailable")!=-1)
				{
					availstatus= pingTest(hostname);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return availstatus;
	}

	private boolean pingTest(String hostname)
	{
		AppManagerPing ping = new AppManagerPing();
		// Only the "result" property is read. Boolean parsing treats anything but "true" (in any
		// case), including a missing value, as down.
		Properties result = ping.ping(hostname, PingTestConstants.PING_RETRIES);
		boolean up = (new Boolean(result.getProperty("result"))).booleanValue();
		if(!up)
		{
			// A failed ping counts as reachable only if port tests are enabled and at least one
			// configured port accepts a connection.
			boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;;
			boolean up1 = false;
			if(usePortTest)
			{
				result = testPorts(hostname);
				AMLog.debug("AppManager : testing using ports for "+hostname+" is "+result);
				up1 = (new Boolean(result.getProperty("result"))).booleanValue();
			}
			if(usePortTest && up1)
			{
				return true;
			}
			return false;
		}
		return true;
	}


	/**
	 * Tests the configured ports one after another and returns the
	 * result of the first port that answers, else of the last one tried
	 * @param host
	 */
	private Properties testPorts(String host)
	{
		String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
		// Ports come as a comma-separated list. For "135,445" with 135 closed and 445 open, the
		// result for 445 is returned.
		StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
		Properties result = null;
		boolean portsSpecified = false;
		try{
			while(tokenizer.hasMoreTokens())
			{
				portsSpecified = true;
				String portStr = tokenizer.nextToken();
				// A port that does not parse ends the loop through the catch, keeping the result
				// of the last port tested before it.
				int port = Integer.parseInt(portStr);
				Properties onePortTest = testPort(host, port);
				boolean up = (new Boolean(onePortTest.getProperty("result"))).booleanValue();
				if(up)
				{
					return onePortTest;
				}
				result = onePortTest;
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		// An empty port list gives no tokens, so a result of "false" is made here.
		if(!portsSpecified)
		{
			result = new Properties();
			AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
			result.setProperty("result","false");
		}
		
		return result;
		
	}
	
	/**
	 * Check if the port is open, if a socket can be created
	 * then the port is open
	 * @param host
	 * @param port
	 */
	private Properties testPort(String host,int port)
	{
		Properties toReturn = new Properties();
		// The setting is in seconds; for example, 5 gives a 5000 ms connect timeout.
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS*1000;
		AMLog.debug("WMI:Testing port"+port+" for host "+host+" with timeout as "+timeout+"ms");
		
		boolean result = false;
		try
		{
			int reponseTime = -1;
			long start = System.currentTimeMillis();
			Socket soc = new Socket();
			InetSocketAddress isa = new InetSocketAddress(host, port);
			// Throws on refusal or timeout; the result then stays false and no responseTime is
			// set.
			soc.connect(isa, timeout);
			result = soc.isConnected();
			long end = System.currentTimeMillis();
			// Wall-clock time of socket creation and connect, in milliseconds.
			long responseTime = end-start;
			toReturn.setProperty("responseTime",String.valueOf(responseTime));
			soc.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
		toReturn.setProperty("result",""+result);
		return toReturn;
	}
	// Stores the message in ERRORMESSAGE of the resource's AM_CAM_WMI_EXT_INFO row. Returns false
	// only when the update throws.
	private boolean setErrorMsg(String resourceid,String ErrorMsg)
	{
		try
		{
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt("update AM_CAM_WMI_EXT_INFO set ERRORMESSAGE='"+ErrorMsg+"' where RESOURCEID="+resourceid);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
}
