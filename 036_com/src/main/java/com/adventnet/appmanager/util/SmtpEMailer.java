/*
 * Sends email through an SMTP server whose settings come from database tables or from
 * caller-supplied Properties. Each constructor fills the shared fields (server address, port,
 * credentials, recipients, subject) and builds a javax.mail Session from them. The constructors
 * that read AM_MAILSETTINGS can first open a plain socket and read the server's greeting, and
 * switch to the other settings row when that probe fails. sendMessage and sendSMSMessage then
 * build a MimeMessage from those fields, send it through Transport and return a status string.
 * They only send once a constructor has set smtpServerSettingsSet to true, and SMTPAuthenticator
 * reads the username and password fields at the moment the session asks for them.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/* SmtpEMailer : A class used for sending email messages */
public class SmtpEMailer
{
	// The address to which the email has to be sent
	public String toAddr = "";

	// The FromAddress which should appear in the From field of the message being sent
	String fromAddr = "app-support@vendor.example";

	// The address of the Server
	String serverAddr = "";

	//The port at which the server is running
	int serverPort = 25;

	// The subject of the mail
	String subject = "";

	// The cc address of the mail
	String ccAddr = "";
	
	//Will the mail be sent over a TLS or not;
	String sslenabled = "";
	
	//The username & password for authenticated SMTP
	String username = "";
	/**
	 * The credentials are used twice: in explicit transport.connect calls and, through
	 * SMTPAuthenticator, whenever the session authenticates on its own.
	 */
	String password = "";

	//Session object
	Session session;

	//The feature that sends the mail and its sub-module (e.g. the scheduler task), as the caller names them
	String module = "";
	String moduleName = "";

	public void setModule(String module) {
		this.module = module;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	//Format Constants
	public static final int MAILFORMAT_MIME = 0;

	/**
	 * MAILFORMAT_PLAIN makes the whole message a single text/plain body and ignores htmlMessage.
	 */
	public static final int MAILFORMAT_PLAIN = 1;

	/**
	 * setMessageContent sends every format other than 0 and 1 as a single text/html body, and
	 * falls back to the plain message when htmlMessage is null.
	 */
	public static final int MAILFORMAT_HTML = 2;

	/**
	 * Static, so it is shared by every mailer in the JVM: "pdf" gives file attachments the type
	 * application/pdf, "excel" gives application/vnd.ms-excel, and any other value leaves
	 * FileDataSource's own type lookup in place.
	 */
	public static String reportType = "pdf";

	/**
	 * Gate checked by both send methods; while false they throw IOException or return a "not
	 * configured" text instead of sending.
	 */
	boolean smtpServerSettingsSet = false;

	/**
	 * Set by the AM_MAILSETTINGS paths to the Properties the current session was built from.
	 */
	Properties mailProps = new Properties();

	/**
	 * Socket, reader and writer belong only to the reachability probe in connect(); closeProbe
	 * releases them.
	 */
	private Socket socket;

	/**
	 * Milliseconds; 0 means getSoTimeout falls back to the Constants value.
	 */
	private int socketTimeout;

	private BufferedReader socketInput;

	private PrintWriter socketOutput;

	/**
	 * Takes seconds and stores milliseconds, so 30 becomes 30000; it only affects probes started
	 * after this call.
	 */
	public void setSoTimeout(int seconds) {
		this.socketTimeout = seconds*1000;
	}

	public int getSoTimeout() {
		// Converts the configured seconds to the milliseconds Socket.setSoTimeout expects; for
		// example 60 becomes 60000. A timeout given through setSoTimeout takes precedence.
		return socketTimeout > 0 ? socketTimeout : Constants.socketTimeOut*1000;
	}
	/**
	 * Mutates and returns the same Properties object. STARTTLS is switched on and the socket
	 * factory is set to SSL on the same port, with fallback to a plain socket disabled. The
	 * callers pass different values as mail.smtp.user: the from address in one case and the login
	 * name in the others.
	 */
	private Properties supportTLS(Properties prop,String fromAddres,int portpass)
	{
		
		prop.put("mail.smtp.user", fromAddres); 
		prop.put("mail.smtp.starttls.enable", "true"); 
		prop.put("mail.smtp.socketFactory.port", String.valueOf(portpass)); 
        prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory"); 
        prop.put("mail.smtp.socketFactory.fallback", "false");
        
	return prop;
	}

	// Doubles single quotes so the value can be embedded in a SQL string literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien, so the quote cannot end the literal in the
		// concatenated queries below.
		return value == null ? null : value.replace("'", "''");
	}

	// Closes the socket of the reachability probe, and with it its streams.
	private void closeProbe() {
		// Closing the socket also closes its reader and writer; a close failure is ignored because
		// the probe result has already been decided.
		try{ if(this.socket != null) this.socket.close(); }catch(IOException ioe){}
	}

	/**
	 * Overwrites serverAddr and serverPort, which are the values later used for sending. Any probe
	 * failure is re-wrapped so callers only have to catch Exception.
	 */
	public void connect(String server, int port) throws Exception {
		this.serverAddr = server;
		this.serverPort = port;
		 AMLog.debug("Inside the first connect");
		try {
			connect();
		} catch (Exception e) {
			 AMLog.debug("Thrown to the catch part");
			throw new Exception(e);
		}
	}

	/**
	 * Succeeds when the server sends a reply starting with a number. A null serverAddr only logs
	 * and returns normally, so callers treat it as reachable.
	 */
	public void connect() throws Exception {
		try {
			if (this.serverAddr != null) {
				this.socket = new Socket(this.serverAddr, this.serverPort);
				AMLog.debug("Inside the connect");
				this.socketInput = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
				this.socketOutput = new PrintWriter(this.socket.getOutputStream(), true);
				// The read timeout is applied after the socket already connected, so it limits the
				// wait for the greeting, not the TCP connect.
				this.socket.setSoTimeout(getSoTimeout());
				receive();
			}
			else {
				AMLog.debug("DEBUGSMTP : targetAddress not given");
			}
		} catch (Exception ex) {
			AMLog.debug("the exception thrown");

			ex.printStackTrace();

			throw new Exception(ex);
		}
	}
	/**
	 * Reads lines until nothing more is buffered and joins them, then parses the first three
	 * characters as the status code. For example, "220 mail.example ESMTP" yields 220. A closed
	 * stream, a reply shorter than three characters or a non-numeric start makes it throw. The
	 * parsed value is not compared with anything.
	 */
	private void receive() throws Exception {
		AMLog.debug("Inside the receive");
		StringBuilder buffer = new StringBuilder();
		String str = null;
		int i = -1;

		boolean flag = true;
		while (flag) {
			if ((str = this.socketInput.readLine()) != null) {
				buffer.append(str);
				// ready() false means no further data is waiting, which ends a multi-line reply
				// that arrived in one read.
				if (!this.socketInput.ready()) {
					flag = false;
				}
			}
			else {
				throw new Exception("Connection closed before a reply was received");
			}
		}

		str = buffer.toString();
		try {
			// parse the SMTP status code of the server response
			i = Integer.parseInt(str.substring(0, 3).trim());
		} catch (Exception e) {
			AMLog.debug("Inside the receive catch");
			throw new Exception(e);
		}

	}

	/**
	 * Looks up the MAIL-server resource whose SMTP host and port match the arguments. On a match,
	 * its credentials and EMAILID replace the given addresses and a session is built with a 120 s
	 * read and 30 s connect timeout. With no match, or with a null from or to,
	 * smtpServerSettingsSet stays false, so later sends report the server as not configured.
	 */
	public SmtpEMailer(String hostname,int portnumber,String fromaddress,String toaddress) throws Exception
	{
		if((fromaddress!=null) && (toaddress!=null))
		{                         
			AMLog.debug("MailServer : Trying to Configure mail server for Host "+hostname+ " running at port "+portnumber );
			this.toAddr = toaddress;
			this.fromAddr = fromaddress;
			// The subject comes from a resource string with the product name filled in; the caller
			// cannot choose it in this constructor.
			this.subject = FormatUtil.getString("am.fault.email.plaintext.subject" , new String[]{OEMUtil.getOEMString("product.name")}); 
			// The host is escaped for the quoted literal; the port is an int and is concatenated
			// without quotes.
			String query_str="select AM_SMTPServerConfig.HOST,PORT,USERNAME ,"+DBQueryUtil.decode("PASSWORD")+",EMAILID from AM_MailServerConfig,AM_SMTPServerConfig,AM_ManagedObject " +
			"where  AM_ManagedObject.resourceid=resid and AM_SMTPServerConfig.HOST='"+escapeSql(hostname)+"' and type='MAIL-server' and id=SMTPID and PORT="+portnumber;
			ResultSet rs_smtp = AMConnectionPool.executeQueryStmt(query_str);
			if(rs_smtp.next()){
				this.serverAddr = rs_smtp.getString(1);
				this.serverPort = rs_smtp.getInt(2);
				this.username = rs_smtp.getString(3);
				this.password = rs_smtp.getString(4);
				this.toAddr=rs_smtp.getString(5);
				// From and To both become the configured EMAILID, so the mail is sent from that
				// address to itself regardless of the arguments.
				this.fromAddr=this.toAddr;
				//support TLS
				Properties props = new Properties();
				props.put("mail.smtp.host", serverAddr);
				props.put("mail.smtp.port", String.valueOf(serverPort));
				props.put("mail.debug", "true");
				//Time Out values for SMTP mail transport protocol
				props.put("mail.smtp.timeout", "120000");
				props.put("mail.smtp.connectiontimeout", "30000");
				// Authentication is requested only when a login name is stored; an empty or null
				// name sends without AUTH.
				if(this.username!=null && this.username.length()>0)
					props.put("mail.smtp.auth", "true");
				
				// The TLS choice is looked up in AM_MAILSETTINGS by this host and port, not in the
				// table queried above.
				if(isTLSEnabled(this.serverAddr,String.valueOf(this.serverPort)))
					props=supportTLS(props,this.fromAddr,this.serverPort);	
				
				// The authenticator reads the fields on demand, so it always supplies the current
				// username and password.
				Authenticator auth = new SMTPAuthenticator();
				this.session = Session.getInstance(props,auth);
				session.setDebug(true);
				smtpServerSettingsSet = true;	
				rs_smtp.close();
			}
			else{
				smtpServerSettingsSet = false;
				AMConnectionPool.closeResultSet(rs_smtp);
				return;
			}
		}
		else
			AMLog.fatal( " MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : "+fromaddress+" | "+toaddress+" | "+hostname+" | "+portnumber);
	}

	/**
	 * Takes host, port, username and password from the caller's Properties. A missing or
	 * non-numeric mail.smtp.port throws NumberFormatException from Integer.parseInt. The passed
	 * object itself receives the TLS and timeout keys and becomes the session configuration. There
	 * is no reachability probe, and the settings flag is set to true unconditionally.
	 */
	public SmtpEMailer(Properties smtpProps, String toaddress, String fromaddress, String emailSub)
	{
		this.toAddr = toaddress;
		this.fromAddr = fromaddress;
		this.subject = emailSub;
		this.serverAddr = smtpProps.getProperty("mail.smtp.host");
		this.serverPort = Integer.parseInt(smtpProps.getProperty("mail.smtp.port"));
		this.username = smtpProps.getProperty("mail.smtp.username");
		this.password = smtpProps.getProperty("mail.smtp.password");
		//supportTLS
		if(isTLSEnabled(smtpProps.getProperty("mail.smtp.host"),smtpProps.getProperty("mail.smtp.port")))
		smtpProps=supportTLS(smtpProps,this.username,this.serverPort);
		//Time Out values for SMTP mail transport protocol
		smtpProps.put("mail.smtp.timeout", "120000");
		smtpProps.put("mail.smtp.connectiontimeout", "30000");
		// An empty cc string gives getAddresses zero tokens, so the message gets no CC recipients.
		this.ccAddr = "";
		smtpServerSettingsSet = true;
		AMLog.debug("#######3333333The smtpserversettingsset==>"+smtpServerSettingsSet);
		Authenticator auth = new SMTPAuthenticator();
		this.session = Session.getInstance(smtpProps,auth);
	}

	/**
	 * Uses AM_MAILSETTINGS row 1 and probes it unless the host contains "gmail"; if the probe
	 * fails it switches to row 2. If row 1 is missing it returns with the flag false and does not
	 * try row 2. If row 2 is also missing after a failed probe, the flag stays false and ccAddr
	 * stays empty.
	 */
	public SmtpEMailer(String fromaddress, String toaddress, String ccaddress, String emailSub) throws Exception {
		if((fromaddress!=null) && (toaddress!=null) && (ccaddress!=null) && (emailSub!=null))
		{          
			this.toAddr = toaddress;
			this.fromAddr = fromaddress;
			this.subject = emailSub;
			// ID=1 is the primary settings row and ID=2, read in the catch below, is the
			// secondary.
			String query_str="select HOST,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+",TLSEnabled from AM_MAILSETTINGS where ID=1";
			ResultSet rs_smtp = AMConnectionPool.executeQueryStmt(query_str);
			if(rs_smtp.next()){
				this.serverAddr = rs_smtp.getString(1);
				this.serverPort = rs_smtp.getInt(2);
				this.username = rs_smtp.getString(3);
				this.password = rs_smtp.getString(4);
				Properties props = new Properties();
				props.put("mail.smtp.host", this.serverAddr);
				props.put("mail.smtp.port", String.valueOf(this.serverPort));
				
				//supportTLS 1- TLS enabled 0 - TLS not enabled
				
				if(rs_smtp.getString("TLSEnabled").equals("1"))
				props=supportTLS(props,this.username,this.serverPort);
				
				//Time Out values for SMTP mail transport protocol
				props.put("mail.smtp.timeout", "120000");
				props.put("mail.smtp.connectiontimeout", "30000");
				if(this.username!=null && this.username.length()>0)
					props.put("mail.smtp.auth", "true");
				Authenticator auth = null;	
				auth = new SMTPAuthenticator();
				this.mailProps = props;
				AMLog.debug("SMTP props###==>"+props);
				this.session = Session.getInstance(props,auth);
			}
			else{
				this.smtpServerSettingsSet = false;
				AMConnectionPool.closeResultSet(rs_smtp);
				return;
			}
			try{
				// Substring match: smtp.gmail.com, or any other host containing "gmail", is never
				// probed and counts as reachable.
				if(!(serverAddr.contains("gmail"))){
					connect(this.serverAddr, this.serverPort);
				}
				// ccAddr and the flag are set only after the probe has passed, or in the catch
				// once the secondary row has been loaded.
				this.ccAddr = ccaddress;  
				this.smtpServerSettingsSet = true;

			}
			catch(Exception ee){
				// The primary result set is closed before the secondary query, so the
				// rs_smtp.close() after the try is never reached on this path.
				AMConnectionPool.closeResultSet(rs_smtp);
				// primary server not reachable, fall back to the secondary mail settings
				String smtp_query="select HOST,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+",TLSEnabled from AM_MAILSETTINGS where ID=2";
				ResultSet rs_smtp1 = AMConnectionPool.executeQueryStmt(smtp_query);
				if(rs_smtp1.next()){
					this.serverAddr = rs_smtp1.getString(1);
					this.serverPort = rs_smtp1.getInt(2);
					this.username = rs_smtp1.getString(3);
					this.password = rs_smtp1.getString(4);
					Properties props1 = new Properties();
					props1.put("mail.smtp.host", this.serverAddr);

					props1.put("mail.smtp.port", String.valueOf(this.serverPort));
					// Only the exact string "1" enables TLS; a null column value leaves it off.
					if("1".equals(rs_smtp1.getString("TLSEnabled")))
					props1=supportTLS(props1,this.username,this.serverPort);
					
					//Time Out values for SMTP mail transport protocol
					props1.put("mail.smtp.timeout", "120000");
					props1.put("mail.smtp.connectiontimeout", "30000");
					if(this.username!=null && this.username.length()>0)
						props1.put("mail.smtp.auth", "true");
					// From here on serverAddr, serverPort and the credentials point at the
					// secondary server, and sendMessage connects there.
					this.session = Session.getInstance(props1, new SMTPAuthenticator());
					this.ccAddr = ccaddress;
					this.smtpServerSettingsSet = true; 
				}
				rs_smtp1.close();
				ee.printStackTrace();
				// The return still runs the finally block, so the probe socket is closed on this
				// path too.
				return;
			}finally{
				// Runs after both a successful and a failed probe, so the greeting socket is never
				// left open by this constructor.
				closeProbe();
			}
			rs_smtp.close();
		}
		else
		{
			AMLog.fatal( " MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : "+fromaddress+" | "+toaddress+" | "+ccaddress+" | "+emailSub);
		}
	}

	/**
	 * Sends through the AM_MAILSETTINGS row mailServerId (1 primary, 2 secondary), for example the
	 * server chosen for SMS. With checkReachability true, a server that does not answer the probe
	 * ("gmail" hosts are not probed) is replaced by the other row, as in the constructor above;
	 * with false the row is used as it is.
	 */
	public SmtpEMailer(String fromaddress, String toaddress, String ccaddress, String emailSub, int mailServerId, boolean checkReachability) throws Exception {
		if((fromaddress!=null) && (toaddress!=null) && (ccaddress!=null) && (emailSub!=null))
		{
			this.toAddr = toaddress;
			this.fromAddr = fromaddress;
			this.ccAddr = ccaddress;
			this.subject = emailSub;
			// A missing row leaves the flag false and skips the probe entirely.
			this.smtpServerSettingsSet = useMailSettings(mailServerId);
			// connect() re-assigns the same address and port, so on success the settings loaded by
			// useMailSettings stay in force.
			if(this.smtpServerSettingsSet && checkReachability && !(serverAddr.contains("gmail"))){
				try{
					connect(this.serverAddr, this.serverPort);
				}catch(Exception ee){
					ee.printStackTrace();
					// Swaps to the other row: 1 becomes 2, and any other id (2, or for example 3)
					// becomes 1. The replacement server is not probed. If its row is missing, the
					// flag turns false even though the original row existed.
					this.smtpServerSettingsSet = useMailSettings(mailServerId == 1 ? 2 : 1);
				}finally{
					closeProbe();
				}
			}
		}
		else
		{
			AMLog.fatal( " MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : "+fromaddress+" | "+toaddress+" | "+ccaddress+" | "+emailSub);
		}
	}

	/**
	 * Takes host, port, login and TLS from the AM_MAILSETTINGS row of the given id and builds the
	 * session from them. Returns false when there is no such row.
	 */
	private boolean useMailSettings(int mailServerId) throws Exception {
		java.sql.PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// The id is bound as a parameter, so the query text never contains caller data.
			ps = AMConnectionPool.getPreparedStatement("select HOST,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+",TLSEnabled from AM_MAILSETTINGS where ID=?");
			ps.setInt(1, mailServerId);
			rs = ps.executeQuery();
			// Returning false here leaves serverAddr, credentials and session exactly as they were
			// before the call.
			if(!rs.next()){
				return false;
			}
			this.serverAddr = rs.getString(1);
			this.serverPort = rs.getInt(2);
			this.username = rs.getString(3);
			this.password = rs.getString(4);
			Properties props = new Properties();
			props.put("mail.smtp.host", this.serverAddr);
			props.put("mail.smtp.port", String.valueOf(this.serverPort));
			// A null TLSEnabled value leaves TLS off instead of throwing.
			if("1".equals(rs.getString("TLSEnabled")))
				props=supportTLS(props,this.username,this.serverPort);
			props.put("mail.smtp.timeout", "120000");
			props.put("mail.smtp.connectiontimeout", "30000");
			if(this.username!=null && this.username.length()>0)
				props.put("mail.smtp.auth", "true");
			this.mailProps = props;
			this.session = Session.getInstance(props, new SMTPAuthenticator());
			return true;
		}finally{
			// Runs on the false return as well as on success or an exception, so the statement is
			// released in every case.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	/**
	 * Returns true only when an AM_MAILSETTINGS row matches this host and port string and its
	 * TLSEnabled is "1". When several rows match, the first one decides. A missing row, any other
	 * value, or a failing query (including a null column, whose NullPointerException lands in the
	 * catch) gives false.
	 */
	private boolean isTLSEnabled(String HOST,String PORT){
		boolean isTLS=false;
		AMConnectionPool.getInstance();
		String select="select TLSEnabled from AM_MAILSETTINGS where HOST='"+escapeSql(HOST)+"' and PORT='"+escapeSql(PORT)+"'";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(select);
			if(rs.next()){
				if(rs.getString("TLSEnabled").equals("1"))
					isTLS=true;
				else
					isTLS=false;
			}
		}catch (Exception ef){
			ef.printStackTrace();
		}finally
		{
			if (rs != null) {						        
				try{AMConnectionPool.closeStatement(rs);}catch(Exception exc){exc.printStackTrace();}
			}
		}   
		return isTLS;
	}

	/**
	 * Sends with reportException true and turns a MessagingException into user-facing advice.
	 * Network failures during sending are already caught inside the full overload, so what arrives
	 * here comes from building the message, for example an unparsable from address. The
	 * IOException for missing settings or a bad recipient passes through unchanged.
	 */
	public String sendMessage(String message, String SuccessMessage, String htmlMessage) throws IOException, MessagingException
	{
		try{  
			return (sendMessage(message, SuccessMessage, true,htmlMessage) );
		} catch(MessagingException mex) {
			mex.printStackTrace();
			Exception ex = mex;
			// Walks the getNextException chain; the first exception of a recognised type decides
			// the returned text.
			do {
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException)ex;

					// Get invalid addresses
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null) {
						AMLog.fatal( "MAIL : Invalid Addresses ... ");
						if (invalid != null) {
							for(int ii = 0; ii < invalid.length; ii++) {
								AMLog.fatal( "MAIL : Invalid addresses are ... " + invalid[ii]);
							}
						}
					}

					// Get valid unsent addresses
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) {
						AMLog.fatal( "MAIL :  Valid Unsent Addresses");

						if (validUnsent != null) {
							for(int ii = 0; ii < validUnsent.length; ii++) {
								AMLog.fatal( "MAIL Unsent Addresses are ..." + validUnsent[ii]);
							}
						}
					}

					// Get valid sent addresses
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) {
						AMLog.fatal( "MAIL : Valid Sent Addresses");
						if (validSent != null) {
							for(int ii = 0; ii < validSent.length; ii++) {
								AMLog.fatal( "MAIL : Valid Sent addresses are..." + validSent[ii]);
							}
						}
					}
					// A SendFailedException ends the search after its invalid, unsent and sent
					// address lists have been logged.
					return "Unable to send mail. Refer logs for details.";
				}
				else if(ex instanceof AuthenticationFailedException) {
					AMLog.fatal( "MAIL : Authentication failed in SMTP server '"+this.serverAddr+"' for user.." +username);
					return "Authentication failed in SMTP server '"+this.serverAddr+"'. Please verify if a valid User Name and password is provided in Admin --> Configure Mail Server option"; 
				} else if(ex instanceof UnknownHostException) {
					AMLog.fatal( "MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available --> "+this.serverAddr);
					return "SMTP Server specifed in Admin --> Configure Mail Server is not available. Please verify if the SMTP Server name is correct and the server is up and retry";
				}
				else if(ex instanceof ConnectException) {
					AMLog.fatal( "MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running --> "+this.serverPort);
					return "Invalid SMTP Server Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running and retry";
				}
				else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
					AMLog.fatal( "MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable --> "+this.serverAddr);
					return "SMTP Server specified in Admin --> Configure Mail Server ("+this.serverAddr+") is not reachable. Please verify if this machine/SMTP server is connected to the network and the SMTP Server is reachable from this machine.";
				}
			}while ((ex=((MessagingException)ex).getNextException())!=null);
			// Reached when no exception in the chain matches any case above.
			return "Unable to send Mail";
		}
	}
	/**
	 * Each overload passes reportException on: when true, missing settings or a bad address throw
	 * instead of returning text.
	 */
	public String sendMessage(String message, String successMessage, boolean reportException,String htmlMessage) throws IOException,MessagingException {
		// Defaults to MAILFORMAT_MIME, meaning a plain and an HTML alternative.
		return sendMessage(message, successMessage, reportException, htmlMessage, MAILFORMAT_MIME);
	}

	public String sendMessage(String message, String successMessage, boolean reportException,String htmlMessage, int mailFormat) throws IOException,MessagingException {
		// Adds no extra headers.
		return sendMessage(message, successMessage, reportException, htmlMessage, mailFormat, null);
	}

	public String sendMessage(String message, String successMessage, boolean reportException,String htmlMessage, int mailFormat, Properties mailHeaders) throws IOException,MessagingException {
		// Adds no file attachments.
		return sendMessage(message, successMessage, reportException, htmlMessage, mailFormat, mailHeaders, null);
	}

	public String sendMessage(String message, String successMessage, boolean reportException,String htmlMessage, int mailFormat, Properties mailHeaders, ArrayList fileList) throws IOException,MessagingException
	{
		// Adds no inline, Content-ID-referenced attachments.
		return sendMessage(message, successMessage, reportException, htmlMessage, mailFormat, mailHeaders, fileList, null);
	}

	public String sendMessage(String message, String successMessage, boolean reportException,String htmlMessage, int mailFormat, Properties mailHeaders, ArrayList fileList, HashMap mailAttachments) throws IOException,MessagingException
	{
		// Keeps each attachment's own file name.
		return sendMessage(message, successMessage, reportException, htmlMessage, mailFormat, mailHeaders, fileList, null, mailAttachments);
	}

	/**
	 * fileVsName maps the file name of an attachment in fileList to the name it is sent under (for
	 * example a screenshot file to its step name); a file without an entry keeps its own name.
	 */
	public String sendMessage(String message, String successMessage, boolean reportException,String htmlMessage, int mailFormat, Properties mailHeaders, ArrayList fileList, HashMap<String,String> fileVsName, HashMap mailAttachments) throws IOException,MessagingException
	{
		System.getSecurityManager();
		AMLog.debug("$$$$$$$$The smtpserversettingsset==>"+smtpServerSettingsSet);
		// Checked before any message is built, so nothing is sent without a session prepared by a
		// constructor.
		if (smtpServerSettingsSet == false)
		{
			AMLog.debug("MAIL : Settings not done!!");          
			if(reportException)
				throw new IOException("MailSettings not configured");
			else
				return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
		}
		 MimeMessage msg = new MimeMessage(session);
		 InternetAddress[] addressTo = null;
	        InternetAddress[] addressCC = null;
	        try {
	          // With reportException false, an unparsable address does not throw here but leaves a
	          // null entry in the returned array.
	          addressTo = getAddresses(this.toAddr, reportException);
	          addressCC = getAddresses(this.ccAddr, reportException);
	        } catch (IOException ioe) {
	          ioe.printStackTrace();

	          throw new IOException(ioe.getMessage());
	        }

	        // Custom headers go in first, so setFrom and setSubject below replace any From or
	        // Subject entry they contain.
	        addMailHeaders(msg, mailHeaders);

	        msg.setFrom(new InternetAddress(this.fromAddr));

	        msg.setRecipients(Message.RecipientType.TO, addressTo);

	        msg.setRecipients(Message.RecipientType.CC, addressCC);

	        // The subject is encoded as UTF-8 only when it contains non-ASCII characters; plain
	        // ASCII is left as it is.
	        msg.setSubject(this.subject, "UTF-8");

	        msg.setSentDate(new Date());

	        // Errors inside setMessageContent are printed and swallowed, so the message can go out
	        // with whatever content was set before the failure.
	        setMessageContent(msg, message, htmlMessage, mailFormat, fileList, fileVsName, mailAttachments);

	        // Fixes the MIME headers (content types, encodings, Message-ID) before the transport
	        // serialises the message.
	        msg.saveChanges();

	        try {
	          // For hosts containing "gmail", the static Transport.send connects by itself using
	          // the session's host, port and authenticator.
	          if (this.serverAddr.contains("gmail")) {
	            Transport transport = session.getTransport("smtp");
	            Transport.send(msg, msg.getAllRecipients());
	            transport.close();
	          } else {
	            // For every other host the transport connects explicitly with serverAddr and the
	            // stored credentials, on the port from mail.smtp.port.
	            Transport transport = session.getTransport("smtp");
	            try {
	              transport.connect(this.serverAddr, this.username, this.password);
	              transport.sendMessage(msg, msg.getAllRecipients());
	            } finally {
	              transport.close();
	            }
	          }
	        }
	        catch (Exception ex)
	        {
	          AMLog.debug("MAIL : Problem while Sending mail due to the Error Message : " + ex.getMessage() + " . The mail is to be sent from : " + this.fromAddr + " to : " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);
	          // Send failures do not leave this method: the returned text becomes the exception's
	          // toString instead of successMessage.
	          successMessage = String.valueOf(ex);
	          ex.printStackTrace();
	        }
	        // This "Sent" line is logged whether or not the send above succeeded.
	        AMLog.debug("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate());
	        return successMessage;
	      	
		}

		/**
		 * Shortcut with reportException true, plain text only, and no headers or attachments.
		 */
		public String sendSMSMessage(String message, String SuccessMessage, String htmlMessage) throws IOException,MessagingException
		{
			//Added for sending SMS message same as sendMessage.  
			return sendSMSMessage(message, SuccessMessage, true,htmlMessage, MAILFORMAT_PLAIN, null, null, null);
		}     
		/**
		 * Like sendMessage, but it parses the recipients inline and always connects explicitly,
		 * with no "gmail" branch. A bad To address throws or returns text depending on
		 * reportException, while a bad CC address throws AddressException uncaught here. Only
		 * MAILFORMAT_PLAIN sets a body; for any other format no content is set before saveChanges.
		 */
		public String sendSMSMessage(String message, String successMessage, boolean reportException,String htmlMessage, int mailFormat, Properties mailHeaders, ArrayList fileList, HashMap mailAttachments) throws IOException,MessagingException
		{
			if (this.smtpServerSettingsSet == false)
			{
				AMLog.debug("MAIL : Settings not done!!");          
				if(reportException)
					throw new IOException("MailSettings not configured");
				else
					return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
			}     
			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(this.fromAddr));  
			// Commas are the only delimiter; an empty toAddr gives a zero-length array.
			StringTokenizer toToken =  new StringTokenizer(toAddr,",");
			InternetAddress[] addressTo = new InternetAddress[toToken.countTokens()];
			int position=0;
			while (toToken.hasMoreTokens()) { 
				try{
					addressTo[position]= new InternetAddress(toToken.nextToken());
					position++;
				}catch(AddressException add){
					if(reportException)
						throw new IOException("Invalid character encountered when parsing mail address ["+add.getRef()+"] Only comma separated mail addresses allowed");
					else
						return "Invalid character encountered when parsing mail address["+add.getRef()+"] Only comma separated mail addresses allowed";
				}
			}
			StringTokenizer ccToken =  new StringTokenizer(ccAddr,",");
			InternetAddress[] addressCC = new InternetAddress[ccToken.countTokens()]; 
			int posn=0;    
			addMailHeaders(msg,mailHeaders);
			while (ccToken.hasMoreTokens()) {
				addressCC[posn]= new InternetAddress(ccToken.nextToken());
				posn++;
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);  
			msg.setRecipients(Message.RecipientType.CC, addressCC);
			msg.setSubject(subject, "UTF-8");
			msg.setSentDate(new Date());  
			//set text of the mail
			if(mailFormat==MAILFORMAT_PLAIN)// plain text
			{
				// setContent overrides the setText just before it, so the body is declared
				// text/plain with UTF-8.
				msg.setText(message); 
				msg.setContent(message, "text/plain; charset=UTF-8");  
			}
			//save the changes done to the mail
			msg.saveChanges(); 

			try {                
				Transport transport = session.getTransport("smtp");
				try {
					transport.connect(serverAddr, username, password);
					transport.sendMessage(msg, msg.getAllRecipients());
				} finally {
					transport.close();
				}
			} catch(Exception ex) {
				AMLog.debug("MAIL : Problem while Sending mail due to the Error Message : "+ex.getMessage()+" . The mail is to be sent from : "+this.fromAddr+" to : "+this.toAddr+" with CC to "+this.ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message); 
				successMessage = String.valueOf(ex); 
				ex.printStackTrace(); 
			}
			AMLog.debug("MAIL : Sent from "+this.fromAddr+" to "+this.toAddr+" with CC to "+this.ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and this message ("+message+") was sent at "+msg.getSentDate());  
			return successMessage;    
		}

		/**
		 * Holds nothing to release, because the probe sockets are closed inside the constructors.
		 */
		public void close() throws IOException
		{
		}

		/**
		 * Command-line greeting check that takes host, port and timeout in seconds. A missing or
		 * non-numeric argument throws before the try block, so it is not reported by the catch.
		 */
		public static void main(String[] args)
		{
			String targetAddress = args[0]; 
			int smtpPort = Integer.parseInt(args[1]);
			int socketTimeout = Integer.parseInt(args[2]);
			// Seconds to milliseconds; for example 10 becomes 10000.
			socketTimeout *= 1000; 
			try
			{     
				StartUtil.printStr("\nConnecting to SMTP server : " + targetAddress + " @ port " + smtpPort);
				Socket socket = new Socket(targetAddress, smtpPort);
				StartUtil.printStr("\nSocket openened successfully");
				BufferedReader sInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				new PrintWriter(socket.getOutputStream(), true);
				socket.setSoTimeout(socketTimeout);
				StartUtil.printStr("\nChecking if we are able to receive data");
				// Prints the success line only when the static receive read a reply starting with
				// a numeric code.
				if (receive(sInput))
					StartUtil.printStr("\nMail Server is discovered successfully");
			}catch ( Exception e){
				StartUtil.printStr("\nError Occured while connecting to the SMPT server : " + targetAddress + " @ port " + smtpPort);
				e.printStackTrace();
			}
		}
		/**
		   * This Method is added to return an InternetAddress array from a
		   * comma separated String.
		   * 
		   * @param addr
		   * 
		   *            comma separated String consisting of mail addresses.
		   * @return Internet Address array object.
		   */
		public InternetAddress[] getAddresses(String addr, boolean reportException) throws IOException
		{

			StringTokenizer token = new StringTokenizer(addr, ",");// $NON-NLS-1$
			InternetAddress[] address = new InternetAddress[token.countTokens()];
			int position = 0;
			while (token.hasMoreTokens())
			{
				try
				{
					address[position] = new InternetAddress(token.nextToken());
				}
				catch (AddressException add)
				{
					if(reportException)
						throw new IOException("Invalid character encountered when parsing mail address [" + add.getRef() + " ] "+"Only comma separated mail addresses allowed");
				}
				// The position advances even when parsing failed, so a failed token leaves a null
				// slot: three tokens with the second invalid give [addr1, null, addr3].
				position++;
			}
			return address;
		}

		/**
		 * Same reply parsing as the instance receive, but it prints the error and returns false
		 * instead of throwing.
		 */
		private static boolean receive(BufferedReader socketInput)
		{
			try
			{

				StringBuilder buffer = new StringBuilder();
				String str = null;
				int i = -1;

				boolean flag = true;
				while (flag)
				{
					if ((str = socketInput.readLine()) != null)
					{
						buffer.append(str);
						if (!socketInput.ready())
							flag = false;
					}
					else
					{
						throw new Exception("Connection closed before a reply was received");
					}
				}

				str = buffer.toString();
				i = Integer.parseInt(str.substring(0, 3).trim());

				return true;
			}
			catch (Exception e)
			{

				StartUtil.printStr("\nError Occured while receiving from the Mail server ");
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Builds the body for the chosen format and applies the configured transfer encoding to
		 * each text part. Any exception is printed and swallowed, so the message keeps whatever
		 * content was set up to that point.
		 */
		private void setMessageContent(MimeMessage msg,String message,String htmlMessage, int mailFormat, ArrayList attachments, HashMap<String,String> fileVsName, HashMap mailAttachments)
		{
			// A blank configured value falls back to base64.
			String transferEncoding = Constants.getTransferEncoding().trim();
			if(transferEncoding.equals("")){
				transferEncoding="base64";
			}

			try{
				if (mailFormat == MAILFORMAT_MIME)
				{
					// The plain and HTML parts are "alternative" renderings of one body. File
					// attachments need "mixed", whose first part is then that "alternative" body.
					Multipart alternative = new MimeMultipart("alternative");
					// Without files the top level is the alternative itself. With files it becomes
					// mixed, and its first part wraps the alternative by reference, so parts added
					// to the alternative later still end up inside it.
					Multipart multipart = alternative;
					if(attachments != null && attachments.size() > 0){
						multipart = new MimeMultipart("mixed");
						BodyPart alternativeBodyPart = new MimeBodyPart();
						alternativeBodyPart.setContent(alternative);
						multipart.addBodyPart(alternativeBodyPart);
					}

					BodyPart messageBodyPart = new MimeBodyPart();
					messageBodyPart.setText(message);

					alternative.addBodyPart(messageBodyPart);

					// Overrides the setText just above with an explicit UTF-8 text/plain type.
					messageBodyPart.setContent(message, "text/plain; charset=UTF-8");
					messageBodyPart.addHeader("Content-Transfer-Encoding", transferEncoding);               

					// The bare HTML alternative is added only when there are no inline
					// attachments; otherwise the HTML goes into the related part below.
					if(htmlMessage != null && (mailAttachments == null || mailAttachments.size() == 0)){
						messageBodyPart = new MimeBodyPart();					
						messageBodyPart.setContent(htmlMessage, "text/html; charset=UTF-8");					
						messageBodyPart.addHeader("Content-Transfer-Encoding", transferEncoding);						
						alternative.addBodyPart(messageBodyPart);
					}

					if(attachments != null && attachments.size() > 0)
					{
						String filePath = null;  
						for (int i = 0; i < attachments.size(); i++){     
							filePath = (String)attachments.get( i );
							BodyPart attachmentBodyPart = new MimeBodyPart();
							FileDataSource source = new FileDataSource(filePath); 

							// Each file's content type follows the static reportType, not the
							// file's extension.
							if("pdf".equals(reportType)){
								source.setFileTypeMap(new FileTypeMap(){
									public  String getContentType(File file){
										return "application/pdf";
									}
									public String getContentType(String fileName){
										return "application/pdf";				  
									}
								});
							}
							else if("excel".equals(reportType)){
								source.setFileTypeMap(new FileTypeMap(){
									public  String getContentType(File file){
										return "application/vnd.ms-excel";
									}
									public String getContentType(String fileName){
										return "application/vnd.ms-excel";				  
									}
								});
							}

							attachmentBodyPart.setDataHandler(new DataHandler(source));               
							String fileName = new File(filePath).getName();
							// Keys are bare file names, so "/tmp/shot1.png" is looked up as
							// "shot1.png".
							if(fileVsName != null && fileVsName.get(fileName) != null){
								fileName = fileVsName.get(fileName);
							}

							// Non-ASCII names become an encoded word in the =?UTF-8?B?...?= form;
							// pure ASCII names are returned unchanged.
							fileName = MimeUtility.encodeText(fileName, "UTF-8", "B");
							attachmentBodyPart.setFileName( fileName ); 
							multipart.addBodyPart( attachmentBodyPart );  	  
						}
					}

					if(mailAttachments != null && mailAttachments.size() > 0){					
						// The HTML part is added first so it becomes the root of the related part
						// that the images hang from.
						MimeMultipart html_mp = new MimeMultipart("related");					
						if(htmlMessage != null){
							BodyPart rel_html = new MimeBodyPart();
							rel_html.setContent(htmlMessage, "text/html; charset=UTF-8");
							rel_html.addHeader("Content-Transfer-Encoding", transferEncoding);
							html_mp.addBodyPart(rel_html);
						}

						Set keyset = mailAttachments.keySet();					

						for (Iterator keys = keyset.iterator(); keys.hasNext();) {
							String cid = (String) keys.next();
							String filepath = (String)mailAttachments.get(cid);
							MimeBodyPart rel_bpi = new MimeBodyPart();
							FileDataSource ifds = new FileDataSource(filepath);
							rel_bpi.setDataHandler(new DataHandler(ifds));
							// The map key becomes the Content-ID, so an entry "logo" is referenced
							// from the HTML as src="cid:logo".
							rel_bpi.setContentID("<" + cid + ">");
							rel_bpi.setDisposition("inline");
							html_mp.addBodyPart(rel_bpi);  
						}

						BodyPart alt_bp2 = new MimeBodyPart();					
						alt_bp2.setContent(html_mp);					
						alternative.addBodyPart(alt_bp2);	
					}

					// Sets the mixed part when files were attached, or the alternative otherwise.
					msg.setContent( multipart );              

				}else if(mailFormat == MAILFORMAT_PLAIN){// plain text
					msg.setText(message); 
					msg.setContent(message, "text/plain; charset=UTF-8");
					msg.addHeader("Content-Transfer-Encoding", transferEncoding);               
				}else{
					if(htmlMessage != null){
						msg.setContent(htmlMessage, "text/html; charset=UTF-8");
						msg.addHeader("Content-Transfer-Encoding", transferEncoding);
					}else{
						msg.setContent(message, "text/html; charset=UTF-8");		               
						msg.addHeader("Content-Transfer-Encoding", transferEncoding);
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}


		/**
		 * Each property becomes a header through addHeader, which appends to any existing value.
		 * propertyNames also includes defaults of the Properties object.
		 */
		private void addMailHeaders(MimeMessage msg, Properties mailHeaders)
		{
			if(mailHeaders != null)
			{
				try{
					// The try surrounds the whole loop, so the first header that fails stops all
					// remaining ones.
					Enumeration names = mailHeaders.propertyNames();
					while(names.hasMoreElements()){
						String headername = (String)names.nextElement();  
						msg.addHeader(headername, mailHeaders.getProperty(headername));
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}   
		/**
		 * An inner class that reads the outer instance's current username and password, so after a
		 * fallback to the secondary settings it supplies the secondary credentials.
		 */
		private class SMTPAuthenticator extends Authenticator
		{
			public PasswordAuthentication getPasswordAuthentication()
			{
				// The password is masked in the log; only the user name is written.
				AMLog.debug("@@@ the user & password==>"+username+"  &  *******");
				return new PasswordAuthentication(username, password);
			}
		}

	}
