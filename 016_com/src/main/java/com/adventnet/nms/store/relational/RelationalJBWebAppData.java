/*
 * Persists JBoss web application data as rows of the AM_JB_WebAppData table through a single
 * pooled insert statement; the get, update and delete hooks yield empty vectors. init must come
 * first: each call loads the table metadata into the instance, and only the first call per class
 * builds the insert from it and stores the statement ID in psIDForAdd. fillProperties validates
 * and stores incoming properties on the data object, and getStatementsForAdd binds them into the
 * insert.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.jb.data.JBWebAppData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalJBWebAppData extends RelationalObject 
{

	 /**
	  * Class-level guard, so the insert is registered only once even though init runs for each
	  * instance.
	  */
	 static boolean initialized = false;
	 
         static int psIDForAdd;       // Prepared statement ID of the prepared statement for add
         /**
          * Instance metadata that both the insert text and the value binding rely on.
          */
         private MetaDataInfo metaDataInfo = null;

        public RelationalJBWebAppData() 
	{
	       super();
	}

	/**
	 *Overriding the overloaded method
	 */
	 public void init(RelationalAPI relapi) {

		super.init(relapi);
		metaData = RelationalUtil.getMetaData("AM_JB_WebAppData");
                metaDataInfo = RelationalUtil.getMetaData("AM_JB_WebAppData");
		// The metadata above has already been set, so returning early still leaves this instance
		// ready to add.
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
                     JBWebAppData obj = (JBWebAppData)(Object)dbObj;
                    // Requires resourceName and componentName; if either is absent or the set is
                    // null the object is not changed and false is returned.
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
	        JBWebAppData obj = (JBWebAppData)(Object)dbObj;
		Vector v = new Vector();
		// The wrapper is fetched from a pool by the ID registered in init.
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
	 	if(preparedStatementForAdd != null) {
                        Properties p = obj.getProperties();
                         // These two keys are removed from the object's own properties before
                         // binding, keeping them out of the insert values.
                         p.remove("componentName");
                         p.remove("type");
                 try {
                        setValuesForInsert(metaDataInfo, preparedStatementForAdd, p);
                        v.addElement(ps);
                      } catch (SQLException sqle) {
                            sqle.printStackTrace();
                       }
                }
		// If the wrapper was not added (null statement or SQLException), it is returned to the
		// pool; otherwise the caller owns it.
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
         // Builds "INSERT INTO <table> VALUES (" plus numOfCols-1 "?," and a closing "? )". For 2
         // columns this gives "VALUES (?,? )".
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
