package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf
{
	public static HashMap displayNameMap;
	private String availStatus = "-1";
	private String rcaMessage = "";
	private boolean monitorVMs = true;
	private Boolean manageChild = null;
	public Properties attriValueProp = new Properties(); //Added to store attribute value

	/**
	 * Reads the child resource block that follows the current line. A "resource name|..." header
	 * row sets the columns, and every later row creates or updates one child monitor under the
	 * parent. Parsing stops at the "<--childresource ... ends-->" marker or when the tokens run
	 * out.
	 */
	protected void parseAndAddChildResource(StringTokenizer confoutput,String currentline,HashMap parentdescmap, Properties discProps)
	{// code added for VMDiscovery Purpose
		boolean isChildArgInserted = false;
		String childmonitortype = null;
		String parentmonitortype = null;
		String monitorname = null;
		String displayname = null;
		int poll_interval = -1;
		int baseid = -1;
		ResultSet basetypedescset = null;
		String delimiter = null;
		String amcreated = null;
		String dctype = null;
		String dcclass = null;
		String basetype = null;
		int childresourceid = -1;
		int parentid = -1;
		ResultSet parentdescset = null;
		PreparedStatement psQuery = null;
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();


		try
		{
			AMManagedObjectDao.getAMManagedObjectDao();
			childmonitortype = getChildMonitorType(currentline);
			parentid = ((Integer)parentdescmap.get("parentid")).intValue();
			parentmonitortype = (String)parentdescmap.get("parenttype");
			AMLog.debug(" [amscript] childmonitortype:"+childmonitortype+", parentid: "+parentid);
			String parentdescqry = "select * from AM_ScriptArgs where resourceid="+parentid;
			parentdescset = AMConnectionPool.executeQueryStmt(parentdescqry);
			// Children take the parent's poll interval. It stays -1 when the parent has no
			// AM_ScriptArgs row and the type is not overridden below.
			if(parentdescset.next())
			{
				poll_interval = parentdescset.getInt("pollinterval");
			}
			// These types ignore the parent interval: 3600 seconds for the Azure types, 15*60 =
			// 900 seconds for the online services.
			if (childmonitortype.equals("AzureStorageAccount") || childmonitortype.equals("AzurePremiumStorageAccount")
					|| childmonitortype.equals("AzureDNSZone") || childmonitortype.equals("AzurePrivateDNSZone")) {
				poll_interval = 3600;
			} else if (childmonitortype.equals("ExchangeOnline") || childmonitortype.equals("SharepointOnline") || childmonitortype.equals("SkypeForBusinessOnline")) {
				poll_interval = 15*60; // Default polling interval would be 15 minutes
			}
			String basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME=?";
			psQuery = AMConnectionPool.getPreparedStatement(basetypeqry);
			psQuery.setString(1,childmonitortype);
			basetypedescset = AMConnectionPool.executeQuery(psQuery);
			if(basetypedescset.next())
			{
				baseid = basetypedescset.getInt("TYPEID");
				delimiter = basetypedescset.getString("OPDELIMITER");
				amcreated = basetypedescset.getString("AMCREATED");
				dctype = basetypedescset.getString("DCTYPE");
				dcclass = basetypedescset.getString("DCCLASS");
				basetype = basetypedescset.getString("BASETYPE");
			}

			// Records the parent type on the child's type row before any child is created.
			String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
			psQuery = AMConnectionPool.getPreparedStatement(updateParentType);
			psQuery.setString(1, parentmonitortype);
			psQuery.setString(2,childmonitortype);

			psQuery.executeUpdate();

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AMLog.fatal("Unable to add child resources for type "+childmonitortype);
			// Without the type lookup there is nothing to create, so no line of the block is read.
			return;
		}
		finally
		{
			AMConnectionPool.closeStatement(parentdescset);
			AMConnectionPool.closeStatement(basetypedescset);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		HashMap<String, String> argvalues = new HashMap<String, String>();
		// The header columns live across all rows of the block, so the header row has to come
		// before any data row.
		ArrayList tokenList = new ArrayList();
		HashMap columnHeader = new HashMap();
		monitorloop :
			while(confoutput.hasMoreTokens())
			{
				try
				{
					monitorname = null;
					String newLine = ((String)confoutput.nextToken()).trim();
					StringTokenizer monitorDetails = new StringTokenizer(newLine,"|");
					// A line with no '|' is taken whole as both name and display name. The end
					// marker arrives through this path.
					if(monitorDetails.countTokens()==1)
					{
						monitorname = newLine;
						displayname = monitorname;
					}
					else
					{
						// The header is matched case-insensitively and is never created as a
						// monitor itself.
						if(newLine.toLowerCase().startsWith("resource name|"))
						{
							while(monitorDetails.hasMoreTokens())
							{
								String currentToken = ((String)monitorDetails.nextToken()).trim();
								tokenList.add(currentToken);
								if(currentToken.startsWith("@Argument-"))
								{
									// 10 is the length of "@Argument-", so "@Argument-host" is
									// stored under "host". The empty value makes the argument map
									// non-empty before any data row.
									int endIndex=10;
									argvalues.put(currentToken.substring(endIndex, currentToken.length()),"");
								}
							}
							columnHeader.put(childmonitortype, tokenList);
							continue monitorloop;
						}
						else
						{
							int ct =0;
							while(monitorDetails.hasMoreTokens())
							{
								// Values map to headers by position. StringTokenizer drops empty
								// fields, so "a||b" moves b into the second column. A row longer
								// than the header throws here and is skipped by the row-level
								// catch.
								String columnHeading = (String) tokenList.get(ct);
								String currentToken = ((String)monitorDetails.nextToken()).trim();                                
								if(columnHeading.startsWith("@Argument-"))
								{
									int endIndex=10;
									// The argument map is shared by all rows, so a row that omits
									// a column keeps the previous row's value.
									argvalues.put(columnHeading.substring(endIndex, columnHeading.length()),currentToken);
								}
								else if(columnHeading.startsWith("@Attribute-"))
								{
									// 11 is the length of "@Attribute-".
									int endIndex=11;
									String attributeId = columnHeading.substring(endIndex, columnHeading.length());
									attriValueProp.setProperty(attributeId, currentToken); //Added to fetch the attributes.
								}
								else if(columnHeading.equalsIgnoreCase("resource name"))
								{
									monitorname = currentToken;
									displayname = monitorname;
								}
								else if(columnHeading.equalsIgnoreCase("display name"))
								{
									displayname = currentToken;
								}
								else if(columnHeading.equalsIgnoreCase("monitor vms"))
								{
									if(currentToken.equalsIgnoreCase("False"))
									{
										// Only ever set to false here, so once a row says False,
										// later rows in this instance are also handled as
										// unmanaged.
										monitorVMs = false;
									}
								}
								else if(columnHeading.equalsIgnoreCase("Manage Child"))
								{
									if(currentToken.equalsIgnoreCase("False"))
									{
										// While no row has carried this column the flag stays
										// null, and the managed state of children is left alone.
										manageChild = false;
									}
									else
									{
										manageChild = true;
									}
								}
								else if(columnHeading.equalsIgnoreCase("Availability"))
								{
									// The value is inverted: "0" stores "1", and anything else
									// stores "0".
									if(currentToken.equals("0"))
									{
										availStatus = "1";
									}
									else
									{
										availStatus = "0";
									}
								}
								else if (columnHeading.equalsIgnoreCase("RCA Message"))
								{
									rcaMessage = currentToken;
								}
								ct++;
							}
						}
					}                    
					// The end marker of the child resource block stops the parsing
					if(monitorname.indexOf("<--childresource")!=-1 && monitorname.indexOf("ends-->")!=-1)
					{
						break monitorloop;
					}
					// Conf monitor types also pass the parsed arguments to the id lookup.
					boolean isConf = ConfMonitorConfiguration.getInstance().isConfMonitor(childmonitortype);
					if(isConf){
						Properties argsprops = new Properties();
						argsprops.putAll(argvalues);
						childresourceid = getChildMonitorResourceId(monitorname,childmonitortype,parentid,displayname,argsprops,isConf);
					}
					else
					{
						childresourceid = getChildMonitorResourceId(monitorname,childmonitortype,parentid,displayname);
					}
					// An existing child only has its managed state and ADDM details synced.
					// Creation and data collection are skipped.
					if(childresourceid!=-1)
					{                        
						if(manageChild != null && manageChild && DataCollectionControllerUtil.isUnManaged(String.valueOf(childresourceid)))
						{
							DataCollectionControllerUtil.updateManageMonitors(null,childresourceid+""); 
							DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
							DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
						}
						if(manageChild != null && !manageChild && !DBUtil.isUnManaged(String.valueOf(childresourceid)))
						{
							DataCollectionControllerUtil.updateUnManageMonitors(null,childresourceid+"");
							DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
							DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
							// Setting the flag back to true keeps a later row without this column
							// from unmanaging its child as well.
							manageChild = true;
						}
						if(!monitorVMs && DBUtil.isUnManaged(String.valueOf(childresourceid))){							
							ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
						}
						if(discProps != null) // this block will be executed only in case of ADDM VM discovery
						{
							AMLog.logDiscoveryInfo("Already added==> Virtual Machines VIA ADDM Discovery."+displayname +" UUID:"+ monitorname+" VMResID:"+childresourceid);
							String esxHostName = discProps.getProperty("esxHostName");
							Map vmMap = new HashMap();
							vmMap.put("vmResId",childresourceid);                                    
							vmMap.put("monitorName",monitorname);
							vmMap.put("deviceDisplayName", displayname);
							vmMap.put("esxHostName",esxHostName);

							vmMap.put("isNew",""+false);
							// The discovery map must hold an entry for this display name;
							// otherwise putAll throws on null and the row is skipped.
							vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
							vmMap.put("parentid",discProps.get("parentid")); //Adding ADDM parentId details to vmMap
							if(discProps.get("vmDiscInstance") != null){
								ADDMVMDiscovery vmDisc = (ADDMVMDiscovery)discProps.get("vmDiscInstance");
								vmDisc.setVMDetMap(vmMap);
							}else if(discProps.get("discUtilInstance") != null){
								DiscoveryUtil discUtil = (DiscoveryUtil)discProps.get("discUtilInstance");
								vmMap.put("discoveryID",discProps.get("discoveryID"));//adding discoveryID to vmMap
								discUtil.insertVMEntriesForADDM(vmMap);
							}
						}
						continue monitorloop;
					}
					childresourceid = NewMonitorUtil.mocreate(displayname,monitorname,childmonitortype,parentid,2); // Creation of childmo

					// Code for VMDiscovery process.
					if(discProps != null) // this block will be executed only in case of ADDM VM discovery
					{
                    AMLog.logDiscoveryInfo("Adding Virtual Machines VIA ADDM Discovery."+displayname +" UUID:"+ monitorname+" VMResID:"+childresourceid);
				    Map vmMap = new HashMap();
					String esxHostName = discProps.getProperty("esxHostName");
					 vmMap.put("vmResId",childresourceid);
					 vmMap.put("monitorName",monitorname);
					 vmMap.put("deviceDisplayName",displayname);
					 vmMap.put("esxHostName",esxHostName);
					 // Same as the existing-child branch, except that isNew is true.
					 vmMap.put("isNew",""+true);
					 vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
					 vmMap.put("parentid",discProps.get("parentid")); //Adding ADDM parentId details to vmMap
					 if(discProps.get("vmDiscInstance") != null){
						 ADDMVMDiscovery vmDisc = (ADDMVMDiscovery)discProps.get("vmDiscInstance");
						 vmDisc.setVMDetMap(vmMap);
					 }else if(discProps.get("discUtilInstance") != null){
						 DiscoveryUtil discUtil = (DiscoveryUtil)discProps.get("discUtilInstance");
						 vmMap.put("discoveryID",discProps.get("discoveryID"));//adding discoveryID to vmMap
						 discUtil.insertVMEntriesForADDM(vmMap);
					 }
				 }
					// Added the following code to log the details in the appmanager output log file
					else
					{
						AMLog.debug("[amscript] displayname:"+displayname +", monitorname: "+ monitorname+", childresourceid: "+childresourceid);
					}

					if (EnterpriseUtil.isIt360MSPEdition && childmonitortype.equals("VirtualMachine")) {
						ResultSet hasChildrenRes = null;
						try {
							String siteId = "-1";
							siteId = CustomerManagementAPI.getSiteID(Integer.toString(parentid));
							AMLog.debug("[amscript] siteId: "+siteId);
							// The site id text must be numeric. A parse or lookup failure is only
							// logged, and creation carries on.
							DBUtil.insertParentChildMapper(Integer.parseInt(siteId), childresourceid);
						} catch(Exception ex) {
							AMLog.debug("Error in amscriptdatacollector: " + ex.getMessage());
						} finally {
							if(hasChildrenRes != null) {
								hasChildrenRes.close();
							}
						}
					}

					// A non-positive id means creation failed, and everything after this point
					// needs a real resource id.
					if(childresourceid<=0)
					{
						AMLog.debug("Unable to add child resource "+monitorname+" for type "+childmonitortype);
						continue monitorloop;
					}

					if(!monitorVMs){
						DataCollectionControllerUtil.updateUnManageMonitors(null,childresourceid+"");
						ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
					}

					if(manageChild != null && !manageChild && !DBUtil.isUnManaged(String.valueOf(childresourceid)))
					{
						DataCollectionControllerUtil.updateUnManageMonitors(null,childresourceid+"");
						DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
						DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
						manageChild = true;
					}

					// Availability is updated unless DBUtil.getDCStarted returns 5. Unmanaged
					// children are still updated when VMs are not monitored and the child is not
					// under maintenance.
					if(DBUtil.getDCStarted(childresourceid) != 5) {
						if(!DBUtil.isUnManaged(String.valueOf(childresourceid)) || (!monitorVMs && !DataCollectionControllerUtil.underMaintenance(childresourceid))) {
							updatechildAvailability(childmonitortype, Integer.toString(childresourceid));
						}
					}

					displayNameMap.put(childresourceid,displayname);

					// The argument map is never null. It is empty only when the header had no
					// @Argument- columns.
					if(argvalues!=null && !(argvalues.isEmpty()))
					{
						isChildArgInserted = NewMonitorUtil.insertChildArgument(baseid,childmonitortype,childresourceid,argvalues);
					} else if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(baseid)){
						ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(baseid, childresourceid);
					}
					//Added to fetch the attributes.
					if(!(attriValueProp.isEmpty()))
					{
						NewMonitorUtil.insertChildAttributes(attriValueProp,childresourceid);
						// Cleared so this child's attribute values are not written again for the
						// next created child.
						attriValueProp.clear();
					}
					// Dependency addition
					if(!parentmonitortype.equals(childmonitortype)){
						adder.addDependentAttributes(parentid,childresourceid);
					}
					ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(childresourceid);//This will associate the existing fault template/action profile to monitor template
					if(parentmonitortype.equals(childmonitortype))
					{
						int healthId = Integer.parseInt(AMAttributesCache.getHealthId(childmonitortype));
						// The type's health id is used as both the parent and the child attribute.
						String queryToInsertRCMapper = "insert into AM_RCAMAPPER values("+parentid+","+healthId+","+childresourceid+","+healthId+");";
						AMLog.debug("AMScriptDataCollector : parseandaddchildresources : Insert Query to add entry in RCAMapper : "+queryToInsertRCMapper);
						AMConnectionPool.executeUpdateStmt(queryToInsertRCMapper);
					}

					try{
						DBUtil.insertParentChildMapper(parentid,childresourceid);
					}catch(Exception ee){
						ee.printStackTrace();
					}

					PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid," +
							"scriptname," +
							"arguements," +
							"opfile," +
							"opdelimiter," +
							"timeout," +
							"mode," +
							"displayname," +
							"pollinterval," +
							"serversite," +
							"executiondirectory," +
							"serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
					// The child row stores the resource name as the script name, a fixed 120
					// timeout, the type's delimiter and the parent-derived poll interval. The
					// script-related columns are left empty.
					ps.setInt(1,childresourceid);
					ps.setString(2,monitorname);
					ps.setString(3,"");
					ps.setString(4,"");
					ps.setString(5,delimiter);
					ps.setInt(6,120);
					ps.setString(7,"");
					ps.setString(8,displayname);
					ps.setInt(9,poll_interval);
					ps.setString(10,"");
					ps.setString(11,"");
					ps.setString(12,"");

					ps.executeUpdate();

					adder.addInterDependentAttributes(childresourceid);
					// If the type belongs to a resource group, the child also depends on the first
					// managed object of that group type. Failures here are only printed.
					String qry="select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
					java.sql.ResultSet rs=null;
					java.sql.ResultSet rs1=null;

					try
					{
						psQuery = AMConnectionPool.getPreparedStatement(qry);
						psQuery.setString(1,childmonitortype);
						rs=AMConnectionPool.executeQuery(psQuery);
						if(rs.next())
						{
							String group=rs.getString(1);
							if(group!=null)
							{
								qry="select resourceid from AM_ManagedObject where type=?";
								psQuery = AMConnectionPool.getPreparedStatement(qry);
								psQuery.setString(1,group);
								rs1=AMConnectionPool.executeQuery(psQuery);
								if(rs1.next())
								{
									int resid=rs1.getInt(1);
									adder.addDependentAttributes(resid,childresourceid);
								}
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
						AMConnectionPool.closeStatement(rs1);
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					if("VirtualMachine".equals(childmonitortype))
					{
						associateVMforVC(parentid,childresourceid);
					}

					//Datacollection triggering

					AM_KeyValueDataCollector amkv = null;
					Properties p = DataCollectionControllerUtil.getAttributeProps(childmonitortype);
					Properties args = new Properties();  
					args.putAll(argvalues);
					DifferentialPollingUtil.handlePerformanceDataCollection(childmonitortype, childresourceid, false, args);
					amkv = new AM_KeyValueDataCollector(String.valueOf(childresourceid),displayname,childmonitortype,basetype,baseid,p,amcreated,dcclass,dctype,2);
					// WebsphereMQ children run on the "MQSeries" scheduler and all others on
					// "KeyValue_Monitor". Both are scheduled to start right away.
					if(childmonitortype != null && childmonitortype.equals("WebsphereMQ"))
					{
						Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
					}
					else
					{
						Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
					}

					// Registers the collector under the child id as a string.
					AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);

					AMLog.debug("Datacollection Triggering completed");
					AMLog.debug("[IT360-MSP CHILD SITE MAPPING]childresourceid "+ childresourceid+" monitor name "+ monitorname+" monitor type "+childmonitortype +" parentId "+ parentid);
					// Also maps the child to the site that owns its parent, when the parent has
					// one.
					if(EnterpriseUtil.isIt360MSPEdition && parentid > 0 && childresourceid > 0) {
						ResultSet resultSet = null;
						try {
							String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = "+parentid;
							resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
							int siteId = -1;
							if(resultSet != null && resultSet.next()) {
								siteId = resultSet.getInt("SITEID");
							}
							if(siteId > 0){
								int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER","RELATIONSHIPID");
								String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextId+","+siteId+","+childresourceid+")";
								AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);		
								AppManagerUtil.logChildMOAddition(Integer.toString(childresourceid), Integer.toString(siteId));
									
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							AMConnectionPool.closeStatement(resultSet);
						}
					}
					// A non-positive id already ended the row, so this condition always holds and
					// every created child is audited.
					if(isChildArgInserted || childresourceid != -1){
						AuditUtil audit = new AuditUtil();
						audit.addChangestoAudit(182, Long.valueOf(childresourceid).longValue(), "am.audit.addmonitor.desc" , new String[]{" "+parentmonitortype+" ("+childmonitortype+", "+childresourceid+")"}, System.currentTimeMillis());
					}

				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					AMLog.fatal("Unable to parse and add the resource "+monitorname+" for type "+childmonitortype);
				}
			}//monitorloop

	}
	/**
	 * Lookup for ordinary types, with no arguments and the conf-monitor flag off.
	 */
	private int getChildMonitorResourceId(String childresourcename, String childresourcetype, int parentid, String newDisplayname)
	{
		return getChildMonitorResourceId(childresourcename, childresourcetype, parentid, newDisplayname, null,false);
	}
	
}
