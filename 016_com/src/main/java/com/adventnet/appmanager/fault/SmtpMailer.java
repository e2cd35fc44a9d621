package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.SmtpEMailer;

import java.util.Properties;

/**
 * This class sends a mail using the given properties.\n
 * @see com.adventnet.appmanager.util.SmtpEMailer
 */
public class SmtpMailer extends SmtpEMailer{
		
	/** This is the constructor which takes properties,To, from and subject.\n
	 * @param mailProperties The mail properties.\n
	 * @param to The address to sent the mail to.\n
	 * @param from The address from which mail is sent.\n
	 * @param subject The subject of the mail to be sent.\n
	 */
	public SmtpMailer(Properties mailProperties, String to, String from, String subject){
		// Each constructor passes its arguments on unchanged to SmtpEMailer.
		super(mailProperties, to, from, subject);
	} 
	
	/** This is the constructor which takes from, To, cc and subject.\n
	 * @param from The address from which mail is sent.\n
	 * @param to  The address to sent the mail to.\n
	 * @param ccAddress The cc address of the mail.\n
	 * @param subject The subject of the mail to be sent.\n
	 */
	public SmtpMailer(String from, String to, String ccAddress, String subject) throws Exception{
		// The argument order here is from, to, cc, subject, unlike the first constructor's to,
		// from. This overload is told apart from the next one only by the int port in the second
		// position.
		super(from, to, ccAddress, subject);
	} 

	/** This is the constructor which takes from, To, cc, subject and the mail server to use.\n
	 * @param mailServerId The id of the mail server settings (1 primary, 2 secondary).\n
	 * @param checkReachability Whether an unreachable server is replaced by the other one.\n
	 */
	public SmtpMailer(String from, String to, String ccAddress, String subject, int mailServerId, boolean checkReachability) throws Exception{
		super(from, to, ccAddress, subject, mailServerId, checkReachability);
	}
	
	/** This is the constructor which takes host,port,from and to addresses.\n
	 * @param host The SMTP host that exists to send the mails\n
	 * @param port The port on which the SMTP server listens to mails.\n
	 * @param from The from address of the mail to be sent.\n
	 * @param to The address to sent the mail to.\n
	 */
	 public SmtpMailer(String host, int port,String from, String to) throws Exception{
		super(host, port, from, to);
	 }
}
