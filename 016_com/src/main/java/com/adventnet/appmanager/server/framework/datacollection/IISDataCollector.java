/*
 * Polls a monitored IIS server and writes its availability, response time and per-website
 * statistics straight to the database. getCollectedData checks that the resource is managed and
 * not in maintenance, times an HTTP(S) GET to the server's port, and records threshold values,
 * health and an AM_ManagedObjectData row. It calls getIISdata before writing that row. getIISdata
 * reads host credentials and, in WMI mode, runs one WMI query per command, creating child website
 * resources as needed. addData then turns raw counters into per-second rates against the previous
 * poll's stored counters and batches them into the traffic and users tables.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.AuthSchemeNotImplException;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the collector interface by doing all persistence as a side effect of
 * getCollectedData, which returns null on every path. The class holds no fields, so each call
 * works only from its arguments and database state.
 */
public class IISDataCollector implements ApplnDataCollectionInf {

	/**
	 * Nothing needs setting up; the xml name is ignored.
	 */
	public void initialize(String xmlName) {
	}

	/**
	 * Method which collects the applicaton monitors data.
	 * @param coldata the Configuration.
	 * @return ApplnData[] this strucure have data to store in DB
	 */

	public ApplnData[] getCollectedData(CollectData coldata) {
		long nextpoll = System.currentTimeMillis();
		ResourceConfig obj = null;
		try {
			// The collection config is expected to be a ResourceConfig, which carries the resource
			// id, host name, port and dcStarted values read below.
			obj = (ResourceConfig) coldata;
		} catch (Exception e) {
			e.printStackTrace();
		}
		int resID = -1;
		resID = obj.getresourceID();
		long startTime = System.currentTimeMillis();
		long pollinterval_mon = coldata.getPollInterval();
		// The poll interval is in seconds, so 300 gives a next poll of startTime + 300000 ms.
		nextpoll = startTime + (pollinterval_mon * 1000);
		//Getting the polling interval of the monitor
		if (DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))) {
			// if Unmanaged .stop data collection
			String errorMsg = "am.datacollection.unmanaged";
			// An unmanaged resource gets an information status with the next poll time and is not
			// contacted at all.
			Constants.updateErrors(resID, "information", errorMsg, startTime,nextpoll, -1, startTime);
			return null;
		}
		if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(),
				2000, System.currentTimeMillis())) {
			// if Under Maintenance.stop data collection
			String errorMsg = "am.datacollection.maintenance";
			// Same early exit for a resource that is under maintenance at this moment for
			// attribute 2000.
			Constants.updateErrors(resID, "information", errorMsg, startTime,nextpoll, -1, startTime);
			return null;
		}

		int AgentPort = -1;
		AgentPort = obj.getApplnDiscPort();
		String TargetName = obj.getHostName();
		int dcStarted = obj.getDcStarted();
		int responseTimeID = 2002;
		Socket sock = null;
		String target = "";
		int portNo = -1;
		long responseTime = 0;
		int health = 5;
		portNo = obj.getApplnDiscPort();
		target = obj.getHostName();
		String text = null;
		int responsecode = -1;
		AMThresholdApplier thresholdobj = new AMThresholdApplier();
		String query = null;
		int tempexc = 0;
		try {
			String sslenabled = "false";

			// The stored SSL flag for this resource chooses the scheme; any value other than
			// "true" means plain http.
			sslenabled = ApacheDataCollector.getsslstatus(resID);
			String http = "http";
			if (sslenabled.equals("true")) {
				http = "https";
			}
			String urlcon = http + "://" + target + ":" + portNo;
			URL url = new URL(urlcon);
			HTTPConnection con = new HTTPConnection(url);
			// PingTestConstants.TOMCAT_TIMEOUT is taken as minutes and converted to milliseconds
			// for HTTPClient.
			con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT * 60 * 1000);
			HTTPResponse rsp = con.Get(url.getFile(), "");
			long endTime = System.currentTimeMillis();
			// Measured from startTime, so the figure also includes the unmanaged, maintenance and
			// SSL lookups done before the request.
			responseTime = endTime - startTime;
			try {
				// Only the fact that a response arrived matters; the body is never read and the
				// stream is closed to free the connection.
				rsp.getInputStream().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A successful response stores value 1 for attribute 2000, then the measured time for
			// attribute 2002.
			thresholdobj.applyThreshold(resID, 2000, 1, startTime);
			thresholdobj.applyThreshold(resID, responseTimeID, responseTime,
					startTime);
			try {
				getIISdata(resID, startTime, nextpoll);
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			// The RCA result for attribute 2001 becomes the health stored alongside value 1 and
			// the response time in the parent's data row.
			health = new AMRCAnalyser().applyRCA(resID, 2001, startTime);
			query = "insert into AM_ManagedObjectData values(" + resID
					+ ",1,"
					+ health + "," + responseTime + "," + startTime
					+ ")";
			AMConnectionPool.executeUpdateStmt(query);

		} catch (Exception e) {
			// Each exception type selects a localized message and a tempexc code that decides
			// below whether the server is recorded as down or up.
			String message = "";
			if (e instanceof AuthSchemeNotImplException) {
				System.out
						.println("HTTPClient.AuthSchemeNotImplException is obtained during the IIS DataCollection");
				message = "Authenticated server";
				// An authentication-scheme failure means the server answered, so it is later
				// handled like a reachable server.
				tempexc = 2;

			}
			// Handling the exceptions
			if (e instanceof ConnectException) {
				message = FormatUtil
						.getString("am.webclient.addmonitor.iis.resourcedown.txt");

			} else if (e instanceof UnknownHostException) {
				message = FormatUtil
						.getString("am.webclient.addmonitor.iis.hostcannotidentify.txt");
			} else if (e instanceof NoRouteToHostException) {
				message = FormatUtil
						.getString("am.webclient.addmonitor.iis.hostcannotreach.txt");
			} else if (e instanceof SocketException
					|| e instanceof IOException) {
			} else if (e instanceof InterruptedIOException) {
				message = FormatUtil
						.getString("am.webclient.addmonitor.iis.timedout.txt");
			} else {
				// Unrecognised exceptions are also treated as reachable (tempexc 1) and only
				// printed.
				tempexc = 1;
				e.printStackTrace();
			}
			// A specific message is stored if one was chosen; otherwise the generic failure key is
			// stored.
			if (message != null && message.length() > 0) {
				Constants.updateErrors(resID, "error", message, startTime,
						nextpoll, -1, startTime);
			} else {
				String errorMsg = "am.datacollection.failure";
				Constants.updateErrors(resID, "error", errorMsg, startTime,
						nextpoll, -1, startTime);
			}
			// Connection-type failures (tempexc 0) record value 0 with the message for attribute
			// 2000, and a data row with 0 and a response time of -1.
			if (tempexc == 0) {
				thresholdobj.applyThreshold(resID, 2000, 0, startTime, message);
				health = new AMRCAnalyser().applyRCA(resID, 2001, startTime);
				query = "insert into AM_ManagedObjectData values(" + resID
						+ ",0," + health + ",-1," + startTime + ")";
				try {
					AMConnectionPool.executeUpdateStmt(query);
				} catch (SQLException sqlexc) {
					sqlexc.printStackTrace();
				}
			} else if (tempexc == 2 || tempexc == 1) {
				// For tempexc 1 or 2 the server is recorded as up. responseTime is still 0 here
				// because the request threw before it was measured.
				thresholdobj.applyThreshold(resID, 2000, 1, startTime);
				thresholdobj.applyThreshold(resID, responseTimeID, responseTime,
						startTime);
				health = new AMRCAnalyser().applyRCA(resID, 2001, startTime);
				query = "insert into AM_ManagedObjectData values(" + resID
						+ ",1," + health + "," + responseTime + ","
						+ startTime + ")";
				try {
					AMConnectionPool.executeUpdateStmt(query);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		
		// Results have already been written to the database, so nothing is handed back to the
		// framework.
		return null;
	}

	/* Method to collect the IIS statistics using wmi */
	public void getIISdata(int resID, long startTime, long nextpoll) {

		// Runs per poll for the parent IIS resource; websites are discovered from the WMI output
		// and stored as child resources.
		AMThresholdApplier thresholdobj = new AMThresholdApplier();
		Hashtable hostdetails = getHostdetails(resID);
		String mode = "";
		String hostname = "";
		String username = "";
		String password = "";
		String query = null;
		int health = 5;
		// Clears any stored error text first, so an error from an earlier poll does not remain
		// once this one succeeds.
		setErrorMsg(resID,""); 
		// A null result means getHostdetails found no matching row or hit an error; the else
		// branch still reports success so the monitor stays available.
		if (hostdetails != null) {
			mode = (String) hostdetails.get("MODE");
			hostname = (String) hostdetails.get("HOSTNAME");
			username = (String) hostdetails.get("USERNAME");
			password = (String) hostdetails.get("PASSWORD");
			// Only WMI mode is collected; any other mode, including the empty string for a missing
			// value, just reports success and returns.
			if (mode != null && mode.equals("WMI")) {
				Hashtable statementTable = getStatementTable();
				Hashtable commands = getCommands();
				// The previous poll's time, or -1 when there is none. addData uses it to compute
				// elapsed time, and getPreviousData uses it to find the counters stored then.
				long lasttime = getlastcollectiontime(resID);
				WMIDataCollector wl = new WMIDataCollector();
				// If a website is disabled, add its child resid to this list
				// and
				// dont collect the data for that website resource
				String disablequery = "select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER inner join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  where AM_PARENTCHILDMAPPER.PARENTID="
						+ resID
						+ " and AM_ManagedObject.TYPE='IIS-Website' and AM_ManagedObject.DCSTARTED=7";
				// Holds child ids as strings, which is why the website id is compared as "" +
				// websiteresid below.
				ArrayList disabledlist = new ArrayList();
				ResultSet rs1 = null;
				try {
					rs1 = AMConnectionPool.executeQueryStmt(disablequery);
					while (rs1.next()) {
						disabledlist.add(rs1.getString("CHILDID"));
					}
					rs1.close();
					rs1 = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// getCommands supplies one entry, "webservice", and its key is passed to addData
				// to select how the output is parsed.
				Enumeration e = commands.keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					// Runs the WQL query through the wmiget.vbs script. Apart from an "ErrorMsg"
					// entry, each key of the result is a website name mapped to that site's
					// counters.
					Hashtable output = wl.getIISData(hostname, username,
							password, (String) commands.get(key),
							new Vector(), "wmiget.vbs");
					// On any error the message is stored and the method returns at once, skipping
					// the remaining commands and websites for this poll.
					if (output.get("ErrorMsg") != null) {
						setErrorMsg(resID,(String)output.get("ErrorMsg"));
						// Only an "Access is denied" error turns the status into an authentication
						// failure; other WMI errors still report success for the parent.
						if(((String)output.get("ErrorMsg"))!=null && ((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1 ){
							Constants.updateErrors(resID, "error", "am.errormsg.wmi.authenticationfailure.text", startTime, nextpoll, -1,startTime);
						}else{
							Constants.updateErrors(resID, "information", "am.datacollection.success", startTime,
								nextpoll, -1, startTime); // No I18N
						}						
						return;
					}
					Constants.updateErrors(resID, "information", "am.datacollection.success", startTime,
							nextpoll, -1, startTime);
					Enumeration websiteNames = output.keys();
					while (websiteNames.hasMoreElements()) {
						String websiteName = (String) websiteNames
								.nextElement();
						Properties props = (Properties) output
								.get(websiteName);
						// Looks up the child resource by website name, creating it on first sight.
						// On failure the id is -1.
						int websiteresid = checkAndInsertIntoAM_MO(resID,
								websiteName, "IIS-Website");
						// Disabled websites keep their resource but get no data, threshold or
						// health rows.
						if (disabledlist.contains("" + websiteresid))
							continue;
						Properties olddata = getPreviousData(websiteresid,
								lasttime);
						// Returns false only when the site's ServiceUptime is present and not
						// positive; missing data leaves it true.
						boolean avail = addData(websiteresid, key, props,
								statementTable, startTime, lasttime, olddata);
						try {
							if (avail == false) {
								// Attribute 2015 gets 0 or 1 depending on availability, and the
								// RCA result for attribute 2014 becomes the health in the
								// website's data row. That row always records -1 as response time,
								// since websites are not timed.
								thresholdobj.applyThreshold(websiteresid,
										2015,
										0, startTime, "Website is down");
								health = new AMRCAnalyser().applyRCA(
										websiteresid,
										2014,
										startTime);
								query = "insert into AM_ManagedObjectData values("
										+ websiteresid
										+ ",0,"
										+ health
										+ ",-1,"
										+ startTime + ")";
								AMConnectionPool.executeUpdateStmt(query);
							} else {
								thresholdobj.applyThreshold(websiteresid,
										2015,
										1, startTime, "Website is up");
								health = new AMRCAnalyser().applyRCA(
										websiteresid,
										2014,
										startTime);
								query = "insert into AM_ManagedObjectData values("
										+ websiteresid
										+ ",1,"
										+ health
										+ ",-1,"
										+ startTime + ")";
								AMConnectionPool.executeUpdateStmt(query);
							}
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}
			} else {
				Constants.updateErrors(resID, "information", "am.datacollection.success", startTime,
						nextpoll, -1, startTime);
				return;
			}
		}else{
			// Empty application Monitors should be available always
			Constants.updateErrors(resID, "information", "am.datacollection.success", startTime,
				nextpoll, -1, startTime);
		}
	}

	/**
	 * Parses one website's counters, applies thresholds, and queues one traffic row and one users
	 * row. It then flushes the batches right away, so each website's rows are written before the
	 * next is processed.
	 */
	public boolean addData(int resid, String key, Properties data,
			Hashtable statementTable, long coltime, long lasttime,
			Properties olddata) {
		// Every value starts at -1, and that is what gets stored for any counter missing from the
		// WMI result.
		long BytesSentPersec = -1;
		long BytesReceivedPersec = -1;
		long BytesTotalPersec = -1;

		long FilesSentPersec = -1;
		long FilesReceivedPersec = -1;
		long FilesPersec = -1;
		long CurrentAnonymousUsers = -1;
		long CurrentNonAnonymousUsers = -1;
		long CurrentConnections = -1;
		long AnonymousUsersPersec = -1;
		long NonAnonymousUsersPersec = -1;
		long BytesSent = -1;
		long BytesReceived = -1;
		long BytesTotal = -1;
		long FilesSent = -1;
		long FilesReceived = -1;
		long Files = -1;
		long AnonymousUsers = -1;
		long NonAnonymousUsers = -1;
		// With no previous poll, lasttime is -1, so timediff is coltime + 1. The rates are still 0
		// because the previous-data lookup finds nothing.
		long timediff = coltime - lasttime;
		boolean availability = true;
		if (data.getProperty("ErrorMsg") != null) {
			System.out.println("Error in IIS Server data collection for "
					+ key + " for " + resid + " is " + data);
		}
		// For webservice data without error, calculate the rates and
		// apply thresholds for each value
		if (key.equals("webservice")	&& data.getProperty("ErrorMsg") == null) {
			if (data.getProperty("BytesSentPersec") != null) {
				// The raw counter is kept in BytesSent and its computed rate in BytesSentPersec;
				// both go to the traffic table.
				BytesSent = Long.parseLong((String) data
						.getProperty("BytesSentPersec"));
				// Attribute id 2003 receives the rate's threshold check inside calculateRate, and
				// the following counters use ids 2004 to 2013 the same way.
				BytesSentPersec = calculateRate(
						String.valueOf(BytesSent), olddata, "BytesSentPersec",
						timediff, "2003", resid, coltime);
			}
			if (data.getProperty("BytesReceivedPersec") != null) {
				BytesReceived = Long.parseLong((String) data
						.getProperty("BytesReceivedPersec"));
				BytesReceivedPersec = calculateRate(String
						.valueOf(BytesReceived), olddata,
						"BytesReceivedPersec", timediff, "2004", resid,
						coltime);
			}
			if (data.getProperty("BytesTotalPersec") != null) {
				BytesTotal = Long.parseLong((String) data
						.getProperty("BytesTotalPersec"));
				BytesTotalPersec = calculateRate(
						String.valueOf(BytesTotal), olddata,
						"BytesTotalPersec", timediff, "2005", resid, coltime);
			}
			if (data.getProperty("FilesSentPersec") != null) {
				FilesSent = Long.parseLong((String) data
						.getProperty("FilesSentPersec"));
				FilesSentPersec = calculateRate(String.valueOf(FilesSent),
						olddata, "FilesSentPersec", timediff, "2006", resid,
						coltime);

			}
			if (data.getProperty("FilesReceivedPersec") != null) {
				FilesReceived = Long.parseLong((String) data
						.getProperty("FilesReceivedPersec"));
				FilesReceivedPersec = calculateRate(String
						.valueOf(FilesReceived), olddata,
						"FilesReceivedPersec", timediff, "2007", resid,
						coltime);
			}
			if (data.getProperty("FilesPersec") != null) {
				Files = Long.parseLong((String) data
						.getProperty("FilesPersec"));
				FilesPersec = calculateRate(String.valueOf(Files),
						olddata, "FilesPersec", timediff, "2008", resid,
						coltime);
			}
			if (data.getProperty("CurrentConnections") != null) {
				String tempCurrentConnections =(String) data.getProperty("CurrentConnections");
				CurrentConnections = (tempCurrentConnections != null) ? Long
						.parseLong(tempCurrentConnections) : -1;
				// Current connection and user counts are instantaneous values, so they are
				// thresholded directly instead of being turned into rates.
				applythreshold(resid, "2009", CurrentConnections, coltime);
			}
			if (data.getProperty("CurrentAnonymousUsers") != null) {
				String tempCurrentAnonymousUsers = (String) data.getProperty("CurrentAnonymousUsers");
				CurrentAnonymousUsers = (tempCurrentAnonymousUsers != null) ? Long
						.parseLong(tempCurrentAnonymousUsers) : -1;
				applythreshold(resid, "2010", CurrentAnonymousUsers,
						coltime);
			}
			if (data.getProperty("AnonymousUsersPersec") != null) {
				AnonymousUsers = Long.parseLong((String) data
						.getProperty("AnonymousUsersPersec"));
				AnonymousUsersPersec = calculateRate(String
						.valueOf(AnonymousUsers), olddata,
						"AnonymousUsersPersec", timediff, "2011", resid,
						coltime);
			}
			if (data.getProperty("CurrentNonAnonymousUsers") != null) {
				String tempCurrentNonAnonymousUsers = (String) data.getProperty("CurrentNonAnonymousUsers");
				CurrentNonAnonymousUsers = (tempCurrentNonAnonymousUsers != null) ? Long
						.parseLong(tempCurrentNonAnonymousUsers) : -1;
				applythreshold(resid, "2012", CurrentNonAnonymousUsers,
						coltime);
			}
			if (data.getProperty("NonAnonymousUsersPersec") != null) {
				NonAnonymousUsers = Long.parseLong((String) data
						.getProperty("NonAnonymousUsersPersec"));
				NonAnonymousUsersPersec = calculateRate(String
						.valueOf(NonAnonymousUsers), olddata,
						"NonAnonymousUsersPersec", timediff, "2013", resid,
						coltime);
			}
			// IIS-Website availability is based on the ServiceUptime. If 0 then
			// not available
			// Else availble
			if (data.getProperty("ServiceUptime") != null) {
				long ServiceUptime = Long.parseLong(data
						.getProperty("ServiceUptime"));
				// Zero uptime means the site is reported down; any positive value means up.
				if (ServiceUptime > 0) {
					availability = true;
				} else {
					availability = false;
				}
			}
			try {
				// Parameter order must match the AM_IIS_TRAFFIC_DATA column order: resource id,
				// six (raw, rate) pairs, then collection time, for 14 values.
				PreparedStatement prepStmtforTraffic = (PreparedStatement) statementTable
						.get("traffic");
				prepStmtforTraffic.setLong(1, resid);
				prepStmtforTraffic.setLong(2, BytesSent);
				prepStmtforTraffic.setLong(3, BytesSentPersec);
				prepStmtforTraffic.setLong(4, BytesReceived);
				prepStmtforTraffic.setLong(5, BytesReceivedPersec);
				prepStmtforTraffic.setLong(6, BytesTotal);
				prepStmtforTraffic.setLong(7, BytesTotalPersec);
				prepStmtforTraffic.setLong(8, FilesSent);
				prepStmtforTraffic.setLong(9, FilesSentPersec);
				prepStmtforTraffic.setLong(10, FilesReceived);
				prepStmtforTraffic.setLong(11, FilesReceivedPersec);
				prepStmtforTraffic.setLong(12, Files);
				prepStmtforTraffic.setLong(13, FilesPersec);
				prepStmtforTraffic.setLong(14, coltime);
				// Queued here and sent by executeBatch at the end of this call.
				prepStmtforTraffic.addBatch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				// Nine parameters in AM_IIS_USERS_DATA column order: resource id, three current
				// counts, two (raw, rate) pairs, then collection time.
				PreparedStatement prepStmtforUsers = (PreparedStatement) statementTable
						.get("users");
				prepStmtforUsers.setLong(1, resid);
				prepStmtforUsers.setLong(2, CurrentConnections);
				prepStmtforUsers.setLong(3, CurrentAnonymousUsers);
				prepStmtforUsers.setLong(4, CurrentNonAnonymousUsers);
				prepStmtforUsers.setLong(5, AnonymousUsers);
				prepStmtforUsers.setLong(6, AnonymousUsersPersec);
				prepStmtforUsers.setLong(7, NonAnonymousUsers);
				prepStmtforUsers.setLong(8, NonAnonymousUsersPersec);
				prepStmtforUsers.setLong(9, coltime);
				prepStmtforUsers.addBatch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs even when nothing was queued, such as for an error result.
		executeBatch(statementTable);
		return availability;
	}

	/**
	 * Maps a command key to the WQL query that pulls the raw IIS web-service performance counters,
	 * including ServiceUptime.
	 */
	public Hashtable getCommands() {

		try {
			Hashtable commands = new Hashtable();
			commands
					.put(
							"webservice",
							"select Name , BytesSentPersec , BytesReceivedPersec , BytesTotalPersec , FilesSentPersec , FilesReceivedPersec , FilesPersec , CurrentAnonymousUsers , CurrentNonAnonymousUsers , AnonymousUsersPersec , NonAnonymousUsersPersec , CurrentConnections , ServiceUptime from Win32_PerfRawData_W3SVC_WebService");

			return commands;

		} catch (Exception ex) {
			ex.printStackTrace();
			// An empty table means getIISdata loops over no commands.
			return new Hashtable();
		}

	}

	/**
	 * Prepares the two insert statements once per poll and shares them among all websites through
	 * addData and executeBatch. If preparing one fails its key is absent, and addData's setLong
	 * calls for that table throw and are caught.
	 */
	public Hashtable getStatementTable() {
		Hashtable statementTable = new Hashtable();
		try {
			PreparedStatement p1;
			p1 = AMConnectionPool
					.getPreparedStatement("INSERT INTO AM_IIS_TRAFFIC_DATA VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			statementTable.put("traffic", p1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			PreparedStatement p1 = AMConnectionPool
					.getPreparedStatement("INSERT INTO AM_IIS_USERS_DATA VALUES (?,?,?,?,?,?,?,?,?)");
			statementTable.put("users", p1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return statementTable;
	}

	/**
	 * Reads the raw counters this website stored at the previous poll time. It keys them by the
	 * same "...Persec" names the WMI data uses, so calculateRate can match old and new values by
	 * attribute name.
	 */
	public Properties getPreviousData(int resid, long time) {
		Properties p = new Properties();
		String query1 = "select BYTESSENT,BYTESRECEIVED,BYTESTOTAL,FILESSENT,FILESRECEIVED,FILES from AM_IIS_TRAFFIC_DATA where RESOURCEID="
				+ resid + " and COLLECTIONTIME=" + time;
		ResultSet rs1 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query1);

			// If several rows match, the last one wins; if none match, the properties stay empty
			// and every rate becomes 0.
			while (rs1.next()) {
				p.setProperty("BytesSentPersec", rs1.getString("BYTESSENT"));
				p.setProperty("BytesReceivedPersec", rs1
						.getString("BYTESRECEIVED"));
				p.setProperty("BytesTotalPersec", rs1.getString("BYTESTOTAL"));
				p.setProperty("FilesSentPersec", rs1.getString("FILESSENT"));
				p.setProperty("FilesReceivedPersec", rs1
						.getString("FILESRECEIVED"));
				p.setProperty("FilesPersec", rs1.getString("FILES"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any query failure discards everything read so far, so the rates for this poll fall
			// back to 0.
			return new Properties();
		} finally {
			closeResultSet(rs1);
		}

		String query2 = "select ANONYMOUSUSERS,NONANONYMOUSUSERS from AM_IIS_USERS_DATA where RESOURCEID="
				+ resid + " and COLLECTIONTIME=" + time;
		ResultSet rs2 = null;
		try {
			rs2 = AMConnectionPool.executeQueryStmt(query2);
			while (rs2.next()) {
				// Only the raw user counters are needed from the users table, because the current
				// counts are not rate-based.
				p.setProperty("AnonymousUsersPersec", rs2
						.getString("ANONYMOUSUSERS"));
				p.setProperty("NonAnonymousUsersPersec", rs2
						.getString("NONANONYMOUSUSERS"));
			}
			rs2.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new Properties();
		} finally {
			closeResultSet(rs2);
		}
		return p;
	}

	/**
	 * To check if the given website is managed resource, if not insert a dummy
	 * entry in AM_MANAGEDOBJECT TABLE
	 * 
	 * @param resourceId
	 *            Resourceid of parent object
	 * @param resorceName
	 *            name of the website which is to be checked in AM_MO
	 * @param type
	 *            type of the resource
	 * @return the resource id of the website, or -1 on failure
	 */

	private int checkAndInsertIntoAM_MO(int resourceId, String resorceName,
			String type) {
		int id = -1;
		
		// Matches a child of the parent by exact resource name; single quotes in the name are
		// doubled to keep the SQL literal intact.
		String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where "
				+ "AM_PARENTCHILDMAPPER.PARENTID="
				+ resourceId
				+ " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID "
				+ " and AM_ManagedObject.RESOURCENAME='" + resorceName.replace("'", "''") + "'";

		ResultSet set = null;
		try {
			set = AMConnectionPool.executeQueryStmt(query);
			
			// No matching child means this website is new.
			if (!set.next()) {
				
				AMManagedObjectDao dao = AMManagedObjectDao
						.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(resorceName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(resorceName);

				ammo.setDESCRIPTION("IIS Website added.");
				dao.create(ammo);
				// The DAO's create call fills in the generated resource id on the same object.
				id = ammo.getRESOURCEID();
				int parent = 0;
				int tableid = NewMonitorUtil.getNextTableId(
						"AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
				// Links the new website under the parent with the next free relationship id, so
				// later lookups and the disabled-site query find it.
				AMConnectionPool.executeUpdateStmt("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID)  values("
								+ tableid + "," + resourceId
								+ "," + id + ")");
				// Added for attributes dependency
				  AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
				  // Registers the new website's dependent attributes with its own attributes and
				  // with those of the parent.
				  attributesAdder.addInterDependentAttributes(id);  
				  attributesAdder.addDependentAttributes(resourceId, id);  
				
			} else {
				
				// Column 1 of the join is the first column of AM_ManagedObject, which is taken as
				// the website's resource id.
				id = set.getInt(1);
				
			}

		} catch (Exception ex) {
			AMLog.debug("WebSphere : Exception caught - checkAndInsertIntoAM_MO", ex);
			ex.printStackTrace();
		} finally {
			closeResultSet(set);
		}
		return id;
	}

	private long getlastcollectiontime(int resID){
		ResultSet rs=null;
		try{
			// Newest first, and getTopNValues limits it to one row in the database's own syntax,
			// so the result is the latest collection time.
			String qry="SELECT COLLECTIONTIME FROM AM_ManagedObjectData where RESID="+resID+" order by COLLECTIONTIME desc";
			qry = DBQueryUtil.getTopNValues(qry,"1");
			rs=AMConnectionPool.executeQueryStmt(qry);
			if(!rs.next()){
				// No earlier row, like an error, gives -1.
				return -1;
			}
			long toreturn=rs.getLong("COLLECTIONTIME");
			return toreturn;
		}catch(Exception ex){
			AMLog.debug("WebSphere : Exception caught - checkAndInsertIntoAM_MO", ex);
			ex.printStackTrace();
			return -1;
		}  finally {
			closeResultSet(rs);
		}
	}
	
	/**
	 * Returns 0 on a first poll, when there is no old value, and -1 when the old value is negative
	 * or parsing fails. Otherwise it returns the per-second rate and applies that rate to the
	 * given attribute's threshold.
	 */
	public long calculateRate(String currentvalue, Properties old,
			String attribute, long timediff, String attid, int resid,
			long coltime) {
		try {
			long toreturn = -1;
			String oldvalue = old.getProperty(attribute);
			long currentvalue_long = Long.parseLong((String) currentvalue);
			if (oldvalue == null) {// Dont set anything for the first time
				return 0;
			}
			long oldvalue_long = Long.parseLong(oldvalue);
			if (oldvalue_long < 0) {
				return -1;
			}

			// Hands over the original strings; calculateRateInLong parses them again.
			toreturn = calculateRateInLong(timediff, oldvalue, currentvalue);
		    
			if (toreturn < 0)// If difference is negative then return -1
			{
				 
				return -1;
			}
			// For fault & reliability integration, calculated rate is
			// applied for threshold
			AMThresholdApplier apply = new AMThresholdApplier();
			apply
					.applyThreshold(resid, Integer.parseInt(attid), toreturn,
							coltime);

			return toreturn;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Computes (new - old) / whole seconds. For example, old 1000, new 4000 and timediff 300000 ms
	 * gives 3000 / 300 = 10. A counter that stayed the same or went down gives 0.
	 */
	public long calculateRateInLong(long timediff, String oldvalue,
			String newvalue) {
		long rate = 0;
		long oldval = 0;
		double newval = 0;
		// Any gap under a second is raised to 1000 ms, so the divisor is at least 1. A 500 ms gap
		// with old 10 and new 20 gives 10.
		if (timediff < 1000) {
			timediff = 1000;
		} // In order to ignore the divide by zero exception
		try {
			oldval = Long.parseLong(oldvalue);
			newval = Long.parseLong(newvalue);

		} catch (Exception e) {
			e.printStackTrace();
			return rate;
		}
		if (newval <= oldval) {
			rate = 0;
		} else {
			try {
				// Integer division of the milliseconds drops any partial second, so 1999 ms
				// divides by 1.
				rate = ((long) (newval - oldval)) / (timediff / 1000);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return rate;
	}

	// Thresholds for data which are not rates calculated
	private void applythreshold(int resid, String attid, long val, long coltime) {
		try {
			if (val >= 0) {
				AMThresholdApplier apply = new AMThresholdApplier();
				apply
						.applyThreshold(resid, Integer.parseInt(attid), val,
								coltime);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Executes the Prepared statements in the batch for a particular MO
	private void executeBatch(Hashtable statementTable) {
		try {

			Enumeration keys = statementTable.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				PreparedStatement ps = (PreparedStatement) statementTable
						.get(key);
				// A failure on one table is printed and does not stop the other table's batch.
				try {
					ps.executeBatch();
					ps.clearBatch();
				} catch (Exception ex) {
					System.out
							.println("Exception in executing Batch statements for Websphere datacollection *********"
									+ key);
					ex.printStackTrace();
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * closes a result set.
	 * 
	 * @param set
	 *            resultset to be closed.
	 */
	private void closeResultSet(ResultSet set) {
		try {
			if (set != null) {
				set.close();
			}

		} catch (Exception ex) {
			AMLog.debug("WebSphere : Exception in closing the ResultSet", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Follows the monitor's resource name to its InetService entry, then to the host's managed
	 * object, and from there to the host's collection mode and stored credentials. Only the first
	 * row is used, and null columns become empty strings.
	 */
	private Hashtable getHostdetails(int resourceid) {
		// Used only as the earlier form of the query handed to printQueryChange alongside the one
		// that actually runs.
		String oldquery = "select InetService.TARGETNAME," +
				"test.RESOURCEID ,AM_HOSTINFO.MODE,HostDetails.USERNAME," +
				"decode(PASSWORD,'"+Constants.ENCODEKEY+"') as PASSWORD from AM_ManagedObject , AM_ATTRIBUTES " +
				"left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME " +
				"left outer join CollectData on " +
				"CollectData.TARGETADDRESS=InetService.TARGETADDRESS and " +
				"CollectData.COMPONENTNAME='HOST' " +
				"left outer join AM_ManagedObject test on test.RESOURCENAME=InetService.TARGETNAME " +
				"left outer join AM_HOSTINFO on " +
				"AM_HOSTINFO.RESOURCEID=test.RESOURCEID " +
				"left outer join HostDetails on " +
				"HostDetails.RESOURCENAME=InetService.TARGETNAME " +
				"where AM_ManagedObject.RESOURCEID="
				+ resourceid +
				" and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE group by AM_ManagedObject.RESOURCENAME";
		String query = "select InetService.TARGETNAME," +
				"test.RESOURCEID ,AM_HOSTINFO.MODE,HostDetails.USERNAME,"+
				DBQueryUtil.decode("PASSWORD") +
				" as PASSWORD from AM_ManagedObject " +
				"left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME " +
				"left outer join CollectData on " +
				"CollectData.TARGETADDRESS=InetService.TARGETADDRESS and " +
				"CollectData.COMPONENTNAME='HOST' " +
				"left outer join AM_ManagedObject test on test.RESOURCENAME=InetService.TARGETNAME " +
				"left outer join AM_HOSTINFO on " +
				"AM_HOSTINFO.RESOURCEID=test.RESOURCEID " +
				"left outer join HostDetails on " +
				"HostDetails.RESOURCENAME=InetService.TARGETNAME " +
				"where AM_ManagedObject.RESOURCEID="
				+ resourceid;
		FormatUtil.printQueryChange("IISDataCollector.java", oldquery, query);
		Hashtable toreturn = new Hashtable();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (!rs.next()) {
				// No row and a query error both return null, and getIISdata treats both as having
				// no host details.
				return null;
			}
			toreturn.put("HOSTNAME", (rs.getString("TARGETNAME") != null) ? rs
					.getString("TARGETNAME") : "");
			toreturn.put("MODE", (rs.getString("MODE") != null) ? rs
					.getString("MODE") : "");
			toreturn.put("USERNAME", (rs.getString("USERNAME") != null) ? rs
					.getString("USERNAME") : "");
			toreturn.put("PASSWORD", (rs.getString("PASSWORD") != null) ? rs
					.getString("PASSWORD") : "");
			return toreturn;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Stores the WMI error text for the resource, or clears it when given an empty string. An
	 * "Access is denied" error is replaced by the localized authentication message.
	 */
	private void setErrorMsg(int resourceid, String ErrorMsg) {
		try {
			String errormsg = ErrorMsg;
			if (ErrorMsg.indexOf("Access is denied") != -1) {
				errormsg = FormatUtil
						.getString("am.webclient.discovery.host.authentication.text");
				String hostresourceid = null;
				ResultSet rs=null;
				try {
					// Looks up the resource id of the host behind this monitor by following the
					// same InetService target-name join as getHostdetails.
					String Query = "select InetService.TARGETNAME,test.RESOURCEID " +
							" from AM_ManagedObject " +
							"left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME " +
							"left outer join AM_ManagedObject test on test.RESOURCENAME=InetService.TARGETNAME " +
							" where AM_ManagedObject.resourceid="
							+ resourceid;
					rs = AMConnectionPool.executeQueryStmt(Query);
					
					if (rs.next()) {
						hostresourceid = rs.getString("RESOURCEID");
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					closeResultSet(rs);
				}
				if (hostresourceid != null
						&& !hostresourceid.equalsIgnoreCase("null")) {
				}
			}
			if (errormsg != null) {
				// Doubles single quotes because the message is placed inside a SQL string literal.
				errormsg = errormsg.replace("'", "''");
			}
			String query = "update AM_RESOURCECONFIG set ERRORMSG='"
					+ errormsg + "' where RESOURCEID=" + resourceid;
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
