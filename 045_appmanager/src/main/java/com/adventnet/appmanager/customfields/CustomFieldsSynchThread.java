/*
 * Pushes custom field and location definitions from this server to managed servers and records
 * each server's progress in AM_CUSTOMFIELDS_MASSYNCH_DETAILS. The constructor flags decide what
 * run does: for a server just added it only seeds TOSYNCH rows; otherwise it groups pending rows
 * by MASID, looks up each server, and sends either to that server or to its counterpart id. A send
 * builds a nested HashMap of Properties, serializes it to a per-host file, and posts only the file
 * name to MyFieldServlet over HTTPS. decodeResponse then reads the XML reply and deletes or
 * updates the matching rows, so rows stay TOSYNCH and are retried on a later run until the server
 * reports SUCCESS.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.comm.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.internal.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class CustomFieldsSynchThread extends Thread {

	/**
	 * newlyAdded and firstTime both true with a non-empty serverId select the seeding branch of
	 * run; the no-arg and runNow constructors leave them false, so run does a pending sync.
	 */
	boolean newlyAdded=false;
	boolean firstTime=false;
	String serverId="";
	boolean runNow=false;
	
	public CustomFieldsSynchThread(){
		
	}
	/**
	 * serverId is spliced into the seeding insert as its first column, so it becomes the MASID of
	 * the new rows.
	 */
	public CustomFieldsSynchThread(String serverId,boolean newlyAdded,boolean firstTime,boolean runNow){
		this.newlyAdded=newlyAdded;
		this.firstTime=firstTime;
		this.serverId=serverId;
		this.runNow=runNow;
	}
	
	public CustomFieldsSynchThread(boolean runNow){
		this.runNow=runNow;
	}
	
	
	public void run(){
		AMLog.debug("Custom Fields Synching Started:"+new Date(System.currentTimeMillis()));
		HashMap dataToSynch = new HashMap();
		
		HashMap dataForMASSynch = new HashMap();
		// Seeding only queues rows; nothing is sent to the new server in this run.
		if(newlyAdded && firstTime && !serverId.equals("")){
			AMLog.debug("Custom fields Synching info added for server: " + serverId);
			insertFieldSyncDetails();
		}
		else{
			// dataToSynch maps each MASID string to a Properties of key to TASKACTION, built by
			// getdataToSynch.
			getdataToSynch(dataToSynch);
			if(dataToSynch!=null && !dataToSynch.isEmpty()){
				// Joining the MASID keys, e.g. "3,7", lets one getMASInfo call return every server
				// with pending rows.
				String masids = StringUtil.join(dataToSynch.keySet().iterator(),",");
				ArrayList<Map<String,String>> masInfoList = DowntimeScheduleUtil.getMASInfo(masids);
				for(Map<String,String> masInfo : masInfoList){
					String masactive=masInfo.get("STATE");
					// Only a server whose STATE is "1000" is contacted directly; any other state
					// falls back to the counterpart id.
					if("1000".equals(masactive)){
						synchDataToMAS(masInfo,dataToSynch);
					}else{
						masInfo.put("SERVERIDINDB",masInfo.get("ID"));
						synchUsingSecondary(masInfo,dataToSynch);					
					}
				}
			}
		}
	}
	
	/**
	 * Passing null makes the counterpart receive the full snapshot from getDataForNewMAS instead
	 * of only pending changes.
	 */
	private boolean synchUsingSecondary(Map<String,String> masInfo){
		return synchUsingSecondary(masInfo,null);
	}
	
	private boolean synchUsingSecondary(Map<String,String> masInfo,HashMap dataToSynch){
		String masid=masInfo.get("ID");
		String stype=masInfo.get("SERVERTYPE");
		// Counterpart id is plus 10000, or minus 10000 for type SY: id 5 of another type gives
		// 10005, and SY id 10005 gives 5.
		int syId = Integer.parseInt(masid)+10000;
		if("SY".equals(stype)){
			syId = Integer.parseInt(masid)-10000;
		}
		List<Map<String,String>> symasInfoList = DowntimeScheduleUtil.getMASInfo(String.valueOf(syId));
		// Returns false when no counterpart row exists or its STATE is not "1000".
		if(symasInfoList!=null && !symasInfoList.isEmpty()){
			Map<String,String> symasInfo=symasInfoList.get(0);
			// Overwriting ID with the original id makes synchDataToMAS look up the original
			// server's pending properties and update its rows, while HOST and SSLPORT come from
			// the counterpart.
			symasInfo.put("ID",masid);
			String secondaryActive=symasInfo.get("STATE");
			if("1000".equals(secondaryActive)){
				if(dataToSynch!=null){
					return synchDataToMAS(symasInfo,dataToSynch);
				}else{
					return synchDataToMAS(symasInfo);
				}
			}
		}
		return false;
	}
	/**
	 * Groups every TOSYNCH row by MASID; a later row with the same MASID and key replaces the
	 * earlier action. On an exception the map keeps whatever rows were read before it, and run
	 * still proceeds with them.
	 */
	public void getdataToSynch(HashMap dataToSynch) {
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		ResultSet rs = null;
		try{
		
		String query="select MASID,FIELDID,TASKACTION from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where STATUS='TOSYNCH'";
		rs = AMConnectionPool.executeQueryStmt(query); 
		while(rs.next()){
			String fieldId = rs.getString("FIELDID");
			String tackAction=rs.getString("TASKACTION");
			// Location rows get a "_LOCATION" suffix so a location and a field with the same
			// numeric id stay separate keys: FIELDID 12 with CREATE_LOCATION becomes
			// "12_LOCATION".
			if(tackAction.indexOf("LOCATION")!=-1){
				fieldId = fieldId+"_LOCATION";
			}
			if(dataToSynch.containsKey(rs.getString("MASID"))){
				Properties prop=(Properties) dataToSynch.get(rs.getString("MASID"));
				prop.setProperty(fieldId, tackAction);
				dataToSynch.put(rs.getString("MASID"), prop);
			}
			else{
				Properties prop = new Properties();
				prop.setProperty(fieldId, tackAction);
				dataToSynch.put(rs.getString("MASID"), prop);
			}
		}
		
	}
	catch(Exception ee){
		ee.printStackTrace();
		return;
	}
	finally{
		if(rs!=null){
			ampool.closeStatement(rs);
		}
	}
		
	}
	
	/**
	 * Full snapshot under FIELD, LOCATION and ENUM plus the "Newlyadded" marker; a section whose
	 * query fails is simply absent from the map.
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
	 * Builds VALUEID to Properties(FIELDID, VALUE); Properties rejects null values, so a NULL
	 * column throws and the catch leaves ENUM out entirely.
	 */
	public void getAllEnumDetails(HashMap dataForNewMAS){
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		ResultSet rs = null;
		String qry="select VALUEID,FIELDID,VALUE from AM_MYFIELDS_TEMPLATEDATA";
		try{
			rs=AMConnectionPool.executeQueryStmt(qry);
			HashMap enumdetails=new HashMap();
			while(rs.next()){
				Properties enumData=new Properties();
				String valueId=rs.getString("VALUEID");
				enumData.setProperty("FIELDID", rs.getString("FIELDID"));
				enumData.setProperty("VALUE", rs.getString("VALUE"));
				enumdetails.put(valueId, enumData);
			}
			dataForNewMAS.put("ENUM", enumdetails);
			
		}
		catch(Exception ee){
			return;
		}
		finally{
			if(rs!=null){
				ampool.closeStatement(rs);
			}
		}
	}	
	/**
	 * Builds FIELDID to a Properties of the metadata columns under FIELD; as with ENUM, a NULL
	 * column value drops the whole section.
	 */
	public void getAllFiledDetails(HashMap dataForNewMAS){
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		ResultSet rs = null;
		String qry="select FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII from AM_MYFIELDS_METADATA";
		try{
			rs=AMConnectionPool.executeQueryStmt(qry);
			HashMap metadetails=new HashMap();
			while(rs.next()){
				Properties metaData=new Properties();
				String fieldId=rs.getString("FIELDID");
				metaData.setProperty("ALIASNAME", rs.getString("ALIASNAME"));
				metaData.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				metaData.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
				metaData.setProperty("DATATYPE", rs.getString("DATATYPE"));
				metaData.setProperty("FIELDTYPE", rs.getString("FIELDTYPE"));
				metaData.setProperty("DATATABLE", rs.getString("DATATABLE"));
				metaData.setProperty("ENABLED", rs.getString("ENABLED"));
				metaData.setProperty("ISPII", rs.getString("ISPII"));
				metadetails.put(fieldId, metaData);
			}
			dataForNewMAS.put("FIELD", metadetails);
			
		}
		catch(Exception ee){
			return;
		}
		finally{
			if(rs!=null){
				ampool.closeStatement(rs);
			}
		}
	}
	/**
	 * Each location column except the name goes through DBQueryUtil.decodeToString and is aliased
	 * back to its own name so getString can read it by that name.
	 */
	public void getAllLocationDetails(HashMap dataForNewMAS){
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		ResultSet rs = null;
		StringBuilder query = new StringBuilder("select LOCATIONID, LOCATION_NAME,");
		query.append(DBQueryUtil.decodeToString("LOCATION_FLOOR")).append(" AS LOCATION_FLOOR, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_BUILDING")).append(" AS LOCATION_BUILDING, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_CITY")).append(" AS LOCATION_CITY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_STATE")).append(" AS LOCATION_STATE, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_COUNTRY")).append(" LOCATION_COUNTRY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_POSTALCODE")).append("AS LOCATION_POSTALCODE from AM_MYFIELDS_LOCATION"); 
		try{
			rs=AMConnectionPool.executeQueryStmt(query.toString());
			HashMap locdatails=new HashMap();
			while(rs.next()){
				Properties locMetaData=new Properties();
				String locId=rs.getString("LOCATIONID");
				locMetaData.setProperty("LOCATION_NAME", rs.getString("LOCATION_NAME"));
				locMetaData.setProperty("LOCATION_FLOOR", rs.getString("LOCATION_FLOOR"));
				locMetaData.setProperty("LOCATION_BUILDING", rs.getString("LOCATION_BUILDING"));
				locMetaData.setProperty("LOCATION_CITY", rs.getString("LOCATION_CITY"));
				locMetaData.setProperty("LOCATION_STATE", rs.getString("LOCATION_STATE"));
				locMetaData.setProperty("LOCATION_COUNTRY", rs.getString("LOCATION_COUNTRY"));
				locMetaData.setProperty("LOCATION_POSTALCODE", rs.getString("LOCATION_POSTALCODE"));
				locdatails.put(locId, locMetaData);
			}
		// LOCATIONID keys the entries, matching the bare ids used in LOCATIONDATA for pending
		// syncs.
		dataForNewMAS.put("LOCATION", locdatails);
			
		}
		catch(Exception ee){
			return;
		}
		finally{
			if(rs!=null){
				ampool.closeStatement(rs);
			}
		}
	}
	
	/**
	 * Splits pending actions into FIELDDATA and LOCATIONDATA keyed by bare id; a null or empty
	 * prop still yields both keys with empty maps. Example:
	 * {"12_LOCATION":"CREATE_LOCATION","4":"EDIT"} gives LOCATIONDATA {"12": location row plus
	 * TASKACTION} and FIELDDATA {"4": METADATA, FIELDVALUE, TASKACTION}.
	 */
	public HashMap getDataForSelectedMAS(Properties prop){
		HashMap dataForSelectedMAS = new HashMap();
		HashMap fieldData=new HashMap();
		HashMap locationData = new HashMap();
		if(prop!=null && !prop.isEmpty()){
			Set fieldSet = prop.keySet();
			for(Iterator it = fieldSet.iterator();it.hasNext();){
				String fieldId = (String) it.next();
				String fieldAction = prop.getProperty(fieldId);
				// Testing the action for "LOCATION" mirrors getdataToSynch, which added the suffix
				// under the same test, so the suffix is present here.
				if(fieldAction.indexOf("LOCATION")!=-1){
					HashMap individualLocData = new HashMap();
					fieldId=getCorrectFieldId(fieldId);
					getLocationDetails(fieldId,fieldAction,individualLocData);
					individualLocData.put("TASKACTION", fieldAction);
					locationData.put(fieldId, individualLocData);
				}
				else{
					HashMap individualFieldData = new HashMap();
					getFieldDetails(fieldId,fieldAction,individualFieldData);
					individualFieldData.put("TASKACTION", fieldAction);
					fieldData.put(fieldId, individualFieldData);
				}
			
			}
	}
		dataForSelectedMAS.put("FIELDDATA", fieldData);
		dataForSelectedMAS.put("LOCATIONDATA", locationData);
	return dataForSelectedMAS;
	}
	
	/**
	 * Drops the last 9 characters ("_LOCATION" is 9 long): "12_LOCATION" becomes "12". A key
	 * shorter than 9 gives a negative end index, substring throws, and the key is returned
	 * unchanged.
	 */
	public String getCorrectFieldId(String fieldId){
		try{
		int len=(fieldId.length())-("_LOCATION".length());
		return fieldId.substring(0, len);
	}catch(Exception e){
		e.printStackTrace();
		return fieldId;
	}
	}
	
	/**
	 * For DELETE_LOCATION nothing is queried, so the entry carries only TASKACTION; when no row
	 * matches, an empty Properties is stored as LOCATIONDATA.
	 */
	public void getLocationDetails(String locId,String locAction,HashMap individualLocData){
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		ResultSet rs = null;
		if(!"DELETE_LOCATION".equals(locAction)){
		StringBuilder query = new StringBuilder("select LOCATION_NAME,");
		query.append(DBQueryUtil.decodeToString("LOCATION_FLOOR")).append(" AS LOCATION_FLOOR, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_BUILDING")).append(" AS LOCATION_BUILDING, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_CITY")).append(" AS LOCATION_CITY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_STATE")).append(" AS LOCATION_STATE, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_COUNTRY")).append(" LOCATION_COUNTRY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_POSTALCODE")).append("AS LOCATION_POSTALCODE from AM_MYFIELDS_LOCATION where LOCATIONID=").append(locId); 
		try{
			rs=AMConnectionPool.executeQueryStmt(query.toString());
			Properties locMetaData=new Properties();
			if(rs.next()){
				locMetaData.setProperty("LOCATION_NAME", rs.getString("LOCATION_NAME"));
				locMetaData.setProperty("LOCATION_FLOOR", rs.getString("LOCATION_FLOOR"));
				locMetaData.setProperty("LOCATION_BUILDING", rs.getString("LOCATION_BUILDING"));
				locMetaData.setProperty("LOCATION_CITY", rs.getString("LOCATION_CITY"));
				locMetaData.setProperty("LOCATION_STATE", rs.getString("LOCATION_STATE"));
				locMetaData.setProperty("LOCATION_COUNTRY", rs.getString("LOCATION_COUNTRY"));
				locMetaData.setProperty("LOCATION_POSTALCODE", rs.getString("LOCATION_POSTALCODE"));
			}
			individualLocData.put("LOCATIONDATA", locMetaData);
			
		}
		catch(Exception ee){
			ee.printStackTrace();
			return;
		}
		finally{
			try {
				if(rs!=null){
					ampool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
			
		}
		}
	}
	
	/**
	 * For DELETE only TASKACTION is sent; otherwise METADATA is stored first and FIELDVALUE is
	 * added by getFieldValues, which is skipped if the metadata query throws.
	 */
	public void getFieldDetails(String fieldId,String fieldAction,HashMap individualFieldData){
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		ResultSet rs = null;
		if(!"DELETE".equals(fieldAction)){
			String selectqry="select ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII from AM_MYFIELDS_METADATA where FIELDID="+fieldId;
			try{
			rs=AMConnectionPool.executeQueryStmt(selectqry);
			Properties fieldMetaData=new Properties();
			if(rs.next()){
				fieldMetaData.setProperty("ALIASNAME", rs.getString("ALIASNAME"));
				fieldMetaData.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				fieldMetaData.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
				fieldMetaData.setProperty("DATATYPE", rs.getString("DATATYPE"));
				fieldMetaData.setProperty("FIELDTYPE", rs.getString("FIELDTYPE"));
				fieldMetaData.setProperty("DATATABLE", rs.getString("DATATABLE"));
				fieldMetaData.setProperty("ENABLED", rs.getString("ENABLED"));
				fieldMetaData.setProperty("ISPII", rs.getString("ISPII"));
			}
			individualFieldData.put("METADATA", fieldMetaData);
			// getFieldValues opens its own result set, so the one here is still open until the
			// finally block runs.
			getFieldValues(fieldId,fieldAction,individualFieldData);
			}
			catch(Exception e){
				e.printStackTrace();
				return;
			}
			finally{
				try {
					if(rs!=null){
						ampool.closeStatement(rs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}
	/**
	 * Stores VALUEID to VALUE for the field's template values; a field with no values still gets
	 * an empty FIELDVALUE.
	 */
	public void getFieldValues(String fieldId,String fieldAction,HashMap individualFieldData){
		ResultSet rs = null;
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		try{
		String selectqry="select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+fieldId;
		rs=AMConnectionPool.executeQueryStmt(selectqry);
		Properties fieldvalue=new Properties();
		while(rs.next()){
			fieldvalue.setProperty(rs.getString("VALUEID"), rs.getString("VALUE"));
		}
		individualFieldData.put("FIELDVALUE", fieldvalue);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			try {
				if(rs!=null){
					ampool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}
	}
	
	
	
	
	/**
	 * Full-snapshot mode, used for counterpart sends that carry no pending map.
	 */
	private boolean synchDataToMAS(Map masInfo){
		return synchDataToMAS(masInfo,null,true,true);
	}
	
	/**
	 * Pending-only mode: sends just the actions queued for this server.
	 */
	private boolean synchDataToMAS(Map masInfo,HashMap dataToSynch){
		return synchDataToMAS(masInfo,dataToSynch,false,false);
	}
	
	/**
	 * Returns false when writing the file, sending, or a non-200 status fails; an exception
	 * outside that block, e.g. from parseInt or building the data, is only printed and the method
	 * still returns true.
	 */
	private boolean synchDataToMAS(Map masInfo,HashMap dataToSynch,boolean firsttime ,boolean newlyadded){
		
		AMConnectionPool ampool=AMConnectionPool.getInstance();
		boolean synchStatus=true;
		try{
				String host = (String) masInfo.get("HOST");
				String port= (String) masInfo.get("PORT");
				String sslport = (String) masInfo.get("SSLPORT");
				String serverId=(String)masInfo.get("ID");
				// SERVERIDINDB, when present, wins over ID both for choosing the pending
				// properties and for the MASID used in decodeResponse.
				String serverIdInDB= (String)masInfo.get("SERVERIDINDB") == null ? serverId:(String)masInfo.get("SERVERIDINDB");
				String  serverType = (String)masInfo.get("SERVERTYPE");
				Properties prop = new Properties();
				boolean toDecodeResponse=true;
				HashMap dataForMASSynch = new HashMap();
				if(firsttime && newlyadded){
					dataForMASSynch = getDataForNewMAS();
				}
				else{
					// A missing key gives a null prop, which getDataForSelectedMAS turns into
					// empty FIELDDATA and LOCATIONDATA.
					prop = (Properties) dataToSynch.get(serverIdInDB);
					dataForMASSynch = getDataForSelectedMAS(prop);
				}
				int syServerId = 0;
				if(serverType != null && serverType.equals("PY")){
					 syServerId = Integer.parseInt(serverId) + 10000;
				}
				else if(serverType != null && serverType.equals("SY")){
					syServerId = Integer.parseInt(serverId) - 10000;
				}
				
				String servletUrl = "/servlet/MyFieldServlet";
				
				String url = "https://"+host+":"+sslport+servletUrl;
				AMLog.debug("Enterprise : CustomFieldsSyncThread : ===============url = " + url);
				Properties formProps = new Properties();

				// The file name depends only on the host, so two sends to the same host reuse and
				// overwrite one file.
				File objectFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.CLASSES_FOLDER, "customFieldObject_"+host);
				ObjectOutputStream outputStream = null;
				HTTPResponse ress = null;
			try {
					try{
						// Everything in the map is HashMap, Properties or String, so the whole
						// tree can be written with ObjectOutputStream.
						outputStream = new ObjectOutputStream((new FileOutputStream(objectFile)));
						outputStream.writeObject(dataForMASSynch);
					}catch(Exception exx){
						throw exx;
					}finally{
						// Closing in finally makes sure the file is fully written before its name
						// is posted.
						if(outputStream != null){
							outputStream.flush();
							outputStream.close();
						}
					}
					// The serialized data is passed to the servlet by its file name
					formProps.setProperty("objectFileName", "customFieldObject_"+host);
				 // A status other than 200 marks the send failed and skips parsing the reply.
				 ress = EnterpriseUtil.sendAsynchRequestToProbe(url, "Post", formProps, null, 60000);
					int code=ress.getStatusCode();
					if(code!=200){
						toDecodeResponse=false;
						synchStatus=false;
					}
				
				}
	        catch(Exception ex) {
	        	try{
	        		// The file is removed only when writing or sending throws; after a completed
	        		// request it is left in place.
	        		if(objectFile != null && objectFile.exists()){
						objectFile.delete();
					}
	        	}catch(Exception exx){
	        		exx.printStackTrace();
	        	}
	        		
	        		toDecodeResponse=false;
	        		synchStatus=false;
	        	}
	        // The reply body is parsed as XML by decodeResponse, which catches its own errors, so
	        // a bad reply does not change synchStatus.
	        if(toDecodeResponse){
				@SuppressWarnings("unused")
				BufferedReader bf = new BufferedReader(new InputStreamReader(ress.getInputStream()));
				decodeResponse(ress.getInputStream(),serverIdInDB);
			}
		}catch(Exception r){
			r.printStackTrace();
		}
		return synchStatus;
			
	
	}
		  	
	/**
	 * Each SYNCHSTATUS element carries FIELDID, ACTION and STATUS. SUCCESS for DELETE or
	 * DELETE_LOCATION removes the row, any other SUCCESS sets STATUS to SYNCHED, and every other
	 * status only stamps LASTSYNCHTIME, leaving the row TOSYNCH. All statements are batched, so
	 * any exception before executeBatch leaves every row unchanged.
	 */
	public static void decodeResponse(InputStream bAIStream,String serverId) throws SAXException, ParserConfigurationException, IOException {
		Statement toinsert = null;
		String fieldId="";
		String status="";
		try {
			// serverId goes through AMSecurityUtil.parseLongtoStr before it is placed in the
			// queries.
			serverId=AMSecurityUtil.parseLongtoStr(serverId, false);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// With this feature on, a reply containing a DOCTYPE declaration makes parse throw,
			// and the catch below logs it.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(bAIStream);
			doc.getDocumentElement().normalize();
		
			//Element that contains all the elements
			Element root = doc.getDocumentElement();
			NodeList node = root.getElementsByTagName("SYNCHSTATUS");
			//Get total number of SYNCHSTATUS elements
			int totalElements = node.getLength();
			String action="";
			
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			// Only the Statement is closed in finally; the connection comes from
			// AMConnectionPool.getConnection.
			toinsert = AMConnectionPool.getConnection().createStatement();
			for(int i =0; i<totalElements; i++)
			{
				Node synchStatus =  node.item(i);

				Element commonElement = (Element)synchStatus;
				fieldId=commonElement.getAttribute("FIELDID");
				action=commonElement.getAttribute("ACTION");
				status=commonElement.getAttribute("STATUS");
				if(fieldId != null && !fieldId.isEmpty()){
					AMSecurityUtil.parseLong(fieldId);
				}
				
				AMLog.debug(serverId+"----Custom Fields Synching FieldId:"+fieldId+" action::"+action+" status:"+status);
				
				// ACTION is quoted into SQL, so it must consist only of letters, digits, hyphen,
				// underscore or space; anything else throws and drops the whole batch.
				if(!SecurityUtil.isValidPattern(action, "^[0-9a-zA-Z\\-_ ]+$") ){
					throw new Exception("The action value is not valid::"+action);
				}
				String qry="";
				// Example: FIELDID 4, ACTION EDIT, STATUS SUCCESS marks that row SYNCHED, while
				// STATUS FAILED only updates its LASTSYNCHTIME.
				if(status.equals("SUCCESS")){
					if(action.equals("DELETE")|| action.equals("DELETE_LOCATION") ){
						qry="Delete from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where FIELDID="+fieldId+" and TASKACTION='"+action+"' and MASID="+serverId;
						}
						else{
						qry="Update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set STATUS='SYNCHED',LASTSYNCHTIME="+System.currentTimeMillis()+" where FIELDID="+fieldId+" and TASKACTION='"+action+"' and MASID="+serverId;
						}
					}
				
					else{
						qry = "Update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set LASTSYNCHTIME="+System.currentTimeMillis()+" where FIELDID="+fieldId+" and TASKACTION='"+action+"' and MASID="+serverId;
					}
					toinsert.addBatch(qry);
				}
				// One batch per reply, run once after all elements have been checked.
				toinsert.executeBatch();
	
			} 
		catch (Exception exc) {
			exc.printStackTrace();
			
			AMLog.debug("Some problem in decoding response ::server "+serverId+" field:: "+fieldId+" status:: "+status);
		} finally{
			try {
				if(toinsert!=null){
					toinsert.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	
	
	/**
	 * Seeds one TOSYNCH row per field of the three data tables (EDIT for SYSTEMDATA and LABELDATA,
	 * CREATE for USERDATA) and one CREATE_LOCATION row per location, each with '-1' in the fourth
	 * column. The selects fill columns by position, so they depend on the table's column order,
	 * and if the first insert throws the location insert is skipped.
	 */
	private void insertFieldSyncDetails(){
		String insertQry = "insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS SELECT "+serverId+", FIELDID, case when  DATATABLE in ('AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_LABELDATA') then 'EDIT' else 'CREATE' end, '-1', 'TOSYNCH' from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_LABELDATA','AM_MYFIELDS_USERDATA')";
		String insertLocation = "insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS SELECT "+serverId+", LOCATIONID, 'CREATE_LOCATION', '-1', 'TOSYNCH' from AM_MYFIELDS_LOCATION";
		try{
		AMConnectionPool.executeUpdateStmt(insertQry);
		AMConnectionPool.executeUpdateStmt(insertLocation);
		}
		catch(Exception ex){
			AMLog.debug("Error Occured while inserting Custom fields 'TOSYNCH' details for New Managed Server");
			ex.printStackTrace();
		}
		
	}
}
