/*
 * Builds a JDBC connection to a monitored MySQL or MariaDB server from a resource's configuration,
 * and picks the MySQL driver class from the bundled connector JAR's manifest. getConnection fills
 * a Properties set with driver, URL, credentials and optional SSL and public-key flags, then hands
 * it to a DBSocketConnection. On the MySQL path it reads the shared static mysqlDriverClassName,
 * which getMySQLDriverClassName computes but never stores, so that field must hold a class name
 * before getConnection uses it.
 */
package com.adventnet.appmanager.mysql.util;

import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;

public class MySQLServerUtil {

    public static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
    public static final String MYSQL_DRIVER_CLASS_9_5 = "com.mysql.cj.jdbc.Driver";
    public static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
    public static final String MYSQL_DRIVER_TYPE = "mysqldriver";
    public static final String MARIADB_DRIVER_TYPE = "mariadbdriver";
    private static final String APM_HOME = System.getProperty("webnms.rootdir",".");
    /**
     * Nothing in this class assigns this field. If it is still null on the MySQL path, setProperty
     * throws NullPointerException, because Properties rejects null values.
     */
    public static String mysqlDriverClassName = null;
		
    public static Connection getConnection(ResourceConfig obj, String allowPublicKeyRetrieval, String driverForDBConnection) throws SQLException{
    	DBSocketConnection dbCon = new DBSocketConnection();
		Connection connection = null;
		Properties dbConProp = new Properties();
		int resourceId = obj.getresourceID();
		String dbName = obj.getDatabaseName();
		String resourceName = obj.getHostName();
		int port = obj.getApplnDiscPort();
		// MariaDB is the default. Any driver type other than the exact string mysqldriver keeps
		// it, and a null type throws at the equals call.
		String driverName = MARIADB_DRIVER_CLASS;
		String url = "jdbc:mariadb://" + resourceName + ":" + port + "/" + dbName + "?characterEncoding=UTF-8";
		if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
			driverName = mysqlDriverClassName;
			url = "jdbc:mysql://" + resourceName + ":" + port + "/" + dbName + "?characterEncoding=UTF-8";
		}
		dbConProp.setProperty("driverName",driverName);
		dbConProp.setProperty("url",url);
		dbConProp.setProperty("userName",obj.getUserName());
		// A blank password, or the literal text NULL, is sent as an empty string rather than left
		// out.
		if(!StringUtils.isBlank(obj.getPassword()) && !obj.getPassword().equals("NULL")){
			dbConProp.setProperty("passWord",obj.getPassword());
		}
		else{
			dbConProp.setProperty("passWord","");
		}
		// The id is cast to long so it boxes as a Long key. With no entry for this resource, the
		// ssl property stays unset.
		String sslEncryption = AMResourceConfigUtil.sslEncryptionVsResID.get((long)resourceId);
		if (sslEncryption != null) {
			dbConProp.put("ssl", sslEncryption);
		}
		// Only the exact string true enables this; null or any other value leaves it off.
		if ("true".equals(allowPublicKeyRetrieval)) {
			dbConProp.put("allowPublicKeyRetrieval", "true");
		}
		connection = dbCon.connect(dbConProp);
		return connection;
	}
	
	/**
	 * Returns the com.mysql.cj class only when Implementation-Version is exactly 9.5.0. Any other
	 * or absent version yields the org.gjt class. A missing JAR or manifest throws
	 * ClassNotFoundException.
	 */
	public static String getMySQLDriverClassName() throws ClassNotFoundException, Exception{
	    File driverJar = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.MYSQL_DRIVER_FOLDER,"mysql_connector.jar",false);

        if (driverJar.exists() && driverJar.isFile())
        {
            // Try-with-resources closes the JAR on every return and every throw.
            try (JarFile jarFile = new JarFile(driverJar)) {
                Manifest manifest = jarFile.getManifest();
                if (manifest == null) {
                    throw new ClassNotFoundException("MANIFEST.MF not found in MySQL driver JAR");
                }
                Attributes attr = manifest.getMainAttributes();
                String mysqlDriverVersion = attr.getValue("Implementation-Version");
                if ("9.5.0".equals(mysqlDriverVersion)) {
                    return MYSQL_DRIVER_CLASS_9_5;
                }
                return MYSQL_DRIVER_CLASS;
            }
        }
        else{
            throw new ClassNotFoundException(FormatUtil.getString("am.webclient.hostdiscovery.mysql.classpath.error"));
        }
    }
	}
