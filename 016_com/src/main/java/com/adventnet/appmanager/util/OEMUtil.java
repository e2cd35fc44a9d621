/*
 * Resolves branding and feature-switch strings from two property sets: an optional override file
 * loaded once when the class initializes, and built-in defaults filled right after it. readOEMFile
 * picks the lookup order by whether the override file exists at the moment of the call, so the
 * override set is only consulted on installations that have it. getOEMString and isRemove wrap
 * that lookup, one returning the string and the other turning it into a boolean switch.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

public class OEMUtil
{
	/**
	 * Values loaded from the override file; stays empty when the file is absent or fails to load.
	 */
	static Properties props = new Properties();
	/**
	 * Built-in defaults, filled after the load attempt in initializeProperties; every lookup path
	 * falls back to this set.
	 */
	static Properties keyvalue = new Properties();
	/**
	 * Local host name, set only while loading the override file and null when there is none.
	 */
	public static String Address = null;
	/**
	 * Runs once when the class is loaded, so both property sets are filled before any static
	 * lookup can run.
	 */
	static
	{
		initializeProperties();
	}

	/**
	 * Checks the file on every call instead of caching the answer, so a file created after class
	 * initialization makes this true while props is still empty, and lookups then fall through to
	 * the defaults.
	 */
	public static boolean isOEM()
	{
		String Root_Dir =  System.getProperty("webnms.rootdir");
		File F = new File(Root_Dir+File.separator+"conf"+File.separator+"OEM.txt");

		if(F.exists())
		{
			return true;
		}
		return false;
	}

	/**
	 * With the override file present the order is override, then default; without it, default,
	 * then the localized string from FormatUtil. Any exception is printed and the value found so
	 * far, possibly null, is returned.
	 */
	public static String readOEMFile(String key)
	{
		String tnull = null;
		try
		{
			if(isOEM())
			{
				tnull = props.getProperty(key);
				if(tnull == null)
				{
					tnull = keyvalue.getProperty(key);
				}
			}
			else
			{
				tnull = keyvalue.getProperty(key);
				if(tnull == null)
				{
					tnull = FormatUtil.getString(key);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return tnull;
	}

	/**
	 * Falls back to the defaults when readOEMFile finds nothing; when no source holds the key the
	 * result is null, not the key.
	 */
	public static String getOEMString(String key)
	{
		String tnull = key;
		tnull = readOEMFile(key);
		if(tnull == null)
		{
			tnull = keyvalue.getProperty(key);
		}
		return tnull;
	}

	/**
	 * True only when the resolved value equals "true" ignoring case; a missing key or any other
	 * text, such as "yes", gives false.
	 */
	public static boolean isRemove (String key)
	{
		String tnull = readOEMFile(key);
		if(tnull != null && tnull.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}


	/**
	 * Called from the static initializer. Loading and link rewriting sit inside the try, so the
	 * defaults below are still filled when reading the file throws an exception.
	 */
	public static void initializeProperties()
	{
		try
		{
			String Root_Dir =  System.getProperty("webnms.rootdir");
			File file = new File(Root_Dir+File.separator+"conf"+File.separator+"OEM.txt");
			if(file.exists())
			{
				FileInputStream FI = new FileInputStream(file);
				try
				{
				// The close in finally releases the stream whether loading succeeds or throws.
				props.load(FI);
				String tkey = props.getProperty("company.troubleshoot.link");
				Address = InetAddress.getLocalHost().getHostName();
				InetAddress.getLocalHost().getHostAddress();
				// Replaces the placeholders in the troubleshooting link, so a template holding
				// $host and $port gets this machine's host name and the webserver.port system
				// property.
				tkey = FormatUtil.findReplace(tkey,"$host",Address);
				tkey = FormatUtil.findReplace(tkey,"$port",System.getProperty("webserver.port"));
				// Writes the expanded link back so later lookups of this key see the substituted
				// form.
				props.setProperty("company.troubleshoot.link",tkey);
				}
				finally
				{
				FI.close();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		//
		//Default values are added here.

		keyvalue.setProperty("am.personalize.remove", "false");
		// Keys ending in .remove default to "false", so isRemove reports false for them unless the
		// override file sets them to true.
		keyvalue.setProperty("am.header.logo", "am_logo.gif");
		keyvalue.setProperty("am.loginpage.logo", "loginimage.gif");			
		keyvalue.setProperty("am.talkback.remove", "false");
		keyvalue.setProperty("am.wmimonitors.remove", "false");
		keyvalue.setProperty("am.qengine.remove", "false");
		keyvalue.setProperty("am.adventnetjmx.remove", "false");
		keyvalue.setProperty("am.supporttab.remove", "false");
		keyvalue.setProperty("am.adminrole.remove", "false");
		keyvalue.setProperty("am.userrole.remove", "false");
		keyvalue.setProperty("am.managerrole.remove", "false");
		keyvalue.setProperty("am.operatorrole.remove", "false");
		keyvalue.setProperty("am.search.remove", "false");
		keyvalue.setProperty("am.addonproducts.remove", "false");
		keyvalue.setProperty("am.admintab.registerlink.remove", "false");

		// These defaults copy localized strings from FormatUtil at class initialization, so a
		// lookup returns the same text with or without the override file unless the file sets the
		// key itself.
		keyvalue.setProperty("product.talkback.mailid",FormatUtil.getString("product.talkback.mailid"));
		keyvalue.setProperty("product.sales.mailid",FormatUtil.getString("product.sales.mailid"));
		keyvalue.setProperty("product.name",FormatUtil.getString("product.name"));
		keyvalue.setProperty("product.version",FormatUtil.getString("product.version"));
		keyvalue.setProperty("company.name",FormatUtil.getString("company.name"));
		keyvalue.setProperty("company.website",FormatUtil.getString("company.website"));
		keyvalue.setProperty("product.tollfree.number",FormatUtil.getString("product.tollfree.number"));
		keyvalue.setProperty("licensemanager.company.product.name",FormatUtil.getString("licensemanager.company.product.name"));
		// The default troubleshooting link comes unexpanded from FormatUtil; only the copy loaded
		// from the override file gets $host and $port replaced.
		keyvalue.setProperty("company.troubleshoot.link",FormatUtil.getString("company.troubleshoot.link"));	
		keyvalue.setProperty("company.loginpage.link",FormatUtil.getString("company.loginpage.link"));	
		keyvalue.setProperty("company.faq.link",FormatUtil.getString("company.faq.link"));	         
		
		// Switches here are stored as the text "true" or "false"; within this class only isRemove
		// turns such text into a boolean.
		keyvalue.setProperty("skin.color", "Blue");         
		keyvalue.setProperty("am.admintab.upload.jar.remove", "false");       
		keyvalue.setProperty("am.admintab.upload.script.remove", "false");       
		keyvalue.setProperty("am.admintab.upload.mib.remove", "false");
		keyvalue.setProperty("am.localscript.remove", "false");
		keyvalue.setProperty("am.threaddump.remove", "false");
		keyvalue.setProperty("am.wtajarname.text", "WebTransactionAgent.jar");
		keyvalue.setProperty("product.build.number",FormatUtil.getString("product.build.number"));
		keyvalue.setProperty("am.supporttab.blognforums.remove", "false");
		keyvalue.setProperty("am.about.logo", "about.gif");
		keyvalue.setProperty("am.simpleview.logo","am_logo_slim.gif");
		keyvalue.setProperty("am.personalize.skincolour.green.image","skingreen.gif");
		keyvalue.setProperty("am.personalize.skincolour.blue.image","skinblue.gif");
		keyvalue.setProperty("am.personalize.skincolour.orange.image","skinorange.gif");
		keyvalue.setProperty("am.personalize.skincolour.brown.image","skinbrown.gif");		
		keyvalue.setProperty("am.personalize.skintype.simple.image","scheme_slim.gif");
		keyvalue.setProperty("am.trayicon.startup.image","icon_startup.gif");
		keyvalue.setProperty("am.trayicon.starting.image","icon_svr_starting.gif");
		keyvalue.setProperty("am.trayicon.stopping.image","icon_svr_stopping.gif");	
                keyvalue.setProperty("product.brandname","CalvoDex Applications Manager");
		keyvalue.setProperty("am.freelicense.enable", "true");
		keyvalue.setProperty("am.maclicense.enable","false");

		keyvalue.setProperty("company.startyear","1996");
		keyvalue.setProperty("company.currentyear","2010");
		keyvalue.setProperty("am.apikey.enable","false");

		keyvalue.setProperty("hide.leftArea","false");
		keyvalue.setProperty("am.sqlmanager","false");
		keyvalue.setProperty("am.defaultmonitorgroup.add","true");
		keyvalue.setProperty("am.defaultmonitors.add","true");
		keyvalue.setProperty("introtab.show","true");

		keyvalue.setProperty("am.licenseinfo.show","true");

		keyvalue.setProperty("hide.header","false");
		keyvalue.setProperty("hide.footer", "false");
		keyvalue.setProperty("hide.serverresp", "false");
		
		keyvalue.setProperty("company.free.edition.compare.link",FormatUtil.getString("company.free.edition.compare.link"));
		keyvalue.setProperty("company.whatisnew.link", FormatUtil.getString("company.whatisnew.link"));
		
		keyvalue.setProperty("am.hiddenuser.username", " ");
		keyvalue.setProperty("am.hiddenuser.password", "");
		keyvalue.setProperty("am.hiddenuser.role", "");
		keyvalue.setProperty("am.hiddenuser1.username", " ");
		keyvalue.setProperty("am.hiddenuser1.password", "");
		keyvalue.setProperty("am.hiddenuser1.role", "");

	}

}
