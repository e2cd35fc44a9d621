/*
 * Periodically pulls the router and interface list from an integrated flow-analysis product and
 * replaces that product's rows in NetflowRouters and NetflowInterfaces. One shared instance from
 * getInstance runs as a scheduler task: run calls task and then always schedules itself again on
 * the main scheduler after pollingInterval minutes. task reads the connection settings through
 * getProductInfo and posts to the stored URL. When the reply contains an XML declaration, it
 * parses the reply, deletes the product's old rows and passes the root element to
 * insertTrafficDetails. That method inserts each ROUTER right away to obtain its id, queues the
 * router's IF_INFO inserts on one statement, and executes the batch at the end.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrafficDevicesSynchronizer extends Thread {
	/**
	 * Minutes between runs; it starts at 15 and each task overwrites it from POLLINGINTERVAL, so
	 * the next schedule uses the latest stored value.
	 */
	int pollingInterval=15;
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static TrafficDevicesSynchronizer instance = null;

	private TrafficDevicesSynchronizer(){
	}

	public static TrafficDevicesSynchronizer getInstance() {
		if (instance == null) {
			instance = new TrafficDevicesSynchronizer();
		}
		return instance;
	}

	public void run(){

		try{
			task();
		}finally{
			try{
				Date date= new Date();
				date= new Date(date.getTime()+pollingInterval*60*1000);
				Scheduler.getScheduler("main").scheduleTask(this,date);
			}catch(Exception exc){exc.printStackTrace();}
		}
	}

	public void task(){

		AMLog.debug("TrafficDevicesSynchronizer started...");

		try{

			// If no product row exists, getProductInfo returns null and the next get throws; the
			// outer catch prints it, so the cycle is skipped but still rescheduled.
			Map productInfo = getProductInfo("NetflowAnalyzer");
			AMLog.debug("productInfo - "+productInfo);
			int prodId = (Integer)productInfo.get("ID");
			String host=(String)productInfo.get("HOST");
			String port=(String)productInfo.get("PORT");
			String protocol=(String)productInfo.get("PROTOCOL");
			String urlToContact=(String)productInfo.get("URLTOCONTACT");
			String userName=(String)productInfo.get("USERNAME");
			String password=(String)productInfo.get("PASSWORD");
			// Only the exact string true counts; any other value, including different case, reads
			// as false.
			boolean status=((String)productInfo.get("STATUS")).equals("true");
			boolean bypassAuth=((String)productInfo.get("BYPASSAUTH")).equals("true");
			// The interval is updated before the request, so even a failed request reschedules
			// with the newly stored value.
			pollingInterval=(Integer)productInfo.get("POLLINTERVAL");

			int responseCode=-1;
			boolean xmlcheck = false;

			try{

				URI uri = new URI(urlToContact);
				HTTPConnection con = new HTTPConnection(uri);		
				// The POST carries no body; a 404 is turned into a NullPointerException with a
				// localized message so the generic catch below prints it.
				HTTPResponse rsp = con.Post(urlToContact);
				responseCode = rsp.getStatusCode();
				AMLog.debug("TrafficDevicesSynchronizer responseCode  - "+responseCode);
				if(responseCode == 404)
				{
					AMLog.debug("The requested URL is not found on the remote server. The URL is " + urlToContact );
					String tempStr = new String(rsp.getData());
					AMLog.debug("The response from the Remote product is ===>>> "+ tempStr);
					throw new NullPointerException(FormatUtil.getString(
							"am.webclient.addon.servernotfound.message",
							new String[]{urlToContact, "NetflowAnalyzer"}));
				}
				byte[] rawdata = rsp.getData();
				if(rawdata == null){ 
					throw new NullPointerException(FormatUtil.getString(
							"am.webclient.addon.userpwd.message",
							new String[]{"NetflowAnalyzer"}));
				}
				String resp = new String(rsp.getData());
				// The reply is treated as XML only if it contains the XML declaration text
				// somewhere; otherwise it is logged and the tables are left as they are.
				if(resp.indexOf("<?xml version=") != -1){
					xmlcheck = true;
				}

				if(xmlcheck){
					ByteArrayInputStream bis = new ByteArrayInputStream(rawdata);
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// the remote response may not pull in external entities or DTDs
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					Element root = docBuilder.parse(bis).getDocumentElement();
					bis.close();

					if(root != null){

						try{
							AMConnectionPool cpool = AMConnectionPool.getInstance();
							// Old rows are deleted only after the XML has parsed to a root; if a
							// delete fails it is printed and the inserts still run.
							cpool.executeUpdateStmt("delete from NetflowRouters where PRODUCTID="+prodId);
							cpool.executeUpdateStmt("delete from NetflowInterfaces where PRODUCTID="+prodId);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						insertTrafficDetails(root,prodId);
					}
				}

				else
				{
					AMLog.debug("The response from the Remote product is ::: "+ new String(rsp.getData()));
				}
			}catch(ConnectException ce){
				AMLog.debug("INTEGRATION : Connection refused as Server is Not Running");
				ce.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception ex){ex.printStackTrace();}	
	}


	/**
	 * Returns null when no row matches or the query fails; the password is decoded in SQL with the
	 * key constant. ID and POLLINTERVAL are Integers, the rest are Strings, and URL is stored
	 * under URLTOCONTACT.
	 */
	public static Map getProductInfo(String prodName){
		Map prodInfo= null;
		ResultSet rs=null;
		try {
			AMConnectionPool cpool = AMConnectionPool.getInstance();
			rs = cpool.executeQueryStmt("select PROTOCOL,HOST,PORT,ID,URL,USERNAME,"+DBQueryUtil.decode(Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD,POLLINGINTERVAL,STATUS,BYPASSAUTH from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='"+prodName+"'");
			if(rs.next()){
				prodInfo= new HashMap();
				prodInfo.put("ID",rs.getInt("ID"));
				prodInfo.put("PROTOCOL",rs.getString("PROTOCOL"));
				prodInfo.put("HOST",rs.getString("HOST"));
				prodInfo.put("PORT",rs.getString("PORT"));
				prodInfo.put("URLTOCONTACT",rs.getString("URL"));
				prodInfo.put("USERNAME",rs.getString("USERNAME"));
				prodInfo.put("PASSWORD",rs.getString("PASSWORD"));
				prodInfo.put("STATUS",rs.getString("STATUS"));
				prodInfo.put("BYPASSAUTH",rs.getString("BYPASSAUTH"));
				prodInfo.put("POLLINTERVAL",rs.getInt("POLLINGINTERVAL"));
			}
		}catch (Exception e) {
			e.printStackTrace();
			prodInfo= null;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return prodInfo;
	}

	/**
	 * Reads the value attribute, not the text, of the first matching descendant, so <ROUTER_NAME
	 * value="r1"/> gives r1; returns null when no such tag exists.
	 */
	public static String getRequiredTagValue(Element ele,String tagName){
		String returnVal= null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0){
			Element el = (Element) nl.item(0);
			if(el != null){
				returnVal= el.getAttribute("value");
			}
		}
		return returnVal;
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	// renders a value as a plain numeric SQL literal; non-numeric input raises NumberFormatException
	private static String sqlNumber(String value){
		// For example, " 12 " becomes 12 and 1e3 becomes 1000; a null input is concatenated as the
		// text null, which SQL reads as NULL.
		return value == null ? null : new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Returns the first ROUTERID stored under the name, or -1 when there is none or the query
	 * fails.
	 */
	public static int getRouterID(String routerName){
		ResultSet rs=null;
		try {
			AMConnectionPool cpool = AMConnectionPool.getInstance();
			rs = cpool.executeQueryStmt("select ROUTERID from NetflowRouters where ROUTERNAME='"+escapeSql(routerName)+"'");
			if(rs.next()){
				return rs.getInt(1);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}		
		return -1;
	}

	public static void insertTrafficDetails(Element rootNode,int prodId){
		Statement stmt=null;
		try {
			AMConnectionPool cpool = AMConnectionPool.getInstance();
			// If the statement cannot be created, stmt stays null, the first addBatch throws into
			// the catch that stops the router loop, and finally skips the batch; routers inserted
			// before that point remain.
			stmt=AMConnectionPool.getConnection().createStatement();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String  routerIP = "", routerName = "", intfID = "", intfIndex="" , intfName ="" , intfState ="" ;
		String rootElement = rootNode.getTagName();
		// The root tag is compared case-insensitively; any other root inserts nothing.
		if( rootElement!=null && rootElement.equalsIgnoreCase("NFA_DEVICES")){
			NodeList routerTag = rootNode.getElementsByTagName("ROUTER");
			if (routerTag!=null){
				try{
					for(int k=0;k<routerTag.getLength();k++)
					{
						Element el = (Element) routerTag.item(k);
						routerIP =  getRequiredTagValue(el ,"ROUTER_IP");
						routerName = getRequiredTagValue(el ,"ROUTER_NAME");
						int routerID = -1;
						try{
							AMConnectionPool cp =  AMConnectionPool.getInstance();
							int newRouterID = Integer.parseInt(String.valueOf(DBQueryUtil.getIncrementedID("ROUTERID","NetflowRouters")).trim());
							// Router rows are written one at a time rather than batched, so each
							// router's id exists before its interfaces are queued.
							AMConnectionPool.executeUpdateStmt("insert into NetflowRouters (ROUTERID,ROUTERNAME,ROUTERIP,PRODUCTID) values ('"+newRouterID+"','"+escapeSql(routerName)+"', '"+escapeSql(routerIP)+"',"+prodId+")");
							routerID = newRouterID;
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// Interfaces are linked to the ID the router row was inserted with.
						// A failed insert links them to -1.
						NodeList intfList = el.getElementsByTagName("IF_INFO");
						for(int i=0;i<intfList.getLength();i++){
							Element iEle = (Element) intfList.item(i);
							intfID = getRequiredTagValue(iEle ,"IF_ID");
							intfName = getRequiredTagValue(iEle ,"IF_NAME");
							intfIndex = getRequiredTagValue(iEle ,"IF_INDEX");
							intfState = getRequiredTagValue(iEle ,"IF_STATE"); 

							// Interface rows are only queued here and reach the database when
							// executeBatch runs in finally.
							stmt.addBatch("insert into  NetflowInterfaces (INTF_ID, INTF_NAME, INTF_INDEX, INTF_STATE, ROUTERID, PRODUCTID) values ("
									+sqlNumber(intfID)+",'"+escapeSql(intfName)+"',"+sqlNumber(intfIndex)+","+sqlNumber(intfState)+","+ routerID+","+prodId+")" );
						}						

					}
				}catch(Exception e){e.printStackTrace();
				}finally{
					try{
						if(stmt != null){
							// The batch runs even after an exception stops the loop partway, so
							// interfaces queued before the failure are still stored; a batch
							// failure is only logged.
							stmt.executeBatch();
							stmt.clearBatch();
							stmt.close();
						}
					}catch(Exception e){
						AMLog.debug("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
						e.printStackTrace();
					}
				}
			}
		}
	}
}
