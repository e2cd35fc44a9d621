/*
 * Registers and removes host-resource monitors for the AMDCInf data-collection framework, keeping
 * database tables, the topology node and the collector's HostDetails record in step.
 * ScheduleDataCollection turns the submitted properties into collector settings and waits for the
 * collector's HostDetails record. It then syncs the event-log, host-info and OS-type-dependent
 * rows, marks the record configured and hands it to AMDataCollectionHandler for scheduling.
 * CheckAuthentication probes the host before monitoring, through an SNMP agent check, the OS's
 * protocol class, or a CLI session that runs uname -s, and reports the outcome in a Properties
 * result. deleteDataCollection gathers the host, child and process resource ids, clears related
 * rows and the collector and topology entries, and ends with DataCollectionControllerUtil.deleteMO
 * on that id list.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.appln.services.server.PingTest;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Each method reads its inputs from a Properties bag keyed by fixed property names; only the tapi
 * field is held between calls.
 */
public class ScheduleHostDataCollection implements AMDCInf
{
	/**
	 * Topology API looked up once per instance; ScheduleDataCollection uses it to set the node's
	 * type, while deleteDataCollection looks up its own local copy.
	 */
	TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	/**
	 * Returns true once the host is configured and scheduled; any exception from the id parsing
	 * onward is logged and turns into false.
	 */
	public boolean ScheduleDataCollection(Properties p)
	{
		boolean result=false;
		// Default kept when pollinterval is missing or not an integer, since the parse failure is
		// swallowed.
		int poll=300;
		try
		{
			poll = Integer.parseInt(p.getProperty("pollinterval"));
		}
		catch(Exception e){}

		String username = null;
		String password = null;
		username=p.getProperty("username");
		password=p.getProperty("password");
		String os = p.getProperty("os");
		String name=p.getProperty("name");
		String id = p.getProperty("id");
		String mode=p.getProperty("MODE");
		String snmp = p.getProperty("SNMPPORT");
		String prompt = p.getProperty("prompt");
		String snmpcommunity = p.getProperty("SNMPCOMMUNITY");
		// A missing SNMPPORT resets both port and community to 161 and public, overriding any
		// SNMPCOMMUNITY that was given.
		if (snmp==null)
		{
			snmp="161";
			snmpcommunity="public";
		}
		// A non-empty privateKey replaces the community with the marker keyBasedAuth, which is
		// what gets stored in AM_HOSTINFO below.
		if( p.getProperty("privateKey") !=null && !(p.getProperty("privateKey").equals(""))){
			snmpcommunity = "keyBasedAuth";
		}

		String telnet=p.getProperty("TELNETPORT");
		if (telnet==null)
			telnet="23";

		String displayname=p.getProperty("DISPLAYNAME");
		if (displayname==null)
			displayname=name;
		// userProps becomes the HostDetails properties at the end; pollInterval stores the parsed
		// or default value as text.
		Properties userProps=new Properties();
		userProps.setProperty("resourceName",name);
		userProps.setProperty("userName",username);
		userProps.setProperty("password",password);
		userProps.setProperty("resourceType",os);
		if (prompt!=null)
			userProps.setProperty("prompt",prompt);
		userProps.setProperty("pollInterval",String.valueOf(poll));
		AMLog.debug("HostResource : Operating System"+os);
		// Chooses the comma-separated category list stored in userProps, matching OS names exactly
		// and case-sensitively; for example WindowsNT with MODE WMI gets only Disk and Memory
		// Utilization, while any OS not listed gets the single category Node.
		String category=null;
		if (os.equals("Linux"))
		{
			category="System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		}
		else if (os.equals("Novell"))
		{
			category="System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		}
		else if (os.equals("FreeBSD"))
		{
			category="Disk Utilization,CPU Utilization,System Load,Memory Utilization";
		}
		else if (os.equals("Mac OS"))
		{
			category="Disk Utilization,CPU Utilization,System Load,Memory Utilization";
		}
		else if ((os.equals("SUN"))||(os.equals("AIX"))||(os.equals("HP-UX"))||(os.equals("HP-TRU64")))
		{
			category="System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		}
		else if ((os.equals("Windows 2000"))||(os.equals("Windows 2003"))||(os.equals("Windows XP"))||(os.equals("Windows Vista"))||(os.equals("Windows 2008"))||(os.equals("Windows 7")))
		{
			category="Disk Utilization,CPU Utilization,Memory Utilization";
		}
		else if (os.equals("WindowsNT"))
		{
			if((mode != null) && (mode.equals("WMI")))
				category="Disk Utilization,Memory Utilization";
			else
				category="Disk Utilization,CPU Utilization,Memory Utilization";
		}
		else
		{
			category="Node";
		}
		userProps.setProperty("category",category);
		// The round trip through Integer.parseInt trims and normalises each value, e.g. " 10005 "
		// becomes "10005"; a non-numeric value throws and the outer catch returns false, so only
		// plain integers are concatenated into the SQL below.
		try{
			id = String.valueOf(Integer.parseInt(id.trim()));
			snmp = String.valueOf(Integer.parseInt(snmp.trim()));
			telnet = String.valueOf(Integer.parseInt(telnet.trim()));
			ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
			HostDetails Host1=null;
			// Polls every 200 ms until the collector returns a HostDetails record for this name,
			// ignoring lookup exceptions; the loop has no limit, so the call blocks until the
			// record exists.
			while (Host1==null)
			{
				try
				{
					Host1=(HostDetails)api.getCollectData(name,"HOST");
				}
				catch(Exception e){}
				Thread.sleep(200);
			}
			// Type stored before this call; compared with os below to decide whether the
			// type-dependent rows must be rewritten.
			String oldOSType = Host1.getResourceType();
			AMConnectionPool cpool=AMConnectionPool.getInstance();
			String eventlog_status= p.getProperty("eventlog_status");
			// Syncs AM_HOSTEVENTLOGSTATUS (STATUS 1 or 0 per host) with the eventlog_status
			// property; failures in this block are printed and do not stop scheduling.
			try{
				if(mode.equalsIgnoreCase("WMI"))
				{
					ResultSet rs =AMConnectionPool.executeQueryStmt("select AM_HOSTEVENTLOGSTATUS.STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+id);
					if(rs.next())
					{
						int status=-1;
						status =rs.getInt("STATUS");
						// Stored 0 and the property not false: event-log monitoring is switched
						// on.
						if(status==0 && !eventlog_status.equalsIgnoreCase("false"))
						{
							AMConnectionPool.executeUpdateStmt("update AM_HOSTEVENTLOGSTATUS set STATUS=1 where RESOURCEID="+id);
						}
						else if(status== 1 && eventlog_status.equalsIgnoreCase("null") && !eventlog_status.equalsIgnoreCase("true"))
						{
							ResultSet attributers =AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+quoteValue(os)+"' and ATTRIBUTE='EventLogRuleMatched'");
							while(attributers.next())
							{					
							int attributeid=attributers.getInt("ATTRIBUTEID");
							AMConnectionPool.executeUpdateStmt("update AM_HOSTEVENTLOGSTATUS set STATUS=0 where RESOURCEID="+id);
							//Clear the event log rule alerts and collected event log data of this host
							FaultUtil.deleteAlertsForEntity(id+"_"+attributeid);
							AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+id);
							HostResourceMonitor hm=new HostResourceMonitor();
							AMRCAnalyser anlyz=new AMRCAnalyser();
							anlyz.applyRCA(Integer.parseInt(id),hm.getAttributeId("Health",os),System.currentTimeMillis());
							}
							attributers.close();
						}
					}
					//No event log status stored yet for this host
					else
					{
						// First time for this host: a row is inserted only when the property is
						// explicitly true or false; any other value leaves no row.
						if(eventlog_status!=null && eventlog_status.equalsIgnoreCase("true"))
						{
							String query1="insert into AM_HOSTEVENTLOGSTATUS values("+id+","+1+")";
							AMConnectionPool.executeUpdateStmt(query1);
						}
						else if(eventlog_status!=null && eventlog_status.equalsIgnoreCase("false"))
						{
							String query1="insert into AM_HOSTEVENTLOGSTATUS values("+id+","+0+")";
							AMConnectionPool.executeUpdateStmt(query1);
						}
					}
					rs.close();
				}	
				// Outside WMI mode the host keeps no event-log state, so its status row and its
				// category 731 alerts and events are removed.
				if(!mode.equalsIgnoreCase("WMI"))
				{
					AMConnectionPool.executeUpdateStmt("delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+id);
					AMConnectionPool.executeUpdateStmt("delete from Alert where CATEGORY='731' and SOURCE='"+id+"'");
					AMConnectionPool.executeUpdateStmt("delete from Event where CATEGORY='731' and SOURCE='"+id+"'");
				}
				
			}			
			catch(Exception e)
			{
				System.out.println("in the exception loop");
				e.printStackTrace();
			}
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

			// OS type changed: existing alerts and inter-dependent attributes go first, the
			// managed object gets the new TYPE, and RCA mapper rows pointing at the old OS's
			// availability and health ids are repointed to the new OS's ids on both child and
			// parent side. Example: Linux to AIX moves 700 to 1350 and 701 to 1351.
			if (!os.equals(oldOSType))
			{
				FaultUtil.deleteAlertsForResource(id);
				adder.deleteInterDependantAttributes(Integer.parseInt(id));
				String updatequery1 ="update AM_ManagedObject  set TYPE='"+quoteValue(os)+"' , DISPLAYNAME='"+quoteValue(displayname)+"' , DCSTARTED=2 where RESOURCEID="+id+"";
				AMConnectionPool.executeUpdateStmt(updatequery1);
				String updatequery2 ="update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID="+getAvailabilityIDForOS(os)+" where CHILDRESOURCEID="+id+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+getAvailabilityIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery2);
				String updatequery3 ="update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID="+getHealthIDForOS(os)+" where CHILDRESOURCEID="+id+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+getHealthIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery3);
				String updatequery4 ="update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID="+getAvailabilityIDForOS(os)+" where PARENTRESOURCEID="+id+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+getAvailabilityIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery4);
				String updatequery5 ="update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID="+getHealthIDForOS(os)+" where PARENTRESOURCEID="+id+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+getHealthIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery5);
				
				// The five statements are also passed to EnterpriseUtil.addUpdateQueryToFile as
				// one string separated by semicolon and newline.
				EnterpriseUtil.addUpdateQueryToFile(updatequery1+";\n"+updatequery2+";\n"+ updatequery3+";\n"+updatequery4+";\n"+updatequery5);
				
				// Dependencies are re-added only after the TYPE and mapper rows carry the new OS.
				adder.addInterDependentAttributes(Integer.parseInt(id));
				//Associating the default process configuration template as the resource type has changed
				AMProcessTemplateManager.associateNewServerToTemplate(os, Integer.parseInt(id),mode);
			}
			
			else
			{
				// Same OS: only the display name and DCSTARTED are refreshed.
				String updatequery="update AM_ManagedObject  set DISPLAYNAME='"+quoteValue(displayname)+"' , DCSTARTED=2 where RESOURCEID="+id+"";
				AMConnectionPool.executeUpdateStmt(updatequery);
				EnterpriseUtil.addUpdateQueryToFile(updatequery);
			}

			// Keeps the topology node's type equal to the monitored OS.
			Node obj = (Node) tapi.getByName(name);
			obj.setType(os);
			tapi.updateObject(obj);

			// Upserts the connection settings in AM_HOSTINFO; the insert relies on the column
			// order resource id, mode, telnet port, SNMP port, community.
			String hostinfoupdate="select * from AM_HOSTINFO where RESOURCEID="+id;
			ResultSet rs=AMConnectionPool.executeQueryStmt(hostinfoupdate);
			if(rs.next())
			{
				String updQ ="update AM_HOSTINFO set MODE='"+quoteValue(mode)+"' , SNMPPORT="+snmp+" , TELNETPORT="+telnet+" , SNMPCOMMUNITY='"+quoteValue(snmpcommunity)+"' where RESOURCEID="+id+"";
				AMConnectionPool.executeUpdateStmt(updQ);
				EnterpriseUtil.addUpdateQueryToFile(updQ);
			}
			else
			{
				AMConnectionPool.executeUpdateStmt("insert into AM_HOSTINFO values("+id+",'"+quoteValue(mode)+"',"+telnet+","+snmp+",'"+quoteValue(snmpcommunity)+"')");
				// On a new AM_HOSTINFO row the process template is associated here only when the
				// OS did not change, because the changed-OS branch above has already done it.
				if(os.equals(oldOSType))
				AMProcessTemplateManager.associateNewServerToTemplate(os,  Integer.parseInt(id),mode);
				}
			try{
				rs.close();
			}catch(Exception exc){}
			// The record is activated, given the new userProps, marked configured and saved
			// through updateCollectData before it is handed to the scheduler.
			Host1.setActive(true);
			Host1.setProperties(userProps);
			Host1.setConfigured(true);
			api.updateCollectData(Host1);
			AMDataCollectionHandler ac = AMDataCollectionHandler.getInstance();
			ac.scheduleDataCollection(Host1,true);
		}
		catch(Exception e)
		{
			AMLog.fatal("HostResource : Datacollection scheduling failed for "+name+"("+os+")",e);
			e.printStackTrace();
			return false;
		}
		AMLog.debug("HostResource : Datacollection scheduling completed for "+name);
		return true;
	}
	/**
	 * Doubles each single quote so the value fits inside a SQL string literal, e.g. it's becomes
	 * it''s; null is returned as is, and concatenating it writes the text null.
	 */
	private static String quoteValue(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Maps an OS name to its availability attribute id, falling back to 750 for unknown names.
	 * Only one of the name tests can match, so the mix of plain if and else-if chains does not
	 * change the result; e.g. Windows Vista gives 1950 and snmp-node gives 1600.
	 */
	private String getAvailabilityIDForOS(String osArg){
		String attributeID="750";
		if(osArg.equals("AIX"))
			attributeID="1350";
		if(osArg.equals("FreeBSD"))
			attributeID="1370";
		if(osArg.equals("Mac OS"))
			attributeID="1390";
		if(osArg.equals("Linux"))
			attributeID="700";
		if(osArg.equals("Novell"))
			attributeID="9200";
		if(osArg.equals("Windows 2003"))
			attributeID="1300";
		if(osArg.equals("Windows XP"))
			attributeID="1650";
		if(osArg.equals("Windows Vista"))
		    attributeID="1950";
		if(osArg.equals("Windows 2008"))
		    attributeID="1970";
		if(osArg.equals("Windows 7"))
		    attributeID="1930";
		if(osArg.equals("snmp-node"))
			attributeID="1600";
		else if(osArg.equals("WindowsNT"))
			attributeID="800";
		else if(osArg.equals("WindowsNT_Server"))
			attributeID="1000";
		else if(osArg.equals("SUN"))
			attributeID="1100";
		else if(osArg.equals("Windows 2000"))
			attributeID="1200";
		else if(osArg.equals("HP-UX"))
			attributeID="1450";
		else if(osArg.equals("HP-TRU64"))
			attributeID="1470";
		else if(osArg.equals("Node"))
			attributeID="750";
		return attributeID;
	}
	/**
	 * Health counterpart of getAvailabilityIDForOS: each listed OS maps to its availability id
	 * plus one, e.g. Linux 701, HP-UX 1451, Node 751; unlisted names fall back to 750.
	 */
	private String getHealthIDForOS(String osArg){
		String attributeID="750";
		if(osArg.equals("AIX"))
			attributeID="1351";
		if(osArg.equals("FreeBSD"))
			attributeID="1371";
		if(osArg.equals("Mac OS"))
			attributeID="1391";
		if(osArg.equals("Linux"))
			attributeID="701";
		if(osArg.equals("Novell"))
			attributeID="9201";
		if(osArg.equals("Windows 2003"))
			attributeID="1301";
		if(osArg.equals("Windows XP"))
			attributeID="1651";
		if(osArg.equals("Windows Vista"))
		    attributeID="1951";
		if(osArg.equals("Windows 2008"))
		    attributeID="1971";
		if(osArg.equals("Windows 7"))
		    attributeID="1931";
		if(osArg.equals("snmp-node"))
			attributeID="1601";
		else if(osArg.equals("WindowsNT"))
			attributeID="801";
		else if(osArg.equals("WindowsNT_Server"))
			attributeID="1001";
		else if(osArg.equals("SUN"))
			attributeID="1101";
		else if(osArg.equals("Windows 2000"))
			attributeID="1201";
		else if(osArg.equals("HP-UX"))
			attributeID="1451";
		else if(osArg.equals("HP-TRU64"))
			attributeID="1471";
		else if(osArg.equals("Node"))
			attributeID="751";
		return attributeID;
	}
	/**
	 * Tests whether the host can be reached and logged into with the given credentials before
	 * monitoring is set up. Non-SNMP paths return a Properties with authentication set to passed
	 * or failed and an error message; the SNMP path returns HostSnmpDataCollector.checkAgent's
	 * result instead.
	 */
	public Properties CheckAuthentication(Properties p)
	{
		Properties toreturn=new Properties();
		String host=p.getProperty("HOST");
		String givenhost="";
		if(p.getProperty("givenhost")!=null){
			 givenhost=p.getProperty("givenhost");
		}
		String port=p.getProperty("PORT");
		String user = p.getProperty("username");
		String pass = p.getProperty("password");
		String sshPKAuthChecked = p.getProperty("sshPKAuthChecked");
		String instance = p.getProperty("instance");
		String os=p.getProperty("os");
		String mode=p.getProperty("MODE");

		String snmpport=p.getProperty("SNMPPORT");
		String telnetport = p.getProperty("TELNETPORT");

		String community =p.getProperty("SNMPCOMMUNITY");
		String prompt=p.getProperty("prompt");

		String dcErrors=null;
		// Command strings per category for this OS; each command becomes a key of cmdVsOutputVec
		// with an empty Vector that the protocol class fills.
		Properties catIdVsCmd = HostResourceUtil.getInstance().getCategoryIdVsCmdForOs(os);
		//catIdVsCmd --> (key - categoryID; Value - cmdString)
		Properties cmdVsCatId = new Properties();
		if( catIdVsCmd != null ) //To avoid getting exception if catIDVsCmd is null
		{
			Enumeration en = catIdVsCmd.keys();
			while(en.hasMoreElements())
			{
				String catId = (String)en.nextElement();
				cmdVsCatId.setProperty(catIdVsCmd.getProperty(catId),catId);
			}
		}
		//cmdVsOutputVec --> (key - Command String; Value - Vector that holds all the outputs of the command
		Hashtable cmdVsOutputVec = new Hashtable();
		if( catIdVsCmd != null ) //To avoid getting exception if catIDVsCmd is null
		{
			Enumeration en =catIdVsCmd.elements();
			while(en.hasMoreElements())
			{
				cmdVsOutputVec.put((String)en.nextElement(),new Vector());
			}
		}

		// Without a protocol class for the OS the check fails at once as unsupported.
		PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);
		if(pdcifc == null)
		{
			dcErrors = "Protocol Class For this Object "+os+" is null. Cannot proceed datacollection.";
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error","The Monitoring for the "+os+" is not supported.");
			AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+
					toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
			return toreturn;
		}
		String initCmd = HostResourceUtil.getInstance().getInitialCommand(os);                                                 
		Properties hostProps=new Properties();
		// Settings for the CLI or protocol session; login and password prompts are both a colon,
		// and the shell prompt defaults to $ when none is given.
		hostProps.setProperty("loginPrompt",":");
		hostProps.setProperty("password",pass);
		hostProps.setProperty("givenhost",givenhost);
		// The private key is only passed on when sshPKAuthChecked is present.
		if(sshPKAuthChecked!= null ){
			hostProps.setProperty("sshPKAuthChecked",sshPKAuthChecked);
			if(p.getProperty("privateKey") != null)
				hostProps.setProperty("privateKey",p.getProperty("privateKey"));
		}

		// Mac OS is renamed Darwin here, so resourceType and the uname -s match below use that
		// name; the later OS test lists Darwin, so Mac OS hosts still take the CLI path.
		if (os.equals("Mac OS"))
			os="Darwin";
		hostProps.setProperty("resourceType",os);
		hostProps.setProperty("dcXmlName","conf/application/HostResource.xml" );
		hostProps.setProperty("errorMsg","Data collection yet to start");
		hostProps.setProperty("configured","true");
		hostProps.setProperty("userName",user);
		hostProps.setProperty("componentName","HOST");
		hostProps.setProperty("configClass","com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
		hostProps.setProperty("applnDiscPort","-1");
		hostProps.setProperty("targetAddress",host);
		if (prompt != null)
		{
			hostProps.setProperty("prompt",prompt);
		}
		else
			hostProps.setProperty("prompt","$");

		hostProps.setProperty("storeData","true");
		hostProps.setProperty("category","Disk Utilization");
		hostProps.setProperty("passwordPrompt",":");
		hostProps.setProperty("dcDtdName","conf/application/HostResource.dtd");
		hostProps.setProperty("dcClass","com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");
		if(initCmd != null)
		{
			hostProps.setProperty("initialCommand",initCmd);
		}                      

		// For TELNET and SSH the TELNETPORT value is the session port; debug is switched on when
		// the am.log.config level in AM_GLOBALCONFIG is neither -1 nor 1, and a failed lookup just
		// leaves it off.
		if ((mode.equals("TELNET"))||(mode.equals("SSH")))
		{
			hostProps.setProperty("port",telnetport);
			hostProps.setProperty("MODE",mode);
			AMConnectionPool cpool=AMConnectionPool.getInstance();
			String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
			try{
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectLevel);
				if(rs.next())
				{
					int level = rs.getInt("VALUE");
					if(level != -1 && level!=1){
						hostProps.setProperty("debug","true");
					}
				}
				rs.close();
			}catch(Exception ex){}
		}
		// maxSessions is passed on only when the OS defines one.
		String maxSessions = HostResourceUtil.getInstance().getMaxSessions(os);
		if (maxSessions != null)
		{
			hostProps.setProperty("maxSessions",maxSessions);
		}


		String currentPlatform = System.getProperty("os.name");

		Hashtable outputs=null;
		String exceptionmessage=null;
		String errorFromOutput = null;
		// SNMP mode skips the login checks and returns the agent check directly; the LAMP category
		// forces the OS argument to Linux.
		if (mode.equals("SNMP"))
		{
			if (Constants.getCategorytype().equals("LAMP"))
				return HostSnmpDataCollector.checkAgent(host,community,Integer.parseInt(snmpport),"Linux");
			else
				return HostSnmpDataCollector.checkAgent(host,community,Integer.parseInt(snmpport),null);
		}

			// OS names containing none of the Unix family names (Windows types, Novell and others)
			// are checked through the protocol class; the rest through a CLI session.
			if (os.indexOf("Linux")==-1 && os.indexOf("SUN")==-1 && os.indexOf("AIX")==-1 && os.indexOf("HP-UX")==-1 && os.indexOf("HP-TRU64")==-1 && os.indexOf("FreeBSD")==-1 && os.indexOf("Mac OS")==-1 && os.indexOf("Darwin")==-1)
			{
				try
				{
					// Credentials are wrapped in double quotes for this path.
					hostProps.setProperty("userName","\""+user+"\"");
					hostProps.setProperty("password","\""+pass+"\"");
					outputs = pdcifc.doAndGetResult(hostProps,cmdVsOutputVec);
				}
				catch(Exception e){
					e.printStackTrace();
					exceptionmessage=e.getMessage();
				}
				// The error is the ErrorMsg entry when a result came back, else the exception
				// text, else the generic check-details message; so a call that throws ends in
				// failure below.
				errorFromOutput = (outputs != null) ? (String)outputs.get("ErrorMsg") : (exceptionmessage != null ? exceptionmessage : FormatUtil.getString("am.webclient.discovery.host.checkdetails.text"));
				if(errorFromOutput != null)
				{
					dcErrors = errorFromOutput;
					// Two raw messages are translated into the authentication-failure text, and
					// Access is denied also gets troubleshooting text; RPC server unavailable is
					// replaced by the RPC check message plus its own troubleshooting text. Any
					// other error is shown as received.
					if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
					{
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
						if(errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
						{
							dcErrors+=FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
						}
					}
					if(errorFromOutput.trim().equalsIgnoreCase("Error #  The RPC server is unavailable."))
					{
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.rpccheck.text");
						dcErrors+=FormatUtil.getString("am.webclient.troubleshooting.errormessage2.text");
					}
					toreturn.setProperty("authentication","failed");
					toreturn.setProperty("error",dcErrors);
					AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+
							toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
					return toreturn;
				}
				if(exceptionmessage != null)
				{
					dcErrors = exceptionmessage;
					if((errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")))
					{
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text ");
						if(errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))
						{
							dcErrors+=FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
						}
					}
					else
					{
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
					}
					if(dcErrors.equals("Monitoring Initiated Successfully."))
					{
						toreturn.setProperty("authentication","passed");
					}
					else
					{
						toreturn.setProperty("authentication","failed");
					}
					toreturn.setProperty("error",dcErrors);
				}
				// No error from the protocol class means the check passed.
				if(dcErrors == null)
				{
					toreturn.setProperty("authentication","passed");
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
					toreturn.setProperty("error",dcErrors);

				}
				AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+
						toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
				return toreturn;
			}
			else
			{
				CLISession session=null;
				try
				{
					// Opens a session with hostProps and runs uname -s as the only command; an
					// ErrorMsg in the output fails the check with the os-not-found text after
					// closing the session.
					session = CLITelnetHandler.getInstance().getSession(hostProps);
					Hashtable h = new Hashtable();
					h.put("uname -s",new Vector());
					Hashtable output = CLITelnetHandler.getInstance().getCommandOutput(session, h);
					String error = (String)output.get("ErrorMsg");
					if( error != null )
					{
						toreturn.setProperty("authentication","failed");
						toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.osnotfound.text",new String[]{error}));
						if ( session !=null)
						{
							try
							{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e){}

						}
						
						return toreturn;
					}
					Vector v = (Vector)output.get("uname -s");
					String actualos ="";
					boolean isSelected = false;
					// Accepts the host when any output line contains the expected OS name ignoring
					// case, with two extra matches: HP-TRU64 accepts OSF1 and FreeBSD accepts
					// OpenBSD. E.g. os Darwin and output line Darwin give isSelected true.
					// actualos keeps the last line examined.
					for( int i=0;i< v.size();i++ )
					{
						actualos = (String)v.get(i);
						try
						{
							if((os.indexOf("HP-TRU64")!=-1) && (actualos.toUpperCase().indexOf("OSF1")!=-1))
							{
								isSelected=true;
								break;
							}
							if((os.indexOf("FreeBSD")!=-1) && (actualos.toUpperCase().indexOf("OPENBSD")!=-1))
							{
								isSelected=true;
								break;
							}

							if ( actualos.toUpperCase().indexOf(os.toUpperCase()) !=-1 )
							{
								isSelected = true;
								break;
							}
						}catch(Exception e){e.printStackTrace();}
					}
					// Closes the session and its connections; errors on close are ignored.
					if ( session !=null)
					{
						try
						{
							session.close();
							session.getResourceManager().closeAllConnections();
						}catch(Exception e){}
					}
				// No matching line: an empty actualos means no output at all and gets the
				// authentication-and-prompt message, otherwise the message names the expected and
				// the reported OS.
				if ( !isSelected )
					{
					toreturn.setProperty("authentication","failed");
						if ( actualos.equals("") )
						{
							toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
						}
						else
						{
							toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.wrongos.text",new String[]{os,actualos}));
						}
						return toreturn;
					}
				}catch(Exception e){e.printStackTrace();
					// Login failures are mapped by message text: rejected credentials, a read
					// timeout, or an unsupported key format. In SSH mode rejected credentials show
					// the restart-sshd text, and unmatched messages get the authentication text
					// plus, for SSH, that hint.
					if ( e instanceof LoginException)
					{
						String message =e.getMessage();
						if ( session !=null)
						{
							try
							{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e1){}

						}
						if ( (message != null) && (message.indexOf("Login & password not accepted")) != -1 )
						{
							if ( mode.equals("SSH") )
								dcErrors = FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text"); 
							else
								dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");

						}else if ( (message !=null) && (message.indexOf("Login Parameter incorrectRead timed out")) != -1 )
						{
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");

						}else if ((message != null) && (message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format")) != -1)
						{
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");

						}else
						{
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
							if ( (mode != null) && ( mode.equals("SSH") ))
								dcErrors+="<br>"+FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text");
						}
					}
					else if ( e instanceof ConnectException)
					{
						// On connection failure a ping separates a down host from one whose Telnet
						// or SSH service is not listening on the configured port; a positive ping
						// status counts as up.
						int status = new PingTest().ping(host);
						if(status > 0){ //SYSTEM UP
							if(mode.equals("TELNET")){//TELNETD OR SSHD NOT RUNNING
								dcErrors = FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text",new String[]{String.valueOf(hostProps.getProperty("port"))});
							}else{
								dcErrors = FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text",new String[]{String.valueOf(hostProps.getProperty("port"))});
							}
						}else{ //SYSTEM DOWN
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
						}
						if ( session !=null)
						{
							try
							{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e2){}
						}
					}else
					{
						if ( session !=null)
						{
							try
							{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e3){}

						}
						// Other exceptions use their message, replaced by the requires-sshtools
						// text when it names either SSH library jar, or by the check-details text
						// when absent.
						dcErrors = e.getMessage();
						if(dcErrors !=null)
						{
							if ( (dcErrors.indexOf("jaxb-rt-1.0-ea.jar") !=-1) || (dcErrors.indexOf("sshtools-j2ssh") !=-1))
							{
								dcErrors = FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text");
							}
						}else
						{
							dcErrors = FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
						}
					}
					e.printStackTrace();
				}


				// dcErrors stays null only when the session matched the OS without exceptions.
				if ( dcErrors == null )
				{
					toreturn.setProperty("authentication","passed");
					toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
				}else
				{
					toreturn.setProperty("authentication","failed");
					toreturn.setProperty("error",dcErrors);
				}
				AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+
						toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
				return toreturn;
			}
	}
	
	
	/**
	 * Removes a host and its dependent resources. Returns false early when the topology API or the
	 * AM_ManagedObject row cannot be read or the child query fails; otherwise it ends in
	 * DataCollectionControllerUtil.deleteMO with the collected id list and returns its result.
	 */
	public boolean deleteDataCollection(int resourceid, Properties p)
	{
		// Ids handed to deleteMO: the host itself, its Disk, Disk IO Stats and NetInterface
		// children, and its process resources.
		Vector v = new Vector();
		try{
			TopoAPI tapi = null;
			AMConnectionPool cpool=AMConnectionPool.getInstance();
			String resourcename=p.getProperty("RESOURCENAME");
			String type=p.getProperty("RESOURCETYPE");
			try
			{
				tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}

			// Name and type from AM_ManagedObject replace the passed-in values; no row means
			// nothing to delete and false is returned.
			String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
			try{
				ResultSet rs=AMConnectionPool.executeQueryStmt(resourcedetails);
				if (rs.next())
				{
					resourcename =rs.getString("RESOURCENAME");
					type =rs.getString("TYPE");
				}
				else
					return false;
				 if(rs!=null)
				    rs.close();
			}
			catch(Exception e){e.printStackTrace();
				return false;}

			HostResourceMonitor hmonitor = new HostResourceMonitor();
			// Drops the host name from HostResourceMonitor's alreadyconfigured collection.
			hmonitor.alreadyconfigured.remove(resourcename);
			
			// Children are the host's own Disk, Disk IO Stats and NetInterface resources, as
			// AM_PARENTCHILDMAPPER maps them.
			String childresourceids="select RESOURCEID,TYPE from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and TYPE in ('Disk','Disk IO Stats','NetInterface')";
			String net_resid=null;
			v.add(String.valueOf(resourceid));
			String query=null;
			try{
				PreparedStatement ps=AMConnectionPool.getPreparedStatement(childresourceids);
				ps.setInt(1, resourceid);
				ResultSet rs=ps.executeQuery();
				while (rs.next())
				{
					v.add(String.valueOf(rs.getInt("RESOURCEID")));
					String restype=rs.getString("TYPE");
					if(restype.equals("NetInterface"))
					{
						// NetInterface ids are also joined with commas, e.g. 11 and 12 give 11,12,
						// so their AM_NETWORKINTERFACE rows go in one delete with in (11,12).
						if(net_resid==null)
							net_resid=rs.getString("RESOURCEID");
						else
							net_resid=net_resid+","+rs.getString("RESOURCEID");
					}
				}
				if(net_resid!=null)
				{
					query="delete from AM_NETWORKINTERFACE where RESID in ("+net_resid+")";
					AMConnectionPool.executeUpdateStmt(query);
				}
			}
			catch(Exception e){e.printStackTrace();
				return false;}

			try{
				// Process resources under this host are added too; a failure here is printed and
				// deletion continues.
				ResultSet rs=AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_HOST_PROCESS_INFO where PARENTID="+resourceid+"");
				while (rs.next())
				{
					v.add(String.valueOf(rs.getInt(1)));
				}
				if(rs != null)
			    	rs.close();
			}
			catch(Exception e){e.printStackTrace();}
			
			try
			{
				// When the collector cannot drop the host, the topology and event-log cleanup are
				// skipped and the method goes straight to deleteMO.
				if(resourcename != null)
				{
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"HOST");
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
			}

			Vector ipaddress = null;
			try{
				// The topology node is removed by name; a failed lookup also short-circuits to
				// deleteMO, while a failed delete is only printed.
				Node n = (Node)tapi.getByName(resourcename);
				ipaddress = n.getIpaddrs();
				try{
					tapi.deleteObject(n,false,false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
			}
			try
			{
				// The host's event-log status and collected event-log rows are removed last;
				// errors are printed and ignored.
				AMConnectionPool.executeUpdateStmt("delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+resourceid);
				AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+resourceid);
			}
			catch(Exception e){e.printStackTrace();}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
	}

}
