/*
 * Stores and reads rows of AM_TOMCATSERVLETSTATS, each keyed by resource ID and collection time
 * and holding six long request, response-time and byte figures. init registers a select and an
 * insert with the RelationalAPI once per class and keeps their IDs in static fields.
 * getStatementsForGet and getStatementsForAdd fetch those statements by ID and bind the
 * parameters. getObject runs the select, reads the first row through formProperties and copies the
 * result into a TomcatServletData with setProperties. Delete, update and the custom hooks produce
 * nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatServletData;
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

public class RelationalTomcatServletData  extends RelationalCollectData 
{
        /**
         * Static, so shared by every instance: after the first successful init, later instances
         * skip registration and reuse psIDForGet and psIDForAdd.
         */
        static boolean initialized = false;
        static int psIDForGet;
        static int psIDForAdd;

	public void init(RelationalAPI relapi) {
		// The parent's init runs on every call, before the guard, so each instance gets that setup
		// even when the statements were already registered.
		super.init(relapi);
		if (initialized ) {
			return;
		}
		// Two parameters, both bound in getStatementsForGet: the resource ID as an int, then the
		// collection time as a long.
		String prepareSqlStringForGet =  "select * from AM_TOMCATSERVLETSTATS "  +
				" where " +
				" AM_TOMCATSERVLETSTATS.RESOURCEID = ?"+
                " and AM_TOMCATSERVLETSTATS.COLLECTIONTIME = ?"  ;
		psIDForGet =  relapi.getPreparedStatementID( prepareSqlStringForGet );


		// No column list, so the eight values bind in the table's column order. TotalResponseTime
		// is third and AvgResponseTime fourth, and getStatementsForAdd must bind them in that
		// order.
		String prepareSqlStringForAdd = "insert into AM_TOMCATSERVLETSTATS "+
				"values ( "+
				" "+
				"?, "+ //ResourceID
				"?, "+ //RequestPerSecond
				"?, "+ //TotalRequests
				"?, "+ //TotalResponseTime
				"?, "+ //AvgResponseTime
				"?, "+ //Total Bytes
				"?, "+ //AvgBytesPerSecond
				"? "+ //CollectionTime
				")";
		psIDForAdd = relapi.getPreparedStatementID( prepareSqlStringForAdd );


		// Set last, so an exception while registering leaves the flag false and the next init
		// registers again.
		initialized = true;

	}

	/**
	 * Fetches the row for args[0] (resource ID) and args[1] (collection time) and copies it into
	 * inf. Returns null when the lookup cannot be bound, the query yields no result set, no row
	 * matches or a column cannot be read.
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
		// Empty means no statement was bound; after a bind failure getStatementsForGet has already
		// handed the wrapper back, so this exit sits outside the finally.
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
			// Runs on every exit from the try, including the null returns and query exceptions, so
			// getObject gives the wrapper back to relapi once and closes any open result set.
			PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
			relapi.returnPreparedStatement(preparedstatementwrapper);
			// A close failure is printed, not thrown, so it cannot replace the value being
			// returned or an exception in flight.
			try {
				if (resultset != null)
					resultset.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Only reached with non-null properties; inf must be a TomcatServletData, or the cast in
		// fillPropertiesForObject throws ClassCastException.
		Object obj = fillPropertiesForObject( inf, properties );
		return (DBInterface) obj;
	}



	/**
	 * Queries the single wrapper that getStatementsForGet puts at index 0; the result set is
	 * closed in getObject's finally.
	 */
	private ResultSet getResultSet(Vector vector ) throws NmsStorageException,UserTransactionException {

		ResultSet resultset = null;
		PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
		resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());

		return resultset;
	}

       /**
        * At most one row is copied, and each value is stored as its decimal string. An empty
        * result or a read error (printed) gives null.
        */
       private Properties formProperties(ResultSet resultset )
        {
                Properties properties = new Properties();
                boolean flag = false;
                try  {
                        while ( resultset.next()){
                          if ( !flag ) {
                            // Columns are read by name, so this order need not match the table.
                            // For example, a TOTALBYTES of 2048 is stored as "2048" under the key
                            // TotalBytes.
                            properties.setProperty("resourceID", resultset.getInt("RESOURCEID")+"");
                            properties.setProperty("RequestPerSecond", resultset.getLong("REQUESTPERSECOND")+"");
                            properties.setProperty("TotalRequests", resultset.getLong("TOTALREQUESTS")+"");
                            properties.setProperty("AvgResponseTime", resultset.getLong("AVGRESPONSETIME")+"");
                            properties.setProperty("TotalBytes", resultset.getLong("TOTALBYTES")+"");
                            properties.setProperty("AvgBytesPerSecond", resultset.getLong("AVGBYTESPERSECOND")+"");
                            properties.setProperty("TotalResponseTime", resultset.getLong("TOTALRESPONSETIME")+"");
                            properties.setProperty("collectionTime", resultset.getLong("COLLECTIONTIME") + "");
                                   flag = true;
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
         * Passes the Properties to the data object's setProperties and returns that same object.
         */
        public Object fillPropertiesForObject( DBInterface obj, Properties p ) {
                TomcatServletData myobj = (TomcatServletData)obj;
                myobj.setProperties(p);
                return myobj;
        }

        /**
         * args[0] must parse as an int and args[1] as a long; otherwise NumberFormatException
         * escapes, since only SQLException is caught. Gives a one-element vector with the bound
         * wrapper, or an empty vector when the statement is null or binding fails.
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
	 * Binds all eight insert values from the data object and returns the wrapper in a one-element
	 * vector. On SQLException the wrapper goes back to relapi and the vector is empty. A wrapper
	 * bound without error is not given back here.
	 */
	public Vector getStatementsForAdd(DBInterface dbObj) {
		Vector v = new Vector();
		TomcatServletData obj = (TomcatServletData)dbObj;
                obj.getProperties();
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

		if ( preparedStatementForAdd != null ) {
			try {
               			// Positions 4 and 5 take TotalResponseTime then AvgResponseTime, matching
               			// the insert. Both are longs, so swapping them would silently store each
               			// value in the other's column.
               			preparedStatementForAdd.setInt(1, obj.getresourceID() );
               			preparedStatementForAdd.setLong(2, obj.getRequestPerSecond());
               			preparedStatementForAdd.setLong(3, obj.getTotalRequests());
               			preparedStatementForAdd.setLong(4, obj.getTotalResponseTime());
               			preparedStatementForAdd.setLong(5, obj.getAvgResponseTime());
               			preparedStatementForAdd.setLong(6, obj.getTotalBytes());
               			preparedStatementForAdd.setLong(7, obj.getAvgBytesPerSecond());
               			preparedStatementForAdd.setLong(8, obj.getcollectionTime() );
				v.addElement(ps);
			} catch ( SQLException sqle ) {
				sqle.printStackTrace();
				relapi.returnPreparedStatement(ps);
			}
		}
		return v;
	}


	/**
	 * Returns no statements, so this class deletes nothing, and getStatementsForUpdate below
	 * updates nothing.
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
     * Produces no custom statements; like the fillCustomProperties overloads, it leaves the
     * database untouched.
     */
    public Vector getCustomStatements( DBInterface dbObj, String[] args ){
        return new Vector();
    }

    /**
     * Always reports false and fills nothing.
     */
    public boolean fillProperties( DBInterface dbinterface, Properties properties ){
        return false;
    }
}
