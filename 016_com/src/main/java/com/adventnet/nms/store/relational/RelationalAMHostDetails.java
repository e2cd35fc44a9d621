/*
 * Builds and binds the prepared SQL that reads, inserts, updates and deletes a HostDetails row,
 * keyed by resource name and component name, next to the CollectData statements the parent class
 * supplies. init must run first. It loads the table metadata on every call, but registers the four
 * SQL strings with RelationalAPI only once per class, keeping the returned IDs in static fields.
 * Each getStatementsFor method fetches its statement by ID, binds values and returns a Vector of
 * wrappers for the caller to run. The generated insert and update pass the password placeholder
 * through DBQueryUtil.encode, and the select passes the column through DBQueryUtil.decode.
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
 * 
 * Relation implementation of HostDetails Model class. 
 */

public class RelationalAMHostDetails extends RelationalCollectData
{

   /**
    * Class-wide flag, so only the first init registers SQL; later instances reuse the static IDs
    * below.
    */
   static boolean initialized = false;

   /**
    * IDs handed out by relapi.getPreparedStatementID; every getStatementsFor method turns one back
    * into a statement with fetchPreparedStatement, so they are meaningless before init.
    */
   static int psIDForGet;

   static int psIDForAdd;

   static int psIDForDelete;

   static int psIDForUpdate;

   /**
    * Column layout of the HostDetails table, read by getInsertString, getUpdateString and the
    * setValuesFor calls; null until init runs.
    */
   private MetaDataInfo metaDataInfo = null;

   public void init (RelationalAPI relapi)
   {
      super.init (relapi);

      // Both metadata fields are set before the initialized check, so every instance gets metadata
      // even when registration is skipped; the string builders called below read metaDataInfo, so
      // this must come first.
      metaData = RelationalUtil.getMetaData ("HostDetails");
      metaDataInfo = RelationalUtil.getMetaData ("HostDetails");

      if (initialized)
      {
         return;
      }

      // The join binds the same two key values twice, parameters 1 and 3 to the resource name and
      // 2 and 4 to the component name; the decoded password is aliased back to PASSWORD so the
      // result keeps that column name.
      String prepareSqlStringForGet =
            "select HostDetails.RESOURCENAME , HostDetails.COMPONENTNAME , HostDetails.USERNAME , "
                  + DBQueryUtil.decode("HostDetails.PASSWORD")
                  + " as PASSWORD ,HostDetails.PROMPT , HostDetails.CATEGORY , HostDetails.ERRORMSG , "
                  + "HostDetails.LOGINPROMPT , HostDetails.PASSWORDPROMPT ,  "
                  + "CollectData.RESOURCENAME , CollectData.COMPONENTNAME , CollectData.DISPLAYNAME , "
                  + "CollectData.TARGETADDRESS , CollectData.RESOURCETYPE , CollectData.CONFIGCLASS , "
                  + "CollectData.DCCLASS , CollectData.DCXMLNAME , CollectData.DCDTDNAME , "
                  + "CollectData.ACTIVE , CollectData.STOREDATA , CollectData.CONFIGURED , "
                  + "CollectData.POLLINTERVAL , CollectData.APPLNDISCPORT , CollectData.WEBNMS "
                  + "from HostDetails,CollectData "
                  + " where ( HostDetails." + RelationalUtil.getAlias ("resourceName")
                  + " = ? " + " AND HostDetails."
                  + RelationalUtil.getAlias ("componentName") + " = ? "
                  + " AND CollectData."
                  + RelationalUtil.getAlias ("resourceName") + " = ? " + " AND "
                  + "CollectData."
                  + RelationalUtil.getAlias ("componentName") + " = ? )";
      psIDForGet =relapi.getPreparedStatementID(prepareSqlStringForGet);
      String prepareSqlStringForAdd = getInsertString();
      psIDForAdd = relapi.getPreparedStatementID (prepareSqlStringForAdd);
      String prepareSqlStringForUpdate = getUpdateString();
      psIDForUpdate = relapi.getPreparedStatementID (prepareSqlStringForUpdate);
      // Removes only the HostDetails row; the parent's delete statements come in the Vector from
      // super.getStatementsForDelete.
      String prepareSqlStringForDelete =
            "delete from HostDetails where (( " + RelationalUtil.getAlias ("resourceName")
                  + " = ? )" + " and ( " + RelationalUtil.getAlias ("componentName")
                  + " = ? )" + ")";
      psIDForDelete = relapi.getPreparedStatementID (prepareSqlStringForDelete);

      initialized = true;

   }

   /**
    * Returns false and leaves obj untouched unless p carries both keys; for example, p holding
    * only resourceName gives false.
    */
   public boolean fillProperties (DBInterface dbObj, Properties p)
   {
      HostDetails obj = (HostDetails) dbObj;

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
    * args[0] is the resource name and args[1] the component name, and an array shorter than two
    * throws. The Vector comes back empty when the statement is null or binding fails.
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

            // The wrapper, not the bare statement, goes into the Vector, so the caller runs it
            // through the transaction layer's wrapper.
            v.addElement (ps);
         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting prepared statement for HostDetails ") + args,sqle);
         }
      }
      
      return v;

   }

   public Vector getStatementsForAdd (DBInterface dbObj)
   {
      HostDetails obj = (HostDetails) dbObj;
      // Starts from the parent's Vector and appends the HostDetails insert after it.
      Vector v = super.getStatementsForAdd (dbObj);
      
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement (psIDForAdd);
      PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

      if(preparedStatementForAdd != null)
      {
         Properties p = obj.getProperties ();
         try
         {
            // Values are bound from the object's Properties by metadata column order, the same
            // order getInsertString uses for its placeholders.
            setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
            v.addElement (ps);
         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString ("Exception setting preparedStatement for HostDetails :"), sqle);
            sqle.printStackTrace();
         }
      }

      return v;

   }

   public Vector getStatementsForDelete (DBInterface dbObj)
   {
      HostDetails obj = (HostDetails) dbObj;
      Vector v = super.getStatementsForDelete (dbObj);

      PreparedStatementWrapper ps =
            relapi.fetchPreparedStatement (psIDForDelete);
      PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
      
      if(preparedStatementForDelete != null)
      {
         try
         {
            // The delete keys come from the object's fields, not from its Properties.
            preparedStatementForDelete.setString (1, obj.getResourceName ());
            preparedStatementForDelete.setString (2, obj.getComponentName ());
            
            v.addElement (ps);
         }
         catch (SQLException sqle)
         {
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString ("Exception setting preparedStatement for HostDetails :"), sqle);
         }
      }
      
      return v;

   }

   public Vector getStatementsForUpdate (DBInterface dbObj)
   {
      HostDetails obj = (HostDetails) dbObj;
      // On a binding error the parent's statements are still returned, just without the
      // HostDetails update.
      Vector v = super.getStatementsForUpdate (dbObj);
      PreparedStatementWrapper ps = relapi.fetchPreparedStatement (psIDForUpdate);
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
        	ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString ("Exception setting preparedStatement for " +
                  " HostDetails :"), sqle);
            sqle.printStackTrace();
         }
      }
     
      return v;

   }

/**
 * Writes one placeholder per metadata column with no column list, so values follow the table's
 * column order. For example, nine columns give eight "?," entries, the fourth wrapped by
 * DBQueryUtil.encode, then a closing "? )".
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
 System.out.println("the encode insert statement=====>"+insertString);

  return insertString;
}


String getUpdateString()
{
  // For non-keys [a,b,c] and keys [k1,k2] this yields "UPDATE  T SET a = ?,b =" plus the encoded
  // placeholder, then ",c = ? WHERE (k1 = ? AND k2 = ? )", with names mapped through getAlias.
  // Each array must hold at least one name, or the last-element index is -1 and throws.
  String[] pkeys = metaDataInfo.getPrimaryKeys();
  String[] columnNames = metaDataInfo.getNonPrimaryKeys();
 
  String updateString = "UPDATE  "+metaDataInfo.getTableName() + " SET ";
  for(int i = 0; i <columnNames.length - 1;i++)
  {
    // the second non-key column holds the password and is stored encoded
    if(i==1) 
    updateString = updateString + ""+RelationalUtil.getAlias(columnNames[i])+ " ="+DBQueryUtil.encode("?")+ "," ;
    else 
    updateString = updateString + ""+RelationalUtil.getAlias(columnNames[i])+ " = ?,";  

  }
  // The last column is appended outside the loop so the SET list ends without a trailing comma.
  updateString = updateString + "" + RelationalUtil.getAlias(columnNames[columnNames.length-1])+ " = ?";

  updateString = updateString + " WHERE (";

  for(int i=0;i<pkeys.length - 1;i++)
  {
    String keyName = pkeys[i];
    updateString = updateString + "" + RelationalUtil.getAlias(keyName) + "" + " = ?" + " AND ";
  }
  // The last key likewise closes the WHERE clause without a trailing AND.
  String keyName = pkeys[pkeys.length - 1];
   updateString = updateString + "" + RelationalUtil.getAlias(keyName) + "" + " = ?" + " )";

   return updateString;

}

}
