/*
 * Starts web service monitoring: callMain creates and starts a scheduler and, except on the admin
 * server, launches a background thread that prepares the database and then starts one data
 * collector per monitored web service. Before any collector starts, setProxy applies proxy
 * settings and, when AM_WSM_Config still has more than 12 columns, runs a schema migration over
 * the operation data, operation, instance and managed object tables. The table alter steps first
 * read one row to inspect the column count, so they only change a table that is still in the old
 * layout. Running collectors are kept in a static map keyed by resource id.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class WSMProcess implements RunProcessInterface {

	/**
	 * Shared across instances; maps the autoboxed resource id to its started WSMDataCollector.
	 */
	public static Hashtable datacollectorMap = new Hashtable();

	/**
	 * Becomes true only after the scheduler started without throwing; an exception leaves it
	 * false.
	 */
	private boolean isInitialized=false;
	private boolean migrated = false;
	/**
	 * Set when a migration step throws and never reset; it stops the final config column drop.
	 */
	private boolean migrationFailed = false;
	/**
	 * A null or non-MySQL value selects the other SQL branch, which uses SQL Server syntax such as
	 * sys.objects and sp_rename.
	 */
	private String dbservertype = System.getProperty("am.dbserver.type");
	AMConnectionPool pool = AMConnectionPool.getInstance();

	public void callMain(String[] args) {
		try{
			Scheduler s=Scheduler.createScheduler("WebService_Monitor");
			s.start();
			// The scheduler still runs on the admin server, but no collectors are started there.
			if(!EnterpriseUtil.isAdminServer())
			{
				// Migration and collector startup run on their own thread so callMain returns
				// without waiting on database work.
				Thread t=new Thread(new DataCollectionStarter(),"WSMDataCollectionStarter");
				t.start();
			}
			// Set on admin servers too, where no collection thread exists.
			isInitialized=true;

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public boolean isInitialized() {
		return isInitialized;
	}
	public void shutDown() {
	}

	class DataCollectionStarter implements Runnable{

		public void run(){
			System.out.println("WSMProcess : Inside data collection starter");
			ResultSet rs = null;
			try{
				// Runs first so the proxy settings and any migrated schema are in place before a
				// collector reads them.
				setProxy();
				String query="select resourceid from AM_ManagedObject where type='Web Service'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					int resid=rs.getInt("resourceid");
					WSMDataCollector dc = new WSMDataCollector(resid);
					dc.start();
					datacollectorMap.put(resid,dc);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(rs != null)
					AMConnectionPool.closeStatement(rs);
			}
		}
	}
	private void setProxy()
	{
		if(ExtProdUtil.isProxyConfigured()){
			ProxyUtil.setProxyProperties("",true);
		}
		// The config table is altered last, and only when no earlier step failed: dropping its
		// column lowers the count that forMigration checks, so leaving it in place after a failure
		// makes the next start run the migration again.
		if(forMigration()){
			alterAM_WSM_OperationData();
			alterAM_WSM_Operation();
			alterAM_WSM_Instance();
			alterAM_ManagedObject();
			if(!migrationFailed)
				alterAM_WSM_Config();
		}

	}

	/**
	 * Returns true when the config table has more than 12 columns, e.g. 13 gives true and 12 gives
	 * false; a query error gives false.
	 */
	private boolean forMigration(){
		ResultSet rs=null;
		String query="select * from AM_WSM_Config";
		// One row is enough because only the result metadata is used, and the column count is
		// available even when the table is empty.
		query=DBQueryUtil.getTopNValues(query,1);
		boolean migration=false;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			int size=rs.getMetaData().getColumnCount();
			if(size>12){
				migration=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return migration;
		}finally{
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}
		return migration;
	}

	/**
	 * Instance IDs are used as managed object resource IDs here, so each instance's resource and
	 * display names are set to its operation name.
	 */
	private void alterAM_ManagedObject()
	{
		ResultSet res = null;
		String query="select AM_WSM_Instance.ID,AM_WSM_Operation.NAME  from AM_WSM_Instance left join AM_WSM_Operation on AM_WSM_Instance.OPERATIONID=AM_WSM_Operation.ID";
		try{
			HashMap<Integer, String> opName = new HashMap<Integer, String>();
			res = AMConnectionPool.executeQueryStmt(query);
			while(res.next())
			{
				// Instances whose operation is not found by the left join give a null NAME and
				// keep their current names.
				if(res.getString("NAME") != null)
					opName.put(res.getInt("ID"), res.getString("NAME"));
			}
			if(!opName.isEmpty()){
				PreparedStatement updateManagedObject = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set RESOURCENAME=?, DISPLAYNAME=? where RESOURCEID=?");

				Iterator<Integer> instanceKeys = opName.keySet().iterator();
				while(instanceKeys.hasNext())
				{

					int resid = instanceKeys.next().intValue();
					String operationName = opName.get(resid);
					updateManagedObject.setString(1, operationName);
					updateManagedObject.setString(2, operationName);
					updateManagedObject.setInt(3, resid);
					updateManagedObject.execute();

				}

			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			migrationFailed = true;
			return;
		}

		finally{
			if(res != null)
				AMConnectionPool.closeStatement(res);
		}

	}

	/**
	 * Three columns marks the old layout; the step adds SOAPACTION and SOAPREQUEST and, if at
	 * least one instance row exists, rebuilds each instance through migrateInstance using its
	 * parent as the service resource.
	 */
	private void alterAM_WSM_Instance(){
		ResultSet rs = null;
		String query = "select * from AM_WSM_Instance";
		int resid = 0;
		int instanceID = 0;
		int operationID = 0;
		String operationName = "";

		HashMap<Integer, HashMap> instanceMap = new HashMap();
		try{
			query = DBQueryUtil.getTopNValues(query, 1); 
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData rsm = rs.getMetaData();
			if(rsm.getColumnCount()==3){
				// MySQL needs "add column" repeated for each column; the other branch uses a
				// single comma-separated add.
				if(dbservertype != null && dbservertype.equalsIgnoreCase("mysql")){
					query="alter table AM_WSM_Instance add column SOAPACTION text, add column SOAPREQUEST text";
				}else{
					query="alter table AM_WSM_Instance add SOAPACTION text, SOAPREQUEST text";
				}
				AMConnectionPool.executeUpdateStmt(query);
				query=DBQueryUtil.getTopNValues("select * from AM_WSM_Instance",1);
				// The earlier result set is closed before the variable is reassigned so its
				// statement is not left open.
				AMConnectionPool.closeStatement(rs);
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					WSRequestDispatcher.setPreparedStatement();

					AMConnectionPool.closeStatement(rs);
					rs = AMConnectionPool.executeQueryStmt("select  AM_WSM_Instance.ID, AM_WSM_Instance.OPERATIONID, AM_PARENTCHILDMAPPER.PARENTID, AM_WSM_Operation.NAME from AM_WSM_Instance , AM_PARENTCHILDMAPPER, AM_WSM_Operation where AM_PARENTCHILDMAPPER.CHILDID=AM_WSM_Instance.ID and AM_WSM_Instance.OPERATIONID=AM_WSM_Operation.ID");
					while(rs.next())
					{
						HashMap inst = new HashMap();
						inst.put("operationid", rs.getString("OPERATIONID"));
						inst.put("resourceid", rs.getString("PARENTID"));
						inst.put("name",  rs.getString("NAME"));
						
						// Keyed by instance ID, so if an instance has several parent mappings the
						// last row read wins.
						instanceMap.put(Integer.valueOf(rs.getString("ID")), inst);
					}
					Iterator<Integer> mapKey=instanceMap.keySet().iterator();
					while(mapKey.hasNext())
					{
						instanceID = mapKey.next();
						HashMap instdetails = instanceMap.get(instanceID);

						// IDs were stored as strings; a non-numeric value throws, which stops the
						// remaining instances and sets migrationFailed.
						operationID = Integer.parseInt((String)instdetails.get("operationid"));
						resid = Integer.parseInt((String)instdetails.get("resourceid"));
						operationName = (String) instdetails.get("name");
						migrateInstance(resid, instanceID, operationID, operationName);
					}	
				}

			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			migrationFailed = true;
			return;
		}
		finally{
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}

	}

	/**
	 * Loads the service's config with the password decoded in SQL, builds a call object, then runs
	 * the named operation through a dispatcher. With no config row the dispatcher gets a null call
	 * object. Failures are printed and swallowed without setting migrationFailed.
	 */
	public static void migrateInstance(int resourceid, int instanceid, int operationid, String name)
	{
		ResultSet rs = null;
		WSCallConstructor wsc= null;
		WSRequestDispatcher.setPreparedStatement();
		try{
			rs = AMConnectionPool.executeQueryStmt("select host,port,wsdlpath,servicename,endpoint,package,username,"+ DBQueryUtil.decode(Constants.ENCODEKEY, "password") +" as password from AM_WSM_Config where resourceid="+resourceid);
			if(rs.next())
			{
				String host=rs.getString("host");
				String port=rs.getString("port");
				// For host "srv", port "8080" and resource 10001 the prefix is "srv_8080_10001".
				String prefix= host+"_"+port+"_"+resourceid;
				String servicename = rs.getString("servicename");
				String pack = rs.getString("package");
				String wsdl=rs.getString("wsdlpath");
				String endpoint=rs.getString("endpoint");
				String wsdlusername = rs.getString("username");
				String wsdlpassword = rs.getString("password");
				wsc = new WSCallConstructor(prefix,servicename,pack);
				wsc.createCallObject(wsdl, endpoint, wsdlusername, wsdlpassword);
			}
			WSRequestDispatcher rd = new WSRequestDispatcher(resourceid,operationid,instanceid,wsc);
			// The operation runs only when the dispatcher reports its parameters initialised.
			if(rd.initParams())
			{
				rd.executeOperation(name);
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		finally{
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * More than four columns marks the old layout, which gets FAULT, OPERATIONID and
	 * RESPONSE_NUMERIC dropped and RESPONSE_STRING renamed to SOAPRESPONSE.
	 */
	private void alterAM_WSM_OperationData(){
		ResultSet rs = null;
		String query = "select * from AM_WSM_OperationData";
		query = DBQueryUtil.getTopNValues(query, 1); 
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData rsm = rs.getMetaData();
			if(rsm.getColumnCount()>4)
			{
				
				if(dbservertype != null && dbservertype.equalsIgnoreCase("mysql")){
					// On MySQL one statement does the drops and the rename, with "change" also
					// setting the column type to text.
					query="alter table AM_WSM_OperationData drop COLUMN FAULT, drop COLUMN OPERATIONID, drop COLUMN RESPONSE_NUMERIC, change RESPONSE_STRING SOAPRESPONSE text"; 
					AMConnectionPool.executeUpdateStmt(query);
				}
				else
				{
					String constraint="";
					// SQL Server names default constraints automatically, so the name is found by
					// pattern rather than written in.
					query="SELECT name FROM sys.objects where NAME like 'DF__AM_WSM_Op__RESPO_%'";
					AMConnectionPool.closeStatement(rs);
					rs=AMConnectionPool.executeQueryStmt(query);
					if(rs.next())
					{
						constraint=rs.getString("name");
					}
					AMConnectionPool.executeUpdateStmt("EXEC sp_rename 'AM_WSM_OperationData.[RESPONSE_STRING]', 'SOAPRESPONSE', 'COLUMN'");
					AMConnectionPool.executeUpdateStmt("alter table AM_WSM_OperationData drop COLUMN FAULT");
					AMConnectionPool.executeUpdateStmt("alter table AM_WSM_OperationData drop COLUMN OPERATIONID");
					// The constraint is dropped just before RESPONSE_NUMERIC because SQL Server
					// refuses to drop a column that a default constraint depends on.
					AMConnectionPool.executeUpdateStmt("alter table AM_WSM_OperationData drop CONSTRAINT "+constraint+"");
					AMConnectionPool.executeUpdateStmt("alter table AM_WSM_OperationData drop COLUMN RESPONSE_NUMERIC");
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
			migrationFailed = true;
			return;
		}
		finally{
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}

	}

	/**
	 * The column count is checked again so an already dropped PROXYREQUIRED is not dropped twice;
	 * errors here do not set migrationFailed.
	 */
	private void alterAM_WSM_Config(){
		ResultSet rs = null;
		String query = "select * from AM_WSM_Config";
		query = DBQueryUtil.getTopNValues(query, 1);
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.getMetaData().getColumnCount()>12)
			{
				query = "alter table AM_WSM_Config drop COLUMN PROXYREQUIRED";
				AMConnectionPool.executeUpdateStmt(query);
			}

		}catch(Exception ex){
			ex.printStackTrace();
			return;
		}
		finally{
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}

	}

	/**
	 * Fewer than four columns marks the old layout: SIZE is dropped and SOAPREQUEST and SOAPACTION
	 * are added. If any operation row exists, each configured service's WSDL is re-read and its
	 * stored operations are reconciled with the new WSDL.
	 */
	private void alterAM_WSM_Operation(){
		ResultSet rs = null;
		ArrayList<HashMap> wsdlResource = new ArrayList();
		String query = "select * from AM_WSM_Operation";
		try{
			query = DBQueryUtil.getTopNValues(query, 1); 
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData rsm = rs.getMetaData();
			if(rsm.getColumnCount()<4){

				if(dbservertype != null && dbservertype.equalsIgnoreCase("mysql")){
					query="alter table AM_WSM_Operation drop column SIZE, add column SOAPREQUEST text, add column SOAPACTION text"; 
					AMConnectionPool.executeUpdateStmt(query);
				}
				else
				{				
					query="alter table AM_WSM_Operation drop column SIZE";
					String query1="alter table AM_WSM_Operation add SOAPREQUEST text, SOAPACTION text"; 
					AMConnectionPool.executeUpdateStmt(query);
					AMConnectionPool.executeUpdateStmt(query1);
				}
				query=DBQueryUtil.getTopNValues("select * from AM_WSM_Operation",1);
				AMConnectionPool.closeStatement(rs);
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					AMConnectionPool.closeStatement(rs);
					// All config rows are gathered into a list first because rs is reused for each
					// resource's operation query inside the loop below.
					rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,WSDLPATH,USERNAME,PASSWORD from AM_WSM_Config");
					ResultSetMetaData rsm1 = rs.getMetaData();
					while(rs.next()) {
						HashMap wsdlDetails = new HashMap();
						wsdlDetails.put("resid",rs.getString("RESOURCEID"));
						wsdlDetails.put("wsdl",rs.getString("WSDLPATH"));
						wsdlDetails.put("username",rs.getString("USERNAME"));
						wsdlDetails.put("password",rs.getString("PASSWORD"));



						wsdlResource.add(wsdlDetails);
					}

					int size = wsdlResource.size();

					for(int i=0; i<size;i++){
						HashMap wsdlMap = wsdlResource.get(i);
						int resid = Integer.parseInt((String)wsdlMap.get("resid"));
						String wsdlpath = (String)wsdlMap.get("wsdl");
						String username = (String)wsdlMap.get("username");
						String password = (String)wsdlMap.get("password");
						AMConnectionPool.closeStatement(rs);
						rs = AMConnectionPool.executeQueryStmt("select AM_WSM_Operation.ID,AM_WSM_Operation.NAME "+
								"from AM_WSM_Operation , AM_WSM_OperationWSDLMap where AM_WSM_OperationWSDLMap.RESOURCEID=" +resid+ " "+
								"and AM_WSM_OperationWSDLMap.OPERATIONID=AM_WSM_Operation.ID");
						// Maps operation name to its ID; duplicate names keep the last ID read.
						HashMap<String, HashMap> operationsMap = new  HashMap();
						while(rs.next()) {
							HashMap<String, String> soapID = new HashMap();
							soapID.put("id",rs.getString("ID"));

							operationsMap.put(rs.getString("NAME"),soapID);
						}
						AddWSMMonitor addwsm = new AddWSMMonitor(wsdlpath,username,password);

						Properties prop = addwsm.checkURL();
						// A missing errorcode makes parseInt throw, which aborts the whole step
						// and sets migrationFailed.
						int value = Integer.parseInt(prop.getProperty("errorcode"));

						// Only errorcode 0 refreshes the operations; any other value skips that
						// resource and moves on to the next.
						if(value == 0) {
							HashMap newOperations = addwsm.refreshWSDL();
							addwsm.updateOperations(operationsMap, newOperations, resid);
						}

					}


				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			migrationFailed = true;
			return;
		}
		finally{
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}

	}

}
