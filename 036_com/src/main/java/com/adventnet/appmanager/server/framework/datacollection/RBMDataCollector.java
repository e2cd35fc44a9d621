/*
 * Processes the result of one finished browser-script test run. updateReports reads a per-page XML
 * result file and matches each recorded page to the URLs configured in the database for the
 * monitored resource. It then writes per-URL and overall data rows and drives threshold and RCA
 * evaluation. Matching tries the display name first, then the exact URL, then an ID from the
 * script's PageProperties.dat, and last the URL with its query string stripped; URLs that still
 * fail to match get zero-valued rows. The instance fields set by setDetails carry the resource id,
 * script name and result path into the helpers, and the finally block reschedules the resource's
 * RBMMonitor. Static helpers read a text file and mail the admin about an agent.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.agent.utilities.xml.XMLDataReader;
import com.adventnet.agent.utilities.xml.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RBMDataCollector {

    protected Scheduler schedular = null;

    public String pagePropPath = "";

    int pollInterval = 0;

    int resourceId = 0;

    public String scriptName = "";

    public static Hashtable agtVsLCTime = new Hashtable();

    public static Hashtable agtVsPTime = new Hashtable();

    /**
     * Sets the initial details for each script
     */
    public void setDetails(String path,String resource,String script) {
	// Stores the values that later steps read: getQEID uses scriptName and the database lookups
	// use resourceId. If the resource text is not a number, the exception is printed and
	// resourceId keeps its previous value, which starts at 0.
	pagePropPath = path;
	scriptName = script;
	try {
	    resourceId = Integer.parseInt(resource);
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	System.out.println("[Set Details ] Resource Id : "+resourceId);

    }


    /**
     * Called when the test ends
     */
    public boolean updateReports(Hashtable params) {


	System.out.println("Paramass : "+params);

	// Each value becomes a string by concatenation, so a missing key yields the text null rather
	// than a Java null.
	String errorCode = params.get("error_code")+"";
	String rpath = params.get("pageprop")+"";
	String rResid = params.get("resourceid")+"";
	String rScript = params.get("scriptname")+"";

	if(rpath == null)
	    rpath = "";
	if(rResid == null)
	    rResid = "";
	if(rScript == null)
	    rScript = "";

	String reason = "";

	// Error code 5014 selects a localized reason text; any other code leaves reason empty. A
	// non-empty reason later changes how the overall availability and the unmatched URLs are
	// recorded.
	if(errorCode != null && errorCode.trim().equals("5014")) {
	    reason = FormatUtil.getString("am.webclient.rbm.script.timeout.errmsg");
	}
	else
	    reason = "";


	// setDetails must run before the lookups below, because they read resourceId and scriptName.
	// The monitor is fetched by the resource id string here so that the finally block can
	// reschedule it.
	setDetails(rpath,rResid,rScript);
	RBMMonitor rbm = (RBMMonitor)(RBMMonitor.rIdVsScheduler.get(resourceId+""));
	try {
	    System.out.println("PageProp Path : "+pagePropPath);
	    // These vectors are parallel: position k in each holds one attribute of the k-th child
	    // node of the XML root. A missing attribute adds null, which keeps the positions aligned.
	    Vector resultUrls = new Vector();
	    Vector resultResponseTime = new Vector();
	    Vector resultResponsecode = new Vector();
	    Vector resultDisplayName = new Vector();
	    Vector resultContentLen = new Vector();
	    Vector resultIDs = new Vector();
	    Vector resultType = new Vector();
	    Vector resultPID = new Vector();
	    // Maps each pindex string to a vector of the attribute tables of the validation child
	    // nodes. It accumulates across all pages that share the same pindex.
	    Hashtable indexVsValidation = new Hashtable();

	    try {
		// If the file is absent or cannot be parsed, the result vectors stay empty, so every
		// configured URL falls through to the unmatched branch.
		File f = new File(pagePropPath);
		if(f.exists()) {
		    XMLDataReader reader =new XMLDataReader(f.getAbsolutePath(),false);
		    XMLNode rootNode = reader.getRootNode();
		    if(rootNode != null)
		    {
			//get the list of child nodes of the root node
			java.util.Vector childVec = rootNode.getChildNodes();
			java.util.Enumeration en = childVec.elements();
			int i = 0;
			while(en.hasMoreElements()) {
			    XMLNode childNode = (XMLNode)en.nextElement();
			    String url = (String)childNode.getAttribute("url");
			    String rc = (String)childNode.getAttribute("status");
			    String rt = (String)childNode.getAttribute("response_time");
			    String cl = (String)childNode.getAttribute("size");
			    String ID = (String)childNode.getAttribute("ID");
			    String dName = (String)childNode.getAttribute("displayName");

			    // A display name of NONE is replaced by the URL, so a display-name comparison for
			    // that page compares against its URL instead.
			    if(dName != null && dName.equals("NONE"))
				dName = url;

			    String type= (String)childNode.getAttribute("wintype");
			    String uIndex= (String)childNode.getAttribute("urlindex");
			    String pIndex= (String)childNode.getAttribute("pindex");

			    resultUrls.addElement(url);
			    resultResponsecode.addElement(rc);
			    resultResponseTime.addElement(rt);
			    resultContentLen.addElement(cl);
			    resultIDs.addElement(ID);
			    resultType.addElement(type);
			    resultPID.addElement(pIndex);
			    resultDisplayName.addElement(dName);

			    Vector vNodes = childNode.getChildNodes();
			    System.out.println("vNodes Child Count for url :: "+url+" ==> "+vNodes.size());

			    if(vNodes != null && vNodes.size() > 0) {
				for(int ii=0 ; ii < vNodes.size() ; ii++) {
				    XMLNode validationNode = (XMLNode)vNodes.elementAt(ii);
				    Hashtable attrList = validationNode.getAttributeList();
				    Vector valVec = null ;
				    // Example: two pages that both carry pindex 3, each with one validation node,
				    // leave "3" mapped to a vector of two attribute tables.
				    if(indexVsValidation.containsKey(""+pIndex)) {
					valVec = (Vector)indexVsValidation.get(""+pIndex);
					valVec.addElement(attrList);
				    }
				    else {
					valVec = new Vector();
					valVec.addElement(attrList);
				    }
				    indexVsValidation.put(""+pIndex,valVec);
				}
			    }
			    i++;
			}
		    }
		    else {
			System.out.println("RootNode null");
		    }
		}
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }

	    String query = "";
	    int responseCode = 200;
	    int responseTime = 400;
	    long curTime = System.currentTimeMillis();
	    int contentLength = 1000;
	    long totalTime = 0;


	    // getAllUrls adds a URL only when an AM_URL row exists, so urls lines up with urlsId by
	    // position only while every id has a row.
	    Vector urlsId = getAllUrlsID(resourceId);

	    Vector urls = getAllUrls(urlsId);
	    Hashtable idVsDName = getDisplaynames(resourceId);
	    // getQEID removes elements from the vector it receives, so it gets a clone and urls stays
	    // intact.
	    Vector IDs = getQEID((Vector)urls.clone());
	    Vector completed_urls = new Vector();
	    Vector completed_Index = new Vector();

	    System.out.println("Result urls : "+resultUrls);
	    System.out.println("urlsId : "+urlsId);
	    System.out.println("urls : "+urls);
	    System.out.println("IDs : "+IDs);

	    // resultUrls shrinks as matches are made, but the index handed to updatedResult must refer
	    // to the original XML order. The index searches therefore use these untouched copies.
	    Vector resultUrlsBk = (Vector)resultUrls.clone();
	    Vector resultDNBk = (Vector)resultDisplayName.clone();
	    Vector resultIDsBk = (Vector)resultIDs.clone();

	    // Walks the configured URLs in the order getAllUrlsID returned them. Each pass tries the
	    // four match kinds in turn and adds the returned response time to totalTime.
	    for(int i=0;i < urlsId.size();i++) {
		try {
		    responseTime = 100;
		    String url = (String)urls.elementAt(i);
		    String ID = "NONE";
		    // A URL id without a display name yields the text null here.
		    String displayName = ""+idVsDName.get(""+urlsId.elementAt(i));

		    if(IDs.size() > i) {
			ID = (String)IDs.elementAt(i);

		    }
		    if(resultDisplayName.contains(displayName)) {

			completed_urls.addElement(url);
			// Finds the first occurrence not already used, so duplicate names map to distinct
			// result rows. Example: for [A, B, A] with "0" already completed, indexOf(A) is 0,
			// which is used, then indexOf(A,1) is 2. When every occurrence is used, the search
			// falls back to the first one and that row is reused.
			int index = resultDNBk.indexOf(displayName);
			while(completed_Index.contains(""+index)) {
			    index = resultDNBk.indexOf(displayName,index+1);
			    if(index == -1) {
				index =  resultDNBk.indexOf(displayName);
				break;
			    }
			}
			completed_Index.addElement(""+index);
			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			// updatedResult writes all rows for this URL and returns its response time, which
			// feeds the overall resource response time.
			totalTime = totalTime + updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,resultPID,indexVsValidation,index,curTime);
			// Removes the first equal entry, so later configured URLs and the stripped-mode scan
			// no longer see this page.
			resultUrls.remove(url);
		    }
		    else if(resultUrls.contains(url)) {

			completed_urls.addElement(url);
			int index = resultUrlsBk.indexOf(url);
			while(completed_Index.contains(""+index)) {
			    index = resultUrlsBk.indexOf(url,index+1);
			    if(index == -1) {
				index =  resultUrlsBk.indexOf(url);
				break;
			    }

			}
			completed_Index.addElement(""+index);
			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			totalTime = totalTime + updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,resultPID,indexVsValidation,index,curTime);
			resultUrls.remove(url);
		    }
		    else if(resultIDs.contains(ID)) {
			System.out.println("Check For QE ID***************"+url);
			completed_urls.addElement(url);

			int index = resultIDsBk.indexOf(ID);
     			while(completed_Index.contains(""+index)) {
			    index = resultIDsBk.indexOf(ID,index+1);
			    if(index == -1){
				index =  resultIDsBk.indexOf(ID);
				break;
			    }
			}
			completed_Index.addElement(""+index);

			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			totalTime = totalTime + updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,resultPID,indexVsValidation,index,curTime);
			resultUrls.remove(url);
		    }
		    else {
			boolean matched = false;
			System.out.println("Url not : "+url);
			// Stripped mode runs only when the URL has a '?' after its first character. It
			// compares the part before '?' with the same part of each remaining result URL that
			// also has a query. For example, /a?x=1 matches /a?x=2.
			if(url.indexOf("?") > 0) {
			    System.out.println("Matching Urls in Stripped Mode");
			    String originalUrl = url;
			    url = url.substring(0,url.indexOf("?"));
			    for(int j=0;j < resultUrls.size();j++) {
				String resUrl = (String)resultUrls.elementAt(j);
				if(resUrl.indexOf("?") > 0) {
				    String sResUrl = resUrl.substring(0,resUrl.indexOf("?"));
				    if(sResUrl.equals(url)) {
					matched = true;
					url = originalUrl;
					completed_urls.addElement(url);
					int index = resultUrlsBk.indexOf(resUrl);
					while(completed_Index.contains(""+index)) {
					    System.out.println("completed_Index : "+index+" ====> "+completed_Index);

					    index = resultUrlsBk.indexOf(resUrl,index+1);
					    if(index == -1) {
						index =  resultUrlsBk.indexOf(resUrl);
						break;
					    }

					}
					completed_Index.addElement(""+index);
					int urlId = Integer.parseInt(""+urlsId.elementAt(i));
					totalTime = totalTime + updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,resultPID,indexVsValidation,index,curTime);
					break;
				    }
				}
			    }
			    // Restores the full URL so the unmatched path below uses and removes the
			    // configured form.
			    url = originalUrl;
			}

			if(!matched) {
			    System.out.println("Urls Does not match");

			    int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			    // An unmatched URL is recorded with response code 0, reason '-' and content length
			    // 0. Its availability is then evaluated as 0 with the run's reason when one is
			    // set, or otherwise with the localized URL-not-found text.
			    query="insert into AM_URLData (URLID,RESPONSECODE,REASON,COLLECTIONTIME,CONTENTLENGTH) values("+urlId+",0,'-',"+curTime+",0)";
			    System.out.println("qqqqqqqqqq: "+query);
			    AMConnectionPool.getInstance().executeUpdateStmt(query);

			    AMThresholdApplier threshold = new AMThresholdApplier();

			    threshold.applyThreshold(urlId, 8122, 0L,curTime);
			    threshold.applyThreshold(urlId, 8123,0L,curTime);
			    threshold.applyThreshold(urlId, 8124,0L,curTime);
			    threshold.applyThreshold(urlId, 8125,0L,curTime);

			    if(reason != null && !reason.equals("")) {
				threshold.applyThreshold(urlId, 8120,0L,curTime,reason);
			    }
			    else {
				threshold.applyThreshold(urlId, 8120,0L,curTime,FormatUtil.getString("am.webclient.rbm.urlNotFound"));
			    }

			    // An RCA result of -1 is stored as health 1.
			    int health = new AMRCAnalyser().applyRCA(urlId, 8121,curTime);
			    if(health == -1)
				health = 1;
			    query="insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('"+urlId+"',0,"+health+",0,"+curTime+")";
			    AMConnectionPool.getInstance().executeUpdateStmt(query);

			    // Removing the same index from the three vectors keeps them aligned with each
			    // other.
			    int index = resultUrls.indexOf(url);
			    if(index > -1) {
				try {
				    resultUrls.remove(index);
				    resultIDs.remove(index);
				    resultDisplayName.remove(index);
				}
				catch(Exception e) {
				    e.printStackTrace();
				}
			    }
			}
		    }
		}
		catch(Exception e) {
		    e.printStackTrace();
		    System.out.println("qqqqq: "+e.getMessage());
		}
	    }// For Loop Ends


	    AMThresholdApplier threshold = new AMThresholdApplier();
	    // A negative sum is clamped to 0 before it is evaluated and stored.
	    if(totalTime < 0) {
		totalTime = 0;
	    }
	    int availability = 0;

	    // With no reason, response time is evaluated and availability comes from RCA, where -1
	    // becomes 1. With a reason, both metrics are given the reason text and the stored
	    // availability stays 0.
	    if(reason.equals("")) {
		threshold.applyThreshold(resourceId, 8112, totalTime,curTime);
		availability = new AMRCAnalyser().applyRCA(resourceId, 8110,curTime,true,true,1);
		if(availability == -1)
		    availability = 1;
	    }
	    else {
		threshold.applyThreshold(resourceId, 8112, totalTime,curTime,reason);
		threshold.applyThreshold(resourceId, 8110, 0L,curTime,reason);
	    }


	    int health = new AMRCAnalyser().applyRCA(resourceId, 8111,curTime);
	    if(health == -1)
		health = 1;

	    System.out.println("[ Health ] === Resopurce id : "+resourceId+"  ===> "+health);
	    // The overall row records the summed per-URL response times for the resource.
	    String insertQuery = "insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('"+resourceId+"',"+availability+","+health+","+totalTime+","+curTime+")";

	    System.out.println("Overall Query : "+insertQuery);
	    AMConnectionPool.getInstance().executeUpdateStmt(insertQuery);

	    try {
		System.out.println("[ Test Completed----------------------------]");
	    }
	    catch(Exception e) {
		e.printStackTrace();
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	finally {
	    // Running in finally means the monitor is rescheduled and the static test flag is cleared
	    // even when processing threw.
	    System.out.println(" Test Completed .......Rescheduling..... Starts ----------------------------]");
	    rbm.scheduleTask();
	    RBMMonitor.teststatus = false;
	}
	return true;

    }

    /**
     * Parses the i-th entries of the result vectors. It then evaluates the validations of the
     * page's pindex, writes the AM_URL availability string, an AM_URLData row, thresholds, RCA
     * health and an AM_ManagedObjectData row. It returns the response time clamped to at least 0,
     * or 0 if parsing failed before that value was set.
     */
    public int updatedResult(int urlId,Vector resultResponseTime,Vector resultResponsecode,Vector resultContentLen,Vector resultPID,Hashtable indexVsValidation,int i,long curTime) {

	int responseTime = 0;
	try {
	    responseTime = Integer.parseInt(""+resultResponseTime.elementAt(i));
	    if(responseTime < 0) {
		responseTime = 0;
	    }
	    int responseCode = Integer.parseInt(""+resultResponsecode.elementAt(i));
	    int contentLength = Integer.parseInt(""+resultContentLen.elementAt(i));
	    int pIndex = Integer.parseInt(""+resultPID.elementAt(i));

	    System.out.println("Urlid : "+urlId);
	    Vector temp = null;
	    String query = "";
	    if(indexVsValidation.containsKey(""+pIndex)) {
		temp = (Vector)indexVsValidation.get(""+pIndex);
	    }

	    // result starts as FAILED and keeps its last value when a table lacks result or
	    // resultstring. Example: [{function f1, result SUCCESS, resultstring ok}, {function f2}]
	    // marks both f1 and f2 PASSED. Once a failure is seen, reason holds the result strings
	    // gathered so far, such as "bad | ", and later successes do not clear it.
	    String result = "FAILED";
	    String resStr = "";
	    String availStr = "";
	    String reason = "";

	    if(temp != null) {
		for(int ii=0;ii<temp.size();ii++) {
		    Hashtable tempVal = (Hashtable)temp.elementAt(ii);
		    System.out.println("Hashtable : "+tempVal);
		    String functionName = "";
		    if(tempVal != null) {
			if(tempVal.containsKey("function"))
			    functionName = ""+tempVal.get("function");
			if(tempVal.containsKey("result") && tempVal.containsKey("resultstring")) {
			    resStr = resStr + (String)tempVal.get("resultstring")+" | ";
			    result = (String)tempVal.get("result");
			}
		    }
		    if(!result.equals("SUCCESS") && temp!=null) {
			reason = resStr;
			availStr = availStr + functionName+" - FAILED"+"<br>";
		    }
		    else
			availStr = availStr + functionName+" - PASSED"+"<br>";
		}

	    }

	    // The URL is flagged Failed whenever any validation set a reason.
	    if(reason != null && !reason.equals("")) {
		query="update  AM_URL set AVAILABILITYSTRING='Failed' where URLID="+urlId+"";
		AMConnectionPool.getInstance().executeUpdateStmt(query);
	    }
	    else {
		query="update  AM_URL set AVAILABILITYSTRING='Success' where URLID="+urlId+"";
		AMConnectionPool.getInstance().executeUpdateStmt(query);
	    }

	    if(reason.equals(""))
		query="insert into AM_URLData (URLID,RESPONSECODE,COLLECTIONTIME,CONTENTLENGTH) values("+urlId+","+responseCode+","+curTime+","+contentLength+")";
	    else
		// quotes in the reason text are doubled so they stay inside the SQL literal
		query="insert into AM_URLData (URLID,RESPONSECODE,REASON,COLLECTIONTIME,CONTENTLENGTH) values("+urlId+","+responseCode+",'"+reason.replace("'", "''")+"',"+curTime+","+contentLength+")";

	    AMConnectionPool.getInstance().executeUpdateStmt(query);
	    int available = 1;
	    AMThresholdApplier threshold = new AMThresholdApplier();
	    threshold.applyThreshold(urlId, 8122,responseTime,curTime);
	    threshold.applyThreshold(urlId, 8123,responseCode,curTime);
	    // Any 4xx or 5xx code, or a validation reason, sets availability to 0. Example: 404 with
	    // no validation reason is stored with the text " | Response Code : 404". Otherwise
	    // availability is 1 and the PASSED/FAILED function list is recorded.
	    if((responseCode+"").startsWith("4") || (responseCode+"").startsWith("5") || !reason.equals("") ) {

		available = 0;
		threshold.applyThreshold(urlId, 8120,0L,curTime,reason+" | Response Code : "+responseCode);
	    }
	    else {
		available = 1;
		threshold.applyThreshold(urlId, 8120,1L,curTime,availStr);
	    }
	    int health = new AMRCAnalyser().applyRCA(urlId, 8121,curTime);
	    if(health == -1)
		health = 1;
	    query="insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('"+urlId+"',"+available+","+health+","+responseTime+","+curTime+")";
	    AMConnectionPool.getInstance().executeUpdateStmt(query);
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	return responseTime;
    }


    /**
     * Collects the URL ids of the sequence whose URLSEQID equals the resource id, in the order the
     * query returns them. On an error it returns whatever was read before the failure.
     */
    public Vector getAllUrlsID(int resourceId) {
	Vector ids = new Vector();
	AMConnectionPool.getInstance();
	try {
	    ResultSet rst = AMConnectionPool.executeQueryStmt("select URLID from AM_URLSequence where URLSEQID="+resourceId+"");
	    int id = 0;
	    while(rst.next()) {
		id = rst.getInt(1);
		ids.addElement(id);
	    }
	    AMConnectionPool.closeStatement(rst);
	    rst = null;
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	return ids;
    }

    /**
     * Maps each child resource id to its display name, both as strings; a null name is stored as
     * the text null.
     */
    public Hashtable getDisplaynames(int resourceId) {
	Hashtable idVsDisplaynames = new Hashtable();
	AMConnectionPool.getInstance();
	ResultSet rst = null;
	try {
	    rst = AMConnectionPool.executeQueryStmt("select b.CHILDID, a.DISPLAYNAME from AM_ManagedObject a,AM_PARENTCHILDMAPPER b where a.RESOURCEID=b.CHILDID and b.PARENTID="+resourceId+"");
	    int id = 0;
	    String dName = "";

	    while(rst.next()) {
		id = rst.getInt(1);
		dName = rst.getString(2);
		idVsDisplaynames.put(""+id,""+dName);
	    }
	    AMConnectionPool.closeStatement(rst);
	    rst = null;
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	finally {
	    try {
		if(rst!= null)
		    rst.close();
	    }
	    catch(Exception e) {
		e.printStackTrace();
	    }
	}
	return idVsDisplaynames;
    }

    /**
     * Runs one query per id and skips ids without an AM_URL row, so the result can be shorter than
     * the input. An exception stops the loop and returns the URLs collected so far.
     */
    public Vector getAllUrls(Vector ids) {
	Vector urls = new Vector();
	AMConnectionPool.getInstance();
	try {
	    String url = "";
	    for(int i=0 ; i < ids.size() ; i++) {
		String id = ""+ids.elementAt(i);
		ResultSet rst = AMConnectionPool.executeQueryStmt("select URL from AM_URL where URLID="+id+"");
		if(rst.next()) {
		    url = rst.getString(1);
		    urls.addElement(url);
		}
		AMConnectionPool.closeStatement(rst);
		rst = null;
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	return urls;
    }

    /**
     * Reads the script's PageProperties.dat, found relative to the working directory, and pairs
     * the k-th node with the k-th URL it removes from the argument. The output has one entry per
     * node: the node's ID when the URLs are equal, else NONE. Example: URLs [u1, u2] and nodes
     * (u1, ID 7), (x) give ["7", "NONE"].
     */
    public Vector getQEID(Vector urls) {
	Vector IDs = new Vector();

	try {

	    File f = new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+scriptName+File.separator+"PageProperties.dat");
	    if(f.exists()) {
		XMLDataReader reader =new XMLDataReader(f.getAbsolutePath(),false);
		XMLNode rootNode = reader.getRootNode();
		if(rootNode != null) {
		    //get the list of child nodes of the root node
		    java.util.Vector childVec = rootNode.getChildNodes();
		    java.util.Enumeration en = childVec.elements();
		    int i = 0;
		    while(en.hasMoreElements()) {
			XMLNode childNode=(XMLNode)en.nextElement();
			String url = (String)childNode.getAttribute("url");
			String rurl = "";
			if(urls.size() > 0)
			    rurl = (String)urls.remove(0);
			String ID =(String)childNode.getAttribute("ID");
			// Once the URLs run out, rurl is the empty string, so any node with a non-empty url
			// gets NONE.
			if(rurl.equals(url)) {
			    IDs.addElement(""+ID);

			}
			else {
			    IDs.addElement("NONE");

			}
		    }
		}
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
	}

	return IDs;
    }

    /**
     * Appends a newline after every line, so non-empty content always ends with one. A missing
     * file or a read error returns what was read so far, which may be the empty string.
     */
    public static String getFileContent(String path) {
	String data = "";
	BufferedReader bufferedReader = null;
	try {
	    File file = new File(path);
	    try {
		if(file.exists()) {
		    bufferedReader = new BufferedReader(new FileReader(file));
		    String line = "";
		    while((line=bufferedReader.readLine()) != null) {
			data = data+line+"\n";
		    }
		    bufferedReader.close();
		}
		else {
		    System.out.println("[ File "+path+" doest not exist ]");
		}

	    }catch(Exception e) {
		e.printStackTrace();
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	finally {
	    try {
		if(bufferedReader != null)
		    bufferedReader.close();
	    }
	    catch(Exception e) {
		e.printStackTrace();
	    }
	}
	return data;
    }

    /**
     * Only logs; it does not touch the scheduler.
     */
    public void reSchedule() {
	System.out.println("Reschedule");
    }

    /**
     *
     * helper method to send mail to admin to notify agent going as down and also sites assigned to agent
     *
     */
    public static void sendMailNotification(String agentID) {

	AMConnectionPool.getInstance();


	String toadd = "";
	String fromadd = Constants.ADMIN_EMAIL_ADDRESS;
	System.out.println("from ::::: "+fromadd);
	if(fromadd != null && fromadd.length() > 1) {

	    toadd = Constants.ADMIN_EMAIL_ADDRESS;
	    try {
		StringBuffer con = new StringBuffer();
		agentID = String.valueOf(Integer.parseInt(agentID.trim()));
		ResultSet rs = AMConnectionPool.executeQueryStmt("select AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID="+agentID);
		String agtName = "";
		String agtIP = "";
		String agtDP = "";

		// If the agent has no row, its name, IP and display name stay empty and the id keeps its
		// parsed value.
		if(rs.next()) {
		    agentID = rs.getInt(1)+"";
		    agtName = rs.getString(2);
		    agtIP = rs.getString(3);
		    agtDP = rs.getString(7);
		}
		rs.close();

		if(agentID != null && !agentID.equals("0")) {
		    rs = AMConnectionPool.executeQueryStmt("select a.SCRIPT,b.DISPLAYNAME from AM_RBMDATA a,AM_MANAGEDOBJECT b where a.RESOURCEID=b.RESOURCEID and a.AGENTID="+agentID+" ");
		    int ii = 1;
		    String scr = "";
		    String dName = "";
		    while(rs.next()) {
			scr = rs.getString(1);
			dName = rs.getString(2);
			// Builds one numbered table row per script that is assigned to the agent.
			con.append("<tr><td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\">&nbsp;&nbsp;"+ii+"</td><td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\">&nbsp;"+dName+"</td><td style=\"border-left:1px solid #efeded;border-top:1px solid #efeded;\" >&nbsp;"+scr+"</td><tr>");
			ii++;
		    }
		}
		rs.close();


		// A placeholder row of dashes keeps the mail table well-formed when the agent has no
		// scripts.
		if(con.length() <= 0) {
		    con.append("<tr><td>-</td><td>-</td><td>-</td><tr>");
		}

		// Fills the localized mail text with the display name, name, IP, script rows and the
		// formatted current time, in that order.
		String message = FormatUtil.getString("am.webclient.rbm.agentdown.emailtext",new String[]{agtDP,agtName,agtIP,con.toString(),FormatUtil.formatDT(Long.valueOf(System.currentTimeMillis()).toString())});

		SmtpMailer mailer = new SmtpMailer(fromadd,toadd, "", FormatUtil.getString("am.webclient.rbm.agentdown.emailsubject",new String[]{agtName}));
		mailer.sendMessage(null, "Success", true, message, 2, null, null);
	    }
	    catch(Exception e){
		System.out.println(""+e.getMessage());
	    }
	}
	else {
	    System.out.println("[ Admin Mail iD not foound . So Skip sending mail to Admin.]");
	}
    }
}
