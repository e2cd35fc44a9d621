/*
 * Prepares a migration run before any data moves. The constructor creates the migration folder and
 * reads database_params.conf to decide whether the database used by the task (destination for
 * IMPORT, source otherwise) is on this machine. If it is, the constructor picks a free port and
 * starts that database: MySQL for EXPORT, PostgreSQL for IMPORT. The chosen ports are kept in
 * static fields, and PostMigrationProcess later reads newPort to write am.db.port.
 */
package com.calvodex.appmanager.migration.topgsql;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreMigrationProcess  {

	private static int retry_count = 10;
	private static int default_port = 15432;
	/**
	 * Ports chosen by getDBPort. They start at the defaults and change only for the database this
	 * run starts locally. startDataBase polls them, and newPort is also written into
	 * AMServer.properties after an import.
	 */
	public static int newPort = 15432;
	private static int mysql_default_port = 13326;
	public static int mysql_newPort = 13326;
	public static boolean isPGSQLStarted = false;


	public PreMigrationProcess(){
		Date currentTime = new Date();
		MigrationLogs.log("PreMigration Process starts at : "+currentTime.toString()); 
		createMigrationFolder();
		getDBHost();
		MigrationLogs.log("Source DataBase HostName : "+MigrationConstants.sourceDBHost);
		MigrationLogs.log("Destination DataBase HostName : "+MigrationConstants.destinationDBHost);
		if(MigrationConstants.sourceDBHost.equalsIgnoreCase("localhost") || MigrationConstants.destinationDBHost.equalsIgnoreCase("localhost")){
			try {
				// The task is checked as well as the host, so a local destination during EXPORT
				// starts nothing. A start that fails is only logged, and the constructor still
				// returns normally.
				if(MigrationConstants.sourceDBHost.equalsIgnoreCase("localhost") && MigrationConstants.task.equalsIgnoreCase("EXPORT")){
					mysql_newPort = getDBPort(mysql_default_port);
					boolean isDBStarted = startDataBase(MigrationConstants.sourceDB);
					if(!isDBStarted){
						MigrationLogs.log("Could not start "+MigrationConstants.sourceDB+" and hence giving up");
					}
				}
				if(MigrationConstants.destinationDBHost.equalsIgnoreCase("localhost") && MigrationConstants.task.equalsIgnoreCase("IMPORT")){
					newPort = getDBPort(default_port);
					AMAutomaticPortChanger.updatePGSQLPortChanges(MigrationConstants.nms_home, ""+newPort);
					boolean isDBStarted = startDataBase(MigrationConstants.destinationDB);
					if(!isDBStarted){
						MigrationLogs.log("Could not start "+MigrationConstants.destinationDB+" and hence giving up");
					}
				}
			} catch (Exception e) {
				MigrationLogs.logException(e);
			}
		}
		MigrationLogs.log("PreMigration Process :: ends at : "+new Date());
		MigrationLogs.log("PreMigration Process :: Time taken to start Database : "+(System.currentTimeMillis()-currentTime.getTime())+"ms");
	}

	public void createMigrationFolder(){
		File dir = new File(MigrationConstants.migrationHome);
		dir.mkdir();
	}

	public boolean startDataBase(String dbType){
		String scriptName = dbType.equals("MYSQL") ? "startMySQL":"startPGSQL";
		List<String> scriptArgs = new ArrayList<String>();
		String Path=null;
		String appendDB = (dbType.equals("MYSQL")) ? "mysql":"pgsql";
		// dbhome is nms_home/mysql or nms_home/pgsql, except for PostgreSQL on Windows, where it
		// is empty and so is not passed as an argument.
		String dbhome = (dbType.equals("MYSQL") || !AMAutomaticPortChanger.isWindows()) ? MigrationConstants.nms_home+File.separator+appendDB:"";
		boolean isDBStarted = false;
		String executeCmd = null;
		// Every non-Windows platform takes the shell branch.
		if(!AMAutomaticPortChanger.isWindows()){
			Path="/bin/sh";
			executeCmd = MigrationConstants.nms_home+File.separator+"bin"+File.separator+scriptName+".sh ";
		} else {
			Path="cmd.exe";
			executeCmd = MigrationConstants.nms_home+File.separator+"bin"+File.separator+scriptName;
			scriptArgs.add("/c");		
		}
		// On Windows the arguments become /c, the script path and, for MySQL, the mysql home.
		// Elsewhere they are the .sh path, trailing space included, and the database home.
		scriptArgs.add(executeCmd);
		if(dbhome != null && !dbhome.trim().equals("")){
			scriptArgs.add(dbhome);
		}
		// Linux MySQL runs no start script; it is started below through mysqld_safe.
		if (AMAutomaticPortChanger.isWindows() || !dbType.equalsIgnoreCase("mysql")) {
		try {
			MigrationLogs.log("executeCmd : "+scriptArgs);
			MigrationLogs.log("dbhome : "+dbhome);
			ProcessBuilderUtil pbu = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
			if(AMAutomaticPortChanger.isWindows()) {
				pbu.setAddWindowsPath(true);
			}
			pbu.runProcess();
			scriptArgs.clear();
		} catch(Exception e) {
			MigrationLogs.logException(e);
		}
		}
		// Readiness means a TCP connect to this database's host and port. There are up to 30
		// attempts with a one-second pause after each failed one, so about 30 seconds plus connect
		// time at most, and the method returns true on the first success.
		if (AMAutomaticPortChanger.isWindows() || !dbType.equalsIgnoreCase("mysql")) {
			MigrationLogs.log("CMD Starting " + dbType + " Database ::" + executeCmd);
			Socket socket = null;
			String hostName = (dbType.equals("MYSQL")) ? MigrationConstants.sourceDBHost : MigrationConstants.destinationDBHost;
			int port = (dbType.equals("MYSQL")) ? mysql_newPort : newPort;
			for (int count = 0; count < 30; count++) {
				try {
					socket = new Socket(hostName, port);
					isDBStarted = true;
				}
				catch (Exception es) {
					try {
						Thread.sleep(1000);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					if (socket != null) {
						socket.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (isDBStarted) {
					return isDBStarted;
				}
			}
		}
		else {
			try {
				String absloutedir = MigrationConstants.appHome+File.separator+"working"+File.separator+"mysql";
				// mysqld_safe gets the working/mysql folder's my.ini, socket and tmp dir plus
				// mysql_newPort, all in one command string. Success here only means runProcess
				// returned without an exception, because no port is polled.
				String startCommandforLinux = absloutedir+ File.separator +"bin"+File.separator+"mysqld_safe --defaults-file="+absloutedir+File.separator+"my.ini  --socket="+absloutedir+File.separator+"mysql.sock --tmpdir="+absloutedir+File.separator+"tmp --port="+mysql_newPort+" --user=root ";
				MigrationLogs.log("startCommandforLinux : "+startCommandforLinux);
				MigrationLogs.log("absloutedir : "+absloutedir);
				scriptArgs.clear();
				scriptArgs.add(startCommandforLinux);
				Path = "/bin/sh";
				ProcessBuilderUtil pbu = new ProcessBuilderUtil(Path, scriptArgs, null, 300);
				pbu.runProcess();
				isDBStarted = true;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isDBStarted;
	}

	public static int getDBPort(int default_port) {
		int port = default_port;
		// Keeps the default when it is free; otherwise takes the port getNewPort offers within
		// retry_count tries. A result of -1 logs the message and ends the JVM with status 1.
		if(AMAutomaticPortChanger.isPortOccupied(default_port)) {
			port = AMAutomaticPortChanger.getNewPort(default_port, retry_count);
			if(port == -1) {
				// The label depends only on the default: 15432 names PGSQL, and any other value
				// names MySQL.
				String dbType = (default_port == 15432) ? "PGSQL" : "MySQL";
				String message = "The database port "+default_port+" is occupied."+"Change it in the conf/"+dbType+"/AMServer.properties"; 
				MigrationLogs.log(message);
				System.exit(1);
			}
		}
		return port;
	}

	public static void getDBHost() {
		if(MigrationConstants.task.equalsIgnoreCase("IMPORT")){
			getDBHost(MigrationConstants.destinationDB);
		}else{
			getDBHost(MigrationConstants.sourceDB);
		}
	}

	public static void getDBHost(String dbType) {
		String hostName = parseParamsFileAndGetHostName(dbType);
		try {
			String localHostName = InetAddress.getLocalHost().getHostName();
			String canonicalhostName = InetAddress.getLocalHost().getCanonicalHostName();
			// Only ever sets a host to localhost: the parsed name matches if it is "localhost" in
			// any case, or exactly this machine's short or canonical name. A remote or empty name
			// leaves the field as it was. dbType PGSQL sets the destination, and any other value
			// sets the source.
			if (hostName.equalsIgnoreCase("localhost") || hostName.equals(localHostName) || hostName.equals(canonicalhostName)) {
				if (dbType.equals("PGSQL")) {
					MigrationConstants.destinationDBHost = "localhost";
				} else {
					MigrationConstants.sourceDBHost = "localhost";
				}
			} 
		} catch (Exception e) {
			MigrationLogs.logException(e);
		}
	}

	public static String parseParamsFileAndGetHostName(String dbType){
		String hostName = "";
		String searchStr = (dbType.equals("PGSQL")) ? "jdbc:postgresql://":"jdbc:mysql://";
		String dbDir = (dbType.equals("PGSQL")) ? dbType : "MySQL";
		File paramFile = new File(MigrationConstants.nms_home+File.separator+"conf"+File.separator+"database_params.conf");
		BufferedReader paramreader = null;
		try {
			paramreader = new BufferedReader(new FileReader(paramFile));
			String line2 = null;
			StringBuffer buffer2 = new StringBuffer();
			while((line2 = paramreader.readLine()) != null) {
				if (line2.indexOf(searchStr) != -1) {
					int index = line2.indexOf("//") + 2;
					String lastPart = line2.substring(index);
					// With no ":" after the host, index is -1 and substring throws. The exception
					// is logged and the empty string is returned, as it is when no line matches or
					// the file can't be read.
					index =  lastPart.indexOf(":")	;
					hostName = lastPart.substring(0, index);
					return hostName;
				}
				buffer2.append(line2 + "\n");
			}
		}
		catch (Exception e) {
			MigrationLogs.logException(e);
		}
		finally {
			if (paramreader != null) {
				try {
					paramreader.close();
				} catch (Exception e) {
					MigrationLogs.logException(e);
				}
			}
		}
		return hostName;
	}
}
