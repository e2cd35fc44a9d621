/*
 * Writes one thread pool sample from a WASThreadData object into AM_WAS_ThreadData using a
 * seven-parameter INSERT. The first init registers the statement and shares its ID through static
 * fields, so init has to be called before any add. fillProperties stores the Properties on the
 * object. getStatementsForAdd reads the ID, the create and destroy counts, active threads, pool
 * size, percent maxed and collection time, parses them and binds them in that order, and no read,
 * delete, update or custom statements are produced.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASThreadData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWASThreadData extends RelationalObject {

   static boolean initialized = false;
   static int psIDForAdd;

   public void init(RelationalAPI relapi) {
        super.init(relapi);

	if (initialized) return;

	String prepareSqlStringForAdd = "INSERT INTO AM_WAS_ThreadData VALUES (?,?,?,?,?,?,?)";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized = true;
   }

   public boolean fillProperties(DBInterface dbObj, Properties p) {
	// The cast comes before the null check, so an object of another type fails with
	// ClassCastException even when p is null.
	WASThreadData obj = (WASThreadData) dbObj;
	if (p == null) return false;

	obj.setProperties(p);
	return true;
   }

   public Vector getStatementsForGet(String[] args) {
        Vector v=new Vector();
	return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj) {
	WASThreadData obj = (WASThreadData) dbObj;
        Vector v=new Vector();
      	PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=null) {
		Properties p = obj.getProperties();
		try {
			String threadId = (String) p.get("ID");
			String threadCreates = (String) p.get("ThreadCreates");
			String threadDestroys = (String) p.get("ThreadDestroys");
			String activeThreads = (String) p.get("ActiveThreads");
			String poolSize = (String) p.get("PoolSize");
			String percentMaxed = (String) p.get("PercentMaxed");
			String colTime = (String) p.get("COLLECTIONTIME");
			// Position 1 is the ID, positions 2 to 6 take the counts as ints and position 7 the
			// collection time as a long, matching the seven placeholders.
			preparedStatementForAdd.setInt(1,Integer.parseInt(threadId));
			preparedStatementForAdd.setInt(2,Integer.parseInt(threadCreates));
			preparedStatementForAdd.setInt(3,Integer.parseInt(threadDestroys));
			preparedStatementForAdd.setInt(4,Integer.parseInt(activeThreads));
			preparedStatementForAdd.setInt(5,Integer.parseInt(poolSize));
			preparedStatementForAdd.setInt(6,Integer.parseInt(percentMaxed));
			preparedStatementForAdd.setLong(7,Long.parseLong(colTime));

			v.addElement(ps);
		}
		catch (SQLException sqle) {
			AMLog.warning("WebSphere : Exception setting preparedStatement for WASThreadData", sqle);
		}

	}
        // contains decides ownership: an absent wrapper means the statement was null or binding
        // failed, so relapi gets it back.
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
