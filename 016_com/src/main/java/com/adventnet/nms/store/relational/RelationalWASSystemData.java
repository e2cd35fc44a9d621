/*
 * Persists one system-level sample of CPU use and free memory from a WASSystemData object as a row
 * of AM_WAS_SystemData. The five-placeholder INSERT is registered on the first init only, and its
 * ID is held statically. getStatementsForAdd fetches that statement and binds values parsed from
 * the object's Properties. It then either hands the wrapper to the caller or returns it to relapi,
 * and everything except adds produces an empty vector.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASSystemData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWASSystemData extends RelationalObject {

   static boolean initialized = false;
   static int psIDForAdd;

   public void init(RelationalAPI relapi) {
	super.init(relapi);

	// Later instances skip registration but keep the relapi set by super.init above.
	if (initialized) return;

	String prepareSqlStringForAdd = "INSERT INTO AM_WAS_SystemData VALUES (?,?,?,?,?)";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized = true;
   }

   public boolean fillProperties(DBInterface dbObj, Properties p) {
	WASSystemData obj = (WASSystemData) dbObj;
	if (p == null) return false;

	obj.setProperties(p);
	return true;
   }

   public Vector getStatementsForGet(String[] args) {
        Vector v=new Vector();
	return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj) {
	WASSystemData obj = (WASSystemData) dbObj;
        Vector v=new Vector();
	PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=null) {
		Properties p = obj.getProperties();
		try {
			// Set the database specific object variables to the PreparedStatement here
			String systemId = (String) p.get("ID");
			String cpuUtilization = (String) p.get("CpuUtilization");
			String freeMemory = (String) p.get("FreeMemory");
			String avgCpuUtilization = (String) p.get("AvgCpuUtilization");
			String colTime = (String) p.get("COLLECTIONTIME");
			// Each value arrives as a String and is parsed here; CpuUtilization, FreeMemory and
			// AvgCpuUtilization must be whole numbers, so "12.5" makes parseInt throw
			// NumberFormatException, which the catch below does not cover.
			preparedStatementForAdd.setInt(1,Integer.parseInt(systemId));
			preparedStatementForAdd.setInt(2,Integer.parseInt(cpuUtilization));
			preparedStatementForAdd.setInt(3,Integer.parseInt(freeMemory));
			preparedStatementForAdd.setInt(4,Integer.parseInt(avgCpuUtilization));
			preparedStatementForAdd.setLong(5,Long.parseLong(colTime));

			v.addElement(ps);
		}
		catch (SQLException sqle) {
			AMLog.warning("Exception setting preparedStatement for WASSystemData", sqle);
		}

	}
        // The vector holds the wrapper only once all five parameters were bound; after a null
        // statement or an SQLException it goes back to relapi here.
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
