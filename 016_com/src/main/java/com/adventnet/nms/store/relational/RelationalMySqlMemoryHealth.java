/*
 * Stores and reads MySQL memory health samples, covering key buffer and query cache figures, in
 * the AM_MYSQLMEMORY table, one row per resource and collection time. init runs once per class: it
 * registers a select on RESOURCEID and COLLECTIONTIME and an eleven-placeholder insert, and keeps
 * their IDs in static fields shared by all instances. getObject asks getStatementsForGet for the
 * bound select, queries it, converts the first row to Properties with formProperties, and hands
 * them to the caller's object. getStatementsForAdd binds the object's eleven values in table
 * column order. Update and delete yield no statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlMemoryHealth;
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

public class RelationalMySqlMemoryHealth extends RelationalCollectData {

        /**
         * Class-wide guard so the two statements are registered only on the first init call.
         */
        static boolean initialized =  false;
        /**
         * Pool IDs of the select and the insert; every instance uses the values set by the first
         * init.
         */
        static int psIDForGet   ;
        static int psIDForAdd;

        public RelationalMySqlMemoryHealth() {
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

                // Looks up the sample for one resource at one exact collection time; the two
                // placeholders are bound in getStatementsForGet.
                prepareSqlStringForGet =
                        "select * from AM_MYSQLMEMORY "
                        + " where "
                        + " AM_MYSQLMEMORY.RESOURCEID = ?"
                        + " and AM_MYSQLMEMORY.COLLECTIONTIME = ?";
                psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);


                // Eleven positional placeholders with no column list, so getStatementsForAdd must
                // bind them in the table's own column order.
                prepareSqlStringForAdd ="insert into AM_MYSQLMEMORY "
                        + "values ( "
                        + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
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
                          // Expects args[0] as an int resource ID and args[1] as a long collection
                          // time; a TransactionException is wrapped in UserTransactionException
                          // with its message and cause.
                          vector = this.getStatementsForGet(args);
                        } catch(TransactionException transactionexception) { 
                        throw new UserTransactionException(transactionexception.getMessage(),transactionexception);
                }
                // An empty vector means binding failed or the statement was null;
                // getStatementsForGet already released the wrapper after a failed bind.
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
                   // The finally block hands the pooled wrapper back on every exit, including the
                   // early null returns. An empty vector returned null above.
                   PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
                   relapi.returnPreparedStatement(preparedstatementwrapper);
                     // Closing the result set follows the wrapper's return, and any close error is
                     // printed but not rethrown.
                     try {
                       if(resultset != null) {
                         resultset.close();
                        }
                    }catch(Exception ex){ex.printStackTrace();}
                }

                // If the query matched nothing, properties is an empty set, and the object is
                // filled from that empty set.
                obj = fillPropertiesForObject(inf, properties);

                return (DBInterface)(obj);
        }

        /**
         * Executes the prepared select held in the first element of the vector.
         */
        private ResultSet getResultSet(Vector vector) 
                        throws NmsStorageException, UserTransactionException {         
                ResultSet resultset = null;
                PreparedStatementWrapper preparedstatementwrapper = (PreparedStatementWrapper)vector.elementAt(0);
                resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
                return resultset;
        }

        /**
         * Copies eleven columns from the first row only; the flag skips later rows while next()
         * still walks past them. Numbers are read as int or long and stored as decimal strings,
         * e.g. a KEYREADS of 42 becomes "42". An exception is printed, and whatever was set before
         * it is still returned.
         */
        private Properties formProperties(ResultSet resultset) {   

                 Properties properties = new Properties();

                 boolean flag = false;

                 try {
                       while(resultset.next())  {                              
                            if(!flag) {
                            properties.setProperty("resourceID", resultset.getInt("RESOURCEID") + "");
                            properties.setProperty("KEYREADS", resultset.getLong("KEYREADS") + "");
                            properties.setProperty("KEYREADREQUESTS" ,  resultset.getLong("KEYREADREQUESTS") + "");
                            properties.setProperty("KEYHITRATE" , resultset.getLong("KEYHITRATE") + "");
                            properties.setProperty("KEYBLOCKSUSED", resultset.getLong("KEYBLOCKSUSED") + "");
                            properties.setProperty("KEYBUFFERUSED", resultset.getLong("KEYBUFFERUSED") + "");
                            properties.setProperty("QCACHEHITS" , resultset.getLong("QCACHEHITS") + "");
                            properties.setProperty("QCACHEINSERTS" , resultset.getLong("QCACHEINSERTS") + "");
                            properties.setProperty("QCACHENOTCACHED" , resultset.getLong("QCACHENOTCACHED") + "");
                            properties.setProperty("QUERYCACHEHITRATE" , resultset.getLong("QUERYCACHEHITRATE") + "");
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
          * Applies the row's properties to the caller's MySqlMemoryHealth and returns that same
          * instance.
          */
         public Object fillPropertiesForObject(DBInterface obj, Properties p) {
                MySqlMemoryHealth myobj = (MySqlMemoryHealth)(Object)obj;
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
                                // Example: args {"12345","98765"} binds 12345 as the resource ID
                                // and 98765L as the collection time. Parsing errors or a short
                                // array throw past the catch, but the finally clause still frees
                                // the wrapper.
                                preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                                preparedStatementForGet.setLong(2, Long.parseLong(args[1]));
                                v.addElement(ps);
                        } catch (SQLException sqle) {
                                AMLog.fatal("MySQL : Exception setting prepared statement for "
                                                        + " RelationalMySqlMemoryHealth "
                                                        + args[0] + "," + args[1] + ":"+sqle);
                                sqle.printStackTrace();
                        } finally {
                                // The wrapper goes back to the pool only on failure, when the
                                // vector is empty; on success it travels to getObject, which
                                // returns it.
                                if (v.isEmpty())
                                        relapi.returnPreparedStatement(ps);
                        }
                }
                return v;
        }

	@Override
        public Vector getStatementsForAdd(DBInterface dbObj) {

                Vector v = new Vector();

                MySqlMemoryHealth obj = (MySqlMemoryHealth)(Object)dbObj;
                obj.getProperties();
              
                PreparedStatementWrapper ps =
                relapi.fetchPreparedStatement(psIDForAdd);
                PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
                if(preparedStatementForAdd != null) {
                        try {
                                // The binding order is resource ID, then the five key buffer
                                // figures (reads, read requests, hit rate, blocks used, buffer
                                // used), then the four query cache figures (hits, inserts, not
                                // cached, hit rate), and finally the collection time.
                                preparedStatementForAdd.setInt(1, obj.getresourceID());
                                preparedStatementForAdd.setLong(2, obj.getKeyReads());
                                preparedStatementForAdd.setLong(3, obj.getKeyReadRequests());
                                preparedStatementForAdd.setLong(4, obj.getKeyHitrate());
                                preparedStatementForAdd.setLong(5, obj.getKeyBlocksUsed());
                                preparedStatementForAdd.setLong(6, obj.getKeyBufferUsed());
                                preparedStatementForAdd.setLong(7, obj.getQcacheHits());
                                preparedStatementForAdd.setLong(8, obj.getQcacheInserts());
                                preparedStatementForAdd.setLong(9, obj.getQcacheNotCached());
                                preparedStatementForAdd.setLong(10, obj.getQueryCacheHitrate());
                                preparedStatementForAdd.setLong(11, obj.getcollectionTime());
                                v.addElement(ps);                               
                        } catch(SQLException sqle) {
                                AMLog.fatal("MySQL : Exception in setting preparedStatement for "
                                                        + " MySql Memory Health :"+sqle);
                                sqle.printStackTrace();
                        }
                }
                // A wrapper left out of the vector because the statement was null or binding
                // failed is returned to the pool here.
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
         * Returns false for every input; this class fills its objects through getObject instead.
         */
        public boolean fillProperties(DBInterface obj1,Properties obj2){
        return false;
        }


}
