/*
 * Registers the web services described by a WSDL as monitored resources and keeps their stored
 * operations in step with that WSDL. checkURL builds the WebServiceClient and checks credentials
 * and the WSDL. addMO then walks the client's parsed services and stores a managed object, a
 * config row and operation rows for each one. Later, refreshWSDL re-reads the WSDL and
 * updateOperations reconciles the stored operations against it. The webservice field must be set,
 * as checkURL does, before addMO, refreshWSDL or a non-custom addOperations call runs. customID
 * and isCustom are static, so every instance shares them.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class AddWSMMonitor
{
	
	private String wsdlurl;
	private int pollingInterval;
	private int timeout;
	private String username;
	private String password;
	private String host;
	private int port;
	/**
	 * Overwritten on every operation insert in addOperations, so after addCustomOperation returns
	 * it holds the ID given to that operation unless another insert ran in between.
	 */
	public static int customID;
	// set when the next operation to add carries its own SOAP request
	private static boolean isCustom = false ;
	/**
	 * Null until checkURL assigns it.
	 */
	WebServiceClient webservice;
	
	/**
	 * pollinterval and timeout must be present and numeric, or Integer.parseInt throws; the other
	 * constructors leave both at 0.
	 */
	public AddWSMMonitor(Properties wsmProperties)
	{
		wsdlurl = wsmProperties.getProperty("wsdlurl");
		pollingInterval = Integer.parseInt(wsmProperties.getProperty("pollinterval"));
		timeout = Integer.parseInt(wsmProperties.getProperty("timeout"));
		username = wsmProperties.getProperty("username");
		password = wsmProperties.getProperty("password");
	}
	public AddWSMMonitor(String wsdl,String username,String password)
	{
		this.wsdlurl = wsdl;
		this.username = username;
		this.password = password;
	}
	public AddWSMMonitor()
	{
	
	}
	
	/**
	 * The returned Properties holds only the "resourceid" of the last service stored, since
	 * setProperty overwrites it; it is empty if no service got through.
	 */
	public Properties addMO()
	{
		Properties toReturn = new Properties();
		webservice.wsdlOperations();
		
		HashMap<String, HashMap> services = webservice.services;
		Iterator<String> keys = services.keySet().iterator();
		while(keys.hasNext())
		{	
			String serviceName = keys.next();
			HashMap serviceInfo = services.get(serviceName);
			String EPR = (String)serviceInfo.get("SOAP URI");
			URL endPointUrl=null;
	        try {
	        	endPointUrl = new URL(EPR);
			}catch (MalformedURLException e1) {
				e1.printStackTrace();
				// A malformed SOAP URI skips the service before any managed object is created for
				// it.
				continue;
			}
	        host = endPointUrl.getHost();
			port = endPointUrl.getPort();
			if(port == -1)
			{
				port=endPointUrl.getDefaultPort();
			}
			int resourceID = createMO(wsdlurl,serviceName);
			if(resourceID == -1)
			{
				continue;
			}
			try 
			{
				// The password is encoded into the SQL text rather than bound, so bind indexes 8
				// and 9 map to HOST and PORT.
				PreparedStatement configStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_WSM_Config (RESOURCEID,WSDLPATH,ENDPOINT,SERVICENAME,POLLINTERVAL,TIMEOUT,USERNAME,PASSWORD,HOST,PORT) values (?,?,?,?,?,?,?,"+DBQueryUtil.encode(password,Constants.ENCODEKEY)+",?,?)");
				try
				{
					configStmt.setInt(1,resourceID);
					configStmt.setString(2,wsdlurl);
					configStmt.setString(3,EPR);
					configStmt.setString(4,serviceName);
					configStmt.setInt(5,pollingInterval);
					configStmt.setInt(6,timeout);
					configStmt.setString(7,username);
					configStmt.setString(8,host);
					configStmt.setInt(9,port);
					configStmt.executeUpdate();
				}
				finally
				{
					// Closed in finally so the statement is released even when executeUpdate
					// throws; the catch then skips the service while the managed object from
					// createMO stays.
					configStmt.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			// The resource is reported and its operations added only when the config insert
			// succeeded.
			toReturn.setProperty("resourceid", resourceID+"");
			addOperations(resourceID,(ArrayList)serviceInfo.get("Operations"));
		}
		
		return toReturn;
	}
	
	/**
	 * Reads only the first service the HashMap iterator yields, and keys.next() throws
	 * NoSuchElementException if there are none. It stores each generated request under
	 * "soapRequest" in the operation's own map, which is the key updateOperations reads. Duplicate
	 * operation names keep the last one.
	 */
	public HashMap refreshWSDL()
	{
		webservice.wsdlOperations();
		HashMap<String,HashMap> newOperations = new HashMap<String,HashMap>();
		HashMap<String, HashMap> services = webservice.services;
		Iterator<String> keys = services.keySet().iterator();
		String servicename = keys.next();
		HashMap serviceInfo = services.get(servicename);
		ArrayList<HashMap> operation = (ArrayList)serviceInfo.get("Operations");
		for(HashMap op : operation)
		{
			String soapRequest = webservice.getSOAPRequest(op);
			String optname  = (String)op.get("OperationName");
			op.put("soapRequest",soapRequest);
			newOperations.put(optname,op);
		}
		return newOperations;
	}
	
	/**
	 * Old entries use the lowercase keys "soaprequest", "soapaction" and "id"; new ones use
	 * "soapRequest" and "SOAPAction". Matched names are removed from the caller's old map, so what
	 * remains are the dropped operations. Example: old {A,B} and new {A,C} update A only if its
	 * request or action changed, insert C, and delete B.
	 */
	public void updateOperations(HashMap oldOperationsMap,HashMap newOperationsMap,int resourceid)
	{
		ResultSet rs = null;
		PreparedStatement operationtable = null;
		PreparedStatement operationmaptable = null;
		try {
			PreparedStatement updateOperations = AMConnectionPool.getPreparedStatement("update AM_WSM_Operation set SOAPREQUEST=?, SOAPACTION=? where ID=?");
			operationtable = AMConnectionPool.getConnection().prepareStatement("insert into AM_WSM_Operation (ID,NAME,SOAPREQUEST,SOAPACTION) values (?,?,?,?)");
			operationmaptable = AMConnectionPool.getConnection().prepareStatement("insert into AM_WSM_OperationWSDLMap (OPERATIONID,RESOURCEID) values (?,?)");
			Iterator<String> newkeys = newOperationsMap.keySet().iterator();
			while(newkeys.hasNext())
			{
				String newOperationName = newkeys.next();
				HashMap<String,String> newRequestMap = (HashMap)newOperationsMap.get(newOperationName);
				String newsoapRequest = removeNullValue(newRequestMap.get("soapRequest"));
				String newsoapAction = removeNullValue(newRequestMap.get("SOAPAction"));
				if(oldOperationsMap.containsKey(newOperationName))
				{
					HashMap<String,String> oldRequestMap = (HashMap)oldOperationsMap.get(newOperationName);
					String oldsoapRequest = removeNullValue(oldRequestMap.get("soaprequest"));
					String oldsoapAction = removeNullValue(oldRequestMap.get("soapaction"));
					if(!newsoapRequest.equals(oldsoapRequest) || !newsoapAction.equals(oldsoapAction))
					{
						int id = Integer.parseInt(oldRequestMap.get("id"));
						updateOperations.setString(1,newsoapRequest);
						updateOperations.setString(2,newsoapAction);
						updateOperations.setLong(3,id);
						updateOperations.execute();
					}
					oldOperationsMap.remove(newOperationName);
				}
				else
				{
					// A new name gets a fresh ID plus a map row tying it to this resource, the
					// same as in addOperations.
					int operationID = (int)DBQueryUtil.getIncrementedID("ID","AM_WSM_Operation");
					operationtable.setLong(1,operationID);
					operationtable.setString(2,newOperationName);
					operationtable.setString(3,newsoapRequest);
		   			operationtable.setString(4,newsoapAction);
		   			operationtable.execute();
		   			operationmaptable.setInt(1,operationID);
		   			operationmaptable.setLong(2,resourceid);
		   			operationmaptable.execute();
				}
				
			}
			// operations no longer in the WSDL are removed and their instances flagged
			if(!oldOperationsMap.isEmpty())
			{
				Iterator<String> keys = oldOperationsMap.keySet().iterator();
				while(keys.hasNext())
				{
					String operationName = keys.next();
					HashMap<String, String> soapValues= (HashMap)oldOperationsMap.get(operationName);
					int id = Integer.parseInt(soapValues.get("id"));
					AMConnectionPool.executeUpdateStmt("delete from AM_WSM_Operation where id="+id);
					AMConnectionPool.executeUpdateStmt("delete from AM_WSM_OperationWSDLMap where OPERATIONID="+id);
					// Closes the previous result set before the next query, so only one stays
					// open.
					if(rs!=null)
					{
						AMConnectionPool.closeStatement(rs);
						rs = null;
					}
					rs = AMConnectionPool.executeQueryStmt("select ID from AM_WSM_Instance where OPERATIONID="+id);
					while(rs.next())
					{
						int instanceID = rs.getInt("ID");
						AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=3 where RESOURCEID="+instanceID);
					}	
				}
			}
		} catch (Exception ex) {
			
			// Statements already executed before the failure are not undone here.
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				AMConnectionPool.closeStatement(rs);
			}
			AMConnectionPool.closePreparedStatement(operationtable);
			AMConnectionPool.closePreparedStatement(operationmaptable);
		}
	}	
	/**
	 * Null becomes "", so the equals checks in updateOperations cannot throw and treat null and
	 * empty as equal.
	 */
	public String removeNullValue(String sa)
	{
		if(sa==null)
		{
			sa="";
		}
		return sa;
	}
	
	/**
	 * Each step runs only while errorcode is "0": first authentication, then readDocument only
	 * when domparser is "notdone", then readWSDL. The Properties from the last step run is
	 * returned. Each result must carry a numeric errorcode, and the authentication result must
	 * carry domparser when errorcode is 0.
	 */
	public Properties checkURL()
	{
		Properties prop = new Properties();
		webservice = new WebServiceClient(wsdlurl,username,password);
		prop = webservice.checkAuthentication();
		if(Integer.parseInt(prop.getProperty("errorcode")) == 0 && prop.getProperty("domparser").equals("notdone"))
		{
			prop = webservice.readDocument();
		}
		if(Integer.parseInt(prop.getProperty("errorcode")) == 0)
		{
			prop = webservice.readWSDL();
		}
		
		return prop;
	}
	/**
	 * A fresh instance with a null webservice is enough, because the isCustom path takes the
	 * request from the map's "SOAPRequest" key instead of generating it.
	 */
	public static void addCustomOperation( int resid ,HashMap operate){
		isCustom =true;
		ArrayList<HashMap> customlist = new ArrayList<HashMap>();
		customlist.add(operate);
		AddWSMMonitor wsm = new AddWSMMonitor();
		wsm.addOperations(resid,customlist);
	}
	/**
	 * isCustom covers only the first operation in the list and is cleared right after it and again
	 * in finally. An exception stops the loop, leaving earlier inserts in place.
	 */
	private void addOperations(int resourceID,ArrayList<HashMap> operations)
	{
		PreparedStatement operationtable = null;
		PreparedStatement operationmaptable = null;
		try 
		{
			String SOAPRequest="";
			operationtable = AMConnectionPool.getConnection().prepareStatement("insert into AM_WSM_Operation (ID,NAME,SOAPREQUEST,SOAPACTION) values (?,?,?,?)");
			operationmaptable = AMConnectionPool.getConnection().prepareStatement("insert into AM_WSM_OperationWSDLMap (OPERATIONID,RESOURCEID) values (?,?)");
			for(HashMap operation : operations)
			{
				String operationName = (String)operation.get("OperationName");
				if(isCustom){
					SOAPRequest = (String)operation.get("SOAPRequest");
					isCustom=false;
				}else{
					SOAPRequest = webservice.getSOAPRequest(operation);
				}
				String SOAPAction = (String)operation.get("SOAPAction");
				int operationID = (int)DBQueryUtil.getIncrementedID("ID","AM_WSM_Operation");
				customID = operationID;
				operationtable.setLong(1,operationID);
				operationtable.setString(2,operationName);
				operationtable.setString(3,SOAPRequest);
	   			operationtable.setString(4,SOAPAction);
	   			operationtable.execute();
	   			operationmaptable.setInt(1,operationID);
	   			operationmaptable.setLong(2,resourceID);
	   			operationmaptable.execute();
			}
		}
		catch(Exception ext)
		{
			ext.printStackTrace();
		}
		finally
		{
			isCustom=false;
			AMConnectionPool.closePreparedStatement(operationtable);
			AMConnectionPool.closePreparedStatement(operationmaptable);
		}
	}
	
	/**
	 * Returns -1 when creation fails; addMO then skips that service.
	 */
	private int createMO(String wsdlurl,String dispName)
	{
		// This stays -1 only if a failure comes before getRESOURCEID. A failure in the dependency
		// or AM_RESOURCECONFIG steps still returns the new ID.
		int resid = -1;
		try {
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject mo = new AMManagedObject();
			mo.setRESOURCENAME(wsdlurl);
			mo.setDISPLAYNAME(dispName);
			mo.setDESCRIPTION("Managed object for Web Service "+dispName);
			mo.setType("Web Service");
			dao.create(mo);
			resid = mo.getRESOURCEID();
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(5,resid);
			adder.addInterDependentAttributes(resid);
			// Placeholder row with empty credentials and a fixed status message.
			AMConnectionPool.executeUpdateStmt("insert into AM_RESOURCECONFIG (RESOURCEID,USERNAME,PASSWORD,DATABASENAME,ERRORMSG) values ("+resid+","+"'','','','"+"WSDL URL invoked successfully"+"')");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resid;
	}
}
