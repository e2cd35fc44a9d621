/*
 * Manages customers and sites as monitor groups and serves a small XML request API over them.
 * processAPIRequest reads an operation parameter, runs addCustomer, addSite, associateMonitor or
 * getSiteInfoXML, and turns the result or any thrown CustomerMgmtException into an XML string
 * through messageXML, createSiteInfoXML or generateXML. Creating a customer or site first creates
 * a monitor group through addMonitorGroup and createManagedApplication, then reuses the new
 * RESOURCEID as the CUSTOMERID or SITEID in CUSTOMERINFO, SITEINFO and AM_HOLISTICAPPLICATION_EXT,
 * so those ids must stay equal across the tables. Static helpers read the selected customer and
 * site from the HTTP session, build IN conditions that limit queries to what a user may see,
 * collect resource, SLA and probe ids, keep reseller and rebranding rows, and delete groups with
 * one batch of deletes across many tables.
 */
package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.comm.CommunicationTaskManager;
import com.adventnet.appmanager.server.framework.extprod.SDPAccountSiteHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGActionNotifier;
import com.adventnet.appmanager.util.OEMUtil;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import com.calvodex.it360.util.RebrandUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds no per-instance data besides the shared singleton field, so instance methods act like
 * static ones and are reached through getInstance() or called directly by the static helpers.
 */
public class CustomerManagementAPI {

	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static CustomerManagementAPI customerAPI = null;

	private CustomerManagementAPI() {

	}

	/**
	 * Builds the instance on the first call and hands back the same one afterwards; because the
	 * class keeps no other state, any instance behaves identically.
	 */
	public static CustomerManagementAPI getInstance() {
		if (customerAPI == null) {
			customerAPI = new CustomerManagementAPI();
		}

		return customerAPI;
	}

	/**
	 * Entry point for the XML API. Business failures are not thrown to the caller: a
	 * CustomerMgmtException becomes an error document carrying its own code, and any other
	 * exception becomes an error document with code 10004 whose message has the exception text
	 * appended. Success paths return a fixed message for that operation, or the site document for
	 * GetSiteInfo. Exceptions from building the error XML itself can still propagate.
	 */
	public String processAPIRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String operation = "";
		String xmlString = "";
		try {
			// The content type is set before any work so that error responses also go out as UTF-8
			// XML.
			response.setContentType("text/xml; charset=UTF-8");
			operation = request.getParameter("operation");
			AMLog.info("Customer Mgmt: API Request operation name " + operation);
			// A missing, empty or literal 'null' operation gets an error document straight away
			// instead of a dispatch.
			if (operation == null || "".equals(operation) || "null".equals(operation)) {
				xmlString = getErrorResponse(request, response, 10003);
			} else {
				// Operations that CustomerMgmtUtil.isValidContextOperation rejects are thrown
				// here, and the catch below turns the throw into an error document with the same
				// code.
				if (!CustomerMgmtUtil.isValidContextOperation(operation)) {
					throw new CustomerMgmtException(10005);
				}

				// Each write handler signals failure only by throwing; reaching the next line
				// means the operation finished, so a fixed success message for it is wrapped by
				// messageXML.
				if (operation.equals("AddCustomer")) {
					addCustomer(request);
					xmlString = CustomerMgmtUtil.getMessage(10050);
					xmlString = messageXML(request, response, operation, xmlString);
				} else if (operation.equals("AddSite")) {
					addSite(request);
					xmlString = CustomerMgmtUtil.getMessage(10051);
					xmlString = messageXML(request, response, operation, xmlString);
				} else if (operation.equals("AssociateMonitor")) {
					associateMonitor(request);
					xmlString = CustomerMgmtUtil.getMessage(10052);
					xmlString = messageXML(request, response, operation, xmlString);
				} else if (operation.equals("GetSiteInfo")) {
					// GetSiteInfo returns its own document built from the site row rather than a
					// text message.
					xmlString = getSiteInfoXML(request, response);
				}

				else {
					// Reached when an operation passes the validity check but matches none of the
					// four names handled above.
					xmlString = getErrorResponse(request, response, 10005);
				}
			}
		} catch (CustomerMgmtException custEx) {
			// The exception's own code picks the message, so each validation failure keeps its
			// specific code in the response.
			xmlString = getErrorResponse(request, response, custEx.getErrorCode());
		} catch (Exception ex) {
			// All unexpected errors share one code; the cause text follows '. ', e.g. the standard
			// message for this code, then '. ', then the database error text.
			int err_code = 10004;
			String message = CustomerMgmtUtil.getMessage(err_code);
			message += (". " + ex.getMessage());
			ex.printStackTrace();
			xmlString = getErrorResponse(request, response, err_code, message);
		}
		AMLog.debug("THE RESPONSE XML " + xmlString);
		return xmlString;
	}

	/**
	 * Validates customerName, then siteName, then confirms the customer exists and that a site of
	 * that name exists under it, and returns the site row as XML. The checks throw in this order,
	 * so an unknown customer is reported before an unknown site, and a bad customer name before a
	 * bad site name.
	 */
	private String getSiteInfoXML(HttpServletRequest request, HttpServletResponse response) throws Exception {

		AMLog.debug("Get Site information method");
		String custName = request.getParameter("customerName");

		if (isValidString(custName)) {
			String siteName = request.getParameter("siteName");
			if (isValidString(siteName)) {
				// getCustomerID and getSiteID return -1 both when no row matches and when the
				// query fails, so a database failure here is reported as not found.
				int id = getCustomerID(custName);
				if (id != -1) {
					int siteId = getSiteID(custName, siteName);

					if (siteId != -1) {
						Properties props = getSiteProps(custName, siteName);
						return createSiteInfoXML(request, response, "GetSiteInfo", props);
					} else {
						throw new CustomerMgmtException(10012);

					}

				} else {
					throw new CustomerMgmtException(10006);
				}
			} else {
				throw new CustomerMgmtException(10007);
			}
		} else {
			throw new CustomerMgmtException(10001);
		}
	}

	/**
	 * Builds an IT360-response document with result, a response element with response-code 4000,
	 * and one Site element whose attributes are every key of siteProps. The keys set by
	 * getSiteProps (customerID, siteID, siteName and the optional contact fields) therefore become
	 * the attribute names seen by the client.
	 */
	private String createSiteInfoXML(HttpServletRequest request, HttpServletResponse response, String method,
			Properties siteProps) throws Exception {

		AMLog.debug("Goign to Create Site info xml");

		response.setContentType("text/xml; charset=UTF-8");
		String xmlString = "";
		String errorCode = "";
		String uri = request.getRequestURI();
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// root elements
		Document doc = docBuilder.newDocument();
		Element rootNode = doc.createElement("IT360-response");
		rootNode.setAttribute("uri", uri);
		doc.appendChild(rootNode);

		Element resultNode = doc.createElement("result");
		rootNode.appendChild(resultNode);

		Element responseNode = doc.createElement("response");
		responseNode.setAttribute("response-code", "4000");
		resultNode.appendChild(responseNode);
		AMLog.debug("Going to create site Node");
		Element siteNode = doc.createElement("Site");
		// The cast to String holds because getSiteProps fills the properties only through
		// setProperty.
		Enumeration siteEnum = siteProps.keys();
		while (siteEnum.hasMoreElements()) {
			String key = (String) siteEnum.nextElement();
			String value = siteProps.getProperty(key);
			siteNode.setAttribute(key, value);
		}

		responseNode.appendChild(siteNode);

		// serialize the document into a string
		TransformerFactory factory = TransformerFactory.newInstance();
		// The document is serialized with indentation into an in-memory string; processAPIRequest
		// returns that string to its caller.
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		xmlString = sw.toString();
		return xmlString;
	}

	/**
	 * Makes an existing managed resource a child of a site's monitor group and recomputes RCA for
	 * it. Checks run in this order: customerName, siteName, resourceid present, resourceid
	 * numeric, resource row exists, and only then whether the site was found. Each failing check
	 * throws its own CustomerMgmtException code.
	 */
	public void associateMonitor(HttpServletRequest request) throws Exception {

		AMLog.debug("Associate monitor to SITE request");
		String custName = request.getParameter("customerName");

		if (isValidString(custName)) {
			String siteName = request.getParameter("siteName");
			if (isValidString(siteName)) {
				// The site id is looked up before the resource checks but used only after them, so
				// a bad resource id is reported even when the site is also unknown.
				int siteId = getSiteID(custName, siteName);
				String resId = request.getParameter("resourceid");
				if (isValidString(resId)) {
					int id = -1;
					try {
						// e.g. '10000031' parses; '12a' raises NumberFormatException, which is
						// mapped to its own error code instead of the generic one.
						id = Integer.parseInt(resId);
					} catch (NumberFormatException ex) {
						throw new CustomerMgmtException(10011);
					}
					if (isResourceExists(id)) {
						if (siteId == -1) {
							// A -1 site id may mean the customer is missing or only the site, so
							// the customer is looked up again to choose between
							// CUSTOMER_NOT_AVAILABLE and SITE_NOT_AVAILABLE.
							throw new CustomerMgmtException(getCustomerID(custName) == -1 ? CustomerMgmtUtil.CUSTOMER_NOT_AVAILABLE : CustomerMgmtUtil.SITE_NOT_AVAILABLE);
						}
						// addSubGroup takes the child first and the parent second, so the resource
						// becomes a child of the site group.
						addSubGroup(resId, String.valueOf(siteId));

						try {
							// RCA failures are only printed, so the association stays in place and
							// the request still reports success.
							new AMRCAnalyser().applyRCA(id, 17, System.currentTimeMillis(), true, true, 1);
							new AMRCAnalyser().applyRCA(id, 18, System.currentTimeMillis(), true, false, 2);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						throw new CustomerMgmtException(10010);
					}
				} else {
					throw new CustomerMgmtException(10009);
				}
			} else {
				throw new CustomerMgmtException(10007);
			}
		} else {
			throw new CustomerMgmtException(10001);
		}
	}

	/**
	 * True when any AM_MANAGEDOBJECT row has this RESOURCEID. Query errors are swallowed and read
	 * as false, which associateMonitor reports as a missing resource. The id is an int, so the
	 * concatenated query only ever holds a number.
	 */
	private boolean isResourceExists(int resId) {

		ResultSet rs = null;
		boolean isExists = false;
		try {

			String qury = "SELECT RESOURCEID FROM AM_MANAGEDOBJECT where RESOURCEID=" + resId;
			AMLog.debug("Resource ID exists query" + qury);
			rs = AMConnectionPool.executeQueryStmt(qury);
			while (rs.next()) {
				isExists = true;
			}
		} catch (Exception ex) {
		} finally {
			closeResultSet(rs);
		}

		AMLog.debug("Is Resource " + resId + " exists : " + isExists);
		return isExists;
	}

	/**
	 * Adds one site under an existing customer from request parameters. The name comes from
	 * createSiteInfo, which keeps only the last name of the comma-separated sites parameter; a
	 * missing or empty sites parameter gives null, reported with the same code as an invalid site
	 * name. Duplicate checks and the insert are separate steps, not one transaction.
	 */
	public void addSite(HttpServletRequest request) throws Exception {
		AMLog.debug("ADD SITE : from Servlet Request");
		String custName = request.getParameter("customerName");

		if (isValidString(custName)) {
			int id = getCustomerID(custName);
			if (id != -1) {
				SiteInfo site = createSiteInfo(id, request);
				if (site != null) {
					// The duplicate check is scoped by customer id, so the same site name may
					// exist under different customers but not twice under one.
					if (!isSiteExists(id, site.getSiteName())) {
						addSite(site);
					} else {
						throw new CustomerMgmtException(10008);
					}
				} else {
					throw new CustomerMgmtException(10007);

				}

			} else {
				throw new CustomerMgmtException(10006);
			}

		} else {
			throw new CustomerMgmtException(10001);
		}

	}

	/**
	 * Loops over every name from the sites parameter but replaces siteInfo on each pass, so the
	 * result describes the last name only; with no names the loop never runs and null is returned.
	 * E.g. sites='North,South' yields a SiteInfo named 'South' with the given customer id and no
	 * site id yet.
	 */
	private SiteInfo createSiteInfo(int custId, HttpServletRequest request) throws Exception {

		Vector siteName = getSiteNames(request);
		SiteInfo siteInfo = null;
		for (int i = 0; i < siteName.size(); i++) {
			siteInfo = new SiteInfo();
			siteInfo.setSiteName(siteName.get(i).toString());
			siteInfo.setCustomerID(custId);

		}
		return siteInfo;
	}

	/**
	 * Finds CUSTOMERID by exact name using a bound parameter. Returns -1 when no row matches or
	 * the query fails; if several rows match, the last one read wins.
	 */
	public int getCustomerID(String customerName) {

		ResultSet rs = null;
		PreparedStatement ps = null;
		int custId = -1;
		try {

			String qury = "SELECT CUSTOMERID FROM CUSTOMERINFO where CUSTOMERNAME=?";
			AMLog.debug("Customer ID QUERY " + qury);
			ps = AMConnectionPool.getConnection().prepareStatement(qury);
			ps.setString(1, customerName);
			rs = ps.executeQuery();
			while (rs.next()) {
				custId = rs.getInt("CUSTOMERID");
			}
		} catch (Exception ex) {
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		AMLog.debug("The customer ID for " + customerName + " : " + custId);
		return custId;
	}

	/**
	 * Returns the customer name for an id, or an empty string when there is no row or the query
	 * fails. Callers such as deleteCustomer, deleteSite and populateSiteInfo pass the result
	 * through isValidString, which rejects the empty string and so skips their external-account
	 * calls.
	 */
	public String getCustomerName(int customerID) {
		ResultSet rs = null;
		try {
			String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERID=" + customerID;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return rs.getString("CUSTOMERNAME");
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return "";
	}

	/**
	 * Creates a customer, plus any sites listed in the comma-separated sites parameter, through
	 * addCustomerInfoObject. The name must pass isValidString and must not already exist in
	 * CUSTOMERINFO; otherwise a CustomerMgmtException with a specific code is thrown for
	 * processAPIRequest to report.
	 */
	public void addCustomer(HttpServletRequest request) throws Exception {

		String custName = request.getParameter("customerName");
		if (isValidString(custName)) {
			if (!isCustomerExists(custName)) {
				// An absent or empty sites parameter gives an empty vector, so the customer is
				// created without sites.
				Vector sites = getSiteNames(request);
				addCustomerInfoObject(custName, sites);
				AMLog.info("Add Customer " + custName + " finished");
			} else {
				throw new CustomerMgmtException(10000);
			}
		} else {
			throw new CustomerMgmtException(10001);
		}
	}

	/**
	 * Rejects null, the empty string, the text 'null' and '-1', values that commonly come back
	 * from request parameters, String.valueOf on null, and id lookups that found nothing.
	 * Whitespace-only strings still pass.
	 */
	public boolean isValidString(String str) {

		if ((str == null) || ("".equals(str)) || ("null".equals(str)) || ("-1".equals(str))) {
			return false;
		}
		return true;
	}

	/**
	 * Joins CUSTOMERINFO and SITEINFO so a site name only matches under the named customer.
	 * Returns -1 when either is missing or the query fails; with several matches the last row read
	 * wins.
	 */
	public int getSiteID(String customerName, String siteName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int siteID = -1;
		try {

			String qury = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID FROM "
					+ "CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE "
					+ "CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME=? AND SITE.SITENAME=?";
			AMLog.debug("Site ID query" + qury);
			ps = AMConnectionPool.getConnection().prepareStatement(qury);
			ps.setString(1, customerName);
			ps.setString(2, siteName);
			rs = ps.executeQuery();
			while (rs.next()) {
				siteID = rs.getInt("SITEID");
			}
		} catch (Exception ex) {

		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		AMLog.debug("The Site ID for " + siteName + " under customer " + customerName + " : " + siteID);
		return siteID;
	}

	/**
	 * Returns the matching site row as properties for createSiteInfoXML. Contact fields are left
	 * out when null, empty or the text 'null'; the last case matters because populateSiteInfo
	 * stores String.valueOf of a null contact, which is the text 'null'. On a query error the
	 * properties collected so far, possibly none, are returned.
	 */
	public Properties getSiteProps(String customerName, String siteName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Properties siteProps = new Properties();
		try {

			String qury = "SELECT SITE.* FROM " + "CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE "
					+ "CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME=? AND SITE.SITENAME=?";
			AMLog.debug("Site Props query" + qury);
			ps = AMConnectionPool.getConnection().prepareStatement(qury);
			ps.setString(1, customerName);
			ps.setString(2, siteName);
			rs = ps.executeQuery();
			// With more than one matching row, each later row overwrites the earlier values.
			while (rs.next()) {
				String site = rs.getString("SITENAME");
				int customerID = rs.getInt("CUSTOMERID");
				int siteID = rs.getInt("SITEID");
				String contactPerson = rs.getString("CONTACTPERSON");
				String contactMail = rs.getString("CONTACTEMAIL");
				// setProperty rejects null values; the site name cannot be null here because the
				// row matched on SITENAME, and the contact fields are checked before they are set.
				siteProps.setProperty("customerID", String.valueOf(customerID));
				siteProps.setProperty("siteID", String.valueOf(siteID));
				siteProps.setProperty("siteName", site);
				if ((contactPerson != null) && (!"".equals(contactPerson)) && (!"null".equals(contactPerson))) {
					siteProps.setProperty("contactPerson", contactPerson);
				}
				if ((contactMail != null) && (!"".equals(contactMail)) && (!"null".equals(contactMail))) {
					siteProps.setProperty("contactMail", contactMail);
				}

			}
		} catch (Exception ex) {

		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		AMLog.debug("The Site Props for Site " + siteName + " under Customer " + customerName + " : " + siteProps);
		return siteProps;
	}

	/**
	 * True when the customer already has a site with exactly this name. Errors read as false, so a
	 * failing check lets addSite go ahead with the insert.
	 */
	public boolean isSiteExists(int customerId, String siteName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isExists = false;
		try {

			String qury = "SELECT SITENAME FROM SITEINFO where CUSTOMERID=? and SITENAME=?";
			AMLog.debug("Site exists query" + qury);
			ps = AMConnectionPool.getConnection().prepareStatement(qury);
			ps.setInt(1, customerId);
			ps.setString(2, siteName);
			rs = ps.executeQuery();
			while (rs.next()) {
				isExists = true;
			}
		} catch (Exception ex) {
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		AMLog.debug("Is Site " + siteName + " exists for customer " + customerId + " : " + isExists);
		return isExists;
	}

	/**
	 * True when a CUSTOMERINFO row has exactly this name; errors read as false, so addCustomer
	 * would then try to create it.
	 */
	public boolean isCustomerExists(String customerName) {

		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isExists = false;
		try {

			String qury = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERNAME=?";
			AMLog.debug("Custome exists query" + qury);
			ps = AMConnectionPool.getConnection().prepareStatement(qury);
			ps.setString(1, customerName);
			rs = ps.executeQuery();
			while (rs.next()) {
				isExists = true;
			}
		} catch (Exception ex) {
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		AMLog.debug("Is Customer exists " + customerName + " : " + isExists);
		return isExists;
	}

	/**
	 * True when CUSTOMERINFO holds at least one row; only the first row is fetched, and errors
	 * give false.
	 */
	public boolean checkCustomerAvailability() {

		ResultSet rs = null;
		boolean isExists = false;
		try {

			String qury = "SELECT CUSTOMERID FROM CUSTOMERINFO";
			AMLog.debug("checkCustomer exists query" + qury);
			rs = AMConnectionPool.executeQueryStmt(qury);
			if (rs.next()) {
				isExists = true;
			}
		} catch (Exception ex) {
		} finally {
			closeResultSet(rs);
		}
		AMLog.debug("CheckCustomerAvailability " + isExists);
		return isExists;
	}

	/**
	 * Splits monitorGroup at its first underscore into customer and site names, e.g.
	 * 'CustA_Site_1' gives customer 'CustA' and site 'Site_1', matching the custName_siteName ids
	 * that generateCustomerTree writes. It then checks that the customer's group is recorded as
	 * parent of that site in AM_PARENTCHILDMAPPER. Without an underscore both names stay empty and
	 * the result is false.
	 */
	public boolean validateCustomerAvailability(String monitorGroup) {

		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		boolean isExists = false;

		String customerName = "";
		String siteName = "";

		if (monitorGroup.indexOf("_") >= 0) {
			customerName = monitorGroup.substring(0, monitorGroup.indexOf("_"));
			siteName = monitorGroup.substring(monitorGroup.indexOf("_") + 1, monitorGroup.length());
		}
		try {

			// The customer id is found through the managed object named like the customer, which
			// works because a customer's CUSTOMERID is its monitor group's RESOURCEID.
			String query1 = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + customerName + "'";
			rs1 = AMConnectionPool.executeQueryStmt(query1);

			String custResourceId = "";
			String siteResourceId = "";
			if (rs1.next()) {
				custResourceId = rs1.getString("RESOURCEID");
			}

			// If no customer was found, custResourceId is empty and this statement fails, so the
			// catch leaves the result false.
			String query2 = "SELECT SITEID FROM SITEINFO WHERE CUSTOMERID=" + custResourceId + " AND SITENAME='"
					+ siteName + "'";
			rs2 = AMConnectionPool.executeQueryStmt(query2);

			if (rs2.next()) {
				siteResourceId = rs2.getString("SITEID");
			}

			String query3 = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID='" + custResourceId
					+ "' and CHILDID='" + siteResourceId + "'";
			rs3 = AMConnectionPool.executeQueryStmt(query3);

			if (rs3.next()) {

				isExists = true;
			}
		} catch (Exception ex) {
		} finally {
			closeResultSet(rs1);
			closeResultSet(rs2);
			closeResultSet(rs3);
		}
		AMLog.debug("validateCustomerAvailability " + isExists);
		return isExists;
	}

	/**
	 * Splits the sites parameter on commas without trimming, so 'A, B' gives 'A' and ' B'. Inner
	 * empty pieces as in 'A,,B' stay as empty strings, while String.split drops trailing empty
	 * ones. A null or empty parameter gives an empty vector.
	 */
	public Vector getSiteNames(HttpServletRequest request) {

		String siteNames = request.getParameter("sites");
		Vector siteVec = new Vector();

		if ((siteNames != null) & (!"".equals(siteNames))) {
			String[] list = siteNames.split(",");

			List lst = Arrays.asList(list);
			siteVec = new Vector(lst);
		}

		AMLog.debug("The returned Site Vec " + siteVec);
		return siteVec;
	}

	/**
	 * Packs the name and site names into a CustomerInfo and creates everything through
	 * addCustomer(customerInfo, true). The sites carry only a name here; addCustomer fills in
	 * their customer id once the customer's group id is known. Any exception is printed, logged
	 * and rethrown so processAPIRequest can report it.
	 */
	public void addCustomerInfoObject(String customerName, Vector sitesVec) throws Exception {
		try {
			AMLog.debug("addCustomerInfoObject called for " + customerName + ":" + sitesVec);
			CustomerInfo customerInfo = new CustomerInfo();
			if ((customerName != null) && (!customerName.equals(""))) {
				customerInfo.setCustomerName(customerName);
				if ((sitesVec != null) && (sitesVec.size() > 0)) {
					for (int i = 0; i < sitesVec.size(); i++) {

						AMLog.debug("Adding Sites to Custom info obj " + sitesVec.get(i).toString());
						SiteInfo siteInfo = new SiteInfo();
						siteInfo.setSiteName(sitesVec.get(i).toString());
						customerInfo.addSite(siteInfo);

					}
				}
			}
			AMLog.debug("customerInfo" + customerInfo);
			addCustomer(customerInfo, true);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error in addCustomerInfoObject() " + e);
			throw (e);
		}
	}

	/**
	 * Closes quietly: a null result set is ignored and close errors are dropped, so cleanup in
	 * finally blocks never replaces the original outcome.
	 */
	private void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Same quiet close for statements; a failed close is dropped.
	 */
	private void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Logs the message and renders it through generateXML; the numeric code becomes the error-code
	 * attribute text, e.g. 10006 becomes "10006".
	 */
	public String getErrorResponse(HttpServletRequest request, HttpServletResponse response, int err_code,
			String message) throws Exception {
		AMLog.debug(message);
		return generateXML(request, response, message, err_code + "");
	}

	/**
	 * Uses the standard text that CustomerMgmtUtil.getMessage returns for the code.
	 */
	public String getErrorResponse(HttpServletRequest request, HttpServletResponse response, int err_code)
			throws Exception {
		return getErrorResponse(request, response, err_code, CustomerMgmtUtil.getMessage(err_code));
	}

	/**
	 * Wraps a success message in IT360-response, result, a response element with response-code
	 * 4000, and a message element holding the text. It shares its layout with createSiteInfoXML,
	 * while error documents from generateXML use the Apm-response root and an error element
	 * instead.
	 */
	public String messageXML(HttpServletRequest request, HttpServletResponse response, String method, String message)
			throws Exception {
		response.setContentType("text/xml; charset=UTF-8");
		String xmlString = "";
		String errorCode = "";
		String uri = request.getRequestURI();
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// root elements
		Document doc = docBuilder.newDocument();
		Element rootNode = doc.createElement("IT360-response");
		rootNode.setAttribute("uri", uri);
		doc.appendChild(rootNode);

		Element resultNode = doc.createElement("result");
		rootNode.appendChild(resultNode);

		Element responseNode = doc.createElement("response");
		responseNode.setAttribute("response-code", "4000");
		resultNode.appendChild(responseNode);

		// message element
		Element nodeMonitor = doc.createElement("message");
		Text textMSS = doc.createTextNode(message);
		nodeMonitor.appendChild(textMSS);
		responseNode.appendChild(nodeMonitor);

		// serialize the document into a string
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		xmlString = sw.toString();
		return xmlString;
	}

	/**
	 * Creates the customer without its sites: withSites is false, so sites already attached to the
	 * object are not created.
	 */
	public boolean addCustomer(CustomerInfo customerObj) throws Exception {

		if (customerObj == null) {
			throw new Exception("Customer Object is null");
		}

		return addCustomer(customerObj, false);
	}

	/**
	 * Delegates with group type 1 in both cases; whether the group is a subgroup is passed on
	 * separately through isSubGroup.
	 */
	public AMManagedObject createManagedApplication(String applicationname, String description, String owner,
			String[] resources, String[] j2eeapps, boolean isSubGroup) throws Exception {

		int groupType = 1;

		if (isSubGroup) {
			groupType = 1;
		}

		return createManagedApplication(applicationname, description, owner, resources, j2eeapps, isSubGroup, groupType);
	}

	/**
	 * Creates a monitor group: a managed object of type HAI through the DAO, which assigns its
	 * RESOURCEID, then AM_HOLISTICAPPLICATION and AM_ManagedObjectData rows keyed by that id, then
	 * default rules. Returns the object on success, rethrows SQLException, and returns null for
	 * any other failure, so callers must check for null. The owner is quoted into the insert text,
	 * so a null owner is stored as the text 'null'.
	 */
	public AMManagedObject createManagedApplication(String applicationname, String description, String owner,
			String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType) throws Exception {
		try {
			AMLog.debug("applicationname############" + applicationname);
			AMManagedObject ammo = new AMManagedObject();

			ammo.setRESOURCENAME(applicationname);
			ammo.setType("HAI");
			ammo.setDISPLAYNAME(applicationname);
			ammo.setDESCRIPTION(description);
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			// The DAO create must run first because every insert below uses the RESOURCEID it
			// fills in.
			dao.create(ammo);
			String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values("
					+ ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + ","
					+ System.currentTimeMillis() + ",0)";

			// TYPE is 0 for a top-level group and 1 for a subgroup; getChildIDs finds subgroups to
			// delete by TYPE=1, so this value decides what deleteMonitorGroup removes.
			if (isSubGroup) {
				haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values("
						+ ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + ","
						+ System.currentTimeMillis() + ",1)";
			}
			AMConnectionPool.executeUpdateStmt(haidinsert);
			// Values are given by position, without column names, so this statement depends on the
			// table's column order.
			String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1,"
					+ System.currentTimeMillis() + ")";
			AMConnectionPool.executeUpdateStmt(ammodatainsert);
			try {
				// Failing to add default rules is logged or printed only; the group still counts
				// as created.
				boolean inserted = RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup);
				if (!inserted) {
					AMLog.debug("Inserting Default Rules Fails");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ammo;
		} catch (SQLException se) {
			// SQL errors propagate, and addMonitorGroup turns them into a null result.
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Top-level form: isSubGroup is false, so TYPE 0 is written.
	 */
	public AMManagedObject createManagedApplication(String applicationname, String description, String owner,
			String[] resources, String[] j2eeapps) throws Exception {
		return createManagedApplication(applicationname, description, owner, resources, j2eeapps, false);
	}

	/**
	 * Creates a group and wires it in. A parentHaid of '-1' makes a top-level group; any other
	 * value makes a subgroup mapped under that parent. Afterwards it seeds an AM_MinMaxAvgData
	 * row, links a numeric location id when given, and recomputes RCA. SQLException yields null,
	 * other exceptions propagate; bsId is only used in the log line.
	 */
	public AMManagedObject addMonitorGroup(String applicationName, String description, String parentHaid,
			String username, String locationID, String bsId) throws Exception {
		AMManagedObject ammo = null;
		try {

			// parentHaid must not be null, since equals is called on it; '-1' is the top-level
			// marker that addCustomer passes.
			if (parentHaid.equals("-1")) {
				AMLog.debug("CreateBusinessService : About to add the business service with ID : " + bsId
						+ " and name : " + applicationName);
				ammo = createManagedApplication(applicationName, description, username, null, null);
			} else {
				AMLog.debug("CreateBusinessService : About to add the SubGroup for ID : " + parentHaid + " and name : "
						+ applicationName);
				ammo = createManagedApplication(applicationName, description, username, null, null, true);
			}

			// createManagedApplication returns null on non-SQL failures; that null is handed on
			// unchanged.
			if (ammo == null) {
				return null;
			}

			int haid = ammo.getRESOURCEID();
			// Failure of the seed row is printed and ignored, so the group is still returned.
			try {
				AMConnectionPool.executeUpdateStmt(
						"insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"
								+ System.currentTimeMillis() + "', '" + haid + "', '-1','17','0','0','0','1')");
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			try {
				// A null or empty location id skips the insert; a non-numeric one is printed and
				// skipped, while other errors from the insert reach the outer catch.
				if ((locationID != null) && (!locationID.equals(""))) {
					int loc = Integer.parseInt(locationID);
					String query = "insert into AM_GMapCountryResourceRel values(" + haid + "," + loc + ")";
					AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("***************Associated the location. Location ID " + loc);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Subgroups are mapped to their parent only after the group and its data rows exist.
			if (!parentHaid.equals("-1")) {
				addSubGroup(String.valueOf(haid), parentHaid);
			}
			String[] owners = null;
			if (owners != null) {
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getConnection()
							.prepareStatement("insert into AM_HOLISTICAPPLICATION_OWNERS values(?,?)");
					for (int i = 0; i < owners.length; i++) {
						ps.setInt(1, haid);
						ps.setString(2, "root");
						ps.addBatch();
					}
					ps.executeBatch();
				} catch (SQLException se) {
					se.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (ps != null) {
							ps.close();
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

			}
			try {
				// RCA is recomputed for the new group; errors here are printed and do not undo the
				// creation.
				new AMRCAnalyser().applyRCA(haid, 17, System.currentTimeMillis(), true, true, 1);
				new AMRCAnalyser().applyRCA(haid, 18, System.currentTimeMillis(), true, false, 2);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return ammo;
		} catch (SQLException se) {
			// Any database error on the creation path reaches callers as null, which addCustomer
			// turns into a 'Monitor group creation failed' exception.
			return null;
		} catch (Exception ee) {
			throw ee;
		}

	}

	/**
	 * Records parentHaid as the parent of childHaid through DBUtil.insertParentChildMapper, then
	 * copies dependent attributes from child to parent with AMAttributesDependencyAdder. Both ids
	 * must parse as integers. A parse or database failure is printed and swallowed, and the
	 * success message is logged either way, so callers cannot tell from here whether the link was
	 * made.
	 */
	private static void addSubGroup(String childHaid, String parentHaid) {
		AMLog.debug(
				"CreateBusinessService : About to add as a subgroup with haid : " + childHaid + " for parent  : " + parentHaid);
		try {
			Vector forUpdate = new Vector();
			long id = DBUtil.insertParentChildMapper(Integer.parseInt(parentHaid), Integer.parseInt(childHaid));
			String query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values(" + id + ","
					+ parentHaid + "," + childHaid + ")";
			forUpdate.add(query);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(Integer.parseInt(parentHaid), Integer.parseInt(childHaid));
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		AMLog.debug("CreateBusinessService : Successfully added as a subgroup with haid : " + childHaid
				+ " for parent  : " + parentHaid);
	}

	/**
	 * Inserts the CUSTOMERINFO row, tags the id as CUSTOMER in AM_HOLISTICAPPLICATION_EXT, then
	 * creates a matching account through SDPAccountSiteHandler. The customer id must already be
	 * the monitor group's RESOURCEID, since isCustomerId and deleteApplications find customers by
	 * that id. Null name or contacts are stored as the text 'null' through String.valueOf.
	 */
	private boolean populateCustomerInfo(CustomerInfo custObj) throws Exception {
		try {
			int customerID = custObj.getCustomerID();
			String customerName = custObj.getCustomerName();
			String contactPerson = custObj.getContactPerson();
			String contactEmail = custObj.getContactEmail();

			String customerQuery = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,CONTACTEMAIL) VALUES(?,?,?,?)";

			String customerTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES(" + customerID
					+ "," + "'" + "CUSTOMER" + "'" + ")";

			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement(customerQuery);
				ps.setInt(1, customerID);
				ps.setString(2, String.valueOf(customerName));
				ps.setString(3, String.valueOf(contactPerson));
				ps.setString(4, String.valueOf(contactEmail));
				ps.executeUpdate();
			} catch (SQLException sql) {
				AMLog.debug("Exception while executing the SQL Query " + customerQuery);
				throw sql;
			} finally {
				closeStatement(ps);
			}
			// The type row is written after the customer row; if it fails, the CUSTOMERINFO row
			// stays and the exception goes to the caller.
			executeQuery(customerTypeQuery);

			// Errors from the external account call are printed only, so the local customer is
			// kept either way.
			try {
				if (isValidString(customerName)) {
					SDPAccountSiteHandler.getInstance().addAccountInServicedesk(customerName, contactEmail);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Inserts the SITEINFO row, tags the id as SITE in AM_HOLISTICAPPLICATION_EXT, then adds the
	 * site under the customer's account through SDPAccountSiteHandler. The site id must already be
	 * the site group's RESOURCEID and the customer id the parent customer's id. Null name or
	 * contacts are stored as the text 'null'.
	 */
	private boolean populateSiteInfo(SiteInfo siteObj) throws Exception {
		try {

			int siteID = siteObj.getSiteID();
			String siteName = siteObj.getSiteName();
			int customerId = siteObj.getCustomerID();
			String contactPerson = siteObj.getContactPerson();
			String contactEmail = siteObj.contactEmail();

			String customerQuery = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) VALUES(?,?,?,?,?)";

			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getConnection().prepareStatement(customerQuery);
				ps.setInt(1, siteID);
				ps.setString(2, String.valueOf(siteName));
				ps.setInt(3, customerId);
				ps.setString(4, String.valueOf(contactPerson));
				ps.setString(5, String.valueOf(contactEmail));
				ps.executeUpdate();
			} catch (SQLException sql) {
				AMLog.debug("Exception while executing the SQL Query " + customerQuery);
				throw sql;
			} finally {
				closeStatement(ps);
			}

			String siteTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES(" + siteID + ","
					+ "'" + "SITE" + "'" + ")";
			executeQuery(siteTypeQuery);

			try {
				// The customer name is read back from CUSTOMERINFO, so the customer row must exist
				// before any of its sites are populated; if it does not, the external call is
				// skipped.
				String customerName = getCustomerName(customerId);

				if (isValidString(customerName) && isValidString(siteName)) {
					SDPAccountSiteHandler.getInstance().addSiteInServicedesk(customerName, siteName);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;

		} catch (Exception exx) {
			throw exx;
		}
	}

	/**
	 * Creates the customer's top-level group, takes its RESOURCEID as the customer id, writes the
	 * customer rows, then, when withSites is set, creates each site as a subgroup of that group.
	 * The order matters: site descriptions and populateSiteInfo read the customer name from
	 * CUSTOMERINFO, which exists only after populateCustomerInfo. A failure part way leaves the
	 * groups and rows already created in place.
	 */
	public boolean addCustomer(CustomerInfo customerObj, boolean withSites) throws Exception {

		if (customerObj == null) {
			throw new Exception("Customer Object is null");
		}
		String customername = customerObj.getCustomerName();
		String contactEmail = customerObj.getContactEmail();
		String description = "default Monitor Group for " + customername;

		// A null user name reaches createManagedApplication, which writes it into the OWNER column
		// as the text 'null'.
		String username = null;

		try {
			AMManagedObject amMo = addMonitorGroup(customername, description, "-1", username, null, null);
			if (amMo == null) {
				throw new Exception("Monitor group creation failed for customer " + customername);
			}
			customerObj.setCustomerID(amMo.getRESOURCEID());
			populateCustomerInfo(customerObj);
			if (withSites) {
				Vector<SiteInfo> sitesVec = customerObj.getSites();
				int sitesSize = sitesVec.size();
				for (int i = 0; i < sitesSize; i++) {
					SiteInfo siteObj = sitesVec.get(i);
					// Each site gets the new customer id before addSite, which uses it as the
					// parent group id and as SITEINFO.CUSTOMERID.
					siteObj.setCustomerID(amMo.getRESOURCEID());
					this.addSite(siteObj);
				}
			}
			return true;
		} catch (Exception exx) {
			throw exx;

		}
	}

	/**
	 * Creates the site as a subgroup of the group whose id is the site's customer id, stores the
	 * new RESOURCEID as the site id, then writes the site rows. When group creation returns null,
	 * the site rows are not written. Exceptions are rethrown to the caller.
	 */
	public boolean addSite(SiteInfo siteInfoObj) throws Exception {

		if (siteInfoObj == null) {
			throw new Exception("Customer Object is null");
		}

		try {
			String siteName = siteInfoObj.getSiteName();
			String userName = "";
			String parentResourceID = Integer.toString(siteInfoObj.getCustomerID());
			// The customer id is an int turned into text, so the concatenated query only ever
			// holds a number; a missing customer gives a null name inside the description.
			String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID=" + parentResourceID;
			String customerName = getSingleStringValueFromDB(query);
			String desc = "default Monitor Group for site : " + siteName + " belongs to the customer : " + customerName;
			AMManagedObject amObject = this.addMonitorGroup(siteName, desc, parentResourceID, userName, null, null);
			if (amObject != null) {
				int siteId = amObject.getRESOURCEID();
				siteInfoObj.setSiteID(siteId);
				populateSiteInfo(siteInfoObj);
			}
			return true;
		} catch (Exception exx) {
			throw exx;
		}
	}

	/**
	 * Returns an SQL condition that limits CUSTOMERID to the customers a user may see, or an empty
	 * string meaning no limit. Only a custuser who is not privileged to all components and has at
	 * least one privileged customer gets a condition; every other case, including a null or empty
	 * user name, returns the empty string. E.g. privileged customers 10000003 and 10000007 give
	 * 'CUSTOMERID in (10000003,10000007)' in the Hashtable's key order.
	 */
	public static String getCustCondnForUser(String userName) {
		String condn = "";
		if ((userName != null) && (!userName.equals(""))) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if ((userType != null) && (userType.equals("custuser"))) {
					Hashtable privilegedCustProps = new It360SPUserManagementUtil()
							.getPrivilegedCustomersForUser(userName);
					if ((privilegedCustProps != null) && (!privilegedCustProps.isEmpty())) {
						AMLog.debug("privilegedCustProps:" + privilegedCustProps);
						Vector custIdsVec = new Vector(privilegedCustProps.keySet());
						condn = getCondition("CUSTOMERID", custIdsVec);
					}

				}
			}

		}

		return condn;
	}

	/**
	 * Same rules as the two-argument form, but takes the column name so joined queries can qualify
	 * it, e.g. 'SITE.SITEID in (...)'. A blank column name yields no condition.
	 */
	public static String getSiteCondnForUser(String custId, String userName, String columnName) {
		String condn = "";
		if ((userName != null) && (!userName.equals("")) && (columnName != null) && (!columnName.trim().equals(""))) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if ((userType != null) && (userType.equals("custuser"))) {
					Hashtable privilegedSiteProps = new Hashtable();
					// A custId of '1' stands for all customers and fetches every privileged site
					// of the user; any other value, null included, asks only for sites of that
					// customer.
					if ((custId == null) || (!custId.equals("1"))) {
						privilegedSiteProps = new It360SPUserManagementUtil()
								.getPrivilegedSitesOfCustomerForUser(userName, custId);
					} else {
						privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesForUser(userName);
					}

					if ((privilegedSiteProps != null) && (!privilegedSiteProps.isEmpty())) {
						AMLog.debug("privilegedSiteProps:" + privilegedSiteProps);
						Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
						condn = getCondition(columnName, siteIdsVec);
					}

				}
			}

		}

		return condn;
	}

	/**
	 * Uses the bare SITEID column; see the three-argument form for the rules.
	 */
	public static String getSiteCondnForUser(String custId, String userName) {
		String condn = "";
		if ((userName != null) && (!userName.equals(""))) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if ((userType != null) && (userType.equals("custuser"))) {
					Hashtable privilegedSiteProps = new Hashtable();
					if ((custId == null) || (!custId.equals("1"))) {
						privilegedSiteProps = new It360SPUserManagementUtil()
								.getPrivilegedSitesOfCustomerForUser(userName, custId);
					} else {
						privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesForUser(userName);
					}

					if ((privilegedSiteProps != null) && (!privilegedSiteProps.isEmpty())) {
						AMLog.debug("privilegedSiteProps:" + privilegedSiteProps);
						Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
						condn = getCondition("SITEID", siteIdsVec);
					}

				}
			}

		}

		return condn;
	}

	/**
	 * All customers with no user limit and no reseller filter.
	 */
	public static Properties getAllCustomerProps() {
		return getAllCustomerProps(null);
	}

	/**
	 * User limit only; no reseller filter.
	 */
	public static Properties getAllCustomerProps(String userName) {
		return getAllCustomerProps(userName, null);
	}

	/**
	 * Maps customer id to customer name, limited by the user's customer condition and optionally
	 * by reseller membership. customerType 'directcustomer' keeps customers absent from
	 * CUSTOMERTORESELLERMAPPING and 'resellercustomer' keeps those present. Errors are printed and
	 * the entries read so far are returned.
	 */
	public static Properties getAllCustomerProps(String userName, String customerType) {
		ResultSet rs = null;
		Properties custProp = new Properties();
		try {
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if (!condn.equals("")) {
				query = query + " WHERE " + condn;
			}
			if (customerType != null) {

				// The connective depends on whether a user condition was already added, e.g. a
				// user limit plus 'directcustomer' gives '... WHERE CUSTOMERID in (5,9) AND
				// CUSTOMERID NOT IN (3, 7)'.
				if (condn.equals("")) {
					query = query + " WHERE ";
				} else {
					query = query + " AND ";
				}
				// With no mapping rows, both helpers put -10 alone in their lists, giving 'in
				// (-10)' or 'NOT IN (-10)'.
				Vector custIds = getAllResellerCustomers();
				if (customerType.equals("directcustomer")) {
					String directcustscondn = getNotInCondition("CUSTOMERID", custIds);
					query = query + directcustscondn;
				} else if (customerType.equals("resellercustomer")) {
					String resellercustscondn = getCondition("CUSTOMERID", custIds);
					query = query + resellercustscondn;
				}
			}

			AMLog.debug("CUST:QRY getAllCustomerProps()" + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");
				custProp.setProperty(custId, custName);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return custProp;
	}

	/**
	 * No user limit.
	 */
	public static Properties getAllSiteProps(String customerId) {
		return getAllSiteProps(customerId, null);
	}

	/**
	 * Maps site id to site name for one customer, narrowed by the user's site condition. The
	 * customer id is concatenated into the query, so it must be numeric text. On error it calls
	 * EnterpriseUtil.sendError with the segmentation error page and returns what was collected.
	 */
	public static Properties getAllSiteProps(String customerId, String userName) {
		AMLog.debug("getAllSiteProps called for " + customerId);
		ResultSet rs = null;
		Properties siteProps = new Properties();
		try {
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM "
					+ "CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE "
					+ "CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + customerId;

			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				sitePropsQuery = sitePropsQuery + " AND " + condn;
			}

			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			while (rs.next()) {

				String siteId = rs.getString("SITEID");

				String siteName = rs.getString("SITENAME");

				// Rows with a null id or name are skipped, since Properties cannot hold null
				// values.
				if ((siteId != null) && (siteName != null)) {
					siteProps.setProperty(siteId, siteName);
				}
			}
			AMLog.debug("siteProps" + siteProps);
		} catch (Exception exx) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			exx.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return siteProps;
	}
	
	
	/**
	 * Like getAllSiteProps, but the inner join with SITETOMANAGEDSERVERMAPPING keeps only sites
	 * mapped to at least one probe; a site mapped to several probes gives several rows that
	 * collapse into one key.
	 */
	public static Properties getAllProbeAssociatedSiteProps(String customerId, String userName) {
		AMLog.debug("getAllProbeAssociatedSiteProps called for " + customerId);
		ResultSet rs = null;
		Properties siteProps = new Properties();
		try {
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM "
					+ "CUSTOMERINFO AS CUST inner join SITEINFO AS SITE on "
					+ "CUST.CUSTOMERID=SITE.CUSTOMERID inner join SITETOMANAGEDSERVERMAPPING  s2m on s2m.SITEID=SITE.SITEID WHERE CUST.CUSTOMERID=" + customerId;

			// The condition is qualified as SITE.SITEID because the mapping table also has a
			// SITEID column.
			String condn = getSiteCondnForUser(customerId, userName,"SITE.SITEID");
			if (!condn.equals("")) {
				sitePropsQuery = sitePropsQuery + " AND " + condn;
			}

			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			while (rs.next()) {

				String siteId = rs.getString("SITEID");

				String siteName = rs.getString("SITENAME");

				if ((siteId != null) && (siteName != null)) {
					siteProps.setProperty(siteId, siteName);
				}
			}
			AMLog.debug("probe associated site Props" + siteProps);
		} catch (Exception exx) {
			exx.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return siteProps;
	}
	/**
	 * Returns true whenever EnterpriseUtil.isIt360MSPEdition is false. Otherwise true only when
	 * the user sees at least one site and every site of the customer is among them; a customer
	 * with no sites, a user with none, or a blank argument gives false. E.g. customer sites
	 * {1,2,3} and user sites {1,3} stop at site 2 and give false.
	 */
	public static boolean isUserPriviligedToViewAllSitesOfTheCustomer(String userName, String custId) {
		if (!EnterpriseUtil.isIt360MSPEdition) {
			return true;
		}
		boolean toReturn = false;
		if ((userName != null) && (custId != null) && (!userName.trim().equals("")) && (!custId.trim().equals(""))) {
			Properties associatedSitesOfUser = getAllSiteProps(custId, userName);
			Properties allSitesOfCustomer = getAllSiteProps(custId, null);
			if ((associatedSitesOfUser != null) && (!associatedSitesOfUser.isEmpty()) && (allSitesOfCustomer != null)
					&& (!allSitesOfCustomer.isEmpty())) {
				Enumeration sitesEnu = allSitesOfCustomer.keys();
				toReturn = true;
				while (sitesEnu.hasMoreElements()) {
					String siteId = (String) sitesEnu.nextElement();
					if (!associatedSitesOfUser.containsKey(siteId)) {
						toReturn = false;
						break;
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Fills a CustomerInfo from the joined managed object and customer rows; fields whose columns
	 * are null keep their defaults. With no matching row or on error, an empty CustomerInfo comes
	 * back rather than null.
	 */
	public static CustomerInfo getCustomerInfoObject(String customerId) {
		ResultSet rs = null;
		CustomerInfo customerObject = new CustomerInfo();
		try {

			String custPropsQuery = "select * from AM_ManagedObject,CustomerInfo where AM_ManagedObject.RESOURCEID=CustomerInfo.CustomerId and AM_ManagedObject.RESOURCEID="
					+ customerId;
			rs = AMConnectionPool.executeQueryStmt(custPropsQuery);
			while (rs.next()) {
				String resourceId = rs.getString("RESOURCEID");
				AMLog.debug("resourceId###############" + resourceId);
				if (resourceId != null) {
					customerObject.setRESOURCEID(Integer.parseInt(resourceId));
				}
				String resourceName = rs.getString("RESOURCENAME");
				if (resourceName != null) {
					customerObject.setRESOURCENAME(resourceName);
				}
				String type = rs.getString("TYPE");
				if (type != null) {
					customerObject.setType(type);
				}
				String displayName = rs.getString("DISPLAYNAME");
				if (displayName != null) {
					customerObject.setDISPLAYNAME(displayName);
				}

				String description = rs.getString("DESCRIPTION");
				if (description != null) {
					customerObject.setDESCRIPTION(description);
				}

				String dcstarted = rs.getString("DCSTARTED");
				if (dcstarted != null) {
					// DCSTARTED is parsed as an int; a non-numeric value throws and the silent
					// catch returns the object filled so far.
					customerObject.setDCSTARTED(Integer.parseInt(dcstarted));
				}

				String customerID = rs.getString("CUSTOMERID");
				if (customerID != null) {
					customerObject.setCustomerID(Integer.parseInt(customerID));
				}

				String customerName = rs.getString("CUSTOMERNAME");
				if (customerName != null) {
					customerObject.setCustomerName(customerName);
				}

				String contactPerson = rs.getString("CONTACTPERSON");
				if (contactPerson != null) {
					customerObject.setContactPerson(contactPerson);
				}

				String contactMail = rs.getString("CONTACTEMAIL");

				if (contactMail != null) {
					customerObject.setContactEmail(contactMail);
				}

			}

		} catch (Exception exx) {

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return customerObject;
	}

	public static Vector getSiteInfoObjectProps(String customerId) {
		return getSiteInfoObjectProps(customerId, null);
	}

	/**
	 * Returns one Properties per visible site, with keys siteId, siteName, customerId,
	 * contactperson and contactEmail; keys whose columns are null are left out. customerId '1'
	 * drops the customer filter, while the user's site condition still applies. customerId must
	 * not be null, as equals is called on it.
	 */
	public static Vector getSiteInfoObjectProps(String customerId, String userName) {
		ResultSet rs = null;

		CustomerInfo customerObject = new CustomerInfo();
		Vector<Properties> sitePropsVect = new Vector<Properties>();
		try {
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM "
					+ "CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE "
					+ "CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + customerId;
			// customer id "1" stands for all customers
			if (customerId.equals("1")) {
				sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM "
						+ "CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE "
						+ "CUST.CUSTOMERID=SITE.CUSTOMERID";
			}
			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				sitePropsQuery = sitePropsQuery + " AND " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			Properties siteProps = null;
			while (rs.next()) {
				// A new Properties per row, so each vector element describes exactly one site.
				siteProps = new Properties();
				String siteId = rs.getString("SITEID");

				if (siteId != null) {
					siteProps.setProperty("siteId", siteId);
				}

				String siteName = rs.getString("SITENAME");
				if (siteName != null) {
					siteProps.setProperty("siteName", siteName);
				}

				String customerID = rs.getString("CUSTOMERID");
				if (customerID != null) {
					siteProps.setProperty("customerId", customerID);
				}

				String contactPerson = rs.getString("CONTACTPERSON");
				if (contactPerson != null) {
					siteProps.setProperty("contactperson", contactPerson);
				}
				String contactMail = rs.getString("CONTACTEMAIL");
				if (contactMail != null) {
					siteProps.setProperty("contactEmail", contactMail);
				}
				sitePropsVect.add(siteProps);
			}

		} catch (Exception exx) {
			// Errors send the segmentation error page and return the rows read so far.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return sitePropsVect;

	}

	public static Vector<String> getAllCustomerNames() {
		return getAllCustomerNames(null);
	}

	/**
	 * Customer names, limited by the user's customer condition when one applies; errors are
	 * swallowed and the names read so far are returned.
	 */
	public static Vector<String> getAllCustomerNames(String userName) {
		ResultSet rs = null;
		Vector<String> custVect = new Vector<String>();
		try {
			String customerName = "SELECT CUSTOMERNAME FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if (!condn.equals("")) {
				customerName = customerName + " WHERE " + condn;
			}

			rs = AMConnectionPool.executeQueryStmt(customerName);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				custVect.add(custName);
			}
		} catch (Exception ex) {

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}

		return custVect;
	}

	/**
	 * Loads the customer, then builds a SiteInfo for each site row and adds both the object and
	 * its name to the customer. Every row must carry numeric siteId and customerId; a missing or
	 * bad value ends the loop silently with the sites added so far. No user limit is applied.
	 */
	public static CustomerInfo getCustomerInfoWithSites(String customerId) {

		CustomerInfo customerInfo = null;

		try {

			customerInfo = getCustomerInfoObject(customerId);
			Vector<Properties> siteProps = getSiteInfoObjectProps(customerId);
			int vectSize = siteProps.size();
			for (int i = 0; i < vectSize; i++) {
				SiteInfo siteInfo = new SiteInfo();
				Properties props = siteProps.get(i);
				// getProperty returns null for a missing key, and parseInt on null throws, which
				// the empty catch absorbs.
				int siteId = Integer.parseInt(props.getProperty("siteId"));
				String siteName = props.getProperty("siteName");
				int customerID = Integer.parseInt(props.getProperty("customerId"));
				String contactPerson = props.getProperty("contactperson");
				String contactEmail = props.getProperty("contactEmail");
				siteInfo.setSiteID(siteId);
				siteInfo.setSiteName(siteName);
				siteInfo.setCustomerID(customerID);
				siteInfo.setContactPerson(contactPerson);
				siteInfo.setContactEmail(contactEmail);

				customerInfo.addSite(siteInfo);
				customerInfo.addSiteName(siteName);

			}
		} catch (Exception exx) {

		}
		return customerInfo;

	}

	/**
	 * Deletes the customer's external account first and goes on only if that reports success. It
	 * then deletes every site, drops reseller mapping and rebrand data, queues a probe task on the
	 * admin server, deletes the customer's own group rows and notifies the console. Returns
	 * whether the account deletion succeeded; if the external call throws, the flag keeps its
	 * initial true and deletion still proceeds.
	 */
	public boolean deleteCustomer(String customerId) throws Exception {
		// customerId must be numeric; otherwise parseInt throws before anything is deleted.
		String customerName = getCustomerName(Integer.parseInt(customerId));
		boolean isAccDeletedInSDP=true;

		try {
			// A customer with no name, e.g. no CUSTOMERINFO row, skips the external call and
			// counts as deleted there.
			if (isValidString(customerName)) {
				isAccDeletedInSDP = SDPAccountSiteHandler.getInstance().deleteAccountInServicedesk(customerName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (isAccDeletedInSDP) {
			// No user name is passed, so no site condition applies and every site of the customer
			// is deleted.
			Vector allSites = getAllSiteIdForCustomer(customerId);
			AMLog.debug("[CUSTOMER-DELETION] for  " + customerId);
			AMLog.debug("[CUSTOMER-DELETION] all sites  " + allSites);

			int siteSize = allSites.size();
			for (int i = 0; i < siteSize; i++) {
				this.deleteSite((String) allSites.get(i));
			}
			
			// The reseller mapping is removed only for customers that have one; rebrand rows keyed
			// by the customer id are removed in every case.
			boolean isResellerCustomer = CustomerManagementAPI.isResellerCustomer(Integer.parseInt(customerId));
			
			if(isResellerCustomer){
				CustomerManagementAPI.removeCustomerResellerMapping(customerId, "CUSTOMER");
			}
			
			CustomerManagementAPI.deleteRebrandInfo(customerId);

			// Only the admin server queues a synchCustomer task; it passes a null probe list,
			// unlike deleteSite, which passes the site's probes.
			if (EnterpriseUtil.isAdminServer()) {
				CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
				Properties customerProps = new Properties();
				customerProps.setProperty("subModule", "deleteCustomer");
				customerProps.setProperty("customerId", customerId);
				try {
					AMLog.debug("[CUSTOMER-DELETION] props to  " + customerProps);
					AMLog.debug("Going to call createTask############ ");
					CommunicationTaskManager.createTask("3", "synchCustomer", customerProps, customerId, null);
					taskManager.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Deleting the customer id itself removes its CUSTOMERINFO row and its group rows
			// through the same batch used for sites.
			String[] temphaids = new String[1];
			temphaids[0] = customerId;
			deleteApplications(temphaids);
			this.deleteMonitorGroupReferenceInOPMandNFA(customerId);
		}

		return isAccDeletedInSDP;
	}

	/**
	 * Starts MGActionNotifier on a new thread with a Delete action for this single group id and
	 * returns at once; errors raised on that thread are not seen by the caller. The user name sent
	 * is fixed as 'admin'.
	 */
	public void deleteMonitorGroupReferenceInOPMandNFA(String mgID) {
		AMLog.debug("[CUSTOMER-DELETION] deleteMonitorGroupReferenceInOPMandNFA for  " + mgID);
		MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
		Hashtable toNotifier = new Hashtable();
		try {
			String[] MGIDs = { mgID };
			boolean isSubGroup = false;
			toNotifier.put("MGIDs", MGIDs);
			toNotifier.put("action", "Delete");
			toNotifier.put("userName", "admin");
			toNotifier.put("EventType", "Deleted");
			// Locking the shared notifier makes setProperties and run one step, so concurrent
			// deletions cannot replace each other's properties between the two calls.
			Thread t = new Thread(() -> { synchronized (notifyConsole) { notifyConsole.setProperties(toNotifier); notifyConsole.run(); } });
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Distinct probes, as id and server name, linked to any site of the customer through
	 * SITETOMANAGEDSERVERMAPPING. A null column makes setProperty throw, which ends the loop and
	 * returns the probes read so far.
	 */
	public Vector getAllAssociatedProbes(int customerId) {
		ResultSet rs = null;
		Properties probeProps = null;
		Vector<Properties> props = new Vector<Properties>();
		try {
			String query = "SELECT DISTINCT ID,SERVERNAME FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and SITETOMANAGEDSERVERMAPPING.CUSTOMERID="
					+ customerId;

			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return props;
	}

	/**
	 * Distinct probe ids for one site as strings; empty on error. The site id is concatenated, so
	 * it must be numeric text.
	 */
	public Vector getAllAssociatedProbesForSite(String siteId) {
		ResultSet rs = null;
		Vector props = new Vector();
		try {
			String query = "SELECT DISTINCT ID FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and SITETOMANAGEDSERVERMAPPING.SITEID="
					+ siteId;

			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String id = rs.getString("ID");
				props.add(id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return props;
	}

	/**
	 * No user name, so no site condition applies.
	 */
	public Vector getAllSiteIdForCustomer(String customerId) {
		return getAllSiteIdForCustomer(customerId, (String) null);
	}

	/**
	 * Takes the user name from the request; an unauthenticated request gives null and therefore no
	 * limit.
	 */
	public Vector getAllSiteIdForCustomer(String customerId, HttpServletRequest request) {
		String userName = getLoggedInUserName(request);
		return getAllSiteIdForCustomer(customerId, userName);
	}

	/**
	 * Site ids of the customer as strings, narrowed by the user's site condition when one applies;
	 * errors return the ids read so far.
	 */
	public Vector getAllSiteIdForCustomer(String customerId, String userName) {
		ResultSet rs = null;
		Vector props = new Vector();
		try {
			String query = "SELECT SITEID FROM  SITEINFO WHERE CUSTOMERID=" + customerId;
			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				query = query + " AND " + condn;
			}

			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String id = rs.getString("SITEID");
				props.add(id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return props;
	}

	/**
	 * True when the site has at least one probe mapping; query errors give false.
	 */
	public boolean isSiteAssociated(int siteId) {
		AMLog.debug("isSiteAssociated called for site: " + siteId);

		ResultSet rs = null;
		Properties probeProps = null;
		Vector<Properties> props = new Vector<Properties>();
		try {

			String query = "SELECT * FROM  SITETOMANAGEDSERVERMAPPING WHERE SITETOMANAGEDSERVERMAPPING.SITEID="
					+ siteId;

			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Maps the probe to the site, then queues synchCustomer tasks that send this probe the
	 * customer's group, the site's group and, for reseller customers with a known reseller, the
	 * reseller record, and starts the task manager. The mapping row is written first and kept even
	 * if queuing fails. Returns true unless the insert throws.
	 */
	public boolean associateProbeServer(int customerId, int siteId, int probeID) throws Exception {

		// Values are positional, in the order site, customer, probe, so the statement depends on
		// the table's column order.
		String customerQuery = "INSERT INTO SITETOMANAGEDSERVERMAPPING VALUES(" + siteId + "," + customerId + ","
				+ probeID + ")";
		executeQuery(customerQuery);

		CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
		Properties customerMonitorGroup = getMonitorGroupProps(customerId, true);
		customerMonitorGroup.setProperty("subModule", "addCustomer");
		// Rebrand rows are looked up by customer id; when one exists the probe gets ISREBRANDED
		// true and the four branding fields, otherwise only ISREBRANDED false.
		Properties rebrandInfo = getRebrandInfo("" + customerId);
		if (!rebrandInfo.isEmpty()) {
			customerMonitorGroup.setProperty("ISREBRANDED", "true");
			customerMonitorGroup.setProperty("COMPANYNAME", rebrandInfo.getProperty("COMPANYNAME"));
			customerMonitorGroup.setProperty("PRODUCTNAME", rebrandInfo.getProperty("PRODUCTNAME"));
			customerMonitorGroup.setProperty("COPYRIGHTTEXT", rebrandInfo.getProperty("COPYRIGHTTEXT"));
			customerMonitorGroup.setProperty("LOGINURL", rebrandInfo.getProperty("LOGINURL"));
		} else {
			customerMonitorGroup.setProperty("ISREBRANDED", "false");
		}

		Properties siteMonitorGroup = getMonitorGroupProps(siteId, false);
		siteMonitorGroup.setProperty("subModule", "addSite");

		// The tasks target only this probe, not every probe of the customer.
		Vector probeList = new Vector();
		probeList.add(String.valueOf(probeID));

		try {
			AMLog.debug("Going to call createTask############");
			CommunicationTaskManager.createTask("3", "synchCustomer", customerMonitorGroup, String.valueOf(customerId),
					probeList);
			CommunicationTaskManager.createTask("3", "synchCustomer", siteMonitorGroup, String.valueOf(siteId),
					probeList);
			
			boolean isResellerCustomer = isResellerCustomer(customerId);
			if(isResellerCustomer){
				int resellerId = getResellerId(customerId);
				// getResellerId gives -1 both when the customer has no mapping and on error; then
				// no reseller task is queued.
				if(resellerId != -1){
					Properties resellerInfo = getResellerInfo(resellerId);
					resellerInfo.setProperty("subModule", "addReseller");
					resellerInfo.setProperty("CUSTOMERID", ""+customerId);
					resellerInfo.setProperty("RESELLERID", ""+resellerId);
					resellerInfo.setProperty("appType", "AddReseller");
					CommunicationTaskManager.createTask("3", "synchCustomer", resellerInfo, String.valueOf(resellerId), probeList);
				}
			}
			taskManager.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;

	}

	/**
	 * Removes every probe mapping of the site; executeQuery logs the statement and rethrows any
	 * SQLException.
	 */
	public static void deleteProbeAssociation(String siteID) throws Exception {
		AMLog.debug("[SITE DELETION] delete asscoation to all probes for " + siteID);
		String deleteProbeAssociationQuery = "DELETE FROM SITETOMANAGEDSERVERMAPPING WHERE SITEID=" + siteID;
		AMLog.debug("[SITE DELETION]" + deleteProbeAssociationQuery);

		executeQuery(deleteProbeAssociationQuery);
	}

	/**
	 * Every probe as id and server name; a null column ends the loop early through the catch.
	 */
	public Vector getAllProbeProps() {
		ResultSet rs = null;
		Properties probeProps = null;
		Vector<Properties> props = new Vector<Properties>();
		try {
			String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return props;
	}

	/**
	 * Probes not yet mapped to the site, e.g. to offer as new associations. A null or blank site
	 * id returns an empty vector without querying.
	 */
	public Vector getAllUnassociatedProbeProps(String siteId) {
		ResultSet rs = null;
		Properties probeProps = null;

		Vector<Properties> props = new Vector<Properties>();
		try {
			// The condition reduces to: siteId is not null and not blank.
			if (siteId != null && !(siteId != null && siteId.trim().equals(""))) {
				String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER s1 where s1.ID not in " + "(select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID="
						+ siteId + ")";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					probeProps = new Properties();
					String id = rs.getString("ID");
					String serverName = rs.getString("SERVERNAME");
					probeProps.setProperty("id", id);
					probeProps.setProperty("serverName", serverName);
					props.add(probeProps);
				}
				return props;
			} else {
				props = new Vector<Properties>();
				return props;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return props;

	}

	/**
	 * Probes already mapped to the site, as id and server name; the same blank-id rule as
	 * getAllUnassociatedProbeProps applies.
	 */
	public Vector getAllAssociatedProbeProps(String siteId) {
		ResultSet rs = null;
		Properties probeProps = null;

		Vector<Properties> props = new Vector<Properties>();
		try {
			if (siteId != null && !(siteId != null && siteId.trim().equals(""))) {
				String query = "SELECT DISTINCT ID,SERVERNAME FROM AM_MAS_SERVER s1 where s1.ID in "
						+ "(select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID=" + siteId + ")";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					probeProps = new Properties();
					String id = rs.getString("ID");
					String serverName = rs.getString("SERVERNAME");
					probeProps.setProperty("id", id);
					probeProps.setProperty("serverName", serverName);
					props.add(probeProps);
				}
				return props;
			} else {
				props = new Vector<Properties>();
				return props;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {

			}
		}
		return props;

	}

	/**
	 * Reads the site and customer names before anything is deleted, since later steps remove the
	 * rows they come from. It then deletes nested subgroups, either deletes the site's children
	 * locally (non-admin server) or queues a deleteSite task for its probes (admin server), then
	 * deletes the site group, its probe mappings, the console reference and the external site.
	 * Returns true unless a step throws.
	 */
	public boolean deleteSite(String siteId) throws Exception {

		AMLog.debug("[SITE DELETION] called for " + siteId);
		// siteId must be numeric text; parseInt throws before any deletion otherwise.
		String siteName = getSiteName(Integer.parseInt(siteId));
		String customerName = getCustomerName(getCustomerIdForSiteId(siteId));
		// Removes the TYPE 1 subgroups found recursively by getChildIDs before the site itself.
		deleteMonitorGroup(siteId);
		if (!EnterpriseUtil.isAdminServer()) {
			AMLog.debug("[SITE DELETION] TO Delete assocaited monitors " + siteId);
			deleteAssociatedAPMMonitors(siteId);
		} else {
			// Probes are read here, before deleteProbeAssociation below removes the mappings this
			// lookup needs.
			Vector probeList = getAllAssociatedProbesForSite(siteId);
			AMLog.debug("[SITE DELETION] TO send to all Probes " + probeList);
			CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
			Properties siteProps = new Properties();
			siteProps.setProperty("subModule", "deleteSite");
			siteProps.setProperty("siteId", siteId);
			try {
				AMLog.debug("[CUSTOMER-DELETION] props to  " + siteProps);
				AMLog.debug("Going to call createTask############");
				CommunicationTaskManager.createTask("3", "synchCustomer", siteProps, siteId, probeList);
				taskManager.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		String[] temphaids = new String[1];
		temphaids[0] = siteId;
		// The site group and its SITEINFO row go through the same batch delete as other groups.
		deleteApplications(temphaids);

		// Probe mappings are removed after the task is queued, so the probe list above is still
		// complete.
		deleteProbeAssociation(siteId);
		deleteMonitorGroupReferenceInOPMandNFA(siteId);

		try {
			if (isValidString(customerName) && isValidString(siteName)) {
				SDPAccountSiteHandler.getInstance().deleteSiteInServicedesk(customerName, siteName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/*
	 * Tree XML structure: root element -> customer item -> site items
	 */
	public void generateCustomerTree(String fileName, Vector sitesVec, String custName) {
		// Writes a tree XML file under ./webclient/temp: a tree root with id 0, one opened
		// customer item, and one item per site with id custName_siteName, the form that
		// validateCustomerAvailability splits at its first underscore. The file name is used as
		// given. Errors are printed and may leave a partial file behind.
		AMLog.debug("generateCustomerTree called" + sitesVec);
		OutputStream outStream = null;
		try {

			// Creates the temp directory on first use; createTempDir builds the same path.
			if ((new File("." + File.separator + "webclient" + File.separator + "temp")).exists() == false) {
				createTempDir();
			}

			outStream = new FileOutputStream("." + File.separator + "webclient" + File.separator + "temp"
					+ File.separator + fileName);

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			Element root = document.createElement("tree");
			root.setAttribute("id", "0");
			document.appendChild(root);

			Element custElement = document.createElement("item");
			addElement(root, custElement, custName, custName, false, true);

			for (int i = 0; i < sitesVec.size(); i++) {
				// sitesVec must hold Strings; any other element type fails the cast and stops the
				// write.
				String siteName = (String) sitesVec.elementAt(i);
				Element siteElement = document.createElement("item");
				addElement(custElement, siteElement, custName + "_" + siteName, siteName, false, false);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(outStream);
			transformer.transform(source, result);
			AMLog.debug("result" + result);
			// The stream is closed here and again in finally; closing an already closed
			// FileOutputStream has no effect.
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			AMLog.debug("Error in generateCustomerTree()" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Sets the attributes a tree item carries: text and id always, open and checked as '1' only
	 * when true, and blank.gif for the three icon attributes, then attaches the child to its
	 * parent.
	 */
	public void addElement(Element parentElement, Element childElement, String nodeId, String nodeName,
			boolean nodeChecked, boolean nodeOpened) {

		childElement.setAttribute("text", nodeName);
		childElement.setAttribute("id", nodeId);
		if (nodeOpened) {
			childElement.setAttribute("open", "1");
		}
		if (nodeChecked) {
			childElement.setAttribute("checked", "1");
		}
		childElement.setAttribute("im0", "blank.gif");
		childElement.setAttribute("im1", "blank.gif");
		childElement.setAttribute("im2", "blank.gif");

		parentElement.appendChild(childElement);

	}

	/**
	 * Flattens a group's managed object, holistic application and customer or site row into
	 * properties for synchCustomer tasks. Customer groups get appType AddCustomer; site groups
	 * also need a parent mapping row and get siteName, relationId and appType AddSite. Because
	 * setProperty rejects null values, a null column throws and the catch returns only what was
	 * set before it.
	 */
	public Properties getMonitorGroupProps(int resourceId, boolean customerMonitorGroup) {
		ResultSet rs = null;
		Properties toReturn = new Properties();
		AMLog.debug("customerMonitorGroup " + customerMonitorGroup);
		String amManagedObject = null;
		if (customerMonitorGroup) {
			amManagedObject = "SELECT * FROM AM_MANAGEDOBJECT,AM_HOLISTICAPPLICATION,CUSTOMERINFO WHERE AM_MANAGEDOBJECT.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_MANAGEDOBJECT.RESOURCEID=CUSTOMERINFO.CUSTOMERID AND AM_MANAGEDOBJECT.RESOURCEID="
					+ resourceId;

		} else {
			amManagedObject = "SELECT * FROM AM_MANAGEDOBJECT,AM_HOLISTICAPPLICATION,SITEINFO,AM_PARENTCHILDMAPPER WHERE AM_MANAGEDOBJECT.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_MANAGEDOBJECT.RESOURCEID=SITEINFO.SITEID AND AM_MANAGEDOBJECT.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_MANAGEDOBJECT.RESOURCEID="
					+ resourceId;

		}

		try {
			rs = AMConnectionPool.executeQueryStmt(amManagedObject);
			// With several rows, e.g. several mapper rows for a site, later rows overwrite earlier
			// values, so relationId comes from the last row read.
			while (rs.next()) {

				String resourceID = rs.getString("RESOURCEID");
				String resourename = rs.getString("RESOURCENAME");
				String type = rs.getString("TYPE");
				String displayName = rs.getString("DISPLAYNAME");
				String ddescription = rs.getString("DESCRIPTION");
				String dcStarted = rs.getString("DCSTARTED");
				String actionStatus = rs.getString("ACTIONSTATUS");
				String creationTime = rs.getString("CREATIONTIME");
				String haid = rs.getString("HAID");
				String owner = rs.getString("OWNER");
				String creationDate = rs.getString("CREATIONDATE");
				String modifiedDate = rs.getString("MODIFIEDDATE");
				// type and TYPE read the same TYPE label from the same row, so both hold the same
				// value whichever joined table the driver resolves it to.
				String TYPE = rs.getString("TYPE");
				String customerID = rs.getString("CUSTOMERID");
				String contactPerson = rs.getString("CONTACTPERSON");
				String contactEMail = rs.getString("CONTACTEMAIL");

				toReturn.setProperty("resourceId", resourceID);
				toReturn.setProperty("resourcename", resourename);
				toReturn.setProperty("type", type);
				toReturn.setProperty("displayName", displayName);
				toReturn.setProperty("ddescription", ddescription);
				toReturn.setProperty("dcStarted", dcStarted);
				toReturn.setProperty("actionStatus", actionStatus);
				toReturn.setProperty("creationTime", creationTime);
				toReturn.setProperty("haid", haid);
				toReturn.setProperty("owner", owner);
				toReturn.setProperty("creationDate", creationDate);
				toReturn.setProperty("modifiedDate", modifiedDate);
				toReturn.setProperty("customerID", customerID);
				toReturn.setProperty("contactPerson", contactPerson);
				toReturn.setProperty("contactEMail", contactEMail);
				toReturn.setProperty("TYPE", TYPE);

				if (customerMonitorGroup) {
					toReturn.setProperty("appType", "AddCustomer");
				} else {
					String siteName = rs.getString("SITENAME");
					toReturn.setProperty("siteName", siteName);
					String relationshipId = rs.getString("RELATIONSHIPID");
					toReturn.setProperty("relationId", relationshipId);
					toReturn.setProperty("appType", "AddSite");
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return toReturn;
	}

	/**
	 * Name of the site, or null when there is no row or on error; deleteSite passes it through
	 * isValidString, which treats null as invalid.
	 */
	public static String getSiteName(int siteId) {

		String siteName = null;
		ResultSet rs = null;

		try {

			rs = AMConnectionPool.executeQueryStmt("SELECT SITENAME FROM SITEINFO where SITEID=" + siteId);
			if (rs.next()) {
				siteName = rs.getString(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("siteName in getSiteName" + siteName);

		return siteName;
	}

	/**
	 * First column of the first row as text, or null when there is no row or on error; extra rows
	 * are ignored.
	 */
	public static String getSingleStringValueFromDB(String query) {

		String toRet = null;
		ResultSet rs = null;

		try {

			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				toRet = rs.getString(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("[SATURDAY]Returned value for " + query + " is " + toRet);

		return toRet;
	}

	/**
	 * Runs an update statement through the pool, logging the statement text before rethrowing any
	 * SQLException.
	 */
	public static void executeQuery(String query) throws SQLException {
		try {
			AMConnectionPool pool = AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		} catch (SQLException sql) {
			AMLog.debug("Exception while executing the SQL Query " + query);
			throw sql;
		}
	}

	/**
	 * Collects every nested subgroup id under the resource, depth first, and deletes them in one
	 * batch; the resource itself is not deleted here. Returns deleteApplications' result: 1 on
	 * success, otherwise an error code.
	 */
	public static int deleteMonitorGroup(String resourceId) throws Exception {

		Vector childMgs = new Vector();

		getChildIDs(childMgs, resourceId);

		// An empty child list gives an empty array, which still reaches deleteApplications and
		// runs an empty batch, returning 1.
		String temphaids[] = new String[childMgs.size()];

		try {
			for (int count = 0; count < childMgs.size(); count++) {
				temphaids[count] = (String) childMgs.get(count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		AMLog.debug("[SITE DELETION] all SLA, BSGs are " + temphaids.toString());

		// The result is returned to callers; deleteSite ignores it and goes on with the remaining
		// steps.
		int result = deleteApplications(temphaids);

		return result;

	}

	/**
	 * Deletes every direct child of the resource, of any type, with the same batch used for
	 * groups, so their mapper, object, alert, event and data rows all go.
	 */
	public static void deleteAssociatedAPMMonitors(String resourceId) throws Exception {
		Vector apmMonitors = getAssocaitedMonitors(resourceId);
		String[] applications = (String[]) apmMonitors.toArray(new String[apmMonitors.size()]);

		AMLog.debug("[SITE DELETION] all associated applications are " + applications.toString());

		deleteApplications(applications);
	}

	/**
	 * Direct children of the resource from AM_PARENTCHILDMAPPER as strings, one level only; errors
	 * return the ids read so far.
	 */
	public static Vector getAssocaitedMonitors(String resourceId) {

		ResultSet hasChildrenRes = null;
		Vector apmMonitors = new Vector();
		try {

			hasChildrenRes = AMConnectionPool
					.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from "
							+ "AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="
							+ resourceId);

			while (hasChildrenRes.next()) {
				String chResId = hasChildrenRes.getString(1);
				apmMonitors.add(chResId);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (hasChildrenRes != null) {
					hasChildrenRes.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return apmMonitors;
	}

	/**
	 * For each id, queues deletes across the mapper, group, managed object, RCA, alert, event,
	 * data, owner, flash view, task, customer, site and type tables, plus any archiving tables
	 * DBUtil reports, then runs the whole batch. Mapper rows are removed only where the id is the
	 * parent. Returns 1 on success, the driver's error code on SQL failure, and -404 for other
	 * errors; nothing is thrown. Ids are concatenated, so each must be numeric text; a null array
	 * runs an empty batch.
	 */
	public static int deleteApplications(String[] applications) throws Exception {
		Connection con = null;
		Statement ps = null;
		try {
			con = AMConnectionPool.getConnection();
			// Auto-commit is left as the pooled connection has it, so this method adds no
			// transaction boundary of its own.
			ps = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			for (int i = 0; (applications != null) && (i < applications.length); i++) {
				ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID=" + applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + applications[i]);
				ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + applications[i]);
				ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + applications[i]);
				ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + applications[i]);
				ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + applications[i]);
				ps.addBatch("delete from Alert where  SOURCE=" + applications[i]);
				ps.addBatch("delete from Event where SOURCE=" + applications[i]);
				ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + applications[i]);
				ps.addBatch("delete from AM_ManagedObjectData where RESID=" + applications[i]);
				ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + applications[i]);
				ps.addBatch("delete from AM_UnManagedNodes where resid=" + applications[i]);

				ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID=" + applications[i] + " or CHILDID="
						+ applications[i]);
				ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID=" + applications[i]);
				ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID=" + applications[i]);
				ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID=" + applications[i]);
				// Each id is tried against both CUSTOMERINFO and SITEINFO, so the same batch
				// removes a customer or a site row, whichever the id names.
				ps.addBatch("delete from CUSTOMERINFO where CUSTOMERID=" + applications[i]);
				ps.addBatch("delete from SITEINFO where SITEID=" + applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=" + applications[i]);
				// Archive table names come from DBUtil per resource; a null list adds nothing.
				ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
				if (list != null) {
					for (String tableName : list) {
						ps.addBatch("delete from " + tableName + " where RESID=" + applications[i]);
					}
				}
			}
			ps.executeBatch();
			return 1;

		} catch (BatchUpdateException bex) {
			bex.printStackTrace();
			int[] updateCounts = bex.getUpdateCounts();
			return bex.getErrorCode();
		} catch (SQLException se) {
			se.printStackTrace();
			return se.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
			return -404;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Appends to toreturn, depth first, every descendant of resourceid that is an HAI managed
	 * object with holistic application TYPE 1, recursing into each found child. Plain monitors and
	 * TYPE 0 groups are neither collected nor descended into. Each recursion opens its own result
	 * set while the parent's is still open.
	 */
	private static void getChildIDs(Vector toreturn, String resourceid) {
		ResultSet hasChildrenRes = null;
		try {

			hasChildrenRes = AMConnectionPool
					.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID "
							+ " from AM_PARENTCHILDMAPPER "
							+ " left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
							+ "left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID "
							+ " where AM_PARENTCHILDMAPPER.PARENTID="
							+ resourceid + " and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1");
			while (hasChildrenRes.next()) {
				String chResId = hasChildrenRes.getString(1);
				toreturn.add(chResId);
				// Recursing right after adding keeps the order parent before its own subgroups,
				// e.g. [A, A1, A2, B] for subgroups A and B where A has A1 and A2.
				getChildIDs(toreturn, chResId);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (hasChildrenRes != null) {
					hasChildrenRes.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the session's custProp; if none is stored, builds one from the custName and custId
	 * request parameters, keyed name to id, and stores it. Returns null when neither source has
	 * it. Once stored, the session value wins over later parameters until clearCustProp runs.
	 */
	public static Properties getCustProp(HttpServletRequest request) {
		Properties custProp = null;
		if (request.getSession().getAttribute("custProp") != null) {
			custProp = (Properties) request.getSession().getAttribute("custProp");
		} else {
			String custName = request.getParameter("custName");
			String custId = request.getParameter("custId");

			if ((custName != null) && (custId != null)) {
				custProp = new Properties();
				custProp.setProperty(custName, custId);
				setCustProp(request, custProp);
			}

		}
		return custProp;
	}

	/**
	 * Only non-empty properties are stored, so an empty or null object never replaces the current
	 * selection.
	 */
	public static void setCustProp(HttpServletRequest request, Properties custProp) {
		if ((custProp != null) && (custProp.size() > 0)) {
			request.getSession().setAttribute("custProp", custProp);
		}
	}

	/**
	 * Same session-then-parameters rule as getCustProp, for the site selection keyed name to id.
	 */
	public static Properties getSiteProp(HttpServletRequest request) {
		Properties siteProp = null;
		if (request.getSession().getAttribute("siteProp") != null) {
			siteProp = (Properties) request.getSession().getAttribute("siteProp");
		} else {
			String siteName = request.getParameter("siteName");
			String siteId = request.getParameter("siteId");

			if ((siteName != null) && (siteId != null)) {
				siteProp = new Properties();
				siteProp.setProperty(siteName, siteId);
				setSiteProp(request, siteProp);
			}

		}
		return siteProp;
	}

	/**
	 * Only non-empty properties are stored in the session.
	 */
	public static void setSiteProp(HttpServletRequest request, Properties siteProp) {
		if ((siteProp != null) && (siteProp.size() > 0)) {
			request.getSession().setAttribute("siteProp", siteProp);
		}
	}

	/**
	 * Under the servlet API, setting null already removes the attribute, so after both calls it is
	 * absent.
	 */
	public static void clearCustProp(HttpServletRequest request) {
		request.getSession().setAttribute("custProp", null);
		request.getSession().removeAttribute("custProp");
	}

	public static void clearSiteProp(HttpServletRequest request) {
		request.getSession().setAttribute("siteProp", null);
		request.getSession().removeAttribute("siteProp");
	}

	/**
	 * The selection holds one entry keyed by site name with the id as value; with several entries,
	 * whichever the enumeration yields first is used.
	 */
	public static String getSiteId(HttpServletRequest request) {
		String siteId = null;
		Properties siteProp = getSiteProp(request);
		if ((siteProp != null) && (siteProp.size() > 0)) {
			String siteName = siteProp.keys().nextElement().toString();
			siteId = siteProp.getProperty(siteName);
		}
		return siteId;
	}

	/**
	 * SLA ids for the selected customer; empty when no customer is selected. The stored id must be
	 * numeric, or parseInt throws.
	 */
	public static Vector getFilteredSLAIds(HttpServletRequest request) {
		Vector slaIds_vector = new Vector();
		Properties custProp = getCustProp(request);
		if ((custProp != null) && (custProp.size() > 0)) {

			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			slaIds_vector = getCustBasedSLAIds(Integer.parseInt(custId));
		}
		return slaIds_vector;
	}

	/**
	 * Returns SLA_ID values as strings; on error it sends the segmentation error page and returns
	 * what was read.
	 */
	public static Vector getCustBasedSLAIds(int custId) {
		// SLASITEINFO.SITE_ID is matched against the customer id here

		Vector filteredSLAIdVector = new Vector();
		ResultSet rs = null;

		try {
			rs = AMConnectionPool.executeQueryStmt("Select SLA_ID  from SLASITEINFO where SITE_ID=" + custId);
			while (rs.next()) {
				filteredSLAIdVector.add(rs.getString(1));
			}

		} catch (Exception e) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("filteredSLAIdVector in getSiteBasedSLAIds" + filteredSLAIdVector);

		return filteredSLAIdVector;
	}

	/**
	 * Resource ids of the selected customer's SLAs through filterCustBasedSLAIds; empty when no
	 * customer is selected.
	 */
	public static Vector filterSLAIds(HttpServletRequest request) {
		Vector slaIds_vector = new Vector();
		Properties custProp = getCustProp(request);
		if ((custProp != null) && (custProp.size() > 0)) {
			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			slaIds_vector = filterCustBasedSLAIds(custId);
		}
		return slaIds_vector;
	}

	/**
	 * Joins SLASITEINFO to AM_SLA_RESID_MAPPER and returns each RESID; the left join gives a null
	 * entry for an SLA without resources. custId is parsed first, so non-numeric text throws and
	 * is caught with the error page.
	 */
	public static Vector filterCustBasedSLAIds(String custId) {
		Vector filteredSLAIdVector = new Vector();
		ResultSet rs = null;

		try {
			rs = AMConnectionPool
					.executeQueryStmt("select RESID from SLASITEINFO ssi left join AM_SLA_RESID_MAPPER srm on ssi.SLA_ID=srm.SLA_ID where SITE_ID="
							+ Integer.parseInt(custId));
			while (rs.next()) {
				filteredSLAIdVector.add(rs.getString(1));
			}

		} catch (Exception e) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("filteredSLAIdVector in filterCustBasedSLAIds : " + filteredSLAIdVector);

		return filteredSLAIdVector;
	}

	/**
	 * RESID values of AM_SLA_RESID_MAPPER for one resource whose AM_HOLISTICAPPLICATION_EXT row
	 * has APP_TYPE resType, e.g. 'SITE' or 'CUSTOMER'. Filtering on the joined table in WHERE
	 * makes the left join act like an inner join.
	 */
	public static Vector getSLAForResource(String resourceid, String resType) {
		Vector filteredSLAIdVector = new Vector();
		ResultSet rs = null;

		try {
			rs = AMConnectionPool
					.executeQueryStmt("select RESID from AM_SLA_RESID_MAPPER left join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_SLA_RESID_MAPPER.RESID where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='"
							+ resType + "' and RESOURCEID=" + resourceid);
			while (rs.next()) {
				filteredSLAIdVector.add(rs.getString(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("filteredSLAIdVector in getSLAForResource : " + filteredSLAIdVector);

		return filteredSLAIdVector;
	}

	/**
	 * Appends to the given vector, or a new one when null, the SLA resource ids of a site;
	 * duplicates across repeated calls are kept.
	 */
	public static Vector filterSiteBasedSLAIds(int siteId, Vector filteredSLAIdVector) {
		if (filteredSLAIdVector == null) {
			filteredSLAIdVector = new Vector();
		}

		ResultSet rs = null;

		try {
			rs = AMConnectionPool
					.executeQueryStmt("select RESID from SLASITEINFO ssi left join AM_SLA_RESID_MAPPER srm on ssi.SLA_ID=srm.SLA_ID where SITE_ID="
							+ siteId);
			while (rs.next()) {
				filteredSLAIdVector.add(rs.getString(1));
			}

		} catch (Exception e) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("filteredSLAIdVector in filterSiteBasedSLAIds" + filteredSLAIdVector);

		return filteredSLAIdVector;
	}

	/**
	 * Chooses the scope from widget properties: siteId wins over custId, excludeInterfaces
	 * defaults to true when absent, and with neither id an empty vector comes back. Values must
	 * have the types cast here: String ids, a String user and a Boolean flag.
	 */
	public static Vector filterResourceIds(HashMap widgetProps) {
		Vector resIds_vector = new Vector();
		if (widgetProps.get("siteId") != null) {
			if (widgetProps.get("excludeInterfaces") != null) {
				resIds_vector = filterSiteBasedResourceIds((String) widgetProps.get("siteId"), new Vector(),
						((Boolean) widgetProps.get("excludeInterfaces")).booleanValue());
			} else {
				resIds_vector = filterSiteBasedResourceIds((String) widgetProps.get("siteId"), new Vector());
			}
		} else if (widgetProps.get("custId") != null) {
			if (widgetProps.get("excludeInterfaces") != null) {
				resIds_vector = filterCustBasedResourceIds((String) widgetProps.get("custId"),
						(String) widgetProps.get("user"),
						((Boolean) widgetProps.get("excludeInterfaces")).booleanValue());
			} else {
				resIds_vector = filterCustBasedResourceIds((String) widgetProps.get("custId"),
						(String) widgetProps.get("user"));
			}
		}
		return resIds_vector;
	}

	/**
	 * Interfaces are excluded by default.
	 */
	public static Vector filterResourceIds(HttpServletRequest request) {
		return filterResourceIds(request, true);
	}

	/**
	 * Chooses the scope from the session: the selected site, else the selected customer, else all
	 * customers through id '1'. The customer and all-customers paths are narrowed by the logged-in
	 * user's site condition; the site path is not.
	 */
	public static Vector filterResourceIds(HttpServletRequest request, boolean excludeInterfaces) {
		Vector resIds_vector = new Vector();

		Properties siteProp = getSiteProp(request);

		if ((siteProp != null) && (siteProp.size() > 0)) {
			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			resIds_vector = filterSiteBasedResourceIds(siteId, new Vector(), excludeInterfaces);
		} else {

			Properties custProp = getCustProp(request);
			if ((custProp != null) && (custProp.size() > 0)) {
				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				resIds_vector = filterCustBasedResourceIds(custId, getLoggedInUserName(request), excludeInterfaces);
			} else {
				// no customer selected: use the all-customers id
				String allCustId = "1";
				resIds_vector = filterCustBasedResourceIds(allCustId, getLoggedInUserName(request), excludeInterfaces);

			}
		}

		return resIds_vector;
	}

	public static Vector filterCustBasedResourceIds(String custId) {
		return filterCustBasedResourceIds(custId, null);
	}

	public static Vector filterCustBasedResourceIds(String custId, String userName) {
		return filterCustBasedResourceIds(custId, userName, true);
	}

	/**
	 * Collects the children of every site of the customer the user may see, appending into one
	 * vector; resources shared between sites appear once per site. '1' covers all customers
	 * through getSiteInfoObjectProps.
	 */
	public static Vector filterCustBasedResourceIds(String custId, String userName, boolean excludeInterfaces) {
		Vector siteInfoVec = getSiteInfoObjectProps("" + custId, userName);
		Vector filteredResIdVector = new Vector();
		if ((siteInfoVec != null) && (siteInfoVec.size() > 0)) {
			for (int i = 0; i < siteInfoVec.size(); i++) {
				String siteId = ((Properties) siteInfoVec.get(i)).getProperty("siteId");

				filteredResIdVector = filterSiteBasedResourceIds(siteId, filteredResIdVector, excludeInterfaces);
			}
		}
		AMLog.debug("filteredResIdVector in filterCustBasedResourceIds" + filteredResIdVector);
		return filteredResIdVector;
	}

	public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector) {
		return filterSiteBasedResourceIds(siteId, filteredResIdVector, true);
	}

	/**
	 * Appends the direct children of one site, or of several comma-separated sites, to the vector,
	 * or to a new one when null. With excludeInterfaces it instead joins managed objects and their
	 * resource types, leaving out children whose SUBGROUP equals the interface value named in the
	 * query. Errors send the segmentation error page and keep what was added.
	 */
	public static Vector filterSiteBasedResourceIds(String siteId, Vector filteredResIdVector,
			boolean excludeInterfaces) {
		if (filteredResIdVector == null) {
			filteredResIdVector = new Vector();
		}

		ResultSet rs = null;

		try {
			// toIdList turns ' 12, 15' into '12,15' and rejects any non-integer part with
			// NumberFormatException, which the catch handles with the error page.
			siteId = toIdList(siteId);
			StringBuffer queryTofilterResIds = new StringBuffer("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID IN (" + siteId + ")");
			// The two queries return the same column position, so the loop below reads either one
			// through index 1.
			if (excludeInterfaces) {
				queryTofilterResIds = new StringBuffer(
						"select RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mrt  on mo.TYPE=mrt.RESOURCETYPE "
						 + "inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID "
						 + " where mrt.SUBGROUP <> 'OpManager-Interface' and pc.PARENTID IN (").append(siteId).append(")");
			}
			rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());

			while (rs.next()) {
				filteredResIdVector.add(rs.getString(1));

			}
		} catch (Exception e) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return filteredResIdVector;
	}

	/**
	 * Trims each comma-separated part, parses it as an int and rejoins the parts with commas, so
	 * only integers reach the IN list. An empty string or empty part fails to parse.
	 */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(Integer.parseInt(parts[i].trim()));
		}
		return sb.toString();
	}

	/**
	 * Copies the session's customer and site selection into the map under custName, custId,
	 * siteName and siteId, and always sets user, possibly to null. getCustProp and getSiteProp may
	 * store request parameters in the session while doing so.
	 */
	public static HashMap addCustInfoInWidgetProps(HttpServletRequest request, HashMap widgetProps) {
		Properties custProp = getCustProp(request);
		if ((custProp != null) && (custProp.size() > 0)) {
			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			widgetProps.put("custName", custName);
			widgetProps.put("custId", custId);
		}

		Properties siteProp = getSiteProp(request);

		if ((siteProp != null) && (siteProp.size() > 0)) {
			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			widgetProps.put("siteName", siteName);
			widgetProps.put("siteId", siteId);
		}

		String userName = getLoggedInUserName(request);
		widgetProps.put("user", userName);
		return widgetProps;
	}

	/**
	 * Builds 'column in (a,b,c)' from the elements' toString values, unquoted, so they must be
	 * numeric. An empty vector gives 'column in (-10)'. E.g. ('SITEID', [5, 9]) gives 'SITEID in
	 * (5,9)'.
	 */
	public static String getCondition(String column, Vector v) {
		StringBuffer sb = new StringBuffer(column + " in (");
		if (v.size() > 0) {
			for (int i = 0; i < v.size(); i++) {
				if (i + 1 == v.size()) {
					sb.append(v.get(i) + ")");
				} else {
					sb.append(v.get(i) + ",");
				}
			}
		} else {
			sb.append("-10)");
		}
		return sb.toString();
	}

	/**
	 * For each direct parent of childId, walks upward until it reaches a site, a customer or '-1',
	 * and keeps site results. The array has one slot per parent; slots whose walk ends at a
	 * customer or '-1' stay null. Returns null when childId has no parent.
	 */
	public static String[] getSiteIdsFromChildBS(String childId) {
		String siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='" + childId + "'";
		ArrayList<String> al = getRowsInArrayList("PARENTID", siteIdQuery);
		String[] siteIds = null;
		if ((al != null) && (al.size() != 0)) {
			siteIds = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {

				String siteId = al.get(i);
				// walk up the parents until a site or a customer is reached
				while ((!"-1".equals(siteId)) && (!isSiteId(siteId)) && (!isCustomerId(siteId))) {
					siteId = CustomerManagementAPI.getSiteIdFromChildBS(siteId);
				}
				if (isSiteId(siteId)) {
					siteIds[i] = siteId;
				}
			}
		}
		return siteIds;
	}

	/**
	 * Follows only the first parent row at each step, recursing until a site, a customer or '-1'
	 * is found; a node without parent yields '-1'. The result may therefore be a customer id,
	 * which callers must check with isSiteId.
	 */
	public static String getSiteIdFromChildBS(String childId) {
		String siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='" + childId + "'";
		ArrayList<String> al = getRowsInArrayList("PARENTID", siteIdQuery);
		String siteId = "-1";
		if ((al != null) && (al.size() != 0)) {
			siteId = al.get(0);
			while ((!"-1".equals(siteId)) && (!isSiteId(siteId)) && (!isCustomerId(siteId))) {
				siteId = CustomerManagementAPI.getSiteIdFromChildBS(siteId);
			}
		}
		return siteId;
	}

	/**
	 * True when AM_HOLISTICAPPLICATION_EXT tags the id with APP_TYPE 'SITE', the tag
	 * populateSiteInfo writes.
	 */
	public static boolean isSiteId(String amISiteId) {
		String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + amISiteId
				+ "' and APP_TYPE='SITE'";
		ArrayList<String> al = getRowsInArrayList("RESOURCEID", isSiteIdQuery);
		if ((al == null) || (al.size() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * True when the id is tagged 'BSG0' in AM_HOLISTICAPPLICATION_EXT.
	 */
	public static boolean isBusinessServiceGrpId(String bsgId) {
		String isBusinessGroupQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + bsgId
				+ "' and APP_TYPE='BSG0'";
		ArrayList<String> al = getRowsInArrayList("RESOURCEID", isBusinessGroupQuery);
		if ((al == null) || (al.size() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * True when the id is tagged 'CUSTOMER', the tag populateCustomerInfo writes.
	 */
	public static boolean isCustomerId(String id) {
		String isCustomerIDQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='" + id
				+ "' and APP_TYPE='CUSTOMER'";
		ArrayList<String> al = getRowsInArrayList("RESOURCEID", isCustomerIDQuery);
		if ((al == null) || (al.size() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Reads one named column from every row into a list; errors give the values read so far, never
	 * null.
	 */
	public static ArrayList<String> getRowsInArrayList(String columnName, String query) {
		ResultSet rs = null;

		ArrayList<String> al = new ArrayList<String>();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				al.add(rs.getString(columnName));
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
		return al;
	}

	/**
	 * Builds '&siteId=1,2,3' from the array when EnterpriseUtil.isIt360MSPEdition() is true, else
	 * an empty string; an empty array also gives empty. In that case siteArray must not be null,
	 * and null elements, such as those left by getSiteIdsFromChildBS, appear as 'null'.
	 */
	public static String appendSiteInRequestParam(String[] siteArray) {
		StringBuffer siteIds = new StringBuffer();
		if (EnterpriseUtil.isIt360MSPEdition()) {
			int length = siteArray.length;
			if (length > 0) {
				siteIds = siteIds.append("&siteId=");
				for (int i = 0; i < length; i++) {
					String site = siteArray[i];
					siteIds = siteIds.append(site);
					if (i != length - 1) {
						siteIds = siteIds.append(",");
					}
				}
			}
		}
		return siteIds.toString();
	}

	/**
	 * Single-site form: empty for null, '-1' or when the edition check is false.
	 */
	public static String appendSiteInRequestParam(String siteId) {
		if ((siteId != null) && (!siteId.equals("-1")) && (EnterpriseUtil.isIt360MSPEdition())) {
			return "&siteId=" + siteId;
		}
		return "";
	}

	/**
	 * Prefers getRemoteUser and falls back to the principal's name; null for an unauthenticated
	 * request.
	 */
	public static String getLoggedInUserName(HttpServletRequest request) {
		String userName = request.getRemoteUser();
		if ((userName == null) && (request.getUserPrincipal() != null)) {
			userName = request.getUserPrincipal().getName();
		}
		return userName;
	}

	/**
	 * Creates ./webclient/temp and any missing parents if absent; the directory
	 * generateCustomerTree writes into.
	 */
	public void createTempDir() {
		String separator = "/";
		StringBuffer sb = new StringBuffer();
		sb.append("temp").append(separator);
		String tempDirName = sb.toString();
		if (tempDirName == null) {
			throw new RuntimeException("Temporary directory system property (java.io.tmpdir) is null");
		}
		File tempDir = new File("." + File.separator + "webclient" + File.separator + tempDirName);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}

	/**
	 * Id of the selected customer from the session selection, possibly filled from request
	 * parameters by getCustProp; null when nothing is selected.
	 */
	public static String getCustomerId(HttpServletRequest request) {
		String customerId = null;
		Properties customerProps = getCustProp(request);
		if ((customerProps != null) && (!customerProps.isEmpty())) {
			String cutomerName = customerProps.keys().nextElement().toString();
			customerId = customerProps.getProperty(cutomerName);
		}
		return customerId;
	}

	// probe ids of the selected site, or of all the selected customer's sites visible to the logged in user
	public static ArrayList<String> getAssociatedProbeIdsForCustomer(HttpServletRequest request) {
		ArrayList<String> probeIdsList = new ArrayList<String>();
		try {
			String siteId = CustomerManagementAPI.getSiteId(request);
			// A selected site takes precedence over the customer; for a customer, the probe ids of
			// all sites the user may see are merged into one list without duplicates.
			if (siteId != null) {
				return getAssociatedProbeIdsForSite(siteId, probeIdsList);
			} else if (CustomerManagementAPI.getCustomerId(request) != null) {
				Vector siteIdsVector = CustomerManagementAPI.getInstance()
						.getAllSiteIdForCustomer(CustomerManagementAPI.getCustomerId(request), getLoggedInUserName(request));
				if ((siteIdsVector != null) && (!siteIdsVector.isEmpty())) {
					for (int i = 0; i < siteIdsVector.size(); i++) {
						getAssociatedProbeIdsForSite("" + siteIdsVector.get(i), probeIdsList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return probeIdsList;
	}

	public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId) {
		return getAssociatedProbeIdsForSite(siteId, new ArrayList<String>());
	}

	/**
	 * Adds the site's probe ids to the list, skipping ids already present, and returns that same
	 * list; a null list is replaced by a new one.
	 */
	public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId, ArrayList<String> probeIdsListForSite) {
		ResultSet rs = null;
		try {
			if (probeIdsListForSite == null) {
				probeIdsListForSite = new ArrayList<String>();
			}
			String query = "SELECT ID FROM AM_MAS_SERVER where ID in (select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID=" + siteId + ")";

			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String probeId = rs.getString("ID");
				if (!probeIdsListForSite.contains(probeId)) {
					probeIdsListForSite.add(probeId);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return probeIdsListForSite;
	}

	/**
	 * Parent customer id of a site, or -1 when there is no row or on error; getCustomerName(-1)
	 * then yields an empty name.
	 */
	public static int getCustomerIdForSiteId(String siteId) {
		ResultSet rs = null;
		try {
			String query = "SELECT CUSTOMERID FROM SITEINFO where SITEID=" + siteId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return rs.getInt("CUSTOMERID");
			} else {
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return -1;
	}

	/**
	 * True at the first CUSTOMERINFO row whose contact email equals the argument exactly; errors
	 * give false.
	 */
	public boolean isEmailAlreadyExists(String emailId) {
		boolean isEmailExists = false;
		ResultSet rs = null;
		try {
			AMConnectionPool pool = AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select CONTACTEMAIL from CUSTOMERINFO where CONTACTEMAIL='" + emailId
					+ "'");
			while (rs.next()) {
				isEmailExists = true;
				return isEmailExists;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return isEmailExists;
	}

	/**
	 * Error document: an Apm-response root with the request URI, then result and an error element
	 * with an error-code attribute and the message as text. It has no response element, unlike the
	 * success documents from messageXML and createSiteInfoXML.
	 */
	public static String generateXML(HttpServletRequest request, HttpServletResponse response, String message, String errorCode)
			throws Exception {
		String xmlString = "";
		AMLog.debug("inside error xml");
		String uri = request.getRequestURI();
		response.setContentType("text/xml; charset=UTF-8");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// root elements
		Document doc = docBuilder.newDocument();
		AMLog.debug("root node uri" + uri);
		String[] uriNameStr = uri.split("/");
		Element rootNode = doc.createElement("Apm-response");
		rootNode.setAttribute("uri", uri);
		doc.appendChild(rootNode);
		Element resultNode = doc.createElement("result");
		rootNode.appendChild(resultNode);
		Element errorNode = doc.createElement("error");
		errorNode.setAttribute("error-code", errorCode);
		Text text = doc.createTextNode(message);
		errorNode.appendChild(text);
		resultNode.appendChild(errorNode);
		// serialize the document into a string
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		xmlString = sw.toString();
		return xmlString;
	}

	/**
	 * Id of the selected customer, or '-1' when none; with several entries the last one enumerated
	 * wins.
	 */
	public static String getCustomerIdFromRequest(HttpServletRequest request) {
		String custId = "-1";
		Properties custProp = getCustProp(request);
		if (custProp != null) {
			for (Enumeration keys = custProp.keys(); keys.hasMoreElements();) {
				String custName = (String) keys.nextElement();
				custId = custProp.getProperty(custName, "-1");
			}
		}
		return custId;
	}

	/**
	 * Reads the session directly, so unlike getCustProp it never falls back to request parameters;
	 * null when nothing is selected.
	 */
	public static String getCustomerNameFromRequest(HttpServletRequest request) {
		String custName = null;
		Properties custProp = (Properties) request.getSession().getAttribute("custProp");
		if (custProp != null) {
			for (Enumeration keys = custProp.keys(); keys.hasMoreElements();) {
				custName = (String) keys.nextElement();
			}
		}
		return custName;
	}

	public static Properties getAllBSGProps(String customerId) {
		return getAllBSGProps(customerId, null);
	}

	/**
	 * Maps id to name for managed objects tagged 'BSG0' whose mapper row names this customer as
	 * parent, so only direct children of the customer are found, not groups under its sites.
	 */
	public static Properties getAllBSGProps(String customerId, String userName) {
		AMLog.debug("getAllBSGProps called for " + customerId);
		ResultSet rs = null;
		Properties bsProps = new Properties();
		try {
			String bsgPropsQuery = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME from AM_ManagedObject "
					+ "LEFT JOIN AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID "
					+ "JOIN CUSTOMERINFO on CUSTOMERINFO.CUSTOMERID=AM_PARENTCHILDMAPPER.PARENTID "
					+ "JOIN AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and CUSTOMERINFO.CUSTOMERID="
					+ customerId;
			rs = AMConnectionPool.executeQueryStmt(bsgPropsQuery);
			while (rs.next()) {
				String bsID = rs.getString("RESOURCEID");
				String bsName = rs.getString("RESOURCENAME");
				if ((bsID != null) && (bsName != null)) {
					bsProps.setProperty(bsID, bsName);
				}
			}
			AMLog.debug("bsProps" + bsProps);
		} catch (Exception exx) {
			exx.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bsProps;
	}

	/**
	 * For each group the user owns, found through AM_HOLISTICAPPLICATION_OWNERS joined to the user
	 * table by name, appends the group's non-interface children not already present, then the
	 * group id itself. The vector passed in is extended and returned.
	 */
	public static Vector filterUserBasedResourceIds(String username, Vector filteredResIdVector) {
		if (filteredResIdVector == null) {
			filteredResIdVector = new Vector();
		}
		ResultSet rs = null;
		Vector siteInfoVec = new Vector();
		Vector resourceIdsVector = new Vector();
		try {
			StringBuffer queryTofilterResIds = new StringBuffer("SELECT HAO.HAID FROM AM_HOLISTICAPPLICATION_OWNERS HAO LEFT JOIN AM_USERPASSWORDTABLE UPT ON HAO.OWNERID=UPT.USERID where UPT.USERNAME='"
					+ username + "'");
			rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
			while (rs.next()) {
				// HAID is parsed to an int and back, so a non-numeric value ends the loop through
				// the catch.
				int tempId = Integer.parseInt(rs.getString(1));

				resourceIdsVector = filterSiteBasedResourceIds(tempId + "", new Vector(), true);
				// remove if any duplicates
				resourceIdsVector.removeAll(filteredResIdVector);
				filteredResIdVector.addAll(resourceIdsVector);
				filteredResIdVector.add(Integer.toString(tempId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return filteredResIdVector;
	}

	/**
	 * Groups rows, each an ArrayList, by the value at indexOfSite and removes that column from
	 * every row, so the input rows are changed. Rows too short for the index go under
	 * '-1dummycustomer'. E.g. rows [a,S1,x] and [b,S1,y] with index 1 give {S1: [[a,x],[b,y]]}.
	 */
	public static HashMap groupDevicesBySites(ArrayList deviceList, int indexOfSite) {
		HashMap siteDeviceMap = new HashMap();
		for (int i = 0; i < deviceList.size(); i++) {
			ArrayList al = (ArrayList) deviceList.get(i);
			ArrayList all = new ArrayList();
			String siteKey = "-1dummycustomer";
			try {
				// Remove data from this index, no more needed
				siteKey = (String) al.remove(indexOfSite);
			} catch (Exception ex) {

			}
			if (siteDeviceMap.containsKey(siteKey)) {
				all = (ArrayList) siteDeviceMap.get(siteKey);
				all.add(al);
			} else {
				all.add(al);
			}
			siteDeviceMap.put(siteKey, all);
		}
		return siteDeviceMap;
	}

	/**
	 * True whenever EnterpriseUtil.isIt360MSPEdition is false; otherwise decided from the
	 * logged-in user and the selected customer.
	 */
	public static boolean isUserPermittedToSeeAllBSG(HttpServletRequest request) {
		if (!EnterpriseUtil.isIt360MSPEdition) {
			return true;
		}
		String loginName = getLoggedInUserName(request);
		String customerId = getCustomerId(request);
		return isUserPermittedToSeeAllBSG(loginName, customerId);
	}

	/**
	 * When the edition flag is set, custusers and users of unknown type must see every site of the
	 * customer; every other user type is allowed.
	 */
	public static boolean isUserPermittedToSeeAllBSG(String loginName, String customerId) {
		String usrType = new It360SPUserManagementUtil().getUserType(loginName);

		if ((EnterpriseUtil.isIt360MSPEdition) && ((usrType == null) || (usrType.equals("custuser")))) {
			boolean showAllBSGs = false;
			try {
				showAllBSGs = isUserPriviligedToViewAllSitesOfTheCustomer(loginName, customerId);
			} catch (Exception e) {
				AMLog.debug("Error while checking status of isUserPermittedToSeeAllBSG : " + e.getMessage());
				e.printStackTrace();
			}
			return showAllBSGs;
		} else {
			return true;
		}
	}

	/**
	 * All reseller names; errors are logged and the list read so far is returned.
	 */
	public static Vector<String> getAllResellerNames() {
		ResultSet rs = null;
		Vector<String> resellerVect = new Vector<String>();
		try {
			String resellerNameQry = "SELECT RESELLERNAME FROM RESELLERINFO";
			rs = AMConnectionPool.executeQueryStmt(resellerNameQry);
			while (rs.next()) {
				String resellerName = rs.getString("RESELLERNAME");
				resellerVect.add(resellerName);
			}
		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}

		return resellerVect;
	}
	
	/**
	 * Maps reseller id to reseller name; null columns end the loop through the catch.
	 */
	public static Properties getAllResellerProps() {
		ResultSet rs = null;
		Properties resellerProp = new Properties();
		try {
			String query = "SELECT * FROM RESELLERINFO";
			AMLog.debug("CUST:QRY getAllResellerProps()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String resellerName = rs.getString("RESELLERNAME");
				String resellerId = rs.getString("RESELLERID");
				resellerProp.setProperty(resellerId, resellerName);
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return resellerProp;
	}
	
	/**
	 * Customer ids that have a reseller mapping, as Integer objects; getCondition and
	 * getNotInCondition print them through toString.
	 */
	public static Vector getAllResellerCustomers() {
		Vector customerIds = new Vector();
		ResultSet rs = null;
		try {
			String query = "SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING";
			AMLog.debug("CUST:QRY getAllResellerCustomers()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int customerId = rs.getInt("CUSTOMERID");
				customerIds.add(customerId);
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return customerIds;
	}
	
	/**
	 * True when a RESELLERINFO row exists for the id; errors give false.
	 */
	public static boolean isResellerExists(int resellerId) {
		ResultSet rs = null;
		try {
			String query = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+ resellerId;
			AMLog.debug("CUST:QRY isResellerExists()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * True when the customer has a row in CUSTOMERTORESELLERMAPPING; errors give false.
	 */
	public static boolean isResellerCustomer(int custId) {
		ResultSet rs = null;
		try {
			String query = "SELECT * FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY isResellerCustomer()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Reseller id of a customer, or -1 when unmapped or on error; with several mappings the first
	 * row read wins.
	 */
	public static int getResellerId(int custId) {
		ResultSet rs = null;
		try {
			String query = "SELECT RESELLERID FROM CUSTOMERTORESELLERMAPPING WHERE CUSTOMERID="+custId;
			AMLog.debug("CUST:QRY getResellerId()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return rs.getInt("RESELLERID");
			} else {
				return -1;
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return -1;
	}
	
	/**
	 * Resolves the reseller through getResellerId, then reads its name; an empty string when
	 * either lookup finds nothing or fails.
	 */
	public static String getResellerName(int custId) {
		ResultSet rs = null;
		try {
			int resellerId = getResellerId(custId);
			if(resellerId == -1){
				return "";
			}
			String query = "SELECT RESELLERNAME FROM RESELLERINFO WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY getResellerName()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return rs.getString("RESELLERNAME");
			} else {
				return "";
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return "";
	}
	
	/**
	 * Reseller name and contact fields plus ISREBRANDED. When a REBRANDINFO row exists under the
	 * reseller id, the four branding fields are added and ISREBRANDED is 'true'. A missing
	 * reseller row gives empty properties, and a null column makes setProperty throw, leaving a
	 * partial result.
	 */
	public static Properties getResellerInfo(int resellerId) {
		Properties resellerProps = new Properties();
		ResultSet rs = null;
		try {
			Properties rebrandInf = getRebrandInfo(""+resellerId);
			String selectQry = null;
			if(!rebrandInf.isEmpty()){
				selectQry = "SELECT * FROM RESELLERINFO where RESELLERID="+resellerId;
				rs =  AMConnectionPool.executeQueryStmt(selectQry);
				if(rs.next()){
					resellerProps.setProperty("RESELLERNAME", rs.getString("RESELLERNAME"));
					resellerProps.setProperty("CONTACTPERSON", rs.getString("CONTACTPERSON"));
					resellerProps.setProperty("CONTACTEMAIL", rs.getString("CONTACTEMAIL"));
					resellerProps.setProperty("COMPANYNAME", rebrandInf.getProperty("COMPANYNAME"));
					resellerProps.setProperty("PRODUCTNAME", rebrandInf.getProperty("PRODUCTNAME"));
					resellerProps.setProperty("COPYRIGHTTEXT", rebrandInf.getProperty("COPYRIGHTTEXT"));
					resellerProps.setProperty("LOGINURL", rebrandInf.getProperty("LOGINURL"));
					resellerProps.setProperty("ISREBRANDED", "true");
				} 
			} else {
				selectQry = "SELECT * FROM RESELLERINFO WHERE RESELLERID="+resellerId;
				rs =  AMConnectionPool.executeQueryStmt(selectQry);
				if(rs.next()){
					resellerProps.setProperty("RESELLERNAME", rs.getString("RESELLERNAME"));
					resellerProps.setProperty("CONTACTPERSON", rs.getString("CONTACTPERSON"));
					resellerProps.setProperty("CONTACTEMAIL", rs.getString("CONTACTEMAIL"));
					resellerProps.setProperty("ISREBRANDED", "false");
				}
			}
			
		}catch (Exception e) {
			AMLog.debug("Exception while fetching reseller details from db: "+e.getMessage());
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return resellerProps;
	}
	
	/**
	 * Customer ids mapped to one reseller, as Integer objects; the id is concatenated, so it must
	 * be numeric text.
	 */
	public static Vector getResellerCustomers(String resellerId) {
		Vector customerIds = new Vector();
		ResultSet rs = null;
		try {
			String query = "SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+resellerId;
			AMLog.debug("CUST:QRY getResellerCustomers()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int customerId = rs.getInt("CUSTOMERID");
				customerIds.add(customerId);
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return customerIds;
	}
	
	/**
	 * Like getAllCustomerProps, but always limited to the reseller's customers, joined to the
	 * user's condition with AND. A reseller without customers gives 'CUSTOMERID in (-10)'.
	 */
	public static Properties getResellerCustomerProps(String userName,String resellerId) {
		ResultSet rs = null;
		Properties custProp = new Properties();
		try {
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if (!condn.equals("")) {
				query = query + " WHERE " + condn;
			}
			Vector custIds = getResellerCustomers(resellerId);
			String resellercustscondn = getCondition("CUSTOMERID", custIds);
			if(condn.equals("")){
				query = query + " WHERE " + resellercustscondn;
			} else {
				query = query + " AND " + resellercustscondn;
			}

			AMLog.debug("CUST:QRY getResellerCustomerProps()"+ query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");
				custProp.setProperty(custId, custName);
			}

		} catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return custProp;
	}
	
	/**
	 * Builds query text only: customers of the reseller that have at least one site.
	 */
	public static String getResellerCustomerQuery(String resellerId) {
		String query = "SELECT CUSTOMERID,CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+resellerId+") AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
		AMLog.debug("CUST:QRY getResellerCustomerQuery()"+ query);
		return query;
	}
	
	/**
	 * Builds 'column NOT IN (...)' from Vector.toString with its brackets cut off, e.g. [3, 7]
	 * gives 'CUSTOMERID NOT IN (3, 7)'. An empty vector gives 'NOT IN (-10)'.
	 */
	public static String getNotInCondition(String column, Vector v) {
		StringBuffer sb = new StringBuffer(column + " NOT IN (");
		if (v.size() > 0) {
			String tempStr = v.toString();
			tempStr = tempStr.substring(1, tempStr.length()-1);
			sb.append(tempStr).append(")");
		} else {
			sb.append("-10)");
		}
		return sb.toString();
	}
	
	/**
	 * Returns ID plus the four branding fields for the id, or empty properties when the id is
	 * null, empty or has no row. setRebrandDataForUser uses '-1' as the id of the default
	 * branding. A null column throws in setProperty and leaves a partial result.
	 */
	public static Properties getRebrandInfo(String id) {
		Properties rebrandProps = null;
		ResultSet rs = null;
		try {
			rebrandProps = new Properties();
			if(id != null && !id.equals("")){
				String selectQry = "SELECT * FROM REBRANDINFO where ID="+id;
				AMLog.debug("QRY getRebrandInfo()"+ selectQry);
				rs =  AMConnectionPool.executeQueryStmt(selectQry);
				if(rs.next()){
					rebrandProps.setProperty("ID", id);
					rebrandProps.setProperty("COMPANYNAME", rs.getString("COMPANYNAME"));
					rebrandProps.setProperty("PRODUCTNAME", rs.getString("PRODUCTNAME"));
					rebrandProps.setProperty("COPYRIGHTTEXT", rs.getString("COPYRIGHTTEXT"));
					rebrandProps.setProperty("LOGINURL", rs.getString("LOGINURL"));
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Error:" + ex.getMessage());
			}
		}
		return rebrandProps;
	}
	
	/**
	 * Same lookup keyed by login URL; the ID property comes from the row found.
	 */
	public static Properties getRebrandInfoForLoginurl(String loginUrl) {
		Properties rebrandProps = null;
		ResultSet rs = null;
		try {
			rebrandProps = new Properties();
			if(loginUrl != null && !loginUrl.equals("")){
				String selectQry = "SELECT * FROM REBRANDINFO where LOGINURL='" + loginUrl+"'";
				AMLog.debug("QRY getRebrandInfo()"+ selectQry);
				rs =  AMConnectionPool.executeQueryStmt(selectQry);
				if(rs.next()){
					rebrandProps.setProperty("ID", rs.getString("ID"));
					rebrandProps.setProperty("COMPANYNAME", rs.getString("COMPANYNAME"));
					rebrandProps.setProperty("PRODUCTNAME", rs.getString("PRODUCTNAME"));
					rebrandProps.setProperty("COPYRIGHTTEXT", rs.getString("COPYRIGHTTEXT"));
					rebrandProps.setProperty("LOGINURL", rs.getString("LOGINURL"));
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		return rebrandProps;
	}
	
	/**
	 * Inserts a REBRANDINFO row from the ID and the four branding properties, quoting each value
	 * into the text; a missing property is stored as the text 'null'. Errors are logged only.
	 */
	public static void addRebrandInfo(Properties rebrandInfo) {
		try {
			if (rebrandInfo != null && !rebrandInfo.isEmpty()) {
				String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL) VALUES("
						+ rebrandInfo.getProperty("ID")
						+ ","
						+ "'"
						+ rebrandInfo.getProperty("COMPANYNAME")
						+ "'"
						+ ","
						+ "'"
						+ rebrandInfo.getProperty("PRODUCTNAME")
						+ "'"
						+ ","
						+ "'"
						+ rebrandInfo.getProperty("COPYRIGHTTEXT")
						+ "'"
						+ ","
						+ "'"
						+ rebrandInfo.getProperty("LOGINURL")
						+ "'"
						+ ")";
				AMLog.debug("rebrandInfoQuery:" + rebrandInfoQuery);
				AMConnectionPool pool = AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(rebrandInfoQuery);
			}
		} catch (Exception e) {
			AMLog.debug("Exception while addRebrandInfo "+e.getMessage());
		}
	}

	/**
	 * Updates the four branding fields of the row with the given ID; no row is created when none
	 * exists, and errors are logged only.
	 */
	public static void updateRebrandInfo(Properties rebrandInfo) {
		try {
			if (rebrandInfo != null && !rebrandInfo.isEmpty()) {
				String rebrandInfoQuery = "UPDATE REBRANDINFO SET " + "COMPANYNAME='"
						+ rebrandInfo.getProperty("COMPANYNAME") + "'" + ","
						+ "PRODUCTNAME='" + rebrandInfo.getProperty("PRODUCTNAME") + "',"
						+ "COPYRIGHTTEXT='" + rebrandInfo.getProperty("COPYRIGHTTEXT") + "',"
						+ "LOGINURL='" + rebrandInfo.getProperty("LOGINURL") + "' "
						+ "WHERE ID=" + rebrandInfo.getProperty("ID");
				AMLog.debug("udpate:rebrandInfoQuery" + rebrandInfoQuery);
				AMConnectionPool pool = AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(rebrandInfoQuery);
			}
		} catch (Exception e) {
			AMLog.debug("Exception while updateRebrandInfo: "+e.getMessage());
		}
	}
	
	/**
	 * Deletes the rebrand row, then the three custom image files named after the id; errors are
	 * logged only, and a failed row delete also skips the file deletions.
	 */
	public static void deleteRebrandInfo(String id) {
		try {
			if(id != null && !id.equals("")){
				String deleteQry = "DELETE FROM REBRANDINFO where ID="+id;
				AMLog.debug("QRY deleteRebrandInfo()"+ deleteQry);
				AMConnectionPool pool = AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(deleteQry);
				String imageName = "Custom_HeadLogo_"+id+".gif";
				deleteCustomImage(imageName);
				imageName = "Custom_LoginLogo_"+id+".gif";
				deleteCustomImage(imageName);
				imageName = "Custom_FaviconLogo_"+id+".ico";
				deleteCustomImage(imageName);
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		}
	}
	
	/**
	 * Removes the image from the custom rebranding directory when the file exists.
	 */
	public static void deleteCustomImage(String imageName) throws Exception {
		String tempIamgeFilePath = RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath() + File.separator + imageName;
		File descFile = new File(tempIamgeFilePath);
		if(descFile.exists()) {
			descFile.delete();
		}
	}
	
	/**
	 * Probe ids over all customers of the reseller, without duplicates.
	 */
	public Vector getAllAssociatedProbesForReseller(int resellerId) {
		Vector associatedProbeIds = new Vector();
		try {
			Vector custIdsVec = getResellerCustomers(""+resellerId);
			if(!custIdsVec.isEmpty()){
				Iterator itrCustIds = custIdsVec.iterator();
				while(itrCustIds.hasNext()) {
					String custId = itrCustIds.next().toString();
					Vector probePropsVec = getInstance().getAllAssociatedProbes(Integer.parseInt(custId));
					Iterator itrProbeProps = probePropsVec.iterator();
					while(itrProbeProps.hasNext()) {
						Properties probeProp =(Properties) itrProbeProps.next();
						if(probeProp != null && !probeProp.isEmpty()){
							String probeId = probeProp.getProperty("id");
							if(!associatedProbeIds.contains(probeId)) {
								associatedProbeIds.add(probeId);
							}
						}
					}
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		}
		return associatedProbeIds;
	}
	
	/**
	 * Probe ids for one customer; getAllAssociatedProbes already returns distinct rows, so no
	 * duplicate check is done here.
	 */
	public Vector getAllAssociatedProbesForCustomer(int custId) {
		Vector associatedProbeIds = new Vector();
		try {
			Vector probePropsVec = getInstance().getAllAssociatedProbes(custId);
			Iterator itrProbeProps = probePropsVec.iterator();
			while(itrProbeProps.hasNext()) {
				Properties probeProp =(Properties) itrProbeProps.next();
				if(probeProp != null && !probeProp.isEmpty()){
					String probeId = probeProp.getProperty("id");
					associatedProbeIds.add(probeId);
				}
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		}
		return associatedProbeIds;
	}
	
	/**
	 * type 'CUSTOMER' removes the customer's mapping; 'RESELLER' removes every mapping of the
	 * reseller.
	 */
	public static void removeCustomerResellerMapping(String id, String type) {
		try {
			if(id != null && !id.equals("")){
				String deleteQry = null;
				if(type.equals("CUSTOMER")){
					deleteQry = "DELETE FROM CUSTOMERTORESELLERMAPPING where CUSTOMERID="+id;
				} else if (type.equals("RESELLER")){
					deleteQry = "DELETE FROM CUSTOMERTORESELLERMAPPING where RESELLERID="+id;
				}
				AMLog.debug("QRY removeCustomerResellerMapping()"+ deleteQry);
				AMConnectionPool pool = AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(deleteQry);
			}
		}catch (Exception ex) {
			AMLog.debug("Exception:" + ex.getMessage());
		}
	}
	
	/**
	 * On the admin server, deletes each of the reseller's customers first and returns false at the
	 * first whose external account deletion fails, leaving the reseller in place; then queues a
	 * deleteReseller task. Then removes rebrand data and the RESELLERINFO row on any server. Each
	 * customer's mapping row is removed by deleteCustomer.
	 */
	public boolean deleteReseller(String resellerId) throws Exception {
		boolean isResellerCustAccDeletedInSDP = true;
		if (EnterpriseUtil.isAdminServer()) {
			Vector custIdsVec = getResellerCustomers("" + resellerId);
			if (!custIdsVec.isEmpty()) {
				Iterator itrCustIds = custIdsVec.iterator();
				while (itrCustIds.hasNext()) {
					String custId = itrCustIds.next().toString();
					// deleteCustomer returns false only when the external account deletion reports
					// failure, and then it deletes nothing locally.
					isResellerCustAccDeletedInSDP = this.deleteCustomer(custId);
					if (!isResellerCustAccDeletedInSDP) {
						// stop as soon as one customer fails to delete
						return isResellerCustAccDeletedInSDP;
					}
				}
			}
			CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
			Properties resellerProps = new Properties();
			resellerProps.setProperty("subModule", "deleteReseller");
			resellerProps.setProperty("resellerId", resellerId);
			try {
				AMLog.debug("[RESELLER-DELETION] props to  " + resellerProps);
				AMLog.debug("Going to call createTask############ ");
				CommunicationTaskManager.createTask("3", "synchCustomer", resellerProps, resellerId, null);
				taskManager.start();
			} catch (Exception ex) {
				AMLog.debug("Exception:" + ex.getMessage());
			}
		}
		// Runs on every server; the customer deletions above happen only on the admin server.
		CustomerManagementAPI.deleteRebrandInfo(resellerId);
		// delete reseller info
		String deleteResellerInfoQuery = "DELETE FROM RESELLERINFO WHERE RESELLERID=" + resellerId;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		AMConnectionPool.executeUpdateStmt(deleteResellerInfoQuery);
		
		return isResellerCustAccDeletedInSDP;
	}
	
	/**
	 * Updates contact email and/or contact person of CUSTOMERID; only the properties present are
	 * set, e.g. only CONTACTEMAIL when the person is absent. Errors are logged only.
	 */
	public static void updateCustomerInfo(Properties custInfo) {
		try {
			if (custInfo != null && !custInfo.isEmpty()) {
				String custInfoQuery = "UPDATE CUSTOMERINFO SET ";
				String CONTACTPERSON = custInfo.getProperty("CONTACTPERSON");
				String CONTACTEMAIL  = custInfo.getProperty("CONTACTEMAIL");
				String sep = "";
				if(CONTACTEMAIL != null){
					custInfoQuery += "CONTACTEMAIL="+"'"+CONTACTEMAIL+"'";
					sep = ", ";
				}
				if(CONTACTPERSON != null){
					custInfoQuery += sep + "CONTACTPERSON="+"'"+CONTACTPERSON+"'";
					sep = ", ";
				}
				// With neither field present there is nothing to set, so no statement runs.
				if (sep.equals("")) {
					return;
				}
				
				custInfoQuery +="WHERE CUSTOMERID=" + custInfo.getProperty("CUSTOMERID");
				AMLog.debug("udpate:custInfoQuery" + custInfoQuery);
				AMConnectionPool pool = AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(custInfoQuery);
			}
		} catch (Exception e) {
			AMLog.debug("Exception while updateRebrandInfo: "+e.getMessage());
		}
	}
	
	/**
	 * Picks the rebrand id for a role, loads its branding, pushes it into RebrandUtil,
	 * reinitializes OEMUtil and returns the id. Admin roles and unknown roles use '-1';
	 * ResellerRole uses the reseller of the user's first visible customer; CustomerRole tries the
	 * customer's own row, then its reseller's, then '-1'. The header image becomes the id's custom
	 * logo path for any id but '-1'.
	 */
	public String  setRebrandDataForUser(String userName, String roleName) {
		String rebrandId = "-1";
		try {
			Properties rebrandInfo = new Properties();
			if (roleName.equalsIgnoreCase("AdministratorRole")
					|| roleName.equalsIgnoreCase("PowerUserRole")
					|| roleName.equalsIgnoreCase("OperatorRole")) {
				// admin roles get the default branding information
				rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
				rebrandId = "-1";
			} else if (roleName.equalsIgnoreCase("ResellerRole")) {
				// The first key of a Properties enumeration follows hash order, so with customers
				// of several resellers the pick depends on that order.
				Properties custProps = CustomerManagementAPI
						.getAllCustomerProps(userName);
				// With no visible customers, rebrandInfo stays empty and the id stays '-1'; the
				// null branding values then make setProperty throw, and the catch skips the
				// branding update.
				if (!custProps.isEmpty()) {
					Enumeration custKeys = custProps.keys();
					String custId = custKeys.nextElement().toString();
					int resllerId = getResellerId(Integer.parseInt(custId));
					rebrandInfo = CustomerManagementAPI.getRebrandInfo(""
							+ resllerId);
					rebrandId = ""+resllerId;
					if(rebrandInfo.isEmpty()){
						// send default branding info
						rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
						rebrandId = "-1";
					}
				}
			} else if (roleName.equalsIgnoreCase("CustomerRole")) {
				Properties custProps = CustomerManagementAPI
						.getAllCustomerProps(userName);
				if (!custProps.isEmpty()) {
					Enumeration custKeys = custProps.keys();
					String custId = custKeys.nextElement().toString();
					if(isResellerCustomer(Integer.parseInt(custId))){
						rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
						rebrandId = ""+custId;
						if(rebrandInfo.isEmpty()){
							// send reseller info
							int resllerId = getResellerId(Integer.parseInt(custId));
							rebrandInfo = CustomerManagementAPI.getRebrandInfo(""+resllerId);
							rebrandId = ""+resllerId;
						}
					} else {
						rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
						rebrandId = ""+custId;
					}
					if(rebrandInfo.isEmpty()){
						// send default branding info
						rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
						rebrandId = "-1";
					}
				}
			} else {
				// send default info
				rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
				rebrandId = "-1";
			}
			Properties tempBrandProps = new Properties();
			tempBrandProps.setProperty("companyName",rebrandInfo.getProperty("COMPANYNAME"));
			tempBrandProps.setProperty("productName",rebrandInfo.getProperty("PRODUCTNAME"));
			tempBrandProps.setProperty("copyRight",rebrandInfo.getProperty("COPYRIGHTTEXT"));
			tempBrandProps.setProperty("loginUrl",rebrandInfo.getProperty("LOGINURL"));
			String amheaderimage = "am_logo.gif";
			// Only non-default ids get a custom logo path; '-1' keeps the stock header image.
			if(!rebrandId.equals("-1")) {
				amheaderimage = "/../custom/customimages/Custom_HeadLogo_"+rebrandId+".gif";
			}
			tempBrandProps.setProperty("amheaderimage",amheaderimage);
			AMLog.debug("Setting custom specific rebranded props for role:" + roleName + " as : " + tempBrandProps);
			RebrandUtil.getInstance().updateBrandProps(tempBrandProps);
			OEMUtil.initializeProperties();
		} catch (Exception e) {
			AMLog.debug("Error in setRebrandDataForUser"+ e.getMessage());
		}
		return rebrandId;
	}
	
	/**
	 * Same role rules as setRebrandDataForUser, but only returns the id and leaves global branding
	 * untouched. For ResellerRole the id stays '-1' unless the reseller has a rebrand row.
	 */
	public static String getRebrandIdForUser(String userName, String roleName) {
		String rebrandId = "-1";
		try {
			Properties rebrandInfo = new Properties();
			if (roleName.equalsIgnoreCase("AdministratorRole")
					|| roleName.equalsIgnoreCase("PowerUserRole")
					|| roleName.equalsIgnoreCase("OperatorRole")) {
				// admin roles get the default branding information
				rebrandId = "-1";
			} else if (roleName.equalsIgnoreCase("ResellerRole")) {
				Properties custProps = CustomerManagementAPI
						.getAllCustomerProps(userName);
				if (!custProps.isEmpty()) {
					Enumeration custKeys = custProps.keys();
					String custId = custKeys.nextElement().toString();
					int resllerId = getResellerId(Integer.parseInt(custId));
					rebrandInfo = CustomerManagementAPI.getRebrandInfo(""
							+ resllerId);
					// The reseller's id is kept only when it has a rebrand row.
					if(!rebrandInfo.isEmpty()){
						rebrandId = ""+resllerId;
					}else {
						// send default branding info
						rebrandId = "-1";
					}
				}
			} else if (roleName.equalsIgnoreCase("CustomerRole")) {
				Properties custProps = CustomerManagementAPI
						.getAllCustomerProps(userName);
				if (!custProps.isEmpty()) {
					Enumeration custKeys = custProps.keys();
					String custId = custKeys.nextElement().toString();
					if(isResellerCustomer(Integer.parseInt(custId))){
						rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
						rebrandId = ""+custId;
						if(rebrandInfo.isEmpty()){
							// send reseller info
							int resllerId = getResellerId(Integer.parseInt(custId));
							rebrandInfo = CustomerManagementAPI.getRebrandInfo(""+resllerId);
							rebrandId = ""+resllerId;
						}
					} else {
						rebrandInfo = CustomerManagementAPI.getRebrandInfo(custId);
						rebrandId = ""+custId;
					}
					if(rebrandInfo.isEmpty()){
						// send default branding info
						rebrandId = "-1";
					}
				}
			} else {
				// send default info
				rebrandId = "-1";
			}
		} catch (Exception e) {
			AMLog.debug("Error in getRebrandIdForUser"+ e.getMessage());
		}
		return rebrandId;
	}
	
}
