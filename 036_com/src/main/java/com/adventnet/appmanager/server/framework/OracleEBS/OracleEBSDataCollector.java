/*
 * Collects metrics from an Oracle EBS server's /dms0/AggreSpy page over HTTP or HTTPS and turns
 * them into the key=value text that the framework reads through CustomDCInf. CheckAuthentication
 * sends one GET to the same URL to validate the host, port and SSL settings. callMain reads the
 * same properties, installs a cookie policy and calls getData. getData fetches the page and passes
 * the response to getHashMap, which collects the ApacheServer section's key:value lines and the
 * per-process heap sizes into a map. getData then formats selected entries, dividing time and heap
 * figures by 1000, and appends a ProcessStats table; parser and removeChar are separate string
 * helpers.
 */
package com.adventnet.appmanager.server.framework.OracleEBS;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class OracleEBSDataCollector implements CustomDCInf {

    int stringLength = 0;
    String rawData;
    PrintStream out;
    String[] values;

    /**
     * Validates connection settings by fetching the AggreSpy page once. The returned Properties
     * say authentication passed only when the GET returns status 200; otherwise they say failed
     * and carry a localized error message.
     */
    public Properties CheckAuthentication(Properties dcProps) {

        Properties props = new Properties();
        String port = dcProps.getProperty("Port");
        HttpURLConnection connection = null;
        HTTPConnection conn = null;
        URI uri = null;
        String host = dcProps.getProperty("HostName");
        // A host containing ':' is treated as an IPv6 literal and wrapped in brackets, as URL
        // syntax requires, so ::1 becomes [::1].
        String hostStr = (host.indexOf(":") != -1 ? ("[" + host + "]") : host);
        String isSecure = dcProps.getProperty("SSL Enabled");
        String url = "";
        // Only the exact text yes enables HTTPS; null, Yes or any other value falls back to plain
        // HTTP.
        if (isSecure != null && isSecure.equals("yes")) {
            url = "https://" + hostStr + ":" + port +"/dms0/AggreSpy";
        } else {
            url = "http://" + hostStr + ":" + port+"/dms0/AggreSpy";
        }
        try {
            // A missing or non-numeric port makes parseInt throw. The outer catch then reports it
            // as a port-number error, the same as a negative port, while 0 is accepted.
            int port1 = Integer.parseInt(port);
            if (port1 < 0) {
                props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
                props.setProperty("authentication", "failed");
            }
            else {
                uri = new URI(url);
                conn = new HTTPConnection(uri);
                HTTPResponse rsp = null;
                try {
                    // passed is set only after Get returns, and is overwritten below for any
                    // status other than 200, such as a redirect or 401.
                    rsp = conn.Get(uri.getPathAndQuery());
                    props.setProperty("authentication", "passed");
                    int rcode = rsp.getStatusCode();
                    if (rcode != 200) {
                        String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
                        props.setProperty("error", error);
                        props.setProperty("authentication", "failed");
                    }
                }
                catch (Exception exc) {
                    String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
                    props.setProperty("error", error);
                    props.setProperty("authentication", "failed");
                    exc.printStackTrace();
                }
                finally {
                    // The connection is stopped whether the request succeeded or threw.
                    conn.stop();
                }
            }
        }
        catch (Exception exc) {
            props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
            props.setProperty("authentication", "failed");
            exc.printStackTrace();
        }
        return props;
    }

    /**
     * Reads the response body line by line and skips to the first line containing
     * type=ApacheServer. It stores each following line as key:value until a line containing
     * /Apache/Modules, then scans every remaining line for process names and heap sizes. Any
     * exception, including one from a null response, is caught and printed, and the entries
     * gathered so far are returned.
     */
    public HashMap getHashMap(HTTPResponse rsp) {
        HashMap ApacheServerMap=new HashMap();
        
        try {
            String s = null;
            
            rsp.getStatusCode();
            InputStream is = rsp.getInputStream();
            BufferedReader bin = new BufferedReader(new InputStreamReader(is));
            // m stays true until the modules line is reached, so only the first ApacheServer
            // section is read.
            Boolean m = true;
            for (s = bin.readLine(); s != null; s = bin.readLine()) {
               
                if (s.indexOf("type=ApacheServer") != -1&&m.equals(true)) {
                     int  firstindex=-1;
                     
                String p=bin.readLine();
                // key:value lines of the ApacheServer section, up to the modules section
                while(m.equals(true))
                {
                    String key="";
                    String value="";
                    if(p.indexOf("/Apache/Modules ")!=-1){
                        m=false;
                        break;
                    }
                    else
                    {
              try{
                  // The key drops the line's first character and ends before the first colon; the
                  // value is everything after that colon. For ' request.active: 3 x' the key is
                  // request.active and the value is ' 3 x'. A line with no colon throws here, key
                  // and value stay empty, and an entry with an empty key is stored.
                  firstindex=p.indexOf(":");
                  key=p.substring(1,firstindex);
                  value=p.substring(firstindex+1);
              }catch(Exception e)
              {
                e.printStackTrace();
              }
              if(key != null && value != null)
              {
              ApacheServerMap.put(key,value);
             
              }
              // If the stream ends before the modules line, p becomes null and the next indexOf
              // throws, which ends the parse through the outer catch.
              p=bin.readLine();
               }
                }
                    HashMap processmap=null;
                    String processkey="";
                    String Heapsizekey="";
                    String Heapsizevalue="";
                    String processvalue="";
                     int  i=0;
                    processmap=new HashMap();
               // heap size per process, keyed by the ProcessInfo name preceding it
               for(String process=bin.readLine();process!=null;process=bin.readLine())
               {
                   // This loop reads to the end of the stream, so once it finishes the outer
                   // loop's next readLine returns null and the method returns.
                   if(process.indexOf("ProcessInfo")!=-1)
                   {
                      i++;
                      // The process name is the text between the first = and the first ]; for
                      // 'name=web1]' it is web1. A line lacking either character throws and stops
                      // all further parsing.
                      int processindex=process.indexOf("=");
                      int processindex2=process.indexOf("]");
                      processvalue=process.substring(processindex+1,processindex2);
                      processkey=process+""+i; 
                   }
                    // Each heapSize.value line is filed under the most recent process name. A
                    // second heap line for the same name overwrites the first, and one seen before
                    // any ProcessInfo line is filed under an empty name. Putting processmap under
                    // process again each time stores the same map object.
                    if(process.indexOf("heapSize.value")!=-1){
                    firstindex=process.indexOf(":");
                    Heapsizekey="heapsize";
                    Heapsizevalue=process.substring(firstindex+1);
                     System.out.println(Heapsizekey+""+Heapsizevalue); 
                   processmap.put(processvalue,Heapsizevalue);
                    ApacheServerMap.put("process",processmap);
                    }
               
                   }
                 }  
              
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApacheServerMap;
    }

    /**
     * Builds the collector output: status lines, one line per metric, then the ProcessStats table.
     * A metric absent from the parsed map is written with an empty value. If anything outside the
     * request's own try throws, the method returns only the URL instead of the formatted text.
     */
    public String getData(String host, String port, boolean isSecure) {
        StringBuffer buf = new StringBuffer();
        String hostStr = (host.indexOf(":") != -1 ? ("[" + host + "]") : host);
        HttpURLConnection connection = null;
        HTTPConnection conn = null;
        URI uri = null;
        String url = null;
        try {
            if (isSecure) {
                url = "https://" + hostStr + ":" + port + "/dms0/AggreSpy";
            } else {
                url = "http://" + hostStr + ":" + port +"/dms0/AggreSpy";
            }
            AMLog.debug("url is==" + url);
            uri = new URI(url);
            conn = new HTTPConnection(uri);
            HTTPResponse rsp = null;
            try {
                rsp = conn.Get(uri.getPathAndQuery());
                AMLog.debug("rsp==" + rsp);
                // These success status lines are written only when Get returns; each catch below
                // writes availability 1 and an error code instead.
                buf.append("script_availability=0\n");
                buf.append("script_message=am.datacollection.success\n");
                buf.append("script_code=information\n");
                buf.append("custom_dc_error_message=am.datacollection.success\n");
                buf.append("custom_dc_error_code=information\n");
            } catch (UnknownHostException ee) {
                ee.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=Host Unavailable\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (NoRouteToHostException nre) {
                nre.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=Host cannot be reached\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (InterruptedIOException soc) {
                soc.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=Connection Timed Out. Increase the time out level\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (ConnectException e) {
                e.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=" + url + " cannot be reached.Check if the proxy setting is configured.\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            } catch (Exception e) {
                e.printStackTrace();
                buf.append("script_availability=1\n");
                buf.append("script_message=" + url + " cannot be reached\n");
                buf.append("script_code=error\n");
                buf.append("custom_dc_error_message=Host Unavailable\n");
                buf.append("custom_dc_error_code=error\n");
            }
            // When Get threw, rsp is still null. getHashMap catches the resulting exception and
            // returns an empty map, so every metric below is written empty.
            OracleEBSDataCollector EBS=new OracleEBSDataCollector();
            int firstindex=-1;
            HashMap Servletdata=EBS.getHashMap(rsp);
            // The connection is stopped only after getHashMap has read the whole body.
            conn.stop();
            String ConnectionAbstract=(String)Servletdata.get("connection.completed");
            String Connections="";
            if(ConnectionAbstract != null)
            {
                  Connections=ConnectionAbstract.trim();
            }
             System.out.println("  Connections"+Connections);
                  if(Connections != null)
                  {
                   buf.append("Connections=" + Connections + "\n");
                   }
                   else
                   {
                   buf.append("Connections=" + "" + "\n");
                   }
        String ConnectionsActiveAbstract = (String) Servletdata.get("connection.active");
        if(ConnectionsActiveAbstract != null)
        {
        String ConnectionsActive=ConnectionsActiveAbstract.trim();
        // The value must have a space after the number. With none, indexOf gives -1, substring
        // throws, and the whole method returns the URL.
        firstindex=ConnectionsActive.indexOf(" ");
              
               String ActiveConnections=ConnectionsActive.substring(0,firstindex);
              
               
               System.out.println("Activeconnections"+ActiveConnections);
                  buf.append("Activeconnections=" +ActiveConnections  + "\n");
      
        }
                else
                {
                  buf.append("Activeconnections=" + "" + "\n");
                }
               String ResponseTimeAbstract = (String) Servletdata.get("connection.time");
               Long ConnectionTime=null;
               String ResponseTimeTrim="";
               if(ResponseTimeAbstract != null )
               {
               ResponseTimeTrim=ResponseTimeAbstract.trim();
                // Worked example: ' 2500 x' trims to '2500 x', the part before the first space is
                // 2500, and integer division by 1000 gives 2, so anything below 1000 prints 0.
                // Non-numeric text makes parseLong throw into the outer catch.
                firstindex=ResponseTimeTrim.indexOf(" ");
            
                 ResponseTimeTrim=ResponseTimeTrim.substring(0,firstindex);
                 Long ResponseTimelong=Long.parseLong(ResponseTimeTrim);
                 ConnectionTime=ResponseTimelong/1000;
               
             
               }
                  if(ResponseTimeAbstract != null)
                  {
                   buf.append("Response Time=" + ConnectionTime + "\n");
                   }
                   else
                   {
                   buf.append("Response Time=" + "" + "\n");
                   }
                  
             // Average, minimum and maximum times go through the same trim, cut-at-space and
             // divide-by-1000 steps as the response time above.
             String AverageResponseTimeAbstract = (String) Servletdata.get("request.avg");
             String AverageResponseTimeTrim="";
             Long AverageResponseTimelong=null;
             Long AverageResponseTime=null;
            if(AverageResponseTimeAbstract != null)
            {
             AverageResponseTimeTrim=AverageResponseTimeAbstract.trim();
             firstindex=AverageResponseTimeTrim.indexOf(" ");
             AverageResponseTimeTrim=AverageResponseTimeTrim.substring(0,firstindex);
              AverageResponseTimelong=Long.parseLong(AverageResponseTimeTrim);
              AverageResponseTime=AverageResponseTimelong/1000;
               
            }
                if(AverageResponseTimeAbstract != null)
                  {
                   buf.append("Average Response Time for Processing Requests=" + AverageResponseTime + "\n");
                   }
                   else
                   {
                   buf.append("Average Response Time for Processing Requests=" + "" + "\n");
                   }

             String MinResponseTimeAbstract = (String) Servletdata.get("request.minTime");
             Long MinResponseTimeAbstractlong=null;
             String MinResponseTimeAbstractString="";
             Long MinResponseTime=null;
            if(MinResponseTimeAbstract != null)
            {
             MinResponseTimeAbstractString=MinResponseTimeAbstract.trim();
             firstindex=MinResponseTimeAbstractString.indexOf(" ");
             MinResponseTimeAbstractString=MinResponseTimeAbstractString.substring(0,firstindex);
              MinResponseTimeAbstractlong=Long.parseLong(MinResponseTimeAbstractString);
              MinResponseTime=MinResponseTimeAbstractlong/1000;
               
              
            }
                if(MinResponseTimeAbstract != null)
                  {
                   buf.append("Min Response Time=" + MinResponseTime + "\n");
                   }
                   else
                   {
                   buf.append("Min Response Time=" + "" + "\n");
                   }
             
     
             String MaxResponseTimeAbstract = (String) Servletdata.get("request.maxTime");
             String MaxResponseTimeString="";
             Long MaxResponseTimeAbstractlong=null;
             Long MaxResponseTime=null;
            if(MaxResponseTimeAbstract != null)
            {
             MaxResponseTimeString=MaxResponseTimeAbstract.trim();
             firstindex=MaxResponseTimeString.indexOf(" ");
             MaxResponseTimeString=MaxResponseTimeString.substring(0,firstindex);
              MaxResponseTimeAbstractlong=Long.parseLong(MaxResponseTimeString);
              MaxResponseTime=MaxResponseTimeAbstractlong/1000;
              System.out.println("MaxResponseTime"+MaxResponseTime);
               
            }
                if(MaxResponseTimeAbstract != null)
                  {
                   buf.append("Max Response Time=" + MaxResponseTime + "\n");
                   }
                   else
                   {
                   buf.append("Max Response Time=" + "" + "\n");
                   }
             
            // Active requests keep only the number before the first space, without scaling.
            String ActiveRequeststrim = (String)Servletdata.get("request.active");  
            if(ActiveRequeststrim != null)
            {
             ActiveRequeststrim=ActiveRequeststrim.trim();
             firstindex=ActiveRequeststrim.indexOf(" ");
             String ActiveRequests=ActiveRequeststrim.substring(0,firstindex);
              
              buf.append("ActiveRequests="+ActiveRequests+"\n");
            }
            else
            {
             buf.append("ActiveRequests=" + "" + "\n");
            }
            // Completed requests are written whole after trimming, with no cut at a space and no
            // scaling.
            String CompletedRequeststrim = (String)Servletdata.get("request.completed");
            if(CompletedRequeststrim != null)
            {
            String CompletedRequests=CompletedRequeststrim.trim();
            System.out.println(" CompletedRequeststrim"+CompletedRequests);
            buf.append("CompletedRequests="+CompletedRequests+"\n"); 
            }
            else{
            buf.append("CompletedRequests=" + "" + "\n");
            }

            // The table is framed by start and end marker lines. The header and each row separate
            // columns with a tab followed by a pipe, so a process web1 with heap '2500 x' gives
            // web1, a tab, then |2.
            buf.append("<--table ProcessStats starts-->\n");
            buf.append("ProcessName ");
            buf.append("\t");
            buf.append("|");
            buf.append("HeapSize(in MB)");
            buf.append("\n");
            // Without any heapSize.value line this is null, and the table is left with no rows.
            HashMap map=(HashMap)Servletdata.get("process");
            
           Set  ProcessSet= map != null ? map.keySet() : new HashMap().keySet();
           Iterator itr=ProcessSet.iterator();
           Long  HeapSizeValue;
           
           // Rows follow HashMap key order, not the order on the page. Each heap value is cut at
           // its first space and divided by 1000, like the times above.
           while(itr.hasNext())
           {
           String ProcessName=(String)itr.next();
           String HeapSize=(String)map.get(ProcessName);
           HeapSize=HeapSize.trim();
           HeapSizeValue=Long.parseLong(HeapSize.substring(0,HeapSize.indexOf(" ")));
            HeapSizeValue=HeapSizeValue/1000;
            
            buf.append(ProcessName);
            buf.append("\t");
            buf.append("|");
            buf.append(HeapSizeValue);
            buf.append("\n");
               
           }
            buf.append("<--table ProcessStats ends-->\n");
            return buf.toString();
           
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Returns the text found before each tag, each piece trimmed and padded with a space on both
     * sides. A piece after the last '>' that holds no '<' is dropped, so '<b>hi' yields only
     * padding. For '<b>hi</b>' the pieces are '<b' and 'hi</b', giving '   hi '. The result is
     * built in a local that shadows the rawData field, which stays untouched.
     */
    public String parser(String html) {
        String[] test = html.split(">");
        String rawData = "";
        for (int i = 0; i < test.length; i++) {
            if (test[i].contains("<")) {
                String temp = test[i].substring(0, test[i].indexOf('<'));
                rawData = rawData + " " + temp.trim() + " ";
            }
        }
        return rawData;
    }

    /**
     * Returns s with every occurrence of c removed, so 'a,b,' with ',' gives 'ab', and an empty
     * string gives an empty string.
     */
    public static String removeChar(String s, char c) {
        String r = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                r += s.charAt(i);
            }
        }
        return r;
    }
    
        /**
         * Runs one collection for the framework. It treats SSL Enabled equal to yes as secure,
         * installs the cookie policy handler on CookieModule before any request, and returns
         * getData's text. It returns an empty string if getData throws, as with a missing
         * HostName, because getData reads host before its own try.
         */
        public String callMain(Properties props) {
    	String host=props.getProperty("HostName");
    	String port=props.getProperty("Port");
    	String isSecureSSL=props.getProperty("SSL Enabled");
    	String resourceid=props.getProperty("resourceid");
    	AMLog.debug(" Oracle EBS DataCollection Started for resourceid=="+resourceid);
    	OracleEBSDataCollector ss=new OracleEBSDataCollector(); 	
    	boolean isSecure=false;
    	if(isSecureSSL!=null && isSecureSSL.equals("yes")){
    		isSecure=true;
    	}
    	// The handler is set through a static call on CookieModule rather than on a single
    	// connection.
    	CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
    	String data="";
		try {
			data = ss.getData(host,port+"",isSecure);
			AMLog.debug("data for resid=="+resourceid+" is "+data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug(" Oracle EBS DataCollection ended for resourceid=="+resourceid);
		return data;
    }

  /**
   * Runs one collection against a fixed host and port over plain HTTP and prints the result,
   * without going through callMain.
   */
  public static void main(String[] args) {
   
              String host = "ebshost.example";
              String port = "10000";
              OracleEBSDataCollector ss = new OracleEBSDataCollector();
              boolean isSecure=false;
              CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
              String data = ss.getData(host, port + "", isSecure);
              System.out.println(data);
    
  }
    
}
