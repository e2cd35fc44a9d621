/*
 * Finishes a migration run in the mode set by MigrationConstants.task. For IMPORT, the constructor
 * flags the destination database in AM_GLOBALCONFIG, then rewrites AMServer.properties for
 * PostgreSQL using the port PreMigrationProcess chose, and finally negates each boolean column of
 * the non-empty tables. For any other task it writes the non-empty table names to TablesList.txt
 * and, when the source database is local, zips the .txt files of the migration data folder. All
 * work runs from the constructor in that order, and failures are logged or printed rather than
 * thrown.
 */
package com.calvodex.appmanager.migration.topgsql;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PostMigrationProcess {


	/**
	 * Edition and server-id range, captured from am.server.type and am.server.startresidrange by
	 * updateAMServerProperties. zipMigrationFiles builds the archive name from them, so they keep
	 * these defaults unless that method ran on this instance first.
	 */
	public String apmEdition = "NORM";
	public String serverIdRange = "10000000";

	public PostMigrationProcess(){
		if(MigrationConstants.task.equalsIgnoreCase("IMPORT")){
			insertIntoGlobalConfigTable();
			UpdatePGSQLDetails();
			revertBoolValues();
		}else{
			writeNonEmptyTablesInAFile();
			zipMigrationFiles();
		}
	}
	public void UpdatePGSQLDetails(){
		try{
			updateAMServerProperties();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void insertIntoGlobalConfigTable() {
		Statement stmt = null;
		try {
			stmt = ConnectionManager.destination_db.createStatement();
			// Inserts a fixed flag row and relies on AM_GLOBALCONFIG having exactly two columns in
			// this order; a failing insert is logged, not thrown.
			stmt.executeUpdate("insert into AM_GLOBALCONFIG values('AM_PGSQL_InsertQueries','true')");
		} catch(Exception e){
			MigrationLogs.logException(e);
		}finally {
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	//this method change the following fields in am server properties changes the following entries from MySQL to POSTGRE SQL
	//1. am.dbserver.type as pgsql 
	//2. changes mysql port to PGSQLDB port 
	//3. changes am.dbport.check as true
	public void updateAMServerProperties() {
		StringBuffer filecontent = new StringBuffer();
		String temp = MigrationConstants.nms_home;
		// The conf folder sits beside the working folder: for nms_home /opt/AM/working, cutting
		// before the separator ahead of "working" gives /opt/AM/conf/AMServer.properties. nms_home
		// must contain "working", or substring throws.
		String confFilePath = temp.substring(0, temp.indexOf("working")-1)+File.separator+"conf"+File.separator+ "AMServer.properties";
		Properties props = new Properties();
		BufferedWriter writeToFile = null;
		FileInputStream fiStream = null;
		boolean enablePortCheck = false;
		// The port check is forced on only when the destination database is on this machine;
		// otherwise am.dbport.check keeps its loaded value.
		if(MigrationConstants.destinationDBHost.equalsIgnoreCase("localhost")){
			enablePortCheck = true;
		}
		try {
			fiStream = new FileInputStream(confFilePath);
			props.load(fiStream);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(fiStream !=null ){
					fiStream.close();
				}
				if (writeToFile != null) {
					writeToFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The whole file is rebuilt from props in hash order. Original comments and line order are
		// lost. Backslashes in values are doubled so that the next load reads them back.
		Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = props.getProperty(key);
			if (key.equals("am.dbserver.type")) {
				value = "pgsql";
			} else if (!key.equals("am.mysql.port") && !key.equals("am.db.port")) {
				if (key.equals("am.dbport.check") && enablePortCheck) {
					key="am.dbport.check";
					value="true";
				} else if (key.equals("am.server.type")) {
					apmEdition = value;
				} else if (key.equals("am.server.startresidrange")) {
					serverIdRange = value;
				}
			} else {
				key="am.db.port";
				value=""+PreMigrationProcess.newPort;
			}
			filecontent.append(key + "=" + value.replace("\\", "\\\\")+"\n");
		}

		try {
			writeToFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(confFilePath)));
			try{
				writeToFile.write(filecontent.toString());
			}catch(IOException e){
				MigrationLogs.logException(e);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			try {
				writeToFile.close();
			} catch (IOException e) {
				MigrationLogs.logException(e);
			}
		}

	}

	//write list of non empty tables in TablesList.txt
	public void writeNonEmptyTablesInAFile(){
		FileWriter fileWritter = null;
		BufferedWriter bufferWritter = null;
		// migrationHome is joined without a separator, so it must already end with one. An
		// existing file is emptied before it is opened in append mode, so it ends up holding only
		// this run's names, one per line.
		String filepath = MigrationConstants.migrationHome+"TablesList.txt";
		File file = new File(filepath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}else{
				MigrationUtil.deleteFileContent(filepath);
			}
			fileWritter = new FileWriter(filepath,true);
			bufferWritter = new BufferedWriter(fileWritter);
			Iterator itr = MigrationConstants.nonEmptyTablesList.iterator();
			while(itr.hasNext()){
				if(bufferWritter != null){
					bufferWritter.write((String)itr.next()+"\n");
				}
			}
		} catch (Exception e) {
			MigrationLogs.logException(e);
		}finally{
			try {
				bufferWritter.close();
			} catch (IOException e) {
				MigrationLogs.logException(e);
			}
		}
	}

	public void zipMigrationFiles(){
		if(MigrationConstants.sourceDBHost.equals("localhost")){
			MigrationLogs.log("Zipping migration files ........");
			ZipOutputStream outzip = null;
			try {
				// Waits a fixed 60 seconds before reading the data folder.
				Thread.sleep(60000);
				String zipFileName = "Migration.zip";
				if (apmEdition.equals("MAS")) {
					// Integer division gives the MAS server id: range 30000000 yields
					// Managed_3_Migration.zip, and the default 10000000 yields
					// Managed_1_Migration.zip. A non-numeric range throws NumberFormatException.
					int serverId = Integer.parseInt(serverIdRange) / 10000000;
					zipFileName = "Managed_" + serverId + "_Migration.zip";
				} else if (apmEdition.equals("AAM")) {
					zipFileName = "Admin_Migration.zip";
				}
				outzip = new ZipOutputStream(new FileOutputStream(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, MigrationConstants.nms_home + File.separator + zipFileName, true)));
				File migrationZip = new File (MigrationConstants.migrationDataHome);
				File [] files = migrationZip.listFiles();
				byte[] buffer = new byte[1024];
				out:
					for(File file:files){
						FileInputStream fis = null;
						try {
							String fileName = file.getName();
							if (!fileName.endsWith(".txt")) {
								continue out;
							}
							fis = new FileInputStream(file);
							ZipEntry zipEntry = new ZipEntry(migrationZip.getName()+"/"+fileName);
							outzip.putNextEntry(zipEntry);
							int i;
							// Copies in 1 KB chunks until read returns -1. A failure on one file
							// is logged and the loop goes on, so the archive can hold fewer
							// entries.
							while ((i = fis.read(buffer)) >= 0){
								outzip.write(buffer, 0, i);
							}
							outzip.closeEntry();
						} catch (Exception ex) {
							MigrationLogs.logException(ex);
						}finally {
							if(fis!=null){
								try{
									fis.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
			} catch (Exception e) {
				MigrationLogs.logException(e);
			} finally{
				try {
					outzip.close();
				} catch (IOException e) {
					MigrationLogs.logException(e);
				}
			}
			MigrationLogs.log("Migration files Zipped");
		}
	}

	public void revertBoolValues(){
		// Two statements are needed because rs stays open on stmt while the updates collect as a
		// batch on toUpdate.
		Statement stmt = null,toUpdate = null;
		ResultSet rs = null;
		try{
			stmt = ConnectionManager.destination_db.createStatement();
			toUpdate = ConnectionManager.destination_db.createStatement();
			toUpdate.setQueryTimeout(600);
			// Lists each boolean column in the public schema. Only tables named in
			// nonEmptyTablesList, matched as exact strings, get an update that sets the column to
			// its negation: true becomes false, false becomes true, and NULL stays NULL.
			rs=stmt.executeQuery("SELECT TABLE_NAME,COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='public' AND DATA_TYPE='boolean'");
			while(rs.next()){
				String tableName = rs.getString("TABLE_NAME");
				if(MigrationConstants.nonEmptyTablesList.contains(tableName)){
					String query = "UPDATE "+tableName+" SET "+rs.getString("COLUMN_NAME")+"= NOT "+rs.getString("COLUMN_NAME")+";";
					toUpdate.addBatch(query);
				}
			}
			// The whole batch runs once under a 600-second query timeout; a failure is logged, not
			// thrown.
			toUpdate.executeBatch();
			toUpdate.clearBatch();
		}catch(Exception e){
			MigrationLogs.logException(e);
		}finally {
			try {
				if(rs!=null){
					rs.close();
				}
				if(stmt!=null){
					stmt.close();
				}
				if(toUpdate != null){
					toUpdate.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
