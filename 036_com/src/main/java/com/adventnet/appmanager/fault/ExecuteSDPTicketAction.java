/*
 * Sends alarm tickets to a help-desk server by one of three routes: an XML request to its REST
 * API, a form post to its request servlet, or an email. It can later close or delete those
 * tickets. sendLogTicket reads the action's settings from the database, builds the subject and
 * body, and picks the route. The REST route goes through logTicketUsingRestApi and
 * executeAndProcessSDPResult, which parses the XML reply and, when an ADD_REQUEST succeeds, stores
 * the work order id in SDP_WORKORDERID under an entity key "resourceID_attributeID" and a
 * severity. closeTicketUsingRestApi finds those rows and posts CLOSE_REQUEST, and each close that
 * succeeds removes the rows for its entity. Static state shared by all calls is the row-ID
 * counter, the cached application URL and the last-cleared-time map.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.agent.utilities.xml.XMLDataReader;
import com.adventnet.agent.utilities.xml.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Executes ticket actions against ServiceDesk:
 * 1) Sending ticket to ServiceDesk (REST API, servlet post or mail)
 * 2) Closing tickets in ServiceDesk
 * 3) Deleting tickets from ServiceDesk
 */
public class ExecuteSDPTicketAction {

    /**
     * Seeded once at class load from DBQueryUtil.getIncrementedID for the ID column of
     * SDP_WORKORDERID. Each REST ticket that carries replacevalues takes the next value with
     * getAndIncrement, and a send that fails hands it back with decrementAndGet. Both steps run
     * inside the synchronized logTicketUsingRestApi.
     */
    private static AtomicInteger incrementedIdVal = new AtomicInteger(DBQueryUtil.getIncrementedID("ID", "SDP_WORKORDERID"));
    
    /**
     * Base URL of this application, built by getApmUrl and then cached. If building it throws, the
     * field stays null and the next call tries again.
     */
    private static String apmUrl = null;

    /**
     * The time the alarm of each entity (ResourceID_AttributeID) was last cleared, for the ticket
     * integrations.
     */
    private static java.util.concurrent.ConcurrentHashMap<String, Long> lastClearedTime = new java.util.concurrent.ConcurrentHashMap<String, Long>();

    static {
        // Builds and caches the base URL at class load, so later callback URLs reuse the cached
        // value.
        getApmUrl();
    }

	/**
     * For creating ticket by calling ServiceDesk RESTAPI
     */
    public synchronized static Hashtable logTicketUsingRestApi(int actionID, Hashtable result, int resID, Properties postProps) {

	// Only IllegalArgumentException is handled here. executeAndProcessSDPResult catches its own
	// failures and reports them through the "success" key of result.
	try {
	    final SDPIntegConfig sdpIntegConfig = SDPIntegConfig.getInstance();
	    final Properties sdHostInfo = sdpIntegConfig.getSDeskInfo();
	    final StringBuilder sdUrl = new StringBuilder(sdHostInfo.getProperty("protocol"));
	    sdUrl.append("://").append(sdHostInfo.getProperty("host")).append(":").append(sdHostInfo.getProperty("port"));
	    sdUrl.append("/sdpapi/request");
	    final PostMethod method = new PostMethod(sdUrl.toString());
	    method.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	    // executeAndProcessSDPResult later reads the operation name back from the reply, and only
	    // ADD_REQUEST leads to a database insert.
	    method.addParameter("OPERATION_NAME", "ADD_REQUEST");

	    // These empty defaults stay when result has no replacevalues. The callbackURL element is
	    // then empty, and an empty entity and severity go into the insert.
	    String callBackUrl = "";
            String entity = "";
            String severity = "";
	    // Stored in result so that executeAndProcessSDPResult can fill the SOURCE and ACTIONID
	    // columns of the work-order row.
	    result.put("resourceId", resID);
	    result.put("actionID", actionID);
	 
            if(result.get("replacevalues") != null) {
                final HashMap valMap = (HashMap)result.get("replacevalues");
                // Builds the entity key in the format that closeTicketUsingRestApi and
                // isDuplicateTicket look up. For example, resID 1001 and attributeID "702" give
                // "1001_702".
                entity = resID+"_"+(String)valMap.get("attributeID");
                severity = (String)valMap.get("SEVERITYASNUMBER");
                try {
                    // Reserves the row ID before sending. The insert reads it back from result,
                    // and the callback URL carries it.
                    result.put("incrementedIdVal", incrementedIdVal.getAndIncrement());
                    // The separators are written as "&amp;" because the URL is placed inside the
                    // XML INPUT_DATA. An XML parser turns them back into plain "&".
                    callBackUrl = getApmUrl()+"/AppManager/xml/clearAlerts?apikey="+sdpIntegConfig.getAdminRestApiKey()+"&amp;entity="+entity+"&amp;incrementedIdVal="+result.get("incrementedIdVal");
                    // the callback URL carries the admin API key, so it is not logged in full
                    AMLog.debug("callBackUrl created for entity : "+entity);
                }
                catch(Exception e) {
		    // A failure here leaves callBackUrl empty, but the ticket is still sent.
		    e.printStackTrace();
                }
            }
        
	    // Builds the XML INPUT_DATA. Technician, subject, description and group go through
	    // SDPIntegUtil.replaceXMLSpecialChars, while priority and category are appended as stored.
	    StringBuilder valToSend = new StringBuilder();
	    valToSend.append("<Operation>");
	    valToSend.append("<Details>");
	    valToSend.append("<technician>");
	    valToSend.append(SDPIntegUtil.replaceXMLSpecialChars(postProps.getProperty("ticketTechnician")));
	    valToSend.append("</technician>");
	    valToSend.append("<subject>");
	    valToSend.append(SDPIntegUtil.replaceXMLSpecialChars(postProps.getProperty("subject")));
	    valToSend.append("</subject>");
	    valToSend.append("<description>");
	    valToSend.append(SDPIntegUtil.replaceXMLSpecialChars(postProps.getProperty("message")));
	    valToSend.append("</description>");
	    valToSend.append("<priority>");
	    valToSend.append(postProps.getProperty("ticketPriority"));
	    valToSend.append("</priority>");
	    valToSend.append("<group>");
	    valToSend.append(SDPIntegUtil.replaceXMLSpecialChars(postProps.getProperty("ticketGroup")));
	    valToSend.append("</group>");
	    valToSend.append("<category>");
	    valToSend.append(postProps.getProperty("ticketCategory"));
            valToSend.append("</category>");
            valToSend.append("<callbackURL>");
	    valToSend.append(callBackUrl);
            valToSend.append("</callbackURL>");
	    valToSend.append("</Details>");
	    valToSend.append("</Operation>");
	    String inputData = valToSend.toString();
            
	    // The form carries three parameters: the operation name, the XML payload and the
	    // technician key read from the integration config.
	    method.addParameter("INPUT_DATA", inputData);
	    String apiKey = sdpIntegConfig.getSdpRestApiKey();
	    method.addParameter("TECHNICIAN_KEY", apiKey);
	    // Sends the request and parses the reply. This always sets "success" to "true" or "false"
	    // in result, and on a successful ADD_REQUEST it inserts the SDP_WORKORDERID row.
	    executeAndProcessSDPResult(method, result, entity, apiKey, severity);
            // Hands back the reserved ID so the next ticket reuses it. This runs only when
            // replacevalues exists, because only then was an ID taken.
            if (result.get("success").equals("false") && result.get("replacevalues") != null) {
                incrementedIdVal.decrementAndGet();
            }
	}
	catch(IllegalArgumentException e) {
	    // The failure text is built around the action's "name" entry in result.
	    result.put("message", FormatUtil.getString("am.webclient.pgmaction.failed", new String[]{(String)result.get("name")}));
	}

	return result;
    }
    /**
     * For processing the all Operations in ServiceDesk by Sending Request to ServiceDesk Through
     * REST API.
     * Request to ServiceDesk 
     * Based on Operation type to ServiceDesk (ADD_REQUEST/CLOSE_REQUEST/DELETE_REQUEST)
     * check the status(true/false) in response 
     * @param PostMethod method (Stores the request parameter properties)
     * @param Hashtable result (Stores the response parameter properties)
     * @param String entity (ResourceID_AttributeID)
     * @param String techieName (TechnicianKey)
     * @param String severity (severity of the alert)
     */
    private static void executeAndProcessSDPResult(PostMethod method, Hashtable result, String entity, String techieName, String severity) {
	// Stays false unless a status child of a result node reads "success", compared without regard
	// to case.
	boolean status = false;
	// Stays 0 when no workorderid node is found, and the inserted row then stores 0.
	int workOrderId = 0;
	int respCode = 0;
	XMLDataReader xmlReader = null;
	try {
	    // Runs the request on the shared client from ConcurrentHttpClient.
	    respCode = ConcurrentHttpClient.getHttpClient().executeMethod(method);
            // result must hold "isTestAction". If it is missing, the exception is caught below and
            // "success" becomes "false". In test mode the database is never touched.
            final boolean isTestAction = result.get("isTestAction").equals("true");
	    if (respCode == 200) {
		xmlReader = new XMLDataReader(method.getResponseBodyAsStream());
		Vector<XMLNode> chinodes = null;
		XMLNode firstLevelNodes = null;
		// Accepts two reply shapes: an API root wrapping response/operation, or the operation
		// element as the root itself.
		if("API".equals(xmlReader.getRootNode().getNodeName())) {
		    firstLevelNodes = xmlReader.getRootNode().getChildNode("response").getChildNode("operation");
		} 
		else {
		    firstLevelNodes = xmlReader.getRootNode();
		}
                // The operation name taken from the reply decides which database step follows.
                final String operation = (String)firstLevelNodes.getAttribute("name");
		chinodes = firstLevelNodes.getChildNodes();
		XMLNode node = null;
		Enumeration<XMLNode> en = chinodes.elements();
                while (en.hasMoreElements()) {
		    node = en.nextElement();
		    if (node.getNodeName().equals("result")) {
			Vector<XMLNode> resultNodeVector = node.getChildNodes();
			Enumeration<XMLNode> en1 = resultNodeVector.elements();
			while(en1.hasMoreElements()) {
			    XMLNode statusNode = en1.nextElement();
			    if(statusNode.getNodeName().equals("status")) {
				// Reading stops at the first status child.
				status = statusNode.getNodeValue().equalsIgnoreCase("success");
				break;
			    }
			}
		    }
		    // Details is read only after a successful status has been seen, so the work order id
		    // is taken only when the result node comes before Details among the children.
		    if(status && !isTestAction && node.getNodeName().equals("Details")) {
			Vector<XMLNode> resultNodeVector1 = node.getChildNodes();
			Enumeration<XMLNode> en2 = resultNodeVector1.elements();
			while(en2.hasMoreElements()){
			    XMLNode workorderidNode = en2.nextElement();
			    if(workorderidNode.getNodeName().equals("workorderid")) {
				// A value that is not numeric throws NumberFormatException. The outer catch then
				// sets "success" to "false" and no row is written.
				workOrderId = Integer.parseInt(workorderidNode.getNodeValue());
				break;
			    }
			}
		    }
		}
                if (status && !isTestAction) {
                    if (operation.equals("ADD_REQUEST")) {
                        // The row stores the reserved ID, the work order id, the action, the
                        // resource ID as text, the entity and the severity. isDuplicateTicket
                        // matches on the last two.
                        String query = "insert into SDP_WORKORDERID (ID,WORKORDERID,ACTIONID,SOURCE,ENTITY,SEVERITY) values (" + (Integer) result.get("incrementedIdVal") + "," + workOrderId + "," + (Integer)result.get("actionID") + ",'" + result.get("resourceId") + "','" + entity + "','" + severity + "')";
                        try {
                            AMConnectionPool.executeUpdateStmt(query);
			}
			catch(SQLException e) {
			    // An insert failure is only printed. "success" is still set to "true" and the
			    // reserved ID is not handed back.
			    e.printStackTrace();
			}
                    }
                    else if (operation.equals("CLOSE_REQUEST")) {
                    	// A successful close removes every row for the entity. Passing 0 means
                    	// deleteSDPTicket adds no ID filter.
                    	deleteSDPTicket(entity, 0);
                    }
		    else {
			// Test-mode calls never reach this point, because the enclosing check excludes
			// isTestAction.
			AMLog.debug("Unsupported Operation");
                    }
                }
		// "true" here means HTTP 200 with a reply that could be parsed. It is set even when the
		// status node did not read success.
		result.put("success","true");
	    }
	    else {
            	// Any status other than 200 counts as failure, and the body is not read.
            	result.put("success","false");
	    }
        }
	catch(Exception exp) {
            exp.printStackTrace();
            result.put("success","false");
	}
	finally {
	    // Runs on every path, so the connection goes back to the shared client's pool.
	    method.releaseConnection();
	}
    }
    /**
     * For deleting the integration Details from the Database Based On Entity
     * @param String entity (ResourceID_AttributeID)
     */
    public static void deleteSDPTicket(String entity, int incrementedIdVal) {
    	// Matches rows by entity key, for example ENTITY='1001_702'.
    	final StringBuilder query = new StringBuilder("delete from SDP_WORKORDERID where ENTITY='"+entity+"'");
        // A non-zero ID narrows the delete to a single row. Zero removes every row for the entity.
        if(incrementedIdVal != 0) {
            query.append("and ID=").append(incrementedIdVal);
        }
    	try {
    	    AMConnectionPool.executeUpdateStmt(query.toString());
    	}
	catch(SQLException e) {
            // A failed delete is only printed, and the caller cannot tell it happened.
            e.printStackTrace();
    	}
    }
    /**
     * Reads the action's mail and ticket settings by actionID and fills in the subject and body. A
     * ticketType of 17 sends through the REST API. Any other type posts to the request servlet or
     * mails, depending on the integration settings. The returned result carries "success" and, on
     * a mail failure, "message".
     */
    protected static Hashtable sendLogTicket(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, int resID, int ticketType) throws SQLException,Exception {

        // Joins the ticket details with the email action of the same ID. Only the mail columns are
        // read from this result set.
        String query = "select AM_SDESK_TICKET_DETAILS.CATEGORY sdcategory,AM_SDESK_TICKET_DETAILS.SUBCATEGORY sdsubcategory,AM_SDESK_TICKET_DETAILS.ITEM sditem,AM_SDESK_TICKET_DETAILS.TICKETGROUP sdgroup, AM_SDESK_TICKET_DETAILS.PRIORITY sdpriority,  AM_SDESK_TICKET_DETAILS.TECHNICIAN sdtechnician, FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_SDESK_TICKET_DETAILS, AM_EMAILACTION where AM_SDESK_TICKET_DETAILS.ID=AM_EMAILACTION.ID and AM_EMAILACTION.ID=" + actionID;

        ResultSet res1 = null;
        try {
            res1 = AMConnectionPool.executeQueryStmt(query);

            // With no matching row, result comes back unchanged and without a "success" key.
            if(res1.next()) {
                String fromAddress = res1.getString("frmaddr");
                String toAddress = res1.getString("toaddr");
                String subject = res1.getString("subj");
                int mailformat = res1.getInt("mailfmt");
                boolean appendmessage = res1.getBoolean("appendmsg");

                // The short message is appended to the subject, for example "Alarm" and "CPU high"
                // give "Alarm - CPU high".
                if((shortMessage != null) && appendmessage) {
                    subject = subject + " - " + shortMessage;
                }

                String mess = res1.getString("mess");
                String ccAddress = "";
                AMLog.debug("FAULT -->Sending Ticket"+result);
                String htmlMess = res1.getString("mess");

                // With appendmessage set, the alarm message acts as a template and the stored text
                // replaces its ~userinfo~ tag. Without it, the stored text is used as it is.
                if(appendmessage) {
                    if(message != null) {
                        // If message is null, mess keeps the stored text.
                        mess = FormatUtil.findReplace(message,"~userinfo~", mess);
                    }
                    if(htmlMessage != null) {
                        // The stored text goes into ~userinfo~ first. The later passes fill any
                        // leftover ~userinfo~ with fixed text and drop ~mytable~.
                        htmlMess = FormatUtil.findReplace(htmlMessage, "~userinfo~", res1.getString("mess"));
                        htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - " );
                        htmlMess = FormatUtil.findReplace(htmlMess, "~mytable~","");
                    }
                }

                if(result.get("replacevalues") != null) {
                    // Dollar tags in the body, the HTML body and the subject are filled from the
                    // same replacevalues map.
                    mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
                    htmlMess = FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
                    subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
                }

                Properties prop = new Properties();

		// Ticket fields come from a second query on the same ID. Properties rejects null values,
		// so a null column throws, the catch absorbs it, and the fields after it stay unset.
		String query2 = "select AM_SDESK_TICKET_DETAILS.CATEGORY sdcategory,AM_SDESK_TICKET_DETAILS.SUBCATEGORY sdsubcategory,AM_SDESK_TICKET_DETAILS.ITEM sditem,AM_SDESK_TICKET_DETAILS.TICKETGROUP sdgroup, AM_SDESK_TICKET_DETAILS.PRIORITY sdpriority,  AM_SDESK_TICKET_DETAILS.TECHNICIAN sdtechnician from AM_SDESK_TICKET_DETAILS where AM_SDESK_TICKET_DETAILS.ID=" + actionID;
		ResultSet res2 = null;

		try {
		    res2 = AMConnectionPool.executeQueryStmt(query2);
		    if(res2.next()) {
			prop.setProperty("ticketCategory", res2.getString("sdcategory"));
			prop.setProperty("ticketPriority", res2.getString("sdpriority"));
			prop.setProperty("ticketTechnician", res2.getString("sdtechnician"));
			prop.setProperty("ticketSubcategory", res2.getString("sdsubcategory"));
			prop.setProperty("ticketItem", res2.getString("sditem"));
			prop.setProperty("ticketGroup", res2.getString("sdgroup"));
		    }
		}
                catch(Exception e) {
		    e.printStackTrace();
                }
		finally{
		    AMConnectionPool.closeStatement(res2);
		}
            
		// Type 17 goes to the REST branch at the end. Every other type uses the servlet or mail
		// routes below.
		if(ticketType != 17) {
                    // Looks up the requester mapped to this profile ID.
                    String query3 = "select REQUESTER from TicketProfileRequesterMapping where PROFILEID=" + actionID;
                    
                    // The MSP edition also reads account and site.
                    if (EnterpriseUtil.isIt360MSPEdition) {
                        // org-based requester for it360 msp edition
                        query3 = "select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID=" + actionID;
                    }
                           
		    ResultSet res3 = null;

		    try{
			res3 = AMConnectionPool.executeQueryStmt(query3);
			if(res3.next())
			{
			    prop.setProperty("ticketRequester", res3.getString("REQUESTER"));
                        if (EnterpriseUtil.isIt360MSPEdition) {
                            // Only values that are not null are set, because Properties rejects
                            // null.
                            if (res3.getString("ACCOUNT") != null) { // NO I18N
                                prop.setProperty("ticketAccount", res3.getString("ACCOUNT")); // NO I18N
                            }
                            if (res3.getString("SITE") != null) { // NO I18N
                                prop.setProperty("ticketSite", res3.getString("SITE")); // NO I18N
                            }
                        }
			}
		    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        AMConnectionPool.closeStatement(res3);
                    }
                        final SDPIntegConfig sdpIntegConfig = SDPIntegConfig.getInstance();
                        // With the Constants.isIt360 flag set and the integration configured, the
                        // servlet post runs first and mail is the fallback.
                        if(Constants.isIt360 && sdpIntegConfig.isSDPConfigured()){
                            prop.setProperty("fromAddress", fromAddress);
                            int respCode = -1;
                            // htmlMess starts as the stored message column, so HTML is chosen
                            // whenever that column is not null.
                            if(htmlMess != null)
                            {
                                prop.setProperty("cType","html");
                                respCode = doPostAsTicket(subject,htmlMess,prop, resID);
                            }
                            else
                            {
                                prop.setProperty("cType","text");
                                respCode = doPostAsTicket(subject,mess,prop, resID);
                            }
                            // Success here means the servlet answered HTTP 200.
                            result.put("success",respCode == 200 ? "true" : "false");
                            if(respCode != 200)
                            {
                                // Mail is sent only when the post returned a status other than
                                // 200, and its outcome overrides "success". If doPostAsTicket
                                // throws, the outer catch ends processing and no mail is sent.
                                SmtpMailer mailer = new SmtpMailer(fromAddress,toAddress,ccAddress,subject);
                                // A null return is treated as sent. Any other value is stored as
                                // the error message.
                                String returnVal = mailer.sendMessage(mess,null,true,htmlMess,mailformat,prop);
                                if(returnVal == null)
                                {
                                    result.put("success", "true");
                                }
                                else
                                {
                                    result.put("success", "false");
                                    result.put("message", returnVal);
                                }
                                mailer.close();
                            }
                            return result;
                        }
                        // Mail mode only sends mail and never posts to the servlet.
                        if (sdpIntegConfig.isSDPConfigured() && sdpIntegConfig.getSdpTicketMode().equalsIgnoreCase("mail")) { //No I18N
                            SmtpMailer mailer = new SmtpMailer(fromAddress,toAddress,ccAddress,subject);
                            String returnVal = mailer.sendMessage(mess,null,true,htmlMess,mailformat,prop);
                            if(returnVal == null)
                            {
                                result.put("success", "true"); //No I18N
                            }
                            else
                            {
                                result.put("success", "false");  //No I18N
                                result.put("message", returnVal); //No I18N
                            }
                            mailer.close();
                            return result;
                        }
			// The default route is a servlet post with no mail fallback.
			prop.setProperty("fromAddress", fromAddress);
			int respCode = -1;
			if(htmlMess != null)
			{
			    prop.setProperty("cType","html");
			    respCode = doPostAsTicket(subject,htmlMess,prop, resID);
			}
			else
			{
			    prop.setProperty("cType","text");
			    respCode = doPostAsTicket(subject,mess,prop, resID);
			}
			result.put("success",respCode == 200 ? "true" : "false");
		}
                else
                {
                    	// The REST route uses the plain-text body and the ticket fields already in
                    	// prop.
                    	prop.put("subject", subject);
                        prop.put("message", mess);
                    	// Returns from inside the try block, and the finally block still closes
                    	// res1.
                    	return logTicketUsingRestApi(actionID, result, resID, prop);
                }
            }
        }
        catch (Exception e) {
            // Exceptions are only printed, so result may come back without a "success" key.
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(res1);    
        }

        return result;
    }
    
    /**
     * Posts one ticket as a form to the servlet and returns the HTTP status. Any exception is
     * printed and thrown again.
     */
    private static int doPostAsTicket(String title,String message,Properties postProps, int resID) throws Exception {
		String bsName = new String();
		String sendBSInfo = OEMUtil.getOEMString("send.bs.info"); // This property has to be set to true if the customer wants to fetch the bs name and include it in the ticket.
		AMLog.debug("AMActionExecuter : The property 'send.bs.info' is set as "+sendBSInfo+" in the OEM.txt file");
		boolean sendBS = false;
		if(sendBSInfo!= null && sendBSInfo.equals("true")){
			sendBS=true;
		}
		// A resID of -1 skips the business-service lookup.
		if(sendBS && resID != -1){
			// Finds the parents of type HAI that contain the resource.
			String query = "select AM_ManagedObject.RESOURCENAME,AM_ManagedObject.RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+resID;
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					String tempName = rs.getString(1);
					String tempId = rs.getString(2);
					// A subgroup is replaced by the name of its top-most parent, and names already
					// collected are skipped. For example, parents A, a subgroup under A, and B
					// give "A,B,".
					if(Constants.isSubGroup(tempId))
					{
						tempName = Constants.getTopMostParentName(tempId);
					}
					if (bsName.indexOf(tempName+",")==-1) {
						bsName = bsName + tempName +",";
					}
				}
				// Strips the trailing comma, so "A,B," becomes "A,B".
				if(bsName.indexOf(",")!=-1) {
					bsName = bsName.substring(0,bsName.lastIndexOf(","));
				}
			}
			catch(Exception e){
				AMLog.debug("Exception while fetching the HAID for resource : "+resID+" in doPostAsTicket");
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
    		
        PostMethod method = null;
 
        try
        {
            final Properties sdHostInfo = SDPIntegConfig.getInstance().getSDeskInfo();
            StringBuilder sdUrl = new StringBuilder(sdHostInfo.getProperty("protocol"));
            sdUrl.append("://").append(sdHostInfo.getProperty("host")).append(":").append(sdHostInfo.getProperty("port"));
            sdUrl.append("/servlets/RequestServlet");
            method = new PostMethod(sdUrl.toString());

            // These four pairs form the request body. The addParameter calls below add the
            // remaining fields after them.
            NameValuePair[] postDataAdd = new NameValuePair[4];
            postDataAdd[0] = new NameValuePair("operation", "AddRequest");

            Properties loginParams = Constants.getLoginCredentials("ServiceDeskPlus");
            // the login credentials hold the password, so only their presence is logged
            AMLog.debug("postProps : "+postProps+", loginParams available : "+(loginParams != null));

		    String userName = "";
            String password = "";
            // The requester is "guest" unless the Constants.isIt360 flag is set and the profile
            // has a mapped requester.
            String reqName="guest";
            // Without stored credentials, the username and password are sent empty.
            if(loginParams != null) {
                userName = loginParams.getProperty("userName");
                password = loginParams.getProperty("password");
            }
            postDataAdd[1] = new NameValuePair("username",userName);
            postDataAdd[2] = new NameValuePair("password",password);

            final boolean isIT360 = Constants.isIt360;
			
            if(isIT360  && postProps.containsKey("ticketRequester"))
            {
               reqName = postProps.getProperty("ticketRequester");
            }

			AMLog.debug("doPostAsTicket: reqName - "+reqName);
            postDataAdd[3] = new NameValuePair("requester",reqName);
            method.setRequestBody(postDataAdd);

            method.addParameter("title",title);
            method.addParameter("subject",title);
            method.addParameter("category",postProps.getProperty("ticketCategory"));
            method.addParameter("subcategory",postProps.getProperty("ticketSubcategory"));
            method.addParameter("item",postProps.getProperty("ticketItem"));
            method.addParameter("technician",postProps.getProperty("ticketTechnician"));
            method.addParameter("group",postProps.getProperty("ticketGroup"));
            method.addParameter("priority",postProps.getProperty("ticketPriority"));
            method.addParameter("emailId",postProps.getProperty("fromAddress"));
            method.addParameter("cType",postProps.getProperty("cType"));
            method.addParameter("description",message);
            method.addParameter("logonDomainName", "Local Authentication");

            // For the MSP edition, fixed account and site names are used when the profile has no
            // mapping.
            if (EnterpriseUtil.isIt360MSPEdition()) { // account and site only for MSP edition
                if (postProps.containsKey("ticketAccount")) {
                    method.addParameter("account",postProps.getProperty("ticketAccount"));
                } else {
                    method.addParameter("account","Dummy Account");
                }
                if (postProps.containsKey("ticketSite")) {
                    method.addParameter("site",postProps.getProperty("ticketSite"));
                } else {
                    method.addParameter("site","Dummy Site");
                }
            }
			// BusinessService is sent only when the OEM flag is on and at least one name was
			// found.
			if(sendBS && !bsName.trim().equals("")){
				method.addParameter("BusinessService",bsName);
			}
            final HostConfiguration hostConfig = method.getHostConfiguration();
           
            // Runs the request with the host configuration of the method itself.
            int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
            AMLog.debug("doPostAsTicket: respCode? "+respCode);
            return respCode;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Thrown again after printing, so sendLogTicket's catch ends the send and the mail
            // fallback is skipped.
            throw e;
        }
        finally
        {
            if(method != null)
            {
		// Returns the connection whether the post succeeded or threw.
		method.releaseConnection();
            }
        }
    }
    /**
     * For calling closeTicketUsingRestApi Method for Deleting the Request from ServiceDesk
     * @param String entity (ResourceID_AttributeID)
     * @param String closeComment ("Health Status : Clear")
     */
    public static Hashtable closeTicketUsingRestApi(String entity,String closeComment) {
    	 // Wraps one entity in a list and matches rows by the ENTITY column.
    	 ArrayList<String> entityList = new ArrayList<String>();
    	 entityList.add(entity);      
    	 return closeTicketUsingRestApi(entityList, closeComment, false, false);
	 
    }
    /**
     * Matches by SOURCE when isDelteMO is true, otherwise by ENTITY.
     */
    public static Hashtable closeTicketUsingRestApi(ArrayList<String> entityList,String closeComment,boolean isDelteMO) {
        return closeTicketUsingRestApi(entityList, closeComment, isDelteMO, false);
    }
    /**
     * Picks the lookup column: SOURCE when isDelteMO is true (this wins if both flags are set),
     * ACTIONID when isDeleteAction is true, and ENTITY otherwise.
     */
    public static Hashtable closeTicketUsingRestApi(ArrayList<String> entityList,String closeComment,boolean isDelteMO, boolean isDeleteAction) {

		// With the REST API disabled, an empty table without a "success" key is returned.
		if(!SDPIntegConfig.getInstance().isRestApiEnabled()) {
		    return new Hashtable();
		}
		Hashtable<String, String> resultMap = new Hashtable<String, String>();
                // Not a test, so each successful close removes the rows for its entity.
                resultMap.put("isTestAction", "false");
		// Each work order id is appended to this base, for example the base URL followed by
		// "/sdpapi/request/4321".
		final StringBuilder sdUrl = new StringBuilder(SDPIntegConfig.getInstance().getSDPUrl());
		sdUrl.append("/sdpapi/request/");
		PostMethod method = null;
		ResultSet rs = null;
		StringBuilder valToSend = new StringBuilder();
	    try
		{
		    // The same close body is reused for every request posted below.
		    valToSend.append("<Operation>");
		    valToSend.append("<Details>");
		    valToSend.append("<closeComment>");
		    valToSend.append(closeComment);
		    valToSend.append("</closeComment>");
		    valToSend.append("</Details>");
		    valToSend.append("</Operation>");

		    String query = "";
		    if(isDelteMO) {
			query = "select WORKORDERID,ENTITY from SDP_WORKORDERID where "+DBQueryUtil.getConditionWithQuotes("SOURCE", entityList);
		    } else if(isDeleteAction) {
                        query = "select WORKORDERID,ENTITY from SDP_WORKORDERID where "+DBQueryUtil.getConditionWithQuotes("ACTIONID", entityList);
                    } else {
                        query = "select WORKORDERID,ENTITY from SDP_WORKORDERID where "+DBQueryUtil.getConditionWithQuotes("ENTITY", entityList);
		    }

		    rs = AMConnectionPool.executeQueryStmt(query);
		    String workOrderId = null;
		    String entity = null;
		    // Sends one POST per row, reusing resultMap. The returned "success" therefore reflects
		    // only the last row, and when no rows match it is absent.
		    while(rs.next()) {

			workOrderId = rs.getString("WORKORDERID");
			entity = rs.getString("ENTITY");
			String urlToPost = sdUrl.toString().concat(workOrderId);

			method = new PostMethod(urlToPost);
			method.addParameter("OPERATION_NAME", "CLOSE_REQUEST");
			method.addParameter("TECHNICIAN_KEY", SDPIntegConfig.getInstance().getSdpRestApiKey());
			method.addParameter("INPUT_DATA", valToSend.toString());
			    
			try {
			    // The entity comes from the row, so closes selected by SOURCE or ACTIONID still
			    // delete by ENTITY. A success removes every row for that entity.
			    executeAndProcessSDPResult(method, resultMap, entity, null, null);
			}
			catch(Exception e) {
			    e.printStackTrace();
			}
		    }
		}
		catch(Exception e) {
		    e.printStackTrace();
		} 
		finally{
		    AMConnectionPool.closeStatement(rs);    
		}

		return resultMap;
    }
    /** 
     * Delete the Request in servicdesk  
     * @param workOrderId id of the request to delete
     * @param restApiKey login key for the ServiceDesk authentication
     * @param sdUrl  ServiceDesk URL
     */
    public static boolean deleteTicketUsingRestApi(String workOrderId ,String restApiKey , String sdUrl){

        // Stays false if building or sending the request throws.
        boolean isSuccess = false;
        PostMethod method = null;
        try {             
                // Appends the id directly to sdUrl, so sdUrl must already end with the path
                // separator.
                sdUrl = sdUrl.concat(workOrderId);
                method = new PostMethod(sdUrl);
                method.addParameter("TECHNICIAN_KEY", restApiKey);
                method.addParameter("OPERATION_NAME", "DELETE_REQUEST"); 
                Hashtable<String,String> resultMap = new Hashtable<String,String>();
                // Test mode keeps executeAndProcessSDPResult from touching SDP_WORKORDERID. The
                // work order id passed as entity is therefore never used.
                resultMap.put("isTestAction", "true");
                executeAndProcessSDPResult(method, resultMap, workOrderId, null, null);
                // "true" means the server answered HTTP 200, whatever its status node said.
                isSuccess = "true".equals(resultMap.get("success"));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return isSuccess ;
   }
    /**
     * For Testing The SDPTicket Configuration Settings
     * With ServiceDesk Settings and storing them when the test request succeeds
     * @param sdpConfigProps (Stores REST API key, Url Details)
     */
    public static HashMap<String, String> SdeskConfigUsingRestApi(Properties sdpConfigProps) {

        // Starts as failure, and only a stored configuration switches it to success.
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("success", "false");
        // Empty properties are rejected before any request is made.
        if(sdpConfigProps.isEmpty()) {
            resultMap.put("message", "Configuration should not be empty");
            return resultMap;
        }
        else {                        
		String restApiKey = sdpConfigProps.getProperty("restApiKey");
                try {
                    int workOrderId = 0 ;
                    String sdpUrl = sdpConfigProps.getProperty("restApiUrl");
                    // Sends an empty <Operation/> as a test request. A success status together
                    // with a workorderid confirms the key and URL, and the test request is deleted
                    // afterwards.
                    String valtoSend = "<Operation/>";
                    final PostMethod method = new PostMethod(sdpUrl);
                    method.addParameter("OPERATION_NAME", "ADD_REQUEST");
                    method.addParameter("INPUT_DATA", valtoSend);
                    method.addParameter("TECHNICIAN_KEY", restApiKey);
                    boolean isSuccess = false;
                    String statusMsg = "" ;
                    try {  
			int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(method);
			if(respCode == 200) {
                            XMLDataReader xmlReader = new XMLDataReader(method.getResponseBodyAsStream());
                            Vector<XMLNode> chinodes = null;
                            XMLNode firstLevelNodes = null;
                            if("API".equals(xmlReader.getRootNode().getNodeName())) {
                                firstLevelNodes= xmlReader.getRootNode().getChildNode("response").getChildNode("operation");
                            }
                            else {
                                firstLevelNodes = xmlReader.getRootNode();
                            }
                            chinodes = firstLevelNodes.getChildNodes();
                            XMLNode node = null;
                            Enumeration<XMLNode> en = chinodes.elements();
                            while (en.hasMoreElements()) {
                                node = en.nextElement();
                                if (node.getNodeName().equals("result")) {
                                    Vector<XMLNode> resultNodeVector = node.getChildNodes();
                                    Enumeration<XMLNode> en1 = resultNodeVector.elements();
                                    while(en1.hasMoreElements()) {
                                        XMLNode statusNode = en1.nextElement();
                                        if(statusNode.getNodeName().equals("status")) { 
                                            // The status is compared with exact case here. Reading
                                            // does not stop at status, so the message child is
                                            // also collected.
                                            isSuccess = statusNode.getNodeValue().equals("Success");
                                        }else if (statusNode.getNodeName().equals("message")){
                                            statusMsg = statusNode.getNodeValue();
                                        }
                                    }
				}
                                if(isSuccess && node.getNodeName().equals("Details")){
                                    Vector<XMLNode> resultNodeVector1 = node.getChildNodes();
                                    Enumeration<XMLNode> en2 = resultNodeVector1.elements();
                                    while(en2.hasMoreElements()) {
                                        XMLNode workorderid = en2.nextElement();
                                        if(workorderid.getNodeName().equals("workorderid")) {
                                            workOrderId = Integer.parseInt(workorderid.getNodeValue());
                                            break;
                                        }
                                    }
                                }
                            }
                            // The configuration is stored only when the status was success and a
                            // non-zero work order id came back.
                            if(isSuccess && workOrderId!=0) {
                                // Treats SERVICEDESK_RESTAPI as a single-row table: it updates if
                                // any row exists, otherwise it inserts.
                                String insQuery =  "select APIKEY from SERVICEDESK_RESTAPI";
                                ResultSet rs = AMConnectionPool.executeQueryStmt(insQuery); 
                                try {
                                    if (rs.next()) {
                                        // The update has no WHERE clause, so it rewrites every
                                        // row.
                                        insQuery = "update SERVICEDESK_RESTAPI set APIKEY = ?,PROTOCOL = ? ,HOST = ?, PORT = ?";
                                    }
                                    else {
                                        insQuery = "insert into SERVICEDESK_RESTAPI (APIKEY,PROTOCOL,HOST,PORT) values (?,?,?,?)";  
                                    }
                                    PreparedStatement ps = AMConnectionPool.getPreparedStatement(insQuery);
                                    try {
                                        ps.setString(1, restApiKey);
                                        ps.setString(2, sdpConfigProps.getProperty("protocol"));
                                        ps.setString(3, sdpConfigProps.getProperty("host"));
                                        ps.setString(4, sdpConfigProps.getProperty("port"));
                                        AMConnectionPool.executeUpdateStmt(ps);
                                    }
                                    finally {
                                        AMConnectionPool.closePreparedStatement(ps);
                                    }
                                    resultMap.put("success", "true");
                                    resultMap.put("workorderid", ""+workOrderId);
                                    // Deletes the test request, using restApiUrl as the base for
                                    // the id. Its outcome does not change resultMap.
                                    deleteTicketUsingRestApi(""+workOrderId, restApiKey,  sdpUrl);
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
				finally
				{
				    AMConnectionPool.closeStatement(rs);
				}
                            }
                            // The server's message is returned whether the test succeeded or not.
                            resultMap.put("message", statusMsg);
			}
			else {
			    // A reply other than HTTP 200 gives the generic configuration-failure text.
			    resultMap.put("message", FormatUtil.getString("ServiceDeskConfiguration.failure"));
			}
                    }
		    catch(Exception ex) {
			resultMap.put("message", FormatUtil.getString("ServiceDeskConfiguration.failure"));
			ex.printStackTrace();
		    }
		    finally {
			method.releaseConnection();
		    }
                }
		catch(Exception e) {
		    e.printStackTrace();
		    // Reached when building the request itself throws, before anything is sent.
		    resultMap.put("message", "Log ticket to ServiceDesk using REST API is failed");
		}
        }

        return resultMap;
    }
    /**
     * For  Checking the Duplicate Request based on ResourceID, AttributeID, Severity
     * @params resourceID attributeID Severity
     */
	public static boolean isDuplicateTicket(int resID, int attributeID, int severity)
	{
		// Uses the same "resID_attributeID" key that logTicketUsingRestApi stores, plus the
		// severity. For example, 1001, 702 and 1 match ENTITY '1001_702' with SEVERITY 1.
		String  ticketQry = "select ID from SDP_WORKORDERID where ENTITY='"+resID+"_"+attributeID+"' and SEVERITY="+severity;
		boolean isDuplicateTicket = false;
		ResultSet rs = null;
		try{
		    rs = AMConnectionPool.executeQueryStmt(ticketQry);
		    // Any matching row marks the ticket as a duplicate.
		    isDuplicateTicket = rs.next();
		}
		 catch(SQLException e) {
	            	 // If the query fails, false is returned, so the ticket is treated as new.
	            	 e.printStackTrace();
	          }
		finally
		{
		    AMConnectionPool.closeStatement(rs);
		}
		return isDuplicateTicket;
	}
     
    public static void setLastClearedTime(String entity, long clearedTime) {
        // A later call for the same entity overwrites the earlier time.
        lastClearedTime.put(entity, clearedTime);
    }

    /**
     * @return the time the entity's alarm was last cleared, or -1 if it was not cleared since start
     */
    public static long getLastClearedTime(String entity) {
        // Returns -1 when the entity has no recorded time.
        Long time = lastClearedTime.get(entity);
        return time != null ? time : -1;
    }

    private static String getApmUrl() {
        
        // Returns the cached value once it has been built. The class initializer builds it first.
        if(apmUrl != null) {
            return apmUrl;
        }
        try {
            String protocol = "http";
            // Uses the plain web port over http by default.
            String webPort = System.getProperty("webserver.port");
            // web port 0 means only the SSL port is in use
            if(webPort != null && webPort.equals("0")) {
                protocol = "https";
                // Switches to the SSL port and https when the web port is "0".
                webPort = System.getProperty("ssl.port");
            }
            final String hostName = Constants.getAppHostName();
            // For example, webserver.port "0" and ssl.port "8443" give https followed by the host
            // name and ":8443".
            apmUrl = protocol+"://"+hostName+":"+webPort;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return apmUrl;
    }
}
