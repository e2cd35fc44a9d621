/*
 * Polls one web-service monitor as a Thread that reschedules itself on the "WebService_Monitor"
 * scheduler every poll interval. Each run skips collection while the resource is unmanaged or
 * under maintenance. Otherwise it first checks availability with a GET on the endpoint, and only
 * when that succeeds and full collection is on does it post each stored SOAP request. It records
 * execution time and response per instance, applies thresholds and RCA, and removes operations the
 * service no longer knows. Static helpers turn an XSLT-transformed response into attributes, store
 * them, and drop attributes a changed transform no longer yields.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.server.wsm.util.SOAPUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WSMDataCollector extends Thread {

    /**
     * Id of the monitor resource; it selects the AM_WSM_Config row and is the PARENTID under which
     * operation instances are found in AM_PARENTCHILDMAPPER.
     */
    private int resourceid = -1;
    private Scheduler scheduler = null;
    private WSCallConstructor wsc = null;
    /**
     * Holds the ENDPOINT column once the constructor has read it; if no row is found it stays "",
     * so new URL("") in checkAvailability throws and the resource is reported down.
     */
    private String wsdl = "";
    private AMThresholdApplier ta = new AMThresholdApplier();
    /**
     * When false, run does nothing, not even rescheduling, so clearing this ends the polling chain
     * after the current run.
     */
    private boolean enabled = true;
    private String wsdlUrl;
	/**
	 * Target of every SOAP POST in invoke; getHostPort and getURI split it into the connection
	 * root and the request path.
	 */
	private String endPointUrl;
    /**
     * When non-null, invoke registers it with the password in AMAuthorizationPrompter.authinfo
     * before posting.
     */
    private String username;
    private String password;
    private String serviceName;
    /**
     * Filled once by the static block from conf/HTTPResponseCode.props; a load failure is printed
     * and leaves it empty.
     */
    private static Properties props = new Properties();
    /**
     * Every charset name the JVM reports, added both as given and lower-cased, so getCharSet can
     * accept "UTF-8" and "utf-8" alike.
     */
    public static ArrayList<String> availablecharsets = new ArrayList<String>();

    static{
            // The props file is loaded before the charsets are listed, so if the file is missing
            // the exception skips the loop and availablecharsets stays empty, making getCharSet
            // return null for every content type.
            FileInputStream fis = null;
            try {

                    fis = new FileInputStream(new File("conf" + File.separator + "HTTPResponseCode.props"));
                    props.load(fis);
                    SortedMap<String, ?> map = Charset.availableCharsets();
                    for(Iterator<String> i = map.keySet().iterator() ; i.hasNext();){
                        Object o = i.next();
                        availablecharsets.add(o.toString());
                        availablecharsets.add(o.toString().toLowerCase());
                    }
            }
            catch(Exception exp){
                exp.printStackTrace();
            }
            finally{
                // fis is null when the FileInputStream constructor threw; the NullPointerException
                // catch absorbs that close attempt.
                try {
                    fis.close();
                }catch(NullPointerException ne){//No need to do anything over here
                }catch(Exception ee ){//ignore over here
                }
            }
    }

    public void setEnabled(boolean temp) {
        this.enabled = temp;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reads the monitor's configuration row; with no row all fields but resourceid and wsdl stay
     * null, and a query failure is printed and leaves them as they were.
     */
    public WSMDataCollector(int resourceid) {
        this.resourceid = resourceid;
        ResultSet rs = null;
        try {
            // The password column is wrapped by DBQueryUtil.decode and aliased PASSWORD so
            // rs.getString("PASSWORD") finds it; resourceid is an int, so it is concatenated
            // directly.
            rs = AMConnectionPool.executeQueryStmt("select WSDLPATH,SERVICENAME,USERNAME," + DBQueryUtil.decode(Constants.ENCODEKEY, "password") + "PASSWORD,ENDPOINT from AM_WSM_Config where RESOURCEID=" + resourceid);
            if (rs.next()) {
                this.wsdlUrl = rs.getString("WSDLPATH");
				this.endPointUrl = rs.getString("ENDPOINT");
                this.username = rs.getString("USERNAME");
                this.password = rs.getString("PASSWORD");
                this.serviceName = rs.getString("SERVICENAME");
                // The same ENDPOINT value backs both wsdl and endPointUrl, so the availability GET
                // and the SOAP POSTs go to one URL.
                this.wsdl = rs.getString("ENDPOINT");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }finally{
            // Closing through the pool releases the statement behind rs whether or not a row was
            // read.
            AMConnectionPool.closeStatement(rs);
        }



    }
    /**
     * Each run schedules the next one: pollInterval is in minutes, so POLLINTERVAL "5" puts the
     * next run at start + 300000 ms. A missing pollInterval makes parseInt throw before any try,
     * and then no next run is scheduled.
     */
    public void run() {
        if (isEnabled()) {
            long start = System.currentTimeMillis();
            HashMap resinfo = getResourceInfo();
            // getResourceInfo stores POLLINTERVAL as a string, hence the cast and parse.
            int pollinterval = Integer.parseInt((String)resinfo.get("pollInterval"));
            // Unmanaged and maintenance checks both skip collection but still reschedule, so
            // polling resumes by itself once the state changes.
            if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))) {
                try {
                    scheduler = Scheduler.getScheduler("WebService_Monitor");
                    // The next time is computed from start, not from the end of the run, so a slow
                    // collection does not push later polls back.
                    scheduler.scheduleTask(this, start + (pollinterval * 60 * 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceid), 3501, System.currentTimeMillis())) {
                try {
                    scheduler = Scheduler.getScheduler("WebService_Monitor");
                    scheduler.scheduleTask(this, start + (pollinterval * 60 * 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            try {
                collectData(start, resinfo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                scheduler = Scheduler.getScheduler("WebService_Monitor");
                scheduler.scheduleTask(this, start + (pollinterval * 60 * 1000));
            }

        }

    }

    /**
     * Hands every instance with an empty SOAP request to WSMProcess.migrateInstance along with its
     * ids and operation name; collectData calls it before reading the instances again, so the
     * second read sees what migration changed.
     */
    private void checkForMigration() {
        try {
            ArrayList<Properties>  instanceValues = getInstanceValues();
            for(Properties operationProps : instanceValues){
                String soaprequest = operationProps.getProperty("soapRequest");
                // getInstanceValues stores "" when SOAPREQUEST is null, so an empty value is
                // matched here as well.
                if(soaprequest == null || soaprequest.length() == 0){
                    int instanceid = Integer.parseInt(operationProps.getProperty("instanceid"));
                    int operationid = Integer.parseInt(operationProps.getProperty("operationid"));
                    String name = operationProps.getProperty("name");
                    WSMProcess.migrateInstance(resourceid, instanceid, operationid, name);
                }
            }
        } catch (Exception exe) {

            exe.printStackTrace();
        }
    }

    /**
     * Joins this resource's child instances with their operations and returns one Properties per
     * row with keys instanceid, soapRequest, soapAction, operationid and name. On a query error it
     * returns the rows read so far, possibly none.
     */
    private ArrayList getInstanceValues() {
        String query = null;
        ResultSet rs = null;
        Properties operationProps = null;
        ArrayList<Properties> operations = new ArrayList<Properties>();
        try {
                query = "select AM_WSM_Instance.ID as INSTANCEID"
                    + ",AM_WSM_Instance.OPERATIONID,AM_WSM_Instance.SOAPREQUEST,AM_WSM_Instance.SOAPACTION, AM_WSM_Operation.NAME from AM_WSM_Instance,AM_PARENTCHILDMAPPER,AM_WSM_Operation where AM_PARENTCHILDMAPPER.PARENTID="+resourceid
                    +" and AM_WSM_Operation.ID=AM_WSM_Instance.OPERATIONID AND AM_PARENTCHILDMAPPER.CHILDID=AM_WSM_Instance.ID";
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                operationProps = new Properties();
                operationProps.setProperty("instanceid", rs.getString("INSTANCEID"));
                String soapRequest = rs.getString("SOAPREQUEST");
                 // Properties rejects null values, so missing SOAPREQUEST and SOAPACTION are
                 // stored as "" to keep every key present.
                 if (soapRequest != null) {
                     operationProps.setProperty("soapRequest", soapRequest);
                 } else {
                     operationProps.setProperty("soapRequest", "");
                 }
                String soapaction = rs.getString("SOAPACTION");
                if (soapaction != null) {
                        operationProps.setProperty("soapAction", soapaction);
                }
                else {
                    operationProps.setProperty("soapAction", "");
                }
                String operationid = rs.getString("OPERATIONID");
                // OPERATIONID and NAME are not null-guarded; a null makes setProperty throw,
                // ending the loop with the earlier rows only.
                operationProps.setProperty("operationid", operationid);
                 String name = rs.getString("NAME");
                operationProps.setProperty("name", name);

                operations.add(operationProps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The statement is closed through the pool even when reading stopped on an exception.
            if (rs != null) {
                try {
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return operations;
    }


    /**
     * Order matters: availability is checked first and the instances are polled only when the
     * endpoint answered and full data collection is on for this resource.
     */
    private void collectData(long coltime, HashMap resinfo) throws Exception {

        boolean isavailable = checkAvailability(coltime, resinfo);
        if (!isavailable) {
            return;
        }

        if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid))) {
            return;
        }

        this.checkForMigration();
        ArrayList<Properties> operations = getInstanceValues();
        // Each instance has its own try, so one failing operation does not stop the others.
        for(Properties operationProps : operations) {
            ResultSet res = null;
            try {
                HashMap responseInfo = invoke(operationProps);
                // The "SOAPRequest" key carries the formatted response, or "none" when invoke
                // failed.
                String SOAPResponse = (String)responseInfo.get("SOAPRequest");
                String errorcode = (String)responseInfo.get("errorcode");
                // A response containing "No such operation" sends the instance to the removal
                // branch. A failed call gives "none" and takes the storing branch, e.g. a refused
                // connection stores execution time -1 and reports the 3504 threshold with value 0.
                if(!SOAPResponse.contains("No such operation")){
                    // invoke puts executionTime as a Long, so it goes through toString before
                    // being parsed.
                    long executionTime = Long.parseLong(responseInfo.get("executionTime").toString());
                    String operationId = operationProps.getProperty("instanceid");
                     operationProps.getProperty("name");
                    // The response text is bound as a parameter; the statement is closed in the
                    // finally even if execute throws.
                    PreparedStatement ps = AMConnectionPool.getPreparedStatement("Insert into AM_WSM_OperationData (INSTANCEID,EXECUTIONTIME,COLLECTIONTIME,SOAPRESPONSE) values (?,?,?,?)");
                    try {
                        ps.setString(1, operationId);
                        ps.setLong(2, executionTime);
                        ps.setLong(3, coltime);
                        ps.setString(4, SOAPResponse);
                        ps.execute();
                    } finally {
                        ps.close();
                    }
                    // Execution time is checked under code 3506 and the response text is
                    // pattern-matched under code 3507, both against the instance id.
                    this.ta.applyThreshold(Integer.parseInt(operationId), 3506, executionTime, coltime);
                    this.ta.applyPatternMatcher(Integer.parseInt(operationId), 3507, SOAPResponse, coltime, "Content Matched");
                    AMRCAnalyser rca = new AMRCAnalyser();
                    // RCA runs for the parent resource first and then for the instance in
                    // whichever branch follows.
                    rca.applyRCA(this.resourceid, 3505, coltime);
                    // errorcode "1" reports value 0 with the error text under code 3504; anything
                    // else reports value 1.
                    if(errorcode.equals("1")){
                            String error = (String)responseInfo.get("error");
                            this.ta.applyThreshold(Integer.parseInt(operationId), 3504,0L,coltime, error);
                            rca.applyRCA(Integer.parseInt(operationId), 3505, coltime);
                    }
                    else {
                        this.ta.applyThreshold(Integer.parseInt(operationId), 3504,1L,coltime);
                        rca.applyRCA(Integer.parseInt(operationId), 3505, coltime);
                    }
                }
                else{
                    // The operation no longer exists on the service: remove it and mark the instance
                    String instanceID = operationProps.getProperty("instanceid");
                    int operationID = -1;
                    // The operation id is read again from AM_WSM_Instance rather than taken from
                    // operationProps.
                    res = AMConnectionPool.executeQueryStmt("select OPERATIONID from AM_WSM_Instance where ID="+instanceID);
                    if(res.next()){
                        operationID = res.getInt("OPERATIONID");
                    }
                    try{
                        if(operationID != -1){
                            // Both deletes share one try, so if the first fails the mapping delete
                            // is skipped; the DCSTARTED update has its own try and runs
                            // regardless.
                            AMConnectionPool.executeUpdateStmt("delete from AM_WSM_Operation where id="+operationID);
                            AMConnectionPool.executeUpdateStmt("delete from AM_WSM_OperationWSDLMap where OPERATIONID="+operationID);
                        }
                    }catch(Exception se){se.printStackTrace();}
                    try{
                        // The instance's AM_ManagedObject row is set to DCSTARTED=3.
                        AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=3 where RESOURCEID="+instanceID);
                    }catch(Exception se){se.printStackTrace();}
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // res is only opened in the removal branch; elsewhere it stays null and nothing is
                // closed.
                if (res != null) {
                    AMConnectionPool.closeStatement(res);
                }
            }
        }
    }

    /**
     * Returns a map with "SOAPRequest" (formatted response or "none"), "errorcode" ("0" or "1"),
     * "error" on failure, and "executionTime" in ms once the POST has returned, else -1.
     */
    public HashMap invoke(Properties wsdlProps) {
        HashMap responseInfo = new HashMap();

        StringBuffer str = new StringBuffer();
        String avaialability ="0";
        String availmess="DataCollection Successful";
        long respTime=-1;
        String responseTime="";
        String response = "-";
        String errmsg = null;
        String requestXml = "";
        // A null endPointUrl makes getHostPort throw inside the outer try, so invoke returns an
        // error map.
        String urlstr = endPointUrl;
        String soapAction = "";
        // Preset to -1 so a failure before the POST returns reports -1 as the execution time.
        responseInfo.put("executionTime", respTime);

        // The credentials are keyed by the current thread's hash code, so a later call on the same
        // thread replaces the entry. This block sits outside the try: a null password makes
        // setProperty throw out of invoke into collectData's per-instance catch.
        if(username !=null){
            Properties auth = new Properties();
            auth.setProperty("username",username);
            auth.setProperty("password",password);
            AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()) ,auth);
        }

        try {
            URI uri = new URI(getHostPort(urlstr));
            HTTPConnection con = new HTTPConnection(uri);
            con.setContext("default");
            // HTTPClient takes the timeout in milliseconds, so a request may wait up to two
            // minutes.
            con.setTimeout(120000);
            HTTPResponse rsp = null;
            byte[] wsdlResponse = null;

            try {
                 if (wsdlProps.getProperty("soapRequest") != null) {
                     requestXml = wsdlProps.getProperty("soapRequest");
                 }
                 if (wsdlProps.getProperty("soapAction") != null) {
                     soapAction = wsdlProps.getProperty("soapAction");
                 }

                requestXml = requestXml.trim();
                // The trimmed request is encoded with the platform default charset.
                byte[] xmldata = requestXml.getBytes();
                NVPair nvpair = new NVPair("Pragma", "no-cache");
                NVPair nvpair1 = new NVPair("Content-Type", "text/xml;charset=UTF-8");
                NVPair nvpair2 = new NVPair("SOAPAction", soapAction);
                NVPair[] headers = {nvpair, nvpair1, nvpair2};
                // The timing covers only the Post call; getData runs after endtime is taken.
                long starttime = System.currentTimeMillis();
                rsp = con.Post(getURI(urlstr), xmldata, headers);
                long endtime = System.currentTimeMillis();
                respTime = endtime - starttime;
                responseInfo.put("executionTime", respTime);
                wsdlResponse = rsp.getData();

            } catch (Exception e) {

                // The exception type picks availmess, but the returned map carries e.getMessage()
                // as the error whichever branch ran.
                if (e instanceof ConnectException) {
                    availmess = "Resource is down";
                    // A ConnectException without a message makes indexOf throw here; the outer
                    // catch then returns an error map of the same shape.
                    if (e.getMessage().indexOf("Connection timed out") != -1) {
                        errmsg = "Host cannot be reached, Check Proxy settings";
                    }
                } else if (e instanceof NoRouteToHostException) {
                    availmess = "Host cannot be reached, Check Proxy settings";
                } else if (e instanceof InterruptedIOException) {
                    availmess = "Connection Timed Out. Check whether the server is reachable";
                } else if (e instanceof ProtocolException) {
                    availmess = "The Service cannot be used";
                } else {
                    availmess = e.getMessage();
                    e.printStackTrace();
                }
                avaialability = "1";
                e.printStackTrace();
                responseInfo.put("SOAPRequest","none");
                responseInfo.put("errorcode","1");
                responseInfo.put("error",e.getMessage());
                return responseInfo;
            } finally {
                // Runs on the catch's return too, so the stream is closed on success and on
                // failure once a response exists.
                if (rsp != null) {
                    rsp.getInputStream().close();
                }

            }
            // The charset is chosen in order: the Content-Type header, then a meta tag in the
            // body, then the platform default, e.g. "text/xml; charset=UTF-8" decodes as UTF-8.
            if (wsdlResponse != null) {
                // A missing header gives null, which getCharSet absorbs and returns as null,
                // moving on to the meta-tag scan.
                String contentype = rsp.getHeader("Content-Type");
                String charset = getCharSet(contentype);
                if (charset == null) {
                    String charsetfrommetattag = getCharSetFromMetaTag(wsdlResponse);
                    if (charsetfrommetattag == null) {

                        response = new String(wsdlResponse);
                    } else {
                        response = new String(wsdlResponse, charsetfrommetattag);
                    }
                } else {
                    // readInput returns null if decoding fails; the equals call below then throws
                    // into the outer catch, which returns an error map.
                    response = readInput(wsdlResponse, charset);
                }
            }
           
            responseTime=respTime+"";
            // response still "-" means no body was read.
            if (respTime<0 || response.equals("-")) {
                responseTime ="-";
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            responseInfo.put("SOAPRequest","none");
            responseInfo.put("errorcode","1");
            responseInfo.put("error",e.getMessage());
            return responseInfo;
        }

        if (!response.equals("-")) {
            String mess = "";
            try {
                // A SOAP fault is recognised by substring alone; only then is the body parsed.
                if (response.contains("faultcode") || response.contains("faultstring")) {
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    DocumentBuilderFactory document = DocumentBuilderFactory.newInstance();
                    // The response comes from a remote service; refuse DTDs and external entities
                    document.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    document.setExpandEntityReferences(false);
                    DocumentBuilder builder = document.newDocumentBuilder();
                    Document doc = builder.parse(is);
                    // The faultstring text is preferred, then faultcode, then the localized down
                    // message.
                    mess = getFaultString(doc,"faultstring");
                    if (mess =="") {
                        mess = getFaultString(doc,"faultcode");
                    }
                    if (mess =="") {
                        mess = FormatUtil.getString("am.webclient.wsm.operation.availability.down");
                    }
                    responseInfo.put("errorcode","1");
                    responseInfo.put("error",mess);
                    // A fault returns errorcode "1" together with the formatted response. A parse
                    // failure is printed and falls through to the success result below.
                    responseInfo.put("SOAPRequest",SOAPUtil.FormatWSDL(response));
                    return responseInfo;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached for normal responses and when no body was read, in which case "-" is what gets
        // formatted.
        responseInfo.put("SOAPRequest",SOAPUtil.FormatWSDL(response));
        responseInfo.put("errorcode","0");
        return responseInfo;
    }

     /**
      * Returns the text of the first child of the first element with this tag name. No such
      * element, or an element with no children, throws inside the try and gives "".
      */
     private String getFaultString(Document doc, String tagname) {
          String message = "";
          try {
                        if (doc.getElementsByTagName(tagname) == null) {
                            return message;
                        }
                        org.w3c.dom.NodeList nodes = doc.getElementsByTagName(tagname);
                        org.w3c.dom.Element elename = (org.w3c.dom.Element) nodes.item(0);
                        org.w3c.dom.NodeList firstnode = elename.getChildNodes();
                        if (firstnode.item(0).getNodeValue()!= null) {
                        message = firstnode.item(0).getNodeValue();
                        }
                        return message ;
                    }
               catch (Exception ex) {
                   ex.printStackTrace();
               }
          return message;
          }

    /**
     * Decodes the bytes with the named charset one char at a time; despite its name the second
     * parameter is a charset name. An unsupported name throws UnsupportedEncodingException, an
     * IOException, so null is returned.
     */
    public static String readInput(byte[] buf, String contenttype) {
        StringBuffer buffer = new StringBuffer();
        try {

            Reader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf), contenttype));

            int ch;
            while ((ch = in.read()) > -1) {
                buffer.append((char) ch);
            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * StringTokenizer skips empty tokens, so "//" collapses. A URL with fewer than two
     * slash-separated parts throws NoSuchElementException to the caller.
     */
    private static String getHostPort(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        String http = tokens.nextToken();
        String hostport = tokens.nextToken();
        return http + "//" + hostport + "/";
    }

    private static String getURI(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        StringBuffer uri = new StringBuffer();
        int i = 0;
         i =0;
        while (tokens.hasMoreTokens()) {
            if (i < 2) {
                tokens.nextToken();
            } else {
                uri.append("/");
                uri.append(tokens.nextToken());
            }
            i++;
        }
        if (uri.length() == 0) {
            uri = new StringBuffer("/");
        }
        return uri.toString();
    }

    /**
     * Scans the body, decoded with the platform default, for the first meta line containing
     * "Content-Type". From content="text/html; charset=UTF-8" the second quote-delimited token is
     * "text/html; charset=UTF-8", which getCharSet turns into "UTF-8".
     */
    private static String getCharSetFromMetaTag(byte[] wsdlResponse) {
        BufferedReader br = new BufferedReader(new StringReader(new String(wsdlResponse)));
        try {
            String s = br.readLine();

            while (s != null) {


                if (s.indexOf("<meta") != -1 || s.indexOf("<META") != -1) {
                    // A meta tag without Content-Type is skipped and the scan moves on to the next
                    // line.
                    if(s.indexOf("Content-Type") == -1){
                            s = br.readLine();
                    }
                    else{
                        // With no content= on the line, indexOf gives -1 and substring throws
                        // StringIndexOutOfBoundsException, which returns null.
                        String content = s.substring(s.indexOf("content="), s.length());
                        StringTokenizer s1 = new StringTokenizer(content, "\"");

                        if (s1.hasMoreTokens()) {
                            String token = s1.nextToken();
                            // With fewer than two quoted tokens this throws
                            // NoSuchElementException, caught below as null.
                            token = s1.nextToken();
                            if (token.indexOf("charset") != -1) {

                                String temp1 = getCharSet(token);
                                return temp1;
                            }
                        }
                        // The first Content-Type meta line decides: if it names no charset, null
                        // is returned without looking further.
                        br.close();
                        return null;
                    }
                }
                else {
                    s = br.readLine();
                }

            }
        }catch(StringIndexOutOfBoundsException ex){
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Reads only the second ';' segment. "text/xml; charset=utf-8" gives "utf-8", "text/xml" gives
     * null, and "text/xml; action=x; charset=utf-8" falls back to ISO-8859-1. Any result must be
     * in availablecharsets, else null.
     */
    private static String getCharSet(String contenttype) {


        try {
            StringTokenizer tokens = new StringTokenizer(contenttype, ";");
            String token = tokens.nextToken();

            if (!tokens.hasMoreTokens()) {
                return null;
            }

            token = tokens.nextToken();
            token = token.trim();
            tokens = new StringTokenizer(token, "=");
            // The default applies when the second segment is not a charset parameter, e.g.
            // "boundary=x".
            String charset = "ISO-8859-1";
            if (tokens.hasMoreTokens()) {
                token = tokens.nextToken();
                token = token.trim();
                if (token.equalsIgnoreCase("charset")) {
                    // "charset=" with no value makes nextToken throw, and the catch returns null.
                    charset = tokens.nextToken().trim();
                }
            }
            // The upper-case form is checked too, although the list holds only the given and
            // lower-cased names.
            if (!availablecharsets.contains(charset) && !availablecharsets.contains(charset.toLowerCase()) && !availablecharsets.contains(charset.toUpperCase())) {
                return null;
            }

            return charset;
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * GETs the wsdl URL and records the result. A status below 300 stores the response time,
     * reports availability 1 and returns true. Any other status or any exception reports
     * availability 0 with time -1 and returns false.
     */
    private boolean checkAvailability(long coltime, HashMap resinfo) {

        boolean available = false;
        AMRCAnalyser rca = new AMRCAnalyser();
        try {

            URL url = new URL(wsdl);
            HTTPConnection con = new HTTPConnection(url);
            String username = (String) resinfo.get("username");
            String password = (String) resinfo.get("password");

            // Credentials come from resinfo, not from the fields, and are registered only when
            // both are non-empty. A null username throws here and is handled as the resource being
            // down.
            if (!username.equals("") && !password.equals("")) {
                Properties userinfo = new Properties();
                userinfo.setProperty("username", username);
                userinfo.setProperty("password", password);
                 AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()) ,userinfo);
            }

            // The response time covers only the Get call.
            long start = System.currentTimeMillis();
            HTTPResponse res = con.Get(url.getFile());
            long end = System.currentTimeMillis();

            System.out.println("WSMDataCollector : Status Code for " + this.wsdl + " : " + res.getStatusCode());

            // Any status of 300 or more, redirects included, is handled as down.
            if (res.getStatusCode() < 300) {
                long execTime = end - start;
                // A failure while storing the time is logged but does not change the availability
                // outcome.
                try {
                    String query = "insert into AM_WSM_WebServiceData (RESOURCEID,EXECUTIONTIME,COLLECTIONTIME) values (" + resourceid + "," + execTime + "," + coltime + ")";
                    AMConnectionPool.executeUpdateStmt(query);
                    this.ta.applyThreshold(resourceid, 3503, execTime, coltime);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("DataCollection cannot be done for the wsdl " + this.wsdl);
                    Thread.dumpStack();
                }
                // Availability value 1 goes through code 3501; a returned severity of 5 sets the
                // success message as the resource's error text.
                int sev = this.ta.applyThreshold(resourceid, 3501, 1L, coltime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 1, sev, execTime, coltime);
                if (sev == 5) {
                    AMDataCollectionHandler.getInstance().updateError(resourceid, FormatUtil.getString("am.webclient.wsm.polling.success.message"));
                }
                rca.applyRCA(resourceid, 3502, coltime);
                return true;
            } else {
                // A bad status reports availability 0, and a severity of 1 stores a failure text
                // naming the URL and the status code.
                int sev = this.ta.applyThreshold(resourceid, 3501, 0L, coltime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 0, sev, -1L, coltime);
                if (sev == 1) {
                    AMDataCollectionHandler.getInstance().updateError(resourceid, FormatUtil.getString("am.webclient.wsm.datacollection.failed.text", new String[]{this.wsdl, String.valueOf(res.getStatusCode())}));
                }
                rca.applyRCA(resourceid, 3502, coltime);
            }

        } catch (Exception e) {
            e.printStackTrace();
            int sev = this.ta.applyThreshold(resourceid, 3501, 0L, coltime, e.toString());
            AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, 0, sev, -1L, coltime);
            if (sev == 1) {
                AMDataCollectionHandler.getInstance().updateError(resourceid, FormatUtil.getString("am.webclient.wsm.datacollection.failed.text", new String[]{this.wsdl, e.getMessage()}));
            }
            rca.applyRCA(resourceid, 3502, coltime);
        }
        // available is never set to true, so this return is false; only the success branch returns
        // true itself.
        return available;
    }

    /**
     * Returns pollInterval, username, password (decoded) and timeout as strings; with no row the
     * map is empty, and with several rows the last one wins.
     */
    private HashMap getResourceInfo() {
        HashMap ret = new HashMap();
        String query = "select POLLINTERVAL,USERNAME, " + DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD") + " as PASSWORD,TIMEOUT from AM_WSM_Config where resourceid=" + this.resourceid;
        try {
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                ret.put("pollInterval", rs.getString("POLLINTERVAL"));
                ret.put("username", rs.getString("USERNAME"));
                ret.put("password", rs.getString("PASSWORD"));
                ret.put("timeout", rs.getString("TIMEOUT"));
            }
            // Closed only after a successful read; an exception while reading skips this close.
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void print(String message) {
        System.out.println("WSMDataCollector : " + message);
    }

    /**
     * Applies the XSLT (xslt, an XML document) to the XML response and gives the attributes it
     * picks: each element of the transform's output without child elements is an attribute, its
     * tag the name and its text the value, e.g. an output of
     * &lt;Attributes&gt;&lt;Status&gt;up&lt;/Status&gt;&lt;/Attributes&gt; gives Status=up.
     */
    public static HashMap transformXML(String response, String xslt) throws Exception {
        javax.xml.transform.TransformerFactory tf = javax.xml.transform.TransformerFactory.newInstance();
        // Secure processing limits what the stylesheet may do while it transforms the response.
        tf.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // no external DTDs or stylesheets are read
        tf.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
        tf.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        javax.xml.transform.Transformer transformer = tf.newTransformer(new javax.xml.transform.stream.StreamSource(new StringReader(xslt)));
        javax.xml.transform.dom.DOMResult out = new javax.xml.transform.dom.DOMResult();
        transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(response)), out);
        HashMap attributes = new HashMap();
        // "*" returns every element in document order, the root included. Only leaf elements
        // count, with trimmed text, and a repeated tag keeps its last value, e.g.
        // <A><x>1</x><x>2</x></A> gives x=2.
        org.w3c.dom.NodeList elements = ((Document) out.getNode()).getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(i);
            if (element.getElementsByTagName("*").getLength() == 0) {
                attributes.put(element.getTagName(), element.getTextContent().trim());
            }
        }
        return attributes;
    }

    /**
     * Stores the attributes picked from a response (name to value) for the resource: an attribute
     * of the monitor type (AM_ATTRIBUTES, AM_CAM_DC_ATTRIBUTES of the resource's group, a child of
     * parentId, the type's health attribute, in AM_ATTRIBUTESDEPENDENCY) is made the first time a name is seen, numeric when its
     * value is a number (kept in AM_Script_Numeric_Data and archived to archiveTable, its threshold
     * applied), else text (AM_CONFIGURATION_INFO); the resource is mapped to it
     * (AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER) and its value of this poll written.
     */
    public static void addXSLTAttributes(long parentId, HashMap attrMap, String resID, long collTime, String monitorType, String archiveTable) throws Exception {
        // resID must parse as an int; otherwise this throws before anything is written.
        int resourceId = Integer.parseInt(resID);
        HashMap textValues = new HashMap();
        // The group's id is the resource id itself; it is created with monitorType as its name,
        // and only when missing and there is at least one attribute.
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("select GROUPID from AM_CAM_DC_GROUPS where GROUPID=?");
        ps.setLong(1, resourceId);
        ResultSet rs = ps.executeQuery();
        boolean hasGroup = rs.next();
        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        if (!hasGroup && !attrMap.isEmpty()) {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values (?,?,?)");
            ps.setLong(1, resourceId);
            ps.setString(2, monitorType);
            ps.setLong(3, resourceId);
            ps.executeUpdate();
            AMConnectionPool.closePreparedStatement(ps);
        }
        for (Object key : attrMap.keySet()) {
            String name = String.valueOf(key);
            // String.valueOf turns a null value into "null", which is then stored as text.
            String value = String.valueOf(attrMap.get(key)).trim();
            Double number = null;
            try {
                // Values such as "12.5" or "1e3" parse as numbers; "up" stays text.
                number = Double.valueOf(value);
            } catch (NumberFormatException e) {
                number = null;
            }
            int attributeId = -1;
            int type = 0;
            // The lookup is by monitor type and name, so one attribute row is shared by all
            // resources of the type.
            ps = AMConnectionPool.getPreparedStatement("select a.ATTRIBUTEID, c.TYPE from AM_ATTRIBUTES a, AM_CAM_DC_ATTRIBUTES c where a.ATTRIBUTEID=c.ATTRIBUTEID and a.RESOURCETYPE=? and a.ATTRIBUTE=?");
            ps.setString(1, monitorType);
            ps.setString(2, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                attributeId = rs.getInt(1);
                type = rs.getInt(2);
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            if (attributeId == -1) {
                attributeId = com.adventnet.appmanager.server.framework.NewMonitorUtil.getAttributeId();
                // The type is fixed when the attribute is first created. If a numeric attribute
                // later gets a value like "n/a", neither branch below stores it.
                type = number != null ? 0 : 1;
                ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,'')");
                ps.setInt(1, attributeId);
                ps.setString(2, monitorType);
                ps.setString(3, name);
                // AM_ATTRIBUTES uses 0 for numeric and 3 for text, while AM_CAM_DC_ATTRIBUTES
                // below stores the 0/1 type as is.
                ps.setInt(4, type == 0 ? 0 : 3);
                ps.setString(5, name);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                // Records where the values live: AM_Script_Numeric_Data.VALUE with archiving on
                // for numbers, AM_CONFIGURATION_INFO.CONFVALUE with archiving off for text;
                // archiveTable is written either way.
                ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME) values (?,?,'RESOURCEID','ATTRIBUTEID',?,'COLLECTIONTIME',1,'',?,0,?)");
                ps.setInt(1, attributeId);
                ps.setString(2, type == 0 ? "AM_Script_Numeric_Data" : "AM_CONFIGURATION_INFO");
                ps.setString(3, type == 0 ? "VALUE" : "CONFVALUE");
                ps.setInt(4, type == 0 ? 1 : 0);
                ps.setString(5, archiveTable);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_ATTRIBUTES (ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values (?,?,?,?,?,0,'',0)");
                ps.setInt(1, attributeId);
                ps.setString(2, name);
                ps.setString(3, name);
                ps.setInt(4, type);
                ps.setLong(5, resourceId);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                // Makes the new attribute a child of parentId.
                ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (?,?)");
                ps.setLong(1, parentId);
                ps.setInt(2, attributeId);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
            }
            // The mapping is checked first so repeated polls add no duplicate rows.
            ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=? and ATTRIBUTEID=?");
            ps.setLong(1, resourceId);
            ps.setLong(2, attributeId);
            rs = ps.executeQuery();
            boolean mapped = rs.next();
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            if (!mapped) {
                ps = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER (RESOURCEID,ATTRIBUTEID) values (?,?)");
                ps.setLong(1, resourceId);
                ps.setLong(2, attributeId);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
            }
            if (type == 0 && number != null) {
                // The number goes into both VALUE and ORIGINAL_VALUE, and then the threshold is
                // applied to this attribute at this collection time.
                ps = AMConnectionPool.getPreparedStatement("insert into AM_Script_Numeric_Data (RESOURCEID,ATTRIBUTEID,VALUE,ORIGINAL_VALUE,COLLECTIONTIME) values (?,?,?,?,?)");
                ps.setInt(1, resourceId);
                ps.setInt(2, attributeId);
                ps.setDouble(3, number);
                ps.setDouble(4, number);
                ps.setLong(5, collTime);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                new AMThresholdApplier().applyThreshold(resourceId, attributeId, number.doubleValue(), collTime);
            } else if (type != 0) {
                textValues.put(String.valueOf(attributeId), value);
            }
        }
        // All text values of this poll are written in a single call after the loop.
        if (!textValues.isEmpty()) {
            com.adventnet.appmanager.util.DBUtil.insertConfigurationDetails(textValues, resourceId, collTime, false);
        }
    }

    /**
     * After the resource's XSLT or JSON schema changed: the resource's attributes that the new one
     * no longer picks (not in attrMap) are unmapped from it, and deleted when no other resource
     * has them.
     */
    public static void modifyExistingXSLTAttributes(HashMap attrMap, String resID) {
        // Ids are collected first and the result set is closed before any delete runs.
        ArrayList<Integer> dropped = new ArrayList<Integer>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select a.ATTRIBUTEID, a.ATTRIBUTE from AM_ATTRIBUTES a, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER m where a.ATTRIBUTEID=m.ATTRIBUTEID and m.RESOURCEID=?");
            ps.setLong(1, Long.parseLong(resID));
            rs = ps.executeQuery();
            while (rs.next()) {
                // Names are matched exactly against the attrMap keys, so a key differing only in
                // case counts as dropped.
                if (!attrMap.containsKey(rs.getString(2))) {
                    dropped.add(rs.getInt(1));
                }
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            for (Integer attributeId : dropped) {
                ps = AMConnectionPool.getPreparedStatement("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=? and ATTRIBUTEID=?");
                ps.setLong(1, Long.parseLong(resID));
                ps.setLong(2, attributeId);
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                // The sharing check runs after this resource's own mapping is gone, so it sees
                // only other resources.
                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID=?");
                ps.setLong(1, attributeId);
                rs = ps.executeQuery();
                boolean shared = rs.next();
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                if (!shared) {
                    com.adventnet.appmanager.server.framework.NewMonitorUtil.deleteAttribute(attributeId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

}
