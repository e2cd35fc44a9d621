/*
 * Prepares and binds the SQL that reads, inserts, updates and deletes an OracleCollectData row,
 * the Oracle connection settings kept under a resource name and component name, alongside the
 * parent's CollectData statements. init registers the statements once per class and caches their
 * IDs in static fields, while metadata is set for every instance. The get, add, delete and update
 * methods fetch those statements, bind key or property values, and return them in a Vector for the
 * caller to run. The password column is encoded through DBQueryUtil on insert and update and
 * decoded on select.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * Relation implementation of OracleCollectData Model class. 
 */

public class RelationalAMOracleCollectData extends RelationalCollectData
{

   /**
    * Set by the first init so that later instances skip re-registering SQL and share the static
    * IDs.
    */
   static boolean initialized = false;

   /**
    * Statement IDs from relapi.getPreparedStatementID, resolved back through
    * fetchPreparedStatement; only valid once init has run.
    */
   static int psIDForGet;

   static int psIDForAdd;

   static int psIDForDelete;

   static int psIDForUpdate;

   /**
    * OracleCollectData column layout that drives placeholder generation and value binding.
    */
   private MetaDataInfo metaDataInfo = null;

   public void init (RelationalAPI relapi)
   {
      super.init (relapi);

      // Assigned ahead of the initialized return so each new instance has metadata before any
      // getStatementsFor call.
      metaData = RelationalUtil.getMetaData ("OracleCollectData");
      metaDataInfo = RelationalUtil.getMetaData ("OracleCollectData");

      if (initialized)
      {
         return;
      }

      // The resource name is bound to parameters 1 and 3 and the component name to 2 and 4,
      // matching both tables on the same key. Here the password column is named without a table
      // prefix inside decode.
      String prepareSqlStringForGet =
            "select OracleCollectData.RESOURCENAME , OracleCollectData.COMPONENTNAME , OracleCollectData.USERNAME , "
                  + DBQueryUtil.decode("PASSWORD")
                  + " as  PASSWORD , OracleCollectData.INSTANCENAME , OracleCollectData.DRIVERNAME , "
                  + "OracleCollectData.STATE , OracleCollectData.COLLECTSTATICDATA , OracleCollectData.ERRORMSG ,"
                  + "CollectData.RESOURCENAME , CollectData.COMPONENTNAME , CollectData.DISPLAYNAME , "
                  + "CollectData.TARGETADDRESS , CollectData.RESOURCETYPE , CollectData.CONFIGCLASS , "
                  + "CollectData.DCCLASS , CollectData.DCXMLNAME , CollectData.DCDTDNAME , "
                  + "CollectData.ACTIVE , CollectData.STOREDATA , CollectData.CONFIGURED , "
                  + "CollectData.POLLINTERVAL , CollectData.APPLNDISCPORT , CollectData.WEBNMS "
                  + "from OracleCollectData,CollectData "
                  + " where ( OracleCollectData." + RelationalUtil.getAlias ("resourceName")
                  + " = ? " + " AND OracleCollectData."
                  + RelationalUtil.getAlias ("componentName") + " = ? "
                  + " AND CollectData."
                  + RelationalUtil.getAlias ("resourceName") + " = ? " + " AND "
                  + "CollectData."
                  + RelationalUtil.getAlias ("componentName") + " = ? )";

      psIDForGet = relapi.getPreparedStatementID (prepareSqlStringForGet);
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID (prepareSqlStringForAdd);
      String prepareSqlStringForUpdate = getUpdateString();
      psIDForUpdate = relapi.getPreparedStatementID (prepareSqlStringForUpdate);

      // Deletes only the OracleCollectData row; the parent's deletes arrive through
      // super.getStatementsForDelete.
      String prepareSqlStringForDelete =
            "delete from OracleCollectData where ( ( "
                  + RelationalUtil.getAlias ("resourceName") + " = ? )"
                  + " and ( " + RelationalUtil.getAlias ("componentName") + " = ? )" + ")";
      psIDForDelete = relapi.getPreparedStatementID (prepareSqlStringForDelete);

      initialized = true;

   }

   /**
    * Succeeds only when p has both resourceName and componentName, then stores the keys and the
    * whole Properties on the object.
    */
   public boolean fillProperties (DBInterface dbObj, Properties p)
   {
      OracleCollectData obj = (OracleCollectData) dbObj;

      if (p != null && p.getProperty ("resourceName") != null
            && p.getProperty ("componentName") != null)
      {

         obj.setResourceName (p.getProperty ("resourceName"));

         obj.setComponentName (p.getProperty ("componentName"));
         obj.setProperties (p);
         return true;
      }

      return false;
   }

   /**
    * Expects args as {resourceName, componentName}; a shorter array throws, and a null statement
    * or a failed bind returns an empty Vector.
    */
   public Vector getStatementsForGet (String args[])
   {
      Vector v = new Vector ();

      PreparedStatementWrapper ps = relapi.fetchPreparedStatement (psIDForGet);
      PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

      if(preparedStatementForGet != null)
      {
         try
         {

            preparedStatementForGet.setString (1, args[0]);

            preparedStatementForGet.setString (2, args[1]);

            preparedStatementForGet.setString (3, args[0]);

            preparedStatementForGet.setString (4, args[1]);

            v.addElement (ps);
         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting prepared statement for OracleCollectData ") + args,sqle);
         }
      }

      return v;

   }

   public Vector getStatementsForAdd (DBInterface dbObj)
   {
      OracleCollectData obj = (OracleCollectData) dbObj;
      // The Oracle insert is appended after the parent's statements in the same Vector.
      Vector v = super.getStatementsForAdd (dbObj);
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement (psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

      if(preparedStatementForAdd != null)
      {
         Properties p = obj.getProperties ();
         try
         {
            // Binds the object's Properties in metadata column order to match the placeholders
            // from getInsertString.
            setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
            v.addElement (ps);
         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString ("Exception setting preparedStatement for OracleCollectData :"), sqle);
         }
      }

      return v;

   }

   public Vector getStatementsForDelete (DBInterface dbObj)
   {
      OracleCollectData obj = (OracleCollectData) dbObj;
      Vector v = super.getStatementsForDelete (dbObj);

      PreparedStatementWrapper ps =
            relapi.fetchPreparedStatement (psIDForDelete);
      PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();

      if(preparedStatementForDelete != null)
      {
         try
         {
            // Keys are read from the object's own getters rather than its Properties.
            preparedStatementForDelete.setString (1, obj.getResourceName ());
            preparedStatementForDelete.setString (2, obj.getComponentName ());

            v.addElement (ps);

         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString ("Exception setting preparedStatement for OracleCollectData :"), sqle);
           
         }
      }

      return v;
   }

   public Vector getStatementsForUpdate (DBInterface dbObj)
   {
      OracleCollectData obj = (OracleCollectData) dbObj;
      // If binding throws, the Vector still holds the parent's update statements.
      Vector v = super.getStatementsForUpdate (dbObj);

      PreparedStatementWrapper ps =
            relapi.fetchPreparedStatement (psIDForUpdate);
      PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();

      if(preparedStatementForUpdate != null)
      {
         Properties p = obj.getProperties ();
         try
         {
            setValuesForUpdate(metaDataInfo, preparedStatementForUpdate, p);
            v.addElement (ps);
         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString ("Exception setting preparedStatement for OracleCollectData :"),
                  sqle);
            sqle.printStackTrace();
         }
      }

      return v;

   }


/**
 * No column list is given, so the value order is the table's metadata column order. Six columns,
 * for example, produce five "?," entries, the fourth encoded, then "? )".
 */
String getInsertString()
{
  int numOfCols = metaDataInfo.getColumnNames().length;
  String insertString = "INSERT INTO " + metaDataInfo.getTableName() + " VALUES (";
  for (int i=0; i<numOfCols-1; i++)
  {
   // the fourth column holds the password and is stored encoded
   if(i==3)
    insertString = insertString + DBQueryUtil.encode("?")  + ",";
   else 
    insertString = insertString + "?"  + ",";
  }
  insertString =insertString + "?"  + " )";
  return insertString;
}

String getUpdateString()
{
  // With non-keys [a,b] and key [k] the result is "UPDATE  T SET a = ?,b = ? WHERE (k = ? )",
  // since index 1 is the last column and is written outside the loop. With three or more non-keys,
  // the second one is encoded.
  String[] pkeys = metaDataInfo.getPrimaryKeys();
  String[] columnNames = metaDataInfo.getNonPrimaryKeys();
 
  String updateString = "UPDATE  "+metaDataInfo.getTableName() + " SET ";
  for(int i = 0; i <columnNames.length - 1;i++)
  {
     // the second non-key column holds the password and is stored encoded
     if(i == 1)
    updateString = updateString + ""+RelationalUtil.getAlias(columnNames[i])+ " ="+DBQueryUtil.encode("?")+ "," ;
     else 
    updateString = updateString + ""+RelationalUtil.getAlias(columnNames[i])+ " = ?,";
  }
  // Added separately so the SET list has no trailing comma.
  updateString = updateString + "" + RelationalUtil.getAlias(columnNames[columnNames.length-1])+ " = ?";

  updateString = updateString + " WHERE (";

  for(int i=0;i<pkeys.length - 1;i++)
  {
    String keyName = pkeys[i];
    updateString = updateString + "" + RelationalUtil.getAlias(keyName) + "" + " = ?" + " AND ";
  }
  // Closes the WHERE clause with the final key and no trailing AND; an empty key array would throw
  // here.
  String keyName = pkeys[pkeys.length - 1];
   updateString = updateString + "" + RelationalUtil.getAlias(keyName) + "" + " = ?" + " )";

   return updateString;

}

}
