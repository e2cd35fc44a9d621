/*
 * Creates a monitor from a bag of properties, starts its data collection, and attaches monitors to
 * monitor groups. The createMo overloads that take separate arguments store them in the Properties
 * under fixed keys and end in createMo(Properties). That method fills in defaults, creates the
 * managed object row, and writes type-specific settings, arguments and an AM_ScriptArgs row. It
 * then wires attribute dependencies and parent or agent mappings, and registers and schedules an
 * AM_KeyValueDataCollector. When the monitor should join groups, each group goes through
 * updateManagedApplicationResources, which maps children, may add their host, records dependencies
 * and audits, and syncs on an admin server.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.QueryMonitor.QueryUtil;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Has no fields, so every call works only from its arguments and the shared database, caches and
 * schedulers it reaches through static helpers.
 */
public class CreateNewMo implements ConfCreateMoInf
{
    /**
     * Returns the new resource id, or -1 as described at the end. Callers must set displayname and
     * montype. Numeric keys go through checkIfValidInteger, so a missing or bad value falls back
     * to its default: dcstarted 2, baseid looked up by type, parentId and agentId -1, pollinterval
     * 300.
     */
    public int createMo(Properties argsprops)
    {
        boolean isParent = false;
        boolean dcsuccess=false;
        int baseid = -1;
        int parentId = -1;
        int agentId = -1;
        int dcstarted = 2;
        int poll_interval = 300;
        String amcreated = "";
        String dcclass = "";
        String dctype = "";
        String basetype = "Script Monitor";
        String addtoapplication = null;
        String selectedMonitorGroupsId[] = null;
        ArrayList args = null;
        
        // from args prop
        
        // required always
        String displayname = argsprops.getProperty("displayname");
        String montype = argsprops.getProperty("montype");
        
        Properties authresult = (Properties) argsprops.get("authresult");
        // Boolean.valueOf gives false for a missing key or any text other than "true" (case
        // ignored), so a monitor is a child unless told otherwise.
        isParent = Boolean.valueOf(argsprops.getProperty("isParent")).booleanValue();
        dcstarted = checkIfValidInteger(argsprops,"dcstarted",2);
        
        // not required
        baseid = checkIfValidInteger(argsprops,"baseid",-1);
        if(baseid == -1){
            // A baseid of -1, whether absent or unparsable, is replaced by the id registered for
            // the monitor type.
            baseid = NewMonitorUtil.getBaseId(montype);
        }
        
        parentId = checkIfValidInteger(argsprops,"parentId",-1);
        agentId = checkIfValidInteger(argsprops,"agentId",-1);
        poll_interval = checkIfValidInteger(argsprops,"pollinterval",300);
        // A passed authentication result counts as successful data collection
        if(authresult!=null && authresult.getProperty("authentication").equals("passed")){
            dcsuccess=true;
        }else{
            // Without a passed authentication, the dcsuccess key decides, and a missing key counts
            // as false.
            dcsuccess = Boolean.valueOf(argsprops.getProperty("dcsuccess")).booleanValue();
        }
        if(argsprops.getProperty("basetype") != null && argsprops.getProperty("basetype").length() > 0){
            basetype = argsprops.getProperty("basetype");
        }
        
        // The three values come from argsprops only when all three keys are present. If any one is
        // missing, all three are replaced from the type's configuration, so a caller cannot
        // override just one of them.
        if(argsprops.getProperty("amcreated") == null || argsprops.getProperty("dcclass") == null || argsprops.getProperty("dctype")==null){
            Properties typeDescProps = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
            if( typeDescProps != null && typeDescProps.size() > 0 ){
                amcreated = typeDescProps.getProperty("amcreated");
                dcclass = typeDescProps.getProperty("DCClass");
                dctype = typeDescProps.getProperty("DCType");
                // Only the type description path defaults an empty amcreated to YES; the
                // NewMonitorUtil.getClass path keeps whatever it returns.
                if(amcreated == null || amcreated.length() == 0){
                    amcreated = "YES";
                }
            }else{
                Properties props = NewMonitorUtil.getClass(montype);
                amcreated = props.getProperty("amcreated");
                dcclass = props.getProperty("dcclass");
                dctype = props.getProperty("dctype");
            }
        }else{
            amcreated = argsprops.getProperty("amcreated");
            dcclass = argsprops.getProperty("dcclass");
            dctype = argsprops.getProperty("dctype");
        }
        
        // if NULL, then it will be taken from the resourcetype
        if(argsprops.get("argumentslist") != null){
            // A caller-supplied argument list replaces the one configured for the type and must be
            // an ArrayList, or the cast fails.
            args = (ArrayList)argsprops.get("argumentslist");
        }else{
            args = NewMonitorUtil.getArgsforConfMon(montype);
        }
        
        addtoapplication = argsprops.getProperty("addtoapplication");
        // Stored with put as a String array by the overloads below, so it is read with get rather
        // than getProperty.
        selectedMonitorGroupsId = (String[]) argsprops.get("selectedMonitorGroupsId");
        
        // till here just get it from the properties
        int resourceid = -1;
        PreparedStatement ps = null;
		String resName = null;
		String colName = null;
		AMConnectionPool.getInstance();
		try
		{
		    try{
		        // The generic host value is copied only into an empty type-specific key, so a
		        // value the caller already set under that key wins.
		        colName = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
		        if( colName != null && !argsprops.containsKey(colName) && argsprops.getProperty("host") != null){
		            argsprops.setProperty(colName, argsprops.getProperty("host"));
		        }
		        
		        // Copy the generic port onto the type specific port property
		        String portName = NewMonitorUtil.getPortNameForConfType(montype);
		        if( portName != null && !argsprops.containsKey(portName) && argsprops.getProperty("port") != null){
		            argsprops.setProperty(portName, argsprops.getProperty("port"));
		        }
		    }catch(Exception er){
		        // A failure while mapping host or port is only printed, and creation goes on with
		        // the properties as they stand.
		        er.printStackTrace();
		    }
			// Example: if the type's host column is HostName and the caller gave only host=db01,
			// HostName was set to db01 above, so resName is db01. With no host column configured,
			// resName is the display name.
			if(colName != null && argsprops.getProperty(colName)!=null)
            {
                resName = argsprops.getProperty(colName);
            }
            else
            {
                resName = displayname;
            }
			// While adding VMWare ESX from vCenter discovery, use the vCenter host as the host
			if("VMWare ESX/ESXi".equals(montype) && "true".equals(argsprops.getProperty("FromVCenterDiscovery"))){
				// Runs after resName is fixed, so the resource name keeps the ESX host value while
				// the stored host property becomes the vCenter host.
				argsprops.setProperty(colName, argsprops.getProperty("VCenterHost"));
			}
			// Control characters such as tabs or line breaks are removed from the resource name
			// before it is stored.
			resName = resName.replaceAll("[\\p{Cntrl}]","");
		    // Creates the managed object row. The returned id keys every later insert, the
		    // collector and the scheduling.
		    resourceid = NewMonitorUtil.mocreate(displayname,resName,montype,parentId,dcstarted);

			// Oracle specific changes
			if((("ORACLE-RAC".equalsIgnoreCase(montype)) || ("ORACLE-DB-server".equalsIgnoreCase(montype)) ) && authresult != null)
			{
			    // Passes the container-database flag found during the connection test on to the
			    // stored arguments.
			    argsprops.setProperty("isCDB",authresult.getProperty("isCDB"));
			}

			// ActiveMQ specific Changes
			if( (montype.equals("ApacheActiveMQ")) && dcsuccess && !"true".equalsIgnoreCase(argsprops.getProperty("failoverEnabled")))
			{
			    // When failover is not enabled, the failover host and port are blanked so no stale
			    // values are stored.
			    argsprops.setProperty("FailoverHostName","");
			    argsprops.setProperty("FailoverPort","");
			}

			if( (montype.equals("QueryMonitor")) && dcsuccess)
			{
				// All QueryMonitor work sits in one try, so a failure is printed and creation
				// continues. For example, resource 10005 gets the table AM_10005_MinMaxAvgData.
				try{
					// for QM, create the data tables and then insert the query attributes
					NewMonitorUtil.createDataTables(resourceid,"QueryMonitor","AM_"+resourceid+"_MinMaxAvgData");
					// Uses the JDBC connection kept in authresult under "connection", so this path
					// depends on the authresult from the connection test.
					QueryUtil.insertQryAttributes(argsprops,resourceid, baseid, (java.sql.Connection)authresult.get("connection") );
					
				    String dbType1 =  argsprops.getProperty("Database");
					// With HostType "true", connection details come from an existing database
					// entry. ExistingDatabaseDetail is parsed into host, port and user, and the
					// password is fetched for the mapped resource id, which must parse as a long.
					if("true".equalsIgnoreCase(argsprops.getProperty("HostType"))){
					    String existingDB = argsprops.getProperty("ExistingDatabaseDetail");
					    Properties p = QueryUtil.getHostdetailsfromString(existingDB);
					    
					    Long mappedResourceID = Long.parseLong(p.getProperty("mappedResourceID"));
					    String host = p.getProperty("HostName");
					    String port = p.getProperty("port");
					    String username = p.getProperty("username");
					    
					    argsprops.setProperty("HostName",host);
					    argsprops.setProperty("Port",port);
					    argsprops.setProperty("Username",username);
					    argsprops.setProperty("Password", QueryUtil.getPassword(argsprops.getProperty("Database").toString(),mappedResourceID));
					    argsprops.setProperty("mappedresourceid", Long.toString(mappedResourceID));
					    // Only MSSQL entries also carry Kerberos and driver type settings forward.
					    if("MSSQL".equalsIgnoreCase(dbType1)){
						    String kerberos = p.getProperty("kerberos");
						    String driverType = p.getProperty("drivertype");
						    argsprops.setProperty("kerberos", kerberos);
						    argsprops.setProperty("driverType", driverType);
					    }
					}
					else if( "MSSQL".equalsIgnoreCase(dbType1) || "MySQL".equalsIgnoreCase(dbType1) || "Sybase".equalsIgnoreCase(dbType1) || "DB2".equalsIgnoreCase(dbType1))
					{
					    // If the name cannot be resolved, HostName keeps the value the user
					    // entered.
					    try
                        {
                            // Update the HostName property with the full host name
                            argsprops.setProperty("HostName", InetAddress.getByName(argsprops.getProperty("HostName")).getCanonicalHostName());
                        }
                        catch(Exception e)
                        {
                            AMLog.debug("CreateNewMO QueryMonitor : Error while resolving the hostname of Host : "+argsprops.getProperty("HostName")+", message ="+e.getMessage());
                            e.printStackTrace();
                        }
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else if( (montype.equals("OfficeSharePointServer")) && dcsuccess)
			{
				//Changing  DCSTARTED status
				String q3 = "update AM_ManagedObject set DCSTARTED='2' where RESOURCEID="+resourceid;
				// Sets DCSTARTED to 2 for SharePoint straight after a successful test, overriding
				// the value passed to mocreate.
				AMConnectionPool cp = AMConnectionPool.getInstance();
				cp.executeUpdateStmt(q3);
			}
			// Groups are joined only after a successful test, when addtoapplication is "true" and
			// at least one group id was given.
			if(dcsuccess && addtoapplication != null && addtoapplication.equals("true") && selectedMonitorGroupsId != null && selectedMonitorGroupsId.length > 0)
			{
			    String haid = "xyz";
			    Vector forUpdate = new Vector();
				String[] resources = { String.valueOf(resourceid) };
				// Each selected group is updated separately with the one new resource id.
				for(int j = 0; j < selectedMonitorGroupsId.length; j++){
					updateManagedApplicationResources(selectedMonitorGroupsId[j], haid, resources,null, forUpdate);
				}


				// All the queries stored in forUpdate are written on to the update query file
				if(forUpdate != null){
					// Every entry of forUpdate is written to the update query file in order,
					// converted to text by string concatenation.
					for(int i = 0; i < forUpdate.size(); i++)
				    {
				        EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(i)+"");
				    }
				}
			}
						
			// The arguments are stored before the AM_ScriptArgs row and before the data collector
			// is built.
			insertArgumentsforResource(args, resourceid, baseid, argsprops, isParent);
			DifferentialPollingUtil.handlePerformanceDataCollection(montype, resourceid,false, argsprops);
			String argsasstring = "";
			String delimiter = "=";
			try{
			    // If the type has no delimiter or the lookup fails, "=" is kept.
			    delimiter = NewMonitorUtil.getDelimiterforType(baseid);
			}catch(Exception exc){
			    exc.printStackTrace();
			}		
			// Changes for handling special characters
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			// The columns are filled with fixed values: an empty argument string and output file,
			// a timeout of 120, and the display name used as both script name and display name.
			// Only the id, delimiter and poll interval vary.
			ps.setInt(1,resourceid);
			ps.setString(2, displayname);
			ps.setString(3, argsasstring);
			ps.setString(4, "");
			ps.setString(5, delimiter);
			ps.setInt(6, 120);
			ps.setString(7, "");
			ps.setString(8, displayname);
			ps.setInt(9, poll_interval);
			ps.setString(10,"");
			ps.setString(11,"");
			ps.setString(12,"");
			ps.executeUpdate();
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			// For a child monitor, the parent comes from the type's RESOURCEGROUP. The first
			// managed object whose type equals that group name becomes the parent.
			if(!isParent){
			    AMLog.debug("Adding Dependencies for resid : "+resourceid);
				adder.addInterDependentAttributes(resourceid);
				ResultSet rs = null;
				ResultSet rs1 = null;
				PreparedStatement ps1 = null,ps2 =null;
				try{
					boolean addDependantAttr = false;
					int parentResourceID = -1;
					String qry ="select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
					ps1 = AMConnectionPool.getPreparedStatement(qry);
					ps1.setString(1,montype);
					rs = AMConnectionPool.executeQuery(ps1);
					if(rs.next()){
						String group=rs.getString(1);
						if(group!=null){
							qry = "select resourceid from AM_ManagedObject where type=?";
							ps2 = AMConnectionPool.getPreparedStatement(qry);
							ps2.setString(1,group);
							rs1 = AMConnectionPool.executeQuery(ps2);
							if(rs1.next()){
								parentResourceID = rs1.getInt(1);
								ResultSet rcaMapper = null;
						    	try{
						    		 String query1 ="select * from AM_RCAMAPPER where PARENTRESOURCEID ="+parentResourceID+"  and CHILDRESOURCEID ="+resourceid;
						    		 rcaMapper = AMConnectionPool.executeQueryStmt(query1);
						    		 // Dependent attributes are added only when no AM_RCAMAPPER
						    		 // row links this parent and child yet, so an existing mapping
						    		 // is not added twice.
						    		 if(!rcaMapper.next())
						    		     addDependantAttr = true;
						    	}catch(Exception ex){
									ex.printStackTrace();
								}finally{
									if (rcaMapper != null) {
										AMConnectionPool.closeStatement(rcaMapper);
									}
								}
							}
						}
					}
					if(addDependantAttr && parentResourceID != -1){
						adder.addDependentAttributes(parentResourceID,resourceid);
						ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resourceid);//Parent association has been checked for sending audit message for threshold/template association
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}finally{
				    // Both result sets and statements are closed even when the lookup stopped
				    // early and some of them are still null.
				    AMConnectionPool.closeResultSetandPrepStmt(rs,ps1);
				    AMConnectionPool.closeResultSetandPrepStmt(rs1,ps2);
				}
			}
			else{
				// A parent monitor gets its own parent-level dependencies instead of the group
				// lookup above.
				adder.addEUMParentInterDependentAttributes(resourceid);// Adding in Parent MO as DO
			}

			try{
				// Changes for sub group mechanism
				Properties typeDescription = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
				// Without a type description, the agent flag is null and no agent mapping is made.
				String isAgentEnabled = typeDescription != null ? typeDescription.getProperty("IS-AGENT-ENABLED") : null;
				if(parentId != -1){
				    // A given parent id is mapped before the agent step, so the parent-child row
				    // exists before the agent mapping is added.
				    mapParentChildRelation(parentId,resourceid);
				}					
				// The agent mapping is written only for a child monitor that names an agent and
				// whose type has IS-AGENT-ENABLED set to YES (case ignored).
				if(!isParent  && agentId != -1 && "YES".equalsIgnoreCase(isAgentEnabled))
				{
				    AMLog.debug("Adding EUM Dependencies for resid : "+resourceid);
					    // The relationship id is taken from the incremented-id helper for that
					    // table and column, then used in a plain insert.
					    long nextRowId = DBQueryUtil.getLongIncrementedID("AM_RESOURCE_AGENT_MAPPING","RELATIONSHIPID");
					    String insertQry = "insert into AM_RESOURCE_AGENT_MAPPING (RELATIONSHIPID,RESOURCEID,AGENTID) values ("+nextRowId+","+resourceid+","+agentId+")";
				    AMConnectionPool.executeUpdateStmt(insertQry);
				    try{
				        if(parentId == -1){
				            DBUtil.insertParentChildMapper(parentId , resourceid);
							adder.addEUMDependentAttributes(parentId , resourceid);
				        }
				    }catch(Exception e){
				        e.printStackTrace();
				    }
				}
				// End of Changes for sub group monitoring
                try { 
                    // A failure to refresh the category counts is printed and does not stop
                    // scheduling.
                    Constants.refreshSAMCategoryCount(); 
                } catch (Exception e) {
                    e.printStackTrace();
                }
			    
				AM_KeyValueDataCollector amkv = null;
				
				Properties p =  DataCollectionControllerUtil.getAttributeProps(montype);
				// A parent monitor always collects with the EUM parent collector, whatever class
				// the type configured.
				if(isParent){
					AMLog.debug("Parent DC So Dc class ser");
					dcclass = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector";
				}
				if("true".equals(argsprops.getProperty("unmanageMonitor")))
				{
					// The monitor is marked unmanaged before its collector is created and
					// scheduled.
					DataCollectionControllerUtil.updateUnManageMonitors(null, String.valueOf(resourceid));
				}
		    		amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),displayname,montype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);
				// add the instance of the data collector before its first run is scheduled (now):
				// the collector looks itself up here, and takes a monitor it does not find for an
				// agent's
				AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
				// The scheduler is chosen in this order: PrometheusSupported first, even for
				// QueryMonitor; then QueryMonitor and WebsphereMQ go to their own schedulers; all
				// other types go to KeyValue_Monitor. Each task is due at the current time.
				if ("true".equals(argsprops.get("PrometheusSupported"))) {
					amkv.setPrometheusSupported(true);
					Scheduler.getScheduler("Prometheus").scheduleTask(amkv,System.currentTimeMillis());
				}
				else if(montype != null && montype.equals("QueryMonitor")) {
					Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv,System.currentTimeMillis());
				}
				else if(montype != null && montype.equals("WebsphereMQ")) {
					Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
				}
				else{
				    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
				}


				// for JBoss, Weblogic create default screen
				if( (montype.equals("JBOSS-server")) || (montype.equals("WEBLOGIC-server")) )
				{
					// Only JBoss and WebLogic monitors get a default screen, and only once
					// scheduling has not thrown.
					CAMServerDBUtil.createDefaultScreenForResource(resourceid);
				}	
			}
			catch(Exception exc)
			{
				AMLog.debug("Exception e1111---------->"+exc.getMessage());
				exc.printStackTrace();
			}
			finally
			{
			    try{
					// ps is closed here and again in the outer finally; a second close of a JDBC
					// statement has no effect.
					ps.close();
				}catch(Exception e){ }
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception not handled inside, including a failed AM_ScriptArgs insert, makes the
			// call report -1.
			resourceid = -1;
		} finally {
			try{
				if(ps != null){
					ps.close();
				}
			}catch(Exception e){ }
		}
		// -1 if mocreate or a later step without its own catch failed, e.g. the AM_ScriptArgs
		// insert. Steps with their own catch, the scheduling among them, are only logged.
		return resourceid;
	}
	
	/**
	 * Writes the parent-child mapping row first, then adds the EUM dependent attributes between
	 * the two ids.
	 */
	public void mapParentChildRelation(int parentId, int resourceid)
	{
		 AMLog.debug("Adding EUM Dependencies for resid : "+resourceid);
		 AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		 DBUtil.insertParentChildMapper(parentId , resourceid);
		 adder.addEUMDependentAttributes(parentId , resourceid);
	}
	
	/**
	 * Wraps the single group id in a one-element array and delegates.
	 */
	public int createMo(String displayname,String montype, int poll_interval, int baseid, String basetype,String amcreated,  String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult, String addtoapplication, String haid, ArrayList args, boolean isParent, int parentId, int agentId)
	{
		String tempArray[] = {haid};
		int result = createMo(displayname,montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult, addtoapplication, tempArray, args, isParent, parentId, agentId);
		return result;
	}
	/**
	 * Delegates with dcstarted set to 2.
	 */
	public int createMo(String displayname,String montype, int poll_interval, int baseid, String basetype,String amcreated,  String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult, String addtoapplication,String haid[], ArrayList args, boolean isParent, int parentId, int agentId){
		int result = createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult, addtoapplication, haid, args, isParent, parentId, agentId,2);
		return result ;
	}
	/**
	 * Writes every argument into argsprops under the keys createMo(Properties) reads, with numbers
	 * and booleans stored as strings, so the caller's Properties object is changed. A null
	 * addtoapplication, haid, authresult or args is not written, and any earlier value under that
	 * key stays.
	 */
	public int createMo(String displayname,String montype, int poll_interval, int baseid, String basetype,String amcreated,  String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult, String addtoapplication,String haid[], ArrayList args, boolean isParent, int parentId, int agentId, int dcstarted)
	{
		argsprops.setProperty("displayname",displayname);
		argsprops.setProperty("montype",montype);
		argsprops.setProperty("pollinterval",String.valueOf(poll_interval));
		argsprops.setProperty("baseid",String.valueOf(baseid));
		argsprops.setProperty("basetype",basetype);
		argsprops.setProperty("amcreated",amcreated);
		argsprops.setProperty("dcclass",dcclass);
		argsprops.setProperty("dctype",dctype);
		argsprops.setProperty("dcsuccess",String.valueOf(dcsucess));
		argsprops.setProperty("isParent",String.valueOf(isParent));
		argsprops.setProperty("parentId",String.valueOf(parentId));
		argsprops.setProperty("agentId",String.valueOf(agentId));
		argsprops.setProperty("dcstarted",String.valueOf(dcstarted));
		if(addtoapplication != null)
		{
			argsprops.setProperty("addtoapplication",addtoapplication);
		}
		if(haid != null)
		{
			// Stored with put because it is an array; createMo(Properties) reads it back with get.
			argsprops.put("selectedMonitorGroupsId",haid);
		}
		if(authresult!= null)
		{
			argsprops.put("authresult",authresult);
		}
		if(args != null)
		{
			argsprops.put("argumentslist",args);
		}
		return createMo(argsprops);
	}
	/**
	 * Delegates to a new NewMonitorUtil instance with the same arguments.
	 */
	public void insertArgumentsforResource(ArrayList args,int resourceid,int baseid,Properties argsprops,boolean isParent){
	    new NewMonitorUtil().insertArgumentsforResource( args, resourceid, baseid, argsprops, isParent);
	}

	/**
	 * applicationname is the group id as a number string; later steps parse it with
	 * Integer.parseInt and Long.parseLong. Returns 1 on success, the error code of an SQLException
	 * that reaches the outer catch, or -404 for any other exception.
	 */
	public int updateManagedApplicationResources(String applicationname,String displayname,String[] resourcesArg, String pollinterval, Vector vect) throws SQLException	{
		Connection con = null;
		PreparedStatement ps = null;
		AMConnectionPool cp = null;
		try 
		{
		    con = AMConnectionPool.getConnection();
			Vector resources = new Vector();
			// Duplicate ids in the input are added only once, keeping the order of first
			// appearance.
			for(int i = 0; resourcesArg != null && i < resourcesArg.length; i++)
			{
				if(!resources.contains(resourcesArg[i]))
				{
					resources.add(resourcesArg[i]);
				}
				// The group type and the AddHostToHA setting are queried again for each input
				// resource.
				String groupType = getGroupType(applicationname);
				// Example: a Tomcat-server monitor whose InetService target is host01 pulls in the
				// non-HAI managed object named host01, unless host01 is already a child of this
				// group.
				if(isAddHostToHAEnabled() && isServerToBeAssociated(groupType)){
					ResultSet ifResult=null,finalResult=null,hrAddedRes=null;
					PreparedStatement hostPs = null;
					try{
						ifResult = AMConnectionPool.executeQueryStmt("select InetService.TARGETNAME,AM_ManagedObject.TYPE from InetService, "+
												"AM_ManagedObject where AM_ManagedObject.RESOURCEID="+Long.parseLong(resourcesArg[i])+
												" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
						if(ifResult.next()){
							String type = ifResult.getString(2);
							if(type.equals("Tomcat-server") || type.equals("MYSQL-DB-server") || type.equals("WEBLOGIC-server") || type.equals("JBOSS-server") 
								|| type.equals("WEB-server") || type.equals("Apache-server") || type.equals("SMTP-server") || type.equals("POP-server")|| type.equals("MAIL-server")
								|| type.equals("ORACLE-DB-server") || type.equals("WebSphere-server") || type.equals("SNMP") || type.equals("RMI") || type.equals("JMX1.2-MX4J-RMI")
							    || type.equals("MSSQL-DB-server")|| type.equals("SYBASE-DB-server")|| type.equals("DB2-server"))
								{
								hostPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE != 'HAI'");
								hostPs.setString(1, ifResult.getString(1));
								finalResult = AMConnectionPool.executeQuery(hostPs);
								if(finalResult.next()){
									String hostResID = finalResult.getString(1);
									hrAddedRes = AMConnectionPool.executeQueryStmt("select RELATIONSHIPID from AM_PARENTCHILDMAPPER where "+
													"PARENTID="+Long.parseLong(applicationname)+" and CHILDID="+Long.parseLong(hostResID)); 
									if(!hrAddedRes.next())
									{
										if(!resources.contains(hostResID))
										{
											resources.add(hostResID);
										}
									}
								}
							}
						}
					}catch(Exception e){
							// Any failure here, such as a non-numeric id, is logged, and the
							// resource itself stays in the list.
							AMLog.debug("Invalid resourceid given : "+resourcesArg[i]);
					}finally{
						AMConnectionPool.closeResultSet(ifResult);
						AMConnectionPool.closeResultSetandPrepStmt(finalResult, hostPs);
						AMConnectionPool.closeResultSet(hrAddedRes);
					}
				}
			}
		    String query="";

			// Keyed by managed server index, each holding the ids placed on that server. Filled
			// only on an admin server.
			Hashtable<String,JSONArray> mgTable = new Hashtable<String,JSONArray>();
			Vector skipped = new Vector();
			for(int i=0;i<resources.size();i++) {

				String resource=(String)resources.get(i);
				//For site you cant add site to another site
					if(DBUtil.isSiteId(applicationname)){
						if(DBUtil.isChildAlreadyAdded(resource)){
							AMLog.debug(resource+"is already added to a Site. So Will not be added again to a different site.");
							skipped.add(resource);
							continue;
						}
					}
					int childID=Integer.parseInt(resource);
					if(EnterpriseUtil.isAdminServer())
					{
						// Two resources with the same managed server index land in one JSONArray
						// under that index's string key.
						String masID=EnterpriseUtil.getManagedServerIndex(childID)+"";
						JSONArray jsArr=mgTable.get(masID);
						if(jsArr==null)
						{
							jsArr=new JSONArray();
							jsArr.put(resource);
							mgTable.put(masID, jsArr);
						}else{
							jsArr.put(resource);
						}
					}
				    try{
				        // A failed mapping insert is only printed, so the loop goes on with later
				        // steps for the same resource.
				        DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
				    }catch(Exception e1){
				        e1.printStackTrace();
				    }
				    // SSO/ConcurrentUsers
					if(!AMAutomaticPortChanger.isSsoEnabled() || !EnterpriseUtil.isManagedServer)
					{	
						if(Constants.doConcurrentUserResourceUpdate) {
							List<String> uList = new ArrayList<>();
							try {
								// Restricted-role owners of the group and all owners of its parent
								// groups are gathered without duplicates.
								ArrayList<String> alreadyAssignedOwners = DBUtil.getRowsForSingleColumn("select OWNERID from AM_HOLISTICAPPLICATION_OWNERS where HAID="+AMSecurityUtil.parseLong(applicationname, false));
								if(!alreadyAssignedOwners.isEmpty()) {
									for (String owner : alreadyAssignedOwners) {
										if (!uList.contains(owner) && RestrictedUsersViewUtil.isRestrictedRole(owner)) {
											uList.add(owner);
										}
									}
								}
						    	Vector<String> parentMGOwners = new Vector<String>();
						    	RestrictedUsersViewUtil.getParentMGsOwners(parentMGOwners,applicationname);
						    	if(!parentMGOwners.isEmpty()) {
						    		for (String s: parentMGOwners) {
										if(!uList.contains(s)) {
											uList.add(s);
										}
									}
						    	}
						    	if(!uList.isEmpty())
						    	{
						    		AMLog.debug("[CreateNewMo::(updateManagedApplicationResources)]ruser(s) : "+uList);
									// Adds them to the static set RestrictedUsersViewUtil uses to
									// pick users whose resource lists need updating.
									RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.addAll(uList);
						    	}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					vect = null;
					// Associate SYS resources to the process template
					if(!Constants.sqlManager && "SYS".equals(DBUtil.getResourceGroup(Long.parseLong(resource)))) {
						AMProcessTemplateManager.associateNewServerToTemplate(null, Integer.parseInt(resource), null);
					}
			}
			// On an admin server, the group's new members are synced to managed servers only when
			// the group has a dependent device entry, and the same check is made for each
			// subgroup.
			if(EnterpriseUtil.isAdminServer())
			{
				if(AMCacheHandler.getDependentDevice(applicationname)!=null){
					EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, applicationname, 1);
				}
				//Checking the subgroups and dependency requests for nested subgroups
				Hashtable<String,Hashtable<String,JSONArray>> subMgTable=DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(applicationname,true);
				Enumeration<String> enu=subMgTable.keys();
				while(enu.hasMoreElements())
				{
					String subGroupID=enu.nextElement();
					Hashtable<String,JSONArray> subTable=subMgTable.get(subGroupID);
					if(AMCacheHandler.getDependentDevice(subGroupID)!=null){
						EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 1);
					}
				}
			}

				// For dependent of subgroup on monitorgroup
			    AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

				// Dependencies and audit records are added for every listed resource except those
				// skipped for sites.
				for(int i=0;i<resources.size();i++) {
                    if(skipped.contains(resources.get(i))){
						// no need to add
				    }else{
				        adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
				        ThresholdAssociationUtil.auditForMonitorAssosiationInMG(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
				    }
				}

			//To update the Modified Date Lets Update with HAID
				updateDate(applicationname);
			
			// Sites get no RCA run; other groups run RCA twice with the argument sets shown.
			if(!DBUtil.isSiteId(applicationname)){
			    new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),17,System.currentTimeMillis(),true,true,1);
				new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);
			}
			try{
			    if( EnterpriseUtil.isAdminServer()){
					// A failure to record the MAS sync details is printed; the method still
					// returns 1.
					DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname,"edit");
				}
			}catch(Exception ee){
		    		ee.printStackTrace();
			}
			return 1;
		} 
		catch(SQLException se)
		{
			se.printStackTrace();
			vect=null;
			// The database error code becomes the return value.
			return se.getErrorCode();
		}
		catch(Exception e) 
	    {
			e.printStackTrace();
			vect=null;
			// -404 marks a failure that is not an SQLException, such as a non-numeric id.
			return -404;
	    }
		finally
		{
			try
			{
				if(ps != null)
				{
					ps.close();
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
	}
	/**
	 * Sets the group's modified date to the current time in milliseconds. Failures, including a
	 * non-numeric haid, are only printed.
	 */
	private void updateDate(String haid) throws Exception {
		AMConnectionPool cp = AMConnectionPool.getInstance();

		try{
	    		cp.executeUpdateStmt("update AM_HOLISTICAPPLICATION set modifieddate="+System.currentTimeMillis()+
					     " where haid="+Long.parseLong(haid));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns "1" when the group has no row or the query fails, so such a group counts as one that
	 * may get hosts added.
	 */
	public String getGroupType(String haid){
		AMConnectionPool.getInstance();
		ResultSet typers = null;
		String groupType="1";
		try{
		    typers = AMConnectionPool.executeQueryStmt("select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID="+Long.parseLong(haid));
			if(typers.next()){
			    groupType = typers.getString("GROUPTYPE");
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{ /* Closing result set to free DB resources */
				try{
					if (typers != null){
						typers.close();
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
			return groupType;
	}

/**
 * Reads the AddHostToHA global setting. A missing row, a value other than "true" (case ignored) or
 * any error gives false.
 */
private boolean isAddHostToHAEnabled(){
		boolean h2HAEnabled = false;
		try{
		    AMConnectionPool.getInstance();
		    ResultSet rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='AddHostToHA'");
			if(rs.next() && (rs.getString(1)).equalsIgnoreCase("true")){
				h2HAEnabled= true;
			}
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return h2HAEnabled;
	}

	/**
	 * Group types 1003, 1004 and 1005 never get host servers added; any other value, including the
	 * default "1", does.
	 */
	public boolean isServerToBeAssociated(String groupType){
		if((groupType.equals("1003")) || (groupType.equals("1004")) || (groupType.equals("1005"))){
			return false;
		}
		return true;
	}

	/**
	 * Parses an integer setting, falling back to defaultValue. A missing or blank value returns
	 * the default silently. "600" gives 600. "abc" or "12 " with a trailing space fails parseInt,
	 * is logged, and returns the default.
	 */
	private int checkIfValidInteger(Properties argsprops, String key, int defaultValue)
	{
	    int result = defaultValue;
	    try
	    {
	        String value = argsprops.getProperty(key);
	        if(value == null || value.trim().length() == 0)
	        {
	            return result;
	        }
	        result = Integer.parseInt(value);
	    }
	    catch(Exception ex)
	    {
	        StartUtil.printStr("CreateNewMo.checkIfValidInteger():ERROR: The value for a key "+argsprops.getProperty(key)+" is invalid");
	    }
	    return result;
	}
}
