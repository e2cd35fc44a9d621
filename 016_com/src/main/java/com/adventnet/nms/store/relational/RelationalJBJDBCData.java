/*
 * Inserts JDBC details rows into the AM_JB_JDBCData table using one pooled prepared statement,
 * while the get, update and delete hooks return empty vectors. init loads the table metadata into
 * the instance on every call, but it builds the insert SQL and registers it as the class-wide
 * psIDForAdd only the first time. fillProperties accepts properties only when they carry
 * resourceName and componentName, and getStatementsForAdd then binds those stored properties into
 * the shared insert.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalJBJDBCData extends RelationalObject 
{

	 /**
	  * Shared by all instances, so the insert statement is registered once per class no matter how
	  * many instances are initialized.
	  */
	 static boolean initialized = false;
	 
         static int psIDForAdd;       // Prepared statement ID of the prepared statement for add
         /**
          * Filled on every init call, because getStatementsForAdd binds through it even in
          * instances created after the first.
          */
         private MetaDataInfo metaDataInfo = null;

        public RelationalJBJDBCData() 
	{
	       super();
	}

	/**
	 *Overriding the overloaded method
	 */
	 public void init(RelationalAPI relapi) {

		super.init(relapi);
		metaData = RelationalUtil.getMetaData("AM_JB_JDBCData");
                metaDataInfo = RelationalUtil.getMetaData("AM_JB_JDBCData");
		// Later inits stop here and reuse the statement ID already stored in the static field.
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
                     JDBCDetails obj = (JDBCDetails)(Object)dbObj;
                    // Missing resourceName or componentName, or a null set, returns false without
                    // touching the data object.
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
	        JDBCDetails obj = (JDBCDetails)(Object)dbObj;
		Vector v = new Vector();
		// The pooled wrapper is handed to the caller inside the vector on success and returned to
		// the pool otherwise.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	 	if(preparedStatementForAdd != null) {
                        Properties p = obj.getProperties();
                         // The componentName and type entries are dropped from the object's
                         // properties so they are not part of what setValuesForInsert binds.
                         p.remove("componentName");
                         p.remove("type");  // removing props 
                 try {
                        setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
                        v.addElement(ps);
                      } catch (SQLException sqle) {
                            System.out.println("The property value is "+p);
                            sqle.printStackTrace();
                       }
                }
		// A null statement or a failed bind leaves the vector empty, so the wrapper is released
		// here rather than leaked.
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
         // The placeholder count equals the column count, e.g. 4 columns give "VALUES (?,?,?,? )".
         // Because no column list is given, the bound values follow the table's column order.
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
