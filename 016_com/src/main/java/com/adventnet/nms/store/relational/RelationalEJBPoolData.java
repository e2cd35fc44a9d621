/*
 * Writes EJBPoolData objects as rows of the AM_EJBPoolData table, with insert as the only
 * operation that yields a statement. init registers an INSERT sized to the table's column metadata
 * once per class. getStatementsForAdd checks that statement out, binds the object's properties
 * after removing two keys, and returns it in a Vector. The get, update and delete methods return
 * empty Vectors.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalEJBPoolData extends RelationalObject
{
	/**
	 * Class-wide, so psIDForAdd comes from the RelationalAPI passed to the first init and is
	 * reused by all later instances.
	 */
	static boolean initialized = false;
	static int psIDForAdd;
	private MetaDataInfo metaDataInfo = null;
	
	public void init(RelationalAPI relapi)
	{
		super.init(relapi);
		metaData = RelationalUtil.getMetaData("AM_EJBPoolData");
		metaDataInfo =RelationalUtil.getMetaData("AM_EJBPoolData");
		
		if(initialized)
		{
			return;
		}
		
		// Placed after the metadata assignment because getInsertString reads metaDataInfo.
		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
		initialized = true;
	}
	
	/**
	 * Returns false when p is null or is missing resourceName or componentName. Otherwise it
	 * stores p on the object unchanged.
	 */
	public boolean fillProperties(DBInterface dbObj, Properties p)
	{
		EJBPoolData obj = (EJBPoolData)dbObj;
		
		if((p == null)
				|| (p.getProperty("resourceName") == null)
				|| (p.getProperty("componentName") == null))
		{
			return false;
		}
		
		obj.setProperties(p);
		return true;
	}
	
	public Vector getStatementsForGet(String[] args)
	{
		Vector v = new Vector();
		return v;
	}
	
	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		EJBPoolData obj = (EJBPoolData)dbObj;
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd != null)
		{
	        // componentName and type are removed so that setValuesForInsert binds only the other
	        // entries.
	        Properties p = obj.getProperties();
	        p.remove("componentName");
	        p.remove("type");
	        try
	        {	
	        	setValuesForInsert(metaDataInfo,preparedStatementForAdd, p);
	            
	            v.addElement(ps);
	        }
	        catch(SQLException sqle)
	        {
	            // The failure goes to standard error and is not rethrown. The caller gets an empty
	            // Vector, and the wrapper is released below.
	            System.err.println(new StringBuffer().append("Exception setting preparedStatement for WLSJDBCData :").append(sqle).toString());
	            sqle.printStackTrace();
	        }
	    }
	    // Once the wrapper is in the Vector it is the caller's to return; otherwise it is returned
	    // to relapi here.
	    if(!v.contains(ps))
	    	relapi.returnPreparedStatement(ps);
	    return v;
	}
	
	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		Vector v = new Vector();
		return v;
	}
	
	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		Vector v = new Vector();
		return v;
	    
	}

	
	/**
	 * Yields N placeholders for N columns. With 5 columns the loop appends "?," four times and the
	 * last step adds "? )", giving INSERT INTO <table> VALUES (?,?,?,?,? ).
	 */
	String getInsertString()
	{
		int numOfCols = metaDataInfo.getColumnNames().length;
		String insertString =new StringBuffer().append("INSERT INTO ").append(metaDataInfo.getTableName()).append(" VALUES (").toString();
		for(int i=0;i<numOfCols-1;i++)
		{
			insertString =new StringBuffer().append(insertString).append("?,").toString();
		}
		insertString =new StringBuffer().append(insertString).append("? )").toString();
		return insertString;
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){}
	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){}
	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String str){}
	public Vector getCustomStatements(DBInterface dbObj, String[] args){return new Vector();}
	
}
