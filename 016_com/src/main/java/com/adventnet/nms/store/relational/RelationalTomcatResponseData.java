/*
 * Stores and reads rows of AM_TOMCATRESPONSESTATS, each keyed by resource ID and collection time
 * and holding five long values from the RESPONSE1XX to RESPONSE5XX columns. init registers one
 * select and one insert with the RelationalAPI, once per class, and keeps their IDs in static
 * fields. The get and add methods fetch those statements by ID and bind their parameters.
 * getObject runs the select, turns the first row into Properties through formProperties and copies
 * them into a TomcatResponseData. Delete, update and the custom hooks build no statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatResponseData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalTomcatResponseData  extends RelationalCollectData 
{
        /**
         * Static, so shared by every instance of this class: once any instance has run init, later
         * init calls skip registration and reuse the two IDs below.
         */
        static boolean initialized = false;
        /**
         * Handle for the select statement, valid only after init has run; getStatementsForGet
         * passes it to relapi.fetchPreparedStatement.
         */
        static int psIDForGet;
        static int psIDForAdd;

	public void init(RelationalAPI relapi) {
		// The parent's init runs on every call, before the guard, so each instance gets that setup
		// even when another instance already registered the statements.
		super.init(relapi);
		if (initialized ) {
			return;
		}
		// getStatementsForGet binds both parameters: first the resource ID as an int, then the
		// collection time as a long.
		String prepareSqlStringForGet =  "select * from AM_TOMCATRESPONSESTATS "  +
				" where " +
				" AM_TOMCATRESPONSESTATS.RESOURCEID = ?"+
                " and AM_TOMCATRESPONSESTATS.COLLECTIONTIME = ?"  ;
		psIDForGet =  relapi.getPreparedStatementID( prepareSqlStringForGet );

		// The insert names no columns, so the seven values land in the table's column order, and
		// the setXxx calls in getStatementsForAdd must keep that order.
		String prepareSqlStringForAdd = "insert into AM_TOMCATRESPONSESTATS "+
				"values ( "+
				" "+
				"?, "+ //ResourceID
				"?, "+ //XX1
				"?, "+ //XX2
				"?, "+ //XX3
				"?, "+ //XX4
				"?, "+ //XX5
				"? "+ //CollectionTime
				" )";
		psIDForAdd = relapi.getPreparedStatementID( prepareSqlStringForAdd );

		// Set only after both IDs are stored, so if getPreparedStatementID throws, the flag stays
		// false and the next init registers again.
		initialized = true;

	}

        /**
         * Reads the row for args[0] (resource ID) and args[1] (collection time) into inf and
         * returns inf, or null when nothing was bound, no result set came back or no row matched.
         * For args {"7","5000"} the select binds RESOURCEID = 7 and COLLECTIONTIME = 5000.
         */
        public DBInterface getObject( DBInterface inf, String[] args) throws NmsStorageException,UserTransactionException {

		ResultSet resultset = null;
		Properties properties = null;
		Vector vector = null;
		try {
			vector = getStatementsForGet(args);
		} catch (TransactionException transactionexception) {
			throw new UserTransactionException(transactionexception.getMessage(), transactionexception);
		}
		// An empty vector means nothing was bound, and after an SQLException getStatementsForGet
		// has already handed the wrapper back, so this return comes before the try/finally.
		if (vector.isEmpty())
			return null;
		try {
			resultset = getResultSet(vector);
			if (resultset == null)
				return null;
			properties = formProperties(resultset);
			if (properties == null)
				return null;
		} finally {
			// Runs on every exit from the try, including the early null returns and query
			// exceptions, so getObject gives the wrapper fetched in getStatementsForGet back to
			// relapi exactly once.
			PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
			relapi.returnPreparedStatement(preparedstatementwrapper);
			// Close errors are printed and swallowed, so they cannot replace the result or an
			// exception already on its way out.
			try {
				if (resultset != null)
					resultset.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached only with non-null properties; inf must be a TomcatResponseData, or the cast in
		// fillPropertiesForObject throws ClassCastException.
		Object obj = fillPropertiesForObject( inf, properties );
		return (DBInterface) obj;
	}



	/**
	 * Runs the statement in element 0, the only one getStatementsForGet adds; getObject closes the
	 * result set.
	 */
	private ResultSet getResultSet(Vector vector ) throws NmsStorageException,UserTransactionException {

		ResultSet resultset = null;
		PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
		resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());

		return resultset;
	}

	/**
	 * Only the first row is copied, and later rows are read and ignored. With no rows, or on a
	 * read error (printed), this returns null.
	 */
	private Properties formProperties(ResultSet resultset )
        {
		Properties properties = new Properties();
                boolean flag = false;
                try  {
                        while ( resultset.next()){
                          if ( !flag ) {
                            // Keys differ from the column names: RESPONSE4XX is stored under XX4,
                            // so a RESPONSE4XX of 40 becomes "40" under XX4.
                            properties.setProperty("resourceID", resultset.getInt("RESOURCEID")+"");
                            properties.setProperty("XX1", resultset.getLong("RESPONSE1XX")+"");
                            properties.setProperty("XX2", resultset.getLong("RESPONSE2XX")+"");
                            properties.setProperty("XX3", resultset.getLong("RESPONSE3XX")+"");
                            properties.setProperty("XX4", resultset.getLong("RESPONSE4XX")+"");
                            properties.setProperty("XX5", resultset.getLong("RESPONSE5XX")+"");
                            properties.setProperty("collectionTime", resultset.getLong("COLLECTIONTIME") + "");                                   flag = true;
                            }
                        }
                }
                catch ( Exception exp) {
                        exp.printStackTrace();
                        return null;
                }
		return flag ? properties : null;
	}



        /**
         * Hands the Properties to the data object's setProperties and returns that same object.
         */
        public Object fillPropertiesForObject( DBInterface obj, Properties p ) {
		TomcatResponseData myobj = (TomcatResponseData)obj;
		myobj.setProperties(p);
		return myobj;
	}

	/**
	 * args[0] must parse as an int and args[1] as a long; a non-numeric value throws
	 * NumberFormatException, which is not caught here. Returns a one-element vector with the bound
	 * wrapper, or an empty one when the statement is null or binding throws SQLException.
	 */
	public Vector getStatementsForGet( String[] args) {
		Vector v = new Vector();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
		PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

		if ( preparedStatementForGet != null ) {
			try {
                                preparedStatementForGet.setInt(1, Integer.parseInt(args[0]) );
                                preparedStatementForGet.setLong(2, Long.parseLong(args[1]));
				v.addElement(ps);
			} catch ( SQLException sqle ) {
				sqle.printStackTrace();
				relapi.returnPreparedStatement(ps);
			}
		}
		return v;

	}

	/**
	 * Returns a one-element vector with the bound insert. After an SQLException it returns an
	 * empty vector and has already given the wrapper back to relapi. A wrapper bound without error
	 * is not given back here.
	 */
	public Vector getStatementsForAdd(DBInterface dbObj) {
		Vector v = new Vector();
		TomcatResponseData obj = (TomcatResponseData)dbObj;
                obj.getProperties();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

		if ( preparedStatementForAdd != null ) {
			try {
                                preparedStatementForAdd.setInt(1, obj.getresourceID() );
                                preparedStatementForAdd.setLong(2, obj.getXX1());
                                preparedStatementForAdd.setLong(3, obj.getXX2());
                                preparedStatementForAdd.setLong(4, obj.getXX3());
                                preparedStatementForAdd.setLong(5, obj.getXX4());
                                preparedStatementForAdd.setLong(6, obj.getXX5());
                                preparedStatementForAdd.setLong(7, obj.getcollectionTime() );
				v.addElement(ps);
			} catch ( SQLException sqle ) {
				sqle.printStackTrace();
				relapi.returnPreparedStatement(ps);
			}
		}
		return v;
	}

	/**
	 * Builds no statements, so no rows are deleted or updated through this method or
	 * getStatementsForUpdate.
	 */
	public Vector getStatementsForDelete( DBInterface dbObj ) {
     		return new Vector();
    	}


    public Vector getStatementsForUpdate( DBInterface dbObj ){
        return new Vector();
    }

    public void fillCustomProperties( DBInterface dbObj, ResultSet rs, int id ){
    }
    public void fillCustomProperties( DBInterface dbObj, ResultSet rs, PreparedStatement prstmt ){
    }
    public void fillCustomProperties( DBInterface dbObj, ResultSet rs, String str ){
    }
    /**
     * The custom hooks do nothing: no custom statements, no properties filled, and fillProperties
     * reports false.
     */
    public Vector getCustomStatements( DBInterface dbObj, String[] args ){
        return new Vector();
    }
    public boolean fillProperties( DBInterface dbinterface, Properties properties ){
        return false;
    }

}
