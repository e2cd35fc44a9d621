/*
 * Builds inserts of cluster data held by a WLSClusterData object into AM_WLS_ClusterData, deriving
 * the SQL and the bindings from table metadata instead of fixed columns. init looks up the
 * metadata on every call, then on the first call builds an INSERT with one placeholder per column
 * and registers it. fillProperties accepts Properties only when resourceName and componentName are
 * present. getStatementsForAdd strips componentName and type and passes the rest to
 * setValuesForInsert.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSClusterData extends RelationalObject {

	static boolean initialized = false;
	static int psIDForAdd;
	/**
	 * Per-instance table metadata, set on every init; getInsertString and getStatementsForAdd
	 * depend on it, so init must run first.
	 */
	private MetaDataInfo metaDataInfo = null;
	
	public void init(RelationalAPI relapi) {
		super.init(relapi);
		metaData = RelationalUtil.getMetaData("AM_WLS_ClusterData");
		metaDataInfo = RelationalUtil.getMetaData("AM_WLS_ClusterData");
		// The metadata lookups sit above this check so every instance gets them, not just the
		// first.
		if (initialized) return;
		
		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
		initialized = true;
	}

	public boolean fillProperties(DBInterface dbObj, Properties p) {
		WLSClusterData obj = (WLSClusterData) dbObj;
		if (p == null) return false;
		// Either key missing returns false and the Properties are not attached.
		if ( p.getProperty("resourceName") == null ) return false;
		if ( p.getProperty("componentName") == null ) return false;
		obj.setProperties(p);
		return true;
	}

	public Vector getStatementsForGet(String [] args) {
		Vector v=new Vector();
		return v;
	}

	public Vector getStatementsForAdd(DBInterface dbObj) {
		WLSClusterData obj = (WLSClusterData) dbObj;
		Vector v=new Vector();
		PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if (preparedStatementForAdd !=null) {
			Properties p = obj.getProperties();
			// These keys are removed from the Properties returned by getProperties before binding,
			// so only the remaining keys reach setValuesForInsert.
			p.remove("componentName");
			p.remove("type");
			try {
				setValuesForInsert(metaDataInfo,preparedStatementForAdd, p);	
				v.addElement(ps);
			}
			catch (SQLException sqle) {
				System.err.println("Exception setting preparedStatement for WLSClusterData :"+sqle);
				sqle.printStackTrace();
			}
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj) {
		Vector v=new Vector();
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj) {
		Vector v=new Vector();
		return v;
	}

	// Builds "INSERT INTO <table> VALUES (?,...,? )" with one placeholder per column
	String getInsertString() {
		// For a 4-column table the loop adds "?," three times and the last step adds "? )", giving
		// "INSERT INTO AM_WLS_ClusterData VALUES (?,?,?,? )"; zero columns would still give one
		// placeholder.
		int numOfCols = metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
		for(int i=0;i< numOfCols-1;i++) {
			insertString += "?,";
		}
		insertString += "? )";
		return insertString;
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id) {
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt) {
	}

	public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key) {
	}

	public Vector getCustomStatements(DBInterface dbObj, String[] args) {
		return new Vector();
	}
}
