/*
 * Sets up, tests and tears down monitoring of a host resource. ScheduleDataCollection turns the
 * incoming properties into collection settings and a metric category list, then waits for the HOST
 * record from the data collection API. It writes the event-log status, any change of OS type, the
 * display name and the protocol settings into database tables. Last, it marks the record active
 * and schedules collection. CheckAuthentication attempts a trial login and returns a Properties
 * with "authentication" set to passed or failed and an "error" message. deleteDataCollection
 * gathers the host and its child resource ids, deletes their rows, stops collection and hands the
 * id list to DataCollectionControllerUtil.deleteMO.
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
import java.util.Hashtable;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;

public class ScheduleHostDataCollection implements AMDCInf{
  /**
   * Topology API, looked up once per instance; ScheduleDataCollection uses it to set the node's
   * type, while deleteDataCollection looks up its own local copy.
   */
  TopoAPI tapi =(TopoAPI)NmsUtil.getAPI("TopoAPI");
  public ScheduleHostDataCollection(){

  }

	/**
	 * Returns true once the host record has been updated and handed to the scheduler, and false
	 * when the main block throws; exceptions raised before that block (the OS string is read
	 * outside it) propagate to the caller.
	 */
	public boolean ScheduleDataCollection(Properties p){
		boolean result=false;
		// Default of 300 stays when "pollinterval" is missing or not a number, because
		// Integer.parseInt throws for null and bad text and the exception is swallowed.
		int 	poll=300;
		try{
			poll		=Integer.parseInt(p.getProperty("pollinterval"));
		}catch(Exception e){}
		String username=null;
		String password=null;
			username	=p.getProperty("username");
			password	=p.getProperty("password");

		String os 		=p.getProperty("os");

		String name   =p.getProperty("name");
		String id			=p.getProperty("id");



		String mode		=p.getProperty("MODE");
		String snmp		=p.getProperty("SNMPPORT");
		String snmpUserName		="";
		String snmpContextName	="";
		String snmpSecurityLevel	="";
		String snmpAuthProtocol		="";
		String snmpAuthPassword		="";
		String snmpPrivProtocol		="";
		String snmpPrivPassword		="";
		
		String snmpcommunity ="";
		// The version defaults to V1V2; only a case-insensitive "v3" fills the user-based fields,
		// so for other versions they stay empty strings and only the community is read.
		String snmpVersion		=p.getProperty("SNMPVERSION","V1V2");
		if(snmpVersion.equalsIgnoreCase("v3")){
			snmpUserName=p.getProperty("SNMPUserName");
			snmpContextName=p.getProperty("contextName");
			snmpSecurityLevel=p.getProperty("securityLevel");
			snmpAuthProtocol	=p.getProperty("authProtocol");
			snmpAuthPassword	=p.getProperty("authPassword");
			snmpPrivProtocol	=p.getProperty("privProtocol");
			snmpPrivPassword	=p.getProperty("privPassword");
		}else{
			snmpcommunity=p.getProperty("SNMPCOMMUNITY") ;
		}
		String prompt 	=p.getProperty("prompt");
		Scanner s=null;

		// With no SNMP port given, port 161 and community "public" are used; this overwrites any
		// community read just above.
		if(snmp ==null){
			snmp="161";
			snmpcommunity="public";
		}
		
		// the community column marks key based SSH authentication
		if(p.getProperty("privateKey") != null && !p.getProperty("privateKey").equals("") ){
			// ScheduleDataCollection checks this marker again near its end to replace the
			// collection password when the mode is ssh.
			snmpcommunity="keyBasedAuth";
		}
		String telnet	=p.getProperty("TELNETPORT");

		// The telnet port defaults to 23 and is also the port used for SSH logins
		// (CheckAuthentication puts it in "port" for both modes).
		if(telnet ==null){
			telnet="23";
		}

		String displayname=p.getProperty("DISPLAYNAME");

		// These properties become the HostDetails configuration at the end of the method;
		// setProperty throws on a null value, so name, username, password and os must be present.
		Properties userProps=new Properties();
        userProps.setProperty ("resourceName",name);
        userProps.setProperty ("userName", username);
        userProps.setProperty ("password", password);
        userProps.setProperty ("resourceType", os);
      if(prompt !=null){
        userProps.setProperty ("prompt", prompt);
      }
			userProps.setProperty("pollInterval",String.valueOf(poll));

    	AMLog.debug("HostResource : Operating System"+os);
    	// Picks the comma-separated metric groups by exact OS string, except that any os
    	// containing "novell" in any case also qualifies. Each Windows entry has no System Load,
    	// and WindowsNT under MODE WMI keeps only disk and memory. Any unlisted os falls back to
    	// "Node".
    	String category=null;
    	if(os.equals("Linux")){
    		category="System Load,Disk Utilization,CPU Utilization,Memory Utilization";
    	}else if(os.toLowerCase().indexOf("novell") != -1){
			category="System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		}else if(os.equals("FreeBSD")){
			category="Disk Utilization,CPU Utilization,System Load,Memory Utilization";
		}else if(os.equals("Mac OS")){
			category="Disk Utilization,CPU Utilization,System Load,Memory Utilization";
		}else if(os.equals("SUN") || os.equals("AIX") || os.equals("HP-UX") || os.equals("HP-TRU64") ){
    		category="System Load,Disk Utilization,CPU Utilization,Memory Utilization";
    	}else if(os.equals("Windows 2000") || os.equals("Windows 2003") || os.equals("Windows XP") || os.equals("Windows Vista") || os.equals("Windows 2008") || os.equals("Windows 7") ){
    		category="Disk Utilization,CPU Utilization,Memory Utilization";
    	}else if(os.equals("WindowsNT")){
    		if(mode != null && mode.equals("WMI")){
				category="Disk Utilization,Memory Utilization";
    		}else{
    			category="Disk Utilization,CPU Utilization,Memory Utilization";
    		}
    	}else{
    		category="Node";
    	}
        userProps.setProperty("category", category);

		try{
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI ("ApplnDataCollectionAPI");

      // wait until the host details are available from the data collection API
      HostDetails Host1=null;
      // The loop has no limit, and exceptions from getCollectData are swallowed. It sleeps 200 ms
      // on every pass, including the one that finds the record, so it returns only after the HOST
      // entry for this name exists.
      while(Host1==null){
        try{
          Host1=(HostDetails)api.getCollectData(name,"HOST");
        }catch(Exception e){
        }

        Thread.sleep(200);
      }
			// The type stored before this call; comparing it with the new os decides whether the
			// resource is re-typed and its root-cause mappings moved.
			String oldOSType=Host1.getResourceType();
			// The returned instance is not kept; the queries below go through the static
			// executeQueryStmt and executeUpdateStmt helpers.
			AMConnectionPool.getInstance();
			String eventlog_status=p.getProperty("eventlog_status");

			try {
				// In WMI mode the stored status row is kept in step with eventlog_status. Status 0
				// with "true" becomes 1. Status 1 with "false" or "null" becomes 0 and clears the
				// event-log data and alerts. When there is no row, one is inserted.
				if(mode.equalsIgnoreCase("WMI")) {
					String selectquery="select AM_HOSTEVENTLOGSTATUS.STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+id;
					ResultSet rs=AMConnectionPool.executeQueryStmt(selectquery);
					if(rs.next()) {
						int status=-1;
						status=rs.getInt("STATUS");
						if(status==0 && eventlog_status.equalsIgnoreCase("true")){
							String query="update AM_HOSTEVENTLOGSTATUS set STATUS=1 where RESOURCEID="+id;
							AMConnectionPool.executeUpdateStmt(query);
						}							
						else if(status==1 && (eventlog_status.equalsIgnoreCase("null") || eventlog_status.equalsIgnoreCase("false"))) {
							// Finds the EventLogRuleMatched attribute for this OS type; the loop
							// repeats the status reset and deletions once per matching attribute
							// row.
							String query3 = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+os+"' and ATTRIBUTE='EventLogRuleMatched'"; 
							ResultSet attributers = AMConnectionPool.executeQueryStmt(query3);
							while(attributers.next()) {
								int attributeid=attributers.getInt("ATTRIBUTEID");
								String query2="update AM_HOSTEVENTLOGSTATUS set STATUS=0 where RESOURCEID="+id;				
								AMConnectionPool.executeUpdateStmt(query2);	
								// Alerts are keyed as resourceId_attributeId, so resource 10 with
								// attribute 55 clears the entity "10_55".
								FaultUtil.deleteAlertsForEntity(id+"_"+attributeid);				
								String deletequery="delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+id;
								AMConnectionPool.executeUpdateStmt(deletequery);			
								HostResourceMonitor hm = new HostResourceMonitor();
								// Re-runs root-cause analysis on the host's Health attribute at
								// the current time, so health is recomputed after the event-log
								// alerts are removed.
								new AMRCAnalyser().applyRCA(Integer.parseInt(id), hm.getAttributeId("Health", os), System.currentTimeMillis());
							}
							attributers.close();
						}
					}
					else {							
						// A row is inserted only for the literal values true or false; any other
						// value, or null, leaves the table without a row.
						if(eventlog_status != null && eventlog_status.equalsIgnoreCase("true")) {
							String query1="insert into AM_HOSTEVENTLOGSTATUS values("+id+","+1+")";
							AMConnectionPool.executeUpdateStmt(query1);
						}
						else if(eventlog_status != null && eventlog_status.equalsIgnoreCase("false")) {
							String query1="insert into AM_HOSTEVENTLOGSTATUS values("+id+","+0+")";
							AMConnectionPool.executeUpdateStmt(query1);
						}
					}
					rs.close();
				}
				// Every mode other than WMI drops this host's event-log status row, along with its
				// alerts and events of category '731' whose source is the resource id.
				if(!mode.equalsIgnoreCase("WMI")) {
					String hostEventStatusQuery = "delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+id;
					AMConnectionPool.executeUpdateStmt(hostEventStatusQuery);
					String deleteAlert = "delete from Alert where CATEGORY='731' and "+"SOURCE='"+id+"'";
					AMConnectionPool.executeUpdateStmt(deleteAlert);
					String deleteEvent = "delete from Event where CATEGORY='731' and "+"SOURCE='"+id+"'";
					AMConnectionPool.executeUpdateStmt(deleteEvent);					
				}
			}catch(Exception e) {
				// Failures in the event-log step are printed and do not stop the scheduling that
				// follows.
				System.out.println("in the exception loop");
				e.printStackTrace();
			}

			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			// On an OS change, alerts and inter-dependent attributes are removed first. Then the
			// type, display name and DCSTARTED=2 are written. Root-cause mapper rows, on both the
			// child and the parent side, are moved from the old OS's availability and health ids
			// to the new ones. Example: from Linux to AIX, availability 700 becomes 1350 and
			// health 701 becomes 1351.
			if(!os.equals(oldOSType)) {
				FaultUtil.deleteAlertsForResource(id);
				adder.deleteInterDependantAttributes(Integer.parseInt(id));
				String updatequery1="update AM_ManagedObject " +
						" set TYPE='"+os+"' , DISPLAYNAME='"+quoteValue(displayname)+"' , DCSTARTED="+2+" where RESOURCEID="+id+"";
				AMConnectionPool.executeUpdateStmt(updatequery1);
				String updatequery2 = "update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID="+this.getAvailabilityIDForOS(os)+" where CHILDRESOURCEID="+id+ " and CHILD_RESOURCEATTRIBUTEMAPPERID="+this.getAvailabilityIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery2);
				String updatequery3 = "update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID="+this.getHealthIDForOS(os)+" where CHILDRESOURCEID="+id+ " and CHILD_RESOURCEATTRIBUTEMAPPERID="+this.getHealthIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery3);				
				String updatequery4 = "update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID="+this.getAvailabilityIDForOS(os)+" where PARENTRESOURCEID="+id+ " and PARENT_RESOURCEATTRIBUTEMAPPERID="+this.getAvailabilityIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery4);
				String updatequery5 = "update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID="+this.getHealthIDForOS(os)+" where PARENTRESOURCEID="+id+ " and PARENT_RESOURCEATTRIBUTEMAPPERID="+this.getHealthIDForOS(oldOSType);
				AMConnectionPool.executeUpdateStmt(updatequery5);
				// The five statements are passed as one string joined by ";\n".
				EnterpriseUtil.addUpdateQueryToFile(updatequery1+";\n"+updatequery2+";\n"+updatequery3+";\n"+updatequery4+";\n"+updatequery5);
				// Dependencies are added back only after the type update, and the template
				// association is made here, so the insert branch below skips it when the type
				// changed.
				adder.addInterDependentAttributes(Integer.parseInt(id));				
				AMProcessTemplateManager.associateNewServerToTemplate(os,Integer.parseInt(id),mode);
			}else {
				// With the OS unchanged, only the display name and the DCSTARTED flag are written.
				String updatequery="update AM_ManagedObject " +
						" set DISPLAYNAME='"+quoteValue(displayname)+"' , DCSTARTED="+2+" where RESOURCEID="+id+"";
				AMConnectionPool.executeUpdateStmt(updatequery);
				EnterpriseUtil.addUpdateQueryToFile(updatequery);				
			}
				// The topology node with the same name gets the new type; any failure here reaches
				// the outer catch and the method returns false.
				Node obj =(Node)tapi.getByName(name);
				obj.setType(os);
				tapi.updateObject(obj);
			String hostinfoupdate="select * from AM_HOSTINFO where RESOURCEID="+id;
			ResultSet rs =AMConnectionPool.executeQueryStmt(hostinfoupdate);

			// Updates the existing protocol settings row, or inserts one; free-text values go
			// through quoteValue while the ports are concatenated unquoted as numbers.
			if(rs.next()){
				String updQ="update AM_HOSTINFO set MODE='"+mode+"' , SNMPPORT="+snmp+" , TELNETPORT="+telnet+" , " +
						"SNMPCOMMUNITY='"+quoteValue(snmpcommunity)+"',SNMPVERSION='"+snmpVersion+"',USERNAME='"+quoteValue(snmpUserName)+"',CONTEXTNAME='"+quoteValue(snmpContextName)+"',SECURITYLEVEL='"+snmpSecurityLevel+"'," +
								"AUTHPROTOCOL='"+snmpAuthProtocol+"',AUTHPASSWORD='"+quoteValue(snmpAuthPassword)+"',PRIVPROTOCOL='"+snmpPrivProtocol+"',PRIVPASSWORD='"+quoteValue(snmpPrivPassword)+"'" +
								 " where RESOURCEID="+id;
				AMConnectionPool.executeUpdateStmt(updQ);
				EnterpriseUtil.addUpdateQueryToFile(updQ);				
			}else{
				// The insert relies on the table's column order: resource id, mode, telnet port,
				// SNMP port, community, version, then the six v3 fields. Note that telnet comes
				// before SNMP here.
				AMConnectionPool.executeUpdateStmt("insert into AM_HOSTINFO values("+id+",'"+mode+"',"+telnet+","+snmp+",'"+quoteValue(snmpcommunity)+"','"+snmpVersion+"','"+quoteValue(snmpUserName)+"','"+quoteValue(snmpContextName)+"','"+snmpSecurityLevel+"','"+snmpAuthProtocol+"','"+quoteValue(snmpAuthPassword)+"','"+snmpPrivProtocol+"','"+quoteValue(snmpPrivPassword)+"')");
				// The template association on insert happens only when the type is unchanged,
				// because the changed-type branch above has already made it.
				if(os.equals(oldOSType) ){
					AMProcessTemplateManager.associateNewServerToTemplate(os,Integer.parseInt(id),mode);
				}
			}
			try{
				// Closing failures are ignored so they cannot turn a completed update into a false
				// result.
				rs.close();
			}catch(Exception exc){}
			
			if(mode != null && mode.equalsIgnoreCase("ssh") && "keyBasedAuth".equals(snmpcommunity)){
				// For ssh with key-based authentication, the stored collection password is
				// replaced by the fixed text "test".
				userProps.setProperty ("password", "test");
			}
			
			// The record is made active, given the new properties and saved through
			// updateCollectData before it is passed to the scheduler.
			Host1.setActive(true);
			Host1.setProperties(userProps);
			Host1.setConfigured(true);
			api.updateCollectData(Host1);

			AMDataCollectionHandler.getInstance().scheduleDataCollection(Host1,true);
		}catch(Exception e){
		  AMLog.fatal("HostResource : Datacollection scheduling failed for "+name+"("+os+")",e);
		  e.printStackTrace();
			return false;
		}
		AMLog.debug("HostResource : Datacollection scheduling completed for "+name);
		return true;
	}

	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal, e.g. O'Neil becomes
	 * O''Neil. A null value is returned as null.
	 */
	private static String quoteValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private String getAvailabilityIDForOS(String osArg) {
		// Maps an OS type to the attribute id used on the availability side of AM_RCAMAPPER. The
		// first group of independent ifs and the closing else-if chain never match the same value,
		// so each os gets a single id. Any os containing "novell" in any case gets 9200, and an
		// unlisted os keeps the default 750.
		String attributeID = "750";
		if(osArg.equals("AIX")) {
			attributeID = "1350";				
		}
		if(osArg.equals("FreeBSD")){
			attributeID = "1370";
		}
		if(osArg.equals("Mac OS")){
			attributeID = "1390";
		}
		if(osArg.equals("Linux")){
			attributeID = "700";
		}
		if(osArg.toLowerCase().indexOf("novell") !=-1){
			attributeID = "9200";
		}
		if(osArg.equals("Windows 2003")){
			attributeID = "1300";
		}
		if(osArg.equals("Windows XP")){
			attributeID = "1650";
		}
		if(osArg.equals("Windows Vista")){
			attributeID = "1950";
		}
		if(osArg.equals("Windows 2008")){
			attributeID = "1970";
		}
		if(osArg.equals("Windows 7")){
			attributeID = "1930";
		}
		if(osArg.equals("snmp-node")) {
			attributeID = "1600";
		}else if(osArg.equals("WindowsNT")){
			attributeID = "800";
		}else if(osArg.equals("WindowsNT_Server")){
			attributeID = "1000";
		}else if(osArg.equals("SUN")) {
			attributeID = "1100";
		}else if(osArg.equals("Windows 2000")) {
			attributeID = "1200";				
		}else if(osArg.equals("HP-UX")) {
			attributeID = "1450";				
		}else if(osArg.equals("HP-TRU64")) {
			attributeID = "1470";				
		}else if(osArg.equals("Node")) {
			attributeID = "750";				
		}
		return attributeID;
	}

	private String getHealthIDForOS(String osArg) {
		// The health counterpart of getAvailabilityIDForOS: each listed os maps to its
		// availability id plus one, such as Linux giving 701. An unlisted os still gets 750,
		// though, so it shares the availability default while "Node" gets 751.
		String attributeID = "750";
		if(osArg.equals("AIX")) {
			attributeID = "1351";				
		}
		if(osArg.equals("FreeBSD")){
			attributeID = "1371";
		}
		if(osArg.equals("Mac OS")){
			attributeID = "1391";
		}
		if(osArg.equals("Linux")){
			attributeID = "701";
		}
		if(osArg.toLowerCase().indexOf("novell") !=-1){
			attributeID = "9201";
		}
		if(osArg.equals("Windows 2003")){
			attributeID = "1301";
		}
		if(osArg.equals("Windows XP")){
			attributeID = "1651";
		}
		if(osArg.equals("Windows Vista")){
			attributeID = "1951";
		}
		if(osArg.equals("Windows 2008")){
			attributeID = "1971";
		}
		if(osArg.equals("Windows 7")){
			attributeID = "1931";
		}
		if(osArg.equals("snmp-node")) {
			attributeID = "1601";
		}else if(osArg.equals("WindowsNT")){
			attributeID = "801";
		}else if(osArg.equals("WindowsNT_Server")){
			attributeID = "1001";
		}else if(osArg.equals("SUN")) {
			attributeID = "1101";
		}else if(osArg.equals("Windows 2000")) {
			attributeID = "1201";				
		}else if(osArg.equals("HP-UX")) {
			attributeID = "1451";				
		}else if(osArg.equals("HP-TRU64")) {
			attributeID = "1471";				
		}else if(osArg.equals("Node")) {
			attributeID = "751";				
		}
		return attributeID;
	}

/**
 * Returns Properties with "authentication" and "error". SNMP mode instead returns whatever
 * HostSnmpDataCollector.checkAgent produces. Unix-like types run uname -s over a CLI session, and
 * the rest run the memory.vbs script through the protocol class.
 */
public Properties CheckAuthentication(Properties  p){
		Properties toreturn=new Properties();
		String host=p.getProperty("HOST");
		String givenhost="";
		if(p.getProperty("givenhost") != null){
			givenhost=p.getProperty("givenhost");
		}
		String port=p.getProperty("PORT");
		String user=p.getProperty("username");
		String pass=p.getProperty("password");

		String sshPKAuthChecked = p.getProperty("sshPKAuthChecked");

		String instance=p.getProperty("instance");
		String os				=p.getProperty("os");
		String mode			=p.getProperty("MODE");
		String telnetport=p.getProperty("TELNETPORT");
		String prompt=p.getProperty("prompt");


		String dcErrors=null;

		// The protocol class is looked up under the original os name; without one the check fails
		// at once with an unsupported-type message.
		PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);

		if (pdcifc == null) {
		  	dcErrors = "Protocol Class For this Object "+os+" is null. Cannot proceed datacollection.";
			toreturn.setProperty("authentication","failed");
		  	toreturn.setProperty("error","The Monitoring for the "+os+" is not supported.");
			AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
			return toreturn;
		}

		String initCmd = HostResourceUtil.getInstance().getInitialCommand(os);

		// These properties mirror a HostDetails configuration for the trial login, with ":" as
		// both the login and password prompt, "$" as the default shell prompt and a single Disk
		// Utilization category.
		Properties hostProps = new Properties();
		hostProps.setProperty("loginPrompt", ":");
		hostProps.setProperty("password",pass);
		hostProps.setProperty("givenhost",givenhost);

		if(sshPKAuthChecked != null){
			hostProps.setProperty("sshPKAuthChecked",sshPKAuthChecked);

			if(p.getProperty("privateKey") != null){
				hostProps.setProperty("privateKey",p.getProperty("privateKey"));
			}
		}

		if(os.equals("Mac OS")){
			// The rename comes after the protocol class and initial command lookups, which
			// therefore use "Mac OS". The resource type, the max-sessions lookup and the uname
			// comparison use "Darwin".
			os = "Darwin";
		}

		hostProps.setProperty("resourceType",os);
		hostProps.setProperty("dcXmlName", "conf/application/HostResource.xml");
		hostProps.setProperty("errorMsg","Data collection yet to start");
		hostProps.setProperty("configured","true");
		hostProps.setProperty("userName",user);
		hostProps.setProperty("componentName","HOST");
		hostProps.setProperty("configClass","com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
		hostProps.setProperty("applnDiscPort","-1");
		hostProps.setProperty("targetAddress",host);
		if(prompt != null){
			hostProps.setProperty("prompt",prompt);
		}else{
			hostProps.setProperty("prompt","$");
		}
		hostProps.setProperty("storeData","true");
		hostProps.setProperty("category","Disk Utilization");

		hostProps.setProperty("passwordPrompt",":");
		hostProps.setProperty("dcDtdName","conf/application/HostResource.dtd");
		hostProps.setProperty("dcClass","com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");
		if(initCmd !=null){
			hostProps.setProperty("initialCommand",initCmd);
		}

		// Modes are compared case-sensitively here. For TELNET and SSH, the telnet port is used as
		// the login port, and session debugging is turned on when the am.log.config value is
		// neither -1 nor 1. Lookup failures leave debugging off.
		if(mode.equals("TELNET") || mode.equals("SSH")) {
			hostProps.setProperty("port",telnetport);
			hostProps.setProperty("MODE",mode);
			AMConnectionPool.getInstance();
			String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
			try{
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectLevel);
				if(rs.next()){
					int level = rs.getInt("VALUE");
					if(level != -1 && level != 1){
						hostProps.setProperty("debug","true");
					}
				}
				rs.close();
			}catch(Exception ex){
			}
			
		}


			// A session limit is passed only when the utility defines one for this os.
			String maxSessions = HostResourceUtil.getInstance().getMaxSessions(os);
				if(maxSessions != null){
					hostProps.setProperty("maxSessions",maxSessions);
				}
					System.getProperty("os.name");
			
			Hashtable outputs = null;
			String exceptionmessage = null;
			String errorFromOutput=null;

			if(mode.equals("SNMP")){
				// SNMP checks ignore the prepared host properties; when the category type is LAMP
				// the agent check is told to expect Linux, and otherwise gets null.
				if(Constants.getCategorytype().equals("LAMP")){
					return  HostSnmpDataCollector.checkAgent(p,"Linux");
				}else{
					return HostSnmpDataCollector.checkAgent(p,null);
				}
			}else if(os.indexOf("Linux") !=-1 || os.indexOf("SUN") !=-1 || os.indexOf("AIX") !=-1 || os.indexOf("HP-UX") !=-1 || os.indexOf("HP-TRU64") !=-1 || os.indexOf("FreeBSD") !=-1 || os.indexOf("Mac OS") !=-1  || os.indexOf("Darwin") !=-1) {
				CLISession session=null;
				try{
					// uname -s is sent with an empty argument vector; the result table holds the
					// command's output lines under the command string, and a failure text under
					// "ErrorMsg".
					session=CLITelnetHandler.getInstance().getSession(hostProps);
					Hashtable h=new Hashtable();
					String command="uname -s";
					h.put(command,new Vector());
					Hashtable output=CLITelnetHandler.getInstance().getCommandOutput(session,h);
					String error=(String)output.get("ErrorMsg");
					// A reported error fails the check with the osnotfound message, closing the
					// session before returning.
					if(error != null){
						toreturn.setProperty("authentication","failed");
						toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.osnotfound.text",new String[] {error}));
						if(session !=null){
							try{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e){
							}
						}
						return toreturn;						
					}
					Vector v1 = (Vector)output.get(command);
					String actualos = "";
					boolean isSelected = false;
					
					// compare the reported system name with the selected OS
					for(int i=0;i<v1.size();i++){
						// actualos keeps the last line examined, which the failure message below
						// reports.
						actualos=(String)v1.get(i);
						
						try{
							// HP-TRU64 accepts output containing OSF1, and FreeBSD accepts
							// OPENBSD. Otherwise the uppercased output must contain the uppercased
							// os. Example: "Mac OS", renamed to "Darwin", matches the output
							// "Darwin" because "DARWIN" contains "DARWIN".
							if(os.indexOf("HP-TRU64") != -1 && actualos.toUpperCase().indexOf("OSF1") != -1){
								isSelected = true;
								break;
						}	
							else
							   if(os.indexOf("FreeBSD") != -1 && actualos.toUpperCase().indexOf("OPENBSD") != -1){
								  isSelected = true;
								  break;
								}
							else if(actualos.toUpperCase().indexOf(os.toUpperCase())!= -1) {
								isSelected = true;
								break;
							}
						}catch(Exception e){e.printStackTrace();}
					}
					// The session is closed whether or not a line matched, before the result is
					// built.
					if(session !=null){
						try{
					        session.close();
		   					session.getResourceManager().closeAllConnections();
				}catch(Exception e){
				}
			}
					if(!isSelected){
							toreturn.setProperty("authentication","failed");
							// With no output lines actualos stays empty, which is reported as an
							// authentication or prompt problem; otherwise a wrong-OS message names
							// the chosen and reported types.
							if(actualos.equals("")){
								toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
							}else{
								toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.wrongos.text",new String[]{os,actualos}));
							}
							return 	toreturn;
					}
				}catch(Exception e){
					e.printStackTrace();
					// Login failures are told apart by their message text: rejected credentials
					// under SSH, a read timeout, or an unsupported key format. Any other login
					// failure gets the generic authentication text, plus the SSH restart hint in
					// SSH mode.
					if(e instanceof LoginException){
						String message=e.getMessage();
						if(session !=null){
							try{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e1){
							}
						}
						if(message != null && message.indexOf("Login & password not accepted") !=-1){
							if(mode.equals("SSH")){
								dcErrors=FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text");
							}
						}else if(message !=null && message.indexOf("Login Parameter incorrectRead timed out") !=-1){
							dcErrors=FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");
						}else if(message !=null && message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format") !=-1){
							dcErrors=FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");
						}else{
							dcErrors=FormatUtil.getString("am.webclient.discovery.host.authentication.text");
							if(mode !=null && mode.equals("SSH")){
								dcErrors=dcErrors+"<br>"+FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text");
							}
						}
						
					}else if(e instanceof ConnectException){
						// A positive ping status is treated as reachable, which gives a
						// service-not-running message with the port; otherwise the host is
						// reported as down.
						int status = new PingTest().ping(host);
						if(status > 0 ){
							if(mode.equals("TELNET")){
								dcErrors=FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text",new String[]{String.valueOf(hostProps.getProperty("port"))});
							}else{
								dcErrors=FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text",new String[]{String.valueOf(hostProps.getProperty("port"))});
							}
						}else{
							dcErrors=FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
						}
						if(session !=null){
							try{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e2){
							}
						}
					}else{
						if(session !=null){
							try{
								session.close();
								session.getResourceManager().closeAllConnections();
							}catch(Exception e3){
							}
						}
						// Other failures report their own message, swapped for the requiresshtools
						// text when it names either SSH library jar, or the check-details text
						// when the message is null.
						dcErrors=e.getMessage();
						if(dcErrors !=null ){
							if(dcErrors.indexOf("jaxb-rt-1.0-ea.jar") != -1 || dcErrors.indexOf("sshtools-j2ssh") != -1){
								dcErrors=FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text");
							}
						}else{
							dcErrors=FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
						}
					}
					e.printStackTrace();
				}
				// A null dcErrors at this point means passed, with the success text as the
				// message.
				if(dcErrors==null){
					toreturn.setProperty("authentication","passed");
					toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
				}else{
        	toreturn.setProperty("authentication","failed");
					toreturn.setProperty("error",dcErrors);
				}
				AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
				return toreturn;
			}else {
				try{
					Hashtable h=new Hashtable();
					h.put("memory.vbs", new Vector());			
					// The script-based check receives the user name and password wrapped in double
					// quotes.
					hostProps.setProperty ("userName", "\""+user+"\"");
					hostProps.setProperty ("password", "\""+pass+"\"" );
					outputs = pdcifc.doAndGetResult(hostProps,h);
				}
		catch(Exception e){
					e.printStackTrace();
					exceptionmessage = e.getMessage();
				}				
						
				// When the call returned outputs, their "ErrorMsg" entry is the error, and null
				// there means success. When the call threw, the exception message is used, or the
				// check-details text if that is null.
				errorFromOutput =(outputs != null) ? (String)outputs.get("ErrorMsg") : (exceptionmessage != null ? exceptionmessage : FormatUtil.getString("am.webclient.discovery.host.checkdetails.text"));
								if(errorFromOutput != null){
					dcErrors=errorFromOutput;
									
									// Timeout and access-denied texts become the authentication
									// message, with troubleshooting text added for access denied.
									// An unavailable RPC server gets its own message and extra
									// help. Other error texts are returned unchanged.
									if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")){
										dcErrors=FormatUtil.getString("am.webclient.discovery.host.authentication.text");
									if(errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")){
										dcErrors=dcErrors+FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
									}
									}
										
									if(errorFromOutput.trim().equalsIgnoreCase("Error #  The RPC server is unavailable.")){
									dcErrors=FormatUtil.getString("am.webclient.discovery.host.rpccheck.text");
										dcErrors=dcErrors+FormatUtil.getString("am.webclient.troubleshooting.errormessage2.text");
									}

						toreturn.setProperty("authentication","failed");
						toreturn.setProperty("error",dcErrors);
						AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
						return toreturn;
					}
						
					else if(exceptionmessage!=null){
						dcErrors=exceptionmessage;
						if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")){
							dcErrors=FormatUtil.getString("am.webclient.discovery.host.authentication.text ");
							if(errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")){
								dcErrors=dcErrors+FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
							}
						}
						else{
								dcErrors= FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
							
						}	
						if(dcErrors.equals("Monitoring Initiated Successfully.")){
							toreturn.setProperty("authentication","passed");
						}
						else{
							toreturn.setProperty("authentication","failed");
						}
						toreturn.setProperty("error", dcErrors);
						
					}
					// No error from the script run means the check passed with the success
					// message.
					if(dcErrors==null)
					{
						toreturn.setProperty("authentication","passed");
						dcErrors=FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
						toreturn.setProperty("error",dcErrors);

					}			
					
						AMLog.debug("Host Resource : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for host of type"+os+" in "+host+" : "+port);
						return toreturn;
				}
}		


	/**
	 * Collects the host's id, the ids of its disk, interface, CPU core and config child resources,
	 * and its process ids into v. It deletes the interface and config rows, stops collection,
	 * removes the topology node and event-log rows, then passes v to
	 * DataCollectionControllerUtil.deleteMO. A host missing from AM_ManagedObject, or a failed
	 * child query, returns false without deleteMO.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p){
		Vector v=new Vector();
		try{
			TopoAPI tapi=null;
			AMConnectionPool.getInstance();
			String resourcename=p.getProperty("RESOURCENAME");
			String type=p.getProperty("RESOURCETYPE");

			try{
				tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
			ResultSet rs ;
			try{
				 rs=AMConnectionPool.executeQueryStmt(resourcedetails);
				if(rs.next()){
					// The name and type from the table replace the values passed in the
					// properties.
					resourcename=rs.getString("RESOURCENAME");
					type=rs.getString("TYPE");
				}else{
					return false;
				}
				if(rs != null){
					rs.close();
				}
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			new HostResourceMonitor();
			// Drops the host's name from HostResourceMonitor's static alreadyconfigured
			// collection.
			HostResourceMonitor.alreadyconfigured.remove(resourcename);
			String childresourceids="select RESOURCEID,TYPE from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and TYPE in ('Disk','Disk IO Stats','NetInterface','CPU Core','HOST_CONF_PROC','HOST_CONF_NET','HOST_CONF_PRNT')";
			String net_resid=null;
			String confMOResIds = null;
			// The host itself is the first id in the list handed to deleteMO.
			v.add(String.valueOf(resourceid));
			try{
				PreparedStatement ps=AMConnectionPool.getPreparedStatement(childresourceids);
				ps.setInt(1, resourceid);
				 rs=ps.executeQuery();
				while(rs.next()){
					v.add(String.valueOf(rs.getInt("RESOURCEID")));
					String restype=rs.getString("TYPE");
					// Interface ids are joined with commas for a single IN clause; children 12 and
					// 15 give "12,15".
					if(restype.equals("NetInterface"))
					{
						if(net_resid==null)
						{
							net_resid=rs.getString("RESOURCEID");
						}
						else
						{
							net_resid=net_resid+","+rs.getString("RESOURCEID");
						}
					}
					else if(restype.equals("HOST_CONF_PROC")||restype.equals("HOST_CONF_NET") || restype.equals("HOST_CONF_PRNT"))
					{
						if(confMOResIds == null)
						{
							confMOResIds = rs.getString("RESOURCEID");
						}else{
						
							confMOResIds = confMOResIds +","+rs.getString("RESOURCEID");	
						}
					}					
				}
				rs.close();
				if(net_resid!=null)
				{
					String query5="delete from AM_NETWORKINTERFACE where RESID in ("+net_resid+")";
					AMConnectionPool.executeUpdateStmt(query5);
				}
				if(confMOResIds != null){
					// The host id is added in front so its own config rows go as well, but only
					// when at least one config child exists; host 10 with children 21 and 22 gives
					// "10,21,22".
					confMOResIds = resourceid +","+confMOResIds;
					String query5="delete from AM_HOST_CONFIG_INFO where RESOURCEID in ("+confMOResIds+")";
					AMConnectionPool.executeUpdateStmt(query5);
				}
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			// Process ids join the delete list; a failed query here is only printed.
			String hostPrcsssql = "select RESOURCEID from AM_HOST_PROCESS_INFO where PARENTID="+resourceid+"";
			try{
				rs = AMConnectionPool.executeQueryStmt(hostPrcsssql);
				while(rs.next()){
					v.add(String.valueOf(rs.getInt(1)));
				}
				if(rs != null){
					rs.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				
				if(resourcename != null){
					// Collection is stopped under the HOST component. If this fails, or the
					// topology step below fails, the method skips the remaining steps and goes
					// straight to deleteMO with the ids gathered so far.
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"HOST");
				}
			}catch(Exception e){
				e.printStackTrace();
				return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
			}
			try{
				Object toGet=tapi.getByName(resourcename);
				// The topology object is deleted only when the name resolves to a Node; a failure
				// in deleteObject itself is printed and ignored.
				if(toGet instanceof Node){
					Node n=(Node)toGet;

					try{
						tapi.deleteObject(n,false,false);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
			}
			
			try {
				// Event-log status and data rows for the host are removed; errors are printed and
				// do not stop the final call.
				String query11 = "delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+resourceid;
				AMConnectionPool.executeUpdateStmt(query11);
				query11 = "delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+resourceid;
				AMConnectionPool.executeUpdateStmt(query11);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// Any exception caught by the outer block still ends here, so deleteMO runs with whatever
		// ids were collected.
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
	}

}
