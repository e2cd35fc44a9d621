package com.adventnet.appmanager.server.framework.websiteDefacement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.APIDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * This Utility class will have the methods which are required for the working of WDM monitor.
 * It has methods for Discovering a WDM, fetches the content of the Webpage and writes to Database and compares
 * the previously collected content and presently fetched content and determines the webpage has been defaced or not.
 *
 */

public class WebpageDefacementUtil {
	
	/**
	 * Collects JSON arrays of changed elements under keys such as scriptElements, anchorElements
	 * and textElements. Nothing in this class resets it, so a key stays until a later put under
	 * the same name replaces it.
	 */
	public JSONObject modificationDetails = new JSONObject();
	/**
	 * Denominator for the text percentage. getTextNodeCount writes it and findTextDefacementStatus
	 * reads it straight afterwards.
	 */
	private int textNodeCount = 0;
	/**
	 * Static, so every instance reads and writes the same table. Its value is concatenated
	 * directly into every SQL statement below.
	 */
	public static String datatable = "AM_WDM_TOTALCONTENT";

	/**
	 * Results of the last findWebpageDefacementStatus call, always between 0 and 100, and reset to
	 * 0 at the start of each call so a failed run reports 0.
	 */
	public int scriptPercentModified = 0;
	public int textPercentModified =0;
	
	/**
	 * Baseline document. The script and text percentages divide by counts taken from this
	 * document, not from testXMLDoc.
	 */
	public Document controlXMLDoc = null;
	public Document testXMLDoc = null; 
	
		
	/**
	 * Newline-separated key=value lines. getConnection and startDatacollection only append to it,
	 * so calling both on one instance leaves two sets of lines.
	 */
	public StringBuilder dataCollected = new StringBuilder();
	/**
	 * Request parameters for the data collectors, refilled by setProperties. Keys are overwritten
	 * in place, and keys that a call does not set keep their earlier values.
	 */
	public Hashtable<String, Object> config = new Hashtable<String, Object>();
	/**
	 * Map returned by the last URLDataCollector run. It starts empty so the exception logging in
	 * getConnection can call toString on it before any run.
	 */
	Map<String,Object> hm = new HashMap<String,Object>();
	String url;
	
	/**
	 * Parses the text with the given jsoup parser and an empty base URI. If parsing throws, it
	 * logs the error and returns null, so callers that dereference the result then fail in their
	 * own try block.
	 */
	public Document getDoc(String response, Parser parser) {
		Document xmlDocument = null;
		try {
			xmlDocument = Jsoup.parse(response, "", parser);
		} catch (Exception ex) {
			AMLog.debug("WebpageDefacementUtil | getDoc() | Exception= "+ ex.getMessage());
			ex.printStackTrace();
		}
		return xmlDocument;
	}
	
	/**
	 * Construct a file based on the resourceId and COntentStatus(either ForCOmparison or Original)
	 * And writes the webContent to the newly created file and returns the file
	 * @param webContent
	 * @param folder
	 * @param resId
	 * @param type
	 * @return
	 */
	File writeToFile(String webContent, AMSecurityUtil.AMFolders folder, String resId,String type) {
		PrintWriter pw = null;
			// The millisecond suffix keeps repeated writes apart, for example
			// 123_Original_<millis>.html for resource 123 and type Original.
			String fileName = resId +"_"+ type + "_" +System.currentTimeMillis() + ".html";
			File file = null;
			try {
				file = AMSecurityUtil.getSecureFile(folder, fileName);
				// Creates missing parent folders so the PrintWriter constructor does not fail on a
				// fresh install.
				if(!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// Uses an explicit UTF-8 encoding. println adds a trailing line separator after
				// the content.
				pw = new PrintWriter(file,"UTF-8");
				pw.println(webContent);
			} catch (Exception e) {
				AMLog.debug("WebpageDefacementUtil | writeToFile() | resId= "+resId+" | type= "+type+" | Exception= "+ e.getMessage());
				e.printStackTrace();
			}finally {
				try {
					if(pw != null)
					pw.close();
				} catch (Exception e) {
					AMLog.debug("WebpageDefacementUtil | writeToFile() | Exception in finally block | resId= "+resId+" | type= "+type+" | Exception= "+ e.getMessage());
					e.printStackTrace();
				}
			}
			// Returns the file even when writing failed part way. It is null only if getSecureFile
			// itself threw.
			return file;
	}

	/**
	 * Get the number of text nodes present in the controlXMLDoc
	 * @param xmlDoc
	 */
	private void getTextNodeCount(Document xmlDoc){
		try{
			// Reset first so that repeated calls recount instead of accumulating.
			textNodeCount = 0;
			// getAllElements includes the root, and each text node has exactly one parent element,
			// so summing the direct text nodes of every element counts each text node once.
			for(Element element : xmlDoc.getAllElements())
				textNodeCount += element.textNodes().size();
			// Level 4 gates the verbose logging here and in the methods below.
			if(AMLog.getLogLevel() == 4){
				AMLog.info("WebpageDefacementUtil | getTextNodeCount() | textNodeCount= "+ textNodeCount);
			}
		}
		catch(Exception ex){
			AMLog.debug("WebpageDefacementUtil | getTextNodeCount() | | Exception= "+ ex.getMessage());
			ex.printStackTrace();
		}
	}
	

	/**
	 * Computes the percentage of script modifications
	 * @param modifiedScriptElementsCount
	 * @return
	 */
	int computeScriptPercentageModified(int modifiedScriptElementsCount){
		
		if(AMLog.getLogLevel()==4){
			// controlXMLDoc must already be parsed, since this line and the tag lookup below
			// dereference it.
			AMLog.info("WebpageDefacementUtil | computeScriptPercentageModified() | controlXMLDoc ="+controlXMLDoc.data() + " | modifiedScriptElementsCount= "+modifiedScriptElementsCount);
		}
		int scriptElementsCount = 0;
		int scriptPercentageModification = 0;
		// The denominator is the number of script tags in the baseline, not in the newly fetched
		// page.
		Elements domElements = controlXMLDoc.getElementsByTag("script");
		if(domElements!=null)
		{
			scriptElementsCount = domElements.size();
		}
		if(AMLog.getLogLevel()==4){
			AMLog.info("WebpageDefacementUtil | computeScriptPercentageModified()  scriptElementsCount= "+scriptElementsCount);
		}				
		// Rounds up. For example, 3 modified scripts out of 8 gives 37.5, which becomes 38.
		if(scriptElementsCount > 0){
		 double percentModDouble = ((double)modifiedScriptElementsCount/(double)scriptElementsCount)*100.0;
		 scriptPercentageModification = (int) Math.ceil(percentModDouble);
		}
	else{
		// When the baseline has no scripts, any modified script counts as 100 and none counts as
		// 0.
		if(modifiedScriptElementsCount > 0){
			return 100;
		}
	}
		// Capped because the modified count can exceed the baseline count. For example, 5 modified
		// out of 2 gives 250, which is returned as 100.
		return (scriptPercentageModification > 100 ? 100 : scriptPercentageModification);
	}
	
	
	/** 
	 * Compares the control content and test content of a webpage to determine defacement.This is the heart of Website Defacement Monitor
	 * @param comparisonContent
	 * @param originalContent
	 * @param props
	 */
	public void findWebpageDefacementStatus(String comparisonContent , String originalContent ,Properties props) {
		
		ArrayList<Properties> modifiedElementDetails=new ArrayList<Properties>();
		ArrayList<Properties> modifiedTextDetails = new ArrayList<Properties>();
		
		// The defaults of 100 mean no script or text details are recorded unless the props lower
		// them, because percentages are capped at 100 and the checks are strictly greater than.
		int scriptThreshold = 100;
		int textThreshold = 100;
		int modifiedScriptElementsCount = 0;
		
		// resourceid is used here only for logging.
		String resId = props.getProperty("resourceid");
		if(AMLog.getLogLevel() == 4){
			AMLog.info("WebpageDefacementUtil | findWebpageDefacementStatus() | resId="+resId);
		}
		try {

		textPercentModified = 0;
		scriptPercentModified = 0;

    	try{
		// A non-numeric threshold throws and leaves the remaining defaults unchanged. If
		// scriptPercent fails to parse, textPercent is not read at all.
		if(props.containsKey("scriptPercent")){
    	scriptThreshold = Integer.parseInt(props.getProperty("scriptPercent"));
		}
		if(props.containsKey("textPercent")){
    	textThreshold = Integer.parseInt(props.getProperty("textPercent"));
		}
    	}
    	catch(Exception e){
    		AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | getting threshold percent | Exception= "+ e.getMessage()+" Props: ");
    		ConfMonitorUtil.printConfprops(props); e.printStackTrace();
    	}
		
		XMLDiffGenerator xmlDiff = null;

    	try{
    		// Tries the strict XML parser first. Both documents are serialized back to strings,
    		// and XMLDiffGenerator receives the test content first and the control content second.
    		testXMLDoc=getDoc(comparisonContent,Parser.xmlParser());
    		controlXMLDoc=getDoc(originalContent,Parser.xmlParser());
    		
    		xmlDiff = new XMLDiffGenerator(testXMLDoc.toString(), controlXMLDoc.toString(), Parser.xmlParser());
    	}
    	catch(Exception ex){
    		// getDoc catches its own parse errors, so this fallback runs when a null document
    		// fails on toString or when the XMLDiffGenerator constructor throws.
    		AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | XML parser Exception | fileForComparison ="+ testXMLDoc + " | fileWithOriginalContent ="+ controlXMLDoc + " | Exception= "+ ex.getMessage());
    		ex.printStackTrace();	
    		
    		// Retry the comparison with the HTML parser
			try {
				AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | Failed with XML parser | Going to try with HTML parser");
				// The retry overwrites both shared documents, so the later percentage calls use
				// the HTML-parsed baseline.
				testXMLDoc=getDoc(comparisonContent,Parser.htmlParser());
				controlXMLDoc=getDoc(originalContent,Parser.htmlParser());
				
				xmlDiff = new XMLDiffGenerator(testXMLDoc.toString(), controlXMLDoc.toString(), Parser.htmlParser());
			}
			catch(Exception exc){
				AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | HTML parser Exception = "+ exc.getMessage());
				exc.printStackTrace();
			}
    	}
		
		// If both parser attempts failed, xmlDiff is still null here and the outer catch ends the
		// run with both percentages left at 0. The two find calls must run before the getters read
		// their results.
		xmlDiff.findModifiedTextContent();
		xmlDiff.findModifiedElements();
		
		modifiedElementDetails = xmlDiff.getModifiedElementDetails();
		modifiedTextDetails= xmlDiff.getModifiedTextDetails();

		// Returns the number of modified script entries. Script details are added to
		// modificationDetails only above scriptThreshold.
		modifiedScriptElementsCount = findElementDefacementStatus(modifiedElementDetails, scriptThreshold);	
		// Text details are added only above textThreshold. The returned percentage is kept whether
		// or not it crosses the threshold.
		textPercentModified = findTextDefacementStatus(modifiedTextDetails, textThreshold);
		
		// Recomputes the stored percentage from the count, so scriptPercentModified reflects the
		// change even when it stays under the threshold.
		scriptPercentModified = computeScriptPercentageModified(modifiedScriptElementsCount);
		
		if(AMLog.getLogLevel() == 4){
			AMLog.info("WebpageDefacementUtil | findWebpageDefacementStatus() | resId="+ resId+ " | textPercentModified ="+textPercentModified +" | scriptPercentModified= "+scriptPercentModified);
		}
		}
		catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | resId=" +resId+" | modificationDetails ="+modificationDetails.toString() + " | Exception= " +e.getMessage());
			e.printStackTrace();
	    }			
	}

	/**
	 * Find the defaced tags
	 * @param modifiedElementDetails
	 * @param scriptThreshold
	 */
	public int findElementDefacementStatus(ArrayList<Properties> modifiedElementDetails, int scriptThreshold){
		// One array per tracked tag. Entries with any other node name are read and then dropped.
		JSONArray scriptElements = new JSONArray();
		JSONArray imgElements = new JSONArray();
		JSONArray anchorElements = new JSONArray();
		JSONArray iframeElements = new JSONArray();
		JSONArray linkElements = new JSONArray();
		int type;
		String nodeName;
		String testNode ;
		String controlNode ;
		
		int scriptPercentageModification=0;
		
	if(AMLog.getLogLevel()==4){
		AMLog.info("WebpageDefacementUtil | findElementDefacementStatus() | modifiedElementDetails="+ modifiedElementDetails.toString() + " | scriptThreshold="+scriptThreshold);
	}				
		try{
			for(Properties element : modifiedElementDetails){
			// A missing type becomes -1. A non-numeric type throws, which ends the loop, and
			// nothing from this call reaches modificationDetails.
			type = Integer.parseInt(Util.getProperty(element, "type", "-1"));			
			testNode = StringUtils.trim(Util.getProperty(element, "testNode", ""));	
			controlNode = StringUtils.trim(Util.getProperty(element, "controlNode", ""));
			nodeName = StringUtils.trim(Util.getProperty(element, "nodeName", ""));
			
			JSONObject tempObj = new JSONObject();
			tempObj.put("type", type);
			// Values are Java-escaped here, and getWebContentToDisplay reverses that before
			// showing them.
			tempObj.put("oldValue", StringEscapeUtils.escapeJava(controlNode));
			tempObj.put("newValue", StringEscapeUtils.escapeJava(testNode));
			tempObj.put("nodeName", nodeName);
			// Script and a are tested in one chain and link, img and iframe in a second. Because
			// nodeName holds a single value, each entry lands in at most one array.
			if(nodeName.equals("script"))
				scriptElements.put(tempObj);
			else if(nodeName.equals("a"))
				anchorElements.put(tempObj);
			if(nodeName.equals("link"))
				linkElements.put(tempObj);
			else if(nodeName.equals("img"))
				imgElements.put(tempObj);
			else if(nodeName.equals("iframe"))
				iframeElements.put(tempObj);
			}

			// Same rounding and cap as computeScriptPercentageModified, measured against the
			// baseline's script tag count.
			scriptPercentageModification = computeScriptPercentageModified(scriptElements.length());

			// Script changes are recorded only when the percentage is strictly above the
			// threshold. With a threshold of 30, 2 of 8 scripts (25) are not recorded but 3 of 8
			// (38) are. Any changed anchor, img, link or iframe is always recorded.
			if(scriptElements.length()>0 && scriptPercentageModification > scriptThreshold)
				modificationDetails.put("scriptElements", scriptElements);
			if(anchorElements.length()>0)
				modificationDetails.put("anchorElements", anchorElements);
			if(imgElements.length()>0)
				modificationDetails.put("imgElements", imgElements);
			if(linkElements.length()>0)
				modificationDetails.put("linkElements", linkElements);
			if(iframeElements.length()>0)
				modificationDetails.put("iframeElements", iframeElements);
		}
		catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | findElementDefacementStatus() | modifiedElementDetails ="+modifiedElementDetails.toString() + " | scriptThreshold ="+scriptThreshold+" | modificationDetails ="+modificationDetails.toString() + " | Exception= "+ e.getMessage());e.printStackTrace();
		}
		// Returns the raw count, including when an exception cut the loop short.
		return scriptElements.length();
	}
	
	
	
	/**
	 * Computes the percentage of text modification, rounded up to a whole number
	 * @param modifiedTextDetails
	 * @param textThreshold
	 */
	public int findTextDefacementStatus(ArrayList<Properties> modifiedTextDetails,int textThreshold){

		int type;
		String testNode;
		String controlNode;

		int textPercentageModification = 0;
		if(AMLog.getLogLevel()==4){
			AMLog.info("WebpageDefacementUtil | findTextDefacementStatus() | modifiedTextDetails="+ modifiedTextDetails.toString() + " | textThreshold ="+textThreshold);
		}				
		try{
			// Recounts the text nodes from the current controlXMLDoc, so this method depends on
			// findWebpageDefacementStatus having parsed it.
			getTextNodeCount(controlXMLDoc);
			int modifiedTextcount = modifiedTextDetails.size();
			if(textNodeCount > 0){
				// Each detail entry counts as one modified text node. For example, 3 changes
				// against 40 baseline text nodes gives 7.5, which rounds up to 8.
				double percentModDouble = ((double)modifiedTextcount/(double)textNodeCount)*100.0;
				textPercentageModification = (int) Math.ceil(percentModDouble);
				
			}
			else{
				// A baseline with no text nodes gives 100 if anything changed and 0 otherwise.
				if(modifiedTextcount > 0){
					textPercentageModification = 100;
				}
			}
			// Strictly greater, so a percentage equal to the threshold records nothing. Unlike the
			// element entries, these values are stored without Java escaping.
			if(textPercentageModification > textThreshold ){
				JSONArray textElements = new JSONArray();

				for(Properties element : modifiedTextDetails){
					type = Integer.parseInt(Util.getProperty(element, "type", "-1"));			
					testNode = StringUtils.trim(Util.getProperty(element, "testNode", ""));				
					controlNode = StringUtils.trim(Util.getProperty(element, "controlNode", ""));

					JSONObject tempObj = new JSONObject();
					tempObj.put("type", type);
					tempObj.put("oldValue", controlNode);
					tempObj.put("newValue", testNode);
					textElements.put(tempObj);
					}
				modificationDetails.put("textElements", textElements);
			}
		}
	
		catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | findTextDefacementStatus() | modifiedTextDetails ="+modifiedTextDetails.toString() + " | textThreshold ="+textThreshold +" | modificationDetails ="+modificationDetails.toString() + " | Exception= "+ e.getMessage());
			e.printStackTrace();
		}
		// Capped at 100, for example 50 changes against 20 nodes gives 250 and returns 100.
		return (textPercentageModification > 100 ? 100 : textPercentageModification);
	}
	
	
	/**
	 * After every datacollection writes the content to the database and sets odlContent as the new Old content for comparison during next datacollection
	 * 
	 * @param resourceId
	 * @param webContent
	 * @param dcTime
	 */

	public void insertCollectedData(String resourceId,String webContent,long dcTime){
		PreparedStatement ps = null;
		// Stays at -1 when parsing fails, which the next check turns into an early return.
		Long resId = -1l;
		try{
			resId = Long.parseLong(resourceId);
		}catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | setContentTableData() | Parsing resourceId ="+resourceId+" | Exception= "+ e.getMessage());
			e.printStackTrace();
			
		}
		if(resId<=0){
			AMLog.debug("WebpageDefacementUtil | setContentTableData() | resId<=0 | resourceId ="+resourceId);
			return;
		}
	try{

        //escaping the content for special characters before inserting in database and this is taken care when displaying the html content to its original form
        webContent = StringEscapeUtils.escapeHtml4(webContent);

		// Assumed to be the first collection unless an Original row exists. If the lookup throws,
		// both insert statements are attempted.
		boolean firstDC = true;
		
		if(AMLog.getLogLevel()==4){
			AMLog.info("WebpageDefacementUtil | setContentTableData() | resId ="+resId+" | dcTime ="+dcTime);
		}				

		if(datatable!=null && !"".equals(datatable))
		{
				ResultSet rs = null;
				try {
					// resId is a parsed long, so it is concatenated into the query rather than
					// bound as a parameter.
					rs = AMConnectionPool.executeQueryStmt("select "+ DBQueryUtil.escapeDBColumn("contentstatus") +" from "+WebpageDefacementUtil.datatable+" where "+DBQueryUtil.escapeDBColumn("resourceid")+"="+resId+" and "+ DBQueryUtil.escapeDBColumn("contentstatus") +"='Original'");
					if(rs.next()){
						firstDC = false;
					}
				} catch (Exception e) {
					AMLog.debug("WebpageDefacementUtil | setContentTableData() | outside (updateOriginalContent) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+ e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				// The first collection inserts the same content and time as both Original and
				// ForComparison, so the first comparison starts from identical copies.
				if(firstDC){
					// For MSSQL the content goes into an N-prefixed Unicode literal, so single
					// quotes are doubled to keep the literal intact. Other databases use bound
					// parameters instead.
					if("mssql".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.dbserver.type"))){
						webContent = webContent.replace("'", "''");
						String query = null;
						try{
							// The positional values assume the table's column order is resource
							// id, collection time, status, content.
							query = "insert into "+datatable+" values ("+resId+","+dcTime+",'Original',N'"+webContent+"')";
							AMConnectionPool.executeUpdateStmt(query);
							query = "insert into "+datatable+" values ("+resId+","+dcTime+",'ForComparison',"+"N'"+webContent+"')";
							AMConnectionPool.executeUpdateStmt(query);
						}catch (Exception e) {
							AMLog.debug("WebpageDefacementUtil | setContentTableData() in MSSQL database | inside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+ e.getMessage());
							e.printStackTrace();
						}
					}
					else{ 
					try{
							ps = AMConnectionPool.getPreparedStatement("insert into "+datatable+" values (?,?,'Original',?)");
							ps.setLong(1, resId);
							ps.setLong(2, dcTime);
							ps.setString(3, webContent);
							ps.executeUpdate();
							
							// Closes the first statement before the variable is reused. The second
							// statement is closed in the outer finally block.
							AMConnectionPool.closePreparedStatement(ps);
							ps = AMConnectionPool.getPreparedStatement("insert into "+datatable+" values (?,?,'ForComparison',?)");
							ps.setLong(1, resId);
							ps.setLong(2, dcTime);
							ps.setString(3, webContent);
							ps.executeUpdate();
						}catch (Exception e) {
							AMLog.debug("WebpageDefacementUtil | setContentTableData() | inside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+ e.getMessage());
							e.printStackTrace();
						}
					}
				}
				else{
					if("mssql".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.dbserver.type"))){
						webContent = webContent.replace("'", "''");
						String query = null;
						try{
				        query = "update "+datatable+" set "+DBQueryUtil.escapeDBColumn("collectiontime")+"="+dcTime+","+ DBQueryUtil.escapeDBColumn("content") +"=N'"+webContent+"' where "+DBQueryUtil.escapeDBColumn("resourceid")+"="+resId+" and "+ DBQueryUtil.escapeDBColumn("contentstatus") +"='ForComparison'";
						AMConnectionPool.executeUpdateStmt(query);
					}catch (Exception e) {
						AMLog.debug("WebpageDefacementUtil | setContentTableData() for MSSQL Database | outside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+ e.getMessage());
						e.printStackTrace();
					}
		
					}
					else{
						try{
						ps = AMConnectionPool.getPreparedStatement("update "+datatable+" set "+DBQueryUtil.escapeDBColumn("collectiontime")+"=?,"+ DBQueryUtil.escapeDBColumn("content") +"=? where "+DBQueryUtil.escapeDBColumn("resourceid")+"=? and "+ DBQueryUtil.escapeDBColumn("contentstatus") +"='ForComparison'");
						ps.setLong(1, dcTime);
						ps.setString(2, webContent);
						ps.setLong(3, resId);
						ps.executeUpdate();
						}catch(Exception e){
							AMLog.debug("WebpageDefacementUtil | setContentTableData() | outside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+ e.getMessage());
							e.printStackTrace();
						}
					}

				}
			}
		}
		catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | setContentTableData() | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+ e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Will return the content of a webpage present in the database for the given resource id and type
	 * @param resourceId
	 * @param type
	 * @return
	**/
	public String getContentForResource(String resourceId, String type)
	{
		// Returns an empty string for a bad id, an unset table name, a missing row or any error,
		// so callers cannot tell these cases apart.
		Long resId = -1l;
		try{
			resId = Long.parseLong(resourceId);
		}catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | getContentForResource() | Parsing resourceId ="+resourceId+" | type ="+type+" | Exception= "+ e.getMessage());
			e.printStackTrace();
		}
		if(resId<=0){
			AMLog.debug("WebpageDefacementUtil | getContentForResource() | resId<=0 | resourceId ="+resourceId+" | type ="+type);
			return "";
		}
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
		if(datatable ==null || "".equals(datatable)){
				return "";
		}
		// type is matched against contentstatus, for example Original or ForComparison. The
		// content comes back HTML-escaped, as insertCollectedData stored it.
		query = "select "+ DBQueryUtil.escapeDBColumn("content") +" from "+datatable+" where "+DBQueryUtil.escapeDBColumn("resourceid")+"=? and "+ DBQueryUtil.escapeDBColumn("contentstatus") +"=?";
		ps = AMConnectionPool.getPreparedStatement(query);
		ps.setLong(1, resId);
		ps.setString(2, type);
		rs = AMConnectionPool.executeQuery(ps);
		if(rs.next()){
			// Concatenating with an empty string turns a null column value into the text null.
			return rs.getString("content")+"";
		}
		return "";
	}catch(Exception e){
		AMLog.debug("WebpageDefacementUtil | getContentForResource() | resId ="+resId+" | type ="+type+" | datatable ="+datatable+" | query ="+query+" | Exception= "+ e.getMessage());
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);	
	}
		return "";
	}
	
	/**
	 * Replaces the original content with the content in comparison table
	 * @param resourceId
	 */
	public void overwriteOriginalContentWDM(long resourceId){
		PreparedStatement ps = null;
		// Set only after the content update succeeds, and it gates the flag reset below.
		boolean queryExecutionStatus = false;
		if("mssql".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.dbserver.type"))){
			String query = null;
			String content = null;
			ResultSet rs = null;
			try{
				// MSSQL path: reads the comparison content first, then writes it back as a
				// literal.
				query = "select "+DBQueryUtil.escapeDBColumn("content")+" from "+datatable+" where "+DBQueryUtil.escapeDBColumn("resourceid")+"="+resourceId+" and "+DBQueryUtil.escapeDBColumn("contentstatus")+"='ForComparison'";
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					content = rs.getString(1);
				}
				// When no ForComparison row exists, nothing is updated and the method takes the
				// failure path.
				if(content != null){
				//stored content is already escaped for html special characters, only quotes need escaping here
				content = content.replace("'", "''");
				// The WHERE clause has no status filter, so every row of the resource, both
				// Original and ForComparison, receives the comparison content and the current
				// time.
				query = "update "+datatable+" set "+DBQueryUtil.escapeDBColumn("collectiontime")+"="+System.currentTimeMillis()+","+DBQueryUtil.escapeDBColumn("content")+"=N'"+content+"' where "+DBQueryUtil.escapeDBColumn("resourceid")+"="+resourceId;
				AMConnectionPool.executeUpdateStmt(query);
				AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() is called for resourceId ="+resourceId);
				queryExecutionStatus = true;
				} 
			}catch(Exception e){
				AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() for MSSQL DB | resourceId ="+resourceId+" | query ="+query+" | Exception= "+ e.getMessage());
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);	
			}

		
		}
		else{
			try{
				// Non-MSSQL path does the same in one statement. The subquery reads the
				// ForComparison content, and the outer update sets it on every row of the
				// resource.
				ps = AMConnectionPool.getPreparedStatement("update "+datatable+" set "+DBQueryUtil.escapeDBColumn("collectiontime")+"=?,"+DBQueryUtil.escapeDBColumn("content")+"=(select "+DBQueryUtil.escapeDBColumn("content")+" from "+datatable+" where "+DBQueryUtil.escapeDBColumn("resourceid")+"=? and "+DBQueryUtil.escapeDBColumn("contentstatus")+"='ForComparison') where "+DBQueryUtil.escapeDBColumn("resourceid")+"=?");
				ps.setLong(1, System.currentTimeMillis());
				ps.setLong(2, resourceId);
				ps.setLong(3, resourceId);
				ps.executeUpdate();
				AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() is called for resourceId ="+ resourceId);
				queryExecutionStatus = true;
			}catch(Exception e){
				AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() | resourceId ="+resourceId+" | Exception= "+ e.getMessage());
				e.printStackTrace();
			}
		}		
		try{
			// After a successful copy, the latest rows for the listed attribute ids are set to
			// 'No' and the cached configuration for the resource is dropped.
			// isDefacedandOneHourElapsed searches those same rows for 'Yes'.
			if(queryExecutionStatus){
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("update AM_CONFIGURATION_INFO set "+DBQueryUtil.escapeDBColumn("confvalue")+"='No' where "+DBQueryUtil.escapeDBColumn("resourceid")+"=? and "+DBQueryUtil.escapeDBColumn("attributeid")+" IN (73108,73109,73110) and "+DBQueryUtil.escapeDBColumn("latest")+"=1");
				ps.setLong(1, resourceId);
				ps.executeUpdate();
				DBUtil.removeConfigDataForResIdFromCache(Long.toString(resourceId));	
			}
			else{
				AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() failed for resourceId ="+resourceId);
			}
		}
		catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() | Removing the  | resourceId ="+resourceId+" | Exception= "+ e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	
	
	/**
	 * Returns all the links present in the domain url of a webpage with prefilled
	 * status as already configured monitors(checked/unchecked).
	 * @param props
	 * @param returnCurrentChildsOnly
	 * @return
	 */
	public JSONArray getChildNodesToBeAdded(Properties props, boolean returnCurrentChildsOnly){
		// Reads the keys DomainURL, resourceid, textPercent and scriptPercent. The two percentages
		// become the defaults for newly found links.
		String domainUrl = props.getProperty("DomainURL");
		String resId = props.getProperty("resourceid");
		String textPercent = props.getProperty("textPercent");
		String scriptPercent = props.getProperty("scriptPercent");
		long resourceid = -1l;
		
		JSONArray linksToAdd = new JSONArray();
		JSONObject mainUrlProp = new JSONObject();
		List<String> tempLinkList = new ArrayList<String>();
		
		HashMap<String, HashMap<String, String>> childMonitorsMap = new HashMap<String, HashMap<String, String>>();
		int count = 0;
		// resourceid stays -1 when it is absent or unparseable, which skips the lookup of existing
		// children.
		if (StringUtils.isNotEmpty(resId)) {
			try {
				resourceid = Long.parseLong(resId);
			} catch (Exception e) {
				AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded()| parsing resID | Exception: " + e.getMessage()+ " | props: ");
				ConfMonitorUtil.printConfprops(props);
			}
		}
		
		if(resourceid>0){
			try{
				childMonitorsMap = getChildDetailsofWDM(resourceid);
				// Existing children come first, marked checked, with their own thresholds. Display
				// values are HTML-attribute encoded, while tempLinkList keeps the raw URLs for
				// duplicate checks.
				for(String key: childMonitorsMap.keySet()){
					HashMap<String, String>childMonitor =childMonitorsMap.get(key);
					JSONObject json = new JSONObject();
					json.put("displayname", AMSecurityUtil.encodeHTMLAttribute(childMonitor.get("displayname")));
					json.put("href", AMSecurityUtil.encodeHTMLAttribute(key));
					json.put("textPercent", childMonitor.get("textPercent"));
					json.put("scriptPercent", childMonitor.get("scriptPercent"));
					json.put("checked", "true");
					tempLinkList.add(key);
					linksToAdd.put(json);
				}
			}catch(Exception e){
				AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded()| Fetching monitors already present under resourceid="+resourceid+" | Exception: " + e.getMessage()+ " | props: ");
				ConfMonitorUtil.printConfprops(props);e.printStackTrace();
			}
		
		}
		
		// Returns before any page fetch when only the current children are wanted.
		if(returnCurrentChildsOnly) return linksToAdd;
		
		try{
			if(!tempLinkList.contains(domainUrl)){
				// A URL with no scheme separator makes index 1 out of range, and the catch below
				// then skips the domain entry.
				mainUrlProp.put("displayname", AMSecurityUtil.encodeHTMLAttribute(getTruncatedDisplayName(domainUrl.split("://")[1])));
				mainUrlProp.put("href", AMSecurityUtil.encodeHTMLAttribute(domainUrl));
				mainUrlProp.put("textPercent", textPercent);
				mainUrlProp.put("scriptPercent", scriptPercent);
				mainUrlProp.put("checked", "false");
				tempLinkList.add(domainUrl);
				linksToAdd.put(mainUrlProp);
			}
		}catch(Exception e){
			AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded()| mainUrlProp | mainUrlProp: "+mainUrlProp + " linksToAdd= "+ linksToAdd + " | Exception: " + e.getMessage()+ " | props: ");
			ConfMonitorUtil.printConfprops(props);e.printStackTrace();

		}
		
		// Reuses the shared config to fetch the domain page. getRestAPIResult returns the response
		// body as a string.
		setProperties(props,domainUrl);
		String webContent = APIDatacollectorUtil.getRestAPIResult(config);
		
		try
		{
			// Counting starts from the entries already listed, so the cap of 100 includes existing
			// children and the domain entry.
			count = linksToAdd.length();
			if((webContent != null) && !("".equals(webContent))){
				Document doc = Jsoup.parse(webContent,"UTF-8");
				Elements links = doc.getElementsByTag("a");
				// Only href values of anchor tags are considered. Each one is resolved against the
				// domain URL before the duplicate check.
				for (Element link : links){
					String linkHref = link.attr("href");
					if((linkHref != null) && !("".equals(linkHref))){
						String validLink="" ;

						validLink = getValidLink(domainUrl,linkHref);
						// A link already listed, or one that resolves to null or empty, is
						// skipped. Each accepted link is added to tempLinkList so a repeat later
						// on the page is skipped too.
						if(!tempLinkList.contains(validLink) && !((validLink == null) || "".equals(validLink))){
							JSONObject json = new JSONObject();
							json.put("displayname", AMSecurityUtil.encodeHTMLAttribute(getTruncatedDisplayName(validLink.split("://")[1])));
							json.put("href", AMSecurityUtil.encodeHTMLAttribute(validLink));
							json.put("textPercent", textPercent);
							json.put("scriptPercent", scriptPercent);
							json.put("checked", "false");
							tempLinkList.add(validLink);
							linksToAdd.put(json);
							count++;
							// Stops scanning once the running count reaches 100.
							if(count>=100)
								break;
						}
				
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded() | webContent: " + webContent + " linksToAdd= "+ linksToAdd + " | Exception: " + e.getMessage()+ " | props: ");
			ConfMonitorUtil.printConfprops(props);e.printStackTrace();
		}
		return linksToAdd;
	}

	public String getTruncatedDisplayName(String displayName) {
		// A null name becomes webpageUrl. A longer name keeps only its first 99 characters, so a
		// 150-character name is cut to 99.
		String truncatedDisplayName = displayName == null ? "webpageUrl" : displayName;
		if(truncatedDisplayName.length() > 99) {
			truncatedDisplayName = truncatedDisplayName.substring(0, 99);
		}
		return truncatedDisplayName;
	}
	
	private String getValidLink(String domainUrl, String linkHref) {
		try{

			// An empty or null link or base resolves to an empty string, which the caller skips.
			if((linkHref == null) || "".equals(linkHref) || (domainUrl == null) || "".equals(domainUrl))  return "";
			// An href that already contains a scheme separator is returned unchanged.
			if(linkHref.contains("://")) return linkHref;
			if(linkHref.startsWith("//")){
				if(domainUrl.contains("://")){
					String protocol = domainUrl.split("://")[0];
					if((protocol == null) || "".equals(protocol)) return ""; else return protocol+":"+linkHref;
				}
				else
					return "http:"+linkHref;
			}
			else if(linkHref.startsWith("#")){
				// A fragment is joined without a slash, so base B/ with #top gives B#top.
				if(domainUrl.endsWith("/"))
					domainUrl = domainUrl.substring(0, domainUrl.length()-1);
				return domainUrl+linkHref;
			}
			else{
				// Ensures exactly one slash at the join. Base B with page gives B/page, and base
				// B/ with /page also gives B/page. Dot segments are not resolved.
				if(!(domainUrl.endsWith("/") || linkHref.startsWith("/")))
					domainUrl += "/";
				if(domainUrl.endsWith("/") && linkHref.startsWith("/"))
					domainUrl = domainUrl.substring(0, domainUrl.length()-1);
				return domainUrl+linkHref;
			}
		}catch (Exception e) {
			AMLog.debug("WebpageDefacementUtil: getValidLink() | domainUrl: "+ domainUrl.toString() + " | linkHref: "+ linkHref + " | Exception: " + e.getMessage());e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Retrieves the child details(scriptPercent, textPercent and url) with respect to a resource id of WDM 
	 * @param resourceid
	 * @return
	 */
	public HashMap<String, HashMap<String, String>> getChildDetailsofWDM(
			long resourceid){
			
		long resTypeId = -1;
		List<String> childMonitorIds = new ArrayList<String>();
		Map<String, HashMap<String, String>> returnMap = new HashMap<String, HashMap<String, String>>();
		
		String query = null;
		String childMonitorIdsAsString = null;
		ResultSet queryResult = null;
		try{
			// The child arguments live in a table whose name is AM_ARGS_ followed by this base id.
			resTypeId=NewMonitorUtil.getBaseId("WebpageDefacementMonitor");
			// The long id is narrowed through Integer.parseInt, so an id above the int range
			// throws here and an empty map is returned.
			childMonitorIds = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(Long.toString(resourceid))); 
			if(childMonitorIds.isEmpty())
				return (HashMap<String, HashMap<String, String>>) returnMap;
			// Turns the list's text form into an SQL IN list, so [11, 12] becomes (11, 12).
			childMonitorIdsAsString = childMonitorIds.toString().replace("[", "(").replace("]", ")");
			query = "select "+DBQueryUtil.escapeDBColumn("resourceid")+","+DBQueryUtil.escapeDBColumn("linkURL")
					+","+DBQueryUtil.escapeDBColumn("scriptPercent")+","+DBQueryUtil.escapeDBColumn("textPercent")
					+" from AM_ARGS_"+resTypeId+" where "+DBQueryUtil.escapeDBColumn("resourceid")+" IN "+childMonitorIdsAsString;
			queryResult = AMConnectionPool.executeQueryStmt(query);
			while(queryResult.next()){
				String resId = Long.toString(queryResult.getLong("resourceid")) ;
				HashMap<String, String>hm =new HashMap<String, String>();
				hm.put("displayname",DBUtil.getDisplaynameforResourceID(resId));
				hm.put("scriptPercent",queryResult.getString("scriptPercent"));
				hm.put("textPercent",queryResult.getString("textPercent"));
				hm.put("resourceid", resId);
				// Keyed by linkURL, so if two children share a URL the later row replaces the
				// earlier one.
				returnMap.put(queryResult.getString("linkURL"),hm);
			}
		}catch(Exception e){
			AMLog.debug("WebpageDefacementUtil | getChildDetailsofWDM() | resourceId ="+resourceid+" | childMonitorIdsAsString ="+childMonitorIdsAsString+" | query ="+query+" | returnMap= "+ returnMap.toString() + " | Exception= "+ e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(queryResult);
		}
		return (HashMap<String, HashMap<String, String>>) returnMap;
	}
	
	
	/**
	 * Returns the webpage content in HTML format to be displayed the viewmonitor jsp/ modification details window for WDM
	 * @param jsonObject
	 * @return
	 */
	public StringBuilder getWebContentToDisplay(JSONObject jsonObject){
		
		// Builds one table row with the old value in the left cell and the new value in the right
		// cell.
		StringBuilder webContentToDisplay = new StringBuilder();
		String oldValue = null;
	    String newValue = null;
	    
	    if(jsonObject != null){
	    	try{
	    		// A missing key throws a JSONException and a non-string value throws a
	    		// ClassCastException. Either way the catch discards the partial row and the
	    		// no-defacement row is returned instead.
	    		oldValue = (String)jsonObject.get("oldValue");
	    		newValue = (String)jsonObject.get("newValue");

	    		webContentToDisplay.append("<tr class=\"confheader\" style=\"word-break:break-all;\" onmouseover=\"hover(this);\" onmouseout=\"hout(this);\">");
	    		webContentToDisplay.append("<td width=\"50%\" align=\"left\" class=\"monitorinfoodd-conf\" style=\"border-left: 1px solid #f8f8f8;\">");
	    		webContentToDisplay.append("<code>");
	    		//undo the Java escaping of the stored value before encoding the angle brackets
	    		webContentToDisplay.append(StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeJava(oldValue)).replace("<", "&lt;").replace(">", "&gt;"));
	    		webContentToDisplay.append("</code>");
	    		webContentToDisplay.append("</td>");
	    		webContentToDisplay.append("<td width=\"50%\" align=\"left\" class=\"monitorinfoodd-conf\" style=\"border-left: 1px solid #f8f8f8;\">");
	    		webContentToDisplay.append("<code>");
	    		//undo the Java escaping of the stored value before encoding the angle brackets
	    		webContentToDisplay.append(StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeJava(newValue)).replace("<", "&lt;").replace(">", "&gt;"));
	    		webContentToDisplay.append("</code>");
	    		webContentToDisplay.append("</td>");
	    		webContentToDisplay.append("</tr>");
	    		
	    		return webContentToDisplay;
	    	}
	    	catch(Exception e){
	    		AMLog.debug("WebpageDefacementUtil | getWebContentToDisplay() | jsonObject ="+jsonObject + " | webContentToDisplay ="+ webContentToDisplay+" | Exception= "+ e.getMessage());
	    		e.printStackTrace();
	    	}
	    }
	    // Also reached when jsonObject is null.
	    return getNoElementsToDisplay();
	}
	
	/**
	 * Returns the string builder for displaying the details shown if there is no modification/ no modification crossing the threshold.
	 * @return
	 */
	public StringBuilder getNoElementsToDisplay(){
		
		StringBuilder webContentToDisplay = new StringBuilder();
		webContentToDisplay = new StringBuilder();
		webContentToDisplay.append("<tr><td style=\"height:20px;padding-left:5px;\">");
		// The message text comes from FormatUtil for the given key.
		webContentToDisplay.append(FormatUtil.getString("am.webclient.WDM.nodefacement"));
		webContentToDisplay.append("</td></tr>");
		
		return webContentToDisplay;	
	}
	
		
	/**
	 * Returns true if the latest defacement recorded in the configuration info is at least one hour old
	 * @param resId
	 * @return
	 */
	public boolean isDefacedandOneHourElapsed(String resId){
		
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		long timeOfDefacement = -1l;
		long timeElapsed = -1;
		try{
			// max() always returns one row. When no rows match, the value is SQL NULL, getLong
			// reads it as 0, and the check below then returns false.
			query = "select max(" +DBQueryUtil.escapeDBColumn("collectiontime") + ") from AM_CONFIGURATION_INFO where "+DBQueryUtil.escapeDBColumn("resourceid") +"=? and "+
					DBQueryUtil.escapeDBColumn("attributeid")+" IN (73108,73109,73110) and "+DBQueryUtil.escapeDBColumn("latest")+"=1 and "+
					DBQueryUtil.escapeDBColumn("confvalue")+" like 'Yes'";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, AMSecurityUtil.parseLong(resId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				timeOfDefacement = rs.getLong(1);
		}
		else{
			return false;
		}
		if(timeOfDefacement<=0)
			return false;
		// collectiontime is treated as milliseconds on the same clock as System.currentTimeMillis.
		// For example, 3599 seconds elapsed returns false and 3600 returns true.
		timeElapsed = (System.currentTimeMillis() - timeOfDefacement)/1000;
		if(timeElapsed<3600){
			return false;
		}
		else{
			return true;
		}
		}catch(Exception e){
			// Any error, including an unparseable resId, ends in false.
			AMLog.debug("WebpageDefacementUtil | isDefaced() | resId ="+resId+" | query ="+query+" | Exception= "+ e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
	
	
	/**
	 * Authenticates with the URL and returns props(authentication failed with error message OR authentication passed)
	 * @param props
	 * @return
	 */
    public Properties discover(Properties props) {
        try {
            // getConnection writes custom_dc_error_message into props on failure, and that value
            // is copied into error here.
            boolean conn = getConnection(props);
            if (!conn){
                props.put("authentication", "failed");
                // Uses get, not getProperty, because the stored message may be an Integer response
                // code rather than a string.
                props.put("error", props.get("custom_dc_error_message"));
                AMLog.debug("WebpageDefacementUtil: discover() Authentication got failed. | props = ");
                ConfMonitorUtil.printConfprops(props);
				return props;
            } else{
            	props.put("authentication", "passed");
            }
        } catch (Exception e) {
            props.put("authentication", "failed");
            props.put("error", props.get("custom_dc_error_message"));
            AMLog.debug("WebpageDefacementUtil: discover() Authentication got failed. | Exception=" + e.getMessage() + " | props = ");
            ConfMonitorUtil.printConfprops(props);
			e.printStackTrace();	
        }
        // Returns the same props object it received, now carrying an authentication result.
        return props;   
    }
	
	/**
	 * Return true if the url is successfully connected and if there is no exception while datacollection for the configured web page
	 * @param props
	 * @return
	 */
	boolean getConnection(Properties props) 
    {
		// Sets the shared url field and rebuilds config before each run.
		url = props.getProperty("urlToConnect");
		setProperties(props, url);
		// The response time below spans the whole collector run, not just the HTTP exchange.
		long currTime = System.currentTimeMillis();
		int responseCode = -1;
        try {
			URLDataCollector urlDC = new URLDataCollector();
			hm=urlDC.startDatacollection(config);
            
			try
			{
				// A missing or non-numeric responsecode leaves -1, which is then reported as
				// unable to connect.
				responseCode = Integer.parseInt((String) hm.get("responsecode")); 
			}
			catch(Exception ex){
				AMLog.debug("WebpageDefacementUtil: getConnection() | Exception while parsing response code | hm="+hm.toString()+" | Exception :"+ex.getMessage());
				ConfMonitorUtil.printConfprops(props);
				ex.printStackTrace();
			}
			// In dataCollected, availability 0 marks the page as reachable and 1 marks it as
			// unreachable.
			if(responseCode ==HttpURLConnection.HTTP_OK){
				long respTime = System.currentTimeMillis() - currTime;
				dataCollected.append("script_availability=0").append("\n");
				dataCollected.append("script_responsetime="+respTime).append("\n");
				return true;
			}
			else if (responseCode == -1 || responseCode == 0){
					AMLog.debug("WebpageDefacementUtil: getConnection() | hm="+hm.toString()+"");
					ConfMonitorUtil.printConfprops(props);
					dataCollected.append("script_availability=1").append("\n");
					dataCollected.append("custom_dc_error_message="+ "am.webclient.schedulereport.urlavailability.unabletoconnectreason.text").append("\n");
					dataCollected.append("custom_dc_error_code="+ "error").append("\n");
					props.put("custom_dc_error_message", "am.webclient.schedulereport.urlavailability.unabletoconnectreason.text");
					return false;		
			}
			else 
			{
					AMLog.debug("WebpageDefacementUtil: getConnection() | hm="+hm.toString()+"");
					ConfMonitorUtil.printConfprops(props);
					dataCollected.append("script_availability=1").append("\n");
					dataCollected.append("custom_dc_error_message="+ responseCode).append("\n");
					dataCollected.append("custom_dc_error_code="+ "error").append("\n");
					// For other statuses such as 404, the message is the numeric code itself,
					// stored in props as an Integer.
					props.put("custom_dc_error_message", responseCode);
					return false;
			}
        } catch (Exception ex) {
            // Any collector failure is reported with the authentication message key.
            AMLog.debug("WebpageDefacementUtil: getConnection() | hm="+hm.toString()+" | Exception :"+ex.getMessage());
			ConfMonitorUtil.printConfprops(props);ex.printStackTrace();
			dataCollected.append("script_availability=1").append("\n");
			dataCollected.append("custom_dc_error_message="+"am.webclient.discovery.host.authentication.text2").append("\n");
			dataCollected.append("custom_dc_error_code="+ "error").append("\n");
			props.put("custom_dc_error_message", "am.webclient.discovery.host.authentication.text2");
			return false;
		}
    }
	
	
	
	/**
	 * Checks connection to the URL if yes it returns success dataCollected or else dataCollected with error RCA
	 * @param props
	 */
	public void startDatacollection(Properties props)
	{
		// The connection result is reported only through dataCollected. cc affects only which
		// lines the catch block writes.
		boolean cc = false;
		try
		{
			// Reading urlToConnect here means a null props object fails before getConnection runs,
			// so cc is still false in the catch block.
			url = props.getProperty("urlToConnect");
			cc = getConnection(props);
		}
		catch(Exception ex)
		{
			AMLog.debug("WebpageDefacementUtil: startDatacollection() | Exception: " + ex.getMessage());
			ConfMonitorUtil.printConfprops(props);ex.printStackTrace();
			
			if(cc)
			{
				dataCollected.append("script_availability=0").append("\n");
				dataCollected.append("custom_dc_error_message=" + "am.webclient.discovery.es.responseError").append("\n");
			}
			else
			{
				// On failure the raw exception message becomes the error message.
				dataCollected.append("script_availability=1").append("\n");
				dataCollected.append("custom_dc_error_message=" + ex.getMessage()).append("\n");
			}
			dataCollected.append("custom_dc_error_code=" + "error").append("\n");
		}
	}
	
	/**
	 * All the parameters used to make a http get rest call through the datacollector utility are set here to the config hashtable
	 * @param property
	 * @param url
	 */
    
    public void setProperties(Properties property, String url) {
    	// Key names and fixed values are used as they stand by the data collectors. Each call
    	// overwrites them.
    	config.put("mt", "URL");
    	config.put("mn", "WDM");
		config.put("a", url);
		
		config.put("hn", "wdmHeader");
		config.put("hv", "wdmValue");
		
		config.put("webContent","yes");
		config.put("returnRespStr","true");
		
		config.put("t", "30");

		// Missing credentials are replaced with empty strings in the caller's props, because
		// Hashtable.put rejects null values with a NullPointerException.
		if (property.get("UserName") == null) {
			property.setProperty("UserName", "");
		 }
		if (property.get("Password") == null) {
			property.setProperty("Password", "");
		 }
		config.put("un", (String)property.get("UserName"));
		config.put("ps", (String)property.get("Password"));
		
		// Proxy settings are added only when the global useproxy flag is true. Nothing here
		// removes proxy keys left in config by an earlier call.
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		
        if (isProxyRequired) {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
            config.put("proxyHost", proxyprop.getProperty("host"));
            config.put("proxyPort", proxyprop.getProperty("port"));
            config.put("proxyUsername", proxyprop.getProperty("username"));
            config.put("proxyPassword", proxyprop.getProperty("password"));
        }

    }
	
}
