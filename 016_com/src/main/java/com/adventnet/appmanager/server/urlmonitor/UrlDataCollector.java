/*
 * Probes one configured HTTP(S) URL with the HTTPClient library and turns the outcome into a
 * UrlData availability record. getUrlData connects to the scheme-and-host part of the URL and
 * sends either a POST form or a GET with a query string. It then decodes the body with a charset
 * taken from the Content-Type header, a meta tag or the platform default. It checks the body for
 * required and forbidden text, compares the body size with the last stored row, and lets
 * thresholds or fixed status-code rules decide availability. For URL sequences, fields named with
 * a leading "$" are captured from hidden inputs into the shared static dynamicvalues map, keyed by
 * sequence id, so that later steps can reuse them. Many failure paths retry once when the verify
 * option is set.
 */
package com.adventnet.appmanager.server.urlmonitor;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.ParseHtml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlDataCollector {
  
  /**
   * Loaded once from the response-code properties file; in this class only its "User-Agent" entry
   * is read, to set a default request header.
   */
  private static Properties props = new Properties();
  /**
   * Maps the hashCode of the collecting thread, boxed as a Long, to the URL id it is working on;
   * getUrlData writes an entry on every call and nothing here removes entries.
   */
  public static Hashtable threadurlid = new Hashtable();
  static FileInputStream fis = null;
  static Log log1=LogFactory.getLog("UrlDataCollector");
  /**
   * Holds every JVM charset name twice, as given and in lower case, so getCharSet can match header
   * values such as "utf-8" against canonical names such as "UTF-8".
   */
  static ArrayList availablecharsets = new ArrayList();
  /**
   * Sequence id as a string mapped to a Properties of captured field name to value;
   * updateDynamicValues fills it and the request builders in getUrlData read it.
   */
  static HashMap dynamicvalues = new HashMap();
  public static String resp_url = null;
 
   static {
    try
    {

      // The path is relative to the working directory. If the file is missing, the charset list
      // stays empty, fis stays null, and the close in finally throws a NullPointerException that
      // is swallowed.
      fis = new FileInputStream(new File("conf"+File.separator+"HTTPResponseCode.props"));
      props.load(fis);
      SortedMap ss = Charset.availableCharsets();
      Set set = ss.keySet();
      
      for (Iterator a = set.iterator(); a.hasNext(); ) {
        Object sets = a.next();
        availablecharsets.add(sets.toString());
        availablecharsets.add(sets.toString().toLowerCase());
      }
      log1.warn("Availablecharsets are \n"+availablecharsets);
      log1.warn("Match content features for websites using charset other than the above listed will not work as expected");
      
    }
    catch ( Exception exp ) {
      exp.printStackTrace();
    }
    finally{
      try {
        fis.close();
      }
      catch (NullPointerException ns) { }
      catch (Exception exc) { }
    }
  }



  /**This method will visit the url specified and collect data and return UrlData object
   *
   */
  public static UrlData getUrlData(UrlConfiguration urlconf) throws Exception{
    // Uses the default per-URL context, so cookies and the redirect list are discarded after the
    // request.
    return getUrlData(urlconf,true,null);
  }

  /**
   * A non-null context is passed to the connection and its cookies are kept after the call, so
   * several calls can share one session.
   */
  public static UrlData getUrlData(UrlConfiguration urlconf, String context) throws Exception{
    return getUrlData(urlconf,true,context);
  }

  /**
   * Builds the request, times it, then applies content, size and status checks in that order. Any
   * check that marks the URL down and has the verify option set triggers one recursive call with
   * firsttime false; that second result is returned as is.
   */
  public static UrlData getUrlData(UrlConfiguration urlconf, boolean firsttime, String context) throws Exception{
   long collectionTime=System.currentTimeMillis();
    String resp_url = null;
    long seqdctime = 0;
    String url = (String)urlconf.getURL();
    boolean first = false;
    boolean sequence = false;
    UrlSequence us = null;
    Hashtable disableTable= EnterpriseUtil.getDisableTable();
    // When this flag is true, a response link is generated even for successful fetches, not only
    // for error codes.
    boolean isDebugEnabled= "true".equals((String)disableTable.get("HTTP(S) URLs#URLDEBUG"));
    if(urlconf instanceof UrlSequence){
    	 sequence = true;
    	 us = (UrlSequence)urlconf;
    	 seqdctime = us.coltime;
	 System.out.println("URl Sequence "+url+"started @@==>"+seqdctime);
         System.out.println("URL is "+url+" is first url "+us.isFirstUrl);
    	 first = us.isFirstUrl;
    }
    if(!firsttime){
      log1.info("This methid is called for "+url+ " secondtime due to verify error option");
    }
    int urlid = urlconf.getURLID();
    // Keyed by thread hashCode, so two threads with equal hash codes would share one entry.
    threadurlid.put(new Long(Thread.currentThread().hashCode()),new Long(urlid));
    String method = (String)urlconf.getMETHOD();
    String queryString = (String)urlconf.getQUERYSTRING();

    int timeout = urlconf.getTimeout();
    int available = 1;
    String availablity = urlconf.getAVAILABILITYSTRING();
    String unavailability = urlconf.getUnAvailabilityString();
    long pollinterval = urlconf.getPollInterval();
    long starttime =0;
    long endtime = 0;
    long nextpoll = 0;
    starttime = System.currentTimeMillis();
    nextpoll = starttime + pollinterval;
    boolean verify = urlconf.getVerifyerror();
    URI uri = new URI(getHostPort((String)url));
    HTTPConnection con = new HTTPConnection(uri);
    // A named context shares cookies with other calls that use it; otherwise the URL id is the
    // context and is cleared at the end of collection.
    if(context != null){
	    log1.debug("Context for "+url+" is "+context);
	    con.setContext(context);
    }
    else{
	    con.setContext(String.valueOf(urlid));
	    log1.debug("Context for "+url+" is default");
    }
    con.setTimeout(timeout);
    String useragent = props.getProperty("User-Agent");
    if(useragent != null){
    con.setDefaultHeaders(new NVPair[] {new HTTPClient.NVPair("User-Agent",useragent)});
    log1.debug("Setting User-Agent="+useragent);
    }
    HTTPResponse rsp = null;
    String reason = null;
    String message = null;
    String urlname = null;
    boolean isurl = false;
    boolean isenabled = false;
    int responsecode=0;
    String response = "";
    // Names, without the leading "$", whose values must be captured from this response for later
    // steps of the sequence.
    Properties dynamickeys = new Properties();
    byte[] wbresponse = null;
    long len3 = 0;
    try {
      // "P" selects POST; any other method value is sent as GET.
      if ( method.equals("P") ) {
        // Each "&" piece is split on "=" and the last "=" piece wins as the value, so "a=b=c"
        // posts a=c.
        StringTokenizer tokens = new StringTokenizer(queryString,"&");
        NVPair[] formelements = null;
        ArrayList list = new ArrayList();
        while(tokens.hasMoreTokens()) {
          String keyvalue =  tokens.nextToken();
          StringTokenizer keyvaluetokens = new StringTokenizer(keyvalue,"=");
          int i=0;
          String paramname = "";
          String paramvalue = "";
          while(keyvaluetokens.hasMoreTokens()) {
            if(i==0) {
              paramname = keyvaluetokens.nextToken();
              // The parameter keeps its "$" in the posted name; only the stripped name is recorded
              // for capture.
              if (sequence && paramname.startsWith("$")){
                	String temp = paramname.substring(1,paramname.length());
                	dynamickeys.setProperty(temp,temp);
              }
              i++;
            }
            else{
              paramvalue = keyvaluetokens.nextToken();
              if (sequence){
                //check whether the param value is set dynamically only process the value as dynamic value if any
                         Properties p = (Properties) dynamicvalues.get(us.getUrlSeqId()+"");
                         if (p != null){
                         	if (p.size() != 0){
                         		if (p.containsKey(paramname)) {
                         			paramvalue = p.getProperty(paramname);
         			}
         			else {
         				paramvalue = URLDecoder.decode(paramvalue);
         			}
         		}
         		else {
         			paramvalue = URLDecoder.decode(paramvalue);
         		}
         	}
         	else{
         		paramvalue = URLDecoder.decode(paramvalue);
         	}
              }
              else{
              	paramvalue = URLDecoder.decode(paramvalue);
              }
            }
          }
         
          // The name is decoded only after the value loop; HTTPClient encodes the pairs again when
          // it builds the form body.
          paramname = URLDecoder.decode(paramname);
          NVPair nvpair = new NVPair(paramname,paramvalue);
          list.add(nvpair);
        }
        formelements = new NVPair[list.size()];
        for (int i=0; i<list.size();i++) {
          formelements[i] = (NVPair)list.get(i);
        }
        
        NVPair nvpair = new NVPair("Pragma","no-cache");
        NVPair[] headers = {nvpair};
        // endtime is set again right after the request, so the response time is measured from
        // starttime, which was taken before the form was parsed.
        endtime = System.currentTimeMillis();
        rsp = con.Post(getURI((String)url),formelements,headers);
        endtime = System.currentTimeMillis();
        System.out.println(new StringBuilder().append("@@@@ the Url=====>").append(urlconf.getURL()).toString());
      }
      else { //call get by default
        String tempuri = getURI((String)url);
		 
        // For sequence steps the query string is rebuilt pair by pair, so captured values can
        // replace the configured ones before encoding.
        if(sequence){
            StringTokenizer tokens = new StringTokenizer(queryString,"&");
            StringBuffer sb = new StringBuffer();
            boolean firsttoken = true;
            while(tokens.hasMoreTokens()) {
              String keyvalue =  tokens.nextToken();
              StringTokenizer keyvaluetokens = new StringTokenizer(keyvalue,"=");
              // Because i starts at 1, each pair is handled by the else branch below, which reads
              // the name and then the value itself.
              int i=1;
              String paramname = "";
              String paramvalue = "";
              while(keyvaluetokens.hasMoreTokens()) {
                if(i==0) {
                  paramname = keyvaluetokens.nextToken();
                  if (paramname.startsWith("$")){
                  	String temp = paramname.substring(1,paramname.length());
                     	dynamickeys.setProperty(temp,temp);
                     	i = 2;
                  }
                  if (dynamickeys != null){
                        if (dynamickeys.size() > 0){
                         Properties p = (Properties) dynamicvalues.get(us.getUrlSeqId()+"");
                         if (p != null){
                         	if (p.size() != 0){
                         		if (p.containsKey(paramname)) {
                         			paramvalue = p.getProperty(paramname);
			                i = 2;
			}
			}
			}
		}
		}
		paramvalue = URLEncoder.encode(paramvalue);
              }
              else{
                // A "$" name marks a field to capture and sets i to 2; a stored value for the same
                // name also sets i to 2.
                paramname = keyvaluetokens.nextToken();
                  if (paramname.startsWith("$")){
                  	String temp = paramname.substring(1,paramname.length());
                     	dynamickeys.setProperty(temp,temp);
                     	i = 2;
                  }
                  if (dynamickeys != null){
                  	 if (dynamickeys.size() > 0){
                          Properties p = (Properties) dynamicvalues.get(us.getUrlSeqId()+"");
                          if (p != null){
                         	if (p.size() != 0){
                         		if (p.containsKey(paramname)) {
                          			paramvalue = p.getProperty(paramname);
                          			i = 2;
			}
		}
		}
		}
		}
		// A value captured from an earlier step replaces the one in the query string.
		String tokenvalue = keyvaluetokens.hasMoreTokens() ? keyvaluetokens.nextToken() : "";
		// Trace for "user=bob" with nothing stored: i stays 1 and paramvalue is "", so the token
		// "bob" is used. A "$" name with no stored value also falls back to the token, because
		// paramvalue is still empty.
		if (!(i == 2 && paramvalue.length() > 0)){
			paramvalue = tokenvalue;
		}
		// Only the value is URL-encoded; the name is appended as written, including any "$".
		paramvalue = URLEncoder.encode(paramvalue);
		if(firsttoken)
			sb.append(paramname+"="+paramvalue);
		else
			sb.append("&"+paramname+"="+paramvalue);
		// Leaving the loop after one name and value drops any further "=" pieces, so "a=b=c" sends
		// a=b, unlike the POST branch.
		break;
             }
              // Each pair after the first is prefixed with "&".
              firsttoken = false;
            }
          }
        String finalqueryString = new String(sb);
       // The rebuilt query is joined with "?" or, when the path already has a query, with "&".
       if(tempuri.indexOf('?') == -1)
         tempuri = tempuri+"?"+finalqueryString;
       else
         tempuri = tempuri+"&"+finalqueryString;
      }
      else { 
        // Outside sequences the configured query string is appended unchanged, with no decoding or
        // encoding.
        if(queryString != null && queryString.trim().length() > 0){
        	if(tempuri.indexOf('?') == -1){
          		tempuri = tempuri+"?"+queryString;}
        	else {
          		tempuri = tempuri+"&"+queryString;
          		}
        }
      }

      NVPair nvpair = new NVPair("Pragma","no-cache");
      NVPair[] headers = {nvpair};
      log1.info("Collecting data for "+url+tempuri.trim());
      endtime = System.currentTimeMillis();
     
      // The query is already in the path, so an empty query argument is passed.
      rsp = con.Get(tempuri.trim(),"",headers);
     
      endtime = System.currentTimeMillis();
    }
      // Reading the body is timed separately and added to endtime later, so the reported response
      // time includes the download.
      long getdatasttime = System.currentTimeMillis();
      wbresponse = rsp.getData();
      long getdataendtime = System.currentTimeMillis();
      // Capture runs only for sequence steps that named "$" fields and got a body; the bytes are
      // decoded with the platform default charset for parsing.
      if (sequence && dynamickeys.size() != 0 && wbresponse != null){
   	updateDynamicValues(us.getUrlSeqId(), dynamickeys, new String(wbresponse), url);
   }
   long contentsttime = System.currentTimeMillis();
   String contentype = rsp.getHeader("Content-Type");
   // getCharSet returns null both when the header has no charset and when the named charset is not
   // in the JVM, so either case falls through to the meta tag.
   String charset = getCharSet(contentype);  
   	if(wbresponse != null) {
   		if(charset == null){
  		 	String charsetfrommetattag=getCharSetFromMetaTag(wbresponse);
      		 	log1.debug("Content type got from meta tag  is "+charsetfrommetattag+" for the URL "+url);
     		 	if (charsetfrommetattag==null) {
      		 		response=new String(wbresponse);
			}
     			else {
     				response = new String(wbresponse, charsetfrommetattag);}
 			}
 			else {
 				// readInput returns null if decoding fails with an IOException, which leaves
 				// response null for the checks below.
 				response = readInput(wbresponse, charset);
 				if(log1.isDebugEnabled()){
         				log1.debug("Content type is "+contentype+"response for "+charset+"\n");
      					}
 				}
			if(isDebugEnabled){
              			responsecode = rsp.getStatusCode();
 				resp_url = GenURLForHTML.getURLResponse(response,sequence,seqdctime,urlid,responsecode);
 			}
      			}
     
      	else{
      		// An empty array stands in for a missing body so later length reads give 0; the link
      		// is built with code -1 and no content.
      		wbresponse = new byte[0];
    		resp_url = GenURLForHTML.getURLResponse(null,sequence,seqdctime,urlid,-1);
		}
	// Only the default per-URL context is cleared, so each poll starts without cookies or
	// remembered redirects; a caller-supplied context keeps both.
	if(context == null){
	    CookieModule.discardAllCookies(String.valueOf(urlid));
	    HTTPConnection.discardRedirectionList(String.valueOf(urlid));
	}

	long contentendtime = System.currentTimeMillis();
        long contenttime = contentendtime-contentsttime;
        long getdatatime = getdataendtime - getdatasttime;
        // Body read and decode times are added to the request end, but the content and size checks
        // that follow are not counted.
        endtime = endtime + contenttime + getdatatime;
    	responsecode = rsp.getStatusCode();
    	System.out.println("Response code for  url "+url+" is "+responsecode);
    	log1.info("222Response code for  url "+url+" is "+responsecode);
	// Codes from 201 to 599 with a match string set get a response link, so a failed content check
	// can be inspected.
	if ((available != 0) && (availablity != null) && availablity.length() > 0 && (responsecode > 200)&&(responsecode <600)){
     		resp_url = GenURLForHTML.getURLResponse(response,sequence,seqdctime,urlid,responsecode);
    	}
	
	// Content matching runs only for status below 400. Numeric references such as "&#72;" in the
	// match string are turned into characters first.
	if( (available != 0) && (availablity != null) && (availablity.length() > 0) && responsecode < 400){
     		log1.info("Checking for match contents "+availablity); 
     		
     		// The converted match string is logged only when no charset came from the header.
     		if (log1.isDebugEnabled()){
     			log1.debug(" Match Content value converted by convertunicode method\n");
     				 if(charset==null){
     					log1.debug(convertUnicode(availablity));
     						}
     					}
     			
     		// Every term of the match string must occur in the body; one missing term marks the
     		// URL down.
     		if(!doAvailabilityCheck(response,convertUnicode(availablity),true)){
    			available = 0;
    			reason  = FormatUtil.getString("am.webclient.urlmonitor.proxymessage",new String[]{availablity});
		}
    	}
    	// The size comparison and the 412 and 413 thresholds run only while the URL is still up.
    	if( available != 0){
    		log1.info("Checking for url size contents ");
    		ResultSet rs = null;
    		long len1 = (long)0;
    		long len2 = (long)0;

      		try{
         		AMConnectionPool.getInstance();
         		String qry="";
         		String lastdate ="";
        		// Newest stored row for this URL only; getTopNValues limits the query to one row.
        		qry = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID="+urlid + " ORDER BY COLLECTIONTIME DESC ";
        		qry = DBQueryUtil.getTopNValues(qry,1);
       			rs = AMConnectionPool.executeQueryStmt(qry);      			
        
        		// Thresholds run only when an earlier row exists, so the first collection for a
        		// URL applies no size threshold. 412 receives the current length and 413
        		// the percent change.
        		if (rs.next()){
          			len2 = rs.getLong("CONTENTLENGTH");
          			lastdate = rs.getString("COLLECTIONTIME");
          			FormatUtil f = new FormatUtil();
          			String ldate = f.formatDT(lastdate);
        
          			len1 = (long)wbresponse.length;
          		
          			// Integer percent change, e.g. previous 2000 and current 2500 gives
          			// (500*100)/2000 = 25, current 1500 gives -25, and 2010 gives 0 after
          			// truncation. A previous length of 0 leaves len3 at 0.
          			if( len2 != 0){
          				len3 =((len1 -len2 ) * 100) / len2;
		}          		
         		message = " The  content change in  size of  url is "+len3 +" % . The  current size of url is "+len1 + "bytes  at "+new Date(System.currentTimeMillis()) +". The previous size is " +len2 + "bytes  at "+ldate;
         		//Calling applyThreshold for contentlength Monitor...
         		log1.info("Calling applythreshod for urlid with responsecode as "+responsecode);
         		new AMThresholdApplier().applyThreshold(urlid,412,len1,System.currentTimeMillis());
         		new AMThresholdApplier().applyThreshold(urlid,413,len3,System.currentTimeMillis(),message);
         		log1.info("result of applythreshold");
         		}
      		}
      
      		catch (Exception e){
        		e.printStackTrace();
      		}
      		finally{
			// If the query threw, rs is null and the resulting exception is swallowed here.
			try {
				rs.close();
			}
			catch(Exception ex) {}
		}
  }
  //UnAvailability check
  if( (available != 0) && (unavailability != null) && (unavailability.length() > 0) && responsecode < 400){
  // Fails if any term of the unavailability string occurs in the body; unlike the match string, it
  // is not passed through convertUnicode.
  log1.info("Inside unavailability check for "+unavailability);
     if(!doAvailabilityCheck(response,unavailability,false)){
        available = 0;
        reason  = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text",new String[]{unavailability});
     }
    }
    
    // The second call passes firsttime false, so at most one retry happens per collection.
    if(firsttime && verify && available == 0){
      return getUrlData(urlconf,false,context);
    }
    
    if(available != 0){
    	log1.info("Calling applythreshod for urlid with responsecode as "+responsecode);
    	// Threshold 403 is applied to the status code; the result then drives the rules below.
    	available = new AMThresholdApplier().applyThreshold(urlid,403,responsecode,System.currentTimeMillis());
    	log1.info("result of applythreshold"+available);
    	// -1 means no threshold was applied, so fixed rules decide. 400 to 500 is down. 501 and
    	// above depends on the reference URL check. Anything else (below 400) is up.
    	if(available == -1){//-1 means threshold  apply didnt happen.
     		if( responsecode >= 400 && responsecode <= 500){
       			available = 0;
       			reason = FormatUtil.getString(String.valueOf(responsecode));   
     		}
     		else if (responsecode >= 501){
        		// With the reference URL check enabled, a reachable reference URL means this URL
        		// is down. An unreachable reference URL keeps it up, and sends one mail if tosend
        		// is set, clearing the flag so the mail is not repeated.
        		isenabled = UrlCheck.urlenabled;
        		urlname = UrlCheck.urlname;
        		if(isenabled){
        			if(urlname != null){
          				isurl = UrlCheck.isURLReachable(urlname);
        			}
        			if(isurl){
          				available = 0;
          				reason = FormatUtil.getString(String.valueOf(responsecode));
        			}
        			else{
        				if(UrlCheck.tosend){
       					UrlCheck.tosend = false;
       					UrlCheck.sendMailIfCheckFails();
     					}
       					available=1;
       					reason = FormatUtil.getString(String.valueOf(responsecode));
    				}
 			}
        		else{
          			// With the reference check disabled, any code of 501 or more is down.
          			available = 0;
          			reason = FormatUtil.getString(String.valueOf(responsecode));
        		}
     	}
    
     	else{
      	// Codes below 400, and above 500 only on paths handled earlier, count as up.
      	available = 1;
     	}
   	}
   else 
   		if(available == 1){
     		// A threshold result of 1 maps to down with the status text as reason; any other non
     		// -1 result maps to up, so the returned value is inverted here.
     		available = 0;
     		reason  = FormatUtil.getString(String.valueOf(responsecode));
   	}
   else{
     	available = 1;
   	}
	}
    // Negative spans are clamped to 0 and the long difference is cast to int.
    int RespTime = (int)(endtime - starttime);
    if ( RespTime < 0)
    RespTime = 0;
    UrlData urldata = new UrlData(urlid,available,RespTime,String.valueOf(System.currentTimeMillis()));
    urldata.setResponseCode(responsecode);
    urldata.setReason(reason);
    urldata.setUrlRespLink(resp_url);
    // The reason was already set on urldata, so this default does not reach the returned record.
    if ((reason == null) || (reason.trim().equals(""))) {
    	 reason="am.datacollection.success";
    	 }
  String error_type= "information";
  if ((reason!=null) && (reason.indexOf("appear in the response")!=-1))
  {
    error_type="error";
  }
  else if((reason!=null) && (reason.indexOf("appeared in the response")!=-1))
  {
    error_type="error";
  }
    // Byte length of the raw body, 0 when no body came back.
    urldata.setLength(wbresponse.length);
    urldata.setChangeinlength(len3);
    urldata.setMessage(message);
    AMLog.debug("URL DataCollection:===>DataCollection Started for the URL==>'"+url+"' and The resourceid is===>"+urlid+" and started @ "+FormatUtil.formatDT(""+collectionTime)+" completed @"+ FormatUtil.formatDT(""+System.currentTimeMillis())+" and took "+(System.currentTimeMillis()-collectionTime) +" ms");
    return urldata;
    }
    catch(UnknownHostException ee){
      // With the reference check enabled, a reachable reference URL marks this URL down and sets
      // tosend, so a later reference failure sends mail. An unreachable reference URL keeps this
      // URL up with the same reason.
      isenabled = UrlCheck.urlenabled;
      urlname = UrlCheck.urlname;
      if(isenabled){
        if(urlname != null){
          isurl = UrlCheck.isURLReachable(urlname);
        }
        if(isurl){
          UrlCheck.tosend=true;
          UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
          urldata.setReason(FormatUtil.getString("Host Unavailable"));
          resp_url = GenURLForHTML.getURLResponse(ee.toString(),sequence,seqdctime,urlid,-1);
          urldata.setUrlRespLink(resp_url);
          return urldata ;
        }
        else{
          if(UrlCheck.tosend){
            UrlCheck.tosend=false;
            UrlCheck.sendMailIfCheckFails();
          }
          UrlData urldata = new UrlData(urlid,1,0,String.valueOf(System.currentTimeMillis()));
          urldata.setReason(FormatUtil.getString("Host Unavailable"));
	  resp_url = GenURLForHTML.getURLResponse(ee.toString(),sequence,seqdctime,urlid,-1);
	  urldata.setUrlRespLink(resp_url);
          return urldata ;
        }
      }
      else{
        // Without the reference check, the unknown host is retried once under verify and is
        // otherwise down.
        if(firsttime && verify){
          return getUrlData(urlconf,false,context);
        }
        else{
          UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
          urldata.setReason(FormatUtil.getString("Host Unavailable"));
          resp_url = GenURLForHTML.getURLResponse(ee.toString(),sequence,seqdctime,urlid,-1);
          urldata.setUrlRespLink(resp_url);
          return urldata ;
        }
      }
    }
    catch(NoRouteToHostException nre){
      // Same reference-URL handling as for an unknown host; the non-retry path below builds its
      // link without the exception text.
      isenabled = UrlCheck.urlenabled;
      urlname = UrlCheck.urlname;
      if(isenabled){
        if(urlname != null){
          isurl = UrlCheck.isURLReachable(urlname);
        }
        if(isurl){
          UrlCheck.tosend=true;
          UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
          urldata.setReason(FormatUtil.getString("Host cannot be reached"));
          resp_url = GenURLForHTML.getURLResponse(nre.toString(),sequence,seqdctime,urlid,-1);
          urldata.setUrlRespLink(resp_url);
          return urldata ;
        }
        else{
          if(UrlCheck.tosend){
            UrlCheck.tosend=false;
            UrlCheck.sendMailIfCheckFails();
          }
          UrlData urldata = new UrlData(urlid,1,0,String.valueOf(System.currentTimeMillis()));
          urldata.setReason(FormatUtil.getString("Host cannot be reached"));
	  resp_url = GenURLForHTML.getURLResponse(nre.toString(),sequence,seqdctime,urlid,-1);
	  urldata.setUrlRespLink(resp_url);
          return urldata ;
        }
      }
      else{
        if(firsttime && verify){
          return getUrlData(urlconf,false,context);
        }
        UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
        urldata.setReason(FormatUtil.getString("Host cannot be reached"));
        resp_url = GenURLForHTML.getURLResponse(null,sequence,seqdctime,urlid,-1);
        urldata.setUrlRespLink(resp_url);
        return urldata ;
      }
    }
    catch(InterruptedIOException soc_e){
      // InterruptedIOException also covers socket read timeouts from the configured timeout.
      if(firsttime && verify){
        return getUrlData(urlconf,false,context);
      }
      UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
      urldata.setReason(FormatUtil.getString("Connection Timed Out. Increase the time out level"));
      resp_url = GenURLForHTML.getURLResponse(soc_e.toString(),sequence,seqdctime,urlid,-1);
      urldata.setUrlRespLink(resp_url);
      return urldata ;
    }
    catch(ProtocolException pr){
      // Protocol errors are never retried and are reported with the reason looked up under "600".
      UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
      urldata.setReason(FormatUtil.getString("600"));
      resp_url = GenURLForHTML.getURLResponse(pr.toString(),sequence,seqdctime,urlid,-1);
      urldata.setUrlRespLink(resp_url);
      return urldata ;
      
    }
       
    catch(ConnectException ce){
      // Connection refusals are retried once under verify and are otherwise down, with the URL
      // named in the reason.
      if(firsttime && verify){
        return getUrlData(urlconf,false,context);
      }
      UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
      urldata.setReason(FormatUtil.getString("urlcreation.connection.failure",new String[]{url}));
      resp_url = GenURLForHTML.getURLResponse(ce.toString(),sequence,seqdctime,urlid,-1);
      urldata.setUrlRespLink(resp_url);
      return urldata ;
    }
    catch(EOFException e){
      // A connection closed before a full response is retried once under verify.
      if(firsttime && verify){
        return getUrlData(urlconf,false,context);
      }
      UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
      urldata.setReason(FormatUtil.getString("am.webclient.urlavailability.unabletorespondreason.text",new String[]{url}));
      resp_url = GenURLForHTML.getURLResponse(e.toString(),sequence,seqdctime,urlid,-1);
      urldata.setUrlRespLink(resp_url);
      return urldata ;
    }
    catch(Exception e){
      // Any other exception, including runtime ones, is retried once under verify; otherwise its
      // text becomes the reason.
      if(firsttime && verify){
        return getUrlData(urlconf,false,context);
      }
      UrlData urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()));
      urldata.setReason(FormatUtil.getString("am.webclient.urlmonitor.exceptionmessage.text",new String[]{e.toString()}));
      resp_url = GenURLForHTML.getURLResponse(e.toString(),sequence,seqdctime,urlid,-1);
      urldata.setUrlRespLink(resp_url);
      e.printStackTrace();
      return urldata ;
    }
  }

  private static String getHostPort(String url){
    StringTokenizer tokens = new StringTokenizer(url,"/");
    String http = tokens.nextToken();
    String hostport = tokens.nextToken();
    return (http+"//"+hostport+"/");
  }

  private static String getURI(String url){
      StringTokenizer tokens = new StringTokenizer(url,"/");
      StringBuffer uri = new StringBuffer();
      int i=0;
      while(tokens.hasMoreTokens()){
        if(i<2)
        tokens.nextToken();
        else{
          uri.append("/");
          uri.append(tokens.nextToken());
        }
        i++;
      }

      if(i<2)
      uri = new StringBuffer("/");
      return uri.toString();
  }

  /**
   * With equalitycheck true, every term must occur; with false, no term may occur. An empty term
   * list passes either way.
   */
  private static boolean doAvailabilityCheck(String responsestring, String availabilitycontent,boolean equalitycheck){
    ArrayList matchstrings = getStrings(availabilitycontent);
    log1.info(availabilitycontent +" is split into "+matchstrings);
    for(int i=0; i<matchstrings.size(); i++){
      String temp = (String)matchstrings.get(i);
      if (responsestring.indexOf(temp) == -1){
        if (equalitycheck)
            return false;
      }
      else if(!equalitycheck) 
      return false;
    }
    return true;
  }

  /**
   * Splits on spaces outside double quotes and keeps quoted phrases whole: foo "bar baz" qux gives
   * [foo, bar baz, qux]. A closing quote does not end a term by itself, so "a b"c gives "a bc".
   */
  private static ArrayList getStrings(String availbilitycontent){
     
    char[] arr = availbilitycontent.toCharArray();
    boolean opendoublequotes = true;
    String temp = "";
    ArrayList list = new ArrayList();
    for (int k=0; k<arr.length; k++){
      char c = arr[k];
      // A backslash before a quote adds a literal quote and skips both characters, so the quote
      // does not open or close a phrase.
      if (c == '\\' && k + 1 < arr.length){
        char tempchar = arr[k+1];
        if(tempchar == '\"'){
          temp = temp + String.valueOf(tempchar);
          k++;
          continue;
        }
      }
      if (c != '"' && c != ' ')
      temp = temp + String.valueOf(c);
      if (c == '"'){
        
        // opendoublequotes true means outside quotes; an opening quote first flushes any pending
        // term.
        if (opendoublequotes){
          opendoublequotes = false;
          if (!temp.trim().equals("")){
            list.add(temp.trim());
            temp = "";
          }
          
        }
        else{
          opendoublequotes = true;
        }
      }
       
      else{
        // Outside quotes a space ends the current term; the space is still appended, and the later
        // trim removes it.
        if (c == ' '){
          if (opendoublequotes && !temp.trim().equals("")){
            list.add(temp.trim());
            temp = "";
          }
          temp = temp + String.valueOf(c);
        }
      }
    }
    
    //for remaining strings
    if (!temp.trim().equals("")){
       list.add(temp.trim());
      temp = "";
    }
    return list;
    
  }
  
  /**
   * Only the first parameter after ";" is read: "text/html; charset=UTF-8" gives "UTF-8", while
   * "text/html; foo=bar" falls back to ISO-8859-1. A value without ";", a null header or an
   * unsupported charset gives null.
   */
  private static String getCharSet(String contenttype){
  try {
    StringTokenizer tokens = new StringTokenizer(contenttype,";");
    tokens.nextToken();
    if(tokens.hasMoreTokens()){
      String token = tokens.nextToken();
      token = token.trim();
      tokens = new StringTokenizer(token,"=");
      String charset = "ISO-8859-1";
      if (tokens.hasMoreTokens()){
        token = tokens.nextToken();
        token = token.trim();
        if (token.equalsIgnoreCase("charset")){
          charset=tokens.nextToken().trim();
        }
      }
        // Matches the name as given, in lower case or in upper case against the list built at
        // class load.
        if (availablecharsets.contains(charset) || availablecharsets.contains(charset.toLowerCase()) || availablecharsets.contains(charset.toUpperCase())){
          log1.debug(charset+" is supported");
          return charset;
          
        }
        else{
          log1.warn(charset+" is not available in the system. ");
          
        }
    }
  }
  
  catch(Exception e){
    
    
  }
  log1.info("Using default charset");
  return null;
}
  
  private static String getCharSetFromMetaTag(byte[] wbresponse){
           
    // Decodes with the platform default charset, which is enough to find an ASCII meta tag.
    BufferedReader br=new BufferedReader(new StringReader(new String(wbresponse)));
    try{
    String s=br.readLine();
    
    while (s!=null){
      
    if(s.indexOf("<meta")!=-1 || s.indexOf("<META")!=-1){
      if(s.indexOf("Content-Type")!=-1){
         
        // Only the first meta line containing "Content-Type" is examined. For content="text/html;
        // charset=utf-8", the second quote-delimited token is passed to getCharSet.
        String content=s.substring(s.indexOf("content="),s.length());
        StringTokenizer s1=new StringTokenizer(content,"\"");
    
        if (s1.hasMoreTokens()){
        s1.nextToken();
        String temp=s1.nextToken();
        
        if (temp.indexOf("charset")!=-1){
         
         String temp1=getCharSet(temp);
         
         return temp1;}
       
       }   
        br.close();
        return null;
        
      }
      else{
        s=br.readLine();
    
       }
     }
     
     else{
      s=br.readLine();
      
     }
    }
  }
  catch (Exception e){
    // A Content-Type meta line without "content=" makes substring throw; that case returns
    // ISO-8859-1 instead of null.
    if (e instanceof StringIndexOutOfBoundsException){
      System.err.println("UrlDataCollector:getCharSetFromMetaTag==>"+e.getMessage());
    return "ISO-8859-1";
    }
    else{
      e.printStackTrace();
    }
    
  }
  return null;
} 
   
  public static String readInput(byte[] buf, String contenttype) {
  
  BufferedReader in = null;
  InputStreamReader isr = null;
  ByteArrayInputStream bis = null;
  int ch;
  StringBuffer buffer = new StringBuffer();
  try {

    // Read the input from the byte array as a specific character encoding
    
     bis = new ByteArrayInputStream(buf);
    
      
      // The second parameter is a charset name, not a full Content-Type; an unknown name throws
      // UnsupportedEncodingException, which is caught below and gives null.
      isr = new InputStreamReader(bis, contenttype);
      
      in = new BufferedReader(isr);
      
      // Characters are read one at a time until the reader reports end of stream with -1.
      while ((ch = in.read()) > -1) {
        
      
        buffer.append((char)ch);
      }
      in.close();
      return buffer.toString();
    }
    
    catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  static void writeOutput(String str, String charset, String filename) {
    FileOutputStream fos;
    OutputStreamWriter out;

    // Write the string to the file in the given encoding
    try {
      // Encodes str with the given charset into the file, replacing any existing content; IO
      // errors are printed, not thrown.
      fos = new FileOutputStream(filename);
      out = new OutputStreamWriter(fos, charset);
      out.write(str);
      out.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces decimal references with characters: "&#72;&#105;" gives "Hi". The delimiter is the
   * sequence "&#"; text before the first one is kept as is. Values above 65535, or tokens that are not numbers, are written
   * back with "&#" restored.
   */
  public static String convertUnicode(String unicode) {
    // The -1 limit keeps empty tokens: "A&#72;&#105;!" splits into ["A", "72;", "105;!"] and
    // yields "AHi!". A trailing "&#" gives an empty token, which adds nothing, so "a&#" returns
    // "a".
    String[] tokens = unicode.split("&#", -1);
    StringBuffer sbf = new StringBuffer();
    int count = 0;
    while(count < tokens.length){
      String token = tokens[count];
      if(count == 0){
        sbf.append(token);
        count++;
        continue;
      }
      StringTokenizer tokens1 = new StringTokenizer(token,";");
      boolean successfullyparsed = false;
      if(tokens1.hasMoreTokens()){
        String decimalelement = tokens1.nextToken();
        
        try{
          long decimalvalue = Long.parseLong(decimalelement);
          if(decimalvalue <= 65535){
          System.out.println("deciaml value is "+decimalvalue);
          char c = (char)decimalvalue;
          System.out.println(c);
          sbf.append(c);
          successfullyparsed = true;
          }
          else{
            if(count != 0)//no "&#" before the first element
            sbf.append("&#");
            sbf.append(decimalelement);
            successfullyparsed = false;
          }
        }
        catch(NumberFormatException ned){
          if(count != 0)
          sbf.append("&#");
            sbf.append(decimalelement);
            successfullyparsed = false;
        }
      }
      if(tokens1.hasMoreTokens()){
        // An empty delimiter set makes the tokenizer return the rest of the token, ";!" in the
        // example, and substring(1) drops the separator. The separator is added back only when the
        // number was not converted.
        String nextelement = tokens1.nextToken("").substring(1);
        
        if(!successfullyparsed)
        sbf.append(";");
        sbf.append(nextelement);
      }
      
      count++;
    }
    System.out.println(unicode);
    
    return sbf.toString();
  }

  /**
   * Reads all hidden inputs from the response and stores those whose names are in keys under this
   * sequence id; a later capture of the same name overwrites the earlier value. Parse failures are
   * printed and leave the stored values unchanged.
   */
  public static void updateDynamicValues(int seqid, Properties keys,String res,String url){

  System.out.println("Dynamic Keys is "+keys);
  String rsp1 = "<base href=\""+url+"\">"+res;
	try{
		ParseHtml ph = new ParseHtml(rsp1);
		int i = 0;
		Hashtable temp = ph.getHiddenValueFromResponse(res);
		String[] reqparams = new String[temp.size()];
	  	Enumeration enuma1 = temp.keys();
	  	while(enuma1.hasMoreElements()){
	     		 String name = ((String)enuma1.nextElement());
			     if (keys.containsKey(name)){
				  // Reading the per-sequence Properties, creating it when absent and putting it
				  // back inside one lock keeps two threads for the same sequence from each
				  // creating a separate Properties, where one would replace the other.
				  synchronized(dynamicvalues){
				  Properties p = (Properties)dynamicvalues.get(seqid+"");
				  if(p == null){
				  	p = new Properties();
				  	p.setProperty(name,(String)temp.get(name));
				  }
				  else
				  	p.setProperty(name,(String)temp.get(name));
				  dynamicvalues.put(seqid+"",p);
				  System.out.println("Dynamic Keys is "+dynamicvalues);						
				  }
      			}
      		   }
      	}
	catch (Exception e){
		e.printStackTrace();
		System.out.println("Unable to parse the HTML Content");
	}
	
   }		

}
