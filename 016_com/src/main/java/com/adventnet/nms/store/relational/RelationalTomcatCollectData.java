package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.tomcat.datacollection.TomcatCollectData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores the Tomcat-specific row in TomcatCollectData next to the base CollectData row. Add
 * appends one insert to the base statements, while delete, update and custom statements come back
 * empty.
 */
public class RelationalTomcatCollectData extends RelationalCollectData
{
	/**
	 * These flags and IDs are static, so every instance shares the statements registered by the
	 * first successful init call.
	 */
	static boolean initialized;
	static int psIDForGet;
	static int psIDForAdd;
	static int psIDForResourceID;
	static int psIDForVersion;

	static
	{
		initialized = false;
	}
	
	public RelationalTomcatCollectData()
	{
		super();
	}
	
	/**
	* This method will initialise the PreparedStatements. 
	* @param relapi reference of the RelationalAPI object.
	*/

	public void init(RelationalAPI relapi)
	{
		// super.init runs ahead of the early return, so base setup happens for each instance even
		// when the shared statement IDs already exist.
		super.init(relapi);
	
		if ( initialized )
		{
			return;
		}

		// The join on both RESOURCENAME and COMPONENTNAME returns base and Tomcat columns in one
		// row. The parameters are args[0] (resource name) and args[1] (component name).
		String prepareSqlStringForGet = "select * from TomcatCollectData,CollectData where ( TomcatCollectData.RESOURCENAME = CollectData.RESOURCENAME and TomcatCollectData.COMPONENTNAME = CollectData.COMPONENTNAME and  TomcatCollectData.RESOURCENAME = ? and TomcatCollectData.COMPONENTNAME = ?)";
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

		// The six positions are resource name, resource ID, component name, user name, password
		// and version. Any change here must match the setters in getStatementsForAdd.
		String prepareSqlStringForAdd = "insert into TomcatCollectData values (  ?, ?, ?, ?, ?, ? )";
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		// getID wraps the name in %...%, so this is a substring match and the first returned row
		// wins.
		String prepareSqlStringForResourceID = "select RESOURCEID from AM_ManagedObject where RESOURCENAME like ?";
		psIDForResourceID = relapi.getPreparedStatementID(prepareSqlStringForResourceID);

		String prepareSqlStringForVersion = "select PROTOCOLVERSION from InetService where NAME like ?";
		psIDForVersion = relapi.getPreparedStatementID(prepareSqlStringForVersion);

		// The flag is set only after all four IDs are registered. If a registration throws, the
		// whole block runs again on the next call.
		initialized = true;
	}
	
	/**
	* The function to get the CollectData Object from the database.
	*/
	public DBInterface getObject(DBInterface inf,String[] args) throws NmsStorageException,UserTransactionException
	{
		ResultSet resultset=null;
		Properties properties=null;
				
		
		Vector vector = null;

		//getting statemnets for Get
		try
		{
			
			vector=getStatementsForGet (args);
		}
		catch(TransactionException transactionexception)
		{
			// The cause is kept so the original transaction error stays visible to the caller.
			throw new UserTransactionException(transactionexception.getMessage(), transactionexception);			
		}
			
		//getting resultset
		try
		{
			resultset = getResultSet(vector);
			if (resultset ==null)
				return null;

			properties = formProperties(resultset);
			// formProperties returns null when reading the result set fails. An empty read falls
			// through to fillPropertiesForObject.
			if (properties == null )
				return null;

		}
		finally
		{
			// The wrapper goes back to relapi on every path, including the early returns above.
			PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper )vector.elementAt(0);
			relapi.returnPreparedStatement( preparedstatementwrapper );
			try
			{
				if ( resultset != null )
				{
					resultset.close();
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}

		}

		Object obj =fillPropertiesForObject (inf,properties);


		return (DBInterface)obj;

	}

	/**
	 * This function returns the resultset fetched after executing the preparedstatement at 0 index in vector
	 * getStatementsForGet.
	 */
	private ResultSet getResultSet(Vector vector) throws NmsStorageException,UserTransactionException
	{
		ResultSet resultset=null;
		PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper )vector.elementAt(0);
		resultset=relapi.query(preparedstatementwrapper.getPreparedStatement()) ;
		return resultset;
	}

	/**
	 * This function uses the resultset to set the CollectData Properties in form of properties in call CollectData.getProperties()
	 */

	private Properties formProperties(ResultSet resultset)
	{


		Properties properties = new Properties();

		boolean flag = false;

		try
		{
			while(resultset.next() )
			{

				if(! flag)        //setting the value of the first record got from database
				{
					setIfNotNull (properties, "resourceName",  resultset.getString("RESOURCENAME"));
					setIfNotNull (properties, "componentName",  resultset.getString("COMPONENTNAME"));
					setIfNotNull (properties, "displayName",  resultset.getString("DISPLAYNAME"));
					setIfNotNull (properties, "targetAddress",  resultset.getString("TARGETADDRESS"));
					setIfNotNull (properties, "resourceType",  resultset.getString("RESOURCETYPE"));
					setIfNotNull (properties, "configClass",  resultset.getString("CONFIGCLASS"));
					setIfNotNull (properties, "dcClass",  resultset.getString("DCCLASS"));
					setIfNotNull (properties, "dcXmlName",  resultset.getString("DCXMLNAME"));
					setIfNotNull (properties, "dcDtdName",  resultset.getString("DCDTDNAME"));
					setIfNotNull (properties, "active",  resultset.getString("ACTIVE"));
					setIfNotNull (properties, "storeData",  resultset.getString("STOREDATA"));
					setIfNotNull (properties, "configured",  resultset.getString("CONFIGURED"));
					// getInt gives 0 for SQL NULL, so a NULL POLLINTERVAL is stored as "0".
					properties.setProperty ("pollInterval",  resultset.getInt("POLLINTERVAL")+ "");
					properties.setProperty ("applnDiscPort",  resultset.getInt("APPLNDISCPORT")+ "");

					setIfNotNull (properties, "userName",  resultset.getString("USERNAME"));
					setIfNotNull (properties, "password",  resultset.getString("PASSWORD"));
					

					// These three keys are upper case, unlike the ones above. Property lookups are
					// case-sensitive.
					properties.setProperty ("RESOURCEID",  resultset.getInt("RESOURCEID")+ "");
					setIfNotNull (properties, "VERSION",  resultset.getString("VERSION"));
					setIfNotNull (properties, "RESOURCENAME",  resultset.getString("RESOURCENAME"));
					flag=true;
				}

			}

		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			return null;
		}

		return properties;

	}

	private static void setIfNotNull(Properties properties, String key, String value)
	{
		if (value != null)
		{
			properties.setProperty (key, value);
		}
	}

	/**
	*Sets the given properties on the TomcatCollectData object.
	*@param obj DBinterface object
	*@param p  Properties that muct have the properties of the Dbinterface
	*@return the same object
	*/	
	public Object fillPropertiesForObject(DBInterface obj, Properties p)
	{
		TomcatCollectData myobj = (TomcatCollectData)obj;
		myobj.setProperties(p);
		return myobj;
	}

	/**
	* This method prepares the statements to be executed as Preparedstatements.
	* @param args are the arguments in the order to be replaced in the sql string.
	* @return statements in RelationalAPI wrapped as a Vector.
	*/
	public Vector getStatementsForGet(String[] args)
	{

		Vector v  = new Vector();

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);

		PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

		if( preparedStatementForGet != null )
		{
			try
			{
				preparedStatementForGet.setString( 1, (String)args[0] );
				preparedStatementForGet.setString( 2, (String)args[1] );

				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
			}
		}
		return v;
	}

	/**
	* This method prepares the statements to be executed as Prepared statements.
	* @param dbObj is the object having properties of the database
	* @return statements in RelationalAPI wrapped as a Vector.
	*/
	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		Vector v = (super.getStatementsForAdd(dbObj));
		CollectData c = (CollectData)dbObj;
		Properties p = c.getProperties();
		TomcatCollectData obj = (TomcatCollectData)dbObj;
		p= obj.getProperties();
		AMLog.debug ("Tomcat :  CollectData properties for "+c.getResourceName()) ; 

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		// Both lookups run before binding and query by resource name. id is -1 when no managed
		// object matches.
		int id = getID(c.getResourceName());
		String version = getVersion(c.getResourceName());
		if( preparedStatementForAdd != null )
		{
			try
			{
				preparedStatementForAdd.setString( 1, db2str(c.getResourceName()) );
				preparedStatementForAdd.setInt( 2, id );
				preparedStatementForAdd.setString( 3, db2str(obj.getComponentName()));
				preparedStatementForAdd.setString( 4, db2str(obj.getUserName()));
				preparedStatementForAdd.setString( 5,  db2str(obj.getPassword()));
				preparedStatementForAdd.setString( 6,  db2str(version));
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
			}
		}
		return v;
	}

		
	/**
	 * Returns the RESOURCEID of the first AM_ManagedObject whose name contains name, or -1 if none
	 * matches or the query fails. For example, "tc1" becomes "%tc1%", which also matches "tc10". A
	 * null name becomes "%null%".
	 */
	public int getID(String name){
		
		AMConnectionPool.getInstance();
		int id = -1;
		try{
		Thread.sleep(1000);
		}catch(Exception e){ e.printStackTrace();}
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForResourceID);
		try{
			PreparedStatement stmt = ps.getPreparedStatement();
			stmt.setString(1, "%" + String.valueOf(name) + "%");
			ResultSet rs = relapi.query(stmt);
			if(rs != null){
				if(rs.next()){
					id = rs.getInt(1);
				}
				rs.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Returned even when binding or the query throws.
			relapi.returnPreparedStatement(ps);
		}

		return id;
	}
	
	/**
	 * Returns the PROTOCOLVERSION of the first InetService whose NAME contains name. It returns ""
	 * when the query throws or gives no result set; neither case triggers a retry.
	 */
	public String getVersion(String name){
		return getVersion(name, true);
	}

	private String getVersion(String name, boolean mayRetry){
		
		AMConnectionPool.getInstance();
		String id = "";
		
		boolean retry = false;
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForVersion);
		try{
			PreparedStatement stmt = ps.getPreparedStatement();
			stmt.setString(1, "%" + String.valueOf(name) + "%");
			ResultSet rs = relapi.query(stmt);
			if(rs != null){
				if(rs.next()){
					id = rs.getString(1);
				}else{
					retry = true;
				}
				rs.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			relapi.returnPreparedStatement(ps);
		}

		if(retry && mayRetry){
			try{
				// no row yet: wait and try once more
				Thread.sleep(100);
				id = getVersion(name, false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return id;
	}

	/**
	* Returns an empty Vector; no delete statements are formed.
	* @param dbObj is the object having properties of the database
	* @return an empty Vector.
	*/
	public Vector getStatementsForDelete(DBInterface dbObj){
		Vector preparedStatementVector = new Vector();
		return preparedStatementVector;		
	}

	/**
	* Returns an empty Vector; no update statements are formed.
	* @param dbObj is the object having properties of the database
	* @return an empty Vector.
	*/

	public Vector getStatementsForUpdate(DBInterface dbObj){
		Vector preparedStatementVector = new Vector();
		return preparedStatementVector;
	}

	/**
	*  Hooks for filling custom properties into the CollectData object; they do nothing here.
	* @param dbObj is the CollectData object that is returned to the calling application
	* @param rs the resultset after executing the prepared statement got by getStatementsForGet method.
	*/

	public void fillCustomProperties( DBInterface dbObj, ResultSet rs,int id ){}
	public void fillCustomProperties( DBInterface dbObj, ResultSet rs, PreparedStatement prstmt ){}
	public void fillCustomProperties( DBInterface dbObj, ResultSet rs, String str ){}
	public boolean fillProperties(DBInterface dbinterface,Properties properties){ return false;};


	/**
	* Returns an empty Vector; no custom statements are formed.
	* @param dbObj is the CollectData object got from the calling application
	* @return an empty Vector
	*/
	public Vector getCustomStatements(DBInterface dbObj,String[] args){
		Vector preparedStatementVector = new Vector();
		return preparedStatementVector;
	}
}
