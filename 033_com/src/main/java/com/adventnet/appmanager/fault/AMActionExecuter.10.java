package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Executes the appropriate action.
 */

public class AMActionExecuter {

    /**
     * Trims the RCA plain text to the length configured in the global config table
     * (the default of 150 is stored there when the key is missing).
     */
    private static String getRCATruncatedMessage(String rcaPlainText){
        // 150 is used when the key is missing, and the key is then stored as "150" so later calls
        // find it. If the stored value is not an integer, the exception skips trimming and the
        // text is returned in full.
        int lengthToTruncateMessage = 150;
        try{
            if(DBUtil.hasGlobalConfigValue("am.rcamessage.truncate.length")){
                lengthToTruncateMessage = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rcamessage.truncate.length"));
            }
            else{
                DBUtil.insertIntoGlobalConfig("am.rcamessage.truncate.length", "150");
            }
            rcaPlainText = FormatUtil.getTrimmedText(rcaPlainText, lengthToTruncateMessage, true);
        }
        catch(Exception e){
            e.printStackTrace();
            AMLog.logActionInfo("AMActionExecuter :: getRCATruncatedMessage() - Error occurred while getting RCA Message truncate length from Global Config table. Error message is : "+e.getMessage());
        }
        return rcaPlainText;
    }
    
    /**
     * Executes the selected actions for the alert.
     * @param resID the resource ID raising the alert
     * @param attributeID  the attribute ID
     * @param severity  the Severity of the alert
     * @param message  the Message of the alert
     * @param alertModTime  the time at which the alert got modified
     * @param selectedActions the list of the selected action IDs
     * @param alertID the ID of the alert
     * @throws Exception 
     */
    public static void executeAction( final int resID, final int attributeID,int severity, final String message,long alertModTime,List<Integer> selectedActions, final int alertID ) throws Exception{
        executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false);
    }
    public static void executeAction( final int resID, final int attributeID,int severity, final String message,long alertModTime,List<Integer> selectedActions, final int alertID, final String valueForValidation, final Properties configData ) throws Exception{
        executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false, valueForValidation, configData);
    }
    
    public static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix) throws Exception{
      return getMessage(mssgdata,source,dispResId,attr_name,messageString, indexForMessageTruncationFix, "");
    }
    private static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix,String type) throws Exception{
      return getMessage(mssgdata,source,dispResId,attr_name,messageString, indexForMessageTruncationFix, type, -1);
    }
     private static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix,String type,int resID) throws Exception{
    	 return getMessage(mssgdata,source,dispResId,attr_name,messageString, indexForMessageTruncationFix,type,resID,-1);
     }
	
    /**
     * Fills the placeholders of the template mssgdata. The shorter overloads pass type "", resID
     * -1 and aType -1, and -1 matches none of the action types below, so every action-result
     * placeholder is blanked. source and messageString must not be null.
     */
    private static String getMessage(String mssgdata,String source, String dispResId,String attr_name,String messageString, int indexForMessageTruncationFix,String type,int resID,int aType) throws Exception{
		
		String host = Constants.getAppHostName();
		String port=System.getProperty("webserver.port");
        String ssl_port=System.getProperty("ssl.port");
        String resourceDetails = dispResId;
        String dispResource="";
        String mapaneddisplayname="";
        
		if(!source.equals(dispResId))
        {	
		     AMLog.logActionInfo("the type:"+type);
                     if(!source.trim().equals("")){
                      resourceDetails=resourceDetails+" ["+source+"]";
                     }
        }
        
        ResultSet rs=null;
        try{
        String query="select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID="+resID;
        // For SQL manager children of these types, the joins name both the host and its SQL
        // monitor. Only the first row is used.
        if(Constants.sqlManager && ((type.equals("Disk") || type.equals("Services") || type.equals("Process") || type.toLowerCase().startsWith("netinterface") || type.toLowerCase().startsWith("windows") ))){
             query="select AM_ManagedObject.DISPLAYNAME as DISPLAYNAME, AM_ManagedObject.TYPE,AM2.DISPLAYNAME as SQLDISPLAYNAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID join SQLDBM_SQL_HOST_MAPPING on  SQLDBM_SQL_HOST_MAPPING.HOSTID=AM_PARENTCHILDMAPPER.PARENTID join AM_ManagedObject AM2 on AM2.RESOURCEID=SQLDBM_SQL_HOST_MAPPING.SQLID where CHILDID="+resID;
             rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                dispResource="Host : "+rs.getString("DISPLAYNAME")+" , SQL Monitor : "+rs.getString("SQLDISPLAYNAME");
                mapaneddisplayname=rs.getString("TYPE");
           
            }
        }
        else{
         rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                dispResource=rs.getString("DISPLAYNAME");
                mapaneddisplayname=rs.getString("TYPE");
            }
        }
             // A failed query is only printed; dispResource and mapaneddisplayname stay empty and
             // the display ID is left as given.
             AMConnectionPool.closeResultSet(rs);
               }
            catch(Exception e){
                e.printStackTrace();
            }
           finally{
            AMConnectionPool.closeResultSet(rs);
           }
        // A parent of type "HAI" is never appended to the display ID.
        if(!mapaneddisplayname.equals("HAI")){
         if(!dispResource.trim().equals("")){
             dispResId=dispResId+" ["+dispResource+"]";
          }
        }
        
		mssgdata=FormatUtil.findReplace(mssgdata,"~source~",dispResId);
		mssgdata =FormatUtil.findReplace(mssgdata,"~topheading~",FormatUtil.getString("am.webclient.managermail.heading.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~monitor~",FormatUtil.getString("jmxnotification.monitor"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~attri~",FormatUtil.getString("am.webclient.rca.attribute"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~attribute~",FormatUtil.getString(attr_name));
		mssgdata =FormatUtil.findReplace(mssgdata,"~addinfo~",FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~rc~",FormatUtil.getString("am.webclient.managermail.rootcause.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~reportby~",FormatUtil.getString("am.webclient.managermail.reportby.text"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~reason~",FormatUtil.getString("webclient.fault.customview.reason"));
		mssgdata =FormatUtil.findReplace(mssgdata,"~host~",host);
        
                 // Each action-result placeholder is removed unless aType is the value listed for
                 // it, in which case it stays in the returned text.
                 if(aType!=7){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~threaddumpinfo~","");
                }
                 if(aType!=101){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~VM_ACTION_RESULTS~","");
                }
                if((aType!=850) && (aType!=852) && (aType!=851)){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~CONTAINER_ACTION_RESULTS~","");
                }
                if(aType!=301){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~WINSERVICE_ACTION_RESULTS~","");
                }
                if(aType!=401){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~SQLJOB_ACTION_RESULTS~","");
                }
                if(aType!=501){
                    mssgdata =FormatUtil.findReplace(mssgdata,"~RESTAPI_ACTION_RESULTS~","");
                }
                if(aType!=3){
                    mssgdata = FormatUtil.findReplace(mssgdata,"~EXECUTE_PROGRAM_ACTION_RESULT~","");
                }
        
               
               
                 
		// isRebranded must be exactly "true"; null or any other value uses product.name.
		if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
			
		    mssgdata=FormatUtil.findReplace(mssgdata,"~product name~",OEMUtil.getOEMString("rebrand.product.name"));
		}
		else{
			
			mssgdata=FormatUtil.findReplace(mssgdata,"~product name~",OEMUtil.getOEMString("product.name"));
		}	

		mssgdata=FormatUtil.findReplace(mssgdata,"~port~",port);
	    	
		String halfmessage=null;
       String dot = ". ";
	    String lang = EnterpriseUtil.getAMServerProperties().getProperty("am.server.language");
	    // For ja, and for zh when the message contains character 12290, that character is the
	    // separator. Other zh messages use "." with no trailing space, and every other language
	    // uses ". ". The language property must be set, or equalsIgnoreCase throws
	    // NullPointerException.
	    if(lang.equalsIgnoreCase("ja") || (lang.equalsIgnoreCase("zh") && (messageString.indexOf((char)12290) != -1)))
	    {
	    	dot = String.valueOf((char)12290);
	    }
	    else if(lang.equalsIgnoreCase("zh"))
	    {
	    	dot = ".";
	    }
	    // The summary runs up to the first separator. Without one, OpManager types keep the whole
	    // message and the rest are truncated with a limit of 80.
	    if(messageString.indexOf(dot)!=-1)
	    {
	    	halfmessage = FormatUtil.getTruncatedAlertMessage(messageString,messageString.indexOf(dot));
	    }
	    else if(type.startsWith("OpManager")){
               halfmessage = messageString;
            }
	    else
	    {
	   	halfmessage = FormatUtil.getTruncatedAlertMessage(messageString,80);	
	    }
		
		mssgdata=FormatUtil.findReplace(mssgdata,"~message~",halfmessage);
		
        // Plugin mode takes the plugin host URL first, then https with ssl.port when SSL is
        // enabled, else http with webserver.port.
        if(PluginUtil.isPlugin()) {
            mssgdata=FormatUtil.findReplace(mssgdata,"~serverlink~",RequestUtil.getURL("/", PluginUtil.getPluginHost()));
        } else if(EnterpriseUtil.isSslEnabled) {
        mssgdata=FormatUtil.findReplace(mssgdata,"~serverlink~","https://"+host+":"+ssl_port); 
        }
        else {
             mssgdata=FormatUtil.findReplace(mssgdata,"~serverlink~","http://"+host+":"+port);
        }
        

               // The root cause starts one character past the summary sentence, skipping its
               // separator; a 20-character summary gives startIndex 21.
               int startAfterDot= halfmessage.length()+1;
			   int startIndex=startAfterDot;
			   
			 

				// With 0 the start moves past the next "<br>" (4 characters), with 1 past the next
				// newline (1 character); any other value keeps the start right after the summary.
				// A "<br>" found at 30 gives startIndex 34.
				if(indexForMessageTruncationFix==0)
				{
					 if(messageString.indexOf("<br>", startIndex)!=-1)
					 {
						 startIndex= messageString.indexOf("<br>", startIndex)+4;
					 }
				}
        			else if(indexForMessageTruncationFix==1)
				{
					 if(messageString.indexOf("\n", startIndex)!=-1)
					 {
						 startIndex= messageString.indexOf("\n", startIndex)+1;
					 }
				}
        
        String remMessage =null;
        
        messageString = parseRootCauseMsg(messageString);
        String setAsClearMsg  = FormatUtil.getString("am.fault.alertcleared.message");
        // Only the text before the first "{" placeholder of the cleared-alert string is matched,
        // so a cleared message with substituted arguments still contains it.
        if(setAsClearMsg.indexOf("{") != -1){
               setAsClearMsg  = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
             }
        // Cleared-alert and cleared SQL job messages go into ~rootcause~ whole, with the summary
        // kept.
        if(messageString.contains(setAsClearMsg)){           
         mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",messageString);
        }
         else if(messageString.contains(FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message"))){
         mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",messageString);
        }
        else{
            if(type!=null && type.startsWith("OpManager")){
               remMessage = messageString;
            }else if(Constants.sqlManager){
                remMessage = messageString;
            }else{
                try {
                    // The message is cut only when it is non-blank and startIndex is within its
                    // length; startIndex equal to the length yields an empty root cause. Any
                    // exception keeps the full message.
                    remMessage = (messageString!=null && messageString.trim().length()>0&& startIndex<=messageString.length() ? messageString.substring(startIndex, messageString.length()) : messageString);
                    // An attribute named "Error" always keeps the whole message.
                    if("Error".equalsIgnoreCase(attr_name)){
                        remMessage = messageString;
                    }
                } 
                catch (Exception e) {
                    AMLog.logActionInfo("Exception occured in AMActionExecuter.getMessage : startIndex : "+startIndex+" message.length "+messageString.length());
                    remMessage = messageString;
                }
            }
            
            // For aType 5, a summary containing " is clear" becomes the root cause instead of the
            // remainder.
            if(aType==5 && (halfmessage.indexOf(" is clear") != -1)){
            AMLog.logActionInfo("halfmessage : "+halfmessage);
             mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",halfmessage);
           }
            else{
            AMLog.logActionInfo("Remmessage : "+remMessage);
            mssgdata =FormatUtil.findReplace(mssgdata,"~rootcause~",remMessage);
        }
        }
				
        
		return mssgdata;
    }
    

	public static String parseRootCauseMsg(String msg){
		// Only messages holding both "<a" and "</a>" are rewritten. An anchor without
		// "target=_blank>" is dropped along with a following ". ". Others become "text at url"
		// with the known class/href prefixes stripped and spaces sent to %20, so "<a
		// class='staticlinks-red' href='/x y' target=_blank>View</a>" becomes "View at /x%20y".
		// The font, span and nbsp cleanup runs once per rewritten anchor.
		if((msg.indexOf("<a")!=-1) && (msg.indexOf("</a>")!=-1)){
            Pattern pattern = Pattern.compile("<\\s*a[^>]*>(.*?)<\\s*/\\s*a>");
            Matcher matcher = pattern.matcher(msg);
            while(matcher.find()){
                String url = matcher.group();
               String searchstr = "target=_blank>";
               if(!url.contains(searchstr)){
            	   msg = msg.replace(url+". ","");
            	   continue;
               }
                int searchstrindex = url.indexOf(searchstr);
                searchstrindex = searchstrindex+searchstr.length();
                int endindex = url.indexOf("</a>");
                String viewmsg = url.substring(searchstrindex, endindex);
                String hreftag =  url.substring(url.indexOf("<a"), searchstrindex);
                hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class=\"resourcename\" href=\'", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class=\'resourcename\' href=\'", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class='staticlinks-red' href='", "");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class='staticlinks' class=\"resourcename\" href='","");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"<a class='staticlinks' class='resourcename' href='","");
                hreftag = FormatUtil.findAndReplaceAll(hreftag,"\'target=_blank>", "");
				hreftag = FormatUtil.findAndReplaceAll(hreftag,"' target=_blank>", "");
				hreftag = hreftag.replace(" ", "%20");
                msg = FormatUtil.findAndReplaceAll(msg, url, (viewmsg+" at "+hreftag));
				msg = FormatUtil.findAndReplaceAll(msg,"<span></span>","");
				msg = FormatUtil.findAndReplaceAll(msg,"<font color=red>","");
				msg = FormatUtil.findAndReplaceAll(msg,"</font>","");
				msg = FormatUtil.findAndReplaceAll(msg,"&nbsp;"," ");
				msg = FormatUtil.findAndReplaceAll(msg,"<span>","");
				msg = FormatUtil.findAndReplaceAll(msg,"</a></span>","");
            }
        }
    	return msg;
	}
	
    /**
     * Severities other than those listed return an empty string. Only alert types other than 1 and
     * 2 put the attribute name in the message.
     */
    public static String getShortMessage( String name,String attributeName,int alerttype,int severity){
        attributeName = FormatUtil.getString(attributeName);
        String toReturn = "";
        if(alerttype == 1){
            if(severity == 1){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown", new Object[]{name});
            }
            else if(severity == 5){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup",new Object[]{name});
            }
        }
        else if(alerttype == 2){
            if(severity == 1){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical",new Object[]{name});
            }
            else if(severity == 4){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning",new Object[]{name});
            }
            else if(severity == 5){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear",new Object[]{name});
            }
        }
        else{
            if(severity == 1){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical", new Object[]{attributeName,name});
            }
            else if(severity == 4){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning",new Object[]{attributeName,name});
            }
            else if(severity == 5){
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear",new Object[]{attributeName,name});
            }
        }
        return toReturn;
    }
    
    public static String replaceBr( String withBr){
        
        // List tags are removed before each "<br>" becomes a newline.
        withBr = FormatUtil.removeListTags(withBr);
        return FormatUtil.replaceStringBySpecifiedString(withBr, "<br>","\n",0);
    }
    
   
    /**
     * Will parse the message and extracts the rootcause
     */
    private static String getRCAMessage(String message){
        int startIndex;
        String halfmessage= FormatUtil.getTruncatedAlertMessage(message);
        String setAsClearMsg  = FormatUtil.getString("am.fault.alertcleared.message");
        if(setAsClearMsg.indexOf("{") != -1){
               setAsClearMsg  = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
        }
        
        // A cleared-alert summary is returned as the root cause unchanged.
        if(halfmessage.startsWith(setAsClearMsg)){
            return halfmessage;
        }
        
        int startAfterDot= halfmessage.length()+1;
        startIndex = startAfterDot;
        String rcaMessage=message;
        
        // Without any "<br>" the whole message is the root cause. Otherwise the text after the
        // first "<br>" found from summary length plus one is used, so a 20-character summary is
        // searched from 21.
        if(message.indexOf("<br>")!=-1){
            startIndex=message.indexOf("<br>", startIndex)+4;
            rcaMessage=message.substring(startIndex, message.length());
        }
        
        return rcaMessage;
    }
    
    /**
     * Will parse the message and extracts the rootcause in Plain Text
     */
    private static String getRCAMessagePlainText(String message){
        // Anchors are rewritten to "text at url" before the remaining HTML tags are stripped, so
        // link targets survive in the plain text.
        String rcaMessagePlainText = getRCAMessage(message);
        rcaMessagePlainText = parseRootCauseMsg(rcaMessagePlainText);
        rcaMessagePlainText = FormatUtil.findAndReplaceHTMLTags(rcaMessagePlainText);
        return rcaMessagePlainText;
    }
    
     public static Hashtable sendGateWaySMS(int actionID, String shortmsg) {
             // Delegates with a new empty Hashtable.
             return sendGateWaySMS(actionID,shortmsg,new Hashtable());
     }
    
}
