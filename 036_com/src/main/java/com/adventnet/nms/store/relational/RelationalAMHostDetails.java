/*
 * Builds and binds the JDBC statements that read, insert, update and delete rows of the
 * HostDetails table for a HostDetails model object. The first init call registers four SQL strings
 * with RelationalAPI and keeps the returned IDs in static fields, so every instance shares them.
 * Each getStatementsFor* method fetches the wrapper by its ID, binds values from the arguments or
 * from the object, and returns it in a Vector. Add, update and delete start from the parent
 * class's statements and append this table's statement after them. The select reads PASSWORD
 * through DBQueryUtil.decode, and one placeholder in each of the insert and update strings is
 * wrapped in DBQueryUtil.encode.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class defines all the SQL statements needed for the HostDetails table
 */

public class RelationalAMHostDetails extends RelationalCollectData
{
    /**
     * Static, so it is shared by all instances; once true, later init calls skip building and
     * registering the SQL and reuse the static statement IDs below.
     */
    static boolean initialized = false;	//NO I18N
        /**
         * IDs come from relapi.getPreparedStatementID; each getStatementsFor* method passes its ID
         * to relapi.fetchPreparedStatement to get the wrapper it binds.
         */
        static int psIDForGet;
        static int psIDForAdd;
        static int psIDForDelete;
        static int psIDForUpdate;
        /**
         * Per-instance metadata for HostDetails; getInsertString, getUpdateString and the
         * setValuesFor* calls all read it.
         */
        private MetaDataInfo metaDataInfo = null;

        /**
         * Intializes Table and Field names
         */
        public void init(RelationalAPI relapi)
        {
                super.init(relapi);
                metaData = RelationalUtil.getMetaData("HostDetails");	//NO I18N
                // Assigned before the initialized check so that every instance has its metadata,
                // including instances created after another instance has already registered the
                // statements.
                metaDataInfo = RelationalUtil.getMetaData("HostDetails");	//NO I18N
                String prepareSqlStringForGet;

                if (initialized)
                {
                        return;
                }


                // The decoded PASSWORD expression is aliased back to PASSWORD so the result column
                // keeps that name.
                prepareSqlStringForGet = "select HostDetails.RESOURCENAME" //NO I18N
                                       +" , HostDetails.COMPONENTNAME" //NO I18N
                                       +" , HostDetails.USERNAME" //NO I18N
                                       +" , "+DBQueryUtil.decode("HostDetails.PASSWORD")+" as PASSWORD" //NO I18N
                                       +" ,HostDetails.PROMPT" //NO I18N
                                       +" , HostDetails.CATEGORY" //NO I18N
                                       +" , HostDetails.ERRORMSG" //NO I18N
                                       +" , HostDetails.LOGINPROMPT" //NO I18N
                                       +" , HostDetails.PASSWORDPROMPT" //NO I18N
                                       +" ,  CollectData.RESOURCENAME" //NO I18N
                                       +" , CollectData.COMPONENTNAME" //NO I18N
                                       +" , CollectData.DISPLAYNAME" //NO I18N
                                       +" , CollectData.TARGETADDRESS" //NO I18N
                                       +" , CollectData.RESOURCETYPE" //NO I18N
                                       +" , CollectData.CONFIGCLASS" //NO I18N
                                       +" , CollectData.DCCLASS" //NO I18N
                                       +" , CollectData.DCXMLNAME" //NO I18N
                                       +" , CollectData.DCDTDNAME" //NO I18N
                                       +" , CollectData.ACTIVE" //NO I18N
                                       +" , CollectData.STOREDATA" //NO I18N
                                       +" , CollectData.CONFIGURED" //NO I18N
                                       +" , CollectData.POLLINTERVAL" //NO I18N
                                       +" , CollectData.APPLNDISCPORT" //NO I18N
                                       +" , CollectData.WEBNMS" //NO I18N
                                       +" from HostDetails,CollectData "; //NO I18N

                                 // No condition joins the two tables; each one is filtered on the
                                 // same resource and component, which is why getStatementsForGet
                                 // binds the same two values twice.
                                 prepareSqlStringForGet = prepareSqlStringForGet
                                              +" where ( HostDetails."+RelationalUtil.getAlias("resourceName")+" = ? " //NO I18N
                                              +" AND HostDetails."+RelationalUtil.getAlias("componentName")+" = ? " //NO I18N
                                              +" AND CollectData."+RelationalUtil.getAlias("resourceName")+" = ? " //NO I18N
                                              +" AND CollectData."+RelationalUtil.getAlias("componentName")+" = ? )"; //NO I18N
                psIDForGet=relapi.getPreparedStatementID(prepareSqlStringForGet);


                // The insert and update strings are built from metaDataInfo, so they must come
                // after it is assigned above.
                String prepareSqlStringForAdd = getInsertString();
                psIDForAdd=relapi.getPreparedStatementID(prepareSqlStringForAdd);


                String prepareSqlStringForUpdate = getUpdateString ();

                psIDForUpdate=relapi.getPreparedStatementID(prepareSqlStringForUpdate);


                String prepareSqlStringForDelete = "delete from HostDetails where ((" //NO I18N

                                                    +" "+RelationalUtil.getAlias("resourceName")+" = ? )"
                                                    +" and ( "+RelationalUtil.getAlias("componentName")+" = ? ))"; //NO I18N

                psIDForDelete=relapi.getPreparedStatementID(prepareSqlStringForDelete);
                // Set only after all four IDs are stored, so if an exception is thrown part-way
                // the next init call builds them again.
                initialized = true;
        }

        /**
         * fills Properties
         * @param p java.util.Properties
         */
        public boolean fillProperties(DBInterface dbObj , Properties p)
        {

				// The cast throws ClassCastException for any other DBInterface type. When p is
				// null or lacks resourceName or componentName, the method returns false and leaves
				// the object untouched; otherwise it copies both keys and then the whole
				// Properties onto the object.
				HostDetails obj = (HostDetails)dbObj;
                boolean parsed = true;
                if ((p == null) || (p.getProperty("resourceName") == null) || //NO I18N
                    (p.getProperty("componentName") == null))			//NO I18N
                        return false;
                obj.setResourceName(p.getProperty("resourceName")); //NO I18N
                obj.setComponentName(p.getProperty("componentName")); //NO I18N


                obj.setProperties(p);
                return parsed;
        }

        public Vector getStatementsForGet(String[] args)
        {



                Vector v = new Vector();
                // args must hold at least two entries, resource then component; for example
                // {"r1","c1"} binds r1, c1, r1, c1 to placeholders 1 to 4.
                PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
                PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

                // If the wrapper has no statement, the caller gets an empty Vector rather than an
                // exception.
                if(preparedStatementForGet == null)
                {

                        return v;
                }
                try
                {
                        preparedStatementForGet.setString ( 1 , args[0] );
                        preparedStatementForGet.setString ( 2 , args[1] );
                        preparedStatementForGet.setString ( 3 , args[0] );
                        preparedStatementForGet.setString ( 4 , args[1] );
                        v.addElement(ps);

	        } catch(SQLException sqle)
	        {
	                // On a binding failure the error is logged and the Vector comes back empty.
	                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting prepared statement for HostDetails ")+args,sqle);
	        }
	        return v;
	}

        /**
         * Sets
         * dbObj columns into prepared statement
         * @param dbObj com.adventnet.nms.store.DBInterface
         */

	public Vector getStatementsForAdd(DBInterface dbObj)
	{
                HostDetails obj = (HostDetails)dbObj;
                // The parent's statements come first, and the HostDetails insert is appended after
                // them.
                Vector v = super.getStatementsForAdd(dbObj);

                PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
                PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
                // Without a statement, only the parent's statements are returned.
                if(preparedStatementForAdd == null)
                {
                        return v;
                }

                Properties p = obj.getProperties();

                try
                {

                        // Values are taken from the object's Properties rather than its getters,
                        // and they fill the placeholders laid out by getInsertString.
                        setValuesForInsert(metaDataInfo,preparedStatementForAdd, p);
                        v.addElement(ps);


                }
                catch(SQLException sqle)
                {
                        // After a failure the parent's statements are still returned, but without
                        // the HostDetails insert.
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for HostDetails :"),sqle);
                        sqle.printStackTrace ();

                }

                return v;

        }



        public Vector getStatementsForDelete(DBInterface dbObj)
        {
                HostDetails obj = (HostDetails)dbObj;

                // As with add, the parent's statements lead the Vector and the HostDetails delete
                // is appended last.
                Vector v = super.getStatementsForDelete(dbObj);
                PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
                PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
                if(preparedStatementForDelete == null)
                {
                        return v;
                }

                try
                {
                        // The delete is keyed only on resource and component, so it removes every
                        // HostDetails row for that pair.
                        preparedStatementForDelete.setString ( 1 , obj.getResourceName() );
                        preparedStatementForDelete.setString ( 2 , obj.getComponentName() );
                        v.addElement(ps);


                } catch(SQLException sqle)
                {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for HostDetails :"),sqle);
                }
                return v;
        }

        public Vector getStatementsForUpdate(DBInterface dbObj)
        {
                HostDetails obj = (HostDetails)dbObj;



				// The parent's update statements come first, followed by this table's update.
				Vector v = super.getStatementsForUpdate(dbObj);
				PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
	            PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();

                if(preparedStatementForUpdate == null)
                {
                        return v;
                }

                Properties p = obj.getProperties();

                try
                {

                    // Parameters are filled in the order getUpdateString lays them out: the
                    // non-primary columns first, then the primary keys of the WHERE clause.
                    setValuesForUpdate(metaDataInfo,preparedStatementForUpdate, p);
                    v.addElement(ps);


                }
                catch(SQLException sqle)
                {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for  HostDetails :"),sqle);
                        sqle.printStackTrace ();

                }

                return v;
        }

        /**
         * @return string of the type insert into table values(?,?,...,?); the fourth value is encoded
         */

        String getInsertString()
        {
                // Emits one placeholder per metadata column, with the last one written outside the
                // loop so that no trailing comma is left.
                int numOfCols = metaDataInfo.getColumnNames().length;
                String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
                for(int i=0;i<numOfCols-1;i++){
                	// Only the placeholder at index 3 is wrapped in DBQueryUtil.encode; for five
                	// columns the list reads ?,?,?,encode(?),? ). With four or fewer columns the
                	// loop never reaches index 3, so no placeholder is wrapped.
                	if(i==3){
	                insertString=insertString+""+DBQueryUtil.encode("?") + ",";
                	}
                	else{
                		insertString = insertString + "?,";
                	}
                }
                insertString = insertString + "? )";
                return insertString;
        }

        /**
         * @return string of the type Update Table set Key1=?, Key2=?,... Key_n=? where
         * Key1=? ...  Key_m=? . the primarykey keys would be specified in metaData table as primary keys.
         */

        String getUpdateString () {

                // Needs at least one primary key and one non-primary column; with either array
                // empty, the index -1 lookups below throw ArrayIndexOutOfBoundsException.
                String[] pkeys = metaDataInfo.getPrimaryKeys();
                String[] columnNames = metaDataInfo.getNonPrimaryKeys();

                String updateString = "UPDATE  "+metaDataInfo.getTableName()+" SET ";
                int numOfColumns = columnNames.length;

                for (int i=0; i<numOfColumns-1;i++) {
                	// The non-primary column at index 1 gets an encoded placeholder. With only two
                	// such columns, index 1 is the last one, which is written after the loop with
                	// a plain ?.
                	if(i==1){
          	                updateString = updateString
       			                +""+RelationalUtil.getAlias(columnNames[i])+""+" ="+DBQueryUtil.encode("?")+","; //NO I18N        		
                	}
                	else{
                		updateString = updateString
                		+""+RelationalUtil.getAlias(columnNames[i])+""+" = ?,"; //NO I18N
                	}
                }
                // For non-primary columns A, B, C the SET part becomes A = ?, B =encode(?), C = ?,
                // using each column's alias.
                updateString = updateString
                +""+RelationalUtil.getAlias(columnNames[numOfColumns-1])+""+" = ?"; //NO I18N
                updateString = updateString + " WHERE (";
                // Every primary key but the last is followed by AND, and the last one closes the
                // parenthesis; keys {K1, K2} give WHERE (K1 = ? AND K2 = ? ).
                for (int i=0; i<pkeys.length-1; i++) {
                        String keyName = pkeys[i];
                        updateString = updateString
                            +""+RelationalUtil.getAlias(keyName)+""+" = ?"+" AND "; //NO I18N
                }
                String keyName = pkeys[pkeys.length-1];
                updateString = updateString
                    +""+RelationalUtil.getAlias(keyName)+""+" = ?"+" )"; //NO I18N
                return updateString;
        }

}
