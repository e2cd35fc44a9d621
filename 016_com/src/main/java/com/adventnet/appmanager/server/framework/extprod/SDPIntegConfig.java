/*
 * Detects whether a service desk feed is configured and, for one OEM build, probes whether tickets
 * can be raised over HTTP rather than by mail. init stores the result of isSDPConfigured in the
 * static flag and, when the flag is set and the product name matches, calls getSDPTicketMode. That
 * method creates a sample request through invokeRequestServlet and switches the shared
 * sdpTicketMode to http when the reply reports success. It then removes the sample through
 * deleteSampleRequest, which calls invokeRequestServlet again with a delete operation.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDPIntegConfig
{
    private static final Logger LOGGER = Logger.getLogger("CONSOLE-AGENT");
    /**
     * Starts as mail and becomes http only when getSDPTicketMode sees a successful sample request;
     * nothing shown resets it.
     */
    public static String sdpTicketMode= "mail";
    /**
     * Set by init from the method of the same name, so it reads false until init has run.
     */
    public static boolean isSDPConfigured= false;
    public static void init()
    {
        LOGGER.log(Level.FINE,"SDPIntegConfig initialised");
        isSDPConfigured =    isSDPConfigured();
        // The HTTP probe runs only when a feed row exists and the OEM product name equals this
        // literal; otherwise the mode stays mail.
        if (isSDPConfigured && OEMUtil.getOEMString("product.name").equals("IT360")){
            getSDPTicketMode();
        }

    }
    public static boolean isSDPConfigured()
    {
        AMConnectionPool  cp =  AMConnectionPool.getInstance();
        try
        {
            String urlToContact = "";
            // Configured means only that at least one FEED_URL row carries the service-desk feed
            // name; the feed's URL is not read.
            String query= "SELECT FEED_NAME from FEED_URL WHERE FEED_NAME='"+Constants.serviceDeskPlus+"'";
            ResultSet result = AMConnectionPool.executeQueryStmt(query);
            if(result.next())
            {        	
                LOGGER.log(Level.INFO,"SDPIntegConfig: ServiceDesk configured");
                // The early return skips the close below, so the statement is closed here on the
                // found path.
                AMConnectionPool.closeStatement(result);
                return true;
            }
            AMConnectionPool.closeStatement(result);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }    	
        LOGGER.log(Level.INFO,"SDPIntegConfig: ServiceDesk not configured");
        return false;
    }
    public static void getSDPTicketMode(){
        HTTPResponse rsp =null;
        try{
            // Raising a real sample request is the probe: a 200 status alone is not enough, and
            // the XML operationstatus must also say Success.
            rsp = invokeRequestServlet("AddRequest","Subject","Sample Request");
            if(rsp!=null && rsp.getStatusCode()==200){
                Element respXMLElement=  ExtProdUtil.getHttpResponseXML(rsp);
                String rootTagName = "";
                if( respXMLElement != null ){
                    NodeList nl = respXMLElement.getElementsByTagName("operationstatus");
                    String operationStatusValue = "";
                    if(nl != null && nl.getLength() > 0)
                    {
                        Element el = (Element) nl.item(0);
                        // Only the first operationstatus element's first child text is used; a
                        // status element with no text child throws into the catch, leaving the
                        // mode unchanged.
                        operationStatusValue= el.getFirstChild().getNodeValue() ;
                        if(operationStatusValue.indexOf("\"") != -1){
                            operationStatusValue = operationStatusValue.replaceAll("\"","%22");
                        }
                    }
                    if(! operationStatusValue.equals("") && operationStatusValue.equalsIgnoreCase("Success")){
                        sdpTicketMode="http";
                        // The sample is deleted so the probe leaves no ticket behind; a failed
                        // delete is only logged and the mode stays http.
                        boolean isDeleted = deleteSampleRequest(respXMLElement);
                        if(!isDeleted){
                            LOGGER.log(Level.INFO,"Problem in deleting sample requests ");
                        }
                    }
                    LOGGER.log(Level.INFO,"SDPIntegConfig: ServiceDesk mode is "+sdpTicketMode);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public static HTTPResponse invokeRequestServlet(String operation,String paramName,String paramValue) {
        HTTPResponse rsp =null;
        try{
            AMConnectionPool  cp =  AMConnectionPool.getInstance();
            String urlToContact = "";
            Properties loginParams = ExtProdUtil.getLoginCredentials("ServiceDeskPlus");
            String userName="";
            String password="";
            // With no stored credentials, empty user name and password strings are sent.
            if(loginParams != null)
            {
                userName = loginParams.getProperty("userName");
                password = loginParams.getProperty("password");
            }
            String query= "SELECT PROTOCOL, HOST, PORT FROM ADDONPRODUCTS_URL where PRODUCT_NAME = 'ServiceDesk'";
            ResultSet result = AMConnectionPool.executeQueryStmt(query);
            if(result.next())
            {
                urlToContact =  result.getString("PROTOCOL");
                urlToContact+="://";
                urlToContact+= result.getString("HOST");
                urlToContact +=":";
                urlToContact += result.getString("PORT");
                urlToContact += "/servlets/RequestServlet";
                URI uri = new URI(urlToContact);
                HTTPConnection con = new HTTPConnection(uri);                
                NVPair nvpair1= new NVPair("Pragma","no-cache");
                NVPair nvpair2= new NVPair("username",userName);
                NVPair nvpair3= new NVPair("password",password);
                NVPair nvpair4= new NVPair("operation",operation);
                NVPair nvpair5= new NVPair(paramName,paramValue);
                NVPair nvpair6= new NVPair("requester","guest");
                // The pairs carry cache control, the credentials, the operation, the caller's
                // single parameter and a fixed guest requester, all posted as name-value pairs.
                NVPair [] headers = new NVPair [] { nvpair1,nvpair2,nvpair3,nvpair4,nvpair5,nvpair6 };
                rsp = con.Post(urlToContact,headers);
                AMConnectionPool.closeStatement(result);
                return rsp;
            }
            AMConnectionPool.closeStatement(result);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Null means no URL row was found or a step threw; both callers treat null as failure.
        return rsp;
    }
    public static boolean deleteSampleRequest(Element respXMLElement){
        try{
            // The id comes from the first workorderid element of the AddRequest reply; if none
            // exists, an empty id is sent.
            NodeList nl = respXMLElement.getElementsByTagName("workorderid");
            String workorderId= "" ;
            if(nl != null && nl.getLength() > 0)
            {
                Element el = (Element) nl.item(0);
                workorderId= el.getFirstChild().getNodeValue() ;
                if(workorderId.indexOf("\"") != -1){
                    workorderId = workorderId.replaceAll("\"","%22");
                }
            }
            HTTPResponse rsp = invokeRequestServlet("DeleteRequest","workOrderID",workorderId);                  
            // Success is judged by HTTP status only, not by the operation status in the reply
            // body.
            if(rsp==null ||rsp.getStatusCode()!=200){
                return false;
            }else{
                return true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }    
}
