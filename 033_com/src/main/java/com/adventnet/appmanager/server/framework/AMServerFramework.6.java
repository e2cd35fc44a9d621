package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

public class AMServerFramework implements RunProcessInterface {

	private RunningStateRecorder runningstaterecorder = null;

	/**
	 * 5 * 60 * 1000 = 300000 ms, which is five minutes between modem checks.
	 */
	long modemCheckInterval = 5 * 60 * 1000;
	private SMSServer jsms = null;
	private static final String CONFIG_FILE = "conf" + File.separator + "SMSServer.conf";

	private void cpuLoadMigration() {
		try {
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=7 WHERE ATTRIBUTEID IN (665,666,667,668,669,670,705,706,707,1109,1110,1111,1359,1360,1361,1379,1380,1381,1396,1397,1398,1454,1455,1456,9207,9208,9209)");

			// The columns are changed to FLOAT before the division below, so that a value such as
			// 150/100 keeps its fraction instead of being truncated.
			if (DBQueryUtil.isPgsql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN TYPE FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN TYPE FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN TYPE FLOAT");
			} else if (DBQueryUtil.isMssql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN FLOAT");
			} else {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPERMIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER5MIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER15MIN FLOAT");
			}

			// Running this statement twice would divide the stored values again, for example 150
			// becomes 1.5 and then 0.015, so the flag below is written only after every step
			// succeeds; any exception skips it.
			AMConnectionPool.executeUpdateStmt("UPDATE HostSysLoadDataCollected SET JOBSPERMIN=JOBSPERMIN/100, JOBSPER5MIN=JOBSPER5MIN/100, JOBSPER15MIN=JOBSPER15MIN/100,AVGLOADPERMIN=AVGLOADPERMIN/100, AVGLOADPER5MIN=AVGLOADPER5MIN/100, AVGLOADPER15MIN=AVGLOADPER15MIN/100 where RESOURCEID IN (select RESOURCEID from AM_HOSTINFO where MODE='SSH' or MODE='TELNET')");

			DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload.migration", "true");
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("StartUp --> AMServerFramework--> CPUload migration error" + e.getMessage());
		}
	}

	@Override
	public void shutDown() {
		try {
			if(runningstaterecorder != null) {
				runningstaterecorder.stop();
			}
			// Resolved against the working directory, so shutdown must run from the same directory
			// as startup for the lock file to be found.
			File f = new File("am.lock");
			if(f.exists()) {
				f.delete();
				AMLog.fatal("StartUp --> AMServerFramework--> Deleted Lock File");
			}
		} catch(Exception e) {
			AMLog.fatal("StartUp --> AMServerFramework--> Failed Deleting Lock File");
			e.printStackTrace();
		}
	}

	public static String getValueForReport(String key1, String key2) {
		String val = null;
		ResultSet rs = null;

		try {
			rs = AMConnectionPool.executeQueryStmt("select "+
					DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='"+key2+"'");
			if(rs.next()) {
				val = rs.getString("VALUE");
				val = AMEncryption.decrypt(val);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return val;
	}

	private String getAuthtokenEARKey() {
		String earKey = null;
		FileInputStream fis = null;
		File earKeyPropertiesFile = null;
		PreparedStatement ps = null;

		try {
			// The encode key is loaded from DBPOLL only the first time it is needed, and the value
			// is cached in Constants.
			if (Constants.ENCODEKEY == null) {
				AMLog.logSyncDebug("AMServerFramework :: getAuthtokenEARKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
				Constants.ENCODEKEY = ReportUtil.getValueForReport("<ENCODE_KEY>", "RESOURCES");
			}
			ArrayList<ArrayList> earKeyRow	= DBUtil.getRows("SELECT " + DBQueryUtil.decodeToString("VALUESTRING") + " AS EARKEY FROM DBPOLL WHERE KEYSTRING = 'PLUGIN_AUTHTOKEN_EARKEY'");
			if (earKeyRow.size() > 0) { // No I18N
				// Returning here leaves earKey null, so the finally block closes nothing and
				// deletes no file.
				return (String) earKeyRow.get(0).get(0); // No I18N
			}
			AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | No entry found in DBPOLL for key PLUGIN_AUTHTOKEN_EARKEY" + " | Proceeding to obtain EARKey from " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE); // No I18N
			earKeyPropertiesFile = new File(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
			if (earKeyPropertiesFile.exists()) {
				Properties earKeyProperties = new Properties();
				fis =  new FileInputStream(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
				earKeyProperties.load(fis); 
				earKey = earKeyProperties.getProperty("APM_TAG"); //No i18n
				AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | Successfully read APM_TAG from " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE + " | APM_TAG has any value? : " + (earKey != null)); //No i18n
				if(earKey != null) { //No i18n
					// APM_TAG is stored Base64 encoded. It is decoded here, so DBPOLL holds the
					// decoded key.
					earKey = new String(Base64.getDecoder().decode(earKey));
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES(?, " + DBQueryUtil.encode(earKey) + ")"); //No i18n
					ps.setString(1, "PLUGIN_AUTHTOKEN_EARKEY"); //No i18n
					AMConnectionPool.executeUpdateStmt(ps);
					AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey()" + " | Inserted Plugin EARKey in DBPOLL table using the key" + " " + "PLUGIN_AUTHTOKEN_EARKEY"); //No i18n
				}
			} else {
				AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | File " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE + " not found"); //No i18n
				// The flag is cleared only when the properties file is missing. Finding the file
				// with no APM_TAG leaves it unchanged.
				PluginUtil.isOPMEarKeyReceived = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
				// The stream is closed first so that the file can be deleted on platforms that
				// refuse to delete an open file. The file is removed only after APM_TAG was found
				// in it.
				if (earKey != null && earKeyPropertiesFile != null && earKeyPropertiesFile.exists()) {
					AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | FileInputStream closed | Proceeding to delete the file " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE); //No i18n
					boolean fileDeletionStatus = earKeyPropertiesFile.delete();
					AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | fileDeletionStatus : " + fileDeletionStatus); //No i18n
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return earKey;
	}

	/**
     * Generates the APM Plugin Authtoken if it has not been already generated.
     * Otherwise, it fetches the existing token from the database and encrypts
     * it using the provided earKey.
     *
     * @param earKey The key used for encrypting the plugin authtoken.
     */
	private void generateOrUpdatePluginAuthToken(String earKey) {
		// If a token already exists, it is re-encrypted in place with earKey. Otherwise a new one
		// is generated, which is stored already encrypted.
		if (DBUtil.getGlobalConfigValueasBoolean("am.plugin.authtoken.generated")) {
			AMLog.logApmPlugin("AMServerFramework" + " | " + "APM Plugin Authtoken already generated" + " | Proceeding to encrypt it"); //No i18n

			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				rs = AMConnectionPool.executeQueryStmt("SELECT AUTHTOKEN FROM AM_PLUGIN_AUTHKEY where TYPE = 'APMPLUGIN'");
				// Only the first APMPLUGIN row is read. The encrypted flag is set only after its
				// update succeeds.
				if(rs.next()) {
					String encryptedToken =  AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), rs.getString("AUTHTOKEN"));
					ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PLUGIN_AUTHKEY SET AUTHTOKEN = ? WHERE TYPE = ?");
					ps.setString(1, encryptedToken);
					ps.setString(2, "APMPLUGIN"); //No i18n
					AMConnectionPool.executeUpdateStmt(ps);
					AMLog.logApmPlugin("AMServerFramework" + " | " + "APM Plugin Authtoken is encrypted successfully"); //No i18n
					DBUtil.insertIntoGlobalConfig("am.plugin.authtoken.encrypted", "true"); //No i18n
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		} else {
			try {
				AMLog.logApmPlugin("AMServerFramework" + " | " + "Proceeding to generate APM Plugin Authtoken"); //No i18n
				boolean isGenerated =  PluginUtil.generateAndInsertAPMPluginAuthToken(earKey);
				// Both flags are written only when generation reports success. On failure, the
				// next call tries to generate again.
				if (isGenerated) { // No I18N
					DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.generated", "true");
					DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.encrypted", "true"); // A newly generated authtoken is stored encrypted using the earkey
					AMLog.logApmPlugin("AMServerFramework" + " | " + "APM Plugin Authtoken is generated, encrypted and inserted into DB successfully"); //No i18n
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Reschedules itself every modemCheckInterval. When the modem is disconnected and a TYPE=5
	 * action profile exists, it mails an admin once. It then removes unsent SMS rows.
	 */
	class ModemConnectivityChecker implements Runnable {
		private Scheduler schd1;
		/**
		 * Kept across runs and also used by delFailedSMS. It is updated only while the modem is
		 * disconnected, so it may hold an earlier address or stay empty.
		 */
		String to = "";
		public ModemConnectivityChecker(Scheduler ss) {
			this.schd1 = ss;
		}

		@Override
		public void run() {
			System.out.println("Inside thw modem connectivity checker ++++++++++++++");
			Properties prp = new Properties();
			try {
				prp.load(new FileInputStream(CONFIG_FILE));
				String port = prp.getProperty("serial.port");
				port = port.trim();
				CMainThread mainThread = null;
				jsms = SMSServer.getInstance();
				mainThread = jsms.getMainThread();

				final CService srv = mainThread.getService();
				boolean test = srv.getConnected();
				if(!test) {
					String actionqry = "select * from AM_ACTIONPROFILE where TYPE=5";
					ResultSet rs1 = null;
					try {
						rs1 = AMConnectionPool.executeQueryStmt(actionqry);
						if(rs1.next()) {
							ResultSet rs = null;
							String message =" ";
							String selectquery = "select EMAILID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserGroupTable.GROUPNAME='ADMIN'";
							System.out.println("the selectquery:"+selectquery);
							try{
								rs = AMConnectionPool.executeQueryStmt(selectquery);
								if(rs.next()) {
									// Only the first ADMIN row is used. A null or literal "NULL"
									// address leaves the previous value of to unchanged.
									if((rs.getString("EMAILID") != null) && (!rs.getString("EMAILID").equals("NULL"))) {
										to = rs.getString("EMAILID");
									}
								}
								System.out.println("the mailid:"+to);
								AMConnectionPool.closeStatement(rs);
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							if(!port.equals("")) {
								try {
									System.out.println("the mail status:"+Constants.getMailstatus());	            //no i18n
									// Mail status works as a one-shot latch: one alert is sent
									// while it is "true", and it is then set to "false" so later
									// runs stay quiet.
									if(Constants.getMailstatus().equals("true")) {
										SmtpMailer mailer = new SmtpMailer(to,to,"",FormatUtil.getString("am.webclient.modem.alarm"));         //no i18n
										mailer.sendMessage("","Success",true,FormatUtil.getString("am.serverdown.modemmessage.text"),0,null);      //no i18n
										Constants.setMailstatus("false");
									}

								} catch (ConnectException ce) {
									ce.printStackTrace();
								} catch (UnknownHostException ee) {
									message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
									System.out.println("*The Reason is====>"+message);
								} catch (NoRouteToHostException nre) {
									message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
									System.out.println("*The Reason is====>"+message);
								}
								catch (InterruptedIOException soc) {
									message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
									System.out.println("*The Reason is====>"+message);
								} catch (ProtocolException pr) {
									message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
									System.out.println("*The Reason is====>"+message);
								} catch (EOFException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
									String message1 = e.getMessage();
									// Some network failures arrive only as a generic exception, so
									// the message prefix is checked to report them with the
									// network settings reason.
									if (message1!= null && message1.startsWith("Network is unreachable.")) {
										message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
										System.out.println("*The Reason is====>"+message);
									}
									else {
										message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
										System.out.println("*The Reason is====>"+message);
									}
								}//end of catch
							} else {
								// With an empty port no mail is sent, and the latch is re-armed
								// for the next run.
								Constants.setMailstatus("true");			//no i18n
							}
						}//end of rs1.next
					} catch(Exception ex) {
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}//end of is connected
				// This line is reached only when nothing above throws. A missing serial.port, an
				// unreadable config file or a failed service lookup ends the check cycle without
				// rescheduling it.
				schd1.scheduleTask(this, System.currentTimeMillis()+modemCheckInterval);
				delFailedSMS();
			}catch(Exception  e) {
				System.out.println(e);
			}
		}

		public void delFailedSMS(){

			ResultSet resdel = null;
			try {
				resdel = AMConnectionPool.executeQueryStmt("select ID,TEXT,DISPATCH_DATE,CURR_TIME from SMS_OUT");
				while(resdel.next()) {
					int id = resdel.getInt("ID");
					String msg = resdel.getString("TEXT");
					String dptime =resdel.getString("DISPATCH_DATE");
					System.out.println("the dptime:"+dptime);
					long ctime = (resdel.getLong("CURR_TIME"));
					long time= System.currentTimeMillis();
					long diff = time-ctime;
					System.out.println("the diff time:"+diff);
					// 600000 ms is 10 minutes. Only rows older than that whose dispatch date is
					// null or the text "null" are deleted and mailed to the admin.
					if(diff>600000 ){
						if(dptime == null || dptime.equals("null")) {

							System.out.println("deleted for id:"+id);
							String del = "Delete  from SMS_OUT where ID="+id;
							try {
								AMConnectionPool.executeUpdateStmt(del);
							}catch (Exception ex) {
								ex.printStackTrace();
							}
							System.out.println("the query deleted===============");
							try {
								SmtpMailer mailer = new SmtpMailer(to,to,"","Alert from Applications Manager - Unsent SMS through Modem");
								mailer.sendMessage("","Success",true,msg,0,null);
								System.out.println("Mail sent to Admin============");
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(resdel);
			}
		}
	}

    /**
     * This method is responsible for updating global configurations related to custom rebranding.
     * It ensures that when the application is custom rebranded, specific settings are adjusted
     * based on the OEM (Original Equipment Manufacturer) configuration.
     */
	private void updateGlobalConfigOnRebranding() {
		// Runs once: after isCustomRebranding is stored, later starts skip the whole block even if
		// the OEM settings change.
		if(OEMUtil.isCustomRebranded() && !(DBUtil.hasGlobalConfigValue("isCustomRebranding"))) {	// No I18N
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("isCustomRebranding", "true");	// No I18N
				DBUtil.insertOrUpdateGlobalConfigValue("SalesForceChatEnabled", "false");	// No I18N
				DBUtil.insertOrUpdateGlobalConfigValue("loginSlider", "false");	// No I18N

				// The license expiry alert is turned off only for OEM builds whose
				// hideLicenseExpireBand is exactly "true".
				if(OEMUtil.isOEM() && OEMUtil.getOEMString("hideLicenseExpireBand") != null && OEMUtil.getOEMString("hideLicenseExpireBand").equals("true")) {	// No I18N
					DBUtil.insertOrUpdateGlobalConfigValue("am.license.expiry.notification.alert.enabled", "false");	// No I18N
				}
			} catch(Exception e) {
				AMLog.debug("AMServerFramework :: updateGlobalConfigOnRebranding :: " + e.getMessage()); // No I18N 
			}
		}
	}

}
