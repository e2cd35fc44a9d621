/*
 * Builds alert mail bodies from an HTML template and sends mail through SmtpEMailer.
 * additionalInfoToGet fetches the template via getHTMLMailTpl, which falls back to a plain-text
 * template when the file can't be read, and fills its ~token~ placeholders one after another. The
 * two sendEMail overloads take sender, recipients and format either from an action's database rows
 * or from a caller-built Hashtable, and report the outcome in a map under "success".
 * sendEmailMessage does the same from a Properties object but only logs the outcome.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class MailToSendUtil
{
	/**
	 * Fills the template for a managed-server status alert and returns the finished text. The
	 * monitor name is built from host and port, e.g. host "srv1" and port "7001" give "Managed
	 * server : srv1_7001". Each findReplace works on the previous step's output, so the steps form
	 * one chain from the raw template to the product-name step.
	 */
	public static String additionalInfoToGet(String host,String port,String reason,String rootcause)
	{
		String htmlmess=getHTMLMailTpl();
		Hashtable htTblResProps=new Hashtable();
		String monitorName="Managed server : "+host+"_"+port;
		String attributeName="Status of the Managed Server";
		String mesag="";
		String hostAddr;
		// "localhost" is kept when the local host name lookup throws; the exception is printed and
		// the mail is still built.
		hostAddr="localhost";
		try 
		{
			hostAddr = InetAddress.getLocalHost().getHostName();
		} 

		catch(Exception e) 
		{
			e.printStackTrace();
		}
		// Read from the webserver.port system property, so portNumber is null when that property
		// is not set.
		String portNumber=System.getProperty("webserver.port");

		String resource = FormatUtil.findReplace(htmlmess, "~source~", monitorName);

		String attr = FormatUtil.findReplace(resource, "~attribute~", attributeName);

		String messa = FormatUtil.findReplace(attr, "~message~",reason);
		String root = FormatUtil.findReplace(messa, "~rootcause~",rootcause);

		String user = FormatUtil.findReplace(root, "~userinfo~", mesag);
		String hostFilled = FormatUtil.findReplace(user, "~host~",hostAddr);
		String portFilled = FormatUtil.findReplace(hostFilled, "~port~",portNumber);

                // The heading labels come from resource keys through FormatUtil.getString, so
                // their wording follows the resource strings rather than the template. The
                // ~mytable~ token is replaced by a single space.
                String topHeading = FormatUtil.findReplace(portFilled, "~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
		String monitorHead = FormatUtil.findReplace(topHeading, "~monitor~",FormatUtil.getString("jmxnotification.monitor"));
		String attriHead = FormatUtil.findReplace(monitorHead, "~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
		String reasonHead = FormatUtil.findReplace(attriHead, "~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
		String rcHead = FormatUtil.findReplace(reasonHead, "~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
		String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		String myTablehead= FormatUtil.findReplace(reportHead, "~mytable~"," ");
                String productname =  null;
                // The rebranded product name is used only when Constants.isIt360 is set and the
                // OEM string isRebranded equals "true"; in every other case product.name fills
                // ~product name~.
                if(Constants.isIt360  && OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
                    productname = FormatUtil.findReplace(myTablehead, "~product name~",OEMUtil.getOEMString("rebrand.product.name"));
                }else{
                productname  = FormatUtil.findReplace(myTablehead, "~product name~",OEMUtil.getOEMString("product.name"));
                }
		return productname;
	}

	/**
	 * Reads ./conf/mail.html, a path resolved against the process working directory. On
	 * IOException it logs a fatal message and returns the plain-text default, so callers still get
	 * a template.
	 */
	public static String getHTMLMailTpl() 
	{
		try 
		{
			return FormatUtil.getContentsAsString("./conf/mail.html");
		} 

		catch (IOException io) 
		{
			AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
			return getDefaultMailTpl();
		}
	}

	/**
	 * Plain-text fallback with the same ~host~, ~port~, ~source~, ~attribute~, ~message~,
	 * ~rootcause~ and ~userinfo~ tokens, so additionalInfoToGet fills it the same way. It has none
	 * of the heading or product tokens, so those replacement steps have nothing to act on.
	 */
	private static String getDefaultMailTpl() 
	{
		String defaultInfo = "\n *************************************************\n ";
		defaultInfo = defaultInfo+"This alert is generated from Applications Manager running at http://~host~:~port~";
		defaultInfo = defaultInfo+ "\n   Details of entities that invoked the action \n\n";
		String sourc="     Monitor of interest   : ~source~ \n";
		String attrib="     Attribute of interest : ~attribute~ \n";
		defaultInfo = defaultInfo + sourc + attrib+ "     Message               : ~message~ \n";
		defaultInfo = defaultInfo + "     Root Cause            : ~rootcause~ \n";
		defaultInfo = defaultInfo + "     Additional information: ~userinfo~ \n";
		return defaultInfo;
	}

	/**
	 * Sends a test mail for an action profile id. It joins AM_JREACTIONS, AM_EMAILACTION and
	 * AM_ACTIONPROFILE to read the sender, recipient, subject, stored message and format. The map
	 * gets "name" when a row is found and "success" once the mailer returns; if sending throws,
	 * "success" is left unset.
	 */
	public static HashMap<String, String> sendEMail(int actionId,String htmlMessage)
	{
		HashMap<String,String> result = new HashMap<String,String>();
		String fromAddress=null;
		String toAddress=null;
		String subject=null;
		String mess=null;
		String returnVal=null;
		// Stays 1 when no row matches the action id.
		int mailformat=1;
		java.sql.ResultSet rs=null;

		try 
		{
			String query="select AP.NAME,EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg from AM_EMAILACTION EA,AM_JREACTIONS TA,AM_ACTIONPROFILE AP where TA.EMAIL_ACTION_ID=EA.ID and AP.ID=TA.ID and TA.ID="+actionId;
			rs=AMConnectionPool.executeQueryStmt(query);

			// Only the first matching row is read. When there is none, the addresses, subject and
			// stored message stay null and the code still goes on to build and send the mail.
			if(rs.next())
			{
				fromAddress=rs.getString("frmaddr");
				toAddress=rs.getString("toaddr");
				// The subject is the profile name, a hyphen, then the stored subject, e.g. NAME
				// "DiskAlert" and subj "Check" give "DiskAlert-Check".
				subject=rs.getString("NAME")+"-"+rs.getString("subj");
				mess=rs.getString("mess");
				mailformat=rs.getInt("mailfmt");
				result.put("name", rs.getString("NAME"));
			}
			// ~MAIN_HEADING~ in the caller's HTML is replaced by the testing heading followed by
			// two line breaks. The stored action message is then appended after a <br/>.
			htmlMessage=FormatUtil.findReplace( htmlMessage,"~MAIN_HEADING~",FormatUtil.getString("am.webclient.managermail.testing.heading.text")+"<br/><br/>");
			mess=htmlMessage+"<br/>"+mess;
			returnVal=null;
			SmtpEMailer mailer=null;
			try
			{
				mailer=new SmtpEMailer( fromAddress, toAddress , "", subject);	
				// The same combined text is passed as both the plain body and the HTML body. A
				// null return counts as sent; any other value is reported as failure.
				returnVal = mailer.sendMessage( mess, null, true ,mess,mailformat,null);
	
				if(returnVal == null)
				{
					System.out.println("(*) Test action mail sent successfully to "+toAddress+", (actionId="+actionId+").");	
					result.put("success", "true");
				}
				else
				{
					System.out.println("(*) Err. Test action mail sending to "+toAddress+", (actionId="+actionId+").");	
					result.put("success", "false");	
				}
			}
			catch(IOException ioex)
			{
				ioex.printStackTrace();
			}
			finally
			{
				try
				{
					mailer.close();
				}
				catch(Exception e)
				{}
			}
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		finally  
		{
			// The result set is closed here whether the query or the send failed or not.
			AMConnectionPool.closeStatement(rs);
		}
		return result;
	}

	/**
	 * Sends an already prepared action mail. The table supplies fromAddress, toAddress, ccAddress,
	 * subject, mess, htmlMess and mailformat (an Integer), plus "replacevalues", a HashMap whose
	 * actionID (Integer) and entityId are used only in log lines. A null or empty table returns
	 * success "false" straight away.
	 */
	public static HashMap<String,String> sendEMail(Hashtable additionalInfo)
	{
		HashMap result = new HashMap();
		if(additionalInfo == null || additionalInfo.size()==0)
		{
			result.put("success", "false");
			return result;
		}
		// These lookups and casts run before the try block. A missing or mistyped entry, such as a
		// null mailformat being unboxed, is therefore thrown to the caller instead of being
		// caught.
		HashMap replacevalues=(HashMap)additionalInfo.get("replacevalues");int actionID=(Integer) replacevalues.get("actionID");
		String referenceID=(String)replacevalues.get("entityId");
		String fromAddress=(String)additionalInfo.get("fromAddress");
		String toAddress=(String)additionalInfo.get("toAddress");
		String ccAddress=(String)additionalInfo.get("ccAddress");
		String subject=(String)additionalInfo.get("subject");
		String mess=(String)additionalInfo.get("mess");
		int mailformat=(Integer)additionalInfo.get("mailformat");

		String returnVal=null;
		SmtpEMailer mailer=null;
		try
		{
			returnVal="";
			String htmlMessage=(String)additionalInfo.get("htmlMess");
			mailer=new SmtpEMailer( fromAddress, toAddress,ccAddress , subject);	
			// mess is sent as the plain body and htmlMess as the HTML body. A null return means
			// success; an exception is printed and leaves "success" unset.
			returnVal = mailer.sendMessage( mess, null, true ,htmlMessage,mailformat,null);

			if(returnVal == null)
			{
				AMLog.debug("Action Mail Successfully triggered for the Reference ID:"+referenceID+" @ :"+System.currentTimeMillis()+" Action ID"+actionID);	
				result.put("success", "true");
			}
			else
			{
				AMLog.debug("Error Triggering Action Mail for the Reference ID:"+referenceID+" @ :"+System.currentTimeMillis()+" Action ID"+actionID);	
				result.put("success", "false");	
			}
		}
		catch(Exception ioex)
		{
			ioex.printStackTrace();
		}
		finally
		{
			try
			{
				mailer.close();
			}
			catch(Exception e)
			{}
		}
		return result;
	}
	
	/**
	 * The method to send a email message.
	 * 
	 * Contains the following properties in the properties object passed.
	 * fromAddress -> The sender email address.
	 * toAddress   -> The recipient email address.
	 * message     -> The message to be delivered.
	 * subject     -> The subject of the email.
	 * htmlMessage -> The message to be delivered in the html format.
	 * successMsg  -> The message to be delivered when the mail gets delivered Successfully.
	 * @param prop
	 */
	 public static void sendEmailMessage(Properties prop){
	    // Nothing is sent unless the Properties object exists and holds both toAddress and
	    // message. Otherwise the method only logs a debug line and returns.
	    if(prop == null){
	    	AMLog.debug("No details available in the properties object passsed.Unable to send the mail.");
	    	return;
	    }
	    if(!prop.containsKey("toAddress") || !prop.containsKey("message")){
	    	AMLog.debug("No details available in the properties object passsed.Unable to send the mail.");
	    	return;
	    }
	    String fromAddress = prop.getProperty("fromAddress");
	    String toAddress = prop.getProperty("toAddress");
	    String ccAddress = prop.getProperty("ccAddress");
	    String message = prop.getProperty("message");
	    String subject = prop.getProperty("subject");
	    String htmlMessage = (String)prop.getProperty("htmlMessage");
	    String successMsg = (String)prop.getProperty("successMsg");
	    // Both successMsg and htmlMessage fall back to the plain message, so a caller can supply
	    // just toAddress and message.
	    successMsg = successMsg==null?message:successMsg;
	    htmlMessage = htmlMessage==null?message:htmlMessage;
	    SmtpEMailer mailer = null;
	    String toRet = null;
	    try{
	      // A missing cc becomes an empty string before the mailer is built. The send result is
	      // only logged and nothing is returned to the caller.
	      ccAddress = (ccAddress==null)?"":ccAddress;
		  mailer = new SmtpEMailer( fromAddress, toAddress ,ccAddress , subject);	
	      toRet = mailer.sendMessage( message, successMsg, true,htmlMessage); 
	      if(toRet == null)
	      {
			  AMLog.debug("Action Mail Successfully triggered at :"+System.currentTimeMillis());	
	      }
	      else
	      {
			  AMLog.debug("Error Triggering Action Mail at :"+System.currentTimeMillis());	
		  } 
	    }catch(Exception e){
	    	AMLog.debug("Error while sending the mail",e);
	    }finally{
	       // The mailer is closed only if its constructor succeeded. Close failures are logged,
	       // not thrown.
	       if (mailer != null){
	    	  try{
	    	     mailer.close();
	    	  }catch(IOException ioe){
	    		AMLog.debug("Error while closing the SmtpEmailer",ioe);
	    	  }
	       }
	    }
	   }
}
