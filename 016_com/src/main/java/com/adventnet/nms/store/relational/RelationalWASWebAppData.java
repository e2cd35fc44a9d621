/*
 * Stores one web application session sample from a WASWebAppData object as a row of
 * AM_WAS_WebAppData through a five-parameter INSERT. The first init registers that SQL and keeps
 * its ID statically for all instances. fillProperties attaches the Properties, and
 * getStatementsForAdd reads the ID, created and invalidated sessions, affinity breaks and
 * collection time, then parses and binds them by position. The remaining builders return empty
 * vectors, and the fillCustomProperties overloads do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASWebAppData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalWASWebAppData extends RelationalObject {

   static boolean initialized = false;
   static int psIDForAdd;

   public void init(RelationalAPI relapi) {
        super.init(relapi);

        if (initialized) return;

        String prepareSqlStringForAdd = "INSERT INTO AM_WAS_WebAppData VALUES (?,?,?,?,?)";
	psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
        initialized = true;
   }

   public boolean fillProperties(DBInterface dbObj, Properties p) {
	WASWebAppData obj = (WASWebAppData) dbObj;
	if (p == null) return false;

	// The Properties are stored as given with no key checked, so a missing key only surfaces when
	// getStatementsForAdd parses it.
	obj.setProperties(p);
	return true;
   }

   public Vector getStatementsForGet(String[] args) {
       Vector v=new Vector();
	return v;
   }

   public Vector getStatementsForAdd(DBInterface dbObj) {
	WASWebAppData obj = (WASWebAppData) dbObj;
        Vector v=new Vector();
      	PreparedStatementWrapper ps=relapi.fetchPreparedStatement(psIDForAdd);
	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	if (preparedStatementForAdd !=null) {
		Properties p = obj.getProperties();
		try {
			String webAppId = (String) p.get("ID");
			String createdSessions = (String) p.get("CreatedSessions");
			String invalidatedSessions = (String) p.get("InvalidatedSessions");
			String affinityBreaks = (String) p.get("AffinityBreaks");
			String colTime = (String) p.get("COLLECTIONTIME");
			// Positions 1 to 4 are ints and 5 is a long; for example ID "7", sessions "120" and
			// "30", breaks "0" and time "12345" bind as 7, 120, 30, 0 and 12345L.
			preparedStatementForAdd.setInt(1,Integer.parseInt(webAppId));
			preparedStatementForAdd.setInt(2,Integer.parseInt(createdSessions));
			preparedStatementForAdd.setInt(3,Integer.parseInt(invalidatedSessions));
			preparedStatementForAdd.setInt(4,Integer.parseInt(affinityBreaks));
			preparedStatementForAdd.setLong(5,Long.parseLong(colTime));

			v.addElement(ps);
		}
		catch (SQLException sqle) {
			AMLog.warning("WebSphere : WebApp --> Exception setting preparedStatement for WASWebAppData", sqle);
		}

	}
        // A null statement or an SQLException leaves the wrapper outside the vector, so it is
        // returned to relapi; otherwise the caller receives it.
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
