/*
 * Manages customers and their sites as monitor groups: a customer is a top-level group, each site
 * is a subgroup under it, and the group's RESOURCEID is reused as CUSTOMERID or SITEID in
 * CUSTOMERINFO, SITEINFO and AM_HOLISTICAPPLICATION_EXT. processAPIRequest reads the HTTP
 * 'operation' parameter, sends it to the add-customer, add-site, associate-monitor or site-info
 * handler, and always returns an XML string, with CustomerMgmtException codes turned into error
 * XML. Deletion runs the other way: sites first, then their nested subgroups and their rows in
 * many tables, plus tasks for probe servers when this is the admin server. Static helpers read the
 * customer and site selected in the HTTP session ('custProp' and 'siteProp', each a name-to-id
 * Properties) and the user's privileges. From these they build SQL IN conditions and lists of
 * resource, SLA and probe ids.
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
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;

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

public class CustomerManagementAPI {

	/**
	 * Single shared instance, created lazily by getInstance; the class has no other fields, so all
	 * state lives in the database and the HTTP session.
	 */
	private static CustomerManagementAPI customerAPI = null;	

	private CustomerManagementAPI() 
	{
		
	} // constructor ends
	
	/**
	 * Returns the shared instance and creates it on the first call; the private constructor makes
	 * this the only way to get one from outside the class.
	 */
	public static CustomerManagementAPI getInstance(){
	
		if(customerAPI == null){
			
		  customerAPI = new CustomerManagementAPI();
			
		}
		return customerAPI;
	}
	/**
	  *  Process the API request and execute the add/associate based on the operation name
	  *  This method is used to process the customer,sites and probe details from the API Request
	  */
	 public String processAPIRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{

		 // Each branch leaves its XML in xmlString, and the caller gets that string back; nothing
		 // is written to the response body here. A CustomerMgmtException from a handler becomes
		 // error XML carrying its own code. Any other exception becomes code 10004, with the
		 // exception's message appended after '. '.
		 String operation = "";
		 String xmlString = "";
		 try{
			 
			 // The content type is set before dispatch, so success and error paths both declare
			 // UTF-8 XML.
			 response.setContentType("text/xml; charset=UTF-8");

				operation = request.getParameter("operation");
				AMLog.info("Customer Mgmt: API Request operation name " +operation);
				// A missing, empty or literal 'null' operation gives error 10003 without throwing.
				// A name that CustomerMgmtUtil.isValidContextOperation rejects throws 10005, which
				// the catch below turns into error XML.
				if(operation == null || "".equals(operation) || "null".equals(operation)){
					xmlString = getErrorResponse(request, response, 10003);
				}else if(!CustomerMgmtUtil.isValidContextOperation(operation)){
					// operation name is invalid 
					throw new CustomerMgmtException(10005);
				}else if(operation.equals("AddCustomer")) {
					
					// addCustomer throws CustomerMgmtException for a bad or duplicate name, so
					// reaching the next line means the customer and any listed sites were created.
					// The fixed success text (10050, 10051 or 10052) is then wrapped by
					// messageXML.
					addCustomer(request);
					xmlString = CustomerMgmtUtil.getMessage(10050);
					xmlString = messageXML(request,response,operation,xmlString);
					
				}else if(operation.equals("AddSite")){
					addSite(request);
					xmlString = CustomerMgmtUtil.getMessage(10051);
					xmlString = messageXML(request,response,operation,xmlString);
					
				}else if(operation.equals("AssociateMonitor")){
					associateMonitor(request);
					xmlString = CustomerMgmtUtil.getMessage(10052);
					xmlString = messageXML(request,response,operation,xmlString);
					
				}else if(operation.equals("GetSiteInfo")){
					 // GetSiteInfo builds its own document, with the site's columns as attributes,
					 // instead of a message element.
					 xmlString = getSiteInfoXML(request,response);
				}else{
					 // Reached only for a name that passes isValidContextOperation but matches
					 // none of the four branches above.
					 xmlString = getErrorResponse(request, response, 10005);
				}
			 
		 }catch(CustomerMgmtException custEx)
		 {
			 xmlString = getErrorResponse(request, response, custEx.getErrorCode());
		 }catch(Exception ex)
		 {
			 // Example: a SQLException with message 'X' yields the text for 10004 followed by '.
			 // X' inside the error element, and the stack trace is printed.
			 int err_code = 10004;
			 String message = CustomerMgmtUtil.getMessage(err_code);
			 message = message + ". " + ex.getMessage();
			 ex.printStackTrace();
			 xmlString = getErrorResponse(request, response, err_code,message);
		 }
		 
		 AMLog.debug("THE RESPONSE XML " +xmlString);
		 
		 return xmlString;
		 
	 }
	 
	 /**
	  *  Get the site communication parameters XML
	  */
	 private String getSiteInfoXML(HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		 // Validation runs in a fixed order: customer name (10001), site name (10007), customer
		 // existence (10006), then site existence under that customer (10012). Each failure
		 // therefore maps to its own code, and the site's columns are loaded and rendered only
		 // after all four checks pass.
		 AMLog.debug("Get Site information method");
		 
		 // first get the customer name 
		 
		 String custName = request.getParameter("customerName");
		 if(isValidString(custName)){
			 String siteName = request.getParameter("siteName");
			 if(isValidString(siteName)){
				 //check the customer exists in db
				 int id = getCustomerID(custName);
				 // getCustomerID returns -1 both when no row matches and when the query fails, so
				 // a database error is reported here as an unknown customer.
				 if(id != -1){
					 int siteId = getSiteID(custName,siteName);
					 if(siteId != -1){
						 Properties props = getSiteProps(custName,siteName);
						 return createSiteInfoXML(request,response,"GetSiteInfo",props);
					 }else{
						 throw new CustomerMgmtException(10012);
					 }
				 }else{
					 throw new CustomerMgmtException(10006);
				 }
			 }else{
				 throw new CustomerMgmtException(10007); 
			 }
		 }else{
			 throw new CustomerMgmtException(10001);
		 }
	 }
	 
	/**
	 *  Create the site info XML
	 */
	 private String createSiteInfoXML(HttpServletRequest request,HttpServletResponse response,String method,Properties siteProps)throws Exception{
		 
		 // Builds root, result, a response element with response-code 4000, and a Site element
		 // under it, with one Site attribute per entry of siteProps. It then serializes the
		 // document with indentation into a string. Attribute order follows the Properties
		 // enumeration, which Hashtable does not fix.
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
			 
			 //create Site Node
			 
			 Element siteNode = doc.createElement("Site");
			 
			 // Keys come from getSiteProps: customerID, siteID and siteName, plus contactPerson
			 // and contactMail when they hold text. An empty Properties yields a Site element with
			 // no attributes.
			 Enumeration siteEnum = siteProps.keys();
			 while(siteEnum.hasMoreElements()){
				  
				 String key = (String)siteEnum.nextElement();
				 String value = (String)siteProps.getProperty(key);
				 siteNode.setAttribute(key, value);
			 }
			 
			 responseNode.appendChild(siteNode);
			 
				
				// An identity Transformer with INDENT copies the DOM into a StringWriter. The
				// returned text starts with the XML declaration the transformer writes by default.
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
	  *   Associate a Monitor with a particular SITE
	  */
	 public void associateMonitor(HttpServletRequest request) throws Exception{
		 // Links an existing monitor, given by resource id, as a child of a site's monitor group.
		 // The site id is looked up before the resource id is checked, but a missing site is
		 // reported only after the resource is found. An unknown resource therefore gives 10010
		 // even when the site is also unknown.
		 AMLog.debug("Associate monitor to SITE request");
		 String custName = request.getParameter("customerName");
		 // check for customer exists
		 
		 if(isValidString(custName)){
			 
			 String siteName = request.getParameter("siteName");
			 if(isValidString(siteName)){
				 
				 int siteId = getSiteID(custName,siteName);
				 String resId = request.getParameter("resourceid");
				 if(isValidString(resId)){
					 // check this is integer 
					 int id = -1;
					 try{
						 // Example: resourceid '12a' throws NumberFormatException and becomes
						 // error 10011; '-1' never gets here, because isValidString rejects it
						 // with 10009.
						 id = Integer.parseInt(resId);
					 }catch(NumberFormatException ex){
						 // if this throws exception then the Monitor parameter is invalid
						 throw new CustomerMgmtException(10011);
					 }
					 if(isResourceExists(id)){
						 
						 // getCustomerID separates the two causes: an unknown customer gives
						 // CUSTOMER_NOT_AVAILABLE, and a known customer without this site gives
						 // SITE_NOT_AVAILABLE.
						 if(siteId == -1){
							 throw new CustomerMgmtException(getCustomerID(custName) == -1 ? CustomerMgmtUtil.CUSTOMER_NOT_AVAILABLE : CustomerMgmtUtil.SITE_NOT_AVAILABLE);
						 }
						 // Now add this monitor to the SITE Id 
						 addSubGroup(resId, String.valueOf(siteId));
							// After the monitor is mapped under the site, RCA is reapplied on the
							// monitor for attribute ids 17 and 18. A failure here is only printed.
							// addSubGroup also swallows its own errors, so the request reports
							// success in either case.
							try {
								new AMRCAnalyser().applyRCA(id, 17, System.currentTimeMillis(), true, true, 1);
								new AMRCAnalyser().applyRCA(id, 18, System.currentTimeMillis(), true, false, 2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						 
						 
					 }else{
						 throw new CustomerMgmtException(10010);
					 }
					 
					 
					 
				 }else{
					 throw new CustomerMgmtException(10009);
				 }
				 
				 
			 }else{
				 throw new CustomerMgmtException(10007);
			 }
		 }else{
			 throw new CustomerMgmtException(10001);
		 }
	 }
	 
	 /**
	  *   Check the resource id is present in the AM database
	  *   @param resId Resource id of the Monitor
	  *   @return true If the resource id exists in AM 
	  */
	 private boolean isResourceExists(int resId){
		 // True when AM_MANAGEDOBJECT has a row with this numeric id. Any query error is swallowed
		 // and reads as false, which associateMonitor reports as an unknown resource.
		 ResultSet rs = null;
		 
		 boolean isExists = false;
		 
		 try{
			 
			 String qury = "SELECT RESOURCEID FROM AM_MANAGEDOBJECT where RESOURCEID="+resId;
			 AMLog.debug("Resource ID exists query" +qury);
			 rs = AMConnectionPool.executeQueryStmt(qury);
			 while(rs.next()){
				 isExists = true;
			 }
			 
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
		 }
		 AMLog.debug("Is Resource " +resId+ " exists : "+isExists);

		 return isExists;
	 }
	 
	 /**
	  *   Add Site under the customer.
	  */
	 public void addSite(HttpServletRequest request) throws Exception{
		 
		 // Adds one site under an existing customer. The customer name is checked (10001) and
		 // looked up (10006), and the site name is taken from the 'sites' parameter (10007 when
		 // none is given). A name already used by this customer is rejected with 10008, and only
		 // then does addSite(SiteInfo) create the subgroup and the SITEINFO row.
		 AMLog.debug("ADD SITE : from Servlet Request");
		 
		 String custName = request.getParameter("customerName");
		 if(isValidString(custName)){
			 //check the customer exists
			 // if valid get the customer id and add the sites

			 int id = getCustomerID(custName);
			 if(id != -1){
				 //get the Customer ID and site names 
				 SiteInfo site = createSiteInfo(id,request);
				 // createSiteInfo returns null when 'sites' is missing, empty or only commas, and
				 // that case is reported as an invalid site name.
				 if(site != null){
					 // make sure this site is not exists for the particular customer.
					 if(!isSiteExists(id,site.getSiteName())){
						 
						 // now add site object and add site to customer
						 addSite(site);
					 }else{
						 // site already exists for this customer
						 throw new CustomerMgmtException(10008);

					 }
					 
				 }else{
					 throw new CustomerMgmtException(10007);
				 }
			 }else{
				 throw new CustomerMgmtException(10006);
			 } 
			 

		 }else{
			 throw new CustomerMgmtException(10001);
		 }
		 
		 
	 }
	 /**
	  *   Create and Site info object 
	  *   This method is used to create the site info object by getting the required information.
	  */
	 private SiteInfo createSiteInfo(int custId,HttpServletRequest request) throws Exception{
		 // get the site name from request and create the site info
		 Vector siteName = getSiteNames(request);
		 // Reads the 'sites' parameter as a comma list through getSiteNames, and each pass
		 // replaces siteInfo. For 'A,B' only the object for 'B' is returned, and null comes back
		 // when the list is empty. The site id is not set here; addSite(SiteInfo) fills it after
		 // creating the monitor group.
		 SiteInfo siteInfo = null;
		 for(int i=0;i<siteName.size();i++){
			 siteInfo = new SiteInfo();
			 siteInfo.setSiteName(siteName.get(i).toString());
			 siteInfo.setCustomerID(custId);
		 }
		 return siteInfo;
	 }
	 
	 /**
	  *   Get the customer id for a particular customer name
	  *   @param customerName Name of the Customer
	  *   @return custId Id of the Customer
	  */
	 public int getCustomerID(String customerName){
		 // Binds the name as a parameter and returns the CUSTOMERID of the last matching row, or
		 // -1 when there is none. Exceptions are swallowed, so -1 also covers a failed query.
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 int custId = -1;
		 
		 try{
			 

			 String qury = "SELECT CUSTOMERID FROM CUSTOMERINFO where CUSTOMERNAME=?";
			 AMLog.debug("Customer ID QUERY "+qury);
			 ps = AMConnectionPool.getConnection().prepareStatement(qury);
			 ps.setString(1, customerName);
			 rs = ps.executeQuery();
			 while(rs.next()){
				 custId = rs.getInt("CUSTOMERID");
			 }
			 
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
			 closePreparedStatement(ps);
		 }
		 
		 AMLog.debug("The customer ID for " +customerName+ " : "+custId);
		 return custId;
		 
		 
	 }
	 /**
	  *   Get the customer Name for a customer ID 
	  */
	 public String getCustomerName(int customerID){
	  // Returns the name for an id, or an empty string when no row exists or the query fails.
	  // deleteSite and deleteCustomer pass the result through isValidString, which rejects that
	  // empty string, so no service desk call is made.
	  ResultSet rs = null;
	  
	  try{
		  
		  String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERID="+customerID;
		  rs = AMConnectionPool.executeQueryStmt(query);
		  if(rs.next()){
			  return rs.getString("CUSTOMERNAME");
		  }
		  
	  }catch(Exception ex)
	  {
		ex.printStackTrace();  
	  }finally{
		AMConnectionPool.closeStatement(rs); 
	  }
	  return "";
	 }
	 
	 /**
	  * Adding new customer.  
	  */
	 public void addCustomer(HttpServletRequest request) throws Exception{
		 
		 // A missing name is rejected with 10001 and an existing one with 10000, before anything
		 // is written. The 'sites' list is passed along, so the customer and all its sites are
		 // created in one call. Example: sites 'S1, S2' gives names 'S1' and ' S2', since nothing
		 // trims the space.
		 String custName = request.getParameter("customerName");
		 if(isValidString(custName)){
			 
			 if(!isCustomerExists(custName)){
				
				 Vector sites = getSiteNames(request);
				 // now create the customer object
				 
				 addCustomerInfoObject(custName,sites);
				 
				 AMLog.info("Add Customer " +custName+ " finished");
				 
			 }else{
				 // customer name is already exists 
				 throw new CustomerMgmtException(10000);
				 
			 }
		 }else{
			 throw new CustomerMgmtException(10001);
		 }

	 }
	 /**
	  *   Check the string is valid or not
	  */
	 public boolean isValidString(String str){
		 // Treats null, empty, the literal 'null' and '-1' as missing. '-1' matches the not-found
		 // value returned by getCustomerID and getSiteID and the '-1' of getSiteIdFromChildBS.
		 // Nothing is trimmed, so ' ' (one space) counts as valid.
		 if(str != null && !"".equals(str) && !"null".equals(str) && !"-1".equals(str)){
			 return true;
		 }
		 return false;
	 }
	 /**
	  *   Get the site id for Customer name and Site Name
	  *   @param customerName Name of the Customer
	  *   @param siteName Name of the Site
	  *   @return siteID Id of the Site
	  */
	 public int getSiteID(String customerName,String siteName){
		 // Joins CUSTOMERINFO and SITEINFO, so the site name matches only within the named
		 // customer; two customers may each have a site with the same name. Returns the last
		 // matching SITEID, or -1 when none is found or the query fails.
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 int siteID = -1;

		 try{
		 
			String qury = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "
						  +  "WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME=? AND SITE.SITENAME=?";

		 AMLog.debug("Site ID query" +qury);
		 
		 ps = AMConnectionPool.getConnection().prepareStatement(qury);
		 ps.setString(1, customerName);
		 ps.setString(2, siteName);
		 rs = ps.executeQuery();
		 while(rs.next()){
			 siteID = rs.getInt("SITEID");
		 }

		 
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
			 closePreparedStatement(ps);
		 }
		 
		 AMLog.debug("The Site ID for " +siteName+ " under customer " +customerName+ " : "+siteID);
		 return siteID;

  }
	 
	 /**
	  * Getting site properties from Database.  
	  * @param customerName Name of the Customer
	  * @param siteName Name of the Site
	  * @return siteProps Props of the Site
	  */
	 public Properties getSiteProps(String customerName,String siteName){
		 // Fills customerID, siteID and siteName from the matching SITEINFO row. contactPerson and
		 // contactMail are added only when they hold real text. The 'null' check matters because
		 // populateSiteInfo stores String.valueOf of a null contact, which is the four-letter text
		 // 'null'. Errors are swallowed and give an empty or partly filled Properties.
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 Properties siteProps = new Properties();

		 try{
		 
			String qury = "SELECT SITE.* FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE "
						  +  "WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERNAME=? AND SITE.SITENAME=?";

		 AMLog.debug("Site Props query" +qury);
		 
		 ps = AMConnectionPool.getConnection().prepareStatement(qury);
		 ps.setString(1, customerName);
		 ps.setString(2, siteName);
		 rs = ps.executeQuery();
		 while(rs.next()){
			 String site = rs.getString("SITENAME");
			 int customerID = rs.getInt("CUSTOMERID");
			 int siteID = rs.getInt("SITEID");
			 String contactPerson = rs.getString("CONTACTPERSON");
			 String contactMail = rs.getString("CONTACTEMAIL");

			 siteProps.setProperty("customerID", String.valueOf(customerID));
			 siteProps.setProperty("siteID", String.valueOf(siteID));
			 siteProps.setProperty("siteName", site);
			 
			 if(contactPerson != null && !"".equals(contactPerson) && !"null".equals(contactPerson) ){
				 siteProps.setProperty("contactPerson", contactPerson);
			 }
			 
			 if(contactMail != null && !"".equals(contactMail) && !"null".equals(contactMail)){
				 siteProps.setProperty("contactMail", contactMail);
			 }
		 }

		 
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
			 closePreparedStatement(ps);
		 }
		 
		 AMLog.debug("The Site Props for Site " +siteName+ " under Customer " +customerName+ " : "+siteProps);
		 return siteProps;
	 }
	 
	 /**
	  *   Check the site name exists for the particular customer
	  */
	 public boolean isSiteExists(int customerId,String siteName){
		 // Duplicate check used by addSite(request): true when this customer already has a
		 // SITEINFO row with the same name. A failing query is swallowed and reads as false.
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 boolean isExists = false;
		 try{
			 String qury = "SELECT SITENAME FROM SITEINFO where CUSTOMERID='"+customerId+"' and SITENAME=?";
			 AMLog.debug("Site exists query" +qury);
			 ps = AMConnectionPool.getConnection().prepareStatement(qury);
			 ps.setString(1, siteName);
			 rs = ps.executeQuery();
			 while(rs.next()){
				 isExists = true;
			 }
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
			 closePreparedStatement(ps);
		 }
		 
		 AMLog.debug("Is Site " +siteName+ " exists for customer " +customerId+ " : "+isExists);
		 return isExists;
	 }
	 
	 /**
	  *   Checking the customer name is already exists.
	  */
	 public boolean isCustomerExists(String customerName){
		 // True when any CUSTOMERINFO row has exactly this name; errors are swallowed and read as
		 // false.
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 boolean isExists = false;
		 try{
			 String qury = "SELECT CUSTOMERNAME FROM CUSTOMERINFO where CUSTOMERNAME=?";
			 AMLog.debug("Custome exists query" +qury);
			 ps = AMConnectionPool.getConnection().prepareStatement(qury);
			 ps.setString(1, customerName);
			 rs = ps.executeQuery();
			 while(rs.next()){
				 isExists = true;
			 }
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
			 closePreparedStatement(ps);
		 }
		 
		 AMLog.debug("Is Customer exists " +customerName+ " : "+isExists);
		 return isExists;
	 } 
	 /**
	  * Checking if one or more customers exist in the system
	  * @return true If customers available else false.
	  */
	  public boolean checkCustomerAvailability(){
		 // Reads at most one id through LIMIT 1, which is enough to tell whether any customer
		 // exists; a failure reads as false.
		 ResultSet rs = null;
		 boolean isExists = false;
		 try{
			 String qury = "SELECT CUSTOMERID FROM CUSTOMERINFO limit 1";
			 AMLog.debug("checkCustomer exists query" + qury);
			 rs = AMConnectionPool.executeQueryStmt(qury);
			 if(rs.next()){
				 isExists = true;
			 }
		 }catch(Exception ex){
			 
		 }finally{
			 closeResultSet(rs);
		 }
		 
		 AMLog.debug("CheckCustomerAvailability " + isExists);
		 return isExists;
	 } 
	 /**
	  *  Get the sites names from the request object
	  */
	public Vector getSiteNames(HttpServletRequest request){
		 // Splits the 'sites' parameter on commas without trimming and returns an empty Vector
		 // when it is absent or empty. Example: 'S1,S2' gives [S1, S2], and 'S1,,S2' gives [S1, ,
		 // S2] with an empty middle name. 'S1,' gives only [S1], because String.split drops
		 // trailing empty strings.
		 String siteNames = request.getParameter("sites");
		 
		 Vector siteVec = new Vector();
		 if(siteNames != null & !"".equals(siteNames)){
			 
			 String list[] =  siteNames.split(",");
			 List lst = Arrays.asList(list);
			 siteVec = new Vector(lst);
		 }
		 
		 AMLog.debug("The returned Site Vec " +siteVec);
		 
		 return siteVec;
	 }
	  
	/*Create customer information and site information,
	 * Vector contains site names, a site information is created for each name
	 * and added into the customer information.
	 * Finally the customer is added along with its sites.
	 */
	public void addCustomerInfoObject(String customerName, Vector sitesVec) throws Exception {
		// Wraps each site name in a SiteInfo inside a new CustomerInfo and hands the result to
		// addCustomer(CustomerInfo, true), which creates the groups and rows. Sites are attached
		// only when the name is non-empty, but addCustomer is called in both cases. Any exception
		// is logged and rethrown, so processAPIRequest can report it.
		try {
			AMLog.debug("addCustomerInfoObject called for "+customerName+":" + sitesVec);
			CustomerInfo customerInfo = new CustomerInfo();
			if(customerName != null && !customerName.equals("")){

				customerInfo.setCustomerName(customerName);
				if (sitesVec != null && sitesVec.size() > 0) {
					for(int i=0;i<sitesVec.size();i++) {
						AMLog.debug("Adding Sites to Custom info obj "+sitesVec.get(i).toString());
						SiteInfo siteInfo = new SiteInfo();
						siteInfo.setSiteName(sitesVec.get(i).toString());
						customerInfo.addSite(siteInfo);
					}
				}
			}

			AMLog.debug("customerInfo"+customerInfo);
			addCustomer(customerInfo,true);

		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Error in addCustomerInfoObject() "+e);
			throw e;
		}
	}
	
	/**
	 * Closes quietly: a null result set is skipped and close errors are ignored, so this can run
	 * in finally blocks after a failed query.
	 */
	private void closeResultSet(ResultSet rs){
		
		try{
			if(rs != null){
				rs.close();
			}
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Static, unlike closeResultSet, so the static executePreparedQuery can call it; it skips null
	 * and ignores close errors.
	 */
	private static void closePreparedStatement(PreparedStatement ps){
		
		try{
			if(ps != null){
				ps.close();
			}
		}catch(Exception ex){
			
		}
	}
	/**
	 *   Get the error XML which is constructed based on the error info
	 */
	public String getErrorResponse(HttpServletRequest request, HttpServletResponse response, int err_code,String message) throws Exception
	{
		// Logs the message and delegates to generateXML, which writes it as the text of an error
		// element whose error-code attribute is err_code as a string.
		AMLog.debug(message);
		return generateXML(request, response,message,err_code+"");

	}
	public String getErrorResponse(HttpServletRequest request, HttpServletResponse response, int err_code) throws Exception
	{
		// Looks up the standard text for the code, so callers that have only a code get the same
		// XML as the four-argument form.
		return getErrorResponse(request, response, err_code, CustomerMgmtUtil.getMessage(err_code));

	}
	/**
	 * Constructing the xml for response when request is successful
	 * @param message which shows one or more result of success operation
	 */
	public String messageXML(HttpServletRequest request, HttpServletResponse response, String method, String message) throws Exception
	{
		// Builds the success document: a root element with the request URI, then result, then
		// response with response-code 4000, then a message element holding the given text. The
		// text is added as a text node, so the serializer escapes characters such as '<'. Example:
		// 'Added' becomes <message>Added</message>.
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


		Element nodeMonitor = doc.createElement("message");

		Text textMSS = doc.createTextNode(message);
		nodeMonitor.appendChild(textMSS);
		responseNode.appendChild(nodeMonitor);	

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
	 * Add the customer without its sites
	 * @param customerObj Customer Info object
	 * @return true when the customer is added
	 */
	public boolean addCustomer(CustomerInfo customerObj) throws Exception {

		// Creates the customer's monitor group and CUSTOMERINFO row but ignores any sites in the
		// object. A null object is rejected before anything is written.
		if (customerObj == null) {
			throw new Exception("Customer Object is null");
		}
		addCustomer(customerObj, false);
		return true;
	}
	
	public AMManagedObject createManagedApplication(String applicationname, String description, String owner, String[] resources, String[] j2eeapps, boolean isSubGroup) throws Exception {
		// Convenience overload; isSubGroup decides the TYPE that the seven-argument form writes to
		// AM_HOLISTICAPPLICATION.
		int groupType = 1;
		if(isSubGroup) {
			groupType = 1;
		}
		return createManagedApplication(applicationname, description, owner, resources, j2eeapps, isSubGroup, groupType);
	}
	
	/**
	 * Create the monitor group entry along with its holistic application data and default rules
	 * @return created managed object, null if creation fails with a non SQL error
	 */
	public AMManagedObject createManagedApplication(String applicationname, String description, String owner, String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType) throws Exception {
		// Creates an AMManagedObject of type HAI through the DAO, then reads its RESOURCEID for
		// the follow-up rows, so dao.create must run first. AM_HOLISTICAPPLICATION gets TYPE 0 for
		// a top-level group and TYPE 1 for a subgroup. getChildIDs later relies on TYPE 1 to find
		// nested subgroups.
		try {
			AMLog.debug("applicationname############"+applicationname);
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(applicationname);
			ammo.setType("HAI");
			ammo.setDISPLAYNAME(applicationname);
			ammo.setDESCRIPTION(description);
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			dao.create(ammo);

			String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values("
					+ ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + ","
					+ System.currentTimeMillis() + ",0)";
			if(isSubGroup) {
				haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE) values("
						+ ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + ","
						+ System.currentTimeMillis() + ",1)";
			}
			AMConnectionPool.executeUpdateStmt(haidinsert);

			// The ManagedObjectData row gets the current time; its other values are fixed
			// literals.
			String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1,"
					+ System.currentTimeMillis() + ")";
			AMConnectionPool.executeUpdateStmt(ammodatainsert);

			// Default-rule setup is best effort: a false result is only logged, an exception is
			// only printed, and the group is still returned.
			try {
				if(!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup)) {
					AMLog.debug("Inserting Default Rules Fails");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return ammo;
		} catch(SQLException se) {
			throw se;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Top-level form: isSubGroup is false, so the AM_HOLISTICAPPLICATION row gets TYPE 0.
	 */
	public AMManagedObject createManagedApplication(String applicationname, String description, String owner, String[] resources, String[] j2eeapps) throws Exception {
		return createManagedApplication(applicationname, description, owner, resources, j2eeapps, false);
	}
	
	/**
	 * Add a monitor group, as a top level group when parentHaid is -1, else as a subgroup of parentHaid
	 * @return created managed object, null if the creation fails
	 */
	public AMManagedObject addMonitorGroup(String applicationName, String description, String parentHaid, String username, String locationID, String bsId) throws Exception {
		// Creates the group, records an initial AM_MinMaxAvgData row, links a location when one is
		// given, maps the group under parentHaid unless that is '-1', and reapplies RCA.
		// parentHaid must not be null, since equals is called on it. Example: addCustomer passes
		// '-1', and addSite passes the customer's id, so the site becomes that customer's child.
		try {
			AMManagedObject ammo = null;
			if(parentHaid.equals("-1")) {
				AMLog.debug("CreateBusinessService : About to add the business service with ID : " + bsId
						+ " and name : " + applicationName);
				ammo = createManagedApplication(applicationName, description, username, null, null);
			} else {
				AMLog.debug("CreateBusinessService : About to add the SubGroup for ID : " + parentHaid + " and name : "
						+ applicationName);
				ammo = createManagedApplication(applicationName, description, username, null, null, true);
			}
			// createManagedApplication returns null on a non-SQL failure, and callers see null
			// here too. addCustomer then throws, while addSite skips the SITEINFO row.
			if(ammo == null) {
				return null;
			}
			int haid = ammo.getRESOURCEID();
			try {
				AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"
						+ System.currentTimeMillis() + "', '" + haid + "', '-1','17','0','0','0','1')");
			} catch(Exception exp) {
				exp.printStackTrace();
			}
			try {
				// A non-numeric locationID is printed and skipped, and the group stays without a
				// location. addCustomer and addSite both pass null here.
				if(locationID != null && !locationID.equals("")) {
					int loc = Integer.parseInt(locationID);
					String query = "insert into AM_GMapCountryResourceRel values(" + haid + "," + loc + ")";
					AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("***************Associated the location. Location ID " + loc);
				}
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
			// Subgroups are linked to their parent through addSubGroup, which swallows its own
			// errors, so a failed link does not fail this call.
			if(!parentHaid.equals("-1")) {
				addSubGroup(String.valueOf(haid), parentHaid);
			}
			String[] owners = null;
			if(owners != null) {
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOLISTICAPPLICATION_OWNERS values(?,?)");
					for(int i = 0; i < owners.length; i++) {
						ps.setInt(1, haid);
						ps.setString(2, "root");
						ps.addBatch();
					}
					ps.executeBatch();
				} catch(SQLException se) {
					se.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(ps != null) {
							ps.close();
						}
					} catch(Exception ee) {
						ee.printStackTrace();
					}
				}
			}
			// RCA is reapplied on the new group for attribute ids 17 and 18 with the current time;
			// failures are only printed.
			try {
				new AMRCAnalyser().applyRCA(haid, 17, System.currentTimeMillis(), true, true, 1);
				new AMRCAnalyser().applyRCA(haid, 18, System.currentTimeMillis(), true, false, 2);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return ammo;
		} catch(SQLException se) {
			return null;
		} catch(Exception ee) {
			throw ee;
		}
	}
	
	/**
	 * Map the child under the parent monitor group and add the dependent attributes
	 */
	private static void addSubGroup(String childHaid, String parentHaid) {
		// Gets a relationship id from DBUtil.insertParentChildMapper, builds an
		// AM_PARENTCHILDMAPPER INSERT with it, and passes that text to
		// EnterpriseUtil.addUpdateQueryToFile; the INSERT is not run here.
		// AMAttributesDependencyAdder then links the child's attributes to the parent. Both ids
		// must be numeric strings, and any failure is printed while the method returns normally.
		AMLog.debug("CreateBusinessService : About to add as a subgroup with haid : " + childHaid + " for parent  : "
				+ parentHaid);
		try {
			Vector forUpdate = new Vector();
			int id = DBUtil.insertParentChildMapper(Integer.parseInt(parentHaid), Integer.parseInt(childHaid));
			String query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values(" + id + ","
					+ parentHaid + "," + childHaid + ")";
			forUpdate.add(query);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(Integer.parseInt(parentHaid), Integer.parseInt(childHaid));
			if(forUpdate != null) {
				for(int i = 0; i < forUpdate.size(); i++) {
					EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(i) + "");
				}
			}
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		AMLog.debug("CreateBusinessService : Successfully added as a subgroup with haid : " + childHaid
				+ " for parent  : " + parentHaid);
	}
	
	/**
	 * Populating customer Information
	 * Save The information into CUSTOMERINFO AND AM_HOLISTICAPPLICATION_EXT TABLE
	 * @param custObj
	 * @return
	 * @throws Exception 
	 */
	
	private boolean populateCustomerInfo(CustomerInfo custObj) throws Exception {
		// Writes the CUSTOMERINFO row, with the numeric id inlined and the name, person and email
		// bound as parameters. It then tags the id as CUSTOMER in AM_HOLISTICAPPLICATION_EXT,
		// which isCustomerId reads. String.valueOf turns a null contact into the text 'null'. The
		// service desk account call runs last and a failure there is only printed; database errors
		// are rethrown.
		try{

			int customerID = custObj.getCustomerID();
			String customerName = custObj.getCustomerName();
			String contactPerson = custObj.getContactPerson();
			String contactEmail = custObj.getContactEmail();
			String customerQuery = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,"+
			"CONTACTEMAIL) VALUES("+customerID+",?,?,?)";

			String customerTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) "+
			"VALUES("+customerID+",'CUSTOMER'"+")";
			executePreparedQuery(customerQuery, String.valueOf(customerName), String.valueOf(contactPerson), String.valueOf(contactEmail));
			executeQuery(customerTypeQuery);
			try{
				if((isValidString(customerName))) {
					SDPAccountSiteHandler.getInstance().addAccountInServicedesk(customerName,contactEmail);	
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return true;
		}
		catch(Exception ex){
			throw ex;
		}
	}

	/**
	 * Populating site Information
	 * Save The information into SITEINFO AND
	 * AM_HOLISTICAPPLICATION_EXT table
	 * @param siteObj
	 * @return
	 * @throws Exception 
	 */
	
	private boolean populateSiteInfo(SiteInfo siteObj) throws Exception {
		// Does for a site what populateCustomerInfo does for a customer: it writes the SITEINFO
		// row, then tags APP_TYPE SITE in AM_HOLISTICAPPLICATION_EXT, which isSiteId reads. The
		// customer name for the service desk entry is read back by id, so the customer row must
		// already exist. addCustomer ensures this by populating the customer before its sites.
		try{
			int siteID = siteObj.getSiteID();
			String siteName = siteObj.getSiteName();
			int customerId = siteObj.getCustomerID();
			String contactPerson = siteObj.getContactPerson();
			String contactEmail = siteObj.contactEmail();

			String customerQuery = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) "+ 
			"VALUES("+siteID+",?,"+customerId+",?,?)";
			executePreparedQuery(customerQuery, String.valueOf(siteName), String.valueOf(contactPerson), String.valueOf(contactEmail));

			String siteTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) "+
			"VALUES("+siteID+",'SITE'"+")";  
			executeQuery(siteTypeQuery);
			
				try{
					String customerName = getCustomerName(customerId);
					if(isValidString(customerName) && isValidString(siteName)) {
						SDPAccountSiteHandler.getInstance().addSiteInServicedesk(customerName,siteName);	
					}
				}		
				catch(Exception ex){
					ex.printStackTrace();
				}

			return true;
		}
		catch(Exception exx){
			throw exx;
		}

	}
	/**
	 * 
	 * @param customerObj
	 * @param withSites
	 * @return it will return true when the customer added successfully						 
	 */

	public boolean addCustomer(CustomerInfo customerObj,boolean withSites) throws Exception {

		// The customer's id is the RESOURCEID of a new top-level monitor group, so the group is
		// created first and the id copied into customerObj before populateCustomerInfo. With
		// withSites, each SiteInfo gets that same id as its CustomerID and goes through addSite,
		// which creates a child group and a SITEINFO row. Example: group id 10000001 with sites A
		// and B yields one CUSTOMERINFO row and two SITEINFO rows whose CUSTOMERID is 10000001.
		if (customerObj == null) {
			throw new Exception("Customer Object is null");
		}
		
		String customername = customerObj.getCustomerName();
		customerObj.getContactEmail();
		String description = "default Monitor Group for " + customername;
		String username = null;
		try {
			
		    AMManagedObject amMo = addMonitorGroup(customername, description, "-1", username, null,null);
		    if(amMo == null){
		    	throw new Exception("Monitor group creation failed for customer " + customername);
		    }
		    customerObj.setCustomerID(amMo.getRESOURCEID());
			populateCustomerInfo(customerObj);
			
			if(withSites){
				// An exception from one site leaves the loop at once; the customer and the sites
				// added before it stay in place.
				Vector<SiteInfo> sitesVec = customerObj.getSites();
				int sitesSize =  sitesVec.size();
				for(int i=0; i < sitesSize;i++){
					SiteInfo siteObj = sitesVec.get(i);
					siteObj.setCustomerID(amMo.getRESOURCEID());
					addSite(siteObj);
				}
			}
			
			return true;
		}
		catch (Exception exx) {
			throw exx;
		}
	}
	/**
	 *  Add Site to the customer
	 *  @param siteInfoObj Site Info object
	 *  @return true if the site adds successfully
	 */
	
	public boolean addSite(SiteInfo siteInfoObj) throws Exception
	{
		// CustomerID must be set beforehand: it serves as the parent group id and is used to fetch
		// the customer name for the description. When addMonitorGroup returns null, the site gets
		// no id and no SITEINFO row, yet the method still returns true.
		if (siteInfoObj == null)
		{
			throw new Exception("Customer Object is null");
		}

		try
		{
			String siteName = siteInfoObj.getSiteName();
			String userName = "";
			String parentResourceID = Integer.toString(siteInfoObj.getCustomerID());
			// to get the customer name for the form descrption
			
			String query = "SELECT CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID="+parentResourceID;
			String customerName = getSingleStringValueFromDB(query);
		    
			String desc = "default Monitor Group for site : " + siteName + " belongs to the customer : "+customerName;
			
				AMManagedObject amObject = addMonitorGroup(siteName, desc, parentResourceID , userName, null,null);
				// the monitor group creation may fail and return null
				if (amObject != null){
					siteInfoObj.setSiteID(amObject.getRESOURCEID());
					populateSiteInfo(siteInfoObj);
				}
				return true;
		}
		catch (Exception exx)
		{
			throw exx;
		}
	}
	
	/**
	 * Get the customer condition only for the particular user
	 * @param userName Username of the LoggedIn uses
	 * @return
	 */
	
	
	public static String getCustCondnForUser(String userName)
	{
		// Returns an SQL fragment that limits CUSTOMERID to the customers this user may see, or an
		// empty string meaning no limit. The string stays empty for a null or empty user, a user
		// privileged to all components, a user whose type is not 'custuser', and a custuser with
		// no privileged customers. Example: privileged ids 5 and 9 give 'CUSTOMERID in (5,9)', in
		// the Hashtable's key order.
		String condn="";
		if(userName != null && !userName.equals("")){
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents+"for user "+userName);
			if(!isPrivilegedToAllComponents)
			{
				String userType = new It360SPUserManagementUtil().getUserType(userName);

				if(userType != null && userType.equals("custuser"))
				{

					Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);

					if(privilegedCustProps != null && !privilegedCustProps.isEmpty())
					{
						AMLog.debug("privilegedCustProps:" + privilegedCustProps);
						Vector custIdsVec = new Vector(privilegedCustProps.keySet());
						condn = getCondition("CUSTOMERID",custIdsVec);

					}
				}
			}
		}

		return condn;
	}

	/**
	 * Get the condition of sites associated with particular customer.
	 * @param custId  Id of the Customer
	 * @param userName  Username of the loggedIn User
	 * @return Condition with Site IDs
	 */
	
	

	public static String getSiteCondnForUser(String custId,String userName)
	{
		// Follows the rules of getCustCondnForUser, but looks up the privileged sites of this
		// customer and builds the fragment on SITEID, such as 'SITEID in (12)'; callers append it
		// after AND.
		String condn="";
		if(userName != null && !userName.equals("")){

			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents+"for user "+userName);
			
			if(!isPrivilegedToAllComponents)
			{
				String userType = new It360SPUserManagementUtil().getUserType(userName);

				if(userType != null && userType.equals("custuser"))
				{

					Hashtable privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName,custId);
					if(privilegedSiteProps != null && !privilegedSiteProps.isEmpty())
					{
						AMLog.debug("privilegedSiteProps:" + privilegedSiteProps);
						Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
						condn = getCondition("SITEID",siteIdsVec);
					}
				}
			}
		}
		return condn;
	}
	/**
	 * Get all the customer information and store it inside properties object
	 * @return Properties of the Customer
	 */
	public static Properties getAllCustomerProps()
	{
		// Unrestricted form: a null user makes getCustCondnForUser return no condition.
		return getAllCustomerProps(null);
	}

	/**
	 * Get all the customer properties associated with particular user
	 * @param userName  Username of the loggedInUser
	 */
	
	public static Properties getAllCustomerProps(String userName)
	{
		// Maps each visible customer's id to its name. This is the reverse of the session
		// 'custProp', whose key is the name and whose value is the id. Errors are printed and
		// leave whatever was read before them.
		ResultSet rs = null;
		Properties custProp = new Properties();

		try
		{
			// A non-empty condition becomes the WHERE clause, as in 'SELECT * FROM CUSTOMERINFO
			// WHERE CUSTOMERID in (5,9)'.
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if(!condn.equals(""))
			{
				query = query + " WHERE "+condn;
			}
			AMLog.debug("CUST:QRY getAllCustomerProps()"+query);

			rs = AMConnectionPool.executeQueryStmt(query);

			while(rs.next())
			{
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");

				
				custProp.setProperty(custId, custName);
			}
		}
		catch(Exception ex)
		{

			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception ex)
			{

			}
		}
		return custProp;
	}
	/**
	 * Get the all site information to the particular customer
	 * @param customerId  ID of the Customer
	 * @return properties of the SIte.
	 */
	public static Properties getAllSiteProps(String customerId)
	{
		return getAllSiteProps(customerId,null);
	}

	/**
	 * Get all the site associated with the particular customer with the user privilege
	 * @param customerId Id of the Customer
	 * @param userName Username of the loggedInUser
	 * @return properties of the site.
	 */
	
	public static Properties getAllSiteProps(String customerId,String userName)
	{

		// Maps site id to site name for one customer, narrowed by the user's site condition. Rows
		// with a null id or name are skipped, because Properties cannot hold null values. A
		// non-numeric customerId makes toResourceId throw, and the catch then returns an empty
		// result.
		AMLog.debug("getAllSiteProps called for "+customerId);
		ResultSet rs = null;

		Properties siteProps = new Properties();


		try
		{
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="
					+ toResourceId(customerId);
			// The site condition is ANDed on, giving for example '... AND CUST.CUSTOMERID=7 AND
			// SITEID in (12)'.
			String condn = getSiteCondnForUser(customerId,userName);
			if(!condn.equals("")){
				sitePropsQuery = sitePropsQuery + " AND "+condn;
			}

			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);


			while(rs.next())
			{
				String siteId  = rs.getString("SITEID");
				String siteName = rs.getString("SITENAME");

				if(siteId != null && siteName != null)
				{
					siteProps.setProperty(siteId, siteName);
				}
			}
			AMLog.debug("siteProps"+siteProps);

		}
		catch(Exception exx)
		{
			exx.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null)
				{
					rs.close();

				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return siteProps;
	}

	/**
	 * Get the customer information by passing the customer id
	 * @param customerId Id of the Customer
	 * @return CustomerInfo Object
	 */
	
	public static CustomerInfo getCustomerInfoObject(String customerId)
	{
		// Joins AM_ManagedObject with CustomerInfo on the shared id and copies every non-null
		// column into one CustomerInfo. No match, a bad id or a query error all return a blank
		// object rather than null, and the error is not logged.
		ResultSet rs = null;
		CustomerInfo customerObject = new CustomerInfo();

		try
		{
			String custPropsQuery = "select * from AM_ManagedObject,CustomerInfo where AM_ManagedObject.RESOURCEID=CustomerInfo.CustomerId and AM_ManagedObject.RESOURCEID="
					+ toResourceId(customerId);

			rs = AMConnectionPool.executeQueryStmt(custPropsQuery);

			while(rs.next())
			{
				
				String resourceId = rs.getString("RESOURCEID");
				AMLog.debug("resourceId###############"+resourceId);
				if(resourceId != null)
				{
					customerObject.setRESOURCEID(Integer.parseInt(resourceId));
				}

				String resourceName = rs.getString("RESOURCENAME");

				if(resourceName != null)
				{
					customerObject.setRESOURCENAME(resourceName);
				}

				String type = rs.getString("TYPE");

				
				if(type != null)
				{
					customerObject.setType(type);
				}

				String displayName = rs.getString("DISPLAYNAME");

				
				if(displayName != null)
				{
					customerObject.setDISPLAYNAME(displayName);
				}

				String description = rs.getString("DESCRIPTION");
				if(description != null)
				{
					customerObject.setDESCRIPTION(description);
				}

				String dcstarted = rs.getString("DCSTARTED");
				if(dcstarted  != null )
				{
					customerObject.setDCSTARTED(Integer.parseInt(dcstarted));
				}

				String customerID = rs.getString("CUSTOMERID");
				if(customerID != null)
				{
					customerObject.setCustomerID(Integer.parseInt(customerID));
				}

				String customerName = rs.getString("CUSTOMERNAME");
				if(customerName != null)
				{
					customerObject.setCustomerName(customerName);
				}

				String contactPerson = rs.getString("CONTACTPERSON");
				if(contactPerson != null)
				{
					customerObject.setContactPerson(contactPerson);
				}

				String contactMail = rs.getString("CONTACTEMAIL");
				if(contactMail != null)
				{
					customerObject.setContactEmail(contactMail);
				}

			}
		}
		catch(Exception exx)
		{

		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch(Exception ex)
			{

			}
		}
		return customerObject;
	}

	/**
	  * This method used to get all the site information based on the customer id
	  * @param customerId Id of the Customer
	  * @return Site props associated with the customer
	  */
	 public static Vector getSiteInfoObjectProps(String customerId) {
		return getSiteInfoObjectProps(customerId,null);
	 }

	 /**
	  * Get the site information associated with particular user based on the customer
	  * @param customerId Id of the Customer
	  * @param userName Username of the loggedIn user
	  * @return Vector of the site properties.
	  */
	 
	 public static Vector getSiteInfoObjectProps(String customerId, String userName) {
		// Returns one Properties per visible site of the customer, with keys siteId, siteName,
		// customerId, contactperson and contactEmail. The key 'contactperson' is lower-case, and
		// getCustomerInfoWithSites reads it with the same spelling. Null columns are left out, and
		// errors are swallowed, leaving the sites read so far.
		ResultSet rs = null;
		new CustomerInfo();
		Vector<Properties> sitePropsVect = new Vector<Properties>();
		
		try {
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL "
					+ "FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="
					+ toResourceId(customerId);

			String condn = getSiteCondnForUser(customerId, userName);

			if (!condn.equals("")) {
				sitePropsQuery = sitePropsQuery + " AND " + condn;

			}
			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			Properties siteProps = null;
			while (rs.next()) {

				siteProps = new Properties();

				String siteId = rs.getString("SITEID");

				if (siteId != null) {
					siteProps.setProperty("siteId",
							siteId);
				}

				String siteName = rs.getString("SITENAME");

				if (siteName != null) {
					siteProps.setProperty("siteName",
							siteName);
				}

				String customerID = rs.getString("CUSTOMERID");

				if (customerID != null) {
					siteProps.setProperty("customerId",
							customerID);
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
	  *  Get all the customer information base on the condition
	  *  @param userName Username of the loggedInUser
	  */
	 
	 public static Vector<String> getAllCustomerNames(String userName) {
		// Lists the names of the customers visible to the user in the order the database returns
		// them; an error leaves the names read before it.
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
	  *    Get the all customer information along with the site information associated with the particular customer
	  * @param customerId Id of the Customer
	  * @return Customerinfo object
	  */
	 
	 public static CustomerInfo getCustomerInfoWithSites(String customerId) {
		// Combines getCustomerInfoObject with the unrestricted site list and adds both a SiteInfo
		// and the site name for each row. siteId and customerId are parsed from the Properties, so
		// a row missing either ends the loop through a swallowed NumberFormatException. The sites
		// added before that row are kept.
		CustomerInfo customerInfo = null;
		try {
			customerInfo = getCustomerInfoObject(customerId);

			Vector<Properties> siteProps = getSiteInfoObjectProps(customerId);
			int vectSize = siteProps.size();

			for (int i = 0; i < vectSize; i++) {

				SiteInfo siteInfo = new SiteInfo();

				Properties props = siteProps.get(i);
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
	  *  Delete Customer based on the customer id and send the task to all the probe server 
	  * @param customerId which deletes the particular customer based on id
	  * @return always true
	  */
	 
	 public boolean deleteCustomer(String customerId) throws Exception
		{
		 
		 // Order matters: the customer name and site ids are read before any deletion, because the
		 // rows they come from are removed below. Each site is deleted in full through deleteSite
		 // first. Then the admin server queues a deleteCustomer task with a null probe list, and
		 // the customer's own rows, the notifier and the service desk account follow. A
		 // non-numeric customerId throws NumberFormatException on this line, before anything is
		 // removed.
		 String customerName = getCustomerName(Integer.parseInt(customerId));
			Vector allSites = getAllSiteIdForCustomer(customerId);
			
			AMLog.debug("[CUSTOMER-DELETION] for  " +customerId);
			
			AMLog.debug("[CUSTOMER-DELETION] all sites  " +allSites);
			int siteSize = allSites.size();
			
			
			// first loop through all the SITES associated with the CUSTOMER and delete
			
			for(int i = 0 ; i < siteSize; i++){
			 deleteSite((String)allSites.get(i));	
			}
			
			/***
			 *  Send the task to remove the CUSTOMER related information to the PROBE
			 */
			
			if(EnterpriseUtil.isAdminServer()){

				// The task is registered through the static createTask, and start is then called
				// on the new manager instance.
				CommunicationTaskManager taskManager = new CommunicationTaskManager(false);

				Properties customerProps = new Properties();
				customerProps.setProperty("subModule", "deleteCustomer");
				customerProps.setProperty("customerId",customerId);
				try{

					AMLog.debug("[CUSTOMER-DELETION] props to  " +customerProps);
					AMLog.debug("Going to call createTask############ ");
					CommunicationTaskManager.createTask("3", "synchCustomer", customerProps, customerId, null);
					taskManager.start();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			
			/****
			 * Removing the Customer ID
			 */
			String[] temphaids = new String[1];
			temphaids[0]=customerId;
			// The customer's CUSTOMERINFO, AM_HOLISTICAPPLICATION_EXT and group rows go in one
			// deleteApplications batch. The method returns true whatever that batch reports.
			deleteApplications(temphaids);
			
			/*****
			 *  Remove the customerID from the opmanager
			 */
			deleteMonitorGroupReferenceInOPMandNFA(customerId);
			
			
			try{
				if((isValidString(customerName))) {
					SDPAccountSiteHandler.getInstance().deleteAccountInServicedesk(customerName);	
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			return true;
		}

	 /**
	  * Notify the deletion of the monitor group through MGActionNotifier in a separate thread
	  * @param mgID Id of the monitor group
	  */
	
	public void deleteMonitorGroupReferenceInOPMandNFA(String mgID) {
		// Hands a Delete event for this one group id to the shared MGActionNotifier on a new
		// thread. The thread synchronizes on the notifier so setProperties and run happen as a
		// pair; without that, two deletions could overwrite each other's properties between the
		// two calls. The caller returns without waiting, and errors inside the thread are not
		// caught here.
		AMLog.debug("[CUSTOMER-DELETION] deleteMonitorGroupReferenceInOPMandNFA for  " +mgID);
		MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
		Hashtable toNotifier = new Hashtable();
		try {
			
			String[] MGIDs = { mgID };
			boolean isSubGroup = false;
			toNotifier.put("MGIDs" , MGIDs);
			toNotifier.put("action", "Delete");
			toNotifier.put("userName", "admin");
			toNotifier.put("EventType", "Deleted");
			Thread t = new Thread(() -> { synchronized (notifyConsole) { notifyConsole.setProperties(toNotifier); notifyConsole.run(); } });
			t.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Get All the probe server details which are associated with the customer
	 * @param customerId Id of the Customer
	 * @return
	 */
	public Vector getAllAssociatedProbes(int customerId){
		 // Lists the id and serverName of each probe mapped to the customer in
		 // SITETOMANAGEDSERVERMAPPING. A probe mapped to several of the customer's sites appears
		 // once per mapping row, since the query has no DISTINCT.
		 ResultSet rs = null;
		 Properties probeProps = null;
		 Vector<Properties> props = new Vector<Properties>();

		 try{
			 
			 String query = "SELECT ID,SERVERNAME FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and SITETOMANAGEDSERVERMAPPING.CUSTOMERID="+customerId;
			 rs = AMConnectionPool.executeQueryStmt(query);
			 
			 while(rs.next()){
				 probeProps = new Properties();
				 String id = rs.getString("ID");
				 String serverName = rs.getString("SERVERNAME");
				 probeProps.setProperty("id",id);
				 probeProps.setProperty("serverName",serverName);
				 props.add(probeProps);
			 }
			 
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 try{
				 if(rs != null){
					 rs.close();
				 }
			 }catch(Exception ex){
				 
			 }
		 }
		
		return props;	 
	}
	
	/**
	 * Returns the probe ids, as strings, mapped to one site; deleteSite uses this list as its task
	 * targets. A non-numeric siteId is caught and printed and gives an empty list.
	 */
	public Vector getAllAssociatedProbesForSite(String siteId){
		 ResultSet rs = null;
		 Vector props = new Vector();

		 try{
			 
			 String query = "SELECT ID FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and SITETOMANAGEDSERVERMAPPING.SITEID="+toResourceId(siteId);
			 rs = AMConnectionPool.executeQueryStmt(query);
			 
			 while(rs.next()){
				 String id = rs.getString("ID");
				 props.add(id);
			 }
			 
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 try{
				 if(rs != null){
					 rs.close();
				 }
			 }catch(Exception ex){
				 
			 }
		 }
		
		return props;	 
	}
	
	public Vector getAllSiteIdForCustomer(String customerId){
		return getAllSiteIdForCustomer(customerId,null);
	}
	/**
	 * Get all the sites associated with the particular customer 
	 * @param customerId Id of the Customer
	 * @param userName Username of the loggedInUser
	 * @return Vector of Sites
	 */
		public Vector getAllSiteIdForCustomer(String customerId,String userName){
		 // Returns the customer's site ids as strings, narrowed by the user's site condition. With
		 // a null user every site is returned, which is what deleteCustomer gets through the
		 // one-argument form.
		 ResultSet rs = null;
		 Vector props = new Vector();

		 try{
			 
			 String query = "SELECT SITEID FROM  SITEINFO WHERE CUSTOMERID=" + toResourceId(customerId);
			 
			 String condn = getSiteCondnForUser(customerId,userName);
			 if(!condn.equals("")){
				query = query + " AND "+condn;
			 }
			 
			 rs = AMConnectionPool.executeQueryStmt(query);
			 
			 while(rs.next()){
				 
				 String id = rs.getString("SITEID");
				 props.add(id);
			 }
			 
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 try{
				 if(rs != null){
					 rs.close();
				 }
			 }catch(Exception ex){
				 
			 }
		 }
		
		return props;	 
	}
		
		/**
		 * True as soon as one mapping row exists for the site; a query error reads as false.
		 */
		public boolean isSiteAssociated(int siteId) {
			AMLog.debug("isSiteAssociated called for site: "+siteId);
			ResultSet rs = null;
			Properties probeProps = null;
			Vector props = new Vector();

			try {

				String query = "SELECT * FROM  SITETOMANAGEDSERVERMAPPING WHERE SITETOMANAGEDSERVERMAPPING.SITEID="+siteId;
				rs = AMConnectionPool.executeQueryStmt(query);

				if (rs.next()) {
					return true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return false;
		}

	/**
	 * This method is used to send the site information from apm to probe.
	 * @param customerId Id of the customer
	 * @param siteId ID of the site
	 * @param probeID Id of the probe
	 * @return always true
	  */
		
	public boolean associateProbeServer(int customerId,int siteId,int probeID) throws Exception{
		
		// Inserts the mapping row with values in the order siteId, customerId, probeID. With no
		// column list given, that order must match the table's columns. The customer and site
		// group properties are then sent to this one probe as synchCustomer tasks, the customer
		// first, tagged addCustomer and addSite through subModule. A failed INSERT propagates; a
		// failure to create the tasks is printed and true is still returned.
		String customerQuery = "INSERT INTO SITETOMANAGEDSERVERMAPPING VALUES("+
								siteId+","+customerId+","+probeID+")";

		executeQuery(customerQuery);

		CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
		Properties customerMonitorGroup = getMonitorGroupProps(customerId,true);
		customerMonitorGroup.setProperty("subModule", "addCustomer");
		Properties siteMonitorGroup = getMonitorGroupProps(siteId,false);
		siteMonitorGroup.setProperty("subModule", "addSite");
		Vector probeList = new Vector ();
		probeList.add(String.valueOf(probeID));

		try{

			AMLog.debug("Going to call createTask############");
			CommunicationTaskManager.createTask("3", "synchCustomer", customerMonitorGroup, String.valueOf(customerId), probeList);
			CommunicationTaskManager.createTask("3", "synchCustomer", siteMonitorGroup, String.valueOf(siteId), probeList);

			taskManager.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return true;
	}
	
	/**
	 *  Delete the probe association of the site from the AM database
	 *  @param siteID Id of the Site
	 */
	public static void deleteProbeAssociation(String siteID) throws Exception{
		// Removes every probe mapping of the site. deleteSite calls this only after reading its
		// probe list for the task, since that list comes from these rows.
		AMLog.debug("[SITE DELETION] delete asscoation to all probes for "+siteID);
		String deleteProbeAssociationQuery = "DELETE FROM SITETOMANAGEDSERVERMAPPING WHERE SITEID="+toResourceId(siteID);
		AMLog.debug("[SITE DELETION]" + deleteProbeAssociationQuery);

		executeQuery(deleteProbeAssociationQuery);
	}
	/**
	  *  Get the properties of all probe
	  *  @return array of properties
	  */
	public Vector getAllProbeProps(){
	 // Lists every probe server as id and serverName, with no site or customer filter.
	 ResultSet rs = null;
	 Properties probeProps = null;
	 Vector<Properties> props = new Vector<Properties>();

	 try{
		 
		 String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER";
		 rs = AMConnectionPool.executeQueryStmt(query);
		 
		 while(rs.next()){
			 probeProps = new Properties();
			 String id = rs.getString("ID");
			 String serverName = rs.getString("SERVERNAME");
			 probeProps.setProperty("id",id);
			 probeProps.setProperty("serverName",serverName);
			 props.add(probeProps);
		 }
		 
	 }catch(Exception ex){
		 ex.printStackTrace();
	 }finally{
		 try{
			 if(rs != null){
				 rs.close();
			 }
		 }catch(Exception ex){
			 
		 }
	 }
	
	return props;	 
  }
	/**
	 * Get the probe server details which are not associated with the site
	 * @param siteId Id of the Site
	 * @return array of Properties
	 */
	public Vector getAllUnassociatedProbeProps(String siteId){
		 // Returns the probes with no mapping row for this site, the complement of
		 // getAllAssociatedProbeProps. A null or blank siteId returns an empty Vector before any
		 // query. A non-numeric one is caught and also gives an empty Vector.
		 ResultSet rs = null;
		 Properties probeProps = null;
		 Vector<Properties> props = new Vector<Properties>();
		 try{
			 
			 if(siteId == null || (siteId != null && siteId.trim().equals(""))){
			     return new Vector();
			 }
			 String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER s1 where s1.ID not in (select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID="+toResourceId(siteId)+")";
			 rs = AMConnectionPool.executeQueryStmt(query);
			 
			 while(rs.next()){
				 probeProps = new Properties();
				 String id = rs.getString("ID");
				 String serverName = rs.getString("SERVERNAME");
				 probeProps.setProperty("id",id);
				 probeProps.setProperty("serverName",serverName);
				 props.add(probeProps);
			 }
			 
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 try{
				 if(rs != null){
					 rs.close();
				 }
			 }catch(Exception ex){
				 
			 }
		 }
		
		return props;	 
	}
	/**
	 * Same shape as getAllUnassociatedProbeProps with IN instead of NOT IN, so the two together
	 * split all probes for a site.
	 */
	public Vector getAllAssociatedProbeProps(String siteId){
		 ResultSet rs = null;
		 Properties probeProps = null;
		 Vector<Properties> props = new Vector<Properties>();
		 try{
			 
			 if(siteId == null || (siteId != null && siteId.trim().equals(""))){
			     return new Vector();
			 }
			 String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER s1 where s1.ID in (select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID="+toResourceId(siteId)+")";
			 rs = AMConnectionPool.executeQueryStmt(query);
			 
			 while(rs.next()){
				 probeProps = new Properties();
				 String id = rs.getString("ID");
				 String serverName = rs.getString("SERVERNAME");
				 probeProps.setProperty("id",id);
				 probeProps.setProperty("serverName",serverName);
				 props.add(probeProps);
			 }
			 
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 try{
				 if(rs != null){
					 rs.close();
				 }
			 }catch(Exception ex){
				 
			 }
		 }
		
		return props;	 
	}
	/**
	 * Deleting the corresponding site using site id 
	 * @param siteId id of the Site
	 * @return always true
	 */
	public boolean deleteSite(String siteId) throws Exception{
		// Reads the site and customer names first, while SITEINFO still holds them, because the
		// service desk removal at the end needs them after the rows are gone. Nested subgroups
		// under the site are deleted first through deleteMonitorGroup. A non-admin server then
		// deletes the site's direct children locally. The admin server instead sends a deleteSite
		// task to the probes mapped to the site.
		AMLog.debug("[SITE DELETION] called for "+siteId);
		String siteName = getSiteName(Integer.parseInt(siteId));
		String customerName = getCustomerName(getCustomerIdForSiteId(siteId));
		/**
		 *  
		 *  remove the associated monitor from the site also remove associoated monitors
		 */
		deleteMonitorGroup(siteId);
		
		/**
		 *  Check for the execution and send the task to respective PROBEs
		 */
		if(!EnterpriseUtil.isAdminServer()){
			AMLog.debug("[SITE DELETION] TO Delete assocaited monitors " +siteId);
			deleteAssociatedAPMMonitors(siteId);

		}else{

			// The probe list must be read here, before deleteProbeAssociation removes the mapping
			// rows it comes from.
			Vector probeList = getAllAssociatedProbesForSite(siteId);
			AMLog.debug("[SITE DELETION] TO send to all Probes " + probeList);
			
			/***
			 *  Get the probe id and send the task to remove the sites which needs to be monitored
			 */
			
			CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
			Properties siteProps = new Properties();
			siteProps.setProperty("subModule", "deleteSite");
			siteProps.setProperty("siteId", siteId);

			try{


				AMLog.debug("[CUSTOMER-DELETION] props to  " +siteProps);
				AMLog.debug("Going to call createTask############");
				CommunicationTaskManager.createTask("3", "synchCustomer", siteProps, siteId,probeList);
				taskManager.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}

		// Removes the site's own group, SITEINFO and AM_HOLISTICAPPLICATION_EXT rows in one batch;
		// the probe mappings and the notifier follow.
		String[] temphaids = new String[1];
		temphaids[0] = siteId;
		deleteApplications(temphaids);
		
		deleteProbeAssociation(siteId);
		deleteMonitorGroupReferenceInOPMandNFA(siteId);

		try{
			if((isValidString(customerName)) && (isValidString(siteName))) {
				SDPAccountSiteHandler.getInstance().deleteSiteInServicedesk(customerName,siteName);	
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return true;
	}
	/**
	 *    To create the Customer tree 
	 *    @param fileName Name of the file to be saved
	 *    @param sitesVec Names of the sites of the customer
	 *    @param custName Name of the Customer related to the site
	 */
	
	public void generateCustomerTree(String fileName,Vector sitesVec,String custName) {

		// Writes a two-level XML tree to ./webclient/temp/fileName and creates the directory first
		// when it is missing. The root 'tree' with id 0 holds one opened item for the customer,
		// and each site becomes a child item whose id joins the customer and site names. Example:
		// customer 'C1' with sites 'S1' and 'S2' gives item ids 'C1', 'C1_S1' and 'C1_S2'.
		// Failures are logged, not rethrown.
		AMLog.debug("generateCustomerTree called"+sitesVec);

		OutputStream outStream = null;
		try {
			if(!new File("."+File.separator+"webclient"+File.separator+"temp").exists())
			{
				createTempDir();
			}
			

			outStream = new FileOutputStream("."+File.separator+"webclient"+File.separator+"temp"+File.separator+fileName);

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			Document document = documentBuilder.newDocument();

			Element root = document.createElement("tree");

			root.setAttribute("id", "0");

			document.appendChild(root);

			Element custElement = document.createElement("item");

			// addElement sets the attributes and appends the child, so custElement is already
			// attached to root before sites are added under it.
			addElement(root,custElement,custName,custName,false,true);
			
			// Entries are cast to String, so sitesVec must hold the site names as strings.
			for(int i=0;i<sitesVec.size();i++){

				String siteName = (String)sitesVec.elementAt(i);
				
				Element siteElement = document.createElement("item");

				addElement(custElement,siteElement,custName + "_" + siteName,siteName,false,false);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();

			Transformer transformer = transformerFactory.newTransformer();

			DOMSource source = new DOMSource(document);

			StreamResult result = new StreamResult(outStream); 

			transformer.transform(source, result);
			AMLog.debug("result"+result);
			outStream.flush();
			outStream.close();

		}

		catch (Exception e) {
			AMLog.debug("Error in generateCustomerTree()"+e.getMessage());
			e.printStackTrace();

		}
		finally{
			try{
				if(outStream!=null){
					outStream.close();
				}
			}catch(Exception ex){
			}
		}

	}
	
	/**
	 * Sets the display text and id, adds open='1' or checked='1' only when requested, and sets the
	 * three image attributes to blank.gif before appending. Example: nodeOpened true with
	 * nodeChecked false gives open='1' and no checked attribute.
	 */
	public void addElement(Element parentElement, Element childElement,String nodeId,String nodeName,boolean nodeChecked , boolean nodeOpened) {

		childElement.setAttribute("text",nodeName);
		childElement.setAttribute("id", nodeId);

		if(nodeOpened) {
			childElement.setAttribute("open","1");
		}
		if(nodeChecked) {
			childElement.setAttribute("checked", "1");
		}

		childElement.setAttribute("im0", "blank.gif");
		childElement.setAttribute("im1", "blank.gif");
		childElement.setAttribute("im2", "blank.gif");

		parentElement.appendChild(childElement);

	}
	
	/**
	 * Collects the group columns, the AM_HOLISTICAPPLICATION columns and the customer or site
	 * columns for one resource into the Properties that associateProbeServer sends to probes. The
	 * site form also joins AM_PARENTCHILDMAPPER to carry the relationship id, so a site with no
	 * parent mapping row yields no properties. When several rows match, the values from the last
	 * row remain.
	 */
	public Properties getMonitorGroupProps(int resourceId,boolean customerMonitorGroup){
		ResultSet rs = null;
		Properties toReturn = new Properties();

		AMLog.debug("customerMonitorGroup "+customerMonitorGroup);
		String amManagedObject = null;
		if(customerMonitorGroup){
			amManagedObject = "SELECT * FROM AM_MANAGEDOBJECT,AM_HOLISTICAPPLICATION,CUSTOMERINFO WHERE AM_MANAGEDOBJECT.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_MANAGEDOBJECT.RESOURCEID=CUSTOMERINFO.CUSTOMERID AND AM_MANAGEDOBJECT.RESOURCEID=" + resourceId;  
		}else{
			amManagedObject = "SELECT * FROM AM_MANAGEDOBJECT,AM_HOLISTICAPPLICATION,SITEINFO,AM_PARENTCHILDMAPPER WHERE AM_MANAGEDOBJECT.RESOURCEID = AM_HOLISTICAPPLICATION.HAID AND AM_MANAGEDOBJECT.RESOURCEID=SITEINFO.SITEID AND AM_MANAGEDOBJECT.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_MANAGEDOBJECT.RESOURCEID=" + resourceId;
		}
		try{

			rs = AMConnectionPool.executeQueryStmt(amManagedObject);

			while(rs.next()){

				String resourceID =  rs.getString("RESOURCEID");
				String resourename =  rs.getString("RESOURCENAME");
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
				// AM_MANAGEDOBJECT and AM_HOLISTICAPPLICATION both have a TYPE column. JDBC
				// returns the first matching column for a repeated label, so this read and the
				// earlier one give the same value.
				String TYPE = rs.getString("TYPE");
				
				String customerID = rs.getString("CUSTOMERID");
				String contactPerson = rs.getString("CONTACTPERSON");
				String contactEMail = rs.getString("CONTACTEMAIL");

				// Properties rejects null values, so a null column throws NullPointerException
				// here. The catch below then returns the entries set so far.
				toReturn.setProperty("resourceId",resourceID);
				toReturn.setProperty("resourcename",resourename);
				toReturn.setProperty("type",type);
				toReturn.setProperty("displayName",displayName);
				toReturn.setProperty("ddescription",ddescription);
				toReturn.setProperty("dcStarted",dcStarted);
				toReturn.setProperty("actionStatus",actionStatus);
				toReturn.setProperty("creationTime",creationTime);
				toReturn.setProperty("haid",haid);
				toReturn.setProperty("owner",owner);
				toReturn.setProperty("creationDate",creationDate);
				toReturn.setProperty("modifiedDate",modifiedDate);
				toReturn.setProperty("customerID",customerID);
				toReturn.setProperty("contactPerson",contactPerson);
				toReturn.setProperty("contactEMail",contactEMail);
				toReturn.setProperty("TYPE",TYPE);
				if(customerMonitorGroup){
					toReturn.setProperty("appType" , "AddCustomer");
				}else{
					String siteName = rs.getString("SITENAME");
					toReturn.setProperty("siteName",siteName);
					String relationshipId = rs.getString("RELATIONSHIPID");
					toReturn.setProperty("relationId" , relationshipId);
					toReturn.setProperty("appType", "AddSite");
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
			return toReturn;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}
	
	/**
	 *   Get the site name based on the site id
	 */
	public static String getSiteName(int siteId) {
		// Returns the first SITENAME for the id, or null when none exists or the query fails.
		String siteName = null;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT SITENAME FROM SITEINFO where SITEID="+siteId);
			if(rs.next()){
				siteName = rs.getString(1);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("siteName in getSiteName"+siteName);
		return siteName;
	}
	
	public static String getSingleStringValueFromDB(String query){
		// Runs the given SELECT as is and returns the first column of its first row, or null when
		// there is no row or the query fails.
		String toRet = null;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				toRet = rs.getString(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{

			AMConnectionPool.closeStatement(rs);
		}

		AMLog.debug("[SATURDAY]Returned value for "+query+" is "+toRet);
		return toRet;
	}

	
	/***
	 *   Method executes the query passed as parameter
	 * @param query query to be executed. 
	 */

	public static void executeQuery(String query) throws SQLException {
		//  Initialize the connection pool
		try{
			// Runs an update statement built by the caller. Only a SQLException is logged with the
			// query text, and it is rethrown as is.
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException sql) {
			AMLog.debug("Exception while executing the SQL Query "+query);
			throw sql;
		}
	}
	
	/**
	 *   Executes the update query binding the given values to its placeholders in order
	 */
	private static void executePreparedQuery(String query, String... params) throws Exception {
		// Binds each value as a string in order, so placeholder 1 gets params[0] and the count
		// must equal the number of '?' in the query. Example: populateSiteInfo passes name, person
		// and email for the three placeholders of its SITEINFO insert. The statement is closed
		// whether or not the update succeeds.
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			for(int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		}catch(SQLException sql) {
			AMLog.debug("Exception while executing the SQL Query "+query);
			throw sql;
		}finally{
			closePreparedStatement(ps);
		}
	}
	
	/**
	 *   Parses the given resource id so that it is used as a number in the queries
	 */
	private static long toResourceId(String id) {
		// String.valueOf turns null into 'null', so a null id throws NumberFormatException like
		// any other non-numeric text. Example: ' 42 ' gives 42, while '4 2' and '' throw.
		return Long.parseLong(String.valueOf(id).trim());
	}
	
	/**
	 *  Deleting the Monitor group and subgroup information based on the resource ID
	 *  @param resourceId Resource ID of the Site 
	 *  @return result of deleteApplications
	 */
	public static int deleteMonitorGroup(String resourceId) throws Exception {

		// Collects every nested subgroup under resourceId through getChildIDs and deletes them all
		// in one deleteApplications batch; resourceId itself is not in the list. Returns 1 on
		// success, or the error value deleteApplications reports; with no subgroups the array is
		// empty.
		Vector childMgs = new Vector();

		getChildIDs(childMgs,resourceId);

		String temphaids[] = new String[childMgs.size()];
		
		try {
			for (int count = 0 ;  count < childMgs.size() ; count++) {

				temphaids[count] = (String) childMgs.get(count);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();

		}
		
		AMLog.debug("[SITE DELETION] all SLA, BSGs are "+temphaids.toString());
		int result = deleteApplications(temphaids);
		return result;
	}
	
	/**
	 * Delete tha Associated Monitor information based on the Resource ID
	 * @param resourceId Resource ID of the site
	 * @throws Exception
	 */
	public static void deleteAssociatedAPMMonitors(String resourceId) throws Exception {

		// Deletes every direct child of the resource in AM_PARENTCHILDMAPPER, whatever its type.
		// For a site, these are the monitors linked to it through associateMonitor.
		Vector apmMonitors = getAssocaitedMonitors(resourceId);

		String applications[] = (String[]) apmMonitors.toArray(new String[apmMonitors.size()]);

		AMLog.debug("[SITE DELETION] all associated applications are "+applications.toString());
		deleteApplications(applications);
		
	}
	/**
	 *  Get Monitor Information from DB based on resource id
	 *  @param resourceId Resource ID of the site
	 *  @return the information of Resource ID
	 */
	public static Vector getAssocaitedMonitors(String resourceId) {
		// Reads direct children only, with no recursion and no type filter; a non-numeric id is
		// caught and gives an empty Vector.
		ResultSet hasChildrenRes = null;

		Vector apmMonitors = new Vector();
		try {
			hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+toResourceId(resourceId) );

			while (hasChildrenRes.next()) {

				String chResId = hasChildrenRes.getString(1);
				apmMonitors.add(chResId);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(hasChildrenRes != null){
					hasChildrenRes.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return apmMonitors;
	}

	/**
	 *  Delete the database entries of the given applications in one batch
	 */
	public static int deleteApplications(String applications[]) throws Exception {
		// Queues twenty DELETE statements per id, plus one per archiving table that DBUtil lists
		// for it, and runs them all in a single executeBatch. Returns 1 on success and the
		// driver's error code for a BatchUpdateException or SQLException. Any other failure, such
		// as a non-numeric id, returns -404. Callers must check the value rather than expect an
		// exception, and a null array adds nothing.
		Connection con = null;
		Statement ps = null;
		try {
			con = AMConnectionPool.getConnection();
			ps = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);

			for (int i =0 ; applications!=null && i < applications.length ; i++) {

				long resId = toResourceId(applications[i]);

				// Only mapper rows where the id is the parent are removed. Both CUSTOMERINFO and
				// SITEINFO deletes run for every id, so this one routine serves customers, sites
				// and subgroups.
				ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID="+resId);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID="+resId);
				ps.addBatch("delete from AM_ManagedObject where RESOURCEID="+resId);
				
				ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID="+resId);
				ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="+resId);
				ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+resId);
				ps.addBatch("delete from Alert where  SOURCE="+resId);
				ps.addBatch("delete from Event where SOURCE="+resId);
				ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID="+resId);
				ps.addBatch("delete from AM_ManagedObjectData where RESID="+resId);
				ps.addBatch("delete from AM_MO_DowntimeData where RESID="+resId);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID="+resId);
				ps.addBatch("delete from AM_UnManagedNodes where resid="+resId);
				ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID="+resId+" or CHILDID="+resId);
				ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID="+resId);
				ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID="+resId);
				ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID="+resId);
				
				ps.addBatch("delete from CUSTOMERINFO where CUSTOMERID="+resId);
				ps.addBatch("delete from SITEINFO where SITEID="+resId);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID="+resId);

				// The archiving table list is looked up with the original string id, not the
				// parsed number.
				ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);

				if(list!=null){
					for (String tableName : list) {
						ps.addBatch("delete from "+tableName+" where RESID="+resId);
					}
				}
			}

			ps.executeBatch();
			return 1;
		} catch(BatchUpdateException bex) {
			bex.printStackTrace();
			bex.getUpdateCounts();
			return bex.getErrorCode();
		}catch(SQLException se) {
			se.printStackTrace();
			return se.getErrorCode();
		}
		catch (Exception e) {
			e.printStackTrace();
			return -404;
		}
		finally{
			try{
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}
	/**
	 *  Get the monitor Ids into the table based on the child ID
	 * @param toreturn New Vector which needs to add the Child ID's should not be NULL
	 * @param resourceid Resource ID 
	 */
	
	private static void getChildIDs(Vector toreturn,String resourceid) 
	{

		// Depth-first: each child found is added, and its own children are added before the next
		// sibling. Only HAI groups whose AM_HOLISTICAPPLICATION TYPE is 1, the value
		// createManagedApplication writes for subgroups, are listed and followed. Plain monitors
		// are neither listed nor descended into. Example: site 1 with subgroups 2 and 3, and 4
		// under 2, gives [2, 4, 3]. toreturn must not be null.
		ResultSet hasChildrenRes = null;
		try {

			hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID  from " +
					"AM_PARENTCHILDMAPPER  " +
					"left outer join AM_ManagedObject on " +
					"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID " +
					"left outer join AM_HOLISTICAPPLICATION on " +
					"AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID " +
					" where AM_PARENTCHILDMAPPER.PARENTID="+toResourceId(resourceid) +
					" and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1");


			while (hasChildrenRes.next()) 
			{
				String chResId = hasChildrenRes.getString(1);
				toreturn.add(chResId);
				getChildIDs(toreturn, chResId);
			}

		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		finally 
		{
			try
			{
				if(hasChildrenRes != null)
				{
					hasChildrenRes.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	  * Get the Custumer Property from session 
	  * @param HttpServletRequest request
	  * @return Properties of the custumer.
	  */
	public static Properties getCustProp(HttpServletRequest request) {
		// Returns the session's 'custProp', a Properties keyed by customer name with the id as
		// value, or null when absent.
		Properties custProp = null;
		if(request.getSession().getAttribute("custProp") != null) {
			custProp = (Properties)request.getSession().getAttribute("custProp");
		}
		return custProp;
	}

	/**
	 *  Set the customer Property from session
	 *  @param HttpServletRequest request
	 *  @param custProp Properties of the customer
	 */
	public static void setCustProp(HttpServletRequest request,Properties custProp) {

		// Stores the map only when it has entries, so an empty or null map leaves any earlier
		// selection in the session; clearCustProp unsets it.
		if(custProp != null && custProp.size() > 0) {
			request.getSession().setAttribute("custProp", custProp);
		}

	}
	
	/**
	 * Site counterpart of getCustProp: 'siteProp' holds the site name as key and the site id as
	 * value.
	 */
	public static Properties getSiteProp(HttpServletRequest request) {
		Properties siteProp = null;
		if(request.getSession().getAttribute("siteProp") != null) {
			siteProp = (Properties)request.getSession().getAttribute("siteProp");
		}
		return siteProp;
	}

	/**
	 * Same rule as setCustProp: an empty or null map leaves the session unchanged.
	 */
	public static void setSiteProp(HttpServletRequest request,Properties siteProp) {

		if(siteProp != null && siteProp.size() > 0) {
			request.getSession().setAttribute("siteProp", siteProp);
		}

	}
	
	/**
	 *   Clear the customer property from the session 
	  * @param HttpServletRequest request
	 */
	
	public static void clearCustProp(HttpServletRequest request) {

		// After removal getCustProp returns null. The resource, SLA and probe filters then return
		// empty results unless a site is still selected.
		request.getSession().setAttribute("custProp", null);
		request.getSession().removeAttribute("custProp");
	}
	/**
	 *  Clean the Site Property from the session
	 * @param HttpServletRequest request
	 */
	public static void clearSiteProp(HttpServletRequest request) {

		// After removal the filters fall back to the customer selection, if there is one.
		request.getSession().setAttribute("siteProp", null);
		request.getSession().removeAttribute("siteProp");
	}


	
	/**
	 *   Get the Site id if site object is present in the session
	  * @param HttpServletRequest request
	 *   @return siteId ID of the Site 
	 */
	
	public static String getSiteId(HttpServletRequest request) {
		// Takes the first key of 'siteProp' as the site name and returns its value, so only one
		// entry is ever read; null when no site is selected. Example: {'S1' -> '205'} gives '205'.
		String siteId = null;

		Properties siteProp = getSiteProp(request);

		if(siteProp!= null && siteProp.size() > 0) {
			String siteName = siteProp.keys().nextElement().toString();
			siteId = siteProp.getProperty(siteName);
		}
		return siteId;
	}
	
	/**
	  * Get the all the SLA ids based on customer and site information in the session request
	  * @param HttpServletRequest request
	  * @return vector of the SLA IDs
	  */
	
	public static Vector getFilteredSLAIds(HttpServletRequest request) {

		// A selected site takes precedence over a selected customer. For a customer, the SLA ids
		// of each of the user's visible sites are gathered into one Vector, and an SLA linked to
		// two sites appears twice. Nothing selected gives an empty Vector.
		Vector slaIds_vector = new Vector();

		Properties siteProp = getSiteProp(request);

		if(siteProp != null && siteProp.size() > 0) {

			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			slaIds_vector = getSiteBasedSLAIds(Integer.parseInt(siteId),new Vector());

		}else {

			Properties custProp = getCustProp(request);
			if(custProp != null && custProp.size() > 0) {

				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				slaIds_vector = getCustBasedSLAIds(Integer.parseInt(custId),getLoggedInUserName(request));
			}
		}
		return slaIds_vector;
	}

	/**
	 * Passes the same Vector through getSiteBasedSLAIds for each site, so results build up in site
	 * order.
	 */
	public static Vector getCustBasedSLAIds(int custId,String userName) {

		Vector siteInfoVec = getSiteInfoObjectProps(""+custId,userName);
		Vector filteredSLAIdVector = new Vector();
		if(siteInfoVec != null && siteInfoVec.size() > 0) {
			for(int i=0;i<siteInfoVec.size();i++) {
				String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
				filteredSLAIdVector = getSiteBasedSLAIds(Integer.parseInt(siteId),filteredSLAIdVector);
			}
		}
		AMLog.debug("filteredSLAIdVector in getCustBasedSLAIds"+filteredSLAIdVector);
		return filteredSLAIdVector;
	}
	
	/**
	 * Appends the site's SLA ids to the given Vector and returns it, creating one when null. A
	 * query error is printed and leaves whatever was appended.
	 */
	public static Vector getSiteBasedSLAIds(int siteId,Vector filteredSLAIdVector) {
		if(filteredSLAIdVector == null) {
			filteredSLAIdVector = new Vector();
		}

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("Select SLA_ID  from SLASITEINFO where SITE_ID="+siteId);
			while(rs.next()) {
				filteredSLAIdVector.add(rs.getString(1));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		
		AMLog.debug("filteredSLAIdVector in getSiteBasedSLAIds"+filteredSLAIdVector);
		return filteredSLAIdVector;	
	}
	
	/**
	 *  Take all the SLA IDS through the session request
	 * @param HttpServletRequest request
	 * @return vector of the SLA
	 */
	public static Vector filterSLAIds(HttpServletRequest request) {

		// Same selection rules as getFilteredSLAIds, but returns the resource ids mapped to the
		// SLAs instead of the SLA ids.
		Vector slaIds_vector = new Vector();

		Properties siteProp = getSiteProp(request);

		if(siteProp != null && siteProp.size() > 0) {

			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			slaIds_vector = filterSiteBasedSLAIds(Integer.parseInt(siteId),new Vector());

		}else {

			Properties custProp = getCustProp(request);
			if(custProp != null && custProp.size() > 0) {

				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				slaIds_vector = filterCustBasedSLAIds(Integer.parseInt(custId),getLoggedInUserName(request));
			}
		}
		return slaIds_vector;
	}

	/**
	 * Unrestricted form: a null user means no site condition.
	 */
	public static Vector filterCustBasedSLAIds(int custId) {
		return filterCustBasedSLAIds(custId,null);
	}

	/**
	 *  Get the SLA IDs based on the customer and
	 *  @param userName Username of the loggedInUser
	 * @param custId ID of the Customer
	 *  @return vector of the unique SLA IDs 
	 */
	public static Vector filterCustBasedSLAIds(int custId,String userName) {
		// Builds up results across the customer's visible sites. Values are appended with no
		// duplicate check, so a resource shared by several SLAs or sites repeats.
		Vector siteInfoVec = getSiteInfoObjectProps(""+custId,userName);
		Vector filteredSLAIdVector = new Vector();
		if(siteInfoVec != null && siteInfoVec.size() > 0) {
			for(int i=0;i<siteInfoVec.size();i++) {
				String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
				filteredSLAIdVector = filterSiteBasedSLAIds(Integer.parseInt(siteId),filteredSLAIdVector);
			}
		}
		AMLog.debug("filteredSLAIdVector in filterCustBasedSLAIds"+filteredSLAIdVector);
		return filteredSLAIdVector;
	}

	/**
	  * Get the distinct SLA IDs based on site information
	  * @param siteId 
	  * @param filteredSLAIdVector
	  * @return vector of SLA IDs
	  */
	
	public static Vector filterSiteBasedSLAIds(int siteId,Vector filteredSLAIdVector) {

		// The LEFT JOIN keeps SLAs with no am_sla_resid_mapper row, and each of those adds a null
		// RESID to the Vector.
		if(filteredSLAIdVector == null) {

			filteredSLAIdVector = new Vector();
		}

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESID from slasiteinfo ssi left join am_sla_resid_mapper srm on ssi.SLA_ID=srm.SLA_ID where SITE_ID="+siteId);
			while(rs.next()) {
				filteredSLAIdVector.add(rs.getString(1));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		
		AMLog.debug("filteredSLAIdVector in filterSiteBasedSLAIds"+filteredSLAIdVector);
		return filteredSLAIdVector;	
	}

	/**
	 *  Get the resource ID from the customer and site properties of the widget properties
	 * @return vector of the resource id
	 */
	public static Vector filterResourceIds(HashMap widgetProps) {
		// Reads the keys set by addCustInfoInWidgetProps: 'siteId' wins over 'custId', 'user'
		// narrows the customer's sites, and 'excludeInterfaces' defaults to true when absent.
		// Values must be Integer and Boolean, or the casts throw ClassCastException. With neither
		// id present an empty Vector is returned.
		Vector resIds_vector = new Vector();

		if(widgetProps.get("siteId") != null) {
			if(widgetProps.get("excludeInterfaces") != null) {
				resIds_vector = filterSiteBasedResourceIds(((Integer)widgetProps.get("siteId")).intValue(),new Vector(),((Boolean)widgetProps.get("excludeInterfaces")).booleanValue());
			}else {
				resIds_vector = filterSiteBasedResourceIds(((Integer)widgetProps.get("siteId")).intValue(),new Vector());
			}
		}else if(widgetProps.get("custId") != null) {
			if(widgetProps.get("excludeInterfaces") != null) {
				resIds_vector = filterCustBasedResourceIds(((Integer)widgetProps.get("custId")).intValue(),(String)widgetProps.get("user"),((Boolean)widgetProps.get("excludeInterfaces")).booleanValue());
			}else {
				resIds_vector = filterCustBasedResourceIds(((Integer)widgetProps.get("custId")).intValue(),(String)widgetProps.get("user"));
			}
		}
		return resIds_vector;
	}

	/**
	  * Get the distinct resource ids from the request session
	  */
	public static Vector filterResourceIds(HttpServletRequest request) {
		// Session counterpart of the HashMap form; it always excludes interface resources through
		// the default overloads.
		Vector resIds_vector = new Vector();

		Properties siteProp = getSiteProp(request);

		if(siteProp != null && siteProp.size() > 0) {

			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId),new Vector());

		}else {

			Properties custProp = getCustProp(request);
			if(custProp != null && custProp.size() > 0) {

				String custName = custProp.keys().nextElement().toString();
				String custId = custProp.getProperty(custName);
				resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId),getLoggedInUserName(request));
			}
		}
		return resIds_vector;
	}

	/**
	 * Unrestricted user, with interface resources excluded.
	 */
	public static Vector filterCustBasedResourceIds(int custId) {

		return filterCustBasedResourceIds(custId,null);
	}

	public static Vector filterCustBasedResourceIds(int custId,String userName) {
		return filterCustBasedResourceIds(custId,userName,true);
	}
	/**
	 *  Filter the resource ID based on the customer and user and interface information
	 * @param custId Id of the Customer filter all the site information related to the customer
	 * @param userName Username 
	 * @param excludeInterfaces 
	 * @return vector of resource information.
	 */
	public static Vector filterCustBasedResourceIds(int custId,String userName,boolean excludeInterfaces) {
		// Collects the monitor ids under each of the customer's sites visible to the user into one
		// Vector, in site order, without removing duplicates.
		Vector siteInfoVec = getSiteInfoObjectProps(""+custId,userName);
		Vector filteredResIdVector = new Vector();
		if(siteInfoVec != null && siteInfoVec.size() > 0) {
			for(int i=0;i<siteInfoVec.size();i++) {
				String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
				filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId),filteredResIdVector,excludeInterfaces);
			}
		}
		AMLog.debug("filteredResIdVector in filterCustBasedResourceIds"+filteredResIdVector);
		return filteredResIdVector;
	}


	/**
	 * Two-argument form; it excludes interface resources.
	 */
	public static Vector filterSiteBasedResourceIds(int siteId,Vector filteredResIdVector) {
		return filterSiteBasedResourceIds(siteId, filteredResIdVector,true);
	}

	
	/**
	 *  Add the resource ids into the vector
	 * @param siteId Id of the site
	 * @param filteredResIdVector vector of resource ids
	 * @param excludeInterfaces 
	 * @return Add the resource ID and check with filter vector ID
	 */
	public static Vector filterSiteBasedResourceIds(int siteId,Vector filteredResIdVector,boolean excludeInterfaces) {
		// Reads the site's direct children from AM_PARENTCHILDMAPPER. With excludeInterfaces, that
		// query becomes the IN subquery of a wider SELECT that keeps only resources whose type's
		// SUBGROUP differs from the interface subgroup named there. Results are appended to the
		// given Vector, which is created when null.
		if(filteredResIdVector == null) {
			filteredResIdVector = new Vector();
		}

		ResultSet rs = null;
		try {
			StringBuffer queryTofilterResIds = new StringBuffer("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID='"+siteId+"'");
			if(excludeInterfaces) {
				queryTofilterResIds = new StringBuffer("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.SUBGROUP <> 'OpManager-Interface' and AM_ManagedObject.RESOURCEID in (").append(queryTofilterResIds).append(")");
			}
			rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
			while(rs.next()) {
				filteredResIdVector.add(rs.getString(1));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		
		return filteredResIdVector;	
	}

	/**
	  *   Add the customer details in the hashmap usign widgetProps
	  * @param request
	  * @param widgetProps
	  * @return HashMap of the widgetProps
	  */
	public static HashMap addCustInfoInWidgetProps(HttpServletRequest request,HashMap widgetProps) {
		// Copies the selected customer and site from the session into widgetProps, as name strings
		// and Integer ids, plus the logged-in user. This is the shape filterResourceIds(HashMap)
		// reads. The map passed in is changed and returned, and a non-numeric id in the session
		// throws NumberFormatException.
		Properties custProp = getCustProp(request);
		if(custProp != null && custProp.size() > 0) {
			String custName = custProp.keys().nextElement().toString();
			String custId = custProp.getProperty(custName);
			widgetProps.put("custName",custName);
			widgetProps.put("custId", Integer.parseInt(custId));
		}
		Properties siteProp = getSiteProp(request);
		if(siteProp != null && siteProp.size() > 0) {
			String siteName = siteProp.keys().nextElement().toString();
			String siteId = siteProp.getProperty(siteName);
			widgetProps.put("siteName",siteName);
			widgetProps.put("siteId",Integer.parseInt(siteId));
		}
		String userName =  getLoggedInUserName(request);
		widgetProps.put("user",userName);
		return widgetProps;
	}
	
	/**
	 *  Get the condition fro vector object 
	  *   @param v Vector of Object
	  *   @param column Name of the column 
	  *   @return String of the vector object
	  */
	 public static String getCondition(String column,Vector v){

		// Builds 'column in (a,b,...)' from the Vector's values as they print, with no quoting.
		// Example: ('SITEID', [12, 15]) gives 'SITEID in (12,15)', and an empty Vector gives
		// 'SITEID in (-10)'.
		StringBuffer sb = new StringBuffer(column+" in (");
		if(v.size()>0){
			for(int i=0;i< v.size();i++){
				if(i+1==v.size()){
					sb.append(v.get(i) +")");
				}else{
					sb.append(v.get(i) +",");
				}
			}
		} else {
			sb.append("-10)");
		}
		return sb.toString();
	}

	 
	 /**
	  *   Get the site id from the child bussiness service ID
	  */
	 public static String getSiteIdFromChildBS(String childId) {
		 // Walks up AM_PARENTCHILDMAPPER from a child until it reaches an id tagged SITE in
		 // AM_HOLISTICAPPLICATION_EXT, recursing once per level. Example: 500 under 400 under site
		 // 300 returns '300'. Returns '-1' for a non-numeric id or when a level has no parent.
		 // When a child has several parents, only the first row is followed.
		 String siteIdQuery;
		 try {
			 siteIdQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='"+toResourceId(childId)+"'";
		 } catch(NumberFormatException e) {
			 return "-1";
		 }
		 ArrayList<String> al = getRowsInArrayList("PARENTID",siteIdQuery);
		 String siteId = "-1";

		 if(al == null || al.size() == 0) {
			 return siteId;
		 }
		 siteId = al.get(0);

		 if(!isSiteId(siteId)) {
			 return getSiteIdFromChildBS(siteId);
		 }	
		 return siteId;
	 }

	 
	 /**
	  * True when AM_HOLISTICAPPLICATION_EXT tags the id as SITE, as populateSiteInfo does; a
	  * non-numeric id gives false.
	  */
	 public static boolean isSiteId(String amISiteId) {

		 String isSiteIdQuery;
		 try {
			 isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='"+toResourceId(amISiteId)+"' and APP_TYPE='SITE'";
		 } catch(NumberFormatException e) {
			 return false;
		 }
		 ArrayList<String> al = getRowsInArrayList("RESOURCEID",isSiteIdQuery);
		 if(al == null || al.size() == 0 ) {
			 return false;
		 }
		 return true;
	 }

	 /**
	  * Same check with APP_TYPE 'BSG0'; a non-numeric id gives false.
	  */
	 public static boolean isBusinessServiceGrpId(String bsgId) {
		 String isBusinessGroupQuery;
		 try {
			 isBusinessGroupQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='"+toResourceId(bsgId)+"' and APP_TYPE='BSG0'";
		 } catch(NumberFormatException e) {
			 return false;
		 }
		 ArrayList<String> al = getRowsInArrayList("RESOURCEID",isBusinessGroupQuery);
		 if(al == null || al.size() == 0 ) {
			 return false;
		 }
		 return true;	
	 }

	 /**
	  * Same check with the CUSTOMER tag written by populateCustomerInfo.
	  */
	 public static boolean isCustomerId(String id) {
		 String isCustomerIDQuery;
		 try {
			 isCustomerIDQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='"+toResourceId(id)+"' and APP_TYPE='CUSTOMER'";
		 } catch(NumberFormatException e) {
			 return false;
		 }
		 ArrayList<String> al = getRowsInArrayList("RESOURCEID",isCustomerIDQuery);
		 if(al == null || al.size() == 0 ) {
			 return false;
		 }
		 return true;	
	 }
	 
	/**
	 * Reads only the first row, so the list holds at most one value. An empty list means no row or
	 * a failed query.
	 */
	public static ArrayList<String> getRowsInArrayList(String columnName,String query) {

		ResultSet rs =  null;
		ArrayList<String> al = new ArrayList<String>();

		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				al.add(rs.getString(columnName));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {

			try {

				if(rs!=null) {
					AMConnectionPool.closeStatement(rs);
				}

			}catch(Exception exp) {
				exp.printStackTrace();
			}

		}
		return al;

	}
	/**
	  * Appending side in request param based 
	  * @param siteId
	  * @return siteId 
	  */
	 public static String appendSiteInRequestParam(String siteId) {
		 // Gives a query-string fragment such as '&siteId=205' when a site id is given and the
		 // EnterpriseUtil edition check passes, and an empty string otherwise, so callers can
		 // append it either way.
		 if(siteId != null && EnterpriseUtil.isIt360MSPEdition()) {
			 return "&siteId="+siteId;
		 }
		 return "";
	 }
	 public static String getLoggedInUserName(HttpServletRequest request){

		 // Uses getRemoteUser and falls back to the principal's name; returns null when neither is
		 // available.
		 String userName =  request.getRemoteUser();
		 if(userName == null && request.getUserPrincipal() != null){
			 userName = request.getUserPrincipal().getName();
		 }	
		 return userName;
	 }
	 
	 /**
	  * Creates ./webclient/temp with any missing parent directories; generateCustomerTree calls it
	  * before opening its output file there.
	  */
	 public void createTempDir() {
			final String separator = "/"; 
			StringBuffer sb = new StringBuffer();
			sb.append("temp").append(separator);
			String tempDirName = sb.toString();  
			if (tempDirName == null) {
				throw new RuntimeException("Temporary directory system property " +
				"(java.io.tmpdir) is null");
			}

			File tempDir = new File("."+File.separator+"webclient"+ File.separator + tempDirName);
			
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}	
		}
	 /**
	  * Returns the selected customer's id, the value of the first 'custProp' key, or null when no
	  * customer is selected.
	  */
	 public static String getCustomerId(HttpServletRequest request) {
		 String customerId = null;
		 Properties customerProps = getCustProp(request);
		 if(customerProps!=null && !customerProps.isEmpty()){
			 String cutomerName = customerProps.keys().nextElement().toString();
			 customerId = customerProps.getProperty(cutomerName);
		 }
		 return customerId;
	 }

	 /**
	  * Uses the selected site alone when there is one; otherwise it gathers the probes of each
	  * site of the selected customer that the user can see. The shared list keeps each probe id
	  * once, and errors are printed, leaving the ids found so far.
	  */
	 public static ArrayList<String> getAssociatedProbeIdsForCustomer(HttpServletRequest request) {
		 ArrayList<String> probeIdsList = new ArrayList<String>();
		 try {
			 String siteId = getSiteId(request);
			 if(siteId!=null) {
				 return getAssociatedProbeIdsForSite(siteId,probeIdsList);
			 }

			 if(getCustomerId(request)!=null) {
				 Vector siteIdsVector = getInstance().getAllSiteIdForCustomer(getCustomerId(request),getLoggedInUserName(request));
				 if(siteIdsVector!=null && !siteIdsVector.isEmpty()) {

					 for(int i=0;i<siteIdsVector.size();i++) {
						 getAssociatedProbeIdsForSite(siteIdsVector.get(i)+"",probeIdsList);
					 }
				 }
			 }

		 }catch(Exception e) {
			 e.printStackTrace();
		 }
		 return probeIdsList;
	 }
	 /**
	  * Starts from a fresh list.
	  */
	 public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId) {
		 return getAssociatedProbeIdsForSite(siteId, new ArrayList<String>());
	 }

	 /**
	  *  Check with the AM_MAS_SERVER to get the server based on the site ID
	  *  @param siteId Id of the Site to be filtered 
	  *  @return ArrayList of Probe IDs
	  */
	 public static ArrayList<String> getAssociatedProbeIdsForSite(String siteId,ArrayList<String> probeIdsListForSite) {
		 // Appends each probe id mapped to the site unless the list already has it, so repeated
		 // calls across sites build a distinct list. A null list is replaced with a new one.
		 ResultSet rs = null;
		 try {
			 if(probeIdsListForSite==null) {
				 probeIdsListForSite = new ArrayList<String>();
			 }
			 String query = "SELECT ID FROM AM_MAS_SERVER where ID in (select PROBEID from SITETOMANAGEDSERVERMAPPING where SITEID="+toResourceId(siteId)+")";
			 rs = AMConnectionPool.executeQueryStmt(query);
			 while(rs.next()) {
				 String probeId = rs.getString("ID");
				 if(!probeIdsListForSite.contains(probeId)){
					 probeIdsListForSite.add(probeId);
				 }
			 }
		 }catch(Exception ex){
			 ex.printStackTrace();
		 } finally{
			 AMConnectionPool.closeStatement(rs);
		 }

		 return probeIdsListForSite;
	 }

	/**
	  * Get the customer id based on the site ID
	  * @param siteId 
	  * @return customer id of the site, -1 if not found
	  */
	 public static int getCustomerIdForSiteId(String siteId) {
		 // Returns the site's CUSTOMERID, or -1 when the site is unknown, the id is non-numeric or
		 // the query fails. deleteSite passes -1 on to getCustomerName, which then gives an empty
		 // name.
		 ResultSet rs = null;
		 try{
			 String query = "SELECT CUSTOMERID FROM SITEINFO where SITEID="+toResourceId(siteId);
			 rs = AMConnectionPool.executeQueryStmt(query);
			 if(rs.next()){
				 return rs.getInt("CUSTOMERID");
			 }
		 }catch(Exception ex){
			 ex.printStackTrace();
			 return -1;
		 } finally{
			 AMConnectionPool.closeStatement(rs);
		 }
		return -1;
	 }
	 /**
	  *  Check whether the email is already exists
	  */
	 public  boolean isEmailAlreadyExists(String emailId){

		 // Checks only the customer contact emails in CUSTOMERINFO, not site contacts; a query
		 // error reads as false.
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 try{
			 AMConnectionPool.getInstance();
			 ps = AMConnectionPool.getConnection().prepareStatement("select CONTACTEMAIL from CUSTOMERINFO where CONTACTEMAIL=?");
			 ps.setString(1, emailId);
			 rs = ps.executeQuery();
			 if(rs.next()){
				 return true;  
			 }
		 } catch(Exception ex){
			 ex.printStackTrace();
		 } finally {
			 closeResultSet(rs);
			 closePreparedStatement(ps);
		 }
		 return false;
	 }
	 /**
	  *  Generate the XML document
	  */
	public static String generateXML(HttpServletRequest request, HttpServletResponse response, String message,String errorCode) throws Exception{

		// Builds the error document: a root element carrying the request URI, holding result and
		// then an error element. The error element's error-code attribute is the code, and its
		// text is the message. The root element's name differs from the one messageXML and
		// createSiteInfoXML use. Example: code 10001 gives an error element with error-code
		// '10001' and the text from CustomerMgmtUtil.
		String xmlString = "";
		AMLog.debug("inside error xml");
		String uri = request.getRequestURI(); 
		/*
		 * Making up the xml document
		 */
		   response.setContentType("text/xml; charset=UTF-8");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		 // root elements
		 Document doc = docBuilder.newDocument();
		 AMLog.debug("root node uri" + uri);
		 uri.split("/");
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

}
