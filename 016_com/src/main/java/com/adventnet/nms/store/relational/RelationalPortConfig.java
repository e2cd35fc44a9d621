/*
 * Maps a port-monitor configuration between PortConfig objects and the AM_PORTCONFIG table, on top
 * of the resource configuration that the parent class stores. init lets the parent prepare its
 * statements, then prepares this class's three statements once and keeps their IDs in static
 * fields. getObject binds a resource name and a component name, runs the joined query, copies the
 * first row into Properties and applies them to the PortConfig. The add and delete builders append
 * one AM_PORTCONFIG statement to the parent's list, while the update builder contributes nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.portmonitoring.datacollection.PortConfig;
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

public class RelationalPortConfig extends RelationalResourceConfig
{
    //Prepared statement Identifiers
 static boolean initialized = false;
 /**
  * These static IDs hide the same-named fields of RelationalResourceConfig, so methods declared
  * there keep using the parent's statements and the methods here use the port statements.
  */
 static int psIDForGet;
 static int psIDForAdd;
 static int psIDForDelete;
 public RelationalPortConfig()
 {
 
 }
 public void init(RelationalAPI relapi)
 {
 // The parent is initialised before the early return, so it is set up on every call, even after
 // the port statements exist.
 super.init(relapi);
 if(initialized)
 {
 return ;
 }
 // Parameter 1 is the resource name and parameter 2 the component name; TARGETNAME from
 // InetService is stored later as HOST.
 String prepareSqlStringForGet = "select CollectData.* , AM_PORTCONFIG.* , InetService.TARGETNAME from AM_PORTCONFIG , CollectData , AM_ManagedObject , InetService " +
	"where ( AM_ManagedObject.RESOURCENAME = CollectData.RESOURCENAME and AM_ManagedObject.TYPE = CollectData.RESOURCETYPE " +
	"and  AM_ManagedObject.RESOURCEID=AM_PORTCONFIG.RESOURCEID and InetService.NAME=CollectData.RESOURCENAME " +
	"and CollectData.RESOURCENAME = ? and CollectData.COMPONENTNAME = ?)";	
	 psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);
	 // The three values follow the table's column order: resource ID, command and search, as
	 // getStatementsForAdd binds them.
	 String prepareSqlStringForAdd = "insert into AM_PORTCONFIG values (  ?, ?, ? )";
			
	 psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	 String prepareSqlStringForDelete = "delete from AM_PORTCONFIG where (RESOURCEID = ?)";
	 psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);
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
	// An empty list means the get statement could not be bound and has already gone back to the
	// pool, so there is nothing to run or release.
	if (vector.isEmpty())
	return null;
	try {
	resultset= getResultSet(vector);
		if (resultset== null )
		return null;
	properties = formProperties(resultset);
	if (properties==null)
	return null;
	}
	finally
	{
	// This hands the get statement back to the pool and closes the result set on every exit,
	// including the early null returns and any exception from the query.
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
	// Only the first row is copied, and the flag makes any later rows be read and ignored.
	// setProperty throws on a null value, so a NULL string column ends the copy at that key and
	// the partly filled Properties is still returned.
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
		// getInt gives 0 for a NULL column, so these numeric keys hold "0" rather than failing.
		properties.setProperty("pollInterval",resultset.getInt("POLLINTERVAL") + "");
		properties.setProperty("applnDiscPort",resultset.getInt("APPLNDISCPORT") + "");
		properties.setProperty("command",resultset.getString("COMMAND"));
		properties.setProperty("search",resultset.getString("SEARCH"));
		properties.setProperty("RESOURCEID",resultset.getInt("RESOURCEID") + "");
		properties.setProperty("HOST",resultset.getString("TARGETNAME"));
		
flag =true;
}		}
		
	}catch(Exception exp)
	{exp.printStackTrace();}
	return properties;
	}
	
public Object fillPropertiesForObject(DBInterface obj, Properties p) 
	{
		
		PortConfig myobj = (PortConfig)obj;
		myobj.setProperties(p) ;
		return myobj;
	}
		public Vector getStatementsForGet(String[] args)
 {
	 Vector v = new Vector();
// The wrapper stays checked out only if it ends up in the returned list; otherwise the contains
// check below hands it back. args needs at least two entries.
PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
			PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
			if(preparedStatementForGet != null)
			{
				try
				{
				preparedStatementForGet.setString(1,args[0]);
				preparedStatementForGet.setString(2,args[1]);
				v.addElement(ps);
				}
				catch (SQLException sqle)
				{
				  sqle.printStackTrace();
				}
			}
			if(!v.contains(ps))
			relapi.returnPreparedStatement(ps);

 return v;
 }
 
 public Vector getStatementsForAdd(DBInterface dbObj)
     {
		 Vector v = super.getStatementsForAdd(dbObj);
        ResourceConfig c = (ResourceConfig)dbObj;
PortConfig obj =(PortConfig) dbObj;
 //retrieves the prepared statement from cache;
PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
			PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
			
			 // getID looks up RESOURCEID in AM_ManagedObject by name and type, sleeping a second
			 // before and during each attempt. The parent's add builder has already called it
			 // once, so a port add pauses for at least four seconds.
			 int id = getID(c.getResourceName(),c.getResourceType());
			if(preparedStatementForAdd != null)
			{
				try
				{
	preparedStatementForAdd.setInt(1,id);
					preparedStatementForAdd.setString(2,db2str(obj.getcommand()));
					preparedStatementForAdd.setString(3,db2str(obj.getsearch()));
					v.addElement(ps);
				}
				catch (SQLException sqle)
				{
				  sqle.printStackTrace();
				}
			}
			// If binding failed, the wrapper is not in the list and is released here; on success
			// the caller holds it along with the parent's statements.
			if(!v.contains(ps))
			relapi.returnPreparedStatement(ps);

			return v;
 }
 
 public Vector getStatementsForDelete(DBInterface dbObj)
     {
		 Vector v = super.getStatementsForDelete(dbObj);
        PortConfig obj = (PortConfig)dbObj;
 
PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
			PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
			if(preparedStatementForDelete != null)
			{
				try{
				// The numeric resource ID is bound as a string.
				preparedStatementForDelete.setString(1, String.valueOf(obj.getresourceID()));
									v.addElement(ps);
				}catch(Exception e)
				{e.printStackTrace();}
			}
			if(!v.contains(ps))
			relapi.returnPreparedStatement(ps);
	
		return v;
 }
 
/**
 * Returns an empty list without calling the parent, so updating a port config produces no
 * statements for any table.
 */
public Vector getStatementsForUpdate(DBInterface dbObj)
     {

		return new Vector();
 }			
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
