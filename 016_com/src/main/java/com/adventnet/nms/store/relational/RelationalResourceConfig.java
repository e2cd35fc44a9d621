/*
 * Stores a user name, an encoded password, a database name and an error message per resource in
 * AM_RESOURCECONFIG, keyed by the RESOURCEID that AM_ManagedObject holds for the resource's name
 * and type. init loads the HostDetails metadata, then prepares five statements once and keeps
 * their IDs in static fields. The add, delete and update builders each fetch a pooled statement,
 * bind it and append it to the parent's list, while the get builder starts a new list. When
 * binding fails, every wrapper in the list goes back to the pool before a RuntimeException is
 * thrown. getObject runs the get statement and applies the first row to the ResourceConfig.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalResourceConfig extends RelationalCollectData
{
    //Prepared statement Identifiers
 static boolean initialized = false;
 /**
  * These IDs are static, so every instance shares one set, and the initialized flag makes
  * preparation happen only once.
  */
 static int psIDForGet;
 static int psIDForAdd;
 static int psIDForDelete;
    static int psIDForUpdate;
    static int psIDForGetID;
	private MetaDataInfo metaDataInfo = null;
 public RelationalResourceConfig()
 {
 
 }
 public void init(RelationalAPI relapi)
 {
 super.init(relapi);
	// This is set on every call, before the initialized check, because getUpdateStr reads it to
	// build the update statement and getStatementsForUpdate passes it to setValuesForUpdate.
	metaDataInfo = RelationalUtil.getMetaData("HostDetails");
 if(initialized)
 {
 return ;
 }
 // The query selects by resource name alone, with no component filter; PASSWORD is decoded in SQL
 // through DBQueryUtil and aliased back to its column name so that formProperties can read it.
 String prepareSqlStringForGet = "select AM_RESOURCECONFIG.RESOURCEID,"+
				"AM_RESOURCECONFIG.USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD,AM_RESOURCECONFIG.DATABASENAME,AM_RESOURCECONFIG.ERRORMSG,"+
				" CollectData.* , AM_ManagedObject.* "+" ,"+" InetService.TARGETNAME from AM_RESOURCECONFIG , CollectData , AM_ManagedObject , InetService " +
	"where ( AM_ManagedObject.RESOURCENAME = CollectData.RESOURCENAME and "+
				"AM_ManagedObject.RESOURCEID = AM_RESOURCECONFIG.RESOURCEID and "+
				"AM_ManagedObject.TYPE= CollectData.RESOURCETYPE and CollectData.RESOURCENAME = ? and InetService.NAME=AM_ManagedObject.RESOURCENAME)";

	 psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	 // The password is stored encoded, as the get above decodes it.
	 String prepareSqlStringForAdd = "insert into AM_RESOURCECONFIG values (  ?, ?, "+DBQueryUtil.encode("?")+", ?, ? )";
			
	 psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	 String prepareSqlStringForDelete = "delete from AM_RESOURCECONFIG where (RESOURCEID = ?)";
	 psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);
		// Built from the HostDetails metadata, so the order of its placeholders follows that
		// metadata's columns and keys.
		String prepareSqlStringForUpdate = getUpdateStr();
		psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);
		// getID uses this lookup to find the ID that links the config row to the managed object.
		String prepareSqlStringForGetID = "select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?";
		psIDForGetID = relapi.getPreparedStatementID(prepareSqlStringForGetID);
	 initialized  = true;
	
	}
	
public DBInterface getObject(DBInterface inf,String args[]) throws NmsStorageException, UserTransactionException
{
	
	ResultSet resultset = null;
	Properties properties = null;
	Vector vector = null;
	try {
	vector = getStatementsForGet(args);
	}
	catch(TransactionException transactionexception)
	{
		throw new UserTransactionException(transactionexception.getMessage(),transactionexception);
	}
	// The finally block releases the get statement and closes the result set on every exit, so the
	// row is copied into Properties before either happens.
	try {
	resultset= getResultSet(vector);
		if (resultset== null )
		return null;
	// formProperties returns null when no row matched, and getObject then returns null without
	// touching inf.
	properties = formProperties(resultset);
	if (properties==null)
	return null;
	}
	finally
	{
	PreparedStatementWrapper preparedstatementwrapper =(PreparedStatementWrapper) vector.elementAt(0);
			relapi.returnPreparedStatement(preparedstatementwrapper);
	
			try
			{
				if(resultset != null)
				{
					resultset.close();			
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
	}
	Object obj = fillPropertiesForObject(inf,properties);
	return (DBInterface)obj;


}
private ResultSet getResultSet(Vector vector) throws NmsStorageException,UserTransactionException
{
	ResultSet resultset = null;
	PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
			resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
	return resultset; 
}

private Properties formProperties(ResultSet resultset)
{
	Properties properties = new Properties();
	boolean flag =false;
	try{
	// Only the first row is copied; any later rows are read and skipped.
	while(resultset.next())
	{
		if(!flag)
		{
				
	properties.setProperty("resourceName",resultset.getString("RESOURCENAME"));
			properties.setProperty("componentName",resultset.getString("COMPONENTNAME"));
	properties.setProperty("displayName",resultset.getString("DISPLAYNAME"));
	properties.setProperty("targetAddress",resultset.getString("TARGETADDRESS"));

	
	properties.setProperty("resourceType",resultset.getString("RESOURCETYPE"));
			properties.setProperty("configClass",resultset.getString("CONFIGCLASS"));
			properties.setProperty("dcClass",resultset.getString("DCCLASS"));
	properties.setProperty("dcXmlName",resultset.getString("DCXMLNAME"));
			properties.setProperty("dcDtdName",resultset.getString("DCDTDNAME"));
	properties.setProperty("active",resultset.getString("ACTIVE"));
	

	properties.setProperty("storeData",resultset.getString("STOREDATA"));
	properties.setProperty("configured",resultset.getString("CONFIGURED"));
 // Integer columns read with getInt become "0" when they are NULL.
 properties.setProperty("pollInterval", 	resultset.getInt("POLLINTERVAL") + "");
 properties.setProperty("applnDiscPort",resultset.getInt("APPLNDISCPORT") + "");
	properties.setProperty("RESOURCEID",resultset.getInt("RESOURCEID") + "");
	properties.setProperty("USERNAME",nullToEmpty(resultset.getString("USERNAME")));
	// A NULL password, user name, database name or error message becomes an empty string because
	// setProperty rejects null. Any other NULL string column throws, and the catch leaves the
	// remaining keys unset.
	if(resultset.getString("PASSWORD") != null)
	 properties.setProperty("PASSWORD",resultset.getString("PASSWORD"));
	else
	 properties.setProperty("PASSWORD","");
	properties.setProperty("DATABASENAME",nullToEmpty(resultset.getString("DATABASENAME")));
	properties.setProperty("ERRORMSG",nullToEmpty(resultset.getString("ERRORMSG")));
	properties.setProperty("HOST",resultset.getString("TARGETNAME"));
	properties.setProperty("DCSTARTED",resultset.getInt("DCSTARTED")+"");
flag =true;
}		}
		
	}catch(Exception exp)
	{exp.printStackTrace();}
	// Properties is empty when no row matched or when the very first key failed; returning null
	// lets getObject report either case as no object.
	return properties.isEmpty() ? null : properties;
	}

private static String nullToEmpty(String value)
{
	return value == null ? "" : value;
}

// Hands back every wrapper of a statement list that is not passed on, the parent's included.
private void returnPreparedStatements(Vector v)
{
	for (int i = 0; i < v.size(); i++)
		relapi.returnPreparedStatement((PreparedStatementWrapper)v.elementAt(i));
}
	
public Object fillPropertiesForObject(DBInterface obj, Properties p) 
	{
		
		ResourceConfig myobj = (ResourceConfig)obj;
		myobj.setProperties(p) ;
		return myobj;
	}
		/**
		 * Binds the resource name from args[0]. A binding error is logged, the wrapper goes back
		 * to the pool and an exception is thrown, so a caller only receives a bound statement.
		 */
		public Vector getStatementsForGet(String[] args)
 {
	 Vector v = new Vector();
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
			PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
			if(preparedStatementForGet != null)
			{
				try
				{
				preparedStatementForGet.setString(1,args[0]);
				v.addElement(ps);
				}
				catch (SQLException sqle)
				{AMLog.fatal("DataCollection : Exception setting prepared statement for  " + "RelationalResourceConfig " + args[0] + ",:" + sqle);
            sqle.printStackTrace();
				  relapi.returnPreparedStatement(ps);
				  throw new RuntimeException("Exception setting prepared statement for RelationalResourceConfig", sqle);
				  
				}
			}

 return v;
 }
 
 /**
  * Appends the AM_RESOURCECONFIG insert after the parent's statements. The five values bind in the
  * insert's placeholder order, and the password is passed as given and encoded by the SQL.
  */
 public Vector getStatementsForAdd(DBInterface dbObj)
     {
		 Vector v = super.getStatementsForAdd(dbObj);
        ResourceConfig obj = (ResourceConfig)dbObj;
 //retrieves the prepared statement from cache;
PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
			PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
			
			 // getID runs before the null check, so the lookup and its pauses happen even when no
			 // statement gets bound.
			 int id = getID(obj.getResourceName(),obj.getResourceType());
			if(preparedStatementForAdd != null)
			{
				try
				{
	preparedStatementForAdd.setInt(1,id);
					preparedStatementForAdd.setString(2,db2str(obj.getUserName()));
					preparedStatementForAdd.setString(3,db2str(obj.getPassword()));
					preparedStatementForAdd.setString(4,db2str(obj.getDatabaseName()));
					preparedStatementForAdd.setString(5,db2str(obj.getErrorMsg()));
					v.addElement(ps);
				}
				catch (SQLException sqle)
				{
				  sqle.printStackTrace();
				  // The failed wrapper is added first so that returnPreparedStatements releases it
				  // together with the parent's wrappers.
				  v.addElement(ps);
				  returnPreparedStatements(v);
				  throw new RuntimeException("Exception setting prepared statement for RelationalResourceConfig", sqle);
				}
			}

			return v;
 }
 
 /**
  * Sleeps one second, then loops: each pass sleeps another second, binds the pooled lookup and
  * reads the first column of the first row. A missing row or any exception leaves id at -1 and
  * starts another pass, so the method returns only once an ID other than -1 is read. With the row
  * present on the third pass, the call takes about four seconds.
  */
 public int getID(String name, String type)
 {
	int id = -1;
		try
		{
			Thread.sleep(1000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	 while(id==-1)
	 {
	 
	 PreparedStatementWrapper ps = null;
	 ResultSet rs = null;
	 try
	 {
		try
		{
			Thread.sleep(1000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			ps = relapi.fetchPreparedStatement(psIDForGetID);
			PreparedStatement preparedStatementForGetID = ps.getPreparedStatement();
			preparedStatementForGetID.setString(1,name);
			preparedStatementForGetID.setString(2,type);
			rs = relapi.query(preparedStatementForGetID);
		  if(rs != null && rs.next())
		  {
		  
		id  = rs.getInt(1);
		  }
	 }
	 catch(Exception e)
	 {e.printStackTrace();}
	 finally
	 {
		 // Each pass closes its result set and returns the statement before the next attempt, so
		 // no pooled statement is held between retries.
		 try
		 {
			 if(rs != null)
			 {
				 rs.close();
			 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 if(ps != null)
		 {
			 relapi.returnPreparedStatement(ps);
		 }
	 }
	 }
	 return id;
 }
 
 public Vector getStatementsForDelete(DBInterface dbObj)
     {
		 Vector v = super.getStatementsForDelete(dbObj);
        ResourceConfig obj = (ResourceConfig)dbObj;
 
PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
			PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
			if(preparedStatementForDelete != null)
			{
				try{
				// The numeric resource ID is bound as a string.
				preparedStatementForDelete.setString(1, String.valueOf(obj.getresourceID()));
									v.addElement(ps);
				}catch(Exception e)
				{e.printStackTrace();
				v.addElement(ps);
				returnPreparedStatements(v);
				throw new RuntimeException("Exception setting prepared statement for RelationalResourceConfig", e);}
			}
	
		return v;
 }
 
/**
 * Binds the statement built by getUpdateStr from the object's Properties, through
 * setValuesForUpdate and the HostDetails metadata.
 */
public Vector getStatementsForUpdate(DBInterface dbObj)
     {
		 ResourceConfig obj = (ResourceConfig)dbObj;
		 Vector v = super.getStatementsForUpdate(dbObj);
				PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
			PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
getID(obj.getResourceName(),obj.getResourceType());
			if(preparedStatementForUpdate != null)
			{
				Properties p = obj.getProperties();
				try
				{
					setValuesForUpdate(metaDataInfo,preparedStatementForUpdate,p);
					v.addElement(ps);
				}
				catch (SQLException sqle)
				{
					 ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for  " + "ResourceConfig :"),sqle);  

				  sqle.printStackTrace();
				  v.addElement(ps);
				  returnPreparedStatements(v);
				  throw new RuntimeException("Exception setting prepared statement for ResourceConfig", sqle);
				}
			}
			return v;
 }

/**
 * Builds an UPDATE for the metadata table. Each non-key column becomes "name = ?", joined by
 * commas, except that index 1 inside the loop becomes "name =encode(?,'<ENCODEKEY>')". A WHERE
 * clause then ANDs each primary key as "key = ?". For non-key columns A, B, C and key K the result
 * is UPDATE T SET A = ?,B =encode(?,'<ENCODEKEY>'),C = ? WHERE (K = ? ). With only two non-key
 * columns the loop stops at index 0, so index 1 takes the last-column branch without encode. The
 * table needs at least one non-key column and one key column.
 */
String getUpdateStr()
	{
					String[] pkeys=metaDataInfo.getPrimaryKeys();
					String[] columnNames = metaDataInfo.getNonPrimaryKeys();
	String updateString = "UPDATE  "  + metaDataInfo.getTableName() + " SET ";
		int numOfColumns = columnNames.length;					for (int i = 0;i < numOfColumns-1 ; i++)
					{
							if(i==1)
							{
							updateString += ("" + RelationalUtil.getAlias(columnNames[i]) + " =encode(?,'"+Constants.ENCODEKEY+"'),");
							}
							else
							updateString += ("" + RelationalUtil.getAlias(columnNames[i]) + " = ?,");					}
	
					updateString += ("" + RelationalUtil.getAlias(columnNames[numOfColumns-1]) + " = ?");
					updateString += " WHERE (";

					for(int i=0;i<pkeys.length-1;i++)
					{
						String keyName=pkeys[i];
						updateString += ( "" + RelationalUtil.getAlias(keyName) + "" + " = ?"+" AND ");
					}
	
					String keyName=pkeys[pkeys.length-1];
					updateString += ( "" + RelationalUtil.getAlias(keyName)+ ""  + " = ?"+" )");
	return updateString;
	}			
							/**
							 * These hooks do nothing here: the custom fill methods ignore their
							 * arguments, getCustomStatements returns an empty list and
							 * fillProperties returns false.
							 */
							public void fillCustomProperties(DBInterface dbObj, ResultSet rs,int id) 
						{
							
						}
						public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt)
					    {
						  
						}
						public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String str)
						{
						  
						}
						public Vector getCustomStatements(DBInterface dbObj, String args[])
						{
						  return new Vector();
						}
						public boolean fillProperties(DBInterface dbinterface, Properties properties)
						{
						
						return false;
						}
}
