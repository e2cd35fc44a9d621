package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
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

/**
 * Sends SNMP v1 and v2c trap actions, read by action ID from AM_V1_TRAPACTION or AM_V2_TRAPACTION.
 * The outcome is stored in the passed table under "success" as "true" or "false".
 */
public class AMActionExecuter {
	/**
	 * Method sendV1Trap.
	 * this method generate V1Trap......
	 */
	public static Hashtable sendV1Trap(int actionID,Hashtable result) throws SQLException, Exception{
		// The agent address defaults to the local host name. A HOSTNAME entry in replacevalues
		// overrides it further down.
		String agentHost=InetAddress.getLocalHost().getHostName();
		long agentuptime=0;    	
		try{
			// The start time is looked up by class name at run time. For a static field, getLong
			// ignores its object argument.
			Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
			agentuptime=AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
				}		
		catch(Exception e){
			AMLog.logActionInfo("Error is getting system start up time");
			e.printStackTrace();
			}
		// Uptime is in hundredths of a second, for example 5000 ms gives 500. If the lookup above
		// fails, agentuptime stays 0 and this counts from the epoch.
		long upTime=(System.currentTimeMillis()-agentuptime)/10;
		ResultSet res4=null;
		// Columns are read by position below, where 10 is MESSAGEFORMAT and 9 is OBJECTID.
		// Reordering the select list changes what each getXxx call returns.
		String query="select " +
				"DESTINATIONHOST," +
				"DESTINATIONPORT," +
				DBQueryUtil.decodeToString("COMMUNITY")+
				",GENERICTYPE," +
				"SPECIFICTYPE," +
				"ENTERPRISE," +
				"MIBNAME," +
				"VARBINDS," +
				"OBJECTID,"+
				"MESSAGEFORMAT "+
				"from AM_V1_TRAPACTION " +
				"where AM_V1_TRAPACTION.ID="+actionID;
		try {
			res4=AMConnectionPool.executeQueryStmt(query);
			if(res4.next()) {
				TrapSender trapSender=new TrapSender();
				AMLog.logActionInfo("FAULT --> v1Trap action");	
				int messageFormat=res4.getInt(10);
				boolean status=false;
				String[] arr=null;
				ArrayList<String> trapArry=new ArrayList<String>();
				HashMap resultValues=(HashMap)result.get("replacevalues");
				trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
				String tagString=res4.getString(8);
				String oidStr="";
				String[] tagM = tagString.split(" ");
				int count=7;
				boolean tagBoolean=false;				
				if(resultValues != null){
					if(resultValues.get("HOSTNAME") != null){
					agentHost=(String)resultValues.get("HOSTNAME");
					}
				}
				// VARBINDS counts as a custom tag list only when it starts with "$" but not with
				// one of the built-in tags. In that case createTrapArray supplies both the values
				// and the OID suffix.
				if((tagString != null) && tagString.startsWith("$") &&  !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){					
					tagBoolean=true;
					count=tagM.length;
				}
				if(result != null && result.get("replacevalues") != null){
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap=createTrapArray(tagM,trapArry,resultValues,true);
						trapArry=(ArrayList)trapMap.get("trapArry");
						oidStr=(String)trapMap.get("oidStr");
					}else{
						// The leading comma lets this list be appended to the OBJECTID column when
						// the trap is sent. Its seven OIDs must stay in the same order and number
						// as the seven values added next.
						oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					// A missing replacement value is sent as "-" so that values and OIDs stay
					// aligned.
					trapArry.add(resultValues.get("MONITORNAME") !=null ?(String)resultValues.get("MONITORNAME"):"-");
					trapArry.add(resultValues.get("MONITORTYPE") !=null ?(String)resultValues.get("MONITORTYPE"):"-");
					trapArry.add(resultValues.get("HOSTNAME") !=null ?(String)resultValues.get("HOSTNAME"):"-");
					trapArry.add(resultValues.get("ATTRIBUTE") !=null ?(String)resultValues.get("ATTRIBUTE"):"-");
					trapArry.add(resultValues.get("SEVERITY") !=null ?(String)resultValues.get("SEVERITY"):"-");
					trapArry.add(resultValues.get("DATE") !=null ?(String)resultValues.get("DATE"):"-");
					trapArry.add(resultValues.get("RCAMESSAGE") !=null ?(String)resultValues.get("RCAMESSAGE"):"-");
					}
					arr=(String[])trapArry.toArray(new String[0]);
				for ( int i = 0; i < arr.length; i++) {
					// Each value has its dollar tags substituted. With MESSAGEFORMAT 1, "<br>"
					// becomes a newline before the HTML tag pass.
					arr[i]=FaultUtil.replaceAllDollarTags(arr[i],(HashMap)result.get("replacevalues"));
					if(messageFormat==1){
						arr[i]=FormatUtil.findAndReplaceAll(arr[i], "<br>", "\n");
						arr[i]=FormatUtil.findAndReplaceHTMLTags(arr[i]);
					}
				}
				}else{
					// Without replacevalues, no tag substitution happens and the seven default
					// OIDs get "-" placeholders.
					if(tagBoolean){
						HashMap trapMap=new HashMap();
						trapMap=createTrapArray(tagM,trapArry,resultValues,false);
						trapArry=(ArrayList)trapMap.get("trapArry");
						oidStr=(String)trapMap.get("oidStr");
					}else{
						oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					for (int i=0; i< 7; i++) {
						trapArry.add("-");
					}
					}
					arr=(String[])trapArry.toArray(new String[0]);
				}
				// An actionID of -1 marks the global trap. Its values come from the *GTrap keys of
				// result rather than VARBINDS, paired with eight fixed OIDs.
				if(actionID == -1){
					try{		
						String temp = (String) result.get("messageGTrap");
						String monitorType = (String) result.get("typeGTrap");
						String hostName = null;
						hostName = (String)result.get("HOSTNAME");
						if(monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")){
							hostName = (String) result.get("hostGTrap");
						}
						// The literal string "null" is treated the same as a missing host name.
						if(hostName == null || hostName.equalsIgnoreCase("null")){
							hostName="-";
						}					
						ArrayList<String> globalArry=new ArrayList<String>();
					// The first value is the default trap text, which uses the rebranded product
					// name only when isRebranded is exactly "true".
					if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
						 globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
					}else{
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("product.name")}));
					}
						String s1= (String)result.get("MONITORNAME");
							if(s1!=null){
								globalArry.add(s1);
							}else{
								globalArry.add((String) result.get("monNameGTrap"));
							}
							globalArry.add((String) result.get("typeGTrap"));
							globalArry.add(hostName);
							globalArry.add((String) result.get("attributedispGTrap"));
							globalArry.add((String) result.get("severityGTrap"));
							globalArry.add((String) result.get("alertTimeGTrap"));
							globalArry.add((String) result.get("messageGTrap"));
						String[] globalStArr=(String[])globalArry.toArray(new String[0]);
						// With no messageGTrap, nothing is sent and "success" is left unset.
						if(temp != null){
							status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),
								getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
									res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,globalStArr);
								AMLog.logActionInfo("GlobalV1Trap-->success"+globalArry);
								result.put("success", ""+status);
					}//end of global trap
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else if(actionID != -1){
					// The OBJECTID value followed by oidStr gives the OID list for the values in
					// arr.
					status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),getArray(res4.getString(9)+oidStr),
											  res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,arr);
				AMLog.logActionInfo("SNMPV1Trap-->success"+trapArry);
				result.put("success", ""+status);
				}
			}
		}
		catch(Exception ex){ex.printStackTrace(); return result;}
		finally{
				// The result set is closed on every path, including the early return.
				AMConnectionPool.closeResultSet(res4);
			}
		return result;
	}
	/**
	 * Method sendV2Trap.
	 * this method generate V2Trap.......
	 */
	public static Hashtable sendV2Trap(int actionID,Hashtable result) throws SQLException, Exception{
		// The v2c uptime is a fixed 10000 and is not derived from server start.
		long upTime=10000;		
		ResultSet res5=null;
		// Columns are read by position, where 6 is VARBINDS, 7 is OBJECTID and 8 is MESSAGEFORMAT.
		String query="select " +
				"DESTINATIONHOST," +
				"DESTINATIONPORT," +
				DBQueryUtil.decodeToString("COMMUNITY")+
				",SNMPTRAPOID," +
				"MIBNAME," +
				"VARBINDS," +
				"OBJECTID,"+
				"MESSAGEFORMAT "+
				"from AM_V2_TRAPACTION " +
				"where AM_V2_TRAPACTION.ID="+actionID;
		try {
			res5=AMConnectionPool.executeQueryStmt(query);
			if(res5.next()) {
				TrapSender trapSender=new TrapSender();
				AMLog.logActionInfo("FAULT --> v2Trap action");
				String messageStr=res5.getString(6);
				int messageFormat=res5.getInt(8);
				boolean status=false;
				String[] v2arr=null;
				HashMap resultValues=(HashMap)result.get("replacevalues");
				ArrayList<String> trapArry=new ArrayList<String>();
				trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
				String tagString=res5.getString(6);
				String oidStr="";
				String[] tagM = tagString.split(" ");
				int count=7;
				boolean tagBoolean=false;
				// The same rule as for v1 applies: a "$" prefix that is not a built-in tag means a
				// custom tag list.
				if((tagString != null) && tagString.startsWith("$") &&  !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){										
					tagBoolean=true;
					count=tagM.length;
				}				
				if(result != null && result.get("replacevalues") != null){
				if(tagBoolean){										
					HashMap trapMap=new HashMap();
					trapMap=createTrapArray(tagM,trapArry,resultValues,true);
					trapArry=(ArrayList)trapMap.get("trapArry");
					oidStr=(String)trapMap.get("oidStr");
				}else{
					// These seven OIDs must match, in order, the seven values added next.
					oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
				trapArry.add(resultValues.get("MONITORNAME") !=null ?(String)resultValues.get("MONITORNAME"):"-");
				trapArry.add(resultValues.get("MONITORTYPE") !=null ?(String)resultValues.get("MONITORTYPE"):"-");
				trapArry.add(resultValues.get("HOSTNAME") !=null ?(String)resultValues.get("HOSTNAME"):"-");
				trapArry.add(resultValues.get("ATTRIBUTE") !=null ?(String)resultValues.get("ATTRIBUTE"):"-");
				trapArry.add(resultValues.get("SEVERITY") !=null ?(String)resultValues.get("SEVERITY"):"-");
				trapArry.add(resultValues.get("DATE") !=null ?(String)resultValues.get("DATE"):"-");
				trapArry.add(resultValues.get("RCAMESSAGE") !=null ?(String)resultValues.get("RCAMESSAGE"):"-");
				}
				v2arr=(String[])trapArry.toArray(new String[0]);
				for ( int j = 0; j < v2arr.length; j++) {
					v2arr[j]=FaultUtil.replaceAllDollarTags(v2arr[j],(HashMap)result.get("replacevalues"));
					if(messageFormat==1){
						v2arr[j]=FormatUtil.findAndReplaceAll(v2arr[j], "<br>", "\n");
						v2arr[j]=FormatUtil.findAndReplaceHTMLTags(v2arr[j]);
					}
				}
				}else{
					if(tagBoolean){										
						HashMap trapMap=new HashMap();
						trapMap=createTrapArray(tagM,trapArry,resultValues,false);
						trapArry=(ArrayList)trapMap.get("trapArry");
						oidStr=(String)trapMap.get("oidStr");
					}else{
						oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
					for (int i=0; i< 7; i++) {
						trapArry.add("-");
					}
					}					
					v2arr=(String[])trapArry.toArray(new String[0]);
				}
				// Global trap
				if(actionID == -1){
					try{		
						String temp = (String) result.get("messageGTrap");
						String monitorType = (String) result.get("typeGTrap");
						String hostName = null;
						hostName = (String)result.get("HOSTNAME");
						if(monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")){
							hostName = (String) result.get("hostGTrap");
						}
						if(hostName == null || hostName.equalsIgnoreCase("null")){
							hostName="-";
						}					
						ArrayList<String> globalArry=new ArrayList<String>();
					if(OEMUtil.getOEMString("isRebranded")!=null && OEMUtil.getOEMString("isRebranded").equals("true")){
						 globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
					}else{
						globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("product.name")}));
					}
						String s1= (String)result.get("MONITORNAME");
						if(s1!=null){
							globalArry.add(s1);
						}else{
							globalArry.add((String) result.get("monNameGTrap"));
						}
							globalArry.add((String) result.get("typeGTrap"));
							globalArry.add(hostName);
							globalArry.add((String) result.get("attributedispGTrap"));
							globalArry.add((String) result.get("severityGTrap"));
							globalArry.add((String) result.get("alertTimeGTrap"));
							globalArry.add((String) result.get("messageGTrap"));
							String[] globalStArr=(String[])globalArry.toArray(new String[0]);
						if(temp != null){
							status=trapSender.sendV2CTrap(res5.getString(1),res5.getInt(2),res5.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
									getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),
								   upTime,res5.getString(4),globalStArr);
						AMLog.logActionInfo("GlobalV2cTrap-->success"+globalArry);
								result.put("success", ""+status);
					}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else if(actionID != -1){ 
					status=trapSender.sendV2CTrap(res5.getString(1),res5.getInt(2),res5.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res5.getString(5),
											  getArray(res5.getString(7)+oidStr),upTime,res5.getString(4),v2arr);
					AMLog.logActionInfo("SNMPV2CTrap-->success"+trapArry);
					result.put("success", ""+status);
				}
			}
		}
		finally{
				AMConnectionPool.closeResultSet(res5);}
		return result;
	}

}
