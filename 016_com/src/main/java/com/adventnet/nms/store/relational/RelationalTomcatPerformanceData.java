package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatPerformanceData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores Tomcat request and throughput samples in AM_TOMCATPERFORMANCESTATS. Delete, update and
 * custom statements are always empty.
 */
public class RelationalTomcatPerformanceData extends RelationalCollectData
{
	/**
	 * Static, so the statement IDs are registered once and shared by every instance.
	 */
	static boolean initialized;
	static int psIDForGet;
	static int psIDForAdd;

	static
	{
		initialized = false;
	}
	
	public RelationalTomcatPerformanceData()
	{
		super();
	}
	
	/**
	* This method will initialise the PreparedStatements. 
	* @param relapi reference of the RelationalAPI object.
	*/

	public void init(RelationalAPI relapi)
	{
		// super.init runs before the early return so each instance gets base setup.
		super.init(relapi);
	
		if ( initialized )
		{
			return;
		}

		String prepareSqlStringForGet = "select * from AM_TOMCATPERFORMANCESTATS  where  AM_TOMCATPERFORMANCESTATS.RESOURCEID = ? and AM_TOMCATPERFORMANCESTATS.COLLECTIONTIME = ?";
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

		// The eight positions follow the setters in getStatementsForAdd. The insert lists no
		// column names, so the order must match the table.
		String prepareSqlStringForAdd = "insert into AM_TOMCATPERFORMANCESTATS values (  ?, ?, ?, ?, ?, ?, ?, ? )";
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;
	}
	
	/**
	* The function to get the TomcatPerformanceData Object from the database.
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
			throw new UserTransactionException(transactionexception.getMessage(), transactionexception);			
		}
		if (vector.isEmpty())
			return null;
			
		//getting resultset
		try
		{
			resultset = getResultSet(vector);
			if (resultset ==null)
				return null;

			properties = formProperties(resultset);
			if (properties == null )
				return null;

		}
		finally
		{
			// The wrapper is handed back to relapi on every path, before the result set is closed.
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
	 * This function uses the resultset to form the TomcatPerformanceData properties.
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
					properties.setProperty ("resourceID",  resultset.getInt("RESOURCEID")+ "");
					properties.setProperty ("RequestPerSecond",resultset.getLong("REQUESTPERSECOND")+ "");
					properties.setProperty ("TotalRequests",  resultset.getLong("TOTALREQUESTS")+ "");
					properties.setProperty ("AvgResponseTime",  resultset.getLong("AVGRESPONSETIME")+ "");
					properties.setProperty ("TotalBytes",resultset.getLong("TOTALBYTES")+ "");
					properties.setProperty ("AvgBytesPerSecond",resultset.getLong("AVGBYTESPERSECOND")+ "");
		
					properties.setProperty ("collectionTime",resultset.getLong("COLLECTIONTIME")+ "");
					
					flag=true;
				}

			}

		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			return null;
		}

		return flag ? properties : null;

	}

	/**
	*Sets the given properties on the TomcatPerformanceData object.
	*@param obj DBinterface object
	*@param p  Properties that muct have the properties of the Dbinterface
	*@return the same object
	*/	
	public Object fillPropertiesForObject(DBInterface obj, Properties p)
	{
		TomcatPerformanceData myobj = (TomcatPerformanceData)obj;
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
				preparedStatementForGet.setInt( 1, Integer.parseInt(args[0]) );
				preparedStatementForGet.setLong( 2, Long.parseLong(args[1]) );

				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				relapi.returnPreparedStatement(ps);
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
		Vector v  = new Vector();

		TomcatPerformanceData obj = (TomcatPerformanceData)dbObj;
		obj.getProperties();

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

		if( preparedStatementForAdd != null )
		{
			try
			{
				preparedStatementForAdd.setInt( 1, obj.getresourceID() );
				preparedStatementForAdd.setLong( 2, obj.getRequestPerSecond() );
				preparedStatementForAdd.setLong( 3, obj.getTotalRequests() );
				// The total response time bound at position 4 has no counterpart in
				// formProperties, so getObject never reads it back.
				preparedStatementForAdd.setLong( 4, obj.getTotalResponseTime() );
				preparedStatementForAdd.setLong( 5, obj.getAvgResponseTime() );
				preparedStatementForAdd.setLong( 6, obj.getTotalBytes() );
				preparedStatementForAdd.setLong( 7, obj.getAvgBytesPerSecond() );
				preparedStatementForAdd.setLong( 8, obj.getcollectionTime() );
				v.addElement(ps);
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				relapi.returnPreparedStatement(ps);
			}
		}
		return v;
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
	*  Hooks for filling custom properties into the data object; they do nothing here.
	* @param dbObj is the object that is returned to the calling application
	* @param rs the resultset after executing the prepared statement got by getStatementsForGet method.
	*/

	public void fillCustomProperties( DBInterface dbObj, ResultSet rs, int id ){}
	public void fillCustomProperties( DBInterface dbObj, ResultSet rs, PreparedStatement prstmt ){}
	public void fillCustomProperties( DBInterface dbObj, ResultSet rs, String str ){}
	public boolean fillProperties(DBInterface dbinterface,Properties properties){ return false;};


	/**
	* Returns an empty Vector; no custom statements are formed.
	* @param dbObj is the object got from the calling application
	* @return an empty Vector
	*/
	public Vector getCustomStatements(DBInterface dbObj,String[] args){
		Vector preparedStatementVector = new Vector();
		return preparedStatementVector;
	}
}
