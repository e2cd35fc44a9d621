/*
 * Builds the body of a managed-server status notification by loading a mail template and filling
 * its ~name~ tokens. additionalInfoToGet gets the template from getHTMLMailTpl, which reads
 * ./conf/mail.html and falls back to the plain-text getDefaultMailTpl when that read throws
 * IOException. Data values are filled in first, then localized heading labels, then the product
 * name.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;

public class MailToSendUtil {

	
	/**
       Returns the message to be sent as a part of the JMX notification
       in a HTML Table format
	 */
	public static String additionalInfoToGet(String host,String port,String reason,String rootcause)
	{	
					// The template is read again on every call, so edits to mail.html take effect
					// without a restart.
					String htmlmess = MailToSendUtil.getHTMLMailTpl(); 
					Hashtable hashtable = new Hashtable();
					
					
					// For host "db1" and port "9001" this yields "Managed server : db1_9001".
					String monitorName = "Managed server : "+host+"_"+port;
					String attributeName = "Status of the Managed Server";
					// Left empty, so the ~userinfo~ token is replaced with nothing.
					String mesag = "";
					// Kept as the fallback when the local host name lookup below fails; that
					// failure is only printed and does not stop the message.
					String host1 = "localhost";
			        try
			        {
			            host1 = InetAddress.getLocalHost().getHostName();
			        }
			        catch (Exception ee)
			        {
			            ee.printStackTrace();
			        }
			        // Null if the property is unset, and passed on unchanged to the ~port~
			        // replacement.
			        String port1 = System.getProperty("webserver.port");
			        
					// Each replacement works on the previous result, so every token is filled in
					// one pass down this chain.
					String resource = FormatUtil.findReplace(htmlmess,"~source~",monitorName);
					String attr = FormatUtil.findReplace(resource,"~attribute~",attributeName);
					String messa = FormatUtil.findReplace(attr,"~message~",reason);
					String root = FormatUtil.findReplace(messa,"~rootcause~",rootcause);
					String user = FormatUtil.findReplace(root,"~userinfo~",mesag);
					String hostFilled = FormatUtil.findReplace(user,"~host~",host1);
			        String portFilled = FormatUtil.findReplace(hostFilled,"~port~",port1);
			        
			        // Heading labels come from resource keys, so their text follows the active
			        // locale bundle.
			        String topHeading = FormatUtil.findReplace(portFilled,"~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
			        String monitorHead = FormatUtil.findReplace(topHeading,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
			        String attriHead = FormatUtil.findReplace(monitorHead,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
			        String reasonHead = FormatUtil.findReplace(attriHead,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
			        String rcHead = FormatUtil.findReplace(reasonHead,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
			        String addInfoHead = FormatUtil.findReplace(rcHead,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
			        String reportHead = FormatUtil.findReplace(addInfoHead,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
			        // The ~mytable~ token is blanked with a single space.
			        String myTablehead = FormatUtil.findReplace(reportHead,"~mytable~"," ");
			        String productname = FormatUtil.findReplace(myTablehead,"~product name~",OEMUtil.getOEMString("product.name"));
			        return productname;
}

	/**
	 * Reads and returns the HTML contents of mail.html
	 */
	public static String getHTMLMailTpl()
	{
		try
		{
			// The path is relative, so it resolves against the process working directory.
			return FormatUtil.getContentsAsString("./conf/mail.html");	
		}
		//To prevent any exception if the file contents is not able to get loaded.
		catch(IOException io)
		{
			AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
			// Only IOException is caught, and the fallback has none of the heading tokens, so
			// those replacements have no effect on it.
			return getDefaultMailTpl();
		}
	}
	/**
	 * The default model of the message if mail.html cannot be read
	 */
	private static String getDefaultMailTpl()
	{
		String defaultInfo = "";
		defaultInfo = "\n *************************************************\n ";
		defaultInfo += "This alert is generated from Applications Manager running at http://~host~:~port~";
		defaultInfo += "\n   Details of entities that invoked the action \n\n";
		String sourc = "     Monitor of interest   : ~source~ \n";
		String attrib = "     Attribute of interest : ~attribute~ \n";
		defaultInfo += sourc + attrib;
		defaultInfo += "     Message               : ~message~ \n";
		defaultInfo += "     Root Cause            : ~rootcause~ \n";
		defaultInfo += "     Additional information: ~userinfo~ \n";
		return defaultInfo;
		
	}
}
