/*
 * Lazily creates a single shared instance that sets up a rotating file logger, then hands out JDBC
 * connections opened from a configuration file and cached per product key in static fields. The
 * logger is created only inside getInstance, and getConnection logs through it, so getInstance
 * must run before any getConnection call. Each of the four recognised product keys keeps at most
 * one connection for the life of the class.
 */
package com.calvodex.it360.util;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class IT360DBToolUtil
	{
		private static IT360DBToolUtil it360dbtool = null;
		private static Connection servicecon = null;
		private static Connection trafficcon = null;
		private static Connection it360con = null;
		private static Connection networkscon = null;
		private static Logger logger = null;

		public static IT360DBToolUtil getInstance()
		{
			if (it360dbtool != null)
			{
				return it360dbtool;
			}
			it360dbtool = new IT360DBToolUtil();
			try
			{
				logger = Logger.getLogger(IT360DBToolUtil.class.getName());
				// The default log folder is "logs" one level above the working directory; it is
				// replaced by Constants.logsDirectory when the OEM product name equals "IT360",
				// ignoring case.
				String logDir = System.getProperty("user.dir")+File.separator+".." + File.separator + "logs" + File.separator;
				if(OEMUtil.getOEMString("product.name") != null && OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360"))
				{
					logDir = Constants.logsDirectory;
				}
				// %u and %g are the handler's unique and generation numbers; output rotates across
				// 10 files of up to 1,000,000 bytes each, appending to existing files.
				FileHandler fh = new FileHandler(logDir+"swissql%u%g.log",1000000, 10, true);
				fh.setFormatter(new SimpleFormatter());
				logger.addHandler(fh);
				// Records go only to the file handler and not to the parent loggers' handlers.
				logger.setUseParentHandlers(false);
			}
			catch (final Exception e)
			{
				// A setup failure is only printed; the instance is still returned, and later calls
				// skip setup because the instance is already set.
				e.printStackTrace();
			}
			return it360dbtool;
		}

		/**
		 * Reads dataconf twice: as properties for "url", and through DBParamsParser for the user
		 * name and password. Returns null when the file does not exist, the connection fails or
		 * the product is unknown.
		 */
		public Connection getConnection(String dataconf, String product)
		{
			Properties confprop = new Properties();
			if (!(new File(dataconf).exists()))
			{
				logger.log(Level.SEVERE, "Attention : File not found : " + dataconf);
				return null;
			}
			try
			{
				FileInputStream confin = new FileInputStream(dataconf);
				try
				{
					confprop.load(confin);
				}
				finally
				{
					confin.close();
				}
				// The URL comes from the plain properties load, while the credentials come from
				// DBParamsParser reading the same file.
				String mysqlurl = confprop.getProperty("url");
				File databaseparamconf = new File(dataconf);
				DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamconf);
				logger.log(Level.INFO,"The path of dbparamparser########## "+databaseparamconf);
				logger.log(Level.INFO," DB url########## "+mysqlurl);
				String username = dbpp.getUserName();
				String password = dbpp.getPassword();
				dbpp.getDriverName();
				// A missing value or the literal text "null" in any case becomes an empty string,
				// so DriverManager always receives non-null credentials.
				if (username == null || username.equalsIgnoreCase("null"))
				{
					username = "";
				}
				if (password == null || password.equalsIgnoreCase("null"))
				{
					password = "";
				}
				// One cached connection per product
				if (product.equals("servicedesk"))
				{
					// Once cached, the connection is returned as it is on every later call,
					// whatever dataconf is passed then.
					if (servicecon != null)
					{
						return servicecon;
					}
					servicecon = DriverManager.getConnection(mysqlurl, username, password);
					return servicecon;
				}
				else if (product.equals("console"))
				{
					if (it360con != null)
					{
						return it360con;
					}
					it360con = DriverManager.getConnection(mysqlurl, username, password);
					return it360con;
				}
				else if (product.equals("networks"))
				{
					if (networkscon != null)
					{
						return networkscon;
					}
					networkscon = DriverManager.getConnection(mysqlurl, username, password);
					return networkscon;
				}
				else if (product.equals("netflow"))
				{
					if (trafficcon != null)
					{
						return trafficcon;
					}
					trafficcon = DriverManager.getConnection(mysqlurl, username, password);
					return trafficcon;
				}
			}
			catch (Exception e)
			{
				// A failed load or connect is printed, and the method falls through to return
				// null.
				e.printStackTrace();
			}
			// An unrecognised product, or any exception, gives no connection.
			return null;
		}
	}
