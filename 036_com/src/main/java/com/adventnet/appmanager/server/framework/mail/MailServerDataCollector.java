/*
 * Checks whether a mail server can be reached and its settings are valid, and passes routine data
 * collection to a separate mail collector. callMain copies the properties into a Hashtable,
 * formats its keys, tags it, runs that collector and returns its result as a string.
 * CheckAuthentication validates the settings into instance fields, then starts a MailDiscovery
 * thread. The thread connects to SMTP and, when fetching is enabled, logs into POP3 or IMAP. It
 * writes result and reason, which the caller reads after a bounded join and copies back into the
 * same Properties as "authentication" and "error".
 */
package com.adventnet.appmanager.server.framework.mail;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.mail.datacollection.IMAPClient;
import com.calvodex.eum.mail.datacollection.POP3Client;
import com.calvodex.eum.util.Util;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

public class MailServerDataCollector implements CustomDCInf {

	private String smtpHost = "smtp";
	private int smtpPort = 25;
	private String passWord;
	private String userName;
	private long sendTime;
	/**
	 * Written by the MailDiscovery thread and read by CheckAuthentication after the join. It is
	 * true only when the SMTP greeting is positive and, if fetching is enabled, the POP/IMAP check
	 * also passed.
	 */
	public boolean result = false;
	/**
	 * Minutes to wait for the discovery thread; CheckAuthentication sets it to 3 before starting
	 * the thread.
	 */
	int timeout = 0;
	/**
	 * Fetch server type: "1" selects POP3 and "2" selects IMAP in checkPop. Any other value makes
	 * checkPop return false without connecting.
	 */
	private String fType = "0";
	private boolean sslEnabled = false;
	/**
	 * Error text built by the discovery thread. Recognised network failures are appended to it,
	 * and other failures replace it with the exception message.
	 */
	private String reason = "";

	private String pophost = null;
	private boolean popenabled = false;
	private int popPort = 110;
	private boolean popSslEnabled;
	/**
	 * Port used when fetch-side SSL is on. It is copied from popPort only when fsport is given and
	 * fsSSLEnabled has already been parsed as on.
	 */
	private int popSslPort;
	private String popUserName;
	private String popPassword;
	boolean popTlsEnabled;
	int popTimeout = 0;
	private long popTime;

	/**
	 * Returns an empty string if any step throws, because the exception is only printed.
	 */
	public String callMain(Properties props) {
		String res = "";
		try {
			Hashtable config = new Hashtable();
			config.putAll(props);
			AMLog.debug("" + config.get("resourceid") + " - [ MAIL DC in APPSERVER ] ");
			config = com.adventnet.appmanager.server.framework.AgentUtil
					.getInstance().getFormattedKeys(config);
			// Adds the resource id as a string under "mid" after the key formatting step.
			if (config.containsKey("resourceid"))
				config.put("mid", "" + config.get("resourceid"));

			AMLog.debug("" + config.get("resourceid")
					+ " - [ MAIL DC in APPSERVER ] Config :" + config.keySet());
			config.put("mt", "MAIL");
			DataCollectorInterface dcinf = new com.calvodex.eum.mail.datacollection.MailServerDataCollector();
			HashMap res1 = dcinf.startDatacollection(config);
			// Converts the collector's HashMap into the string form this method returns.
			res = AgentUtil.getInstance().getResultString(res1);
			AMLog.debug("" + config.get("resourceid")
					+ " - [ MAIL DC in APPSERVER ] Result :  " + res);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Reads the SMTP settings and optional fetch-server settings into fields, then runs the live
	 * test. It returns early with authentication=failed and an error message on the first invalid
	 * setting. The passed Properties object is modified and returned.
	 */
	public Properties CheckAuthentication(Properties prop) {
		AMLog.debug("CHECK AUT FOR MAIL SERVER === " + prop);
		if (prop.containsKey("HostName")) {
			smtpHost = "" + prop.getProperty("HostName");
		}
		if (prop.containsKey("port")) {
			// A non-numeric "port" throws NumberFormatException out of this method, unlike fsport
			// below, whose parse error is caught.
			smtpPort = Integer.parseInt("" + prop.getProperty("port"));
		}
		// Credentials are only checked for presence; the SMTP test below reads the greeting reply
		// without logging in.
		if (prop.containsKey("authRequired")) {
			String authRequired = "" + prop.get("authRequired");
			if (authRequired != null
					&& (authRequired.equals("true") || authRequired
							.equalsIgnoreCase("Yes"))) {
				String user = prop.get("userName") == null ? "" : "" + prop.get("userName");
				String pass = prop.get("password") == null ? "" : "" + prop.get("password");
				if (user == null || user.equals("")) {
					prop.put("authentication", "failed");
					prop.put("error",
							"SMTP Authentication Username should not empty ");
					return prop;
				}
				if (pass == null || pass.equals("")) {
					prop.put("authentication", "failed");
					prop.put("error",
							"SMTP Authentication password should not empty ");
					return prop;
				}
			}
		}

		// sslEnabled is reset only when the key exists, so a missing key leaves the value this
		// instance already holds.
		if (prop.containsKey("sslEnabled")) {
			String isSecure = "" + prop.get("sslEnabled");
			if (isSecure != null
					&& (isSecure.equals("true") || isSecure
							.equalsIgnoreCase("Yes"))) {
				sslEnabled = true;
			} else {
				sslEnabled = false;
			}

		}

		// Fetch settings are read only when fetchEnabled is "true" or "Yes" in any case; otherwise
		// popenabled keeps its earlier value.
		if (prop.containsKey("fetchEnabled")) {
			String popenabledstr = "" + prop.getProperty("fetchEnabled");
			if (popenabledstr != null
					&& (popenabledstr.equalsIgnoreCase("true") || popenabledstr
							.equalsIgnoreCase("Yes"))) {
				popenabled = true;
				// fType is null only when fetchType is absent, because the ternary avoids turning
				// null into the string "null".
				fType = prop.get("fetchType") == null ? null : "" + prop.get("fetchType");
				if (fType == null) {
					prop.put("authentication", "failed");
					prop.put("error", "Mail Fetching Server Type not Selected");
					return prop;
				}
				// An empty fsHost fails, but a missing key skips the check and leaves pophost
				// unchanged.
				if (prop.containsKey("fsHost")) {
					pophost = "" + prop.getProperty("fsHost");
					if (pophost == null || pophost.equals("")) {
						prop.put("authentication", "failed");
						prop.put("error",
								"Mail Fetching Server -POP/IMAP Host not Configured");
						return prop;
					}
				}
				if (prop.containsKey("fsSSLEnabled")) {
					String isSecure = "" + prop.get("fsSSLEnabled");
					if (isSecure != null
							&& (isSecure.equals("true") || isSecure
									.equalsIgnoreCase("Yes"))) {
						popSslEnabled = true;
					} else {
						popSslEnabled = false;
					}
				}

				if (prop.containsKey("fsTLSEnabled")) {
					String isSecure = "" + prop.get("fsTLSEnabled");
					if (isSecure != null
							&& (isSecure.equals("true") || isSecure
									.equalsIgnoreCase("Yes"))) {
						popTlsEnabled = true;
					} else {
						popTlsEnabled = false;
					}
				}

				// A port of 0 or a non-numeric value fails; for example, "995" gives popPort 995.
				if (prop.containsKey("fsport")) {
					try {
						popPort = Integer.parseInt("" + prop.getProperty("fsport"));
						if (popPort == 0) {
							prop.put("authentication", "failed");
							prop.put("error",
									"Mail Fetching Server - POP/IMAP Port not Configured");
							return prop;
						}
					} catch (Exception e) {
						e.printStackTrace();
						prop.put("authentication", "failed");
						prop.put("error",
								"Mail Fetching Server - POP/IMAP Port is not valid");
						return prop;
					}
					// With SSL on, a value such as 995 is also used as the SSL port.
					if (popSslEnabled)
						popSslPort = popPort;
				}
				popUserName = prop.get("fsUserName") == null ? "" : "" + prop.get("fsUserName");
				popPassword = prop.get("fsPassword") == null ? "" : "" + prop.get("fsPassword");
				if (popUserName == null || popUserName.equals("")) {
					prop.put("authentication", "failed");
					prop.put("error",
							"Mail Fetching Server - Authentication Username should not empty ");
					return prop;
				}
				if (popPassword == null || popPassword.equals("")) {
					prop.put("authentication", "failed");
					prop.put("error",
							"Mail Fetching Server - Authentication password should not empty ");
					return prop;
				}
			}
		}

		// The join below waits 3 * 60 * 1000 = 180000 ms.
		timeout = 3;
		AMLog.debug("Performing the Mail test");
		// Running the test on its own thread bounds a hanging connect by the join timeout.
		MailDiscovery thread = new MailDiscovery();
		thread.setName("MAILDISCOVERY-" + smtpHost + "-Time-"
				+ System.currentTimeMillis());
		thread.start();
		// The loop repeats only when join is interrupted, and then it waits again with the full
		// timeout. After a completed join it always breaks.
		while (true) {
			try {
				thread.join((long) (timeout * 60) * 1000);
			} catch (Exception e) {
				continue;
			}
			// A thread still running after the timeout is interrupted, but result and reason are
			// read right away without waiting for it to stop.
			if (thread.isAlive()) {
				try {
					thread.interrupt();
				} catch (Exception e1) {
				}
			}
			thread = null;
			AMLog.debug("Mail Server Discover Result : " + result);
			AMLog.debug("Mail Server Discover ERROR : " + reason);
			if (result) {
				prop.put("authentication", "passed");
			} else {
				prop.put("authentication", "failed");
				prop.put("error", reason == null ? "" : reason);
			}
			break;
		}
		return prop;
	}

	/**
	 * Reads and writes the outer instance's fields directly, so it must start only after
	 * CheckAuthentication has filled them.
	 */
	class MailDiscovery extends Thread {
		public void run() {

			String host = smtpHost;
			Long smtpRespTime = null;
			long startTime = 0l;
			int timeOut = 60;
			SMTPClient client = null;

			try {
				if (smtpRespTime == null) {
					startTime = System.currentTimeMillis();
				}

				client = new SMTPClient();
				// The commons-net default timeout is in milliseconds: 60 * 1000 = 60000.
				client.setDefaultTimeout(timeOut * 1000);

				// The context is initialised with null managers, which selects the default key and
				// trust managers. If setup throws, no factory is set and the connection uses a
				// plain socket.
				if (sslEnabled) {
					try {
						SSLContext sc = SSLContext.getInstance("SSL");
						sc.init(null, null, new java.security.SecureRandom());
						client.setSocketFactory(sc.getSocketFactory());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// In commons-net, connect reads the server's greeting, so getReplyCode below
				// returns the greeting code.
				client.connect(host, new Long(smtpPort).intValue());
				AMLog.debug("HOST : " + smtpHost + " smtpPort : " + smtpPort);
				AMLog.debug("Reply from SMTP Server : "
						+ client.getReplyString());
				int reply = client.getReplyCode();
				// Only 2xx replies count. For example, 554 marks failure and records the code in
				// reason.
				if (!SMTPReply.isPositiveCompletion(reply)) {
					client.disconnect();
					result = false;
					reason = reason + "" + smtpHost + ""
							+ " : SMTP server refused connection. Result : "
							+ reply;
					AMLog.debug(" : SMTP server refused connection.");

				} else {

					AMLog.debug("SMTP server " + smtpHost
							+ " Check Authentication Success.");
					result = true;
				}

			} catch (Exception e) {
				
				 result = false;
				 e.printStackTrace();
				 // The failure is classified by searching the full stack trace text, and the first
				 // matching phrase wins. An unmatched failure overwrites reason with the exception
				 // message, which can be null.
				 String e1 = Util.getStackTrace(e);
	                if (e1.contains("UnknownHostException")){
	                    reason += "Unknown Host - "+host;
	                }else if(e1.contains("Connection refused")){
	                    reason += "Connection Refused - "+host;
	                }else if(e1.contains("Could not connect to SMTP host") && !e1.contains("Connection timed out")){
	                    reason += "Unable to connect - "+host;
	                }else if(e1.contains("Connection timed out") || e1.contains("SocketTimeoutException")){
	                    reason += "Connection TimeOut - "+host;
	                }else {
	                	reason = e.getMessage();
	                }
	                AMLog.debug("Reson : "+reason);

			} finally {
				// Closes the connection on both the success path and the exception path; errors
				// while closing are ignored.
				if (client != null && client.isConnected()) {
					try {
						client.disconnect();
					} catch (Exception e) {
					}
				}
			}
			// The elapsed time is only logged, not stored.
			smtpRespTime = System.currentTimeMillis() - startTime;
			AMLog.debug("total time : " + smtpRespTime + "ms");
			 AMLog.debug("Reson1 : "+reason);

			// The fetch test runs only after a successful SMTP check, and its outcome replaces
			// result.
			if (result && popenabled)
				result = checkPop();

		}

		/**
		 * Logs into the configured POP3 or IMAP server and reads the message count of the opened
		 * folder. Returns true only when that count is read. Failures add to reason the same way
		 * the SMTP check does, with the protocol named.
		 */
		public boolean checkPop() {

			boolean res = false;
			int timeOut = 60;

			Session session = null;
			Store store = null;
			Folder folder = null;
			POP3Client client = null;
			IMAPClient imapClient = null;

			AMLog.debug("POP/IMAP Check : " + fType);
			AMLog.debug("Reson2 : "+reason);
			try {

				if (fType.equals("1")) {
					try {
						client = new POP3Client();
						client.setPopHost(pophost);
						// With SSL on, the SSL port and TLS flag are used; otherwise the plain
						// popPort is used.
						if (popSslEnabled) {
							AMLog.debug("PORT : " + popSslPort);
							client.setPopS(true);
							client.setPopPort(popSslPort);
							client.setTLS(popTlsEnabled);
						} else {
							client.setPopS(false);
							client.setPopPort(popPort);
						}
						client.setConnectionTimeout(timeOut * 1000);
						client.setUserName(popUserName);
						client.setPassword(popPassword);
						// Session, store and folder are obtained in this order, each from the one
						// before.
						session = client.getSession();
						store = client.getStore(session);
						folder = client.getFolder(store);
						int mesgCount = folder.getMessageCount();
						AMLog.debug("POP Server Message Count is : "+mesgCount);
						client.disconnectStore(store);
						res = true;
					} catch (Exception e) {
						e.printStackTrace();
						res = false;
						String e1 = Util.getStackTrace(e);
		                if (e1.contains("UnknownHostException")){
		                    reason += "Unknown POP Host - "+pophost;
		                }else if(e1.contains("Connection refused")){
		                    reason += "Connection Refused to POP - "+pophost;
		                }else if(e1.contains("Could not connect to POP host") && !e1.contains("Connection timed out")){
		                    reason += "Unable to connect POP - "+pophost;
		                }else if(e1.contains("Connection timed out") || e1.contains("SocketTimeoutException")){
		                    reason += "Connection TimeOut - POP HOST "+pophost;
		                }else {
		                	reason = e.getMessage();
		                }
		                AMLog.debug("Reson3 : "+reason);
					}

				} else if (fType.equals("2")) {
					try {
						imapClient = new IMAPClient();
						imapClient.setImapHost(pophost);

						if (popSslEnabled) {
							imapClient.setImapS(true);
							imapClient.setImapSslPort(popSslPort);
							imapClient.setTLS(popTlsEnabled);

						} else {
							imapClient.setImapS(false);
							imapClient.setImapPort(popPort);
						}

						imapClient.setConnectionTimeout(timeOut * 1000);
						imapClient.setUserName(popUserName);
						imapClient.setPassword(popPassword);
						session = imapClient.getSession();
						store = imapClient.getStore(session);
						folder = imapClient.getFolder(store);

						// Reading the count is the actual check. Unlike the POP3 branch, the store
						// is closed only in finally.
						int mesgCount = folder.getMessageCount();
						AMLog.debug("IMAP Server Message Count is : "+mesgCount);
						res = true;

					} catch (Exception e) {
						e.printStackTrace();
						res = false;
						// Same classification as the SMTP check, except that no debug line is
						// logged here.
						String e1 = Util.getStackTrace(e);
		                if (e1.contains("UnknownHostException")){
		                    reason += "Unknown IMAP Host - "+pophost;
		                }else if(e1.contains("Connection refused")){
		                    reason += "Connection Refused to IMAP - "+pophost;
		                }else if(e1.contains("Could not connect to IMAP host") && !e1.contains("Connection timed out")){
		                    reason += "Unable to connect IMAP - "+pophost;
		                }else if(e1.contains("Connection timed out") || e1.contains("SocketTimeoutException")){
		                    reason += "Connection TimeOut - IMAP HOST "+pophost;
		                }else {
		                	reason = e.getMessage();
		                }
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				return res;
			} finally {
				// Closes whichever client was created and ignores close errors. store may still be
				// null if getStore failed.
				if (client != null) {
					try {
						client.disconnectStore(store);
					} catch (MessagingException e) {
					}
				}
				if (imapClient != null) {
					try {
						imapClient.disconnectStore(store);
					} catch (MessagingException e) {
					}
				}
			}
			return res;
		}

	}

	/**
	 * Manual harness that runs CheckAuthentication with SMTP SSL on 587 and POP3 over SSL on 995,
	 * then logs the returned properties. authRequired "False" skips the credential check. With
	 * fetchType "1" and an empty fsHost, it fails with "POP/IMAP Host not Configured" before any
	 * connection.
	 */
	public static void main(String ar[]) {
		MailServerDataCollector msd = new MailServerDataCollector();

		Properties prop = new Properties();
		prop.put("UT", "1307680240117");
		prop.put("HostName", "");
		prop.put("port", "587");
		prop.put("sslEnabled", "Yes");
		prop.put("tlsEnabled", "false");
		prop.put("authRequired", "False");
		prop.put("userName", "");
		prop.put("password", "");
		prop.put("fetchEnabled", "Yes");
		prop.put("fetchType", "1");
		prop.put("fsHost", "");
		prop.put("fsport", "995");
		prop.put("fsUserName", "");
		prop.put("fsPassword", "");
		prop.put("emailId", "");
		prop.put("mailSubject", "MAIL SERVER Testing mail server");
		prop.put("fsSSLEnabled", "Yes");
		prop.put("fsTLSEnabled", "false");
		prop.put("isParent", "false");
		prop.put("Timeout", "25");

		AMLog.debug("PROP" + msd.CheckAuthentication(prop));
	}
}
