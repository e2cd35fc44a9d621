package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * This class is a data acess object (DAO) for AttributeDetails.
 */
public class AttributeDetailsDao extends BaseDao
{
    private int wnInsertStmt;
    private int wnUpdate;
    private int wnSelect;
    private int wnSelectAll;
    private int wndelete;
    private static AttributeDetailsDao dao = null;

    /**
     * Returns the singleton instance of this class.
     *
     * @return the singleton instance.
     */
    public static AttributeDetailsDao getAttributeDetailsDao()
    {
        // Built on first call.
        if(dao == null) {
            dao = new AttributeDetailsDao();
        }
        return dao;
    }

  /**
   * Constructor.
   */
    private AttributeDetailsDao()
    {
        // Each statement is prepared once here and reached later by its pool id.
        String sql = "INSERT INTO AM_JBOSS_DETAILS ( RESOURCEID, AttributeName, Value) VALUES (?, ?, ?) ";
        wnInsertStmt = this.cp.getPreparedStatementID(sql);

        String updatesql = "UPDATE AM_JBOSS_DETAILS set Value =? WHERE AttributeName =? and RESOURCEID =?";
        wnUpdate = this.cp.getPreparedStatementID(updatesql);

        String selectsql = "SELECT * FROM AM_JBOSS_DETAILS WHERE (RESOURCEID = ? ) ";
        wnSelect = this.cp.getPreparedStatementID(selectsql);

        String selectallsql = "SELECT * FROM AM_ManagedObject ORDER BY RESOURCEID ASC ";
        wnSelectAll = this.cp.getPreparedStatementID(selectallsql);

	String deletesql = "DELETE FROM AM_JBOSS_DETAILS WHERE (RESOURCEID = ? ) ";
        wndelete = this.cp.getPreparedStatementID(deletesql);
    }

 /**
  * Loads the AttributeDetails instance matching the primary-key specified by valueObject.
  */
  public void load( AttributeDetails valueObject)
       throws DaoException,SQLException,UserTransactionException
   {
       // -1 means "no resource id".
       if(valueObject.getResourceId() == -1)
       {
           throw new DaoException("Can not select without Primary-Key!");
       }

       PreparedStatementWrapper psw = null;
       PreparedStatement stmt = null;
       try 
       {
           psw = this.cp.fetchPreparedStatement(wnSelect);
           stmt = psw.getPreparedStatement();
           // Only the resource id is bound, so if one resource has several attribute rows, the
           // first row returned is the one loaded.
           stmt.setInt(1, valueObject.getResourceId());
           singleQuery(stmt,valueObject);
        }
        finally {
           this.cp.returnPreparedStatement(psw);
        }
   }

    /**
     * Inserts the values of valueObject as a new row into the database.
     */
    public void create( AttributeDetails valueObject)
      throws SQLException,UserTransactionException
    {
        String sql = "";
        PreparedStatement stmt = null;
        PreparedStatementWrapper psw = null;
        ResultSet result = null;
      try{
      psw = this.cp.fetchPreparedStatement(wnInsertStmt);
            stmt = psw.getPreparedStatement();


            // No id is generated here; the caller's resource id is stored as given.
            stmt.setInt(1, valueObject.getResourceId());
            stmt.setString(2,valueObject.getAttributeName());
            stmt.setString(3,valueObject.getValue());
            
            
            int rowcount = databaseUpdate(stmt);
            // Exactly one row must be inserted, or SQLException is thrown.
            if(rowcount != 1)
            {
                throw new SQLException("PrimaryKey Error when updating DB!");
            }
        }
        finally {
           this.cp.returnPreparedStatement(psw);
        }
    }

 /**
 * Updates the Value of the row matching the attribute name and resource id in valueObject.
 */
  public void save( AttributeDetails valueObject)
         throws DaoException,SQLException,UserTransactionException
    {
         PreparedStatement stmt = null;
         PreparedStatementWrapper psw = null;
         try {
            psw = this.cp.fetchPreparedStatement(wnUpdate);
            stmt = psw.getPreparedStatement();
            // The row is identified by the attribute name and resource id together; only Value
            // changes.
            stmt.setString(1, valueObject.getValue());
            stmt.setString(2, valueObject.getAttributeName());
            stmt.setInt(3, valueObject.getResourceId());

            int rowcount = databaseUpdate(stmt);
            // No matching row raises DaoException; more than one raises SQLException.
            if(rowcount == 0)
            {
                throw new DaoException("Object could not be saved! (PrimaryKey not found)");
            }
            if(rowcount > 1)
            {
                throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
            }
       }
        finally {
               this.cp.returnPreparedStatement(psw);
        }
    }

  /**
 * Deletes the rows of the resource id in valueObject.
 */
    public void delete(Connection dbconnection,  AttributeDetails valueObject)
         throws DaoException, SQLException,UserTransactionException
    {
        // -1 is refused before any statement is fetched.
        if(valueObject.getResourceId() == -1)
        {
            throw new DaoException("Can not delete without Primary-Key!");
        }
        PreparedStatementWrapper psw = null;
        PreparedStatement stmt = null;
        try 
        {
            psw = this.cp.fetchPreparedStatement(wndelete);
            stmt = psw.getPreparedStatement();
            stmt.setInt(1, valueObject.getResourceId());
            int rowcount = databaseUpdate(stmt);
            // A resource id with no rows raises DaoException.
            if(rowcount == 0)
            {
                throw new DaoException("Object could not be deleted! (PrimaryKey not found)");
            }
       }
        finally {
               this.cp.returnPreparedStatement(psw);
        }
    }

    /**
   * Returns a list of AttributeDetails -instances matching the search criteria given by valueObject.<br>
   * The resource id is used when != -1, the string members when != null. The search criteria is ANDed.
   * All members are matched by the pattern "LIKE VALUE%".
   * If no criteria is given, an empty list is returned.
   * @return List containing resulting valueObjects.
   */
    public List searchMatching( Connection dbconnection, AttributeDetails valueObject)
    throws SQLException, NmsStorageException,UserTransactionException
    {
        boolean first = true;
        StringBuffer sql = new StringBuffer("SELECT * FROM AM_JBOSS_DETAILS WHERE 1=1 ");
        // Each member that is set adds one LIKE clause; the binding below must follow the same
        // order.
        if(valueObject.getResourceId() != -1)
        {
            if(first)
            {
                first = false;
            }
            sql.append("AND RESOURCEID LIKE ? ");
        }

        if(valueObject.getAttributeName() != null)
        {
            if(first)
            {
                first = false;
            }
            sql.append("AND AttributeName LIKE ? ");
        }
        
         if(valueObject.getValue() != null)
        {
            if(first)
            {
                first = false;
            }
            sql.append("AND Value LIKE ? ");
        }
        sql.append("ORDER BY RESOURCEID ASC ");
        List searchResults;
        // No member set: an empty list is returned and no query is run.
        if(first)
        {
            searchResults = new Vector();
        }
        else
        {
            PreparedStatement searchQuery = this.cp.getPreparedStatement( sql.toString() );
            // bind the search values in the same order as the criteria above
            int i = 1;
            if(valueObject.getResourceId() != -1)
            {
                // The numeric id is bound as text with "%" appended, so 12 matches any value
                // starting with "12", such as 120.
                searchQuery.setString(i++, valueObject.getResourceId() + "%");
            }
            if(valueObject.getAttributeName() != null)
            {
                searchQuery.setString(i++, valueObject.getAttributeName() + "%");
            }
            if(valueObject.getValue() != null)
            {
                searchQuery.setString(i++, valueObject.getValue() + "%");
            }
            searchResults = listQuery(searchQuery);
        }

        return searchResults;
    }

  /**
   * Executes the PreparedStatement represented by stmt.
   * @param stmt The PreparedStatement to be executed. This statement must return one
   * row, representing one object.
   * @param valueObject In this AttributeDetails instance the result is stored.
   * If no result could be achieved from query, valueObject is not altered!
   */
    protected void singleQuery( PreparedStatement stmt,  AttributeDetails valueObject)
    throws DaoException, SQLException
    {
        ResultSet result = null;
        try {
            result = stmt.executeQuery();
            if(result.next()) {
                valueObject.setResourceId(result.getInt("RESOURCEID"));
                valueObject.setAttributeName(result.getString("AttributeName"));
                valueObject.setValue(result.getString("Value"));
            }
            else {
                // valueObject is left unchanged when no row is found.
                throw new DaoException("AttributeDetails Object Not Found!");
            }
        }
        finally {
            if(result != null) {
                result.close();
            }
        }
    }

    /**
     * Executes the PreparedStatement represented by stmt.
     * @param stmt The PreparedStatement to be executed.
     * @return List of valueObjects generated from query-result.
     * If no result was achieved from query, the returned list is empty!
     */
    protected List listQuery( PreparedStatement stmt)
    throws SQLException
    {
        Vector searchResults = new Vector();
        ResultSet result = null;
        try {
            result = stmt.executeQuery();
            while(result.next()) {
                AttributeDetails temp = new AttributeDetails();
                temp.setResourceId(result.getInt("RESOURCEID"));
                temp.setAttributeName(result.getString("AttributeName"));
                temp.setValue(result.getString("Value"));
                searchResults.add(temp);
            }
        }
        finally {
            if(result != null) {
                result.close();
            }
            // The statement is closed along with the result set, so callers cannot reuse stmt
            // afterwards.
            if(stmt != null) {
                stmt.close();
            }
        }
        return searchResults;
    }
}
