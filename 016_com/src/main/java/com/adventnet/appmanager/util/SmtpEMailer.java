/*
 * Sends email through JavaMail to an SMTP server whose host, port and credentials come from
 * database settings tables or from a caller's Properties. Each constructor fills the address
 * fields, builds a javax.mail Session and sets smtpServerSettingsSet; every sendMessage and
 * sendSMSMessage overload ends in an eight-argument form that checks that flag first, so an
 * instance whose constructor returned early can only report "not configured". The eight-argument
 * sendMessage builds the message body for the chosen format, connects a Transport and returns
 * either the caller's success text or the text of the exception. A separate raw-socket path
 * (connect, receive and the static main/receive pair) opens a plain socket and reads the server
 * greeting to test reachability; the from/to/cc/subject constructor uses it to choose between
 * settings rows 1 and 2.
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
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Instance state is written by one constructor and then read by every send call, so one instance
 * carries one server, one sender and one recipient list.
 */
public class SmtpEMailer {

	/**
	 * Only 0 builds a multipart body and only 1 gives plain text; in sendMessage, 2 and any other
	 * value take the HTML branch.
	 */
	public static final int MAILFORMAT_MIME = 0;
	public static final int MAILFORMAT_PLAIN = 1;
	public static final int MAILFORMAT_HTML = 2;
	
	String serverAddr = "";
	String fromAddr ="noreply@mailer.example";
	/**
	 * Comma-separated list: "a@x,b@y" becomes two TO addresses, and an empty string gives a
	 * zero-length recipient array.
	 */
	public String toAddr = "";
	String subject = "";
	/**
	 * Same comma rule as toAddr; it stays empty unless the from/to/cc/subject constructor reaches
	 * one of its success paths.
	 */
	String ccAddr = "";
	int serverPort = 25;
	String sslenabled = "";
	/**
	 * Stays null when a constructor returns early; the send methods never touch it in that case
	 * because smtpServerSettingsSet is still false.
	 */
	javax.mail.Session session;
	String username = "";
	String password = "";
	boolean smtpServerSettingsSet = false;
	/**
	 * Static, so one assignment changes the content type of file attachments for every instance:
	 * "pdf" and "excel" force a fixed MIME type, and any other value leaves FileDataSource's own
	 * type lookup.
	 */
	public static String reportType="pdf";
	
	private Socket socket;
	/**
	 * Held in milliseconds; 0 (the default) means getSoTimeout falls back to
	 * Constants.socketTimeOut.
	 */
	private int socketTimeout;
	private BufferedReader socketInput;
	private PrintWriter socketOutput;

	public void setSoTimeout(int i) 
	{
		// Takes seconds: 5 is stored as 5000 ms.
		socketTimeout = i*1000;
	}

	public int getSoTimeout() 
	{
		// Any value that is not positive uses Constants.socketTimeOut, which is taken to be in
		// seconds and also multiplied by 1000.
		return socketTimeout > 0 ? socketTimeout : (Constants.socketTimeOut * 1000);
	}

	AMConnectionPool pool = AMConnectionPool.getInstance();
	
	/**
	 * Stores host and port in the same fields that sendMessage later passes to transport.connect,
	 * then probes them; any failure is wrapped once more in a plain Exception.
	 */
	public void connect(String host, int port) throws Exception	{
		serverAddr=host;
		serverPort = port;
		System.out.println("Inside the first connect");
		try {
			connect();
		}catch(Exception e){
			System.out.println("Thrown to the catch part");
			throw new Exception(e);
		}
	}
	/**
	 * Opens a socket, sets its read timeout and requires a parsable greeting; the socket stays
	 * open afterwards, so the caller must close it. A null serverAddr is only printed and does not
	 * throw.
	 */
	public void connect() throws Exception	{
		try {
			if(serverAddr!=null) {
				socket = new Socket(serverAddr, serverPort);
				System.out.println("Inside the connect");
				socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				socketOutput = new PrintWriter(socket.getOutputStream(),true);
				// The timeout is set before receive so that a server that accepts but never greets
				// makes readLine throw instead of blocking.
				socket.setSoTimeout(getSoTimeout());
				receive();
			}
			else	{
				System.out.println(" DEBUGSMTP : targetAddress not given");
			}
		}catch(Exception ex)	{
			System.out.println("the exception thrown");
			ex.printStackTrace();
			throw new Exception(ex);
		}
	}
	/**
	 * Joins lines until the reader has nothing more ready, then treats the first three characters
	 * as the reply code; "220 ready" gives 220. It throws on a closed stream, a non-numeric prefix
	 * or a reply shorter than three characters.
	 */
	private void receive() throws Exception	{
		System.out.println("Inside the receive");
		StringBuffer stringbuffer = new StringBuffer();
		String s = null;
		int i = -1;
		boolean flag = true;
		while (flag)	{
			if ((s = socketInput.readLine()) != null)	{
				stringbuffer.append(s);
				if (!socketInput.ready())	{
					flag = false;
				}
			}
			else	{
				throw new Exception("Connection closed before a reply was received");
			}
		}
		s = stringbuffer.toString();
		try	{
			i = Integer.parseInt(s.substring(0, 3).trim());
		}
		catch (Exception exception)	{
			System.out.println("Inside the receive catch");
			throw new Exception(exception);
		}
	}
	/**
	 * Looks up a configured mail-server resource that matches this host and port; on a match the
	 * session is built from that row and the flag is set, otherwise the flag stays false. Null
	 * from or to returns at once, leaving session null.
	 */
	public SmtpEMailer(String host,int port,String from,String to) throws Exception
	{	
		if((from == null) || (to == null))
		{			
			return;
		}
		toAddr = to;
		fromAddr=from;
		subject = FormatUtil.getString("am.fault.email.plaintext.subject",new String[]{OEMUtil.getOEMString("product.name")});
		// quotes are doubled so the host stays a single SQL string literal
		String safeHost = host != null ? host.replace("'", "''") : null;
		// The joined tables tie the SMTP config to its managed object; column 4 is PASSWORD
		// wrapped by DBQueryUtil.decode, and EMAILID is read by name below.
		String query = "select AM_SMTPServerConfig.HOST,PORT,USERNAME ,"+DBQueryUtil.decode("PASSWORD")+",EMAILID from AM_MailServerConfig,AM_SMTPServerConfig,AM_ManagedObject where  AM_ManagedObject.resourceid=resid and AM_SMTPServerConfig.HOST='"+safeHost+"' and type='MAIL-server' and id=SMTPID and PORT="+port;
		AMLog.debug("MailServer : Trying to Configure mail server for Host "+host+" running at port "+port);
		ResultSet set = AMConnectionPool.executeQueryStmt(query);
		if(!set.next())
		{
			smtpServerSettingsSet = false;
			set.close();
			return ;
		}
		serverAddr = set.getString(1);
		serverPort = set.getInt(2);
		username =set.getString(3);
		
		// Both recipient and sender become the row's EMAILID, so the from and to passed in are
		// kept only when no row matches, and then the flag is false.
		toAddr =  set.getString("EMAILID");
		fromAddr = toAddr;
		password = set.getString(4);
		
		Properties props = new Properties();
		props.put("mail.smtp.host", serverAddr);
		props.put("mail.smtp.port", String.valueOf(serverPort));
		// JavaMail takes these in milliseconds: reads wait up to 120 s and the connect up to 30 s.
		props.put("mail.smtp.timeout", "120000");
		props.put("mail.smtp.connectiontimeout", "30000");
		// SMTP AUTH is requested only when a user name is stored; with an empty name the transport
		// connects without authenticating.
		if(username != null && username.length()>0)
		{
			props.put("mail.smtp.auth", "true");
		}
		session = javax.mail.Session.getInstance(props, null);
		smtpServerSettingsSet = true;
		set.close();
	}

	/**
	 * Takes all settings from the caller's Properties and sets the flag without checking anything.
	 * mail.smtp.port must be present and numeric, or parseInt throws NumberFormatException. The
	 * caller's object itself gains the two timeout entries and becomes the session's properties.
	 */
	public SmtpEMailer(java.util.Properties mailProperties, String to, String from, String sub){
		toAddr = to;
		fromAddr = from;
		subject = sub;
		serverAddr = mailProperties.getProperty("mail.smtp.host");
		serverPort = Integer.parseInt(mailProperties.getProperty("mail.smtp.port"));
		username = mailProperties.getProperty("mail.smtp.username");
		password = mailProperties.getProperty("mail.smtp.password");
		mailProperties.put("mail.smtp.timeout", "120000");
		mailProperties.put("mail.smtp.connectiontimeout", "30000");
		ccAddr = "";
		smtpServerSettingsSet = true;
		session = javax.mail.Session.getInstance(mailProperties, null);
	}
	
	/**
	 * Reads mail settings row 1 and probes it with a raw socket; if the probe fails it switches to
	 * row 2 without probing it. The flag ends true when row 1 answers or when row 2 exists. Any
	 * null argument is logged and leaves the instance unconfigured.
	 */
	public SmtpEMailer(String from,String to,String ccAddress,String sub) throws Exception 
	{
		if((from == null) || (to == null) || (ccAddress == null) || (sub== null))
		{
			AMLog.fatal(" MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : "+from+" | "+to+" | "+ccAddress+" | "+sub);
			return;
		}	
		
		toAddr = to;
		fromAddr = from;
		subject = sub;
		String query = "select HOST,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" from AM_MAILSETTINGS where ID=1";
		ResultSet set = AMConnectionPool.executeQueryStmt(query);
		if(!set.next())
		{
			smtpServerSettingsSet = false;
			set.close();
			return ;
		}
		
		serverAddr = set.getString(1);
		serverPort = set.getInt(2);
		username =set.getString(3);
		password = set.getString(4);
		
		Properties props = new Properties();
		props.put("mail.smtp.host", serverAddr);
		props.put("mail.smtp.port", String.valueOf(serverPort));
		props.put("mail.smtp.timeout", "120000");
		props.put("mail.smtp.connectiontimeout", "30000");
		if(username != null && username.length()>0)
		{
			props.put("mail.smtp.auth", "true");
		}
		session = javax.mail.Session.getInstance(props, null);
		
		// The probe needs a greeting whose first three characters parse as a number, not just an
		// open port, before row 1 is kept.
		try{
			this.connect(serverAddr, serverPort);	//NO I18N
		}catch(Exception e){
			// Row 1's result set is closed here because the return statements in this catch skip
			// the close at the end of the constructor.
			set.close();
			// primary server unreachable: fall back to the secondary mail settings
			query = "select HOST,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" from AM_MAILSETTINGS where ID=2";
			ResultSet set2 = AMConnectionPool.executeQueryStmt(query);
			if(set2.next()){
				serverAddr = set2.getString(1);
				serverPort = set2.getInt(2);
				username =set2.getString(3);
				password = set2.getString(4);
				
				Properties props2 = new Properties();
				props2.put("mail.smtp.host", serverAddr);
				props2.put("mail.smtp.port", String.valueOf(serverPort));
				props2.put("mail.smtp.timeout", "120000");
				props2.put("mail.smtp.connectiontimeout", "30000");
				if(username != null && username.length()>0)
				{
					props2.put("mail.smtp.auth", "true");
				}
				session = javax.mail.Session.getInstance(props2, null);
				ccAddr = ccAddress;
				smtpServerSettingsSet = true;
				set2.close();
				e.printStackTrace();
				return;
			}
			set2.close();
			smtpServerSettingsSet = false;
			return;
		}finally{
			// Runs on every exit, including the returns inside the catch, so a probe socket never
			// stays open past construction.
			if(socket != null) {
				try { socket.close(); } catch(IOException ioe) { }
			}
		}
		ccAddr = ccAddress;
		smtpServerSettingsSet = true;
		set.close();
	}
	
	/**
	 * Calls the four-argument form with reportException true, so a missing configuration or a bad
	 * TO address arrives as an IOException, which passes through uncaught. A MessagingException is
	 * turned into a message for the user by the loop below.
	 */
	public String sendMessage(String message,String SuccessMessage,String htmlMessage) throws IOException ,MessagingException
	{
		try {
			return sendMessage(message,SuccessMessage, true, htmlMessage);
		}catch (javax.mail.MessagingException mex) {
			mex.printStackTrace();
			Exception ex = mex;
			// Checks mex first and then each exception from getNextException; the first type that
			// matches returns its text, and a null next exception falls through to the generic
			// text.
			do {
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException) ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null) {
						AMLog.fatal("MAIL : Invalid Addresses ... ");
						if (invalid != null) {
							for (int i = 0; i < invalid.length; i++)
								AMLog.fatal("MAIL : Invalid addresses are ... "+invalid[i]);
						}
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) {
						AMLog.fatal("MAIL :  Valid Unsent Addresses");
						if (validUnsent != null) {
							for (int i = 0; i < validUnsent.length; i++)
								AMLog.fatal("MAIL Unsent Addresses are ..."+validUnsent[i]);
						}
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) {
						AMLog.fatal("MAIL : Valid Sent Addresses");
						if (validSent != null) {
							for (int i = 0; i < validSent.length; i++)
								AMLog.fatal("MAIL : Valid Sent addresses are..."+ validSent[i]);
						}
					}

					// SendFailedException carries three address lists; all of them are logged
					// before the generic text is returned.
					return "Unable to send mail. Refer logs for details.";
				}
				else if(ex instanceof AuthenticationFailedException){
					
					AMLog.fatal("MAIL : Authentication failed in SMTP server '"+serverAddr+"' for user.."+username);
					return "Authentication failed in SMTP server '"+serverAddr+"'. Please verify if a valid User Name and password is provided in Admin --> Configure Mail Server option";
				}
				else if(ex instanceof UnknownHostException){

					AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available --> "+serverAddr);
					return "SMTP Server specifed in Admin --> Configure Mail Server is not available. Please verify if the SMTP Server name is correct and the server is up and retry";
				}
				else if(ex instanceof ConnectException){
					
					AMLog.fatal("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running --> "+serverPort);
					
					return "Invalid SMTP Server Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running and retry";
				}
				else if(ex instanceof NoRouteToHostException || ex instanceof SocketException){

					AMLog.fatal("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable --> "+serverAddr);
					return "SMTP Server specified in Admin --> Configure Mail Server ("+serverAddr+") is not reachable. Please verify if this machine/SMTP server is connected to the network and the SMTP Server is reachable from this machine.";
				}
			} while ((ex = ((MessagingException) ex).getNextException()) != null);

			return "Unable to send Mail";
		}	
}
	
	/**
	 * Each shorter overload passes one default to the next: format MAILFORMAT_MIME, then null
	 * headers, null file list and null inline attachments.
	 */
	public String sendMessage(String message,String SuccessMessage, boolean reportException,String htmlMessage) throws IOException ,MessagingException 
	{
		return this.sendMessage(message, SuccessMessage, reportException, htmlMessage, 0);
	}
	public String sendMessage(String message,String SuccessMessage, boolean reportException,String htmlMessage, int mailFormat) throws IOException ,MessagingException 
	{
		return this.sendMessage(message, SuccessMessage, reportException, htmlMessage, mailFormat, null);
	}
	public String sendMessage(String message,String SuccessMessage, boolean reportException,String htmlMessage, int mailFormat, java.util.Properties headerProps) throws IOException ,MessagingException 
	{
		return this.sendMessage(message, SuccessMessage, reportException, htmlMessage, mailFormat, headerProps, null);
	}
	public String sendMessage(String message,String SuccessMessage, boolean reportException,String htmlMessage, int mailFormat, java.util.Properties headerProps,ArrayList filelist) throws IOException ,MessagingException 
	{
		return this.sendMessage(message, SuccessMessage, reportException, htmlMessage, mailFormat, headerProps, filelist, null);
	}
	
	/**
	 * The message is built in this order: sender, TO list, headers, CC list, subject, date, body
	 * by format, then send. A send failure is not rethrown: the returned string becomes the
	 * exception's text, so callers must compare the result with the SuccessMessage they passed to
	 * detect it.
	 */
	public String sendMessage(String message,String SuccessMessage, boolean reportException,String htmlMessage, int mailFormat, java.util.Properties headerProps,ArrayList filelist,HashMap attachments) throws IOException ,MessagingException 
	{
		// With reportException false the caller gets advice text back instead of an exception.
		if(!smtpServerSettingsSet)
		{
			AMLog.debug("MAIL : Settings not done!!");
			if(reportException)
			{
				throw new java.io.IOException("MailSettings not configured");
			}
			return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
		}

		javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(session);
		msg.setFrom(new javax.mail.internet.InternetAddress(fromAddr));
		InternetAddress addressTo[];
		InternetAddress addressCC[];

		StringTokenizer toToken = new StringTokenizer(toAddr, ",");
		// The array is sized from the token count before parsing, and the first address that does
		// not parse ends the method, so a partly filled array is never sent.
		addressTo = new InternetAddress[toToken.countTokens()];
		int posn = 0;
		String transferEncoding = Constants.getTransferEncoding().trim();
		// An empty configured encoding falls back to base64 for every body part.
		if(transferEncoding.equals(""))
		{
			transferEncoding = "base64";
		}
		while (toToken.hasMoreTokens())
		{
			try {
				addressTo[posn] = new InternetAddress(toToken.nextToken());
				posn++;
			}catch (AddressException add) {
				if(reportException)
				{
					throw new java.io.IOException("Invalid character encountered when parsing mail address ["+add.getRef()+"]"+" Only comma separated mail addresses allowed");
				}
				else
				{
					return "Invalid character encountered when parsing mail address[" +add.getRef()+"]"+" Only comma separated mail addresses allowed";
				}
			}
		}
		StringTokenizer ccToken = new StringTokenizer(ccAddr, ",");
		addressCC = new InternetAddress[ccToken.countTokens()];
		posn = 0;

		// Each property becomes an extra header; a failure here is printed and the mail is still
		// sent.
		if(headerProps != null)
		{
			try {
				addMailHeaders(msg,headerProps);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		// CC parsing has no catch of its own, so a bad CC address leaves this method as an
		// AddressException, which is a MessagingException.
		while (ccToken.hasMoreTokens())
		{
			addressCC[posn] = new InternetAddress(ccToken.nextToken());
			posn++;
		}
		msg.setRecipients(javax.mail.Message.RecipientType.TO, addressTo);
		msg.setRecipients(javax.mail.Message.RecipientType.CC, addressCC);
		msg.setSubject(subject,"UTF-8");
		msg.setSentDate(new Date());
		
		if (mailFormat == MAILFORMAT_MIME) 
		{
			// "alternative" lets the client show either the plain or the HTML part, preferring the
			// last one it can render, so the HTML part must follow the plain part. With files,
			// "mixed" keeps them as separate attachments after that "alternative" body.
			javax.mail.Multipart alternative = new javax.mail.internet.MimeMultipart("alternative");
			// Without files, the "alternative" part is the whole body; with files it is wrapped as
			// the first part of a "mixed" container, and the files follow it.
			javax.mail.Multipart multipart = alternative;
			if (filelist!=null && filelist.size()>0){
				multipart = new javax.mail.internet.MimeMultipart("mixed");
				BodyPart alternativeBodyPart = new javax.mail.internet.MimeBodyPart();
				alternativeBodyPart.setContent(alternative);
				multipart.addBodyPart(alternativeBodyPart);
			}
			
			BodyPart messageBodyPart = new javax.mail.internet.MimeBodyPart();  			
			messageBodyPart.setText(message);
			alternative.addBodyPart(messageBodyPart);
			
			// setContent replaces what setText stored so that the plain part carries an explicit
			// UTF-8 content type; it is added before any HTML part, as the ordering above
			// requires.
			messageBodyPart.setContent(message,"text/plain; charset=UTF-8");
			messageBodyPart.addHeader("Content-Transfer-Encoding", transferEncoding);
			// With inline images the HTML is not added here but inside the "related" part built
			// below, so it appears only once.
			if(htmlMessage!=null && (attachments == null || attachments.size()==0))
			{
				messageBodyPart = new javax.mail.internet.MimeBodyPart();
				messageBodyPart.setContent(htmlMessage, "text/html; charset=UTF-8");
				messageBodyPart.addHeader("Content-Transfer-Encoding", transferEncoding);
				alternative.addBodyPart(messageBodyPart);
			}
			if (filelist!=null&& filelist.size()>0){
				String filePath = null;
				for(int i=0;i<filelist.size();i++)
				{
					filePath = (String) filelist.get(i);
					BodyPart attachmentBodyPart = new javax.mail.internet.MimeBodyPart();
					FileDataSource source = new FileDataSource(filePath);
					// Every file in the list gets the same type from the static reportType; the
					// file's extension is not looked at for these two values.
					if("pdf".equals(reportType)){
						source.setFileTypeMap(new FileTypeMap(){
							public String getContentType(java.io.File f){
								return "application/pdf";
							}
							public String getContentType(String s){
								return "application/pdf";
							}
						});
					}else if("excel".equals(reportType)){
						source.setFileTypeMap(new FileTypeMap(){
							public String getContentType(java.io.File f){
								return "application/vnd.ms-excel";
							}
							public String getContentType(String s){
								return "application/vnd.ms-excel";
							}
						});
					}
					attachmentBodyPart.setDataHandler(new DataHandler(source));
					String s = new File(filePath).getName();
					// B-encoding with UTF-8 keeps non-ASCII file names valid in the header; a name
					// that is plain ASCII, such as "report.pdf", comes back unchanged.
					s  = MimeUtility.encodeText(s, "UTF-8", "B");
					attachmentBodyPart.setFileName(s);
					multipart.addBodyPart(attachmentBodyPart);
				}
			}
			// Keys are content IDs and values are file paths; HTML can show an image with "cid:"
			// plus its key, since the Content-ID header is the key in angle brackets. The related
			// part is added after the plain part, so it becomes the preferred alternative.
			if(attachments != null && attachments.size()>0) {
				Multipart html_mp = new javax.mail.internet.MimeMultipart("related");
				// With no HTML text the related part holds only the image parts.
				if(htmlMessage!=null) {
					BodyPart rel_html = new javax.mail.internet.MimeBodyPart();
					rel_html.setContent(htmlMessage, "text/html; charset=UTF-8");
					rel_html.addHeader("Content-Transfer-Encoding", transferEncoding);
					html_mp.addBodyPart(rel_html);
				}
				Set keyset = attachments.keySet();
				Iterator keys = keyset.iterator();
				while(keys.hasNext()) {
					String cid = (String)keys.next();
					String filepath = (String)attachments.get(cid);
					MimeBodyPart rel_bpi = new javax.mail.internet.MimeBodyPart();
					FileDataSource ifds = new FileDataSource(filepath);
					rel_bpi.setDataHandler(new DataHandler(ifds));
					rel_bpi.setContentID("<" + cid + ">");
					rel_bpi.setDisposition("inline");
					html_mp.addBodyPart(rel_bpi);
				}
				BodyPart alt_bp2 = new javax.mail.internet.MimeBodyPart();
				alt_bp2.setContent(html_mp);
				alternative.addBodyPart(alt_bp2);
			}
			msg.setContent(multipart);
		} 
		else if(mailFormat == MAILFORMAT_PLAIN) 
		{
			msg.setText(message);
			msg.setContent(message,"text/plain; charset=UTF-8");
			msg.addHeader("Content-Transfer-Encoding", transferEncoding);
		}
		else 
		{
			// When no HTML text is given, the plain message is sent with an HTML content type.
			if(htmlMessage !=null)
			{
				msg.setContent(htmlMessage, "text/html; charset=UTF-8");
				msg.addHeader("Content-Transfer-Encoding", transferEncoding);
			}
			else 
			{
				msg.setContent(message, "text/html; charset=UTF-8");
				msg.addHeader("Content-Transfer-Encoding", transferEncoding);
			}
		}
		// Updates the headers from the content just set, which must happen before the transport
		// writes the message.
		msg.saveChanges();
		// The connect passes host, user and password explicitly; close runs in the finally block
		// even when the connect or send throws.
		try {
			Transport transport = session.getTransport("smtp");
			try {
				transport.connect(serverAddr, username, password);
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				transport.close();
			}
		}catch(Exception ex){
			System.out.println("MAIL : Problem while Sending mail due to the Error Message : "+ex.getMessage()+" . The mail is to be sent from : "+fromAddr+ " to : "+ toAddr + " with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+subject+"' and the mail message is -> "+message );
			// The returned text becomes the exception's toString, for example one that starts with
			// "javax.mail.AuthenticationFailedException".
			SuccessMessage=String.valueOf(ex);
			ex.printStackTrace();
		}

		// This line runs after a failure too, so "Sent" in the log does not prove delivery.
		AMLog.debug("MAIL : Sent from "+fromAddr+ " to "+ toAddr + " with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+subject+"' and this message ("+message +") was sent at "+msg.getSentDate());
		return SuccessMessage;
	}

	/**
	 * Sends as plain text with reportException true and without extra headers or attachments.
	 */
	public String sendSMSMessage(String message,String SuccessMessage,String htmlMessage) throws IOException ,MessagingException
	{
		return this.sendSMSMessage(message, SuccessMessage, true, htmlMessage, MAILFORMAT_PLAIN,null, null, null);
	}
	
	/**
	 * Same checks, address parsing and sending as the eight-argument sendMessage, but no
	 * Content-Transfer-Encoding header is added to the body.
	 */
	public String sendSMSMessage(String message,String SuccessMessage, boolean reportException,String htmlMessage, int mailFormat, java.util.Properties headerProps,ArrayList filelist,HashMap attachments) throws IOException ,MessagingException 
	{
		if(!smtpServerSettingsSet)
		{
			AMLog.debug("MAIL : Settings not done!!");
			if(reportException)
			{
				throw (new IOException("MailSettings not configured"));
			}
			return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
		}

		javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(session);
		msg.setFrom(new javax.mail.internet.InternetAddress(fromAddr));
		InternetAddress addressTo[];
		InternetAddress addressCC[];

		StringTokenizer toToken = new StringTokenizer(toAddr, ",");
		addressTo = new InternetAddress[toToken.countTokens()];
		int posn = 0;
		while (toToken.hasMoreTokens())
		{
			try {
				addressTo[posn] = new InternetAddress(toToken.nextToken());
				posn++;
			}catch (AddressException add) {
				if(reportException)
				{
					throw (new IOException("Invalid character encountered when parsing mail address ["+add.getRef()+"]"+" Only comma separated mail addresses allowed"));
					}
				else
				{
					return "Invalid character encountered when parsing mail address[" +add.getRef()+"]"+" Only comma separated mail addresses allowed";
				}
			}
		}
	StringTokenizer ccToken = new StringTokenizer(ccAddr, ",");
	addressCC = new InternetAddress[ccToken.countTokens()];
	posn = 0;

	if(headerProps != null)
{
	try {
		addMailHeaders(msg,headerProps);
	}catch(Exception e) {
		e.printStackTrace();
	}
}
	while (ccToken.hasMoreTokens())
{
	addressCC[posn] = new InternetAddress(ccToken.nextToken());
	posn++;
}
	msg.setRecipients(javax.mail.Message.RecipientType.TO, addressTo);
	msg.setRecipients(javax.mail.Message.RecipientType.CC, addressCC);
	msg.setSubject(subject,"UTF-8");
	msg.setSentDate(new Date());

// The body is set only for MAILFORMAT_PLAIN.
if(mailFormat ==MAILFORMAT_PLAIN)
{
	msg.setText(message);
	msg.setContent(message,"text/plain; charset=UTF-8");
}
msg.saveChanges();
try {
	Transport transport = session.getTransport("smtp");
	try {
		transport.connect(serverAddr, username, password);
		transport.sendMessage(msg, msg.getAllRecipients());
	} finally {
		transport.close();
	}
}catch(Exception ex){
	System.out.println("MAIL : Problem while Sending mail due to the Error Message : "+ex.getMessage()+" . The mail is to be sent from : "+fromAddr+ " to : "+ toAddr + " with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+subject+"' and the mail message is -> "+message );
	SuccessMessage=String.valueOf(ex);
	ex.printStackTrace();
}

AMLog.debug("MAIL : Sent from "+fromAddr+ " to "+ toAddr + " with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+subject+"' and this message ("+message +") was sent at "+msg.getSentDate());
return SuccessMessage;
}
	public void close() throws IOException
	{
		
	}
	/**
	 * Reachability test from the command line: the arguments are host, port and timeout in
	 * seconds. Success is printed only when the greeting's first three characters parse as a
	 * number.
	 */
	public static void main(String[] args) {
		String targetAddress = args[0];
		int smtpPort = Integer.parseInt(args[1]);
		int socketTimeout = Integer.parseInt(args[2]);
		
		// 10 given on the command line becomes a 10000 ms read timeout.
		socketTimeout = socketTimeout*1000; // Converting to Milli Seconds
		try {
			System.out.println("\nConnecting to SMTP server : " + targetAddress + " @ port " + smtpPort);
			Socket socket = new Socket(targetAddress, smtpPort);
			System.out.println("\nSocket openened successfully");
			BufferedReader socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			new PrintWriter(socket.getOutputStream(),true);
			socket.setSoTimeout(socketTimeout);
			System.out.println("\nChecking if we are able to receive data");
			if (receive(socketInput)) 
			{
				System.out.println("\nMail Server is discovered successfully");	
			}
		}catch(Exception e) {
			System.out.println("\nError Occured while connecting to the SMPT server : " + targetAddress + " @ port " + smtpPort);
			e.printStackTrace();
		}
	}
	/**
	 * Same read-and-parse rule as the instance receive, but any failure is printed and reported as
	 * false instead of thrown.
	 */
	private static boolean receive(BufferedReader socketInput) {
		try {
			StringBuffer stringbuffer = new StringBuffer();
			String s = null;
			int i = -1;
			boolean flag = true;
			while (flag)	{
				if ((s = socketInput.readLine()) != null) 	{
					stringbuffer.append(s);
					if (!socketInput.ready())	{
						flag = false;
					}
				}
				else	{
					throw new Exception("Connection closed before a reply was received");
				}
			}
			s = stringbuffer.toString();
			i = Integer.parseInt(s.substring(0, 3).trim());
			return true;
		}
		catch (Exception e)	{
			System.out.println("\nError Occured while receiving from the Mail server " );
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * propertyNames also lists names from the Properties defaults, and addHeader appends, so a
	 * header that is already present gains a second value instead of being replaced.
	 */
	private void addMailHeaders(MimeMessage msg,Properties props) throws Exception
	{
		Enumeration hNames = props.propertyNames();
		while(hNames.hasMoreElements()) {
			String headerName = (String)hNames.nextElement();
				msg.addHeader(headerName,props.getProperty(headerName));
		}
	}
}
