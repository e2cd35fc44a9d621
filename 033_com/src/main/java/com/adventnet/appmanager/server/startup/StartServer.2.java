package com.adventnet.appmanager.server.startup;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.security.authorization.Coding;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

public class StartServer {

	/**
	 * Re-encrypts the AppModules database password in database_params.conf with amcrypt, then
	 * refreshes the backup copy and, for MSSQL, the per-driver copies.
	 */
	private static void decodeandUpdateDBPassword(boolean isBundledPgsql, byte[] amcrypt) {
		String line = null;
		File DB_ParamsFile = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator
				+ "database_params.conf");
		File DB_Params_BackupFile = null;
		DB_Params_BackupFile = new File(System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator + "configfiles" + File.separator
		        + "database_params.conf");
		StringBuffer linesbuffer = new StringBuffer();
		BufferedReader paramsReader = null;
		String dbType = "";
		boolean isMSJdbcUrl = false;
		boolean isPPMUpgrade = false;
		try {
			paramsReader = new BufferedReader(new FileReader(DB_ParamsFile));
			while ((line = paramsReader.readLine()) != null) {
			    if(line.startsWith("url"))  {
			    	if (line.contains("jdbc:postgresql:")) {
			    		dbType = "PGSQL";
			    		if(isBundledPgsql) {
			    			// Bundled PostgreSQL settings are left as they are: returning here
			    			// skips the rewrite, backup and MSSQL copies, and the finally block
			    			// still closes the reader.
			    			return;
			    		}
			    	}
			    	else { 
			    		dbType = "MSSQL";
			    		if(line.indexOf("jdbc:sqlserver://") != -1) {
		        			isMSJdbcUrl = true;
		        		}
			    	}
				}
				// Only a line holding both "password" and "AppModules" is re-encrypted, and never
				// in plugin mode. The first token, the key, is dropped and replaced by
				// "encryptedpassword"; the second token is the password, base-decoded first if it
				// was already encrypted.
				if(!PluginUtil.isPlugin() && line.indexOf("password") != -1 && line.indexOf("AppModules") != -1) {
					// Each matching line overwrites this flag, so the last matching line decides
					// it.
					isPPMUpgrade = line.indexOf("encryptedpassword") != -1;
					StringTokenizer stok = new StringTokenizer(line);
			        stok.nextToken();//For encryptedpassword or password
			        String password = (line.indexOf("encryptedpassword") != -1)?Coding.convertFromBase(stok.nextToken()):stok.nextToken();//Decoding the encrypted password
			        linesbuffer.append("encryptedpassword ");
			        linesbuffer.append(AMEncryption.encrypt_AES_CBC_withKey(amcrypt, password)+" ");
			        // The remaining tokens are kept, each followed by one space, so the original
			        // spacing is not preserved.
			        while (stok.hasMoreTokens()) {
			            linesbuffer.append(stok.nextToken()+" ");
			        }
			        linesbuffer.append("\n");
				}
				else {
				    linesbuffer.append(line).append("\n");
				}
			}
		}
	    catch (Exception e) {
			e.printStackTrace();
		}
	    finally {
			try {
				if (paramsReader != null) {
					paramsReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	    
		byte b2[] = linesbuffer.toString().getBytes();
		FileOutputStream fos = null;
		// Rewrite only when the database is not bundled PostgreSQL, or when it is MSSQL and the
		// last AppModules password line held an encryptedpassword.
		if((dbType.equals("MSSQL") && isPPMUpgrade ) || !isBundledPgsql ) {
    		try {
    			fos = new FileOutputStream(DB_ParamsFile);
    			fos.write(b2);
    		}
    	    catch (Exception e) {
    			e.printStackTrace();
    		}
    	    finally {
    			try {
    				if (fos != null) {
    					fos.close();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		try {
    			copyFile(DB_ParamsFile.getCanonicalPath(), DB_Params_BackupFile.getCanonicalPath());
    		} catch (IOException e) {
                e.printStackTrace();
            }
    		if(dbType.equals("MSSQL")) {
    			updateAllMSSQL_DataBaseParamsFile(isMSJdbcUrl);
    		}
		}
	}
	private static void updateAllMSSQL_DataBaseParamsFile(boolean isMSJdbcUrl) {
		try {
			String apmworking = System.getProperty("webnms.rootdir");
			File serverprop = new File(apmworking+File.separator+".."+File.separator+"conf"+File.separator + "AMServer.properties");
			Properties loadconfiguration = new Properties();
			loadconfiguration.load(new FileInputStream(serverprop));
			String paramsFile = apmworking+File.separator+"conf"+File.separator+"database_params.conf";
			String sqlFile = apmworking+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"database_params.conf";
			String jtdsFile = apmworking+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"JTDS"+File.separator+"database_params.conf";
			String msJdbcFile = apmworking+File.separator+"conf"+File.separator+"MSSQL"+File.separator+"MicrosoftJDBC"+File.separator+"database_params.conf";
			// The selected driver's file gets a copy of the current parameters. The other driver's
			// file is rebuilt from the parsed parameters only when am.db.sqlJdbcDriver is unset.
			if(loadconfiguration.getProperty("am.db.sqlJdbcDriver") == null || !PluginUtil.isPlugin()) {
				Constants.useMSJdbcDriver = isMSJdbcUrl;
				File parentFile = isMSJdbcUrl ? new File(msJdbcFile):new File(jtdsFile); 
				File parentFile2 = isMSJdbcUrl ? new File(jtdsFile):new File(msJdbcFile);
				if(!parentFile.exists()) {
					parentFile.createNewFile();
				}
				if(!parentFile2.exists()) {
					parentFile2.createNewFile();
				}
				copyFile(paramsFile,sqlFile);
				copyFile(paramsFile,parentFile.getAbsolutePath());
				if(loadconfiguration.getProperty("am.db.sqlJdbcDriver") == null) {
					updateDBParamsFile(parseSqlDBParams(paramsFile), parentFile2);
				}
			}
			StartUtil.printStr("STARTSERVER :: updated all the mssql database_params.conf files ");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * A missing StartupSystemProperties.properties is skipped. Each entry overwrites any system
	 * property of the same name.
	 */
	private static void setSystemPropertiesAtStartup(String nmshome) {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        String properties_filepath = nmshome + File.separator + "conf" + File.separator
                + "StartupSystemProperties.properties";

        try {
            File props_filePath = new File(properties_filepath);
            if (props_filePath.exists()) {
                fileInputStream = new FileInputStream(props_filePath);
                properties.load(fileInputStream);

                for (String key : properties.stringPropertyNames()) {
                    String value = properties.getProperty(key);
                    System.setProperty(key, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
