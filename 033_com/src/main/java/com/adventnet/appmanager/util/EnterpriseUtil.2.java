package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HttpURLConnection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

/**
 * Helpers for the admin/managed server setup: a file of queued update queries, a list of business
 * applications to delete, and fetching license files from the admin server. All state is static
 * and shared by the whole JVM.
 */
public class EnterpriseUtil {
	
	private static boolean queryUpdateinProgress = false;
	private static boolean queryAdditioninProgress = false;
	public static String updateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries.conf";
	/**
	 * Size of the resource id block per managed server index.
	 */
	public static int RANGE = 10000000;
	private static String ADMIN_HOST = "N.A";
	private static String ADMIN_PORT = "N.A";
	public static boolean isManagedServer = false;
	public static boolean isSslEnabled = false;
	public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"delete_commands.list";
	public static String deleteBAKey = "deleteBA";
	private static boolean uriCollectorAccess = false;
	/**
	 * Starts at -1 until the setter stores a count.
	 */
	private static int adminServerMonitorsCountForManagedServerValidation = -1;
	private static boolean upgradedFrom6 = false;
	private static String servicePacksList =  "";
	public static boolean useProxyForMASImage = true;
	private static boolean canEventMgrStart = false;

	

	public static ArrayList getCustomerSiteFromScheduleDetails(String scheduleid) {
		ArrayList al = new ArrayList();
		ResultSet rs = null;
		try {
			// A non-numeric id throws here and an empty list is returned. Only the first row is
			// used, giving [customer, site].
			String custQuery = "SELECT CUSTOMER, SITE FROM SCHEDULEDETAILS_CUSTOMER where ID="+Integer.parseInt(scheduleid);
			rs = AMConnectionPool.executeQueryStmt(custQuery);
			if(rs.next()) {
				al.add(rs.getString("CUSTOMER"));
				al.add(rs.getString("SITE"));
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}				
		return al;
	}
	
	public static Vector getResourceIdsForSite(int site) {
		Vector resourceids = null;
		Object returnFromMethod = null; 
		 try {
			String className	= "com.calvodex.it360.sp.customermanagement.CustomerManagementAPI";
			String methodName	= "filterSiteBasedResourceIds";
			Class it360Class = Class.forName(className);
			Method it360Method = it360Class.getMethod(methodName, new Class[]{String.class, Vector.class});
			// Returns null when the class or method cannot be found or the call fails. The Vector
			// argument is always null here.
			returnFromMethod =  it360Method.invoke(it360Class, new Object[]{Integer.toString(site), resourceids});												
		 }
		 catch(Exception e) {
			e.printStackTrace();		 	
		 }
		 return (Vector)returnFromMethod;
	}
	
	public static boolean isSslEnabled() {
		return isSslEnabled;
	}
	
 	public static void addUpdateQueryToFile(String updateQuery) {
		if(isManagedServer()) {
			// Parent-child mapper inserts are never queued.
			if(updateQuery.startsWith("insert into AM_PARENTCHILDMAPPER")) {
				return;
			}
			// WRITELOCK serializes writers inside this JVM. syncUpdates does not take the lock; it
			// coordinates with writers only through the two in-progress flags.
			synchronized(WRITELOCK) {
			try {
				queryAdditioninProgress = true;
				// If a sync is reading the file, wait up to 25 one-second retries, then append
				// anyway.
				if(queryUpdateinProgress) {
					int counter=0;
					int RETRIES_COUNT=25;
					while(queryUpdateinProgress) {
						if(counter >= RETRIES_COUNT) {
							AMLog.debug("Enterprise : OOooops!! "+RETRIES_COUNT+" attempts failed for adding update query "+updateQuery+". I give up!!!");
							break;
						}
						Thread.sleep(1000);
						counter++;
					}
				}
				RandomAccessFile rda = null;
				FileChannel channel = null;
				try {
				File f=new File(updateQueriesFilename);
				if(!f.exists())
				{
					f.createNewFile();
				}
				rda = new RandomAccessFile(updateQueriesFilename, "rw");
				// Seek to the end so each query is appended, never overwriting earlier ones.
				rda.seek(rda.length());
				channel = rda.getChannel();
				updateQuery=updateQuery+";";
				// The extra 2 bytes hold the line separator. flip() limits the write to the bytes
				// actually put, so a one-byte separator adds no padding byte.
				ByteBuffer buf = ByteBuffer.allocate(updateQuery.getBytes().length + 2);
				buf.clear();
				buf.put(updateQuery.getBytes());
				buf.put(System.getProperty("line.separator").toString().getBytes());
				buf.flip();
				while(buf.hasRemaining()) {
					channel.write(buf);
				}
				}catch(Exception ee) {
					ee.printStackTrace();
				}
				finally {
					if(rda != null) {
						try {
						rda.close();
						} catch (Exception e){
							
						}
					}
					if(channel != null) {
						try {
						channel.close();
						} catch (Exception e){
							
						}
					}
				}
			}catch(Exception ee) {
				AMLog.debug("Enterprise : Unable to add update query "+updateQuery+" due to "+ee.getMessage());
				ee.printStackTrace();
			}finally {
				queryAdditioninProgress = false;
			}
		}			
		}
	}
	/**
	 * The server index is the start resource id divided by RANGE. For example, 30000001 / 10000000
	 * = 3. If the id is not numeric, the error is logged and 0 is returned.
	 */
	public static int getManagedServerIndex()
	{
		String resourceid = getDistributedStartResourceId();
		int serverId = 0;
		try
		{
			serverId =Integer.parseInt(resourceid)/RANGE;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}
	
	/**
	 * Integer division, so any value below RANGE gives 0, and 25000000 gives 2.
	 */
	public static int getManagedServerIndex(int range)
	{
		int serverId = 1;
		try
		{
			serverId =range/RANGE;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return serverId;
	}
 	
	/**
	 * Copies each queued, trimmed, non-blank query to writer and then deletes the file. writer
	 * must be a PrintWriter, or the cast throws. Waits up to 10 one-second retries for an adder to
	 * finish.
	 */
	public static void syncUpdates(Writer writer) throws Exception
	{
		if(queryAdditioninProgress) {
			int counter=0;
			int RETRIES_COUNT=10;
			while(queryAdditioninProgress) {
				if(counter >= RETRIES_COUNT) {
					AMLog.debug("Enterprise: OOOooops!! "+RETRIES_COUNT+" attempts failed for reading update query file. I give up!!!");
					break;
				}
				Thread.sleep(1000);
				counter++;
			}
		}
		queryUpdateinProgress = true;
		File f=new File(updateQueriesFilename);
		if(f.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(updateQueriesFilename));
			String updateQ = null;
			while((updateQ = br.readLine())!=null) {
				updateQ = updateQ.trim();
				if(!updateQ.equals("")) {
					// skip updates on am_managedobject that have no where criteria
					if(updateQ.toLowerCase().startsWith("update am_managedobject") && updateQ.toLowerCase().indexOf("where")< 0){
						Thread.dumpStack();
						AMLog.logSyncDebug("EnterpriseUtil.syncUpdates(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :"+updateQ);
						continue;
					}
					writer.write(updateQ);
					((PrintWriter)writer).println();
				}
			}
			br.close();
		}
		// The file is removed after copying so each queued query is sent only once.
		f.delete();
		queryUpdateinProgress = false;
	}
	
	/**
	 * Appends haID to the comma-separated list under deleteBAKey. An existing "5" plus "7" becomes
	 * "5,7". The file is created if missing and fully rewritten by store().
	 */
	public static void addBAsForDelete(String haID) {
		FileOutputStream deleteFos = null;
		File commands;
		try {
			commands = new File(deleteDetailsFilePath);
			commands.createNewFile();
			Properties prop=new Properties();
			try{
				prop.load(new FileInputStream(commands));
			}catch(Exception ex) {ex.printStackTrace();}
			String haids = "";
			if(prop.containsKey(deleteBAKey)) {
				haids = prop.getProperty(deleteBAKey)+",";
			}
			haids = haids+haID+",";
			// Drops the trailing comma added just above.
			prop.setProperty(deleteBAKey, haids.substring(0, haids.length() -1));
			deleteFos = new FileOutputStream(commands);
			prop.store(deleteFos, "");
		}catch(Exception ee) {
			ee.printStackTrace();
		}finally {
			if(deleteFos != null) {
				try {
				deleteFos.close();
				}catch (Exception e) {
					
				}
			}
		}			
}

 	/**
 	 * Time fields are not zero-padded and go down to milliseconds. probId 0 gives
 	 * "mas_sql__<time>.sql"; probId 12 gives "mas_sql_prob_12_<time>.sql".
 	 */
 	public static String getUniqueFileName(int probId) {
		String []Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		Calendar rightNow = Calendar.getInstance();
		String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DATE)+"_"+
							   rightNow.get(Calendar.YEAR)+"_"+rightNow.get(Calendar.HOUR_OF_DAY)+"_"+rightNow.get(Calendar.MINUTE)
							   +"_"+rightNow.get(Calendar.SECOND)+"_"+rightNow.get(Calendar.MILLISECOND);
		String fileName = "mas_sql"+(probId==0 ? "_" : "_prob_"+probId)+"_"+uniqueTimeStr+".sql";
		return fileName;
	}
	
	/**
	 * Compares build numbers as integers, so " 0123" matches "123". A null or non-numeric value
	 * returns false.
	 */
	public static boolean isCompatibleBuild(String buildNumberFromRemoteMachine) {
			try
			{			
				if(Integer.parseInt(buildNumberFromRemoteMachine.trim()) == Integer.parseInt(AppManagerUtil.getAPMBuildNumber().trim()))
				{
					AMLog.debug("Enterprise : Build number from remote machine is "+buildNumberFromRemoteMachine+" and is compatible with current build");
					return true;
				}
				else
				{
					AMLog.debug("Enterprise : Build number from remote machine "+buildNumberFromRemoteMachine+" and "+AppManagerUtil.getAPMBuildNumber()+" did not match and hence communication is not allowed");
				}
			}
			catch(Exception ee)
			{
				AMLog.debug("Enterprise : Build Number mismatch for "+buildNumberFromRemoteMachine+". Refer Stack Trace");
				ee.printStackTrace();
			}
			return false;
	}
	
	/**
	 * The last line of the response wins; an empty body returns the default port.
	 */
	public static String getMySQLPort(String host, String port) throws Exception {
		String mySQLPort = "13326";
		String url = "https://"+host+":"+port+"/servlet/synchToAdmin"; 
		URL server = new URL(url);
		HttpURLConnection con = new HttpURLConnection(server);
		BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line = null;
		while((line = br.readLine()) != null) {
			mySQLPort = line;
		}
		br.close();
		return mySQLPort;
	}
	
	public static void upgradeLicenseFromAdminServer() throws Exception {
		upgradeLicenseFromAdminServer(ADMIN_HOST, ADMIN_PORT, AppManagerUtil.getAPMBuildNumber());
	}

	public static void getMasterLicenseFromAdminServer() {
		getMasterLicenseFromAdminServer( ADMIN_HOST, ADMIN_PORT);
	}
	
	public static void splitMaster() {
		try{
			String proto  = System.getProperty("server.secure");
			String p = "http://";
			// If server.secure is unset, equals throws and the error is logged, so no request is
			// sent.
			if(proto.equals("true"))p="https://";
			String host = System.getProperty("iam.server");
			String url_3 = p+host+"/console/servlet/IT360LicenseServlet?requestId=UPGRADELICENSE";
			URL serv_2 = new URL(url_3);
			HttpURLConnection con2 = new HttpURLConnection(serv_2);
			// Only connects; the response is never read.
			con2.connect();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void getMasterLicenseFromAdminServer(String adminHost, String adminPort) {
		// Runs only when the useConsoleFilter property is exactly "true".
		if("true".equals(System.getProperty("useConsoleFilter"))) {
			try {
					String masterXMLPath = System.getProperty("webnms.rootdir") + File.separator + ".."
								+ File.separator + ".." + File.separator + "MasterLicense.xml";
					File masterXML = new File(masterXMLPath);
					// The old file is removed so the new file holds only this response.
					if (masterXML.exists()) {
							masterXML.delete();
					}
					masterXML.createNewFile();
					BufferedWriter bwr = null;
					BufferedReader bre =  null;
					bwr = new BufferedWriter(new FileWriter(masterXML));
					String url = "https://" + adminHost + ":" + adminPort + "/servlet/WieldFeedServlet?file=Master";
					URL urlObj = new URL(url);
					// Timeout is socketTimeOut seconds times 4, in milliseconds, with a 15-second
					// floor. For example, 20 gives 80000 ms and 10 gives 60000 ms.
					int timeout = Constants.socketTimeOut > 15 ? (Constants.socketTimeOut * 4 * 1000) : (15 * 4 * 1000);
					HTTPClient.NVPair []form_data = new HTTPClient.NVPair[2];
					form_data[0] = new HTTPClient.NVPair("eeSyncKey",encodeString(Constants.getSyncKey()));
					form_data[1] = new HTTPClient.NVPair("masId",String.valueOf(getManagedServerIndex()));
					HTTPConnection conn = new HTTPConnection(urlObj);
					conn.setTimeout(timeout);
					HTTPClient.HTTPResponse rep = conn.Post(urlObj.getFile(),form_data);

					bre = new BufferedReader(new InputStreamReader(rep.getInputStream()));
					String line = null;
					while((line = bre.readLine()) != null) {
						bwr.write(line+"\n");
					}
					closingReaders(bwr,bre);
					// Called after both streams are closed, so the master file is complete on
					// disk.
					splitMaster();

					
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
	}
	
   public static void upgradeLicenseFromAdminServer(String adminHost, String adminPort, String buildNumber) throws Exception {
	   String adminXmlLicensePath = System.getProperty("webnms.rootdir") + File.separator+"classes"+File.separator+"AdminWieldDetails.xml";
	   File licenseXmlFromAdmin = new File(adminXmlLicensePath);
	   BufferedWriter out = null;
	   BufferedReader br = null;
	   Exception ee = null;
		try {
			    // The file is downloaded only when it is absent, so a file already at this path is
			    // validated as is.
			    if(!licenseXmlFromAdmin.exists()){
			       out  = new BufferedWriter(new FileWriter(licenseXmlFromAdmin));
			       String url = "https://"+adminHost+":"+adminPort+"/servlet/WieldFeedServlet?bn="+buildNumber; 
			       URL urlObj = new URL(url); 
			       int timeout = Constants.socketTimeOut > 15 ? (Constants.socketTimeOut*4*1000) : (15*4*1000);
			       HTTPClient.NVPair []form_data = new HTTPClient.NVPair[2];
			       form_data[0] = new HTTPClient.NVPair("eeSyncKey",encodeString(Constants.getSyncKey()));
			       form_data[1] = new HTTPClient.NVPair("masId",String.valueOf(getManagedServerIndex()));
			       HTTPConnection conn = new HTTPConnection(urlObj);
			       conn.setTimeout(timeout);
			       HTTPClient.HTTPResponse rep = conn.Post(urlObj.getFile(),form_data);
			       
			       br = new BufferedReader(new InputStreamReader(rep.getInputStream()));
			       String line = null;
			       while((line = br.readLine()) != null) {
					     out.write(line);
			       }
			       closingReaders(out,br);   			  
			    }
			    CMDClass cmd = new CMDClass();
			    Vector users = cmd.getUserList(adminXmlLicensePath);
			    // An empty or null user list makes the file unusable. The exception reaches the
			    // generic catch and is rethrown from finally.
			    if(users == null || users.size() == 0) {
			    	throw new Exception("Enterprise : Invalid License File.....");
			    }
			    String user = (String)users.elementAt(0);
			    LUtil.setISMP(true);
			    Wield.getInstance();
			    Validation valid = Validation.getInstance();
	    		System.setProperty("IsWeb","true");
	    		boolean success = false;
			    // The extended-evaluation path runs at most once per flag setting: its license
			    // file is removed and the flag is cleared afterwards.
			    if(getIsLicenseExtended()){
			    success = FreeEditionDetails.getFreeEditionDetails().getExtEval().extendEvaluation(15,null,adminXmlLicensePath);
			    try{
		    	  new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath).delete();
			    }catch(Exception e){
			    	e.printStackTrace();
		    	  AMLog.debug("EnterpriseUtil :: upgradeLicenseFromAdminServer() :: Exception occured while deleting extended evaluation license file :: Error message - "+e.getMessage());
			    }
			    setIsLicenseExtended(false);
			    }
			    else{
			    success = valid.doValidation(".", user, adminXmlLicensePath, false, false);
			    }
			    try {
			    	new AMCacheHandler().cacheAMSProps();
			    }catch(Exception e) {
			    	e.printStackTrace();
			    }
			    if(success){
			      System.out.println("Enterprise : Licensing upgrade success");
			      valid.copyLicenseFile(".", adminXmlLicensePath);
			    }else{
			      System.out.println("Enterprise : Licensing upgrade failure");
			      System.out.println("The error code "+LUtil.getErrorCode());
			      System.out.println("The error message "+LUtil.getErrorMessage());
			      System.out.println("The error code "+LUtil.getDetailedErrorMessage());
			    }
	   }catch(ConnectException ce){
		   ce.printStackTrace();
		   closingReaders(out,br);
		   licenseXmlFromAdmin.delete();
		                   if(Constants.isIt360){
		                  String standbyAdminServerHost = EnterpriseUtil.getStandbyAdminServerHost();
		                  String standbyAdminServerPort =  EnterpriseUtil.getStandbyAdminServerPort();
		                  
		                  String adminServerHost = EnterpriseUtil.getAdminServerHost();
		                  String adminServerPort =  EnterpriseUtil.getAdminServerPort();
		                  if(adminHost.equals(adminServerHost)){
		                     if(!standbyAttempt){
		                       standbyAttempt = true;
		                       upgradeLicenseFromAdminServer(standbyAdminServerHost, standbyAdminServerPort, AppManagerUtil.getAPMBuildNumber());
		                       }
		                       
		                       return ;
		                  }
		                  if(!primaryAttempt){
		                    primaryAttempt = true;
		                    upgradeLicenseFromAdminServer(adminServerHost, adminServerPort, AppManagerUtil.getAPMBuildNumber());
		                  }
		                  
		                  }
		   return ;
	   }catch(Exception eeArg) {
		   // Any other exception is kept and rethrown from the finally block after cleanup. A
		   // ConnectException is never rethrown; the method just returns.
		   ee = eeArg;
		   eeArg.printStackTrace();
		   return ;
	   }finally {
		   // The downloaded XML is deleted on every path, including success after copyLicenseFile.
		   // Because of this, each call downloads the file again.
		   closingReaders(out,br);
		   licenseXmlFromAdmin.delete();
		   primaryAttempt = false;
		   standbyAttempt = false;
		   if(ee != null) {
			   ee.printStackTrace();
			   throw ee;
		   }
	   }
	}
   
	/**
	 * Each stream is closed in its own try, so a failure closing one does not skip the other. Null
	 * arguments are ignored.
	 */
	public static void closingReaders(BufferedWriter out, BufferedReader br){
		   try{
		      if(out!=null) {
		        out.close();
		      }
		   }catch(Exception ex){
		     AMLog.debug("Exception while closing BufferedWriter "+ex);
		   } 	   

		   try{
		      if(br!=null) {
		         br.close();
		      }
		   }catch(Exception ex){
		    AMLog.debug("Exception while closing BufferedReader "+ex);
		   }
	}
	
	public static int getAdminServerMonitorsCountForManagedServerValidation() {
		return adminServerMonitorsCountForManagedServerValidation;
	}
	
	public static void setAdminServerMonitorsCountForManagedServerValidation(int v) {		
		adminServerMonitorsCountForManagedServerValidation = v;		
	}
	
	
	public static void setUriCollectorAccess(boolean access) {
		uriCollectorAccess = access;
	}
	
	public static boolean getUriCollectorAccess() {
		return uriCollectorAccess;
	}
	
	// This will set the flag to indicate whether to use proxy for MAS image resolution or not
	public static void setUseProxyForMASImage(boolean proxy) {
		useProxyForMASImage = proxy;
	}
	
	public static boolean getUseProxyForMASImage() {
		return useProxyForMASImage;
	}
	
	public static boolean isUpgradeFromVersion6() {
		return upgradedFrom6;
	}
	public static void setIsUpgradeFromVersion6(boolean upgradedFrom6Arg) {
		upgradedFrom6 = upgradedFrom6Arg;
	}
	public static boolean canEventMgrStart() {
		return canEventMgrStart;
	}
	
	public static void setEventMgrCanStart(boolean canEventMgrStartArg) {
		canEventMgrStart = canEventMgrStartArg;
	}
	public static String getServicePacksList() {
		return servicePacksList;
	}
	public static void setServicePacksList(String v) {
		servicePacksList = v;
	}
	private static final Object WRITELOCK = new Object();
	
	
	public static boolean primaryAttempt = false;
	
	public static boolean standbyAttempt = false;

}
