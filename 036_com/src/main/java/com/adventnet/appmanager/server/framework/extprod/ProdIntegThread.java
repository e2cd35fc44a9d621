package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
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

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public final class ProdIntegThread implements Runnable
{
	String prodName 		= null;
	Map 	jobInfo 		= null;
	public String errorMessage 	= null;
	boolean fullUpdate 		=  false;
	boolean onlyInsertIntoTable = false;
	
	public ProdIntegThread(String prodName, Map jobInfo){
		this.prodName 	= prodName;
		this.jobInfo  	= jobInfo;
	}
	
	public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate){
			this.prodName = prodName;
			this.jobInfo  = jobInfo;
			this.fullUpdate = fullUpdate;
	}
	
	public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate, boolean onlyInsertIntoTable){
		this.prodName 	= prodName;
		this.jobInfo  	= jobInfo;
		this.fullUpdate = fullUpdate;
		this.onlyInsertIntoTable = onlyInsertIntoTable;
	}
	
/******************************************************************************************************************************
  This method detects the alerts from the remote product, identifies the server specific details and connects to remote product
  to retrieve XML document with all the Device details for the corresponding device (the device that send that alert).  
 */
	public void run()
	{

		long start 				= System.currentTimeMillis();	
		String 		nmsHome 	= System.getProperty("webnms.rootdir");
		
		int    prodId 			= (Integer)jobInfo.get("ID");
		if(prodId == -1){
			prodId 				= getProdId();
			prodId 				= prodId + 1;
		}else
			prodId 				= (Integer)jobInfo.get("ID");
		
		String 	host         = (String)jobInfo.get("HOST");
		String 	port         = (String)jobInfo.get("PORT");
		String 	protocol     = (String)jobInfo.get("PROTOCOL");
		String 	urlToContact = (String)jobInfo.get("URLTOCONTACT");
		String 	userName     = (String)jobInfo.get("USERNAME");
		String 	password     = (String)jobInfo.get("PASSWORD");
		boolean status 	     = ((String)jobInfo.get("STATUS")).equals("true")?true:false;
		boolean byPass       = ((String)jobInfo.get("BYPASSAUTH")).equals("true")?true:false;
		String pollInt       = (String)jobInfo.get("POLLINTERVAL");
		
		String encryptedUserName = "";
		String encryptedPassword = "";
		
		try{
		AMEncryption enc = new AMEncryption("DES","<EXTPROD_ENCRYPTION_KEY>");
		
		encryptedUserName  = enc.encrypt0(userName);
		encryptedUserName  = URLEncoder.encode(encryptedUserName);
		
		
		encryptedPassword = enc.encrypt0(password);
		encryptedPassword  = URLEncoder.encode(encryptedPassword);
		
		
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		long 	modTime  = -1;
		if(!fullUpdate)
		{
			//Get the MOD TIME from the DATABASE
			modTime = getEventModTime(prodId,pollInt);
			modTime = (long) Math.ceil(modTime/(60*1000.0));
		}
		String prodUrl    = null;
		int responseCode = -1;
		boolean xmlcheck = false;
		prodUrl = protocol + "://" + host + ":" + port;
		try
		{
			File xmlEventFile = null;
			URI uri = new URI(getHostPort(urlToContact));
			HTTPConnection con = new HTTPConnection(uri);
			NVPair nvpair1 = new NVPair("Pragma","no-cache"); 
			NVPair[] headers = {nvpair1};
			NVPair nvpair3 = null,nvpair4=null,nvpair5=null,nvpair6=null;
			if(!fullUpdate)
				nvpair3=new NVPair("modTime",modTime+"");
			else
				nvpair3=new NVPair("test","test");
			
			if(!OEMUtil.isRemove("disable.byPass.authentication"))
			{
				nvpair4=new NVPair("userName",encryptedUserName);
				nvpair5=new NVPair("password",encryptedPassword);
			}	
			NVPair[] formelements = {nvpair3,nvpair4,nvpair5};
			
			if(OEMUtil.isRemove("fetch.extprod.interfaces"))
					urlToContact += "?fetchType=deep&category=All";
			
			AMLog.debug("ProdIntegThread **** urlToContact : "+urlToContact);
			HTTPResponse rsp = con.Post(getURI(urlToContact),formelements,headers);
			responseCode = rsp.getStatusCode();
			
			if(responseCode == 404 && prodName.equals("OpStor") ){
				String msg = "The requested URL is not found on the remote server. The URL is "+urlToContact +"\n Hence contacting the server with modified servlet!! The modified URL is ";
				 urlToContact = urlToContact.replaceAll("APMExtAlertsInteg","APMAlertsInteg"); 
				 msg += urlToContact;
				 AMLog.debug(msg);
				 rsp = con.Post(getURI(urlToContact),formelements,headers);
				 responseCode = rsp.getStatusCode();
			}
			
			if(responseCode == 404)
			{
				System.out.println("The requested URL is not found on the remote server. The URL is "+urlToContact);
				String tempStr = new String(rsp.getData());
				System.out.println("The response from the Remote product is ===>>> "+tempStr);
				throw new java.lang.NullPointerException(FormatUtil.getString("am.webclient.addon.servernotfound.message", new String[]{urlToContact, prodName}));
			}
			
			byte[] rawdata=rsp.getData();
			if(rawdata == null)
				throw new java.lang.NullPointerException(FormatUtil.getString("am.webclient.addon.userpwd.message", new String[]{prodName}));
			
			String resp = new String(rsp.getData());
			if(resp.indexOf("<?xml version=") != -1){xmlcheck = true;}
			
			ByteArrayInputStream bis = new ByteArrayInputStream(rawdata);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// the document comes from a remote server, so external entities and DTDs are not loaded
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = null; 
	        Element root = null; 
	        try{
	        	doc = docBuilder.parse(bis); 
	        	root = doc.getDocumentElement();
	        }catch(SAXParseException spe){
	        	if(rawdata != null){
	        		String response = new String(rawdata);
	        		if(response.trim().equals("")){
	        			AMLog.debug("Inside ProdIntegThread======>UpdateAlerts======>No Alerts to Update");
	        			return;
	        		}
	        		AMLog.warning("Inside ProdIntegThread======>UpdateAlerts======>Response from Servlet=====\n"+response);
	        		throw spe;
	        	}
	        }
			bis.close();
			String source = MyThreadLocal.getSource();
			AMLog.debug("ProdIntegThread ** source : "+source);
			boolean fromServlet = (source != null && source.equals("FROM_EXT_SYNCH_SERVLET"));
			if(fromServlet) // this will be true, if the request is from 'ExtProdSynchHandler' servlet
			{
				AMLog.debug("ProdIntegThread ** The request is from ExtProdSynchHandler.  Hence, performing a one time PULL operation from OPM");
				// store the doc in a file, for debugging purpose
				if(doc != null){
					String fileName = "ExtProdSynchHandler_"+System.currentTimeMillis()+".xml";
					String dirName = System.getProperty("user.dir") + File.separator + "temp";
					ExtProdUtil.saveDocument(doc, dirName, fileName);
				}
				HashMap addedMap = new HashMap(); // this map will be used, if the 'doc' from the product has any deleted hosts.
				addedMap = ExtProdUtil.getAddedExtDevices(prodId, true);
				NodeList listOfDevices = root.getElementsByTagName("Device");
				int totalDevices = listOfDevices.getLength();
				for(int i=0; i<totalDevices; i++)
				{
					Element deviceNode = (Element)listOfDevices.item(i);
					// get the name attribute
					String resName = deviceNode.getAttribute("name");
					// get displayName attribute
					String dispName = deviceNode.getAttribute("displayName");
					// get the category
					String category = deviceNode.getAttribute("category");
					// get the type
					String devType = deviceNode.getAttribute("type");
					// get the ipAddress
					String ipAddress = deviceNode.getAttribute("ipAddress");
					try{
						// get the category for the given resource
						if((category == null || category.equals("")) && resName != null)
							category = ExtProdUtil.getCategory(resName);
						// adding the site id for IT360 MSP.
						String siteID = null;
						if(EnterpriseUtil.isIt360MSPEdition()){
							siteID = deviceNode.getAttribute("siteID");
						}
						boolean isDeviceExist = ExtProdUtil.isExtDeviceExist(resName);	
						AMLog.debug("ProdIntegThread **** resName : "+resName+" * type : "+devType+" * category : "+category+" * siteID : "+siteID+" * isDeviceExist : "+isDeviceExist);
						if(category == null || category.trim().equalsIgnoreCase("Unknown")){
							AMLog.debug("ProdIntegThread *** Skipping device : "+resName+" since its category is : "+category);
							continue;
						}
						// check whether the device already exists in the db or not
						if(!isDeviceExist) // device that must be added in the db
						{
							// adding the Monitor Group message as default message
							ExtProdUtil.changeInterfaceNodesMsg(deviceNode);
							// add the device
							ExtProdUtil.addDevice(deviceNode, resName, prodId+"", category, devType, siteID, ipAddress);
							AMLog.debug("ProdIntegThread *** successfully added");
						}
						else
						{
							// device that must be updated
							// remove the resource from 'addedMap' as we are going to update that
							if(addedMap.containsKey(resName)){
								addedMap.remove(resName);
							}
							// update the parameters for the given device
							ExtProdUtil.updateDevice(deviceNode, resName, devType, category, prodId+"");
							// generate the alerts corresponds to the resources
							ExtProdUtil.generateAPMAlert(deviceNode);
							// handle the alert pickup and unpickup when user picks up & un-pickups alert in the ext. product server
							ExtProdUtil.handleAlertPickupAndUnpickup(deviceNode);
							AMLog.debug("ProdIntegThread *** successfully updated");
						}
					}catch(Exception e){
						AMLog.debug("Exception while adding/updating the device : "+resName);
						e.printStackTrace();
					}
				}
				// check whether any devices must be deleted
				if(!addedMap.isEmpty())
				{
					// delete the devices whose entries are still available in the 'addedMap'
					Iterator iterator = addedMap.keySet().iterator();
					ArrayList toDeleteList = new ArrayList();
					while(iterator.hasNext()){
						// get key
						String key = (String)iterator.next();
						// get the list
						ArrayList tempList = (ArrayList) addedMap.get(key);
						// get the resource id
						String devId = (String)tempList.get(0);
						toDeleteList.add(devId);
					}
					AMLog.debug("ProdIntegThread *** About to delete the devices : "+toDeleteList);
					ExtProdUtil.deleteExtDevices(toDeleteList);
				}

				// Asynch- if RCA for associated MGs, not yet done
				ArrayList<Integer> MGResIdList = getMgReIsList();
				if(MGResIdList!=null && MGResIdList.size()>0)
					FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups(MGResIdList);	
				
				// added for External Device Performance
				ExtDevicesPerformanceHandler.collectAndSynchData();
			}				
			else if(fullUpdate)
			{
				// get the added external devices and break the remaining devices
				HashMap addedMap = new HashMap();
				if(!onlyInsertIntoTable)
					addedMap = ExtProdUtil.getAddedExtDevices(prodId, false);
				// first we will insert/update all the records into all three tables (ExternalDeviceDetails, AM_AssociatedExtDevices, AM_ManagedObject)
				try{
					//Creating connection objects 	
					AMConnectionPool.getInstance();
					HashMap deviceMap = new HashMap();
					// When device DISPLAYNAME and IP ADDRESS is changed in OPM we should 
					// reflect the same. For that we will be deleting all the records and inserting the same.
					String deleteQuery = "delete from ExternalDeviceDetails where PRODUCTID="+prodId;
					AMConnectionPool.executeUpdateStmt(deleteQuery);
					// insert all the devices into the ExternaldeviceDetails table
					if(root!=null && OEMUtil.isRemove("fetch.extprod.interfaces"))
					{
						try
						{
							NodeList listOfDevices = root.getElementsByTagName("Device");
                            int totalDevices = listOfDevices.getLength();
                            for(int i=0; i<totalDevices; i++)
                            {
                            	//Collect each device details
                                Element deviceNode = (Element)listOfDevices.item(i);
                                deviceMap = ExtProdUtil.getInterfaceDetails(deviceNode,deviceMap, addedMap, prodId, "FULLUPDATE", prodName);
                            }
 						}catch(Exception e){
							e.printStackTrace();
						}
					}
					HashMap ipAddressMap = ExtProdUtil.insertIntoExtDevicesTables(root,prodId,addedMap, deviceMap, prodName, onlyInsertIntoTable);
					if(!onlyInsertIntoTable)
					{
					// check whether there are still any Resources which are left out in the OPM
					Iterator iterator   = addedMap.keySet().iterator();
					ArrayList toDeleteList = new ArrayList();
					
					// need to delete the resources which are in the integ server but left out in the opmanager
					while(iterator.hasNext()){
						String key = (String)iterator.next();
						// if the key is present in the event details, then there is no need to remove them.
						// if its present then we just need to compare the display name.
						if(deviceMap.get(key) == null){
							ArrayList tempList = (ArrayList) addedMap.get(key);
							toDeleteList.add((String)tempList.get(0));
						}
						else if(deviceMap.get(key)!= null){  // both servers have the same resource
							ArrayList tempList   = (ArrayList) addedMap.get(key);
							String    resId      = (String)tempList.get(0);
							// update the managed object table instead of deleting.
							String    dispNameInDB   = (String)tempList.get(1);
							String    currentDispName  = (String)deviceMap.get(key); 
							if(!dispNameInDB.equals(currentDispName)) // then update the displayname
							{
								// UPDATE THE AM_MANAGEDOBJECT TABLE
								String updateQuery = "update AM_ManagedObject set DISPLAYNAME='"+currentDispName.replace("'", "''")+"' where RESOURCEID="+resId;
								try{
									AMConnectionPool.executeUpdateStmt(updateQuery);
									EnterpriseUtil.addUpdateQueryToFile(updateQuery);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
							// update the ip address in db
							//above 'ipAddressMap' should have the resname->ipAddress mapping
							//get the ip address in the AM db
							if (OEMUtil.isRemove("enable.push.integ")) 
							{
								String ipAddressInDB = (String)tempList.get(3); // this is IPAddress
								//get the current ip address from the opmanager response
								String currentIpAddress = (String)ipAddressMap.get(key);
								if(!ipAddressInDB.equals(currentIpAddress)) //if both are not equal then update the ip address column
								{
									PreparedStatement ipUpdateStmt = null;
									try{
										ipUpdateStmt = AMConnectionPool.getConnection().prepareStatement("update AM_AssociatedExtDevices set IPADDRESS=? where RESID="+resId);
										ipUpdateStmt.setString(1, currentIpAddress);
										ipUpdateStmt.executeUpdate();
									}catch(Exception e){
										e.printStackTrace();
									}finally{
										try{
											if(ipUpdateStmt != null)
												ipUpdateStmt.close();
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
					ExtProdUtil.deleteExtDevices(toDeleteList);
					
					// Asynch- if resources are deleted and still RCA for associated MGs, not yet done
					ArrayList<Integer> MGResIdList = getMgReIsList();
					if(MGResIdList!=null && MGResIdList.size()>0)
						FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups(MGResIdList);	
					}
				}catch (Exception e) {
					errorMessage = e.getMessage();
					if(errorMessage == null){
						errorMessage = FormatUtil.getString("am.webclient.addon.someproblem.message");
					}
					e.printStackTrace();
				}
			}
			else if (!OEMUtil.isRemove("enable.push.integ"))// this is ALERTS_FULL_UPDATE XML document
			{
				try
				{	
					//Updating Last DC Time in Database for AM_INTEGRATEDPRODUCTS
					AMLog.debug("current systemtime : "+System.currentTimeMillis());
					String updateQuery = "update AM_INTEGRATEDPRODUCTS set LASTDC="+System.currentTimeMillis()+" where ID="+prodId;
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
				catch(Exception e){
						e.printStackTrace();
				}
				
				HashMap map = updateAlerts(root,prodId);
				
				// call below only if fetching of interfaces is enabled
				if(root!=null && OEMUtil.isRemove("fetch.extprod.interfaces"))
				{
					HashMap deviceMap = new HashMap();
					try
					{
						NodeList listOfDevices = root.getElementsByTagName("Device");
                        int totalDevices = listOfDevices.getLength();
                        for(int i=0; i<totalDevices; i++)
                        {
                        	//Collect each device details
                            Element deviceNode = (Element)listOfDevices.item(i);
                            deviceMap = ExtProdUtil.getInterfaceDetails(deviceNode,map, deviceMap, prodId,"ALERT_UPDATED", prodName);
                        }
 					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		} 
		catch (ConnectException ce){
			AMLog.debug("INTEGRATION : Connection refused as Server is Not Running");
			errorMessage = FormatUtil.getString("am.webclient.addon.serverhostport.message", new String[]{host, port});
			ce.printStackTrace();
		}
		catch (NoRouteToHostException ne){
			errorMessage = FormatUtil.getString("am.webclient.addon.noroutetohost.message", new String[]{host, port});
			ne.printStackTrace();
			AMLog.debug("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.");
		}
		catch (UnknownHostException ue){
			errorMessage = FormatUtil.getString("am.webclient.addon.unknownhost.message", new String[]{host});
			ue.printStackTrace();
			AMLog.debug("ENTERPRISE : Invalid Host Name.");
		}
		catch (Exception ee){
			errorMessage = ee.getMessage();
			if(errorMessage == null){
				errorMessage = FormatUtil.getString("am.webclient.addon.someproblem.message");
			}
			ee.printStackTrace();
		}
		
		try{
			
			String tempMessage  = null;
			tempMessage         = errorMessage;
			if("Connection reset".equals(errorMessage)){
				errorMessage    =  FormatUtil.getString("am.webclient.opmanager.connection.reset");
			}
			if("Document root element is missing.".equals(errorMessage)){
				if(responseCode != 200){
					errorMessage = FormatUtil.getString("am.webclient.opmanager.noxml");
				}
				else if(responseCode == 200 && !xmlcheck){
						errorMessage 	= null;
				}
				else{
					errorMessage    =  FormatUtil.getString("am.webclient.opmanager.xmlparseerror");
				}
			}
			tempMessage         = errorMessage;
			if(errorMessage == null){
				tempMessage         = "NONE";
			}
			String updateQuery = "update AM_INTEGRATEDPRODUCTS set ERRORMESSAGE='"+(tempMessage != null ? tempMessage.replace("'", "''") : null)+"' where PRODUCT_NAME='"+prodName+"'";
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(updateQuery);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<Integer> getMgReIsList() // get re id list of associated MGs, for which RCA is to be applied after OPM sync
	{
		try{
			ArrayList<Integer> list = new ArrayList<Integer>();
			
			AMConnectionPool amp =  new AMConnectionPool();
			String selectMGQuery = "select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, AM_ManagedObject where "+
									"AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectMGQuery);         			
			while(rs.next()) 
				list.add(rs.getInt("HAID"));	
			amp.closeStatement(rs);
					
			return list;					
		}	
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/******************************************************************************************************************************************/

	/*
		This will return just the protocol, host and port of the URL. For example if the url is https://host:8443/APMExtAlertsInteg?type=all
		then this method will return https://host:8443
	*/

	private static String getHostPort( String url )
	{
		StringTokenizer tokens = new StringTokenizer( url, "/" );
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport;
	}

	private static String getURI( String url )
	{
		StringTokenizer tokens = new StringTokenizer( url, "/" );
		StringBuffer uri = new StringBuffer();
		int i=0;
		while (tokens.hasMoreTokens())
		{
			if( i < 2 )
				tokens.nextToken();
			else
			{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(i==0)
			uri = new StringBuffer("/");
		return uri.toString();
	}    

	//METHOD FOR GETTING THE MAX PRODID
	public int getProdId()
	{
		int prodId=0;
		try
		{
			String selectQuery = "select MAX(ID) as ID from AM_INTEGRATEDPRODUCTS";
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next())
				prodId = set.getInt("ID");
			AMConnectionPool.closeStatement(set);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return prodId;
	}
	//METHOD THAT GETS THE MOD TIME FROM THE PRODUCTS TABLE
	public long getEventModTime(int prodId,String pollInt)
	{
		long currentTime=System.currentTimeMillis();
		long lastPolledTime = currentTime - ((Integer.parseInt(pollInt))*60)*1000;
		long modTime = currentTime - lastPolledTime;

		try
		{
			String selectQuery = "select LASTDC from AM_INTEGRATEDPRODUCTS where ID="+prodId;
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next()){
				modTime = (long)set.getLong("LASTDC");
				if(modTime != -1 && modTime <= currentTime){
					modTime = currentTime - modTime;
				}
			}
			AMConnectionPool.closeStatement(set);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return modTime;
	}
	//METHOD THAT CREATES A NEW FILE
	public File createNewXMLFile(String prodName,String nmsHome,boolean fullUpdate)throws Exception
	{
		String fileName = null;
		if(fullUpdate)
			fileName = prodName+"AllDevices.xml";
		else
			fileName = prodName+"DeviceEvents.xml";
		File xmlEventFile = new File(nmsHome+File.separator+fileName);
		boolean success = xmlEventFile.createNewFile();
		if(!success){
			new File(nmsHome+File.separator+fileName).delete();
			xmlEventFile = new File(nmsHome+File.separator+fileName);
			success = xmlEventFile.createNewFile();
		}
		return xmlEventFile;
	}
	//METHOD FOR CALLING THE RCA ALGORITHM
	public static HashMap updateAlerts(Element root, int prodId){
		
		ArrayList addedList      = null;
		ArrayList<String> resIdsList  = new ArrayList<String>();
		ArrayList<String> attIdsList  = new ArrayList<String>();
		HashMap map = new HashMap();

		try{
			String selectQuery = "select RESOURCENAME,RESOURCEID,ATTRIBUTEID from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where " +
					"AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and " +
					"AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID='"+prodId+"'";
			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next()){
				addedList = new ArrayList();
				addedList.add(set.getInt("RESOURCEID"));
				addedList.add(set.getInt("ATTRIBUTEID"));
				resIdsList.add(set.getString("RESOURCEID"));
				attIdsList.add(set.getString("ATTRIBUTEID"));
				map.put(set.getString("RESOURCENAME"), addedList);
			}
			set.close();
		}catch(Exception exc){  
			exc.printStackTrace();
		}

		Statement stmt = null;
		try{  
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		}catch(Exception e){
			e.printStackTrace();
		}

		try
		{
			String reason = "";
			String deviceName = null;
			String oldIpAddress = null;
			//Asynch- if this is Central/Managed server, append server index
			String idToAppend = "";
			if(!EnterpriseUtil.isAdminServer())
			{
				int masId = EnterpriseUtil.getManagedServerIndex();
				idToAppend = String.valueOf(masId);
			}
			NodeList listOfDevices = root.getElementsByTagName("Device");
			int totalDevices = listOfDevices.getLength();
			ArrayList tempList = new ArrayList();
	
			for(int i=0; i<totalDevices; i++)
			{
				try{
				Element el = (Element)listOfDevices.item(i);
				AMLog.debug("inside updateAlerts - element ["+i+"] > "+el);
				deviceName = el.getAttribute("name");
				if(deviceName.indexOf("\"") != -1)
			    {
			    	deviceName = URLEncoder.encode(deviceName);
			    }
				
				if(map.get(deviceName) != null)
				{
					String deviceDisplayName = el.getAttribute("displayName");
					if(deviceDisplayName.indexOf("\"") != -1)
				    {
						deviceDisplayName = URLEncoder.encode(deviceDisplayName);
				    }
				    String prodName = ExtProdUtil.getProductName(prodId);
				    String deviceType = el.getAttribute("type");
					 //Asynch- append server index for external resource type name
					deviceType = prodName+"-"+deviceType+"-"+idToAppend;
					String deviceCategory = el.getAttribute("category");
					deviceCategory = prodName+"-"+deviceCategory;
				   	String deviceAvaStatus = el.getAttribute("availabilityStatus");
					String deviceHealthStatus = el.getAttribute("healthStatus");
					//modifying the HealthStatus(Critical/Attention) according to Availability Status(Down/Up).
					int healthStatus = Integer.parseInt(deviceHealthStatus);
					//if the health is critical or attention then health status is critical
					if(healthStatus == 2 || healthStatus == 3)
					healthStatus = 4;
					int availabilityStatus = Integer.parseInt(deviceAvaStatus);
					if(availabilityStatus == 2)
					{
						healthStatus = 1;
						availabilityStatus = 0;
					}
					//will always receive 0 or 1 where 1 is for UP and 0 is for DOWN but in DB its different.
					availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2?0:1);
					deviceHealthStatus = healthStatus+"";
					deviceAvaStatus = availabilityStatus+"";

					tempList = (ArrayList) map.get(deviceName);
					int resId = (Integer)tempList.get(0);
					int healthAttriId = (Integer)tempList.get(1);
					//To remove these elements from the ArrayList for which Down Rca is to be applied
					try{
							resIdsList.remove(resId+"");
							attIdsList.remove(healthAttriId+"");
					}catch(Exception e){
							e.printStackTrace();
					}
					
					
					String deviceEventMessage = null;
					if(el.getAttribute("message") != null && !el.getAttribute("message").equals("") ){
						if(el.getAttribute("message").contains("'") ){
							el.setAttribute("message",ExtProdUtil.removeChar(el.getAttribute("message"),'\'' ));
						}
						deviceEventMessage = el.getAttribute("message");
						//Alert message correlation with discrepancy between Health and Availability Status.
						if(healthStatus == 4 && deviceEventMessage.equalsIgnoreCase("Health is clear"))
						{
							deviceEventMessage = "Health is critical";
						}
						if(availabilityStatus == 0)
						{
							deviceEventMessage = "Resource is down";
						}
					}

					//for each device Jump To Link needs to set
					//to the APM AlarmViewer table
					String deviceJumpToLink = ExtProdUtil.getDeviceLink(el,"Link");
					String alarmLink = null;
					Properties alarmProps = ExtProdUtil.getAlarmDetails(el);
					if(alarmProps != null && alarmProps.getProperty("link") != null)
							alarmLink = "/"+alarmProps.getProperty("link");

					AMLog.debug("updateAlerts method  ::: deviceJumoToLink - "+deviceJumpToLink+" alarmLink -"+alarmLink);
					String ipAddress = el.getAttribute("ipAddress");
					
					if (OEMUtil.isRemove("enable.push.integ")) 
					{
						deviceJumpToLink = "/"+deviceJumpToLink+"&extProdName="+prodName;
						
						PreparedStatement psExec=null,psExec1=null;
						psExec    =    AMConnectionPool.getConnection().prepareStatement("update ExternalDeviceDetails set PRODUCTID=? ,DISPLAYNAME=? ,TYPE=? ,"+
															"CATEGORY=? ,AVASTATUS=? ,HEALTHSTATUS=?"+(deviceEventMessage!=null?",MESSAGE=?":"")+", LINK=?  ,IPADDRESS=?"+
										(alarmLink!=null?",ALARMLINK=?":"")+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID="+getResId(deviceName)+")");
						int paramIndex = 1;
						psExec.setInt(paramIndex++, prodId);
						psExec.setString(paramIndex++, deviceDisplayName);
						psExec.setString(paramIndex++, deviceType);
						psExec.setString(paramIndex++, deviceCategory);
						psExec.setInt(paramIndex++, availabilityStatus);
						psExec.setInt(paramIndex++, healthStatus);
						if(deviceEventMessage!=null)
							psExec.setString(paramIndex++, deviceEventMessage);
						psExec.setString(paramIndex++, deviceJumpToLink);
						psExec.setString(paramIndex++, ipAddress);
						if(alarmLink!=null)
							psExec.setString(paramIndex++, alarmLink);
						psExec1   =    AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject set TYPE=?, DISPLAYNAME=? where RESOURCEID="+getResId(deviceName));
						psExec1.setString(1, deviceType);
						psExec1.setString(2, deviceDisplayName);
	
						try{
							psExec.executeUpdate();
							psExec1.executeUpdate();
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							if(psExec!=null)
							psExec.close();
							if(psExec1!=null)
								psExec1.close();
						}
					}
				    String alarmGenDev = DBUtil.getDisplaynameforResourceID(Integer.toString(resId));
					oldIpAddress = ExtProdUtil.getIpAddressForResource(deviceName);
					ExtProdUtil.updateInterfacesNames(el,deviceDisplayName);
					if(!ipAddress.equals(oldIpAddress)){
						ExtProdUtil.updateIPAddress(deviceName, ipAddress);
					}
					
					//MAKE 'ALARM GEN DEVICE' AS ROOT CAUSE IN THE ALARM VIEWER AMONG DEVICE AND ITS INTERFACE
					if(alarmProps != null){
						String alarmGenDev1 = alarmProps.getProperty("alarmGenDev");
						if(alarmGenDev1 != null && !alarmGenDev1.equals("")){
							resId = Integer.parseInt(getResId(alarmGenDev1));
							Properties props = ExtProdUtil.getSpecifiedInterfaceDetails(el,alarmGenDev1, getResId(alarmGenDev1));
							AMLog.debug("updateAlerts : interfaceProps - "+props);
							if(props!=null && !props.isEmpty()){
								if(props.getProperty("healthAttriId") != null && !props.getProperty("healthAttriId").equals(""))
									healthAttriId = Integer.parseInt(props.getProperty("healthAttriId"));
								if(props.getProperty("deviceAvaStatus") != null && !props.getProperty("deviceAvaStatus").equals(""))
									deviceAvaStatus = props.getProperty("deviceAvaStatus");
							}
						}
					}
					ExtProdUtil.applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, stmt);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

				//Asynch- After updating the deviceHealth and deviceAv status, if a resource is down, then run DownRCA on its attributes
				try{ 
					Properties alertProps = FaultUtil.getStatus(resIdsList, attIdsList,true); //Hash Map to get the Severities
			   
					for(int i=0;i< resIdsList.size();i++)
					{
						int resId = Integer.parseInt(resIdsList.get(i));
						int attId = Integer.parseInt(attIdsList.get(i));
						String message, healthSeverity;
						String messageKey = resIdsList.get(i)+"#"+attIdsList.get(i)+"#MESSAGE";
						String healthSeverityKey = resIdsList.get(i)+"#"+attIdsList.get(i);
						message = (String)alertProps.get(messageKey);
						healthSeverity =(String)alertProps.get(healthSeverityKey);
	
						String avaSeverityKey = resIdsList.get(i)+"#"+(attId-1);
						String avaStatus = (String)alertProps.get(avaSeverityKey);
				
						//If a resource is present in the Host Details table but its not filled up in the alerts table.
						if(avaStatus == null){
							avaStatus = "1";
							message = "Health is clear";
							healthSeverity = "5";
						}
						else if(avaStatus.equals("1")){
							avaStatus = "0";
						}else if(avaStatus.equals("5")){
							avaStatus = "1";
						}
						
						ExtProdUtil.applyRCAForExtDevices(resId, attId, avaStatus, System.currentTimeMillis(), reason, message, healthSeverity, stmt);
				
					}
				}catch (Exception e){
					e.printStackTrace();
				}finally{
					try{
						if(stmt  != null){
							stmt.executeBatch();
							stmt.clearBatch();
							stmt.close();
						}
					}catch (Exception e){
						System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
						e.printStackTrace();
					}
				}
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		return map;
	}
	
	//getting resourceid based on the ResourceName.
	public static String getResId(String resName)
	{
		String resId = "-1";
		ResultSet rs = null;

		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME='"+(resName != null ? resName.replace("'", "''") : null)+"'");

			if(rs.next()){
				resId = rs.getString("RESOURCEID");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
				}catch(Exception exp){
					exp.printStackTrace();
			}
		}
		return resId;
	}

	
	
	
	public static String getXMLFromRemoteProductAndInsert(String protocol, String host, 
			String port,String productName, String urlToContact,String status,
			String userName, String password, String byPassAuth,
			String pollingInterval,int prodId,boolean onlyInsertIntoTable)
	{
		boolean fullUpdate = true;	
		Map jobInfo = new HashMap();
		jobInfo.put("PRODUCTNAME",productName);
		jobInfo.put("ID", prodId);
		jobInfo.put("HOST", host);
		jobInfo.put("PORT", port);
		jobInfo.put("PROTOCOL", protocol);
		jobInfo.put("URLTOCONTACT",urlToContact);
		jobInfo.put("USERNAME", userName);
		jobInfo.put("PASSWORD", password);
		jobInfo.put("STATUS", status);
		jobInfo.put("BYPASSAUTH", byPassAuth);
		jobInfo.put("POLLINTERVAL", pollingInterval);
		ProdIntegThread thread = new ProdIntegThread(productName, jobInfo,fullUpdate,onlyInsertIntoTable);
		thread.run();
		return thread.errorMessage;
		
	}
	
		
	/**
	 * For every OPM added, this method will be called and all the device
	 * under that corresponding OPM would be associated with the mentioned MG
	 * @param request
	 * @throws Exception
	 */
	public void addAllOpmanagerDevices(HttpServletRequest request)throws Exception
	{
		//Creating connection objects
		AMConnectionPool amp = AMConnectionPool.getInstance();

		String haid				= null;
		String host         = null;
		String port         = null;
		String protocol     = null;
		String urlToContact = null;
		String userName     = null;
		String password     = null;
		String checkBox     = "true";
		String byPassAuth   = "false";
		int    prodId	= -1;
		String pollingInterval = null;
		ResultSet result = null;

		String query = "select PROTOCOL,HOST,PORT,ID,URL,USERNAME,"+DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD,POLLINGINTERVAL,STATUS,BYPASSAUTH from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='OpManager'";

		ResultSet set1 = AMConnectionPool.executeQueryStmt(query);
		if(set1.next())
		{
			prodId           = set1.getInt("ID");
			host             = set1.getString("HOST");
			port             = set1.getString("PORT");
			protocol         = set1.getString("PROTOCOL");
			urlToContact     = set1.getString("URL");
			userName         = set1.getString("USERNAME");
			password         = set1.getString("PASSWORD");
			pollingInterval	 = set1.getString("POLLINGINTERVAL");
			checkBox         = set1.getString("STATUS");
			byPassAuth       = set1.getString("BYPASSAUTH");
		}
		
		try
		{
			String errorMessage = ProdIntegThread.getXMLFromRemoteProductAndInsert(protocol,host,port,"OpManager",urlToContact,checkBox,userName,password,byPassAuth,pollingInterval,prodId,false);
		if(errorMessage == null)
		{
			query = "select NAME  from EXTERNALDEVICEDETAILS where CATEGORY not in ('OpManager-Desktop','OpManager-Server')";
			
			result = AMConnectionPool.executeQueryStmt(query);
			//Looping through all the devices fetched for the above query and associating them to their particular MG
			while(result.next()){
				 ExtProdUtil.addAndAssociateDevices(result.getString("NAME"),haid,request,prodId+"");
			}
		}
			
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(set1 != null){
					AMConnectionPool.closeStatement(set1);
				}
				if(result != null){
					AMConnectionPool.closeStatement(result);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
	}
	
	public static void main(String args[])throws Exception{
	}
}
