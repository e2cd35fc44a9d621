package com.adventnet.appmanager.server.startup;
import HTTPClient.HTTPConnection;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.apminsight.apm.util.APMInsightAPMConstants;
import com.calvodex.httpservice.common.CustomSSLProtocolSocketFactory;
import com.sun.net.ssl.SSLContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Startup helpers for database connections (MySQL and PostgreSQL), encryption key and API key handling,
 * APM Insight configuration updates, and SSL trust setup.
 */
public class StartServer {

	/**
	 * Opens the startup database connection from conf/database_params.conf. Returns null if the
	 * driver cannot be loaded or no connection is made; otherwise returns a map with the keys
	 * "connection", "urlstring", "mysqlusername", "mysqlpassword", "hostcanonicalname", "hostname"
	 * and "hostip".
	 */
	public static HashMap getConnection() {
		Connection con = null;
		Driver d = null;
		String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
		String mysqlusername = "root";
		String mysqlpassword = "<DB_PASSWORD>";
		String hostcanonicalname = null;
		String hostname = null;
		String hostip = null;
		DBParamsParser dbpp = new DBParamsParser();
		try {
			hostcanonicalname = InetAddress.getLocalHost().getCanonicalHostName();
			hostname = InetAddress.getLocalHost().getHostName();
			hostip = InetAddress.getLocalHost().getHostAddress();
			String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			dbpp = DBParamsParser.getInstance( new File(databaseparamasconf));
			mysqlurl = dbpp.getURL();
			mysqlusername = dbpp.getUserName();
			mysqlpassword = dbpp.getPassword();
			StartUtil.printStr("StartServer :: MSSQL getconnection()   , Update? "+dbpp.isUpdateDBUser());
			// A missing user or password becomes "", because Properties.put rejects null values.
			if(mysqlusername==null)
			{
				mysqlusername = "";
			}
			if(mysqlpassword==null)
			{
				mysqlpassword = "";
			}
		}
		catch (Exception e) {
			System.out.println("Server Starting : Error while getting the details from databaseparamasconf.conf");
			e.printStackTrace();
		}
		try {
			d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
		} catch(Exception e) {
			System.out.println("Server Starting : MySql Driver is not present.");
			e.printStackTrace();
			return null;
		}
		Properties p1 = new Properties();
		p1.put("user", mysqlusername);
		p1.put("password", mysqlpassword);
		// Kerberos URLs replace the property set, so user and password must already be in p1
		// before this call.
		if(mysqlurl.indexOf("authenticationScheme=JavaKerberos")!=-1){
			p1 = new DBSocketConnection().configureKerberosParametersForMSSQL(p1);
		}else if(mysqlurl.indexOf("useKerberos=true") != -1){
			p1 = new DBSocketConnection().configureKerberosParametersForMSSQL(p1);
			p1.put("useKerberos", "true");
		}
		boolean initial_connection_fail = false;
		try {
			// Ten attempts with a 60000/10 = 6000 ms pause after each failure, about one minute in
			// all. If every attempt fails, the outer loop stops after one round.
			int num_of_retries = 10;
			while (con == null)
			{
				for (int i = 0; i < num_of_retries; i++) 
				{
					try {
						con = d.connect(mysqlurl,p1);
						if(con!=null){
							initial_connection_fail = false;
							System.out.println("Server Starting : got db connection "); 
							break;
						}
					}
					catch (Exception ex) {
						initial_connection_fail = true;
						System.out.println("Server Starting : exception while getting db connection "+ex); 
					}
					if(con == null)
						Thread.sleep(60000/num_of_retries);
				}
				if(con == null)
				{
					System.out.println("Server Starting : db connection is null even after 1 min interval so exiting here : "+con); 
					break;
				}
			}
		} catch (Exception e) {
			initial_connection_fail = true;
			System.out.println("Server Starting : Error while connecting to MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
			e.printStackTrace();
		}
		if(initial_connection_fail){
			System.out.println("Server Starting : Trying to connect using 127.0.0.1 instead of localhost");
			try{
				dbpp.setHostName("127.0.0.1");
				mysqlurl = dbpp.getURL();
				con = d.connect(mysqlurl,p1);

				try {
					File paramFile = new File(
							System.getProperty("webnms.rootdir") +  File.separator+"conf" +  File.separator+ "database_params.conf");
					BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
					String line2 = null;
					StringBuffer buffer2 = new StringBuffer();
					while ((line2 = paramreader.readLine()) != null) {
						if(line2.indexOf("jdbc:mysql://")!=-1){
							line2 = line2.replaceFirst( "localhost", "127.0.0.1" );					
						}
						buffer2.append(line2+"\n");
					}
					byte[] b2 = buffer2.toString().getBytes();
					FileOutputStream fos2 = new FileOutputStream(paramFile);
					fos2.write(b2);
					paramreader.close();
					fos2.close();
					System.out.println("Hostname in the database_params.conf file updated to 127.0.0.1");
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}catch(Exception ex){
				System.out.println("Server Starting : Error while connecting to MySQL server using the url: "+mysqlurl+" and user name : "+mysqlusername);
				ex.printStackTrace();
				try {
					con.close();
				} catch (Exception e) {
					con = null;
				}
				// A failed fallback connect ends the method with null, so the file rewrite below
				// is skipped.
				return null;
			}
		}
		if(con == null)	{
			return null;
		}
		try{
			// The major version is read once per process. For example, a product version of
			// "8.0.32" gives 8. A parse failure is only logged, and the connection is still
			// returned.
			if(DBQueryUtil.dbMajorVersion == 0){
				DatabaseMetaData dm = con.getMetaData();
				String dbVersion = dm.getDatabaseProductVersion().trim();
				DBQueryUtil.dbMajorVersion =Integer.parseInt((dbVersion.length()>=0)? dbVersion.split("\\.", 2)[0] : "0");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			StartUtil.printErrStr("Exception when getting db metadata : " + ex.getMessage());
		}
		HashMap toreturn = new HashMap();
		toreturn.put("connection",con);
		toreturn.put("urlstring",mysqlurl);
		toreturn.put("mysqlusername",mysqlusername);
		toreturn.put("mysqlpassword",mysqlpassword);
		toreturn.put("hostcanonicalname",hostcanonicalname);
		toreturn.put("hostname",hostname);
		toreturn.put("hostip",hostip);
		return toreturn;
	}

	/**
	 * Loads the encoding and module keys from DBPOLL into Constants. ENCODEKEY must be read first
	 * because most later lookups decrypt with it. Closes the connection held in the map, so
	 * callers must not reuse it afterwards.
	 */
	private static boolean updateEncodeKey(HashMap sqldetails){
		boolean toreturn = false;
		Connection con = null;
		con = (Connection)sqldetails.get("connection");
		try {
			Constants.ENCODEKEY = getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
			Constants.setFileKey(getValueForReport(Constants.ENCODEKEY, "FILE", con));
			Constants.setFileIV(getValueForReport(Constants.ENCODEKEY, "FILEIV", con));
			System.setProperty("am.encodekey", Constants.ENCODEKEY);
			Constants.EXTPRODENCODEKEY = getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
			Constants.RY = getValueForReport(Constants.ENCODEKEY, "REPORTS", con);
			Constants.RPWD = getValueForReport(Constants.ENCODEKEY, "AGENTREPORT", con);
			Constants.encodeKEYADMIN = getValueForReport("<RESOURCE_KEY>", "RESOURCESADMIN", con);
			// The admin report password exists only when an admin key was found.
			if (Constants.encodeKEYADMIN!=null) {
				Constants.rpwdADMIN = getValueForReport(Constants.encodeKEYADMIN, "AGENTREPORTADMIN", con);
			}
			if(EnterpriseUtil.isManagedServer()){
				Constants.setSyncKey(getValueForReport(Constants.ENCODEKEY, "SYNC", con));
			}
			Constants.setInsightKey(getValueForReport(Constants.ENCODEKEY, "APMINSIGHT", con));
			Constants.setEUMAPIKey(getValueForReport(Constants.ENCODEKEY, "EUM", con));
			Constants.setRUMAPIKey(getValueForReport(Constants.ENCODEKEY, "RUM", con));
		} catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			con.close();
		} catch (Exception e) {
		}
		return toreturn;
	}

	/**
	 * Creates a module API key once; the AM_GLOBALCONFIG flag named by globalKey records that this
	 * was done. If reading the flag fails, keyCreated stays false and creation is attempted.
	 */
	public static void generateModuleAPIKey(Connection con, String globalKey, String module, String keyPrefix, int sizeOfKeyWithoutPrefix){
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			ResultSet res = null;
			boolean keyCreated = false;
			try {
				res = stmt.executeQuery("select VALUE from AM_GLOBALCONFIG where NAME='"+globalKey+"'");
				if(res.next()) {
					keyCreated = "true".equalsIgnoreCase(res.getString("VALUE"));
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(res != null) 
					try { res.close(); } catch (Exception ex) {
						ex.printStackTrace();
					}
			}
			if(!keyCreated) {
				try {
					String APIKey = null;
					// APMINSIGHT keys are SHA-256 hashes and ignore sizeOfKeyWithoutPrefix. For
					// other modules, prefix "ab" with size 10 gives a 12-character key.
					if("APMINSIGHT".equals(module)) {
						APIKey = AppManagerUtil.generateHash("SHA-256");
					} else {
						APIKey = AMSecurityUtil.getAlphaNumericValue(sizeOfKeyWithoutPrefix);
					}
					if(keyPrefix != null) {
						APIKey = keyPrefix.concat(APIKey);
					}
					StartUtil.printStr("API key created for the module :: "+module);
					String encodeKey = getValueForReport("<RESOURCE_KEY>", "RESOURCES", con);
					// The key is stored before the flag is set. If this insert throws, the flag is
					// not written and the next start tries again.
					stmt.executeUpdate("insert into DBPOLL  values ('"+module+"',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(APIKey)+"'", "'"+encodeKey+"'")+")");
					stmt.executeUpdate("insert into AM_GLOBALCONFIG values ('"+globalKey+"','true')");
					// The APM Insight conf file changes only after both inserts succeed.
					if("APMINSIGHT".equals(module)) {
						updateAPMInsightConfFile(APIKey);
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch(Exception ex) {
			StartUtil.printStr("Server Starting : generateModuleAPIKey : Error while creating a key : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			try { stmt.close(); } catch(Exception ex) { stmt = null; }
		}
	}
	
	/**
	 * Points the self-monitor agent at this server over localhost. The old info file is deleted
	 * first so the agent does not reuse earlier state.
	 */
	private static void updateAPMInsightConfFile(String apikey) {
		Properties props = new Properties();
		String selfMonitorFilePath = System.getProperty("user.dir")+File.separator+"apminsight"+File.separator+"self-monitor"+File.separator;
		String confFilePath = selfMonitorFilePath+"apminsight.conf";
		String infoFile = "apminsight.info";
		File file = new File(selfMonitorFilePath, infoFile);
		if (file.exists() && file.isFile()) {
            boolean isDeleted = file.delete();
            if (isDeleted) {
            	StartUtil.printStr("Server Starting : Old APM Insight info file deleted");
			} else {
				StartUtil.printStr("Failed to delete file: " + file.getAbsolutePath());
			}
        }
		try (FileInputStream fis = new FileInputStream(confFilePath)) {
			props.load(fis);
			props.setProperty("license.key", apikey);
			String apmUrl = EnterpriseUtil.getApmUrl();
			URL url = new URL(apmUrl);
			String apmPort = Integer.toString(url.getPort());
			URL updatedUrl = new URL(url.getProtocol()+"://"+"localhost"+":"+apmPort);
			props.setProperty("apm.host", updatedUrl.toString());
			props.setProperty("apminsight.log.level", APMInsightAPMConstants.LogLevel.ERROR.toString());
			props.setProperty("agent.server.port", apmPort);
			try (FileOutputStream fos = new FileOutputStream(confFilePath)) {
				// Properties.store rewrites the whole file, so comments and key order from the
				// original are not kept.
				props.store(fos, "Updated Default Monitor Properties");
			} catch (IOException e) {
				StartUtil.printStr("Server Starting : updateAPMInsightConfFile : Error while updating properties : "+e.getMessage());
				e.printStackTrace();	
			}
		} catch (IOException e) {
			StartUtil.printStr("Server Starting : updateAPMInsightConfFile : Error while parsing conf file : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the VALUESTRING row whose KEYSTRING equals key2. It is decrypted twice: first in SQL
	 * with key1, then by AMEncryption. Returns null when no row matches or on any error.
	 */
	public static String getValueForReport(String key1, String key2, Connection con)
	{
		String val = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				stmt = con.createStatement();
			}
			catch (Exception e) {
				System.out.println("Server Starting : Error while creating a statement for MySQL server");
				e.printStackTrace();
				try {
					stmt.close();
				} catch (Exception e2) {
					stmt = null;
				}
				return null;
			}
			try {	
				rs = stmt.executeQuery("select "+DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='"+key2+"'");
				if (rs.next()) {
					val = rs.getString("VALUE");
					val = AMEncryption.decrypt(val);
				}
				rs.close();
				stmt.close();
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Replaces every occurrence of find, with no regex meaning. For example, ("a.b.c", ".", "-")
	 * gives "a-b-c". Replaced text is not scanned again. find must not be empty: indexOf("") is
	 * always 0 and str never shrinks.
	 */
	public static String findAndReplaceAll(String str, String find, String replace)
	{
		StringBuffer des = new StringBuffer("");
		while(str.indexOf(find)!=-1)
		{
			des.append(str.substring(0, str.indexOf(find)));
			des.append(replace);
			str = str.substring(str.indexOf(find)+find.length());
		}
		des.append(str);
		return des.toString();
	}

	private static void initSSLFactory() {
		// Install a socket factory using the platform's default trust managers
		try {

			// The two blocks are independent, so a failure here still lets the Commons HttpClient
			// registration run.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new java.security.SecureRandom());
			HTTPConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Register the socket factory for Apache Commons HTTP Client
		try
		{
			// Every https URL used through Commons HttpClient goes through this factory, with 443
			// as the default port.
			Protocol https = new Protocol("https", new CustomSSLProtocolSocketFactory(), 443);
			Protocol.registerProtocol("https", https);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads ";domain=" and ";instance=" values from the URL part between the last "/" and the
	 * character just before "AppModules", then publishes them as system properties. A line without
	 * "AppModules" throws, and the exception is only logged.
	 */
	public static void parseMSdatabaseType(String line){
		try{
			String temp = line.substring(line.lastIndexOf("/"),line.indexOf("AppModules")-1);

			if(temp.indexOf(";domain=")!=-1){
				// For example, "/db;domain=CORP;instance=SQL1 AppModules" gives msdomain "CORP"
				// and msinstance "SQL1".
				String msdomain = temp.substring(temp.indexOf(";domain=")+";domain=".length());
				if(msdomain.indexOf(";")!=-1){
					msdomain = msdomain.substring(0,msdomain.indexOf(";"));
				}
				System.setProperty("msdomain",msdomain);				
			}
			if(temp.indexOf(";instance")!=-1){
				String msinstance = temp.substring(temp.indexOf(";instance=")+";instance=".length());
				if(msinstance.indexOf(";")!=-1){
					msinstance = msinstance.substring(0,msinstance.indexOf(";"));
				}
				System.setProperty("msinstance",msinstance);
			}

		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception in parsing the MsSql Database instance type..");
		}
	}

	/**
	 * PostgreSQL counterpart of getConnection. It has the same retry, fallback and return map, but
	 * no Kerberos handling and no version lookup.
	 */
	public static HashMap getPGSQLConnection() {
		Connection con = null;
		Driver d = null;
		String mysqlurl = "jdbc:postgresql://localhost:5432/amdb";
		String mysqlusername = "postgres";
		String mysqlpassword = "<DB_PASSWORD>";
		String hostcanonicalname = null;
		String hostname = null;
		String hostip = null;
		DBParamsParser dbpp = new DBParamsParser();
		try {
			hostcanonicalname = InetAddress.getLocalHost().getCanonicalHostName();
			hostname = InetAddress.getLocalHost().getHostName();
			hostip = InetAddress.getLocalHost().getHostAddress();
			String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			dbpp = DBParamsParser.getInstance( new File(databaseparamasconf));
			mysqlurl = dbpp.getURL();
			mysqlusername = dbpp.getUserName();
			mysqlpassword = dbpp.getPassword();
			if(mysqlusername==null)
			{
				mysqlusername = "";
			}
			if(mysqlpassword==null)
			{
				mysqlpassword = "";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

		Properties p1 = new Properties();
		p1.put("user", mysqlusername);
		p1.put("password", mysqlpassword);
		boolean initial_connection_fail = false;
		try {
			int num_of_retries = 10;
			while (con == null)
			{
				for (int i = 0; i < num_of_retries; i++) 
				{
					try {
						con = d.connect(mysqlurl,p1);
						if(con!=null){
							StartUtil.printStr("Server Starting : got db connection ");
							initial_connection_fail = false;
							break;
						}
					}
					catch (Exception ex) {
						StartUtil.printStr("Server Starting : exception while getting db connection "+ex);
						initial_connection_fail = true;
					}
					if(con == null)
						Thread.sleep(60000/num_of_retries);
				}
				if(con == null)
				{
					break;
				}
			}

		} catch (Exception e) {
			initial_connection_fail = true;
			e.printStackTrace();
		}
		if(initial_connection_fail){
			try{
				dbpp.setHostName("127.0.0.1");
				mysqlurl = dbpp.getURL();
				con = d.connect(mysqlurl,p1);

				try {
					File paramFile = new File(
							System.getProperty("webnms.rootdir") +  File.separator+"conf" +  File.separator+ "database_params.conf");
					BufferedReader paramreader = new BufferedReader(new FileReader(paramFile));
					String line2 = null;
					StringBuffer buffer2 = new StringBuffer();
					while ((line2 = paramreader.readLine()) != null) {
						if(line2.indexOf("jdbc:postgresql://")!=-1){
							line2 = line2.replaceFirst( "localhost", "127.0.0.1" );					
						}
						buffer2.append(line2+"\n");
					}
					byte[] b2 = buffer2.toString().getBytes();
					paramreader.close();
					FileOutputStream fos2 = null;
					try{
						fos2 = new FileOutputStream(paramFile);
						fos2.write(b2);
					}
					catch(Exception e){
						e.printStackTrace();
					}finally{
						if(fos2!=null){
							fos2.close();
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				try {
					con.close();
				} catch (Exception e) {
					con = null;
				}
				return null;
			}
		}
		if(con == null)
		{
			return null;
		}
		HashMap toreturn = new HashMap();
		toreturn.put("connection",con);
		toreturn.put("urlstring",mysqlurl);
		toreturn.put("mysqlusername",mysqlusername);
		toreturn.put("mysqlpassword",mysqlpassword);
		toreturn.put("hostcanonicalname",hostcanonicalname);
		toreturn.put("hostname",hostname);
		toreturn.put("hostip",hostip);
		return toreturn;
	}

}
