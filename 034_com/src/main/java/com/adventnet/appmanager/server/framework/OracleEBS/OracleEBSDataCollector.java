/*
 * Collects monitoring metrics for one resource and returns them as newline-separated key=value
 * lines, with tables written between "<--table Name starts-->" and "<--table Name ends-->" markers
 * and cells joined by "\t|". callMain picks the path from the Version property: "r12.1.3" opens a
 * database connection through CheckAuthentication and runs a fixed series of SQL collectors, and
 * every other version fetches a page from an HTTP metrics servlet in getData. getData reads that
 * page as plain text through getHashMap for "r11", and otherwise parses it as XML with this object
 * as the SAX handler. startElement, characters and endElement share the fields attr, flag, index,
 * attrlist, map and tempArray to assemble rows, and convertToFormat and its helpers turn each
 * finished section into a table. Every path appends to the one resultDC buffer that callMain
 * returns, while CheckAuthentication can also be called alone to test the connection details.
 */
package com.adventnet.appmanager.server.framework.OracleEBS;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.url.httpclient.HttpConnection;
import com.calvodex.eum.url.httpclient.NVPair;
import com.calvodex.eum.url.httpclient.Response;
import com.calvodex.eum.util.HTTPUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves both as the collector the framework calls through CustomDCInf and as its own SAX handler;
 * the parse state lives in instance fields that each callback reads and writes, so the callbacks
 * depend on running in document order on one instance.
 */
public class OracleEBSDataCollector extends DefaultHandler implements CustomDCInf{
	/**
	 * Version string that selects the branch in nearly every method below; CheckAuthentication
	 * sets it with a default of "r11", and callMain sets it again before collecting.
	 */
	private String version;
	/**
	 * Output of every collection path: lines are appended in the order the collectors run, and
	 * table markers are inserted into it after the XML parse, so its text must stay line-oriented.
	 */
	private StringBuffer resultDC=new StringBuffer();

	/**
	 * Column keys of the section being parsed, filled by attributesList and cleared by endElement
	 * when the section closes; index points into this list, and its last entry may be a "Primary
	 * ..." rule that appendValues turns into a PrimaryValue column.
	 */
	ArrayList<String> attrlist=new ArrayList<>();
	/**
	 * Values of the current row or standalone metric keyed by column name; insertion order matters
	 * because convertToFormat writes the header from these keys and appendBuffer copies the values
	 * in the same order, which keeps header and cells aligned.
	 */
	LinkedHashMap<String,String> map=new LinkedHashMap<>();

	/**
	 * True from the opening noun or table element of a recognised section until endElement sees it
	 * close; characters and endElement ignore text outside such a section unless attr is in
	 * metrics mode.
	 */
	private boolean flag;
	/**
	 * Current section name; attributesList extends it to "name Table prefix", for example
	 * "destination ApplicationsRequest App", and a standalone metric sets it to "<key> metrics",
	 * which characters and endElement test for.
	 */
	private String attr="empty";
	/**
	 * Position in attrlist of the column whose text is awaited, or -1 when none; in metrics mode
	 * it is set to 1 as a plain marker rather than a position, since the key then comes from attr.
	 */
	private byte index=-1;//for 12 only
	/**
	 * Column and text already stored from the current text node, so later chunks of it extend the
	 * value; -1 and "" outside a text node.
	 */
	private byte lastIndex=-1;
	private String pendingText="";
	/**
	 * Entries are cell values with a "\n" entry closing each row, or for ohs:ohs_server rows one
	 * "key=value" block per row; convertToFormat reads it when the section closes and endElement
	 * then clears it.
	 */
	private ArrayList<String> tempArray=new ArrayList<>();//To generate the required table

	/**
	 * Element names or types that startElement acts on, filled by attributesListInXML just before
	 * each XML parse.
	 */
	ArrayList<String> attributeNameinXML=new ArrayList<>();

	/**
	 * Created by setHttpConnection for each HTTP request and shut down in the finally block of the
	 * method that made the request.
	 */
	private HttpConnection httpConnection = null;
	/**
	 * Database connection for the r12.1.3 path, set by CheckAuthentication and read by every SQL
	 * collector that getResponse runs.
	 */
	Connection connection = null;
	/**
	 * Set by getResponse, which collects on the connection that CheckAuthentication opens. A check
	 * made on its own closes the connection.
	 */
	private boolean keepConnection=false;
	/**
	 * Shared by the SQL collectors: each one replaces stmt and rs with its own and closes the
	 * result set in its finally block before the next collector runs.
	 */
	Statement stmt = null;
	ResultSet rs = null;

	/** EBS variable Declaration **/

	private long resourceId;
	private String hostName;
	/**
	 * Connection time reported by the database utility, written out as script_responsetime by
	 * getResponse.
	 */
	private long responseTime=0;
	/**
	 * Phase names chosen for concurrent requests, set only on the r12.1.3 path of
	 * CheckAuthentication; getConcurrentRequestDetails leaves out every phase whose name this
	 * string does not contain.
	 */
	String conRequestSelected=null;

	/**
	 * Returns properties with "authentication" set to "passed" or "failed", plus an "error"
	 * message on failure. For r12.1.3 it opens a database connection through the connection
	 * utility; for every other version it sends an HTTP GET to the version's servlet path and maps
	 * the status code or exception type to a localized message. Version defaults to "r11" when the
	 * property is absent.
	 */
	@Override
	public Properties CheckAuthentication(Properties dcProps) {
		
		Properties props = new Properties();
		// Read before the branch but parsed only on the HTTP path; a non-numeric value reaches the
		// outer catch as a NumberFormatException and yields the invalid-port message.
		String port= (String)dcProps.getProperty("Port");

		version = dcProps.getProperty("Version", "r11");
		if(("r12.1.3").equalsIgnoreCase(version)) {
			
			try {
				Properties con = new Properties();
				hostName = (String)dcProps.getProperty("HostName");

				con.setProperty("host",hostName);
				con.setProperty("port",(String)dcProps.getProperty("Port"));
				con.setProperty("username",(String)dcProps.getProperty("Username"));
				con.setProperty("password",(String)dcProps.getProperty("Password"));
				con.setProperty("instance",(String)dcProps.getProperty("instance"));
				con.setProperty("resourceid",String.valueOf(resourceId));
				String ssl = (String)dcProps.getProperty("SSL Enabled");
				conRequestSelected = (String)dcProps.getProperty("ConcurrentRequest");

				// "true" or "yes" in any case turns SSL on; any other value, including a missing
				// property, turns it off.
				if(("true".equalsIgnoreCase(ssl)) || ("yes".equalsIgnoreCase(ssl))){
					con.setProperty("SSLEnabled", "true");
				}else{
					con.setProperty("SSLEnabled", "false");
				}

				Properties dbProps = new OracleDBConnectionUtil().getOracleDBConnection(con);
				// Three outcomes: a Connection object means success; no connection but an
				// "authentication" of "passed" from the utility also counts as success; anything
				// else fails with the utility's own error text.
				if(dbProps.get("Connection") != null){
					props.setProperty("authentication", "passed");
					this.connection = (Connection)dbProps.get("Connection");
					// A missing or non-numeric connectionTime throws here, after the connection is
					// stored, so the catch below both marks failure and closes that connection.
					this.responseTime = Long.parseLong(dbProps.getProperty("connectionTime"));
					// A check made on its own closes the connection at once, leaving the field
					// null; getResponse sets keepConnection first so the collectors can use it.
					if(!keepConnection){
						OracleDBConnectionUtil.closeConnection(this.connection);
						this.connection = null;
					}
				}else if("passed".equalsIgnoreCase(dbProps.getProperty("authentication"))) {
					props.setProperty("authentication","passed");
				}else{
					props.setProperty("error",dbProps.getProperty("error"));
					props.setProperty("authentication","failed");
				}
			} catch (Exception e) {
				// Any exception on this path reports the bare word "failed" as the error instead
				// of a localized message.
				props.setProperty("error", "failed");
				props.setProperty("authentication","failed");
				e.printStackTrace();
				if(this.connection != null){
					OracleDBConnectionUtil.closeConnection(this.connection);
					this.connection = null;
				}
			}
		}
		else{
			String dmsName = "";
			Response rsp=null;

			// The DMS servlet path depends on the EBS version
			if(version.equalsIgnoreCase("r12.2.0")) {
				dmsName = "/dms/Spy";
			}else if(version.equalsIgnoreCase("r12.0")) {
				dmsName = "/dms0/Spy";
			}else {
				dmsName = "/dms0/AggreSpy";
			}

			try{
				// Only a negative number is rejected before the request is made; every other
				// parsed value goes on to the connection.
				int port1=Integer.parseInt(port);
				if(port1 < 0){
					props.setProperty("error", FormatUtil.getString("am.checkport.number.error"));
					props.setProperty("authentication", "failed");
				}else{
					// Stores a new connection in httpConnection; the returned base URL is used
					// only to fill in the error messages below.
					String url= setHttpConnection(dcProps);
					try {
						rsp=httpConnection.Get(dmsName,"",HTTPUtil.HEADERS);
						// Set to passed first and overwritten below when the status is not 200, so
						// only a 200 response leaves it passed.
						props.setProperty("authentication","passed");
						int rcode=rsp.getStatusCode();
						// 401 gets the authentication-failure message, and any other non-200 code
						// the general connection error; both messages carry the base URL and
						// servlet path.
						if (rcode!=200){
							String error = null;
							if(rcode==401){
								error=FormatUtil.getString("am.webclient.ebs.errmsg.authentication.fail",new String[]{url,dmsName});
							}else{
								error=FormatUtil.getString("am.webclient.ebs.errmsg.connection",new String[]{url,dmsName});
							}
							props.setProperty("error",error);
							props.setProperty("authentication","failed");
						}
					} 
					catch (Exception exc) {
						props.setProperty("authentication","failed");

						// Order matters: NoRouteToHostException and ConnectException extend
						// SocketException, so they must be tested before it or they would get the
						// generic network message.
						if(exc instanceof UnknownHostException){
							String error=FormatUtil.getString("am.webclient.OracleEBS.errmsg.hostunavailable",new String[]{url,dmsName});
							props.setProperty("error",error);
						}else if(exc instanceof NoRouteToHostException){
							props.setProperty("error",FormatUtil.getString("am.webclient.OracleEBS.errmsg.unreachablehost"));
						}else if(exc instanceof InterruptedIOException){
							props.setProperty("error",FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection"));
						}else if(exc instanceof ConnectException){
							String error=FormatUtil.getString("am.webclient.ebs.errmsg.hostdetails.wrong",new String[]{url,dmsName});
							props.setProperty("error",error);
						}else if(exc instanceof ProtocolException){
							props.setProperty("error",FormatUtil.getString("am.webclient.ebs.errmsg.authorization.bug"));
						}else if(exc instanceof SocketException){
							props.setProperty("error",FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach"));
						}else{
							AMLog.debug("Exception occur in connection with URL "+url+" \nException is : "+exc.getStackTrace()+"");
							String error=FormatUtil.getString("am.webclient.ebs.errmsg.connection",new String[]{url,dmsName});
							props.setProperty("error",error);
						}
					}
					finally {
						// Releases the "default" context whether or not the GET succeeded; a
						// failure here is only printed and does not change the result.
						try{
							httpConnection.shutdown("default");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch(Exception exc)
			{
				// NumberFormatException comes from parsing the port; any other exception escaping
				// the inner try is reported with the port-number message.
				if(exc instanceof NumberFormatException){
					props.setProperty("error",FormatUtil.getString("am.webclient.ebs.errmsg.port.invalid"));
				}else{
					props.setProperty("error",FormatUtil.getString("am.checkport.number.error"));
				}

				props.setProperty("authentication","failed");
			}
		}
		return props;
	}


	/***
	 * Creates the HTTP connection to the DMS servlet
	 * @param props
	 * @return the base URL
	 */
	private String setHttpConnection(Properties props)
	{
		String url=null;
		try{
			String ssl="";
			String host="";
			String port="";
			String user=null,pass=null;

			ssl=(String)props.getProperty("SSL Enabled");
			port=(String)props.getProperty("Port");
			host=(String)props.getProperty("HostName");

			// Credentials are taken only when both Username and Password are present, and they are
			// applied only for r12.2.0 below.
			if(props.getProperty("Username") != null && props.getProperty("Password") != null ){
				user=(String)props.getProperty("Username");
				pass=(String)props.getProperty("Password");
			}

			if(("true".equalsIgnoreCase(ssl)) || ("yes".equalsIgnoreCase(ssl))){
				url="https://"+host+":"+port;
			}else{
				url="http://"+host+":"+port;
			}

			httpConnection = new HttpConnection(url);
			httpConnection.setContext("default");	

			// Case-sensitive match, so only the exact string "r12.2.0" gets target authentication
			// with the host, port and credentials.
			if(version.equals("r12.2.0")){
				httpConnection.setTargetAuthDetails(host, Integer.parseInt(port),user,pass);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * This function collects the response as data and processes it one-by-one line
	 * Based on conditions, the values are collected and stored in the map
	 * @param rsp
	 * @return the collected ApacheServer values
	 */
	public HashMap getHashMap(Response rsp){
		// Reads the plain-text response line by line. From the first line containing
		// "type=ApacheServer" it stores each following "key: value" line until a line containing
		// "/Apache/Modules ", then reads the rest of the response for per-process heap sizes,
		// which go into a nested map under "process". The inner loop consumes the stream to its
		// end, so only that first block is read. An exception is printed and the pairs collected
		// so far are returned.
		HashMap ApacheServerMap= new HashMap();
		BufferedReader bin =null;
		int firstindex;
		String key,value;
		String p;
		try{
			InputStream is= new ByteArrayInputStream(rsp.getData()); 
			bin=new BufferedReader(new InputStreamReader(is));
			String s=bin.readLine();
			Boolean m=true;

			while(s!=null){
				if(s.indexOf("type=ApacheServer")!=-1)
				{
					if(m.equals(true))
					{
						p=bin.readLine();
						while(m.equals(true))
						{	
							key="";
							value="";
							if(p.indexOf("/Apache/Modules ")!=-1)
							{
								m=false;break;
							}
							try{
								// The first character is dropped from the key and the value keeps
								// everything after the colon: " connection.active: 3 x" gives key
								// "connection.active" and value " 3 x"; getData trims it and cuts
								// at the first space.
								firstindex=p.indexOf(":");
								key=p.substring(1 , firstindex);
								value=p.substring(firstindex+1);
							}
							catch(Exception e){e.printStackTrace();
							}
							// Both strings start as "", so this test passes for every line; a line
							// without a colon throws in substring and the catch leaves an entry of
							// "" mapped to "".
							if((key!=null)&&(value!=null))
								ApacheServerMap.put(key,value);

							p=bin.readLine();		
						}	

						int processindex,processindex2;
						String process;
						String processvalue="";
						int i=0;		
						HashMap<String,String> processmap=null;
						process = bin.readLine();
						processmap=new HashMap<String,String>();
						// A line containing "ProcessInfo" sets the current process name to the
						// text between its first "=" and its first "]", so "a=p1]" gives "p1".
						while(process!=null){
							if(process.indexOf("ProcessInfo") != -1)
							{
								i++;
								processindex=process.indexOf("=");
								processindex2=process.indexOf("]");
								processvalue=process.substring(processindex+1,processindex2);
							}
							// Each heap line is stored under the latest process name, and the same
							// nested map is put under "process" again each time; a heap line that
							// comes before any ProcessInfo line is stored under "".
							if(process.indexOf("heapSize.value")!= -1)
							{	
								firstindex = process.indexOf(":");
								String Heapsizekey ="heapsize";
								String Heapsizevalue = process.substring(firstindex+1);
								System.out.println(Heapsizekey +""+Heapsizevalue);
								processmap.put(processvalue, Heapsizevalue);
								ApacheServerMap.put("process",processmap);
							}
							process = bin.readLine();
						}
					}
				}
				s=bin.readLine();

			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ApacheServerMap;
	}

	/**
	 * Collects the data from the DMS servlet
	 * @param prop
	 * @return resultDC
	 */
	public String getData(Properties prop)
	{
		// Fetches DMS metrics: r12.2.0 and r12.0 as XML from Spy, all other versions as plain text
		// from AggreSpy, then appends the status lines. Statuses 401 and 613 write an error and
		// return. Any other non-200 status writes a connection error.
		String url=null;
		String dmsName=null;
		Response rsp=null;
		InputStream in = null;

		// r12.2.0 and r12.0 ask the servlet for XML; every other version reads the plain-text
		// path, which only the "r11" branch below parses line by line.
		if(version.equalsIgnoreCase("r12.2.0")) {
			dmsName = "/dms/Spy?format=xml";
		}else if(version.equalsIgnoreCase("r12.0")) {
			dmsName = "/dms0/Spy?format=xml";
		}else {
			dmsName = "/dms0/AggreSpy";
		}

		try {

			url=setHttpConnection(prop);

			if(version.equalsIgnoreCase("r12.2.0")) {
				// Longer socket and connect timeouts are set only for r12.2.0; other versions keep
				// the connection defaults.
				httpConnection.setSOTimeOut(180);
				httpConnection.setTimeout(30000);
			}

			NVPair noCacheNVPair = new NVPair("Pragma", "cache");
			NVPair keepaliveNVPair = new NVPair("Connection", "Keep-Alive");
			NVPair acceptNVPair = new NVPair("Accept", "*/*");

			// These three headers are sent with every data request in place of the shared header
			// set that CheckAuthentication uses.
			NVPair[] headers = {noCacheNVPair,acceptNVPair,keepaliveNVPair};
			rsp =  httpConnection.Get(dmsName, "", headers);

			AMLog.debug("rsp for version "+version+"=="+rsp);
			if(rsp.getStatusCode()==200){

				// Exact "r11" takes the text parser; every other version, including one mapped to
				// the plain-text path above, falls to the XML branch.
				if(version.equals("r11")){
					String Connections = "",ConnectionsActive,ActiveConnections,AverageResponseTimeAbstract,MinResponseTimeAbstract,MaxResponseTimeAbstract,CompletedRequeststrim,ActiveRequeststrim,ActiveRequests,CompletedRequests;
					int firstindex = -1;

					HashMap Servletdata = getHashMap(rsp);
					// Connections starts as "", so the check below is always true and a missing
					// key still writes "Connections=" with an empty value.
					String ConnectionAbstract = (String)Servletdata.get("connection.completed");
					if(ConnectionAbstract!=null)
					{
						Connections = ConnectionAbstract.trim();
					}
					if(Connections!=null)
					{
						resultDC.append("Connections="+Connections+"\n");
					}
					else{
						resultDC.append("Connections="+"\n");
					}

					String ConnectionsActiveAbstract= (String)Servletdata.get("connection.active");
					if(ConnectionsActiveAbstract!=null)
					{
						ConnectionsActive = ConnectionsActiveAbstract.trim();
						// The value is cut at its first space: "3 x" gives "3"; a value with no
						// space makes substring throw, which ends up in the outer catch with an
						// error status.
						firstindex = ConnectionsActive.indexOf(" ");
						ActiveConnections = ConnectionsActive.substring(0,firstindex );
						resultDC.append("Activeconnections="+ActiveConnections+"\n");
					}
					else{
						resultDC.append("Activeconnections="+"\n");
					}

					AverageResponseTimeAbstract = (String)Servletdata.get("request.avg");
					if(AverageResponseTimeAbstract!=null){
						AverageResponseTimeAbstract = AverageResponseTimeAbstract.trim();
						firstindex = AverageResponseTimeAbstract.indexOf(" ");
						AverageResponseTimeAbstract = AverageResponseTimeAbstract.substring(0, firstindex);
						// The first token is parsed as a long and divided with integer division:
						// "1500 x" gives 1500 / 1000 = 1, so any fraction is dropped.
						Long AverageResponseTimelong=Long.parseLong(AverageResponseTimeAbstract);
						Long AverageResponseTime = AverageResponseTimelong/1000;
						resultDC.append("Average Response Time for Processing Requests="+AverageResponseTime+"\n");
					}
					else{
						resultDC.append("Average Response Time for Processing Requests="+"\n");
					}

					MinResponseTimeAbstract = (String)Servletdata.get("request.minTime");
					if(MinResponseTimeAbstract!=null)
					{
						MinResponseTimeAbstract = MinResponseTimeAbstract.trim();
						firstindex = MinResponseTimeAbstract.indexOf(" ");
						MinResponseTimeAbstract = MinResponseTimeAbstract.substring(0, firstindex);
						Long MinResponseTimeAbstractlong= Long.parseLong(MinResponseTimeAbstract);
						Long MinResponseTime = MinResponseTimeAbstractlong/1000;
						resultDC.append("Min Response Time="+MinResponseTime+"\n");
					}else{
						resultDC.append("Min Response Time="+"\n");
					}

					MaxResponseTimeAbstract = (String)Servletdata.get("request.maxTime");
					if(MaxResponseTimeAbstract!=null)
					{
						MaxResponseTimeAbstract = MaxResponseTimeAbstract.trim();
						firstindex = MaxResponseTimeAbstract.indexOf(" ");
						MaxResponseTimeAbstract = MaxResponseTimeAbstract.substring(0, firstindex);
						Long MaxResponseTimeAbstractlong= Long.parseLong(MaxResponseTimeAbstract);
						Long MaxResponseTime = MaxResponseTimeAbstractlong/1000;
						System.out.println("MaxResponseTime"+MaxResponseTime);
						resultDC.append("Max Response Time="+MaxResponseTime+"\n");
					}else{
						resultDC.append("Max Response Time="+"\n");
					}


					ActiveRequeststrim = (String)Servletdata.get("request.active");
					if(ActiveRequeststrim!=null)
					{
						ActiveRequeststrim = ActiveRequeststrim.trim();
						firstindex = ActiveRequeststrim.indexOf(" ");
						ActiveRequests = ActiveRequeststrim.substring(0, firstindex);
						resultDC.append("ActiveRequests="+ActiveRequests+"\n");
					}
					else{
						resultDC.append("ActiveRequests="+"\n");
					}


					// Completed requests are trimmed but written whole, with no cut at a space and
					// no division.
					CompletedRequeststrim = (String)Servletdata.get("request.completed");
					if(CompletedRequeststrim!=null)
					{
						CompletedRequests = CompletedRequeststrim.trim();
						System.out.println("CompletedRequeststrim"+CompletedRequests);
						resultDC.append("CompletedRequests="+CompletedRequests+"\n");
					}
					else
					{
						resultDC.append("CompletedRequests="+"\n");
					}




					// table data------------------------
					HashMap map1=(HashMap)Servletdata.get("process");
					// map1 is the per-process heap map from getHashMap; when it is absent the
					// method returns at once, before the status lines below are written.
					if(map1!=null)
					{

						// Rate keys are written as fixed zeros ahead of the process table.
						resultDC.append("connectionsRate=0"+"\n");
						resultDC.append("completedRequestRate=0"+"\n");

						resultDC.append("<--table ProcessStats starts-->"+"\n");
						resultDC.append("ProcessName");	
						resultDC.append("\t");
						resultDC.append("|");
						resultDC.append("HeapSize(in MB)");
						resultDC.append("\n");

						// Keys come from a HashMap, so process rows appear in no fixed order.
						Set ProcessSet = map1.keySet();
						Iterator itr = ProcessSet.iterator();

						while(itr.hasNext())
						{
							String ProcessName = (String)itr.next();
							String HeapSize=(String)map1.get(ProcessName);
							HeapSize = HeapSize.trim();
							// Heap size is the first token divided by 1000 with integer division:
							// "51200 x" gives 51.
							Long HeapSizeValue = Long.parseLong(HeapSize.substring(0, HeapSize.indexOf(" ")))/1000;
							resultDC.append(ProcessName);	
							resultDC.append("\t");
							resultDC.append("|");
							resultDC.append(HeapSizeValue);
							resultDC.append("\n");
						}

						resultDC.append("<--table ProcessStats ends-->"+"\n");

					}
					else
					{
						return resultDC.toString();
					}
				}else{

					// Fills attributeNameinXML before the parse; the list is appended to, so a
					// second call on the same instance adds the same names again, which the
					// contains checks in startElement ignore.
					attributesListInXML();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// External entities and external DTD loading are turned off before the parser
					// is built; an unsupported feature throws here and is reported through the
					// catch below.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					SAXParser sparser = factory.newSAXParser();
					in = new ByteArrayInputStream(rsp.getData());
					// This object is the handler, so startElement, characters and endElement write
					// rows and tables into resultDC while the parse runs.
					sparser.parse(in, this);


					//To close each table with its end marker and to add the default rate values after the table data
					String[] temp=resultDC.toString().split("\n");
					String tablename="";
					// Example: lines "<--table X starts-->", "h1\t|h2", "a\t|1" and
					// "Connections=4". At the row line, the next line has "=", so "<--table X
					// ends-->" is inserted before "Connections=4", then "connectionsRate=0" goes
					// after that marker and "completedRequestRate=0" before the line after
					// "Connections=4", or at the end.
					for(int i=0;i<temp.length-1;i++){
						if(temp[i].contains("<--table")){
							tablename=temp[i];
						}
						// A row line is recognised by "\t|"; if the next line is a key=value line
						// or another table start, the remembered start marker with "starts"
						// changed to "ends" is inserted before that next line.
						if((temp[i].contains("\t|") && temp[i+1].contains("=")) || (temp[i].contains("\t|") && temp[i+1].contains("<--table"))){
							tablename=tablename.replace("starts", "ends");
							resultDC=resultDC.insert(resultDC.indexOf(temp[i+1]), tablename+"\n");
							tablename="";
						}
						// A line without "=" followed by a key=value line marks the point where
						// the scalar metrics begin, and both rate keys are added there with value
						// 0.
						if(!temp[i].contains("=") && temp[i+1].contains("=")){
							resultDC=resultDC.insert(resultDC.indexOf(temp[i+1]), "connectionsRate=0"+"\n");
							resultDC=resultDC.insert(i+2<temp.length ? resultDC.indexOf(temp[i+2]) : resultDC.length(), "completedRequestRate=0"+"\n");
						}
					}
					// A table whose rows run to the last line never meets a following line, so its
					// end marker is appended here.
					if(tablename!=""){
						tablename=tablename.replace("starts", "ends");
						resultDC=resultDC.append(tablename.concat("\n"));
					}
				}

				// Status lines follow the data; every path writes the same script_* and
				// custom_dc_* keys, with values that differ by outcome.
				resultDC.append("script_availability=0\n");
				resultDC.append("script_message=am.datacollection.success\n");
				resultDC.append("script_code=information\n");
				resultDC.append("custom_dc_error_message=am.datacollection.success\n");
				resultDC.append("custom_dc_error_code=information\n");
			}

			else if(rsp.getStatusCode() == 401)
			{
				// 401 and 613 each write an error block with their own localized message and
				// return early; any other non-200 code writes the general connection error.
				resultDC.append("script_availability=0\n");
				resultDC.append("script_code=error\n");
				resultDC.append("custom_dc_error_code=error\n");

				String error=FormatUtil.getString("am.webclient.ebs.errmsg.authentication.fail",new String[]{url,dmsName});

				resultDC.append("script_message="+error+"\n");
				resultDC.append("custom_dc_error_message="+error+"\n");
				return resultDC.toString();

			}
			else if(rsp.getStatusCode() == 613){
				resultDC.append("script_availability=0\n");
				resultDC.append("script_code=error\n");
				resultDC.append("custom_dc_error_code=error\n");

				String error=FormatUtil.getString("am.webclient.ebs.errmsg.read.timeout",new String[]{url,dmsName});
				resultDC.append("script_message="+error+"\n");
				resultDC.append("custom_dc_error_message="+error+"\n");
				return resultDC.toString();
			}
			else{
				resultDC.append("script_availability=0\n");
				resultDC.append("script_code=error\n");
				resultDC.append("custom_dc_error_code=error\n");

				String error=FormatUtil.getString("am.webclient.ebs.errmsg.connection",new String[]{url,dmsName});
				resultDC.append("script_message="+error+"\n");
				resultDC.append("custom_dc_error_message="+error+"\n");
			}
		}
		catch(Exception exc)
		{
			// The exception type picks the message and availability value: unknown host, no route,
			// refused connection and protocol errors write 1; the other types write 0; an unknown
			// type uses the exception's own message.
			exc.printStackTrace();
			resultDC.append("script_code=error\n");
			resultDC.append("custom_dc_error_code=error\n");

			// ConnectException and NoRouteToHostException are tested before SocketException, their
			// superclass, so that each keeps its own message.
			if(exc instanceof UnknownHostException){
				resultDC.append("script_availability=1\n");
				String error = FormatUtil.getString("am.webclient.OracleEBS.errmsg.hostunavailable",new String[]{url,dmsName});
				resultDC.append("script_message="+error+"\n");
				resultDC.append("custom_dc_error_message="+error+"\n");

			}else if(exc instanceof NoRouteToHostException){
				resultDC.append("script_availability=1\n");
				resultDC.append("script_message="+FormatUtil.getString("am.webclient.OracleEBS.errmsg.unreachablehost")+"\n");
				resultDC.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.OracleEBS.errmsg.unreachablehost")+"\n");

			}else if(exc instanceof InterruptedIOException){
				resultDC.append("script_availability=0\n");
				resultDC.append("script_message="+FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection")+"\n");
				resultDC.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection")+"\n");

			}else if(exc instanceof ConnectException){
				resultDC.append("script_availability=1\n");
				String error=FormatUtil.getString("am.webclient.ebs.errmsg.hostdetails.wrong",new String[]{url,dmsName});
				resultDC.append("script_message="+error+"\n");
				resultDC.append("custom_dc_error_message="+error+"\n");

			}else if(exc instanceof ParserConfigurationException){
				resultDC.append("script_availability=0\n");
				resultDC.append("script_message="+FormatUtil.getString("am.webclient.ebs.errmsg.XMLParseConfigException")+"\n");
				resultDC.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ebs.errmsg.XMLParseConfigException")+"\n");
			}else if(exc instanceof SAXException){
				resultDC.append("script_availability=0\n");
				resultDC.append("script_message="+FormatUtil.getString("am.webclient.ebs.errmsg.SAXParserException")+"\n");
				resultDC.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ebs.errmsg.SAXParserException")+"\n");
			}else if(exc instanceof ProtocolException){
				resultDC.append("script_availability=1\n");
				resultDC.append("script_message="+FormatUtil.getString("am.webclient.ebs.errmsg.authorization.bug")+"\n");
				resultDC.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ebs.errmsg.authorization.bug")+"\n");

			}else if(exc instanceof SocketException){
				resultDC.append("script_availability=0\n");
				resultDC.append("script_message="+FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach")+"\n");
				resultDC.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach")+"\n");
			}
			else{
				resultDC.append("script_availability=0\n");
				resultDC.append("script_message="+exc.getMessage()+"\n");
				resultDC.append("custom_dc_error_message="+exc.getLocalizedMessage()+"\n");
			}
			AMLog.debug("Exception occur : "+exc.getMessage());
		}
		finally
		{
			// Runs on every path; a failure in shutdown, including when no connection was created,
			// is only printed.
			try{
				httpConnection.shutdown("default");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultDC.toString();		
	}

	/**
	 * Entry point: parses "resourceid" as a long, outside any try, so a missing or non-numeric
	 * value throws to the caller. It then reads Version, defaulting to "r11", and sends "r12.1.3"
	 * in any case to getResponse and everything else to getData. An exception from either is
	 * printed, and the empty string is returned.
	 */
	@Override
	public String callMain(Properties props) {
		resourceId = Long.parseLong(props.getProperty("resourceid"));
		version=props.getProperty("Version");
		if(version==null)
		{
			version="r11"; //Default version is r11
		}
		String data="";
		if(("r12.1.3").equalsIgnoreCase(version)) {
			try{
				data = getResponse(props);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			try{
				data=getData(props);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void startElement(String uri,String localName,String elementName,Attributes attributes){
		// Ends chunk joining at every tag, so text from one element is never joined to text from
		// the next.
		lastIndex=-1;
		pendingText="";

		String attrValue=attributes.getValue("name");
		// For r12.0 an element counts when its name or its type attribute is in
		// attributeNameinXML; r12.2.0 below matches on name only.
		if(version.equals("r12.0") && (attributeNameinXML.contains(attrValue) || attributeNameinXML.contains(attributes.getValue("type")))){

			if(elementName.equalsIgnoreCase("noun")){
				// Each recognised noun starts a fresh row, so values left from an earlier noun
				// cannot leak into this one.
				map.clear();
				// Three section kinds open here: ProcessInfo, virtual hosts stored as "VHosts"
				// with their name saved first, and names containing "dest" whose type is not
				// "n/a"; attributesList then loads the columns for that kind.
				if(attrValue.equalsIgnoreCase("ProcessInfo")){
					attr=attrValue;
					flag=true;
				}
				else if(attributes.getValue("type").equalsIgnoreCase("ohs_virtualHost")){
					map.put("name", attributes.getValue("name"));
					attr="VHosts";
					flag=true;
				}
				else if(attrValue.contains("dest") && !attributes.getValue("type").equalsIgnoreCase("n/a")){
					flag=true;
					attr="destination";
				}
				if(flag){
					attributesList();
				}
			}

			else if(elementName.equalsIgnoreCase("metric") && flag){

				// "heapSize.value" becomes "heapSize" and "ErrReq.count" becomes "ErrReq"; any
				// other dotted name loses its dots, so "request.avg" becomes "requestavg".
				if(attrValue.contains(".value") || attrValue.contains(".count")){
					attrValue=attrValue.substring(0,attrValue.indexOf('.'));
				}
				if(attrValue.contains(".")){
					attrValue=attrValue.replace(".", "");
				}
				// index is set only when the cleaned name is one of the section's columns; other
				// metrics inside the section leave it at -1 and their text is ignored.
				if((attr!="") && (attrlist.contains(attrValue))){
					index=(byte)attrlist.indexOf(attrValue);
				}
			}
			else if(elementName.equalsIgnoreCase("metric") && (attrValue.equals("request.minTime") || attrValue.equals("request.maxTime") || attrValue.equals("request.avg")
					|| attrValue.equals("request.active") || attrValue.equals("request.completed") 
					|| attrValue.equals("connection.active") ||attrValue.equals("connection.completed"))){
				// A request or connection metric outside any section becomes standalone:
				// "request.minTime" sets attr to "requestminTime metrics", and index 1 only marks
				// that text is awaited.
				attrValue=attrValue.replace(".","");
				attr=attrValue+" metrics";
				index=1;
			}
		}
		else if(version.equals("r12.2.0") && attributeNameinXML.contains(attrValue)){

			// For r12.2.0 a table element opens a section named by its name attribute;
			// attributesList runs before flag is set and may append the table label to attr.
			if(elementName.equalsIgnoreCase("table")){
				map.clear();
				attr=attrValue;
				attributesList();
				flag=true;
			}
			else if(flag && elementName.equalsIgnoreCase("column")){
				// Only the first matching suffix rule applies to a column name: "cpu.component"
				// becomes "cpu", "hoggedThreads.active" becomes "hoggedThreads" in the thread-pool
				// section only, "request.avg" becomes "requestavg", and "cache_size" becomes
				// "cachesize".
				if((attr != "")){

					if(attrValue.contains(".value"))
						attrValue=attrValue.replace(".value", "");

					else if(attrValue.contains(".count"))
						attrValue=attrValue.replace(".count", "");

					else if(attrValue.contains(".component"))
						attrValue=attrValue.replace(".component", "");

					else if(attrValue.contains(".active") && attr.contains("weblogic_j2eeserver:thread_pool"))
						attrValue=attrValue.replace(".active", "");

					else if(attrValue.contains("."))
						// "Login_Blocked.percent" becomes "LoginBlockedpercent", the name attributesList gives the OAAM column.
						attrValue=attrValue.replace(".", "").replace("_", "");

					else if(attrValue.contains("_"))
						attrValue=attrValue.replace("_", "");

					// The cleaned name must match an attrlist entry exactly, or the column's text
					// is not stored.
					if(attrlist.contains(attrValue)){
						index=(byte)attrlist.indexOf(attrValue);
					}
				}	
			}
		}
		attrValue="";
	}

	@Override
	public void characters(char []ch,int begin,int length){
		// Stores text only while a recognized section or a standalone metric is open and a column
		// is pending. SAX may split one text node across several calls. index is reset after the
		// first accepted chunk, and later chunks of the same node are joined to it and stored again.
		if(lastIndex>=0){
			// Restores the column that an earlier chunk of this same text node filled, so this
			// chunk is joined to it: "12" then "34" stores "12", then "1234" under the same key.
			index=lastIndex;
		}
		// Metrics mode accepts text without flag, because a standalone metric has no enclosing
		// section.
		if((flag || attr.contains("metrics")) && (index>=0)){

			String value=pendingText+new String(ch, begin, length);
			String rawValue=value;
			boolean validValue=true;

			// For r12.0 a chunk containing "-" or only whitespace is rejected and leaves index
			// set, so the text that follows still lands in the column, or endElement writes "-"
			// when none arrives.
			if(version.equals("r12.0")){
				validValue=(!value.contains("-") && !value.trim().equals(""));
			}

			if(validValue && value!=null){
				if(value.contains("\n") || value.contains("application://")){
					value=value.replace("\n", "");
					value=value.replace("application://", "");
				}

				if(!value.equalsIgnoreCase("\n") && index>=0){
					String key;
					if(!attr.contains("metrics")){ //This is for other table structure of attributes
						key=attrlist.get(index);
						if(key.contains("Process")){
							// Removes digit runs and colon-digit pairs from process names: "a:12"
							// matches ":1" and then "2", leaving "a".
							value=value.replaceAll("[0-9]*\\:*[0-9]", ""); 
						}
						else if(attr.contains("weblogic.management.runtime.ServerRuntimeMBean") && key.equals("ClusterRuntime")){
							// A cluster reference keeps the text between "Name=" and ",Type":
							// "x:Name=c1,Type=y" gives "c1"; when either marker is missing or at
							// position 0 the value stays whole.
							if(value.indexOf("Name=")>0 && value.indexOf(",Type")>0){
								value=value.substring(value.indexOf("Name=")+5,value.indexOf(",Type"));
							}
						}
						else if(attr.contains("weblogic_cluster:response_by_app") && key.equals("Status")){
							// Status codes become words: a value containing "0" is "Prepared",
							// otherwise one containing "1" is "Active", so "10" becomes "Prepared"
							// because "0" is tested first.
							if(value.contains("0")){
								value="Prepared";
							}
							else if(value.contains("1")){
								value="Active";
							}
						}
						else if(attr.contains("oracle_forms:application") && key.equals("Status")){ //Added for forms
							// A forms status containing "0" is "Down" and any other value is "Up".
							if(value.contains("0")){
								value="Down";
							}
							else{
								value="Up";
							}
						}
					}
					else{
						// In metrics mode the key is attr without its suffix: "requestavg metrics"
						// gives "requestavg".
						key=attr.substring(0,attr.indexOf(" metrics"));
					}
					map.put(key, value);
					lastIndex=index;
					// Saves the raw text before cleanup, so the next chunk is joined to the
					// uncleaned text and the whole value is cleaned again.
					pendingText=rawValue;
				}
				// Clears the pending column after storing, so whitespace between later tags is not
				// written into it.
				index=-1;
			}
		}
	}

	/**
	 * Closing a noun or table finishes the section: for an r12.0 noun the row is filled and
	 * buffered, then any buffered rows become a table and all section state is cleared. Closing
	 * another element while a column is still awaited stores "-" for it. Closing a row, or a
	 * metric in metrics mode, converts time values and either buffers the row or writes the metric
	 * line directly.
	 */
	@Override
	public void endElement(String uri, String localName,String qName){
		// Ends chunk joining, so the next text node starts a new value.
		lastIndex=-1;
		pendingText="";

		if(flag || attr.contains("metrics")){ //To avoid the other table structure attributes

			if(qName.equalsIgnoreCase("noun") || qName.equalsIgnoreCase("table")){
				if(qName.equalsIgnoreCase("noun")){
					// Virtual host average time is divided by 1000: "2500" becomes "2.5".
					if(attr.contains("VHosts") && map.containsKey("requestavg")){
						String res=""+(Double.parseDouble(map.get("requestavg"))/1000);
						map.put("requestavg", res);
					}
					// CheckValue fills every missing column before appendBuffer copies the values,
					// so every buffered row has the same number of cells.
					appendValues("CheckValue");
					appendValues("appendBuffer");
				}
				// A section that buffered no rows writes nothing, not even a header.
				if(tempArray.size()>0){
					convertToFormat();
				}
				// Clearing map, tempArray and attrlist and resetting attr and flag leaves nothing
				// from this section for the next one.
				map.clear();
				tempArray.clear();
				attrlist.clear();
				attr="";
				flag=false;
			}

			else if(index!=-1){ //empty values
				// A column still awaited when its element closes received no accepted text, so it
				// gets "-" as its value.
				String key=null;
				if(!attr.contains("metrics")){
					key=attrlist.get(index);
				}
				else{
					key=attr.substring(0,attr.indexOf(" metrics"));
				}	
				map.put(key,"-");
				index=-1;
			}

			// && binds tighter than ||: every row close enters, but a metric close enters only in
			// metrics mode.
			if(qName.equalsIgnoreCase("row") || qName.equalsIgnoreCase("metric") && attr.contains("metrics")){

				String valueInMS="";
				if(qName.equalsIgnoreCase("row")){
					appendValues("CheckValue");
				}
				// Time values above 0 are divided by 1000: "1500" becomes "1.5"; "0" and "-" are
				// left as they are.
				if(attr.equalsIgnoreCase("ohs:ohs_server") || attr.contains("metrics")){
					if(map.containsKey("requestminTime") && !"-".equals(map.get("requestminTime")) && Double.parseDouble(map.get("requestminTime"))>0.0){
						valueInMS=""+(Double.parseDouble(map.get("requestminTime"))/1000);
						map.put("requestminTime",valueInMS);
					}
					if(map.containsKey("requestmaxTime") && !"-".equals(map.get("requestmaxTime")) && Double.parseDouble(map.get("requestmaxTime"))>0.0){
						valueInMS=""+(Double.parseDouble(map.get("requestmaxTime"))/1000);
						map.put("requestmaxTime",valueInMS);
					}
					if(map.containsKey("requestavg") && !"-".equals(map.get("requestavg")) && Double.parseDouble(map.get("requestavg"))>0.0){
						valueInMS=""+(Double.parseDouble(map.get("requestavg"))/1000);
						map.put("requestavg",valueInMS);
					}

					if(qName.equalsIgnoreCase("row")){
						// An ohs:ohs_server row is kept as one block: "{a=1, b=2}" becomes
						// "a=1\nb=2\n".
						valueInMS=map.toString().replaceAll("[{}]","");
						tempArray.add(valueInMS.replaceAll(", ", "\n")+"\n");
					}
					else if(qName.equalsIgnoreCase("metric")){
						// getAttributeName renames the key to its display label before the metric
						// is written as "Label=value", and map and attr are then cleared for the
						// next metric.
						getAttributeName();
						resultDC.append(map.toString().replaceAll("[{}]",""));
						resultDC.append("\n");
						map.clear();
						attr="";
					}
				}
				else{
					// Other rows divide the virtual host average by 1000 without the zero check
					// used above, then buffer the row values.
					if(attr.contains("ohs:ohs_virtualHost") && map.containsKey("requestavg")){
						valueInMS=""+(Double.parseDouble(map.get("requestavg"))/1000);
						map.put("requestavg", valueInMS);
					}
					appendValues("appendBuffer");
				}
			}
		}
	}

	/**
	 * It is used to set the value for the missing attributes, to buffer the row values
	 * and to write the process rows to the result
	 */
	public void appendValues(String type){
		// Three modes chosen by type: "CheckValue" fills missing columns of the current row,
		// "appendBuffer" copies the row into tempArray, and any other string writes the process
		// rows of tempArray into resultDC.
		int i=0;
		if(type.equals("CheckValue")){
			for(i=0;i<attrlist.size();i++){
				if(!map.containsKey(attrlist.get(i))){
					// A missing column whose name contains "Rate" after its first character is
					// filled with "0"; other missing columns are filled with "-".
					if(attrlist.get(i).indexOf("Rate")>0){
						map.put(attrlist.get(i), "0");
					}
					else if(attrlist.get(i).indexOf("Primary")>=0){
						// A rule like "Primary ServerName name" has more than two words, so
						// PrimaryValue is the listed values joined: ServerName "s1" and name "vh"
						// give "s1vh"; a two-word rule such as "Primary name" adds no column.
						String[] primaryAttributes=attrlist.get(i).split(" ");
						String primaryKey="";
						if(primaryAttributes.length>2){
							for(int j=1;j<primaryAttributes.length;j++){
								if(map.get(primaryAttributes[j]) !="-"){
									primaryKey=primaryKey.concat(map.get(primaryAttributes[j]));
								}
							}
							map.remove(attrlist.get(i));
							map.put("PrimaryValue", primaryKey);
						}
					}
					else{
						map.put(attrlist.get(i), "-");
					}
				}
			}
		}
		else if(type.equals("appendBuffer")){
			// Copies the values in map order and closes the row with a "\n" entry, the marker that
			// convertToFormat and the summary code count on.
			for(String value:map.values()){
				tempArray.add(value);
			}
			tempArray.add("\n");
		}
		else{
			StringBuffer temp=new StringBuffer();
			int count=0;
			// Expects rows of exactly six entries, five values plus the "\n" marker, as a
			// dms_cProcessInfo row has; the extra pass at i == size flushes the last row.
			for(i=0;i<tempArray.size()+1;i++){
				if(count!=6){
					temp.append(tempArray.get(i).concat("\t|"));
				}
				else{
					// Removes the "\t|" after the fifth value together with the marker cell:
					// "v1\t|...\t|v5\t|\n\t|" becomes "v1\t|...\t|v5".
					temp.replace(temp.lastIndexOf("\t|\n"), temp.length(), "");
					// Rows whose key generateSummary replaced with "duplicate" are dropped, so
					// each process appears once with its summed value.
					if(temp.indexOf("duplicate")>=0) {
						temp.delete(0, temp.length());
					}
					else{
						resultDC.append(temp.append("\n"));
						temp.delete(0, temp.length());
					}
					count=0;
					if(i!=tempArray.size()){
						temp.append(tempArray.get(i).concat("\t|"));
					}
				}
				count++;
			}
		}
	}

	/**
	 * This is to convert the table attributes to table structure
	 */
	private void convertToFormat(){
		// Writes a finished section to resultDC. Ordinary sections get a header, written once per
		// table name, and then one line per buffered row. Process sections from dms_cProcessInfo
		// are first merged by key with summed heap sizes, and the server state section is followed
		// by a cluster summary table. ohs:ohs_server and metrics sections are written as
		// relabelled key=value lines instead.
		int i=0;
		if(!(attr.contains("metrics")) && !(attr.contains("ohs:ohs_server"))){
			// attr is "name Table prefix": "destination ApplicationsRequest App" gives table
			// "ApplicationsRequest" and column prefix "App".
			String[] temp=attr.split(" ");
			// The header is written only when this table's start marker is not yet in resultDC, so
			// later sections of the same table add only rows.
			if(resultDC.indexOf("<--table "+temp[1]+" starts-->")<0){
				resultDC.append("<--table "+temp[1]+" starts-->\n");
				for(String key:map.keySet()){

					// Header names come from the last row's keys; process sections rename the host
					// or PrimaryValue key to "ProcessName" and heapSize to "HeapSize(in MB)", and
					// virtual hosts rename name to "PrimaryValue".
					if((temp[0].equals("ProcessInfo") && key.contains("host")) || (temp[0].equals("dms_cProcessInfo") && key.contains("PrimaryValue"))){
						key="ProcessName";
					}
					else if(((temp[0].equals("ProcessInfo") || temp[0].equals("dms_cProcessInfo")) && key.contains("heapSize"))){
						key="HeapSize(in MB)";
					}
					else if(temp[0].equals("VHosts") && key.contains("name")){
						key="PrimaryValue";
					}
					// Other columns get the table prefix: key "ErrReq" in the destination section
					// becomes "AppErrReq".
					if(((temp[0].equals("ProcessInfo") || temp[0].equals("dms_cProcessInfo")) && (key.contains("host") || key.contains("ProcessName") || key.contains("HeapSize(in MB)")))==false){
						resultDC.append(temp[2].concat(key).concat("\t|"));
					}
					else{
						resultDC.append(key.concat("\t|"));
					}
				}
				// Replaces the final "|" of the header with a newline, so the header line ends in
				// a tab.
				resultDC.replace(resultDC.lastIndexOf("\t|")+1,resultDC.length(),"\n");
			}
			if(!temp[0].equals("dms_cProcessInfo")){
				// Cells are joined with "\t|", and at each "\n" marker the last "\t|" is replaced
				// by a newline: "v1", "v2", "\n" gives "v1\t|v2\n".
				for(i=0;i<tempArray.size();i++){
					resultDC.append(tempArray.get(i));
					if(tempArray.get(i) != "\n"){
						resultDC.append("\t|");
					}
					else{
						resultDC.replace(resultDC.lastIndexOf("\t|"), resultDC.length(),"\n");
					}
				}
			}
			else{
				// Process rows are merged by PrimaryValue with heapSize summed over rows of six
				// entries, then written by appendValues, which skips the rows marked "duplicate".
				methodToSummaryData("PrimaryValue","heapSize", 6,"Process");
				appendValues("ProcessValues");
			}

			// Server state rows are also summarised per cluster into a ClusterSummary table of
			// running, shutdown and failed counts.
			if(attr.contains("weblogic.management.runtime.ServerRuntimeMBean")){
				resultDC.append("<--table ClusterSummary starts-->"+"\n");
				resultDC.append("Cluster"+"\t|"+"Running"+"\t|"+"Shutdown"+"\t|"+"Failed"+"\n");
				methodToSummaryData("ClusterRuntime", "State", 4, "Cluster");
			}
		}
		else{
			// getAttributeName folds tempArray into one relabelled entry on the first pass, so
			// this loop appends it once.
			for(i=0;i<tempArray.size();i++){
				getAttributeName();
				resultDC.append(tempArray.get(i));
			}
		}
	}

	/**
	 * This is to compare the rows and generate summary table
	 */
	public void methodToSummaryData(String keytoCheck, String valuetoCombine, int attrLen,String table){
		// Treats tempArray as rows of attrLen entries and finds the column offsets of the key and
		// of the value to combine from where the current row's values first occur. It then calls
		// generateSummary once for each row not yet grouped whose key cell is not "-".
		int i=0;
		// One flag per row; generateSummary marks every row with the same key, so each key is
		// summarised once.
		boolean[] visitedRows=new boolean[tempArray.size()/attrLen];
		int valueIndex=tempArray.indexOf(map.get(valuetoCombine))%attrLen;
		int primaryIndex=tempArray.indexOf(map.get(keytoCheck))%attrLen;
		int j=primaryIndex,k=valueIndex;
		for(i=0;i<visitedRows.length;i++){
			if(visitedRows[i]==false && !tempArray.get(j).equals("-")){
				visitedRows=generateSummary(j,primaryIndex,visitedRows,k,attrLen,table);
			}
			// Moves j and k to the key and value cells of the next row.
			j=j+attrLen;
			k=k+attrLen;
		}
	}

	/**
	 * This is to combine the summary data
	 */
	private boolean[] generateSummary(int currentIndex, int primaryIndex, boolean[] visitedRows, int valueIndex, int len, String table){
		// Scans from currentIndex in steps of len over rows with the same key. In "Cluster" mode
		// it counts their states and appends one summary line. Otherwise it sums the numeric
		// values into the first row and marks the other rows "duplicate". Example: key "h1p" with
		// heap "100" and "50" leaves "150" in the first row and drops the second.
		int i,running=0,failed=0,shutdown=0,index;
		index=valueIndex;
		for(i=currentIndex;i<tempArray.size();i+=len){
			// Compares the key cell of each later row with the current row's key; valueIndex moves
			// with i, so it always points at the value cell of the row under test.
			if(tempArray.get(currentIndex).equals(tempArray.get(i))){
				String attrValue=tempArray.get(valueIndex);
				if(table.equals("Cluster")){
					// States counted as running are RUNNING, STARTING, ADMIN, STANDBY, RESUMING,
					// SUSPENDING and FORCE_SUSPENDING; SHUTTING_DOWN and SHUTDOWN count as
					// shutdown; any other value, "-" included, counts as failed.
					if(attrValue.equalsIgnoreCase("RUNNING") || attrValue.equalsIgnoreCase("STARTING") ||attrValue.equalsIgnoreCase("ADMIN") ||
							attrValue.equalsIgnoreCase("STANDBY") ||attrValue.equalsIgnoreCase("RESUMING") ||attrValue.equalsIgnoreCase("SUSPENDING") ||attrValue.equalsIgnoreCase("FORCE_SUSPENDING")){
						running++;
					}
					else if(attrValue.equalsIgnoreCase("SHUTTING_DOWN") || attrValue.equalsIgnoreCase("SHUTDOWN")){
						shutdown++;
					}
					else{
						failed++;
					}
				}
				else if(!attrValue.equals("-")){
					// Non-numeric values make parseInt throw, which ends the parse and reaches the
					// catch in getData; "-" values are skipped and add nothing to the sum.
					running+=Integer.parseInt(attrValue);
					// The first row keeps its cells and receives the total below; later rows get
					// "duplicate" in the key cell and "-1" in the value cell.
					if(i!=currentIndex){
						tempArray.set(i,"duplicate");
						tempArray.set(valueIndex,"-1");
					}
				}
				// Converts the key cell position back to a row number: with len 6 and primaryIndex
				// 4, cell 10 is row 1.
				visitedRows[(i-primaryIndex)/len]=true;
			}
			valueIndex+=len;
		}
		if(table.equals("Cluster")){
			resultDC.append(tempArray.get(currentIndex).concat("\t|"));
			resultDC.append(running).append("\t|");
			resultDC.append(shutdown).append("\t|");
			resultDC.append(failed).append("\n");
		}
		else{	
			// A total of 0 is written as "-", matching how empty cells look in the other tables.
			if(running>0){
				tempArray.set(index, running+"");
			}
			else{
				tempArray.set(index, "-");
			}
		}
		return visitedRows;
	}

	/**
	 * This is to maintain the attributes list
	 */
	public void attributesList(){
		// Loads the column keys for the section named in attr and, for ordinary sections, moves
		// the table label onto attr; attrlist is appended to here and cleared by endElement when
		// the section closes.
		String[] temp;
		//The attributes are kept in a string and copied to the ArrayList in a fixed order
		String attributes=null; 
		/**The attributes are formatted in the below pattern
		attributeName\n[AttributesName]\nattributeNamelast
		It is removed by using the below substring operation**/

		attributes="destination\nErrReq\nSucReq\nErrReqNonSess\nSucReqNonSess\nErrReqSess\nSucReqSess\nErrReqRate\nSucReqRate\nErrReqNonSessRate\nSucReqNonSessRate\nErrReqSessRate\nSucReqSessRate\nName\n "+
				"ApplicationsRequest App\nPrimary Name\ndestinationlastVHosts\nname\nrequestactive\nrequestavg\nrequestcompleted\nrequestcompletedRate\n "+
				"VirtualHost VH\nPrimary name\nVHostslastProcessInfo\nheapSize\nhost\npid\n "+
				"ProcessStats dms\nPrimary host\nProcessInfolastohs:ohs_virtualHost\nServerName\nname\nrequestactive\nrequestavg\nrequestcompleted\nrequestcompletedRate\n "+
				"VirtualHost VH\nPrimary ServerName name\nohs:ohs_virtualHostlastdms_cProcessInfo\nHost\nheapSize\nProcess\nServerName\n "+
				"ProcessStats dms\nPrimary Host Process\ndms_cProcessInfolastohs:ohs_server\nrequestminTime\nrequestmaxTime\nrequestavg\nrequestactive\nconnectionactive\nrequestcompleted\nconnectioncompleted\n"+
				"ohs:ohs_serverlastopmn_component:ResourceUsage_by_component\nComponentName\nmemoryPercentage\ncpu\nServerName\n "+
				"OpmnResourceUsage opmn\nPrimary ComponentName ServerName\nopmn_component:ResourceUsage_by_componentlast"+
				"oracle_oaam:OAAM_Login_Metrics\nLoginBlockedpercent\nServerName\nLoginFailedpercent\nLoginSuccesspercent\n "+
				"ServerLoginDetails oaam\nPrimary ServerName\noracle_oaam:OAAM_Login_Metricslast"+
				"oracle_forms:aggr_FormsResourceUsage\nServerName\ninstname\ncpu\nmemoryPercent\nprivateMemInMB\n "+
				"FormResourceUsage Res\nPrimary ServerName instname\noracle_forms:aggr_FormsResourceUsagelast"+
				"oracle_forms:JVMResourceUsage\nServerName\njvmCpu\ntotalJvmMemInMB\n "+
				"FormJVMUsage form\nPrimary ServerName\noracle_forms:JVMResourceUsagelast"+
				"oracle_forms:application\nappName\ninstname\nStatus\nnumSessions\nprocess\nServerName\n "+
				"FormApplications Forms\nPrimary appName ServerName\noracle_forms:applicationlast"+
				"webcache:timedPerHostStatsX\nServerName\nProcess\nAvgLatency\nRequest\nRequestFailure\nRequestRate\nRequestFailureRate\n "+
				"webcacheRequest wc\nPrimary ServerName\nwebcache:timedPerHostStatsXlast"+
				"webcache:site_performance\nServerName\ncachesize\nhitrate\nrequestsdenied\nrequestsserved\nsitename\ninstancename\nrequestsdeniedRate\nrequestsservedRate\n"+
				" WebcachePerformance wcPerf\nPrimary sitename instancename ServerName\nwebcache:site_performancelast"+
				"weblogic_cluster:response_by_app\nappName\nclusterName\nStatus\nServerName\n "+
				"ApplicationsResponse cluResp\nPrimary appName clusterName ServerName\nweblogic_cluster:response_by_applast"+
				"weblogic_j2eeserver:jvm_threads\nServerName\ndaemonThreadCount\ndeadlockedThreadCount\nthreadCount\n "+
				"JvmThreads jvm\nPrimary ServerName\nweblogic_j2eeserver:jvm_threadslast"+
				"weblogic_j2eeserver:thread_pool\nServerName\nhoggedThreads\nidleThreads\npendingRequests\nstandbyThreads\ntotalThreads\n "+
				"SelfTuningThreadPool pool\nPrimary ServerName\nweblogic_j2eeserver:thread_poollast"+
				"weblogic.management.runtime.ServerRuntimeMBean\nServerName\nState\nClusterRuntime\n "+
				"ServerState clus\nPrimary ServerName\nweblogic.management.runtime.ServerRuntimeMBeanlast" ;

				// Takes the text from attr to "<attr>last": for "destination" this gives
				// "destination", "ErrReq", ..., "Name", " ApplicationsRequest App", "Primary
				// Name", and element 0, the section name itself, is skipped. An attr with no block
				// makes substring throw.
				temp=attributes.substring(attributes.indexOf(attr),attributes.indexOf(attr+"last")).split("\n");

				for(int i=1;i<temp.length;i++){
					attrlist.add(temp[i]);
				}

				// The label, second from the end, is added to attr and removed from the list, so
				// "destination" becomes "destination ApplicationsRequest App" and the "Primary"
				// rule becomes the last column; ohs:ohs_server and metrics sections keep their
				// plain name.
				if(!attr.contains("metrics") && !attr.contains("ohs:ohs_server")){
					attr=attr.concat(attrlist.get(attrlist.size()-2));
					attrlist.remove(attrlist.size()-2);
				}
	}

	/**
	 * This is to iterate and compare the attribute in XML file
	 */
	public void attributesListInXML(){
		// Builds the list of element names, and for r12.0 also types, that startElement reacts to
		// for the current version.
		String[] temp;

		/** 
		 *This is the list of attribute names that are read from the XML
		 */

		String attrNames="";
		if(version.equals("r12.0")){
			attrNames="ErrReq.count\n SucReq.count\n ErrReqNonSess.count\n SucReqNonSess.count\n ErrReqSess.count\n SucReqSess.count\n "+
					"Name.value\n mod_oc4j_destination_metrics\n request.avg\n request.active\n request.completed\n ohs_virtualHost\n heapSize.value\n "+
					"host.value\n pid.value\n ProcessInfo\n connection.active\n connection.completed\n request.maxTime\n request.minTime";
		}
		else if(version.equals("r12.2.0")){
			attrNames="ServerName\n name\n request.avg\n request.active\n request.completed\n ohs:ohs_virtualHost\n Host\n Process\n heapSize\n dms_cProcessInfo\n "+
					"connection.active\n connection.completed\n request.maxTime\n request.minTime\n ohs:ohs_server\n ComponentName\n cpu.component\n "+
					"memoryPercentage.component\n opmn_component:ResourceUsage_by_component\n Login_Blocked.percent\n Login_Failed.percent\n "+
					"Login_Success.percent\n oracle_oaam:OAAM_Login_Metrics\n instname.value\n memoryPercent.component\n "+
					"privateMemInMB\n oracle_forms:aggr_FormsResourceUsage\n jvmCpu.component\n totalJvmMemInMB\n oracle_forms:JVMResourceUsage\n "+
					"appName\n Status\n numSessions\n process\n oracle_forms:application\n AvgLatency.value\n Request.value\n RequestFailure.value\n "+
					"webcache:timedPerHostStatsX\n cache_size\n hit_rate\n requests_denied\n requests_served\n site_name\n instance_name\n "+
					"webcache:site_performance\n clusterName\n weblogic_cluster:response_by_app\n daemonThreadCount.value\n deadlockedThreadCount.value\n "+
					"threadCount.value\n weblogic_j2eeserver:jvm_threads\n hoggedThreads.active\n idleThreads.active\n pendingRequests.active\n standbyThreads.active\n "+
					"totalThreads.active\n weblogic_j2eeserver:thread_pool\n State\n ClusterRuntime\n weblogic.management.runtime.ServerRuntimeMBean";
		}

		// Names are separated by a newline followed by a space, so "ErrReq.count\n SucReq.count"
		// splits into "ErrReq.count" and "SucReq.count"; for any other version the list gains one
		// empty string.
		temp=attrNames.split("\n ");
		Collections.addAll(attributeNameinXML, temp);
	}

	/**
	 * This is to get the attribute name from the XML
	 */
	public void getAttributeName(){
		// Replaces internal metric keys with their display labels, and works only on temp[0], the
		// text before the first separator.
		String[] temp=null;
		if(version.equals("r12.0")){
			// For r12.0 the map holds one metric: "{requestavg=1.5}" splits into "{requestavg" and
			// "1.5}", and putting them back and stripping braces in endElement yields "Average
			// Response Time for Processing Requests=1.5".
			temp=map.toString().split("=");
		}
		else{
			// For r12.2.0 the whole buffer "[a=1\nb=2\n]" becomes "[a=1\nb=2\n", which is
			// relabelled below and put back as a single entry without its bracket.
			temp=tempArray.toString().split("]");
		}

		// Each internal key is replaced wherever it occurs in the string, so every row in a
		// combined block is relabelled.
		if(temp[0].contains("connectioncompleted")){
			temp[0]=temp[0].replace("connectioncompleted", "Connections");
		}
		if(temp[0].contains("connectionactive")){
			temp[0]=temp[0].replace("connectionactive", "Activeconnections");
		}
		if(temp[0].contains("requestavg")){
			temp[0]=temp[0].replace("requestavg", "Average Response Time for Processing Requests");
		}
		if(temp[0].contains("requestminTime")){
			temp[0]=temp[0].replace("requestminTime", "Min Response Time");
		}
		if(temp[0].contains("requestmaxTime")){
			temp[0]=temp[0].replace("requestmaxTime", "Max Response Time");
		}
		if(temp[0].contains("requestactive")){
			temp[0]=temp[0].replace("requestactive", "ActiveRequests");
		}
		if(temp[0].contains("requestcompleted")){
			temp[0]=temp[0].replace("requestcompleted", "CompletedRequests");
		}
		
		if(version.equals("r12.2.0")){
			tempArray.clear();
			temp[0]=temp[0].replace("[", "");
			temp[0]=temp[0].replace("]", "");
			tempArray.add(temp[0]);
		}
		else{
			map.clear();
			map.put(temp[0],temp[1]);
		}
	}

	/**
	 * Collects r12.1.3 data over JDBC. The authentication check is made with keepConnection set,
	 * so the connection it opens stays in the field; on failure an error block is written and
	 * returned. The nine collectors then run in a fixed order, each appending its own lines and
	 * catching its own errors, so one failing query does not stop the rest.
	 */
	private String getResponse(Properties dcProps){

		keepConnection=true;
		Properties authProps = CheckAuthentication(dcProps);
		// A missing connection is tested too, because the utility can report "passed" without
		// returning a Connection object.
		if ((authProps.getProperty("authentication")!=null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) || this.connection == null) {
			// The failure block writes availability 1, plus health lines carrying the same error
			// text.
			resultDC.append("script_availability=1\n");
			resultDC.append("script_message="+authProps.getProperty("error")+"\n");
			resultDC.append("script_code=error\n");
			resultDC.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
			resultDC.append("custom_dc_error_code=error\n");
			resultDC.append("script_health=1\n");
			resultDC.append("script_health_message="+authProps.getProperty("error")+"\n");
			return resultDC.toString();
		}
		// This order is the order of sections in the output.
		try{
			getSessionDetails();
			getDBConnectionDetails();
			getNotificationMailerDetails();
			getWorkflowManagerDetails();
			getConcurrentManagerDetails();
			getConcurrentRequestDetails();
			getApplicationDetails();
			getFormsDetails();
			getUnSuccessfulLoginDetails();		
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getResponse EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			// The connection is closed after all collectors have run, whether or not one of them
			// threw.
			OracleDBConnectionUtil.closeConnection(this.connection);
		}
		// Success lines follow the collected data, with response time taken from the connection
		// step.
		resultDC.append("script_responsetime="+this.responseTime+"\n");
		resultDC.append("script_availability=0\n");
		resultDC.append("script_message=successful\n");
		return resultDC.toString();
	}

	/**
	 * Counts sessions by status and writes the ACTIVE and INACTIVE counts and their usage
	 * percentage; other statuses are ignored, and a status with no sessions writes no line of its
	 * own.
	 */
	private void getSessionDetails() {
		try{
			stmt = connection.createStatement();
			rs = stmt.executeQuery("select status, count(1) as SessionCount from V$SESSION group by status");
			int activeSession = 0;
			int inActiveSession = 0;
			while(rs.next()){
				if("ACTIVE".equalsIgnoreCase(rs.getString("status"))){
					activeSession = Integer.parseInt(rs.getString("SessionCount"));
					resultDC.append("ActiveSessions="+ activeSession +"\n");
				}else if("INACTIVE".equalsIgnoreCase(rs.getString("status"))){
					inActiveSession = Integer.parseInt(rs.getString("SessionCount"));
					resultDC.append("InActiveSessions="+ inActiveSession +"\n");
				}
			} 
			int totalSessionCount = activeSession+inActiveSession;
			// Usage is active over active plus inactive, rounded to two places: 3 active and 9
			// inactive give 25.0. With no active sessions it writes 0, which also avoids dividing
			// by zero.
			if(totalSessionCount > 0 && activeSession > 0){
				double sessionUsage = usedPercentage(activeSession,totalSessionCount);
				resultDC.append("SessionUsage="+ sessionUsage +"\n");
			}else{
				resultDC.append("SessionUsage=0\n");
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Session Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
	}

	/**
	 * Writes six database averages, one key per metric name; a null average is written as "-", and
	 * lines come out sorted by metric name because of ORDER BY 1.
	 */
	private void getDBConnectionDetails() {
		try{
			stmt= connection.createStatement();
			// Response time per transaction is divided by 100 and rounded to two places in SQL;
			// the other metrics are rounded to three places.
			rs = stmt.executeQuery("select METRIC_NAME ,CASE METRIC_NAME WHEN 'Response Time Per Txn' then ROUND((AVERAGE / 100),2) ELSE ROUND(AVERAGE, 3) END AVERAGE from SYS.V_$SYSMETRIC_SUMMARY where METRIC_NAME in ('CPU Usage Per Sec', 'CPU Usage Per Txn', 'Executions Per Sec', 'Executions Per Txn', 'Response Time Per Txn', " +
					"'User Transaction Per Sec')ORDER BY 1");
			while(rs.next()){
				if("CPU Usage Per Sec".equalsIgnoreCase(rs.getString("METRIC_NAME"))){
					resultDC.append("AvgCPUUsagePerSec="+ nullCheckValidation(rs.getString("AVERAGE")) +"\n");
				}else if("CPU Usage Per Txn".equalsIgnoreCase(rs.getString("METRIC_NAME"))){
					resultDC.append("AvgCPUUsagePerTxn="+ nullCheckValidation(rs.getString("AVERAGE")) +"\n");
				}else if("Response Time Per Txn".equalsIgnoreCase(rs.getString("METRIC_NAME"))){
					resultDC.append("AvgResponseTimePerTxn="+ nullCheckValidation(rs.getString("AVERAGE")) +"\n");
				}else if("User Transaction Per Sec".equalsIgnoreCase(rs.getString("METRIC_NAME"))){
					resultDC.append("AvgUserTransactionPerSec="+ nullCheckValidation(rs.getString("AVERAGE")) +"\n");
				}else if("Executions Per Sec".equalsIgnoreCase(rs.getString("METRIC_NAME"))){
					resultDC.append("AvgExecutionPerSec="+ nullCheckValidation(rs.getString("AVERAGE")) +"\n");
				}else if("Executions Per Txn".equalsIgnoreCase(rs.getString("METRIC_NAME"))){
					resultDC.append("AvgExecutionPerTxn="+ nullCheckValidation(rs.getString("AVERAGE")) +"\n");
				}
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting DB Connection Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
	}

	/**
	 * Counts open notifications by mail status and writes the ERROR, FAILED and MAIL counts; a
	 * status with no open notifications writes no line.
	 */
	private void getNotificationMailerDetails() {
		try{
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT MAIL_STATUS, COUNT(*) AS COUNT FROM wf_notifications WHERE STATUS='OPEN' GROUP BY MAIL_STATUS");
			while(rs.next()){
				if("ERROR".equalsIgnoreCase(rs.getString("MAIL_STATUS"))){
					resultDC.append("WFErrorReq="+ rs.getString("COUNT") +"\n");
				}else if("FAILED".equalsIgnoreCase(rs.getString("MAIL_STATUS"))){
					resultDC.append("WFFailedReq="+ rs.getString("COUNT") +"\n");
				}else if("MAIL".equalsIgnoreCase(rs.getString("MAIL_STATUS"))){
					resultDC.append("WFPendingReq="+ rs.getString("COUNT") +"\n");
				}
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Notification Mailer Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
	}

	private void getWorkflowManagerDetails() {
		try{
			// Header and end marker sit outside the query's try block, so the table markers appear
			// even when the query fails.
			resultDC.append("<--table WorkflowManager starts-->\n");
			resultDC.append("ComponentId\t|");
			resultDC.append("ComponentType\t|");
			resultDC.append("ComponentName\t|");
			resultDC.append("ComponentStatus\t|");
			resultDC.append("ComponentStartUpMode\t|");
			resultDC.append("ComponentLastUpdateDate\t|");
			resultDC.append("ComponentCreationDate\t|");
			resultDC.append("display name\n");
			stmt = connection.createStatement();
			// Each component's status comes from a database function called per row; rows come in
			// component id order.
			rs = stmt.executeQuery("select sc.component_id, SC.COMPONENT_TYPE, SC.COMPONENT_NAME, SC.STARTUP_MODE, sc.CREATION_DATE, sc.LAST_UPDATE_DATE,  FND_SVC_COMPONENT.Get_Component_Status(SC.COMPONENT_NAME) COMPONENT_STATUS from FND_SVC_COMPONENTS SC order by sc.component_id");
			while(rs.next()){
				resultDC.append(nullCheckValidation(rs.getString("component_id")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("COMPONENT_TYPE")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("COMPONENT_NAME")) +"\t|");
				String componentStatus = nullCheckValidation(rs.getString("COMPONENT_STATUS"));
				resultDC.append(componentStatus +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("STARTUP_MODE")) +"\t|");
				resultDC.append(dateFormat(rs.getString("LAST_UPDATE_DATE")) +"\t|");
				resultDC.append(dateFormat(rs.getString("CREATION_DATE")) +"\t|");
				// The last column repeats the component name as the display name, giving eight
				// cells to match the eight header names.
				resultDC.append(nullCheckValidation(rs.getString("COMPONENT_NAME")) +"\n");
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Workflow Manager Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
		resultDC.append("<--table WorkflowManager ends-->\n");
	}

	/**
	 * Writes one row per enabled concurrent queue in the session language, largest max_processes
	 * first, with a status derived from its process counts.
	 */
	private void getConcurrentManagerDetails() {
		try{
			resultDC.append("<--table ConcurrentManager starts-->\n");
			resultDC.append("ConcurrentManagerName\t|");
			resultDC.append("ConcurrentQueueName\t|");
			resultDC.append("ActualProcesses\t|");
			resultDC.append("RunningProcesses\t|");
			resultDC.append("MinProcess\t|");
			resultDC.append("SleepSeconds\t|");
			resultDC.append("CacheSize\t|");
			resultDC.append("ManagerType\t|");
			resultDC.append("ConcurrentStatus\n");
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT t.user_concurrent_queue_name, b.max_processes, b.running_processes, b.concurrent_queue_name, b.cache_size, b.min_processes, b.target_processes, b.target_node, b.sleep_seconds, b.manager_type FROM fnd_concurrent_queues_tl t, fnd_concurrent_queues b  WHERE b.application_id = t.application_id AND b.concurrent_queue_id = t.concurrent_queue_id AND b.enabled_flag = 'Y' AND t.LANGUAGE = USERENV ('LANG') ORDER BY b.max_processes DESC");
			while(rs.next()){
				resultDC.append(nullCheckValidation(rs.getString("user_concurrent_queue_name")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("concurrent_queue_name")) +"\t|");
				// A null process count makes parseInt throw, which ends the loop early; the end
				// marker below is still written.
				int actualProcesses = Integer.parseInt(rs.getString("max_processes"));
				int targetProcesses = Integer.parseInt(rs.getString("running_processes"));
				resultDC.append(actualProcesses +"\t|");
				resultDC.append(targetProcesses +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("min_processes")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("sleep_seconds")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("cache_size")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("manager_type")) +"\t|");
				String managerStatus;
				// Running needs equal max and running counts above zero: 2 and 2 give Running, 2
				// and 1 or 0 and 0 give Not Running.
				if(actualProcesses == targetProcesses && actualProcesses > 0){
					managerStatus = "Running";
				}else{
					managerStatus = "Not Running";
				}
				resultDC.append(managerStatus +"\n");
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Concurrent manager Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
		resultDC.append("<--table ConcurrentManager ends-->\n");
	}

	/**
	 * Writes the newest concurrent requests, up to 1000, filtered to the chosen phases, then
	 * writes counts of pending, running and inactive requests among the rows read.
	 */
	private void getConcurrentRequestDetails() {
		int inactive = 0;
		int pending = 0;
		int running = 0;
		StringBuilder query = new StringBuilder();
		try{
			resultDC.append("<--table ConcurrentRequest starts-->\n");
			resultDC.append("RequestId\t|");
			resultDC.append("PhaseCode\t|");
			resultDC.append("StatusCode\t|");
			resultDC.append("ResponsibilityId\t|");
			resultDC.append("ActualStartTime\t|");
			resultDC.append("ProgramShortName\t|");
			resultDC.append("Requestor\n");
			// count records whether a "where" has been written, so the first excluded phase opens
			// the clause and later ones use "and".
			int count=0;
			query.append("SELECT * from (");
			query.append("SELECT REQUEST_ID, decode(PHASE_CODE, 'C' , 'Completed', 'I' , 'Inactive','P' , 'Pending','R' , 'Running', PHASE_CODE) PHASE_CODE, decode( STATUS_CODE,'A' , 'Waiting','B' , 'Resuming','C' , 'Normal','D' , 'Cancelled','E' , 'Error','F' , 'Scheduled','G' , 'Warning','H' , 'On Hold','I' , 'Normal','M' , 'No Manager','Q' , 'Standby','R' , 'Normal','S' , 'Suspended','T' , 'Terminating','U' , 'Disabled','W' , 'Paused','X' , 'Terminated','Z' , 'Waiting', STATUS_CODE) STATUS_CODE, RESPONSIBILITY_ID, ACTUAL_START_DATE, PROGRAM_SHORT_NAME, REQUESTOR FROM APPS.FND_CONC_REQ_SUMMARY_V");
			// Example: with "Pending,Running" chosen, Completed and Inactive are excluded, giving
			// " where PHASE_CODE!='C' and PHASE_CODE!='I'".
			if(!conRequestSelected.contains("Completed")){
				query.append(" where PHASE_CODE!='C'");
				count++;
			}
			if(!conRequestSelected.contains("Pending")){
				if(count == 0){
					count++;
					query.append(" where PHASE_CODE!='P'");
				}else{
					query.append(" and PHASE_CODE!='P'");
				}
			}
			if(!conRequestSelected.contains("Running")){
				if(count == 0){
					count++;
					query.append(" where PHASE_CODE!='R'");
				}else{
					query.append(" and PHASE_CODE!='R'");
				}
			}
			if(!conRequestSelected.contains("Inactive")){
				if(count == 0){
					query.append(" where PHASE_CODE!='I'");
				}else{
					query.append(" and PHASE_CODE!='I'");
				}
			}
			query.append(" ORDER BY REQUEST_ID DESC");
			// rownum is applied outside the ordered subquery, so the 1000 rows kept are those with
			// the highest request ids.
			query.append(") where rownum <= 1000");
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query.toString());
			while(rs.next()){
				resultDC.append(nullCheckValidation(rs.getString("REQUEST_ID")) + "\t|");
				String phaseCode = nullCheckValidation(rs.getString("PHASE_CODE"));
				resultDC.append(phaseCode +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("STATUS_CODE")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("RESPONSIBILITY_ID")) +"\t|");
				resultDC.append(dateFormat(rs.getString("ACTUAL_START_DATE")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("PROGRAM_SHORT_NAME")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("REQUESTOR")) +"\n");
				// Counts use the decoded phase text; completed requests are listed but not
				// counted.
				if("Pending".equalsIgnoreCase(phaseCode)){
					pending ++;
				}else if("Running".equalsIgnoreCase(phaseCode)){
					running ++;
				}else if("Inactive".equalsIgnoreCase(phaseCode)){
					inactive ++;
				}
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Concurrent Request Details EBS 12.1.3 :: "+e.getMessage());
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Concurrent Request Query:: "+query.toString());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
		resultDC.append("<--table ConcurrentRequest ends-->\n");
		// Counters are written after the table even when the query fails, in which case they hold
		// the counts reached so far.
		resultDC.append("PendingConReq="+pending +"\n");
		resultDC.append("RunningConReq="+running +"\n");
		resultDC.append("InActiveConReq="+inactive+"\n");
	}

	/**
	 * Lists applications with their creators and last updaters, most recently updated first,
	 * limited to a row count read from server configuration.
	 */
	private void getApplicationDetails() {
		try{
			resultDC.append("<--table ApplicationDetails starts-->\n");
			resultDC.append("ApplicationId\t|");
			resultDC.append("ApplicationName\t|");
			resultDC.append("ApplicationCode\t|");
			resultDC.append("ProductCode\t|");
			resultDC.append("Basepath\t|");
			resultDC.append("CreatedBy\t|");
			resultDC.append("CreatedDate\t|");
			resultDC.append("LastUpdatedBy\t|");
			resultDC.append("LastUpdatedTime\n");
			String appCount = DBUtil.getServerConfigValue("am.OracleEBS.application.count");
			stmt = connection.createStatement();
			// The configured count is joined into the SQL text as the rownum limit.
			rs = stmt.executeQuery("SELECT * FROM ( SELECT fa.application_id , fa.application_name , fa.basepath , fa.application_short_name , fa.product_code , usr1.user_name, fa.creation_date , usr2.user_name  last_updated_by , fa.last_update_date last_update_date FROM fnd_application_vl fa, fnd_user usr1, fnd_user usr2 WHERE fa.created_by  = usr1.user_id  AND fa.last_updated_by = usr2.user_id ORDER BY fa.last_update_date DESC) WHERE rownum <="+appCount);
			while(rs.next()){
				resultDC.append(nullCheckValidation(rs.getString("application_id")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("application_name")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("application_short_name")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("product_code")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("basepath")) + "\t|");
				resultDC.append(nullCheckValidation(rs.getString("user_name")) + "\t|");
				resultDC.append(dateFormat(rs.getString("creation_date")) + "\t|");
				resultDC.append(nullCheckValidation(rs.getString("last_updated_by")) + "\t|");
				resultDC.append(dateFormat(rs.getString("last_update_date")) + "\n");
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Application Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
		resultDC.append("<--table ApplicationDetails ends-->\n");
	}

	/**
	 * Lists forms that have custom rules, most recently updated first, limited to a configured row
	 * count.
	 */
	private void getFormsDetails() {
		try{
			resultDC.append("<--table FormsDetails starts-->\n");
			resultDC.append("FormId\t|");
			resultDC.append("FormName\t|");
			resultDC.append("UserFormName\t|");
			resultDC.append("LastUpdatedDate\t|");
			resultDC.append("Description\n");
			String formsCount = DBUtil.getServerConfigValue("am.OracleEBS.Form.count");
			stmt = connection.createStatement();
			rs = stmt.executeQuery("Select * from (SELECT FORM_ID, FORM_NAME, USER_FORM_NAME, Last_Update_Date, DESCRIPTION FROM FND_FORM_VL WHERE FORM_NAME IN (SELECT FORM_NAME FROM FND_FORM_CUSTOM_RULES GROUP BY FORM_NAME) Order by Last_Update_Date DESC) where rownum<="+formsCount);
			while(rs.next()){
				resultDC.append(nullCheckValidation(rs.getString("FORM_ID")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("FORM_NAME")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("USER_FORM_NAME")) +"\t|");
				resultDC.append(dateFormat(rs.getString("Last_Update_Date")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("DESCRIPTION")) +"\n");
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Forms Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
		resultDC.append("<--table FormsDetails ends-->\n");
	}

	private void getUnSuccessfulLoginDetails() {
		try{
			resultDC.append("<--table UnsuccessfulLogin starts-->\n");
			resultDC.append("UserId\t|");
			resultDC.append("UserName\t|");
			resultDC.append("AttemptTime\n");
			stmt = connection.createStatement();
			// TRUNC(ATTEMPT_TIME) > TRUNC(SYSDATE-1) keeps attempts made on the current day,
			// listed oldest first.
			rs = stmt.executeQuery("SELECT B.USER_ID , B.USER_NAME, U.ATTEMPT_TIME FROM applsys.FND_UNSUCCESSFUL_LOGINS U, applsys.FND_USER B WHERE U.USER_ID = B.USER_ID AND TRUNC(U.ATTEMPT_TIME) > TRUNC(SYSDATE-1) ORDER BY U.ATTEMPT_TIME");
			while(rs.next()){
				resultDC.append(nullCheckValidation(rs.getString("USER_ID")) +"\t|");
				resultDC.append(nullCheckValidation(rs.getString("USER_NAME")) +"\t|");
				resultDC.append(dateFormat(rs.getString("ATTEMPT_TIME")) +"\n");
			}
		}catch(Exception e){
			AMLog.debug("EBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting UnSuccessFul Login Details EBS 12.1.3 :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			OracleDBConnectionUtil.closeResultSet(rs);
		}
		resultDC.append("<--table UnsuccessfulLogin ends-->\n");
	}

	/**
	 * Returns used as a percentage of total, rounded to at most two fraction digits: 1 of 3 gives
	 * 33.33.
	 */
	private double usedPercentage(int used,int total){
		// Locale.ROOT and grouping off keep the text as plain digits with a "." separator, so
		// parseDouble can read it back.
		NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
		return Double.parseDouble(nf.format((((double)used / (double)total) * 100.0)));
	}

	/**
	 * Reorders a "yyyy-MM-dd HH:mm:ss" value to day, unpadded month and year; text after the
	 * seconds, such as a fraction, is ignored by parse.
	 */
	private String dateFormat(String date){
		try {
			DateFormat df = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date myDate = df.parse(date);
			SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
			return formatter.format(myDate);
		} catch (Exception e) {
			AMLog.debug("OracleEBS :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in DateFormat details :: "+e.getMessage());
		}
		// A null or unparsable date is logged and written as "-", the same placeholder
		// nullCheckValidation uses.
		return "-";
	}

	/**
	 * Turns null into "-" so table cells never print "null"; an empty string is returned
	 * unchanged.
	 */
	private String nullCheckValidation(String data){
		if(data != null){
			return data;
		}
		return "-";
	}
}
