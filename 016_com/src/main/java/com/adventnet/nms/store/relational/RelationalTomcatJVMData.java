package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatJVMData;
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
 * Stores JVM memory samples in TomcatJVMStats. Delete, update and custom statements are always
 * empty.
 */
public class RelationalTomcatJVMData extends RelationalCollectData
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
	
	public RelationalTomcatJVMData()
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

		String prepareSqlStringForGet = "select * from TomcatJVMStats  where  TomcatJVMStats.RESOURCEID = ? and TomcatJVMStats.COLLECTIONTIME = ?";
		psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

		// The five positions are resource ID, memory used, memory free, memory total and
		// collection time, in the order bound by getStatementsForAdd.
		String prepareSqlStringForAdd = "insert into TomcatJVMStats values (  ?, ?, ?, ?, ? )";
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

		initialized = true;
	}
	
	/**
	* The function to get the TomcatJVMData Object from the database.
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
	 * This function uses the resultset to form the TomcatJVMData properties.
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
					properties.setProperty ("memused",resultset.getLong("MEMUSED")+ "");
					properties.setProperty ("memfree",  resultset.getLong("MEMFREE")+ "");
					properties.setProperty ("memtotal",  resultset.getLong("MEMTOTAL")+ "");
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
	*Sets the given properties on the TomcatJVMData object.
	*@param obj DBinterface object
	*@param p  Properties that muct have the properties of the Dbinterface
	*@return the same object
	*/	
	public Object fillPropertiesForObject(DBInterface obj, Properties p)
	{
		TomcatJVMData myobj = (TomcatJVMData)obj;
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
		TomcatJVMData obj = (TomcatJVMData)dbObj;
		obj.getProperties();

		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

		if( preparedStatementForAdd != null )
		{
			try
			{
				// The binding order must match the column order of TomcatJVMStats, since the
				// insert lists no column names.
				preparedStatementForAdd.setInt( 1, obj.getresourceID() );
				preparedStatementForAdd.setLong( 2, obj.getmemused() );
				preparedStatementForAdd.setLong( 3, obj.getmemfree() );
				preparedStatementForAdd.setLong( 4, obj.getmemtotal() );
				preparedStatementForAdd.setLong( 5, obj.getcollectionTime() );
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

	public void fillCustomProperties( DBInterface dbObj, ResultSet rs ,int id){}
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
