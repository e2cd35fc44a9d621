package com.adventnet.appmanager.fault;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * This class is used to check if a e-mail is delivered correctly through POP OR IMAP.
 */
public class PopMailer{

	/**
	 * access method for host
	 * THis contains the name of POP host through which mails are read
	 * @return String
	 */
	public String getHost() {
		return host;
	}
	/**
	 * mutator method for host
	 * THis contains the name of POP host through which mails are read
	 * @param host name of POP host 
	 */
	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * access method for password
	 * THis contains the password of the user name through which mails to be read
	 * @return String
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * mutator method for password
	 * THis contains the password of the user name through which mails to be read
	 * @param password password of the user name through which mails to be read
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * access method for port
	 * THis contains the port on which the POP service runs
	 * @return port on which the POP service runs
	 */
	public int getPort() {
		return port;
	}
	/**
	 * mutator method for port
	 * THis contains the port on which the POP service runs
	 * @param port port on which the POP service runs
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * access method for username
	 * THis contains the user name through which incoming mails to be read \n
	 * This user name itself may be a POP user.
	 * @return String
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * mutator method for username
	 * THis contains the user name through which incoming mails to be read \n
	 * This user name itself may be a POP user.
	 * @param username user name through which incoming mails to be read  
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Only stores the connection details; nothing connects until getMessage is called, and the
	 * default port of 110 is always overwritten here.
	 */
	public PopMailer(String host, int port, String username,String password){
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}
	/**
	 * Checks if a e-mail is delivered correctly through POP OR IMAP.
	 * @return boolean
	 * @throws Exception
	 */
	public boolean getMessage() throws Exception{	
		// Tries the stores in the order pop3, then imap, then pop, with the same host, port and
		// credentials each time. The third attempt is not caught, so its failure is thrown out of
		// this method.
		Properties props = new Properties();
		props.put("mail.store.protocol","pop3");
		
		Session session = Session.getInstance(props);
		Store store = session.getStore();
		try{
			store.connect(host, port, username, password);
		}catch(Throwable t){
			// A new Session is built from the changed Properties so that getStore picks up the new
			// protocol; the old session keeps the protocol it was created with.
			props.put("mail.store.protocol","imap");
			session = Session.getInstance(props);
			store = session.getStore();
			
			try{
				store.connect(host, port, username, password);
			}catch(Throwable th){
				System.out.println("#########Both POP3 and IMAP4 failed.################");
				props.put("mail.store.protocol","pop");
				session = Session.getInstance(props);
				store = session.getStore();
				store.connect(host, port, username, password);
				System.out.println("#########Connected with POP protocol.################");

			}
		}

		Folder folder = null;
		try{
		folder = store.getDefaultFolder();
		folder = folder.getFolder("INBOX");

		// The folder must be opened READ_WRITE, or the DELETED flag set below could not be stored.
		folder.open(Folder.READ_WRITE);

		Message[] messages = folder.getMessages();
		/*Iterate through the messages to find the test mail \n
		 * and mark it for deletion.*/
		for (int i =0; i < messages.length; i++){
			String subject = messages[i].getSubject();
			System.out.println(subject);
			if(subject != null && subject.equals("Test Mail from Applications Manager")){
				System.out.println("Mail found");
				messages[i].setFlag(Flags.Flag.DELETED,true);
				messages[i].toString();
				// Closing with true expunges the flagged test mail, so a later check cannot find
				// the same mail again.
				folder.close(true);
				store.close();
				return true;
			}
		}
		// When nothing matches, no message was flagged, so this expunge removes nothing.
		folder.close(true);
		store.close();
		return false;
		}finally{
			if(folder != null && folder.isOpen()){
				folder.close(false);
			}
			if(store.isConnected()){
				store.close();
			}
		}
	}
	
	private String username = null;
	private String password = null;
	private String host = "";
	private int port = 110;
	
	
  /**
   * Expects host, port, username and password as the first four arguments. Fewer arguments, or a
   * non-numeric port, throw before any connection is tried.
   */
  public static void main(String args[]) throws Exception{
	  String host = args[0];
	  int port = Integer.parseInt(args[1]);
	  String username = args[2];
	  String password = args[3];
	 Properties properties = new Properties();

	 properties.put("mail.store.protocol","pop3");
	 Session session = Session.getInstance(properties);
	 Store store = session.getStore();
	 try{
		store.connect(host, port, username, password);
		System.out.println("\nConnected with POP Server");
	}catch(Exception e){
	   System.out.println("######### Connection with POP3 failed. #########");
	   e.printStackTrace();
	    properties.put("mail.store.protocol","imap");
		Session session1 = Session.getInstance(properties);
		store = session1.getStore();
	    try{
		   store.connect(host, port, username, password);
		   System.out.println("\nConnected with IMAP protocol");
	   }catch(Exception ex){
		   System.out.println("######### Connection with IMAP4 failed. #########");
	   	   ex.printStackTrace();
	   	  properties.put("mail.store.protocol","pop");
	 	  Session session2 = Session.getInstance(properties);
	 	  store = session2.getStore();
	     try{
				store.connect(host, port, username, password);
				System.out.println("\nConnected with POP protocol.");
			}catch(Exception exp){
				// If all three protocols fail, main ends here quietly and never opens the inbox.
				return;
			}
	    }
    }
    // Errors after connecting are printed, not rethrown.
    try{
	   
	   Folder folder = store.getDefaultFolder();
	
	   folder = folder.getFolder("INBOX");
	   folder.open(Folder.READ_WRITE);    
	   Message[] messages = folder.getMessages();
	
	    System.out.println("\nSubjects of all the Mails in Inbox\n");
	
	   for (int i =0; i < messages.length; i++){
		   String s = messages[i].getSubject();
		   System.out.println(s);
		   if(s != null && s.equals("Test Mail from Applications Manager")){
			   System.out.println("\nMail matching the subject 'Test Mail from Applications Manager' found\n");
			   messages[i].setFlag(Flags.Flag.DELETED,true);
			   messages[i].toString();
			   folder.close(true);
			   store.close();
			   return;
		   }
	   }
	   System.out.println("\nNo Mails matching the subject 'Test Mail from Applications Manager' was found\n");
	   folder.close(true);
	   store.close();
   }catch(Exception e){
	   e.printStackTrace();
   }
  }
}
