/*
 * Keeps the server side of EUM agents. Agents register or update themselves through updateAgent,
 * monitors are queued for an agent with scheduleAgentMonitor, and the agent pulls the queued work
 * through getConfigurations and posts results to updateReport. Rows in AM_RBMAGENTSCHEDULE carry
 * each run from INITIATED to IN_PROGESS and are deleted once a result arrives or a timeout fires.
 * The static maps resid_arguments, key_APPValue and agentVSpollInt are shared by all callers and
 * by EUMAgentThread, which the first instance schedules on a non-admin server. That thread marks
 * silent agents down, records downtime, mails the recipients from getAgentToMailID and reschedules
 * monitors whose agent run overran its timeout.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.agent.utilities.xml.XMLDataReader;
import com.adventnet.agent.utilities.xml.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reporting.ReportUtilities;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.agent.schedulingframework.ScheduleManager;
import com.calvodex.eum.agent.schedulingframework.SchedulerInterface;
import com.calvodex.eum.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/*
 * Server side handling of EUM agents: registration, dispatching monitor
 * configurations, processing agent results and notifying when an agent
 * goes down.
 */

public class AgentUtil
{
	public static AMConnectionPool cp= AMConnectionPool.getInstance();
	/**
	 * Monitor arguments keyed by resource id as text. scheduleAgentMonitor stores the Properties
	 * it receives, and getProperties returns them before falling back to the live collectors. This
	 * class only adds entries, so a resource's cached arguments stay until a later schedule call
	 * replaces them.
	 */
	public static HashMap resid_arguments=new HashMap();
	/**
	 * Renames result keys for the key=value text built by getConfBasedString. The static block
	 * maps response_time to script_responsetime, so an agent attribute response_time=120 becomes
	 * the line script_responsetime=120.
	 */
	public static HashMap key_APPValue=new HashMap();
	public static HashMap resid_rbminstance=new HashMap();
	
	/**
	 * Line separator of the key=value and table text produced by getConfBasedString and
	 * getResultString.
	 */
	public static String sep="\n";
	private static String pipe=" | ";

	/**
	 * Markers written around each table in getResultString. TABLE_NAME is swapped for the
	 * tableName attribute, so a table called disk yields <--table disk starts--> and <--table disk
	 * ends-->.
	 */
	private static String tableStart="<--table TABLE_NAME starts-->";
	private static String tableEnd="<--table TABLE_NAME ends-->";

	public static AgentUtil agentUtil=null;
	/**
	 * Period of the agent status check scheduled in the constructor, in milliseconds: 1*60*1000 =
	 * 60000, one minute.
	 */
	public static long pollInterval=1*60*1000;
	public static ScheduleManager scheduler=null;
	/**
	 * Build number this server expects from agents, compared with an agent's agentbuildnumber by
	 * checkVersion. It is 1000 unless the static block reads another value from
	 * EUMServer.properties.
	 */
	public static int eumAppAgent=1000;

	/*
	 * Variable to hold the contents of shut down notification mail template
	 */
	private static String htmlMailTpl = "";

	/*
	 * Poll interval of each agent, keyed by agent id
	 */
	public static HashMap<Long,Long> agentVSpollInt=new HashMap<Long,Long>();

	/**
	 * Runs once when the class loads, so eumAppAgent is set before any build number is compared. A
	 * missing file, or an unreadable or non-numeric agent.buildnumber, leaves the default in
	 * place. The stream is closed in finally either way.
	 */
	static
	{
		/*
		 * Read the expected agent build number from the EUM server properties
		 */
		File f=new File("."+File.separator+"conf"+File.separator+"EUMServer.properties");
		if(f.exists())
		{
			AMLog.debug("EUM Propeties Exists");
			FileInputStream fis=null;
			Properties eumProp=new Properties();
			try
			{
				fis=new FileInputStream(f);
				eumProp.load(fis);
				if(eumProp.containsKey("agent.buildnumber"))
				{
					eumAppAgent=Integer.parseInt(""+eumProp.getProperty("agent.buildnumber"));
					AMLog.debug("[ EUm AGENT BUILD NUMBER ::: "+eumAppAgent+"]");
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			finally
			{
				try
				{
					if(fis!=null)
					{
						fis.close();
					}
				}
				catch(Exception ce)
				{
				}
			}
		}
		else
		{
			AMLog.debug("EUM Propeties NOT Exists"+f.getPath());
		}
		// Registered at load time so the rename is in place before the first result is formatted.
		key_APPValue.put("response_time","script_responsetime");
	}

	/**
	 * Constructor for AgentUtil
	 * This will initialise a thread to check for the status of eUM agents at a specified intervals
	 * This will not be done in the admin server
	 */
	public AgentUtil()
	{
		AMLog.debug("Constructor for AgentUtil");
		// The check is scheduled only outside the admin server, and only by a construction that
		// finds no scheduler yet; later constructions reuse the running schedule. If creating the
		// ScheduleManager fails, scheduler stays null and the next construction tries again.
		if(!EnterpriseUtil.isAdminServer() && scheduler==null)
		{
			try
			{
				AMLog.debug("New Schedule for Agent Status Check");
				scheduler=new ScheduleManager(3);
				scheduler.scheduleTask(new EUMAgentThread(),0,pollInterval);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the instance of the AgentUtil
	 * @return AgentUtil
	 */
	public static synchronized  AgentUtil getInstance()
	{
		AMLog.debug("Agent Util get Instance");
		// Synchronized so that concurrent callers cannot both see null and build two instances.
		if(agentUtil==null)
		{
			agentUtil=new AgentUtil();
		}	
		return agentUtil;
	}

	/**
	 * Returns Properties for a specific Resource Id
	 */ 
	public Properties getProperties(String resid)
	{
		Properties arguement=null;
		try
		{
			// Cached arguments win. This is the fast path once scheduleAgentMonitor has run for
			// the resource.
			if(resid_arguments!=null && resid_arguments.containsKey(resid))
			{
				arguement=(Properties)resid_arguments.get(resid);
				return arguement;
			}
			else
			{
				// Otherwise polls every 5 seconds until a script collector in
				// AMScriptProcess.resid_instance or an RBMMonitor in rIdVsScheduler is registered
				// for the resource. The loop blocks the caller. Values found here are returned
				// without being put into resid_arguments, so later calls poll again.
				while(arguement==null)
				{
					AMLog.debug("[Agent Util ] [Getting Data in Startup ]");
					/*
					 * AppManager Monitor Check
					 */
					AM_KeyValueDataCollector amkvdc=(AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resid));
					if(amkvdc!=null)
					{
						HashMap temp=amkvdc.getScriptInput();
						arguement=(Properties)temp.get("arguements");
						// The collector's input map is merged into its arguements Properties. The
						// caller then sees the input entries alongside the arguments in the one
						// object returned.
						arguement.putAll(temp);
						return arguement;
					}
					else
					{
						RBMMonitor rbm=(RBMMonitor)RBMMonitor.rIdVsScheduler.get(""+resid);
						if(rbm!=null)
						{
							arguement=rbm.getInputData();
							return arguement;
						}
					}
					// no collector comes for a resource that is not (or no longer) a monitor
					if(DBUtil.getTypeName(Integer.parseInt(resid)).length()==0)
					{
						break;
					}
					// Reached only while the resource still has a type name. Once the type name is
					// empty the loop exits with null, and callers such as getConfigurations skip
					// the resource.
					try
					{
						Thread.sleep(5*1000);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				return arguement;
			}
		}
		catch (Exception e)
		{
		  	// Any exception, such as a non-numeric resid in parseInt, is printed, and the value
		  	// found so far, usually null, is returned.
		  	e.printStackTrace();
		}
		return arguement;
	}

	/**
	 * Marks the Schedule time , so that the Monitor will not be manually scheduled
	 * till getting the result from Agent
	 * @param Properties arg
	 */ 
	public void scheduleAgentMonitor(Properties arg)
	{
		ResultSet rs=null;
		try
		{
			String query="";
			AMLog.debug("***********[ AgentUtil ] [ Scheduling For Agent] *********");
			// arg must carry resourceid. The arguments are cached under it before any query runs,
			// so getProperties can answer for this resource even if the schedule insert below
			// fails.
			String resid=""+arg.get("resourceid");
			resid_arguments.put(resid,arg);
			String agentid="";
			if(arg.containsKey("agentid"))
			{
				agentid=""+arg.get("agentid");
			}
			else
			{
				// Without an agentid in the arguments, the agent comes from the first
				// AM_RESOURCE_AGENT_MAPPING row for the resource.
				query="select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+"";
				rs=cp.executeQueryStmt(query);
				if(rs.next())
				{
					agentid=""+rs.getLong(1);
				}
			}
			cp.closeStatement(rs);
			
			String status="";
			// An existing schedule row for the same resource and agent decides whether a new run
			// may be queued.
			query="select STATUS from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and AGENTID="+agentid+"";
			rs=cp.executeQueryStmt(query);
			if(rs.next())
			{
				status=""+rs.getString(1);
			}
			cp.closeStatement(rs);
			
			// A run that is already queued or already handed to the agent is not queued twice.
			// updateReport removes the row when the result arrives, or checkForAgentMonitors
			// removes it on timeout; after that a new run can be queued.
			if(status.equalsIgnoreCase("IN_PROGESS") || status.equalsIgnoreCase("INITIATED"))
			{
				AMLog.debug("[AgentUtil] [ Polling of "+resid+" in Agent "+agentid+" is already in progress. So Skipping the Current Polling ]");
			}
			else
			{
				// getConfigurations later picks up this INITIATED row for the agent and turns it
				// into IN_PROGESS.
				query="insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values("+resid+","+agentid+","+System.currentTimeMillis()+",'INITIATED')";
				cp.executeUpdateStmt(query);
			}
			AMLog.debug("*******************[AgentUtil] [ Scheduling Done ]*****************");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cp.closeStatement(rs);
		}
	}

	/**
	 * Adds a copy of every key containing spaces, with the spaces replaced by underscores
	 * @param Hashtable prop
	 */
	public Hashtable getFormattedKeys(Hashtable prop)
	{
		// Mutates and returns the same table. Each key containing a space gets an underscored
		// duplicate holding the value as text, and the original key stays. Example: page load
		// time=5 adds page_load_time=5. A key starting with a space is left alone even if it has
		// more spaces, since indexOf must be above 0.
		try
		{
			Hashtable temp=new Hashtable();
			Enumeration en=prop.keys();
			while(en.hasMoreElements())
			{
				String key=""+en.nextElement();
				if(key.indexOf(" ")>0)
				{
					String val=""+prop.get(key);
					key=key.replaceAll(" ","_");
					// Collected apart and merged after the loop, so the enumeration runs only over
					// the original keys.
					temp.put(key,val);
				}
			}
			prop.putAll(temp);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Returns XML String to be used in Agent Configuring for a specific Properties
	 * @param Properties arg, boolean withConfig
	 */
	public String getXMLRequest(Properties arg,boolean withConfig)
	{
		String reportxml="";
		try
		{
			Set set=arg.keySet();
			Iterator itr=set.iterator();
			String key="",value="";
			// resourceid and type are read before the loop. The URL element below also repeats
			// every argument, with resourceid renamed to mid.
			String resid=""+arg.get("resourceid");
			String type=""+arg.get("type");
			// Every type starting with DNS is sent as plain DNS in the mt attribute.
			if(type.startsWith("DNS"))
			{
				type="DNS";
			}
			if(withConfig)
			{
				// With config, each argument becomes an attribute of one URL element, with spaces
				// in keys underscored and values escaped. Example: {resourceid=7, url=a&b} gives
				// <URL mid="7" url="a&amp;b" > </URL>, with attributes in key-set order.
				reportxml="<URL";
				while(itr.hasNext())
				{
					key=(String)itr.next();
					value=""+arg.get(key);
					if(key.equalsIgnoreCase("resourceid"))
					{
						key="mid";
					}
					if(key.indexOf(" ")>0)
					{
						key=key.replaceAll(" ","_");
					}
					reportxml=reportxml+" "+key+"=\""+replaceXMLSpecialChars(value)+"\"";
				}
				reportxml=reportxml+" > "+"</URL>";
			}

			// The ut attribute comes from ut, then from UT, and otherwise from the current time in
			// milliseconds.
			String ut="";
			if(arg.containsKey("ut"))
			{
				ut=""+arg.get("ut");
			}
			else if(arg.containsKey("UT"))
			{
				ut=""+arg.get("UT");
			}
			else
			{
				ut=""+System.currentTimeMillis();
			}
			// timeout is taken in milliseconds and sent in whole seconds: 45000 gives dctimeout
			// 45, and 1500 gives 1 by integer division. Without a timeout argument the agent gets
			// 600.
			String tout="600";
			if(arg.containsKey("timeout"))
			{
				tout=""+Integer.parseInt(""+arg.get("timeout"))/1000;
			}
			AMLog.debug("test..........");
			// Wraps the optional URL element in one UC element carrying resource id, type, ut and
			// dctimeout. When withConfig is false the UC element is empty.
			reportxml="<UC mid=\""+resid+"\""+" mt=\""+type+"\" ut=\""+ut+"\" dctimeout=\""+tout+"\">"+reportxml+"</UC>";
		}
		catch(Exception e)
		{
			AMLog.debug("[ AgentUtil ] [getXMLRequest ] [ Problem in forming the Request XML ] Parameters : "+arg);
			e.printStackTrace();
		}
		return reportxml;
	}

	/**
	 * Replaces special characters in the XML
	 * @param String val
	 */
	public String replaceXMLSpecialChars(String val)
	{
		try
		{
			// The pattern matches only text that has none of the five special characters; such a
			// value is returned untouched.
			Pattern p=Pattern.compile("[^\"&<>']*");
			Matcher m=p.matcher(val);
			m.matches();
			if(!m.matches())
			{
				// & is replaced first, so the ampersands of the entities added after it are not
				// escaped again. Example: a<b&c becomes a&lt;b&amp;c.
				val=val.replaceAll("&","&amp;");
				val=val.replaceAll("<","&lt;");
				val=val.replaceAll(">","&gt;");
				val=val.replaceAll("\"","&quot;");
				val=val.replaceAll("'","&#039;");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Doubles single quotes so that the value can be placed inside a SQL string literal
	 */
	private static String escapeQuotes(String val)
	{
		// null passes through. Otherwise it's becomes it''s, ready for use inside a quoted SQL
		// literal.
		if(val==null)
		{
			return null;
		}
		return val.replace("'","''");
	}

	/**
	 * Returns the given numeric id in its canonical form, so that it can be placed in a query
	 */
	private static String numericId(String id)
	{
		// Parses the id and prints it again, so " 042 " becomes 42. Text that is not a whole
		// number in long range throws NumberFormatException; the callers' try blocks catch it
		// before the query that uses the id runs.
		return String.valueOf(Long.parseLong(id.trim()));
	}

	/**
	 * Returns true if the page properties file of the given script lies inside the web scripts folder
	 */
	private static boolean isInScriptsDir(String script,String resid)
	{
		try
		{
			// Both paths are made canonical, which resolves .. segments, so a script name such as
			// ../x lands outside the base and fails the prefix test. Adding the separator to the
			// prefix keeps a sibling folder like webscripts2 from passing. Any I/O failure counts
			// as outside.
			File base=new File("."+File.separator+ "projects" + File.separator+ "rbmsuite"+File.separator+ "webscripts").getCanonicalFile();
			File target=new File(base,script+File.separator+"Result_PageProperties"+resid+".dat").getCanonicalFile();
			return target.getPath().startsWith(base.getPath()+File.separator);
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Parsing the XML result from Agent, Schedule the next run 
	 * @param String agentID, String xmlStr
	 */
	public void updateReport(String agentID,String xmlStr)
	{
		try
		{
			AMLog.debug("***************[AgentUtil ] [UpdateReport ]*****************\n"+ xmlStr +"\n*************************************");
			// A non-numeric agent id throws here, so nothing below runs, not even the
			// LASTUPDATEDTIME refresh.
			agentID=numericId(agentID);
			/*
			 * A report from the agent refreshes its LASTUPDATEDTIME
			 */
			String upQuery="update AM_RBMAGENTDATA set LASTUPDATEDTIME="+System.currentTimeMillis()+" where AGENTID="+agentID;
			// The same update is also handed to EnterpriseUtil.addUpdateQueryToFile, as with the
			// other agent table updates in this class.
			cp.executeUpdateStmt(upQuery);
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
			// Each child of the root element is one monitor result, and its attributes are the
			// result values.
			XMLDataReader x=new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
			XMLNode node=x.getRootNode();
			Vector cNodes=node.getChildNodes();
			for(int i=0;i<cNodes.size();i++)
			{
				// Each result has its own try block, so one bad result is printed and skipped
				// while the rest are still stored.
				try
				{
					XMLNode cNode=(XMLNode)cNodes.elementAt(i);
					Hashtable prop=cNode.getAttributeList();
					StringBuffer output=getConfBasedString(prop);
					AMLog.debug("[AgentUtil ] [UpdateReport ] Conf Based Output : \n"+output);
					String resid="";
					// The resource id is read from mid, else from resourceid. getProperties may
					// block here until a collector for the resource is registered. A null result
					// fails this result at args.get.
					if(prop.containsKey("mid"))
					{
						resid=""+prop.get("mid");
					}
					else if(prop.containsKey("resourceid"))
					{
						resid=""+prop.get("resourceid");	
					}
					Properties args=getProperties(""+resid);
					String type=""+args.get("type");
					if(!type.equalsIgnoreCase("RBM"))
					{
						AMLog.debug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor]");
						AMScriptDataCollector amsdc=(AMScriptDataCollector)AMScriptDataCollector.resid_instance.get(resid);
						// Waits in one-minute sleeps while the resource still has a type name. The
						// thread handling this report is held for that whole time.
						while(amsdc==null && DBUtil.getTypeName(Integer.parseInt(resid)).length()>0)
						{
							amsdc=(AMScriptDataCollector)AMScriptDataCollector.resid_instance.get(resid);
							try
							{	
								AMLog.debug("[Agent Util - Update Report ][ No AMScriptDataCollector Instnace ][ Waiting..]");
								Thread.sleep(1*60*1000);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						if(amsdc==null)
						{
							// the monitor is gone: its result is dropped
							continue;
						}
						// Values are unpacked from the collector's argumentsMap and passed to
						// parseInsertOutput, then to updateResponse with the output file and the
						// old monitor data. The delimiter is the first character of the stored
						// value.
						HashMap toreturn=(HashMap)amsdc.argumentsMap.get("toreturn");
						StringBuffer sbf=(StringBuffer)amsdc.argumentsMap.get("sbf");
						char delimiter=String.valueOf(amsdc.argumentsMap.get("delimiter")).charAt(0);
						int baseid=Integer.parseInt(""+amsdc.argumentsMap.get("baseid"));
						int resourceid=Integer.parseInt(""+amsdc.argumentsMap.get("resourceid"));
						Properties oldmos=(Properties)amsdc.argumentsMap.get("oldmos");
						String resourcetype=""+amsdc.argumentsMap.get("resourcetype");
						String opfile=""+amsdc.argumentsMap.get("opfile");
						String amcreated=""+amsdc.argumentsMap.get("amcreated");
						Properties oldmos_resid=(Properties)amsdc.argumentsMap.get("oldmos_resid");
						amsdc.parseInsertOutput(output.toString(),toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
						amsdc.updateResponse(opfile,delimiter,resourceid,null,resourcetype,baseid,oldmos,amcreated,oldmos_resid,false);
						AM_KeyValueDataCollector amkvdc= (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resid));
						// The next run is scheduled with the pollinterval taken from the monitor
						// arguments.
						amkvdc.reSchedule(""+args.get("pollinterval"));
						// Removing the IN_PROGESS row frees the resource, so the next
						// scheduleAgentMonitor call can queue it again.
						cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentID+" and RESOURCEID="+numericId(resid)+" and STATUS='IN_PROGESS'");
					}
					else
					{
						AMLog.debug("[AgentUtil][UpdateReport ] [ RBM Monitor]");
						// RBM results skip the script collector path. updateRBMReport stores the
						// page data and passes the result on.
						updateRBMReport(prop);
						cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentID+" and RESOURCEID="+numericId(resid)+" and STATUS='IN_PROGESS'");
					}
				}
				catch(Exception e)
				{
					AMLog.debug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
			e.printStackTrace();
		}
	}	

	/**
	 * Returns String result of the Monitor to insert into Database 
	 * @param HashMap prop
	 */
	public String getResultString(HashMap prop)
	{
		StringBuffer output=new StringBuffer();
		try
		{
			AMLog.debug("***************[AgentUtil ] [Local DC RESULT Parsing ]*****************\n"+ prop +"\n*************************************");
			// A local result holding xmlResponse is cut at its first <DC element and wrapped in
			// <APP>, so the reader sees one root; text before that element is dropped. Without a
			// <DC element, substring(-1) throws and the returned text is empty.
			if(prop.containsKey("xmlResponse"))
			{
				String xmlStr=""+prop.get("xmlResponse");
				xmlStr="<APP>"+xmlStr.substring(xmlStr.indexOf("<DC"))+"</APP>";
				AMLog.debug("xmlStr : "+xmlStr);

				XMLDataReader x=new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
				XMLNode node=x.getRootNode();
				Vector cNodes=node.getChildNodes();
				try
				{
					// Only the first DC element is read. Its attributes become key=value lines,
					// and its children are tables.
					XMLNode cNode=(XMLNode)cNodes.elementAt(0);
					Hashtable props=cNode.getAttributeList();
					Vector tableNodes=cNode.getChildNodes();
					output=getConfBasedString(props);
					for(XMLNode tableNode:(Vector <XMLNode>)tableNodes)
					{
						// Each table is written as a start marker line, one line per row, and an
						// end marker line, all separated by sep.
						output.append(Util.findReplace(tableStart,"TABLE_NAME",(String)tableNode.getAttribute("tableName")));
						output.append(sep);
						Vector rowNodes=tableNode.getChildNodes();
						for(XMLNode rNode:(Vector <XMLNode>)rowNodes)
						{
							Vector valueNodes=rNode.getChildNodes();
							for(XMLNode vNode:(Vector <XMLNode>)valueNodes)
							{
								output.append(vNode.getNodeValue());
								output.append(pipe);
							}
							// Each value is followed by " | ", and deleting the character two from
							// the end removes the last pipe. Example: values a and b give "a | b |
							// ", which becomes "a | b  " before the newline.
							output.deleteCharAt(output.length()-2);
							output.append(sep);
						}
						output.append(Util.findReplace(tableEnd,"TABLE_NAME",(String)tableNode.getAttribute("tableName")));
						output.append(sep);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Without XML, the map is copied into a Hashtable, the type getConfBasedString
				// takes, and each entry becomes a key=value line.
				Hashtable temp=new Hashtable();
				temp.putAll(prop);
				output=getConfBasedString(temp);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return output.toString();
	}

	/**
	 * Returns a StringBuffer with APPValue
	 * @param Hashtable prop
	 */
	public StringBuffer getConfBasedString(Hashtable prop)
	{
		// Lines follow the table's key enumeration order, not insertion order.
		StringBuffer output=new StringBuffer();
		try
		{
			Enumeration e=prop.keys();
			while(e.hasMoreElements())
			{
				String key=(String)e.nextElement();
				// Keys and values must be Strings. Any other type throws a ClassCastException,
				// which is printed, and the lines built so far are returned.
				String val=(String)prop.get(key);
				if(key_APPValue.containsKey(key))
				{
					key=(String)key_APPValue.get(key);
				}	
				// Checked after the rename, so only a key that is named script_message after the
				// key_APPValue mapping gets this treatment.
				if(key.equals("script_message"))
				{
					val=FormatUtil.getString(val);
				}
				output.append(key+"="+val+sep);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Returns true if any of the Agent requires upgrades   
	 */
	public static boolean isRBMUpgradeNeeded()
	{
		ResultSet rst_agent=null;

		try
		{
			// A single agent row with STATUS 10 is enough to answer true. A query failure answers
			// false.
			rst_agent=cp.executeQueryStmt("select * from AM_RBMAGENTDATA where STATUS=10");
			if(rst_agent.next())
			{
				return true;
			}
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			cp.closeStatement(rst_agent);
		}
	}

	/**
	 * Returns a status xml as string , for the Agent add / Agent update process from Agent  
	 */
	public static String updateAgent(HttpServletRequest request)
	{
		ResultSet rst_agent=null;
		String result="";
		// Request parameters fill the agent's record: displayname falls back to agentname, and the
		// port falls back to 9999. The value of the status parameter is ignored. Its presence
		// gives 1, its absence gives 0, and only the insert for a new agent uses it.
		String agentName=request.getParameter("agentname");

		String dispName=request.getParameter("displayname");
		if(dispName==null)
		{
			dispName=agentName;
		}
		String agentIp=request.getParameter("agentip");

		String agentPort=request.getParameter("agentport");
		if(agentPort==null)
		{
			agentPort="9999";
		}

		String status=request.getParameter("status");
		if(status==null)
		{
			status="0";
		}
		else
		{
			status="1";
		}

		String toolbarversion=request.getParameter("toolbarversion");
		if(toolbarversion==null)
		{
			toolbarversion="-";
		}

		String agentversion=request.getParameter("agentversion");
		if(agentversion==null)
		{
			agentversion="-";
		}
		
		String agentBuildNo=request.getParameter("agentbuildnumber");
		if(agentBuildNo==null)
		{
			agentBuildNo="-";
		}
		String agentdesc=request.getParameter("agentdescription");
		if(agentdesc==null)
		{
			agentdesc="-";
		}
                String mailid=request.getParameter("mailid");
                if(mailid==null)
                {
                	mailid="";
                }

		// The build number is appended to the stored description. Example: agentdescription lab
		// with build 1200 gives "lab, Build Number - 1200"; with neither parameter the result is
		// "-, Build Number - -".
		agentdesc=agentdesc+", Build Number - "+agentBuildNo;

		// Poll interval in milliseconds, 60000 unless pollinterval parses as a long. It is stored
		// with the agent and read back by checkForAgent, which treats silence longer than twice
		// this interval as down.
		long pollInt=0;
		pollInt=1*60*1000;
		String pollStr=request.getParameter("pollinterval");
		if(pollStr!=null)
		{
			try
			{
				pollInt=Long.parseLong(pollStr);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				pollInt=1*60*1000;
			}
		}

		int id=10000000;
		String startResourceid="10000000";
		try 
		{
			// New agent ids start above the distributed start id: 10000000 gives 10000001. If
			// reading the start id throws, startResourceid keeps 10000000, and the empty-table
			// case below still yields 10000001.
			startResourceid=EnterpriseUtil.getDistributedStartResourceId();
			id =  Integer.parseInt(startResourceid) + 1;
			AMLog.debug("Start Resource ID :: "+ id);
		} 
		catch (Exception e) 
		{
			AMLog.debug("[AgentUtil ][ UpdateAgent ]Exception in Getting Start ID for Distributed RESOURCEID -AGENTID: ");
			e.printStackTrace();
		}

		String downLoadPPM="";

		/*
		 * If Agent Build Number is there , compare it with the build number expected by the server
		 */
		if(!agentBuildNo.equalsIgnoreCase("-"))
		{
			// A result of 1 (agent older) adds UPDATEAGENT="DOWNLOAD" to a successful reply, and 2
			// adds AGENTVERSION_HIGHER. A result of 0, or a non-numeric build, adds nothing.
			int ver=checkVersion(agentBuildNo);
			if(ver==1)
			{
				downLoadPPM="UPDATEAGENT=\"DOWNLOAD\"";
			}
			else if(ver==2)
			{
				downLoadPPM="UPDATEAGENT=\"AGENTVERSION_HIGHER\"";
			}
		}

		boolean alreadyExist=false;

		try
		{
			result="";
			if(agentName!=null && agentIp!=null)
			{
				if(!EnterpriseUtil.isAdminServer())
				{
					if (FreeEditionDetails.getFreeEditionDetails().isEUMAllowed())
					{
						// An agent counts as the same one only when both name and IP match and its
						// id lies above the start id. This lookup decides between the update and
						// insert queries built below.
						rst_agent=cp.executeQueryStmt("select AGENTID from AM_RBMAGENTDATA where AGENTNAME='"+escapeQuotes(agentName)+"' and AGENTIP='"+escapeQuotes(agentIp)+"' and AGENTID>"+EnterpriseUtil.getDistributedStartResourceId());
						if(rst_agent.next())
						{
							id=rst_agent.getInt(1);
							alreadyExist=true;
						}
						else
						{
							cp.closeStatement(rst_agent);
							// A new agent gets max(AGENTID)+1 over the whole table; for example,
							// max 10000005 gives 10000006. On an empty table max is null, getInt
							// yields 0, and the id becomes the start id + 1.
							rst_agent=cp.executeQueryStmt("select max(AGENTID) from AM_RBMAGENTDATA");
							if(rst_agent.next())
							{
								id=rst_agent.getInt(1);
								if(id==0)
								{
									id=Integer.parseInt(startResourceid)+1;
								}
								else
								{
									id=id+1;
								}
							}
						}
						cp.closeStatement(rst_agent);
						AMLog.debug("Already Exist : "+alreadyExist);

						// Both queries are built up front. The update resets STATUS to 0 and
						// refreshes LASTUPDATEDTIME, so a re-registering agent counts as up again
						// for checkForAgent. In this method only updates are also passed to
						// addUpdateQueryToFile.
						String upQuery="update AM_RBMAGENTDATA set LASTUPDATEDTIME="+System.currentTimeMillis()+",POLLINTERVAL="+pollInt+",STATUS=0,TOOLBARVERSION='"+escapeQuotes(toolbarversion)+"' ,PORT='"+escapeQuotes(agentPort)+"' , AGENTVERSION='"+escapeQuotes(agentversion)+"', DESCRIPTION='"+escapeQuotes(agentdesc)+"',EMAILID='"+escapeQuotes(mailid)+"' where AGENTID="+id;
						String inQuery="insert into AM_RBMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,PORT,DISPLAYNAME,POLLINTERVAL,LASTUPDATEDTIME,DESCRIPTION,CREATIONTIME,EMAILID) values("+id+",'"+escapeQuotes(agentName)+"','"+escapeQuotes(agentIp)+"','"+status+"','"+escapeQuotes(toolbarversion)+"','"+escapeQuotes(agentversion)+"','"+escapeQuotes(agentPort)+"','"+escapeQuotes(dispName)+"',"+pollInt+","+System.currentTimeMillis()+", '"+escapeQuotes(agentdesc)+"',"+System.currentTimeMillis()+",'"+escapeQuotes(mailid)+"')";
						AMLog.debug("UPQUERY : "+upQuery);
						AMLog.debug("INQUERY : "+inQuery);

						// User type T skips the agent count check. Any other type is limited by
						// getNumberOfEUMPermitted.
						if(FreeEditionDetails.getFreeEditionDetails().getUserType()!=null && FreeEditionDetails.getFreeEditionDetails().getUserType().equals("T"))
						{
							if(alreadyExist)
							{
								cp.executeUpdateStmt(upQuery);
								EnterpriseUtil.addUpdateQueryToFile(upQuery);
								// An existing agent that registers again closes its open downtime
								// entry.
								checkAndUpdateAgentDowntime(""+id);
							}
							else
							{
								cp.executeUpdateStmt(inQuery);
							}
							result=result+"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" ></AGENT>";
						}
						else
						{
							int rbmagentallowedcount=FreeEditionDetails.getFreeEditionDetails().getNumberOfEUMPermitted();
							int rbmagentcount=0;
							// The count is of distinct agent names above the start id, so two
							// agents sharing a name count once.
							rst_agent=cp.executeQueryStmt("select count(distinct(AGENTNAME)) from AM_RBMAGENTDATA where AGENTID>"+EnterpriseUtil.getDistributedStartResourceId());
							if(rst_agent.next())
							{
								rbmagentcount=rst_agent.getInt(1);
							}
							else
							{
								rbmagentcount=0;
							}		
							cp.closeStatement(rst_agent);
							/*
							 * An allowed count of -1 means there is no limit on agents
							 */
							if(rbmagentallowedcount==-1)
							{
								if(alreadyExist)
								{
									cp.executeUpdateStmt(upQuery);
									EnterpriseUtil.addUpdateQueryToFile(upQuery);
									checkAndUpdateAgentDowntime(""+id);
								}
								else
								{
									cp.executeUpdateStmt(inQuery);
								}
								result=result+"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" ></AGENT>";
							}
							else if(rbmagentcount>=rbmagentallowedcount)
							{
								// At or above the limit, a known agent may update itself only when
								// the count equals the limit exactly, and a new agent is refused.
								// Example with 2 allowed: a count of 2 updates an existing agent
								// and refuses a new one; a count of 3 refuses both.
								if(rbmagentcount <= rbmagentallowedcount)
						    		{
									if(alreadyExist)
									{
										cp.executeUpdateStmt(upQuery);
										EnterpriseUtil.addUpdateQueryToFile(upQuery);
										result=result+"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" ></AGENT>";
										checkAndUpdateAgentDowntime(""+id);
									}
									else
									{
							                       		result=result+"<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.license.error",new String[]{rbmagentallowedcount+""})+"\"></AGENT>";
									}
						    		}
								else
								{
                						result=result+"<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.license.error",new String[]{rbmagentallowedcount+""})+"\"></AGENT>";
								}
							}
							else
							{
								if(alreadyExist)
								{
									cp.executeUpdateStmt(upQuery);
									EnterpriseUtil.addUpdateQueryToFile(upQuery);
									checkAndUpdateAgentDowntime(""+id);
								}
								else
								{
									cp.executeUpdateStmt(inQuery);
								}
								result=result+"<AGENT METHOD=\"UPDATEAGENT\" "+downLoadPPM+" RESULT=\"SUCESSFULL\" AGENTID=\""+id+"\" ></AGENT>";
							}
						}
					}
					else
					{
						result=result+"<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.license.notsupporterror")+"\"></AGENT>";
					}				
				}
				else
				{
					result=result+"<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.add.notsupportinadmin")+"\"></AGENT>";
				}				
			}
			else
			{
				result=result+"<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"AGENT NAME AGENTIP NULL\"></AGENT>";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("[ Exception in updating the Agent Details]");
			result=result+"<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\""+FormatUtil.getString("am.webclient.rbmagent.add.error",new String[]{agentName})+"\"></AGENT>";
		}
		finally
		{
			cp.closeStatement(rst_agent);
		}
		// Every outcome, success or failure, is returned inside one <APP> root element.
		result="<?xml version=\"1.0\" standalone=\"no\"?><APP>"+result+"</APP>";
		return result;
	}
	
	/**
	 * If a Agent is stopped , the status will be updated as 1 (DOWN)
	 */
	public static String setAgentDownStatus(String agentid)
	{
		try
		{
			AMLog.debug("[ Agent Util  ] [ setAgentDownStatus  ] [ Agent ID : "+agentid+"]");
			// Only an agent marked 0 is moved to 1 and given a downtime entry. An agent already at
			// 1 or 2 is left as it is and still gets the Success reply. A non-numeric id ends in
			// the FAILED reply.
			agentid=numericId(agentid);
			AMConnectionPool.getInstance();
			ResultSet rst=AMConnectionPool.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID="+agentid);
			int status=0;
			try
			{
				if(rst.next())
				{
					status=rst.getInt(1);
				}
			}
			finally
			{
				AMConnectionPool.closeStatement(rst);
			}
			if(status==0)
			{
				String upQuery="update AM_RBMAGENTDATA set STATUS=1 where AGENTID="+agentid;
				AMConnectionPool.executeUpdateStmt(upQuery);
				EnterpriseUtil.addUpdateQueryToFile(upQuery);
				String reason="Shutdown notification from Agent";
				updateAgentDownData(agentid,reason);
			}
			else
			{
				AMLog.debug("[ Agent id: "+agentid+" already down ]");
			}
			String result="<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"Success\"></AGENT></APP>";
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String result="<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"FAILED\"></AGENT></APP>";
			return result;
		}
		
	}


	/**
	 * Returns the XML String with the name of the latest agent patch file
	 */  
	public static String getAgentPPM()
	{
		String result="";
		try
		{
			String fileName="";
			// Offers the newest entry of the eumpatch folder by lastModified. On equal times the
			// first one listed wins, and entries with lastModified 0 are never chosen.
			File f=new File("."+File.separator+"eumpatch");
			if(f.exists())
			{
				File [] fileList=f.listFiles();
				long lastModifiedDate=0;
				for(int i=0;i<fileList.length;i++)
				{
					if(lastModifiedDate<fileList[i].lastModified())
					{
						fileName=fileList[i].getName();
						lastModifiedDate=fileList[i].lastModified();
					}
				}
			}
			// An empty name means the folder is missing or empty, or has no entry with a positive
			// modification time.
			if(fileName.equals(""))
			{
				result="<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"ERROR_NO_PPM_EXISTS\" ></AGENT>";
			}
			else
			{	
				result="<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"SUCCESSFULL\" PPMFILENAME=\""+fileName+"\"></AGENT>";
			}
			result="<?xml version=\"1.0\" standalone=\"no\"?><APP>"+result+"</APP>";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 if both versions are same. Returns 1 if agent version is less than 
	 * the server version. Returns 2 if Agent version is higher than server version
	 * @param String version2
	 */
	public static int checkVersion(String version2)
	{

		try
		{
			// Example with eumAppAgent at 1000: agent 990 returns 1, agent 1000 returns 0, and
			// agent 1010 returns 2. A non-numeric build is printed and treated as 0.
			int ver2=Integer.parseInt(version2);
			if(eumAppAgent==ver2)
			{
				return 0;
			}
			if(eumAppAgent>ver2)
			{
				return 1;
			}
			else if(eumAppAgent>=ver2)
			{
				return 0;
			}
			else
			{
				return 2;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * If a agent is marked to be in DOWN state when its return back again 
	 * the uptime wil be marked as the current time. Later from the downtime 
	 * report the agent shut down report could be generated
	 */
	
	public static void checkAndUpdateAgentDowntime(String agentid)
	{
		try
		{
			AMConnectionPool.getInstance();
			// Closes every open downtime entry of the agent, meaning those with UPTIME 0, by
			// stamping the current time. An agent with no open entry is unaffected.
			String upQuery="update AM_EUMAGENT_DOWNTIMEDATA set UPTIME="+System.currentTimeMillis()+" where AGENTID="+numericId(agentid)+" and UPTIME=0";
			AMConnectionPool.executeUpdateStmt(upQuery);
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This returns XML configurations to be sent to a specific Agent
	 */
	
	public String getConfigurations(String agentid, boolean withConfig)
	{
		String xmlout="";
		ResultSet rst=null;
		try
		{
			// The runs queued by scheduleAgentMonitor for this agent are its INITIATED rows.
			agentid=numericId(agentid);
			String query="select RESOURCEID from AM_RBMAGENTSCHEDULE where AGENTID="+agentid+" and STATUS='INITIATED'";	
			/*
			 * A config request means the agent is up, so close any open downtime entry
			 */
			checkAndUpdateAgentDowntime(agentid);
			rst=cp.executeQueryStmt(query);
			String resid="";
			String resids="";
			// This local sep shadows the class field. It separates the resource ids collected for
			// the status update, as in 7,9.
			String sep="";
			while(rst.next())
			{
				try
				{
					resid=""+rst.getInt(1);
					// getProperties may block while it waits for a collector. A resource that
					// comes back null is left out of both the XML and the id list, so its row
					// stays INITIATED.
					Properties arg=getProperties(""+resid);
					if(arg!=null)
					{
						xmlout=xmlout+getXMLRequest(arg,withConfig);
						resids=resids+sep+resid;
						sep=",";
					}
					else
					{
						AMLog.debug("[AgentUtil][getConfigurations ][ Configuration for Monitor : "+resid+" not available . So the Config not sent to Agent. ]");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// -1 keeps the IN list from being empty when no configuration was produced.
			if(resids.length()<=0)
			{
				resids="-1";
			}
			// Rows that were sent become IN_PROGESS with the current time, which is the start
			// checkForAgentMonitors measures timeouts from. The update matches on RESOURCEID only,
			// not on AGENTID.
			cp.executeUpdateStmt("update AM_RBMAGENTSCHEDULE set STATUS='IN_PROGESS',TIME="+System.currentTimeMillis()+" where RESOURCEID IN("+resids+")");
			xmlout="<?xml version=\"1.0\" standalone=\"no\"?>       <APP> "+xmlout+"</APP>";
			AMLog.debug("------------------------------------Without Config to Agent -"+agentid+" --------------------------------------------");
			AMLog.debug(""+xmlout);
			AMLog.debug("----------------------------------------------------------------------------------------------------------------");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cp.closeStatement(rst);
		}
		return xmlout;
	}

	/**
	 * This returns XML configurations to be sent to a specific Agent for a Search Request
	 */
	
	public String getConfigurations(String agentid,String resids)
	{
		String xmlout="";
		try
		{
			String resid="";
			// Builds full configurations for a given comma list such as 7,9 without touching
			// AM_RBMAGENTSCHEDULE. agentid is used only in the log line.
			String [] rsids=resids.split(",");
			for(int i=0;i<rsids.length;i++)
			{
				try
				{
					resid=rsids[i];
					// Skips empty entries and the -1 placeholder that the other getConfigurations
					// can produce.
					if(resid!=null && !resid.equals("") && !resid.equals("-1"))
					{
						Properties arg=getProperties(""+resid);
						if(arg!=null)
						{
							xmlout=xmlout+getXMLRequest(arg,true);
						}
						else
						{
							AMLog.debug("[AgentUtil][getConfigurations ][ Configuration for Monitor : "+resid+" not available . So the Config not sent to Agent. ]");
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			xmlout="<?xml version=\"1.0\" standalone=\"no\"?>       <APP> "+xmlout+"</APP>";
			AMLog.debug("-------With Config to Agent -"+agentid+" -------------");
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		return xmlout;
	}

	/**
	 * This is to update the RBM Report to Database and store the Result page 
	 * This will be called only for RBM Monitors
	 */
	
	public void updateRBMReport(Hashtable prop)
	{
		try
		{
			Hashtable params=new Hashtable();
			// Of all error codes, only 5014 is forwarded in params.
			String errorCode=(String)prop.get("error_code");

			String resid=(String)prop.get("resourceid");
			if(resid==null)
			{
				resid=(String)prop.get("mid");
			}

			if(errorCode!=null && errorCode.equalsIgnoreCase("5014"))
			{
				params.put("error_code",errorCode);
			}
			String data=(String)prop.get("pageprop");
			String script=(String)prop.get("scriptname");
			params.put("resourceid",resid);
			File f =null;
			// The page file is written only when a script name and page data are present and the
			// target resolves inside the webscripts folder. Otherwise params carries just the
			// resource id and any forwarded error code.
			if(script!=null && !script.equalsIgnoreCase("") && data!=null && isInScriptsDir(script,resid))
			{
				FileOutputStream fop = null;
				try
				{
					// pageprop arrives URL-encoded and is decoded as UTF-8 before it is written.
					// An older file with the same name is deleted first.
					data=URLDecoder.decode(data,"UTF-8");
					f=new File("."+File.separator+ "projects" + File.separator+ "rbmsuite"+File.separator+ "webscripts"+ File.separator+ script+File.separator+"Result_PageProperties"+resid+".dat");
					if(f.exists())
					{
						f.delete();
					}
					fop = new FileOutputStream(f);
					fop.write(data.getBytes());
					fop.flush();
					fop.close();
				}
				catch(Exception r)
				{
					AMLog.debug("Exception in Update RBM Reports : "+r.getMessage());
					r.printStackTrace();
				}
				finally
				{
					try
					{
						fop.close();
					}
					catch(Exception p)
					{
					}
				}
				params.put("scriptname",script);
				params.put("pageprop", f.getPath());
			}

			AMLog.debug("update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resid+" ");
			// CURRENTSTATUS is reset to 0 for the resource before RBMDataCollector.updateReports
			// receives params.
			String upQuery="update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+numericId(resid)+" ";
			cp.executeUpdateStmt(upQuery);
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
			RBMDataCollector collector=new RBMDataCollector();
			collector.updateReports(params);
		}
		catch(Exception e)
		{
		  	AMLog.debug(" Exception in Update RBM Reports: "+e.getMessage());
		  	e.printStackTrace();
		}
	}

	/**
	 * Looks up an agent id by name and IP, matching any id, not only those above the start id.
	 * Returns -1 when no row matches or the query fails. The request is not used.
	 */
	public static String getAgentID(String agentname, String agentIp, HttpServletRequest req)
	{
		String id = "-1";
		ResultSet rs = null;

		try 
		{
			String query = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME='"+escapeQuotes(agentname)+"' and AGENTIP='"+escapeQuotes(agentIp)+"'";
			AMLog.debug("[ Query get the Agent ID : ] -  " + query );
			rs = cp.executeQueryStmt(query);
			if(rs.next())
			{
				id = ""+rs.getInt(1);
			}
			else
			{
				return "-1";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
        		cp.closeStatement(rs);
		}
		return id;
	}
	
	/**
	 * Marks the agent up by resetting STATUS to 0 and stamping LASTUPDATEDTIME, which
	 * checkForAgent compares against twice the poll interval.
	 */
	public static void updateLastUpdateTime(String agentid)
	{
		try
		{
			String upQuery="update AM_RBMAGENTDATA set STATUS=0,LASTUPDATEDTIME="+System.currentTimeMillis()+" where AGENTID="+numericId(agentid);
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(upQuery);
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Periodic task scheduled from the constructor. As an inner class it belongs to the AgentUtil
	 * instance that started it. getStartTime returns the current time, and getEndTime, getTimeout,
	 * isCompleted and getStatus return fixed values.
	 */
	public class EUMAgentThread implements SchedulerInterface ,Runnable
	{
	  	Thread  t=null;
		long starttime=0;
		long endTime=0;
		ArrayList downAgents=new ArrayList();

		public EUMAgentThread()
		{
			AMLog.debug("EUMAgentThread to Check the Agent Status");
		}

		public long getStartTime()
		{
			return System.currentTimeMillis();
		}

		public long getEndTime()
		{
			return 1000001;
		}

		public long getTimeout() 
		{
			return 100000; 
		}

		public boolean isCompleted()
		{
			return false;
		}

		public int getStatus()
		{
			return 0;
		}

	  	/**
	  	 * Interrupts the thread recorded by the last run. Before any run t is null, and the
	  	 * resulting exception is swallowed.
	  	 */
	  	public void shutDown()
		{
			try
			{
				t.interrupt();
				t=null;

			}
			catch(Exception e)
			{}
		}

		public Thread getRunningThread()
	  	{
			return t;
	  	}

		public void run()
		{
			// checkForAgent must run first, because it fills downAgents and agentVSpollInt.
			// checkForAgentMonitors reads downAgents to skip timeout mails for down agents and
			// agentVSpollInt to size each monitor's grace period.
			t=Thread.currentThread();
			checkForAgent();
			checkForAgentMonitors();
		}

		public void checkForAgent()
	 	{
			// downAgents is rebuilt on every run, so it reflects only the current check.
			downAgents.clear();
			downAgents=new ArrayList();
			ResultSet rs=null;
			try
			{
				AMLog.debug("[ Agent Util ] [ Check For Agent Status ] [ Start]");
				String query = "select * from AM_RBMAGENTDATA where AGENTID>"+EnterpriseUtil.getDistributedStartResourceId();
				AMConnectionPool.getInstance();
				rs=AMConnectionPool.executeQueryStmt(query);
				long agentid=0;
				long lupt=0;
				long curTime=System.currentTimeMillis();
				while(rs.next())
				{
					try
					{
						agentid=rs.getLong("AGENTID");
				 		lupt=rs.getLong("LASTUPDATEDTIME");
						long pi = rs.getLong("POLLINTERVAL") ; 
						// Each agent's poll interval is cached for checkForAgentMonitors, which
						// falls back to 60000 ms for any agent not seen here.
						AgentUtil.agentVSpollInt.put(agentid,pi);

						int status=rs.getInt("STATUS");
						AMLog.debug("AgentUtil.EUMAgentThread.checkForAgent() agentVSpollInt "+agentVSpollInt);
						AMLog.debug("AgentUtil.EUMAgentThread.checkForAgent() curTime-lupt is "+(curTime-lupt)+" >  2*pi = "+2*pi);
						// An agent is down when it has been silent for more than twice its poll
						// interval or is already marked 1. Example: a poll of 60000 and a last
						// update 150000 ms ago give 150000 > 120000, so the agent is down.
						if((curTime-lupt) > 2*pi || status==1)
						{
							downAgents.add(""+agentid);
					  		AMLog.debug("Agent Id : "+agentid+" is Down ");
							// Status 2 marks an agent whose down mail was sent, and it is skipped
							// until updateAgent or updateLastUpdateTime resets it to 0. From 0, a
							// downtime entry is recorded first; from 1, only the mail is tried
							// again.
							if(status!=2)
							{
								if(status==0)
								{
							 		/*
									 * The agent was still marked as available but has stopped
									 * sending requests, so record the downtime here.
									 */
									String reason="No Request from Agent.Timedout.";
									AgentUtil.updateAgentDownData(""+agentid,reason);
								}
								// A sent mail moves the agent to 2, so later runs stop mailing. A
								// failed or skipped mail leaves it at 1, so the mail is tried
								// again on the next run.
								if(AgentUtil.sendMailNotification(""+agentid))
								{
					      				String upQuery="update AM_RBMAGENTDATA set STATUS=2 where AGENTID="+agentid;
									AMConnectionPool.executeUpdateStmt(upQuery);
									EnterpriseUtil.addUpdateQueryToFile(upQuery);
									status=2;
								}
								else
								{
					      				String upQuery="update AM_RBMAGENTDATA set STATUS=1 where AGENTID="+agentid;
									AMConnectionPool.executeUpdateStmt(upQuery);
									EnterpriseUtil.addUpdateQueryToFile(upQuery);
									status=1;
								}
							}
					 	}
					}
					catch(Exception e)
					{
					 	e.printStackTrace();
					}
			 	}
			 	AMLog.debug("[ Agent Util ] [ Check For Agent Status ] [ END ]");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					AMConnectionPool.closeStatement(rs);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
			}
		}

		public void checkForAgentMonitors()
		{
			ResultSet rs=null;
			try
			{
				AMLog.debug("[AGENT UTIL ] [ Check FOR AGENT MONITORS ]");
				String query = "select * from AM_RBMAGENTSCHEDULE";
				AMConnectionPool.getInstance();
				rs=AMConnectionPool.executeQueryStmt(query);
				long agentid=0;
				long resid=0;
				long lupt=0;
				String status="";
				long curTime=System.currentTimeMillis();
				// Default timeout of 5 minutes, 300000 ms, which is replaced for each row below.
				long timeout=5*60*1000;
				long timeOutforMail=timeout;
				while(rs.next())
				{
					try
					{
						agentid=rs.getLong("AGENTID");
						resid=rs.getLong("RESOURCEID");
				 		lupt=rs.getLong("TIME");
						status=rs.getString("STATUS");
						// getProperties can block for a resource that has no collector yet. A null
						// result throws at args.get, and only this row is skipped.
						Properties args=getProperties(""+resid);
						AMLog.debug(resid + " - AgentUtil.EUMAgentThread.checkForAgentMonitors() resid ==>");
						String type=""+args.get("type");
						// RBM monitors keep their limit in timeout, in milliseconds. The others
						// keep it in t, in seconds, and it is scaled by 1000 below.
						String timeOutVar="t";
						if(type.equalsIgnoreCase("RBM"))
						{
							timeOutVar="timeout";
						}
						String pollInterval=""+args.get("pollinterval");

						// The grace period comes from the agent's poll interval recorded by
						// checkForAgent, or 60000 ms if there is none.
						long agentPollInt = 1*60*1000;
						try
						{
							if(agentVSpollInt.get(agentid) != null)
							{
								agentPollInt =  agentVSpollInt.get(agentid);
							}
						}
						catch(Exception e1)
						{
							AMLog.debug(resid +" AID " +agentid+" - AgentUtil.EUMAgentThread.checkForAgentMonitors() error in getting agent's poll interval. So set the default 1Min as poll interval");
						}
						if(args.get(timeOutVar)!=null && !args.get(timeOutVar).toString().trim().equals(""))
						{
							if(type.equalsIgnoreCase("RBM"))
							{
								timeout=Long.parseLong(""+args.get(timeOutVar));
								timeOutforMail = timeout;
							}
							else
							{
								timeout=Long.parseLong(""+args.get(timeOutVar))*1000;
								timeOutforMail = timeout;
							}
							// Twice the agent's poll interval is added on top of the monitor
							// limit. Example: a non-RBM monitor with t=30 on an agent polling
							// every 60000 ms times out after 30000 + 120000 = 150000 ms, while the
							// mail reports only the 30000.
							timeout = timeout + (2*agentPollInt);
						}
						else
						{
							timeout=5*60*1000;
							timeOutforMail=5*60*1000; 
							timeout = timeout + (2*agentPollInt);
						}
						AMLog.debug(resid +" [ AgentUtil-checkForAgentMonitors ] timeOutforMail is ==>"+timeOutforMail+"  timeout ==>"+timeout+" for MONITOR ==>"+getDisplayNameofMO(""+resid));

						AMLog.debug("[AGENT UTIL ] [ RESID : "+resid+" AGENT= "+agentid+" status: "+status+"] [ time : "+(curTime-lupt)+" - "+timeout+" ="+((curTime-lupt)-timeout)+" ]");
						// Only rows already handed to the agent (IN_PROGESS) and older than the
						// timeout are acted on. INITIATED rows wait for the agent's next
						// configuration request.
						if(status!=null && status.equalsIgnoreCase("IN_PROGESS") && (curTime-lupt) > timeout)
						{
							// No timeout mail is sent for a monitor whose agent was found down in
							// this run; checkForAgent's down mail already lists that agent's
							// mapped monitors. The reschedule and cleanup below still happen.
							if(!downAgents.contains(""+agentid))
							{
								String message="[ Execution time for the Monitor - "+resid+" exceeded the Timeout . So Clearing the schedule data to agent , mail sent to admin and rescheduled ]";
								if(Constants.ADMIN_EMAIL_ADDRESS==null || Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1)
								{
									Constants.initAdminEmailID();
								}
								if(Constants.ADMIN_EMAIL_ADDRESS!=null && Constants.ADMIN_EMAIL_ADDRESS.length()>1)
								{
									AMLog.debug("Timeout  message : "+message);
									String agentNameQuery = "select DISPLAYNAME,AGENTIP from AM_RBMAGENTDATA where AGENTID="+agentid;
									ResultSet agentNameRs = AMConnectionPool.executeQueryStmt(agentNameQuery);
									try{
										while(agentNameRs.next()){
											String dispName = getDisplayNameofMO(""+resid);
											sendShutDownNotificationMail(getAgentFromMailID(""+agentid), getAgentToMailID(""+agentid),FormatUtil.getString("am.webclient.eum.timeout.mailheader"),FormatUtil.getString("am.webclient.eum.timeout.reason", new String [] {dispName,agentNameRs.getString("DISPLAYNAME")}),FormatUtil.getString("am.webclient.eum.timeouterror.mailcontent",new String[] {dispName, ReportUtilities.format(timeOutforMail)}), FormatUtil.getString("am.webclient.eum.timeouterror.mailsubject",new String [] {dispName}),agentNameRs.getString("DISPLAYNAME"),agentNameRs.getString("AGENTIP"));
										}
									}catch(Exception e){
										e.printStackTrace();
									}finally{
										AMConnectionPool.closeStatement(agentNameRs);
									}
								}
								else
								{
									AMLog.debug("[ Admin Email id not Configured ] [ Mail Notification Not done]");
								}
							}
							AMLog.debug("AgentUtil.EUMAgentThread.checkForAgentMonitors() pollInterval to  reschedule ==>"+pollInterval);
							// Script monitors are rescheduled with their pollinterval through the
							// script collector, and RBM monitors through their RBMMonitor. If the
							// instance is missing, this throws and the row is kept.
							if(!type.equalsIgnoreCase("RBM"))
							{
								AM_KeyValueDataCollector amkvdc= (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resid));
								amkvdc.reSchedule(pollInterval);
							}
							else
							{
								RBMMonitor rbm=(RBMMonitor)RBMMonitor.rIdVsScheduler.get(""+resid);
								rbm.scheduleTask();
							}
							AMLog.debug("delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and STATUS='IN_PROGESS'");
							// Deleting the row frees the resource, so scheduleAgentMonitor can
							// queue a new run.
							AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resid+" and STATUS='IN_PROGESS'");
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
	
	/**
	 * returns the Admin email address for the Agent 
	 */
	public static String getAgentToMailID(String agentId)
	{
		// Recipients are the admin address, used when it is longer than one character, plus the
		// agent's EMAILID, joined by a comma. Example: ADMIN and AGENT give ADMIN,AGENT. An
		// unknown agent gives the admin address alone.
		String mailids="";
		ResultSet rs=null;
		if(Constants.ADMIN_EMAIL_ADDRESS==null || Constants.ADMIN_EMAIL_ADDRESS.length() < 1)
		{
			Constants.initAdminEmailID();
		}
		if(Constants.ADMIN_EMAIL_ADDRESS!=null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1)
		{
			mailids=Constants.ADMIN_EMAIL_ADDRESS;
		}
		try
		{
			rs=AMConnectionPool.executeQueryStmt("select EMAILID from AM_RBMAGENTDATA where AGENTID="+numericId(agentId));
			if(rs.next())
			{
				if(mailids.equals(""))
				{
					mailids=mailids+rs.getString(1);
				}
				else
				{
					mailids=mailids+","+rs.getString(1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("Agent Notify Mail IDs : "+mailids);
		return mailids;
	}

	/**
	 * returns AppManager server mail ID as the from address 
	 */
	public static String getAgentFromMailID(String agentId)
	{
		// The sender is the admin address when it is longer than one character; otherwise it is a
		// fixed fallback sender.
		String mailids="";
		if(Constants.ADMIN_EMAIL_ADDRESS==null || Constants.ADMIN_EMAIL_ADDRESS.length() < 1)
		{
			Constants.initAdminEmailID();
		}
		if(Constants.ADMIN_EMAIL_ADDRESS!=null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1)
		{
			mailids=Constants.ADMIN_EMAIL_ADDRESS;
		}
		else
		{
			mailids="noreply@domain.com";
		}
		return mailids;
	}

	/**
	 * send mail notification about an agent going down 
	 */
	public static boolean sendMailNotification(String agentID)
	{
		// An empty recipient list skips the mail and returns false, which leaves the agent at
		// status 1 in checkForAgent.
		AMLog.debug("[ Sending Mail Notification regarding Agent - "+agentID+" Down Status  ]");
		ResultSet rs=null;
		String toMailID=getAgentToMailID(agentID);
		if(!toMailID.equals(""))
		{
			try
			{
				StringBuffer con=new StringBuffer();
				rs=AMConnectionPool.executeQueryStmt("select AGENTID,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID="+numericId(agentID));
				String agtIP="";
				String agtDP="";
				try
				{
					if(rs.next())
					{
						agentID=""+rs.getInt(1);
						agtIP=rs.getString(2);
						agtDP = rs.getString(6);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(rs);
				}
				// Each monitor mapped to the agent becomes a numbered table row, starting at 1,
				// showing its display name.
				if(agentID!=null && !agentID.equals("0"))
				{
					rs=AMConnectionPool.executeQueryStmt("select b.DISPLAYNAME from AM_RESOURCE_AGENT_MAPPING a,AM_ManagedObject b where a.RESOURCEID=b.RESOURCEID and a.AGENTID="+agentID+" ");
					int ii=1;
					String dName="";
					while(rs.next())
					{
						dName=rs.getString(1);
						con.append("<tr><td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\">&nbsp;&nbsp;"+ii+"</td><td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\">&nbsp;"+dName+"</td></tr>");
						ii++;
					}
				}
				// With no mapped monitors, a single row of dashes keeps the mail table from being
				// empty.
				if(con.length()<=0)
				{
					con.append("<tr><td>-</td><td>-</td><td>-</td></tr>");
				}
				String message=FormatUtil.getString("am.webclient.eum.agentdown.monlist", new String[] {agtDP, con.toString()});
				AgentUtil.sendShutDownNotificationMail(getAgentFromMailID(agentID), toMailID, FormatUtil.getString("eum.notification.header"),FormatUtil.getString("eum.agent.shutdown.reason", new String [] {agtDP}),message,FormatUtil.getString("eum.shutdown.notify"),agtDP,agtIP);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
			finally
			{
				try 
				{
					AMConnectionPool.closeStatement(rs);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			// Returns true only when the lookups and the send finished without an exception.
			return true;
		}
		else
		{
			AMLog.debug("[ Admin Mail ID not found. So Skip sending mail to Admin. ]");
		}
		return false;
	}
	
	/**		
	 * inserts row to persist the reason to AppManager database when an agent goes	
	 * down (or) an agent explicitly asks AppManager to mark it as down 
	 */ 
	private static void updateAgentDownData(String agentid,String reason)
	{
		// At most one open downtime entry (UPTIME 0) is kept per agent. Any existing open row
		// stops a new insert, so repeated down reports keep the first down time.
		ResultSet rs=null; 
		boolean updateDB=true;
		try
		{
			agentid=numericId(agentid);
			String query="select RELATIONSHIPID from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentid+" and UPTIME=0";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				updateDB=false;
			}
			if(updateDB)
			{
			 	// A reason row and a downtime row are inserted, each with its own incremented id.
			 	// The downtime row links to the reason and stays open until
			 	// checkAndUpdateAgentDowntime stamps its UPTIME.
			 	int reasonID=DBQueryUtil.getIncrementedID("REASONID","AM_DOWNTIMEREASON");
				int relID=DBQueryUtil.getIncrementedID("RELATIONSHIPID","AM_EUMAGENT_DOWNTIMEDATA");
				AMConnectionPool.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values ("+reasonID+",'"+reason+"','"+ reason +"')");
				AMConnectionPool.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES("+relID+","+agentid+","+System.currentTimeMillis()+",0,"+reasonID+")");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{	
			AMConnectionPool.closeStatement(rs);
		}   
	}     
               
	/**	       
	 * returns the mail template contents as string if it exists, else an error text
	 */    
	private static String getShutDownMailTpl()	
	{       
		// The template is read once from conf/AgentMailTemplate.html under webnms.rootdir and
		// cached in htmlMailTpl. When the file is missing or unreadable, the fallback text is
		// cached instead, and because that text is not empty the file is not read again.
		if((htmlMailTpl == null) || (htmlMailTpl.equals(""))){	
			StringBuilder sb = new StringBuilder(System.getProperty("webnms.rootdir"));	
			sb.append(File.separator).append("conf").append(File.separator).append("AgentMailTemplate.html");
			if((new File(sb.toString())).exists())	
			{	
				try	
				{       
					htmlMailTpl = FormatUtil.getContentsAsString(sb.toString());
		 		}       
		   		catch(Exception e)
		   		{       
		   	  		e.printStackTrace();		
		   	  		htmlMailTpl = "error in sending mail";
		   		}       
			}	
			else	
			{       
		   		htmlMailTpl = "error in sending mail";
			}	
		}		
		return htmlMailTpl;
	}		     

	
	/** 	
	 * To send the mail notification to the mentioned users, with the given	
	 * contents in the body of the mail, about the agent being down	
	 *	
	 * @param fromMailId user from whom the mail is sent
	 * @param toMailIds recipients separated by , 
	 * @param topHeader a default header is used when empty
	 * @param reasonMsg "-" is used when empty
	 * @param myTableVal table contents of the mail body
	 * @param mailSubject subject of the mail
	 * @throws Exception			
	 */    
	public static void sendShutDownNotificationMail(String fromMailId,String toMailIds,String topHeader,String reasonMsg,
				String myTableVal, String mailSubject, String agentDispName, String agentIp ) throws Exception 
	{       
		// A blank header or reason gets a default, and a null table or subject becomes empty. Then
		// every ~token~ in the template is replaced with its value from
		// getNotificationTemplateMap.
		String toSend = getShutDownMailTpl();	
		if((topHeader == null) || (topHeader.trim().equals(""))){
			topHeader = FormatUtil.getString("eum.notification.defheadertext");
	 	}       
		if((reasonMsg == null) || (reasonMsg.trim().equals(""))){
			reasonMsg = "-";
		}
		if(myTableVal == null){	
			myTableVal = "";
		}
		if(mailSubject == null){
			mailSubject = "";
		}       
                
		LinkedHashMap<String, String> templateMap = getNotificationTemplateMap(topHeader, reasonMsg, myTableVal,agentDispName,agentIp);

		// Replacement follows the map's insertion order.
		Iterator<String> itr = templateMap.keySet().iterator();			
		while(itr.hasNext()){					
			String key = itr.next();			
			String value = templateMap.get(key);		
			toSend = FormatUtil.findReplace(toSend,key,value);		
		}	
		// The mail goes out through SmtpMailer with the filled template as its body. Any exception
		// propagates to the caller.
		SmtpMailer mailer =  new SmtpMailer(fromMailId,toMailIds,"",mailSubject );      // NO I18N
		mailer.sendMessage(null, "Success", true, toSend, 2,null,null);	// NO I18N
	}	

	/**	
	 * returns a map containing all the necessary key value pairs of template and there replacements as and when necessary!	
	 *	
	 * @param topHeader
	 * @param reasonMsg
	 * @param myTableVal 
	 */	
	public static LinkedHashMap<String, String> getNotificationTemplateMap(String topHeader, String reasonMsg, String myTableVal,String agentDispName,String agentIp){
		LinkedHashMap<String,String> templateMap = new LinkedHashMap<String,String>();	
		// The time token is the current time in this pattern: abbreviated month, day, year,
		// 12-hour time with seconds, AM/PM marker and time zone.
		DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a z");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String currentTime = formatter.format(calendar.getTime());
		if(agentDispName==null){
                        agentDispName = "localhost";
                        agentIp = "127.0.0.1";

                        try{
                                agentDispName = InetAddress.getLocalHost().getHostName();
                                agentIp = InetAddress.getLocalHost().getHostAddress();
                        }
                        catch(Exception e){
                                e.printStackTrace();

                        }
		}
		// Each key is a token exactly as written in the template, including ~product name~ with
		// its space. Labels are looked up through FormatUtil.getString; the other values are the
		// ones passed in.
		templateMap.put("~topheading~", topHeader);				// NO I18N
		templateMap.put("~AgentName~",FormatUtil.getString("eum.notification.agentname"));                      // NO I18N 
		templateMap.put("~source~",agentDispName);                        // NO I18N
		templateMap.put("~AgentIp~",FormatUtil.getString("eum.notification.agentip"));                          // NO I18N
		templateMap.put("~AgentIpVal~",agentIp);                    // NO I18N
		templateMap.put("~Reason~",FormatUtil.getString("eum.notification.reason"));                             // NO I18N
		templateMap.put("~attribute~", reasonMsg); 					// NO I18N
		templateMap.put("~Time~",FormatUtil.getString("eum.notification.time"));                                 // NO I18N
		templateMap.put("~date~",currentTime);                        // NO I18N
		templateMap.put("~mytable~", myTableVal);
		templateMap.put("~addinfo~", FormatUtil.getString("eum.notification.additionalinfo"));                  // NO I18N
		String prodName = FormatUtil.getString("product.name");
		String defMsg = FormatUtil.getString("eum.notification.defaultmessage", new String[] {prodName});
		templateMap.put("~userinfo~", defMsg);
		templateMap.put("~reportby~", FormatUtil.getString("eum.notification.reportby"));                       // NO I18N
		templateMap.put("~product name~", prodName);
		return templateMap;
	}


	
	/**
	 * returns display name of the target resource	
	 *	
	 * @param resId
	 */	
	public static String getDisplayNameofMO(String resId){
		ResultSet rs=null;
		String displayName = null; 
		String query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+resId;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			// With several rows the last name wins. With no rows, or after an SQLException, null
			// is returned. resId goes into the query unchanged.
			while(rs.next())
			{
				displayName = rs.getString("DISPLAYNAME");
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return displayName;
	}
	
	/**
	 * Monitors are removed first. Only when deleteMonitorsAssociated succeeds are the agent's rows
	 * in the four agent tables batch-deleted, with each statement also handed to
	 * addUpdateQueryToFile. A non-numeric id or any failure returns false.
	 */
	public static boolean deleteAgent(String agentId)
	{
		Statement todelete=null;
		boolean toreturn=true;
		try
		{
			agentId=numericId(agentId);
			boolean deleteMonitors = deleteMonitorsAssociated(agentId);
			if(deleteMonitors){
				todelete=AMConnectionPool.getConnection().createStatement();
				todelete.addBatch("delete from AM_RBMAGENTDATA where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTDATA where AGENTID="+agentId);
				todelete.addBatch("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTSCHEDULE where AGENTID="+agentId);
				todelete.addBatch("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID="+agentId);
				todelete.addBatch("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID="+agentId);
				todelete.executeBatch();
				todelete.clearBatch();
			}else{
				toreturn=false;
			}
		} catch(Exception e)
		{
			e.printStackTrace();
			toreturn=false;
		}finally{
			try{
				todelete.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return toreturn;
	}
	
	/**			
	 * Getting the monitors which are monitored by the agent. The monitors are
	 * deleted grouped by their type. After deleting, if any parent monitor has
	 * resources through other agent, then we are retaining the parent monitor,
	 * else we are deleting that also. 
	 * 
	 * @param agentId
	 * @return boolean
	 */
	public static boolean deleteMonitorsAssociated(String agentId) {
		boolean flag = false;
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		ArrayList monitorList=new ArrayList();
		HashMap resTypeVsres=new HashMap();
		String type=null;
		ArrayList parentList=new ArrayList();
		ArrayList childList=new ArrayList();
		HashMap parentVsType=new HashMap(); 
		try{
			// Each row pairs a monitor mapped to the agent with its EUM parent and the child's
			// TYPE.
			String query="select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID="+numericId(agentId);
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				type=rs.getString("TYPE");
				// Children are grouped by type, so each type is deleted in one
				// DataCollectionDBUtil.deleteMonitor call. For example, two children of type A and
				// one of type B give two lists.
				if (resTypeVsres.containsKey(type)){
					monitorList=(ArrayList)resTypeVsres.get(type);
					monitorList.add(rs.getString("CHILDID"));				
				}else{
					monitorList=new ArrayList();
					monitorList.add(rs.getString("CHILDID"));
					resTypeVsres.put(type, monitorList);
				}
				parentList.add(rs.getString("PARENTID"));
				childList.add(rs.getString("CHILDID"));
				// A parent keeps the type of the last child row seen for it, and that type is used
				// when the parent is deleted.
				parentVsType.put(rs.getString("PARENTID"),type);
			}
			if(!resTypeVsres.isEmpty()){
				Set dataset=resTypeVsres.keySet();
				Iterator it = dataset.iterator();
				ArrayList parentWithOtherChild= new ArrayList();
				// Parents that also have children outside this agent's list are found before any
				// deletion, and those parents are kept.
				query="select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+Constants.getCondition("PARENTID",new Vector(parentList))+" and "+Constants.getNotCondition("CHILDID",new Vector(childList));
				ResultSet rs1 =null;
				try{
					rs1=AMConnectionPool.executeQueryStmt(query);
					while(rs1.next()){
						parentWithOtherChild.add(rs1.getString("PARENTID"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(rs1);
				}
				while(it.hasNext()){
					type=(String)it.next();
					monitorList=(ArrayList)resTypeVsres.get(type);
					Properties p = new Properties();
					String[] resourceids = new String[monitorList.size()];
					monitorList.toArray(resourceids);
					DataCollectionDBUtil.deleteMonitor(resourceids, p, type);
				}
				// Parents whose children all belonged to this agent are deleted one at a time.
				Iterator parents = parentList.iterator();
				while(parents.hasNext()){
					String parentid = (String)parents.next();
					if(!parentWithOtherChild.contains(parentid)){
					          Properties p = new Properties();
						  String[] id = new String[1];
						  id[0] = parentid;
						  type=(String)parentVsType.get(parentid);
						  DataCollectionDBUtil.deleteMonitor(id, p, type);
					}
				}
			}
			// Returns true also when the agent has no mapped monitors.
			flag = true;
		}catch(Exception e){
			e.printStackTrace();
			flag = false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return flag;
	}
}
