/*
 * Checks that a SilverStream server's statistics page answers over HTTP, then scrapes its counters
 * into newline-separated key=value text for the monitoring framework. CheckAuthentication
 * validates the port and probes the page, returning a Properties with an authentication flag and
 * an error message. callMain reads host and port from Properties and runs getData on a new
 * instance over plain HTTP. getData fetches the page and writes availability lines, then scans
 * each HTML line for section labels, strips tags with parser and removeChar, and appends the
 * metrics; the fields values, stringLength and rawData are overwritten by each section.
 */
package com.adventnet.appmanager.server.framework.silverstream;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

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
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class responsible for fetching the data from the silverstream server
 */
public class SilverStreamDataCollector implements CustomDCInf{
	int stringLength=0;
	String rawData;
	PrintStream out;
	String values[];
	/**
	 * Leaves authentication=passed only when the GET completes with status 200. A non-200 status,
	 * a connection failure, or a non-numeric or negative port each leave authentication=failed
	 * with an error message. The passed value set before the status check is overwritten on
	 * non-200.
	 */
	public Properties CheckAuthentication(Properties args){
		Properties props=new Properties();
		String port = args.getProperty("Port");
		HttpURLConnection connection=null;
		HTTPConnection conn = null;
		URI uri = null;
		String host = args.getProperty("HostName");
		
		//Handle IPv6 URL
		String hostStr = host.indexOf(":") != -1 ? "["+host+"]" : host;
		String url = "http://"+hostStr+":"+port+"/SilverStream/Statistics";
		try
		{
		// A non-numeric port throws NumberFormatException here, which the outer catch reports as a
		// port-number error rather than a connection error; port 0 passes the negative check.
		int port1 = Integer.parseInt(port);

			if(port1 <0)
			{
				props.setProperty("error",FormatUtil.getString("am.checkport.number.error"));
				props.setProperty("authentication","failed");
			}
			else
			{
			uri = new URI(url);
            conn = new HTTPConnection(uri);

			HTTPResponse rsp = null;
			try
			{
				rsp = conn.Get(uri.getPathAndQuery());
				props.setProperty("authentication", "passed");
				int rcode =  rsp.getStatusCode();
            	if(rcode != 200)
				{
		    	String error = FormatUtil.getString("am.url.couldnot.connect",new String[]{url});
				props.setProperty("error", error);
				props.setProperty("authentication", "failed");
				}
			}catch(Exception exc){
			String error = FormatUtil.getString("am.url.couldnot.connect",new String[]{url});
			props.setProperty("error", error);
			props.setProperty("authentication", "failed");
         		exc.printStackTrace();
         	}
			}
		}
		catch(Exception exc)
		{
			props.setProperty("error",FormatUtil.getString("am.checkport.number.error"));
			props.setProperty("authentication","failed");
			exc.printStackTrace();
		}
				
		return props;
	}
	/**
	 * Returns newline-separated key=value lines. script_availability is 0 when the GET answers 200
	 * and 1 for another status or the caught connection errors. Any other exception ends parsing in
	 * the outer catch, which returns what was appended so far, with unavailability lines added if
	 * none were written.
	 */
	public String getData(String host,String port,boolean isSecure){
	StringBuffer buf = new StringBuffer();
	String hostStr = host.indexOf(":") != -1 ? "["+host+"]" : host;
	HttpURLConnection connection=null;
	HTTPConnection conn = null; 
	URI uri = null;
		String url = "";
		
		try
		{
			if(isSecure)
				url = "https://"+hostStr+":"+port+"/SilverStream/Statistics";
			else
				url = "http://"+hostStr+":"+port+"/SilverStream/Statistics";
			uri = new URI(url);
            conn = new HTTPConnection(uri);

			HTTPResponse rsp = null;
			try{
				// Only the network exceptions below are caught here; any other exception from Get
				// goes to the outer catch.
				rsp = conn.Get(uri.getPathAndQuery());
				if(rsp.getStatusCode() != 200){
					String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
					buf.append("script_availability=1\n");
					buf.append("script_message="+error+"\n");
					buf.append("script_code=error\n");
					buf.append("custom_dc_error_message="+error+"\n");
					buf.append("custom_dc_error_code=error\n");
					return buf.toString();
				}
				buf.append("script_availability=0\n");
				buf.append("script_message="+"am.datacollection.success"+"\n");
				buf.append("script_code=information\n");
				buf.append("custom_dc_error_message="+"am.datacollection.success"+"\n");
				buf.append("custom_dc_error_code=information\n");
			}
			catch(UnknownHostException ee){
				buf.append("script_availability=1\n");
				buf.append("script_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("script_code=error\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error\n");
			}
			catch(NoRouteToHostException nre){
				buf.append("script_availability=1\n");
				buf.append("script_message="+FormatUtil.getString("Host cannot be reached")+"\n");
				buf.append("script_code=error\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error\n");
			}
    		catch(InterruptedIOException soc){
				buf.append("script_availability=1\n");
				buf.append("script_message="+FormatUtil.getString("Connection Timed Out. Increase the time out level")+"\n");
				buf.append("script_code=error\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error\n");
			}
			catch(ConnectException e){
				buf.append("script_availability=1\n");
				buf.append("script_message="+url+" "+FormatUtil.getString("am.silverstream.host.cantreach.text")+"\n");
				buf.append("script_code=error\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error\n");	
			}
		 // rsp is null only when one of the catches above ran, so the unavailability lines are the
		 // whole result and no parsing is attempted.
		 if(rsp == null){
			return buf.toString();
		 }
                 int rcode =  rsp.getStatusCode();    
		 InputStream is = rsp.getInputStream();
		 BufferedReader bin = new BufferedReader(new InputStreamReader(is));
	 	 
		 Hashtable<String, String> data = new Hashtable<String, String>();
		 String temp = "" ;
		 // Each label below is tested independently, so one line can produce several metrics. The
		 // section blocks cut between two labels on the same line, e.g. from Request processing
		 // times up to Thread counts, so they need both labels on one line; otherwise substring
		 // throws and the outer catch ends parsing.
		 String line = bin.readLine();
		while(line!=null){
		// The value is the text after the first colon that follows the label and before the next
		// '<'. For example, a line holding hits:42</td> is cut to hits:42 and then to 42, giving
		// hits=42.
		if (line.contains("hits")){				
			temp = line.substring(line.indexOf("hits"));		
			temp = temp.substring(0,temp.indexOf("<"));
			temp = temp.substring(temp.indexOf(":")+1);
			buf.append("hits="+temp+"\n");}
		if (line.contains("bytes"))	{			
			temp = line.substring(line.indexOf("bytes"));
			temp = temp.substring(0,temp.indexOf("<"));
			temp = temp.substring(temp.indexOf(":")+1);
			// Any space kept around the number makes parseLong throw, which ends parsing in the
			// outer catch.
			long bytes = Long.parseLong(temp);
			// Integer division truncates. For example, 5242880 bytes gives 5 MB, and anything
			// under 1048576 gives 0.
			bytes = ((bytes/1024)/1024);
			temp = String.valueOf(bytes);
			buf.append("bytes="+temp+"\n");
		} 
		if (line.contains("Current load")){	
			temp = line.substring(line.indexOf("Current load"));
			temp = temp.substring(0,temp.indexOf("<"));
			temp = temp.substring(temp.indexOf(":")+1);
			buf.append("Current load="+temp+"\n");
		}
		if(line.contains("Request processing times")){
		data = new Hashtable<String, String>();
		temp = line.substring(line.indexOf("Request processing times"),line.indexOf("Thread counts"));
		stringLength = temp.length();
		rawData = "";
		// parser reduces the HTML fragment to its text pieces, each padded with a space on both
		// sides, so neighbouring cells end up separated by runs of spaces; the splits below depend
		// on those exact run lengths.
		String requestProcessing = parser(temp);
		requestProcessing = requestProcessing.substring(requestProcessing.indexOf("min"));
		String[] rptSplit = requestProcessing.split("      ");

		String[] headers1 = {"Request_Time MINIMUM","Request_Time AVERAGE","Request_Time MAXIMUM"};
			// Element 1 of the six-space split must hold the three timings separated by two
			// spaces, mapped in order to minimum, average and maximum; the average is also
			// reported as script_responsetime.
			values = rptSplit[1].split("  ");
			for(int j=0;j<3;j++){
				buf.append(headers1[j]+"="+values[j]+"\n");
			}
			buf.append("script_responsetime="+values[1]+"\n");
		}
		if(line.contains("Thread counts")){
		data = new Hashtable<String, String>();
		temp = line.substring(line.indexOf("Thread counts"),line.indexOf("Memory status"));
		stringLength = temp.length();
		rawData = "";
		String threadCount = parser(temp);
		threadCount = threadCount.substring(threadCount.indexOf("free"));
		String[] tcSplit = threadCount.split("      ");
		String[] headers2 = {"Free Threads","Idle Threads","Total Threads"};

		// The same layout as the timings: three counts separated by two spaces, mapped in order to
		// free, idle and total threads.
		values = tcSplit[1].split("  ");
			for(int j=0;j<3;j++){
				buf.append(headers2[j]+"="+values[j]+"\n");
			}
		}
		if(line.contains("Memory status")){
		data = new Hashtable<String, String>();

		String Temp = "";
		temp = line.substring(line.indexOf("Memory status"),line.indexOf("Current load"));
		stringLength = temp.length();
		rawData = "";
		String memoryStatus = parser(temp);
		memoryStatus = memoryStatus.substring(memoryStatus.indexOf("Free memory"));

		// Each piece is stripped of all spaces and followed by one space; empty pieces from the
		// splits add extra spaces, and the two-space split below uses those runs as group
		// boundaries, with element 1 holding the single-space-separated values.
		String[] splitted = memoryStatus.split("   ");

		for(int i=0;i<splitted.length;i++)
		{
			String[] sp = splitted[i].split("  ");

			for(int j=0;j<sp.length;j++)
			{
				Temp = Temp+removeChar(sp[j], ' ')+" ";
			}
		}

		String[] tcSplit = Temp.split("  ");
		String[] headers3 = {"Free Memory","Total Memory","GCCount"};
		values = tcSplit[1].split(" ");
  			for(int j=0;j<3;j++){
				// the memory values are converted from bytes to MB
				if(j<2){
					long BtoMB = Long.parseLong((values[j]));
					BtoMB = ((BtoMB/1024)/1024);
				buf.append(headers3[j]+"="+BtoMB+"\n");
				}
				else{
				buf.append(headers3[j]+"="+values[j]+"\n");
				}
			}

		}
		if(line.contains("Session/License status")){
		data = new Hashtable<String, String>();
		String Temp = "";
		temp = line.substring(line.indexOf("Session/License status"));
		stringLength = temp.length();
		rawData = "";
		String sessionStatus = parser(temp);
		// Rebuilt in the same way as the memory section; element 1 must hold four
		// single-space-separated counts for idle and total sessions and used and total licenses.
		sessionStatus = sessionStatus.substring(sessionStatus.indexOf("Idle sessions"));

		String[] splitted = sessionStatus.split("   ");

		for(int i=0;i<splitted.length;i++)
		{
			String[] sp = splitted[i].split("  ");

			for(int j=0;j<sp.length;j++)
			{
				Temp = Temp+removeChar(sp[j], ' ')+" ";
			}
		}

		String[] tcSplit = Temp.split("  ");
		String[] headers4 = {"Idle sessions","Total sessions","Used licenses","Total licenses"};
		values = tcSplit[1].split(" ");
  			for(int j=0;j<4;j++){

				buf.append(headers4[j]+"="+values[j]+"\n");

			}

		}
		line =  bin.readLine();
		}

		buf.append("<--table check starts-->\n");
		buf.append("Name custom_row_availability class year rank   \n");
		buf.append("jordan 0 15 2005 2 \n");
		buf.append("morgan 1 be 2007 10 \n");
		buf.append("<--table check ends-->\n");
  }
  catch(Exception e){
	// Lines are added only when no availability line exists, so a parse failure after a 200
	// response keeps script_availability=0 along with the metrics already appended.
	if(buf.indexOf("script_availability=") < 0){
		buf.append("script_availability=1\n");
		buf.append("script_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
		buf.append("script_code=error\n");
		buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
		buf.append("custom_dc_error_code=error\n");
	}
   	e.printStackTrace();
   }
  finally{
	// conn is stopped on every path where it was created, including the early return on a non-200
	// status.
	if(conn != null){
		conn.stop();
	}
  }
	return buf.toString();
  }

  	/**
  	 * Splits on '>' and keeps, from each piece containing '<' (character code 60), the text before
  	 * it, trimmed and padded with spaces. For example, <td>5</td><td>7</td> gives "   5    7 ",
  	 * because a tag with no text before it still adds two spaces. Text after the last '>' is
  	 * dropped.
  	 */
  	public String parser(String html) {
		String test[]=html.split(">");
		String rawData="";
		for(int i=0;i<test.length;i++)
			if (test[i].contains("<")){
				String temp=test[i].substring(0,test[i].indexOf(60));
				rawData+=" "+temp.trim()+" ";
		}
		return rawData;
		}
  	/**
  	 * Builds a copy of s with every occurrence of c removed, e.g. removeChar("1 024", ' ') returns
  	 * "1024".
  	 */
  	public static String removeChar(String s, char c) {

      String r = "";

      for (int i = 0; i < s.length(); i ++) {
         if (s.charAt(i) != c) {
	            r += s.charAt(i);
			}
		  }
      return r;

	}

	/**
	 * The cookie policy handler is set on the class-level CookieModule before the fetch. A new
	 * collector instance does the work, and port+"" turns a null port into the text null.
	 */
	public String callMain(Properties props)
	{	
		String host = (String)props.getProperty("HostName");
		String port = (String)props.getProperty("Port");
		SilverStreamDataCollector ss = new SilverStreamDataCollector();
		boolean isSecure = false;
        CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
		return ss.getData(host,port+"",isSecure);					
	}

}
