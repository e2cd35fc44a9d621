/*
 * Collects one playback run's results for a resource and stores them as monitoring data.
 * updateReports reads an XML page-property file that lists each fetched URL with its status,
 * response time, size, IDs and nested validation results. It matches those rows against the URLs
 * configured for the resource in the database and passes each match to updatedResult, which writes
 * per-URL rows and applies thresholds. It then records an overall row whose response time is the
 * sum of the matched URLs' times. The helper queries and getQEID read the resourceId and
 * scriptName that setDetails stores first.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.agent.utilities.xml.XMLDataReader;
import com.adventnet.agent.utilities.xml.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.management.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RBMDataCollector{
    
    protected Scheduler schedular = null;
    public String pagePropPath = "";
    int pollInterval = 0;
    /**
     * Keeps its earlier value, 0 on a fresh object, when setDetails cannot parse the resource
     * string, because the parse error is only logged.
     */
    int resourceId = 0;
    /**
     * Names the folder under projects/rbmsuite/webscripts whose PageProperties.dat getQEID reads.
     */
    public String scriptName ="";

    public RBMDataCollector(){

    }

    /**
     * Must run before any lookup, since getAllUrlsID, getDisplaynames and getQEID read the fields
     * it sets.
     */
    public void setDetails(String path,String resource,String script){
	this.pagePropPath = path;
	this.scriptName = script;
	try {
	    this.resourceId = Integer.parseInt(resource);
	}
	catch(Exception e){
	    e.printStackTrace();
	}
	System.out.println("[Set Details ] Resource Id : "+resourceId);
    }
    
    /**
     * Expects String values under pageprop (path of the result XML), resourceid and scriptname.
     */
    public boolean updateReports(Hashtable params){
	System.out.println("Paramass : "+params);
	setDetails((String)params.get("pageprop"),(String)params.get("resourceid"),(String)params.get("scriptname"));
	// The monitor is keyed by the resource id as a string and is only used in the finally block to
	// reschedule the next run.
	RBMMonitor rbm =(RBMMonitor) RBMMonitor.rIdVsScheduler.get(""+resourceId);
	try {	    
	    System.out.println("PageProp Path : "+pagePropPath);
	    Vector resultUrls = new Vector();
	    Vector resultResponseTime = new Vector();
	    Vector resultResponsecode = new Vector();
	    Vector resultDisplayName = new Vector();
	    Vector resultContentLen = new Vector();
	    Vector resultIDs = new Vector();
	    Vector resultType = new Vector();
	    // Maps a result row's position, as a string, to the attribute tables of that row's child
	    // validation nodes; updatedResult looks rows up by the same key.
	    Hashtable indexVsValidation = new Hashtable();
	    try {
		File f = new File(pagePropPath);
		if(f.exists()){
		    XMLDataReader reader = new XMLDataReader(f.getAbsolutePath(),false);
		    XMLNode rootNode = reader.getRootNode();
		    if(rootNode!=null){
			Vector childVec = rootNode.getChildNodes();
			Enumeration en = childVec.elements();
			int i=0;
			while(en.hasMoreElements()){
			    XMLNode childNode = (XMLNode)en.nextElement();
			    String url = (String)childNode.getAttribute("url");
			    String rc = (String)childNode.getAttribute("status");
			    String rt = (String)childNode.getAttribute("response_time");
			    String cl = (String)childNode.getAttribute("size");
			    String ID = (String)childNode.getAttribute("ID");
			    String dName = (String)childNode.getAttribute("displayName");
			    // A display name of NONE is replaced by the URL so that the display-name match
			    // below can still succeed.
			    if(dName!=null &&dName.equals("NONE")){
				dName = url;
			    }
			    String type = (String)childNode.getAttribute("wintype");
			    String uIndex = (String)childNode.getAttribute("urlindex");
			    resultUrls.addElement(url);
			    resultResponsecode.addElement(rc);
			    resultResponseTime.addElement(rt);
			    resultContentLen.addElement(cl);
			    resultIDs.addElement(ID);
			    resultType.addElement(type);
			    resultDisplayName.addElement(dName);
			    Vector vNodes = childNode.getChildNodes();
			    System.out.println("vNodes Child Count for url :: "+url+" ==> "+vNodes.size());
			    if(vNodes!=null && vNodes.size()>0){
				for(int ii=0;ii<vNodes.size();ii++){
				    XMLNode validationNode = (XMLNode)vNodes.elementAt(ii);
				    Hashtable attrList = validationNode.getAttributeList();
				    Vector valVec = null;
				    // Each validation node of a row appends its attribute table to that row's
				    // list; the first node creates the list.
				    if(indexVsValidation.containsKey(""+i)){
					valVec = (Vector)indexVsValidation.get(""+i);
					valVec.addElement(attrList);
				    }
				    else {
					valVec = new Vector();
					valVec.addElement(attrList);
				    }
				    indexVsValidation.put(""+i,valVec);
				}
			    }
			    // Counts every child node, so the validation keys stay aligned with the positions
			    // in the result vectors.
			    i++;
			}
		    }
		    else {
			System.out.println("RootNode null");
		    }
		}   
	    }
	    catch(Exception e){
		e.printStackTrace();
	    }
	    
	    String query = "";
	    int responseCode = 200;
	    int responseTime = 400;
	    long curTime = System.currentTimeMillis();
	    int contentLength = 1000;
	    long totalTime = 0l;
	    // urls is built in the order of urlsId, and both are indexed by the same loop counter
	    // below.
	    Vector urlsId = getAllUrlsID(resourceId);
	    Vector urls = getAllUrls(urlsId);
	    Hashtable idVsDName = getDisplaynames(resourceId);
	    // Passed a clone because getQEID removes elements from the vector it receives.
	    Vector IDs = getQEID((Vector)urls.clone());
	    Vector completed_urls = new Vector();
	    Vector sort_urlId = new Vector();
	    System.out.println("Result urls : "+resultUrls);
	    System.out.println("urlsId : "+urlsId);
	    System.out.println("urls : "+urls);
	    System.out.println("IDs : "+IDs);
	    // The copies keep the original row positions, which index the response vectors, while the
	    // live vectors shrink as rows are consumed.
	    Vector resultUrlsBk = (Vector)resultUrls.clone();
	    Vector resultDNBk = (Vector)resultDisplayName.clone();
	    Vector resultIDsBk = (Vector)resultIDs.clone();
	    Vector completed_Index = new Vector();
	    // Each configured URL is matched to a result row by display name, then exact URL, then QE
	    // ID, and finally by URL without its query string.
	    for(int i=0;i<urlsId.size();i++){
		try {
		    responseTime = 100;
		    String url = (String)urls.elementAt(i);
		    String ID = "NONE";
		    String displayName = ""+idVsDName.get(""+urlsId.elementAt(i));
		    if(IDs.size()>i){
			ID = (String)IDs.elementAt(i);
		    }
		    // Need to check the displayName
		    if(resultDisplayName.contains(displayName)){
			completed_urls.addElement(url);
			int index = resultDNBk.indexOf(displayName);
			// Picks the first matching row not yet used. If "Login" sits at rows 2 and 5, the
			// first Login URL takes 2 and the next takes 5. A third gets -1 from the search and
			// falls back to row 2.
			while(completed_Index.contains(""+index)){
			    index = resultDNBk.indexOf(displayName,index+1);
			    if(index == -1){
				index = resultDNBk.indexOf(displayName);
				break;
			    }
			}
			completed_Index.addElement(""+index);
			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			totalTime += updatedResult( urlId, resultResponseTime, resultResponsecode, resultContentLen, indexVsValidation, index, curTime);
			// Removing the URL keeps it out of the query-stripped scan for later configured URLs.
			resultUrls.remove(url);
		    }
		    else if(resultUrls.contains(url)){
			completed_urls.addElement(url);
			
			int index = resultUrlsBk.indexOf(url);
			while(completed_Index.contains(""+index)){
			    index = resultUrlsBk.indexOf(url,index+1);
			    if(index == -1){
				index = resultUrlsBk.indexOf(url);
				break;
			    }
			}
			completed_Index.addElement(""+index);
			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			totalTime += updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,indexVsValidation, index, curTime);
			resultUrls.remove(url);
		    }
		    else if(resultIDs.contains(ID)){
			// Need to Update the data
			System.out.println("Check For QE ID***************"+url);
			completed_urls.addElement(url);
			int index = resultIDsBk.indexOf(ID);
			while(completed_Index.contains(""+index)){
			    index = resultIDsBk.indexOf(ID,index+1);
			    if(index == -1){
				index = resultIDsBk.indexOf(ID);
				break;
			    }
			}
			completed_Index.addElement(""+index);
			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			totalTime+=updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,indexVsValidation,index, curTime);
			resultUrls.remove(url);
		    }
		    else {
			boolean matched = false;
			System.out.println("Url not : "+url);
			// Only URLs with a query string after at least one character are retried. For example,
			// configured /a?x=1 matches result /a?x=2 because both reduce to /a.
			if(url.indexOf("?")>0){
			    System.out.println("Matching Urls in Stripped Mode");
			    String originalUrl = url;
			    url = url.substring(0,url.indexOf("?"));
			    for(int j=0;j<resultUrls.size();j++){
				String resUrl = (String)resultUrls.elementAt(j);
				if(resUrl.indexOf("?")>0){
				    String sResUrl = resUrl.substring(0,resUrl.indexOf("?"));
				    if(sResUrl.equals(url)){
					matched = true;
					// The full URL is restored before it is recorded as completed.
					url = originalUrl;
					completed_urls.addElement(url);
					int index = resultUrlsBk.indexOf(resUrl);
					while(completed_Index.contains(""+index)){
					    System.out.println("completed_Index : "+index+" ====> "+completed_Index);
					    index = resultUrlsBk.indexOf(resUrl,index+1);
					    if(index == -1){
						index = resultUrlsBk.indexOf(resUrl);
						break;
					    }
					}
					completed_Index.addElement(""+index);
					int urlId = Integer.parseInt(""+urlsId.elementAt(i));
					totalTime+=updatedResult(urlId,resultResponseTime,resultResponsecode,resultContentLen,indexVsValidation,index, curTime);
					break;
				    }
				}
			    }
			    url = originalUrl;
			}
			// No row matched, so the URL is stored as unavailable: response code 0, reason '-',
			// content length 0, and zero values for every threshold.
			if(!matched){
			System.out.println("Urls Does not match");
			int urlId = Integer.parseInt(""+urlsId.elementAt(i));
			// Need to make the Availability as offline
			query = "insert into AM_URLData (URLID,RESPONSECODE,REASON,COLLECTIONTIME,CONTENTLENGTH) values("+urlId+",0,'-',"+curTime+",0)";
			System.out.println("qqqqqqqqqq: "+query);
			
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);

			//Apply Threshold for responsetime and availability. Send 0 if values are not present
			AMThresholdApplier threshold = new AMThresholdApplier();
			threshold.applyThreshold(urlId, 8122, 0L, curTime);
			threshold.applyThreshold(urlId, 8123, 0L, curTime);
			threshold.applyThreshold(urlId, 8124, 0L, curTime);
			threshold.applyThreshold(urlId, 8125, 0L, curTime);
			threshold.applyThreshold(urlId, 8120, 0L, curTime, "Url not found in Playback ");

			int health = new AMRCAnalyser().applyRCA(urlId, 8121, curTime);
			// A health value of -1 from the analyser is stored as 1.
			if(health == -1) health = 1;
			query = "insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('"+urlId+"',0,"+health+",0,"+curTime+")";
			
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
			int index = resultUrls.indexOf(url);
			resultUrls.remove(index);
			resultIDs.remove(index);
			resultDisplayName.remove(index);
			}
		    }
		}
		catch(Exception e){
		    // Catching here means a failure on one configured URL skips only that URL, and the
		    // loop goes on with the rest.
		    e.printStackTrace();		    
		    System.out.println("qqqqq: "+e.getMessage());
		}
	    }
	    String reason = "";
	    AMThresholdApplier threshold = new AMThresholdApplier();
	    // updatedResult never returns a negative time, but the sum is clamped to 0 before it
	    // reaches the threshold.
	    if(totalTime < 0l) totalTime = 0l;
	    threshold.applyThreshold(resourceId, 8112, totalTime, curTime);
	    // An availability of -1 from the analyser is stored as 1, the same as for health.
	    int availability = new AMRCAnalyser().applyRCA(resourceId, 8110, curTime, true, true, 1);
	    if(availability == -1) availability = 1;
	    int health = new AMRCAnalyser().applyRCA(resourceId, 8111,curTime);
	    if(health == -1) health = 1;
	    System.out.println("[ Health ] === Resopurce id : "+resourceId+"  ===> "+health);
	    // The resource's overall row uses the summed response time of all matched URLs.
	    String insertQuery = "insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('"+resourceId+"',"+availability+","+health+","+totalTime+","+curTime+")";
	    
	    System.out.println("Overall Query : "+insertQuery);
	    AMConnectionPool.getInstance();
	    AMConnectionPool.executeUpdateStmt(insertQuery);
	    try {
		System.out.println("[ Test Completed----------------------------]");
	    }catch(Exception sel){
		sel.printStackTrace();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}finally{
	    System.out.println(" Test Completed .......Rescheduling..... Starts ----------------------------]");
	    // Runs even when collection fails, so the next run is always scheduled and the test flag
	    // is cleared.
	    rbm.scheduleTask();
	    rbm.teststatus = false;
	}
	return true;
    }
    /**
     * Records one matched row, the row at position i of the result vectors, for urlId. It returns
     * the response time, clamped at 0, or 0 when parsing fails before it is read. Other failures
     * are logged and end the method early.
     */
    public int updatedResult(int urlId,Vector resultResponseTime,Vector resultResponsecode,Vector resultContentLen,Hashtable indexVsValidation,int i, long curTime){
	int responseTime = 0;
	try {
	    
	    responseTime = Integer.parseInt(""+resultResponseTime.elementAt(i));
	    if(responseTime<0)
		responseTime=0;
	    int responseCode = Integer.parseInt(""+resultResponsecode.elementAt(i));
	    int contentLength = Integer.parseInt(""+resultContentLen.elementAt(i));
	    System.out.println("Urlid : "+urlId);

	    String query = "";
	    Vector temp = null;
	    // Rows without validation nodes get an empty reason, so they count as successful unless
	    // the response code says otherwise.
	    if(indexVsValidation.containsKey(""+i))
		temp = (Vector)indexVsValidation.get(""+i);
	    String result = "FAILED";
	    String resStr="";
	    String availStr = "";
	    String reason = "";
	    if (temp != null){
		// The result value carries over between entries and starts as FAILED. Take A with result
		// SUCCESS and string ok, then B with FAILED and string bad. After A, availStr is "A -
		// PASSED<br>". After B, reason is "ok | bad | " and B is marked FAILED.
		for(int ii=0;ii<temp.size();ii++){
		    Hashtable tempVal = (Hashtable)temp.elementAt(ii);
		    System.out.println("Hashtable : "+tempVal);
		    String functionName = "";
		    if(tempVal!=null){
			if(tempVal.containsKey("function")){
			    functionName = ""+tempVal.get("function");
			}
			if(tempVal.containsKey("result")&& tempVal.containsKey("resultstring")){
			    resStr +=(String)tempVal.get("resultstring") +" | ";
			    result = (String)tempVal.get("result");
			}
		    }
		    // reason takes every result string collected so far, passed or failed, and only when
		    // the current result is not SUCCESS.
		    if(!result.equals("SUCCESS") && temp !=null){
			reason = resStr;
			availStr +=functionName+" - FAILED"+"<br>";
		    }
		    else {
			availStr +=functionName+" - PASSED"+"<br>";
		    }
		}
	    }
	    
	    // The URL's summary string is Failed whenever any validation failed.
	    if (reason != null && !reason.equals("")) {
		query = "update  AM_URL set AVAILABILITYSTRING='Failed' where URLID=" + urlId + "";
		AMConnectionPool.getInstance();
		AMConnectionPool.executeUpdateStmt(query);
	    } else {
		query = "update  AM_URL set AVAILABILITYSTRING='Success' where URLID=" + urlId + "";
		AMConnectionPool.getInstance();
		AMConnectionPool.executeUpdateStmt(query);
	    }
	    
	    if(reason.equals(""))
	    	query = "insert into AM_URLData (URLID,RESPONSECODE,COLLECTIONTIME,CONTENTLENGTH) values("+urlId+","+responseCode+","+curTime+","+contentLength+")";
	    else
	        // quotes in the validation text are doubled to keep the SQL literal intact
	        query = "insert into AM_URLData (URLID,RESPONSECODE,REASON,COLLECTIONTIME,CONTENTLENGTH) values("+urlId+","+responseCode+",'"+reason.replace("'", "''")+"',"+curTime+","+contentLength+")";
		
	    AMConnectionPool.getInstance();
	    AMConnectionPool.executeUpdateStmt(query);
	    //Apply the Threshold Rules here
	    
	    int available = 1;
	    
	    AMThresholdApplier threshold = new AMThresholdApplier();
	    threshold.applyThreshold(urlId, 8122, responseTime, curTime);
	    threshold.applyThreshold(urlId, 8123, responseCode, curTime);
	   
	    // The check is on the code's leading digit. For example, 404 gives "404", which starts
	    // with 4, so the URL is unavailable and the reason and code go with the threshold.
	    if(("" + responseCode).startsWith("4") || ("" + responseCode).startsWith("5") || !reason.equals("")){
		available = 0;
		threshold.applyThreshold(urlId, 8120, 0L, curTime, (reason + " | Response Code : " + responseCode));
	    }
	    else {
		available = 1;
		threshold.applyThreshold(urlId, 8120, 1L, curTime,availStr);
	    }
	    
	    // The health from root-cause analysis is stored with the availability computed above.
	    int health = new AMRCAnalyser().applyRCA(urlId, 8121, curTime);
	    if(health == -1) health = 1;
	    query = "insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values('"+urlId+"',"+available+","+health+","+responseTime+","+curTime+")";
	    
	    AMConnectionPool.getInstance();
	    AMConnectionPool.executeUpdateStmt(query);
	}
	catch(Exception e){
	    e.printStackTrace();
	}
	return responseTime;
    }

    /**
     * Returns the URL IDs in the order the query yields them, or what was read before an error.
     */
    public Vector getAllUrlsID(int resourceId){
	Vector ids = new Vector();
	AMConnectionPool.getInstance();
	try {
	    ResultSet rst = AMConnectionPool.executeQueryStmt("select URLID from AM_URLSequence where URLSEQID=" + resourceId + "");
	    int id = 0;
	    while (rst.next()) {
		id = rst.getInt(1);
		ids.addElement(id);
	    }
	    AMConnectionPool.closeStatement(rst);
	    rst = null;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ids;
    }

    /**
     * Maps each child resource ID, as a string, to its display name. A null name is stored as the
     * string null through concatenation.
     */
    public Hashtable getDisplaynames(int resourceId){
	Hashtable idVsDisplaynames = new Hashtable();
	AMConnectionPool.getInstance();
	ResultSet rst = null;
	try {
	    rst = AMConnectionPool.executeQueryStmt("select b.CHILDID, a.DISPLAYNAME from AM_ManagedObject a,AM_PARENTCHILDMAPPER b where a.RESOURCEID=b.CHILDID and b.PARENTID="+resourceId+"");
	    int id = 0;
	    String dName = "";
	    while (rst.next()) {
		id = rst.getInt(1);
		dName = rst.getString(2);
		idVsDisplaynames.put(""+id,""+ dName);
	    }
	    AMConnectionPool.closeStatement(rst);
	    rst = null;
	} catch (Exception e) {
	    e.printStackTrace();
	}finally{
	    try{
		if(rst!=null)rst.close();
	    }
	    catch(Exception e){
		e.printStackTrace();
	    }
	}
	return idVsDisplaynames;
	
    }
    /**
     * An ID with no AM_URL row adds nothing, so the result can be shorter than ids.
     */
    public Vector getAllUrls(Vector ids){
	Vector urls = new Vector();
	AMConnectionPool.getInstance();
	try {
	    
	    String url = "";
	    for(int i=0;i<ids.size();i++){
		String id = ""+ids.elementAt(i);
		ResultSet rst = AMConnectionPool.executeQueryStmt("select URL from AM_URL where URLID=" + id + "");
		if(rst.next()) {
		    url = rst.getString(1);
		    urls.addElement(url);
		}
		AMConnectionPool.closeStatement(rst);
		rst = null;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return urls;
    }

    /**
     * Pairs the XML nodes by position with the URLs in the given vector, removing one URL per
     * node. A node whose url equals its paired URL contributes its ID; otherwise it contributes
     * NONE.
     */
    public Vector getQEID(Vector urls){
	Vector IDs = new Vector();
	try {
	    File f = new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+scriptName+File.separator+"PageProperties.dat");
	    if (f.exists()) {
		XMLDataReader reader = new XMLDataReader(f.getAbsolutePath(), false);
		XMLNode rootNode = reader.getRootNode();
		if (rootNode != null) {
		    Vector childVec = rootNode.getChildNodes();
		    Enumeration en = childVec.elements();
		    int i = 0;
		    while (en.hasMoreElements()) {
			XMLNode childNode = (XMLNode) en.nextElement();
			String url = (String) childNode.getAttribute("url");
			String rurl = "";
			if(urls.size()>0)
			    rurl = (String)urls.remove(0);
			String ID = (String) childNode.getAttribute("ID");
			// A matching node without an ID attribute adds the string null, because of the string
			// concatenation.
			if(rurl.equals(url))
			    IDs.addElement(""+ID);
			else
			    IDs.addElement("NONE");
		    }
		}
	    }
	}
	catch(Exception e){
	e.printStackTrace();
	}
	return IDs;
    }

    /**
     * Returns the file's lines, each followed by a newline. Returns an empty string if the file is
     * missing, or the lines read so far if reading fails.
     */
    public static String getFileContent(String path){
	String data = "";
	BufferedReader bufferedReader =null;
	try{
	    File file = new File(path);
	    try{
		if(file.exists()){
		    bufferedReader = new BufferedReader(new FileReader(file));
		    String line = "";
		    while((line = bufferedReader.readLine())!= null){
			data = data + line + "\n";
		    }
		    bufferedReader.close();
		}
		else{
		    System.out.println("[ File " + path + " doest not exist ]");
		}
	    }catch(Exception e){
		e.printStackTrace();
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    try{
		if(bufferedReader != null)bufferedReader.close();
	    }catch(Exception e){
		e.printStackTrace();
	    }
	}
	return data;
    }

    public void reSchedule(){
	System.out.println("Reschedule");
    }

}
