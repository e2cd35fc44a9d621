/*
 * Stores and reads rows of AM_TOMCATTHREADSTATS, each holding busy, current, maximum and
 * maximum-spare thread counts for one resource at one collection time. init registers a select and
 * an insert with the RelationalAPI once per class and keeps their IDs in static fields, so it must
 * run before any get or add call. getStatementsForGet and getStatementsForAdd fetch those
 * statements by ID and bind parameters from the arguments or the TomcatThreadData. getObject runs
 * the select, converts the first row to Properties and copies them into the given object with
 * setProperties. Delete, update and the custom hooks build no statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatThreadData;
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

public class RelationalTomcatThreadData  extends RelationalCollectData
{
        /**
         * Static, so it covers every instance: only the first successful init registers the
         * statements, and later instances reuse the IDs below.
         */
        static boolean initialized = false;
        /**
         * Handle for the select; it means nothing until init has run, and getStatementsForGet
         * fetches a wrapper with it.
         */
        static int psIDForGet;
        /**
         * Handle for the insert, set together with psIDForGet and fetched in getStatementsForAdd.
         */
        static int psIDForAdd;

        public void init(RelationalAPI relapi) {
                // The parent's init runs on every call, before the guard, so each instance gets
                // that setup even when the statements are already registered.
                super.init(relapi);
                if (initialized ) {
                        return;
                }
                // getStatementsForGet binds the two parameters: RESOURCEID as an int and
                // COLLECTIONTIME as a long.
                String prepareSqlStringForGet =  "select * from AM_TOMCATTHREADSTATS "  +
                                " where " +
                                " AM_TOMCATTHREADSTATS.RESOURCEID = ?"+
                " and AM_TOMCATTHREADSTATS.COLLECTIONTIME = ?"  ;
                psIDForGet =  relapi.getPreparedStatementID( prepareSqlStringForGet );

                // No column list, so the six values bind in table column order: maxsparethreads
                // comes before maxthreads, and getStatementsForAdd binds them in that order.
                String prepareSqlStringForAdd = "insert into AM_TOMCATTHREADSTATS "+
                                "values ( "+
                                " "+
                                "?, "+ //ResourceID
                                "?, "+ //busythreads
                                "?, "+ //currentthreads
                                "?, "+ //maxsparethreads
                                "?, "+ //maxthreads
                                "? "+ //CollectionTime
                                ")";
                psIDForAdd = relapi.getPreparedStatementID( prepareSqlStringForAdd );

                // Set only after both IDs are stored, so a failure while registering leaves init
                // retryable.
                initialized = true;

        }

        /**
         * Looks up the row whose RESOURCEID is args[0] and COLLECTIONTIME is args[1], then fills
         * inf through fillPropertiesForObject. Returns null if the lookup could not be bound, the
         * query produced no result set or a column could not be read.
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
                // An empty vector means nothing was bound. After an SQLException,
                // getStatementsForGet already gave the wrapper back to relapi, so getObject
                // returns before the finally that gives it back.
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
                        // Runs on every path out of the try: a null result set, a null from
                        // formProperties, a query exception or success. Each time, the wrapper
                        // goes back to relapi and any result set is closed.
                        PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
                        relapi.returnPreparedStatement(preparedstatementwrapper);
                        // A failing close is printed and swallowed, so it never replaces the
                        // return value or an exception already thrown.
                        try {
                                if (resultset != null)
                                        resultset.close();
                        } catch (Exception ex) {
                                ex.printStackTrace();
                        }
                }
                // properties is non-null here; inf must be a TomcatThreadData, or the cast in
                // fillPropertiesForObject throws ClassCastException.
                Object obj = fillPropertiesForObject( inf, properties );
                return (DBInterface) obj;
        }



        /**
         * getStatementsForGet adds exactly one wrapper, so index 0 is the bound select; closing
         * the returned result set is left to getObject.
         */
        private ResultSet getResultSet(Vector vector ) throws NmsStorageException,UserTransactionException {

                ResultSet resultset = null;
                PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
                resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());

                return resultset;
        }

        /**
         * Reads columns by name, so the order of the calls here need not match the table. Only the
         * first row counts. For example, a BUSYTHREADS of 12 becomes the string "12". No rows give
         * null, and so does a read error.
         */
        private Properties formProperties(ResultSet resultset )
        {
                Properties properties = new Properties();
                boolean flag = false;
                try  {
                        while ( resultset.next()){
                          if ( !flag ) {
                            properties.setProperty("resourceID", resultset.getInt("RESOURCEID")+"");
                            properties.setProperty("busythreads", resultset.getLong("BUSYTHREADS")+"");
                            properties.setProperty("currentthreads", resultset.getLong("CURRENTTHREADS")+"");
                            // maxthreads is stored before maxsparethreads here while the insert
                            // binds them the other way round; Properties keeps no order, so only
                            // the key names matter to setProperties.
                            properties.setProperty("maxthreads", resultset.getLong("MAXTHREADS")+"");
                            properties.setProperty("maxsparethreads", resultset.getLong("MAXSPARETHREADS")+"");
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
         * Gives the Properties to the data object's setProperties and returns that same object.
         */
        public Object fillPropertiesForObject( DBInterface obj, Properties p ) {
                TomcatThreadData myobj = (TomcatThreadData)obj;
                myobj.setProperties(p);
                return myobj;
        }

        /**
         * For args {"7","5000"} this binds RESOURCEID = 7 and COLLECTIONTIME = 5000. A non-numeric
         * arg throws NumberFormatException, which is not caught here. A null statement or an
         * SQLException yields an empty vector; after an SQLException the wrapper has already been
         * given back.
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
         * Binds six values from the data object in the insert's column order and returns the
         * wrapper in a one-element vector. On SQLException the wrapper is given back to relapi and
         * the vector is empty. A wrapper bound without error is not given back here.
         */
        public Vector getStatementsForAdd(DBInterface dbObj) {
                Vector v = new Vector();
                TomcatThreadData obj = (TomcatThreadData)dbObj;
                obj.getProperties();
                PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
                PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

                if ( preparedStatementForAdd != null ) {
                        try {
                                preparedStatementForAdd.setInt(1, obj.getresourceID() );
                                preparedStatementForAdd.setLong(2, obj.getbusythreads());
                                preparedStatementForAdd.setLong(3, obj.getcurrentthreads());
                                // Position 4 is maxsparethreads and 5 is maxthreads, as in the
                                // insert. Both are longs, so swapping the calls would store the
                                // two counts in each other's columns with no error.
                                preparedStatementForAdd.setLong(4, obj.getmaxsparethreads());
                                preparedStatementForAdd.setLong(5, obj.getmaxthreads());
                                preparedStatementForAdd.setLong(6, obj.getcollectionTime() );
                                v.addElement(ps);
                        } catch ( SQLException sqle ) {
                                sqle.printStackTrace();
                                relapi.returnPreparedStatement(ps);
                        }
                }
                return v;
        }

        /**
         * Returns no statements, so no rows are deleted through this class's statement builders.
         */
        public Vector getStatementsForDelete( DBInterface dbObj ) {
                return new Vector();
        }


    /**
     * Likewise empty: stored rows are only inserted and read, never updated here.
     */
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
     * Builds no custom statements; like the empty fillCustomProperties overloads above, it leaves
     * data untouched.
     */
    public Vector getCustomStatements( DBInterface dbObj, String[] args ){
        return new Vector();
    }
    /**
     * Fills nothing and always reports false.
     */
    public boolean fillProperties( DBInterface dbinterface, Properties properties ){
        return false;
    }
}
