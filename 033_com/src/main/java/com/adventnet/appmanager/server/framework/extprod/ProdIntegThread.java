/*
 * Polls one integrated external product over HTTP, parses the XML device list it returns, and
 * reconciles that list with the external devices already stored locally. The run method reads
 * connection details from the jobInfo map and works out a modification window from the last
 * data-collection time. It then posts the request, parses the reply, and adds or updates each
 * Device element; on a full update it also deletes the parent devices the product no longer
 * reports, and finally records LASTDC and an error text in AM_INTEGRATEDPRODUCTS. For an OpManager
 * full update it first checks the build number and negotiates push mode, and pauses the OPM event
 * queue while the XML is processed. Static fields and flags in ExtConnectorUtil,
 * OPMEventUpdateTask and ExtProdUtil carry state between runs.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtConnectorUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Runnable that performs one sync pass for a single product; getXMLFromRemoteProductAndInsert runs
 * it on the calling thread and reads errorMessage afterwards.
 */
public final  class ProdIntegThread implements Runnable{
	
	/**
	 * Compared against "OpManager" and "OpStor" throughout run to pick product-specific behaviour,
	 * and used as the key when AM_INTEGRATEDPRODUCTS rows are updated.
	 */
	String prodName = null;
	/**
	 * Keys read by run: ID (Integer), HOST, PORT, PROTOCOL, URLTOCONTACT, USERNAME, PASSWORD,
	 * STATUS, BYPASSAUTH, POLLINTERVAL, APIKEY. STATUS and BYPASSAUTH must be non-null, because
	 * run calls equals on them before its try block.
	 */
	Map jobInfo =null;
	/**
	 * Statement ids registered once in the static block and fetched from the relapi pool when
	 * needed.
	 */
	private static int psId_EXTPRODUCT_UPDATE;
	private static int psId_ASSOCIATEDEXT_SELECT;
	/**
	 * Stays null when a run succeeds; it holds the failure text otherwise. Callers read it after
	 * run returns.
	 */
	public String errorMessage = null;
        /**
         * When true, the remote product is asked for every device instead of a time window. This
         * also turns on the deletion of devices it no longer reports and the device-type handling
         * for existing devices.
         */
        boolean fullUpdate = false;
	/**
	 * When true, run neither stores the OpManager build number in opmVersion nor writes the error
	 * message to the database.
	 */
	boolean onlyInsertIntoTable = false;
	
	/**
	 * Set only by the six-argument constructor. A positive diffTimeForUpdate fixes the
	 * modification window; otherwise the window comes from the stored LASTDC.
	 */
	private boolean fromClearQueue = false;
	private long diffTimeForUpdate = -1;

	
	/**
	 * Static, so it is shared by every instance; it changes only through setRequest.
	 */
	private static boolean isRequestFromConfiguration = false;
	/**
	 * Static build number from the most recent OpManager licence check with onlyInsertIntoTable
	 * false. 0 means no check has happened yet, and then incremental polls skip the compatibility
	 * test.
	 */
	private static int opmVersion = 0;
	
	static {
		// Registers both SQL statements with relapi once per class load. A failure is only
		// printed, so the ids keep their default value of 0.
		try{
			psId_EXTPRODUCT_UPDATE = NmsUtil.relapi.getPreparedStatementID("update AM_INTEGRATEDPRODUCTS set ERRORMESSAGE=? where PRODUCT_NAME=?");
			psId_ASSOCIATEDEXT_SELECT = NmsUtil.relapi.getPreparedStatementID("select RESOURCENAME,RESOURCEID,ATTRIBUTEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID=?");
		}
		catch(Exception e){
                        e.printStackTrace();
		}
	}
	/**
	 * Stores the flag in the shared static field and logs it.
	 */
	public static void setRequest(boolean req){
		isRequestFromConfiguration = req;
		AMLog.debug("ProdIntegThread:setRequest:isRequestFromConfiguration >>> "+req);
	}

        /**
         * Incremental poll: fullUpdate and onlyInsertIntoTable are both false.
         */
        public ProdIntegThread(String prodName,Map jobInfo){
		this(prodName,jobInfo, false, false);
        }
        public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate) {
		this(prodName,jobInfo, fullUpdate, false);
	}
        public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate, boolean onlyInsertIntoTable) {

		this.prodName=prodName;
		this.jobInfo=jobInfo;
		this.fullUpdate = fullUpdate;
		this.onlyInsertIntoTable = onlyInsertIntoTable;
	}
        /**
         * Does not delegate to the other constructors, so every field is assigned here, including
         * the clear-queue settings.
         */
        public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate, boolean onlyInsertIntoTable, boolean fromClearQueue, long diffTimeForUpdate) {
		this.prodName=prodName;
		this.jobInfo=jobInfo;
		this.fullUpdate = fullUpdate;
		this.onlyInsertIntoTable = onlyInsertIntoTable;
		this.fromClearQueue = fromClearQueue;
		this.diffTimeForUpdate = diffTimeForUpdate; 		
	}
	/**
	 * Runs one sync pass. Failures are caught and turned into errorMessage rather than thrown,
	 * except for a missing or non-Integer ID, a null STATUS or BYPASSAUTH, or an unparsable poll
	 * interval, all of which are read before the main try.
	 */
	public void run(){
                AMLog.debug("In ProdIntegThread run method: Is FullUpdate : "+fullUpdate);
		// Marks the current thread as running an OPM sync. It is reset at the end of run and when
		// a deletion aborts the device loop.
		MyThreadLocal.setOpmThreadStatus(true);
		// Captured before any network call; it is later stored as LASTDC, so the next poll's
		// window also covers the time this run took.
		long startTime = System.currentTimeMillis();
		String nmsHome = System.getProperty("webnms.rootdir");
		int prodId = (Integer)jobInfo.get("ID");
                // Keeps the ID exactly as passed, possibly -1, for the fallback device lookup by
                // product id inside the device loop.
                int prodIdForTypeCheck = prodId;		
		/* if prodId = -1 implicitly it means that the prod id is to be generated for the prod product name = prodname */
		if(prodId==-1) {
		  prodId = getProdId();
		  prodId++;
		}
		else{
		  prodId = (Integer)jobInfo.get("ID");
		}
		String host = (String)jobInfo.get("HOST");
                String port = (String)jobInfo.get("PORT");
		String protocol = (String)jobInfo.get("PROTOCOL");
                String urlToContact = (String)jobInfo.get("URLTOCONTACT");
		String userName = (String)jobInfo.get("USERNAME");
                String password = (String)jobInfo.get("PASSWORD");
		boolean enabled = ((String)jobInfo.get("STATUS")).equals("true");
		boolean byPassAuth = ((String)jobInfo.get("BYPASSAUTH")).equals("true");
                String pollInt = (String)jobInfo.get("POLLINTERVAL");	
		String encryptedUserName = "";
		String encryptedPassword = "";
		String prodUrl = protocol+"://"+host+":"+port;
		String apiKey = (String)jobInfo.get("APIKEY");

		boolean isOpManager = "OpManager".equals(prodName);
		
		// Products other than OpManager receive a DES-encrypted, URL-encoded user name and
		// password. If encryption fails, both values stay empty strings.
		if(!isOpManager){
			try{
				AMEncryption enc=new AMEncryption("DES","EXTPROD_DES_KEY_PLACEHOLDER");//NO OUT4GOING SEC CHECK         
				encryptedUserName =enc.encrypt0(userName);
				encryptedUserName = URLEncoder.encode(encryptedUserName); // For FORM Change
				encryptedPassword =enc.encrypt0(password);
				encryptedPassword = URLEncoder.encode(encryptedPassword); // For From change
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

                /** this is added to reduce the no of xml documents downloaded
                    -- get the last dc details for the given product and find the
                       the time interval with current time in milliseconds which is
                       returned by getEventModTime ***/
                long modTime = -1;
		long modTimeInMinutes = -1;
                // Incremental polls take the window from the last DC time. Clear-queue runs use
                // diffTimeForUpdate when it is positive, or else the last DC time with a poll
                // interval of "0". Full updates keep -1.
                if(!fullUpdate && !fromClearQueue) {
		    modTime = getEventModTime(prodId,pollInt);
		}else if(fromClearQueue){
			if(diffTimeForUpdate > 0){
			  // Subtracts diffTimeForUpdate from the current time the same way getEventModTime
			  // subtracts the last DC time, giving an elapsed span in milliseconds.
			  modTime = System.currentTimeMillis() - diffTimeForUpdate;
			  AMLog.audit("diffTimeForUpdate:" + diffTimeForUpdate);
        		}
		  	else {
			  modTime = getEventModTime(prodId,"0");
			}
		}
		if(modTime > 0){
			// Rounds up to whole minutes: 90,000 ms is 1.5, which becomes 2; 1 ms becomes 1. Only
			// positive spans are converted, so the value otherwise stays -1.
			modTimeInMinutes = (long)Math.ceil(modTime/(60*1000.0));		
		}		
		int responseCode = -1;		
		boolean xmlcheck = false;
		boolean queuePaused = false;
		try{
			URI uri = new URI(getHostPort(urlToContact));
 		 	HTTPConnection con = new HTTPConnection(uri);
			// send the request to the remote servlet
			NVPair nvpair1 = new NVPair("Pragma", "no-cache");
			NVPair nvpair2 = new NVPair("apiKey",apiKey);
			// The apiKey goes into a header only when ExtProdUtil reports that header as accepted.
			// Otherwise it is sent in the query string or the form.
			NVPair[] headers =  (ExtProdUtil.getIsApiKeyHeaderAccepted() ? new NVPair[]{nvpair1, nvpair2} : new NVPair[]{nvpair1}) ;
			NVPair nvpair3 = null;
	        NVPair nvpair4 = null;
	        NVPair nvpair5 = null;
	        NVPair nvpair6 = null;
		    // Download all xml if modified time < 1 second
			if((fullUpdate && !fromClearQueue) || modTime <= 0) {
				  nvpair3 = new NVPair("test", "test");
			} else if(modTime < 1000 && prodName.equals("OpManager")){ 
				    nvpair3 = new NVPair("modTime", "All");
			} else{
			  nvpair3 = new NVPair("modTime",modTimeInMinutes+"");
		    }
                    // Fixed four slots: index 0 holds the window, index 1 the user name or
                    // userApiKey, index 2 the password, and index 3 is not set here. The push
                    // helpers copy this array and fill positions from 4 upward.
                    NVPair[] formelements = new NVPair[4];
                    formelements[0] = nvpair3;
                    if(!isOpManager) {
                    	// send the username and password unless disable.byPass.authentication is removed, and always for OpStor in IT360
                    	if(!OEMUtil.isRemove("disable.byPass.authentication") || (Constants.isIt360 && prodName.equals("OpStor")  )){
                    	    nvpair4 = new NVPair("userName", encryptedUserName);
                    	    nvpair5 = new NVPair("password",encryptedPassword);
                    	    formelements[1] = nvpair4; 
                    	    formelements[2] = nvpair5;
                    	}
                    }
					
					// For OpManager, slot 1 carries the API key as userApiKey; the credential
					// pairs are never built for OpManager.
					if(prodName.equals("OpManager")){
						nvpair6 = new NVPair("userApiKey",apiKey);
						formelements[1] = nvpair6;
						// While push is enabled, incremental OpManager polls stop here because
						// events arrive by push; full updates and clear-queue runs still poll.
						// Returning inside the try runs the finally block but skips the LASTDC
						// update and the status bookkeeping that follow the try.
						if(!fullUpdate && ExtConnectorUtil.isPushEnabled && !fromClearQueue) {
							AMLog.debug("Not polling "+prodName+" since push is enabled");
							return;
						}						
					}else if(prodName.equals("OpStor") && !fullUpdate && ExtConnectorUtil.getConnectorPropertyAsBoolean("opstorConnector.enable.push.integ")){
						AMLog.debug("Not polling "+prodName+" since push is enabled");
						return;
					}

					// A full OpManager update first fetches the licence details to read the build
					// number before any device data is requested.
					if(fullUpdate && prodName.equals("OpManager")){
						String url = "/api/json/admin/licenseDetails"+(ExtProdUtil.getIsApiKeyHeaderAccepted() ? "" : "?apiKey="+apiKey);
				    	HTTPResponse httpResponse = con.Get(url, "", headers);
				    	if(httpResponse.getStatusCode() == 404){
							AMLog.debug("ProdIntegThread | The requested URL is not found on the remote server. The URL is "+prodUrl); 
		  		    			throw new Exception(FormatUtil.getString("am.webclient.addon.servernotfound.message", new String[] { prodUrl, prodName }));
				    	} else {
				    		String respData = new String(httpResponse.getData());
							JSONObject respJson =  new JSONObject(respData);
							// An "error" key triggers a retry through
							// checkAndChangeApiKeySendingMethod with the full URL. If the retried
							// response still holds an error, its message becomes the exception
							// text.
							if(respJson.has("error")){
								respJson =  new JSONObject(ExtProdUtil.checkAndChangeApiKeySendingMethod(getHostPort(urlToContact)+url, respData, apiKey));
								if(respJson.has("error")){
									AMLog.debug("ProdIntegThread | The response from the remote product is : "+respData);
									throw new Exception(respJson.getJSONObject("error").getString("message"));
								}
							}
				    		//Checking whether the OPM version is compatible with the connector
				    		int opmanagerVersion = Integer.parseInt((respJson.getString("BUILD_NUMBER")).replace(".", ""));
							if(!onlyInsertIntoTable){
					    		opmVersion = opmanagerVersion;
					    	}
					   		if(opmanagerVersion < ExtProdUtil.opmConnectorCompatibleVersion){
					   			AMLog.debug("ProdIntegThread | Compatible OPM version : "+ExtProdUtil.opmConnectorCompatibleVersion+" | Customer trying to integrate OPM version with version : "+ opmanagerVersion + " | Hence returning error message");
								 throw new Exception(FormatUtil.getString("am.webclient.opmconnector.incompatible.message",new String[]{String.valueOf(ExtProdUtil.opmConnectorCompatibleVersion)}));
					   		}
					   		//Check push support in OPM and pass the APM details to OPM
					   		if(!fromClearQueue){
						   		String configUrl = prodUrl+"/servlet/APMIntegConfigServlet";
						   		String oldPushEnabled = ExtConnectorUtil.getConnectorProperty("opmConnector.enable.push.integ");
						   		String pushEnabled = oldPushEnabled;
						   		boolean isUpdateSuccessful = false;
						   		
								String configResp = isPushIntegEnabledInOPM(configUrl, headers, formelements);
								AMLog.debug("configResp:"+configResp);	
								
				
								isUpdateSuccessful = sendAPMDetailsToOPM(configUrl, headers, formelements);
								if(configResp != null && configResp.equals("true")){
									if(isUpdateSuccessful){
									    pushEnabled = configResp;
									}else{
										pushEnabled = "false";
									}
								}else{
									pushEnabled = "false";
								}
								// The setting is persisted and also cached in the static
								// isPushEnabled, which drives the early return for incremental
								// polls on later runs.
								ExtConnectorUtil.setConnectorProperty("opmConnector.enable.push.integ", pushEnabled, prodName);
								ExtConnectorUtil.isPushEnabled = (pushEnabled != null) && (pushEnabled.equals("true"));
					   		}
							// OPM sync mirrors the STATUS value from jobInfo.
							ExtConnectorUtil.enableOPMSync = enabled;
				    	}
				    } else if ("OpManager".equals(prodName) && opmVersion != 0 && opmVersion < ExtProdUtil.opmConnectorCompatibleVersion) {
		    			AMLog.debug("ProdIntegThread | Compatible OPM version : "+ExtProdUtil.opmConnectorCompatibleVersion+" | Current OPM version : "+ opmVersion + " | Hence returning error message");
						throw new Exception(FormatUtil.getString("am.webclient.opmconnector.incompatible.message",new String[]{String.valueOf(ExtProdUtil.opmConnectorCompatibleVersion)}));
		    		}
                    // Appends the deep-fetch query; getURI keeps it because it keeps every path
                    // token after the host.
                    urlToContact += "?fetchType=deep&category=All"; // NodeUpdate
                    if (Constants.isIt360 && prodName.equals("OpStor")) {
                        String edition = "PRO_EDITION";
                        if (EnterpriseUtil.isIt360MSPEdition) {
                            edition = "SP_EDITION";
                        }
                        else if (!EnterpriseUtil.isIt360MSPEdition && EnterpriseUtil.isManagedServer()) {
                            edition = "EE_EDITION";
                        }
                        // indexOf(int) looks for character code 63, '?', so the edition is
                        // appended with '&' when a query string is already present and with '?'
                        // otherwise.
                        if (urlToContact.indexOf(63) != -1) {
                            urlToContact = urlToContact + "&edition=" + edition;
                        }
                        else {
                            urlToContact = urlToContact + "?edition=" + edition;
                        }
                    }
		    AMLog.debug("ProdIntegThread : urlToContact : "+urlToContact+" and parameters : modTime="+modTimeInMinutes);
                    HTTPResponse rsp = null;
                    long l = System.currentTimeMillis();
                    rsp = con.Post(getURI(urlToContact), formelements,headers);
                    responseCode = rsp.getStatusCode();
                    AMLog.debug("ProdIntegThread : Response code received for connecting to "+urlToContact+" is "+responseCode);
                    // For OpStor, a 404 triggers one retry with the servlet name APMExtAlertsInteg
                    // replaced by APMAlertsInteg.
                    if (responseCode == 404 && prodName.equals("OpStor")) {
                        String msg = "The requested URL is not found on the remote server. The URL is " + urlToContact + "\n Hence contacting the server with modified servlet!! The modified URL is ";
                        urlToContact = urlToContact.replaceAll("APMExtAlertsInteg", "APMAlertsInteg");
                        msg += urlToContact;
                        AMLog.debug(msg);
                        rsp = con.Post(getURI(urlToContact), formelements,headers);
                        responseCode = rsp.getStatusCode();
                    }
		      // A remaining 404 is thrown as a NullPointerException carrying a localised message;
		      // the generic catch turns that message into errorMessage.
		      if (responseCode == 404) 
			    {
			    	  System.out.println("The requested URL is not found on the remote server. The URL is "+urlToContact); 
			    	  String tempStr = new String(rsp.getData());
			    	  System.out.println("The response from the Remote product is ===>>> "+tempStr);
			    	  throw new NullPointerException(FormatUtil.getString("am.webclient.addon.servernotfound.message", new String[] { urlToContact, prodName }));
			      }
			      else{
			      byte rawdata[] = rsp.getData();
		   	      AMLog.debug("ProdIntegThread : Response received from "+urlToContact+" after "+(System.currentTimeMillis()-l)+" ms");
					  String rawXML = "";
					  // An empty body gives OpManager a no-data message and other products a
					  // user-name/password message.
					  if (rawdata == null){
						  if(isOpManager){
							  throw new Exception(FormatUtil.getString("am.webclient.integrations.opmconnector.nodata"));
						  }
						  throw new NullPointerException(FormatUtil.getString("am.webclient.addon.userpwd.message", new String[] { prodName }));
					  }
					  rawXML = new String(rawdata, Charset.forName("UTF-8")); 
					  // Records whether an XML declaration arrived; the post-processing uses this
					  // to decide whether "Document root element is missing." counts as an error.
					  if (rawXML.indexOf("<?xml version=") != -1){
					    xmlcheck = true;
					  }
                                                // Pauses event-queue processing, reinitialises the
                                                // queue and schedules the copy task while a full or
                                                // clear-queue push sync processes the XML.
                                                // queuePaused lets the finally block resume
                                                // processing if anything fails.
                                                if (prodName.equals("OpManager") && (fullUpdate || fromClearQueue) && ExtConnectorUtil.isPushEnabled){
							OPMEventUpdateTask.proceedProcessingQ = false;
							queuePaused = true;
							OPMEventQueue.initQueueAndTasks();
							AMLog.audit("OPMEventQueue reinitialized to process the xml in fullUpdate");
							OPMEventQueueCopyTask.scheduleTask();							
						}
                                                // Characters are sanitised before parsing, and the
                                                // text is re-encoded as UTF-8 bytes for the parser.
                                                String escapedXML = ExtProdUtil.sanitizeXmlChars(rawXML);
                                                ByteArrayInputStream bis = new ByteArrayInputStream(escapedXML.getBytes(Charset.forName("UTF-8")));
                                                DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
                                                Document doc = null;
                                                Element root = null;
            
                                                try {
                                                    doc = docBuilder.parse(bis);
                                                    root = doc.getDocumentElement();
                                                }
                                                catch (SAXParseException spe) {
                                                    if (rawdata != null) {    		  
                                                         String response = new String(rawdata);
                                                         if (response.trim().equals("")){
                                                             AMLog.debug("Inside ProdIntegThread======>UpdateAlerts======>No Alerts to Update");
                                                             return;
                                                         }
                                                         else{
                                                             AMLog.debug("Inside ProdIntegThread======>UpdateAlerts======>Response from Servlet=====\n" + response);
                                                             if(response.indexOf("The parameter userName is mandatory") != -1){
                                                               throw new Exception(FormatUtil.getString("am.webclient.opmconnector.incompatible.message",new String[]{String.valueOf(ExtProdUtil.opmConnectorCompatibleVersion)}));
                                                             }
                                                             else{
                                                               throw spe;
                                                             }
                                                         }
                                                     }
                                                }
                                                bis.close();
                                                // Each full-update document is also saved under
                                                // user.dir/temp with a millisecond-timestamp file
                                                // name.
                                                if(doc != null && fullUpdate){
                                                    String fileName = "ExtProdSynchHandler_"+ System.currentTimeMillis() +".xml";
                                                    String dirName = System.getProperty("user.dir")+File.separator+"temp";
                                                    ExtProdUtil.saveDocument(doc, dirName, fileName);
                                                 }
				                 // A root element named Error carries the remote failure text, and
				                 // that text is thrown as the run's error.
				                 String errorMessageInResponse =  ("Error".equals(root.getNodeName()))? root.getTextContent() : null;
			                         if(errorMessageInResponse != null){
                                                    AMLog.debug("ProdIntegThread.run() | Error message received from OpManager which is "+errorMessageInResponse);
						    throw new Exception(errorMessageInResponse);
				                 }
			                         // parentDevMap, keyed by resource name, starts with every
			                         // stored parent device; each one the product still reports is
			                         // removed, and the rest are deleted after the loop. allDevMap
			                         // is passed to updateDevice.
			                         HashMap parentDevMap = ExtProdUtil.getAddedExtDevices(prodId,true);	
						 HashMap allDevMap = null;	
						 allDevMap = ExtProdUtil.getAddedExtDevices(prodId,false);
						 NodeList listOfDevices = root.getElementsByTagName("Device");
				    		 int totalDevices = listOfDevices.getLength();
						 Element deviceNode;
			            		for(int i=0; i<totalDevices ; i++){
                                                    // Checked before each device, so a deletion started
                                                    // elsewhere stops the sync between devices; the
                                                    // deletion cache and the thread status are reset
                                                    // before returning.
                                                    if(Constants.getOpmDeletionStatus()){
                                                       AMLog.debug("OpManager Connector : Delete operation initated, Hence stopping the execution of thread");
                                                       Constants.setOpmDeletionCache(false);
                                                       MyThreadLocal.setOpmThreadStatus(false);
                                                       return;
                                                    }
			            		    deviceNode = (Element)listOfDevices.item(i);
			            		// Incremental polls log every attribute of each device.
			            		if (!fullUpdate&& deviceNode != null) {
			    		        AMLog.debug("Device Details in Auto Sync. Is FullUpdate : " + fullUpdate);
				    	        NamedNodeMap deviceNode_attr = deviceNode.getAttributes();
					    		for(int j = 0; j< deviceNode_attr.getLength(); j++){
						               Node attr = deviceNode_attr.item(j);
						    	       AMLog.debug(attr.getNodeName()+" = "+attr.getNodeValue()+"\t");
						    		}
                                                }
						    	     String resName = deviceNode.getAttribute("name");
							     String category = deviceNode.getAttribute("category"); 
							     String devType = deviceNode.getAttribute("type");						    	 
							     String modDevType = FormatUtil.getModifiedType(devType,prodName);
							     String ipAddress = deviceNode.getAttribute("ipAddress");
                                                             NodeList listOfInterfaces = deviceNode.getElementsByTagName("Interface"); 
                              				     int totalInterfaces = listOfInterfaces.getLength();
			     		            try{
                                                        // A missing or empty category is derived from the
                                                        // resource name.
                                                        if((category == null || category.equals(""))&& resName != null){
                                                            category = ExtProdUtil.getCategory(resName);
                                                        }
                                                        String siteID =  null;
                                                        // siteID is read only in the MSP edition and is null
                                                        // otherwise.
                                                        if(EnterpriseUtil.isIt360MSPEdition()){
                                                            siteID = deviceNode.getAttribute("siteID");
                                                        }
                                                        // The device is looked up first by its modified type
                                                        // and then by the original product id, which may be
                                                        // -1 for a product being added.
                                                        boolean isDeviceExist = ExtProdUtil.isExtDeviceExist(resName,modDevType);
                                                        if(!isDeviceExist){
                                                        	//Check again by the product id when no device of the modified type exists
                                                        	isDeviceExist = ExtProdUtil.isExtDeviceExist(resName,prodIdForTypeCheck);
                                                        }
                                                        AMLog.debug("ProdIntegThread **** resName : "+ resName + " * type : "+devType+" * category : "+category+" * siteID : "+siteID+" * isDeviceExist : "+isDeviceExist);
                                                        // A null category, or one equal to "Unknown" after
                                                        // trimming and ignoring case, skips the device
                                                        // entirely.
                                                        if(category != null && !category.trim().equalsIgnoreCase("Unknown")){
        					              	    // A new device has its interface node messages
        					              	    // adjusted and is then added. Attribute population
        					              	    // is optional, and a failure there does not stop the
        					              	    // add.
        					              	    if(!isDeviceExist ){
						    		                         ExtProdUtil.changeInterfaceNodesMsg(deviceNode);
							    		                 ExtProdUtil.addDevice(deviceNode,resName,prodId+"",category,devType,siteID,ipAddress,prodName);
                                                                                
                                                                                if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")){
                                                                                    try {
        							    		           ExtProdUtil.populateAttrDetails(deviceNode,devType,resName);
                                                                                      }
                                                                                     catch(Exception e) {
                                                                                       e.printStackTrace();
                                                                                      }
        								          }
								    		  AMLog.debug("ProdIntegThread *** successfully added");
							    		 }
							    	 else{ 
							    	   // A device that is still reported is taken out of the
							    	   // deletion candidates.
							    	   if(parentDevMap.containsKey(resName)){
                      						          parentDevMap.remove(resName);
			                                           }
							    		// Only full updates that are not from the clear queue
							    		// refresh the type, attributes, interface RIDs and
							    		// associations of existing devices; other runs go straight
							    		// to alerts and updateDevice.
							    		if(!fromClearQueue && fullUpdate ){
												if(prodName.equalsIgnoreCase("OpManager")){
													//Work around to handle the change in the device type
													ExtProdUtil.handleOPMDeviceTypeChange(deviceNode,resName,modDevType);
												}
                                                                                                if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")){
                                                                                                   try {
							                                 ExtProdUtil.populateAttrDetails(deviceNode,devType,resName);
                                                                                                   }
							                                catch(Exception e) {
	                                                                                                 e.printStackTrace();
                                                                                                    }
                                                                                                 }

												if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")){
												   for(int j=0; j<totalInterfaces; j++) {
						                        	  		Element intf = (Element)listOfInterfaces.item(j);
						                        	  		String intfType = FormatUtil.getModifiedType("Interface", prodName);
				                                                 	String intfName = intf.getAttribute("name");
							                                ExtProdUtil.updateRID(intfName, intfType, prodId);
							    		                         ExtProdUtil.updateAssociatedExtDev(intfName,prodId);
								                          }
												}
						    		               	        ExtProdUtil.updateRID(resName,modDevType,prodId);
								    	                ExtProdUtil.updateAssociatedExtDev(resName,prodId);
                                                            		}
								if (prodName.equalsIgnoreCase("OpManager")) {
                                                                    ExtProdUtil.generateAPMAlert(deviceNode,true);	
                                                                    ExtProdUtil.generateAlarmsFromList(deviceNode);	
						                                }


                                                                if(prodName.equals("OpStor")){
                                                                   //Update Device Node with Alert Info from Attribute Node//
                                                                   ExtProdUtil.updateAlertInfo(deviceNode,resName);
                                                                }
								// Tags the update source so that updateDevice can tell a full
								// synchronisation from a poll.
								if (fullUpdate) {
							    		            	    MyThreadLocal.setSource("FROM_EXT_SYNCH_SERVLET");
								                }
								ExtProdUtil.updateDevice(deviceNode,resName,devType,category,prodId+"",allDevMap,prodName);
								AMLog.debug("ProdIntegThread *** successfully updated - resName:"+resName);
								
							    	      }
					    		    }
							    	else {
							    	         AMLog.debug("ProdIntegThread *** Skipping device : "+resName+" since its category is : "+category);
								}
			     		    	 	   }catch(Exception e){ 
			     		    	 		   AMLog.debug("Exception while adding/updating the device : "+resName);
			     		    			   e.printStackTrace();
			     		    	 	   }
                         }
                       // Leftover parents are deleted only on full updates that are not from the
                       // clear queue. Each parent's interface ids are gathered first, skipping
                       // null, "null" and empty values, and then the device id itself; for
                       // example, device 10 with interfaces 11 and 12 contributes [11, 12, 10].
                       if(!parentDevMap.isEmpty() && fullUpdate && !fromClearQueue){
	        		AMLog.debug("Remaining Parent Devices not in OpManager to delete in AppManager : "+parentDevMap.toString());
				Iterator iterator = parentDevMap.keySet().iterator();
				ArrayList toDeleteList = new ArrayList();
				try{
			    	   while(iterator.hasNext()){
				       String key = (String)iterator.next();
                                       ArrayList tempList = (ArrayList)parentDevMap.get(key);
			    	       // The first element of each map value is the device's resource id
			    	       // string.
			    	       String devId = (String)tempList.get(0);
                                       String[] interfaceIds = ExtProdUtil.getInterfaceIds(ExtProdUtil.getResName(devId));
                                       if ((interfaceIds != null) && (interfaceIds.length > 0)) {        
                                             for (int i = 0; i < interfaceIds.length; i++) {
                                                 String id = (String)interfaceIds[i];
                                                 if ((id != null) && (!id.equals("null")) && (!"".equals(interfaceIds[i]))) {
                                                     toDeleteList.add(interfaceIds[i]);
                                                 }
                                             }
                                       }
                                       toDeleteList.add(devId);
				   }
				   AMLog.debug("ProdIntegThread *** About to delete the devices : "+toDeleteList);
				   ExtProdUtil.deleteExtDevices(toDeleteList); 
				  }catch(Exception e){
				  	e.printStackTrace();
				  }
			       }
//********code to handle lun - start*********************
				  if (prodName.equals("OpStor")) {
                                      // Storage-specific LUN updates run only for OpStor, against
                                      // the same parsed root.
                                      handleLUNs(root, fullUpdate, onlyInsertIntoTable, prodId, prodName);		
			          }
//********code to handle lun - end*********************
		              
			         ArrayList<Integer> MGResIdList = getMgReIsList();
			          if(MGResIdList != null && MGResIdList.size() > 0 ) {
			                 FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups(MGResIdList);
			          }
			           // Performance data for external devices is collected after each poll that
			           // reaches this point.
			           ExtDevicesPerformanceHandler.collectAndSynchData(); 				  
				   PreparedStatement ps = null;
				   try{
					AMLog.debug("current systemtime : "+startTime+" product:"+prodName);
					                    
                                    // Stores the start time, not the end time, as LASTDC. A
                                    // failure here is only printed.
                                    ps = AMConnectionPool.getPreparedStatement("update AM_INTEGRATEDPRODUCTS set LASTDC=? where PRODUCT_NAME=?");
					ps.setLong(1,startTime);        
					ps.setString(2,prodName);
					AMConnectionPool.executeUpdateStmt(ps);
				   }
				   catch(Exception e){
					e.printStackTrace();
				   } finally {
				   AMConnectionPool.closePreparedStatement(ps);
				   }
				   
				   // Resumes the queue and clears queuePaused so that the finally block does not
				   // schedule the task a second time.
				   if(prodName.equals("OpManager") && (fullUpdate || fromClearQueue) && ExtConnectorUtil.isPushEnabled){
						OPMEventUpdateTask.proceedProcessingQ = true;
						OPMEventUpdateTask.scheduleTask(100);
						queuePaused = false;
					}
				    // Sends the "up" mail once after a "down" notice and flips the flags so that
				    // it is not repeated.
				    if(ExtProdUtil.isMailTriggered() && !ExtProdUtil.isUpMailSent()){
														ExtProdUtil.setUpMailSent(true);
														ExtProdUtil.setDownMailSent(false);
														ExtProdUtil.sendMailForOPMStatusChange(false);
													}
			  }
            }
           catch(ConnectException ce){
				opmDownMailNotification();
    	    AMLog.debug("INTEGRATION : Connection refused as Server is Not Running");
			errorMessage = FormatUtil.getString("am.webclient.addon.serverhostport.message",new String[]{host,port});
    		ce.printStackTrace();
    	  }
          catch (NoRouteToHostException ne) {
				opmDownMailNotification();
               	errorMessage = FormatUtil.getString("am.webclient.addon.noroutetohost.message",new String[]{host,port} );
                ne.printStackTrace();
                AMLog.debug("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.");
          }
	   catch(UnknownHostException ue){
				opmDownMailNotification();
               	errorMessage = FormatUtil.getString("am.webclient.addon.unknownhost.message",new String[] {host});
                ue.printStackTrace();
		AMLog.debug("ENTERPRISE : Invalid Host Name.");
          }
          catch(SAXParseException se){
    	    		AMLog.debug("INTEGRATION : Parsing Exception occured");
			errorMessage = FormatUtil.getString("am.webclient.opmanager.xmlparseerror");
    	    		se.printStackTrace();
                }    
          catch(Exception ee){
                  errorMessage = ee.getMessage();
		  if(errorMessage == null)
  		       errorMessage = FormatUtil.getString("am.webclient.addon.someproblem.message");
		  ee.printStackTrace();
	  }
	  finally{
		  // Resumes event-queue processing if the sync paused it and did not reach the normal
		  // resume.
		  if(queuePaused){
			  OPMEventUpdateTask.proceedProcessingQ = true;
			  OPMEventUpdateTask.scheduleTask(100);
		  }
	  }
	  
	  try{
	  /**	 OPM specific changes
		 if the error code is 200, then handle the cases where
		 * 200 paired with (Connection reset) or
		                   (Document root element is missing)
		**/
		String tempMessage = null;
		// tempMessage keeps the original text, and that text, not the localised mapping below, is
		// what gets written to the database.
		tempMessage = errorMessage;
		if("Connection reset".equals(errorMessage)){
			errorMessage = FormatUtil.getString("am.webclient.opmanager.connection.reset");
		}
		// "Document root element is missing." becomes a no-XML message when the status was not
		// 200. With status 200 and no XML declaration it counts as success. With status 200 and a
		// declaration it becomes a parse error.
		if("Document root element is missing.".equals(errorMessage)){
			if(responseCode != 200){
				errorMessage = FormatUtil.getString("am.webclient.opmanager.noxml");
		  	}
			else
		  		/* no error, so the integ has happened */
				if(responseCode == 200 && xmlcheck == false){
					errorMessage = null;
		    		}else
				    errorMessage = FormatUtil.getString("am.webclient.opmanager.xmlparseerror");
	        }
	  /** if there is no errorMessage populate it to know its sync is happened **/
	        if(errorMessage == null){
			tempMessage = "NONE";
		        ExtConnectorUtil.prodNameVsStatus.put(prodName,ExtConnectorUtil.prodStatusUp);
		}
		else{
		        ExtConnectorUtil.prodNameVsStatus.put(prodName,ExtConnectorUtil.prodStatusDown);
		}		
		if(!onlyInsertIntoTable){				    			   					
		   writeErrorMsgInDB(tempMessage);
	    	}
	}catch(Exception ex){
	   ex.printStackTrace();
	}
   
	AMLog.debug("ProdIntegThread : Syncing completed after "+(System.currentTimeMillis()-startTime)+" ms");
	MyThreadLocal.setOpmThreadStatus(false);
		 
    }//end of run() method
	
	
	/**
	 * Returns the distinct HAI-type parents of associated external devices: an empty list if there
	 * are none, and null if the query fails.
	 */
	public  ArrayList<Integer> getMgReIsList(){
		ResultSet rs = null;
		try
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			
			String selectMGQuery="select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, AM_ManagedObject where AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID" + 
                               " and AM_ManagedObject.TYPE='HAI'" ;
			rs=AMConnectionPool.executeQueryStmt(selectMGQuery);
			while(rs.next())
			{
				list.add(rs.getInt("HAID"));
			}
			return list;
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return null;
	}

    private static  String getHostPort(String url){
	StringTokenizer tokens = new StringTokenizer(url,"/");
 	String http = tokens.nextToken();
 	String hostport = tokens.nextToken();
 	return http+"//"+hostport ;
    }

    /**
     * Drops the first two tokens and joins the rest with '/'. "/" is returned only when the URL
     * has no tokens at all, so a URL holding just scheme and host yields an empty string.
     */
    private static  String getURI(String url){
	StringTokenizer tokens = new StringTokenizer(url,"/");
 	StringBuffer uri = new StringBuffer();
 	int i = 0;
	for(i=0;tokens.hasMoreTokens();i++){
		if(i<2)
			tokens.nextToken();
		else{
			uri.append("/");
			uri.append(tokens.nextToken());
		}
	}
	if(i == 0)
		uri = new StringBuffer("/");
     	return uri.toString();
    }
	
	/**
	 * Returns MAX(ID). It is 0 when the table is empty, because getInt maps SQL NULL to 0, and 0
	 * when the query fails.
	 */
	public int getProdId()
        {
           int prodId = 0;
           ResultSet set = null; 
		try {  
			String selectQuery = "select MAX(ID) as ID from AM_INTEGRATEDPRODUCTS";
                        set = AMConnectionPool.executeQueryStmt(selectQuery);
			if(set.next()){
				prodId = set.getInt("ID");
			}						
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
		  AMConnectionPool.closeResultSet(set);
		}
		return prodId;

	}
	/**
	 * Starts from pollInt minutes (for example, "5" gives 300,000 ms), but that value survives
	 * only if the LASTDC lookup throws. A valid past LASTDC yields the milliseconds elapsed since
	 * it, and -1 passes through unchanged. A non-numeric pollInt throws before the try.
	 */
	public long getEventModTime(int prodId, String pollInt){
		long currentTime = System.currentTimeMillis();
		long lastPolledTime = currentTime - Integer.parseInt(pollInt) * 60 * 1000;
                long modTime = currentTime - lastPolledTime;
		ResultSet set = null;    
		try {
			modTime = ExtProdUtil.getLastDCTimeForExtProd(prodId);
			if(modTime != -1 && modTime <= currentTime){	
				modTime = currentTime - modTime;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		return modTime;
	}
	/**
	 * The file name depends on fullUpdate. If the file already exists it is deleted and created
	 * again, and the File is returned in either case.
	 */
	public File createNewXMLFile(String prodName, String nmsHome,boolean fullUpdate)throws Exception {
		    		String fileName = null;
				if(fullUpdate){
					fileName = prodName+"AllDevices.xml";
				}else{
				   fileName =  prodName+"DeviceEvents.xml";
				}
	        		File xmlEventFile = new File(nmsHome+File.separator+fileName);
	        		boolean success = xmlEventFile.createNewFile();
	                        if(!success){
					new File(nmsHome+File.separator+fileName).delete();
					xmlEventFile = new File(nmsHome+File.separator+fileName);
					success = xmlEventFile.createNewFile();
				}
	                return xmlEventFile;
	 }
	 
	/**
	 * Packs the arguments into a jobInfo map and runs a full update synchronously on the caller's
	 * thread. Returns null on success, or the failure text.
	 */
	public static String getXMLFromRemoteProductAndInsert(String protocol, String host,String port, String productName, String urlToContact, String status, String userName, String password,String apiKey,String byPassAuth,String pollingInterval,int prodId,boolean onlyInsertIntoTable) {
		boolean fullUpdate = true;//to download all devices
		Map jobInfo = new HashMap();
		jobInfo.put("PRODUCTNAME",productName);
		jobInfo.put("ID",prodId);
		jobInfo.put("HOST",host);
		jobInfo.put("PORT",port);
		jobInfo.put("PROTOCOL",protocol);
		jobInfo.put("URLTOCONTACT",urlToContact);
		jobInfo.put("USERNAME",userName);
		jobInfo.put("PASSWORD",password);
		jobInfo.put("STATUS",status);
		jobInfo.put("BYPASSAUTH",byPassAuth);
		jobInfo.put("POLLINTERVAL",pollingInterval);
		jobInfo.put("APIKEY",apiKey);		
		ProdIntegThread thread = new ProdIntegThread(productName,jobInfo, fullUpdate ,onlyInsertIntoTable);
		thread.run();
		return thread.errorMessage;
	}

	/**
	 * Reads the stored OpManager row, decoding the password and API key in SQL, and runs a full
	 * sync. Only when that sync reports no error does it add and associate every external device
	 * outside the desktop and server categories.
	 */
	public void addAllOpmanagerDevices(HttpServletRequest request) throws Exception
    {
        String haid = null;
        String host = null;
        String port = null;
        String protocol = null;
        String urlToContact = null;
        String userName = null;
        String password = null;
        String checkBox = "true";
        String byPassAuth = "false";
	int prodId = -1;
        String pollingInterval = null;
        String apiKey = null;
        ResultSet result = null;
        final String query = "select PROTOCOL,HOST,PORT,ID,URL,USERNAME,"+DBQueryUtil.decode(Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD, "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY, POLLINGINTERVAL,STATUS,BYPASSAUTH from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='OpManager'";
        
        // Executed outside the try block, so a query failure propagates to the caller.
        ResultSet set1 = AMConnectionPool.executeQueryStmt(query);

        if(set1.next()) {
          prodId = set1.getInt("ID");
          host = set1.getString("HOST");
          port = set1.getString("PORT");
          protocol = set1.getString("PROTOCOL");
          urlToContact = set1.getString("URL");
          userName = set1.getString("USERNAME");
          password = set1.getString("PASSWORD");
          pollingInterval = set1.getString("POLLINGINTERVAL");
          checkBox = set1.getString("STATUS");
          byPassAuth = set1.getString("BYPASSAUTH");
          apiKey = set1.getString("APIKEY");

        }
        //fetches xml document and add all opmanager devices
        try
        {   
            String errorMessage = null;
            errorMessage = getXMLFromRemoteProductAndInsert(protocol, host, port, "OpManager", urlToContact, checkBox, userName, password,apiKey,byPassAuth,pollingInterval,prodId,false);
            if(null == errorMessage)
            {
                String query1 = "select NAME  from ExternalDeviceDetails where CATEGORY not in ('OpManager-Desktop','OpManager-Server')";
                result = AMConnectionPool.executeQueryStmt(query1);
                while(result.next())
                    {
                        // haid is never assigned, so every call passes null.
                        ExtProdUtil.addAndAssociateDevices(result.getString("NAME"), haid, request, prodId + "");
                    }
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally{
	        	// Both result sets are released through closeStatement; the null checks cover a
	        	// query that was never run.
	        	try {
	                 if(set1 != null){
		                 AMConnectionPool.closeStatement(set1);
	                 }
	                 if(result != null){
	                     AMConnectionPool.closeStatement(result);
	                 }
	        	}
	        	catch (Exception e) {
					e.printStackTrace();
				}
        }
    }
	/**
	 * handle all the updates pertaining to storage Management
	**/
		   private void handleLUNs(Element root,boolean fullUpdate,boolean onlyInsertIntoTable,int prodId,String prodName){
		   	// A full update with onlyInsertIntoTable set passes an empty map of existing LUNs.
		   	// Otherwise the existing LUNs are loaded; on incremental updates the loader also fills
		   	// the resource and attribute id lists, and isAlertUpdate is true.
		   	AMLog.info("Inside ProdIntegThread handleLUNs fullUpdate: "+fullUpdate+" onlyInsertIntoTable: "+onlyInsertIntoTable+" prodName: "+prodName+" prodId: "+prodId);
		   	Hashtable<String,Properties> oldMap = new Hashtable<String,Properties>();
		   	ArrayList<String> resIdsList = new ArrayList<String>();
		   	ArrayList<String> attIdsList = new ArrayList<String>();
		   	if(fullUpdate){
			       		if(!onlyInsertIntoTable){
						oldMap = ExtProdUtil.getInstance().getAddedExtLUNs(prodId,null,null);
				        		AMLog.info("inside ProdIntegThread handleLUNs not onlyInsertIntoTable oldMap : "+oldMap);
				     	}
				    	lunCRED(root,fullUpdate,onlyInsertIntoTable,prodId,prodName,oldMap,false,resIdsList,attIdsList);
		     	}else{
		     		   oldMap = ExtProdUtil.getInstance().getAddedExtLUNs(prodId,resIdsList,attIdsList);	
	    			  AMLog.info("inside ProdIntegThread handleLUNs NO fullUpdate oldMap : "+oldMap);
	    			  AMLog.info("inside ProdIntegThread handleLUNs NO fullUpdate resIdsList: "+resIdsList+" attIdsList: "+attIdsList);    			  		
				  lunCRED(root,fullUpdate,onlyInsertIntoTable,prodId,prodName,oldMap,true,resIdsList,attIdsList);
		     		   
		      }
		   } 
		  
		   private void handleLUNAlertUpdates(ArrayList<String> resIdsList,ArrayList<String> attIdsList){
		   		   String reason = "";
			    	 ArrayList<String> queries = new ArrayList<String>();
			    	 try{			    	 
			    	 		 Properties alertProps = FaultUtil.getStatus(resIdsList,attIdsList,true);
						  
					  for(int i = 0; i<resIdsList.size();i++){
					  
						  String resourceId = resIdsList.get(i);
						  String attributeId = attIdsList.get(i);
						 
						  int resId = Integer.parseInt(resourceId);
						  int attId = Integer.parseInt(attributeId);						  
						  String messageKey = resourceId+"#"+attributeId+"#"+"MESSAGE";
						  String healthSeverityKey = resourceId+"#"+attributeId;
						  String message = (String)alertProps.get(messageKey);
						  String healthSeverity = (String)alertProps.get(healthSeverityKey);
						  String avaSeverityKey = resourceId+"#"+(attId - 1);
						  String avaStatus = (String)alertProps.get(avaSeverityKey);
						  
						  if(avaStatus == null){
							  avaStatus = "1";
							  message = "Health is clear";
							  healthSeverity = "5";
						  }else if(avaStatus.equals("1")){
						  		 avaStatus = "0";
						  }else if(avaStatus.equals("5")){
						   		 avaStatus = "1";
             					  }
             					  					  						    	 	
			    	  	          ExtProdUtil.applyRCAForExtDevices(resId,attId,avaStatus,System.currentTimeMillis(),reason,message,healthSeverity,queries);
			    	  	  }
			    	 }catch(Exception ex){
			    	 	ex.printStackTrace();
			    	 }finally{
			    	 	try{
	                                     if(queries != null && !(queries.isEmpty())){
                                        AMBatchStmtExecutor.executeBatch(queries);
                                     }
				   }catch(Exception ex){
				   	ex.printStackTrace();
				   }
			   }
		   }

		   private void lunCRED(Element root,boolean fullUpdate,boolean onlyInsertIntoTable,int prodId,String prodName,Hashtable<String,Properties> oldMap,boolean isAlertUpdate,ArrayList<String> resIdsList,ArrayList<String> attIdsList){  
		   }

		   
		   /**
		    * Returns the text of the first child of the first ErrorMessage element, or null when
		    * there is none.
		    */
		   public String getErrorMessage(Element root){
			   NodeList nl = root.getElementsByTagName("ErrorMessage");
		  	   if(nl != null && nl.getLength() > 0) {
					Element el = (Element)nl.item(0);
					return el.getFirstChild().getNodeValue();
			   }
			   return null;
		   }

	   /**
	    * Writes msg to ERRORMESSAGE for this product using the pooled statement, which is always
	    * returned to relapi in finally.
	    */
	   public void writeErrorMsgInDB(String msg) {
    	   PreparedStatementWrapper psw = NmsUtil.relapi.fetchPreparedStatement(psId_EXTPRODUCT_UPDATE);
    	   try {
    		PreparedStatement ps  = (PreparedStatement) psw.getPreparedStatement();
	    	ps.setString(1,msg);
    		ps.setString(2,prodName);
    		ps.executeUpdate();
    	   }catch(Exception e) {
    		e.printStackTrace();
	   }finally{
    		  NmsUtil.relapi.returnPreparedStatement(psw);
	   }
      }
	  
      /** map would have the element of the map as resName as the key, resId, attId and displayName as elements of arraylist ***/
	  private static HashMap<String,ArrayList> fetchAssociatedExtProps(int prodId, ArrayList<String> resIdsList, ArrayList<String> attIdsList){
		  HashMap<String,ArrayList> map = new HashMap<String,ArrayList>();
		  ResultSet set = null; 
		  PreparedStatementWrapper psw = NmsUtil.relapi.fetchPreparedStatement(psId_ASSOCIATEDEXT_SELECT);
		  try {
		   PreparedStatement ps  = (PreparedStatement) psw.getPreparedStatement();
		   ps.setInt(1,prodId);
		   set = ps.executeQuery();
		   while(set.next()){
			 ArrayList addedList  = new ArrayList();
			 Integer resId = set.getInt("RESOURCEID");
			 Integer attId = set.getInt("ATTRIBUTEID");
			 addedList.add(resId);
			 addedList.add(attId);
			 addedList.add(set.getString("DISPLAYNAME"));
			 resIdsList.add(resId.toString());
			 attIdsList.add(attId.toString());
			 map.put(set.getString("RESOURCENAME"),addedList);
		   }
	  }
	  catch (Exception exc) {
		  exc.printStackTrace();
	  }
	  finally{
		if(set!=null){
			try{
			set.close();
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
		 }
		NmsUtil.relapi.returnPreparedStatement(psw);
	 }
	 return map;
	 } 
	 
	 /**
	  * Copies the four form slots into five and puts operation=configCheck at index 4. A 200 reply
	  * yields "true" when apmintegrated is "true", the pushSupported value when apmintegrated is
	  * empty, and "false" otherwise. Network exceptions are rethrown so that run reports them;
	  * other errors give "false".
	  */
	 private static String isPushIntegEnabledInOPM(String configUrl,NVPair[] headers,NVPair[] formelements) throws ConnectException,UnknownHostException,NoRouteToHostException{
	 		HTTPResponse hresp = null;
			String pushSupported = "false";
			try{
				URI uri = new URI(getHostPort(configUrl));
                                HTTPConnection con = new HTTPConnection(uri);
				NVPair formElementsNew[] = Arrays.copyOf(formelements.clone(), 5);
				NVPair nvPair = new NVPair("operation","configCheck");
				formElementsNew[4]  = nvPair;
			  	hresp =  con.Post(getURI(configUrl), formElementsNew,headers);
				if(hresp.getStatusCode() == 200){
	                                String resp = new String(hresp.getData());
	                                JSONObject json =  new JSONObject(resp);
					String pushSupportedResponse = json.getString("pushSupported");
					String apmintegrated = json.getString("apmintegrated"); 
					if(apmintegrated != null && apmintegrated.equals("true")){
						pushSupported = apmintegrated;
					}else if(apmintegrated != null && apmintegrated.equals("")){
						pushSupported = pushSupportedResponse;
					}
				} 
			}catch(ConnectException ce){
				throw ce;
			}catch(NoRouteToHostException ne){
				throw ne;
			}catch(UnknownHostException ue){
				throw ue;
			}catch(Exception e){
			    e.printStackTrace();
			}
			return pushSupported;
	    }
	    
	    /**
	     * Extends the form to eleven slots, filling 4–10 with protocol https, this host's name and
	     * resolved address, the ssl.port property, both connector flags and operation=update. It
	     * returns true only for a 200 reply whose "update" is "true"; any exception, including
	     * connection errors, yields false.
	     */
	    private boolean sendAPMDetailsToOPM(String urlToContact, NVPair[] headers, NVPair[] formelements)  throws ConnectException,UnknownHostException,NoRouteToHostException{
		      HTTPResponse hresp = null;
		      boolean isUpdateSuccessful = false;
		      try{
				URI uri = new URI(getHostPort(urlToContact));
				HTTPConnection con = new HTTPConnection(uri);
				NVPair formElementsNew[] = Arrays.copyOf(formelements,11);
				NVPair nvpair = new NVPair("protocol", "https");
				formElementsNew[4]  = nvpair;
				String apmHostName= Constants.getAppHostName();
				String ipAddress = InetAddress.getByName(apmHostName).getHostAddress();
				nvpair = new NVPair("apmhost",apmHostName );
				formElementsNew[5]  = nvpair;
				nvpair = new NVPair("apmIpAddress",ipAddress );
				formElementsNew[6]  = nvpair;
				nvpair = new NVPair("apmport", System.getProperty("ssl.port") );
				formElementsNew[7]  = nvpair;
				nvpair = new NVPair("pushPerfMon", ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes") ? "true" : "false");
				formElementsNew[8]  = nvpair;
				nvpair = new NVPair("fetchInterfaces", ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces") ? "true" : "false");
				formElementsNew[9]  = nvpair;
				nvpair = new NVPair("operation","update");
				formElementsNew[10]  = nvpair;
				hresp =  con.Post(getURI(urlToContact), formElementsNew,headers);
				if(hresp.getStatusCode() == 200){
					String resp = new String(hresp.getData());
					JSONObject json =  new JSONObject(resp);
					String updateResp = json.getString("update");
					isUpdateSuccessful = (updateResp != null && updateResp.equals("true"));
				        AMLog.debug("isUpdateSuccessful:" + isUpdateSuccessful);
				}
			}catch(Exception e){
				isUpdateSuccessful = false;
				e.printStackTrace();
		      }
			return isUpdateSuccessful;
	    } 

	    /**
	     * Sends the down mail when no mail has been triggered yet or the down mail has not been
	     * sent, then marks down as sent and up as unsent, so repeated failures do not resend it.
	     */
	    private void opmDownMailNotification(){
			if(!ExtProdUtil.isMailTriggered() || !ExtProdUtil.isDownMailSent()){
			   ExtProdUtil.setDownMailSent(true);
			   ExtProdUtil.setUpMailSent(false);
			   ExtProdUtil.setMailTriggered(true);
			   ExtProdUtil.sendMailForOPMStatusChange(true);
		}
	    }  
}
