package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.htmlparser.util.Translate;
import org.joor.Reflect;

public class AMActionExecuter {
    class ScriptOutputReader extends Thread {
        Process p = null;
        Boolean resultVal = true;

        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while((s = reader.readLine()) != null) {
                    AMLog.info("Stream::" + s);
                }
                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while((s = reader.readLine()) != null) {
                    AMLog.info("ErrorStream::" + s+" for the process::"+p);
                    //identifying the error stream to check whether the working is correct
                    if(s.indexOf("recognized as an internal or external command") != -1){
                        resultVal = false;
                        break;
                    }else{
                        resultVal = true;
                    }
                }
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    private static Hashtable executeProgram(int actionID, String privilegeCondition, Hashtable result) throws SQLException, Exception {
        String query = "select COMMAND cmd,APPENDERROR err,"
                + "APPENDOUT appout, ABORTAFTER timeout,"
                + "DIRTOEXECUTE dir,TYPE from AM_SERVERCMDACTION where ID =" + actionID;
        ResultSet actionRows = null;
        try {
            actionRows = AMConnectionPool.executeQueryStmt(query);
            if(actionRows.next()) {
                Properties properties = new Properties();

                String cmd = Translate.decode(actionRows.getString("cmd"));
                result.put("command", cmd);
                int timeout = Integer.parseInt(actionRows.getString("timeout"));
                int type = actionRows.getInt("TYPE");


                if (cmd.equals("Restart The Service")) {
                    ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                    HashMap replacevalues = (HashMap) result.get("replacevalues");
                    String serviceToRestart = (String) replacevalues.get("servicename");
                    String resid = (String) replacevalues.getOrDefault("resourceid", "0");
                    Long attributeID = Long.parseLong((String) replacevalues.getOrDefault("attributeID", "0"));
                    Properties hostProps = null;
                    WMIDataCollector datacol = new WMIDataCollector();
                    HostDetails host = null;
                    String ostype = null;
                    ResultSet modetails = null;
                    try {
                        modetails = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+Long.parseLong(resid)+" and AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID");
                        if(modetails.next()) {
                            ostype = modetails.getString("TYPE");
                            if ("linux".equalsIgnoreCase(ostype) || "aix".equalsIgnoreCase(ostype)) {
                                if (attributeID == 731L) {
                                    String resourceid = modetails.getString("RESOURCEID");
                                    String name = modetails.getString("RESOURCENAME");
                                    host = (HostDetails) api.getCollectData(name, "HOST");
                                    hostProps = host.getProperties();
                                    HashMap<String, Object> resourceProps = Reflect.on("com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor").call("getInstance").call("getResourceProperties", new Object[]{Integer.parseInt(resourceid), host}).get();
                                    hostProps.putAll(resourceProps);
                                    Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("serverServiceActions", new Object[]{new String[]{resid}, hostProps, "restart", 731, resourceid, ostype, false});

                                    return result;
                                }
                            }
                        }
                        modetails = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE from AM_ManagedObject,AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+Long.parseLong(resid)+" and AM_RCAMAPPER.PARENTRESOURCEID=AM_ManagedObject.RESOURCEID");
                        if (modetails.next()) {
                           String name = modetails.getString("RESOURCENAME");
                           host = (HostDetails) api.getCollectData(name, "HOST");
                           ostype =  modetails.getString("TYPE");
                           if ("VirtualMachine".equals(ostype)) {
                               host.setResourceName(host.getDisplayName());
                           }
                           hostProps = host.getProperties();
                           hostProps.setProperty("userName", "\"" + hostProps.getProperty("userName") + "\"");
                           hostProps.setProperty("password", "\"" + hostProps.getProperty("password") + "\"");
                       }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally{
                        AMConnectionPool.closeResultSet(modetails);
                    }

                    String sname = serviceToRestart;
                    Hashtable commands = new Hashtable();
                    Vector args = new Vector();
                    args.add("Restart");
                    commands.put(sname,sname);
                    Hashtable cmdresult = datacol.executeCommands(host.getResourceName(), hostProps.getProperty("userName"), hostProps.getProperty("password"), commands, args, "restart_service.vbs");
                    String outputofcommand = (String)((Vector)(Vector)cmdresult.get(sname)).get(2);
                    if(!outputofcommand.equals("0"))
                    {
                        if(outputofcommand.equals("14"))
                        {
                            AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
                        }
                        else
                        {
                            AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);
                        }
                    }
                }

                if (result.get("replacevalues") != null) {
                    cmd = FaultUtil.replaceAllDollarTags(cmd, (HashMap) result.get("replacevalues"));
                }
                if (result.get("escalationmessage") != null) {
                    cmd += " \"" + (String) result.get("escalationmessage") + "\"";
                }

                //Truncate the command so that it does not exceed the configured action size.
                int size = AMAutomaticPortChanger.getExeActionSize();
                if (cmd.length() > size + 1) {
                    cmd = cmd.substring(0, size) + cmd.substring(cmd.length() - 1);
                    AMLog.logActionInfo("Execute Program : In execute program action, the command line arguements length is greater than " + size + " characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to " + size + ".");
                }

                String dirToExec = System.getProperty("user.dir");
                if (!Translate.decode(actionRows.getString("dir")).trim().equals("")) {
                    dirToExec = Translate.decode(actionRows.getString("dir"));
                }

                ArrayList<Properties> remoteHostDetailList = new ArrayList<>();
                String remoteHostQuery = "";
                
                String localhostaddr = InetAddress.getLocalHost().getHostName();

                // GetRemoteHost details of host selected for this action

                if (type == 1) {     //for Auto selection of host
                    String hostName = null;
                    String monitorName = "";
                    result.put("isRemote", "true");
                    if (result.get("replacevalues") != null) {
                        hostName = (String) ((HashMap) result.get("replacevalues")).get("HOSTNAME");
                        monitorName = (String) ((HashMap) result.get("replacevalues")).get("MONITORNAME");
                    }
                    if (hostName != null && !hostName.equals(localhostaddr)) //if run in auto mode "this machine" will NOT be allowed
                    {
                        // quotes doubled so the host name stays a literal in the query
                        String escapedHostName = hostName.replace("'", "''");
                        StringBuffer hostQuery = new StringBuffer();
                        hostQuery.append("SELECT mo.RESOURCENAME as HOSTNAME,hd.USERNAME,");
                        hostQuery.append(DBQueryUtil.decode("hd.PASSWORD"));
                        hostQuery.append(" as PASSWORD, hinfo.MODE,");
                        hostQuery.append(DBQueryUtil.decodeToString("hinfo.SNMPCOMMUNITY"));
                        hostQuery.append("AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT");
                        hostQuery.append(" FROM HostDetails hd INNER JOIN AM_ManagedObject mo ON mo.RESOURCENAME = hd.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE mo.RESOURCENAME = '");
                        hostQuery.append(escapedHostName);
                        hostQuery.append("' and hd.RESOURCENAME not like '");
                        hostQuery.append(localhostaddr);
                        hostQuery.append("%'");                        
                        if (EnterpriseUtil.isAdminServer) {
                            hostQuery.append(" and mo.RESOURCEID < ");
                            hostQuery.append(EnterpriseUtil.RANGE);
                        }
                        remoteHostDetailList = getRemoteHostDetailList(hostQuery.toString(), actionID);
                        if (remoteHostDetailList.size() == 0) {
                            //fall back to the script host details
                            remoteHostQuery = "SELECT HOSTNAME,USERNAME," + DBQueryUtil.decode("PASSWORD") + " as PASSWORD,MODE,MODE AS SNMPCOMMUNITY,PROMPT,PORT from AM_SCRIPTHOSTDETAILS where AM_SCRIPTHOSTDETAILS.HOSTNAME = '" + escapedHostName + "'";
                            remoteHostDetailList = getRemoteHostDetailList(remoteHostQuery, actionID);
                        }
                    }
                    if (remoteHostDetailList.size() == 0) {
                        AMLog.logActionInfo("Action not executed for Auto-Select host as host not available for the action id : " + actionID + " and Monitor name is : " + monitorName);
                        result.put("message", FormatUtil.getString("am.executeprogram.action.autoselect.nohost", new String[]{monitorName}));
                        result.put("hostNotAvailable", "true");
                        return result;
                    }
                } else if (type == 2) {    //if host was manually selected
                    if (privilegeCondition == null) {
                        privilegeCondition = "";
                    }
                    result.put("isRemote", "true");
                    remoteHostQuery = "SELECT shd.HOSTNAME,shd.USERNAME," + DBQueryUtil.decode("shd.PASSWORD") + " as PASSWORD,shd.MODE,shd.MODE AS SNMPCOMMUNITY,shd.PROMPT,shd.PORT from  AM_ACTIONHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.ACTIONID = " + actionID + " and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME," + DBQueryUtil.decode("h.PASSWORD") + " as PASSWORD,inf.MODE," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + "AS SNMPCOMMUNITY, h.PROMPT,inf.TELNETPORT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_ACTIONHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID" + privilegeCondition + " and smap.ACTIONID = " + actionID;

                    remoteHostDetailList = getRemoteHostDetailList(remoteHostQuery, actionID);
                    if (remoteHostDetailList.size() == 0) {
                        AMLog.logActionInfo("Host not available for action id : " + actionID);
                        result.put("message", FormatUtil.getString("am.executeprogram.action.host.notavailable"));
                        result.put("hostNotAvailable", "true");
                        return result;
                    }
                } else if (type == 3) {   //if monitor groups are selected
                    result.put("isRemote", "true");
                    remoteHostQuery = "SELECT distinct(mo.RESOURCEID),mo.RESOURCENAME as HOSTNAME,hd.USERNAME," + DBQueryUtil.decode("hd.PASSWORD") + " AS PASSWORD,hinfo.MODE," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITY,hd.PROMPT,hinfo.TELNETPORT as PORT,aar.ID FROM AM_ACTION_ASSOCIATED_RESOURCES aar INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.PARENTID = aar.RESOURCEID INNER JOIN AM_ManagedObject mo ON  mo.RESOURCEID = pcm.CHILDID INNER JOIN HostDetails hd ON hd.RESOURCENAME = mo.RESOURCENAME INNER JOIN AM_HOSTINFO hinfo ON hinfo.RESOURCEID = mo.RESOURCEID WHERE aar.ID = " + actionID+" and hd .RESOURCENAME not like '" + localhostaddr + "%'";

                    remoteHostDetailList = getRemoteHostDetailList(remoteHostQuery, actionID);
                    if (remoteHostDetailList.size() == 0) {
                        AMLog.logActionInfo("Host not available for the selected Monitor Groups for action id : " + actionID);
                        result.put("message", FormatUtil.getString("am.executeprogram.action.mg.nohost"));
                        result.put("hostNotAvailable", "true");
                        return result;
                    }
                }

                String sc = "sh ";

                if ("true".equals(result.get("isRemote"))) {
                    sc = "cmd /c ";
                    if ((dirToExec != null && dirToExec.indexOf("/") != -1) || (cmd != null && cmd.indexOf("/") != -1)) {
                        sc = "sh ";
                    }
                    if (shouldAppend(cmd) == false) {
                        sc = "";
                    }
                    JsonArray successHostList = new JsonArray();
                    JsonArray errorHostList = new JsonArray();
                    JsonObject actionResult = null;
                    String message="";
                    for (int i = 0; i < remoteHostDetailList.size(); i++) {
                        Hashtable output = executeRemoteAction(remoteHostDetailList.get(i), sc, cmd, dirToExec, result, timeout);
                        if (output.size() > 0) {
                            if(output.get("echo $?") != null && !String.valueOf(output.get("echo $?")).equals("0")){
                                AMLog.logActionInfo("Directory does not exist for hostname : "+remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName"));
                                result.put("success","false");
                                result.put("message", FormatUtil.getString("am.remotefile.execute.errorcode.402"));
                            }
                            else if (output.get("echo $?1") != null && !String.valueOf(output.get("echo $?1")).startsWith("0")) {
                                String errorMsg = FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1") + ". " + FormatUtil.getString("am.webclient.script.noscript");
                                AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName")+" Error message is : "+errorMsg);
                                result.put("success", "false");
                                result.put("message", errorMsg);
                            } else if (output.get("ErrorMsg") != null) {
                                result.put("success", "false");
                                result.put("message", output.get("ErrorMsg"));
                                AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName")+" Error message is : "+output.get("ErrorMsg"));
                            } else if("200".equals(output.get("responseCode"))){
                                result.put("success","true");
                                result.put("message", FormatUtil.getString("am.executeprogram.action.success.text"));
                            } else {
                                result.put("success", "true");
                                result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + output.get("echo $?1"));
                            }
                            result.put("execprogramoutput", "");
                        } else {
                            result.put("success", "false");
                            AMLog.logActionInfo("Action execution failed for hostname : " + remoteHostDetailList.get(i).getProperty("targetAddress") + " with username is : " + remoteHostDetailList.get(i).getProperty("userName")+" Error message is : "+result.get("message"));
                        }
                        actionResult = new JsonObject();
                        actionResult.addProperty("HOSTNAME",remoteHostDetailList.get(i).getProperty("targetAddress") + "(" + remoteHostDetailList.get(i).getProperty("userName").replace("\\", "\\\\") + ")");
                        message = (String)result.get("message");
                        message = message.replace("\"","\\\"");
                        actionResult.addProperty("MESSAGE",message);
                        if("true".equals(result.get("success"))){
                            actionResult.addProperty("STATUS",FormatUtil.getString("Success"));
                            successHostList.add(actionResult);
                        }
                        else{
                            actionResult.addProperty("STATUS",FormatUtil.getString("Failed"));
                            errorHostList.add(actionResult);
                        }
                    }    
                    result.put("SUCCESSRESULTVALUE",successHostList);
                    result.put("ERRORRESULTVALUE",errorHostList);
                    return result;
                }
                AMLog.logActionInfo("FAULT -->Executing command .." + sc + cmd + " from " + dirToExec);
                File directory = new File(dirToExec);

                if (!directory.exists()) {
                    result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory", new String[]{dirToExec}));

                    return result;
                }
                try {
                    if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                        sc = "cmd /c ";
                    }
                    String arg = "";
                    String cmd1 = "";
                    String cmdArray[] = new String[3];
                    if (dirToExec.trim().equals((System.getProperty("user.dir")).trim())) {
                        if (cmd.indexOf(" ") != -1) {
                            cmd1 = cmd.substring(0, cmd.indexOf(" "));
                            arg = cmd.substring(cmd.indexOf(" "));
                            cmd = cmd1;
                        }
                        File f = new File(dirToExec + File.separator + cmd);
                        AMLog.logActionInfo("the script path:" + dirToExec + File.separator + cmd);
                        if (!f.exists()) {
                            result.put("message", FormatUtil.getString("am.webclient.testaction.programdirectory", new String[]{dirToExec}));
                            return result;
                        }

                        cmd = dirToExec + File.separator + cmd + arg;
                    }

                    String command = "";
                    Process p = null;

                    if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                        if (cmd.indexOf(".bat") != -1) {
                            String cmdScr = cmd.substring(0, cmd.indexOf("bat") + 3);
                            String cmdArgs = cmd.substring(cmd.indexOf("bat") + 3);
                            cmd1 = "".equals(cmd1) ? cmdScr : cmd1;
                            if (cmdScr.trim().indexOf(" ") != -1) {
                                cmd1 = cmd1.trim().indexOf("\\") != -1 ? cmd1.replace("\"", "\\\"") : cmd1; // replacing each " with \"
                                cmdScr = cmd1;
                                cmd = (cmdScr.trim().indexOf(" ") != -1) ? ("\"" + cmdScr + "\"" + cmdArgs) : (cmdScr + cmdArgs);
                            }
                            else {
                                cmd = cmdScr + cmdArgs;
                            }
                        }
                        command = sc + cmd;
                        // The working directory is set for windows also, as for *Nix
                        AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::" + command);
                        p = Runtime.getRuntime().exec(command,null,directory);
                    } else {
                        cmdArray[0] = "sh";
                        cmdArray[1] = "-c";
                        cmdArray[2] = sc + cmd;
                        p = Runtime.getRuntime().exec(cmdArray,null,directory);
                    }

                    ScriptOutputReader reader = new AMActionExecuter().new ScriptOutputReader("ScriptOutputReader",p);
                    reader.start();
                    int rawPoll = timeout * 1000 / 13;
                    int pollMillis = rawPoll>=100?100:rawPoll; // Poll interval should be lesser than the timeout and also less than or equal to 100ms
                    Thread.sleep(pollMillis);
                    int total_time = 0;
                    int exitCode = -1;
                    boolean timedout = true;
                    while (total_time <= timeout * 1000) {
                        try {
                            exitCode = p.exitValue();
                            AMLog.logActionInfo("the exitCode: "+exitCode);
                            timedout = false;
                            break;
                        } catch (IllegalThreadStateException threadStateException) {
                            threadStateException.printStackTrace();
                            Thread.sleep(pollMillis);
                            total_time = total_time + pollMillis;
                            if(reader.isAlive()){
                                reader.interrupt();
                            }
                        } catch (Exception exitException) {
                            exitException.printStackTrace();
                            if(reader.isAlive()){
                                reader.interrupt();
                            }
                        }
                    } //while
                    try{
                        if(reader.resultVal == false){
                            result.put("success","false");
                            result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode + ". " + FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[]{cmd}));
                            return result;
                        }
                        if(p != null){
                            p.destroy();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if (timedout) {
                        result.put("message", FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout + ""}));
                        AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programtimeout", new String[]{timeout + ""}));
                    } else {
                        result.put("success", "true");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
                        AMLog.logActionInfo("FAULT --> Action executed successfully");
                        AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.testaction.programexitcode") + " " + exitCode);
                    }
                    result.put("execprogramoutput", "");

                } catch (Exception e) {

                    result.put("success", "false");
                    result.put("message", FormatUtil.getString("am.webclient.execaction.localexception.text"));
                    AMLog.logActionInfo("FAULT -->" + FormatUtil.getString("am.webclient.execaction.localexception.text"));
                    e.printStackTrace();

                }
            }
        } finally{
            AMConnectionPool.closeResultSet(actionRows);
        }
        return result;
    }


}
