/*
 * Keeps monitors for devices and interfaces reported by integrated external products in step with
 * the local database. Device XML arrives as DOM elements. insertIntoExtDevicesTables and
 * getInterfaceDetails store the raw details in ExternalDeviceDetails and
 * ExternalDeviceInterfaceDetails, addAndAssociateDevices turns each stored row into a managed
 * object with availability and health attributes, and updateDevice and doDeviceUpdation refresh
 * those monitors later. Device and interface statuses from the XML go through one normalization
 * before AMThresholdApplier and AMRCAnalyser record them: health 2 or 3 becomes 4, availability 2
 * becomes 0 with health 1, and any other non-zero availability becomes 1. On managed servers,
 * update statements are also written with EnterpriseUtil.addUpdateQueryToFile. Most methods catch
 * and print their own exceptions and return an empty or sentinel value instead.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.extprod.IntegProdDBUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPAssetManagementHandler;
import com.adventnet.nms.webclient.fault.alarm.AlarmOperationsUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so all callers share the connector settings fields declared further down
 * and reach the database through the static AMConnectionPool helpers.
 */
public class ExtProdUtil {

    /**
     * Method used to check if integrated product service is configured.
     *
     * @param prodName - product name
     * @return isServiceConfigured - true if the service is configured else returns false.
     */
    public static boolean isServiceConfigured(String prodName) {
        // One matching row in AM_INTEGRATEDPRODUCTS is enough for true. Any exception is printed
        // and the method falls back to false, so a failed query looks the same to the caller as a
        // product that was never configured.
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='" + prodName + "'");
            if (rs.next()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the result set on every path, including the early return
            // from inside the try.
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Method used to get service url configured for the integrated product in APM.
     *
     * @param prodName - product name.
     * @return serviceUrl - returns integrated product url. Eg:- http://hostname:port.
     */
    public static String getServiceUrl(String prodName) {
        // Starts as the empty string so that callers can test for "" both when the product has no
        // row and when the lookup fails; getDeviceLinksOfExtProduct and
        // appendServiceDetailsInMapLinks both stop on that value.
        String serviceUrl = "";
        ResultSet rs = null;
        // The existence check runs its own query first; when it gives false no second query is
        // made and "" is returned.
        if (isServiceConfigured(prodName)) {
            try {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt("select PROTOCOL,HOST,PORT from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='" + prodName + "'");
                if (rs.next()) {
                    String protocol = rs.getString(1);
                    String hostname = rs.getString(2);
                    String port_number = rs.getString(3);
                    serviceUrl = protocol + "://" + hostname + ":" + port_number;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return serviceUrl;
    }

    /**
     * Method used to get product name using the ID.
     *
     * @param prodId - integrated product ID
     * @return productName - returns product name.
     */
    public static String getProductName(int prodId) {
        // Looks the product up by numeric id. An unknown id or a failed query gives the empty
        // string rather than null, so callers can compare the result without a null check.
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where ID=" + prodId);
            if (rs.next()) {
                return rs.getString("PRODUCT_NAME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return "";
    }

    /**
     * Method used to get Resource Name by passing the resourceID.
     *
     * @param resId - resourceID
     * @return resName - returns resourceName.
     */
    public static String getResName(String resId) {
        // "-1" is the not-found value. deleteExtDevice escapes and quotes whatever comes back, so
        // an id with no managed object adds the name '-1' to its list of names to delete.
        String resName = "-1";
        ResultSet rs = null;
        try {
            // The resource id is compared as a quoted literal, so it is passed through exactly as
            // the caller gives it.
            rs = AMConnectionPool.executeQueryStmt("select RESOURCENAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID='" + resId + "'");
            if (rs.next()) {
                resName = rs.getString("RESOURCENAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resName;
    }

    /**
     * Method used to get Category by passing resource name.
     *
     * @param resName - Resource Name
     * @return category - returns category of the device in string format.
     */
    public static String getCategory(String resName) {
        // Returns "-1" when no ExternalDeviceDetails row carries the name; the name is escaped
        // with DBQueryUtil.addEscapeSequence before it is put inside the quoted literal.
        String category = "-1";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select CATEGORY FROM ExternalDeviceDetails WHERE NAME='" + DBQueryUtil.addEscapeSequence(resName) + "'");
            if (rs.next()) {
                category = rs.getString("CATEGORY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return category;
    }

    /**
     * Method used to get the cookie ticket value from the cookie.
     *
     * @param cookies - Cookie.
     * @return cookie_ticket - returns cookie value.
     */
    public static String getIAMAgentCookieValue(Cookie[] cookies) {
        // Returns "" when no cookie has the IAMAGENTTICKET name and "-1" when the scan throws, for
        // example on a null array, so a caller can tell a missing cookie from a failed scan.
        String cookie_ticket = "";
        try {   	
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals("IAMAGENTTICKET")) {
                    cookie_ticket = cookies[i].getValue();
                    // Only the first cookie with that name is used; any later cookie with the same
                    // name is ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
        return cookie_ticket;
    }

    /**
     * Method used to get the HashMap containing ResourceId and its DeviceLinks of the Specified Integrated Product.
     *
     * @param prodName - product Name.
     * @return map - returns the map with its details.
     */
    public static HashMap getDeviceLinksOfExtProduct(String prodName) {
        // Delegates with doubleEncoding false, so wrapped links are URL-encoded only once.
        return getDeviceLinksOfExtProduct(prodName, false);
    }

    /**
     * Method used to get the HashMap containing ResourceId and its DeviceLinks of the Specified Integrated Product.
     *
     * @param prodName - product Name.
     * @param doubleEncoding - whether the IT360 tile link is URL encoded once more.
     * @return map - returns the map with its details.
     */
    public static HashMap getDeviceLinksOfExtProduct(String prodName, boolean doubleEncoding) {
        ResultSet rs = null;
        HashMap map = new HashMap();
        // A product with no configured URL gives an empty map without any query on
        // AM_AssociatedExtDevices.
        String prodUrl = getServiceUrl(prodName);
        if (prodUrl == null || prodUrl.equals("")) {
            return map;
        }
        if (Constants.isIt360 && prodName.equals("OpManager")) {
            prodUrl = "";
        }       
        try {
            // One row per device of the named product that is both associated and present as a
            // managed object; when the join returns several rows for one RESOURCEID, the last row
            // read wins in the map.
            rs = AMConnectionPool.executeQueryStmt("select AM_INTEGRATEDPRODUCTS.ID, AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID from AM_AssociatedExtDevices,AM_ManagedObject,AM_INTEGRATEDPRODUCTS  where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_INTEGRATEDPRODUCTS.ID=AM_AssociatedExtDevices.PRODUCTID and AM_INTEGRATEDPRODUCTS.PRODUCT_NAME='" + prodName + "'");
            while (rs.next()) {
            	String deviceLink = rs.getString("DEVICELINK");

            	// Each link gets the managed server index of its row appended, e.g. DEVICELINK
            	// "/d?id=5" with MASID 2 becomes "/d?id=5&EXTDEVICEMASID=2".
            	deviceLink = deviceLink + "&EXTDEVICEMASID=" + rs.getString("MASID");

                // On the admin server with the Constants mode flag set, the link is encoded once
                // and carried as the produrl parameter of the tile URL, so its own ? and &
                // characters stay inside one parameter value. With doubleEncoding the whole tile
                // URL is encoded again, for callers that place it inside yet another URL.
                if (Constants.isIt360 && EnterpriseUtil.isAdminServer) {
                    deviceLink = URLEncoder.encode(deviceLink, "UTF-8");
                    deviceLink = "/showIT360Tile.do?TileName=IT360.IFrameInvokeUrl&oldtab=1&produrl=" + deviceLink;
                    if (doubleEncoding) {
                        deviceLink = URLEncoder.encode(deviceLink, "UTF-8");
                    }
                }
            	// Keys are resource ids as strings; values are links relative to the product,
            	// which appendServiceDetailsInMapLinks can later prefix with the service URL.
            	map.put(rs.getString("RESOURCEID"), deviceLink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    /**
     * Method used to append prodUrl to the HashMap containing ResourceId and its DeviceLinks of the Specified Integrated Product and return the result.
     *
     * @param serviceName - name of the service.
     * @param hmap - -HashMap containing ResourceId and its DeviceLinks.
     * @return hmap - returns the map with its details.
     */
    public static HashMap appendServiceDetailsInMapLinks(String serviceName, HashMap hmap) {
        try {
            // The map is returned untouched when the service has no URL or the map is null or
            // empty.
            String prodUrl = getServiceUrl(serviceName);
            if (prodUrl == null || prodUrl.equals("") || hmap == null || hmap.isEmpty()) {
                return hmap;
            }
            for (Object ob : hmap.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry) ob;
                String resId = entry.getKey();
                String resLink = entry.getValue();
                hmap.put(resId, prodUrl + resLink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's map object is changed in place and the same object is returned.
        return hmap;
    }

    /**
     * Method used to get router name by passing interface name.
     *
     * @param interfaceName - name of the interface.
     * @return routerName - returns the router name which is used by the specified interface.
     */
    public static String getRouterNameOfInterface(String interfaceName) {
        // Joins the interface row to the managed object whose name equals ROUTERNAME, so a router
        // that is not itself a managed object gives "" just like an unknown interface.
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject inner join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.ROUTERNAME=AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.NAME='" + DBQueryUtil.addEscapeSequence(interfaceName) + "'");
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return "";
    }

    /**
     * Removes all stored data of the given resources in one JDBC batch: alerts, events, threshold
     * and action mappings, RCA mappings, managed-object rows and their data and history,
     * parent-child links, associations, and the external device and interface rows. The threshold
     * cache is cleared for each id, and managed servers call EnterpriseUtil.handleDeletionInAAM
     * before the batch is executed.
     */
    public static void deleteExtDevice(String[] resIds) {
        Statement stmt = null;
        try {
            try {
                AMConnectionPool.getInstance();
                // The statement is created on a pool connection; if that fails the error is only
                // printed here, and the later addBatch call then throws into the outer catch.
                stmt = AMConnectionPool.getConnection().createStatement();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AMLog.debug("resIds.length - " + resIds.length);
            String idsToBeDeleted = "";
            String resNamesToBeDeleted = "";
            // Builds two comma lists in the same order, e.g. ids {"11","12"} with names a and b
            // give "11,12" and "'a','b'". Names are read now because ExternalDeviceDetails and
            // ExternalDeviceInterfaceDetails are keyed by name, and the AM_ManagedObject rows that
            // map ids to names are deleted by this same batch.
            if (resIds.length > 0) {
                idsToBeDeleted = resIds[0];
                resNamesToBeDeleted = "'" + DBQueryUtil.addEscapeSequence(getResName(resIds[0])) + "'";
                if (resIds.length > 1) {
                    for (int i = 1; i < resIds.length; i++) {
                        idsToBeDeleted = idsToBeDeleted + "," + resIds[i];
                        resNamesToBeDeleted = resNamesToBeDeleted + ",'" + DBQueryUtil.addEscapeSequence(getResName(resIds[i])) + "'";
                    }
                }
            }
            AMLog.debug("resNamesToBeDeleted > " + resNamesToBeDeleted + "\n idsToBeDeleted > " + idsToBeDeleted);
            // Ids are placed in the IN lists without quotes, so each entry must be numeric
            // resource id text.
            stmt.addBatch("delete from AM_UnManagedNodes where RESID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from Alert where SOURCE in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from Event where SOURCE in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID in (" + idsToBeDeleted + ") OR CHILDRESOURCEID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_ManagedObject where RESOURCEID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_ManagedObjectData where RESID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_ManagedObjectHistoryData where RESID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_MinMaxAvgData where RESID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_MO_DowntimeData where RESID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID in (" + idsToBeDeleted + ")");
            stmt.addBatch("delete from AM_AssociatedExtDevices where RESID in (" + idsToBeDeleted + ")");
            // Device and interface detail rows are removed by resource name through the name list
            // built above, not by id.
            stmt.addBatch("delete from ExternalDeviceDetails where NAME in (" + resNamesToBeDeleted + ")");
            stmt.addBatch("delete from ExternalDeviceInterfaceDetails where NAME "
                    + " in (" + resNamesToBeDeleted + ")");
            // Only this association delete is written to the replication file; the other
            // statements of the batch run only on this database.
            String deleteQuery = "delete from AM_AssociatedExtDevices where RESID in (" + idsToBeDeleted + ")";
            // Cached threshold configuration is dropped for every id given, before the batch runs
            // and whether or not rows for that id exist.
            for (String resourceId : resIds) {
                AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
            }
			if (EnterpriseUtil.isManagedServer()) {
				EnterpriseUtil.handleDeletionInAAM(resIds);
			}
            EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
            try {
                // A batch failure is printed; the statement is closed here and again in the two
                // finally blocks, whichever path is taken.
                stmt.executeBatch();
                stmt.clearBatch();
                stmt.close();
            } catch (Exception e) {
                AMLog.debug("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
                e.printStackTrace();
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(stmt);
        }
    }

    /**
     * Reports whether any given id belongs to a managed object whose name also appears in
     * ExternalDeviceDetails. All such ids are loaded with one query and the input is matched
     * against them in memory; nothing loaded, or a failure, gives false.
     */
    public static boolean isExtDevIdsSelected(String[] resourceIds) {
        boolean isSelected = false;
        try {
            String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            Vector allExtDevIds = getQueryResultInVector(query);
            if (allExtDevIds == null || allExtDevIds.isEmpty()) {
                return isSelected;
            }
            for (int i = 0; i < resourceIds.length; i++) {
                // Vector.contains compares with equals on strings, so "011" does not match "11";
                // the scan stops at the first match.
                if (allExtDevIds.contains(resourceIds[i])) {
                    isSelected = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSelected;
    }

    /**
     * Method used to get selected external device names
     *
     * @return string[] 
     */
    public static String[] getSelectedExtDevNames(String[] resourceIds) {
        // Keeps input order and duplicates: ids {"5","9","5"} that are all external devices give
        // three names, the first and third equal. An empty array, never null, is returned when
        // nothing matches or on error.
        ArrayList devNames = new ArrayList();
        try {
            String query = "select RESOURCEID from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
            Vector allExtDevIds = getQueryResultInVector(query);
            if (allExtDevIds == null || allExtDevIds.isEmpty()) {
                return new String[0];
            }
            for (int i = 0; i < resourceIds.length; i++) {
                if (allExtDevIds.contains(resourceIds[i])) {
                    devNames.add(getResName(resourceIds[i]));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new String[0];
        }
        return (String[]) devNames.toArray(new String[devNames.size()]);
    }

    /**
     * This method returns the query result in vector for single column.
     *
     * @param query - sql query.
     * @return resultVector.
     */
    public static Vector getQueryResultInVector(String query) {
        // Reads only the first column of each row, as a string. An exception stops the reading and
        // the rows collected so far are returned, possibly none; the result is never null.
        ResultSet rs = null;
        Vector resultVector = new Vector();
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                resultVector.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resultVector;
    }

    /**
     * Reads IPADDRESS for the exact device name through a bound parameter, so quotes in the name
     * need no escaping. Returns "" when no row exists and the stored value, which may be null,
     * when one does.
     */
    public static String getIpAddressForResource(String resName) {
        PreparedStatement ps = null;
        ResultSet set = null;
        String ipAddress = "";
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT IPADDRESS FROM ExternalDeviceDetails where "
                + " NAME=?");
            ps.setString(1, resName);
            set = ps.executeQuery();
            if (set.next()) {
                ipAddress = set.getString("IPADDRESS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (set != null) {
                    set.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return ipAddress;
    }

    /**
     * Binds every parameter as a string at positions 1 to n in order, so params must match the ?
     * placeholders one for one. The statement is closed even when the update throws, and the
     * exception reaches the caller; the pool connection itself is not closed here.
     */
    private static void executeParameterizedUpdate(String query, String... params) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Produces a literal SQL copy of a parameterized query for the replication file by replacing
     * each ? in turn with a quoted value and doubling single quotes, e.g. "a=? and b=?" with "x"
     * and "o'k" gives "a='x' and b='o''k'". A null value becomes NULL, and any ? past the number
     * of parameters is left as it is.
     */
    private static String fillParameters(String query, String... params) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '?' && index < params.length) {
                String value = params[index++];
                sb.append(value == null ? "NULL" : "'" + value.replace("'", "''") + "'");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns values in the order of the SET list that doDeviceUpdation builds: availability,
     * health, then message and alarm link each only when non-null, matching the optional
     * ",MESSAGE=?" and ",ALARMLINK=?" parts. Both sides must change together, or values bind to
     * the wrong columns.
     */
    private static String[] toHealthAvailParams(String avaStatus, String healthStatus, String message, String alarmLink) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(avaStatus);
        params.add(healthStatus);
        if (message != null) {
            params.add(message);
        }
        if (alarmLink != null) {
            params.add(alarmLink);
        }
        return params.toArray(new String[params.size()]);
    }

    /**
     * Method used to check if the external device name is already added/exist.
     *
     * @param resName - Name of the resource.
     * @return true - if the resource name is already added.
     */
    public static boolean isExtDeviceExist(String resName) {
        // Matches any managed object with that escaped name, of any type, so a resource of another
        // kind with the same name also counts as existing.
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCENAME='" + DBQueryUtil.addEscapeSequence(resName) + "'");
            if (rs.next()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Method used to return all the added interface name of the specified router name.
     *
     * @param routerName
     * @return interfaceNames
     */
    public static ArrayList<String> getAllInterfacesOfRouter(String routerName) {
        // Returns an empty list, never null, for a null router name or when there are no
        // interfaces; getInterfaceNames answers the same question but returns null in those cases.
        ArrayList<String> list = new ArrayList<String>();
        String[] intfNames = null;
        ResultSet rs = null;
        if (routerName == null) {
            return list;
        }
        try {
            // Only interfaces that are also managed objects are listed, because the join requires
            // the interface NAME to equal a RESOURCENAME.
            rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject"
                + "  Inner Join ExternalDeviceInterfaceDetails"
                + " on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME"
                + " where ExternalDeviceInterfaceDetails.ROUTERNAME='" + DBQueryUtil.addEscapeSequence(routerName) + "'");
            while (rs.next()) {
                list.add(rs.getString("RESOURCENAME"));
            }
            AMLog.debug("Interface names:  \n" + list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return list;
    }

    /**
     * this method removes a character represented by 'c' from the String 'str'.
     *
     * @param str -String from which character is to be removed
     * @param c - character to be removed
     * @return the string without any occurrence of the character
     */
    public static String removeChar(String str, char c) {
        // Builds the result one character at a time, e.g. "it's" with '\'' gives "its". A null str
        // is caught and yields "". The status-storing methods use it to strip apostrophes from
        // messages before they are saved.
        String resultStr = "";
        try {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) != c) {
                    resultStr = resultStr + str.charAt(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Method used to check whether the proxy is configured.
     *
     * @return true - if the proxy is set.
     */
    public static boolean isProxyConfigured() {
        // True when any useproxy row holds "true" in any letter case; no row, another value, or a
        // failure gives false.
        boolean isProxySet = false;
        ResultSet rst = null;
        try {
            AMConnectionPool.getInstance();
            rst = AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG WHERE NAME='useproxy'");
            while (rst.next()) {
                if ("true".equalsIgnoreCase(rst.getString("value"))) {
                    isProxySet = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rst);
        }
        return isProxySet;
    }

    /**
     * get product info from integrated product table
     *
     * @param masId
     * @param extProdName
     * @return protocol, host and port of the product, or null if not found
     */
    public static Properties getExtProductInfoUsingMasId(String masId, String extProdName) {
        // Rows with a null protocol, host or port are skipped, and when several rows qualify the
        // last one read replaces the earlier ones. MASID is placed without quotes, so masId must
        // be numeric text; null is returned when no row qualifies.
        ResultSet rs = null;
        Properties props = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select PROTOCOL, HOST, PORT from AM_INTEGRATEDPRODUCTS"
                    + " where MASID=" + masId + " and PRODUCT_NAME='" + extProdName + "'");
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

    /**
     * This method returns the iam ticket cookie name
     *
     * @return cookie name, or an empty string if it could not be fetched
     */
    public static String getIAMTicketCookieName() {
        // The scheme follows the server.secure system property; host and context path come from
        // iam.server and context.path and are joined as they are, so an unset property appears as
        // "null" inside the URL.
        String iamAgentUrl = "true".equals(System.getProperty("server.secure")) ? "https://" : "http://";
        iamAgentUrl += System.getProperty("iam.server") + System.getProperty("context.path");
        String cookieName = "";
        GetMethod get = null;
        try {
            String url = iamAgentUrl + "/servlet/IT360UtilitiesServlet";
            get = new GetMethod(url);
            get.setQueryString("requestFor=cookieInfo");
            // The request goes through the shared ConcurrentHttpClient; any status other than 200
            // returns "" at once, and the finally block still releases the connection.
            int rspCode = ConcurrentHttpClient.getHttpClient().executeMethod(get);
            if (rspCode != 200) {
                return cookieName;
            }
            // The whole response body is taken as the cookie name, without trimming.
            cookieName = get.getResponseBodyAsString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (get != null) {
                // releaseConnection in finally returns the connection to the client's pool whether
                // the call succeeded, failed or returned early.
                get.releaseConnection();
            }
        }
        return cookieName;
    }
    
	/** OpManager connector: all OpManager devices are added as monitors (opmConnector.addDeviceMO.default). */
	public static boolean opmImportAllDevices = false;
	/** OpManager connector: milliseconds between two full updates (opmConnector.fullUpdate.interval). */
	public static long opmConnectorFullUpdateInterval = 720*60*1000L;

	/**
	 * Type and category strings built in this class start with a product prefix of this form;
	 * getUrlForCategory tests resource types for it before choosing a URL.
	 */
	public static String opmHiphen = "OpManager-";
  /**
   * Separator used by getOPMUrlForNWDCategory to split a prefixed type; the element at index 1 is
   * the product's own category name.
   */
  public static String hiphen = "-";

  /**
   * Category names as they appear after the first hyphen of a prefixed resource type.
   * getOPMUrlForNWDCategory maps the first nine to map files and the last two to dashboard URLs.
   */
  public static final String ROUTER = "Router";
  public static final String SWITCH = "Switch"; 
  public static final String FIREWALL = "Firewall";
  public static final String LOADBALANCER = "LoadBalancer";
  public static final String WANACCELERATOR = "WANAccelerator";
  public static final String WIRELESS = "Wireless";
  public static final String UPS = "UPS";
  public static final String PRINTER = "Printer";
  public static final String UNKNOWN = "Unknown";
  public static final String WAN_RTT_MONITOR = "WAN RTT Monitor";
  public static final String VOIP_MONITOR = "VoIP Monitor";
  
	/**
	 * Map file names placed as selectedNode, viewId and displayName of the map view URL; a
	 * category not listed here gets its own name followed by "_Map.netmap" instead.
	 */
	public static final String ROUTER_NETMAP = "Routers_Map.netmap";
	public static final String SWITCH_NETMAP = "Switches.netmap";
	public static final String FIREWALL_NETMAP = "Firewalls_Map.netmap";
	public static final String LOADBALANCER_NETMAP = "LoadBalancers_Map.netmap";
	public static final String WANACCELERATOR_NETMAP = "WANAccelerators_Map.netmap";
	public static final String WIRELESS_NETMAP = "Wireless_Map.netmap";
	public static final String UPS_NETMAP = "Ups_Map.netmap";
	public static final String PRINTER_NETMAP = "Printers.netmap";
	public static final String UNKNOWN_NETMAP = "Unknown_Map.netmap";

  /**
   * Adds a "urlLink" entry to each map, in list order, from that map's "resourcetype" value. An
   * exception, such as a non-String resourcetype value, stops the loop and leaves later maps
   * without a link; the exception is only logged.
   */
  public static void addUrlForMonitorType(ArrayList<HashMap> metaInfoInOrder)
  {
  	try
  	{
  		for(HashMap hm : metaInfoInOrder)
  		{
  			String resourcetype = (String)hm.get("resourcetype");
  			String url = getUrlForCategory(resourcetype);
  			hm.put("urlLink", url);
  		}
  	}
  	catch(Exception e)
  	{
  		AMLog.debug("Exception occured in addUrlForMonitorType("+metaInfoInOrder+"): "+e);
  	}
  }
  
  /**
   * A prefixed type gets the map URL only when the Constants mode flag is set and this is not the
   * admin server. When that gives null, the generic resource-types page is used, replaced by the
   * enterprise networks tile for prefixed types under the same flag. Example: opmHiphen +
   * "Router-2" on a non-admin server returns the map view URL built from ROUTER_NETMAP.
   */
  public static String getUrlForCategory(String resourcetype) {
    String url = null;
    try
  	{
	  	if(resourcetype != null && resourcetype.contains(opmHiphen) && com.adventnet.appmanager.util.Constants.isIt360 && !com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer)
	  	{
	  		url = getOPMUrlForNWDCategory(resourcetype);
	  	}
	  	
	  	if(url == null)
	  	{
	  		url = "/showresource.do?method=showResourceTypes&direct=true&network="+resourcetype+"&detailspage=true";
	      if(resourcetype.indexOf(opmHiphen)!=-1 && com.adventnet.appmanager.util.Constants.isIt360)
	      {
	          url = "/showIT360Tile.do?TileName=IT360.EnterpriseNetworks&selectedCateg="+resourcetype;
	      }	  		
	  	}
	  }
  	catch(Exception e)
  	{
  		AMLog.debug("Exception occured in getUrlForCategory("+resourcetype+"): "+e);
  	}
    return url;
  }
  
  /**
   * Takes the element after the first hyphen as the category: for opmHiphen + "Router-2" the parts
   * are the product name, "Router" and "2", so ROUTER_NETMAP is chosen, while opmHiphen +
   * "Storage-2" falls through to the Storage_Map.netmap URL. Input with no hyphen throws when
   * element 1 is read; the catch logs it and null is returned.
   */
  public static String getOPMUrlForNWDCategory(String apmNWDCategory) {
    String opmUrl = null;
    try {
      String[] apmNWDCategoryArray = apmNWDCategory.split(hiphen);
      String opmNWDCategory = apmNWDCategoryArray[1];
      String opmNWDMapName = null;
  
      if(ROUTER.equals(opmNWDCategory)) {
			  opmNWDMapName = ROUTER_NETMAP;
			}
			else if(SWITCH.equals(opmNWDCategory)) {
				opmNWDMapName = SWITCH_NETMAP;
		  }
      else if(FIREWALL.equals(opmNWDCategory)) {
				opmNWDMapName = FIREWALL_NETMAP;
		  }
      else if(LOADBALANCER.equals(opmNWDCategory)) {
				opmNWDMapName = LOADBALANCER_NETMAP;
			}
      else if(WANACCELERATOR.equals(opmNWDCategory)) {
				opmNWDMapName = WANACCELERATOR_NETMAP;
			}
      else if(WIRELESS.equals(opmNWDCategory)) {
				opmNWDMapName = WIRELESS_NETMAP;
			}
      else if(UPS.equals(opmNWDCategory)) {
				opmNWDMapName = UPS_NETMAP;
			}
      else if(PRINTER.equals(opmNWDCategory)) {
				opmNWDMapName = PRINTER_NETMAP;
			}
      else if(UNKNOWN.equals(opmNWDCategory)) {
				opmNWDMapName = UNKNOWN_NETMAP;
			}
      
      // The nine map-file categories are tested first; the two dashboard categories and any other
      // non-blank category follow, and a blank category leaves the result null.
      if(opmNWDMapName != null) {
        opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/map/MapView.do?selectedTab=Maps&selectedNode="+opmNWDMapName+"&viewId="+opmNWDMapName+"&displayName="+opmNWDMapName;
      }
      else if(WAN_RTT_MONITOR.equals(opmNWDCategory)) {
				opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/overview.do?selectedTab=Maps&period=16&operation=RttDashboard&isFromHome=yes";
			}
			else if(VOIP_MONITOR.equals(opmNWDCategory)) {
				opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/overview.do?operation=showVoipDashboard_ajax&selectedTab=Maps&isFromInfra=yes";
			}
	    else if(opmNWDCategory != null && !opmNWDCategory.trim().equals("")) {
			  opmUrl = "/showIT360Tile.do?TileName=IT360.IFrame&tabtoselect=1&service=OpManager&url=/map/MapView.do?selectedTab=Maps&selectedNode="+opmNWDCategory+"_Map.netmap&viewId="+opmNWDCategory+"_Map.netmap&displayName="+opmNWDCategory+"_Map.netmap";
			}
    }
    catch(Exception e) {
      AMLog.debug("Exception occured in getOPMUrlForNWDCategory("+apmNWDCategory+"): "+e);
    }
    return opmUrl;
  }

    /**
     *
     * @param root
     * @param resName
     * @param prodId
     * @param category
     * @param type
     * @param monitorGroup
     * @param ipAddress 
     */
    public static void addDevice(Element root, String resName, String prodId, String category, String type, String monitorGroup, String ipAddress) {
        // Delegates with a null request, so handleNewTypeAddition does not touch the
        // servlet-context key maps for any new type.
        addDevice(null, root, resName, prodId, category, type, monitorGroup, ipAddress);
    }

    /**
     * This method is used to add device from OPM to within AppManager under OPM Categories.
     * @param rq
     * @param root
     * @param resName
     * @param prodId
     * @param category
     * @param type
     * @param monitorGroup
     * @param ipAddress
     */
    public static void addDevice(HttpServletRequest rq, Element root, String resName, String prodId, String category, String type, String monitorGroup, String ipAddress) {
        try {
            HashMap hmap = new HashMap();
            // The device XML is stored first with onlyInsertIntoTable true and empty maps, so no
            // RCA runs and no display names are collected; addAndAssociateDevices below reads the
            // stored row back by name and product.
            hmap = insertIntoExtDevicesTables(root, Integer.parseInt(prodId), new HashMap(), new HashMap(), "OpManager", true);
    		AMLog.debug("insertIntoExtDevicesTables method - hmap ::: " + hmap + " * monitorGroup : " + monitorGroup);
            AMLog.debug("Setting DEVICE_ADDED action for the thread local");
            // The device itself becomes a monitor before any interface, and joins the group
            // monitorGroup when that id is not null.
            addAndAssociateDevices(resName, monitorGroup, rq, prodId);
            NodeList listOfInterfaces = root.getElementsByTagName("Interface");
            int noOfInterfaces = listOfInterfaces.getLength();
            if (noOfInterfaces > 0) {
                // All interface rows are inserted in one pass with "DEVICE_ADDED"; each interface
                // name is then associated like the device, with the thread-local marker set before
                // every call.
                hmap = getInterfaceDetails(root, new HashMap(), new HashMap(), Integer.parseInt(prodId), "DEVICE_ADDED", "OpManager");
                for (int i = 0; i < noOfInterfaces; i++) {
                    MyThreadLocal.set("DEVICE_ADDED");
                    Element interfaceEle = (Element) listOfInterfaces.item(i);
                    String interfaceName = interfaceEle.getAttribute("name");
        		    addAndAssociateDevices(interfaceName, monitorGroup, rq, prodId);
                }
            }
            
             // Only on the managed-server kind checked here, the group id, its display name and
             // the device IP are sent out through doBVNotificationToOPM; other servers send
             // nothing from this method.
             if(EnterpriseUtil.isIt360MSPManagedServer())
            {

                 Hashtable toNotifier = new Hashtable();
                toNotifier.put("MGID",monitorGroup);
                String mgName =  DBUtil.getDisplaynameforResourceID(monitorGroup);
                toNotifier.put("MGNAME",mgName);
                toNotifier.put("DISPLAYNAME",mgName);
                toNotifier.put("ROUTERIP", ipAddress);
                toNotifier.put("CUSTSITE","true");
                try{

                if(monitorGroup != null){
                    boolean isSubGroup = false;
                    isSubGroup = Constants.isSubGroup(monitorGroup);
                    toNotifier.put("IS_SUBGROUP",isSubGroup);
                  if (isSubGroup) {
                    // For a subgroup the top-level group names are appended to the group name
                    // after their last character is dropped, e.g. a returned "Top," gives
                    // "Group-Top". An empty result makes substring throw, which the inner catch
                    // prints, and no notice is sent.
                    String parentGrpNames = BSIntegUtil.getTOPLevelIntegMGsNames("", monitorGroup);
                    parentGrpNames = parentGrpNames.substring(0, parentGrpNames.length() - 1);
                    toNotifier.put("MGNAME", mgName + "-" + parentGrpNames);
                  }
                  ExtProdUtil.doBVNotificationToOPM(toNotifier, null, monitorGroup);
                }
                }
                catch(Exception ex)
                {
                      ex.printStackTrace();
                }
  }
  }
        catch (Exception e) {
            e.printStackTrace();
        }

  }

    /**
     *
     * @param root
     * @param resName
     * @param devType
     * @param category
     * @param prodId
     */
    public static void updateDevice(Element root, String resName, String devType, String category, String prodId) {
        // Delegates with a null request, so a type first seen here is not added to the
        // servlet-context key maps.
        updateDevice(null, root, resName, devType, category, prodId);
    }

    /**
     * This method is used to update devices in OPM side within AppManager for multi-interface cases.
     * @param rq
     * @param root
     * @param resName
     * @param devType
     * @param category
     * @param prodId
     */
    public static void updateDevice(HttpServletRequest rq, Element root, String resName, String devType, String category, String prodId) {
        try {
            String resId = getResId(resName);
            String idToAppend = "";
            if (!EnterpriseUtil.isAdminServer()) {
                int masId = EnterpriseUtil.getManagedServerIndex();
                idToAppend = String.valueOf(masId);
            }
            // The type gets the product prefix and the managed server index, e.g. "Router" on
            // server 3 becomes "<prefix>Router-3"; on the admin server the index part is empty,
            // which leaves a trailing hyphen, and insertIntoExtDevicesTables builds the same form.
            devType = "OpManager-" + devType + "-" + idToAppend;
            int healthAttriId = -1;

            // An existing type keeps its health attribute; otherwise addAMAttributesTable has just
            // created the availability and health pair, and the type is registered under the
            // prefixed category with handleNewTypeAddition.
            Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(devType);
            if (attributeTable.get("ALREADYADDED") != null && (Boolean) attributeTable.get("ALREADYADDED")) {
                healthAttriId = (Integer) attributeTable.get("HEALTHATTRID");
            } else {

                healthAttriId = (Integer) attributeTable.get("HEALTHATTRID");
                String newCategory = "OpManager-" + category + "-" + idToAppend;
                ExtProdUtil.handleNewTypeAddition(rq, devType, newCategory, "OpManager", attributeTable);
            }
            // Interfaces are added or removed first, so the renaming and IP changes inside
            // doDeviceUpdation run over interfaces that already exist as monitors.
            ExtProdUtil.handleInterfacesAddition(rq, resName, root, resId, prodId);
            doDeviceUpdation(root, Integer.parseInt(resId), healthAttriId, Integer.parseInt(prodId), "OpManager");
            // The added map lists every associated device and interface of the product, so the
            // "DEVICE_UPDATED" pass below updates status rows and applies RCA only to interfaces
            // that already have a monitor.
            HashMap addedMap = getAddedExtDevices(Integer.parseInt(prodId), false);
            getInterfaceDetails(root, new HashMap(), addedMap, Integer.parseInt(prodId), "DEVICE_UPDATED", "OpManager");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method handles addition and deletion of interfaces happening dynamically.
     * @param rq
     * @param routerName
     * @param root
     * @param resId
     * @param prodId
     */
    public static void handleInterfacesAddition(HttpServletRequest rq, String routerName, Element root, String resId, String prodId) {
        try {
            // Works on a deep copy because interface nodes already stored locally are removed from
            // it, while the caller's element must keep all of them for the device update that
            // follows.
            Element rootElementCopy = (Element) root.cloneNode(true);
            NodeList incomingIntfList = rootElementCopy.getElementsByTagName("Interface");
            int inComingIntfLength = incomingIntfList.getLength();
            ArrayList<String> existingIntfList = ExtProdUtil.getAllInterfacesOfRouter(routerName);
    		ArrayList<String> incomingIntfArrayList = new ArrayList<String>();
    		
    		String source = MyThreadLocal.getSource();
    		// Deletions happen only when the thread-local source marks the call as coming from the
    		// synch servlet; other callers only add interfaces.
    		boolean fromServlet = (source != null && source.equals("FROM_EXT_SYNCH_SERVLET"));
            AMLog.debug("handleInterfacesAddition ** source : " + source + " **** fromServlet : " + fromServlet + " * routerName : " + routerName + " * incomingIntfLength : " + inComingIntfLength + " * existingIntfLength : " + existingIntfList.size());
            // A router that arrives from the servlet with no interfaces means every stored
            // interface of this router is deleted.
            if (inComingIntfLength == 0 && fromServlet) {
              String[] interfaceIds = ExtProdUtil.getInterfaceIds(routerName);
              if (interfaceIds != null) {
                ExtProdUtil.deleteExtDevice(interfaceIds);
              }
            }
            Node parentNode = null;
            ArrayList<String> intfToBeAdded = new ArrayList<String>();
            // getElementsByTagName returns a live list, so removing a node shifts later items down
            // and i-- revisits the same index. The loop bound was fixed before any removal, so
            // item(i) past the shrunken end returns null, which the null check skips.
            for (int i = 0; i < inComingIntfLength; i++) {
                Element interfaceEle = (Element) incomingIntfList.item(i);
                if (interfaceEle != null) {
                String interfaceName = interfaceEle.getAttribute("name");
				incomingIntfArrayList.add(interfaceName);
				if (existingIntfList.contains(interfaceName)) {
                  parentNode = incomingIntfList.item(i).getParentNode();
                  if (parentNode != null) {
                    parentNode.removeChild(incomingIntfList.item(i));
                    i--;
                  }
                } else {
                	intfToBeAdded.add(interfaceName);
                }      
                }	    
            }
            // After the removals the copy holds only new interfaces, so getInterfaceDetails
            // inserts rows just for them; each is then associated without a monitor group.
            if (intfToBeAdded.size() > 0) {            	
            	getInterfaceDetails(rootElementCopy, new HashMap(), new HashMap(), Integer.parseInt(prodId), "DEVICE_ADDED", "OpManager");
                for (int i = 0; i < intfToBeAdded.size(); i++) {
                  ExtProdUtil.addAndAssociateDevices(intfToBeAdded.get(i), null, rq, prodId);
                }	
            }
			
			// Stored interfaces missing from the incoming list are deleted, e.g. stored {a,b,c}
			// and incoming {a,c} delete only b, found through its resource id.
			if (fromServlet) {
				ArrayList<String> intfToBeDeleted = new ArrayList<String>();
				for (int j = 0; j < existingIntfList.size(); j++) {
					if (!incomingIntfArrayList.contains(existingIntfList.get(j))) {
						intfToBeDeleted.add(ExtProdUtil.getResId(existingIntfList.get(j)));
					}
				}
				
				if (intfToBeDeleted.size() > 0) {
					String[] interfaceIds = (String[]) intfToBeDeleted.toArray(new String[intfToBeDeleted.size()]);
					ExtProdUtil.deleteExtDevice(interfaceIds);
				}
			}

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param resName
     * @param category
     * @return true if the device was deleted, false on error
     */
    public static boolean deleteDevice(String resName, String category) {
        // Interfaces listed under this device name are deleted first, then the device; an unknown
        // name is passed on as the id "-1".
        try {
            String[] resourceId = new String[]{getResId(resName)};
            String[] interfaceIds = ExtProdUtil.getInterfaceIds(resName);
            if (interfaceIds != null) {
                ExtProdUtil.deleteExtDevice(interfaceIds);
            }
            ExtProdUtil.deleteExtDevice(resourceId);
            HashMap toNotifier = null;
            // The asset management handler hears of the deletion only when the OEM check passes
            // and the server type is NORMAL_SERVER; a failure there is printed and does not change
            // the result.
            if (OEMUtil.isRemove("it360.integ.assets.withSDP") && EnterpriseUtil.getServerType().equals(EnterpriseUtil.NORMAL_SERVER)) {
                try {
                    toNotifier = new HashMap();
                    toNotifier.put("AMMObjectName", resName);
                    toNotifier.put("EventType", "Deleted");
                    SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
                    sdpam.handle(toNotifier);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // True once the deletes were issued; deleteExtDevice prints its own errors, so a
            // failed batch still returns true here.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This method is used to add devices from OPM integration.
     * @param resName
     * @param haid
     * @param request
     * @param prodId
     */
	public static void addAndAssociateDevices(String resName,
			String haid, HttpServletRequest request, String prodId) {
		try {
			AMConnectionPool.getInstance();
			int resId = -1;
			long avaStatus = -1l;
			int healthStatus = -1;
			String resourceName = resName;
			String dispName = null;
			String type = null;
			String category = null;
			String message = null;
			String deviceLink = null;
			int attriID = -1;
			String productName = null;
			String ipAddress = null;
			String query = null;
			ResultSet rs = null;
			// One timestamp is taken so that the threshold, the RCA and the first data row all
			// carry the same time.
			long currentTime = System.currentTimeMillis();
			try {
				// The details come from the row that insertIntoExtDevicesTables or
				// getInterfaceDetails stored for this name and product; without such a row type,
				// category and display name stay null and availability stays -1.
				query = "select PRODUCTID,NAME,DISPLAYNAME,TYPE,"
						+ "CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,"
						+ "LINK,IPADDRESS from ExternalDeviceDetails where NAME='" + DBQueryUtil.addEscapeSequence(resName)
						+ "' and ExternalDeviceDetails.PRODUCTID=" + prodId;
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					dispName = rs.getString("DISPLAYNAME");
					type = rs.getString("TYPE");
					category = rs.getString("CATEGORY");
					avaStatus = rs.getLong("AVASTATUS");
					healthStatus = rs.getInt("HEALTHSTATUS");
					message = rs.getString("MESSAGE");
					deviceLink = rs.getString("LINK");
					ipAddress = rs.getString("IPADDRESS");
				}
				AMConnectionPool.closeStatement(rs);
				query = "select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where ID=" + prodId;
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					productName = rs.getString("PRODUCT_NAME");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}

			AMConnectionPool.closeStatement(rs);
			// An existing managed object with this name and type is only linked to the group;
			// attributes, association, RCA and the first data row are created only for a new one.
			Hashtable table = ExtProdUtil.addAMMOTable(resourceName, type, dispName);
			if (table.get("ALREADYADDED") != null && (Boolean) table.get("ALREADYADDED")) {
				resId = Integer.parseInt((String) table.get("RESID"));
			} else {

				resId = Integer.parseInt((String) table.get("RESID"));

				// For a new device the type's health attribute is reused when it exists, because
				// the ALREADYADDED entry from addAMMOTable is present here; a type seen for the
				// first time is registered through handleNewTypeAddition.
				Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(type);
				if (table.get("ALREADYADDED") != null && attributeTable.get("ALREADYADDED") != null
						&& (Boolean) attributeTable.get("ALREADYADDED")) {
					attriID = (Integer) attributeTable.get("HEALTHATTRID");
				} else {
					attriID = (Integer) attributeTable.get("HEALTHATTRID");

					ExtProdUtil.handleNewTypeAddition(request, type, category, productName, attributeTable);
				}
				try {
					int masId = EnterpriseUtil.getManagedServerIndex();
					String associatedQuery = null;
					// A null link becomes the text "null" through String.valueOf before it is
					// escaped and stored.
					deviceLink = DBQueryUtil.addEscapeSequence(String.valueOf(deviceLink));
					// With the isConsole system property set to "true" the association row also
					// stores the device IP address.
					if((System.getProperty("isConsole") != null) && (System.getProperty("isConsole").equals("true")))
					{
						associatedQuery =
							"insert into AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS) "
						+ "values('"+ resId + "','" + prodId + "','" + deviceLink + "','" + masId + "','"+ipAddress+"')";
					}
					else
					{
						associatedQuery = "insert into AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID) "
						+ "values('"+ resId + "','" + prodId + "','" + deviceLink + "','" + masId
						+ "')";
					}
					AMConnectionPool.executeUpdateStmt(associatedQuery);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				AMThresholdApplier threshold = new AMThresholdApplier();

				String reason = "";
				// Availability from the stored row becomes 0 for 0 or 2 and 1 for anything else,
				// so the -1 default of a missing row counts as up.
				if (avaStatus == 0 || avaStatus == 2) {
					avaStatus = 0;
				} else {
					avaStatus = 1;
				}
				// The availability attribute is the health id minus one, as addAMAttributesTable
				// creates the two as consecutive ids.
				threshold.applyThreshold(resId, (attriID - 1), avaStatus, currentTime, reason);

				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				adder.addInterDependentAttributes(resId);

				int health = -1;

				// A down device gets RCA from its message alone; an up device also passes the
				// stored health status.
				if (avaStatus == 0) {
					health = new AMRCAnalyser().applyRCA(resId, attriID, currentTime, message);
				}
				if (avaStatus == 1) {
					health = new AMRCAnalyser().applyRCA(resId, attriID, currentTime, message,
							healthStatus);
				}
				try {
					// The first data row records -1 as response time, with the same timestamp used
					// for threshold and RCA.
					String insertAMMODataQuery =
							"insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,"
					+ "RESPONSETIME,COLLECTIONTIME) values('" + resId + "','" + avaStatus
					+ "','" + health + "','-1','" + currentTime + "')";
					AMConnectionPool.executeUpdateStmt(insertAMMODataQuery);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// A null group id leaves the monitor ungrouped; otherwise the parent-child link is
			// made even when the monitor already existed.
			if (haid != null) {
				ExtProdUtil.insertParentChild(haid, String.valueOf(resId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * This method handles addition of new types when new resources are added at integration.
     * @param request
     * @param type
     * @param category
     * @param productName
     * @param attributeTable
     * @throws Exception
     */
    public static void handleNewTypeAddition(HttpServletRequest request, String type, String category, String productName, Hashtable attributeTable) throws Exception {
        // The health id h from attributeTable fixes both keys: h is stored for health and h-1 for
        // availability, e.g. h 10002 maps the type to "10001" and "10002".
        int attriID = (Integer) attributeTable.get("HEALTHATTRID");
        // Order matters: the AM_ManagedResourceType row must exist before insertAMMonitorResType
        // reads its RESOURCETYPEID at the end of this method.
        ExtProdUtil.addAMManResourcetypeTable(type, category, productName);
        ExtProdUtil.insertAMAttriDependencyTable(attriID);
        AMAvailabilityEventListener.updateAttributesList((attriID - 1) + "");
        // With a request, both key maps are updated in the servlet context and in the Constants
        // global objects; the maps must already exist in the context, or a NullPointerException
        // reaches the caller.
        if (request != null) {
            Hashtable availabilitykeys = (Hashtable) request.getSession().getServletContext().getAttribute("availabilitykeys");
            Hashtable healthkeys = (Hashtable) request.getSession().getServletContext().getAttribute("healthkeys");
            availabilitykeys.put(type, (attriID - 1) + "");
            healthkeys.put(type, attriID + "");
            request.getSession().getServletContext().setAttribute("availabilitykeys", availabilitykeys);
            Constants.putGlobalObject("availabilitykeys", availabilitykeys);
            request.getSession().getServletContext().setAttribute("healthkeys", healthkeys);
            Constants.putGlobalObject("healthkeys", healthkeys);
        }
        ExtProdUtil.insertAMMonitorResType(type, category);
    }

    /**
     * This method inserts the new type details in the AM_MONITOR_TYPES table.
     *
     * @param type
     * @param category
     */
    public static void insertAMMonitorResType(String type, String category) {
        ResultSet rs = null;
        try {
            int masId = EnterpriseUtil.getManagedServerIndex();
            AMConnectionPool.getInstance();
            // Finds the row that addAMManResourcetypeTable inserted with group NWD; without it
            // resTypeId stays null and the insert writes the text "null" as TYPEID.
            String selectQuery = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='" + type + "' and RESOURCEGROUP='NWD'";
            String resTypeId = null;
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                resTypeId = rs.getString("RESOURCETYPEID");
            }
            String insertQuery = "insert into AM_MONITOR_TYPES "
                    + "(TYPEID,TYPENAME,BASETYPE,MASID) "
                    + "values('" + resTypeId + "','" + type + "','" + category + "','" + masId + "')";
            AMConnectionPool.executeUpdateStmt(insertQuery);
            // The type is added to the in-memory resource types of Constants only after the insert
            // succeeded.
            Constants.setResourceTypes(type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Adds one TYPE '0' attribute per map entry, with consecutive ids above the current maximum,
     * each made a child of the type's health attribute. Keys are attribute names and values are
     * Properties holding unit and displayName.
     */
    public static void addAMAttributesTable(String type, Hashtable attrDetails) {
        Hashtable table = new Hashtable();
        int attriIdToReturn = 10000 + 1;
        ResultSet rs = null;
        ResultSet set = null;

        try {
            String query;
            int minResId = 10000;
            query = "SELECT max(ATTRIBUTEID) FROM AM_ATTRIBUTES where ATTRIBUTEID>" + minResId;
            AMConnectionPool.getInstance();
            // Example: with ids up to 10009 present the new attributes get 10010, 10011 and so on;
            // with no id above 10000, numbering starts at 10001.
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                // max() is NULL, read as 0, while no id above minResId exists yet.
                attriIdToReturn = Math.max(rs.getInt(1), minResId);
            }
            AMConnectionPool.closeStatement(rs);

            int healthAttrId = 0;
            // The parent is the TYPE '2' attribute of the type; when none exists the dependency
            // rows are inserted with parent 0.
            String selectQuery = "select ATTRIBUTEID from AM_ATTRIBUTES where "
                    + "AM_ATTRIBUTES.RESOURCETYPE='" + type + "'"
                    + " and TYPE='2'";
            set = AMConnectionPool.executeQueryStmt(selectQuery);
            if (set.next()) {
                healthAttrId = set.getInt("ATTRIBUTEID");
            }
            AMConnectionPool.closeStatement(set);

            //Adding all the attributes along with the unit
            Enumeration en = attrDetails.keys();

            // Hashtable enumeration order is unspecified, so which attribute receives which id is
            // not fixed from one run to another.
            while (en.hasMoreElements()) {
                attriIdToReturn++;

                String attrName = (String) en.nextElement();
                Properties attrProps = (Properties) attrDetails.get(attrName);

                String unit = attrProps.getProperty("unit");
                String displayName = attrProps.getProperty("displayName");

                String attrQuery = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS)"
                        + " values(" + attriIdToReturn + ",'" + type + "','" + attrName + "','0','" + displayName + "','" + unit + "'" + ")";
                AMConnectionPool.executeUpdateStmt(attrQuery);

                String insertDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('" + healthAttrId + "','" + attriIdToReturn + "')";
                AMConnectionPool.executeUpdateStmt(insertDependencyQuery);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (set != null) {
                    set.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * This method adds the resource to the AM_ManagedObject table unless a resource with the same
     * name and type is already present.
     */
    public static Hashtable addAMMOTable(String resourceName, String type, String dispName) {
        // Matches on name and type together, so the same name with another type creates a second
        // object. The returned table holds RESID as a string and ALREADYADDED; after a failure it
        // may be empty.
        Hashtable table = new Hashtable();
        ResultSet rs = null;

        try {
            int resId = -1;
            boolean alreadyAdded = false;

            AMConnectionPool.getInstance();
            String selectQuery = "select RESOURCEID from AM_ManagedObject where "
                    + "RESOURCENAME='" + resourceName + "'"
                    + " and TYPE='" + type + "'";
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                alreadyAdded = true;
                table.put("RESID", rs.getString("RESOURCEID"));
                table.put("ALREADYADDED", alreadyAdded);
            }
            if (alreadyAdded) {
                return table;
            }

            // The new object learns its RESOURCEID from the DAO's create call, and the id is read
            // back from the object afterwards.
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourceName);
            ammo.setType(type);
            ammo.setDISPLAYNAME(dispName);
            ammo.setDESCRIPTION("OpManager Device Monitor for " + resourceName);
            dao.create(ammo);
            
            resId = ammo.getRESOURCEID();
            table.put("RESID", resId + "");
            table.put("ALREADYADDED", alreadyAdded);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return table;
    }

    /*
     * This method inserts the new type and categories into the AM_ManagedResourceType table.
     */
    public static void addAMManResourcetypeTable(String type, String category, String productName) throws Exception {

        AMConnectionPool.getInstance();
        String insertQuery = null;

        String displayType = type;
        // The display type is the text between the first and last hyphen, e.g. "<prefix>Router-3"
        // gives "Router". A type with fewer than two hyphens makes substring throw, and the
        // exception reaches the caller.
        int startIndex = displayType.indexOf("-");
        int lastIndex = displayType.lastIndexOf("-");

        String imgPath = "";
        // The icon is chosen from the category by the first matching word in this order, ignoring
        // case, e.g. a category containing both "switch" and "router" gets the router icon because
        // router is tested first.
        String tempType = category.toLowerCase();
        if (tempType.contains("router")) {
            imgPath = "/images/icon_router.gif";
        } else if (tempType.contains("interface")) {
            imgPath = "/images/icon_interface.gif";
        } else if (tempType.contains("firewall")) {
            imgPath = "/images/icon_firewall.gif";
        } else if (tempType.contains("wireless")) {
            imgPath = "/images/icon_wireless.gif";
        } else if (tempType.contains("domaincontrollers")) {
            imgPath = "/images/icon_domaincontroller.gif";
        } else if (tempType.contains("switch")) {
            imgPath = "/images/icon_switch.gif";
        } else if (tempType.contains("printer")) {
            imgPath = "/images/icon_printer.gif";
        } else if (tempType.contains("voip")) {
            imgPath = "/images/icon_voip.gif";
        } else if (tempType.contains("ups")) {
            imgPath = "/images/icon_ups.gif";
        } else {
            imgPath = "/images/icon_monitors_nwd.gif";
        }
        displayType = displayType.substring(startIndex + 1, lastIndex);

        // For the one product name tested here a fixed icon is used instead of the category icon;
        // the rest of the row is the same in both branches.
        if (productName.equals("OpStor")) {
            // The id comes from DBQueryUtil.getIncrementedID on AM_ManagedResourceType; type fills
            // RESOURCETYPE and DESCRIPTION, and the display type fills DISPLAYNAME and SHORTNAME.
            insertQuery = "insert into AM_ManagedResourceType "
                    + "(RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) "
                    + "VALUES(" + DBQueryUtil.getIncrementedID("RESOURCETYPEID", "AM_ManagedResourceType") + ",'" + type + "','NWD'" + "," + "'" + category + "'" + "," + "'" + displayType + "'" + "," + "'" + type + "'" + "," + "'/images/icon_monitors_San.gif'" + ","
                    + "'" + displayType + "'" + " )";
        } else {
            insertQuery = "insert into AM_ManagedResourceType "
                    + "(RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) "
                    + "VALUES(" + DBQueryUtil.getIncrementedID("RESOURCETYPEID", "AM_ManagedResourceType") + ",'" + type + "','NWD'" + "," + "'" + category + "'" + "," + "'" + displayType + "'" + "," + "'" + type + "'" + "," + "'" + imgPath + "'" + ","
                    + "'" + displayType + "'" + " )";
        }
        AMConnectionPool.executeUpdateStmt(insertQuery);
    }

    /*
     * This method inserts the availability and health attributes created for the external products
     * into the AM_ATTRIBUTES table.
     */
    public static Hashtable addAMAttributesTable(String type) {
        // Works once per type: an existing TYPE '2' attribute is returned with ALREADYADDED true
        // and nothing is inserted.
        Hashtable table = new Hashtable();
        int attriIdToReturn = 10000 + 1;
        ResultSet rs = null;
        ResultSet set = null;

        try {
            AMConnectionPool.getInstance();
            String selectQuery = "select ATTRIBUTEID from AM_ATTRIBUTES where "
                    + "AM_ATTRIBUTES.RESOURCETYPE='" + type + "'"
                    + " and TYPE='2'";
            int tempHealthId = -1;
            boolean typeAlreadyPresent = false;
            set = AMConnectionPool.executeQueryStmt(selectQuery);
            if (set.next()) {
                typeAlreadyPresent = true;
                table.put("HEALTHATTRID", set.getInt("ATTRIBUTEID"));
                table.put("ALREADYADDED", typeAlreadyPresent);
            }
            if (typeAlreadyPresent) {
                return table;
            }

            int minResId = 10000;
            String query = "SELECT max(ATTRIBUTEID) FROM AM_ATTRIBUTES where ATTRIBUTEID>" + minResId;
            rs = AMConnectionPool.executeQueryStmt(query);
            // Example: if the highest id above 10000 is 10005, availability gets 10006 and health
            // 10007; with none, both start from 10000 and become 10001 and 10002.
            if (rs.next()) {
                // max() is NULL, read as 0, while no id above minResId exists yet.
                attriIdToReturn = Math.max(rs.getInt(1), minResId);
                attriIdToReturn++;
            }
            String availabilityQuery = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME)"
                    + " values("
                    + attriIdToReturn + "," + "'" + type + "'" + "," + "'" + "Availability" + "'" + "," + "'" + "1" + "'" + "," + "'" + "Availability" + "'"
                    + ")";
            AMConnectionPool.executeUpdateStmt(availabilityQuery);
            attriIdToReturn++;

            String healthQuery = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values("
                    + attriIdToReturn + "," + "'" + type + "'" + "," + "'" + "Health" + "'" + "," + "'" + "2" + "'" + "," + "'" + "Health" + "'"
                    + ")";
            AMConnectionPool.executeUpdateStmt(healthQuery);

            // Health is stored as parent of availability, and the returned HEALTHATTRID is the
            // health id; callers derive availability as that id minus one.
            String insertDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('" + attriIdToReturn + "','" + (attriIdToReturn - 1) + "')";
            AMConnectionPool.executeUpdateStmt(insertDependencyQuery);

            table.put("HEALTHATTRID", attriIdToReturn);
            table.put("ALREADYADDED", typeAlreadyPresent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closeStatement(set);
        }
        return table;
    }

    /**
     * Insert the Parent Child Mapper table
     */
    public static void insertParentChild(String parentid, String childid) {
        // Both ids are parsed before the try, so non-numeric input throws to the caller. The
        // relation row is created by DBUtil.insertParentChildMapper; only a delete for the pair is
        // written to the replication file, and attribute dependencies between parent and child are
        // then added.
        AMConnectionPool.getInstance();
        long id = DBUtil.insertParentChildMapper(Integer.parseInt(parentid), Integer.parseInt(childid));
        String replaceQuery1 = "Delete from AM_PARENTCHILDMAPPER where " + "PARENTID=" + parentid + " & CHILDID=" + childid;
        String replaceQuery2 = "insert into AM_PARENTCHILDMAPPER "
                + "(RELATIONSHIPID,PARENTID,CHILDID) "
                + "values ("
                + id + "," + parentid + "," + childid + ")";
        try {
            EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
            new AMAttributesDependencyAdder().addDependentAttributes(Integer.parseInt(parentid), Integer.parseInt(childid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callApplyRCAForThisMG(String haid) {

        try {
            // Recomputes the group's own availability and health by running RCA on the fixed ids
            // 17 and 18, the same parents that insertAMAttriDependencyTable links every new type
            // to.
            long currentTime = System.currentTimeMillis();
            int avaId = -1;
            avaId = 17;
            int health = 0;
            int avaStatus = -1;
            health = new AMRCAnalyser().applyRCA(Integer.parseInt(haid), avaId, currentTime, true, true, 1);
            int healthId = 18;
            health = new AMRCAnalyser().applyRCA(Integer.parseInt(haid), healthId, currentTime, true, false, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert into the AM_ATTRIBUTESDEPENDENCY table. The inserted query is also written into the
     * log file for db replication.
     *
     * @param healthId
     * @throws Exception
     */
    public static void insertAMAttriDependencyTable(int healthId) throws Exception {
        // Links health id h under parent 18 and availability h-1 under parent 17, e.g. h 10002
        // gives (18,10002) and (17,10001). Each insert runs here and is written to the replication
        // file as a delete followed by the same insert.
        AMConnectionPool.getInstance();
        String insertquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('18'," + healthId + ")";
        String replaceQuery1 = "Delete from AM_ATTRIBUTESDEPENDENCY where PARENTID='18' & CHILDID='" + healthId + "'";
        String replaceQuery2 = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('18'," + healthId + ")";
        AMConnectionPool.executeUpdateStmt(insertquery);
        EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
        EnterpriseUtil.addUpdateQueryToFile(replaceQuery2);

        int avaId = healthId - 1;
        insertquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('17'," + avaId + ")";
        replaceQuery1 = "Delete from AM_ATTRIBUTESDEPENDENCY where PARENTID='17' & CHILDID='" + avaId + "'";
        replaceQuery2 = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values('17'," + avaId + ")";
        AMConnectionPool.executeUpdateStmt(insertquery);
        EnterpriseUtil.addUpdateQueryToFile(replaceQuery1);
        EnterpriseUtil.addUpdateQueryToFile(replaceQuery2);
    }

    /**
     * Uses a bound parameter, so names with quotes need no escaping. Returns "-1" when no managed
     * object has the name or on error; if several have it, the first row returned wins.
     */
    public static String getResId(String resName) {
        String resourceId = "-1";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCEID"
                    + " FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=?");
            ps.setString(1, resName);
            rs = ps.executeQuery();
            if (rs.next()) {
                resourceId = rs.getString("RESOURCEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }
        return resourceId;
    }

    /**
     * Returns null rather than an empty array when the router has no interfaces, which is why
     * callers test for null before calling deleteExtDevice; getAllInterfaceIds returns an empty
     * array instead.
     */
    public static String[] getInterfaceIds(String resName) {
        String[] resourceIds = null;
        ResultSet rs = null;
        try {
            ArrayList<String> list = new ArrayList<String>();
            // An interface is counted only if it has a managed object, an ExternalDeviceDetails
            // row and an interface row naming this router.
            rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID, "
                    + "AM_ManagedObject.RESOURCENAME from AM_ManagedObject INNER JOIN "
                    + "ExternalDeviceDetails on ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME"
                    + " INNER JOIN ExternalDeviceInterfaceDetails on "
                    + "ExternalDeviceInterfaceDetails.NAME =ExternalDeviceDetails.NAME where "
                    + "ExternalDeviceInterfaceDetails.ROUTERNAME='" + DBQueryUtil.addEscapeSequence(resName) + "'");
            while (rs.next()) {
                list.add(rs.getString("RESOURCEID"));
            }
            AMLog.debug("Interface ids: > \n" + list);
            if (list.size() > 0) {
                resourceIds = (String[]) list.toArray(new String[list.size()]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return resourceIds;
    }

    /**
     * Returns "-1" when no ExternalDeviceDetails row has the escaped name.
     */
    public static String getDisplayName(String resName) {
        String displayName = "-1";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select DISPLAYNAME FROM"
                    + " ExternalDeviceDetails WHERE ExternalDeviceDetails.NAME='" + DBQueryUtil.addEscapeSequence(resName) + "'");
            if (rs.next()) {
                displayName = rs.getString("DISPLAYNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return displayName;
    }

    public static void doBVNotificationToOPM(Hashtable toNotifier, HttpServletRequest request, String haid) {
        // The admin server of this setup never sends the notice.
        if (EnterpriseUtil.isIt360MSPAdminServer) {
            return;
        }
        try {
            // Nothing is sent without a real group id; "-1" counts as none.
            if (haid != null && !haid.equals("-1")) {
                String ownersList = getOwnersListAsString(haid);
                if (ownersList != null && !ownersList.equals("-1") && !ownersList.equals("")) {
                    toNotifier.put("owners", ownersList);
                }
                // The requesting user and a clone of the request's cookie array travel with the
                // notice; without a request the user is "admin".
                if (request != null) {
                    toNotifier.put("userName", request.getUserPrincipal().getName());
                    toNotifier.put("cookies", request.getCookies().clone());
                } else {
                    toNotifier.put("userName", "admin");
                }

                Properties opmDeviceDetails = BSIntegUtil.getOPMResources(haid);
                String opmDevices = "";
                String opmInterfaces = "";
                // The device and interface lists each lose their last character, e.g. "r1,r2,"
                // becomes "r1,r2"; blank lists are not added to the notice.
                if (opmDeviceDetails != null && !opmDeviceDetails.isEmpty()) {
                    opmDevices = opmDeviceDetails.getProperty("DEVICES_LIST");
                    opmInterfaces = opmDeviceDetails.getProperty("INTERFACES_LIST");
                    if (opmDevices != null && !opmDevices.trim().equals("")) {
                        opmDevices = opmDevices.substring(0, opmDevices.length() - 1);
                        toNotifier.put("DEVICES_LIST", opmDevices);
                    }
                    if (opmInterfaces != null && !opmInterfaces.trim().equals("")) {
                        opmInterfaces = opmInterfaces.substring(0, opmInterfaces.length() - 1);
                        toNotifier.put("INTERFACES_LIST", opmInterfaces);
                    }
                   // A Rename action is kept; otherwise the action is AddOrModify when the group
                   // holds product resources and allDevicesRemoved when it holds none.
                   if (toNotifier.containsKey("action") && toNotifier.get("action").equals("Rename")) {
                    		toNotifier.put("action", "Rename");
                    } else {
                        toNotifier.put("action", "AddOrModify");
                    }
                } else {
                    if (toNotifier.containsKey("action") && toNotifier.get("action").equals("Rename")) {
                		    toNotifier.put("action", "Rename");
                    } else {
                    	toNotifier.put("action", "allDevicesRemoved");
                    }
                }
                try {
                    toNotifier.put("EventType", "Updated");
                    AMLog.debug("In createBusinessService : toNotifier -  " + toNotifier);
                    MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
                    // The notifier is one shared instance, so setProperties and run happen inside
                    // one lock on it, and two notices sent from here cannot interleave between the
                    // two calls. The caller does not wait for this thread.
                    Thread t = new Thread(() -> { synchronized (notifyConsole) { notifyConsole.setProperties(toNotifier); notifyConsole.run(); } });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param haid
     * @return comma separated user names of the group owners, or "-1" on error
     */
    public static String getOwnersListAsString(String haid) {
        // Joins owner user names with commas in query order, e.g. a and b give "a,b"; a group
        // without owners gives "".
        String ownersList = "";
        try {
            Vector ownersListVector = new Vector();
            String query = "select AM_UserPasswordTable.USERNAME from"
                    + " AM_UserPasswordTable Inner Join AM_HOLISTICAPPLICATION_OWNERS"
                    + " on AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID "
                    + " where AM_HOLISTICAPPLICATION_OWNERS.HAID=" + haid;
            ownersListVector = getQueryResultInVector(query);
            for (int i = 0; i < ownersListVector.size(); i++) {
                if (i >= 1) {
                    ownersList = ownersList + ","
                            + (String) ownersListVector.get(i);
                } else {
                    ownersList = ownersList + (String) ownersListVector.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
        return ownersList;
    }

    /**
     * The method insert the device details from the external product into the external device and
     * external device interface details table.
     *
     * @param root -Root nodes of the incoming xml file.
     * @param prodId-Id of the associated external product.
     * @param addedMap
     * @param prodName
     * @return ipAddressMap
     */
    public static HashMap insertIntoExtDevicesTables(Element root,
            int prodId, HashMap addedMap, HashMap deviceMap, String prodName, boolean onlyInsertIntoTable) {

        int totalDevices = 1;
        // A root named Devices holds many Device elements; any other root is treated as one
        // device, so totalDevices stays 1 and el stays the root.
        String tagName = root.getTagName(); //"Devices"
        NodeList listOfDevices = root.getElementsByTagName("Device");
        if (tagName.equals("Devices")) {
            totalDevices = listOfDevices.getLength();
        }
        HashMap ipAddressMap = new HashMap();
        PreparedStatement psExec = null;
        String reason = "";
        String idToAppend = "";
        Statement stmt = null;
        // On managed servers the server index becomes the type suffix; the admin server leaves it
        // empty.
        if (!EnterpriseUtil.isAdminServer()) {
            int masId = EnterpriseUtil.getManagedServerIndex();
            idToAppend = String.valueOf(masId);
        }
        try {
            AMConnectionPool.getInstance();
            stmt = AMConnectionPool.getConnection().createStatement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When the push-integration OEM check passes, the insert also stores product name, IP
            // address and alarm link and the IP map is filled; otherwise nine columns are written
            // and the returned map stays empty.
            if (OEMUtil.isRemove("enable.push.integ")) {
                psExec = AMConnectionPool.getConnection().prepareStatement(
                           "insert into ExternalDeviceDetails (PRODUCTID,NAME,"
                          + "DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,"
                          + "MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK) values(?,?,?,?,?,?,?,?,?,?,?,?)");
            } else {
                psExec = AMConnectionPool.getConnection().prepareStatement(
                           "insert into ExternalDeviceDetails (PRODUCTID,NAME,"
                          + "DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK) "
                          + "values(?,?,?,?,?,?,?,?,?)");
            }
            for (int i = 0; i < totalDevices; i++) {

                Element el = root;
                if (tagName.equals("Devices")) {
                    el = (Element) listOfDevices.item(i);
                }
                String deviceName = el.getAttribute("name");
                String deviceDisplayName = el.getAttribute("displayName");

                // Names and display names containing a double quote are URL-encoded with the
                // platform default charset, e.g. a"b becomes a%22b; other names are stored as
                // given.
                if (deviceName.indexOf("\"") != -1) {
                	deviceName = URLEncoder.encode(deviceName);
                }
                if (deviceDisplayName.indexOf("\"") != -1) {
                	deviceDisplayName = URLEncoder.encode(deviceDisplayName);
                }
                String ipAddress = null;
                // Display names are collected in deviceMap only when onlyInsertIntoTable is false.
                if (!onlyInsertIntoTable) {
                    deviceMap.put(deviceName, deviceDisplayName);
                }
                if (OEMUtil.isRemove("enable.push.integ")) {
                    ipAddress = el.getAttribute("ipAddress");
                    ipAddressMap.put(deviceName, ipAddress);
                }
                String deviceType = el.getAttribute("type");
                // For product "P", type "Router" and server index 2 the stored type is
                // "P-Router-2" and the category "P-" plus the sent category.
                deviceType = prodName + "-" + deviceType + "-" + idToAppend;
                String deviceCategory = el.getAttribute("category");
                deviceCategory = prodName + "-" + deviceCategory;
                String deviceAvaStatus = el.getAttribute("availabilityStatus");
                String deviceHealthStatus = el.getAttribute("healthStatus");
                // Example: health 3 with availability 1 gives health 4 and availability 1;
                // availability 2 gives availability 0 and health 1 whatever health was sent;
                // availability 6 becomes 1. Non-numeric statuses throw NumberFormatException,
                // which ends the whole loop through the outer catch.
                int healthStatus = Integer.parseInt(deviceHealthStatus);
                if (healthStatus == 2 || healthStatus == 3) {
                    healthStatus = 4;
                }
                int availabilityStatus = Integer.parseInt(deviceAvaStatus);
                if (availabilityStatus == 2) {
                    healthStatus = 1;
                    availabilityStatus = 0;
                }
                if (availabilityStatus == 0 || availabilityStatus == 2) {
                    availabilityStatus = 0;
                } else {
                    availabilityStatus = 1;
                }
                deviceHealthStatus = healthStatus + "";
                deviceAvaStatus = availabilityStatus + "";

                String deviceEventMessage = null;
                // Apostrophes are stripped and written back into the element, so later readers of
                // the same DOM see the stripped text. Health 4 turns "Health is clear" into
                // "Health is critical", and any down device reads "Resource is down"; an empty
                // message stays null, even for a down device.
                if (el.getAttribute("message") != null && !(el.getAttribute("message").equals(""))) {
                    if (el.getAttribute("message").contains("'")) {
                        el.setAttribute("message", ExtProdUtil.removeChar(el.getAttribute("message"), '\''));
                    }
                    deviceEventMessage = el.getAttribute("message");
                    if (healthStatus == 4 && deviceEventMessage.equalsIgnoreCase("Health is clear")) {
                        deviceEventMessage = "Health is critical";
                    }
                    if (availabilityStatus == 0) {
                        deviceEventMessage = "Resource is down";
                    }
                }
                // Devices already monitored get RCA now. Entries from getAddedExtDevices hold the
                // resource id at index 0 and the health attribute id at index 2, and their data
                // rows are only batched on stmt.
                if (addedMap.get(deviceName) != null) {
                    try {
                        ArrayList tempList = (ArrayList) addedMap.get(deviceName);
                        int resId = Integer.parseInt((String) tempList.get(0));
                        int healthAttriId = Integer.parseInt((String) tempList.get(2));
                        applyRCAForExtDevices(resId, healthAttriId, deviceAvaStatus, System.currentTimeMillis(), reason, deviceEventMessage, deviceHealthStatus, stmt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The stored link is "/" plus the Link element text plus "&extProdName=" and the
                // product; the alarm link is "/" plus the Alarm link, or just "/" when there is
                // none.
                String deviceJumpToLink = ExtProdUtil.getDeviceLink(el, "Link");
                String alarmLink = "";
                Properties alarmProps = ExtProdUtil.getAlarmDetails(el);
                if (alarmProps != null && alarmProps.getProperty("link") != null) {
                    alarmLink = alarmProps.getProperty("link");
                }
                deviceJumpToLink = "/" + deviceJumpToLink + "&extProdName=" + prodName;
                AMLog.debug("insertIntoExtDevicesTables ::: deviceJumoToLink - " + deviceJumpToLink + " alarmLink -" + alarmLink);
                psExec.setInt(1, prodId);
                psExec.setString(2, deviceName);
                psExec.setString(3, deviceDisplayName);
                psExec.setString(4, deviceType);
                psExec.setString(5, deviceCategory);
                psExec.setString(6, deviceAvaStatus);
                psExec.setString(7, deviceHealthStatus);
                psExec.setString(8, deviceEventMessage);
                psExec.setString(9, deviceJumpToLink);
                if (OEMUtil.isRemove("enable.push.integ")) {
                    psExec.setString(10, prodName);
                    psExec.setString(11, ipAddress);
                    psExec.setString(12, "/" + alarmLink);
                }
                try {
                    // A failed row insert, such as a duplicate, is printed and the loop goes on
                    // with the next device.
                    psExec.executeUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (psExec != null) {
                    psExec.close();
                }
                if (stmt != null) {
                    try {
                        // The data rows batched by applyRCAForExtDevices run here, after every
                        // device row was inserted; the statement is closed even when the batch
                        // fails.
                        stmt.executeBatch();
                    } finally {
                        stmt.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ipAddressMap;
    }

    /**
     * Availability becomes 0 for 0 or 2 and 1 otherwise, and the threshold goes to the
     * availability attribute, the health id minus one. A down resource gets RCA without message or
     * health, an up one with both. The data row only joins the caller's batch, so nothing is
     * stored until the caller runs executeBatch.
     */
    public static void applyRCAForExtDevices(int resId, int healthAttriId,
            String deviceAvaStatus, long time, String reason,
            String deviceEventMessage, String deviceHealthStatus,
            Statement stmt) {
        AMThresholdApplier threshold = new AMThresholdApplier();
        // deviceHealthStatus must be numeric text; generateAPMAlert passes "-1".
        int health = Integer.parseInt(deviceHealthStatus);
        int avaStatus = Integer.parseInt(deviceAvaStatus);
        if (avaStatus == 0 || avaStatus == 2) {
            avaStatus = 0;
        } else {
            avaStatus = 1;
        }
        AMLog.debug("ExtProdUtil ** applyRCAForExtDevices *** resId : " + resId + " * incoming deviceAvailabilityStatus : " + deviceAvaStatus + " * modifiedAvailStatus : " + avaStatus + " * health : " + health);
        threshold.applyThreshold(resId, (healthAttriId - 1), avaStatus, time, reason);
        if (avaStatus == 0) {
            health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time);
        } else {
            health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time,
                    deviceEventMessage,
                    Integer.parseInt(deviceHealthStatus));
        }
        try {
            // The insert names no columns, so the values go in table column order: resource id,
            // availability, health, response time -1 and time.
            String query = "insert into AM_ManagedObjectData values('"
                    + resId + "','" + avaStatus
                    + "','" + health
                    + "','-1','" + time
                    + "')";
            stmt.addBatch(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the text of the first matching descendant element and returns null when there is none.
     * Quotes become %22 and each %26 becomes &, e.g. a%26b="c" becomes a&b=%22c%22.
     */
    public static String getDeviceLink(Element ele, String tagName) {
        String linkValue = null;
        NodeList nl = ele.getElementsByTagName(tagName);
        if (nl != null && nl.getLength() > 0) {
            Element el = (Element) nl.item(0);
            linkValue = el.getFirstChild().getNodeValue();
		if (linkValue.indexOf("\"") != -1) {
			linkValue = linkValue.replaceAll("\"", "%22");
		}
		if (linkValue.indexOf("%26") != -1) {
			linkValue = linkValue.replaceAll("%26", "&");
		}
        }
        return linkValue;
    }

    /**
     * Returns null without an Alarm element; otherwise Properties with link, assignedto and
     * alarmGenDev, which holds the sourceIntf attribute, with missing attributes read as "". For a
     * non-empty link, entity comes from the last "&" part containing "entity", e.g.
     * "x=1&entity=9_3" gives "9_3"; quotes become %22 only after that.
     */
    public static Properties getAlarmDetails(Element ele) {
        NodeList nl = ele.getElementsByTagName("Alarm");
        Properties props = null;
        String linkValue="";
        String assignedTo="";
        String alarmGenDev = "";
        String entityValue = "";
        if (nl != null && nl.getLength() > 0) {
            props = new Properties();
            Element el = (Element) nl.item(0);            
            AMLog.debug("alarm element in getAlarmDetails method - "+el);
            linkValue = el.getAttribute("link");
            assignedTo = el.getAttribute("assignedto");
            alarmGenDev = el.getAttribute("sourceIntf");
            if(linkValue!=null && !(linkValue.equals(""))){

                StringTokenizer st = new StringTokenizer(linkValue, "&");
                while (st.hasMoreTokens()) {
                    String nextToken = st.nextToken();
                    if (nextToken.contains("entity")) {
                        String[] entity = nextToken.split("=");
                        entityValue = entity[1];
                    }
                }
                props.setProperty("entity", entityValue);
            }
            if (linkValue.indexOf("\"") != -1) {
                linkValue = linkValue.replaceAll("\"", "%22");
            }
            props.setProperty("link",linkValue);
            props.setProperty("assignedto",assignedTo);
            props.setProperty("alarmGenDev",alarmGenDev);

        }
        return props;
    }

    /**
     * Overwrites the message of every Interface element under root with the text from
     * getAlarmMessage, which may be "".
     */
    public static void changeInterfaceNodesMsg(Element root) {
        try {
            NodeList listOfInterfaces = root.getElementsByTagName("Interface");
            int noOfInterfaces = listOfInterfaces.getLength();
            for (int i = 0; i < noOfInterfaces; i++) {
                Element interfaceEle = (Element) listOfInterfaces.item(i);
                String healthAttr = interfaceEle.getAttribute("healthStatus");
                String availAttr = interfaceEle.getAttribute("availabilityStatus");
                interfaceEle.setAttribute("message", getAlarmMessage(healthAttr, availAttr));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Availability "2" wins with "Resource is down"; otherwise health "1" to "4" give "Health is
     * critical", and anything else, e.g. health "5", gives "". Null arguments throw.
     */
    public static String getAlarmMessage(String healthAttr, String availAttr) {
        if (availAttr.equals("2")) {
            return "Resource is down";
        } else if ((!availAttr.equals("2") && healthAttr.equals("1")) || (healthAttr.equals("2") || healthAttr.equals("3") || (healthAttr.equals("4")))) {
            return "Health is critical";
        } else {
            return "";
        }
    }

    public static void generateAPMAlert(Element el) {
        Statement stmt = null;
        try {
            String resName = el.getAttribute("name");
            String opmSeverity = el.getAttribute("severity");
            String message = el.getAttribute("message");
            String attrName = el.getAttribute("attrName");
            String resourceType = el.getAttribute("type");
            String availabilityStatus = el.getAttribute("availabilityStatus");
            String deviceType = FormatUtil.getModifiedType(resourceType, "OpManager");
            String resourceId = getResId(resName);
            long currentTime = System.currentTimeMillis();
            String severity = opmSeverity;
            // Sent severity "2" or "3" becomes "4" and "-1" becomes "5"; any other value passes
            // through unchanged.
            if (opmSeverity.equals("2") || opmSeverity.equals("3")) {
                severity = "4";
            }
            if (opmSeverity.equals("-1")) {
                severity = "5";
            }        	
            AMThresholdApplier threshold = new AMThresholdApplier();
            
            // Poll attributes that are not interface attributes count as availability, and a sent
            // severity below 5 becomes "1", e.g. "3" ends as "1", overriding the "4" set above.
            // Any other attribute name is first created for the type when it is missing.
            if (attrName.contains("_Poll") && !attrName.contains("IF-")) {
            	attrName = "Availability";
            	if (Integer.parseInt(opmSeverity) < 5) {
            		severity = "1";
            	}
            } else {
            	populateAttrDetails(attrName, resourceType, resourceId);
            }
            String attrId = DBUtil.getAttrID(deviceType, attrName);
            AMLog.debug("ExtProdUtil ** generateAPMAlert *** resourceId : "+resourceId+" * attrName : "+attrName+"* deviceType : "+deviceType+"* attrId : "+attrId);
            // The event is stored under the resolved attribute; RCA then runs on the resource's
            // health attribute with health "-1" and no message, and its data row is written
            // through a local batch.
            threshold.addEvent(resourceId, attrId, deviceType, 0, String.valueOf(currentTime), severity, message);
            AMConnectionPool.getInstance();
            stmt = AMConnectionPool.getConnection().createStatement();
            int healthAttriId = Constants.getHealthIDforResourceID(resourceId);
            applyRCAForExtDevices(Integer.parseInt(resourceId), healthAttriId, availabilityStatus, System.currentTimeMillis(), null, null, "-1", stmt);
            stmt.executeBatch();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void handleAlertPickupAndUnpickup(Element el) {
        try {
            String resName = el.getAttribute("name");
            Properties alarmDetails = getAlarmDetails(el);
            if(alarmDetails!=null) {

                // An alarm raised on an interface, shown by a non-empty sourceIntf, acts on that
                // interface instead of the device named in the element.
                if(alarmDetails.getProperty("alarmGenDev")!=null){
                    String alarmGenInterface = alarmDetails.getProperty("alarmGenDev");
                    if(alarmGenInterface!=null && !alarmGenInterface.equals("")){
                        resName = alarmGenInterface;
                    }
                }
                String assignedTo = alarmDetails.getProperty("assignedto");
                String resId = getResId(resName);
                AMLog.debug("Alarm Generated Device - "+resName+" & its resID -"+resId+", assignedTo value - "+assignedTo
                               +" , availabilty status -"+el.getAttribute("availabilityStatus"));
                // With a non-empty assignee the health entity "resId_healthId" is always synced,
                // and the availability entity too when the availability status is "2" or "6".
                if(assignedTo!=null && !(assignedTo.equals(""))){
                    if(el.getAttribute("availabilityStatus").equals("2") || el.getAttribute("availabilityStatus").equals("6")) {
                        String tempEntityForAvail = resId+"_"+Integer.toString(Constants.getAvailIDforResourceID(resId));
                        AMLog.debug("alert pickup/unpickup : tempEntityForAvail - "+tempEntityForAvail);
                        doAlertPickUpAndUnpickForEntity(tempEntityForAvail, assignedTo);
                    }
                    String tempEntityForHealth = resId+"_"+Integer.toString(Constants.getHealthIDforResourceID(resId));
                    AMLog.debug("alert pickup/unpickup : tempEntityForHealth - "+tempEntityForHealth);
                    doAlertPickUpAndUnpickForEntity(tempEntityForHealth, assignedTo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Collects Attr elements whose names the type from FormatUtil.getModifiedType lacks, with unit
	 * and display name, and adds them through addAMAttributesTable; a name repeated in the XML
	 * keeps its last values. Dependencies of the named resource are refreshed even when nothing
	 * was added.
	 */
	public static void populateAttrDetails(Element root, String devType,
			String resName) {
		try {
			Hashtable attrNameVsDetails = new Hashtable();
			String deviceType = FormatUtil.getModifiedType(devType, "OpManager");
			Vector attrNameList = DBUtil.getAttrNames(deviceType);
			NodeList listOfAttrs = root.getElementsByTagName("Attr");
			int noOfAttrs = listOfAttrs.getLength();

			for (int i = 0; i < noOfAttrs; i++) {
				Element AttrElement = (Element) listOfAttrs.item(i);
				String attrName = AttrElement.getAttribute("name");
				String unit = AttrElement.getAttribute("unit");
				String displayName = AttrElement.getAttribute("displayName");

				Properties attrProps = new Properties();
				
				if (!attrNameList.contains(attrName)) {
				attrProps.setProperty("unit", unit);
				attrProps.setProperty("displayName", displayName);
					attrNameVsDetails.put(attrName, attrProps);
			}
			}
			if(!attrNameVsDetails.isEmpty()) {
				// adding attrs
				ExtProdUtil.addAMAttributesTable(deviceType, attrNameVsDetails);
			}
			String resourceId = getResId(resName);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(Integer.parseInt(resourceId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
 
	/**
	 * One-attribute form used by generateAPMAlert: a missing attribute is added with the literal
	 * unit "unit" and its own name as display name. resourceId must be numeric text, or parseInt
	 * throws into the catch.
	 */
	public static void populateAttrDetails(String attrName, String devType,
			String resourceId) {
		try {
			Hashtable attrNameVsDetails = new Hashtable();
			String deviceType = FormatUtil.getModifiedType(devType, "OpManager");
			Vector attrNameList = DBUtil.getAttrNames(deviceType);
				
				if (!attrNameList.contains(attrName)) {
				Properties attrProps = new Properties();
					attrProps.setProperty("unit", "unit");
					attrProps.setProperty("displayName", attrName);
				attrNameVsDetails.put(attrName, attrProps);
			}
			if(!attrNameVsDetails.isEmpty()) {
				ExtProdUtil.addAMAttributesTable(deviceType, attrNameVsDetails);
			}
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(Integer.parseInt(resourceId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Compares the requested assignee with the alert's current WHO: "Unacknowledge" with no owner,
     * or the same owner, changes nothing; "Unacknowledge" with an owner unpicks it; any other name
     * picks the alert for that user, e.g. WHO "u1" with assignedTo "u2" picks it for u2.
     */
    public static void doAlertPickUpAndUnpickForEntity(String tempEntity, String assignedTo){

        String who = getAlertWho(tempEntity);
        AMLog.debug("alert pickup/unpickup : who value - "+who);
        if((assignedTo.equals("Unacknowledge") && who == null) || (who!=null && assignedTo.equals(who))){
            AMLog.debug("alert pickup/unpickup : returning - " + who);
            return;
        }
        if(assignedTo.equals("Unacknowledge")) {
            if (who != null) {
                AMLog.debug("alert pickup/unpickup : unpicking the alert - " + who);
                AlarmOperationsUtility.getInstance().unPickTheAlert(assignedTo, tempEntity);
            }
        } else{
            AMLog.debug("alert pickup/unpickup : picking up the alert - "+assignedTo);
            AlarmOperationsUtility.getInstance().pickTheAlert(assignedTo, tempEntity);
        }
    }


    /**
     * Returns WHO of the first Alert row for the entity, or null when there is no row or WHO is
     * null; doAlertPickUpAndUnpickForEntity treats both cases alike.
     */
    public static String getAlertWho(String entity) {
        String who = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select * FROM Alert WHERE Alert.ENTITY='" + entity + "'");
            if (rs.next()) {
                who = rs.getString("WHO");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return who;
    }
    
    /**
     * Maps resource name to a list of RESOURCEID, DISPLAYNAME, health ATTRIBUTEID and IPADDRESS,
     * all strings. insertIntoExtDevicesTables and getInterfaceDetails read indexes 0 and 2, so
     * this order must not change.
     */
    public static HashMap getAddedExtDevices(int prodId, boolean excludeInterfaces) {
    	HashMap addedMap = new HashMap();
    	ResultSet set = null;
    	try {
    		String selectQuery = "select RESOURCENAME,RESOURCEID,"
    			+ "AM_ManagedObject.DISPLAYNAME,ATTRIBUTEID,IPADDRESS from "
    			+ "AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where "
    			+ "AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID "
    			+ "and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and"
    			+ " AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID="
    			+  prodId;
    		// Interface monitors are recognised by their type prefix and left out on request.
    		if(excludeInterfaces){
    			selectQuery += " and AM_ManagedObject.TYPE NOT LIKE 'OpManager-Interface%'";
    		}
    		AMConnectionPool.getInstance();
    		ArrayList tempList=null;
    		set = AMConnectionPool.executeQueryStmt(selectQuery);
    		while(set.next()) {
    			tempList = new ArrayList();
    			tempList.add(set.getString("RESOURCEID"));
    			tempList.add(set.getString("DISPLAYNAME"));
    			tempList.add(set.getString("ATTRIBUTEID"));
    			tempList.add(set.getString("IPADDRESS"));
    			addedMap.put(set.getString("RESOURCENAME"), tempList);
    		}		
    	} catch (Exception exc) {
    		exc.printStackTrace();
    	} finally {
    		AMConnectionPool.closeStatement(set);
    	}
    	return addedMap;
    }
    
    /**
     * Copies the list into an array and hands it to IntegProdDBUtil.deleteExtDevice, not to
     * deleteExtDevice of this class; every element must be a String or the cast throws.
     */
    public static void deleteExtDevices(ArrayList toDeleteList){
    	String delete[] = new String[toDeleteList.size()];
		for (int i = 0; i < toDeleteList.size(); i++) {
			delete[i] = (String) toDeleteList.get(i);
		}
		IntegProdDBUtil.deleteExtDevice(delete);
    }
    
    /**
     * This method is used for saving the xml file
     * with prettyprint option.
     * @param doc XML Document
     */
    public static void saveDocument(Document doc, String dirName, String fileName ){
        String outputFileStr = dirName + File.separator +fileName ;
        try {
            File dir = new File(dirName);
            if(!dir.exists())
            {
                // mkdir creates only the last directory level, so the parent directory must
                // already exist.
                dir.mkdir();
            }
            File outputFile = new File(dirName, fileName);
            if(!outputFile.exists())
            {
                outputFile.createNewFile();
            }
        
            doc.getDoctype();
            // The document is written indented in ISO-8859-1 and replaces any earlier content of
            // the file; the stream is closed even when the transform fails.
            TransformerFactory fac = TransformerFactory.newInstance();
            Transformer transformer = fac.newTransformer();

            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("encoding", "ISO-8859-1");

            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                StreamResult result = new StreamResult(fos);
                DOMSource source = new DOMSource(doc);
                transformer.transform(source, result);
            } finally {
                fos.close();
            }
            AMLog.debug("Successfully saved the OPM-APM Synch File at " + outputFileStr );
        } catch(Exception e) {
            AMLog.debug("ProdIntegThread * Exception while copying the servlet contents into file : " + outputFileStr + " * reason : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static  HashMap getInterfaceDetails(Element root, HashMap deviceMap,
            HashMap addedMap, int prodID, String updateType, String prodName) {
        int totalInterfaceofDevice = 0;
        AMConnectionPool pool = null;
        Statement stmt = null;
        int attrId = -1;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        String query = "";
        String idToAppend = "";
        // Same server-index suffix as insertIntoExtDevicesTables, used in the interface type
        // "<prefix>Interface-" plus the index.
        if (!EnterpriseUtil.isAdminServer()) {
            int masId = EnterpriseUtil.getManagedServerIndex();
            idToAppend = String.valueOf(masId);
        }
        try {
            pool = AMConnectionPool.getInstance();
            stmt = AMConnectionPool.getConnection().createStatement();
            // A full update first deletes every interface row of the product in both tables, so
            // the loop below can insert them all again.
            if (updateType != null && updateType.equalsIgnoreCase("FULLUPDATE")) {
                String deleteQuery1 = "delete from ExternalDeviceInterfaceDetails where PRODUCTID=" + prodID;
                AMConnectionPool.executeUpdateStmt(deleteQuery1);
                String deleteQuery2 = "delete from ExternalDeviceDetails where TYPE like 'OpManager-Interface-%' and PRODUCTID=" + prodID;
                AMConnectionPool.executeUpdateStmt(deleteQuery2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                ps1 = AMConnectionPool.getConnection().prepareStatement(
                        "insert into ExternalDeviceDetails "
                        + "(PRODUCTID,NAME,DISPLAYNAME,TYPE,"
                        + "CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,PRODNAME,IPADDRESS,ALARMLINK)"
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?)");
                ps2 = AMConnectionPool.getConnection().prepareStatement("insert into ExternalDeviceInterfaceDetails "
                        + "(PRODUCTID, NAME, ROUTERNAME, IFINDEX, INSPEED, "
                        + "OUTSPEED, LINK,ROUTERIPADDRESS) "
                        + "values(?,?,?,?,?,?,?,?)");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //getting all interface

            {
                // The root is a single device; its name, IP and display name are copied into each
                // interface row.
                Element el = root;
                String routerName = el.getAttribute("name");
                String ipAddress = el.getAttribute("ipAddress");
				String displayName = el.getAttribute("displayName");
                NodeList listOfInterfaces = el.getElementsByTagName("Interface");
                totalInterfaceofDevice = listOfInterfaces.getLength();

                for (int j = 0; j < totalInterfaceofDevice; j++) {
                    Element interfaces = (Element) listOfInterfaces.item(j);
                    String deviceName = interfaces.getAttribute("name");
                    String intfAlarmLink = "";
					// getAttribute returns "" rather than null for a missing attribute, so an
					// interface without IntfAlarmLink stores the alarm link "/".
					if(interfaces.getAttribute("IntfAlarmLink") != null) {
						intfAlarmLink = interfaces.getAttribute("IntfAlarmLink");
					}
                    String deviceHealthStatus = interfaces.getAttribute("healthStatus");
                    String deviceAvailabilityStatus = interfaces.getAttribute("availabilityStatus");
                    // Same normalization as for devices: health 2 or 3 becomes 4, availability 2
                    // becomes 0 with health 1, and any other non-zero availability becomes 1.
                    int healthStatus = Integer.parseInt(deviceHealthStatus);
                    int availabilityStatus = Integer.parseInt(deviceAvailabilityStatus);

                    if (healthStatus == 2 || healthStatus == 3) {
                        healthStatus = 4;
                    }
                    if (availabilityStatus == 2) {
                        healthStatus = 1;
                        availabilityStatus = 0;
                    }
                    if (availabilityStatus == 0 || availabilityStatus == 2) {
                        availabilityStatus = 0;
                    } else {
                        availabilityStatus = 1;
                    }
                    deviceHealthStatus = healthStatus + "";
                    deviceAvailabilityStatus = availabilityStatus + "";
                    String deviceEventMessage = null;
                    if (interfaces.getAttribute("message") != null && !(interfaces.getAttribute("message").equals(""))) {
                        if (interfaces.getAttribute("message").contains("'")) {
                            interfaces.setAttribute("message", ExtProdUtil.removeChar(interfaces.getAttribute("message"), '\''));
                        }
                        deviceEventMessage = interfaces.getAttribute("message");
                        if (healthStatus == 4 && deviceEventMessage.equalsIgnoreCase("Health is clear")) {
                            deviceEventMessage = "Health is critical";
                        }
                        if (availabilityStatus == 0) {
                            deviceEventMessage = "Resource is down";
                        }
                    }
					// Interfaces that already have a monitor get RCA; their data rows join the
					// batch run after the loop.
					if(addedMap.get(deviceName) != null) {
					    ArrayList tempList = (ArrayList)addedMap.get(deviceName);
						try{
							if(tempList != null) {
								int resId = Integer.parseInt((String)tempList.get(0));
								int healthAttriId = Integer.parseInt((String)tempList.get(2));
	                            AMLog.debug("from tempList -  resId > "+resId+", healthAttriId - "+healthAttriId);
	                            applyRCAForExtDevices(resId, healthAttriId,  availabilityStatus + "", System.currentTimeMillis(), "",  deviceEventMessage, healthStatus + "", stmt);

							}							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
                    //inserting into the maphashmap
                    deviceMap.put(deviceName, interfaces.getAttribute("displayName") + "(" + displayName + ")");

                    // "FULLUPDATE" and "DEVICE_ADDED" insert a row into each table, with the
                    // display name stored as interface name and device name in parentheses, e.g.
                    // "Gi0/1(core1)"; any other update type only updates alarm link and statuses
                    // of rows matched by interface name.
                    if (updateType != null && (updateType.equalsIgnoreCase("FULLUPDATE") 
					|| updateType.equalsIgnoreCase("DEVICE_ADDED"))) {
                        try {
                            ps1.setInt(1, prodID);
                            ps1.setString(2, deviceName);
                            ps1.setString(3, interfaces.getAttribute("displayName") + "(" + displayName + ")");
                            ps1.setString(4, "OpManager-Interface-" + idToAppend);
                            ps1.setString(5, "OpManager-Interface");
                            ps1.setString(6, deviceAvailabilityStatus);
                            ps1.setString(7, deviceHealthStatus);
                            ps1.setString(8, deviceEventMessage);
                            ps1.setString(9, "/" + interfaces.getAttribute("link") + "&extProdName=" + prodName);
                            ps1.setString(10, prodName);
                            ps1.setString(11, ipAddress);
							ps1.setString(12, "/" + intfAlarmLink);
                            ps1.executeUpdate();

                            ps2.setInt(1, prodID);
                            ps2.setString(2, deviceName);
                            ps2.setString(3, routerName);
                            ps2.setString(4, interfaces.getAttribute("ifIndex"));
                            ps2.setString(5, interfaces.getAttribute("inSpeed"));
                            ps2.setString(6, interfaces.getAttribute("outSpeed"));
                            ps2.setString(7, interfaces.getAttribute("link"));
                            ps2.setString(8, ipAddress);
                            ps2.executeUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // neither full update nor device addition: only the status is updated
                        query = "update ExternalDeviceDetails set ALARMLINK=?,AVASTATUS=?,HEALTHSTATUS=? where NAME=?";
                        AMConnectionPool.getInstance();
                        try {
                            executeParameterizedUpdate(query, "/" + intfAlarmLink, deviceAvailabilityStatus, deviceHealthStatus, deviceName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs the data rows that applyRCAForExtDevices added to the batch inside the loop.
            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
                if (ps2 != null) {
                    ps2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the deviceMap that was passed in, now holding each interface name with its
        // combined display name.
        return deviceMap;
    }
    
    public static void doDeviceUpdation(Element root, int resId, int healthAttriId, int prodId, String prodName)
    {
        String extDevDetUpdateQry = "";
        String extDevDetHealthAvailUpdateQry = "";
        String manObjectUpdateQry = "";
		String unmanagedNodeQry = "";
        Statement stmt = null;
        String idToAppend = "";
        String reason = "";
        if (!EnterpriseUtil.isAdminServer()) {
            int masId = EnterpriseUtil.getManagedServerIndex();
            idToAppend = String.valueOf(masId);
        }
        try {
            AMConnectionPool.getInstance();
            stmt = AMConnectionPool.getConnection().createStatement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
		    Element el = root;
		    String deviceName = el.getAttribute("name");
		    String deviceDisplayName = el.getAttribute("displayName");
			// Names with double quotes are URL-encoded the same way insertIntoExtDevicesTables
			// stored them, so the lookups by name find the stored rows.
			if (deviceName.indexOf("\"") != -1) {
				deviceName = URLEncoder.encode(deviceName);
			}
			if (deviceDisplayName.indexOf("\"") != -1) {
				deviceDisplayName = URLEncoder.encode(deviceDisplayName);
			}
		    String ipAddress = el.getAttribute("ipAddress");
		    String deviceType = el.getAttribute("type");
		    deviceType = prodName + "-" + deviceType + "-" + idToAppend;
		    String deviceCategory = el.getAttribute("category");
		    deviceCategory = prodName + "-" + deviceCategory;
		    String deviceAvaStatus = el.getAttribute("availabilityStatus");
		    String deviceHealthStatus = el.getAttribute("healthStatus");
		    int healthStatus = Integer.parseInt(deviceHealthStatus);
		    if (healthStatus == 2 || healthStatus == 3) {
		    	healthStatus = 4;
		    }
		    // Health status 7 puts the resource into AM_UnManagedNodes when absent, and any other
		    // status takes it out when present; the statement prepared here runs later with the
		    // other updates.
		    if (healthStatus == 7) {
		    	if(!checkInUnManageNode(getResId(deviceName))) {
		    		unmanagedNodeQry = "insert into AM_UnManagedNodes(resid) values("+getResId(deviceName)+")";
		    	}
		    }else{
		    	if(checkInUnManageNode(getResId(deviceName))) {
		    		unmanagedNodeQry = "delete from AM_UnManagedNodes where resid="+getResId(deviceName);
		    	}
		    }
		    // Normalization as in insertIntoExtDevicesTables, applied after the 7 check, so health
		    // 7 is stored as 7 unless availability is 2.
		    int availabilityStatus = Integer.parseInt(deviceAvaStatus);
		    if (availabilityStatus == 2) {
		    	healthStatus = 1;
		    	availabilityStatus = 0;
		    }
		    if (availabilityStatus == 0 || availabilityStatus == 2) {
		    	availabilityStatus = 0;
		    } else {
		    	availabilityStatus = 1;
		    }
		    deviceHealthStatus = healthStatus + "";
		    deviceAvaStatus = availabilityStatus + "";

		    String deviceEventMessage = null;
		    if (el.getAttribute("message") != null && !(el.getAttribute("message").equals(""))) {
		    	if (el.getAttribute("message").contains("'")) {
		    		el.setAttribute("message", ExtProdUtil.removeChar(el.getAttribute("message"), '\''));
		    	}
		    	deviceEventMessage = el.getAttribute("message");
		    	if (healthStatus == 4 && deviceEventMessage.equalsIgnoreCase("Health is clear")) {
		    		deviceEventMessage = "Health is critical";
		    	}
		    	if (availabilityStatus == 0) {
		    		deviceEventMessage = "Resource is down";
		    	}
		    }
		    // Unlike insertion, alarmLink stays null when there is no Alarm link, and the
		    // ALARMLINK column is then left out of the update.
		    String deviceJumpToLink = ExtProdUtil.getDeviceLink(el, "Link");
		    String alarmLink = null;
		    Properties alarmProps = ExtProdUtil.getAlarmDetails(el);
		    if (alarmProps != null && alarmProps.getProperty("link") != null) {
		    	alarmLink = "/" + alarmProps.getProperty("link");
		    }
		    deviceJumpToLink = "/" + deviceJumpToLink + "&extProdName=" + prodName;
		    AMLog.debug("doDeviceUpdation ::: deviceJumoToLink - " + deviceJumpToLink
		    		+ " alarmLink -" + alarmLink);

		    // ExternalDeviceDetails rows are found through the name of the managed object with
		    // this device's id; PRODUCTID is inlined as a number and the other values are bound.
		    String[] extDevDetUpdateParams = {deviceDisplayName, deviceType, deviceCategory, deviceJumpToLink, prodName, ipAddress};
		    extDevDetUpdateQry = "update ExternalDeviceDetails set PRODUCTID=" + prodId + " ,"
		    		+ "DISPLAYNAME=?"
		    		+ " ,TYPE=?"
		    		+ " ,CATEGORY=?"
		    		+ " ,LINK=?"
		    		+ " ,PRODNAME=?"
		    		+ " ,IPADDRESS=?"
		    		+ " where NAME= (select RESOURCENAME from AM_ManagedObject"
		    		+ " where RESOURCEID=" + getResId(deviceName) + ")";

		    // The SET list must keep the order produced by toHealthAvailParams: availability,
		    // health, then the optional message and alarm link.
		    extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set"
		    		+ " AVASTATUS=? "
		    		+ ",HEALTHSTATUS=?"
		    		+ ((deviceEventMessage != null) ? ",MESSAGE=?" : "")
		    		+ ((alarmLink != null) ? ",ALARMLINK=?" : "")
		    		+ " where NAME= (select RESOURCENAME from AM_ManagedObject"
		    		+ " where RESOURCEID=" + getResId(deviceName) + ")";
		    String[] extDevDetHealthAvailParams = toHealthAvailParams(deviceAvaStatus, deviceHealthStatus, deviceEventMessage, alarmLink);

		    String[] manObjectUpdateParams = {deviceType, deviceDisplayName};
		    manObjectUpdateQry = "update AM_ManagedObject set TYPE=?, DISPLAYNAME=?"
		    		+ " where RESOURCEID=" + getResId(deviceName);

		    String currentDisplayName = DBUtil.getDisplaynameforResourceID(Integer.toString(resId));
	        String oldIpAddress = getIpAddressForResource(deviceName);
			// Interface display names become interface name plus device display name in
			// parentheses, and their statuses are refreshed first; the IP is pushed to interface
			// rows only when it differs from the stored one.
			updateInterfacesNames(root, deviceDisplayName);
			if (!oldIpAddress.equals(ipAddress)) {
				updateIPAddress(deviceName, ipAddress);
			}
			// When the alarm came from another resource, such as one of this router's interfaces,
			// the status update and RCA move to it: its id, its health attribute and its raw
			// availability from the XML replace the device's, while health status and message stay
			// the device's.
			if (alarmProps != null && !alarmProps.isEmpty()) {
				String alarmGenDev = alarmProps.getProperty("alarmGenDev");
				if(alarmGenDev != null && !alarmGenDev.equals("")) {
					int alarmGenResId = Integer.parseInt(getResId(alarmGenDev));
					if(resId != alarmGenResId) {
						if (alarmGenDev.indexOf("\"") != -1) {
							alarmGenDev = URLEncoder.encode(alarmGenDev);
						}
						deviceName = alarmGenDev;
						resId = alarmGenResId;
						Properties props = getSpecifiedInterfaceDetails(el, alarmGenDev,Integer.toString(alarmGenResId));
						if(props != null && !props.isEmpty()) {
							if(props.getProperty("healthAttriId") != null && !props.getProperty("healthAttriId").equals("")) {
								healthAttriId = Integer.parseInt(props.getProperty("healthAttriId"));
							}
							if(props.getProperty("deviceAvaStatus") != null && !props.getProperty("deviceAvaStatus").equals("")) {
								deviceAvaStatus = props.getProperty("deviceAvaStatus");
							}
						}
						extDevDetHealthAvailUpdateQry = "update ExternalDeviceDetails set"
			    		+ " AVASTATUS=? "
			    		+ ",HEALTHSTATUS=?"
			    		+ ((deviceEventMessage != null) ? ",MESSAGE=?" : "")
			    		+ ((alarmLink != null) ? ",ALARMLINK=?" : "")
						+ " where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID="+getResId(deviceName)+")";
						extDevDetHealthAvailParams = toHealthAvailParams(deviceAvaStatus, deviceHealthStatus, deviceEventMessage, alarmLink);
					}	
					
				}				
			}
			// The three updates run in order; if one throws, the later ones and the replication
			// lines are skipped, but RCA below still runs.
			try{
			    executeParameterizedUpdate(extDevDetUpdateQry, extDevDetUpdateParams);
			    executeParameterizedUpdate(extDevDetHealthAvailUpdateQry, extDevDetHealthAvailParams);
			    executeParameterizedUpdate(manObjectUpdateQry, manObjectUpdateParams);
			    if (!unmanagedNodeQry.equals("")) {
			    	AMConnectionPool.executeUpdateStmt(unmanagedNodeQry);
			    }
			    if(EnterpriseUtil.isManagedServer) {
					// Managed servers also log each update with its values inlined by
					// fillParameters, so the replayed lines carry no placeholders.
					EnterpriseUtil.addUpdateQueryToFile(fillParameters(extDevDetUpdateQry, extDevDetUpdateParams));
					EnterpriseUtil.addUpdateQueryToFile(fillParameters(extDevDetHealthAvailUpdateQry, extDevDetHealthAvailParams));
					EnterpriseUtil.addUpdateQueryToFile(fillParameters(manObjectUpdateQry, manObjectUpdateParams));
					if (!unmanagedNodeQry.equals("")) {
						EnterpriseUtil.addUpdateQueryToFile(unmanagedNodeQry);
					}
				}
			}catch(Exception e){
				e.printStackTrace();							
			}
			AMLog.debug("doDeviceUpdation ::: deviceAvaStatus: "+deviceAvaStatus+"deviceHealthStatus: "+deviceHealthStatus);
			// RCA runs on the resource chosen above; its data row is written by the batch in the
			// finally block.
			applyRCAForExtDevices(resId, healthAttriId,  deviceAvaStatus, System.currentTimeMillis(), reason,  deviceEventMessage, deviceHealthStatus, stmt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.executeBatch();
                    stmt.clearBatch();
                    stmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
	/**
	 * The id is inlined without quotes; an id of "-1" simply finds no row and gives false.
	 */
	public static boolean checkInUnManageNode(String resourceId) {
		boolean isPresent = false;
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select resid from AM_UnManagedNodes where resid="+resourceId);
			if (rs.next()) {
				isPresent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return isPresent;
	}

	/**
	 * Returns the raw, not normalized, statuses and message of the first Interface element with
	 * the given name, with the health attribute id Constants holds for interfaceId; no match gives
	 * empty Properties, never null.
	 */
	public static Properties getSpecifiedInterfaceDetails(Element el, String interfaceName, String interfaceId) {
		Properties interfaceProps = new Properties();
		try {
			NodeList listOfInterfaces = el.getElementsByTagName("Interface");
			if (listOfInterfaces.getLength() > 0 ) {
				for (int i = 0; i < listOfInterfaces.getLength(); i++) {
					Element interfaceEle = (Element) listOfInterfaces.item(i);
					String name = interfaceEle.getAttribute("name");
					if (name != null && name.equals(interfaceName)) {
						int intfHealthAttrId = Constants.getHealthIDforResourceID(interfaceId);
						interfaceProps.setProperty("deviceAvaStatus", interfaceEle.getAttribute("availabilityStatus"));
						interfaceProps.setProperty("deviceHealthStatus", interfaceEle.getAttribute("healthStatus"));
						interfaceProps.setProperty("deviceEventMessage", interfaceEle.getAttribute("message"));						
						interfaceProps.setProperty("healthAttriId", Integer.toString(intfHealthAttrId));
						return interfaceProps;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interfaceProps;
	}

	/**
	 * Sets the IP of every interface of the device in both tables, resolving each interface
	 * through getResId; the device's own row is updated by the caller. No interfaces means no
	 * statements.
	 */
	public static void updateIPAddress(String devName, String newIpAddress) {
		String[] interfacesNames = ExtProdUtil.getInterfaceNames(devName);
		if (interfacesNames == null) {
			interfacesNames = new String[0];
		}
		String[] extdevQuery = new String[interfacesNames.length];
		String[] extIntfQuery = new String[interfacesNames.length];

		try {
			AMConnectionPool.getInstance();
			for (int i = 0; i < interfacesNames.length; i++) {
				extdevQuery[i] = "update ExternalDeviceDetails set IPADDRESS=? where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = " + ExtProdUtil.getResId(interfacesNames[i]) + ")";
				extIntfQuery[i] = "update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS=? where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = " + ExtProdUtil.getResId(interfacesNames[i]) + ")";
				executeParameterizedUpdate(extdevQuery[i], newIpAddress);
				executeParameterizedUpdate(extIntfQuery[i], newIpAddress);
			}
			// The replication file receives the same updates with the IP inlined.
			if (EnterpriseUtil.isManagedServer) {
				for (int i = 0; i < interfacesNames.length; i++) {
					EnterpriseUtil.addUpdateQueryToFile(fillParameters(extdevQuery[i], newIpAddress));
					EnterpriseUtil.addUpdateQueryToFile(fillParameters(extIntfQuery[i], newIpAddress));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound-parameter form of getAllInterfacesOfRouter that returns null instead of an empty list
	 * when there are no interfaces or routerName is null.
	 */
	public static String[] getInterfaceNames(String routerName) {
	  String[] intfNames = null;
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  if (routerName == null) {
	    return intfNames;
	  }
	  try {
	    ArrayList<String> list = new ArrayList<String>();
	    AMConnectionPool.getInstance();
	    ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject"
	    + "  Inner Join ExternalDeviceInterfaceDetails" + " on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME"
	    + " where ExternalDeviceInterfaceDetails.ROUTERNAME=?");
	    ps.setString(1, routerName);
	    rs = ps.executeQuery();
	    while (rs.next()) {
	      list.add(rs.getString("RESOURCENAME"));
	    }
	    com.adventnet.appmanager.logging.AMLog.debug("Interface names:  \n" + list);
	    if (list.size() > 0) {
	      intfNames = (String[]) list.toArray(new String[list.size()]);
	    }
	  } catch (Exception e) {
	      e.printStackTrace();
	  } finally {
	    try {
	      if (rs != null) {
	        rs.close();
	      }
	      if (ps != null) {
	        ps.close();
	      }
	    } catch (Exception exp) {
	          exp.printStackTrace();
	    }
	  }
	  return intfNames;
	}
		
	public static void updateInterfacesNames(Element root, String routerDispName) {
		Statement stmt = null;
		try {
			AMConnectionPool.getInstance();
			stmt = AMConnectionPool.getConnection().createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		NodeList listOfInterfaces = root.getElementsByTagName("Interface");
		int totalInterfaceofDevice = listOfInterfaces.getLength();
		String[] moQuery = new String[totalInterfaceofDevice];
		String[] extQuery = new String[totalInterfaceofDevice]; 
		for (int j = 0; j < totalInterfaceofDevice; j++) {
			try {
				Element interfaces = (Element) listOfInterfaces.item(j);
				String intfName = interfaces.getAttribute("name");
				// Names containing a double quote or apostrophe are URL-encoded before lookup, and
				// only interfaces that already exist as managed objects are updated.
				if (intfName.indexOf("\"") != -1 || intfName.indexOf("'") != -1) {
					intfName = URLEncoder.encode(intfName);
				}
				if (isExtDeviceExist(intfName)) {
					// An interface shown as "Gi0/1" under a device shown as "core1" gets the
					// display name "Gi0/1(core1)".
					String intfDispName = interfaces.getAttribute("displayName") + "(" + routerDispName + ")";
					if (intfDispName.indexOf("\"") != -1 || intfDispName.indexOf("'") != -1) {
						intfDispName = URLEncoder.encode(intfDispName);
					}
					String intfHealthStatus = interfaces.getAttribute("healthStatus");
					String intfAvailStatus = interfaces.getAttribute("availabilityStatus");
					int healthStatus = Integer.parseInt(intfHealthStatus);
					if (healthStatus == 2 || healthStatus == 3) {
						healthStatus = 4;
					}
					int availabilityStatus = Integer.parseInt(intfAvailStatus);
					if (availabilityStatus == 2) {
						healthStatus = 1;
						availabilityStatus = 0;
					}
					availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2) ? 0 : 1;
					intfHealthStatus = healthStatus + "";
					intfAvailStatus = availabilityStatus + "";
					String deviceEventMessage = null;
					// Both updates are batched; statuses use the same normalization as insertion
					// and are inlined as numbers.
					moQuery[j] = "update AM_ManagedObject set DISPLAYNAME='" + intfDispName + "' where RESOURCEID=" + ExtProdUtil.getResId(intfName);
					extQuery[j] = "update ExternalDeviceDetails set DISPLAYNAME='" + intfDispName + "', AVASTATUS="+intfAvailStatus + ", HEALTHSTATUS=" + intfHealthStatus + " where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID =" + ExtProdUtil.getResId(intfName) + ")";
					stmt.addBatch(moQuery[j]);
					stmt.addBatch(extQuery[j]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (stmt != null) {
				// Replication lines are written only after the batch succeeds, one pair per
				// interface position.
				stmt.executeBatch();
				if (EnterpriseUtil.isManagedServer) {
					for (int j = 0; j < totalInterfaceofDevice; j++) {
						EnterpriseUtil.addUpdateQueryToFile(moQuery[j]);
						EnterpriseUtil.addUpdateQueryToFile(extQuery[j]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static Properties getLoginCredentials(String extProductName)
	{
		ResultSet set=null;
		Properties props = null;
		try {
			// One product name keeps credentials in FEED_LOGIN_PARAMS, with the stored password
			// converted by Utils.convertFromBase; any other product reads AM_INTEGRATEDPRODUCTS,
			// with the password decoded inside the query by DBQueryUtil.decode using the Constants
			// key.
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
		
		// Null when no row is found or on error; otherwise the Properties hold userName and
		// password.
		return props;
	}

    /**
     * Removes the characters that XML 1.0 does not allow (control characters other than tab, line
     * feed and carriage return, lone surrogates, U+FFFE and U+FFFF) so that the text parses.
     */
    public static String sanitizeXmlChars(String xml) {
        // Example: "a", U+0001, "b" becomes "ab"; a valid surrogate pair is copied as its two
        // chars, while a lone surrogate is dropped. Null stays null.
        if (xml == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(xml.length());
        for (int i = 0; i < xml.length(); i++) {
            char c = xml.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < xml.length() && Character.isLowSurrogate(xml.charAt(i + 1))) {
                sb.append(c).append(xml.charAt(++i));
            } else if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Resource ids of the OpManager interfaces added as monitors.
     */
    public static String[] getAllInterfaceIds() {
        // Returns an empty array, never null, when no interface monitors exist; matching is by the
        // type prefix that getInterfaceDetails stores.
        ArrayList<String> list = new ArrayList<String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE like 'OpManager-Interface-%'");
            while (rs.next()) {
                list.add(rs.getString("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return list.toArray(new String[list.size()]);
    }

    /** Attributes of the OpManager device types other than availability and health (populateAttrDetails). */
    private static final String OTHER_OPM_ATTRIBUTES = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE like 'OpManager-%' and TYPE='0'";

    /**
     * Deletes the alarms and events of the OpManager device attributes other than availability
     * and health.
     */
    public static void removeOtherEventsandAlerts() {
        // Builds "resourceId_attributeId" entities, the same form handleAlertPickupAndUnpickup
        // uses, for each resource of a prefixed type and each TYPE '0' attribute of that type; the
        // result set is closed before alerts are deleted one entity at a time.
        ResultSet rs = null;
        ArrayList<String> entities = new ArrayList<String>();
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID, AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedObject, AM_ATTRIBUTES where AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE like 'OpManager-%' and AM_ATTRIBUTES.TYPE='0'");
            while (rs.next()) {
                entities.add(rs.getString("RESOURCEID") + "_" + rs.getString("ATTRIBUTEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        for (String entity : entities) {
            FaultUtil.deleteAlertsForEntity(entity);
        }
        AMLog.debug("ExtProdUtil : removeOtherEventsandAlerts : alarms removed for " + entities.size() + " entities");
    }

    /**
     * Deletes the OpManager device attributes other than availability and health, with their
     * dependencies and threshold and action mappings.
     */
    public static void removeOtherAttribs() {
        // Dependent rows go first because each of those deletes selects ids through
        // OTHER_OPM_ATTRIBUTES; deleting AM_ATTRIBUTES last keeps that subquery finding the ids
        // until the end. A failing delete is printed and the rest still run.
        ArrayList<String> deleteQueries = new ArrayList<String>();
        deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + OTHER_OPM_ATTRIBUTES + ")");
        deleteQueries.add("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (" + OTHER_OPM_ATTRIBUTES + ")");
        deleteQueries.add("delete from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE in (" + OTHER_OPM_ATTRIBUTES + ")");
        deleteQueries.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (" + OTHER_OPM_ATTRIBUTES + ")");
        deleteQueries.add("delete from AM_ATTRIBUTES where RESOURCETYPE like 'OpManager-%' and TYPE='0'");
        for (String query : deleteQueries) {
            try {
                AMConnectionPool.executeUpdateStmt(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Availability, health and response time of a Site24x7 monitor from its status: 0 down, 1
     * up, 2 trouble, 3 critical; other states count as up. The status message and the trouble
     * reason become the alarm message.
     */
    public static void applyRCAForSite24x7Monitors(int resId, int healthAttriId, long time, String status, String dispName, String troubleMsg, int respTime) {
        // Example: status "2" gives availability 1 and health 4, "3" gives health 1, and "0" gives
        // availability 0, where health 5 goes unused because RCA for a down monitor takes only the
        // message. The message is the display name plus " : " and the reason when one exists.
        int avaStatus = "0".equals(status) ? 0 : 1;
        int healthStatus = "3".equals(status) ? 1 : ("2".equals(status) ? 4 : 5);
        String reason = (troubleMsg != null && troubleMsg.trim().length() > 0) ? troubleMsg : "";
        String message = dispName + (reason.length() > 0 ? " : " + reason : "");
        AMThresholdApplier threshold = new AMThresholdApplier();
        // The threshold goes to the availability attribute, one below the health id.
        threshold.applyThreshold(resId, (healthAttriId - 1), avaStatus, time, reason);
        int health;
        if (avaStatus == 0) {
            health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time, message);
        } else {
            health = new AMRCAnalyser().applyRCA(resId, healthAttriId, time, message, healthStatus);
        }
        PreparedStatement ps = null;
        try {
            // Unlike applyRCAForExtDevices, the data row is inserted at once, with the monitor's
            // own response time.
            ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values(?,?,?,?,?)");
            ps.setLong(1, resId);
            ps.setInt(2, avaStatus);
            ps.setInt(3, health);
            ps.setLong(4, respTime);
            ps.setLong(5, time);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Adds a Site24x7 monitor (as fetched by Site24X7Util, key: its Site24x7 monitor id) as a
     * monitor of type "Site24x7-" + its monitor type, associates it with its integration, and
     * puts it in the monitor group haid when haid is not null.
     */
    public static void addAndAssociateSite24x7Monitors(String key, String haid) {
        try {
            // The key leads to its integration id through the DBUtil mapping, and both lead to the
            // parsed monitor details; a missing link at any step is logged and the method returns.
            String pid = DBUtil.site24x7monListMapping.get(key);
            HashMap<String, HashMap> monitors = pid != null ? DBUtil.site24x7monList.get(pid) : null;
            HashMap parseInfo = monitors != null ? monitors.get(key) : null;
            if (parseInfo == null) {
                AMLog.debug("ExtProdUtil : addAndAssociateSite24x7Monitors : no Site24x7 monitor " + key);
                return;
            }
            // The association cache is reloaded first, so a monitor associated since the last load
            // is not added twice.
            DBUtil.loadassoExternalMonitors();
            String resId = null;
            if (DBUtil.assoExternalMonitors.containsKey(pid)) {
                resId = (String) DBUtil.assoExternalMonitors.get(pid).get(key);
            }
            // Only a new monitor gets attributes, a managed object, an association row,
            // dependencies and a first RCA; the report link falls back to a fixed address when
            // rtreport is absent.
            if (resId == null) {
                String type = "Site24x7-" + (String) parseInfo.get("monitortype");
                String dispName = (String) parseInfo.get("displayname");
                String reportURL = parseInfo.containsKey("rtreport") ? (String) parseInfo.get("rtreport") : "http://www.talrazo.com/";
                Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(type);
                int healthAttriId = (Integer) attributeTable.get("HEALTHATTRID");
                Hashtable table = ExtProdUtil.addAMMOTable(key, type, dispName);
                resId = (String) table.get("RESID");
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_AssociatedExternalMonitors (RESID,RESOURCENAME,PRODUCTID,REPORTLINK) values(?,?,?,?)");
                    ps.setLong(1, Long.parseLong(resId));
                    ps.setString(2, key);
                    ps.setLong(3, Long.parseLong(pid));
                    ps.setString(4, reportURL);
                    ps.executeUpdate();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
                // Reloaded again so that later lookups see the new association.
                DBUtil.loadassoExternalMonitors();
                new AMAttributesDependencyAdder().addInterDependentAttributes(Integer.parseInt(resId));
                String troubleMsg = parseInfo.containsKey("errRsn0") ? (String) parseInfo.get("errRsn0") : "";
                int respTime = parseInfo.containsKey("responsetime") ? DBUtil.parseResponseTime((String) parseInfo.get("responsetime")) : -1;
                applyRCAForSite24x7Monitors(Integer.parseInt(resId), healthAttriId, System.currentTimeMillis(), (String) parseInfo.get("status"), dispName, troubleMsg, respTime);
            }
            // New and already associated monitors alike are added to the group when haid is given.
            if (haid != null) {
                ExtProdUtil.insertParentChild(haid, resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
