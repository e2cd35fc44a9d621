/*
 * Looks up integrated external products and the external devices they contribute. Most lookups run
 * one SQL query through AMConnectionPool and close the result set in a finally block. A product's
 * row in AM_INTEGRATEDPRODUCTS supplies protocol, host and port, which getServiceUrl joins into a
 * base URL. getDeviceLinksOfExtProduct and appendServiceDetailsInMapLinks build per-resource links
 * from that base, and deleteExtDevice batches deletes across the monitoring tables for a set of
 * resource ids. Failures are printed and become empty, "-1", false or null results instead of
 * exceptions.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Element;

public class ExtProdUtil {
	
	/**
	 * True only when a row with exactly this product name exists; any query failure yields false.
	 */
	public static boolean isServiceConfigured(String prodName)
	{
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='"+prodName+"'");
			if(!rs.next())
			{
				return false;
			}
			else
			{
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally
		{
			// Runs after the early returns above as well, so the result set is released on every
			// path.
			AMConnectionPool.closeStatement(rs);
		}
	}
	

	  /**
	    * Method getServiceUrl
	    * Returns the Service Url to show the Services DashBoard.
	    *
	    * @return String URL
	    */
	public static String getServiceUrl(String prodName)
	{
		String serviceUrl = "";
		ResultSet rs = null;
		if(isServiceConfigured(prodName)) {
			try {
			        AMConnectionPool.getInstance();
				rs=AMConnectionPool.executeQueryStmt("select PROTOCOL,HOST,PORT from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='" + prodName + "'");

				if (rs.next()) {
				    String protocol=rs.getString(1);
				    String hostname=rs.getString(2);
				    String port_number=rs.getString(3);

				    serviceUrl = protocol+"://"+hostname+":"+port_number;
				}
			    
			}catch (Exception e) {
			        e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return serviceUrl;
	}
	
	public static String getProductName(int prodId)
	{
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where ID=" + prodId);
			if(!rs.next())
			{
				// An unknown id and a query failure both give "", so callers cannot tell them
				// apart.
				return "";
			}
			else
			{
				return rs.getString("PRODUCT_NAME");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	public static String getResName(String resId)
	{
		// "-1" is the sentinel when no managed object has this id. deleteExtDevice quotes whatever
		// comes back, so a missing id adds the literal name '-1' to its name list.
		String resName = "-1";
		ResultSet rs = null;
		try {
          rs=AMConnectionPool.executeQueryStmt("select RESOURCENAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID='"+resId+"'");
          if(rs.next())
          {
          resName = rs.getString("RESOURCENAME");
          }
          
      } catch (Exception e) {
              e.printStackTrace();
      }
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return resName;
	}
	
	public static String getCategory(String resName)
	{
		// Stays "-1" when the name has no ExternalDeviceDetails row or the query fails.
		String category = "-1";
		ResultSet rs = null;
		try {
          rs=AMConnectionPool.executeQueryStmt("select CATEGORY FROM ExternalDeviceDetails WHERE NAME="+ quoteName(resName));
          if(rs.next())
          {
        	  category = rs.getString("CATEGORY");
          }
      } catch (Exception e) {
              e.printStackTrace();
      }
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return category;
	}
	
	public static String getIAMAgentCookieValue(Cookie [] cookies) {
		// Returns "" when no cookie is named IAMAGENTTICKET and "-1" when the scan throws, for
		// example on a null array. The first matching cookie wins because of the break.
		String cookie_ticket = "";
		try {
		for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("IAMAGENTTICKET")) {
					cookie_ticket = cookies[i].getValue();
					break;
				}
		}
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
		return cookie_ticket;
	  }

	public static HashMap getDeviceLinksOfExtProduct(String prodName)
	{
		ResultSet rs = null;
		// Keys are RESOURCEID strings and values are device links. An empty map means the product
		// is unconfigured, has no associated devices, or the query failed.
		HashMap map = new HashMap();
		String prodUrl = getServiceUrl(prodName);
		if(prodUrl==null || prodUrl.equals(""))
		{
			return map;	
		}
		if(Constants.isIt360 && prodName.equals("OpManager")) {
			prodUrl = "";
		}
		try{
			// pick links corresponding to that product alone
			rs = AMConnectionPool.executeQueryStmt("select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_INTEGRATEDPRODUCTS.PRODUCT_NAME='"+ prodName + "'");
			while(rs.next())	{
				String deviceLink = rs.getString("DEVICELINK");
				// The separator is always '&', so the stored link is expected to carry a query
				// string already. Example: "/dev.do?id=5" with MASID 3 becomes
				// "/dev.do?id=5&EXTDEVICEMASID=3".
				deviceLink = deviceLink + "&EXTDEVICEMASID="+rs.getString("MASID");
				// On an IT360 admin server the whole link is URL-encoded first, so its own '?' and
				// '&' survive as a single produrl parameter of showTile.do.
				if(Constants.isIt360 && EnterpriseUtil.isAdminServer) {
					deviceLink = URLEncoder.encode(deviceLink,"UTF-8");
					deviceLink = "/showTile.do?TileName=IT360.IFrameInvokeUrl&oldtab=1&produrl="+deviceLink;
				}				
				// A resource joined to several device rows keeps only the last link, because put
				// overwrites.
				map.put(rs.getString("RESOURCEID"),deviceLink);
			}
		}catch(Exception e)	{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return map;
	}
	
	public static HashMap appendServiceDetailsInMapLinks(String serviceName, HashMap hmap)
	{
		try
		{
			String prodUrl = getServiceUrl(serviceName);
			// The map comes back untouched (possibly null) when the product has no URL or there is
			// nothing to prefix.
			if(prodUrl==null || prodUrl.equals("")|| hmap == null || hmap.isEmpty())
			{
				return hmap;	
			}
				
			// Only values of existing keys are replaced while iterating, so the map's structure
			// never changes under the iterator.
			Iterator itr	=	(hmap.entrySet()).iterator();
			while(itr.hasNext())
			{
				
				Map.Entry <String,String>entry		=	(Map.Entry)itr.next();
				String resId 				=	entry.getKey();
				String 	resLink						=	entry.getValue();
				hmap.put(resId,prodUrl+resLink);

			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return hmap;
	}
	
	public static String getRouterNameOfInterface(String interfaceName)
	{
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			// Joins interface details to managed objects through the router name and returns the
			// first match's RESOURCENAME, or "" if there is none.
			rs=AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject inner join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.ROUTERNAME=AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.NAME="+ quoteName(interfaceName));
			if(!rs.next())
			{
				return "";
			}
			else
			{
				return rs.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	public static void deleteExtDevice(String[] resIds)
	{
		Statement stmt = null;
		try
		{
			// If creating the statement fails, stmt stays null. The first addBatch then throws,
			// the outer catch takes over, and nothing is deleted.
			try {
				AMConnectionPool.getInstance();
				stmt = AMConnectionPool.getConnection().createStatement();
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AMLog.debug("resIds.length - "+resIds.length);
			
			String idsToBeDeleted = "";
			String resNamesToBeDeleted = "";
			// Long.parseLong rejects any non-numeric id before it reaches the SQL text; one bad id
			// aborts the whole deletion. Example: {"12","34"} gives "12,34" and names like
			// "'r1','r2'".
			if(resIds.length > 0)
			{
				idsToBeDeleted = String.valueOf(Long.parseLong(resIds[0]));
				// Names must be read here, before the batch below deletes the AM_ManagedObject
				// rows that getResName reads them from.
				resNamesToBeDeleted = quoteName(getResName(resIds[0]));
				if(resIds.length > 1)
				{
					for(int i = 1; i < resIds.length; i++)
					{
						idsToBeDeleted += (","+Long.parseLong(resIds[i]));
						resNamesToBeDeleted += (","+quoteName(getResName(resIds[i])));
					}
				}
			}
			AMLog.debug("resNamesToBeDeleted > "+resNamesToBeDeleted+"\n idsToBeDeleted > "+ idsToBeDeleted);
			stmt.addBatch("delete from AM_UnManagedNodes where RESID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from Alert where SOURCE in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from Event where SOURCE in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID in ("+idsToBeDeleted+") OR CHILDRESOURCEID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_ManagedObject where RESOURCEID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_ManagedObjectData where RESID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_ManagedObjectHistoryData where RESID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_MinMaxAvgData where RESID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_MO_DowntimeData where RESID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID in ("+idsToBeDeleted+")");
			stmt.addBatch("delete from AM_AssociatedExtDevices where RESID in ("+idsToBeDeleted+")");
			// These two tables are keyed by device name rather than resource id, hence the
			// separate quoted name list.
			stmt.addBatch("delete from ExternalDeviceDetails where NAME in ("+resNamesToBeDeleted+")");
			stmt.addBatch("delete from ExternalDeviceInterfaceDetails where NAME  in ("+resNamesToBeDeleted+")");
			// This text repeats the AM_AssociatedExtDevices delete already batched above; it is
			// only passed to addUpdateQueryToFile.
			String deleteQuery="delete from AM_AssociatedExtDevices where RESID in ("+idsToBeDeleted+")";
			// Cached threshold configuration is dropped for every id before the batch runs. A
			// later batch failure therefore still leaves the cache cleared.
			for(String resourceId : resIds){
	    	    	AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
	    	     	 }
			// On a managed server, the deletion is also handed to
			// EnterpriseUtil.handleDeletionInAAM with the same ids.
			if(EnterpriseUtil.isManagedServer()) {				
				EnterpriseUtil.handleDeletionInAAM(resIds);
			}
			EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
			try{
				// The batch runs only after the cache and enterprise steps. Its failure is logged
				// and swallowed, so the caller gets no sign of it.
				stmt.executeBatch();
				stmt.clearBatch();
				stmt.close();
			}catch (Exception e1) {
				AMLog.debug("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
				e1.printStackTrace();
			}
			finally{
				try{
					if(stmt!=null){
						stmt.close();
					}
				}catch(Exception e){
					e.printStackTrace();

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
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds an SQL string literal by doubling embedded single quotes: O'Brien becomes 'O''Brien'.
	 * String.valueOf turns a null name into the literal 'null'.
	 */
	private static String quoteName(String name)
	{
		return "'" + String.valueOf(name).replace("'", "''") + "'";
	}
	
	/**
	 * True when any given id belongs to a managed object whose name appears in
	 * ExternalDeviceDetails. Matching is exact string equality against the column text, so "012"
	 * does not match "12".
	 */
	public static boolean isExtDevIdsSelected(String[] resourceIds)
	{
		boolean isSelected = false;
		try
		{
			String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
			Vector allExtDevIds = getQueryResultInVector(query);
			if(allExtDevIds == null || allExtDevIds.isEmpty())
			{
				return isSelected;
			}
			else
			{
				for(int i = 0; i < resourceIds.length; i++)
				{
					if(allExtDevIds.contains(resourceIds[i]))
					{
						isSelected = true;
						return isSelected;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return isSelected;
	}
	
	/**
	 * Returns the names of the selected ids that are external devices, in input order. A
	 * duplicated id yields a duplicated name.
	 */
	public static String[] getSelectedExtDevNames(String[] resourceIds)
	{
		ArrayList devNames = new ArrayList();
		try
		{
			String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
			Vector allExtDevIds = getQueryResultInVector(query);
			if(allExtDevIds == null || allExtDevIds.isEmpty())
			{
				// An empty array covers both "no external devices at all" and, further down, any
				// query error.
				return new String[0];
			}
			else
			{
				for(int i = 0; i < resourceIds.length; i++)
				{
					if(allExtDevIds.contains(resourceIds[i]))
					{
						devNames.add(getResName(resourceIds[i]));
					}
				}
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return new String[0];
		}
		String[] strArr = (String[])devNames.toArray(new String[devNames.size()]);
		return strArr;
	}
	
	/**
	 * Collects only the first column of each row, as strings. If reading fails midway, the rows
	 * gathered so far are returned.
	 */
	public static Vector getQueryResultInVector(String query)
	{
		ResultSet rs = null;
		Vector resultVector = new Vector();
		try
		{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				resultVector.add(rs.getString(1));
			}
		} catch(Exception e) {
			e.printStackTrace();
			return resultVector;
		}	
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return resultVector;
	}
	/**
	 * Returns "" when the device name has no ExternalDeviceDetails row or the query fails.
	 */
	public static String getIpAddressForResource(String resName) {
		ResultSet set=null;
		String ipAddress="";
		try {
			AMConnectionPool.getInstance();
            set = AMConnectionPool.executeQueryStmt("SELECT IPADDRESS FROM ExternalDeviceDetails where  "
                    +"NAME="+quoteName(resName));
			        
			if (set.next()) {
				ipAddress = set.getString("IPADDRESS");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		return ipAddress;
	}
	
	/**
	 * Checks AM_ManagedObject by name only, so any managed resource with this name counts,
	 * external or not.
	 */
	public static boolean isExtDeviceExist(String resName)
	{
		ResultSet rs = null;
		try 
		{
			AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCENAME="+quoteName(resName));
			if(!rs.next())
			{
				return false;
			}else {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
	 
	}
	
	public static ArrayList<String> getAllInterfacesOfRouter(String routerName)
	{
		ArrayList<String> list = new ArrayList<String>();
		String[] intfNames = null;
		ResultSet rs = null;
		// A null router name returns an empty list without querying.
		if(routerName != null)
		{
			try {
			    rs=AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject  Inner Join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.ROUTERNAME="+quoteName(routerName));
			    while(rs.next())
			    {
			        list.add(rs.getString("RESOURCENAME"));
			    }
			    AMLog.debug("Interface names:  \n" + list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return list;
	}
	
	/**
	 * Copies every character except c, e.g. removeChar("a-b-c", '-') gives "abc". A null str
	 * throws inside the try, and "" is returned.
	 */
	public static String removeChar(String str, char c) {

		String resultStr = "";
		try {

			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) != c)
					resultStr += str.charAt(i);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultStr;
	}
	
	/**
	 * Returns the parsed document's root element, or null when the response has no body or fails
	 * to parse.
	 */
	public static Element getHttpResponseXML(HTTPResponse response)
	{
		Element root = null;
		try {
			byte[] data = response.getData();
			
			if (data != null) {
				ByteArrayInputStream bis =new ByteArrayInputStream(data);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();  
				// do not resolve external entities from the remote response
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// Features must be set on the factory before newDocumentBuilder is called, or the
				// builder created below would not carry them.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Entity references are left as reference nodes in the tree instead of being
				// replaced by their text.
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder(); 
				root = (docBuilder.parse (bis)).getDocumentElement();
				bis.close();
				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return root;
	}
	
	/**
	 * Credentials come from two stores. ServiceDeskPlus (matched case-insensitively) reads
	 * FEED_LOGIN_PARAMS and converts the password in Java with Utils.convertFromBase. Every other
	 * product has its password decoded inside the SQL through DBQueryUtil.decode with
	 * EXTPRODENCODEKEY. The result is null when no row exists or on error; otherwise it holds the
	 * keys "userName" and "password".
	 */
	public static Properties getLoginCredentials(String extProductName)
	{
		ResultSet set=null;
		Properties props = null;
		try {
			if(extProductName.equalsIgnoreCase("ServiceDeskPlus")) {
				AMConnectionPool.getInstance();
				set = AMConnectionPool.executeQueryStmt("select USERNAME, PASSWORD from FEED_LOGIN_PARAMS where PRODUCT_NAME='"+extProductName+"'");
				if(set.next()) {
					props = new Properties();
					props.setProperty("userName", set.getString("USERNAME"));
					String password = com.adventnet.rss.utils.Utils.convertFromBase(set.getString("PASSWORD"));
					props.setProperty("password", password);
				}
			}else {
				AMConnectionPool.getInstance();
				set = AMConnectionPool.executeQueryStmt("select USERNAME, "+DBQueryUtil.decode(Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='"+extProductName+"'");
				if(set.next()) {
					props = new Properties();
					props.setProperty("userName", set.getString("USERNAME"));
					props.setProperty("password", set.getString("PASSWORD"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		
		return props;
	}
	
	/**
	 * A single row in AM_ProxyServerConfig is enough to count as configured; column values are not
	 * inspected.
	 */
	public static boolean isProxyConfigured() {
		
		boolean isProxySet = false;
		ResultSet rst = null;
		try {
			AMConnectionPool.getInstance();
			rst = AMConnectionPool.executeQueryStmt("select * from AM_ProxyServerConfig");
			if(rst.next()) {
				isProxySet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
				AMConnectionPool.closeStatement(rst);
		}
		return isProxySet;
	}
	
	
	public static Properties getExtProductInfoUsingMasId(String masId, String extProdName) {
		ResultSet rs = null;
		Properties props = null;
		try {
			// A non-numeric masId throws NumberFormatException before querying, and props stays
			// null.
			rs = AMConnectionPool.executeQueryStmt("select PROTOCOL, HOST, PORT from AM_INTEGRATEDPRODUCTS where MASID="+Long.parseLong(masId)+ " and PRODUCT_NAME="+quoteName(extProdName));
			// Rows with any null column are skipped. When several complete rows match, the last
			// one replaces the earlier ones.
			while (rs.next()) {
				String protocol = rs.getString("PROTOCOL");
				String host = rs.getString("HOST");
				String port = rs.getString("PORT");
				if (protocol != null && host != null && port != null) {
					props = new Properties();
					props.setProperty("protocol", protocol);
					props.setProperty("host", host);
					props.setProperty("port", port);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return props;
	}
	public static String getIAMTicketCookieName() {
		final String iamAgentUrl = ("true".equals(System.getProperty("server.secure")) ? "https://" : "http://") + System.getProperty("iam.server") + System.getProperty("context.path");
		String cookieName = "";
		GetMethod get = null;
		try {
			final String url = iamAgentUrl + "/servlet/IT360UtilitiesServlet";
			get = new GetMethod(url);
			get.setQueryString("requestFor=cookieInfo");

			final int rspCode = ConcurrentHttpClient.getHttpClient().executeMethod(get);
			// Any status other than 200 returns "" without reading the body.
			if(rspCode != HttpStatus.SC_OK) {
				return cookieName;
			}
			cookieName = get.getResponseBodyAsString();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (get != null) {
				// Releasing in finally hands the connection back to the shared
				// ConcurrentHttpClient on success, on a non-200 status and on error alike.
				get.releaseConnection();
			}
		}
		return cookieName;
	}
}
