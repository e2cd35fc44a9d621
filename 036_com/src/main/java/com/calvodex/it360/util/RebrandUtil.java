package com.calvodex.it360.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RebrandUtil
{
	/**
	 * Lazily created by getInstance; calling the public constructor directly still resets the
	 * shared static paths and image vectors.
	 */
	public static RebrandUtil rbandUtil = null;

	public static Properties brandProps = null;

	public static Properties portProps = null;

	/**
	 * Overwritten with a freshly built value on every getConsoleUrl call.
	 */
	private static String loginUrl = null;

	private static String loginImgUrl = null;

	/**
	 * Set once per construction from getIT360Home; if that returned null, Java string
	 * concatenation makes every path below start with the text "null".
	 */
	private static String it360Home = null;

	/**
	 * Only set when the managed-server rebranding condition holds; updateBrandProps fills it
	 * lazily under the same condition.
	 */
	private static String opmBrandPropsPath = null;

	private static String apmBrandPropsPath = null;

	private static String apmBackupBrandPropsPath = null;

	private static String consoleBrandPropsPath = null;

	/**
	 * Only set under the admin-server rebranding condition, which is also the only condition under
	 * which updateBrandProps calls updateRebrandInfoXml.
	 */
	private static String sdpRebrandinfoxmlPath = null;
	
	/**
	 * Unlike the rebrandInfo.xml path, this one is always set, so updateBrandProps reads and
	 * rewrites ui.properties on every server type.
	 */
	private static String sdpUIPropsPath = null;

	/**
	 * Loaded from OEM.txt by setBrandProperties; updateBrandProps declares a local with the same
	 * name, so its writes never reach this field.
	 */
	private static Properties apmBrandProps = null;

	/**
	 * Absolute paths of header logo files, rebuilt by initializeHeaderImages into a new Vector on
	 * each construction.
	 */
	public static Vector headerImages = null;

	public static String loginImage = null;

	public static Vector faviconImages = null;

	/**
	 * Relative form; getAbsoluteCustomRebrandingDirPath gives the absolute directory under
	 * applications/working.
	 */
	public static String customRebrandingDirPath = "/custom/customimages/";

	private static final String CONSOLE = "Console";

	/**
	 * Module directory names joined under it360Home to build the module paths below.
	 */
	private static final String APM = "applications";

	private static final String OPM = "networks";

	private static final String NFA = "traffic";

	private static final String SDP = "servicedesk";

	/**
	 * Used both as the BufferedInputStream size and as the read chunk size in changeImage.
	 */
	private static final int BUF_LEN = 1024;
	
	public boolean isIt360MSPManagedServer= true;
	
	public boolean isIt360MSPAdminServer = true;

	public static RebrandUtil getInstance()
	{
		if (rbandUtil == null)
		{
			rbandUtil = new RebrandUtil();
		}
		return rbandUtil;
	}

	/**
	 * The order below matters: the home must be known before any path is built, and the vectors
	 * must exist before the initialize methods add to them.
	 */
	public RebrandUtil()
	{
		it360Home = getIT360Home();		
		// Replacing both vectors here means a second construction discards entries added by an
		// earlier one instead of appending duplicates.
		headerImages = new Vector();
		faviconImages = new Vector();
		initializeHeaderImages();
		initializeLoginImages();
		initializeFaviconImages();

		// Matches a managed server with rebranding on, any MSP managed server whether or not the
		// flag is set, or a NORM server with rebranding on. Otherwise opmBrandPropsPath stays
		// null until an update finds the condition met, and every later use of it sits behind
		// this same condition.
		if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
		{
			// Gives <home>/networks/conf/brandProps.properties.
			opmBrandPropsPath = new String(it360Home + File.separator + OPM + File.separator + "conf" + File.separator + "brandProps.properties");
		}
		if ((EnterpriseUtil.isAdminServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPAdminServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
		{
			// Gives <home>/servicedesk/server/default/conf/rebrandInfo.xml, the file edited by
			// updateRebrandInfoXml.
			sdpRebrandinfoxmlPath = new String(it360Home + File.separator + SDP + File.separator + "server" + File.separator + "default" + File.separator
					+ "conf" + File.separator + "rebrandInfo.xml");
		}
		sdpUIPropsPath = new String(it360Home + File.separator + SDP + File.separator + "server" + File.separator + "default" + File.separator
				+ "conf" + File.separator + "ui.properties");
		// OEM.txt is the APM branding source that setBrandProperties reads to seed brandProps.
		apmBrandPropsPath = new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "conf" + File.separator + "OEM.txt");

		apmBackupBrandPropsPath = new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "conf" + File.separator
				+ "brandProps.properties");
		consoleBrandPropsPath = new String(it360Home + File.separator + "conf" + File.separator + "brandProps.Properties");
		loginImgUrl = new String(getConsoleUrl() + "/console/themes/default/images/login/login_prod.gif");
		if(EnterpriseUtil.isIt360MSPEdition())
		{
			loginImgUrl = new String(getConsoleUrl() + "/console/themes/default/images/login/login_prod_MSP.gif");
		}
		// brandProps is static, so only the first construction seeds it; later instances keep
		// values merged by earlier updates.
		if (brandProps == null)
		{
			setBrandProperties();
		}

	}

	/**
	 * Returns true only when the first AM_GLOBALCONFIG row for EnableRebranding holds exactly
	 * "true"; no row, null, empty or any other text gives false. Each server condition in this
	 * class may call it again, so each check can run a new query.
	 */
	public boolean isRebrandingEnabled()
	{
		boolean isAllowed = false;
		ResultSet rs = null;

		try
		{
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='EnableRebranding'";
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is consulted; later rows with the same NAME are ignored.
			if (rs.next() && rs.getString("VALUE") != null && !rs.getString("VALUE").equals(""))
			{
				if (rs.getString("VALUE").equals("true"))
				{
					isAllowed = true;
				}
				else
				{
					isAllowed = false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any query failure reports rebranding as off rather than propagating.
			return isAllowed;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failure while closing still returns whatever value was already read.
				return isAllowed;
			}
		}
		return isAllowed;
	}

	public void setBrandProperties()
	{
		File apmBrandPropsFile = null;
		FileInputStream appfis = null;

		try
		{
			apmBrandPropsFile = new File(apmBrandPropsPath);
			appfis = new FileInputStream(apmBrandPropsFile);
			apmBrandProps = new Properties();
			apmBrandProps.load(appfis);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				appfis.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (brandProps == null)
		{
			brandProps = new Properties();
		}
		// Always written, even when OEM.txt failed to load, using the value the constructor built.
		brandProps.setProperty("loginImgUrl", loginImgUrl);
		if (apmBrandProps != null)
		{
			// Keys missing from OEM.txt leave any existing brandProps value in place instead of
			// clearing it.
			if (apmBrandProps.getProperty("company.name") != null)
				brandProps.setProperty("companyName", apmBrandProps.getProperty("company.name"));
			if (apmBrandProps.getProperty("rebrand.product.name") != null)
				brandProps.setProperty("productName", apmBrandProps.getProperty("rebrand.product.name"));
			if (apmBrandProps.getProperty("copyright.text") != null)
				brandProps.setProperty("copyRight", apmBrandProps.getProperty("copyright.text"));
		}
	}

	/**
	 * The first four logo paths are always added; module logos depend on the server conditions
	 * below.
	 */
	public void initializeHeaderImages()
	{
		headerImages.add(new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "images" + File.separator
				+ "Blue" + File.separator + "IT360_logo.gif"));
		headerImages.add(new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "images" + File.separator
				+ "am_logo.gif"));
		headerImages.add(new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "it360" + File.separator
				+ "images" + File.separator + "ITMS_logo.gif"));
		headerImages.add(new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "themes" + File.separator
				+ "default" + File.separator + "images" + File.separator + "ITMS_logo.gif"));
		// The admin and managed blocks add the same two report logo paths, so when both conditions
		// hold (for example NORM with rebranding on) the vector holds each of those paths twice.
		if ((EnterpriseUtil.isAdminServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPAdminServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
		{
			headerImages.add(new String(it360Home + File.separator + OPM + File.separator + "webclient" + File.separator + "common" + File.separator
					+ "images" + File.separator + "opmanager_logo_report.gif"));
			headerImages.add(new String(it360Home + File.separator + OPM + File.separator + "webclient" + File.separator + "common" + File.separator
					+ "images" + File.separator + "CreamyBlue" + File.separator + "opmanager_logo_report.gif"));
		}
		if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
		{
			headerImages.add(new String(it360Home + File.separator + OPM + File.separator + "webclient" + File.separator + "common" + File.separator
					+ "images" + File.separator + "opmanager_logo_report.gif"));
			headerImages.add(new String(it360Home + File.separator + OPM + File.separator + "webclient" + File.separator + "common" + File.separator
					+ "images" + File.separator + "CreamyBlue" + File.separator + "opmanager_logo_report.gif"));
		}
		// Adds the SDP header logo inside the extracted web archive and the custom head logo under
		// servicedesk/custom/customimages.
		if ((EnterpriseUtil.isAdminServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPAdminServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
		{
			headerImages.add(new String(it360Home + File.separator + SDP + File.separator + "applications" + File.separator + "extracted" + File.separator
					+ "AdventNetServiceDesk.eear" + File.separator + "AdventNetServiceDeskWC.ear" + File.separator + "AdventNetServiceDesk.war"
					+ File.separator + "images" + File.separator + "ssheader_logo.gif"));
			headerImages.add(new String(it360Home + File.separator + SDP + File.separator + "custom" + File.separator + "customimages"
					+ File.separator + "Custom_HeadLogo.gif"));
		}

	}

	/**
	 * Three console and APM favicon paths are always added; the two SDP ones only under the
	 * admin-server condition.
	 */
	public void initializeFaviconImages()
	{

		faviconImages.add(new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "favicon.ico"));
		faviconImages.add(new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "login" + File.separator
				+ "favicon.ico"));
		faviconImages.add(new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "favicon.ico"));
		if ((EnterpriseUtil.isAdminServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPAdminServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
		{
			faviconImages.add(new String(it360Home + File.separator + SDP + File.separator + "applications" + File.separator + "extracted"
					+ File.separator + "AdventNetServiceDesk.eear" + File.separator + "AdventNetServiceDeskWC.ear" + File.separator + "AdventNetSD.war"
					+ File.separator + "images" + File.separator + "favicon.ico"));
			faviconImages.add(new String(it360Home + File.separator + SDP + File.separator + "applications" + File.separator + "extracted"
					+ File.separator + "AdventNetServiceDesk.eear" + File.separator + "AdventNetServiceDeskWC.ear" + File.separator + "AdventNetServiceDesk.war"
					+ File.separator + "images" + File.separator + "favicon.ico"));
		}
	}

	/**
	 * Filesystem counterpart of loginImgUrl; the MSP edition switches to the _MSP image exactly as
	 * the constructor does for the URL.
	 */
	public void initializeLoginImages()
	{
		loginImage = new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "themes" + File.separator
				+ "default" + File.separator + "images" + File.separator + "login" + File.separator + "login_prod.gif");
		if(EnterpriseUtil.isIt360MSPEdition())
		{
			loginImage = new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "themes" + File.separator
					+ "default" + File.separator + "images" + File.separator + "login" + File.separator + "login_prod_MSP.gif");			
		}
	}

	public String getConsoleUrl()
	{
		loginUrl = ("true".equals(System.getProperty("server.secure")) ? "https://" : "http://") + System.getProperty("iam.server");
		return loginUrl;
	}

	/**
	 * Returns the directory two levels above the AIM root, e.g. /a/b/c gives /a; any failure, such
	 * as a missing parent, is printed and yields null.
	 */
	public String getIT360Home()
	{
		String it360Home = null;
		try
		{
			it360Home = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return it360Home;
	}

	/**
	 * The parameter shadows the static field, so plain brandProps below means the incoming values
	 * and RebrandUtil.brandProps means the shared map. All reads happen before any property file
	 * is written, so a missing or unreadable file stops the method before any properties store.
	 */
	public void updateBrandProps(Properties brandProps) throws Exception
	{

		AMLog.debug("[IT360-REBRANDING] Updating brand props.");
		// Ensures the shared map exists and holds the OEM.txt values before incoming values are
		// layered on top.
		if (RebrandUtil.brandProps == null)
		{
			RebrandUtil.brandProps = new Properties();
			setBrandProperties();
		}
		// These locals shadow the static apmBrandProps, so changes here reach only the files, not
		// that field.
		Properties opmBrandProps = null;
		Properties apmBrandProps = null;
		Properties apmBackupBrandProps = null;
		Properties consoleBrandProps = null;
		Properties sdpBrandProps = null;

		File opmBrandPropsFile = null;
		FileInputStream opfis = null;

		File apmBrandPropsFile = null;
		FileInputStream appfis = null;

		File apmBackupBrandPropsFile = null;
		FileInputStream appBackupfis = null;

		File consoleBrandPropsFile = null;
		FileInputStream consolefis = null;
		
		File sdpBrandPropsFile = null;
		FileInputStream sdpfis = null;
		
		FileOutputStream opmfos = null;
		FileOutputStream apmfos = null;
		FileOutputStream apmBackupfos = null;
		FileOutputStream consolefos = null;
		FileOutputStream sdpfos = null;

		try
		{
			if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
			{
				// Covers instances built while the condition was false; the path is computed the
				// same way the constructor does.
				if (opmBrandPropsPath == null)
				{
					opmBrandPropsPath = new String(it360Home + File.separator + OPM + File.separator + "conf" + File.separator + "brandProps.properties");
				}
				opmBrandPropsFile = new File(opmBrandPropsPath);
				opfis = new FileInputStream(opmBrandPropsFile);
				opmBrandProps = new Properties();
				opmBrandProps.load(opfis);
			}
			// Files are read in this fixed order; the first one that cannot be opened ends the try
			// block.
			apmBrandPropsFile = new File(apmBrandPropsPath);
			appfis = new FileInputStream(apmBrandPropsFile);
			apmBrandProps = new Properties();
			apmBrandProps.load(appfis);

			apmBackupBrandPropsFile = new File(apmBackupBrandPropsPath);
			appBackupfis = new FileInputStream(apmBackupBrandPropsFile);
			apmBackupBrandProps = new Properties();
			apmBackupBrandProps.load(appBackupfis);

			consoleBrandPropsFile = new File(consoleBrandPropsPath);
			consolefis = new FileInputStream(consoleBrandPropsFile);
			consoleBrandProps = new Properties();
			consoleBrandProps.load(consolefis);

			sdpBrandPropsFile = new File(sdpUIPropsPath);
			sdpfis = new FileInputStream(sdpBrandPropsFile);
			sdpBrandProps = new Properties();
			sdpBrandProps.load(sdpfis);

			// Only non-null, non-empty incoming values are copied; an empty string leaves the
			// existing value untouched. For example companyName "X" sets OPM companyName "X",
			// pdfFooterText "X - Page : ", both APM company.name entries and the console
			// companyName.
			if (brandProps.getProperty("companyName") != null && !brandProps.getProperty("companyName").equals(""))
			{
				if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
				{
					opmBrandProps.setProperty("companyName", brandProps.getProperty("companyName"));
					opmBrandProps.setProperty("pdfFooterText", brandProps.getProperty("companyName") + " - Page : ");
				}
				apmBrandProps.setProperty("company.name", brandProps.getProperty("companyName"));
				apmBackupBrandProps.setProperty("company.name", brandProps.getProperty("companyName"));
				consoleBrandProps.setProperty("companyName", brandProps.getProperty("companyName"));
				RebrandUtil.brandProps.setProperty("companyName", brandProps.getProperty("companyName"));
			}

			if (brandProps.getProperty("productName") != null && !brandProps.getProperty("productName").equals(""))
			{
				if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
				{
					opmBrandProps.setProperty("productName", brandProps.getProperty("productName"));
				}
				if ((EnterpriseUtil.isAdminServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPAdminServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
				{
					// The XML is rewritten right away, before any properties file is stored, so a
					// later failure can leave the XML updated while the properties files are not.
					updateRebrandInfoXml(new String(brandProps.getProperty("productName")));
				}
				apmBrandProps.setProperty("rebrand.product.name", brandProps.getProperty("productName"));
				apmBackupBrandProps.setProperty("rebrand.product.name", brandProps.getProperty("productName"));
				// The product name goes under both rebrand.product.name and product.name in both
				// APM files; setBrandProperties reads back only rebrand.product.name.
				apmBrandProps.setProperty("product.name", brandProps.getProperty("productName"));
				apmBackupBrandProps.setProperty("product.name", brandProps.getProperty("productName"));
				consoleBrandProps.setProperty("productName", brandProps.getProperty("productName"));
				RebrandUtil.brandProps.setProperty("productName", brandProps.getProperty("productName"));
			}

			if (brandProps.getProperty("copyRight") != null && !brandProps.getProperty("copyRight").equals(""))
			{
				if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
				{
					opmBrandProps.setProperty("copyRight", brandProps.getProperty("copyRight"));
				}
				apmBrandProps.setProperty("copyright.text", brandProps.getProperty("copyRight"));
				apmBackupBrandProps.setProperty("copyright.text", brandProps.getProperty("copyRight"));
				consoleBrandProps.setProperty("copyRight", brandProps.getProperty("copyRight"));
				RebrandUtil.brandProps.setProperty("copyRight", brandProps.getProperty("copyRight"));
			}

			// loginUrl is kept only in the shared map and is written to no file here;
			// persistMSPRebrandData stores it in the database.
			if (brandProps.getProperty("loginUrl") != null && !brandProps.getProperty("loginUrl").equals(""))
			{
				RebrandUtil.brandProps.setProperty("loginUrl", brandProps.getProperty("loginUrl"));
			}
			
			// The header image setting goes only to the two APM files, under am.header.logo.
			if (brandProps.getProperty("amheaderimage") != null && !brandProps.getProperty("amheaderimage").equals(""))
			{
				apmBrandProps.setProperty("am.header.logo", brandProps.getProperty("amheaderimage"));
				apmBackupBrandProps.setProperty("am.header.logo", brandProps.getProperty("amheaderimage"));
			}

			// Write phase: each FileOutputStream truncates its file, and isRebranded is set to
			// "true" even when no incoming key had a usable value.
			if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || (EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())))
			{
				opmBrandProps.setProperty("isRebranded", "true");
				opmfos = new FileOutputStream(opmBrandPropsFile);
				opmBrandProps.store(opmfos, "Updated brand props");
			}

			apmBrandProps.setProperty("isRebranded", "true");
			apmBackupBrandProps.setProperty("isRebranded", "true");
			apmfos = new FileOutputStream(apmBrandPropsFile);
			apmBrandProps.store(apmfos, "Updated brand props");

			apmBackupfos = new FileOutputStream(apmBackupBrandPropsFile);
			apmBackupBrandProps.store(apmBackupfos, "Updated brand props");

			consoleBrandProps.setProperty("isRebranded", "true");
			consolefos = new FileOutputStream(consoleBrandPropsFile);
			consoleBrandProps.store(consolefos, "Updated brand props");
			
			sdpBrandProps.setProperty("isRebranded", "true");
			sdpfos = new FileOutputStream(sdpBrandPropsFile);
			sdpBrandProps.store(sdpfos, "Updated UI props");
			
		}
		catch (Exception e)
		{
			// Errors are printed and swallowed, so callers never see an exception from file
			// problems despite the throws clause.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closes every stream that was opened, whether or not the try block finished.
				if(opfis != null || opmfos != null){
				if (opfis != null)
					opfis.close();
				if (opmfos != null)
					opmfos.close();
				}
				if (appfis != null)
					appfis.close();
				if (apmfos != null)
					apmfos.close();
				if (appBackupfis != null)
					appBackupfis.close();
				if (apmBackupfos != null)
					apmBackupfos.close();
				if (consolefis != null)
					consolefis.close();
				if (consolefos != null)
					consolefos.close();
				if (sdpfis != null)
					sdpfis.close();
				if (sdpfos != null)
					sdpfos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites destIamge with the whole stream and closes the source stream as well. A null
	 * stream or a null or empty destination does nothing. Copy errors are printed and rethrown.
	 */
	public void changeImage(InputStream srcInputStream, String destIamge) throws Exception
	{

		if ((srcInputStream == null) || (destIamge == null) || (destIamge.equals("")))
		{
			return;
		}

		FileOutputStream fOutputStream = null;
		BufferedInputStream bInputStream = null;

		try
		{
			// Wraps the caller's stream with a BUF_LEN buffer before the FileOutputStream
			// truncates or creates the destination.
			bInputStream = new BufferedInputStream(srcInputStream, BUF_LEN);
			fOutputStream = new FileOutputStream(destIamge);
			final byte[] buffer = new byte[BUF_LEN];
			int bytesRead = 0;
			int totalBytes = 0;

			// Copies in chunks of up to BUF_LEN bytes and writes exactly bytesRead each time, e.g.
			// a 2500-byte image is written as 1024, 1024 and 452 bytes.
			while ((bytesRead = bInputStream.read(buffer, 0, BUF_LEN)) != -1)
			{
				fOutputStream.write(buffer, 0, bytesRead);
				totalBytes += bytesRead;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (fOutputStream != null)
					fOutputStream.close();
				// Closing the buffered wrapper also closes the caller's stream.
				bInputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the name attribute of every PRODUCT element directly under the document's first child
	 * to prodName and writes the document back over the same file, indented and UTF-8 encoded. Any
	 * failure is printed and the file is not rewritten.
	 */
	public void updateRebrandInfoXml(String prodName)
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new FileInputStream(sdpRebrandinfoxmlPath));
			// getFirstChild returns the first node of any kind, so this works as intended only
			// when the root element comes first in the file.
			Node rebrandData = doc.getFirstChild();
			NodeList nodeList = rebrandData.getChildNodes();
			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if( (node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("PRODUCT")) )
				{
					NamedNodeMap attributeMap = node.getAttributes();
					// A PRODUCT element without a name attribute gives null here, and the
					// resulting exception abandons the whole update.
					Node attribute = attributeMap.getNamedItem("name");
					attribute.setNodeValue(prodName);
				}
			}
			TransformerFactory fac = TransformerFactory.newInstance();
			Transformer trans = fac.newTransformer();
			DocumentType docType = doc.getDoctype();
			trans.setOutputProperty(OutputKeys.INDENT,"yes");
			trans.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			DOMSource domSource = new DOMSource(doc);
			// Writing to the source path replaces the original file with the transformed document.
			StreamResult result = new StreamResult(sdpRebrandinfoxmlPath);
			trans.transform(domSource, result);
			AMLog.debug("[IT360-REBRANDING-ServiceDesk] Updated in rebrandInfo.xml.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getAbsoluteCustomRebrandingDirPath()
	{
		// Recomputes the home on each call instead of using the cached it360Home field.
		String path = getIT360Home() + File.separator+"applications"+File.separator+"working"+File.separator+"custom"+File.separator+ "customimages";
		return path;
	}

	/**
	 * Inserts the shared branding values as the row with ID -1 only when no such row exists, so
	 * later calls never update an existing row.
	 */
	public void persistMSPRebrandData()
	{
		ResultSet rs = null;
		try
		{
			String rebrandId = "-1";
			String selectQry = "SELECT * FROM REBRANDINFO where ID=" + rebrandId;
			AMLog.debug("QRY getRebrandInfo()" + selectQry);
			rs = AMConnectionPool.executeQueryStmt(selectQry);
			if (!rs.next())
			{
				// Each value is quote-escaped by escapeSql and wrapped in single quotes; a
				// property missing from brandProps is stored as the text null.
				String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL) VALUES("+rebrandId+","+"'"+escapeSql(brandProps.getProperty("companyName"))+"'"+","+"'"+escapeSql(brandProps.getProperty("productName"))+"'"+","+"'"+escapeSql(brandProps.getProperty("copyRight"))+"'"+","+"'"+escapeSql(brandProps.getProperty("loginUrl"))+"'"+")";
				AMLog.debug("rebrandInfoQuery:" + rebrandInfoQuery);
				AMConnectionPool.getInstance().executeUpdateStmt(rebrandInfoQuery);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Query or insert errors are printed and swallowed; the result set is still closed by
			// the finally block.
			return;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception ex)
			{
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}

	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// String.valueOf turns a null value into the text "null"; for example it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}
}
