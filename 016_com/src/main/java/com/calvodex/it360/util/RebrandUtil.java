package com.calvodex.it360.util;

import com.adventnet.appmanager.db.AMConnectionPool;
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

public class RebrandUtil
{
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static RebrandUtil rbandUtil = null;
	public static Properties brandProps = null;
	public static Properties portProps = null;

	private static String loginUrl = null;
	private static String loginImgUrl = null;
	/**
	 * Install home, two directory levels above the absolute AIM_ROOT; every module path below is
	 * built under it, and it is null if resolution failed.
	 */
	private static String it360Home = null;
	/**
	 * Set only where the rebranding test passes, either in the constructor or on a later update.
	 */
	private static String opmBrandPropsPath = null;
	private static String apmBrandPropsPath = null;
	private static String consoleBrandPropsPath = null;
	/**
	 * Holds the last successful load of the OEM file; if the file cannot be opened it keeps its
	 * earlier value, which is null on the first run.
	 */
	private static Properties apmBrandProps = null;


	/* for holding images */	
	public static Vector headerImages = null;
	/**
	 * Filesystem path of the console login image, as opposed to loginImgUrl, which is a web URL.
	 */
	public static String loginImage = null;

	/* module directory names */
	private static final String CONSOLE = "Console";
	private static final String APM		= "applications";
	private static final String OPM		= "networks";
	private static final String NFA		= "traffic";
	private static final String SDP		= "servicedesk";
	/**
	 * Chunk size for the read loop in changeImage and buffer size of its BufferedInputStream.
	 */
	private static final int BUF_LEN = 1024 ;

	public boolean isIt360MSPManagedServer = true;
	public boolean isIt360MSPAdminServer = true;

	/**
	 * Returns the shared instance, constructing it on the first call, which also runs all path and
	 * branding setup.
	 */
	public static RebrandUtil getInstance()
	{
		if(rbandUtil == null)
		{
			rbandUtil = new RebrandUtil();
		}
		return rbandUtil;
	}

	public RebrandUtil()
	{
		// Must run first, since every path and image list below is built from it360Home.
		it360Home = getIT360Home();
		headerImages = new Vector();
		initializeHeaderImages();
		initializeLoginImages();

		// && binds tighter than ||, so this reads (managed and rebranding on) or MSP managed, or
		// (NORM and rebranding on). The networks file path is set in this case, or by the first
		// update that finds the test true, and the same test guards every later use of it. Each evaluation queries the database again.
		if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
		{
			opmBrandPropsPath = new String(it360Home + File.separator + OPM + File.separator + "conf" + File.separator + "brandProps.properties");
		}


		// OEM.txt is parsed with Properties.load, so it must use Java properties syntax.
		apmBrandPropsPath = new String(it360Home + File.separator + APM + File.separator + "working" + File.separator + "conf" + File.separator + "OEM.txt");
		consoleBrandPropsPath = new String(it360Home + File.separator + "conf" + File.separator + "brandProps.Properties");
		loginImgUrl = new String(getConsoleUrl()+ "/console/themes/default/images/login/login_prod.gif");
		brandProps = new Properties();
		// Must follow the assignments above, because setBrandProperties reads both
		// apmBrandPropsPath and loginImgUrl.
		setBrandProperties();
	}

	/* reads the EnableRebranding flag from the global configuration */	
	public boolean isRebrandingEnabled()
	{	
		ResultSet rs = null;
		boolean isAllowed = false;
		try 
		{
			// Only the first returned row is examined.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='EnableRebranding'";

			rs = AMConnectionPool.executeQueryStmt(query);

			if (rs.next()) 
			{
				// The result is true only when VALUE is exactly "true"; a missing row, null, empty
				// or other text such as "TRUE", or any query error, gives false.
				if (rs.getString("VALUE") != null && !rs.getString("VALUE").equals("")) 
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
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null)
					rs.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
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
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				appfis.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		if(brandProps == null)
		{
			brandProps = new Properties();
		}
		// Always refreshed, so brandProps carries the login URL even when the OEM file is
		// unreadable.
		brandProps.setProperty("loginImgUrl",loginImgUrl);
		if(apmBrandProps != null)
		{
			if(apmBrandProps.getProperty("company.name") != null)
				brandProps.setProperty("companyName",apmBrandProps.getProperty("company.name"));
			if(apmBrandProps.getProperty("rebrand.product.name") != null)
				brandProps.setProperty("productName",apmBrandProps.getProperty("rebrand.product.name"));
			if(apmBrandProps.getProperty("copyright.text") != null)
				brandProps.setProperty("copyRight",apmBrandProps.getProperty("copyright.text"));
		}

	}

	/* Initializing the Header   Images according to different modules */
	public void initializeHeaderImages()
	{
		// All header entries are filesystem paths; the first three are always added, and later
		// ones depend on server role and the rebranding flag.
		headerImages.add(new String(it360Home+File.separator+APM+File.separator+"working"+File.separator+"images"+File.separator+"Blue"+File.separator+"IT360_logo.gif"));
		headerImages.add(new String(it360Home+File.separator+APM+File.separator+"working"+File.separator+"images"+File.separator+"am_logo.gif"));
		headerImages.add(new String(it360Home+File.separator+"webapps"+File.separator+"console"+File.separator+"themes"+File.separator+"default"+File.separator+"images"+File.separator+"ITMS_logo.gif"));

		if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
		{
			headerImages.add(new String(it360Home+File.separator+OPM+File.separator+"webclient"+File.separator+"common"+File.separator+"images"+File.separator+"opmanager_logo_report.gif"));
			headerImages.add(new String(it360Home+File.separator+OPM+File.separator+"webclient"+File.separator+"common"+File.separator+"images"+File.separator+"CreamyBlue"+File.separator+"opmanager_logo_report.gif"));
		}


		// Admin-side form of the test, using isAdminServer and isIt360MSPAdminServer, so the
		// servicedesk logo is decided independently of the networks logos.
		if(EnterpriseUtil.isAdminServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPAdminServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
		{
			headerImages.add(new String(it360Home+File.separator+SDP+File.separator+"applications"+
					File.separator+"extracted"+File.separator+"AdventNetServiceDesk.eear"+
					File.separator+"AdventNetServiceDeskWC.ear"+File.separator+"AdventNetServiceDesk.war"+
					File.separator+"images"+File.separator+"ssheader_logo.gif"));
		}

	}

	public void initializeLoginImages()
	{
		loginImage = new String(it360Home+File.separator+"webapps"+File.separator+"console"+
				File.separator+"themes"+File.separator+"default"+File.separator+"images"+
				File.separator+"login"+File.separator+"login_prod.gif");  
	}

	public String getConsoleUrl()
	{
		loginUrl = ("true".equals(System.getProperty("server.secure")) ? "https://" : "http://") + System.getProperty("iam.server");
		return loginUrl;
	}

	/**
	 * Gets the installation home directory 
	 * @return the installation directory, or null if it cannot be determined
	 */
	public String getIT360Home() 
	{
		String it360Home = null;
		try
		{
			// Example: if AIM_ROOT resolves to /a/b/c, the home is /a. Any exception, such as a
			// missing parent, is printed and null is returned.
			it360Home = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return it360Home;
	}

	public void updateBrandProps(Properties brandProps) throws Exception
	{
		if(RebrandUtil.brandProps == null)
		{
			RebrandUtil.brandProps = new Properties();
			setBrandProperties();
		}

		Properties opmBrandProps = null;
		Properties apmBrandProps = null;
		Properties consoleBrandProps = null;

		File opmBrandPropsFile = null;
		FileInputStream opfis = null;

		File apmBrandPropsFile = null;
		FileInputStream appfis = null;

		File consoleBrandPropsFile = null;
		FileInputStream consolefis = null;

		FileOutputStream opmfos = null;
		FileOutputStream apmfos = null;
		FileOutputStream consolefos = null;

		try
		{
			// The networks file is read only when the rebranding test passes, and the same test
			// guards each later networks write.
			if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
			{
				if(opmBrandPropsPath == null)
				{
					opmBrandPropsPath = new String(it360Home + File.separator + OPM + File.separator + "conf" + File.separator + "brandProps.properties");
				}
				opmBrandPropsFile = new File(opmBrandPropsPath);
				opfis = new FileInputStream(opmBrandPropsFile);
				opmBrandProps = new Properties();
				opmBrandProps.load(opfis);
			}

			apmBrandPropsFile = new File(apmBrandPropsPath);
			appfis = new FileInputStream(apmBrandPropsFile);
			apmBrandProps = new Properties();
			apmBrandProps.load(appfis);

			consoleBrandPropsFile = new File(consoleBrandPropsPath);
			consolefis = new FileInputStream(consoleBrandPropsFile);
			consoleBrandProps = new Properties();
			consoleBrandProps.load(consolefis);

			// A missing or empty incoming value leaves every file and the shared copy unchanged
			// for that key.
			if (brandProps.getProperty("companyName") != null && !brandProps.getProperty("companyName").equals(""))
			{	
				if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
				{
					opmBrandProps.setProperty("companyName", brandProps.getProperty("companyName"));
					// Example: companyName "X" gives pdfFooterText "X - Page : ".
					opmBrandProps.setProperty("pdfFooterText", brandProps.getProperty("companyName") + " - Page : ");
				}

				// The applications file uses its own key names, matching the mapping in
				// setBrandProperties.
				apmBrandProps.setProperty("company.name",  brandProps.getProperty("companyName"));
				consoleBrandProps.setProperty("companyName",  brandProps.getProperty("companyName"));
				RebrandUtil.brandProps.setProperty("companyName",  brandProps.getProperty("companyName"));
			}

			if (brandProps.getProperty("productName") != null && !brandProps.getProperty("productName").equals(""))
			{
				if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
				{
					opmBrandProps.setProperty("productName", brandProps.getProperty("productName"));
				}
				apmBrandProps.setProperty("rebrand.product.name", brandProps.getProperty("productName"));
				consoleBrandProps.setProperty("productName", brandProps.getProperty("productName"));
				RebrandUtil.brandProps.setProperty("productName",  brandProps.getProperty("productName"));
			}

			if (brandProps.getProperty("copyRight") != null && !brandProps.getProperty("copyRight").equals(""))
			{
				if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
				{
					opmBrandProps.setProperty("copyRight", brandProps.getProperty("copyRight"));
				}
				apmBrandProps.setProperty("copyright.text", brandProps.getProperty("copyRight"));
				consoleBrandProps.setProperty("copyRight", brandProps.getProperty("copyRight"));
				RebrandUtil.brandProps.setProperty("copyRight",  brandProps.getProperty("copyRight"));
			}

			if(EnterpriseUtil.isManagedServer() && isRebrandingEnabled() || EnterpriseUtil.isIt360MSPManagedServer() ||(EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled()))
			{
				// Each written file gets isRebranded=true even if no incoming value was non-empty.
				// Writes start only after all reads and merges succeed; an exception stops the
				// remaining writes and is printed, not thrown.
				opmBrandProps.setProperty("isRebranded", "true");
				// Opening a FileOutputStream truncates the file, which is why writing waits until
				// its contents are already loaded.
				opmfos = new FileOutputStream(opmBrandPropsFile);
				opmBrandProps.store(opmfos, "Updated brand props");
			}

			apmBrandProps.setProperty("isRebranded", "true");
			apmfos = new FileOutputStream(apmBrandPropsFile);
			apmBrandProps.store(apmfos, "Updated brand props");

			consoleBrandProps.setProperty("isRebranded", "true");
			consolefos = new FileOutputStream(consoleBrandPropsFile);
			consoleBrandProps.store(consolefos, "Updated brand props");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closes only the streams that were actually opened.
				if(opfis != null)
				{
					opfis.close();
				}
				if(opmfos != null)
				{
					opmfos.close();
				}

				if(appfis != null)
				{
					appfis.close();
				}
				if(apmfos != null)
				{
					apmfos.close();
				}

				if(consolefis != null)
				{
					consolefis.close();
				}
				if(consolefos != null)
				{
					consolefos.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies srcInputStream into the destIamge file, creating or overwriting it. A null stream or
	 * a null or empty destination does nothing. Copy errors are printed and rethrown to the
	 * caller.
	 */
	public void changeImage(InputStream srcInputStream , String destIamge) throws Exception
	{
		if(srcInputStream != null && destIamge != null && !destIamge.equals(""))
		{	
			FileOutputStream fOutputStream = null;
			BufferedInputStream bInputStream = null;

			try
			{
				bInputStream = new BufferedInputStream(srcInputStream, BUF_LEN);
				fOutputStream = new FileOutputStream(destIamge);

				byte[] buffer = new byte[BUF_LEN];
				int count = 0, total = 0;

				// read returns -1 at end of stream and may return fewer than BUF_LEN bytes, so
				// only count bytes are written each pass.
				while ((count = bInputStream.read(buffer, 0, BUF_LEN)) != -1) 
				{
					fOutputStream.write(buffer, 0, count);
					total += count;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				try
				{
					if(fOutputStream != null)
						fOutputStream.close();
					// Closing the buffered wrapper also closes the caller's srcInputStream.
					bInputStream.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
