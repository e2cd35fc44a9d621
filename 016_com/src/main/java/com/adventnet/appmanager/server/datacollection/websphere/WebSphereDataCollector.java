/*
 * Runs one poll of an application-server monitor. It skips the poll when the monitor is unmanaged
 * or under maintenance, then reads SSL, connection and deployment settings from the database and
 * probes the server with WebSphereDiscovery. It then fetches a nested Properties tree through a
 * version-specific servlet collector. Each module in that tree is matched to child rows in the
 * database, wrapped as ApplnData for threshold checks, and bound into one batched insert statement
 * per module, which executeBatch runs at the end. In BASE mode the monitor is one server; in any
 * other mode every node:server key is a child monitor, created the first time it is seen, and the
 * cell's availability depends on all of them. getCollectedData returns null on every path, so
 * results reach the rest of the program only through the database.
 */
package com.adventnet.appmanager.server.datacollection.websphere;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.websphere.WebSphereDiscovery;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.websphere.data.WASEJBData;
import com.adventnet.appmanager.server.websphere.data.WASJDBCData;
import com.adventnet.appmanager.server.websphere.data.WASJVMData;
import com.adventnet.appmanager.server.websphere.data.WASServletData;
import com.adventnet.appmanager.server.websphere.data.WASSystemData;
import com.adventnet.appmanager.server.websphere.data.WASThreadData;
import com.adventnet.appmanager.server.websphere.data.WASTransactionData;
import com.adventnet.appmanager.server.websphere.data.WASWebAppData;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collector used by the data-collection framework through ApplnDataCollectionInf. An instance
 * holds the attribute id-to-name map, loaded once when it is built, and an attributesAdder that
 * each poll replaces. The insert helpers (checkAndInsertIntoAM_MO and
 * checkAndInsertIntoAM_MO_WLS_JDBC) dereference attributesAdder without a null check, so it must
 * be set before insertIDsToDB runs.
 */
public class WebSphereDataCollector implements ApplnDataCollectionInf

{
	/**
	 * Marker written to AM_RESOURCECONFIG.ERRORMSG in BASE mode once the child objects of a server
	 * have been inserted. While it is present, later BASE polls skip insertIDsToDB.
	 */
	public static final String GOTALLPROPS = "Got All the Properties";
	/**
	 * Recognised by updateErrorsforMonitor, which maps it to its own resource key; no collection
	 * path in this class writes it.
	 */
	public static final String INPROGRESS = "DataCollection in Progress. Please wait.";
	/**
	 * Success state stored in AM_WAS_ConnectionProp.ERRORMSG; updateErrorsforMonitor turns it into
	 * the key am.datacollection.success.
	 */
	public static final String STARTED = "DataCollection started.";
	/**
	 * Down state stored in AM_WAS_ConnectionProp.ERRORMSG when the probe fails or a server reports
	 * itself unavailable.
	 */
	public static final String DOWN = "Websphere monitor is down.";
	public static Hashtable contexttable = new Hashtable();
	private AMConnectionPool cp = null;
	/**
	 * Maps an attribute id, as a decimal string, to the ATTRIBUTE name from AM_ATTRIBUTES;
	 * processForThreshold uses the name as the key to look up in each ApplnData's properties.
	 */
	private Properties attributeProp = null;
    /**
     * Lower bound, inclusive, of the BETWEEN filter in processForThreshold; together with maxAttId
     * it limits threshold checks to attribute ids 501 through 599.
     */
    private int minAttId = 501;
    private int maxAttId = 599;
    /**
     * Replaced with a new instance during every poll and shared with getResourceIDForServer and
     * the insert helpers for registering dependent attributes of new resources.
     */
    private AMAttributesDependencyAdder attributesAdder = null;
    /**
     * The attribute map is filled only here, so attribute rows added to AM_ATTRIBUTES later are
     * not seen by an instance that already exists.
     */
    public WebSphereDataCollector()
    {
		cp = AMConnectionPool.getInstance();
		attributeProp = new Properties();
		collectAttributeIds();
    }
	/**
	 * Ignores its argument; all setup is done in the constructor.
	 */
	public void initialize(String xmlName)
	{
	}
	/**
	 * Performs the whole poll for one monitor and returns null on every path. The BASE branch
	 * stores data against the monitor's own id. The other branch treats the monitor as a cell and
	 * routes each reported server's data to a child resource id. Both branches close every
	 * ResultSet and the prepared statements in statementTable in their finally blocks.
	 */
	private ApplnData[] getCollectedDataThroughServlet(CollectData coldata)
	{
		long timetaken2=-1;
		long timetaken4=-1;
		long dcStartTime = System.currentTimeMillis();
		long pollinterval = coldata.getPollInterval();
		long nextpoll = dcStartTime + 300000L;
		// pollInterval is in seconds; for example, 300 gives dcStartTime + 300000 ms. This
		// next-poll time is passed to every error update in the poll.
		nextpoll = dcStartTime + (pollinterval*1000L);
		ResourceConfig obj = (ResourceConfig)coldata;
		int resourceId = obj.getresourceID();
		// The monitor's own id. In the non-BASE branch it identifies the cell, while each server
		// gets its own id from getResourceIDForServer.
		int ndresourceid=resourceId;
		String ndname=obj.getResourceName();
		// Defaults used until AM_WAS_ConnectionProp supplies a USERNAME that is not null, empty or
		// the literal text NULL.
		String username = "test";
		String password = "test";
		String xmlResp=null;
		Hashtable statementTable = new Hashtable();
		// The batch statements are prepared before the early returns, so each exit path below must
		// call closeStatementTable.
		setStatementVector(statementTable);
		// An unmanaged monitor gets only an information message; no probe is made and no
		// availability is recorded.
		if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)))
		{
				Constants.updateErrors(resourceId, "information", "am.datacollection.unmanaged", dcStartTime, nextpoll, -1, dcStartTime);
				closeStatementTable(statementTable);
				return null;
		}

		// Maintenance is checked against attribute 526, the same id used below as availabilityId.
		if (DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceId), 526, dcStartTime))
		{
				Constants.updateErrors(resourceId, "information", "am.datacollection.maintenance", dcStartTime, nextpoll, -1, dcStartTime);
				closeStatementTable(statementTable);
				return null;
		}	
		// The topology object, looked up by resource name, supplies the protocol version that
		// picks the collector class. If the lookup fails, version stays null and the default
		// collector is used.
		TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		InetService wasobject = null;
		try
		{
			wasobject = (InetService) tapi.getByName(obj.getResourceName());
		}
		catch(Exception e)
		{
			AMLog.fatal("WAS : Object Doesn't exists",e);
		}
		String version = null;
		if(wasobject!=null)
		{
			version = wasobject.getProtocolVersion();
			
		}
		// getMode supplies mode, ndhost and ndport; when mode comes back null, BASE is used.
		Properties details=getMode(resourceId);
		String mode=details.getProperty("mode");
		if(mode!=null)
		{
			AMLog.debug("Mode of Installation for the WebSphere Server "+ndname+" is "+mode);
		}
		else
		{
			mode="BASE";
		}
		ResultSet set = null;
		ResultSet set1 = null;
		Properties properties = null;
		WebSphereServletDataCollector collector = null;
		String target = ((ResourceConfig)coldata).getHostName();
		String ipaddress = ((ResourceConfig)coldata).getTargetAddress();
		int port = coldata.getApplnDiscPort();
		long responseTime = -1;
		boolean sslenabled = false;
		try
		{
			String qry = "Select * from AM_WAS_INFO where RESOURCEID="+resourceId;
			set = AMConnectionPool.executeQueryStmt(qry);
			// Only the stored text "true" turns SSL on. When no AM_WAS_INFO row exists, sslenabled
			// stays false.
			if(set.next())
			{
				String ssl = set.getString("SSLENABLED");
				sslenabled = ssl.equals("true")?true:false;			
			}
		}
		catch(Exception e)
		{
				e.printStackTrace();
		}
		closeResultSet(set);
		// BASE handles a single server. Any other mode takes the cell branch further down.
		if(mode.equals("BASE"))
		{
			try
			{
				// ERRORMSG of the monitor's AM_RESOURCECONFIG row equals GOTALLPROPS once the
				// child objects were inserted. With no row, the poll ends without recording
				// anything.
				String statusQuery = "select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID="+resourceId;
				set = AMConnectionPool.executeQueryStmt(statusQuery);
				if (set.next())
				{
					
					String queryToUpdateConnectionProp = null;
					String errMessage = set.getString("ERRORMSG");
				    AMConnectionPool cp = AMConnectionPool.getInstance();
					// The stored password is decoded inside the query through DBQueryUtil.decode
					// and returned under the alias PASSWORD.
					String query = "select ID , SOAPPORT , USERNAME , "+ DBQueryUtil.decode("PASSWORD")+  " as PASSWORD , ERRORMSG  from AM_WAS_ConnectionProp where ID="+resourceId;
					try
						{
							// The first result set is closed before the second query runs. It
							// stays referenced in set and is closed again in finally, which
							// closeResultSet tolerates.
							set.close();
						}
						catch(Exception rsexc)
						{
							rsexc.printStackTrace();
						}
					set1 = AMConnectionPool.executeQueryStmt(query);
					String dcStartedMsg = STARTED;
					int soapport = 8880;
					// With no connection row, one is seeded with SOAP port 8880 and STARTED, and
					// the defaults above are used for this poll.
					if (!set1.next())
					{
							AMLog.debug("WebSphere : !!! NO ROW IN CONN PROP for resourceId : "+resourceId);
							query = "insert into AM_WAS_ConnectionProp (ID, SOAPPORT, ERRORMSG) values("+resourceId+",8880,'"+STARTED+"')";
							updateErrorsforMonitor(resourceId, "information", STARTED, nextpoll, dcStartTime);
							AMConnectionPool.executeUpdateStmt(query);
					}
					else
					{
							dcStartedMsg = set1.getString("ERRORMSG");
							soapport = set1.getInt("SOAPPORT");
							// Username and password are replaced together, and only when USERNAME
							// holds a real value.
							if(set1.getString("USERNAME")!=null && !set1.getString("USERNAME").equals("") && !set1.getString("USERNAME").equals("NULL"))
							{
								username = set1.getString("USERNAME");
								password = set1.getString("PASSWORD");
							}                                            
                     }
					try
					{
						set1.close();
					}
					catch(Exception rs1exc)
					{
						rs1exc.printStackTrace();
					}
					// The probe gets the target host, the application port, the protocol version,
					// the SOAP port, the SSL flag and the mode. In BASE mode it gets no
					// credentials.
					WebSphereDiscovery udisc = new WebSphereDiscovery();
					com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo d = new com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo();
					d.setTargetAddress(target);
					d.setPortNo(port);
					if(version !=null)
					{
							d.setUserProperty("protocolVersion",version);
					}
					if(Integer.toString(soapport)!=null)
					{
							d.setUserProperty("soapPort",soapport+"");
					}
					d.setUserProperty("sslenabled",sslenabled+"");
					d.setUserProperty("mode",mode);
					long start = System.currentTimeMillis();
					// responseTime is the wall-clock duration of this probe in milliseconds, and
					// it is the value later checked against attribute 533.
					boolean result = udisc.checkResourceType(d,Constants.socketTimeOut);
					responseTime = System.currentTimeMillis() - start;
					// The servlet collector runs only after a successful probe; when the probe
					// fails, properties stays null and the down path below is taken.
					if(result)
					{
						try
						{
							if(version !=null)
							{
								// A version starting with 6 or 7 uses
								// WebSphere6ServletDataCollector. Version 5, any other version and
								// a null version all use WebSphereServletDataCollector; the
								// version 5 case also times the fetch in timetaken2.
								if(version.startsWith("6") || version.startsWith("7"))
								{
									WebSphere6ServletDataCollector collector1 = new WebSphere6ServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
									collector1.setIpaddress(ipaddress);
									properties = collector1.getProperties();
								}
								else if(version.startsWith("5"))
								{
									long version5Start = System.currentTimeMillis();
									collector = new WebSphereServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
									collector.setIpaddress(ipaddress);
									properties = collector.getProperties();
									timetaken2=System.currentTimeMillis()-version5Start;
								}
								else
								{
									collector = new WebSphereServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
									collector.setIpaddress(ipaddress);
									properties = collector.getProperties();
								}
							}
							else
							{
								collector = new WebSphereServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
								collector.setIpaddress(ipaddress);
								properties = collector.getProperties();
							}
							// A new adder is created for each poll and registers the monitor's own
							// dependent attributes. insertIDsToDB, called a few lines below,
							// relies on this field being set.
							attributesAdder = new AMAttributesDependencyAdder();
							this.attributesAdder.addInterDependentAttributes(resourceId);
							// The reset to STARTED is only prepared here. The query runs later,
							// and only if the availability threshold returns 5.
							if(!dcStartedMsg.equals(STARTED))
							{
									queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+STARTED+"' where ID="+resourceId;
									updateErrorsforMonitor(resourceId, "information", STARTED, nextpoll, dcStartTime);
							}
							// Child rows are inserted only until the GOTALLPROPS marker is stored.
							// After that, BASE polls skip this step, so EARs, beans or pools first
							// reported later have no rows and the converters drop their data.
							if(!errMessage.equals(GOTALLPROPS) && properties!=null && properties.size()!=0)
							{
									Enumeration e = properties.keys();
									while(e.hasMoreElements())
									{
											String key = (String)e.nextElement();
											Properties p = (Properties)properties.get(key);
											insertIDsToDB(resourceId,p);
											// The marker update runs once for each key in
											// properties, after that key's objects are inserted.
											String successQuery = "update AM_RESOURCECONFIG set ERRORMSG='"+GOTALLPROPS+"' where RESOURCEID="+resourceId;
											AMConnectionPool.executeUpdateStmt(successQuery);
								   }
							}
						}
						catch(WASDataCollectionException we)
						{
						     // The collector's own exception message is stored with its quotes
						     // doubled, so it fits inside the SQL string literal.
						     queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+escapeQuote(we.getMessage())+"' where ID="+resourceId;
						     updateErrorsforMonitor(resourceId, "error", we.getMessage(), nextpoll, dcStartTime);
						}
						catch(Exception e)
						{
								e.printStackTrace();
								// Any other failure stores a generic message that includes the
								// exception text.
								queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='An error occured while Collecting the data: "+escapeQuote(e.getMessage())+". Please create a support information file and send it to support@vendor.example. <a href=adminAction.do?method=sendSupport>Create</a>' where ID="+resourceId;
								updateErrorsforMonitor(resourceId, "error", e.getMessage(), nextpoll, dcStartTime);
						}
						 
					}
					// Makes sure the dependent attributes are registered even when the probe
					// failed and the try block above never ran.
					if(attributesAdder == null)
					{
					    attributesAdder = new AMAttributesDependencyAdder();
								attributesAdder.addInterDependentAttributes(resourceId);
					}

					Vector vec = new Vector();
					AMThresholdApplier threshold = new AMThresholdApplier();
					// Attribute ids used for this monitor's response time, availability and health
					// thresholds.
					int responseId = 533;
					int availabilityId = 526;
					int healthid = 527;
					boolean toUpdate = true;
					long collectionTime = System.currentTimeMillis();
					// Data is stored only when the collector returned a non-empty map. A
					// successful probe that produced no data falls through to the else branch
					// below.
					if(properties!=null && properties.size()!=0)
					{
							Enumeration e = properties.keys();
							while(e.hasMoreElements())
							{
									String key = (String)e.nextElement();
									StringTokenizer s =  new StringTokenizer(key,":");
									Properties serverprops =null;
									serverprops = (Properties)properties.get(key);
									String available = serverprops.getProperty("Availability");
									// Availability is removed so that only module entries remain
									// in serverprops for the dispatch below.
									serverprops.remove("Availability");
									boolean up=true;
									if(available == null)
									{
											up = false;
									}
									else
									{
											up = (new Boolean(available)).booleanValue();
									}
									// Each recognised module key goes to its converter. Every
									// converter appends ApplnData to vec and adds rows to the
									// matching batch statement in statementTable. Unrecognised
									// keys are ignored.
									if(serverprops.containsKey("beanModule"))
									{
											ejbDataToApplnData(resourceId,vec,(Properties)serverprops.get("beanModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("servletSessionsModule"))
									{
											servletSessionDataToApplnData(resourceId,vec,(Properties)serverprops.get("servletSessionsModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("webAppModule"))
									{
											servletDataToApplnData(resourceId,vec,(Properties)serverprops.get("webAppModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("jvmRuntimeModule"))
									{
											jvmDataToApplnData(resourceId,vec,(Properties)serverprops.get("jvmRuntimeModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("systemModule"))
									{
											systemDataToApplnData(resourceId,vec,(Properties)serverprops.get("systemModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("transactionModule"))
									{
											transactionDataToApplnData(resourceId,vec,(Properties)serverprops.get("transactionModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("threadPoolModule"))
									{
											threadPoolDataToApplnData(resourceId,vec,(Properties)serverprops.get("threadPoolModule"),collectionTime, statementTable);
									}
									if(serverprops.containsKey("connectionPoolModule"))
									{
											connectionPoolDataToApplnData(resourceId,vec,(Properties)serverprops.get("connectionPoolModule"),collectionTime, statementTable);
									}
							}
							ApplnData[] dataArray = (ApplnData[])vec.toArray(new ApplnData[vec.size()]) ;
							// Thresholds are applied to the collected values before availability;
							// processForThreshold does nothing but print when vec is empty.
							processForThreshold(dataArray,collectionTime);
							int value = threshold.applyThreshold(resourceId,responseId,responseTime,collectionTime);
							// In BASE mode, availability 1 is applied whenever data came back,
							// whatever Availability flag each server key carried.
							int rc = threshold.applyThreshold(resourceId,availabilityId,1,collectionTime);
							// toUpdate stays true only when applyThreshold returns 5. When it is
							// false, the deferred ERRORMSG update is not executed.
							if(rc != 5)
							{
									toUpdate = false;
							}
							if(toUpdate && queryToUpdateConnectionProp!= null)
							{
									AMConnectionPool.executeUpdateStmt(queryToUpdateConnectionProp);
							}
							AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
							// Health is computed by the RCA analyser after this poll's
							// availability and response-time thresholds have been applied.
							int health=aRcaAnalyser.applyRCA(resourceId,healthid,collectionTime);
							// Adds one AM_ManagedObjectData row holding availability 1, the health
							// value, the probe time and the collection time.
							insertAvailandHealth(resourceId,1,health,responseTime,collectionTime);
							long dcEndTime = System.currentTimeMillis();
							AMLog.debug("WebSphere : DataCollection for resource with id "+resourceId+" started @ "+ FormatUtil.formatDT(""+dcStartTime)+" completed @ "+FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-dcStartTime)+" ms");
							// Runs every batch, closes the statements and then overwrites ERRORMSG
							// with STARTED, or with INCOMPLETE when a converter set the ErrorMsg
							// flag.
							executeBatch(statementTable, resourceId, nextpoll, dcStartTime);
							return null;
					}
					else
					{
							// A failed probe applies availability 0 and stores DOWN. A reachable
							// server with no data applies availability 1 and the response-time
							// threshold.
							if(!result)
							{
									// toUpdate stays true only when applyThreshold returns 1.
									int rc = threshold.applyThreshold(resourceId,availabilityId,0,collectionTime);
									if(rc != 1)
									{
											toUpdate = false;
									}
									// A down server stores -1 as its response time.
									responseTime = -1;
									queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+DOWN+"' where ID="+resourceId;
									updateErrorsforMonitor(resourceId, "error", DOWN, nextpoll, dcStartTime);
							}
							else
							{
									int rc = threshold.applyThreshold(resourceId,availabilityId,1,collectionTime);
									if(rc != 5)
									{
											toUpdate = false;
									}
									int value = threshold.applyThreshold(resourceId,responseId,responseTime,collectionTime);
							}
							AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
							int health=aRcaAnalyser.applyRCA(resourceId,healthid,collectionTime);
				   			// The row stores availability 0 both for the unreachable case and for
				   			// the no-data case.
				   			insertAvailandHealth(resourceId,0,health,responseTime,collectionTime);
							if(toUpdate && queryToUpdateConnectionProp!= null)
							{
								AMConnectionPool.executeUpdateStmt(queryToUpdateConnectionProp);
							}
							long dcEndTime = System.currentTimeMillis();
							AMLog.debug("WebSphere : DataCollection for resource with id "+resourceId+" started @ "+ FormatUtil.formatDT(""+dcStartTime)+" completed @ "+FormatUtil.formatDT(""+dcEndTime)+". But no data was available. Time taken "+(dcEndTime-dcStartTime)+" ms");
							return null;
					}
				}
				else
				{
					// Without a resource configuration row, nothing about this poll is stored.
					AMLog.debug("WebSphere : No Entry found in AM_RESOURCECONFIG for RESOURCEID "+resourceId);
					return null;
				}
			}
			catch(Exception ex)
			{
				// Any uncaught failure ends the poll with null. Batches not yet executed are
				// discarded when finally closes their statements.
				AMLog.debug("WebSphere : Exception caught - getCollectedData ",ex);
				ex.printStackTrace();
				return null;
			}
			finally
			{
				// Statements already closed by executeBatch are closed again here; closeStatement
				// catches any resulting exception.
				closeResultSet(set);
				closeResultSet(set1);
				closeStatementTable(statementTable);
			}  
		}
		else
		{
			try
			{
				// The cell branch reads ERRORMSG and the connection row exactly as the BASE branch
				// does.
				String statusQuery = "select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID="+resourceId;
				set = AMConnectionPool.executeQueryStmt(statusQuery);
				if (set.next())
				{
					String queryToUpdateConnectionProp = null;
					String errMessage = set.getString("ERRORMSG");
				 	AMConnectionPool cp = AMConnectionPool.getInstance();
					String query = "select ID , SOAPPORT , USERNAME , "+ DBQueryUtil.decode("PASSWORD")+  " as PASSWORD , ERRORMSG  from AM_WAS_ConnectionProp where ID="+resourceId;
					try
					{
							set.close();
					}
					catch(Exception rsexc)
					{
							rsexc.printStackTrace();
					}
					set1 = AMConnectionPool.executeQueryStmt(query);
						int soapport = 8880;
						String dcStartedMsg = STARTED;
						if (!set1.next())
						{
								AMLog.debug("WebSphere : !!! NO ROW IN CONN PROP for resourceId : "+resourceId);
								// Seeds the connection row for the cell with the default SOAP port
								// 8880 and STARTED.
								query = "insert into AM_WAS_ConnectionProp (ID, SOAPPORT, ERRORMSG) values("+resourceId+",8880,'"+STARTED+"')";
								updateErrorsforMonitor(resourceId, "information", STARTED, nextpoll, dcStartTime);
								AMConnectionPool.executeUpdateStmt(query);
						}
						else
						{
								dcStartedMsg = set1.getString("ERRORMSG");
								soapport = set1.getInt("SOAPPORT");
								if(set1.getString("USERNAME")!=null && !set1.getString("USERNAME").equals("") && !set1.getString("USERNAME").equals("NULL"))
								{
									username = set1.getString("USERNAME");
									password = set1.getString("PASSWORD");
								}
                         }
						try
						{
							set1.close();
						}
						catch(Exception rs1exc)
						{
								rs1exc.printStackTrace();
						}
					WebSphereDiscovery udisc = new WebSphereDiscovery();
					com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo d = new com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo();
					d.setTargetAddress(target);
					d.setPortNo(port);
					if(version !=null)
					{
							d.setUserProperty("protocolVersion",version);
					}
					if(Integer.toString(soapport)!=null)
					{
						d.setUserProperty("soapPort",soapport+"");
					}
					d.setUserProperty("sslenabled",sslenabled+"");
					d.setUserProperty("mode",mode);
					// Unlike BASE mode, the cell probe also gets the credentials and, when they
					// are stored, the deployment manager host and port.
					d.setUserProperty("username",username);
					d.setUserProperty("password",password);
					if(details.getProperty("ndport")!=null)
					{
					d.setUserProperty("ndport",details.getProperty("ndport"));
					} 
					 if(details.getProperty("ndhost")!=null)
					 {
					 d.setUserProperty("ndhost",details.getProperty("ndhost"));
					 }
					long start = System.currentTimeMillis();
					boolean result = udisc.checkResourceType(d,Constants.socketTimeOut);
					// Probe duration in milliseconds. The same value is applied as each reported
					// server's response time.
					responseTime = System.currentTimeMillis() - start ;
					AMThresholdApplier threshold = new AMThresholdApplier();
					int responseId = 533;
					int availabilityId = 526;
					int healthid = 527;
					boolean toUpdate = true;
					long collectionTime = System.currentTimeMillis();
					// Maps each known server's DISPLAYNAME (node_server) to its resource id.
					// Entries are removed as servers are reported, so whatever is left afterwards
					// is marked down.
					Hashtable configuredServers = getConfiguredServers(ndresourceid);
					// True when any known server's availability status is missing or "1"; it is
					// passed to the version 6/7 collector as its refresh flag.
					boolean isrefreshConfig = isAnyMonitorDowninND(configuredServers);
					if(!result)
					{
						// properties is still null at this point in this branch, so a failed probe
						// always records the cell as down and ends the poll here.
						if(properties==null)
						{
							int rc = threshold.applyThreshold(resourceId,availabilityId,0,collectionTime);
							if(rc != 1)
							{
								toUpdate = false;
							}
							responseTime = -1;
							// Marks the cell DOWN. The update only runs when the availability
							// threshold above returned 1.
							queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+DOWN+"' where ID="+resourceId;
							updateErrorsforMonitor(resourceId, "error", DOWN, nextpoll, dcStartTime);
							AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
							int health=aRcaAnalyser.applyRCA(resourceId,healthid,collectionTime);
				   			insertAvailandHealth(resourceId,0,health,responseTime,collectionTime);
							if(toUpdate && queryToUpdateConnectionProp!= null)
							{
								AMConnectionPool.executeUpdateStmt(queryToUpdateConnectionProp);
							}
							long dcEndTime = System.currentTimeMillis();
							AMLog.debug("WebSphere : DataCollection for resource with id "+resourceId+" started @ "+ FormatUtil.formatDT(""+dcStartTime)+" completed @ "+FormatUtil.formatDT(""+dcEndTime)+". But no data was available. Time taken "+(dcEndTime-dcStartTime)+" ms");

							return null;
						}
					}
					try
					{
						 // timetaken4 measures the fetch-and-parse call only, not the database
						 // work that follows.
						 long xmlStart = System.currentTimeMillis();
						if(version !=null)
						{
							if(version.startsWith("6") || version.startsWith("7"))
							{
									WebSphere6ServletDataCollector collector1 = new WebSphere6ServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
									collector1.setIpaddress(ipaddress);
									collector1.setRefreshConfig(isrefreshConfig);
									properties = collector1.getProperties();
									// The raw response is kept so it can be logged when the cell
									// is not fully up. It stays null when the collector used has
									// no branch that copies it.
									xmlResp = collector1.xmlResp;
									System.out.println("Properties for "+coldata.getResourceName()+" is "+properties);
							}
							else if(version.startsWith("5"))
							{
								collector = new WebSphereServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
								collector.setIpaddress(ipaddress);
								properties = collector.getProperties();
								xmlResp = collector.xmlResp;
							}
							else
							{
								collector = new WebSphereServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
								collector.setIpaddress(ipaddress);
								properties = collector.getProperties();
							}
						}
						else
						{
							collector = new WebSphereServletDataCollector(target, port, soapport, username, password,sslenabled,coldata.getResourceName(),mode,details.getProperty("ndhost"),details.getProperty("ndport"));
							collector.setIpaddress(ipaddress);
							properties = collector.getProperties();
						}
						timetaken4 = System.currentTimeMillis() - xmlStart;
						// Registers the cell's own dependent attributes. getResourceIDForServer
						// reuses this adder for servers it creates.
						attributesAdder = new AMAttributesDependencyAdder();
						this.attributesAdder.addInterDependentAttributes(resourceId);
						// As in BASE mode, the reset to STARTED is deferred until a threshold
						// allows it.
						if(!dcStartedMsg.equals(STARTED))
						{
								queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+STARTED+"' where ID="+resourceId;
								updateErrorsforMonitor(resourceId, "information", STARTED, nextpoll, dcStartTime);
						}
						if(!errMessage.equals(GOTALLPROPS))
						{
					   }
					}
					catch(WASDataCollectionException we)
					{
						     queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+escapeQuote(we.getMessage())+"' where ID="+resourceId;
						     updateErrorsforMonitor(resourceId, "error", we.getMessage(), nextpoll, dcStartTime);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='An error occured while Collecting the data: "+escapeQuote(e.getMessage())+". Please create a support information file and send it to support@vendor.example. <a href=adminAction.do?method=sendSupport>Create</a>' where ID="+resourceId;
						updateErrorsforMonitor(resourceId, "error", e.getMessage(), nextpoll, dcStartTime);
					}

					if(attributesAdder == null)
					{
							attributesAdder = new AMAttributesDependencyAdder();
							attributesAdder.addInterDependentAttributes(resourceId);
					}
					Vector vec = new Vector();
					// Each row holds a NODE_SERVER value such as n1:s1. An empty list means every
					// reported server is monitored.
					ArrayList appServers = getAppServertoMonitor(resourceId);
					// ndup becomes false if any reported server is down or any known server is
					// missing from the response.
					boolean ndup = true;
					String message="";
					int count=0;
					// A null result gives an empty enumeration, so the loop is skipped and the
					// cell's state depends only on the known servers left in configuredServers.
					Enumeration e = (properties != null) ? properties.keys() : new Properties().keys();
					while(e.hasMoreElements())
					{
							// Keys have the form node:server. A key without a colon makes
							// nextToken throw, and the outer catch then ends the whole poll.
							String key = (String)e.nextElement();
							StringTokenizer s =  new StringTokenizer(key,":");
							String nodename=s.nextToken();
							String servername=s.nextToken();
							// servers left in configuredServers afterwards were not reported in the response
							configuredServers.remove(nodename+"_"+servername);
							Properties serverprops =null;
							serverprops = (Properties)properties.get(key);
							String available = serverprops.getProperty("Availability");
							serverprops.remove("Availability");
							int id = ndresourceid;
							// A server that is not in the monitored list has its child monitor
							// deleted and its data skipped.
							if(!checkforappServerstoMonitor(nodename, servername, appServers))
							{
								deleteAppServer(ndresourceid,ndname,nodename,servername);
								continue;
							}
							else
							{	
								// Finds or creates the child monitor for this server. The result
								// is -1 if the lookup or creation failed.
								int serverid=getResourceIDForServer(ndresourceid,ndname,nodename,servername,serverprops,nextpoll, dcStartTime);
								// Unmanaged or maintenance state is checked for each child, and
								// skips only that server; the cell's loop continues.
								if(DataCollectionControllerUtil.isUnManaged(String.valueOf(serverid)))
								{
									continue;
								}
								if(DataCollectionControllerUtil.underMaintenance(String.valueOf(serverid), 526, dcStartTime))
								{
										Constants.updateErrors(serverid, "information", "am.datacollection.maintenance", dcStartTime, nextpoll, -1, dcStartTime);
										continue;
								}
								// From here on, thresholds, health and module data are stored
								// against the child's id.
								id=serverid;
							}
							boolean up=true;
							// A missing Availability entry counts as down. Boolean parsing treats
							// any text other than "true" (case ignored) as false.
							if(available == null)
							{
								up = false;
							}
							else
							{
								up = (new Boolean(available)).booleanValue();
							}
							if(!up)
							{
								ndup=false;
								if(count==0)
								{
									message=" The WebSphere Server "+servername+"  in Node "+nodename+" is down.";
								}
								else
								{
									message=message+" The WebSphere Server "+servername+"  in Node "+nodename+" is down.";
								}
							}
							if(!up)
							{
									// Availability 0 is applied to the child, but the DOWN message
									// and the deferred update are written for the cell's id.
									int rc = threshold.applyThreshold(id,availabilityId,0,collectionTime);
									if(rc != 1)
											toUpdate = false;
									responseTime = -1;
									queryToUpdateConnectionProp = "update AM_WAS_ConnectionProp set ERRORMSG='"+DOWN+"' where ID="+resourceId;
									updateErrorsforMonitor(resourceId, "error", DOWN, nextpoll, dcStartTime);
							}
							else
							{
									// A reported server that is up gets availability 1 and the
									// probe's response time applied to its child id.
									int rc = threshold.applyThreshold(id,availabilityId,1,collectionTime);
									if(rc != 5)
									{
											toUpdate = false;
									}
									int value = threshold.applyThreshold(id,responseId,responseTime,collectionTime);
							}
							AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
							int health=aRcaAnalyser.applyRCA(id,healthid,collectionTime);
							// Each child gets its own AM_ManagedObjectData row holding
							// availability 1 or 0 and its RCA health.
							insertAvailandHealth(id,up?1:0,health,responseTime,collectionTime);
							// toUpdate is never reset inside the loop, so one unexpected return
							// code stops the deferred update for the rest of the poll.
							if(toUpdate && queryToUpdateConnectionProp!= null)
									AMConnectionPool.executeUpdateStmt(queryToUpdateConnectionProp);
							// Module data is stored under the child's id, so the converters look
							// up EARs, pools and threads whose parent is that server.
							if(serverprops.containsKey("beanModule"))
							{
									ejbDataToApplnData(id,vec,(Properties)serverprops.get("beanModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("servletSessionsModule"))
							{
									servletSessionDataToApplnData(id,vec,(Properties)serverprops.get("servletSessionsModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("webAppModule"))
							{
									servletDataToApplnData(id,vec,(Properties)serverprops.get("webAppModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("jvmRuntimeModule"))
							{
									jvmDataToApplnData(id,vec,(Properties)serverprops.get("jvmRuntimeModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("systemModule"))
							{
									systemDataToApplnData(id,vec,(Properties)serverprops.get("systemModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("transactionModule"))
							{
									transactionDataToApplnData(id,vec,(Properties)serverprops.get("transactionModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("threadPoolModule"))
							{
									threadPoolDataToApplnData(id,vec,(Properties)serverprops.get("threadPoolModule"),collectionTime, statementTable);
							}
							if(serverprops.containsKey("connectionPoolModule"))
							{
									connectionPoolDataToApplnData(id,vec,(Properties)serverprops.get("connectionPoolModule"),collectionTime, statementTable);
							}
						}

					boolean avail=true;
					// Every known server that did not appear in the response is marked down, and
					// any such server makes the cell down.
					if(checkForServersNotinXML(configuredServers, collectionTime, nextpoll, dcStartTime))
					{
						ndup=false;
					}
					// The cell is up only when all reported servers were up and none was missing.
					// Its row stores -1 as response time because the servers carry the measured
					// values.
					if(ndup)
					{
							int rc = threshold.applyThreshold(resourceId,availabilityId,1,collectionTime);
							if(rc != 5)
									avail=false;
							AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
							int health=aRcaAnalyser.applyRCA(resourceId,healthid,collectionTime);
				   			insertAvailandHealth(resourceId,1,health,-1,collectionTime);
					}
					else
					{
							int rc = threshold.applyThreshold(resourceId,availabilityId,0,collectionTime);
							if(rc != 1)
									avail=false;
							AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
							int health=aRcaAnalyser.applyRCA(resourceId,healthid,collectionTime);
				   			insertAvailandHealth(resourceId,0,health,-1,collectionTime);
							// When the cell is not fully up, the raw response is logged for this
							// resource.
							GenURLForHTML.logXML(xmlResp, resourceId);
					}

					ApplnData[] dataArray = (ApplnData[])vec.toArray(new ApplnData[vec.size()]) ;
					processForThreshold(dataArray,collectionTime);
					// One executeBatch call at the end writes the rows for all servers in the
					// cell, because every child shared the same statements.
					executeBatch(statementTable, resourceId, nextpoll, dcStartTime);
					long timetaken = System.currentTimeMillis();
					long timetaken3 =timetaken-dcStartTime;
					System.out.println("Time taken for websphere monitor in milliseconds"+resourceId+" is "+timetaken3+" and XML Parsing "+timetaken4);
					AMLog.debug("WebSphere : DataCollection for resource with id "+resourceId+" started @ "+ FormatUtil.formatDT(""+dcStartTime)+" completed @ "+FormatUtil.formatDT(""+timetaken)+" and took "+(timetaken3)+" ms and XML Fetching and Parsing took "+timetaken4+" ms");
					return null;
				}
				else
				{
					AMLog.debug("WebSphere : No Entry found in AM_RESOURCECONFIG for RESOURCEID "+resourceId);
					return null;
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - getCollectedData ",ex);
				ex.printStackTrace();
				return null;
			}
			finally
			{
				closeResultSet(set);
				closeResultSet(set1);
				closeStatementTable(statementTable);
			} 
		} 
	}
	/**
	 * Returns the child resource id for node:server under a cell, creating the node and the server
	 * monitors when they are missing. It is synchronized on the collector instance, so two polls
	 * sharing it cannot both run the lookup-and-create sequence at once. For example, cell Cell1
	 * with node n1 and server s1 gives resource name Cell1_n1_s1 and display name n1_s1. The
	 * display name is the key that getConfiguredServers returns and that the cell branch removes.
	 * Returns -1 when the lookup fails before an id is found.
	 */
	private synchronized int getResourceIDForServer(int ndresourceid,String ndname,String nodename,String servername,Properties serverprop,long nextpoll, long dcStartTime)
	{
		String checkquery="select AM_ManagedObject.RESOURCEID from AM_WAS_ND_NODE2SERVER , AM_WAS_ND_NODE2CELL , AM_ManagedObject where AM_WAS_ND_NODE2CELL.CELLID="+ndresourceid+" and AM_WAS_ND_NODE2SERVER.NODEID=AM_WAS_ND_NODE2CELL.NODEID and AM_ManagedObject.RESOURCEID=AM_WAS_ND_NODE2SERVER.SERVERID and AM_ManagedObject.RESOURCENAME=?";
		int resid=-1;
		int nodeid=-1;
		ResultSet rs=null;
		ResultSet node=null;
		PreparedStatement ps=null;
		PreparedStatement nodeps=null;
		try
		{
			AMConnectionPool.getInstance();
			ps=AMConnectionPool.getPreparedStatement(checkquery);
			ps.setString(1,ndname+"_"+nodename+"_"+servername);
			rs=ps.executeQuery();
			if(rs.next())
			{
				resid=rs.getInt("RESOURCEID");
			}
			else
			{
					// No server row exists, so the code looks for the node, named
					// cellname_nodename, linked to this cell.
					checkquery="select AM_ManagedObject.RESOURCEID from  AM_WAS_ND_NODE2CELL , AM_ManagedObject where  AM_WAS_ND_NODE2CELL.CELLID="+ndresourceid+" and AM_ManagedObject.RESOURCEID=AM_WAS_ND_NODE2CELL.NODEID and AM_ManagedObject.RESOURCENAME=?";
					AMConnectionPool.getInstance();
					nodeps=AMConnectionPool.getPreparedStatement(checkquery);
					nodeps.setString(1,ndname+"_"+nodename);
					node=nodeps.executeQuery();
					AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
					// The node exists, so only the server monitor is created under it.
					if(node.next())
					{
						nodeid=node.getInt("RESOURCEID");
						AMManagedObject ammo = new AMManagedObject();
						ammo.setRESOURCENAME(ndname+"_"+nodename+"_"+servername);
						ammo.setType("WebSphere-server");
						ammo.setDISPLAYNAME(nodename+"_"+servername);
						ammo.setDESCRIPTION("WebSphere Server in Network Deployment is added");
						dao.create(ammo);
						resid = ammo.getRESOURCEID();
						// The adder may still be null when this is reached before the poll has
						// assigned one.
						if(this.attributesAdder == null)
						{
							this.attributesAdder = new AMAttributesDependencyAdder();
							this.attributesAdder.addInterDependentAttributes(resid);
						}
						else
						{
							this.attributesAdder.addInterDependentAttributes(resid);
						}
						AMConnectionPool.getInstance();
						// Links node to server, seeds the connection row with SOAP port 8880 and
						// STARTED, and inserts the server's child objects from its reported
						// properties.
						AMConnectionPool.executeUpdateStmt("insert into AM_WAS_ND_NODE2SERVER values ("+nodeid+","+resid+")");
						AMConnectionPool.getInstance();
						AMConnectionPool.executeUpdateStmt("insert into AM_WAS_ConnectionProp (ID,SOAPPORT,ERRORMSG) values ("+resid+",8880,'"+STARTED+"')");
						insertIDsToDB(resid,serverprop);
						updateErrorsforMonitor(resid, "information", STARTED, nextpoll, dcStartTime);
					}
					else
					{
						// Neither node nor server exists: the node monitor is created and linked
						// to the cell first, then the server is created as in the branch above.
						AMManagedObject ammo = new AMManagedObject();
						ammo.setRESOURCENAME(ndname+"_"+nodename);
						ammo.setType("WAS_Node");
						ammo.setDISPLAYNAME(nodename);
						ammo.setDESCRIPTION("Node for WebSphere Server is added");
						dao.create(ammo);
						nodeid = ammo.getRESOURCEID();
						AMConnectionPool.getInstance();	
						AMConnectionPool.executeUpdateStmt("insert into AM_WAS_ND_NODE2CELL values ("+nodeid+","+ndresourceid+")");
						ammo = new AMManagedObject();
						ammo.setRESOURCENAME(ndname+"_"+nodename+"_"+servername);
						ammo.setType("WebSphere-server");
						ammo.setDISPLAYNAME(nodename+"_"+servername);
						ammo.setDESCRIPTION("WebSphere Server in Network Deployment is added");
						dao.create(ammo);
						resid = ammo.getRESOURCEID();
						if(this.attributesAdder == null)
						{
							this.attributesAdder = new AMAttributesDependencyAdder();
							this.attributesAdder.addInterDependentAttributes(resid);
						}
						else
						{
							this.attributesAdder.addInterDependentAttributes(resid);
						}
						AMConnectionPool.getInstance();
						AMConnectionPool.executeUpdateStmt("insert into AM_WAS_ND_NODE2SERVER values ("+nodeid+","+resid+")");
						AMConnectionPool.getInstance();
						AMConnectionPool.executeUpdateStmt("insert into AM_WAS_ConnectionProp (ID,SOAPPORT,ERRORMSG) values ("+resid+",8880,'"+STARTED+"')");
						insertIDsToDB(resid,serverprop);
						updateErrorsforMonitor(resid, "information", STARTED, nextpoll, dcStartTime);
					}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeResultSet(node);
			closeResultSet(rs);
			closeStatement(nodeps);
			closeStatement(ps);
		}
		return resid;
	}
	/**
	 * Returns a Properties object whose mode defaults to BASE. When an AM_WAS_DEPLOYMENT row
	 * exists, mode, ndhost and ndport come from its MODE, NETWORKDEPLOYERHOST and
	 * NETWORKDEPLOYERPORT columns.
	 */
	private Properties getMode(int resid)
	{
		Properties p  = new Properties();
		ResultSet set = null;
		String deployment ="BASE";
		p.setProperty("mode",deployment);
		try
		{
			String query = "select MODE,NETWORKDEPLOYERHOST,NETWORKDEPLOYERPORT from AM_WAS_DEPLOYMENT where ID="+resid;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				deployment = set.getString("MODE");
				p.setProperty("ndhost",set.getString("NETWORKDEPLOYERHOST"));
				p.setProperty("ndport",set.getString("NETWORKDEPLOYERPORT"));
			}

		}
		catch(Exception ex)
		{
			AMLog.debug("WebSphere : Exception caught : ResourceId",ex);
			ex.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
		p.setProperty("mode",deployment);
		return p;	
	}
	/**
	 * Framework entry point. It always returns null, because the poll writes its results straight
	 * to the database.
	 */
	public ApplnData[] getCollectedData(CollectData coldata)
	{
		return getCollectedDataThroughServlet(coldata);
	}
	/**
	 * Adds one row per call to AM_ManagedObjectData, in the column order resource id,
	 * availability, health, response time, time. Failures are only printed.
	 */
	private void insertAvailandHealth(int resourceID,int availability, int health, long responsetime,long time)
	{
		String query="insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+responsetime+","+time+")";
		try
		{
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Applies configured thresholds to the values just collected. It builds a map from resource id
	 * to the list of threshold attribute ids in the 501-599 range. For every ApplnData whose ID
	 * has entries, it turns each attribute id into its name through attributeProp and checks the
	 * value stored under that name. For example, a mapper row with ID 1200 and ATTRIBUTE 510
	 * causes the value under attribute 510's name in the properties of data with ID 1200 to be
	 * parsed as a long and passed to applyThreshold.
	 */
	private void processForThreshold(ApplnData[] dataArray,long collectionTime)   
	{
		if(dataArray!= null && dataArray.length != 0)
		{
								
			ResultSet set = null;
			AMThresholdApplier threshold = new AMThresholdApplier();
			Properties idProp = new Properties();
			ArrayList list = null;
			try
			{
				String query = "select ID,ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE between "+minAttId+" and "+maxAttId;
				set = AMConnectionPool.executeQueryStmt(query);
				while(set.next())
				{
					String rid = String.valueOf(set.getInt("ID"));
					String aid = String.valueOf(set.getInt("ATTRIBUTE"));
					// A resource with several threshold attributes accumulates them in one list.
					if(idProp.containsKey(rid))
					{
						list = (ArrayList)idProp.get(rid);
						list.add(aid);
					}
					else
					{
						list = new ArrayList();
						list.add(aid);
						idProp.put(rid,list);
					}
				}
				int length = dataArray.length;
				for(int i=0;i<length;i++)
				{
					ApplnData data = dataArray[i];
					Properties prop = data.getProperties();
					String id = (String)prop.get("ID");
    				if(idProp.containsKey(id))
    				{
						list = (ArrayList)idProp.get(id);
						int size = list.size();
						for(int  j =0;j<size;j++)
						{
							String attId = (String)list.get(j);
							String attName = attributeProp.getProperty(attId);
							if(prop.containsKey(attName))
							{
								String value = prop.getProperty(attName);
								// A non-numeric value makes parseLong throw. The outer catch then
								// skips every remaining data item, not only this attribute.
								int message = threshold.applyThreshold(Integer.parseInt(id),Integer.parseInt(attId),Long.parseLong(value),collectionTime);
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught in  - processForThreshold",ex);
				ex.printStackTrace();
			}
			finally
			{
				closeResultSet(set);
			}
		}
		else
		{
			System.out.println("WAS : dataArray is null");
		}
	}
	/**
	 * Loads the attribute id-to-name map for the server, EJB, web app, servlet, JDBC and thread
	 * resource types. When the query fails, the map stays empty and processForThreshold finds no
	 * names.
	 */
	private void collectAttributeIds()
	{
		ResultSet set = null;
		ResultSet set1 = null;
		try
		{
			String attQuery = "select ATTRIBUTEID,ATTRIBUTE FROM AM_ATTRIBUTES where RESOURCETYPE='WebSphere-server' or RESOURCETYPE='EJB' or RESOURCETYPE='WEBAPP' or RESOURCETYPE='SERVLET' or RESOURCETYPE='JDBC' or RESOURCETYPE='THREAD'";
			set1 = AMConnectionPool.executeQueryStmt(attQuery);
			while(set1.next())
			{
				String attId = String.valueOf(set1.getInt("ATTRIBUTEID"));
				String attName = set1.getString("ATTRIBUTE");
				attributeProp.setProperty(attId,attName);
			}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - collectAttributeIds",ex);
				ex.printStackTrace();
			}
			finally
			{
				closeResultSet(set);
				closeResultSet(set1);
			}
	}
	/**
	 * Finds a resource id by resource name in AM_ManagedObject. It returns -1 when the name is
	 * null, when no row matches or when the query fails.
	 */
	private int getResourceId(CollectData coldata)
	{
		ResultSet set = null;
		int resourceId = -1;
		try
		{
			String resourceName = coldata.getResourceName();
			if(resourceName == null)
			{
				AMLog.warning("WebSphere : ResourceName is NULL in getResourceId");
				return resourceId;
			}
			String query = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+resourceName+"'";
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				resourceId = set.getInt("RESOURCEID");
			}
		}
		catch(Exception ex)
		{
				AMLog.debug("WebSphere : Exception caught : ResourceId",ex);
				ex.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
		}
		return resourceId;
	}
	/**
	 * prop maps a connection pool name to a list of Properties, each carrying a PoolType. A JDBC
	 * child row is matched by parent id, by PoolType as its resource name and by the pool name.
	 * Entries with no row are skipped. Each match adds one WASJDBCData and one batch row in the
	 * column order id, NumCreates, PoolSize, ConcurrentWaiters, Faults, AvgWaitTime, PercentMaxed,
	 * time; any metric that is absent is stored as -1.
	 */
	private void connectionPoolDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
			ResultSet set = null;
			PreparedStatement selectStatement = null;
			try
			{
				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String connectionPoolName = (String)keys.nextElement();
					ArrayList list = (ArrayList)prop.get(connectionPoolName);
					int size = list.size();
					if(size==0)
					{
							continue;
					}
					for(int i=0;i<size;i++)
					{
						Properties poolProp = (Properties)list.get(i);
						String poolType = (String)poolProp.get("PoolType");
						String query = "select AM_WAS_JDBC.ID from AM_ManagedObject,AM_WAS_JDBC where AM_WAS_JDBC.PARENTID='"+resourceId+"' and AM_ManagedObject.RESOURCEID=AM_WAS_JDBC.ID and AM_ManagedObject.RESOURCENAME=? and AM_WAS_JDBC.CONNECTIONPOOLNAME=?";
						// The previous iteration's select statement is closed before a new one is
						// prepared, so finally only has to close the last one.
						closeStatement(selectStatement);
						selectStatement = AMConnectionPool.getPreparedStatement(query);
						selectStatement.setString(1,poolType);
						selectStatement.setString(2,connectionPoolName);
						set = selectStatement.executeQuery();
						int connectionPoolId = -1;
						if(set.next())
						{
							connectionPoolId = set.getInt("ID");
							try
							{
									set.close();
							}
							catch(Exception rsexc)
							{
									rsexc.printStackTrace();
							}
							// ID and COLLECTIONTIME are written into the collector's own
							// Properties object, which both the ApplnData and the batch row read.
							poolProp.put("ID",Integer.toString(connectionPoolId));
							poolProp.put("COLLECTIONTIME",Long.toString(collectionTime));
							ApplnData data = new WASJDBCData();
							data.setProperties(poolProp);
							vec.addElement(data);
							try
							{
								PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("connectionPoolModule");
								String connectionPoolId1 = poolProp.get("ID")!=null?(String) poolProp.get("ID"):"-1";
		                       String numCreates = poolProp.get("NumCreates")!=null?(String)poolProp.get("NumCreates"):"-1";
		                       String poolSize = poolProp.get("PoolSize")!=null?(String)poolProp.get("PoolSize"):"-1";
		                       String concurrentWaiters = poolProp.get("ConcurrentWaiters")!=null?(String)poolProp.get("ConcurrentWaiters"):"-1";
		                       String faults = poolProp.get("Faults")!=null?(String)poolProp.get("Faults"):"-1";
		                       String avgWaitTime = poolProp.get("AvgWaitTime")!=null?(String)poolProp.get("AvgWaitTime"):"-1";
		                       String percentMaxed = poolProp.get("PercentMaxed")!=null?(String)poolProp.get("PercentMaxed"):"-1";
		                       String colTime = (String) poolProp.get("COLLECTIONTIME");
		                       preparedStatementForAdd.setInt(1,Integer.parseInt(connectionPoolId1));
		                       preparedStatementForAdd.setInt(2,Integer.parseInt(numCreates));
		                       preparedStatementForAdd.setInt(3,Integer.parseInt(poolSize));
		                       preparedStatementForAdd.setInt(4,Integer.parseInt(concurrentWaiters));
		                       preparedStatementForAdd.setInt(5,Integer.parseInt(faults));
		                       preparedStatementForAdd.setInt(6,Integer.parseInt(avgWaitTime));
		                       preparedStatementForAdd.setInt(7,Integer.parseInt(percentMaxed));
		                       preparedStatementForAdd.setLong(8,Long.parseLong(colTime));
		                       // If one value fails to parse, the inner catch drops only this
		                       // batch row. The ApplnData added above is still passed to the
		                       // threshold step.
		                       preparedStatementForAdd.addBatch();
							}
							catch(Exception sqle)
							{
								AMLog.warning("Websphere : Exception setting preparedStatement for WASJDBCData",sqle);
							}
						}
						else
						{
							try
							{
									set.close();
							}
							catch(Exception rsexc)
							{
									rsexc.printStackTrace();
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - connectionPoolDataToApplnData",ex);
				ex.printStackTrace();
			}
			finally
			{ 
				closeResultSet(set);
				closeStatement(selectStatement);
			}
	}
	/**
	 * prop maps a thread pool name directly to its Properties. The AM_Thread child whose resource
	 * name equals the pool name supplies the id. The batch row order is id, ThreadCreates,
	 * ThreadDestroys, ActiveThreads, PoolSize, PercentMaxed, time, with -1 for absent values;
	 * pools with no row are skipped.
	 */
	private void threadPoolDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
			ResultSet set = null;
			PreparedStatement selectStatement = null;

			try
			{
				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String threadPoolName = (String)keys.nextElement();
					Properties p = (Properties)prop.get(threadPoolName);
					String query = "select AM_Thread.ID from AM_ManagedObject,AM_Thread where AM_Thread.PARENTID="+resourceId+" and AM_ManagedObject.RESOURCEID=AM_Thread.ID and AM_ManagedObject.RESOURCENAME=?";
					closeStatement(selectStatement);
					selectStatement = AMConnectionPool.getPreparedStatement(query);
					selectStatement.setString(1,threadPoolName);
					set = selectStatement.executeQuery();
					int threadId = -1;
					if(set.next())
					{
						threadId = set.getInt("ID");
						try
						{
								set.close();
						}
						catch(Exception rsexc)
						{
								rsexc.printStackTrace();
						}
						p.put("ID",Integer.toString(threadId));
						p.put("COLLECTIONTIME",Long.toString(collectionTime));
						ApplnData data = new WASThreadData();
						data.setProperties(p);
						vec.addElement(data);			
						try
						{
							PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("threadPoolModule");
							String threadId1 = p.get("ID")!=null?(String)p.get("ID"):"-1";
							String threadCreates = p.get("ThreadCreates")!=null?(String)p.get("ThreadCreates"):"-1";
							String threadDestroys = p.get("ThreadDestroys")!=null?(String)p.get("ThreadDestroys"):"-1";
							String activeThreads = p.get("ActiveThreads")!=null?(String)p.get("ActiveThreads"):"-1";
							String poolSize = p.get("PoolSize")!=null?(String)p.get("PoolSize"):"-1";
							String percentMaxed = p.get("PercentMaxed")!=null?(String)p.get("PercentMaxed"):"-1";
							String colTime = (String) p.get("COLLECTIONTIME");
							preparedStatementForAdd.setInt(1,Integer.parseInt(threadId1));
							preparedStatementForAdd.setInt(2,Integer.parseInt(threadCreates));
							preparedStatementForAdd.setInt(3,Integer.parseInt(threadDestroys));
							preparedStatementForAdd.setInt(4,Integer.parseInt(activeThreads));
							preparedStatementForAdd.setInt(5,Integer.parseInt(poolSize));
							preparedStatementForAdd.setInt(6,Integer.parseInt(percentMaxed));
							preparedStatementForAdd.setLong(7,Long.parseLong(colTime));
							preparedStatementForAdd.addBatch();
						}
						catch(Exception sqle)
						{
							AMLog.warning("WebSphere : Exception setting preparedStatement for WASTransactionData",sqle);
							sqle.printStackTrace();
						}
					}
					else
					{
						try
						{
								set.close();
						}
						catch(Exception rsexc)
						{
								rsexc.printStackTrace();
						}
					}
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - threadPoolDataToApplnData",ex);
				ex.printStackTrace();
			}
			finally
			{
				closeResultSet(set);
				closeStatement(selectStatement);
			}
	}
	/**
	 * Stores one transaction row per server under the server's own id, in the column order id,
	 * GlobalCommitDuration, GlobalTransCommitted, GlobalTransRolledBack, LocalTransCommitted,
	 * LocalTransRolledBack, NumOptimization, time.
	 */
	private void transactionDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
			prop.put("ID",Integer.toString(resourceId));
			prop.put("COLLECTIONTIME",Long.toString(collectionTime));
			ApplnData data = new WASTransactionData();
			data.setProperties(prop);
			vec.addElement(data);			
			try
			{
				PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("transactionModule");
				String transactionId = (String)prop.get("ID");
				String globalCommitDuration = prop.get("GlobalCommitDuration") != null ? (String)prop.get("GlobalCommitDuration"):"-1";
				String globalTransCommitted = prop.get("GlobalTransCommitted") != null ? (String)prop.get("GlobalTransCommitted"):"-1";
				String globalTransRolledBack = prop.get("GlobalTransRolledBack") != null ? (String)prop.get("GlobalTransRolledBack"):"-1";
				String localTransCommitted = prop.get("LocalTransCommitted") != null ? (String)prop.get("LocalTransCommitted"):"-1";
				String localTransRolledBack = prop.get("LocalTransRolledBack") != null ? (String)prop.get("LocalTransRolledBack"):"-1";
				String numOptimization = prop.get("NumOptimization") != null ? (String)prop.get("NumOptimization"):"-1";
				String colTime = (String) prop.get("COLLECTIONTIME");
				preparedStatementForAdd.setInt(1,Integer.parseInt(transactionId));
				preparedStatementForAdd.setInt(2,Integer.parseInt(globalCommitDuration));
				preparedStatementForAdd.setInt(3,Integer.parseInt(globalTransCommitted));
				preparedStatementForAdd.setInt(4,Integer.parseInt(globalTransRolledBack));
				preparedStatementForAdd.setInt(5,Integer.parseInt(localTransCommitted));
				preparedStatementForAdd.setInt(6,Integer.parseInt(localTransRolledBack));
				preparedStatementForAdd.setInt(7,Integer.parseInt(numOptimization));
				preparedStatementForAdd.setLong(8,Long.parseLong(colTime));
				preparedStatementForAdd.addBatch();
				// If any of the six metrics was absent, the shared ErrorMsg flag becomes "true",
				// and executeBatch then stores INCOMPLETE instead of STARTED for the monitor.
				if (prop.get("GlobalCommitDuration") == null || prop.get("GlobalTransCommitted") == null || prop.get("GlobalTransRolledBack") == null || prop.get("LocalTransCommitted") == null || prop.get("LocalTransRolledBack") == null || prop.get("NumOptimization") == null){
					statementTable.put("ErrorMsg", "true");
				}
			}
			catch(Exception sqle)
			{
				AMLog.warning("WebSphere : Exception setting preparedStatement for WASTransactionData",sqle);
				sqle.printStackTrace();
			}
	}
	/**
	 * Stores one system row per server with CpuUtilization, FreeMemory and AvgCpuUtilization,
	 * using -1 for absent values. Unlike the JVM and transaction converters, it never sets the
	 * INCOMPLETE flag.
	 */
	private void systemDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
			prop.put("ID",Integer.toString(resourceId));
			prop.put("COLLECTIONTIME",Long.toString(collectionTime));
			ApplnData data = new WASSystemData();
			data.setProperties(prop);
			vec.addElement(data);			
			try
			{
				PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("systemModule");
				String systemId = (String)prop.get("ID");
				String cpuUtilization = prop.get("CpuUtilization") != null ? (String)prop.get("CpuUtilization"):"-1";
				String freeMemory = prop.get("FreeMemory") != null ? (String)prop.get("FreeMemory"):"-1";
				String avgCpuUtilization = prop.get("AvgCpuUtilization") != null ? (String)prop.get("AvgCpuUtilization"):"-1";
				String colTime = (String) prop.get("COLLECTIONTIME");
				preparedStatementForAdd.setInt(1,Integer.parseInt(systemId));
				preparedStatementForAdd.setInt(2,Integer.parseInt(cpuUtilization));
				preparedStatementForAdd.setInt(3,Integer.parseInt(freeMemory));
				preparedStatementForAdd.setInt(4,Integer.parseInt(avgCpuUtilization));
				preparedStatementForAdd.setLong(5,Long.parseLong(colTime));
				preparedStatementForAdd.addBatch();
			}
			catch(Exception sqle)
			{
				AMLog.warning("Exception setting preparedStatement for WASSystemData",sqle);
				sqle.printStackTrace();
			}
	}
	/**
	 * Stores one JVM row per server: id, TotalMemory, FreeMemory, UsedMemory, UpTime, time. A
	 * value above Integer.MAX_VALUE makes parseInt throw, and the row is dropped with only a stack
	 * trace.
	 */
	private void jvmDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
			prop.put("ID",Integer.toString(resourceId));
			prop.put("COLLECTIONTIME",Long.toString(collectionTime));
			ApplnData data = new WASJVMData();
			data.setProperties(prop);
			vec.addElement(data);
			PreparedStatement preparedStatementForAdd = null;			
			try
			{
				preparedStatementForAdd = (PreparedStatement)statementTable.get("jvmRuntimeModule");
				String jvmId = Integer.toString(resourceId);
				String totalMemory = prop.get("TotalMemory") != null ? (String)prop.get("TotalMemory"):"-1";
				String freeMemory = prop.get("FreeMemory") != null ? (String)prop.get("FreeMemory"):"-1";
				String usedMemory = prop.get("UsedMemory") != null ? (String)prop.get("UsedMemory"):"-1";
				String uptime = prop.get("UpTime") != null ? (String)prop.get("UpTime"):"-1";
				String colTime = Long.toString(collectionTime);
				preparedStatementForAdd.setInt(1,Integer.parseInt(jvmId));
				preparedStatementForAdd.setInt(2,Integer.parseInt(totalMemory));
				preparedStatementForAdd.setInt(3,Integer.parseInt(freeMemory));
				preparedStatementForAdd.setInt(4,Integer.parseInt(usedMemory));
				preparedStatementForAdd.setInt(5,Integer.parseInt(uptime));
				preparedStatementForAdd.setLong(6,Long.parseLong(colTime));
				preparedStatementForAdd.addBatch();
				// Any absent memory or uptime value sets the shared ErrorMsg flag, so the poll
				// ends as INCOMPLETE.
				if (prop.get("TotalMemory") == null || prop.get("FreeMemory") == null || prop.get("UsedMemory") == null
						|| prop.get("UpTime") == null){
					statementTable.put("ErrorMsg", "true");
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
        }
	}
	/**
	 * prop maps an EAR name to a list of web-app Properties, each carrying WarName. The WAR row is
	 * found under that EAR of this server by name. Each match gives a WASWebAppData and a batch
	 * row; WARs with no row are skipped.
	 */
	private void servletSessionDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
			ResultSet set = null;
			PreparedStatement selectStatement = null;
			try
			{
				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String ear = (String)keys.nextElement();
					ArrayList webAppList = (ArrayList)prop.get(ear);
					int size = webAppList.size();
					for(int i=0;i<size;i++)
					{
						Properties webAppProp = (Properties)webAppList.get(i);
						String warName = (String)webAppProp.get("WarName");
						String query = "select AM_WAR.WARID from AM_WAR,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_WAR.PARENTID = AM_EAR.EARID and AM_WAR.WARID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
						closeStatement(selectStatement);
						selectStatement = AMConnectionPool.getPreparedStatement(query);
						selectStatement.setString(1,ear);
						selectStatement.setString(2,warName);
						set = selectStatement.executeQuery();
						int webAppId = -1;
						if(set.next())
						{
							webAppId = set.getInt("WARID");
							try
							{
									set.close();
							}
							catch(Exception rsexc)
							{
									rsexc.printStackTrace();
							}
							webAppProp.put("ID",Integer.toString(webAppId));
							webAppProp.put("COLLECTIONTIME",Long.toString(collectionTime));
							ApplnData data = new WASWebAppData();
							data.setProperties(webAppProp);
							vec.addElement(data);
							try
							{
								PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("servletSessionsModule");
								String webAppId1 = (String)webAppProp.get("ID");
                                String createdSessions = webAppProp.get("CreatedSessions")!=null?(String)webAppProp.get("CreatedSessions"):"-1";
                                String invalidatedSessions = webAppProp.get("InvalidatedSessions")!=null?(String) webAppProp.get("InvalidatedSessions"):"-1";
                                String affinityBreaks = webAppProp.get("AffinityBreaks")!=null?(String)webAppProp.get("AffinityBreaks"):"-1";
 								String activeSessions = webAppProp.get("ActiveSessions")!=null?(String)webAppProp.get("ActiveSessions"):"-1";
                                String colTime = (String) webAppProp.get("COLLECTIONTIME");
                                // The bind order is id, CreatedSessions, InvalidatedSessions,
                                // AffinityBreaks, then the collection time in position 5 and
                                // ActiveSessions in position 6, matching the column layout of
                                // AM_WAS_WebAppData.
                                preparedStatementForAdd.setInt(1,Integer.parseInt(webAppId1));
                                preparedStatementForAdd.setInt(2,Integer.parseInt(createdSessions));
                                preparedStatementForAdd.setInt(3,Integer.parseInt(invalidatedSessions));
                                preparedStatementForAdd.setInt(4,Integer.parseInt(affinityBreaks));
                                preparedStatementForAdd.setLong(5,Long.parseLong(colTime));
                                preparedStatementForAdd.setInt(6,Integer.parseInt(activeSessions));
                                preparedStatementForAdd.addBatch();
                        	}
							catch(Exception sqle)
							{
								AMLog.warning("WebSphere : WebApp --> Exception setting preparedStatement for WASWebAppData",sqle);
								sqle.printStackTrace();
							}
						}
						else
						{
							try
							{
									set.close();
							}
							catch(Exception rsexc)
							{
								rsexc.printStackTrace();
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - webAppDataToApplnData",ex);
				ex.printStackTrace();
			}
			finally
			{ 
				closeResultSet(set);
				closeStatement(selectStatement);
			}
	}
	/**
	 * Reads a different layout: EAR name to Properties holding a WebAppProperties list. For every
	 * WAR found under the EAR it only appends WASWebAppData; it adds no batch rows.
	 */
	private void webAppDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime)
	{
			ResultSet set = null;
			PreparedStatement selectStatement = null;
			try
			{
				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String ear = (String)keys.nextElement();
					Properties tempProperties = (Properties)prop.get(ear);
        				if(tempProperties == null)
            				continue;
					ArrayList webAppList = (ArrayList)tempProperties.get("WebAppProperties");
					for(int i=0;i< webAppList.size() ;i++)
					{
						Properties webAppProp = (Properties)webAppList.get(i);
						String warName = (String)webAppProp.get("WarName");
						String query = "select AM_WAR.WARID from AM_WAR,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_WAR.PARENTID = AM_EAR.EARID and AM_WAR.WARID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
						closeStatement(selectStatement);
						selectStatement = AMConnectionPool.getPreparedStatement(query);
						selectStatement.setString(1,ear);
						selectStatement.setString(2,warName);
						set = selectStatement.executeQuery();
						int webAppId = -1;
						if(set.next())
						{
							webAppId = set.getInt("WARID");
							webAppProp.put("ID",Integer.toString(webAppId));
							webAppProp.put("COLLECTIONTIME",Long.toString(collectionTime));
							ApplnData data = new WASWebAppData();
							data.setProperties(webAppProp);
							vec.addElement(data);
						}
					}
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - webAppDataToApplnData",ex);
				ex.printStackTrace();
			}
			finally
			{ 
				closeResultSet(set);
				closeStatement(selectStatement);
			}
	}
	/**
	 * Walks three levels: an EAR name, then its ServletProperties list, then Properties mapping a
	 * WAR name to a list of servlet Properties. The WAR is found under the EAR, and each servlet
	 * is found by ServletName under that WAR. Found servlets get an ID, an ApplnData and a batch
	 * row; WARs with no row are skipped as a whole.
	 */
	private void servletDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime,Hashtable statementTable)
	{
			ResultSet set = null;
			ResultSet set1 = null;
			PreparedStatement selectStatement = null;
			PreparedStatement selectStatement1 = null;

			try
			{

				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String ear = (String)keys.nextElement();
					Properties tempProperties = (Properties)prop.get(ear);
            					if(tempProperties == null)
                					continue;
					ArrayList warList = (ArrayList)tempProperties.get("ServletProperties");
            					// An EAR with no servlet list is logged and skipped, and the
            					// remaining EARs are still processed.
            					if(warList == null || warList.size() == 0)
            					{
                				AMLog.warning("WebSphere : WARLIST is NULL/EMPTY for ear "+ear);
                				continue;
            					}
						int warSize = warList.size();
						for(int j=0;j<warSize;j++)
						{
							Properties warProp = (Properties)warList.get(j);
							Enumeration warEnum = warProp.keys();
							while(warEnum.hasMoreElements())
							{
								String warName = (String)warEnum.nextElement();
								String query = "select AM_WAR.WARID from AM_WAR,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_WAR.PARENTID = AM_EAR.EARID and AM_WAR.WARID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
								closeStatement(selectStatement);
								selectStatement = AMConnectionPool.getPreparedStatement(query);
								selectStatement.setString(1,ear);
								selectStatement.setString(2,warName);
								set = selectStatement.executeQuery();
								int webAppId = -1;
								if(set.next())
								{
									webAppId = set.getInt("WARID");
									try
									{
											set.close();
									}
									catch(Exception rsexc)
									{
											rsexc.printStackTrace();
									}
									ArrayList servletList = (ArrayList)warProp.get(warName);
									int servletSize = servletList.size();
									if(servletSize == 0)
									{
											// Moves on to the next WAR name in the same Properties
											// object.
											continue;
									}
									for(int k=0;k<servletSize;k++)
									{
										Properties servProp = (Properties)servletList.get(k);
										String servletName = (String)servProp.get("ServletName");
										String query1 = "select AM_Servlet.ID from AM_ManagedObject,AM_Servlet,AM_WAR where AM_Servlet.ID = AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=? and AM_Servlet.PARENTID = AM_WAR.WARID and AM_Servlet.PARENTID="+webAppId;
										closeStatement(selectStatement1);
										selectStatement1 = AMConnectionPool.getPreparedStatement(query1);
										selectStatement1.setString(1,servletName);
										set1 = selectStatement1.executeQuery();
										int servletId = -1;
										if(set1.next())
										{
											servletId = set1.getInt("ID");
											servProp.put("ID",Integer.toString(servletId));
											servProp.put("COLLECTIONTIME",Long.toString(collectionTime));
											ApplnData data = new WASServletData();
											data.setProperties(servProp);
											vec.addElement(data);
										}

										try
										{
												set1.close();
										}
										catch(Exception rsexc)
										{
												rsexc.printStackTrace();
										}
										// This block also runs for servlets that were not found.
										// Their ID is absent, so parseInt fails and the catch logs
										// the row instead of adding it.
										try
										{
											PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("webAppModule");
											String servletId1 = (String)servProp.get("ID");
                                            				String totalRequests = servProp.get("TotalRequests")!=null?(String)servProp.get("TotalRequests"):"-1";
                                            				String responseTime = servProp.get("ResponseTime")!=null?(String)servProp.get("ResponseTime"):"-1";
                                            				String numErrors = servProp.get("NumErrors")!=null?(String) servProp.get("NumErrors"):"-1";
											String concurrentRequests = servProp.get("ConcurrentRequests")!=null?(String)servProp.get("ConcurrentRequests"):"-1";
                                            				String colTime = (String) servProp.get("COLLECTIONTIME");
			                                    			preparedStatementForAdd.setInt(1,Integer.parseInt(servletId1));
                                            				preparedStatementForAdd.setInt(2,Integer.parseInt(totalRequests));
                                            				// ResponseTime is bound as a long; the other
                                            				// counters are bound as ints.
                                            				preparedStatementForAdd.setLong(3,Long.parseLong(responseTime));
                                            				preparedStatementForAdd.setInt(4,Integer.parseInt(numErrors));
                                            				preparedStatementForAdd.setInt(5,Integer.parseInt(concurrentRequests));
                                            				preparedStatementForAdd.setLong(6,Long.parseLong(colTime));
                                            				preparedStatementForAdd.addBatch();
                        							}
									        		catch(Exception sqle)
										      		{
										    			AMLog.warning("WebSphere : Exception setting preparedStatement for WASServletData",sqle);
										    			sqle.printStackTrace();
										 			}
									}
								}
								else
								{
									try
									{
											set.close();
									}
									catch(Exception rsexc)
									{
											rsexc.printStackTrace();
									}
								}
							}
						}
					}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception caught - servletDataToApplnData",ex);
				ex.printStackTrace();
			}
			finally
			{ 
				closeResultSet(set);
				closeStatement(selectStatement);
				closeStatement(selectStatement1);
        			closeResultSet(set1);
			}
	}

	/**
	 * prop maps an EAR name to a list of bean Properties. Each bean is matched by BeanName under
	 * that EAR of this server. Found beans get a WASEJBData and a ten-column batch row; beans with
	 * no row are skipped.
	 */
	private void ejbDataToApplnData(int resourceId,Vector vec,Properties prop,long collectionTime, Hashtable statementTable)
	{
		ResultSet set = null;
		PreparedStatement selectStatement = null;
		try
		{
			Enumeration keys = prop.keys();
			while(keys.hasMoreElements())
			{
				String ear = (String)keys.nextElement();
				ArrayList list = (ArrayList)prop.get(ear);
				int size = list.size();
				if(size==0)
				{
						continue;
				}
				for(int i =0;i<size;i++)
				{
					Properties ejbProp = (Properties)list.get(i);
					String jarName = (String)ejbProp.get("JarName");
					String beanName = (String)ejbProp.get("BeanName");
					String query = "select AM_EJB.EJBID from AM_EJB,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_EJB.PARENTID = AM_EAR.EARID and AM_EJB.EJBID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
					closeStatement(selectStatement);
					selectStatement = AMConnectionPool.getPreparedStatement(query);
					selectStatement.setString(1,ear);
					selectStatement.setString(2,beanName);
					set = selectStatement.executeQuery();
					int ejbId = -1;
					if(set.next())
					{
						ejbId = set.getInt("EJBID");
						try
						{
								set.close();
						}
						catch(Exception rsexc)
						{
								rsexc.printStackTrace();
						}
						ejbProp.put("ID",Integer.toString(ejbId));
						ejbProp.put("COLLECTIONTIME",Long.toString(collectionTime));
						ApplnData data = new WASEJBData();
						data.setProperties(ejbProp);
						vec.addElement(data);
						try
						{
							PreparedStatement preparedStatementForAdd = (PreparedStatement)statementTable.get("beanModule");
                            String ejbId1 = (String)ejbProp.get("ID");
                            String actCount = ejbProp.get("ActivateCount")!=null?(String)ejbProp.get("ActivateCount"):"-1";
                            String pasCount = ejbProp.get("PassivateCount")!=null?(String)ejbProp.get("PassivateCount"):"-1";
                            String conLives = ejbProp.get("ConcurrentLives")!=null?(String)ejbProp.get("ConcurrentLives"):"-1";
                            String methodCalls = ejbProp.get("TotalMethodCalls")!=null?(String)ejbProp.get("TotalMethodCalls"):"-1";
			                String poolSize = ejbProp.get("PoolSize")!=null?(String)ejbProp.get("PoolSize"):"-1";
                            String actTime = ejbProp.get("ActivationTime")!=null? (String)ejbProp.get("ActivationTime"):"-1";
                            String pasTime = ejbProp.get("PassivationTime")!=null? (String)ejbProp.get("PassivationTime"):"-1";
                            String avgMethodRT = ejbProp.get("AvgMethodResponseTime")!=null?(String)ejbProp.get("AvgMethodResponseTime"):"-1";
                            String colTime = (String) ejbProp.get("COLLECTIONTIME");
                            // Column 9 holds AvgMethodResponseTime divided by TotalMethodCalls
                            // using integer division, and only when both are positive. For
                            // example, 5000 and 250 give 20, while 5000 and 0 leave -1.
                            int avgMetResTime = -1;
                            if(!avgMethodRT.equals("-1") && !methodCalls.equals("-1"))
                            {
                                int totalResp = Integer.parseInt(avgMethodRT);
                                int totalCalls = Integer.parseInt(methodCalls);
                                if(totalResp >0 && totalCalls >0)
                                    avgMetResTime = totalResp/totalCalls;
                            }
                            preparedStatementForAdd.setInt(1,Integer.parseInt(ejbId1));
                            preparedStatementForAdd.setInt(2,Integer.parseInt(actCount));
                            preparedStatementForAdd.setInt(3,Integer.parseInt(pasCount));
                            preparedStatementForAdd.setInt(4,Integer.parseInt(conLives));
                            preparedStatementForAdd.setInt(5,Integer.parseInt(methodCalls));
                            preparedStatementForAdd.setInt(6,Integer.parseInt(poolSize));
                            preparedStatementForAdd.setInt(7,Integer.parseInt(actTime));
                            preparedStatementForAdd.setInt(8,Integer.parseInt(pasTime));
                            preparedStatementForAdd.setInt(9,avgMetResTime);
                            preparedStatementForAdd.setLong(10,Long.parseLong(colTime));
                            preparedStatementForAdd.addBatch();
						}
						catch(Exception sqle)
						{
							AMLog.warning("Websphere : Exception setting preparedStatement for WASEJBData",sqle);
							sqle.printStackTrace();
						}
					}
					else
					{
						try
						{
								set.close();
						}
						catch(Exception rsexc)
						{
								rsexc.printStackTrace();
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("WebSphere : Exception caught - ejbDataToApplnData",ex);
			ex.printStackTrace();
		}
		finally
		{ 
			closeResultSet(set);
			closeStatement(selectStatement);
		}
	}
	/**
	 * Creates the database rows that the converters later look up: beans and web apps through
	 * checkAndInsertIntoAM_MO, thread and connection pools through
	 * checkAndInsertIntoAM_MO_WLS_JDBC. Servlet, JVM, system and transaction data get no rows
	 * here. attributesAdder must be set before this is called.
	 */
	private void insertIDsToDB(int resourceId,Properties p)
	{
		try
		{
			if(p.containsKey("beanModule"))
			{
				Properties prop = (Properties)p.get("beanModule");
				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String ear = (String)keys.nextElement();
					ArrayList list = (ArrayList)prop.get(ear);
					int size = list.size();
					if(size==0)
					{
							continue;
					}
					for(int i =0;i<size;i++)
					{
						Properties ejbProp = (Properties)list.get(i);
						String jarName = (String)ejbProp.get("JarName");
						String beanType = (String)ejbProp.get("BeanType");
						String beanName = (String)ejbProp.get("BeanName");
						// A bean is created under its EAR with the jar name and bean type stored
						// in its AM_EJB row.
						checkAndInsertIntoAM_MO(resourceId,ear,beanName,"EJB","EJB",jarName,"0",beanType);
					}
				}
			}
			if(p.containsKey("servletSessionsModule"))
			{
				Properties prop = (Properties)p.get("servletSessionsModule");
				Enumeration keys = prop.keys();
				while(keys.hasMoreElements())
				{
					String ear = (String)keys.nextElement();
					ArrayList warList = (ArrayList)prop.get(ear);
					int size = warList.size();
					for(int i=0;i<size;i++)
					{
						Properties warProp = (Properties)warList.get(i);
						String warName = (String)warProp.get("WarName");
						checkAndInsertIntoAM_MO(resourceId,ear,warName,"WEBAPP","WEBAPP",null,"0",null);
					}
				}
			}
            if(p.containsKey("threadPoolModule"))
            {
                Properties prop = (Properties)p.get("threadPoolModule");
                Enumeration keys = prop.keys();
                while(keys.hasMoreElements())
                {
                    String threadPoolName = (String)keys.nextElement();
                    // For thread pools, the last argument is ignored, because the THREAD path
                    // neither filters nor inserts by pool name.
                    checkAndInsertIntoAM_MO_WLS_JDBC(resourceId,threadPoolName,"THREAD","THREAD");
                }
            }
            if(p.containsKey("connectionPoolModule"))
            {
                Properties prop = (Properties)p.get("connectionPoolModule");
                Enumeration keys = prop.keys();
                while(keys.hasMoreElements())
                {
                    String connectionPoolName = (String)keys.nextElement();
                    ArrayList list = (ArrayList)prop.get(connectionPoolName);
                    int size = list.size();
                    if(size==0)
                            continue;
                    for(int i=0;i<size;i++)
                    {
                        Properties poolProp = (Properties)list.get(i);
                        String poolType = (String)poolProp.get("PoolType");
                        // A connection pool is identified by its PoolType as resource name
                        // together with the pool name, so the same PoolType under two pools gives
                        // two resources.
                        checkAndInsertIntoAM_MO_WLS_JDBC(resourceId,poolType,"JDBC",connectionPoolName);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            AMLog.debug("WebSphere : Exception caught - insertIDsToDB",ex);
            ex.printStackTrace();
        }
    }

    /**
     * Creates a JDBC or THREAD child of resourceId unless one already matches. A JDBC match needs
     * both the resource name and CONNECTIONPOOLNAME; a THREAD match needs only the name. A new
     * child gets a managed object, an AM_WAS_JDBC or AM_Thread row, a parent-child mapping and its
     * dependent attributes.
     */
    private final void checkAndInsertIntoAM_MO_WLS_JDBC(int resourceId,String poolName,String type,String connectionPool)
    {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        String query = null;
        if(type.equals("JDBC"))
        {
            query = "select AM_WAS_JDBC.ID from AM_ManagedObject,AM_WAS_JDBC where AM_WAS_JDBC.PARENTID='"+resourceId+"' and AM_ManagedObject.RESOURCEID=AM_WAS_JDBC.ID and AM_ManagedObject.RESOURCENAME=? and AM_WAS_JDBC.CONNECTIONPOOLNAME=?";
        }
        else if(type.equals("THREAD"))
        {
           query = "select AM_Thread.ID from AM_ManagedObject,AM_Thread where AM_Thread.PARENTID="+resourceId+" and AM_ManagedObject.RESOURCEID=AM_Thread.ID and AM_ManagedObject.RESOURCENAME=?";
        }
        PreparedStatement selectStatement = null;
        PreparedStatement insertStatement = null;
        try
        {
            selectStatement = AMConnectionPool.getPreparedStatement(query);
            selectStatement.setString(1,poolName);
            if(type.equals("JDBC"))
            {
                selectStatement.setString(2,connectionPool);
            }
            set = selectStatement.executeQuery();
            if(set.next())
            {
                // Returning from inside the try still runs finally, which closes the result set
                // and statements.
                return;
            }
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(poolName);
            if(type.equals("JDBC"))
            {
                ammo.setType("JDBC");
                ammo.setDESCRIPTION("AMConnectionPool MO added in database");
            }
            else if(type.equals("THREAD"))
            {
                ammo.setType("THREAD");
                ammo.setDESCRIPTION("ThreadPool MO added in database");
            }

            ammo.setDISPLAYNAME(poolName);
            dao.create(ammo);
            int id = ammo.getRESOURCEID();
            if(type.equals("JDBC"))
            {
                insertStatement = AMConnectionPool.getPreparedStatement("insert into AM_WAS_JDBC values("+id+","+resourceId+",?)");
                insertStatement.setString(1,connectionPool);
                insertStatement.executeUpdate();
            }
            else if(type.equals("THREAD"))
            {
                AMConnectionPool.executeUpdateStmt("insert into AM_Thread values("+id+","+resourceId+")");
            }

            // Links the new child to its parent and registers the child's own attributes and those
            // that depend on the parent.
            DBUtil.insertParentChildMapper(resourceId, id);
            this.attributesAdder.addInterDependentAttributes(id);
            this.attributesAdder.addDependentAttributes(resourceId, id);
        }
        catch(Exception ex)
        {
            AMLog.debug("WebSphere : Exception caught - checkAndInsertIntoAM_MO_WLS_JDBC",ex);
            ex.printStackTrace();
        }
        finally
        {
            closeResultSet(set);
            closeStatement(insertStatement);
            closeStatement(selectStatement);
        }
    }

	/**
	 * Returns the id of the WAR or EJB named appName under the EAR earName of resourceId, creating
	 * the EAR, the managed object and the AM_WAR or AM_EJB row when it is missing. It returns -1
	 * when the lookup or creation fails before an id is known.
	 */
	private final int checkAndInsertIntoAM_MO(int resourceId,String earName,String appName,String entity,String type,String jarName,String parentType,String moType)
	{
		AMConnectionPool.getInstance();
		ResultSet set = null;
		String query = null;
		if(entity.equals("WEBAPP"))
		{
			query = "select AM_WAR.WARID from AM_WAR,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_WAR.PARENTID = AM_EAR.EARID and AM_WAR.WARID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
		}
		else if(entity.equals("EJB"))
		{
			query = "select AM_EJB.EJBID from AM_EJB,AM_EAR,AM_ManagedObject where AM_EAR.PARENTID="+resourceId+" and AM_EAR.EARNAME=? and AM_EJB.PARENTID = AM_EAR.EARID and AM_EJB.EJBID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?";
		}
		int id = -1;
		PreparedStatement selectStatement = null;
		PreparedStatement insertStatement = null;
		try
		{
			selectStatement = AMConnectionPool.getPreparedStatement(query);
			selectStatement.setString(1,earName);
			selectStatement.setString(2,appName);
			set = selectStatement.executeQuery();
			if(set.next())
			{
				id = set.getInt(1);
			}
			else
			{
				// The EAR must exist before the child row, because the child row stores its EAR id
				// as parent.
				int earId = getOrGenerateEarID(resourceId,earName);
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(appName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(appName);
				ammo.setDESCRIPTION("Application added in database");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				int parent = 0;
				if(entity.equals("EJB"))
				{
					insertStatement = AMConnectionPool.getPreparedStatement("insert into AM_EJB values("+id+","+earId+","+parent+",?,?)");
					// String.valueOf turns a null jar name or bean type into the text "null"
					// before it is stored.
					insertStatement.setString(1,String.valueOf(jarName));
					insertStatement.setString(2,String.valueOf(moType));
					insertStatement.executeUpdate();
				}
				else if(entity.equals("WEBAPP"))
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_WAR values("+id+","+earId+","+parent+")");
				}

				DBUtil.insertParentChildMapper(resourceId, id);
				this.attributesAdder.addInterDependentAttributes(id);
				this.attributesAdder.addDependentAttributes(resourceId, id);
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("WebSphere : Exception caught - checkAndInsertIntoAM_MO",ex);
			ex.printStackTrace();
		}
		finally
		{
			closeResultSet(set);
			closeStatement(insertStatement);
			closeStatement(selectStatement);
		}
		return id;
	}
	
	/**
	 * Finds the EAR id by parent and name, or creates a new one one above the current maximum. For
	 * example, a maximum EARID of 41 gives 42, and an empty table gives 0 from getMaxIdFrom and
	 * therefore 1. Returns -1 if the lookup fails.
	 */
	private final int getOrGenerateEarID(int resourceId, String earName)
    	{
        	AMConnectionPool.getInstance();
        	int id = -1;
        	ResultSet set = null;
        	PreparedStatement selectStatement = null;
        	PreparedStatement insertStatement = null;
        	String getId = "select EARID from AM_EAR where PARENTID="+resourceId+" and EARNAME=?";
        	try
        	{
            		selectStatement = AMConnectionPool.getPreparedStatement(getId);
            		selectStatement.setString(1,earName);
            		set = selectStatement.executeQuery();
            		if(set.next())
            		{
                		id = set.getInt(1);
            		}
            		else
            		{
               			id = getMaxIdFrom("AM_EAR","EARID");
               			id++;
               			insertStatement = AMConnectionPool.getPreparedStatement("insert into AM_EAR values("+id+","+resourceId+",?)");
               			insertStatement.setString(1,earName);
               			insertStatement.executeUpdate();
            		}
        	}
        	catch(Exception exp)
        	{
            		AMLog.debug("WebSphere : Exception caught - getOrGenerateEarID",exp);
          		exp.printStackTrace();
       	 	}
        	finally
        	{
            		closeResultSet(set);
            		closeStatement(insertStatement);
            		closeStatement(selectStatement);
        	}
        	return id;
    	}
    
    	/**
    	 * Returns the largest value in the column, or 0 when the table is empty (SQL MAX gives
    	 * NULL and getInt maps that to 0) or the query fails.
    	 */
    	private final int getMaxIdFrom(String tableName,String columnName)
    	{
        	AMConnectionPool.getInstance();
        	int id = 0;
        	ResultSet set = null;
        	String getId = "select max("+columnName+") from "+tableName;
        	try
        	{
            		set = AMConnectionPool.executeQueryStmt(getId);
            		if(set.next())
            		{
                		id = set.getInt(1);
            		}
        	}
        	catch(Exception exp)
        	{
            		AMLog.debug("WebSphere : Exception caught - getMaxIdFrom",exp);
           	 	exp.printStackTrace();
       	 	}
        	finally
        	{
            		closeResultSet(set);
        	}
        	return id;
    	}

	/**
	 * Closes the result set when it is not null. Close failures are logged, never thrown, so it
	 * can sit in finally blocks next to other cleanup.
	 */
	private void closeResultSet(ResultSet set)
	{
			try
			{
				if(set !=null)
				{
					set.close();
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception in closing the ResultSet",ex);
				ex.printStackTrace();
			}
	}
	/**
	 * Null-tolerant statement close with the same logging behaviour.
	 */
	private void closeStatement(PreparedStatement ps)
	{
			try
			{
				if(ps !=null)
				{
					ps.close();
				}
			}
			catch(Exception ex)
			{
				AMLog.debug("WebSphere : Exception in closing the PreparedStatement",ex);
				ex.printStackTrace();
			}
	}
	/**
	 * Closes every prepared statement in the table and skips the ErrorMsg flag, which is a String.
	 */
	private void closeStatementTable(Hashtable statementTable)
	{
			Enumeration keys = statementTable.keys();
			while(keys.hasMoreElements())
			{
				Object value = statementTable.get(keys.nextElement());
				if(value instanceof PreparedStatement)
				{
					closeStatement((PreparedStatement)value);
				}
			}
	}
	/**
	 * Doubles each single quote, so "can't" becomes "can''t" inside a SQL literal. Null stays
	 * null, and string concatenation then inserts the text "null".
	 */
	private String escapeQuote(String text)
	{
			return (text == null) ? null : text.replaceAll("'", "''");
	}
	/**
	 * Returns one row per NODE_SERVER entry configured for the cell. On any failure it returns an
	 * empty list, which checkforappServerstoMonitor treats as monitoring every server.
	 */
	private ArrayList getAppServertoMonitor(int resourceId)
	{
		try{
			DataCollectionDBUtil dbutil=new DataCollectionDBUtil();
			ArrayList appServers=dbutil.getRows("select NODE_SERVER from AM_WAS_MONITOR_SERVERS where CELLID="+resourceId);
			return appServers;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return new ArrayList();
	}
	/**
	 * Returns true when the list is empty or an entry node:server matches both names exactly. For
	 * example, "n1:s1" matches node n1 and server s1 but not node n1 and server s2. Entries
	 * without a colon are logged and skipped.
	 */
	private boolean checkforappServerstoMonitor(String nodename,String servername,ArrayList appServers)
	{
		if(appServers.size()==0)
		{
			return true;
		}
		else
		{
			for(int i=0;i<appServers.size();i++)
			{
				ArrayList temp=(ArrayList)appServers.get(i);
				StringTokenizer s =new StringTokenizer((String)temp.get(0),":");
				try
				{
					String storenodename = s.nextToken();
					String storeservername = s.nextToken();
					if((storenodename.equals(nodename)) && (storeservername.equals(servername)))
					{
						return true;
					}
				}
				catch(Exception ex)
				{
					System.out.println("Websphere:Wrong Entry for Appservers to Monitor");
					ex.printStackTrace();
				}
			}
			return false;
		}
	}
	/**
	 * Looks up the server named cellname_nodename_servername under this cell and deletes it as a
	 * WebSphere-server monitor. When no such server exists, it does nothing.
	 */
	private void deleteAppServer(int ndresourceid,String ndname,String nodename,String servername)
	{
		String checkquery="select AM_ManagedObject.RESOURCEID from AM_WAS_ND_NODE2SERVER , AM_WAS_ND_NODE2CELL , AM_ManagedObject where AM_WAS_ND_NODE2CELL.CELLID="+ndresourceid+" and AM_WAS_ND_NODE2SERVER.NODEID=AM_WAS_ND_NODE2CELL.NODEID and AM_ManagedObject.RESOURCEID=AM_WAS_ND_NODE2SERVER.SERVERID and AM_ManagedObject.RESOURCENAME=?";
		ResultSet rs=null;
		ResultSet node=null;
		PreparedStatement ps=null;
		try
		{
			AMConnectionPool.getInstance();
			ps=AMConnectionPool.getPreparedStatement(checkquery);
			ps.setString(1,ndname+"_"+nodename+"_"+servername);
			rs=ps.executeQuery();
			if(rs.next())
			{
				int serverid=rs.getInt("RESOURCEID");
				DataCollectionDBUtil.deleteMonitor(new String[] { String.valueOf(serverid)},new Properties(),"WebSphere-server");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
		}
	}
	/**
	 * Returns DISPLAYNAME (node_server) mapped to the resource id text for every server linked to
	 * the cell through its nodes. On failure it returns an empty table.
	 */
	private Hashtable getConfiguredServers(int ndresourceid)
	{
		try
		{
			Hashtable toreturn=new Hashtable();
			DataCollectionDBUtil dbutil=new DataCollectionDBUtil();
			ArrayList appServers=dbutil.getRows("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME  from AM_WAS_ND_NODE2SERVER , AM_WAS_ND_NODE2CELL , AM_ManagedObject where AM_WAS_ND_NODE2CELL.CELLID="+ndresourceid+" and AM_WAS_ND_NODE2SERVER.NODEID=AM_WAS_ND_NODE2CELL.NODEID and AM_ManagedObject.RESOURCEID=AM_WAS_ND_NODE2SERVER.SERVERID");
			for(int i=0;i<appServers.size();i++)
			{
				ArrayList temp=(ArrayList)appServers.get(i);
				String resourceid=(String)temp.get(0);
				String node_server=(String)temp.get(1);
				toreturn.put(node_server,resourceid);
			}
			return toreturn;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return new Hashtable();
	}
	/**
	 * Gets the stored status of attribute 526 for every known server and returns true as soon as
	 * one is missing or equals "1". Status keys have the form resid#526. An empty table or a
	 * failure returns false.
	 */
	private boolean isAnyMonitorDowninND(Hashtable configuredServers)
	{
		System.out.println("isAnyMonitorDowninND:configuredServers------>"+configuredServers);
		try
		{
			ArrayList avail_attribids=new ArrayList();
			ArrayList resids=new ArrayList();
			avail_attribids.add("526");
			Enumeration enumeration=configuredServers.keys();
			while(enumeration.hasMoreElements())
			{
				String key=(String)enumeration.nextElement();
				resids.add(configuredServers.get(key));
			}
			Properties alert=FaultUtil.getStatus(resids,avail_attribids);
			System.out.println("isAnyMonitorDowninND:alert------>"+alert);
			for(int j=0;j<resids.size();j++)
			{
				String resid=(String)resids.get(j);
				String availstatus=alert.getProperty(resid+"#"+"526");
				if((availstatus==null) || (availstatus.equals("1")))
				{
					return true;
				}
			}
			return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Marks every server still left in the table down: it applies availability 0, and when that
	 * threshold returns 1 it stores DOWN for that server. It then computes health and records a
	 * row with availability 0 and response time -1. Returns true when at least one server was
	 * left, and false on an empty table or any failure.
	 */
	private boolean checkForServersNotinXML(Hashtable configuredServers,long collectionTime,long nextpoll,long dcStartTime)
	{
		try
		{
			boolean toreturn=false;
			Enumeration keys=configuredServers.keys();
			int availabilityId = 526;
			int healthid=527;
			int responseTime=-1;
			AMThresholdApplier threshold = new AMThresholdApplier();
			while(keys.hasMoreElements())
			{
				toreturn=true;
				String key=(String)keys.nextElement();
				String resourceId =(String)configuredServers.get(key);
				int rc = threshold.applyThreshold(Integer.parseInt(resourceId),availabilityId,0,collectionTime);
				if(rc == 1)
				{
						AMConnectionPool.executeUpdateStmt("update AM_WAS_ConnectionProp set ERRORMSG='"+DOWN+"' where ID="+resourceId);
						updateErrorsforMonitor(Integer.parseInt(resourceId), "error", DOWN, nextpoll, dcStartTime);
				}
				AMRCAnalyser aRcaAnalyser=new AMRCAnalyser();
				int health=aRcaAnalyser.applyRCA(Integer.parseInt(resourceId),healthid,collectionTime);
	   			insertAvailandHealth(Integer.parseInt(resourceId),0,health,responseTime,collectionTime);
			}
			return toreturn;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Prepares one batch insert per module, keyed by the module names used in the collected
	 * Properties. Note the crossed tables: webAppModule feeds AM_WAS_ServletData and
	 * servletSessionsModule feeds AM_WAS_WebAppData. The key ErrorMsg starts as "false". A
	 * statement that fails to prepare leaves its key absent, so the matching converter's row fails
	 * inside that converter's own catch. Always returns true.
	 */
	public boolean setStatementVector(Hashtable statementTable)
	{
			new AMConnectionPool();
			PreparedStatement systemStatement = null;
			try
			{
				systemStatement = AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_SystemData VALUES (?,?,?,?,?)");
				statementTable.put("systemModule",systemStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
	
			PreparedStatement ejbStatement = null;
			try
			{
				ejbStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_EJBData VALUES (?,?,?,?,?,?,?,?,?,?)");
				statementTable.put("beanModule",ejbStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			
			PreparedStatement jvmStatement = null;
			try
			{
				jvmStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_JVMData VALUES (?,?,?,?,?,?)");
				statementTable.put("jvmRuntimeModule",jvmStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			
			PreparedStatement jdbcStatement = null;
			try
			{
				jdbcStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_JDBCData VALUES (?,?,?,?,?,?,?,?)");
				statementTable.put("connectionPoolModule",jdbcStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			
			PreparedStatement servletStatement = null;
			try
			{
				servletStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_ServletData VALUES (?,?,?,?,?,?)");
				statementTable.put("webAppModule",servletStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			
			PreparedStatement transactionStatement = null;
			try
			{
				transactionStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_TransactionData VALUES (?,?,?,?,?,?,?,?)");
				statementTable.put("transactionModule",transactionStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			
			PreparedStatement webAppStatement = null;
			try
			{
				webAppStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_WebAppData VALUES (?,?,?,?,?,?)");
				statementTable.put("servletSessionsModule",webAppStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			
			PreparedStatement threadStatement = null;
			try
			{
				threadStatement =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_WAS_ThreadData VALUES (?,?,?,?,?,?,?)");
				statementTable.put("threadPoolModule",threadStatement);
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			try
			{
				statementTable.put("ErrorMsg","false");
			}
			catch (Exception ex)
			{
					ex.printStackTrace();
			}
			return true;
	}

	   /**
	    * Runs and clears every batch. A failure in one key does not stop the others, and each
	    * statement is closed right after. Then ERRORMSG of the connection row becomes INCOMPLETE
	    * when a converter set the flag, or STARTED otherwise, overriding any earlier message
	    * written in this poll.
	    */
	   private void executeBatch(Hashtable statementTable, int resourceId, long nextpoll, long dcStartTime)
	   {
	           try
	           {
	                   
	                   Enumeration keys = statementTable.keys();
	                   while(keys.hasMoreElements())
	                   {
	                           String key = (String) keys.nextElement();
	                           if(!key.equals("ErrorMsg"))
	                           {
	                                   PreparedStatement ps = (PreparedStatement) statementTable.get(key);
	                                   try
	                                   {
	                                           ps.executeBatch();
	                                           ps.clearBatch();
	                                   }
	                                   catch(Exception ex)
	                                   {
	                                           System.out.println("Exception in executing Batch statements for Websphere datacollection *********"+key);
	                                           ex.printStackTrace();
	                                   }
	                                   finally
	                                   {
	                                           try
	                                           {
	                                                   if(ps != null)
	                                                           ps.close();
	                                           }
	                                           catch(Exception e)
	                                           {
	                                                   e.printStackTrace();
	                                           }
	                                   }
	                                   
	                           }
	                   }
	                   String errormessage = (String)statementTable.get("ErrorMsg");
	                   String query = "";
	                   if (errormessage.equals("true")){
	                	   query = "update AM_WAS_ConnectionProp set ERRORMSG='INCOMPLETE' where ID="+resourceId;
	                	   updateErrorsforMonitor(resourceId, "error", "INCOMPLETE", nextpoll, dcStartTime);
	                       AMConnectionPool.executeUpdateStmt(query);
	                   }
	                   else {
	                	   query = "update AM_WAS_ConnectionProp set ERRORMSG='"+STARTED+"' where ID="+resourceId;
	                	   updateErrorsforMonitor(resourceId, "information", STARTED, nextpoll, dcStartTime);
	                       AMConnectionPool.executeUpdateStmt(query);
	                   }
	                                                   
	           }
	           catch(Exception exc)
	           {
	                   exc.printStackTrace();
	           }
	   }
	   
	   /**
	    * Turns the four known status texts into their resource keys, passes any other text through
	    * unchanged, and records it with the poll's start and next-poll times. A null message
	    * records nothing.
	    */
	   private void updateErrorsforMonitor( int resourceid, String error_type, String message, long nextpoll, long dcStartTime){
			
			if(message != null){
				String error_msg = "";
	   			if(message.equals(STARTED))
	   				error_msg = "am.datacollection.success";
	   			else if(message.equals(INPROGRESS))
	   				error_msg = "am.webclient.weblogic.datacollectioninprogress.text";
	   			else if(message.equals( DOWN ))
	   				error_msg = "am.webclient.websphere.monitordown.text";
	   			else if(message.equals("INCOMPLETE"))
	   				error_msg = "am.webclient.discovery.websphere.incomplete.data.withoutlink";
	   			else
	   				error_msg = message;
	   			Constants.updateErrors(resourceid, error_type, error_msg, dcStartTime, nextpoll, -1, dcStartTime);
			}
	   }
}
