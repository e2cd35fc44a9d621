package com.adventnet.appmanager.server.startup;
import HTTPClient.HTTPConnection;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.AMServerStartupFileChecks;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.apm.anomaly.ZLabsAnomalyConstants;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import jdbc.CreateWebNmsDB;
import org.apache.commons.io.FileUtils;


public class StartServer
{
	/**
	 * Chooses the Windows disk-space check in checkConfigs. Nothing in this class reassigns it.
	 */
	private static boolean iswindows = true;

	private static void checkAndChangeMssqlDriver() {
		try {
			boolean overwriteDriver = overwriteJdbcDriver();
			StartUtil.printStr("useJtds : "+ overwriteDriver+" | DB Major Version : "+DBQueryUtil.dbMajorVersion+"| useMSJdbcDriver : "+Constants.useMSJdbcDriver);
			// The MS JDBC driver is switched in only for major version 12 or later, and only when
			// Startup.properties does not set the override and the driver is not already in use.
			if(DBQueryUtil.dbMajorVersion >= 12 && !(overwriteDriver) && !Constants.useMSJdbcDriver) {
				StartUtil.printStr("going to change driver to MS JDBC");
				// The flag is set before the files are copied, so it stays true even if a copy
				// below fails.
				Constants.useMSJdbcDriver = true;
				String msJdbcFilePath = (System.getProperty("user.dir")+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf");
				// This runs on the source before copying, so all three copies get the same result.
				encryptDatabaseParamsPassword(msJdbcFilePath);
				copyFile(msJdbcFilePath,(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf"));
				copyFile(msJdbcFilePath,(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf"));
				copyFile(msJdbcFilePath,(System.getProperty("user.dir")+File.separator+"backup"+File.separator+"configfiles"+File.separator+"database_params.conf"));
				// The parser is reloaded from the copy just written, so later reads see the MS
				// JDBC settings.
				DBParamsParser.getLatestInstance(new File(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			StartUtil.printStr("StartServer.checkAndChangeMssqlDriver :: Exception when changing MSSQL driver - e : " + e.getMessage());
		}
	}
	

	private static boolean overwriteJdbcDriver() {
		java.util.Properties startupProps = new java.util.Properties();
		try {
			// If the file cannot be read, the properties stay empty and the override defaults to
			// false.
			startupProps.load(new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".."+ File.separator+"conf"+ File.separator+"Startup.properties"));
		}catch(Exception e) {
			e.printStackTrace();
			StartUtil.printStr("StartServer.overwriteJdbcDriver() :: Exception when getting value from startup.properties :: error message : " + e.getMessage() );
		}
		boolean overwriteDriver = Boolean.valueOf(startupProps.getProperty("OVERWRITE_DRIVER_FOR_MSSQL_V12_AND_GREATER", "false"));
		return overwriteDriver;
	}

	private static String getOutput(String[] command, String hostName){
		StartUtil.printStr("Command going to execute : "+ Arrays.toString(command));
		ProcessBuilder pb = new ProcessBuilder(command);
		String line="";
		Process p=null;
		try {
			p = pb.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RuntimeProcessStreamReader streamReader = new RuntimeProcessStreamReader(hostName,command.toString(), p, 2000);
		streamReader.start();
		// Polls every 50 ms until the reader finishes or reports its timeout.
		while(streamReader.finished!=true)
		{
			try
			{
				Thread.sleep(50);
				if(streamReader.isTimeoutExceeded())
				{
					break;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if(streamReader.finished!=true){
			StartUtil.printErrStr("host::::"+hostName+"  command::::"+Arrays.toString(command)+"   alive::::"+streamReader.isAlive());
			streamReader.killProcess();
			streamReader.intr();
		}
		if(streamReader.outputBuff!=null){
			line = streamReader.outputBuff.toString();
			// Keeps only the text before the first "/" and drops the "Access: (" prefix. For
			// example, "Access: (0644/-rw-r--r--)" gives "0644".
			line = line.split("/", 2)[0];
			line = line.replace("Access: (","");
			StartUtil.printStr("command output : "+ line );
		}
		if(streamReader.errorBuff!=null){
			if(streamReader.errorBuff.length()>0)
			{
				StartUtil.printErrStr(streamReader.errorBuff.toString());
			}
		}
		// A non-zero exit status discards any output and returns "".
		if(p.exitValue()!=0){
			line ="";
		}
		return line;
	}

	private static void setModelPathInZlabsConfigurationFile()	{
		System.setProperty("load.resource", "conf");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		Properties bufferProps = new Properties();
		try {
			fis = new FileInputStream(ZLabsAnomalyConstants.ML_CONFIGURATION_PATH);
			bufferProps.load(fis);
			String fileName = new File(ZLabsAnomalyConstants.ML_DATA_FOLDER).getAbsolutePath();
			StartUtil.printStr("setModelPathInZlabsConfigurationFile :::" + fileName);
			bufferProps.setProperty("model.storage.path", fileName);
			// The output stream is opened only after loading, because opening it truncates the
			// file being read.
			fos = new FileOutputStream(ZLabsAnomalyConstants.ML_CONFIGURATION_PATH);
			bufferProps.store(fos, null);
			} catch (Exception iex) {
			iex.printStackTrace();
			StartUtil.printStr("Exception while reading from Zlabs configuration.properties : " + iex.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				StartUtil.printStr("[com.adventnet.appmanager.util.Constants.getFaultProperties()] Exception while closing FileInputStream while getting the properties from Fault.properties file" + e.getMessage());
			}
		}
		// The copy runs even if the rewrite above failed.
		File destFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "configuration.properties");
		try {
			FileUtils.copyFile(new File(ZLabsAnomalyConstants.ML_CONFIGURATION_PATH), destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static void checkConfigs(String nmshome)
	{
		try
		{
			boolean hasEnoughSpace = false;
			StartUtil.printStr("StartUpChecks : Checking for space");

			if(iswindows)
			{
				hasEnoughSpace = AMServerStartup.checkspaceforwindows(nmshome);
			}
			else
			{
				hasEnoughSpace = AppManagerStartUpUtil.checkspaceforlinux(nmshome);
			}

			if(hasEnoughSpace)
			{
				try
				{
					StartUtil.printStr("StartUpChecks : started...");
					// A failure in the file checks is logged, and startup continues.
					AMServerStartupFileChecks.startCheck();
					StartUtil.printStr("StartUpChecks : finished...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				String message = "Unable to start the product due to insufficient disk space. Available disk space should be greater than 200MB.";
				AMErrorPage.writeStartupAction(message);
				AMServerStartup.consolePrintStr(message);
				AMErrorPage.updateAPMStartupDetailsFile(message);
				StartUtil.printStr("Exiting due to insufficeient disk space");
				AMServerStartup.openErrorPage(message);
				// Startup stops here with status 0x33 (51).
				System.exit(0x33);
			}


		}
		catch(Exception e)
		{
			StartUtil.printStr("StartUpChecks : Exception in checkConfigs : Message=> "+e.getMessage());
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//Proxy Settings
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Initialise the proxy information in HTTPConnection
	 * @param host proxy host
	 * @param port proxy port number
	 */
	public static void initProxyServer(String host, int port)
	{
		HTTPConnection.setProxyServer(host,port);
	}   

	/**
	 * Updates the MSSQL database_params.conf files with the host, port, database,
	 * user and password taken during installation
	 */
	private static void updateDatabaseParams(Properties p) throws Exception{
		try
		{   
			File paramFile = null;
			File srcParamsFile = null;
			File srcParamsFile2 = null;
			System.out.println("Trying to update the data taken during installation "+
			"in the database_params.conf script file");
			paramFile = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"database_params.conf");
			// Plugin installs update only the MSSQL file in place. Otherwise both driver templates
			// are updated so either driver can be used, and the active driver's copy becomes
			// MSSQL/database_params.conf.
			if(PluginUtil.isPlugin()) {
				updateDBParamsFile(p, paramFile);
			} else {
				try {
					if(Constants.isMSJdbcDriver()) {
						srcParamsFile = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf");
						srcParamsFile2 = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"JTDS"+File.separator+"database_params.conf");
					} else {
						srcParamsFile = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"JTDS"+File.separator+"database_params.conf");
						srcParamsFile2 = new File(System.getProperty("user.dir")+ File.separator + "conf" + File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf");
					}
					if( !srcParamsFile.exists()) {
						 // A newly created empty template produces an empty rewritten file.
						 srcParamsFile.createNewFile();
					}

					if(!srcParamsFile2.exists()) {
						srcParamsFile2.createNewFile();
					}

					updateDBParamsFile(p,srcParamsFile);
					updateDBParamsFile(p,srcParamsFile2);
					copyFile(srcParamsFile.getAbsolutePath(), paramFile.getAbsolutePath());
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void updateDBParamsFile(Properties p, File paramFile) throws Exception {
		BufferedReader paramreader = null;
		try {
			paramreader = new BufferedReader(new FileReader(paramFile));
			String line = null;
			StringBuffer linesbuffer = new StringBuffer();
			// Domain value appended if present
			String domain = null; 
			// USERNAME must be present. A null here throws, the outer catch swallows it, and the
			// file is left untouched.
			String user = p.getProperty("USERNAME").trim();
			String defaultInstance = "--Named Instance--";
			String instance = p.getProperty("msinstance");
			boolean isSQLForceEncryptionEnabled = p.containsKey("ForceEncryption") ? Boolean.valueOf(p.getProperty("ForceEncryption")) : false;
			// Forced encryption maps to jTDS "ssl=request". The MS driver branch uses the boolean
			// instead.
			String sqlForceEncryption = isSQLForceEncryptionEnabled ? "request" : null;
			
			if ("windows".equals(p.getProperty("mssqlauth"))) {
				//If windows auth
				if (user.indexOf("\\") != -1) {
					//Windows auth is selected and domain is provided
					domain = user.substring(0, user.indexOf("\\"));
					user = user.substring(user.indexOf("\\") + 1);
					//For DB config
					System.setProperty("mssqlauth", "windows");
					StartUtil.printStr("STARTSERVER Windows Authentication");
				} else {
					StartUtil.printStr("STARTSERVER Sa Authentication");
				}
			}
			while ((line = paramreader.readLine()) != null) {
				if (line.indexOf("jdbc:jtds:sqlserver://") != -1) {
					int index = line.indexOf("//") + 2;
					StringBuffer buffer = new StringBuffer();
					buffer.append(line.substring(0, index));
					buffer.append(p.getProperty("HOSTNAME").trim());
					String temp = line.substring(index, line.length());
					buffer.append(":" + p.getProperty("PORTNUMBER"));
					buffer.append("/" + p.getProperty("DATABASE").trim());
					if (domain != null) {
						buffer.append(";domain=" + domain);
						System.setProperty("msdomain", domain);
					}
					// "--Named Instance--" is treated as no instance chosen.
					if (instance != null && !instance.equals(defaultInstance)) {
						buffer.append(";instance=" + instance);
						System.setProperty("msinstance", instance);
					}
					if (sqlForceEncryption != null) {
						buffer.append(";ssl=").append(sqlForceEncryption);
						System.setProperty("forceencryption", sqlForceEncryption);
					}
					
					if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("Applications Manager")) {
					  buffer.append(";appName=ApplicationsManager");
					}
					if(line.indexOf("sendStringParametersAsUnicode") == -1) {
					  buffer.append(";sendStringParametersAsUnicode=false");
					}
					if(line.indexOf("useNTLMv2") == -1) buffer.append(";useNTLMv2=true");
					if(line.indexOf("loginTimeout") == -1) buffer.append(";loginTimeout=60");
					if(line.indexOf("socketTimeout") == -1) buffer.append(";socketTimeout=300");
					if(line.indexOf("batchSize") == -1) buffer.append(";batchSize=100");

					// Keeps the character just before "AppModules" and everything after it. If the
					// line has no "AppModules", the index is -2 and substring throws, so the outer
					// catch skips the write and the file stays as it was.
					buffer.append(temp.substring(temp.indexOf("AppModules") - 1, temp.length()));
					line = buffer.toString();
				} else if (line.indexOf("jdbc:sqlserver://") != -1) {
					int index = line.indexOf("//") + 2;
					StringBuffer buffer = new StringBuffer();
					buffer.append(line.substring(0, index));
					buffer.append(p.getProperty("HOSTNAME").trim());
					String temp = line.substring(index, line.length());
					// With the MS driver, a named instance takes the place of the port
					// ("host\instance"). The port is used only when no instance was chosen.
					if (instance != null && !instance.equals(defaultInstance)) {
						buffer.append("\\" + instance);
						System.setProperty("msinstance", instance);
					} else {
						buffer.append(":" + p.getProperty("PORTNUMBER"));
					}
					buffer.append(";databaseName=" + p.getProperty("DATABASE").trim());
					if (System.getProperty("product.name") != null && System.getProperty("product.name").equals("Applications Manager")) {
						buffer.append(";applicationName=ApplicationsManager");
					}
					if(isSQLForceEncryptionEnabled) {
						buffer.append(";sslProtocol=TLSv1.2");
						System.setProperty("forceencryption", "true");
					}
					if (domain != null) {
						buffer.append(";domain=" + domain);
						System.setProperty("msdomain", domain);
						// Under JavaKerberos, the NTLM settings are not added even when a domain
						// is given.
						if (line.indexOf("authenticationScheme=JavaKerberos") == -1) {
							buffer.append(";integratedSecurity=true");
							buffer.append(";authenticationScheme=NTLM");
						}
					}
					if(line.indexOf("useNTLMv2") == -1 && line.indexOf("authenticationScheme=JavaKerberos") == -1) {
						buffer.append(";useNTLMv2=true");
					}
					if(line.indexOf("sendStringParametersAsUnicode") == -1) {
						buffer.append(";sendStringParametersAsUnicode=false");
					}
					if(line.indexOf("integratedSecurity") == -1) {
						// Kerberos needs integratedSecurity=true. With no domain and no Kerberos,
						// SQL logins get false.
						if(line.indexOf("authenticationScheme=JavaKerberos") != -1) { 
							buffer.append(";integratedSecurity=true");
						} else {
							if(domain == null) {
								buffer.append(";integratedSecurity=false");
							}
						}
					}
					if(line.indexOf("loginTimeout") == -1) {
						buffer.append(";loginTimeout=60");
					}
					if(line.indexOf("socketTimeout") == -1) {
						// The MS driver reads socketTimeout in milliseconds (600000 = 10 minutes),
						// while jTDS reads it in seconds (300 = 5 minutes).
						buffer.append(";socketTimeout=600000");
					}
					if(line.indexOf("queryTimeout") == -1) {
						buffer.append(";queryTimeout=300");
					}
					buffer.append(temp.substring(temp.indexOf("AppModules") - 1, temp.length()));
					line = buffer.toString();
				}
				if (line.indexOf("username") != -1 && line.indexOf("AppModules") != -1) {
					// Adding 9 skips "username" plus the one separator after it. For example,
					// "username sa AppModules..." becomes "username " + user + " AppModules...".
					int index = line.indexOf("username") + 9;
					StringBuffer buffer = new StringBuffer();
					buffer.append(line.substring(0, index));
					buffer.append(user);
					buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
					line = buffer.toString();
				}
				// A line already holding "encryptedpassword" also matches, so a later run replaces
				// it with a fresh encryption of PASSWORD.
				if (line.indexOf("password") != -1 && line.indexOf("AppModules") != -1) {
					// Plugin installs keep the password line unchanged.
					if(! PluginUtil.isPlugin()) {
						StringBuffer buffer = new StringBuffer();
						String enc_password = "";
						Properties DB_CryptProps = new Properties();
						DB_CryptProps.load(new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "DB_Crypt.properties"));
						try{
							// The key is stored base16-encoded in DB_Crypt.properties and is
							// decoded before use.
							enc_password = AMEncryption.encrypt_AES_CBC_withKey(AMEncryption.BASE16_DECODE(DB_CryptProps.getProperty("AMCryptKey").trim()), (p.getProperty("PASSWORD").trim()));
						}catch(Exception e){e.printStackTrace();	}
						// The whole line is rebuilt from this prefix, so a plain "password" key
						// becomes "encryptedpassword". If encryption failed, an empty value is
						// written.
						buffer.append("encryptedpassword ");
						buffer.append(enc_password);
						buffer.append(line.substring(line.indexOf("AppModules") - 1, line.length()));
						line = buffer.toString();
					}
				}
				linesbuffer.append(line + "\n");
			}
			// The whole file is built in memory first because opening the FileOutputStream
			// truncates paramFile. Bytes use the platform default charset.
			byte outputBytes[] = linesbuffer.toString().getBytes();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(paramFile);
				fos.write(outputBytes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (paramreader != null) {
				paramreader.close();
			}
		}
	}

	/**
	 * Reads an existing database_params.conf back into the same keys updateDatabaseParams takes.
	 * On failure, only the keys set so far are returned.
	 */
	private static Properties parseSqlDBParams(String dbParamsConf) {
		Properties p = new Properties();
		DBParamsParser dbpp = new DBParamsParser();
		try {
			dbpp = DBParamsParser.getInstance(new File(dbParamsConf));
			String jdbcUrl = dbpp.getURL();
			String user = dbpp.getUserName();
			String password = dbpp.getPassword();
			dbpp.getDatabaseName();
			Properties prop = new CreateWebNmsDB().parseURL(jdbcUrl);
			String hostName = prop.getProperty("HOST");
			p.setProperty("PORTNUMBER", prop.getProperty("PORT"));
			p.setProperty("PASSWORD", password);
			if(prop.containsKey("domain")) {
				p.setProperty("mssqlauth", "windows");
				user = prop.getProperty("domain") + "\\" + user;
			}
			p.setProperty("USERNAME", user);
			p.setProperty("HOSTNAME", hostName);
			if (jdbcUrl.indexOf("jdbc:jtds:sqlserver://") != -1) {
				if(prop.containsKey("instance")){
					p.setProperty("msinstance", prop.getProperty("instance"));
				}
				p.setProperty("DATABASE", prop.getProperty("DBNAME"));
				if(prop.containsKey("ssl")) {
					// ForceEncryption is true only when jTDS has ssl=request.
					p.setProperty("ForceEncryption", String.valueOf("request".equals(prop.getProperty("ssl"))));
				}
			} else if (jdbcUrl.indexOf("jdbc:sqlserver://") != -1) {
				// The MS driver keeps the instance inside the host as "host\instance", so it is
				// split back out here.
				if(hostName.indexOf("\\") != -1){
					p.setProperty("HOSTNAME", hostName.substring(0, hostName.indexOf("\\")));
					p.setProperty("msinstance", hostName.substring(hostName.indexOf("\\")+1));
				}
				// Falls back to the parser's database name when the URL has no databaseName.
				p.setProperty("DATABASE", prop.getProperty("databaseName",dbpp.getDatabaseName()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		StartUtil.printStr("parseSqlDBParams::: dbParamsConf::"+dbParamsConf);
		for(Object key : p.keySet()) {
			// The password is left out of the log.
			if(!(key.toString().toLowerCase().equals("password"))) {
				StartUtil.printStr("parseSqlDBParams::: Props--> "+key+": "+p.getProperty(key.toString()));
			}
		}
		return p;
	}
}
