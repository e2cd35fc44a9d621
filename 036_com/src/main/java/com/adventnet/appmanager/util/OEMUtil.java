/*
 * Supplies branding and feature-toggle values, each looked up by key, from an optional
 * conf/OEM.txt under the webnms.rootdir directory, with built-in defaults behind it. Class loading
 * runs initializeProperties once: if the file exists, it is loaded into props, then rewritten in
 * place with one line per known key, and only then are the defaults filled into keyvalue. Lookups
 * go through readOEMFile, which picks its order by isOEM(): file value, then default when the file
 * exists; otherwise default, then the FormatUtil resource string. getOEMString and isRemove sit on
 * top of that lookup, and isCustomRebranded checks the isRebranded mark in the loaded file and in
 * a backup properties file.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.Properties;

/*
*
* Reads product details like Company Name , Logo , Product Name from conf/OEM.txt,
* falling back to built-in defaults for keys that are not set there.
*/

public class OEMUtil {

	/**
	 * Entries loaded from the OEM file; empty when the file does not exist. After loading,
	 * company.troubleshoot.link holds the resolved link rather than the raw text from the file,
	 * and other keys keep their raw file values.
	 */
	static Properties props = new Properties();
	/**
	 * Built-in fallback for every key the class knows, filled at the end of initializeProperties
	 * whether or not the OEM file existed or loaded. Because it is filled after the rewrite, it is
	 * still empty while intializenewOEMFile runs during class loading.
	 */
	static Properties keyvalue = new Properties();
	/**
	 * Local host name resolved while the OEM file is loaded; it stays null when there is no OEM
	 * file or the load failed before that step.
	 */
	public static String Address = null;
	static {
		initializeProperties();
	}

	public static boolean isOEM() {
		// If webnms.rootdir is unset, string concatenation turns the null into the literal text
		// "null", so the path becomes null/conf/OEM.txt relative to the working directory and
		// usually does not exist.
		String Root_Dir = System.getProperty("webnms.rootdir");
		// The check is repeated on every call rather than cached, so a file created or deleted
		// after class loading changes which lookup order readOEMFile uses. The props contents are
		// not reloaded, though.
		File F = new File(Root_Dir + File.separator + "conf" + File.separator
				+ "OEM.txt");
		if (F.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * True when the product was custom rebranded: the rebranding marks the OEM file and its backup,
	 * conf/brandProps.properties, with isRebranded=true (the OEM file keeps the mark only until it
	 * is rewritten at class load, so the backup is read too).
	 */
	public static boolean isCustomRebranded() {
		// props holds the mark only if the file existed when the class loaded. isOEM() is also
		// required, so a file deleted since then makes this branch fall through to the backup
		// check.
		if (isOEM() && "true".equalsIgnoreCase(props.getProperty("isRebranded"))) {
			return true;
		}
		// The backup is read fresh on each call. A read failure is printed, and the partly or
		// fully empty brandProps then yields false unless isRebranded was already parsed.
		File backup = new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "brandProps.properties");
		if (backup.exists()) {
			Properties brandProps = new Properties();
			try (FileInputStream in = new FileInputStream(backup)) {
				brandProps.load(in);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Only a case-insensitive "true" counts, so a missing key, "yes" or "1" all give
			// false.
			return "true".equalsIgnoreCase(brandProps.getProperty("isRebranded"));
		}
		return false;
	}

	/**
	 * Returns null only when every source in the chosen order misses, or when a lookup throws,
	 * since the exception is printed and swallowed. For example, with the OEM file present and
	 * "skin.color" absent from it, the result is the default "Blue". With no OEM file and a key
	 * not in keyvalue, FormatUtil supplies the value.
	 */
	public static String readOEMFile(String key) {

		String value = null;
		try {
			if (isOEM()) {
				// An empty value in the file, such as "am.hiddenuser.password=", is not null, so
				// it wins over the default.
				value = props.getProperty(key);
				if (value == null) {

					// With an OEM file present, FormatUtil is never consulted. A key missing from
					// both props and keyvalue returns null.
					value = keyvalue.getProperty(key);
				}
			} else {

				value = keyvalue.getProperty(key);
				if (value == null) {

					// Reached only without an OEM file, for keys outside the default list.
					value = FormatUtil.getString(key);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Adds one more keyvalue lookup after readOEMFile. A null result is therefore still possible
	 * when neither source has the key.
	 */
	public static String getOEMString(String key) {
		String value = key;
		value = readOEMFile(key);
		if (value == null) {
			value = keyvalue.getProperty(key);
		}
		return value;
	}

	/**
	 * Reads a flag through readOEMFile and treats only a case-insensitive "true" as set. For
	 * example, "TRUE" gives true, while "false", "yes" and null give false.
	 */
	public static boolean isRemove(String key) {
		String value = readOEMFile(key);
		if (value != null) {
			if (value.equalsIgnoreCase("true")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Public and callable again after class loading. props.load merges new entries over the
	 * existing ones without clearing keys that were removed from the file, and the file is
	 * rewritten again on each call.
	 */
	public static void initializeProperties() {

		try {
			String Root_Dir = System.getProperty("webnms.rootdir");
			File file = new File(Root_Dir + File.separator + "conf"
					+ File.separator + "OEM.txt");
			// Without the file, the whole block is skipped, so props stays empty and Address stays
			// null. Only the defaults below are set.
			if (file.exists()) {
				FileInputStream FI = new FileInputStream(file);
				try {
				props.load(FI);
				// The raw link is captured before the rewrite. It may contain $host and $port
				// placeholders, which are filled from the local host name and the webserver.port
				// system property.
				String tkey = props.getProperty("company.troubleshoot.link");
				Address = InetAddress.getLocalHost().getHostName();
				InetAddress.getLocalHost().getHostAddress();
				tkey = FormatUtil.findReplace(tkey, "$host", Address);
				tkey = FormatUtil.findReplace(tkey, "$port", System
						.getProperty("webserver.port"));
				// The file is rewritten while props still holds the raw link text, so the file
				// keeps the placeholders and the next start can substitute them again for the
				// then-current host and port. Only after that does props receive the resolved
				// link.
				intializenewOEMFile(props, file);
				props.setProperty("company.troubleshoot.link", tkey);
				} finally {
				// Closes the input stream even if host resolution, substitution or the rewrite
				// throws. The outer catch then prints the exception, and the defaults below are
				// still set.
				FI.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The defaults run after any failure in the file handling above, so keyvalue is always
		// populated. These values mirror the fallbacks written by intializenewOEMFile, and a new
		// key needs an entry in both places to be written to the file and to resolve when the file
		// lacks it.
		keyvalue.setProperty("am.personalize.remove", "false");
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
		// Several defaults are copied from FormatUtil resource strings once, at initialization,
		// rather than being looked up on each request.
		keyvalue.setProperty("product.talkback.mailid", FormatUtil
				.getString("product.talkback.mailid"));
		keyvalue.setProperty("product.sales.mailid", FormatUtil
				.getString("product.sales.mailid"));
		keyvalue.setProperty("product.name", FormatUtil
				.getString("product.name"));
		keyvalue.setProperty("product.version", FormatUtil
				.getString("product.version"));
		keyvalue.setProperty("company.name", FormatUtil
				.getString("company.name"));
		keyvalue.setProperty("company.website", FormatUtil
				.getString("company.website"));
		keyvalue.setProperty("product.tollfree.number", FormatUtil
				.getString("product.tollfree.number"));
		keyvalue.setProperty("licensemanager.company.product.name",
				FormatUtil.getString("licensemanager.company.product.name"));
		keyvalue.setProperty("company.troubleshoot.link", FormatUtil
				.getString("company.troubleshoot.link"));
		keyvalue.setProperty("company.loginpage.link", FormatUtil
				.getString("company.loginpage.link"));
		keyvalue.setProperty("company.faq.link", FormatUtil
				.getString("company.faq.link"));
		keyvalue.setProperty("skin.color", "Blue");
		keyvalue.setProperty("am.admintab.upload.jar.remove", "false");
		keyvalue.setProperty("am.admintab.upload.script.remove", "false");
		keyvalue.setProperty("am.admintab.upload.mib.remove", "false");
		keyvalue.setProperty("am.localscript.remove", "false");
		keyvalue.setProperty("am.threaddump.remove", "false");
		keyvalue.setProperty("am.wtajarname.text", "WebTransactionAgent.jar");
		keyvalue.setProperty("product.build.number", FormatUtil
				.getString("product.build.number"));
		keyvalue.setProperty("am.supporttab.blognforums.remove", "false");
		keyvalue.setProperty("am.about.logo", "about.gif");
		keyvalue.setProperty("am.simpleview.logo", "am_logo_slim.gif");
		keyvalue.setProperty("am.personalize.skincolour.green.image",
				"skingreen.gif");
		keyvalue.setProperty("am.personalize.skincolour.blue.image",
				"skinblue.gif");
		keyvalue.setProperty("am.personalize.skincolour.orange.image",
				"skinorange.gif");
		keyvalue.setProperty("am.personalize.skincolour.brown.image",
				"skinbrown.gif");
		keyvalue.setProperty("am.personalize.skintype.simple.image",
				"scheme_slim.gif");
		keyvalue.setProperty("am.trayicon.startup.image", "icon_startup.gif");
		keyvalue.setProperty("am.trayicon.starting.image",
				"icon_svr_starting.gif");
		keyvalue.setProperty("am.trayicon.stopping.image",
				"icon_svr_stopping.gif");
		keyvalue.setProperty("product.brandname",
				"CalvoDex Applications Manager");
		keyvalue.setProperty("am.freelicense.enable", "true");
		keyvalue.setProperty("am.maclicense.enable", "false");
		keyvalue.setProperty("company.startyear", "1996");
		keyvalue.setProperty("company.currentyear", FormatUtil
				.getString("company.currentyear"));
		keyvalue.setProperty("am.apikey.enable", "false");
		keyvalue.setProperty("hide.leftArea", "false");
		keyvalue.setProperty("am.sqlmanager", "false");

		keyvalue.setProperty("am.defaultmonitorgroup.add", "true");
		keyvalue.setProperty("am.defaultmonitors.add", "true");
		keyvalue.setProperty("introtab.show", "true");
		keyvalue.setProperty("am.licenseinfo.show", "true");

		keyvalue.setProperty("hide.header", "false");
		keyvalue.setProperty("hide.footer", "false");
		keyvalue.setProperty("hide.serverresp", "false");

		keyvalue.setProperty("company.free.edition.compare.link", FormatUtil
				.getString("company.free.edition.compare.link"));
		keyvalue.setProperty("company.whatisnew.link", FormatUtil
				.getString("company.whatisnew.link"));

		// Hidden default users; username, pwd and role can be
		// specified in the oem file
		keyvalue.setProperty("am.hiddenuser.username", " ");
		// The empty password and role are real values, not missing ones. readOEMFile returns ""
		// for them rather than null.
		keyvalue.setProperty("am.hiddenuser.password", "");
		keyvalue.setProperty("am.hiddenuser.role", "");

		keyvalue.setProperty("am.hiddenuser1.username", " ");
		keyvalue.setProperty("am.hiddenuser1.password", "");
		keyvalue.setProperty("am.hiddenuser1.role", "");
		// Monitors which are not supported.
		keyvalue.setProperty("am.monitors.notsupportedlist", "'QEngine'");
		
		keyvalue.setProperty("am.opstor.productname","OpStor");
		keyvalue.setProperty("am.servicedeskplus.productname","Service Desk");
		keyvalue.setProperty("am.opmanager.productname","OpManager");
		keyvalue.setProperty("am.networkviews.remove","false");
		
		// The short name has no resource string of its own and reuses product.name.
		keyvalue.setProperty("product.shortname",FormatUtil.getString("product.name"));
		
		keyvalue.setProperty("am.webclient.purchase.link",FormatUtil.getString("am.webclient.purchase.link"));
  	 	keyvalue.setProperty("am.product.sp.upgrade.link",FormatUtil.getString("am.product.sp.upgrade.link"));
  	 	keyvalue.setProperty("am.product.talkback.link",FormatUtil.getString("am.product.talkback.link"));

		keyvalue.setProperty("am.webclient.support.registration.ppm.url",FormatUtil.getString("am.webclient.support.registration.ppm.url"));
		keyvalue.setProperty("company.blog.link",FormatUtil.getString("company.blog.link"));
		keyvalue.setProperty("am.webclient.getquote.link",FormatUtil.getString("am.webclient.getquote.link"));
		keyvalue.setProperty("am.webclient.support.registration.url",FormatUtil.getString("am.webclient.support.registration.url"));
		
		keyvalue.setProperty("product.homedirectory.name","AppManager_Home");
		
		//HelpLink hide
		keyvalue.setProperty("am.header.helplink.remove", "false");
		
		//manager console link 
		keyvalue.setProperty("am.sla.managerconsolelink.remove", "false");

	}

	/**
	 * Rewrites the OEM file with every known key, using the default value
	 * for keys that are missing
	 */
	private static void intializenewOEMFile(Properties newprops, File file) {

		// Every known key is written in a fixed order, taking the file's value when present and
		// the same default as keyvalue otherwise. Keys in the file that are not listed here,
		// including isRebranded, are dropped from the rewritten file but stay in the in-memory
		// props.
		StringBuffer newOEMfile = new StringBuffer();
		BufferedWriter fw = null;

		try {
			// Each block tests for null, so a key that is present with an empty value is kept as
			// empty rather than replaced by the default.
			if (newprops.getProperty("am.personalize.remove") != null) {
				newOEMfile.append("am.personalize.remove="
						+ newprops.getProperty("am.personalize.remove") + "\n");
			} else {
				newOEMfile.append("am.personalize.remove=false" + "\n");
			}

			if (newprops.getProperty("am.header.logo") != null) {
				newOEMfile.append("am.header.logo="
						+ newprops.getProperty("am.header.logo") + "\n");
			} else {
				newOEMfile.append("am.header.logo=am_logo.gif" + "\n");
			}

			if (newprops.getProperty("am.loginpage.logo") != null) {
				newOEMfile.append("am.loginpage.logo="
						+ newprops.getProperty("am.loginpage.logo") + "\n");
			} else {
				newOEMfile.append("am.loginpage.logo=loginimage.gif" + "\n");
			}

			if (newprops.getProperty("am.talkback.remove") != null) {
				newOEMfile.append("am.talkback.remove="
						+ newprops.getProperty("am.talkback.remove") + "\n");
			} else {
				newOEMfile.append("am.talkback.remove=false" + "\n");
			}

			if (newprops.getProperty("am.wmimonitors.remove") != null) {
				newOEMfile
						.append("am.wmimonitors.remove="
								+ newprops.getProperty("am.wmimonitors.remove")
								+ "\n");
			} else {
				newOEMfile.append("am.wmimonitors.remove=false" + "\n");
			}

			if (newprops.getProperty("am.qengine.remove") != null) {
				newOEMfile.append("am.qengine.remove="
						+ newprops.getProperty("am.qengine.remove") + "\n");
			} else {
				newOEMfile.append("am.qengine.remove=false" + "\n");
			}

			if (newprops.getProperty("am.adventnetjmx.remove") != null) {
				newOEMfile
						.append("am.adventnetjmx.remove="
								+ newprops.getProperty("am.adventnetjmx.remove")
								+ "\n");
			} else {
				newOEMfile.append("am.adventnetjmx.remove=false" + "\n");
			}

			if (newprops.getProperty("am.supporttab.remove") != null) {
				newOEMfile.append("am.supporttab.remove="
						+ newprops.getProperty("am.supporttab.remove") + "\n");
			} else {
				newOEMfile.append("am.supporttab.remove=false" + "\n");
			}

			if (newprops.getProperty("am.adminrole.remove") != null) {
				newOEMfile.append("am.adminrole.remove="
						+ newprops.getProperty("am.adminrole.remove") + "\n");
			} else {
				newOEMfile.append("am.adminrole.remove=false" + "\n");
			}

			if (newprops.getProperty("am.userrole.remove") != null) {
				newOEMfile.append("am.userrole.remove="
						+ newprops.getProperty("am.userrole.remove") + "\n");
			} else {
				newOEMfile.append("am.userrole.remove=false" + "\n");
			}

			if (newprops.getProperty("am.managerrole.remove") != null) {
				newOEMfile.append("am.managerrole.remove="
						+ newprops.getProperty("am.managerrole.remove") + "\n");
			} else {
				newOEMfile.append("am.managerrole.remove=false" + "\n");
			}

			if (newprops.getProperty("am.operatorrole.remove") != null) {
				newOEMfile.append("am.operatorrole.remove="
						+ newprops.getProperty("am.operatorrole.remove") + "\n");
			} else {
				newOEMfile.append("am.operatorrole.remove=false" + "\n");
			}

			if (newprops.getProperty("am.search.remove") != null) {
				newOEMfile.append("am.search.remove="
						+ newprops.getProperty("am.search.remove") + "\n");
			} else {
				newOEMfile.append("am.search.remove=false" + "\n");
			}

			if (newprops.getProperty("am.addonproducts.remove") != null) {
				newOEMfile
						.append("am.addonproducts.remove="
								+ newprops.getProperty("am.addonproducts.remove")
								+ "\n");
			} else {
				newOEMfile.append("am.addonproducts.remove=false" + "\n");
			}

			if (newprops.getProperty("am.admintab.registerlink.remove") != null) {
				newOEMfile.append("am.admintab.registerlink.remove="
						+ newprops
								.getProperty("am.admintab.registerlink.remove")
						+ "\n");
			} else {
				newOEMfile.append("am.admintab.registerlink.remove=false" + "\n");
			}

			if (newprops.getProperty("product.talkback.mailid") != null) {
				newOEMfile
						.append("product.talkback.mailid="
								+ newprops.getProperty("product.talkback.mailid")
								+ "\n");
			} else {
				// Keys whose default comes from FormatUtil are written with the resource string's
				// current value, which freezes that value into the file from then on.
				newOEMfile.append("product.talkback.mailid="
						+ FormatUtil.getString("product.talkback.mailid")
						+ "\n");
			}

			if (newprops.getProperty("product.sales.mailid") != null) {
				newOEMfile.append("product.sales.mailid="
						+ newprops.getProperty("product.sales.mailid") + "\n");
			} else {
				newOEMfile.append("product.sales.mailid="
						+ FormatUtil.getString("product.sales.mailid") + "\n");
			}

			if (newprops.getProperty("product.name") != null) {
				newOEMfile.append("product.name="
						+ generateUnicodeString("product.name") + "\n");
			} else {
				newOEMfile.append("product.name="
						+ FormatUtil.getString("product.name") + "\n");
			}

			if (newprops.getProperty("product.version") != null) {
				newOEMfile.append("product.version="
						+ newprops.getProperty("product.version") + "\n");
			} else {
				newOEMfile.append("product.version="
						+ FormatUtil.getString("product.version") + "\n");
			}

			if (newprops.getProperty("company.name") != null) {
				newOEMfile.append("company.name="
						+ generateUnicodeString("company.name") + "\n");
			} else {
				newOEMfile.append("company.name="
						+ FormatUtil.getString("company.name") + "\n");
			}

			if (newprops.getProperty("company.website") != null) {
				newOEMfile.append("company.website="
						+ newprops.getProperty("company.website") + "\n");
			} else {
				newOEMfile.append("company.website="
						+ FormatUtil.getString("company.website") + "\n");
			}

			if (newprops.getProperty("product.tollfree.number") != null) {
				newOEMfile
						.append("product.tollfree.number="
								+ newprops.getProperty("product.tollfree.number")
								+ "\n");
			} else {
				newOEMfile.append("product.tollfree.number="
						+ FormatUtil.getString("product.tollfree.number")
						+ "\n");
			}

			if (newprops.getProperty("licensemanager.company.product.name") != null) {
				newOEMfile
						.append("licensemanager.company.product.name="
								+ generateUnicodeString("licensemanager.company.product.name")
								+ "\n");
			} else {
				newOEMfile
						.append("licensemanager.company.product.name="
								+ FormatUtil
										.getString("licensemanager.company.product.name")
								+ "\n");
			}

			// Written from the raw, unsubstituted value, because the caller replaces the props
			// entry only after this method returns.
			if (newprops.getProperty("company.troubleshoot.link") != null) {
				newOEMfile.append("company.troubleshoot.link="
						+ newprops.getProperty("company.troubleshoot.link")
						+ "\n");
			} else {
				newOEMfile.append("company.troubleshoot.link="
						+ FormatUtil.getString("company.troubleshoot.link")
						+ "\n");
			}

			if (newprops.getProperty("company.loginpage.link") != null) {
				newOEMfile.append("company.loginpage.link="
						+ newprops.getProperty("company.loginpage.link") + "\n");
			} else {
				newOEMfile.append("company.loginpage.link="
						+ FormatUtil.getString("company.loginpage.link") + "\n");
			}

			if (newprops.getProperty("company.faq.link") != null) {
				newOEMfile.append("company.faq.link="
						+ newprops.getProperty("company.faq.link") + "\n");
			} else {
				newOEMfile.append("company.faq.link="
						+ FormatUtil.getString("company.faq.link") + "\n");
			}

			if (newprops.getProperty("skin.color") != null) {
				newOEMfile.append("skin.color="
						+ newprops.getProperty("skin.color") + "\n");
			} else {
				newOEMfile.append("skin.color=Blue" + "\n");
			}

			if (newprops.getProperty("am.admintab.upload.jar.remove") != null) {
				newOEMfile
						.append("am.admintab.upload.jar.remove="
								+ newprops
										.getProperty("am.admintab.upload.jar.remove")
								+ "\n");
			} else {
				newOEMfile.append("am.admintab.upload.jar.remove=false" + "\n");
			}

			if (newprops.getProperty("am.admintab.upload.script.remove") != null) {
				newOEMfile.append("am.admintab.upload.script.remove="
						+ newprops
								.getProperty("am.admintab.upload.script.remove")
						+ "\n");
			} else {
				newOEMfile.append("am.admintab.upload.script.remove=false"
						+ "\n");
			}

			if (newprops.getProperty("am.admintab.upload.mib.remove") != null) {
				newOEMfile.append("am.admintab.upload.mib.remove="
						+ newprops.getProperty("am.admintab.upload.mib.remove")
						+ "\n");
			} else {
				newOEMfile.append("am.admintab.upload.mib.remove=false" + "\n");
			}

			if (newprops.getProperty("am.localscript.remove") != null) {
				newOEMfile.append("am.localscript.remove="
						+ newprops.getProperty("am.localscript.remove") + "\n");
			} else {
				newOEMfile.append("am.localscript.remove=false" + "\n");
			}

			if (newprops.getProperty("am.threaddump.remove") != null) {
				newOEMfile.append("am.threaddump.remove="
						+ newprops.getProperty("am.threaddump.remove") + "\n");
			} else {
				newOEMfile.append("am.threaddump.remove=false" + "\n");
			}

			if (newprops.getProperty("am.wtajarname.text") != null) {
				newOEMfile.append("am.wtajarname.text="
						+ newprops.getProperty("am.wtajarname.text") + "\n");
			} else {
				newOEMfile
						.append("am.wtajarname.text=WebTransactionAgent.jar"
								+ "\n");
			}

			if (newprops.getProperty("product.build.number") != null) {
				newOEMfile.append("product.build.number="
						+ newprops.getProperty("product.build.number") + "\n");
			} else {
				newOEMfile.append("product.build.number="
						+ FormatUtil.getString("product.build.number") + "\n");
			}

			if (newprops.getProperty("am.supporttab.blognforums.remove") != null) {
				newOEMfile
						.append("am.supporttab.blognforums.remove="
								+ newprops
										.getProperty("am.supporttab.blognforums.remove")
								+ "\n");
			} else {
				newOEMfile.append("am.supporttab.blognforums.remove=false"
						+ "\n");
			}

			if (newprops.getProperty("am.about.logo") != null) {
				newOEMfile.append("am.about.logo="
						+ newprops.getProperty("am.about.logo") + "\n");
			} else {
				newOEMfile.append("am.about.logo=about.gif" + "\n");
			}

			if (newprops.getProperty("am.simpleview.logo") != null) {
				newOEMfile.append("am.simpleview.logo="
						+ newprops.getProperty("am.simpleview.logo") + "\n");
			} else {
				newOEMfile.append("am.simpleview.logo=am_logo_slim.gif" + "\n");
			}

			if (newprops.getProperty("am.personalize.skincolour.green.image") != null) {
				newOEMfile
						.append("am.personalize.skincolour.green.image="
								+ newprops
										.getProperty("am.personalize.skincolour.green.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.personalize.skincolour.green.image=skingreen.gif"
								+ "\n");
			}

			if (newprops.getProperty("am.personalize.skincolour.blue.image") != null) {
				newOEMfile
						.append("am.personalize.skincolour.blue.image="
								+ newprops
										.getProperty("am.personalize.skincolour.blue.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.personalize.skincolour.blue.image=skinblue.gif"
								+ "\n");
			}

			if (newprops.getProperty("am.personalize.skincolour.orange.image") != null) {
				newOEMfile
						.append("am.personalize.skincolour.orange.image="
								+ newprops
										.getProperty("am.personalize.skincolour.orange.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.personalize.skincolour.orange.image=skinorange.gif"
								+ "\n");
			}

			if (newprops.getProperty("am.personalize.skincolour.brown.image") != null) {
				newOEMfile
						.append("am.personalize.skincolour.brown.image="
								+ newprops
										.getProperty("am.personalize.skincolour.brown.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.personalize.skincolour.brown.image=skinbrown.gif"
								+ "\n");
			}

			if (newprops.getProperty("am.personalize.skintype.simple.image") != null) {
				newOEMfile
						.append("am.personalize.skintype.simple.image="
								+ newprops
										.getProperty("am.personalize.skintype.simple.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.personalize.skintype.simple.image=scheme_slim.gif"
								+ "\n");
			}

			if (newprops.getProperty("am.trayicon.startup.image") != null) {
				newOEMfile.append("am.trayicon.startup.image="
						+ newprops.getProperty("am.trayicon.startup.image")
						+ "\n");
			} else {
				newOEMfile.append("am.trayicon.startup.image=icon_startup.gif"
						+ "\n");
			}

			if (newprops.getProperty("am.trayicon.starting.image") != null) {
				newOEMfile
						.append("am.trayicon.starting.image="
								+ newprops
										.getProperty("am.trayicon.starting.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.trayicon.starting.image=icon_svr_starting.gif"
								+ "\n");
			}

			if (newprops.getProperty("am.trayicon.stopping.image") != null) {
				newOEMfile
						.append("am.trayicon.stopping.image="
								+ newprops
										.getProperty("am.trayicon.stopping.image")
								+ "\n");
			} else {
				newOEMfile
						.append("am.trayicon.stopping.image=icon_svr_stopping.gif"
								+ "\n");
			}

			if (newprops.getProperty("product.brandname") != null) {
				newOEMfile.append("product.brandname="
						+ generateUnicodeString("product.brandname") + "\n");
			} else {
				newOEMfile
						.append("product.brandname=CalvoDex Applications Manager"
								+ "\n");
			}

			if (newprops.getProperty("am.freelicense.enable") != null) {
				newOEMfile.append("am.freelicense.enable="
						+ newprops.getProperty("am.freelicense.enable") + "\n");
			} else {
				newOEMfile.append("am.freelicense.enable=true" + "\n");
			}

			if (newprops.getProperty("am.maclicense.enable") != null) {
				newOEMfile.append("am.maclicense.enable="
						+ newprops.getProperty("am.maclicense.enable") + "\n");
			} else {
				newOEMfile.append("am.maclicense.enable=false" + "\n");
			}

			if (newprops.getProperty("company.startyear") != null) {
				newOEMfile.append("company.startyear="
						+ newprops.getProperty("company.startyear") + "\n");
			} else {
				newOEMfile.append("company.startyear=1996" + "\n");
			}

			if (newprops.getProperty("company.currentyear") != null) {
				newOEMfile.append("company.currentyear="
						+ newprops.getProperty("company.currentyear") + "\n");
			} else {
				newOEMfile.append("company.currentyear="
						+ FormatUtil.getString("company.currentyear") + "\n");
			}

			if (newprops.getProperty("am.apikey.enable") != null) {
				newOEMfile.append("am.apikey.enable="
						+ newprops.getProperty("am.apikey.enable") + "\n");
			} else {
				newOEMfile.append("am.apikey.enable=false" + "\n");
			}

			if (newprops.getProperty("hide.leftArea") != null) {
				newOEMfile.append("hide.leftArea="
						+ newprops.getProperty("hide.leftArea") + "\n");
			} else {
				newOEMfile.append("hide.leftArea=false" + "\n");
			}

			if (newprops.getProperty("am.sqlmanager") != null) {
				newOEMfile.append("am.sqlmanager="
						+ newprops.getProperty("am.sqlmanager") + "\n");
			} else {
				newOEMfile.append("am.sqlmanager=false" + "\n");
			}

			if (newprops.getProperty("am.defaultmonitorgroup.add") != null) {
				newOEMfile.append("am.defaultmonitorgroup.add="
						+ newprops.getProperty("am.defaultmonitorgroup.add")
						+ "\n");
			} else {
				newOEMfile.append("am.defaultmonitorgroup.add=true" + "\n");
			}

			if (newprops.getProperty("am.defaultmonitors.add") != null) {
				newOEMfile.append("am.defaultmonitors.add="
						+ newprops.getProperty("am.defaultmonitors.add") + "\n");
			} else {
				newOEMfile.append("am.defaultmonitors.add=true" + "\n");
			}

			if (newprops.getProperty("introtab.show") != null) {
				newOEMfile.append("introtab.show="
						+ newprops.getProperty("introtab.show") + "\n");
			} else {
				newOEMfile.append("introtab.show=true" + "\n");
			}

			if (newprops.getProperty("am.licenseinfo.show") != null) {
				newOEMfile.append("am.licenseinfo.show="
						+ newprops.getProperty("am.licenseinfo.show") + "\n");
			} else {
				newOEMfile.append("am.licenseinfo.show=true" + "\n");
			}

			if (newprops.getProperty("hide.header") != null) {
				newOEMfile.append("hide.header="
						+ newprops.getProperty("hide.header") + "\n");
			} else {
				newOEMfile.append("hide.header=false" + "\n");
			}

			if (newprops.getProperty("hide.footer") != null) {
				newOEMfile.append("hide.footer="
						+ newprops.getProperty("hide.footer") + "\n");
			} else {
				newOEMfile.append("hide.footer=false" + "\n");
			}

			if (newprops.getProperty("hide.serverresp") != null) {
				newOEMfile.append("hide.serverresp="
						+ newprops.getProperty("hide.serverresp") + "\n");
			} else {
				newOEMfile.append("hide.serverresp=false" + "\n");
			}

			if (newprops.getProperty("company.free.edition.compare.link") != null) {
				newOEMfile
						.append("company.free.edition.compare.link="
								+ newprops
										.getProperty("company.free.edition.compare.link")
								+ "\n");
			} else {
				newOEMfile
						.append("company.free.edition.compare.link="
								+ FormatUtil
										.getString("company.free.edition.compare.link")
								+ "\n");
			}

			if (newprops.getProperty("company.whatisnew.link") != null) {
				newOEMfile.append("company.whatisnew.link="
						+ newprops.getProperty("company.whatisnew.link") + "\n");
			} else {
				newOEMfile.append("company.whatisnew.link="
						+ FormatUtil.getString("company.whatisnew.link") + "\n");
			}

			// The default username is a single space, while the password and role defaults are
			// empty, matching the keyvalue defaults.
			if (newprops.getProperty("am.hiddenuser.username") != null) {
				newOEMfile.append("am.hiddenuser.username="
						+ newprops.getProperty("am.hiddenuser.username") + "\n");
			} else {
				newOEMfile.append("am.hiddenuser.username= " + "\n");
			}

			if (newprops.getProperty("am.hiddenuser.password") != null) {
				newOEMfile.append("am.hiddenuser.password="
						+ newprops.getProperty("am.hiddenuser.password") + "\n");
			} else {
				newOEMfile.append("am.hiddenuser.password=" + "\n");
			}

			if (newprops.getProperty("am.hiddenuser.role") != null) {
				newOEMfile.append("am.hiddenuser.role="
						+ newprops.getProperty("am.hiddenuser.role") + "\n");
			} else {
				newOEMfile.append("am.hiddenuser.role=" + "\n");
			}

			if (newprops.getProperty("am.hiddenuser1.username") != null) {
				newOEMfile.append("am.hiddenuser1.username="
						+ newprops.getProperty("am.hiddenuser1.username")
						+ "\n");
			} else {
				newOEMfile.append("am.hiddenuser1.username= " + "\n");
			}

			if (newprops.getProperty("am.hiddenuser1.password") != null) {
				newOEMfile.append("am.hiddenuser1.password="
						+ newprops.getProperty("am.hiddenuser1.password")
						+ "\n");
			} else {
				newOEMfile.append("am.hiddenuser1.password=" + "\n");
			}

			if (newprops.getProperty("am.hiddenuser1.role") != null) {
				newOEMfile.append("am.hiddenuser1.role="
						+ newprops.getProperty("am.hiddenuser1.role") + "\n");
			} else {
				newOEMfile.append("am.hiddenuser1.role=" + "\n");
			}

			if (newprops.getProperty("am.monitors.notsupportedlist") != null) {
				newOEMfile
						.append("am.monitors.notsupportedlist="
								+ newprops
										.getProperty("am.monitors.notsupportedlist")
								+ "\n");
			} else {
				newOEMfile.append("am.monitors.notsupportedlist='QEngine'"
						+ "\n");
			}

			if (newprops.getProperty("am.opstor.productname") != null) {	
				newOEMfile.append("am.opstor.productname="+ newprops.getProperty("am.opstor.productname") + "\n");
			} else {
				newOEMfile.append("am.opstor.productname=OpStor" + "\n");
			}

			if (newprops.getProperty("am.servicedeskplus.productname") != null) {			
				newOEMfile.append("am.servicedeskplus.productname="+ newprops.getProperty("am.servicedeskplus.productname") + "\n");
			} else {
				newOEMfile.append("am.servicedeskplus.productname=Service Desk" + "\n");
			}

			if (newprops.getProperty("am.opmanager.productname") != null) {	
				newOEMfile.append("am.opmanager.productname="+ newprops.getProperty("am.opmanager.productname") + "\n");
			} else {
				newOEMfile.append("am.opmanager.productname=OpManager" + "\n");
			}
			
			if (newprops.getProperty("am.networkviews.remove") != null) {
				newOEMfile.append("am.networkviews.remove="+ newprops.getProperty("am.networkviews.remove") + "\n");
			} else {
				newOEMfile.append("am.networkviews.remove=false" + "\n");
			}

			if(newprops.getProperty("product.shortname") != null){
				newOEMfile.append("product.shortname="+newprops.getProperty("product.shortname")+"\n");
			}else{
				// A missing short name is written with the product.name resource string, not with
				// the product.name value from the OEM file.
				newOEMfile.append("product.shortname="+ FormatUtil.getString("product.name")+"\n");
			}
			
			if(newprops.getProperty("am.webclient.purchase.link") != null){
				newOEMfile.append("am.webclient.purchase.link="+newprops.getProperty("am.webclient.purchase.link")+"\n");
			}else{
				newOEMfile.append("am.webclient.purchase.link="+ FormatUtil.getString("am.webclient.purchase.link")+"\n");
			}
			if(newprops.getProperty("am.product.sp.upgrade.link") != null){
				newOEMfile.append("am.product.sp.upgrade.link="+newprops.getProperty("am.product.sp.upgrade.link")+"\n");
			}else{
				newOEMfile.append("am.product.sp.upgrade.link="+ FormatUtil.getString("am.product.sp.upgrade.link")+"\n");
			}
			
			if(newprops.getProperty("am.product.talkback.link") != null){
				newOEMfile.append("am.product.talkback.link="+newprops.getProperty("am.product.talkback.link")+"\n");
			}else{
				newOEMfile.append("am.product.talkback.link="+ FormatUtil.getString("am.product.talkback.link")+"\n");
			}
			
			if(newprops.getProperty("am.webclient.support.registration.ppm.url") != null){
				newOEMfile.append("am.webclient.support.registration.ppm.url="+newprops.getProperty("am.webclient.support.registration.ppm.url")+"\n");
			}else{
				newOEMfile.append("am.webclient.support.registration.ppm.url="+ FormatUtil.getString("am.webclient.support.registration.ppm.url")+"\n");
			}
			
			if(newprops.getProperty("company.blog.link") != null){
				newOEMfile.append("company.blog.link="+newprops.getProperty("company.blog.link")+"\n");
			}else{
				newOEMfile.append("company.blog.link="+ FormatUtil.getString("company.blog.link")+"\n");
			}
			
			if(newprops.getProperty("am.webclient.getquote.link") != null){
				newOEMfile.append("am.webclient.getquote.link="+newprops.getProperty("am.webclient.getquote.link")+"\n");
			}else{
				newOEMfile.append("am.webclient.getquote.link="+ FormatUtil.getString("am.webclient.getquote.link")+"\n");
			}
			
			if(newprops.getProperty("am.webclient.support.registration.url") != null){
				newOEMfile.append("am.webclient.support.registration.url="+newprops.getProperty("am.webclient.support.registration.url")+"\n");
			}else{
				newOEMfile.append("am.webclient.support.registration.url="+ FormatUtil.getString("am.webclient.support.registration.url")+"\n");
			}
			
			if(newprops.getProperty("product.homedirectory.name") != null){
				newOEMfile.append("product.homedirectory.name="+newprops.getProperty("product.homedirectory.name")+"\n");
			}else{
				newOEMfile.append("product.homedirectory.name=AppManager_Home"+"\n");
			}
			
			//HelpLink hide
			if(newprops.getProperty("am.header.helplink.remove") != null){
				newOEMfile.append("am.header.helplink.remove="+newprops.getProperty("am.header.helplink.remove")+"\n");
			}else{
				newOEMfile.append("am.header.helplink.remove=false"+"\n");
			}
			
			//manager console link
			if(newprops.getProperty("am.sla.managerconsolelink.remove") != null){
				newOEMfile.append("am.sla.managerconsolelink.remove="+newprops.getProperty("am.sla.managerconsolelink.remove")+"\n");
			}else{
				newOEMfile.append("am.sla.managerconsolelink.remove=false"+"\n");
			}
			
			// The file is opened for writing only after the whole text is built, so an exception
			// while building leaves the existing file untouched. Opening the stream truncates the
			// file, and the writer uses the platform default charset.
			fw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file)));
			fw.write(newOEMfile.toString());
		} catch (IOException exp) {
			exp.printStackTrace();
		}

		finally {
			// Closing also flushes the buffered text. Without this, the rewritten file could be
			// left truncated or partly written.
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

	}
	
	public static String generateUnicodeString(String keyname) {
		StringBuffer hexCodeWithZeros = new StringBuffer();
		String line = getOEMString(keyname);
		for (int index = 0; index < line.length(); index++) {
			String hexCode = Integer.toHexString(line.charAt(index)).toUpperCase();
			// Padding with four zeros and keeping the last four characters produces a fixed-width
			// code for any char, from 0x0 as 0000 up to 0xFFFF as FFFF.
			String hexCodeWithAllZeros = "0000" + hexCode;
			hexCodeWithZeros.append("\\u" + hexCodeWithAllZeros.substring(hexCodeWithAllZeros.length() - 4));
		}
		return hexCodeWithZeros.toString();
}
}
