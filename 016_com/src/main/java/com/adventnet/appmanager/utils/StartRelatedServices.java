/*
 * Starts and stops the services that run beside an IT360 server by running wrapper command lines
 * built from a home directory two levels above the working directory. callMain starts Networks,
 * Traffic and Servicedesk when Constants.isIt360 is set and keeps the outcome in the static
 * initialized flag, which isInitialized reports. shutDown stops the same services, then the main
 * wrapper, then the database. EnterpriseUtil.getServerType() decides which services are touched:
 * an admin server skips Networks and Traffic, and a managed server skips Servicedesk.
 */
package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.RunCmd;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;

/**
 * This process helps to Start/Stop Associated Servers with IT360
 */

public class StartRelatedServices implements RunProcessInterface{
    
    /**
     * Stays false until callMain runs; after that it is false only when an IT360 service failed to
     * start.
     */
    static boolean initialized = false;
    /**
     * With a working directory of X/a/b, the commands below use X/a/b/../.., which is X.
     */
    static String it360Home = System.getProperty("user.dir")+File.separator+".."+File.separator+"..";
    public StartRelatedServices(){
       
    }
    
    public void callMain(String[] args){
        System.out.println("isConsole? "+System.getProperty("isConsole"));
        if(Constants.isIt360){
            System.out.println("This is IT360 Server.Starting associated services...");
            initialized = startIT360Services();
        }
        else{
            // Outside IT360 nothing is started, so the process counts as initialized at once.
            initialized = true;
        }
    }
    
    
    /**
     * Starts the Networks, Traffic and Servicedesk services, depending on the server type.
     */
    public static boolean startIT360Services(){
        String cmd1 = it360Home+File.separator+"networks"+File.separator+"wrapper.exe -t "+it360Home+File.separator+"networks"+File.separator+"conf"+File.separator+"wrapper.conf";
        String cmd2 = it360Home+File.separator+"traffic"+File.separator+"bin" +File.separator+"wrapper.exe -t "+it360Home+File.separator+"traffic"+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"wrapper.conf";
        String cmd3 = it360Home+File.separator+"servicedesk"+File.separator+"bin" +File.separator+"wrapper.exe -t "+it360Home+File.separator+"servicedesk"+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"wrapper.conf";
		
        boolean status1 = false, status2 = false;
		boolean status3 = false;
        // Services start in the order Networks, Traffic, Servicedesk, and the first failure
        // returns false without trying the ones after it.
        if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)){
			status1 = runCommand(cmd1,"Networks","Starting");
			if(!status1){
				System.out.println("Could not start IT360 Networks Service");
				return false;
			}
		}
        if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)){
			status2 = runCommand(cmd2,"Traffic","Starting");   
			if(!status2){
				System.out.println("Could not start IT360 Traffic Service");
				return false;
			}
		}
		if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.MANAGED_SERVER)){
			status3 = runCommand(cmd3,"Servicedesk","Starting");   
			if(!status3){
				System.out.println("Could not start IT360 Servicedesk Service");
				return false;
			}
		}
        return true;
    }

    public static boolean runCommand(String cmd,String service,String process){
        RunCmd runc = new RunCmd(cmd);
        runc.start();
        System.out.println(process+" IT360 "+service+" Service....");
        while(!runc.isFinished()){
            // Polls every 100 ms and prints a progress line; only an exception from the sleep,
            // such as an interrupt, ends the wait early with false.
            try{Thread.sleep(100);System.out.println("...");}catch(Exception e){System.out.println("Exception while "+process+" IT360 "+service+" Service "+ e);return false;}
        }
        System.out.println("...Done.");
    // The loop exits only once isFinished is true, so reaching this line gives true.
    return runc.isFinished();        
    }

    /**
     * Builds the bin/stopDB.bat command line from the MySQL port and from the user name and
     * password in conf/database_params.conf, leaving the password off when it is null. Returns an
     * empty string if reading the file or parsing the port throws.
     */
    public String getShutdownDBServerCommand() {
        String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
        DBParamsParser dbparamparser = new DBParamsParser();
        String cmd = "";
        try {
            dbparamparser = DBParamsParser.getInstance(new File(databaseparamasconf));
            String uName = dbparamparser.getUserName();
            String password = dbparamparser.getPassword();
            int dbPort = Integer.parseInt(AMAutomaticPortChanger.getMySQLPort());
            cmd = it360Home+File.separator+"bin"+File.separator+"stopDB.bat "+dbPort+" "+uName+" "+password;
            if (password == null) {
                cmd = it360Home+File.separator+"bin"+File.separator+"stopDB.bat "+dbPort+" "+uName;
            }
            // the password ends the command; mask it in the log
            System.out.println("StopDBServer command is "+(password == null ? cmd : cmd.substring(0, cmd.length() - password.length()) + "*****"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cmd;
    }
    public void shutDown(){
        String stpcmd1 = it360Home+File.separator+"networks"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"networks"+File.separator+"conf"+File.separator+"wrapper.conf";
        String stpcmd2 = it360Home+File.separator+"traffic"+File.separator+"bin"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"traffic"+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"wrapper.conf";
        String stpcmd3 = it360Home+File.separator+"servicedesk"+File.separator+"bin"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"servicedesk"+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"wrapper.conf";
        String stpcmd4 = it360Home+File.separator+"bin"+File.separator+"wrapper.exe -p "+it360Home+File.separator+"conf"+File.separator+"wrapper.conf";
        // Built before the isIt360 check, so the database settings are read on every shutDown
        // call.
        String stpcmd5 = getShutdownDBServerCommand();
        if(Constants.isIt360){
            System.out.println("Stopping Services related to IT360");
			// Uses the same order and server-type rules as startIT360Services, then stops the main
			// wrapper for every server type and the database last. Each stop is attempted whatever
			// the previous one returned.
			if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER))
            runCommand(stpcmd1,"Networks","Stopping");
           if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER))
            runCommand(stpcmd2,"Traffic","Stopping");
			if(!EnterpriseUtil.getServerType().equals(EnterpriseUtil.MANAGED_SERVER))
            runCommand(stpcmd3,"Servicedesk","Stopping");
            runCommand(stpcmd4,"IT360","Stopping");
            // Skipped when no database command could be built.
            if(stpcmd5!=null && stpcmd5!=""){
            runCommand(stpcmd5,"DBServer","Stopping");
            }
        }
    }
    public boolean isInitialized(){
        return initialized;   
    }
}
