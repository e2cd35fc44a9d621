/*
 * Keeps the ServiceDesk connection details and helpers for posting to it and for describing
 * external-device resources. getInstance creates the single instance on first call and loads
 * protocol, host and port from ADDONPRODUCTS_URL, which also fills the static sdpBaseUrl. postData
 * adds stored ServiceDeskPlus credentials to a prepared POST and sends it. It then passes the XML
 * reply through getRootElement and isActionSuccess to decide whether the call succeeded. The
 * remaining methods join ExternalDeviceDetails, AM_ManagedObject and the site and customer tables
 * to describe resources; getResourceInfo calls getResDetails once per id.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IT360IntegUtil {

	private static IT360IntegUtil it360IntegUtil = null;
	   /**
	    * Stays null when ADDONPRODUCTS_URL has no ServiceDesk row or when reading that row fails.
	    */
	   Properties sdpProps = null;
	   public static StringBuffer sdpBaseUrl = null;

	   private IT360IntegUtil(){}
	   
	   public static IT360IntegUtil getInstance() throws Exception{
		   // The instance is stored before getSDPInfo runs, and getSDPInfo catches its own errors,
		   // so a failed load is not retried on later calls.
		   if(it360IntegUtil == null){
			   it360IntegUtil = new IT360IntegUtil();
			   it360IntegUtil.getSDPInfo();
		   }
			return it360IntegUtil;
	   }

	   private void getSDPInfo(){
		   ResultSet result = null;
	     	String query="SELECT PROTOCOL, HOST, PORT FROM ADDONPRODUCTS_URL where PRODUCT_NAME = 'ServiceDesk'";
			try{
				 AMConnectionPool.getInstance();
				 result=AMConnectionPool.executeQueryStmt(query);
				 // Only the first matching row is used. A null column makes Properties.setProperty
				 // throw; the catch below logs it, leaving sdpProps partly filled and the URL
				 // unset.
				 if(result.next()){
					sdpProps = new Properties();
					sdpProps.setProperty("protocol", result.getString("PROTOCOL"));
					sdpProps.setProperty("host", result.getString("HOST"));
					sdpProps.setProperty("port", result.getString("PORT"));
					setSDPBaseUrl();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally {
				AMConnectionPool.closeStatement(result);
			}
			AMLog.debug("IT360IntegUtil sdpProps : "+sdpProps);
		}
	   
	   public StringBuffer setSDPBaseUrl(){
		   try{
		     	// The field is reset to an empty buffer before the check. On both null-return
		     	// paths, including a null sdpProps, sdpBaseUrl is therefore left empty rather than
		     	// keeping an earlier URL.
		     	sdpBaseUrl = new StringBuffer();
			   	if(sdpProps.containsKey("protocol") && sdpProps.containsKey("host") && sdpProps.containsKey("port")){
				    sdpBaseUrl.append(sdpProps.getProperty("protocol"))
				    		  .append("://")
				    		  .append(sdpProps.getProperty("host"))
				    		  .append(":")
				    		  .append(sdpProps.getProperty("port"));
				    AMLog.debug("it360integutil-sdp url:"+sdpBaseUrl);
				    	}else{
				    			return null;
				    	}
		   }catch(Exception ex){
			   AMLog.debug("Exception in getting SDP base url");
			   ex.printStackTrace();
			   return null;
		   }
		   return sdpBaseUrl;
	   }
	
	   public boolean postData(PostMethod method){
		    try{
			    	Properties sdpLoginCredentials = ExtProdUtil.getLoginCredentials("ServiceDeskPlus");
			    	AMLog.debug("(postData) Incoming action Info : "+method.getParameter("operation")+", "+method.getParameter("accountName"));
				    	// Each credential is added only when stored, so the request can go out
				    	// without a username or password.
				    	if(sdpLoginCredentials.containsKey("userName")){
				    		method.addParameter("username", sdpLoginCredentials.getProperty("userName"));
				    	}
				    	if(sdpLoginCredentials.containsKey("password")){
				    		method.addParameter("password", sdpLoginCredentials.getProperty("password"));
				    	}
				HostConfiguration hostConfig = method.getHostConfiguration(); 
				int respCode = -1;
				// The request goes to the host configuration already set on the method, through
				// the shared client.
				respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
				AMLog.debug("(postData) respCode = "+respCode);
				// Any status other than 200 counts as failure, and the body is not read.
				if(respCode != HttpStatus.SC_OK){
					return false;
				}
				InputStream respInStream = method.getResponseBodyAsStream();
				// A 200 reply still fails unless its XML reports success.
				if(!isActionSuccess(respInStream)){
					return false;					
				}
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    	return false;
		    }
		    return true;
	   }
	   
	   public boolean isActionSuccess(InputStream respStr){
		   try{
			   Element respXMLElement = getRootElement(respStr);
			   AMLog.debug("(isActionSuccess)respXMLElement - "+respXMLElement);
			   String rootTagName = "";
			   if(respXMLElement==null){
				   return false;
			   }
			   // Searches the whole tree for the first operationstatus element. A missing tag
			   // leaves the value empty, which counts as failure.
			   NodeList nl = respXMLElement.getElementsByTagName("operationstatus");
			   Element el = null;
			   String operationStatusValue = "";
			   if(nl != null && nl.getLength()>0) {
				    el = (Element)nl.item(0);
				   	// Only the first child's text is read, and the comparison below ignores case:
				   	// "SUCCESS" passes, while "Failed" does not.
				   	operationStatusValue = el.getFirstChild().getNodeValue(); 
				   	if(operationStatusValue.indexOf("\"")!=-1){
						operationStatusValue = operationStatusValue.replaceAll("\"","%22");
					}
			   }
			   if(operationStatusValue.equals("")){
			   		return false;   
			   }else if(!operationStatusValue.equalsIgnoreCase("Success")){
					return false;						          
			   }
			   return true;
		   	}catch(Exception ex){
		   		ex.printStackTrace();
		   		return false;
		   }
	   }
	   
	   public Element getRootElement(InputStream inStream){
			try{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs from the remote response
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(inStream);
				Element root = doc.getDocumentElement();
				return root;
			}catch(Exception e){
				e.printStackTrace();
				// Any parse failure gives null, which isActionSuccess treats as failure.
				return null;
			}
		}
	   
	 	public HashMap<String, Properties> getResourceInfo(java.util.List resIds){
	 		HashMap<String, Properties> resultMap = null;
	 		try{
	 			// An empty list gives null rather than an empty map. Elements must be Strings
	 			// because of the cast below.
	 			if(!resIds.isEmpty()){
	 				resultMap = new HashMap<String, Properties>();
	 				for(int i=0;i<resIds.size();i++){
	 					String tempResId = (String) resIds.get(i);
		 				Properties tempProps = getResDetails(tempResId);
		 				// Ids without complete details are left out, so the map can be smaller
		 				// than the list. An exception mid-loop returns the entries gathered so
		 				// far.
		 				if(tempProps!=null){
		 					resultMap.put(tempResId, tempProps);
		 				}
	 				}
	 			}
	 		}catch(Exception ex){
	 			ex.printStackTrace();
	 		}
	 		AMLog.debug(" resIds - "+resIds+" ::: resProps - "+resultMap);
	 		return resultMap;
	 	}

	 	/**
	 	 * The category (ammoCategory) and type (ammoType) of a managed object that stands for an
	 	 * external device, as in getResDetails; empty when the object is no external device.
	 	 */
	 	public static Properties getAMMOCategoryAndType(int resourceId){
	 		Properties props = new Properties();
	 		java.sql.PreparedStatement ps = null;
	 		ResultSet rs = null;
	 		try {
	 			ps = AMConnectionPool.getPreparedStatement("select ext.CATEGORY, ammo.TYPE FROM ExternalDeviceDetails ext Inner Join AM_ManagedObject ammo on ammo.RESOURCENAME=ext.NAME WHERE ammo.RESOURCEID=?");
	 			ps.setInt(1, resourceId);
	 			rs = ps.executeQuery();
	 			// Only the first joined row is read, and props stays empty if either column is
	 			// null.
	 			if(rs.next() && rs.getString("CATEGORY")!=null && rs.getString("TYPE")!=null){
	 				props.setProperty("ammoCategory", rs.getString("CATEGORY"));
	 				props.setProperty("ammoType", rs.getString("TYPE"));
	 			}
	 		}catch(Exception ex){
	 			ex.printStackTrace();
	 		}finally {
	 			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	 		}
	 		return props;
	 	}

	 	/**
	 	 * The customer and site (CUSTOMERNAME, SITENAME) a resource belongs to: the site is its
	 	 * parent in AM_PARENTCHILDMAPPER. Null when it has none.
	 	 */
	 	public static Properties getCustomerSiteInfo(int resId){
	 		PreparedStatement ps = null;
	 		ResultSet rs = null;
	 		try {
	 			ps = AMConnectionPool.getPreparedStatement("select cust.CUSTOMERNAME, st.SITENAME FROM AM_PARENTCHILDMAPPER ampcm Inner Join SITEINFO st on st.SITEID=ampcm.PARENTID Inner Join CUSTOMERINFO cust on cust.CUSTOMERID=st.CUSTOMERID WHERE ampcm.CHILDID=?");
	 			ps.setInt(1, resId);
	 			rs = ps.executeQuery();
	 			// Only the first row is read. Errors are logged at debug level and give null, the
	 			// same result as a resource with no site mapping.
	 			if(rs.next() && rs.getString(1) != null && rs.getString(2) != null){
	 				Properties info = new Properties();
	 				info.setProperty("CUSTOMERNAME", rs.getString(1));
	 				info.setProperty("SITENAME", rs.getString(2));
	 				return info;
	 			}
	 		}catch(Exception ex){
	 			AMLog.debug("IT360IntegUtil :: getCustomerSiteInfo :: " + resId + " :: " + ex.getMessage());
	 		}finally {
	 			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	 		}
	 		return null;
	 	}

	 	public Properties getResDetails(String resId){
	 		Properties resDetails = null;
	 		ResultSet rs = null;
	 		try {
	 			String qry  = "select ammo.RESOURCENAME, ext.CATEGORY, ammo.TYPE FROM ExternalDeviceDetails ext Inner Join AM_ManagedObject ammo on ammo.RESOURCENAME=ext.NAME WHERE ammo.RESOURCEID='"+resId+"'";
	 			// In the MSP edition, the inner joins through AM_PARENTCHILDMAPPER, SITEINFO and
	 			// CUSTOMERINFO drop any resource without a site, so getResDetails returns null for
	 			// it.
	 			if(EnterpriseUtil.isIt360MSPEdition){
	 				qry = "select ammo.RESOURCENAME, ext.CATEGORY, ammo.TYPE, cust.CUSTOMERNAME, st.SITENAME FROM ExternalDeviceDetails ext Inner Join AM_ManagedObject ammo on ammo.RESOURCENAME=ext.NAME "+
	 					  "Inner Join AM_PARENTCHILDMAPPER ampcm on ampcm.CHILDID=ammo.RESOURCEID "+
	 					  "Inner Join SITEINFO st on st.SITEID=ampcm.PARENTID "+
	 					  "Inner Join CUSTOMERINFO cust on cust.CUSTOMERID=st.CUSTOMERID WHERE ammo.RESOURCEID='"+resId+"'";
	 			}	
	 			 AMLog.debug(" qryyyyyyyy: "+qry);
	 			AMConnectionPool.getInstance();
	 			rs = AMConnectionPool.executeQueryStmt(qry);
	 			if(rs.next()){
	 				 // Only the first row is read, and resDetails stays null unless name, category
	 				 // and type are all non-null.
	 				 if(rs.getString("RESOURCENAME")!=null && rs.getString("CATEGORY")!=null && rs.getString("TYPE")!=null){
		 					resDetails = new Properties();
		 					resDetails.setProperty("RESOURCENAME", rs.getString("RESOURCENAME"));
		 					resDetails.setProperty("CATEGORY", rs.getString("CATEGORY"));
		 					resDetails.setProperty("TYPE", rs.getString("TYPE"));
		 					if(EnterpriseUtil.isIt360MSPEdition){
		 						resDetails.setProperty("CUSTOMERNAME", rs.getString("CUSTOMERNAME"));
		 						resDetails.setProperty("SITENAME", rs.getString("SITENAME"));
		 					}
		 			    }
	 			}
	 		}catch(Exception ex){
	 			ex.printStackTrace();
	 		}finally {
	 			AMConnectionPool.closeStatement(rs);
	 		}
	 		return resDetails;
	 	}

}
