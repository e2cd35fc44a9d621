/*
 * Persists AM_WLS_WebAppData rows using one prepared INSERT whose ID is kept in a static field
 * shared by all instances. init must be called first: it loads the table metadata, builds the
 * INSERT text from it and registers that text once. fillProperties stores validated properties on
 * the data object, and getStatementsForAdd binds them into the statement; the other builders
 * return empty vectors.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWLSWebAppData extends RelationalObject {
	/**
	 * Shared flag that lets only the first init register the statement.
	 */
	static boolean initialized = false;
	static int psIDForAdd;

	private MetaDataInfo metaDataInfo = null;

	public void init(RelationalAPI relapi) {
		super.init(relapi);
		// Both the inherited field and metaDataInfo receive the same table metadata.
		metaData = RelationalUtil.getMetaData("AM_WLS_WebAppData");
		metaDataInfo = RelationalUtil.getMetaData("AM_WLS_WebAppData");

		if (initialized)
			return;

		// Ordered after the metadata lookup, since getInsertString reads metaDataInfo.
		String prepareSqlStringForAdd = getInsertString();
		psIDForAdd = relapi.getPreparedStatementID(
		    prepareSqlStringForAdd);
		initialized = true;
	}

	public boolean fillProperties(DBInterface dbObj, Properties p) {
		WLSWebAppData obj = (WLSWebAppData) dbObj;
		// Both resourceName and componentName are required; otherwise false is returned and
		// nothing is set.
		if (p != null &&p.getProperty("resourceName") != null
		    &&p.getProperty("componentName") != null) {
			obj.setProperties(p);
			return true;
		}
		else {
			return false;
		}
	}

	public Vector getStatementsForGet(String args[]) {
		Vector v = new Vector();
		return v;
	}

	public Vector getStatementsForAdd(DBInterface dbObj) {
		WLSWebAppData obj = (WLSWebAppData) dbObj;
		Vector v = new Vector();

		// Relies on psIDForAdd having been set by an earlier init.
		PreparedStatementWrapper ps = relapi
		    .fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd =
		    ps.getPreparedStatement();

		// If no statement is wrapped, the empty vector is returned unchanged.
		if (preparedStatementForAdd != null) {
			Properties p = obj.getProperties();
			// Removing these two keys keeps them out of the bound values.
			p.remove("componentName");
			p.remove("type");
			try {
				setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
				v.addElement(ps);
			}
			catch (SQLException sqle) {
				System.err.println(
				    "Exception setting preparedStatement for WLSJDBCData :"
				        + sqle);
				sqle.printStackTrace();
			}
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj) {
		Vector v = new Vector();
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj) {
		Vector v = new Vector();
		return v;
	}

	/**
	 * Builds one "?" per column, the last appended after the loop: five columns give five
	 * placeholders.
	 */
	String getInsertString() {
		int numOfCols = metaDataInfo.getColumnNames().length;
		String insertString = "INSERT INTO " + metaDataInfo.getTableName()
		    + " VALUES (";
		for (int i = 0; i < numOfCols - 1; i++) {
			insertString = insertString + "?,";
		}
		insertString = insertString + "? )";
		return insertString;
	}

	public void fillCustomProperties(
	    DBInterface dbObj,
	    ResultSet rs,
	    int id) {
	}

	public void fillCustomProperties(
	    DBInterface dbObj,
	    ResultSet rs,
	    PreparedStatement prstmt) {
	}

	public void fillCustomProperties(
	    DBInterface dbObj,
	    ResultSet rs,
	    String key) {
	}

	public Vector getCustomStatements(
	    DBInterface dbObj,
	    String args[]) {
		return new Vector();
	}
}
