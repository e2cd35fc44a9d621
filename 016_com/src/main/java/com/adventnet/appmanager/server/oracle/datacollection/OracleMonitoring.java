/*
 * Polls one monitored Oracle database per call and turns its rows into returned model objects,
 * threshold checks and history rows. An XML layout, parsed into static maps, lists for each table
 * the SQL to run and the property names of the result columns. getCollectedData connects over JDBC
 * and runs each table's queries in file order. It joins rows across queries by position and
 * dispatches on the table name. Shared static maps hold the layout and which resources need static
 * tables refreshed, while each instance keeps resources that finished a poll and the last
 * tablespace counters. initialize must run first so the maps and dcApi exist.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.oracle.datacollection.server.model.DataFiles;
import com.adventnet.nms.appln.oracle.datacollection.server.model.InstanceDetails;
import com.adventnet.nms.appln.oracle.datacollection.server.model.InstanceStatus;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.appln.oracle.datacollection.server.model.RedoLogs;
import com.adventnet.nms.appln.oracle.datacollection.server.model.RollbackData;
import com.adventnet.nms.appln.oracle.datacollection.server.model.SessionInfo;
import com.adventnet.nms.appln.oracle.datacollection.server.model.SgaDetails;
import com.adventnet.nms.appln.oracle.datacollection.server.model.SgaStatus;
import com.adventnet.nms.appln.oracle.datacollection.server.model.TableSpaceDetails;
import com.adventnet.nms.appln.oracle.datacollection.server.model.TableSpaceStatus;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * conftable and the previous tablespace counters are instance fields, so read and write rates for
 * a resource are only computed when the same instance serves it on consecutive polls; the query
 * layout and the static-data flags are static and shared by every instance.
 */
public class OracleMonitoring implements ApplnDataCollectionInf {

	/**
	 * Maps a table name to the Vector of SQL strings for that table. A LinkedHashMap keeps XML
	 * order, so tables are queried in the order the file lists them. Because it is static, a
	 * reload through parseAndLoadData changes the layout for every instance at once.
	 */
	private static LinkedHashMap tableQueryMap;
	/**
	 * Maps each SQL string to the Vector of property names for its result columns, matched by
	 * position: the first name takes column 1, the second column 2, and so on. The key is the SQL
	 * text, so identical statements in two tables share one entry and the one later in the file
	 * wins.
	 */
	private static Hashtable queryMap;
	/**
	 * Maps each SQL string to Properties of column name to the threshold attribute given in the
	 * XML. Columns without a non-empty threshold attribute have no entry.
	 */
	private static Hashtable thresholdMap;
	/**
	 * Holds only the tables marked static in the XML. getCollectedData tests membership, and the
	 * stored value starts as false and is switched to true when static collection is forced for a
	 * poll.
	 */
	private static Hashtable staticTablesHash;
	/**
	 * Per resource name, true when static tables must be collected on the next poll and false once
	 * they have been. A resource with no entry is treated like true. collectData, deleteData and
	 * getCollectedData all write it, and it is static, so every instance sees the same flags.
	 */
	private static Hashtable collectstaticdata = new Hashtable();
	/**
	 * Obtained in initialize; used to read and update the stored collect-data record for a
	 * resource, which carries the state, error message and static-data flag between polls.
	 */
	private ApplnDataCollectionAPI dcApi;
	/**
	 * Holds a resource name after a poll gets past the whole collection without an uncaught error.
	 * It is cleared on any connection failure, null connection or uncaught error. DATAFILES
	 * handling and the static-data refresh at the end of getCollectedData both test it.
	 */
	private Hashtable conftable=new Hashtable();
	/**
	 * Tablespace resource id to Properties holding the last raw reads and writes counters.
	 * insertTableSpaceStatusExt compares each new sample with it to turn cumulative counters into
	 * per-minute rates, then overwrites it.
	 */
	private Hashtable previous_tablespacestatusextention=new Hashtable(); //contains previous collection data
   /**
    * insertMO uses it to attach inter-dependent and parent-dependent attributes to each newly
    * created child managed object.
    */
   AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
	
	/**
	 * Initialize the data controller element
	 * @param String xmlName for configuring the params.
	 * @exception none
	 */
	public void initialize(String xmlName) {
		// The four maps are created before parsing because parseAndLoadData only refills maps that
		// already exist. A reload through it before initialize would leave them null. Calling
		// initialize again discards the previous layout objects and builds new ones.
		tableQueryMap = new LinkedHashMap();
		queryMap = new Hashtable();
		thresholdMap = new Hashtable();
		staticTablesHash = new Hashtable();
		parseAndLoadData(xmlName);
	    // Fetched after the layout is loaded; every error and success path of getCollectedData
	    // that reaches the stored record depends on this being set.
	    dcApi=(ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
	}
	
	/**
	 * Rebuilds the query layout from the XML file at xmlName. Everything is built into new local
	 * maps first and copied into the shared maps only at the end. A file that fails to parse
	 * leaves document null and the previous layout untouched. Each element child of the root
	 * describes one table: its TABLE child gives the name and static flag, and its QUERY-GROUP
	 * child holds query elements whose sql attribute is the statement and whose child elements
	 * name the result columns in order.
	 */
	public static void parseAndLoadData(String xmlName){
		
		LinkedHashMap tableQueryMapNew = new LinkedHashMap();
		Hashtable queryMapNew = new Hashtable();
		Hashtable thresholdMapNew = new Hashtable();
		Hashtable staticTablesHashNew = new Hashtable();

		Document document = null;
		
		File file = new File(xmlName);
    	
        try {
			DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
			// Validation is switched on, so the parser checks the file against the DTD it
			// declares. SAXErrorHandler receives the validation problems, and any exception thrown
			// during parsing is logged and leaves document null, which ends the method below.
			dbf.setValidating(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
        	builder.setErrorHandler(new SAXErrorHandler());
        	document = builder.parse(file);
		} catch (Exception e) {
			AMLog.fatal(ApplnMonitorUtil.getString("Oracle data collector "),e);
		}
		
		if(document == null){
			return;
		}
		
		Element root = document.getDocumentElement();
		// Merges adjacent text nodes. The loops below read only element nodes, so whitespace text
		// between elements is passed over by the node-type checks.
		root.normalize();

		NodeList transactionList = root.getChildNodes();
		// tableQueryMap contains as key=tablename & value = vector of queries
		// queryMap contains as key=query to be parsed, value = vector with column names to be parsed

		for (int i = 0; i < transactionList.getLength(); i++) {
			Node transactionNode = transactionList.item(i);
			if (transactionNode.getNodeType() == Node.ELEMENT_NODE) {
				Element transaction = (Element)transactionNode;
				NodeList childList = transaction.getChildNodes();
				// A fresh vector for each table element keeps the tables' queries apart. If one
				// table element has several QUERY-GROUP children, all their queries are appended
				// to this same vector in document order.
				Vector queryVector = new Vector();
				String tableName = null;
				String staticData = null;
				for (int j = 0;  j < childList.getLength(); j++) {
					Node childNode = childList.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element child = (Element) childNode;
						if(child.getNodeName().equals("TABLE")){
							tableName = child.getAttribute("name");
							staticData = child.getAttribute("static");
							// getAttribute returns an empty string when the attribute is absent,
							// so a TABLE element with no static attribute counts as non-static and
							// is never put in staticTablesHash.
							if(staticData.equalsIgnoreCase("true")){
								staticTablesHashNew.put(tableName,"false");
							}
						}else if (child.getNodeName().equalsIgnoreCase("QUERY-GROUP")) {
							NodeList queryList = child.getChildNodes();
							for(int k =0; k < queryList.getLength();k++){
								Node queryNode = queryList.item(k);
								if (queryNode.getNodeType() == Node.ELEMENT_NODE) {
									Element queryElement = (Element) queryNode;
									String queryToBeExecuted = queryElement.getAttribute("sql");
									queryVector.add(queryToBeExecuted);
									NodeList mapList = queryElement.getChildNodes();
									Vector mapVector = new Vector();
									Properties thrProps = new Properties();
									// Every child element of a query counts as a column, whatever
									// its tag. Its position here is the result-set column it
									// reads, so reordering these elements in the XML changes which
									// value lands under which property name.
									for (int l =0; l<mapList.getLength(); l++){
										Node mapNode = mapList.item(l);
										if (mapNode.getNodeType() == Node.ELEMENT_NODE) {
											Element mapElement = (Element) mapNode;
											String columnName = mapElement.getAttribute("name");
											String threshold = mapElement.getAttribute("threshold");
											if(threshold != null && !threshold.equals("")){
												thrProps.put(columnName,threshold);
											}
											mapVector.add(columnName);
										}
									}
									queryMapNew.put(queryToBeExecuted,mapVector);
									thresholdMapNew.put(queryToBeExecuted,thrProps);
								}
							}
						}
					}
				}
				// A table element without a TABLE child is logged and dropped. Its queries are
				// still in queryMapNew and thresholdMapNew, but no table entry refers to them, so
				// they never run.
				if(tableName != null){
					tableQueryMapNew.put(tableName,queryVector);
				}else{
					AMLog.fatal(ApplnMonitorUtil.getString("Table Name not specified in Oracle.xml"),null);
				}
			}
		}
		// The existing map objects are cleared and refilled rather than the fields being
		// reassigned, so any code holding a reference to these maps sees the new layout. A field
		// that is still null stays null.
		if(tableQueryMap != null){
			tableQueryMap.clear();
			tableQueryMap.putAll(tableQueryMapNew);
		}
		if(queryMap != null){
			queryMap.clear();
			queryMap.putAll(queryMapNew);
		}
		if(thresholdMap != null){
			thresholdMap.clear();
			thresholdMap.putAll(thresholdMapNew);
		}
		if(staticTablesHash != null){
			staticTablesHash.clear();
			staticTablesHash.putAll(staticTablesHashNew);
		}
	}

	/**
	 * Collect data from the oracle servers
	 * @param CollectData coldata of the oracle server
	 * @return ApplnData[] array of data elements for communication to server
	 * @exception none
	 */
	public ApplnData[] getCollectedData(CollectData coldata) {
			
		// nextpoll is the expected next poll time in milliseconds; the poll interval is in
		// seconds, so an interval of 300 gives dcStartTime plus 300000. Every updateErrors call
		// below passes dcStartTime and nextpoll.
		long dcStartTime = System.currentTimeMillis();
		long nextpoll = dcStartTime + (coldata.getPollInterval() * 1000);
		AMThresholdApplier apply = new AMThresholdApplier();

		String resname = coldata.getResourceName();
		// Looks up the managed-object id by resource name with the type ORACLE-DB-server.
		// getResourceID returns -1 when nothing matches, and the later checks, thresholds and
		// inserts then run with that -1.
		int resourceid = getResourceID(resname,"ORACLE-DB-server");
		// Unmanaged resources and resources under maintenance get an information entry and return
		// null before any database lookup or connection is made.
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid)))
		{
			Constants.updateErrors(resourceid,"information", "am.datacollection.unmanaged",dcStartTime,nextpoll,-1,dcStartTime);
			return null;
		}
		if(DataCollectionControllerUtil.underMaintenance(resourceid,2400,dcStartTime))
		{
			Constants.updateErrors(resourceid,"information", "am.datacollection.maintenance",dcStartTime,nextpoll,-1,dcStartTime);
			return null;
		}
		// configured starts at 1 and stays 1 if the DCSTARTED lookup throws or finds no row. The
		// value 1 selects the reachability-only branch below; any other value selects the full
		// JDBC collection.
		int configured=1;
		try
		{
			AMConnectionPool.getInstance();
			ResultSet amconf=AMConnectionPool.executeQueryStmt("select DCSTARTED from AM_ManagedObject where RESOURCEID="+resourceid);
			
			if (amconf.next())
			{
				configured=amconf.getInt("DCSTARTED");
			}
			
			closeResultSet(amconf);
		}
		catch (Exception configex)
		{
			configured=1;
		}
		String hostname = null;
		ResultSet rs = null;
		OracleCollectData data = (OracleCollectData)coldata;
		PreparedStatement targetNameStmt = null;
		try{
			// Reads the monitored host name from InetService by resource name. If no row exists,
			// rs.next() returns false and getString throws, which lands in the catch; the poll
			// then records a failure entry and returns null without connecting.
			targetNameStmt = AMConnectionPool.getConnection().prepareStatement("select TARGETNAME from InetService where NAME =?");
			targetNameStmt.setString(1,data.getResourceName());
			rs = targetNameStmt.executeQuery();
			rs.next();
			hostname = rs.getString("TARGETNAME");
			rs.close();
		}catch(Exception e){
			AMLog.fatal("Unable to get the TargetName for "+data.getResourceName()+" running at port "
					+data.getApplnDiscPort()+" . Hence returning without collecting data for Oracle Server.");
			e.printStackTrace();
			Constants.updateErrors(resourceid,"error", "am.datacollection.failure",dcStartTime,nextpoll,-1,dcStartTime);
			return null;
		}finally{
			// The prepared statement is closed whether the lookup succeeded or failed; a failure
			// while closing is only printed.
			try{
				if(targetNameStmt != null){
					targetNameStmt.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		rs = null;
		Vector theVect = new Vector();
		Vector collectedInfo = new Vector();
		ApplnData[] applnData = null;

		Connection con = null;
		DBSocketConnection dbCon = new DBSocketConnection();
		Statement stmt = null;
		ResultSetMetaData rsMetaData = null;
		long dcTime = System.currentTimeMillis();
		// A resource not set for full data collection is forced onto the reachability-only branch,
		// whatever DCSTARTED held.
		if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid)))
		{
			configured=1;
		}
	   // Reachability-only branch: it checks that the server answers on the discovered port
	   // through the discovery class and its checkResourceType call with the socket timeout. No
	   // query runs, nothing is returned to the caller, and the method ends with null after
	   // recording availability and health for this poll.
	   if(configured==1)
	   {
		ResourceTypeIfc resTypeIfc=null;
		DiscoveryInfo discInfo = new DiscoveryInfo();
        discInfo.setTargetAddress(hostname);
        discInfo.setPortNo(data.getApplnDiscPort());
        boolean result=false;
        long start=System.currentTimeMillis();
        try
        {
        	// The discovery class is loaded by name at each poll. If loading, instantiation or the
        	// check throws, the exception is printed and result stays false, so the server is
        	// treated as down.
        	resTypeIfc = (ResourceTypeIfc) Class.forName("com.adventnet.nms.appln.oracle.discovery.server.OracleDiscovery").newInstance();
        	result = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);
        }
        catch (Exception ne)
        {
        	ne.printStackTrace();
           
        }
        long end=System.currentTimeMillis();
        // Response time is in milliseconds and includes loading the class and running the check.
        // It is applied to attribute 2402 only on the success path.
        long responsetime=end-start;
        
        if (result)
        {
        	// On success attribute 2400 receives 1 and 2402 the response time, RCA runs for 2401,
        	// and AM_ManagedObjectData gets availability 1, health 5 and the measured time.
        	apply.applyThreshold(resourceid,2400, 1L ,dcTime);
        	apply.applyThreshold(resourceid,2402,responsetime,dcTime);
        	AMRCAnalyser rca=new AMRCAnalyser();
        	rca.applyRCA(resourceid,2401,dcTime);
        	insertAvailandHealth(resourceid,1,5,responsetime,dcTime);
        	Constants.updateErrors(resourceid,"information", "am.datacollection.success",dcStartTime,nextpoll,-1,dcStartTime);
        }
        else
        {
        	// On failure attribute 2400 receives 0 and AM_ManagedObjectData gets availability 0,
        	// health 1 and time -1, followed by an error entry with the localized server-down
        	// text.
        	apply.applyThreshold(resourceid,2400, 0L ,dcTime);
        	AMRCAnalyser rca=new AMRCAnalyser();
        	rca.applyRCA(resourceid,2401,dcTime);
        	insertAvailandHealth(resourceid,0,1,-1L,dcTime);
        	Constants.updateErrors(resourceid,"error", FormatUtil.getString("am.error.oracleserver.down"),dcStartTime,nextpoll,-1,dcStartTime);
        }
		return null;
	    } else {

		// Full collection starts here. A null driver name falls back to the standard Oracle thin
		// driver class.
		String driverName = data.getDriverName();
		boolean wrongConfig = false;
		long connectiontime=-1;
		OracleCollectData orclData = null;
		// Set when any query fails with a message containing ORA-00942. Each such statement is
		// appended to queryPermissionErrorMessage, wrapped at 75 characters, and the list is
		// reported only after the rest of the poll succeeds.
		boolean queryPermissionError=false;
		String queryPermissionErrorMessage="Unable to execute the below Queries as the user specified does not have proper privileges :";
		// Connection time is measured from here to a successful connect, so when the fallback URL
		// is needed it includes both attempts.
		long starttime=System.currentTimeMillis();
		
		try{
			if(driverName == null){
				driverName = "oracle.jdbc.driver.OracleDriver";
			}
		}catch(Exception e){
			AMLog.fatal(ApplnMonitorUtil.getString("Error Occured in Oracle DC for "+data.getResourceName()+" running at port "+data.getApplnDiscPort()),e);
		}
		
		
		try{
						
			try {
				// jdbc:oracle:thin:@hostname:port:SID
				String URL = "jdbc:oracle:thin:@"+hostname+":"+data.getApplnDiscPort()+":"+data.getInstanceName();
				Properties dbConProp = new Properties();
				dbConProp.setProperty("driverName", driverName);
				dbConProp.setProperty("url",URL);
				dbConProp.setProperty("userName",data.getUserName());
				dbConProp.setProperty("passWord",data.getPassword());
				try{
					// If the short URL form throws, the DESCRIPTION form is tried with the same
					// host, port and SID. A failure of that second attempt propagates to the catch
					// below, which treats both failures the same way.
					con = dbCon.connect(dbConProp);
				}catch(Exception exp){
					// fall back to the DESCRIPTION form of the thin URL
					URL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="+hostname+")(PORT="+data.getApplnDiscPort()+")))(CONNECT_DATA=(SID="+data.getInstanceName()+")(SERVER=DEDICATED)))";
					dbConProp.setProperty("url",URL);
					con = dbCon.connect(dbConProp);
					System.out.println("Unable to connect to oracle server using URL => " +
							"jdbc:oracle:thin:@"+hostname+":"+data.getApplnDiscPort()+":"+data.getInstanceName()+
							"  Connection established after using the URL => "+URL);
				}
				// Reached only when a connect call returned without throwing; con can still be
				// null here, which is handled as a login timeout below.
				connectiontime=System.currentTimeMillis()-starttime;
				wrongConfig = false;
			} catch (Exception ex) {
          
		   ex.printStackTrace();
                   
		   // Removing the resource from conftable and marking its static data as due means the
		   // next successful poll collects the static tables again and then deletes the older
		   // static rows.
		   conftable.remove(resname);
		   collectstaticdata.put(resname,"true");
		   connectiontime=-1;
        	   // Records availability 0 and health 1 with connection time -1 for this poll before
        	   // the error is classified.
        	   insertAvailandHealth(resourceid,0,1,connectiontime,dcTime);
                   AMLog.fatal("Error in Oracle DataCollection for " +
                           data.getResourceName() + " running at port " + data.getApplnDiscPort() +
                           " using instance " + data.getInstanceName() + " due to the error : " + ex.getMessage());
                   
                                      
                   String errMsg = null;
                   // The exception message picks the error class. A message containing both
                   // invalid and denied counts as an authentication failure. One with Network,
                   // not, establish and connection, or one containing 12505, first applies 0 to
                   // attribute 2400 and reports only when that call returns 1. Anything else
                   // applies 0 and reports a generic connect error.
                   if ( ex.getMessage().indexOf("invalid") != -1 && 
                       ex.getMessage().indexOf("denied") != -1 ) {

                       errMsg = ApplnMonitorUtil.getString("Invalid Authentication");
		       Constants.updateErrors(resourceid,"error", FormatUtil.getString("am.invalid.authentication")+" <br>Error Message:<br> "+ex.getMessage(),dcStartTime,nextpoll,-1,dcStartTime);

                   } else 
                       if ( ex.getMessage().indexOf("Network") != -1 &&
                           ex.getMessage().indexOf("not") != -1 &&
                           ex.getMessage().indexOf("establish") != -1 &&
                           ex.getMessage().indexOf("connection") != -1 ) {
                        int availability=1;
                       availability = apply.applyThreshold(resourceid,2400,0L,dcTime);
							if (availability==1)
							{
								 errMsg = ApplnMonitorUtil.getString("Oracle Server is down.");
								  Constants.updateErrors(resourceid,"error", FormatUtil.getString("am.error.oracleserver.down")+" <br>Error Message:<br> "+ex.getMessage(),dcStartTime,nextpoll,-1,dcStartTime);
							}

                   } else if(ex.getMessage().indexOf("12505") != -1){
                        int availability=1;

					   availability = apply.applyThreshold(resourceid,2400,0L,dcTime);
						if (availability==1)
					   {
							errMsg = FormatUtil.getString("am.webclient.oracle.error");
							Constants.updateErrors(resourceid,"error", FormatUtil.getString("am.webclient.oracle.error")+" <br>Error Message:<br> "+ex.getMessage(),dcStartTime,nextpoll,-1,dcStartTime);
						}

				   }
                   else {

                       int availability=1;
                       availability = apply.applyThreshold(resourceid,2400,0L,dcTime);
                       errMsg = ApplnMonitorUtil.getString("Unable to connect to Oracle Server.");
					   Constants.updateErrors(resourceid,"error", FormatUtil.getString("am.unabletoconnect.oracle")+" <br>Error Message:<br> "+ex.getMessage(),dcStartTime,nextpoll,-1,dcStartTime);
                   }
                   
                   // The stored collect-data record is updated with state 5 and, when errMsg was
                   // set, the message followed by the exception text wrapped at 75 characters. If
                   // the API holds no record for this resource and component, the incoming coldata
                   // is stored instead.
                   Properties errorToServerProp = new Properties();
                   errorToServerProp.put("state","5");
                   if ( errMsg != null ) {
                       errorToServerProp.put("errorMsg",errMsg+"<br>Error Message :<br>"+StrUtil.wrapWord(ex.getMessage(),75," "));
                   }
                   orclData = (OracleCollectData)dcApi.getCollectData(coldata.getResourceName(),
                           coldata.getComponentName());
                   if ( orclData != null ) {
                       orclData.setProperties(errorToServerProp);
                       dcApi.updateCollectData(orclData);
                   } else {
                       coldata.setProperties(errorToServerProp);
                       dcApi.updateCollectData(coldata);					
		   }
                   
                   // RCA for attribute 2401 still runs so health reflects the failure, and the
                   // poll ends with null.
                   wrongConfig = true;
                   AMRCAnalyser rca=new AMRCAnalyser();
                   rca.applyRCA(resourceid,2401,dcTime);
                   return null;
            }
            
			// A connect call that returns null instead of throwing is reported as a login timeout,
			// with the same conftable and static-data reset, health row, state 5 update and RCA as
			// a thrown failure.
			if(con == null){
                                String errMsg = ApplnMonitorUtil.getString("Login Timed Out");
				Constants.updateErrors(resourceid,"error", "am.login.timeout",dcStartTime,nextpoll,-1,dcStartTime);
				conftable.remove(resname);
			   collectstaticdata.put(resname,"true");
			   connectiontime=-1;
			   insertAvailandHealth(resourceid,0,1,connectiontime,dcTime);
                           Properties errorToServerProp = new Properties();
                           errorToServerProp.put("state","5");
                           errorToServerProp.put("errorMsg",errMsg);
                           orclData = (OracleCollectData)dcApi.getCollectData(coldata.getResourceName(),
                           coldata.getComponentName());
                           if ( orclData != null ) {
                               orclData.setProperties(errorToServerProp);
                               dcApi.updateCollectData(orclData);
                           } else {
                               coldata.setProperties(errorToServerProp);
                               dcApi.updateCollectData(coldata);
			   }
                           wrongConfig = true;
                           AMRCAnalyser rca=new AMRCAnalyser();
                           rca.applyRCA(resourceid,2401,dcTime);
			   return null;
            }
           
            // One Statement serves every query of every table in this poll and is closed in the
            // outer finally.
            stmt = con.createStatement();
			// The whole table pass is skipped when no layout is loaded, which leaves collectedInfo
			// empty and returns an empty array.
			if ( !wrongConfig && tableQueryMap != null ) {
					
					// Maps ORACLE#<table> keys to true or false. A table whose key maps to false
					// is skipped. A missing key lets the table run, but the BUFFERGETS, DISKREADS
					// and lock-and-wait history writes and their aggregated thresholds need an
					// explicit true.
					Hashtable disableTable = EnterpriseUtil.getDisableTable();
					// These lists gather rows across tables and are written after the loop by the
					// insert helpers, so each helper issues one batch per poll.
					ArrayList tableSpaceStatusExt = new ArrayList();
					ArrayList sessionInfoExt = new ArrayList();
					ArrayList blockersInfo = new ArrayList();
					ArrayList waitersInfo = new ArrayList();
					ArrayList lockInfo = new ArrayList();
					ArrayList sgadetailsExt = new ArrayList();
				   
					Hashtable configuredAttributes = new Hashtable();

					// temptablespace becomes true when any TABLESPACESTATUS row is a TEMPORARY
					// tablespace; if none is, temporary tablespaces are read by a separate query
					// after the loop. The three insert flags mark that at least one row was added
					// to the matching batch.
					boolean temptablespace = false;
					boolean insertBufferGets = false;
					boolean insertDiskReads = false;
					boolean insertSessionWaits = false;

					// Loads this resource's configured critical, warning and clear conditions for
					// the seven attributes that are checked row by row. Each row is tested below,
					// but a threshold is applied only once per attribute after all tables are
					// done.
					String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceid+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2422,2423,2424,2425,2426,2432,2433)";

				   // For each attribute, the flags record whether any row met critical, warning or
				   // clear, the messages list every offending row, and maxvalue keeps the largest
				   // value seen, which is the value applied at the end. For example, rows of 40
				   // and 90 with a critical condition that only 90 meets leave critical true, one
				   // message line and maxvalue 90.
				   boolean bpe_critical=false;
				   boolean bpe_warning=false;
				   boolean bpe_clear=false;
				   String bpe_critical_message = "";
				   String bpe_warning_message = "";
				   long bpe_maxvalue=0L;

				   boolean dpe_critical=false;
				   boolean dpe_warning=false;
				   boolean dpe_clear=false;
				   String dpe_critical_message = "";
				   String dpe_warning_message = "";
				   long dpe_maxvalue=0L;

				   boolean wait_time_critical=false;
				   boolean wait_time_warning=false;
				   boolean wait_time_clear=false;
				   String wait_time_critical_message = "";
				   String wait_time_warning_message = "";
				   long wait_time_maxvalue=0L;

				   boolean seconds_wait_critical=false;
				   boolean seconds_wait_warning=false;
				   boolean seconds_wait_clear=false;
				   String seconds_wait_critical_message = "";
				   String seconds_wait_warning_message = "";
				   long seconds_wait_maxvalue=0L;

				   boolean event_occurrence_critical=false;
				   boolean event_occurrence_warning=false;
				   boolean event_occurrence_clear=false;
				   String event_occurrence_critical_message = "";
				   String event_occurrence_warning_message = "";
				   long event_occurrence_maxvalue=0L;

				   boolean program_count_critical=false;
				   boolean program_count_warning=false;
				   boolean program_count_clear=false;
				   String program_count_critical_message = "";
				   String program_count_warning_message = "";
				   long program_count_maxvalue=0L;

				   boolean last_call_min_critical=false;
				   boolean last_call_min_warning=false;
				   boolean last_call_min_clear=false;
				   String last_call_min_critical_message = "";
				   String last_call_min_warning_message = "";
				   long last_call_min_maxvalue=0L;

					try{
						// A failure here leaves configuredAttributes empty, which turns off the
						// seven row-by-row checks for this poll while the rest of collection
						// continues.
						rs=AMConnectionPool.executeQueryStmt(thresholdQuery);
						while (rs.next())
						{
							String attributeid=rs.getString("ATTRIBUTE");
							String criticalcondition=rs.getString("CRITICALTHRESHOLDCONDITION");
							String criticalvalue=rs.getString("CRITICALTHRESHOLDVALUE");
							String warningcondition=rs.getString("WARNINGTHRESHOLDCONDITION");
							String warningvalue=rs.getString("WARNINGTHRESHOLDVALUE");
							String clearcondition=rs.getString("INFOTHRESHOLDCONDITION");
							String clearvalue=rs.getString("INFOTHRESHOLDVALUE");
					
							Properties p =new Properties();
							p.put("criticalcondition", criticalcondition);
							p.put("criticalvalue", criticalvalue);
							p.put("warningcondition", warningcondition);
							p.put("warningvalue", warningvalue);
							p.put("clearcondition", clearcondition);
							p.put("clearvalue", clearvalue);
							configuredAttributes.put(attributeid, p);
						}
				 
					closeResultSet(rs);
					}catch(Exception e){
						e.printStackTrace();
					}

					// These batched inserts use the shared pool connection rather than the
					// monitored database. They are created before the table loop, filled with
					// addBatch as rows arrive, executed once after all tables, and closed in the
					// finally below.
					PreparedStatement oracleBufferGetsQuery = AMConnectionPool.getConnection().prepareStatement("insert into OracleBufferGets values (?,?,?,?,?,?)");
					PreparedStatement insertDiskReadsQuery = AMConnectionPool.getConnection().prepareStatement("insert into OracleDiskReads values (?,?,?,?,?,?)");
					PreparedStatement insertSessionWaitsQuery = AMConnectionPool.getConnection().prepareStatement("insert into OracleSessionWaits values (?,?,?,?,?,?,?,?,?)");
					try{

					Iterator en = tableQueryMap.keySet().iterator();
					
							while(en.hasNext()){
								String tableName = (String)en.next();
								// The three lock-related tables share one enable key, so a single
								// switch turns all of them off.
								String key ="ORACLE#"+tableName;
								if(key .equals("ORACLE#DBABLOCKERS") || key .equals("ORACLE#DBAWAITERS") || key .equals("ORACLE#LOCKSTATICS"))
								{
									key="ORACLE#LOCKANDWAITS";
								};			
								// Only an explicit false skips the table; a missing key or any
								// other value lets it run.
								if(disableTable.get(key) != null && disableTable.get(key).equals("false"))
								{
									continue;
								}
								// For static tables: when this poll's data asks for static data,
								// the table runs and the resource is marked due. Otherwise the
								// table runs when the resource has no entry or is marked true, and
								// is skipped when it is marked false. Tables not in
								// staticTablesHash are unaffected.
								if(staticTablesHash != null ){
									String flag = (String)staticTablesHash.get(tableName);
									if(flag != null){
										if(data.getCollectStaticData()==true){
									    	staticTablesHash.put(tableName,"true");
									    	collectstaticdata.put(resname,"true");
										}else if(!collectstaticdata.containsKey(resname) ||
												collectstaticdata.get(resname).equals("true")){
											collectstaticdata.put(resname,"true");
										}else{
											continue;
										}
									}
								}
								
								Vector queryVector = (Vector)tableQueryMap.get(tableName);
								// toSend is created once per table and reused for every merged
								// row, so a key set by one row stays in it for later rows unless
								// they overwrite it.
								Properties toSend = new Properties();
								// Holds one Vector of row Properties per query that ran, in query
								// order. Rows from different queries are later joined by position.
								Vector qq= new Vector();
									for(int i=0; i<queryVector.size(); i++){
										String sql = (String) queryVector.elementAt(i);
										Vector mapVector = (Vector)queryMap.get(sql);
										Properties thrProp = (Properties) thresholdMap.get(sql);
										try{
											// A query whose only column is avgExecs is skipped
											// while ORACLE#AVERAGEEXECUTIONS is disabled. A
											// statement missing from queryMap throws here and is
											// skipped through the catch.
											if(mapVector.size() == 1  && mapVector.elementAt(0).equals("avgExecs")){
												if(disableTable.get("ORACLE#AVERAGEEXECUTIONS") != null && disableTable.get("ORACLE#AVERAGEEXECUTIONS").equals("false"))
												{
													continue;
												}
											}
										}catch(Exception ex){
											ex.printStackTrace();
											continue;
										}
								        
											try{
                                                long beforequery = System.currentTimeMillis();
												// Runs on the monitored database through the shared
												// Statement. A query taking longer than 10000 ms is
												// logged at debug level with its text and the
												// connection details.
												rs = stmt.executeQuery(sql);
												long querytime=System.currentTimeMillis()-beforequery;
												if(querytime > 10000L){
													AMLog.debug("Oracle : Query execution in the oracle server took " + (querytime/1000) + " seconds " +
                                                                            "for the oracle running in " + data.getResourceName() + " @ port: " +
                                                                            data.getApplnDiscPort() +
                                                                            " using the instance name: " + data.getInstanceName() + 
                                                                            " for user name: " + data.getUserName() + 
                                                                            " while excuting this query: " + sql );
												}
											}catch(Exception e){
												String error = e.getMessage();
                                                AMLog.fatal("Oracle : Data Collection failed for oracle running in " +
                                                                        data.getResourceName() + " at port: " + 
                                                                        data.getApplnDiscPort() + " while using the instance name: " +
                                                                        data.getInstanceName() + " for user name: " +
                                                                        data.getUserName() + " while excuting this query: " + 
                                                                        sql + " with an error message: " + error);
                                                e.printStackTrace();
												// A failing query never stops the table: it is
												// logged and skipped, and when the message contains
												// ORA-00942 the statement is also appended to the
												// permission error list reported at the end of the
												// poll.
												if(e.getMessage().indexOf("ORA-00942") != -1){
												queryPermissionError=true;
												error="<br>"+ StrUtil.wrapWord(sql,75," ");
												queryPermissionErrorMessage= queryPermissionErrorMessage + error;
												}
												continue;
											}
										
										rsMetaData = rs.getMetaData();
										Vector rr = new Vector();
										while(rs.next()){
											Properties pp = new Properties();
											int indexVar = 0;
											String value = null;
										    String columnType = null;
											// Columns are read by position, the n-th name in
											// mapVector taking column n. A NUMBER value is rounded
											// to a whole number, so 12.5 becomes 13 and 99.4
											// becomes 99, and SQL NULL becomes an empty string.
											// Values are stored as strings under the column's
											// property name.
											for(int index=0; index< mapVector.size(); index++ ){
												String mapName = (String)mapVector.elementAt(index);
												String thresholdToApply = (String) thrProp.get(mapName);
												
												value = rs.getString(index+1);
												columnType = rsMetaData.getColumnTypeName(index+1);
												if(columnType != null && columnType.equals("NUMBER") && value != null ){
													double val = Double.parseDouble(value);
													long convertedVal = Math.round(val);
													value = String.valueOf(convertedVal);
												}
												if(value == null){
													value = "";
												}
												pp.put(mapName,value);
							
											}
											rr.add(pp);

										}
										qq.add(rr);
										rs.close();
									}
									int i=0;
									// A table whose queries all failed has no result vectors and
									// is skipped without producing any object.
									if(qq.isEmpty()){  continue; }
									// The row count comes from the first query that ran, and row i
									// of every query is merged into toSend. With 3 rows from the
									// first query and 2 from the second, the third pass takes only
									// the first query's values, because the missing row throws and
									// breaks the inner loop.
									while(i<( (Vector)qq.elementAt(0)).size()){
										try{
											for(int j=0; j< qq.size();j++){
												Vector rr = (Vector) qq.elementAt(j);
												Properties pro = null;
												try{
												pro=(Properties)rr.elementAt(i);
												} catch (Exception ex) {
													break;
												}
												// For TABLESPACESTATUS, when a query's row i names a
												// different tablespace from the one already in
												// toSend, that query's rows are searched for the
												// matching name, so values from different queries
												// are paired by tablespace name rather than by
												// position. If no row matches, row i is used.
												if(tableName.equals("TABLESPACESTATUS")&& toSend.containsKey("tableSpaceName") && !pro.getProperty("tableSpaceName").equalsIgnoreCase( toSend.getProperty("tableSpaceName"))){
													boolean found = false;
													for(int z = 0; z< rr.size() && !found; z++){
														if( ( (Properties)rr.elementAt(z)).getProperty("tableSpaceName").equalsIgnoreCase( toSend.getProperty("tableSpaceName"))){
															pro = (Properties)rr.elementAt(z);
															found = true;
														}
													}
												}
												
												Enumeration enr= pro.keys();
												while(enr.hasMoreElements()){
													String name = (String)enr.nextElement();
													String value = (String) pro.get(name);
													toSend.put(name,value);
												}
											}
											// Every object carries the component, the poll's
											// collection time and the resource name, added after
											// the query values so they overwrite any columns with
											// the same names.
											toSend.put("componentName",data.getComponentName());
											toSend.put("collectionTime",String.valueOf(dcTime));
											toSend.put("resourceName",data.getResourceName());
											// Dispatch by table name. Most tables become model
											// objects in collectedInfo; SGASTATUS goes straight to
											// the SgaStatus table, and SESSIONSUMMARY, BUFFERGETS,
											// DISKREADS, JAVAPOOL, SESSIONWAITS and the lock
											// tables only feed thresholds and history rows.
											if(tableName.equals("INSTANCEDETAILS")){
												InstanceDetails details = new InstanceDetails();
												details.setProperties(toSend);
												collectedInfo.add(details);
											} else if (tableName.equals("INSTANCESTATUS")){
												InstanceStatus status = new InstanceStatus();
												try{
													// Each numeric field that fails to parse as a long,
													// including an empty value from SQL NULL, is
													// replaced by 0 so the threshold calls below can
													// parse it.
													Long.parseLong(toSend.getProperty("dbsize"));
                                                                                                        long dbsize=changeBytesToMB(toSend.getProperty("dbsize"));
												}catch(Exception e){
													toSend.setProperty("dbsize","0");
												}
												try{
													// While average executions are disabled, avgExecs is
													// forced to -1, which parses, so -1 is what the
													// object carries and what attribute 2404 receives.
													if(disableTable.get("ORACLE#AVERAGEEXECUTIONS") != null && disableTable.get("ORACLE#AVERAGEEXECUTIONS").equals("false"))
													{
														toSend.setProperty("avgExecs","-1");
													}
													Long.parseLong(toSend.getProperty("avgExecs"));
													
													
												}catch(Exception e){
													toSend.setProperty("avgExecs","0");
												}
												try{
													Long.parseLong(toSend.getProperty("avgUsers"));
												}catch(Exception e){
													toSend.setProperty("avgUsers","0");
												}
												try{
													Long.parseLong(toSend.getProperty("blockSize"));
													long blocksize=changeBytesToMB(toSend.getProperty("blockSize"));
												}catch(Exception e){
													toSend.setProperty("blockSize","0");
												}
												
												
												// Sizes are applied in whole megabytes, truncated: a
												// dbsize of 5242880 gives 5, and a blockSize of 8192
												// gives 0, since 8192 divided by 1048576 is below 1.
												apply.applyThreshold(resourceid,2403,changeBytesToMB(toSend.getProperty("dbsize")),dcTime);
												apply.applyThreshold(resourceid,2404,Long.parseLong(toSend.getProperty("avgExecs")),dcTime);
												apply.applyThreshold(resourceid,2405,Long.parseLong(toSend.getProperty("avgUsers")),dcTime);
												apply.applyThreshold(resourceid,2406,changeBytesToMB(toSend.getProperty("blockSize")),dcTime);
												
												status.setProperties(toSend);
												collectedInfo.add(status);
											} else if(tableName.equals("SGADETAILS"))
											{
												SgaDetails details = new SgaDetails();
												// These sizes are not pre-checked; changeBytesToMB
												// returns 0 for a null value and prints and returns
												// 0 for a non-numeric one, so the thresholds still
												// receive a number.
												apply.applyThreshold(resourceid,2435,changeBytesToMB(toSend.getProperty("bufferCacheSize")),dcTime);
												apply.applyThreshold(resourceid,2436,changeBytesToMB(toSend.getProperty("sharedPoolSize")),dcTime);
												apply.applyThreshold(resourceid,2437,changeBytesToMB(toSend.getProperty("redologBufferSize")),dcTime);
												apply.applyThreshold(resourceid,2438,changeBytesToMB(toSend.getProperty("libraryCacheSize")),dcTime);
												apply.applyThreshold(resourceid,2439,changeBytesToMB(toSend.getProperty("dataDictCacheSize")),dcTime);
												apply.applyThreshold(resourceid,2440,changeBytesToMB(toSend.getProperty("sqlAreaSize")),dcTime);
												apply.applyThreshold(resourceid,2441,changeBytesToMB(toSend.getProperty("fixedSize")),dcTime);
												
												details.setProperties(toSend);
												collectedInfo.add(details);
											}else if (tableName.equals("SGASTATUS"))
											{
												SgaStatus status = new SgaStatus();
												// SGASTATUS is not added to collectedInfo. Its hit
												// ratios are parsed directly, so a non-numeric value
												// throws and the row's catch below skips the rest of
												// that row, including the insert.
												apply.applyThreshold(resourceid,2411,Long.parseLong(toSend.getProperty("bufferHitRatio")),dcTime);
												apply.applyThreshold(resourceid,2412,Long.parseLong(toSend.getProperty("dictionaryHitRatio")),dcTime);
												apply.applyThreshold(resourceid,2413,Long.parseLong(toSend.getProperty("libraryHitRatio")),dcTime);
												apply.applyThreshold(resourceid,2414,changeBytesToMB(toSend.getProperty("freeMemorySize")),dcTime);

												Properties p = new Properties();
												p.put("bufferHitRatio",toSend.getProperty("bufferHitRatio"));
												p.put("dictionaryHitRatio",toSend.getProperty("dictionaryHitRatio"));
												p.put("libraryHitRatio",toSend.getProperty("libraryHitRatio"));
												p.put("freeMemorySize",toSend.getProperty("freeMemorySize"));
												insertSgaStatus(resname,dcTime,p);
												
											}else if (tableName.equals("SESSIONINFO"))
											{
												SessionInfo session = new SessionInfo();
												session.setProperties(toSend);
												collectedInfo.add(session);
											}else if (tableName.equals("SESSIONSUMMARY"))
											{

												// SESSIONSUMMARY rows are grouped by machine,
												// program and status with a count. The largest count
												// seen becomes the value applied to attribute 2432
												// after the loop.
												if(Long.parseLong(toSend.getProperty("count"))>program_count_maxvalue)
												{
													program_count_maxvalue=Long.parseLong(toSend.getProperty("count"));
												}

												// Conditions are tested in order critical, warning,
												// clear, so a row that meets critical is not also
												// listed as a warning. The configured values are
												// parsed as longs on every row.
												if(configuredAttributes.containsKey("2432"))
												{
													Properties p =(Properties)configuredAttributes.get("2432");
													if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("count")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
													{
														program_count_critical=true;
														program_count_critical_message=program_count_critical_message+"<br>Machine = "+toSend.getProperty("machine")+", Program = "+toSend.getProperty("program")+", Status = "+toSend.getProperty("status")+", Count = "+toSend.getProperty("count");
													}
													else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("count")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
													{
														program_count_warning=true;
														program_count_warning_message=program_count_warning_message+"<br>Machine = "+toSend.getProperty("machine")+", Program = "+toSend.getProperty("program")+", Status = "+toSend.getProperty("status")+", Count = "+toSend.getProperty("count");
													}
													else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("count")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
													{
														program_count_clear=true;
													}
												}
												
												Properties p = new Properties();
												p.put("status",toSend.getProperty("status"));
												p.put("machine",toSend.getProperty("machine"));
												p.put("program",toSend.getProperty("program"));
												p.put("count",toSend.getProperty("count"));
												sessionInfoExt.add(p);
											}else if (tableName.equals("DATAFILES"))
											{
												DataFiles files = new DataFiles();
												int dfid=-1;
												
												// When the resource is not yet in conftable, on its
												// first good poll or after a failure, insertMO is
												// called up front. insertMO looks the child up
												// first, so an existing data file is not created
												// twice. The name used is the resource name, a colon
												// and the file name.
												if(!conftable.containsKey(resname))
												{
												    dfid=insertMO(resname+":"+toSend.getProperty("file_name"),toSend.getProperty("file_name"),"DataFiles",resourceid);
												}

												dfid=getResourceID(resname+":"+toSend.getProperty("file_name"),"DataFiles");
												if(dfid == -1){
													dfid=insertMO(resname+":"+toSend.getProperty("file_name"),toSend.getProperty("file_name"),"DataFiles",resourceid);
												}
												// Thresholds go to the data file's own id: status
												// through the pattern matcher, average read and
												// write times as numbers. If no id could be found or
												// created, the thresholds are skipped but the data
												// file object is still returned.
												if(dfid != -1){
												String message="";
												apply.applyPatternMatcher(dfid,2444,toSend.getProperty("status"),dcTime,message);
												
												apply.applyThreshold(dfid,2415,Long.parseLong(toSend.getProperty("avgrdTime")),dcTime);
												apply.applyThreshold(dfid,2416,Long.parseLong(toSend.getProperty("avgwrTime")),dcTime);
												
												}
												files.setProperties(toSend);
												collectedInfo.add(files);
											}
											else if (tableName.equals("ROLLBACKDATA"))
											{
												int rbid=-1;
											
												// A rollback child is named resource name, colon,
												// tablespace name, underscore, segment name, and is
												// created under this resource when it does not exist
												// yet.
												rbid=getResourceID(resname+":"+toSend.getProperty("tableSpaceName")+"_"+toSend.getProperty("segmentName"),"RollBack");
												if(rbid == -1){
												rbid=insertMO(resname+":"+toSend.getProperty("tableSpaceName")+"_"+toSend.getProperty("segmentName"),toSend.getProperty("tableSpaceName")+"_"+toSend.getProperty("segmentName"),"RollBack",resourceid);
												}
												if(rbid!= -1){
												long hitratio=100;
												try{
													Long.parseLong(toSend.getProperty("gets"));
												}catch(Exception e){
													toSend.setProperty("gets","0");
													}
													try{
													Long.parseLong(toSend.getProperty("waits"));
												}catch(Exception e){
													toSend.setProperty("waits","0");
												}
												// The hit ratio is the share of gets that did not
												// wait, in whole percent; with 200 gets and 10 waits
												// it is (190*100)/200 = 95. With 0 gets it stays
												// 100, which also avoids dividing by zero.
												if(Long.parseLong(toSend.getProperty("gets"))>0){
												hitratio=((Long.parseLong(toSend.getProperty("gets"))-Long.parseLong(toSend.getProperty("waits")))*100)/Long.parseLong(toSend.getProperty("gets"));
												}
												apply.applyThreshold(rbid,2428,hitratio,dcTime);
												apply.applyThreshold(rbid,2429,Long.parseLong(toSend.getProperty("shrinks")),dcTime);
												apply.applyThreshold(rbid,2430,Long.parseLong(toSend.getProperty("wraps")),dcTime);
												apply.applyPatternMatcher(rbid,2431,toSend.getProperty("status"),dcTime,"");
												}
												
												RollbackData rbdata = new RollbackData();
												rbdata.setProperties(toSend);
												collectedInfo.add(rbdata);
											}
											else if (tableName.equals("REDOLOGS"))
											{
												RedoLogs logs = new RedoLogs();
												logs.setProperties(toSend);
												collectedInfo.add(logs);
											}else if (tableName.equals("TABLESPACESTATUS"))
											{
												TableSpaceStatus status = new TableSpaceStatus();
												Properties p = new Properties();

												// A tablespace child is looked up and created under
												// this resource when missing. With no id the
												// thresholds and the per-minute history row are
												// skipped, but the status object is still returned.
												int tsid=getResourceID(resname+":"+toSend.getProperty("tableSpaceName"),"TableSpace");

												if(tsid == -1){
													tsid=insertMO(resname+":"+toSend.getProperty("tableSpaceName"),toSend.getProperty("tableSpaceName"),"TableSpace",resourceid);
												}
												if(tsid!= -1){
												// One TEMPORARY tablespace row is enough to skip the
												// separate temporary-tablespace query after the
												// loop.
												if(toSend.containsKey("contents") && toSend.getProperty("contents").equalsIgnoreCase("TEMPORARY"))
												{
													temptablespace=true;
												}
												try{
													Long.parseLong(toSend.getProperty("freeBytes"));
													long freebytes=changeBytesToMB(toSend.getProperty("freeBytes"));
												}catch(Exception e){
													toSend.setProperty("freeBytes","0");
												}
												try{
													Long.parseLong(toSend.getProperty("freeBlocks"));
												}catch(Exception e){
													toSend.setProperty("freeBlocks","0");
												}
												try{
													Long.parseLong(toSend.getProperty("readtime"));
												}catch(Exception e){
													toSend.setProperty("readtime","0");
												}
												try{
													Long.parseLong(toSend.getProperty("writetime"));
												}catch(Exception e){
													toSend.setProperty("writetime","0");
												}
												try{
													Long.parseLong(toSend.getProperty("reads"));
												}catch(Exception e){
													toSend.setProperty("reads","0");
												}
												try{
													Long.parseLong(toSend.getProperty("writes"));
												}catch(Exception e){
													toSend.setProperty("writes","0");
												}
												try{
													Long.parseLong(toSend.getProperty("allocatedBytes"));
												}catch(Exception e){
													toSend.setProperty("allocatedBytes","0");
												}
												// The raw counters and byte sizes go to
												// insertTableSpaceStatusExt after the loop, which
												// turns reads and writes into per-minute rates and
												// free bytes into a percentage.
												p.put("reads",toSend.getProperty("reads"));
												p.put("writes",toSend.getProperty("writes"));
												p.put("freeBytes",toSend.getProperty("freeBytes"));
												p.put("allocatedBytes",toSend.getProperty("allocatedBytes"));
												p.put("tableSpaceId",String.valueOf(tsid));
												tableSpaceStatusExt.add(p);
												try{
												apply.applyThreshold(tsid,2407,changeBytesToMB(toSend.getProperty("freeBytes")),dcTime);
												apply.applyThreshold(tsid,2408,Long.parseLong(toSend.getProperty("freeBlocks")),dcTime);
												apply.applyThreshold(tsid,2409,Long.parseLong(toSend.getProperty("readtime")),dcTime);
												apply.applyThreshold(tsid,2410,Long.parseLong(toSend.getProperty("writetime")),dcTime);
												}catch(Exception e){
                                                    AMLog.debug("Oracle : Data Collection Error for oracle running in " +
                                                                            data.getResourceName() + " at port: " +
                                                                            data.getApplnDiscPort() + " while using the instance name: " +
                                                                            data.getInstanceName() + " for user name: " +
                                                                            data.getUserName() + " with an error message: " + e.getMessage());
                                                    e.printStackTrace();
												}
												}
												status.setProperties(toSend);
												collectedInfo.add(status);
												}else if (tableName.equals("TABLESPACEDETAILS")){
												TableSpaceDetails details = new TableSpaceDetails();
												// insertMO returns the existing id when the
												// tablespace child is already known, so this creates
												// the child only on the first sight of a tablespace.
												int tsid = insertMO(resname+":"+toSend.getProperty("tableSpaceName"),toSend.getProperty("tableSpaceName"),"TableSpace",resourceid);
												details.setProperties(toSend);
												collectedInfo.add(details);
										}else if(tableName.equals("BUFFERGETS"))
										{

											// BUFFERGETS rows are queued into OracleBufferGets
											// with the resource id and poll time. A row that fails
											// to bind is printed and left out of the batch, while
											// its threshold evaluation below still runs.
											insertBufferGets = true;

                                            try 
                                            {
                                                oracleBufferGetsQuery.setInt(1,resourceid);
                                                oracleBufferGetsQuery.setLong(2,Long.parseLong(toSend.getProperty("buffer_gets")));
                                                oracleBufferGetsQuery.setLong(3,Long.parseLong(toSend.getProperty("executions")));
                                                oracleBufferGetsQuery.setFloat(4,Float.parseFloat(toSend.getProperty("bg_per_exe")));
                                                oracleBufferGetsQuery.setString(5,toSend.getProperty("sql_text"));
                                                oracleBufferGetsQuery.setLong(6,dcTime);
                                                oracleBufferGetsQuery.addBatch();
                                            }
                                            catch (Exception excep) 
                                            {
                                                excep.printStackTrace();
                                            }

											// bg_per_exe is a whole number here because NUMBER
											// columns were rounded when read. A non-numeric value
											// throws, and the row's catch skips the threshold step
											// for that row.
											if(Long.parseLong(toSend.getProperty("bg_per_exe"))>bpe_maxvalue)
											{
												bpe_maxvalue=Long.parseLong(toSend.getProperty("bg_per_exe"));
											}

											if(configuredAttributes.containsKey("2422"))
											{
												Properties p =(Properties)configuredAttributes.get("2422");

												if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("bg_per_exe")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
												{
													bpe_critical=true;
													bpe_critical_message=bpe_critical_message+"<br>Query :<br>"+toSend.getProperty("sql_text")+"<br>Buffer Gets Per Executions = "+toSend.getProperty("bg_per_exe")+"<br>";
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("bg_per_exe")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
												{
													bpe_warning=true;
													bpe_warning_message=bpe_warning_message+"<br>Query :<br>"+toSend.getProperty("sql_text")+"<br>Buffer Gets Per Executions = "+toSend.getProperty("bg_per_exe")+"<br>";
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("bg_per_exe")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
												{
													bpe_clear=true;
												}

											}

										}else if(tableName.equals("DISKREADS"))
										{

											// DISKREADS mirrors BUFFERGETS: rows are queued into
											// OracleDiskReads, and the largest disk reads per
											// execution with its messages feeds attribute 2423
											// after the loop.
											insertDiskReads = true;

                                            try 
                                            {
                                                insertDiskReadsQuery.setInt(1,resourceid);
                                                insertDiskReadsQuery.setLong(2,Long.parseLong(toSend.getProperty("disk_reads")));
                                                insertDiskReadsQuery.setLong(3,Long.parseLong(toSend.getProperty("executions")));
                                                insertDiskReadsQuery.setFloat(4,Float.parseFloat(toSend.getProperty("dr_per_exe")));
                                                insertDiskReadsQuery.setString(5,toSend.getProperty("sql_text"));
                                                insertDiskReadsQuery.setLong(6,dcTime);
                                                insertDiskReadsQuery.addBatch();
                                            }
                                            catch (Exception excep)
                                            {
                                                excep.printStackTrace();
                                            }

											if(Long.parseLong(toSend.getProperty("dr_per_exe"))>dpe_maxvalue)
											{
												dpe_maxvalue=Long.parseLong(toSend.getProperty("dr_per_exe"));
											}
											
											if(configuredAttributes.containsKey("2423"))
											{
												Properties p =(Properties)configuredAttributes.get("2423");

												if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("dr_per_exe")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
												{
													dpe_critical=true;
													dpe_critical_message=dpe_critical_message+"<br>Query :<br>"+toSend.getProperty("sql_text")+"<br>Disk Reads Per Executions = "+toSend.getProperty("dr_per_exe")+"<br>";
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("dr_per_exe")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
												{
													dpe_warning=true;
													dpe_warning_message=dpe_warning_message+"<br>Query :<br>"+toSend.getProperty("sql_text")+"<br>Disk Reads Per Executions = "+toSend.getProperty("dr_per_exe")+"<br>";
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("dr_per_exe")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
												{
													dpe_clear=true;
												}

											}
										}
										else if(tableName.equals("JAVAPOOL"))
										{
											
											// Large and Java pool sizes are converted from bytes
											// to megabytes as doubles, so 16777216 bytes gives
											// 16.0. A missing or non-numeric value stays 0. The
											// converted values feed attributes 2442 and 2443 and
											// the SgaDetailsExt history row.
											Properties p = new Properties();
											double largepoolsizebytes=0;
											double javapoolsizebytes=0;
											try {
	                        					if((toSend.getProperty("largepool") != null) &&(toSend.getProperty("largepool").trim()!="")) {
	                            								largepoolsizebytes=Double.parseDouble(toSend.getProperty("largepool"));
														}
													} catch (NumberFormatException nfe) {
												}	
											try {
													if((toSend.getProperty("javapool") != null) && (toSend.getProperty("javapool").trim()!="")){
														javapoolsizebytes=Double.parseDouble(toSend.getProperty("javapool"));
														}
											} catch(NumberFormatException nfe) {
												}	
												
											
												double largepool=largepoolsizebytes/(1024*1024);
												double javapool=javapoolsizebytes/(1024*1024);
												p.put("javapool",(""+javapool));
												p.put("largepool",(""+largepool));
											
												apply.applyThreshold(resourceid,2442,javapool,dcTime);
												apply.applyThreshold(resourceid,2443,largepool,dcTime);
												System.out.println("javapool is"+javapool);
											
											sgadetailsExt.add(p);
												
										}

										else if(tableName.equals("SESSIONWAITS")) {

											// SESSIONWAITS rows are queued into
											// OracleSessionWaits, and three values from each row
											// are evaluated: wait time for 2424, seconds in wait
											// for 2425 and event occurrences for 2426, each
											// keeping its own maximum and messages.
											insertSessionWaits = true;

                                            try 
                                            {
                                                insertSessionWaitsQuery.setInt(1, resourceid);
                                                insertSessionWaitsQuery.setLong(2, Long.parseLong(toSend.getProperty("sid")));
                                                insertSessionWaitsQuery.setString(3, toSend.getProperty("username"));
                                                insertSessionWaitsQuery.setString(4, toSend.getProperty("event"));
                                                insertSessionWaitsQuery.setLong(5, Long.parseLong(toSend.getProperty("wait_time")));
                                                insertSessionWaitsQuery.setLong(6, Long.parseLong(toSend.getProperty("seconds_in_wait")));
                                                insertSessionWaitsQuery.setLong(7, Long.parseLong(toSend.getProperty("event_occurrence")));
                                                insertSessionWaitsQuery.setString(8, toSend.getProperty("state"));
                                                insertSessionWaitsQuery.setLong(9, dcTime);
                                                insertSessionWaitsQuery.addBatch();
                                            }
                                            catch (Exception excep) 
                                            {
                                                excep.printStackTrace();
                                            }

											if(Long.parseLong(toSend.getProperty("wait_time"))>wait_time_maxvalue)
											{
												wait_time_maxvalue=Long.parseLong(toSend.getProperty("wait_time"));
											}

											if(configuredAttributes.containsKey("2424"))
											{
												Properties p =(Properties)configuredAttributes.get("2424");

												if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("wait_time")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
												{
													wait_time_critical=true;
													wait_time_critical_message=wait_time_critical_message+"<br>Session ID = "+toSend.getProperty("sid")+", Event = "+toSend.getProperty("event")+", Wait time = "+toSend.getProperty("wait_time");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("wait_time")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
												{
													wait_time_warning=true;
													wait_time_warning_message=wait_time_warning_message+"<br>Session ID = "+toSend.getProperty("sid")+", Event = "+toSend.getProperty("event")+", Wait time = "+toSend.getProperty("wait_time");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("wait_time")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
												{
													wait_time_clear=true;
												}
											}

											if(Long.parseLong(toSend.getProperty("seconds_in_wait"))>seconds_wait_maxvalue)
											{
												seconds_wait_maxvalue=Long.parseLong(toSend.getProperty("seconds_in_wait"));
											}

											if(configuredAttributes.containsKey("2425"))
											{
												Properties p =(Properties)configuredAttributes.get("2425");

												if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("seconds_in_wait")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
												{
													seconds_wait_critical=true;
													seconds_wait_critical_message=seconds_wait_critical_message+"<br>Session ID = "+toSend.getProperty("sid")+", Event = "+toSend.getProperty("event")+", Seconds in wait = "+toSend.getProperty("seconds_in_wait");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("seconds_in_wait")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
												{
													seconds_wait_warning=true;
													seconds_wait_warning_message=seconds_wait_warning_message+"<br>Session ID = "+toSend.getProperty("sid")+", Event = "+toSend.getProperty("event")+", Seconds in wait = "+toSend.getProperty("seconds_in_wait");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("seconds_in_wait")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
												{
													seconds_wait_clear=true;
												}
											}
											
											if(Long.parseLong(toSend.getProperty("event_occurrence"))>event_occurrence_maxvalue)
											{
												event_occurrence_maxvalue=Long.parseLong(toSend.getProperty("event_occurrence"));
											}

											if(configuredAttributes.containsKey("2426"))
											{
												Properties p =(Properties)configuredAttributes.get("2426");

												if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("event_occurrence")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
												{
													event_occurrence_critical=true;
													event_occurrence_critical_message=event_occurrence_critical_message+"<br>Event = "+toSend.getProperty("event")+", Number of Occurrences = "+toSend.getProperty("event_occurrence");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("event_occurrence")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
												{
													event_occurrence_warning=true;
													event_occurrence_warning_message=event_occurrence_warning_message+"<br>Event = "+toSend.getProperty("event")+", Number of Occurrences = "+toSend.getProperty("event_occurrence");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("event_occurrence")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
												{
													event_occurrence_clear=true;
												}
											}

										}else if(tableName.equals("DBABLOCKERS"))
										{
											// Blocker and waiter rows are only collected here;
											// they are written after the loop, and only when the
											// lock-and-waits switch is explicitly true.
											Properties p = new Properties();
											p.put("sid",toSend.getProperty("sid"));
											p.put("serial",toSend.getProperty("serial"));
											p.put("machine",toSend.getProperty("machine"));
											p.put("program",toSend.getProperty("program"));
											p.put("lockwait",toSend.getProperty("lockwait"));
											blockersInfo.add(p);
										}else if(tableName.equals("DBAWAITERS"))
										{
											Properties p = new Properties();
											p.put("waiting_session",toSend.getProperty("waiting_session"));
											p.put("holding_session",toSend.getProperty("holding_session"));
											p.put("lock_type",toSend.getProperty("lock_type"));
											p.put("mode_held",toSend.getProperty("mode_held"));
											p.put("mode_requested",toSend.getProperty("mode_requested"));
											p.put("lock_id1",toSend.getProperty("lock_id1"));
											p.put("lock_id2",toSend.getProperty("lock_id2"));
											waitersInfo.add(p);
										}
										else if(tableName.equals("LOCKSTATICS"))
										{
											// LOCKSTATICS rows feed attribute 2433 through the
											// largest last_call_min, and every row is also kept
											// for the OracleLocks history insert.
											if(Long.parseLong(toSend.getProperty("last_call_min"))>last_call_min_maxvalue)
											{
												last_call_min_maxvalue=Long.parseLong(toSend.getProperty("last_call_min"));
											}

											if(configuredAttributes.containsKey("2433"))
											{
												Properties p =(Properties)configuredAttributes.get("2433");

												if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("last_call_min")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
												{
													last_call_min_critical=true;
													last_call_min_critical_message=last_call_min_critical_message+"<br>Object Name = "+toSend.getProperty("object_name")+", Session Id = "+toSend.getProperty("session_id")+", Last call Minute = "+toSend.getProperty("last_call_min");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("last_call_min")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
												{
													last_call_min_warning=true;
													last_call_min_warning_message=last_call_min_warning_message+"<br>Object Name = "+toSend.getProperty("object_name")+", Session Id = "+toSend.getProperty("session_id")+", Last call Minute = "+toSend.getProperty("last_call_min");
												}
												else if(apply.doesThresholdMatch(Long.parseLong(toSend.getProperty("last_call_min")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
												{
													last_call_min_clear=true;
												}
											}

											Properties p = new Properties();
											p.put("object_name",toSend.getProperty("object_name"));
											p.put("session_id",toSend.getProperty("session_id"));
											p.put("session_serial",toSend.getProperty("session_serial"));
											p.put("lock_mode",toSend.getProperty("lock_mode"));
											p.put("status",toSend.getProperty("status"));
											p.put("spid",toSend.getProperty("spid"));
											p.put("logon_time",toSend.getProperty("logon_time"));
											p.put("last_call_min",toSend.getProperty("last_call_min"));
											lockInfo.add(p);
										}
										// i is advanced in both the normal path and the catch, so
										// a row that throws is skipped rather than retried
										// forever.
										i++;

										}
										catch (Exception exp) {
											i++;
										exp.printStackTrace();
											
										}

									}
							}		if(temptablespace==false)
                                                                {
									// Runs only when no TABLESPACESTATUS row was TEMPORARY. It
									// sums used and free bytes per tablespace from the temp space
									// header view and reports each as ONLINE with reads and writes
									// of -1.
									String query="SELECT tablespace_name,'ONLINE' as status,NVL (SUM(bytes_used),0) used_bytes,NVL (SUM(bytes_free),0) free_bytes,NVL(SUM(blocks_free),0) free_blocks,(NVL (SUM(bytes_used),0)+NVL (SUM(bytes_free),0)) total_bytes FROM V$TEMP_SPACE_HEADER GROUP BY tablespace_name order by tablespace_name";
									try{
										ResultSet r=stmt.executeQuery(query);
										while(r.next())
										{
											Properties p = new Properties();
											Properties toSend = new Properties();
											TableSpaceStatus status = new TableSpaceStatus();

											toSend.setProperty("tableSpaceName",r.getString("TABLESPACE_NAME"));
											toSend.put("componentName",data.getComponentName());
											toSend.put("collectionTime",String.valueOf(dcTime));
											toSend.put("resourceName",data.getResourceName());
											toSend.setProperty("reads","-1");
											toSend.setProperty("writes","-1");
											toSend.setProperty("readtime","0");
											toSend.setProperty("writetime","0");
											toSend.setProperty("status",r.getString("STATUS"));
											toSend.setProperty("freeBytes",r.getString("FREE_BYTES"));
											toSend.setProperty("freeBlocks",r.getString("FREE_BLOCKS"));
											toSend.setProperty("allocatedBytes",r.getString("TOTAL_BYTES"));

											// The temporary tablespace is only looked up, not
											// created, so an unknown one gets id -1 for its
											// thresholds and history row.
											int tsid=getResourceID(resname+":"+toSend.getProperty("tableSpaceName"),"TableSpace");
											p.setProperty("reads","-1");
											p.setProperty("writes","-1");
											p.setProperty("freeBytes",r.getString("FREE_BYTES"));
											p.setProperty("allocatedBytes",r.getString("TOTAL_BYTES"));
											p.setProperty("tableSpaceId",String.valueOf(tsid));
											try{
												Long.parseLong(toSend.getProperty("freeBytes"));
												long freebytes=changeBytesToMB(toSend.getProperty("freeBytes"));
											}catch(Exception e){
												toSend.setProperty("freeBytes","0");
												}
												try{
													Long.parseLong(toSend.getProperty("allocatedBytes"));
													long allocatedbytes=changeBytesToMB(toSend.getProperty("allocatedBytes"));
												}catch(Exception e){
													toSend.setProperty("allocatedBytes","0");
												}
											apply.applyThreshold(tsid,2407,changeBytesToMB(toSend.getProperty("freeBytes")),dcTime);
                                                                                        apply.applyThreshold(tsid,2408,Long.parseLong(toSend.getProperty("freeBlocks")),dcTime);
                                                                                        tableSpaceStatusExt.add(p);
								                        status.setProperties(toSend);
							                                collectedInfo.add(status);

										}
										
										r.close();
									}catch(Exception exp)
									{
										exp.printStackTrace();
									}

								}
						
            try{
				// The buffer-gets and disk-reads batches are sent only when their switch is
				// explicitly true. The session-waits batch is sent whenever any row was queued.
				if(disableTable.get("ORACLE#BUFFERGETS") != null && disableTable.get("ORACLE#BUFFERGETS").equals("true") && insertBufferGets)
				{
					try
                    {
						oracleBufferGetsQuery.executeBatch();
                    }
                    catch(Exception expe)
                    {
                        expe.printStackTrace();
                    }
				}
				if(disableTable.get("ORACLE#DISKREADS") != null && disableTable.get("ORACLE#DISKREADS").equals("true") && insertDiskReads)
				{
					try
                    {
						insertDiskReadsQuery.executeBatch();
                    }
                    catch(Exception expe)
                    {
                        expe.printStackTrace();
                    }
				}
				if(insertSessionWaits)
				{
					try
                    {
						insertSessionWaitsQuery.executeBatch();
                    }
                    catch(Exception expe)
                    {
                        expe.printStackTrace();
                    }
				}
				}catch(Exception exp){
					exp.printStackTrace();	
				}
				}finally{
                                        // All three batch statements are closed even when the
                                        // table loop throws, and that exception still reaches the
                                        // outer catch.
                                        try
                                        {
                                                if(oracleBufferGetsQuery != null)
                                                {
                                                    oracleBufferGetsQuery.close();
                                                }
												
												if(insertDiskReadsQuery != null)
                                                {
                                                    insertDiskReadsQuery.close();
                                                }

												if(insertSessionWaitsQuery != null)
                                                {
                                                    insertSessionWaitsQuery.close();
                                                }
						}
                                                catch(Exception exp)
                                                {
                                                        exp.printStackTrace();
                                                }
                                }

				// History rows gathered during the loop are written now, each helper with its own
				// batch on the shared pool connection.
				insertTableSpaceStatusExt(resname,coldata.getPollInterval(),dcTime,tableSpaceStatusExt);
			    insertSessionInfoExt(resourceid,dcTime,sessionInfoExt);
			    insertsgadetailsExt(resourceid,dcTime,sgadetailsExt);

			    // Lock and wait history is written only when its switch is explicitly true, so a
			    // missing key drops these rows.
			    if(disableTable.get("ORACLE#LOCKANDWAITS") != null && disableTable.get("ORACLE#LOCKANDWAITS").equals("true"))
				{
			    	insertblockersInfo(resourceid,dcTime,blockersInfo);
			        insertwaitersInfo(resourceid,dcTime,waitersInfo);
			        insertlockInfo(resourceid,dcTime,lockInfo);
				}

				if(disableTable.get("ORACLE#BUFFERGETS") != null && disableTable.get("ORACLE#BUFFERGETS").equals("true"))
				{

					// The worst outcome wins: the critical message is applied with the maximum
					// value when any row was critical, otherwise the warning message, otherwise a
					// plain apply when any row met clear. If no row met any condition, nothing is
					// applied for the attribute this poll.
					if(configuredAttributes.containsKey("2422"))
					{
						if(bpe_critical)
						{
							apply.applyThreshold(resourceid,2422,bpe_maxvalue,dcTime,bpe_critical_message);
						}
						else if(bpe_warning)
						{
							apply.applyThreshold(resourceid,2422,bpe_maxvalue,dcTime,bpe_warning_message);
						}
						else if(bpe_clear)
						{
							apply.applyThreshold(resourceid,2422,bpe_maxvalue,dcTime);
						}
													
					}

				}

				if(disableTable.get("ORACLE#DISKREADS") != null && disableTable.get("ORACLE#DISKREADS").equals("true"))
				{
					 if(configuredAttributes.containsKey("2423"))
                    {
						if(dpe_critical)
                        {
							apply.applyThreshold(resourceid,2423,dpe_maxvalue,dcTime,dpe_critical_message);
                        }
                        else if(dpe_warning)
                        {
							apply.applyThreshold(resourceid,2423,dpe_maxvalue,dcTime,dpe_warning_message);
                        }
                        else if(dpe_clear)
                        {
							apply.applyThreshold(resourceid,2423,dpe_maxvalue,dcTime);
                        }
					}
				}
				if(disableTable.get("ORACLE#LOCKANDWAITS") != null && disableTable.get("ORACLE#LOCKANDWAITS").equals("true") ) 
				{
					if(configuredAttributes.containsKey("2433"))
                    {
						if(last_call_min_critical)
                        {
							apply.applyThreshold(resourceid,2433,last_call_min_maxvalue,dcTime,last_call_min_critical_message);
                        }
                        else if(last_call_min_warning)
                        {
							apply.applyThreshold(resourceid,2433,last_call_min_maxvalue,dcTime,last_call_min_warning_message);
                        }
                        else if(last_call_min_clear)
                        {
							apply.applyThreshold(resourceid,2433,last_call_min_maxvalue,dcTime);
                        }
					}

				}

				// Session wait and session summary thresholds are not tied to any disableTable
				// switch; they depend only on a configuration row existing for the attribute.
				if(configuredAttributes.containsKey("2424"))
                {
					if(wait_time_critical)
                    {
						apply.applyThreshold(resourceid,2424,wait_time_maxvalue,dcTime,wait_time_critical_message);
                    }
                    else if(wait_time_warning)
                    {
						apply.applyThreshold(resourceid,2424,wait_time_maxvalue,dcTime,wait_time_warning_message);
                    }
                    else if(wait_time_clear)
                    {
						apply.applyThreshold(resourceid,2424,wait_time_maxvalue,dcTime);
                    }
				}

				if(configuredAttributes.containsKey("2425"))
                {
					if(seconds_wait_critical)
                    {
						apply.applyThreshold(resourceid,2425,seconds_wait_maxvalue,dcTime,seconds_wait_critical_message);
                    }
                    else if(seconds_wait_warning)
                    {
						apply.applyThreshold(resourceid,2425,seconds_wait_maxvalue,dcTime,seconds_wait_warning_message);
                    }
                    else if(seconds_wait_clear)
                    {
						apply.applyThreshold(resourceid,2425,seconds_wait_maxvalue,dcTime);
                    }
				}

				if(configuredAttributes.containsKey("2426"))
                {
					if(event_occurrence_critical)
                    {
						apply.applyThreshold(resourceid,2426,event_occurrence_maxvalue,dcTime,event_occurrence_critical_message);
                    }
                    else if(event_occurrence_warning)
                    {
						apply.applyThreshold(resourceid,2426,event_occurrence_maxvalue,dcTime,event_occurrence_warning_message);
                    }
                    else if(event_occurrence_clear)
                    {
						apply.applyThreshold(resourceid,2426,event_occurrence_maxvalue,dcTime);
                    }
				}

				if(configuredAttributes.containsKey("2432"))
                {
					if(program_count_critical)
                    {
						apply.applyThreshold(resourceid,2432,program_count_maxvalue,dcTime,program_count_critical_message);
                    }
                    else if(program_count_warning)
                    {
						apply.applyThreshold(resourceid,2432,program_count_maxvalue,dcTime,program_count_warning_message);
                    }
                    else if(program_count_clear)
                    {
						apply.applyThreshold(resourceid,2432,program_count_maxvalue,dcTime);
                    }
				}

				// Attribute 2400 receives 1 for a successful poll. Success is reported only when
				// the call returns 5, and a non-empty permission error list then replaces the
				// success message and adds an error entry.
				int availability = 5;
	    		availability = apply.applyThreshold(resourceid,2400,1L,dcTime);

	    		Properties errorToServerProp = new Properties();
                errorToServerProp.put("state","1");
                
                if (availability == 5) {
                    errorToServerProp.put("errorMsg",ApplnMonitorUtil.getString("Data Collection Successful"));
                    Constants.updateErrors(resourceid,"information", "am.datacollection.success",dcStartTime,nextpoll,-1,dcStartTime);
                    if(queryPermissionError){
				    	errorToServerProp.put("errorMsg",queryPermissionErrorMessage);
				    	Constants.updateErrors(resourceid,"error", queryPermissionErrorMessage,dcStartTime,nextpoll,-1,dcStartTime);
				    }
                }
                // The user name, password and port are copied into the stored record along with
                // state 1.
                errorToServerProp.put("userName",data.getUserName());
                errorToServerProp.put("password",data.getPassword());
                errorToServerProp.put("applnDiscPort",data.getApplnDiscPort()+"");
                // The request for static data applies to one poll only; it is cleared here and
                // copied to the stored record so later polls go back to the collectstaticdata
                // flags.
                if(data.getCollectStaticData())
                {
                	data.setCollectStaticData(false);
                }
                orclData = (OracleCollectData)dcApi.getCollectData(coldata.getResourceName(),
                		coldata.getComponentName());				
                if ( orclData != null ) {
                    orclData.setProperties(errorToServerProp);
                    orclData.setCollectStaticData(data.getCollectStaticData());
                    dcApi.updateCollectData(orclData);
                } else {
                	coldata.setProperties(errorToServerProp);
                	dcApi.updateCollectData(coldata);					
}
			}

                // The connection time from the successful connect is applied to attribute 2402.
                if(connectiontime != -1)
                {
                    apply.applyThreshold(resourceid,2402,connectiontime,dcTime);
                }
				// Marks the resource as having finished a poll. The static flag is added as false
				// only when no entry exists, for example when the layout has no static tables or
				// they were all disabled; an existing true is left for the refresh below.
				conftable.put(resname,resname);
				if(!collectstaticdata.containsKey(resname))
				{
				    collectstaticdata.put(resname,"false");
				}
		}catch (Exception ex) {
		// Any uncaught error resets the resource like a connection failure, so static data is
		// collected again on the next good poll. The objects already gathered are still returned.
		conftable.remove(resname);
			collectstaticdata.put(resname,"true");
			AMLog.fatal(ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for "+resname+" running at port "+data.getApplnDiscPort()),ex);
		}finally{
			try{
				// Each close is attempted separately so one failure does not keep the others from
				// running. rs may already be closed or null here, which the catch absorbs.
				rs.close();
			}catch(Exception e){
				rs = null;
			}
			try{
				stmt.close();
			}catch(Exception e){
				stmt = null;
			}
			try{
				con.close();
			}catch(Exception e){
				con = null;
			}
			// The result array is built in the finally, so objects gathered before an error are
			// still returned.
			applnData = new ApplnData[collectedInfo.size()];
			for(int i =0;i < collectedInfo.size(); i++){
				applnData[i] = (ApplnData)collectedInfo.get(i);
			}
		}
		AMRCAnalyser rca=new AMRCAnalyser();
		// RCA for 2401 produces the health stored for this poll, with -1 replaced by 5.
		// Availability 1 is stored with it, even when an uncaught error happened above.
		int health=rca.applyRCA(resourceid,2401,dcTime);
		if (health==-1)
		health=5;
		insertAvailandHealth(resourceid,1,health,connectiontime,dcTime);
		long dcEndTime = System.currentTimeMillis();
		AMLog.debug("Oracle : DataCollection for "+resname+" running at port "+data.getApplnDiscPort()+" started @ "+ FormatUtil.formatDT(""+dcStartTime)+" completed @"+FormatUtil.formatDT(""+dcEndTime)+" and took "+ (dcEndTime-dcStartTime) +" ms");

		/*
		 * Purpose of Static data
		 * While collecting data in the first time only static data collected if we restart the appserver static data not collected again
		 * static data will not change for every collection so we put static data in seperate table if it changed on overwriting the table with new data 
		 */
		if(collectstaticdata.containsKey(resname))
		{
			// After a poll that finished and collected static data, the older rows of
			// InstanceDetails, SgaDetails and TableSpaceDetails for this resource are deleted and
			// the flag is set to false. This runs before applnData is returned.
			if(collectstaticdata.get(resname).equals("true") && conftable.containsKey(resname))
			{
				deleteOldStaticData(resname);
				collectstaticdata.put(resname,"false");
			}
		} 
		
			return applnData;
	}
	
}
	/**
 	 * Insert availability and Health status to AM_ManagedObjectData
 	 * 
 	 * @param resourceID, avail, health, time
 	 * @return 
 	 */

	public void insertAvailandHealth(int resourceID,int avail,int health,long connecttime,long time){
		// Writes one row of resource id, availability, health, connection time and collection
		// time. A failure is printed and not passed on.
		String query = "insert into AM_ManagedObjectData values("+resourceID+","+avail+","+health+","+connecttime+","+time+")";
		try{
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes one TableSpaceStatusExt row per tablespace and applies attributes 2419 to 2421 to the
	 * tablespace id. Read and write rates come from the difference between this sample and the
	 * previous one kept in previous_tablespacestatusextention; free space is a percentage of
	 * allocated bytes. The rows are sent as one batch at the end.
	 */
	public void insertTableSpaceStatusExt(String resourcename,int pollint,long collectiontime,ArrayList arr)
	{
		float reads=0;
                float writes=0;
                float percentageFreeBytes=0;
		AMThresholdApplier apply = new AMThresholdApplier();
		try
                {
                PreparedStatement insertTableSpaceStatusExtQuery = AMConnectionPool.getConnection().prepareStatement("insert into TableSpaceStatusExt values (?,?,?,?,?)");
                for(int i=0;i<arr.size();i++)
                {
                        Properties p =(Properties)arr.get(i);
                        reads=0;
                        writes=0;
						String tableSpaceId = p.getProperty("tableSpaceId");
						long current_reads=Long.parseLong(p.getProperty("reads"));
					    long current_writes=Long.parseLong(p.getProperty("writes"));
						float freeBytes = Float.parseFloat( p.getProperty("freeBytes"));
                        float allocatedBytes = Float.parseFloat(p.getProperty("allocatedBytes"));
                        if(freeBytes != 0)
						{
                                  // Free space as a percentage with two decimals: 300 free of 1200
                                  // allocated gives 300*10000/1200 = 2500, which is rounded and
                                  // divided by 100 to give 25.0. When free bytes are 0 the
                                  // percentage is set to 0 directly.
                                  percentageFreeBytes = Math.round((freeBytes * 10000)/allocatedBytes)/100f;
						}
                        else {
                                percentageFreeBytes = 0;
                             }
						Properties temp = new Properties();
												
                        // On the first sample of a tablespace both rates stay 0, even for the -1
                        // counters of temporary tablespaces, and 0 is what is stored and checked.
                        // A counter lower than the previous one also leaves the rate at 0.
                        if(previous_tablespacestatusextention.containsKey(tableSpaceId))
                        {
								temp=(Properties)previous_tablespacestatusextention.get(tableSpaceId);
								
								long previous_reads=0;
								long previous_writes=0;
								try{
								previous_reads=Long.parseLong(temp.getProperty("reads"));
								}catch(Exception e){
								e.printStackTrace();
								}
								try{
								previous_writes=Long.parseLong(temp.getProperty("writes"));
								}catch(Exception e){
								e.printStackTrace();
								}
							
								if(current_reads != -1 && current_reads >= previous_reads){
								// pollint is in seconds, so this is a rate per minute with two
								// decimals: 450 more reads over a 300 second poll gives
								// 6000*450/300 = 9000, and dividing by 100 gives 90.0 per minute.
								reads = Math.round( (6000f*(current_reads-previous_reads))/pollint )/100f;
								}else if(current_reads == -1){
								reads = -1;
								}
								if(current_writes != -1 && current_writes >=previous_writes){
								writes = Math.round( (6000f*(current_writes-previous_writes))/pollint )/100f;
								}else if(current_writes == -1){
								writes = -1;
								}
                        }
                       
						// The raw counters are stored for the next poll, including -1 for
						// temporary tablespaces.
						temp.put("reads",String.valueOf(current_reads));
						temp.put("writes",String.valueOf(current_writes));
						previous_tablespacestatusextention.put(tableSpaceId,temp);
                       
                        try
                        {
                                insertTableSpaceStatusExtQuery.setString(1,tableSpaceId);
                                insertTableSpaceStatusExtQuery.setFloat(2,reads);
                                insertTableSpaceStatusExtQuery.setFloat(3,writes);
                                insertTableSpaceStatusExtQuery.setFloat(4,percentageFreeBytes);
                                insertTableSpaceStatusExtQuery.setLong(5,collectiontime);
                                insertTableSpaceStatusExtQuery.addBatch();
                        }

                        catch(Exception excep)
                        {
                                excep.printStackTrace();
                        }

                        try {
                        //apply thresholds, for the above collected values.
                        if(reads != -1){
							// Rates of -1 skip their thresholds; the free-space percentage is
							// always applied. The tablespace id string is parsed as an int, so an
							// id of -1 from an unknown temporary tablespace is used as is.
							apply.applyThreshold(Integer.parseInt(tableSpaceId),2419,reads,collectiontime);
						}
                        if(writes != -1){
							apply.applyThreshold(Integer.parseInt(tableSpaceId),2420,writes,collectiontime);
						}
                        apply.applyThreshold(Integer.parseInt(tableSpaceId),2421,percentageFreeBytes,collectiontime);
                        } catch(Exception e) {
                        e.printStackTrace();
                        }

                }

                try
                {
                        // Rows that failed to bind were left out, so the batch holds only the rows
                        // that bound; a failure here is printed and the statement is still closed.
                        insertTableSpaceStatusExtQuery.executeBatch();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
		finally{
			try
                        {
                                if(insertTableSpaceStatusExtQuery != null)
                                {
                                     insertTableSpaceStatusExtQuery.close();
                                }
                        }
                        catch(Exception exp)
                        {
                                exp.printStackTrace();
                        }
		}
                }
                catch(Exception except)
                {
                        except.printStackTrace();
                }

	}

        /**
         * Writes one SessionInfoExt row per SESSIONSUMMARY row with machine, program, status,
         * count and collection time. A null machine or a count that does not parse makes that
         * row's binding throw, which is printed and leaves only that row out.
         */
        public void insertSessionInfoExt(int resourceid,long collectiontime,ArrayList arr){

                try
                {
                PreparedStatement insertSessionInfoExtQuery = AMConnectionPool.getConnection().prepareStatement("insert into SessionInfoExt values (?,?,?,?,?,?)");
                for(int i=0;i<arr.size();i++)
                {

                Properties p =(Properties)arr.get(i);
                try
                {
                        insertSessionInfoExtQuery.setInt(1,resourceid);
                        insertSessionInfoExtQuery.setString(2,p.getProperty("machine").trim());
                        insertSessionInfoExtQuery.setString(3,p.getProperty("program"));
                        insertSessionInfoExtQuery.setString(4,p.getProperty("status"));
                        insertSessionInfoExtQuery.setLong(5,Long.parseLong(p.getProperty("count")));
                        insertSessionInfoExtQuery.setLong(6,collectiontime);
                        insertSessionInfoExtQuery.addBatch();
                }

                catch(Exception excep)
                {
                        excep.printStackTrace();
                }

                }

                try
                {
                        insertSessionInfoExtQuery.executeBatch();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
		finally{
			try
                        {
                                if(insertSessionInfoExtQuery != null)
                                {
                                     insertSessionInfoExtQuery.close();
                                }
                        }
                        catch(Exception exp)
                        {
                                exp.printStackTrace();
                        }
		}
                }
                catch(Exception except)
                {
                        except.printStackTrace();
                }

        }

        /**
         * Writes one SgaDetailsExt row per JAVAPOOL entry with the large and Java pool sizes
         * already converted to megabytes. A value that is null or does not parse is stored as 0.
         */
        public void insertsgadetailsExt(int resourceid,long collectiontime,ArrayList arr){

        try
                {
			PreparedStatement insertSgaDetailsExtQuery = AMConnectionPool.getConnection().prepareStatement("insert into SgaDetailsExt values (?,?,?,?)");
		        for(int i=0;i<arr.size();i++) 
							{
                String insert = "";
                Properties p =(Properties)arr.get(i);
                try
                {
					double largepoolsize=0;
					double javapoolsize=0;
					try {
                        if((p.getProperty("largepool") != null)&&(p.getProperty("largepool").trim()!="")) {
                            	largepoolsize=Double.parseDouble(p.getProperty("largepool"));
																}
							} catch(NumberFormatException d1){
							}
							try {
                        if((p.getProperty("javapool") != null)&&(p.getProperty("javapool").trim()!="")) {
                            	javapoolsize=Double.parseDouble(p.getProperty("javapool"));
																}
							} catch(NumberFormatException d1){
							}

                       insertSgaDetailsExtQuery.setInt(1,resourceid);
						insertSgaDetailsExtQuery.setDouble(2,largepoolsize);
						insertSgaDetailsExtQuery.setDouble(3,javapoolsize);
						insertSgaDetailsExtQuery.setLong(4,collectiontime);
                        insertSgaDetailsExtQuery.addBatch();
                }

                catch(Exception excep)
                {
                        excep.printStackTrace();
                }

                }

                try
                {
                        insertSgaDetailsExtQuery.executeBatch();
						
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
		finally{
			try
                        {
                                if(insertSgaDetailsExtQuery != null)
                                {
                                     insertSgaDetailsExtQuery.close();
                                }
                        }
                        catch(Exception exp)
                        {
								exp.printStackTrace();
                        }
		}
                }
                catch(Exception except)
                {
                        except.printStackTrace();
                }

        }
	/**
	 * Writes one OracleBlockers row per blocker with session id, serial, machine, program and
	 * lockwait. A session id or serial that does not parse drops only that row.
	 */
	public void insertblockersInfo(int resourceid,long collectiontime,ArrayList arr)
	{
                try

                {
                PreparedStatement insertOracleBlockersQuery = AMConnectionPool.getConnection().prepareStatement("insert into OracleBlockers values (?,?,?,?,?,?,?)");
                for(int i=0;i<arr.size();i++)
                {

                Properties p =(Properties)arr.get(i);
                try
                {
                        insertOracleBlockersQuery.setInt(1,resourceid);
                        insertOracleBlockersQuery.setLong(2,Long.parseLong(p.getProperty("sid")));
                        insertOracleBlockersQuery.setLong(3,Long.parseLong(p.getProperty("serial")));
                        insertOracleBlockersQuery.setString(4,p.getProperty("machine"));
                        insertOracleBlockersQuery.setString(5,p.getProperty("program"));
						insertOracleBlockersQuery.setString(6,p.getProperty("lockwait"));
                        insertOracleBlockersQuery.setLong(7,collectiontime);
                        insertOracleBlockersQuery.addBatch();
                }

                catch(Exception excep)
                {
                        excep.printStackTrace();
                }

                }

                try
                {
                        insertOracleBlockersQuery.executeBatch();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
		finally
                   {
                        try
                        {
                                if(insertOracleBlockersQuery != null)
                                {
                                     insertOracleBlockersQuery.close();
                                }
                        }
                        catch(Exception exp)
                        {
                                exp.printStackTrace();
                        }
                }
                }
                catch(Exception except)
                {
                        except.printStackTrace();
                }

	}
	/**
	 * Writes one OracleWaiters row per waiter with both session ids, the lock type and modes and
	 * both lock ids. A session id that does not parse drops only that row.
	 */
	public void insertwaitersInfo(int resourceid,long collectiontime,ArrayList arr)
	{
                try
                {
                PreparedStatement insertOracleWaitersQuery = AMConnectionPool.getConnection().prepareStatement("insert into OracleWaiters values (?,?,?,?,?,?,?,?,?)");
                for(int i=0;i<arr.size();i++)
                {

                Properties p =(Properties)arr.get(i);
                try
                {
                        insertOracleWaitersQuery.setInt(1,resourceid);
                        insertOracleWaitersQuery.setLong(2,Long.parseLong(p.getProperty("waiting_session")));
                        insertOracleWaitersQuery.setLong(3,Long.parseLong(p.getProperty("holding_session")));
                        insertOracleWaitersQuery.setString(4,p.getProperty("lock_type"));
                        insertOracleWaitersQuery.setString(5,p.getProperty("mode_held"));
                        insertOracleWaitersQuery.setString(6,p.getProperty("mode_requested"));
                        insertOracleWaitersQuery.setString(7,p.getProperty("lock_id1"));
						insertOracleWaitersQuery.setString(8,p.getProperty("lock_id2"));
                        insertOracleWaitersQuery.setLong(9,collectiontime);
                        insertOracleWaitersQuery.addBatch();
                }

                catch(Exception excep)
                {
                        excep.printStackTrace();
                }

                }

                try
                {

                        insertOracleWaitersQuery.executeBatch();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
		finally
                   {
                        try
                        {
                                if(insertOracleWaitersQuery != null)
                                {
                                     insertOracleWaitersQuery.close();
                                }
                        }
                        catch(Exception exp)
                        {
                                exp.printStackTrace();
                        }
                }
                }
                catch(Exception except)
                {
                        except.printStackTrace();
                }


	}
	/**
	 * Writes one OracleLocks row per locked object with session details, logon time and
	 * last_call_min. A numeric field that does not parse drops only that row.
	 */
	public void insertlockInfo(int resourceid,long collectiontime,ArrayList arr)
	{
                try

                {
                PreparedStatement insertOracleLocksQuery = AMConnectionPool.getConnection().prepareStatement("insert into OracleLocks values (?,?,?,?,?,?,?,?,?,?)");
                for(int i=0;i<arr.size();i++)
                {

                Properties p =(Properties)arr.get(i);
                try
                {
                        insertOracleLocksQuery.setInt(1,resourceid);
                        insertOracleLocksQuery.setString(2,p.getProperty("object_name"));
                        insertOracleLocksQuery.setLong(3,Long.parseLong(p.getProperty("session_id")));
                        insertOracleLocksQuery.setLong(4,Long.parseLong(p.getProperty("session_serial")));
                        insertOracleLocksQuery.setString(5,p.getProperty("lock_mode"));
                        insertOracleLocksQuery.setString(6,p.getProperty("status"));
						insertOracleLocksQuery.setString(7,p.getProperty("spid"));
						insertOracleLocksQuery.setString(8,p.getProperty("logon_time"));
						insertOracleLocksQuery.setLong(9,Long.parseLong(p.getProperty("last_call_min")));
						insertOracleLocksQuery.setLong(10,collectiontime);
                        insertOracleLocksQuery.addBatch();
                }

                catch(Exception excep)
                {
                        excep.printStackTrace();
                }

                }

                try
                {
                        insertOracleLocksQuery.executeBatch();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
		finally
                   {
                        try
                        {
                                if(insertOracleLocksQuery != null)
                                {
                                     insertOracleLocksQuery.close();
                                }
                        }
                        catch(Exception exp)
                        {
                                exp.printStackTrace();
                        }
                }
                }
                catch(Exception except)
                {
                        except.printStackTrace();
                }

	}

	/**
 	 * Insert SGA status 2 SgaStatus
 	 *
 	 * @param resourcename,collectiontime,propeties
 	 * @return
 	 */
	public void insertSgaStatus(String resourcename,long collectiontime,Properties p)
	{
		// All four values share one try, so the first parse failure leaves it and every later
		// value at 0. If dictionaryHitRatio is blank, the buffer ratio keeps its value while the
		// dictionary ratio, library ratio and free memory are stored as 0.
		int bufferHitRatio = 0;
		int dictionaryHitRatio = 0;
		int libraryHitRatio = 0;
		long freeMemorySize = 0;
		try{
			bufferHitRatio = Integer.parseInt(p.getProperty("bufferHitRatio"));
			dictionaryHitRatio = Integer.parseInt(p.getProperty("dictionaryHitRatio"));
			libraryHitRatio = Integer.parseInt(p.getProperty("libraryHitRatio"));
			freeMemorySize = Long.parseLong(p.getProperty("freeMemorySize"));
		}catch(Exception e){
			e.printStackTrace();
			}
		PreparedStatement insertSgaStatusQuery = null;
		try{
			AMConnectionPool.getInstance();
			// The second column is the constant ORACLE; the remaining values follow the order of
			// the question marks, and a single row is inserted immediately rather than batched.
			insertSgaStatusQuery = AMConnectionPool.getConnection().prepareStatement("insert into SgaStatus values (?,'ORACLE',?,?,?,?,?)");
			insertSgaStatusQuery.setString(1,resourcename);
			insertSgaStatusQuery.setLong(2,freeMemorySize);
			insertSgaStatusQuery.setInt(3,bufferHitRatio);
			insertSgaStatusQuery.setInt(4,dictionaryHitRatio);
			insertSgaStatusQuery.setInt(5,libraryHitRatio);
			insertSgaStatusQuery.setLong(6,collectiontime);
			insertSgaStatusQuery.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(insertSgaStatusQuery != null){
					insertSgaStatusQuery.close();
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
		
	}

	/**
 	 * Insert MO
 	 *
 	 * @param 
 	 * @return
 	 */

		public int insertMO(String name,String displayname,String type,int resourceid)
	{
		// Returns the id of the child named name with the given type, creating it when no match
		// exists. A new child is mapped under the parent resourceid and receives its attributes.
		// On failure the exception is printed and the id is returned as far as it got: -1 before
		// creation, or the new id if a later step threw.
		int id=-1;
		// insert into AM_MANAGEDOBJECT and get the id and return it.
 		id=getResourceID(name,type);
		try{
			if(id == -1){
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(name);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				dao.create(ammo);
				id=ammo.getRESOURCEID();
				// The parent-child mapping is inserted before the attributes are added, so the
				// parent-dependent attributes are attached to a child that is already mapped.
				DBUtil.insertParentChildMapper(resourceid,id);
				attributesAdder.addInterDependentAttributes(id);
				attributesAdder.addDependentAttributes(resourceid,id);
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	
	}
 /**                                                                                                                                                      
 * Gives resource id of the mapped child.                                                                                                                
                                                                                                                                                         
 * **/
	public int getResourceID(String name,String type){
		 // Searches managed objects by both name and type and returns the id of the first match,
		 // or -1 when there is none. A failed search is printed and also gives -1.
		 int resourceid =-1;
	
	
		AMManagedObject amo = new AMManagedObject();
		 amo.setRESOURCENAME(name);
		 amo.setType(type);
		 Vector movector = new Vector();
		try{
			movector = (Vector)AMManagedObjectDao.getAMManagedObjectDao().searchMatching(amo);
		}catch(Exception e)
			{
			e.printStackTrace();
		}
		if(movector.size() != 0)
		{
			amo = (AMManagedObject)movector.get(0);
			resourceid = amo.getRESOURCEID();
		}
		return resourceid;
	}
	
	/**
	 * Insert parent child mapper
	 *
	 * @param parentid and childid
 	 * @return
 	 */
	public void insertParentChild(int parent,int child)
	{
		// Inserts the parent-child mapping only when no row for this pair exists yet, so repeated
		// calls do not create duplicates.
		try{
			AMConnectionPool.getInstance();
			ResultSet rs = AMConnectionPool.executeQueryStmt("select * from AM_PARENTCHILDMAPPER where PARENTID ="+parent+" and CHILDID="+child);
			if(!rs.next()){
				DBUtil.insertParentChildMapper(parent,child);
			}
			closeResultSet(rs);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
 	 * Delete Old Data from the Static Tables
 	 *
 	 * @param resourcename
 	 * @return
 	 */
	public void deleteOldStaticData(String resourcename)
	{
		// Removes this resource's rows from the three static detail tables so the rows of the poll
		// just finished can replace them. Each delete runs in turn, and a failure stops the ones
		// after it; every statement that was created is closed.
		PreparedStatement deleteInstanceDetails = null;
		PreparedStatement deleteSgaDetails = null;
		PreparedStatement deleteTableSpaceDetails = null;
		try{
			AMConnectionPool.getInstance();
			deleteInstanceDetails = AMConnectionPool.getConnection().prepareStatement("delete from InstanceDetails where InstanceDetails.RESOURCENAME =?");
			deleteInstanceDetails.setString(1,resourcename);
			deleteInstanceDetails.executeUpdate();
			deleteSgaDetails = AMConnectionPool.getConnection().prepareStatement("delete from SgaDetails where SgaDetails.RESOURCENAME =?");
			deleteSgaDetails.setString(1,resourcename);
			deleteSgaDetails.executeUpdate();
			deleteTableSpaceDetails = AMConnectionPool.getConnection().prepareStatement("delete from TableSpaceDetails where TableSpaceDetails.RESOURCENAME =?");
			deleteTableSpaceDetails.setString(1,resourcename);
			deleteTableSpaceDetails.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(deleteInstanceDetails != null){
					deleteInstanceDetails.close();
				}
				if(deleteSgaDetails != null){
					deleteSgaDetails.close();
				}
				if(deleteTableSpaceDetails != null){
					deleteTableSpaceDetails.close();
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}
	}
	/**
 	 * Delete data when resource is deleted.
 	 *
 	 * @param resourcename
 	 * @return
 	 */
	public void deleteData(String resourcename)
	{
		// Dropping the flag means a resource added again under the same name is treated as having
		// no entry, so its static tables are collected on its first poll.
		try{
			if(resourcename != null){
				collectstaticdata.remove(resourcename);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
 	 * Collect Data while resource is added to Appmanager
 	 *
	 * @param resourcename
 	 * @return
 	 */
	public void collectData(String resourcename)
	{
		// Marks the resource so its next poll collects static tables and then refreshes the static
		// detail rows.
		collectstaticdata.put(resourcename,"true");
	}
        /**
         * Converts bytes specified in string to MB
         * @param val
         * @return long
         */

        private long changeBytesToMB(String val) {

                // Converts a byte count held in a string to whole megabytes by truncation: 1572864
                // gives 1, since 1.5 is cut down. Null gives 0, and a value that does not parse is
                // printed and also gives 0.
                long value=0;
                if(val==null)
                        return value;
                try
                {
                	value = (long)(Double.parseDouble(val)/(1024*1024));
                } catch (Exception e) {
					e.printStackTrace();
                }

                return value;

        }

		/**
		 * Hands a non-null result set to AMConnectionPool.closeStatement; any failure there is
		 * printed and not passed on.
		 */
		private void closeResultSet(ResultSet rs){

			try 
			{ 
				if( rs != null ) 
				{ 
					AMConnectionPool.closeStatement(rs);
				} 
			}
			catch( Exception ex ) 
			{ 
				ex.printStackTrace();
			}
		}

}
