/*
 * Maps one transaction sample held by a WASTransactionData object onto an eight-column INSERT into
 * AM_WAS_TransactionData. On the first init the SQL is registered with relapi, and the returned ID
 * is kept in a static field. getStatementsForAdd later fetches that statement, parses each String
 * property into a number and binds it by position, returning the wrapper in a vector on success.
 * fillProperties has to supply the Properties beforehand, and the other builders return empty
 * vectors.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASTransactionData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWASTransactionData extends RelationalObject {

   static boolean initialized = false;
   static int psIDForAdd;

   public void init(RelationalAPI relapi) {
        super.init(relapi);

        // Repeat calls return here after super.init, so the SQL is registered once per class no
        // matter how many instances exist.
        if (initialized) return;
        String prepareSqlStringForAdd = "INSERT INTO AM_WAS_TransactionData VALUES (?,?,?,?,?,?,?,?)";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
	initialized = true;
   }

   public boolean fillProperties(DBInterface dbObj, Properties p) {
	WASTransactionData obj = (WASTransactionData) dbObj;
	if (p == null) return false;

	obj.setProperties(p);
	return true;
   }

   public Vector getStatementsForGet(String[] args) {
        Vector v=new Vector();
	return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj) {
	WASTransactionData obj = (WASTransactionData) dbObj;
        Vector v=new Vector();
      	PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	// A null statement skips binding, leaving the vector empty so the wrapper is returned below.
	if (preparedStatementForAdd !=null) {
		Properties p = obj.getProperties();
		try {
			String transactionId = (String) p.get("ID");
			String globalCommitDuration = (String) p.get("GlobalCommitDuration");
			String globalTransCommitted = (String) p.get("GlobalTransCommitted");
			String globalTransRolledBack = (String) p.get("GlobalTransRolledBack");
			String localTransCommitted = (String) p.get("LocalTransCommitted");
			String localTransRolledBack = (String) p.get("LocalTransRolledBack");
			String numOptimization = (String) p.get("NumOptimization");
			String colTime = (String) p.get("COLLECTIONTIME");
			// Eight placeholders, eight bindings: ID, commit duration, global commits and
			// rollbacks, local commits and rollbacks, optimization count, then collection time as
			// a long. A new column needs a matching placeholder in the SQL in init.
			preparedStatementForAdd.setInt(1,Integer.parseInt(transactionId));
			preparedStatementForAdd.setInt(2,Integer.parseInt(globalCommitDuration));
			preparedStatementForAdd.setInt(3,Integer.parseInt(globalTransCommitted));
			preparedStatementForAdd.setInt(4,Integer.parseInt(globalTransRolledBack));
			preparedStatementForAdd.setInt(5,Integer.parseInt(localTransCommitted));
			preparedStatementForAdd.setInt(6,Integer.parseInt(localTransRolledBack));
			preparedStatementForAdd.setInt(7,Integer.parseInt(numOptimization));
			preparedStatementForAdd.setLong(8,Long.parseLong(colTime));

			v.addElement(ps);
		}
		catch (SQLException sqle) {
			AMLog.warning("WebSphere : Exception setting preparedStatement for WASTransactionData", sqle);
		}

	}
        // A wrapper left out of the vector is handed back to relapi; an included one travels to
        // the caller.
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
