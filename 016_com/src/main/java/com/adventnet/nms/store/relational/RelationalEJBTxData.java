/*
 * Inserts EJB transaction records into the AM_EJBTxData table through a pooled prepared statement;
 * get, update and delete produce no statements. init must run before getStatementsForAdd. It loads
 * the table metadata into the instance and, once per class, builds the insert text from that
 * metadata and registers it as psIDForAdd, which every instance then shares. fillProperties checks
 * incoming properties and hands them to the data object, and getStatementsForAdd later binds that
 * object's properties into the insert.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalEJBTxData extends RelationalObject 
{

	 /**
	  * Class-wide flag: the insert is registered only with the RelationalAPI from the first init
	  * call, and later calls only reload the metadata.
	  */
	 static boolean initialized = false;
	 
         static int psIDForAdd;     //Prepared statement ID of the prepared statement for add
         /**
          * Per-instance metadata, read both when building the insert text and when binding values
          * in getStatementsForAdd.
          */
         private MetaDataInfo  metaDataInfo = null;

        public RelationalEJBTxData() 
	{
	       super();
	}

	/**
	 *Overriding the overloaded method
	 */
	 public void init(RelationalAPI relapi) {

		super.init(relapi);
		metaData = RelationalUtil.getMetaData("AM_EJBTxData");
                metaDataInfo = RelationalUtil.getMetaData("AM_EJBTxData");
		// The metadata is assigned above this check because each new instance needs its own
		// metaDataInfo even when the statement ID already exists.
		if (initialized) 
			return;
		

		// Strings to be used for prepared Statements
		String prepareSqlStringForAdd;

		prepareSqlStringForAdd = getInsertString();
                psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);
				
		initialized = true;
		return;
	}

          public boolean fillProperties(DBInterface dbObj, Properties p)  {
                     EJBTxData obj = (EJBTxData)(Object)dbObj;
                    // A null set, or one missing resourceName or componentName, leaves the object
                    // untouched, and false reports the rejection.
                    if((p==null)|| (p.getProperty("resourceName")==null) || (p.getProperty("componentName")==null)) {
                         return false;
                     }
                     obj.setProperties(p);
                     return true;
         }

	/**
	 * Implementing abstarct methods
	 */
	public Vector getStatementsForGet(String[] args) {
		Vector v= new Vector();
		return v;

	}
	
	public Vector getStatementsForAdd(DBInterface dbObj) {
	        EJBTxData obj = (EJBTxData)(Object)dbObj;
		Vector v = new Vector();
		// The wrapper comes from a pool, and the caller owns it only if it ends up in the returned
		// vector.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

	 	if(preparedStatementForAdd != null) {
                        Properties p = obj.getProperties();
                        // Both keys are taken out of the object's properties before binding, so
                        // setValuesForInsert never receives them.
                        p.remove("componentName");
                        p.remove("type");  // removing props 
                   try {
                        setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
                        v.addElement(ps);
                      } catch (SQLException sqle) {
                             System.err.println("Exception setting preparedStatement for EJBTxCData :"+sqle);
                             sqle.printStackTrace();
                       }
                }
		// If the statement was null or binding threw, the wrapper goes back to the pool here and
		// the vector comes back empty.
		if(!v.contains(ps))
			relapi.returnPreparedStatement(ps);
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)	{
		Vector v = new Vector();
		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj) {
		Vector v = new Vector();	
		return v;
	}



	 String getInsertString()
         {
         // The insert has one placeholder per column and names no columns. For 3 columns the loop
         // appends "?," twice and the tail adds "? )", giving "INSERT INTO <table> VALUES (?,?,?
         // )", so values fill the table's columns in their declared order.
         int numOfCols = metaDataInfo.getColumnNames().length;
         String insertString = "INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
         for(int i = 0; i < numOfCols -1; i++)
         {
                 insertString = insertString + "?,";
         }
         insertString = insertString + "? )";

         return insertString;
         }

         public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){}

         public void fillCustomProperties(DBInterface dbObj, ResultSet rs,PreparedStatement prstmt){}

         public void fillCustomProperties(DBInterface dbObj, ResultSet rs,String key){}

         public Vector getCustomStatements(DBInterface obj, String[] args) {
                return new Vector();
         }


}
