/*
 * Polls an external monitoring product over HTTP and mirrors the devices and interfaces it reports
 * into the local database, then applies threshold and root-cause analysis to the monitors already
 * created from them. run posts encrypted credentials and a look-back window to the product's URL
 * and parses the XML reply. It then either rebuilds the product's ExternalDeviceDetails rows from
 * the whole reply (full update) or refreshes the status of devices already associated with
 * monitors (updateAlerts). Every path shares the same status normalization and message rewriting,
 * and queues status rows on a caller-supplied Statement batch through applyRCAForExtDevices. On a
 * managed server, the static update helpers also record literal SQL copies through
 * EnterpriseUtil.addUpdateQueryToFile, and each run ends by storing its outcome in
 * AM_INTEGRATEDPRODUCTS.ERRORMESSAGE.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Runnable job for one integrated product; each instance carries that product's settings, and
 * after run returns, errorMessage holds the user-facing error text or null.
 */
public final class ProdIntegThread implements Runnable{

	String prodName = null;
	/**
	 * Product settings keyed by ID (Integer, -1 for a product with no row yet), HOST, PORT,
	 * PROTOCOL, URLTOCONTACT, USERNAME, PASSWORD, STATUS, BYPASSAUTH and POLLINTERVAL (minutes as
	 * a string); run casts each entry directly, so a missing ID, STATUS or BYPASSAUTH throws
	 * before any request is made.
	 */
	Map jobInfo = null;
	/**
	 * Set by run from the caught exception, then mapped to localized text; it is the value
	 * persisted to ERRORMESSAGE, with null written as NONE.
	 */
	public String errorMessage = null;
	/**
	 * When true, run sends a test=test pair instead of modTime and rebuilds the product's device
	 * tables from the whole reply rather than updating alerts.
	 */
	boolean fullUpdate = false;  //This implies it will be forced fully updated
	/**
	 * Consulted only on a full update: it skips loading the existing associations, so no RCA,
	 * display-name sync or device deletion happens, and insertIntoExtDevicesTables leaves
	 * deviceMap unfilled.
	 */
	boolean onlyInsertIntoTable = false; // This implies that it will only delete and perform full ExtProdDeviceDetails table updation
	/**
	 * Incremental poll; the look-back window comes from the stored LASTDC value.
	 */
	public ProdIntegThread(String prodName,Map jobInfo)
	{
		this.prodName = prodName;
		this.jobInfo = jobInfo;
	}

	/**
	 * Lets callers force a full rebuild; onlyInsertIntoTable stays false, so existing associations
	 * are reconciled.
	 */
	public ProdIntegThread(String prodName,Map jobInfo,boolean fullUpdate)
	{
		this.prodName = prodName;
		this.jobInfo = jobInfo;
		this.fullUpdate = fullUpdate;
	}

	public ProdIntegThread(String prodName,Map jobInfo,boolean fullUpdate,boolean onlyInsertIntoTable)
	{
		this.prodName = prodName;
		this.jobInfo = jobInfo;
		this.fullUpdate = fullUpdate;
		this.onlyInsertIntoTable = onlyInsertIntoTable;
	}

	/**
	 * Runs one poll cycle end to end. Network and parse failures are caught and turned into
	 * errorMessage, and the final block rewrites the product's ERRORMESSAGE row; the one exit that
	 * skips that write is a blank reply body, where run returns early.
	 */
	public void run()			
	{
		long runTime = System.currentTimeMillis();

		String nmsHome = System.getProperty("webnms.rootdir");
		URI uri = null;
		HTTPConnection con = null;
		int prodId = (Integer)jobInfo.get("ID");

		// ID -1 marks a product that has no row yet; it is given the id one above the current
		// MAX(ID), so an empty table or a failed query yields 1.
		if(prodId == -1)
		{
			prodId = getProdId();
			prodId = prodId + 1;
		}
		else
		{
			prodId   = (Integer)jobInfo.get("ID");
		}

		String host = (String)jobInfo.get("HOST");
		String port = (String)jobInfo.get("PORT");
		String protocol = (String)jobInfo.get("PROTOCOL");
		String urlToContact = (String)jobInfo.get("URLTOCONTACT");
		String userName = (String)jobInfo.get("USERNAME");
		String password = (String)jobInfo.get("PASSWORD");
		String status = (String)jobInfo.get("STATUS");
		boolean encryptStatus = status.equals("true");
		String byPassStr = (String)jobInfo.get("BYPASSAUTH");
		boolean byPass = false;
		if(byPassStr.equals("true"))
			byPass = true;
		String pollInt = (String)jobInfo.get("POLLINTERVAL");
		String encryptedUserName = "";
		String encryptedPassword = "";

		// The ciphertext is URL-encoded because it travels as a form value; if encryption fails,
		// the empty defaults are posted, so the remote side receives blank credentials.
		try //Encrypt username/passwd before posting them
		{
			AMEncryption enc = new AMEncryption("DES", "<EXTPROD_ENCRYPTION_KEY>");
			encryptedUserName = enc.encrypt0(userName);
			encryptedUserName = URLEncoder.encode(encryptedUserName);
			encryptedPassword = enc.encrypt0(password);
			encryptedPassword = URLEncoder.encode(encryptedPassword);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// modTime is the look-back window sent to the product, in whole minutes. Example: LASTDC
		// 150000 ms ago gives ceil(2.5) = 3. A stored LASTDC of -1 comes back unchanged from
		// getEventModTime, and ceil(-1/60000.0) casts to 0.
		long modTime = -1;
		if(fullUpdate)
		{
			modTime = -1;
		}
		else
		{
			modTime = getEventModTime(prodId,pollInt);
			modTime = (long)Math.ceil(modTime / (60 * 1000.0));
		}
		
		String prodUrl = null;
		File xmlEventFile = null;
		int responseCode = -1;
		boolean xmlcheck = false;
		prodUrl = protocol+"://"+host+":"+port;

		try
		{
			uri = new URI(getHostPort(urlToContact));
			con= new HTTPConnection(uri);
			NVPair pragmaPair = new NVPair("Pragma","no-cache");
			NVPair headers[] = new NVPair[]{pragmaPair};
			NVPair modTimePair = null;
			NVPair userNamePair = null;
			NVPair passwordPair = null;
			// A full update asks for everything, so the time filter is replaced by a test=test
			// pair that keeps the first form slot non-null.
			if(!fullUpdate)
			{
				modTimePair = new NVPair("modTime",modTime+"");
			}
			else
			{
				modTimePair = new NVPair("test","test");
			}

			// Credentials are added only when OEMUtil.isRemove returns false for this key;
			// otherwise slots 1 and 2 of the form array stay null and only the first pair carries
			// data.
			if(!OEMUtil.isRemove("disable.byPass.authentication")){
				userNamePair = new NVPair("userName",encryptedUserName);				
				passwordPair = new NVPair("password",encryptedPassword);	
			}
			
			NVPair formelements[] = new NVPair[3];
			formelements[0] = modTimePair;
			
			if(!OEMUtil.isRemove("disable.byPass.authentication")){
				formelements[1] = userNamePair;
				formelements[2] = passwordPair;
			}
			        
			HTTPResponse rsp = con.Post(getURI(urlToContact), formelements, headers);
			responseCode = rsp.getStatusCode();

			// A 404 becomes an exception carrying the localized not-found text, so the generic
			// catch below stores it as errorMessage; the raw body is printed to stdout first.
			if(responseCode == 404)
			{
				System.out.println("The requested URL is not found on the remote server. The URL is "+urlToContact);
				String tempStr = new String(rsp.getData());

				System.out.println("The response from the Remote product is ===>>> "+tempStr);
				throw new NullPointerException(FormatUtil.getString("am.webclient.addon.servernotfound.message",new String[]{urlToContact,prodName}));
			}

			byte[] rawdata = rsp.getData();
		
			// A null body is reported as a user-name or password problem through the same
			// exception-to-message route.
			if(rawdata == null)
			{
				throw new NullPointerException(FormatUtil.getString("am.webclient.addon.userpwd.message",new String[]{prodName}));
			}
			
			String resp = new String(rsp.getData());
			// xmlcheck records whether the body at least carries an XML declaration; the error
			// mapping after the catches uses it to tell an empty successful reply from malformed
			// XML.
			if(resp.indexOf("<?xml version=")!=-1){
				xmlcheck = true;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(rawdata); 
			// External general entities, external parameter entities and external DTD loading are
			// switched off before the remote reply is parsed.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Element root = null;
			try
			{
				root = docBuilder.parse(bis).getDocumentElement();
			}
			catch(SAXParseException spe)
			{
				// With rawdata already checked for null above, the decision rests on the body
				// text. A whitespace-only body means nothing is reported since modTime, and run
				// returns without touching ERRORMESSAGE; anything else is logged and rethrown.
				if(rawdata == null)
				{
					
				throw (SAXParseException)spe;
				}
				else
				{
				String response = new String(rawdata);
			
				if(response.trim().equals(""))
				{
					AMLog.debug("Inside ProdIntegThread======>UpdateAlerts======>No Alerts to Update");
					return;
				}
				else
				{
					AMLog.warning("Inside ProdIntegThread======>UpdateAlerts======>Response from Servlet=====\n"+response);
					throw (SAXParseException)spe;
				}

				}
			}
			bis.close();
			Element interfaceRoot  = null;
			
			// When this flag is on, a second request asks the same connection for routers with
			// their interfaces (fetchType=deep&category=Router), using the same form and headers.
			// Any failure is only logged and leaves interfaceRoot null, so interface handling is
			// skipped but the device update still runs.
			if(OEMUtil.isRemove("fetch.extprod.interfaces")){
				try{
			
			String InterfaceURL = urlToContact+"?fetchType=deep&category=Router";
			uri = new URI(getHostPort(InterfaceURL));
			
			HTTPResponse rspInterface = con.Post(getURI(InterfaceURL), formelements, headers);
				
			if(rspInterface!=null)
			{
				// Only a non-empty body is parsed, with the same entity restrictions as the main
				// reply.
				if(rspInterface.getData().length>0){	
					byte[] rawInterfacedata = rspInterface.getData();
					bis = new ByteArrayInputStream(rawInterfacedata);
					docBuilderFactory = DocumentBuilderFactory.newInstance();
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					docBuilder = docBuilderFactory.newDocumentBuilder();	 
					interfaceRoot = docBuilder.parse(bis).getDocumentElement(); 
				bis.close();
				}
				
			}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Full update: rebuild this product's ExternalDeviceDetails and interface rows from
			// the reply, then reconcile the monitors already created from it.
			if(fullUpdate)
			{
				//Below lines will do fullupdate
				HashMap addedMap = new HashMap(); //contains ResourceName - (ResId,DisplayName,AttributeId,IpAddress)
				// addedMap is loaded before the tables are rewritten, because insertion uses it to
				// apply RCA to monitored devices and the loop below uses it to find devices that
				// disappeared. Each entry is [RESOURCEID, DISPLAYNAME, ATTRIBUTEID, IPADDRESS]
				// from attributes of TYPE 2; if several such rows share a resource name, the last
				// one read wins.
				try
				{
					if(!onlyInsertIntoTable)
					{
						String selectQuery = "select RESOURCENAME,RESOURCEID,AM_ManagedObject.DISPLAYNAME,ATTRIBUTEID,IPADDRESS from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID="+prodId;
						AMConnectionPool cp = AMConnectionPool.getInstance();
						ResultSet set =null; ArrayList tempList = null;
						set=AMConnectionPool.executeQueryStmt(selectQuery);
						while(set.next())
						{
							tempList= new ArrayList();
							tempList.add(set.getString("RESOURCEID"));
							tempList.add(set.getString("DISPLAYNAME"));
							tempList.add(set.getString("ATTRIBUTEID"));
							tempList.add(set.getString("IPADDRESS"));
							addedMap.put(set.getString("RESOURCENAME"),tempList);
						}
						AMConnectionPool.closeStatement(set);
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
			
				try
				{
					AMConnectionPool cp = AMConnectionPool.getInstance();
					HashMap deviceMap = new HashMap();      //stores name vs displayname
					// The product's device rows are deleted first, so the inserts that follow
					// never meet stale rows; interface rows are cleared inside getInterfaceDetails
					// for FULLUPDATE.
					String deleteQuery = "delete from ExternalDeviceDetails where PRODUCTID="+prodId;
					AMConnectionPool.executeUpdateStmt(deleteQuery);
					// Interfaces are processed before devices, so deviceMap already holds
					// interface names mapped to interface(router) text; insertIntoExtDevicesTables
					// then adds the devices into the same map.
					if(interfaceRoot!=null && OEMUtil.isRemove("fetch.extprod.interfaces")){
					
						try{
							deviceMap = getInterfaceDetails(interfaceRoot,deviceMap,addedMap,prodId,"FULLUPDATE",prodName);
						}catch( Exception e){
							e.printStackTrace();
						}
					}
					// ipAddressMap is filled only when enable.push.integ is on, which is also the
					// only case in which the loop below reads it.
					HashMap ipAddressMap = insertIntoExtDevicesTables(root,prodId,addedMap,deviceMap,prodName,onlyInsertIntoTable);
					
					if(!onlyInsertIntoTable)
					{
						// Each previously associated resource is checked against what the product
						// just reported. Names absent from deviceMap are queued for deletion by
						// resource id; present ones get their display name, and under push
						// integration their IP address, synced when it differs.
						Iterator iterator = addedMap.keySet().iterator();
						ArrayList toDeleteList = new ArrayList();
						String key, resId; ArrayList tempList = null;
						String dispNameInDB; String currentDispName; String updateQuery;String ipAddressInDB; String currentIpAddress; String ipUpdateQuery;
						// Monitor groups are read before deleteExtDevice runs, so the list
						// reflects parent mappings as they stood before any device is removed. The
						// query covers associated devices of every product, and a null result from
						// a failed query skips the group RCA.
						ArrayList<Integer> MGResIdList = getMgReIsList();
						while(iterator.hasNext())
						{
							key = (String)iterator.next();
							if(deviceMap.get(key)==null)
							{
								tempList = (ArrayList)addedMap.get(key);
								toDeleteList.add((String)tempList.get(0));
							}
							else if(deviceMap.get(key)!=null)
							{
								tempList = (ArrayList)addedMap.get(key);
								resId = (String)tempList.get(0);
								dispNameInDB = (String)tempList.get(1);
								currentDispName = (String)deviceMap.get(key);
								if(!dispNameInDB.equals(currentDispName))
								{
									// The literal form, with quotes doubled, is written only to
									// the enterprise update file; the local change goes through
									// the prepared statement, which binds the raw name. Both run
									// in one try, so a failed update also skips recording the
									// query.
									updateQuery = "update AM_ManagedObject set DISPLAYNAME='"+escapeSqlLiteral(currentDispName)+"' where RESOURCEID="+resId;
									try
									{
										executePrepared("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID="+resId, currentDispName);
										EnterpriseUtil.addUpdateQueryToFile(updateQuery);
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

								}
								if(OEMUtil.isRemove("enable.push.integ"))
								{
									ipAddressInDB = (String)tempList.get(3);
									currentIpAddress = (String)ipAddressMap.get(key);
									// Compared against the IP stored on the association row, which
									// is slot 3 of the addedMap entry.
									if(!ipAddressInDB.equals(currentIpAddress))
									{
										ipUpdateQuery = "update AM_AssociatedExtDevices set IPADDRESS=? where RESID="+resId;
										try
										{
											PreparedStatement ipUpdateStmt = AMConnectionPool.getConnection().prepareStatement(ipUpdateQuery);
											try
											{
												ipUpdateStmt.setString(1, currentIpAddress);
												ipUpdateStmt.executeUpdate();
											}
											finally
											{
												ipUpdateStmt.close();
											}
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}	
									}
								}
							}
							
						}
						
						// The collected resource ids are copied into the String[] that
						// IntegProdDBUtil.deleteExtDevice takes; the call is made even when the
						// array is empty.
						String delete[] = new String[toDeleteList.size()];
						for(int i=0;i< toDeleteList.size();i++)
						{
							delete[i]= (String)toDeleteList.get(i);
						}
						IntegProdDBUtil.deleteExtDevice(delete);	
						if(MGResIdList != null && MGResIdList.size() > 0)
						{
							FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups(MGResIdList);
						}
					}
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Incremental poll; this happens only when OEMUtil.isRemove returns false for
				// enable.push.integ, otherwise the parsed reply is not applied.
				if(!OEMUtil.isRemove("enable.push.integ"))
				{
					try
					{
						AMLog.debug("current systemtime : "+System.currentTimeMillis());
						// LASTDC is stamped before updateAlerts runs, so the next getEventModTime
						// measures from the start of this processing, and the stamp stays even if
						// the update that follows fails.
						String LASTDCUPDATE = "update AM_INTEGRATEDPRODUCTS set LASTDC="+System.currentTimeMillis()+" where ID="+prodId;
						AMConnectionPool cp = AMConnectionPool.getInstance();
						AMConnectionPool.executeUpdateStmt(LASTDCUPDATE);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// map holds resource name to [RESOURCEID, ATTRIBUTEID] for the devices already
					// associated with this product.
					HashMap map = updateAlerts(root,prodId);
					
					if(interfaceRoot!=null && OEMUtil.isRemove("fetch.extprod.interfaces")){
					
						HashMap deviceMap = new HashMap();      //stores name vs displayname
						try{
						// The alert map is passed as deviceMap, so getInterfaceDetails adds
						// interface-name entries to it. With an empty addedMap no interface RCA is
						// applied, and ALERT_UPDATED makes it refresh ALARMLINK instead of
						// inserting rows.
						deviceMap = getInterfaceDetails(interfaceRoot,map,new HashMap(),prodId,"ALERT_UPDATED",prodName);
					}catch (Exception e){e.printStackTrace();
					}
					}
				}
			}
		}
		catch(ConnectException ce)
		{		
			AMLog.debug("INTEGRATION : Connection refused as Server is Not Running");
			errorMessage = FormatUtil.getString("am.webclient.addon.serverhostport.message",new String[]{host,port});
			ce.printStackTrace();
		}
		catch(NoRouteToHostException ne)
		{
			errorMessage=FormatUtil.getString("am.webclient.addon.noroutetohost.message",new String[]{host,port});
			ne.printStackTrace();
			AMLog.debug("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.");
		}
		catch(UnknownHostException ue)
		{

			errorMessage=FormatUtil.getString("am.webclient.addon.unknownhost.message",new String[]{host});
			ue.printStackTrace();
			AMLog.debug("ENTERPRISE : Invalid Host Name.");
		}
		catch(Exception ee)
		{
			// Any other failure lands here, including the NullPointerExceptions raised above for
			// 404 and null bodies, whose localized text becomes the message; an exception without
			// a message falls back to the generic text.
			errorMessage = ee.getMessage();
			if(errorMessage == null){ errorMessage = FormatUtil.getString("am.webclient.addon.someproblem.message");}
			ee.printStackTrace();
		}
		// Raw exception texts are mapped to friendlier ones before persisting. For the parser's
		// missing-root message, a non-200 code means no XML was sent, a 200 without an XML
		// declaration is treated as no error (null), and a 200 with one means the XML could not be
		// parsed.
		try
		{
			String tempMessage = null;
			tempMessage = errorMessage;
       		if(("Connection reset").equals(errorMessage)){
               		    errorMessage = FormatUtil.getString("am.webclient.opmanager.connection.reset");
            	}
      		if(("Document root element is missing.").equals(errorMessage)){
             		   if(responseCode != 200){
                		errorMessage = FormatUtil.getString("am.webclient.opmanager.noxml");
            		 	}
            		   else if(responseCode == 200 && !xmlcheck){
                		errorMessage = null;
            		   	} 
            		   else {
                		errorMessage = FormatUtil.getString("am.webclient.opmanager.xmlparseerror");
            		   }
       		}		

			tempMessage = errorMessage;
			// null is stored as the literal NONE, so a clean poll overwrites the previous error
			// text.
			if(errorMessage==null)
			{
				tempMessage = "NONE";
			}
			AMConnectionPool cp = AMConnectionPool.getInstance();
			// The row is matched by PRODUCT_NAME rather than ID, so every row with that name
			// receives the message.
			PreparedStatement errorUpdateStmt = AMConnectionPool.getConnection().prepareStatement("update AM_INTEGRATEDPRODUCTS set ERRORMESSAGE=? where PRODUCT_NAME=?");
			try
			{
				errorUpdateStmt.setString(1, tempMessage);
				errorUpdateStmt.setString(2, prodName);
				errorUpdateStmt.executeUpdate();
			}
			finally
			{
				errorUpdateStmt.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the distinct parent ids of type HAI that contain any associated external device,
	 * across all products; returns null if the query fails.
	 */
	public ArrayList<Integer> getMgReIsList()
	{
		try
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			AMConnectionPool cp = new AMConnectionPool();
			String selectMGQuery = "select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, AM_ManagedObject where AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectMGQuery);
			while(rs.next())
			{
				list.add(rs.getInt("HAID"));
			}
			AMConnectionPool.closeStatement(rs);
			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Walks every Interface under every Device of the interface reply and normalizes its status.
	 * It applies RCA for interfaces already monitored (addedMap), records name to
	 * interface(device) text in deviceMap, and returns that map. FULLUPDATE first deletes the
	 * product's interface rows; FULLUPDATE and DEVICE_ADDED insert one row per interface into both
	 * tables, and any other type only refreshes ALARMLINK.
	 */
	public static HashMap getInterfaceDetails(Element root ,HashMap deviceMap ,HashMap addedMap , int prodID , String updateType,String prodName)
	{
			AMConnectionPool pool = null;
		Statement stmt = null;
		PreparedStatement ps1 = null,ps2 = null;
		String idToAppend="";
		// On a managed server the interface TYPE value ends with that server's index; on the admin
		// server the suffix is empty and the value ends with a hyphen.
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId = EnterpriseUtil.getManagedServerIndex();
			idToAppend=String.valueOf(masId);
		}
		try
		{
			pool = AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
			if(updateType != null && updateType.equalsIgnoreCase("FULLUPDATE"))              //delete if its FULLUPDATE
			{
				String deleteQuery = "delete from ExternalDeviceInterfaceDetails where PRODUCTID="+prodID;
				AMConnectionPool.executeUpdateStmt(deleteQuery);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			NodeList listOfDevices = root.getElementsByTagName("Device");
			Element el = null, interfaces = null;
			String routerName = null, deviceName = null;
			int totalDevices = listOfDevices.getLength();
			NodeList listOfInterfaces = null;
			int totalInterfaceofDevice = 0;
			int healthStatus ,availabilityStatus;
			String displayName ,deviceHealthStatus,deviceAvailabilityStatus, deviceEventMessage;
			String intfAlarmLink = "";
			try
			{
				ps1 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
				ps2 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceInterfaceDetails (PRODUCTID, NAME, ROUTERNAME, IFINDEX, INSPEED, OUTSPEED, LINK,ROUTERIPADDRESS) values(?,?,?,?,?,?,?,?)");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				for(int i=0;i<totalDevices;i++)
				{
					el = (Element) listOfDevices.item(i);
					routerName = el.getAttribute("name");
					String ipAddress = el.getAttribute("ipAddress");
					displayName =  el.getAttribute("displayName");
					listOfInterfaces = el.getElementsByTagName("Interface");
					totalInterfaceofDevice = listOfInterfaces.getLength();
					for(int j=0;j<totalInterfaceofDevice;j++)
					{
						interfaces = (Element) listOfInterfaces.item(j);
						deviceName = interfaces.getAttribute("name");
						intfAlarmLink = "";
						if(interfaces.getAttribute("IntfAlarmLink") != null)
							intfAlarmLink = interfaces.getAttribute("IntfAlarmLink");
						deviceHealthStatus = interfaces.getAttribute("healthStatus");
						deviceAvailabilityStatus = interfaces.getAttribute("availabilityStatus");
						healthStatus = Integer.parseInt(deviceHealthStatus);
						availabilityStatus = Integer.parseInt(deviceAvailabilityStatus);
						// Status normalization used throughout this class: health 2 or 3 becomes
						// 4, and availability 2 forces health 1 and availability 0. Example:
						// health 3 with availability 1 gives 4/1; health 5 with availability 2
						// gives 1/0.
						if((healthStatus == 2) || (healthStatus == 3))
						{
							healthStatus = 4;
						}
						if(availabilityStatus == 2)
						{
							healthStatus = 1;
							availabilityStatus = 0;
						}
						deviceHealthStatus = healthStatus + "";
						deviceAvailabilityStatus = availabilityStatus + "";
						deviceEventMessage = null;
						// getAttribute returns an empty string for an absent attribute, so the
						// message stays null unless the interface carries one. Single quotes are
						// stripped, Health is clear is rewritten when health is 4, and any
						// interface with availability 0 gets Resource is down.
						if((interfaces.getAttribute("message") != null) && (!interfaces.getAttribute("message").equals("")))
						{
							if(interfaces.getAttribute("message").contains("'"))
							{
								interfaces.setAttribute("message",ExtProdUtil.removeChar(interfaces.getAttribute("message"),'\''));
							}
							deviceEventMessage = interfaces.getAttribute("message");
							if((healthStatus == 4) && deviceEventMessage.equalsIgnoreCase("Health is clear"))
							{
								deviceEventMessage = "Health is critical";
							}
							if(availabilityStatus == 0)
							{
								deviceEventMessage = "Resource is down";
							}
						}
						// Only interfaces that already have a monitor get threshold and RCA; slot
						// 0 of the entry is the resource id and slot 2 the attribute id.
						if(addedMap.get(deviceName) != null)
						{
							ArrayList tempList = (ArrayList) addedMap.get(deviceName);
							try
							{
								if(tempList != null)
								{
									int resId = Integer.parseInt((String)tempList.get(0));
									int healthAttriId = Integer.parseInt((String)tempList.get(2));
									AMLog.debug("from tempList -  resId > "+resId+", healthAttriId - "+healthAttriId);
									applyRCAForExtDevices(resId, healthAttriId, availabilityStatus+"", System.currentTimeMillis(), "", deviceEventMessage, healthStatus+"", stmt);
								}
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						// deviceMap is filled for every interface regardless of updateType; the
						// full-update reconciliation in run relies on these keys so that interface
						// monitors are not deleted.
						deviceMap.put(deviceName, interfaces.getAttribute("displayName")+"("+displayName+")");
						if(updateType != null && (updateType.equalsIgnoreCase("FULLUPDATE") || updateType.equalsIgnoreCase("DEVICE_ADDED")))
						{
							try
							{
								ps1.setInt(1, prodID);
								ps1.setString(2, deviceName);
								ps1.setString(3, interfaces.getAttribute("displayName")+"("+displayName+")");
								ps1.setString(4, "OpManager-Interface-"+idToAppend);
								ps1.setString(5, "OpManager-Interface");
								// AVASTATUS takes the raw availabilityStatus attribute, while
								// HEALTHSTATUS takes the normalized value computed above.
								ps1.setString(6, interfaces.getAttribute("availabilityStatus"));
								ps1.setString(7, deviceHealthStatus);
								ps1.setString(8, deviceEventMessage);
								ps1.setString(9, "/"+interfaces.getAttribute("link")+"&extProdName="+prodName);
								ps1.setString(10,prodName);
								ps1.setString(11, ipAddress);
								ps1.setString(12,"/"+intfAlarmLink);
								ps1.executeUpdate();

								ps2.setInt(1, prodID);
								ps2.setString(2, deviceName);
								ps2.setString(3, routerName);
								ps2.setString(4, interfaces.getAttribute("ifIndex"));
								ps2.setString(5, interfaces.getAttribute("inSpeed"));
								ps2.setString(6, interfaces.getAttribute("outSpeed"));
								ps2.setString(7, interfaces.getAttribute("link"));
								ps2.setString(8, ipAddress);
								ps2.executeUpdate();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}else{
							// For other update types the interface row is expected to exist
							// already, so only its alarm link is refreshed, matched by NAME alone.
							AMConnectionPool cp = AMConnectionPool.getInstance();
							PreparedStatement alarmLinkStmt = AMConnectionPool.getConnection().prepareStatement("update ExternalDeviceDetails set ALARMLINK=? where NAME=?");
							try
							{
								alarmLinkStmt.setString(1, "/" + intfAlarmLink);
								alarmLinkStmt.setString(2, deviceName);
								alarmLinkStmt.executeUpdate();
							}
							finally
							{
								alarmLinkStmt.close();
							}
						}
					}
					// Flushes the RCA rows queued for this device's interfaces before moving to
					// the next device.
					stmt.executeBatch();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(stmt != null)
					{
						stmt.close();
					}
					if(ps1 != null)
					{
						ps1.close();
					}
					if(ps2 != null)
					{
						ps2.close();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return deviceMap;
	}

	/**
	 * Applies the threshold to the availability attribute, taken as healthAttriId - 1 (health
	 * attribute 1001 gives availability 1000). It then runs RCA on the health attribute: without a
	 * message when availability is 0, otherwise with the message and health value. The resulting
	 * row is only queued on stmt, so nothing is written until the caller executes the batch; a
	 * non-numeric status throws to the caller.
	 */
	public static void applyRCAForExtDevices(int resId, int healthAttriId, String deviceAvaStatus, long time, String reason, String deviceEventMessage, String deviceHealthStatus, Statement stmt)
	{
		AMThresholdApplier threshold = new AMThresholdApplier();
		threshold.applyThreshold(resId, healthAttriId - 1, Long.parseLong(deviceAvaStatus), time, reason);
		int health = Integer.parseInt(deviceHealthStatus);
		if(Integer.parseInt(deviceAvaStatus) == 0)
		{
			health = ((new AMRCAnalyser()).applyRCA(resId, healthAttriId, time));
		}
		else
		{
			health = ((new AMRCAnalyser()).applyRCA(resId, healthAttriId, time, deviceEventMessage, Integer.parseInt(deviceHealthStatus)));
		}
		try
		{
			String query = "insert into AM_ManagedObjectData values('"+resId+"','"+deviceAvaStatus+"','"+health+"','-1','"+time+"')";
			stmt.addBatch(query);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first descendant element named tagName, or null if there is none.
	 * Double quotes become %22 and %26 is turned back into &; for example, a?x="y"%26z=1 becomes
	 * a?x=%22y%22&z=1.
	 */
	public static String getDeviceLink(Element ele,String tagName)
	{
		String linkValue = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0) 
		{
			Element el = (Element)nl.item(0);
			linkValue = el.getFirstChild().getNodeValue();
			if(linkValue.indexOf("\"") != -1)
			{
				linkValue = linkValue.replaceAll("\"","%22");
			}
			if(linkValue.indexOf("%26") != -1)
			{
				linkValue = linkValue.replaceAll("%26","&");	
			}
		}
		return linkValue ;
	}

	private static String getHostPort(String url)
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport;    
	}

	private static String getURI(String url)
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		i = 0;
		while(tokens.hasMoreTokens())
		{
			if(i<2)
				tokens.nextToken();
			else
			{
				uri.append("/");
				uri.append(tokens.nextToken());		
			}
			i++;
		}	
		if(i==0)	
		{
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}


	/**
	 * Returns MAX(ID) of the integrated products table; this is 0 when the table is empty, since
	 * SQL NULL reads as 0, or when the query fails.
	 */
	public int getProdId()
	{
		int prodId = 0;
		try
		{
			AMConnectionPool cp = null;
			String selectQuery = "select MAX(ID) as ID from AM_INTEGRATEDPRODUCTS";
			cp = AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next())
			{
				prodId = set.getInt("ID");
			}
			AMConnectionPool.closeStatement(set);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return prodId;
	}



	/**
	 * Returns the look-back in milliseconds. It starts as pollInt minutes (5 gives 300000), then,
	 * if the product row exists, switches to the stored LASTDC: a past timestamp becomes now minus
	 * LASTDC, and -1 or a future value is returned as stored. A non-numeric pollInt throws before
	 * the query.
	 */
	public long getEventModTime(int prodId,String pollInt)
	{
		long currentTime = System.currentTimeMillis();
		long lastPolledTime = currentTime - (Integer.parseInt(pollInt) * 60 * 1000);
		long modTime = (currentTime - lastPolledTime);
		try
		{
			AMConnectionPool cp = null;
			String selectQuery = "select LASTDC from AM_INTEGRATEDPRODUCTS where ID="+prodId;
			cp = AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next())
			{
				modTime = set.getLong("LASTDC");
				if(modTime != -1)
				{
					if(modTime <= currentTime)
					{
						modTime = currentTime - modTime;	
					}
				}	
			}
			AMConnectionPool.closeStatement(set);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return modTime;
	}

	/**
	 * Creates an empty file under nmsHome named after the product, ending AllDevices.xml for a
	 * full update and DeviceEvents.xml otherwise; an existing file is deleted and created again.
	 */
	public File createNewXMLFile(String prodName,String nmsHome,boolean fullUpdate) throws Exception
	{
		String fileName = null;
		if(fullUpdate)
		{
			fileName = prodName+"AllDevices.xml";
		}
		else
		{
			fileName = prodName+"DeviceEvents.xml";
		}	

		File xmlEventFile = new File(nmsHome+File.separator+fileName);
		boolean success = xmlEventFile.createNewFile();
		if(!success)
		{
			new File(nmsHome+File.separator+fileName).delete();
			xmlEventFile = new File(nmsHome+File.separator+fileName);
			success = xmlEventFile.createNewFile();
		}

		return xmlEventFile;	
	}


	/**
	 * Inserts one ExternalDeviceDetails row per Device element, after the caller has deleted the
	 * product's old rows. It also fills deviceMap with name to display name unless
	 * onlyInsertIntoTable is set, and queues RCA for devices already in addedMap. It returns
	 * device name to ipAddress, filled only under push integration, which also selects the
	 * 12-column insert over the 9-column one.
	 */
	public static HashMap insertIntoExtDevicesTables(Element root,int prodId,HashMap addedMap,HashMap deviceMap,String prodName,boolean onlyInsertIntoTable)
	{
		PreparedStatement psExec = null;
		Element el = null;
		NodeList listOfDevices = root.getElementsByTagName("Device");
		HashMap ipAddressMap = new HashMap();
		int totalDevices = listOfDevices.getLength();
		String reason = "";
		
		String deviceName = "";	
		String deviceDisplayName = "";
		String ipAddress = null;
		String deviceType = "";
		String idToAppend="";
		Statement stmt = null;
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId = EnterpriseUtil.getManagedServerIndex();
			idToAppend=String.valueOf(masId);
		}
		try
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}

		try
		{		
			if(OEMUtil.isRemove("enable.push.integ")){
				psExec = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
			}
			else{
				psExec = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceDetails (PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK) values(?,?,?,?,?,?,?,?,?)");		
			}
			for(int i=0;i<totalDevices;i++)
			{
				el = (Element) listOfDevices.item(i);
				deviceName = el.getAttribute("name");
				deviceDisplayName = el.getAttribute("displayName");

				// Names containing a double quote are URL-encoded before use, and that encoded
				// form is also the deviceMap key, so it only matches addedMap resource names held
				// in the same form.
				if(deviceName.indexOf("\"") != -1)
				{
					deviceName = URLEncoder.encode(deviceName);
				}
				if(deviceDisplayName.indexOf("\"") != -1)
				{
					deviceDisplayName = URLEncoder.encode(deviceDisplayName);
				}
				if(!onlyInsertIntoTable)
				{
					deviceMap.put(deviceName, deviceDisplayName);
				}
				if(OEMUtil.isRemove("enable.push.integ")){
					ipAddress = el.getAttribute("ipAddress");
					ipAddressMap.put(deviceName,ipAddress);
				}
				// TYPE becomes product-type-serverIndex and CATEGORY becomes product-category; for
				// example, type Router on managed server 2 gives prodName-Router-2.
				deviceType = el.getAttribute("type");
				deviceType = prodName+"-"+deviceType+"-"+idToAppend;

				String deviceCategory = el.getAttribute("category");
				deviceCategory = prodName+"-"+deviceCategory;

				String deviceAvaStatus = el.getAttribute("availabilityStatus");
				String deviceHealthStatus = el.getAttribute("healthStatus");
				int healthStatus = Integer.parseInt(deviceHealthStatus);

				if((healthStatus == 2) || (healthStatus == 3))
				{
					healthStatus = 4;
				}

				int availabilityStatus = Integer.parseInt(deviceAvaStatus);
				if(availabilityStatus == 2)
				{
					healthStatus = 1;
					availabilityStatus = 0;
				}

				deviceHealthStatus = healthStatus + "";
				deviceAvaStatus = availabilityStatus + "";
				String deviceEventMessage = null;
				if((el.getAttribute("message") != null) && (!el.getAttribute("message").equals("")))
				{
					if(el.getAttribute("message").contains("'"))
					{
						el.setAttribute("message",ExtProdUtil.removeChar(el.getAttribute("message"),'\''));
					}
					deviceEventMessage = el.getAttribute("message");
					if((healthStatus == 4) && deviceEventMessage.equalsIgnoreCase("Health is clear"))
					{
						deviceEventMessage = "Health is critical";
					}
					if(availabilityStatus == 0)
					{
						deviceEventMessage = "Resource is down";
					}
				}

				if(addedMap.get(deviceName) != null)
				{
					try
					{
						ArrayList tempList = (ArrayList) addedMap.get(deviceName);
						int resId = Integer.parseInt((String) tempList.get(0));
						int healthAttriId = Integer.parseInt((String) tempList.get(2));
						applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, stmt);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				// The Link element's text is prefixed with / and tagged with the product name; the
				// alarm link comes from the Alarm element's link attribute and stays empty without
				// one.
				String deviceJumpToLink = null;
				deviceJumpToLink = getDeviceLink(el,"Link");
				String alarmLink=""; // Link from <Alarm> tag
				Properties alarmProps = getAlarmDetails(el);// returns null if <Alarm> tag absent.
				if(alarmProps != null && alarmProps.getProperty("link")!= null){
					alarmLink = alarmProps.getProperty("link");
				}
				deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName;
				
				AMLog.debug("insertIntoExtDevicesTables ::: deviceJumoToLink - "+deviceJumpToLink+" alarmLink -" +alarmLink);
				psExec.setInt(1,prodId);
				psExec.setString(2,deviceName);
				psExec.setString(3,deviceDisplayName);
				psExec.setString(4,deviceType);
				psExec.setString(5,deviceCategory);
				psExec.setString(6,deviceAvaStatus);
				psExec.setString(7,deviceHealthStatus);
				psExec.setString(8,deviceEventMessage);
				psExec.setString(9,deviceJumpToLink);
				if(OEMUtil.isRemove("enable.push.integ")){
					psExec.setString(10,prodName);
					psExec.setString(11,ipAddress);
					psExec.setString(12,"/"+alarmLink);
				}

				// Each row has its own catch, so a failing insert is logged and the remaining
				// devices are still inserted.
				try
				{
					psExec.executeUpdate();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			try
			{
				if(psExec != null)
				{
					psExec.close();
				}
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return ipAddressMap;
	}

	/**
	 * Incremental update for devices already associated with the product. It loads resource name
	 * to [RESOURCEID, ATTRIBUTEID] as Integers, plus index-aligned string lists, and processes
	 * each reported device found in that map. It removes each processed id from the lists, so
	 * afterwards they hold only the associated devices the reply left out, and those get their
	 * last known status re-applied. All RCA rows share one batch that is executed at the end.
	 */
	public static HashMap updateAlerts(Element root,int prodId)
	{
		ArrayList addedList = null;
		ArrayList<String> resIdsList = new ArrayList<String>();
		ArrayList<String> attIdsList = new ArrayList<String>();
		HashMap map = new HashMap();

		
		try
		{
			String selectQuery = "select RESOURCENAME,RESOURCEID,ATTRIBUTEID from AM_ManagedObject,AM_AssociatedExtDevices,"
					+"AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and"
					+" AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and"
					+" AM_AssociatedExtDevices.PRODUCTID='"+prodId+"'";
			AMConnectionPool cp =AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				addedList = new ArrayList();
				addedList.add(set.getInt("RESOURCEID"));
				addedList.add(set.getInt("ATTRIBUTEID"));
				// The string lists mirror the map values; the loop below removes the same position
				// from both lists to keep them paired.
				resIdsList.add(set.getString("RESOURCEID"));
				attIdsList.add(set.getString("ATTRIBUTEID"));
				map.put(set.getString("RESOURCENAME"),addedList);
			}
			set.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		Statement stmt = null;
		try
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		try
		{
			Element el = null;
			String reason = "";
			String idToAppend="";
			if(!EnterpriseUtil.isAdminServer())
			{
				int masId = EnterpriseUtil.getManagedServerIndex();
				idToAppend=String.valueOf(masId);
			}
			NodeList listOfDevices = root.getElementsByTagName("Device");
			int totalDevices = listOfDevices.getLength();
			ArrayList list = new ArrayList();
			for(int i=0;i<totalDevices;i++)
			{
				el = (Element) listOfDevices.item(i);
				AMLog.debug("inside updateAlerts - element ["+i+"] > "+el);
				String deviceName = el.getAttribute("name");
				String deviceDisplayName="";
				if(deviceName.indexOf("\"") != -1)
				{
					deviceName = URLEncoder.encode(deviceName);
				}

				// Reported devices with no associated monitor are skipped here.
				if(map.get(deviceName) != null)
				{
					deviceDisplayName = el.getAttribute("displayName");
					if(deviceDisplayName.indexOf("\"") != -1)
					{
						deviceDisplayName = URLEncoder.encode(deviceDisplayName);
					}
					// The product name is looked up per device and used to prefix TYPE, CATEGORY
					// and the link.
					String prodName = ExtProdUtil.getProductName(prodId);
					String deviceType = el.getAttribute("type");
					deviceType = prodName+"-"+deviceType+"-"+idToAppend;

					String deviceCategory = el.getAttribute("category");
					deviceCategory = prodName+"-"+deviceCategory;

					String deviceAvaStatus = el.getAttribute("availabilityStatus");
					String deviceHealthStatus = el.getAttribute("healthStatus");
					int healthStatus = Integer.parseInt(deviceHealthStatus);

					if((healthStatus == 2) || (healthStatus == 3))
					{
						healthStatus = 4;
					}

					int availabilityStatus = Integer.parseInt(deviceAvaStatus);
					if(availabilityStatus == 2)
					{
						healthStatus = 1;
						availabilityStatus = 0;
					}

					deviceHealthStatus = healthStatus + "";
					deviceAvaStatus = availabilityStatus + "";
					ArrayList tempList = (ArrayList) map.get(deviceName);
					int resId = (Integer) tempList.get(0);
					int healthAttriId = (Integer) tempList.get(1);
					try
					{
						// remove the same position from both lists so they stay paired
						int listIndex = resIdsList.indexOf(resId+"");
						if(listIndex != -1)
						{
							resIdsList.remove(listIndex);
							attIdsList.remove(listIndex);
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					String deviceEventMessage = null;
					if((el.getAttribute("message") != null) && (!el.getAttribute("message").equals("")))
					{
						if(el.getAttribute("message").contains("'"))
						{
							el.setAttribute("message",ExtProdUtil.removeChar(el.getAttribute("message"),'\''));
						}
						
						deviceEventMessage = el.getAttribute("message");
						if((healthStatus == 4) && deviceEventMessage.equalsIgnoreCase("Health is clear"))
						{
							deviceEventMessage = "Health is critical";
						}
						if(availabilityStatus == 0)
						{
							deviceEventMessage = "Resource is down";
						}
					}	
					String deviceJumpToLink = null;
					deviceJumpToLink = getDeviceLink(el,"Link");

					String alarmLink=null; // Link from <Alarm> tag
					Properties alarmProps = getAlarmDetails(el);// returns null if <Alarm> tag absent.

					if(alarmProps != null && alarmProps.getProperty("link")!= null){
						alarmLink = "/"+alarmProps.getProperty("link");
					}
					
					AMLog.debug("updateAlerts method  ::: deviceJumoToLink - "+deviceJumpToLink+" alarmLink -" +alarmLink);
					String ipAddress=el.getAttribute("ipAddress");
					
					// Under push integration, the stored row and the monitor's TYPE and
					// DISPLAYNAME are rewritten. Optional MESSAGE and ALARMLINK placeholders
					// appear only when those values exist, and paramIndex advances only for them,
					// so the bind order must follow the text: display, type, category, [message],
					// link, ip, [alarm link]. Rows are matched through getResId, which yields -1
					// for an unknown name.
					if(OEMUtil.isRemove("enable.push.integ")){
						deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName;
						
					PreparedStatement psExec = null;
					PreparedStatement psExec1 = null;
					psExec = AMConnectionPool.getConnection().prepareStatement("update ExternalDeviceDetails set PRODUCTID="+prodId+" ,DISPLAYNAME=?"+
							" ,TYPE=? ,CATEGORY=? ,AVASTATUS="+deviceAvaStatus+" ,HEALTHSTATUS="+deviceHealthStatus+""+
							((deviceEventMessage!=null)?",MESSAGE=?":"")+", LINK=?  ,IPADDRESS=?" 
							+((alarmLink!=null)? ",ALARMLINK=?" : "")
							+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID="+getResId(deviceName)+")");
					psExec1 = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject set TYPE=?, DISPLAYNAME=? where RESOURCEID="+getResId(deviceName));	
					try
					{
						int paramIndex = 1;
						psExec.setString(paramIndex++, deviceDisplayName);
						psExec.setString(paramIndex++, deviceType);
						psExec.setString(paramIndex++, deviceCategory);
						if(deviceEventMessage!=null)
							psExec.setString(paramIndex++, deviceEventMessage);
						psExec.setString(paramIndex++, deviceJumpToLink);
						psExec.setString(paramIndex++, ipAddress);
						if(alarmLink!=null)
							psExec.setString(paramIndex++, alarmLink);
						psExec.executeUpdate();
						psExec1.setString(1, deviceType);
						psExec1.setString(2, deviceDisplayName);
						psExec1.executeUpdate();
					}	
					catch(Exception e)
					{
						e.printStackTrace();
					}finally {
						if(psExec !=null)
							psExec.close();
						if(psExec1 !=null)
							psExec1.close();
					}
					}
					// The check compares the prefixed category, so only a prefixed value equal to
					// one of these two strings counts. It refreshes interface display names and
					// copies a changed router IP to its interfaces. When the Alarm names a source
					// interface, the RCA below is redirected to that interface's resource id and,
					// if the interface appears in this element, to its health attribute and raw
					// availability.
					if(deviceCategory.equals("Router") || deviceCategory.equals("OpManager-Router")){
						String dispName = DBUtil.getDisplaynameforResourceID(Integer.toString(resId));
						String oldIpAddress = ExtProdUtil.getIpAddressForResource(deviceName);
						updateInterfacesNames(el, deviceDisplayName);
						if(!ipAddress.equals(oldIpAddress)){
							updateIPAddress(deviceName, ipAddress);
						}
						
						if(alarmProps != null){
							String alarmGenDev = alarmProps.getProperty("alarmGenDev");
							if((alarmGenDev !=null) && !alarmGenDev.equals("")){
								resId = Integer.parseInt(getResId(alarmGenDev));
								Properties props = getSpecifiedInterfaceDetails(el, alarmGenDev, getResId(alarmGenDev));
								AMLog.debug("updateAlerts : interfaceProps - "+props);
								if(props != null && !props.isEmpty()){
									if(props.getProperty("healthAttriId") != null && !props.getProperty("healthAttriId").equals("")){
										healthAttriId = Integer.parseInt(props.getProperty("healthAttriId"));
									}
									if(props.getProperty("deviceAvaStatus") != null && !props.getProperty("deviceAvaStatus").equals("")){
										deviceAvaStatus = props.getProperty("deviceAvaStatus");
									}
								}
							}
						}
					}
					// Only queued: the batch runs in the finally block below.
					applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, stmt);
				}
			}

			/**
			 * The devices that havent come in the XML get their last known status re-applied
			 */
			try
			{
				// Keys from FaultUtil.getStatus: resId#attId for health severity,
				// resId#attId#MESSAGE for the message, and resId#(attId-1) for availability. With
				// no availability entry the device is re-applied as clear (availability 1, health
				// 5); otherwise severity 1 maps to availability 0 and 5 to 1. Example: 200#301
				// reads availability key 200#300, and value 1 gives 0.
				Properties alertProps = FaultUtil.getStatus(resIdsList, attIdsList, true);
				for(int i=0 ;i<resIdsList.size();i++)
				{
					int resId = Integer.parseInt(resIdsList.get(i));
					int attId = Integer.parseInt(attIdsList.get(i));
					String messageKey = resIdsList.get(i)+"#"+attIdsList.get(i)+"#MESSAGE";
					String healthSeverityKey = resIdsList.get(i)+"#"+attIdsList.get(i);
					String message = (String)alertProps.get(messageKey);
					String healthSeverity = (String)alertProps.get(healthSeverityKey);
					String avaSeverityKey = resIdsList.get(i)+"#"+(attId-1);
					String avaStatus = (String)alertProps.get(avaSeverityKey);
					if(avaStatus == null)
					{
						avaStatus = "1";
						message = "Health is clear";
						healthSeverity = "5";
					}
					else
					{
						if(avaStatus.equals("1"))
						{
							avaStatus = "0";	    
						}
						else if(avaStatus.equals("5"))
						{
							avaStatus = "1";
						}
					}
					applyRCAForExtDevices(resId, attId, avaStatus, System.currentTimeMillis(), reason, message, healthSeverity, stmt);
				}   
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Executing here flushes every RCA row queued above, even if the re-apply loop
				// failed partway.
				try
				{
					if(stmt != null)
					{
						stmt.executeBatch();
						stmt.clearBatch();
						stmt.close();
					}		
				}	
				catch(Exception e)
				{
					System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads the first Alarm descendant's link, assignedto and sourceIntf (returned as
	 * alarmGenDev), and takes as entity the value after = in the last &-separated link token that
	 * contains entity; for example, view.do?a=1&entity=7 gives 7. Quotes in the link become %22
	 * after that parse. Returns null when there is no Alarm element.
	 */
	public static Properties getAlarmDetails(Element ele) // <Alarm> tag.
	{
		NodeList nl = ele.getElementsByTagName("Alarm");
					   
		Properties props = null;
		String linkValue = "";	String assignedTo = "";String alarmGenDev=""; String entityValue = "";
		if(nl != null && nl.getLength() > 0) 
		{
			props = new Properties();
			Element el = (Element)nl.item(0);
			AMLog.debug("alarm element in getAlarmDetails method - "+el);
			linkValue	= el.getAttribute("link"); 
			assignedTo	= el.getAttribute("assignedto"); 
			alarmGenDev	= el.getAttribute("sourceIntf"); 
			if( (linkValue != null) ||  (!linkValue.equals("")) ) {
				StringTokenizer st = new StringTokenizer(linkValue,"&");
				while (st.hasMoreTokens()) {
					String nextToken = st.nextToken();
					if(nextToken.contains("entity")){
						String entity[] = nextToken.split("=");
						entityValue = entity[1];
					}
				}
			props.setProperty("entity",entityValue);
			} 
			if(linkValue.indexOf("\"") != -1)
			{
				linkValue = linkValue.replaceAll("\"","%22");
			}
			
			props.setProperty("link",linkValue);
			props.setProperty("assignedto",assignedTo);
			props.setProperty("alarmGenDev", alarmGenDev);
		}
		return props;
	}

	/**
	 * Updates a single associated device described by the first Device element of root. It
	 * rewrites the device's ExternalDeviceDetails row in two statements, descriptive columns then
	 * status columns, updates the monitor's TYPE and DISPLAYNAME, and applies RCA using the
	 * caller's resId and healthAttriId. On a managed server, literal copies of the three updates
	 * are recorded through EnterpriseUtil.
	 */
	public static void doDeviceUpdation(Element root,int resId, int healthAttriId, int prodId, String prodName)
	{
		String extDevDetUpdateQry = "",extDevDetHealthAvailUpdateQry = "";
		String manObjectUpdateQry = "";
		Statement stmt = null;
		String idToAppend="";
		String reason = "";
		if(!EnterpriseUtil.isAdminServer())
		{
			int masId = EnterpriseUtil.getManagedServerIndex();
			idToAppend=String.valueOf(masId);
		}
		try
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		try
		{	

			NodeList listOfDevices = root.getElementsByTagName("Device");
			// Only the first Device element is used; if there is none, the resulting
			// NullPointerException is caught below and nothing is updated.
			Element el = (Element) listOfDevices.item(0);
			String deviceName = el.getAttribute("name");
			String deviceDisplayName = el.getAttribute("displayName");

			if(deviceName.indexOf("\"") != -1)
			{
				deviceName = URLEncoder.encode(deviceName);
			}
			if(deviceDisplayName.indexOf("\"") != -1)
			{
				deviceDisplayName = URLEncoder.encode(deviceDisplayName);
			}

			String ipAddress =	el.getAttribute("ipAddress");

			String deviceType = el.getAttribute("type");
			deviceType = prodName+"-"+deviceType+"-"+idToAppend;

			String deviceCategory = el.getAttribute("category");
			deviceCategory = prodName+"-"+deviceCategory;

			String deviceAvaStatus = el.getAttribute("availabilityStatus");
			String deviceHealthStatus = el.getAttribute("healthStatus");
			int healthStatus = Integer.parseInt(deviceHealthStatus);

			if((healthStatus == 2) || (healthStatus == 3))
			{
				healthStatus = 4;
			}

			int availabilityStatus = Integer.parseInt(deviceAvaStatus);
			if(availabilityStatus == 2)
			{
				healthStatus = 1;
				availabilityStatus = 0;
			}

			deviceHealthStatus = healthStatus + "";
			deviceAvaStatus = availabilityStatus + "";
			String deviceEventMessage = null;
			if((el.getAttribute("message") != null) && (!el.getAttribute("message").equals("")))
			{
				if(el.getAttribute("message").contains("'"))
				{
					el.setAttribute("message",ExtProdUtil.removeChar(el.getAttribute("message"),'\''));
				}
				deviceEventMessage = el.getAttribute("message");
				if((healthStatus == 4) && deviceEventMessage.equalsIgnoreCase("Health is clear"))
				{
					deviceEventMessage = "Health is critical";
				}
				if(availabilityStatus == 0)
				{
					deviceEventMessage = "Resource is down";
				}
			}	
			String deviceJumpToLink = null;

			deviceJumpToLink = getDeviceLink(el,"Link");

			String alarmLink = null; // Link from <Alarm> tag
			Properties alarmProps = getAlarmDetails(el);// returns null if <Alarm> tag absent.

			if(alarmProps != null && alarmProps.getProperty("link")!= null){
				alarmLink = "/"+alarmProps.getProperty("link");
			}

			deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName;
			AMLog.debug("ProdIntegThread.doDeviceUpdation ::: deviceJumoToLink - "+deviceJumpToLink+" alarmLink -" +alarmLink);
			// devResId is fixed to the device before the router branch may switch deviceName to an
			// alarm source interface. The descriptive and AM_ManagedObject updates use it, while
			// the status update resolves deviceName again and so can target the interface instead.
			String devResId = getResId(deviceName);
			// Literal SQL with quotes doubled by escapeSqlLiteral, built only for the enterprise
			// update file; the local writes below use placeholders.
			extDevDetUpdateQry = new StringBuilder().append("update ExternalDeviceDetails set PRODUCTID=")
					.append(prodId).append(" ,DISPLAYNAME='").append(escapeSqlLiteral(deviceDisplayName)).append("")
					.append("' ,TYPE='").append(escapeSqlLiteral(deviceType)).append("' ,CATEGORY='").append(escapeSqlLiteral(deviceCategory))
					.append("' ,LINK='").append(escapeSqlLiteral(deviceJumpToLink)).append("").append("' ,PRODNAME='")
					.append(escapeSqlLiteral(prodName)).append("' ,IPADDRESS='").append(escapeSqlLiteral(ipAddress))
					.append("' where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID=")
					.append(getResId(deviceName)).append(")").toString();
			
			extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set AVASTATUS="+deviceAvaStatus+" ,HEALTHSTATUS="+deviceHealthStatus+""+
					((deviceEventMessage!=null)?",MESSAGE='"+escapeSqlLiteral(deviceEventMessage)+"'":"")

					+""
					+""+ ( (alarmLink != null)? ",ALARMLINK='"+escapeSqlLiteral(alarmLink)+"'" : "" )

					+" where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID="+getResId(deviceName)+")" ;	
			manObjectUpdateQry = "update AM_ManagedObject set TYPE='"+escapeSqlLiteral(deviceType)+"', DISPLAYNAME='"+escapeSqlLiteral(deviceDisplayName)+"' where RESOURCEID="+getResId(deviceName);
			// Unlike updateAlerts, the redirect to the alarm source interface happens only when
			// its resource id differs from the caller's resId, and the status query text is then
			// rebuilt for the interface.
			if(deviceCategory.equals("Router") || deviceCategory.equals("OpManager-Router")){
				String dispName = DBUtil.getDisplaynameforResourceID(Integer.toString(resId));
				String oldIpAddress = ExtProdUtil.getIpAddressForResource(deviceName);
				updateInterfacesNames(root, deviceDisplayName);
				if(!oldIpAddress.equals(ipAddress)){
					updateIPAddress(deviceName, ipAddress);
				}
				if(alarmProps != null && !alarmProps.isEmpty()){
					String alarmGenDev = alarmProps.getProperty("alarmGenDev");
					if((alarmGenDev !=null) && !alarmGenDev.equals("")){
						int alarmGenResId = Integer.parseInt(getResId(alarmGenDev));
						if(resId != alarmGenResId){
							if(alarmGenDev.indexOf("\"") != -1)
								alarmGenDev = URLEncoder.encode(alarmGenDev);
							deviceName = alarmGenDev;
							resId = alarmGenResId;
							Properties props = getSpecifiedInterfaceDetails(el, alarmGenDev, Integer.toString(alarmGenResId));
							if(props != null && !props.isEmpty()){
								if(props.getProperty("healthAttriId") != null && !props.getProperty("healthAttriId").equals("")){
									healthAttriId = Integer.parseInt(props.getProperty("healthAttriId"));
								}
								if(props.getProperty("deviceAvaStatus") != null && !props.getProperty("deviceAvaStatus").equals("")){
									// Parsing and re-stringifying requires the interface
									// availability to be numeric; a bad value throws, and the
									// outer catch then skips the updates and the RCA.
									deviceAvaStatus = Integer.parseInt(props.getProperty("deviceAvaStatus")) + "";
								}
							}
							extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set AVASTATUS="+deviceAvaStatus+" ,HEALTHSTATUS="+deviceHealthStatus+""+
									((deviceEventMessage!=null)?",MESSAGE='"+escapeSqlLiteral(deviceEventMessage)+"'":"")
									+""+( (alarmLink != null)? ",ALARMLINK='"+escapeSqlLiteral(alarmLink)+"'": "")
									+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID="+getResId(deviceName)+")";
						}
					}
				}
			}
			try
			{
				executePrepared("update ExternalDeviceDetails set PRODUCTID="+prodId+" ,DISPLAYNAME=? ,TYPE=? ,CATEGORY=? ,LINK=? ,PRODNAME=? ,IPADDRESS=? where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID="+devResId+")",
						deviceDisplayName, deviceType, deviceCategory, deviceJumpToLink, prodName, ipAddress);
				// healthValues is filled in the same order as the optional placeholders, message
				// before alarm link.
				ArrayList<String> healthValues = new ArrayList<String>();
				if(deviceEventMessage!=null)
					healthValues.add(deviceEventMessage);
				if(alarmLink!=null)
					healthValues.add(alarmLink);
				executePrepared("update ExternalDeviceDetails set AVASTATUS="+deviceAvaStatus+" ,HEALTHSTATUS="+deviceHealthStatus
						+((deviceEventMessage!=null)?",MESSAGE=?":"")
						+((alarmLink!=null)?",ALARMLINK=?":"")
						+" where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID="+getResId(deviceName)+")",
						healthValues.toArray(new String[healthValues.size()]));
				executePrepared("update AM_ManagedObject set TYPE=?, DISPLAYNAME=? where RESOURCEID="+devResId, deviceType, deviceDisplayName);
				// The literal copies are recorded only on a managed server, and only after all
				// three local updates have succeeded.
				if(EnterpriseUtil.isManagedServer){
					EnterpriseUtil.addUpdateQueryToFile(extDevDetUpdateQry);	
					EnterpriseUtil.addUpdateQueryToFile(extDevDetHealthAvailUpdateQry);
					EnterpriseUtil.addUpdateQueryToFile(manObjectUpdateQry);
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			AMLog.debug("ProdIntegThread.doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus);
			applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, stmt);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(stmt != null)
				{
					stmt.executeBatch();
					stmt.clearBatch();
					stmt.close();
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns RESOURCEID as a string for an exact RESOURCENAME match, or -1 when there is none or
	 * the lookup fails; callers splice it into SQL or parse it as an int.
	 */
	public static String getResId(String resName)
	{
		String resId = "-1";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try 
		{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCEID FROM AM_ManagedObject " +
					"WHERE AM_ManagedObject.RESOURCENAME=?");
			ps.setString(1, resName);
			rs = ps.executeQuery();
			if(rs.next())
			{
				resId = rs.getString("RESOURCEID");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null) 
				{
					AMConnectionPool.closeStatement(rs);
				}
				if(ps != null)
				{
					ps.close();
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
		return resId;
	}

	/**
	 * Finds the first Interface element named interfaceName and returns its raw availability,
	 * health and message attributes, plus the health attribute id resolved from interfaceId;
	 * returns an empty Properties when nothing matches or on error.
	 */
	public static Properties getSpecifiedInterfaceDetails(Element el, String interfaceName,String interfaceId){
		Properties interfaceProps = new Properties();
		try{
			NodeList listOfInterfaces = el.getElementsByTagName("Interface");
			if(listOfInterfaces.getLength() > 0){
				for(int i=0; i<listOfInterfaces.getLength();i++){
					Element interfaceEle = (Element)listOfInterfaces.item(i);
					String name = interfaceEle.getAttribute("name");
					if(name != null && name.equals(interfaceName)){
						int intfHealthAttrId = Constants.getHealthIDforResourceID(interfaceId);
						interfaceProps.setProperty("deviceAvaStatus",interfaceEle.getAttribute("availabilityStatus"));
						interfaceProps.setProperty("deviceHealthStatus",interfaceEle.getAttribute("healthStatus"));
						interfaceProps.setProperty("deviceEventMessage",interfaceEle.getAttribute("message"));
						interfaceProps.setProperty("healthAttriId",Integer.toString(intfHealthAttrId));
						return interfaceProps;
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return interfaceProps;
	}

	/**
	 * Copies a router's new IP to every interface listed under it in
	 * ExternalDeviceInterfaceDetails, as both IPADDRESS and ROUTERIPADDRESS. Each interface is
	 * updated in its own try, and on a managed server the literal forms are recorded afterwards in
	 * interface order; a router with no interfaces changes nothing.
	 */
	public static void updateIPAddress(String devName,String newIpAddress){
		String interfacesNames[] = getInterfaceNames(devName);
		int interfaceCount = (interfacesNames != null) ? interfacesNames.length : 0;
		String extdevQuery[] = new String[interfaceCount];
		String extIntfQuery[] = new String[interfaceCount];
		if(interfacesNames != null){
			for(int i=0;i<interfacesNames.length;i++){
				try{
					String intfResId = getResId(interfacesNames[i]);
					executePrepared("update ExternalDeviceDetails set IPADDRESS=? where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+intfResId+")", newIpAddress);
					executePrepared("update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS=? where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+intfResId+")", newIpAddress);
					extdevQuery[i] = "update ExternalDeviceDetails set IPADDRESS='"+escapeSqlLiteral(newIpAddress)+"' where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+intfResId+")";
					extIntfQuery[i] = "update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS='"+escapeSqlLiteral(newIpAddress)+"' where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+intfResId+")";
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		try{
			if(EnterpriseUtil.isManagedServer){
				for(int i=0;i<interfaceCount;i++){
					EnterpriseUtil.addUpdateQueryToFile(extdevQuery[i]);
					EnterpriseUtil.addUpdateQueryToFile(extIntfQuery[i]);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * For every Interface below root that already exists as an external device, it sets the
	 * display name to interface(router), so eth0 under core1 gives eth0(core1). It also writes the
	 * normalized status into ExternalDeviceDetails. Interfaces not yet known are skipped, and
	 * literal copies are recorded on a managed server.
	 */
	public static void updateInterfacesNames(Element root,String routerDispName){
		String intfName,intfDispName, intfHealthStatus, intfAvailStatus;
		NodeList listOfInterfaces = root.getElementsByTagName("Interface");
		int totalInterfaceofDevice = listOfInterfaces.getLength();
		String moQuery[] = new String[totalInterfaceofDevice];
		String extQuery[] = new String[totalInterfaceofDevice];
		Element interfaces;
		for(int j=0;j<totalInterfaceofDevice;j++)
		{
			try{
				interfaces = (Element) listOfInterfaces.item(j);
				intfName     = interfaces.getAttribute("name");

				boolean isExtDeviceExist = ExtProdUtil.isExtDeviceExist(intfName);
				if(isExtDeviceExist)
				{
					intfDispName = interfaces.getAttribute("displayName")+"("+routerDispName+")";
					intfHealthStatus = interfaces.getAttribute("healthStatus");
					intfAvailStatus = interfaces.getAttribute("availabilityStatus");
					int healthStatus = Integer.parseInt(intfHealthStatus);
					if((healthStatus == 2) || (healthStatus == 3))
					{
						healthStatus = 4;
					}
					int availabilityStatus = Integer.parseInt(intfAvailStatus);
					if(availabilityStatus == 2)
					{
						healthStatus = 1;
						availabilityStatus = 0;
					}
					intfHealthStatus = healthStatus + "";
					intfAvailStatus = availabilityStatus + "";
					String deviceEventMessage = null;
					String intfResId = getResId(intfName);
					executePrepared("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=" + intfResId, intfDispName);
					executePrepared("update ExternalDeviceDetails set DISPLAYNAME=?, AVASTATUS=" + intfAvailStatus + ", HEALTHSTATUS=" + intfHealthStatus + " where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID =" + intfResId + ")", intfDispName);
					moQuery[j] =  "update AM_ManagedObject set DISPLAYNAME='" + escapeSqlLiteral(intfDispName) + "' where RESOURCEID=" + intfResId;
					extQuery[j] =  "update ExternalDeviceDetails set DISPLAYNAME='" + escapeSqlLiteral(intfDispName) + "', AVASTATUS=" + intfAvailStatus + ", HEALTHSTATUS=" + intfHealthStatus + " where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID =" + intfResId + ")";
				}
			}
			catch(Exception e){

				e.printStackTrace();
			}
		}
	try{
			if(EnterpriseUtil.isManagedServer){
				for(int j=0;j<totalInterfaceofDevice;j++){
					EnterpriseUtil.addUpdateQueryToFile(moQuery[j]);
					EnterpriseUtil.addUpdateQueryToFile(extQuery[j]);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the resource names of monitors whose ExternalDeviceInterfaceDetails row has
	 * ROUTERNAME equal to routerName; returns null rather than an empty array when none match,
	 * when routerName is null or when the query fails.
	 */
	public static String[] getInterfaceNames(String routerName){
		String[] intfNames = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		if(routerName != null){
			try{
				ArrayList<String> list = new ArrayList<String>();
				ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject  Inner Join "
				+ "ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where "
				+ "ExternalDeviceInterfaceDetails.ROUTERNAME=?");
				ps.setString(1, routerName);
				rs = ps.executeQuery();
				while(rs.next()){
					list.add(rs.getString("RESOURCENAME"));					
				}
				AMLog.debug("Interface names:  \n"+list);
				AMConnectionPool.closeStatement(rs);
				if(list.size() >0){
					intfNames = new String[list.size()];
					intfNames = (String[])list.toArray(intfNames);				
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
					if(ps != null){
						ps.close();
					}
				}
				catch(Exception exp){
					exp.printStackTrace();
				}
			}
		}
		return intfNames;
	}
	
	/**
	 * Doubles single quotes for SQL string literals, so it's becomes it''s; null passes through.
	 */
	private static String escapeSqlLiteral(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Binds each value as a string to placeholders 1..n in order and executes one update. The
	 * statement is closed even on failure, and exceptions reach the caller; the number of values
	 * must match the placeholders in query.
	 */
	private static void executePrepared(String query, String... values) throws Exception
	{
		AMConnectionPool cp = AMConnectionPool.getInstance();
		PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
		try
		{
			for(int i=0;i<values.length;i++)
			{
				ps.setString(i+1, values[i]);
			}
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	public static void main(String args[]) throws Exception{
	}
}
