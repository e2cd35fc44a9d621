/*
 * Converts one JVM memory sample held in a WASJVMData object into a single bound INSERT on
 * AM_WAS_JVMData. init registers the SQL once and keeps its ID in a static field, so it must run
 * before getStatementsForAdd. fillProperties attaches the collected Properties to the object, and
 * getStatementsForAdd parses them and binds them by position. Every other statement request yields
 * an empty vector.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASJVMData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWASJVMData extends RelationalObject {

   /**
    * Static, so all instances share one registration: the first init registers the SQL and later
    * ones reuse psIDForAdd.
    */
   static boolean initialized = false;
   static int psIDForAdd;

   public void init(RelationalAPI relapi) {
	// Called before the flag check so each instance still gets the RelationalAPI that
	// getStatementsForAdd uses.
	super.init(relapi);

	if (initialized) return;

	String prepareSqlStringForAdd = "INSERT INTO AM_WAS_JVMData VALUES (?,?,?,?,?,?)";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized = true;
   }

   public boolean fillProperties(DBInterface dbObj, Properties p) {
	WASJVMData obj = (WASJVMData) dbObj;
	if (p == null) return false;

	obj.setProperties(p);
	return true;
   }

   public Vector getStatementsForGet(String[] args) {
        Vector v=new Vector();
	return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj) {
	WASJVMData obj = (WASJVMData) dbObj;
        Vector v=new Vector();
	PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=null) {
		Properties p = obj.getProperties();
		try {
			// Set the database specific object variables to the PreparedStatement here
			String jvmId = (String) p.get("ID");
			String totalMemory = (String) p.get("TotalMemory");
			String freeMemory = (String) p.get("FreeMemory");
			String usedMemory = (String) p.get("UsedMemory");
			String uptime = (String) p.get("UpTime");
			String colTime = (String) p.get("COLLECTIONTIME");
			// Order follows the table columns: ID, total, free and used memory, uptime, then
			// collection time as a long. A missing or non-numeric value makes parseInt throw
			// NumberFormatException, which this catch does not handle.
			preparedStatementForAdd.setInt(1,Integer.parseInt(jvmId));
			preparedStatementForAdd.setInt(2,Integer.parseInt(totalMemory));
			preparedStatementForAdd.setInt(3,Integer.parseInt(freeMemory));
			preparedStatementForAdd.setInt(4,Integer.parseInt(usedMemory));
			preparedStatementForAdd.setInt(5,Integer.parseInt(uptime));
			preparedStatementForAdd.setLong(6,Long.parseLong(colTime));

			v.addElement(ps);
		}
		catch (SQLException sqle) {
			AMLog.warning("Websphere : Exception setting preparedStatement for WASJVMData", sqle);
		}

	}
        // If the statement was null or binding failed, the wrapper is not in the vector and is
        // handed back to relapi; otherwise it goes to the caller inside the vector.
        if(!v.contains(ps))
        	relapi.returnPreparedStatement(ps);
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
