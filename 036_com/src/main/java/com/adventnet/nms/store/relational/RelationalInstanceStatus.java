/*
 * Builds and binds the JDBC statements for the InstanceStatus table from an InstanceStatus model
 * object. The first init call registers the select, insert, update and delete SQL with
 * RelationalAPI and keeps their IDs in static fields shared by all instances. Each
 * getStatementsFor* method fetches the wrapper by ID, binds values and returns it alone in a new
 * Vector, or returns an empty Vector when no statement is available or binding fails. The select
 * is keyed on resource, component and collection time, while update and delete are keyed only on
 * resource and component.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.oracle.datacollection.server.model.InstanceStatus;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class defines all the SQL statements related to 
 *  the InstanceStatus table
 */

public class RelationalInstanceStatus extends RelationalObject 
{

	private static boolean initialized = false;
	private static int psIDForGet;
	private static int psIDForAdd;
	private static int psIDForDelete;
	private static int psIDForUpdate;
	private MetaDataInfo metaDataInfo = null;

	/**
	 * Intializes Table and Field names
	 */
	public void init(RelationalAPI relapi) 
	{
		super.init(relapi);
		metaData = RelationalUtil.getMetaData("InstanceStatus");	//NO I18N
		// Assigned before the initialized check so every instance gets the metadata that
		// getInsertString and setValuesForInsert read, even when the statements are already
		// registered.
		metaDataInfo = RelationalUtil.getMetaData("InstanceStatus");	//NO I18N
		String prepareSqlStringForGet;

		if (initialized) 
		{
			return;
		}

		// Three placeholders: resource, component and COLLECTIONTIME, which getStatementsForGet
		// binds in that order, all as strings.
		prepareSqlStringForGet = "select * from InstanceStatus where ((" //NO I18N

				+" "+RelationalUtil.getAlias("resourceName")+" = ? )"
				+" and ( "+RelationalUtil.getAlias("componentName")+" = ? )" //NO I18N
				+" and ( COLLECTIONTIME = ? ))"; //NO I18N

		psIDForGet=relapi.getPreparedStatementID(prepareSqlStringForGet);

		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd=relapi.getPreparedStatementID(prepareSqlStringForAdd);

		// Six value columns are followed by two key columns; getStatementsForUpdate binds 1 to 6
		// from the object's getters and 7 to 8 from its names, so the two must change together.
		// Because there is no collection-time filter, the update applies to every row for that
		// resource and component.
		String prepareSqlStringForUpdate ="update InstanceStatus set "
			+""+RelationalUtil.getAlias("dbsize")+""+" = ?,"
			+""+RelationalUtil.getAlias("avgExecs")+""+" = ?,"
			+""+RelationalUtil.getAlias("avgUsers")+""+" = ?,"
			+""+RelationalUtil.getAlias("reads")+""+" = ?,"
			+""+RelationalUtil.getAlias("writes")+""+" = ?,"
			+""+RelationalUtil.getAlias("blockSize")+""+" = ?" 
			+" where (" //NO I18N
			+""+"( "+RelationalUtil.getAlias("resourceName")+" = ? )"
			+" and ( "+RelationalUtil.getAlias("componentName")+" = ? ))"; //NO I18N

		psIDForUpdate=relapi.getPreparedStatementID(prepareSqlStringForUpdate);

		String prepareSqlStringForDelete = "delete from InstanceStatus where (( " //NO I18N

				+RelationalUtil.getAlias("resourceName")+" = ? )"
				+" and ( "+RelationalUtil.getAlias("componentName")+" = ? ))"; //NO I18N

		psIDForDelete=relapi.getPreparedStatementID(prepareSqlStringForDelete);
		// Set last, so a failure before this point lets the next init call repeat the
		// registration.
		initialized = true;
	}


	/**
	 * fills Properties
	 * @param p java.util.Properties
	 */
	public boolean fillProperties(DBInterface dbObj , Properties p)
	{
		// Returns false when p is null or lacks resourceName or componentName; otherwise it copies
		// both keys and the Properties onto the object.
		InstanceStatus obj = (InstanceStatus) dbObj;
		boolean parsed = true;
		if ((p == null) || (p.getProperty("resourceName") == null) || //NO I18N
				(p.getProperty("componentName") == null))			//NO I18N
			return false;

		obj.setResourceName(p.getProperty("resourceName"));	//NO I18N
		obj.setComponentName(p.getProperty("componentName")); //NO I18N

		obj.setProperties(p);
		return parsed;
	}

	

	public Vector getStatementsForGet(String[] args)
	{
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
		if(preparedStatementForGet == null)
		{
			return v;
		}
		try
		{
			// args needs at least three entries; a shorter array throws
			// ArrayIndexOutOfBoundsException, which the SQLException handler does not catch.
			preparedStatementForGet
			.setString( 1 , args[0] );

			preparedStatementForGet
			.setString( 2 , args[1] );

			preparedStatementForGet
			.setString( 3 , args[2] );

			v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
			
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting prepared statement for InstanceStatus ")+args,sqle);
		}
		return v;
	}

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
		InstanceStatus obj = (InstanceStatus)dbObj;

		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if(preparedStatementForAdd == null)
		{
			return v;
		}
		Properties p = obj.getProperties();
		// The "type" entry is removed before setValuesForInsert reads the Properties, so it is
		// never bound into the insert.
		String type = (String)p.remove("type");

		try
		{
			setValuesForInsert(metaDataInfo,preparedStatementForAdd, p);
			v.addElement(ps);
		}
		catch(SQLException sqle)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for InstanceStatus :"),sqle);
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		InstanceStatus obj = (InstanceStatus)dbObj;

		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
		if(preparedStatementForDelete == null)
		{
			return v;
		}
		try
		{
			preparedStatementForDelete
			.setString ( 1 , obj.getResourceName() );

			preparedStatementForDelete
			.setString ( 2 , obj.getComponentName() );

			v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for InstanceStatus :"),sqle);
		}
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		InstanceStatus obj = (InstanceStatus)dbObj;


		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
		PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
		if(preparedStatementForUpdate == null)
		{
			return v;
		}

		try
		{
			// Java types follow the columns: dbsize, reads and writes are bound as long, while
			// avgExecs, avgUsers and blockSize are bound as int.
			preparedStatementForUpdate
			.setLong( 1 , obj.getDbsize() );

			preparedStatementForUpdate
			.setInt( 2 , obj.getAvgExecs() );

			preparedStatementForUpdate
			.setInt( 3 , obj.getAvgUsers() );

			preparedStatementForUpdate
			.setLong( 4 , obj.getReads() );

			preparedStatementForUpdate
			.setLong( 5 , obj.getWrites() );

			preparedStatementForUpdate
			.setInt( 6 , obj.getBlockSize() );

			// The two key values pass through db2str before they are bound as the WHERE
			// parameters.
			preparedStatementForUpdate
			.setString( 7 , db2str(obj.getResourceName()) );




			preparedStatementForUpdate
			.setString( 8 , db2str(obj.getComponentName()) );



			v.addElement(ps);
		} 
		catch(SQLException sqle)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for InstanceStatus :"),sqle);
		}
		return v;
	}

	/**
	 * No extra columns are read from a result set in any of these overloads.
	 */
	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int index) 
	{
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt) 
	{
		
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String str) 
	{
	}

	/**
	 * An empty Vector means there are no custom statements for this table.
	 */
	public Vector getCustomStatements(DBInterface dbObj, String[] args) 
	{
		Vector v = new Vector();
		return v;
	}
	
	/**
	 * Every placeholder is plain, with no encoding; four metadata columns give INSERT INTO table
	 * VALUES (?,?,?,? ).
	 */
	String getInsertString()
	{
        int numOfCols = metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
		for(int i=0;i<numOfCols-1;i++)
			insertString = insertString + "?,";
		insertString = insertString + "? )";
		return insertString;
	}
}
