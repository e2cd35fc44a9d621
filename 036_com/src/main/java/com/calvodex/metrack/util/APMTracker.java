/*
 * Runs as a process hook that, after start-up, schedules a weekly usage-statistics upload through
 * METrack. callMain starts a thread that creates a Timer. Each timer tick checks the
 * "usagestatistics" global setting and the server type, then starts a METrack thread and waits two
 * minutes. After that it sends user details, then monitor counts, then add-on licence status.
 * Proxy properties are passed to every METrack call when a proxy is configured, and null
 * otherwise. shutDown applies the same checks before calling METrack.shutdown.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APMTracker implements RunProcessInterface {

	private boolean isInitialized = false;
	@Override
	public void callMain(String[] strings) {

		try {
			Thread t = new Thread(new TrackerStarter(),"APMTrackerStarter");
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The flag becomes true as soon as the starter thread is launched, before the timer has
		// been scheduled.
		this.isInitialized = true;
	}
	
   class TrackerStarter implements Runnable
   {
	   public void run()
	   {
		   try
		   {
			   // The delay is 3,600,000 ms (one hour) and the period is 604,800,000 ms (7 days).
			   long delay=60*60*1000L;
			   long timeperiod=timeperiod=7*24*60*60*1000L;
				Timer time = new Timer();
				time.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						try {
							String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
							// Uploads happen only when the setting reads "true" in any case and
							// the server is an admin or normal server; the check is repeated on
							// every tick, so changing the setting takes effect at the next week's
							// run.
							if(isupload != null && isupload.equalsIgnoreCase("true") && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.getServerType().equals(EnterpriseUtil.NORMAL_SERVER)) )
							{
								dataUpload();
							} 
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, delay, timeperiod);//first run after one hour, then once a week
				AMLog.debug("The tracker scheduler is initialized at >>>>>" + System
						.currentTimeMillis());
		   }
		   catch(Exception ex)
		   {
			   ex.printStackTrace();
		   }
	   }
   }

	private void dataUpload() throws Exception {

		boolean isProxyConnection = ExtProdUtil.isProxyConfigured();
		String productHome = System.getProperty("webnms.rootdir");
		String confdir = productHome + File.separator + "conf" ;
		String dbservertype = DBQueryUtil.getDBType();
		if(isProxyConnection){
			Properties proxyProp = ProxyUtil.getProxyProps();
			METrack me ;
			// The final METrack argument is 1 when the database type is "mysql" and 2 for any
			// other type.
			if(dbservertype.equals("mysql")){
			 me =  new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 1);
			}
			else{
				me =  new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 2);
			}
		   Thread metrack = new Thread(me); 
		   metrack.start();
		   // This blocks the timer thread for 120,000 ms, so the record updates below run two
		   // minutes after the METrack thread starts.
		   Thread.sleep(2 * 60 * 1000);
		   updateDetails(proxyProp);
		   sendMonitorDetails(proxyProp);
		   sendLicenceDetails(proxyProp);

		}else{
			METrack me ;
			if(dbservertype.equals("mysql")){
				 me =  new METrack(confdir, productHome, null, null, null, false, null, null, 1);
				}
				else{
					me =  new METrack(confdir, productHome, null, null, null, false, null, null, 2);
				}
			   Thread metrack = new Thread(me); 
			   metrack.start();
			   Thread.sleep(2 * 60 * 1000);
			   updateDetails(null);
			   sendMonitorDetails(null);
			   sendLicenceDetails(null);

		}
		AMLog.debug("APMtracker has updated the data at -------->"+System.currentTimeMillis());
	}
	private void updateDetails(Properties proxyprop){
		METrack.updateUserDetails(proxyprop);
	}
	private void sendMonitorDetails(Properties proxyProps) {
		ResultSet querySet = null;
		Properties prop = new Properties();
		try {
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("All");
			// The "All" entry holds one query per property name, and each name is also the result
			// column that is read back.
			HashMap<String, Properties> queriesList = METrack.getQueries(keyList, proxyProps);
			Properties queries = (Properties) queriesList.get("All");
			Enumeration primaryValues = queries.propertyNames();
			while (primaryValues.hasMoreElements()) {
				String key = (String) primaryValues.nextElement();
				// The previous key's result set is closed before the next query reuses querySet.
				if (querySet != null) {
					AMConnectionPool.closeStatement(querySet);
					querySet = null;
				}
				if (key.equals("monitortype")) {
					String query = queries.getProperty(key);
					querySet = AMConnectionPool.executeQueryStmt(query);
					// For monitor types, each row becomes its own key, with whitespace, '-', '/'
					// and '.' removed: "Apache Server" with count 3 gives ApacheServer=3. Types
					// that become equal after stripping overwrite each other.
					Pattern pattern = Pattern.compile("[\\s\\-\\/\\.]");
					while (querySet.next()) {
						String type = querySet.getString(key);
						Matcher mat = pattern.matcher(type);
						prop.setProperty(mat.replaceAll(""), querySet.getString("count"));
					}
				} else {
					String query = queries.getProperty(key);
					querySet = AMConnectionPool.executeQueryStmt(query);
					// Other keys take only the first row; a query with no rows leaves that key
					// out.
					if (querySet.next()) {
						prop.setProperty(key, querySet.getString(key));
					}
				}
			}
			prop.setProperty("BuildNumber", FormatUtil.getString("product.build.number"));
			METrack.updateRecord(prop, "inputload",proxyProps);
		} catch (Exception ex) {
			// Any failure skips the "inputload" update entirely; the finally block closes
			// whichever result set is still open.
			ex.printStackTrace();
		} finally {
			if (querySet != null) {
				AMConnectionPool.closeStatement(querySet);
			}
		}
	}
	private void sendLicenceDetails(Properties proxyProp)
	{
		Properties addontypes = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
		// The add-on status properties are sent unchanged as the "inputlicense" record.
		METrack.updateRecord(addontypes, "inputlicense",proxyProp);
	}
	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public void shutDown() {
		try
		{
			// The same setting and server-type check as the upload guards the METrack shutdown.
			String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
			if(isupload != null && isupload.equalsIgnoreCase("true") && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.getServerType().equals(EnterpriseUtil.NORMAL_SERVER)) )
			{
				boolean isProxyConnection = ExtProdUtil.isProxyConfigured();
				if(isProxyConnection){
					Properties proxyProp = ProxyUtil.getProxyProps();
					METrack.shutdown(proxyProp);
				}else{
					METrack.shutdown(null);
				}
			} 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
}
