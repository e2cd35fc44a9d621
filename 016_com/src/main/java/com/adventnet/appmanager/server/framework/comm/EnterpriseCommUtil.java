/*
 * Handles customer and site provisioning requests. addCustomerAndSiteInfo reads a JSON payload
 * from the request parameter "parameterss". It writes customer or site rows and then the shared
 * managed-object and holistic-application rows through executeQuery, and afterwards seeds default
 * rules and RCA. deleteSite and deleteCustomer hand removal to CustomerManagementAPI, and site
 * deletion is also posted over HTTP by sendSiteDeleteRequestToOPM through postToService.
 * Successful handlers return the XML built by MessageXML, and failures come back as plain message
 * strings instead of exceptions. Every payload value put into SQL text passes through escapeSql
 * first.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class EnterpriseCommUtil {

	/**
	 * Lazily created shared instance: getInstance creates it on the first call and returns the
	 * same object on later calls.
	 */
	private static EnterpriseCommUtil commUtil = null;

	public static EnterpriseCommUtil getInstance() {
		if (commUtil == null) {
			commUtil = new EnterpriseCommUtil();
		}
		return commUtil;
	}

	/**
	 * Returns the MessageXML success text, the already-exists notice, or a message starting with
	 * "Not able". Exceptions raised inside are caught by the outer catch and turned into that last
	 * kind of string.
	 */
	public static String addCustomerAndSiteInfo(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		try {
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String taskId = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			// json.getString throws when a key is absent, so every key read below must be in the
			// payload even when appType matches neither branch. A missing key ends in the outer
			// catch's message.
			JSONObject json = new JSONObject(param);

			String appType = json.getString("appType");
			String resourceId = json.getString("resourceId");
			String resourceName = json.getString("resourcename");
			String type = json.getString("type");
			String displayName = json.getString("displayName");
			String ddescription = json.getString("ddescription");
			String dcStarted = json.getString("dcStarted");
			String actionStatus = json.getString("actionStatus");
			String haid = json.getString("haid");
			String owner = json.getString("owner");
			String creationDate = json.getString("creationDate");
			String creationTime = json.getString("creationTime");
			String modifiedDate = json.getString("modifiedDate");
			String TYPE = json.getString("TYPE");
			String customerID = json.getString("customerID");
			String contactPerson = json.getString("contactPerson");
			String contactEMail = json.getString("contactEMail");

			// Any appType other than AddCustomer or AddSite skips both branches and goes straight
			// to the shared inserts, keeping TYPE as it was sent in the payload.
			if (appType.equals("AddCustomer")) {
				try {

					boolean isCustomerAlreadyAdded = CustomerManagementAPI
							.isCustomerId(customerID);
					// An existing customer id returns at once, so neither the customer rows nor
					// the shared rows further down are written.
					if (isCustomerAlreadyAdded) {
						AMLog.debug("CUSTOMER ALREADY ADDED..");
						return "Customet Already Exists. Hence going to add only site..";
					}
					String query3 = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,CONTACTEMAIL) VALUES('"
							+ escapeSql(customerID)
							+ "','"
							+ escapeSql(resourceName)
							+ "','"
							+ escapeSql(contactPerson) + "','" + escapeSql(contactEMail) + "')";
					executeQuery(query3);

					String appTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("
							+ "'" + escapeSql(customerID) + "','CUSTOMER'" + ")";
					executeQuery(appTypeQuery);

					// Rule seeding is best effort. A false result is only logged, and an
					// exception, such as a NumberFormatException from a non-numeric customerID, is
					// only printed. In both cases the flow continues.
					try {
						if (!RuleAnalyser.insertDefaultRules(Integer
								.parseInt(customerID), false)) {

							AMLog
									.debug("Inserting Default Rules Fails for Customer Monitor Group");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Overrides the payload TYPE, so the holistic application row gets 0 for a
					// customer and 1 for a site.
					TYPE = "0";

				} catch (Exception ex) {
					// The two inserts above are separate executeQuery calls, so the first may
					// already be stored when the second fails. Any failure here returns this
					// message and skips the shared inserts.
					return "Not able add the CustomerInfo. May be Already Exists in Database."
							+ ex.getMessage();

				}
			} else if (appType.equals("AddSite")) {
				try {
					String siteName = json.getString("siteName");
					String query4 = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) VALUES('"
							+ escapeSql(resourceId)
							+ "','"
							+ escapeSql(siteName)
							+ "','"
							+ escapeSql(customerID)
							+ "','"
							+ escapeSql(contactPerson)
							+ "','"
							+ escapeSql(contactEMail)
							+ "')";
					executeQuery(query4);

					String appTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("
							+ "'" + escapeSql(resourceId) + "','SITE'" + ")";
					executeQuery(appTypeQuery);

					// Links the site under its customer. Both ids must be integer strings;
					// otherwise the NumberFormatException returns the SiteInfo message after both
					// inserts have already run.
					DBUtil.insertParentChildMapper(Integer.parseInt(customerID),
							Integer.parseInt(resourceId));
					
					try {
						if (!RuleAnalyser.insertDefaultRules(Integer
								.parseInt(resourceId), true)) {

							AMLog
									.debug("Inserting Default Rules Fails for SITE Monitor Group");
						}
						// Adds dependent attributes from the customer to the site. Failures here,
						// like rule-seeding failures, are only printed.
						AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
						adder.addDependentAttributes(Integer
								.parseInt(customerID), Integer
								.parseInt(resourceId));

					} catch (Exception e) {
						e.printStackTrace();
					}
					TYPE = "1";
				} catch (Exception ex) {
					return "Not able add the SiteInfo. May be Already Exists in Database."
							+ ex.getMessage();
				}
			}
			// This is common for both Customer and Site
			// for am_managed Object table
			try {
				// Positional inserts with no column list, so the value order must match each
				// table's column order. resourceId keys the managed-object row and haid keys the
				// holistic application row.
				String query = "insert into AM_ManagedObject values('"
						+ escapeSql(resourceId) + "','" + escapeSql(resourceName) + "','" + escapeSql(type)
						+ "','" + escapeSql(displayName) + "','" + escapeSql(ddescription) + "','"
						+ escapeSql(dcStarted) + "','" + escapeSql(actionStatus) + "','"
						+ escapeSql(creationTime) + "')";
				// for holistic application
				String query2 = "insert into am_holisticapplication values('"
						+ escapeSql(haid) + "','" + escapeSql(owner) + "','" + escapeSql(creationDate) + "','"
						+ escapeSql(modifiedDate) + "','" + escapeSql(TYPE) + "','1')";
				// query runs before query2. If query2 fails, the managed-object row stays in place
				// and the CustomerMG message is returned.
				executeQuery(query);
				executeQuery(query2);
				try {
					// Applies RCA twice to the new resource with different fixed arguments. Any
					// failure is printed and does not change the success reply.
					new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId),
							17, System.currentTimeMillis(), true, true,
							1);
					new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId),
							18, System.currentTimeMillis(), true, false,
							2);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception ex1) {
				return "Not able add the CustomerMG. May be Already Exists in Database."
						+ ex1.getMessage();

			}

			// Reached only after both shared inserts succeed; the reply carries the localized
			// success message.
			xmlString = EnterpriseCommUtil
					.MessageXML(
							request,
							response,
							"AddMonitor",
							FormatUtil
									.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}
		catch (Exception exp) {
			exp.printStackTrace();
			return "Not able process addCustomerSite Request."
					+ exp.getMessage();

		}

	}

	/**
	 * Deletes locally and then forwards the deletion. sendSiteDeleteRequestToOPM swallows its own
	 * errors, so only a failure in the siteId lookup, the API call or MessageXML produces the
	 * failure string.
	 */
	public static String deleteSite(HttpServletRequest request,
			HttpServletResponse response, JSONObject json) throws Exception {

		try {
			AMLog.debug("[SITE DELETION] Delete request received");
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String siteId = json.getString("siteId");
			AMLog.debug("[SITE DELETION] Delete request received for "
					+ siteId);

			// Local deletion comes first; if it throws, the remote request is never sent.
			CustomerManagementAPI.getInstance().deleteSite(siteId);
			sendSiteDeleteRequestToOPM(siteId);
			xmlString = EnterpriseCommUtil
					.MessageXML(
							request,
							response,
							"deleteSite",
							FormatUtil
									.getString("am.webclient.api.delmain.succmsg"));

			return xmlString;
		} catch (Exception ex1) {
			return "Not able delete the SiteMG. " + ex1.getMessage();

		}

	}
	
	/**
	 * Follows the same pattern as deleteSite, but reads the key customerId and sends no remote
	 * request.
	 */
	public static String deleteCustomer(HttpServletRequest request,
			HttpServletResponse response, JSONObject json) throws Exception {

		try {
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String customerId = json.getString("customerId");
			AMLog.debug("[CUSTOMER DELETION] Delete request received for "
					+ customerId);
			CustomerManagementAPI.getInstance().deleteCustomer(customerId);
			xmlString = EnterpriseCommUtil
					.MessageXML(
							request,
							response,
							"deleteSite",
							FormatUtil
									.getString("am.webclient.api.delmain.succmsg"));

			return xmlString;
		} catch (Exception ex1) {
			return "Not able delete the CustomerMG. " + ex1.getMessage();

		}

	}

	/**
	 * Runs the statement as an update. On failure it logs the full SQL text and rethrows the same
	 * SQLException, so each caller chooses its own failure message.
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
	 * A null value is returned unchanged, and string concatenation then writes it as the four
	 * letters null. Other values go through DBQueryUtil.addEscapeSequence.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : DBQueryUtil.addEscapeSequence(value);
	}

	/**
	 * This XML is send to the client if the MAS has processed the request
	 * successfully
	 * 
	 * @param request
	 * @param response
	 * @param method
	 * @param message
	 * @return String
	 * @throws Exception
	 */
	public static String MessageXML(HttpServletRequest request,
			HttpServletResponse response, String method, String message)
			throws Exception {

		String xmlString = "";
		String errorCode = "";
		// The root element records the request URI. The message text sits under
		// result/response/message, with a fixed response-code attribute on the response element.
		String uri = request.getRequestURI();

		javax.xml.parsers.DocumentBuilderFactory docFactory = javax.xml.parsers.DocumentBuilderFactory
				.newInstance();
		javax.xml.parsers.DocumentBuilder docBuilder = docFactory
				.newDocumentBuilder();

		org.w3c.dom.Document doc = docBuilder.newDocument();
		org.w3c.dom.Element rootNode = doc
				.createElement("AppManager-response");
		rootNode.setAttribute("uri", uri);
		doc.appendChild(rootNode);

		org.w3c.dom.Element resultNode = doc.createElement("result");
		rootNode.appendChild(resultNode);

		org.w3c.dom.Element responseNode = doc.createElement("response");
		responseNode.setAttribute("response-code", "4000");
		resultNode.appendChild(responseNode);

		org.w3c.dom.Element nodeMonitor = doc.createElement("message");
		org.w3c.dom.Text textMSS = doc.createTextNode(message);
		nodeMonitor.appendChild(textMSS);
		responseNode.appendChild(nodeMonitor);

		// Serializes the DOM with indentation into a StringWriter and returns the whole XML text.
		javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory
				.newInstance();
		javax.xml.transform.Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,
				"yes");

		java.io.StringWriter sw = new java.io.StringWriter();

		javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(
				sw);

		javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(
				doc);
		transformer.transform(source, result);

		xmlString = sw.toString();

		return xmlString;
	}

	/**
	 * Posts OPERATION_TYPE=DeleteSite and SITE_ID to /servlet/APMBVHandler, appended to the base
	 * URL that ExtProdUtil returns for the named service. All errors are printed and swallowed, so
	 * callers cannot tell whether the remote side was reached.
	 */
	public static void sendSiteDeleteRequestToOPM(String siteId) {
		PostMethod method = null;
		try {
			AMLog.debug("[SITE DELETION] Request is being forwarded to OPM " +
					siteId);
			StringBuffer opmUrl = new StringBuffer(ExtProdUtil.getServiceUrl("OpManager"));
			AMLog.debug("opmUrl - "+opmUrl);
			opmUrl.append("/servlet/APMBVHandler");
			AMLog.debug("opm site Delete url - "+opmUrl);
			method = new PostMethod(opmUrl.toString());
			method.addParameter("OPERATION_TYPE","DeleteSite");
			method.addParameter("SITE_ID",siteId);
			try {
				postToService(method);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// method is still null if building the URL failed; otherwise the connection is
			// released whether or not the post worked.
			if (method != null) {
				method.releaseConnection();
			}
		}
	}


	/**
	 * Executes the post with the shared ConcurrentHttpClient, using the method's own host
	 * configuration. Returns null for any status other than 200 and on any exception; for 200 the
	 * body is parsed as a Java properties file.
	 */
	public static Properties postToService(PostMethod method) {
		AMLog.debug("[SITE DELETION] postToService called... ");

		Properties resultProps = null;
		int respCode = -1;

		try {
			HostConfiguration hostConfig = method.getHostConfiguration();
			try {
				respCode = ConcurrentHttpClient.getHttpClient().executeMethod(
						hostConfig, method);

				AMLog.debug("[SITE DELETION] [postToService] - respCode ::: " + respCode);
				if (respCode == 200) {
					// PostMethod is a subclass of HttpMethodBase, so this cast holds for the
					// callers shown.
					org.apache.commons.httpclient.HttpMethodBase httpBase = (org.apache.commons.httpclient.HttpMethodBase) method;
					InputStream ic = httpBase.getResponseBodyAsStream();
					resultProps = new Properties();
					resultProps.load(ic);
					AMLog.debug("[SITE DELETION] [postToService] - resultProps ::: --->"
							+ resultProps);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultProps;
	}
}
