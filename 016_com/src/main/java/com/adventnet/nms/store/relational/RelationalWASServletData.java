/*
 * Builds the insert of one servlet sample into AM_WAS_ServletData from the Properties carried by a
 * WASServletData object. The first init of the class registers a six-parameter INSERT and keeps
 * its ID in static state shared by all instances. getStatementsForAdd then borrows that statement
 * from relapi, binds the parsed values and returns it in a vector. fillProperties must have stored
 * the Properties first, since getStatementsForAdd reads them back, and reads, updates and deletes
 * come back empty.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASServletData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWASServletData extends RelationalObject {

   static boolean initialized = false;
   static int psIDForAdd;

   public void init(RelationalAPI relapi) {
        super.init(relapi);

        if (initialized) return;

        String prepareSqlStringForAdd = "INSERT INTO AM_WAS_ServletData VALUES (?,?,?,?,?,?)";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
        initialized = true;
   }

   public boolean fillProperties(DBInterface dbObj, Properties p) {
	WASServletData obj = (WASServletData) dbObj;
	// A null map returns false without touching the object.
	if (p == null) return false;

	obj.setProperties(p);
	return true;
   }

   public Vector getStatementsForGet(String[] args) {
        Vector v=new Vector();
	return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj) {
	WASServletData obj = (WASServletData) dbObj;
        Vector v=new Vector();
      	PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=null) {
		Properties p = obj.getProperties();
		try {
			String servletId = (String) p.get("ID");
			String totalRequests = (String) p.get("TotalRequests");
			String responseTime = (String) p.get("ResponseTime");
			String numErrors = (String) p.get("NumErrors");
			String concurrentRequests = (String) p.get("ConcurrentRequests");
			String colTime = (String) p.get("COLLECTIONTIME");
			preparedStatementForAdd.setInt(1,Integer.parseInt(servletId));
			preparedStatementForAdd.setInt(2,Integer.parseInt(totalRequests));
			// Response time is bound as a long while the counters are ints; for example
			// "3000000000" fits setLong, but as a counter it would make parseInt throw because it
			// exceeds 2147483647.
			preparedStatementForAdd.setLong(3,Long.parseLong(responseTime));
			preparedStatementForAdd.setInt(4,Integer.parseInt(numErrors));
			preparedStatementForAdd.setInt(5,Integer.parseInt(concurrentRequests));
			preparedStatementForAdd.setLong(6,Long.parseLong(colTime));

			v.addElement(ps);
		}
		catch (SQLException sqle) {
			AMLog.warning("WebSphere : Exception setting preparedStatement for WASServletData", sqle);
		}

	}
        // A wrapper left out of the vector, after a null statement or an SQLException, is returned
        // to relapi; an added one leaves with the vector.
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
