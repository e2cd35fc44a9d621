/*
 * Collects statistics from a SilverStream server's /SilverStream/Statistics page over HTTP and
 * turns them into newline-separated key=value lines. callMain installs a cookie policy handler and
 * runs getData on a fresh instance. getData fetches the page and writes availability status lines
 * first. It then scans the HTML line by line, cutting out hits, bytes, load, request times, thread
 * counts, memory and session figures with parser and removeChar. CheckAuthentication probes the
 * same URL on its own and reports passed or failed in a Properties object.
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

public class SilverStreamDataCollector implements CustomDCInf
{
	/**
	 * stringLength and rawData are set or reset by each statistics section in getData; parser
	 * keeps its own local rawData, so this field stays empty after a section is parsed.
	 */
	int stringLength=0;
	String rawData;
	/**
	 * Holds the split figures of the most recent section; each section replaces it before reading
	 * its three or four entries, so its content carries over between calls on the same instance.
	 */
	String values[];
	PrintStream out ;
	
	/**
	 * Reads HostName and Port from dcProps and returns a new Properties in which authentication is
	 * set to passed or failed on every path, with an error message whenever it failed.
	 */
	public Properties CheckAuthentication(Properties dcProps)
	{
		Properties props = new Properties();		
		String port = dcProps.getProperty("Port");
		HttpURLConnection connection = null;
		HTTPConnection conn = null;
		URI uri = null;
		String host = dcProps.getProperty("HostName");				
		String url = "http://"+host+":"+port+"/SilverStream/Statistics";			
		try
        {
			 // A missing or non-numeric port makes parseInt throw, landing in the outer catch with
			 // the port-number error; zero passes the negative check below.
			 int port1 = Integer.parseInt(port);
			 if(port1 < 0)
				{
					props.setProperty("error",FormatUtil.getString("am.checkport.number.error"));
					props.setProperty("authentication","failed");
				}
			 else
			 {
			uri =  new URI(url);			
			conn = new HTTPConnection(uri);
			HTTPResponse rsp = null;
			try
			{
				rsp = conn.Get(uri.getPathAndQuery());
				// passed is set as soon as any response arrives and is overwritten below for any
				// status other than 200, so a 404 ends as failed.
				props.setProperty("authentication", "passed");
				int rcode = rsp.getStatusCode();
				if (rcode != 200)
				{
					String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
					props.setProperty("error", error);
					props.setProperty("authentication", "failed");					
				}
			}
			catch (Exception exc)
			{
				String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
				props.setProperty("error", error);
				props.setProperty("authentication", "failed");
				exc.printStackTrace();
			}
			 }
        }
	
		catch (Exception exc)
		{
			// Also reached if the URI cannot be built, so that case reports the port-number error
			// as well.
			props.setProperty("error",FormatUtil.getString("am.checkport.number.error"));
			props.setProperty("authentication","failed");
			exc.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Output starts with script_availability (0 reached, 1 not) and its message and code lines,
	 * followed by the parsed statistics. Any exception reaching the outer catch is printed, and
	 * the lines gathered so far are returned, with unavailability lines added if none were written.
	 */
	public String getData(String host,String port,boolean isSecure)
	{
		// Collects every output line; both early returns and the final return hand back its
		// contents.
		StringBuffer buf = new StringBuffer();
		HttpURLConnection connection = null;
		HTTPConnection conn = null;
		URI uri = null;
		String url = "";
		try
		{
		  // isSecure only picks the scheme; host and port are inserted as given.
		  if(isSecure)
		     url = "https://"+host+":"+port+"/SilverStream/Statistics";
		  else
			 url = "http://"+host+":"+port+"/SilverStream/Statistics";
		  uri =  new URI(url);			
		  conn = new HTTPConnection(uri);
		  HTTPResponse rsp = null;
		  try
		  {
			// The four exception types caught below each write unavailability lines and leave rsp
			// null, which makes the method return after them; any other exception from Get goes to
			// the outer catch.
			rsp = conn.Get(uri.getPathAndQuery());
			// A non-200 status returns at once with availability 1 and the URL in the message,
			// without reading any statistics.
			if (rsp.getStatusCode() != 200)
			{
				String error = FormatUtil.getString("am.url.couldnot.connect", new String[]{url});
				buf.append("script_availability="+1+"\n");
				buf.append("script_message="+error+"\n");
				buf.append("script_code=error"+"\n");
				buf.append("custom_dc_error_message="+error+"\n");
				buf.append("custom_dc_error_code=error"+"\n");
				return buf.toString();
			}
			buf.append("script_availability=0" + "\n");
			buf.append("script_message=am.datacollection.success" + "\n");
			buf.append("script_code=information"+"\n");
			buf.append("custom_dc_error_message=am.datacollection.success"+"\n");
			buf.append("custom_dc_error_code=information"+"\n");
      	  }
		  	catch(UnknownHostException ee) 
			{
				buf.append("script_availability="+1+"\n");
				buf.append("script_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("script_code=error"+"\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error"+"\n");
			}
			catch(NoRouteToHostException nre) 
			{
				buf.append("script_availability="+1+"\n");
				buf.append("script_message="+ FormatUtil.getString("Host cannot be reached")+"\n");
				buf.append("script_code=error"+"\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error"+"\n");
			} 
			catch(InterruptedIOException soc) 
			{
				buf.append("script_availability="+1+"\n");
				buf.append("script_message="+FormatUtil.getString("Connection Timed Out. Increase the time out level")+"\n");
				buf.append("script_code=error"+"\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error"+"\n");
			}
			catch(ConnectException e) 
			{
				buf.append("script_availability="+1+"\n");
				buf.append("script_message="+ url +" "+FormatUtil.getString("am.silverstream.host.cantreach.text")+"\n");
				buf.append("script_code=error"+"\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error"+"\n");
			} 
			
		  // True only after one of the four catches above, so the status lines they wrote are the
		  // whole result.
		  if (rsp == null)
		  {
			  return buf.toString();
		  }
		  int rcode = rsp.getStatusCode();
	      InputStream is = rsp.getInputStream();
		  BufferedReader bin = new BufferedReader(new InputStreamReader(is));
		  Hashtable ht = new Hashtable();
		  String s = bin.readLine();
		  String temp = "";
		  // Each HTML line is checked against every marker on its own, so a line holding several
		  // sections yields all of them, appended in the order of these checks rather than page
		  // order.
		  while(s!=null)
		  {		      
			   if(s.contains("hits"))
			   {
				    // For a line containing hits:42<br> the three cuts give hits:42<br>, then
				    // hits:42, then 42; a missing < after the marker makes substring throw into
				    // the outer catch.
				    temp = s.substring(s.indexOf("hits"));
					temp = temp.substring(0,temp.indexOf("<"));
					temp = temp.substring(temp.indexOf(":")+1);					
					   buf.append("hits="+temp+"\n");			
			   }				
			   if(s.contains("bytes"))
			   {
				    temp = s.substring(s.indexOf("bytes"));
					temp = temp.substring(0,temp.indexOf("<"));
					temp = temp.substring(temp.indexOf(":")+1);
					// Integer division turns bytes into whole mebibytes, so 3145728 becomes 3 and
					// 1048575 becomes 0; a non-numeric value throws NumberFormatException into the
					// outer catch.
					long bytes = Long.parseLong(temp);
					bytes = bytes / 1048576;
					   buf.append("bytes="+bytes+"\n");					
			   }	
			   if(s.contains("Current load"))
			   {
				    temp = s.substring(s.indexOf("Current load"));
					temp = temp.substring(0,temp.indexOf("<"));
					temp = temp.substring(temp.indexOf(":")+1);
					   buf.append("Current load="+temp+"\n");
					   
					  
				 }	
			   if(s.contains("Request processing times"))
			   {
					rawData = "";
					Hashtable ht1 = new Hashtable();
					// Needs Thread counts later on the same line; if it is absent indexOf gives -1
					// and substring throws, ending parsing with the lines gathered so far.
					temp = s.substring(s.indexOf("Request processing times"),s.indexOf("Thread counts"));
					stringLength = temp.length();
					String requestProcessing = parser(temp);
					// The text is cut from the first min label, then split on six-space runs,
					// which the space padding from parser produces between label and value groups.
					requestProcessing = requestProcessing.substring(requestProcessing.indexOf("min"));
					String rptSplit[] = requestProcessing.split("      "); 
					// Only element 1 is used: at i=0 the pre-increment reads element 1 and splits
					// it on two spaces into minimum, average and maximum, and the average is also
					// reported as script_responsetime.
					for(int i=0;i!=rptSplit.length;i++)
					{
						if(i < 2)
						{
							String header[] = {"Request_Time MINIMUM","Request_Time AVERAGE","Request_Time MAXIMUM"}; 
							values = rptSplit[++i].split("  ");
							for(int j=0;j<3;j++)
							{
									buf.append(header[j]+"="+values[j]+"\n");
							}
							buf.append("script_responsetime="+values[1]+"\n");							
						}
					   
					}
					
			    }
			    if(s.contains("Thread counts"))
			    {
					
				    rawData = "";
				    Hashtable ht2 = new Hashtable();
					// Same scheme as the request times, bounded by Memory status and starting at
					// free, with element 1 mapped to free, idle and total threads.
					temp = s.substring(s.indexOf("Thread counts"),s.indexOf("Memory status"));
					stringLength = temp.length();
					String threadCount = parser(temp);
					threadCount = threadCount.substring(threadCount.indexOf("free"));
					
					 String tcSplit[] = threadCount.split("      "); 
					for(int i=0;i!=tcSplit.length;i++)
					{
						if(i < 2)
						{
							String header[] = {"Free Threads","Idle Threads","Total Threads"}; 
							values = tcSplit[++i].split("  ");
							for(int j=0;j<3;j++)
							  {									buf.append(header[j]+"="+values[j]+"\n");
									
							  }
						}
					}
					
				}
                if(s.contains("Memory status"))
			    {				
				    rawData = "";
				    Hashtable ht2 = new Hashtable();
					String Temp = "";
					temp = s.substring(s.indexOf("Memory status"),s.indexOf("Current load"));
					stringLength = temp.length();
					String requestProcessing = parser(temp);
					requestProcessing = requestProcessing.substring(requestProcessing.indexOf("Free memory"));
					// Memory figures get a second pass: pieces split on three and then two spaces
					// lose their inner spaces through removeChar and are rejoined with single
					// spaces, then Temp is split on double spaces and element 1 is split on single
					// spaces.
					String rptSplit[] = requestProcessing.split("   "); 
					for(int i=0;i!=rptSplit.length;i++)
					{
						String tempSplit[] = rptSplit[i].split("  ");
						for(int j=0;j!=tempSplit.length;j++)
						{
							Temp += removeChar(tempSplit[j],' ')+" ";   
						}
					}
					 String tcSplit[] = Temp.split("  "); 
					for(int i=0;i!=tcSplit.length;i++)
					{
						if(i < 2)
						{
							String header[] = {"Free Memory","Total Memory","GCCount"}; 
							values = tcSplit[++i].split(" ");
							for(int j=0;j<3;j++)
							  {
							      // Free and total memory are parsed and divided by 1048576; GCCount
							      // is reported as it is.
							      if(j < 2)
								  {
										long BtoMB = Long.parseLong(values[j]);
										BtoMB = BtoMB / 1048576;
										buf.append(header[j]+"="+BtoMB+"\n");
								  }
								  else
								  {
										 buf.append(header[j]+"="+values[j]+"\n");
								  }
									
							  }
						}
					}
				}
				
                if(s.contains("Session/License status"))
			    {				
				    rawData = "";
				    Hashtable ht2 = new Hashtable();
					String Temp = "";
					// This section runs to the end of the line, so unlike the others it needs no
					// following marker; element 1 gives idle and total sessions and used and total
					// licenses.
					temp = s.substring(s.indexOf("Session/License status"));
					stringLength = temp.length();
					String requestProcessing = parser(temp);
					requestProcessing = requestProcessing.substring(requestProcessing.indexOf("Idle sessions"));
					String rptSplit[] = requestProcessing.split("   "); 
					for(int i=0;i!=rptSplit.length;i++)
					{
						String tempSplit[] = rptSplit[i].split("  ");
						for(int j=0;j!=tempSplit.length;j++)
						{
							Temp += removeChar(tempSplit[j],' ')+" ";   
						}
					}
					 String tcSplit[] = Temp.split("  "); 
					for(int i=0;i!=tcSplit.length;i++)
					{
						if(i < 2)
						{
							String header[] = {"Idle sessions","Total sessions","Used licenses","Total licenses"}; 
							values = tcSplit[++i].split(" ");
							for(int j=0;j<4;j++)
							  {
									  buf.append(header[j]+"="+values[j]+"\n");
							  }
						}
					}
				}
				
			    s = bin.readLine();
		  }
          // Once all lines are read, a fixed table block is appended between the table check
          // markers, the same whatever the page held.
          buf.append("<--table check starts-->"+"\n");
		  buf.append("Name custom_row_availability class year rank "+"  "+"\n");
	      buf.append("alex 0 15 2005 2 "+"\n");
		  buf.append("morgan 1 be 2007 10 "+"\n");
		  buf.append("<--table check ends-->"+"\n");
        }
		catch (Exception e)
		{
			// Unavailability lines are added only when none were written yet; if parsing fails
			// after the success lines, the result keeps availability 0 along with the partial
			// statistics.
			if (buf.indexOf("script_availability=") < 0)
			{
				buf.append("script_availability="+1+"\n");
				buf.append("script_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("script_code=error"+"\n");
				buf.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text")+"\n");
				buf.append("custom_dc_error_code=error"+"\n");
			}
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
			{
				// Runs on every exit from the outer try, including both early returns, so the
				// connection is stopped each time.
				conn.stop();
			}
		}
		return buf.toString();
	}
	
	
	/**
	 * Keeps only the text between tags: the input is split on >, and for each piece holding a <,
	 * the text before its first < is trimmed and wrapped in single spaces. For
	 * <td>5</td><td>7</td> the pieces <td, 5</td, <td, 7</td give two spaces, then space 5 space,
	 * and so on, so values end up separated by runs of spaces that callers split on. Pieces
	 * without any < are dropped.
	 */
	public String parser(String html)
	{
		String test[] = html.split(">");
		String temp = "";
	    String rawData = "";
		for(int i=0;i<test.length;i++)
		{
			 if(test[i].contains("<"))
			 {
				 temp = test[i].substring(0,test[i].indexOf('<')); 
				 rawData += " "+temp.trim()+" ";
			 }
		}
		return rawData;
	}
	
	/**
	 * Returns s with every occurrence of c dropped, built one character at a time; an empty s
	 * gives an empty string.
	 */
	public static String  removeChar(String   s,   char   c)
	{
        String   r   =   "";
        for   (   int   i   =   0   ;   i    <   s.length()   ;   i ++   )   
		{
                if   (s.charAt(i)   !=   c)   r   +=   s.charAt(i);
        }
        return   r;
	}
	
	/**
	 * Reads HostName and Port, installs the cookie handler and runs getData over plain HTTP on a
	 * new instance, so the fields of this object are not touched.
	 */
	public String callMain(Properties props)
    {
		String host = props.getProperty("HostName");		
        String port = props.getProperty("Port");
		String done = "";
	    SilverStreamDataCollector ss = new SilverStreamDataCollector(); 
		boolean isSecure = false;
		// The handler is set through a static call on CookieModule rather than on a connection; it
		// answers true for sending and for accepting every cookie, and adds each accepted cookie
		// to the module.
		CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
		done = ss.getData(host,port+"",isSecure);
		return done;
	}
}
