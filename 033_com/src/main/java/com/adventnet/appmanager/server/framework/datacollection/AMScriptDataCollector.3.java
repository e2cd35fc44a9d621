package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.cli.CLISession;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import org.htmlparser.util.Translate;

public class AMScriptDataCollector implements AMMonitorInf {

    protected  long exit_code = 0;
     protected  long exit_code1 = 0;
    protected double responseTime = 0;
    private String exit_command = "echo $?";
    protected long startTime = -1;
    private String opfile = null;
    private boolean isCommand = false;
    private boolean isFile = false;
    private boolean debugInfo = false;
    protected Properties oldmos_resid = new Properties();
    protected Properties oldmos_type = new Properties();
    protected Properties oldmos_displayname = new Properties();

  
    protected Properties getExistingResources(String resourceid , boolean includeThirdLevelMO){
        Properties p   =   new Properties();
        java.sql.ResultSet rs = null;
        try{
            // the id is numeric; parsing it keeps the query free of injected SQL
            long parentId = Long.parseLong(resourceid);
            String qry=" select resourceid,resourcename,type,displayname from AM_ManagedObject,AM_PARENTCHILDMAPPER where resourceid=childid and parentid="+parentId+" and type like '%_ROW'";    
            if (includeThirdLevelMO) {
                 qry += " UNION SELECT m1.resourceid,m1.resourcename,m1.type,m1.displayname FROM AM_PARENTCHILDMAPPER p1 JOIN AM_ManagedObject m1 ON p1.CHILDID=m1.RESOURCEID JOIN AM_PARENTCHILDMAPPER p2 ON p2.CHILDID=p1.PARENTID JOIN AM_ManagedObject m2 ON m2.RESOURCEID=p2.PARENTID AND p2.PARENTID="+parentId;
            }
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next()){
                p.setProperty(rs.getString("resourcename"),"ABSENT");
                oldmos_resid.setProperty(rs.getString("resourcename"),rs.getString("resourceid"));
                oldmos_type.setProperty(rs.getString("resourcename"),rs.getString("type"));
                oldmos_displayname.setProperty(rs.getString("resourcename"),rs.getString("displayname"));
            }
        }catch(Exception exc){
            AMLog.fatal("##Exception##"+exc);
            return p;
        }finally{
		AMConnectionPool.closeStatement(rs);
	}
        return p;
    }

    public static boolean checkWindows(){
        if (!System.getProperty("os.name").startsWith("windows") && !System.getProperty("os.name").startsWith("Windows")) { //No I18N
            return false;
        }
        return true;
    }

    public static String parseexec_serverpath(String serverpath, String exec_dir, String serversite) {
        String toreturn = null;
        if (serverpath.startsWith(exec_dir)) {
            int len = exec_dir.length();
            boolean bo = false;
            if (serversite != null && serversite.equals("local")) {
                bo = checkWindows();
            } else {
                if(serverpath.startsWith("/")){
                    bo = false;
                }else{
                    bo = true;
                }
            }
            if (bo) {
                if (exec_dir.charAt(len - 1) == '\\') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            } else {
                if (exec_dir.charAt(len - 1) == '/') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            }
	    } else {
            AMLog.debug("The execution directory is not proper");
        }
        return toreturn;
    }
    
    private Hashtable remoteexecute(HashMap data, int resourceid, int timeout) {
       Hashtable output = new Hashtable();
        try {
            String exec_dir = null;
            String mode = null;
            String args = null;
            ArrayList parsed_args = new ArrayList(); //No I18N
            String arguments = null;
            String hostname = (String)data.get("hostname"); //No I18N
            String serverpath = null;
            serverpath = (String)data.get("serverpath"); //No I18N
            exec_dir = (String)data.get("exec_dir"); //No I18N
            if ((serverpath != null) && serverpath.indexOf("\\") != -1){
                exit_command = com.adventnet.appmanager.util.Constants.getExitCommand_Script("windows");
            }
            String filename = null;
            String finalScript = null;
            filename = serverpath;
            if(isCommand != true){
                mode = (String)data.get("mode"); //No I18N
            }
            args = (String) data.get("arguements"); //No I18N
            parsed_args = parseArg(args);
            arguments = "";
            if(parsed_args!=null){
                for (int i = 0; i < parsed_args.size(); i++) {
                    arguments = arguments + " " + (String) parsed_args.get(i);
                }
            }
            Properties hostProps = new Properties();
            hostProps.setProperty("targetAddress", (String)data.get("hostname")); //No I18N
            hostProps.setProperty("userName", (String)data.get("username")); //No I18N
            hostProps.setProperty("password", (String)data.get("password")); //No I18N
            hostProps.setProperty("prompt", Translate.decode((String)data.get("commandprompt"))); //No I18N
            hostProps.setProperty("port", (String)data.get("port")); //No I18N
            String monitoringmode = (String)data.get("monitoringmode"); //No I18N
            hostProps.setProperty("MODE",monitoringmode); //No I18N
            hostProps.setProperty("loginPrompt", ":"); //No I18N
            hostProps.setProperty("passwordPrompt", ":"); //No I18N
            hostProps.setProperty("MONITORTYPE","Script Monitors"); // No I18N
            if ((monitoringmode != null) && monitoringmode.equals("SSH_KEY")) {
               monitoringmode = "SSH";
                hostProps.setProperty("SNMPCOMMUNITY","keyBasedAuth"); //No I18N
                hostProps.setProperty("MODE",monitoringmode); //No I18N
                hostProps.setProperty("privateKey", (String) data.get("description"));
            }
            boolean isPowershell = (monitoringmode != null && monitoringmode.equals("WMI")) ?true:false;
            if(isPowershell){
                String sc = "cmd /c";
                if (!AMActionExecuter.shouldAppend(serverpath)) {
                	sc = "";
                }
                Hashtable result = new Hashtable();
                String commandWithArguments = serverpath + arguments;
                long startTime = System.currentTimeMillis();
            output = AMActionExecuter.executeRemoteAction(hostProps, sc, commandWithArguments, exec_dir, result,timeout);
                long endTime = System.currentTimeMillis();
                responseTime = endTime-startTime;
                String responsecode = (String)output.get("responseCode"); //No I18N
                 if(!"200".equals(responsecode)) {//No I18N
                    output.put("failure", com.adventnet.appmanager.util.FileDirUtil.getErrorCodeMessage(responsecode));
                    return output;
                }
                exit_code=0;
                if(!"".equals(opfile)){ //No I18N
            output= com.adventnet.appmanager.fault.AMActionExecuter.getRemoteFileContent(hostProps, result, opfile,timeout);
                    responsecode = (String)output.get("responseCode"); //No I18N
                    if(!"200".equals(responsecode)) {
                        output.put("failure", com.adventnet.appmanager.util.FormatUtil.getString("am.script.opfilereadproblem")+" "+com.adventnet.appmanager.util.FileDirUtil.getErrorCodeMessage(responsecode));
                        return output;
                    }
                }
                return output;
            }
            CLISession sess =null;
            boolean isCLIException = false;
            String sessionName = "";
            try {
            try{
                String debugEnaServers    =   HostUtil.getDebugEnabledServers();
                if((debugEnaServers != null) && (debugEnaServers.contains(hostname))){
                    hostProps.setProperty("debug","true");
                }
                long startingTime = System.currentTimeMillis();
            sess = CLITelnetHandler.getInstance().getCLISession(hostProps); 
            long endTime = System.currentTimeMillis();
            responseTime = endTime-startingTime;
            String locale = System.getProperty("locale"); //No I18N
            if(locale != null && locale.equalsIgnoreCase("en_US")){
                   sess.setIgnoreSpecialCharacters(true);
                }
               
            }catch(Exception exc) {
                exc.printStackTrace();
               output.put("failure",com.adventnet.appmanager.util.FileDirUtil.returnErrorMessage(exc));
               return output;
            }
            String shell = (String)data.get("mode");
            exit_command = com.adventnet.appmanager.util.Constants.getExitCommand_Script(shell);
            Map cmds = new LinkedHashMap();
            String pathcmd = "echo ED_CMD_OP_ST;cd " + exec_dir + ";" + exit_command + ";echo ED_CMD_OP_END";
            cmds.put(pathcmd, new Vector ());
            if(mode != null && isCommand != true){
                finalScript = mode + " " + filename + " " + arguments; //No I18N
            }else{
                finalScript = filename + " " + arguments; //No I18N
            }
            finalScript = finalScript.trim();
            finalScript = "echo SCRIPT_CMD_OP_ST" + ";" + finalScript + ";" + exit_command + ";echo SCRIPT_CMD_OP_END";    //No I18N      
            cmds.put(finalScript, new Vector ());
            String opFile = (String)data.get("opfile");
            String filecontent = "";    //No I18N
            if(isFile){
                filecontent = "echo FC_CMD_OP_ST;cat "+opFile+";"+exit_command+";echo FC_CMD_OP_END"; //No I18N
                cmds.put(filecontent, new Vector());
            }
            AMLog.logCustommonitors("Script/Custom:CLI Commands to be executed: ID:"+resourceid+":"+pathcmd+" : "+finalScript+":"+filecontent); //No I18N
            startTime = System.currentTimeMillis();
                if(sess != null) {	
                    String host = hostProps.getProperty("targetAddress");
                            sessionName = "Script Monitors" + "-" + host + "-" + hostProps.getProperty("userName"); //No I18N
                            boolean excludeHost  = false;
                            Boolean isCliBulkExecEnabled = Boolean.valueOf(CLITelnetHandler.getInstance().getCliProperties("Script Monitors","CLI_Execute_Bulk_Command")); //No I18N
                            timeout = Integer.parseInt(CLITelnetHandler.getInstance().getCliProperties("Script Monitors", "CLI_Response_Timeout")); //No I18N
                            if(DBUtil.hasGlobalConfigValue("script.bulkcmd.excludedhosts") && isCliBulkExecEnabled) { //No I18N
                                ArrayList<String> excludedHosts = new ArrayList<>(java.util.Arrays.asList(DBUtil.getGlobalConfigValue("script.bulkcmd.excludedhosts").split(",")));
                                if(excludedHosts.contains(host)){
                                    excludeHost  = true;
                                }
                            }
                            if(!excludeHost && isCliBulkExecEnabled) {
                                output = CLITelnetHandler.getInstance().getBulkCommandOutput(hostProps, sess, cmds,host, false, hostProps.getProperty("prompt"), -1, false, true);
                            }
                            else {
				output = CLITelnetHandler.getInstance().getCommandOutput(sess, cmds, null, debugInfo, null, timeout,false,true);
                            }
                    AMLog.logCustommonitors("Script/Custom:CLI Output: ID:"+resourceid+" :"+output); //No I18N
                    if (output != null && output.size() != 0 && !(output.containsKey("ErrorMsg"))) { //No I18N
                        exit_code = com.adventnet.appmanager.util.FileDirUtil.getCmdExitCode((Vector) output.get(pathcmd));//checking for first command
                        if (exit_code == 0) {
                            exit_code = com.adventnet.appmanager.util.FileDirUtil.getCmdExitCode((Vector) output.get(finalScript));//checking for Script executed properly

                            if (exit_code != 0) {
                                if (isCommand != true && (exit_code == 1 || exit_code == 2 || exit_code == 127)) { //No I18N
                                    String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.script.noscript.message"); //No I18N
                                    output.put("failure",errMsg); //No I18N
                                } else {
                                    String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+com.adventnet.appmanager.util.FileDirUtil.errorHandling((int) exit_code, isCommand); //No I18N
                                    output.put("failure",errMsg); //No I18N
                                }
                            } else {
                                Vector outputVec = new Vector ();
                                if(isFile){
                                    exit_code1 = com.adventnet.appmanager.util.FileDirUtil.getCmdExitCode((Vector) output.get(filecontent));//checking for output file command
                                    if(exit_code1!=0){
                                        String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code1)})+" "+com.adventnet.appmanager.util.FormatUtil.getString("am.script.opfilereadproblem");
                                        output.put("failure", errMsg);
                                        return output;
                                    }
                                    outputVec = (Vector)output.get(filecontent);
                                } else{
                                    outputVec = (Vector) output.get(finalScript);
                                }
                                if((outputVec != null) && (!outputVec.isEmpty())){
                                    output.put("scriptoutput", parseCLIOutput(outputVec));
                                }
                            }
                        } else {
                            String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.script.improperdirectory"); //No I18N
                            output.put("failure",errMsg); //No I18N
                        }
                    } else {
                        if (output.containsKey("ErrorMsg")) { //No I18N
                            String errMsg  = (String) output.get("ErrorMsg"); //No I18N
                            output.put("failure",errMsg); //No I18N
                        } else {
                            output.put("failure","Unable to execute script."); //No I18N
                        }
                        isCLIException = true;
                    }
                }else{
                    output.put("failure","Unable to get Session"); //No I18N
                   }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CLITelnetHandler.getInstance().close(sess, "Script Monitors"); //No I18N
                if(isCLIException){
                    CLITelnetHandler.getInstance().close(sess, true, "Script Monitors"); //No I18N
                    CLITelnetHandler.getInstance().removeCLISession(sessionName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            output.put("failure", "Unknown Exception occured in Monitor Data collection.");
        }
        return output;
    }

    /**
     * Parses the CLI output of a Script or Custom Monitor script execution,
     * dropping the trailing status line.
     */
    private String parseCLIOutput(Vector value){
        StringBuilder output    =   new StringBuilder();
        if((value != null) && (!value.isEmpty()) && (((String)value.lastElement()).indexOf("status=") != -1)){
            value.remove(value.size() - 1);
            for (int i = 0; i < value.size(); i++) {
                output.append((String)value.get(i)).append("\n");
            }
        }
        return output.toString();
    }

    private long[] executeScript(HashMap data, String opfile, String[] file_checkname,int resourceid,boolean unknown,String resourcetype ) {
        String args = (String) data.get("arguements"); //No I18N
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));// No I18N
        String mode=(String)data.get("mode");
        ArrayList parsed_args = parseArg(args);
        boolean serversite = data.get("serversite").equals("1");
        String serverpath = (String)data.get("serverpath"); //No I18N
        String exec_dir = (String)data.get("exec_dir");
        String filename=null;
        filename=serverpath;
        return runCommand(mode, filename, parsed_args,exec_dir, timeout, serversite,resourceid,unknown,resourcetype);
    }
   
    public static String[] getfile(String filename){
        String file[] = new String[2];
        file[0]=filename;
        file[1]="bat"; //No I18N		
        if (System.getProperty("os.name").equalsIgnoreCase("windows")) { //No I18N
            file[1] = "bat"; //No I18N
        }else {
            file[1] = "sh"; //No I18N
        }
        try {
            StringTokenizer st = new StringTokenizer(filename, ".");
            file[0]=st.nextToken();
            file[1]=st.nextToken();
	    } catch (Exception e) {
            AMLog.debug("Enter the valid file script file");
            e.printStackTrace();
        }
        return file;
    }
}
