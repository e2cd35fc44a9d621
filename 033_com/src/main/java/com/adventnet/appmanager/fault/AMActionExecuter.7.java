package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class AMActionExecuter {

	/**
	 * Sends the SNMPv3 trap configured for actionID and stores its status as "success" in result.
	 * If no row matches, result comes back unchanged and nothing is sent.
	 */
	public static Hashtable sendV3Trap(int actionID,Hashtable result) throws SQLException,Exception{
		long upTime = 10000l;
		// The two decoded password columns are aliased AUTHPASSWORD and PRIVPASWORD. The getters
		// below read them by those exact names, spelling included.
		String query = "select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, "+DBQueryUtil.decodeToString("AM_V3_TRAPACTION.AUTHPASSWORD")+" as AUTHPASSWORD, PRIVPROTOCOL, "+DBQueryUtil.decodeToString("AM_V3_TRAPACTION.PRIVPASWORD")+" as PRIVPASWORD from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="+actionID;
		ResultSet trapRes = null;
		Properties trapToSendProperties = null;
		try{
			trapRes = AMConnectionPool.executeQueryStmt(query);
			if(trapRes.next()){
				TrapSender trapSender   = new TrapSender();

				AMLog.logActionInfo("FAULT --> v3Trap action");
				
				String tmp = trapRes.getString(7);
				int messageFormat  = trapRes.getInt(9);
				String[] v3arr = null;
				
				HashMap resultValues= (HashMap)result.get("replacevalues");

				ArrayList<String> trapArry = new ArrayList<String>();
				//adding varbinds
				trapArry.addAll(Arrays.asList(getArray(trapRes.getString(7))));

				String tagString = trapRes.getString(7);
				String oidStr ="";
				String[] tagM = tagString.split(" ");
				
				boolean tagBoolean = false;
				// Only varbinds starting with $1 to $7 take their OIDs from the dollar tags.
				// Anything else falls back to the fixed default OIDs.
				if(tagString != null && tagString.startsWith("$") && (tagString.startsWith("$1") || tagString.startsWith("$2") || tagString.startsWith("$3") || tagString.startsWith("$4") || tagString.startsWith("$5") || tagString.startsWith("$6") || tagString.startsWith("$7"))){
					tagBoolean = true;
				}
				//creating Array from DollarTags
				if(result != null && result.get("replacevalues")!= null){
					// if its included $ tags then we will take OID  from dollartags 
					if(tagBoolean){
						HashMap trapMap = new HashMap();
						// The flag tells createTrapArray whether replace values are available. Its
						// map returns the new list under "trapArry" and the OIDs under "oidStr".
						trapMap = createTrapArray(tagM, trapArry, resultValues, true);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");

					}
					// without dollar tags the default OIDs are sent
					else{
						// Seven fixed OIDs, matching in order the seven values added below. A
						// missing replace value is sent as "-" so the count stays at seven.
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";

						trapArry.add((String)resultValues.get("MONITORNAME")!=null?(String)resultValues.get("MONITORNAME"):"-");
						trapArry.add((String)resultValues.get("MONITORTYPE")!=null?(String)resultValues.get("MONITORTYPE"):"-");
						trapArry.add((String)resultValues.get("HOSTNAME")!=null?(String)resultValues.get("HOSTNAME"):"-");
						trapArry.add((String)resultValues.get("ATTRIBUTE")!=null?(String)resultValues.get("ATTRIBUTE"):"-");
						trapArry.add((String)resultValues.get("SEVERITY")!=null?(String)resultValues.get("SEVERITY"):"-");
						trapArry.add((String)resultValues.get("DATE")!=null?(String)resultValues.get("DATE"):"-");
						trapArry.add((String)resultValues.get("RCAMESSAGE")!=null?(String)resultValues.get("RCAMESSAGE"):"-");
					}

					v3arr = trapArry.toArray(new String[0]);

					for(int j=0;j<v3arr.length;j++){
						v3arr[j] = FaultUtil.replaceAllDollarTags(v3arr[j], (HashMap)result.get("replacevalues"));
						// Format 1 turns <br> into newlines before the remaining HTML tags are
						// handled, so line breaks survive as plain text in the trap.
						if(messageFormat == 1){
							v3arr[j] = FormatUtil.findAndReplaceAll(v3arr[j], "<br>", "\n");
							v3arr[j] = FormatUtil.findAndReplaceHTMLTags(v3arr[j]);
						}
					}
				}
				// Creating Array for values are not coming from Resultvalues
				else{

					if(tagBoolean){
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, false);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");
					}
					else {
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
						// Seven placeholders keep the value count equal to the seven default OIDs.
						for(int i=0;i<7;i++){
							trapArry.add("-");
						}
					}
					v3arr = trapArry.toArray(new String[0]);
				}

				// For action ID -1 the array built above is replaced by eight values taken from
				// the result's GTrap keys. This matches the eight OIDs sent below.
				if(actionID == -1){
				try{
					String temp=(String)result.get("messageGTrap");
					String monitorType =(String)result.get("typeGTrap");
					String hostName = (String)result.get("HOSTNAME");
					// URL monitors report their host through hostGTrap instead of HOSTNAME.
					if(monitorType !=null && monitorType.equalsIgnoreCase("UrlMonitor")){
						hostName = (String)result.get("hostGTrap");
					}
					// A literal "null" host name is treated like a missing one and sent as "-".
					if(hostName == null || hostName.equalsIgnoreCase("null")){
						hostName ="-";
					}
					ArrayList<String> globalArry = new ArrayList<String>();
				

					if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] { OEMUtil.getOEMString("rebrand.product.name") }));
					} else {
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[] { OEMUtil.getOEMString("product.name") }));
					}

					String  monitorName  = (String) result.get("MONITORNAME");
					// MONITORNAME is used when present, otherwise monNameGTrap.
					if(monitorName != null){
							globalArry.add(monitorName);
					}
					else{
							globalArry.add((String) result.get("monNameGTrap"));
					}
					globalArry.add((String)result.get("typeGTrap"));
					globalArry.add(hostName);
					globalArry.add((String)result.get("attributedispGTrap"));
					globalArry.add((String)result.get("severityGTrap"));
					globalArry.add((String)result.get("alertTimeGTrap"));
					globalArry.add((String)result.get("messageGTrap"));
					v3arr = globalArry.toArray(new String[0]);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			   }
			   trapToSendProperties = new Properties();
			   trapToSendProperties.setProperty("hostName", trapRes.getString("DESTINATIONHOST"));
			   trapToSendProperties.setProperty("targetPort", trapRes.getInt("DESTINATIONPORT")+"");
			   trapToSendProperties.setProperty("userName", trapRes.getString("USERNAME"));
			   trapToSendProperties.setProperty("contextName", trapRes.getString("CONTEXTNAME"));
			   trapToSendProperties.setProperty("authProtocol", trapRes.getString("authProtocol"));
			   trapToSendProperties.setProperty("privProtocol", trapRes.getString("PRIVPROTOCOL"));
			   if(DBQueryUtil.isPgsql()) {
			    // Properties rejects null values, so a null password from PostgreSQL is skipped
			    // rather than stored. The bytes are turned into text with the platform default
			    // charset.
			    if(trapRes.getBytes("AUTHPASSWORD") != null){
			     trapToSendProperties.setProperty("authPassword", new String(trapRes.getBytes("AUTHPASSWORD")));
			    }
			   } else {
			    trapToSendProperties.setProperty("authPassword", trapRes.getString("AUTHPASSWORD"));
			   }
			  
			   trapToSendProperties.setProperty("privPassword", trapRes.getString("PRIVPASWORD"));
			   trapToSendProperties.setProperty("securityLevel", trapRes.getString("SECURITYLEVEL"));
			   trapToSendProperties.setProperty("engineID", trapRes.getString("ENGINEID"));
			   trapToSendProperties.setProperty("trapOID", trapRes.getString("SNMPTRAPOID"));
			   
			   // The OIDs sent are OBJECTID followed by seven fixed OIDs, eight in all, and they
			   // are paired by position with v3arr. This list is built here and not from oidStr.
			   boolean status = trapSender.sendV3Trap(trapToSendProperties,getArray(trapRes.getString("OBJECTID")+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),upTime,v3arr);
			   
			   AMLog.logActionInfo("SNMPV3Trap--> status "+status+" Trap array -> "+v3arr);
			   result.put("success", ""+status);
			   
			  }
		}finally{
			// The result set is closed even when building or sending the trap throws.
			AMConnectionPool.closeResultSet(trapRes);
		}
		return result;
	}

	/**
	 * Everything from the last "<a" onward is dropped. For example, "Down <a href='x'>view</a>"
	 * becomes "Down ".
	 */
	public static String removeHTMLTags(String message){
	message =  replaceBr(message);
	if(message.indexOf("<a")!=-1)
	{
		message = message.substring(0,message.lastIndexOf("<a"));
	}
		return message;
	}
	
		
    /**
     * Looks up the profile name and hands it on under "name". With no matching row the result is
     * an empty Hashtable.
     */
    public static Hashtable executeMBeanOperationAction(int actionID,
            String[] selectedValues) throws SQLException {
        String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "
                + actionID;
        ResultSet nametyperesult = null;
        Hashtable result = null;
        try {
            nametyperesult = AMConnectionPool.executeQueryStmt(query);
            result = new Hashtable();
            if (nametyperesult.next()) {
                String name = nametyperesult.getString(1);
                result.put("name", name);
            }
        } finally {
            AMConnectionPool.closeResultSet(nametyperesult);
        }
        return executeMBeanOperationAction(actionID, result, selectedValues);
    }

    /**
     * Runs the MBean operation first, then mails a report of its outcome through the linked e-mail
     * action. The message, htmlmessage and subject arguments are rebuilt here.
     */
    private static Hashtable executeMBeanOperationActionMail(int actionID,
			String message, Hashtable result, String htmlmessage, String shortMsg, String[] selectedValues,Hashtable additionalInfo) throws SQLException
	{
    	String subject = FormatUtil.getString("am.fault.executembeanaction.mail.subject");
        StringBuilder htmltable = new StringBuilder();
        String info="";
        String query = "";
        String ename = "";
        int emailid = 0;
        boolean enable = true;
        ResultSet res = null;
        query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid, ACTION.ENABLE from AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE as MBEANACTION on AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID left join AM_CAM_DC_GROUPS on AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID left join AM_ManagedObject on  AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID left join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE=4 left join AM_ACTIONPROFILE as ACTION on AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID where AM_MBEANOPERATIONACTION.ID=" + actionID;
        try
        {
                String mess = "";
                String targetname="";
                res = AMConnectionPool.executeQueryStmt(query);
                // Without a row, mess stays "", emailid stays 0 and enable stays true.
                if(res.next())
                    {
                        targetname = res.getString(2);
                        ename = res.getString("ENAME");
                        mess = res.getString(7);
                        emailid = res.getInt(8);
                        enable = res.getBoolean("ENABLE");
                    }
		try
		  {
        		HashMap dollarValues = result != null ? (HashMap) result.get("replacevalues") : null;
        		String hostname = dollarValues != null ? (String)dollarValues.get("HOSTNAME") : "";
                    String retVal = mess;
                    String execMessage = "";
                    String execResult = "true";
                    // The operation runs before any mail is built, so its result and message can
                    // be placed in the report.
                    result = executeMBeanOperationAction(actionID, result, selectedValues);
                    execResult = (String) result.get("success");
                    execMessage = (String) result.get("message");
                    retVal = (String) result.get("message");
                    htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                    htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                        .append(FormatUtil.getString("am.fault.executembeanaction.mail.details"))
                        .append("<b></font></td></tr>");
                    htmltable.append("<tr><td>ACTION NAME :"+(String) result.get("name")+"</td></tr>");
                    htmltable.append("<tr><td>MBEAN NAME :"+(String) result.get("mBeanName")+"</td></tr>");
                    htmltable.append("<tr><td>OPERATION NAME :"+(String)result.get("operationName")+"</td></tr>");
                    htmltable.append("<tr><td>ARGS COUNT :"+(String)result.get("argsCount")+"</td></tr>");
                    htmltable.append("</table><br/>");
                    htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                    htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
                    .append(FormatUtil.getString("am.fault.executembeanaction.mail.result"))
                    .append("<b></font></td></tr>");
                    htmltable.append("<tr><td>"+retVal+"</td></tr>");
                    htmltable.append("</table>");
                    info=htmltable.toString();
                    // Without caller-supplied templates, the test-mail template is filled in.
                    // Otherwise the caller's texts are used, with ~userinfo~ and ~mytable~
                    // replaced.
                    if(additionalInfo == null)
                    {
                        String htmlResult = JDK15Util.getTestEmailActionTemplate();
                        htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", (String) result.get("name"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~HEADING_2~", FormatUtil.getString("am.webclient.common.action.message"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~", mess + "<br/><br/>" + info);
                        String host = InetAddress.getLocalHost().getHostName();
                        htmlResult = FormatUtil.findReplace(htmlResult, "~host~",host);
                        String port=System.getProperty("webserver.port"); 
                        htmlResult = FormatUtil.findReplace(htmlResult, "~port~",port);
                        htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                        htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));
                        htmlmessage = htmlResult;
                    }
                    else
                        {
                            message = (String) additionalInfo.get("message");
                            subject = (String) additionalInfo.get("shortmessage");
                            htmlmessage = (String) additionalInfo.get("htmlmessage");
                            message = FormatUtil.findReplace(message, "~userinfo~",retVal);
                            htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~",info);
                        }
                    // Dollar tags are substituted last, so tags coming from templates and from the
                    // operation result are both replaced.
                    if(result.get("replacevalues")!=null)
                        {
                            message = FaultUtil.replaceAllDollarTags(message, (HashMap)result.get("replacevalues"));
                            htmlmessage = FaultUtil.replaceAllDollarTags(htmlmessage, (HashMap)result.get("replacevalues"));
                            subject = FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));
                            
                        }
                    // A disabled e-mail action is only logged. The MBean operation has already
                    // run.
                    if(!enable)
                        {
                            AMLog.logActionInfo("AMActionExecuter: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+ ename +" ("+emailid+")");
                        }
                    else
                        {
                            result = sendEMail(emailid, message,result, htmlmessage, subject,null);
                        }
                    // This overwrites whatever sendEMail stored, so "success" reports the MBean
                    // operation and not the mail. "message" is cleared and only refilled when the
                    // operation failed.
                    result.put("success",execResult);
			result.put("message", "");
			if (execResult.equalsIgnoreCase("false")) {
				result.put("message", execMessage);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("success", "false");
			result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
		}
        }
        catch (Exception ex) {
            ex.printStackTrace();
            result.put("success", "false");
            result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
            return result;
        }
        finally{
        	AMConnectionPool.closeResultSet(res);
        }
		return result;
	}
}
