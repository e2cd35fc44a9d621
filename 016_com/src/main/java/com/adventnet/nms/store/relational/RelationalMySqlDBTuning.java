/*
 * Stores and reads MySQL database tuning samples in the AM_MYSQLDBTUNING table, one row per
 * resource and collection time. init registers a select keyed on RESOURCEID and COLLECTIONTIME and
 * a five-column insert once per class, and keeps their IDs in static fields shared by every
 * instance. getObject runs the select built by getStatementsForGet, turns the first matching row
 * into Properties with formProperties, and applies them to the supplied data object.
 * getStatementsForAdd binds the object's getters into the insert. Update and delete produce no
 * statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlDBTuning;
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

public class RelationalMySqlDBTuning extends RelationalCollectData {

        /**
         * Once set, later init calls keep the statement IDs registered by the first call.
         */
        static boolean initialized =  false;
        /**
         * Pool IDs for the select and the insert, assigned once in init.
         */
        static int psIDForGet   ;
        static int psIDForAdd;

        public RelationalMySqlDBTuning() {
                super();
        }


        /** 
	* Overriding the overloaded method.
	 */
	@Override
        public void init(RelationalAPI relapi) {

                super.init(relapi);

                if(initialized) {
                        return;
                }

                String prepareSqlStringForGet        = "";
                String prepareSqlStringForAdd        = "";

                prepareSqlStringForGet =
                        "select * from AM_MYSQLDBTUNING "
                        + " where "
                        + " AM_MYSQLDBTUNING.RESOURCEID = ?"
                        + " and AM_MYSQLDBTUNING.COLLECTIONTIME = ?";
                psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);


                // The insert names no columns, so the five placeholders must match the table's
                // column order: resource ID, database name, table count, size, collection time.
                prepareSqlStringForAdd ="insert into AM_MYSQLDBTUNING "
                         + "values ( "
                         + " ?, ?, ?, ?, ? "
                         + ")";

                psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

                initialized = true;
        }


        /** 
	* overriding  the abstract method..
	*/
	public  DBInterface getObject( DBInterface inf,String[] args)
                                    throws NmsStorageException,
                                                UserTransactionException {

                ResultSet resultset = null;
                Vector vector       = null;

                Properties properties = null;

                Object obj = null;

                try      {
                          // args must hold the resource ID and the collection time as numeric
                          // strings; TransactionException from building the statement is rethrown
                          // as UserTransactionException with the same message and cause.
                          vector = this.getStatementsForGet(args);
                        } catch(TransactionException transactionexception) {
                        throw new UserTransactionException(transactionexception.getMessage(),transactionexception);
                }
                // No statement was prepared, and getStatementsForGet has already returned the
                // wrapper, so there is nothing to query or release.
                if (vector.isEmpty()) {
                        return null;
                }

                try
                {
                   resultset = getResultSet(vector);
                   if(resultset == null) {
                   return null;
                   }
                    properties = formProperties(resultset);
                    if(properties == null) {
                    return null;
                    }
                }
                finally {
                   // This runs on every path, including the early null returns, so the pooled
                   // wrapper is always handed back. An empty vector returned null above.
                   PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
                   relapi.returnPreparedStatement(preparedstatementwrapper);
                     // The result set is closed after the wrapper is returned, and a failure while
                     // closing is only printed.
                     try {
                       if(resultset != null) {
                         resultset.close();
                        }
                    }catch(Exception ex){ex.printStackTrace();}
                }

                // With no matching row, properties is empty rather than null, so the object still
                // receives an empty property set.
                obj = fillPropertiesForObject(inf, properties);
                return (DBInterface)(obj);
        }

        /**
         * Runs the single prepared select found at index 0 of the vector through relapi.
         */
        private ResultSet getResultSet(Vector vector)
                        throws NmsStorageException, UserTransactionException {
                ResultSet resultset = null;
                PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
                resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
                return resultset;
        }

        /**
         * Only the first row is copied, because the flag blocks later rows, yet the loop still
         * advances through them all. Each value is turned into a string by concatenation, so a SQL
         * NULL DBNAME becomes the text "null". If an exception occurs, the properties read so far
         * are returned.
         */
        private Properties formProperties(ResultSet resultset) {

                 Properties properties = new Properties();

                 boolean flag = false;

                 try {
                       while(resultset.next())  {
                            if(!flag) {
                            properties.setProperty("resourceID", resultset.getInt("RESOURCEID") + "");
                            properties.setProperty("DBNAME", resultset.getString("DBNAME") + "");
                            properties.setProperty("NOOFTABLES", resultset.getLong("NOOFTABLES") + "");
                            properties.setProperty("DBSIZE", resultset.getLong("DBSIZE") + "");
                            properties.setProperty("collectionTime", resultset.getLong("COLLECTIONTIME") + "");
                            flag = true;
                          }
                       }
                }
                catch(Exception exp) {
                 exp.printStackTrace();
                }

                return properties;
        }
       
         /**
          * Copies the row's properties onto the caller's object and returns that same object.
          */
         public Object fillPropertiesForObject(DBInterface obj, Properties p) {
                MySqlDBTuning myobj = (MySqlDBTuning)(Object)obj;
                myobj.setProperties(p);
                return myobj;
        }

        /**
	 * Implementing abstarct methods
	 */
        public Vector getStatementsForGet(String[] args) {

               Vector v= new Vector();
                PreparedStatementWrapper ps =
                        relapi.fetchPreparedStatement(psIDForGet);


                PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

                if(preparedStatementForGet!=null)        {

                        try {
                                // args[0] binds the resource ID and args[1] the collection time,
                                // e.g. {"12345","98765"} binds 12345 and 98765L. A non-numeric or
                                // missing argument throws at runtime, but the finally clause still
                                // returns the wrapper.
                                preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                                preparedStatementForGet.setLong(2, Long.parseLong(args[1]));
                                v.addElement(ps);
                        } catch (SQLException sqle) {
                                AMLog.fatal("MySQL : Exception setting prepared statement for "
                                                        + " RelationalMySqlDBTuning "
                                                        + args[0] + "," + args[1] + ":"+sqle);
                                sqle.printStackTrace();
                        } finally {
                                // On any failure the vector is empty and the wrapper goes back to
                                // the pool; on success the caller owns it until getObject releases
                                // it.
                                if (v.isEmpty())
                                        relapi.returnPreparedStatement(ps);
                        }
                }
                return v;
        }

	@Override
        public Vector getStatementsForAdd(DBInterface dbObj) {

                Vector v = new Vector();

                MySqlDBTuning obj = (MySqlDBTuning)(Object)dbObj;
                obj.getProperties();
              
                PreparedStatementWrapper ps =
                relapi.fetchPreparedStatement(psIDForAdd);
                PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
                if(preparedStatementForAdd != null) {
                        try {
                                // Positions 1 to 5 follow the insert's column order: resource ID,
                                // database name, table count, size, collection time.
                                preparedStatementForAdd.setInt(1, obj.getresourceID());
                                preparedStatementForAdd.setString(2, obj.getDBName());
                                preparedStatementForAdd.setLong(3, obj.getNoOfTables());
                                preparedStatementForAdd.setLong(4, obj.getDBSize());
                                preparedStatementForAdd.setLong(5, obj.getcollectionTime());
                                v.addElement(ps);
                        } catch(SQLException sqle) {
                               AMLog.fatal("MySQL : Exception in setting preparedStatement for "
                                                        + " MySql DB Tuning  Data :"+sqle);
                                sqle.printStackTrace();
                        }
                }
                // The wrapper is released here only when binding failed or the statement was null.
                if (!v.contains(ps))
                        relapi.returnPreparedStatement(ps);
                return v;
        }

	@Override
        public Vector getStatementsForDelete(DBInterface dbObj) {
                Vector v = new Vector();
                return v;
        }

@Override
        public Vector getStatementsForUpdate(DBInterface dbObj) {
                Vector v = new Vector();
                return v;
        }

 public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){}

         public void fillCustomProperties(DBInterface dbObj, ResultSet rs,PreparedStatement prstmt){}

         public void fillCustomProperties(DBInterface dbObj, ResultSet rs,String key){}

         public Vector getCustomStatements(DBInterface obj, String[] args) {
                return new Vector();
         }

        /**
         * Always false: this class does not take property sets through this method.
         */
        public boolean fillProperties(DBInterface obj1,Properties obj2){
        return false;
        }


}
