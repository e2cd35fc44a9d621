/*
 * Pushes custom field definitions, their enum values and locations from the local tables to remote
 * managed servers over HTTPS. In the one-off mode a newly added server receives a full snapshot of
 * all three tables. In the periodic mode, run groups the TOSYNCH rows of
 * AM_CUSTOMFIELDS_MASSYNCH_DETAILS by server, builds each server's payload from the current
 * metadata, location and value rows, and posts it to /servlet/MyFieldServlet as a serialized
 * HashMap. The XML reply goes to decodeResponse, which marks, deletes or timestamps the rows it
 * reports on. That table carries the state between passes: a row is resent on each pass until a
 * SUCCESS reply settles it, and each periodic run schedules itself again on the "main" scheduler.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Runs as a scheduler task; in periodic mode each run schedules this same instance again, so one
 * object serves all later passes.
 */
public final  class CustomFieldsSynchThread extends Thread {
	/**
	 * Together with firstTime and a non-empty serverId, this selects the one-off full-snapshot
	 * mode in run; if any of them is false or empty, run takes the periodic mode.
	 */
	boolean newlyAdded = false;
	boolean firstTime= false;
	String serverId = "";
	/**
	 * Leaves both flags false and serverId empty, so run takes the periodic path.
	 */
	public CustomFieldsSynchThread(){
		
	}
	public CustomFieldsSynchThread(String serverId,boolean newlyAdded,boolean firstTime){
		this.newlyAdded = newlyAdded;
		this.firstTime = firstTime;
		this.serverId = serverId;
	}
   /**
    * Sends the full custom field data to a newly added server once; otherwise sends
    * the pending changes to all managed servers and reschedules itself in five minutes.
    */

	public void run() {
		
		AMLog.debug("Custom Fields Synching Started:"+System.currentTimeMillis());
		HashMap dataToSynch = new HashMap();
		HashMap dataForNewMAS = new HashMap();
		// All three conditions must hold. The snapshot goes only to the server named by serverId,
		// and this branch does not reschedule, so such a thread runs once.
		if(newlyAdded && firstTime && !serverId.equals("")){
			Vector masIDs = new Vector();
			masIDs.add(serverId);
			ArrayList masInfoList = DowntimeScheduleUtil.getMASInfo(DowntimeScheduleUtil.getCommaSeperated(masIDs));
			// The lookup is for a single id, so only the first entry of the returned list is used.
			Map masInfo = (Map) masInfoList.get(0);
			synchDataToMAS(masInfo);
		} else {
			// Fills dataToSynch in place with the pending rows keyed by server id. Servers are
			// contacted only when at least one pending row exists.
			getdataToSynch(dataToSynch);
			if(dataToSynch!=null && !dataToSynch.isEmpty())
			{
				// Every known server gets a call, not only those with pending rows. For a server
				// missing from dataToSynch, the lookup in synchDataToMAS yields null,
				// getDataForSelectedMAS throws, and that method's catch drops the request before
				// any connection is made.
				Vector masIDs = DowntimeScheduleUtil.getMASIDs();
				ArrayList masInfoList = DowntimeScheduleUtil.getMASInfo(DowntimeScheduleUtil.getCommaSeperated(masIDs));
				Iterator it = masInfoList.iterator();
				while(it.hasNext())
				{
					Map masInfo = (Map) it.next();
					synchDataToMAS(masInfo,dataToSynch);
				}
			}
			long currentTime = System.currentTimeMillis();
			// 300 * 1000 ms is 300000 ms, counted from the end of the sending loop, so a slow pass
			// also delays the next one.
			Date nextScheduleTime = new Date(currentTime+(300*1000));
			Scheduler.getScheduler("main").scheduleTask(this,nextScheduleTime);
			AMLog.debug("Custom Fields Next Synching Scheduled at:"+nextScheduleTime);
		}
	}
	/**
	 * Reads every TOSYNCH row into a map from MASID to Properties, where each key is a field key
	 * and each value is its TASKACTION. An action containing LOCATION gets _LOCATION appended to
	 * its FIELDID, so a location and a field with the same id stay apart. For example, the row
	 * MASID 5, FIELDID 12, TASKACTION DELETE_LOCATION becomes the entry "5" ->
	 * {"12_LOCATION"="DELETE_LOCATION"}. If two rows share a server and a key, only the later
	 * action is kept.
	 */
	public void getdataToSynch(HashMap dataToSynch){
		AMConnectionPool acp = AMConnectionPool.getInstance();
	    ResultSet rs = null;
	    try
	    {
	    	String query = "select MASID,FIELDID,TASKACTION from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where STATUS='TOSYNCH'";
	    	rs = acp.executeQueryStmt(query);
	    	while(rs.next())
	    	{
	    		String fieldId = rs.getString("FIELDID");
	    		String tackAction = rs.getString("TASKACTION");
	    		if(tackAction.indexOf("LOCATION")!=-1){
	    			fieldId  = fieldId+"_LOCATION";
	    		}
	    		if(dataToSynch.containsKey(rs.getString("MASID"))){
	    			Properties prop = (Properties)dataToSynch.get(rs.getString("MASID"));
	    			prop.setProperty(fieldId,tackAction);
	    			dataToSynch.put(rs.getString("MASID"), prop);
	    		}
	    		else{
	    			Properties prop = new Properties();
	    			prop.setProperty(fieldId, tackAction);
	    			dataToSynch.put(rs.getString("MASID"), prop);
	    		}
	    	}
	    }
	    catch(Exception ee)
	    {
	    	// A failure partway through keeps the entries already added, so run may send a partial
	    	// set. The table is not changed here, so unsent rows stay TOSYNCH for the next pass.
	    	ee.printStackTrace();
	    }
	    finally
	    {
	    	if(rs!=null)
	    	acp.closeStatement(rs);
	    }
	}
	/**
	 * Full snapshot for a new server under the keys "Newlyadded", "FIELD", "LOCATION" and "ENUM".
	 * A lookup that fails leaves its key out and logs the error.
	 */
	public HashMap getDataForNewMAS(){
		HashMap dataForNewMAS = new HashMap();
		dataForNewMAS.put("Newlyadded", "true");
		getAllFiledDetails(dataForNewMAS);
		getAllLocationDetails(dataForNewMAS);
		getAllEnumDetails(dataForNewMAS);
		return dataForNewMAS;
	}
	/**
	 * Maps each VALUEID to Properties holding its FIELDID and VALUE, covering the values of every
	 * field. Properties cannot hold null, so a single null column throws and ENUM is left out
	 * entirely.
	 */
	public void getAllEnumDetails(HashMap dataForNewMAS){
		AMConnectionPool acp = AMConnectionPool.getInstance();
	    ResultSet rs = null;
	    String qry = "select VALUEID,FIELDID,VALUE from AM_MYFIELDS_TEMPLATEDATA";
        try
        {
        	rs = acp.executeQueryStmt(qry);
        	HashMap enumdetails = new HashMap();
        	while(rs.next()){
        		Properties enumData  = new Properties();
        		String valueId = rs.getString("VALUEID");
        		enumData.setProperty("FIELDID", rs.getString("FIELDID"));
        		enumData.setProperty("VALUE", rs.getString("VALUE"));
        		enumdetails.put(valueId, enumData);
        	}
        	dataForNewMAS.put("ENUM",enumdetails);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally
        {
        	if(rs!=null)
        	acp.closeStatement(rs);
        }
	}
	/**
	 * Maps each FIELDID to its seven metadata columns. As with ENUM, one row with a null column,
	 * such as DESCRIPTION, leaves FIELD out of the snapshot.
	 */
	public void getAllFiledDetails(HashMap dataForNewMAS){
		AMConnectionPool acp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String qry = "select FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED from AM_MYFIELDS_METADATA";
        try
        {
        	rs = acp.executeQueryStmt(qry);
        	HashMap metadetails = new HashMap();
        	while(rs.next()){
        		Properties metaData  = new Properties();
        		String fieldId = rs.getString("FIELDID");
        		metaData.setProperty("ALIASNAME", rs.getString("ALIASNAME"));
        		metaData.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
        		metaData.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
        		metaData.setProperty("DATATYPE", rs.getString("DATATYPE"));
        		metaData.setProperty("FIELDTYPE", rs.getString("FIELDTYPE"));
        		metaData.setProperty("DATATABLE", rs.getString("DATATABLE"));
        		metaData.setProperty("ENABLED", rs.getString("ENABLED"));
        	    metadetails.put(fieldId, metaData);
        	}
        	dataForNewMAS.put("FIELD", metadetails);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	if(rs!=null)
        	acp.closeStatement(rs);
        }
	}
	/**
	 * Same shape for locations: each LOCATIONID maps to its eight address columns, stored under
	 * "LOCATION".
	 */
	public void getAllLocationDetails(HashMap dataForNewMAS){
		AMConnectionPool acp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String qry = "select LOCATIONID,LOCATION_NAME,LOCATION_FLOOR,LOCATION_BUILDING,LOCATION_CITY,LOCATION_STATE,LOCATION_COUNTRY,LOCATION_POSTALCODE,LOCATION_ZIPCODE from AM_MYFIELDS_LOCATION";
        try
        {
        	rs=acp.executeQueryStmt(qry);
        	HashMap locdatails = new HashMap();
        	while(rs.next()){
        		Properties locMetaData = new Properties();
        		String locId = rs.getString("LOCATIONID");
        		locMetaData.setProperty("LOCATION_NAME", rs.getString("LOCATION_NAME"));
        		locMetaData.setProperty("LOCATION_FLOOR", rs.getString("LOCATION_FLOOR"));
        		locMetaData.setProperty("LOCATION_BUILDING", rs.getString("LOCATION_BUILDING"));
        		locMetaData.setProperty("LOCATION_CITY", rs.getString("LOCATION_CITY"));
        		locMetaData.setProperty("LOCATION_STATE", rs.getString("LOCATION_STATE"));
        		locMetaData.setProperty("LOCATION_COUNTRY", rs.getString("LOCATION_COUNTRY"));
        		locMetaData.setProperty("LOCATION_POSTALCODE", rs.getString("LOCATION_POSTALCODE"));
        		locMetaData.setProperty("LOCATION_ZIPCODE", rs.getString("LOCATION_ZIPCODE"));
        		locdatails.put(locId, locMetaData);
        	}
        	dataForNewMAS.put("LOCATION", locdatails);
        }
        catch(Exception ee){
        	ee.printStackTrace();
        }
        finally
        {
        	if(rs!=null)
        	acp.closeStatement(rs);
        }
	}
	/**
	 * Builds one server's payload from its pending entries. "FIELDDATA" maps each field id to a
	 * map holding METADATA, FIELDVALUE and TASKACTION. "LOCATIONDATA" maps each location id to a
	 * map holding LOCATIONDATA and TASKACTION. Both keys are present even when empty, and delete
	 * actions carry only TASKACTION because the detail lookups skip them. A null prop throws
	 * NullPointerException at the isEmpty check.
	 */
	public HashMap getDataForSelectedMAS(Properties prop){
		HashMap dataForSelectedMAS =new HashMap();
		HashMap fieldData = new HashMap();
		HashMap locationData = new HashMap();
		if(!prop.isEmpty()){
			Set fieldSet = prop.keySet();
			Iterator it = fieldSet.iterator();
			while(it.hasNext()){
				String fieldId = (String)it.next();
				String fieldAction = prop.getProperty(fieldId);
				// A key was suffixed exactly when its action contains LOCATION, so this test
				// matches the suffixing in getdataToSynch and the suffix can safely be stripped.
				// For example, "12_LOCATION" with action "DELETE_LOCATION" ends up in locationData
				// under "12".
				if(fieldAction.indexOf("LOCATION")!=-1){
					HashMap individualLocData = new HashMap();
					fieldId = getCorrectFieldId(fieldId);
					getLocationDetails(fieldId,fieldAction,individualLocData);
					individualLocData.put("TASKACTION",fieldAction);
					locationData.put(fieldId,individualLocData);
				}
				else{
					HashMap individualFieldData = new HashMap();
					getFieldDetails(fieldId,fieldAction,individualFieldData);
					individualFieldData.put("TASKACTION",fieldAction);
					fieldData.put(fieldId, individualFieldData);
				}
			}
		}
		dataForSelectedMAS.put("FIELDDATA", fieldData);
		dataForSelectedMAS.put("LOCATIONDATA", locationData);
		return dataForSelectedMAS;
	}
	/**
	 * Drops the last nine characters, the length of "_LOCATION", without checking what they are.
	 * "12_LOCATION" has 11 characters, so substring(0, 2) gives "12". A shorter or null input
	 * makes the call throw, and the input is returned as it came.
	 */
	public String getCorrectFieldId(String fieldId){
		String fldId = null;
		try{
			int len = fieldId.length()-"_LOCATION".length();
			fldId = fieldId.substring(0, len);
		}catch(Exception ee){
			ee.printStackTrace();
			return fieldId;
		}
		return fldId;
	} 
	/**
	 * For any action other than DELETE_LOCATION, reads the location row by id and stores its eight
	 * columns under "LOCATIONDATA". An id with no matching row still gets an empty Properties. For
	 * DELETE_LOCATION the map is left untouched.
	 */
	public void getLocationDetails(String locId,String locAction,HashMap individualLocData){
		AMConnectionPool acp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        if(!"DELETE_LOCATION".equals(locAction))
        {
        	String selectQry = "select LOCATION_NAME,LOCATION_FLOOR,LOCATION_BUILDING,LOCATION_CITY,LOCATION_STATE,LOCATION_COUNTRY,LOCATION_POSTALCODE,LOCATION_ZIPCODE from AM_MYFIELDS_LOCATION where LOCATIONID="+locId;
        	try
        	{
        		rs = acp.executeQueryStmt(selectQry);
        		Properties locMetaData = new Properties();
        		if(rs.next()){
        			locMetaData.setProperty("LOCATION_NAME", rs.getString("LOCATION_NAME"));
        			locMetaData.setProperty("LOCATION_FLOOR", rs.getString("LOCATION_FLOOR"));
        			locMetaData.setProperty("LOCATION_BUILDING", rs.getString("LOCATION_BUILDING"));
        			locMetaData.setProperty("LOCATION_CITY", rs.getString("LOCATION_CITY"));
        			locMetaData.setProperty("LOCATION_STATE", rs.getString("LOCATION_STATE"));
        			locMetaData.setProperty("LOCATION_COUNTRY", rs.getString("LOCATION_COUNTRY"));
        			locMetaData.setProperty("LOCATION_POSTALCODE", rs.getString("LOCATION_POSTALCODE"));
        			locMetaData.setProperty("LOCATION_ZIPCODE", rs.getString("LOCATION_ZIPCODE"));
        		}
        		individualLocData.put("LOCATIONDATA", locMetaData);
        	}
        	catch(Exception ee){
        		ee.printStackTrace();
        	}
        	finally
        	{
        		try
        		{
        			if(rs!=null)
        			acp.closeStatement(rs);
        		}
        		catch(Exception e){
                    e.printStackTrace();                    
        		}
        	}
        }
	}
	/**
	 * For any action other than DELETE, stores the field's metadata under "METADATA" and then its
	 * values through getFieldValues. If reading the metadata throws, for example on a null column,
	 * neither METADATA nor FIELDVALUE is added.
	 */
	public void getFieldDetails(String fieldId,String fieldAction,HashMap individualFieldData){
		AMConnectionPool acp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        if(!"DELETE".equals(fieldAction))
        {
        	try
        	{
        		String selectqry = "select ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED from AM_MYFIELDS_METADATA where FIELDID="+fieldId;
        		rs = acp.executeQueryStmt(selectqry);
        		Properties fieldMetaData = new Properties();
        		if(rs.next()){
        			fieldMetaData.setProperty("ALIASNAME", rs.getString("ALIASNAME"));
        			fieldMetaData.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
        			fieldMetaData.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
        			fieldMetaData.setProperty("DATATYPE", rs.getString("DATATYPE"));
        			fieldMetaData.setProperty("FIELDTYPE", rs.getString("FIELDTYPE"));
        			fieldMetaData.setProperty("DATATABLE", rs.getString("DATATABLE"));
        			fieldMetaData.setProperty("ENABLED", rs.getString("ENABLED"));
        		}
        		individualFieldData.put("METADATA", fieldMetaData);
        		// getFieldValues opens its own result set while this one is still open; this one
        		// is closed only in the finally below.
        		getFieldValues(fieldId,fieldAction,individualFieldData);
        	}
        	catch(Exception ee){
        		ee.printStackTrace();
        	}
        	finally
        	{
        		try
        		{
        			if(rs!=null)
        			acp.closeStatement(rs);
        		}
        		catch(Exception e){
                    e.printStackTrace();
        		}
        	}
        }
	}
	/**
	 * Collects VALUEID to VALUE for one field under "FIELDVALUE". A field with no values still
	 * gets an empty Properties.
	 */
	public void getFieldValues(String fieldId,String fieldAction,HashMap individualFieldData){
		ResultSet rs = null;
		AMConnectionPool acp = AMConnectionPool.getInstance();
        try
        {
        	String selectqry = "select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+fieldId;
        	rs = acp.executeQueryStmt(selectqry);
        	Properties fieldvalue = new Properties();
        	while(rs.next()){
        		fieldvalue.setProperty(rs.getString("VALUEID"), rs.getString("VALUE"));
        	}
        	individualFieldData.put("FIELDVALUE",fieldvalue);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	try
        	{
        		if(rs!=null)
        		acp.closeStatement(rs);
        	}
        	catch(Exception e){
                e.printStackTrace();
        	}
        }
	}
	/**
	 * Full-snapshot form, used by run for a newly added server.
	 */
	private void synchDataToMAS(Map masInfo){
		synchDataToMAS(masInfo, null, true,true);
	}
	/**
	 * Pending-changes form; dataToSynch must hold the per-server Properties built by
	 * getdataToSynch.
	 */
	private void synchDataToMAS(Map masInfo,HashMap dataToSynch){
		synchDataToMAS(masInfo, dataToSynch, false,false);
	}
	/**
	 * Sends one request per call. It picks the payload from the two flags, posts it to the host's
	 * SSL port, and hands the reply to decodeResponse, which updates the rows for this server. Any
	 * exception is printed and ends the call, so in periodic mode the affected rows remain TOSYNCH
	 * and are picked up on the next pass.
	 */
	private void synchDataToMAS(Map masInfo,HashMap dataToSynch,boolean firsttime,boolean newlyadded) {
		AMConnectionPool acp = AMConnectionPool.getInstance();
		try
		{
			String host = (String)masInfo.get("HOST");
		    String port = (String)masInfo.get("PORT");
		    String sslport = (String)masInfo.get("SSLPORT");
		    final String serverId = (String)masInfo.get("ID");
		    String serverType = ((String)masInfo.get("SERVERTYPE"));
		    Properties prop = new Properties();
		    HashMap dataForMASSynch = new HashMap();
		    //if newly added
		    if(firsttime && newlyadded){
		    	dataForMASSynch = getDataForNewMAS();
		    }else{
				// The server's ID string must match the MASID strings that getdataToSynch used as
				// keys, or this lookup finds nothing.
				prop  = (Properties)dataToSynch.get(serverId);
				dataForMASSynch = getDataForSelectedMAS(prop);
		    }
		   
			int syServerId = 0;
			if (serverType != null && serverType.equals("PY")) {
				syServerId = Integer.parseInt(serverId) + 10000;
			} else if (serverType != null && serverType.equals("SY")) {
				syServerId = Integer.parseInt(serverId) - 10000;
			}
			
			String servletUrl = "/servlet/MyFieldServlet";
			String url = "https://" + host+":"+sslport +servletUrl;
			AMLog.debug("Enterprise : CustomFieldsSyncThread : ===============url = " + url);
	        URL server = new URL(url);
	        HttpURLConnection con=null;
	        con = new HttpURLConnection(server);
	        con.setRequestProperty("Content-Type", "text/xml");
	        con.setDoOutput(true);
	        con.setRequestMethod("POST");
	        con.setUseCaches(false);
	        // 120000 ms is a two-minute connect timeout.
	        con.setConnectTimeout(120000);
	       
	        ObjectOutputStream out =null;
	        // A write failure is printed but does not stop the method; it still goes on to read
	        // the response below.
	        try {
				out = new ObjectOutputStream(con.getOutputStream());
				out.writeObject(dataForMASSynch);
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				 try {
			            if (out != null) {
			            	out.flush();
			                out.close();
			            }
			        } catch (IOException ex) {
			            ex.printStackTrace();
			        }
			}
        	// Reading starts only after the output stream is flushed and closed, so the whole
        	// serialized map has been written first.
        	InputStream respStream = null;
        	try {
        		respStream = con.getInputStream();
        		decodeResponse(respStream,serverId);
        	} finally {
        		try {
        			if (respStream != null) {
        				respStream.close();
        			}
        		} finally {
        			con.disconnect();
        		}
        	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Applies the server's XML reply to the sync table for serverId; each SYNCHSTATUS element
	 * gives a FIELDID, ACTION and STATUS. A SUCCESS marks the matching row SYNCHED, or deletes it
	 * for DELETE and DELETE_LOCATION. Any other status only stamps LASTSYNCHTIME, leaving the row
	 * TOSYNCH so getdataToSynch returns it on the next pass. Failures inside, parse errors
	 * included, are printed rather than thrown.
	 */
	public static void decodeResponse(InputStream responseStream,String serverId) throws SAXException, ParserConfigurationException, IOException {
		Statement toInsert = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// the response comes from a remote server, so external entities are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(responseStream);
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement();
			NodeList node = root
					.getElementsByTagName("SYNCHSTATUS");
			int totalElements = node.getLength();
			AMConnectionPool acp = AMConnectionPool.getInstance();
			toInsert = acp.getConnection().createStatement();
			for (int i=0;i<totalElements;i++) {
				Node synchStatus = node.item(i);
				Element commonElement = (Element) synchStatus;
				// getAttribute returns an empty string for a missing attribute. An element without
				// FIELDID therefore fails the numeric check below and is skipped, and a missing
				// STATUS counts as not SUCCESS.
				String fieldId = commonElement.getAttribute("FIELDID");
				String action = commonElement.getAttribute("ACTION");
				String status =  commonElement.getAttribute("STATUS");
				AMLog.debug(serverId+"----Custom Fields Synching FieldId:"+fieldId+" action::"+action+" status:" +status);
				// values from the response go into SQL, so only numeric field ids are accepted and quotes are escaped
				if (!fieldId.matches("-?\\d+")) {
					continue;
				}
				String safeAction = action.replace("'", "''");
				String qry = "";
				if(status.equals("SUCCESS"))
				{
					if(!action.equals("DELETE")&&!action.equals("DELETE_LOCATION")){
						// Each query matches field id, action and server, so only the row for this
						// exact action changes; other pending actions for the same field stay as
						// they are.
						qry = "Update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set STATUS='SYNCHED',LASTSYNCHTIME="+System.currentTimeMillis()+" where FIELDID="+fieldId+" and TASKACTION='"+safeAction+"' and MASID="+serverId;
					}else{
						qry = "Delete from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where FIELDID="+fieldId+" and TASKACTION='"+safeAction+"' and MASID="+serverId;
					}
				} else {
					qry = "Update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set LASTSYNCHTIME="+System.currentTimeMillis()+" where FIELDID="+fieldId+" and TASKACTION='"+safeAction+"' and MASID="+serverId;
				}
				toInsert.addBatch(qry);
			}
			// All statements run together after the loop; a reply with no SYNCHSTATUS elements
			// runs an empty batch.
			toInsert.executeBatch();
	    } catch (Exception exc) {
	    	exc.printStackTrace();
	    } finally {
	    	try{
	    		if (toInsert != null){
	    			toInsert.close();
	    		}
	    	}
	    	catch(Exception e){
                e.printStackTrace();
	    	}
	    }
	}
}
